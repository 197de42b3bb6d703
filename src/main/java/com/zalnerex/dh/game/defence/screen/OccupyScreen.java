/*
 * Runs one occupy-mode battle. The constructor registers the monster and skill pools, builds a
 * 'P'-mode wave manager and spends one entry. Each render frame draws the background and spawns
 * monsters through the wave manager. It also shows the elapsed time and watches for the castle's
 * HP reaching zero. Once spawning is done and no monster is left, a CLEAR label shows for 1.5
 * seconds; the level, score and play time are then stored, raidFinish submits the result with a
 * team summary, and a clear dialog opens.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.Skull10Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull11Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull3Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull5Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull6Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull7Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull8Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull9Monster;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.effect.monster.SkullMonsterSkill;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class OccupyScreen extends ScreenAdapter {
    private Label labelClearWave, timeLabel;
    private int wave = 1;
    /**
     * Set once the post-clear delay ends; it freezes the timer display and keeps the clear
     * sequence from running a second time.
     */
    private boolean isClear = false;
    /**
     * Seconds the field has been empty after spawning finished; the result is saved when this
     * reaches 1.5.
     */
    private float nextWaveCooldownTime = 0;
    /**
     * Built at most once, on the first frame the castle HP is zero or below; keyDown checks it to
     * ignore Back while it is on stage.
     */
    GameOverDialog gameOverDialog;
    private JsonValue occupyInfo = null;
    /**
     * Holds the start timestamp in milliseconds until the wave is cleared. It is then overwritten
     * with the elapsed duration, and that duration is what gets stored and submitted.
     */
    private long raidPlayTime = 0;
    /**
     * Upper bound for the level written as clear level, play-time key and submitted level: wave
     * 40, for example, is recorded as 37.
     */
    private final int maxLastLv = 37;
    private TextureRegion backgroundRegion, castleRegion;

    public OccupyScreen(GdxGame gdxGame, JsonValue occupyInfo, int wave,long nowTime) {
        super(gdxGame);
        this.wave = wave;
        this.occupyInfo = occupyInfo;
        isClear = false;
        // Skull monster pools are registered here, before the shared play setup and the wave
        // manager are built.
        skullPoolManager();
        super.playInit('P');
        defenceWaveManager = new DefenceWaveManager(stage, playerArray, stageGroup, monsterPool, monsterActorPoolArr, castleWaveBar, occupyInfo, 'P');
        defenceWaveManager.init(this.wave);
        backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg1");
        castleRegion = GameUtils.getAtlas("bg").findRegion("castle");

        //입장횟수
        long time = DataManager.getInstance().getOccupyCntTime();
        // Spends one entry: the stored count minus one, never below zero, so a stored 0 gives -1,
        // which is clamped to 0.
        int corCnt = DataManager.getInstance().getOccupyCnt() - 1;
        if (corCnt <= 0) {
            corCnt = 0;
        }
        try {
            // Stamps nowTime with the new count when no time was stored yet or the count has just
            // become 4 (for example from a stored 5). In every other case only the count is
            // written. A failure is printed and the screen still opens.
            if (time <= 0 || corCnt==4) {
                DataManager.getInstance().setOccupyCntTime(nowTime, corCnt);  //입장횟수
            } else {
                DataManager.getInstance().setOccupyCnt(corCnt);  //입장횟수
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The string marker in skillPoolInfo makes the skill pool, which keeps up to 100 free
        // objects, register only once even when this screen is built again.
        if (GameUtils.skillPoolInfo.get("SkullMonsterSkill") == null) {
            Pools.set(SkullMonsterSkill.class, new Pool<SkullMonsterSkill>(1, 100) {
                @Override
                protected SkullMonsterSkill newObject() {
                    GameUtils.Log("SkullMonsterSkill SkullMonsterSkill()!!");
                    return new SkullMonsterSkill();
                }
            });
            GameUtils.skillPoolInfo.put("SkullMonsterSkill", "SkullMonsterSkill");
        }
        // The clock starts from the inherited playStartTime.
        raidPlayTime = playStartTime;
    }

    @Override
    public void show() {
        super.show();
        Image timerBg = new Image(GameUtils.getAtlas("gui").findRegion("Price_entry_bg"));
        // Timer background, icon and text share one 180x45 box, centred horizontally and 110 units
        // below the top edge.
        timerBg.setBounds(Assets.WIDTH / 2 - 90, Assets.HEIGHT - 110, 180, 45);
        Image timerImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        timerImg.setPosition(Assets.WIDTH / 2 - 80, Assets.HEIGHT - 102.5f);
        timeLabel = new Label("", GameUtils.getLabelStyleNum1());
        timeLabel.setAlignment(Align.center);
        timeLabel.setBounds(Assets.WIDTH / 2 - 90, Assets.HEIGHT - 110, 180, 45);
        stage.addActor(timerBg);
        stage.addActor(timerImg);
        stage.addActor(timeLabel);
        //게임클리어
        labelClearWave = new Label("", GameUtils.getLabelStyleBigText());
        // Built here but added to the stage only when the wave is cleared.
        labelClearWave.setPosition(0, Assets.HEIGHT / 2 + 10);
        labelClearWave.setWidth(Assets.WIDTH);
        labelClearWave.setAlignment(Align.center);
        playStageOrder();
        playSound();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        gdxGame.batch.begin();
        // Background and castle go through the game batch before stage.draw at the end of the
        // frame, so stage actors appear on top of them.
        gdxGame.batch.draw(backgroundRegion, -5, -5);
        gdxGame.batch.draw(castleRegion, -35, -50);
        gdxGame.batch.end();
        if (!GameUtils.isPause) {
            // A castle HP of zero or less pauses the game; the null check keeps the game-over
            // dialog from being built again on later frames.
            if (GameUtils.castleHpBar.getValue() <= 0) {   //게임 오버
                GameUtils.isPause = true;
                if (gameOverDialog == null) {
                    Window.WindowStyle style = new Window.WindowStyle();
                    style.titleFont = Assets.defaultFont;
                    style.stageBackground = GameUtils.stageBackGround();
                    gameOverDialog = new GameOverDialog("", style, gdxGame, defenceWaveManager.getWave(), playStartTime, 'P', null, defenceWaveManager.getWave(), 0, null);
                    stage.addActor(gameOverDialog);
                }
            }
            //시간표시
            if (!isClear && monsterActorPoolArr.size>0) {
                // Elapsed time updates only while monsters are on the field before a clear: 12345
                // ms since the start shows as 12.3s. Once the field is empty the label keeps its
                // last value.
                float time = TimeUtils.millis() - raidPlayTime;  //경과시간
                String resultTime = String.format(Locale.KOREA, "%.1f", time / 1000);
                timeLabel.setText(resultTime + "s");
            }
            towerRander();
            // Monsters keep spawning while the wave manager has more to release; the clear check
            // runs only after that.
            if (defenceWaveManager.isMonsters()) {  //몬스터 생산
                defenceWaveManager.callMonster(delta);
            } else {
                // A clear needs spawning finished, no live monsters and no earlier clear.
                if (monsterActorPoolArr.size == 0 && !isClear) {
                    nextWaveCooldownTime+=delta;   // 남은 몬스터의 수가 0 이 될때 클리어
                    //클리어 표시
                    if (!GameUtils.isNextWave) {
                        // isNextWave makes this block run on the first empty frame only. It locks
                        // touch skills, shows the CLEAR label, clears running effects and turns
                        // raidPlayTime into elapsed time.
                        GameUtils.isNextWave = true;
                        playerSkillManager.isTouchSkill = false;
                        playerSkillManager.setTouchable(Touchable.disabled);
                        if (labelClearWave.getStage() == null) {
                            labelClearWave.setText("Lv " + defenceWaveManager.getWave() + " CLEAR");
                            stage.addActor(labelClearWave);
                            GameUtils.effectStage.clear();
                        }
                        long time = TimeUtils.millis();
                        // From here raidPlayTime is a duration: a start of 1,000,000 and a now of
                        // 1,045,500 give 45,500 ms.
                        raidPlayTime = time - raidPlayTime ;
                        GameUtils.playEndTime  = time;
                    }
                    // After 1.5 seconds of an empty field the result is saved; isClear keeps this
                    // branch from running again.
                    if (nextWaveCooldownTime >= 1.5f) {
                        isClear = true;   // 게임승리
                        nextWaveCooldownTime = 0;
                        labelClearWave.remove();
                        GameUtils.isNextWave = false;
                        // The reward row is looked up in occupyTbl.reward under the wave number as
                        // a string key, using the wave itself and not the capped level.
                        JsonValue rewardItems = DataManager.getInstance().getDefenceJson().get("occupyTbl").get("reward").get(Integer.toString(defenceWaveManager.getWave() ));
                        try {
                            int tempClearLv = DataManager.getInstance().getOccupyClearLevel();
                            int rLv = defenceWaveManager.getWave();
                            if(rLv > maxLastLv){
                                rLv = maxLastLv;
                            }
                            // The stored clear level only rises, never falls.
                            if (rLv > tempClearLv) {
                                DataManager.getInstance().setOccupyClearLevel(rLv);
                            }
                            // The score is submitted before the play time is saved. An exception
                            // from either is printed, and the clear dialog is still shown.
                            raidFinish(rewardItems,rLv);
                            DataManager.getInstance().setOccupyPlaytime(rLv,raidPlayTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        GameClearDialog gameClearDialog = new GameClearDialog("", GameUtils.dialogClearStyle(), gdxGame, 'P', null);
                        gameClearDialog.init(false, defenceWaveManager.getWave(), rewardItems);
                        stage.addActor(gameClearDialog);

                    }
                }
            }
            //드래그 중 터치시간 누적 (최대 2초)
            if (touchDownTime < 2f){
                // Drag time grows only while it is below 2 seconds, so it stops at the first value
                // of 2 or more.
                if (isTouchDragged) {
                    touchDownTime += delta;
                }
            }
        }
        // These run even while paused, so dialogs on the stage still act and draw.
        commonPoolManager();
        stage.act(delta);
        stage.draw();
    }

    /**
     * Adds the reward row's score to the stored occupy score. It then submits the server time, the
     * reward date, the capped level, the new total score, the elapsed play time and a team
     * summary. Any exception, including a missing score entry, is printed and swallowed.
     */
    public void raidFinish(JsonValue rewardItems,int rLv){
        try{
            GameUtils.getRealServerTime();
           // 점수 추가
            int myrandLv= rewardItems.getInt("score");
            int codeLv =DataManager.getInstance().getOccupyScore();
            codeLv += myrandLv;
            DataManager.getInstance().setOccupyScore(codeLv); //내점수

            GameUtils.myRankRaidData=null;
            long power=0;
            int evIndex = 0;
            String idStr ="";
            String evolve ="";
            String reinforce ="";
            // Heroes whose type is 'S' are left out. The rest are joined with commas in array
            // order, so heroes A and B give "A,B", with the evolve and reinforce lists in the same
            // order and their power summed.
            for (int i = 0; i < playerArray.size; i++) {
                HeroActor _hero = playerArray.get(i);
                if (_hero.heroType != 'S') {
                    // evIndex counts the heroes included so far, so the first one starts each list
                    // without a leading comma.
                    if (evIndex == 0) {
                        idStr = _hero.getName();
                        evolve = _hero.evolve;
                        reinforce = _hero.reinforce;
                    } else {
                        idStr = idStr + "," + _hero.getName();
                        evolve = evolve + "," + _hero.evolve;
                        reinforce = reinforce + "," + _hero.reinforce;
                    }
                    power+=_hero.power; //파워 추가
                    evIndex++;
                }
            }
            GameUtils.commonHelper.submitOccupy(GameUtils.getRealServerTime(),DataManager.getInstance().getOccupyRewardDate(),rLv,codeLv,raidPlayTime,power,idStr,evolve,reinforce);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers pools for the eight skull monster types, each keeping at most 10 free objects. The
     * SkullBaseMonster marker makes this happen only once, however many screens call it.
     */
    public void skullPoolManager() {
        if (GameUtils.skillPoolInfo.get("SkullBaseMonster") == null) {
            Pools.set(Skull3Monster.class, new Pool<Skull3Monster>(1, 10) {
                @Override
                protected Skull3Monster newObject() {
                    GameUtils.Log("Skull3Monster newObject()!!");
                    return new Skull3Monster();
                }
            });
            Pools.set(Skull5Monster.class, new Pool<Skull5Monster>(1, 10) {
                @Override
                protected Skull5Monster newObject() {
                    GameUtils.Log("Skull5Monster newObject()!!");
                    return new Skull5Monster();
                }
            });
            Pools.set(Skull6Monster.class, new Pool<Skull6Monster>(1, 10) {
                @Override
                protected Skull6Monster newObject() {
                    GameUtils.Log("Skull6Monster newObject()!!");
                    return new Skull6Monster();
                }
            });
            Pools.set(Skull7Monster.class, new Pool<Skull7Monster>(1, 10) {
                @Override
                protected Skull7Monster newObject() {
                    GameUtils.Log("Skull7Monster newObject()!!");
                    return new Skull7Monster();
                }
            });
            Pools.set(Skull8Monster.class, new Pool<Skull8Monster>(1, 10) {
                @Override
                protected Skull8Monster newObject() {
                    GameUtils.Log("Skull8Monster newObject()!!");
                    return new Skull8Monster();
                }
            });
            Pools.set(Skull9Monster.class, new Pool<Skull9Monster>(1, 10) {
                @Override
                protected Skull9Monster newObject() {
                    GameUtils.Log("Skull9Monster newObject()!!");
                    return new Skull9Monster();
                }
            });
            Pools.set(Skull10Monster.class, new Pool<Skull10Monster>(1, 10) {
                @Override
                protected Skull10Monster newObject() {
                    GameUtils.Log("Skull10Monster newObject()!!");
                    return new Skull10Monster();
                }
            });
            Pools.set(Skull11Monster.class, new Pool<Skull11Monster>(1, 10) {
                @Override
                protected Skull11Monster newObject() {
                    GameUtils.Log("Skull11Monster newObject()!!");
                    return new Skull11Monster();
                }
            });
            GameUtils.skillPoolInfo.put("SkullBaseMonster", "SkullBaseMonster");
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // touchUp passes the event to the parent handler before the shared no-argument handler;
        // touchDown and touchDragged go straight to their shared handlers.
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
        // Back or Delete toggles the pause dialog. isBackPressed drops repeated presses while it
        // stays set, and the key is ignored while the game-over dialog is on stage. Returns false
        // in every case.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
            if(isBackPressed) {
                return false;
            }
            isBackPressed = true;
            if (gameOverDialog != null && gameOverDialog.getStage()!=null ) {
                return false;
            }
            if (pauseDialog.getStage() != null ) {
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
