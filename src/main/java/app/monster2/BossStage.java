/*
 * Runs the boss fight screen. The constructor stores the stage number and level data, builds the
 * spawner in mode 'B' and creates the score labels. show then works out the dragon boss's stats,
 * adds an intro speech bubble and switches music. Each unpaused render frame updates the damage
 * score and, in hard mode, a 300-second countdown on the boss's health bar. It then checks for
 * game over or boss defeat; both pass the damage dealt to saveResult. The boss joins the fight 1.5
 * seconds after the first unpaused frame.
 */
package app.monster2;

import util2.DataNode;
import util2.Pools;

import util.MathUtil;

import app.dialog.GameOverDialog;
import app.dialog.RewardDialog3;

import app.monster.DragonBoss;
import app.monster.Enemy2;

import app.effect.FireSkillEffect;

import app.core.AssetLoader;
import app.core.UiHelper;

import game.audio.MonsterSpawner;
import game.audio.SaveData;
import game.audio.SoundManager;

import game.hero.skill.Hero;

import ui.AppContext;

import core2.Time;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

public class BossStage extends BattleScreen2 {

	private DataNode stageInfo = null;
	private DragonBoss bossActor;
	private DataNode monsterData;

	private Table messageTable = null;
	private Label messageLabel = null;
	/**
	 * Stage number from the constructor; it keys the level data in show, sets hardMode and picks
	 * the boss's power scaling and the reward dialog.
	 */
	private int stage2 = 1;

	private Label scoreLabel;
	GameOverDialog resultWindow;
	/**
	 * Best boss score read at construction; when it is zero the best-score labels are never
	 * created, and render checks it before touching them.
	 */
	private long bestScore = 0;
	private Label bestLabel;
	private Label bestScoreLabel;

	/**
	 * scaleUp and scaleDown drive a one-time pulse of scoreLabel: it grows to 1.25, shrinks back
	 * to 1.0, then stops for the rest of the screen.
	 */
	private boolean scaleUp = true;
	private boolean scaleDown = true;
	private float labelScale = 1.0f;

	/** true when the stage is 4 or higher: fixed boss HP/power and a time limit. */
	private boolean hardMode = false;
	/** Set once the boss clear has been handled. */
	private boolean finished = false;
	/** Delay after the boss dies before the reward dialog appears. */
	private float clearTimer = 0;
	/** "BOSS CLEAR" banner. */
	private Label clearLabel;
	/** Time since the intro started; after the boss joins it drives the hard-mode countdown. */
	private float totalElapsed = 0;
	/** True once the intro delay has passed and the boss has joined the fight. */
	private boolean bossDefeated = false;
	/**
	 * Four coin effects launched together by showCoinEffects, each from a different point above
	 * the screen.
	 */
	FireSkillEffect coinEffect1 = new FireSkillEffect();
	FireSkillEffect coinEffect2 = new FireSkillEffect();
	FireSkillEffect coinEffect3 = new FireSkillEffect();
	FireSkillEffect coinEffect4 = new FireSkillEffect();


	private TextureRegion backgroundTexture;
	private TextureRegion castleTexture;
	private TextureRegion progressBarTexture;

