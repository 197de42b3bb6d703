/*
 * Builds and runs a modal weekly "occupy" screen: a level picker showing each level's score and
 * stone reward, a research upgrade list and a stone shop paid from the occupy stone balance, an
 * occupy button that pushes a battle loading screen, and a pass button that grants a level's score
 * and reward without playing. Persistent state lives in SaveData, with research levels stored
 * encrypted in the castle table. show() needs a server-time token and then calls restoreTimer(),
 * which seeds serverTime, weekStart, timerBase and remainingCount. draw() then ticks once a
 * second, and listeners, onRefresh() and posted runnables share those fields and labels.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.core.CryptoHelper;
import app.effect2.LevelUpEffect;
import app.effect2.MessageBanner;
import app.monster2.MonsterLoadingScreen;
import widget.LevelSlider;
import core2.Time;
import db.QueryException;
import db.QueryResult;
import game.audio.IconActor;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.audio.HudLabels;
import ui.AppContext;
import util.MathUtil;
import util2.ObjectList;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;
import util2.Pools;
import util2.Clock;

public class OccupyDialog extends BaseDialog {
    /**
     * Cap on the stored occupy count; the count labels hard-code the same 5 as "( n / 5 )", draw()
     * only counts the recharge down while remainingCount is below it, and a recharge never raises
     * the count past it.
     */
    private final int maxCount = 5;
    /**
     * Highest level the slider and arrows allow; onBuild clamps both the next level and the saved
     * "occupy" level to it. Inside the research loop a local of the same name shadows this field
     * for each row and its listener.
     */
    private final int maxLevel = 38;
    /**
     * Research entries iterated once by onBuild; each child's name is its castle-table id (stored
     * encrypted), the key in buttonLevels and the suffix of its row and button names.
     */
    private DataNode researchConfig = null;
    /**
     * Shop boxes keyed by box id such as "box5"; onRefresh looks each id up again from the button
     * name to re-check affordability.
     */
    private DataNode shopConfig = null;
    /**
     * Per-level reward node of occupyTbl, keyed by the level number as a string such as "12"; each
     * entry's "score" and "reward" feed the two panels and the pass result.
     */
    DataNode levelConfig = null;
    private Label passCountLabel;
    Label levelLabel;
    Label scoreLabel;
    Label rewardLabel;
    ImageTextButton researchTab;
    ImageTextButton shopTab;
    private ScrollPane researchScroll;
    private ScrollPane shopScroll;
    public BaseDialog2 itemDialog;
    private Label timerLabel;
    LevelSlider levelSlider;
    Table contentTable;
    public CouponDialog rechargeDialog;
    Label countLabel;
    /**
     * Created lazily by restoreTimer only when a previous week's reward is still claimable; while
     * it is visible, the rank, occupy and pass buttons all disable the rank button and call
     * claimReward() instead of their normal action.
     */
    Image exclamationIcon = null;
    private Label periodLabel;
    private Label totalScoreLabel;
    ImageButton rankButton;
    public RewardDialog resultDialog;
    Label rankLabel;
    public RankingDialog rankDialog;
    private ImageButton occupyButton;
    private ImageButton passButton;
    private Label occupyTimerLabel;
    /**
     * Research name to its current level, updated by the upgrade listener after each purchase so
     * onRefresh can price the next upgrade without a database query.
     */
    private HashMap<String, Integer> buttonLevels = new HashMap<String, Integer>();
    /**
     * True from a pass click until its posted runnable finishes normally; show() resets it to
     * false.
     */
    public boolean occupying = false;
    private AppContext eventBus;
    /**
     * Every research and shop purchase button in build order; onRefresh walks this list and tells
     * the two kinds apart by the name left after stripping "btn_".
     */
    private ObjectList<ImageButton> buttonList;
    DialogRegistry<String, BaseDialog> dialogMap;
    /**
     * Used as the stored play time when a week is reset, and as the play-time value submitted by a
     * pass when the chosen level has no recorded time.
     */
    public final int defaultScore = 90000;
    /**
     * Cached "start~end" period text; restoreTimer only builds it while it is still empty, so
     * later shows of this instance keep the first range computed.
     */
    String weekRange = "";
    /**
     * Wall-clock millis of draw()'s last one-second tick; show() zeroes it so the first frame
     * after showing ticks at once.
     */
    private long lastDrawTime = 0;
    /**
     * Estimated server time in milliseconds; seeded by restoreTimer, advanced by exactly 1000 on
     * each draw() tick, and replaced with a fresh server reading when a pass starts a recharge or
     * draw() recomputes one.
     */
    private long serverTime = 0;
    /**
     * Server millis at which the current two-hour recharge period began; 0 means no countdown runs
     * and draw() leaves the occupy timer at 00:00:00.
     */
    long timerBase = 0;
    /**
     * True while a recharge recomputation posted by draw() is pending; meanwhile both play buttons
     * refuse clicks and draw() skips the countdown branch.
     */
    private boolean refreshing = false;
    /**
     * In-memory copy of the occupy count that draw(), restoreTimer and the pass runnable use to
     * decide button states and whether the recharge countdown runs.
     */
    long remainingCount = 0;
    /**
     * Millis of the calendar restoreTimer derives from the server token; draw() measures the
     * week's elapsed seconds from it and returns early while it is still 0.
     */
    private long weekStart = 0;
    /**
     * One week in seconds, 60*60*24*7 = 604800; draw() hides the dialog once the elapsed week time
     * exceeds it.
     */
    private final int weekLimit = 60*60*24*7;
    /**
     * Recharge period in seconds, 60*120 = 7200, i.e. one occupy count per two hours.
     */
    private final int rechargeInterval = 60*120;
    /**
     * Only stores the context and dialog registry, sets the modal window flags and header, and
     * loads the three config tables; all interactive widgets and labels are created in onBuild, so
     * those fields stay null before it runs.
     */
    public OccupyDialog(String title, Window.WindowStyle windowStyle, AppContext appContext, DialogRegistry<String, BaseDialog> dialogMap) {
        super(title, windowStyle);
        eventBus = appContext;
        this.dialogMap = dialogMap;

        addCloseButton(946F, -120F);
        setModal(true);
        setMovable(false);
        setResizable(false);

        Actor image = new Image(UiHelper.getAtlas("gui").findRegion("TITLE_board_short"));
        image.setBounds(360F, 530F, 280F, 70F);
        addActor(image);

        Label label = new Label(UiHelper.localize("other.playOccupy"), UiHelper.getTitleStyle());
        label.setBounds(360F, 530F, 280F, 70F);
        label.setAlignment(Align.center);
        addActor(label);

        Actor actor = new Image(UiHelper.getAtlas("icon").findRegion("bronze_stoneS"));
        actor.setBounds(380F,542F,50F,50F);
        addActor(actor);

        researchConfig = SaveData.getInstance().getResearchTable();
        shopConfig = SaveData.getInstance().getShopTable().get("occupyShop");
        // Only the reward node is kept here; the occupy button fetches the whole occupyTbl again
        // when it pushes the loading screen.
        levelConfig = SaveData.getInstance().getGameTable().get("occupyTbl").get("reward");
        buttonList = new ObjectList<ImageButton>();
    }

    /**
     * Builds the whole widget tree in one pass: header panels, level picker, score and rank
     * panels, research and shop tabs with one purchase button per config entry, and the occupy and
     * pass buttons along the bottom. Each row's listener captures that row's labels and config
     * node, so rows are never rebuilt; clicks update them in place.
     */
    @Override
    public void onBuild(){
        contentTable =  new Table();
        TextureRegion textureRegion = UiHelper.getAtlas("gui").findRegion("UI_board_wood2");
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(textureRegion));
        contentTable.setBackground(drawable);
        // These bounds also serve as the "inside" area tested by the outside-click listener added
        // at the end of this method.
        contentTable.setBounds(50F, 75F, 900F, 450F);
        getContentTable().addActor(contentTable);

        // 주차
        TextureRegion trTitle3 = UiHelper.getAtlas("gui").findRegion("Title_bg");
        Actor im = new Image(trTitle3);
        im.setBounds(40F, 370F, 300F,70F);
        contentTable.addActor(im);
        // Left empty here; restoreTimer fills it with weekRange on show.
        periodLabel = new Label("", UiHelper.getLargeStyle());
        periodLabel.setAlignment(Align.center);
        periodLabel.setBounds(40F, 385F, 300F, 20F);
        contentTable.addActor(periodLabel);

        // 버튼 배경
        ImageButton.ImageButtonStyle imgButtonStyle = new ImageButton.ImageButtonStyle();
        TextureRegion textureRegion99 = UiHelper.getAtlas("gui").findRegion("textBtn");
        TextureRegionDrawable drawable99 = new TextureRegionDrawable(new TextureRegion(textureRegion99));
        imgButtonStyle.up = drawable99;
        TextureRegion textureRegion21 = UiHelper.getAtlas("gui").findRegion("textBtn_down");
        TextureRegionDrawable drawable22 = new TextureRegionDrawable(new TextureRegion(textureRegion21));
        imgButtonStyle.down = drawable22;
        TextureRegion textureRegion22 = UiHelper.getAtlas("gui").findRegion("textBtn_disabled");
        TextureRegionDrawable d2 = new TextureRegionDrawable(new TextureRegion(textureRegion22));
        imgButtonStyle.disabled = d2;


        ImageTextButton.ImageTextButtonStyle sm1 = new ImageTextButton.ImageTextButtonStyle();
        sm1.font = AssetLoader.font;
        TextureRegion textureRegion25 = UiHelper.getAtlas("gui").findRegion("COIN_UI_board");
        TextureRegionDrawable drawable25 = new TextureRegionDrawable(new TextureRegion(textureRegion25));
        sm1.up = drawable25;

        Actor im88 = new ImageTextButton(UiHelper.getBundle().get("other.reward"), sm1);
        im88.setBounds(135F, 320F, 110F,30F);
        contentTable.addActor(im88);


        // score / reward panels
        TextureRegion panel1 = UiHelper.getAtlas("gui").findRegion("Item_explanation");
        TextureRegionDrawable pd1 = new TextureRegionDrawable(new TextureRegion(panel1));

        // Next level to attempt is one past the cleared level, capped at maxLevel: cleared 10
        // gives 11, cleared 38 stays 38. The score and reward panels are first filled from this
        // level's entry.
        int nextLvl = SaveData.getInstance().getOccupyClearLevel() + 1;
        if(nextLvl > maxLevel) nextLvl = maxLevel;

        Table sc1 = new Table();
        sc1.setBounds(40F, 210F, 150F,100F);
        sc1.setBackground(pd1);

        Label lb = new Label("SCORE", UiHelper.getDefaultStyle());
        lb.setBounds(0F, 68F, 150F, 20F);
        lb.setAlignment(Align.center);
        scoreLabel = new Label(levelConfig.get(Integer.toString(nextLvl)).getString("score"), UiHelper.getDefaultStyle());
        scoreLabel.setBounds(0F, 5F, 150F, 50F);
        scoreLabel.setAlignment(Align.center);
        sc1.addActor(lb);
        sc1.addActor(scoreLabel);
        contentTable.addActor(sc1);


        Table sc2 = new Table();
        sc2.setBounds(195F, 210F, 150F,100F);
        sc2.setBackground(pd1);

        // 보상
        TextureRegion textureRegion20 = UiHelper.getAtlas("icon").findRegion("occupyStone");
        Actor ic1 = new Image(textureRegion20);
        ic1.setPosition(60F, 63F);

        rewardLabel = new Label(levelConfig.get(Integer.toString(nextLvl)).getString("reward"), UiHelper.getDefaultStyle());
        rewardLabel.setBounds(0F, 5F, 150F, 50F);
        rewardLabel.setAlignment(Align.center);
        sc2.addActor(ic1);
        sc2.addActor(rewardLabel);
        contentTable.addActor(sc2);

        // 레벨 슬라이드
        Color lColor = new Color(0.2F	,0.45F	,0.85F, 0.5F);

        ProgressBar.ProgressBarStyle ps = new ProgressBar.ProgressBarStyle();
        ps.knobBefore = UiHelper.createColorDrawable(220, 26, lColor);
        ps.knobBefore.setMinHeight(20F);
        ps.knobBefore.setMinWidth(0F);
        // Range 0 to maxLevel in steps of 1; only knobBefore is styled, so the bar fills up to the
        // chosen level and the slider value is the selected play level.
        levelSlider = new LevelSlider(0, maxLevel, 1, false, ps);
        levelSlider.setBounds(80F, 160F, 220F, 26F);
        // Restores the level last played or passed, saved under "occupy", but never above nextLvl:
        // with nextLvl 11 a saved 15 shows 11, a saved 7 shows 7, and a saved 0 or less falls back
        // to 11.
        int val = SaveData.getInstance().getIntValue("occupy");
        if(val>0){
            if(val > maxLevel) val = maxLevel;
            if(val <= nextLvl){
                levelSlider.setValue(val);
            }else{
                levelSlider.setValue(nextLvl);
            }
        }else{
            levelSlider.setValue(nextLvl);
        }
        contentTable.addActor(levelSlider);
        levelLabel = new Label("Lv " + (int)levelSlider.getValue(), UiHelper.getDefaultStyle());
        levelLabel.setBounds(80F, 160F, 220F, 26F);
        levelLabel.setAlignment(Align.center);
        contentTable.addActor(levelLabel);

        // 좌우 화살표
        Actor left = new IconActor(UiHelper.getAtlas("gui").findRegion("dropbox_B_arrow_left"), 30, 40, 155, 30, 40);
        Actor right = new IconActor(UiHelper.getAtlas("gui").findRegion("dropbox_B_arrow_right"), 30, 310, 155, 30, 40);

        // Steps down one level, never below 1, and reloads both panels from that level's entry;
        // going down needs no clear check.
        left.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int val = (int)levelSlider.getValue() - 1;
                if(val >= 1){
                    levelSlider.setValue(val);
                    levelLabel.setText("Lv " + Integer.toString(val));
                    DataNode node = levelConfig.get(Integer.toString(val));
                    scoreLabel.setText(node.getString("score"));
                    rewardLabel.setText(node.getString("reward"));
                }
            }
        });

        right.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int val = (int)levelSlider.getValue() + 1;
                if(val <= (int)levelSlider.getMaxValue()){
                    // Tests the current value, not the target: with a cleared level of 10 the
                    // picker can move from 10 to 11, but from 11 the check 10 < 11 shows "Lv 11
                    // CLEAR" as a hint and the value stays.
                    if(SaveData.getInstance().getOccupyClearLevel() < levelSlider.getValue()){
                        MessageBanner m = Pools.obtain(MessageBanner.class);
                        m.showQuick(levelLabel.getText() + "  CLEAR");
                        getStage().addActor(m);
                        if(UiHelper.effects != null ) UiHelper.effects.add(m);
                        return;
                    }
                    levelSlider.setValue(val);
                    levelLabel.setText("Lv " + Integer.toString(val));
                    DataNode node = levelConfig.get(Integer.toString(val));
                    scoreLabel.setText(node.getString("score"));
                    rewardLabel.setText(node.getString("reward"));
                }
            }
        });
        contentTable.addActor(right);
        contentTable.addActor(left);


        Table score = new Table().left();
        TextureRegion textureRegionS = UiHelper.getAtlas("gui").findRegion("TITLE3rd_grade");
        TextureRegionDrawable tdraw = new TextureRegionDrawable(new TextureRegion(textureRegionS));
        score.setBackground(tdraw);
        score.setBounds(30F,90F, 320F, 50F);
        Actor actorS = new Label("Total Score : ", UiHelper.getDefaultStyle());
        actorS.setColor(Color.GOLD);
        // Grouped thousands, e.g. 1234567 prints as "1,234,567"; the pass runnable rewrites this
        // label after adding a level's score.
        totalScoreLabel = new Label(String.format(Locale.KOREA, "%,d", SaveData.getInstance().getOccupyScore()), UiHelper.getDefaultStyle());
        score.add(actorS).padLeft(20F).padRight(5F);
        score.add(totalScoreLabel);
        contentTable.addActor(score);

        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        TextureRegion tr1 = UiHelper.getAtlas("gui").findRegion("TITLE_tab1");
        TextureRegionDrawable tdraw1 = new TextureRegionDrawable(new TextureRegion(tr1));
        btnStyle.up = tdraw1;
        TextureRegion tr2 = UiHelper.getAtlas("gui").findRegion("TITLE_tab2");
        TextureRegionDrawable tdraw2 = new TextureRegionDrawable(new TextureRegion(tr2));
        btnStyle.down = tdraw2;
        // Serves three roles: it opens the ranking, carries the week countdown in timerLabel, and
        // becomes the reward-claim entry once restoreTimer adds the exclamation icon.
        rankButton = new ImageButton(btnStyle);
        rankButton.setBounds(30F, 27F, 320F, 55F);
        TextureRegion trophy = UiHelper.getAtlas("icon").findRegion("trophy_icon");
        Actor im2 = new Image(trophy);
        im2.setPosition(10F, 10F);
        rankButton.addActor(im2);
        rankLabel = new Label(UiHelper.localize("other.rankShow"), UiHelper.getSmallStyle());
        rankLabel.setBounds(60F, 0F, 70F, 55F);
        rankButton.addActor(rankLabel);
        contentTable.addActor(rankButton);

        TextureRegion tRegion = UiHelper.getAtlas("icon").findRegion("timer");
        Actor timerIcon = new Image(tRegion);
        timerIcon.setPosition(145F, 12F);
        timerLabel = new Label("00:00:00", UiHelper.getDefaultStyle());
        timerLabel.setBounds(183F, 12F, 100F, 30F);
        rankButton.addActor(timerIcon);
        rankButton.addActor(timerLabel);

        // Needs a live connection. With a pending reward it disables itself and claims; otherwise
        // it builds and populates the ranking dialog only on first use and reshows the same
        // instance centred at 900 by 650 each time.
        rankButton.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                if(!UiHelper.user.isConnected())
                {
                    MessageBanner m = Pools.obtain(MessageBanner.class);
                    m.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(m);
                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                    return;
                }

                try{
                    if(exclamationIcon != null && exclamationIcon.isVisible()){
                        rankButton.setDisabled(true);
                        claimReward();
                    }else{
                        if(rankDialog == null){
                            Window.WindowStyle windowStyle2 = new Window.WindowStyle();
                            windowStyle2.titleFont = AssetLoader.assets.get(AssetLoader.fontPath, BitmapFont.class);
                            windowStyle2.stageBackground = UiHelper.getDimDrawable();
                            rankDialog = new RankingDialog("", windowStyle2);
                            rankDialog.populate(false);
                        }
                        rankDialog.show(getStage(), null);
                        rankDialog.setBounds(AssetLoader.screenWidth/2 - 450, AssetLoader.screenHeight/2 - 325, 900f, 650f);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // tab Panel
        ImageTextButton.ImageTextButtonStyle sm = new ImageTextButton.ImageTextButtonStyle();
        TextureRegion textureRegionT1 = UiHelper.getAtlas("gui").findRegion("TITLE_tab1");
        TextureRegionDrawable drawableT1 = new TextureRegionDrawable(new TextureRegion(textureRegionT1));
        sm.up = drawableT1;
        TextureRegion textureRegionT2 = UiHelper.getAtlas("gui").findRegion("TITLE_tab2");
        TextureRegionDrawable drawableT2 = new TextureRegionDrawable(new TextureRegion(textureRegionT2));
        sm.checked = sm.down = drawableT2;
        sm.font = AssetLoader.font;

        researchTab = new ImageTextButton(UiHelper.getBundle().get("other.research"), sm);
        shopTab = new ImageTextButton(UiHelper.getBundle().get("other.shop"), sm);
        // Exactly one tab is checked at a time, so the shared listener can set each scroll pane's
        // visibility straight from its tab's checked state; the click sound plays only for the tab
        // being checked, not for the one being unchecked.
        ButtonGroup myButtonGroup = new ButtonGroup();
        myButtonGroup.setMinCheckCount(1);
        myButtonGroup.setMaxCheckCount(1);

        myButtonGroup.add(researchTab);
        myButtonGroup.add(shopTab);
        researchTab.setPosition(355F, 390F);
        shopTab.setPosition(476F, 390F);
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                researchScroll.setVisible(researchTab.isChecked());
                shopScroll.setVisible(shopTab.isChecked());
                ImageTextButton button = (ImageTextButton)actor;
                if(!button.isChecked()) return;
                SoundManager.getInstance().playUiClickAlt();
            }
        };
        researchTab.addListener(changeListener);
        shopTab.addListener(changeListener);
        contentTable.addActor(researchTab);
        contentTable.addActor(shopTab);

        // coin
        TextureRegion textureRegion11 = UiHelper.getAtlas("icon").findRegion("occupyStone");
        Actor img = new Image(textureRegion11);
        img.setPosition(721F, 395F);
        contentTable.addActor(img);
        // The local name shadows the scoreLabel field, which keeps pointing at the level score
        // label. Adding the HUD's shared label here moves it into this dialog, since a scene2d
        // actor has only one parent.
        Actor scoreLabel = HudLabels.getInstance().getScoreLabel();
        scoreLabel.setPosition(761F, 397F);
        contentTable.addActor(scoreLabel);

        // result Panel
        // 연구소
        Table result1 = new Table();
        result1.setBounds(355F, 20F, 525F, 370F);
        // Both scroll panes are added to this panel at the same bounds, and the tab listener shows
        // one at a time.
        result1.setBackground(UiHelper.createColorDrawable(250,300,new Color(0F, 0F, 0F,0.3F)));
        ScrollPane.ScrollPaneStyle paneStyle = new ScrollPane.ScrollPaneStyle();
        TextureRegion reseachRegion = UiHelper.getAtlas("gui").findRegion("Contents_board2");
        TextureRegionDrawable researchDraw = new TextureRegionDrawable(new TextureRegion(reseachRegion));
        Table researchTable = new Table().top();
        researchScroll = new ScrollPane(researchTable, paneStyle);
        researchScroll.setBounds(0,5F,525F,360F);
        result1.addActor(researchScroll);

        // An exception from a config read or the castle query stops the loop, so later research
        // rows are not built; rows already added stay.
        try{
            DataNode.JsonIterator iterator = researchConfig.iterator();
            while(iterator.hasNext()){
                DataNode child1 = iterator.next();
                String name = child1.name;
                // Per-row cap that shadows the field of the same name; the listener below captures
                // this value, not the field.
                int maxLevel = child1.getInt("maxlevel");
                char toggle = child1.getChar("dataType");
                char unit = child1.getChar("unit");

                int level = 0;
                // Levels are stored encrypted with the encrypted name as id, so the query matches
                // on the encrypted form; with no row the level stays 0.
                QueryResult result = SaveData.getInstance().select("castle", "level",
                        "id=" + "'" + CryptoHelper.getInstance().encrypt(name)+"'");
                if(result.next()) level = Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("level")));

                // next level, capped at the max
                int now = level + 1;
                // At the cap both columns show the same level: maxlevel 10 and level 10 read
                // levelTbl "10" for both d1 and d2.
                if(now > maxLevel) now = level;
                DataNode d1 = child1.get("levelTbl").get(Integer.toString(level));
                DataNode d2 = child1.get("levelTbl").get(Integer.toString(now));

                // The buy value of the current level's entry is the price of the next upgrade, so
                // a row reads levelTbl entries from 0 up to maxlevel.
                int amount = d1.getInt("buy");
                String val1 = "", val2 = "";
                // dataType 'I' shows data as stored and 'F' with one decimal; for any other type
                // both values stay empty and the labels show only the unit char.
                if(toggle =='I'){
                    val1 = d1.getString("data");
                    val2 = d2.getString("data");
                }else if(toggle == 'F'){
                    val1 = String.format(Locale.KOREA, "%.1f", d1.getFloat("data"));
                    val2 = String.format(Locale.KOREA, "%.1f", d2.getFloat("data"));
                }

                Table table = new Table();
                // The "tbl_" name lets the listener find this row for the level-up effect, and the
                // "btn_" name below lets onRefresh map a button back to its config entry.
                table.setName("tbl_"+name);
                table.setBackground(researchDraw);
                table.left();
                TextureRegion imgRegion = UiHelper.getAtlas("icon").findRegion(child1.getString("img"));
                Actor iconImage = new Image(imgRegion);
                iconImage.setPosition(20F, 22.5F);
                table.addActor(iconImage);
                Label lb1 = new Label("Lv " + level, UiHelper.getDefaultStyle());
                lb1.setBounds(20F, 27F, 75F, 20F);
                lb1.setAlignment(Align.center);
                table.addActor(lb1);
                // Level 0 means never upgraded, so the level badge stays blank until the first
                // purchase.
                if(level == 0) lb1.setText("");
                Label lb2 = new Label(UiHelper.localize(child1.getString("des")), UiHelper.getSmallStyle());
                lb2.setBounds(100F, 65F, 255F, 20F);
                lb2.setAlignment(Align.center);
                lb2.setColor(Color.LIGHT_GRAY);
                table.addActor(lb2);

                Label lb3 = new Label(val1 + unit, UiHelper.getDefaultStyle());
                lb3.setColor(Color.GOLDENROD);
                lb3.setWidth(90F);
                lb3.setAlignment(Align.center);
                lb3.setPosition(123F, 30F);
                TextureRegion tregion = UiHelper.getAtlas("gui").findRegion("dropbox_A_arrow_right");
                Actor arrow = new Image(tregion);
                arrow.setBounds(218F, 30F, 20F, 20F);
                Label lb4 = new Label(val2 + unit, UiHelper.getDefaultStyle());
                lb4.setColor(Color.GOLD);
                lb4.setWidth(90F);
                lb4.setPosition(243F, 30F);
                lb4.setAlignment(Align.center);
                table.addActor(lb3);
                table.addActor(arrow);
                table.addActor(lb4);

                ImageButton btn = new ImageButton(imgButtonStyle);
                btn.setName("btn_"+name);
                buttonLevels.put(name, level);
                btn.setBounds(360F, 10F, 145F, 100F);
                buttonList.add(btn);
                table.addActor(btn);

                Label lbtn1 = new Label(UiHelper.getBundle().get("other.levelup"), UiHelper.getTitleStyle());
                lbtn1.setBounds(0F, 60F, 145F, 20F);
                lbtn1.setAlignment(Align.center);
                btn.addActor(lbtn1);
                Label lbtn2 = new Label("", UiHelper.getLargeStyle());
                lbtn2.setBounds(30F, 22F, 110F, 30F);
                lbtn2.setAlignment(Align.center);
                btn.addActor(lbtn2);
                // Below the cap the button shows the stone icon and next-upgrade price; at the cap
                // it shows MAX with a crown and no price.
                if(level < maxLevel){
                    TextureRegion imgRegion2 = UiHelper.getAtlas("icon").findRegion("occupyStone");
                    Actor costIcon = new Image(imgRegion2);
                    costIcon.setPosition(7F, 23F);
                    btn.addActor(costIcon);
                    lbtn2.setText(String.format(Locale.KOREA, "%,d", amount));
                }else{
                    lbtn2.setText("MAX");
                    lbtn1.setText("");
                    TextureRegion imgRegion2 = UiHelper.getAtlas("icon").findRegion("crown");
                    Actor costIcon = new Image(imgRegion2);
                    costIcon.setPosition(7F, 25F);
                    btn.addActor(costIcon);
                }

                // Re-reads the stone balance and stored level on each click instead of trusting
                // the labels, so the price charged comes from the level in storage.
                btn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        Group group = (ImageButton)actor;

                        try{
                            long p = Long.parseLong(SaveData.getInstance().getStone(false));
                            QueryResult result = SaveData.getInstance().select("castle", "level",
                                    "id=" + "'" + CryptoHelper.getInstance().encrypt(name)+"'");
                            // lv is the level after this purchase; with no stored row it stays 1,
                            // matching the row inserted in the else branch.
                            int lv = 1;
                            int curLvl = 0;
                            if(result.next()){
                                curLvl = Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("level")));
                                lv = curLvl + 1;
                                // Compares with the row's local maxlevel: with maxlevel 10, a
                                // stored 10 gives lv 11 and the click shows a banner and spends
                                // nothing.
                                if(lv > maxLevel) {
                                    MessageBanner m = Pools.obtain(MessageBanner.class);
                                    m.showQuick(UiHelper.getBundle().get("error.again"));
                                    getStage().addActor(m);
                                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                                    return;
                                }

                                // Same entry the row label priced: upgrading from level 3 charges
                                // levelTbl "3" buy, e.g. 500 stones against a balance of 800
                                // leaves 300.
                                int buy = child1.get("levelTbl").get(Integer.toString(curLvl)).getInt("buy");
                                if(buy > p){
                                    MessageBanner m = Pools.obtain(MessageBanner.class);
                                    m.showQuick(UiHelper.getBundle().get("error.again"));
                                    getStage().addActor(m);
                                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                                    return;
                                }
                                // Stones are spent and the HUD refreshed before the level is
                                // written; both steps sit in the same try, so an exception is only
                                // printed.
                                SaveData.getInstance().useStone(false, buy);
                                HudLabels.getInstance().refreshScore();
                                SaveData.getInstance().execute("update castle set level="
                                        + "'" + CryptoHelper.getInstance().encrypt(Integer.toString(lv))+"'"
                                        + " where id="
                                        + "'" + CryptoHelper.getInstance().encrypt(name)+"' "
                                );
                            }else{
                                // First purchase: charges levelTbl "0" and inserts the row
                                // directly at level 1, with id and level both encrypted.
                                int buy = child1.get("levelTbl").get("0").getInt("buy");
                                if(buy > p){
                                    MessageBanner m = Pools.obtain(MessageBanner.class);
                                    m.showQuick(UiHelper.getBundle().get("error.again"));
                                    getStage().addActor(m);
                                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                                    return;
                                }
                                SaveData.getInstance().useStone(false, buy);
                                HudLabels.getInstance().refreshScore();
                                String dbId = CryptoHelper.getInstance().encrypt(name);
                                String dbLevel = CryptoHelper.getInstance().encrypt("1");
                                SaveData.getInstance().execute("insert into castle ("
                                        + "id" + ","
                                        + "level"
                                        + ") values("
                                        + "'"+dbId+"'"
                                        + ","
                                        + "'"+dbLevel+"'"
                                        + "); ");
                            }

                            SoundManager.getInstance().playSoundIfIdle("click1");
                            LevelUpEffect levelUpEffect = Pools.obtain(LevelUpEffect.class);
                            levelUpEffect.start(30F,10F, '1');
                            ((Table)researchScroll.findActor("tbl_" + name)).addActor(levelUpEffect);
                            if(UiHelper.effects != null ) UiHelper.effects.add(levelUpEffect);
                            buttonLevels.put(name, lv);
                            lb1.setText("Lv " + lv);
                            // Labels now show the new level and the one after it, capped the same
                            // way as when the row was built.
                            int next = lv + 1;
                            if(next > maxLevel) next = lv;
                            DataNode dl1 = child1.get("levelTbl").get(Integer.toString(lv));
                            DataNode dl2 = child1.get("levelTbl").get(Integer.toString(next));

                            // The new level's buy is the price of the following upgrade, shown on
                            // the button.
                            int buy = dl1.getInt("buy");
                            String value1="", value2 = "";
                            if(toggle=='I'){
                                value1 = dl1.getString("data");
                                value2 = dl2.getString("data");
                            }else if(toggle == 'F'){
                                value1 = String.format(Locale.KOREA, "%.1f", dl1.getFloat("data"));
                                value2 = String.format(Locale.KOREA, "%.1f", dl2.getFloat("data"));
                            }
                            lb3.setText(value1+unit);
                            lb4.setText(value2+unit);
                            lbtn2.setText(String.format(Locale.KOREA, "%,d", buy));

                            // Hides every Image child of the button, which includes the stone cost
                            // icon, and adds a crown in its place; the button itself is disabled
                            // later by onRefresh.
                            if(lv >= maxLevel){
                                lbtn2.setText("MAX");
                                lbtn1.setText("");
                                ObjectList<Actor> preImage = group.getChildren();
                                for(int i = 0; i < preImage.size; i ++){
                                    Actor image = preImage.get(i);
                                    if(image instanceof Image){
                                        image.setVisible(false);
                                    }
                                }
                                Actor imgGold = new Image(UiHelper.getAtlas("icon").findRegion("crown"));
                                imgGold.setPosition(7F, 25F);
                                group.addActor(imgGold);
                            }


                            // Re-checks every purchase button against the reduced balance, so
                            // other rows become disabled when they are no longer affordable.
                            onRefresh();

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                } );
                researchTable.add(table).width(525F).height(120F).padBottom(2F).row();
            }
        }catch(Exception e){e.printStackTrace();}

        // 상점
        TextureRegion shopRegion = UiHelper.getAtlas("gui").findRegion("figure_of_putting_onM");
        TextureRegionDrawable shopDraw = new TextureRegionDrawable(new TextureRegion(shopRegion));
        Table shopTable = new Table().top();
        shopScroll = new ScrollPane(shopTable, paneStyle);
        // Starts hidden so only the research list shows until the shop tab is checked.
        shopScroll.setVisible(false);
        shopScroll.setBounds(0,5F,525F,360F);
        result1.addActor(shopScroll);

        DataNode.JsonIterator iterator2 = shopConfig.iterator();
        // A row break is added only after the third box, so the first three boxes share the first
        // row and every box after that goes on the second.
        int index =0;
        while(iterator2.hasNext()){
            DataNode boxNode = iterator2.next();
            String boxId = boxNode.name;

            Table result = new Table();
            result.setBackground(shopDraw);
            TextureRegion wd = UiHelper.getAtlas("gui").findRegion("Coupon_window");
            Actor actor = new Image(wd);
            actor.setBounds(10F, 200F, 150F, 34F);
            result.addActor(actor);
            Label lb9 = new Label(UiHelper.localize(boxNode.getString("name")), UiHelper.getSmallStyle());
            lb9.setBounds(10F, 200F, 150F, 34F);
            lb9.setAlignment(Align.center);
            // Label colour only depends on the box id: box3 and box4 sky, box5 blue, box6 purple,
            // any other box default.
            if(boxId.equals("box3") || boxId.equals("box4")){
                lb9.setColor(Color.SKY);
            }else if(boxId.equals("box5")){
                lb9.setColor(0.2F	,0.35F	,1F,1F);
            }else if(boxId.equals("box6")){
                lb9.setColor(Color.PURPLE);
            }
            result.addActor(lb9);

            TextureRegion imgRegion = UiHelper.getAtlas("icon").findRegion(boxNode.getString("img"));
            Actor boxImage = new Image(imgRegion);
            boxImage.setPosition(45F, 105F);
            result.addActor(boxImage);

            TextureRegion checkRegion = UiHelper.getAtlas("icon").findRegion("Simple_ICON_Close_Gray");
            Actor check = new Image(checkRegion);
            check.setPosition(45F, 68F);
            result.addActor(check);

            Label lb10 = new Label(boxNode.getString("reward"), UiHelper.getRewardStyle());
            lb10.setBounds(85F, 70F, 100F, 25F);
            result.addActor(lb10);

            ImageButton btn = new ImageButton(imgButtonStyle);
            btn.setName("btn_"+boxId);
            btn.setBounds(15F, 10F, 140F, 50F);
            buttonList.add(btn);
            result.addActor(btn);
            Label lb11 = new Label(String.format(Locale.KOREA, "%,d", boxNode.getInt("buyData")), UiHelper.getLargeStyle());
            lb11.setBounds(30F, 15F, 100F, 20F);
            lb11.setAlignment(Align.center);
            btn.addActor(lb11);
            TextureRegion imgRegion11 = UiHelper.getAtlas("icon").findRegion("occupyStone");
            Image img_1 = new Image(imgRegion11);
            img_1.setPosition(7F, 12F);
            btn.addActor(img_1);
            btn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageButton btn = (ImageButton)actor;
                    // Compared with the box price before anything is spent; a shortfall shows the
                    // no-buy banner and nothing else runs.
                    long pay = Long.parseLong(SaveData.getInstance().getStone(false));
                    int buyData = boxNode.getInt("buyData");
                    if(buyData > pay){
                        MessageBanner m = Pools.obtain(MessageBanner.class);
                        m.showQuick(UiHelper.getBundle().get("error.nobuy"));
                        getStage().addActor(m);
                        if(UiHelper.effects != null ) UiHelper.effects.add(m);
                    }else{
                        try{
                            // 'I' and 'A' summon an item right here; 'H' opens the item dialog;
                            // any other type does nothing except the onRefresh below.
                            char rewardType = boxNode.getChar("rewardType");

                            switch(rewardType){
                                case 'I':
                                case 'A':
                                    int curItem = SaveData.getInstance().getItemCount();
                                    int maxItem = SaveData.getInstance().getItemLimit();
                                    // Inventory is checked before stones are spent, so a full
                                    // inventory refuses the purchase without charging.
                                    if(curItem >= maxItem){
                                        MessageBanner m = Pools.obtain(MessageBanner.class);
                                        m.showMessage(UiHelper.getBundle().get("error.itemMax"), 3F);
                                        getStage().addActor(m);
                                        if(UiHelper.effects != null ) UiHelper.effects.add(m);
                                        return;
                                    }

                                    SaveData.getInstance().useStone(false, buyData);
                                    HudLabels.getInstance().refreshScore();
                                    // Grade char by box id: box5 and box6 each get their own code
                                    // and every other box the default; it is cast to a char and
                                    // joined into the item id.
                                    int starGrade=78;

                                    if(boxId.equals("box5")){
                                        starGrade=77;
                                    }else if(boxId.equals("box6")){
                                        starGrade = 82;
                                    }
                                    String everyTag="A";
                                    // One of two tags is picked at random with
                                    // MathUtil.randomInt(0, 1) and appended after the grade char
                                    // to form the item id.
                                    String[] tx = {"R", "A"};
                                    int index = MathUtil.randomInt(0, 1);
                                    everyTag = tx[index];
                                    String itemId = "itemA_" + (char)starGrade + everyTag ;
                                    UiHelper.showSummonResult(dialogMap, getStage(), rewardType, 'R', itemId, "");
                                    // If the hero detail dialog has an item panel, its 'A' items
                                    // are reloaded so the new item shows; any error there is
                                    // ignored so the purchase flow continues.
                                    if(dialogMap.get("heroDetailDialog") != null){
                                        HeroUpgradeDialog d = (HeroUpgradeDialog)dialogMap.get("heroDetailDialog");
                                        if(d.itemPanel != null){
                                            try{
                                                d.reloadItems('A');
                                            }catch(Exception e){}
                                        }
                                    }

                                    break;
                                // No stones are spent in this branch; the box id, a grade char
                                // (one for box3 and box4, another for the rest) and the price are
                                // passed to the item dialog, built once and then reused.
                                case 'H':
                                    String grade = boxNode.getString("reward");
                                    starGrade=65;

                                    if(boxId.equals("box3") || boxId.equals("box4")){
                                        starGrade=66;
                                    }
                                    if(itemDialog == null){
                                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                                        windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.fontPath, BitmapFont.class);
                                        windowStyle.stageBackground = UiHelper.getDimDrawable();
                                        itemDialog = new BaseDialog2("", windowStyle, dialogMap);
                                    }
                                    itemDialog.showItem(boxId, (char)starGrade, boxNode.getInt("buyData"));
                                    itemDialog.show(getStage(), null);
                                    itemDialog.setBounds(AssetLoader.screenWidth/2 - 375, AssetLoader.screenHeight/2 - 250, 750f, 500f);
                                    break;
                            }

                            // Runs after either branch and also for an unmatched reward type,
                            // re-checking button affordability against the new balance.
                            onRefresh();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
            shopTable.add(result).width(170F).height(250F).padRight(2F).padBottom(4F);
            if(index == 2) shopTable.row();
            index ++;
        }
        contentTable.addActor(result1);

        // 점령하기
        occupyButton = new ImageButton(imgButtonStyle);
        // Starts disabled; restoreTimer and draw() enable it once they find occupy counts
        // remaining.
        occupyButton.setDisabled(true);
        occupyButton.setBounds(335F, 0F, 160F, 70F);
        countLabel = new Label("( " + SaveData.getInstance().getOccupyCount() + " / 5 )", UiHelper.getDefaultStyle());
        countLabel.setColor(Color.GOLD);
        countLabel.setBounds(10F, 40F, 150F, 20F);
        countLabel.setAlignment(Align.center);
        occupyButton.addActor(countLabel);
        TextureRegion ticket = UiHelper.getAtlas("icon").findRegion("Color_ICON_Key-Silver_Pressed");
        Actor t = new Image(ticket);
        t.setPosition(16.5F, 40F);
        occupyButton.addActor(t);
        TextureRegion refresh = UiHelper.getAtlas("icon").findRegion("Simple_ICON_Refresh_Yellow");
        Actor refresher = new Image(refresh);
        refresher.setBounds(15F, 16F, 22F, 22F);
        occupyButton.addActor(refresher);

        occupyTimerLabel = new Label("00:00:00", UiHelper.getDefaultStyle());
        occupyTimerLabel.setBounds(10F, 17F, 150F, 20F);
        occupyTimerLabel.setAlignment(Align.center);
        occupyButton.addActor(occupyTimerLabel);
        // Checks run in order: connection, pending recharge, occupy access, stored week, pending
        // reward, remaining count; only when all pass is a battle started.
        occupyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                if(!UiHelper.user.isConnected())
                {
                    MessageBanner m = Pools.obtain(MessageBanner.class);
                    m.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(m);
                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                    return;
                }

                if(refreshing){
                    MessageBanner m = Pools.obtain(MessageBanner.class);
                    m.showQuick(UiHelper.getBundle().get("error.again"));
                    getStage().addActor(m);
                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                    return;
                }
                // Without occupy access the coupon dialog is shown in mode 'R', created on first
                // use and reused afterwards.
                if(!SaveData.getInstance().hasOccupyAccess()){
                    if(rechargeDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.fontPath, BitmapFont.class);
                        windowStyle.stageBackground = UiHelper.getDimDrawable();
                        rechargeDialog = new CouponDialog("", windowStyle, dialogMap);
                    }
                    rechargeDialog.setMode('R');
                    rechargeDialog.show(getStage(), null);
                    rechargeDialog.setBounds(AssetLoader.screenWidth/2 - 250, AssetLoader.screenHeight/2 - 130, 500f, 260f);
                    return;
                }

                try{
                    // An empty stored week means restoreTimer has not set one up, so the dialog
                    // closes; an exception while reading is printed and the click carries on.
                    String lastDayWeek = SaveData.getInstance().getOccupyWeek();
                    if(lastDayWeek.equals("")) {
                        hide(null);
                        return;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                if(exclamationIcon != null && exclamationIcon.isVisible()){
                    rankButton.setDisabled(true);
                    try{
                        claimReward();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }else{
                    int occupyCount = SaveData.getInstance().getOccupyCount();
                    if(occupyCount <= 0){
                        occupyButton.setDisabled(true);
                        MessageBanner m = Pools.obtain(MessageBanner.class);
                        m.showMessage(UiHelper.getBundle().get("error.infiniteCnt"), 3F);
                        getStage().addActor(m);
                        if(UiHelper.effects != null ) UiHelper.effects.add(m);
                        return;
                    }

                    // The level is saved before the push, so the next onBuild restores it through
                    // the "occupy" value; the loading screen receives mode 'P', the full occupyTbl
                    // and the level.
                    SaveData.getInstance().setIntValue("occupy", (int)levelSlider.getValue());
                    eventBus.push( new MonsterLoadingScreen(eventBus, 'P', SaveData.getInstance().getGameTable().get("occupyTbl"), (int)levelSlider.getValue()));
                }


            }
        });

        getContentTable().addActor(occupyButton);

        // play Pass
        passButton = new ImageButton(imgButtonStyle);
        passButton.setBounds(505F, 0F, 160F, 70F);
        TextureRegion passRegion = UiHelper.getAtlas("icon").findRegion("Color_ICON_ParchmentA-TextS");
        Actor passIcon = new Image(passRegion);
        passIcon.setPosition(35F, 38.5F);
        passButton.addActor(passIcon);
        passCountLabel = new Label("", UiHelper.getDefaultStyle());
        passCountLabel.setColor(Color.GOLD);
        passCountLabel.setBounds(0F, 40F, 160F, 20F);
        passCountLabel.setAlignment(Align.center);
        passButton.addActor(passCountLabel);

        Label playPassLabel = new Label(UiHelper.getBundle().get("other.playPass"), UiHelper.getSmallStyle());

        playPassLabel.setBounds(0F, 17F, 160F, 20F);
        playPassLabel.setAlignment(Align.center);
        passButton.addActor(playPassLabel);

        getContentTable().addActor(passButton);
        // Same checks as the occupy button, plus two more: the chosen level must already be
        // cleared and at least one pass must remain. A pass then spends one occupy count and one
        // pass, and grants the level's score and reward.
        passButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                if(!UiHelper.user.isConnected())
                {
                    MessageBanner m = Pools.obtain(MessageBanner.class);
                    m.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(m);
                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                    return;
                }

                if(refreshing){
                    MessageBanner m = Pools.obtain(MessageBanner.class);
                    m.showQuick(UiHelper.getBundle().get("error.again"));
                    getStage().addActor(m);
                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                    return;
                }
                if(!SaveData.getInstance().hasOccupyAccess()){
                    if(rechargeDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.fontPath, BitmapFont.class);
                        windowStyle.stageBackground = UiHelper.getDimDrawable();
                        rechargeDialog = new CouponDialog("", windowStyle, dialogMap);
                    }
                    rechargeDialog.setMode('R');
                    rechargeDialog.show(getStage(), null);
                    rechargeDialog.setBounds(AssetLoader.screenWidth/2 - 250, AssetLoader.screenHeight/2 - 130, 500f, 260f);
                    return;
                }

                try{
                    String lastDayWeek = SaveData.getInstance().getOccupyWeek();
                    if(lastDayWeek.equals("")) {
                        hide(null);
                        return;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                if(exclamationIcon != null && exclamationIcon.isVisible()){
                    rankButton.setDisabled(true);
                    try{
                        claimReward();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{

                    int occupyCount0 = SaveData.getInstance().getOccupyCount();
                    if(occupyCount0 <= 0){
                        passButton.setDisabled(true);
                        MessageBanner m = Pools.obtain(MessageBanner.class);
                        m.showMessage(UiHelper.getBundle().get("error.infiniteCnt"), 3F);
                        getStage().addActor(m);
                        if(UiHelper.effects != null ) UiHelper.effects.add(m);
                        return;
                    }

                    // Unlike the right arrow this compares against the chosen level itself, so
                    // passing level 11 needs a cleared level of at least 11.
                    if(SaveData.getInstance().getOccupyClearLevel() < levelSlider.getValue()){
                        MessageBanner m = Pools.obtain(MessageBanner.class);
                        m.showQuick(levelLabel.getText() + "  CLEAR");
                        getStage().addActor(m);
                        if(UiHelper.effects != null ) UiHelper.effects.add(m);
                        return;
                    }

                    int passCount = SaveData.getInstance().getPassCount();
                    if(passCount <= 0){
                        passButton.setDisabled(true);
                        MessageBanner m = Pools.obtain(MessageBanner.class);
                        m.showMessage(UiHelper.getBundle().get("error.infiniteCnt"), 3F);
                        getStage().addActor(m);
                        if(UiHelper.effects != null ) UiHelper.effects.add(m);
                        return;
                    }

                    // The button is disabled and a 10-second waiting banner shown before posting,
                    // so repeat clicks cannot start a second pass while one runs.
                    occupying = true;

                    passButton.setDisabled(true);
                    MessageBanner m = Pools.obtain(MessageBanner.class);
                    m.showMessage(UiHelper.getBundle().get("other.timeCheck"), 10F);
                    getStage().addActor(m);
                    if(UiHelper.effects != null ) UiHelper.effects.add(m);
                    Time.executor.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                long baseTime = SaveData.getInstance().getOccupyRechargeTime();
                                // Both counts drop by one with a floor of 0: occupy 3 becomes 2,
                                // and occupy 0 stays 0.
                                int newOccupy = SaveData.getInstance().getOccupyCount() - 1;
                                if(newOccupy<=0) newOccupy = 0;
                                int newPass = SaveData.getInstance().getPassCount() - 1;
                                if(newPass < 0) newPass = 0;
                                // A new recharge period starts when no recharge time is stored or
                                // when the count drops from 5 to 4, e.g. the first use at full
                                // count; otherwise, as with 3 going to 2, the running period and
                                // its base time are kept.
                                if(baseTime > 0 && newOccupy != 4){
                                    SaveData.getInstance().setOccupyCount(newOccupy);
                                }else{
                                    long curTime = UiHelper.user.getServerTime();
                                    // The server and local time tokens are refreshed as a pair, so
                                    // later updateServerTime and restoreTimer calls measure the
                                    // time elapsed since this reading.
                                    UiHelper.serverTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(curTime));
                                    UiHelper.localTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(Clock.now()));
                                    SaveData.getInstance().setOccupyRecharge(curTime, newOccupy);
                                    serverTime = curTime;
                                    timerBase = curTime;
                                }

                                // Keeps the in-memory count in step with storage so draw() starts
                                // or stops the recharge countdown correctly.
                                remainingCount = newOccupy;
                                SaveData.getInstance().setPassCount(newPass);
                                SaveData.getInstance().setIntValue("occupy", (int)levelSlider.getValue());
                                int level = (int)levelSlider.getValue();

                                DataNode node = levelConfig.get(Integer.toString(level));
                                int score = node.getInt("score");

                                int newScore = SaveData.getInstance().getOccupyScore() + score;
                                SaveData.getInstance().setOccupyScore(newScore);
                                int stone = node.getInt("reward");

                                countLabel.setText("( " + newOccupy + " / 5 )");
                                passCountLabel.setText(String.format(Locale.KOREA, "%,d", newPass));
                                totalScoreLabel.setText(String.format(Locale.KOREA, "%,d", newScore));


                                // Play time recorded for the level, or defaultScore when none is
                                // stored (0 or less), is sent with the week, level and new total
                                // score.
                                long play = SaveData.getInstance().getOccupyPlayTime(level);
                                if(play<=0) play = defaultScore;
                                UiHelper.user.submitOccupyScore(UiHelper.getElapsedServerTime(), SaveData.getInstance().getOccupyWeek(), (int)levelSlider.getValue(), newScore, play, 0L,
                                        "","","");

                                // Closes the waiting banner as soon as the score has been
                                // submitted.
                                m.done = true;
                                m.remove();

                                if(resultDialog == null){
                                    Window.WindowStyle windowStyle2 = new Window.WindowStyle();
                                    windowStyle2.titleFont = AssetLoader.assets.get(AssetLoader.fontPath, BitmapFont.class);
                                    windowStyle2.stageBackground = UiHelper.getDimDrawable();
                                    resultDialog = new RewardDialog("", windowStyle2, dialogMap);
                                }

                                // reward json for the result dialog
                                StringBuffer buffer = new StringBuffer();
                                // For a level with reward 300 and score 5000 this builds { "name"
                                // : "<localized playPass>", "reward" : [ {"type" : "P", "reward" :
                                // "300", "score" : "5000" } ] }, which is parsed back into a
                                // DataNode for the result dialog.
                                buffer.append("{ \"name\" : ").append("\"")
                                        .append(UiHelper.localize("other.playPass"))
                                        .append("\", ").append("\"reward\" : [ ")
                                        .append("{\"type\" : \""+'P'+"\", \"reward\" : ")
                                        .append("\""+stone +"\", \"score\" : ")
                                        .append("\""+score+"\"")
                                        .append(" } ") // reward entry end
                                        .append(" ")
                                        .append("]") // reward array end
                                        .append(" }") // node
                                ;

                                JsonReader reader = new JsonReader();
                                DataNode node2 = reader.parse(buffer.toString());

                                resultDialog.showReward('P',node2, 0,0,0);
                                resultDialog.show(getStage(), null);
                                resultDialog.setBounds(AssetLoader.screenWidth/2 - 250, AssetLoader.screenHeight/2 - 170, 500f, 340f);
                                onRefresh();
                                // With no occupy counts left both play buttons stay disabled until
                                // draw() sees a recharge; otherwise only the pass button is
                                // re-enabled.
                                if(remainingCount <= 0){
                                    passButton.setDisabled(true);
                                    occupyButton.setDisabled(true);
                                }else{
                                    passButton.setDisabled(false);
                                }
                                occupying = false;
                            }catch(Exception e){
                                // On failure the waiting banner is reused to show the error for 3
                                // seconds; the pass button is not re-enabled and occupying is not
                                // reset here.
                                m.showMessage(UiHelper.localize("error.again"), 3F);
                            }
                        }
                    });
                }
            }
        });

        // Below wave 250 a dim image and label are laid over the whole bottom strip; they are
        // added after both buttons, so they draw on top of them.
        if(!hasClearedAllWaves()){
            Drawable d = UiHelper.getDimDrawable();
            Actor plane = new Image(d);
            plane.setBounds(55F,0F, 890F, 70F);
            getContentTable().addActor(plane);
            Label l = new Label("WAVE 250 CLEAR", UiHelper.getLargeStyle());
            l.setBounds(55F,0F, 890F, 70F);
            l.setAlignment(Align.center);
            getContentTable().addActor(l);
        }

        // Only clicks whose target is the dialog actor itself are tested, so clicks on child
        // widgets never close it; a click outside contentTable's bounds hides the dialog.
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float locX, float locY) {
                if(event.getTarget() instanceof OccupyDialog){
                    if( locX > contentTable.getX() && locX <= contentTable.getX() + contentTable.getWidth() &&
                            locY > contentTable.getY() && locY <= contentTable.getY() + contentTable.getHeight()){
                        return;
                    }else{
                        hide(null);
                    }
                }
            }
        });
    }

    /**
     * Enables or disables each purchase button by whether the current stone balance covers its
     * price. The balance is read once for all buttons, and any exception stops the loop and is
     * only printed.
     */
    @Override
    public void onRefresh(){
        super.onRefresh();
        long curCoin = Long.parseLong(SaveData.getInstance().getStone(false));
        try {
            for (int i = 0; i < buttonList.size; i ++) {
                ImageButton btn = buttonList.get(i);
                String name = btn.getName();
                name = name.replace("btn_", "");

                // Research buttons are only checked here when their name starts with "occupy";
                // other research buttons keep whatever state they had.
                if(researchTab.isVisible() && name.startsWith("occupy")){
                    DataNode d1 = researchConfig.get(name);
                    // This reads "maxlevel", the same key that onBuild reads.
                    int maxLvl = d1.getInt("maxlevel");
                    // Reads the level the upgrade listener keeps current, so the price is that
                    // level's buy, the same value the button shows.
                    int lvl = buttonLevels.get(name);
                    int price = 0;
                    DataNode d2 = d1.get("levelTbl").get(Integer.toString(lvl));
                    price = d2.getInt("buy");
                    // Below the cap a button is enabled exactly when affordable, e.g. price 500
                    // with 499 stones disables it; at the cap it is always disabled.
                    if(lvl < maxLvl){
                        if(price > curCoin){
                            btn.setDisabled(true);
                        }else{
                            btn.setDisabled(false);
                        }
                    }else{
                        if(!btn.isDisabled()){
                            btn.setDisabled(true);
                        }
                    }
                }else if(shopTab.isVisible() && name.startsWith("box")){
                    DataNode d1 = shopConfig.get(name);
                    int buyData = d1.getInt("buyData");
                    if(buyData > curCoin){
                        btn.setDisabled(true);
                    }else{
                        btn.setDisabled(false);
                    }
                }
            }
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Besides drawing, runs the dialog's clock once a second: it advances serverTime, closes the
     * dialog when the week is over, counts the two-hour occupy recharge down, posts a
     * recomputation when a period ends, and writes both countdown texts.
     */
    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);
        // Nothing ticks until show() has a server token and restoreTimer has set serverTime and
        // weekStart.
        if(UiHelper.serverTimeToken == null || serverTime <= 0 || weekStart <= 0) return;
        // The tick is gated by wall-clock time but serverTime always moves by 1000, so one tick
        // adds exactly one second whatever the frame spacing.
        if (System.currentTimeMillis() - lastDrawTime  > TimeUnit.SECONDS.toMillis(1)){
            lastDrawTime = System.currentTimeMillis();
            long totalSeconds = 0;
            serverTime += 1000;
            // e.g. weekStart plus 100000 seconds gives totalSeconds 100000, still below the 604800
            // limit.
            totalSeconds = (serverTime - weekStart) / 1000;
            if(totalSeconds > weekLimit){
                hide(null);
                return;
            }
            String text = "00:00:00";
            // The countdown runs only with a recharge period in progress and no recomputation
            // pending.
            if(timerBase > 0 && !refreshing){
                long sec = (serverTime - timerBase) / 1000;
                if(remainingCount < maxCount){
                    if(sec > rechargeInterval){
                        // timerBase is cleared and refreshing set before posting, so the next
                        // ticks neither count down nor post a second recomputation; prevBase is
                        // kept for the failure path.
                        final long prevBase = timerBase;
                        timerBase = 0;
                        refreshing = true;
                        Time.executor.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Replaces the ticking estimate with a fresh server reading
                                    // and measures elapsed time from the stored recharge time
                                    // rather than from timerBase.
                                    long curTime = UiHelper.user.getServerTime();
                                    UiHelper.serverTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(curTime));
                                    UiHelper.localTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(Clock.now()));
                                    serverTime = curTime;
                                    long rechargeTime = SaveData.getInstance().getOccupyRechargeTime();
                                    long sec = (curTime - rechargeTime) / 1000;
                                    if(sec > rechargeInterval){
                                       // Whole periods become counts and the leftover is kept:
                                       // 15000 seconds gives count 2 and diff 15000 - 14400 = 600,
                                       // so the new base lies 600000 ms before now and the next
                                       // count arrives 6600 seconds later.
                                       int count = (int)(sec / rechargeInterval);
                                       long diff = sec - count * rechargeInterval;
                                       curTime -= diff * 1000L;
                                       if(curTime <= 0) curTime = 0;

                                       int recharge = SaveData.getInstance().getOccupyCount() + count;
                                       // Counts never exceed maxCount: a stored 4 plus 2 periods
                                       // is stored as 5.
                                       if(recharge > maxCount) recharge = maxCount;
                                       SaveData.getInstance().setOccupyRecharge(curTime, recharge);
                                       remainingCount = recharge;
                                       timerBase = curTime;
                                       countLabel.setText("( " + recharge + " / 5 )");
                                    }else{
                                        // The server reading shows the period has not really ended
                                        // yet, so the stored recharge time becomes the base again
                                        // and the countdown resumes from it.
                                        timerBase = rechargeTime;
                                    }
                                    refreshing = false;
                                    // Any remaining count re-enables occupy, and pass too when
                                    // passes remain; refreshing is cleared first so the buttons
                                    // accept clicks.
                                    if(remainingCount > 0){
                                        if(occupyButton != null) occupyButton.setDisabled(false);
                                        if(SaveData.getInstance().getPassCount() > 0 && passButton != null){
                                            passButton.setDisabled(false);
                                        }
                                    }

                                }catch(Exception e){
                                    // On failure the old base is restored and refreshing cleared,
                                    // so the next tick sees an ended period and posts another
                                    // attempt.
                                    timerBase = prevBase;
                                    refreshing = false;
                                }

                            }
                        });
                    }else{
                        // Re-enables play when counts exist but the occupy button is still
                        // disabled, e.g. after a recomputation finished, and refreshes the count
                        // label from storage.
                        if(occupyButton.isDisabled() && remainingCount > 0) {
                            occupyButton.setDisabled(false);
                            countLabel.setText("( " + SaveData.getInstance().getOccupyCount() + " / 5 )");
                            if(SaveData.getInstance().getPassCount() > 0) passButton.setDisabled(false);
                        }
                        // Remaining time in the period: sec 1000 gives r 6200, so h 1, m 43, s 20
                        // and the label reads "01:43:20".
                        long r = (rechargeInterval - sec);
                        long h = r / 3600;
                        long m = (r % 3600) / 60;
                        long s = r % 60;

                        String val1 = Long.toString(h);
                        String val2 = Long.toString(m);
                        String val3 = Long.toString(s);
                        if(h<10) val1="0"+h;
                        if(m<10) val2="0"+m;
                        if(s<10) val3="0"+s;
                        text = val1+":"+val2+":"+val3;
                    }



                }else{
                    // At full count no countdown is shown; this only re-enables buttons that are
                    // still disabled.
                    if(occupyButton.isDisabled() && remainingCount > 0) {
                        occupyButton.setDisabled(false);
                        countLabel.setText("( " + SaveData.getInstance().getOccupyCount() + " / 5 )");
                        if(SaveData.getInstance().getPassCount() > 0) passButton.setDisabled(false);
                    }
                }

            }else{
                // Reached with no recharge period or while a recomputation is pending; buttons
                // still re-enable if counts remain.
                if(occupyButton.isDisabled() && remainingCount > 0) {
                    occupyButton.setDisabled(false);
                    if(SaveData.getInstance().getPassCount() > 0) passButton.setDisabled(false);
                }
            }

            if(timerLabel != null) occupyTimerLabel.setText(text);
            // Week countdown with days and zero-padded time: 100000 elapsed seconds leave 504800,
            // which is 5 days, 20 hours, 13 minutes and 20 seconds, shown as "5Day 20:13:20".
            long end = weekLimit - totalSeconds;
            long day = end / 60 / 60 / 24;
            end = end - (day * 60 * 60 * 24);
            long hour = end / 60 / 60;
            end = end - (hour * 60 * 60);
            long min = end / 60;
            end = end - (min * 60);

            String val1 = Long.toString(hour);
            String val2 = Long.toString(min);
            String val3 = Long.toString(end);
            if(hour<10) val1="0"+hour;
            if(min<10) val2="0"+min;
            if(end<10) val3="0"+end;
            text = day+"Day "+val1+":"+val2+":"+val3;
            if(timerLabel != null) timerLabel.setText(text);
        }
    }

    /**
     * Completes a hero box purchase for the given box and hero: spends the box price, adds its
     * reward to the hero's grade experience, then shows the box result and selects the hero in the
     * hero book if that dialog is registered. Empty ids, an unknown box or too few stones return
     * without doing anything; any later exception is only printed.
     */
    public void buyHeroBox(String id, String ownerId){
        if(id.equals("") || ownerId.equals("")) return;

        try{

            DataNode boxNode = shopConfig.get(id);
            if(dialogMap == null || boxNode == null) return;
            DataNode heroNode = SaveData.getInstance().getHeroData(ownerId);
            int reward = boxNode.getInt("reward");
            int buyData = boxNode.getInt("buyData");
            long p = Long.parseLong(SaveData.getInstance().getStone(false));
            if(buyData > p){
                return;
            }

            // Stones are spent before the hero row is read or written.
            SaveData.getInstance().useStone(false, buyData);
            HudLabels.getInstance().refreshScore();

            // The hero table is keyed by the value UiHelper.heroIds maps the owner id to; gradeExp
            // is stored encrypted.
            QueryResult result = SaveData.getInstance().select("hero",
                    "grade" + "," + "gradeExp",
                    "id=" + "'" + UiHelper.heroIds.get(ownerId)+"'");
            if(result.next()){
                // An existing hero gets the reward added: stored 120 with reward 30 is written
                // back as 150, encrypted.
                String val = CryptoHelper.getInstance().decrypt(result.getString("gradeExp"));
                int curVal = Integer.parseInt(val);
                String exp = CryptoHelper.getInstance().encrypt(Integer.toString(curVal+reward));
                SaveData.getInstance().updateHero("gradeExp", exp, UiHelper.heroIds.get(ownerId));
            }else{
                // A hero without a row is first inserted from its hero data, then its gradeExp is
                // set to the reward alone.
                StringBuilder query = new StringBuilder();
                SaveData.getInstance().appendHeroInsert(heroNode, query);
                SaveData.getInstance().execute(query.toString());
                String exp = CryptoHelper.getInstance().encrypt(Integer.toString(reward));
                SaveData.getInstance().updateHero("gradeExp", exp, UiHelper.heroIds.get(ownerId));
            }

            BoxDialog d = UiHelper.getBoxDialog(dialogMap);
            d.showHero(heroNode, reward, "");
            d.show(getStage(), null);
            d.setBounds(AssetLoader.screenWidth/2 - 300, 0F, 600F, 700F);

            HeroBookDialog dialog = (HeroBookDialog)dialogMap.get("heroBookDialog");
            if(dialog != null){
                dialog.selectHero(ownerId);
            }
        }catch(Exception e){e.printStackTrace();}


    }

    /**
     * Wave 250 gates the play buttons (through the overlay in onBuild) and whether a previous
     * week's score can still be claimed as a rank reward.
     */
    public boolean hasClearedAllWaves(){
        return (SaveData.getInstance().getMaxWave() >= 250);
    }

    /**
     * Starts claiming the previous week's rank reward: it compares the stored week with the date
     * of the current server token and, when they differ, shows the confirm message and runs a
     * SubmitTask for that week on a new thread. An empty stored week, or one equal to today's
     * date, claims nothing; a token of 0 or less hides the dialog.
     */
    public void claimReward() throws BadPaddingException, IllegalBlockSizeException
    {
        long curMillis = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
        String prize = SaveData.getInstance().getOccupyWeek();
        if(curMillis <= 0){
            hide(null);
            return;
        }
        Calendar end = UiHelper.toCalendar(curMillis);
        // The week key uses the same yyyyMMdd form that restoreTimer stores with setOccupyWeek, so
        // the two strings can be compared directly.
        String now = UiHelper.formatDate(end.getTimeInMillis(), "yyyyMMdd");
        if(prize.equals("")|| prize.equals(now.toString())){
            return;
        }

        MessageDialog d = UiHelper.getMessageDialog();
        d.showMessage(UiHelper.getBundle().get("other.reward.confirm"));
        d.show(getStage(), null);

        new Thread(new SubmitTask(this, prize, now)).start();

    }

    /**
     * Syncs this dialog with the stored week on each show: it estimates current server time from
     * the token pair, seeds serverTime, weekStart and the period label, then starts a new week,
     * flags a claimable reward, or resumes the stored recharge. It ends by setting the pass button
     * and both count labels from the result.
     */
    public void restoreTimer () throws QueryException, BadPaddingException, IllegalBlockSizeException
    {
        long timeStamp = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
        long curTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
        // Estimated current server time: the server token plus the local time elapsed since the
        // local token was taken.
        long currentServerTime = Clock.now() - timeStamp + curTime;
        serverTime = UiHelper.getElapsedServerTime();

        String past = SaveData.getInstance().getOccupyWeek();
        // A server token of 0 or less closes the dialog before any week is stored.
        if(curTime <= 0) {
            hide(null);
            return;
        }
        long curMillis = curTime;
        Calendar end = UiHelper.toCalendar(curMillis);
        String now = UiHelper.formatDate(end.getTimeInMillis(), "yyyyMMdd");
        // weekStart is the calendar derived from the token, and draw() counts the week's remaining
        // time from it.
        weekStart = end.getTimeInMillis();
        // With no stored week this is the first week: today's key is stored, occupy progress reset
        // and play time set to defaultScore; the next branch then loads the fresh counts.
        if(past.equals("")) {
            SaveData.getInstance().setOccupyWeek(now.toString());
            SaveData.getInstance().resetOccupy();
            SaveData.getInstance().setOccupyPlayTime(defaultScore);
        }

        if(weekRange.equals("")){
            String str = UiHelper.formatDate(end.getTimeInMillis(), "yyyy.MM.dd");
            // The range covers seven days inclusive: the start date and the date six days later,
            // both as yyyy.MM.dd.
            end.add(Calendar.DAY_OF_YEAR, 6);
            weekRange = str + "~" + UiHelper.formatDate(end.getTimeInMillis(), "yyyy.MM.dd") ;
            periodLabel.setText(weekRange);
        }

        // Same week, or one just created: the stored recharge base and count are resumed.
        if(past.equals("")|| past.equals(now.toString()) ){
            timerBase = SaveData.getInstance().getOccupyRechargeTime();
            remainingCount = SaveData.getInstance().getOccupyCount();

        }else{
            // A different stored week with a score: once wave 250 is cleared, the reward stays
            // claimable for 14 days after the stored week's date, shown with the exclamation icon;
            // after that the week is reset. Below wave 250 this branch changes nothing.
            if(SaveData.getInstance().getOccupyScore() > 0){
                if(hasClearedAllWaves()){
                    long time = currentServerTime;
                    Calendar callPast = UiHelper.parseDate(past, "yyyyMMdd");
                    time -= callPast.getTimeInMillis();
                    time = time / 1000;
                    if(time  < 14 * 24 * 60 * 60){
                        rankLabel.setText(UiHelper.localize("other.rankReward"));
                        if(exclamationIcon == null) {
                            exclamationIcon = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
                            exclamationIcon.setPosition(142F, 15F);
                            rankButton.addActor(exclamationIcon);
                        }
                    }else{
                        SaveData.getInstance().setOccupyWeek(now.toString());
                        SaveData.getInstance().resetOccupy();
                        SaveData.getInstance().setOccupyPlayTime(defaultScore);
                    }
                    countLabel.setText("( " + SaveData.getInstance().getOccupyCount() + " / 5 )");
                    occupyButton.setDisabled(false);
                    // Either way the counts show as full and no recharge countdown runs.
                    timerBase = 0;
                    remainingCount = maxCount;
                }

            }else{
                // A past week without any score is reset at once, with full counts and no
                // countdown.
                SaveData.getInstance().setOccupyWeek(now.toString());
                SaveData.getInstance().resetOccupy();
                SaveData.getInstance().setOccupyPlayTime(defaultScore);
                countLabel.setText("( " + SaveData.getInstance().getOccupyCount() + " / 5 )");
                timerBase = 0;
                remainingCount = maxCount;
            }
        }

        int count = SaveData.getInstance().getPassCount();
        // Pass is enabled only with both a pass and an occupy count left.
        if(count > 0 && remainingCount > 0){
            passButton.setDisabled(false);
        }else{
            passButton.setDisabled(true);
        }
        passCountLabel.setText(String.format(Locale.KOREA, "%,d", count));
        countLabel.setText("( " + remainingCount + " / 5 )");
    }

    /**
     * Recomputes serverTime from the token pair as the server time plus the local time elapsed
     * since the local token.
     */
    public void updateServerTime() throws BadPaddingException, IllegalBlockSizeException
    {
        long timeStamp = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
        serverTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken)) + (Clock.now() - timeStamp);
    }


    /**
     * Shows the dialog only when a server time token exists; otherwise it shows a connection
     * banner on the root group, requests the server time and returns null without showing. After
     * showing, restoreTimer errors are printed and reported with a banner.
     */
    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSoundIfIdle("battle");

        if(UiHelper.serverTimeToken == null){
            MessageBanner m = Pools.obtain(MessageBanner.class);
            m.showQuick(UiHelper.getBundle().get("error.connection"));
            if(UiHelper.rootGroup != null) UiHelper.rootGroup.addActor(m);
            if(UiHelper.effects != null) UiHelper.effects.add(m);

            UiHelper.fetchServerTime();
            return null;
        }


        Dialog d = super.show(stage, action);
        try {
            restoreTimer();
        } catch (Exception e) {
            e.printStackTrace();

            MessageBanner m = Pools.obtain(MessageBanner.class);
            m.showQuick(UiHelper.getBundle().get("error.error01"));
            stage.addActor(m);
            if(UiHelper.effects != null) UiHelper.effects.add(m);
        }


        // Forces draw() to tick on the next frame and clears any pass flag left from an earlier
        // show.
        lastDrawTime = 0;
        occupying = false;
        return d;
    }
}
