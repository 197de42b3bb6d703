/*
 * Runs a timed orc battle of up to 40 rounds in the 'O' mode. The constructor registers the orc
 * object pools, builds the wave spawner, loads the starting wave, lowers a saved counter and then
 * calls startLevel to reset the round state. show() adds the timer widgets. Each frame, render()
 * counts down the shared time limit and opens a game-over dialog on timeout or when the watched
 * value drops to zero. Once the field and its effects are empty, it pauses for one second, then
 * loads the next wave, or opens a reward dialog after the last round.
 */
package app.monster2;

import util2.ObjectPool;
import util2.Pools;
import util2.DataNode;

import app.monster.HeavyOrc;
import app.monster.OrcMonster;

import app.core.AssetLoader;
import app.core.UiHelper;

import core2.Time;

import game.audio.MonsterSpawner;
import game.audio.SaveData;

import ui.AppContext;
import app.dialog.GameOverDialog;
import app.dialog.RewardDialog3;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;

public class OrcStageScreen extends BattleScreen2 {

    /**
     * Created on the first defeat or timeout frame and reused afterwards; keyDown ignores BACK
     * while it is on the stage.
     */
    GameOverDialog resultWindow;
    /**
     * Set once the round after maxRound would be needed; from then on render skips the countdown
     * and all wave logic.
     */
    private boolean finished = false;
    private n_2 bgTexture1;
    private n_2 bgTexture2;
    /**
     * Last wave that gets loaded: when getWave() + 1 exceeds 40, the reward dialog opens instead.
     */
    private int maxRound = 40;
    /**
     * Seconds allowed for the whole run; startLevel replaces this default with battle.timeBonus.
     */
    private int timeLimit = 60;
    /**
     * Seconds counted against timeLimit; startLevel does not reset it, so one limit covers every
     * round.
     */
    private float elapsed = 0;
    /**
     * Seconds spent in the current between-round pause; the next wave starts at 1.
     */
    private float roundTimer = 0;
    private Label timerLabel;
    private Label nextRoundLabel;
    private DataNode saveData;
    private int level;


