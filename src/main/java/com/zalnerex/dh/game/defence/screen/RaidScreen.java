/*
 * Runs a timed boss raid at one chosen level. The constructor reads the level's entry from the
 * raid table, builds a raid-mode ('R') wave manager for that level and loads the background and
 * castle art. show adds the countdown box and prepares a "BOSS CLEAR" label. Each unpaused frame
 * counts limitTime down against playTime and ends the run with a game-over dialog if the castle's
 * HP reaches zero or time runs out. Otherwise it spawns monsters, and once none are left it
 * reports the clear through GameUtils.raidFinish and shows the clear dialog 1.5 s later, using the
 * shared GameUtils.isPause and GameUtils.isNextWave flags to keep each step to a single run.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 보스 레벨 레이드
 */

public class RaidScreen extends ScreenAdapter {
    GameOverDialog gameOverDialog;

    private Label timeLabel;

    private Label labelClearWave;

    private TextureRegion backgroundRegion;

    private TextureRegion castleRegion;

    /**
     * Seconds counted after the last monster is gone; at 1.5 the clear label gives way to the
     * clear dialog.
     */
    private float nextWaveCooldownTime = 0f;

    /**
     * Set once the clear dialog is shown; from then on render skips the timer and wave logic and
     * keyDown ignores keys.
     */
    private boolean isLastClear = false;

    private String raidLevel = null;

    /**
     * Seconds allowed for the raid; the constructor overwrites this default with raidInfo's
     * "limitTime".
     */
    private int limitTime = 300;

    private int lastClearLevel = 0;

    /**
     * True only when the level played is above the highest level cleared so far; handed to
     * GameUtils.raidFinish.
     */
    private boolean isLastClearLevelUpdate = false;

    JsonValue raidInfo;

    JsonValue raidLevelInfo;

    /**
     * Server time passed in, advanced at game over by the local milliseconds elapsed since
     * GameUtils.beginServerTime.
     */
    private long serverTime = 0;
    /**
     * Seconds of unpaused play, grown each frame in render until the raid is cleared.
     */
    public float playTime = 0f;


    public RaidScreen(GdxGame game , JsonValue raidInfo, int raidLevel, int lastClearLevel, long serverTime) {
        super(game);

        commonScreenRefresh();

        this.raidInfo  = raidInfo;

        this.lastClearLevel = lastClearLevel;

        this.serverTime = serverTime;

        this.limitTime = raidInfo.getInt("limitTime");

        // For example, playing level 4 with lastClearLevel 3 sets the flag, while replaying level
        // 2 leaves it false.
        if (raidLevel > lastClearLevel) {
            isLastClearLevelUpdate = true;
        }

        super.playInit('R');

        // levelTbl is keyed by the level number as text, so level 3 reads levelTbl["3"], and its
        // "bg" entry names the background region.
        raidLevelInfo = raidInfo.get("levelTbl").get(Integer.toString(raidLevel));

        String bgName = raidLevelInfo.getString("bg");

        defenceWaveManager = new DefenceWaveManager(stage , playerArray, stageGroup,
                monsterPool, monsterActorPoolArr, castleWaveBar, raidInfo, 'R');

        defenceWaveManager.init(raidLevel);

        backgroundRegion = GameUtils.getAtlas("bg").findRegion(bgName);

        castleRegion = GameUtils.getAtlas("bg").findRegion("castle");
    }

