/*
 * Shows a modal grid of daily attendance rewards with a claim button that also shows a countdown.
 * onBuild reads the saved "day:timestamp" attendance string into parts, marks days up to the saved
 * day with a check and creates the button disabled. Once per second, draw advances an estimated
 * server clock built from the encrypted time tokens, then either enables the button or shows the
 * time left. A click runs claimReward, which fetches server time on a new thread, hands the UI
 * work to Time.app.postRunnable, checks the 24-hour gap again, then updates save data and grants
 * rewards.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import core2.Time;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.ObjectList;
import util2.Clock;
import util2.DataNode;
import util2.Pools;

public class AttendanceRewardDialog extends BaseDialog {
	/**
	 * Zero means the clock has not been derived yet, so the next draw tick rebuilds it from the
	 * tokens; otherwise each tick adds 1000.
	 */
	private long lastClaimMillis = 0; // server timestamp in ms
	/**
	 * The countdown in draw measures secondsFromStart from this value; draw derives it from
	 * lastClaimMillis only while it is still zero or below.
	 */
	private long dayStartMillis = 0; // normalized time of the last attendance in ms
	private final int secondsPerDay = 86400; // 24 hours
	private ImageTextButton claimButton = null;
	/**
	 * Stays null if reading the saved string fails before the split, which is why draw checks it;
	 * claimReward re-reads it after each successful claim.
	 */
	private String[] parts; // [day, timestamp]

	private DataNode rewardTable;
	/**
	 * Set on the worker thread and read by draw each tick.
	 */
	private boolean claiming = false; // keeps the button from being re-enabled while a claim is running

	/**
	 * Delta time gathered since the last one-second tick in draw; show sets it to 1 so the first
	 * frame ticks at once.
	 */
	private float elapsed = 0;
	public AttendanceRewardDialog(String title, Window.WindowStyle windowStyle) {
		super(title, windowStyle);

		// The ribbon and the title label share the same bounds, so the centered text sits on top
		// of the ribbon.
		Image titleRibbon = new Image(UiHelper.getAtlas("gui").findRegion("TITLE_RIBBON_yellow"));
		titleRibbon.setBounds(275, -37, 250, 57);
		Label titleLabel = new Label(UiHelper.getBundle().get("other.attendanceReward"), UiHelper.getHintLabelStyle());
		titleLabel.setBounds(275, -37, 250, 57);
		titleLabel.setAlignment(Align.center);
		getTitleTable().addActor(titleRibbon);
		getTitleTable().addActor(titleLabel);

		this.addCloseButton(740, -40);
		this.setModal(true);
		this.setMovable(false);
		this.setResizable(false);

		// Each child of this node is one day, named by its day number, holding the reward counts
		// for that day.
		rewardTable = SaveData.getInstance().getMiscTable().get("attendanceTbl");

	}

	// builds the grid of daily rewards and the claim button
	@Override
	public void onBuild() {
		super.onBuild();
		Table dayTable = new Table();
		dayTable.row().padBottom(5);

		// If parsing fails, day stays 1 and dayStartMillis stays as it was, so only day 1 gets a
		// check.
		int day = 1;
		try {
			parts = SaveData.getInstance().getAttendance().split(":");
			day = Integer.parseInt(parts[0]);
			dayStartMillis = UiHelper.normalizeTimestamp(Long.parseLong(parts[1]), null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Children are read in table order, so cells are laid out in the order the keys appear.
		for (DataNode.NodeIterator node = rewardTable.iterator(); node.hasNext();) {
			DataNode rewards = node.next();
			String dayKey = rewards.name;

			int key = Integer.parseInt(dayKey);

			Table table = new Table();
			table.setName("dayTbl_" + dayKey);
			table.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Item_explanation"))));
			Label dayLabel = new Label(dayKey + UiHelper.getBundle().get("other.day"), UiHelper.getCaptionLabelStyle());
			dayLabel.setWidth(140);
			dayLabel.setPosition(0, 72);
			dayLabel.setAlignment(Align.center);
			table.addActor(dayLabel);

			Image jewelImg = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
			jewelImg.setPosition(50, 27);
			Image keyImg = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
			keyImg.setPosition(20, 28);
			table.addActor(keyImg);
			table.addActor(jewelImg);

			Image occupyIcon = new Image(UiHelper.getAtlas("icon").findRegion("Color_ICON_ParchmentA-TextS"));
			occupyIcon.setBounds(90, 27, 30, 30);
			table.addActor(occupyIcon);

			int stoneNum = rewards.getInt("jewel");
			int jewelNum = rewards.getInt("occupy");
			Label stoneLabel = new Label("", UiHelper.getValueLabelStyle());
			stoneLabel.setBounds(20, 7, 50, 20);
			stoneLabel.setAlignment(Align.center);
			table.addActor(stoneLabel);

			Label jewelLabel = new Label("", UiHelper.getValueLabelStyle());
			jewelLabel.setBounds(70, 7, 70, 20);
			jewelLabel.setAlignment(Align.center);
			table.addActor(jewelLabel);

			// The displayed amounts double when the package is bought, matching the doubling
			// applied in claimReward.
			if (SaveData.getInstance().isPackage4Bought()) {
				stoneLabel.setText(" X " + (2 * stoneNum));
				stoneLabel.setColor(Color.GOLD);
				jewelLabel.setText("X " + (2 * jewelNum));
				jewelLabel.setColor(Color.GOLD);
			} else {
				stoneLabel.setText(" X " + stoneNum);
				stoneLabel.setColor(Color.WHITE);
				jewelLabel.setText("X " + jewelNum);
				jewelLabel.setColor(Color.WHITE);
			}

			// Days already claimed get a check; with a saved day of 3, keys 1, 2 and 3 are marked.
			if (key <= day) {
				Image rewardImg = new Image(UiHelper.getAtlas("icon").findRegion("Check_icon_orange"));
				// The name lets claimReward find and remove these checks when the cycle wraps.
				rewardImg.setName("rewardImg_" + dayKey);
				rewardImg.setPosition(57, 25);
				table.addActor(rewardImg); // add check icon if reward is claimed
			}

			dayTable.add(table).width(140).height(105).padRight(5f);
			// A new row starts after every key divisible by 5, so keys 1 to 15 give three rows of
			// five.
			if (Integer.parseInt(dayKey) % 5 == 0)
				dayTable.row().padBottom(5);
		}

		ImageTextButtonStyle checkButtonStyle = new ImageTextButtonStyle();
		checkButtonStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
		checkButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
		checkButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
		checkButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));
		claimButton = new ImageTextButton("", checkButtonStyle);
		// Starts disabled; only draw enables it, once a valid server clock shows more than a day
		// has passed.
		claimButton.setDisabled(true);
		claimButton.setBounds(300, -58, 140, 50);
		dayTable.addActor(claimButton);
		claimButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A disabled ImageTextButton still receives clicks, so the state is checked here.
				if (claimButton.isDisabled())
					return;
				if (UiHelper.user.isConnected()) {
					// Disabling before the request stops a second click from starting a parallel
					// claim.
					claimButton.setDisabled(true);
					claimReward();
				} else {
					// The banner comes from a pool and may be null; it is added to both the stage
					// and the shared scene actor list.
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					if (banner != null) {
						banner.showQuick(UiHelper.getBundle().get("error.connection"));
						if (getStage() != null)
							getStage().addActor(banner);
						ObjectList objLst = UiHelper.sceneActors;
						if (objLst != null)
							objLst.add(banner);
					}
				}

			}
		});

		this.getContentTable().add(dayTable).width(740).padBottom(25).center();
	}

	public void claimReward() {
		final MessageDialog messageDialog = UiHelper.getMessageDialog();
		messageDialog.showMessage(UiHelper.localize("other.wait"));
		// The waiting dialog is dismissed through UiHelper.messageDialog once the posted runnable
		// or the error handler runs.
		getStage().addActor(messageDialog);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Raised before the network call so draw cannot re-enable the button while the
					// request is pending.
					claiming = true;
					String serverTime = UiHelper.user.requestServerTime();
					UiHelper.loadServerTime(serverTime);
					// Everything that touches actors or save data is posted through
					// Time.app.postRunnable instead of running on this thread.
					Time.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							MessageDialog waiting = UiHelper.messageDialog;
							if(waiting != null)
								waiting.dismiss();
							
							try {
								
								long currentMillis = Long.parseLong(serverTime);								
								if (serverTime != null) {
									long lastClaimTime = Long.parseLong(parts[1]);
									// A zero saved timestamp means no claim yet; otherwise the gap
									// must exceed one day, e.g. 90,000,000 ms is 90000 s, which is
									// above 86400.
									boolean canClaim = (lastClaimTime <= 0) || ((currentMillis - UiHelper.normalizeTimestamp(lastClaimTime, null)) / 1000 > secondsPerDay);

									// Resets the countdown base to the new server time, whether
									// the claim succeeds or not.
									dayStartMillis = UiHelper.normalizeTimestamp(currentMillis, null);
									if (canClaim) {
										lastClaimMillis = currentMillis;

										SoundManager.getInstance().playSoundIfIdle("click1");

										// Keep the day from before setAttendance so it can be
										// compared with the new day to detect the cycle wrapping.
										String day = parts[0];
										SaveData.getInstance().setAttendance(currentMillis);
										QuestState.getInstance().addQuestValue('A', 1); // update quest state for attendance reward
										
										// The new day key is read back from save data after
										// setAttendance, so the rewards granted are those for the
										// newly stored day.
										parts = SaveData.getInstance().getAttendance().split(":");
										String dayKey = parts[0];										
										DataNode rewards = rewardTable.get(dayKey);
										int stoneNum = rewards.getInt("stone");
										int jewelNum = rewards.getInt("jewel");
										int occupyNum = rewards.getInt("occupy");
										
										if(SaveData.getInstance().isPackage4Bought()){
											stoneNum *= 2; jewelNum *= 2; occupyNum *=2;
										}
										
										if (stoneNum > 0) {
											// add stone
											SaveData.getInstance().addStone(true, stoneNum);
											HudLabels.getInstance().refreshKey();
										}
										if (jewelNum > 0) {
											// add jewel
											SaveData.getInstance().addJewel(true, jewelNum);
											HudLabels.getInstance().refreshJewel();
										}
										
										if(occupyNum > 0){
	                                        // add occupy pass count
	                                        int occpCnt = SaveData.getInstance().getOccupyPassCnt();
	                                        occpCnt += occupyNum;
	                                        SaveData.getInstance().setOccupyPassCnt(occpCnt);
										}
											

										// Going from day 15 back to day 1 starts a new cycle, so
										// every check from the previous round is removed.
										if (day.equals("15") && dayKey.equals("1")) {
											for (int i = 0; i < 15; ++i) {
												String imgKey = Integer.toString(i + 1);
												Actor rewardImg = getContentTable().findActor("rewardImg_" + imgKey);
												if (rewardImg != null)
													rewardImg.remove();
											}
										}

										// The new check shrinks by 0.2 of its scale over 1.2
										// seconds as a claim effect.
										ScaleByAction effectAction = new ScaleByAction();
										effectAction.setAmount(-0.2f, -0.2f);
										effectAction.setDuration(1.2f);

										Image rewardImg = new Image(UiHelper.getAtlas("icon").findRegion("Check_icon_orange"));
										rewardImg.setWidth(45);
										rewardImg.setHeight(45);
										rewardImg.addAction(effectAction);
										rewardImg.setPosition(57, 25);
										((Table) getContentTable().findActor("dayTbl_" + dayKey)).addActor(rewardImg);
									} else {
										// Too early to claim: give the button back so the
										// countdown in draw can run again.
										claimButton.setDisabled(false);
									}
									claiming = false;
								} else {
									claiming = false;
									MessageBanner warning = Pools.obtain(MessageBanner.class);
									warning.showQuick(UiHelper.getBundle().get("error.again"));
									getStage().addActor(warning);
									ObjectList objLst = UiHelper.sceneActors;

									if (objLst != null)
										objLst.add(warning);
								}
							} catch (Exception e) {
								claiming = false;
								e.printStackTrace();
								MessageBanner warning = Pools.obtain(MessageBanner.class);
								warning.showQuick(UiHelper.getBundle().get("error.again"));
								getStage().addActor(warning);
								UiHelper.sceneActors.add(warning);								
							}
						}
					});

				} catch (Exception e) {
					Time.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							claiming = false;
							MessageDialog waiting = UiHelper.messageDialog;
							if (waiting != null)
								waiting.dismiss();
							MessageBanner warning = Pools.obtain(MessageBanner.class);
							warning.showQuick(UiHelper.getBundle().get("error.again"));
							getStage().addActor(warning);
							UiHelper.sceneActors.add(warning);
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (UiHelper.serverTimeToken != null) {
			// Nothing advances until a server time token exists; show asks for one if it is
			// missing.
			elapsed += Time.DeltaTimer.getDelta();
			if (elapsed >= 1) {
				elapsed = 0;
				if (lastClaimMillis <= 0) {
					try {
						// Rebuilding the clock: decrypt the server time and hide the dialog if
						// UiHelper rejects it as invalid.
						lastClaimMillis = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
						if (!UiHelper.isValidTimestamp(lastClaimMillis)) {
							this.hide(null);
							return;
						}
						try {
							long localMillis = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
							// Adds the local time that has passed since the local token was made,
							// so the estimate follows the real server time.
							lastClaimMillis += (Clock.now() - localMillis);
							// A saved timestamp of "0" means no claim was ever made, so the button
							// is enabled as soon as the clock is known.
							if(parts != null && parts[1].equals("0")){
								claimButton.setDisabled(false);
								claimButton.setText(UiHelper.getBundle().get("other.attendanceReward"));
							}
						} catch (Exception e1) {
						}
					} catch (Exception e) {
					}
				}

				else {
					// One second has passed since the last tick, so the estimated server time
					// moves forward by 1000 ms.
					lastClaimMillis += 1000;
				}

				long secondsFromStart;
				if (lastClaimMillis > 0) {
					if (dayStartMillis <= 0)
						dayStartMillis = UiHelper.normalizeTimestamp(lastClaimMillis, null);
					secondsFromStart = (lastClaimMillis - dayStartMillis) / 1000;
				} else {
					secondsFromStart = 0;
				}
				// While a claim is in flight the button stays disabled even after the day has
				// passed.
				if (lastClaimMillis > 0 && secondsFromStart > secondsPerDay && !claiming) {
					claimButton.setDisabled(false);
					claimButton.setText(UiHelper.getBundle().get("other.attendanceReward"));
				} else if (claimButton.isDisabled()) {
					String diffStr = "00:00:00";
					if (lastClaimMillis > 0 && secondsFromStart > 0 && dayStartMillis > 0) {

						// Time left until a day has passed; e.g. secondsFromStart 3600 gives 82800
						// seconds, which shows as 23:00:00.
						long seconds = secondsPerDay - secondsFromStart;
						long hours = seconds / 3600;
						long minutes = (seconds % 3600) / 60;
						long secs = seconds % 60;
						String hourStr = Long.toString(hours);
						String minStr = Long.toString(minutes);
						String secStr = Long.toString(secs);
						if (hours < 10)
							hourStr = "0" + hours;
						else if (hours > 24)
							hourStr = "24";
						if (minutes < 10)
							minStr = "0" + minutes;
						if (secs < 10)
							secStr = "0" + secs;
						diffStr = hourStr + ":" + minStr + ":" + secStr;
					}
					// A negative remainder yields a minus sign, e.g. -100 seconds gives minutes -1
					// and secs -40, so the old text is kept instead.
					if (!(diffStr.indexOf("-") > -1))
						claimButton.setText(diffStr);
				}
			}
		}		
	}
	
	@Override
	public Dialog show(Stage stage, Action action) {
		if(UiHelper.serverTimeToken == null)
			UiHelper.fetchServerTime();
		
		// Forces an immediate tick on the first draw, and zeroing lastClaimMillis makes that tick
		// rebuild the clock from the current tokens.
		elapsed = 1;
		lastClaimMillis = 0;
		return super.show(stage, action);
	}
}
