/*
 * Builds a three-tab upgrade window (castle, magic and the infinite-stone relics) whose rows come
 * from JSON tables and whose levels are stored encrypted in the "castle" database table. The
 * constructor loads the JSON, builds shared styles, tabs and the close button. init fills three
 * stacked scroll panes with one row per JSON entry: castle and magic rows come from setDataTbl and
 * infinite rows from setInfiniteDataTbl. Each row registers its button in buyBtnArray and its
 * level in levelData. A purchase spends currency, writes the new level and updates the row's
 * labels, then calls refresh, which enables or disables every registered button against the
 * current balances.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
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

public class CastleDialog extends WindowDialog {

    /**
     * Castle table keyed by row name such as "castle01"; each entry carries max level, buy type,
     * data type, unit, image keys and a "levelTbl" object keyed by level as a string.
     */
    private JsonValue castleJson = null;
    /**
     * Infinite-stone table with the same per-entry layout; its costs are paid in infinite stones
     * rather than gold or jewels.
     */
    private JsonValue infiniteJson = null; // 무한의돌
    /**
     * Pane holding the castle rows; it is the only pane visible when init finishes, matching the
     * tab that the group checks first.
     */
    private ScrollPane scrollPaneCastle;
    /**
     * Pane holding the infinite-stone rows; level-up effects for those rows are attached to tables
     * found inside it by name.
     */
    private ScrollPane scrollPaneInfinite; // 무한의돌
    /**
     * Pane holding the magic rows, below a header with three scroll icons and a help line.
     */
    private ScrollPane scrollPaneMagic; // 마법


    /**
     * Castle tab; it is added to the button group first, so with a minimum check count of one it
     * starts out checked.
     */
    ImageTextButton tab1;
    ImageTextButton tab2;
    /**
     * Magic tab, positioned between the castle tab and the relic tab.
     */
    ImageTextButton tabMagic;

    /**
     * Background drawable shared by every row table in all three panes.
     */
    private Drawable tblBg = null;
    /**
     * Button style shared by every row's level-up button and by the x5 button; its disabled image
     * is what refresh switches rows to.
     */
    ImageButton.ImageButtonStyle levelUpBtnSytle = null;

    /**
     * Shared map of open dialogs, used to reach "heroDialog" after magic purchases and to drop it
     * after some infinite purchases.
     */
    ObjectMap<String,WindowDialog> mapDialog;
    EncryptUtils encryptUtils = EncryptUtils.getInstance();
    /**
     * Cached level per row key, filled while rows are built and updated after each purchase;
     * refresh reads castle and magic levels from here, but reads infinite levels from the
     * database.
     */
    private HashMap<String, Integer> levelData = new HashMap<>();

    /**
     * Level of castle01, captured while its row is built and kept in step by castleLevelUp;
     * castle16 stays locked while it is below 1000.
     */
    private int castle01Level = 0;
    /**
     * Every row's main level-up button, each named "btn_" plus its row key so refresh can recover
     * the key.
     */
    private Array<ImageButton> buyBtnArray;
    /**
     * Seconds the x5 button has been visible; it is reset to zero whenever the button is shown or
     * clicked, and act hides the button at 7.
     */
    float levelUpNextTime = 0f;
    /**
     * x5 button of the castle01 row; it exists only if castle01 was below its max level when its
     * row was built, so it can be null.
     */
    private ImageButton levelUpNextBtn;
    private JsonValue magicJson = null;
    /**
     * Takes the menu button group so that closing can clear its checked button, and the dialog map
     * so that purchases can reach other dialogs.
     */
    public CastleDialog(String title, Window.WindowStyle windowStyle, ButtonGroup<ImageButton> menuGroup, ObjectMap<String,WindowDialog> mapDialog) {
        super(title, windowStyle);

        this.mapDialog = mapDialog;
        mainMenuSet();

        // The close button sits in the title table at a negative y, so it is drawn relative to the
        // title area rather than the content.
        Image closeBtn = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        closeBtn.setBounds(550,-55,50,50);
        closeBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();

                // Unchecks the menu entry that opened this dialog so the menu does not stay
                // selected after the window closes.
                ImageButton btn = menuGroup.getChecked();
                if(btn != null) {
                    if(btn.isChecked()) {
                        btn.setChecked(false);
                    }
                }

                // With a null action, the libGDX Dialog hide removes the dialog at once instead of
                // running a closing animation.
                CastleDialog.this.hide(null);

            }
        });
        getTitleTable().addActor(closeBtn);

        // 성 데이터 호출
        castleJson = DataManager.getInstance().getCastleJson();
        // Relic (infinite stone) table, used by refresh and by init.
        infiniteJson = DataManager.getInstance().getInfiniteJson();
        // Magic table, read later by refresh, init and the magic rows.
        magicJson = DataManager.getInstance().getMagicJson();

        // Must exist before any row is built, because the row builders append to it.
        buyBtnArray = new Array<ImageButton>();

        tblBg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));
        // Normal, pressed and disabled drawables; refresh only toggles the disabled flag and
        // relies on this style to show the change.
        levelUpBtnSytle = new ImageButton.ImageButtonStyle();
        levelUpBtnSytle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        levelUpBtnSytle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        levelUpBtnSytle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));


        ImageTextButton.ImageTextButtonStyle tabBtnStyle = new ImageTextButton.ImageTextButtonStyle();
        tabBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        tabBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
        // Sharing the pressed drawable as the checked drawable keeps the selected tab looking
        // pressed.
        tabBtnStyle.checked = tabBtnStyle.down;
        tabBtnStyle.font = Assets.defaultFont;
        tab1 = new ImageTextButton(GameUtils.getLocale().get("other.castle"), tabBtnStyle);
        tabMagic  = new ImageTextButton(GameUtils.getLocaleStr("other.magic"), tabBtnStyle);
        tab2 = new ImageTextButton(GameUtils.getLocaleStr("other.relic"), tabBtnStyle);

        // With minimum and maximum check counts of one, exactly one tab is checked at all times,
        // and clicking the checked tab cannot uncheck it.
        ButtonGroup<ImageTextButton> group = new ButtonGroup<ImageTextButton>();
        group.setMinCheckCount(1);
        group.setMaxCheckCount(1);
        group.add(tab1);
        group.add(tabMagic);
        group.add(tab2);

        // 무한의 돌
        TextureRegion infiniteImg = new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone"));
        Image infiniteImage = new Image(infiniteImg);
        infiniteImage.setPosition(410,-110);
        infiniteImage.setVisible(false);
        getTitleTable().addActor(infiniteImage);
        // The counter label is owned by TextManager; refreshLabelInfiniteStone updates it after
        // stones are spent.
        final Label infiniteLabel = TextManager.getInstance().getLabelInfiniteStone1();
        infiniteLabel.setVisible(false);
        infiniteLabel.setPosition(450, -108);
        getTitleTable().addActor(infiniteLabel);

        // Switching tabs fires a ChangeEvent on both the tab being unchecked and the tab being
        // checked. Visibility of the panes is recomputed from all three check states on each
        // event, so both events agree on the result. These listeners use the scroll panes created
        // in init, so init must have run before any tab changes.
        tab1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                scrollPaneCastle.setVisible(tab1.isChecked());
                scrollPaneMagic.setVisible(tabMagic.isChecked());
                scrollPaneInfinite.setVisible(tab2.isChecked());

                // Re-evaluates every level-up button, so the newly shown pane reflects current
                // balances.
                CastleDialog.this.refresh();

                // The early return on the unchecked tab makes the sound and the stone indicator
                // update run once per switch, on the newly checked tab only.
                if(!((ImageTextButton)actor).isChecked()) {
                    return;
                }

                SoundManager.getInstance().playSoundUiClick2();
                if(tab2.isChecked()){ // 무한의돌
                    infiniteImage.setVisible(true);
                    infiniteLabel.setVisible(true);
                }else{
                    infiniteImage.setVisible(false);
                    infiniteLabel.setVisible(false);
                }
            }
        });

        // Same logic as the castle tab listener; the three listeners are kept identical so that
        // any tab switch produces the same pane and indicator state.
        tabMagic.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                scrollPaneCastle.setVisible(tab1.isChecked());
                scrollPaneMagic.setVisible(tabMagic.isChecked());
                scrollPaneInfinite.setVisible(tab2.isChecked());

                CastleDialog.this.refresh();

                if(!((ImageTextButton)actor).isChecked()) {
                    return;
                }

                SoundManager.getInstance().playSoundUiClick2();
                if(tab2.isChecked()){ // 무한의돌
                    infiniteImage.setVisible(true);
                    infiniteLabel.setVisible(true);
                }else{
                    infiniteImage.setVisible(false);
                    infiniteLabel.setVisible(false);
                }
            }
        });

        // Same logic again; this tab is the one whose checked state turns the stone icon and
        // counter on.
        tab2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                scrollPaneCastle.setVisible(tab1.isChecked());
                scrollPaneMagic.setVisible(tabMagic.isChecked());
                scrollPaneInfinite.setVisible(tab2.isChecked());

                CastleDialog.this.refresh();

                if(!((ImageTextButton)actor).isChecked()) {
                    return;
                }

                SoundManager.getInstance().playSoundUiClick2();

                if(tab2.isChecked()){ // 무한의돌
                    infiniteImage.setVisible(true);
                    infiniteLabel.setVisible(true);
                }else{
                    infiniteImage.setVisible(false);
                    infiniteLabel.setVisible(false);
                }
            }
        });

        // The tabs are spaced 122 pixels apart along the title area, in the same order they were
        // added to the group.
        tab1.setPosition(28,-114);
        tabMagic.setPosition(150, -114);

        tab2.setPosition(272, -114);

        getTitleTable().addActor(tab1);
        getTitleTable().addActor(tabMagic);
        getTitleTable().addActor(tab2);
    }

    /**
     * 레벨업할 수 있는지 없는지 체크
     */
    @Override
    public void refresh() {
        super.refresh();

        long jewel = 0L, gold = 0L, infiniteStone = 0L;
        // Balances come back as objects whose string form is a whole number, so they are parsed as
        // long for the comparisons below.
        gold = Long.parseLong(DataManager.getInstance().getGold(false).toString());
        jewel = Long.parseLong(DataManager.getInstance().getJewel(false).toString());
        infiniteStone = Long.parseLong(DataManager.getInstance().getInfiniteStone(false).toString());

        try {

            for (int i = 0; i < buyBtnArray.size; i++) {
                ImageButton btn = buyBtnArray.get(i);
                // Row keys come from the button names set by the row builders, for example
                // "btn_castle05" gives "castle05".
                String key = btn.getName().replace("btn_","");

                // castle table =========================
                if(tab1.isVisible() && key.startsWith("castle")){
                    encryptUtils.encryptAES(key);
                    JsonValue jsonValue = castleJson.get(key);
                    int maxLevel = jsonValue.getInt("maxLevel");
                    char buyType = jsonValue.getChar("buyType"); // J, G

                    // Castle levels come from levelData rather than the database, so this check
                    // depends on levelData being updated after every purchase.
                    int level = levelData.get(key);
                    // castle16 has no price table: its cost comes from GameUtils.getCastleGold for
                    // the current level. Its button stays disabled while castle01Level is below
                    // 1000, whatever the gold.
                    if(key.equals("castle16")) { // castle01 1000레벨 이상일 때 해금
                        long buy = GameUtils.getCastleGold(level);

                        if(castle01Level < 1000){ // 해금 안됨.
                            if(!btn.isDisabled()) {
                                btn.setDisabled(true);
                            }
                        }else if(level < maxLevel) {
                            if(buy > gold) {
                                btn.setDisabled(true);
                            }else {
                                btn.setDisabled(false);
                            }
                        }else {
                            if(!btn.isDisabled()) {
                                btn.setDisabled(true);
                            }
                        }


                    }else {
                        // The entry for level L holds the price of going from L to L+1, so a row
                        // at level 3 is priced by levelTbl "3" and its "buy" value.
                        JsonValue levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(level));
                        long buy = levelTblJson.getInt("buy");

                        if (level < maxLevel) {
                            // Buy type 'G' is paid in gold; any other value is treated as jewels.
                            if (buyType == 'G') {
                                if (buy > gold) {
                                    btn.setDisabled(true);
                                } else {
                                    btn.setDisabled(false);

                                    // For castle01 the x5 button is also rechecked against
                                    // "nextBuy", the price of the five-level jump. This happens
                                    // only when the single level-up is affordable; otherwise the
                                    // x5 button's disabled state is left as it was.
                                    if(key.equals("castle01")) {
                                        buy = levelTblJson.getInt("nextBuy");
                                        if (buy > gold) {
                                            levelUpNextBtn.setDisabled(true);
                                        }else{
                                            levelUpNextBtn.setDisabled(false);
                                        }

                                    }
                                }
                            } else {
                                if (buy > jewel) {
                                    btn.setDisabled(true);
                                } else {
                                    btn.setDisabled(false);
                                }
                            }
                        } else {
                            // Rows at max level are disabled, and the state is only written when
                            // it actually changes.
                            if (!btn.isDisabled()) {
                                btn.setDisabled(true);
                            }
                        }
                    }
                }// 무한의돌
                else if(tab2.isVisible() && key.startsWith("infinite")){
                    encryptUtils.encryptAES(key);
                    JsonValue jsonValue = infiniteJson.get(key);
                    int maxLevel = jsonValue.getInt("maxLevel");

                    DatabaseCursor cursor = null;
                    // The id column holds the encrypted row key and the level column holds an
                    // encrypted decimal string, which is decrypted and parsed here.
                    final String where = "id='" + encryptUtils.encryptAES(key) + "'";
                    cursor = DataManager.getInstance().getDataInfo("castle", "level", where);
                    int level = 0;
                    long buy = 0L;
                    if(cursor.next()) {
                        level = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));
                    }

                    JsonValue levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(level));
                    buy = levelTblJson.getInt("buy");
                    if(level < maxLevel) {
                        // Relic rows are compared against the infinite-stone balance, whatever buy
                        // type their entry carries.
                        if (buy > infiniteStone) { // 무한의 돌
                            btn.setDisabled(true);
                        } else {
                            btn.setDisabled(false);
                        }
                    }else {
                        if(!btn.isDisabled()) {
                            btn.setDisabled(true);
                        }
                    }

                    // 마법
                }else if(tabMagic.isVisible() && key.startsWith("magic")){
                    encryptUtils.encryptAES(key);
                    JsonValue jsonValue = magicJson.get(key);
                    int maxLevel = jsonValue.getInt("maxLevel");
                    char buyType = jsonValue.getChar("buyType"); // J, G

                    int level = levelData.get(key);
                    JsonValue levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(level));
                    long buy = levelTblJson.getInt("buy");

                    if(level < maxLevel) {
                        if (buyType == 'G') {
                            if (buy > gold) {
                                btn.setDisabled(true);
                            } else {
                                btn.setDisabled(false);
                            }

                            // 글씨크기 조절
                            if(key.equals("magic01"))
                            {
                                if(buy >= 100000000) // 억
                                {
                                    Label levelupBuyTxt1 = btn.findActor("levelupBuyTxt1_" + key);
                                    if(levelupBuyTxt1 != null){

                                        if(levelupBuyTxt1.getFontScaleX() != 0.85f) {
                                            levelupBuyTxt1.setFontScale(0.85f);
                                        }
                                    }
                                }else if(buy >= 10000000){ // 천만
                                    Label levelupBuyTxt1 = btn.findActor("levelupBuyTxt1_" + key);
                                    if(levelupBuyTxt1 != null){
                                        if(levelupBuyTxt1.getFontScaleX() != 0.95f) {
                                            levelupBuyTxt1.setFontScale(0.95f);
                                        }
                                    }
                                }
                            }

                        } else {
                            if (buy > jewel) {
                                btn.setDisabled(true);
                            } else {
                                btn.setDisabled(false);
                            }
                        }
                    }else {
                        if(!btn.isDisabled()) {
                            btn.setDisabled(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while evaluating buttons is printed and otherwise ignored, so the dialog
            // stays open with some buttons in their previous state.
            e.printStackTrace();
        }
    }

    /**
     * Builds the three panes with identical bounds so they overlap exactly; only one is visible at
     * a time. Rows appear in the iteration order of each JSON table. This method uses castleJson,
     * tblBg, levelUpBtnSytle and buyBtnArray, which the constructor sets up.
     */
    @Override
    public void init() {
        super.init();

        // 성
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        Table listTblContent = new Table();
        listTblContent.top();

        scrollPaneCastle = new ScrollPane(listTblContent,scrollPaneStyle);


        try{
            // castle data -------------------------
            JsonValue.JsonIterator castleIt = castleJson.iterator();
            while (castleIt.hasNext()) {
                JsonValue jsonValue = castleIt.next();

                // castle13 앞에 도움말 추가
                if(jsonValue.name.equals("castle13")) {
                    Table helpTbl = new Table();
                    Image helpImg = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
                    helpImg.setPosition(10, 10);
                    helpTbl.addActor(helpImg);
                    Label helpTxt = new Label(GameUtils.getLocale().get("label.idle.help"), GameUtils.getLabelStyleDefaultTextKo2());
                    helpTxt.setPosition(50,15);
                    helpTxt.setAlignment(Align.left);
                    helpTxt.setColor(GameUtils.getLabelColor1());
                    helpTbl.addActor(helpTxt);
                    listTblContent.add(helpTbl).width(565).height(50).padTop(2).padBottom(2).row();
                }

                // Castle rows are fixed at 565 by 130, inside a pane 570 wide.
                listTblContent.add(setDataTbl(jsonValue)).width(565).height(130).padBottom(2).row();
            }
        }catch (Exception e){ e.printStackTrace(); }



        // The pane starts 30 pixels above the bottom of the content table and is 505 pixels tall.
        scrollPaneCastle.setBounds(15, 30, 570, 505);
        getContentTable().addActor(scrollPaneCastle);

        // 무한의 돌
        Table listTblContent2 = new Table();
        listTblContent2.top();
        scrollPaneInfinite =  new ScrollPane(listTblContent2,scrollPaneStyle);
        // Hidden until the relic tab is checked.
        scrollPaneInfinite.setVisible(false);

        try{
            JsonValue.JsonIterator infinite2It = infiniteJson.iterator();
            while (infinite2It.hasNext()) {
                JsonValue jsonValue = infinite2It.next();
                // Relic rows are 10 pixels taller than castle rows to fit their extra description
                // line.
                listTblContent2.add(setInfiniteDataTbl(jsonValue)).width(565).height(140).padBottom(2).row();
            }
        }catch (Exception e){ e.printStackTrace(); }

        scrollPaneInfinite.setBounds(15, 30, 570, 505);
        getContentTable().addActor(scrollPaneInfinite);
        // 마법
        Table listTblContent3 = new Table();
        listTblContent3.top();
        scrollPaneMagic = new ScrollPane(listTblContent3,scrollPaneStyle);
        // Hidden until the magic tab is checked.
        scrollPaneMagic.setVisible(false);

        // If building the header or any magic row throws, the remaining magic rows are skipped,
        // but the pane is still added below.
        try{
            // 상단영역 -----------------------------------------------------------------------------------------
            Table helpTop = new Table().left();
            //scroll material
            Image scrollIcon1 = new Image(GameUtils.getAtlas("icon").findRegion("panel_magicScroll1"));
            Image scrollIcon2 = new Image(GameUtils.getAtlas("icon").findRegion("panel_magicScroll2"));
            Image scrollIcon3 = new Image(GameUtils.getAtlas("icon").findRegion("panel_magicScroll3"));
            helpTop.add(scrollIcon1).width(40).height(40).padRight(5).padLeft(20);
            helpTop.add(scrollIcon2).width(40).height(40).padRight(5);
            helpTop.add(scrollIcon3).width(40).height(40);
            // text
            Image exclamation = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
            exclamation.setPosition(160, 4);
            helpTop.addActor(exclamation);
            Label helpTxt =  new Label(GameUtils.getLocale().get("label.magic.help"), GameUtils.getLabelStyleDefaultTextKo2());
            helpTxt.setPosition(195,8);
            helpTxt.setAlignment(Align.left);
            helpTxt.setColor(GameUtils.getLabelColor1());
            helpTop.addActor(helpTxt);
            // The icons sit in table cells, while the warning mark and help text are placed
            // absolutely on the same header table.
            listTblContent3.add(helpTop).width(565).height(40).padBottom(5).row();
            // 하단 목록 ----------------------------------------------------------
            JsonValue.JsonIterator magicIt = magicJson.iterator();
            while (magicIt.hasNext()) {
                JsonValue jsonValue = magicIt.next();
                // Magic rows reuse the castle row builder, which distinguishes them by the "magic"
                // key prefix.
                listTblContent3.add(setDataTbl(jsonValue)).width(565).height(130).padBottom(2).row();
            }

        }catch (Exception e){ e.printStackTrace(); }

        scrollPaneMagic.setBounds(15, 30, 570, 505);
        getContentTable().addActor(scrollPaneMagic);



    }

    /**
     * Builds one relic row. It reads the stored level from the database (0 when there is no row),
     * clamps the next level to the max, and shows current and next values with the stone price on
     * the button. It registers the button and level for refresh. The button's listener performs
     * the purchase itself instead of going through castleLevelUp.
     */
    public Table setInfiniteDataTbl(JsonValue jsonValue) throws Exception { // 무한의돌 데이터



        String key = jsonValue.name;
        // The max level is read from the lowercase "maxlevel" field here.
        int maxLevel = jsonValue.getInt("maxlevel");
        char dataType = jsonValue.getChar("dataType"); // I, F
        char unit = jsonValue.getChar("unit");
        int nextLevel = 0;
        int level = 0;

        DatabaseCursor cursor = null;
        final String where = "id='" + encryptUtils.encryptAES(key) + "'";
        cursor = DataManager.getInstance().getDataInfo("castle", "level", where);
        if(cursor.next()) {
            level = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));
        }

        nextLevel = level + 1;

        // At max level both value labels show the same level's data; for example, with a max of 10
        // and a level of 10, nextLevel would be 11 and is set back to 10.
        if(nextLevel > maxLevel) nextLevel = level;

        JsonValue levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(level));
        JsonValue nextLevelTblJson = jsonValue.get("levelTbl").get(Integer.toString(nextLevel));

        final int buyGold = levelTblJson.getInt("buy");
        String currentDes = "";
        String afterDes = "";

        // 'I' values are shown as stored and 'F' values are formatted to one decimal place; any
        // other data type leaves both labels showing only the unit.
        if(dataType == 'I') {
            currentDes = levelTblJson.getString("data");
            afterDes = nextLevelTblJson.getString("data");
        }else if(dataType == 'F') {
            currentDes = String.format(Locale.KOREA, "%.1f", levelTblJson.getFloat("data"));
            afterDes = String.format(Locale.KOREA, "%.1f", nextLevelTblJson.getFloat("data"));
        }

        // 전체 틀
        final Table tbl = new Table();
        // The table name "tbl_" plus the key is how the purchase listener finds the row to attach
        // the level-up effect to.
        tbl.setName("tbl_" + key);
        tbl.setBackground(tblBg);
        tbl.left();

        tbl.add(new Image(GameUtils.getAtlas("gui").findRegion("ICON_colored_bg"))).width(100).height(100).padLeft(20);

        TextureRegion icon = GameUtils.getAtlas("icon").findRegion(jsonValue.getString("img"));
        Image iconImg = new Image(icon);
        iconImg.setBounds(30,30,80,80);
        tbl.addActor(iconImg);

        final Label levelTxt = new Label("Lv " + level, GameUtils.getLabelStyleNum2()); // 레벨
        levelTxt.setWidth(100);
        levelTxt.setAlignment(Align.center);
        levelTxt.setPosition(15,25);
        tbl.addActor(levelTxt);
        // A level of 0 shows no level text; the label is filled in once the first purchase sets
        // it.
        if(level==0) {  // 레벨이 0이면 안보이게 감추기
            levelTxt.setText("");
        }

        Image skillNameImage = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
        skillNameImage.setBounds(130, 85,240,34 );
        tbl.addActor(skillNameImage);
        // 이름
        Label skillName = new Label(GameUtils.getLocaleStr(jsonValue.getString("name")), GameUtils.getLabelStyleDefaultTextKo2());
        skillName.setBounds(130, 85,240,34 );
        skillName.setAlignment(Align.center);
        tbl.addActor(skillName);
        // 설명
        Label detailDes = new Label(GameUtils.getLocaleStr(jsonValue.getString("des")), GameUtils.getLabelStyleDefaultTextKo4());
        detailDes.setBounds(130, 50,240,30 );
        detailDes.setAlignment(Align.center);
        detailDes.setColor(Color.LIGHT_GRAY);
        tbl.addActor(detailDes);

        // 상승전 , 후
        Label currentDescription = new Label(currentDes + "" + unit, GameUtils.getLabelStyleNum2());
        currentDescription.setBounds(140, 22,90,20 );
        currentDescription.setColor(Color.GOLDENROD); // 노란색
        currentDescription.setAlignment(Align.center);
        // arrow
        Image arrowImage = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
        arrowImage.setBounds(235, 22,20,20 );
        Label afterDescription = new Label(afterDes + "" + unit, GameUtils.getLabelStyleNum2());
        afterDescription.setBounds(260, 22,90,20 );
        afterDescription.setColor(Color.GOLD); // 골드색
        afterDescription.setAlignment(Align.center);

        tbl.addActor(currentDescription);
        tbl.addActor(arrowImage);
        tbl.addActor(afterDescription);

        // 레벨업 버튼
        final ImageButton levelUpBtn = new ImageButton(levelUpBtnSytle);
        levelUpBtn.setName("btn_" + key);
        // Registers the initial level and the button so refresh can evaluate this row.
        levelData.put(key,level);
        levelUpBtn.setBounds(385, 15,160,110 );
        buyBtnArray.add(levelUpBtn);

        tbl.addActor(levelUpBtn);

        Label levelUpTxt = new Label(GameUtils.getLocale().get("other.levelup"), GameUtils.getLabelStyleDefaultTextKo());
        levelUpTxt.setPosition(0, 65);
        levelUpTxt.setWidth(160);
        levelUpTxt.setAlignment(Align.center);
        levelUpBtn.addActor(levelUpTxt);


        final Label levelupBuyTxt1 = new Label("", GameUtils.getLabelStyleNum1());
        levelupBuyTxt1.setBounds(30, 23,130,30);
        levelupBuyTxt1.setAlignment(Align.center);
        levelUpBtn.addActor(levelupBuyTxt1);

        // Below max, the button shows a stone icon and the price with grouping separators, for
        // example 1500 becomes "1,500". At max, it shows "MAX", clears the level-up caption and
        // adds a crown.
        if(level < maxLevel) {

            final Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone")); // 무한의 돌 이미지
            goldImg.setPosition(7, 23);
            goldImg.setName("goldImg");
            levelUpBtn.addActor(goldImg);

            levelupBuyTxt1.setText(String.format(Locale.KOREA,"%,d", buyGold));


        }else {
            levelupBuyTxt1.setText("MAX");

            levelUpTxt.setText("");
            Image imgC = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
            imgC.setPosition(7, 27);
            levelUpBtn.addActor(imgC);

        }


        // The balance and the stored level are re-read at click time rather than taken from the
        // values captured when the row was built. This keeps repeated clicks correct after earlier
        // purchases.
        levelUpBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton btn = (ImageButton) actor;
                try{
                    long gold = 0L;
                    gold = Long.parseLong(DataManager.getInstance().getInfiniteStone(false).toString()); // 무한의 돌

                    int level = 0;
                    int nextLevel = 0;

                    DatabaseCursor cursor = null;

                    final String where = "id='" + encryptUtils.encryptAES(key) + "'";


                    cursor = DataManager.getInstance().getDataInfo("castle", "level", where);

                    // An existing database row is updated, and a missing row is inserted at level
                    // 1.
                    if (cursor.next()) {
                        level = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));
                        nextLevel = level + 1;

                        // At max level only a toast is shown and nothing is spent or written.
                        if(nextLevel > maxLevel) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.error01")); // 최대레벨에 도달했습니다.
                            getStage().addActor(toastMessage);
                            // Pooled toasts and effects are registered in GameUtils.poolArray, in
                            // the same way as everywhere else in this dialog.
                            GameUtils.poolArray.add(toastMessage);
                            return;
                        }

                        // The price comes from the entry for the current level, since that entry
                        // holds the cost of reaching the next one.
                        JsonValue levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(level));;
                        int buy = levelTblJson.getInt("buy");

                        if(buy > gold) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.gold"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;

                        }
                        // 무한의 돌 차감
                        DataManager.getInstance().setInfiniteStone(false,buy);
                        TextManager.getInstance().refreshLabelInfiniteStone();

                        // The new level is encrypted before it is written, in the same format the
                        // reads above decrypt.
                        DataManager.getInstance().updateDataInfo("update castle set level='" + encryptUtils.encryptAES(Integer.toString(nextLevel)) + "' where id='" + encryptUtils.encryptAES(key) + "' ");


                    } else {
                        // With no stored row the level is 0, so the first purchase is priced by
                        // levelTbl "0".
                        level = 0;
                        nextLevel = 1;

                        JsonValue levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(level));
                        int buy = levelTblJson.getInt("buy");
                        if(buy > gold) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.gold"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;

                        }

                        // 무한의 돌 차감
                        DataManager.getInstance().setInfiniteStone(false,buy);
                        TextManager.getInstance().refreshLabelInfiniteStone();

                        String id = encryptUtils.encryptAES(key);
                        String level2 = encryptUtils.encryptAES("1");
                        DataManager.getInstance().updateDataInfo("insert into castle (id,level) values('" + id + "','" + level2 + "'); ");

                    }

                    SoundManager.getInstance().playSound("click1");
                    // 파티클 이펙트
                    LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
                    levelupEffect.init(40, 12, '1');
                    final Table testTbl = scrollPaneInfinite.findActor("tbl_" + key);
                    testTbl.addActor(levelupEffect);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(levelupEffect);

                    // Keeps levelData in step with the database write, so refresh prices this row
                    // at its new level.
                    levelData.put(key,nextLevel); // 업데이트
                    levelTxt.setText("Lv " + nextLevel);
                    // Recomputes the labels for the new level. The left value is the new level's
                    // data and the right value is the level after it, clamped at the max. For
                    // example, with a max of 5, reaching 5 shows level 5's data on both sides.
                    int _nextLevel = nextLevel + 1;
                    if(_nextLevel > maxLevel) {
                        _nextLevel = nextLevel;
                    }

                    JsonValue levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(nextLevel));
                    JsonValue nextLevelTblJson = jsonValue.get("levelTbl").get(Integer.toString(_nextLevel));

                    // The price shown is the new level's "buy" value, meaning the cost of the
                    // following purchase.
                    long buy = levelTblJson.getInt("buy");
                    String currentDes = "";
                    String afterDes = "";

                    if(dataType == 'I') {
                        currentDes = levelTblJson.getString("data");
                        afterDes = nextLevelTblJson.getString("data");
                    }else if(dataType == 'F') {
                        currentDes = String.format(Locale.KOREA, "%.1f", levelTblJson.getFloat("data"));
                        afterDes = String.format(Locale.KOREA, "%.1f", nextLevelTblJson.getFloat("data"));
                    }

                    currentDescription.setText(currentDes + "" + unit);
                    afterDescription.setText(afterDes + "" + unit);
                    levelupBuyTxt1.setText(String.format(Locale.KOREA,"%,d", buy));

                    // 최대레벨일 경우 왕관 이미지로 표시
                    if(nextLevel >= maxLevel) {
                        levelupBuyTxt1.setText("MAX");
                        levelUpTxt.setText("");
                        // 기존아이콘 감추기
                        Array<Actor> actorsImg = btn.getChildren();
                        for(int i = 0; i < actorsImg.size; i++){
                            Actor img = actorsImg.get(i);
                            if(img instanceof Image){
                                img.setVisible(false);
                            }
                        }
                        Image imgC = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
                        imgC.setPosition(7, 27);
                        btn.addActor(imgC);

                    }

                    // Buying infinite16 to infinite19 removes "heroDialog" from the shared map
                    // when it is present, so the next lookup of that key finds nothing.
                    if((key.equals("infinite16") || key.equals("infinite17") || key.equals("infinite18") || key.equals("infinite19")) && (mapDialog != null && mapDialog.get("heroDialog") != null)) {
                        mapDialog.remove("heroDialog");
                    }

                    // Re-evaluates all buttons against the reduced stone balance.
                    refresh();

                }catch (Exception e){e.printStackTrace();}
            }
        });

        return tbl;

    }


    /**
     * 성 데이터
     */
    public Table setDataTbl(JsonValue jsonValue) throws Exception {

        String key = jsonValue.name;
        // The max level is read from the lowercase "maxlevel" field here.
        int maxLevel = jsonValue.getInt("maxlevel");
        // 계산
        char buyType = jsonValue.getChar("buyType"); // J, G
        char dataType = jsonValue.getChar("dataType"); // I, F

        DatabaseCursor cursor = null;
        final String where = "id='" + encryptUtils.encryptAES(key) + "'";
        cursor = DataManager.getInstance().getDataInfo("castle", "level", where);

        int level = 0;
        int nextLevel;
        long buy = 0L;
        if(cursor.next()) {
            level = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));
        }

        nextLevel = level + 1;

        // 최대레벨일 경우 다음 레벨 정보가 없으므로 현재 레벨 사용
        if(nextLevel > maxLevel) nextLevel = level;

        // castle16's lock depends on this value, so castle01 must come before castle16 in the
        // castle table for the lock to reflect castle01's stored level.
        if(key.equals("castle01")) {
            castle01Level = level;
        }

        String currentDes = "";
        String afterDes = "";
        // castle16 shows ten times its level, for example level 3 reads "30" and then "40", and
        // its price is GameUtils.getCastleGold of the current level. While it is locked, both
        // values stay empty and the price stays 0.
        if(key.equals("castle16")) {
            if(castle01Level < 1000) { // 해금 안됨

            }else {
                if (level == 0) {
                    currentDes = "0";
                    afterDes = "10";
                    buy = GameUtils.getCastleGold(level);
                } else {
                    currentDes = Integer.toString(level * 10);
                    afterDes = Integer.toString(nextLevel * 10);
                    buy = GameUtils.getCastleGold(level);
                }
            }

        }else {
            // Every other row takes its price and values from levelTbl at the current and next
            // level, as described for the relic rows.
            JsonValue levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(level));;
            JsonValue nextLevelTblJson = jsonValue.get("levelTbl").get(Integer.toString(nextLevel));

            buy = levelTblJson.getInt("buy");

            if(dataType == 'I') {
                currentDes = levelTblJson.getString("data");
                afterDes = nextLevelTblJson.getString("data");
            }else if(dataType == 'F') {
                currentDes = String.format(Locale.KOREA, "%.1f", levelTblJson.getFloat("data"));
                afterDes = String.format(Locale.KOREA, "%.1f", nextLevelTblJson.getFloat("data"));
            }
        }

        // 전체 틀
        final Table tbl = new Table();
        tbl.setName("tbl_" + key);

        tbl.setBackground(tblBg);
        tbl.left();

        tbl.add(new Image(GameUtils.getAtlas("gui").findRegion("figure_of_putting_on"))).width(100).height(100).padLeft(20);


        // castle12 to castle15 are the offline rows: they get the "Offline" caption, their own
        // icon positions and a smaller name style outside Korean.
        boolean btnTemp = false;
        // 오프라인
        if(key.equals("castle12") || key.equals("castle13") || key.equals("castle14") || key.equals("castle15"))
            btnTemp = true;


        String icon = jsonValue.getString("img");
        Image iconImg;
        // The "castle" image is placed at a fixed spot; other icons are placed according to the
        // row group, and magic icons sit slightly further left and lower.
        if(icon.equals("castle")) {
            iconImg = new Image(GameUtils.getAtlas("icon").findRegion("castle"));
            iconImg.setPosition(25,23);
        }else {
            iconImg = new Image(GameUtils.getAtlas("icon").findRegion(icon));

            if(btnTemp) {
                if(key.equals("castle15")) {
                    iconImg.setPosition(45,35);
                }else if(key.equals("castle12")) {
                    iconImg.setPosition(55,45);
                }else {
                    // castle14, castle13
                    iconImg.setPosition(55,42);
                }
            }else {
                if(key.startsWith("magic")) // 마법
                    iconImg.setPosition(32.5f,26f);
                else
                    iconImg.setPosition(40,35);
            }
        }

        tbl.addActor(iconImg);

        // 보조 이미지
        if(key.equals("castle01") || key.equals("castle04") || key.equals("castle16")) {
            Image skillImg = new Image(GameUtils.getAtlas("icon").findRegion(jsonValue.getString("subImg")));
            skillImg.setPosition(82,75);
            tbl.addActor(skillImg);
        }
        else
        if(key.equals("castle02") || key.equals("castle05")) {
            Image skillImg = new Image(GameUtils.getAtlas("icon").findRegion(jsonValue.getString("subImg")));
            skillImg.setPosition(82,72);
            tbl.addActor(skillImg);

        }
        else
        if(key.equals("castle03") || key.equals("castle06")) {
            Image skillImg = new Image(GameUtils.getAtlas("icon").findRegion(jsonValue.getString("subImg")));
            skillImg.setPosition(82,75);
            tbl.addActor(skillImg);
        }

        if(btnTemp) {
            Label offLabel = new Label("Offline", GameUtils.getLabelStyleNum2());
            offLabel.setAlignment(Align.center);
            offLabel.setColor(Color.LIGHT_GRAY);
            offLabel.setBounds(20, 80,100,20);
            tbl.addActor(offLabel);
        }

        final Label levelTxt = new Label("Lv " + level, GameUtils.getLabelStyleNum2()); // 레벨
        levelTxt.setWidth(100);
        levelTxt.setAlignment(Align.center);
        levelTxt.setPosition(15,20);
        tbl.addActor(levelTxt);
        if(level==0) {  // 레벨이 0이면 안보이게 감추기
            levelTxt.setText("");
        }

        Image skillNameImage = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
        skillNameImage.setBounds(130, 75,240,34 );
        tbl.addActor(skillNameImage);
        // 이름
        Label.LabelStyle textStyle = null;

        // Korean always uses the regular text style; other languages switch the longer offline
        // names to the smaller style.
        if(DataManager.getInstance().getLanguage().equals("ko")) { // 한국어일경우
            textStyle = GameUtils.getLabelStyleDefaultTextKo2();
        }else {

            if(btnTemp) {
                textStyle = GameUtils.getLabelStyleDefaultTextKo4();
            }else {
                textStyle = GameUtils.getLabelStyleDefaultTextKo2();
            }
        }

        // 텍스트 추가
        String str = "";
        // magic01 and magic02 get " 1" and " 2" appended to their localized names.
        if(key.equals("magic01")) str = " 1";
        else if(key.equals("magic02")) str = " 2";

        Label skillName = new Label(GameUtils.getLocale().get(jsonValue.getString("name")) + str, textStyle);

        skillName.setBounds(130, 75,240,34 );
        skillName.setAlignment(Align.center);
        tbl.addActor(skillName);

        // 상승전 , 후
        String unit = jsonValue.getString("unit");
        Label currentDescription = new Label(currentDes + "" + unit, GameUtils.getLabelStyleNum2());
        // The labels and the arrow are named by key so that castleLevelUp can find castle16's
        // parts when castle01 reaches its max.
        currentDescription.setName("currentDes_" + key);
        currentDescription.setColor(Color.GOLDENROD); // 노란색
        currentDescription.setWidth(90);
        currentDescription.setAlignment(Align.center);
        currentDescription.setPosition(140,30);
        // arrow
        Image arrowImage = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
        arrowImage.setName("addArrow_" + key);
        arrowImage.setBounds(240, 30,20,20 ); // arrow
        Label afterDescription = new Label(afterDes + "" + unit, GameUtils.getLabelStyleNum2());
        afterDescription.setName("afterDes_" + key);
        afterDescription.setColor(Color.GOLD); // 골드색
        afterDescription.setWidth(90);
        afterDescription.setPosition(260,30);
        afterDescription.setAlignment(Align.center);

        tbl.addActor(currentDescription);
        tbl.addActor(arrowImage);
        tbl.addActor(afterDescription);

        // castle08, castle09 설명 텍스트 추가
        if(key.equals("castle08") || key.equals("castle09")) {

            Label detailDes = new Label(GameUtils.getLocaleStr("label.castle08.des"), GameUtils.getLabelStyleDefaultTextKo4());
            detailDes.setBounds(130, 50,230,20 );
            detailDes.setAlignment(Align.center);
            detailDes.setColor(Color.LIGHT_GRAY);
            tbl.addActor(detailDes);

            currentDescription.setPosition(140,22);
            afterDescription.setPosition(260,22);
        }

        // 버튼
        final ImageButton levelUpBtn = new ImageButton(levelUpBtnSytle);
        levelUpBtn.setName("btn_" + key);
        // Registers the initial level and the button so refresh can evaluate this row.
        levelData.put(key,level);
        levelUpBtn.setBounds(385, 10,160,110 );
        buyBtnArray.add(levelUpBtn);

        tbl.addActor(levelUpBtn);

        Label levelUpTxt = new Label(GameUtils.getLocale().get("other.levelup"), GameUtils.getLabelStyleDefaultTextKo());
        levelUpTxt.setPosition(0, 65);
        levelUpTxt.setWidth(160);
        levelUpTxt.setAlignment(Align.center);
        levelUpBtn.addActor(levelUpTxt);


        final Label levelupBuyTxt1 = new Label("", GameUtils.getLabelStyleNum1());
        // The name lets refresh find magic01's price label for font scaling, and lets
        // castleLevelUp fill in castle16's price on unlock.
        levelupBuyTxt1.setName("levelupBuyTxt1_" + key);
        levelupBuyTxt1.setBounds(30, 23,130,30);
        levelupBuyTxt1.setAlignment(Align.center);
        levelUpBtn.addActor(levelupBuyTxt1);

        if(level < maxLevel) {

            String buyStr1 = "";
            buyStr1 = String.format(Locale.KOREA,"%,d", buy);

            if(buyType == 'G') {

                // Locked castle16 shows a lock icon and no price. The icon is named
                // "goldImg_castle16" so the unlock step can swap it to a gold icon later.
                if(key.equals("castle16") && castle01Level < 1000) {
                    Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Lock-Bronze"));
                    goldImg.setName("goldImg_" + key);
                    goldImg.setPosition(65, 22);
                    levelUpBtn.addActor(goldImg);
                    buyStr1 = "";

                }else {
                    Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
                    goldImg.setName("goldImg_" + key);
                    goldImg.setPosition(7, 23);
                    // The second setName replaces the first, so only the locked castle16 icon
                    // keeps a name with the key in it.
                    goldImg.setName("goldImg");
                    levelUpBtn.addActor(goldImg);

                    // 글씨크기 조절
                    if(buy >= 1000000000) // 10억
                    {
                        levelupBuyTxt1.setFontScale(0.85f);
                    }else if(buy >= 100000000){ // 억
                        levelupBuyTxt1.setFontScale(0.95f);
                    }
                }

            }else {
                Image jewelImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
                jewelImg.setName("jewelImg");
                jewelImg.setPosition(7, 23);
                levelUpBtn.addActor(jewelImg);
            }

            levelupBuyTxt1.setText(buyStr1);

            // x5 레벨업 버튼
            if(key.equals("castle01")) {

                levelUpNextBtn = new ImageButton(levelUpBtnSytle);
                levelUpNextBtn.setBounds(315, 20,60,45 );
                levelUpNextBtn.setVisible(false);

                Label addLevel = new Label("x5", GameUtils.getLabelStyleNum1());
                addLevel.setBounds(0, 0,60,50);
                addLevel.setAlignment(Align.center);
                levelUpNextBtn.addActor(addLevel);

                levelUpNextBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        ImageButton levelUpBtn = (ImageButton) scrollPaneCastle.findActor("btn_" + key);
                        if(levelUpBtn != null) {
                            levelUpNextTime = 0f;
                            CastleDialog.this.castleLevelUp(levelUpBtn, jsonValue, key, 5, maxLevel, buyType, dataType, unit, levelTxt, currentDescription, afterDescription, levelupBuyTxt1, levelUpTxt);
                        }

                    }
                });

                tbl.addActor(levelUpNextBtn);
            }
            // Locked castle16 shows the unlock hint, hides the arrow and starts disabled.
            if(key.equals("castle16") && castle01Level < 1000) { // castle16 해금 전 안내

                Label unlock_info= new Label(GameUtils.getLocaleStr("label.castle16.des"), GameUtils.getLabelStyleDefaultTextKo4());
                unlock_info.setName("des_castle16");
                unlock_info.setBounds(130, 30,240,25 );
                unlock_info.setAlignment(Align.center);
                unlock_info.setColor(Color.LIGHT_GRAY);
                tbl.addActor(unlock_info);

                arrowImage.setVisible(false);
                levelUpBtn.setDisabled(true);
            }
        }else {
            // A row already at max shows "MAX" and a crown, and clears the level-up caption.
            levelupBuyTxt1.setText("MAX");

            levelUpTxt.setText("");
            Image imgC = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
            imgC.setPosition(7, 27);
            levelUpBtn.addActor(imgC);

        }

        // The main button buys one level, passing this row's labels so castleLevelUp can update
        // them in place.
        levelUpBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton btn = (ImageButton) actor;

                CastleDialog.this.castleLevelUp(btn, jsonValue, key, 1, maxLevel, buyType, dataType, unit, levelTxt, currentDescription, afterDescription, levelupBuyTxt1, levelUpTxt);

            }
        });

        return tbl;

    }


    /**
     * 레벨업
     */
    public void castleLevelUp(ImageButton btn, JsonValue jsonValue, String key,int up, int maxLevel, char buyType, char dataType, String unit, Label levelTxt, Label currentDescription, Label afterDescription, Label levelupBuyTxt1, Label levelUpTxt){
        try{
            long buy = 0L;
            long jewel = 0L;
            long gold = 0L;
            jewel = Long.parseLong(DataManager.getInstance().getJewel(false).toString());
            gold = Long.parseLong(DataManager.getInstance().getGold(false).toString());

            int level = 0;
            int nextLevel = 0;

            DatabaseCursor cursor = null;

            final String where = "id='" + encryptUtils.encryptAES(key) + "'";


            cursor = DataManager.getInstance().getDataInfo("castle", "level", where);

            if (cursor.next()) {
                level = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));
                // For example, at level 998 with up 5 and a max of 1000, the target is 1003 and is
                // clamped to 1000, while the price is still the five-level "nextBuy".
                nextLevel = level + up;

                if(nextLevel > maxLevel) nextLevel = maxLevel;

                // castle16 always uses the formula price, even for a multi-level request.
                if(key.equals("castle16")) {
                    buy = GameUtils.getCastleGold(level);
                }else {
                    // Requests of more than 4 levels use "nextBuy", a single price for the whole
                    // five-level jump, taken from the current level's entry.
                    if(up > 4)
                        buy = jsonValue.get("levelTbl").get(Integer.toString(level)).getInt("nextBuy");
                    else
                        buy = jsonValue.get("levelTbl").get(Integer.toString(level)).getInt("buy");
                }

                // Buy type 'G' compares and spends gold; anything else compares and spends jewels.
                if(buyType == 'G') {
                    {
                        if(buy > gold) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.gold"));
                            getStage().addActor(toastMessage);
                            if(GameUtils.poolArray != null) GameUtils.poolArray.add(toastMessage);

                            return;
                        }
                        DataManager.getInstance().setGold(false, buy);
                        TextManager.getInstance().refreshLabelGold();
                    }
                }else {// 젬

                    if(buy > jewel) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.jewel")); // 젬이 부족합니다.
                        getStage().addActor(toastMessage);
                        if(GameUtils.poolArray != null) GameUtils.poolArray.add(toastMessage);

                        return;
                    }

                    // Jewel amounts are narrowed to int for setJewel.
                    DataManager.getInstance().setJewel(false, (int) buy);
                    TextManager.getInstance().refreshLabelJewel();
                }
                DataManager.getInstance().updateDataInfo("update castle set level='" + encryptUtils.encryptAES(Integer.toString(nextLevel)) + "' where id='" + encryptUtils.encryptAES(key) + "' ");

                // Keeps castle01Level current so the castle16 checks in refresh and in later row
                // builds see the new level.
                if(key.startsWith("castle01")) {
                    castle01Level = nextLevel;
                }

            } else {
                // With no stored row, the price is for level 0 and only one level is granted, even
                // when `up` is 5.
                if(key.equals("castle16")) {
                    buy = GameUtils.getCastleGold(level);
                }else
                {
                    buy = jsonValue.get("levelTbl").get(Integer.toString(level)).getInt("buy");
                }

                if(buyType == 'G') {
                    {
                        if(buy > gold) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.gold"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);

                            return;

                        }
                        DataManager.getInstance().setGold(false, buy); // 골드
                        TextManager.getInstance().refreshLabelGold();
                    }
                }else {// 젬

                    if(buy > jewel) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.jewel")); // 젬이 부족합니다.
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);

                        return;
                    }
                    DataManager.getInstance().setJewel(false, (int) buy);
                    TextManager.getInstance().refreshLabelJewel();
                }

                String id = encryptUtils.encryptAES(key);
                String level2 = encryptUtils.encryptAES("1");
                DataManager.getInstance().updateDataInfo("insert into castle (id,level) values('" + id + "','" + level2 + "'); ");

                // The first purchase always lands on level 1, matching the inserted database row.
                nextLevel = 1;
            }
            // The quest counter rises by one per purchase, including a five-level purchase.
            QuestManager.getInstance().setQuestData('C', 1L); // 성 강화 횟수 퀘스트

            SoundManager.getInstance().playSound("click1");

            LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
            if(levelupEffect != null) {
                levelupEffect.init(40, 12, '1');


                Table testTbl = null;

                // Magic rows live in the magic pane and every other row in the castle pane, so the
                // effect is attached to the right row table.
                if(key.startsWith("magic0")){
                    testTbl = (Table)scrollPaneMagic.findActor("tbl_" + key);
                }else{
                    testTbl = (Table)scrollPaneCastle.findActor("tbl_" + key);
                }

                if(testTbl != null){
                    testTbl.addActor(levelupEffect);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(levelupEffect);
                }

            }

            // Keeps levelData equal to the stored level so refresh prices the row correctly.
            levelData.put(key,nextLevel); // 업데이트
            levelTxt.setText("Lv " + nextLevel);
            // The right-hand value shows the level after the new one, clamped at the max so the
            // lookup stays inside the table.
            int _nextLevel = nextLevel + 1;
            if(_nextLevel > maxLevel) {
                _nextLevel = nextLevel;
            }

            long nextBuy = 0L;
            String currentDes = "";
            String afterDes = "";

            JsonValue levelTblJson = null;

            // castle16 labels use the ten-per-level formula; its price label only ever shrinks, to
            // 0.85 at 1,000,000,000 or more and to 0.95 at 100,000,000 or more.
            if(key.equals("castle16")) {
                currentDes = Integer.toString(nextLevel * 10);
                afterDes = Integer.toString(_nextLevel * 10);
                nextBuy = GameUtils.getCastleGold(nextLevel);

                if(nextBuy >= 1000000000) // 10억
                {
                    if(levelupBuyTxt1.getFontScaleX() > 0.85f)
                        levelupBuyTxt1.setFontScale(0.85f);
                }else if(nextBuy >= 100000000){ // 억
                    if(levelupBuyTxt1.getFontScaleX() > 0.95f)
                        levelupBuyTxt1.setFontScale(0.95f);
                }

            }else {

                // The price shown is the new level's single-level "buy" value, even after a
                // five-level purchase.
                levelTblJson = jsonValue.get("levelTbl").get(Integer.toString(nextLevel));
                JsonValue nextLevelTblJson = jsonValue.get("levelTbl").get(Integer.toString(_nextLevel));

                nextBuy = levelTblJson.getInt("buy");
                if(dataType == 'I') {
                    currentDes = levelTblJson.getString("data");
                    afterDes = nextLevelTblJson.getString("data");
                }else if(dataType == 'F') {
                    currentDes = String.format(Locale.KOREA, "%.1f", levelTblJson.getFloat("data"));
                    afterDes = String.format(Locale.KOREA, "%.1f", nextLevelTblJson.getFloat("data"));
                }
            }

            currentDescription.setText(currentDes + "" + unit);
            afterDescription.setText(afterDes + "" + unit);
            levelupBuyTxt1.setText(String.format(Locale.KOREA,"%,d", nextBuy));


            // ============================================================
            // 매직스크롤 레벨업 시 해당되는 스크롤 UI 업데이트
            if(key.startsWith("magic0")){

                // Magic purchases add fixed amounts to the hero dialog's scroll stats: magic01
                // adds 2 and magic02 adds 5 attack, magic03 adds 0.5 critical chance, and magic04
                // adds 10 critical attack. startIndex tells refreshMagicScrollDetail where to
                // start redrawing. The map is read without a null check, so mapDialog must be set
                // whenever magic rows can be bought.
                HeroDialog heroDialog = (HeroDialog)mapDialog.get("heroDialog");
                if(heroDialog != null){

                    int startIndex = 1;
                    if(key.equals("magic01")) {
                        heroDialog.magicScrollAtk += 2;
                        startIndex = 1;
                    }
                    else if(key.equals("magic02")) {
                        heroDialog.magicScrollAtk += 5;
                        startIndex = 1;
                    }
                    else if(key.equals("magic03")) {
                        heroDialog.magicScrollCriChance += 0.5f;
                        startIndex = 2;
                    }
                    else if(key.equals("magic04")) {
                        heroDialog.magicScrollCriAtk += 10;
                        startIndex = 3;
                    }

                    heroDialog.refreshMagicScrollDetail(startIndex);
                }

            }
            // ============================================================




            // 최대레벨일 경우 왕관 이미지로 표시
            if(nextLevel >= maxLevel) {
                levelupBuyTxt1.setText("MAX");
                levelUpTxt.setText("");

                if(levelUpNextBtn != null && levelUpNextBtn.isVisible() && key.equals("castle01")) {
                    levelUpNextBtn.setVisible(false);
                }

                // 기존아이콘 감추기
                Array<Actor> actorsImg = btn.getChildren();
                for(int i = 0; i < actorsImg.size; i++){
                    Actor img = actorsImg.get(i);
                    if(img instanceof Image){
                        img.setVisible(false);
                    }
                }
                Image imgC = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
                imgC.setPosition(7, 27);
                btn.addActor(imgC);

                // castle01 최대레벨 시 castle16 해금 표시
                if(key.startsWith("castle01")) {

                    Label unlock_labelC16= (Label) scrollPaneCastle.findActor("des_castle16");
                    if(unlock_labelC16 != null) unlock_labelC16.remove();

                    Label buyC16 = (Label) scrollPaneCastle.findActor("levelupBuyTxt1_castle16");
                    if(buyC16 != null) buyC16.setText(String.format(Locale.KOREA,"%,d", GameUtils.getCastleGold(0L)));
                    Image arrowCastle16 = (Image) scrollPaneCastle.findActor("addArrow_castle16");
                    if(arrowCastle16 != null) arrowCastle16.setVisible(true);
                    Label currentDesC16 = (Label) scrollPaneCastle.findActor("currentDes_castle16");
                    if(currentDesC16 != null) currentDesC16.setText("0");
                    Label afterDesC16 = (Label) scrollPaneCastle.findActor("afterDes_castle16");
                    if(afterDesC16 != null) afterDesC16.setText("10");

                    Image goldImgC16 = (Image) scrollPaneCastle.findActor("goldImg_castle16");
                    if(goldImgC16 != null) {
                        goldImgC16.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_gold"))));
                        goldImgC16.setBounds(7, 23,30,30);
                    }
                }


            }else {
                // After a single castle01 level-up below the max, the x5 button appears if gold is
                // at least the new level's "nextBuy". gold here is the balance read at the start,
                // before this purchase was spent.
                if(up == 1 && levelUpNextBtn !=null && !levelUpNextBtn.isVisible()&& key.equals("castle01") && levelTblJson != null && gold >= levelTblJson.getInt("nextBuy")) { // 5레벨 업 비용 이상 골드 보유 시 x5 버튼 표시
                    levelUpNextBtn.setVisible(true);
                    levelUpNextTime = 0f;
                }
            }

            // Re-evaluates every button against the new balances and levels.
            CastleDialog.this.refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // x5 버튼은 7초 후 숨김
        if(levelUpNextBtn != null && levelUpNextBtn.isVisible()) {
            levelUpNextTime += delta;
            if(levelUpNextTime >= 7) {
                if(levelUpNextBtn != null)
                    levelUpNextBtn.setVisible(false);
            }

        }

    }

    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSoundUiClick();
        return super.show(stage, action);
    }
}
