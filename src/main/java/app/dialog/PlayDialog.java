/*
 * Builds and runs a modal play menu with three tab panels. The first is a wave-defence picker with
 * a milestone reward claim, the second a scrolling list of boss raids with cooldown timers, and
 * the third an infinite-round board with a daily attempt counter. onBuild creates all three panels
 * once, and a tab group switches which one is visible, keeping the choice in SaveData under
 * "playTab". show decides from the shared server-time token whether the clocks run; draw then
 * advances currentTime by one second per real second and redraws raid cooldowns, the daily
 * countdown and the tab alerts. Raid rows and the timer code in draw are linked only by actor
 * names built from the raid id, so those names must stay in step.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import app.monster2.RoundScreen;
import app.monster2.WaveStage;
import core2.Time;
import db.QueryException;
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.IconActor;
import game.audio.ProgressView;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import ui.AppContext;
import util.MathUtil;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;
import util2.Pools;
import widget.LevelSlider;

/**
 * Extends BaseDialog and overrides its onBuild, onRefresh, draw and show hooks. The constructor
 * only sets window behaviour and reads save data. onBuild must run before show or draw, because
 * both touch the tab buttons, panels and labels that it creates.
 */
public class PlayDialog extends BaseDialog {
    /**
     * Screen switcher used to leave this dialog for a WaveStage or a RoundScreen.
     */
    AppContext navigator;

    ImageTextButton defenceTab;
    public ImageTextButton bossTab;
    public ImageTextButton infiniteTab;
    /**
     * Wave picker on the defence tab, ranged 1..clearedWave+1; the play button starts a WaveStage
     * at its integer value and selectWave moves it from outside.
     */
    private Slider waveSlider;
    /**
     * Claims one infinite-round reward per press; its enabled state is also changed by the refill
     * listener and by the posted result of checkDailyReward.
     */
    private ImageTextButton finishButton;
    /**
     * Shared icon for the next milestone reward; after a claim, the reward listener swaps its
     * drawable and bounds in place rather than building a new Image.
     */
    Image rewardIcon;

    /**
     * Text beside rewardIcon; the claim listener rewrites its text and colour for the following
     * milestone.
     */
    Label rewardLabel;

    /**
     * Exclamation mark on the milestone claim button, visible exactly while a claim is possible.
     */
    Image rewardAlert;

    /**
     * Scroll pane holding every raid row; draw and the level arrows find raid widgets inside it by
     * name.
     */
    ScrollPane raidScroll;

    ImageTextButton.ImageTextButtonStyle textButtonStyle;
    ImageButton.ImageButtonStyle imageButtonStyle;

    ImageButton.ImageButtonStyle itemButtonStyle;

    /**
     * Milestone reward rows taken from the quest table's growWave node, keyed by the wave number
     * as a string, for example "1000".
     */
    private DataNode waveTable;

    /**
     * Highest cleared defence wave, read once from SaveData in the constructor; it gates the
     * reward button, the slider range, raid unlocks (limitWave) and the infinite board (60).
     */
    int clearedWave = 1;

    /**
     * Daily countdown label created by buildInfinitePanel; draw writes to it each tick, so it
     * exists only after onBuild.
     */
    private Label clockLabel = null;
    /**
     * Attempts label in the form "( n / 8 )", created by buildInfinitePanel and rewritten by the
     * finish, refill and daily-reset paths.
     */
    private Label remainLabel = null;

    private ProgressBar.ProgressBarStyle progressStyle;

    Table infinitePanel;

    /**
     * Reused to build the JSON for currency milestone rewards; it is emptied with setLength(0)
     * before each use.
     */
    StringBuffer jsonBuffer = new StringBuffer();

    JsonReader jsonReader = new JsonReader();
    /**
     * Created once and reused if the infinite panel is built again; show calls refreshButtons on
     * it.
     */
    private ProgressView progressView = null;

    private Image bossAlert = null;

    private Image infiniteAlert = null;

    boolean wasShown = false;

    /**
     * Decrypted round scores in the order the rows were shown, one slot per row across 25 slots; a
     * round button reads the slot of the row before it.
     */
    private String[] roundScores = new String[25];

    /**
     * Registry of other dialogs, used to reach the hero detail, hero book and summon dialogs after
     * a claim.
     */
    private DialogRegistry<String, BaseDialog> dialogMap;

    Color dimColor = new Color(0f, 0f, 0f, 0.3f);

    TextureRegionDrawable infoBoardDrawable;

    ImageTextButton.ImageTextButtonStyle rewardButtonStyle;

    /**
     * Cooldown in seconds for each unlocked raid's play button, already reduced by the climb
     * bonus; draw walks this map on every tick.
     */
    Map<ImageButton, Integer> raidCycles = new HashMap<>();

    /**
     * Per raid id, whether stored exp has reached the shown level's limitExp; draw enables the
     * instant-start button only when this is true and the cooldown is over.
     */
    Map<String, Boolean> raidReady = new HashMap<>();

    /**
     * Last clear time in milliseconds per raid id; every button in raidCycles has an entry here,
     * because draw unboxes the value without a null check.
     */
    Map<String, Long> raidClearTimes = new HashMap<>();

    /**
     * Server timestamp from the decrypted token; while it is 0, draw does no clock work at all.
     */
    long serverTime = 0;

    /**
     * System time in milliseconds of the last one-second tick; show sets it to 0 so the first draw
     * after showing ticks at once.
     */
    long lastTick = 0;

    /**
     * Running estimate of server time in milliseconds, advanced by 1000 on each tick in draw and
     * reset from the server in show and checkDailyReward.
     */
    long currentTime = 0;

    /**
     * One day in seconds: 24 * 60 * 60 = 86400.
     */
    private final int RESET_SECONDS = 24 * 60 * 60;

    /**
     * Start of the current daily infinite-round period in milliseconds, taken from
     * SaveData.getInfiniteTime or set to currentTime normalized to its day.
     */
    private long resetDay = 0;

    /**
     * Latches the daily check in draw so it starts only once; nothing in this class sets it back
     * to false.
     */
    private boolean rewardRequested = false;

    /**
     * Reward-info dialog, created the first time the reward-info button is pressed and shown again
     * afterwards.
     */
    public RewardDialog2 rewardDialog;

