/*
 * Keeps a capped stone stock that dwarf workers fill and the player collects by clicking. init
 * reads the stock cap and the per-stone work time from the dwarfTbl JSON and the castle table. It
 * then builds the progress bar, whose value is the stock and whose maximum is the cap, and spawns
 * one DwarfWorkActor per dwarf row. Dwarves call addStone as they finish work, while calcStone and
 * runCalcStone credit stone earned from each dwarf's lastTime up to a server clock. A click moves
 * the whole bar into the player's stone after a server-time fetch on a worker thread.
 * checkAddStone and checkTime are shared with draw's idle check.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.etc.DwarfWorkActor;
import com.zalnerex.dh.game.defence.dialog.ProgressBarDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class StoneActor extends Actor {

	Image stoneImg;
	Label stoneLabel;
	public ProgressBar progressBar;
	/**
	 * The caller's array itself, not a copy; addDwarf appends to it and the click and runCalcStone
	 * loops walk it.
	 */
	Array<DwarfWorkActor> dwarfArr;
	/**
	 * Six work spots in shuffled insertion order with empty-string values; the same map is handed
	 * to every dwarf.
	 */
	private LinkedHashMap<Vector2, String> stoneBgPos;
	private JsonValue dwarfJson = null;
	Group stageGroup;
	/**
	 * Seconds a dwarf needs per stone; stays 90 unless init or upgradeDwarf reads a dwarf03 value.
	 */
	private float dwarfWorkTime = 90f;
	float stoneStorageX = 0f;
	float stoneStorageY = 0f;
	private boolean isStoneClick = false;
	GdxGame gdxGame;
	/**
	 * Seconds counted by draw while no stone has been credited; only addStone resets it to zero.
	 */
	public float checkTime = 0f;
	/**
	 * Number of credit or collect events; any value above zero switches off the idle check in
	 * draw.
	 */
	public int checkAddStone = 0;
	/**
	 * Reused on every click to fly the stone icon to a fixed spot near the top over 0.7 seconds.
	 */
	private MoveToAction action1;

	/**
	 * progressBar is only created in init, and draw uses it, so init must run before this actor is
	 * drawn.
	 */
	public StoneActor(GdxGame gdxGame) {
		this.gdxGame = gdxGame;
		stoneLabel = new Label("", GameUtils.getLabelStyleNum1());
		stoneLabel.setAlignment(Align.center);
		stoneLabel.setWidth(140);

		stoneImg = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
		action1 = new MoveToAction();
		action1.setPosition(Assets.WIDTH / 2 + 102, Assets.HEIGHT - 48);
		action1.setDuration(0.7f);

		dwarfJson = DataManager.getInstance().getOtherLevelTbl().get("dwarfTbl");
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		progressBar.draw(batch, parentAlpha);
		stoneImg.draw(batch, parentAlpha);
		stoneLabel.draw(batch, parentAlpha);

		// With the default 90-second work time, an empty bar reached 100 seconds after server time
		// is known and before any credit clears every dwarf's lastTime and rebuilds MainScreen.
		if (GameUtils.serverTime != null && checkAddStone <= 0) {
			checkTime += Gdx.graphics.getDeltaTime();
			if (checkTime >= dwarfWorkTime + 10f) {
				if (checkAddStone <= 0) {
					if (progressBar.getValue() <= 0f) {
						// Raised before the update so the reload fires at most once, even if
						// setScreen throws.
						checkAddStone += 1;
						try {
							DataManager.getInstance().updateDataInfo("update dwarf set lastTime = '0'");
							gdxGame.setScreen(new MainScreen(gdxGame, 'H'));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 초기 초기화
	 * 
	 */
	public void init(final float posX, final float posY, float stoneStorageX, float stoneStorageY, float leftX,
			float leftY, float rightX, float rightY, final Array<DwarfWorkActor> dwarfArr, Group stageGroup) {
		this.dwarfArr = dwarfArr;
		int currentStone = DataManager.getInstance().getCurrentStone();
		this.stageGroup = stageGroup;
		this.stoneStorageX = stoneStorageX;
		this.stoneStorageY = stoneStorageY;
		isStoneClick = false;

		// Stock cap used when no dwarf01 row is read or the lookup fails.
		int data = 5;

		try {
			// [Marker] 광부 JSON
			JsonValue dwarfValue = dwarfJson;
			// For each dwarf entry, the castle row keyed by the encrypted name gives its level.
			// dwarf01 then sets the cap and dwarf03 the work time, from levelTbl if a row exists,
			// otherwise from defaultData. Other names change nothing.
			for (Iterator<JsonValue> iter = dwarfValue.iterator(); iter.hasNext();) {
				JsonValue value = iter.next();
				String systemName = value.name;

				String level = "1";
				DatabaseCursor cur = DataManager.getInstance().getDataInfo("castle", "level",
						"id='" + EncryptUtils.getInstance().encryptAES(systemName) + "'");

				boolean isData = false;
				if (cur.next()) {
					isData = true;
					level = EncryptUtils.getInstance().decryptAES(cur.getString("level"));
				}

				if (isData) {
					JsonValue arrayValue = value.get("levelTbl");

					if (systemName.equals("dwarf01")) {
						JsonValue levelValue = arrayValue.get(level);
						data = levelValue.getInt("data");
					} else if (systemName.equals("dwarf03")) {
						JsonValue levelValue = arrayValue.get(level);
						dwarfWorkTime = levelValue.getFloat("data");
					}

				} else {
					if (systemName.equals("dwarf01")) {
						data = value.getInt("defaultData");
					} else if (systemName.equalsIgnoreCase("dwarf03")) {
						dwarfWorkTime = value.getFloat("defaultData");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Color ref = new Color();
		ref.set(0.3f, 0.3f, 0.8f, 1f);

		ProgressBarStyle progressBarStyle = new ProgressBarStyle();
		progressBarStyle.background = GameUtils.getColoredDrawable(0, 22, Color.BLACK);
		progressBarStyle.background.setRightWidth(1f);
		progressBarStyle.knobBefore = GameUtils.getColoredDrawable(70, 20, ref);
		progressBarStyle.knob = GameUtils.getColoredDrawable(0, 22, Color.BLACK);

		// Step 1 keeps the value whole. setValue clamps the stored stone to 0..cap.
		progressBar = new ProgressBar(0, data, 1, false, progressBarStyle);
		progressBar.setBounds(posX, posY, 140, 22);
		progressBar.setValue(currentStone);
		stoneLabel.setPosition(posX, posY + 10);
		stoneImg.setPosition(posX - 30, posY - 4);
		stoneImg.setTouchable(Touchable.disabled);
		refreshStoneLabel();

		// Widens the hit area past the bar and icon, from posX-40 to posX+150 and posY-30 to
		// posY+50, so the click listener catches taps on either.
		setBounds(posX - 40, posY - 30, 190, 80);

		stoneBgPos = new LinkedHashMap<Vector2, String>();
		Array<Vector2> arr = new Array<Vector2>();
		// Spots 0 to 3 form two rows at +95 and +5 above the left and right anchors, and spots 4
		// and 5 sit between them at +50, 15 px further right.
		for (int i = 0; i < 6; i++) {
			Vector2 vec = new Vector2();

			if (i == 0) {
				vec.set(leftX + 75, leftY + 95);
			} else if (i == 1) {
				vec.set(leftX + 75, leftY + 5);
			} else if (i == 2) {
				vec.set(rightX + 75, rightY + 5);
			} else if (i == 3) {
				vec.set(rightX + 75, rightY + 95);
			} else if (i == 4) {
				vec.set(leftX + 90, leftY + 50);
			} else if (i == 5) {
				vec.set(rightX + 90, rightY + 50);
			}

			arr.add(vec);
		}

		// Shuffling before insertion randomises which spot each dwarf is offered first.
		arr.shuffle();

		for (int i = 0; i < arr.size; i++) {
			stoneBgPos.put(arr.get(i), "");
		}

		EncryptUtils encrypt = EncryptUtils.getInstance();
		try {
			DatabaseCursor cur = DataManager.getInstance().listDataInfo("dwarf", null);
			while (cur.next()) {
				String id = encrypt.decryptAES(cur.getString("id"));
				String lastTime = cur.getString("lastTime");
				if (lastTime != null) {
					// A saved time whose yyyyMMdd form does not begin with "20" is passed on as
					// "0", the no-time value.
					if (!lastTime.equals("0")) {
						String date = GameUtils.convertDate(Long.parseLong(lastTime), "yyyyMMdd");
						if (!date.startsWith("20")) {
							lastTime = "0";
						}
					}
				}
				addDwarf(id, lastTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays hidden until runCalcStone has a server time.
		setVisible(false);

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// A click does nothing with an empty bar or while a request is pending. Every
				// callback path clears isStoneClick again.
				if (progressBar.getValue() > 0 && !isStoneClick) {

					isStoneClick = true;

					ProgressBarDialog dialog = GameUtils.getProgressBarDialog();
					dialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
					getStage().addActor(dialog);

					// The time request runs off the render thread, and all actor and data changes
					// are posted back to it through postRunnable.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final String serverTimeStr = GameUtils.commonHelper.getCurrentTime();
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										try {
											if (GameUtils.progressBarDialog != null) {
												GameUtils.progressBarDialog.endMsg();
											}
											isStoneClick = false;
											// A null time only closes the dialog; nothing is
											// collected.
											if (serverTimeStr != null) {
												GameUtils.setServerTime(serverTimeStr);
												long serverTime = Long.parseLong(serverTimeStr);

												checkAddStone += 1;

												GameUtils.serverTime = EncryptUtils.getInstance()
														.encryptAES(Long.toString(serverTime));
												GameUtils.beginServerTime = EncryptUtils.getInstance()
														.encryptAES(Long.toString(TimeUtils.millis()));

												int addStone = (int) progressBar.getValue();

												if (addStone > progressBar.getMaxValue()) {
													addStone = (int) progressBar.getMaxValue();
												}

												SoundManager.getInstance().playSoundPoolPass("click2");

												// Only when the bar was full, every dwarf's
												// lastTime, stored and in memory, is set to the
												// server time. This keeps runCalcStone from
												// crediting the time spent full.
												if (progressBar.getValue() >= progressBar.getMaxValue()) {
													DataManager.getInstance()
															.updateDataInfo("update dwarf set lastTime=" + serverTime + " ");
													for (int i = 0; i < dwarfArr.size; i++) {
														dwarfArr.get(i).setLastTime(serverTime);
													}
												}

												// Collecting the whole value leaves the bar at zero.
												progressBar.setValue(progressBar.getValue() - addStone);

												DataManager.getInstance().setCurrentStone(false, addStone,
														(int) progressBar.getMaxValue(), null);
												DataManager.getInstance().setStone(true, addStone);
												refreshStoneLabel();
												QuestManager.getInstance().setQuestData('D', addStone);

												for (int i = 0; i < dwarfArr.size; i++) {
													dwarfArr.get(i).serverTime = serverTime;
												}

												// The icon is moved onto the stage so it can fly to
												// the counter. After the stone text is refreshed it
												// returns to its place beside the bar.
												getStage().addActor(stoneImg);

												stoneImg.addAction(Actions.sequence(action1,
														Actions.run(new Runnable() {
															@Override
															public void run() {
																TextManager.getInstance().refreshLabelStone();
																stoneImg.setPosition(posX - 30, posY - 4);
															}
														})));
											}
										} catch (Exception e) {
											e.printStackTrace();
											isStoneClick = false;
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (GameUtils.progressBarDialog != null) {
											GameUtils.progressBarDialog.endMsg();
										}
										isStoneClick = false;
									}
								});
							}
						}
					}).start();

				}

			}
		});

	}

	/**
	 * A cached server time is advanced by local time passed since it was cached. For example,
	 * cached 1,000,000 ms at local 50,000 ms gives 1,030,000 ms at local 80,000 ms. Without a
	 * cache and with network, the time is fetched on a worker thread, cached encrypted with the
	 * local start, and applied on the render thread.
	 */
	public void calcStone() {
		if (GameUtils.serverTime != null) {
			try {
				long serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
				long beginServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
				if (serverTime > 0) {
					String date = GameUtils.convertDate(serverTime, "yyyyMMdd");
					if (date.startsWith("20")) {
						serverTime += (TimeUtils.millis() - beginServerTime);
						runCalcStone(serverTime);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (GameUtils.commonHelper.isNetwork()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final long serverTime = GameUtils.commonHelper.getServerTime();
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									if (GameUtils.isServerTimeCheck(serverTime)) {
										try {
											GameUtils.serverTime = EncryptUtils.getInstance()
													.encryptAES(Long.toString(serverTime));
											GameUtils.beginServerTime = EncryptUtils.getInstance()
													.encryptAES(Long.toString(TimeUtils.millis()));
											runCalcStone(serverTime);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
						} catch (Exception e) {
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Shows the actor and credits stone each dwarf earned since its lastTime, skipping dwarves
	 * once the bar is full.
	 */
	public void runCalcStone(long serverTime) {
		if (serverTime <= 0) {
			return;
		}
		setVisible(true);
		// Raised even when nothing is credited, which turns off the idle check in draw.
		checkAddStone += 1;
		int addStone2 = 0;
		for (int j = 0; j < dwarfArr.size; j++) {
			DwarfWorkActor dwarf = dwarfArr.get(j);
			if (progressBar.getValue() < progressBar.getMaxValue()) {
				long lastTime = dwarf.getLastTime();
				if (lastTime <= 0) {
					dwarf.setWorkTime(serverTime, 0f);
				} else {
					float second = 0f;
					if (serverTime > lastTime) {
						// Long division drops milliseconds, so 1999 ms counts as 1 second.
						second = (serverTime - lastTime) / 1000;
					}
					// With a 90-second work time, 200 seconds credit 2 stones and carry 20 seconds
					// into the dwarf's next cycle. Exactly 90 seconds falls to the else branch.
					if (second > dwarfWorkTime) {
						int addStone = (int) (second / dwarfWorkTime);
						addStone2 += addStone;

						float remainSecond = second % dwarfWorkTime;

						int addStonePrice = (int) progressBar.getValue() + addStone;
						// Past the cap the bar is pinned at max and the dwarf restarts with no
						// carried time. addStone2 still sums the uncapped count.
						if (addStonePrice > progressBar.getMaxValue()) {
							addStonePrice = (int) progressBar.getMaxValue();
							dwarf.setWorkTime(serverTime, 0f);
						} else {
							dwarf.setWorkTime(serverTime, remainSecond);
						}
						progressBar.setValue(addStonePrice);

					} else {
						// Less than one full cycle resumes the dwarf with the elapsed seconds
						// already worked.
						dwarf.setWorkTime(second);
						dwarf.serverTime = serverTime;
					}
				}
			}
		}

		if (addStone2 > 0) {
			try {
				// One save for the total credited over all dwarves, made together with the current
				// cap.
				DataManager.getInstance().setCurrentStone(true, addStone2, (int) progressBar.getMaxValue(), null);
				refreshStoneLabel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getCurrentStone() {
		return (int) progressBar.getValue();
	}

	public int getMaxStone() {
		return (int) progressBar.getMaxValue();
	}

	/**
	 * 돌외 라벨
	 * 
	 */
	public void refreshStoneLabel() {
		// Shows value over cap, for example "3 / 5".
		if (stoneLabel != null) {
			stoneLabel.setText((int) progressBar.getValue() + " / " + (int) progressBar.getMaxValue());
		}
	}

	/**
	 * Called when a dwarf finishes one stone. It adds one stone and saves the dwarf's lastWorkTime
	 * together with it. It returns false without change when the bar is full.
	 */
	public boolean addStone(String id, long lastWorkTime) {
		if (progressBar.getValue() < progressBar.getMaxValue()) {
			try {
				checkAddStone += 1;
				// Any credit resets draw's idle timer and disables its check.
				checkTime = 0f;
				String sql = ";update dwarf set lastTime=" + lastWorkTime + " where id = '" + id + "'";
				DataManager.getInstance().setCurrentStone(true, 1, (int) progressBar.getMaxValue(), sql);
				progressBar.setValue(progressBar.getValue() + 1);
				refreshStoneLabel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * The dwarf gets the current dwarfWorkTime, which is why init reads the JSON before loading
	 * dwarf rows.
	 */
	public void addDwarf(String id, String lastTime) {
		DwarfWorkActor dwarf = new DwarfWorkActor();
		dwarf.init(stoneStorageX, stoneStorageY, id, stoneBgPos, this, lastTime, dwarfWorkTime);
		dwarfArr.add(dwarf);
		stageGroup.addActor(dwarf);
	}

	/**
	 * 광부 업그레이드 했을때
	 * 
	 * @param systemName
	 * @param level
	 */
	public void upgradeDwarf(String systemName, int level) {
		JsonValue dwarfValue = dwarfJson.get(systemName);
		if (dwarfValue != null) {
			JsonValue arrayValue = dwarfValue.get("levelTbl");
			if (arrayValue != null) {
				if (systemName.equals("dwarf01")) {
					JsonValue levelValue = arrayValue.get(Integer.toString(level));
					int data = levelValue.getInt("data");
					if (progressBar != null) {
						// dwarf01 upgrades change only the cap; the stored value is left to the
						// bar's range.
						progressBar.setRange(0, data);
					}
					refreshStoneLabel();

				} else if (systemName.equalsIgnoreCase("dwarf03")) {
					JsonValue levelValue = arrayValue.get(Integer.toString(level));
					float workTime = levelValue.getFloat("data");
					this.dwarfWorkTime = workTime;

					// dwarf03 upgrades push the new time to existing dwarves, and later dwarves
					// get it through addDwarf.
					for (int i = 0; i < dwarfArr.size; i++) {
						dwarfArr.get(i).setDwarfWorkTime(workTime);
					}
				}
			}
		}
	}
}
