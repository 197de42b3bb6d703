/*
 * Builds a dungeon entry window: a scrolling row of stage buttons taken from dungeonInfoJson,
 * three time tabs, five reward labels and a start button. The selected stage is held only in the
 * name of one shared check image, "monsterheck_<id>". Clicking an unlocked stage or a tab moves
 * that image or changes the tab, then calls init, which recomputes the reward labels from party
 * power, the stage's hp and gold, and the chosen time. init must first be called with the hero
 * array, because the tab handler, the stage clicks and start all read it. Start fetches the server
 * time on a worker thread, then on the render thread flags the heroes, saves the encrypted start
 * time and starts the dungeon actor.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DungeonActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class DungeonInfoDialog extends WindowDialog
{
	ScrollPane monsterPane;
	/**
	 * Single Image moved between stage buttons; its name carries the selected stage id, and an
	 * empty name is read as stage "0".
	 */
	private Image monsterheck = null;
	/**
	 * Allows exactly one checked tab, so getCheckedIndex is 0 to 2 and indexes
	 * GameUtils.DUNGEON_TIME_TYPE.
	 */
	ButtonGroup<ImageTextButton> timeTabs;
	
	Label	rewardMonsterHp;
	Label	rewardMonsterGold;
	Label	rewardGold;
	Label	rewardMaxGold;
	Label	rewardMonsterKill;
	
	private JsonValue dungeonInfoJson;
	DungeonActor dungeonActor;
	/**
	 * Set only by init; the tab and stage handlers and the start action all use it.
	 */
	private HeroActor[] heroActorArr;
	
	public DungeonInfoDialog(String title, WindowStyle windowStyle, final DungeonActor dungeonActor, JsonValue dungeonInfoJson)
	{
		super(title, windowStyle);
		
		exitBtn(447, -95);
		
		this.dungeonActor = dungeonActor;
		this.dungeonInfoJson = dungeonInfoJson;
		
		monsterheck = new Image(GameUtils.getAtlas("icon").findRegion("Check-Orange"));
		// An empty name means no stage is preselected; init and the start handler then fall back
		// to "0".
		monsterheck.setName("");
		
		Table infoTable = new Table();
		infoTable.setBounds(50, 50, 400, 480);
		infoTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
		getContentTable().addActor(infoTable);
		
		ImageButton.ImageButtonStyle imgBtnStyle = new ImageButton.ImageButtonStyle();
		imgBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		imgBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
		imgBtnStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
		
		// 몬스터 목록 구성
		Table monsterTable = new Table();
		ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
		monsterPane = new ScrollPane(monsterTable, scrollPaneStyle);
		monsterPane.setBounds(25, 350, 350, 80);
		infoTable.addActor(monsterPane);
		
		// 입장 가능한 최대 단계 정보
		int dungeonMonsterLevel = DataManager.getInstance().getDungeonMonsterLevel();
		String dungeonInLevel = DataManager.getInstance().getDungeonPlay("level");
		
		// Each JSON child's name is the stage id and must parse as an int; buttons are laid out in
		// JSON order.
		for(JsonValue value : this.dungeonInfoJson)
		{
			final String dungeonId = value.name;
			ImageButton monsterBtn = null;
			final String monsterImage = value.getString("monster");
			
			// A stage is unlocked when its id is at most the max level, e.g. level 3 unlocks "0"
			// to "3", while "4" gets a bare button with no monster image.
			if(dungeonMonsterLevel >= Integer.parseInt(dungeonId))
			{
	        	monsterBtn = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("BTN_with-Border_Normal1")));
	        	setMonster(monsterBtn, dungeonId, monsterImage);
				
	        	// The stage matching the stored play level starts with the check on it.
	        	if(value.name.equals(dungeonInLevel))
	        	{
	        		monsterheck.setName("monsterheck_" + dungeonId);
	        		monsterheck.setPosition(20, 20);
	        		monsterBtn.addActor(monsterheck);
	        	}
			}
			else
			{
				monsterBtn = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("BTN_with-Border_Normal1")));
			}
        	
			// This name is how the click handler and show() find the button later through
			// findActor.
			monsterBtn.setName("monsterBtn_" + dungeonId);
			monsterBtn.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// Looks the button up by name because the local monsterBtn is not final and
					// cannot be captured.
					ImageButton ib = (ImageButton)findActor("monsterBtn_" + dungeonId);
					
					if(ib != null)
					{
						Image mi = (Image)ib.findActor("monsterImg_" + dungeonId);
						
						// Locked buttons have no monsterImg child, so clicks on them change
						// nothing.
						if(mi != null)
						{
							// addActor takes the image off its previous parent, so the check moves
							// rather than being copied.
							ib.addActor(monsterheck);
							monsterheck.setName("monsterheck_" + dungeonId);
							
							init(heroActorArr);
						}
					}
				}
			});
			
        	monsterTable.add(monsterBtn).width(80).height(80).padRight(10);
		}
		
		// 시간 탭 구성
		ImageTextButton.ImageTextButtonStyle btnStyle = new ImageTextButton.ImageTextButtonStyle();
		btnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
		btnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
		// Reusing the down drawable makes the checked tab look pressed.
		btnStyle.checked = btnStyle.down;
		btnStyle.font = Assets.defaultFont;
		
		ImageTextButton tab01 = new ImageTextButton(GameUtils.getLocale().get("other.dungeon.time1"), btnStyle);
		ImageTextButton tab02 = new ImageTextButton(GameUtils.getLocale().get("other.dungeon.time2"), btnStyle);
		ImageTextButton tab03 = new ImageTextButton(GameUtils.getLocale().get("other.dungeon.time3"), btnStyle);
		
		timeTabs = new ButtonGroup<ImageTextButton>();
		// With a minimum of one, ButtonGroup checks the first button added, so tab01 is the
		// default.
		timeTabs.setMinCheckCount(1);
		timeTabs.setMaxCheckCount(1);
		
		timeTabs.add(tab01);
		timeTabs.add(tab02);
		timeTabs.add(tab03);
		
		ChangeListener chaBtnClick = new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
		        boolean isCheck = ((ImageTextButton) actor).isChecked();
		        
		        // The tab being unchecked also fires a change; returning early avoids a second
		        // sound and recompute.
		        if(!isCheck) return;
		        
		        SoundManager.getInstance().playSoundUiClick();
		        
		        init(heroActorArr);
			}
		};
		
		// Listeners are attached after the tabs join the group, so the default check does not run
		// init before heroActorArr is set.
		tab01.addListener(chaBtnClick);
		tab02.addListener(chaBtnClick);
		tab03.addListener(chaBtnClick);
		
		Table tabTable = new Table();
		tabTable.setBounds(0, 290, 400, 50);
		tabTable.add(tab01).padRight(3);
		tabTable.add(tab02).padRight(3);
		tabTable.add(tab03);
		infoTable.addActor(tabTable);
		
		Table rewardTable = new Table();
		rewardTable.left();
		rewardTable.setBounds(0, 137, 400, 110);
		{
			Label rewardMonsterHpTitle = new Label(GameUtils.getLocaleStr("other.dungeon06"), GameUtils.getLabelStyleDefaultTextKo2());
			Image rewardMonsterHpIcon = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Heart"));
			// Each reward row is title, icon and value; only the value labels are kept as fields,
			// for init to update.
			rewardMonsterHp = new Label("0", GameUtils.getLabelStyleNum2());

			rewardTable.add(rewardMonsterHpTitle).width(125).padLeft(20).padRight(5).padBottom(8);
			rewardTable.add(rewardMonsterHpIcon).width(30).height(30).padRight(10).padBottom(8);
			rewardTable.add(rewardMonsterHp).width(100).padBottom(8);
		}
		rewardTable.row();
		{
			Label rewardMonsterGoldTitle = new Label(GameUtils.getLocaleStr("other.dungeon07"), GameUtils.getLabelStyleDefaultTextKo2());
			Image rewardMonsterGoldIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
			rewardMonsterGold = new Label("0", GameUtils.getLabelStyleNum2());

			rewardTable.add(rewardMonsterGoldTitle).width(125).padLeft(20).padRight(5).padBottom(8);
			rewardTable.add(rewardMonsterGoldIcon).width(30).height(30).padRight(10).padBottom(8);
			rewardTable.add(rewardMonsterGold).width(100).padBottom(8);
		}
		rewardTable.row();
		{
			Label rewardGoldTitle = new Label(GameUtils.getLocaleStr("other.dungeon02"), GameUtils.getLabelStyleDefaultTextKo2());
			Image rewardGoldIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
			rewardGold = new Label("0", GameUtils.getLabelStyleNum2());

			rewardTable.add(rewardGoldTitle).width(125).padLeft(20).padRight(5).padBottom(8);
			rewardTable.add(rewardGoldIcon).width(30).height(30).padRight(10).padBottom(8);
			rewardTable.add(rewardGold).width(100).padBottom(8);
		}
		rewardTable.row();
		{
			Label rewardMaxGoldTitle = new Label(GameUtils.getLocaleStr("other.dungeon03"), GameUtils.getLabelStyleDefaultTextKo2());
			Image rewardMaxGoldIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
			rewardMaxGold = new Label("0", GameUtils.getLabelStyleNum2());

			rewardTable.add(rewardMaxGoldTitle).width(125).padLeft(20).padRight(5).padBottom(8);
			rewardTable.add(rewardMaxGoldIcon).width(30).height(30).padRight(10).padBottom(8);
			rewardTable.add(rewardMaxGold).width(100).padBottom(8);
		}
		rewardTable.row();
		{
			Label rewardMonsterKillTitle = new Label(GameUtils.getLocaleStr("other.dungeon08"), GameUtils.getLabelStyleDefaultTextKo2());
			Image rewardMonsterKillIcon = new Image(GameUtils.getAtlas("gui").findRegion("skull_s"));
			rewardMonsterKill = new Label("0", GameUtils.getLabelStyleNum2());

			rewardTable.add(rewardMonsterKillTitle).width(125).padLeft(20).padRight(7);
			rewardTable.add(rewardMonsterKillIcon).width(26).height(30).padRight(12);
			rewardTable.add(rewardMonsterKill).width(100);
		}
		infoTable.addActor(rewardTable);
		
		ImageButton selectUpgradeBtn = new ImageButton(imgBtnStyle);
		selectUpgradeBtn.setBounds(140, 30, 120, 50);
		infoTable.addActor(selectUpgradeBtn);
		
		Image selectUpgradeBtnIcon = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Sword"));
		selectUpgradeBtnIcon.setPosition(5, 8);
		selectUpgradeBtn.addActor(selectUpgradeBtnIcon);
		
		Label selectUpgradeBtnLabel = new Label(GameUtils.getLocaleStr("other.dungeon04"), GameUtils.getLabelStyleDefaultTextKo2());
		selectUpgradeBtnLabel.setBounds(40, 0, 70, 50);
		selectUpgradeBtnLabel.setAlignment(Align.center);
		selectUpgradeBtn.addActor(selectUpgradeBtnLabel);
		
		selectUpgradeBtn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				SoundManager.getInstance().playSoundUiClick();
				
				// Offline players get a toast instead of starting the dungeon.
				if(GameUtils.commonHelper.isNetwork())
				{
					ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
					progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
					// The shared progress dialog is shown while the time is fetched and is closed
					// on both the success and failure paths.
					getStage().addActor(progressBarDialog);
					
					// The time fetch runs off the render thread, and its results are applied back
					// on the render thread through postRunnable, where scene2d actors are touched.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();
								// Stored globally even when the fetch returns null.
								GameUtils.setServerTime(_serverTimeStr);

								Gdx.app.postRunnable(new Runnable()
								{
									@Override
									public void run()
									{
										if(GameUtils.progressBarDialog != null)
										{
											GameUtils.progressBarDialog.endMsg();
										}
										
										try
										{
											// With no time, the progress bar is already closed,
											// nothing is saved and the dialog stays open.
											if(_serverTimeStr == null)
											{
                                            	return;
											}
											
											// 데이터 저장(타임 체크)
											long serverTimeMiles = Long.parseLong(_serverTimeStr);
											
											// Same selection decoding as init, so the saved stage
											// matches the rewards shown.
											String stage = monsterheck.getName().replaceAll("monsterheck_", "");
											
											if(stage.length() == 0) stage = "0";
											
											int timeKey = timeTabs.getCheckedIndex();
											int time = GameUtils.DUNGEON_TIME_TYPE[timeKey];
											
											// The start time is saved only in AES-encrypted form.
											String encryptPlayTime = EncryptUtils.getInstance().encryptAES(Long.toString(serverTimeMiles));
											
											for(int i = 0; i <  heroActorArr.length; i++)
											{
												HeroActor heroActor = heroActorArr[i];

												if(heroActor != null)
												{
													// Each non-null hero slot is flagged isDungeon "Y"
													// under its encrypted id, looked up by the actor's
													// name.
													DataManager.getInstance().updateHeroUpdate("isDungeon", "Y", GameUtils.encryptHeroId.get(heroActor.getName()));

												}
											}
											
											// 시간 저장
											DataManager.getInstance().setDungeonPlay(stage, Integer.toString(timeKey), encryptPlayTime);
											
											// 연동 시 실제 시간 데이터도 같이 저장
											DataManager.getInstance().setRealDungeonPlayTime();
											
											// 던전 진행 시작
											dungeonActor.serverTime = serverTimeMiles;
											// serverTime is assigned before dungeonPlay so the run
											// starts from the fetched time.
											dungeonActor.dungeonPlay();
											
											// The window hides only after every save succeeded;
											// any exception above leaves it open.
											DungeonInfoDialog.this.hide(null);
										}
										catch(Exception e)
										{
											// Failures such as a non-numeric time are only
											// printed, since the progress bar was closed at the
											// start of this runnable.
											e.printStackTrace();
										}
									}
								});
							}
							catch(Exception e)
							{
								// If the fetch throws, the progress bar is closed on the render
								// thread.
								e.printStackTrace();
								Gdx.app.postRunnable(new Runnable()
								{
									@Override
									public void run()
									{
										if(GameUtils.progressBarDialog != null)
										{
											GameUtils.progressBarDialog.endMsg();
										}
									}
								});
							}
						}
					}).start();
				}
				else
				{
					ToastMessage effToast = Pools.obtain(ToastMessage.class);
					effToast.init(GameUtils.getLocale().get("error.connection"));
					getStage().addActor(effToast);
					GameUtils.poolArray.add(effToast);
				}
			}
		});
	}
	
	// 몬스터 등록
    public void setMonster(ImageButton monsterBtn, String level, String monsterImage)
    {
		// A null button is looked up by its name, which only works once the button has been named
		// and added to this dialog.
		if(monsterBtn == null) monsterBtn = (ImageButton)findActor("monsterBtn_" + level);
		
		if(monsterBtn != null)
		{
			// 몬스터 이미지 등록
			Image monsterImg = new Image(GameUtils.getAtlas("treasure").findRegion(monsterImage));
			// This name marks the button as unlocked for the click handler.
			monsterImg.setName("monsterImg_" + level);
			// An inset of 12.5 centers the 55-pixel image in the 80-pixel button: (80 - 55) / 2 =
			// 12.5.
			monsterImg.setBounds(12.5f, 12.5f, 55, 55);
			monsterBtn.addActor(monsterImg);
		}
    }

    public void init(HeroActor[] heroActorArr)
	{
		this.heroActorArr = heroActorArr;
		
		int playerPower = 0;
		
		// Sums power over the non-null slots only, so empty party slots count as zero.
		for(int i = 0; i < this.heroActorArr.length; i++)
		{
			HeroActor heroActor = this.heroActorArr[i];

			if(heroActor != null)
			{
				// 현재 구성된 캐릭터의 전투력 총계
				playerPower += heroActor.power;
			}
		}
		
		String monsterName = monsterheck.getName().replaceAll("monsterheck_", "");
		
		if(monsterName.length() == 0) monsterName = "0";
		
		JsonValue monsterValue = dungeonInfoJson.get(monsterName);
		int hp = monsterValue.getInt("hp");
		int gold = monsterValue.getInt("gold");
		
		int timeKey = timeTabs.getCheckedIndex();
		// The kill count defaults to 100 and scales with the tab number, e.g. 100 on the third tab
		// (timeKey 2) gives 300.
		int killMonster = monsterValue.getInt("kill", 100) * (timeKey + 1);
		int playTime = GameUtils.DUNGEON_TIME_TYPE[timeKey];
		
		// Capping power at hp keeps rewardGold from exceeding maxGold.
		if(playerPower > hp) playerPower = hp;
		
		// Integer math runs left to right. With playTime 60, power 500, hp 1000 and gold 10: 20 *
		// 500 = 10000, / 1000 = 10, * 10 = 100. With power 40 the division gives 0, so the reward
		// is 0.
		int rewardGold = (playTime / 3) * playerPower / hp * gold;
		// hp / hp is 1 for nonzero hp, so this is (playTime / 3) * gold, e.g. 20 * 10 = 200.
		int maxGold = (playTime / 3) * hp / hp * gold;
		
		// The Korean locale groups digits with commas, e.g. 12345 shows as "12,345".
		rewardMonsterHp.setText(String.format(Locale.KOREA, "%,d", hp));
		rewardMonsterGold.setText(String.format(Locale.KOREA, "%,d", gold));
		this.rewardGold.setText(String.format(Locale.KOREA, "%,d", rewardGold));
		rewardMaxGold.setText(String.format(Locale.KOREA, "%,d", maxGold));
		rewardMonsterKill.setText(String.format(Locale.KOREA, "%,d", killMonster));
	}

    @Override    
    public Dialog show(Stage stage, Action action)
    {
		// The parent show runs first so the buttons are on stage before scrolling.
		Dialog dialog = super.show(stage, action);
		
		String currLevel = DataManager.getInstance().getDungeonPlay("level");
		
	    Actor currActor = findActor("monsterBtn_" + currLevel);
	    
	    if(currActor != null)
	    {
	    	// Scrolls horizontally so the button of the stored play level is in view; the vertical
	    	// position stays 0.
	    	monsterPane.scrollTo(currActor.getX(), 0, monsterPane.getScrollWidth(), monsterPane.getScrollHeight());
	    }
	    
	    return dialog;
    }
}
