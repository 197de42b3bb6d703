/*
 * Runs an ordeal-mode battle made of consecutive rounds against a countdown. The constructor
 * registers the orc pools, builds an 'O'-mode wave manager, spends one ordeal entry and calls init
 * to read the time limit. Each render frame draws the background, updates the mm:ss countdown,
 * ends the game on zero castle HP or time out, and spawns monsters. When a round is emptied, it
 * records progress, shows NEXT ROUND for one second and starts the next wave; passing round 40
 * shows the clear dialog instead.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.monster.OrcBossMonster;
import com.zalnerex.dh.game.defence.bean.monster.OrcsMonster;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class OrdealScreen extends ScreenAdapter {
    private Label labelClearWave, timeLabel;
    private JsonValue ordealInfo = null;// 시련 정보
    private int wave = 1;
    /**
     * Seconds allowed for the run; init replaces this with the wave manager's ordealLimitTime.
     */
    private int limitTime = 60;
    /**
     * Set after the final round; it stops the whole per-frame game block.
     */
    private boolean isLastClear = false;
    GameOverDialog gameOverDialog;
    /**
     * Highest round. Clearing it ends the run, and the stored last round is only raised while it
     * is below this.
     */
    private int ordealLastRoundLimit = 40;
    /**
     * Seconds counted against limitTime; it stays frozen while NEXT ROUND is showing.
     */
    private float playTime = 0;
    private float nextWaveCooldownTime = 0;
    private TextureRegion backgroundRegion, castleRegion;


    public OrdealScreen(GdxGame gdxGame, JsonValue ordealInfo, int wave) {
        super(gdxGame);
        this.ordealInfo = ordealInfo;
        this.wave = wave;
        // Orc pools are set on every construction, replacing any earlier ones. They keep up to 100
        // free orcs and 20 free bosses.
        Pools.set(OrcsMonster.class, new Pool<OrcsMonster>(5, 100) {
            @Override
            protected OrcsMonster newObject() {
                GameUtils.Log("OrcsMonster newObject()!!");
                return new OrcsMonster();
            }
        });
        Pools.set(OrcBossMonster.class, new Pool<OrcBossMonster>(2, 20) {
            @Override
            protected OrcBossMonster newObject() {
                GameUtils.Log("OrcBossMonster newObject()!!");
                return new OrcBossMonster();
            }
        });
        super.playInit('O');
        defenceWaveManager = new DefenceWaveManager(stage, playerArray, stageGroup, monsterPool, monsterActorPoolArr, castleWaveBar, this.ordealInfo, 'O');
        defenceWaveManager.init(this.wave);
        backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg3");
        castleRegion = GameUtils.getAtlas("bg").findRegion("castle");
        // One ordeal entry is spent, and the count never goes below zero.
        int cnt =DataManager.getInstance().getOrdealCnt()-1;
        if (cnt <= 0) cnt = 0;
        try {
            DataManager.getInstance().setOrdealCnt(cnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        init(wave);
    }

    /**
     * Resets the round flags and reads the time limit from the wave manager. When called from the
     * constructor, timeLabel is still null because show builds it, so the colour reset only
     * applies on later calls.
     */
    public void init(int wave) {
        isLastClear = false;
        nextWaveCooldownTime = 0;
        limitTime = defenceWaveManager.ordealLimitTime;
        this.wave = wave;
        if (timeLabel != null)
            timeLabel.setColor(Color.WHITE);
    }

    @Override
    public void show() {
        super.show();
        Image timerBg = new Image(GameUtils.getAtlas("gui").findRegion("Price_entry_bg"));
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
        labelClearWave.setPosition(0, Assets.HEIGHT / 2 + 10);
        labelClearWave.setWidth(Assets.WIDTH);
        labelClearWave.setAlignment(Align.center);
        playStageOrder();
        playSound();
        commonMoveSpeedBuff();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        gdxGame.batch.begin();
        gdxGame.batch.draw(backgroundRegion, -5, -5);
        gdxGame.batch.draw(castleRegion, -35, -50);
        gdxGame.batch.end();
        if (!GameUtils.isPause && !isLastClear) {
            //시간 남았는지
            boolean isTimeOver = false;
            // Whole seconds left, truncated. A limit of 90 with playTime 15.4 gives 74, shown as
            // 01:14, while 7 shows as 00:07. From 5 down the label turns red and stays red until
            // init resets it.
            int sec = (int) (limitTime - playTime);//남은시간
            if (sec <= 0) {  // 시간초과
                isTimeOver = true;  //lose
                timeLabel.setText("00:00");
            } else {
                //시간표시
                if (sec > 59) {
                    int round = sec / 60;
                    sec = sec % 60;
                    String time = Integer.toString(round);
                    if (sec < 10) {
                        time += ":0" + sec;
                    } else {
                        time += ":" + sec;
                    }
                    timeLabel.setText("0" + time);
                } else {
                    if (sec < 10) {
                        if (sec <= 5) {
                            timeLabel.setColor(Color.RED);
                        }
                        timeLabel.setText("00:0" + sec);
                    } else {
                        timeLabel.setText("00:" + sec);
                    }
                }
            }
            // playTime advances by the frame time only outside the pause between rounds, so that
            // pause costs no time.
            if (!GameUtils.isNextWave) {
                playTime += Gdx.graphics.getDeltaTime();
            }
            // Running out of time ends the game the same way as a destroyed castle; the dialog is
            // built once.
            if (GameUtils.castleHpBar.getValue() <= 0 || isTimeOver) {   //게임 오버
                GameUtils.isPause = true;
                if (gameOverDialog == null) {
                    Window.WindowStyle style = new Window.WindowStyle();
                    style.titleFont = Assets.defaultFont;
                    style.stageBackground = GameUtils.stageBackGround();
                    gameOverDialog = new GameOverDialog("", style, gdxGame, defenceWaveManager.getWave(), playStartTime, 'O', ordealInfo, 0, 0L, null);
                    stage.addActor(gameOverDialog);
                }
            }
            towerRander();
            if (defenceWaveManager.isMonsters()) {  //몬스터 생산
                defenceWaveManager.callMonster(delta);
            } else {
                if (monsterActorPoolArr.size == 0) {
                    nextWaveCooldownTime+=delta;   // 남은 몬스터의 수가 0 이 될때 NEXT ROUND;
                    //다음스테이지
                    if (!GameUtils.isNextWave) {
                        // On the first empty frame this records the finished round. It raises the
                        // stored last round when this wave is at least the stored one and the
                        // stored one is below 40; a stored 40 never changes.
                        GameUtils.isNextWave = true;
                        if (labelClearWave.getStage() == null) {
                            labelClearWave.setText("NEXT ROUND");
                            stage.addActor(labelClearWave);
                        }
                        try {
                            DataManager.getInstance().finishOrdealRound(defenceWaveManager.getWave());
                            //마지막 깬 라운드
                            int tempClearLv = DataManager.getInstance().getLastOrdealRound();
                            if (defenceWaveManager.getWave() >= tempClearLv && tempClearLv < ordealLastRoundLimit) {
                                DataManager.getInstance().setLastOrdealRound(defenceWaveManager.getWave());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After one second the next wave starts through the wave manager only.
                    // limitTime and playTime carry over, so the countdown keeps running across
                    // rounds. Passing round 40 sets isLastClear and shows the clear dialog with
                    // ordealInfo instead.
                    if (nextWaveCooldownTime >= 1) {      // 1초 이후에 다음스테이지
                        GameUtils.isNextWave = false;
                        nextWaveCooldownTime = 0;
                        labelClearWave.remove();
                        int nextWave = defenceWaveManager.getWave()+1;
                        if (nextWave > ordealLastRoundLimit) { //  마지막라운드를 넘어섯다면 게임클리어
                            isLastClear = true;   // 게임승리
                            GameClearDialog gameClearDialog = new GameClearDialog("", GameUtils.dialogClearStyle(), gdxGame, 'O', null);
                            gameClearDialog.init(false, defenceWaveManager.getWave(),ordealInfo);
                            stage.addActor(gameClearDialog);
                        } else {   // 다음 스테이지
                            defenceWaveManager.init(nextWave);
                        }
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
        // These run even while paused or after the last clear, so dialogs still act and draw.
        commonPoolManager();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // touchUp passes the event to the parent handler before the shared no-argument handler;
        // the other touch events go straight to their shared handlers.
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
        // Back or Delete toggles the pause dialog. Repeated presses are dropped while
        // isBackPressed is set, and the key is ignored while the game-over dialog is on stage.
        // Returns false in every case.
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
