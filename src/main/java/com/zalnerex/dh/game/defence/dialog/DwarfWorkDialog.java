/*
 * Shows the dwarf upgrade panel: one row per entry of the "dwarfTbl" data, each with the current
 * effect value, the next level's value, and a buy button priced in gold or jewels. init builds the
 * rows from the JSON table and the levels saved in the encrypted "castle" table, and records each
 * level in levelData. The buy listeners charge the currency, write the new level (and, for
 * "dwarf02", a new dwarf row) to the database, tell the StoneActor, and update the row's labels.
 * refresh then re-enables or disables every buy button against the current balances, using the
 * levels kept in levelData.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.etc.DwarfWorkActor;
import com.zalnerex.dh.game.defence.effect.other.StoneActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;
import java.util.Locale;

public class DwarfWorkDialog extends WindowDialog {
    /**
     * Per-dwarf JSON entries keyed by id; each carries maxlevel, buyType, defaultBuy, defaultData
     * and a levelTbl keyed by level number as a string.
     */
    private JsonValue dwarfJson = null;
    /**
     * Receives addDwarf, calcStone and upgradeDwarf calls after each purchase so the stone output
     * reflects the new levels.
     */
    private StoneActor stoneActor;
    /**
     * Buy buttons in row order; each is named "btn_" plus its dwarf key so refresh can recover the
     * key from the name.
     */
    private Array<ImageButton> buyBtnArray;
    /**
     * Current level per dwarf key, 0 when never bought; filled in init and updated after each
     * purchase, and read by refresh instead of querying the database.
     */
    private HashMap<String, Integer> levelData = new HashMap<>();
    /**
     * Toggle that opened this dialog; unchecked in hide.
     */
    private ImageButton selectPanelBtn;

    /**
     * The dwarf table is loaded here, so init can only build rows after construction. The window
     * is non-modal and fixed in place and size.
     */
    public DwarfWorkDialog(String title, Window.WindowStyle windowStyle, ImageButton selectPanelBtn, StoneActor stoneActor) {
        super(title, windowStyle);

        getTitleTable().padTop(89);
        getTitleLabel().setAlignment(Align.center);
        this.selectPanelBtn = selectPanelBtn;
        this.stoneActor = stoneActor;
        buyBtnArray = new Array<>();
        dwarfJson = DataManager.getInstance().getOtherLevelTbl().get("dwarfTbl");
        exitBtn(550, -55);

        setModal(false);
        setMovable(false);
        setResizable(false);
    }

    /**
     * Enables each buy button only while its dwarf is below maxlevel and the next price fits the
     * matching balance. The price for level L to L+1 is levelTbl[L].buy, or defaultBuy at level 0;
     * e.g. level 2 with levelTbl["2"].buy = 500 and 400 gold disables the button. buyType 'J'
     * checks jewels and any other value checks gold. An exception, such as a key missing from
     * levelData, ends the loop and leaves the remaining buttons unchanged.
     */
    @Override
    public void refresh() {
        super.refresh();
        long gold = Long.parseLong(DataManager.getInstance().getGold(false));
        long jewel = Long.parseLong(DataManager.getInstance().getJewel(false));

        EncryptUtils.getInstance();
        try {
            for (int i = 0; i < buyBtnArray.size; ++i) {
                ImageButton buyBtn = buyBtnArray.get(i);
                String key = buyBtn.getName().replace("btn_", "");
                JsonValue jsonValue = dwarfJson.get(key);
                JsonValue levelTbl = jsonValue.get("levelTbl");
                int strLevel = levelData.get(key);
                // A level above 0 means a castle row exists, so the price comes from levelTbl
                // rather than defaultBuy.
                boolean isCheck = (strLevel > 0);

                int maxLevel = jsonValue.getInt("maxlevel");
                if (strLevel < maxLevel) {
                    char buyType = jsonValue.getChar("buyType");
                    int buy = isCheck ? levelTbl.get(Integer.toString(strLevel)).getInt("buy") : jsonValue.getInt("defaultBuy");
                    if (buyType == 'J') {
                        if (buy > jewel) {
                            buyBtn.setDisabled(true);
                        } else {
                            buyBtn.setDisabled(false);
                        }
                    } else {
                        if (buy > gold) {
                            buyBtn.setDisabled(true);
                        } else {
                            buyBtn.setDisabled(false);
                        }
                    }
                } else {
                    if (!buyBtn.isDisabled()) {
                        buyBtn.setDisabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one 565x130 row per dwarf inside a scroll pane. The stored level decides the shown
     * values and the price, and a ChangeListener on each button performs the purchase.
     */
    @Override
    public void init() {
        super.init();

        Table table;
        boolean isCheck;
        String img, name, defaultData, mainData;

        // One background drawable and one button style are shared by every row.
        TextureRegionDrawable background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));

        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        imageButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        table = new Table();
        ScrollPane scrollPane = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());

        try {
            // Any exception stops building the remaining rows, but the scroll pane built so far is
            // still added below.
            for (JsonValue data : dwarfJson) {
                final String key = data.name;
                final JsonValue jsonValue = data;

                JsonValue levelTbl = jsonValue.get("levelTbl");
                int maxLevel = jsonValue.getInt("maxlevel");

                int strLevel;
                int buy;
                // Both the id and the level are stored AES-encrypted, so the key is encrypted
                // before the lookup and the level is decrypted after it.
                DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "level", "id='" + EncryptUtils.getInstance().encryptAES(key) + "'");
                if (cursor.next()) {
                    strLevel = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("level")));
                    defaultData = levelTbl.get(Integer.toString(strLevel)).getString("data");
                    int nextLevel = strLevel + 1;
                    // At max level there is no next entry, so the next-value label repeats the
                    // current one; e.g. maxlevel 5 and stored level 5 give nextLevel 6, so both
                    // labels read levelTbl["5"].data.
                    mainData = levelTbl.get((nextLevel <= maxLevel) ? Integer.toString(nextLevel) : Integer.toString(strLevel)).getString("data");
                    buy = levelTbl.get(Integer.toString(strLevel)).getInt("buy");
                    isCheck = true;
                } else {
                    // Never bought: level 0 shows defaultData now and level 1's data as the next
                    // value, priced at defaultBuy.
                    strLevel = 0;
                    defaultData = jsonValue.getString("defaultData");
                    mainData = levelTbl.get("1").getString("data");
                    buy = jsonValue.getInt("defaultBuy");
                    isCheck = false;
                }
                char buyType = jsonValue.getChar("buyType");

                Image image;
                Label mainDataLabel;
                final int levelMax = maxLevel;

                Table pTable = new Table();
                pTable.setName("tbl_" + key);
                pTable.setBackground(background);

                pTable.left();

                image = new Image(GameUtils.getAtlas("gui").findRegion("figure_of_putting_on"));
                pTable.add(image).width(100).height(100).padLeft(15);

                // "dwarf02" and "dwarf03" get an animated DwarfWorkActor over the frame image, and
                // "dwarf03" also gets a timer icon; every other dwarf shows the icon named by its
                // "img" field.
                if (key.equals("dwarf02") || key.equals("dwarf03")) {
                    DwarfWorkActor dwarfWorkActor = new DwarfWorkActor();
                    dwarfWorkActor.mainInit(15, 30);
                    pTable.addActor(dwarfWorkActor);

                    if (key.equals("dwarf03")) {
                        image = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
                        image.setPosition(82, 75);
                        pTable.addActor(image);
                    }
                } else {
                    img = jsonValue.getString("img");
                    image = new Image(GameUtils.getAtlas("icon").findRegion(img));
                    image.setPosition(25, 20);
                    pTable.addActor(image);
                }

                Label levelTxt = new Label("Lv " + strLevel, GameUtils.getLabelStyleNum2());
                // An unbought dwarf shows no level text; the listener fills it in after the first
                // purchase.
                if (!isCheck) levelTxt.setText("");
                levelTxt.setWidth(100);
                levelTxt.setAlignment(Align.center);
                levelTxt.setPosition(15, 20);
                pTable.addActor(levelTxt);

                image = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
                image.setWidth(210);
                image.setHeight(34);
                image.setPosition(140, 75);
                pTable.addActor(image);

                name = jsonValue.getString("name");
                Label label = new Label(GameUtils.getLocale().get(name), GameUtils.getLabelStyleDefaultTextKo4());
                label.setWidth(210);
                label.setAlignment(Align.center);
                label.setPosition(140, 75 + 6);
                pTable.addActor(label);

                // Current value on the left and next value on the right, with an arrow between
                // them; the listener rewrites both labels after each purchase.
                mainDataLabel = new Label(defaultData, GameUtils.getLabelStyleNum2());
                mainDataLabel.setColor(Color.GOLDENROD);
                mainDataLabel.setWidth(90);
                mainDataLabel.setAlignment(Align.center);
                mainDataLabel.setPosition(140, 75 - 45);

                image = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
                image.setBounds(140 + 95, 30, 20, 20);

                Label nextDataLabel = new Label(mainData, GameUtils.getLabelStyleNum2());
                nextDataLabel.setColor(Color.GOLD);
                nextDataLabel.setWidth(90);
                nextDataLabel.setPosition(140 + 120, 30);
                nextDataLabel.setAlignment(Align.center);

                pTable.addActor(mainDataLabel);
                pTable.addActor(image);
                pTable.addActor(nextDataLabel);

                // Button children are placed in the button's own coordinates: the "other.levelup"
                // caption on top, and the currency icon beside the price.
                ImageButton buyBtn = new ImageButton(imageButtonStyle);
                // refresh depends on this "btn_" prefix to map the button back to its JSON entry
                // and levelData.
                buyBtn.setName("btn_" + key);
                // Must be recorded before refresh runs, since refresh unboxes levelData.get(key)
                // for every button.
                levelData.put(key, strLevel);
                buyBtn.setBounds(140 + 240, 10, 160, 110);

                buyBtnArray.add(buyBtn);
                pTable.addActor(buyBtn);

                label = new Label(GameUtils.getLocale().get("other.levelup"), GameUtils.getLabelStyleDefaultTextKo());
                label.setPosition(0, 70);
                label.setWidth(160);
                label.setAlignment(Align.center);
                buyBtn.addActor(label);

                Label buyTxt = new Label("", GameUtils.getLabelStyleNum1());
                buyTxt.setBounds(30, 23, 130, 30);
                buyTxt.setAlignment(Align.center);
                buyBtn.addActor(buyTxt);

                // 'G' shows the gold icon and every other buyType shows the jewel icon, matching
                // the listener's charge branch.
                if (buyType == 'G') {
                    image = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
                } else {
                    image = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
                }
                image.setPosition(7, 23);
                buyBtn.addActor(image);

                // A maxed dwarf shows "MAX" and loses the level-up caption; otherwise the price is
                // grouped, e.g. 12345 is shown as "12,345".
                if (strLevel >= jsonValue.getInt("maxlevel")) {
                    buyTxt.setText("MAX");
                    label.setText("");
                } else {
                    buyTxt.setText(String.format(Locale.KOREA, "%,d", buy));
                }

                // Reads the level again from the database instead of levelData, checks the
                // balance, charges the currency, stores the new level, then updates this row and
                // calls refresh for all buttons. A failed check shows a pooled toast and returns
                // without charging anything.
                buyBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        ImageButton btn = (ImageButton) actor;
                        try {
                            // Balances are read at click time, since other rows or systems may
                            // have changed them since init.
                            long gold = Long.parseLong(DataManager.getInstance().getGold(false));
                            long jewel = Long.parseLong(DataManager.getInstance().getJewel(false));

                            int strBuy;
                            int strLevel;
                            String name;
                            String encryptKey = EncryptUtils.getInstance().encryptAES(key);
                            DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "level", "id='" + encryptKey + "'");
                            // Existing row: upgrade path. Missing row: first purchase at level 1.
                            if (cursor.next()) {
                                strLevel = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("level")));

                                // strLevel becomes the target level; the price is that of the
                                // level being left, e.g. level 2 to 3 costs levelTbl["2"].buy, the
                                // same value refresh and the label used.
                                strLevel++;
                                if (strLevel > levelMax) {
                                    // Toasts come from the Pools cache and are also added to
                                    // GameUtils.poolArray, following the same pattern as every
                                    // other toast here.
                                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                    toastMessage.init(GameUtils.getLocale().get("error.error01"));
                                    getStage().addActor(toastMessage);
                                    GameUtils.poolArray.add(toastMessage);
                                    return;
                                } else {
                                    strBuy = levelTbl.get(Integer.toString(strLevel - 1)).getInt("buy");
                                    if (buyType == 'G') {
                                        if (strBuy > gold) {
                                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                            toastMessage.init(GameUtils.getLocale().get("error.gold"));
                                            getStage().addActor(toastMessage);
                                            GameUtils.poolArray.add(toastMessage);
                                            return;
                                        } else {
                                            // The price goes to DataManager.setGold with false,
                                            // and the gold label is refreshed. The database update
                                            // below runs only after this step.
                                            DataManager.getInstance().setGold(false, strBuy);
                                            TextManager.getInstance().refreshLabelGold();
                                        }
                                    } else {
                                        if (strBuy > jewel) {
                                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                            toastMessage.init(GameUtils.getLocale().get("error.jewel"));
                                            getStage().addActor(toastMessage);
                                            GameUtils.poolArray.add(toastMessage);
                                            return;
                                        } else {
                                            DataManager.getInstance().setJewel(false, strBuy);
                                            TextManager.getInstance().refreshLabelJewel();
                                        }
                                    }

                                    // The level update is built as one SQL string so that, for
                                    // "dwarf02", the dwarf insert can be appended and run as a
                                    // single transaction.
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("update castle set ");
                                    sb.append("level='");
                                    sb.append(EncryptUtils.getInstance().encryptAES(Integer.toString(strLevel)));
                                    sb.append("'");
                                    sb.append(" where id= '");
                                    sb.append(encryptKey);
                                    sb.append("' ;");

                                    // Each "dwarf02" upgrade adds a new dwarf whose id is the name
                                    // in levelTbl at the new level, with lastTime 0. The
                                    // StoneActor gets the dwarf and recalculates its stone output.
                                    if (key.equals("dwarf02")) {
                                        name = levelTbl.get(Integer.toString(strLevel)).getString("name");

                                        sb.append("insert into dwarf (id,lastTime) values(");
                                        sb.append("'").append(EncryptUtils.getInstance().encryptAES(name)).append("'");
                                        sb.append(",'").append(0).append("'").append("); ");
                                        DataManager.getInstance().updateTranDataInfo(sb.toString());
                                        if (stoneActor != null) {
                                            stoneActor.addDwarf(name, "0");
                                            stoneActor.calcStone();
                                        }
                                    } else {
                                        // Other dwarfs only change level, and the StoneActor is
                                        // told the new level for this key.
                                        DataManager.getInstance().updateDataInfo(sb.toString());
                                        if (stoneActor != null) stoneActor.upgradeDwarf(key, strLevel);
                                    }
                                }
                            } else {
                                // First purchase: the castle row is created with the key as id and
                                // level 1, priced at defaultBuy.
                                name = key;
                                strLevel = 1;
                                strBuy = jsonValue.getInt("defaultBuy");
                                if (buyType == 'G') {
                                    if (strBuy > gold) {
                                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                        toastMessage.init(GameUtils.getLocale().get("error.gold"));
                                        getStage().addActor(toastMessage);
                                        GameUtils.poolArray.add(toastMessage);
                                        return;
                                    } else {
                                        DataManager.getInstance().setGold(false, strBuy);
                                        TextManager.getInstance().refreshLabelGold();
                                    }
                                } else {
                                    if (strBuy > jewel) {
                                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                        toastMessage.init(GameUtils.getLocale().get("error.jewel"));
                                        getStage().addActor(toastMessage);
                                        GameUtils.poolArray.add(toastMessage);
                                        return;
                                    } else {
                                        DataManager.getInstance().setJewel(false, strBuy);
                                        TextManager.getInstance().refreshLabelJewel();
                                    }
                                }

                                StringBuilder sb = new StringBuilder();
                                sb.append("insert into castle (id,level) values(");
                                sb.append("'").append(EncryptUtils.getInstance().encryptAES(name)).append("'");
                                sb.append(",'").append(EncryptUtils.getInstance().encryptAES(Integer.toString(strLevel))).append("'");
                                sb.append("); ");

                                // The first "dwarf02" purchase adds a dwarf with the fixed id
                                // "dwarf2" and lastTime 0, in the same transaction as the castle
                                // insert.
                                if (key.equals("dwarf02")) {
                                    name = "dwarf2";
                                    sb.append("insert into dwarf (id,lastTime) values(");
                                    sb.append("'").append(EncryptUtils.getInstance().encryptAES(name)).append("'");
                                    sb.append(",'").append(0).append("'").append(") ");
                                    DataManager.getInstance().updateTranDataInfo(sb.toString());
                                    stoneActor.addDwarf(name, "0");
                                    stoneActor.calcStone();
                                } else {
                                    DataManager.getInstance().updateDataInfo(sb.toString());
                                    stoneActor.upgradeDwarf(key, strLevel);
                                }
                            }
                            // levelData must change before refresh below, or refresh would price
                            // the button at the old level.
                            levelData.put(key, strLevel);
                            levelTxt.setText("Lv " + strLevel);
                            // After the purchase the left label shows the new level's data. The
                            // right label shows the next level's data, or the same data once
                            // maxed.
                            String notUpgradeData = levelTbl.get(Integer.toString(strLevel)).getString("data");
                            String mainData;
                            if (strLevel < levelMax) {
                                mainData = levelTbl.get(Integer.toString(strLevel + 1)).getString("data");
                                strBuy = levelTbl.get(Integer.toString(strLevel)).getInt("buy");
                            } else {
                                mainData = notUpgradeData;
                                strBuy = 0;
                            }
                            mainDataLabel.setText(notUpgradeData);
                            nextDataLabel.setText(mainData);
                            buyTxt.setText(String.format(Locale.KOREA, "%,d", strBuy));
                            // At max the price of 0 set just above is replaced with "MAX".
                            if (strLevel >= levelMax) {
                                buyTxt.setText("MAX");
                            }
                            SoundManager.getInstance().playSound("click1");
                            // Re-evaluates every button, since this purchase lowered a balance
                            // that other rows may depend on.
                            refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Rows are stacked one per line in the scrolling table, with a 2-pixel gap between
                // them.
                table.add(pTable).width(565).height(130).padBottom(2).row();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The scroll pane is added whether or not row building failed.
        getContentTable().add(scrollPane).width(570).height(430).padTop(60);
        getContentTable().align(Align.top);
    }

    /**
     * Unchecks the opening toggle so it no longer shows as selected after the dialog closes.
     */
    @Override
    public void hide(Action action) {
        super.hide(action);
        selectPanelBtn.setChecked(false);
    }

    /**
     * Plays the UI click sound before the dialog appears.
     */
    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSoundUiClick();
        return super.show(stage, action);
    }
}
