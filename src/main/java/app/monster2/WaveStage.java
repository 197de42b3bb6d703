/*
 * Runs the endless wave defence screen in mode 'D'. The constructor loads the starting wave. Each
 * render frame updates the spawner and ends the run when UiHelper.audioController reaches zero.
 * Once no monsters or effects remain, it waits one second, then shows the reward dialog for a new
 * best wave or the million-wave cap, or else moves to the next wave through restartWave. debugMode
 * latches each game over or clear until restartWave resets it, and isIdle hides the backdrop,
 * blocks input and routes dialogs to extraGroup.
 */
package app.monster2;

import util2.Clock;

import app.monster.Enemy2;

import app.dialog.GameOverDialog;
import app.dialog.RewardDialog3;
import app.dialog.TutorialDialog;

import game.audio.MonsterSpawner;
import game.audio.QuestState;
import game.audio.SaveData;

import game.hero.skill.Hero;

import app.core.AssetLoader;
import app.core.UiHelper;

import ui.AppContext;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;

/**
 * Endless wave defence screen.
 */
public class WaveStage extends BattleScreen2 {
	/**
	 * Seconds since the field emptied; at 1.0 the cleared wave is resolved.
	 */
	private float waveTimer = 0;

	private TextureRegion backgroundTexture;
	private TextureRegion castleTexture;

	private Label waveClearLabel;

	GameOverDialog windowDialog;
	TutorialDialog tutorialPopup;
	private RewardDialog3 roundResultDialog;

	/**
	 * Set while a wave result dialog is up; it stops render logic and the back key until
	 * restartWave clears it.
	 */
	private boolean resultShown = false;

	Image eventItemImage;
	public Label eventItemCountLabel;

	public WaveStage(AppContext g, int currentWave) {
		super(g);
		
		stopSounds();

		super.startStage('D');

		battle = new MonsterSpawner(stage, monsters, monsterGroup, cannons, effects, expBar, null, 'D');

		// Starts from the wave number passed in, which is also stored as UiHelper.attackLevel.
		battle.loadWave(currentWave);

		if (pauseWindow != null) {
			pauseWindow.setListener(battle);
		}

		UiHelper.attackLevel = currentWave;
		// In event mode, while UiHelper.isDecemberEvent() holds, ads are enabled and an event item
		// icon is shown with a count taken from UiHelper.currentStage; otherwise ads are disabled.
		if (eventMode) {
			if (UiHelper.isDecemberEvent()) {
				UiHelper.adsEnabled = true;
				eventItemImage = new Image(UiHelper.getAtlas("icon").findRegion("eventItem"));
				eventItemImage.setBounds(115, 10, 40, 40);
				stage.addActor(eventItemImage);

				eventItemCountLabel = new Label("X " + UiHelper.currentStage, UiHelper.getSubLabelStyle());
				eventItemCountLabel.setName("eventItemCnt");
				eventItemCountLabel.setPosition(156, 15);
				stage.addActor(eventItemCountLabel);
			} else {
				UiHelper.adsEnabled = false;
			}
		}
	}

	@Override
	public void show() {
		super.show();

		waveClearLabel = new Label("", UiHelper.getInfoLabelStyle());
		waveClearLabel.setPosition(0, AssetLoader.designHeight / 2 + 10);
		waveClearLabel.setWidth(AssetLoader.designWidth);
		waveClearLabel.setAlignment(Align.center);

		layoutActors();

		backgroundTexture = UiHelper.getAtlas("bg").findRegion("bg2");
		castleTexture = UiHelper.getAtlas("bg").findRegion("castle");
		
		
		playBattleMusic();

		// Show the first tutorial once both a knight and a wizard are present
		// and "tutorial0" has not been shown yet.
		if (SaveData.getInstance().getTutorial() <= 5 && !SaveData.getInstance().isOptionOn("tutorial0")) {
			int cnt = 0;
			for (int i = 0; i < monsters.size; i++) {
				Hero hs = (Hero) monsters.get(i);
				if (hs.getName().equals("knight") || hs.getName().equals("wizard")) {
					cnt++;
				}
			}
			if (cnt >= 2) {
			    SaveData.getInstance().setOption("tutorial0", true);
		        tutorialPopup = UiHelper.showTutorial(0, 0, stage, null, towerBar);
				UiHelper.isPause = true;
			}
		}
		addSpeedButton();
	}

