/*
 * Builds the roster window where the player levels up, buys and assigns units to board slots,
 * grouped into four tabs backed by four scroll panes whose rows are filtered by the heroType
 * character in the hero JSON. init reads every saved unit row from the database and turns each
 * into a row table through setDataTbl, whose listeners call heroLevelUp, setHeroPositon and the
 * slot checks. refresh then enables or disables every level-up button from current gold, jewels,
 * cached levels and prestige caps. The deck buttons choose which database column holds slot
 * positions; every placement or removal writes that column, and switching decks re-reads it to
 * rebuild the board panels. The class shares mainHeroPanel and mainHeroData with the caller, and
 * its slot logic assumes panel indices 1 to 12.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.other.ItemActor;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.MainPanelActor;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Rows are found later only by actor name, so setDataTbl's naming scheme ("tbl_", "btn_",
 * "level_", "attackTxt_", "_checkbox" plus id) is a contract relied on by sort, refresh,
 * itemRefresh, heroRefresh and the slot logic.
 */
public class HeroDialog extends WindowDialog {
    public HeroEvolutionDialog heroEvolutionDialog;
    public HeroPrestigeDialog heroPrestigeDialog;
    public ScrollPane scrollPaneHero, scrollPaneTower, scrollPanePet, scrollPaneMagic;
    public Label magicAtk, magicCriChance, magicCriAtk;
    Table tblHeroScroll, tblTowerScroll, tblPetScroll, tblMagicScroll;
    /**
     * Board slot index as text, set by the four-argument show and reset to "" by hide; "" means
     * the dialog was opened without a chosen slot, so a checkbox click searches for the first free
     * slot that accepts the unit.
     */
    private String mainPanelIndex = "";
    private Drawable tblBg = null;
    private ScrollPane.ScrollPaneStyle scrollPaneStyle = null;
    private CheckBox.CheckBoxStyle checkboxStyle = null;
    private Color color = null;
    ImageButton.ImageButtonStyle levelUpBtnSytle = null;
    ProgressBar.ProgressBarStyle progressBarStyle = null;
    private JsonValue heroJson = null, itemJson = null;
    private EncryptUtils encryptUtils = null;
    /**
     * Cached level per unit id, filled by setDataTbl and updated after each purchase or level-up,
     * so refresh can judge costs without querying the database again.
     */
    private HashMap<String, Integer> levelData = new HashMap<>();
    /**
     * Per-id "x10" level-up button; each starts hidden and is only shown briefly by heroLevelUp,
     * and refresh only touches it while it is visible.
     */
    private HashMap<String, ImageButton> levelUpNextBtnData = new HashMap<>();
    /**
     * Comma-prefixed id lists in display order, for example ",a,b"; showHeroDetail concatenates
     * them to give the detail view its browsing order.
     */
    String sortHeros = "", sortTowers = "", sortPets = "";
    /**
     * Bonuses of the magic scroll whose row was built last by setDataTbl; the labels made in
     * magicScrollDeatil show these values after refreshMagicScrollDetail.
     */
    public int magicScrollAtk = 0;
    public float magicScrollCriChance = 0;
    public int magicScrollCriAtk = 0;
    Table magicScrollDeatilTbl = null;
    ImageButton sortSetBtn = null;
    Table sortTbl = null;
    /**
     * Reused between sort calls and cleared at the start of each, so no key survives from an
     * earlier sort.
     */
    HashMap<JsonValue, Long> sortMap = null;
    HashMap<String, Actor> tblMap = null;
    private Image selectPanelImg;
    /**
     * Holds the main level-up button of every row ever built, each named "btn_" plus the unit id;
     * the refresh, deck-switch and showHeroDetail loops recover ids by stripping that prefix.
     */
    private Array<ImageButton> buyBtnArray = new Array<>();
    private ObjectMap<String, WindowDialog> mapDialog;
    private Array<MainPanelActor> mainHeroPanel;
    ButtonGroup<ImageButton> menuButtonGroup;
    private HashMap<String, HeroActor> mainHeroData;
    ImageTextButton tab1, tab2, tab3, tab4;

