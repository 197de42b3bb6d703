/*
 * Runs one dragon boss fight, built for a given boss wave and the boss data passed in. The
 * constructor sets up the background, the score display and a wave manager. show() then builds the
 * dragon with stats for that wave, spends one boss entry and starts the boss music. Each unpaused
 * frame in render() counts play time and updates the score and best-score effect. It ends the
 * fight with a game-over dialog when the castle falls or the last-wave timer runs out, or with a
 * clear sequence once the dragon's hp reaches zero. raidFinish() saves and submits a new best
 * score, and callMeteoSkill() launches the dragon's four-projectile attack.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.DragonBossMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.effect.monster.DragonSkill;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class BossScreen extends ScreenAdapter{
	private boolean isLast = false;
	private boolean isClear = false;
	private float nextWaveCooldownTime = 0f;
	
	private Table dragonMsgTbl = null;
	private Label dragonMsg = null;
	
	private int wave = 1; 

	private JsonValue bossInfo = null;
	private JsonValue dragonInfo;
	private DragonBossMonster dragonMonster;		//용
	private Label labelClearWave;	

	private TextureRegion backgroundRegion, castleRegion, scoreBg;
	
	private Label scoreLabel,bestScoreTxt, bestScoreLabel;
	
	private long bestScore = 0;
	/**
	 * Drive the one-time grow-and-shrink of the score font after the best score is beaten;
	 * limitEffectTime doubles as the font scale and starts at 1.
	 */
	private boolean isScaleUp = true, isLimitEffect = true;
	
	/**
	 * playTime is reset to 0 when the fight starts, so after that it measures battle time for the
	 * last-wave countdown.
	 */
	private float playTime = 0, limitEffectTime = 1f;
	private boolean isPlay = false;
	
	DragonSkill dragonSkill1 = new DragonSkill();
	DragonSkill dragonSkill2 = new DragonSkill();
	DragonSkill dragonSkill3 = new DragonSkill();
	DragonSkill dragonSkill4 = new DragonSkill();
	
	GameOverDialog gameOverDialog;
	public BossScreen(GdxGame gdxGame, JsonValue bossInfo, int wave) {
		super(gdxGame);

		commonScreenRefresh();
		this.wave = wave;
		this.bossInfo = bossInfo;
		// Waves 4 and above are the last wave, which switches show() to fixed stats and render()
		// to a timed fight.
		if(this.wave >= 4) {
			isLast = true;
		} else {
			isLast = false;
		}
		
		
		// Called before the wave manager is built, which is handed stage, playerArray, monsterPool
		// and other inherited fields.
		super.playInit('B');
		
		backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg2");
		castleRegion = GameUtils.getAtlas("bg").findRegion("castle");
		
		scoreBg = new TextureRegion(GameUtils.getAtlas("gui").findRegion("progressBar4"));
		
		defenceWaveManager = new DefenceWaveManager(stage, playerArray, stageGroup, monsterPool, monsterActorPoolArr, castleWaveBar, this.bossInfo, 'B');

		scoreLabel = new Label("", GameUtils.getLabelStyleNum1());
		scoreLabel.setBounds(Assets.WIDTH/2 - 160, Assets.HEIGHT - 122, 320, 45f);
		scoreLabel.setAlignment(Align.center);
		stage.addActor(scoreLabel);
		
		bestScore = DataManager.getInstance().getBossScore();
		
		// The best-score labels exist only when a score is stored; render() touches bestScoreLabel
		// only under the same bestScore > 0 check.
		if(bestScore > 0) {
			bestScoreTxt = new Label("Best Score : ", GameUtils.getLabelStyleNum2());
			bestScoreTxt.setColor(Color.WHITE);
			bestScoreTxt.setAlignment(Align.center);
			bestScoreTxt.setBounds(Assets.WIDTH/2 - 160,Assets.HEIGHT - 122 + 40, 110, 20);
			stage.addActor(bestScoreTxt);
			
			bestScoreLabel = new Label(String.format(Locale.KOREA, "%,d", bestScore), GameUtils.getLabelStyleNum2());
			bestScoreLabel.setColor(Color.CYAN);
			bestScoreLabel.setAlignment(Align.left);
			bestScoreLabel.setBounds(Assets.WIDTH/2 - 50,Assets.HEIGHT - 122 + 40, 200, 20);
			stage.addActor(bestScoreLabel);
		}
	}

	@Override
	public void show() {
		super.show();
		
		// Boss stats are keyed by the wave number as text, e.g. wave 2 reads entry "2"; hp comes
		// from that entry, while power and gold come from the shared dragonBoss monster entry.
		dragonInfo = bossInfo.get(Integer.toString(wave));
		JsonValue dragonMonsterValue = defenceWaveManager.getMonsterInfoJson().get("dragonBoss");
			
		
		long monsterHp = dragonInfo.getLong("hp");
		int monsterPower = dragonMonsterValue.getInt("power");
		
		int monsterGold = dragonMonsterValue.getInt("gold");
				
		int monsterStartStrengthen = dragonInfo.getInt("monsterStrengthen");
		
		int evolveValue = defenceWaveManager.monsterStrengthenPower('B', monsterStartStrengthen, monsterPower);
		int goldEvolveValue = defenceWaveManager.monsterStrengthenGold(monsterStartStrengthen, monsterGold);
		
		
		// The last wave ignores the computed values and uses fixed hp and power.
		if(isLast) {
			monsterHp = 6000000;
			evolveValue = 250;
		} else {
			// Wave 1 fixes power at 35. Wave 2 adds 20% with integer division, e.g. 100 becomes
			// 100 + 20 = 120. Wave 3 and up adds 40%, e.g. 100 becomes 140.
			if(wave == 1) {
				evolveValue = 35;
			}
			
			if(wave == 2) {
				int temp = (evolveValue * 20) / 100;

				evolveValue += temp;
			} else if(wave >= 3) {
				int temp = (evolveValue * 40) / 100;

				evolveValue += temp;
			} else if(wave >= 4) {
				int temp = (evolveValue * 50) / 100;

				evolveValue += temp;
			} 
			
		}
		
		dragonMonster = new DragonBossMonster(this);
		dragonMonster.init(Assets.WIDTH - 330, Assets.HEIGHT / 2 - 220, dragonMonsterValue, monsterHp, evolveValue, goldEvolveValue, wave, 'B', isLast, null, monsterActorPoolArr, playerArray, defenceWaveManager.getDragonShieldPer());

		playStageOrder();
		
		float x = dragonMonster.getX() - 70;
		float y = dragonMonster.getY() + 250;
		
		dragonMsgTbl = new Table();	
		dragonMsgTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("msg_box"))));
		dragonMsgTbl.setBounds(x, y,350f, 70f);

		String [] msgs = new String[]{GameUtils.getLocaleStr("dragon.msg01"), GameUtils.getLocaleStr("dragon.msg02")};
		
		// MathUtils.random(int, int) includes both ends, so either of the two messages can be
		// picked.
		dragonMsg = new Label(msgs[MathUtils.random(0, msgs.length-1)], GameUtils.getLabelStyleDefaultTextKo());
		dragonMsg.setBounds(x, y,350f, 70f);
		dragonMsg.setAlignment(Align.center);
		
		dragonMsgTbl.add(dragonMsg).align(Align.center);
		stage.addActor(dragonMsgTbl);

		labelClearWave = new Label("", GameUtils.getLabelStyleBigText());
		labelClearWave.setPosition(0, (Assets.HEIGHT / 2) + 10);
		labelClearWave.setWidth(Assets.WIDTH);
		labelClearWave.setAlignment(Align.center);
		
		// Each time the screen is shown, one boss entry is spent; the count is clamped at 0 and a
		// failed save is ignored.
		int tempBossCnt = DataManager.getInstance().getBossCnt();
		tempBossCnt--;
		if(tempBossCnt <= 0)
			tempBossCnt = 0;
		
		try {
			DataManager.getInstance().setBossCnt(tempBossCnt);
		} catch (Exception e) {
		}
		
		SoundManager.getInstance().stopMusic();
		SoundManager.getInstance().playMusic("boss", true);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		
		// The background, castle and score bar are drawn before stage.draw(), so stage actors
		// appear on top of them.
		gdxGame.batch.begin();
		
		gdxGame.batch.draw(backgroundRegion, -5, -5); // 배경 이미지 화면에 그리기
		gdxGame.batch.draw(castleRegion, -35, -50);
		
		gdxGame.batch.draw(scoreBg, Assets.WIDTH/2 - 160, Assets.HEIGHT - 122, 320, 45f);
		gdxGame.batch.end();
		
		// While paused, timers, game logic and touch timing are frozen, but the pool manager,
		// stage.act and drawing below still run.
		if(!GameUtils.isPause) {
			playTime += Gdx.graphics.getDeltaTime();
			
			 
			if(bestScore > 0) {
				if(dragonMonster.getPlayScore() > bestScore) {
					bestScoreLabel.setText(scoreLabel.getText());

					// The font grows by frame delta until the scale reaches 1.25, then shrinks
					// until it is at or below 1, and then the effect stops for good.
					if(isLimitEffect) {

						if(isScaleUp) {
							if(limitEffectTime <= 1f) {
								scoreLabel.setColor(Color.CHARTREUSE);
							}
							limitEffectTime += Gdx.graphics.getDeltaTime();

							if(limitEffectTime >= 1.25f) {

								isScaleUp = false;
							}

						} else {
							if(limitEffectTime <= 1f) {
								isLimitEffect = false;
							}
							limitEffectTime -= Gdx.graphics.getDeltaTime();
						}

						scoreLabel.setFontScale(limitEffectTime);
					}
				} 
			}
			
			scoreLabel.setText(String.format(Locale.KOREA, "%,d", dragonMonster.getPlayScore()));
			
			
			if(isLast && isPlay) {
				// Counts down from 300 seconds of battle time and also drives the dragon's hp bar.
				// E.g. playTime 175.4 gives time 124, which shows as "02:04"; 45 shows as "00:45".
				int time = (int) (300 - playTime);
				dragonMonster.hpProgressBar.setValue(time);
				
				 if(time <= 0) {
					 dragonMonster.hpLabel.setText("00:00");
					 
				 } else {
					 if(time > 59) {
				         int min = time / 60;
				         int sec = time % 60;
				         dragonMonster.hpLabel.setText("0"+min+":"+(sec < 10 ? "0"+sec : sec));
					 } else {
				         dragonMonster.hpLabel.setText("00:"+time);
						 
					 }
					 
			         
				 }
			}
			
			// Game over comes when the castle hp bar is empty, or in the last wave when the timer
			// has drained the dragon's bar. The null check on gameOverDialog makes this run only
			// once, and the early return skips the rest of the frame.
			if(GameUtils.castleHpBar.getValue() <= 0f || (isPlay && isLast && dragonMonster != null && dragonMonster.hpProgressBar.getValue() <= 0f)) {
				if(gameOverDialog == null) {
					long score = dragonMonster.getPlayScore();
					
					raidFinish(score);
					
					Window.WindowStyle windowStyle = new Window.WindowStyle();
					windowStyle.titleFont = Assets.defaultFont;
					windowStyle.stageBackground = GameUtils.stageBackGround();
					
					gameOverDialog = new GameOverDialog("", windowStyle, gdxGame, 1, playStartTime, 'B', null, 0, score, null);
					
		        	stage.addActor(gameOverDialog);
					GameUtils.isPause = true;
					return;
				}
			} else if(dragonMonster.hp <= 0 && !isClear) {
				nextWaveCooldownTime += delta;
				// The first clear frame disables skill touches, removes every monster except the
				// dragon, and shows the BOSS CLEAR banner.
				if(!GameUtils.isNextWave) {
					GameUtils.isNextWave = true;
					
					playerSkillManager.isTouchSkill = false;
					playerSkillManager.setTouchable(Touchable.disabled);
					
					// Iterating backwards keeps removeIndex from shifting entries that have not
					// been visited yet.
					for (int i = monsterActorPoolArr.size; --i >= 0; ) {
						MonsterActor monsterActor = monsterActorPoolArr.get(i);

		                if (monsterActor instanceof DragonBossMonster) {
		                    continue;
		                }
						monsterActorPoolArr.removeIndex(i);
						Pools.free(monsterActor);
						monsterActor.remove();
					}
					
					defenceWaveManager.clearMonster();
					
		        	
		        	// The stage check keeps the banner from being added twice.
		        	if(labelClearWave.getStage() == null) {
						labelClearWave.setText("BOSS CLEAR");
						stage.addActor(labelClearWave);
		        		
	    				GameUtils.effectStage.clear();
		        	}
		        	
					
				}
	    		// After 1.5 seconds of accumulated frame time, the banner is removed, the stored
	    		// boss round is advanced (capped at 4), the result is submitted and the clear
	    		// dialog opens.
	    		if(nextWaveCooldownTime >= 1.5f) {
					

	        		nextWaveCooldownTime = 0;
	        		labelClearWave.remove();
	        		
	        		isClear = true;
	        		GameUtils.isNextWave = false;
	        		
	        		int tempValue = DataManager.getInstance().getBossRound();
	        		tempValue += 1;
	        		if(tempValue >= 4) {
	        			tempValue = 4;
	        		}
	        		
	        		try {
	        			DataManager.getInstance().setBossRound(tempValue);
	        			
						raidFinish(dragonMonster.getPlayScore());

	        			GameClearDialog gameClearDialog = new GameClearDialog("", GameUtils.dialogClearStyle(), gdxGame, 'B', null);
		        		gameClearDialog.init(false, wave, dragonInfo);
		        		stage.addActor(gameClearDialog);
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	    		}
	        }
			
			towerRander();
			
			
			// 등장 메시지를 잠시 보여준 뒤 보스 전투 시작
			if(playTime >= 1.5f && !isPlay) {
				isPlay = true;
				playTime = 0;
			
				dragonMsgTbl.remove();
				monsterActorPoolArr.add(dragonMonster);
			}
				
			
			// Support monsters are spawned only after the fight has started, at a pace tied to the
			// dragon's pattern cycle count.
			if(isPlay && defenceWaveManager.isMonsters()) {
				defenceWaveManager.callMonster(delta, dragonMonster.getPatternCycleCnt());
					
			}
			
			// Drag time only accumulates up to 2 seconds.
			if(touchDownTime < 2f) {
	        	if (isTouchDragged) {
	        		touchDownTime += delta;
				}
	        }
		}
		
		
		commonPoolManager();
		
        stage.act(delta);

		stage.draw();
		
		fps();

	}
	
	
	/**
	 * Submits only when the score beats the stored best. It saves the score, submits it to the
	 * leaderboard, clears the cached rank, and sends a raid record with summed hero power and
	 * comma-joined hero fields (e.g. heroes A then B give "A,B"). Heroes of type 'S' are skipped.
	 * Any exception is printed and swallowed.
	 */
	public void raidFinish(long score) {
		try {
			long time = GameUtils.getRealServerTime();
			if(score > DataManager.getInstance().getBossScore()) {
				DataManager.getInstance().setBossScore(score);
	        	
	        	// 신규 리더보드 등록
	        	GameUtils.commonHelper.submitScoreLeaderBoard("2", score);
	        	GameUtils.myRankData = null;
	        	
	            long totalPower = 0;
	            String usingHero = "";
	            String usingHeroUpgrade = "";
	            String usingHeroReinforce = "";
	            String usingHeroPrestige = "";
	        	
	            int tempCnt=0;
	            for(int i = 0;i < playerArray.size;++i) {
	            	HeroActor heroActor = playerArray.get(i);
	            	
	            	if(heroActor.heroType == 'S') {
	            		continue;
	            	}
	            	
	            	// tempCnt rather than i decides the separator, so skipped heroes never leave a
	            	// leading comma.
	            	if(tempCnt == 0) {
	            		usingHero = heroActor.getName();
	            		usingHeroUpgrade = heroActor.evolve;
	            		usingHeroReinforce = heroActor.reinforce;
	            		usingHeroPrestige = heroActor.prestige;
					} else {
						usingHero += "," + heroActor.getName();
	            		usingHeroUpgrade += "," + heroActor.evolve;
	            		usingHeroReinforce += "," + heroActor.reinforce;
	            		usingHeroPrestige += "," + heroActor.prestige;
					}
	            	
	            	totalPower += heroActor.power;
	            	
	            	tempCnt++;
	            }
		    	
		    	String etcStr = "[EP="+DataManager.getInstance().getExpeditionType()+":"+DataManager.getInstance().getExpeditionRound()+"],"+
		    			"[OC="+(DataManager.getInstance().getLastOrdealRound())+"],"+
		    			"[M="+(DataManager.getInstance().getBuyShop())+"],"+
		    			"[J="+(DataManager.getInstance().getJewel(false))+"],"+
		    			"[G="+(DataManager.getInstance().getGold(false))+"]";
	        	GameUtils.commonHelper.submitRaid('D', time, score, totalPower, usingHero, usingHeroUpgrade, usingHeroReinforce, usingHeroPrestige, etcStr);
				
			} 

			// The reward marker is set only when empty, to the server time's date as yyyyMMdd.
			if(DataManager.getInstance().getBossReward().equals("")) {
				String date = GameUtils.convertDate(time, "yyyyMMdd");
				DataManager.getInstance().setBossReward(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void playStateOrderAdd1() {
		// Adds the dragon to the stage as one step of the inherited stage ordering run by
		// playStageOrder() in show().
		stage.addActor(dragonMonster);
		
	}
		
	/**
	 * Starts the wave manager's spawning for the current boss wave.
	 */
	public void callMonster() {
		defenceWaveManager.init(wave);
	}
	public int getMonsterStrengthen() {
		
		return defenceWaveManager.getMonsterStrengthen();
	}
    public void setMonsterStrengthen(int value) {
    	defenceWaveManager.setMonsterStrengthen(value);
    }


	public void callMeteoSkill() {
	    // Each meteor deals 70% of the dragon's power, truncated to int, e.g. power 1000 gives
	    // 700. The four start points step further right and higher while their targets step
	    // downward.
	    long skillDamage = dragonMonster.power * 70 / 100;
        dragonSkill1.init(Assets.WIDTH/2 + 400, Assets.HEIGHT + 50, 87, Assets.HEIGHT/2 + 50, (int)skillDamage);
        dragonSkill2.init(Assets.WIDTH/2 + 500, Assets.HEIGHT + 200, 107, Assets.HEIGHT/2 - 50, (int)skillDamage);
        dragonSkill3.init(Assets.WIDTH/2 + 600, Assets.HEIGHT + 350, 87, Assets.HEIGHT/2 - 150, (int)skillDamage);
        dragonSkill4.init(Assets.WIDTH/2 + 700, Assets.HEIGHT + 500, 107, Assets.HEIGHT/2 - 250, (int)skillDamage);
        GameUtils.effectStage.addActor(dragonSkill1);
        GameUtils.effectStage.addActor(dragonSkill2);
        GameUtils.effectStage.addActor(dragonSkill3);
        GameUtils.effectStage.addActor(dragonSkill4);
    }
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Passes the coordinates to the parent and then uses the parent's argument-free touch
		// handling; the down and drag handlers below do the same without the coordinate call.
		super.touchUp(screenX, screenY, pointer, button);
		return touchUp();
	}

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return touchDown();
	}

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
		return touchDragged();
	}
		
	@Override
    public boolean keyDown(int keycode) {
    	super.keyDown(keycode);
		
        // isBackPressed lets one press act only once. With a game-over dialog on screen the key is
        // ignored; otherwise it toggles the pause dialog and GameUtils.isPause.
        if((keycode == Keys.BACK || keycode == Keys.BACKSPACE) && !isBackPressed) {
        	isBackPressed = true;

        	if(gameOverDialog != null && gameOverDialog.getStage() != null) {
        		return false;
        	}
        	
        	if(pauseDialog.getStage() != null) {
        		pauseDialog.hide(null);
				GameUtils.isPause = false;
        	} else {
        		GameUtils.isPause = true;
        		GameUtils.showPauseDialog(stage, pauseDialog);
        	}
		}
        
		return false;
    }
}