	/**
	 * restartType 'A' restarts the wave, 'N' moves to the next, 'B' resumes at level, and any
	 * other value restarts; only 'A' and 'B' first remove the enemy actors in
	 * UiHelper.overlayActors and the spawner's monsters.
	 */
	public void restartWave(char restartType, int level) {
		this.towerBar.setTouchable(Touchable.enabled);

		// Resets the run start time that the result dialogs receive.
		this.startTime = Clock.now();

		if (restartType == 'A' || restartType == 'B') {
			if (UiHelper.overlayActors != null && UiHelper.overlayActors.size > 0) {
				// Backwards loop that removes only Enemy2 actors from their parent.
				for (int j = UiHelper.overlayActors.size; --j >= 0;) {
					Object at = UiHelper.overlayActors.get(j);
					if (at instanceof Enemy2) {
						Enemy2 m2 = (Enemy2) at;
						m2.remove();
					}
				}
			}
			battle.clearMonsters();
		}
		this.clearStage();

		// Every hero gets its base stats back before the wave starts.
		for (int i = 0; i < monsters.size; i++) {
			Hero hero = (Hero) monsters.get(i);
			hero.restoreBaseStats();
		}

		if (treasureLabel != null) {
			treasureLabel.setText("X " + UiHelper.totalCount());
		}

		UiHelper.isPause = false;
		if (restartType == 'A') {
			battle.restartWave();
		} else if (restartType == 'N') {
			battle.nextWave();
		} else if (restartType == 'B') {
			battle.resumeWave(level);
		} else {
			battle.restartWave();
		}

		// Clears the game-over and wave-clear latch and resultShown so render's checks can fire
		// again, and syncs attackLevel with the new wave.
		UiHelper.debugMode = false;
		resultShown = false;
		UiHelper.attackLevel = battle.getWave();
		
		playBattleMusic();

		if (this.eventMode) {
			if (UiHelper.isDecemberEvent()) {
				UiHelper.adsEnabled = true;
			} else {
				UiHelper.adsEnabled = false;
			}
		}

	}

