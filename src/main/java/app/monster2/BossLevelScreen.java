/*
 * Runs a timed boss battle and ends it either with a defeat dialog or with a clear and a reward.
 * The constructor reads the time limit and this level's entry from the level data and loads its
 * wave into a MonsterSpawner. show builds the countdown display, and render then drives the whole
 * fight each frame. Defeat comes when the audioController value reaches zero or the countdown runs
 * out. Clear comes when no monsters and no effects remain; after a 1.5 s banner, finished is set,
 * which stops the battle loop and back-key handling for good.
 */
package app.monster2;

import util2.Clock;
import util2.DataNode;

import core2.Time;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.dialog.GameOverDialog;
import app.dialog.RewardDialog3;
import game.audio.MonsterSpawner;
import ui.AppContext;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;

/**
 * Boss-battle screen that uses mode 'R' for the stage, the spawner and both end dialogs.
 */
public class BossLevelScreen extends BattleScreen2 {

    /**
     * Defeat dialog, built at most once in render; keyDown checks whether it is on the stage.
     */
    GameOverDialog dialog;


    private Label messageLabel;
    private Label timerLabel;
    /**
     * Seconds spent in the empty-field state before the reward dialog opens; reset to 0 when it
     * opens.
     */
    private float clearDelay = 0f;
    private boolean finished = false; // Prevents re-entry after stage clear
    private String levelName = null;
    private int timeLimit = 300;
    private int levelIndex = 0;
    private boolean bonusEnabled = false;
    /**
     * Clear time passed in by the caller; at defeat, render adds the time elapsed since the
     * decrypted token before giving it to the dialog.
     */
    private long clearTime = 0;
    /**
     * Seconds counted up against timeLimit, only while the game is neither paused nor finished.
     */
    public float elapsedTime = 0f;
    DataNode levelData;
    DataNode levelNode;
    private TextureRegion bgTexture;
    private TextureRegion castleTexture;

    public BossLevelScreen(AppContext game, DataNode levelData, int levelProgress, int levelIndex, long clearTime) {
        super(game);
        stopSounds();
        this.levelData = levelData;
        this.levelIndex = levelIndex;
        this.clearTime = clearTime;
        timeLimit = levelData.getInt("limitTime");
        // For example, levelProgress 4 with levelIndex 2 enables the bonus, while equal values
        // leave it off; the flag only reaches saveRaidClear.
        if (levelProgress > levelIndex) {
             bonusEnabled = true;
        }
        super.startStage('R');
        // Row of the level table keyed by levelProgress as text; it gives the background name and
        // is passed on to the save and the reward dialog.
        levelNode = levelData.child("levelTbl").child(Integer.toString(levelProgress));
        String bgName = levelNode.getString("bg");
        battle = new MonsterSpawner(stage, monsters, monsterGroup, cannons, effects, expBar, levelData, 'R');
        battle.loadWave(levelProgress);
        bgTexture = UiHelper.getAtlas("bg").findRegion(bgName);
        castleTexture = UiHelper.getAtlas("bg").findRegion("castle");
    }

    @Override
    public void show() {
        super.show();
        Actor priceLabel = new Image(UiHelper.getAtlas("gui").findRegion("Price_entry_bg"));
        priceLabel.setBounds(AssetLoader.designWidth/2 - 90, AssetLoader.designHeight - 110, 180, 45);
        Actor timerImg = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
        timerImg.setPosition(AssetLoader.designWidth/2 - 80, AssetLoader.designHeight - 102.5f);
        timerLabel = new Label("", UiHelper.getSubLabelStyle());
        timerLabel.setAlignment(Align.center);
        timerLabel.setBounds(AssetLoader.designWidth / 2 - 90, AssetLoader.designHeight - 110, 180, 45);
        stage.addActor(priceLabel);
        stage.addActor(timerImg);
        stage.addActor(timerLabel);

        // Created here but not added to the stage; render adds it with the clear text and removes
        // it when the reward opens.
        messageLabel = new Label("", UiHelper.getInfoLabelStyle());
        messageLabel.setPosition(0, AssetLoader.designHeight / 2 + 10);
        messageLabel.setWidth(AssetLoader.designWidth);
        messageLabel.setAlignment(Align.center);
        layoutActors();
        playBattleMusic();
        addSpeedButton();
    }

