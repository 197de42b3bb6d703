/*
 * Runs a dialog with two modes for upgrading an item. In synthesis mode (any type other than 'T'),
 * the main item and four more items of the same grade are consumed for gold to produce one result
 * item. In transcendence mode ('T'), one extra item plus gold and jewels raise the main item's
 * level by one and add a flat power bonus. init must run before each showing: it stores the item,
 * the shared inventory map and the mode, lays out the left panel, picks the result id, and fills
 * the right-hand list with selectable materials. Which items are selected is held in the names of
 * the slot Images. The action button spends currency, writes to the database and sets isSynthes,
 * after which draw plays the effect, refreshes the parent ItemInfoDialog and closes the dialog.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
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
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.ItemActor;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * One instance serves every opening, so each widget that differs by mode or item is reset in init
 * or hide rather than rebuilt.
 */
public class ItemSynthesisDialog extends WindowDialog {
    /**
     * Main item being upgraded. After a transcendence its level, transcendencePower and power
     * fields are overwritten in place, so any other holder of this actor sees the new values.
     */
    private ItemActor itemActor;
    /**
     * The inventory map passed to init, keyed by item id. Consumed items are removed from this
     * same map object, so the caller's map loses them as well.
     */
    private LinkedHashMap<String, ItemActor> itemData;

    /**
     * Grade of the main item, copied in init; it selects the synthesis gold cost both in init and
     * in the button handler.
     */
    private char mainItemGrade = 'A';
    /**
     * Upper bound checked in the transcendence handler; a current level at or above it makes the
     * button do nothing.
     */
    private final int MAX_TRANSCENDENCE_CNT = 25;

    /**
     * Parent dialog. It is refreshed after materials are consumed and shown again or hidden when
     * this dialog ends.
     */
    ItemInfoDialog itemInfoDialog;

    Table leftTbl;
    Image synthesPnael; // 합성, 초월 이펙트용
    Image synthesImg;   // 합성, 초월 이펙트용
    Label synthesItemLabel; // 합성, 초월 이펙트용

    Image mainPanel;    // 아이템
    Image mainImg;      // 아이템
    Label itemLevel;
    Image mainGradePanel;   // 아이템 + 0
    Image mainGradeImg;     // 아이템 + 0
    private Label mainGradeLevel;
    private Image plusImg1;

    /**
     * Gold cost row. init moves it to y 225 in synthesis mode and y 215 in transcendence mode,
     * where the jewel row sits below it.
     */
    Table goldTbl;
    Label goldTxt;

    private Image plusImg2;
    /**
     * Four material slots. The name of each subImg holds the id of the item placed in it and is
     * empty when the slot is free; the button handler, the list click listener and hide all read
     * or reset these names.
     */
    Image subPanel1;
    Image subImg1;
    Image subPanel2;
    Image subImg2;
    Image subPanel3;
    Image subImg3;
    Image subPanel4;
    Image subImg4;

    private Label helpLabel;
    Table subPanel;
    private ImageTextButton cencelBtn;
    private ImageTextButton synthesisBtn;

    /**
     * True while the result effect plays. draw hides the content table during that time and clears
     * the flag when the effect ends.
     */
    public boolean isSynthes = false;
    /**
     * Twelve frames built in the constructor at 0.08 s each, so isAnimationFinished turns true
     * once effectTime reaches 0.96 s.
     */
    Animation<TextureRegion> effect;
    /**
     * Time spent in the sprite animation phase; reset to zero on each button press.
     */
    private float effectTime = 0f;
    /**
     * Time spent after the animation finished; the dialog closes once this reaches 1.5 s.
     */
    private float synthesTime = 0f;
    /**
     * Makes the finishing sound and level-up effect fire only on the first frame after the
     * animation ends.
     */
    private boolean isSound = false;

    private char type = 'S';    //  S는 합성, T는 초월

    /**
     * JSON record of the result id; only its itemGrade is read, to choose the frame drawn around
     * the result image.
     */
    private JsonValue synthesItem;

    private int randomDamage = 0;   // 초월 랜덤값
    private String synthesId = "";  // 결과 아이템 id

    // 초월
    Label ranomPoserLabel;  // 합성, 초월 이펙트용
    /**
     * The transcendence-only widgets from here down are created lazily, the first time init runs
     * in 'T' mode, and are hidden again by init in synthesis mode.
     */
    Label jewelTxt;
    Image iconJewel;
    private Label beforeDamageLabel;
    private Image afterArrow;
    private  Label afterDamageLabel;

