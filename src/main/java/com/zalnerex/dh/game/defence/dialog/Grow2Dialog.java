/*
 * Builds a modal dialog with two tabs, each a scrolling list of reward rows read from the shop
 * table's "begin1" and "begin2" groups. Each row shows its reward icons, a wave requirement and
 * one button. The "package29" and "package30" rows start an in-app purchase. Every other row
 * grants its reward once, and only after that tab's package is owned and the required defence wave
 * has been cleared. Claims are stored through DataManager (setGrow for tab 1, setGrow2 for tab 2),
 * and each button gets a name so that refresh can find it later with findActor and enable it once
 * its wave has been reached.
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
import java.util.Random;

/**
 * A dialog that holds two parallel growth-package lists. Everything is built in init, and refresh
 * only ever turns buttons back on; it never disables them or changes their labels.
 */
public class Grow2Dialog extends WindowDialog {
    /**
     * Shared registry of dialogs keyed by name. Click handlers read "heroDetailDialog" and
     * "heroBookDialog" from it, remove "growDialog" after a purchase, and pass it on to the
     * GameUtils summon helpers.
     */
    ObjectMap<String, WindowDialog> mapDialog;
    /**
     * Tab 1 rows. The name of each child is the row key, and its fields are rewardType, wave and
     * rewardData, all read as strings.
     */
    private JsonValue growJson;
    /**
     * Tab 2 rows, with the same layout as growJson. Both init and refresh iterate over them.
     */
    private JsonValue growJson2;
    /**
     * Created lazily on the first "J,G" or "S,E" claim from either tab, then reused for every
     * later claim. It is constructed with a null dialog map.
     */
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    /**
     * The tab 1 list. It stays visible at start because tab1 is the button the group checks first.
     */
    ScrollPane growScrollPane;
    /**
     * The tab 2 list. It is hidden at start and is only created partway through init, after the
     * tab listeners already refer to it.
     */
    ScrollPane growScrollPane2;

    /**
     * Sets up only the window frame and reads the two config groups. No rows or buttons exist
     * until init runs, so refresh finds nothing before then.
     */
    public Grow2Dialog(String titleText, Window.WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog) {
        super(titleText, windowStyle);
        this.mapDialog = mapDialog;
        getTitleTable().padTop(105.5F);
        getTitleLabel().setAlignment(Align.center);
        exitBtn(550F, -60F);
        // Modal, fixed in place and not resizable, so input to the actors behind the dialog is
        // blocked while it is open.
        setModal(true);
        setMovable(false);
        setResizable(false);

        // The config is read once, at construction. Later changes to the shop table do not reach
        // this dialog's rows or its refresh.
        growJson = DataManager.getInstance().getOtherLevelTbl().get("shop").get("begin1");
        growJson2 = DataManager.getInstance().getOtherLevelTbl().get("shop").get("begin2");
    }

