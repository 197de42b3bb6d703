/*
 * Builds and runs an in-game shop window with four tabbed scroll panes: boxes paid with jewels or
 * stones, packages, jewel packs and event bundles, each row generated from the "shop" node of the
 * misc data table. The constructor makes the tabs, shared styles and close icon, and onBuild then
 * fills the panes, loading already-bought items into purchasedItems before the package and event
 * rows read it to disable their buttons. Box purchases are settled locally against SaveData, while
 * package, jewel and event purchases go through the connected user object and helper dialogs.
 * show() reads stored purchase times for three timed packages, and once loadTimers has an estimate
 * of server time, draw() steps their countdowns once per second and re-enables a package when its
 * window ends.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import core2.Time;
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import util.MathUtil;
import util2.Clock;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;
import util2.Pools;

/**
 * Shop window that keeps lazily created child dialogs and detail panels in fields so they can be
 * reused across opens, and keeps countdown state for three timed packages that draw() advances.
 */
public class ShopDialog extends BaseDialog {
    /**
     * Created on the first gold-box purchase and reused for later ones.
     */
    public RewardDialog rewardDialog;
    public BaseDialog2 dialog;
    /**
     * Created lazily by event purchases; hideBonusDialog hides it and nulls the field so the next
     * purchase builds a fresh one.
     */
    public HeroSelectDialog bonusDialog;
    /**
     * These price labels and packageTitleLabel belong to package2Panel; they are created once in
     * showPackage2Panel and their text is rewritten on each call.
     */
    Label goldPriceLabel;
    Label jewelPriceLabel;
    Label stonePriceLabel;
    Label trophyPriceLabel;
    Label extraPriceLabel;
    Label packageTitleLabel;
    /**
     * All four panes share the same bounds in the content table; the tab listener keeps only the
     * pane of the checked tab visible.
     */
    private ScrollPane shopScrollPane;
    private ScrollPane packageScrollPane;
    private ScrollPane jewelScrollPane;
    private ScrollPane eventScrollPane;
    /**
     * The "shop" node of the misc table; its "box", "package", "jewel" and "event" children each
     * supply one pane's rows.
     */
    private DataNode shopData;
    /**
     * Optional indicator made visible when an owned hero's experience reaches its grade maximum;
     * when null, UiHelper.autoSaveEnabled is set instead.
     */
    Image icon = null;
    private ImageTextButton shopTab1 = null;
    private ImageTextButton shopTab2 = null;
    private ImageTextButton shopTab3 = null;
    private ImageTextButton shopTab4 = null;
    private Drawable boardBackground = null;
    ImageButton.ImageButtonStyle buttonStyle = null;
    ImageTextButton.ImageTextButtonStyle smallButtonStyle = null;
    /**
     * Maps decrypted item ids to their stored buyDate. A present key disables package buttons
     * (except reward type 'A') and event buttons, blocks event clicks, and is removed again by
     * draw() when a timed package expires.
     */
    public HashMap<String,String> purchasedItems = new HashMap<String,String>();
    /**
     * Gates both the event-hero line on the boxHero3 row and the event roll for B-grade hero
     * boxes.
     */
    private boolean heroRewardEnabled = true;

    private final int baseSlots = 30;
    /**
     * Detail panels built on first open, detached by removeTabPanels on tab change or hide, and
     * reattached by the show methods without rebuilding.
     */
    public Table package2Panel = null;
    public Table package20Panel = null;
    public Table package24Panel = null;

    /**
     * Wall-clock milliseconds of the last countdown step; loadTimers resets it to 0 so the next
     * draw steps at once.
     */
    private long lastTickTime = 0;
    /**
     * Set by show() when any of the three stored purchase times is present; draw() only runs
     * countdowns while it is true.
     */
    private boolean timersActive = false;
    /**
     * Estimated server time in milliseconds: the server value plus local time passed since it was
     * fetched, then advanced by 1000 per tick. Countdowns only run while it is positive.
     */
    private long elapsedTime = 0;
    /**
     * Purchase times parsed from stored shop values, in the same milliseconds as elapsedTime; 0
     * means no countdown for that package.
     */
    private long package9Timer = 0;
    private long package17Timer = 0;
    private long package23Timer = 0;
    private final int package17Cooldown = 259200; //seconds in 3 days
    private final int package23Cooldown = 259200; //seconds in 3 days
    /**
     * Found in show() by the "desInfo_" names that createPackageRow gives each package's info
     * label.
     */
    private Label package9TimerLabel = null;
    private Label package17TimerLabel = null;
    private Label package23TimerLabel = null;

    /**
     * Loaded lazily in upgradeCastles from QuestState.getRelicNode; keyed by castle id, it
     * supplies each castle's grade and maxlevel.
     */
    DataNode castleData = null;
    /**
     * Comma-separated ids upgraded by the last upgradeCastles run; passed to bonusDialog after a
     * package31 purchase.
     */
    String selectedCastles = "";

    /**
     * Registry of other open dialogs, looked up by name to refresh or drop them after purchases.
     */
    DialogRegistry dialogs = null;

