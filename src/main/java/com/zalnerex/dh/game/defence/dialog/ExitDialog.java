/*
 * A modal quit dialog with four actions: upload a save after a confirm prompt, cancel, quit at
 * once, or quit after storing the server time as the idle time for the offline reward. While
 * building the buttons, init reads the dwarf upgrade levels into maxStone, dwarfWorkTime and
 * dwarfCnt. Before calling Gdx.app.exit, gameExit uses those values to schedule a stone alarm, and
 * it may also schedule a dungeon alarm. init must therefore run before gameExit, or the fields
 * keep their initial 0, 0.0 and 1. The two exit buttons share isExitClick, and show clears it.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ExitDialog extends WindowDialog
{
	/**
	 * Upper limit used by gameExit, filled from the dwarf01 entry; while it stays 0, a
	 * non-negative stone count never schedules the stone alarm.
	 */
	int maxStone = 0;								//드워프 최대 하르탄석
	/**
	 * Seconds per dwarf work cycle, read from dwarf03; gameExit truncates it to int before
	 * dividing by it.
	 */
	float dwarfWorkTime = 0.0f;						//드워프 작업 시간
	/**
	 * Stones gained per cycle, read from dwarf02 only when a level row exists; otherwise it keeps
	 * 1.
	 */
	int dwarfCnt = 1;								//드워프 작업 수량

	/**
	 * Set by the quit and offline-reward buttons so that repeated taps are ignored while an exit
	 * is in progress; failure paths and show clear it.
	 */
	public boolean isExitClick = false;				//통신중 플래그

	public ExitDialog(String title, Window.WindowStyle windowStyle)
	{
		super(title, windowStyle);
		setModal(true);
		setMovable(false);
		setResizable(false);
	}

	@Override
	public void init()
	{
		Color colorBrown1 = GameUtils.getLabelColor1();									//갈색 글씨 색상
		
		Table tbl = new Table();
		tbl.setBounds(0, 60, 460, 320);
		
		// Runs after the player confirms in the shared OK dialog: it closes that dialog, shows the
		// progress dialog, then defers the server-time fetch and the save to the render thread
		// through postRunnable, where any exception is only printed.
		ChangeListener saveBtnOkListener = new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				GameUtils.commonOkDialog.hide(null);
				ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
				progressBarDialog.beginMsg(GameUtils.getLocale().get("other.wait"));
				progressBarDialog.show(getStage(), null);
				
				Gdx.app.postRunnable(new Runnable()
				{
					
					@Override
					public void run()
					{
						try {
							long serverTime = GameUtils.commonHelper.getServerTime();
							// The save receives both the server time and the device clock in
							// milliseconds.
							GameUtils.commonHelper.saveGameData(serverTime, TimeUtils.millis());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		
		ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
		ibs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Download_Yellow")));
		ibs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Download_Pressed")));
		ImageButton servicecenter_btn = new ImageButton(ibs);			//게임 데이터 저장 버튼
		servicecenter_btn.setPosition(200, 210);
		tbl.addActor(servicecenter_btn);
		// With no network it skips the confirm prompt and shows a pooled toast, which is placed on
		// the stage and also registered in GameUtils.poolArray.
		servicecenter_btn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				if (GameUtils.commonHelper.isNetwork()) {
					GameUtils.showCommonOkDialog(getStage(), 'R', saveBtnOkListener, "", "", GameUtils.getLocale().get("confirm.msg10"));
		        } else {
		        	ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
			        toastMessage.init(GameUtils.getLocale().get("error.connection"));
			        getStage().addActor(toastMessage);
			        GameUtils.poolArray.add(toastMessage);
		        }
			}
		});
		
		Label servicecenterMsg_lbl = new Label(GameUtils.getLocale().get("confirm.msg11"), GameUtils.getLabelStyleDefaultTextKo());
		servicecenterMsg_lbl.setBounds(0, 160, 460, 30);
		servicecenterMsg_lbl.setAlignment(Align.center);
		tbl.addActor(servicecenterMsg_lbl);
		getContentTable().addActor(tbl);
		
		
		
		Image dotted_line = new Image(GameUtils.getAtlas("gui").findRegion("dotted_line"));
		dotted_line.setBounds(70, 125, 320, 10);
		tbl.addActor(dotted_line);
		
		ibs = new ImageButton.ImageButtonStyle();
		ibs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Cancel")));
		ibs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Cancel_Pressed")));
		
		ImageButton cancel_btn = new ImageButton(ibs);			//돌아가기 버튼
		// Cancel removes the dialog from its stage directly instead of going through hide.
		cancel_btn.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				remove();
			}
		});
		
		// Fills the dwarf fields from the upgrade table; an exception part way through keeps
		// whatever values were already set and lets the dialog finish building.
		try
		{
			JsonValue defenceJson = DataManager.getInstance().getOtherLevelTbl();		//기타 업그레이드 데이터
			
			JsonValue.JsonIterator iterVal = defenceJson.get("dwarfTbl").iterator();	//드워프 업그레이드 데이터
			while (iterVal.hasNext())
			{
				JsonValue next = iterVal.next();
				
				String id = next.name;													//해당 업그레이드 고유 아이디
				// Stored ids and levels are AES-encrypted, so the id is encrypted before it is
				// matched in the castle table and the stored level is decrypted afterwards.
				String encId = EncryptUtils.getInstance().encryptAES(id);
				DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "level", "id='" + encId + "'");
				String strLevel = "";													//해당 업그레이드 레벨 (DB조회 실패시 기본값으로 셋팅)
				boolean haveOpt = false;
				if (cursor.next()) {
					strLevel = EncryptUtils.getInstance().decryptAES(cursor.getString("level"));
					haveOpt = true;
				} else {
					strLevel = "1";
				}
				
				// With a stored level, the level string is the key into levelTbl, e.g. level "3"
				// reads levelTbl["3"].data; with no row, dwarf01 and dwarf03 use defaultData and
				// dwarfCnt keeps 1.
				if(haveOpt) {
					JsonValue levelJson = next.get("levelTbl");
					if (id.equals("dwarf01")) {
						maxStone = levelJson.get(strLevel).getInt("data");
					} else if (id.equals("dwarf03")) {
						dwarfWorkTime = levelJson.get(strLevel).getFloat("data");
					} else if (id.equals("dwarf02")) {
						dwarfCnt = levelJson.get(strLevel).getInt("data");
					}
				} else {
					if (id.equals("dwarf01")) {
						maxStone = next.getInt("defaultData");
					} else if (id.equalsIgnoreCase("dwarf03")) {
						dwarfWorkTime = next.getFloat("defaultData");
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		ibs = new ImageButton.ImageButtonStyle();
		ibs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit")));
		ibs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));
		ibs.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));
		
		ImageButton start_btn = new ImageButton(ibs);			//게임 나가기 버튼
		// The guard and flag set before gameExit stop a second tap from scheduling the alarms and
		// exiting again.
		start_btn.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				ImageButton btn = (ImageButton)event.getTarget();
				if (isExitClick)
					return;
				
				isExitClick = true;
				gameExit();
			}
		});
		
		Table bottom_tbl = new Table();
		bottom_tbl.setBounds(0, -45, 460, 160);
		
		bottom_tbl.add(cancel_btn).width(140).height(60).padRight(15).padBottom(10);
		bottom_tbl.add(start_btn).width(140).height(60).padBottom(10);
		bottom_tbl.row();
		
		ibs = new ImageButton.ImageButtonStyle();
		ibs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));
		ibs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("dropbox_B-menu")));
		ImageButton offlineReward_btn = new ImageButton(ibs);			//오프라인 보상 받기 버튼
		Label offlineReward_lbl = new Label(GameUtils.getLocaleStr("other.offlineRewardStart"), GameUtils.getLabelStyleDefaultTextKo3());
		offlineReward_lbl.setBounds(0, 0, 295, 55);
		offlineReward_lbl.setAlignment(Align.center);
		offlineReward_lbl.setColor(colorBrown1);
		offlineReward_btn.addActor(offlineReward_lbl);
		
		bottom_tbl.add(offlineReward_btn).width(295).height(55).colspan(2);
		tbl.addActor(bottom_tbl);
		
		// Offline-reward exit: it fetches the current server time first so that DataManager can
		// record it as the idle time before the app quits.
		offlineReward_btn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				ImageButton target = (ImageButton)event.getTarget();
				if (isExitClick)
					return;
				
				isExitClick = true;
				
				if (GameUtils.commonHelper.isNetwork())
				{
					ProgressBarDialog progressDialog = GameUtils.getProgressBarDialog();
					progressDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
					getStage().addActor(progressDialog);
					
					// The time request runs on a new thread to keep rendering going; the results
					// are handed back through postRunnable because the UI and DataManager are
					// touched on the render thread.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();
								Gdx.app.postRunnable(new Runnable()
								{

									@Override
									public void run()
									{
										try
										{
											if (GameUtils.progressBarDialog != null)
												GameUtils.progressBarDialog.endMsg();
											// A null time string closes the progress message
											// without exiting; a non-numeric one makes parseLong
											// throw, which clears isExitClick so the player can
											// retry.
											if (_serverTimeStr != null) {
												long serverTime = Long.parseLong(_serverTimeStr);
												DataManager.getInstance().setIdleTime(serverTime);
												gameExit();
											}
										}
										catch (Exception e)
										{
											isExitClick = false;
											e.printStackTrace();
										}
									}
								});
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
								// If the fetch throws, the progress message is closed and the flag
								// cleared back on the render thread.
								Gdx.app.postRunnable(new Runnable()
								{
									@Override
									public void run()
									{
										if (GameUtils.progressBarDialog != null)
											GameUtils.progressBarDialog.endMsg();
										isExitClick = false;
									}
								});
							}
						}
					}).start();
					
				}
				else
				{
					// Without a network the flag is cleared at once and a pooled toast reports the
					// error; the null checks cover a dialog that is no longer on a stage.
					isExitClick = false;
					ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
					toastMessage.init(GameUtils.getLocale().get("error.connection"));
					if (getStage() != null)
						getStage().addActor(toastMessage);
					if (GameUtils.poolArray != null)
						GameUtils.poolArray.add(toastMessage);
				}
				
			}
		});
		
	}
	
	/**
	 * Schedules up to two alarms, depending on options alarm1 and alarm2, then exits; the empty
	 * catch lets the exit happen even if scheduling throws.
	 */
	public void gameExit()
	{
		try
		{
			if (DataManager.getInstance().getOption("alarm1"))
			{
				long startTime = DataManager.getInstance().getStoneAddTime();
				// With no recorded start time the elapsed time is zero, so no stones are added.
				if (startTime <= 0)
					startTime = TimeUtils.millis();
				int nowStone = DataManager.getInstance().getCurrentStone();
				
				GameUtils.Log("currentStone=>" + nowStone);
				GameUtils.Log("maxStone=>" + maxStone);
				// Integer arithmetic runs left to right: 125000 ms elapsed, dwarfWorkTime 10 and
				// dwarfCnt 2 give 125 / 10 = 12 cycles, then 12 * 2 = 24 stones.
				int calcStone = (int)(TimeUtils.millis() - startTime) / 1000 / (int)dwarfWorkTime * dwarfCnt;
				GameUtils.Log("calcStone=>" + calcStone);
				
				int stone = nowStone + calcStone;
				if (stone < maxStone)
				{
					// Seconds until full: with maxStone 100 and stone 76, (24 * 10) / 2 = 120, so
					// the alarm fires 120000 ms from now.
					int remainTime = ((maxStone - stone) * (int)dwarfWorkTime) / dwarfCnt;				//필요한 남은 시간
					long alarm = TimeUtils.millis() + remainTime * 1000;
					GameUtils.commonHelper.setAlarm(alarm, 1128);
				}
			}
			
			if (DataManager.getInstance().getOption("alarm2"))
			{
				String time = DataManager.getInstance().getDungeonPlay("time");
				String val_type = DataManager.getInstance().getDungeonPlay("type");
				// An empty or "0" time means no dungeon run is active, so no alarm is set.
				if (!time.equals("") && !time.equals("0"))
				{
					long startTime = DataManager.getInstance().getRealDungeonPlayTime();
					 
					long playStageId = Long.parseLong(time);
					// The type string is parsed as an index into DUNGEON_TIME_TYPE, which gives
					// the run length in seconds.
					int time_type = GameUtils.DUNGEON_TIME_TYPE[Integer.parseInt(val_type)];
					
					long elapsed = (TimeUtils.millis() - startTime) / 1000;						//경과 시간(초)
					// E.g. a 3600 s run with 600 s elapsed sets the alarm 3000 s ahead; a run
					// already past its length sets none.
					if (elapsed < time_type)
					{
						long time_diff = time_type - elapsed;
						long alarm = TimeUtils.millis() + time_diff * 1000L;
						GameUtils.commonHelper.setAlarm(alarm, 1017);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		
		Gdx.app.exit();
	}
	
	/**
	 * Clears the exit flag on every show, so a dialog reused after a failed exit accepts taps
	 * again.
	 */
	@Override
	public Dialog show(Stage stage, Action action) 
	{
		isExitClick = false;
		return super.show(stage, action);
	}
	
	
}