    @Override
    public void init() {
        // The base setup runs first. After that, the content table and title table are filled with
        // the tabs and the two lists.
        super.init();

        // A single button style is shared by every row in both tabs. A button set with
        // setDisabled(true) shows the textBtn_disabled region, and a disabled libGDX button fires
        // no ChangeEvent, so row listeners run only for buttons that are enabled.
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        imageButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
        // One background drawable is reused for every row table in both lists.
        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));
        // Top alignment makes rows stack from the top of the scroll area even when they do not
        // fill it.
        Table tbl = new Table().top();
        // An empty style gives the panes no background or scrollbar drawables. Both lists share
        // this one instance.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        growScrollPane = new ScrollPane(tbl, scrollPaneStyle);
        // The wave is read once while init runs to set the initial button states. The listeners
        // read the current value when clicked, so a button enabled later by refresh can be
        // claimed.
        int lastWave = DataManager.getInstance().getDefenceLastClearWave();
        // Button captions use one label style when the language code is "ko" and another style for
        // every other language. The Korean check is an exact match on "ko".
        Label.LabelStyle labelStyle = DataManager.getInstance().getLanguage().equals("ko") ? GameUtils.getLabelStyleDefaultTextKo() : GameUtils.getLabelStyleDefaultTextKo2();
        // The price text inside the purchase buttons picks its style by the same language test.
        Label.LabelStyle numBtnStyle = DataManager.getInstance().getLanguage().equals("ko") ? GameUtils.getLabelStyleDefaultTextKo2() : GameUtils.getLabelStyleNum1();

        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        imageTextButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        imageTextButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
        // Pointing checked at the down drawable makes the selected tab keep its pressed look after
        // the click is released.
        imageTextButtonStyle.checked = imageTextButtonStyle.down;
        imageTextButtonStyle.font = Assets.manager.get(Assets.font_05, BitmapFont.class);
        // Both tab captions reuse the "shop.package29" locale string with a suffix digit. The
        // claim popup builds its title the same way.
        ImageTextButton tab1 = new ImageTextButton(GameUtils.getLocaleStr("shop.package29") + "1", imageTextButtonStyle);
        ImageTextButton tab2 = new ImageTextButton(GameUtils.getLocaleStr("shop.package29") + "2", imageTextButtonStyle);

        // With a minimum and a maximum of one, exactly one tab is always checked. Because the
        // group holds no checked button when tab1 is added, add checks tab1 automatically.
        ButtonGroup rankingGroups = new ButtonGroup();
        rankingGroups.setMinCheckCount(1);
        rankingGroups.setMaxCheckCount(1);
        rankingGroups.add(tab1);
        rankingGroups.add(tab2);

        // The listener is shared by both tabs. It plays the click sound and shows whichever pane
        // matches the checked tab. A switch unchecks one tab and checks the other, so both
        // visibilities are set from the current check states.
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSoundUiClick2();
                growScrollPane.setVisible(tab1.isChecked());
                growScrollPane2.setVisible(tab2.isChecked());
            }
        };

        tab1.setBounds(28, -120, 160, 40);
        tab2.setBounds(190, -120, 160, 40);
        // The listeners are attached after the group has already checked tab1. That initial check
        // therefore never calls changed, which reads growScrollPane2 before that pane exists.
        tab1.addListener(changeListener);
        tab2.addListener(changeListener);
        // The tabs are added as free actors of the title table at a negative y, so their bounds
        // place them below the title text and not in the table's layout.
        getTitleTable().addActor(tab1);
        getTitleTable().addActor(tab2);

        // Builds one 570x130 row for each tab 1 entry, in config order. The key, type and wave
        // captured here are what the row's click listener closes over.
        for (JsonValue data1 : growJson) {
            Table table = new Table();
            table.setBackground(textureRegionDrawable);

            // The entry name has three uses: the claim key given to isGrow/setGrow, the suffix of
            // the button name, and the test for the purchase row.
            String key = data1.name;
            String type = data1.getString("rewardType");
            // The wave stays a string. It is parsed with Integer.parseInt when button states are
            // set and again on each click, so a non-numeric value throws at those points.
            String wave = data1.getString("wave");

            // "J,G" rewardData holds two comma-separated integers. For example, "100,5000" splits
            // into the jewel amount 100 and the gold amount 5000, which are drawn under the jewel
            // and gold icons.
            if(type.equals("J,G")) {
                String[] rewardDatas = data1.getString("rewardData").split(",");
                Image jewel = new Image(GameUtils.getAtlas("icon").findRegion("shopJewel3"));
                jewel.setPosition(150, 30);
                Image plus = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
                plus.setPosition(232.5F, 40);
                Image gold = new Image(GameUtils.getAtlas("icon").findRegion("boxGold"));
                gold.setPosition(290, 32);
                table.addActor(jewel);
                table.addActor(plus);
                table.addActor(gold);

                // The "%,d" format with Locale.KOREA inserts comma grouping. For example, 12000
                // becomes "12,000".
                Label jewelLabel = new Label(String.format(Locale.KOREA, "%,d", Integer.parseInt(rewardDatas[0])), GameUtils.getLabelStyleNum1());
                jewelLabel.setBounds(150, 12, 70, 20);
                jewelLabel.setAlignment(Align.center);

                Label goldLabel = new Label(String.format(Locale.KOREA, "%,d", Integer.parseInt(rewardDatas[1])), GameUtils.getLabelStyleNum1());
                goldLabel.setBounds(290, 12, 70, 20);
                goldLabel.setAlignment(Align.center);

                table.addActor(jewelLabel);
                table.addActor(goldLabel);
            } else if(type.equals("S,E")) {
                String[] rewardDatas = data1.getString("rewardData").split(",");
                Image package1 = new Image(GameUtils.getAtlas("icon").findRegion("package1"));
                package1.setPosition(150, 30);
                Image plus = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
                plus.setPosition(232.5F, 40);
                Image trophy = new Image(GameUtils.getAtlas("icon").findRegion("TrophyIcons1"));
                trophy.setPosition(300, 37);
                table.addActor(package1);
                table.addActor(plus);
                table.addActor(trophy);

                Label stageLabel = new Label(rewardDatas[0], GameUtils.getLabelStyleNum1());
                stageLabel.setBounds(150, 12, 70, 20);
                stageLabel.setAlignment(Align.center);

                Label eliteLabel = new Label(rewardDatas[1], GameUtils.getLabelStyleNum1());
                eliteLabel.setBounds(290, 12, 70, 20);
                eliteLabel.setAlignment(Align.center);
                table.addActor(stageLabel);
                table.addActor(eliteLabel);
            } else if(type.equals("I")) {
                String grade = data1.getString("rewardData");
                Image box = new Image(GameUtils.getAtlas("icon").findRegion("boxItem1"));
                box.setBounds(220, 37, 75, 70);
                table.addActor(box);

                Label itemBoxLabel = new Label(GameUtils.getLocaleStr("item.grade" + grade) + " " + GameUtils.getLocaleStr("label.t010") + " X 1", GameUtils.getLabelStyleDefaultTextKo4());
                itemBoxLabel.setBounds(220, 12, 75, 20);
                itemBoxLabel.setAlignment(Align.center);
                // Grades R, U and L get purple, goldenrod and coral captions. Any other grade
                // keeps the label style's own colour.
                if(grade.equals("R")) {
                    itemBoxLabel.setColor(Color.PURPLE);
                } else if(grade.equals("U")) {
                    itemBoxLabel.setColor(Color.GOLDENROD);
                } else if(grade.equals("L")) {
                    itemBoxLabel.setColor(Color.CORAL);
                }
                table.addActor(itemBoxLabel);
            } else if(type.equals("A")) {
                String grade = data1.getString("rewardData");
                Image box = new Image(GameUtils.getAtlas("icon").findRegion("boxItem2"));
                box.setBounds(220, 37, 75, 70);
                table.addActor(box);

                Label itemBoxLabel = new Label(GameUtils.getLocaleStr("item.grade" + grade) + " " + GameUtils.getLocaleStr("label.t009") + " X 1", GameUtils.getLabelStyleDefaultTextKo4());
                itemBoxLabel.setBounds(220, 12, 75, 20);
                itemBoxLabel.setAlignment(Align.center);
                if(grade.equals("R")) {
                    itemBoxLabel.setColor(Color.PURPLE);
                } else if(grade.equals("U")) {
                    itemBoxLabel.setColor(Color.GOLDENROD);
                } else if(grade.equals("L")) {
                    itemBoxLabel.setColor(Color.CORAL);
                }
                table.addActor(itemBoxLabel);
            } else if(type.equals("B")) {
                String bonus = data1.getString("rewardData");
                Image box = new Image(GameUtils.getAtlas("icon").findRegion("boxHero2"));
                box.setBounds(220, 37, 75, 70);
                table.addActor(box);

                Label heroBoxLabel = new Label(GameUtils.getLocaleStr("shop.boxHero3") + " X " + bonus, GameUtils.getLabelStyleDefaultTextKo4());
                heroBoxLabel.setBounds(220, 12, 75, 20);
                heroBoxLabel.setAlignment(Align.center);
                heroBoxLabel.setColor(Color.SKY);
                table.addActor(heroBoxLabel);
            }

            // The purchase row shows "BUY". Every other row shows its requirement on two lines, so
            // wave "20" is displayed as "WAVE 20" over "CLEAR".
            Label wLabel;
            if(key.equals("package29")) {
                wLabel = new Label("BUY", GameUtils.getLabelStyleNum2());
            } else {
                wLabel = new Label("WAVE " + wave + "\n" + "CLEAR", GameUtils.getLabelStyleNum2());
            }
            wLabel.setAlignment(Align.center);
            wLabel.setBounds(30, 0, 100, 130);
            table.addActor(wLabel);

            ImageButton imageButton = new ImageButton(imageButtonStyle);
            // The caption starts with the "other.buy" text. The branches below replace it for
            // reward rows before it is attached to the button.
            Label labelTxt = new Label(GameUtils.getLocale().get("other.buy"), labelStyle);
            // This name is what refresh looks up. The "btn_" prefix keeps tab 1 names apart from
            // tab 2's "btn2_" names, even when both groups use the same key.
            imageButton.setName("btn_" + key);
            // The purchase button stays enabled until DataManager reports that the package is
            // owned. After that, the button is shown disabled.
            if(key.equals("package29")) {
                if(DataManager.getInstance().isGrowPackage()) {
                    imageButton.setDisabled(true);
                } else {
                    imageButton.setDisabled(false);
                }
                labelTxt.setText(GameUtils.getLocale().get("other.buy"));
                // On the purchase button the caption sits in the upper half (y 65). The money icon
                // and the price text fill the lower half.
                labelTxt.setPosition(0, 65);
                labelTxt.setWidth(150);
                labelTxt.setAlignment(Align.center);
                imageButton.addActor(labelTxt);

                Image jewelIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_money"));
                jewelIcon.setPosition(7, 23);
                imageButton.addActor(jewelIcon);
                // The price text comes entirely from the locale string "other.shop.buy5" and is
                // not computed here.
                Label jewel = new Label(GameUtils.getLocaleStr("other.shop.buy5"), numBtnStyle);
                jewel.setBounds(30, 23, 120, 30);
                jewel.setAlignment(Align.center);
                imageButton.addActor(jewel);
            } else {
                // The reward-row caption reads "other.reward" once the package is owned and
                // "other.buy.no" before that. Further down it may be replaced by the claimed text.
                if (DataManager.getInstance().isGrowPackage()) {
                    labelTxt.setText(GameUtils.getLocale().get("other.reward"));
                } else {
                    labelTxt.setText(GameUtils.getLocale().get("other.buy.no"));
                }
                labelTxt.setAlignment(Align.center);
                labelTxt.setBounds(0, 0, 150, 110);
                imageButton.addActor(labelTxt);

                // The button is enabled only when the package is owned, the last cleared wave is
                // at least this row's wave, and the row is not yet claimed. For example, with
                // lastWave 25 a wave-20 row is enabled if unclaimed, while a wave-30 row stays
                // disabled.
                if (DataManager.getInstance().isGrowPackage()) {
                    if (lastWave >= Integer.parseInt(wave)) {
                        // An already claimed row is disabled and its caption switches to
                        // "other.heroReward".
                        if (DataManager.getInstance().isGrow(key)) {
                            imageButton.setDisabled(true);
                            labelTxt.setText(GameUtils.getLocaleStr("other.heroReward"));
                        } else {
                            imageButton.setDisabled(false);
                        }
                    } else {
                        imageButton.setDisabled(true);
                    }
                } else {
                    imageButton.setDisabled(true);
                }
            }

            // Every button has the same bounds inside its row, at the right-hand side of the
            // 570-wide row.
            imageButton.setBounds(395F, 10F, 150F, 110F);
            table.addActor(imageButton);

            // The listener is attached even to disabled buttons. It only fires after refresh or
            // the initial state has enabled the button, and it checks its conditions again against
            // the current DataManager state.
            imageButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageButton btn = (ImageButton)actor;

                    // For the purchase row, a click does anything only while the package is not
                    // owned. It needs a network connection, then a GPGS sign-in, and only then
                    // starts the purchase.
                    if (key.equals("package29")) {
                        if (!DataManager.getInstance().isGrowPackage()) {
                            if (GameUtils.commonHelper.isNetwork()) {
                                if (GameUtils.commonHelper.isSignedInGPGS()) {
                                    // The shared progress dialog comes from GameUtils. Its
                                    // callback is replaced on every purchase click, so only this
                                    // row's handler reacts to the result.
                                    ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                                    progressBarDialog.isHide = true;
                                    progressBarDialog.callback = new ProgressBarDialog.Callback() {
                                        @Override
                                        public void finish(String result) {
                                            btn.setDisabled(true);
                                            if (mapDialog != null && mapDialog.get("growDialog") != null) {
                                                mapDialog.remove("growDialog");
                                                hide(null);
                                            } else {
                                                hide(null);
                                            }
                                        }

                                        @Override
                                        public void faild(String result) {
                                        }
                                    };
                                    // The progress dialog is shown, with its callback already set,
                                    // before the purchase request is made.
                                    progressBarDialog.show(getStage(), null);

                                    GameUtils.commonHelper.buy("package29");
                                } else {
                                    // Without a GPGS sign-in, the click only starts the login. The
                                    // user has to press the button again to buy.
                                    GameUtils.commonHelper.loginGPGS();
                                }
                            } else {
                                // Without a network, a pooled toast shows the connection error. It
                                // is also added to GameUtils.poolArray along with being put on the
                                // stage.
                                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.connection"));
                                getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                            }
                        }
                    } else {
                        // A reward click checks again that the package is owned and reads the
                        // current cleared wave, not the value captured in init. A click on a row
                        // that has been claimed in the meantime just disables the button.
                        if (DataManager.getInstance().isGrowPackage()) {
                            if (DataManager.getInstance().getDefenceLastClearWave() >= Integer.parseInt(wave)) {
                                if (DataManager.getInstance().isGrow(key)) {
                                    btn.setDisabled(true);
                                }
                                else {
                                    // The first claim of type "J,G" or "S,E" creates the popup
                                    // with a title font, the shared stage background and a null
                                    // dialog map. Every later claim reuses it.
                                    if(infiniteRewardAgainDialog == null) {
                                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                                        windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                        windowStyle.stageBackground = GameUtils.stageBackGround();
                                        infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, null);
                                    }
                                    // The caption switches to the claimed text here, before the
                                    // reward branch below has run.
                                    labelTxt.setText(GameUtils.getLocaleStr("other.heroReward"));

                                    // The popup title is the tab 1 caption, meaning the
                                    // "shop.package29" text followed by "1".
                                    String name = GameUtils.getLocaleStr("shop.package29") + "1";
                                    StringBuffer stringBuffer = new StringBuffer();

                                    // The reward is described as JSON text for the popup. For
                                    // example, rewardData "100,5000" produces a name entry and a
                                    // reward array of {"type":"J","reward":"100"} and
                                    // {"type":"G","reward":"5000"}.
                                    if(type.equals("J,G")) {
                                        String[] rewardDatas = growJson.get(key).getString("rewardData").split(",");
                                        stringBuffer.append("{ \"name\" : ");
                                        stringBuffer.append("\"" + name + "\", \"reward\" : [ ");
                                        stringBuffer.append("{\"type\" : \"J\", \"reward\" : \"" + rewardDatas[0] + "\" } ");
                                        stringBuffer.append(",{\"type\" : \"G\", \"reward\" : \"" + rewardDatas[1] + "\" } ");
                                        stringBuffer.append(" ] }");
                                    } else if(type.equals("S,E")) {
                                        String[] rewardDatas = growJson.get(key).getString("rewardData").split(",");
                                        stringBuffer.append("{ \"name\" : ");
                                        stringBuffer.append("\"" + name + "\", \"reward\" : [ ");
                                        stringBuffer.append("{\"type\" : \"S\", \"reward\" : \"" + rewardDatas[0] + "\" } ");
                                        // The second "S,E" value is sent under type "F", while the
                                        // first goes under "S".
                                        stringBuffer.append(",{\"type\" : \"F\", \"reward\" : \"" + rewardDatas[1] + "\" } ");
                                        stringBuffer.append(" ] }");
                                    } else {
                                        // Both item types first check warehouse space. If the
                                        // count is at or above the maximum, for example 200 of
                                        // 200, a three-second "error.itemMax" toast appears and
                                        // the handler returns without recording the claim, so the
                                        // button stays enabled.
                                        if(type.equals("I") || type.equals("A")) {
                                            int wareHouseCnt = DataManager.getInstance().getItemCnt();
                                            int maxCnt = DataManager.getInstance().getItemMaxCnt();
                                            String grade = growJson.get(key).getString("rewardData");
                                            if(wareHouseCnt >= maxCnt) {
                                                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                                toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3F);
                                                getStage().addActor(toastMessage);
                                                GameUtils.poolArray.add(toastMessage);
                                                return;
                                            }

                                            // An "I" reward picks an item family from the heroes
                                            // that have been summoned, then grants the item of
                                            // that family at the row's grade.
                                            if(type.equals("I")) {
                                                HashMap<String, String> select = new HashMap<>();
                                                try {
                                                    // item type is taken from a random summoned hero
                                                    select.put("isCall", "= '" + EncryptUtils.getInstance().encryptAES("Y") + "'");
                                                    DatabaseCursor heroCursor = DataManager.getInstance().getHeroInfo(null, select, null);
                                                    // The HashMap is used as a set of the distinct
                                                    // non-empty itemType values. Each summoned hero adds
                                                    // its type once, and heroes with an empty itemType
                                                    // are skipped.
                                                    HashMap<String, String> heroTypeList = new HashMap<>();
                                                    while(heroCursor.next()) {
                                                        String heroId = GameUtils.decryptHeroId.get(heroCursor.getString("id"));

                                                        JsonValue heroValue = DataManager.getInstance().getHeroJson(heroId);
                                                        String itemType = heroValue.getString("itemType");

                                                        if (!itemType.equals("")) {
                                                            heroTypeList.put(itemType, itemType);
                                                        }
                                                    }

                                                    // One distinct type is chosen uniformly at random.
                                                    // If no summoned hero has an item type, nextInt(0)
                                                    // throws IllegalArgumentException. The catch below
                                                    // absorbs it, and nothing is recorded or granted.
                                                    Object[] heroTypeArray = heroTypeList.keySet().toArray();
                                                    Object heroType = heroTypeArray[new Random().nextInt(heroTypeArray.length)];

                                                    // The default is the S family. Types B, M, S, D, P
                                                    // and K each map to their own prefix, so grade "U"
                                                    // with type "K" gives "itemK_U".
                                                    String itemId = "itemS_" + grade;
                                                    if(heroType.equals("B")) {
                                                        itemId = "itemB_" + grade;
                                                    } else if(heroType.equals("M")) {
                                                        itemId = "itemM_" + grade;
                                                    } else if(heroType.equals("S")) {
                                                        itemId = "itemS_" + grade;
                                                    } else if(heroType.equals("D")) {
                                                        itemId = "itemD_" + grade;
                                                    } else if(heroType.equals("P")) {
                                                        itemId = "itemP_" + grade;
                                                    } else if(heroType.equals("K")) {
                                                        itemId = "itemK_" + grade;
                                                    }

                                                    // The claim is stored before the item summon call,
                                                    // so the row counts as claimed even if a later step
                                                    // throws inside this try.
                                                    DataManager.getInstance().setGrow(key);
                                                    GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', itemId, "");
                                                    // If a hero detail dialog is registered and its item
                                                    // table has been built, its item list is refreshed
                                                    // so the new item appears. Errors from that refresh
                                                    // are ignored.
                                                    if(mapDialog.get("heroDetailDialog") != null) {
                                                        HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                                        if (heroDetailDialog.itemMainTbl != null) {
                                                            try {
                                                                heroDetailDialog.itemAllRefresh('A');
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                    // The button is disabled only when every earlier
                                                    // step succeeded. Any exception in the block skips
                                                    // this line and leaves the button enabled.
                                                    btn.setDisabled(true);
                                                } catch (Exception e1) {
                                                }
                                            } else if(type.equals("A")) {
                                                // For an "A" reward, the suffix is picked by a coin
                                                // flip. Grade "U" gives "itemA_UR" or "itemA_UA"
                                                // with equal chance.
                                                try {
                                                    String itemId = "itemA_" + grade + "R";
                                                    if(!MathUtils.randomBoolean()) {
                                                        itemId = "itemA_" + grade + "A";
                                                    }

                                                    DataManager.getInstance().setGrow(key);
                                                    GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', itemId, "");
                                                    if(mapDialog.get("heroDetailDialog") != null) {
                                                        HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                                        if(heroDetailDialog.itemMainTbl != null) {
                                                            try {
                                                                heroDetailDialog.itemAllRefresh('A');
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                    btn.setDisabled(true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Returning here skips the shared JSON popup tail
                                            // below, because item rewards are shown through the
                                            // summon helper.
                                            return;
                                        } else if(type.equals("B")) {
                                            // The "B" bonus is parsed before the try block, so a
                                            // non-numeric rewardData throws before any claim is
                                            // stored. The target hero is picked at random by
                                            // getRandomHero.
                                            int bonus = Integer.parseInt(growJson.get(key).getString("rewardData"));
                                            JsonValue heroData = DataManager.getInstance().getRandomHero('A', 'B');
                                            String heroName = heroData.name;

                                            try {
                                                // The claim is stored before the hero row is read.
                                                // If the cursor returns no row, the claim is kept
                                                // but no grade experience is added and no summon
                                                // dialog appears.
                                                DataManager.getInstance().setGrow(key);

                                                // The hero row is looked up by the encrypted id of
                                                // the chosen hero's name.
                                                DatabaseCursor heroCursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp,reinforce", "id='" + GameUtils.encryptHeroId.get(heroName) + "'");
                                                if(heroCursor.next()) {
                                                    // gradeExp is stored encrypted. It is decrypted,
                                                    // parsed and increased by the bonus, then encrypted
                                                    // again. For example, a stored 40 plus a bonus of 10
                                                    // writes back 50.
                                                    int currentBonus = Integer.parseInt(EncryptUtils.getInstance().decryptAES(heroCursor.getString("gradeExp"))) + bonus;
                                                    String encBonus = EncryptUtils.getInstance().encryptAES(Integer.toString(currentBonus));

                                                    DataManager.getInstance().updateHeroUpdate("gradeExp", encBonus, GameUtils.encryptHeroId.get(heroName));

                                                    // The summon dialog shows the chosen hero with the
                                                    // bonus and the "boxHero1" box, at 600x700 centred
                                                    // horizontally on the screen width.
                                                    ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
                                                    itemSummonDialog.init(heroData, bonus, "boxHero1");
                                                    itemSummonDialog.show(getStage(), null);
                                                    itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0, 600, 700);
                                                    // This global flag marks the hero book as needing a
                                                    // refresh. An open hero book dialog is also
                                                    // refreshed directly for this one hero.
                                                    GameUtils.isHeroBookRefresh = true;

                                                    HeroBookDialog heroBookDialog = (HeroBookDialog)mapDialog.get("heroBookDialog");
                                                    if (heroBookDialog != null) {
                                                        heroBookDialog.heroRefresh(heroName);
                                                    }
                                                }
                                                btn.setDisabled(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The return skips the shared tail, as the item
                                            // branches do, since the hero reward has its own
                                            // display.
                                            return;
                                        }
                                    }

                                    // Only "J,G" and "S,E" reach this point with text in the
                                    // buffer. For any other rewardType the buffer stays empty,
                                    // nothing is stored or granted, and the button is still
                                    // disabled on the line after.
                                    if (stringBuffer.length() > 0) {
                                        try {
                                            // The claim is stored before the JSON is parsed and
                                            // shown, so a parse or display failure that is
                                            // swallowed below still leaves the row claimed.
                                            DataManager.getInstance().setGrow(key);
                                            JsonValue jsonValue = new JsonReader().parse(stringBuffer.toString());
                                            infiniteRewardAgainDialog.init('G', jsonValue, 0, 0, 0);
                                            infiniteRewardAgainDialog.show(getStage(), null);
                                            // The popup is 500x340 and centred, because it is
                                            // offset by half its width and half its height from
                                            // the screen centre.
                                            infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500F, 340F);
                                        } catch (Exception e1) {
                                        }
                                    }
                                    btn.setDisabled(true);
                                }
                            }
                        }
                    }
                }
            });
            // Each row is 570x130 with a 2-pixel gap. In the 450-high pane about three and a third
            // rows are visible before scrolling.
            tbl.add(table).width(570).height(130).padBottom(2F).row();
        }
        // The pane is placed as a free actor of the content table, not through the table layout.
        // Pane 2 later gets identical bounds, so the two lists overlap exactly and tab visibility
        // chooses which one is seen.
        growScrollPane.setBounds(10F, 20F, 580F, 450F);
        getContentTable().addActor(growScrollPane);

        Table tbl2 = new Table().top();
        // The second pane shares the empty scroll style and starts hidden, matching tab1 being the
        // checked tab.
        growScrollPane2 = new ScrollPane(tbl2, scrollPaneStyle);
        growScrollPane2.setVisible(false);
        // The tab 2 rows mirror tab 1. The differences are the config group, the "package30"
        // purchase key, the isGrowPackage2, isGrow2 and setGrow2 state, the "btn2_" names and the
        // "other.shop.buy7" price.
        for (JsonValue data : growJson2) {
            Table table = new Table();
            table.setBackground(textureRegionDrawable);

            String key = data.name;
            String type = data.getString("rewardType");
            String wave = data.getString("wave");

            if(type.equals("J,G")) {
                String[] rewardDatas = data.getString("rewardData").split(",");
                Image jewel = new Image(GameUtils.getAtlas("icon").findRegion("shopJewel3"));
                jewel.setPosition(150, 30);
                Image plus = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
                plus.setPosition(232.5F, 40);
                Image gold = new Image(GameUtils.getAtlas("icon").findRegion("boxGold"));
                gold.setPosition(290, 32);
                table.addActor(jewel);
                table.addActor(plus);
                table.addActor(gold);

                Label jewelLabel = new Label(String.format(Locale.KOREA, "%,d", Integer.parseInt(rewardDatas[0])), GameUtils.getLabelStyleNum1());
                jewelLabel.setBounds(150, 12, 70, 20);
                jewelLabel.setAlignment(Align.center);

                Label goldLabel = new Label(String.format(Locale.KOREA, "%,d", Integer.parseInt(rewardDatas[1])), GameUtils.getLabelStyleNum1());
                goldLabel.setBounds(290, 12, 70, 20);
                goldLabel.setAlignment(Align.center);

                table.addActor(jewelLabel);
                table.addActor(goldLabel);
            } else if(type.equals("S,E")) {
                String[] rewardDatas = data.getString("rewardData").split(",");
                Image package1 = new Image(GameUtils.getAtlas("icon").findRegion("package1"));
                package1.setPosition(150, 30);
                Image plus = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
                plus.setPosition(232.5F, 40);
                Image trophy = new Image(GameUtils.getAtlas("icon").findRegion("TrophyIcons1"));
                trophy.setPosition(300, 37);
                table.addActor(package1);
                table.addActor(plus);
                table.addActor(trophy);

                Label stageLabel = new Label(rewardDatas[0], GameUtils.getLabelStyleNum1());
                stageLabel.setBounds(150, 12, 70, 20);
                stageLabel.setAlignment(Align.center);

                Label eliteLabel = new Label(rewardDatas[1], GameUtils.getLabelStyleNum1());
                eliteLabel.setBounds(290, 12, 70, 20);
                eliteLabel.setAlignment(Align.center);
                table.addActor(stageLabel);
                table.addActor(eliteLabel);
            } else if(type.equals("I")) {
                String grade = data.getString("rewardData");
                Image box = new Image(GameUtils.getAtlas("icon").findRegion("boxItem1"));
                box.setBounds(220, 37, 75, 70);
                table.addActor(box);

                Label itemBoxLabel = new Label(GameUtils.getLocaleStr("item.grade" + grade) + " " + GameUtils.getLocaleStr("label.t010") + " X 1", GameUtils.getLabelStyleDefaultTextKo4());
                itemBoxLabel.setBounds(220, 12, 75, 20);
                itemBoxLabel.setAlignment(Align.center);
                if(grade.equals("R")) {
                    itemBoxLabel.setColor(Color.PURPLE);
                } else if(grade.equals("U")) {
                    itemBoxLabel.setColor(Color.GOLDENROD);
                } else if(grade.equals("L")) {
                    itemBoxLabel.setColor(Color.CORAL);
                }
                table.addActor(itemBoxLabel);
            } else if(type.equals("A")) {
                String grade = data.getString("rewardData");
                Image box = new Image(GameUtils.getAtlas("icon").findRegion("boxItem2"));
                box.setBounds(220, 37, 75, 70);
                table.addActor(box);

                Label itemBoxLabel = new Label(GameUtils.getLocaleStr("item.grade" + grade) + " " + GameUtils.getLocaleStr("label.t009") + " X 1", GameUtils.getLabelStyleDefaultTextKo4());
                itemBoxLabel.setBounds(220, 12, 75, 20);
                itemBoxLabel.setAlignment(Align.center);
                if(grade.equals("R")) {
                    itemBoxLabel.setColor(Color.PURPLE);
                } else if(grade.equals("U")) {
                    itemBoxLabel.setColor(Color.GOLDENROD);
                } else if(grade.equals("L")) {
                    itemBoxLabel.setColor(Color.CORAL);
                }
                table.addActor(itemBoxLabel);
            } else if(type.equals("B")) {
                String bonus = data.getString("rewardData");
                Image box = new Image(GameUtils.getAtlas("icon").findRegion("boxHero2"));
                box.setBounds(220, 37, 75, 70);
                table.addActor(box);

                Label heroBoxLabel = new Label(GameUtils.getLocaleStr("shop.boxHero3") + " X " + bonus, GameUtils.getLabelStyleDefaultTextKo4());
                heroBoxLabel.setBounds(220, 12, 75, 20);
                heroBoxLabel.setAlignment(Align.center);
                heroBoxLabel.setColor(Color.SKY);
                table.addActor(heroBoxLabel);
            }

            Label wLabel;
            // In this list it is "package30", not "package29", that is shown as the purchase row.
            if(key.equals("package30")) {
                wLabel = new Label("BUY", GameUtils.getLabelStyleNum2());
            } else {
                wLabel = new Label("WAVE " + wave + "\n" + "CLEAR", GameUtils.getLabelStyleNum2());
            }
            wLabel.setAlignment(Align.center);
            wLabel.setBounds(30, 0, 100, 130);
            table.addActor(wLabel);

            ImageButton imageButton = new ImageButton(imageButtonStyle);
            Label labelTxt = new Label(GameUtils.getLocale().get("other.buy"), labelStyle);
            // Tab 2 buttons use the "btn2_" prefix so refresh can find them again with
            // findActor.
            imageButton.setName("btn2_" + key);
            // The tab 2 purchase button depends only on isGrowPackage2 and is independent of the
            // tab 1 package state.
            if(key.equals("package30")) {
                if(DataManager.getInstance().isGrowPackage2()) {
                    imageButton.setDisabled(true);
                } else {
                    imageButton.setDisabled(false);
                }
                labelTxt.setText(GameUtils.getLocale().get("other.buy"));
                labelTxt.setPosition(0, 65);
                labelTxt.setWidth(150);
                labelTxt.setAlignment(Align.center);
                imageButton.addActor(labelTxt);

                Image jewelIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_money"));
                jewelIcon.setPosition(7, 23);
                imageButton.addActor(jewelIcon);
                // The tab 2 price text comes from "other.shop.buy7".
                Label jewel = new Label(GameUtils.getLocaleStr("other.shop.buy7"), numBtnStyle);
                jewel.setBounds(30, 23, 120, 30);
                jewel.setAlignment(Align.center);
                imageButton.addActor(jewel);
            } else {
                if (DataManager.getInstance().isGrowPackage2()) {
                    labelTxt.setText(GameUtils.getLocale().get("other.reward"));
                } else {
                    labelTxt.setText(GameUtils.getLocale().get("other.buy.no"));
                }
                labelTxt.setAlignment(Align.center);
                labelTxt.setBounds(0, 0, 150, 110);
                imageButton.addActor(labelTxt);

                // Same three-condition rule as tab 1, but using the tab 2 ownership flag and the
                // isGrow2 claim store. For example, lastWave 15 leaves a wave-20 row disabled.
                if (DataManager.getInstance().isGrowPackage2()) {
                    if (lastWave >= Integer.parseInt(wave)) {
                        if (DataManager.getInstance().isGrow2(key)) {
                            imageButton.setDisabled(true);
                            labelTxt.setText(GameUtils.getLocaleStr("other.heroReward"));
                        } else {
                            imageButton.setDisabled(false);
                        }
                    } else {
                        imageButton.setDisabled(true);
                    }
                } else {
                    imageButton.setDisabled(true);
                }
            }

            imageButton.setBounds(395F, 10F, 150F, 110F);
            table.addActor(imageButton);

            imageButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageButton btn = (ImageButton)actor;

                    // The tab 2 purchase runs the same network, sign-in and progress-dialog
                    // sequence, but buys "package30".
                    if (key.equals("package30")) {
                        if (!DataManager.getInstance().isGrowPackage2()) {
                            if (GameUtils.commonHelper.isNetwork()) {
                                if (GameUtils.commonHelper.isSignedInGPGS()) {
                                    ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                                    progressBarDialog.isHide = true;
                                    progressBarDialog.callback = new ProgressBarDialog.Callback() {
                                        @Override
                                        public void finish(String result) {
                                            btn.setDisabled(true);
                                            if (mapDialog != null && mapDialog.get("growDialog") != null) {
                                                mapDialog.remove("growDialog");
                                                hide(null);
                                            } else {
                                                hide(null);
                                            }
                                        }

                                        @Override
                                        public void faild(String result) {
                                        }
                                    };
                                    progressBarDialog.show(getStage(), null);

                                    GameUtils.commonHelper.buy("package30");
                                } else {
                                    GameUtils.commonHelper.loginGPGS();
                                }
                            } else {
                                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.connection"));
                                getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                            }
                        }
                    } else {
                        // The claim path checks isGrowPackage2 and the current cleared wave again
                        // before it grants anything.
                        if (DataManager.getInstance().isGrowPackage2()) {
                            if (DataManager.getInstance().getDefenceLastClearWave() >= Integer.parseInt(wave)) {
                                if (DataManager.getInstance().isGrow2(key)) {
                                    btn.setDisabled(true);
                                }
                                else {
                                    if(infiniteRewardAgainDialog == null) {
                                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                                        windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                        windowStyle.stageBackground = GameUtils.stageBackGround();
                                        infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, null);
                                    }

                                    labelTxt.setText(GameUtils.getLocaleStr("other.heroReward"));

                                    // The tab 2 popup title uses the same "shop.package29" text,
                                    // with "2" appended.
                                    String name = GameUtils.getLocaleStr("shop.package29") + "2";
                                    StringBuffer stringBuffer = new StringBuffer();

                                    if(type.equals("J,G")) {
                                        String[] rewardDatas = growJson2.get(key).getString("rewardData").split(",");
                                        stringBuffer.append("{ \"name\" : ");
                                        stringBuffer.append("\"" + name + "\", \"reward\" : [ ");
                                        stringBuffer.append("{\"type\" : \"J\", \"reward\" : \"" + rewardDatas[0] + "\" } ");
                                        stringBuffer.append(",{\"type\" : \"G\", \"reward\" : \"" + rewardDatas[1] + "\" } ");
                                        stringBuffer.append(" ] }");
                                    } else if(type.equals("S,E")) {
                                        String[] rewardDatas = growJson2.get(key).getString("rewardData").split(",");
                                        stringBuffer.append("{ \"name\" : ");
                                        stringBuffer.append("\"" + name + "\", \"reward\" : [ ");
                                        stringBuffer.append("{\"type\" : \"S\", \"reward\" : \"" + rewardDatas[0] + "\" } ");
                                        stringBuffer.append(",{\"type\" : \"F\", \"reward\" : \"" + rewardDatas[1] + "\" } ");
                                        stringBuffer.append(" ] }");
                                    } else {
                                        if(type.equals("I") || type.equals("A")) {
                                            int wareHouseCnt = DataManager.getInstance().getItemCnt();
                                            int maxCnt = DataManager.getInstance().getItemMaxCnt();
                                            // Item rewards in tab 2 read their grade from
                                            // growJson2 and face the same warehouse limit as tab
                                            // 1.
                                            String grade = growJson2.get(key).getString("rewardData");
                                            if(wareHouseCnt >= maxCnt) {
                                                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                                toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3F);
                                                getStage().addActor(toastMessage);
                                                GameUtils.poolArray.add(toastMessage);
                                                return;
                                            }
                                            if(type.equals("I")) {
                                                HashMap<String, String> select = new HashMap<>();
                                                try {
                                                    // item type is taken from a random summoned hero
                                                    select.put("isCall", "= '" + EncryptUtils.getInstance().encryptAES("Y") + "'");
                                                    // The summoned-hero query is identical to tab 1's.
                                                    // Only the claim store that follows differs.
                                                    DatabaseCursor heroCursor = DataManager.getInstance().getHeroInfo(null, select, null);
                                                    HashMap<String, String> heroTypeList = new HashMap<>();
                                                    while(heroCursor.next()) {
                                                        String heroId = GameUtils.decryptHeroId.get(heroCursor.getString("id"));

                                                        JsonValue heroValue = DataManager.getInstance().getHeroJson(heroId);
                                                        String itemType = heroValue.getString("itemType");

                                                        if (!itemType.equals("")) {
                                                            heroTypeList.put(itemType, itemType);
                                                        }
                                                    }

                                                    // The random type choice behaves as in tab 1: an
                                                    // empty type set throws inside the try, and nothing
                                                    // is recorded.
                                                    Object[] heroTypeArray = heroTypeList.keySet().toArray();
                                                    Object heroType = heroTypeArray[new Random().nextInt(heroTypeArray.length)];

                                                    String itemId = "itemS_" + grade;
                                                    if(heroType.equals("B")) {
                                                        itemId = "itemB_" + grade;
                                                    } else if(heroType.equals("M")) {
                                                        itemId = "itemM_" + grade;
                                                    } else if(heroType.equals("S")) {
                                                        itemId = "itemS_" + grade;
                                                    } else if(heroType.equals("D")) {
                                                        itemId = "itemD_" + grade;
                                                    } else if(heroType.equals("P")) {
                                                        itemId = "itemP_" + grade;
                                                    } else if(heroType.equals("K")) {
                                                        itemId = "itemK_" + grade;
                                                    }

                                                    // Tab 2 claims are written with setGrow2, so a key
                                                    // claimed in one tab does not affect the other tab.
                                                    DataManager.getInstance().setGrow2(key);
                                                    GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', itemId, "");
                                                    if(mapDialog.get("heroDetailDialog") != null) {
                                                        HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                                        if (heroDetailDialog.itemMainTbl != null) {
                                                            try {
                                                                heroDetailDialog.itemAllRefresh('A');
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                    btn.setDisabled(true);
                                                } catch (Exception e1) {
                                                }
                                            } else if(type.equals("A")) {
                                                try {
                                                    String itemId = "itemA_" + grade + "R";
                                                    if(!MathUtils.randomBoolean()) {
                                                        itemId = "itemA_" + grade + "A";
                                                    }

                                                    // As in tab 1, the claim is stored before the
                                                    // summon, and the button is disabled only if nothing
                                                    // throws.
                                                    DataManager.getInstance().setGrow2(key);
                                                    GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', itemId, "");
                                                    if(mapDialog.get("heroDetailDialog") != null) {
                                                        HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                                        if(heroDetailDialog.itemMainTbl != null) {
                                                            try {
                                                                heroDetailDialog.itemAllRefresh('A');
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                    btn.setDisabled(true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            return;
                                        } else if(type.equals("B")) {
                                            // Tab 2 hero bonuses are parsed from growJson2 and
                                            // applied to a random hero in the same way as tab 1.
                                            int bonus = Integer.parseInt(growJson2.get(key).getString("rewardData"));
                                            JsonValue heroData = DataManager.getInstance().getRandomHero('A', 'B');
                                            String heroName = heroData.name;

                                            try {
                                                // The claim is recorded in the tab 2 store before
                                                // the hero row is read.
                                                DataManager.getInstance().setGrow2(key);

                                                DatabaseCursor heroCursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp,reinforce", "id='" + GameUtils.encryptHeroId.get(heroName) + "'");
                                                if(heroCursor.next()) {
                                                    // The encrypted gradeExp is updated by adding the
                                                    // bonus. For example, 0 plus a bonus of 5 stores 5.
                                                    int currentBonus = Integer.parseInt(EncryptUtils.getInstance().decryptAES(heroCursor.getString("gradeExp"))) + bonus;
                                                    String encBonus = EncryptUtils.getInstance().encryptAES(Integer.toString(currentBonus));

                                                    DataManager.getInstance().updateHeroUpdate("gradeExp", encBonus, GameUtils.encryptHeroId.get(heroName));

                                                    ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
                                                    itemSummonDialog.init(heroData, bonus, "boxHero1");
                                                    itemSummonDialog.show(getStage(), null);
                                                    itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0, 600, 700);
                                                    GameUtils.isHeroBookRefresh = true;

                                                    HeroBookDialog heroBookDialog = (HeroBookDialog)mapDialog.get("heroBookDialog");
                                                    if (heroBookDialog != null) {
                                                        heroBookDialog.heroRefresh(heroName);
                                                    }
                                                }
                                                btn.setDisabled(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return;
                                        }
                                    }

                                    // The JSON popup path for tab 2 runs only for "J,G" and "S,E".
                                    // It stores the claim with setGrow2 before parsing.
                                    if (stringBuffer.length() > 0) {
                                        try {
                                            DataManager.getInstance().setGrow2(key);
                                            JsonValue jsonValue = new JsonReader().parse(stringBuffer.toString());
                                            infiniteRewardAgainDialog.init('G', jsonValue, 0, 0, 0);
                                            infiniteRewardAgainDialog.show(getStage(), null);
                                            infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500F, 340F);
                                        } catch (Exception e1) {
                                        }
                                    }
                                    btn.setDisabled(true);
                                }
                            }
                        }
                    }
                }
            });
            // Tab 2 rows use the same size and spacing as tab 1.
            tbl2.add(table).width(570).height(130).padBottom(2F).row();
        }
        // The bounds match pane 1 exactly, so switching tabs swaps one list for the other in the
        // same place.
        growScrollPane2.setBounds(10F, 20F, 580F, 450F);
        getContentTable().addActor(growScrollPane2);
    }

    @Override
    public void refresh() {
        // Reads the current cleared wave once and uses it for both tabs. Buttons can only be
        // enabled here, never disabled, and their captions are left unchanged.
        int wave = DataManager.getInstance().getDefenceLastClearWave();
        // Tab 1 buttons are considered only once its package is owned. Otherwise the buttons keep
        // whatever state init or a click gave them.
        if(DataManager.getInstance().isGrowPackage()) {
            for(JsonValue jsonValue : growJson) {
                String key = jsonValue.name;
                if(!key.equals("package29")) {
                    // Here the entry key itself is parsed as the wave threshold, not the entry's
                    // wave field. For example, key "30" with wave 35 enables that button if it is
                    // unclaimed. A key that is not numeric makes parseInt throw out of refresh.
                    if(wave >= Integer.parseInt(key)) {
                        if (!DataManager.getInstance().isGrow(key)) {
                            // findActor searches the dialog's descendants by name, which reaches
                            // buttons nested inside the pane, the list table and the row table.
                            ImageButton btn = (ImageButton) findActor("btn_" + key);
                            // The null check covers a refresh before init has built the rows, and
                            // keys that have no matching button.
                            if (btn != null) {
                                btn.setDisabled(false);
                            }
                        }
                    }
                }
            }
        }

        // Tab 2 is handled independently, using its own ownership flag and claim store.
        if(DataManager.getInstance().isGrowPackage2()) {
            for(JsonValue jsonValue : growJson2) {
                String key = jsonValue.name;
                if(!key.equals("package30")) {
                    if(wave >= Integer.parseInt(key)) {
                        if (!DataManager.getInstance().isGrow2(key)) {
                            // The "btn2_" prefix matches the names given to tab 2 buttons in init,
                            // so only this tab's button is enabled.
                            ImageButton btn = (ImageButton) findActor("btn2_" + key);
                            if (btn != null) {
                                btn.setDisabled(false);
                            }
                        }
                    }
                }
            }
        }
    }
}
