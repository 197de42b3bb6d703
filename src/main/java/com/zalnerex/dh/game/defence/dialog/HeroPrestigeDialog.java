/*
 * Shows the prestige upgrade popup for one hero. It lists the current and next max level, the gold
 * cost, three treasure items with the count needed of each, and the skill points granted. The
 * constructor builds the fixed layout once and loads the prestige table. init must run before each
 * show: it fills the labels for a hero, picks the treasure ids by hero type and sets isUpgrade by
 * checking gold and stored item counts. The button listener then reuses that state to write the
 * item counts and the new prestige in one transaction, refresh the caller's level button, open the
 * evolution dialog and close.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

/**
 * @desc 플레이어 무력 상승 팝업창
 */
public class HeroPrestigeDialog extends WindowDialog {

    /**
     * Icons of the three required treasure items; their drawables are only replaced in init when
     * the hero type differs from the cached one.
     */
    Image treasure01 = null      // 트레져 아이템 초기화 1
        , treasure02 = null      // 트레져 아이템 초기화 2
        , treasure03 = null      // 트레져 아이템 초기화 3
        ;

    /**
     * The three count labels all show the same required count and turn yellow or white per item;
     * goldLabel shows the cost and prestigePoint the granted skill points.
     */
    Label treasureItemCntLabel01 = null
        , treasureItemCntLabel02 = null
        , treasureItemCntLabel03 = null
        , goldLabel = null
        , prestigePoint = null
        ;

    /**
     * Enabled or disabled at the end of init to match isUpgrade, so the listener's own isUpgrade
     * check is a second gate.
     */
    ImageButton prestigeBtn = null;

    /**
     * Prestige rows keyed by the next prestige index as a string; init reads gold, hCnt or tCnt,
     * and point from the chosen row.
     */
    JsonValue prestigeJson = null;

    /**
     * Level button owned by the caller; after an upgrade its child actors named with the heroId
     * suffix are updated in place.
     */
    ImageButton lvBtn = null;

    // 영웅 다이얼로그
    HeroDialog heroDialog = null;

    // 이전 영웅 타입 정보 
    char beforeHeroType = 'A';

    /**
     * Used both as the suffix of actor names on lvBtn and as the key into GameUtils.encryptHeroId
     * for the hero update.
     */
    private String heroId = "";

    /**
     * 다음 레벨 정보 때문에 필요
     * 다음 레벨 정보 인덱스
     */
    private int nextPrestige = 0;

    /**
     * 레벨 정보
     */
    private int prestige = 0;

    /**
     * 골드 정보 
     */
    private long gold = 0;

    /**
     * Count required of each of the three items for the next prestige, taken from the hCnt or tCnt
     * column in init.
     */
    private int treasureCnt = 0;

    /**
     * Cleared in init when gold, any found item count, or the item query falls short; the listener
     * does nothing while it is false.
     */
    private boolean isUpgrade = true;

    /**
     * Plain treasure item ids; they are encrypted before every query, because the treasureItem id
     * column is matched against encrypted values.
     */
    String 
            t01 = ""
        ,   t02 = ""
        ,   t03 = ""
        ;

    /**
     * Shared dialog map from the caller; only its "treasureDialog" entry is touched, and it is
     * removed after a successful upgrade.
     */
    private ObjectMap<String, WindowDialog> mapDialog;

    /**
     * Current max level text, built from PRESTIGE_MAX_LEVEL at the current prestige.
     */
    Label label01;
    /**
     * Next max level text, built from PRESTIGE_MAX_LEVEL at the clamped next prestige.
     */
    Label label02;