	public BossStage(AppContext g, DataNode levelData, int stageNo) {
		super(g);

		stopSounds();

		stage2 = stageNo;
		stageInfo = levelData;

		if (stage2 >= 4) {
			hardMode = true;
		} else {
			hardMode = false;
		}

		// 'B' selects boss mode and is passed again to the spawner, calcPower, the boss and the
		// result dialogs.
		super.startStage('B');

		backgroundTexture = UiHelper.getAtlas("bg").findRegion("bg2");
		castleTexture = UiHelper.getAtlas("bg").findRegion("castle");
		progressBarTexture = new TextureRegion(UiHelper.getAtlas("gui").findRegion("progressBar4"));

		battle = new MonsterSpawner(stage, this.monsters, this.monsterGroup, this.cannons, this.effects, this.expBar,
				stageInfo, 'B');

		scoreLabel = new Label("", UiHelper.getSubLabelStyle());
		// The score label sits on the progress-bar strip that render draws at the same bounds.
		scoreLabel.setBounds(AssetLoader.designWidth / 2 - 160, AssetLoader.designHeight - 122, 320, 45);
		scoreLabel.setAlignment(Align.center);

		stage.addActor(scoreLabel);

		bestScore = SaveData.getInstance().getBossScore();
		if (bestScore > 0) {
			bestLabel = new Label("Best Score : ", UiHelper.getValueLabelStyle());
			bestLabel.setColor(Color.WHITE);
			bestLabel.setAlignment(Align.center);
			bestLabel.setBounds(AssetLoader.designWidth / 2 - 160, AssetLoader.designHeight - 82, 110, 20);

			stage.addActor(bestLabel);

			// %,d groups digits with commas, e.g. 1234567 is shown as 1,234,567.
			bestScoreLabel = new Label(String.format(Locale.KOREA, "%,d", bestScore), UiHelper.getValueLabelStyle());
			bestScoreLabel.setColor(Color.CYAN);
			bestScoreLabel.setAlignment(Align.left);
			bestScoreLabel.setBounds(AssetLoader.designWidth / 2 - 50, (int) (AssetLoader.designHeight - 82), 200, 20);
			stage.addActor(bestScoreLabel);
		}
	}

	@Override
	public void setupExtra() {
		// Adds the boss built in show to the stage.
		stage.addActor(bossActor);
	}

	@Override
	public void show() {
		super.show();

		// Level entry keyed by the stage number as text, e.g. stage 3 reads key "3"; it supplies
		// HP and monsterStrengthen, while power and gold come from the dragonBoss unit entry.
		monsterData = stageInfo.get(Integer.toString(stage2));

		DataNode dragonBossNode = battle.getUnitTable().get("dragonBoss");

		long boss_hp = monsterData.getLong("hp");
		int boss_attack_power = dragonBossNode.getInt("power");
		int boss_reward_gold = dragonBossNode.getInt("gold");
		int boss_level = monsterData.getInt("monsterStrengthen");
		// Both base values are scaled by the stage's monsterStrengthen level before the mode
		// overrides below.
		boss_attack_power = battle.calcPower('B', boss_level, boss_attack_power);
		boss_reward_gold = battle.calcGoldReward(boss_level, boss_reward_gold);

		// Hard mode replaces the computed HP and power with fixed values; the gold reward still
		// comes from the scaled table value.
		if (hardMode) {
			boss_hp = 6000000;
			boss_attack_power = 250;
		} else {
			// Normal stages: stage 1 uses a fixed 35, and stage 2 or higher adds 20% with integer
			// division, e.g. 101 becomes 101 + 20 = 121.
			if (stage2 == 1) {
				boss_attack_power = 35;
			}
			if (stage2 >= 2) {
				boss_attack_power = boss_attack_power + (boss_attack_power * 20 / 100);
			} else if (stage2 >= 3) {
				boss_attack_power = boss_attack_power + (boss_attack_power * 40 / 100);
			} else if (stage2 >= 4) {
				boss_attack_power = boss_attack_power + (boss_attack_power * 50 / 100);
			}
		}

		bossActor = new DragonBoss(this);
		bossActor.setupBoss(AssetLoader.designWidth - 330, AssetLoader.designHeight / 2 - 220, dragonBossNode,
				boss_hp, boss_attack_power, boss_reward_gold, stage2, 'B', hardMode, null, effects, monsters,
				battle.getBossDamage());

		layoutActors();

		
		// The speech bubble is placed relative to the boss, 70 left of and 250 above its position,
		// so it must come after the boss's setup.
		float px = bossActor.getX() - 70;
		float py = bossActor.getY() + 250;

		messageTable = new Table();

		TextureRegion msgBoxregion = new TextureRegion(UiHelper.getAtlas("gui").findRegion("msg_box"));
		messageTable.setBackground(new TextureRegionDrawable(msgBoxregion));
		messageTable.setBounds(px, py, 350, 70);

		String msg = UiHelper.localize("dragon.msg01");
		String[] msgList = { msg, UiHelper.localize("dragon.msg02") };

		int index = MathUtil.random(0, 1);
		String text = msgList[index];
		messageLabel = new Label(text, UiHelper.getBoldLabelStyle());
		messageLabel.setBounds(px, py, 350, 70);
		messageLabel.setAlignment(Align.center);
		messageTable.add(messageLabel).align(Align.center);

		stage.addActor(messageTable);

		// Built here but only added to the stage when the boss dies.
		clearLabel = new Label("", UiHelper.getInfoLabelStyle());
		clearLabel.setPosition(0, AssetLoader.designHeight / 2 + 10);
		clearLabel.setWidth(AssetLoader.designWidth);
		clearLabel.setAlignment(Align.center);

		// Uses up one boss entry: the saved count drops by one and is clamped at zero, e.g. 3
		// becomes 2 and 0 stays 0; a failure while saving is ignored.
		int anCnt = SaveData.getInstance().getBossCnt() - 1;
		int cnt = 0;
		if (anCnt > 0) {
			cnt = anCnt;
		}
		try {
			SaveData.getInstance().setBossCnt(cnt);
		} catch (Exception e) {

		}
		// Switch to the boss music.
		SoundManager.getInstance().stopAllMusic();
		SoundManager.getInstance().playMusic("boss", true);

	}

