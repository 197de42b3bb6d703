/*
 * Builds a scene2d window where the player raises treasure levels and buys an item box, paying
 * with gold and owned treasure items. init() reads owned item counts from the encrypted
 * treasureItem table and each treasure's level from the treasure table, then builds one row for
 * each entry of the quest manager's treasure JSON, with the box row from callBox() last. Widgets
 * are named after their ids, so the refresh overloads and the button listeners can find them later
 * with findActor. A purchase updates the in-memory maps and labels, saves through a SQL string
 * built from AES-encrypted values, and then the no-argument refresh() checks every button in
 * buyBtnArray again against gold, levels and item counts. The constructor must run before init(),
 * because it creates the map and button list that init() fills.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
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
import java.util.Locale;

public class TreasureDialog extends WindowDialog {
    private GdxGame gdxGame;

    /**
     * One style is shared by every level-up button and by the box button, so setDisabled(true) on
     * any of them shows the same textBtn_disabled drawable.
     */
    private ImageButton.ImageButtonStyle levelUpBtnSytle;
    /**
     * Background shared by every treasure row and the box row; it is assigned in init() just
     * before callBox() reads it.
     */
    private TextureRegionDrawable tblBg;
    /**
     * Created on the first click of a top-panel item image and reused after that, so it keeps the
     * item-id string it was first built with.
     */
    public TreasureInfoDialog treasureInfoDialog;
    /**
     * Item id to owned count, loaded by init() and lowered in memory as purchases spend items; all
     * refresh methods read counts from here, not from the database.
     */
    private HashMap<String, Integer> treasureItemMap = null;
    /**
     * Treasure id to current level, filled by init() for each JSON entry; refresh() unboxes the
     * value for each button whose JSON entry exists, so it must hold every such id.
     */
    private HashMap<String, Integer> levelData = new HashMap<>();
    /**
     * Holds each level-up button and the box button, each named "btn_" plus its id, which
     * refresh() strips to get the id back.
     */
    private Array<ImageButton> buyBtnArray;
    /**
     * Dialogs by name; passed to TreasureInfoDialog and GameUtils.itemSummon, and searched for
     * "heroDetailDialog" after a box purchase.
     */
    private ObjectMap<String, WindowDialog> mapDialog;
    /**
     * Count of I08 items one box purchase uses up.
     */
    final int itemBuyCnt = 35;
    /**
     * Gold needed for one box purchase; the "%,d" format shows it as 100,000.
     */
    final int itemBuyGold = 100000;
    /**
     * Item ids joined by commas in read order, e.g. rows A, B and C give "A,B,C"; refreshAll()
     * does nothing while it is still empty.
     */
    String treasureItems = "";

    /**
     * Sets up only the frame and the close control; the content is built later by init(), which
     * fills the map and button list created at the end of this constructor.
     */
    public TreasureDialog(String title, Window.WindowStyle style, GdxGame gdxGame, ObjectMap<String, WindowDialog> mapDialog,
                          final ButtonGroup<ImageButton> menuButtonGroup) {
        super(title, style);
        this.gdxGame = gdxGame;
        mainMenuSet();

        Image end = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        // The close icon is added as a free actor with absolute bounds, not as a table cell, so
        // title layout does not move it; the negative y places it below the title table's origin.
        end.setBounds(550, -55, 50, 50);
        end.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            SoundManager.getInstance().playSoundUiClick();

                // Clears the checked entry of the menu group, so no menu button stays selected
                // after the window closes; a group with nothing checked is skipped.
                ImageButton imageButton = menuButtonGroup.getChecked();
                if (imageButton != null && imageButton.isChecked()) {
                    imageButton.setChecked(false);
                }
                hide(null);
            }
        });
        getTitleTable().addActor(end);

        // A non-modal window lets input reach actors outside it while it is open.
        setModal(false);
        setMovable(false);
        setResizable(false);

        // Both collections are created here and filled by init(); init() must not run before this
        // point.
        treasureItemMap = new HashMap<>();
        buyBtnArray = new Array<>();
        this.mapDialog = mapDialog;
    }

    /**
     * Rewrites the top-panel count for itemType from treasureItemMap and sets the cost label of
     * treasure treasureName to itemCnt; nothing changes unless the map holds itemType. The
     * level-up listener passes the next level's itemCnt here, so the row then shows what the
     * following upgrade will cost.
     */
    public void refresh(String treasureName, String itemType, String itemCnt) {
        if(treasureItemMap != null && treasureItemMap.get(itemType) != null){
            Label label = findActor("itemCntLabel_" + itemType);
            if (label != null) {
                label.setText(Integer.toString(treasureItemMap.get(itemType)));
            }
            // The name matches the one init() gives each cost label: "treasureItemCntLabel_", the
            // treasure id, "_", then the item id.
            Label treasureItemCntLabel = findActor("treasureItemCntLabel_" + treasureName + "_" + itemType);
            if (treasureItemCntLabel != null) {
                treasureItemCntLabel.setText(itemCnt);
            }
        }
    }

    /**
     * Same count update as above but for the top panel only; the box purchase uses it, since the
     * box row's cost label is fixed.
     */
    public void refresh(String itemType) {
        if(treasureItemMap != null && treasureItemMap.get(itemType) != null){
            Label label = findActor("itemCntLabel_" + itemType);
            if (label != null) {
                label.setText(Integer.toString(treasureItemMap.get(itemType)));
            }
        }
    }

    /**
     * Rewrites every top-panel count from the map; skipped while treasureItems is empty, which
     * lasts until init() has read at least one item row.
     */
    public void refreshAll() {
        if(treasureItemMap != null && treasureItems.length() > 0){
            for (String key : treasureItemMap.keySet()) {
                Label label = findActor("itemCntLabel_" + key);
                if (label != null) {
                    label.setText(Integer.toString(treasureItemMap.get(key)));
                }
            }
        }
    }

    @Override
    public void refresh() {
        // Gold is read once, as a string parsed to long, before the loop; this parse sits outside
        // the try, so a non-numeric value is not caught here.
        long gold = Long.parseLong(DataManager.getInstance().getGold(false));
        try {
            JsonValue treasure = QuestManager.getInstance().treasureJson;
            for (int i = 0; i < buyBtnArray.size; i++) {
                ImageButton imageButton = buyBtnArray.get(i);
                // E.g. "btn_3" gives key "3", and the box button "btn_itemBox" gives "itemBox".
                String key = imageButton.getName().replace("btn_", "");

                if(key.equals("itemBox")){
                    // The box needs both 100000 gold and 35 I08; e.g. 120000 gold with 34 I08
                    // disables it with a white label, and 35 I08 enables it with a yellow one.
                    // When gold is short the label color is left as it was.
                    if (itemBuyGold > gold) {
                        imageButton.setDisabled(true);
                    } else {
                        if(treasureItemMap.get("I08") != null){
                            int nowItemCnt = treasureItemMap.get("I08");
                            Label itemCntLabel = findActor("treasureItemCntLabel_itemBox");
                            if (nowItemCnt < itemBuyCnt) {
                                imageButton.setDisabled(true);
                                if (itemCntLabel != null) {
                                    itemCntLabel.setColor(Color.WHITE);
                                }
                            } else {
                                imageButton.setDisabled(false);
                                if (itemCntLabel != null) {
                                    itemCntLabel.setColor(Color.YELLOW);
                                }
                            }
                        }else{
                            imageButton.setDisabled(true);
                        }
                    }
                }else{
                    // A key with no JSON entry leaves its button unchanged.
                    JsonValue treasureInfo = treasure.get(key);
                    if (treasureInfo != null) {
                        // The entry for the current level holds the cost of reaching the next one:
                        // "buy" gold, comma-separated "item" ids, and one "itemCnt" required of
                        // each id.
                        int currentLevel = levelData.get(key);
                        JsonValue levelUpInfo = treasureInfo.get("level").get(Integer.toString(currentLevel));
                        int maxLevel = treasureInfo.getInt("maxLevel");
                        int nextGold = levelUpInfo.getInt("buy");

                        // At maxLevel the button is disabled whatever the gold or items.
                        if (currentLevel < maxLevel) {
                            if (nextGold > gold) {
                                imageButton.setDisabled(true);
                            } else {
                                String[] nextItemTypes = levelUpInfo.getString("item").split(",");
                                int nextItemCnt = levelUpInfo.getInt("itemCnt");

                                int currentItemCnt = 0;
                                int itemTypeCnt = 0;
                                // E.g. "item" = "I01,I02", itemCnt 3, owned 5 and 2: I01 turns
                                // yellow and counts, I02 stays white, so currentItemCnt 1 against
                                // itemTypeCnt 2.
                                for (int j = 0; j < nextItemTypes.length; j++) {
                                    String nextItemType = nextItemTypes[j];
                                    if (treasureItemMap.get(nextItemType) != null) {
                                        int nowItemCnt = treasureItemMap.get(nextItemType);
                                        Label itemCntLabel = findActor("treasureItemCntLabel_" + key + "_" + nextItemType);

                                        if (nowItemCnt < nextItemCnt) {
                                            if (itemCntLabel != null) {
                                                itemCntLabel.setColor(Color.WHITE);
                                            }
                                        } else {
                                            if (itemCntLabel != null) {
                                                itemCntLabel.setColor(Color.YELLOW);
                                            }
                                            currentItemCnt++;
                                        }
                                    }
                                    // itemTypeCnt grows even for ids missing from treasureItemMap,
                                    // so a missing id keeps the button disabled.
                                    itemTypeCnt++;
                                }

                                if (currentItemCnt >= itemTypeCnt) {
                                    imageButton.setDisabled(false);
                                } else {
                                    imageButton.setDisabled(true);
                                }
                            }
                        } else {
                            if (!imageButton.isDisabled()) {
                                imageButton.setDisabled(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        // Runs the parent's setup before any content is added.
        super.init();

        levelUpBtnSytle = new ImageButton.ImageButtonStyle();
        levelUpBtnSytle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        levelUpBtnSytle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        levelUpBtnSytle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        // Top panel listing every owned treasure item with its count, read from the database.
        Table caclTbl = new Table();
        caclTbl.setBackground(GameUtils.getColoredDrawable(530, 120, new Color(0, 0, 0, 0.3f)));
        try {
            // Each row stores id and cnt AES-encrypted; both are decrypted, and cnt is parsed as
            // an int.
            DatabaseCursor dataCursor = DataManager.getInstance().listDataInfo("treasureItem","id,cnt");
            int cnt = 0;
            while (dataCursor.next()) {
                String id = EncryptUtils.getInstance().decryptAES(dataCursor.getString("id"));
                int iCnt = Integer.parseInt(EncryptUtils.getInstance().decryptAES(dataCursor.getString("cnt")));
                treasureItemMap.put(id, iCnt);
                // The first id is added without a comma, each later id after one.
                if(cnt == 0){
                    treasureItems += id;
                }else{
                    treasureItems += "," + id;
                }

                // Each cell is a 110 by 50 table holding a 50 px image and a count label named
                // "itemCntLabel_" plus the id, which the refresh methods look up.
                Table table = new Table();
                Image img = new Image(GameUtils.getAtlas("treasure").findRegion(id));
                img.setName("itemImg_" + id);
                img.setBounds(0, 0, 50, 50);
                table.addActor(img);
                Label cntLabel = new Label(Integer.toString(iCnt), GameUtils.getLabelStyleNum1());
                cntLabel.setName("itemCntLabel_" + id);
                cntLabel.setAlignment(Align.center);
                cntLabel.setBounds(50, 0, 60, 50);
                table.addActor(cntLabel);
                caclTbl.add(table).width(110).height(50).padRight(5).padBottom(5);

                // The row break comes only after the fourth item, so the first four share the
                // first line and every later item goes on the second.
                if(cnt == 3){
                    caclTbl.row();
                }
                cnt++;

                // Clicking an item image opens its details: the info dialog is built once, then
                // re-initialized with the clicked id and the live treasureItemMap.
                img.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if(treasureInfoDialog == null){
                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                            windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                            windowStyle.stageBackground = GameUtils.stageBackGround();
                            treasureInfoDialog = new TreasureInfoDialog("", windowStyle, gdxGame, mapDialog, treasureItems);
                        }
                        SoundManager.getInstance().playSoundUiClick();
                        treasureInfoDialog.init(id, treasureItemMap);
                        treasureInfoDialog.show(getStage(), null);
                        // x = WIDTH / 2 - 250 and y = HEIGHT / 2 - 270 center the 500 by 540 box
                        // on the screen.
                        treasureInfoDialog.setBounds((Assets.WIDTH / 2) - 250, (Assets.HEIGHT / 2) - 270, 500, 540);
                    }
                });
            }
        } catch (Exception e) {
            // An error stops reading further rows, but the panel is still added with the items
            // read so far.
            e.printStackTrace();
        }
        getContentTable().add(caclTbl).width(540).height(120).padTop(55).padBottom(2);
        getContentTable().row();

        Table table = new Table();
        tblBg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));

        // Rows appear in the order of the treasure JSON entries; each entry's name is the treasure
        // id.
        JsonValue treasureJson = QuestManager.getInstance().treasureJson;
        JsonValue.JsonIterator entries = treasureJson.iterator();
        while (entries.hasNext()) {
            JsonValue skill = entries.next();
            String skillId = skill.name;
            String skillName = GameUtils.getLocaleStr(skill.getString("des"));
            int maxLevel = skill.getInt("maxLevel");
            String skillType = skill.getString("skillType");

            // Level 0 is used when the treasure table has no row for this id; only the first
            // matching row is read.
            int currentLevel = 0;
            try {
                DatabaseCursor tableCursor = DataManager.getInstance().getDataInfoId("treasure", "level", EncryptUtils.getInstance().encryptAES(skillId));
                while (tableCursor.next()) {
                    currentLevel = Integer.parseInt(EncryptUtils.getInstance().decryptAES(tableCursor.getString("level")));
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Level of the preview: e.g. current 2, max 5 gives 3, while current 5, max 5 stays 5,
            // so both labels then show the same data.
            int nextValue = currentLevel + 1;
            if (nextValue > maxLevel) {
                nextValue = currentLevel;
            }
            levelData.put(skillId, currentLevel);

            // The JSON must have "level" entries keyed "0" through maxLevel as strings; a missing
            // key makes get() return null and the next call throw outside any try.
            JsonValue currentLevelUpInfo = skill.get("level").get(Integer.toString(currentLevel));
            JsonValue nextLevelUpInfo = skill.get("level").get(Integer.toString(nextValue));

            String currentDes = currentLevelUpInfo.getString("data");
            String nextDes = nextLevelUpInfo.getString("data");

            // These are the costs of the next upgrade, taken from the current level's entry. The
            // item labels come from the level shown at open time and are not rebuilt after an
            // upgrade.
            String[] itemTypes = currentLevelUpInfo.getString("item").split(",");
            int itemCount = currentLevelUpInfo.getInt("itemCnt");
            int gold = currentLevelUpInfo.getInt("buy");

            // The row places its children by absolute bounds, not table cells.
            Table skillTbl = new Table().center();
            skillTbl.setName("tbl_" + skillId);
            skillTbl.setBackground(tblBg);

            // Named so the listener can show the new level after an upgrade.
            Label levelLabel = new Label("Lv " + currentLevel, GameUtils.getLabelStyleNum1());
            levelLabel.setName("levelLabel_" + skillId);
            levelLabel.setAlignment(Align.left);
            levelLabel.setBounds(25, 85, 20, 20);

            Label desLabel = new Label(skillName, GameUtils.getLabelStyleDefaultTextKo());
            desLabel.setAlignment(Align.left);
            desLabel.setBounds(82, 85, 200, 20);

            skillTbl.addActor(levelLabel);
            skillTbl.addActor(desLabel);

            Table skilItemTbl = new Table().left();
            skilItemTbl.setBounds(25, 15, 350, 60);

            int currentItemCnt = 0;
            int currentItemTypeCnt = 0;
            for (int j = 0; j < itemTypes.length; j++) {
                String itemType = itemTypes[j];
                Image itemImg = new Image(GameUtils.getAtlas("treasure").findRegion(itemType));
                Image itemMulImg = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));

                // Treasure "8" uses 30 px item icons instead of 40.
                if (skillId.equals("8")){
                    skilItemTbl.add(itemImg).width(30).height(30).padRight(3);
                }else{
                    skilItemTbl.add(itemImg).width(40).height(40).padRight(3);
                }
                skilItemTbl.add(itemMulImg).width(20).height(20).padRight(6);

                // Shows the required count; it turns yellow only when the owned count is at least
                // that much.
                Label itemCntLabel = new Label(itemCount + "", GameUtils.getLabelStyleNum1());
                itemCntLabel.setName("treasureItemCntLabel_" + skillId + "_" + itemType);
                itemCntLabel.setFontScale(0.9F);
                if (treasureItemMap.get(itemType) != null) {
                    int nowItemCnt = treasureItemMap.get(itemType);
                    if (nowItemCnt >= itemCount) {
                        itemCntLabel.setColor(Color.YELLOW);
                        currentItemCnt++;
                    }
                }
                currentItemTypeCnt++;

                itemCntLabel.setAlignment(Align.center);
                skilItemTbl.add(itemCntLabel).width(20).height(20).padRight(10);
            }

            skillTbl.addActor(skilItemTbl);

            ImageButton levelUpBtn = new ImageButton(levelUpBtnSytle);
            levelUpBtn.setBounds(385, 10, 160, 110);
            levelUpBtn.setName("btn_" + skillId);
            // The first enable counts items only; the gold test is added when refresh() runs.
            if (currentItemCnt >= currentItemTypeCnt) {
                levelUpBtn.setDisabled(false);
            } else {
                levelUpBtn.setDisabled(true);
            }
            buyBtnArray.add(levelUpBtn);

            // Only treasure "9" at max level gets a crown and a "MAX" label; that label has no
            // name, so the listener's gold-label lookup finds null and skips it. Other treasures
            // at max keep showing a gold amount.
            if (skillId.equals("9") && currentLevel >= maxLevel) {
                Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
                goldImg.setPosition(7, 27);
                levelUpBtn.addActor(goldImg);

                Label goldLabel = new Label("MAX", GameUtils.getLabelStyleNum1());
                goldLabel.setBounds(30, 23, 130, 30);
                goldLabel.setAlignment(Align.center);
                levelUpBtn.addActor(goldLabel);
            } else {
                Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
                goldImg.setPosition(7, 23);
                levelUpBtn.addActor(goldImg);

                // "%,d" with Locale.KOREA groups thousands with commas, e.g. 25000 becomes
                // "25,000".
                Label goldLabel = new Label(String.format(Locale.KOREA, "%,d", gold), GameUtils.getLabelStyleNum1());
                goldLabel.setName("levelUpGoldTxt_" + skillId);
                goldLabel.setBounds(30, 23, 130, 30);
                goldLabel.setAlignment(Align.center);
                levelUpBtn.addActor(goldLabel);
            }

            // The current and next "data" values are shown with a "%" sign and named so the
            // listener can advance them.
            Label currentDesLabel = new Label(currentDes + "%", GameUtils.getLabelStyleNum2());
            currentDesLabel.setName("currentDes_" + skillId);
            currentDesLabel.setBounds(30, 65, 30, 20);
            currentDesLabel.setColor(Color.GOLDENROD);
            currentDesLabel.setAlignment(Align.center);

            Image arrowImg = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
            arrowImg.setBounds(70, 65, 20, 20);

            Label afterDesLabel = new Label(nextDes + "%", GameUtils.getLabelStyleNum2());
            afterDesLabel.setName("afterDes_" + skillId);
            afterDesLabel.setBounds(100, 65, 30, 20);
            afterDesLabel.setColor(Color.GOLD);
            afterDesLabel.setAlignment(Align.center);

            levelUpBtn.addActor(currentDesLabel);
            levelUpBtn.addActor(arrowImg);
            levelUpBtn.addActor(afterDesLabel);

            skillTbl.addActor(levelUpBtn);
            levelUpBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageButton imageButton = (ImageButton) actor;
                    try {
                        SoundManager.getInstance().playSound("click1");

                        StringBuilder insertSbQuery = new StringBuilder();
                        int originLevel;
                        int afterLevel;

                        // Despite its name, this is the encrypted skillId, used as the row key in
                        // the lookup and in both SQL forms.
                        String nowLevel = EncryptUtils.getInstance().encryptAES(skillId);
                        DatabaseCursor dataCursor = DataManager.getInstance().getDataInfoId("treasure", "level", nowLevel);
                        // With a row: e.g. stored level 2, max 5 gives afterLevel 3; stored 5
                        // gives 6 > 5, which shows the error.again toast and changes nothing.
                        if (dataCursor.next()) {
                            originLevel = Integer.parseInt(EncryptUtils.getInstance().decryptAES(dataCursor.getString("level")));
                            afterLevel = originLevel + 1;

                            if (afterLevel > maxLevel) {
                                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.again"));
                                getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                                return;
                            }

                            insertSbQuery.append("update treasure set level='");
                            insertSbQuery.append(EncryptUtils.getInstance().encryptAES(Integer.toString(afterLevel)));
                            insertSbQuery.append("'");
                            insertSbQuery.append(" where id='");
                            insertSbQuery.append(nowLevel);
                            insertSbQuery.append("';");
                        } else {
                            // Without a row, the treasure starts at level 0 and an insert sets it
                            // to level 1.
                            insertSbQuery.append("insert into treasure (id,level) values(");
                            insertSbQuery.append("'");
                            insertSbQuery.append(nowLevel);
                            insertSbQuery.append("'");
                            insertSbQuery.append(",'");
                            insertSbQuery.append(EncryptUtils.getInstance().encryptAES("1"));
                            insertSbQuery.append("'");
                            insertSbQuery.append("); ");

                            originLevel = 0;
                            afterLevel = 1;
                        }

                        // The cost comes from the origin level's entry; if gold is short, the
                        // toast shows and the method returns before any state changes, discarding
                        // the built query.
                        long nowGold = Long.parseLong(DataManager.getInstance().getGold(false));
                        JsonValue currentLevelUpInfo = skill.get("level").get(Integer.toString(originLevel));
                        int buyGold = currentLevelUpInfo.getInt("buy");
                        if (nowGold < buyGold) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.gold"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;
                        }

                        // Same cap as in init(): when afterLevel reaches maxLevel, afterTarget is
                        // the same entry as target.
                        int nextValue = afterLevel + 1;
                        if (nextValue > maxLevel) {
                            nextValue = afterLevel;
                        }
                        int nextBuyGold = 0;
                        int afterDes = 0;
                        String afterDesStr = "";

                        // target gives the next upgrade's gold and the new data value; afterTarget
                        // gives the preview shown after the arrow.
                        JsonValue target = skill.get("level").get(Integer.toString(afterLevel));
                        JsonValue afterTarget = skill.get("level").get(Integer.toString(nextValue));

                        // The items paid come from the origin level's entry, as the gold did.
                        int itemCount = currentLevelUpInfo.getInt("itemCnt");
                        nextBuyGold = target.getInt("buy");

                        afterDes = target.getInt("data");
                        afterDesStr = Integer.toString(afterTarget.getInt("data"));

                        // The new level's itemCnt, kept as a string for the cost labels.
                        String afterItemCount = target.getString("itemCnt");
                        String[] levelItemTypes = currentLevelUpInfo.getString("item").split(",");

                        // Each listed id must cover itemCount; e.g. owned 10, need 4 leaves 6,
                        // appends an update with the encrypted count and id, and writes 6 to the
                        // map and labels in the same pass.
                        for (int i = 0; i < levelItemTypes.length; i++) {
                            String itemType = levelItemTypes[i];
                            int nowItemCnt = treasureItemMap.get(itemType);
                            if (nowItemCnt < itemCount) {
                                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.treasureCnt"));
                                getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                                return;
                            } else {
                                int afterItemCnt = nowItemCnt - itemCount;
                                insertSbQuery.append("update treasureItem set cnt='");
                                insertSbQuery.append(EncryptUtils.getInstance().encryptAES(Integer.toString(afterItemCnt)));
                                insertSbQuery.append("'");
                                insertSbQuery.append(" where id='");
                                insertSbQuery.append(EncryptUtils.getInstance().encryptAES(itemType));
                                insertSbQuery.append("';");

                                treasureItemMap.put(itemType, afterItemCnt);
                                refresh(skillId, itemType, afterItemCount);
                            }
                        }

                        // The level label is searched across the whole dialog; the other three
                        // only within this button.
                        Label levelLabel = findActor("levelLabel_" + skillId);
                        Label goldLabel = (Label) imageButton.findActor("levelUpGoldTxt_" + skillId);
                        Label currentDesLabel = (Label) imageButton.findActor("currentDes_" + skillId);
                        Label afterDesLabel = (Label) imageButton.findActor("afterDes_" + skillId);

                        if (levelLabel != null) {
                            levelLabel.setText("Lv " + afterLevel);
                        }

                        if (goldLabel != null) {
                            goldLabel.setText(String.format(Locale.KOREA, "%,d", nextBuyGold));
                        }

                        if (currentDesLabel != null) {
                            currentDesLabel.setText(afterDes + "%");
                        }

                        if (afterDesLabel != null) {
                            afterDesLabel.setText(afterDesStr + "%");
                        }

                        // levelData changes before refresh() below, so that call judges the button
                        // at the new level; the quest manager gets the new data value for this
                        // skillType.
                        levelData.put(skillId, afterLevel);
                        QuestManager.getInstance().setTreasureData(skillType, afterDes);
                        // The cost is passed to DataManager.setGold, then the gold label is
                        // redrawn.
                        DataManager.getInstance().setGold(false, buyGold);
                        TextManager.getInstance().refreshLabelGold();
                        // The treasure update or insert and every treasureItem update go out as
                        // one string in a single call.
                        DataManager.getInstance().updateTranDataInfo(insertSbQuery.toString());

                        refresh();  // Reenable button if sufficient cost
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each treasure row is 565 by 140 with a 2 px gap.
            table.add(skillTbl).width(565).height(140).padBottom(2).row();
        }

        // The box row goes last, after all treasure rows.
        table.add(callBox()).width(565).height(140);

        ScrollPane scrollPane = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());
        // The scroll area is 600 by 430, under the item panel.
        getContentTable().add(scrollPane).width(600).height(430);
    }

    /**
     * Builds the box row, which trades 35 I08 and 100000 gold for an item; it reads tblBg and
     * levelUpBtnSytle, so it needs init() to have set them first.
     */
    public Table callBox() {
        Table skillTbl = new Table().center();
        skillTbl.setBackground(tblBg);
        Image desImg = new Image(GameUtils.getAtlas("icon").findRegion("boxItem1"));
        desImg.setBounds(25, 80, 38, 34);
        skillTbl.addActor(desImg);

        Label desLabel = new Label(GameUtils.getLocaleStr("shop.boxItem1"), GameUtils.getLabelStyleDefaultTextKo());
        desLabel.setAlignment(Align.left);
        desLabel.setBounds(82, 80, 200, 30);
        skillTbl.addActor(desLabel);

        Table rewardsTbl = new Table().center();
        rewardsTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Coupon_window"))));
        rewardsTbl.setBounds(173, 78, 202, 38);

        // Both rate labels are fixed text; nothing here uses the percentages.
        Label stoneMLabel = new Label(GameUtils.getLocale().get("item.gradeM") + " 95%", GameUtils.getLabelStyleDefaultTextKo2());
        stoneMLabel.setColor(0.2f, 0.35f, 1f, 1f);
        Label stoneRLabel = new Label(GameUtils.getLocale().get("item.gradeR") + " 5%", GameUtils.getLabelStyleDefaultTextKo2());
        stoneRLabel.setColor(Color.PURPLE);
        rewardsTbl.add(stoneMLabel).padRight(12);
        rewardsTbl.add(stoneRLabel);
        skillTbl.addActor(rewardsTbl);

        Table skilItemTbl = new Table().left();
        skilItemTbl.setBounds(25, 15, 350, 60);
        String itemType = "I08";
        Image itemImg = new Image(GameUtils.getAtlas("treasure").findRegion(itemType));
        Image itemMulImg = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
        skilItemTbl.add(itemImg).width(40).height(40).padRight(3);
        skilItemTbl.add(itemMulImg).width(20).height(20).padRight(3);
        // Shows the fixed 35; the name lets refresh() recolor it.
        Label itemCntLabel = new Label(itemBuyCnt + "", GameUtils.getLabelStyleNum1());
        itemCntLabel.setName("treasureItemCntLabel_itemBox");
        itemCntLabel.setAlignment(Align.center);
        skilItemTbl.add(itemCntLabel).width(20).height(20).padRight(10);
        skillTbl.addActor(skilItemTbl);

        ImageButton levelUpBtn = new ImageButton(levelUpBtnSytle);
        levelUpBtn.setName("btn_itemBox");
        levelUpBtn.setBounds(385, 10, 160, 110);
        // The first enable depends only on the I08 count; with no I08 entry the button starts
        // disabled.
        if (treasureItemMap.get(itemType) != null) {
            int nowItemCnt = treasureItemMap.get(itemType);
            if (nowItemCnt >= itemBuyCnt) {
                itemCntLabel.setColor(Color.YELLOW);
                levelUpBtn.setDisabled(false);
            } else {
                levelUpBtn.setDisabled(true);
            }
        } else {
            levelUpBtn.setDisabled(true);
        }


        Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
        goldImg.setPosition(7, 23);
        levelUpBtn.addActor(goldImg);

        Label goldLabel = new Label(String.format(Locale.KOREA, "%,d", itemBuyGold), GameUtils.getLabelStyleNum1());
        goldLabel.setBounds(30, 23, 130, 30);
        goldLabel.setAlignment(Align.center);
        levelUpBtn.addActor(goldLabel);

        Label buyLabel = new Label(GameUtils.getLocaleStr("other.buy"), GameUtils.getLabelStyleDefaultTextKo2());
        buyLabel.setBounds(0, 65, 160, 20);
        buyLabel.setAlignment(Align.center);
        levelUpBtn.addActor(buyLabel);

        // Added to buyBtnArray so refresh() handles it under the "itemBox" key.
        buyBtnArray.add(levelUpBtn);
        skillTbl.addActor(levelUpBtn);
        levelUpBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton imageButton = (ImageButton) actor;
                try {
                    if (DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3);
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                        return;
                    }

                    long nowGold = Long.parseLong(DataManager.getInstance().getGold(false));
                    if (nowGold >= itemBuyGold) {
                        int nowItemCnt = treasureItemMap.get(itemType);
                        if (nowItemCnt < itemBuyCnt) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.treasureCnt"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;
                        } else {
                            // E.g. 40 I08 minus 35 leaves 5, which goes to the map and, encrypted,
                            // into the update query.
                            int afterItemCnt = nowItemCnt - itemBuyCnt;
                            String addcnt = EncryptUtils.getInstance().encryptAES(Integer.toString(afterItemCnt));
                            String addItemType = EncryptUtils.getInstance().encryptAES(itemType);
                            treasureItemMap.put(itemType, afterItemCnt);

                            // These run before the gold change below, so refresh() tests the gold
                            // balance from before this purchase.
                            refresh(itemType);
                            refresh();

                            // The item-count update is handed to GameUtils.itemSummon with the
                            // stage and dialog map instead of being run here.
                            String changeItemQuery = "update treasureItem set cnt='" + addcnt + "' where id='" + addItemType + "';";
                            GameUtils.itemSummon(mapDialog, getStage(), 'I', 'X', "", changeItemQuery);
                            DataManager.getInstance().setGold(false, itemBuyGold);
                            TextManager.getInstance().refreshLabelGold();

                            // The hero detail dialog refreshes its items only if it is registered
                            // and has built its item table.
                            if (mapDialog.get("heroDetailDialog") != null) {
                                HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                if (heroDetailDialog.itemMainTbl != null) {
                                    heroDetailDialog.itemAllRefresh('A');
                                }
                            }
                        }
                    } else {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.gold"));
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    }

                } catch (Exception ignored) {
                }
            }
        });

        return skillTbl;
    }



    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSoundUiClick();
        return super.show(stage, action);
    }

}
