/*
 * Runs one play session of a wave-based defence mode that starts from a given wave and score. Each
 * frame it draws a fixed background and castle behind the stage. It keeps advancing waves until
 * the castle's HP bar reaches zero or the wave limit is reached. The constructor writes the
 * starting score into GameUtils.playScore and builds the DefenceWaveManager, and show() then
 * creates the round label and starts the stage order and sound. In render(), monsters spawn while
 * the wave manager still has some; once none remain and the field is empty, it shows "NEXT ROUND",
 * saves the score, waits 1.5 seconds and calls nextWave(). Both ending paths open a GameOverDialog
 * and set the shared GameUtils.isPause flag.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class InfiniteScreen extends ScreenAdapter {

    /**
     * Created in show(), added to the stage only between waves and removed when the cooldown ends.
     */
    private Label labelClearWave;

    /**
     * Accumulates frame deltas only while the field is empty between waves, and is reset to zero
     * once it reaches 1.5 seconds.
     */
    private float nextWaveCooldownTime = 0; // 다음 스테이지까지 걸리는 대기시간

    /**
     * Stays null until the run ends; once set, render will not build a second dialog, and keyDown
     * ignores the back key while the dialog is on the stage.
     */
    GameOverDialog gameOverDialog;
    private TextureRegion backgroundRegion;
    private TextureRegion castleRegion;

    /**
     * Wave and score arrive as text and are parsed with Integer.parseInt and Long.parseLong, so
     * non-numeric input throws NumberFormatException here.
     */
    public InfiniteScreen(GdxGame gdxGame, String wave, String score) {
        super(gdxGame);
        commonScreenRefresh();
        super.playInit('I');
        GameUtils.playScore = Long.parseLong(score);

        defenceWaveManager = new DefenceWaveManager(stage, playerArray, stageGroup, monsterPool, monsterActorPoolArr, castleWaveBar, null, 'I');
        defenceWaveManager.init(Integer.parseInt(wave));
        // Both regions come from the "bg" atlas and are drawn every frame in render at fixed
        // negative offsets.
        TextureRegion bgregion = GameUtils.getAtlas("bg").findRegion("bg2");
        TextureRegion castleregion = GameUtils.getAtlas("bg").findRegion("castle");
        backgroundRegion = bgregion;
        castleRegion = castleregion;

    }

    @Override
    public void show() {
        super.show();
        labelClearWave = new Label("", GameUtils.getLabelStyleBigText());
        // The label spans the full screen width with centred text, 10 units above mid-height.
        labelClearWave.setPosition(0, Assets.HEIGHT / 2 + 10);
        labelClearWave.setWidth(Assets.WIDTH);
        labelClearWave.setAlignment(Align.center);

        playStageOrder();
        playSound();
        //quest
        QuestManager.getInstance().setQuestData('I', 1L);
        commonMoveSpeedBuff();
    }

    @Override
    public void render(float v) {
        super.render(v);

        // Drawn with the game batch before stage.draw() at the end of render, so stage actors
        // appear over the background and castle.
        gdxGame.batch.begin();
        gdxGame.batch.draw(this.backgroundRegion, -5, -5);
        gdxGame.batch.draw(this.castleRegion, -35, -50);
        gdxGame.batch.end();

        // While paused, wave logic and the drag timer are skipped, but pools and the stage still
        // act and draw.
        if (!GameUtils.isPause) {
            // The gameOverDialog null check makes the save and dialog happen once, and setting
            // isPause keeps this branch from running on later frames.
            if (GameUtils.castleHpBar.getValue() <= 0 && gameOverDialog == null) {
                // false saves only a new best score, not a per-wave record.
                saveScore(false);
                Window.WindowStyle windowStyle = new Window.WindowStyle();
                windowStyle.titleFont = Assets.defaultFont;
                windowStyle.stageBackground = GameUtils.stageBackGround();
                gameOverDialog = new GameOverDialog("", windowStyle, gdxGame, defenceWaveManager.getWave(), playStartTime, 'I', null, 0, GameUtils.playScore, null);
                stage.addActor(gameOverDialog);
                GameUtils.isPause = true;

                return;
            }
            towerRander();
            // 몬스터 생성
            if (defenceWaveManager.isMonsters()) { // 몬스터 마리수 여부
                defenceWaveManager.callMonster(v);
            } else {
                // The between-wave cooldown starts only when the manager has nothing left to spawn
                // and the monster pool array is empty.
                if (monsterActorPoolArr.size == 0) { // 필드위에 몬스터가 없을 때
                    nextWaveCooldownTime += v;
                    defenceWaveManager.infiniteManager.setWarningTime(0);
                    // isNextWave latches so the banner, effect clearing and saveScore(true) run on
                    // the first empty frame only, while the cooldown keeps counting on later
                    // frames.
                    if (!GameUtils.isNextWave) {
                        GameUtils.isNextWave = true;
                        playerSkillManager.isTouchSkill = false;
                        playerSkillManager.setTouchable(Touchable.disabled);
                        if (labelClearWave.getStage() == null) {
                            labelClearWave.setText("NEXT ROUND");
                            stage.addActor(labelClearWave);
                            if (GameUtils.effectStage != null) {
                                GameUtils.effectStage.clear();
                            }
                        }
                        saveScore(true);
                        if (treasureCnt != null) {
                            treasureCnt.setText("X " + GameUtils.getMonsterTreasureCnt());
                        }
                    }
                    // At 60 fps, with a delta of about 0.0167, the cooldown lasts about 90 frames.
                    if (nextWaveCooldownTime >= 1.5f) {
                        nextWaveCooldownTime = 0;
                        labelClearWave.remove();
                        playerSkillManager.setTouchable(Touchable.enabled);
                        // After clearing wave 25, 25 + 1 = 26 ends the run with the game-over
                        // dialog instead of starting wave 26.
                        if ((defenceWaveManager.getWave() + 1) >= 26) {
                            if (gameOverDialog == null) {
                                Window.WindowStyle windowStyle = new Window.WindowStyle();
                                windowStyle.titleFont = Assets.defaultFont;
                                windowStyle.stageBackground = GameUtils.stageBackGround();
                                gameOverDialog = new GameOverDialog("", windowStyle, gdxGame, defenceWaveManager.getWave(), playStartTime, 'I', null, 0, GameUtils.playScore, null);
                                stage.addActor(gameOverDialog);
                                GameUtils.isPause = true;
                            }

                            return;
                        }
                        defenceWaveManager.nextWave();
                        // Cleared after nextWave so the next cleared wave shows the banner and
                        // saves again.
                        GameUtils.isNextWave = false;
                    }
                }
            }

            // touchDownTime grows only while a drag is active, and stops growing once it reaches
            // 2.
            if (touchDownTime < 2 && isTouchDragged) {
                touchDownTime += v;
            }
        }
        commonPoolManager();

        stage.act(v);
        stage.draw();
    }


    /**
     * Writes nothing when playScore is zero or negative. The wave number and score are
     * AES-encrypted before they go into the SQL text, and all statements collect in one
     * StringBuffer sent in a single updateTranDataInfo call. A score above the stored infinite
     * score updates the master row and the DataManager value, and is submitted to leaderboard "1".
     */
    public void saveScore(boolean flag) {
        long score = GameUtils.playScore;
        StringBuffer sb = new StringBuffer();
        if (score > 0) {
            try {
                String enId = EncryptUtils.getInstance().encryptAES(Integer.toString(defenceWaveManager.getWave()));
                String enScore = EncryptUtils.getInstance().encryptAES(Long.toString(score));
                if (score > DataManager.getInstance().getInfiniteScore()) {
                    sb.append("update master set infiniteScore = '");
                    sb.append(enScore);
                    sb.append("' ;");

                    DataManager.getInstance().setInfiniteScore(enScore);
                    GameUtils.commonHelper.submitScoreLeaderBoard("1", score);

                }
                // With flag true, the round row keyed by the encrypted wave is updated if it
                // exists or inserted otherwise, and clearTime is set from TimeUtils.millis().
                if (flag) {
                    // 로그
                    DatabaseCursor rs = DataManager.getInstance().getDataInfoId("round", "id", enId);
                    if (rs.next()) {
                        sb.append("update round set score='");
                        sb.append(enScore);
                        sb.append("' ");
                        sb.append(",clearTime='");
                        sb.append(TimeUtils.millis());
                        sb.append("' ");
                        sb.append("where id='");
                        sb.append(enId);
                        sb.append("' ;");
                    } else {
                        sb.append("insert into round (id,score,clearTime) values(");
                        sb.append("'");
                        sb.append(enId);
                        sb.append("'");
                        sb.append(",'");
                        sb.append(enScore);
                        sb.append("'");
                        sb.append(",'");
                        sb.append(TimeUtils.millis());
                        sb.append("') ;");
                    }

                }
                DataManager.getInstance().updateTranDataInfo(sb.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int butto) {
        // Coordinates go to the parent handler first; the result comes from the parent's
        // no-argument touchUp().
        super.touchUp(screenX, screenY, pointer, butto);
        return super.touchUp();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int Touches) {
        return super.touchDown();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return super.touchDragged();
    }


    @Override
    public boolean keyDown(int keyCode) {
        super.keyDown(keyCode);
        // Only a BACK or DEL press made while isBackPressed is false is handled, and this sets it
        // to true.
        if ((keyCode == Input.Keys.BACK || keyCode == Input.Keys.DEL) && !isBackPressed) {
            isBackPressed = true;
            // While the game-over dialog is showing, the back key does nothing, so the run cannot
            // be unpaused.
            if (gameOverDialog != null && gameOverDialog.getStage() != null) {
                return false;
            }
            // Toggles pause: a visible pause dialog is hidden and play resumes; otherwise play
            // pauses and the dialog is shown.
            if (pauseDialog.getStage() != null) {
                pauseDialog.hide(null);
                GameUtils.isPause = false;
            } else {
                GameUtils.isPause = true;
                GameUtils.showPauseDialog(stage, pauseDialog);

            }
        }
        // Always returns false, so the key event is never reported as handled.
        return false;
    }
}