    public OrcStageScreen(AppContext gameInterface, DataNode saveData, int type) {
        super(gameInterface);
        this.saveData = saveData;
        level = type;

        Pools.register(OrcMonster.class,
                new ObjectPool<OrcMonster>(5, 100) {
                    @Override
                    protected OrcMonster newObject() {
                        UiHelper.log("OrcsMonster newObject()!!");
                        return new OrcMonster();
                    }
                });
        Pools.register(HeavyOrc.class,
                new ObjectPool<HeavyOrc>(2, 20) {
                    @Override
                    protected HeavyOrc newObject() {
                        UiHelper.log("OrcBossMonster newObject()!!");
                        return new HeavyOrc();
                    }
                });


        super.startStage('O');


        battle = new MonsterSpawner(stage, monsters, monsterGroup, cannons, effects, expBar, this.saveData, 'O');
        battle.loadWave(level);

        bgTexture1 = UiHelper.getAtlas("bg").I("bg3");
        bgTexture2 = UiHelper.getAtlas("bg").I("castle");

        // Lowers the saved ordeal count by one on entry, clamped at zero (3 becomes 2, 0 stays 0);
        // a save exception is printed and the screen still opens.
        int oc = SaveData.getInstance().getOrdealCnt();
        oc--;
        try {
            if (oc < 0)
                oc = 0;
            SaveData.getInstance().setOrdealCnt(oc);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must come after the spawner is built, because startLevel reads battle.timeBonus from it.
        startLevel(level);
    }

    @Override
    public void show() {
        super.show();
        Image timer_frame = new Image(UiHelper.getAtlas("gui").I("Price_entry_bg"));
        Image timer = new Image(UiHelper.getAtlas("icon").I("timer"));
        // The frame and the label share one 180x45 box centred horizontally 110 units below the
        // top, so the text is centred over the frame; the icon sits 10 units inside the frame's
        // left edge.
        timer_frame.setBounds(AssetLoader.designWidth / 2 - 90, AssetLoader.designHeight - 110, 180, 45);
        timer.setPosition(AssetLoader.designWidth / 2 - 80, AssetLoader.designHeight - 102.5f);

        timerLabel = new Label("", UiHelper.getSubLabelStyle());

        timerLabel.setAlignment(Align.center);
        timerLabel.setBounds(AssetLoader.designWidth / 2 - 90, AssetLoader.designHeight - 110, 180, 45);

        stage.addActor(timer_frame);
        stage.addActor(timer);
        stage.addActor(timerLabel);

        // Built here but only put on the stage by render during a between-round pause.
        nextRoundLabel = new Label("", UiHelper.getInfoLabelStyle());
        nextRoundLabel.setPosition(0, AssetLoader.designHeight / 2 + 10);
        nextRoundLabel.setWidth(AssetLoader.designWidth);
        nextRoundLabel.setAlignment(Align.center);


        layoutActors();
        playBattleMusic();
        addSpeedButton();
    }


    /**
     * The constructor calls this before show() has created timerLabel, which is why the colour
     * reset checks for null.
     */
    public void startLevel(int level) {
        finished = false;
        roundTimer = 0;
        timeLimit = battle.timeBonus;
        this.level = level;


        // Undoes the red colour that render applies in the last five seconds.
        if (timerLabel != null)
            timerLabel.setColor(Color.WHITE);

    }

    @Override
    public boolean keyDown(int keyCode) {
        super.keyDown(keyCode);
        if (keyCode == Keys.BACK || keyCode == Keys.BACKSPACE) {
            // touchHeld keeps one held BACK from toggling pause repeatedly until it is cleared
            // elsewhere; with the result window up, BACK does nothing.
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
    public void render(float arg0) {
        super.render(arg0);
        this.game.batch.C();
        this.game.batch.F(bgTexture1, -5, -5);
        this.game.batch.F(bgTexture2, -35, -50);
        this.game.batch.h();

        // Pause, defeat and timeout all set isPause, so this block stops updating; the stage is
        // still drawn below.
        if (!UiHelper.isPause && !finished) {
            boolean timeOver = false;
            // 타이머 표시 및 업데이트
            int remainingTime = (int) (timeLimit - elapsed);
            if (remainingTime <= 0) {
                timeOver = true;
                timerLabel.setText("00:00");
            } else {
                String timStr;
                // For example, 75 s gives "01:15", and 8 s gives "00:08" with the label turned red
                // because it is at or below 5.
                if (remainingTime > 59) {
                    int mins = remainingTime / 60;
                    int secs = remainingTime % 60;
                    timStr = "0" + mins + ":" + ((secs < 10) ? "0" + secs : secs);
                } else {
                    String secs;
                    if (remainingTime < 10) {
                        if (remainingTime <= 5) {
                            timerLabel.setColor(Color.RED);
                        }
                        secs = "0" + remainingTime;
                    } else {
                        secs = "" + remainingTime;
                    }
                    timStr = "00:" + secs;
                }
                timerLabel.setText(timStr);
            }
            // debugMode is set during the between-round pause, so the pause is not charged against
            // the time limit.
            if (!UiHelper.debugMode)
                elapsed += Time.timer.getDelta();

            // Check for defeat or time over
            if (UiHelper.audioController.getValue() <= 0 || timeOver) {
                UiHelper.isPause = true;

                if (resultWindow == null) {
                    Window.WindowStyle style = new Window.WindowStyle();
                    style.titleFont = AssetLoader.defaultFont;
                    style.stageBackground = UiHelper.getBlackDrawable();
                    // Gets the current wave and the start time; the null check above keeps it to a
                    // single dialog.
                    resultWindow = new GameOverDialog("", style, this.game, battle.getWave(), startTime, 'O', saveData, 0, 0L, null);

                    stage.addActor(resultWindow);
                }
            }

            drawRange();

            if (battle.hasMonsters()) {// Fight!
                battle.update(arg0);
            } else {
                // Waits until every effect has finished before the pause starts counting.
                if (effects.size == 0) {
                    roundTimer += arg0;
                    // debugMode doubles as a once-per-gap latch: the label is shown and the round
                    // recorded only on the first frame of the pause.
                    if (!UiHelper.debugMode) {
                        UiHelper.debugMode = true;
                        if (nextRoundLabel.getStage() == null) {
                            nextRoundLabel.setText("NEXT ROUND");
                            stage.addActor(nextRoundLabel);
                        }
                        try {
                            SaveData.getInstance().markOrdealRound(battle.getWave());
                            int rd = SaveData.getInstance().getLastOrdealRound();
                            // Raises the saved best round only: with a saved 12 and wave 15, 15 is
                            // stored; once the saved value reaches 40 it is left alone.
                            if (battle.getWave() >= rd && rd < maxRound)
                                SaveData.getInstance().setLastOrdealRound(battle.getWave());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After one second the latch is cleared and the label removed; wave 40 yields
                    // 41 > maxRound, so the run ends with the reward dialog instead of a new wave.
                    if (roundTimer >= 1f) {
                        UiHelper.debugMode = false;
                        roundTimer = 0;
                        nextRoundLabel.remove();
                        int rd = battle.getWave() + 1;
                        if (rd > maxRound) {
                            finished = true;
                            RewardDialog3 resultWindow2 = new RewardDialog3("", UiHelper.createWindowStyle(), this.game, 'O', null);
                            resultWindow2.setup(false, battle.getWave(), saveData);
                            stage.addActor(resultWindow2);
                        } else {
                            battle.loadWave(rd);
                        }
                    }
                }
            }

            // accumulate hold time while a tap is armed
            if (holdTime < 2.0f && tapArmed) {
                holdTime += arg0;
            }

        }
        // Runs every frame, paused or not, so finished effects are still removed and the stage
        // keeps animating.
        removeFinishedEffects();
        stage.act(arg0);
        stage.draw();

    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // The touch coordinates are ignored; the base handlers track the gesture state.
        return handleTouchDown();
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return handleTouchHold();
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int keyCode) {
        super.touchUp(x, y, pointer, keyCode);
        // Runs the base touch-up first, then the hold/tap release handling.
        return handleTouchUp();
    }

}
