/*
 * Builds a two-tab shop dialog for two growth packages: each tab offers one purchase row and a
 * series of wave-clear reward rows, all read from the shop "grow" and "grow2" tables. The
 * constructor only loads those tables; init must run afterwards to build the tabs, the two scroll
 * panes and one button per row, and refresh can later re-enable reward buttons that became
 * claimable. Each row's button listener either starts a store purchase behind a progress dialog or
 * grants that row's reward once. Both paths read and write purchase and claim flags through
 * DataManager. The two tabs share one button style, one background and one label style pair, and
 * they differ in which flags, item grade suffixes and button-name prefixes they use.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

//특수패키지 성장패키지
public class GrowDialog extends WindowDialog{
    /**
     * Shared registry of open dialogs, keyed by name. The reward paths look up "heroDetailDialog"
     * and "heroBookDialog" in it so those screens can refresh, and a finished purchase removes
     * this dialog's own "growDialog" entry from it.
     */
    ObjectMap<String, WindowDialog> mapDialog;
    /**
     * Row definitions for tab one, taken from shop.grow. Each child's name is the row key and each
     * child carries rewardType and rewardData strings; init, refresh and the click handlers all
     * walk or index this same node.
     */
    private JsonValue growJson;
    private JsonValue growJson2;

    /**
     * Both panes get the same bounds and sit on top of each other in the content table, so the tab
     * listener shows exactly one of them by toggling visibility.
     */
    ScrollPane growScrollPane;
    ScrollPane growScrollPane2;
    /**
     * mapDialog is stored as given and may be null; the purchase callback checks it for null, but
     * the reward paths and the item summon calls use it directly.
     */
    public GrowDialog(String title, Window.WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog) {
        super(title, windowStyle);
        this.mapDialog = mapDialog;
        getTitleTable().padTop(105.5f);
        getTitleLabel().setAlignment(Align.center);

        exitBtn(550, -60);
        setModal(true);
        setMovable(false);
        setResizable(false);

        // Both tables are read once here and then reused, so rows added to the shop data after
        // construction only show up in a dialog built later.
        growJson = DataManager.getInstance().getOtherLevelTbl().get("shop").get("grow");
        growJson2 = DataManager.getInstance().getOtherLevelTbl().get("shop").get("grow2");
    }

    @Override
    public void init() {
        // The base class setup runs first, so the content and title tables that the tabs and panes
        // are added to below are ready.
        super.init();

        // One style object is shared by every row button in both tabs; disabled buttons draw the
        // textBtn_disabled region and, as libGDX buttons, ignore clicks, so the listeners below
        // only run for enabled rows.
        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        btnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        btnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        btnStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        // A single drawable instance serves as the background of every row in both tabs.
        TextureRegionDrawable boxBgImg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));

        Table growTbl = new Table().top();
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        // This pane holds tab one and stays visible by default, while the second pane is hidden
        // when it is created, which matches tab one being the checked tab at start.
        growScrollPane = new ScrollPane(growTbl, style);

        // This is read once per init and used to set up the row buttons. The click checks read
        // the last cleared wave again, so a wave cleared while the dialog is open is seen.
        int curWave = DataManager.getInstance().getDefenceLastClearWave();

        // For Korean, button captions use the default Korean text style and prices use the second
        // Korean style; any other language uses the second Korean style for captions and the
        // number font for prices.
        Label.LabelStyle textLabelStyle = DataManager.getInstance().getLanguage().equals("ko") ? GameUtils.getLabelStyleDefaultTextKo() : GameUtils.getLabelStyleDefaultTextKo2();
        Label.LabelStyle numberLabelStyle = DataManager.getInstance().getLanguage().equals("ko") ? GameUtils.getLabelStyleDefaultTextKo2() : GameUtils.getLabelStyleNum1();

        ImageTextButton.ImageTextButtonStyle itbs = new ImageTextButton.ImageTextButtonStyle();
        itbs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        itbs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
        // Pointing checked at the down drawable makes the selected tab keep its pressed look after
        // the click ends.
        itbs.checked = itbs.down;

        itbs.font = Assets.manager.get(Assets.font_05, BitmapFont.class);

        // Tab captions are one locale string followed by "1" or "2"; the reward popups later reuse
        // the same string and suffix as their title.
        ImageTextButton growTap1 = new ImageTextButton(GameUtils.getLocaleStr("shop.package15")+"1" , itbs);
        ImageTextButton growTap2 = new ImageTextButton(GameUtils.getLocaleStr("shop.package15")+"2" , itbs);

        // With a minimum and a maximum check count of one, exactly one tab stays checked, so
        // checking one tab unchecks the other and the scroll panes can never both be shown or both
        // be hidden.
        ButtonGroup btnGroup = new ButtonGroup();
        btnGroup.setMinCheckCount(1);
        btnGroup.setMaxCheckCount(1);
        btnGroup.add(growTap1);
        btnGroup.add(growTap2);

        // growScrollPane2 is only assigned near the end of init, but this listener runs only on
        // later tab changes, by which time both panes exist.
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSoundUiClick2();

                growScrollPane.setVisible(growTap1.isChecked());
                growScrollPane2.setVisible(growTap2.isChecked());
            }
        };
        // The y value works out to 0 - 33 - 87 = -120, which places the tabs below the title
        // table's origin; tab two starts at x 190, two units right of tab one's 160-wide box that
        // begins at 28.
        growTap1.setBounds(28, 0-33-87,  160, 40);
        growTap2.setBounds(190, 0-33-87,  160, 40);
        growTap1.addListener(changeListener);
        growTap2.addListener(changeListener);

        // The tabs are added as free actors, not as table cells, so the bounds set above are used
        // as given and are not changed by table layout.
        getTitleTable().addActor(growTap1);
        getTitleTable().addActor(growTap2);

        // Each child becomes one 570 by 130 row. The child named "package15" is the purchase row,
        // and every other child name must parse as an int because it is compared with the last
        // cleared wave.
        for(JsonValue value = growJson.child(); value != null; value = value.next()){
            //웨이브 클리어 보상 행
            Table wTbl = new Table();
            wTbl.setBackground(boxBgImg);
            wTbl.left();

            Table rewardWTbl = new Table();

            String key = value.name;
            String reward = value.getString("rewardType");

            // For "J,G", rewardData holds two comma-separated ints, jewels first. For example
            // "300,12000" shows 300 under the jewel icon and 12,000 under the gold icon.
            if(reward.equals("J,G")) {
                String[] str = value.getString("rewardData").split(",");

                Image plusImg = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
                Image jewelImg = new Image(GameUtils.getAtlas("icon").findRegion("shopJewel3"));
                Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("boxGold"));

                //reward - jewel gold
                rewardWTbl.add(jewelImg).padRight(15.0f);
                rewardWTbl.add(plusImg).padRight(15.0f);
                rewardWTbl.add(goldImg).padRight(15.0f);
                rewardWTbl.row();
                // The Korean locale with %,d groups digits by thousands, so 12000 is drawn as
                // "12,000"; a value that does not parse as an int throws here and stops init.
                Label jewel = new Label(String.format(Locale.KOREA , "%,d", Integer.parseInt(str[0])), GameUtils.getLabelStyleNum1());
                Label gold = new Label(String.format(Locale.KOREA , "%,d", Integer.parseInt(str[1])), GameUtils.getLabelStyleNum1());
                rewardWTbl.add(jewel).padRight(15.0f);
                // This empty cell sits under the plus icon, so the second number lines up under
                // the third icon rather than under the plus.
                rewardWTbl.add(); //plus가 들어갈 자리
                rewardWTbl.add(gold).padRight(15.0f);
            }else if(reward.equals("S,E")) {
                String[] str = value.getString("rewardData").split(",");

                Image plusImg = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
                Image cardIngredientImg = new Image(GameUtils.getAtlas("icon").findRegion("package1"));
                Image eliteTicket2Img = new Image(GameUtils.getAtlas("icon").findRegion("TrophyIcons1"));

                //reward - cardIngredient, eliteTicket2
                rewardWTbl.add(cardIngredientImg).padRight(15.0f);
                rewardWTbl.add(plusImg).padRight(15.0f);
                rewardWTbl.add(eliteTicket2Img).padRight(15.0f);
                rewardWTbl.row();
                Label cardIngredient = new Label(str[0], GameUtils.getLabelStyleNum1());
                Label eliteTicket2 = new Label(str[1], GameUtils.getLabelStyleNum1());
                rewardWTbl.add(cardIngredient).padRight(15.0f);
                rewardWTbl.add(); //plus가 들어갈 자리
                rewardWTbl.add(eliteTicket2).padRight(15.0f);
            }else if(reward.equals("I")){
                Image itemBox1I = new Image(GameUtils.getAtlas("icon").findRegion("boxItem1"));
                float p = 55.0f;
                if(!DataManager.getInstance().getLanguage().equals("ko")) p= 35.0f;
                rewardWTbl.add(itemBox1I).width(75.0f).height(70.0f).colspan(3).padLeft(p).padBottom(4.0f);
                rewardWTbl.row();
                // The caption is built from the grade and item-box locale strings plus a fixed " X
                // 1", and the gold color sets tab one's item rows apart from the coral used in tab
                // two.
                Label itemBoxLabel = new Label(GameUtils.getLocaleStr("item.gradeU")+" "+GameUtils.getLocaleStr("label.t010")+" X 1", GameUtils.getLabelStyleDefaultTextKo4());
                itemBoxLabel.setColor(Color.GOLDENROD);
                rewardWTbl.add(itemBoxLabel).colspan(3).padLeft(p);
            }else if(reward.equals("A")){
                Image itemBox2I = new Image(GameUtils.getAtlas("icon").findRegion("boxItem2"));
                float p = 35.0f;
                if(!DataManager.getInstance().getLanguage().equals("ko")) p= 25.0f;
                rewardWTbl.add(itemBox2I).width(75.0f).height(70.0f).colspan(3).padLeft(p).padBottom(4.0f);
                rewardWTbl.row();
                Label itemBoxLabel = new Label(GameUtils.getLocaleStr("item.gradeU")+" "+GameUtils.getLocaleStr("label.t009")+" X 1", GameUtils.getLabelStyleDefaultTextKo4());
                itemBoxLabel.setColor(Color.GOLDENROD);
                rewardWTbl.add(itemBoxLabel).colspan(3).padLeft(p);
            }else if(reward.equals("B")){
                Image heroBoxA = new Image(GameUtils.getAtlas("icon").findRegion("boxHero2"));
                float p = 36.0f;
                if(!DataManager.getInstance().getLanguage().equals("ko")) p= 33.0f;
                rewardWTbl.add(heroBoxA).width(75.0f).height(70.0f).colspan(3).padLeft(p).padBottom(4.0f);
                rewardWTbl.row();
                // The "X 30" quantity here is literal text and is not read from rewardData, which
                // the click handler parses separately as the grade experience to add.
                Label heroBoxLabel = new Label(GameUtils.getLocaleStr("shop.boxHero3")+" X 30", GameUtils.getLabelStyleDefaultTextKo4());
                heroBoxLabel.setColor(Color.SKY);
                rewardWTbl.add(heroBoxLabel).colspan(3).padLeft(p);
            }

            Label wLabel;
            // The purchase row is labelled "BUY"; wave rows show the key, so key "30" gives "WAVE
            // 30" over "CLEAR".
            if(key.equals("package15")) wLabel = new Label("BUY", GameUtils.getLabelStyleNum2());
            else wLabel = new Label("WAVE "+key+"\nCLEAR", GameUtils.getLabelStyleNum2());
            wLabel.setAlignment(Align.center);

            wTbl.add(wLabel).width(100.0f).padLeft(30.0f);
            wTbl.add(rewardWTbl).padLeft(20.0f);

            ImageButton button = new ImageButton(btnStyle);

            // levelUpTxt is final because the click listener captures it and changes its text when
            // the reward is claimed.
            final Label levelUpTxt = new Label(GameUtils.getLocale().get("other.buy"), textLabelStyle);
            // The "btn_" prefix plus the key gives each button a name that refresh uses with
            // findActor to locate it again.
            button.setName("btn_"+key);

            // The purchase button stays clickable only until the package is owned; once
            // isGrowPackage is true it is drawn disabled and cannot start a second purchase.
            if(key.equals("package15")) {
                if (DataManager.getInstance().isGrowPackage()) button.setDisabled(true);
                else button.setDisabled(false);

                levelUpTxt.setText(GameUtils.getLocale().get("other.buy"));
                levelUpTxt.setPosition(0f,65f);
                levelUpTxt.setWidth(150f);
                levelUpTxt.setAlignment(Align.center);
                button.addActor(levelUpTxt);

                Image jewelIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_money"));
                jewelIcon.setPosition(7f, 23f);
                button.addActor(jewelIcon);

                // The price text comes from a locale string and is drawn beside the money icon; it
                // is not a number computed in this class.
                Label moneyLable = new Label(GameUtils.getLocaleStr("other.shop.buy5"), numberLabelStyle);
                moneyLable.setBounds(30f, 23f, 120f, 30f);
                moneyLable.setAlignment(Align.center);
                button.addActor(moneyLable);

            }else {
                //웨이브 보상 버튼
                if (DataManager.getInstance().isGrowPackage()) levelUpTxt.setText(GameUtils.getLocale().get("other.reward"));
                else  levelUpTxt.setText(GameUtils.getLocale().get("other.buy.no"));

                // The caption fills the whole 150 by 110 button, so the center alignment puts it
                // in the middle of the button face.
                levelUpTxt.setAlignment(Align.center);
                levelUpTxt.setBounds(0f, 0f, 150f,110f);
                button.addActor(levelUpTxt);


                // A wave button is enabled only when the package is owned, the key wave is cleared
                // and the reward is unclaimed. For example, with owned package, last clear 25 and
                // key "30", it is disabled; with last clear 30 and an unclaimed row it is enabled.
                if (DataManager.getInstance().isGrowPackage()){
                    //구매함.

                    if (curWave >=  Integer.parseInt(key)) { // 웨이브 보상 클리어를 햇을경우
                        if (DataManager.getInstance().isGrow(key)) {//보상을 받았다면
                            button.setDisabled(true);
                            levelUpTxt.setText(GameUtils.getLocaleStr("other.heroReward")) ;
                        } else button.setDisabled(false);// 보상을 아직 안받았음!
                    }else button.setDisabled(true);
                }else{
                    //구매 안했을때
                    button.setDisabled(true);
                }
            }


            // The button is added to the row as a free actor at x 395, so it overlays the right
            // end of the 570-wide row instead of taking a table cell.
            button.setBounds(395f, 10f,150f, 110f);
            wTbl.addActor(button);
            // Each listener captures its own row's key and reward type, so one handler shape
            // serves both the purchase row and the wave rows.
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final ImageButton btn = (ImageButton)actor;
                    // The purchase path does nothing if the package is already owned; otherwise it
                    // needs a network connection and a signed-in account, and when the account is
                    // not signed in it only starts the login instead of buying.
                    if(key.equals("package15")){ //구매

                        if(!DataManager.getInstance().isGrowPackage() ){
                            if( GameUtils.commonHelper.isNetwork()){
                                if( GameUtils.commonHelper.isSignedInGPGS()) {

                                    // The progress dialog is shown before buy is called, so it is
                                    // on screen while the purchase runs, and its callback decides
                                    // what happens afterwards.
                                    ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                                                    progressBarDialog.isHide = true;
                                                    progressBarDialog.callback = new ProgressBarDialog.Callback() {
                                                        @Override
                                                        public void finish(String result) {
                                                            // On success the button is disabled and this dialog
                                                            // hides; its "growDialog" map entry is removed first
                                                            // when present, so the map no longer hands out this
                                                            // instance.
                                                            btn.setDisabled(true);
                                                            if(mapDialog != null &&  mapDialog.get("growDialog") != null){
                                                                mapDialog.remove("growDialog");
                                                                hide(null);
                                                            }else hide(null);
                                                        }

                                                        // The failure callback is empty, so a failed
                                                        // purchase leaves this dialog open and its purchase
                                                        // button unchanged.
                                                        @Override
                                                        public void faild(String msg) {

                                                        }
                                                    };
                                                    progressBarDialog.show(getStage(), null);

                                    GameUtils.commonHelper.buy("package15");
                                }else GameUtils.commonHelper.loginGPGS();
                            }else {
                                // The toast comes from the shared pool and is also added to
                                // GameUtils.poolArray in addition to the stage.
                                ToastMessage toast = Pools.obtain(ToastMessage.class);
                                toast.init(GameUtils.getLocale().get("error.connection"));
                                getStage().addActor(toast);
                                GameUtils.poolArray.add(toast);
                            }
                        }
                    }else {//리워드 받기
                        // This is checked against the current last cleared wave, not the value read at init.
                        if(DataManager.getInstance().isGrowPackage() && DataManager.getInstance().getDefenceLastClearWave() >= Integer.parseInt(key) ) { //자격이 충분할 때
                            // A reward can be claimed only once per key: when isGrow(key) is
                            // already true the click just disables the button and grants nothing.
                            if(!DataManager.getInstance().isGrow(key)) {
                                // The reward popup is created on the first claim that needs it and
                                // then kept in the field for later claims from either tab.
                                if(infiniteRewardAgainDialog == null) {
                                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                                    windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                    windowStyle.stageBackground = GameUtils.stageBackGround();

                                    infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, null);
                                }

                                // The caption switches to the claimed text as soon as a claim
                                // starts, before the reward type is checked.
                                levelUpTxt.setText(GameUtils.getLocaleStr("other.heroReward"));

                                // The popup title is the tab-one caption, the locale string
                                // followed by "1".
                                String name = GameUtils.getLocaleStr("shop.package15") + "1";
                                StringBuffer sbReward = new StringBuffer();

                                // For rewardData "300,12000" this builds a reward list whose
                                // entries are {"type":"J","reward":"300"} and
                                // {"type":"G","reward":"12000"}, inside an object whose name is
                                // the tab title; the values stay strings.
                                if (reward.equals("J,G")) {
                                    String[] str = growJson.get(key).getString("rewardData").split(",");
                                    sbReward.append("{ \"name\" : ").append("\"").append(name).append("\", \"reward\" : [ ");
                                    sbReward.append("{\"type\" : \"J\", \"reward\" : \"").append(str[0]).append("\" } ");
                                    sbReward.append(",{\"type\" : \"G\", \"reward\" : \"").append(str[1]).append("\" } ");
                                    sbReward.append(" ] }");

                                }else if(reward.equals("S,E")) {
                                    // The "S,E" row emits entry types "S" and "F" with the two
                                    // comma-separated values in order.
                                    String[] str = growJson.get(key).getString("rewardData").split(",");
                                    sbReward.append("{ \"name\" : ").append("\"").append(name).append("\", \"reward\" : [ ");
                                    sbReward.append("{\"type\" : \"S\", \"reward\" : \"").append(str[0]).append("\" } ");
                                    sbReward.append(",{\"type\" : \"F\", \"reward\" : \"").append(str[1]).append("\" } ");
                                    sbReward.append(" ] }");

                                }else if(reward.equals("I") || reward.equals("A")){
                                    // Both item reward types stop here with a toast when the item
                                    // count has reached its maximum; the return leaves the claim
                                    // flag unset and the button enabled, so the claim can be tried
                                    // again later.
                                    if(DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()){
                                        ToastMessage toast = Pools.obtain(ToastMessage.class);
                                        toast.init(GameUtils.getLocale().get("error.itemMax"), 3.0f);
                                        getStage().addActor(toast);
                                        GameUtils.poolArray.add(toast);
                                        return;
                                    }
                                    if(reward.equals("I")) {
                                        // Only heroes whose stored isCall column equals the
                                        // encrypted "Y" are read, so the matching condition is
                                        // written as an encrypted value.
                                        HashMap<String, String> where = new HashMap<>();
                                        try {
                                            where.put("isCall", "= '" + EncryptUtils.getInstance().encryptAES("Y") + "'");
                                            DatabaseCursor cursor = DataManager.getInstance().getHeroInfo(null, where, null);

                                            Map<String, String> mapSetT = new HashMap<>();
                                            // The map is used as a set: each called hero with a
                                            // non-empty itemType adds that type once. For example,
                                            // called heroes of types B, B and M give the set {B,
                                            // M}.
                                            while (cursor.next()) {
                                                String heroName = GameUtils.decryptHeroId.get(cursor.getString("id"));
                                                JsonValue hero_json = DataManager.getInstance().getHeroJson(heroName);
                                                String type = hero_json.getString("itemType");
                                                if (!type.equals("")) mapSetT.put(type, type);
                                            }
                                            // Each distinct type has equal odds no matter how many
                                            // heroes share it, so with {B, M} each is picked half
                                            // the time. If no called hero has a type, nextInt(0)
                                            // throws and the outer catch ends the claim with
                                            // nothing granted or marked.
                                            Object[] tmpTypes = mapSetT.keySet().toArray();
                                            String randomType = tmpTypes[new Random().nextInt(tmpTypes.length)].toString();


                                            // The picked type maps to a unique-grade item id such
                                            // as "itemM_U"; any type not listed falls back to
                                            // "itemS_U".
                                            String itemTmp = "itemS_U";
                                            if (randomType.equals("B")) itemTmp = "itemB_U";
                                            else if (randomType.equals("M")) itemTmp = "itemM_U";
                                            else if (randomType.equals("S")) itemTmp = "itemS_U";
                                            else if (randomType.equals("D")) itemTmp = "itemD_U";
                                            else if (randomType.equals("P")) itemTmp = "itemP_U";
                                            else if (randomType.equals("K")) itemTmp = "itemK_U";

                                            // The row is marked claimed before the item is
                                            // summoned, so an exception from the summon call still
                                            // leaves the reward recorded as taken.
                                            DataManager.getInstance().setGrow(key);
                                            GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', itemTmp, "");

                                            // An open hero detail screen with its item table built
                                            // is told to refresh its items so the new item
                                            // appears; any error from that refresh is ignored.
                                            if(mapDialog.get("heroDetailDialog") != null){
                                                HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                                if(heroDetailDialog.itemMainTbl != null ) {
                                                    try {
                                                        heroDetailDialog.itemAllRefresh('A');
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                            btn.setDisabled(true);
                                        } catch (Exception e) {
                                        }
                                    }else if(reward.equals("A")){
                                        try {
                                            // The all-item reward picks one of two ids with a fair
                                            // coin flip.
                                            String itemTmp = !MathUtils.randomBoolean() ? "itemA_UA" : "itemA_UR";
                                            DataManager.getInstance().setGrow(key);
                                            GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', itemTmp, "");

                                            if(mapDialog.get("heroDetailDialog") != null){
                                                HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                                if(heroDetailDialog.itemMainTbl != null ) {
                                                    try {
                                                        heroDetailDialog.itemAllRefresh('A');
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                            btn.setDisabled(true);
                                        }catch (Exception e){e.printStackTrace();}
                                    }
                                    // This return skips the shared popup path at the end, which is
                                    // only used by the "J,G" and "S,E" rewards.
                                    return;
                                }else if(reward.equals("B")){
                                    // For a "B" row, rewardData must be a single int, the grade
                                    // experience to add; the hero comes from getRandomHero with
                                    // the arguments 'A' and 'B'.
                                    int gradeExp =  Integer.parseInt(growJson.get(key).getString("rewardData"));
                                    JsonValue heroValue = DataManager.getInstance().getRandomHero('A', 'B');
                                    String heroName = heroValue.name;
                                    try {
                                        DataManager.getInstance().setGrow(key);
                                        String where = "id='" + GameUtils.encryptHeroId.get(heroName) + "'";
                                        DatabaseCursor cursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp,reinforce", where);
                                        if (cursor.next()) {
                                            // The stored experience is encrypted, so it is
                                            // decrypted, added to and encrypted again. For
                                            // example, stored 120 plus reward 30 is written back
                                            // as the encryption of "150".
                                            int curGradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("gradeExp")));
                                            curGradeExp += gradeExp;
                                            String eGradeExp = EncryptUtils.getInstance().encryptAES(Integer.toString(curGradeExp));
                                            DataManager.getInstance().updateHeroUpdate("gradeExp", eGradeExp, GameUtils.encryptHeroId.get(heroName));
                                            // The summon dialog is filled with the chosen hero and
                                            // amount and centered horizontally: x = WIDTH / 2 -
                                            // 300 for a 600-wide box.
                                            ItemSummonDialog summonDialog = GameUtils.getItemSummonDialog(mapDialog);
                                            summonDialog.init(heroValue, gradeExp, "boxHero1");
                                            summonDialog.show(getStage(), null);
                                            summonDialog.setBounds(Assets.WIDTH/2-300, 0,600, 700);

                                            // The global refresh flag is set for any later hero
                                            // book screen, and an already open hero book updates
                                            // the one hero right away.
                                            GameUtils.isHeroBookRefresh = true;
                                            HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
                                            if(heroBookDialog != null) heroBookDialog.heroRefresh(heroName);
                                        }
                                        // The button is disabled even when no database row was
                                        // found for the hero; in that case the claim flag was
                                        // still set above but no experience was added.
                                        btn.setDisabled(true);
                                    }catch (Exception e){e.printStackTrace();}
                                    return;
                                }
                                // The buffer is non-empty only for "J,G" and "S,E"; an
                                // unrecognized reward type reaches this point empty, so its button
                                // is disabled without setting the claim flag.
                                if(sbReward.length() > 0){ //보상이 있다면
                                    try{
                                        DataManager.getInstance().setGrow(key);
                                        JsonValue jsonValue = new JsonReader().parse(sbReward.toString());
                                        // The popup gets the parsed reward list with type 'G' and
                                        // is placed 500 by 340 at the screen center, x = WIDTH / 2
                                        // - 250 and y = HEIGHT / 2 - 170.
                                        infiniteRewardAgainDialog.init('G',jsonValue ,0,0,0);
                                        infiniteRewardAgainDialog.show(getStage(),null);
                                        infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500, 340);
                                    }catch(Exception e){}
                                }
                                btn.setDisabled(true);
                            }else btn.setDisabled(true);
                        }
                    }
                }
            });

            // Rows are added top-down because the table was created with top alignment; the 2-unit
            // bottom padding separates one 130-high row from the next.
            growTbl.add(wTbl).width(570.0f).height(130.0f).padBottom(2.0f).row();
        }


        // The 580 by 450 viewport shows about three 132-unit rows at once and scrolls over the
        // rest.
        growScrollPane.setBounds(10f,20f,580f,450f);
        getContentTable().addActor(growScrollPane);


        // Tab two reuses tab one's layout and reward logic, with "package26" as its purchase key,
        // isGrowPackage2, isGrow2 and setGrow2 as its flags, and "_L" item grades.
        Table growTbl2 = new Table().top();
        growScrollPane2 = new ScrollPane(growTbl2, style);
        // Hidden at creation so only tab one shows until tab two is checked.
        growScrollPane2.setVisible(false);

        // The same key rules hold as in tab one: "package26" is the purchase row and every other
        // child name must parse as an int.
        for(JsonValue value = growJson2.child(); value != null; value = value.next()){
            //웨이브 클리어 보상 행
            Table wTbl = new Table();
            wTbl.setBackground(boxBgImg);
            wTbl.left();

            Table rewardWTbl = new Table();

            String key = value.name;
            String reward = value.getString("rewardType");

            if(reward.equals("J,G")) {
                String[] str = value.getString("rewardData").split(",");

                Image plusImg = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
                Image jewelImg = new Image(GameUtils.getAtlas("icon").findRegion("shopJewel3"));
                Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("boxGold"));

                //reward - jewel gold
                rewardWTbl.add(jewelImg).padRight(15.0f);
                rewardWTbl.add(plusImg).padRight(15.0f);
                // Unlike tab one, the gold cell here is left-aligned with no right padding, and
                // the gold number below gets a fixed 100-unit width.
                rewardWTbl.add(goldImg).left();
                rewardWTbl.row();
                Label jewel = new Label(String.format(Locale.KOREA , "%,d", Integer.parseInt(str[0])), GameUtils.getLabelStyleNum1());
                Label gold = new Label(String.format(Locale.KOREA , "%,d", Integer.parseInt(str[1])), GameUtils.getLabelStyleNum1());
                rewardWTbl.add(jewel).padRight(15.0f);
                rewardWTbl.add(); //plus가 들어갈 자리
                rewardWTbl.add(gold).width(100.0f).padRight(15.0f);
            }else if(reward.equals("S,E")) {
                String[] str = value.getString("rewardData").split(",");

                Image plusImg = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
                Image cardIngredientImg = new Image(GameUtils.getAtlas("icon").findRegion("package1"));
                Image eliteTicket2Img = new Image(GameUtils.getAtlas("icon").findRegion("TrophyIcons1"));

                //reward - cardIngredient, eliteTicket2
                rewardWTbl.add(cardIngredientImg).padRight(15.0f);
                rewardWTbl.add(plusImg).padRight(15.0f);
                rewardWTbl.add(eliteTicket2Img).padRight(15.0f);
                rewardWTbl.row();
                Label cardIngredient = new Label(str[0], GameUtils.getLabelStyleNum1());
                Label eliteTicket2 = new Label(str[1], GameUtils.getLabelStyleNum1());
                rewardWTbl.add(cardIngredient).padRight(15.0f);
                rewardWTbl.add(); //plus가 들어갈 자리
                rewardWTbl.add(eliteTicket2).padRight(15.0f);
            }else if(reward.equals("I")){
                Image itemBox1I = new Image(GameUtils.getAtlas("icon").findRegion("boxItem1"));
                float p = 55.0f;
                if(!DataManager.getInstance().getLanguage().equals("ko")) p= 35.0f;
                rewardWTbl.add(itemBox1I).width(75.0f).height(70.0f).colspan(3).padLeft(p).padBottom(4.0f);
                rewardWTbl.row();
                // Tab two's item rows show the grade taken from item.gradeL in coral, matching the
                // "_L" item ids granted on claim.
                Label itemBoxLabel = new Label(GameUtils.getLocaleStr("item.gradeL")+" "+GameUtils.getLocaleStr("label.t010")+" X 1", GameUtils.getLabelStyleDefaultTextKo4());
                itemBoxLabel.setColor(Color.CORAL);
                rewardWTbl.add(itemBoxLabel).colspan(3).padLeft(p);
            }else if(reward.equals("A")){
                Image itemBox2I = new Image(GameUtils.getAtlas("icon").findRegion("boxItem2"));
                float p = 35.0f;
                if(!DataManager.getInstance().getLanguage().equals("ko")) p= 25.0f;
                rewardWTbl.add(itemBox2I).width(75.0f).height(70.0f).colspan(3).padLeft(p).padBottom(4.0f);
                rewardWTbl.row();
                Label itemBoxLabel = new Label(GameUtils.getLocaleStr("item.gradeL")+" "+GameUtils.getLocaleStr("label.t009")+" X 1", GameUtils.getLabelStyleDefaultTextKo4());
                itemBoxLabel.setColor(Color.CORAL);
                rewardWTbl.add(itemBoxLabel).colspan(3).padLeft(p);
            }else if(reward.equals("B")){
                Image heroBoxA = new Image(GameUtils.getAtlas("icon").findRegion("boxHero2"));
                float p = 31.0f;
                if(!DataManager.getInstance().getLanguage().equals("ko")) p= 33.0f;
                rewardWTbl.add(heroBoxA).width(75.0f).height(70.0f).colspan(3).padLeft(p).padBottom(4.0f);
                rewardWTbl.row();
                // The "X 80" quantity is literal text; the amount actually added comes from this
                // row's rewardData.
                Label heroBoxLabel = new Label(GameUtils.getLocaleStr("shop.boxHero3")+" X 80", GameUtils.getLabelStyleDefaultTextKo4());
                heroBoxLabel.setColor(Color.SKY);
                rewardWTbl.add(heroBoxLabel).colspan(3).padLeft(p);
            }

            Label wLabel;
            // Tab two's purchase row is keyed "package26"; every other key shows as a wave label.
            if(key.equals("package26")) wLabel = new Label("BUY", GameUtils.getLabelStyleNum2());
            else wLabel = new Label("WAVE "+key+"\nCLEAR", GameUtils.getLabelStyleNum2());
            wLabel.setAlignment(Align.center);

            wTbl.add(wLabel).width(100.0f).padLeft(30.0f);
            wTbl.add(rewardWTbl).padLeft(20.0f);

            ImageButton button = new ImageButton(btnStyle);

            final Label levelUpTxt = new Label(GameUtils.getLocale().get("other.buy"), textLabelStyle);
            // The "btn2_" prefix keeps tab two's names apart from tab one's "btn_" names, because
            // refresh finds buttons by name across the whole dialog and the two tabs can hold the
            // same wave keys.
            button.setName("btn2_"+key);

            if(key.equals("package26")) {
                // The purchase button is disabled once isGrowPackage2 reports the second package
                // as owned.
                if (DataManager.getInstance().isGrowPackage2()) button.setDisabled(true);
                else button.setDisabled(false);

                levelUpTxt.setText(GameUtils.getLocale().get("other.buy"));
                levelUpTxt.setPosition(0f,65f);
                levelUpTxt.setWidth(150f);
                levelUpTxt.setAlignment(Align.center);
                button.addActor(levelUpTxt);

                Image jewelIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_money"));
                jewelIcon.setPosition(7f, 23f);
                button.addActor(jewelIcon);

                // The second package's price comes from its own locale string.
                Label moneyLable = new Label(GameUtils.getLocaleStr("other.shop.buy7"), numberLabelStyle);
                moneyLable.setBounds(30f, 23f, 120f, 30f);
                moneyLable.setAlignment(Align.center);
                button.addActor(moneyLable);

            }else {
                //웨이브 보상 버튼
                if (DataManager.getInstance().isGrowPackage2()) levelUpTxt.setText(GameUtils.getLocale().get("other.reward"));
                else  levelUpTxt.setText(GameUtils.getLocale().get("other.buy.no"));

                levelUpTxt.setAlignment(Align.center);
                levelUpTxt.setBounds(0f, 0f, 150f,110f);
                button.addActor(levelUpTxt);


                // Same enable rule as tab one, using the second package's ownership flag and
                // isGrow2 for the claim state.
                if (DataManager.getInstance().isGrowPackage2()){
                    //구매함.

                    if ( curWave >=  Integer.parseInt(key)) { // 웨이브 보상 클리어를 햇을경우
                        if (DataManager.getInstance().isGrow2(key)) {//보상을 받았다면
                            button.setDisabled(true);
                            levelUpTxt.setText(GameUtils.getLocaleStr("other.heroReward")) ;
                        } else button.setDisabled(false);// 보상을 아직 안받았음!
                    }else button.setDisabled(true);
                }else{
                    //구매 안했을때
                    button.setDisabled(true);
                }
            }


            button.setBounds(395f, 10f,150f, 110f);
            wTbl.addActor(button);
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final ImageButton btn = (ImageButton)actor;
                    // The purchase flow matches tab one but checks isGrowPackage2 and passes
                    // "package26" to the store call.
                    if(key.equals("package26")){ //구매

                        if(!DataManager.getInstance().isGrowPackage2() ){
                            if( GameUtils.commonHelper.isNetwork()){
                                if( GameUtils.commonHelper.isSignedInGPGS()) {

                                    ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                                    progressBarDialog.isHide = true;
                                    progressBarDialog.callback = new ProgressBarDialog.Callback() {
                                        @Override
                                        public void finish(String result) {
                                            btn.setDisabled(true);
                                            if(mapDialog != null &&  mapDialog.get("growDialog") != null){
                                                mapDialog.remove("growDialog");
                                                hide(null);
                                            }else hide(null);
                                        }

                                        @Override
                                        public void faild(String msg) {

                                        }
                                    };
                                    progressBarDialog.show(getStage(), null);

                                    // The purchase is started only after the progress dialog is on
                                    // screen.
                                    GameUtils.commonHelper.buy("package26");
                                }else GameUtils.commonHelper.loginGPGS();
                            }else {
                                ToastMessage toast = Pools.obtain(ToastMessage.class);
                                toast.init(GameUtils.getLocale().get("error.connection"));
                                getStage().addActor(toast);
                                GameUtils.poolArray.add(toast);
                            }
                        }
                    }else {//리워드 받기
                        // Reads the current last cleared wave, the same as tab one.
                        if(DataManager.getInstance().isGrowPackage2() && DataManager.getInstance().getDefenceLastClearWave() >= Integer.parseInt(key) ) { //자격이 충분할 때
                            // The claim flag for this tab comes from isGrow2, so a key claimed in
                            // tab one does not block the same key here.
                            if(!DataManager.getInstance().isGrow2(key)) {
                                if(infiniteRewardAgainDialog == null) {
                                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                                    windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                    windowStyle.stageBackground = GameUtils.stageBackGround();

                                    infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, null);
                                }

                                levelUpTxt.setText(GameUtils.getLocaleStr("other.heroReward"));

                                // The popup title reuses the "shop.package15" locale string with
                                // "2" appended, the same text as tab two's caption.
                                String name = GameUtils.getLocaleStr("shop.package15") + "2";
                                StringBuffer sbReward = new StringBuffer();

                                if (reward.equals("J,G")) {
                                    // Values are read from growJson2, so tab two's amounts are
                                    // independent of tab one's rows with the same key.
                                    String[] str = growJson2.get(key).getString("rewardData").split(",");
                                    sbReward.append("{ \"name\" : ").append("\"").append(name).append("\", \"reward\" : [ ");
                                    sbReward.append("{\"type\" : \"J\", \"reward\" : \"").append(str[0]).append("\" } ");
                                    sbReward.append(",{\"type\" : \"G\", \"reward\" : \"").append(str[1]).append("\" } ");
                                    sbReward.append(" ] }");

                                }else if(reward.equals("S,E")) {
                                    String[] str = growJson2.get(key).getString("rewardData").split(",");
                                    sbReward.append("{ \"name\" : ").append("\"").append(name).append("\", \"reward\" : [ ");
                                    sbReward.append("{\"type\" : \"S\", \"reward\" : \"").append(str[0]).append("\" } ");
                                    sbReward.append(",{\"type\" : \"F\", \"reward\" : \"").append(str[1]).append("\" } ");
                                    sbReward.append(" ] }");

                                }else if(reward.equals("I") || reward.equals("A")){
                                    // Same item-capacity guard as tab one; the early return leaves
                                    // the row unclaimed.
                                    if(DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()){
                                        ToastMessage toast = Pools.obtain(ToastMessage.class);
                                        toast.init(GameUtils.getLocale().get("error.itemMax"), 3.0f);
                                        getStage().addActor(toast);
                                        GameUtils.poolArray.add(toast);
                                        return;
                                    }
                                    if(reward.equals("I")) {
                                        HashMap<String, String> where = new HashMap<>();
                                        try {
                                            where.put("isCall", "= '" + EncryptUtils.getInstance().encryptAES("Y") + "'");
                                            DatabaseCursor cursor = DataManager.getInstance().getHeroInfo(null, where, null);

                                            Map<String, String> mapSetT = new HashMap<>();
                                            while (cursor.next()) {
                                                String heroName = GameUtils.decryptHeroId.get(cursor.getString("id"));
                                                JsonValue hero_json = DataManager.getInstance().getHeroJson(heroName);
                                                String type = hero_json.getString("itemType");
                                                if (!type.equals("")) mapSetT.put(type, type);
                                            }
                                            Object[] tmpTypes = mapSetT.keySet().toArray();
                                            // Each distinct item type of the called heroes is
                                            // equally likely; an empty set throws here and is
                                            // caught below with nothing granted.
                                            String randomType = tmpTypes[new Random().nextInt(tmpTypes.length)].toString();


                                            // Same type mapping as tab one but with the "_L"
                                            // suffix, falling back to "itemS_L".
                                            String itemTmp = "itemS_L";
                                            if (randomType.equals("B")) itemTmp = "itemB_L";
                                            else if (randomType.equals("M")) itemTmp = "itemM_L";
                                            else if (randomType.equals("S")) itemTmp = "itemS_L";
                                            else if (randomType.equals("D")) itemTmp = "itemD_L";
                                            else if (randomType.equals("P")) itemTmp = "itemP_L";
                                            else if (randomType.equals("K")) itemTmp = "itemK_L";

                                            // The tab-two claim flag is set before the item is
                                            // summoned with grade 'L'.
                                            DataManager.getInstance().setGrow2(key);
                                            GameUtils.itemSummon(mapDialog, getStage(), 'I', 'L', itemTmp, "");

                                            if(mapDialog.get("heroDetailDialog") != null){
                                                HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                                if(heroDetailDialog.itemMainTbl != null ) {
                                                    try {
                                                        heroDetailDialog.itemAllRefresh('A');
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                            btn.setDisabled(true);
                                        } catch (Exception e) {
                                        }
                                    }else if(reward.equals("A")){
                                        try {
                                            // A fair coin flip picks one of the two "_L" all-item
                                            // ids.
                                            String itemTmp = !MathUtils.randomBoolean() ? "itemA_LA" : "itemA_LR";
                                            DataManager.getInstance().setGrow2(key);
                                            GameUtils.itemSummon(mapDialog, getStage(), 'I', 'L', itemTmp, "");

                                            if(mapDialog.get("heroDetailDialog") != null){
                                                HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                                if(heroDetailDialog.itemMainTbl != null ) {
                                                    try {
                                                        heroDetailDialog.itemAllRefresh('A');
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                            btn.setDisabled(true);
                                        }catch (Exception e){e.printStackTrace();}
                                    }
                                    return;
                                }else if(reward.equals("B")){
                                    // The experience amount is parsed from growJson2 for this key
                                    // and added to a random hero, as in tab one.
                                    int gradeExp =  Integer.parseInt(growJson2.get(key).getString("rewardData"));
                                    JsonValue heroValue = DataManager.getInstance().getRandomHero('A', 'B');
                                    String heroName = heroValue.name;
                                    try {
                                        DataManager.getInstance().setGrow2(key);
                                        String where = "id='" + GameUtils.encryptHeroId.get(heroName) + "'";
                                        DatabaseCursor cursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp,reinforce", where);
                                        if (cursor.next()) {
                                            // Decrypt, add and re-encrypt, as in tab one; for
                                            // example stored 200 plus 80 is written back as the
                                            // encryption of "280".
                                            int curGradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("gradeExp")));
                                            curGradeExp += gradeExp;
                                            String eGradeExp = EncryptUtils.getInstance().encryptAES(Integer.toString(curGradeExp));
                                            DataManager.getInstance().updateHeroUpdate("gradeExp", eGradeExp, GameUtils.encryptHeroId.get(heroName));
                                            ItemSummonDialog summonDialog = GameUtils.getItemSummonDialog(mapDialog);
                                            summonDialog.init(heroValue, gradeExp, "boxHero1");
                                            summonDialog.show(getStage(), null);
                                            summonDialog.setBounds(Assets.WIDTH/2-300, 0,600, 700);

                                            GameUtils.isHeroBookRefresh = true;
                                            HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
                                            if(heroBookDialog != null) heroBookDialog.heroRefresh(heroName);
                                        }
                                        btn.setDisabled(true);
                                    }catch (Exception e){e.printStackTrace();}
                                    return;
                                }
                                // Only the "J,G" and "S,E" branches fill the buffer; the claim
                                // flag is set before the JSON is parsed.
                                if(sbReward.length() > 0){ //보상이 있다면
                                    try{
                                        DataManager.getInstance().setGrow2(key);
                                        JsonValue jsonValue = new JsonReader().parse(sbReward.toString());
                                        infiniteRewardAgainDialog.init('G',jsonValue ,0,0,0);
                                        infiniteRewardAgainDialog.show(getStage(),null);
                                        infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500, 340);
                                    }catch(Exception e){}
                                }
                                btn.setDisabled(true);
                            }else btn.setDisabled(true);
                        }
                    }
                }
            });

            // Tab two rows use the same size and spacing as tab one, so both panes scroll in the
            // same way.
            growTbl2.add(wTbl).width(570.0f).height(130.0f).padBottom(2.0f).row();
        }

        // Same bounds as the first pane, so the two panes occupy the same area and the tab
        // listener swaps their visibility.
        growScrollPane2.setBounds(10f,20f,580f,450f);
        getContentTable().addActor(growScrollPane2);
    }

    /**
     * Created on the first "J,G" or "S,E" claim in either tab and reused afterwards; it stays null
     * until then.
     */
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    @Override
    public void refresh(){
        // Only enables buttons and never disables one or changes a caption. The last cleared wave
        // is read once for both tabs, and each tab is skipped entirely while its package is not
        // owned.
        int curWave = DataManager.getInstance().getDefenceLastClearWave();

        if(DataManager.getInstance().isGrowPackage()){
            for (JsonValue value = growJson.child(); value != null; value = value.next()) { //웨이브 클리어
                String key = value.name;
                // The purchase row is skipped because its key is not a wave number and must not
                // reach parseInt.
                if(key.equals("package15")) continue;

                // With last clear 40 and keys 10, 20 and 50, the buttons for 10 and 20 are
                // re-enabled if unclaimed and 50 is left as it is.
                if (curWave >=  Integer.parseInt(key)) { // 웨이브 보상 클리어를 햇을경우
                    if (DataManager.getInstance().isGrow(key)) {//보상을 받았다면
                    } else {// 보상을 아직 안받았음!
                        // findActor searches the whole dialog tree by name; a null result, such as
                        // when init has not built the rows yet, is simply skipped.
                        ImageButton button = (ImageButton) findActor("btn_"+key);
                        if(button != null) button.setDisabled(false);
                    }
                }
            }
        }

        // The second loop mirrors the first with tab two's ownership flag, claim flag and purchase
        // key.
        if(DataManager.getInstance().isGrowPackage2()){
            for (JsonValue value = growJson2.child(); value != null; value = value.next()) { //웨이브 클리어
                String key = value.name;
                if(key.equals("package26")) continue;

                if (curWave >=  Integer.parseInt(key)) { // 웨이브 보상 클리어를 햇을경우
                    if (DataManager.getInstance().isGrow2(key)) {//보상을 받았다면
                    } else {// 보상을 아직 안받았음!
                        // Tab two buttons are looked up with the "btn2_" prefix so a tab-one
                        // button with the same wave key is never matched.
                        ImageButton button = (ImageButton) findActor("btn2_"+key);
                        if(button != null) button.setDisabled(false);
                    }
                }
            }
        }
    }
}