    /**
     * Builds the title bar (close icon and four tabs) and the shared drawables and button styles;
     * rows are created later in onBuild, which uses those styles.
     */
    public ShopDialog(String title, WindowStyle windowStyle,
                      DialogRegistry dialogs, Image icon, ButtonGroup<ImageButton> footerGroup) {
        super(title, windowStyle);
        this.dialogs = dialogs;
        this.icon = icon;
        // Clears any pending hero id so draw() does not show a summon result left from before this
        // dialog existed.
        UiHelper.pendingTitle = null;
        setupWindow();

        final ButtonGroup<ImageButton> buttonGroup = footerGroup;
        Image close = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
        close.setBounds(550,-55, 50,50);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playUiClick();
                // Unchecks the footer button that opened the shop so the footer group no longer
                // shows it as active once the window hides.
                ImageButton btn = (ImageButton)buttonGroup.getChecked();
                if (btn != null && btn.isChecked()) btn.setChecked(false);
                hide(null);
            }
        });


        Table bar = getTitleTable();
        bar.addActor(close);

        // Non-modal, fixed window: input still reaches actors outside it.
        setModal(false);
        setMovable(false);
        setResizable(false);

        ImageTextButton.ImageTextButtonStyle buttonStyle1 = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle1.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE_tab1")));
        buttonStyle1.down = buttonStyle1.checked = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE_tab2")));
        buttonStyle1.font = AssetLoader.defaultFont;

        shopTab1 = new ImageTextButton(UiHelper.getBundle().get("other.shop.tab1"), buttonStyle1);
        shopTab2 = new ImageTextButton(UiHelper.getBundle().get("other.shop.tab2"), buttonStyle1);
        shopTab3 = new ImageTextButton(UiHelper.getBundle().get("other.shop.tab3"), buttonStyle1);
        shopTab4 = new ImageTextButton(UiHelper.getBundle().get("other.shop.tab4"), buttonStyle1);

        // Minimum and maximum check count of 1 keep exactly one tab checked at all times, so one
        // pane is always visible.
        ButtonGroup<ImageTextButton> buttonGroup1 = new ButtonGroup<ImageTextButton>();
        buttonGroup1.setMinCheckCount(1);
        buttonGroup1.setMaxCheckCount(1);
        buttonGroup1.add(shopTab1);
        buttonGroup1.add(shopTab2);
        buttonGroup1.add(shopTab3);
        buttonGroup1.add(shopTab4);

        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor actor) {
                // Panels are detached before the checked test, so any open package detail panel
                // closes on any tab change, including the event fired by the tab losing its check.
                removeTabPanels();
                ImageTextButton clicked = (ImageTextButton) actor;
                // A tab switch fires changed for both the button being unchecked and the one being
                // checked; only the newly checked one updates visibility, so the panes change
                // once.
                if (!clicked.isChecked()) return;
                SoundManager.getInstance().playUiClickAlt();
                shopScrollPane.setVisible(shopTab1.isChecked());
                packageScrollPane.setVisible(shopTab2.isChecked());
                jewelScrollPane.setVisible(shopTab3.isChecked());
                eventScrollPane.setVisible(shopTab4.isChecked());
            }
        };

        shopTab1.addListener(changeListener);
        shopTab2.addListener(changeListener);
        shopTab3.addListener(changeListener);
        shopTab4.addListener(changeListener);

        // Tabs sit in the title table at a negative y, below the title bar, spaced 122 pixels
        // apart.
        shopTab1.setPosition(28, -114);
        shopTab2.setPosition(150, -114);
        shopTab3.setPosition(272, -114);
        shopTab4.setPosition(394, -114);

        bar.addActor(shopTab1);
        bar.addActor(shopTab2);
        bar.addActor(shopTab3);
        bar.addActor(shopTab4);

        // Background shared by every row in all four panes.
        boardBackground = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Contents_board2")));

        //메인 버튼 (아이템 구매)
        buttonStyle = new ImageButton.ImageButtonStyle();
        // Shared by every buy button; its disabled drawable is what already-bought packages and
        // event rows show.
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        //아이템 '보기' 버튼
        smallButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        // Style for the small "show odds" and "detail" buttons.
        smallButtonStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont16Path, BitmapFont.class);
        smallButtonStyle.up = new TextureRegionDrawable(new TextureRegion(
                UiHelper.getAtlas("gui").findRegion("TITLE_tab1")));
        smallButtonStyle.down = new TextureRegionDrawable(new TextureRegion(
                UiHelper.getAtlas("gui").findRegion("TITLE_tab2")));

    }

    /**
     * Creates the four panes from shopData; it depends on boardBackground, buttonStyle and
     * smallButtonStyle set in the constructor, and on purchasedItems being filled before package
     * and event rows are built.
     */
    @Override
    public void onBuild(){
        super.onBuild();
        // One ScrollPaneStyle instance is shared by all four panes.
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        //상점 구매 (영웅박스, 코인 등)
        Table table = new Table();
        table.top();
        shopScrollPane = new ScrollPane(table, style);

        shopData = SaveData.getInstance().getMiscTable().get("shop");
        for (DataNode node : shopData.get("box")) {
            // Each box row is a fixed 565 by 130 cell, with 2 pixels between rows.
            table.add(createBoxRow(node)).width(565).height(130).padBottom(2).row();
        }

        shopScrollPane.setBounds(15, 30, 570, 505);
        getContentTable().addActor(shopScrollPane);

        //꾸러미 상품
        try {
            Table table2 = new Table();
            table2.top();
            packageScrollPane = new ScrollPane(table2, style);

            // Outside defence mode package5 is skipped in both loops, so it gets neither a
            // purchase record nor a row.
            boolean isDefence = UiHelper.user.getMode().equals("defence");
            // Purchase records must be in purchasedItems before the rows below are built, because
            // createPackageRow disables buttons from this map.
            QueryResult res = SaveData.getInstance().queryAll("shop", "id,buyDate");
            while (res.next()) {
                // Ids are stored encrypted and decrypted before they become map keys that match
                // node names.
                String x = CryptoHelper.getInstance().decrypt(res.getString("id"));
                if (!isDefence && x.equals("package5")) continue; //수성모드만 해당.
                String buyDate = res.getString("buyDate");
                purchasedItems.put(x, buyDate);
            }

            for (DataNode node : shopData.get("package")) {
                if (!isDefence && node.name.equals("package5")) continue; //수성모드만 해당.
                // The package9 row is 140 tall instead of 130 to fit its countdown line;
                // createPackageRow raises its title and info table by 10 pixels to match.
                if (node.name.equals("package9"))
                    table2.add(createPackageRow(node)).width(565).height(140).padBottom(2).row();
                else
                    table2.add(createPackageRow(node)).width(565).height(130).padBottom(2).row();
            }

        } catch (Exception sqe) {
            sqe.printStackTrace();
        }

        packageScrollPane.setBounds(15, 30, 570, 505);
        // Non-default panes start hidden until their tab is checked.
        packageScrollPane.setVisible(false);
        getContentTable().addActor(packageScrollPane);

        //보석 패키지
        table = new Table();
        table.top();
        jewelScrollPane = new ScrollPane(table, style);

        for (DataNode node : shopData.get("jewel"))
            table.add(createJewelRow(node)).width(565).height(130).padBottom(2).row();

        jewelScrollPane.setBounds(15, 30, 570, 505);
        jewelScrollPane.setVisible(false);
        getContentTable().addActor(jewelScrollPane);

        //이벤트
        table = new Table();
        table.top();
        eventScrollPane = new ScrollPane(table, style);

        for (DataNode node : shopData.get("event"))
            table.add(createEventRow(node)).width(565).height(220).padBottom(2).row();

        eventScrollPane.setBounds(15, 30, 570, 505);
        eventScrollPane.setVisible(false);
        getContentTable().addActor(eventScrollPane);
    }

    /**
     * Called after box purchases and failed balance checks; it only runs the base refresh.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    /**
     * Builds one row of the box tab. The buy listener checks the balance, then settles by reward
     * type: 'I' or 'A' give a summon result, 'G' gives gold through rewardDialog, and any other
     * type rolls a hero and adds experience.
     */
    public Table createBoxRow(DataNode node) {
        final String itemId = node.name;
        final char rewardType = node.getChar("rewardType");
        // Integer math, so the bonus grows in steps: last clear wave 1 gives 30 / 50 = 0, wave 2
        // gives 60 / 50 = 1 times 2500 = 2500, and wave 100 gives 3000 / 50 = 60 times 2500 =
        // 150000, for 250000 gold in total.
        int bonus = SaveData.getInstance().getDefenceLastClearWave() * 30 / 50 * 2500;
        final int gold = 100000 + bonus;

        Table tbl = new Table();
        // Row named "tbl_" + id, matching the "btn_" + id name of its buy button.
        tbl.setName("tbl_" + itemId);
        tbl.setBackground(boardBackground);

        tbl.left();

        Image icon1 = new Image(UiHelper.getAtlas("gui").findRegion("ICON_colored_bg"));
        tbl.add(icon1).width(100).height(100).padLeft(20);

        // The item picture is placed absolutely over the colored background cell at the row's
        // left.
        Actor img1 = new Image(UiHelper.getAtlas("icon").findRegion(node.getString("img")));
        img1.setPosition(30, 25);

        tbl.addActor(img1);

        Image icon2 = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
        icon2.setBounds(140, 75, 220, 34);
        tbl.addActor(icon2);

        //상자명
        Label lbl = new Label(UiHelper.getBundle().get(node.getString("name")), UiHelper.getCaptionLabelStyle());
        lbl.setBounds(140, 75, 220, 34);
        lbl.setAlignment(1);
        tbl.addActor(lbl);

        String des;
        // Gold boxes show the computed amount grouped with commas (100,000 for a gold value of
        // 100000) instead of a bundle description.
        if (rewardType == 'G')
            des = String.format(Locale.KOREA, "%,d", gold) + " " + UiHelper.getBundle().get("other.reward.gold1");
        else
            des = UiHelper.getBundle().get(node.getString("des"));

        // These three boxes show a one-line description plus a button that reveals the grade odds;
        // others get a taller description label.
        if (itemId.equals("boxItem1") || itemId.equals("boxItem2") || itemId.equals("boxItem4")) {
            lbl = new Label(des, UiHelper.getCaptionLabelStyle());
            lbl.setBounds(130, 50, 230, 20);
            lbl.setAlignment(1);
            lbl.setColor(Color.WHITE);
            tbl.addActor(lbl);

            //자세히보기 버튼
            Actor btn1 = new ImageTextButton(UiHelper.getBundle().get("other.showRandom"), smallButtonStyle);
            // The button is wider outside Korean to fit the longer localized text.
            if (SaveData.getInstance().getLanguage().equals("ko"))
                btn1.setBounds(200, 15, 100, 30);
            else
                btn1.setBounds(180, 15, 140, 30);
            tbl.addActor(btn1);
            // The odds panel covers the icon area and stays hidden until the button is pressed.
            final Table odds = new Table().center();
            odds.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Attendance_Counting_bg"))));
            odds.setBounds(15, 10, 110, 110);
            odds.setVisible(false);

            Label l1, l2, l3, l4;
            // boxItem4 lists two grades (80% and 20%); the other two boxes list four grades
            // summing to 100%.
            if (itemId.equals("boxItem4")) {
                l3 = new Label(UiHelper.getBundle().get("item.gradeN") + " 80%", UiHelper.getCaptionLabelStyle());
                l1 = new Label(UiHelper.getBundle().get("item.gradeM") + " 20%", UiHelper.getCaptionLabelStyle());
                l1.setColor(0.2f, 0.35f, 1f, 1f);
                odds.add(l3).padBottom(1.5f).row();
                odds.add(l1).padBottom(1.5f);
            } else {
                l1 = new Label(UiHelper.getBundle().get("item.gradeM") + " 70%", UiHelper.getCaptionLabelStyle());
                l1.setColor(0.2f, 0.35f, 1f, 1f);
                l2 = new Label(UiHelper.getBundle().get("item.gradeR") + " 25%", UiHelper.getCaptionLabelStyle());
                l2.setColor(Color.PURPLE);
                l3 = new Label(UiHelper.getBundle().get("item.gradeU") + " 4%", UiHelper.getCaptionLabelStyle());
                l3.setColor(Color.GOLDENROD);
                l4 = new Label(UiHelper.getBundle().get("item.gradeL") + " 1%", UiHelper.getCaptionLabelStyle());
                l4.setColor(Color.CORAL);

                odds.add(l1).padBottom(1.5f).row();
                odds.add(l2).padBottom(1.5f).row();
                odds.add(l3).padBottom(1.5f).row();
                odds.add(l4);
            }
            tbl.addActor(odds);

            // touchDown returns true so this listener also receives touchUp; the odds are visible
            // only while the button is held.
            btn1.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x2, float y2, int pointer, int button) {
                    odds.setVisible(true);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x2, float y2, int pointer, int button) {
                    odds.setVisible(false);
                }
            });
        } else {
            lbl = new Label(des, UiHelper.getCaptionLabelStyle());
            lbl.setBounds(130, 15, 230, 60);
            lbl.setAlignment(1);
            lbl.setColor(Color.WHITE);
            tbl.addActor(lbl);

            // For boxHero3, when an event name is set, a gold line names the event hero and its
            // chance.
            if (itemId.equals("boxHero3") && heroRewardEnabled) {
                String evt = UiHelper.getEventName();
                if (!evt.equals("")) {
                    // The event name is read as "heroId,description"; the id is localized under
                    // "hero." and the description shown in parentheses.
                    String[] spt = evt.split(",");
                    evt = UiHelper.localize("hero." + spt[0]);
                    String desc = spt[1];
                    // Shrinks the description label to one line at y 50 so the event line fits
                    // beneath it at y 25.
                    lbl.setBounds(130, 50, 230, 20);
                    lbl = new Label(evt + " " + UiHelper.localize("other.chance") + " 30%" + " (" + desc + " )", UiHelper.getTipLabelStyle());
                    lbl.setBounds(130, 25, 230, 20);
                    lbl.setAlignment(1);
                    lbl.setColor(Color.GOLD);
                    tbl.addActor(lbl);
                }
            }
        }

        //구매 버튼
        ImageButton btn = new ImageButton(buttonStyle);
        btn.setName("btn_" + itemId);
        btn.setBounds(385, 10, 160, 110);
        tbl.addActor(btn);

        //구매 텍스트
        lbl = new Label(UiHelper.getBundle().get("other.buy"), UiHelper.getBoldLabelStyle());
        lbl.setPosition(0, 65);
        lbl.setWidth(160);
        lbl.setAlignment(1);
        btn.addActor(lbl);

        // boxItem4 shows a stone icon, others a jewel icon, matching the balance the listener
        // checks.
        String unit1 = "icon_jewel";
        if (itemId.equals("boxItem4")) unit1 = "stone";

        Actor img2 = new Image(UiHelper.getAtlas("icon").findRegion(unit1));
        img2.setPosition(7, 23);
        btn.addActor(img2);

        //구매금액
        lbl = new Label(node.getString("buyData"), UiHelper.getSubLabelStyle());
        lbl.setBounds(30, 23, 130, 30);
        lbl.setAlignment(1);
        btn.addActor(lbl);

        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                ImageButton btn = (ImageButton) a;
                // Balances come from the text getters parsed as long; boxItem4 compares against
                // stones instead of jewels.
                long price = 0, gold1 = Long.parseLong(SaveData.getInstance().getJewelText(false));
                if (itemId.equals("boxItem4")) gold1 = Long.parseLong(SaveData.getInstance().getStoneText(false));
                price = node.getInt("buyData");

                // Not enough currency: a pooled banner is shown, handed to
                // UiHelper.sceneActors.free as every banner here is, and nothing is charged.
                if (price > gold1) {
                    //보석이 부족합니다.
                    MessageBanner msg = Pools.obtain(MessageBanner.class);
                    if (itemId.equals("boxItem4")) {
                        msg.showQuick(UiHelper.getBundle().get("error.stone"));
                    } else {
                        msg.showQuick(UiHelper.getBundle().get("error.jewel"));
                    }
                    getStage().addActor(msg);

                    UiHelper.sceneActors.free(msg);
                    onRefresh();
                    return;
                }

                try {
                    // Reward type re-read from the node at click time.
                    char rewardType = node.getChar("rewardType");

                    if (rewardType == 'I' || rewardType == 'A') {

                        // Item and 'A' rewards stop before charging when the item count has
                        // reached the storage maximum.
                        long itemCnt = SaveData.getInstance().countItems();
                        if (itemCnt >= SaveData.getInstance().getItemMaxCnt()) {
                            //아이템 보관함이 최대입니다. 판매하면 다시 구매가 가능합니다.
                            MessageBanner msg = Pools.obtain(MessageBanner.class);
                            msg.showMessage(UiHelper.getBundle().get("error.itemMax"), 3.0f);
                            getStage().addActor(msg);

                            UiHelper.sceneActors.free(msg);
                            return;
                        }

                        if (itemId.equals("boxItem4")) {
                            // boxItem4 is paid through addStone and rolls pickRandomHero(0,
                            // 20.0f), shown as an 'I'/'N' summon result; other item boxes are paid
                            // through addJewel and show a summon result with their reward type and
                            // 'R'.
                            SaveData.getInstance().addStone(false, (int) price);
                            DataNode itemNode = SaveData.getInstance().pickRandomHero(0, 20.0f);
                            UiHelper.showSummonResult(dialogs, getStage(), 'I', 'N', itemNode.name, "");
                            HudLabels.getInstance().refreshKey();
                        } else {
                            SaveData.getInstance().addJewel(false, (int) price);
                            UiHelper.showSummonResult(dialogs, getStage(), rewardType, 'R', "", "");
                        }

                        // When the hero detail dialog is open on an item, its item list is
                        // reloaded with 'A'; its exceptions are swallowed so the purchase still
                        // completes.
                        if (dialogs.get("heroDetailDialog") != null) {
                            HeroUpgradeDialog dialog1 = (HeroUpgradeDialog) dialogs.get("heroDetailDialog");
                            if (dialog1.detailItem != null) {
                                try {
                                    dialog1.reloadItems('A');
                                } catch (Exception nfe) {
                                }
                            }
                        }
                    } else if (rewardType == 'G') {//코인
                        SaveData.getInstance().addJewel(false, (int) price);
                        // The reward dialog is built once with the 22-size font and a black stage
                        // background.
                        if (rewardDialog == null) {
                            Window.WindowStyle titleStyle = new Window.WindowStyle();
                            titleStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                            titleStyle.stageBackground = UiHelper.getBlackDrawable();
                            rewardDialog = new RewardDialog("", titleStyle, null);
                        }
                        String msg = UiHelper.localize("shop.boxItem3");
                        String val1 = Integer.toString(gold);
                        // Builds a one-reward JSON document; for 100000 gold it reads {"name":
                        // "<localized name>", "reward": [{"type": "G", "reward": "100000"}]}. The
                        // parsed node shadows the row's node only inside this block.
                        StringBuffer sql2 = new StringBuffer();
                        sql2.append("{ \"name\" : ").append("\"").append(msg).append("\"").append(", ");
                        sql2.append("\"reward\" : [ ");
                        sql2.append("{\"type\" : \"G\", \"reward\" : \"").append(val1).append("\" } ");
                        sql2.append(" ] }");
                        DataNode node = (new JsonReader()).parse(sql2.toString());
                        rewardDialog.showReward('C', node, 0,0,0);
                        rewardDialog.show(getStage(), null);
                        // Centres a 500 by 340 dialog using the design resolution.
                        rewardDialog.setBounds(AssetLoader.designWidth / 2 -250, AssetLoader.designHeight / 2 -170, 500, 340);
                    } else {//영웅
                        char gradeType = node.getChar("gradeType");
                        node.getString("reward");
                        String rew = node.getString("reward");
                        // The reward field must be a "min-max" range; without a dash an
                        // error.again banner is shown and nothing is charged. For "50-100" the
                        // gained experience is drawn by MathUtil.randomInt between 50 and 100.
                        if (rew.indexOf("-") <= -1) {
                            //다시 한번 눌러주세요.
                            MessageBanner msg = Pools.obtain(MessageBanner.class);
                            msg.showQuick(UiHelper.getBundle().get("error.again"));
                            getStage().addActor(msg);
                            UiHelper.sceneActors.free(msg);
                            return;
                        }
                        String[] spt = rew.split("-");
                        int exp = MathUtil.randomInt(Integer.parseInt(spt[0]), Integer.parseInt(spt[1]));
                        // evolveTbl.evolve is keyed by grade strings and supplies gradeMax for the
                        // owned-hero check below.
                        DataNode etbl = SaveData.getInstance().getMiscTable().get("evolveTbl");
                        DataNode eroot = etbl.get("evolve");

                        DataNode select = null;
                        boolean selectEvt = false;
                        // Only B-grade boxes with an event running try the event hero: when
                        // rollChance(3f) succeeds, the hero named by the event's first field is
                        // chosen.
                        if (gradeType == 'B' && heroRewardEnabled) {//b등급일 때만
                            String evt = UiHelper.getEventName();
                            if (!evt.equals("")) {
                                int odds = UiHelper.rollChance(3f)?1:0;
                                if (odds > 0) {
                                    String[] spt2 = evt.split(",");
                                    select = SaveData.getInstance().getHeroById(spt2[0]);
                                    selectEvt = true;
                                }
                            }
                        }

                        // Without an event pick, a hero is drawn by grade through
                        // pickHeroByGrade('A', gradeType).
                        if (!selectEvt) select = SaveData.getInstance().pickHeroByGrade('A', gradeType);
                        String id2 = select.name;

                        // The hero table is looked up by UiHelper.pendingValues for the chosen
                        // node's name; the same key is used for every updateHeroField call below.
                        QueryResult res = SaveData.getInstance().queryHero("hero", "grade,gradeExp", "id='" +
                                UiHelper.pendingValues.get(id2) + "'");
                        // Already owned: only the experience is added. A new hero goes through
                        // appendHeroInsert and then has its experience set. Both charge the price.
                        if (res.next()) {
                            //획득한 영웅을 가지고 있을 때.
                            SaveData.getInstance().addJewel(false, (int) price);
                            // Grade and experience are stored encrypted and decrypted before the
                            // arithmetic.
                            String grade = CryptoHelper.getInstance().decrypt(res.getString("grade"));
                            int currExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(res.getString("gradeExp")));
                            //획득한 영웅을 가지고 있으면 경험치만 획득한다.
                            currExp += exp;
                            String val = CryptoHelper.getInstance().encrypt(Integer.toString(currExp));
                            SaveData.getInstance().updateHeroField("gradeExp", val, UiHelper.pendingValues.get(id2));

                            // Level-up becomes possible when the new experience reaches the
                            // grade's gradeMax, except at grade "8": with gradeMax 100, 90 plus a
                            // roll of 15 gives 105 and raises the flag.
                            int max = eroot.get(grade).getInt("gradeMax");
                            if (currExp >= max && !grade.equals("8")) {//레벨업 가능
                                if (icon != null) icon.setVisible(true);
                                else UiHelper.autoSaveEnabled = true;
                            }
                            if (dialogs != null) {
                                // The summon dialog comes from the helper and is shown 600 by 700
                                // at the top centre.
                                ItemSummonDialog summonDialog = UiHelper.getItemSummonDialog(dialogs);
                                summonDialog.showHero(select, exp, itemId);
                                summonDialog.show(getStage(), null);
                                summonDialog.setBounds(AssetLoader.designWidth / 2 -300, 0, 600, 700);
                            }
                            // An open hero book jumps to the gained hero.
                            HeroBookDialog dialog2 = (HeroBookDialog) dialogs.get("heroBookDialog");
                            if (dialog2 != null) {
                                dialog2.selectHero(id2);
                            }
                            // Quest progress of type 'B' is only added on the already-owned path.
                            QuestState.getInstance().addQuestValue('B', 1);

                        } else {
                            //보유하지 않은 영웅일 때
                            SaveData.getInstance().addJewel(false, (int) price);
                            // A new hero row is built by appendHeroInsert and executed first, then
                            // its gradeExp is set to the rolled experience.
                            StringBuilder sql2 = new StringBuilder();
                            SaveData.getInstance().appendHeroInsert(select, sql2);
                            SaveData.getInstance().execSql(sql2.toString());

                            String val = CryptoHelper.getInstance().encrypt(Integer.toString(exp));
                            SaveData.getInstance().updateHeroField("gradeExp", val, UiHelper.pendingValues.get(id2));

                            if (dialogs != null) {
                                ItemSummonDialog summonDialog = UiHelper.getItemSummonDialog(dialogs);
                                summonDialog.showHero(select, exp, itemId);
                                summonDialog.show(getStage(), null);
                                summonDialog.setBounds(AssetLoader.designWidth / 2 -300, 0, 600, 700);
                            }
                            HeroBookDialog dialog2 = (HeroBookDialog) dialogs.get("heroBookDialog");
                            if (dialog2 != null) {
                                dialog2.selectHero(id2);
                            }
                        }
                    }
                    // Reached only by branches that did not return early; refreshes the HUD jewel
                    // count and this dialog.
                    HudLabels.getInstance().refreshJewel();
                    onRefresh();

                } catch (Exception sqe) {
                    sqe.printStackTrace();
                }
            }
        });
        return tbl;
    }

    /**
     * Picks 50 castle upgrades: 20 popped from QuestState's S and A lists, then 30 from
     * pickRandomCastle. It returns true only when all 50 exist and none passes its max level, and
     * only then leaves the batched SQL in UiHelper.pendingMessage.
     */
    public boolean upgradeCastles() {
        // Both outputs are reset first so a failed run leaves no SQL and no castle list from an
        // earlier call.
        UiHelper.pendingMessage = null;
        selectedCastles = "";
        if (castleData == null) castleData = QuestState.getInstance().getRelicNode();

        // Fails at once, without touching QuestState, unless countRemainingLevels(1) is at least
        // 10.
        if (QuestState.getInstance().countRemainingLevels(1) < 10) return false;

        StringBuffer sql = new StringBuffer();
        boolean complete = true;
        int cnt = 0, num = 0;
        try {
            // First phase: exactly 20 castles must be taken from the S and A lists.
            while (cnt < 20) {//일단 20개 보장
                String id2, grade, val;
                int level, maxLevel;
                // When rollChance(3.0f) succeeds the S list is tried first, otherwise the A list;
                // with both empty id2 is empty and the run ends incomplete.
                if (UiHelper.rollChance(3.0f)) {
                    if (QuestState.getInstance().sCastles.size > 0) {
                        id2 = QuestState.getInstance().sCastles.pop();
                    }
                    else if (QuestState.getInstance().aCastles.size > 0) {
                        id2 = QuestState.getInstance().aCastles.pop();
                    }
                    else id2 = "";
                } else {
                    if (QuestState.getInstance().aCastles.size > 0) {
                        id2 = QuestState.getInstance().aCastles.pop();
                    } else if (QuestState.getInstance().sCastles.size > 0) {
                        id2 = QuestState.getInstance().sCastles.pop();
                    } else id2 = "";
                }

                if (id2.length() > 0) {
                    // The castle's row must exist in the castle table; a missing row ends the run
                    // as incomplete.
                    QueryResult code = SaveData.getInstance().queryHero("castle", "level", "id='" +
                            CryptoHelper.getInstance().encrypt(id2) + "'");

                    if (code.next()) {
                        DataNode node = castleData.get(id2);
                        grade = node.getString("grade");
                        maxLevel = node.getInt("maxlevel");
                        // A castle already picked in this run reads its level from QuestState,
                        // which updateCastle has already raised, because the table still holds the
                        // old value until the batch runs. A castle at level 3 picked twice becomes
                        // 4, then 5.
                        level = (selectedCastles.indexOf(id2) > -1) ? QuestState.getInstance().getLevels().get(id2)
                                : Integer.parseInt(CryptoHelper.getInstance().decrypt(code.getString("level")));
                        level++;
                        // Going past maxLevel marks the run incomplete but the loop continues, so
                        // later picks are still recorded.
                        if (level > maxLevel) complete = false;
                        val = CryptoHelper.getInstance().encrypt(Integer.toString(level));
                        // Each upgrade becomes one UPDATE statement appended to the batch with
                        // encrypted level and id.
                        sql.append("update castle set level='").append(val).append("' where id='").
                                append(CryptoHelper.getInstance().encrypt(id2)).append("';");
                        QuestState.getInstance().updateCastle(id2, grade, level, maxLevel);
                        // The first id is added without a leading comma.
                        if (selectedCastles.length() == 0) selectedCastles += id2;
                        else selectedCastles += "," + id2;
                        cnt++;
                    } else {
                        complete = false;
                        break;
                    }
                } else {
                    complete = false;
                    break;
                }
            }
            // Second phase runs only after a complete first phase and adds 30 more upgrades; an
            // empty id from pickRandomCastle ends it as incomplete.
            if (complete && cnt == 20) {//강화완료
                while (num < 30) {
                    String id2 = QuestState.getInstance().pickRandomCastle();
                    if (id2.length() == 0) {
                        complete = false;
                        break;
                    }
                    QueryResult code = SaveData.getInstance().queryHero("castle", "level", "id='" +
                            CryptoHelper.getInstance().encrypt(id2) + "'");
                    if (code.next()) {
                        DataNode node = castleData.get(id2);
                        String val, grade = node.getString("grade");
                        int maxLevel = node.getInt("maxlevel");
                        int level = (selectedCastles.indexOf(id2) > -1) ? QuestState.getInstance().getLevels().get(id2)
                                : Integer.parseInt(CryptoHelper.getInstance().decrypt(code.getString("level")));
                        level++;
                        if (level > maxLevel) complete = false;
                        val = CryptoHelper.getInstance().encrypt(Integer.toString(level));
                        sql.append("update castle set level='").append(val).append("' where id='").
                                append(CryptoHelper.getInstance().encrypt(id2)).append("';");
                        QuestState.getInstance().updateCastle(id2, grade, level, maxLevel);
                        // Always comma-prefixed, since the first phase has already added 20 ids.
                        selectedCastles += "," + id2;
                        cnt++;
                        num++;
                    } else {
                        complete = false;
                        break;
                    }
                }
            } else complete = false;

            // Only a full run of 20 plus 30 upgrades publishes the batch; QuestState updates made
            // during a failed run stay in place.
            if (complete && cnt == 50) { //최대 50개 가져온다.
                UiHelper.pendingMessage = sql.toString();
            } else complete = false;
        } catch (Exception sqe) {
            sqe.printStackTrace();
        }
        // Recomputes castle levels on every path past the initial guard, whether or not the run
        // completed.
        QuestState.getInstance().refreshCastleLevels();
        return complete;
    }

    /**
     * Builds one event row. The displayed amounts are written in for package31, package32 and
     * package33; the buy listener either runs the castle upgrade for package31 or opens
     * bonusDialog for the others.
     */
    public Table createEventRow(DataNode node) {
        final String itemId = node.name;
        Table tbl = new Table();
        tbl.setBackground(boardBackground);

        // Top padding leaves room for the title, which is placed absolutely at y 157.
        tbl.left().top().padTop(75);

        //------------
        Image icon2 = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
        icon2.setBounds(132, 157, 300, 36);
        tbl.addActor(icon2);

        //상품명
        Label lbl = new Label(UiHelper.localize(node.getString("name")), UiHelper.getCaptionLabelStyle());
        lbl.setColor(Color.GOLDENROD);
        lbl.setBounds(132, 157, 300, 36);
        lbl.setAlignment(1);
        tbl.addActor(lbl);
        //------------
        tbl.row().padBottom(10);

        Actor icon3 = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
        Actor icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
        // Defaults shown for event ids other than the three handled below.
        Label goldCount = new Label("75,000,000", UiHelper.getSubLabelStyle());
        Actor jewel = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
        Label jewelCount = new Label("7,500", UiHelper.getSubLabelStyle());

        // package32 lists gold, jewels and stones on one line, then two option lines with chest
        // counts.
        if (itemId.equals("package32")) {
            goldCount.setText("150,000,000");
            jewelCount.setText("30,000");
            Actor stoneIcon = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
            Label stoneCount = new Label("10,000", UiHelper.getSubLabelStyle());

            tbl.add(icon3).padRight(10).padLeft(40);
            tbl.add(icon4).padRight(10);
            tbl.add(goldCount).width(110).padRight(20);
            // A fresh multiply image is made before each use because a scene2d actor can have only
            // one parent.
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));

            tbl.add(jewel).padRight(10);
            tbl.add(icon4).padRight(10);
            tbl.add(jewelCount).width(70).padRight(20);
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));

            tbl.add(stoneIcon).padRight(10);
            tbl.add(icon4).padRight(10);
            tbl.add(stoneCount).width(70);
            tbl.row().padBottom(10);

            //----------------------------
            //옵션 1. 유물상자 6개
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
            Actor optionIcon = new Image(UiHelper.getAtlas("icon").findRegion("item_chest"));
            Label optionCount = new Label("6", UiHelper.getSubLabelStyle());

            Label optionDes = new Label("(" + UiHelper.localize("shop.package32.des1") + ")", UiHelper.getCaptionLabelStyle());
            optionDes.setColor(Color.CORAL);

            tbl.add(optionIcon).width(30).height(30).padLeft(40).padRight(10);
            tbl.add(icon4).padRight(10);

            Table option = new Table();
            option.add(optionCount).padRight(15);
            option.add(optionDes);
            // The option cell spans six columns so it stretches across the currency line above.
            tbl.add(option).left().colspan(6);
            tbl.row().padBottom(10);

            //----------------------------
            //옵션 2. 일곱빛깔상자 4개
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
            optionIcon = new Image(UiHelper.getAtlas("icon").findRegion("item_chestA"));
            optionCount = new Label("4", UiHelper.getSubLabelStyle());

            optionDes = new Label("(" + UiHelper.localize("shop.package32.des2") + ")", UiHelper.getCaptionLabelStyle());
            optionDes.setColor(Color.CORAL);

            tbl.add(optionIcon).width(30).height(30).padLeft(40).padRight(10);
            tbl.add(icon4).padRight(10);

            option = new Table();
            option.add(optionCount).padRight(15);
            option.add(optionDes);
            tbl.add(option).left().colspan(6);
            //----------------------------

        } else if (itemId.equals("package33")) {
            goldCount.setText("150,000,000");
            jewelCount.setText("30,000");
            tbl.add(icon3).padRight(10).padLeft(40);
            tbl.add(icon4).padRight(10);
            tbl.add(goldCount).width(110).padRight(20);
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));

            tbl.add(jewel).padRight(10);
            tbl.add(icon4).padRight(10);
            tbl.add(jewelCount).width(70).padRight(20);

            tbl.row().padBottom(10);

            //----------------------------
            //옵션 1. 영웅상자 5개
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
            Actor optionIcon = new Image(UiHelper.getAtlas("icon").findRegion("boxHero2"));
            // The count text is formatted with "5" and the per-box value is 120, matching the
            // "Total 600" line below.
            Label optionCount = new Label(UiHelper.getBundle().format("shop.package33.des1", "5"), UiHelper.getCaptionLabelStyle());
            optionCount.setColor(Color.SKY);

            Label optionDes = new Label("120", UiHelper.getSubLabelStyle());
            optionDes.setColor(Color.SKY);

            tbl.add(optionIcon).width(30).height(30).padLeft(40).padRight(10);
            tbl.add(icon4).padRight(10);

            Table option = new Table();
            option.add(optionCount).padRight(10);
            option.add(new Image(UiHelper.getAtlas("icon").findRegion("multiply"))).padRight(10);
            option.add(optionDes);
            tbl.add(option).left().colspan(4);

            tbl.row().padBottom(10);
            //----------------------------
            optionDes = new Label("( Total 600 )", UiHelper.getSubLabelStyle());
            optionDes.setColor(Color.SKY);

            tbl.add(optionDes).colspan(6).center();

        } else if (itemId.equals("package31")) {
            // package31 shows gold and jewels, then two option lines of 20 and 30, matching the
            // "Total 50" line.
            goldCount.setText("50,000,000");
            jewelCount.setText("10,000");
            tbl.add(icon3).padRight(10).padLeft(40);
            tbl.add(icon4).padRight(10);
            tbl.add(goldCount).width(110).padRight(20);
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));

            tbl.add(jewel).padRight(10);
            tbl.add(icon4).padRight(10);
            tbl.add(jewelCount).width(70).padRight(20);

            tbl.row().padBottom(5);

            //----------------------------
            //옵션 1.
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
            Table option = new Table();
            Label desc = new Label(UiHelper.localize("shop.package31.des1"), UiHelper.getCaptionLabelStyle());
            desc.setColor(Color.TAN);

            Label desc2 = new Label("20", UiHelper.getSubLabelStyle());
            option.add(desc).padRight(10);
            option.add(icon4).padRight(10);
            option.add(desc2);
            tbl.add(option).padLeft(40).left().colspan(6);
            tbl.row().padBottom(5);

            //----------------------------
            //옵션 2.
            icon4 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
            option = new Table();
            desc = new Label(UiHelper.localize("shop.package31.des2"), UiHelper.getCaptionLabelStyle());
            desc.setColor(Color.TAN);

            desc2 = new Label("30", UiHelper.getSubLabelStyle());
            option.add(desc).padRight(10);
            option.add(icon4).padRight(10);
            option.add(desc2);
            tbl.add(option).padLeft(40).left().colspan(6);
            tbl.row().padBottom(5);

            //----------------------------
            desc2 = new Label("( Total 50 )", UiHelper.getSubLabelStyle());
            tbl.add(desc2).colspan(6).center();
        }
        //------------
        ImageButton btn = new ImageButton(buttonStyle);
        btn.setName("btn_" + itemId);
        btn.setBounds(385, 30, 160, 70);
        // Bought event bundles show the disabled button.
        if (purchasedItems.get(itemId) != null) {
            btn.setDisabled(true);
        } else btn.setDisabled(false);

        tbl.addActor(btn);

        Actor img2 = new Image(UiHelper.getAtlas("icon").findRegion("icon_money"));
        img2.setPosition(7, 20);
        btn.addActor(img2);

        //구매금액
        String price = UiHelper.localize(node.getString("buyData"));
        Label.LabelStyle style = UiHelper.getCaptionLabelStyle();
        // Outside Korean the price uses the sub label style.
        if (!SaveData.getInstance().getLanguage().equals("ko")) {
            style = UiHelper.getSubLabelStyle();
        }
        lbl = new Label(price, style);
        lbl.setBounds(30, 20, 130, 30);
        lbl.setAlignment(1);
        btn.addActor(lbl);

        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                final ImageButton btn = (ImageButton) a;
                final String itemId = node.name;
                // Checked again at click time because purchasedItems can gain the id after the row
                // was built.
                if (purchasedItems.get(itemId) != null) {
                    MessageBanner msg = Pools.obtain(MessageBanner.class);
                    msg.showQuick(UiHelper.getBundle().get("error.nobuy"));
                    getStage().addActor(msg);
                    UiHelper.sceneActors.free(msg);
                    return;
                }
                // Needs a server connection and the user's purchase permission; without permission
                // showPurchaseBlocked explains why.
                if (UiHelper.user.isConnected()) {
                    if (UiHelper.user.canPurchase()) {
                        if (itemId.equals("package31")) {
                            // package31 needs more than 100 from countRemainingLevels(3) and a
                            // complete upgradeCastles run; either failing shows error.nobuy.
                            if (QuestState.getInstance().countRemainingLevels(3) > 100) {
                                if (upgradeCastles()) {
                                    // The message dialog is paused, and its onComplete callback
                                    // finishes the package31 purchase.
                                    MessageDialog msg = UiHelper.getMessageDialog();//패키지 구매
                                    msg.paused = true;
                                    msg.listener = new MessageDialog.Callback() {
                                        @Override
                                        public void onCancel(String result) {}

                                        @Override
                                        public void onComplete(String result) {
                                            // On completion the button is disabled, the purchase
                                            // time recorded, and cached hero and castle dialogs
                                            // are removed from the registry so later lookups no
                                            // longer find the old instances.
                                            btn.setDisabled(true);
                                            purchasedItems.put(itemId, "" + Clock.now());
                                            if (dialogs != null) {
                                                if (dialogs.get("heroBookDialog") != null) {
                                                    dialogs.remove("heroBookDialog");
                                                }
                                                if (dialogs != null && dialogs.get("heroDetailDialog") != null) {
                                                    dialogs.remove("heroDetailDialog");
                                                }
                                                if (dialogs.get("heroDialog") != null) {
                                                    dialogs.remove("heroDialog");
                                                }
                                                if (dialogs.get("castleDialog") != null) {
                                                    dialogs.remove("castleDialog");
                                                }
                                            }
                                            // The bonus dialog lists the castles chosen by
                                            // upgradeCastles when there are any.
                                            if (selectedCastles.length() > 0) {
                                                if (bonusDialog == null) {
                                                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                                                    windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                                                    windowStyle.stageBackground = UiHelper.getBlackDrawable();
                                                    bonusDialog = new HeroSelectDialog("", windowStyle, ShopDialog.this, dialogs);
                                                }
                                                bonusDialog.showPackage(itemId, selectedCastles);
                                                bonusDialog.show(getStage(), null);
                                                bonusDialog.setBounds(AssetLoader.designWidth / 2 - 350, AssetLoader.designHeight / 2 - 300, 700, 600);
                                            }
                                        }
                                    };
                                    msg.show(getStage(), null);
                                    // The purchase is recorded right after the dialog opens,
                                    // before its callback runs.
                                    UiHelper.user.recordPurchase("package31");
                                } else {
                                    MessageBanner msg = Pools.obtain(MessageBanner.class);
                                    msg.showQuick(UiHelper.getBundle().get("error.nobuy"));
                                    getStage().addActor(msg);
                                    UiHelper.sceneActors.free(msg);
                                }
                            } else {
                                MessageBanner msg = Pools.obtain(MessageBanner.class);
                                msg.showQuick(UiHelper.getBundle().get("error.nobuy"));
                                getStage().addActor(msg);
                                UiHelper.sceneActors.free(msg);
                            }
                        } else {
                            // Other event packages open the bonus dialog with an empty castle
                            // list.
                            if (bonusDialog == null) {
                                Window.WindowStyle windowStyle = new Window.WindowStyle();
                                windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                                windowStyle.stageBackground = UiHelper.getBlackDrawable();
                                bonusDialog = new HeroSelectDialog("", windowStyle, ShopDialog.this, dialogs);
                            }
                            bonusDialog.showPackage(itemId, "");
                            bonusDialog.show(getStage(), null);
                            bonusDialog.setBounds(AssetLoader.designWidth / 2 - 350, AssetLoader.designHeight / 2 - 300, 700, 600);
                        }
                    } else {
                        UiHelper.user.showPurchaseBlocked();
                    }
                } else {
                    //서버와 통신이 불안정합니다.
                    MessageBanner msg = Pools.obtain(MessageBanner.class);
                    msg.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(msg);
                    UiHelper.sceneActors.free(msg);
                }
            }
        });

        return tbl;
    }

    /**
     * Detaches any detail panel that is on a stage; the panel objects stay in their fields for
     * reuse.
     */
    public void removeTabPanels() {
        if (package2Panel != null && package2Panel.getStage() != null) package2Panel.remove();
        if (package20Panel != null && package20Panel.getStage() != null) package20Panel.remove();
        if (package24Panel != null && package24Panel.getStage() != null) package24Panel.remove();
    }

    /**
     * Besides drawing, consumes a pending hero id once and steps the package countdowns.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The id is cleared before use so an exception while showing it does not repeat the work
        // next frame.
        if (UiHelper.pendingTitle != null) {
            try {
                String id = UiHelper.pendingTitle;
                UiHelper.pendingTitle = null;

                if (!id.equals("")) {
                    UiHelper.autoSaveEnabled = true;
                    if (dialogs != null) {
                        DataNode select = SaveData.getInstance().getHeroById(id);
                        ItemSummonDialog summonDialog = UiHelper.getItemSummonDialog(dialogs);
                        // The pending hero is shown with a fixed 300 experience.
                        summonDialog.showHero(select, 300, "");
                        summonDialog.show(getStage(), null);
                        summonDialog.setBounds(AssetLoader.designWidth / 2 -300, 0, 600, 700);
                    }
                    HeroBookDialog dialog2 = (HeroBookDialog) dialogs.get("heroBookDialog");
                    if (dialog2 != null) {
                        dialog2.selectHero(id);
                    }
                }
            } catch (Exception sqe) {
                sqe.printStackTrace();
            }
        }

        if (timersActive) {
            // Steps at most once per second of wall time, only when server time is known and at
            // least one countdown is running.
            if (elapsedTime > 0 && (package9Timer > 0 || package17Timer > 0 || package23Timer > 0)
                    && System.currentTimeMillis() - lastTickTime > TimeUnit.SECONDS.toMillis(1)) {
                lastTickTime = System.currentTimeMillis();
                // Each step adds exactly 1000 ms, so a long stall between frames moves the
                // countdown by one second only.
                elapsedTime += TimeUnit.SECONDS.toMillis(1);

                if (package9Timer > 0) {
                    // Seconds since the package9 purchase.
                    long diff = (elapsedTime - package9Timer) / 1000; //second
                    // After the window, the countdown stops, the label returns to its default
                    // text, the stored record is removed, and the button and map entry are reset
                    // when the button is found.
                    if (diff > 1296000) { //days 15
                        package9Timer = 0;
                        try {
                            package9TimerLabel.setText(UiHelper.localize("shop.package9.des1"));
                            SaveData.getInstance().removePackage9();
                            Button btn = (ImageButton) packageScrollPane.findActor("btn_package9");
                            if (btn != null) {
                                btn.setDisabled(false);
                                purchasedItems.remove("package9");
                            }
                        } catch (Exception sqe) {
                            sqe.printStackTrace();
                        }
                    } else if (packageScrollPane.isVisible()) {
                        // Under one day left the time reads as hh:mm:ss: 46000 seconds left gives
                        // 12 hours, 2800 seconds over, so 46 minutes and 40 seconds, shown as
                        // "12:46:40".
                        if (1296000 - diff < 86400)  {// display hh:mm:ss
                            long hrs = (1296000 - diff) / 3600;
                            long mnt = ((1296000 - diff) % 3600) / 60;
                            long sec = ((1296000 - diff) % 3600) % 60;
                            String val1 = Long.toString(hrs);
                            String val2 = Long.toString(mnt);
                            String val3 = Long.toString(sec);

                            val1 = (hrs < 10) ? "0" + hrs : val1;
                            val2 = (mnt < 10) ? "0" + mnt : val2;
                            val3 = (sec < 10) ? "0" + sec : val3;
                            val1 = val1 + ":" + val2 + ":" + val3;
                            if (package9TimerLabel != null)
                                package9TimerLabel.setText(UiHelper.getBundle().format("shop.package9.des3", val1));
                        } else {// display days
                            // Otherwise whole days: 200000 seconds left shows 2 days.
                            long days = (1296000 - diff) / 86400;
                            if (package9TimerLabel != null)
                                package9TimerLabel.setText(UiHelper.getBundle().format("shop.package9.des3", days + UiHelper.localize("other.day")));
                        }
                    }
                }

                if (package17Timer > 0) {
                    long diff = (elapsedTime - package17Timer) / 1000; //second
                    // Same flow with the 259200-second window; at diff 250000 the label reads
                    // "02:33:20".
                    if (diff > package17Cooldown) {
                        package17Timer = 0;
                        try {
                            if (package17TimerLabel != null) package17TimerLabel.setText(UiHelper.localize("shop.package17.des2"));
                            SaveData.getInstance().removeShop("package17");
                            Button btn = (ImageButton) packageScrollPane.findActor("btn_package17");
                            if (btn != null) {
                                btn.setDisabled(false);
                                purchasedItems.remove("package17");
                            }
                        } catch (Exception sqe) {
                            sqe.printStackTrace();
                        }
                    } else if (packageScrollPane.isVisible()) {
                        if (package17Cooldown - diff < 86400)  {// display hh:mm:ss
                            long hrs = (package17Cooldown - diff) / 3600;
                            long mnt = ((package17Cooldown - diff) % 3600) / 60;
                            long sec = ((package17Cooldown - diff) % 3600) % 60;
                            String val1 = Long.toString(hrs);
                            String val2 = Long.toString(mnt);
                            String val3 = Long.toString(sec);

                            val1 = (hrs < 10) ? "0" + hrs : val1;
                            val2 = (mnt < 10) ? "0" + mnt : val2;
                            val3 = (sec < 10) ? "0" + sec : val3;
                            val1 = val1 + ":" + val2 + ":" + val3;
                            if (package17TimerLabel != null)
                                package17TimerLabel.setText(UiHelper.getBundle().format("shop.package9.des3", val1));
                        } else {// display days
                            long days = (package17Cooldown - diff) / 86400;
                            if (package17TimerLabel != null)
                                package17TimerLabel.setText(UiHelper.getBundle().format("shop.package9.des3", days + UiHelper.localize("other.day")));
                        }
                    }
                }

                if (package23Timer > 0) {
                    long diff = (elapsedTime - package23Timer) / 1000; //second
                    // Same flow for package23; its expiry text comes from shop.package23.des1,
                    // while running countdowns reuse the package9 format key.
                    if (diff > package23Cooldown) {
                        package23Timer = 0;
                        try {
                            if (package23TimerLabel != null) package23TimerLabel.setText(UiHelper.localize("shop.package23.des1"));
                            SaveData.getInstance().removeShop("package23");
                            Button btn = (ImageButton) packageScrollPane.findActor("btn_package23");
                            if (btn != null) {
                                btn.setDisabled(false);
                                purchasedItems.remove("package23");
                            }
                        } catch (Exception sqe) {
                            sqe.printStackTrace();
                        }
                    } else if (packageScrollPane.isVisible()) {
                        if (package23Cooldown - diff < 86400)  {// display hh:mm:ss
                            long hrs = (package23Cooldown - diff) / 3600;
                            long mnt = ((package23Cooldown - diff) % 3600) / 60;
                            long sec = ((package23Cooldown - diff) % 3600) % 60;
                            String val1 = Long.toString(hrs);
                            String val2 = Long.toString(mnt);
                            String val3 = Long.toString(sec);

                            val1 = (hrs < 10) ? "0" + hrs : val1;
                            val2 = (mnt < 10) ? "0" + mnt : val2;
                            val3 = (sec < 10) ? "0" + sec : val3;
                            val1 = val1 + ":" + val2 + ":" + val3;
                            if (package23TimerLabel != null)
                                package23TimerLabel.setText(UiHelper.getBundle().format("shop.package9.des3", val1));
                        } else {// display days
                            long days = (package23Cooldown - diff) / 86400;
                            if (package23TimerLabel != null)
                                package23TimerLabel.setText(UiHelper.getBundle().format("shop.package9.des3", days + UiHelper.localize("other.day")));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one jewel-pack row; the buy listener only opens a paused message dialog and records
     * the purchase through the user object.
     */
    public Table createJewelRow(DataNode node) {
        final String itemId = node.name;
        Table tbl = new Table();
        tbl.setBackground(boardBackground);
        tbl.left();

        Image icon1 = new Image(UiHelper.getAtlas("gui").findRegion("ICON_colored_bg"));
        tbl.add(icon1).width(100).height(100).padLeft(20);

        Actor img1 = new Image(UiHelper.getAtlas("icon").findRegion(node.getString("img")));
        img1.setPosition(35, 20);

        tbl.addActor(img1);

        Image icon2 = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
        icon2.setBounds(140, 75, 220, 34);
        tbl.addActor(icon2);

        // The node name is read as the jewel amount, so "1000" is shown as "1,000".
        String jewelName = UiHelper.getBundle().get("other.jewel") + " x " + String.format(Locale.KOREA, "%,d", node.getInt("name"));
        Label lbl = new Label(jewelName, UiHelper.getCaptionLabelStyle());
        lbl.setBounds(140, 75, 240, 34);
        lbl.setAlignment(1);
        tbl.addActor(lbl);

        Table des = new Table();
        // Base amount, a plus sign and the bonus amount sit side by side in a 200-pixel table.
        des.setBounds(142.5f, 15, 200, 60);

        Label gem = new Label(UiHelper.getBundle().get("other.jewel") + " "
                + String.format(Locale.KOREA, "%,d", node.getInt("des")), UiHelper.getCaptionLabelStyle());
        gem.setColor(Color.WHITE);
        // Alignment 16 is right and 8 is left in libGDX, so both amounts hug the centre plus sign.
        gem.setAlignment(16);
        gem.setFontScale(0.95f);
        des.add(gem).width(90);

        Label plus = new Label("+", UiHelper.getCaptionLabelStyle());
        plus.setAlignment(1);
        des.add(plus).width(30);

        Label bonus = new Label(UiHelper.getBundle().get("other.bonus") + " "
                + String.format(Locale.KOREA, "%,d", node.getInt("des2")), UiHelper.getCaptionLabelStyle());
        bonus.setColor(Color.GOLD);
        bonus.setAlignment(8);
        bonus.setFontScale(0.95f);
        des.add(bonus).width(90);

        tbl.addActor(des);

        //구매 버튼
        ImageButton btn = new ImageButton(buttonStyle);
        btn.setName("btn_" + itemId);
        btn.setBounds(385, 10, 160, 110);
        tbl.addActor(btn);

        //구매 텍스트
        lbl = new Label(UiHelper.getBundle().get("other.buy"), UiHelper.getBoldLabelStyle());
        lbl.setPosition(0, 65);
        lbl.setWidth(160);
        lbl.setAlignment(1);
        btn.addActor(lbl);

        Actor img2 = new Image(UiHelper.getAtlas("icon").findRegion("icon_money"));
        img2.setPosition(7, 23);
        btn.addActor(img2);

        //구매금액
        String price = UiHelper.localize(node.getString("buyData"));
        Label.LabelStyle style = UiHelper.getCaptionLabelStyle();
        if (!SaveData.getInstance().getLanguage().equals("ko")) {
            style = UiHelper.getSubLabelStyle();
        }
        lbl = new Label(price, style);
        lbl.setBounds(30, 23, 130, 30);
        lbl.setAlignment(1);
        btn.addActor(lbl);

        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                final String itemId = node.name;
                if (UiHelper.user.isConnected()) {
                    if (UiHelper.user.canPurchase()) {
                        // Paused message dialog is shown, then the purchase is recorded.
                        MessageDialog msg = UiHelper.getMessageDialog();//보석 구매
                        msg.paused = true;
                        msg.show(getStage(), null);
                        UiHelper.user.recordPurchase(itemId);
                    } else UiHelper.user.showPurchaseBlocked();
                } else {
                    //네트워크를 연결하세요.
                    MessageBanner msg = Pools.obtain(MessageBanner.class);
                    msg.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(msg);
                    UiHelper.sceneActors.free(msg);
                }
            }
        });
        return tbl;
    }

    /**
     * Builds one package row; "SP" packages get a detail button that opens a panel, and click
     * handling for buying is delegated to ShopItemListener.
     */
    public Table createPackageRow(DataNode node) {
        final String itemId = node.name;
        String buyType = node.getString("buyType");
        Table tbl = new Table();
        tbl.setBackground(boardBackground);
        tbl.left();

        Image icon1 = new Image(UiHelper.getAtlas("gui").findRegion("ICON_colored_bg"));
        tbl.add(icon1).width(100).height(100).padLeft(20);

        Actor img1 = new Image(UiHelper.getAtlas("icon").findRegion(node.getString("img")));
        // "SP" packages share one picture position; the rest are placed per id.
        if (buyType.equals("SP")) img1.setPosition(25, 20);
        else {
            if (itemId.equals("package9")) img1.setPosition(35, 28);

            else if (itemId.equals("package23")) img1.setPosition(30, 25);
            else if (itemId.equals("package28")) img1.setPosition(40, 30);
            else if (itemId.equals("package12") || itemId.equals("package13") || itemId.equals("package16"))
                img1.setPosition(35, 25);
            else if (itemId.equals("package17") || itemId.equals("package18") || itemId.equals("package19"))
                img1.setPosition(35, 30);
            else if (itemId.equals("package21")) img1.setPosition(40, 30);
            else img1.setPosition(35, 20);
        }
        tbl.addActor(img1);

        //------------
        Image icon2 = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
        // package9 raises title and frame by 10 pixels to use its taller row.
        if (itemId.equals("package9"))
            icon2.setBounds(140, 85, 220, 34);
        else
            icon2.setBounds(140, 75, 220, 34);
        tbl.addActor(icon2);

        Label lbl = new Label(UiHelper.getBundle().get(node.getString("name")), UiHelper.getCaptionLabelStyle());
        if (itemId.equals("package9"))
            lbl.setBounds(140, 85, 220, 34);
        else
            lbl.setBounds(140, 75, 220, 34);
        lbl.setAlignment(1);
        tbl.addActor(lbl);

        //------------
        Table table = new Table();
        if (itemId.equals("package9"))
            table.setBounds(150, 20, 200, 60);
        else
            table.setBounds(150, 15, 200, 60);

        Label infoDesc = new Label(UiHelper.localize(node.getString("des2")), UiHelper.getTipLabelStyle());
        // show() finds this label by its "desInfo_" name to show the countdown of timed packages.
        infoDesc.setName("desInfo_" + itemId);
        infoDesc.setColor(Color.GOLD);
        infoDesc.setAlignment(1);

        table.add(infoDesc).width(200).padBottom(5).row();
        //------------
        if (buyType.equals("SP")) {
            Actor btn1 = new ImageTextButton(UiHelper.getBundle().get("other.detail"), smallButtonStyle);
            btn1.setName(itemId);
            table.add(btn1).width(110).height(30);
            btn1.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    String x = actor.getName();
                    // The button name is the item id: package20 and package24 have their own
                    // panels, every other SP package uses the shared package2 panel.
                    if (x.equals("package20")) showPackage20Panel(x);
                    else if (x.equals("package24")) showPackage24Panel(x);
                    else showPackage2Panel(x);
                }
            });
        } else {
            String desc = node.getString("des");
            // An empty des key leaves no description label.
            if (desc.length() > 0) desc = UiHelper.getBundle().get(desc);

            if (desc.length() > 0) {
                SaveData.getInstance().getLanguage();

                Label.LabelStyle style =  UiHelper.getCaptionLabelStyle();
                // The tip style is used for package9 and package22 in every language, and for
                // package4 and package17 to package19 outside Korean.
                if (!SaveData.getInstance().getLanguage().equals("ko") &&
                        (itemId.equals("package9") || itemId.equals("package4") ||
                                itemId.equals("package17") || itemId.equals("package18") ||
                                itemId.equals("package19") || itemId.equals("package22")) ) {
                        style = UiHelper.getTipLabelStyle();
                } else if ((itemId.equals("package9") || itemId.equals("package22"))) {
                        style = UiHelper.getTipLabelStyle();
                }
                lbl = new Label(desc, style);
                lbl.setColor(Color.WHITE);
                lbl.setAlignment(1);
                lbl.setFontScale(0.97f);
                table.add(lbl).width(100);
            }
        }
        tbl.addActor(table);

        //구매 버튼
        ImageButton btn = new ImageButton(buttonStyle);
        btn.setName("btn_" + itemId);
        btn.setBounds(385, 10, 160, 110);
        tbl.addActor(btn);

        char rewardType = node.getChar("rewardType");
        // Reward type 'A' stays enabled regardless of purchase records; other packages are
        // disabled once bought.
        if (rewardType == 'A') {
            btn.setDisabled(false);
        } else if (purchasedItems.get(itemId) != null) {//구매한 아이템
            btn.setDisabled(true);
        } else btn.setDisabled(false);

        //구매 텍스트
        lbl = new Label(UiHelper.getBundle().get("other.buy"), UiHelper.getBoldLabelStyle());
        lbl.setPosition(0, 65);
        lbl.setWidth(160);
        lbl.setAlignment(1);
        btn.addActor(lbl);

        Actor img2 = new Image(UiHelper.getAtlas("icon").findRegion("icon_money"));
        img2.setPosition(7, 23);
        btn.addActor(img2);

        //구매금액
        String price = UiHelper.localize(node.getString("buyData"));

        Label.LabelStyle style = UiHelper.getCaptionLabelStyle();
        if (!SaveData.getInstance().getLanguage().equals("ko"))
            style = UiHelper.getSubLabelStyle();

        lbl = new Label(price, style);
        lbl.setBounds(30, 23, 130, 30);
        lbl.setAlignment(1);
        btn.addActor(lbl);

        btn.addListener(new ShopItemListener(this, rewardType, itemId));

        return tbl;
    }

    /**
     * Sets elapsedTime to the decrypted server time plus local time passed since the tokens were
     * taken: server 1000000, local token 500000 and Clock.now() 503000 give 1003000. A server
     * value of 0 or less adds nothing and keeps countdowns stopped.
     */
    public void loadTimers() throws BadPaddingException, IllegalBlockSizeException {
        long local = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
        String srcValue = CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken);
        elapsedTime = Long.parseLong(srcValue);

        if (elapsedTime > 0) elapsedTime += (Clock.now() - local);
        lastTickTime = 0;
    }

    public void hideBonusDialog() {
        // The field is nulled so the next event purchase builds a fresh bonus dialog.
        if (bonusDialog != null) bonusDialog.hide(null);
        bonusDialog = null;
    }

    @Override
    public void hide(Action action) {
        // Detail panels are detached first so they do not reappear on the next show.
        removeTabPanels();
        super.hide(action);
    }

    /**
     * Builds the package20 detail panel once and reattaches it on each call.
     */
    public void showPackage20Panel(String itemId) {
        if (package20Panel == null) {
            package20Panel = new Table().padTop(55);
            package20Panel.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood2"))));

            package20Panel.setBounds(15, 150, 570, 390);

            Image icon = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
            icon.setBounds(175, 330, 220, 34);
            package20Panel.addActor(icon);

            Label titleLbl = new Label(UiHelper.localize("shop.package20"), UiHelper.getCaptionLabelStyle());
            titleLbl.setBounds(175, 330, 220, 34);
            titleLbl.setAlignment(1);
            package20Panel.addActor(titleLbl);

            String[] list = new String[]{"darkMage", "fireMage", "swordsman", "buffMage", "warlord",
                    "knight", "magic2", "ballista", "tesla1", "pet1"};

            Table icons = new Table();
            icons.setBounds(5, 130, 570, 200);

            // Ten heroes with a row break after index 4, giving two rows of five.
            for (int i = 0; i < list.length; i++) {
                char code = 'A';
                // Listed ids use the "heroPanelB" background, the rest "heroPanelA".
                if (list[i].equals("darkMage") || list[i].equals("fireMage") || list[i].equals("swordsman")
                        || list[i].equals("buffMage") || list[i].equals("warlord") || list[i].equals("warlord")
                        || list[i].equals("tesla1")) code = 'B';

                Table tbl = new Table();
                tbl.setBackground(new TextureRegionDrawable(new TextureRegion(
                        UiHelper.getAtlas("gui").findRegion("heroPanel" + code))));

                icons.add(tbl).width(80).height(80).padRight(10);

                if (i == 4) icons.row();

                Image image = new Image(UiHelper.getAtlas("icon").findRegion("panel_" + list[i]));
                image.setBounds(5, 5, 70, 70);
                tbl.addActor(image);

                //X 70
                Label valueLabel = new Label("X 70", UiHelper.getValueLabelStyle());
                valueLabel.setBounds(0, 0, 70, 20);
                valueLabel.setAlignment(1);
                tbl.addActor(valueLabel);
            }
            package20Panel.addActor(icons);

            ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
            style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
            style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
            style.font = AssetLoader.defaultFont;

            Actor closeBtn = new ImageTextButton(UiHelper.getBundle().get("other.confirm"), style);
            closeBtn.setBounds(445, 20, 100, 50);
            package20Panel.addActor(closeBtn);
            // Confirm detaches the panel; it stays built for the next open.
            closeBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    package20Panel.remove();
                }
            });

            // Two rows: icons above amounts, with an empty middle cell under the plus icon.
            Table priceTable = new Table();
            priceTable.setBounds(5, 25, 570, 100);

            Actor goldIcon = new Image(UiHelper.getAtlas("icon").findRegion("boxGold"));
            Actor jewelIcon = new Image(UiHelper.getAtlas("icon").findRegion("shopJewel3"));
            Actor plusIcon = new Image(UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige"));

            Label goldLabel = new Label("50,000,000", UiHelper.getSubLabelStyle());
            Label jewelLabel = new Label("10,000", UiHelper.getSubLabelStyle());

            priceTable.add(goldIcon).padRight(15);
            priceTable.add(plusIcon).padRight(15);
            priceTable.add(jewelIcon);
            priceTable.row();

            priceTable.add(goldLabel).padRight(15).padTop(10);
            priceTable.add();
            priceTable.add(jewelLabel).padTop(10);
            package20Panel.addActor(priceTable);
        }

        getContentTable().addActor(package20Panel);
    }

    /**
     * Same layout as the package20 panel with a different hero list, jewel icon and amounts.
     */
    public void showPackage24Panel(String itemId) {
        if (package24Panel == null) {
            package24Panel = new Table().padTop(55);
            package24Panel.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood2"))));

            package24Panel.setBounds(15, 150, 570, 390);

            Image icon = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
            icon.setBounds(175, 330, 220, 34);
            package24Panel.addActor(icon);

            Label titleLbl = new Label(UiHelper.localize("shop.package24"), UiHelper.getCaptionLabelStyle());
            titleLbl.setBounds(175, 330, 220, 34);
            titleLbl.setAlignment(1);
            package24Panel.addActor(titleLbl);

            String[] list = new String[]{"darkMage", "fireMage", "swordsman", "buffMage", "warlord",
                    "knight", "magic1", "magma", "tesla3", "pet1"};

            Table icons = new Table();
            icons.setBounds(5, 130, 570, 200);

            for (int i = 0; i < list.length; i++) {
                char code = 'A';
                if (list[i].equals("magma") || list[i].equals("darkMage") || list[i].equals("fireMage")
                        || list[i].equals("swordsman") || list[i].equals("buffMage") || list[i].equals("warlord")
                        || list[i].equals("warlord") || list[i].equals("magic1")
                        || list[i].equals("tesla3") || list[i].equals("tesla1")) code = 'B';

                Table tbl = new Table();
                tbl.setBackground(new TextureRegionDrawable(new TextureRegion(
                        UiHelper.getAtlas("gui").findRegion("heroPanel" + code))));

                icons.add(tbl).width(80).height(80).padRight(10);

                if (i == 4) icons.row();

                Image image = new Image(UiHelper.getAtlas("icon").findRegion("panel_" + list[i]));
                image.setBounds(5, 5, 70, 70);
                tbl.addActor(image);

                Label valueLabel = new Label("X 210", UiHelper.getValueLabelStyle());
                valueLabel.setBounds(0, 0, 70, 20);
                valueLabel.setAlignment(1);
                tbl.addActor(valueLabel);
            }
            package24Panel.addActor(icons);

            ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
            style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
            style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
            style.font = AssetLoader.defaultFont;

            Actor closeBtn = new ImageTextButton(UiHelper.getBundle().get("other.confirm"), style);
            closeBtn.setBounds(445, 20, 100, 50);
            package24Panel.addActor(closeBtn);
            closeBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    package24Panel.remove();
                }
            });

            Table priceTable = new Table();
            priceTable.setBounds(5, 25, 570, 100);

            Actor goldIcon = new Image(UiHelper.getAtlas("icon").findRegion("boxGold"));
            Actor jewelIcon = new Image(UiHelper.getAtlas("icon").findRegion("shopJewel4"));
            Actor plusIcon = new Image(UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige"));

            Label goldLabel = new Label("150,000,000", UiHelper.getSubLabelStyle());
            Label jewelLabel = new Label("30,000", UiHelper.getSubLabelStyle());

            priceTable.add(goldIcon).padRight(15);
            priceTable.add(plusIcon).padRight(15);
            priceTable.add(jewelIcon);
            priceTable.row();

            priceTable.add(goldLabel).padRight(15).padTop(10);
            priceTable.add();
            priceTable.add(jewelLabel).padTop(10);
            package24Panel.addActor(priceTable);
        }

        getContentTable().addActor(package24Panel);
    }

    /**
     * One panel serves package2, package3 and package14; its layout is built once and only label
     * texts change per item.
     */
    public void showPackage2Panel(String itemId) {
        if (package2Panel == null) {
            package2Panel = new Table().padTop(50).center();
            package2Panel.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood2"))));

            package2Panel.setBounds(15, 150, 570, 410);

            Image icon = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
            icon.setBounds(175, 340, 220, 34);
            package2Panel.addActor(icon);

            packageTitleLabel = new Label("", UiHelper.getCaptionLabelStyle());
            packageTitleLabel.setBounds(175, 340, 220, 34);
            packageTitleLabel.setAlignment(1);
            package2Panel.addActor(packageTitleLabel);

            Image goldIcon = new Image(UiHelper.getAtlas("icon").findRegion("boxGold"));
            Image jewelIcon = new Image(UiHelper.getAtlas("icon").findRegion("shopJewel3"));
            Image buffIcon = new Image(UiHelper.getAtlas("icon").findRegion("package1"));
            Image warIcon = new Image(UiHelper.getAtlas("icon").findRegion("TrophyIcons1"));
            Image stoneIcon = new Image(UiHelper.getAtlas("icon").findRegion("occupyStone"));

            Image plusIcon = new Image(UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige"));

            // Five columns: gold, plus, jewels, plus, buff icon, with amounts under them on the
            // next row.
            package2Panel.add(goldIcon).padRight(15);
            package2Panel.add(plusIcon).padRight(15);
            package2Panel.add(jewelIcon).padRight(15);

            plusIcon = new Image(UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige"));
            package2Panel.add(plusIcon).padRight(15);
            package2Panel.add(buffIcon).padRight(15);
            package2Panel.row();
            goldPriceLabel = new Label("", UiHelper.getSubLabelStyle());
            jewelPriceLabel = new Label("", UiHelper.getSubLabelStyle());
            stonePriceLabel = new Label("", UiHelper.getSubLabelStyle());
            trophyPriceLabel = new Label("", UiHelper.getSubLabelStyle());
            extraPriceLabel = new Label("", UiHelper.getSubLabelStyle());

            package2Panel.add(goldPriceLabel).padTop(10);
            package2Panel.add();
            package2Panel.add(jewelPriceLabel).padTop(10);
            package2Panel.add();
            package2Panel.add(stonePriceLabel).padTop(10);
            package2Panel.row();

            package2Panel.add();
            package2Panel.add(warIcon).padTop(10);
            Image multiplyIcon = new Image(UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige"));
            package2Panel.add(multiplyIcon).padTop(10);
            package2Panel.add(stoneIcon).width(40).height(40).center().padTop(10);
            package2Panel.add();
            package2Panel.row();

            package2Panel.add();
            package2Panel.add(trophyPriceLabel).padTop(10);
            package2Panel.add();
            package2Panel.add(extraPriceLabel).padTop(10);
            package2Panel.add();
            package2Panel.row();

            ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
            style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
            style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
            style.font = AssetLoader.defaultFont;

            Actor closeBtn = new ImageTextButton(UiHelper.getBundle().get("other.confirm"), style);
            package2Panel.add(closeBtn).width(100).height(50).colspan(5).center().padTop(20).padLeft(27);
            closeBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    package2Panel.remove();
                }
            });
        }

        // Ids other than these three keep the texts of the last call.
        if (itemId.equals("package2")) {//10,000
            goldPriceLabel.setText("50,000,000");
            jewelPriceLabel.setText("10,000");
            stonePriceLabel.setText("10,000");
            trophyPriceLabel.setText("10,000");
            extraPriceLabel.setText("10,000");
            packageTitleLabel.setText(UiHelper.getBundle().get("shop.package2"));

        } else if (itemId.equals("package3")) {//30,000
            goldPriceLabel.setText("150,000,000");
            jewelPriceLabel.setText("30,000");
            stonePriceLabel.setText("30,000");
            trophyPriceLabel.setText("30,000");
            extraPriceLabel.setText("30,000");
            packageTitleLabel.setText(UiHelper.getBundle().get("shop.package3"));
        } else if (itemId.equals("package14")) {//50,000
            goldPriceLabel.setText("250,000,000");
            jewelPriceLabel.setText("50,000");
            stonePriceLabel.setText("50,000");
            trophyPriceLabel.setText("50,000");
            extraPriceLabel.setText("50,000");
            packageTitleLabel.setText(UiHelper.getBundle().get("shop.package14"));
        }

        getContentTable().addActor(package2Panel);
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playUiClick();
        Dialog r = super.show(stage, action);

        // Empty strings mean no stored purchase for that package.
        String package9 = SaveData.getInstance().getShopPackage9();
        String package17 = SaveData.getInstance().getShopValue("package17");
        String package23 = SaveData.getInstance().getShopValue("package23");

        if (!package9.equals("") || !package17.equals("") || !package23.equals("")) {
            try {
                if (!package9.equals("")) {
                    package9Timer = Long.parseLong(package9);
                    // Info labels are found by name inside the package pane built in onBuild.
                    package9TimerLabel = (Label) packageScrollPane.findActor("desInfo_package9");
                }

                if (!package17.equals("")) {
                    package17Timer = Long.parseLong(package17);
                    package17TimerLabel = (Label) packageScrollPane.findActor("desInfo_package17");
                }
                if (!package23.equals("")) {
                    package23Timer = Long.parseLong(package23);
                    package23TimerLabel = (Label) packageScrollPane.findActor("desInfo_package23");
                }
            } catch (Exception sqe) {
                sqe.printStackTrace();
            }
            // Set even when parsing failed, so draw() checks the timers from now on.
            timersActive = true;

            // Server time is fetched on the executor when no token exists yet and a countdown is
            // pending; offline, elapsedTime stays unset and countdowns wait.
            if (UiHelper.serverTimeToken == null && (package9Timer > 0 || package17Timer > 0 || package23Timer > 0)) {
                if (UiHelper.user.isConnected()) {
                    Time.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long val = UiHelper.user.getServerTime();
                                UiHelper.serverTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(val));
                                UiHelper.localTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(Clock.now()));
                                // Tokens are stored before loadTimers because it decrypts them.
                                loadTimers();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                // Reached when a server token exists or no countdown is pending; the stored tokens
                // are reused.
                try {
                    loadTimers();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return r;
    }
}