    /**
     * Builds every widget once with absolute bounds; data-dependent text, colors and item icons
     * are left empty here for init to fill.
     */
    public HeroPrestigeDialog(String title, Window.WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog, HeroDialog heroDialog) {
        
        super(title, windowStyle);

        this.mapDialog = mapDialog;

        this.heroDialog = heroDialog;

        // Places the close button relative to the window, partly above its top edge at a y of -48.
        exitBtn(450f , -48f);

        setModal(true);             // 하단 뒤에 배경을 사용 불가 처리

        setMovable(false);          // 이동 불가 처리

        setResizable(false);

        // Dialog Title Label
        Label dTitle = new Label(GameUtils.getLocaleStr("other.prestige"), GameUtils.getLabelStyleDefaultTextKo());
        // Centred over the 500-wide window: x 175 plus width 150 ends at 325, leaving 175 on each
        // side.
        dTitle.setBounds(175f, 538f, 150f, 20f);
        dTitle.setAlignment(Align.center);
        addActor(dTitle);

        // level table
        Table lvTable = new Table();                        // 레벨업 테이블 정보
        lvTable.setBackground(GameUtils.stageBackGround());
        lvTable.setBounds(50f, 450f, 400f, 50f);

        label01 = new Label("", GameUtils.getLabelStyleNum1());
        label01.setAlignment(Align.center);

        Image arrowIcon = new Image(GameUtils.getAtlas("icon").findRegion("arrow"));

        label02 = new Label("", GameUtils.getLabelStyleNum1());
        label02.setAlignment(Align.center);

        lvTable.add(label01).width(170f);
        lvTable.add(arrowIcon);
        lvTable.add(label02).width(170f);

        // addActor keeps the table's own bounds instead of placing it in a content table cell; the
        // same holds for the other blocks added this way below.
        getContentTable().addActor(lvTable);

        // Treasure List 코멘트 Label
        Image treasureBorder = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        treasureBorder.setBounds(150f, 390f, 200f, 45f);
        getContentTable().addActor(treasureBorder);

        Label treasureTxtLabel = new Label(GameUtils.getLocaleStr("other.prestigeItem"), GameUtils.getLabelStyleDefaultTextKo());
        // Same bounds as treasureBorder, so the centred text sits on top of the board image.
        treasureTxtLabel.setBounds(150f, 390f, 200f, 45f);
        treasureTxtLabel.setAlignment(Align.center);
        getContentTable().addActor(treasureTxtLabel);

        // GOLD 정보
        Table treasureTbl = new Table();
        treasureTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board1"))));
        treasureTbl.setBounds(50f, 240f, 400f, 140f);

        // Reserves the top 45 of the 140-high board for the gold row placed by absolute position.
        // The cell row of items is centred in the remaining 95, so the 40-high icons span about y
        // 27.5 to 67.5, below the gold row at y 75.
        treasureTbl.padTop(45f);

        Image goldIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));

        Image xIcon1 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));

        goldLabel = new Label("", GameUtils.getLabelStyleNum1());

        goldIcon.setPosition(105f, 75f);
        xIcon1.setBounds(140f, 78.5f, 20f, 20f);
        goldLabel.setBounds(165f, 75f, 150f, 30f);

        treasureTbl.addActor(goldIcon);
        treasureTbl.addActor(xIcon1);
        treasureTbl.addActor(goldLabel);

        // 트레져 아이템
        treasure01 = new Image();
        // Names let the item images be found with findActor; the names carry no data.
        treasure01.setName("item1");
        treasure02 = new Image();
        treasure02.setName("item2");
        treasure03 = new Image();
        treasure03.setName("item3");

        Image xIcon2 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
        Image xIcon3 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));
        Image xIcon4 = new Image(GameUtils.getAtlas("icon").findRegion("multiply"));

        // treasure cnt label 정보
        treasureItemCntLabel01 = new Label("", GameUtils.getLabelStyleNum1());
        treasureItemCntLabel01.setAlignment(Align.center);

        treasureItemCntLabel02 = new Label("", GameUtils.getLabelStyleNum1());
        treasureItemCntLabel02.setAlignment(Align.center);

        treasureItemCntLabel03 = new Label("", GameUtils.getLabelStyleNum1());
        treasureItemCntLabel03.setAlignment(Align.center);


        // One row of nine cells: each item is an icon, a multiply sign and its count; the last
        // count has no right padding.
        treasureTbl.add(treasure01).width(40f).height(40f).padRight(3f);
        treasureTbl.add(xIcon2).width(20f).height(20f).padRight(3f);
        treasureTbl.add(treasureItemCntLabel01).width(40f).height(20f).padRight(15f);

        treasureTbl.add(treasure02).width(40f).height(40f).padRight(3f);
        treasureTbl.add(xIcon3).width(20f).height(20f).padRight(3f);
        treasureTbl.add(treasureItemCntLabel02).width(40f).height(20f).padRight(15f);

        treasureTbl.add(treasure03).width(40f).height(40f).padRight(3f);
        treasureTbl.add(xIcon4).width(20f).height(20f).padRight(3f);
        treasureTbl.add(treasureItemCntLabel03).width(40f).height(20f);

        getContentTable().addActor(treasureTbl);

        // 무력 상승 보상 코멘트 Label
        Image rewardBoardTxt = new Image(GameUtils.getAtlas("gui").findRegion("COIN_UI_board"));
        rewardBoardTxt.setBounds(160f, 190f, 180f, 40f);

        Label rewardLabel = new Label(GameUtils.getLocaleStr("other.prestigeReward"), GameUtils.getLabelStyleDefaultTextKo());
        // Shares the bounds of rewardBoardTxt so the label is centred on that board.
        rewardLabel.setBounds(160f, 190f, 180f, 40f);
        rewardLabel.setAlignment(Align.center);

        getContentTable().addActor(rewardBoardTxt);
        getContentTable().addActor(rewardLabel);

        // POINT 정보
        Table sPointTbl = new Table();
        sPointTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_1_empty"))));
        sPointTbl.setBounds(170f, 100f, 160f, 80f);

        Label sPointTitleText = new Label(GameUtils.getLocaleStr("other.skillPoint"), GameUtils.getLabelStyleDefaultTextKo2());
        sPointTitleText.setBounds(0f, 50f, 160f, 15f);
        sPointTitleText.setAlignment(Align.center);
        sPointTbl.addActor(sPointTitleText);

        Image skillPointIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_skill"));
        skillPointIcon.setPosition(20f, 10f);
        sPointTbl.addActor(skillPointIcon);

        prestigePoint = new Label("", GameUtils.getLabelStyleNum1());
        // Spans the whole 160-wide table and is centred, so the skill icon at x 20 sits to the
        // left of the text.
        prestigePoint.setBounds(0f, 10f, 160f, 25f);
        prestigePoint.setAlignment(Align.center);
        sPointTbl.addActor(prestigePoint);

        getContentTable().addActor(sPointTbl);

        // 레벨업 처리 버튼
        ImageButton.ImageButtonStyle rStyle = new ImageButton.ImageButtonStyle();
        rStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        rStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        // Shown while init has disabled the button because isUpgrade is false.
        rStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        prestigeBtn = new ImageButton(rStyle);
        prestigeBtn.setBounds(180f, 20f, 140f, 70f);

        Label levelUpLabel = new Label(GameUtils.getLocaleStr("other.prestige"), GameUtils.getLabelStyleDefaultTextKo());
        levelUpLabel.setBounds(0f, 0f, 140f, 70f);
        levelUpLabel.setAlignment(Align.center);

        prestigeBtn.addActor(levelUpLabel);
        getContentTable().addActor(prestigeBtn);

        prestigeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Relies on the values init stored (t01 to t03, treasureCnt, nextPrestige, gold,
                // heroId), so init must have run for the current hero.
                if(isUpgrade) {
                    try {

                        StringBuffer sb = new StringBuffer();
                        String sql = "";

                        // Reads the current rows for the three items again, so the deduction uses
                        // fresh counts rather than the ones checked in init.
                        String encryptStr = "id in('" + EncryptUtils.getInstance().encryptAES(t01) + "','"
                                + EncryptUtils.getInstance().encryptAES(t02) + "','"
                                + EncryptUtils.getInstance().encryptAES(t03) + "')";

                        DatabaseCursor sc = DataManager.getInstance().getDataInfo("treasureItem", "id,cnt", encryptStr);
                        while(sc.next()) {
                            String id = sc.getString("id");
                            // Counts are stored encrypted as text, so each is decrypted and parsed
                            // before the subtraction; a non-numeric value throws and aborts the
                            // whole upgrade.
                            int decCnt = Integer.parseInt(EncryptUtils.getInstance().decryptAES(sc.getString("cnt")));

                            decCnt -= treasureCnt;

                            // Clamps at zero so a stored count never goes negative; for example a
                            // count of 3 with treasureCnt 5 is saved as 0.
                            if(decCnt < 0)
                                decCnt = 0;

                            // The row id is already encrypted as read from the cursor, so it is
                            // written back unchanged into the where clause.
                            sb.append("update treasureItem set cnt='");
                            sb.append(EncryptUtils.getInstance().encryptAES(Integer.toString(decCnt)));
                            sb.append("'");
                            sb.append(" where id='");
                            sb.append(id);
                            sb.append("';");
                        }

                        // The hero update is appended after the item updates in the same batch, so
                        // all of them are sent in a single call.
                        sb.append("update hero set prestige ='")
                                .append(EncryptUtils.getInstance().encryptAES(Integer.toString(nextPrestige)))
                                .append("'")
                                .append(" where id = '")
                                .append(GameUtils.encryptHeroId.get(heroId))
                                .append("'");

                        sql = sb.toString();

                        // Runs the whole batch of statements at once; if it throws, the gold, the
                        // level button and the dialog are left untouched.
                        DataManager.getInstance().updateTranDataInfo(sql);                  // DB 동기화 처리

                        // Passes the upgrade cost read in init to DataManager; the gold label is
                        // refreshed right after so it shows the new value.
                        DataManager.getInstance().setGold(false, gold);              // local ram data 동기화 처리
                        TextManager.getInstance().refreshLabelGold();

                        if(mapDialog != null) {
                            mapDialog.remove("treasureDialog");
                        }
                        // Each child of the level button is looked up by name and only changed if
                        // found, so a button without one of these actors is still handled.
                        if(lvBtn != null) {
                            Label lbl = (Label) lvBtn.findActor("levelUpTxt_"+heroId);
                            if(lbl != null) {
                                lbl.setText(GameUtils.getLocale().get("other.levelup"));
                                lbl.setY(65f);
                            }

                            lbl = (Label) lvBtn.findActor("levelUpGoldTxt_"+heroId);
                            if(lbl != null) {

                                // The level table row is looked up with PRESTIGE_MAX_LEVEL at the
                                // prestige value that init stored, and its gold is shown with
                                // Korean digit grouping, e.g. 15000 as 15,000.
                                JsonValue json = DataManager.getInstance().getHeroLevelTbl().get(GameUtils.PRESTIGE_MAX_LEVEL[prestige]);

                                if(json != null) {
                                    int curGold = json.getInt("gold");
                                    lbl.setText(String.format(Locale.KOREA, "%,d", curGold));
                                }
                            }

                            Image img = (Image) lvBtn.findActor("levelUpImg_"+heroId);
                            if(img != null) {
                                img.setVisible(true);
                            }
                        }
                        
                        // The evolution dialog is opened before this popup hides itself.
                        if(heroDialog != null) {
                            heroDialog.showHeroEvolutionDialog(heroId);
                        }

                        hide(null);

                    } catch(Exception e) {
                        // On any failure the error is only printed and the popup stays open.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Loaded once per dialog; init assumes it is non-null and holds a row for every reachable
        // next prestige.
        prestigeJson = DataManager.getInstance().getOtherLevelTbl().get("evolveTbl").get("prestige");
    }

    /************************************************************************************************************************
     * @desc 초기화 작업을 담당
     * @param heroId                영웅 아이디 정보
     * @param prestige               현재 레벨 정보
     * @param beforeHeroType        기존 영웅 타입 
     *************************************************************************************************************************/
    public void init(String heroId, int prestige, char beforeHeroType, ImageButton lvBtn) {

        // These are stored before anything else, because the listener reads them later.
        this.heroId = heroId;
        this.prestige = prestige;
        this.lvBtn = lvBtn;

        // Item ids and icons are only rebuilt when the type changes, so opening the popup again
        // for the same type reuses the loaded drawables.
        if(this.beforeHeroType != beforeHeroType) {

            // 트레져 아이템 ID 초기화한다
            t01 = "I05";
            // The third item is always I07; only the first two depend on the type, and a type
            // other than H, T, B or P keeps I05 and I06.
            t02 = "I06";
            t03 = "I07";

            if(beforeHeroType == 'H'){
                t01 = "I05";
                t02 = "I06";
            } else if(beforeHeroType == 'T' || beforeHeroType == 'B') {
                t01 = "I01";
                t02 = "I02";
            } else if(beforeHeroType == 'P'){
                t01 = "I03";
                t02 = "I04";
            }

            treasure01.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(t01))));
            treasure02.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(t02))));
            treasure03.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(t03))));

            // Caches the type, so the next call with the same type skips the rebuild above.
            this.beforeHeroType = beforeHeroType;
        }

        //-------------------------------------------------------------
        // 이전 무력 및 다음 무력 정보
        //-------------------------------------------------------------
        int nPrestige = prestige+1;

        // Keeps the next index inside PRESTIGE_MAX_LEVEL. For a length of 5, prestige 2 gives 3;
        // prestige 3 or 4 both give 4, so at the top the current and next level show the same
        // value.
        if(nPrestige >= GameUtils.PRESTIGE_MAX_LEVEL.length-1)
            nPrestige = GameUtils.PRESTIGE_MAX_LEVEL.length-1;

        nextPrestige = nPrestige;

        // prestige is used unclamped as an index, so it must lie between 0 and the array's last
        // index.
        label01.setText("MAX Lv " + GameUtils.PRESTIGE_MAX_LEVEL[prestige]);
        label02.setText("MAX Lv " + GameUtils.PRESTIGE_MAX_LEVEL[nPrestige]);

        //-------------------------------------------------------------

        // 무력 테이블에서 무력 정보를 가지고 온다
        JsonValue json = prestigeJson.get(Integer.toString(nextPrestige));
        // Only type H uses the hCnt column; all other types, including unknown ones, use tCnt.
        String cntField = "tCnt";
        if(beforeHeroType == 'H')
            cntField = "hCnt";
        else if(beforeHeroType == 'T')
            cntField = "tCnt";
        else if(beforeHeroType == 'B')
            cntField = "tCnt";
        else if(beforeHeroType == 'P')
            cntField = "tCnt";

        // Throws if the table has no row for nextPrestige, since json would then be null.
        gold = json.getLong("gold");

        treasureCnt = json.getInt(cntField);

        // The single required count is shown for all three items.
        treasureItemCntLabel01.setText(treasureCnt+"");
        treasureItemCntLabel02.setText(treasureCnt+"");
        treasureItemCntLabel03.setText(treasureCnt+"");
        goldLabel.setText(String.format(Locale.KOREA, "%,d", gold));
        prestigePoint.setText("+ "+json.getString("point"));

        // Reset for each call, then cleared by each check below that falls short, so the result
        // reflects only the current hero and level.
        isUpgrade = true;

        // The gold string from DataManager is parsed as a long; equal gold is enough, e.g. 5000
        // held against a cost of 5000 passes.
        long curGold = Long.parseLong(DataManager.getInstance().getGold(false));
        if(curGold >= gold) {
            goldLabel.setColor(Color.YELLOW);
        } else {
            goldLabel.setColor(Color.WHITE);
            isUpgrade = false;
        }

        try {

            String encryptStr = "";
            // The ids are encrypted here so each returned row can be matched to its slot by
            // comparing against these strings; the match relies on encryptAES giving the same
            // output for the same input.
            String t01En = EncryptUtils.getInstance().encryptAES(t01);
            String t02En = EncryptUtils.getInstance().encryptAES(t02);
            String t03En = EncryptUtils.getInstance().encryptAES(t03);

            encryptStr = "id in('" + t01En + "','" + t02En + "','" + t03En + "')";

            DatabaseCursor sc = DataManager.getInstance().getDataInfo("treasureItem", "id,cnt", encryptStr);
            while(sc.next()) {
                String id = sc.getString("id");
                int cnt = Integer.parseInt(EncryptUtils.getInstance().decryptAES(sc.getString("cnt")));

                if(id.equals(t01En)) {

                    // Equal counts pass, e.g. holding 5 against a required 5 turns the label
                    // yellow.
                    if(cnt >= treasureCnt) {
                        treasureItemCntLabel01.setColor(Color.YELLOW);
                    } else {
                        treasureItemCntLabel01.setColor(Color.WHITE);
                        isUpgrade = false;
                    }

                } else if(id.equals(t02En)) {

                    if(cnt >= treasureCnt) {
                        treasureItemCntLabel02.setColor(Color.YELLOW);
                    } else {
                        treasureItemCntLabel02.setColor(Color.WHITE);
                        isUpgrade = false;
                    }

                } else if(id.equals(t03En)) {

                    if(cnt >= treasureCnt) {
                        treasureItemCntLabel03.setColor(Color.YELLOW);
                    } else {
                        treasureItemCntLabel03.setColor(Color.WHITE);
                        isUpgrade = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query or a bad count also blocks the upgrade, so the button stays disabled.
            isUpgrade = false;
        }

        // Ties the button state to the checks above so the player cannot press it when the upgrade
        // is not possible.
        if(isUpgrade)
            prestigeBtn.setDisabled(false);
        else
            prestigeBtn.setDisabled(true);
    }

    /**
     * Only calls the parent draw and adds no drawing of its own.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);
    }
}
