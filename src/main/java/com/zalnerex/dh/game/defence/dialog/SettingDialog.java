/*
 * Builds and runs a modal settings window whose content is created in init, not in the
 * constructor, so init must run before the dialog is shown or drawn. Each check box starts from a
 * stored option and writes changes back both to a GameUtils flag and to DataManager. Buttons open
 * other dialogs, and several of those are cached either in the shared mapDialog or in fields of
 * this class. Save and load first check the network, then sign-in, then ask for confirmation
 * before calling the server on the render thread; load also enforces a four-hour wait after the
 * last save. The last-save label is filled in lazily by draw once GameUtils.lastSaveTime becomes
 * non-null.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class SettingDialog extends WindowDialog {

	/**
	 * Dialog cache shared with the caller and with child dialogs. Entries are created on first
	 * use, and showLanguage sets every value to null so that later lookups build fresh dialogs.
	 */
	ObjectMap<String, WindowDialog> mapDialog;

	/**
	 * Built in init and reused by showLanguage for its two buttons, so showLanguage depends on
	 * init having run first.
	 */
	ImageTextButton.ImageTextButtonStyle imageTextButtonStyle;
	/**
	 * Kept as a field so that the language listener in showLanguage can toggle its visibility
	 * after init has finished.
	 */
	Image langImg;
	/**
	 * Created on the first MY INFO press and then reused; it is re-initialised on every press.
	 */
	public MyInfoDialog myInfoDialog = null;
	/**
	 * Built on the first showLanguage call only; later calls re-attach the same table.
	 */
	public Table langTbl = null;

	/**
	 * Created lazily by the coupon button and re-initialised with 'C' each time it is opened.
	 */
	public InputDialog inputDialog;

	/**
	 * Sets up only the frame: title spacing, exit button and a fixed modal window. The widgets
	 * come later from init.
	 */
	public SettingDialog(String title, WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog) {
		super(title, windowStyle);
		getTitleTable().padTop(105.5f);
		getTitleLabel().setAlignment(Align.center);
		exitBtn(450f, -60f);

		setModal(true);
		setMovable(false);
		setResizable(false);

		this.mapDialog = mapDialog;
	}

	/**
	 * Builds every widget and adds them to the content table. Calling it again would add another
	 * full table.
	 */
	public void init() {
		super.init();

		Table table = new Table();
		// One style is shared by all six check boxes. Setting checked to the down drawable makes a
		// ticked box look the same as a pressed one.
		CheckBox.CheckBoxStyle stype = new CheckBox.CheckBoxStyle();
		stype.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check_box")));
		stype.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check_box_down")));
		stype.checked = stype.down;
		stype.font = Assets.defaultFont;

		imageTextButtonStyle = new ImageTextButton.ImageTextButtonStyle();
		imageTextButtonStyle.font = Assets.defaultFont;
		imageTextButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		imageTextButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));

		ImageButton.ImageButtonStyle imageBtnStyle = new ImageButton.ImageButtonStyle();
		imageBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BTN_LongArrow_EXIT")));
		imageBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BTN_LongArrow_EXIT_Pressed")));
		ImageButton backBtn = new ImageButton(imageBtnStyle);
		// Placed with absolute bounds through addActor, outside the cell layout built at the end
		// of this method.
		backBtn.setBounds(360f, 472.5f, 100f, 72f);
		table.addActor(backBtn);
		backBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The exit dialog is made once and cached under "exitDialog". A null entry,
				// including one cleared by a language change, causes it to be rebuilt.
				WindowDialog dialog = mapDialog.get("exitDialog");
				if (dialog == null) {
					dialog = new ExitDialog("", GameUtils.dialogQuitStyle());
					dialog.init();
					mapDialog.put("exitDialog", dialog);
				}
				// Dialog.show centres the dialog first, so setBounds has to follow it to apply the
				// size. For example, Assets.WIDTH/2 - 230 with a width of 460 keeps the dialog
				// centred horizontally, and HEIGHT/2 - 190 with a height of 380 does the same
				// vertically.
				dialog.show(getStage(), null);
				dialog.setBounds(Assets.WIDTH / 2 - 230, Assets.HEIGHT / 2 - 190, 460f, 380f);
				// With a null action, hide removes this window at once, leaving only the exit
				// dialog on the stage.
				hide(null);
			}
		});

		// The help button exists only while the stored language is "ko". Its click does nothing if
		// commonHelper is null.
		if (DataManager.getInstance().getLanguage().equals("ko")) {
			ImageTextButton help = new ImageTextButton(GameUtils.getLocale().get("other.playHlep"), imageTextButtonStyle);
			help.getLabel().setFontScale(0.90f);
			help.setBounds(30, 482, 110, 50);
			help.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (GameUtils.commonHelper != null) {
						GameUtils.commonHelper.openUrl("https://policy.example/privacy");
					}
				}
			});
			table.addActor(help);
		}

		Label label01 = new Label("SOUND", GameUtils.getLabelStyleDefaultTextKo());
		CheckBox cbox01 = new CheckBox("", stype);
		// setChecked runs before addListener so that the initial state does not fire the listener.
		// Otherwise opening the window would play the click sound and rewrite the option.
		cbox01.setChecked(DataManager.getInstance().getOption("sound"));
		cbox01.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				if (((CheckBox) actor).isChecked()) {
					GameUtils.isSound = true;
				} else {
					GameUtils.isSound = false;
				}
				// The runtime flag is set first and then persisted, so the two always hold the
				// same value after a click.
				DataManager.getInstance().setOption("sound", GameUtils.isSound);
			}
		});

		Label label02 = new Label("BGM", GameUtils.getLabelStyleDefaultTextKo());
		CheckBox cbox02 = new CheckBox("", stype);
		cbox02.setChecked(DataManager.getInstance().getOption("music"));
		cbox02.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				// Music reacts immediately: ticking starts the "main" track and unticking stops
				// it, as well as saving the option.
				if (((CheckBox) actor).isChecked()) {
					GameUtils.isMusic = true;
					SoundManager.getInstance().playMusic("main", GameUtils.isMusic);
				} else {
					GameUtils.isMusic = false;
					SoundManager.getInstance().stopMusic();
				}
				DataManager.getInstance().setOption("music", GameUtils.isMusic);
			}
		});

		Label label03 = new Label(GameUtils.getLocale().get("label.t013"), GameUtils.getLabelStyleDefaultTextKo());
		CheckBox cbox03 = new CheckBox("", stype);
		cbox03.setChecked(DataManager.getInstance().getOption("damage"));
		cbox03.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				CheckBox ele = (CheckBox) actor;
				if (ele.isChecked()) {
					GameUtils.isHitDamage = true;
				} else {
					GameUtils.isHitDamage = false;
				}
				// Persists ele.isChecked() directly, which is the same value just written to
				// GameUtils.isHitDamage.
				DataManager.getInstance().setOption("damage", ele.isChecked());
			}
		});

		Label label04 = new Label(GameUtils.getLocale().get("label.t014"), GameUtils.getLabelStyleDefaultTextKo());
		CheckBox cbox04 = new CheckBox("", stype);
		cbox04.setChecked(DataManager.getInstance().getOption("effect"));
		cbox04.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				CheckBox ele = (CheckBox) actor;
				if (ele.isChecked()) {
					GameUtils.isHitEffect = true;
				} else {
					GameUtils.isHitEffect = false;
				}
				DataManager.getInstance().setOption("effect", ele.isChecked());
			}
		});

		Label label05 = new Label(GameUtils.getLocaleStr("label.t018"), GameUtils.getLabelStyleDefaultTextKo());
		CheckBox cbox05 = new CheckBox("", stype);
		// The alarm options are only persisted; unlike the first four boxes, they set no GameUtils
		// flag here.
		cbox05.setChecked(DataManager.getInstance().getOption("alarm1"));
		cbox05.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				CheckBox ele = (CheckBox) actor;
				DataManager.getInstance().setOption("alarm1", ele.isChecked());
			}
		});

		Label label06 = new Label(GameUtils.getLocaleStr("label.t020"), GameUtils.getLabelStyleDefaultTextKo());
		CheckBox cbox06 = new CheckBox("", stype);
		cbox06.setChecked(DataManager.getInstance().getOption("alarm2"));
		cbox06.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				CheckBox ele = (CheckBox) actor;
				DataManager.getInstance().setOption("alarm2", ele.isChecked());
			}
		});

		Table tbl = new Table();
		ImageTextButton lang = new ImageTextButton(GameUtils.getLocale().get("other.language"), imageTextButtonStyle);
		lang.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				showLanguage();
			}
		});
		langImg = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Text-Balloon_Gray"));
		langImg.setBounds(10f, 20f, 25f, 23f);
		lang.addActor(langImg);
		// Starts in step with the stored language. Later changes are made by the language
		// listener.
		if (DataManager.getInstance().getLanguage().equals("ko")) {
			langImg.setVisible(true);
		} else {
			langImg.setVisible(false);
		}

		ImageTextButton coupon = new ImageTextButton(GameUtils.getLocale().get("other.coupon"), imageTextButtonStyle);
		coupon.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The style is built only when the dialog is first created. After that the same
				// instance is re-initialised and shown, then sized to 500x260 around the screen
				// centre.
				if (inputDialog == null) {
					WindowStyle dialogStyle = new WindowStyle();
					dialogStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
					dialogStyle.stageBackground = GameUtils.stageBackGround();

					inputDialog = new InputDialog("", dialogStyle, mapDialog);
				}
				inputDialog.init('C');
				inputDialog.show(getStage(), null);
				inputDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 130, 500, 260);
			}
		});
		Image couponImg = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Search_Gray"));
		couponImg.setPosition(10, 20);
		coupon.addActor(couponImg);

		ImageTextButton contact = new ImageTextButton(GameUtils.getLocale().get("other.contact"), imageTextButtonStyle);
		contact.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Unlike the help button, this calls commonHelper without a null check.
				GameUtils.commonHelper.sendEmail();
			}
		});
		Image contactImg = new Image(GameUtils.getAtlas("icon").findRegion("star"));
		contactImg.setPosition(8, 20);
		contact.addActor(contactImg);

		ImageTextButton attendance = new ImageTextButton(GameUtils.getLocale().get("other.attendance"), imageTextButtonStyle);
		Image attendanceImg = new Image(GameUtils.getAtlas("icon").findRegion("calendar"));
		attendanceImg.setPosition(12, 22);
		attendance.addActor(attendanceImg);
		attendance.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameUtils.showAttendanceDialog(getStage(), mapDialog);
			}
		});

		// A two-column grid laid out as language/coupon, contact/attendance, save/load, followed
		// by a last-save label that spans both columns.
		tbl.row().padBottom(15f);
		tbl.add(lang).width(130f).height(60f).padRight(35f);
		tbl.add(coupon).width(130f).height(60f);
		tbl.row().padBottom(10f);
		tbl.add(contact).width(130f).height(60f).padRight(35f);
		tbl.add(attendance).width(130f).height(60f);
		tbl.row().padBottom(10f);

		// Attached to the shared OK dialog when save is confirmed. Posting the runnable moves the
		// blocking server calls out of the listener to a later point on the render thread. The
		// save is stamped with both the server time and the local clock.
		ChangeListener saveBtnOkListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameUtils.commonOkDialog.hide(null);

				ProgressBarDialog progressDialog = GameUtils.getProgressBarDialog();
				progressDialog.beginMsg(GameUtils.getLocale().get("other.wait"));
				progressDialog.show(getStage(), null);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							long currentTime = GameUtils.commonHelper.getServerTime();
							GameUtils.commonHelper.saveGameData(currentTime, TimeUtils.millis());

						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.hide(null);
							// Toasts come from the libGDX pool and are also recorded in
							// GameUtils.poolArray, following the same pattern as the other toasts
							// in this class.
							ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
							toastMessage.init(GameUtils.getLocale().get("error.connection"));
							getStage().addActor(toastMessage);
							GameUtils.poolArray.add(toastMessage);
						}
					}
				});
			}
		};

		ImageTextButton save = new ImageTextButton(GameUtils.getLocale().get("other.save"), imageTextButtonStyle);
		Image saveImg = new Image(GameUtils.getAtlas("icon").findRegion("cloud1"));
		saveImg.setBounds(5f, 16f, 30f, 30f);
		save.addActor(saveImg);
		save.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				// With no network the user only gets a toast. If not signed in, loginGPGS is
				// called and the save stops there, so the user has to press again. Only a
				// signed-in user reaches the confirmation dialog.
				if (GameUtils.commonHelper.isNetwork()) {
					if (!GameUtils.commonHelper.isSignedInGPGS()) {
						GameUtils.commonHelper.loginGPGS();

					} else {
						GameUtils.showCommonOkDialog(getStage(), 'R', saveBtnOkListener, "", "", GameUtils.getLocale().get("confirm.msg10"));
					}
				} else {
					ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
					toastMessage.init(GameUtils.getLocale().get("error.connection"));
					getStage().addActor(toastMessage);
					GameUtils.poolArray.add(toastMessage);
				}
			}
		});

		// Same flow as saveBtnOkListener, but it loads data for the current server time instead of
		// saving.
		ChangeListener loadBtnOkListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameUtils.commonOkDialog.hide(null);

				ProgressBarDialog progressDialog = GameUtils.getProgressBarDialog();
				progressDialog.beginMsg(GameUtils.getLocale().get("other.loadData"));
				progressDialog.show(getStage(), null);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							long currentTime = GameUtils.commonHelper.getServerTime();
							GameUtils.commonHelper.loadGameData(currentTime);

						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.hide(null);
							ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
							toastMessage.init(GameUtils.getLocale().get("error.connection"));
							getStage().addActor(toastMessage);
							GameUtils.poolArray.add(toastMessage);
						}
					}
				});
			}
		};

		ImageTextButton load = new ImageTextButton(GameUtils.getLocale().get("other.load"), imageTextButtonStyle);
		Image loadImg = new Image(GameUtils.getAtlas("icon").findRegion("cloud2"));
		loadImg.setBounds(5f, 16f, 30f, 30f);
		load.addActor(loadImg);
		load.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSoundUiClick();
				if (GameUtils.commonHelper.isNetwork()) {
					if (!GameUtils.commonHelper.isSignedInGPGS()) {
						GameUtils.commonHelper.loginGPGS();

					} else {
						// Unlike save, load runs a cooldown check before asking for confirmation,
						// on the render thread because it calls the server for the time.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								try {
									long currentTime = GameUtils.commonHelper.getServerTime();
									long saveTime = DataManager.getInstance().getSaveDataTime();

									// A stored save time of zero or less counts as no previous
									// save, so the cooldown is skipped.
									if (saveTime > 0) {
										// Both times are divided together, so they must share
										// milliseconds for the result to be seconds. For example,
										// a save 1000 s ago gives time = 14400 - 1000 = 13400, so
										// hour = 3, minute = 2600/60 = 43 and second = 2600%60 =
										// 20, which displays as "03:43:20".
										long deltaTime = currentTime - saveTime;
										deltaTime = deltaTime / 1000;
										long saveTerm = 14400; // 4 Hour

										if (deltaTime < saveTerm) {
											long time = saveTerm - deltaTime;
											long hour = time / 3600;
											long minute = (time % 3600) / 60;
											long second = (time % 3600) % 60;

											String sHour = Long.toString(hour);
											String sMinute = Long.toString(minute);
											String sSecond = Long.toString(second);
											// Pads each single-digit part with a leading zero so
											// the toast always shows two-digit fields.
											if (hour < 10) sHour = "0" + hour;
											if (minute < 10) sMinute = "0" + minute;
											if (second < 10) sSecond = "0" + second;

											String msg = GameUtils.getLocale().get("other.time.remaining") + " " + sHour + ":" + sMinute + ":" + sSecond;

											ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
											toastMessage.init(GameUtils.getLocale().get("error.saveDataTime"), msg, 4);
											getStage().addActor(toastMessage);
											GameUtils.poolArray.add(toastMessage);
											// Returning here skips the confirmation dialog, so no
											// load is offered during the cooldown.
											return;
										}
									}
									GameUtils.showCommonOkDialog(getStage(), 'R', loadBtnOkListener, "", "", GameUtils.getLocale().get("confirm.msg09"));

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} else {
					ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
					toastMessage.init(GameUtils.getLocale().get("error.connection"));
					getStage().addActor(toastMessage);
					GameUtils.poolArray.add(toastMessage);
				}
			}
		});

		tbl.add(save).width(130f).height(60f).padRight(35f);
		tbl.add(load).width(130f).height(60f);

		tbl.row();
		// Created with only its prefix; draw appends the time once GameUtils.lastSaveTime is
		// known.
		lastSaveData = new Label(GameUtils.getLocale().get("label.t015") + " : ", GameUtils.getLabelStyleDefaultTextKo4());
		tbl.add(lastSaveData).colspan(2).left();

		// MyInfo button
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BUTTON_tab")));
		style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BUTTON_tab_down")));
		ImageButton myInfoBtn = new ImageButton(style);

		Image bookImg = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Book-Brown"));
		bookImg.setPosition(12f, 11f);
		myInfoBtn.addActor(bookImg);
		Label myInfo = new Label("MY INFO", GameUtils.getLabelStyleNum2());
		myInfo.setBounds(50f, 10f, 90f, 30f);
		myInfoBtn.addActor(myInfo);
		// Reused like inputDialog. A new style, with its wood board background, is made only on
		// first creation.
		myInfoBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (myInfoDialog == null) {
					WindowStyle dialogStyle = new WindowStyle();
					dialogStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
					dialogStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood")));
					dialogStyle.stageBackground = GameUtils.stageBackGround();

					myInfoDialog = new MyInfoDialog("", dialogStyle, mapDialog);
				}
				myInfoDialog.init();
				myInfoDialog.show(getStage(), null);
				myInfoDialog.setBounds(Assets.WIDTH / 2 - 225, Assets.HEIGHT / 2 - 250, 450, 500);
			}
		});

		// Four columns of label, box, label, box. The MY INFO button and the inner button grid
		// each span all four.
		table.add(myInfoBtn).width(150f).height(50f).colspan(4).center();
		table.row().padTop(18f);
		table.add(label01).width(100f).padRight(25f);
		table.add(cbox01).padRight(20f);
		table.add(label02).width(135f).padRight(10f);
		table.add(cbox02);
		table.row().padTop(18f);
		table.add(label03).width(100f).padRight(25f);
		table.add(cbox03).padRight(20f);
		table.add(label04).width(135f).padRight(10f);
		table.add(cbox04);
		table.row().padTop(18f);
		table.add(label05).width(100f).padRight(25f);
		table.add(cbox05).padRight(20f);
		table.add(label06).width(135f).padRight(10f);
		table.add(cbox06);
		table.row().padTop(18f);
		table.add(tbl).colspan(4);
		table.row().padTop(18f);

		getContentTable().add(table).width(500).height(600).padTop(55f);
	}

	/**
	 * Assigned only in init, so draw depends on init having run.
	 */
	Label lastSaveData;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (GameUtils.lastSaveTime != null && !GameUtils.isService) {
			GameUtils.isService = true;
			lastSaveData.setText(GameUtils.getLocale().get("label.t015") + " : " + GameUtils.lastSaveTime);
		}
	}

	/**
	 * Opens the language picker inside the content table. Because langTbl is built once and
	 * re-added, its listeners and positions are set up only on the first call.
	 */
	public void showLanguage() {

		if (langTbl == null) {
			langTbl = new Table();
			langTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board"))));
			langTbl.setBounds(150f, 230f, 200f, 200f);

			// Each button's name carries the language code ("ko" or "en"), which the shared
			// listener reads back.
			ImageTextButton doLevelUp = new ImageTextButton("한국어", imageTextButtonStyle);
			doLevelUp.setName("ko");
			langTbl.add(doLevelUp).width(130f).height(60f).padBottom(10f).row();

			ImageTextButton makeCharacter = new ImageTextButton("English", imageTextButtonStyle);
			makeCharacter.setName("en");
			langTbl.add(makeCharacter).width(130f).height(60f);

			ChangeListener listener = new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// A null name is ignored. Otherwise the language is stored, the bundle is
					// switched and the balloon icon is updated.
					String lang = actor.getName();
					if (lang != null) {
						DataManager.getInstance().setLanguage(lang);
						GameUtils.setMyBundle(lang);

						if (lang.equals("ko")) {
							langImg.setVisible(true);
						} else {
							langImg.setVisible(false);
						}
						// Every cached dialog is set to null rather than removed, so keys remain
						// and code such as the exit button rebuilds the dialog using the new
						// bundle. The settings window then closes itself.
						if (mapDialog != null && mapDialog.size > 0) {
							for (String key : mapDialog.keys()) {
								mapDialog.put(key, null);
							}
						}
						hide(null);
					}
				}
			};

			doLevelUp.addListener(listener);
			makeCharacter.addListener(listener);

			Image closeImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
			closeImg.setBounds(198f, 150f, 50f, 50f);
			closeImg.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The close icon only detaches the table; showLanguage re-adds the same
					// instance next time.
					langTbl.remove();
				}
			});

			langTbl.addActor(closeImg);
		}

		getContentTable().addActor(langTbl);
	}

	@Override
	public Dialog show(Stage stage, Action action) {
		SoundManager.getInstance().playSoundUiClick();

		GameUtils.isService = false;
		if (GameUtils.commonHelper.isNetwork() && GameUtils.lastSaveTime == null) {
			new Thread(new Runnable() {
				public void run() {
					GameUtils.commonHelper.getLastSaveTime();
				}
			}).start();
		}
		return super.show(stage, action);
	}

	/**
	 * Delegates directly to Dialog.hide; a null action removes the window immediately.
	 */
	public void hide(Action action) {
		super.hide(action);
	}

}