	public void showCoinEffects() {
		int dividedByTen;
		// 70% of the boss gold reward, computed in long so the multiplication cannot overflow int;
		// e.g. 1000 gold gives 700, and each of the four effects gets that same amount.
		dividedByTen = (int) (bossActor.goldReward * 70L / 100L);

		coinEffect1.launch(AssetLoader.designWidth / 2 + 400, AssetLoader.designHeight + 50, 87, AssetLoader.designHeight / 2 + 50 , dividedByTen);
		coinEffect2.launch(AssetLoader.designWidth / 2 + 500, AssetLoader.designHeight + 200, 107, AssetLoader.designHeight / 2 - 50, dividedByTen);
		coinEffect3.launch(AssetLoader.designWidth / 2 + 600, AssetLoader.designHeight + 350, 87, AssetLoader.designHeight / 2 - 150, dividedByTen);
		coinEffect4.launch(AssetLoader.designWidth / 2 + 700, AssetLoader.designHeight + 500, 107, AssetLoader.designHeight / 2 - 250, dividedByTen);

		UiHelper.mainGroup.addActor(coinEffect1);
		UiHelper.mainGroup.addActor(coinEffect2);
		UiHelper.mainGroup.addActor(coinEffect3);
		UiHelper.mainGroup.addActor(coinEffect4);
	}

	public void restartStage() {
		battle.loadWave(stage2);
	}

	public int getCurrentWave() {
		return battle.getMonsterStrength();
	}

