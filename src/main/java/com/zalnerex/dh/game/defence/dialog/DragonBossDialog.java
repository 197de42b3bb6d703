/*
 * Runs the dialog for the daily dragon boss mode. It shows a looping dragon animation, the level
 * and reward cells for the stored round, a best score, a play counter and a countdown to the end
 * of the current 86400-second period. init must run before show, because show, serverTimeRefresh
 * and draw use the labels and buttons that init creates. show estimates the server clock and calls
 * serverTimeRefresh, which either fills the reward cells at once or first fetches a fresh server
 * time on a worker thread when the stored period has run out. draw then advances the serverTime
 * field against bossTime to drive the countdown. Worker threads hand their results back to the
 * render thread through Gdx.app.postRunnable before any widget is changed.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.ImageActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TouchItemBuy;
import com.zalnerex.dh.game.defence.screen.BossScreen;
import com.zalnerex.dh.game.defence.screen.GameLodingScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Modal, fixed window. The rank button and the play button share the reward marker
 * rewardActiveImg: while that marker is visible, pressing either button claims the pending ranking
 * reward instead of doing its usual job.
 */
public class DragonBossDialog extends WindowDialog{

    public InputDialog inputDialog;
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;

    private GdxGame gdxGame;

    /**
     * Kept from init and passed on to RankDialog.init when the ranking window is first created.
     */
    private boolean isDev;

    /**
     * Used only as the denominator in the "( used / limit )" text on the play button. It does not
     * cap anything in this class.
     */
    private final int playLimit = 10;

    /**
     * Selects the rank button branch. When true, it uses the in-game ranking and reward claim;
     * when false, it uses the commonHelper leaderboard sign-in and display calls.
     */
    private boolean isServer = true;
    /**
     * When true, the play button enforces the network, user id and pending reward checks.
     * showRewardBox also greys out the reward cells from round 4 on.
     */
    private boolean isRankPlay = true;

    private ImageButton playBtn;
    private ImageButton rankBtn;
    private Label rankTxt;
    private Label playCntLabel;
    private Label timeLabel;
    private Label bestScore;
    private Label currentRoundLabel;

    /**
     * Created lazily by serverRaidRewardCheck and set back to null once a reward is claimed or
     * dropped. A non-null, visible marker is the flag meaning a ranking reward is waiting.
     */
    private Image rewardActiveImg = null;


    Table rightTbl;

    JsonValue bossInfo;
    /**
     * Iterator over the reward array of the shown round. It is replaced on every showRewardBox
     * call.
     */
    JsonValue.JsonIterator rewardIter = null;

    private Animation<TextureRegion> effect;
    /**
     * Seconds accumulated by draw. The looping animation uses it to pick its frame.
     */
    private float effectTime = 0;

    /**
     * Wall-clock millis of the last countdown tick. show resets it to 0 so the first draw after
     * opening updates the label immediately.
     */
    private long checkTime = 0;
    /**
     * Estimated server clock in millis. It is set by serverTimeRefresh and advanced by 1000 on
     * each one-second tick in draw.
     */
    private long serverTime = 0;
    /**
     * Start of the current boss period in millis, as stored in DataManager. 0 means it is unknown
     * or being refreshed, and draw skips the countdown while it is 0.
     */
    private long bossTime = 0;
    /**
     * Length of one boss period in seconds (24 * 60 * 60).
     */
    private final int bossCycle = 86400;

    public RankDialog rankDialog;

    ObjectMap<String, WindowDialog> mapDialog;
    TouchItemBuy touchItemBuy;
    /**
     * Builds the dragon idle animation only. The widgets are created later by init.
     */
    public DragonBossDialog(String title, Window.WindowStyle windowStyle, GdxGame gdxGame, ObjectMap<String, WindowDialog> map) {
        super(title, windowStyle);
        this.gdxGame = gdxGame;
        this.mapDialog = map;

        // Places the inherited exit button at this offset from the window.
        super.exitBtn(775.0f, -75.0f);

        setModal(true);
        setMovable(false);
        setResizable(false);

        // The frames come from regions dragonIdle1 through dragonIdle33 of the dragon atlas. That
        // atlas must already be loaded in Assets.manager, or get throws.
        TextureRegion[] effectTR = new TextureRegion[33];
        TextureAtlas effectAtlas = Assets.manager.get("image/effect/other/dragon.atlas", TextureAtlas.class);
        for(int i = 0; i < effectTR.length; i++) {
            effectTR[i] = effectAtlas.findRegion("dragonIdle"+(i+1));
            if(i == 0) {
                // The window takes the pixel size of the first animation frame.
                setBounds(0.0f, 0.0f, effectTR[i].getRegionWidth(), effectTR[i].getRegionHeight());
            }
        }
        // At 0.05 s per frame, the 33 frames loop every 1.65 s.
        effect = new Animation<>(0.05f, effectTR);
    }

