/*
 * Game-over popup that drops in with a bounce, tilts a skull, plays a game-over sound and then
 * decides where play goes next. The constructor builds retry and quit buttons, a score or
 * elapsed-time line depending on play mode, and a gold reward box. In mode 'I' it also looks up a
 * score tier, grants that tier's stones and gold through DataManager and shows them. init resets
 * the animation, timer text and gold text so the same dialog can be shown again. draw counts frame
 * time, and 3.5 seconds after the last reset it moves on by itself: mode 'D' with the "defence2"
 * option restarts at a reduced wave, and every other case returns to MainScreen.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.screen.DefenceScreen;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.screen.OrdealScreen;
import com.zalnerex.dh.game.defence.screen.RaidScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class GameOverDialog extends WindowDialog {
    GdxGame gdxGame;

    char playMode;
    /**
     * Seconds of drawing since construction or the last init; draw moves on once this reaches 3.5.
     */
    float lastTime = 0f;
    /**
     * Drops the content table to its resting height. init builds a new action with the same
     * target, duration and easing.
     */
    MoveToAction moveAction;
    Label timeLabel;
    Label RewardLabel;
    Image skull;
    /**
     * Read when retry is pressed in raid mode, so a value set by setServerTime after construction
     * is the one passed to RaidScreen.
     */
    private long serverTime = 0;
    private int wave = 0;
    /**
     * May be null; in that case retry and the automatic restart build a new DefenceScreen instead
     * of advancing this one.
     */
    private DefenceScreen defenceScreen;
    private boolean isLeaveMode = false;

    public GameOverDialog(String title, Window.WindowStyle windowStyle, GdxGame gdxGame, int wave, long prevGameTime,
                          final char playMode, final JsonValue jsonInfo, final int lastClearLevel, long score, DefenceScreen defenceScreen) {
        super(title, windowStyle);
        this.gdxGame = gdxGame;
        this.playMode = playMode;
        lastTime = 0f;
        this.wave = wave;
        this.defenceScreen = defenceScreen;
        // Starts 500x650, horizontally centered and partly below the screen; moveAction then lifts
        // the content table to HEIGHT/2 - 280 over 0.8 s with bounceOut easing.
        setBounds(Assets.WIDTH / 2 - 250, -100, 500, 650);

        setModal(true);
        setMovable(false);
        setResizable(false);

        final Color labelColor = GameUtils.getLabelColor1();

        moveAction = Actions.action(MoveToAction.class);
        moveAction.setPosition(0, Assets.HEIGHT / 2 - 280);
        moveAction.setDuration(0.8f);
        moveAction.setInterpolation(Interpolation.bounceOut);

        Table contentTable = new Table();

        contentTable.add(new Image(GameUtils.getAtlas("gui").findRegion("game_over")));

        skull = new Image(GameUtils.getAtlas("gui").findRegion("skull"));
        // Added with addActor, so it keeps this absolute position instead of being placed by the
        // table layout.
        skull.setPosition(220, 365);
        contentTable.addActor(skull);

        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        btnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BTN_set_Restart")));
        btnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BTN_set_Restart_Pressed")));

        // 시련 모드는 남은 횟수가 없으면 다시하기 버튼을 만들지 않음
        boolean isFree = true;
        Table btnTable = new Table();
        // Modes other than 'D', 'R' and 'O' never get a retry button, which leaves quit as the
        // only button in btnTable.
        if(this.playMode == 'D' || this.playMode == 'R'
				|| this.playMode == 'O') {
            if (this.playMode == 'O') {
                if (DataManager.getInstance().getOrdealCnt() <= 0)
                    isFree = false;
            }

            if (isFree) {
                ImageButton btn = new ImageButton(btnStyle);    // 다시하기
                btn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Effects from the failed run are cleared before the current screen is
                        // reused or replaced.
                        GameUtils.effectStage.clear();
                        if (GameOverDialog.this.playMode == 'D') {
                            if(GameOverDialog.this.defenceScreen != null) {
                                // With a live DefenceScreen, the same wave restarts in place
                                // through nextWave with 'A' and the popup hides; otherwise a fresh
                                // DefenceScreen starts at that wave.
                                GameOverDialog.this.defenceScreen.nextWave('A', GameOverDialog.this.wave);
                                hide(null);
                            } else {
                                GameOverDialog.this.gdxGame.setScreen(new DefenceScreen(GameOverDialog.this.gdxGame, GameOverDialog.this.wave));
                            }
                        } else if (GameOverDialog.this.playMode == 'R') {
                            GameOverDialog.this.gdxGame.setScreen(new RaidScreen(GameOverDialog.this.gdxGame, jsonInfo, GameOverDialog.this.wave, lastClearLevel, serverTime));
                        } else if (GameOverDialog.this.playMode == 'O') {
                            GameOverDialog.this.gdxGame.setScreen(new OrdealScreen(GameOverDialog.this.gdxGame, jsonInfo, GameOverDialog.this.wave));
                        }
                    }
                });
                btnTable.add(btn).width(145).height(60).padRight(10);
            }
        }

        btnStyle = new ImageButton.ImageButtonStyle();
        btnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit")));
        btnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));

        ImageButton btn = new ImageButton(btnStyle);    // 포기
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Quit stops only the game-over sound and returns to MainScreen with the current
                // play mode.
                SoundManager.getInstance().stopSound("gameOver");
                GameOverDialog.this.gdxGame.setScreen(new MainScreen(GameOverDialog.this.gdxGame, GameOverDialog.this.playMode));
            }
        });
        btnTable.add(btn).width(145).height(60);
        btnTable.setPosition(250, 40);
        getContentTable().addActor(btnTable);

        // Stamped now, so the elapsed time shown below ends at the moment the popup is built.
        GameUtils.playEndTime = TimeUtils.millis();
        // Modes 'I' and 'B' show the final score with comma grouping instead of a play timer.
        if(this.playMode == 'I' || this.playMode == 'B') {
            Image iconImg = new Image(GameUtils.getAtlas("gui").findRegion("TEXT_total_score"));    // 아이콘
            iconImg.setPosition(180, 190);
            contentTable.addActor(iconImg);

            Label timerLabel = new Label(String.format(Locale.KOREA, "%,d", score), GameUtils.getLabelStyleNum1());
            timerLabel.setWidth(150);
            timerLabel.setAlignment(Align.center);
            timerLabel.setPosition(180, 190 - 33);
            timerLabel.setColor(labelColor);
            contentTable.addActor(timerLabel);
        } else {
            Image iconImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));    // 아이콘
            iconImg.setPosition(170, 195 - 25);
            contentTable.addActor(iconImg);

            // 시간
            int playHour = 0;
            int playMin = 0;
            int playSec = 0;
            StringBuffer sb = new StringBuffer();
            if(prevGameTime > 0) {
                // Converts elapsed milliseconds to whole seconds and splits them into hours,
                // minutes and seconds. For example, 3,725,000 ms gives 3725 s, which is 1 h, 2 min
                // and 5 s, and each part goes through fillZeroString with width 2. A prevGameTime
                // of 0 or less shows all zeros.
                long remainTime = (GameUtils.playEndTime - prevGameTime) / 1000;
                long playHourL = (remainTime / 3600);
                playHour = (int)(playHourL == 0 ? 0 : playHourL);
                playMin = (int) ((remainTime % 3600) / 60);
                playSec = (int) (remainTime % 60);

                sb.append(GameUtils.fillZeroString(Integer.toString(playHour), 2));
                sb.append(":");
                sb.append(GameUtils.fillZeroString(Integer.toString(playMin), 2));
                sb.append(":");
                sb.append(GameUtils.fillZeroString(Integer.toString(playSec), 2));
            } else {
                sb.append("00:00:00");
            }

            timeLabel = new Label(sb.toString(), GameUtils.getLabelStyleNum1());
            timeLabel.setPosition(195 + 20, 190 - 15);
            timeLabel.setColor(labelColor);
            contentTable.addActor(timeLabel);
        }

        Image dottedImg = new Image(GameUtils.getAtlas("gui").findRegion("dotted_line"));   // 선
		// In mode 'I', the divider sits 15 lower and the reward row 10 lower than in other modes.
		if(this.playMode == 'I') {
			dottedImg.setPosition(15, 145 - 15);
		} else {
			dottedImg.setPosition(15, 145);
		}
		contentTable.addActor(dottedImg);

        Table rewardTable = new Table();
		if(this.playMode == 'I') {
			rewardTable.setPosition(0, 20);
		} else {
			rewardTable.setPosition(0, 30);
		}
		rewardTable.setWidth(500);
		rewardTable.setHeight(100);

		Table goldTable = new Table();
		goldTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
		Label goldNameLable = new Label(GameUtils.getLocale().get("other.reward.gold1"), GameUtils.getLabelStyleDefaultTextKo());
		goldNameLable.setWidth(150);
		goldNameLable.setAlignment(Align.center);
		goldNameLable.setPosition(0, 80 - 30);
		goldTable.addActor(goldNameLable);

		Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));   // 골드 아이콘
		goldImg.setPosition(8, 6);
		goldTable.addActor(goldImg);

		// Gold earned during the run; in mode 'I' this text is later rewritten to include the tier
		// gold.
		RewardLabel = new Label(String.format(Locale.KOREA, "%,d", GameUtils.playGold), GameUtils.getLabelStyleNum1());
		RewardLabel.setWidth(140);
		RewardLabel.setAlignment(Align.center);
		RewardLabel.setPosition(10, 9);
		goldTable.addActor(RewardLabel);

        rewardTable.add(goldTable).width(150).height(90);

        if(this.playMode == 'I') {
            long maxScore = 0l;
            int reward = 0;
            int rewardGold = 0;

            // 점수 이상인 첫 구간의 보상, 없으면 마지막 구간의 보상
            JsonValue rewardJsonArray = DataManager.getInstance().getInfiniteRewardJson();
            // Example: with tiers at scores 1000 and 5000, a player score of 3000 stops on 5000,
            // and a score of 9000 also ends on 5000 once the loop runs out. An empty array leaves
            // both rewards at 0.
            for(JsonValue rewardJson : rewardJsonArray) {
                maxScore = rewardJson.getLong("score");

                reward = rewardJson.getInt("reward");
                rewardGold = rewardJson.getInt("rewardGold");
                if(score <= maxScore)   // 점수와 레벨과의 관계
                    break;
            }

            try {
                // The grant happens in the constructor, so each dialog built in mode 'I' grants
                // once, and init does not grant again. A failure is only printed, and the labels
                // below are refreshed anyway.
                DataManager.getInstance().setInfiniteStone(true, reward);
                DataManager.getInstance().setGold(true, rewardGold);
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextManager.getInstance().refreshLabelInfiniteStone();
            TextManager.getInstance().refreshLabelGold();
            // Shows run gold plus tier gold in the gold box.
            RewardLabel.setText(String.format(Locale.KOREA, "%,d", GameUtils.playGold + rewardGold));

			// 무한 보상 영역
			Table infiniteTable = new Table();
			infiniteTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
			goldNameLable = new Label(GameUtils.getLocale().get("other.reward.infinite"), GameUtils.getLabelStyleDefaultTextKo());
			goldNameLable.setWidth(150);
			goldNameLable.setAlignment(Align.center);
			goldNameLable.setPosition(0, 80 - 30);
			infiniteTable.addActor(goldNameLable);

			goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone"));   // 무한 아이콘
			goldImg.setPosition(8, 6);
			infiniteTable.addActor(goldImg);

			goldNameLable = new Label(Integer.toString(reward), GameUtils.getLabelStyleNum1());
			goldNameLable.setWidth(140);
			goldNameLable.setAlignment(Align.center);
			goldNameLable.setPosition(10, 9);
			infiniteTable.addActor(goldNameLable);

			rewardTable.add(infiniteTable).width(150).height(90).padLeft(20);
        }

        contentTable.addActor(rewardTable);

        getContentTable().add(contentTable);

        // The skull's tilt of -10 degrees over 0.6 s starts only after the drop-in finishes,
        // because both run in one sequence.
        getContentTable().addAction(Actions.sequence(moveAction, Actions.run(new Runnable() {
            @Override
            public void run() {
                RotateByAction action = Actions.action(RotateByAction.class);
                action.setDuration(0.6f);
                action.setAmount(-10);
                skull.addAction(action);
            }
        })));

        // Music and all sounds stop first, so the game-over sound plays alone at 0.7 volume.
        SoundManager.getInstance().stopMusic();     // 사운드 정지
        SoundManager.getInstance().stopSound();     // 사운드 정지
        SoundManager.getInstance().playSoundPoolPass("gameOver", 0.7f);
    }

    /**
     * Reuses this dialog for another game over. timeLabel exists only when the constructor ran in
     * a mode other than 'I' or 'B', so callers rely on such a dialog. Unlike the constructor, the
     * elapsed time ends at the current clock rather than at playEndTime, and no mode 'I' reward is
     * granted.
     */
    public void init(int wave, long prevGameTime) {
        // Moving the content table back to y 0 and the skull back to rotation 0 lets the drop and
        // the tilt replay from their start.
        getContentTable().setY(0);
        skull.setRotation(0);
        this.wave = wave;
        // Restarts the 3.5 s countdown that draw checks.
        lastTime = 0;
        int playHour = 0;
        int playMin = 0;
        int playSec = 0;
        StringBuffer sb = new StringBuffer();
        if(prevGameTime > 0) {
            long remainTime = (TimeUtils.millis() - prevGameTime) / 1000;
            long playHourL = (remainTime / 3600);
            playHour = (int)(playHourL == 0 ? 0 : playHourL);
            playMin =  (int)((remainTime % 3600) / 60);
            playSec = (int)(remainTime % 60);

            sb.append(GameUtils.fillZeroString(Integer.toString(playHour), 2));
            sb.append(":");
            sb.append(GameUtils.fillZeroString(Integer.toString(playMin), 2));
            sb.append(":");
            sb.append(GameUtils.fillZeroString(Integer.toString(playSec), 2));
        } else {
            sb.append("00:00:00");
        }
        timeLabel.setText(sb.toString());

        // Shows plain run gold; any tier gold shown by the constructor is not added here.
        RewardLabel.setText(String.format(Locale.KOREA, "%,d", GameUtils.playGold));

        moveAction = Actions.moveTo(0, Assets.HEIGHT / 2 - 280, 0.8f, Interpolation.bounceOut);

        getContentTable().addAction(Actions.sequence(moveAction, Actions.run(new Runnable() {
            @Override
            public void run() {
                RotateByAction action = Actions.action(RotateByAction.class);
                action.setDuration(0.6f);
                action.setAmount(-10);
                skull.addAction(action);
            }
        })));

        SoundManager.getInstance().stopMusic();     // 사운드 정지
        SoundManager.getInstance().stopSound();     // 사운드 정지
        // Same sound reset as the constructor, but the sound plays at 0.9.
        SoundManager.getInstance().playSoundPoolPass("gameOver", 0.9f);
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setIsLeaveMode(boolean isLeaveMode) {
        this.isLeaveMode = isLeaveMode;
    }

    /**
     * Besides drawing, this adds each frame's time to lastTime. Only init resets lastTime, so once
     * it passes 3.5 s the transition below runs on every frame that this dialog is still drawn.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        lastTime += Gdx.graphics.getDeltaTime();
        if(lastTime >= 3.5f) {
            SoundManager.getInstance().stopSound("gameOver");

            if(playMode == 'D') {
                // With the "defence2" option on, defence mode restarts by itself at 99% of the
                // wave, rounded down and at least 1. Wave 150 gives 148, wave 50 gives 49, and
                // wave 1 gives 0, which is raised to 1.
                boolean isRecovery = DataManager.getInstance().getOption("defence2");
                if (isRecovery) {
                    int tempWave = (wave * 99) / 100;
                    if (tempWave <= 1) tempWave = 1;

                    if(GameOverDialog.this.defenceScreen != null) {
                        // Reuses the current screen through nextWave with 'B' when one was given;
                        // otherwise a new DefenceScreen starts at the reduced wave.
                        defenceScreen.nextWave('B', tempWave);
                        hide(null);
                    } else {
                        gdxGame.setScreen(new DefenceScreen(gdxGame, tempWave));
                    }
                } else
                    gdxGame.setScreen(new MainScreen(gdxGame, playMode));
            }  else {
                gdxGame.setScreen(new MainScreen(gdxGame, playMode));
            }
        }
    }
}