    @Override
    public boolean keyDown(int keyCode) {
        super.keyDown(keyCode);

        if (finished) {
            return false;
        }

        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DEL) {
            // touchHeld blocks repeats until it is cleared elsewhere, so holding the key toggles
            // the pause window only once.
            if (touchHeld) return false;
            touchHeld = true;
            // While the defeat dialog is shown, the back key can neither open nor close the pause
            // window.
            if (dialog != null && dialog.getStage() != null) {
                return false;
            }
            if (pauseWindow.getStage() != null) {
                pauseWindow.hide(null);
                // isPause is the pause flag: true stops the timer and battle
                // updates in render.
                UiHelper.isPause = false;
            } else {
                UiHelper.isPause = true;
                UiHelper.showCentered(stage, pauseWindow);
            }
        }
        return false;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        game.batch.begin();
        game.batch.draw(bgTexture, -5.0f, -5.0f);
        game.batch.draw(castleTexture, -35.0f, -50.0f);
        game.batch.end();

        if (!UiHelper.isPause && !finished) {
            // Whole seconds left, rounded toward zero: with timeLimit 300 and elapsedTime 75.4,
            // remain is 224, shown as "03:44"; with 45 left it shows "00:45".
            int remain = (int) (timeLimit - elapsedTime);

            boolean isTimeOver;
            if (remain <= 0) {
                timerLabel.setText("00:00");
                isTimeOver = true;
            } else {
                String text;
                if (remain > 59) {
                     int minute = remain / 60;
                     int leftSec = remain % 60;
                     String secString = leftSec < 10 ? "0" + leftSec : String.valueOf(leftSec);
                     text = "0" + minute + ":" + secString;
                } else {
                     text = "00:" + remain;
                }
                timerLabel.setText(text);
                isTimeOver = false;
            }

            // Added after the label is set, so the label shows the time as it was at the start of
            // this frame.
            elapsedTime += Time.DeltaTimer.getDeltaTime();

            // Setting isPause freezes the loop; the dialog == null check keeps a second
            // defeat dialog from being made.
            if (UiHelper.audioController.getValue() <= 0.0f || isTimeOver) {
                UiHelper.isPause = true;
                if (dialog == null) {
                    Window.WindowStyle style = new Window.WindowStyle();
                    style.titleFont = AssetLoader.defaultFont;
                    style.stageBackground = UiHelper.getBlackDrawable();
                    dialog = new GameOverDialog("", style, game, battle.getWave(), startTime, 'R', levelData, levelIndex, 0, null);
                    try {
                         // The token is decrypted and parsed as a long; if this throws, the trace
                         // is printed and clearTime keeps its passed-in value.
                         long timeValue = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
                         clearTime = clearTime + Clock.now() - timeValue;
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
                    dialog.setStartTime(clearTime);
                    stage.addActor(dialog);
                }
            }

            drawRange();

            // The pause set just above only takes effect from the next frame, so the battle still
            // updates on the frame of defeat.
            if (battle.hasMonsters()) {
                battle.update(delta);
            } else {
                if (effects.size == 0) {
                    // Delay before next level triggers
                    clearDelay += delta;

                    // debugMode marks the clear sequence as started, so the tower bar is locked,
                    // the banner shown and saveRaidClear called only once per clear.
                    if (!UiHelper.debugMode) {
                        UiHelper.debugMode = true;

                        towerBar.dragging = false;
                        towerBar.setTouchable(Touchable.disabled);

                        if (messageLabel.getStage() == null) {
                            messageLabel.setText("BOSS CLEAR");
                            stage.addActor(messageLabel);
                            UiHelper.mainGroup.clear();
                        }

                        UiHelper.saveRaidClear(levelData.key, clearTime, battle.getWave(), bonusEnabled, levelNode);
                    }

                    // At about 60 fps, clearDelay reaches 1.5 after roughly 90 frames of empty
                    // field; then finished is set and this whole block stops running.
                    if (clearDelay >= 1.5f) {
                        clearDelay = 0f;
                        messageLabel.remove();
                        UiHelper.debugMode = false;
                        finished = true;

                        // The reward dialog lives in a local, so the dialog field still refers
                        // only to the defeat dialog.
                        RewardDialog3 dialog = new RewardDialog3("", UiHelper.createWindowStyle(), game, 'R', null);

                        dialog.setup(false, battle.getWave(), levelNode);
                        stage.addActor(dialog);
                    }
                }
            }

            // While a tap is armed, holdTime grows until it reaches 2 s, from which the base
            // class's touch handlers can tell a short tap from a long press.
            if (holdTime < 2.0f && tapArmed) {
                holdTime += delta;
            }
        }

        removeFinishedEffects();

        // The stage acts and draws even while paused or finished, so the dialogs added above keep
        // working.
        stage.act(delta);
        stage.draw();

        updateOverlay();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Raw coordinates are ignored; each touch event goes to the inherited handler, which reads
        // its own input state.
        return handleTouchDown();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return handleTouchHold();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        super.touchUp(screenX, screenY, pointer, button);
        return handleTouchUp();
    }
}