	/**
	 * Only a score above the stored best is saved, submitted under id "2" and sent as a 'D' record
	 * with the hero lineup. The reward date is set on any call while it is still empty. Exceptions
	 * are printed and swallowed, so callers go on to show their dialogs.
	 */
	public void saveResult(long score) {
		try {
			long ts = UiHelper.getElapsedServerTime();
			long oldScore = SaveData.getInstance().getBossScore();
			if (score > oldScore) {
				SaveData.getInstance().setBossScore(score);
				UiHelper.user.submitScore("2", score);
				UiHelper.shopCode = null;
				long jewel = 0;

				String ids = "";
				String grades = "";
				String reinforce = "";
				String prestige = "";

				int heroCnt = 0;

				// Builds parallel comma-separated lists of name, grade2, reinforce and prestige
				// for each entry whose element is not 'S', and sums their rewardTotal into jewel;
				// e.g. two such heroes a and b give ids "a,b".
				for (int i = 0; i < monsters.size; i++) {
					Hero hero = (Hero) monsters.get(i);
					if (hero.element != 'S') {
						if (heroCnt == 0) {
							ids = hero.getName();
							grades = hero.grade2;
							reinforce = hero.reinforce;
							prestige = hero.prestige;
						} else {
							ids += "," + hero.getName();
							grades += "," + hero.grade2;
							reinforce += "," + hero.reinforce;
							prestige += "," + hero.prestige;
						}
						jewel += hero.rewardTotal;
						
						heroCnt++;
					}
				}
				
				// Appends save-state tags in the form [EP=type:round],[OC=..],[M=..],[J=..],[G=..]
				// as the record's extra text.
				String jsonStr = "[EP=" +  SaveData.getInstance().getExpeditionType() + ":" +  SaveData.getInstance().getExpeditionRound() + "]";
				jsonStr += (",[OC=" +  SaveData.getInstance().getLastOrdealRound() + "]");
				jsonStr += (",[M=" +  SaveData.getInstance().getBuyShop() + "]");
				jsonStr += (",[J=" +  SaveData.getInstance().getJewelText(false) +"]");
				jsonStr += (",[G=" +  SaveData.getInstance().getGoldText(false) +"]");		
				
				UiHelper.user.sendRecord('D', ts, score, jewel, ids, grades,
						reinforce, prestige, jsonStr);
			}

			String rewardDate = SaveData.getInstance().getBossRewardDate();
			// The reward date is written only while empty, using the server-based time formatted
			// as yyyyMMdd.
			if (rewardDate.equals("")) {
				String today = UiHelper.formatDate(ts, "yyyyMMdd");
				SaveData.getInstance().setBossRewardDate(today);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setGameSpeed(int speed) {
		battle.setMonsterStrength(speed);
	}

	@Override
	public boolean keyDown(int keycode) {
		super.keyDown(keycode);
		// Back or delete toggles the pause window; touchHeld makes a press act only once, and
		// nothing happens while the game-over window is on the stage.
		if (keycode == Keys.BACK || keycode == Keys.DEL) {
			if (!touchHeld) {
				touchHeld = true;
				if (resultWindow != null && resultWindow.getStage() != null) {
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

		game.batch.draw(backgroundTexture, -5, -5);
		game.batch.draw(castleTexture, -35, -50);
		// Backdrop for scoreLabel at the same bounds; this batch ends before stage.draw, so all
		// actors appear above it.
		game.batch.draw(progressBarTexture, AssetLoader.designWidth / 2 - 160, AssetLoader.designHeight - 122, 320, 45);

		game.batch.end();

		// isPause is the pause flag: while it is set, all game logic is frozen and
		// only drawing continues.
		if (!UiHelper.isPause) {
			totalElapsed += Time.deltaTimer.getDeltaTime();

			if (bestScore > 0) {
				// Once the damage beats the stored best, the best label copies the score text,
				// which still holds the previous frame's value because scoreLabel is updated
				// below.
				if (bossActor.getDamageDealt() > bestScore) {

					bestScoreLabel.setText(scoreLabel.getText());

					// labelScale rises by frame time until it reaches 1.25, then falls until it is
					// at or below 1.0, when scaleDown turns false and the pulse never runs again.
					if (scaleDown) {
						if (scaleUp) {
							if (labelScale <= 1.0f) {
								scoreLabel.setColor(Color.CHARTREUSE);
							}
							labelScale += Time.deltaTimer.getDeltaTime();
							if (labelScale >= 1.25f) {
								scaleUp = false;
							}
						} else {
							if (labelScale <= 1.00f) {
								scaleDown = false;
							}
							labelScale -= Time.deltaTimer.getDeltaTime();
						}

						scoreLabel.setFontScale(labelScale);
					}
				}
			}
			scoreLabel.setText(String.format(Locale.KOREA, "%,d", bossActor.getDamageDealt()));

			if (hardMode && bossDefeated) {
				// Counts down from 300 seconds from the boss's arrival; e.g. totalElapsed 75.4
				// gives ti 224, shown as 03:44 with a leading zero before the minutes.
				int ti = (int) (300 - totalElapsed);
				bossActor.healthBar.setValue(ti);
				if (ti <= 0) {
					bossActor.hpLabel.setText("00:00");
				} else {
					String str;
					if (ti > 59) {
						int ch = ti / 60;
						int cm = ti % 60;
						str = "0" + ch + ":" + (cm < 10 ? ("0" + cm) : cm);
					} else {
						str = "00:" + ti;
					}
					bossActor.hpLabel.setText(str);
				}
			}

			// Game over when the castle falls or the hard-mode time runs out.
			if (UiHelper.audioController.getValue() <= 0
					|| (bossDefeated && hardMode && bossActor != null && bossActor.healthBar.getValue() <= 0)) {
				// resultWindow stays set afterwards, so the score is saved and the dialog built
				// only once; the return skips stage.act and stage.draw for this frame.
				if (resultWindow == null) {
					long dmgScore = bossActor.getDamageDealt();
					saveResult(dmgScore);

					Window.WindowStyle style = new Window.WindowStyle();
					style.titleFont = AssetLoader.defaultFont;
					style.stageBackground = UiHelper.getBlackDrawable();

					resultWindow = new GameOverDialog("", style, game, 1, startTime, 'B', null, 0,
							dmgScore, null);
					stage.addActor(resultWindow);
					UiHelper.isPause = true;
					return;
				}
			} else if (bossActor.hp <= 0 && !finished) {
				// Boss defeated: after a short delay, grant the boss clear reward.
				clearTimer += delta;
				// debugMode acts as a latch, so the clear setup runs once per clear: the tower bar
				// is disabled, the other enemies are freed and spawning stops.
				if (!UiHelper.debugMode) {
					UiHelper.debugMode = true;
					towerBar.active = false;
					towerBar.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

					// Remove every enemy except the boss.
					for (int j = effects.size; --j >= 0; ) {
						Enemy2 e = (Enemy2) effects.get(j);
						if (e instanceof DragonBoss)
							continue;
						effects.removeIndex(j);
						Pools.free(e);
						e.remove();
					}
					battle.clearQueue();

					if (clearLabel.getStage() == null) {
						clearLabel.setText("BOSS CLEAR");
						stage.addActor(clearLabel);
						UiHelper.mainGroup.clear();
					}
				}

				// After 1.5 s the boss round goes up by one, capped at 4 (3 and 4 both become 4),
				// the score is saved and the reward dialog is shown; finished keeps this from
				// repeating.
				if (clearTimer >= 1.5f) {
					clearTimer = 0;
					clearLabel.remove();
					finished = true;
					UiHelper.debugMode = false;

					int round = SaveData.getInstance().getBossRound() + 1;
					if (round >= 4) {
						round = 4;
					}
					try {
						SaveData.getInstance().setBossRound(round);
						saveResult(bossActor.getDamageDealt());
						RewardDialog3 resultPopup = new RewardDialog3("", UiHelper.createWindowStyle(), game,
								'B', null);
						resultPopup.setBossResult(false, stage2, monsterData);
						stage.addActor(resultPopup);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			drawRange();

			// After the intro delay the boss joins the fight and spawning starts.
			if (totalElapsed >= 1.5f && !bossDefeated) {
				// totalElapsed is reset here so the hard-mode countdown starts from zero when the
				// boss arrives.
				bossDefeated = true;
				totalElapsed = 0;
				messageTable.remove();
				effects.add(bossActor);
			}

			if (bossDefeated && battle.hasMonsters()) {
				// Once the boss has joined, spawning follows the boss's round.
				battle.updateSpawn(delta, bossActor.getRound());
			}

			// holdTime counts up while tapArmed and stops once it reaches 2 seconds.
			if (holdTime < 2.0f && tapArmed) {
				holdTime += delta;
			}
		}

		// These run even while paused, so actors and the overlay keep drawing.
		removeFinishedEffects();
		stage.act(delta);
		stage.draw();

		drawOverlay();
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return handleTouchDown();
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return handleTouchHold();
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// The base release handling runs before this screen's own.
		super.touchUp(x, y, pointer, button);
		return handleTouchUp();
	}

}
