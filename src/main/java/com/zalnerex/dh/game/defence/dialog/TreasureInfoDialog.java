/*
 * Shows one treasure's detail panel in a dialog and lets the player cycle through a fixed list of
 * treasure keys with arrow buttons. From that panel the player can jump to a defence wave where
 * the treasure's boss appears, or open an exchange panel that trades other treasures for the
 * current one. init must run first: it sets currentKey and the count map that the move-wave
 * button, the arrows and treasureShow all read. treasureShow builds the exchange table once, then
 * refills it from the count map each time it opens, keeping edits in a working copy. Only after
 * confirmation and consistency checks are the new counts written to storage, the owning
 * TreasureDialog refreshed and gold charged. The info panel and arrows are hidden while the
 * exchange table shows and are restored when it closes.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.ImageActor;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class TreasureInfoDialog extends WindowDialog {
    /**
     * mainTbl is the info panel; treasureTbl is the exchange panel, null until the first
     * treasureShow call and afterwards reused by adding it to and removing it from the content
     * table.
     */
    public Table mainTbl, treasureTbl;
    /**
     * Dialogs keyed by name; passed on when opening the play dialog and searched for
     * "treasureDialog" after an exchange.
     */
    private ObjectMap<String, WindowDialog> mapDialog;
    /**
     * Wave-bracket data keyed by ranges such as "51-60"; each entry may hold a bossMonsters array
     * whose names moveWave matches against a boss id.
     */
    private JsonValue defenceJson;
    /**
     * item1 to item3 show up to three monster icons for the current treasure, and their names hold
     * the monster key last shown.
     */
    Image treasureImg, item1, item2, item3, selectItemImg;
    Label titleLabel, goleLabel, selectItemLabel;
    /**
     * Both arrows are hidden while the exchange panel is open and shown again when it closes.
     */
    public ImageActor arrowL, arrowR;
    /**
     * clickItemCnt is the number of the current treasure gained in the open exchange session;
     * itemBuyGold is its price at 100000 gold each, so 3 gained cost 300000.
     */
    int clickItemCnt = 0, itemBuyGold = 0;
    /**
     * Gold snapshot taken once per treasureShow; the buy check compares against this value, not a
     * fresh read.
     */
    long totGold = 0;
    /**
     * Units of another treasure spent for each unit of the current one gained; in +5 mode this
     * means 15 spent.
     */
    final int needItemCnt = 3;
    /**
     * Treasure keys from the comma-separated constructor argument, in the order the arrows cycle
     * through and the exchange grid lays out.
     */
    String[] treasureItemArr = null;
    /**
     * treasureItemMap holds the counts passed to init and is written back on a confirmed exchange;
     * tmpTreasureItemMap is the working copy the exchange buttons edit. Both need an entry for
     * every key in treasureItemArr, since their values are unboxed to int.
     */
    private HashMap<String, Integer> treasureItemMap, tmpTreasureItemMap;
    /**
     * Boss names for wave brackets above 270, eight families in three tiers; the bracket after
     * wave 270 + 10n uses index n mod 24, so bracket 341-350 (n = 7) maps to "elemental2".
     */
    private final String[] defenceMonster = {"goblin1", "goblin2", "goblin3", "golem1", "golem2", "golem3", "elemental1", "elemental2", "elemental3", "yeti1", "yeti2", "yeti3",
            "orc1", "orc2", "orc3", "iceGolem1", "iceGolem2", "iceGolem3", "dragon1", "dragon2", "dragon3", "knightHead1", "knightHead2", "knightHead3"};
    /**
     * Key of the treasure on screen; set by init and read by every listener to know which treasure
     * is viewed or gained.
     */
    String currentKey = "";

    /**
     * Builds every info-panel widget once; texts, images and visibility are filled in later by
     * init.
     */
    public TreasureInfoDialog(String title, Window.WindowStyle windowStyle, GdxGame gdxGame, ObjectMap<String, WindowDialog> mapDialog, String treasureItem) {
        super(title, windowStyle);
        this.mapDialog = mapDialog;
        // Keys are not trimmed, so they must match atlas regions and JSON keys exactly: "a,b"
        // gives two keys, but "a, b" gives "a" and " b".
        treasureItemArr = treasureItem.split(",");

        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        buttonStyle.font = Assets.manager.get(Assets.font_10, BitmapFont.class);

        mainTbl = new Table();
        mainTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_info_board"))));
        mainTbl.setBounds(50, 150, 400, 240);

        titleLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo());
        titleLabel.setBounds(25, 201, 200, 25);
        mainTbl.addActor(titleLabel);

        Image figOfPuttingOn = new Image(GameUtils.getAtlas("gui").findRegion("figure_of_putting_on"));
        figOfPuttingOn.setBounds(30, 35, 140, 140);
        mainTbl.addActor(figOfPuttingOn);

        treasureImg = new Image();
        // Starts with an empty name so the first init call, which compares this name to the
        // treasure key, always loads the treasure image.
        treasureImg.setName("");
        treasureImg.setBounds(60, 60, 80, 80);
        mainTbl.addActor(treasureImg);

        Label acquisitionMethodLabel = new Label(GameUtils.getLocale().get("other.acquisition.method1"), GameUtils.getLabelStyleDefaultTextKo());
        acquisitionMethodLabel.setColor(Color.CYAN);
        acquisitionMethodLabel.setAlignment(Align.center);
        acquisitionMethodLabel.setBounds(180, 150, 200, 20);
        mainTbl.addActor(acquisitionMethodLabel);

        item1 = new Image();
        item1.setName("item1");
        item1.setBounds(180, 70, 60, 60);
        mainTbl.addActor(item1);

        item2 = new Image();
        item2.setName("item2");
        item2.setBounds(250, 70, 60, 60);
        mainTbl.addActor(item2);

        item3 = new Image();
        item3.setName("item3");
        item3.setBounds(320, 70, 60, 60);
        mainTbl.addActor(item3);

        defenceJson = DataManager.getInstance().getDefenceJson();
        getContentTable().addActor(mainTbl);

        ImageTextButton btnMoveWave = new ImageTextButton(GameUtils.getLocaleStr("other.moveWave"), buttonStyle);
        btnMoveWave.setBounds(185, 15, 100, 50);
        mainTbl.addActor(btnMoveWave);
        btnMoveWave.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Picks the first wave of a bracket where the current treasure's boss appears, or
                // the bracket of the last cleared wave when bossId is empty, and opens the play
                // dialog there; a result of 0 means no bracket was found.
                if (actor != null) {
                    int moveWave = 0;
                    final JsonValue treasureItemJson = QuestManager.getInstance().treasureItemJson.get(currentKey);
                    String bossId = treasureItemJson.getString("bossId");
                    int lastClearWave = DataManager.getInstance().getDefenceLastClearWave();
                    // Up to wave 270, the bracket data in defenceJson is searched by moveWave;
                    // beyond it, each bracket's boss comes from the fixed defenceMonster cycle.
                    if (lastClearWave <= 270) {
                        moveWave = moveWave(lastClearWave, bossId);
                    } else {
                        // Replacing the last digit with 0 makes startTmpWave the wave just before
                        // the bracket holding lastClearWave. For 345 this gives 340; 350, a
                        // multiple of 10, first becomes 340 and stays 340. Both mean bracket
                        // 341-350.
                        boolean isMod = lastClearWave % 10 == 0;
                        String tmpLastClearWave = isMod ? Integer.toString(lastClearWave - 10) : Integer.toString(lastClearWave);
                        if (lastClearWave <= 10) {
                            tmpLastClearWave = "1";
                        } else {
                            tmpLastClearWave = tmpLastClearWave.substring(0, tmpLastClearWave.length() - 1) + "0";
                        }
                        int startTmpWave = Integer.parseInt(tmpLastClearWave);

                        //보스 레벨인 경우에는 보스 몬스터 이상 체크
                        if (!bossId.equals("")) {
                            for (int i = 0; i < defenceMonster.length; i++) {
                                // Each step back of 10 waves moves one index back in the 24-name
                                // cycle, so 24 steps visit every name once. If the walk reaches
                                // wave 270 or below, the search carries on in the JSON data from
                                // bracket 261-270.
                                int monsterIdx = (startTmpWave - 270) / 10 % 24;
                                if (defenceMonster[monsterIdx].startsWith(bossId)) {
                                    moveWave = startTmpWave + 1;
                                    break;
                                } else {
                                    startTmpWave -= 10;
                                    if (startTmpWave <= 270) {
                                        // moveWave(260) resolves to bracket 261-270 because 260's
                                        // first two digits are 26.
                                        moveWave = moveWave(260, bossId);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (isMod) {
                                moveWave = startTmpWave + 1;
                            } else {
                                // For 345 this joins "34" and "1" into 341, the same start that
                                // 350 reaches through startTmpWave + 1.
                                moveWave = lastClearWave <= 10 ? 1 : Integer.parseInt(tmpLastClearWave.substring(0, tmpLastClearWave.length() - 1) + "1");
                            }
                        }
                    }
                    if (moveWave > 0) {
                        GameUtils.showPlayDialog(gdxGame, getStage(), mapDialog, moveWave);
                        // The dialog hides only when a play dialog was opened; otherwise it stays
                        // open and a toast from the pool reports the error.
                        hide(null);
                    } else {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.moveWave"));
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    }
                }
            }
        });

        ImageTextButton btnShared = new ImageTextButton(GameUtils.getLocaleStr("other.shared"), buttonStyle);
        btnShared.setBounds(290, 15, 90, 50);
        btnShared.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // treasureShow adds the exchange table first; hiding mainTbl and the arrows then
                // leaves only that table in view.
                treasureShow();
                mainTbl.setVisible(false);
                arrowL.setVisible(false);
                arrowR.setVisible(false);
            }
        });
        mainTbl.addActor(btnShared);

        arrowL = new ImageActor(GameUtils.getAtlas("icon").findRegion("arrowL"), 20, 5, 250, 40, 51);
        arrowL.setName("arrowL");
        getContentTable().addActor(arrowL);

        arrowR = new ImageActor(GameUtils.getAtlas("icon").findRegion("arrowR"), 20, 455, 250, 40, 51);
        arrowR.setName("arrowR");
        getContentTable().addActor(arrowR);

        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Finds the index of currentKey (the last match if a key repeats, 0 if absent),
                // then steps one place left or right with wrap-around: with four keys, left from
                // index 0 goes to index 3 and right from index 3 goes to index 0.
                String name = event.getTarget().getName();
                SoundManager.getInstance().playSoundUiClick2();
                int moveCnt = 0;
                int size = treasureItemArr.length - 1;
                for (int i = 0; i <= size; i++) {
                    String s = treasureItemArr[i];
                    if (currentKey.equals(s)) {
                        moveCnt = i;
                    }
                }
                if (name.equals("arrowL")) {
                    String nextKey = moveCnt <= 0 ? treasureItemArr[size] : treasureItemArr[--moveCnt];
                    // The same count map is passed on, so the exchange panel keeps reading and
                    // writing the counts given to the last init call.
                    init(nextKey, treasureItemMap);
                } else {
                    String nextKey = moveCnt >= size ? treasureItemArr[0] : treasureItemArr[++moveCnt];
                    init(nextKey, treasureItemMap);
                }
            }
        };
        // Both arrows share one listener, which tells them apart by the actor names set above.
        arrowL.addListener(clickListener);
        arrowR.addListener(clickListener);

        Image closeImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        closeImg.setBounds(395, 340, 50, 50);
        closeImg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                hide(null);
            }
        });
        getContentTable().addActor(closeImg);
    }

    /**
     * Maps wave to its 10-wave bracket by its leading digits: 57 gives 51-60, 135 gives 131-140,
     * and any wave up to 10 gives 1-10. A wave that ends a bracket lands in the next one, so 50
     * gives 51-60 and 100 gives 101-110. With an empty bossId the bracket start is returned at
     * once; otherwise brackets are searched downward, and 0 is returned if none lists the boss.
     */
    public int moveWave(int wave, String bossId) {
        String waveStr = Integer.toString(wave);
        String waveRange = "";
        int moveWave = 0;
        if (wave <= 10) {
            waveRange = "1-10";
        } else if (wave < 100) {
            String tmpWave = waveStr.substring(0, 1);
            waveRange = tmpWave + "1-" + (Integer.parseInt(tmpWave) + 1) + "0";
        } else if (wave <= 1000) {
            String tmpWave = waveStr.substring(0, 2);
            waveRange = tmpWave + "1-" + (Integer.parseInt(tmpWave) + 1) + "0";
        }
        int start = Integer.parseInt(waveRange.split("-")[0]);
        int end = Integer.parseInt(waveRange.split("-")[1]);

        //보스 레벨인 경우에는 보스 몬스터 이상 체크
        if (!bossId.equals("")) {
            // At most 24 brackets are checked, one per pass. The walk stops after the bracket
            // whose end drops to 10 or below, so from 131-140 it checks down to 11-20; the pass
            // limit stops a walk from 261-270 after 31-40.
            for (int i = 0; i < defenceMonster.length; i++) {
                if (moveWave <= 0) {
                    String waveRangeKey = start + "-" + end;
                    JsonValue jsonValue = defenceJson.get(waveRangeKey);
                    if (jsonValue != null) {
                        JsonValue bossArr = jsonValue.get("bossMonsters");
                        if (bossArr != null) {
                            for (JsonValue boss : bossArr) {
                                String name = boss.getString("name");
                                // A prefix match lets one bossId match every bossMonsters name
                                // that begins with it.
                                if (name.startsWith(bossId)) {
                                    moveWave = start;
                                    break;
                                }
                            }
                        }
                    }
                    // The step back happens even after a match; the moveWave guard keeps later
                    // passes from overwriting the found start.
                    start -= 10;
                    end -= 10;
                    if (end <= 10) {
                        break;
                    }
                }
            }
        } else {
            moveWave = start;
        }
        return moveWave;
    }

    /**
     * Fills the info panel for one treasure and records the key and count map that the other
     * listeners use. The treasure must exist in QuestManager's treasureItemJson with a "monster"
     * field.
     */
    public void init(String treasure, HashMap<String, Integer> treasureItemMap) {
        currentKey = treasure;
        this.treasureItemMap = treasureItemMap;
        final JsonValue treasureItemJson = QuestManager.getInstance().treasureItemJson.get(treasure);
        String[] monsterArr = treasureItemJson.getString("monster").split(",");
        titleLabel.setText(GameUtils.getLocaleStr("item.treasure." + treasure));
        // The image name caches the key last drawn, so the atlas region is looked up only when the
        // treasure changes.
        if (!treasureImg.getName().equals(treasure)) {
            treasureImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(treasure))));
        }
        treasureImg.setName(treasure);
        item1.setVisible(false);
        item2.setVisible(false);
        item3.setVisible(false);

        // Centres the visible icons on x = 250 with 70-pixel spacing: one icon sits at 250, two at
        // 215 and 285, and three or more at 180, 250 and 320.
        if (monsterArr.length == 1) {
            item1.setX(250);
        } else if (monsterArr.length == 2) {
            item1.setX(215);
            item2.setX(285);
        } else {
            item1.setX(180);
            item2.setX(250);
            item3.setX(320);
        }

        // Only the first three monster keys get icons; any further keys are ignored. Each shown
        // icon takes its monster key as its name.
        for (int i = 0; i < monsterArr.length; i++) {
            String monster = monsterArr[i];
            if (i == 0) {
                if (!item1.getName().equals("")) {
                    item1.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(monster))));
                }
                item1.setVisible(true);
                item1.setName(monster);
            } else if (i == 1) {
                if (!item2.getName().equals("")) {
                    item2.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(monster))));
                }
                item2.setVisible(true);
                item2.setName(monster);
            } else if (i == 2) {
                if (!item3.getName().equals("")) {
                    item3.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(monster))));
                }
                item3.setVisible(true);
                item3.setName(monster);
            }
        }

        mainTbl.setVisible(true);
        arrowL.setVisible(true);
        arrowR.setVisible(true);
    }

    /**
     * Opens the exchange panel for currentKey. The counters and the gold snapshot reset on every
     * call, while the table and its listeners are built only on the first call. Later calls only
     * reset labels and copy counts from treasureItemMap into tmpTreasureItemMap.
     */
    public void treasureShow() {
        clickItemCnt = 0;
        itemBuyGold = 0;
        // Gold is read as a string and parsed to long, once per opening.
        totGold = Long.parseLong(DataManager.getInstance().getGold(false));
        if (treasureTbl == null) {
            tmpTreasureItemMap = new HashMap<String, Integer>();
            ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
            buttonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
            buttonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
            buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
            buttonStyle.font = Assets.manager.get(Assets.font_02, BitmapFont.class);

            treasureTbl = new Table();
            treasureTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_stone"))));
            treasureTbl.setBounds(0, 10, 500, 520);

            Image figOfPuttingOn = new Image(GameUtils.getAtlas("gui").findRegion("figure_of_putting_on"));
            figOfPuttingOn.setBounds(190, 340, 120, 120);
            treasureTbl.addActor(figOfPuttingOn);

            selectItemImg = new Image();
            selectItemImg.setBounds(210, 360, 80, 80);
            treasureTbl.addActor(selectItemImg);

            selectItemLabel = new Label("0", GameUtils.getLabelStyleNum3());
            selectItemLabel.setBounds(190, 340, 120, 20);
            selectItemLabel.setAlignment(Align.center);
            treasureTbl.addActor(selectItemLabel);

            ImageTextButton.ImageTextButtonStyle buttonStyle2 = new ImageTextButton.ImageTextButtonStyle();
            buttonStyle2.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_gray")));
            buttonStyle2.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_green")));
            // Using the down image as the checked image keeps the selected mode button green.
            buttonStyle2.checked = buttonStyle2.down;
            buttonStyle2.font = Assets.manager.get(Assets.font_08, BitmapFont.class);
            ImageTextButton txtBtn_01 = new ImageTextButton("+1", buttonStyle2);
            ImageTextButton txtBtn_02 = new ImageTextButton("+5", buttonStyle2);

            // With exactly one checked button required and allowed, one of +1 and +5 is always
            // selected; +1, added first, starts checked because the group needs at least one.
            ButtonGroup itemCntBtn = new ButtonGroup();
            itemCntBtn.setMinCheckCount(1);
            itemCntBtn.setMaxCheckCount(1);
            itemCntBtn.add(txtBtn_01);
            itemCntBtn.add(txtBtn_02);

            txtBtn_01.setBounds(45, 415, 52, 40);
            treasureTbl.addActor(txtBtn_01);

            txtBtn_02.setBounds(100, 415, 52, 40);
            treasureTbl.addActor(txtBtn_02);

            ImageTextButton textButton = new ImageTextButton("", buttonStyle);
            textButton.setBounds(175, 272, 150, 60);
            Image icon_gold = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
            icon_gold.setPosition(5, 15);
            textButton.addActor(icon_gold);
            goleLabel = new Label("0", GameUtils.getLabelStyleNum2());
            goleLabel.setBounds(35, 13, 105, 30);
            goleLabel.setAlignment(Align.center);
            textButton.addActor(goleLabel);
            treasureTbl.addActor(textButton);

            final ChangeListener saveBtnOkListener = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameUtils.commonOkDialog.hide(null);
                    if (tmpTreasureItemMap != null) {
                        int tmpCnt = 0;
                        int oldCnt = 0;
                        for (int i = 0; i < treasureItemArr.length; i++) {
                            String key = treasureItemArr[i];
                            tmpCnt += tmpTreasureItemMap.get(key);
                            oldCnt += treasureItemMap.get(key);
                        }
                        // An unchanged total means no exchange was made.
                        if (tmpCnt == oldCnt) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.no.select"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;
                        }
                        // Each gained unit spends 3 of another treasure and adds 1, lowering the
                        // total by 2, so new + 2 × gained must equal old. With 30 held, one +5
                        // click leaves 30 − 15 + 5 = 20, and 20 + 2 × 5 = 30.
                        if ((tmpCnt + (clickItemCnt * 2)) != oldCnt) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.again"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;
                        }
                        // The TreasureDialog from the shared map is needed to refresh its view
                        // after saving; without it nothing is written.
                        TreasureDialog treasureDialog = (TreasureDialog) mapDialog.get("treasureDialog");
                        if (treasureDialog == null) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.again"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;
                        }
                        try {
                            SoundManager.getInstance().playSound("coin");
                            // Builds one statement string with an update per key, encrypting both
                            // the count and the id with EncryptUtils, and copies each new count
                            // into the map passed to init.
                            StringBuilder treasureItemBuffer = new StringBuilder();
                            for (int i = 0; i < treasureItemArr.length; i++) {
                                String key = treasureItemArr[i];
                                int cnt = tmpTreasureItemMap.get(key);
                                treasureItemBuffer.append("update treasureItem set cnt='").append(EncryptUtils.getInstance().encryptAES(Integer.toString(cnt))).append("'").append(" where id='").append(EncryptUtils.getInstance().encryptAES(key)).append("';");
                                treasureItemMap.put(key, cnt);
                            }
                            // All per-key updates go through one updateTranDataInfo call.
                            DataManager.getInstance().updateTranDataInfo(treasureItemBuffer.toString());
                            //화면 업데이트
                            treasureDialog.refresh();
                            treasureDialog.refreshAll();
                            //골드 차감
                            DataManager.getInstance().setGold(false, itemBuyGold);
                            TextManager.getInstance().refreshLabelGold();
                            //back to the info view
                            treasureTbl.remove();
                            mainTbl.setVisible(true);
                            arrowL.setVisible(true);
                            arrowR.setVisible(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        treasureTbl.remove();
                        mainTbl.setVisible(true);
                        arrowL.setVisible(true);
                        arrowR.setVisible(true);
                    }
                }
            };

            textButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Buying needs at least one gained unit and a price no higher than the gold
                    // snapshot taken when the panel opened. The confirm dialog then shows the
                    // price and runs saveBtnOkListener on OK.
                    if (clickItemCnt <= 0) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.no.select"));
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                        return;
                    } else if (itemBuyGold > totGold) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.gold"));
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                        return;
                    }
                    GameUtils.showCommonOkDialog(getStage(), 'A', saveBtnOkListener, "G", Integer.toString(itemBuyGold), GameUtils.getLocale().get("confirm.msg14"));
                }
            });

            // Closing restores the info view without saving; the working copy is overwritten from
            // treasureItemMap on the next opening.
            Image closeImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
            closeImg.setBounds(430, 440, 50, 50);
            closeImg.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.getInstance().playSoundUiClick();
                    treasureTbl.remove();
                    mainTbl.setVisible(true);
                    arrowL.setVisible(true);
                    arrowR.setVisible(true);
                }
            });
            treasureTbl.addActor(closeImg);

            // Item cells are 90 wide and 100 high. The single row break after the fourth key puts
            // keys 1 to 4 on the first row and every later key on the second.
            Table selectTable = new Table().center();
            selectTable.setBounds(0, 40, 500, 230);

            int cnt = 0;
            for (int i = 0; i < treasureItemArr.length; i++) {
                String key = treasureItemArr[i];
                Table itemTable = new Table();
                Image itemImg = new Image(GameUtils.getAtlas("treasure").findRegion(key));
                itemImg.setBounds(25, 54, 45, 45);
                itemImg.setName("itemImg_" + key);
                itemTable.addActor(itemImg);

                // The button text shows the working count, and its name carries the key after
                // "itemBtn_", which both the click handler and the refill loop below rely on.
                ImageTextButton itemBtn = new ImageTextButton("0", buttonStyle);
                itemBtn.setBounds(5, 0, 80, 52);
                itemBtn.setName("itemBtn_" + key);
                itemTable.addActor(itemBtn);
                selectTable.add(itemTable).width(90).height(100).padRight(8).padBottom(10);
                if (cnt == 3) {
                    selectTable.row();
                }

                itemBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // Spends k × 3 of the clicked treasure for k of the current one, with k
                        // being 5 when the +5 button is checked and 1 otherwise. In +5 mode with
                        // 20 held, the button drops to 5, the current treasure rises by 5 and the
                        // price grows by 500000. With too few held, an error toast shows and
                        // nothing changes.
                        ImageTextButton textButton = (ImageTextButton) actor;
                        String name = textButton.getName();
                        name = name.replace("itemBtn_", "");
                        int cnt = tmpTreasureItemMap.get(name);
                        int checkIdx = itemCntBtn.getCheckedIndex();
                        int k = checkIdx == 1 ? 5 : 1;
                        int checkCnt = k * needItemCnt;
                        if (cnt < checkCnt) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.treasureCnt"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            return;
                        }
                        SoundManager.getInstance().playSound("click3");
                        int tmpCnt = cnt - checkCnt;
                        int clickTreasureItemCnt = tmpTreasureItemMap.get(currentKey);
                        clickTreasureItemCnt += k;
                        tmpTreasureItemMap.put(name, tmpCnt);
                        tmpTreasureItemMap.put(currentKey, clickTreasureItemCnt);
                        textButton.setText(Integer.toString(tmpCnt));
                        selectItemLabel.setText(clickTreasureItemCnt);
                        clickItemCnt += k;
                        // The price is recomputed from the running total rather than added to, so
                        // it stays clickItemCnt × 100000; the label uses Korean-locale digit
                        // grouping.
                        itemBuyGold = clickItemCnt * 100000;
                        goleLabel.setText(String.format(Locale.KOREA, "%,d", itemBuyGold));
                    }
                });
                // cnt counts placed keys only to decide where the row breaks.
                cnt++;
            }
            treasureTbl.addActor(selectTable);
        }

        // The table persists between openings, so its label, selected image and working copy are
        // refreshed here each time.
        goleLabel.setText("0");
        selectItemImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(currentKey))));
        if (treasureItemMap.get(currentKey) != null) {
            selectItemLabel.setText(treasureItemMap.get(currentKey));
        } else {
            selectItemLabel.setText(0);
        }
        // The current treasure's own button is disabled so it cannot be spent to gain itself; the
        // others are re-enabled in case an earlier opening disabled them.
        for (int i = 0; i < treasureItemArr.length; i++) {
            String key = treasureItemArr[i];
            int cnt = treasureItemMap.get(key);
            tmpTreasureItemMap.put(key, cnt);
            ImageTextButton textButton = treasureTbl.findActor("itemBtn_" + key);
            if (textButton != null) {
                textButton.setText(Integer.toString(cnt));
                if (currentKey.equals(key)) {
                    textButton.setDisabled(true);
                } else {
                    if (textButton.isDisabled()) {
                        textButton.setDisabled(false);
                    }
                }
            }
        }
        // Re-adds the table, because the close and save paths remove it from the content table.
        getContentTable().addActor(treasureTbl);
        SoundManager.getInstance().playSoundUiClick();
    }
}
