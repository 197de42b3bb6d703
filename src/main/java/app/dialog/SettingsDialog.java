/*
 * Builds and runs a modal settings window. onBuild creates every widget. Each option check box
 * starts from a SaveData option and, when toggled, writes both a UiHelper flag and the saved
 * option. A button grid opens child dialogs or runs the save and load flows. Save and load first
 * check the state of UiHelper.user, then confirm through a result dialog whose listener posts the
 * work as a runnable and reports failures with a pooled MessageBanner. show resets
 * UiHelper.initialized and may start a background open call; draw then copies UiHelper.lastStatus
 * into statusLabel once per showing. onBuild must run before the dialog is drawn or the language
 * menu is opened, because draw and showLanguageMenu use statusLabel, buttonStyle and languageIcon,
 * which onBuild creates.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import core2.Time;
import game.audio.PrefsStore;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.Clock;
import util2.DialogRegistry;
import util2.Pools;

/**
 * 설정 다이얼로그
 */
public class SettingsDialog extends BaseDialog {

	/**
	 * Created in onBuild holding only the localized prefix and " : "; draw appends the status
	 * value later.
	 */
	Label statusLabel;

	/**
	 * Shared by every text button in onBuild and by both language buttons in showLanguageMenu, so
	 * it must exist before the language menu is first built.
	 */
	ImageTextButtonStyle buttonStyle;

	/**
	 * Created on the first coupon click and reused afterwards; setMode('C') is applied again on
	 * every click.
	 */
	public CouponDialog couponDialog;

	/**
	 * Created once on the first info click, but its onBuild is called again on every click before
	 * it is shown.
	 */
	public MyInfoWindow infoDialog = null;

	/**
	 * Built once by showLanguageMenu and attached again on each call; its close icon only detaches
	 * it, so the same instance is reused.
	 */
	public Table languageMenu = null;

	/**
	 * Visible only while the language is "ko"; set when onBuild runs and again when a language is
	 * picked.
	 */
	Image languageIcon;

	Table settingsTable;

	/**
	 * Shared name-to-dialog registry: read and filled here under "exitDialog", passed to child
	 * dialogs, and given null values for every key when the language changes.
	 */
	DialogRegistry<String, BaseDialog> dialogCache;

	/**
	 * Sets up a fixed, modal, non-movable window and keeps the registry; no widgets are built
	 * here, that happens in onBuild.
	 */
	public SettingsDialog(String title, WindowStyle style, DialogRegistry<String, BaseDialog> dialogCache) {
		super(title, style);
		getTitleTable().padTop(105.5f);
		getTitleLabel().setAlignment(Align.center);
		addCloseButton(450, -60);
		setModal(true);
		setMovable(false);
		setResizable(false);
		this.dialogCache = dialogCache;
	}