    /**
     * Stores the navigator and the dialog registry, makes the window modal, fixed and unresizable,
     * and caches clearedWave and the growWave reward table from SaveData. No widgets exist until
     * onBuild runs.
     */
    public PlayDialog(String title, WindowStyle windowStyle, AppContext navigator,
                      DialogRegistry<String, BaseDialog> dialogMap) {
        super(title, windowStyle);

        this.navigator = navigator;

        this.dialogMap = dialogMap;

        addCloseButton(650, -40);

        setModal(true);

        setMovable(false);
        setResizable(false);

        clearedWave = SaveData.getInstance().getDefenceLastClearWave();

        // 보상 정보
        waveTable = SaveData.getInstance().getQuestTable().get("growWave");

        // Closes the dialog on a click that lands on the dialog itself but outside its content
        // table. Only clicks whose target is this PlayDialog count, so clicks on child widgets
        // never close it. At the edges, x equal to the content table's left x counts as outside,
        // while x equal to its right edge counts as inside.
        this.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof PlayDialog) {
                    if (x <= getContentTable().getX() || x > getContentTable().getX() + getContentTable().getWidth()
                            || y <= getContentTable().getY() || y > getContentTable().getY() + getContentTable().getHeight()) {
                                hide(null);
                    }
                }
            }
        });

    }

    /**
     * Creates every widget: the shared button styles, the three tab panels stacked in one Group,
     * the tab buttons with their alert icons, and finally the saved tab. The styles set at the top
     * are read by buildRewardPanel, buildRaidRow and buildInfinitePanel, so they must be assigned
     * before those builders are called.
     */
    @Override
    public void onBuild() {
        super.onBuild();

        textButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle.font = AssetLoader.defaultFont;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        textButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        imageButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        itemButtonStyle = new ImageButton.ImageButtonStyle();
        itemButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("item_frame")));
        itemButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("item_frame_over")));
        itemButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("item_frame_dim")));

        // Fill-only progress style for each raid row's LevelSlider: a translucent blue bar 20
        // high, whose min width of 0 lets level 0 show no fill.
        Color knobColor = new Color(0.2f, 0.45f, 0.85f, 0.5f);

        progressStyle = new ProgressBar.ProgressBarStyle();
        progressStyle.knobBefore = UiHelper.createSolidDrawable(130, 20, knobColor);
        progressStyle.knobBefore.setMinHeight(20);
        progressStyle.knobBefore.setMinWidth(0);

        ScrollPane.ScrollPaneStyle listScrollStyle = new ScrollPane.ScrollPaneStyle();

        // The three panels are added to one Group at overlapping positions, so only their
        // visibility decides which one is seen.
        Group mainGroup = new Table();
        Table rewardMain = buildRewardPanel();
        rewardMain.setPosition(0, 0);
        rewardMain.setWidth(700);
        rewardMain.setHeight(550);

        // Bonus from the infinite04 castle entry. Its decrypted level indexes that entry's
        // levelTbl, and the row's data value is subtracted from every raid cycle. Any failure
        // leaves it at 0, meaning no reduction; for example, data 60 turns a 600 s cycle into 540
        // s.
        int climbInfinite = 0;
        try {
            // Ids are stored encrypted, so the literal is encrypted before the lookup and the
            // level is decrypted after it.
            QueryResult qr = SaveData.getInstance().queryHero("castle", "id,level", "id='" + CryptoHelper.getInstance().encrypt("infinite04") + "'");
            if (qr.next()) {
                int infiniteLevel = Integer.parseInt(CryptoHelper.getInstance().decrypt(qr.getString("level")));
                DataNode levelInfo = SaveData.getInstance().getInfiniteTable().get("infinite04").get("levelTbl").getAt(infiniteLevel);
                if (levelInfo != null)
                    climbInfinite = levelInfo.getInt("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned before the raid loop below, because buildRaidRow reads rewardButtonStyle and
        // infoBoardDrawable.
        rewardButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        rewardButtonStyle.font = AssetLoader.defaultFont;
        rewardButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("COIN_UI_board")));

        infoBoardDrawable = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Item_explanation")));

        // One row per entry of the stage table's raidTbl, each row 670x240, stacked from the top
        // inside the scroll pane.
        Table raidGroup = new Table();
        raidGroup.top().padTop(10);

        raidScroll = new ScrollPane(raidGroup, listScrollStyle);
        raidScroll.setBounds(10, 0, 680, 490);

        DataNode.JsonIterator ji = SaveData.getInstance().getStageTable().get("raidTbl").iterator();

        while(ji.hasNext()) {
            Table raidPanel = buildRaidRow(ji.next(), climbInfinite);
            raidGroup.add(raidPanel).width(670).height(240).padBottom(2).center().padBottom(10).row();
        }

        infinitePanel = buildInfinitePanel();

        infinitePanel.setBounds(15, 0, 670, 490);

        mainGroup.addActor(rewardMain);
        mainGroup.addActor(raidScroll);
        mainGroup.addActor(infinitePanel);

        getContentTable().add(mainGroup).width(700).height(540).padBottom(5);

        // The checked and pressed states share the TITLE_tab2 image, so the selected tab looks
        // held down.
        ImageTextButton.ImageTextButtonStyle tabStyle = new ImageTextButton.ImageTextButtonStyle();
        tabStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE_tab1")));
        tabStyle.checked = tabStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE_tab2")));
        tabStyle.font = AssetLoader.defaultFont;

        defenceTab = new ImageTextButton(UiHelper.getBundle().get("other.playDefence"), tabStyle);
        bossTab = new ImageTextButton(UiHelper.getBundle().get("other.playBoss"), tabStyle);
        infiniteTab = new ImageTextButton(UiHelper.getBundle().get("other.playInfinite"), tabStyle);

        defenceTab.setPosition(28, -68);
        bossTab.setPosition(150, -68);
        infiniteTab.setPosition(272, -68);

        getTitleTable().addActor(defenceTab);
        getTitleTable().addActor(bossTab);
        getTitleTable().addActor(infiniteTab);

        // Exclamation icons placed on the boss and infinite tabs; they start hidden and draw
        // toggles them every frame while the clocks run.
        bossAlert = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
        bossAlert.setPosition(97, 8);
        bossAlert.setVisible(false);
        bossTab.addActor(bossAlert);

        infiniteAlert = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
        infiniteAlert.setPosition(97, 8);
        infiniteAlert.setVisible(false);
        infiniteTab.addActor(infiniteAlert);

        // With minimum and maximum both 1, the group keeps exactly one tab checked, so clicking
        // the current tab again cannot uncheck it.
        ButtonGroup tabGroup = new ButtonGroup();
        tabGroup.setMinCheckCount(1);
        tabGroup.setMaxCheckCount(1);
        tabGroup.add(defenceTab);
        tabGroup.add(bossTab);
        tabGroup.add(infiniteTab);

        // Fires for both the newly checked and the just-unchecked tab. The early return skips the
        // unchecked one, so the click sound and panel switch happen once per change. Each branch
        // shows one panel and stores its index, 1, 2 or 3, as playTab.
        ChangeListener tabListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!((ImageTextButton)actor).isChecked())
                    return;

                SoundManager.getInstance().playUiClickAlt();

                if(defenceTab.isChecked()) {
                    rewardMain.setVisible(true);
                    raidScroll.setVisible(false);
                    infinitePanel.setVisible(false);

                    SaveData.getInstance().setRawInt("playTab", 1);
                } else if(bossTab.isChecked()) {
                    rewardMain.setVisible(false);
                    raidScroll.setVisible(true);
                    infinitePanel.setVisible(false);

                    SaveData.getInstance().setRawInt("playTab", 2);
                } else if(infiniteTab.isChecked()) {
                    rewardMain.setVisible(false);
                    raidScroll.setVisible(false);
                    infinitePanel.setVisible(true);

                    SaveData.getInstance().setRawInt("playTab", 3);
                }
            }
        };
        defenceTab.addListener(tabListener);
        bossTab.addListener(tabListener);
        infiniteTab.addListener(tabListener);

        // Restores the last tab: 2 means boss, 3 means infinite, and any other value means
        // defence. setChecked fires tabListener only when the state actually changes, so the
        // explicit visibility lines below keep the layout right even when the tab was already
        // checked.
        int tabIndex = SaveData.getInstance().getBoundedCount("playTab");

        if (tabIndex == 2) {
            bossTab.setChecked(true);
            rewardMain.setVisible(false);
            raidScroll.setVisible(true);
            infinitePanel.setVisible(false);
        } else if(tabIndex == 3) {
            infiniteTab.setChecked(true);
            rewardMain.setVisible(false);
            raidScroll.setVisible(false);
            infinitePanel.setVisible(true);
        } else {
            defenceTab.setChecked(true);
            rewardMain.setVisible(true);
            raidScroll.setVisible(false);
            infinitePanel.setVisible(false);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

    }

    /**
     * Starts a server time check once the daily infinite-round period has run out. It returns
     * unless both clocks are set, resolves resetDay, and returns while less than 86400 s have
     * passed since it. Offline users get a connection banner; online, a worker thread fetches the
     * server time and the posted runnable applies it. For example, with resetDay at midnight and
     * currentTime 25 h later, diff/1000 = 90000 ≥ 86400, so the fetch runs.
     */
    public void checkDailyReward() throws QueryException, BadPaddingException, IllegalBlockSizeException {
        if (currentTime <= 0 || serverTime <= 0) {
            return;
        }

        resetDay = SaveData.getInstance().getInfiniteTime();

        // No stored period yet: the period starts at currentTime normalized to its day with the
        // "yyyy-MM-dd" pattern. An invalid result aborts before anything is saved.
        if (resetDay <= 0) {
            resetDay = UiHelper.normalizeTimestamp(currentTime, "yyyy-MM-dd");
            if (!UiHelper.isValidTimestamp(resetDay)) {
                return;
            }

            SaveData.getInstance().setInfiniteTime(resetDay);
        }

        long diff = currentTime - resetDay;

        // The comparison uses integer division in seconds, so 86399999 ms gives 86399 and still
        // counts as short of a day.
        if (diff / 1000 < RESET_SECONDS) {
            return;
        }

        // The banner is added to the stage, and also to UiHelper.sceneActors when that list
        // exists; no fetch is attempted.
        if (!UiHelper.user.isOnline()) {
            MessageBanner msg = Pools.obtain(MessageBanner.class);
            msg.showQuick(UiHelper.getBundle().get("error.connection"));
            getStage().addActor(msg);
            if (UiHelper.sceneActors != null)
                UiHelper.sceneActors.add(msg);

            return;
        }

        // The fetch runs on a new thread; every widget and field change is handed back through
        // Time.app.postRunnable instead of being made on the worker thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String val = UiHelper.user.fetchServerTime();

                    Time.app.postRunnable(new Runnable() {
                        public void run() {
                            // Any open message dialog is dismissed first, so it closes even when
                            // the fetched value is null.
                            if (UiHelper.messageDialog != null)
                                UiHelper.messageDialog.dismiss();

                            if (val == null)
                                return;

                            UiHelper.loadServerTime(val);

                            try {
                                // The fetched value must parse as a valid timestamp before any
                                // clock is touched; a parse or decrypt failure lands in the catch
                                // and leaves the clocks unchanged.
                                long timestamp = Long.parseLong(val);
                                if (!UiHelper.isValidTimestamp(timestamp))
                                    return;

                                // currentTime comes from the token as decrypted after
                                // loadServerTime, while serverTime keeps the raw fetched value.
                                currentTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
                                serverTime = timestamp;

                                // The reset test compares serverTime with the stored period start,
                                // not with the resetDay field. A full day or more starts a new
                                // period at today's normalized date, resets the infinite data and
                                // re-enables finishButton.
                                long elapsed = serverTime - SaveData.getInstance().getInfiniteTime();
                                if (elapsed / 1000 >= RESET_SECONDS) {
                                    resetDay = UiHelper.normalizeTimestamp(currentTime, "yyyy-MM-dd");

                                    SaveData.getInstance().resetInfinite(resetDay);

                                    remainLabel.setText("( " + SaveData.getInstance().getInfiniteCnt() + " / 8 )");

                                    finishButton.setDisabled(false);
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the defence tab. It holds a milestone row (the next claimable wave, its reward and a
     * claim button), a wave picker with step buttons and a play button, and two option checkboxes.
     * The milestone comes from SaveData.getGrowWaveReward and is looked up in waveTable, and
     * claiming is allowed only once clearedWave has reached it. Most actors are placed with
     * addActor at absolute positions inside a 700x550 table rather than in table cells.
     */
    public Table buildRewardPanel() {
        Table mainTable = new Table();
        mainTable.center();

        int growCnt = SaveData.getInstance().getGrowWaveReward();

        Actor waveBg = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_C-board"));
        waveBg.setBounds(75, 440, 550, 45);

        mainTable.addActor(waveBg);

        Actor crownIcon = new Image(UiHelper.getAtlas("icon").findRegion("crown"));
        crownIcon.setPosition(80, 451);
        mainTable.addActor(crownIcon);

        Label waveLabel = new Label(growCnt + " WAVE CLEAR", UiHelper.getValueLabelStyle());
        waveLabel.setBounds(130, 440, 150, 45);
        waveLabel.setAlignment(Align.center);

        mainTable.addActor(waveLabel);

        DataNode rwdInfo;

        // Past 120000 the row for 120000 is still read so the panel has data to show; the claim
        // button is disabled further down.
        if (growCnt > 120000) { // 마지막 도전 보상 유지
            rwdInfo = waveTable.get(Integer.toString(120000));
        } else {
            rwdInfo = waveTable.get(Integer.toString(growCnt));
        }

        rewardIcon = null;

        // rewardType picks the icon and the message, rewardType2 picks the grade for the 'I' and
        // 'A' types, and rewardData is the amount.
        char type1 = rwdInfo.getChar("rewardType");
        char type2 = rwdInfo.getChar("rewardType2");
        int reward = rwdInfo.getInt("rewardData");

        // Types other than I, A, J, H, G, S, P and T leave rewardIcon null, and the positioning
        // block below calls setPosition on it.
        if(type1 == 'I' || type1 == 'A') {
            rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("item_chest"));
        } else if(type1 == 'J') {
            rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
        } else if(type1 == 'H') {
            rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("hero_chest"));
        } else if(type1 == 'G') {
            rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
        } else if(type1 == 'S') {
            rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
        } else if(type1 == 'P') {
            rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("occupyStone"));
        } else if(type1 == 'T') {
            rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_treasure"));
        }

        rewardLabel = new Label("", UiHelper.getCaptionLabelStyle());

        String rewardMsg;

        // Hero and item rewards get grade-coloured text with the icon at x 315. Currencies put the
        // icon at 334 and show a thousands-separated count, so 12500 shows as " X 12,500".
        if(type1 == 'H') {
            rewardIcon.setPosition(315, 445);
            rewardMsg = UiHelper.localize("shop.boxHero3") + " X " + reward;
            rewardLabel.setColor(Color.SKY);
        } else if(type1 == 'I' || type1 == 'A') {
            rewardIcon.setPosition(315, 445);

            // When the grade is unknown, 'I' falls back to the U wording and gold colour, while
            // 'A' falls back to the R wording and purple.
            if (type1 == 'I') {
                if(type2 == 'M') {
                    rewardMsg = UiHelper.localize("item.gradeM") + " " + UiHelper.localize("label.t010") + " X " + reward;
                    rewardLabel.setColor(0.2f, 0.35f, 1.0f, 1.0f);
                } else if(type2 == 'R') {
                    rewardMsg = UiHelper.localize("item.gradeR") + " " + UiHelper.localize("label.t010") + " X " + reward;
                    rewardLabel.setColor(Color.PURPLE);
                } else if(type2 == 'U') {
                    rewardMsg = UiHelper.localize("item.gradeU") + " " + UiHelper.localize("label.t010") + " X " + reward;
                    rewardLabel.setColor(Color.GOLDENROD);
                } else if(type2 == 'L') {
                    rewardMsg = UiHelper.localize("item.gradeL") + " " + UiHelper.localize("label.t010") + " X " + reward;
                    rewardLabel.setColor(Color.CORAL);
                } else {
                    rewardMsg = UiHelper.localize("item.gradeU") + " " + UiHelper.localize("label.t010") + " X " + reward;
                    rewardLabel.setColor(Color.GOLDENROD);
                }
            } else {
                if(type2 == 'M') {
                    rewardMsg = UiHelper.localize("item.gradeM") + " " + UiHelper.localize("label.t009") + " X " + reward;
                    rewardLabel.setColor(0.2f, 0.35f, 1.0f, 1.0f);
                } else if(type2 == 'U') {
                    rewardMsg = UiHelper.localize("item.gradeU") + " " + UiHelper.localize("label.t009") + " X " + reward;
                    rewardLabel.setColor(Color.GOLDENROD);
                } else if(type2 == 'R') {
                    rewardMsg = UiHelper.localize("item.gradeR") + " " + UiHelper.localize("label.t009") + " X " + reward;
                    rewardLabel.setColor(Color.PURPLE);
                } else {
                    rewardMsg = UiHelper.localize("item.gradeR") + " " + UiHelper.localize("label.t009") + " X " + reward;
                    rewardLabel.setColor(Color.PURPLE);
                }
            }
        } else {
            rewardIcon.setPosition(334, 447);
            rewardMsg = " X " + String.format(Locale.KOREA, "%,d", reward);
            rewardLabel.setColor(Color.WHITE);
        }

        mainTable.addActor(rewardIcon);

        rewardLabel.setText(rewardMsg);
        rewardLabel.setBounds(370, 440, 160, 45);
        rewardLabel.setAlignment(Align.left);
        mainTable.addActor(rewardLabel);

        ImageTextButton rewardButton = new ImageTextButton(UiHelper.localize("other.reward"), textButtonStyle);
        rewardButton.setBounds(535, 440, 90, 46);

        rewardAlert = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
        rewardAlert.setPosition(70, 12);
        rewardButton.addActor(rewardAlert);

        mainTable.addActor(rewardButton);

        // Disabled while the milestone is beyond the best cleared wave, for example milestone 2000
        // with clearedWave 1500.
        if (growCnt > clearedWave)
            rewardButton.setDisabled(true);

        if (growCnt > 120000) {
            waveLabel.setText("Finish");
            rewardButton.setDisabled(true);
        }

        // The alert mirrors the button, visible exactly when a claim is possible.
        if (rewardButton.isDisabled())
            rewardAlert.setVisible(false);
        else
            rewardAlert.setVisible(true);

        // Claims the milestone reward. It rereads the milestone from SaveData, so repeated presses
        // follow the saved value rather than this method's growCnt. It does nothing unless
        // clearedWave has reached that milestone.
        rewardButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageTextButton btn = (ImageTextButton) actor;
                // 현재 보상웨이브 불러오기
                int growCnt = SaveData.getInstance().getGrowWaveReward();

                if (clearedWave >= growCnt) {
                    DataNode rwdInfo = waveTable.get(Integer.toString(growCnt));

                    char type1 = rwdInfo.getChar("rewardType");
                    char type2 = rwdInfo.getChar("rewardType2");
                    int reward = rwdInfo.getInt("rewardData");

                    int nextWave;

                    // Below 10000, the next milestone is the name of the following sibling row. At
                    // 10000 or above, or with no sibling, it steps by 1000; for example, 12000
                    // gives 13000.
                    if (growCnt < 10000) {
                        DataNode next = rwdInfo.next;

                        if (next != null) {
                            nextWave = Integer.parseInt(next.name);
                        } else {
                            nextWave = growCnt + 1000;
                        }
                    } else {
                        nextWave = growCnt + 1000;
                    }

                    try {
                        if(type1 == 'I' || type1 == 'A') {
                            // A full inventory shows a 3-second banner and returns before
                            // setGrowWaveReward, so the same milestone stays claimable.
                            int itemCnt = SaveData.getInstance().countItems();
                            int maxCnt = SaveData.getInstance().getItemMaxCnt();

                            if(itemCnt >=maxCnt) {
                                MessageBanner msg = Pools.obtain(MessageBanner.class);
                                msg.showFor(UiHelper.getBundle().get("error.itemMax"), 3);
                                getStage().addActor(msg);
                                UiHelper.sceneActors.add(msg);
                                return;
                            }

                            String id = "";

                            // 'I' draws a random item of the given grade from the item table. 'A'
                            // picks one of two fixed ids per grade by a coin flip; an 'A' grade
                            // other than M, R or U leaves id empty.
                            if(type1 == 'I') {
                                if (type2 == 'L')
                                    id = SaveData.getInstance().pickItemFromTable(null, 'I', 'L').name;
                                else if (type2 == 'U')
                                    id = SaveData.getInstance().pickItemFromTable(null, 'I', 'U').name;
                                else if (type2 == 'R')
                                    id = SaveData.getInstance().pickItemFromTable(null, 'I', 'R').name;
                                else
                                    id = SaveData.getInstance().pickItemFromTable(null, 'I', 'M').name;
                            } else {
                                if (type2 == 'M') {
                                    id = "itemA_MR";

                                    if (!MathUtil.randomBoolean())
                                        id = "itemA_MA";
                                } else if (type2 == 'R') {
                                    id = "itemA_RR";

                                    if (!MathUtil.randomBoolean())
                                        id = "itemA_RA";
                                } else if (type2 == 'U') {
                                    id = "itemA_UR";

                                    if (!MathUtil.randomBoolean())
                                        id = "itemA_UA";
                                }
                            }

                            // The summon result is shown with fixed category 'I' and grade 'U' for
                            // whichever id was picked.
                            UiHelper.showSummonResult(dialogMap, getStage(), 'I', 'U', id, "");

                            // An open hero detail dialog with a current hero is refreshed with
                            // 'A', so the new item can appear there.
                            if (dialogMap.get("heroDetailDialog") != null) {
                                HeroUpgradeDialog hud = (HeroUpgradeDialog) dialogMap.get("heroDetailDialog");

                                if (hud.currentHero != null) {
                                    try {
                                        hud.refresh('A');
                                    }
                                    catch(Exception e) {

                                    }
                                }
                            }
                        } else if(type1 == 'H') {
                            DataNode result;
                            // A random hero of grade A or B gains the reward amount in gradeExp,
                            // written back encrypted under the key pendingValues maps the hero id
                            // to. For example, gradeExp 40 with reward 10 stores 50. If the query
                            // finds no row, nothing is shown, but the milestone still advances
                            // below.
                            result = SaveData.getInstance().pickHeroByGrade('A', 'B');

                            String id = result.name;

                            QueryResult qr = SaveData.getInstance().queryHero("hero", "grade,gradeExp,reinforce", "id='" + UiHelper.pendingValues.get(id) + "'");

                            if(qr.next()) {
                                CryptoHelper.getInstance().decrypt(qr.getString("grade"));
                                int expCount = Integer.parseInt(CryptoHelper.getInstance().decrypt(qr.getString("gradeExp")));
                                int totalCount = expCount + reward;

                                String encCount = CryptoHelper.getInstance().encrypt(Integer.toString(totalCount));
                                SaveData.getInstance().updateHeroField("gradeExp", encCount, UiHelper.pendingValues.get(id));

                                BoxDialog summonDialog = UiHelper.getItemSummonDialog(dialogMap);

                                summonDialog.showHero(result, reward, "boxHero1");

                                summonDialog.show(getStage(), null);
                                summonDialog.setBounds(AssetLoader.designWidth/2 - 300, 0, 600, 700);

                                UiHelper.autoSaveEnabled = true;

                                HeroBookDialog hb = (HeroBookDialog) dialogMap.get("heroBookDialog");

                                if (hb != null) {
                                    hb.refreshHero(id);
                                }
                            }
                        } else if(type1 == 'J' || type1 == 'G' || type1 == 'S' || type1 == 'P' || type1 == 'T') {
                            // Wraps a currency reward in a one-entry reward list for
                            // showRewardResult. For example, type 'G' with 500 becomes {"name":
                            // <localized title>, "reward": [{"type": "G", "reward": "500", "per":
                            // 0}]}.
                            jsonBuffer.setLength(0);
                            jsonBuffer.append("{ \"name\" : \"").append(UiHelper.localize("other.clearReward")).append("\", \"reward\" : [ ");
                            jsonBuffer.append("{\"type\" : \"").append(type1).append("\", \"reward\" : \"").append(reward).append("\" ," + "\"per\" : 0 } ");
                            jsonBuffer.append(" ] }");

                            DataNode result = jsonReader.parse(jsonBuffer.toString());

                            showRewardResult('C', result, 0, 0, 0);
                        }

                        // The next milestone is saved before the labels change, so a failure while
                        // drawing the next reward still keeps the advance.
                        SaveData.getInstance().setGrowWaveReward(nextWave);

                        // Beyond the last milestone, the button is disabled for good and the wave
                        // label reads Finish.
                        if (nextWave > 120000) { // 마지막 웨이브 보상
                            btn.setDisabled(true);
                            rewardAlert.setVisible(false);
                            waveLabel.setText("Finish");
                        } else {
                            // 다음 도전 보상 정보
                            DataNode nrwdInfo = waveTable.get(Integer.toString(nextWave));

                            char type3 = nrwdInfo.getChar("rewardType");
                            char type4 = nrwdInfo.getChar("rewardType2");
                            int nReward = nrwdInfo.getInt("rewardData");

                            String rewardMsg = "";

                            waveLabel.setText(nextWave + " WAVE CLEAR");

                            if(type3 == 'I' || type3 == 'A') {
                                rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("item_chest")));
                                rewardIcon.setBounds(315, 445, 40, 37);

                                if(type3 == 'I') {
                                    if(type4 == 'M') {
                                        rewardMsg = UiHelper.localize("item.gradeM") + " " + UiHelper.localize("label.t010") + " X " + nReward;
                                        rewardLabel.setColor(0.2f, 0.35f, 1.0f, 1.0f);
                                    } else if(type4 == 'R') {
                                        rewardMsg = UiHelper.localize("item.gradeR") + " " + UiHelper.localize("label.t010") + " X " + nReward;
                                        rewardLabel.setColor(Color.PURPLE);
                                    } else if(type4 == 'U') {
                                        rewardMsg = UiHelper.localize("item.gradeU") + " " + UiHelper.localize("label.t010") + " X " + nReward;
                                        rewardLabel.setColor(Color.GOLDENROD);
                                    } else if(type4 == 'L') {
                                        rewardMsg = UiHelper.localize("item.gradeL") + " " + UiHelper.localize("label.t010") + " X " + nReward;
                                        rewardLabel.setColor(Color.CORAL);
                                    } else {
                                        rewardMsg = UiHelper.localize("item.gradeU") + " " + UiHelper.localize("label.t010") + " X " + nReward;
                                        rewardLabel.setColor(Color.GOLDENROD);
                                    }
                                } else {
                                    if(type4 == 'M') {
                                        rewardMsg = UiHelper.localize("item.gradeM") + " " + UiHelper.localize("label.t009") + " X " + nReward;
                                        rewardLabel.setColor(0.2f, 0.35f, 1.0f, 1.0f);
                                    } else if(type4 == 'U') {
                                        rewardMsg = UiHelper.localize("item.gradeU") + " " + UiHelper.localize("label.t009") + " X " + nReward;
                                        rewardLabel.setColor(Color.GOLDENROD);
                                    } else if(type4 == 'R') {
                                        rewardMsg = UiHelper.localize("item.gradeR") + " " + UiHelper.localize("label.t009") + " X " + nReward;
                                        rewardLabel.setColor(Color.PURPLE);
                                    } else {
                                        rewardMsg = UiHelper.localize("item.gradeR") + " " + UiHelper.localize("label.t009") + " X " + nReward;
                                        rewardLabel.setColor(Color.PURPLE);
                                    }
                                }
                            } else if(type3 == 'H') {
                                rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("hero_chest")));
                                rewardIcon.setBounds(315, 445, 40, 37);

                                rewardMsg = UiHelper.localize("shop.boxHero3") + " X " + nReward;
                                rewardLabel.setColor(Color.SKY);
                            } else if(type3 == 'J') {
                                rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_jewel")));
                                rewardIcon.setBounds(334, 447, 30, 30);

                                rewardMsg = " X " + String.format(Locale.KOREA, "%,d", nReward);
                                rewardLabel.setColor(Color.WHITE);
                            } else if(type3 == 'G') {
                                rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_gold")));
                                rewardIcon.setBounds(334, 447, 30, 30);

                                rewardMsg = " X " + String.format(Locale.KOREA, "%,d", nReward);
                                rewardLabel.setColor(Color.WHITE);
                            } else if(type3 == 'S') {
                                rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("stone")));
                                rewardIcon.setBounds(334, 447, 30, 30);

                                rewardMsg = " X " + String.format(Locale.KOREA, "%,d", nReward);
                                rewardLabel.setColor(Color.WHITE);
                            } else if(type3 == 'P') {
                                rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("occupyStone")));
                                rewardIcon.setBounds(334, 447, 30, 30);

                                rewardMsg = " X " + String.format(Locale.KOREA, "%,d", nReward);
                                rewardLabel.setColor(Color.WHITE);
                            } else if(type3 == 'T') {
                                rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_treasure")));
                                rewardIcon.setBounds(334, 447, 30, 30);

                                rewardMsg = " X " + String.format(Locale.KOREA, "%,d", nReward);
                                rewardLabel.setColor(Color.WHITE);
                            }

                            rewardLabel.setText(rewardMsg);

                            // If the new milestone is beyond the best cleared wave, the button
                            // stays visible but is disabled until more waves are cleared.
                            if (nextWave > clearedWave) {
                                btn.setDisabled(true);
                                rewardAlert.setVisible(false);
                            }
                        }
                    }
                    catch(Exception e) {

                    }
                }
            }
        });

        Actor waveSlotImg = new Image(UiHelper.getAtlas("gui").findRegion("TITLE_board_short"));
        waveSlotImg.setWidth(150);
        waveSlotImg.setHeight(70);
        Label tab1Title = new Label("WAVE", UiHelper.getSubLabelStyle());
        tab1Title.setAlignment(Align.center);
        tab1Title.setWidth(150);
        tab1Title.setHeight(70);

        // This local Table shadows the waveTable field only from here on; the claim listener above
        // still reads the reward data field.
        Table waveTable = new Table();
        waveTable.align(Align.center);
        waveTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Contents_board2"))));

        mainTable.add(waveTable).width(560).height(330).padTop(25);

        // The slider's upper bound is one past the best cleared wave, so the next uncleared wave
        // can be picked; at 1000000 it does not grow. For example, clearedWave 57 gives range
        // 1..58, starting at 58.
        int wave = clearedWave;

        if(wave < 1000000)
            wave += 1;

        // 증가 단위(+1, +10, +100)
        ImageTextButton.ImageTextButtonStyle smallButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        smallButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("btn_gray")));
        smallButtonStyle.checked = smallButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("btn_green")));
        smallButtonStyle.font = AssetLoader.assets.get(AssetLoader.font08Path, BitmapFont.class);

        ImageTextButton all1Button = new ImageTextButton("+1", smallButtonStyle);
        ImageTextButton all10Button = new ImageTextButton("+10", smallButtonStyle);
        ImageTextButton all100Button = new ImageTextButton("+100", smallButtonStyle);

        // One step button is always checked; its index 0, 1 or 2 maps to a step of 1, 10 or 100 in
        // the arrow listeners.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.setMinCheckCount(1);
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.add(all1Button);
        buttonGroup.add(all10Button);
        buttonGroup.add(all100Button);

        all1Button.setBounds(376, 250, 52, 40);
        waveTable.addActor(all1Button);
        all10Button.setBounds(431, 250, 52, 40);
        waveTable.addActor(all10Button);
        all100Button.setBounds(486, 250, 52, 40);
        waveTable.addActor(all100Button);

        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();

        sliderStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Volume_control_Bar")));
        sliderStyle.knob = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("skull_s")));

        float valueP = wave;
        float p = valueP;
        // Range 1 to wave with a step of 1, horizontal, starting at its maximum.
        waveSlider = new Slider(1, p, 1, false, sliderStyle);
        waveSlider.setValue(wave);

        Label waveInfoLabel = new Label(Integer.toString(1), UiHelper.getSubLabelStyle());
        waveInfoLabel.setAlignment(Align.center);
        waveInfoLabel.setText("WAVE " + wave);

        // Keeps the caption in step when the slider is dragged, not only when the arrows are used.
        waveSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                waveInfoLabel.setText("WAVE " + Integer.toString((int)waveSlider.getValue()));
            }
        });

        Actor arrRight = new ImageButton(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("dropbox_B_arrow_right"))));
        // Raises the slider by the chosen step, clamped to the maximum. For example, value 55 with
        // step 10 and max 58 gives 65, which is too high, so the slider lands on 58.
        arrRight.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                int step;

                if(buttonGroup.getCheckedIndex() == 1)
                    step = 10;
                else if(buttonGroup.getCheckedIndex() == 2)
                    step = 100;
                else
                    step = 1;


                int sliderValue = (int)waveSlider.getValue() + step;

                if(sliderValue <= (int)waveSlider.getMaxValue()) {
                    waveSlider.setValue(sliderValue);
                    waveInfoLabel.setText("WAVE " + Integer.toString(sliderValue));
                } else {
                    waveSlider.setValue(waveSlider.getMaxValue());
                    waveInfoLabel.setText("WAVE " + Integer.toString((int)waveSlider.getMaxValue()));
                }
            }
        });

        Actor arrLeft = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_B_arrow_left"));
        // Lowers the slider by the chosen step, clamped to 1. For example, value 5 with step 10
        // gives -5, so the slider lands on 1.
        arrLeft.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                int step;

                if(buttonGroup.getCheckedIndex() == 1)
                    step = 10;
                else if(buttonGroup.getCheckedIndex() == 2)
                    step = 100;
                else
                    step = 1;

                int sliderValue = (int)waveSlider.getValue() - step;

                if(sliderValue >= 1) {
                    waveSlider.setValue(sliderValue);
                    waveInfoLabel.setText("WAVE " + Integer.toString(sliderValue));
                } else {
                    waveSlider.setValue(1);
                    waveInfoLabel.setText("WAVE " + Integer.toString(1));
                }
            }
        });


        waveTable.add(arrLeft).padRight(10).padTop(30);
        waveTable.add(waveSlider).padRight(10).width(300).padTop(30);
        waveTable.add(arrRight).padTop(30);
        waveTable.row();
        waveTable.add(waveInfoLabel).colspan(3).center().padTop(20);
        waveTable.row();

        Actor clearBtn = new ImageTextButton(UiHelper.getBundle().get("other.play"), textButtonStyle);
        waveTable.add(clearBtn).colspan(3).center().padTop(25).width(120).height(55);

        // Leaves the dialog by switching the screen to a new WaveStage at the slider's integer
        // value.
        clearBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                navigator.setScreen(new WaveStage(navigator, (int)waveSlider.getValue()));
            }
        });

        waveSlotImg.setPosition(270, 372);
        tab1Title.setPosition(270, 369.2f);
        mainTable.addActor(waveSlotImg);
        mainTable.addActor(tab1Title);

        // Both checkboxes start from their saved options, "defence1" and "defence2", and write the
        // option back on every toggle.
        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
        checkBoxStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Check_box")));
        checkBoxStyle.checked = checkBoxStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Check_box_down")));
        checkBoxStyle.font = AssetLoader.defaultFont;

        CheckBox checkBox = new CheckBox("", checkBoxStyle);
        checkBox.setChecked(SaveData.getInstance().isOptionOn("defence1"));

        checkBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playUiClick();

                CheckBox box = (CheckBox) actor;
                SaveData.getInstance().setOption("defence1", box.isChecked());
            }
        });

        checkBox.setBounds(80, 52, 35, 35);
        Label notiMsg = new Label(UiHelper.localize("label.t017"), UiHelper.getBoldLabelStyle());
        notiMsg.setBounds(130, 50, 400, 35);
        mainTable.addActor(checkBox);
        mainTable.addActor(notiMsg);

        CheckBox checkBox2 = new CheckBox("", checkBoxStyle);
        checkBox2.setChecked(SaveData.getInstance().isOptionOn("defence2"));

        checkBox2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playUiClick();

                CheckBox box = (CheckBox) actor;
                SaveData.getInstance().setOption("defence2", box.isChecked());
            }
        });

        checkBox2.setBounds(80, 10, 35, 35);
        notiMsg = new Label(UiHelper.localize("label.t033"), UiHelper.getBoldLabelStyle());
        notiMsg.setBounds(130, 8, 400, 35);
        mainTable.addActor(checkBox2);
        mainTable.addActor(notiMsg);

        return mainTable;
    }

    /**
     * Adds a one-second clock to normal drawing. Nothing extra happens until serverTime and
     * currentTime are both set. From then on, at most once per real second, currentTime advances
     * 1000 ms and the raid cooldowns and the daily countdown are recomputed. The tab alerts are
     * updated every frame while the clocks run.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (serverTime > 0 && currentTime > 0) {
            // The tick is measured against System.currentTimeMillis, so a long frame still
            // advances the estimate by only one second.
            if (System.currentTimeMillis() - lastTick > TimeUnit.SECONDS.toMillis(1)) {
                lastTick = System.currentTimeMillis();

                currentTime += 1000;  // 1초 증가 (밀리초)

                // A clock value at or below the fixed bound clears the shared token and closes the
                // dialog before any timer is drawn.
                if (currentTime <= 500000000) {
                    UiHelper.serverTimeToken = null;
                    hide(null);
                    return;
                }

                if (raidScroll != null) {
                    boolean isReady = false;

                    // For each unlocked raid, the whole seconds since its last clear are compared
                    // with its cycle. For example, with cycle 600 and a clear 125 s ago, 475 s
                    // remain and the label shows 07:55.
                    for (ImageButton btn : raidCycles.keySet()) {
                        int cycle = raidCycles.get(btn);

                        // Button names are "btn_" plus the raid id, so stripping the prefix gives
                        // the key used in raidClearTimes, raidReady and the child actor names.
                        String raidId = btn.getName().replace("btn_", "");

                        long clearTime = raidClearTimes.get(raidId);

                        long diff = currentTime - clearTime;
                        diff /= 1000;

                        // The check is strictly greater than the cycle, so a raid cleared exactly
                        // 600 s ago with cycle 600 is still cooling down.
                        if (diff > cycle) {
                            btn.setDisabled(false);

                            ImageButton startBtn = (ImageButton) raidScroll.findActor("nowPlayBtn_" + raidId);

                            // The instant-start button follows raidReady only after the cooldown
                            // ends; a raid with no raidReady entry leaves that button unchanged.
                            if (startBtn != null && raidReady.get(raidId) != null) {
                                if (raidReady.get(raidId) == true)
                                    startBtn.setDisabled(false);
                                else
                                    startBtn.setDisabled(true);
                            }

                            Label label = (Label) btn.findActor("timeLabel_" + raidId);
                            Label label2 = (Label) btn.findActor("playLabel_" + raidId);
                            Image img = (Image) btn.findActor("timeImg_" + raidId);

                            // When the row's timer actors are found, the play caption replaces the
                            // timer; if any are missing, the play button stays disabled. isReady
                            // is set only in the found case.
                            if (label != null && label2 != null && img != null) {
                                label.setVisible(false);
                                label2.setVisible(true);
                                img.setVisible(false);
                                isReady = true;
                            } else {
                                btn.setDisabled(true);
                            }
                        } else {
                            btn.setDisabled(true);

                            ImageButton startBtn = (ImageButton) raidScroll.findActor("nowPlayBtn_" + raidId);
                            if (startBtn != null)
                                startBtn.setDisabled(true);

                            Label label = (Label) btn.findActor("timeLabel_" + raidId);
                            Label label2 = (Label) btn.findActor("playLabel_" + raidId);
                            Image img = (Image) btn.findActor("timeImg_" + raidId);

                            if (label != null && label2 != null && img != null) {
                                label.setVisible(true);
                                label2.setVisible(false);
                                img.setVisible(true);

                                long lastRemain = cycle - diff;

                                int min;
                                int sec;

                                // Under a minute the label prints 00:ss, so 45 gives "00:45".
                                // Otherwise it prints mm:ss with each part zero-padded below 10,
                                // so 475 gives "07:55".
                                if (lastRemain < 60) {
                                    min = 0;
                                    sec = (int)lastRemain;
                                    label.setText("00:" + (sec < 10? "0"+sec: sec));
                                } else {
                                    min = (int)lastRemain / 60;

                                    sec = (int)lastRemain % 60;

                                    label.setText((min < 10? "0"+min: min) + ":" + (sec < 10? "0"+sec: sec));
                                }
                            }
                        }
                    }

                    // Stored for the alert code below, which runs every frame, not only on ticks.
                    hasReadyRaid = isReady;
                }

                // Daily countdown: whole seconds since resetDay compared with one day.
                if (infinitePanel != null && resetDay > 0) {
                    long diff = currentTime - resetDay;

                    diff /= 1000;

                    // Past a full day, the clock shows 00:00:00 and, the first time only,
                    // checkDailyReward starts. Both returns skip the countdown text and the alert
                    // updates for this frame. At exactly 86400 s this branch is not taken, and the
                    // countdown below also prints 00:00:00.
                    if (diff > RESET_SECONDS) {
                        clockLabel.setText("00:00:00");

                        if (!rewardRequested) { // 데일리 보상 가능
                            rewardRequested = true;

                            try {
                                checkDailyReward();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        }

                        return;
                    }

                    // Remaining seconds split into hours, minutes and seconds. For example, 3725 s
                    // elapsed leaves 82675 s: h = 22, m = 3475 / 60 = 57, s = 55, shown as
                    // "22:57:55".
                    diff = RESET_SECONDS - diff;
                    long h = diff / 3600;
                    long m = (diff % 3600) / 60;
                    long s = (diff % 3600) % 60;

                    String hs = Long.toString(h);
                    String ms = Long.toString(m);
                    String ss = Long.toString(s);

                    String str = (h < 10? "0" + h: hs) + ":" + (m < 10? "0" + m: ms) + ":" + (s < 10? "0" + s: ss);
                    clockLabel.setText(str);
                }
            }

            if (hasReadyRaid) {
                if (!bossAlert.isVisible()) {
                    bossAlert.setVisible(true);
                }
            } else {
                if (bossAlert.isVisible()) {
                    bossAlert.setVisible(false);
                }
            }

            // The infinite tab is flagged while attempts remain and the board is unlocked
            // (clearedWave above 60).
            if (SaveData.getInstance().getInfiniteCnt() > 0 && clearedWave > 60) {
                if (!infiniteAlert.isVisible()) {
                    infiniteAlert.setVisible(true);
                }
            } else {
                if (infiniteAlert.isVisible()) {
                    infiniteAlert.setVisible(false);
                }
            }
        }
    }

    /**
     * Moves the wave slider to a wave in 1..max and switches to the defence tab; values outside
     * that range are ignored. It reads waveSlider and defenceTab, so call it only after onBuild.
     */
    public void selectWave(int wave) {
        if(wave > 0 && wave <= waveSlider.getMaxValue()) {
            if (waveSlider != null) {
                waveSlider.setValue(wave);

                if (!defenceTab.isChecked())
                    defenceTab.setChecked(true);
            }
        }
    }

    /**
     * Builds the infinite tab: the stone balance, best score, a scrolling row of unlocked rounds,
     * the progress view, the daily clock with attempts and a refill icon, and the reward-info and
     * finish buttons. It also creates clockLabel, remainLabel and finishButton, which draw and
     * checkDailyReward use later. When clearedWave is below 60, a dark overlay with an unlock
     * caption covers the round board.
     */
    public Table buildInfinitePanel() {
        Table raidTable = new Table();
        raidTable.align(Align.center);

        Table chestTable = new Table().right();
        chestTable.setBounds(475, 498, 140, 30);

        TextureAtlas.AtlasRegion reg = UiHelper.getAtlas("icon").findRegion("icon_infiniteStone");
        Image iconImg = new Image(reg);

        Label infiniteStoneLabel = HudLabels.getInstance().getInfiniteStoneLabel();

        chestTable.add(iconImg).padRight(10);
        chestTable.add(infiniteStoneLabel);

        raidTable.addActor(chestTable);

        Table mainTable = new Table();
        mainTable.align(Align.center);

        TextureAtlas.AtlasRegion reg2 = UiHelper.getAtlas("gui").findRegion("Contents_board2");
        TextureRegion drawReg = new TextureRegion(reg2);
        mainTable.setBackground(new TextureRegionDrawable(drawReg));
        // 최고 스코어
        Table bestScoreTable = new Table();

        TextureAtlas.AtlasRegion reg1 = UiHelper.getAtlas("gui").findRegion("TITLE3rd_grade");
        TextureRegion drawReg1 = new TextureRegion(reg1);
        bestScoreTable.setBackground(new TextureRegionDrawable(drawReg1));
        bestScoreTable.setBounds(130, 182, 320, 50);

        Label.LabelStyle titleStyle = UiHelper.getValueLabelStyle();

        Label bestTitle = new Label("Best Score :", titleStyle);
        bestTitle.setAlignment(Align.center);
        bestTitle.setColor(Color.GOLD);

        // 최고 스코어 값 표시
        long bestScore = SaveData.getInstance().getInfiniteScore();
        // Formatted with grouping separators, so 1234567 shows as "1,234,567".
        String bestStr = String.format(Locale.KOREA, "%,d", bestScore);

        Label.LabelStyle labelStyle = UiHelper.getValueLabelStyle();

        Label bestLabel = new Label(bestStr, labelStyle);
        bestLabel.setAlignment(Align.left);
        bestLabel.setColor(Color.CYAN);

        bestScoreTable.add(bestTitle).width(125);
        bestScoreTable.add(bestLabel).width(175);

        mainTable.addActor(bestScoreTable);

        Table stageTable = new Table();

        ScrollPane.ScrollPaneStyle listScrollStyle = new ScrollPane.ScrollPaneStyle();

        // Rounds sit side by side in one row of 150x150 buttons, scrolling inside a 540x150
        // window.
        ScrollPane scrollTable = new ScrollPane(stageTable, listScrollStyle);
        scrollTable.setBounds(20, 28, 540, 150);

        final ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();

        TextureAtlas.AtlasRegion reg3 = UiHelper.getAtlas("gui").findRegion("Menu_1_empty");
        TextureRegion drawReg2 = new TextureRegion(reg3);
        buttonStyle.up = new TextureRegionDrawable(drawReg2);

        TextureAtlas.AtlasRegion reg4 = UiHelper.getAtlas("gui").findRegion("Menu_2_empty");
        TextureRegion drawReg3 = new TextureRegion(reg4);
        buttonStyle.down = new TextureRegionDrawable(drawReg3);

        // Rows are read in the order queryAll returns them, and a row is shown only while every
        // earlier row was cleared. unlocked is updated before the current row is built, so the
        // first row with a null clearTime is still shown and all later rows are skipped. For
        // example, with rounds 1 and 2 cleared and 3 not, buttons appear for rounds 1, 2 and 3.
        try {
            QueryResult qr = SaveData.getInstance().queryAll("round", "id,score,clearTime");

            int idx = 0;
            boolean unlocked = true;
            while(qr.next()) {
                if (unlocked) {
                    unlocked = qr.getString("clearTime") != null;

                    String id = CryptoHelper.getInstance().decrypt(qr.getString("id"));
                    String score = CryptoHelper.getInstance().decrypt(qr.getString("score"));

                    // The slot index is the row position, not the round id; the click handler
                    // relies on rows arriving in id order.
                    roundScores[idx] = score;

                    ImageButton levelButton = new ImageButton(buttonStyle);

                    String title = id + " ROUND";

                    Label.LabelStyle subLabelStyle = UiHelper.getSubLabelStyle();

                    Label roundLabel = new Label(title, subLabelStyle);

                    roundLabel.setAlignment(Align.center);
                    roundLabel.setBounds(0, 105, 150, 15);

                    levelButton.addActor(roundLabel);

                    Label.LabelStyle bscoreLabelStyle = UiHelper.getValueLabelStyle();

                    Label bscoreLabel = new Label("Clear Score", bscoreLabelStyle);
                    bscoreLabel.setColor(Color.GOLDENROD);
                    bscoreLabel.setAlignment(Align.center);
                    bscoreLabel.setBounds(0, 75, 150, 12);
                    levelButton.addActor(bscoreLabel);

                    // The decrypted score must parse as a long; a failure stops the loop through
                    // the outer catch, leaving only the rows built so far.
                    long scoreL = Long.parseLong(score);
                    String uScore = String.format(Locale.KOREA, "%,d", scoreL);

                    Label.LabelStyle uscoreLabelStyle = UiHelper.getValueLabelStyle();

                    Label uScoreLabel = new Label(uScore, uscoreLabelStyle);
                    uScoreLabel.setColor(Color.GOLD);
                    uScoreLabel.setAlignment(Align.center);
                    uScoreLabel.setBounds(0, 30, 150, 12);
                    uScoreLabel.setFontScale(0.9f);

                    levelButton.addActor(uScoreLabel);

                    // Requires an attempt left, otherwise a 2-second banner shows. It passes the
                    // score of the previous row to RoundScreen: for id 3, roundId is 2 and
                    // roundScores[1] is used, while round 1 gets "0". One attempt is spent before
                    // the screen changes.
                    levelButton.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            ImageButton btn = (ImageButton)actor;

                            int cnt = SaveData.getInstance().getInfiniteCnt();

                            if (cnt <= 0) {
                                MessageBanner msg = Pools.obtain(MessageBanner.class);
                                msg.showFor(UiHelper.getBundle().get("error.infiniteCnt"), 2);
                                getStage().addActor(msg);
                                UiHelper.sceneActors.add(msg);
                                return;
                            }

                            int roundId = Integer.parseInt(id) - 1;

                            String score = "0";

                            if (roundId > 0) {
                                score = roundScores[roundId - 1];
                            }

                            try {
                                SaveData.getInstance().setInfiniteCnt(--cnt);

                                navigator.setScreen(new RoundScreen(navigator, id, score));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    stageTable.add(levelButton).width(150).height(150);

                    idx++;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        mainTable.addActor(scrollTable);

        raidTable.add(mainTable).width(580).height(260);
        raidTable.row();

        // Made once and kept, so a rebuilt panel reuses the same ProgressView.
        if (progressView == null)
            progressView = new ProgressView(160, 60);

        raidTable.add(progressView).width(350).height(130);

        raidTable.row();

        Table timeTable = new Table();

        reg = UiHelper.getAtlas("icon").findRegion("timer");

        Image clockImg = new Image(reg);
        clockImg.setPosition(175, 10);

        Label.LabelStyle style1 = UiHelper.getValueLabelStyle();

        clockLabel = new Label("00:00:00", style1);

        clockLabel.setBounds(215, 10, 60, 30);
        clockLabel.setAlignment(Align.center);

        // Shows the attempts left out of a fixed 8, for example "( 5 / 8 )".
        String remainStr = "( " + SaveData.getInstance().getInfiniteCnt() + " / 8 )";
        Label.LabelStyle style2 = UiHelper.getValueLabelStyle();
        remainLabel = new Label(remainStr, style2);
        remainLabel.setBounds(295, 10, 60, 30);
        remainLabel.setAlignment(Align.center);
        remainLabel.setColor(Color.LIGHT_GRAY);

        finishButton = new ImageTextButton(UiHelper.getBundle().get("other.nowFinish"), textButtonStyle);

        // Confirmed refill: spends one coupon from getInfiniteInitCnt, sets attempts to 8, calls
        // addJewel(false, 300), refreshes the jewel HUD, re-enables finish, closes the shared
        // result dialog and shows "( 8 / 8 )". With no coupons, only a banner shows.
        ChangeListener refillListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    int cntInit = SaveData.getInstance().getInfiniteInitCnt();

                    if(cntInit <= 0) { // 보유쿠폰 부족으로 불가
                        MessageBanner msg = Pools.obtain(MessageBanner.class);
                        msg.showFor(UiHelper.getBundle().get("error.coupon02"), 2);
                        getStage().addActor(msg);
                        UiHelper.sceneActors.add(msg);
                    } else {
                        SaveData.getInstance().setInfiniteInitCnt(--cntInit);

                        SaveData.getInstance().setInfiniteCnt(8);
                        SaveData.getInstance().addJewel(false, 300);

                        HudLabels.getInstance().updateJewel();
                        finishButton.setDisabled(false);

                        UiHelper.resultDialog.hide(null);

                        remainLabel.setText("( 8 / 8 )");
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        reg = UiHelper.getAtlas("icon").findRegion("ROUND_BTN_Refresh");

        Image actionImg = new Image(reg);
        // The refresh icon asks for confirmation through showResultDialog with the refill
        // listener; the message is formatted with the current coupon count.
        actionImg.addListener(
                new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.getInstance().playUiClick();

                        int cntInit = SaveData.getInstance().getInfiniteInitCnt();

                        String str = UiHelper.getBundle().format("confirm.msg02", cntInit, 2);
                        UiHelper.showResultDialog(getStage(), 'T', refillListener, "J", "300", str);
                    }
                }
        );
        actionImg.setPosition(375, 8);

        timeTable.addActor(clockImg);
        timeTable.addActor(clockLabel);
        timeTable.addActor(remainLabel);
        timeTable.addActor(actionImg);

        raidTable.add(timeTable).width(580).height(40);

        raidTable.row();

        Table actionTable = new Table();

        ImageTextButton rewardButton = new ImageTextButton(UiHelper.getBundle().get("other.rewardInfo"), textButtonStyle);

        // The reward-info dialog is built and given its onBuild on first use, then shown and
        // centred as 550x550 on the design size each time.
        rewardButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playUiClick();

                if(rewardDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                    TextureAtlas.AtlasRegion reg = UiHelper.getAtlas("gui").findRegion("Item_List_Board");
                    TextureRegion drawReg;
                    drawReg = new TextureRegion(reg);
                    windowStyle.background = new TextureRegionDrawable(drawReg);
                    windowStyle.stageBackground = UiHelper.getBlackDrawable();

                    rewardDialog = new RewardDialog2("", windowStyle);

                    rewardDialog.onBuild();
                }

                rewardDialog.show(getStage(), null);
                rewardDialog.setBounds(AssetLoader.designWidth/2 - 275, AssetLoader.designHeight/2 - 275, 550, 550);
            }
        });

        int cntInfinite = SaveData.getInstance().getInfiniteCnt();

        // Finish starts disabled when there is no best score or no attempt left.
        if (bestScore <= 0 || cntInfinite <= 0) {
            finishButton.setDisabled(true);
        }

        // Spends one attempt to claim a reward sized by the best score. Tiers from
        // getInfiniteRewardTable are walked in order, and the first tier whose score is at least
        // the best score wins; if none is, the last tier's values remain. For example, tiers 1000
        // and 5000 with a best score of 3000 pick the 5000 tier.
        finishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playUiClick();

                long max = SaveData.getInstance().getInfiniteScore();

                int jewel = 0;
                int stone = 0;

                int cnt = SaveData.getInstance().getInfiniteCnt();

                if (max > 0 && cnt > 0) {
                    long score = SaveData.getInstance().getInfiniteScore();

                    cnt = SaveData.getInstance().getInfiniteCnt();
                    --cnt;

                    long comScore = 0;

                    DataNode.JsonIterator ji;

                    ji = SaveData.getInstance().getInfiniteRewardTable().iterator();

                    // 점수가 모든 구간을 넘으면 마지막 구간 보상이 남는다
                    while(ji.hasNext()) {
                        DataNode node = ji.next();

                        comScore = node.getLong("score");

                        // stone takes the tier's reward value and jewel takes rewardGold; jewel is
                        // the amount later passed to addGold.
                        stone = node.getInt("reward");
                        jewel = node.getInt("rewardGold");

                        if(score <= comScore) {
                            break;
                        }
                    }

                    try {
                        // Stores the lowered count, adds stone and gold, refreshes the HUD,
                        // disables finish at zero, updates the label, adds one 'I' quest count and
                        // shows the result with category 'I'.
                        SaveData.getInstance().setInfiniteCnt(cnt);

                        SaveData.getInstance().addInfiniteStone(true, stone);

                        SaveData.getInstance().addGold(true, jewel);

                        HudLabels.getInstance().updateAll();

                        if (cnt <= 0)
                            finishButton.setDisabled(true);

                        remainLabel.setText("( " + cnt + " / 8 )");

                        QuestState.getInstance().addCount('I', 1L);

                        showRewardResult('I', null, jewel, stone, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Labels for every language other than "ko" are scaled to 0.9 to fit the 130-wide buttons.
        if (!SaveData.getInstance().getLanguage().equals("ko")) {
            finishButton.getLabel().setFontScale(0.9f);
            rewardButton.getLabel().setFontScale(0.9f);
        }

        actionTable.add(rewardButton).width(130).height(60).padRight(5);
        actionTable.add(finishButton).width(130).height(60);

        raidTable.add(actionTable).center();

        // The board stays locked until wave 60 is cleared: a dark cover and a caption are laid
        // over the round list, while the buttons below remain.
        if(60 > clearedWave) {
            Drawable drawable = UiHelper.getBlackDrawable();
            Actor slotrock = new Image(drawable);
            slotrock.setBounds(15, 15, 550, 225);
            mainTable.addActor(slotrock);

            String infoStr = "WAVE " + 60 + " CLEAR";

            Label.LabelStyle subLabelStyle = UiHelper.getSubLabelStyle();

            Label openLabel = new Label(infoStr, subLabelStyle);
            openLabel.setBounds(15, 15, 550, 225);
            openLabel.setAlignment(Align.center);
            mainTable.addActor(openLabel);
        }

        return raidTable;
    }

    /**
     * True when draw found at least one raid off cooldown on its last tick; it decides whether
     * bossAlert shows.
     */
    boolean hasReadyRaid = false;

    boolean refreshQueued = false;

    /**
     * Builds one raid row from a raidTbl entry: boss name and avatar for the saved level, a level
     * stepper, reward boxes, a cooldown play button and an instant-start button with an exp gauge.
     * Only rows whose limitWave is cleared are registered in raidCycles and raidClearTimes, so
     * draw never unlocks the others. climbBonus is subtracted from the raid's cycle.
     */
    public Table buildRaidRow(DataNode listItem, int climbBonus) {
        Table raidPanel = null;

        String id = listItem.name;
        int reqWave = listItem.getInt("limitWave");
        int cycle = listItem.getInt("raidCycle");

        DataNode levelList = listItem.get("levelTbl");
        // Levels are the children of levelTbl, keyed by level number as a string; the saved raid
        // count selects which level row is shown first.
        int maxLevel = levelList.size;

        int userLevel = SaveData.getInstance().getRaidCount(listItem.name);

        DataNode raidInfo = levelList.get(Integer.toString(userLevel));

        String name = raidInfo.getString("id");
        String avatarName = raidInfo.getString("imgNm");

        if (climbBonus > 0) {
            cycle -= climbBonus;
        }

        ImageButton raidButton = new ImageButton(imageButtonStyle);
        raidButton.setName("btn_" + id);

        int curExp = 0;
        int lastClearLevel = 1;

        if (clearedWave >= reqWave) {
            long clearTime = 0;

            try {
                // Reads the raid's saved state by encrypted id. A raid with no row gets one
                // inserted with clear time "0" (encrypted) and level 0, and keeps clearTime 0
                // here, so draw treats its cooldown as long over.
                QueryResult qr = SaveData.getInstance().queryHero("raid", "lastClearLevel, clearTime",
                        "id='" + CryptoHelper.getInstance().encrypt(id) + "'");

                if(qr.next()) {
                    // lastClearLevel is read as plain text, while clearTime is decrypted first.
                    lastClearLevel = Integer.parseInt(qr.getString("lastClearLevel"));

                    clearTime = Long.parseLong(CryptoHelper.getInstance().decrypt(qr.getString("clearTime")));
                } else{
                    String str = "insert into raid (id,clearTime,lastClearLevel) values(" + "'" + CryptoHelper.getInstance().encrypt(id) + "'" + ",'" +
                            CryptoHelper.getInstance().encrypt("0") + "'" + ",'" + 0 + "'" + "); ";

                    SaveData.getInstance().execSql(str);
                }

                // Exp is stored per level row id, not per raid, so each level has its own gauge;
                // any failure resets it to 0.
                QueryResult uerExp = SaveData.getInstance().queryById("raidExp", "exp", CryptoHelper.getInstance().encrypt(raidInfo.getString("id")));
                if (uerExp.next()) {
                    curExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(uerExp.getString("exp")));
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                curExp = 0;
            }

            // Registered only for unlocked raids; locked rows keep a disabled play button that
            // draw never visits.
            raidCycles.put(raidButton, cycle);
            raidClearTimes.put(listItem.name, clearTime);
        }

        raidPanel = new Table();
        raidPanel.setBackground(UiHelper.createSolidDrawable(670, 250, dimColor));

        Image hero = new Image(UiHelper.getAtlas("gui").findRegion("heroPanelA"));
        hero.setBounds(30, 60, 220, 120);

        raidPanel.addActor(hero);

        Image nameSlot = new Image(UiHelper.getAtlas("gui").findRegion("TITLE_board_short"));
        nameSlot.setBounds(25, 180, 230, 45);
        Label nameLabel = new Label(UiHelper.localize(raidInfo.getString("name")), UiHelper.getCaptionLabelStyle());
        nameLabel.setWidth(230);
        nameLabel.setPosition(25, 192);
        nameLabel.setAlignment(Align.center);

        raidPanel.addActor(nameSlot);

        raidPanel.addActor(nameLabel);

        Image heroAva = new Image(UiHelper.getAtlas("icon").findRegion(avatarName));
        heroAva.setPosition(70, 65);

        raidPanel.addActor(heroAva);

        // Range 0..maxLevel, set to the saved level; the arrows below keep it between 1 and the
        // maximum.
        LevelSlider levelSlider = new LevelSlider(0, maxLevel, 1, false, progressStyle);
        levelSlider.setBounds(65, 30, 145, 20);
        levelSlider.setValue(userLevel);
        raidPanel.addActor(levelSlider);

        final Label clearLabel = new Label("Lv " + (int)levelSlider.getValue(), UiHelper.getValueLabelStyle());
        clearLabel.setBounds(65, 30, 145, 20);
        clearLabel.setAlignment(Align.center);
        raidPanel.addActor(clearLabel);

        DataNode.JsonIterator ji = raidInfo.get("reward").iterator();
        char rewardType = 'A';

        Table rewardTable = new Table().padTop(22);
        rewardTable.left();
        rewardTable.setName("rewardTbl_" + name);

        Actor image;
        int idx = 0;

        while(ji.hasNext()) {

            DataNode rewardInfo = ji.next();

            Table infoTable = new Table();
            infoTable.setBackground(infoBoardDrawable);

            char type = rewardInfo.getChar("type");

            if(type == 'G') {
                image = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
            } else if(type == 'S') {
                image = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
            } else if(type == 'J') {
                image = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
            } else if(type == 'H') { // 영웅 상자
                image = new Image(UiHelper.getAtlas("icon").findRegion("hero_chest"));
                rewardType = type;
            } else if(type == 'I') { // 아이템 상자
                image = new Image(UiHelper.getAtlas("icon").findRegion("item_chest"));
                rewardType = type;
            } else if(type == 'T') { // 보물
                image = new Image(UiHelper.getAtlas("icon").findRegion("icon_treasure"));
                rewardType = type;
            } else
                image = null;

            if(type == 'H')
                image.setPosition(55, 60);
            else if(type == 'I')
                image.setPosition(60, 60);
            else if(type == 'T')
                image.setPosition(55, 58);
            else
                image.setPosition(65, 60);

            Label rewardLab = new Label(rewardInfo.getString("reward").replace("-", "~"), UiHelper.getValueLabelStyle());
            rewardLab.setName("rewardTxt_" + idx);
            rewardLab.setBounds(10, 5, 140, 50);
            rewardLab.setAlignment(Align.center);

            infoTable.addActor(image);

            infoTable.addActor(rewardLab);

            rewardTable.add(infoTable).width(160).height(100).padRight(25);

            ++idx;
        }

        rewardTable.setBounds(280, 90, 300, 100);

        raidPanel.addActor(rewardTable);

        final ImageTextButton rewardButton = new ImageTextButton(UiHelper.getBundle().get("other.reward"), rewardButtonStyle);
        rewardButton.setBounds(395, 185, 110, 30);

        raidPanel.addActor(rewardButton);

        // Named "nowPlayBtn_" plus the id so draw can find it; it starts disabled and draw enables
        // it once the cooldown ends and the exp gauge is full.
        final ImageButton nowStartBtn = new ImageButton(itemButtonStyle);
        nowStartBtn.setName("nowPlayBtn_" + id);
        nowStartBtn.setBounds(525, 10, 100, 65);
        nowStartBtn.setDisabled(true);

        image = new Image(UiHelper.getAtlas("icon").findRegion("icon_nowPlay"));
        image.setPosition(40, 29.5f);

        nowStartBtn.addActor(image);

        int infoLimit = raidInfo.getInt("limitExp");
        // Exp is clamped to limitExp for display, so 130 of 100 shows "100 / 100"; readiness is
        // curExp >= limit.
        curExp = curExp > infoLimit? infoLimit: curExp;

        Label limitLabel = new Label(curExp + " / " + infoLimit, UiHelper.getValueLabelStyle());
        limitLabel.setAlignment(Align.center);

        nowStartBtn.addActor(limitLabel);

        if(SaveData.getInstance().getLanguage().equals("ko"))
            limitLabel.setBounds(0, 10, 100, 20);
        else
            limitLabel.setBounds(0, 5, 100, 20);

        raidPanel.addActor(nowStartBtn);

        if (curExp >= infoLimit)
            raidReady.put(id, true);
        else
            raidReady.put(id, false);

        // One CooldownClickListener serves both the play button and the instant-start button, with
        // the row's level slider and last cleared level.
        CooldownClickListener listener = new CooldownClickListener(this, raidButton, nowStartBtn, listItem, id, levelSlider, lastClearLevel);
        raidButton.setBounds(395, 12, 120, 50);
        raidButton.addListener(listener);
        nowStartBtn.addListener(listener);

        // The timer image, countdown label and play caption are named with the raid id so draw can
        // swap between them.
        Image img = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
        img.setName("timeImg_" + id);
        img.setPosition(10, 12);

        Label timeLabel = new Label("", UiHelper.getValueLabelStyle());
        timeLabel.setName("timeLabel_" + id);

        timeLabel.setBounds(40, 12, 60, 30);
        timeLabel.setAlignment(Align.center);

        Label playLabel = new Label(UiHelper.getBundle().get("other.play"), UiHelper.getCaptionLabelStyle());
        playLabel.setName("playLabel_" + id);

        playLabel.setBounds(0, 5, 120, 45);
        playLabel.setAlignment(Align.center);
        playLabel.setVisible(false);

        // Disabled until draw's first tick decides whether the cooldown is over.
        raidButton.setDisabled(true);
        raidButton.addActor(img);
        raidButton.addActor(timeLabel);
        raidButton.addActor(playLabel);

        raidPanel.addActor(raidButton);

        // des holds one or two parts separated by '|', each in the form "key#text"; the key is
        // localized and the text appended. Each part needs a '#', since arr2[1] is read.
        String msg = raidInfo.getString("des");

        if (msg.length() > 0) {
            Table infoBoard = new Table();
            infoBoard.center();
            infoBoard.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE4th_grade"))));
            if(rewardType == 'H') {
                image = new Image(UiHelper.getAtlas("icon").findRegion("hero_chest"));
                image.setPosition(10, 5);
            } else if(rewardType == 'I') {
                image = new Image(UiHelper.getAtlas("icon").findRegion("item_chest"));
                image.setPosition(10, 5);
            } else
                image = null;

            String[] arr = msg.split("\\|");

            String[] arr2 = arr[0].split("\\#");
            String msgLoc = UiHelper.localize(arr2[0]) + " " + arr2[1];

            Label infoLabel = new Label(msgLoc, UiHelper.getCaptionLabelStyle());
            infoLabel.setName("helpMsg1_" + id);

            infoLabel.setBounds(50, 0, 140, 45);
            infoLabel.setAlignment((Align.center));

            Label infoLabel1 = new Label("", UiHelper.getCaptionLabelStyle());
            infoLabel1.setName("helpMsg2_" + id);

            if(rewardType == 'H')
                infoLabel1.setColor(Color.GOLD);
            else
                infoLabel1.setColor(0.2f, 0.35f, 1.0f, 1.0f);

            infoLabel1.setBounds(180, 0, 140, 45);
            infoLabel1.setAlignment((Align.left));

            if (arr.length == 2) {
                arr2 = arr[1].split("\\#");
                infoLabel1.setText(UiHelper.localize(arr2[0]) + " " + arr2[1]);
            }

            if (image != null)
                infoBoard.addActor(image);
            infoBoard.addActor(infoLabel);
            infoBoard.addActor(infoLabel1);

            infoBoard.setVisible(false);

            infoBoard.setBounds(280, 180, 344, 45);

            raidPanel.addActor(infoBoard);

            // Pressing and holding the gray mark shows the info board, and releasing hides it
            // again.
            IconActor infoButton = new IconActor(UiHelper.getAtlas("icon").findRegion("Exclamation_mark_gray"), 10, 622, 180);

            raidPanel.addActor(infoButton);

            infoButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    infoBoard.setVisible(true);

                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    infoBoard.setVisible(false);
                }
            });
        }

        // Final copies for the arrow listeners below.
        final LevelSlider sliderRef = levelSlider;
        final DataNode levelTables = levelList;
        final int clearLevel = lastClearLevel;

        Actor rightButton = new IconActor(UiHelper.getAtlas("gui").findRegion("dropbox_B_arrow_right"), 30, 220, 22, 30, 40);
        // Steps the shown level up by one when allowed: the currently shown level must already be
        // cleared (clearLevel >= slider value), otherwise a banner repeats the label text with
        // CLEAR. Then the name, avatar, reward texts, help texts and exp gauge are refreshed for
        // the new level, and raidReady is updated.
        rightButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                int levelVal = (int)sliderRef.getValue() + 1;

                if (levelVal <= (int)sliderRef.getMaxValue()) {
                    if (clearLevel < sliderRef.getValue()) {
                        MessageBanner msg = Pools.obtain(MessageBanner.class);
                        msg.showQuick(clearLabel.getText() + "  CLEAR");
                        getStage().addActor(msg);
                        UiHelper.sceneActors.add(msg);
                        return;
                    }
                    sliderRef.setValue(levelVal);
                    clearLabel.setText("Lv " + Integer.toString(levelVal));

                    DataNode raidInfo = levelTables.get(Integer.toString(levelVal));
                    nameLabel.setText(UiHelper.localize(raidInfo.getString("name")));
                    heroAva.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion(raidInfo.getString("imgNm"))));

                    DataNode.JsonIterator ji = raidInfo.get("reward").iterator();
                    int idx = 0;

                    while(ji.hasNext()) {

                        DataNode rewardInfo = ji.next();

                        Actor rewardLabel = rewardTable.findActor("rewardTxt_" + idx);

                        if(rewardLabel != null) {
                            ((Label)rewardLabel).setText(rewardInfo.getString("reward").replace("-", "~"));
                        }

                        ++idx;
                    }

                    // Help labels were named with the raid id, which is listItem.name, so the
                    // lookup in raidScroll finds this row's board.
                    Label helpLabel = (Label) raidScroll.findActor("helpMsg1_" + listItem.name);

                    if (helpLabel != null) {
                        String msg = raidInfo.getString("des");
                        String[] arr = msg.split("\\|");
                        String[] arr2 = arr[0].split("\\#");
                        String msgLoc = UiHelper.localize(arr2[0]) + " " + arr2[1];

                        helpLabel.setText(msgLoc);

                        helpLabel = (Label) raidScroll.findActor("helpMsg2_" + listItem.name);
                        if (helpLabel != null) {
                            if (arr.length == 2) {
                                arr2 = arr[1].split("\\#");
                                helpLabel.setText(UiHelper.localize(arr2[0]) + " " + arr2[1]);
                            } else {
                                helpLabel.setText("");
                            }
                        }
                    }

                    try {
                        QueryResult uerExp = SaveData.getInstance().queryById("raidExp", "exp", CryptoHelper.getInstance().encrypt(raidInfo.getString("id")));
                        if (uerExp.next()) {
                            int maxLevelExp = raidInfo.getInt("limitExp");

                            int curExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(uerExp.getString("exp")));

                            curExp = curExp > maxLevelExp? maxLevelExp: curExp;

                            limitLabel.setText(curExp + " / " + maxLevelExp);

                            // A full gauge enables the instant-start button only if the play
                            // button is enabled too, that is, once the cooldown is over.
                            if (curExp >= maxLevelExp) {
                                raidReady.put(id, true);

                                if (!raidButton.isDisabled())
                                    nowStartBtn.setDisabled(false);
                                else {
                                    nowStartBtn.setDisabled(true);
                                }
                            } else {
                                nowStartBtn.setDisabled(true);
                                raidReady.put(id, false);
                            }
                        } else {
                            limitLabel.setText("0" + " / " + raidInfo.getString("limitExp"));
                            nowStartBtn.setDisabled(true);
                            raidReady.put(id, false);
                        }

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Actor leftButton = new IconActor(UiHelper.getAtlas("gui").findRegion("dropbox_B_arrow_left"), 30, 25, 22, 30, 40);
        // Steps the shown level down to a minimum of 1 with no clear check, refreshing the same
        // texts, gauge and raidReady as the right arrow.
        leftButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                int levelVal = (int)sliderRef.getValue() - 1;

                if (levelVal >= 1) {
                    sliderRef.setValue(levelVal);
                    clearLabel.setText("Lv " + Integer.toString(levelVal));

                    DataNode raidInfo = levelTables.get(Integer.toString(levelVal));
                    nameLabel.setText(UiHelper.localize(raidInfo.getString("name")));
                    heroAva.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion(raidInfo.getString("imgNm"))));

                    DataNode.JsonIterator ji = raidInfo.get("reward").iterator();
                    int idx = 0;

                    while(ji.hasNext()) {

                        DataNode rewardInfo = ji.next();

                        Actor rewardLabel = rewardTable.findActor("rewardTxt_" + idx);

                        if(rewardLabel != null) {
                            ((Label)rewardLabel).setText(rewardInfo.getString("reward").replace("-", "~"));
                        }

                        ++idx;
                    }

                    Label helpLabel = (Label) raidScroll.findActor("helpMsg1_" + listItem.name);

                    if (helpLabel != null) {
                        String msg = raidInfo.getString("des");
                        String[] arr = msg.split("\\|");
                        String[] arr2 = arr[0].split("\\#");
                        String msgLoc = UiHelper.localize(arr2[0]) + " " + arr2[1];

                        helpLabel.setText(msgLoc);

                        helpLabel = (Label) raidScroll.findActor("helpMsg2_" + listItem.name);
                        if (helpLabel != null) {
                            if (arr.length == 2) {
                                arr2 = arr[1].split("\\#");
                                helpLabel.setText(UiHelper.localize(arr2[0]) + " " + arr2[1]);
                            } else {
                                helpLabel.setText("");
                            }
                        }
                    }

                    try {
                        QueryResult uerExp = SaveData.getInstance().queryById("raidExp", "exp", CryptoHelper.getInstance().encrypt(raidInfo.getString("id")));
                        if (uerExp.next()) {
                            int maxLevelExp = raidInfo.getInt("limitExp");

                            int curExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(uerExp.getString("exp")));

                            curExp = curExp > maxLevelExp? maxLevelExp: curExp;

                            limitLabel.setText(curExp + " / " + maxLevelExp);

                            if (curExp >= maxLevelExp) {
                                raidReady.put(id, true);
                                if (!raidButton.isDisabled())
                                    nowStartBtn.setDisabled(false);
                                else
                                    nowStartBtn.setDisabled(true);
                            } else {
                                nowStartBtn.setDisabled(true);
                                raidReady.put(id, false);
                            }
                        } else {
                            limitLabel.setText("0" + " / " + raidInfo.getString("limitExp"));
                            nowStartBtn.setDisabled(true);
                            raidReady.put(id, false);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        raidPanel.addActor(rightButton);
        raidPanel.addActor(leftButton);

        // Raids above the best cleared wave get a dark cover with the wave they need, such as
        // "WAVE 300 CLEAR".
        if (reqWave > clearedWave) {
            Drawable drawable = UiHelper.getBlackDrawable();
            Actor slotrock = new Image(drawable);
            slotrock.setBounds(15, 15, 645, 215);
            raidPanel.addActor(slotrock);

            String infoStr = "WAVE " + reqWave + " CLEAR";

            Label.LabelStyle subLabelStyle = UiHelper.getSubLabelStyle();

            Label openLabel = new Label(infoStr, subLabelStyle);
            openLabel.setBounds(15, 15, 645, 215);
            openLabel.setAlignment(Align.center);
            raidPanel.addActor(openLabel);
        }

        return raidPanel;
    }

    /**
     * Copies UiHelper.elapsedServerTime into currentTime, but only once serverTime is known.
     */
    public void syncServerTime() {
        if (serverTime > 0) {
            currentTime = UiHelper.elapsedServerTime();
        }
    }

    /**
     * Reward result dialog, created on first use by showRewardResult and reused.
     */
    public BattleResultDialog resultDialog;

    /**
     * Creates the result dialog once, fills it with the reward, then shows it. Bounds are set
     * after show, centring a 500x340 box on the design size; for example, designWidth 1280 puts x
     * at 390.
     */
    public void showRewardResult(char category, DataNode node, int goldNum, int stoneNum, int length) {
        if (resultDialog == null) {
            Window.WindowStyle windowStyle = new Window.WindowStyle();
            windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
            windowStyle.stageBackground = UiHelper.getBlackDrawable();

            resultDialog = new BattleResultDialog("", windowStyle, dialogMap);
        }

        resultDialog.showReward(category, node, goldNum, stoneNum, length);

        resultDialog.show(getStage(), null);
        resultDialog.setBounds(AssetLoader.designWidth/2 - 250, AssetLoader.designHeight/2 - 170, 500, 340);
    }

    /**
     * Prepares the clocks before showing. With no server-time token, both clocks are zeroed, so
     * draw runs no timers, and the defence tab is forced. Otherwise the token is decrypted into
     * serverTime when UiHelper reports a server time; the dialog is shown; and the estimate is
     * synced and the daily check started, or, without a server time, the defence tab is forced.
     */
    @Override
    public Dialog show(Stage stage, Action action) {
        if (progressView != null)
            progressView.refreshButtons();

        Dialog dialog = null;

        wasShown = false;

        // No token means the raid and infinite timers cannot run, so both clocks stay at 0.
        if (UiHelper.serverTimeToken == null) {
            serverTime = 0;
            currentTime = 0;

            dialog = super.show(stage, action);

            if(!defenceTab.isChecked())
                defenceTab.setChecked(true);
        } else {
            try {
                if (UiHelper.hasServerTime()) {
                    serverTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
                }

                dialog = super.show(stage, action);

                if (serverTime > 0) {
                    // The sync must come before checkDailyReward, which returns early while
                    // currentTime is 0.
                    syncServerTime();

                    checkDailyReward();
                } else {
                    currentTime = 0;

                    if(!defenceTab.isChecked())
                        defenceTab.setChecked(true);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Resetting lastTick makes the next draw tick at once instead of waiting up to a
            // second.
            lastTick = 0;
        }

        return dialog;
    }
}
