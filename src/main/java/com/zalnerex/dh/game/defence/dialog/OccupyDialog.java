/*
 * Shows a weekly timed boss mode in which the player picks a boss level, spends a stone currency
 * on permanent upgrades and shop boxes, starts a run or skips one with a pass ticket, and claims
 * the previous week's ranking reward. The constructor loads three JSON tables, and init builds
 * every widget and listener, so init must run before show, refresh or draw touch tab1, playBtn,
 * rankBtn or the labels. show needs a cached server time and then calls serverTimeRefresh, which
 * either starts a new weekly period or raises a pending-reward badge. After that, draw ticks a
 * local clock about once a second to refill plays every two hours and to count down the week. The
 * fields occupyCnt, occupyCntTime, serverTime and isCheck are shared between draw, the play
 * listeners and raidReward.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.ImageActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.manager.bar.CommonBar;
import com.zalnerex.dh.game.defence.screen.GameLodingScreen;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OccupyDialog extends WindowDialog {
    /**
     * Registry of sibling dialogs by name. This class reads "heroDetailDialog" and
     * "heroBookDialog" from it and passes it on to every child dialog it creates.
     */
    private ObjectMap<String, WindowDialog> mapDialog;
    private GdxGame gdxGame;
    public RankRaidDialog rankRaidDialog;
    /**
     * Upgrade definitions keyed by upgrade id. Each entry carries maxlevel, dataType, unit, img,
     * des and a levelTbl whose rows are keyed by level number as a string, and each row holds
     * "buy" and "data".
     */
    private JsonValue occupyJson = null;
    /**
     * Shop boxes keyed by box id (refresh expects ids that start with "box"). Each box carries
     * name, img, reward, rewardType and buyData, the stone price.
     */
    private JsonValue occupyShopJson = null;
    /**
     * Per-boss-level rows keyed by level number as a string, such as "13". Each row holds the
     * "score" and "reward" values shown in the two reward panels and used by the pass flow.
     */
    private JsonValue occupyLevelTbl = null;
    private ScrollPane scrollPanel1;
    private ScrollPane scrollPanel2;
    /**
     * Denominator of the "( n / 5 )" play label and the value restored on a weekly reset in
     * raidReward. The refill cap in draw and the resets in serverTimeRefresh use a literal 5, so
     * those must change together with this field.
     */
    private final int playLimit = 5;
    /**
     * Highest boss level the selector starts on. The CommonBar is also built with a literal
     * maximum of 37, which bounds the right arrow.
     */
    private final int maxLastLv = 37;
    public InputDialog inputDialog;
    /**
     * Current upgrade level per upgrade key. It is seeded in init from the local database and
     * updated after each purchase, and refresh reads it to price the next level.
     */
    private HashMap<String,Integer> levelData = new HashMap<>();
    private CommonBar commonBar;
    private Label playCntLabel;
    public boolean isPlayPass = false;
    private ImageButton playBtn;
    private ImageButton playPassBtn;
    private ImageButton rankBtn;
    /**
     * Passed to setOccupyPlaytimeInit on every weekly reset, and used as the begin time sent to
     * submitOccupy when no per-level play time is stored.
     */
    public final int initPlayTime = 90000;
    private Label playTimeLabel;
    private Label titleTimeLabel;
    /**
     * Date range shown under the sub-title. serverTimeRefresh builds it only while it is empty, so
     * it is computed once for the life of this dialog instance.
     */
    String titleTime = "";
    private Label rankTxt;
    Label reward1Txt;
    Label reward2Txt;
    /**
     * Wall-clock millis of draw's last one-second tick. show resets it to 0 so the first draw
     * after opening ticks at once.
     */
    private long checkTime = 0L;
    /**
     * Local estimate of server time in millis. draw advances it by 1000 per tick, and
     * serverTimeRefresh, the pass flow and draw's refill resync overwrite it with fresh values.
     */
    private long serverTime = 0L;
    /**
     * Server-time millis at which the current two-hour refill cycle began. A value of 0 means no
     * refill timer is running, and draw then shows 00:00:00.
     */
    private long occupyCntTime = 0L;
    /**
     * True while draw has posted a refill resync that has not finished. While it is set, both play
     * buttons answer with an error toast and draw skips the refill countdown.
     */
    private boolean isCheck = false;
    /**
     * In-memory copy of the remaining play count. serverTimeRefresh, the pass flow, the refill
     * resync and raidReward update it, and draw compares it with 5.
     */
    private long occupyCnt = 0L;
    /**
     * Start of the current weekly period in millis, taken from GameUtils.getBeginDate. It stays 0
     * until serverTimeRefresh runs, which keeps draw's timer logic idle.
     */
    private long occupyRewardTime = 0L;
    /**
     * Seconds in seven days, 604800. Once the time since occupyRewardTime exceeds it, draw hides
     * the dialog.
     */
    private final int bossCycle = 60 * 60 * 24 * 7;
    /**
     * Seconds per play refill, 7200, which is two hours.
     */
    private final int playCycle = 2 * 3600;
    Label bossLevelLabel;
    ImageTextButton tab1;
    ImageTextButton tab2;
    private Label bestScoreLabel;
    /**
     * Exclamation badge on rankBtn. When it is non-null and visible, a previous week's reward is
     * unclaimed, and the rank, play and pass buttons all claim it instead of doing their normal
     * action.
     */
    private Image rewardActiveImg = null;
    private Label rankTimeLabel;
    public HeroSelectDialog heroSelectDialog;
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    private Label playPassCntLabel;
    /**
     * Every upgrade and shop buy button, each named "btn_" plus its JSON key. refresh walks this
     * list to enable or disable them against the stone balance.
     */
    private Array<ImageButton> buyBtnArray;
    /**
     * Builds only the fixed title decoration and loads the data tables. The interactive content is
     * created in init.
     */
    public OccupyDialog(String title, WindowStyle style, GdxGame gdxGame, ObjectMap<String, WindowDialog> mapDialog){
        super(title, style);
        this.gdxGame = gdxGame;
        this.mapDialog = mapDialog;

        exitBtn(946, -120);

        setModal(true);
        setMovable(false);
        setResizable(false);

        Image titleBg = new Image (GameUtils.getAtlas("gui").findRegion("TITLE_board_short"));
        titleBg.setBounds(360,530, 280,70);
        addActor(titleBg);


        Label titleTxt = new Label(GameUtils.getLocaleStr("other.playOccupy"), GameUtils.getLabelStyleDefaultTextKo());
        titleTxt.setBounds(360, 530, 280, 70);
        titleTxt.setAlignment(Align.center);
        addActor(titleTxt);

        Image stoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("bronze_stoneS"));
        stoneIcon.setBounds(380, 542, 50, 50);
        addActor(stoneIcon);


        // The tables are read once here, so later changes to DataManager's tables are not picked
        // up by this instance.
        occupyJson = DataManager.getInstance().getOccupyJson();
        occupyShopJson = DataManager.getInstance().getOtherLevelTbl().get("occupyShop");
        occupyLevelTbl = DataManager.getInstance().getDefenceJson().get("occupyTbl").get("reward");

        buyBtnArray = new Array<>();
    }

    /**
     * Re-evaluates every buy button against the current stone balance. It runs after each
     * purchase, reward and pass play, so buttons reflect what the player can now afford.
     */
    @Override
    public void refresh() {
        super.refresh();

        // The balance arrives as a string and is parsed outside the try, so a non-numeric value
        // throws out of refresh before any button is touched.
        long occupyStone = Long.parseLong(DataManager.getInstance().getOccupyStone(false));

        try {
            for(int i=0; i<buyBtnArray.size; i++){
                ImageButton buyBtn = buyBtnArray.get(i);
                // Recovers the JSON key from the button name, for example "btn_box2" becomes
                // "box2".
                String idx = buyBtn.getName().replace("btn_","");
                // These tests check whether the tab buttons are visible, not which tab is checked.
                // Because nothing hides the tabs, upgrade buttons take this branch and box buttons
                // the next one on every call.
                if(tab1.isVisible() && idx.startsWith("occupy")){
                    JsonValue dataJson = occupyJson.get(idx);
                    int maxLevel = dataJson.getInt("maxlevel");
                    int dataLevel = levelData.get(idx);
                    // The price to reach the next level is the "buy" value of the current level's
                    // row. For example, at level 3 the "3" row's buy is the cost of going from 3
                    // to 4.
                    int buyData = dataJson.get("levelTbl").get(Integer.toString(dataLevel)).getInt("buy");
                    if(dataLevel < maxLevel){
                        if(buyData > occupyStone){
                            buyBtn.setDisabled(true);
                        }else{
                            buyBtn.setDisabled(false);
                        }
                    }else{
                        if(!buyBtn.isDisabled())
                            buyBtn.setDisabled(true);
                    }
                }else if(tab2.isVisible() && idx.startsWith("box")){
                    JsonValue dataJson = occupyShopJson.get(idx);
                    int buyCost = dataJson.getInt("buyData");
                    if(buyCost > occupyStone){
                        buyBtn.setDisabled(true);
                    }else{
                        buyBtn.setDisabled(false);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        Table rootTbl = new Table();
        rootTbl.setBackground(new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
        rootTbl.setBounds(50,75,900,450);
        getContentTable().addActor(rootTbl);

        Image sub_title = new Image (GameUtils.getAtlas("gui").findRegion("Title_bg"));
        sub_title.setBounds(40,370,300,70);
        rootTbl.addActor(sub_title);

        titleTimeLabel = new Label("",GameUtils.getLabelStyleNum1());
        titleTimeLabel.setAlignment(Align.center);
        titleTimeLabel.setBounds(40, 385, 300,20);
        rootTbl.addActor(titleTimeLabel);

        ImageButton.ImageButtonStyle styleBtn = new ImageButton.ImageButtonStyle();
        styleBtn.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        styleBtn.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        styleBtn.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        ImageTextButton.ImageTextButtonStyle styleTxtBtn = new ImageTextButton.ImageTextButtonStyle();
        styleTxtBtn.font = Assets.defaultFont;
        styleTxtBtn.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("COIN_UI_board")));

        ImageTextButton rewardBtn = new ImageTextButton(GameUtils.getLocale().get("other.reward"), styleTxtBtn);
        rewardBtn.setBounds(135,320,110,30);
        rootTbl.addActor(rewardBtn);

        TextureRegionDrawable itemExBg = new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("Item_explanation")));

        // The next uncleared boss level, capped at 37. If 10 levels are cleared this gives 11, and
        // if 40 are cleared it gives 37.
        int defenceLv = DataManager.getInstance().getOccupyClearLevel() + 1;
        if(defenceLv > maxLastLv)
            defenceLv = maxLastLv;

        Table rewardTbl = new Table();
        rewardTbl.setBounds(40,210,150,100);
        rewardTbl.setBackground(itemExBg);

        Label rewardLabel1 = new Label("SCORE", GameUtils.getLabelStyleNum2());
        rewardLabel1.setBounds(0,68,150,20);
        rewardLabel1.setAlignment(Align.center);

        // Reward panels start with the row for defenceLv, and the selector's initial value may be
        // lower. They show the selected level only after an arrow is pressed.
        reward1Txt = new Label(occupyLevelTbl.get(Integer.toString(defenceLv)).getString("score"), GameUtils.getLabelStyleNum2());
        reward1Txt.setBounds(0,5,150,50);
        reward1Txt.setAlignment(Align.center);

        rewardTbl.addActor(rewardLabel1);
        rewardTbl.addActor(reward1Txt);
        rootTbl.addActor(rewardTbl);

        Table rewardTbl1 = new Table();
        rewardTbl1.setBounds(195,210,150,100);
        rewardTbl1.setBackground(itemExBg);

        Image stoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
        stoneIcon.setPosition(60,63);

        reward2Txt = new Label(occupyLevelTbl.get(Integer.toString(defenceLv)).getString("reward"), GameUtils.getLabelStyleNum2());
        reward2Txt.setBounds(0,5,150,50);
        reward2Txt.setAlignment(Align.center);

        rewardTbl1.addActor(stoneIcon);
        rewardTbl1.addActor(reward2Txt);
        rootTbl.addActor(rewardTbl1);

        Color color = new Color(0.2f, 0.45f, 0.85f,0.5f);
        ProgressBar.ProgressBarStyle styleBarBt = new ProgressBar.ProgressBarStyle();
        styleBarBt.knobBefore = GameUtils.getColoredDrawable(220, 26, color);
        styleBarBt.knobBefore.setMinHeight(20);
        styleBarBt.knobBefore.setMinWidth(0);

        // The bar doubles as the boss-level selector. Its value is the chosen level, which the
        // arrows change and the play and pass flows read.
        commonBar = new CommonBar(0,37,1,false, styleBarBt);
        commonBar.setBounds(80,160,220,26);

        // Stored last-played level for this mode. It is used only when positive.
        int raidLv = DataManager.getInstance().getRaidLastData("occupy");

        // Starts on the last-played level, capped at 37 and at defenceLv, and otherwise on
        // defenceLv. With last played 20 and 12 cleared, defenceLv is 13 and the bar shows 13.
        // With last played 5 it shows 5.
        if(raidLv > 0){
            if(raidLv > maxLastLv){
                raidLv = maxLastLv;
            }

            if(raidLv <= defenceLv){
                commonBar.setValue(raidLv);
            }else{
                commonBar.setValue(defenceLv);
            }
        }else{
            commonBar.setValue(defenceLv);
        }
        rootTbl.addActor(commonBar);

        bossLevelLabel = new Label("Lv "+((int)commonBar.getValue()), GameUtils.getLabelStyleNum2());
        bossLevelLabel.setBounds(80,160,220,26);
        bossLevelLabel.setAlignment(Align.center);
        rootTbl.addActor(bossLevelLabel);

        ImageActor leftArrow = new ImageActor(
                GameUtils.getAtlas("gui").findRegion("dropbox_B_arrow_left"),30,40,155, 30, 40);

        ImageActor rightArrow = new ImageActor(
                GameUtils.getAtlas("gui").findRegion("dropbox_B_arrow_right"),30,310,155, 30, 40);

        leftArrow.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Steps down one level but never below 1, then reloads both reward values for the
                // new level.
                int value = ((int)commonBar.getValue())-1;
                if(value >= 1){
                    commonBar.setValue(value);
                    bossLevelLabel.setText("Lv "+Integer.toString(value));

                    JsonValue levelJson = occupyLevelTbl.get(Integer.toString(value));
                    reward1Txt.setText(levelJson.getString("score"));
                    reward2Txt.setText(levelJson.getString("reward"));
                }
            }
        });

        rightArrow.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                 int value = ((int)commonBar.getValue())+1;
                 // Upper bound is the bar's maximum, so the value never exceeds the range
                 // CommonBar was built with.
                 if(value <= ((int)commonBar.getMaxValue())){
                     // Moving up is allowed only once the current level is cleared. With 12
                     // cleared, 12 may step to 13, but at 13 the player gets a toast with the
                     // label text plus "  CLEAR" and the value stays.
                     if(DataManager.getInstance().getOccupyClearLevel() < commonBar.getValue()) {
                         // Toasts come from the Pools cache and are also registered in
                         // GameUtils.poolArray when that array exists. The same pattern repeats
                         // for every toast below.
                         ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                         toastMessage.init(bossLevelLabel.getText()+"  CLEAR");
                         getStage().addActor(toastMessage);
                         if(GameUtils.poolArray != null) GameUtils.poolArray.add(toastMessage);
                         return;
                     }

                     commonBar.setValue(value);
                     bossLevelLabel.setText("Lv "+Integer.toString(value));

                     JsonValue levelJson = occupyLevelTbl.get(Integer.toString(value));
                     reward1Txt.setText(levelJson.getString("score"));
                     reward2Txt.setText(levelJson.getString("reward"));
                 }
            }
        });

        rootTbl.addActor(rightArrow);
        rootTbl.addActor(leftArrow);

        Table bestScoreTbl = new Table().left();
        bestScoreTbl.setBackground(new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("TITLE3rd_grade"))));
        bestScoreTbl.setBounds(30,90,320,50);

        Label bestScoreLabel1 = new Label("Total Score : ", GameUtils.getLabelStyleNum2());
        bestScoreLabel1.setColor(Color.GOLD);
        // "%,d" groups digits, so 1234567 is shown as 1,234,567.
        bestScoreLabel = new Label(String.format(Locale.KOREA, "%,d", DataManager.getInstance().getOccupyScore()), GameUtils.getLabelStyleNum2());

        bestScoreTbl.add(bestScoreLabel1).padLeft(20).padRight(5);
        bestScoreTbl.add(bestScoreLabel);

        rootTbl.addActor(bestScoreTbl);

        ImageButton.ImageButtonStyle rankBtnStyle = new ImageButton.ImageButtonStyle();
        rankBtnStyle.up = new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        rankBtnStyle.down = new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));

        rankBtn = new ImageButton(rankBtnStyle);
        rankBtn.setBounds(30,27,320,55);

        Image rankIcon = new Image(GameUtils.getAtlas("icon").findRegion("trophy_icon"));
        rankIcon.setPosition(10, 10);
        rankBtn.addActor(rankIcon);

        rankTxt = new Label(GameUtils.getLocaleStr("other.rankShow"), GameUtils.getLabelStyleDefaultTextKo2());
        rankTxt.setBounds(60,0,70,55);
        rankBtn.addActor(rankTxt);

        rootTbl.addActor(rankBtn);
        Image ivTimer = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        ivTimer.setPosition(145,12);

        rankTimeLabel = new Label("00:00:00", GameUtils.getLabelStyleNum2());
        rankTimeLabel.setBounds(183, 12, 100, 30);

        rankBtn.addActor(ivTimer);
        rankBtn.addActor(rankTimeLabel);

        // Rank button handler. It needs a network, then either claims a pending reward or opens
        // the ranking dialog, which is created once and reused.
        rankBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!GameUtils.commonHelper.isNetwork()){
                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                    _toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    getStage().addActor(_toastMessage);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                    return;
                }

                try {
                    // A visible badge means a finished week is unclaimed, so this press claims it.
                    if (rewardActiveImg != null && rewardActiveImg.isVisible()) {
                        rankBtn.setDisabled(true);
                        raidReward();
                    } else {
                        if (rankRaidDialog == null) {
                            Window.WindowStyle style = new Window.WindowStyle();
                            style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                            style.stageBackground = GameUtils.stageBackGround();
                            rankRaidDialog = new RankRaidDialog("", style);
                            rankRaidDialog.init(false);
                        }

                        rankRaidDialog.show(getStage(), null);
                        // Bounds are set after show so the 900x650 dialog ends up centred on the
                        // Assets.WIDTH by Assets.HEIGHT canvas.
                        rankRaidDialog.setBounds((Assets.WIDTH / 2) - 450, (Assets.HEIGHT / 2) - 325, 900, 650);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });

        ImageTextButton.ImageTextButtonStyle styleCheckBox = new ImageTextButton.ImageTextButtonStyle();
        styleCheckBox.up = new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        styleCheckBox.down = new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
        styleCheckBox.checked = styleCheckBox.down;
        styleCheckBox.font = Assets.defaultFont;

        tab1 = new ImageTextButton(GameUtils.getLocale().get("other.research"), styleCheckBox);
        tab2 = new ImageTextButton(GameUtils.getLocale().get("other.shop"), styleCheckBox);

        // Minimum and maximum check counts of 1 make the tabs act as radio buttons. Adding tab1
        // first with nothing checked makes ButtonGroup check it, so the upgrade list starts
        // selected.
        ButtonGroup group = new ButtonGroup();
        group.setMinCheckCount(1);
        group.setMaxCheckCount(1);
        group.add(tab1);
        group.add(tab2);

        tab1.setPosition(355,390);
        tab2.setPosition(476,390);

        // Fires for both the tab that lost its check and the one that gained it. Each call syncs
        // panel visibility from the checked states, and only the newly checked tab plays the click
        // sound.
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                scrollPanel1.setVisible(tab1.isChecked());
                scrollPanel2.setVisible(tab2.isChecked());
                if (!((ImageTextButton) actor).isChecked()){
                    return;
                }
                SoundManager.getInstance().playSoundUiClick2();
            }
        };

        tab1.addListener(changeListener);
        tab2.addListener(changeListener);

        rootTbl.addActor(tab1);
        rootTbl.addActor(tab2);

        Image occupyStoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
        occupyStoneIcon.setPosition(721, 395);
        rootTbl.addActor(occupyStoneIcon);

        // The stone label is shared through TextManager, so refreshLabelOccupyStone calls after
        // purchases update it here.
        Label occupyStonePrice = TextManager.getInstance().getLabelOccupyStone();
        occupyStonePrice.setPosition(761,397);
        rootTbl.addActor(occupyStonePrice);

        Table scrollTbl = new Table();
        scrollTbl.setBounds(355,20,525,370);
        final Color scrollColor = new Color(0,0,0,0.3f);
        scrollTbl.setBackground(GameUtils.getColoredDrawable(250, 300, scrollColor));

        ScrollPane.ScrollPaneStyle stylePanelBt = new ScrollPane.ScrollPaneStyle();
        TextureRegionDrawable bgBox = new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("Contents_board2")));

        Table scrollPanTbl = new Table().top();
        scrollPanel1 = new ScrollPane(scrollPanTbl, stylePanelBt);
        scrollPanel1.setBounds(0,5,525,360);

        scrollTbl.addActor(scrollPanel1);
        try {
            // One row per upgrade definition, in JSON order. Any exception abandons the rest of
            // the list, but the shop grid below is still built.
            JsonValue.JsonIterator iterator = occupyJson.iterator();

            while (iterator.hasNext()) {
                JsonValue dataJson = iterator.next();
                String keyData = dataJson.name;

                int maxLevel = dataJson.getInt("maxlevel");
                char dataType = dataJson.getChar("dataType");
                char useUnit = dataJson.getChar("unit");

                // The level sits in the local "castle" table, where both the id and the level are
                // AES-encrypted strings. A missing row means level 0.
                DatabaseCursor levelCursor = DataManager.getInstance().getDataInfo("castle","level",
                        "id='"+EncryptUtils.getInstance().encryptAES(keyData)+"'");
                int dataLevel = levelCursor.next() ?
                        Integer.parseInt(EncryptUtils.getInstance().decryptAES(levelCursor.getString("level"))) : 0;

                // The next level is capped at maxlevel. At max level, with maxlevel 10 and level
                // 10, both the current and next columns show the level 10 value.
                int aftdataLevel = (dataLevel+1) <= maxLevel ? dataLevel+1 : dataLevel;
                JsonValue curData = dataJson.get("levelTbl").get(Integer.toString(dataLevel));
                JsonValue aftData = dataJson.get("levelTbl").get(Integer.toString(aftdataLevel));

                int buyData = curData.getInt("buy");
                String curResultData = "";
                String afterResultData = "";
                // An 'I' value is shown as stored and an 'F' value with one decimal, so 1.25
                // becomes "1.3". Any other type leaves both strings empty, and only the unit
                // character is shown.
                if(dataType == 'I'){
                    curResultData = curData.getString("data");
                    afterResultData = aftData.getString("data");
                }else if(dataType == 'F'){
                    curResultData = String.format(Locale.KOREA,"%.1f", curData.getFloat("data"));
                    afterResultData = String.format(Locale.KOREA,"%.1f", aftData.getFloat("data"));
                }

                Table dataTbl = new Table();
                dataTbl.setName("tbl_"+keyData);
                dataTbl.setBackground(bgBox);
                dataTbl.left();

                Image dataImg = new Image(GameUtils.getAtlas("icon").findRegion(dataJson.getString("img")));
                dataImg.setPosition(20,22.5f);
                dataTbl.addActor(dataImg);


                Label dataLevelLabel = new Label("Lv "+Integer.toString(dataLevel), GameUtils.getLabelStyleNum2());
                dataLevelLabel.setBounds(20,27,75,20);
                dataLevelLabel.setAlignment(Align.center);

                dataTbl.addActor(dataLevelLabel);

                // Level 0 shows an empty level label rather than "Lv 0".
                if(dataLevel == 0){
                    dataLevelLabel.setText("");
                }

                Label dataLevelDes = new Label(GameUtils.getLocaleStr(dataJson.getString("des")), GameUtils.getLabelStyleDefaultTextKo2());
                dataLevelDes.setBounds(100,65,255,20);
                dataLevelDes.setAlignment(Align.center);
                dataLevelDes.setColor(Color.LIGHT_GRAY);
                dataTbl.addActor(dataLevelDes);

                Label dataLevelAftDes = new Label(curResultData+useUnit, GameUtils.getLabelStyleNum2());
                dataLevelAftDes.setColor(Color.GOLDENROD);
                dataLevelAftDes.setWidth(90);
                dataLevelAftDes.setAlignment(Align.center);
                dataLevelAftDes.setPosition(123,30);

                Image dropArrow = new Image(
                        GameUtils.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
                dropArrow.setBounds(218,30,20,20);

                Label dataLevelAfterAftDes = new Label(afterResultData+useUnit, GameUtils.getLabelStyleNum2());
                dataLevelAfterAftDes.setColor(Color.GOLD);
                dataLevelAfterAftDes.setWidth(90);
                dataLevelAfterAftDes.setPosition(243,30);
                dataLevelAfterAftDes.setAlignment(Align.center);

                dataTbl.addActor(dataLevelAftDes);
                dataTbl.addActor(dropArrow);
                dataTbl.addActor(dataLevelAfterAftDes);

                ImageButton buyDataBtn = new ImageButton(styleBtn);
                buyDataBtn.setName("btn_"+keyData);

                // Seeds the level map that refresh uses to price the next level of this upgrade.
                levelData.put(keyData, dataLevel);
                buyDataBtn.setBounds(360,10,145,100);
                buyBtnArray.add(buyDataBtn);
                dataTbl.addActor(buyDataBtn);

                Label levelUp = new Label(GameUtils.getLocale().get("other.levelup"), GameUtils.getLabelStyleDefaultTextKo());
                levelUp.setBounds(0,60, 145,20);
                levelUp.setAlignment(Align.center);
                buyDataBtn.addActor(levelUp);

                Label levelBuyLabel = new Label("", GameUtils.getLabelStyleNum1());
                levelBuyLabel.setBounds(30,22,110, 30);
                levelBuyLabel.setAlignment(Align.center);
                buyDataBtn.addActor(levelBuyLabel);

                // Below max the button shows the stone icon and the grouped price. At max it shows
                // "MAX" and a crown, and the level-up caption is blanked.
                if(dataLevel < maxLevel){
                    Image stone = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
                    stone.setPosition(7,23);
                    buyDataBtn.addActor(stone);

                    levelBuyLabel.setText(String.format(Locale.KOREA, "%,d", buyData));
                }else{
                    levelBuyLabel.setText("MAX");
                    levelUp.setText("");

                    Image crown = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
                    crown.setPosition(7,25);
                    buyDataBtn.addActor(crown);
                }


                // Purchase handler. It re-reads the level from the database rather than from
                // levelData, checks the cap and the price, passes the price to setOccupyStone,
                // writes the new level, and then redraws this row's labels.
                buyDataBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        ImageButton btn = (ImageButton)actor;
                        try {

                            long occupyStone = Long.parseLong(DataManager.getInstance().getOccupyStone(false));

                            DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle","level",
                                    "id='"+EncryptUtils.getInstance().encryptAES(keyData)+"'");

                            int aftLvAsInt = 0;
                            // If a row exists the upgrade has been bought before, so its level is
                            // incremented in place with an update statement.
                            if(cursor.next()){
                                int curDataLevel = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("level")));
                                aftLvAsInt = curDataLevel+1;
                                // A level already at maxlevel gets a toast, and nothing is written
                                // or charged.
                                if(aftLvAsInt > maxLevel){
                                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                                    _toastMessage.init(GameUtils.getLocale().get("error.again"));
                                    getStage().addActor(_toastMessage);
                                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                                    return;
                                }

                                // idx here holds the price, taken from the current level's row.
                                int idx = dataJson.get("levelTbl").get(Integer.toString(curDataLevel)).getInt("buy");
                                if(idx > occupyStone){
                                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                                    _toastMessage.init(GameUtils.getLocale().get("error.again"));
                                    getStage().addActor(_toastMessage);
                                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                                    return;
                                }

                                DataManager.getInstance().setOccupyStone(false, idx);

                                TextManager.getInstance().refreshLabelOccupyStone();

                                DataManager.getInstance().updateDataInfo("update castle set level='"+EncryptUtils.getInstance().encryptAES(Integer.toString(aftLvAsInt))
                                        +"' where id='"+EncryptUtils.getInstance().encryptAES(keyData)+"' ");
                            }else{
                                int idx = dataJson.get("levelTbl").get("0").getInt("buy");
                                if(idx > occupyStone){
                                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                                    _toastMessage.init(GameUtils.getLocale().get("error.again"));
                                    getStage().addActor(_toastMessage);
                                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);

                                    return;
                                }

                                DataManager.getInstance().setOccupyStone(false, idx);

                                TextManager.getInstance().refreshLabelOccupyStone();

                                String aft = EncryptUtils.getInstance().encryptAES("1");
                                String id = EncryptUtils.getInstance().encryptAES(keyData);

                                DataManager.getInstance().updateDataInfo("insert into castle (id,level) values('"+id+"','"+aft+"'); ");
                                aftLvAsInt = 1;
                            }

                            SoundManager.getInstance().playSound("click1");

                            LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
                            levelupEffect.init(30,10, '1');
                            // Row tables are named "tbl_" plus the key so the level-up effect can
                            // be attached to this row by lookup.
                            Table table = scrollPanel1.findActor("tbl_"+keyData);
                            table.addActor(levelupEffect);
                            if(GameUtils.poolArray != null) GameUtils.poolArray.add(levelupEffect);

                            levelData.put(keyData,aftLvAsInt);
                            dataLevelLabel.setText("Lv "+aftLvAsInt);

                            // Same capped next-level rule as the initial build. Buying level 9 of
                            // 10 shows the level 9 value, then an arrow, then the level 10 value.
                            int aftdataLevel = (aftLvAsInt+1) <= maxLevel ? aftLvAsInt+1 : aftLvAsInt;

                            JsonValue curData = dataJson.get("levelTbl").get(Integer.toString(aftLvAsInt));
                            JsonValue aftData = dataJson.get("levelTbl").get(Integer.toString(aftdataLevel));

                            // The price shown is the new level's row, which is the cost of the
                            // following step.
                            int buyData = curData.getInt("buy");

                            String curResultData = "";
                            String afterResultData = "";
                            if(dataType == 'I'){
                                curResultData = curData.getString("data");
                                afterResultData = aftData.getString("data");
                            }else if(dataType == 'F'){
                                curResultData = String.format(Locale.KOREA,"%.1f", curData.getFloat("data"));
                                afterResultData = String.format(Locale.KOREA,"%.1f", aftData.getFloat("data"));
                            }

                            dataLevelAftDes.setText(curResultData+useUnit);
                            dataLevelAfterAftDes.setText(afterResultData+useUnit);

                            levelBuyLabel.setText(String.format(Locale.KOREA, "%,d", buyData));

                            // On reaching max, every Image child of the button is hidden, which
                            // includes the stone icon. Then a crown is added.
                            if(aftLvAsInt >= maxLevel){
                                levelBuyLabel.setText("MAX");
                                levelUp.setText("");

                                Array<Actor> array = btn.getChildren();
                                for(int i=0; i<array.size; i++){
                                    Actor child = array.get(i);
                                    if(child instanceof Image){
                                        child.setVisible(false);
                                    }
                                }

                                Image crown = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
                                crown.setPosition(7,25);
                                btn.addActor(crown);
                            }

                            // The balance just dropped, so every buy button is re-evaluated, not
                            // only this one.
                            refresh();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // Each upgrade row is a fixed 525x120 cell, stacked vertically.
                scrollPanTbl.add(dataTbl).width(525).height(120).padBottom(2).row();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        TextureRegionDrawable shopBg = new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("figure_of_putting_onM")));

        Table shopTbl = new Table().top();
        scrollPanel2 = new ScrollPane(shopTbl, stylePanelBt);
        scrollPanel2.setVisible(false);
        scrollPanel2.setBounds(0,5,525,360);

        scrollTbl.addActor(scrollPanel2);

        // Shop boxes in JSON order.
        JsonValue.JsonIterator shopIterator = occupyShopJson.iterator();

        int loopCnt = 0;
        while (shopIterator.hasNext()) {
            JsonValue dataJson = shopIterator.next();
            String keyData = dataJson.name;
            Table shopInTbl = new Table();
            shopInTbl.setBackground(shopBg);

            Image nameBg = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
            nameBg.setBounds(10,200, 150,34);
            shopInTbl.addActor(nameBg);

            Label boxLabel = new Label(GameUtils.getLocaleStr(dataJson.getString("name")), GameUtils.getLabelStyleDefaultTextKo2());
            boxLabel.setBounds(10,200,150,34);
            boxLabel.setAlignment(Align.center);

            // Box name colour depends on the box key: box3 and box4 are sky blue, box5 blue and
            // box6 purple.
            if(keyData.equals("box3") || keyData.equals("box4"))
                boxLabel.setColor(Color.SKY);
            else if(keyData.equals("box5")){
                boxLabel.setColor(0.2f, 0.35f, 1.0f,1.0f);
            }else if(keyData.equals("box6")){
                boxLabel.setColor(Color.PURPLE);
            }

            shopInTbl.addActor(boxLabel);

            Image boxImg = new Image(GameUtils.getAtlas("icon").findRegion(dataJson.getString("img")));
            boxImg.setPosition(45, 105);
            shopInTbl.addActor(boxImg);

            Image boxReward = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Close_Gray"));
            boxReward.setPosition(45, 68);
            shopInTbl.addActor(boxReward);

            Label rewardTxt = new Label(dataJson.getString("reward"), GameUtils.getLabelStyleNum3());
            rewardTxt.setBounds(85,70,100,25);
            shopInTbl.addActor(rewardTxt);

            ImageButton boxBtn = new ImageButton(styleBtn);
            boxBtn.setName("btn_"+keyData);

            boxBtn.setBounds(15,10,140,50);
            buyBtnArray.add(boxBtn);
            shopInTbl.addActor(boxBtn);

            Label boxLabel1 = new Label(String.format(Locale.KOREA, "%,d", dataJson.getInt("buyData")), GameUtils.getLabelStyleNum1());
            boxLabel1.setBounds(30,15,100, 20);
            boxLabel1.setAlignment(Align.center);
            boxBtn.addActor(boxLabel1);

            Image coin = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
            coin.setPosition(7,12);
            boxBtn.addActor(coin);

            // Box purchase handler. The balance check runs before the try, so a non-numeric
            // balance throws out of the listener.
            boxBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageButton btn = (ImageButton)actor;

                    long occupyStone = Long.parseLong(DataManager.getInstance().getOccupyStone(false));

                    int buyData = dataJson.getInt("buyData");

                    if(buyData > occupyStone){
                        ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                        _toastMessage.init(GameUtils.getLocale().get("error.nobuy"));
                        getStage().addActor(_toastMessage);
                        if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                        return;
                    }

                    try {
                        char useType = dataJson.getChar("rewardType");
                        // Reward types 'I' and 'A' produce an item and require free inventory
                        // space. That check comes before any stone is taken.
                        if(useType == 'I' || useType == 'A'){
                            if(DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()){
                                ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                                _toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3f);
                                getStage().addActor(_toastMessage);
                                if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);

                                return;
                            }

                            DataManager.getInstance().setOccupyStone(false, buyData);
                            TextManager.getInstance().refreshLabelOccupyStone();

                            // Grade is 'N' by default, 'M' for box5 and 'R' for box6, followed by
                            // a random "R" or "A". box5 therefore yields "itemA_MR" or "itemA_MA".
                            char itemGrade = 'N';

                            if (keyData.equals("box5")) {
                                itemGrade = 'M';
                            } else if (keyData.equals("box6")) {
                                itemGrade = 'R';
                            }

                            String[] gradeArr = {"R", "A"};

                            String itemName = "itemA_"+itemGrade+gradeArr[MathUtils.random(0, gradeArr.length-1)];

                            GameUtils.itemSummon(mapDialog,getStage(), useType, 'R',itemName,"");
                            // If the hero detail view is already built, its item list is
                            // refreshed. Failures there are ignored.
                            if(mapDialog.get("heroDetailDialog") != null){
                                HeroDetailDialog heroDetailDialog = (HeroDetailDialog)mapDialog.get("heroDetailDialog");
                                if(heroDetailDialog.itemMainTbl != null){
                                    try {
                                        heroDetailDialog.itemAllRefresh('A');
                                    }catch (Exception e){}
                                }
                            }
                        }else if(useType == 'H'){
                            String reward = dataJson.getString("reward");

                            char charType = 'N';

                            // box3 and box4 offer type 'B' heroes, and every other hero box offers
                            // type 'A'.
                            if(keyData.equals("box3") || keyData.equals("box4")){
                                charType = 'B';
                            }else{
                                charType = 'A';
                            }

                            if(heroSelectDialog == null){
                                Window.WindowStyle style = new Window.WindowStyle();
                                style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                style.stageBackground = GameUtils.stageBackGround();
                                heroSelectDialog = new HeroSelectDialog("", style, mapDialog);
                            }

                            heroSelectDialog.init(keyData, charType ,dataJson.getInt("buyData"));
                            heroSelectDialog.show(getStage(),null);

                            heroSelectDialog.setBounds((Assets.WIDTH / 2)-375, (Assets.HEIGHT / 2)-250,750,500);
                        }
                        refresh();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Each box fills a 170x250 cell. A new row starts only after the third box, so the
            // fourth and later boxes share the second row.
            shopTbl.add(shopInTbl).width(170).height(250).padRight(2).padBottom(4);
            if((loopCnt)==2)
                shopTbl.row();

            loopCnt++;
        }

        rootTbl.addActor(scrollTbl);


        // Starts disabled. draw enables it once a tick sees a positive play count.
        playBtn = new ImageButton(styleBtn);
        playBtn.setDisabled(true);
        playBtn.setBounds(335, 0, 160, 70);

        playCntLabel = new Label("( "+DataManager.getInstance().getOccupyCnt()+" / "+playLimit+" )", GameUtils.getLabelStyleNum2());
        playCntLabel.setColor(Color.GOLD);
        playCntLabel.setBounds(10, 40, 150, 20);
        playCntLabel.setAlignment(Align.center);
        playBtn.addActor(playCntLabel);

        Image bronzeKey = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Key-Silver_Pressed"));
        bronzeKey.setPosition(16.5f,40f);
        playBtn.addActor(bronzeKey);

        Image ivRefresh = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Refresh_Yellow"));
        ivRefresh.setBounds(15,16,22,22);
        playBtn.addActor(ivRefresh);

        playTimeLabel = new Label("00:00:00", GameUtils.getLabelStyleNum2());
        playTimeLabel.setBounds(10, 17, 150, 20);
        playTimeLabel.setAlignment(Align.center);
        playBtn.addActor(playTimeLabel);

        // Play handler. Checks run in this order: network, refill resync in progress, a registered
        // user id (otherwise the name input opens), a weekly period that exists, and a pending
        // reward. Only then does it spend a play.
        playBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!GameUtils.commonHelper.isNetwork()) {
                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                    _toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    getStage().addActor(_toastMessage);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                    return;
                }

                if(isCheck) {
                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                    _toastMessage.init(GameUtils.getLocale().get("error.again"));
                    getStage().addActor(_toastMessage);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                    return;
                }

                if(!DataManager.getInstance().isUserId()) {
                    if (inputDialog == null) {
                        WindowStyle style = new WindowStyle();
                        style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        style.stageBackground = GameUtils.stageBackGround();
                        inputDialog = new InputDialog("", style,mapDialog);
                    }

                    inputDialog.init('R');
                    inputDialog.show(getStage(), null);
                    inputDialog.setBounds((Assets.WIDTH / 2) - 250, (Assets.HEIGHT / 2) - 130 , 500, 260);
                    return;
                }

                try {
                    // An empty reward date means serverTimeRefresh has not set up the period, so
                    // the dialog just closes.
                    if (DataManager.getInstance().getOccupyRewardDate().equals("")) {
                        hide(null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rewardActiveImg != null && rewardActiveImg.isVisible()) {
                    rankBtn.setDisabled(true);
                    try {
                        raidReward();
                    }catch (Exception e){e.printStackTrace();}
                } else {
                    // The stored count is checked, not the occupyCnt field. With zero plays the
                    // button disables itself and a toast explains why.
                    int cnt = DataManager.getInstance().getOccupyCnt();
                    if(cnt <= 0){
                        playBtn.setDisabled(true);
                        ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                        _toastMessage.init(GameUtils.getLocale().get("error.infiniteCnt"), 3f);
                        getStage().addActor(_toastMessage);
                        if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                        return;
                    }

                    // This 10-second toast stays up while the server check runs, and is reused
                    // below for any error text.
                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                    _toastMessage.init(GameUtils.getLocale().get("other.timeCheck"), 10f);
                    getStage().addActor(_toastMessage);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);

                    // The server check runs on the render thread at the next frame, not on a
                    // separate thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = GameUtils.commonHelper.raidCheck('P', DataManager.getInstance().getUserId());

                                // A reply starting with "true" carries a token in its second comma
                                // field. For example, "true,abc" stores "abc" and then switches to
                                // the loading screen for the selected level.
                                if (result.length() > 0) {
                                    if (result.startsWith("true")) {
                                        DataManager.getInstance().setRaidLastData("occupy", (int)commonBar.getValue());

                                        String[] results = result.split(",");

                                        String token = results[1];

                                        DataManager.getInstance().setToken(token);

                                        gdxGame.setScreen(new GameLodingScreen(gdxGame, 'P',
                                                DataManager.getInstance().getDefenceJson().get("occupyTbl"), (int)commonBar.getValue()));
                                    } else if (result.equals("version")) {
                                        // Named failure replies replace the waiting toast's text
                                        // with a 3-second message.
                                        _toastMessage.init(GameUtils.getLocaleStr("error.version"), 3f);
                                    } else if (result.equals("check")) {
                                        _toastMessage.init(GameUtils.getLocaleStr("error.serverCheck"), 3f);
                                    } else {
                                        _toastMessage.init(GameUtils.getLocaleStr("error.again"), 3f);
                                    }
                                } else {
                                    _toastMessage.init(GameUtils.getLocaleStr("error.again"), 3f);
                                }
                            } catch (Exception e) {
                                _toastMessage.init(GameUtils.getLocaleStr("error.again"), 3f);
                            }
                        }
                    });
                }
            }
        });

        getContentTable().addActor(playBtn);

        // Pass button. It completes a run without playing, using one play and one pass ticket, and
        // grants the selected level's score and reward straight away.
        playPassBtn = new ImageButton(styleBtn);
        playPassBtn.setBounds(505, 0, 160, 70);

        Image passIcon = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_ParchmentA-TextS"));
        passIcon.setPosition(35f,38.5f);
        playPassBtn.addActor(passIcon);

        playPassCntLabel = new Label("", GameUtils.getLabelStyleNum2());
        playPassCntLabel.setColor(Color.GOLD);
        playPassCntLabel.setBounds(0, 40, 160, 20);
        playPassCntLabel.setAlignment(Align.center);
        playPassBtn.addActor(playPassCntLabel);

        Label playPass = new Label(GameUtils.getLocale().get("other.playPass"), GameUtils.getLabelStyleDefaultTextKo2());
        playPass.setBounds(0, 17, 160, 20);
        playPass.setAlignment(Align.center);
        playPassBtn.addActor(playPass);


        getContentTable().addActor(playPassBtn);
        playPassBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!GameUtils.commonHelper.isNetwork()) {
                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                    _toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    getStage().addActor(_toastMessage);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                    return;
                }

                if (isCheck) {
                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                    _toastMessage.init(GameUtils.getLocale().get("error.again"));
                    getStage().addActor(_toastMessage);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                    return;
                }

                if(!DataManager.getInstance().isUserId()) {
                    if (inputDialog == null) {
                        WindowStyle style = new WindowStyle();
                        style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        style.stageBackground = GameUtils.stageBackGround();
                        inputDialog = new InputDialog("", style,mapDialog);
                    }

                    inputDialog.init('R');
                    inputDialog.show(getStage(), null);
                    inputDialog.setBounds((Assets.WIDTH / 2) - 250, (Assets.HEIGHT / 2) - 130 , 500, 260);
                    return;
                }

                try {
                    if (DataManager.getInstance().getOccupyRewardDate().equals("")) {
                        hide(null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rewardActiveImg != null && rewardActiveImg.isVisible()) {
                    rankBtn.setDisabled(true);
                    try {
                        raidReward();
                    }catch (Exception e){e.printStackTrace();}
                } else {
                    int cnt = DataManager.getInstance().getOccupyCnt();
                    if(cnt <= 0){
                        playPassBtn.setDisabled(true);

                        ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                        _toastMessage.init(GameUtils.getLocale().get("error.infiniteCnt"), 3f);
                        getStage().addActor(_toastMessage);
                        if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                        return;
                    }

                    // Only levels already cleared can be passed. This is the same rule the right
                    // arrow enforces.
                    if(DataManager.getInstance().getOccupyClearLevel() < commonBar.getValue()) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(bossLevelLabel.getText()+"  CLEAR");
                        getStage().addActor(toastMessage);
                        if(GameUtils.poolArray != null)GameUtils.poolArray.add(toastMessage);
                        return;
                    }

                    int passTicket = DataManager.getInstance().getOccupyPassCnt();
                    if(passTicket <= 0){
                        playPassBtn.setDisabled(true);

                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.infiniteCnt"), 3f);
                        getStage().addActor(toastMessage);
                        if(GameUtils.poolArray != null) GameUtils.poolArray.add(toastMessage);
                        return;
                    }

                    // The flag is set and the button disabled before the server call, so a second
                    // press cannot start another pass while one is pending.
                    isPlayPass = true;
                    playPassBtn.setDisabled(true);

                    ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                    _toastMessage.init(GameUtils.getLocale().get("other.timeCheck"), 10f);
                    getStage().addActor(_toastMessage);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = GameUtils.commonHelper.raidCheck('P', DataManager.getInstance().getUserId());

                                if (result.length() > 0) {
                                    if (result.startsWith("true")) {
                                        long occupyCntTime = DataManager.getInstance().getOccupyCntTime();

                                        long occupyCntAfter = DataManager.getInstance().getOccupyCnt();
                                        // The play count drops by one, floored at 0. The pass
                                        // count drops by one, floored at 0.
                                        occupyCntAfter -= 1;
                                        if (occupyCntAfter <= 0)
                                            occupyCntAfter = 0;

                                        int passCntAfter = DataManager.getInstance().getOccupyPassCnt() - 1;
                                        if(passCntAfter < 0)
                                            passCntAfter = 0;

                                        // A running refill timer is kept when the new count is not
                                        // 4. Otherwise, when no timer runs or the count just fell
                                        // from 5 to 4, a fresh server time is fetched and the
                                        // timer starts from now. For example, 5 → 4 starts a
                                        // timer, while 3 → 2 with a timer running only saves the
                                        // count.
                                        if (occupyCntTime > 0 && occupyCntAfter != 4)
                                            DataManager.getInstance().setOccupyCnt((int)occupyCntAfter);
                                        else {
                                            long entime = GameUtils.commonHelper.getServerTime();
                                            GameUtils.serverTime = EncryptUtils.getInstance().encryptAES(Long.toString(entime));
                                            // beginServerTime records the local millis at the
                                            // moment of the sync, so later code can add the local
                                            // time elapsed since then to the cached server time.
                                            GameUtils.beginServerTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
                                            DataManager.getInstance().setOccupyCntTime(entime, (int) occupyCntAfter);

                                            serverTime = entime;
                                            OccupyDialog.this.occupyCntTime = entime;
                                        }

                                        occupyCnt = occupyCntAfter;

                                        DataManager.getInstance().setOccupyPassCnt(passCntAfter);

                                        DataManager.getInstance().setRaidLastData("occupy", (int)commonBar.getValue());

                                        String[] results = result.split(",");

                                        String token = results[1];

                                        DataManager.getInstance().setToken(token);

                                        JsonValue dataJson = occupyLevelTbl.get(Integer.toString((int)commonBar.getValue()));

                                        int score = dataJson.getInt("score");
                                        // The level's score is added to the stored total. Level 13
                                        // with score 100 on a total of 500 gives 600.
                                        int bestScoreAfter = DataManager.getInstance().getOccupyScore() + score;

                                        DataManager.getInstance().setOccupyScore(bestScoreAfter);

                                        int reward = dataJson.getInt("reward");

                                        playCntLabel.setText("( "+occupyCntAfter+" / "+playLimit+" )");
                                        playPassCntLabel.setText(String.format(Locale.KOREA, "%,d", passCntAfter));
                                        bestScoreLabel.setText(String.format(Locale.KOREA, "%,d", bestScoreAfter));

                                        long beginTime = 0L;
                                        // The stored play time for this level is sent if one
                                        // exists, and otherwise initPlayTime.
                                        long autoTime = DataManager.getInstance().getOccupyPlaytime((int)commonBar.getValue());
                                        if(autoTime > 0L){
                                            beginTime = autoTime;
                                        }else{
                                            beginTime = initPlayTime;
                                        }

                                        GameUtils.commonHelper.submitOccupy(GameUtils.getRealServerTime(), DataManager.getInstance().getOccupyRewardDate(),
                                                (int)commonBar.getValue(), bestScoreAfter, beginTime, 0, "", "", "");

                                        // Marking the waiting toast complete and removing it
                                        // clears the way for the reward dialog.
                                        _toastMessage.complete = true;
                                        _toastMessage.remove();

                                        if(infiniteRewardAgainDialog == null){
                                            WindowStyle style = new WindowStyle();
                                            style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                            style.stageBackground = GameUtils.stageBackGround();

                                            infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", style,mapDialog);
                                        }

                                        // Builds JSON text for the reward dialog. With reward 30
                                        // and score 100 it reads
                                        // {"name":…,"reward":[{"type":"P","reward":"30","score":"100"}]}.
                                        StringBuffer sb = new StringBuffer();
                                        sb.append("{ \"name\" : ");
                                        sb.append("\""+GameUtils.getLocaleStr("other.playPass")+"\"");
                                        sb.append(", \"reward\" : ");

                                        sb.append("[ ");

                                        sb.append("{\"type\" : \"P\", \"reward\" : \""+reward+"\", \"score\" : \""+score+"\" } ");

                                        sb.append(" ] ");
                                        sb.append("}");

                                        JsonReader reader = new JsonReader();
                                        JsonValue rewardJson = reader.parse(sb.toString());

                                        infiniteRewardAgainDialog.init('P', rewardJson, 0,0,0);
                                        infiniteRewardAgainDialog.show(getStage(),null);

                                        infiniteRewardAgainDialog.setBounds((Assets.WIDTH / 2)-250, (Assets.HEIGHT / 2)-170,500,340);

                                        refresh();
                                    } else if (result.equals("version")) {
                                        _toastMessage.init(GameUtils.getLocaleStr("error.version"), 3f);
                                    } else if (result.equals("check")) {
                                        _toastMessage.init(GameUtils.getLocaleStr("error.serverCheck"), 3f);
                                    } else {
                                        _toastMessage.init(GameUtils.getLocaleStr("error.again"), 3f);
                                    }

                                    // After any reply, the pass button follows occupyCnt, and at
                                    // zero both play buttons are disabled. Failure replies leave
                                    // occupyCnt unchanged.
                                    if(occupyCnt <= 0){
                                        playPassBtn.setDisabled(true);
                                        playBtn.setDisabled(true);
                                    }else{
                                        playPassBtn.setDisabled(false);
                                    }

                                    // The flag is cleared on every non-empty reply. An empty reply
                                    // also re-enables the button at once.
                                    isPlayPass = false;
                                } else {
                                    playPassBtn.setDisabled(false);
                                    isPlayPass = false;
                                    _toastMessage.init(GameUtils.getLocaleStr("error.again"), 3f);
                                }

                            } catch (Exception e) {
                                _toastMessage.init(GameUtils.getLocaleStr("error.again"), 3f);
                            }
                        }
                    });
                }
            }
        });

        // Until wave 250 of the main defence mode is cleared, a dark strip with a label is added
        // over the play row. It is added after the buttons, so it sits above them.
        if(!isCheckPlayBtn()) {

            Image black = new Image(GameUtils.stageBackGround());
            black.setBounds(55, 0, 890, 70);
            getContentTable().addActor(black);

            Label playLabel = new Label("WAVE " + 250 + " CLEAR", GameUtils.getLabelStyleNum1());
            playLabel.setBounds(55, 0, 890, 70);
            playLabel.setAlignment(Align.center);
            getContentTable().addActor(playLabel);
        }
    }

    /**
     * Claims the ranking reward of a finished weekly period. It reads the decrypted cached server
     * time and closes the dialog when that is not positive. Callers disable rankBtn first, and
     * the request thread re-enables it on every outcome, a failed server time included.
     */
    public void raidReward() throws Exception {
        // Parsing happens before any check, so an undecryptable or non-numeric cached time throws
        // to the caller, whose catch prints it.
        long serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
        String occupyRewardDate = DataManager.getInstance().getOccupyRewardDate();

        if(serverTime <= 0){
            hide(null);
            return;
        }

        // Current period start as yyyyMMdd. A stored reward date that is empty or equal to it
        // means there is no finished week to claim, and nothing happens.
        Calendar calendar = GameUtils.getBeginDate(serverTime);
        String beginDate = GameUtils.convertDate(calendar.getTimeInMillis(), "yyyyMMdd");

        if(occupyRewardDate.equals("") || occupyRewardDate.equals(beginDate)){

        }else{
            ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
            progressBarDialog.beginMsg(GameUtils.getLocale().get("other.reward.confirm"));
            progressBarDialog.show(getStage(),null);




            // The network request runs on a new thread, and every UI change is posted back to the
            // render thread, because scene2d widgets are not thread-safe.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long serverTime = GameUtils.getRealServerTime();

                    if(serverTime > 0){
                        String result = GameUtils.commonHelper.raidReward('P', occupyRewardDate, serverTime);

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or null reply with the badge still on stage clears the
                                // pending reward and closes the dialog, provided the stored date
                                // is a past period. Otherwise an error is shown in the progress
                                // dialog.
                                if(result == null || result.length() <= 0){
                                    if(rewardActiveImg != null && rewardActiveImg.getStage() != null){
                                        try {
                                            if(!occupyRewardDate.equals("") && !occupyRewardDate.equals(beginDate) &&
                                                    !beginDate.equals("0")) {
                                                DataManager.getInstance().setOccupyRewardDate("");
                                                rewardActiveImg.remove();
                                                rewardActiveImg = null;
                                                rankTxt.setText(GameUtils.getLocaleStr("other.rankShow"));
                                                hide(null);
                                            }
                                        }catch (Exception e){}
                                    }else{
                                        GameUtils.progressBarDialog.endMsg(GameUtils.getLocale().get("error.again"));
                                    }
                                    rankBtn.setDisabled(false);
                                }else{
                                    rankBtn.setDisabled(false);
                                    // "false" means the server refused the claim, so the pending
                                    // state is dropped without granting anything.
                                    if(result.equals("false")){
                                        GameUtils.progressBarDialog.endMsg(GameUtils.getLocale().get("error.reward"));

                                        try {
                                            DataManager.getInstance().setOccupyRewardDate("");
                                            rewardActiveImg.remove();
                                            rewardActiveImg = null;
                                            rankTxt.setText(GameUtils.getLocaleStr("other.rankShow"));
                                            hide(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else if(result.equals("version")){
                                        GameUtils.progressBarDialog.endMsg(GameUtils.getLocale().get("error.version"));
                                    }else if(result.equals("check")){
                                        GameUtils.progressBarDialog.endMsg(GameUtils.getLocale().get("error.serverCheck"));
                                    }else{
                                        // Any other reply is read as "total,position" and grants
                                        // the reward. First the new period starts: the reward date
                                        // is set, counts and play times are reset, and plays
                                        // return to the full 5.
                                        if(GameUtils.progressBarDialog != null) GameUtils.progressBarDialog.hide(null);

                                        try {
                                            DataManager.getInstance().setOccupyRewardDate(beginDate);
                                            DataManager.getInstance().setOccupyInit();
                                            DataManager.getInstance().setOccupyPlaytimeInit(initPlayTime);

                                            playCntLabel.setText("( "+playLimit+" / "+playLimit+" )");

                                            occupyCntTime = 0;
                                            occupyCnt = playLimit;

                                            // Clear level drops by one, floored at 0, and the
                                            // selector follows. For example, 12 becomes 11.
                                            int clearLevel = DataManager.getInstance().getOccupyClearLevel()-1;
                                            if(clearLevel <= 0)
                                                clearLevel = 0;

                                            DataManager.getInstance().setOccupyClearLevel(clearLevel);
                                            commonBar.setValue(clearLevel);
                                            bossLevelLabel.setText("Lv "+clearLevel);
                                            reward1Txt.setText(occupyLevelTbl.get(Integer.toString(clearLevel)).getString("score"));
                                            reward2Txt.setText(occupyLevelTbl.get(Integer.toString(clearLevel)).getString("reward"));


                                            if(infiniteRewardAgainDialog == null){
                                                WindowStyle style = new WindowStyle();
                                                style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                                style.stageBackground = GameUtils.stageBackGround();
                                                infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", style,mapDialog);
                                            }

                                            String[] results = result.split(",");

                                            // For example, "1000,7" gives 1000 ranked players and
                                            // position 7.
                                            int rankAllCnt = Integer.parseInt(results[0]);
                                            int rankCount = Integer.parseInt(results[1]);

                                            int rank = 0;

                                            // top 50 get fixed tiers, the rest are ranked by percentile
                                            if(rankCount <= 50){
                                                // Tiers 0 to 9 cover positions 1 to 50. Position 7
                                                // falls in 7–10 and gets tier 4.
                                                if(rankCount == 1){
                                                    rank = 0;
                                                }else if(rankCount == 2){
                                                    rank = 1;
                                                }else if(rankCount == 3){
                                                    rank = 2;
                                                }else if(rankCount >= 4 && rankCount <=6){
                                                    rank = 3;
                                                }else if(rankCount >= 7 && rankCount <=10){
                                                    rank = 4;
                                                }else if(rankCount >= 11 && rankCount <=15){
                                                    rank = 5;
                                                }else if(rankCount >= 16 && rankCount <=20){
                                                    rank = 6;
                                                }else if(rankCount >= 21 && rankCount <=30){
                                                    rank = 7;
                                                }else if(rankCount >= 31 && rankCount <=40){
                                                    rank = 8;
                                                }else{
                                                    rank = 9;
                                                }
                                            }else{
                                                // The percentile counts from position 51 and is
                                                // truncated to an int. Position 80 of 1000 gives
                                                // 30/1000 → 3% → tier 10. Position 300 of 1000 gives
                                                // 250 → 25% → tier 13.
                                                rankCount = rankCount - 50;

                                                int myRate = (int)((rankCount / (float)rankAllCnt)*100f);

                                                if(myRate >= 0 && myRate <= 5){
                                                    rank = 10;
                                                }else if(myRate >= 6 && myRate <=10){
                                                    rank = 11;
                                                }else if(myRate >= 11 && myRate <=20){
                                                    rank = 12;
                                                }else if(myRate >= 21 && myRate <=30){
                                                    rank = 13;
                                                }else if(myRate >= 31 && myRate <=50){
                                                    rank = 14;
                                                }else{
                                                    rank = 15;
                                                }
                                            }

                                            // Both arrays are indexed by tier, 0 to 15, so each
                                            // needs at least 16 entries.
                                            String[] names = GameUtils.getRankStr();
                                            String[] rewards = GameUtils.getRankRaidReward();

                                            StringBuffer sb = new StringBuffer();

                                            sb.append("{ \"name\" : ");
                                            sb.append("\""+names[rank]+"\"");
                                            sb.append(", \"reward\" : ");

                                            sb.append("[ ");

                                            // The reward dialog gets a single 'P' entry holding
                                            // the tier's reward string.
                                            sb.append("{\"type\" : \"P\", \"reward\" : \""+rewards[rank]+"\" } ");

                                            sb.append(" ] ");
                                            sb.append("}");

                                            JsonReader reader = new JsonReader();
                                            JsonValue rewardJson = reader.parse(sb.toString());

                                            infiniteRewardAgainDialog.init('C', rewardJson, 0,0,0);
                                            infiniteRewardAgainDialog.show(getStage(),null);

                                            infiniteRewardAgainDialog.setBounds((Assets.WIDTH / 2)-250, (Assets.HEIGHT / 2)-170,500,340);

                                            // The badge goes and the button caption returns to the
                                            // normal ranking text.
                                            rewardActiveImg.remove();
                                            rewardActiveImg = null;

                                            rankTxt.setText(GameUtils.getLocaleStr("other.rankShow"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }else{
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(GameUtils.progressBarDialog != null) GameUtils.progressBarDialog.endMsg();
                                ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
                                _toastMessage.init(GameUtils.getLocale().get("error.connection"));
                                getStage().addActor(_toastMessage);
                                if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
                                rankBtn.setDisabled(false);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Gate for this mode: true once the main defence mode has reached wave 250. It controls the
     * locked overlay and the pending-reward path in serverTimeRefresh.
     */
    public boolean isCheckPlayBtn(){
        return (DataManager.getInstance().getDefenceLastClearWave() >= 250);
    }

    /**
     * Grants a hero-box purchase. It checks the inputs and the price, passes the price to
     * setOccupyStone, then adds the box's reward as grade experience to the chosen hero, creating
     * the hero first if the player does not own it.
     */
    public void heroSelectBuy(String shopKey, String heroId){
        if(shopKey.equals("") || heroId.equals(""))
            return;

        try {
            JsonValue dataJson = occupyShopJson.get(shopKey);

            if(mapDialog == null || dataJson == null)
                return;

            JsonValue heroJson = DataManager.getInstance().getHeroJson(heroId);
            int addGradeExp = dataJson.getInt("reward");
            int buyData = dataJson.getInt("buyData");

            long occupyStone = Long.parseLong(DataManager.getInstance().getOccupyStone(false));

            // Too little stone returns silently, with no toast and no charge.
            if(buyData > occupyStone){
                return;
            }

            DataManager.getInstance().setOccupyStone(false, buyData);
            TextManager.getInstance().refreshLabelOccupyStone();

            DatabaseCursor cursor = DataManager.getInstance().getDataInfo("hero","grade,gradeExp",
                    "id='"+GameUtils.encryptHeroId.get(heroId)+"'");

            // An owned hero has its decrypted grade experience increased. With 40 and a reward of
            // 10 it stores 50, re-encrypted.
            if(cursor.next()) {
                int gradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("gradeExp")));

                gradeExp += addGradeExp;

                String ecryId = EncryptUtils.getInstance().encryptAES(Integer.toString(gradeExp));

                DataManager.getInstance().updateHeroUpdate("gradeExp", ecryId, GameUtils.encryptHeroId.get(heroId));
            }else{
                // An unowned hero is inserted with the SQL that insertHeroSql builds, and its
                // experience is set to the reward alone.
                StringBuilder qrBuilder = new StringBuilder();
                DataManager.getInstance().insertHeroSql(heroJson, qrBuilder);

                DataManager.getInstance().updateDataInfo(qrBuilder.toString());

                String ecryId = EncryptUtils.getInstance().encryptAES(Integer.toString(addGradeExp));
                DataManager.getInstance().updateHeroUpdate("gradeExp", ecryId, GameUtils.encryptHeroId.get(heroId));
            }

            ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
            itemSummonDialog.init(heroJson, addGradeExp,"");
            itemSummonDialog.show(getStage(),null);
            itemSummonDialog.setBounds((Assets.WIDTH / 2) -300,0,600,700);

            // If the hero book dialog is registered, the hero's entry there is refreshed.
            HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
            if(heroBookDialog != null){
                heroBookDialog.heroRefresh(heroId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true and shows the badge when the stored reward date belongs to an earlier period,
     * the score is positive, and fewer than 14 days have passed since that date. After 14 days it
     * clears the date and returns false.
     */
    public boolean serverRaidRewardCheck() throws Exception{
        String occupyRewardDate = DataManager.getInstance().getOccupyRewardDate();
        int occupyScore = DataManager.getInstance().getOccupyScore();

        // Uses the cached server time as is, without adding the local time elapsed since the last
        // sync.
        long serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
        Calendar calendar = GameUtils.getBeginDate(serverTime);
        String beginDate = GameUtils.convertDate(calendar.getTimeInMillis(), "yyyyMMdd");

        if(occupyRewardDate.equals("") || occupyRewardDate.equals(beginDate)) {
            return false;
        }else{
            if(occupyScore > 0) {
                Calendar rewardDate = GameUtils.convertStrToCalendar(occupyRewardDate, "yyyyMMdd");
                // Elapsed seconds since the stored period start. 14 days is 1209600 seconds.
                long elapsedTime = (serverTime - rewardDate.getTimeInMillis()) / 1000;

                if (elapsedTime >= (60 * 60 * 24 * 14)) {
                    DataManager.getInstance().setOccupyRewardDate("");
                } else {
                    rankTxt.setText(GameUtils.getLocaleStr("other.rankReward"));
                    if (rewardActiveImg == null) {
                        rewardActiveImg = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
                        rewardActiveImg.setPosition(142, 15);
                        rankBtn.addActor(rewardActiveImg);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reconciles stored weekly state with server time. show calls it each time the dialog opens.
     * It starts a period when none exists, detects a finished period, and loads the play and pass
     * counts into the labels and buttons.
     */
    public void serverTimeRefresh() throws Exception{
        long savedServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
        long serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));

        long timeMills = TimeUtils.millis();
        long serverTimeMills = timeMills - savedServerTime;

        // currentTime is the cached server time plus the local millis since the cache was taken.
        // For example, cached 1,000,000 taken at local 500 and now 2,500 gives 1,002,000.
        long currentTime = serverTime + serverTimeMills;
        // The local serverTime in this method shadows the field. The field gets getRealServerTime
        // here, while the period calculation below uses the cached value.
        this.serverTime = GameUtils.getRealServerTime();

        String occupyRewardDate = DataManager.getInstance().getOccupyRewardDate();

        if(serverTime <= 0){
            hide(null);
            return;
        }

        Calendar calendar = GameUtils.getBeginDate(serverTime);
        String beginDate = GameUtils.convertDate(calendar.getTimeInMillis(), "yyyyMMdd");

        // Start of the current period. draw counts the week from it.
        occupyRewardTime = calendar.getTimeInMillis();

        // No period recorded yet: this week's start is stored, and counts and play times are
        // reset.
        if(occupyRewardDate.equals("")){
            DataManager.getInstance().setOccupyRewardDate(beginDate);
            DataManager.getInstance().setOccupyInit();
            DataManager.getInstance().setOccupyPlaytimeInit(initPlayTime);
        }

        // The range runs from the period start to six days later, so a week starting on the 1st
        // shows the 1st through the 7th.
        if(titleTime.equals("")){
            StringBuilder builder = new StringBuilder();
            String startDate = GameUtils.convertDate(calendar.getTimeInMillis(), "yyyy.MM.dd");

            calendar.add(Calendar.DAY_OF_YEAR, 6);
            String endDate = GameUtils.convertDate(calendar.getTimeInMillis(), "yyyy.MM.dd");

            builder.append(startDate).append("~").append(endDate);

            titleTime = builder.toString();
            titleTimeLabel.setText(titleTime);
        }

        // Still in the recorded period, so the stored count and refill start are loaded.
        if(occupyRewardDate.equals("") || occupyRewardDate.equals(beginDate)){
            occupyCntTime = DataManager.getInstance().getOccupyCntTime();
            occupyCnt = DataManager.getInstance().getOccupyCnt();
        }else{
            int occupyScore = DataManager.getInstance().getOccupyScore();

            if(occupyScore > 0){
                // A past period with a score only matters once the mode is unlocked. Otherwise
                // nothing is reset, and the badge is not shown.
                if(isCheckPlayBtn()) {
                    Calendar rewardDate = GameUtils.convertStrToCalendar(occupyRewardDate, "yyyyMMdd");
                    long elapsedTime = (currentTime - rewardDate.getTimeInMillis()) / 1000;

                    // Rewards older than 14 days are dropped and a new period starts. Otherwise
                    // the badge appears and the caption changes to the reward text.
                    if (elapsedTime >= (60 * 60 * 24 * 14)) {
                        DataManager.getInstance().setOccupyRewardDate(beginDate);
                        DataManager.getInstance().setOccupyInit();
                        DataManager.getInstance().setOccupyPlaytimeInit(initPlayTime);
                    } else {
                        rankTxt.setText(GameUtils.getLocaleStr("other.rankReward"));
                        if (rewardActiveImg == null) {
                            rewardActiveImg = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
                            rewardActiveImg.setPosition(142, 15);
                            rankBtn.addActor(rewardActiveImg);
                        }
                    }
                    playCntLabel.setText("( "+DataManager.getInstance().getOccupyCnt()+" / "+playLimit+" )");
                    playBtn.setDisabled(false);

                    // The refill timer is off and the count is full, whether or not a reward is
                    // pending.
                    occupyCntTime = 0;
                    occupyCnt = 5;
                }
            }else{
                // A past period with no score has nothing to claim, so the new period starts
                // immediately.
                DataManager.getInstance().setOccupyRewardDate(beginDate);
                DataManager.getInstance().setOccupyInit();
                DataManager.getInstance().setOccupyPlaytimeInit(initPlayTime);
                playCntLabel.setText("( "+DataManager.getInstance().getOccupyCnt()+" / "+playLimit+" )");

                occupyCntTime = 0;
                occupyCnt = 5;
            }
        }

        int occupyPass = DataManager.getInstance().getOccupyPassCnt();

        // The pass button is enabled only with at least one ticket and at least one play left.
        if(occupyPass > 0) {
            if (occupyCnt <= 0)
                playPassBtn.setDisabled(true);
            else
                playPassBtn.setDisabled(false);
        }else{
            playPassBtn.setDisabled(true);
        }

        playPassCntLabel.setText(String.format(Locale.KOREA, "%,d", occupyPass));
        playCntLabel.setText("( "+occupyCnt+" / "+playLimit+" )");
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSound("battle");

        if(GameUtils.serverTime == null) {
            ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
            _toastMessage.init(GameUtils.getLocale().get("error.connection"));
            if(GameUtils.effectStage != null) GameUtils.effectStage.addActor(_toastMessage);
            if(GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);

            GameUtils.getServieTime();
            return null;
        }

        Dialog dialog = super.show(stage, action);

        try {
            // A failure here still leaves the dialog open, with an error toast instead of fresh
            // counts.
            serverTimeRefresh();
        } catch (Exception e) {
            e.printStackTrace();
            ToastMessage _toastMessage = Pools.obtain(ToastMessage.class);
            _toastMessage.init(GameUtils.getLocale().get("error.error01"));
            stage.addActor(_toastMessage);
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(_toastMessage);
        }

        checkTime = 0;
        isPlayPass = false;
        return dialog;
    }

    /**
     * Sets the serverTime field to the cached server time plus the local millis elapsed since the
     * cache was taken, the same sum serverTimeRefresh computes.
     */
    public void timeRefresh() throws Exception{
        long savedServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
        serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));

        long timeMills = TimeUtils.millis();
        long serverTimeMills = timeMills - savedServerTime;

        serverTime += serverTimeMills;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);


        if(GameUtils.serverTime != null) {
            // Ticks at most once per wall-clock second and adds exactly 1000 per tick. A gap of
            // several seconds between frames therefore advances the estimate by only one second
            // until the next resync.
            if (serverTime > 0 && occupyRewardTime > 0 && System.currentTimeMillis() - checkTime > TimeUnit.SECONDS.toMillis(1)) {
                checkTime = System.currentTimeMillis();
                serverTime += 1000;

                long elapsedTime = (serverTime - occupyRewardTime) / 1000;

                // Past seven days the period is over, and the dialog hides itself.
                if (elapsedTime > bossCycle) {
                    hide(null);
                    return;
                }

                String cntTime = "00:00:00";

                if (occupyCntTime > 0 && !isCheck) {
                    long elapsed = serverTime - occupyCntTime;

                    long elappedTime = elapsed / 1000;

                    // The refill countdown runs only below 5 plays.
                    if (occupyCnt < 5) {
                        // After two hours a resync is posted, and isCheck blocks the play buttons
                        // until it finishes.
                        if (elappedTime > playCycle) {
                            occupyCntTime = 0;
                            isCheck = true;

                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long entime = GameUtils.commonHelper.getServerTime();
                                        GameUtils.serverTime = EncryptUtils.getInstance().encryptAES(Long.toString(entime));
                                        GameUtils.beginServerTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
                                        serverTime = entime;

                                        long savedCntTime = DataManager.getInstance().getOccupyCntTime();

                                        long timeElapsed = entime - savedCntTime;

                                        // getCnt is the number of whole cycles elapsed. If the
                                        // timer started 5 hours ago (18000 s), that gives 2
                                        // refills, and the remaining 3600 s carry over, so the new
                                        // start is now − 3600 s. The count becomes the stored
                                        // count plus 2, capped at 5.
                                        long getCnt = (timeElapsed / 1000) / playCycle;

                                        // Exactly 7200 s is not greater than playCycle, so the
                                        // stored start is restored and the next tick checks again.
                                        if (timeElapsed / 1000 > playCycle) {
                                            long newcntTime = (timeElapsed / 1000) - (((int) getCnt) * playCycle);
                                            newcntTime = entime - newcntTime * 1000;

                                            if (newcntTime <= 0)
                                                newcntTime = 0;

                                            long cnt = (int) getCnt + DataManager.getInstance().getOccupyCnt();
                                            if (cnt > 5)
                                                cnt = 5;

                                            DataManager.getInstance().setOccupyCntTime(newcntTime, (int) cnt);
                                            occupyCnt = cnt;
                                            occupyCntTime = newcntTime;

                                            playCntLabel.setText("( " + cnt + " / " + playLimit + " )");
                                        }else{
                                            occupyCntTime = savedCntTime;
                                        }

                                        isCheck = false;

                                        // After a resync with plays left, the play button is
                                        // enabled, and the pass button too if tickets remain.
                                        if (occupyCnt > 0) {
                                            if (playBtn != null)
                                                playBtn.setDisabled(false);

                                            int passTicket = DataManager.getInstance().getOccupyPassCnt();
                                            if(passTicket > 0) {
                                                if (playPassBtn != null)
                                                    playPassBtn.setDisabled(false);
                                            }
                                        }

                                    }catch (Exception e){
                                        isCheck = false;
                                    }
                                }
                            });
                        } else {
                            // Re-enables buttons that the pass flow or a zero count disabled, once
                            // plays are available again.
                            if (playBtn.isDisabled()) {
                                if (occupyCnt > 0L) {
                                    int cnt = DataManager.getInstance().getOccupyCnt();

                                    playBtn.setDisabled(false);
                                    playCntLabel.setText("( " + cnt + " / " + playLimit + " )");

                                    int passTicket = DataManager.getInstance().getOccupyPassCnt();
                                    if(passTicket > 0)
                                        playPassBtn.setDisabled(false);
                                }
                            }

                            // Remaining seconds until the next refill, as HH:MM:SS. After 1000 s
                            // elapsed, 6200 s remain, which shows as "01:43:20".
                            elappedTime = playCycle - elappedTime;

                            long time = elappedTime / 3600;
                            long minTime = (elappedTime % 3600) / 60;
                            long secTime = (elappedTime % 3600) % 60;

                            String timeStr = Long.toString(time);
                            String minuteTime = Long.toString(minTime);
                            String secondTime = Long.toString(secTime);
                            cntTime = (time < 10 ? "0" + time : timeStr) + ":" + (minTime < 10 ? "0" + minTime : minuteTime) + ":" + (secTime < 10 ? "0" + secTime : secondTime);
                        }
                    } else {
                        // Full count: no countdown, and the buttons are re-enabled if needed.
                        if (playBtn.isDisabled()) {
                            if (occupyCnt > 0) {
                                int cnt = DataManager.getInstance().getOccupyCnt();

                                playBtn.setDisabled(false);
                                playCntLabel.setText("( " + cnt + " / " + playLimit + " )");

                                int passTicket = DataManager.getInstance().getOccupyPassCnt();
                                if(passTicket > 0)
                                    playPassBtn.setDisabled(false);
                            }
                        }
                    }
                }else{
                    if (playBtn.isDisabled()) {
                        if (occupyCnt > 0) {
                            playBtn.setDisabled(false);

                            int passTicket = DataManager.getInstance().getOccupyPassCnt();
                            if(passTicket > 0)
                                playPassBtn.setDisabled(false);
                        }
                    }
                }

                // cntTime stays "00:00:00" unless a refill countdown was computed above.
                if (rankTimeLabel != null)
                    playTimeLabel.setText(cntTime);

                // Time left in the week, shown as "dDay HH:MM:SS". After 100000 s elapsed, 504800
                // s remain, shown as "5Day 20:13:20".
                long elappedTime = bossCycle - elapsedTime;

                long day = (elappedTime / (3600*24));
                long hourTime =  (elappedTime - ((3600*24)*day)) / 3600;
                long minTime = (elappedTime - ((3600*24)*day) - (hourTime*3600)) / 60;
                long secTime = (elappedTime % 3600) % 60;

                String hourTimeStr = Long.toString(hourTime);
                String minuteTime = Long.toString(minTime);
                String secondTime = Long.toString(secTime);

                String timeStr = day + "Day "+(hourTime < 10 ? "0" + hourTime : hourTimeStr) + ":" + (minTime < 10 ? "0" + minTime : minuteTime) + ":" + (secTime < 10 ? "0" + secTime : secondTime);

                if (rankTimeLabel != null) {
                    rankTimeLabel.setText(timeStr);
                }

            }
        }
    }
}