	@Override
	public boolean keyDown(int keycode) {
		super.keyDown(keycode);

		// The back key is ignored while a result is shown. Otherwise it is debounced by touchHeld
		// and toggles pause, unless a dialog or the idle mode blocks it.
		if (resultShown) {
			return false;
		}

		if (keycode == Keys.BACK || keycode == Keys.DEL) {
			if (!touchHeld) {
				touchHeld = true;
				if (windowDialog != null && windowDialog.getStage() != null) {
					return false;
				}
				if (tutorialPopup != null && tutorialPopup.getStage() != null) {
					return false;
				}

				if (UiHelper.isIdle) {
					return false;
				}

				if (pauseWindow.getStage() != null) {
					pauseWindow.hide(null);
					UiHelper.isPause = false;
				} else {
					UiHelper.isPause = true;
					UiHelper.showCentered(stage, pauseWindow);
				}
			}
		}

		return false;
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		game.batch.begin();

		if (!UiHelper.isIdle) {
			game.batch.draw(backgroundTexture, -5, -5);
			game.batch.draw(castleTexture, -35, -50);
		}

		game.batch.end();

		if (!UiHelper.isPause && !resultShown) {
			// debugMode keeps this from running again until a restart; speedLevel goes up on each
			// game over, and after the first one the dialog is reused through reset.
			if (UiHelper.audioController != null && UiHelper.audioController.getValue() <= 0 && !UiHelper.debugMode) {
				UiHelper.debugMode = true;
				UiHelper.isPause = true;
				UiHelper.speedLevel += 1;
				if (windowDialog == null) {
					Window.WindowStyle style = new Window.WindowStyle();
					style.titleFont = AssetLoader.defaultFont;
					style.stageBackground = UiHelper.getBlackDrawable();

					windowDialog = new GameOverDialog("", style, this.game, battle.getWave(),
							startTime, 'D', null, 0, 0, this);
				} else {
					windowDialog.reset(battle.getWave(), startTime);
				}

				// When isIdle is set, dialogs go into extraGroup if it exists, and
				// fall back to the stage otherwise.
				if (UiHelper.isIdle) {
					if (this.extraGroup != null) {
						this.extraGroup.addActor(windowDialog);
					} else {
						stage.addActor(windowDialog);
					}
				} else {
					stage.addActor(windowDialog);
				}

			}

			if (!UiHelper.isIdle) {
				drawRange();
			}

			// While the spawner still has monsters it is updated; the clear logic runs only once
			// it is empty and every effect is gone.
			if (battle.hasMonsters()) {
				battle.update(delta);
			} else {

				if (effects.size == 0) {
					waveTimer += delta;

					// Runs once per clear: disables the tower bar, raises defenseLevel by one,
					// shows the banner unless idle and adds the wave number to the 'W' quest
					// value.
					if (!UiHelper.debugMode) {
						UiHelper.debugMode = true;
						this.towerBar.active = false;
						this.towerBar.setTouchable(Touchable.disabled);
						UiHelper.defenseLevel += 1;
						if (waveClearLabel.getStage() == null) {
							waveClearLabel.setText(battle.getWave() + " WAVE CLEAR");

							if (!UiHelper.isIdle) {
								stage.addActor(waveClearLabel);
							}
							if (UiHelper.mainGroup != null) {
								UiHelper.mainGroup.clear();
							}
						}

						QuestState.getInstance().addQuestValue('W', battle.getWave());
					}

					if (waveTimer >= 1.0) {
						waveTimer = 0;
						waveClearLabel.remove();
						// A wave above the saved last clear is a new record: e.g. with last clear
						// 12, clearing wave 13 increments the record and shows the reward dialog,
						// while clearing wave 10 goes straight to the next wave.
						if (battle.getWave() > SaveData.getInstance().getDefenceLastClearWave() ) {
							resultShown = true;
							SaveData.getInstance().incrementDefenceWave();

							if (roundResultDialog == null) {
								roundResultDialog = new RewardDialog3("", UiHelper.createWindowStyle(), game,
										'D', this);
							}
							roundResultDialog.setWaveResult(true, battle.getWave(),
									startTime);

							if (UiHelper.isIdle) {
								if (this.extraGroup != null) {
									this.extraGroup.addActor(roundResultDialog);
								} else {
									stage.addActor(roundResultDialog);
								}
							} else {
								stage.addActor(roundResultDialog);
							}

						} else {

							// At wave 1,000,000 or beyond, the dialog is shown with false instead
							// of continuing.
							if (battle.getWave() >= 1000000) {
								resultShown = true;
								
								if (roundResultDialog == null) {
									roundResultDialog = new RewardDialog3("", UiHelper.createWindowStyle(), game,
											'D', this);
								}
								roundResultDialog.setWaveResult(false, battle.getWave(),
										startTime);
								if (UiHelper.isIdle) {
									if (this.extraGroup != null) {
										this.extraGroup.addActor(roundResultDialog);
									} else {
										stage.addActor(roundResultDialog);
									}
								} else {
									stage.addActor(roundResultDialog);
								}
							} else {

								// Continues without a dialog; restartWave('N') also clears
								// debugMode for the next clear.
								restartWave('N', battle.getWave() ); // next wave;
							}
						}
					}
				}
			}

			if (holdTime < 2.0f && tapArmed) {
				holdTime += delta;
			}
		}

		removeFinishedEffects();
		stage.act(delta);
		stage.draw();

		drawOverlay();
	}

	/**
	 * In the idle mode, touch input is ignored completely.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (UiHelper.isIdle) {
			return false;
		}

		return handleTouchDown();
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (UiHelper.isIdle) {
			return false;
		}

		return handleTouchHold();
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// super.touchUp runs before the idle check, so the base release handling still receives
		// touches in idle mode.
		super.touchUp(x, y, pointer, button);
		if (UiHelper.isIdle) {
			return false;
		}

		return handleTouchUp();
	}

}