    /**
     * Sets up styles, the title label, the close button and the four tab buttons, but builds no
     * rows; init must run before refresh or the checkbox listeners, because those read the scroll
     * panes and tables created there. mainHeroPanel and mainHeroData are shared with the caller
     * and changed in place by the slot logic.
     */
    public HeroDialog(String title, WindowStyle windowStyle, final ObjectMap<String, WindowDialog> mapDialog, Array<MainPanelActor> mainHeroPanel, HashMap<String, HeroActor> mainHeroData, ButtonGroup<ImageButton> menuButtonGroup) {
        super(title, windowStyle);
        this.mapDialog = mapDialog;
        this.mainHeroPanel = mainHeroPanel;
        this.menuButtonGroup = menuButtonGroup;

        // The title label is re-added as a free actor and placed at fixed coordinates instead of
        // using the window's title table.
        getTitleLabel().setWidth(600f);
        getTitleLabel().setAlignment(Align.center);
        getTitleLabel().setPosition(200, 602f);
        addActor(getTitleLabel());
        setModal(false);
        setMovable(false);
        setResizable(false);

        Image exitBtnImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        exitBtnImg.setName("exitBtn");
        exitBtnImg.setBounds(750f, 605f, 50, 50f);

        // Unchecks the menu button that opened the dialog before hiding, so that button does not
        // stay in its pressed state after the window closes.
        exitBtnImg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                ImageButton heroBtnImg = HeroDialog.this.menuButtonGroup.getChecked();
                if (heroBtnImg != null && heroBtnImg.isChecked()) {
                    heroBtnImg.setChecked(false);
                }
                hide(null);
            }
        });
        addActor(exitBtnImg);

        this.mainHeroData = mainHeroData;

        // Shared by every row table; each row gets the same drawable instance as its background.
        tblBg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));
        scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        levelUpBtnSytle = new ImageButton.ImageButtonStyle();
        levelUpBtnSytle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        levelUpBtnSytle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        levelUpBtnSytle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        checkboxStyle = new CheckBox.CheckBoxStyle();
        checkboxStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check_box")));
        checkboxStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check_box_down")));

        // Reusing the down drawable as the checked drawable makes a ticked box look the same as a
        // pressed one.
        checkboxStyle.checked = checkboxStyle.down;
        checkboxStyle.font = Assets.defaultFont;
        color = new Color();
        // Semi-transparent fill colour for the progress bar's filled part.
        color.set(0.2f, 0.45f, 0.85f, 0.5f);

        progressBarStyle = new ProgressBar.ProgressBarStyle();
        // A minimum width of 0 lets the filled part shrink to nothing when the bar is empty.
        progressBarStyle.knobBefore = GameUtils.getColoredDrawable(130, 28, color);
        progressBarStyle.knobBefore.setMinHeight(28);
        progressBarStyle.knobBefore.setMinWidth(0);

        itemJson = DataManager.getInstance().getItem();
        heroJson = DataManager.getInstance().getHeroJson();
        encryptUtils = EncryptUtils.getInstance();

        // One style object is shared by all four tabs; checked reuses down, so the active tab
        // keeps its pressed look.
        ImageTextButton.ImageTextButtonStyle imgBntSt = new ImageTextButton.ImageTextButtonStyle();
        imgBntSt.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        imgBntSt.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
        imgBntSt.checked = imgBntSt.down;
        imgBntSt.font = Assets.defaultFont;

        tab1 = new ImageTextButton(GameUtils.getLocale().get("other.hero"), imgBntSt);
        tab2 = new ImageTextButton(GameUtils.getLocale().get("other.tower"), imgBntSt);
        tab3 = new ImageTextButton(GameUtils.getLocale().get("other.pet"), imgBntSt);
        tab4 = new ImageTextButton(GameUtils.getLocale().get("other.magic"), imgBntSt);
    }

    /**
     * Recomputes the enabled state of the level-up buttons in the visible tab only; rows of hidden
     * tabs are skipped and keep their old state until their tab is shown, because the tab listener
     * calls refresh again.
     */
    @Override
    public void refresh() {
        super.refresh();
        long hasJewel, hasGols;
        // Both balances are read once per pass, so every button in the loop is judged against the
        // same totals.
        hasGols = Long.parseLong(DataManager.getInstance().getGold(false));
        hasJewel = Long.parseLong(DataManager.getInstance().getJewel(false));
        try {
            for (int i = 0; i < buyBtnArray.size; i++) {
                ImageButton buyHeroBtn = buyBtnArray.get(i);
                // Turns the button name "btn_" plus id back into the hero JSON key.
                String srt = buyHeroBtn.getName().replace("btn_", "");
                final JsonValue heroValue = heroJson.get(srt);
                char heroType = heroValue.getChar("heroType");

                // Tab filter: tab1 keeps only 'H' rows, tab2 skips 'H' and 'P', tab3 keeps only
                // 'P', and tab4 keeps only 'M'.
                if (tab1.isChecked() && heroType != 'H') {
                    continue;
                }

                if (tab2.isChecked() && (heroType == 'H' || heroType == 'P')) {
                    continue;
                }

                if (tab3.isChecked() && heroType != 'P') {
                    continue;
                }

                if (tab4.isChecked() && heroType != 'M') {
                    continue;
                }

                ImageButton levelUpNextBtn = levelUpNextBtnData.get(srt);
                // Unboxes the cached level; an id without an entry would throw here, and the catch
                // below then ends the whole pass.
                int length = levelData.get(srt);
                if (length < GameUtils.HERO_MAX_LEVEL) {
                    // Arrays.binarySearch needs PRESTIGE_MAX_LEVEL sorted ascending and returns a
                    // non-negative index only on an exact match. A level equal to a cap means the
                    // next click opens the prestige dialog instead of spending gold, so the button
                    // stays enabled whatever the balance.
                    if (heroType != 'M' && Arrays.binarySearch(GameUtils.PRESTIGE_MAX_LEVEL, length) > -1) {
                        buyHeroBtn.setDisabled(false);
                    } else {
                        // A magic scroll still at level 0 has not been bought; its price is the
                        // JSON "buy" value paid in jewels, so only that is compared.
                        if (heroType == 'M' && length <= 0) {
                            if (heroValue.getInt("buy") > hasJewel) {
                                buyHeroBtn.setDisabled(true);
                            } else {
                                buyHeroBtn.setDisabled(false);
                            }

                        } else {
                            // Level-table row for the current level: "gold" is the price of one
                            // level and "nextGold" the price of the x10 step, which is why the x10
                            // button is checked against the second value.
                            JsonValue heroJson = DataManager.getInstance().getHeroLevelTbl().get(length);
                            if (heroJson.getInt("gold") > hasGols) {
                                buyHeroBtn.setDisabled(true);
                                if (levelUpNextBtn != null && levelUpNextBtn.isVisible()) {
                                    levelUpNextBtn.setDisabled(true);
                                }
                            } else {
                                buyHeroBtn.setDisabled(false);
                                if (heroJson.getInt("nextGold") > hasGols) {
                                    if (levelUpNextBtn != null && levelUpNextBtn.isVisible()) {
                                        levelUpNextBtn.setDisabled(true);
                                    }
                                } else {
                                    if (levelUpNextBtn != null && levelUpNextBtn.isVisible()) {
                                        levelUpNextBtn.setDisabled(false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // At or above the maximum level nothing can be bought, so both buttons are
                    // disabled.
                    if (!buyHeroBtn.isDisabled()) {
                        buyHeroBtn.setDisabled(true);
                    }
                    if (levelUpNextBtn != null && levelUpNextBtn.isVisible()) {
                        levelUpNextBtn.setDisabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check picks which label to update: 1 sets attack, 2 sets critical chance, 3 sets critical
     * power. Chance is formatted to one decimal, so 2.5 shows as "2.5%"; labels not yet built are
     * skipped.
     */
    public void refreshMagicScrollDetail(int check) {
        if (magicAtk != null && check == 1) {
            magicAtk.setText(magicScrollAtk + "%");
        }
        if (magicCriChance != null && check == 2) {
            magicCriChance.setText(String.format(Locale.KOREA, "%.1f", magicScrollCriChance) + "%");
        }
        if (magicCriAtk != null && check == 3) {
            magicCriAtk.setText(magicScrollCriAtk + "%");
        }
    }

    /**
     * Built once and returned on every later call, so the same table instance is re-added by sort
     * after it clears the magic list; the three value labels are created here, so
     * refreshMagicScrollDetail does nothing before the first call.
     */
    public Table magicScrollDeatil() {
        if (magicScrollDeatilTbl == null) {
            magicScrollDeatilTbl = new Table().center();
            magicScrollDeatilTbl.setBackground(GameUtils.getColoredDrawable(540, 130, new Color(0, 0, 0, 0.7f)));
            Label atkTxt = new Label(GameUtils.getLocale().get("label.attack"), GameUtils.getLabelStyleDefaultTextKo2());
            Label criChance = new Label(GameUtils.getLocale().get("label.criticalChance"), GameUtils.getLabelStyleDefaultTextKo2());
            Label criAtk = new Label(GameUtils.getLocale().get("label.criticalPower"), GameUtils.getLabelStyleDefaultTextKo2());

            magicAtk = new Label("", GameUtils.getLabelStyleNum2());
            magicCriChance = new Label("", GameUtils.getLabelStyleNum2());
            magicCriAtk = new Label("", GameUtils.getLabelStyleNum2());

            magicScrollDeatilTbl.add(atkTxt).width(85).height(20).padRight(10);
            magicScrollDeatilTbl.add(magicAtk).width(60).height(20).padRight(10);

            magicScrollDeatilTbl.add(criChance).width(85).height(20).padRight(10);
            magicScrollDeatilTbl.add(magicCriChance).width(60).height(20).padRight(10);

            magicScrollDeatilTbl.add(criAtk).width(85).height(20).padRight(10);
            magicScrollDeatilTbl.add(magicCriAtk).width(60).height(20);
        }
        return magicScrollDeatilTbl;
    }

    @Override
    public void init() {
        // Builds the whole layout: four scroll panes, rows loaded from the database, the tab
        // group, the deck column from setBatch and the sort toggle.
        super.init();

        GameUtils.Log("heroDialog init");

        Table tbl1 = new Table();
        tbl1.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_large"))));

        tblHeroScroll = new Table();
        tblHeroScroll.top();
        scrollPaneHero = new ScrollPane(tblHeroScroll, scrollPaneStyle);

        tblTowerScroll = new Table();
        tblTowerScroll.top();
        scrollPaneTower = new ScrollPane(tblTowerScroll, scrollPaneStyle);

        tblPetScroll = new Table();
        tblPetScroll.top();
        scrollPanePet = new ScrollPane(tblPetScroll, scrollPaneStyle);

        tblMagicScroll = new Table();
        tblMagicScroll.top();
        scrollPaneMagic = new ScrollPane(tblMagicScroll, scrollPaneStyle);

        // The magic list always starts with the bonus summary as its first row, ahead of any
        // scroll rows.
        tblMagicScroll.add(magicScrollDeatil()).width(540).height(40).padBottom(2f).row();

        try {
            // Rows are read in descending sortData, the value sort writes, so a sort the player
            // chose is kept the next time the dialog is built.
            String str = " order by sortData desc";

            DatabaseCursor cursor = DataManager.getInstance().getHeroInfo(null, null, str);
            while (cursor.next()) {
                // The database stores an encrypted id; the decryptHeroId map turns it back into
                // the hero JSON key used everywhere else.
                String id = GameUtils.decryptHeroId.get(cursor.getString("id"));
                String isCall = EncryptUtils.getInstance().decryptAES(cursor.getString("isCall"));
                char heroType = heroJson.get(id).getChar("heroType");
                // heroes, towers and pets are listed only once called; magic scrolls always
                if (heroType == 'H' && isCall.equals("Y")) {
                    sortHeros = sortHeros + "," + id;
                    tblHeroScroll.add(setDataTbl(cursor, id, scrollPaneHero, isCall)).width(565f).height(130f).padBottom(2f).row();
                } else if ((heroType == 'B' || heroType == 'T') && isCall.equals("Y")) {
                    sortTowers = sortTowers + "," + id;
                    tblTowerScroll.add(setDataTbl(cursor, id, scrollPaneTower, isCall)).width(565f).height(130f).padBottom(2f).row();
                } else if (heroType == 'P' & isCall.equals("Y")) {
                    sortPets = sortPets + "," + id;
                    tblPetScroll.add(setDataTbl(cursor, id, scrollPanePet, isCall)).width(565f).height(130f).padBottom(2f).row();
                } else if (heroType == 'M') {
                    tblMagicScroll.add(setDataTbl(cursor, id, scrollPaneMagic, isCall)).width(565f).height(130f).padBottom(2f).row();
                }
            }
            // Run after the loop because each magic row built by setDataTbl overwrites the
            // magicScroll fields, so the labels show the values taken from the last scroll row.
            refreshMagicScrollDetail(1);
            refreshMagicScrollDetail(2);
            refreshMagicScrollDetail(3);

            // All four panes share the same bounds and lie on top of each other; only visibility
            // decides which one is seen, and the hero pane starts visible.
            scrollPaneHero.setBounds(15, 35, 570, 505);
            scrollPaneTower.setBounds(15, 35, 570, 505);
            scrollPanePet.setBounds(15f, 35f, 570f, 505f);
            scrollPaneMagic.setBounds(15f, 35f, 570f, 505f);

            tbl1.addActor(scrollPaneHero);
            tbl1.addActor(scrollPaneTower);
            tbl1.addActor(scrollPanePet);
            tbl1.addActor(scrollPaneMagic);

            scrollPaneTower.setVisible(false);
            scrollPanePet.setVisible(false);
            scrollPaneMagic.setVisible(false);

            // Minimum and maximum of 1 keep exactly one tab checked at all times, which the tab
            // filter in refresh depends on.
            ButtonGroup<ImageTextButton> group = new ButtonGroup<>();
            group.setMinCheckCount(1);
            group.setMaxCheckCount(1);
            group.add(tab1);
            group.add(tab2);
            group.add(tab3);
            group.add(tab4);
            ChangeListener tab = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageTextButton mainMenuBtn = (ImageTextButton) actor;
                    // Each tab switch fires for both the tab being checked and the one losing its
                    // check; only the newly checked one continues.
                    if (!mainMenuBtn.isChecked()) {
                        return;
                    }
                    SoundManager.getInstance().playSoundUiClick2();

                    scrollPaneHero.setVisible(tab1.isChecked());
                    scrollPaneTower.setVisible(tab2.isChecked());
                    scrollPanePet.setVisible(tab3.isChecked());
                    scrollPaneMagic.setVisible(tab4.isChecked());
                    // Re-runs refresh because rows in a hidden tab were skipped by earlier passes
                    // and may hold stale enabled states.
                    if (mainMenuBtn.isChecked()) {
                        refresh();
                    }
                    // When the pet list has no rows, a help label is placed inside it as a free
                    // actor, outside the table's row layout.
                    if (tab3.isChecked() && tblPetScroll.getRows() == 0) {
                        Label petTxt = new Label(GameUtils.getLocaleStr("label.t040"), GameUtils.getLabelStyleDefaultTextKo3());
                        petTxt.setName("petHelp");
                        petTxt.setBounds(5f, 440f, 560, 40f);
                        petTxt.setAlignment(Align.center);
                        tblPetScroll.addActor(petTxt);
                    }
                }
            };
            tab1.addListener(tab);
            tab2.addListener(tab);
            tab3.addListener(tab);
            tab4.addListener(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Left 200 pixels hold the deck buttons; the right 600 pixels hold the boards, starting 5
        // pixels below the content table.
        Table tbl2 = setBatch();
        tbl2.setBounds(0, 0, 200, 655);
        getContentTable().addActor(tbl2);
        tbl1.setBounds(200, -5, 600, 659);
        getContentTable().addActor(tbl1);

        // The tabs sit 122 pixels apart along the top of the right board.
        tab1.setPosition(228, 540);
        tab2.setPosition(350, 540);
        tab3.setPosition(472, 540);
        tab4.setPosition(594, 540);

        getContentTable().addActor(tab1);
        getContentTable().addActor(tab2);
        getContentTable().addActor(tab3);
        getContentTable().addActor(tab4);

        ImageButton.ImageButtonStyle sortBtnStyle = new ImageButton.ImageButtonStyle();
        sortBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_List_Yellow")));
        sortBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_List_Gray")));
        sortBtnStyle.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_List_Gray")));
        sortSetBtn = new ImageButton(sortBtnStyle);
        sortSetBtn.setPosition(730, 542f);
        getContentTable().addActor(sortSetBtn);
        // Each change toggles the sort popup; the popup's own buttons uncheck this button when
        // they close it.
        sortSetBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSoundUiClick2();
                showSortTbl();
            }
        });
    }

    /**
     * Builds the sort popup once, then toggles it by adding it to or removing it from the content
     * table.
     */
    public void showSortTbl() {
        if (sortTbl == null) {
            sortTbl = new Table();
            sortTbl.setBounds(600, 540f, 130f, 40f);
            ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
            style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("tab1")));
            style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("tab2")));
            style.font = Assets.manager.get(Assets.font_10, BitmapFont.class);
            ImageTextButton lvTxt = new ImageTextButton(GameUtils.getLocaleStr("label.level"), style);
            // The name is a prefix: sort appends the unit id, so "level_" finds each row's level
            // label "level_" plus id.
            lvTxt.setName("level_");
            sortTbl.add(lvTxt).width(58).height(33).padRight(2);
            ImageTextButton atkTxt = new ImageTextButton(GameUtils.getLocaleStr("label.attack"), style);
            // Likewise matches each row's "attackTxt_" plus id label.
            atkTxt.setName("attackTxt_");
            sortTbl.add(atkTxt).width(58).height(33);
            ChangeListener cl = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    if (actor != null) {
                        try {
                            HeroDialog.this.sort(actor.getName());
                            // Runs the chosen sort first, then closes the popup only if it is
                            // still on the stage.
                            if (HeroDialog.this.sortTbl.getStage() != null) {
                                sortSetBtn.setChecked(false);
                                HeroDialog.this.sortTbl.remove();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            lvTxt.addListener(cl);
            atkTxt.addListener(cl);
        }

        if (sortTbl.getStage() != null) {
            sortTbl.remove();
        } else {
            getContentTable().addActor(sortTbl);
        }
    }

    /**
     * Rebuilds the order of the hero, tower, pet and magic lists from the number shown in each
     * row's level or attack label, and saves it as sortData for init's ordering. key is a label
     * name prefix such as "level_" or "attackTxt_".
     */
    public void sort(String key) throws Exception {
        if (sortMap == null) {
            sortMap = new HashMap<>();
        } else {
            sortMap.clear();
        }

        if (tblMap == null) {
            tblMap = new HashMap<>();
        } else {
            tblMap.clear();
        }
        Table heroDeatilTbl;
        String value;
        Label lb;
        // Walks every unit in the hero JSON, not only built rows; units without a row yield null
        // and are skipped.
        Iterator<JsonValue> it = heroJson.iterator();
        while (it.hasNext()) {
            final JsonValue jsonValue = it.next();
            String id = jsonValue.name;
            heroDeatilTbl = null;

            char heroType = jsonValue.getChar("heroType");
            if (heroType == 'H') {
                heroDeatilTbl = tblHeroScroll.findActor("tbl_" + id);
            } else if (heroType == 'B' || jsonValue.getChar("heroType") == 'T') {
                heroDeatilTbl = tblTowerScroll.findActor("tbl_" + id);
            } else if (heroType == 'P') {
                heroDeatilTbl = tblPetScroll.findActor("tbl_" + id);
            } else if (heroType == 'M') {
                heroDeatilTbl = tblMagicScroll.findActor("tbl_" + id);
            }

            if (heroDeatilTbl != null) {
                lb = heroDeatilTbl.findActor(key + id);
                value = "0";
                if (lb != null) {
                    // Turns the label text into a number: "Lv 37" gives "37" and "12,345" gives
                    // "12345"; a blank label, as a level-0 row shows, falls back to "0".
                    String tmp = lb.getText().replace(",", "").replace("Lv ", "").toString().trim();
                    if (!tmp.equals("")) {
                        value = tmp;
                    }
                }
                // Persists the sort key per unit so the next init query returns rows in this
                // order.
                DataManager.getInstance().updateHeroUpdate("sortData", value, GameUtils.encryptHeroId.get(id));
                sortMap.put(jsonValue, Long.parseLong(value));
                tblMap.put(id, heroDeatilTbl);
            }
        }
        // clear removes every row from the four tables; the row tables survive in tblMap and are
        // added back below.
        tblHeroScroll.clear();
        tblTowerScroll.clear();
        tblPetScroll.clear();
        if (tblMagicScroll != null) {
            tblMagicScroll.clear();
            // The summary row is put back first so it stays above the scroll rows.
            tblMagicScroll.add(magicScrollDeatil()).width(540).height(40).padBottom(2f).row();
        }
        // The rows are re-added in whatever order GameUtils.sortByValue returns, and the id lists
        // are rebuilt in that same order for showHeroDetail.
        Map<JsonValue, Long> sortedMap = GameUtils.sortByValue(sortMap);
        sortHeros = "";
        sortTowers = "";
        sortPets = "";
        for (Map.Entry<JsonValue, Long> entry : sortedMap.entrySet()) {
            final JsonValue jsonValue = entry.getKey();
            Actor tbl = tblMap.get(jsonValue.name);
            if (tbl != null) {
                if (jsonValue.getChar("heroType") == 'H') {
                    sortHeros = sortHeros + "," + jsonValue.name;
                    tblHeroScroll.add(tbl).width(565f).height(130f).padBottom(2f).row();
                } else if (jsonValue.getChar("heroType") == 'B' || jsonValue.getChar("heroType") == 'T') {
                    sortTowers = sortTowers + "," + jsonValue.name;
                    tblTowerScroll.add(tbl).width(565f).height(130f).padBottom(2f).row();
                } else if (jsonValue.getChar("heroType") == 'P') {
                    sortPets = sortPets + "," + jsonValue.name;
                    tblPetScroll.add(tbl).width(565f).height(130f).padBottom(2f).row();
                } else if (jsonValue.getChar("heroType") == 'M') {
                    tblMagicScroll.add(tbl).width(565f).height(130f).padBottom(2f).row();
                }
            }
        }
    }

    /**
     * Builds the three deck buttons. Each button's name ("position", "position2", "position3") is
     * also the database column that stores slot numbers for that deck, and DataManager.getBatch
     * returns the active one.
     */
    public Table setBatch() {
        ImageTextButton.ImageTextButtonStyle batchBtnStyle = new ImageTextButton.ImageTextButtonStyle();
        batchBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
        batchBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        batchBtnStyle.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));

        batchBtnStyle.font = Assets.manager.get(Assets.font_08, BitmapFont.class);
        Table batchTbl = new Table();
        batchTbl.top().right();

        ImageTextButton btn1, btn2, btn3;

        btn1 = new ImageTextButton("DECK1", batchBtnStyle);
        btn1.setName("position");
        batchTbl.add(btn1).width(100).height(58).padTop(70).row();

        btn2 = new ImageTextButton("DECK2", batchBtnStyle);
        btn2.setName("position2");
        batchTbl.add(btn2).width(100).height(58).padTop(2f).row();

        btn3 = new ImageTextButton("DECK3", batchBtnStyle);
        btn3.setName("position3");
        batchTbl.add(btn3).width(100).height(58).padTop(2f);
        String tmp = DataManager.getInstance().getBatch();
        // Checks the button of the saved deck; only the name decides which, so an unknown name
        // leaves none checked.
        if (tmp.equals("position")) {
            btn1.setChecked(true);
        } else if (tmp.equals("position2")) {
            btn2.setChecked(true);
        } else if (tmp.equals("position3")) {
            btn3.setChecked(true);
        }

        ButtonGroup<ImageTextButton> group = new ButtonGroup<>();
        group.add(btn1, btn2, btn3);
        group.setMaxCheckCount(1);
        ChangeListener listener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor actor) {
                ImageTextButton btn = (ImageTextButton) actor;

                if (!btn.isChecked()) {
                    return;
                }
                SoundManager.getInstance().playSoundUiClick2();
                // The deck name becomes both the saved active deck and the column read below.
                String key = e.getTarget().getName();
                DataManager.getInstance().setBatch(key);
                HashMap<String, String> wCase;
                Actor checkBoxTemp;
                try {
                    for (int i = 0; i < mainHeroPanel.size; i++) {
                        // Marks every panel empty first so panels absent from the new deck are not
                        // left showing a unit.
                        mainHeroPanel.get(i).isHeroShow = false;
                    }
                    for (int i = 0; i < buyBtnArray.size; i++) {
                        ImageButton buyHeroBtn = buyBtnArray.get(i);
                        String srt = buyHeroBtn.getName().replace("btn_", "");
                        checkBoxTemp = null;
                        if (heroJson.get(srt).getChar("heroType") == 'H') {
                            checkBoxTemp = scrollPaneHero.findActor(srt + "_checkbox");
                        } else if (heroJson.get(srt).getChar("heroType") == 'T' || heroJson.get(srt).getChar("heroType") == 'B') {
                            checkBoxTemp = scrollPaneTower.findActor(srt + "_checkbox");
                        } else if (heroJson.get(srt).getChar("heroType") == 'P') {
                            checkBoxTemp = scrollPanePet.findActor(srt + "_checkbox");
                        } else if (heroJson.get(srt).getChar("heroType") == 'M') {
                            checkBoxTemp = scrollPaneMagic.findActor(srt + "_checkbox");
                        }
                        if (checkBoxTemp != null) {
                            ((CheckBox) checkBoxTemp).setChecked(false);
                        }
                    }
                    CheckBox checkBox;
                    wCase = new HashMap<>();
                    // Builds a where condition on the deck column so only units with a stored slot
                    // are returned.
                    wCase.put(key, "!=''");
                    DatabaseCursor cursor = DataManager.getInstance().getHeroInfo(null, wCase, null);
                    while (cursor.next()) {
                        String heroId = GameUtils.decryptHeroId.get(cursor.getString("id"));
                        String heroPostion = cursor.getString(key);

                        if ("".equals(heroPostion)) {
                            continue;
                        }
                        char heroType = heroJson.get(heroId).getChar("heroType");
                        // The stored value is the panel index; for example "5" places the unit on
                        // mainHeroPanel entry 5. Magic scrolls store a slot too but have no board
                        // panel, so they are only ticked.
                        int heroPos = Integer.parseInt(heroPostion);
                        if (heroType != 'M') {
                            mainHeroPanel.get(heroPos).setHeroActor(heroPos, heroId);
                        }
                        checkBox = null;
                        if (heroType == 'H') {
                            checkBox = (CheckBox) scrollPaneHero.findActor(heroId + "_checkbox");
                        } else if (heroType == 'B' || heroType == 'T') {
                            checkBox = (CheckBox) scrollPaneTower.findActor(heroId + "_checkbox");
                        } else if (heroType == 'P') {
                            checkBox = (CheckBox) scrollPanePet.findActor(heroId + "_checkbox");
                        } else if (heroType == 'M') {
                            checkBox = (CheckBox) scrollPaneMagic.findActor(heroId + "_checkbox");
                        }
                        if (checkBox == null) {
                            continue;
                        }
                        checkBox.setChecked(true);

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };

        btn1.addListener(listener);
        btn2.addListener(listener);
        btn3.addListener(listener);

        return batchTbl;
    }

    /**
     * Builds one row for a unit from its database cursor: portrait or icon, stars, reinforce
     * level, level, attack, equipped item, slot checkbox and the level-up buttons. It also records
     * the row's level in levelData and its button in buyBtnArray. isCall "Y" marks a bought magic
     * scroll; it only changes the row for magic scrolls.
     */
    public Table setDataTbl(DatabaseCursor cursor, final String id, final ScrollPane scrollPane, String isCall) throws Exception {
        int lv = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));
        // Stored levels above the maximum are shown and priced as the maximum.
        if (lv > GameUtils.HERO_MAX_LEVEL) {
            lv = GameUtils.HERO_MAX_LEVEL;
        }
        int prestigeLv = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("prestige")));
        // The stored prestige count indexes PRESTIGE_MAX_LEVEL, giving the level at which this
        // unit must prestige before levelling further.
        int prestige = GameUtils.PRESTIGE_MAX_LEVEL[prestigeLv];
        final JsonValue jsonValue = heroJson.get(id);
        final char heroType = jsonValue.getChar("heroType");
        final char gradeType = jsonValue.getChar("gradeType");
        // Level-table row for the current level; its "gold" is the price shown on the level-up
        // button.
        final JsonValue jv = DataManager.getInstance().getHeroLevelTbl().get(lv);
        int grade = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("grade")));
        int plus = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("reinforce")));
        int levelUpBtnCost = jv.getInt("gold");
        Table heroDeatilTbl = new Table();
        heroDeatilTbl.setName("tbl_" + id);
        heroDeatilTbl.setBackground(tblBg);
        heroDeatilTbl.left();

        if (heroType != 'M') {
            Image panel = new Image(GameUtils.getAtlas("gui").findRegion("heroPanel" + gradeType));
            heroDeatilTbl.add(panel).width(100).height(100).padLeft(20);
        }
        HeroActor hero = GameUtils.getHeroActor(id, null, null, null);
        // Tower types and magic scrolls show a static icon named "panel_" plus id; other types get
        // an animated HeroActor added to the row, with "pet4" using its own scale and the panel
        // flag.
        if (heroType == 'B' || heroType == 'T' || heroType == 'M') {
            String name = "panel_" + id;
            Image cdif = new Image(GameUtils.getAtlas("icon").findRegion(name));
            if (heroType == 'M') {
                cdif.setPosition(32.5f, 27.5f);
            } else {
                cdif.setPosition(15, 10);
            }
            heroDeatilTbl.addActor(cdif);
        } else {
            if (id.equals("pet4")) {
                hero.isPanel = true;
                hero.mainInit(64, 4,id);
            } else {
                hero.mainInit(40,8,id);
            }
            heroDeatilTbl.addActor(hero);
        }
        // The HeroActor is set up from the cursor even when it is not added to the row, because
        // basePower, relicPower and the magic scroll bonuses are read from it next.
        hero.initHeroInfo(id, cursor);
        long atk = hero.basePower;
        final int relicPower = hero.relicPower;
        if (heroType == 'M') {
            magicScrollAtk = hero.powerPer;
            magicScrollCriChance = hero.critical;
            magicScrollCriAtk = hero.criticalPower;
        }
        if (heroType != 'M') {
            Label plusTxt = new Label("+" + plus, GameUtils.getLabelStyleNum2());
            plusTxt.setName("reinforceTxt_" + id);
            plusTxt.setPosition(87, 92);
            plusTxt.setWidth(30);
            plusTxt.setAlignment(Align.center);
            plusTxt.setColor(Color.GOLD);
            heroDeatilTbl.addActor(plusTxt);
            Table starTbl = new Table();
            starTbl.setName("starTbl_" + id);
            starTbl.setWidth(100);
            starTbl.setHeight(35);
            starTbl.align(Align.center);
            starTbl.setPosition(20, 10);

            heroDeatilTbl.addActor(GameUtils.getHroStar(starTbl, grade));
            final Image info = new Image(GameUtils.getAtlas("gui").findRegion("button-detail"));
            info.setPosition(126, 25);
            info.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Hides this window before opening the detail view on tab '1' for this unit.
                    HeroDialog.this.setVisible(false);
                    showHeroDetail(id, '1', 'A');
                }
            });
            heroDeatilTbl.addActor(info);
        }

        Label levelTxt = new Label("Lv " + lv, GameUtils.getLabelStyleNum2());
        // A level-0 row (an unbought magic scroll) shows no level text; sort reads that blank
        // label as 0.
        if (lv == 0) {
            levelTxt.setText("");
        }
        levelTxt.setName("level_" + id);
        levelTxt.setWidth(100f);
        levelTxt.setAlignment(Align.center);
        if (heroType == 'M') {
            levelTxt.setPosition(20, 10);
        } else {
            levelTxt.setPosition(20, 35);
        }
        heroDeatilTbl.addActor(levelTxt);

        final CheckBox checkbox = new CheckBox("", checkboxStyle);
        checkbox.setName(id + "_checkbox");
        checkbox.setPosition(125, 75f);
        // 'B' units and unbought magic scrolls get no visible checkbox, so they cannot be put on
        // the board from here.
        if (heroType == 'B') {
            checkbox.setVisible(false);
        }
        if (heroType == 'M' && !isCall.equals("Y")) {
            checkbox.setVisible(false);
        }
        String tmp = DataManager.getInstance().getBatch();
        // A non-empty value in the active deck's column means the unit already has a slot in that
        // deck.
        if (cursor.getString(tmp) != null && !cursor.getString(tmp).equals("")) {
            checkbox.setChecked(true);
        }
        heroDeatilTbl.addActor(checkbox);
        checkbox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick2();
                CheckBox check = (CheckBox) event.getTarget();
                if (check == null) {
                    return;
                }
                // Ticking places the unit on the board; unticking removes it. The listener reads
                // mainPanelIndex, so its behaviour depends on whether the dialog was opened for a
                // specific slot.
                if (check.isChecked()) {
                    Actor temp = null;
                    MainPanelActor mainPanelActor = null;
                    HeroActor heroActor = null;
                    boolean isCanSetPositon = false;

                    if (tab4 != null && tab4.isChecked()) {
                        // only one magic scroll can be selected at a time
                        if (check.getName().startsWith("magicScroll")) {
                            // Loops over magicScroll1 to magicScroll3: the clicked scroll gets
                            // stored slot value "20", and any other ticked scroll is cleared and
                            // unticked.
                            for (int j = 0; j < 3; j++) {
                                String name_ = "magicScroll" + (j + 1);
                                temp = scrollPaneMagic.findActor(name_ + "_checkbox");
                                if (temp == null) {
                                    continue;
                                }
                                CheckBox tempCheckBox = (CheckBox) temp;
                                if ((name_ + "_checkbox").equals(check.getName())) {
                                    setHeroPositon(id, Integer.toString(20), true);
                                } else {
                                    if (tempCheckBox.isChecked()) {
                                        setHeroPositon(name_, "", false);
                                        tempCheckBox.setChecked(false);
                                    }
                                }
                            }
                        }
                        return;
                    }

                    // Opened without a chosen slot: scans panels from index 1 and takes the first
                    // empty one that accepts this unit.
                    if (mainPanelIndex.equals("")) {

                        boolean isAttackType = false;
                        boolean isWatch = false;
                        int i = 1;
                        while (i < mainHeroPanel.size) {
                            final MainPanelActor mainPanel = mainHeroPanel.get(i);
                            // For an occupied panel the flag keeps its value from the previous
                            // step, which is false because a true value breaks the loop, so
                            // occupied panels are skipped.
                            if (!mainPanel.isHeroShow) {
                                isAttackType = ischeckHeroPostion(i, heroType, jsonValue);
                            }

                            if (isAttackType) {
                                getMapHeroPos(i, id);
                                mainPanel.setHeroActor(i, id);
                                setHeroPositon(id, Integer.toString(i), true);
                                isWatch = true;
                                break;
                            }
                            i++;
                        }
                        // No panel accepted the unit: the tick is undone and a message keyed by
                        // type, or by attackType for 'H', is shown.
                        if (!isWatch) {
                            check.setChecked(false);
                            if (heroType == 'H') {
                                if (jsonValue.getChar("attackType") == 'A') {
                                    ToastMessage toastMessage;
                                    toastMessage = Pools.obtain(ToastMessage.class);
                                    toastMessage.init(GameUtils.getLocale().get("error.heroA2"));
                                    HeroDialog.this.getStage().addActor(toastMessage);
                                    GameUtils.poolArray.add(toastMessage);
                                } else {
                                    ToastMessage toastMessage;
                                    toastMessage = Pools.obtain(ToastMessage.class);
                                    toastMessage.init(GameUtils.getLocale().get("error.heroB2"));
                                    HeroDialog.this.getStage().addActor(toastMessage);
                                    GameUtils.poolArray.add(toastMessage);
                                }
                            } else if (heroType == 'P') {
                                ToastMessage toastMessage;
                                toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.heroD2"));
                                HeroDialog.this.getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                            } else if (heroType == 'M') {
                                ToastMessage toastMessage;
                                toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.select"));
                                HeroDialog.this.getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                            } else {
                                ToastMessage toastMessage;
                                toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.heroC3"));
                                HeroDialog.this.getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                            }
                        }
                        return;
                    }

                    // Opened for a specific slot; a non-numeric index would throw out of this
                    // listener.
                    int select = Integer.parseInt(mainPanelIndex);

                    mainPanelActor = mainHeroPanel.get(select);
                    if (mainPanelActor.isHeroShow) {
                        heroActor = mainPanelActor.panelHeroActor;
                        // Returns the cached board actor for the clicked unit, creating it if
                        // needed, so its heroType, attackType and name can be compared with the
                        // current occupant's.
                        HeroActor heroActor2 = getMapHeroPos(select, id);
                        // Replacing the occupant needs the same heroType and the same attackType
                        // unless the occupant is a pet. Slot 9 takes only "tesla" units, slot 10
                        // only "magic1", slot 11 only "magic2", and slots below 9 take neither
                        // "tesla" nor "magic" names.
                        if ((heroActor.heroType == 'P' || heroActor.attackType == heroActor2.attackType)
                                && heroActor.heroType == heroActor2.heroType
                                && (select != 9 || heroActor2.getName().startsWith("tesla"))
                                && (select != 10 || heroActor2.getName().equals("magic1"))
                                && (select != 11 || heroActor2.getName().equals("magic2"))
                                && (select >= 9 || !heroActor2.getName().startsWith("tesla"))
                                && (select >= 9 || !heroActor2.getName().startsWith("magic"))) {

                            // A compatible occupant is unticked, its stored slot cleared and the
                            // panel emptied, then the code falls through to place the new unit.
                            temp = scrollPane.findActor(heroActor.getName() + "_checkbox");
                            mainPanelActor.panelHeroActor = null;
                            if (temp != null) {
                                if (((CheckBox) temp).isChecked()) {
                                    ((CheckBox) temp).setChecked(false);
                                    setHeroPositon(heroActor.getName(), "", false);
                                }
                            }

                        } else {
                            temp = scrollPane.findActor(heroActor2.getName() + "_checkbox");
                            if (temp != null) {
                                ((CheckBox) temp).setChecked(false);
                            }
                            // Incompatible: the new unit's tick is undone and a message is chosen
                            // from the slot and unit, with tower and "tesla" cases getting their
                            // own key.
                            if (select >= 9 && heroActor2.heroType == 'T') {
                                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.heroC2"));
                                HeroDialog.this.getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                            } else if (select > 6 && heroActor2.getName().startsWith("tesla")) {
                                ToastMessage toastMessage;
                                toastMessage = Pools.obtain(ToastMessage.class);
                                toastMessage.init(GameUtils.getLocale().get("error.heroC2"));
                                HeroDialog.this.getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                            } else {
                                errorShowMessage(select);
                            }
                            return;
                        }
                    }
                    // Tries only the chosen slot: the flag is set when i equals select, and the
                    // loop breaks once the unit is placed.
                    int i = 1;
                    boolean isAttackType = false;
                    while (i < mainHeroPanel.size) {
                        final MainPanelActor mainPanel = mainHeroPanel.get(i);
                        if (select == i) {
                            isAttackType = ischeckHeroPostion(i, heroType, jsonValue);
                        }

                        if (isAttackType) {
                            getMapHeroPos(i, id);
                            mainPanel.setHeroActor(i, id);
                            // This path stores the panel's name as the slot value, while the
                            // free-slot search stores the index text.
                            setHeroPositon(id, mainPanel.getName(), true);
                            isCanSetPositon = true;
                            break;
                        }
                        i++;
                    }
                    temp = null;
                    if (!isCanSetPositon) {
                        temp = scrollPane.findActor(id + "_checkbox");
                        if (temp != null) {
                            ((CheckBox) temp).setChecked(false);
                        }
                        // Placement failed; "tesla" or "magic" units aimed at slots 7 or 8 get
                        // their own message, other cases go to errorShowMessage.
                        if ((id.startsWith("tesla") || id.startsWith("magic")) && select < 9 && select > 6) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.heroC2"));
                            HeroDialog.this.getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                        } else {
                            errorShowMessage(select);
                        }
                    }
                } else {
                    // Unticking a magic scroll only clears its stored slot; other units are also
                    // taken off the panel currently showing them.
                    if (heroType == 'M') {
                        setHeroPositon(id, "", false);
                    } else {
                        int i = 1;

                        while (i < mainHeroPanel.size) {
                            final MainPanelActor mainPanel = mainHeroPanel.get(i);
                            if (mainPanel.isHeroShow) {
                                if (mainPanel.panelHeroActor.getName().equals(id)) {
                                    mainPanel.isHeroShow = false;
                                    setHeroPositon(id, mainPanel.getName(), false);
                                    break;
                                }
                            }
                            i++;
                        }
                    }
                }
            }
        });

        // Name plate: frame image and centred localized name share the same bounds.
        Image itemInfo = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
        itemInfo.setBounds(170, 76f, 205f, 34f);
        heroDeatilTbl.addActor(itemInfo);
        Label heroName = new Label(GameUtils.getLocale().get("hero." + id), GameUtils.getLabelStyleDefaultTextKo2());
        heroName.setBounds(170f, 76f, 205f, 34f);
        heroName.setWidth(205f);
        heroName.setAlignment(Align.center);
        heroDeatilTbl.addActor(heroName);

        char attackType = jsonValue.getChar("attackType");
        Image atkimg = new Image(GameUtils.getAtlas("icon").findRegion("attack" + attackType));
        atkimg.setWidth(25f);
        atkimg.setHeight(25f);
        atkimg.setPosition(170f, 28f);
        heroDeatilTbl.addActor(atkimg);

        // Attack is shown with grouping separators, for example 12345 as "12,345"; sort strips
        // these commas again.
        Label atkTxt = new Label(String.format(Locale.KOREA, "%,d", atk), GameUtils.getLabelStyleNum1());
        atkTxt.setName("attackTxt_" + id);
        atkTxt.setPosition(205f, 29f);
        heroDeatilTbl.addActor(atkTxt);

        // Only 'H' rows have an item slot; with no item stored, empty images are still added under
        // their names so itemRefresh can fill them later.
        if (heroType == 'H') {
            Image itemPanelImg;
            Image specItem;
            String item = cursor.getString("itemId");
            if (item != null) {
                String itemId = encryptUtils.decryptAES(item);
                char heroGrade = itemJson.get(itemId).getChar("itemGrade");
                itemPanelImg = new Image(GameUtils.getAtlas("item").findRegion("item" + heroGrade));
                specItem = new Image(GameUtils.getAtlas("item").findRegion(itemId));
            } else {
                itemPanelImg = new Image();
                specItem = new Image();
            }
            itemPanelImg.setName("itemPanel_" + id);
            specItem.setName("itemImg_" + id);
            itemPanelImg.setBounds(325, 20, 50, 50);
            specItem.setBounds(330, 25, 40, 40);
            specItem.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Image temp = (Image) event.getTarget();
                    // An empty slot has no drawable, so clicks on it do nothing; a filled one
                    // hides this window and opens the detail view on tab '3'.
                    if (temp.getDrawable() != null) {
                        setVisible(false);
                        showHeroDetail(id, '3', 'A');
                    }
                }
            });
            heroDeatilTbl.addActor(itemPanelImg);
            heroDeatilTbl.addActor(specItem);
        }
        ImageButton levelUpBtn = new ImageButton(levelUpBtnSytle);
        levelUpBtn.setName("btn_" + id);
        // Cached before any level-up so refresh can price this row at once.
        levelData.put(id, lv);
        levelUpBtn.setBounds(385, 10, 160, 110);
        buyBtnArray.add(levelUpBtn);
        heroDeatilTbl.addActor(levelUpBtn);
        final Label levelUpTxt = new Label(GameUtils.getLocaleStr("other.levelup"), GameUtils.getLabelStyleDefaultTextKo());
        // An unbought magic scroll shows a buy label, a jewel icon and its JSON "buy" price
        // instead of the gold price.
        if (heroType == 'M' && !isCall.equals("Y")) {
            levelUpTxt.setText(GameUtils.getLocaleStr("other.buy"));
        }
        levelUpTxt.setName("levelUpTxt_" + id);
        levelUpTxt.setPosition(0f, 65f);
        levelUpTxt.setWidth(160);
        levelUpTxt.setAlignment(Align.center);
        levelUpBtn.addActor(levelUpTxt);

        String imgType = "icon_gold";
        if (heroType == 'M' && !isCall.equals("Y")) {
            imgType = "icon_jewel";
        }

        final Image levelUpImg = new Image(GameUtils.getAtlas("icon").findRegion(imgType));
        levelUpImg.setName("levelUpImg_" + id);
        levelUpImg.setPosition(7f, 23f);
        levelUpBtn.addActor(levelUpImg);

        int levelPrice = levelUpBtnCost;
        if (heroType == 'M' && !isCall.equals("Y")) {
            levelPrice = jsonValue.getInt("buy");
        }

        final Label levelUpGoldTxt = new Label(String.format(Locale.KOREA, "%,d", levelPrice), GameUtils.getLabelStyleNum1());
        levelUpGoldTxt.setName("levelUpGoldTxt_" + id);
        levelUpGoldTxt.setBounds(30f, 23f, 130f, 30f);
        levelUpGoldTxt.setAlignment(Align.center);

        levelUpBtn.addActor(levelUpGoldTxt);
        // The x10 button shares the level-up style and starts hidden; heroLevelUp reveals it only
        // when a ten-level step is affordable.
        final ImageButton levelUpNextBtn = new ImageButton(levelUpBtnSytle);
        levelUpNextBtnData.put(id, levelUpNextBtn);
        levelUpNextBtn.setBounds(315f, 20, 60, 45);
        levelUpNextBtn.setVisible(false);

        Label levelUpNextTxt = new Label("x10", GameUtils.getLabelStyleNum1());
        levelUpNextTxt.setBounds(0, 0, 60, 50f);
        levelUpNextTxt.setAlignment(Align.center);
        levelUpNextBtn.addActor(levelUpNextTxt);
        levelUpNextBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final ImageButton levelUpNextBtn = (ImageButton) actor;
                // Asks for ten levels; heroLevelUp falls back to one level when ten would pass the
                // prestige cap.
                heroLevelUp(10, levelUpNextBtn, id, levelTxt, levelUpGoldTxt, atkTxt, levelUpTxt, levelUpImg, jsonValue, relicPower);
            }
        });
        heroDeatilTbl.addActor(levelUpNextBtn);

        // At maximum level the button shows "MAX" with a crown and stops taking touches.
        if (lv >= GameUtils.HERO_MAX_LEVEL) {
            levelUpImg.setVisible(false);
            levelUpTxt.setText("");
            levelUpGoldTxt.setText("MAX");
            levelUpBtn.setTouchable(Touchable.disabled);
            Image crown = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
            crown.setPosition(7f, 27);
            levelUpBtn.addActor(crown);
        } else if (heroType != 'M' && lv >= prestige) {
            levelUpTxt.setText(GameUtils.getLocaleStr("other.prestige"));
            levelUpTxt.setY(45);
            levelUpGoldTxt.setText("");
            levelUpImg.setVisible(false);
        }

        levelUpBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                final ImageButton levelUpBtn = (ImageButton) actor;
                int level;
                if (heroType == 'M') {
                    // For magic scrolls, level 0 means not yet bought; a click then buys the
                    // scroll instead of levelling it.
                    level = levelData.get(id);
                    if (level <= 0) {
                        try {
                            int buyHero = jsonValue.getInt("buy");
                            // Spends the jewel price, then stores level 1 and isCall "Y" together,
                            // so init and setDataTbl treat the scroll as bought from now on.
                            DataManager.getInstance().setJewel(false, buyHero);
                            TextManager.getInstance().refreshLabelJewel();
                            DataManager.getInstance().updateHeroUpdate("level", encryptUtils.encryptAES("1"), "isCall", encryptUtils.encryptAES("Y"), GameUtils.encryptHeroId.get(id));
                            levelData.put(id, 1);
                            levelUpTxt.setText(GameUtils.getLocaleStr("other.levelup"));
                            levelUpImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("icon_gold")));
                            JsonValue heroType2 = DataManager.getInstance().getHeroLevelTbl().get(1);
                            // Attack at level 1 is the level-table "totPower3" plus the scroll's
                            // base "power"; for example 30 and 100 give "130".
                            int totalAtk2 = heroType2.getInt("totPower3");
                            final int power = jsonValue.getInt("power");
                            int totalAtk = power + totalAtk2;
                            levelTxt.setText("Lv 1");
                            levelUpGoldTxt.setText(String.format(Locale.KOREA, "%,d", heroType2.getInt("gold")));
                            atkTxt.setText(String.format(Locale.KOREA, "%,d", totalAtk));
                            // Reveals the checkbox hidden while the scroll was unbought.
                            Actor temp = scrollPane.findActor(id + "_checkbox");
                            if (temp != null) {
                                temp.setVisible(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SoundManager.getInstance().playSound("click1");
                        refresh();
                    } else {
                        // Bought scrolls level up with a relic power of 0.
                        heroLevelUp(1, levelUpBtn, id, levelTxt, levelUpGoldTxt, atkTxt, levelUpTxt, levelUpImg, jsonValue, 0);
                    }
                } else {
                    heroLevelUp(1, levelUpBtn, id, levelTxt, levelUpGoldTxt, atkTxt, levelUpTxt, levelUpImg, jsonValue, relicPower);
                }
            }
        });
        return heroDeatilTbl;
    }

    /**
     * Updates an open row after an item change: atk is the new attack text; for 'H' rows the slot
     * images follow the item, unless the item's type is 'A'. A missing row is ignored.
     */
    public void itemRefresh(String id, ItemActor itemActor, String atk) {

        Table id_table = findActor("tbl_" + id);
        if (id_table != null) {

            Label attackTxt = id_table.findActor("attackTxt_" + id);
            if (attackTxt != null) {
                attackTxt.setText(atk);
            }
            if (heroJson.get(id).getChar("heroType") == 'H' && itemActor.itemType != 'A') {
                Image itemPanelImg = id_table.findActor("itemPanel_" + id);
                Image itemImg = id_table.findActor("itemImg_" + id);
                String itemId = itemActor.itemId;
                if (itemPanelImg != null && itemImg != null) {
                    // No item id, or an item that is not equipped, empties both slot images.
                    if (itemId == null || !itemActor.isEquip) {
                        itemPanelImg.setDrawable(null);
                        itemImg.setDrawable(null);
                    } else {
                        itemPanelImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + itemJson.get(itemId).getChar("itemGrade"))));
                        itemImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(itemId)));
                    }

                }
            }
        }
    }

    /**
     * Levels one unit by 1 or 10, spending gold, and updates its row's labels. The unit's current
     * state is read back from the database, not from levelData, so the stored level is the source
     * of truth. relicPower is added to the displayed attack but not stored. The effect, sound and
     * refresh at the end run on every path without an early return.
     */
    public void heroLevelUp(int levelUpCount, final ImageButton btn, final String heroId, final Label levelTxt, final Label levelUpGoldTxt, final Label atkTxt, final Label levelUpTxt, final Image levelUpImg, final JsonValue jsonValue, final int relicPower) {
        try {
            DatabaseCursor cursor = DataManager.getInstance().getHeroInfo(GameUtils.encryptHeroId.get(heroId));
            int itemPower = 0;
            int itemPower2 = 0;
            int heroLv;
            int itemLv;
            int itemGrade;
            int prestigeLevel;
            int prestigeMax;
            int newlv;

            long hasGold;
            long levelGold;
            if (cursor.next()) {
                heroLv = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));
                prestigeLevel = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("prestige")));
                prestigeMax = GameUtils.PRESTIGE_MAX_LEVEL[prestigeLevel];
                char heroType = heroJson.get(heroId).getChar("heroType");
                // Magic scrolls use the last, highest cap, so they never stop for prestige before
                // that.
                if (heroType == 'M') {
                    prestigeMax = GameUtils.PRESTIGE_MAX_LEVEL[GameUtils.PRESTIGE_MAX_LEVEL.length - 1];
                }

                // At the prestige cap, below maximum and not a magic scroll: opens the prestige
                // dialog, created on first use, instead of spending gold.
                if (heroLv >= prestigeMax && heroLv < GameUtils.HERO_MAX_LEVEL && heroType != 'M') {
                    if (heroPrestigeDialog == null) {
                        Window.WindowStyle wSt = new Window.WindowStyle();
                        wSt.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        wSt.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board1")));
                        wSt.stageBackground = GameUtils.stageBackGround();
                        heroPrestigeDialog = new HeroPrestigeDialog("", wSt, mapDialog, this);
                    }
                    ImageButton button = btn;
                    // From the x10 button, the main level-up button of the row is looked up by
                    // name, so the prestige dialog always gets the main button.
                    if (levelUpCount != 1) {
                        button = (ImageButton) findActor("btn_" + heroId);
                    }
                    heroPrestigeDialog.init(heroId, prestigeLevel, jsonValue.getChar("heroType"), button);
                    heroPrestigeDialog.show(getStage(), null);
                    heroPrestigeDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 300, 500f, 600f);
                    return;
                }

                boolean isLevelUpTen = false;
                if (levelUpCount >= 10) {
                    isLevelUpTen = true;
                }
                newlv = 0;

                // Ten levels are given only when they fit under the cap; for example at level 37
                // with a cap of 40, 47 exceeds 40, so one level is given and the count drops to 1.
                if (levelUpCount >= 10 && (heroLv + 10) <= prestigeMax) {
                    levelUpCount = 10;
                    newlv = heroLv + 10;
                } else {
                    newlv = heroLv + 1;
                    levelUpCount = 1;
                }

                // Item power sums both item slots; an item above level 10 also adds its stored
                // transcendence bonus when that is non-empty.
                String itemId = cursor.getString("itemId");
                if (itemId != null) {
                    itemGrade = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("powerGrade")));
                    itemLv = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("itemLevel")));

                    itemPower = DataManager.getInstance().getItemPower(encryptUtils.decryptAES(itemId), itemLv, itemGrade);
                    if (itemLv > 10) {
                        String effectPower = encryptUtils.decryptAES(cursor.getString("transcendencePower"));
                        if (effectPower != null && !effectPower.equals("")) {
                            itemPower = itemPower + Integer.parseInt(effectPower);
                        }
                    }
                }
                itemId = cursor.getString("itemId2");
                if (itemId != null) {
                    itemGrade = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("powerGrade2")));
                    itemLv = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("itemLevel2")));
                    itemPower2 = DataManager.getInstance().getItemPower(encryptUtils.decryptAES(itemId), itemLv, itemGrade);
                    itemPower = itemPower + itemPower2;
                    if (itemLv > 10) {
                        String effectPower = encryptUtils.decryptAES(cursor.getString("transcendencePower2"));
                        if (effectPower != null && !effectPower.equals("")) {
                            itemPower = itemPower + Integer.parseInt(effectPower);
                        }
                    }
                }
                if (isLevelUpTen && newlv >= prestigeMax) {
                    newlv = prestigeMax;
                }
                // Price comes from the row for the level before the upgrade: "nextGold" for a
                // ten-level step and "gold" for one.
                JsonValue heroJsonTemp = DataManager.getInstance().getHeroLevelTbl().get(heroLv);
                hasGold = Long.parseLong(DataManager.getInstance().getGold(false));
                levelGold = 0;
                if (levelUpCount >= 10) {
                    levelGold = heroJsonTemp.getInt("nextGold");
                } else {
                    levelGold = heroJsonTemp.getInt("gold");
                }
                // Not enough gold: shows a message and returns before anything is spent or saved.
                if (levelGold > hasGold) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.gold"));
                    HeroDialog.this.getStage().addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                    return;
                }
                DataManager.getInstance().setGold(false, levelGold);
                TextManager.getInstance().refreshLabelGold();

                // The new level is stored encrypted, then the quest counter is advanced by the
                // number of levels gained, 1 or 10.
                DataManager.getInstance().updateHeroUpdate("level", encryptUtils.encryptAES(Integer.toString(newlv)), GameUtils.encryptHeroId.get(heroId));
                QuestManager.getInstance().setQuestData('U', levelUpCount);
                levelData.put(heroId, newlv);

                JsonValue heroType2 = DataManager.getInstance().getHeroLevelTbl().get(newlv);
                int totalAtk2 = 0;
                // Each type reads its own total-power column from the new level's row: "totPower2"
                // for towers and pets, "totPower3" for magic scrolls, "totPower" otherwise.
                if (heroType == 'B' || heroType == 'T' || heroType == 'P') {
                    totalAtk2 = heroType2.getInt("totPower2");
                } else if (heroType == 'M') {
                    totalAtk2 = heroType2.getInt("totPower3");
                } else {
                    totalAtk2 = heroType2.getInt("totPower");
                }
                final int power = jsonValue.getInt("power");
                // Shown attack is table power plus base "power", item power and relic power; for
                // example 500, 100, 40 and 10 give "650".
                int totalAtk = totalAtk2 + power + itemPower + relicPower;

                levelTxt.setText("Lv " + newlv);
                // The price label now shows the one-level cost for the new level.
                levelUpGoldTxt.setText(String.format(Locale.KOREA, "%,d", heroType2.getInt("gold")));
                atkTxt.setText(String.format(Locale.KOREA, "%,d", totalAtk));

                if (newlv >= GameUtils.HERO_MAX_LEVEL) {
                    levelUpImg.setVisible(false);
                    levelUpTxt.setText("");
                    levelUpGoldTxt.setText("MAX");
                    Image crown = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
                    crown.setPosition(7f, 27);
                    // After a single level the clicked button is the main one; after the x10 step
                    // the crown and lock go onto the main button found by name.
                    if (!isLevelUpTen && levelUpCount == 1) {
                        btn.setTouchable(Touchable.disabled);
                        btn.addActor(crown);
                    } else {
                        ImageButton levelUpBtn = (ImageButton) findActor("btn_" + heroId);
                        if (levelUpBtn != null) {
                            levelUpBtn.setTouchable(Touchable.disabled);
                            levelUpBtn.addActor(crown);
                        }
                    }
                } else {
                    if (newlv >= prestigeMax && heroType != 'M') {
                        levelUpTxt.setText(GameUtils.getLocaleStr("other.prestige"));
                        levelUpTxt.setY(45);
                        levelUpGoldTxt.setText("");
                        levelUpImg.setVisible(false);
                    }
                    // After a single level that leaves at least 10 levels below the cap, the x10
                    // button is shown for 7 seconds if the balance read before paying covered the
                    // pre-level row's "nextGold".
                    if (!isLevelUpTen && levelUpCount == 1 && newlv <= prestigeMax - 10) {
                        ImageButton levelUpNextBtn = levelUpNextBtnData.get(heroId);
                        if (levelUpNextBtn != null && !levelUpNextBtn.isVisible()) {
                            if (hasGold >= heroJsonTemp.getInt("nextGold")) {
                                levelUpNextBtn.setVisible(true);
                                final ImageButton levelUpNextBtn2 = levelUpNextBtn;
                                levelUpNextBtn.addAction(Actions.delay(7, Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        levelUpNextBtn2.setVisible(false);
                                    }
                                })));
                            }
                        }
                    }
                }
            }
            SoundManager.getInstance().playSound("click1");

            // Adds the level-up effect to this unit's row in whichever pane is visible; the effect
            // is tracked in poolArray so hide can free it.
            if (scrollPaneHero.isVisible()) {
                LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
                levelupEffect.init(42f, 12f, '1');
                ((Table) scrollPaneHero.findActor("tbl_" + heroId)).addActor(levelupEffect);
                if (GameUtils.poolArray != null) {
                    GameUtils.poolArray.add(levelupEffect);
                }
            } else if (scrollPaneTower.isVisible()) {
                LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
                levelupEffect.init(42f, 12f, '1');
                ((Table) scrollPaneTower.findActor("tbl_" + heroId)).addActor(levelupEffect);
                if (GameUtils.poolArray != null) {
                    GameUtils.poolArray.add(levelupEffect);
                }
            } else if (scrollPanePet.isVisible()) {
                LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
                levelupEffect.init(42f, 12f, '1');
                ((Table) scrollPanePet.findActor("tbl_" + heroId)).addActor(levelupEffect);
                if (GameUtils.poolArray != null) {
                    GameUtils.poolArray.add(levelupEffect);
                }
            } else if (scrollPaneMagic.isVisible()) {
                LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
                levelupEffect.init(42f, 12f, '1');
                ((Table) scrollPaneMagic.findActor("tbl_" + heroId)).addActor(levelupEffect);
                if (GameUtils.poolArray != null) {
                    GameUtils.poolArray.add(levelupEffect);
                }
            }

            refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the board actor for an id from the shared mainHeroData cache, creating and caching
     * it on first request; select is not used. "magicScroll" ids skip mainInit, and "tesla" ids
     * get fixed offsets, with "tesla0" and "tesla3" set apart.
     */
    private HeroActor getMapHeroPos(int select, String key) {
        if (mainHeroData.get(key) != null) {
            return mainHeroData.get(key);
        }
        final HeroActor heroActor = new HeroActor();

        heroActor.setName(key);
        if (!key.startsWith("magicScroll")) {
            heroActor.mainInit(00, 00,key);
        }
        if (key.startsWith("tesla")) {
            if (key.equals("tesla0")) {
                heroActor.setPosition(-20, -70);
            } else if (key.equals("tesla3")) {
                heroActor.setPosition(-10, -70);
            } else {
                heroActor.setY(-25);
            }
        }
        mainHeroData.put(key, heroActor);
        return heroActor;
    }

    /**
     * Decides whether a unit type may sit on a panel index: 'H' with attackType 'B' takes 4 or
     * below, 'H' with 'A' takes 5 or 6, "tesla" towers take 9, "magic1" 10, "magic2" 11, other 'T'
     * units 7 or 8, and 'P' units 12. 'B' and 'M' units are never accepted.
     */
    private boolean ischeckHeroPostion(final int select, char heroType, JsonValue jsonValue) {
        boolean isAttackType = false;
        if (heroType == 'H') {

            if ((jsonValue.getChar("attackType") == 'B') && (select <= 4)) {
                isAttackType = true;
            } else if ((jsonValue.getChar("attackType") == 'A') && (select > 4 && select < 7)) {
                isAttackType = true;
            }
        } else if (heroType == 'T') {
            if (jsonValue.name.startsWith("tesla")) {
                if (select == 9) {
                    isAttackType = true;
                }
            } else if (jsonValue.name.equals("magic1")) {
                if (select == 10) {
                    isAttackType = true;
                }
            } else if (jsonValue.name.equals("magic2")) {
                if (select == 11) {
                    isAttackType = true;
                }
            } else if (select > 6 && select < 9) {
                isAttackType = true;
            }
        } else if (heroType == 'P') {
            if (select == 12) {
                isAttackType = true;
            }
        }
        return isAttackType;
    }

    /**
     * Writes the slot value to the active deck's column for this unit, or "" when isMove is false,
     * which removes the unit from that deck; a failing write shows an error message.
     */
    private void setHeroPositon(String id, String value, boolean isMove) {
        try {

            String move = "";
            if (isMove) {
                move = value;
            }
            DataManager.getInstance().updateHeroUpdate(DataManager.getInstance().getBatch(), move, GameUtils.encryptHeroId.get(id));
        } catch (Exception e) {
            e.printStackTrace();
            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.error01"));
            HeroDialog.this.getStage().addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
        }
    }

    /**
     * Chooses the placement error message by slot range: 0, 1 to 4, 5 to 6, 12 and above, and a
     * fallback for 7 to 11 (or negatives).
     */
    public void errorShowMessage(final int select) {
        if (select == 0) {
            ToastMessage toastMessage;
            toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.heroPostion"));
            HeroDialog.this.getStage().addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
        } else if (select >= 1 && select <= 4) {
            ToastMessage toastMessage;
            toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.heroB1"));
            HeroDialog.this.getStage().addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
        } else if (select >= 5 && select <= 6) {
            ToastMessage toastMessage;
            toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.heroA1"));
            HeroDialog.this.getStage().addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
        } else if (select >= 12) {
            ToastMessage toastMessage;
            toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.heroD1"));
            HeroDialog.this.getStage().addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
        } else {
            ToastMessage toastMessage;
            toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.heroC1"));
            HeroDialog.this.getStage().addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
        }

    }

    /**
     * Plain show leaves mainPanelIndex unchanged, which hide has reset to "", so checkbox
     * placement uses the free-slot search.
     */
    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSoundUiClick();
        return super.show(stage, action);
    }

    /**
     * Opens the dialog for a chosen board panel: mainPanelIndex must be numeric. An occupied panel
     * opens the occupant's tab and scrolls to its row; an empty one picks the tab by index, with 1
     * to 6 giving heroes, 12 and above pets, and 0 or 7 to 11 towers.
     */
    public Dialog show(Stage stage, Action action, String mainPanelIndex, Image selectPanelImg) {
        this.mainPanelIndex = mainPanelIndex;
        this.selectPanelImg = selectPanelImg;
        Dialog result = super.show(stage, action);
        boolean isHeroTabCheck = false;
        MainPanelActor mainP = mainHeroPanel.get(Integer.parseInt(mainPanelIndex));
        if (mainP != null && mainP.panelHeroActor != null) {
            isHeroTabCheck = true;
            Actor act = findActor("tbl_" + mainP.panelHeroActor.getName());
            if (act != null) {
                if (heroJson.get(mainP.panelHeroActor.getName()).getChar("heroType") == 'H') {
                    tab1.setChecked(true);
                    scrollPaneHero.scrollTo(0f, act.getY(), 380, 350f);
                } else if (heroJson.get(mainP.panelHeroActor.getName()).getChar("heroType") == 'P') {
                    tab3.setChecked(true);
                    scrollPanePet.scrollTo(0f, act.getY(), 380, 350f);
                } else {
                    tab2.setChecked(true);
                    scrollPaneTower.scrollTo(0f, act.getY(), 380, 350f);
                }
            }
        }

        if (!isHeroTabCheck) {
            if (Integer.parseInt(mainPanelIndex) <= 6 && Integer.parseInt(mainPanelIndex) > 0) {
                tab1.setChecked(true);
            } else if (Integer.parseInt(mainPanelIndex) >= 12) {
                tab3.setChecked(true);
            } else {
                tab2.setChecked(true);
            }
        }
        return result;
    }

    @Override
    public void hide(Action action) {
        // Clears the chosen slot so the next plain show falls back to the free-slot search.
        mainPanelIndex = "";
        if (selectPanelImg != null && selectPanelImg.isVisible()) {
            selectPanelImg.setVisible(false);
        }
        if (sortTbl != null && sortTbl.getStage() != null) {
            sortSetBtn.setChecked(false);
            sortTbl.remove();
        }
        // Frees every pooled effect and message and detaches it from the stage. Iterating from the
        // end keeps removeIndex from shifting entries still to be visited.
        if (GameUtils.poolArray != null) {
            int i = GameUtils.poolArray.size;
            while (--i >= 0) {
                ActorPool actorPool = (ActorPool) GameUtils.poolArray.get(i);
                Pools.free(actorPool);
                if (actorPool instanceof Actor) {
                    ((Actor) actorPool).remove();
                }
                if (GameUtils.poolArray != null) {
                    GameUtils.poolArray.removeIndex(i);
                }
            }
        }
        super.hide(action);
    }

    /**
     * Brings a unit's row in line with the database: an existing row gets its stars and reinforce
     * level rebuilt; a missing row is built and appended to its type's list. Magic scrolls are
     * skipped.
     */
    public void heroRefresh(String id) {
        if (id.startsWith("magicScroll")) {
            return;
        }

        try {
            DatabaseCursor cursor = DataManager.getInstance().getHeroInfo(GameUtils.encryptHeroId.get(id));

            if (cursor.next()) {
                Table table = findActor("tbl_" + id);
                if (table != null) {
                    Table star = table.findActor("starTbl_" + id);
                    Label attackTxt = table.findActor("attackTxt_" + id);
                    Label reinforceTxt = table.findActor("reinforceTxt_" + id);
                    int heroGrade = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("grade")));
                    int heroReinforce = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("reinforce")));
                    star.clear();
                    GameUtils.getHroStar(star, heroGrade);
                    reinforceTxt.setText("+" + heroReinforce);

                } else {

                    char heroType = heroJson.get(id).getChar("heroType");
                    if (heroType == 'H') {
                        sortHeros = sortHeros + "," + id;
                        // New rows get isCall "", which only matters for magic scrolls, and those
                        // never reach here.
                        tblHeroScroll.add(setDataTbl(cursor, id, scrollPaneHero, "")).width(565f).height(130f).padBottom(2f).row();
                    } else if (heroType == 'P') {
                        sortPets = sortPets + "," + id;
                        tblPetScroll.add(setDataTbl(cursor, id, scrollPanePet, "")).width(565f).height(130f).padBottom(2f).row();
                    } else {
                        sortTowers = sortTowers + "," + id;
                        tblTowerScroll.add(setDataTbl(cursor, id, scrollPaneTower, "")).width(565f).height(130f).padBottom(2f).row();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure hides the dialog and stores null under "heroDialog" in mapDialog.
            hide(null);
            mapDialog.put("heroDialog", null);
        }
    }

    /**
     * Creates the evolution dialog on first use, then re-initialises it for this unit's gradeType
     * each time and places it near the centre of the screen.
     */
    public void showHeroEvolutionDialog(String id) {
        if (heroEvolutionDialog == null) {
            Window.WindowStyle wSt = new Window.WindowStyle();
            wSt.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
            wSt.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Small_parchment")));
            wSt.stageBackground = GameUtils.stageBackGround();
            heroEvolutionDialog = new HeroEvolutionDialog("", wSt);
        }
        heroEvolutionDialog.init(id, heroJson.get(id).getChar("gradeType"));
        heroEvolutionDialog.show(getStage(), null);
        heroEvolutionDialog.setBounds(Assets.WIDTH / 2 - 150, Assets.HEIGHT / 2 - 180, 280f, 360f);
    }

    /**
     * Opens the shared detail view for id, giving it every unit id in list order. tab picks the
     * detail page and attack is passed through unchanged.
     */
    public void showHeroDetail(String id, char tab, char attack) {
        // If no order was built yet, it is rebuilt from buyBtnArray in build order, with every
        // type other than 'H' and 'P' going into the tower list.
        if (sortHeros.length() == 0) {
            sortHeros = "";
            sortPets = "";
            sortTowers = "";
            for (int i = 0; i < buyBtnArray.size; i++) {
                String srt = buyBtnArray.get(i).getName().replace("btn_", "");
                if (heroJson.get(srt).getChar("heroType") == 'H') {
                    sortHeros = sortHeros + "," + srt;
                } else if (heroJson.get(srt).getChar("heroType") == 'P') {
                    sortPets = sortPets + "," + srt;
                } else {
                    sortTowers = sortTowers + "," + srt;
                }

            }
        }
        // The order is heroes, then towers, then pets: for example ",h1,h2", ",t1" and ",p1" join
        // into ",h1,h2,t1,p1".
        GameUtils.showHeroDetail(id, mapDialog, getStage(), sortHeros + sortTowers + sortPets, tab, attack);
    }
}