    /**
     * Builds every widget once. The left board places actors at absolute positions inside a
     * 455x500 area. The right board holds the material list and the two buttons. synthesPnael,
     * synthesImg and synthesItemLabel are added to no table; draw paints them itself.
     */
    public ItemSynthesisDialog(String title, Window.WindowStyle windowStyle, final ItemInfoDialog itemInfoDialog) {
        super(title, windowStyle);

        this.itemInfoDialog = itemInfoDialog;

        Table mainTbl = new Table();

        leftTbl = new Table();
        leftTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("item_board"))));
        Table rightTbl = new Table();
        rightTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("item_board2"))));

        synthesPnael = new Image();
        // An empty name marks an image that shows nothing yet. init compares these names with ids
        // before it replaces a drawable.
        synthesPnael.setName("");
        // Centers a 100x100 box on the screen; the 80x80 item image below is inset by 10 on each
        // side, so both share the same center.
        synthesPnael.setBounds(Assets.WIDTH / 2 - 50, Assets.HEIGHT / 2 - 50, 100, 100);
        synthesImg = new Image();
        synthesImg.setName("");
        synthesImg.setBounds(Assets.WIDTH / 2 - 40, Assets.HEIGHT / 2 - 40, 80, 80);
        synthesItemLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo());
        synthesItemLabel.setBounds(Assets.WIDTH / 2 - 50, Assets.HEIGHT / 2 - 48, 100, 20);
        synthesItemLabel.setAlignment(Align.center);

        // 재료 아이템
        mainPanel = new Image();
        mainPanel.setName("");
        mainPanel.setBounds(80, 320, 100, 100);
        leftTbl.addActor(mainPanel);
        mainImg = new Image();
        mainImg.setName("");
        mainImg.setBounds(90, 330, 80, 80);
        leftTbl.addActor(mainImg);
        // Starting text only; init writes a level here only in transcendence mode.
        itemLevel = new Label("+10", GameUtils.getLabelStyleNum2());
        itemLevel.setPosition(140, 330);
        leftTbl.addActor(itemLevel);

        Image arrowImg = new Image(GameUtils.getAtlas("icon").findRegion("arrow"));
        arrowImg.setPosition(215, 350);
        leftTbl.addActor(arrowImg);

        // 결과값 아이템
        mainGradePanel = new Image();
        mainGradePanel.setName("");
        mainGradePanel.setBounds(275, 320, 100, 100);
        leftTbl.addActor(mainGradePanel);
        mainGradeImg = new Image();
        mainGradeImg.setName("");
        mainGradeImg.setBounds(285, 330, 80, 80);
        leftTbl.addActor(mainGradeImg);
        mainGradeLevel = new Label("+0", GameUtils.getLabelStyleNum2());
        mainGradeLevel.setPosition(335, 330);
        leftTbl.addActor(mainGradeLevel);

        // Both plus icons are visible only in synthesis mode.
        plusImg1 = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
        plusImg1.setPosition(205, 270);
        leftTbl.addActor(plusImg1);

        // The gold icon and cost text sit in a 420-wide row; goldTxt is filled in by init for the
        // current mode.
        goldTbl = new Table();
        Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
        goldTxt = new Label("", GameUtils.getLabelStyleNum2());
        goldTxt.setAlignment(Align.left);
        goldTbl.add(goldImg).padRight(5);
        goldTbl.add(goldTxt).width(100);
        goldTbl.setBounds(20, 225, 420, 30);
        leftTbl.addActor(goldTbl);

        plusImg2 = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
        plusImg2.setPosition(205, 170);
        leftTbl.addActor(plusImg2);

        // Material slots are 105 px apart starting at x 20, each with the same panel region
        // whatever the item grade.
        subPanel1 = new Image(GameUtils.getAtlas("item").findRegion("itemPanelA"));
        subPanel1.setName("");
        subPanel1.setBounds(20, 50, 100, 100);
        leftTbl.addActor(subPanel1);
        subImg1 = new Image();
        subImg1.setName("");
        subImg1.setBounds(30, 60, 80, 80);
        leftTbl.addActor(subImg1);
        subPanel2 = new Image(GameUtils.getAtlas("item").findRegion("itemPanelA"));
        subPanel2.setName("");
        subPanel2.setBounds(125, 50, 100, 100);
        leftTbl.addActor(subPanel2);
        subImg2 = new Image();
        subImg2.setName("");
        subImg2.setBounds(135, 60, 80, 80);
        leftTbl.addActor(subImg2);
        subPanel3 = new Image(GameUtils.getAtlas("item").findRegion("itemPanelA"));
        subPanel3.setName("");
        subPanel3.setBounds(230, 50, 100, 100);
        leftTbl.addActor(subPanel3);
        subImg3 = new Image();
        subImg3.setName("");
        subImg3.setBounds(240, 60, 80, 80);
        leftTbl.addActor(subImg3);
        subPanel4 = new Image(GameUtils.getAtlas("item").findRegion("itemPanelA"));
        subPanel4.setName("");
        subPanel4.setBounds(335, 50, 100, 100);
        leftTbl.addActor(subPanel4);
        subImg4 = new Image();
        subImg4.setName("");
        subImg4.setBounds(345, 60, 80, 80);
        leftTbl.addActor(subImg4);

        // A 60% black backdrop drawn under the scroll list, covering nearly the same bounds as the
        // scroll pane.
        Color color = new Color(0, 0, 0, 0.6f);
        Table dimTbl = new Table();
        dimTbl.setBackground(GameUtils.getColoredDrawable(415, 335, color));
        dimTbl.setBounds(20, 80, 415, 335);
        rightTbl.addActor(dimTbl);
        Image exclaimImg = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
        exclaimImg.setPosition(22, 418);
        rightTbl.addActor(exclaimImg);
        helpLabel = new Label(GameUtils.getLocale().get("error.itemSelect"), GameUtils.getLabelStyleDefaultTextKo2());
        helpLabel.setPosition(60, 423);
        helpLabel.setColor(GameUtils.getLabelColor1());
        rightTbl.addActor(helpLabel);

        // Aligned top-left so a short list starts at the top corner; init adds 100x100 cells four
        // to a row.
        subPanel = new Table();
        subPanel.top().left();
        ScrollPane dialogScroll = new ScrollPane(subPanel);
        dialogScroll.setBounds(20, 80, 415, 330);
        rightTbl.addActor(dialogScroll);

        ImageTextButtonStyle btnStyle = new ImageTextButtonStyle();
        btnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        btnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        btnStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
        // Korean uses the default font; other languages load font_10 from the asset manager, and
        // further down their buttons are 120 wide instead of 100 and shifted left.
        if (DataManager.getInstance().getLanguage().equals("ko")) {
            btnStyle.font = Assets.defaultFont;
        } else {
            btnStyle.font = Assets.manager.get(Assets.font_10, BitmapFont.class);
        }

        cencelBtn = new ImageTextButton(GameUtils.getLocale().get("other.cancel"), btnStyle);
        cencelBtn.getLabel().setAlignment(Align.center);
        if (DataManager.getInstance().getLanguage().equals("ko")) {
            cencelBtn.setBounds(230, 20, 100, 60);
        } else {
            cencelBtn.setBounds(190, 20, 120, 60);
        }
        // Cancel only hides the dialog; hide also empties the four material slots.
        cencelBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                hide(null);
            }
        });
        rightTbl.addActor(cencelBtn);

        synthesisBtn = new ImageTextButton("", btnStyle);
        synthesisBtn.getLabel().setAlignment(Align.center);
        if (DataManager.getInstance().getLanguage().equals("ko")) {
            synthesisBtn.setBounds(333, 20, 100, 60);
        } else {
            synthesisBtn.setBounds(313, 20, 120, 60);
        }
        // The branch is chosen by the type stored in init, so the same button performs either
        // transcendence or synthesis.
        synthesisBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                if (type == 'T') {
                    // Transcendence needs a main item, one material in the first slot, and a main
                    // item of grade 'L'. Otherwise a toast repeats the transcendence help text.
                    if (mainImg.getName().length() > 0
                            && subImg1.getName().length() > 0
                            && itemActor.itemGrade == 'L') {
                        try {
                            // The level is stored encrypted, so it is decrypted and parsed. A
                            // failure in either step jumps to the catch below before any currency
                            // is spent.
                            int level = Integer.parseInt(EncryptUtils.getInstance().decryptAES(itemActor.level));
                            // A level of 25 or more returns with no message.
                            if (level >= MAX_TRANSCENDENCE_CNT) {
                                return;
                            } else {
                                int goldCost = getTranscendenceGold(level);
                                int jewelCost = getTranscendenceJewel(level);
                                // Balances arrive as strings and are parsed as long. If either is
                                // short of its cost the press is ignored, although init normally
                                // disables the button in that case already.
                                long gold = Long.parseLong(DataManager.getInstance().getGold(false));
                                long jewel = Long.parseLong(DataManager.getInstance().getJewel(false));
                                if (gold < goldCost || jewel < jewelCost) {
                                    return;
                                }

                                // Resets both timers and the sound flag so draw starts the effect
                                // from its first frame.
                                isSynthes = true;
                                isSound = false;
                                effectTime = 0f;
                                synthesTime = 0f;

                                // The bonus depends only on the current level; for example level
                                // 12 gives 350, shown as "+350" at the screen center.
                                randomDamage = getTranscendenceRandomPower(level);
                                ranomPoserLabel.setText("+" + randomDamage);
                                ranomPoserLabel.setPosition(Assets.WIDTH / 2 - 50, Assets.HEIGHT / 2 - 48);

                                // 재화 소비해야함
                                DataManager.getInstance().setGold(false, goldCost);
                                DataManager.getInstance().setJewel(false, jewelCost);
                                TextManager.getInstance().refreshLabelGold();
                                TextManager.getInstance().refreshLabelJewel();

                                // 쿼리 실행
                                int newLevel = level + 1;
                                int transcendencePower = itemActor.getTranscendencePower() + randomDamage;
                                int totalPower =  DataManager.getInstance().getItemPower(itemActor.itemId, newLevel, itemActor.powerGrade) + transcendencePower;

                                // Level and transcendence power are written encrypted, while
                                // powerTot is written as a plain number.
                                String enHeroLevel = EncryptUtils.getInstance().encryptAES(Integer.toString(newLevel));
                                String enPower = EncryptUtils.getInstance().encryptAES(Integer.toString(transcendencePower));
                                // Two statements are joined in one string: delete the material's
                                // row, then update the main item's row.
                                StringBuffer sql = new StringBuffer();
                                sql.append("delete from item where id = '" + subImg1.getName() + "';")
                                    .append("update item set ")
                                    .append("level='" + enHeroLevel + "'")
                                    .append(",powerTot='" + totalPower + "'")
                                    .append(",transcendencePower='" + enPower + "'")
                                    .append(" where id = '" + itemActor.id + "' ");
                                // 아이템 초기화
                                DataManager.getInstance().updateTranDataInfo(sql.toString());
                                // Mirrors the delete in memory. The material leaves the shared map
                                // and its slot is emptied, so later lists and checks no longer
                                // offer it.
                                itemData.remove(subImg1.getName());
                                subImg1.setName("");
                                subImg1.setDrawable(null);

                                // The actor receives the same encrypted strings that were written,
                                // so later decrypts of its fields match the stored row.
                                itemActor.level = enHeroLevel;
                                itemActor.transcendencePower = enPower;
                                itemActor.power = totalPower;

                                // The parent is refreshed right away, before the effect finishes.
                                itemInfoDialog.heroBatchRefresh();

                                // In transcendence mode synthesId is the main item's own itemId,
                                // so the effect shows the same item with the frame of its grade.
                                synthesPnael.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + synthesItem.getChar("itemGrade"))));
                                synthesImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(synthesId)));

                                SoundManager.getInstance().playSound("itemEffect");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // The toast comes from the libGDX pool and is also recorded in
                        // GameUtils.poolArray.
                        ToastMessage errorMessage = Pools.obtain(ToastMessage.class);
                        errorMessage.init(GameUtils.getLocale().get("error.transcendenceSelect"));
                        getStage().addActor(errorMessage);
                        GameUtils.poolArray.add(errorMessage);
                    }
                } else {
                    // 합성
                    if (mainImg.getName().length() > 0
                        && subImg1.getName().length() > 0
                        && subImg2.getName().length() > 0
                        && subImg3.getName().length() > 0
                        && subImg4.getName().length() > 0) {

                        // The cost depends on the main grade; for example grade 'R' costs 100000,
                        // and a shortfall ignores the press.
                        int goldCost = getSynthesisGold(mainItemGrade);
                        long gold = Long.parseLong(DataManager.getInstance().getGold(false));
                        if (gold < goldCost) {
                            return;
                        }
                        isSynthes = true;
                        isSound = false;
                        effectTime = 0f;
                        synthesTime = 0f;

                        // Builds a quoted list for the IN clause; five ids a, b, c, d and e give
                        // 'a','b','c','d','e', the main item included.
                        String subLists = "'" + mainImg.getName() + "'"
                                + ",'" + subImg1.getName() + "'"
                                + ",'" + subImg2.getName() + "'"
                                + ",'" + subImg3.getName() + "'"
                                + ",'" + subImg4.getName() + "'";

                        // This delete query is not run here; it is passed to GameUtils.itemSummon
                        // together with the result id.
                        String deleteQuery = "delete from item where id in(" + subLists + ")";
                        try {
                            // Keys are taken from the slot names, so the map entries must be
                            // removed before the names are cleared.
                            itemData.remove(subImg1.getName());
                            itemData.remove(subImg2.getName());
                            itemData.remove(subImg3.getName());
                            itemData.remove(subImg4.getName());
                            itemData.remove(mainImg.getName());

                            subImg1.setName("");
                            subImg2.setName("");
                            subImg3.setName("");
                            subImg4.setName("");
                            subImg1.setDrawable(null);
                            subImg2.setDrawable(null);
                            subImg3.setDrawable(null);
                            subImg4.setDrawable(null);

                            DataManager.getInstance().setGold(false, goldCost);
                            TextManager.getInstance().refreshLabelGold();
                            // The result id and the delete query go to itemSummon, which receives
                            // the other arguments as fixed values.
                            GameUtils.itemSummon(null, null, 'G', 'N', synthesId, deleteQuery);

                            itemInfoDialog.heroBatchRefresh();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Quest progress sits outside the try block, so it counts even when a step
                        // inside the try threw.
                        QuestManager.getInstance().setQuestData('J', 1);    // 합성 퀘스트

                        synthesPnael.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + synthesItem.getChar("itemGrade"))));
                        synthesImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(synthesId)));

                        SoundManager.getInstance().playSound("itemEffect");
                    } else {
                        ToastMessage errorMessage = Pools.obtain(ToastMessage.class);
                        errorMessage.init(GameUtils.getLocale().get("error.itemSelect"));
                        getStage().addActor(errorMessage);
                        GameUtils.poolArray.add(errorMessage);
                    }
                }
            }
        });
        rightTbl.addActor(synthesisBtn);

        mainTbl.add(leftTbl).width(455).height(500);
        mainTbl.add(rightTbl).width(455).height(500);
        getContentTable().add(mainTbl).width(900).height(500).center();

        // The sheet is split into 4 columns by 3 rows, and the frames are read row by row into 12
        // frames in order.
        TextureRegion[] sprites = new TextureRegion[12];
        Texture mapTex = Assets.manager.get("image/effect/other/itemSynthesis.png", Texture.class);
        TextureRegion[][] mapRegion = TextureRegion.split(mapTex, mapTex.getWidth() / 4, mapTex.getHeight() / 3);

        int indexNo = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                sprites[indexNo] = mapRegion[i][j];
                indexNo++;
            }
        }
        effect = new Animation<>(0.08f, sprites);
    }

    /**
     * Must be called before each showing. The same widgets serve both modes, so each branch sets
     * the visibility, positions, texts, cost and button state for its own mode. It then works out
     * the result id, updates the two item previews and rebuilds the list of materials.
     */
    public void init(ItemActor itemActor, LinkedHashMap<String, ItemActor> itemData, char type) {
        this.itemActor = itemActor;
        this.itemData = itemData;
        this.type = type;
        synthesId = "";
        // Stored for getSynthesisGold, both here and in the button handler.
        mainItemGrade = itemActor.itemGrade;

        if (this.type == 'T') {
            // 초월
            synthesId = this.itemActor.itemId;
            synthesisBtn.setText(GameUtils.getLocaleStr("other.transcendence"));
            helpLabel.setText(GameUtils.getLocaleStr("error.transcendenceSelect"));

            // With one material, the single slot is moved to x 175, near the center of the
            // 455-wide board, and the other three slots are hidden.
            goldTbl.setPosition(20, 215);
            plusImg1.setVisible(false);
            plusImg2.setVisible(false);

            subPanel1.setX(175);
            subImg1.setX(185);
            subPanel2.setVisible(false);
            subImg2.setVisible(false);
            subPanel3.setVisible(false);
            subImg3.setVisible(false);
            subPanel4.setVisible(false);
            subImg4.setVisible(false);

            try {
                // Level 25 is still shown, with +26 as the target, but only levels above 25 close
                // the dialog here.
                int heroLevel = Integer.parseInt(EncryptUtils.getInstance().decryptAES(this.itemActor.level));
                if (heroLevel > 25) {
                    // 25레벨 초과면 닫기
                    hide(null);
                    return;
                }
                itemLevel.setText("+" + heroLevel);
                // Levels above 10 are drawn in red. In transcendence mode this branch never resets
                // the color to white, while the synthesis branch does.
                if (heroLevel > 10) {
                    itemLevel.setColor(Color.RED);
                }
                mainGradeLevel.setText("+" + (heroLevel + 1));
                mainGradeLevel.setColor(Color.RED);

                // beforeDamageLabel acts as the marker for all six lazily created widgets, since
                // they are created together in this block.
                if (beforeDamageLabel == null) {
                    iconJewel = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
                    iconJewel.setPosition(165, 170);
                    jewelTxt = new Label("", GameUtils.getLabelStyleNum2());
                    jewelTxt.setAlignment(Align.left);
                    jewelTxt.setBounds(200, 170, 420, 30);
                    leftTbl.addActor(iconJewel);
                    leftTbl.addActor(jewelTxt);

                    ranomPoserLabel = new Label("", GameUtils.getLabelStyleNum3());
                    ranomPoserLabel.setBounds(Assets.WIDTH / 2 - 50, Assets.HEIGHT / 2 - 48, 100, 20);
                    ranomPoserLabel.setAlignment(Align.center);

                    beforeDamageLabel = new Label("", GameUtils.getLabelStyleNum3());
                    beforeDamageLabel.setAlignment(Align.center);
                    beforeDamageLabel.setBounds(90, 265, 120, 30);
                    leftTbl.addActor(beforeDamageLabel);
                    afterArrow = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
                    afterArrow.setPosition(222.5f, 272.5f);
                    leftTbl.addActor(afterArrow);
                    afterDamageLabel = new Label("", GameUtils.getLabelStyleNum3());
                    afterDamageLabel.setAlignment(Align.center);
                    afterDamageLabel.setBounds(245, 265, 120, 30);
                    leftTbl.addActor(afterDamageLabel);
                }

                iconJewel.setVisible(true);
                jewelTxt.setVisible(true);
                beforeDamageLabel.setVisible(true);
                // Color follows powerGrade 0 to 3. Any other value keeps the color left from an
                // earlier opening.
                if (this.itemActor.powerGrade == 0) {
                    beforeDamageLabel.setColor(Color.WHITE);
                } else if (this.itemActor.powerGrade == 1) {
                    beforeDamageLabel.setColor(Color.CHARTREUSE);
                } else if (this.itemActor.powerGrade == 2) {
                    beforeDamageLabel.setColor(Color.CYAN);
                } else if (this.itemActor.powerGrade == 3) {
                    beforeDamageLabel.setColor(Color.SCARLET);
                }
                afterArrow.setVisible(true);
                afterDamageLabel.setVisible(true);
                // Locale.KOREA groups digits with commas, so 1234567 is shown as "1,234,567".
                beforeDamageLabel.setText(String.format(Locale.KOREA, "%,d", itemActor.getTotPower()));
                // The preview uses the same level as the button handler, so it matches the bonus a
                // press would grant.
                afterDamageLabel.setText("+" + getTranscendenceRandomPower(heroLevel));

                int transcendenceGold = getTranscendenceGold(heroLevel);
                goldTxt.setText(String.format(Locale.KOREA, "%,d", transcendenceGold));
                int transcendenceJewel = getTranscendenceJewel(heroLevel);
                jewelTxt.setText(String.format(Locale.KOREA, "%,d", transcendenceJewel));
                long gold = Long.parseLong(DataManager.getInstance().getGold(false));
                long jewel = Long.parseLong(DataManager.getInstance().getJewel(false));
                // The button is disabled when either balance is below its cost; the handler checks
                // the balances again on press.
                if (gold < transcendenceGold || jewel < transcendenceJewel) {
                    synthesisBtn.setDisabled(true);
                } else {
                    synthesisBtn.setDisabled(false);
                }
            } catch (Exception ex) {
                hide(null);
            }
        } else {
            // 합성 타입
            synthesisBtn.setText(GameUtils.getLocale().get("other.synthesis"));
            helpLabel.setText(GameUtils.getLocaleStr("error.itemSelect"));

            // Clears the red colors that transcendence mode may have set on these shared labels.
            itemLevel.setColor(Color.WHITE);
            mainGradeLevel.setText("+0");
            mainGradeLevel.setColor(Color.WHITE);

            goldTbl.setPosition(20, 225);
            plusImg1.setVisible(true);
            plusImg2.setVisible(true);

            // These widgets exist only after a transcendence opening, hence the null check before
            // hiding them.
            if (beforeDamageLabel != null) {
                beforeDamageLabel.setVisible(false);
                afterArrow.setVisible(false);
                afterDamageLabel.setVisible(false);
                iconJewel.setVisible(false);
                jewelTxt.setVisible(false);
            }

            subPanel1.setX(20);
            subImg1.setX(20);
            subImg1.setX(30);
            subPanel2.setVisible(true);
            subImg2.setVisible(true);
            subPanel3.setVisible(true);
            subImg3.setVisible(true);
            subPanel4.setVisible(true);
            subImg4.setVisible(true);

            // Example: grade 'U' costs 500000; the button is disabled while the gold balance is
            // lower.
            int gold = getSynthesisGold(mainItemGrade);
            goldTxt.setText(String.format(Locale.KOREA, "%,d", gold));
            long heroGold = Long.parseLong(DataManager.getInstance().getGold(false));
            if (heroGold < gold) {
                synthesisBtn.setDisabled(true);
            } else {
                synthesisBtn.setDisabled(false);
            }

            // Special items: grades N, M, R and U map to the itemM, itemR, itemU and itemL arrays,
            // and the result is the first entry there with the same itemType.
            if (itemActor.itemType != 'A') {    // 특수 아이템
                Array<JsonValue> resultArray = null;
                if (itemActor.itemGrade == 'N') {
                    resultArray = DataManager.getInstance().itemM;
                } else if (itemActor.itemGrade == 'M') {
                    resultArray = DataManager.getInstance().itemR;
                } else if (itemActor.itemGrade == 'R') {
                    resultArray = DataManager.getInstance().itemU;
                } else if (itemActor.itemGrade == 'U') {
                    resultArray = DataManager.getInstance().itemL;
                }
                for(int i = 0; i < resultArray.size; i++) {
                    JsonValue json = resultArray.get(i);
                    if (json.getChar("itemType") == itemActor.itemType) {
                        synthesId = json.name;
                        break;
                    }
                }
            } else {    // 일반템
                // Regular items: the result id depends on the grade and on whether the item id
                // ends with "R".
                if (itemActor.itemId.endsWith("R")) {
                    if (itemActor.itemGrade == 'N') {
                        synthesId = "itemA_MR";
                    } else if (itemActor.itemGrade == 'M') {
                        synthesId = "itemA_RR";
                    } else if (itemActor.itemGrade == 'R') {
                        synthesId = "itemA_UR";
                    } else if (itemActor.itemGrade == 'U') {
                        synthesId = "itemA_LR";
                    }
                } else {
                    if (itemActor.itemGrade == 'N') {
                        synthesId = "itemA_MA";
                    } else if (itemActor.itemGrade == 'M') {
                        synthesId = "itemA_RA";
                    } else if (itemActor.itemGrade == 'R') {
                        synthesId = "itemA_UA";
                    } else if (itemActor.itemGrade == 'U') {
                        synthesId = "itemA_LA";
                    }
                }
            }
        }

        // Looks up the result record and its localized name. It also puts the effect widgets back
        // at the screen center, because draw moved them upward during the last effect.
        synthesItem = DataManager.getInstance().getItem().get(synthesId);
        synthesItemLabel.setText(GameUtils.getLocaleStr("item." + synthesId));
        synthesItemLabel.setPosition(Assets.WIDTH / 2 - 50, Assets.HEIGHT / 2 - 48);
        synthesPnael.setBounds(Assets.WIDTH / 2 - 50, Assets.HEIGHT / 2 - 50, 100, 100);
        synthesImg.setBounds(Assets.WIDTH / 2 - 40, Assets.HEIGHT / 2 - 40, 80, 80);

        if (!mainGradePanel.getName().equals(itemActor.itemGrade)) {
            mainPanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + itemActor.itemGrade)));
        }
        mainPanel.setName(String.valueOf(itemActor.itemGrade));
        if (!mainPanel.getName().equals(itemActor.itemGrade)) {
            mainPanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + itemActor.itemGrade)));
            mainGradePanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + synthesItem.getChar("itemGrade"))));
        }
        mainPanel.setName(String.valueOf(itemActor.itemGrade));
        mainGradePanel.setName(mainPanel.getName());
        // The image drawable is rebuilt only when the id differs from the stored name; the name
        // records what is currently shown.
        if (!mainImg.getName().equals(itemActor.id)) {
            mainImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(itemActor.itemId)));
        }
        mainImg.setName(itemActor.id);
        if (!mainGradeImg.getName().equals(synthesId)) {
            mainGradeImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(synthesId)));
        }
        mainGradeImg.setName(synthesId);

        // The list is rebuilt on every init, so selections from an earlier opening do not carry
        // over.
        subPanel.clear();

        // One listener is shared by every list cell. The event target is cast to ItemActor, and
        // that cell's isChecked says whether it is already placed in a slot.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                ItemActor selectedChild = (ItemActor) event.getTarget();

                if (!selectedChild.isChecked) {
                    boolean isSelected = false;
                    if (type == 'T') {
                        // 초월
                        if (subImg1.getName().equals("")) {
                            subImg1.setName(selectedChild.id);
                            subImg1.setDrawable(new TextureRegionDrawable(selectedChild.itemImg));
                            isSelected = true;
                        }
                        if (isSelected) selectedChild.isChecked = true;
                        else {
                            ToastMessage infoMessage = Pools.obtain(ToastMessage.class);
                            infoMessage.init(GameUtils.getLocale().get("error.select"));
                            getStage().addActor(infoMessage);
                            GameUtils.poolArray.add(infoMessage);
                        }
                    } else {
                        // 합성
                        if (subImg1.getName().equals("")) {
                            subImg1.setName(selectedChild.id);
                            subImg1.setDrawable(new TextureRegionDrawable(selectedChild.itemImg));
                            isSelected = true;
                        } else if (subImg2.getName().equals("")) {
                            subImg2.setName(selectedChild.id);
                            subImg2.setDrawable(new TextureRegionDrawable(selectedChild.itemImg));
                            isSelected = true;
                        } else if (subImg3.getName().equals("")) {
                            subImg3.setName(selectedChild.id);
                            subImg3.setDrawable(new TextureRegionDrawable(selectedChild.itemImg));
                            isSelected = true;
                        } else if (subImg4.getName().equals("")) {
                            subImg4.setName(selectedChild.id);
                            subImg4.setDrawable(new TextureRegionDrawable(selectedChild.itemImg));
                            isSelected = true;
                        }
                        if (isSelected) selectedChild.isChecked = true;
                        else {
                            ToastMessage infoMessage = Pools.obtain(ToastMessage.class);
                            infoMessage.init(GameUtils.getLocale().get("error.select"));
                            getStage().addActor(infoMessage);
                            GameUtils.poolArray.add(infoMessage);
                        }
                    }
                } else  {
                    // 해제
                    if (subImg1.getName().equals(selectedChild.id)) {
                        subImg1.setName("");
                        subImg1.setDrawable(null);
                    } else if (subImg2.getName().equals(selectedChild.id)) {
                        subImg2.setName("");
                        subImg2.setDrawable(null);
                    } else if (subImg3.getName().equals(selectedChild.id)) {
                        subImg3.setName("");
                        subImg3.setDrawable(null);
                    } else if (subImg4.getName().equals(selectedChild.id)) {
                        subImg4.setName("");
                        subImg4.setDrawable(null);
                    }
                    selectedChild.isChecked = false;
                }
            }
        };

        // db data 불러와서 set
        Set<String> keys = itemData.keySet();
        Iterator<String> iterator = keys.iterator();
        int cnt = 0;
        try {
            while (iterator.hasNext()) {
                ItemActor tmp = itemData.get(iterator.next());
                if (tmp.id != itemActor.id) {
                    // Only items that are not equipped, not locked and of the main item's grade
                    // are listed. Type 'A' matches only type 'A', and any other type matches any
                    // type that is not 'A'.
                    if (!tmp.isEquip) {
                        if (!tmp.isLock) {
                            if (tmp.itemGrade == itemActor.itemGrade) {
                                if ((itemActor.itemType == 'A' && itemActor.itemType == tmp.itemType)
                                    || (itemActor.itemType != 'A' && tmp.itemType != 'A')) {
                                    ItemActor item = new ItemActor();
                                    // Each cell is a new display actor that copies only id,
                                    // itemId, level, grade and type; selection flags are set on
                                    // the copy, not on the map entry.
                                    item.init(tmp.id, tmp.itemId, tmp.level, 0, 0, "", tmp.itemGrade, tmp.itemType, "", false, false, "", "", "", "", "", "", "", "", "", "");
                                    item.isCheckedView = true;
                                    item.addListener(clickListener);
                                    subPanel.add(item).width(100).height(100).padRight(2);
                                    cnt++;
                                    // A new row starts after every fourth cell, for example after
                                    // cells 4 and 8.
                                    if (cnt % 4 == 0) {
                                        subPanel.row().padBottom(2);
                                    }
                                }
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
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (isSynthes) {
            effectTime += Gdx.graphics.getDeltaTime();
            getContentTable().setVisible(false);
            if (effect.isAnimationFinished(effectTime)) {
                if (!isSound) {
                    isSound = true;
                    SoundManager.getInstance().stopSound("itemEffect");
                    SoundManager.getInstance().playSound("click3");

                    LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
                    levelupEffect.init(Assets.WIDTH / 2 - 65, Assets.HEIGHT / 2 - 70, '2');
                    getStage().addActor(levelupEffect);
                    GameUtils.poolArray.add(levelupEffect);
                }

                synthesTime += Gdx.graphics.getDeltaTime();

                synthesPnael.draw(batch, parentAlpha);
                synthesImg.draw(batch, parentAlpha);

                // The rise is counted per frame, not per elapsed time, so its speed depends on the
                // frame rate.
                if (synthesPnael.getY() >= Assets.HEIGHT / 2 - 10) {
                    // The bonus label exists only after a transcendence opening; otherwise the
                    // result's name is drawn.
                    if (ranomPoserLabel != null && type == 'T') {
                        ranomPoserLabel.draw(batch, parentAlpha);
                    } else {
                        synthesItemLabel.draw(batch, parentAlpha);
                    }
                } else {
                    synthesPnael.setY(synthesPnael.getY() + 1F);
                    synthesImg.setY(synthesImg.getY() + 1F);
                }

                if (synthesTime >= 1.5f) {
                    isSynthes = false;
                    // The parent is refreshed only while it is on a stage.
                    if (itemInfoDialog != null && itemInfoDialog.getStage() != null) {
                        if (itemInfoDialog.heroDetailDialog != null) {
                            try {
                                itemInfoDialog.heroDetailDialog.itemAllRefresh('S');
                                // For an equipped item the hero id is looked up through
                                // GameUtils.decryptHeroId; heroDetailClear('1') is called only
                                // after a synthesis.
                                if (itemActor.isEquip) {
                                    String heroId = GameUtils.decryptHeroId.get(itemActor.itemHeroId);
                                    if (type != 'T') {
                                        itemActor.heroDetailClear('1');
                                    }
                                    itemInfoDialog.heroDetailRefresh('H', heroId);
                                } else {
                                    itemInfoDialog.heroDetailRefresh('H', "");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The parent is made visible and then hidden, which closes it along with
                        // this dialog.
                        itemInfoDialog.setVisible(true);
                        itemInfoDialog.hide(null);
                    }
                    hide(null);
                }
            } else {
                batch.draw(effect.getKeyFrame(effectTime), Assets.WIDTH / 2 - 200, Assets.HEIGHT / 2 - 200, 400, 400);
            }
        } else {
            getContentTable().setVisible(true);
        }
    }

    @Override
    public void hide(Action action) {
        // Empties every material slot so the next opening starts with none selected, then shows
        // the parent again if it is on a stage.
        super.hide(action);

        subImg1.setName("");
        subImg2.setName("");
        subImg3.setName("");
        subImg4.setName("");
        subImg1.setDrawable(null);
        subImg2.setDrawable(null);
        subImg3.setDrawable(null);
        subImg4.setDrawable(null);

        if (itemInfoDialog != null && itemInfoDialog.getStage() != null) {
            itemInfoDialog.setVisible(true);
        }
    }

    /**
     * Gold cost by grade: N 5000, M 30000, R 100000, U 500000. Any other grade, such as 'L', falls
     * back to 5000.
     */
    public int getSynthesisGold(char itemGrade) {
        int gold = 5000;
        if (itemGrade == 'N') {
            gold = 5000;
        } else if (itemGrade == 'M') {
            gold = 30000;
        } else if (itemGrade == 'R') {
            gold = 100000;
        } else if (itemGrade == 'U') {
            gold = 500000;
        }
        return gold;
    }

    /**
     * 10,000,000 for levels up to 10, rising by level to 900,000,000 at level 24. Any higher level
     * returns the starting 1,000,000,000. Every value fits in an int.
     */
    public int getTranscendenceGold(int level) {
        int gold = 1000000000;
        if (level <= 10) {
            gold = 10000000;
        } else if (level == 11) {
            gold = 20000000;
        } else if (level == 12) {
            gold = 40000000;
        } else if (level == 13) {
            gold = 60000000;
        } else if (level == 14) {
            gold = 80000000;
        } else if (level == 15) {
            gold = 100000000;
        } else if (level == 16) {
            gold = 150000000;
        } else if (level == 17) {
            gold = 200000000;
        } else if (level == 18) {
            gold = 300000000;
        } else if (level == 19) {
            gold = 400000000;
        } else if (level == 20) {
            gold = 500000000;
        } else if (level == 21) {{
            gold = 600000000;
        }
        } else if (level == 22) {
            gold = 700000000;
        } else if (level == 23) {
            gold = 800000000;
        } else if (level == 24) {
            gold = 900000000;
        }
        return gold;
    }

    public int getTranscendenceGoldOld(int level) {
        int gold = 70000000;
        if (level <= 10) {
            gold = 1500000;
        } else if (level == 11) {
            gold = 3000000;
        } else if (level == 12) {
            gold = 5000000;
        } else if (level == 13) {
            gold = 10000000;
        } else if (level == 14) {
            gold = 15000000;
        } else if (level == 15) {
            gold = 20000000;
        } else if (level == 16) {
            gold = 25000000;
        } else if (level == 17) {
            gold = 30000000;
        } else if (level == 18) {
            gold = 35000000;
        } else if (level == 19) {
            gold = 40000000;
        } else if (level == 20) {
            gold = 45000000;
        } else if (level == 21) {{
            gold = 50000000;
        }
        } else if (level == 22) {
            gold = 55000000;
        } else if (level == 23) {
            gold = 60000000;
        } else if (level == 24) {
            gold = 65000000;
        }
        return gold;
    }

    /**
     * 200 jewels for levels up to 10, then 50 more per level from 250 at level 11 to 900 at level
     * 24. Anything higher returns 950.
     */
    public int getTranscendenceJewel(int level) {
        int jewel = 950;
        if (level <= 10) {
            jewel = 200;
        } else if (level == 11) {
            jewel = 250;
        } else if (level == 12) {
            jewel = 300;
        } else if (level == 13) {
            jewel = 350;
        } else if (level == 14) {
            jewel = 400;
        } else if (level == 15) {
            jewel = 450;
        } else if (level == 16) {
            jewel = 500;
        } else if (level == 17) {
            jewel = 550;
        } else if (level == 18) {
            jewel = 600;
        } else if (level == 19) {
            jewel = 650;
        } else if (level == 20) {
            jewel = 700;
        } else if (level == 21) {
            jewel = 750;
        } else if (level == 22) {
            jewel = 800;
        } else if (level == 23) {
            jewel = 850;
        } else if (level == 24) {
            jewel = 900;
        }
        return jewel;
    }

    /**
     * 300 for levels up to 11, then 50 more every two levels, so 12 and 13 give 350 and 22 and 23
     * give 600. Level 24 and above keep the starting 650.
     */
    public int getTranscendenceRandomPower(int level) {
        int power = 650;
        if (level <= 10) {
            power = 300;
        } else if (level == 11) {
            power = 300;
        } else if (level == 12) {
            power = 350;
        } else if (level == 13) {
            power = 350;
        } else if (level == 14) {
            power = 400;
        } else if (level == 15) {
            power = 400;
        } else if (level == 16) {
            power = 450;
        } else if (level == 17) {
            power = 450;
        } else if (level == 18) {
            power = 500;
        } else if (level == 19) {
            power = 500;
        } else if (level == 20) {
            power = 550;
        } else if (level == 21) {
            power = 550;
        } else if (level == 22) {
            power = 600;
        } else if (level == 23) {
            power = 600;
        }

        return power;
    }

    public int getTranscendenceStone1(int level) {
        int stone1 = 3400;
        if (level <= 10) {
            stone1 = 200;
        } else if (level == 11) {
            stone1 = 400;
        } else if (level == 12) {
            stone1 = 600;
        } else if (level == 13) {
            stone1 = 800;
        } else if (level == 14) {
            stone1 = 1000;
        } else if (level == 15) {
            stone1 = 1200;
        } else if (level == 16) {
            stone1 = 1400;
        } else if (level == 17) {
            stone1 = 1600;
        } else if (level == 18) {
            stone1 = 1800;
        } else if (level == 19) {
            stone1 = 2000;
        } else if (level == 20) {
            stone1 = 2200;
        } else if (level == 21) {
            stone1 = 2400;
        } else if (level == 22) {
            stone1 = 2600;
        } else if (level == 23) {
            stone1 = 2800;
        } else if (level == 24) {
            stone1 = 3000;
        } else if (level == 25) {
            stone1 = 3200;
        }

        return stone1;
    }
}