	/**
	 * Each call creates fresh actors and listeners and adds another settingsTable cell to the
	 * content table.
	 */
	@Override
	public void onBuild() {
		super.onBuild();

		settingsTable = new Table();

		CheckBoxStyle chkStyle = new CheckBoxStyle();
		chkStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Check_box")));
		// checked and down share one drawable, so a pressed box looks the same as a checked one.
		chkStyle.checked = chkStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Check_box_down")));
		chkStyle.font = AssetLoader.defaultFont;

		buttonStyle = new ImageTextButtonStyle();
		buttonStyle.font = AssetLoader.defaultFont;
		buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
		buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
		ImageButtonStyle imageButtonStyle = new ImageButtonStyle();
		imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("BTN_LongArrow_EXIT")));
		imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("BTN_LongArrow_EXIT_Pressed")));

		ImageButton imgBtn = new ImageButton(imageButtonStyle);
		// Placed with absolute bounds through addActor rather than a table cell, so the table
		// layout does not move it.
		imgBtn.setBounds(360, 472.5f, 100, 72);
		settingsTable.addActor(imgBtn);
		imgBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The exit dialog is looked up by the "exitDialog" key. If the lookup returns
				// null, a new one is built, has onBuild run on it, and is stored so later clicks
				// reuse it.
				BaseDialog exitDialog = dialogCache.get("exitDialog");
				if (exitDialog == null) {
					exitDialog = new OfflineRewardDialog2("", UiHelper.getDialogStyle());
					exitDialog.onBuild();
					dialogCache.put("exitDialog", exitDialog);
				}
				exitDialog.show(getStage(), null);
				// Bounds are set after show so the 460x380 box is centered: 460 / 2 = 230 and 380
				// / 2 = 190 are subtracted from the design center.
				exitDialog.setBounds(AssetLoader.designWidth / 2 - 230, AssetLoader.designHeight / 2 - 190, 460, 380);
				hide(null);
			}
		});

		// The help button is added only when the saved language is "ko" at build time; a later
		// language change neither adds nor removes it.
		if (SaveData.getInstance().getLanguage().equals("ko")) {
			ImageTextButton helpBtn = new ImageTextButton(UiHelper.getBundle().get("other.playHlep"), buttonStyle);
			helpBtn.getLabel().setFontScale(0.9f);
			helpBtn.setBounds(30, 482, 110, 50);
			helpBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The user store can be null here; in that case the click does nothing.
					PrefsStore user = UiHelper.user;
					if (user != null)
						user.delete2("https://help.example/guide");
				}
			});
			settingsTable.addActor(helpBtn);

		}
		Label soundTxt = new Label("SOUND", UiHelper.getBoldLabelStyle());
		final CheckBox soundChk = new CheckBox("", chkStyle);
		// 여기서 체크 유무를 결정!
		boolean isSound = SaveData.getInstance().isOptionOn("sound");
		// The saved state is applied before the listener is attached, so seeding the box neither
		// plays a click nor writes the option back.
		soundChk.setChecked(isSound);
		soundChk.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playUiClick();
				if (soundChk.isChecked()) {
					UiHelper.soundEnabled = true;
				} else {
					UiHelper.soundEnabled = false;
				}
				// The flag and the saved "sound" option are written from the same value, so they
				// stay equal after every toggle.
				SaveData.getInstance().setOption("sound", UiHelper.soundEnabled);
			}
		});

		Label musicTxt = new Label("BGM", UiHelper.getBoldLabelStyle());
		final CheckBox musicChk = new CheckBox("", chkStyle);
		musicChk.setChecked(SaveData.getInstance().isOptionOn("music"));
		musicChk.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playUiClick();
				if (musicChk.isChecked()) {
					UiHelper.musicEnabled = true;
					// Turning music on starts the "main" track with the just-set flag (true);
					// turning it off stops all music instead of a single track.
					SoundManager.getInstance().playMusic("main", UiHelper.musicEnabled);
				} else {
					UiHelper.musicEnabled = false;
					SoundManager.getInstance().stopAllMusic();
				}
				SaveData.getInstance().setOption("music", UiHelper.musicEnabled);
			}
		});

		Label vibTxt = new Label(UiHelper.getBundle().get("label.t013"), UiHelper.getBoldLabelStyle());
		final CheckBox vibChk = new CheckBox("", chkStyle);
		// This box is stored under the "damage" option key while driving
		// UiHelper.vibrationEnabled.
		vibChk.setChecked(SaveData.getInstance().isOptionOn("damage"));
		vibChk.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playUiClick();
				CheckBox btn = (CheckBox) actor;
				if (btn.isChecked()) {
					UiHelper.vibrationEnabled = true;
				} else {
					UiHelper.vibrationEnabled = false;
				}
				SaveData.getInstance().setOption("damage", btn.isChecked());
			}
		});

		Label effTxt = new Label(UiHelper.getBundle().get("label.t014"), UiHelper.getBoldLabelStyle());
		final CheckBox effChk = new CheckBox("", chkStyle);
		// The "effect" option key backs UiHelper.notificationsEnabled.
		effChk.setChecked(SaveData.getInstance().isOptionOn("effect"));
		effChk.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playUiClick();
				CheckBox btn = (CheckBox) actor;
				if (btn.isChecked()) {
					UiHelper.notificationsEnabled = true;
				} else {
					UiHelper.notificationsEnabled = false;
				}
				SaveData.getInstance().setOption("effect", btn.isChecked());
			}
		});
		Label alarm1Txt = new Label(UiHelper.localize("label.t018"), UiHelper.getBoldLabelStyle());
		final CheckBox alarm1Chk = new CheckBox("", chkStyle);
		// The two alarm boxes only persist their option; unlike the boxes above, they set no
		// UiHelper flag.
		alarm1Chk.setChecked(SaveData.getInstance().isOptionOn("alarm1"));
		alarm1Chk.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playUiClick();
				CheckBox btn = (CheckBox) actor;
				SaveData.getInstance().setOption("alarm1", btn.isChecked());
			}
		});

		Label alarm2Txt = new Label(UiHelper.localize("label.t020"), UiHelper.getBoldLabelStyle());
		final CheckBox alarm2Chk = new CheckBox("", chkStyle);
		alarm2Chk.setChecked(SaveData.getInstance().isOptionOn("alarm2"));
		alarm2Chk.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playUiClick();
				CheckBox btn = (CheckBox) actor;
				SaveData.getInstance().setOption("alarm2", btn.isChecked());
			}
		});

		Table tbl = new Table();
		ImageTextButton langBtn = new ImageTextButton(UiHelper.getBundle().get("other.language"), buttonStyle);
		langBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				showLanguageMenu();
			}
		});
		languageIcon = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Text-Balloon_Gray"));
		languageIcon.setBounds(10, 20, 25, 23);
		langBtn.addActor(languageIcon);

		// The speech-balloon icon on the language button follows the same "ko" rule that
		// showLanguageMenu applies after a pick.
		if (SaveData.getInstance().getLanguage().equals("ko")) {
			languageIcon.setVisible(true);
		} else {
			languageIcon.setVisible(false);
		}

		ImageTextButton couponBtn = new ImageTextButton(UiHelper.getBundle().get("other.coupon"), buttonStyle);
		couponBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// On first use the coupon dialog gets a style with the 22-size Korean title font
				// and a black stage background. Unlike the exit dialog, onBuild is not called on
				// it here.
				if (couponDialog == null) {
					// 다이얼로그 스타일
					WindowStyle style = new WindowStyle();
					style.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
					style.stageBackground = UiHelper.getBlackDrawable();
					couponDialog = new CouponDialog("", style, dialogCache);
				}
				couponDialog.setMode('C');
				couponDialog.show(getStage(), null);
				// Centered 500x260 box: half width 250 and half height 130 are taken off the
				// design center.
				couponDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 130, 500, 260);
			}
		});
		Image srchIcon = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Search_Gray"));
		srchIcon.setPosition(10, 20);
		couponBtn.addActor(srchIcon);

		ImageTextButton qnaBtn = new ImageTextButton(UiHelper.getBundle().get("other.contact"), buttonStyle);
		qnaBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				PrefsStore user = UiHelper.user;
				user.init();
			}
		});
		Image qnaIcon = new Image(UiHelper.getAtlas("icon").findRegion("star"));
		qnaIcon.setPosition(8, 20);
		qnaBtn.addActor(qnaIcon);

		ImageTextButton attBtn = new ImageTextButton(UiHelper.getBundle().get("other.attendance"), buttonStyle);
		Image calIcon = new Image(UiHelper.getAtlas("icon").findRegion("calendar"));
		calIcon.setPosition(12, 22);
		attBtn.addActor(calIcon);
		attBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Calling super keeps ClickListener's own click handling before the attendance
				// dialog is opened.
				super.clicked(event, x, y);
				UiHelper.showAttendanceDialog(getStage(), dialogCache);
			}
		});
		// Two-column grid: language and coupon, then contact and attendance, then save and load,
		// then the status label spanning both columns.
		tbl.row().padBottom(15);
		tbl.add(langBtn).width(130).height(60).padRight(35);
		tbl.add(couponBtn).width(130).height(60);
		tbl.row().padBottom(10);
		tbl.add(qnaBtn).width(130).height(60).padRight(35);
		tbl.add(attBtn).width(130).height(60);
		tbl.row().padBottom(10);
		// Used as the confirm callback of the save result dialog. It hides that dialog, shows a
		// wait message and posts the save work as a runnable.
		final ChangeListener saveListener = new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UiHelper.resultDialog.hide(null);
				final MessageDialog waitDialog = UiHelper.getMessageDialog();
				waitDialog.showMessage(UiHelper.getBundle().get("other.wait"));
				waitDialog.show(getStage(), null);

				Time.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							// The total read from the user store becomes the start of the range,
							// and Clock.now() becomes its end.
							long savedTime = UiHelper.user.readTotal();
							// 데이터 저장
							UiHelper.user.setRange(savedTime, Clock.now());
						} catch (Exception e) {
							// On failure the wait dialog is hidden and a pooled banner is added
							// both to the stage and to UiHelper.sceneActors.
							e.printStackTrace();
							waitDialog.hide(null);
							MessageBanner t = Pools.obtain(MessageBanner.class);
							t.showQuick(UiHelper.getBundle().get("error.connection"));
							getStage().addActor(t);
							UiHelper.sceneActors.add(t);
						}
					}
				});
			}
		};

		ImageTextButton saveBtn = new ImageTextButton(UiHelper.getBundle().get("other.save"), buttonStyle);
		Image cloud1 = new Image(UiHelper.getAtlas("icon").findRegion("cloud1"));
		cloud1.setBounds(5, 16, 30, 30);
		saveBtn.addActor(cloud1);
		saveBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playUiClick();

				// With nothing pending, a connection banner is shown and the flow stops. If the
				// store is not active, commit is called directly. Only an active store gets the
				// confirmation dialog with saveListener.
				if (UiHelper.user.hasPending() == false) {
					MessageBanner t = Pools.obtain(MessageBanner.class);
					t.showQuick(UiHelper.getBundle().get("error.connection"));
					getStage().addActor(t);
					UiHelper.sceneActors.add(t);
					return;
				}

				if (UiHelper.user.isActive() == false) {
					UiHelper.user.commit();
				} else {
					UiHelper.showResultDialog(getStage(), 'R', saveListener, "", "", UiHelper.getBundle().get("confirm.msg10"));
				}
			}
		});

		// Same pattern as saveListener, but it shows the load message and passes the read total to
		// setLastSeen.
		final ChangeListener loadListener = new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UiHelper.resultDialog.hide(null);
				final MessageDialog waitDialog = UiHelper.getMessageDialog();
				waitDialog.showMessage(UiHelper.getBundle().get("other.loadData"));
				waitDialog.show(getStage(), null);

				Time.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							long seenTime = UiHelper.user.readTotal();
							// On any failure the wait dialog is hidden and a connection banner is
							// shown.
							UiHelper.user.setLastSeen(seenTime);
						} catch (Exception e) {
							e.printStackTrace();
							waitDialog.hide(null);
							MessageBanner t = Pools.obtain(MessageBanner.class);
							t.showQuick(UiHelper.getBundle().get("error.connection"));
							getStage().addActor(t);
							UiHelper.sceneActors.add(t);
						}
					}
				});
			}
		};

		ImageTextButton loadBtn = new ImageTextButton(UiHelper.getBundle().get("other.load"), buttonStyle);
		Image cloud2 = new Image(UiHelper.getAtlas("icon").findRegion("cloud2"));
		cloud2.setBounds(5, 16, 30, 30);
		loadBtn.addActor(cloud2);
		loadBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playUiClick();

				if (UiHelper.user.hasPending() == false) {
					MessageBanner t = Pools.obtain(MessageBanner.class);
					t.showQuick(UiHelper.getBundle().get("error.connection"));
					getStage().addActor(t);
					UiHelper.sceneActors.add(t);
					return;
				}

				if (UiHelper.user.isActive() == false) {
					UiHelper.user.commit();
				} else {
					// Loading from an active store first checks how long ago the last save
					// happened before asking for confirmation.
					Time.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							try {
								long nowTime = UiHelper.user.readTotal();

								// 데이터 있는지 판별
								long saveTime = SaveData.getInstance().getSaveDataTime();
								// A saveTime of zero or below means no save is recorded, so the
								// cooldown is skipped.
								if (saveTime > 0) {
									long apartTime = nowTime - saveTime;
									// ms단위를 sec으로 바꾼다.
									apartTime = apartTime / 1000;
									// The limit is 14400 seconds (4 h). Example: a save 5400 s ago
									// leaves 9000 s, giving hour 9000/3600 = 2, min (9000%3600)/60
									// = 30 and sec 0, shown as 02:30:00. If nowTime is before
									// saveTime, apartTime is negative, passes this test, and the
									// remaining time shown exceeds four hours.
									if (apartTime < 14400L) {
										apartTime = 14400L - apartTime;
										// 시간 없음
										long hour = apartTime / 3600l;
										long min = (apartTime % 3600l) / 60l;
										long sec = (apartTime % 3600l) % 60;
										String hh = Long.toString(hour);
										String mm = Long.toString(min);
										String ss = Long.toString(sec);
										// Each part is padded to at least two digits; values of 10
										// or more are left as they are.
										if (hour < 10)
											hh = "0" + hh;
										if (min < 10)
											mm = "0" + mm;
										if (sec < 10)
											ss = "0" + ss;
										String msg = UiHelper.getBundle().get("other.time.remaining") + " " + hh + ":" + mm + ":" + ss;
										MessageBanner t = Pools.obtain(MessageBanner.class);
										t.showMessageWithSub(UiHelper.getBundle().get("error.saveDataTime"), msg, 4.0f);
										getStage().addActor(t);
										UiHelper.sceneActors.add(t);
										// Returning here skips the load confirmation while the
										// cooldown is still running.
										return;
									}
								}
								UiHelper.showResultDialog(getStage(), 'R', loadListener, "", "", UiHelper.getBundle().get("confirm.msg09"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		tbl.add(saveBtn).width(130).height(60).padRight(35);
		tbl.add(loadBtn).width(130).height(60);
		tbl.row();
		// statusLabel is assigned inside the add call; the status value itself is filled in by
		// draw.
		tbl.add(statusLabel = new Label(UiHelper.getBundle().get("label.t015") + " : ", UiHelper.getTipLabelStyle())).colspan(2).left();

		ImageButtonStyle imgBtnStyle = new ImageButtonStyle();
		imgBtnStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("BUTTON_tab")));
		imgBtnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("BUTTON_tab_down")));

		ImageButton infoBtn = new ImageButton(imgBtnStyle);
		Image infoImage = new Image(UiHelper.getAtlas("icon").findRegion("Color_ICON_Book-Brown"));
		infoImage.setPosition(12, 11);
		infoBtn.addActor(infoImage);
		Label infoLabel = new Label("MY INFO", UiHelper.getValueLabelStyle());
		infoLabel.setBounds(50, 10, 90, 30);
		infoBtn.addActor(infoLabel);
		infoBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (infoDialog == null) {
					// 다이얼로그 스타일
					WindowStyle style = new WindowStyle();
					style.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);

					style.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood")));
					style.stageBackground = UiHelper.getBlackDrawable();
					infoDialog = new MyInfoWindow("", style, dialogCache);
				}
				infoDialog.onBuild();
				infoDialog.show(getStage(), null);
				// Centered 450x500 box: 225 and 250 are the half sizes taken off the design
				// center.
				infoDialog.setBounds(AssetLoader.designWidth / 2 - 225, AssetLoader.designHeight / 2 - 250, 450, 500);
			}
		});
		// The info button sits alone in the first row spanning four columns. Three rows of
		// label/check-box pairs follow, then the button grid spanning all four columns.
		settingsTable.add(infoBtn).width(150).height(50).colspan(4).center();
		settingsTable.row().padTop(18);
		settingsTable.add(soundTxt).width(100).padRight(25);
		settingsTable.add(soundChk).padRight(20);
		settingsTable.add(musicTxt).width(135).padRight(10);
		settingsTable.add(musicChk);
		settingsTable.row().padTop(18);
		settingsTable.add(vibTxt).width(100).padRight(25);
		settingsTable.add(vibChk).padRight(20);
		settingsTable.add(effTxt).width(135).padRight(10);
		settingsTable.add(effChk);
		settingsTable.row().padTop(18);
		settingsTable.add(alarm1Txt).width(100).padRight(25);
		settingsTable.add(alarm1Chk).padRight(20);
		settingsTable.add(alarm2Txt).width(135).padRight(10);
		settingsTable.add(alarm2Chk);
		settingsTable.row().padTop(18);
		settingsTable.add(tbl).colspan(4);
		settingsTable.row().padTop(18);

		getContentTable().add(settingsTable).width(500).height(600).padTop(55);

		// 다이얼로그 외곽 클릭시 다이얼로그 종료
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only clicks whose target is the dialog itself count, not clicks on its children.
				// A click within settingsTable's own position and size is ignored; any other such
				// click hides the dialog.
				if (event.getTarget() instanceof SettingsDialog) {
					if (x > settingsTable.getX() && x <= settingsTable.getX() + settingsTable.getWidth() && y > settingsTable.getY()
							&& y <= settingsTable.getY() + settingsTable.getHeight()) {
						return;
					}
					hide(null);
				}
			}
		});

	}

	/**
	 * Builds the menu on first call with absolute bounds (150, 230, 200x200) and attaches it to
	 * the content table on every call.
	 */
	public void showLanguageMenu() {

		if (languageMenu == null) {
			languageMenu = new Table();
			languageMenu.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_Medium_board"))));

			languageMenu.setBounds(150, 230, 200, 200);
			ImageTextButton btn = new ImageTextButton("한국어", buttonStyle);
			// Each button's name holds the language code that the shared listener reads. The null
			// check skips actors without a name.
			btn.setName("ko");
			languageMenu.add(btn).width(130).height(60).padBottom(10).row();
			ImageTextButton enBtn = new ImageTextButton("English", buttonStyle);
			enBtn.setName("en");
			languageMenu.add(enBtn).width(130).height(60);

			ChangeListener cl = new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					String lang = actor.getName();
					if (lang != null) {

						// The order is: save the language, reload the bundle, update the icon,
						// give every cached dialog key a null value, then hide this dialog. The
						// couponDialog and infoDialog fields are not cleared by this.
						SaveData.getInstance().setLanguage(lang);
						UiHelper.loadBundle(lang);
						if (lang.equals("ko")) {
							languageIcon.setVisible(true);
						} else {
							languageIcon.setVisible(false);
						}

						DialogRegistry<String, BaseDialog> dialogCache = SettingsDialog.this.dialogCache;
						// A null or empty registry skips the clearing step.
						if (dialogCache != null && dialogCache.size > 0) {
							for (String key : dialogCache.keys()) {
								SettingsDialog.this.dialogCache.put(key, null);
							}
						}

						hide(null);
					}
				}
			};

			btn.addListener(cl);
			enBtn.addListener(cl);
			Image closeIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
			closeIcon.setBounds(198, 150, 50, 50);
			closeIcon.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only detaches the menu; the instance stays in languageMenu for the next
					// showLanguageMenu call.
					languageMenu.remove();
				}
			});
			languageMenu.addActor(closeIcon);
		}

		getContentTable().addActor(languageMenu);

	}

	/**
	 * Updates statusLabel once per showing: as soon as UiHelper.lastStatus is non-null while
	 * initialized is false, the flag is set and the label text is replaced.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (UiHelper.lastStatus != null && UiHelper.initialized == false) {
			UiHelper.initialized = true;
			statusLabel.setText(UiHelper.getBundle().get("label.t015") + " : " + UiHelper.lastStatus);
		}
	}

	/**
	 * Only delegates to the parent hide; no state is reset here.
	 */
	@Override
	public void hide(Action action) {
		super.hide(action);
	}

	/**
	 * Plays a click and clears UiHelper.initialized so that draw refreshes the status again. If
	 * work is pending and no status is known yet, user.open runs on a new thread alongside the UI
	 * before the dialog is shown.
	 */
	@Override
	public Dialog show(Stage stage, Action action) {
		SoundManager.getInstance().playUiClick();
		UiHelper.initialized = false;
		if (UiHelper.user.hasPending() && UiHelper.lastStatus == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UiHelper.user.open(); // 백그라운드로 실행한다.
				}
			}).start();
		}
		return super.show(stage, action);
	}

}
