/*
 * Shows a modal shop window with two tabs of starter-package rows, built from the save data's
 * "shop" entries "begin1" and "begin2". Each tab has one paid row, keyed "package29" or
 * "package30", which starts an in-app purchase. Its other rows are wave milestones that can be
 * claimed once the matching package is bought, the last cleared defence wave reaches the row's
 * wave, and the row is not yet recorded as claimed. onBuild creates every row and its button, and
 * each button's click handler checks the same conditions again against live save data before
 * granting anything. A claim is recorded with beginPurchase or beginPurchase2, and the reward is
 * then shown through the shared reward dialog, the summon result view or the hero box dialog.
 * onRefresh finds buttons by their "btn_" or "btn2_" names to re-enable milestones that became
 * claimable after the dialog was built, so it depends on onBuild having run first.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import database.QueryResult;
import game.audio.SaveData;
import game.audio.SoundManager;
import util.MathUtil;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;
import util2.Pools;

/**
 * Both tabs share the reward-node references, the dialog registry and one lazily created reward
 * dialog. So a claim on either tab can open the same packageDialog instance and look up the same
 * other dialogs by name.
 */
public class ShopDialog2 extends BaseDialog {
    /**
     * The constructor only sets up window behaviour and looks up the two reward nodes. All row
     * widgets are created later in onBuild, which iterates those nodes without a null check, so
     * both "shop" children must exist in the save data before the dialog is built.
     */
    public ShopDialog2(String title, Window.WindowStyle windowStyle, DialogRegistry<String, BaseDialog> screens) {
        super(title, windowStyle);

        this.screens = screens;
        // The title is pushed down so the tab buttons, which are added to the title table at a
        // negative y in onBuild, sit below the title text and above the content area.
        getTitleTable().padTop(105.5f);
        getTitleLabel().setAlignment(Align.center);

        addCloseButton(550, -60);

        // Modal and fixed in place, so the player cannot interact with the screen behind or drag
        // the window while a purchase or claim dialog may be opening on top of it.
        setModal(true);
        setMovable(false);
        setResizable(false);

        // Each child of these nodes is one row. Its name is the row key, and it carries the string
        // fields "rewardType", "rewardData" and "wave" read in onBuild and the click handlers. The
        // first node feeds the first tab and the second node feeds the second tab.
        package29Rewards = SaveData.getInstance().getMiscTable().child("shop").child("begin1");
        package30Rewards = SaveData.getInstance().getMiscTable().child("shop").child("begin2");
    }

    @Override
    public void onBuild() {
        super.onBuild();

        // One style object is shared by every buy button on both tabs. The disabled drawable is
        // what the player sees for locked, already bought or already claimed rows, so each row's
        // state is shown only by setDisabled plus the label text.
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        TextureAtlas.AtlasRegion atlasRegion = UiHelper.getAtlas("gui").findRegion("textBtn");
        TextureRegion textureRegion = new TextureRegion(atlasRegion);

        imageButtonStyle.up = new TextureRegionDrawable(textureRegion);
        atlasRegion = UiHelper.getAtlas("gui").findRegion("textBtn_down");
        textureRegion = new TextureRegion(atlasRegion);
        imageButtonStyle.down = new TextureRegionDrawable(textureRegion);
        atlasRegion = UiHelper.getAtlas("gui").findRegion("textBtn_disabled");
        textureRegion = new TextureRegion(atlasRegion);
        imageButtonStyle.disabled = new TextureRegionDrawable(textureRegion);

        // A single drawable is reused as the background of every row table on both tabs; rows do
        // not own separate copies.
        TextureAtlas.AtlasRegion contentAtlas = UiHelper.getAtlas("gui").findRegion("Contents_board2");
        TextureRegion contentRegion = new TextureRegion(contentAtlas);
        TextureRegionDrawable contentDrawable = new TextureRegionDrawable(contentRegion);

        Table contentsTable = new Table().top();
        // An empty ScrollPaneStyle draws no background and no scroll bars. The same style instance
        // is passed to both scroll panes.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        packageScroll = new ScrollPane(contentsTable, scrollPaneStyle);
        // Snapshot of the last cleared wave, used only to choose each milestone button's initial
        // enabled state and label while building. The click handlers read the live value instead.
        int lastWave = SaveData.getInstance().getDefenceLastClearWave();

        // Korean uses the bold style for the button text and the caption style for the price.
        // Every other language steps both down one size, to caption and sub styles, presumably to
        // fit longer words in the 150-pixel button.
        Label.LabelStyle buyStyle = SaveData.getInstance().getLanguage().equals("ko") ? UiHelper.getBoldLabelStyle() : UiHelper.getCaptionLabelStyle();
        Label.LabelStyle priceStyle = SaveData.getInstance().getLanguage().equals("ko") ? UiHelper.getCaptionLabelStyle() : UiHelper.getSubLabelStyle();

        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = new ImageTextButton.ImageTextButtonStyle();

        atlasRegion = UiHelper.getAtlas("gui").findRegion("TITLE_tab1");
        textureRegion = new TextureRegion(atlasRegion);
        imageTextButtonStyle.up = new TextureRegionDrawable(textureRegion);

        atlasRegion = UiHelper.getAtlas("gui").findRegion("TITLE_tab2");
        textureRegion = new TextureRegion(atlasRegion);
        imageTextButtonStyle.down = new TextureRegionDrawable(textureRegion);
        // The checked drawable is the same as the pressed one, so the selected tab keeps its
        // pressed look while the ButtonGroup holds it checked.
        imageTextButtonStyle.checked = imageTextButtonStyle.down;
        imageTextButtonStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont18Path, BitmapFont.class);

        // Both tab captions come from the same localized key, told apart only by the appended "1"
        // or "2". The click handlers later build reward titles the same way, so a claimed reward's
        // title matches its tab.
        ImageTextButton packageBtn = new ImageTextButton(UiHelper.localize("shop.package29") + "1", imageTextButtonStyle);
        ImageTextButton shopBtn = new ImageTextButton(UiHelper.localize("shop.package29") + "2", imageTextButtonStyle);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.setMinCheckCount(1);
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.add(packageBtn, shopBtn);