    /**
     * Builds every widget and its listeners. Most children are placed with addActor and fixed
     * bounds, not as table cells, so their coordinates are absolute inside their parent. The
     * playBtn starts disabled and is only enabled by serverTimeRefresh.
     */
    public void init(boolean isDev) {
        this.isDev = isDev;

        Table mainTable = new Table();
        mainTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
        mainTable.setBounds(50.0f, 75.0f, 730.0f, 420.0f);

        // Per-round boss data, keyed by the round number as a string. Each entry holds a "reward"
        // array, which is read by showRewardBox and passed on to the boss screens.
        bossInfo = DataManager.getInstance().getDefenceJson().get("bossTbl");

        Color color = new Color(0.0f, 0.0f, 0.0f, 0.3f);
        Image colorImg = new Image(GameUtils.getColoredDrawable(280, 170, color));
        colorImg.setBounds(30.0f, 150.0f, 670.0f, 250.0f);

        Image leftBgImg = new Image(GameUtils.getAtlas("gui").findRegion("heroPanelA"));
        leftBgImg.setBounds(50.0f, 160.0f, 280.0f, 170.0f);

        Image stageImg = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_board_short"));
        stageImg.setBounds(50.0f, 330.0f, 280.0f, 60.0f);

        String stage = GameUtils.getLocale().get("other.dragonBoss");

        Label.LabelStyle labelStyle = GameUtils.getLabelStyleDefaultTextKo2();

        Label stageLabel = new Label(stage, labelStyle);
        stageLabel.setAlignment(Align.center);
        stageLabel.setBounds(50.0f, 330.0f, 280.0f, 60.0f);

        mainTable.addActor(colorImg);
        mainTable.addActor(leftBgImg);
        mainTable.addActor(stageImg);
        mainTable.addActor(stageLabel);

        Label.LabelStyle labelStageStyle = GameUtils.getLabelStyleNum1();

        currentRoundLabel = new Label("", labelStageStyle);
        currentRoundLabel.setBounds(80.0f, 280.0f, 100.0f, 60.0f);

        mainTable.addActor(currentRoundLabel);

        Table leftBotTbl = new Table().left();
        leftBotTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE3rd_grade"))));
        leftBotTbl.setBounds(30.0f, 90.0f, 320.0f, 50.0f);

        Label.LabelStyle labelStyle2 = GameUtils.getLabelStyleNum2();

        Label bestTitleScore = new Label("Best Score : ", labelStyle2);
        bestTitleScore.setColor(Color.GOLD);

        // The best score is formatted with Korean-locale digit grouping, so 1234567 shows as
        // "1,234,567".
        this.bestScore = new Label(String.format(Locale.KOREA, "%,d", DataManager.getInstance().getBossScore()), labelStyle2);
        leftBotTbl.add(bestTitleScore).padLeft(20).padRight(5);
        leftBotTbl.add(bestScore);

        mainTable.addActor(leftBotTbl);

        ImageButton.ImageButtonStyle rankBtnStyle = new ImageButton.ImageButtonStyle();
        rankBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        rankBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));

        rankBtn = new ImageButton(rankBtnStyle);
        rankBtn.setBounds(30.0f, 27.0f, 320.0f, 55.0f);

        Image timerImg = new Image(GameUtils.getAtlas("icon").findRegion("trophy_icon"));
        timerImg.setPosition(10, 10);
        rankBtn.addActor(timerImg);

        rankTxt = new Label(GameUtils.getLocaleStr("other.rankShow"), labelStyle);
        rankTxt.setBounds(60.0f, 0.0f, 70.0f, 55.0f);
        rankBtn.addActor(rankTxt);

        // The whole handler runs in a try, so an exception is printed and the click has no further
        // effect.
        rankBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                try {

                    // With no network, a toast is shown and nothing else happens.
                    if (isServer) {
                        if (!GameUtils.commonHelper.isNetwork()) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.connection"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;
                        }
                        // A visible reward marker turns this button into the claim button. It is
                        // disabled first so repeated clicks cannot start a second claim while
                        // raidReward's worker is running.
                        if (rewardActiveImg != null && rewardActiveImg.isVisible()) {
                            rankBtn.setDisabled(true);
                            raidReward();
                        } else {
                            // The ranking window is created and initialised once, then reused on
                            // later clicks.
                            if (rankDialog == null) {
                                WindowStyle windowStyle = new WindowStyle();
                                windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                windowStyle.stageBackground = GameUtils.stageBackGround();

                                rankDialog = new RankDialog("", windowStyle);
                                rankDialog.init(isDev);

                            }
                            rankDialog.show(getStage(), null);
                            rankDialog.setBounds(Assets.WIDTH / 2 - 450, Assets.HEIGHT / 2 - 325, 900, 650);
                        }
                    } else {
                        // Signs in first if needed, otherwise shows the leaderboard. Each click
                        // performs only one of the two.
                        if (GameUtils.commonHelper != null) {

                            if (!GameUtils.commonHelper.isSignedInGPGS()) {
                                GameUtils.commonHelper.loginGPGS();
                            } else {
                                GameUtils.commonHelper.showLeaderboardGPGS();
                            }
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mainTable.addActor(rankBtn);

        Image rankImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        rankImg.setPosition(170, 12);

        timeLabel = new Label("00:00:00", GameUtils.getLabelStyleNum2());
        timeLabel.setBounds(210.0f, 12.0f, 100.0f, 30.0f);

        rankBtn.addActor(rankImg);
        rankBtn.addActor(timeLabel);

        // Holds the reward cells. showRewardBox clears and refills it for each round or period.
        rightTbl = new Table();
        rightTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("AttendanceCountingbg"))));
        rightTbl.setBounds(360.0f, 160.0f, 320.0f, 190.0f);

        mainTable.addActor(rightTbl);

        ImageTextButton.ImageTextButtonStyle rewardBtnStyle = new ImageTextButton.ImageTextButtonStyle();
        rewardBtnStyle.font = Assets.defaultFont;
        rewardBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("COIN_UI_board")));

        ImageTextButton rewardBtn = new ImageTextButton(GameUtils.getLocale().get("other.reward"), rewardBtnStyle);
        rewardBtn.setBounds(450.0f, 345.0f, 140.0f, 35.0f);

        mainTable.addActor(rewardBtn);

        ImageButton.ImageButtonStyle playBtnStyle = new ImageButton.ImageButtonStyle();
        playBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        playBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        playBtnStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        touchItemBuy = new TouchItemBuy(350.0f, 10.0f);

        mainTable.addActor(touchItemBuy);

        getContentTable().addActor(mainTable);

        // Added to the content table, not to mainTable, so its bounds are relative to the content
        // table.
        playBtn = new ImageButton(playBtnStyle);

        playBtn.setDisabled(true);

        playBtn.setBounds(335.0f, 0.0f, 160.0f, 70.0f);

        // The counter text is set from DataManager here. After that it is only refreshed when
        // serverTimeRefresh detects a new period.
        playCntLabel = new Label("( " + DataManager.getInstance().getBossCnt() + " / " + playLimit + " )", GameUtils.getLabelStyleNum2());
        playCntLabel.setColor(Color.GOLD);
        playCntLabel.setBounds(0.0f, 40.0f, 160.0f, 20.0f);
        playCntLabel.setAlignment(Align.center);

        playBtn.addActor(playCntLabel);

        Label playLabel = new Label(GameUtils.getLocale().get("other.play"), GameUtils.getLabelStyleDefaultTextKo());
        playLabel.setBounds(0.0f, 18.0f, 160.0f, 20.0f);
        playLabel.setAlignment(Align.center);

        playBtn.addActor(playLabel);

        // Checks run in a fixed order, and each failure stops the click: network, a registered
        // user id, any pending reward claim, the remaining play count, and free item space for
        // rounds 1 to 4. Only after all of them does it ask the server whether play may start.
        playBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {


                // These three checks apply only in ranking play. With isRankPlay false, the click
                // goes straight to the play count check.
                if (isRankPlay) {

                    if (!GameUtils.commonHelper.isNetwork()) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.connection"));
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                        return;
                    }

                    // With no user id yet, an InputDialog created once is initialised with mode
                    // 'R' and shown instead of starting play.
                    if (!DataManager.getInstance().isUserId()) {
                        if (inputDialog == null) {
                            WindowStyle windowStyle = new WindowStyle();
                            windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                            windowStyle.stageBackground = GameUtils.stageBackGround();

                            inputDialog = new InputDialog("", windowStyle, mapDialog);

                        }
                        // init is called on every click, not only on creation, so the dialog is
                        // reset each time it is reopened.
                        inputDialog.init('R');
                        inputDialog.show(getStage(), null);
                        inputDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 130, 500, 260);
                        return;
                    }

                    // A pending ranking reward must be claimed before play can start. Exceptions
                    // from raidReward are printed, and the click still returns.
                    if (rewardActiveImg != null && rewardActiveImg.isVisible()) {
                        rankBtn.setDisabled(true);
                        try {
                            raidReward();
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }


                // With no plays left, the button is disabled so it stays off until
                // serverTimeRefresh re-enables it.
                if (DataManager.getInstance().getBossCnt() <= 0) {
                    playBtn.setDisabled(true);
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.infiniteCnt"), 3.0f);
                    getStage().addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                    return;
                }

                // A stored round of 0 or below is treated as round 1 for the item check only. The
                // screens are still passed the value straight from DataManager.
                int round = DataManager.getInstance().getBossRound();

                if (round <= 0) {
                    round = 1;
                }

                // Rounds 1 to 4 are refused while the item count has reached its maximum. For
                // example, 30 of 30 items on round 2 shows the itemMax toast, while round 5 is not
                // checked.
                if ((round == 1 || round == 2 || round == 3 || round == 4) &&
                    DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3.0f);
                    getStage().addActor(toastMessage);
                    if (GameUtils.poolArray != null) {
                        GameUtils.poolArray.add(toastMessage);
                    }
                    return;
                }

                // The toast is kept final so that the posted runnable can re-init the same toast
                // with the outcome.
                final ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                toastMessage.init(GameUtils.getLocale().get("other.timeCheck"), 10.0f);
                getStage().addActor(toastMessage);
                if (GameUtils.poolArray != null) {
                    GameUtils.poolArray.add(toastMessage);
                }

                // postRunnable defers the raidCheck call to the render thread's next frame. By
                // then the waiting toast has already been added to the stage.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sends the code 'D' with the user id. The reply is read as a
                            // comma-separated string.
                            String raidCheckStr = GameUtils.commonHelper.raidCheck('D', DataManager.getInstance().getUserId());

                            // An empty reply, any reply not starting with "true" other than
                            // "version" or "check", and any exception all end in the "error.again"
                            // toast.
                            if (raidCheckStr.length() > 0) {
                                if (raidCheckStr.startsWith("true")) {
                                    String[] raidCheckStrArr = raidCheckStr.split(",");

                                    // A "true" reply must carry the token as its second
                                    // comma-separated field, for example "true,abc" stores "abc".
                                    // A reply of just "true" throws here and is caught as an
                                    // error.
                                    String token = raidCheckStrArr[1];
                                    DataManager.getInstance().setToken(token);

                                    // If the dragon death atlas is not loaded yet, the loading
                                    // screen is shown with mode 'B'. Otherwise the boss screen
                                    // opens directly.
                                    if (!Assets.manager.isLoaded("image/effect/monster/dragonDie.atlas")) {
                                        gdxGame.setScreen(new GameLodingScreen(gdxGame, 'B', bossInfo, DataManager.getInstance().getBossRound()));
                                    } else {
                                        gdxGame.setScreen(new BossScreen(gdxGame, bossInfo, DataManager.getInstance().getBossRound()));
                                    }
                                } else if (raidCheckStr.equals("version")) {
                                    // The same toast is re-inited with a 3-second message instead
                                    // of a new one being added.
                                    toastMessage.init(GameUtils.getLocaleStr("error.version"), 3.0f);
                                } else if (raidCheckStr.equals("check")) {
                                    toastMessage.init(GameUtils.getLocaleStr("error.serverCheck"), 3.0f);
                                } else {
                                    toastMessage.init(GameUtils.getLocaleStr("error.again"), 3.0f);
                                }
                            } else {
                                toastMessage.init(GameUtils.getLocaleStr("error.again"), 3.0f);
                            }
                        }catch(Exception e) {
                            if (toastMessage != null) {
                                toastMessage.init(GameUtils.getLocaleStr("error.again"), 3.0f);
                            }
                        }
                    }
                });
            }
        });

        getContentTable().addActor(playBtn);

        // Below wave 150, the play area is covered by a dimmed image and a label. The disabled
        // play button stays underneath them.
        if (!isCheckPlayBtn()) {
            Image colorPlayImg0 = new Image(GameUtils.stageBackGround());
            colorPlayImg0.setBounds(55.0f, 0.0f, 720.0f, 70.0f);
            getContentTable().addActor(colorPlayImg0);

            Label clearLabel = new Label("WAVE 150 CLEAR", GameUtils.getLabelStyleNum1());
            clearLabel.setBounds(55.0f, 0.0f, 720.0f, 70.0f);
            clearLabel.setAlignment(Align.center);
            getContentTable().addActor(clearLabel);
        }

    }

    /**
     * True once the last cleared defence wave is 150 or more. This gates the play button and the
     * reward check.
     */
    public boolean isCheckPlayBtn() {
        return DataManager.getInstance().getDefenceLastClearWave() >= 150;
    }

    /**
     * Shows the rewards of the stored round in rightTbl. From round 4 on in ranking play, it shows
     * round 3's rewards under a dimming overlay and blanks the level label. For example, round 5
     * reads bossInfo "3", while round 2 reads bossInfo "2" with "Lv. 2".
     */
    public void showRewardBox() {
        boolean isRank = false;

        int round = DataManager.getInstance().getBossRound();

        if (round >= 4 && isRankPlay) {
            isRank = true;
            currentRoundLabel.setText("");
            round = 3;
        } else {
            currentRoundLabel.setText("Lv. " + round);
        }

        // The reward cells are rebuilt for the current round on every call. The old cells are
        // cleared first, so they are not duplicated and a new round or day shows its own rewards.
        rightTbl.clearChildren();
        // The round's entry must exist in bossTbl with a "reward" array, or this line throws.
        rewardIter = bossInfo.get(Integer.toString(round)).get("reward").iterator();
        int count = 0;
        while (rewardIter.hasNext()) {
            JsonValue reward = rewardIter.next();

            final Table table = new Table();
            TextureAtlas.AtlasRegion atlasRegion = GameUtils.getAtlas("gui").findRegion("Attendance_Reward_bg_simple");

            TextureRegion textureRegion = new TextureRegion(atlasRegion);
            table.setBackground(new TextureRegionDrawable(textureRegion));

            // The reward type chooses the icon: 'G' gets the gold box with a grouped amount, 'H'
            // gets the hero box, and 'I' gets item box 2 for itemType 'A' or item box 1 for any
            // other itemType. Any other type gets only an empty count label.
            char type = reward.getChar("type");

            String rewardStr = "";
            Label.LabelStyle rewardLabelStyle = GameUtils.getLabelStyleNum2();
            Label rewardCntLabel = new Label(rewardStr, rewardLabelStyle);

            if (type == 'G') {
                TextureAtlas.AtlasRegion rewardAtlasRegion = GameUtils.getAtlas("icon").findRegion("boxGold");
                Image rewardImg = new Image(rewardAtlasRegion);
                table.add(rewardImg).padBottom(15.0f);
                rewardStr = String.format(Locale.KOREA, "%,d", reward.getInt("reward"));
                rewardCntLabel.setText(rewardStr);
            } else if (type == 'H') {
                TextureAtlas.AtlasRegion rewardAtlasRegion = GameUtils.getAtlas("icon").findRegion("boxHero1");
                Image rewardImg = new Image(rewardAtlasRegion);
                table.add(rewardImg).padBottom(15.0f);
                rewardCntLabel.setText(reward.getString("reward"));
            } else if (type == 'I') {
                char itemType = reward.getChar("itemType");

                if (itemType == 'A') {
                    TextureAtlas.AtlasRegion rewardAtlasRegion = GameUtils.getAtlas("icon").findRegion("boxItem2");
                    Image rewardImg = new Image(rewardAtlasRegion);
                    table.add(rewardImg).padBottom(15.0f);
                    rewardCntLabel.setText(reward.getString("reward"));
                } else {
                    TextureAtlas.AtlasRegion rewardAtlasRegion = GameUtils.getAtlas("icon").findRegion("boxItem1");
                    Image rewardImg = new Image(rewardAtlasRegion);
                    table.add(rewardImg).padBottom(15.0f);
                    rewardCntLabel.setText(reward.getString("reward"));
                }
            }

            // Only the first cell gets 15 units of right padding, which spaces it from the
            // following cells.
            if (count == 0) {
                rightTbl.add(table).width(125.0f).height(140.0f).padRight(15.0f);
            } else {
                rightTbl.add(table).width(125.0f).height(140.0f);
            }
            count++;

            rewardCntLabel.setAlignment(Align.center);

            table.row();
            table.add(rewardCntLabel).width(125.0f).height(20.0f);

            // Hero and item rewards get an info icon. Pressing it shows a popup with the two grade
            // chances, made from "per". For example, per 20 shows the normal grade at 80% and the
            // higher grade at 20%.
            if (type == 'I' || type == 'H') {

                TextureAtlas.AtlasRegion exclimationRegion =GameUtils.getAtlas("icon").findRegion("Exclamation_mark_yellow");
                ImageActor exclimationImg = new ImageActor(exclimationRegion, 10, 85, 10);
                table.addActor(exclimationImg);

                int per = reward.getInt("per");

                final Table infoTbl = new Table().center();

                TextureAtlas.AtlasRegion atlasRegionBg = GameUtils.getAtlas("gui").findRegion("Attendance_Counting_bg");
                TextureRegion textureRegionBg = new TextureRegion(atlasRegionBg);
                infoTbl.setBackground(new TextureRegionDrawable(textureRegionBg));
                infoTbl.setBounds(5.0f, 50.0f, 115.0f, 80.0f);
                infoTbl.setVisible(false);

                String gradeStr = GameUtils.getLocale().get("item.gradeN") + " " + (100 - per) +"%";
                Label.LabelStyle labelStyle = GameUtils.getLabelStyleDefaultTextKo2();
                Label gradeTitleLabel = new Label(gradeStr, labelStyle);
                gradeTitleLabel.setColor(Color.WHITE);

                Label.LabelStyle labelStylePer = GameUtils.getLabelStyleDefaultTextKo2();
                Label gradeMyLabel = new Label("", labelStylePer);

                if (type == 'H') {
                    gradeMyLabel.setColor(Color.GOLD);
                    gradeMyLabel.setText(GameUtils.getLocale().get("hero.gradeR") + " " + per +"%");
                } else {
                    gradeMyLabel.setColor(0.2f, 0.35f, 1.0f, 1.0f);
                    gradeMyLabel.setText(GameUtils.getLocale().get("item.gradeM") + " " + per +"%");
                }

                infoTbl.add(gradeTitleLabel).padBottom(4.0f).row();
                infoTbl.add(gradeMyLabel);

                table.addActor(infoTbl);

                // touchDown returns true so this listener also receives touchUp. As a result, the
                // popup is visible only while the icon is held.
                exclimationImg.addListener(new InputListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        infoTbl.setVisible(true);

                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        infoTbl.setVisible(false);
                    }
                });
            }
        }

        // The dimming image is added on top of the cells, covering the whole reward area.
        if (isRank) {
            Drawable stageBG = GameUtils.stageBackGround();
            Image colorPlayImg0 = new Image(stageBG);
            colorPlayImg0.setBounds(5.0f, 5.0f, 310.0f, 180.0f);
            rightTbl.addActor(colorPlayImg0);
        }
    }

    /**
     * Refuses to open when no server time has been recorded. It shows a connection toast on the
     * effect stage and returns null, so callers can get null back.
     */
    @Override
    public Dialog show(final Stage stage, Action action) {
        SoundManager.getInstance().playSound("battle");

        if (GameUtils.serverTime == null) {
            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.connection"));
            GameUtils.effectStage.addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
            return null;
        }

        // Refreshes the item purchase widget before the dialog appears.
        if (touchItemBuy != null) {
            touchItemBuy.refresh();
        }

        Dialog dialog = super.show(stage, action);

        // An exception from the refresh is shown as a toast, but the dialog stays open.
        try {
            serverTimeRefresh();
        }catch(Exception e) {
            e.printStackTrace();
            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.error01"));
            stage.addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
        }
        // Reset after serverTimeRefresh so that draw performs its first countdown tick on the next
        // frame.
        checkTime = 0;

        return dialog;
    }

    /**
     * Decides whether the stored boss period is still running. If so, it fills the rewards, sets
     * the clock and may enable play and check for a pending reward right away. If not, it clears
     * bossTime and asks the server for the current time on a worker thread, and the posted result
     * then starts a new period or keeps the old one. Both GameUtils time strings must decrypt to
     * numbers, or this throws to show.
     */
    public void serverTimeRefresh() throws Exception {
        long beginServer = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
        long serverCheckTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
        // Estimates the server clock by adding the local millis elapsed since the server time was
        // recorded. For example, recorded local 1,000,000, server 5,000,000 and local now
        // 1,030,000 give 5,030,000.
        long currentTime = TimeUtils.millis() - beginServer + serverCheckTime;

        bossTime = DataManager.getInstance().getBossTime();

        // The first time there is no stored period, its start is taken from the server time
        // converted with the "yyyy-MM-dd" pattern and saved.
        if (bossTime == 0) {
            bossTime = GameUtils.getServerTimeConvert(serverCheckTime, "yyyy-MM-dd");
            DataManager.getInstance().setBossTime(bossTime);
        }

        // For example, with 90,000 seconds between the estimated clock and bossTime, 90000 >=
        // 86400, so the period is treated as over and a fresh server time is fetched.
        if ((currentTime - bossTime) / 1000L >= bossCycle) {
            // Zeroing bossTime stops draw's countdown until the worker's posted result sets it
            // again.
            bossTime = 0;

            final ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
            progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
            getStage().addActor(progressBarDialog);

            // The network call runs off the render thread. Its outcome is posted back with
            // postRunnable before any label or button is touched.
            Thread waitThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The fresh time is also stored in GameUtils for later show calls.
                        final String str = GameUtils.commonHelper.getCurrentTime();
                        GameUtils.setServerTime(str);

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {

                                if (GameUtils.progressBarDialog != null) {
                                    GameUtils.progressBarDialog.endMsg();
                                }
                                // A null time string only closes the progress dialog. bossTime
                                // then stays 0, and no rewards are shown.
                                if (str != null) {
                                    long longServerTime = Long.parseLong(str);
                                    serverTime = longServerTime;

                                    try {
                                        long saveBossTime = DataManager.getInstance().getBossTime();
                                        // This compares against the server time itself, not the
                                        // local estimate. The estimate can cross the boundary even
                                        // when the server has not.
                                        if ((longServerTime - saveBossTime) / 1000L >= bossCycle) {
                                            bossTime = GameUtils.getServerTimeConvert(longServerTime, "yyyy-MM-dd");
                                            DataManager.getInstance().setBossTime(bossTime);

                                            showRewardBox();

                                            // Only the shown labels are reset here. The stored
                                            // best score and play count are not changed in this
                                            // class.
                                            bestScore.setText("0");
                                            playCntLabel.setText("( " + DataManager.getInstance().getBossCnt() + " / " + playLimit + " )");
                                            currentRoundLabel.setText("Lv. 1");

                                            // A pending reward is looked for only when a previous
                                            // period was stored, so a first-ever period skips the
                                            // check.
                                            if (isCheckPlayBtn() && saveBossTime > 0) {
                                                serverRaidRewardCheck();
                                            }
                                        } else {
                                            // The server says the stored day has not ended yet, so
                                            // its start is kept and the countdown and rewards run.
                                            bossTime = saveBossTime;
                                            showRewardBox();
                                        }

                                        // The play button is enabled only for players past wave
                                        // 150 who still have plays left.
                                        if (isCheckPlayBtn() && DataManager.getInstance().getBossCnt() > 0) {
                                            playBtn.setDisabled(false);
                                        }

                                    }catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }catch(Exception e) {
                        e.printStackTrace();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (GameUtils.progressBarDialog != null) {
                                    GameUtils.progressBarDialog.endMsg();
                                }
                                // If fetching the server time fails, the progress dialog is closed
                                // and the boss window is hidden.
                                hide(null);
                            }
                        });
                    }
                }
            });

            waitThread.start();
        } else {

            // The period is still running, so the rewards are drawn at once and the local estimate
            // is used as the clock.
            showRewardBox();

            serverTime = currentTime;

            if (isCheckPlayBtn()) {

                if (DataManager.getInstance().getBossCnt() > 0) {
                    playBtn.setDisabled(false);
                }

                serverRaidRewardCheck();
            }
        }
    }

    /**
     * Shows the reward marker when a ranking reward date is stored, differs from the current
     * period's date, and is less than three days older. An older date is cleared instead. It
     * returns true only when the marker is shown.
     */
    public boolean serverRaidRewardCheck() throws Exception {
        String saveBossRewardDate = DataManager.getInstance().getBossReward();

        String saveBossDate = GameUtils.convertDate(DataManager.getInstance().getBossTime(), "yyyyMMdd");

        // There is nothing to claim when no reward date is stored, when it is the current period's
        // date, or when the period date converts to "0".
        if (saveBossRewardDate.equals("") || saveBossRewardDate.equals(saveBossDate) || saveBossDate.equals("0")) {
            return false;
        }

        Calendar beforeDate  = GameUtils.convertStrToCalendar(saveBossRewardDate, "yyyyMMdd");
        Calendar afterDate  = GameUtils.convertStrToCalendar(saveBossDate, "yyyyMMdd");

        // Despite its name, the value holds the gap in seconds. Two days apart gives 172800, which
        // is under 259200, so the marker shows.
        long diffDays = (afterDate.getTimeInMillis() - beforeDate.getTimeInMillis()) / 1000L;

        if (diffDays < 3L * 24L * 60L * 60L) {
            rankTxt.setText(GameUtils.getLocaleStr("other.rankReward"));

            // The marker is created and attached to rankBtn only once, even if this runs again.
            if (rewardActiveImg == null) {
                rewardActiveImg = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
                rewardActiveImg.setPosition(142.0f, 15);
                rankBtn.addActor(rewardActiveImg);
            }
            return true;
        }

        // A reward older than three days is dropped by clearing the stored date.
        DataManager.getInstance().setBossReward("");

        return false;
    }

    /**
     * Claims the stored ranking reward. A worker thread gets the real server time and sends the
     * code 'D', the reward date and that time to commonHelper.raidReward. The reply is handled on
     * the render thread, which also re-enables rankBtn after a server reply. The method returns at
     * once without a dialog when nothing is pending.
     */
    public void raidReward() throws Exception {

        final String saveBossRewardDate = DataManager.getInstance().getBossReward();
        String saveBossDate = GameUtils.convertDate(DataManager.getInstance().getBossTime(), "yyyyMMdd");

        if (saveBossRewardDate.equals("") || saveBossRewardDate.equals(saveBossDate)) {
            return;
        }

        // The shared progress dialog is shown while the worker runs, and each outcome below closes
        // it.
        final ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
        progressBarDialog.beginMsg(GameUtils.getLocale().get("other.reward.confirm"));
        progressBarDialog.show(getStage(), null);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // A time of 0 or below is treated as a connection failure and handled in the else
                // branch.
                long serverCheckTime = GameUtils.getRealServerTime();

                if (serverCheckTime > 0) {

                    final String result = GameUtils.commonHelper.raidReward('D', saveBossRewardDate, serverCheckTime);

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            // A non-empty reply is "false", "version", "check" or, on success,
                            // "cnt,rank".
                            if (result != null && result.length() > 0) {
                                // "false" means the claim was refused. The pending date and marker
                                // are cleared so the rank button goes back to showing the ranking.
                                if (result.equals("false")) {
                                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocale().get("error.reward"));
                                    try {
                                        DataManager.getInstance().setBossReward("");
                                        rewardActiveImg.remove();
                                        rewardActiveImg = null;

                                        rankTxt.setText(GameUtils.getLocaleStr("other.rankShow"));

                                    } catch (Exception e) {
                                    }

                                } else if (result.equals("version")) {
                                    // For "version" and "check", the pending date and marker are
                                    // kept, so the claim can be tried again.
                                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocale().get("error.version"));
                                } else if (result.equals("check")) {
                                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocale().get("error.serverCheck"));
                                } else {
                                    // On success, the pending date is cleared before the reward
                                    // window opens.
                                    GameUtils.progressBarDialog.hide(null);

                                    try {
                                        DataManager.getInstance().setBossReward("");

                                        if (infiniteRewardAgainDialog == null) {
                                            WindowStyle windowStyle = new WindowStyle();
                                            windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                            windowStyle.stageBackground = GameUtils.stageBackGround();

                                            infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, mapDialog);
                                        }

                                        // The reply must have at least two numeric fields, or the
                                        // catch below prints the exception.
                                        String[] resultArr = result.split(",");
                                        // cnt, rank
                                        int cnt = Integer.parseInt(resultArr[0]);

                                        int rank = Integer.parseInt(resultArr[1]);

                                        int rewardStrIndex = -1;

                                        // Ranks 1 to 50 map to indexes 0 to 9. For example, rank 5
                                        // gives 3 and rank 45 gives 9. A rank of 0 or below also
                                        // falls to 9.
                                        if (rank <= 50) {
                                            if (rank == 1) {
                                                rewardStrIndex = 0;
                                            } else if (rank == 2) {
                                                rewardStrIndex = 1;
                                            } else if (rank == 3) {
                                                rewardStrIndex = 2;
                                            } else if (rank >= 4 && rank <= 6) {
                                                rewardStrIndex = 3;
                                            } else if (rank >= 7 && rank <= 10) {
                                                rewardStrIndex = 4;
                                            } else if (rank >= 11 && rank <= 15) {
                                                rewardStrIndex = 5;
                                            } else if (rank >= 16 && rank <= 20) {
                                                rewardStrIndex = 6;
                                            } else if (rank >= 21 && rank <= 30) {
                                                rewardStrIndex = 7;
                                            } else if (rank >= 31 && rank <= 40) {
                                                rewardStrIndex = 8;
                                            } else {
                                                rewardStrIndex = 9;
                                            }
                                        }else {
                                            // Above rank 50, the index depends on the share of
                                            // players past rank 50, truncated to a whole percent.
                                            // For example, rank 80 of 1000 gives (30 / 1000) * 100
                                            // = 3, which is index 10. A cnt of 0 gives an infinite
                                            // float, which casts to Integer.MAX_VALUE and lands on
                                            // index 15.
                                            int per = (int)((rank - 50) / (float)cnt * 100.0f);

                                            // Truncation means a share of 5.9% becomes 5 and stays
                                            // in the first bracket. This is why the ranges can
                                            // start at 6, 11 and so on without gaps.
                                            if (per >= 0 && per <= 5) {
                                                rewardStrIndex = 10;
                                            }else if (per >= 6 && per <= 10) {
                                                rewardStrIndex = 11;
                                            }else if (per >= 11 && per <= 20) {
                                                rewardStrIndex = 12;
                                            }else if (per >= 21 && per <= 30) {
                                                rewardStrIndex = 13;
                                            }else if (per >= 31 && per <= 50) {
                                                rewardStrIndex = 14;
                                            }else {
                                                rewardStrIndex = 15;
                                            }
                                        }

                                        // Both GameUtils arrays are indexed by the same bracket,
                                        // so each needs at least 16 entries.
                                        String rankDesc = GameUtils.getRankStr()[rewardStrIndex];
                                        String rewardDesc = GameUtils.getRankReward()[rewardStrIndex];

                                        // The built JSON has a "name" set to the rank text and a
                                        // one-element "reward" array of type 'J' carrying the
                                        // reward text. The reward window reads this shape.
                                        StringBuffer json = new StringBuffer();
                                        json.append("{ \"name\" : ")
                                            .append("\"").append(rankDesc).append("\",")
                                            .append(" \"reward\" : [ ").append("{\"type\" : \"J\", \"reward\" : \"")
                                            .append(rewardDesc).append("\" } ").append(" ] }");

                                        JsonValue rewardValue = new JsonReader().parse(json.toString());

                                        // The reward window is created once and reused. Here it is
                                        // initialised with mode 'C' and the built reward, then
                                        // shown.
                                        infiniteRewardAgainDialog.init('C', rewardValue, 0, 0, 0);
                                        infiniteRewardAgainDialog.show(getStage(), null);
                                        infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500, 340);

                                        rewardActiveImg.remove();
                                        rewardActiveImg = null;

                                        rankTxt.setText(GameUtils.getLocaleStr("other.rankShow"));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // If the reply is empty and no marker is on a stage, only an error
                                // message is shown.
                                if (rewardActiveImg == null || rewardActiveImg.getStage() == null) {
                                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocale().get("error.again"));
                                } else {
                                    try {
                                        String saveBossDate = GameUtils.convertDate(DataManager.getInstance().getBossTime(), "yyyyMMdd");

                                        // With an empty reply and a marker still shown, the same
                                        // gap as in serverRaidRewardCheck is recomputed in
                                        // seconds. A gap over one day drops the pending reward.
                                        if (!saveBossRewardDate.equals("") && !saveBossRewardDate.equals(saveBossDate) && !saveBossDate.equals("0")) {
                                            Calendar beforeDate = GameUtils.convertStrToCalendar(saveBossRewardDate, "yyyyMMdd");
                                            Calendar afterDate = GameUtils.convertStrToCalendar(saveBossDate, "yyyyMMdd");

                                            long diffDays = (afterDate.getTimeInMillis() - beforeDate.getTimeInMillis()) / 1000L;

                                            if (diffDays > 1L * 24L * 60L * 60L) {
                                                DataManager.getInstance().setBossReward("");
                                                rewardActiveImg.remove();
                                                rewardActiveImg = null;

                                                rankTxt.setText(GameUtils.getLocaleStr("other.rankShow"));
                                            }
                                        }

                                    } catch (Exception e) {

                                    }
                                }
                            }
                            // Runs after every server reply, so the rank button disabled by the
                            // caller becomes usable again.
                            rankBtn.setDisabled(false);
                        }
                    });
                } else {
                    // The progress dialog is closed, the toast is added and rankBtn is re-enabled
                    // on the render thread through postRunnable.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (GameUtils.progressBarDialog != null) {
                                GameUtils.progressBarDialog.endMsg();
                            }
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.connection"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            rankBtn.setDisabled(false);
                        }
                    });
                }
            }
        });

        t.start();
    }

    /**
     * Draws the window, then the dragon animation over it. Once a second of wall time has passed,
     * it advances the estimated server clock and redraws the countdown.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Frame time accumulates so the looping animation advances in real time.
        effectTime += Gdx.graphics.getDeltaTime();
        batch.draw(effect.getKeyFrame(effectTime, true),  365.0f, 350.0f, 220.0f, 133.0f);

        // The countdown runs only after serverTimeRefresh has set both clocks. It pauses while
        // bossTime is 0 during a refresh.
        if (GameUtils.serverTime != null && serverTime > 0 && bossTime > 0) {

            // Any frame less than a second after the last tick returns early, leaving the label
            // unchanged.
            if (System.currentTimeMillis() - checkTime > TimeUnit.SECONDS.toMillis(1)) {
                checkTime = System.currentTimeMillis();
            } else {
                return;
            }
            // Each tick adds exactly 1000 ms, however long it has been since the last tick.
            serverTime += 1000;

            long diffServerTime = (serverTime - bossTime) / 1000L;

            // Once more than a full period has passed since bossTime, the window hides itself.
            if (diffServerTime > bossCycle) {
                hide(null);
                return;
            }

            // Worked example: 3661 seconds elapsed gives 82739 left, which is 22 h, 58 m and 59 s.
            long leftSec = bossCycle - diffServerTime;

            long h = leftSec / 3600L;
            long m = (leftSec % 3600L) / 60L;
            long s = leftSec % 60L;

            String hStr = Long.toString(h);
            String mStr = Long.toString(m);
            String sStr = Long.toString(s);

            // Each part is zero-padded to two digits, so 82739 seconds shows as "22:58:59" and 65
            // seconds as "00:01:05".
            String textStr = (h < 10 ? "0" + h : hStr) + ":" +
                             (m < 10 ? "0" + m : mStr) + ":" +
                             (s < 10 ? "0" + s : sStr);

            timeLabel.setText(textStr);
        }
    }

}
