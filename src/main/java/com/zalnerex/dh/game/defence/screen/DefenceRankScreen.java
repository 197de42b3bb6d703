/*
 * Runs the rank defence mode ('K'): it draws the background and castle, spawns wave monsters, and
 * detects game over and wave clears. When the castle HP bar reaches 0, the screen opens a
 * game-over dialog once and pauses. When a wave's monsters are exhausted and none remain alive, it
 * shows "N WAVE CLEAR" for 1.5 seconds and then starts the next wave. In leave mode
 * (pauseDialog.isLeaveMode), the frame is blanked to show a help text and the wave number. A touch
 * held for at least one second ends leave mode.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.dialog.TutorialDialog;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DefenceRankScreen extends ScreenAdapter {

    private TextureRegion backgroundRegion;
    private TextureRegion castleRegion;

    TutorialDialog tutorialDialog;
    private GameClearDialog gameClearDialog;

    GameOverDialog gameOverDialog;

    /**
     * Seconds accumulated since the current wave was cleared. It is reset to 0 when the next wave
     * starts.
     */
    private float nextWaveCooldownTime = 0;

    private Label labelClearWave;

    /**
     * While true, render skips the gameplay block and keyDown ignores keys. nextWave sets it back
     * to false.
     */
    private boolean isLastClear = false;

    // 라벨
    Label leavehelp = null;
    /**
     * Seconds spent in leave mode. The help label is drawn only while this is at most 3, and it is
     * reset to 0 when leave mode ends.
     */
    float leaveHelpTime = 0f;

    boolean isLeaveTouch = false;
    /**
     * Millisecond timestamp of the last touchDown in leave mode. touchUp sets it back to 0.
     */
    long leaveTouchTime = 0;

    public DefenceRankScreen(final GdxGame gdxGame, final int startWave, final boolean isPlayerChase) {
        super(gdxGame);

        commonScreenRefresh();

        super.playInit('K');

        // The wave manager is given the base screen's stage, player array, groups, pools and
        // castle wave bar, so it is created after playInit('K').
        defenceWaveManager = new DefenceWaveManager(stage, playerArray, stageGroup, monsterPool, monsterActorPoolArr,
             castleWaveBar, null, 'K');
        defenceWaveManager.init(startWave);

        // Starting as a chase opens the screen in leave mode, but only if a pause dialog exists.
        if(isPlayerChase) {
            if (pauseDialog != null) {
                pauseDialog.isLeaveMode = true;
            }
        }
    }

    @Override
    public void show() {
        super.show();

		/*
		/ 전체 스테이지 관련 리소스
		*/
        labelClearWave = new Label("", GameUtils.getLabelStyleBigText());
        labelClearWave.setPosition(0, Assets.HEIGHT / 2 + 10);
        labelClearWave.setWidth(Assets.WIDTH);
        labelClearWave.setAlignment(Align.center);

        playStageOrder();

        backgroundRegion = new TextureRegion(Assets.manager.get("image/bg/bg2.png", Texture.class));
        castleRegion = new TextureRegion(Assets.manager.get(Assets.castle, Texture.class));

        playSound();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // The background and castle are drawn here with the game batch, before stage.draw further
        // down, so stage actors appear on top of them.
        gdxGame.batch.begin();
        {
            gdxGame.batch.draw(backgroundRegion, -5, -5);
            gdxGame.batch.draw(castleRegion, -35, -50);
        }
        gdxGame.batch.end();

        if (!GameUtils.isPause&&!isLastClear) {

            // The null check on gameOverDialog means the dialog is created only once. Setting
            // isPause also stops this gameplay block on later frames.
            if (GameUtils.castleHpBar != null && GameUtils.castleHpBar.getValue() <= 0 && gameOverDialog == null) {
                Window.WindowStyle ws = new Window.WindowStyle();
                ws.titleFont = Assets.defaultFont;
                ws.stageBackground = GameUtils.stageBackGround();

                gameOverDialog = new GameOverDialog("", ws, gdxGame, defenceWaveManager.getWave(), playStartTime, 'D', null, 0, 0L, null);
                gameOverDialog.setIsLeaveMode(pauseDialog.isLeaveMode);
                stage.addActor(gameOverDialog);

                GameUtils.isPause = true;
            }

            towerRander();

            // Monsters are spawned while the manager still has some to call. The clear sequence
            // starts only when none are left to call and the live pool array is empty.
            if (defenceWaveManager.isMonsters()) {
                defenceWaveManager.callMonster(delta);
            } else if (monsterActorPoolArr.size == 0) {
                nextWaveCooldownTime += delta;

                // isNextWave makes this block run once per clear: it disables skill touches, shows
                // the clear label and clears the effect stage. The getStage check keeps the label
                // from being added twice.
                if (!GameUtils.isNextWave) {
                    GameUtils.isNextWave = true;
                    playerSkillManager.isTouchSkill = false;
                    playerSkillManager.setTouchable(Touchable.disabled);

                    if (labelClearWave.getStage() == null) {
                        labelClearWave.setText(defenceWaveManager.getWave() + " WAVE CLEAR");
                        stage.addActor(labelClearWave);
                        GameUtils.effectStage.clear();
                    }
                }

                // WAVE CLEAR 텍스트 출력 시간
                if (nextWaveCooldownTime >= 1.5) {
                    nextWaveCooldownTime = 0;
                    labelClearWave.remove();

                    // Any call type other than 'A' advances the wave. At 60 fps the clear label
                    // stays up for about 90 frames.
                    nextWave('N');
                }
            }

            /*
             * 드래그 중인 터치 시간을 최대 2초까지 누적한다.
             */
            if (touchDownTime < 2 && isTouchDragged){
                // Dragging time is added only while below 2, so it can end slightly over 2 (for
                // example, 1.99 plus 0.016 gives 2.006).
                touchDownTime += delta;
            }
		}

        // Pool upkeep and stage acting still run while the game is paused.
        commonPoolManager();

        stage.act(delta);
        stage.draw();

        if(pauseDialog.isLeaveMode) {
            // In leave mode the colour buffer is cleared after the stage is drawn, which hides the
            // game scene. Only the help text and the wave counter are drawn on top.
            Gdx.gl.glClearColor(0,0,0,0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            if(leavehelp == null) {
                leavehelp = new Label(GameUtils.getLocaleStr("label.t024"), GameUtils.getLabelStyleDefaultTextKo());
                leavehelp.setBounds(Assets.WIDTH / 2 - 200, Assets.HEIGHT / 2 - 10, 400, 20);
                leavehelp.setAlignment(Align.center);
            }

            leaveHelpTime += Gdx.graphics.getDeltaTime();

            gdxGame.batch.begin();
            if(leaveHelpTime <= 3) {
                leavehelp.draw(gdxGame.batch, 1);
            }

            Assets.defaultFont.draw(gdxGame.batch, "WAVE " + defenceWaveManager.getWave() , 6, Assets.HEIGHT - 20);

            gdxGame.batch.end();
        }
    }

    /**
     * callType 'A' replays the current wave through againWave, and any other value advances.
     * playStartTime is reset here, and the game-over dialog later receives it. Clearing isNextWave
     * lets the next clear be detected again.
     */
    public void nextWave(char callType) {
        playerSkillManager.setTouchable(Touchable.enabled);

        playStartTime = TimeUtils.millis();

        poolInit();

        for(int i=0; i<playerArray.size; i++) {
            playerArray.get(i).nextWave();
        }

        if (treasureCnt != null) {
            treasureCnt.setText("X "+ GameUtils.getMonsterTreasureCnt());
        }

        if(callType == 'A') {
            defenceWaveManager.againWave();
        } else {
            defenceWaveManager.nextWave();
        }

        GameUtils.isNextWave = false;
        isLastClear = false;

        playSound();
    }


    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        super.touchUp(screenX, screenY, pointer, button);

        if(pauseDialog.isLeaveMode) {
            // Integer division makes this a one-second threshold. Releasing 999 ms after touchDown
            // keeps leave mode; releasing after 1000 ms or more ends it and restarts the help
            // timer.
            if((TimeUtils.millis() - leaveTouchTime) / 1000 >= 1) {
                pauseDialog.isLeaveMode = false;
                leaveHelpTime = 0;
            }

            isLeaveTouch = false;
            leaveTouchTime = 0;
            return false;
        } else {
            return touchUp();
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // In leave mode the touch only records its start time, and it is not passed on to the
        // normal touch handling.
        if(pauseDialog.isLeaveMode) {
            isLeaveTouch = true;
            leaveTouchTime = TimeUtils.millis();
            return false;
        } else {
            return touchDown();
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if(pauseDialog.isLeaveMode) return false;

        return touchDragged();
    }

    /**
     * Back or DEL acts only while isBackPressed is false. The key is ignored when a game-over or
     * tutorial dialog is on the stage or leave mode is active. Otherwise it toggles the pause
     * dialog and GameUtils.isPause together. The method always returns false.
     */
    @Override
    public boolean keyDown(int keycode) {
        super.keyDown(keycode);

        if(isLastClear) return false;

        // 백버튼 눌렀을 경우
        if ((keycode == Keys.BACK || keycode == Keys.DEL) && !isBackPressed) {
            isBackPressed = true;

            // 게임오버 창이 떠 있으면 무시
            if(gameOverDialog != null && gameOverDialog.getStage() != null) {
                return false;
            }

            // 튜토리얼 창이 떠 있으면 무시
            if(tutorialDialog != null && tutorialDialog.getStage() != null) {
                return false;
            }

            if(pauseDialog.isLeaveMode) return false;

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
