/*
 * Builds a four-tab shop window from the "shop" node of DataManager's other-level table: box rows
 * bought with jewels or stone, package rows, jewel rows and event rows. Each tab owns a
 * ScrollPane, and the shared tab listener shows one pane at a time. The constructor sets up chrome
 * and styles, and init() must run afterwards to build the panes that the tab listener and show()
 * use. Store products pass network and sign-in checks before GameUtils.commonHelper.buy, and a
 * ProgressBarDialog callback updates shopMap on success. show() and draw() turn stored package
 * start times into once-per-second countdowns against an extrapolated server time.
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
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShopDialog extends WindowDialog {

    /**
     * Image passed in by the caller. When a hero box pushes a hero's gradeExp to its grade
     * maximum, boxTbl makes it visible; when it is null, boxTbl sets GameUtils.isHeroBookRefresh
     * instead.
     */
    Image heroBookmark = null;
    /**
     * The four tabs share one style and one ChangeListener. tab1 shows boxes, tab2 packages, tab3
     * jewels and tab4 events, matching the scroll panes declared below.
     */
    private ImageTextButton tab1 = null;
    private ImageTextButton tab2 = null;
    private ImageTextButton tab3 = null;
    private ImageTextButton tab4 = null;
    /**
     * Created in init(), not in the constructor. All four use the same bounds, and only the one
     * matching the checked tab is visible. show() and draw() also search packageScrollPane by
     * actor name to reach package labels and buttons.
     */
    private ScrollPane boxScrollPane, packageScrollPane, jewelScrollPane, eventScrollPane;
    /**
     * One drawable shared as the background of every row table made by the four row builders.
     */
    private Drawable tblBg = null;
    /**
     * Shared by every buy button in every tab. Its disabled drawable is what a row shows once
     * setDisabled(true) marks it as not buyable, both in the row builders and in draw().
     */
    ImageButton.ImageButtonStyle levelUpBtnSytle = null;
    ImageTextButton.ImageTextButtonStyle packageDetailStyle = null;
    /**
     * Maps a product id to a purchase-time string. Rows read in init() supply the stored buyDate;
     * purchases completed in this session store TimeUtils.millis() as text. A non-null entry
     * disables buy buttons for non-'A' packages and for every event row. draw() removes package9,
     * package17 and package23 when their cycle ends.
     */
    public HashMap<String, String> shopMap = new HashMap<String, String>();
    /**
     * Holds the "shop" node read in init(). Its children "box", "package", "jewel" and "event"
     * each hold one child per product, and the child's name is the product key.
     */
    private JsonValue shopJson;
    /**
     * Gates the event-hero line on boxHero3 and the event-hero draw for grade 'B' hero boxes.
     * Nothing in this class changes it.
     */
    private boolean isBoxHeroEvent = true;
    private final int heroEventChance = 30;
    /**
     * Shared cache of built dialogs keyed by name. Purchase callbacks remove entries such as
     * "attendanceDialog", "treasureDialog" or "heroBookDialog" so the next lookup misses the
     * pre-purchase instance. boxTbl reads "heroDetailDialog" and "heroBookDialog" to refresh them
     * in place.
     */
    private ObjectMap<String, WindowDialog> mapDialog;

    /**
     * Child dialogs created lazily on first use and reused afterwards. Each one is re-initialised
     * before every show. shopDialogHide() clears shopEventDialog so a new one is built next time.
     */
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    public HeroSelectDialog heroSelectDialog;
    public ShopEventDialog shopEventDialog;
    /**
     * Overlay tables built once by the show methods and then cached. Each call re-adds the cached
     * table to the content table, and hidePackageDetailTbl() detaches whichever ones are attached.
     */
    public Table packageDetailTbl1, packageBeginHeroTbl, packageBeginHeroTbl2;

    /**
     * Labels inside packageDetailTbl1 whose text showpackageDetailTbl1 rewrites on every call. The
     * lazy build in that method creates them before the texts are set.
     */
    Label packageTitle, rewardLabel1, rewardLabel2, rewardLabel3, rewardLabel4, rewardLabel5;
    /**
     * Wall-clock millis of the last countdown tick in draw(). serverTimeRefresh() resets it to 0
     * so the next frame ticks at once.
     */
    private long checkTime = 0;
    /**
     * Set by show() once any stored package start time exists. Together with a positive serverTime
     * it enables the countdown block in draw().
     */
    private boolean isServerCheck = false;
    /**
     * Stays 0 until serverTimeRefresh() sets it, and draw() skips all countdown work while it is
     * 0.
     */
    private long serverTime = 0; // 서버 현재 시간값  ++1000 (1초)
    //각 상품별 딜레이 체크..
    private long buffPackageTime = 0,heroPackageTime=0,heroChoicePackageTime=0;
    /**
     * Both cycles are 60*60*72 = 259200 seconds, i.e. 72 hours. draw() compares them with the
     * seconds elapsed between serverTime and the start times held in heroPackageTime and
     * heroChoicePackageTime. The buff package, tracked in buffPackageTime, uses the literal
     * 1296000 seconds instead, which is 15 days (15 * 86400).
     */
    private final int HERO_CYCLE = 60 * 60 * 72,HERO_CHOICE_CYCLE = 60 * 60 * 72;
    /**
     * Description labels of package9, package17 and package23. show() finds them by the "desInfo_"
     * + key name that packageTbl gives them. They stay null if the lookup finds nothing, and the
     * countdown text updates check for null before use.
     */
    private Label desInfobuff = null,desInfoHero=null,desInfoChoiceHero=null;

    /**
     * Builds only the fixed chrome: close icon, tabs and shared styles. Rows and panes come from
     * init(), which must run before any tab is switched, because the tab listener touches all four
     * panes.
     */
    public ShopDialog(String title, WindowStyle style, ObjectMap<String, WindowDialog> mapDialog, Image heroBookmark, ButtonGroup<ImageButton> menuButtonGroup) {
        super(title, style);

        this.mapDialog = mapDialog;
        this.heroBookmark = heroBookmark;
        // Clears the hand-off slot that draw() polls, so a leftover value is not turned into a
        // hero reward popup on the first frame.
        GameUtils.packageId = null;
        mainMenuSet();

        Image imgClose = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        imgClose.setBounds(550f, -55f, 50f, 50f);
        // Closing also unchecks the menu button that opened the shop, so the menu group does not
        // stay checked for a hidden dialog.
        imgClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                ImageButton b = menuButtonGroup.getChecked();
                if (b != null && b.isChecked()) {
                    b.setChecked(false);
                }
                hide(null);
            }
        });
        getTitleTable().addActor(imgClose);

        // Non-modal, fixed in place and fixed in size. The layout below uses absolute positions
        // that assume this size.
        setModal(false);
        setMovable(false);
        setResizable(false);

        // 상점 탭 버튼
        ImageTextButton.ImageTextButtonStyle textButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
        // Checked reuses the down drawable, so the selected tab looks pressed.
        textButtonStyle.checked = textButtonStyle.down;
        textButtonStyle.font = Assets.defaultFont;

        tab1 = new ImageTextButton(GameUtils.getLocale().get("other.shop.tab1"), textButtonStyle);
        tab2 = new ImageTextButton(GameUtils.getLocale().get("other.shop.tab2"), textButtonStyle);
        tab3 = new ImageTextButton(GameUtils.getLocale().get("other.shop.tab3"), textButtonStyle);
        tab4 = new ImageTextButton(GameUtils.getLocale().get("other.shop.tab4"), textButtonStyle);


        // With min and max check count both 1, exactly one tab stays checked. ButtonGroup.add
        // checks a button added while the group is below its minimum, so tab1 starts checked. That
        // matches the box pane being the only one init() leaves visible.
        ButtonGroup<ImageTextButton> tabMenuBtnGroup = new ButtonGroup<ImageTextButton>();
        tabMenuBtnGroup.setMinCheckCount(1);
        tabMenuBtnGroup.setMaxCheckCount(1);
        tabMenuBtnGroup.add(tab1, tab2, tab3, tab4);

        // Fires for both the tab being unchecked and the one being checked. Overlays are detached
        // in either case, and the early return limits the click sound and visibility update to the
        // newly checked tab.
        ChangeListener tabListener = new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                hidePackageDetailTbl();
                ImageTextButton b = (ImageTextButton) actor;
                if (!b.isChecked()) return;
                SoundManager.getInstance().playSoundUiClick2();
                boxScrollPane.setVisible(tab1.isChecked());
                packageScrollPane.setVisible(tab2.isChecked() ? true : false);
                jewelScrollPane.setVisible((tab3.isChecked() ? true : false));
                eventScrollPane.setVisible(tab4.isChecked() ? true : false);
            }
        };
        tab1.addListener(tabListener);
        tab2.addListener(tabListener);
        tab3.addListener(tabListener);
        tab4.addListener(tabListener);

        // Tabs sit 122 units apart along the title table, starting at x 28 and hanging below the
        // title bar.
        tab1.setPosition(28f, -114f);
        tab2.setPosition(150f, -114f);
        tab3.setPosition(272f, -114f);
        tab4.setPosition(394f, -114f);
        getTitleTable().addActor(tab1);
        getTitleTable().addActor(tab2);
        getTitleTable().addActor(tab3);
        getTitleTable().addActor(tab4);

        // 상점 컨텐츠 테이블 배경
        tblBg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));

        //구매 버튼 스타일
        levelUpBtnSytle = new ImageButtonStyle();
        // Up, down and disabled images for the shared buy button. The disabled image marks
        // products that cannot be bought again.
        levelUpBtnSytle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        levelUpBtnSytle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        levelUpBtnSytle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        //디테일 보기 버튼 스타일
        packageDetailStyle = new ImageTextButtonStyle();
        // Smaller font for the detail and odds buttons inside rows.
        packageDetailStyle.font = Assets.manager.get(Assets.font_10, BitmapFont.class);
        packageDetailStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        packageDetailStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
    }

    /**
     * Builds the four panes in tab order. The package section reads purchase records into shopMap
     * before building package rows, and the event rows built later also read shopMap, so this
     * order must hold. Box and jewel rows do not read it.
     */
    @Override
    public void init() {
        super.init();

        Table boxTbl, packageTbl, jewelTbl, eventTbl;
        ScrollPaneStyle scrollPaneStyle = new ScrollPaneStyle();

        boxTbl = new Table();
        boxTbl.top();
        // Each pane wraps its own top-aligned table, but all four share one empty ScrollPaneStyle.
        boxScrollPane = new ScrollPane(boxTbl, scrollPaneStyle);

        // A missing "shop", "box", "jewel" or "event" node throws here or at iterator(). Only the
        // package section sits inside a try.
        shopJson = DataManager.getInstance().getOtherLevelTbl().get("shop");

        //Box Item --------------------------------------------------------------
        JsonValue boxJson = shopJson.get("box");
        Iterator<JsonValue> boxIter = boxJson.iterator();
        while (boxIter.hasNext()) {
            JsonValue value = boxIter.next();
            // Each box row is 565 by 130 with a 2 unit gap below. The builders position their
            // children absolutely within that size.
            boxTbl.add(boxTbl(value)).width(565f).height(130f).padBottom(2f).row();
        }

        // All panes get the same bounds, so switching tabs swaps content in place. This is the
        // only pane left visible at start.
        boxScrollPane.setBounds(15f, 30f, 570f, 505f);
        getContentTable().addActor(boxScrollPane);


        try {
            packageTbl = new Table();
            packageTbl.top();
            packageScrollPane = new ScrollPane(packageTbl, scrollPaneStyle);

            // isGame is 1 only when the helper reports the package name "defence". With 0,
            // package5 is left out of shopMap and out of the package rows.
            int isGame=0;
            if(GameUtils.commonHelper.getGamePackageName().equals("defence")){
                isGame=1;
            }

            // Each stored purchase row has an encrypted id and a plain buyDate. The id is
            // decrypted through EncryptUtils so it compares against the JSON product names.
            DatabaseCursor shopCursor = DataManager.getInstance().listDataInfo("shop", "id,buyDate");
            while (shopCursor.next()) {
                String id = EncryptUtils.getInstance().decryptAES(shopCursor.getString("id"));
                if(isGame==0 && id.equals("package5")){
                    continue;
                }

                String buyDate = shopCursor.getString("buyDate");
                // A repeated id overwrites the earlier entry, so shopMap keeps the last buyDate
                // read for each product.
                shopMap.put(id, buyDate);
            }

            JsonValue packageJson = shopJson.get("package");
            Iterator<JsonValue> packageIter = packageJson.iterator();
            while (packageIter.hasNext()) {
                JsonValue value = packageIter.next();
                if(isGame==0 && value.name.equals("package5")){
                    continue;
                }

                // package9 gets a 140 tall row instead of 130, matching the 10 units higher
                // placement of its name and body in packageTbl.
                if(value.name.equals("package9")){
                    packageTbl.add(packageTbl(value)).width(565f).height(140f).padBottom(2f).row();

                }else {
                    packageTbl.add(packageTbl(value)).width(565f).height(130f).padBottom(2f).row();
                }
            }
        } catch (Exception e) {
            // A failure here keeps the rows built so far and lets the rest of init() go on; the
            // stack trace is only printed.
            e.printStackTrace();
        }

        packageScrollPane.setBounds(15f, 30f, 570f, 505f);
        // Hidden at start; the tab listener shows it when tab2 is checked.
        packageScrollPane.setVisible(false);
        getContentTable().addActor(packageScrollPane);

        // Jewel Item --------------------------------------------------------------
        jewelTbl = new Table();
        jewelTbl.top();
        jewelScrollPane = new ScrollPane(jewelTbl, scrollPaneStyle);

        JsonValue jewelJson = shopJson.get("jewel");
        Iterator<JsonValue> jewelIter = jewelJson.iterator();
        while (jewelIter.hasNext()) {
            JsonValue value = jewelIter.next();
            // Jewel rows use the same 565 by 130 size as box rows, with no purchase state
            // consulted.
            jewelTbl.add(jewelTbl(value)).width(565f).height(130f).padBottom(2f).row();
        }

        jewelScrollPane.setBounds(15f, 30f, 570f, 505f);
        jewelScrollPane.setVisible(false);
        getContentTable().addActor(jewelScrollPane);

        //Event Tab
        eventTbl = new Table();
        eventTbl.top();
        eventScrollPane = new ScrollPane(eventTbl, scrollPaneStyle);

        JsonValue eventJson = shopJson.get("event");
        Iterator<JsonValue> eventIter = eventJson.iterator();
        while (eventIter.hasNext()) {
            JsonValue value = eventIter.next();
            // Event rows are 220 tall to fit the up to four reward lines that eventTbl lays out
            // under its banner.
            eventTbl.add(eventTbl(value)).width(565f).height(220f).padBottom(2f).row();
        }

        eventScrollPane.setBounds(15f, 30f, 570f, 505f);
        eventScrollPane.setVisible(false);
        getContentTable().addActor(eventScrollPane);
    }

    //패키지 상품
    public Table packageTbl(JsonValue value) {
        // Builds one package row with an icon, a name, a gold description named "desInfo_" + key,
        // and a buy button named "btn_" + key. It adds either a detail button (buyType "SP") or a
        // translated description. These names let show() and draw() find the actors later in
        // packageScrollPane. Button state comes from shopMap, so init() fills the map before
        // calling this.
        String key = value.name;
        // rewardType 'A' marks a product that stays buyable after purchase. Any other type is
        // disabled once shopMap holds its key.
        char rewardType = value.getChar("rewardType");

        String buyType = value.getString("buyType");

        Table infoTbl = new Table();
        infoTbl.setBackground(tblBg);
        infoTbl.left();
        // 아이콘 배경
        Image iconBgImg = new Image(GameUtils.getAtlas("gui").findRegion("ICON_colored_bg"));
        infoTbl.add(iconBgImg).width(100f).height(100f).padLeft(20f);
        // 아이콘 추가
        Image icon = new Image(GameUtils.getAtlas("icon").findRegion(value.getString("img")));

        // Icon offsets are tuned per product key to place differently sized icons over the 100 by
        // 100 background. Keys not listed use 35,20.
        if (buyType.equals("SP")) {// 시퀀스 구매 아이템인 경우
            icon.setPosition(25f, 20f);
        } else if(key.equals("package9")){//버프아이템 icon
            icon.setPosition(35f, 28f);
        } else if(key.equals("package23")){//영웅 icon
            icon.setPosition(30f, 25f);
        } else if(key.equals("package28")){//영웅 특별
            icon.setPosition(40f, 30f);
        } else if(key.equals("package12") || key.equals("package13") || key.equals("package16")){//돌이 더 큰 아이콘들
            icon.setPosition(35f, 25f);
        } else if(key.equals("package17")||key.equals("package18")||key.equals("package19")){//상인아이템 icon
            icon.setPosition(35f, 30f);
        } else if(key.equals("package21")){//피닉스
            icon.setPosition(40f, 30f);
        } else {
            icon.setPosition(35f, 20f);
        }
        infoTbl.addActor(icon);

        //구매상품 이름 배경
        Image nameBgImg = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
        // package9 rows are 140 tall, so its name and body sit 10 units higher than in the 130
        // tall rows.
        if(key.equals("package9")){
            nameBgImg.setBounds(140f, 85f, 220f, 34f);
        }else{
            nameBgImg.setBounds(140f, 75f, 220f, 34f);
        }

        infoTbl.addActor(nameBgImg);
        // 상품 이름
        Label nameLabel = new Label(GameUtils.getLocale().get(value.getString("name")), GameUtils.getLabelStyleDefaultTextKo2());
        if(key.equals("package9")){
            nameLabel.setBounds(140f, 85f, 220f, 34f);
        }else {
            nameLabel.setBounds(140f, 75f, 220f, 34f);
        }
        nameLabel.setAlignment(Align.center);
        infoTbl.addActor(nameLabel);

        Table bodyTbl = new Table();
        if(key.equals("package9")) {
            bodyTbl.setBounds(150f, 20f, 200f, 60f);
        }else{
            bodyTbl.setBounds(150f, 15f, 200f, 60f);
        }
        // Shows des2 in gold and carries the "desInfo_" + key name. For package9, package17 and
        // package23, draw() later overwrites this text with the remaining time.
        Label descLabel1 = new Label(GameUtils.getLocaleStr(value.getString("des2")), GameUtils.getLabelStyleDefaultTextKo4());
        descLabel1.setName("desInfo_" + key);
        descLabel1.setColor(Color.GOLD);
        descLabel1.setAlignment(Align.center);
        bodyTbl.add(descLabel1).width(200f).padBottom(5f).row();

        // SP rows show a detail button whose name is the product key. The listener reads the key
        // back from the actor name to choose which overlay to open.
        if (buyType.equals("SP")) {// 시퀀스 구매 아이템인 경우
            ImageTextButton detailBtn = new ImageTextButton(GameUtils.getLocale().get("other.detail"), packageDetailStyle);
            detailBtn.setName(key);
            bodyTbl.add(detailBtn).width(110f).height(30f);

            detailBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    String name = actor.getName();
                    if (name.equals("package20")) {//package20은 전부 다른 테이블 출력
                        showPackageBeginHeroTbl1(name);
                    }else if (name.equals("package24")) {//package24는 전부 다른 테이블 출력
                        showPackageBeginHeroTbl2(name);
                    } else {
                        showpackageDetailTbl1(name);
                    }
                }
            });
        } else {
            // An empty des key skips translation and also skips the second label entirely.
            String desc = value.getString("des");
            if (desc.length() > 0) {
                desc = GameUtils.getLocale().get(desc);
            }
            
            // 현재 언어와 비교하여 한국어를 제외한 국가의 상품설명 폰트처리
            String lang = DataManager.getInstance().getLanguage();
            LabelStyle style1;
            String str = DataManager.getInstance().getLanguage();

            // Uses the smaller Ko4 style for long descriptions. That covers the listed keys in any
            // language other than "ko", and package9 and package22 in every language. For example,
            // package4 gets Ko2 in "ko" and Ko4 otherwise.
            if (!str.equals("ko") && (key.equals("package9") || key.equals("package4") || key.equals("package17")
                    || key.equals("package18") || key.equals("package19") || key.equals("package22"))) {
                style1 = GameUtils.getLabelStyleDefaultTextKo4();
            } else if (key.equals("package9") || key.equals("package22")) {
                style1 = GameUtils.getLabelStyleDefaultTextKo4();
            } else {
                style1 = GameUtils.getLabelStyleDefaultTextKo2();
            }

            if (desc.length() > 0) {
                descLabel1 = new Label(desc, style1);
                descLabel1.setColor(Color.WHITE);
                 descLabel1.setAlignment(Align.center);
                descLabel1.setFontScale(0.97f);
                bodyTbl.add(descLabel1).width(100f);
            }
        }
        infoTbl.addActor(bodyTbl);

        //가격, 구매 버튼
        final String packageKey=key;
        ImageButton buyBtn = new ImageButton(levelUpBtnSytle);  // 구매 버튼
        buyBtn.setName("btn_" + key);
        buyBtn.setBounds(385f, 10f, 160f, 110f);
        infoTbl.addActor(buyBtn);

        // Sets the initial button state: 'A' is always enabled, otherwise the button is disabled
        // when a purchase record exists. The click handler repeats the shopMap check, because the
        // map can change after the row is built.
        if (rewardType == 'A') {
            buyBtn.setDisabled(false);
        } else if (shopMap.get(key) != null) {
            buyBtn.setDisabled(true);
        } else {
            buyBtn.setDisabled(false);
        }

        Label infoLabel1 = new Label(GameUtils.getLocale().get("other.buy"), GameUtils.getLabelStyleDefaultTextKo());
        infoLabel1.setPosition(0f, 65f);
        infoLabel1.setWidth(160f);
        infoLabel1.setAlignment(Align.center);
        buyBtn.addActor(infoLabel1);

        Image jewelItem1 = new Image(GameUtils.getAtlas("icon").findRegion("icon_money"));
        jewelItem1.setPosition(7f, 23f);
        buyBtn.addActor(jewelItem1);
        // Korean uses the text style for the price string; other languages use the number style.
        String str = DataManager.getInstance().getLanguage();
        LabelStyle lableS;
        if(str.equals("ko")) {
            lableS = GameUtils.getLabelStyleDefaultTextKo2();
        }else{
            lableS = GameUtils.getLabelStyleNum1();
        }
        // The price text is the localized buyData string, unlike box rows, which print buyData as
        // given.
        Label infoLabel5 = new Label(GameUtils.getLocaleStr(value.getString("buyData")), lableS);
        infoLabel5.setBounds(30f, 23f, 130f, 30f);
        infoLabel5.setAlignment(Align.center);
        buyBtn.addActor(infoLabel5);

        buyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton _btn = (ImageButton) actor;

                // An already bought non-'A' product shows the error.nobuy toast and stops before
                // any network check.
                if (rewardType != 'A') {
                    if (shopMap.get(packageKey) != null) {
                        // Toasts come from the Pools pool; each is added to the stage and also
                        // recorded in GameUtils.poolArray.
                        ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                        basicMessage.init(GameUtils.getLocale().get("error.nobuy"));
                        getStage().addActor(basicMessage);
                        GameUtils.poolArray.add(basicMessage);
                        return;
                    }
                }

                // Checks run in this order: network first (toast error.connection if absent), then
                // sign-in (calls loginGPGS instead of buying), then the purchase.
                if (GameUtils.commonHelper.isNetwork()) {
                    if (GameUtils.commonHelper.isSignedInGPGS()) {

                        // package23 does not call buy() here. It opens HeroSelectDialog, which is
                        // built once, re-initialised with this dialog on each click, then sized to
                        // 750 by 500 around the screen centre.
                        if (packageKey.equals("package23")) {//영웅선택상품(페이월,일반)
                            if (heroSelectDialog == null) {
                                WindowStyle windowStyle1 = new WindowStyle();
                                windowStyle1.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                windowStyle1.stageBackground = GameUtils.stageBackGround();
                                heroSelectDialog = new HeroSelectDialog("", windowStyle1, mapDialog);
                            }
                            heroSelectDialog.init(ShopDialog.this);
                            heroSelectDialog.show(getStage(), null);
                            // setBounds runs after show(), so this size and position replace the
                            // centring that Dialog.show applies.
                            heroSelectDialog.setBounds(Assets.WIDTH / 2 - 375, Assets.HEIGHT / 2 - 250, 750f, 500f);
                        } else {
                            // The shared progress dialog carries the callback for the purchase
                            // result. It is set before show() and buy(), so it is in place when
                            // the result is reported.
                            ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                            progressBarDialog.isHide = true;
                            progressBarDialog.callback = new ProgressBarDialog.Callback() {
                                @Override
                                public void finish(String msg) {
                                    // On success, package1 keeps its button enabled and every
                                    // other product is disabled. The purchase time is then
                                    // recorded so the click check above blocks a repeat for
                                    // non-'A' products.
                                    if (packageKey.equals("package1")) {//(광고제거)전체그대로
                                        _btn.setDisabled(false);
                                    } else {//광고제거빼고비활성화
                                        _btn.setDisabled(true);
                                    }
                                    shopMap.put(packageKey, TimeUtils.millis() + "");

                                    // Removing cached dialogs from mapDialog makes the next lookup
                                    // miss, so attendance, treasure or hero-book views are not
                                    // reused from before the purchase. package20 and package24
                                    // also raise isHeroBookRefresh, but only when a hero-book
                                    // dialog was cached.
                                    if(packageKey.equals("package4")){//출석체크, 보상새로갱신
                                        if(mapDialog !=null&& mapDialog.get("attendanceDialog")!=null) {
                                            mapDialog.remove("attendanceDialog");
                                        }
                                    }else if(packageKey.equals("package17")||packageKey.equals("package18")||packageKey.equals("package19")){
                                        if (mapDialog != null && mapDialog.get("treasureDialog") != null) {
                                            mapDialog.remove("treasureDialog");
                                        }

                                    }else if(packageKey.equals("package20")||packageKey.equals("package24")){
                                        if (mapDialog != null && mapDialog.get("heroBookDialog") != null) {
                                            mapDialog.remove("heroBookDialog");
                                            GameUtils.isHeroBookRefresh=true;
                                        }
                                    }
                                }

                                // A failed purchase leaves the button and shopMap unchanged.
                                @Override
                                public void faild(String msg) {
                                }
                            };
                            progressBarDialog.show(getStage(), null);

                            // package9 and package17 are timed products. Before buying, the server
                            // time and the local time at that moment are stored encrypted in
                            // GameUtils, so serverTimeRefresh() can later add the local time
                            // elapsed since then. This runs in a posted runnable on the render
                            // thread after the progress dialog is shown.
                            if (packageKey.equals("package9") || packageKey.equals("package17")) {
                                progressBarDialog.beginMsg("Check..");
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            long milliseconds = GameUtils.commonHelper.getServerTime();
                                            // 인증
                                            GameUtils.serverTime = EncryptUtils.getInstance().encryptAES(Long.toString(milliseconds));//서버시간
                                            GameUtils.beginServerTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
                                            GameUtils.commonHelper.buy(packageKey);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                GameUtils.commonHelper.buy(packageKey);
                            }
                        }
                    } else {
                        GameUtils.commonHelper.loginGPGS();
                    }
                } else {
                    ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                    basicMessage.init(GameUtils.getLocale().get("error.connection"));
                    getStage().addActor(basicMessage);
                    GameUtils.poolArray.add(basicMessage);
                }
            }
        });
        return infoTbl;
    }

    //이벤트 상품
    public Table eventTbl(JsonValue eventInfoJson) {
        // Builds one event row with a name banner, reward lines hard-coded per key (package31,
        // package32, package33; other keys get none) and a buy button. Any shopMap entry disables
        // the button, so each event product can be bought once. The 75 unit top padding starts the
        // cells below the absolutely placed banner.
        final String key=eventInfoJson.name;

        Table infoTbl = new Table();
        infoTbl.setBackground(tblBg);
        infoTbl.left().top().padTop(75f);

        // 상품 이름
        Image nameBgImg = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
        nameBgImg.setBounds(132f, 157f, 300f, 36f);
        infoTbl.addActor(nameBgImg);
        Label nameLabel = new Label(GameUtils.getLocaleStr(eventInfoJson.getString("name")), GameUtils.getLabelStyleDefaultTextKo2());
        nameLabel.setColor(Color.GOLDENROD);
        nameLabel.setBounds(132f, 157f, 300f, 36f);
        nameLabel.setAlignment(Align.center);
        infoTbl.addActor(nameLabel);

        //상품구성
        infoTbl.row().padBottom(10f);
        Image rewardGold = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
        Image p1 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
        // Each listed branch replaces these default figures before adding the labels. For a key
        // not listed, the labels are never added.
        Label rewardGoldLabel = new Label("75,000,000", GameUtils.getLabelStyleNum1());
        Image rewardJewel = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
        Label rewardJewelLabel = new Label("7,500", GameUtils.getLabelStyleNum1());

        // package32 puts gold, jewel and stone on one line, then two chest lines whose
        // descriptions come from localized text.
        if(key.equals("package32")){
            rewardGoldLabel.setText("150,000,000");
            rewardJewelLabel.setText("30,000");

            Image rewardstone = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
            Label rewardstoneLabel = new Label("10,000", GameUtils.getLabelStyleNum1());

            infoTbl.add(rewardGold).padRight(10f).padLeft(40f);
            infoTbl.add(p1).padRight(10f);
            infoTbl.add(rewardGoldLabel).width(110f).padRight(20f);
            Image p2 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            infoTbl.add(rewardJewel).padRight(10f);
            infoTbl.add(p2).padRight(10f);
            infoTbl.add(rewardJewelLabel).width(70f).padRight(20f);
            Image p3 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            infoTbl.add(rewardstone).padRight(10f);
            infoTbl.add(p3).padRight(10f);
            infoTbl.add(rewardstoneLabel).width(70f);

            infoTbl.row().padBottom(10f);
            Image p4 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            Image ticketA = new Image(GameUtils.getAtlas("icon").findRegion("item_chest"));
            Label ticketALabel = new Label("6", GameUtils.getLabelStyleNum1());
            Label ticketADes = new Label("("+GameUtils.getLocaleStr("shop.package32.des1")+")", GameUtils.getLabelStyleDefaultTextKo2());
            ticketADes.setColor(Color.CORAL);
            infoTbl.add(ticketA).width(30f).height(30f).padLeft(40f).padRight(10f);
            infoTbl.add(p4).padRight(10f);
            Table squadB = new Table(); squadB.add(ticketALabel).padRight(15f); squadB.add(ticketADes);
            // colspan(6) lets the count and its description stretch across the columns under the
            // first line's jewel and stone cells.
            infoTbl.add(squadB).left().colspan(6);

            infoTbl.row().padBottom(10f);
            Image p5 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            Image ticketB = new Image(GameUtils.getAtlas("icon").findRegion("item_chestA"));
            Label ticketBLabel = new Label("4", GameUtils.getLabelStyleNum1());
            Label ticketBDes = new Label("("+GameUtils.getLocaleStr("shop.package32.des2")+")", GameUtils.getLabelStyleDefaultTextKo2());
            ticketBDes.setColor(Color.CORAL);
            infoTbl.add(ticketB).width(30f).height(30f).padLeft(40f).padRight(10f);
            infoTbl.add(p5).padRight(10f);
            Table squadC = new Table(); squadC.add(ticketBLabel).padRight(15f); squadC.add(ticketBDes);
            infoTbl.add(squadC).left().colspan(6);


        }else if(key.equals("package33")){
            rewardGoldLabel.setText("150,000,000");
            rewardJewelLabel.setText("30,000");

            infoTbl.add(rewardGold).padRight(10f).padLeft(40f);
            infoTbl.add(p1).padRight(10f);
            infoTbl.add(rewardGoldLabel).width(110f).padRight(20f);
            Image p2 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            infoTbl.add(rewardJewel).padRight(10f);
            infoTbl.add(p2).padRight(10f);
            infoTbl.add(rewardJewelLabel).width(70f).padRight(20f);

            infoTbl.row().padBottom(10f);
            Image p4 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            Image summonTicket = new Image(GameUtils.getAtlas("icon").findRegion("boxHero2"));
            // The localized line receives "5", followed by a multiply sign and 120, and the row
            // below states the total of 600 (5 * 120).
            Label summonTicketLabel = new Label(GameUtils.getLocale().format("shop.package33.des1", "5"), GameUtils.getLabelStyleDefaultTextKo2());
            summonTicketLabel.setColor(Color.SKY);
            Label advanceCntLabel = new Label("120", GameUtils.getLabelStyleNum1());
            advanceCntLabel.setColor(Color.SKY);
            infoTbl.add(summonTicket).width(30f).height(30f).padLeft(40f).padRight(10f);
            infoTbl.add(p4).padRight(10f);
            Table subInfo = new Table(); subInfo.add(summonTicketLabel).padRight(10f); subInfo.add(new Image(GameUtils.getAtlas("icon").findRegion("multiply"))).padRight(10f); subInfo.add(advanceCntLabel);
            infoTbl.add(subInfo).left().colspan(4);

            infoTbl.row().padBottom(10f);
            Label advanceAllCntLabel = new Label("( Total 600 )", GameUtils.getLabelStyleNum1());
            advanceAllCntLabel.setColor(Color.SKY);
            infoTbl.add(advanceAllCntLabel).colspan(6).center();

        }else if(key.equals("package31")){
            rewardGoldLabel.setText("50,000,000");
            rewardJewelLabel.setText("10,000");

            infoTbl.add(rewardGold).padRight(10f).padLeft(40f);
            infoTbl.add(p1).padRight(10f);
            infoTbl.add(rewardGoldLabel).width(110f).padRight(20f);
            Image p2 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            infoTbl.add(rewardJewel).padRight(10f);
            infoTbl.add(p2).padRight(10f);
            infoTbl.add(rewardJewelLabel).width(70f).padRight(20f);

            infoTbl.row().padBottom(5f);
            Image relicLabel = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            Table subInfo = new Table(); Label subDes = new Label(GameUtils.getLocaleStr("shop.package31.des1"), GameUtils.getLabelStyleDefaultTextKo2());
            subDes.setColor(Color.TAN);

            Label relicUpLabel = new Label("20", GameUtils.getLabelStyleNum1());
            subInfo.add(subDes).padRight(10f); subInfo.add(relicLabel).padRight(10f); subInfo.add(relicUpLabel);
            infoTbl.add(subInfo).padLeft(40f).left().colspan(6);

            infoTbl.row().padBottom(5f);
            Image increaseUp = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
            Table subRelic = new Table();
            Label subReDes = new Label(GameUtils.getLocaleStr("shop.package31.des2"), GameUtils.getLabelStyleDefaultTextKo2());
            subReDes.setColor(Color.TAN);

            Label increaseUpLabel = new Label("30", GameUtils.getLabelStyleNum1());
            subRelic.add(subReDes).padRight(10f); subRelic.add(increaseUp).padRight(10f); subRelic.add(increaseUpLabel);
            infoTbl.add(subRelic).padLeft(40f).left().colspan(6);

            infoTbl.row().padBottom(5f);
            // The total of 50 is the 20 from the first relic line plus the 30 from the second, the
            // same 20 and 30 draw counts used in buyEventRelic.
            Label advanceAllCntLabel = new Label("( Total 50 )", GameUtils.getLabelStyleNum1());
            infoTbl.add(advanceAllCntLabel).colspan(6).center();
        }


        //구매 버튼
        ImageButton buyBtn = new ImageButton(levelUpBtnSytle);  // 구매 버튼
        buyBtn.setName("btn_" + key);
        buyBtn.setBounds(385f, 30f, 160f, 70f);
        infoTbl.addActor(buyBtn);
        //구매한번 고정
        if (shopMap.get(key) != null) {
            buyBtn.setDisabled(true);
        } else {
            buyBtn.setDisabled(false);
        }

        Image jewelItem1 = new Image(GameUtils.getAtlas("icon").findRegion("icon_money"));
        jewelItem1.setPosition(7f, 20f);
        buyBtn.addActor(jewelItem1);
        String str = DataManager.getInstance().getLanguage();
        LabelStyle lableS;
        if(str.equals("ko")) {
            lableS = GameUtils.getLabelStyleDefaultTextKo2();
        }else{
            lableS = GameUtils.getLabelStyleNum1();
        }
        Label infoLabel5 = new Label(GameUtils.getLocaleStr(eventInfoJson.getString("buyData")), lableS);
        infoLabel5.setBounds(30f, 20f, 130f, 30f);
        infoLabel5.setAlignment(Align.center);
        buyBtn.addActor(infoLabel5);



        buyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton _btn = (ImageButton) actor;
                // Reads the key from the JSON node; it equals the key used for the button name.
                String _key = eventInfoJson.name;

                if (shopMap.get(_key) != null) {
                    ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                    basicMessage.init(GameUtils.getLocale().get("error.nobuy"));
                    getStage().addActor(basicMessage);
                    GameUtils.poolArray.add(basicMessage);
                    return;
                }

                if (GameUtils.commonHelper.isNetwork()) {
                    if (GameUtils.commonHelper.isSignedInGPGS()) {
                        // package31 needs getRelicAllSize(3) above 100 and a successful
                        // buyEventRelic() before buy("package31"); if either fails, error.nobuy is
                        // shown and nothing is bought. On success the callback disables the
                        // button, records the time and drops cached hero and castle dialogs. If
                        // relics were picked, it then opens ShopEventDialog with the
                        // comma-separated keys in tmpRelicKey.
                        if (_key.equals("package31")) {//유물증가
                            if(QuestManager.getInstance().getRelicAllSize(3)>100) {
                                if (buyEventRelic()) {
                                    ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                                    progressBarDialog.isHide = true;
                                    progressBarDialog.callback = new ProgressBarDialog.Callback() {
                                        @Override
                                        public void finish(String msg) {
                                            _btn.setDisabled(true);
                                            shopMap.put(_key, TimeUtils.millis() + "");
                                            if (mapDialog != null) {
                                                if (mapDialog.get("heroBookDialog") != null) {
                                                    mapDialog.remove("heroBookDialog");
                                                }
                                                if (mapDialog != null && mapDialog.get("heroDetailDialog") != null) {
                                                    mapDialog.remove("heroDetailDialog");
                                                }
                                                if (mapDialog.get("heroDialog") != null) {
                                                    mapDialog.remove("heroDialog");
                                                }
                                                if (mapDialog.get("castleDialog") != null) {
                                                    mapDialog.remove("castleDialog");
                                                }
                                            }
                                            if (tmpRelicKey.length() > 0) {
                                                if (shopEventDialog == null) {
                                                    WindowStyle windowStyle = new WindowStyle();
                                                    windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                                    windowStyle.stageBackground = GameUtils.stageBackGround();

                                                    shopEventDialog = new ShopEventDialog("", windowStyle, ShopDialog.this, mapDialog);
                                                }
                                                shopEventDialog.init(_key, tmpRelicKey);
                                                shopEventDialog.show(getStage(), null);
                                                shopEventDialog.setBounds(Assets.WIDTH / 2 - 350, Assets.HEIGHT / 2 - 300, 700f, 600f);
                                            }
                                        }

                                        @Override
                                        public void faild(String msg) {
                                        }
                                    };
                                    progressBarDialog.show(getStage(), null);
                                    GameUtils.commonHelper.buy("package31");
                                } else {
                                    ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                                    basicMessage.init(GameUtils.getLocale().get("error.nobuy"));
                                    getStage().addActor(basicMessage);
                                    GameUtils.poolArray.add(basicMessage);
                                }
                            }else{
                                ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                                basicMessage.init(GameUtils.getLocale().get("error.nobuy"));
                                getStage().addActor(basicMessage);
                                GameUtils.poolArray.add(basicMessage);
                            }

                        } else {
                            // Other event keys open ShopEventDialog with an empty relic list,
                            // sized 700 by 600 around the screen centre.
                            if (shopEventDialog == null) {
                                WindowStyle windowStyle = new WindowStyle();
                                windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                windowStyle.stageBackground = GameUtils.stageBackGround();

                                shopEventDialog = new ShopEventDialog("", windowStyle, ShopDialog.this, mapDialog);
                            }
                            shopEventDialog.init(_key, "");
                            shopEventDialog.show(getStage(), null);
                            shopEventDialog.setBounds(Assets.WIDTH / 2 - 350, Assets.HEIGHT / 2 - 300, 700f, 600f);
                        }
                    } else {
                        GameUtils.commonHelper.loginGPGS();
                    }
                } else {
                    ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                    basicMessage.init(GameUtils.getLocale().get("error.connection"));
                    getStage().addActor(basicMessage);
                    GameUtils.poolArray.add(basicMessage);
                }
            }
        });
        return infoTbl;
    }

    //Jewel Item
    public Table jewelTbl(JsonValue shopInfoJson) {
        // Builds one jewel row. No purchase record is consulted, so jewel products can be bought
        // repeatedly. The JSON fields name, des and des2 are integers here and are formatted with
        // thousands separators, e.g. 12000 becomes "12,000".
        final String key=shopInfoJson.name;
        Table infoTbl = new Table();
        infoTbl.setBackground(tblBg);
        infoTbl.left();

        // 아이콘 배경
        Image iconBgImg = new Image(GameUtils.getAtlas("gui").findRegion("ICON_colored_bg"));
        infoTbl.add(iconBgImg).width(100f).height(100f).padLeft(20f);
        // 아이콘 추가
        Image icon = new Image(GameUtils.getAtlas("icon").findRegion(shopInfoJson.getString("img")));
        icon.setPosition(35f, 20f);
        infoTbl.addActor(icon);
        // 상품 컨테이너 배경
        Image nameBgImg = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
        nameBgImg.setBounds(140f, 75f, 220f, 34f);
        infoTbl.addActor(nameBgImg);
        // 상품 이름
        String jewelStr = GameUtils.getLocale().get("other.jewel") + " x " + String.format(Locale.KOREA, "%,d", shopInfoJson.getInt("name"));
        Label nameLabel = new Label(jewelStr, GameUtils.getLabelStyleDefaultTextKo2());
        nameLabel.setBounds(140f, 75f, 240f, 34f);
        nameLabel.setAlignment(Align.center);
        infoTbl.addActor(nameLabel);
        // 상품 가격 컨테이너
        Table packageLabelTbl = new Table();
        packageLabelTbl.setBounds(142.5f, 15f, 200f, 60f);
        // 기본 보유 보석
        String desc1 = GameUtils.getLocale().get("other.jewel") + " " + String.format(Locale.KOREA, "%,d", shopInfoJson.getInt("des"));
        Label packageDescLabel1 = new Label(desc1, GameUtils.getLabelStyleDefaultTextKo2());
        packageDescLabel1.setColor(Color.WHITE);
        packageDescLabel1.setAlignment(Align.right);
        packageDescLabel1.setFontScale(0.95f);
        // + 기호
        Label pLabel = new Label("+", GameUtils.getLabelStyleDefaultTextKo2());
        pLabel.setAlignment(Align.center);

        // 보너스 보석
        String bonusStr = GameUtils.getLocale().get("other.bonus") + " " + String.format(Locale.KOREA, "%,d", shopInfoJson.getInt("des2"));
        Label packageBonusLabel = new Label(bonusStr, GameUtils.getLabelStyleDefaultTextKo2());
        packageBonusLabel.setColor(Color.GOLD);
        packageBonusLabel.setAlignment(Align.left);
        packageBonusLabel.setFontScale(0.95f);
        // 라벨 컨테이너에 라벨 추가
        packageLabelTbl.add(packageDescLabel1).width(90f);
        packageLabelTbl.add(pLabel).width(30f);
        packageLabelTbl.add(packageBonusLabel).width(90f);
        infoTbl.addActor(packageLabelTbl);
        //보석구입 버튼
        ImageButton buyBtn = new ImageButton(levelUpBtnSytle);  // 구매 버튼
        buyBtn.setName("btn_" + key);
        buyBtn.setBounds(385f, 10f, 160f, 110f);
        infoTbl.addActor(buyBtn);
        //버튼 라벨
        Label infoLabel1 = new Label(GameUtils.getLocale().get("other.buy"), GameUtils.getLabelStyleDefaultTextKo());
        infoLabel1.setPosition(0f, 65f);
        infoLabel1.setWidth(160f);
        infoLabel1.setAlignment(Align.center);
        buyBtn.addActor(infoLabel1);
        //가격 아이콘
        Image jewelItem1 = new Image(GameUtils.getAtlas("icon").findRegion("icon_money"));
        jewelItem1.setPosition(7f, 23f);
        buyBtn.addActor(jewelItem1);
        //가격
        String str = DataManager.getInstance().getLanguage();
        LabelStyle lableS;
        if(str.equals("ko")) {
            lableS = GameUtils.getLabelStyleDefaultTextKo2();
        }else{
            lableS = GameUtils.getLabelStyleNum1();
        }
        Label infoLabel5 = new Label(GameUtils.getLocaleStr(shopInfoJson.getString("buyData")), lableS);
        infoLabel5.setBounds(30f, 23f, 130f, 30f);
        infoLabel5.setAlignment(Align.center);
        buyBtn.addActor(infoLabel5);
        //보석구입
        buyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String name = shopInfoJson.name;

                // Uses the same network-then-sign-in gate as packages, and shows the progress
                // dialog before buy(name).
                if (GameUtils.commonHelper.isNetwork()) {
                    if (GameUtils.commonHelper.isSignedInGPGS()) {
                        ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                        progressBarDialog.isHide = true;
                        progressBarDialog.show(getStage(), null);
                        GameUtils.commonHelper.buy(name);

                    } else {
                        GameUtils.commonHelper.loginGPGS();
                    }
                } else {
                    ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                    basicMessage.init(GameUtils.getLocale().get("error.connection"));
                    getStage().addActor(basicMessage);
                    GameUtils.poolArray.add(basicMessage);
                }
            }
        });
        return infoTbl;
    }

    //Box Item
    public Table boxTbl(JsonValue shopInfoJson) {

        // Builds one box row sold for in-game currency: jewels, or stone for boxItem4. A click
        // deducts the price locally and grants the reward at once, without a store call.
        // rewardType selects an item summon ('I' or 'A'), a gold reward ('G') or hero grade
        // experience (any other type).
        final String key=shopInfoJson.name;
        char rewardType = shopInfoJson.getChar("rewardType");
        int gameStage = DataManager.getInstance().getDefenceLastClearWave();
        // Gold reward is fixed from the last cleared wave when the row is built:
        // ((wave*30)/50)*2500 + 100000, using integer division. Wave 7 gives 210/50 = 4, then
        // 4*2500 + 100000 = 110000; wave 100 gives 250000; wave 0 gives 100000. The click uses
        // this captured value, so it changes only when the row is built again.
        final int reward = ((gameStage * 30) / 50) * 2500 + 100000;
        Table infoTbl = new Table();
        infoTbl.setName("tbl_" + key);
        infoTbl.setBackground(tblBg);
        infoTbl.left();

        // 아이콘 배경
        Image iconBgImg = new Image(GameUtils.getAtlas("gui").findRegion("ICON_colored_bg"));
        infoTbl.add(iconBgImg).width(100f).height(100f).padLeft(20f);
        // 아이콘 추가
        Image icon = new Image(GameUtils.getAtlas("icon").findRegion(shopInfoJson.getString("img")));
        icon.setPosition(30f, 25f);
        infoTbl.addActor(icon);
        // 상품 컨테이너 배경

        Image nameBgImg = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
        nameBgImg.setBounds(140f, 75f, 220f, 34f);
        infoTbl.addActor(nameBgImg);

        // 상품 이름
        Label nameLabel = new Label(GameUtils.getLocale().get(shopInfoJson.getString("name")), GameUtils.getLabelStyleDefaultTextKo2());
        nameLabel.setBounds(140f, 75f, 220f, 34f);
        nameLabel.setAlignment(Align.center);
        infoTbl.addActor(nameLabel);

        // 상품 정보
        String desStr;
        // Gold boxes show the computed reward, e.g. "250,000" followed by the localized gold word;
        // other boxes show their localized des text.
        if (rewardType == 'G') {
            desStr = String.format(Locale.KOREA, "%,d", reward) + " " + GameUtils.getLocale().get("other.reward.gold1");
        } else {
            desStr = GameUtils.getLocale().get(shopInfoJson.getString("des"));
        }

        // boxItem1, boxItem2 and boxItem4 get a one-line description plus an odds button; every
        // other box gets a taller description area.
        if(key.equals("boxItem1") || key.equals("boxItem2")||key.equals("boxItem4")){
            Label packageDescLabel1 = new Label(desStr, GameUtils.getLabelStyleDefaultTextKo2());
            packageDescLabel1.setBounds(130f, 50f, 230f, 20f);
            packageDescLabel1.setAlignment(Align.center);
            packageDescLabel1.setColor(Color.WHITE);
            infoTbl.addActor(packageDescLabel1);

            ImageTextButton moreBtn = new ImageTextButton(GameUtils.getLocale().get("other.showRandom"), packageDetailStyle);
            if (DataManager.getInstance().getLanguage().equals("ko")) {
                moreBtn.setBounds(200f, 15f, 100f, 30f);
            } else {
                moreBtn.setBounds(180f, 15f, 140f, 30f);
            }
            infoTbl.addActor(moreBtn);

            // Odds panel laid over the icon area and hidden until the odds button is pressed.
            final Table packageShowTbl = new Table().center();
            packageShowTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Attendance_Counting_bg"))));
            packageShowTbl.setBounds(15f, 10f, 110f, 110f);
            packageShowTbl.setVisible(false);

            // The stated odds sum to 100: 80 and 20 for boxItem4, and 70, 25, 4 and 1 for the
            // others.
            if (key.equals("boxItem4")) {
                Label scrollInfo1 = new Label(GameUtils.getLocale().get("item.gradeN")+" 80%", GameUtils.getLabelStyleDefaultTextKo2());
                Label scrollInfo2 = new Label(GameUtils.getLocale().get("item.gradeM")+" 20%", GameUtils.getLabelStyleDefaultTextKo2()); scrollInfo2.setColor(0.2f, 0.35f, 1f, 1f);
                packageShowTbl.add(scrollInfo1).padBottom(1.5f).row(); packageShowTbl.add(scrollInfo2).padBottom(1.5f);
            }else {
                Label scrollInfo2 = new Label(GameUtils.getLocale().get("item.gradeM")+" 70%", GameUtils.getLabelStyleDefaultTextKo2()); scrollInfo2.setColor(0.2f, 0.35f, 1f, 1f);
                Label scrollInfo3 = new Label(GameUtils.getLocale().get("item.gradeR")+" 25%", GameUtils.getLabelStyleDefaultTextKo2()); scrollInfo3.setColor(Color.PURPLE);
                Label scrollInfo4 = new Label(GameUtils.getLocale().get("item.gradeU")+" 4%", GameUtils.getLabelStyleDefaultTextKo2()); scrollInfo4.setColor(Color.GOLDENROD);
                Label scrollInfo5 = new Label(GameUtils.getLocale().get("item.gradeL")+" 1%", GameUtils.getLabelStyleDefaultTextKo2()); scrollInfo5.setColor(Color.CORAL);
                packageShowTbl.add(scrollInfo2).padBottom(1.5f).row(); packageShowTbl.add(scrollInfo3).padBottom(1.5f).row();
                packageShowTbl.add(scrollInfo4).padBottom(1.5f).row(); packageShowTbl.add(scrollInfo5);
            }

            infoTbl.addActor(packageShowTbl);
            // Uses an InputListener so the panel shows only while the button is held. touchDown
            // must return true for scene2d to deliver the matching touchUp that hides the panel.
            moreBtn.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    packageShowTbl.setVisible(true);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    packageShowTbl.setVisible(false);
                }
            });
        }else {
            Label packageDescLabel1 = new Label(desStr, GameUtils.getLabelStyleDefaultTextKo2());
            packageDescLabel1.setBounds(130f, 15f, 230f, 60f);
            packageDescLabel1.setAlignment(Align.center);
            packageDescLabel1.setColor(Color.WHITE);
            infoTbl.addActor(packageDescLabel1);

            // .. 영웅 아이템 겹치는거 추가..
            if (key.equals("boxHero3") && isBoxHeroEvent) {
                String hero=GameUtils.getShopHeroBoxEvent();
                if(!hero.equals("")){
                    packageDescLabel1.setBounds(130f, 50f, 230f, 20f);
                    String heroType = GameUtils.getLocaleStr("hero." + hero.split(",")[0]);
                    String rateDes=hero.split(",")[1];

                    rateDes=heroType+" "+GameUtils.getLocaleStr("other.chance")+" 30%"+" ("+rateDes+" )";
                    Label chanceDes = new Label(rateDes, GameUtils.getLabelStyleDefaultTextKo4());
                    chanceDes.setBounds(130f, 25f, 230f, 20f);
                    chanceDes.setAlignment(Align.center);
                    chanceDes.setColor(Color.GOLD);
                    infoTbl.addActor(chanceDes);
                }
            }
        }
       //보석구입
       ImageButton buyBtn = new ImageButton(levelUpBtnSytle);  // 구매 버튼
        buyBtn.setName("btn_" + key);
        buyBtn.setBounds(385f, 10f, 160f, 110f);
        infoTbl.addActor(buyBtn);

        Label infoLabel1 = new Label(GameUtils.getLocale().get("other.buy"), GameUtils.getLabelStyleDefaultTextKo());
        infoLabel1.setPosition(0f, 65f);
        infoLabel1.setWidth(160f);
        infoLabel1.setAlignment(Align.center);
        buyBtn.addActor(infoLabel1);

        // The price icon matches the currency: stone for boxItem4, jewel otherwise.
        String itemKey="icon_jewel";
        if(key.equals("boxItem4")) {
            itemKey="stone";
        }
        Image jewelItem1 = new Image(GameUtils.getAtlas("icon").findRegion(itemKey));
        jewelItem1.setPosition(7f, 23f);
        buyBtn.addActor(jewelItem1);


        // buyData is shown as given here and parsed as an int on click, so box rows need a plain
        // integer in it.
        Label infoLabel5 = new Label(shopInfoJson.getString("buyData"), GameUtils.getLabelStyleNum1());
        infoLabel5.setBounds(30f, 23f, 130f, 30f);
        infoLabel5.setAlignment(Align.center);
        buyBtn.addActor(infoLabel5);

        buyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton _btn = (ImageButton) actor;

                // Balances are read as strings and parsed, and for boxItem4 the stone balance
                // replaces the jewel balance. The price is compared against that balance before
                // anything is spent.
                String jewel = DataManager.getInstance().getJewel(false);
                long jewelLong = Long.parseLong(jewel);

                if(key.equals("boxItem4")){
                    String stone = DataManager.getInstance().getStone(false);
                    jewelLong = Long.parseLong(stone);
                }

                int bPrice = shopInfoJson.getInt("buyData");
                // Not enough currency: show error.stone or error.jewel, refresh and stop with
                // nothing deducted.
                if (bPrice > jewelLong) {
                    ToastMessage basicMessage = Pools.obtain(ToastMessage.class);

                    if(key.equals("boxItem4")){
                        basicMessage.init(GameUtils.getLocale().get("error.stone"));
                    }else {
                        basicMessage.init(GameUtils.getLocale().get("error.jewel"));
                    }

                    getStage().addActor(basicMessage);
                    GameUtils.poolArray.add(basicMessage);

                    refresh();
                    return;
                } else {
                    try {
                        char rType = shopInfoJson.getChar("rewardType");

                        // Item boxes check inventory space first. At or above getItemMaxCnt the
                        // purchase stops with error.itemMax before any currency is spent.
                        if (rType == 'I' || rType == 'A') {
                            if (DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()) {
                                ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                                basicMessage.init(GameUtils.getLocale().get("error.itemMax"), 3f);
                                getStage().addActor(basicMessage);
                                GameUtils.poolArray.add(basicMessage);
                                return;
                            }

                            // boxItem4 spends stone, summons the item named by
                            // getRaidRandomItem(0, 20f) and refreshes the stone label. Other item
                            // boxes spend jewels and summon using the box's rewardType.
                            if(key.equals("boxItem4")) {
                                DataManager.getInstance().setStone(false, bPrice);
                                JsonValue poolJson =DataManager.getInstance().getRaidRandomItem(0, 20f);
                                GameUtils.itemSummon(mapDialog, getStage(), 'I', 'N', poolJson.name, "");
                                TextManager.getInstance().refreshLabelStone();
                            }else {
                                DataManager.getInstance().setJewel(false, bPrice);//보석삭감
                                GameUtils.itemSummon(mapDialog, getStage(), rType, 'R', "", "");
                            }
                            // If a hero detail dialog is cached and has built its item table, its
                            // items are refreshed; exceptions from that refresh are ignored.
                            if(mapDialog.get("heroDetailDialog") !=null){//아이템구매시 새로고침..
                                HeroDetailDialog hdd = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                if (hdd.itemMainTbl != null) {
                                    try {
                                        hdd.itemAllRefresh('A');
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }else if (rType == 'G') {//골드상품
                            // Gold box: jewels are spent, then InfiniteRewardAgainDialog shows the
                            // captured reward. The reward is passed as a JSON string built here,
                            // e.g. {"name": "<box name>", "reward": [{"type": "G", "reward":
                            // "250000"}]}.
                            DataManager.getInstance().setJewel(false, bPrice);

                            if (infiniteRewardAgainDialog == null) {
                                WindowStyle windowStyle = new WindowStyle();
                                windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                windowStyle.stageBackground = GameUtils.stageBackGround();

                                infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, null);
                            }
                            String name = GameUtils.getLocaleStr("shop.boxItem3");
                            String gold = Integer.toString(reward);
                            StringBuffer sk = new StringBuffer();
                            sk.append("{ \"name\" : ").append("\"").append(name).append("\", \"reward\" : [ ");
                            sk.append("{\"type\" : \"G\", \"reward\" : \"").append(gold).append("\" } ").append(" ] }");

                            JsonReader reader = new JsonReader();
                            JsonValue json = reader.parse(sk.toString());
                            // The dialog is built once with a null map and reused; the mode and
                            // zero arguments are passed through as given.
                            infiniteRewardAgainDialog.init('C', json, 0, 0, 0);
                            infiniteRewardAgainDialog.show(getStage(), null);
                            infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500f, 340f);
                        } else {
                            // Hero boxes: reward must be a "min-max" range such as "10-20".
                            // MathUtils.random(min, max) includes both ends, so that range yields
                            // 10 to 20 grade experience. A reward without "-" shows error.again
                            // and charges nothing.
                            char grade = shopInfoJson.getChar("gradeType");
                            String rewardLevel = shopInfoJson.getString("reward");

                            String rewardCountStr = shopInfoJson.getString("reward");

                            if (rewardCountStr.indexOf("-") > -1) {
                                String[] rewardCnt = rewardCountStr.split("-");
                                int min = Integer.parseInt(rewardCnt[0]);
                                int max = Integer.parseInt(rewardCnt[1]);

                                int rewardCount = MathUtils.random(min, max);
                                // The evolve table supplies each grade's gradeMax, used below to
                                // detect a hero reaching its grade limit.
                                JsonValue json = DataManager.getInstance().getOtherLevelTbl().get("evolveTbl").get("evolve");

                                JsonValue randomHero=null;
                                boolean isEvent=false;
                                // For grade 'B' boxes with an active event hero,
                                // getPercentageFloat(3f) decides whether the hero named in the
                                // first field of the pair is used. Otherwise a random hero of the
                                // box grade is drawn.
                                if(grade=='B' && isBoxHeroEvent) {
                                    String hero=GameUtils.getShopHeroBoxEvent();
                                    if(!hero.equals("")){
                                        if(GameUtils.getPercentageFloat(3f)){
                                            randomHero = DataManager.getInstance().getHeroJson(hero.split(",")[0]);
                                            isEvent=true;
                                        }
                                    }
                                }
                                if(!isEvent){
                                    randomHero = DataManager.getInstance().getRandomHero('A', grade);
                                }
                                String heroType = randomHero.name;
                                // Hero rows are keyed by an encrypted id from
                                // GameUtils.encryptHeroId; a row found means the hero is already
                                // owned.
                                String lastId = GameUtils.encryptHeroId.get(heroType);
                                DatabaseCursor cursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp", "id='" + lastId + "'");

                                if (cursor.next()) {
                                    // The price is deducted only after the hero row lookup, in
                                    // both the owned-hero and new-hero branches.
                                    DataManager.getInstance().setJewel(false, bPrice);

                                    String getGrade = EncryptUtils.getInstance().decryptAES(cursor.getString("grade"));
                                    String gradeExp = EncryptUtils.getInstance().decryptAES(cursor.getString("gradeExp"));
                                    // Owned hero: gradeExp is decrypted, the drawn count is added,
                                    // and the sum is encrypted and written back. For example, 40
                                    // plus 15 gives 55.
                                    int ge = Integer.parseInt(gradeExp) + rewardCount;
                                    gradeExp = EncryptUtils.getInstance().encryptAES(Integer.toString(ge));

                                    DataManager.getInstance().updateHeroUpdate("gradeExp", gradeExp, GameUtils.encryptHeroId.get(heroType));

                                    // 레벨업 영웅 도감 체크
                                    int _max = json.get(getGrade).getInt("gradeMax");
                                    if(ge >= _max && !getGrade.equals("8")) {
                                        if(heroBookmark != null) {
                                            heroBookmark.setVisible(true);
                                        } else {
                                            GameUtils.isHeroBookRefresh = true;
                                        }
                                    }
                                    if (mapDialog != null) {
                                        ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
                                        itemSummonDialog.init(randomHero, rewardCount, key);
                                        itemSummonDialog.show(getStage(), null);
                                        itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0f, 600f, 700f);
                                    }
                                    HeroBookDialog heroBook = (HeroBookDialog) mapDialog.get("heroBookDialog");
                                    if (heroBook != null) {
                                        heroBook.heroRefresh(heroType);
                                    }
                                    // Quest progress 'B' by 1 is recorded only in the owned-hero
                                    // branch.
                                    QuestManager.getInstance().setQuestData('B', 1);
                                } else {//영웅새로 추가
                                    DataManager.getInstance().setJewel(false, bPrice);

                                    // New hero: insertHeroSql fills the builder with SQL,
                                    // updateDataInfo runs it, and gradeExp is then set to the
                                    // drawn count alone.
                                    StringBuilder sb = new StringBuilder();
                                    DataManager.getInstance().insertHeroSql(randomHero, sb);
                                    DataManager.getInstance().updateDataInfo(sb.toString());

                                    String gradeExp = EncryptUtils.getInstance().encryptAES(Integer.toString(rewardCount));
                                    DataManager.getInstance().updateHeroUpdate("gradeExp", gradeExp, GameUtils.encryptHeroId.get(heroType));


                                    if (mapDialog != null) {
                                        ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
                                        itemSummonDialog.init(randomHero, rewardCount, key);
                                        itemSummonDialog.show(getStage(), null);
                                        itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0f, 600f, 700f);
                                    }
                                    HeroBookDialog heroBook = (HeroBookDialog) mapDialog.get("heroBookDialog");
                                    if (heroBook != null) {
                                        heroBook.heroRefresh(heroType);
                                    }
                                }
                            } else {
                                ToastMessage basicMessage = Pools.obtain(ToastMessage.class);
                                basicMessage.init(GameUtils.getLocale().get("error.again"));
                                getStage().addActor(basicMessage);
                                GameUtils.poolArray.add(basicMessage);
                                return;
                            }
                        }
                        // Reached by every branch that did not return early: the jewel label and
                        // this dialog are refreshed, even after stone purchases.
                        TextManager.getInstance().refreshLabelJewel();
                        refresh();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        return infoTbl;
    }

    /**
     * Only delegates to WindowDialog. The box purchase paths call it after insufficient funds and
     * after a successful buy.
     */
    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Overlay listing the ten heroes of package20 at 70 each, plus its gold and jewel amounts. It
     * is built once and cached; each call re-attaches it to the content table, and the confirm
     * button detaches it.
     */
    public void showPackageBeginHeroTbl1(String packageId) {
        if (packageBeginHeroTbl == null) {
            packageBeginHeroTbl = new Table().padTop(55f);
            packageBeginHeroTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
            packageBeginHeroTbl.setBounds(15f, 150f, 570f, 390f);

            Image nameBgImg = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
            nameBgImg.setBounds(175f, 330f, 220f, 34f);
            packageBeginHeroTbl.addActor(nameBgImg);
            Label nameLabel = new Label(GameUtils.getLocaleStr("shop.package20"), GameUtils.getLabelStyleDefaultTextKo2());
            nameLabel.setBounds(175f, 330f, 220f, 34f);
            nameLabel.setAlignment(Align.center);
            packageBeginHeroTbl.addActor(nameLabel);

            String[] arr={"darkMage","fireMage","swordsman","buffMage","warlord","knight","magic2","ballista","tesla1","pet1"};

            int g=65;
            String amount="70";
            Table heroTbl1 = new Table();
            heroTbl1.setBounds(5f, 130f, 570f, 200f);
            // Casting 65 and 66 to char gives 'A' and 'B', so each panel uses the "heroPanelA" or
            // "heroPanelB" region. The row break after index 4 lays the ten panels out as two rows
            // of five.
            for(int i=0; i<arr.length; i++){
                g=65;
                if(arr[i].equals("darkMage")||arr[i].equals("fireMage")||
                        arr[i].equals("swordsman")||arr[i].equals("buffMage")||
                        arr[i].equals("warlord")||arr[i].equals("warlord")||arr[i].equals("tesla1")) {
                    g=66;
                }

                Table heroPanel = new Table();
                heroPanel.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel" + (char)g))));
                heroTbl1.add(heroPanel).width(80f).height(80f).padRight(10f);
                if(i==4){heroTbl1.row();}

                Image icon = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + arr[i]));
                icon.setBounds(5f, 5f, 70f, 70f);
                heroPanel.addActor(icon);

                Label amountLabel = new Label("X " + amount, GameUtils.getLabelStyleNum2());
                amountLabel.setBounds(0f, 0f, 70f, 20f);
                amountLabel.setAlignment(Align.center);
                heroPanel.addActor(amountLabel);
            }
            packageBeginHeroTbl.addActor(heroTbl1);

            ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
            style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
            style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
            style.font = Assets.defaultFont;
            ImageTextButton respondBtn = new ImageTextButton(GameUtils.getLocale().get("other.confirm"), style);
            respondBtn.setBounds(445f, 20f, 100f, 50f);
            packageBeginHeroTbl.addActor(respondBtn);

            respondBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    packageBeginHeroTbl.remove();
                }
            });

            Image rewardGold = new Image(GameUtils.getAtlas("icon").findRegion("boxGold"));
            Image p1 = new Image(GameUtils.getAtlas("icon").findRegion("shopJewel3"));
            Image p2 = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));

            Label rewardGoldLabel = new Label("50,000,000", GameUtils.getLabelStyleNum1());
            Label rewardJewelLabel = new Label("10,000", GameUtils.getLabelStyleNum1());
            Table beginItemList = new Table();
            beginItemList.setBounds(5f, 25f, 570f, 100f);
            beginItemList.add(rewardGold).padRight(15f);
            beginItemList.add(p2).padRight(15f);
            beginItemList.add(p1);
            beginItemList.row();
            beginItemList.add(rewardGoldLabel).padRight(15f).padTop(10f);
            beginItemList.add();
            beginItemList.add(rewardJewelLabel).padTop(10f);
            packageBeginHeroTbl.addActor(beginItemList);
        }
        getContentTable().addActor(packageBeginHeroTbl);
    }
    /**
     * Same layout and caching as showPackageBeginHeroTbl1, but with package24's hero list, 210 per
     * hero and larger gold and jewel amounts.
     */
    public void showPackageBeginHeroTbl2(String packageId) {
        if (packageBeginHeroTbl2 == null) {
            packageBeginHeroTbl2 = new Table().padTop(55f);
            packageBeginHeroTbl2.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
            packageBeginHeroTbl2.setBounds(15f, 150f, 570f, 390f);

            Image nameBgImg = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
            nameBgImg.setBounds(175f, 330f, 220f, 34f);
            packageBeginHeroTbl2.addActor(nameBgImg);
            Label nameLabel = new Label(GameUtils.getLocaleStr("shop.package24"), GameUtils.getLabelStyleDefaultTextKo2());
            nameLabel.setBounds(175f, 330f, 220f, 34f);
            nameLabel.setAlignment(Align.center);
            packageBeginHeroTbl2.addActor(nameLabel);

            String[] arr={"darkMage","fireMage","swordsman","buffMage","warlord","knight","magic1","magma","tesla3","pet1"};

            int g=65;
            String amount="210";
            Table heroTbl1 = new Table();
            heroTbl1.setBounds(5f, 130f, 570f, 200f);
            for(int i=0; i<arr.length; i++){
                g=65;
                if(arr[i].equals("magma")||arr[i].equals("darkMage")||arr[i].equals("fireMage")||
                        arr[i].equals("swordsman")||arr[i].equals("buffMage")||
                        arr[i].equals("warlord")||arr[i].equals("warlord")||arr[i].equals("magic1")
                 || arr[i].equals("tesla1") ||  arr[i].equals("tesla3")) {
                    g=66;
                }

                Table heroPanel = new Table();
                heroPanel.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel" + (char)g))));
                heroTbl1.add(heroPanel).width(80f).height(80f).padRight(10f);
                if(i==4){heroTbl1.row();}

                Image icon = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + arr[i]));
                icon.setBounds(5f, 5f, 70f, 70f);
                heroPanel.addActor(icon);

                Label amountLabel = new Label("X " + amount, GameUtils.getLabelStyleNum2());
                amountLabel.setBounds(0f, 0f, 70f, 20f);
                amountLabel.setAlignment(Align.center);
                heroPanel.addActor(amountLabel);
            }
            packageBeginHeroTbl2.addActor(heroTbl1);

            ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
            style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
            style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
            style.font = Assets.defaultFont;
            ImageTextButton respondBtn = new ImageTextButton(GameUtils.getLocale().get("other.confirm"), style);
            respondBtn.setBounds(445f, 20f, 100f, 50f);
            packageBeginHeroTbl2.addActor(respondBtn);

            respondBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    packageBeginHeroTbl2.remove();
                }
            });

            Image rewardGold = new Image(GameUtils.getAtlas("icon").findRegion("boxGold"));
            Image p1 = new Image(GameUtils.getAtlas("icon").findRegion("shopJewel4"));
            Image p2 = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));

            Label rewardGoldLabel = new Label("150,000,000", GameUtils.getLabelStyleNum1());
            Label rewardJewelLabel = new Label("30,000", GameUtils.getLabelStyleNum1());
            Table beginItemList = new Table();
            beginItemList.setBounds(5f, 25f, 570f, 100f);
            beginItemList.add(rewardGold).padRight(15f);
            beginItemList.add(p2).padRight(15f);
            beginItemList.add(p1);
            beginItemList.row();
            beginItemList.add(rewardGoldLabel).padRight(15f).padTop(10f);
            beginItemList.add();
            beginItemList.add(rewardJewelLabel).padTop(10f);
            packageBeginHeroTbl2.addActor(beginItemList);
        }
        getContentTable().addActor(packageBeginHeroTbl2);
    }

    /**
     * Shared detail overlay for SP packages other than package20 and package24. The table is built
     * once with empty labels. Each call rewrites the five amounts and the title for package2,
     * package3 or package14; any other id keeps the text left by the previous call.
     */
    public void showpackageDetailTbl1(String packageId) {
        if (packageDetailTbl1 == null) {
            packageDetailTbl1 = new Table().padTop(50f).center();
            packageDetailTbl1.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
            packageDetailTbl1.setBounds(15f, 150f, 570f, 410f);

            Image nameBgImg = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
            nameBgImg.setBounds(175f, 340f, 220f, 34f);
            packageDetailTbl1.addActor(nameBgImg);
            packageTitle = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
            packageTitle.setBounds(175f, 340f, 220f, 34f);
            packageTitle.setAlignment(Align.center);
            packageDetailTbl1.addActor(packageTitle);

            Image rewardGold = new Image(GameUtils.getAtlas("icon").findRegion("boxGold"));
            Image p1 = new Image(GameUtils.getAtlas("icon").findRegion("shopJewel3"));
            Image p2 = new Image(GameUtils.getAtlas("icon").findRegion("package1"));
            Image p3 = new Image(GameUtils.getAtlas("icon").findRegion("TrophyIcons1"));
            Image p4 = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
            Image p5 = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
            // Five-column grid: icons in columns 0, 2 and 4 separated by plus images, with amounts
            // below. A second icon row fills columns 1 to 3 with its amounts, and the confirm
            // button spans all five columns.
            packageDetailTbl1.add(rewardGold).padRight(15f);
            packageDetailTbl1.add(p5).padRight(15f);
            packageDetailTbl1.add(p1).padRight(15f);
            p5 = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
            packageDetailTbl1.add(p5).padRight(15f);
            packageDetailTbl1.add(p2).padRight(15f);
            packageDetailTbl1.row();

            rewardLabel1 = new Label("", GameUtils.getLabelStyleNum1());
            rewardLabel2 = new Label("", GameUtils.getLabelStyleNum1());
            rewardLabel3 = new Label("", GameUtils.getLabelStyleNum1());
            rewardLabel4 = new Label("", GameUtils.getLabelStyleNum1());
            rewardLabel5 = new Label("", GameUtils.getLabelStyleNum1());

            packageDetailTbl1.add(rewardLabel1).padTop(10f);
            packageDetailTbl1.add();
            packageDetailTbl1.add(rewardLabel2).padTop(10f);
            packageDetailTbl1.add();
            packageDetailTbl1.add(rewardLabel3).padTop(10f);
            packageDetailTbl1.row();

            packageDetailTbl1.add();
            packageDetailTbl1.add(p3).padTop(10f);
            p5 = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
            packageDetailTbl1.add(p5).padTop(10f);
            packageDetailTbl1.add(p4).width(40f).height(40f).center().padTop(10f);
            packageDetailTbl1.add();
            packageDetailTbl1.row();

            packageDetailTbl1.add();
            packageDetailTbl1.add(rewardLabel4).padTop(10f);
            packageDetailTbl1.add();
            packageDetailTbl1.add(rewardLabel5).padTop(10f);
            packageDetailTbl1.add();
            packageDetailTbl1.row();


            ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
            style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
            style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
            style.font = Assets.defaultFont;
            ImageTextButton respondBtn = new ImageTextButton(GameUtils.getLocale().get("other.confirm"), style);
            packageDetailTbl1.add(respondBtn).width(100f).height(50f).colspan(5).center().padTop(20f).padLeft(27f);

            respondBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    packageDetailTbl1.remove();
                }
            });
        }
        //텍스트세팅
        if (packageId.equals("package2")) {
            rewardLabel1.setText("50,000,000");
            rewardLabel2.setText("10,000");
            rewardLabel3.setText("10,000");
            rewardLabel4.setText("10,000");
            rewardLabel5.setText("10,000");
            packageTitle.setText(GameUtils.getLocale().get("shop.package2"));
        } else if (packageId.equals("package3")) {
            rewardLabel1.setText("150,000,000");
            rewardLabel2.setText("30,000");
            rewardLabel3.setText("30,000");
            rewardLabel4.setText("30,000");
            rewardLabel5.setText("30,000");
            packageTitle.setText(GameUtils.getLocale().get("shop.package3"));
        } else if (packageId.equals("package14")) {
            rewardLabel1.setText("250,000,000");
            rewardLabel2.setText("50,000");
            rewardLabel3.setText("50,000");
            rewardLabel4.setText("50,000");
            rewardLabel5.setText("50,000");
            packageTitle.setText(GameUtils.getLocale().get("shop.package14"));
        }
        getContentTable().addActor(packageDetailTbl1);
    }

    /**
     * Detaches any attached overlay, using a non-null getStage() as the test for attached. With
     * nothing shown it does nothing.
     */
    public void hidePackageDetailTbl() {
        if (packageDetailTbl1 != null && packageDetailTbl1.getStage() != null) packageDetailTbl1.remove();
        if (packageBeginHeroTbl != null && packageBeginHeroTbl.getStage() != null) packageBeginHeroTbl.remove();
        if (packageBeginHeroTbl2 != null && packageBeginHeroTbl2.getStage() != null) packageBeginHeroTbl2.remove();
    }

    /**
     * Rebuilds serverTime from two encrypted GameUtils values: the server millis fetched at some
     * moment and the local millis at that same moment. Adding the local time elapsed since then
     * gives the current server time; for example, 1,000,000 fetched with 500,000 elapsed locally
     * gives 1,500,000. Parse failures are thrown to the caller, which prints them.
     */
    public void serverTimeRefresh() throws Exception {//인증 서버 시간 (1초마다 1000체크 할것임)
        long beginTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
        serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
        if (serverTime > 0) {//오래하고있다면...
            long delayTime = TimeUtils.millis() - beginTime;
            serverTime += delayTime;
        }
        // Setting checkTime to 0 makes the next draw() tick at once.
        checkTime = 0;
    }

    /**
     * After the normal show, loads the stored start times of the buff package, package17 and
     * package23 (an empty string means none). It then finds their description labels in
     * packageScrollPane, so init() must have run. If any time exists, the countdown is armed and a
     * server time is fetched or extrapolated.
     */
    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSoundUiClick();

        Dialog dialog = super.show(stage, action);

        String packageTime = DataManager.getInstance().getBuffPackage();

        String packageTime17 = DataManager.getInstance().getHeroPackage("package17");
        String packageTime23 = DataManager.getInstance().getHeroPackage("package23");

        // All three parses share one try, so an error stops the remaining parses but the check is
        // still armed below.
        if(!packageTime.equals("")||!packageTime17.equals("")||!packageTime23.equals("")) {
            try {
                if (!packageTime.equals("")) {
                    buffPackageTime = Long.parseLong(packageTime);
                    // findActor searches the pane's descendants by the name that packageTbl set.
                    desInfobuff = (Label) packageScrollPane.findActor("desInfo_package9");
                }
                if (!packageTime17.equals("")) {
                    heroPackageTime = Long.parseLong(packageTime17);
                    desInfoHero = (Label) packageScrollPane.findActor("desInfo_package17");
                }
                if (!packageTime23.equals("")) {
                    heroChoicePackageTime = Long.parseLong(packageTime23);
                    desInfoChoiceHero = (Label) packageScrollPane.findActor("desInfo_package23");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            isServerCheck = true;

            // Fetches only when no server time is cached and some parsed start time is positive.
            // Without network nothing happens, so serverTime stays 0 and draw() shows no
            // countdown. The else branch covers a cached server time, or no positive start time.
            if (GameUtils.serverTime == null&&(buffPackageTime > 0||heroPackageTime>0||heroChoicePackageTime > 0)) {
                if (GameUtils.commonHelper.isNetwork()) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long milliseconds = GameUtils.commonHelper.getServerTime();
                                GameUtils.serverTime = EncryptUtils.getInstance().encryptAES(Long.toString(milliseconds));
                                GameUtils.beginServerTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
                                serverTimeRefresh();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }  else {
                try {
                    serverTimeRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dialog;
    }

    @Override
    public void hide (Action action) {
        // Overlays are removed before hiding so the next show() starts on the plain list.
        hidePackageDetailTbl();
        super.hide(action);
    }

    /**
     * Besides drawing, does two jobs each frame: it consumes the GameUtils.packageId hand-off, and
     * once a second it advances serverTime and updates or expires the three timed packages.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (GameUtils.packageId != null) {
            try {
                String packgeId = GameUtils.packageId;
                // Cleared before use so the hand-off is processed once, even if the work below
                // throws; an empty string is consumed with no effect. A hero id opens the summon
                // popup with 300 for that hero and refreshes the hero book.
                GameUtils.packageId = null;
                if (!packgeId.equals("")) {
                    GameUtils.isHeroBookRefresh=true;

                    if (mapDialog != null) {
                        JsonValue json = DataManager.getInstance().getHeroJson(packgeId);
                        ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
                        itemSummonDialog.init(json, 300, "");
                        itemSummonDialog.show(getStage(), null);
                        itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0f, 600f, 700f);
                    }
                    HeroBookDialog heroBook = (HeroBookDialog) mapDialog.get("heroBookDialog");
                    if (heroBook != null) {
                        heroBook.heroRefresh(packgeId);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs only after show() armed it, serverTime is known and at least one start time is
        // still positive.
        if (isServerCheck && serverTime > 0 && (buffPackageTime > 0||heroPackageTime>0||heroChoicePackageTime > 0)) {
            // Ticks at most once per second of wall-clock time, and each tick adds a fixed 1000 ms
            // to serverTime.
            if(System.currentTimeMillis() - checkTime > TimeUnit.SECONDS.toMillis(1)) {
                checkTime = System.currentTimeMillis();
                serverTime += 1000;//시간이 흐름..2번쨰확인하는경우.
                if (buffPackageTime > 0) {
                    // Elapsed whole seconds since purchase. Past 1296000 seconds (15 days) the
                    // buff package expires: label reset, stored time deleted, button re-enabled
                    // and shopMap entry removed so the click check allows buying again. Setting
                    // buffPackageTime to 0 stops further checks.
                    long oldTime = (serverTime - buffPackageTime) / 1000;
                    if (oldTime > 1296000) {
                        buffPackageTime = 0;
                        try {
                            desInfobuff.setText(GameUtils.getLocaleStr("shop.package9.des1"));
                            DataManager.getInstance().deleteBuffPackage();
                            // The button is looked up by name, and the shopMap entry is removed
                            // only when the button is found.
                            ImageButton infoBtn = (ImageButton) packageScrollPane.findActor("btn_package9");
                            if (infoBtn != null) {
                                infoBtn.setDisabled(false);
                                shopMap.remove("package9");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (packageScrollPane.isVisible()) {
                            // Remaining seconds, shown only while the package tab is visible.
                            // Under a day the value is formatted as zero-padded hh:mm:ss: 3725
                            // gives 1 hour, 125 left, 2 minutes and 5 seconds, so "01:02:05". A
                            // day or more shows whole days, so 200000 shows 2.
                            oldTime = 1296000 - oldTime;//15일 - 지나간 시간으로 남은시간까지....
                            if (oldTime < 86400) {
                                int hours = (int) oldTime / 3600;
                                int remainder = (int) oldTime % 3600;
                                int minutes = remainder / 60;
                                int seconds = remainder % 60;

                                String str = Integer.toString(hours);
                                String strMinute = Integer.toString(minutes);
                                String strSeconds = Integer.toString(seconds);
                                strMinute = ((minutes < 10) ? "0" + minutes : strMinute);
                                strSeconds = ((seconds < 10) ? "0" + seconds : strSeconds);
                                str = ((hours < 10) ? "0" + hours : str) + ":" + strMinute + ":" + strSeconds;

                                if(desInfobuff!=null)desInfobuff.setText(GameUtils.getLocale().format("shop.package9.des3", str));
                            } else {
                                int days = (int) (oldTime / 86400);
                                if(desInfobuff!=null)desInfobuff.setText(GameUtils.getLocale().format("shop.package9.des3", days + GameUtils.getLocaleStr("other.day")));
                            }
                        }
                    }
                }

                //heroPackage,heroChoicePackage처리.......
                if (heroPackageTime > 0) {
                    // package17 follows the same rules with HERO_CYCLE: it expires after 259200
                    // seconds, with the same reset of label, stored time, button and shopMap.
                    long oldTime = (serverTime - heroPackageTime) / 1000;
                    if (oldTime > HERO_CYCLE) {
                        heroPackageTime = 0;

                        try {
                            if(desInfoHero!=null)desInfoHero.setText(GameUtils.getLocaleStr("shop.package17.des2"));
                            DataManager.getInstance().deleteHeroPackage("package17");
                            ImageButton infoBtn = (ImageButton) packageScrollPane.findActor("btn_package17");
                            if (infoBtn != null) {
                                infoBtn.setDisabled(false);
                                shopMap.remove("package17");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (packageScrollPane.isVisible()) {
                            oldTime =HERO_CYCLE - oldTime;//72시간 - 지나간 시간으로 남은시간까지....
                            if (oldTime < 86400) {
                                int hours = (int) oldTime / 3600;
                                int remainder = (int) oldTime % 3600;
                                int minutes = remainder / 60;
                                int seconds = remainder % 60;

                                String str = Integer.toString(hours);
                                String strMinute = Integer.toString(minutes);
                                String strSeconds = Integer.toString(seconds);
                                strMinute = ((minutes < 10) ? "0" + minutes : strMinute);
                                strSeconds = ((seconds < 10) ? "0" + seconds : strSeconds);
                                str = ((hours < 10) ? "0" + hours : str) + ":" + strMinute + ":" + strSeconds;

                                // The remaining-time text for package17 reuses the package9 format
                                // key.
                                if(desInfoHero!=null)desInfoHero.setText(GameUtils.getLocale().format("shop.package9.des3", str));
                            } else {
                                int days = (int) (oldTime / 86400);
                                if(desInfoHero!=null)desInfoHero.setText(GameUtils.getLocale().format("shop.package9.des3", days + GameUtils.getLocaleStr("other.day")));
                            }
                        }
                    }
                }

                // package23 repeats the pattern with HERO_CHOICE_CYCLE and its own expiry text.
                if (heroChoicePackageTime > 0) {
                    long oldTime = (serverTime - heroChoicePackageTime) / 1000;
                    if (oldTime > HERO_CHOICE_CYCLE) {
                        heroChoicePackageTime = 0;

                        try {
                            if(desInfoChoiceHero!=null)desInfoChoiceHero.setText(GameUtils.getLocaleStr("shop.package23.des1"));
                            DataManager.getInstance().deleteHeroPackage("package23");
                            ImageButton infoBtn = (ImageButton) packageScrollPane.findActor("btn_package23");
                            if (infoBtn != null) {
                                infoBtn.setDisabled(false);
                                shopMap.remove("package23");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (packageScrollPane.isVisible()) {
                            oldTime =HERO_CHOICE_CYCLE - oldTime;
                            if (oldTime < 86400) {
                                int hours = (int) oldTime / 3600;
                                int remainder = (int) oldTime % 3600;
                                int minutes = remainder / 60;
                                int seconds = remainder % 60;

                                String str = Integer.toString(hours);
                                String strMinute = Integer.toString(minutes);
                                String strSeconds = Integer.toString(seconds);
                                strMinute = ((minutes < 10) ? "0" + minutes : strMinute);
                                strSeconds = ((seconds < 10) ? "0" + seconds : strSeconds);
                                str = ((hours < 10) ? "0" + hours : str) + ":" + strMinute + ":" + strSeconds;

                                if(desInfoChoiceHero!=null)desInfoChoiceHero.setText(GameUtils.getLocale().format("shop.package9.des3", str));
                            } else {
                                int days = (int) (oldTime / 86400);
                                if(desInfoChoiceHero!=null)desInfoChoiceHero.setText(GameUtils.getLocale().format("shop.package9.des3", days + GameUtils.getLocaleStr("other.day")));
                            }
                        }
                    }
                }
            }
        }
    }




    /**
     * relicJson caches the relic definitions on the first buyEventRelic() call. tmpRelicKey
     * collects the comma-separated keys picked in the latest call, and the package31 purchase
     * callback reads it.
     */
    JsonValue relicJson=null;
    String tmpRelicKey="";
    /**
     * Pre-computes the package31 relic rewards: 20 draws from the S or A pools, then 30 from
     * QuestManager.buyRelic(). Each draw raises one relic's level by 1 and adds an encrypted
     * UPDATE statement. Returns true, storing the statements in GameUtils.eventPackageData, only
     * if all 50 succeeded and no level passed maxlevel; otherwise eventPackageData stays null. No
     * statement is run here.
     */
    public boolean buyEventRelic() {
        boolean result = false;
        GameUtils.eventPackageData = null;
        tmpRelicKey = "";
        int cnt = 0;

        if (relicJson == null) {
            relicJson = QuestManager.getInstance().getRelicJson();
        }

        // Requires at least 10 relics from getRelicAllSize(1); otherwise it returns false before
        // any draw.
        if (QuestManager.getInstance().getRelicAllSize(1) < 10) {
            return false;
        }
        result = true;
        StringBuffer sb = new StringBuffer();
        int cnt2=0;
        String key="";
        try {
            for (int i = 0; i < 20; i++) {
                // When getPercentageFloat(3) is true the S pool is tried first with A as fallback;
                // otherwise A comes first with S as fallback. If both are empty the key is empty,
                // which ends the run as a failure.
                if(GameUtils.getPercentageFloat(3)) {//3%확률로 S , 바뀜..
                    if (QuestManager.getInstance().relicS.size > 0) {
                        key = QuestManager.getInstance().relicS.random();
                    }else if (QuestManager.getInstance().relicA.size > 0) {
                        key = QuestManager.getInstance().relicA.random();
                    }else{
                        key="";
                    }
                }else {
                    if (QuestManager.getInstance().relicA.size > 0) {
                        key = QuestManager.getInstance().relicA.random();
                    } else if (QuestManager.getInstance().relicS.size > 0) {
                        key = QuestManager.getInstance().relicS.random();
                    } else {
                        key = "";
                    }
                }

                if(key.length()>0) {
                    String id = EncryptUtils.getInstance().encryptAES(key);
                    DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "level", "id='" + id + "'");
                    if (cursor.next()) {
                        JsonValue json = relicJson.get(key);
                        String grade = json.getString("grade");
                        int maxlevel = json.getInt("maxlevel");

                        cnt2 = 0;
                        // A relic already drawn in this call takes its level from QuestManager's
                        // in-memory map, which setRelicLevel below updates, so repeated draws of
                        // one relic stack. A first draw reads the stored level from the castle
                        // table.
                        if (tmpRelicKey.indexOf(key) > -1) {//활성화용 레벨
                            HashMap<String, Integer> map = QuestManager.getInstance().getRelicLevel();
                            cnt2 = map.get(key);
                        } else {//db 저장된레벨
                            int level = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("level")));
                            cnt2 = level;
                        }
                        cnt2 += 1;
                        // Passing maxlevel marks failure but the loop continues, so tmpRelicKey
                        // and the in-memory levels still include this draw.
                        if (cnt2 > maxlevel) {
                            result = false;
                        }

                        sb.append("update castle set level='").append(EncryptUtils.getInstance().encryptAES(Integer.toString(cnt2))).append("' where id='").append(id).append("';");
                        QuestManager.getInstance().setRelicLevel(key, grade, cnt2, maxlevel);
                        if(tmpRelicKey.length()==0) tmpRelicKey += (key);
                        else tmpRelicKey += ("," + key);
                        cnt++;
                    }else{
                        result = false;
                        break;
                    }
                }else {
                    result=false;
                    break;
                }
            }

            // The 30 further draws run only if all 20 first draws found a relic and none passed
            // maxlevel.
            if (result && cnt == 20) {
                for (int i = 0; i < 30; i++) {
                    key = QuestManager.getInstance().buyRelic();
                    if(key.length()==0) {
                        result = false;
                        break;
                    }else{
                        String id = EncryptUtils.getInstance().encryptAES(key);
                        DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "level", "id='" + id + "'");
                        if (cursor.next()) {
                            JsonValue json = relicJson.get(key);
                            String grade = json.getString("grade");
                            int maxlevel = json.getInt("maxlevel");

                            cnt2 = 0;
                            if (tmpRelicKey.indexOf(key) > -1) {//활성화용 레벨
                                HashMap<String, Integer> map = QuestManager.getInstance().getRelicLevel();
                                cnt2 = map.get(key);
                            } else {//db 저장된레벨
                                int level = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("level")));
                                cnt2 = level;
                            }
                            cnt2 += 1;
                            if (cnt2 > maxlevel) {
                                result = false;
                            }
                            sb.append("update castle set level='").append(EncryptUtils.getInstance().encryptAES(Integer.toString(cnt2))).append("' where id='").append(id).append("';");
                            QuestManager.getInstance().setRelicLevel(key, grade, cnt2, maxlevel);
                            // The first loop already filled tmpRelicKey, so every key here is
                            // appended after a comma.
                            tmpRelicKey += ("," + key);
                            cnt++;
                        } else {
                            result = false;
                            break;
                        }
                    }
                }
            }
            // 50 is the 20 plus 30 draws, the same totals shown on the package31 row.
            if(result && cnt==50) {
                GameUtils.eventPackageData = sb.toString();
            }else{//실패
                result=false;
            }
        }catch( Exception e){
            e.printStackTrace();
        }

        // relicInit() runs on every path past the relic-count check, including failure and a
        // caught exception.
        QuestManager.getInstance().relicInit();
        return result;
    }

    /**
     * Hides and drops the cached ShopEventDialog so the next event purchase builds a new one.
     */
    public void shopDialogHide(){
        if (shopEventDialog != null) {
            shopEventDialog.hide(null);
        }
        shopEventDialog=null;
    }
}