    @Override
    public void show() {
        super.show();

        Image timeBgImage = new Image(GameUtils.getAtlas("gui").findRegion("Price_entry_bg"));
        // A 180 x 45 box centred across the screen, 110 px below the top; the label uses the same
        // bounds so its text sits centred in the box.
        timeBgImage.setBounds(Assets.WIDTH / 2 - 90, Assets.HEIGHT - 110 , 180f, 45f);

        Image timeImage = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        timeImage.setPosition(Assets.WIDTH / 2 - 80, Assets.HEIGHT - 110 + 7.5f);

        timeLabel = new Label("", GameUtils.getLabelStyleNum1());
        // Alignment 1 is libgdx's Align.center.
        timeLabel.setAlignment(1);
        timeLabel.setBounds(Assets.WIDTH / 2 - 90, Assets.HEIGHT - 110 , 180f, 45f);

        stage.addActor(timeBgImage);
        stage.addActor(timeImage);
        stage.addActor(timeLabel);

        //보스 클리어 라벨
        labelClearWave = new Label("", GameUtils.getLabelStyleBigText());
        // Spans the full screen width so centre alignment puts the text mid-screen; it is only
        // added to the stage when the boss is cleared.
        labelClearWave.setPosition(0, Assets.HEIGHT / 2 + 10);
        labelClearWave.setWidth(Assets.WIDTH);
        labelClearWave.setAlignment(1);

        playStageOrder();

        playSound();

        commonMoveSpeedBuff();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Background and castle are drawn before stage.draw, so every actor appears on top of
        // them.
        gdxGame.batch.begin();
        gdxGame.batch.draw(backgroundRegion, -5, -5);
        gdxGame.batch.draw(castleRegion, -35, -50);
        gdxGame.batch.end();

        if (!GameUtils.isPause) {
            if (!isLastClear) {

                //Time Limit update!
                int timeSecond = (int) (limitTime - playTime);

                boolean isLimitTime = false;

                // Once no time is left the label is fixed at "00:00" and the run is flagged to end
                // this frame.
                if (timeSecond <= 0) {
                    timeLabel.setText("00:00");
                    isLimitTime = true;
                } else {
                    String szMin;

                    if (timeSecond > 59) {
                        int min = timeSecond / 60;
                        int sec = timeSecond % 60;

                        if (sec < 10) {
                            szMin = "0" + min + ":" + ("0" + sec);
                        } else {
                            szMin = "0" + min + ":" + sec;
                        }
                    } else {
                        szMin = "00:" + timeSecond;
                    }

                    timeLabel.setText(szMin);
                }


                // Advanced only while unpaused and not cleared, so paused time does not count
                // against the limit.
                playTime += Gdx.graphics.getDeltaTime();

                //성 체력이 0이되었거나, time limit 이면 종료.
                if (GameUtils.castleHpBar.getValue() <= 0 || isLimitTime) {
                    // Setting pause makes the outer check skip this whole block on later frames,
                    // and the null check below builds the dialog only once.
                    GameUtils.isPause = true;

                    if (gameOverDialog == null) {
                        Window.WindowStyle style = new Window.WindowStyle();
                        style.titleFont = Assets.defaultFont;
                        style.stageBackground = GameUtils.stageBackGround();

                        gameOverDialog = new GameOverDialog("", style,
                                gdxGame, defenceWaveManager.getWave()
                                , playStartTime, 'R' , raidInfo, lastClearLevel, 0L, null);

                        long absoluteTime = 0;

                        try {
                            // beginServerTime decrypts to a millisecond timestamp; the local time
                            // passed since then is added to serverTime. If decryption or parsing
                            // fails, the trace is printed and serverTime stays as given.
                            absoluteTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
                            serverTime += (TimeUtils.millis() - absoluteTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        gameOverDialog.setServerTime(serverTime);

                        stage.addActor(gameOverDialog);
                    }
                }

                towerRander();

                // Spawning continues while the manager still has monsters to send; the clear path
                // runs only when none are left to send and none are alive.
                if (defenceWaveManager.isMonsters()) {
                    defenceWaveManager.callMonster(delta);
                } else if (monsterActorPoolArr.size == 0) {
                    nextWaveCooldownTime += delta;

                    // isNextWave limits the clear handling to a single pass: it turns off touch
                    // skills, shows the label, empties the effect stage and calls raidFinish once.
                    if (!GameUtils.isNextWave) {
                        //성공
                        GameUtils.isNextWave = true;

                        playerSkillManager.isTouchSkill = false;
                        playerSkillManager.setTouchable(Touchable.disabled);

                        // The stage check keeps the label from being added twice.
                        if (labelClearWave.getStage() == null) {
                            labelClearWave.setText("BOSS CLEAR");
                            stage.addActor(labelClearWave);

                            GameUtils.effectStage.clear();
                        }

                        GameUtils.raidFinish(raidInfo.name, serverTime, defenceWaveManager.getWave()
                        , isLastClearLevelUpdate , raidLevelInfo);
                    }

                    // After 1.5 s the label is removed, isNextWave is reset and isLastClear is
                    // set, so this block never runs again.
                    if (nextWaveCooldownTime >= 1.5f) {
                        nextWaveCooldownTime = 0f;

                        labelClearWave.remove();

                        GameUtils.isNextWave = false;

                        isLastClear = true;
                        GameClearDialog dialog = new GameClearDialog("", GameUtils.dialogClearStyle(), gdxGame , 'R', null);
                        dialog.init(false, defenceWaveManager.getWave() , raidLevelInfo);
                        stage.addActor(dialog);

                    }
                }

                // Drag time keeps growing while dragging until it reaches 2 s.
                if (touchDownTime < 2f && isTouchDragged)
                    touchDownTime += delta;
            }
        }

        // The pool manager and the stage keep running when paused or cleared, so dialogs stay
        // responsive.
        commonPoolManager();

        stage.act(delta);
        stage.draw();

        fps();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        super.touchUp(screenX, screenY, pointer, button);
        return touchUp();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Unlike touchUp, this does not call the superclass handler first.
        return touchDown();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return touchDragged();
    }

    @Override
    public boolean keyDown(int keycode) {
        super.keyDown(keycode);

        if (isLastClear)
            return false;

        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
            // The first press sets the flag; any later press returns at once while the flag stays
            // true.
            if (!isBackPressed) {
                isBackPressed = true;
            } else {
                return false;
            }

            // Pause cannot be toggled while the game-over dialog is showing.
            if (gameOverDialog != null && gameOverDialog.getStage() != null) {
                return false;
            }

            // A press toggles the pause dialog: it hides it and resumes if it is showing,
            // otherwise it pauses and shows it.
            if (pauseDialog.getStage() != null) {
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
