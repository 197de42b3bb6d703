/*
 * Shows the end-of-game panel: its content slides up, a skull image then tilts, a game-over sound
 * plays, and after 3.5 seconds of drawing the dialog moves to another screen by itself. The
 * constructor builds everything from the mode character: the restart and quit buttons, either a
 * score or an elapsed time, the gold total and, for mode 'I', a reward tier that is looked up and
 * credited to SaveData. reset reuses a shown instance by rewinding the slide, the timer and the
 * labels, and draw adds each frame's delta time to the timer field that reset clears. setStartTime
 * has to be called before a restart in mode 'R' for BossLevelScreen to get a start time other than
 * 0.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster2.BossLevelScreen;
import app.monster2.LevelScreen;
import app.monster2.MainScreen;
import app.monster2.WaveStage;
import core2.Time;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.audio.HudLabels;
import ui.AppContext;
import util.Easing;
import util2.Clock;
import util2.DataNode;

public class GameOverDialog extends BaseDialog {
    /**
     * Kept as fields because reset rewrites these labels and the skull's rotation; timerLabel is
     * created only for modes other than 'I' and 'B'.
     */
    Label timerLabel;
    Label goldLabel;
    Image skullImage;
    AppContext game;
    /**
     * Slide of the content table; the constructor's instance comes from the Actions pool, and
     * reset stores a new one here.
     */
    MoveToAction moveAction;
    /**
     * Stage handed to the restart targets; draw derives a lower stage from it for the automatic
     * restart.
     */
    private int stageId;
    /**
     * Screen the game was lost on, and it may be null; when it is set, mode 'D' restarts it in
     * place instead of building a new WaveStage.
     */
    private WaveStage previousScreen;
    /** Mode of the finished game; decides the restart target and whether a time or a score is shown. */
    char mode;
    /**
     * Seconds this dialog has been drawn, summed in draw; reaching 3.5 triggers the automatic
     * exit.
     */
    float timer;
    /**
     * Handed to BossLevelScreen on a mode 'R' restart; it stays 0 until setStartTime is called.
     */
    private long startTime = 0L;

    /**
     * startTs is a millisecond timestamp on the Clock.now() scale used for the elapsed time, and 0
     * or less shows a zero clock; stage and level are used only by the 'R' and 'O' restarts; score
     * is shown for modes 'I' and 'B' and picks the reward tier for 'I'.
     */
    public GameOverDialog(String title, WindowStyle windowStyle, AppContext game, int stageId, long startTs, char mode,
                          final DataNode stage, final int level, final long score, WaveStage previousScreen) {
        super(title, windowStyle);
        this.game = game;
        this.mode = mode;
        this.timer = 0f;
        this.stageId = stageId;
        this.previousScreen = previousScreen;

        // x = designWidth/2 - 250 centres the 500-wide window, so a design width of 1280 gives x =
        // 390; the window starts at y = -100 and its content table slides up.
        setBounds(AssetLoader.designWidth/2-250, -100f, 500f, 650f);

        setModal(true);
        setMovable(false);
        setResizable(false);

        Color grayColor = UiHelper.createGrayColor();

        moveAction = Actions.action(MoveToAction.class);
        // The content table moves to y = designHeight/2 - 280 over 0.8 s with the slideIn easing,
        // and the sequence at the end of the constructor tilts the skull once it arrives.
        moveAction.setPosition(0f, AssetLoader.designHeight/2-280);
        moveAction.setDuration(0.8f);
        moveAction.setInterpolation(Easing.slideIn);

        Table contentTbl = new Table();
        Image image = new Image(UiHelper.getAtlas("gui").findRegion("game_over"));
        contentTbl.add(image);

        skullImage = new Image(UiHelper.getAtlas("gui").findRegion("skull"));
        // Added with addActor, so it keeps this fixed position over the game-over picture instead
        // of taking a table cell.
        skullImage.setPosition(220f, 365f);
        contentTbl.addActor(skullImage);

        ImageButton.ImageButtonStyle restartButtonStyle = new ImageButton.ImageButtonStyle();
        restartButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("BTN_set_Restart")));
        restartButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("BTN_set_Restart_Pressed")));

        Table buttonTable = new Table();

        // The restart button exists only for modes 'D', 'R' and 'O', and for 'O' only while
        // SaveData reports an ordeal count above 0; otherwise the quit button stands alone in the
        // row.
        if ((mode == 'D' || mode == 'R' || mode == 'O') && !(mode == 'O' && SaveData.getInstance().getOrdealCnt()<=0)) {
            Button restartBtn = new ImageButton(restartButtonStyle);
            restartBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The shared saved values are cleared before any restart path runs.
                    UiHelper.savedValues.clear();
                    if (GameOverDialog.this.mode == 'D') {
                        if (GameOverDialog.this.previousScreen != null) {
                            // Reuses the lost screen with restartWave('A', stageId) and hides the
                            // dialog, unlike the automatic restart in draw, which passes 'B' and a
                            // lowered stage.
                            GameOverDialog.this.previousScreen.restartWave('A', GameOverDialog.this.stageId);
                            GameOverDialog.this.hide(null);
                        } else {
                            GameOverDialog.this.game.setScreen(new WaveStage(GameOverDialog.this.game, GameOverDialog.this.stageId));
                        }
                    } else if (GameOverDialog.this.mode == 'R') {
                        // The boss screen gets the stored startTime field, not the startTs
                        // constructor argument.
                        GameOverDialog.this.game.setScreen(new BossLevelScreen(GameOverDialog.this.game, stage, GameOverDialog.this.stageId, level, startTime));
                    } else if (GameOverDialog.this.mode == 'O') {
                        GameOverDialog.this.game.setScreen(new LevelScreen(GameOverDialog.this.game, stage, GameOverDialog.this.stageId));
                    }
                }
            });
            buttonTable.add(restartBtn).width(145f).height(60f).padRight(10f);
        }

        ImageButton.ImageButtonStyle exitButtonStyle = new ImageButton.ImageButtonStyle();
        exitButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit")));
        exitButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));
        Button exitBtn = new ImageButton(exitButtonStyle);
        exitBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The game-over sound is stopped before returning to MainScreen with the same
                // mode.
                SoundManager.getInstance().stopSound("gameOver");
                GameOverDialog.this.game.setScreen(new MainScreen(GameOverDialog.this.game, GameOverDialog.this.mode));
            }
        });
        buttonTable.add(exitBtn).width(145f).height(60f);

        buttonTable.setPosition(250f, 40f);

        getContentTable().addActor(buttonTable);

        // Stores the moment the dialog was built in the shared UiHelper.startTime; the elapsed
        // time below is measured up to this value.
        UiHelper.startTime = Clock.now();

        if (mode == 'I' || mode == 'B') {
            Image imageScore = new Image(UiHelper.getAtlas("gui").findRegion("TEXT_total_score"));
            imageScore.setPosition(180f, 190f);
            contentTbl.addActor(imageScore);

            // Formats with grouping separators, so a score of 1234567 shows as 1,234,567.
            Label scoreNumLabel = new Label(String.format(Locale.KOREA, "%,d", score), UiHelper.getSubLabelStyle());
            scoreNumLabel.setWidth(150f);
            scoreNumLabel.setAlignment(Align.center);
            scoreNumLabel.setPosition(180f, 157f);
            scoreNumLabel.setColor(grayColor);
            contentTbl.addActor(scoreNumLabel);
        } else {
            Actor timerIcon = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
            timerIcon.setPosition(170f, 170f);
            contentTbl.addActor(timerIcon);

            StringBuffer sb = new StringBuffer();
            if (startTs > 0) {
                // Timestamps are in milliseconds. For example, a start 3,725,000 ms earlier gives
                // 3725 s, which is hour 1; the 125 s left give minute 2 and second 5, and each
                // part is then padded by UiHelper.padLeft.
                long secondDiff = (UiHelper.startTime - startTs) / 1000;
                long tmpVal = secondDiff / 3600;
                int hour = (int) (tmpVal == 0 ? 0 : tmpVal);
                secondDiff = secondDiff % 3600;
                tmpVal = secondDiff / 60;
                int minute = (int) (tmpVal == 0 ? 0 : tmpVal);
                int second = (int) (secondDiff % 60);

                sb.append(UiHelper.padLeft(Integer.toString(hour), 2)).append(":");
                sb.append(UiHelper.padLeft(Integer.toString(minute), 2)).append(":");
                sb.append(UiHelper.padLeft(Integer.toString(second), 2));
            } else {
                sb.append("00:00:00");
            }
            timerLabel = new Label(sb.toString(), UiHelper.getSubLabelStyle());
            timerLabel.setPosition(215f, 175f);
            timerLabel.setColor(grayColor);
            contentTbl.addActor(timerLabel);
        }

        Image lineImg = new Image(UiHelper.getAtlas("gui").findRegion("dotted_line"));
        // Mode 'I' adds a second reward box, and in that mode the dotted line sits 15 units lower
        // and the gold row 10 units lower.
        if (mode == 'I') {
            lineImg.setPosition(15f, 130f);
        } else {
            lineImg.setPosition(15f, 145f);
        }
        contentTbl.addActor(lineImg);

        Table goldTbl = new Table();
        if (mode == 'I') {
            goldTbl.setPosition(0f, 20f);
        } else {
            goldTbl.setPosition(0f, 30f);
        }
        goldTbl.setWidth(500f);
        goldTbl.setHeight(100f);

        Table goldInnerTbl = new Table();
        goldInnerTbl.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Menu_3_empty"))));

        Label goldLabel0 = new Label(UiHelper.getBundle().get("other.reward.gold1"), UiHelper.getBoldLabelStyle());
        goldLabel0.setWidth(150f);
        goldLabel0.setAlignment(Align.center);
        goldLabel0.setPosition(0f, 50f);
        goldInnerTbl.addActor(goldLabel0);

        Image goldImage0 = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
        goldImage0.setPosition(8f, 6f);
        goldInnerTbl.addActor(goldImage0);

        // Shows UiHelper.goldCount as it stands; in mode 'I' this text is overwritten with the
        // reward added.
        goldLabel = new Label(String.format(Locale.KOREA, "%,d", UiHelper.goldCount), UiHelper.getSubLabelStyle());
        goldLabel.setWidth(140f);
        goldLabel.setAlignment(Align.center);
        goldLabel.setPosition(10f, 9f);
        goldInnerTbl.addActor(goldLabel);

        goldTbl.add(goldInnerTbl).width(150f).height(90f);

        if (mode == 'I') {
            int gainGold = 0;
            int gainInfiniteStone = 0;
            long maxScore = 0l;
            int savedGold = 0;
            int savedInfinite = 0;

            // The first tier whose score reaches the final score gives the reward; past every tier, the last one applies.
            DataNode.JsonIterator ji = SaveData.getInstance().getInfiniteRewardTable().iterator();
            while (ji.hasNext()) {
                DataNode next = ji.next();
                maxScore = next.getLong("score");
                savedInfinite = next.getInt("reward");
                savedGold = next.getInt("rewardGold");
                if (score <= maxScore) {
                    gainInfiniteStone = savedInfinite;
                    gainGold = savedGold;
                    break;
                }
            }

            // Handles a score above the last tier, where the loop ends without a break. With tiers
            // (1000, 1 stone, 100 gold) and (5000, 3, 500), a score of 3000 stops at the second
            // tier and gets 3 and 500. A score of 8000 ends the loop with maxScore 5000 and falls
            // back to 3 and 500. An empty table leaves both gains at 0.
            if (gainInfiniteStone <= 0 && score > maxScore) {
                gainInfiniteStone = savedInfinite;
                gainGold = savedGold;
            }
            // A failure to save is only printed; the dialog still shows the rewards below.
            try {
                SaveData.getInstance().addInfiniteStone(true, gainInfiniteStone);
                SaveData.getInstance().addGold(true, gainGold);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The HUD labels are refreshed after the save so that they pick up the new gold.
            HudLabels.getInstance().clearLabels();
            HudLabels.getInstance().refreshGold();

            // Shows UiHelper.goldCount plus this reward, so 1,200 held and 500 gained shows 1,700.
            goldLabel.setText(String.format(Locale.KOREA, "%,d", UiHelper.goldCount+gainGold));

            Table infiniteInnerTbl = new Table();
            infiniteInnerTbl.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Menu_3_empty"))));

            Label infiniteLabel0 = new Label(UiHelper.getBundle().get("other.reward.infinite"), UiHelper.getBoldLabelStyle());
            infiniteLabel0.setWidth(150f);
            infiniteLabel0.setAlignment(Align.center);
            infiniteLabel0.setPosition(0f, 50f);
            infiniteInnerTbl.addActor(infiniteLabel0);

            Image infiniteImage0 = new Image(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone"));
            infiniteImage0.setPosition(8f, 6f);
            infiniteInnerTbl.addActor(infiniteImage0);

            // Shows only the stones gained by this game, not a total.
            Label label0 = new Label(Integer.toString(gainInfiniteStone), UiHelper.getSubLabelStyle());
            label0.setWidth(140f);
            label0.setAlignment(Align.center);
            label0.setPosition(10f, 9f);
            infiniteInnerTbl.addActor(label0);

            goldTbl.add(infiniteInnerTbl).width(150f).height(90f).padLeft(20f);
        }

        contentTbl.addActor(goldTbl);

        getContentTable().add(contentTbl);
        // The skull's -10 degree turn over 0.6 s is queued behind the slide, so it starts only
        // once the content table has arrived.
        getContentTable().addAction(Actions.sequence(moveAction, Actions.run(new Runnable() {
            @Override
            public void run() {
                RotateByAction rotateAction = Actions.action(RotateByAction.class);
                rotateAction.setDuration(0.6f);
                rotateAction.setAmount(-10f);
                skullImage.addAction(rotateAction);
            }
        })));

        // All music and sounds stop before the game-over sound plays at volume 0.7.
        SoundManager.getInstance().stopAllMusic();
        SoundManager.getInstance().stopAllSounds();
        SoundManager.getInstance().playSoundNowAt("gameOver", 0.7f);
    }

    /**
     * Rewinds a shown dialog for another game over: the content goes back to y = 0, the skull
     * stands upright, the timer returns to 0, a new elapsed time is measured from startTs to
     * Clock.now(), and the gold label returns to UiHelper.goldCount. Mode, score and rewards are
     * not recomputed.
     */
    public void reset(int stageId, long startTs) {
        getContentTable().setY(0f);
        skullImage.setRotation(0f);
        this.stageId = stageId;
        timer = 0f;

        StringBuffer sb = new StringBuffer();
        if (startTs > 0) {
            long secondDiff = (Clock.now() - startTs) / 1000;
            long tmpVal = secondDiff / 3600;
            int hour = (int) (tmpVal == 0 ? 0 : tmpVal);
            secondDiff = secondDiff % 3600;
            tmpVal = secondDiff / 60;
            int minute = (int) (tmpVal == 0 ? 0 : tmpVal);
            int second = (int) (secondDiff % 60);

            sb.append(UiHelper.padLeft(Integer.toString(hour), 2)).append(":");
            sb.append(UiHelper.padLeft(Integer.toString(minute), 2)).append(":");
            sb.append(UiHelper.padLeft(Integer.toString(second), 2));
        } else {
            sb.append("00:00:00");
        }

        // Needs timerLabel, which exists only when the constructor ran in a mode other than 'I' or
        // 'B'.
        timerLabel.setText(sb.toString());
        goldLabel.setText(String.format(Locale.KOREA, "%,d", UiHelper.goldCount));

        // A fresh moveAction with the same settings is queued, because the first one went back to
        // its pool when its sequence ended.
        moveAction = Actions.moveTo(0f, AssetLoader.designHeight/2-280, 0.8f, Easing.slideIn);
        getContentTable().addAction(Actions.sequence(moveAction, Actions.run(new Runnable() {
            @Override
            public void run() {
                RotateByAction rotateAction = Actions.action(RotateByAction.class);
                rotateAction.setDuration(0.6f);
                rotateAction.setAmount(-10f);
                skullImage.addAction(rotateAction);
            }
        })));

        SoundManager.getInstance().stopAllMusic();
        SoundManager.getInstance().stopAllSounds();
        // Here the game-over sound plays at 0.9, louder than the constructor's 0.7.
        SoundManager.getInstance().playSoundNowAt("gameOver", 0.9f);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The timer grows only while the dialog is being drawn, so time spent off stage does not
        // count toward the 3.5 s.
        super.draw(batch, parentAlpha);

        // After 3.5 seconds the dialog moves on by itself.
        timer += Time.graphics.getDeltaTime();
        if (timer >= 3.5f) {
            SoundManager.getInstance().stopSound("gameOver");
            if (mode == 'D') {
                // With the defence2 option on, mode 'D' restarts automatically at a lower stage;
                // with the option off, or in any other mode, the dialog returns to MainScreen.
                if (SaveData.getInstance().isOptionOn("defence2")) {
                    // Integer division keeps 99 percent rounded down: stage 50 gives 49, stage 200
                    // gives 198, and stage 1 gives 0, which the clamp raises to 1.
                    int newStageId = stageId*99/100;
                    if (newStageId <= 1) {
                        newStageId = 1;
                    }
                    if (previousScreen != null) {
                        previousScreen.restartWave('B', newStageId);
                        this.hide(null);
                    } else {
                        game.setScreen(new WaveStage(game, newStageId));
                    }
                } else {
                    game.setScreen(new MainScreen(game, mode));
                }
            } else {
                game.setScreen(new MainScreen(game, mode));
            }
        }
    }
}