        // One listener serves both tabs and always sets both panes from the current checked states
        // instead of toggling. Whichever button fired, the visible pane is the checked tab's.
        // heroScroll is only assigned later in onBuild, which is fine because the listener only
        // runs on user input after the build has finished.
        ChangeListener buttonSelectListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playUiClickAlt();
                packageScroll.setVisible(packageBtn.isChecked());
                heroScroll.setVisible(shopBtn.isChecked());
            }
        };

        // The tabs are positioned inside the title table at a negative y, below the title. The
        // first tab spans x 28 to 188 and the second starts at 190, leaving a 2-pixel gap between
        // them.
        packageBtn.setBounds(28, -120, 160, 40);
        shopBtn.setBounds(190, -120, 160, 40);

        packageBtn.addListener(buttonSelectListener);
        shopBtn.addListener(buttonSelectListener);

        getTitleTable().addActor(packageBtn);
        getTitleTable().addActor(shopBtn);

        // Each iteration builds one 570 by 130 row. Reward art and labels come first, chosen by
        // rewardType, then the left-hand caption, then the buy or claim button with its click
        // handler. A rewardType not matched below leaves the row with only the caption and the
        // button.
        DataNode.JsonIterator entries = package29Rewards.iterator();
        while (entries.hasNext()) {
            DataNode node = entries.next();
            Table table = new Table();
            table.setBackground(contentDrawable);

            String key = node.name;
            String rewardTypes = node.getString("rewardType");
            String waveNumber = node.getString("wave");

            // For "J,G", rewardData holds two comma-separated integers. Both are formatted with
            // Korean digit grouping, for example "1500,20000" becomes "1,500" under the first icon
            // and "20,000" under the gold box. A non-numeric value makes parseInt throw and stops
            // onBuild.
            if (rewardTypes.equals("J,G")) {
                String[] rewards = node.getString("rewardData").split(",");

                atlasRegion = UiHelper.getAtlas("icon").findRegion("shopJewel3");
                Image image = new Image(atlasRegion);
                image.setPosition(150, 30);

                atlasRegion = UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige");
                Image plusIcon = new Image(atlasRegion);
                plusIcon.setPosition(232.5f, 40);

                atlasRegion = UiHelper.getAtlas("icon").findRegion("boxGold");
                Image goldImage = new Image(atlasRegion);
                goldImage.setPosition(290, 32);

                table.addActor(image);
                table.addActor(plusIcon);
                table.addActor(goldImage);

                String s = String.format(Locale.KOREA, "%,d", Integer.parseInt(rewards[0]));
                Label.LabelStyle labelStyle = UiHelper.getSubLabelStyle();
                Label jewelLabel = new Label(s, labelStyle);

                jewelLabel.setBounds(150, 12, 70, 20);
                jewelLabel.setAlignment(Align.center);

                String str = String.format(Locale.KOREA, "%,d", Integer.parseInt(rewards[1]));
                labelStyle = UiHelper.getSubLabelStyle();
                Label goldLabel = new Label(str, labelStyle);

                goldLabel.setBounds(290, 12, 70, 20);
                goldLabel.setAlignment(Align.center);

                table.addActor(jewelLabel);
                table.addActor(goldLabel);

            } else if (rewardTypes.equals("S,E")) {
                String[] rewards = node.getString("rewardData").split(",");

                atlasRegion = UiHelper.getAtlas("icon").findRegion("package1");
                Image image = new Image(atlasRegion);
                image.setPosition(150, 30);

                atlasRegion = UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige");
                Image boxGold = new Image(atlasRegion);
                boxGold.setPosition(232.5f, 40);

                atlasRegion = UiHelper.getAtlas("icon").findRegion("TrophyIcons1");
                Image trophyImage = new Image(atlasRegion);
                trophyImage.setPosition(300, 37);

                table.addActor(image);
                table.addActor(boxGold);
                table.addActor(trophyImage);

                String s = rewards[0];
                Label.LabelStyle labelStyle = UiHelper.getSubLabelStyle();
                Label jewelLabel = new Label(s, labelStyle);

                jewelLabel.setBounds(150, 12, 70, 20);
                jewelLabel.setAlignment(Align.center);

                String str = rewards[1];
                labelStyle = UiHelper.getSubLabelStyle();
                Label goldLabel = new Label(str, labelStyle);

                goldLabel.setBounds(290, 12, 70, 20);
                goldLabel.setAlignment(Align.center);

                table.addActor(jewelLabel);
                table.addActor(goldLabel);

            } else if (rewardTypes.equals("I")) {

                String grade = node.getString("rewardData");

                TextureAtlas.AtlasRegion tAreaAtlasRegion = UiHelper.getAtlas("icon").findRegion("boxItem1");
                Image image = new Image(tAreaAtlasRegion);
                image.setBounds(220, 37, 75, 70);
                table.addActor(image);

                String s = UiHelper.localize("item.grade" + grade) + " " + UiHelper.localize("label.t010") + " X 1";
                Label.LabelStyle labelStyle = UiHelper.getTipLabelStyle();
                Label itemLabel = new Label(s, labelStyle);
                itemLabel.setBounds(220, 12, 75, 20);
                itemLabel.setAlignment(Align.center);

                // Grade colours used on both tabs and for both item kinds: R is purple, U is
                // goldenrod, L is coral.
                if (grade.equals("R")) {
                    itemLabel.setColor(Color.PURPLE);
                } else if (grade.equals("U")) {
                    itemLabel.setColor(Color.GOLDENROD);
                } else if (grade.equals("L")) {
                    itemLabel.setColor(Color.CORAL);
                }
                table.addActor(itemLabel);
            } else if (rewardTypes.equals("A")) {

                // Same layout as the "I" branch, but it uses the second item box icon and a
                // different localized label key. The grade is later used to build an "itemA_"
                // identifier when the row is claimed.
                String grade = node.getString("rewardData");

                TextureAtlas.AtlasRegion tAreaAtlasRegion = UiHelper.getAtlas("icon").findRegion("boxItem2");
                Image image = new Image(tAreaAtlasRegion);
                image.setBounds(220, 37, 75, 70);
                table.addActor(image);

                String s = UiHelper.localize("item.grade" + grade) + " " + UiHelper.localize("label.t009") + " X 1";
                Label.LabelStyle labelStyle = UiHelper.getTipLabelStyle();
                Label itemLabel = new Label(s, labelStyle);
                itemLabel.setBounds(220, 12, 75, 20);
                itemLabel.setAlignment(Align.center);

                if (grade.equals("R")) {
                    itemLabel.setColor(Color.PURPLE);
                } else if (grade.equals("U")) {
                    itemLabel.setColor(Color.GOLDENROD);
                } else if (grade.equals("L")) {
                    itemLabel.setColor(Color.CORAL);
                }
                table.addActor(itemLabel);
            } else if (rewardTypes.equals("B")) {
                String count = node.getString("rewardData");

                TextureAtlas.AtlasRegion tAreaAtlasRegion = UiHelper.getAtlas("icon").findRegion("boxHero2");
                Image image = new Image(tAreaAtlasRegion);
                image.setBounds(220, 37, 75, 70);
                table.addActor(image);

                String s = UiHelper.localize("shop.boxHero3") + " X " + count;
                Label.LabelStyle labelStyle = UiHelper.getTipLabelStyle();
                Label heroBoxLabel = new Label(s, labelStyle);
                heroBoxLabel.setBounds(220, 12, 75, 20);
                heroBoxLabel.setAlignment(Align.center);
                heroBoxLabel.setColor(Color.SKY);
                table.addActor(heroBoxLabel);
            }

            Label label = null;

            // The row whose key is "package29" is the paid package. Every other key is a milestone
            // captioned with its wave, for example a wave field of "10" gives "WAVE 10" over
            // "CLEAR" on two lines.
            if (key.equals("package29")) {
                String s = "BUY";
                Label.LabelStyle labelStyle = UiHelper.getValueLabelStyle();
                label = new Label(s, labelStyle);
            } else {
                String s = "WAVE " + waveNumber + "\n" + "CLEAR";
                Label.LabelStyle labelStyle = UiHelper.getValueLabelStyle();
                label = new Label(s, labelStyle);
            }
            label.setAlignment(Align.center);
            label.setBounds(30, 0, 100, 130);
            table.addActor(label);

            // The button's text, icon and price are added as child actors of the ImageButton
            // rather than through a text style, so its label can be changed later through the
            // captured buy reference.
            ImageButton buyButton = new ImageButton(imageButtonStyle);

            String str = UiHelper.getBundle().get("other.buy");
            Label buy = new Label(str, buyStyle);
            // onRefresh finds this button through findActor using exactly this "btn_" plus key
            // name. The second tab uses "btn2_", so a key that appears in both nodes still gives
            // two different names.
            buyButton.setName("btn_" + key);
            // Paid row: the button stays enabled until the save data reports the package as
            // bought. The buy caption sits in the upper half, and the money icon and the localized
            // price sit in the lower half of the 150 by 110 button.
            if (key.equals("package29")) {
                if (SaveData.getInstance().isPackage29Bought()) {
                    buyButton.setDisabled(true);
                } else {
                    buyButton.setDisabled(false);
                }

                buy.setText(UiHelper.getBundle().get("other.buy"));
                buy.setPosition(0, 65);
                buy.setWidth(150);
                buy.setAlignment(Align.center);

                buyButton.addActor(buy);

                TextureAtlas.AtlasRegion artAtlasRegion = UiHelper.getAtlas("icon").findRegion("icon_money");
                Image moneyImage = new Image(artAtlasRegion);
                moneyImage.setPosition(7, 23);
                buyButton.addActor(moneyImage);

                String text = UiHelper.localize("other.shop.buy5");
                Label priceLabel = new Label(text, priceStyle);
                priceLabel.setBounds(30, 23, 120, 30);
                priceLabel.setAlignment(Align.center);
                buyButton.addActor(priceLabel);
            } else {
                // Milestone caption: before the package is bought it shows the localized "not
                // purchasable" text. After purchase it shows the reward text, which may be
                // replaced below with the claimed text.
                if (SaveData.getInstance().isPackage29Bought()) {
                    buy.setText(UiHelper.getBundle().get("other.reward"));
                } else {
                    buy.setText(UiHelper.getBundle().get("other.buy.no"));
                }

                buy.setAlignment(Align.center);
                buy.setBounds(0, 0, 150, 110);
                buyButton.addActor(buy);

                // A milestone is enabled only when all three conditions hold: the package is
                // bought, the snapshot wave is at least the row's wave, and isBegin reports no
                // claim. For example, with wave "10" and lastWave 12 it is enabled, with lastWave
                // 8 it is disabled, and if already claimed it is disabled with the claimed
                // caption.
                if (SaveData.getInstance().isPackage29Bought()) {
                    if (lastWave >= Integer.parseInt(waveNumber)) {
                        if (SaveData.getInstance().isBegin(key)) {
                            buyButton.setDisabled(true);
                            buy.setText(UiHelper.localize("other.heroReward"));
                        } else {
                            buyButton.setDisabled(false);
                        }
                    } else {
                        buyButton.setDisabled(true);
                    }
                } else {
                    buyButton.setDisabled(true);
                }
            }

            buyButton.setBounds(395, 10, 150, 110);
            table.addActor(buyButton);

            // The wave is captured once, when the dialog is built. Clicks read the current last
            // cleared wave instead, so a wave cleared later becomes claimable once onRefresh
            // re-enables the button.
            int finalLastWave1 = lastWave;
            // Each button gets its own listener that captures the row's key, rewardTypes,
            // waveNumber and buy label. The handler therefore knows its row without looking
            // anything up from the button.
            buyButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The event target is this row's button. The handler disables it after a
                    // successful claim, or after cancelling the purchase message, so the same
                    // click cannot be handled twice.
                    final ImageButton finalButton = (ImageButton) actor;

                    // Paid-row path. It does nothing if already bought. Offline, it shows a
                    // connection banner. Online but signed out, it only starts sign-in, so the
                    // player must click again afterwards. Online and signed in, it shows the
                    // message dialog and then asks the store for "package29".
                    if (key.equals("package29")) {
                        if (SaveData.getInstance().isPackage29Bought()) {
                            return;
                        }
                        if (UiHelper.user.isOnline()) {
                            if (UiHelper.user.isSignedIn()) {
                                // The shared message dialog is put in its paused state with a
                                // callback. Cancel disables this button and closes the shop, first
                                // removing "growDialog" from the registry when that entry exists.
                                // Confirm does nothing here.
                                MessageDialog messageDialog = UiHelper.getMessageDialog();
                                messageDialog.paused = true;
                                messageDialog.callback = new MessageDialog.Callback() {
                                    @Override
                                    public void onConfirm(String identifier) {

                                    }

                                    @Override
                                    public void onCancel(String identifier) {
                                        finalButton.setDisabled(true);
                                        if (screens != null && screens.get("growDialog") != null) {
                                            screens.remove("growDialog");
                                            hide(null);
                                        } else {
                                            hide(null);
                                        }
                                    }
                                };
                                // The message dialog is shown before the purchase call, so it is
                                // already on stage while the store flow runs.
                                messageDialog.show(getStage(), null);
                                UiHelper.user.purchase("package29");
                            } else {
                                UiHelper.user.signIn();
                            }
                        } else {
                            // Banners come from a pool and are also recorded in
                            // UiHelper.sceneActors besides being added to the stage.
                            MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
                            messageBanner.showQuick(UiHelper.getBundle().get("error.connection"));
                            getStage().addActor(messageBanner);
                            UiHelper.sceneActors.add(messageBanner);
                        }
                    } else {
                        // The build-time checks are repeated against live data: package bought,
                        // current last cleared wave at least this row's wave, and not yet claimed.
                        // A button left enabled from an earlier state therefore cannot claim twice
                        // or too early. An already claimed row is disabled and ignored.
                        if (SaveData.getInstance().isPackage29Bought()) {
                            if (SaveData.getInstance().getDefenceLastClearWave() >= Integer.parseInt(waveNumber)) {
                                if (SaveData.getInstance().isBegin(key)) {
                                    finalButton.setDisabled(true);
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }

                        // The reward dialog is created on the first claim and then kept in the
                        // public field, so every later claim from either tab reuses the same
                        // instance.
                        if (packageDialog == null) {
                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                            windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                            windowStyle.stageBackground = UiHelper.getBlackDrawable();
                            packageDialog = new RewardDialog("", windowStyle, null);
                        }
                        // The caption switches to the claimed text as soon as the checks pass,
                        // before the reward branch runs.
                        buy.setText(UiHelper.localize("other.heroReward"));
                        String title = UiHelper.localize("shop.package29") + "1";
                        StringBuffer sb = new StringBuffer();
                        if (rewardTypes.equals("J,G")) {

                            DataNode retNode = package29Rewards.child(key);
                            String[] rewards = retNode.getString("rewardData").split(",");

                            // Builds a small JSON document for the reward dialog. For title T1 and
                            // rewardData "1500,20000" it produces { "name" : "T1", "reward" : [
                            // {"type" : "J", "reward" : "1500" } ,{"type" : "G", "reward" :
                            // "20000" }  ] }, with both amounts written as strings.
                            sb.append("{ \"name\" : ");
                            sb.append("\"");
                            sb.append(title);
                            sb.append("\"");
                            sb.append(", ");
                            sb.append("\"reward\" : [ ");
                            sb.append("{\"type\" : \"J\", \"reward\" : \"");
                            sb.append(rewards[0]);
                            sb.append("\" }");
                            sb.append(" ");
                            sb.append(",");
                            sb.append("{\"type\" : \"G\", \"reward\" : \"");
                            sb.append(rewards[1]);
                            sb.append("\" }");
                            sb.append(" ");
                            sb.append(" ] }");
                        } else if (rewardTypes.equals("S,E")) {
                            // Same document shape as above, with the first value under type "S"
                            // and the second under type "F".
                            DataNode retNode = package29Rewards.child(key);
                            String[] rewards = retNode.getString("rewardData").split(",");

                            sb.append("{ \"name\" : ");
                            sb.append("\"");
                            sb.append(title);
                            sb.append("\"");
                            sb.append(", ");
                            sb.append("\"reward\" : [ ");
                            sb.append("{\"type\" : \"S\", \"reward\" : \"");
                            sb.append(rewards[0]);
                            sb.append("\" }");
                            sb.append(" ");
                            sb.append(",");
                            sb.append("{\"type\" : \"F\", \"reward\" : \"");
                            sb.append(rewards[1]);
                            sb.append("\" }");
                            sb.append(" ");
                            sb.append(" ] }");
                        } else if (rewardTypes.equals("I") || rewardTypes.equals("A")) {
                            // Item rewards need free inventory space. At or above the maximum
                            // count, a three-second banner is shown and the handler returns
                            // without recording the claim or disabling the button, so the player
                            // can claim again after freeing space.
                            int itemCount = SaveData.getInstance().countItems();
                            int itemMax = SaveData.getInstance().getItemMaxCnt();

                            String grade = package29Rewards.child(key).getString("rewardData");
                            if (itemCount >= itemMax) {
                                MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
                                messageBanner.showMessage(UiHelper.getBundle().get("error.itemMax"), 3f);
                                getStage().addActor(messageBanner);
                                UiHelper.sceneActors.add(messageBanner);
                                return;
                            }

                            if (rewardTypes.equals("I")) {

                                try {
                                    // The query keeps only heroes whose isCall column equals the
                                    // encrypted "Y". Each row id is mapped through
                                    // UiHelper.savedValues to a hero id, and that hero's non-empty
                                    // itemType is stored as both key and value, which leaves a set
                                    // of distinct item types.
                                    HashMap selector = new HashMap();
                                    selector.put("isCall", "= '" + CryptoHelper.getInstance().encrypt("Y") + "'");
                                    QueryResult result = SaveData.getInstance().selectHeroes(null, selector, null);
                                    HashMap sets = new HashMap();
                                    DataNode node;
                                    String id;
                                    String itemType ;
                                    while (result.next()) {
                                        id = UiHelper.savedValues.get(result.getString("id"));
                                        node = SaveData.getInstance().getHeroById(id);
                                        itemType = node.getString("itemType");

                                        if (!itemType.equals("")) {
                                            sets.put(itemType, itemType);
                                        }
                                    }

                                    // The item type is drawn uniformly from the distinct types,
                                    // for example {B, S} gives each a one-in-two chance. If no
                                    // matching hero has an item type, the array is empty,
                                    // nextInt(0) throws, and the outer catch ends the handler
                                    // before the claim is recorded.
                                    Object[] keys = sets.keySet().toArray();
                                    Object pickedType = keys[new Random().nextInt(keys.length)];

                                    // The item identifier is "item", the type letter, an
                                    // underscore and the grade, for example type D with grade U
                                    // gives "itemD_U". A type outside the six listed letters keeps
                                    // the "itemS_" default.
                                    String itemStr = "itemS_" + grade;
                                    if (pickedType.equals("B")) {
                                        itemStr = "itemB_" + grade;
                                    } else if (pickedType.equals("M")) {
                                        itemStr = "itemM_" + grade;
                                    } else if (pickedType.equals("S")) {
                                        itemStr = "itemS_" + grade;
                                    } else if (pickedType.equals("D")) {
                                        itemStr = "itemD_" + grade;
                                    } else if (pickedType.equals("P")) {
                                        itemStr = "itemP_" + grade;
                                    } else if (pickedType.equals("K")) {
                                        itemStr = "itemK_" + grade;
                                    }

                                    SaveData.getInstance().beginPurchase(key);
                                    UiHelper.showSummonResult(
                                            screens
                                            , getStage()
                                            , 'I'
                                            , 'U'
                                            , itemStr
                                            , "");

                                    // If the hero upgrade dialog is registered and its item panel
                                    // exists, its item list is reloaded so the new item appears
                                    // there. Any failure while reloading is ignored and does not
                                    // undo the claim.
                                    if (screens.get("heroDetailDialog") != null) {
                                        HeroUpgradeDialog heroDetailDialog = (HeroUpgradeDialog) screens.get("heroDetailDialog");
                                        if (heroDetailDialog.itemPanel != null) {
                                            try {
                                                heroDetailDialog.reloadItems('A');
                                            } catch (Exception e) {

                                            }
                                        }

                                    }

                                    finalButton.setDisabled(true);
                                } catch (Exception e) {
                                }
                            } else if (rewardTypes.equals("A")) {
                                try {
                                    // The suffix is chosen with a coin flip: grade U gives
                                    // "itemA_UR" or "itemA_UA" with equal odds. Unlike the "I"
                                    // branch, the choice does not depend on the player's heroes.
                                    String itemStr = "itemA_" + grade + "R";
                                    if (!MathUtil.randomBoolean()) {
                                        itemStr = "itemA_" + grade + "A";
                                    }

                                    SaveData.getInstance().beginPurchase(key);
                                    UiHelper.showSummonResult(
                                            screens
                                            , getStage()
                                            , 'I'
                                            , 'U'
                                            , itemStr
                                            , "");

                                    if (screens.get("heroDetailDialog") != null) {
                                        HeroUpgradeDialog heroDetailDialog = (HeroUpgradeDialog) screens.get("heroDetailDialog");
                                        if (heroDetailDialog.itemPanel != null) {
                                            try {
                                                heroDetailDialog.reloadItems('A');
                                            } catch (Exception e) {

                                            }
                                        }

                                    }

                                    finalButton.setDisabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Item claims finish here, so the buffer and reward-dialog path below
                            // is never used for them.
                            return;
                        } else if (rewardTypes.equals("B")) {
                            // The count shown on the row is parsed here. A non-numeric value
                            // throws before the try block, so nothing is recorded.
                            DataNode retNode = package29Rewards.child(key);
                            int count = Integer.parseInt(retNode.getString("rewardData"));

                            // The hero comes from pickHeroByGrade with 'A' and 'B'. Its node name
                            // is the key into UiHelper.pendingValues that gives the database id
                            // used in the query and in the update.
                            DataNode heroNode = SaveData.getInstance().pickHeroByGrade('A', 'B');
                            String pickedHero = heroNode.name;
                            try {
                                SaveData.getInstance().beginPurchase(key);
                                QueryResult heroInfo = SaveData.getInstance().queryHero("hero", "grade,gradeExp,reinforce", "id='" + UiHelper.pendingValues.get(pickedHero) + "'");

                                if (heroInfo.next()) {

                                    // gradeExp is stored encrypted. It is decrypted, increased by
                                    // the count and encrypted again. For example, a stored 40 with
                                    // a count of 5 writes back the encrypted "45".
                                    int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(heroInfo.getString("gradeExp")));
                                    gradeExp += count;

                                    String enc = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                                    SaveData.getInstance().updateHeroField("gradeExp", enc, UiHelper.pendingValues.get(pickedHero));

                                    BoxDialog heroDialog = UiHelper.getItemSummonDialog(screens);
                                    heroDialog.showHero(heroNode, count, "boxHero1");
                                    heroDialog.show(getStage(), null);
                                    // The bounds are set after show, centring a 600-pixel-wide box
                                    // on the design width at the bottom of the screen.
                                    heroDialog.setBounds(AssetLoader.designWidth / 2 - 300, 0, 600, 700);
                                    // Raises the global auto-save flag after the hero's experience
                                    // has changed.
                                    UiHelper.autoSaveEnabled = true;

                                    //히어로 도감 정보 업데이트
                                    HeroBookDialog heroBookDialog = (HeroBookDialog) screens.get("heroBookDialog");
                                    if (heroBookDialog != null) {
                                        heroBookDialog.updateHero(pickedHero);
                                    }
                                }

                                finalButton.setDisabled(true); // 클릭 이벤트 제어
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        // For "J,G" and "S,E", the claim is recorded, the built JSON is parsed
                        // into a node, and the shared reward dialog shows it in a 500 by 340 box
                        // centred on the design size. A parse or display failure is ignored after
                        // the claim has been recorded.
                        if (sb.length() > 0) {
                            try {
                                SaveData.getInstance().beginPurchase(key);
                                DataNode node = new JsonReader().parse(sb.toString());
                                packageDialog.showReward('G', node, 0, 0, 0);
                                packageDialog.show(getStage(), null);
                                packageDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 170, 500, 340);
                            } catch (Exception e) {
                            }
                        }
                        finalButton.setDisabled(true); // 클릭 이벤트 제어
                    }
                }
            });


            // Each row takes 130 pixels plus 2 of padding, so the 450-pixel-high scroll pane shows
            // about three and a half rows (450 / 132) before scrolling.
            contentsTable.add(table).width(570).height(130).padBottom(2).row();
        }

        // The pane is added to the content table as a free actor with fixed bounds, not as a table
        // cell, so the table's layout does not size it.
        packageScroll.setBounds(10, 20, 580, 450);
        getContentTable().addActor(packageScroll);


        // The second tab repeats the first one against the "begin2" node. It uses "package30",
        // isPackage30Bought, isBegin2 and beginPurchase2, the "btn2_" name prefix and a different
        // price key, so the two tabs keep separate purchase and claim records.
        Table contentsTable2 = new Table().top();
        heroScroll = new ScrollPane(contentsTable2, scrollPaneStyle);
        // Hidden at first because the group checks the first tab automatically, and its visibility
        // only follows the tabs once the player clicks one.
        heroScroll.setVisible(false);

        entries = package30Rewards.iterator();
        while (entries.hasNext()) {
            DataNode node = entries.next();
            Table table = new Table();
            table.setBackground(contentDrawable);

            String key = node.name;
            String rewardTypes = node.getString("rewardType");
            String waveNumber = node.getString("wave");

            if (rewardTypes.equals("J,G")) {
                String[] rewards = node.getString("rewardData").split(",");

                atlasRegion = UiHelper.getAtlas("icon").findRegion("shopJewel3");
                Image image = new Image(atlasRegion);
                image.setPosition(150, 30);

                atlasRegion = UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige");
                Image plusIcon = new Image(atlasRegion);
                plusIcon.setPosition(232.5f, 40);

                atlasRegion = UiHelper.getAtlas("icon").findRegion("boxGold");
                Image goldImage = new Image(atlasRegion);
                goldImage.setPosition(290, 32);

                table.addActor(image);
                table.addActor(plusIcon);
                table.addActor(goldImage);

                String s = String.format(Locale.KOREA, "%,d", Integer.parseInt(rewards[0]));
                Label.LabelStyle labelStyle = UiHelper.getSubLabelStyle();
                Label jewelLabel = new Label(s, labelStyle);

                jewelLabel.setBounds(150, 12, 70, 20);
                jewelLabel.setAlignment(Align.center);

                String str = String.format(Locale.KOREA, "%,d", Integer.parseInt(rewards[1]));
                labelStyle = UiHelper.getSubLabelStyle();
                Label goldLabel = new Label(str, labelStyle);

                goldLabel.setBounds(290, 12, 70, 20);
                goldLabel.setAlignment(Align.center);

                table.addActor(jewelLabel);
                table.addActor(goldLabel);

            } else if (rewardTypes.equals("S,E")) {
                String[] rewards = node.getString("rewardData").split(",");

                atlasRegion = UiHelper.getAtlas("icon").findRegion("package1");
                Image image = new Image(atlasRegion);
                image.setPosition(150, 30);

                atlasRegion = UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige");
                Image boxGold = new Image(atlasRegion);
                boxGold.setPosition(232.5f, 40);

                atlasRegion = UiHelper.getAtlas("icon").findRegion("TrophyIcons1");
                Image trophyImage = new Image(atlasRegion);
                trophyImage.setPosition(300, 37);

                table.addActor(image);
                table.addActor(boxGold);
                table.addActor(trophyImage);

                String s = rewards[0];
                Label.LabelStyle labelStyle = UiHelper.getSubLabelStyle();
                Label jewelLabel = new Label(s, labelStyle);

                jewelLabel.setBounds(150, 12, 70, 20);
                jewelLabel.setAlignment(Align.center);

                String str = rewards[1];
                labelStyle = UiHelper.getSubLabelStyle();
                Label goldLabel = new Label(str, labelStyle);

                goldLabel.setBounds(290, 12, 70, 20);
                goldLabel.setAlignment(Align.center);

                table.addActor(jewelLabel);
                table.addActor(goldLabel);

            } else if (rewardTypes.equals("I")) {

                String grade = node.getString("rewardData");

                TextureAtlas.AtlasRegion tAreaAtlasRegion = UiHelper.getAtlas("icon").findRegion("boxItem1");
                Image image = new Image(tAreaAtlasRegion);
                image.setBounds(220, 37, 75, 70);
                table.addActor(image);

                String s = UiHelper.localize("item.grade" + grade) + " " + UiHelper.localize("label.t010") + " X 1";
                Label.LabelStyle labelStyle = UiHelper.getTipLabelStyle();
                Label itemLabel = new Label(s, labelStyle);
                itemLabel.setBounds(220, 12, 75, 20);
                itemLabel.setAlignment(Align.center);

                if (grade.equals("R")) {
                    itemLabel.setColor(Color.PURPLE);
                } else if (grade.equals("U")) {
                    itemLabel.setColor(Color.GOLDENROD);
                } else if (grade.equals("L")) {
                    itemLabel.setColor(Color.CORAL);
                }
                table.addActor(itemLabel);
            } else if (rewardTypes.equals("A")) {

                String grade = node.getString("rewardData");

                TextureAtlas.AtlasRegion tAreaAtlasRegion = UiHelper.getAtlas("icon").findRegion("boxItem2");
                Image image = new Image(tAreaAtlasRegion);
                image.setBounds(220, 37, 75, 70);
                table.addActor(image);

                String s = UiHelper.localize("item.grade" + grade) + " " + UiHelper.localize("label.t009") + " X 1";
                Label.LabelStyle labelStyle = UiHelper.getTipLabelStyle();
                Label itemLabel = new Label(s, labelStyle);
                itemLabel.setBounds(220, 12, 75, 20);
                itemLabel.setAlignment(Align.center);

                if (grade.equals("R")) {
                    itemLabel.setColor(Color.PURPLE);
                } else if (grade.equals("U")) {
                    itemLabel.setColor(Color.GOLDENROD);
                } else if (grade.equals("L")) {
                    itemLabel.setColor(Color.CORAL);
                }
                table.addActor(itemLabel);
            } else if (rewardTypes.equals("B")) {
                String count = node.getString("rewardData");

                TextureAtlas.AtlasRegion tAreaAtlasRegion = UiHelper.getAtlas("icon").findRegion("boxHero2");
                Image image = new Image(tAreaAtlasRegion);
                image.setBounds(220, 37, 75, 70);
                table.addActor(image);

                String s = UiHelper.localize("shop.boxHero3") + " X " + count;
                Label.LabelStyle labelStyle = UiHelper.getTipLabelStyle();
                Label heroBoxLabel = new Label(s, labelStyle);
                heroBoxLabel.setBounds(220, 12, 75, 20);
                heroBoxLabel.setAlignment(Align.center);
                heroBoxLabel.setColor(Color.SKY);
                table.addActor(heroBoxLabel);
            }

            Label label = null;

            // Paid row of the second tab; every other key is a wave milestone with the same
            // caption format as on the first tab.
            if (key.equals("package30")) {
                String s = "BUY";
                Label.LabelStyle labelStyle = UiHelper.getValueLabelStyle();
                label = new Label(s, labelStyle);
            } else {
                String s = "WAVE " + waveNumber + "\n" + "CLEAR";
                Label.LabelStyle labelStyle = UiHelper.getValueLabelStyle();
                label = new Label(s, labelStyle);
            }
            label.setAlignment(Align.center);
            label.setBounds(30, 0, 100, 130);
            table.addActor(label);

            ImageButton buyButton = new ImageButton(imageButtonStyle);

            String str = UiHelper.getBundle().get("other.buy");
            Label buy = new Label(str, buyStyle);
            // This "btn2_" name must match the lookup in the second loop of onRefresh.
            buyButton.setName("btn2_" + key);
            // Same layout as the first tab's paid row, shown with its own localized price and
            // enabled until package 30 is recorded as bought.
            if (key.equals("package30")) {
                if (SaveData.getInstance().isPackage30Bought()) {
                    buyButton.setDisabled(true);
                } else {
                    buyButton.setDisabled(false);
                }

                buy.setText(UiHelper.getBundle().get("other.buy"));
                buy.setPosition(0, 65);
                buy.setWidth(150);
                buy.setAlignment(Align.center);

                buyButton.addActor(buy);

                TextureAtlas.AtlasRegion artAtlasRegion = UiHelper.getAtlas("icon").findRegion("icon_money");
                Image moneyImage = new Image(artAtlasRegion);
                moneyImage.setPosition(7, 23);
                buyButton.addActor(moneyImage);

                String text = UiHelper.localize("other.shop.buy7");
                Label priceLabel = new Label(text, priceStyle);
                priceLabel.setBounds(30, 23, 120, 30);
                priceLabel.setAlignment(Align.center);
                buyButton.addActor(priceLabel);
            } else {
                if (SaveData.getInstance().isPackage30Bought()) {
                    buy.setText(UiHelper.getBundle().get("other.reward"));
                } else {
                    buy.setText(UiHelper.getBundle().get("other.buy.no"));
                }

                buy.setAlignment(Align.center);
                buy.setBounds(0, 0, 150, 110);
                buyButton.addActor(buy);

                // Same three-way rule as the first tab, but using package 30's purchase flag and
                // the isBegin2 claim record.
                if (SaveData.getInstance().isPackage30Bought()) {
                    if (lastWave >= Integer.parseInt(waveNumber)) {
                        if (SaveData.getInstance().isBegin2(key)) {
                            buyButton.setDisabled(true);
                            buy.setText(UiHelper.localize("other.heroReward"));
                        } else {
                            buyButton.setDisabled(false);
                        }
                    } else {
                        buyButton.setDisabled(true);
                    }
                } else {
                    buyButton.setDisabled(true);
                }
            }

            buyButton.setBounds(395, 10, 150, 110);
            table.addActor(buyButton);

            // Same build-time snapshot as on the first tab. The click check reads the current
            // last cleared wave, so it sees waves cleared after onBuild.
            int finalLastWave = lastWave;
            buyButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final ImageButton finalButton = (ImageButton) actor;

                    // Paid-row path for the second package. It follows the same offline, sign-in
                    // and message-dialog flow and asks the store for "package30".
                    if (key.equals("package30")) {
                        if (SaveData.getInstance().isPackage30Bought()) {
                            return;
                        }
                        if (UiHelper.user.isOnline()) {
                            if (UiHelper.user.isSignedIn()) {
                                MessageDialog messageDialog = UiHelper.getMessageDialog();
                                messageDialog.paused = true;
                                messageDialog.callback = new MessageDialog.Callback() {
                                    @Override
                                    public void onConfirm(String identifier) {

                                    }

                                    @Override
                                    public void onCancel(String identifier) {
                                        finalButton.setDisabled(true);
                                        if (screens != null && screens.get("growDialog") != null) {
                                            screens.remove("growDialog");
                                            hide(null);
                                        } else {
                                            hide(null);
                                        }
                                    }
                                };
                                messageDialog.show(getStage(), null);
                                UiHelper.user.purchase("package30");
                            } else {
                                UiHelper.user.signIn();
                            }
                        } else {
                            MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
                            messageBanner.showQuick(UiHelper.getBundle().get("error.connection"));
                            getStage().addActor(messageBanner);
                            UiHelper.sceneActors.add(messageBanner);
                        }
                    } else {
                        // Live re-check against package 30's purchase flag, the current last
                        // cleared wave and isBegin2, before anything is granted.
                        if (SaveData.getInstance().isPackage30Bought()) {
                            if (SaveData.getInstance().getDefenceLastClearWave() >= Integer.parseInt(waveNumber)) {
                                if (SaveData.getInstance().isBegin2(key)) {
                                    finalButton.setDisabled(true);
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }

                        if (packageDialog == null) {
                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                            windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                            windowStyle.stageBackground = UiHelper.getBlackDrawable();
                            packageDialog = new RewardDialog("", windowStyle, null);
                        }
                        buy.setText(UiHelper.localize("other.heroReward"));
                        // The title uses the same localized key plus "2" as the second tab's
                        // caption, so the reward dialog title matches the tab text.
                        String title = UiHelper.localize("shop.package29") + "2";
                        StringBuffer sb = new StringBuffer();
                        if (rewardTypes.equals("J,G")) {

                            DataNode retNode = package30Rewards.child(key);
                            String[] rewards = retNode.getString("rewardData").split(",");

                            sb.append("{ \"name\" : ");
                            sb.append("\"");
                            sb.append(title);
                            sb.append("\"");
                            sb.append(", ");
                            sb.append("\"reward\" : [ ");
                            sb.append("{\"type\" : \"J\", \"reward\" : \"");
                            sb.append(rewards[0]);
                            sb.append("\" }");
                            sb.append(" ");
                            sb.append(",");
                            sb.append("{\"type\" : \"G\", \"reward\" : \"");
                            sb.append(rewards[1]);
                            sb.append("\" }");
                            sb.append(" ");
                            sb.append(" ] }");
                        } else if (rewardTypes.equals("S,E")) {
                            DataNode retNode = package30Rewards.child(key);
                            String[] rewards = retNode.getString("rewardData").split(",");

                            sb.append("{ \"name\" : ");
                            sb.append("\"");
                            sb.append(title);
                            sb.append("\"");
                            sb.append(", ");
                            sb.append("\"reward\" : [ ");
                            sb.append("{\"type\" : \"S\", \"reward\" : \"");
                            sb.append(rewards[0]);
                            sb.append("\" }");
                            sb.append(" ");
                            sb.append(",");
                            sb.append("{\"type\" : \"F\", \"reward\" : \"");
                            sb.append(rewards[1]);
                            sb.append("\" }");
                            sb.append(" ");
                            sb.append(" ] }");
                        } else if (rewardTypes.equals("I") || rewardTypes.equals("A")) {
                            int itemCount = SaveData.getInstance().countItems();
                            int itemMax = SaveData.getInstance().getItemMaxCnt();

                            String grade = package30Rewards.child(key).getString("rewardData");
                            // The same inventory limit applies as on the first tab. It returns
                            // without recording a claim, so the button stays enabled.
                            if (itemCount >= itemMax) {
                                MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
                                messageBanner.showMessage(UiHelper.getBundle().get("error.itemMax"), 3f);
                                getStage().addActor(messageBanner);
                                UiHelper.sceneActors.add(messageBanner);
                                return;
                            }

                            if (rewardTypes.equals("I")) {

                                try {
                                    HashMap selector = new HashMap();
                                    selector.put("isCall", "= '" + CryptoHelper.getInstance().encrypt("Y") + "'");
                                    QueryResult result = SaveData.getInstance().selectHeroes(null, selector, null);
                                    HashMap sets = new HashMap();
                                    DataNode node;
                                    String id;
                                    String itemType ;
                                    while (result.next()) {
                                        id = UiHelper.savedValues.get(result.getString("id"));
                                        node = SaveData.getInstance().getHeroById(id);
                                        itemType = node.getString("itemType");

                                        if (!itemType.equals("")) {
                                            sets.put(itemType, itemType);
                                        }
                                    }

                                    Object[] keys = sets.keySet().toArray();
                                    Object pickedType = keys[new Random().nextInt(keys.length)];

                                    String itemStr = "itemS_" + grade;
                                    if (pickedType.equals("B")) {
                                        itemStr = "itemB_" + grade;
                                    } else if (pickedType.equals("M")) {
                                        itemStr = "itemM_" + grade;
                                    } else if (pickedType.equals("S")) {
                                        itemStr = "itemS_" + grade;
                                    } else if (pickedType.equals("D")) {
                                        itemStr = "itemD_" + grade;
                                    } else if (pickedType.equals("P")) {
                                        itemStr = "itemP_" + grade;
                                    } else if (pickedType.equals("K")) {
                                        itemStr = "itemK_" + grade;
                                    }

                                    // Second-tab claims are recorded with beginPurchase2, which
                                    // keeps them apart from the first tab's records read by
                                    // isBegin.
                                    SaveData.getInstance().beginPurchase2(key);
                                    UiHelper.showSummonResult(
                                            screens
                                            , getStage()
                                            , 'I'
                                            , 'U'
                                            , itemStr
                                            , "");

                                    if (screens.get("heroDetailDialog") != null) {
                                        HeroUpgradeDialog heroDetailDialog = (HeroUpgradeDialog) screens.get("heroDetailDialog");
                                        if (heroDetailDialog.itemPanel != null) {
                                            try {
                                                heroDetailDialog.reloadItems('A');
                                            } catch (Exception e) {

                                            }
                                        }

                                    }

                                    finalButton.setDisabled(true);
                                } catch (Exception e) {
                                }
                            } else if (rewardTypes.equals("A")) {
                                try {
                                    String itemStr = "itemA_" + grade + "R";
                                    if (!MathUtil.randomBoolean()) {
                                        itemStr = "itemA_" + grade + "A";
                                    }

                                    SaveData.getInstance().beginPurchase2(key);
                                    UiHelper.showSummonResult(
                                            screens
                                            , getStage()
                                            , 'I'
                                            , 'U'
                                            , itemStr
                                            , "");

                                    if (screens.get("heroDetailDialog") != null) {
                                        HeroUpgradeDialog heroDetailDialog = (HeroUpgradeDialog) screens.get("heroDetailDialog");
                                        if (heroDetailDialog.itemPanel != null) {
                                            try {
                                                heroDetailDialog.reloadItems('A');
                                            } catch (Exception e) {

                                            }
                                        }

                                    }

                                    finalButton.setDisabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        } else if (rewardTypes.equals("B")) {
                            DataNode retNode = package30Rewards.child(key);
                            int count = Integer.parseInt(retNode.getString("rewardData"));

                            DataNode heroNode = SaveData.getInstance().pickHeroByGrade('A', 'B');
                            String pickedHero = heroNode.name;
                            try {
                                // As on the first tab, the claim is recorded before the hero row
                                // is read and before its gradeExp is increased.
                                SaveData.getInstance().beginPurchase2(key);
                                QueryResult heroInfo = SaveData.getInstance().queryHero("hero", "grade,gradeExp,reinforce", "id='" + UiHelper.pendingValues.get(pickedHero) + "'");

                                if (heroInfo.next()) {

                                    int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(heroInfo.getString("gradeExp")));
                                    gradeExp += count;

                                    String enc = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                                    SaveData.getInstance().updateHeroField("gradeExp", enc, UiHelper.pendingValues.get(pickedHero));

                                    BoxDialog heroDialog = UiHelper.getItemSummonDialog(screens);
                                    heroDialog.showHero(heroNode, count, "boxHero1");
                                    heroDialog.show(getStage(), null);
                                    heroDialog.setBounds(AssetLoader.designWidth / 2 - 300, 0, 600, 700);
                                    UiHelper.autoSaveEnabled = true;

                                    //히어로 도감 정보 업데이트
                                    HeroBookDialog heroBookDialog = (HeroBookDialog) screens.get("heroBookDialog");
                                    if (heroBookDialog != null) {
                                        heroBookDialog.updateHero(pickedHero);
                                    }
                                }

                                finalButton.setDisabled(true); // 클릭 이벤트 제어
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        if (sb.length() > 0) {
                            try {
                                // Records the second-tab claim before parsing and showing the
                                // reward document, matching the first tab's order.
                                SaveData.getInstance().beginPurchase2(key);
                                DataNode node = new JsonReader().parse(sb.toString());
                                packageDialog.showReward('G', node, 0, 0, 0);
                                packageDialog.show(getStage(), null);
                                packageDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 170, 500, 340);
                            } catch (Exception e) {
                            }
                        }
                        finalButton.setDisabled(true); // 클릭 이벤트 제어
                    }
                }
            });


            contentsTable2.add(table).width(570).height(130).padBottom(2).row();
        }

        heroScroll.setBounds(10, 20, 580, 450);
        getContentTable().addActor(heroScroll);
    }

    @Override
    public void onRefresh() {
        int lastWave = SaveData.getInstance().getDefenceLastClearWave();
        if (SaveData.getInstance().isPackage29Bought()) {
            DataNode.JsonIterator entries = package29Rewards.iterator();
            while (entries.hasNext()) {
                DataNode node = entries.next();
                String key = node.name;
                if (!key.equals("package29")) {
                    // Here the entry's own name, not its "wave" field, is parsed as the wave
                    // number, so milestone keys must be numeric strings. For example, key "20"
                    // with lastWave 25 and no claim enables the button named "btn_20".
                    if (lastWave >= Integer.parseInt(key)) {
                        if (SaveData.getInstance().isBegin(key)) {
                            continue;
                        } else {
                            // findActor searches this dialog's actor tree by the name given in
                            // onBuild. It returns null if the button was never built, and the null
                            // check skips it in that case.
                            ImageButton buyButton = findActor("btn_" + key);
                            if (buyButton != null) {
                                buyButton.setDisabled(false);
                            }
                        }
                    }
                }
            }
        }

        if (SaveData.getInstance().isPackage30Bought()) {
            DataNode.JsonIterator entries = package30Rewards.iterator();
            while (entries.hasNext()) {
                DataNode node = entries.next();
                String key = node.name;
                if (!key.equals("package30")) {
                    // Same rule as the first tab, checking package 30's claim record and the
                    // "btn2_" names.
                    if (lastWave >= Integer.parseInt(key)) {
                        if (SaveData.getInstance().isBegin2(key)) {
                            continue;
                        } else {
                            ImageButton buyButton = findActor("btn2_" + key);
                            if (buyButton != null) {
                                buyButton.setDisabled(false);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Created on the first wave claim that needs it and then reused for all later claims on both
     * tabs. It is public, so other code can reach the same instance.
     */
    public RewardDialog packageDialog;
    /**
     * Registry of other dialogs by name. This dialog uses it to find "heroDetailDialog",
     * "heroBookDialog" and "growDialog", and passes it on when showing summon results.
     */
    DialogRegistry<String, BaseDialog> screens;
    /**
     * The first tab's rows. The tab listener sets its visibility to match packageBtn's checked
     * state.
     */
    ScrollPane packageScroll;
    /**
     * The second tab's rows. Hidden when built and shown only while shopBtn is the checked tab.
     */
    ScrollPane heroScroll;
    /**
     * Reward definitions for the first and second tabs, looked up once in the constructor.
     * onBuild, the click handlers and onRefresh all read these same references.
     */
    private DataNode package29Rewards;
    private DataNode package30Rewards;
}
