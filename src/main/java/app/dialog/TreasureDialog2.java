/*
 * Shows one treasure item from a comma-separated list and lets the player cycle through the list
 * with arrows, jump to a wave where the item's boss appears, and trade other treasures for the
 * shown one at a gold price. showTreasure must run before any button is used, because it sets
 * currentItem and the ownedCounts map that the wave button, the arrows and the purchase panel all
 * read. The share button calls openPurchase, which builds the purchase panel once, seeds
 * selectedCounts from ownedCounts, and hides the info panel and arrows; closing the panel or
 * confirming a trade removes it and shows them again. Confirming checks the trade totals, writes
 * every item count through SaveData in one batch, updates ownedCounts in place and refreshes the
 * dialog registered as treasureDialog.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.n_2;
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

import java.util.HashMap;
import java.util.Locale;

import J0.I_2;
import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import game.audio.HudLabels;
import game.audio.IconActor;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import ui.AppContext;
import util2.DataNode;
import util2.DialogRegistry;

public class TreasureDialog2 extends BaseDialog {
    /**
     * selectedCount is the number of units of currentItem gained in the open purchase session;
     * goldCost is set to selectedCount times 100000, so 3 units cost 300000.
     */
    int selectedCount = 0, goldCost = 0;
    public Table purchasePanel, infoPanel;
    Label goldLabel;
    /**
     * Gold snapshot taken when the purchase panel opens; the gold button compares goldCost against
     * this value, not against live gold.
     */
    long ownedGold = 0;
    /**
     * Compared with the running column counter while the purchase grid is laid out.
     */
    final int itemsPerRow = 3;
    String[] itemIds = null;
    String currentItem;
    Label nameLabel, countLabel;
    Image mainImage, treasureImage, slot1, slot2, slot3;
    /**
     * Twenty-four monster ids; above wave 270 each ten-wave block maps to one entry in turn, and
     * the list repeats after 24 blocks.
     */
    private final String[] monsterIds;
    /**
     * Stage table keyed by wave ranges such as "41-50", read by findWaveStart.
     */
    private DataNode waveData;
    private DialogRegistry<String, BaseDialog> dialogs;
    public IconActor prevArrow, nextArrow;
    /**
     * ownedCounts is the same map the caller passed to showTreasure, so writes after a confirmed
     * trade reach the caller; selectedCounts is a working copy that is reset on each openPurchase
     * and changed by item button clicks.
     */
    private HashMap<String, Integer> ownedCounts, selectedCounts;

    public TreasureDialog2(String title, Window.WindowStyle ws, AppContext ctx, DialogRegistry<String, BaseDialog> dialogs, String targetTreasureItems) {
        super(title, ws);
        monsterIds = new String[] {"goblin1", "goblin2", "goblin3", "golem1", "golem2", "golem3", "elemental1",
                "elemental2", "elemental3", "yeti1", "yeti2", "yeti3", "orc1", "orc2", "orc3", "iceGolem1", "iceGolem2",
                "iceGolem3", "dragon1", "dragon2", "dragon3", "knightHead1", "knightHead2", "knightHead3"};
        currentItem = "";
        purchasePanel = null;
        treasureImage = null;
        countLabel = null;
        this.dialogs = dialogs;
        // The order of these ids sets both the arrow cycling order and the purchase grid order;
        // split does not trim, so each id must match its treasureItemNode key and atlas region
        // name exactly.
        this.itemIds = targetTreasureItems.split(",");

        // 정보 영역(보물 아이템 정보 및 이동 및 공유 패널)
        infoPanel = new Table();
        infoPanel.setBackground(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("Item_info_board"))));
        infoPanel.setBounds(50, 150,400, 240);

        nameLabel = new Label("", UiHelper.getBoldLabelStyle());
        nameLabel.setBounds(25, 201,200, 25);
        infoPanel.addActor(nameLabel);

        Image stampImg = new Image(UiHelper.getAtlas("gui").I("figure_of_putting_on"));
        stampImg.setBounds(30, 35,140, 140);
        infoPanel.addActor(stampImg);

        // The name holds the id currently drawn, so showTreasure can skip rebuilding the drawable;
        // it starts empty, so the first call always loads one.
        mainImage = new Image();
        mainImage.setName("");
        mainImage.setBounds(60, 60, 80, 80);
        infoPanel.addActor(mainImage);

        // This local label is separate from the goldLabel field, which is assigned later to the
        // cost label inside the purchase panel.
        Label goldLabel = new Label(UiHelper.getBundle().f("other.acquisition.method1"), UiHelper.getBoldLabelStyle());
        goldLabel.setColor(Color.CYAN);
        goldLabel.setAlignment(Align.center);
        goldLabel.setBounds(180, 150, 200, 20);
        infoPanel.addActor(goldLabel);

        // There are three slots for the monsters listed for the item; showTreasure repositions
        // them and shows only as many as there are monsters, up to three.
        slot1 = new Image();
        slot1.setName("item1");
        slot1.setBounds(180, 70, 60, 60);
        infoPanel.addActor(slot1);

        slot2 = new Image();
        slot2.setName("item2");
        slot2.setBounds(250, 70, 60, 60);
        infoPanel.addActor(slot2);

        slot3 = new Image();
        slot3.setName("item3");
        slot3.setBounds(320, 70, 60, 60);
        infoPanel.addActor(slot3);

        waveData = SaveData.getInstance().getStageTable();

        getContentTable().addActor(infoPanel);

        // 버튼 스타일 공통
        ImageTextButton.ImageTextButtonStyle defaultBtnStyle = new ImageTextButton.ImageTextButtonStyle();
        defaultBtnStyle.up = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn")));
        defaultBtnStyle.down = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn_down")));
        defaultBtnStyle.font = AssetLoader.assets.R(AssetLoader.koreanFont16Path, BitmapFont.class);

        Table goWaveLabel = new ImageTextButton(UiHelper.localize("other.moveWave"), defaultBtnStyle);
        goWaveLabel.setBounds(185, 15,100, 50);
        infoPanel.addActor(goWaveLabel);
        goWaveLabel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(actor != null) {
                    // Relies on showTreasure having set currentItem; the node's bossId picks the
                    // boss the target wave must contain, and an empty bossId just picks the block
                    // around the last cleared wave.
                    DataNode monsterNode = QuestState.getInstance().treasureItemNode.get(currentItem);
                    String bossId = monsterNode.getString("bossId");
                    int noWave = 0;
                    int targetWave = SaveData.getInstance().getDefenceLastClearWave();

                    // At or below wave 270 the stage table is searched; above it the boss order
                    // comes from the cycling monsterIds list.
                    if(targetWave <= 270) {
                        noWave = findWaveStart(targetWave, bossId);
                    } else {
                        // A wave ending in zero is treated as part of the previous block: 300
                        // gives "290" and 295 stays "295", and both become block start 290 once
                        // the last digit is replaced by 0.
                        String waveStr = (targetWave % 10 == 0) ? Integer.toString(targetWave - 10) : Integer.toString(targetWave);
                        int waveNo = Integer.parseInt((targetWave <= 10) ? "1" : waveStr.substring(0, waveStr.length()-1) + "0");

                        if(!bossId.equals("")) {
                            for (int monsterIndex = 0; monsterIndex < monsterIds.length; monsterIndex++) {
                                // Recomputed from waveNo on each pass: for 290, (290 - 270) / 10 =
                                // 2, so monsterIds[2] is checked, and each miss steps back ten
                                // waves.
                                int index = ((waveNo - 270) / 10) % 24;
                                if (monsterIds[index].startsWith(bossId)) {
                                    // Starts one wave after the block boundary, so block 290 gives
                                    // wave 291.
                                    noWave = waveNo + 1;
                                    break;
                                }

                                waveNo -= 10;

                                // Once the search falls to 270, it hands over to the stage-table
                                // search starting from the 261-270 block.
                                if (waveNo <= 270) {
                                    noWave = findWaveStart(260, bossId);
                                    break;
                                }
                            }
                        } else {
                            // With no boss, both 300 and 295 give 291, the first wave of the
                            // block.
                            noWave = (targetWave % 10 == 0) ? waveNo + 1 : Integer.parseInt(waveStr.substring(0, waveStr.length() - 1) + "1");
                        }
                    }

                    // Zero means no block matched, so the dialog stays open and an error banner is
                    // shown instead.
                    if (noWave > 0) {
                        // 출발 명령이 성공했을때 해당 보물 정보 팝업 종료
                        UiHelper.showPlayDialog(ctx, getStage(), dialogs, noWave);
                        TreasureDialog2.this.hide(null);
                    } else {
                        // Every banner in this class follows the same pattern: fetch it, show the
                        // message, add it to the stage and register it with UiHelper.sceneActors.
                        MessageBanner message = I_2.e(MessageBanner.class);
                        message.showQuick(UiHelper.getBundle().f("error.moveWave"));
                        getStage().addActor(message);
                        UiHelper.sceneActors.f(message);
                    }
                }
            }
        });

        Table goShareLabel = new ImageTextButton(UiHelper.localize("other.shared"), defaultBtnStyle);
        goShareLabel.setBounds(290, 15,90, 50);
        goShareLabel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // openPurchase reads ownedCounts and currentItem, so it must follow showTreasure;
                // the info panel and arrows stay hidden until the purchase panel is closed or a
                // trade is confirmed.
                openPurchase();
                infoPanel.setVisible(false);
                prevArrow.setVisible(false);
                nextArrow.setVisible(false);
            }
        });

        infoPanel.addActor(goShareLabel);

        // 보물 아이템 이동 화살표 이미지
        prevArrow = new IconActor(UiHelper.getAtlas("icon").I("arrowL"), 20, 5, 250, 40, 51);
        prevArrow.setName("arrowL");
        getContentTable().addActor(prevArrow);

        nextArrow = new IconActor(UiHelper.getAtlas("icon").I("arrowR"), 20, 455, 250, 40, 51);
        nextArrow.setName("arrowR");
        getContentTable().addActor(nextArrow);

        // One listener serves both arrows and tells them apart by the names set above.
        ClickListener arrowAction = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                String arrowDirection = event.getTarget().getName();

                SoundManager.getInstance().playUiClickAlt();

                int lastIndex = itemIds.length - 1;
                int currentIdx = 0;
                String targetItem;

                // If currentItem is not in the list, currentIdx stays 0; if an id appears twice,
                // its last position wins.
                for(int idx = 0; idx <= lastIndex; idx++) {
                    String itemId = itemIds[idx];

                    if(currentItem.equals(itemId)) {
                        currentIdx = idx;
                    }
                }

                if(arrowDirection.equals("arrowL")) {
                    // Wraps around: with three items, left from index 0 goes to index 2, and right
                    // from index 2 goes to index 0.
                    targetItem = (currentIdx <= 0) ? itemIds[lastIndex] : itemIds[--currentIdx];
                    // Passes the stored map back in, so the same ownedCounts reference is kept.
                    showTreasure(targetItem, ownedCounts);
                } else {
                    targetItem = (currentIdx >= lastIndex) ? itemIds[0] : itemIds[++currentIdx];
                    showTreasure(targetItem, ownedCounts);
                }
            }
        };

        prevArrow.addListener(arrowAction);
        nextArrow.addListener(arrowAction);

        // 닫기 버튼
        Image closeIcon = new Image(UiHelper.getAtlas("icon").I("icon_close1"));
        closeIcon.setBounds(395, 340, 50, 50);

        closeIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playUiClick();
                TreasureDialog2.this.hide(null);
            }
        });
        getContentTable().addActor(closeIcon);
    }

    // 보물 정보 설정
    public void showTreasure(String itemId, HashMap<String, Integer> cntMap) {
        currentItem = itemId;
        ownedCounts = cntMap;

        DataNode monsterNode = QuestState.getInstance().treasureItemNode.get(currentItem);
        // The node's "monster" value is a comma-separated list of atlas region names, one per
        // slot.
        String[] monsters = monsterNode.getString("monster").split(",");

        nameLabel.setText(UiHelper.localize("item.treasure." + itemId));

        // Skips rebuilding the drawable when the same item is shown again.
        if(!mainImage.getName().equals(itemId)) {
            mainImage.setDrawable(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("treasure").I(itemId))));
        }
        mainImage.setName(itemId);

        // All slots are hidden first, so slots left over from an item with more monsters don't
        // stay visible.
        slot1.setVisible(false);
        slot2.setVisible(false);
        slot3.setVisible(false);

        int monsterCnt = monsters.length;

        // Centers the visible slots on x 250 in steps of 70: one slot sits at 250, two at 215 and
        // 285, and three or more at 180, 250 and 320.
        if(monsterCnt == 1) {
            slot1.setX(250);
        }else if(monsterCnt == 2) {
            slot1.setX(215);
            slot2.setX(285);
        }else{
            slot1.setX(180);
            slot2.setX(250);
            slot3.setX(320);
        }

        // Only the first three monsters are drawn; any further entries are ignored.
        for(int i = 0; i < monsters.length; i++) {
            String monsterName = monsters[i];

            if(i == 0) {
                // The drawable is replaced whenever the slot's name is non-empty, and the names
                // start as item1 to item3, so each call loads the monster image again.
                if(!slot1.getName().equals("")) {
                    slot1.setDrawable(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("treasure").I(monsterName))));
                }

                slot1.setVisible(true);
                slot1.setName(monsterName);
            } else if(i == 1) {
                if(!slot2.getName().equals("")) {
                    slot2.setDrawable(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("treasure").I(monsterName))));
                }

                slot2.setVisible(true);
                slot2.setName(monsterName);
            } else if(i == 2) {
                if(!slot3.getName().equals("")) {
                    slot3.setDrawable(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("treasure").I(monsterName))));
                }

                slot3.setVisible(true);
                slot3.setName(monsterName);
            }
        }

        infoPanel.setVisible(true);
        prevArrow.setVisible(true);
        nextArrow.setVisible(true);
    }

    /**
     * Returns the first wave of the nearest ten-wave block, at or below the range that contains
     * wave, whose bossMonsters include a name starting with bossId; returns 0 if none matches.
     */
    public int findWaveStart(int wave, String bossId) {
        int result = 0;
        String noWaveStr = "";

        String waveStr = Integer.toString(wave);
        // Builds a range key from the leading digits: 45 and 40 both give "41-50", 150 gives
        // "151-160", and any wave up to 10 gives "1-10".
        noWaveStr = (wave <= 10) ? "1-10" : (wave < 100) ? waveStr.substring(0, 1) + "1-" + (Integer.parseInt(waveStr.substring(0, 1)) + 1) + "0"
                : (wave <= 1000) ? waveStr.substring(0, 2) + "1-" + (Integer.parseInt(waveStr.substring(0, 2)) + 1) + "0" : "";

        int waveNo = Integer.parseInt(noWaveStr.split("-")[0]);
        int endNo = Integer.parseInt(noWaveStr.split("-")[1]);

        // An empty bossId skips the search and returns the start of the range.
        if(!bossId.equals("")) {
            // Checks at most 24 blocks and stops after the 11-20 block: from 41-50 it ends after
            // 11-20, while from 261-270 the 24-block limit ends it after 31-40. The 1-10 block is
            // checked only when wave is 10 or less.
            for (int monsterIndex = 0; monsterIndex < monsterIds.length; monsterIndex++) {
                if (result > 0) { break; }

                String waveKey = waveNo + "-" + endNo;

                // A missing range, or a range with no bossMonsters entry, just moves the search to
                // the next lower block.
                DataNode wave3Node = waveData.get(waveKey);

                if(wave3Node != null) {
                    DataNode monsters = wave3Node.get("bossMonsters");

                    if(monsters != null) {
                        for (DataNode fly : monsters) {
                            String flyName = fly.getString("name");

                            // Prefix match, so a bossId of golem would match golem1, golem2 and
                            // golem3.
                            if (flyName.startsWith(bossId)) {
                                result = waveNo;
                                break;
                            }
                        }
                    }
                }

                waveNo -= 10;
                endNo -= 10;

                if (endNo <= 10) {
                    break;
                }
            }
        } else {
            result = waveNo;
        }

        return result;
    }

    /**
     * Opens the trade panel for currentItem: each click on another item's button spends three of
     * that item per unit gained, and the gold button confirms the trade at 100000 gold per unit.
     */
    public void openPurchase() {
        selectedCount = 0;
        goldCost = 0;
        // The gold text goes through Long.parseLong, so it must parse as a long; otherwise a
        // NumberFormatException is thrown here.
        ownedGold = Long.parseLong(SaveData.getInstance().getGoldText(false));

        // The panel and its listeners are built only on the first call; later calls reuse them and
        // only refresh the labels, image and counts below.
        if(purchasePanel == null) {
            selectedCounts = new HashMap<>();

            ImageTextButton.ImageTextButtonStyle topBtnStyle = new ImageTextButton.ImageTextButtonStyle();
            topBtnStyle.up = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn")));
            topBtnStyle.down = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn_down")));
            topBtnStyle.disabled = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn_disabled")));
            topBtnStyle.font = AssetLoader.assets.R(AssetLoader.font02Path, BitmapFont.class);

            purchasePanel = new Table();
            purchasePanel.setBackground(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("UI_board_Medium_stone"))));
            purchasePanel.setBounds(0, 10,500, 520);

            Image stampImg = new Image(UiHelper.getAtlas("gui").I("figure_of_putting_on"));
            stampImg.setBounds(190, 340,120, 120);
            purchasePanel.addActor(stampImg);

            treasureImage = new Image();
            treasureImage.setBounds(210, 360,80, 80);
            purchasePanel.addActor(treasureImage);

            countLabel = new Label(Integer.toString(0), UiHelper.getHeaderLabelStyle());
            countLabel.setBounds(190, 340,120, 20);
            countLabel.setAlignment(Align.center);
            purchasePanel.addActor(countLabel);

            ImageTextButton.ImageTextButtonStyle midBtnStyle = new ImageTextButton.ImageTextButtonStyle();
            midBtnStyle.up = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("btn_gray")));
            midBtnStyle.down = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("btn_green")));
            midBtnStyle.checked = midBtnStyle.down;
            midBtnStyle.font = AssetLoader.assets.R(AssetLoader.font08Path, BitmapFont.class);

            ImageTextButton tab1 = new ImageTextButton("+1", midBtnStyle);
            ImageTextButton tab2 = new ImageTextButton("+5", midBtnStyle);

            // With min and max check count both 1, exactly one tab is checked; the first one
            // added, +1, starts checked, and checked index 1 means +5.
            final ButtonGroup<ImageTextButton> group = new ButtonGroup<>();
            group.setMinCheckCount(1);
            group.setMaxCheckCount(1);

            group.add(tab1);
            group.add(tab2);

            tab1.setBounds(45,415,52, 40);
            purchasePanel.addActor(tab1);

            tab2.setBounds(100,415,52, 40);
            purchasePanel.addActor(tab2);

            ImageTextButton goldBtn = new ImageTextButton("", topBtnStyle);
            goldBtn.setBounds(175,272,150, 60);

            final Image goldIcon = new Image(UiHelper.getAtlas("icon").I("icon_gold"));
            goldIcon.setPosition(5, 15);
            goldBtn.addActor(goldIcon);

            goldLabel = new Label("0", UiHelper.getValueLabelStyle());
            goldLabel.setBounds(35,13,105, 30);
            goldLabel.setAlignment(Align.center);

            goldBtn.addActor(goldLabel);
            purchasePanel.addActor(goldBtn);

            // Runs when the confirmation dialog is accepted, and validates the trade against
            // ownedCounts before anything is saved.
            final ChangeListener confReset = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    UiHelper.resultDialog.hide(null);

                    if(selectedCounts != null) {
                        int afterTotalSum = 0;
                        int beforeTotalSum = 0;

                        for(int i = 0; i < itemIds.length; i++) {
                            String calcItem = itemIds[i];
                            // Map values are unboxed here, so every id in itemIds needs an entry
                            // in both maps.
                            afterTotalSum += selectedCounts.get(calcItem);
                            beforeTotalSum += ownedCounts.get(calcItem);
                        }

                        // Each unit gained costs three units of another item, a net loss of two,
                        // so a valid trade satisfies after + 2 * selectedCount = before: an owned
                        // total of 20 with one +1 trade leaves 18, and 18 + 2 equals 20.
                        if(afterTotalSum == beforeTotalSum) {
                            MessageBanner message = I_2.e(MessageBanner.class);
                            message.showQuick(UiHelper.getBundle().f("error.no.select"));
                            getStage().addActor(message);
                            UiHelper.sceneActors.f(message);
                        } else if(afterTotalSum + (selectedCount * 2) != beforeTotalSum) {
                            MessageBanner message = I_2.e(MessageBanner.class);
                            message.showQuick(UiHelper.getBundle().f("error.again"));
                            getStage().addActor(message);
                            UiHelper.sceneActors.f(message);
                        } else {
                            // Needs the upgrade dialog registered under "treasureDialog"; without
                            // it nothing is saved.
                            TreasureUpgradeDialog targetBuyItem = (TreasureUpgradeDialog) dialogs.get("treasureDialog");

                            if(targetBuyItem == null) {
                                MessageBanner message = I_2.e(MessageBanner.class);
                                message.showQuick(UiHelper.getBundle().f("error.again"));
                                getStage().addActor(message);
                                UiHelper.sceneActors.f(message);
                            }else {
                                try {
                                    SoundManager.getInstance().playSoundIfIdle("coin");

                                    StringBuilder sql = new StringBuilder();

                                    // All updates go into one string, so execBatchSql writes every
                                    // item count in a single call; both the count and the id are
                                    // stored encrypted.
                                    for (int i = 0; i < itemIds.length; i++) {
                                        String targetItem = itemIds[i];

                                        int shareCnt = selectedCounts.get(targetItem);
                                        sql.append("update treasureItem set cnt=\'")
                                                .append(CryptoHelper.getInstance().encrypt(Integer.toString(shareCnt)))
                                                .append("\'").append(" where id=\'")
                                                .append(CryptoHelper.getInstance().encrypt(targetItem))
                                                .append("\';");

                                        // ownedCounts is updated in the same pass, so it matches
                                        // what was written.
                                        ownedCounts.put(targetItem, shareCnt);
                                    }

                                    SaveData.getInstance().execBatchSql(sql.toString());

                                    targetBuyItem.onRefresh();
                                    targetBuyItem.refreshItemLabels();

                                    // Passes goldCost with false to SaveData.addGold, then
                                    // refreshes the gold shown in the HUD.
                                    SaveData.getInstance().addGold(false, goldCost);
                                    HudLabels.getInstance().refreshGold();

                                    // Removing the panel from its parent lets the next
                                    // openPurchase add the same instance again.
                                    purchasePanel.remove();

                                    infoPanel.setVisible(true);
                                    prevArrow.setVisible(true);
                                    nextArrow.setVisible(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        purchasePanel.remove();

                        infoPanel.setVisible(true);
                        prevArrow.setVisible(true);
                        nextArrow.setVisible(true);
                    }
                }
            };

            goldBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Requires at least one unit selected and enough gold in the snapshot before
                    // asking for confirmation.
                    if(selectedCount > 0) {
                        if(goldCost <= ownedGold) {
                            UiHelper.showResultDialog(getStage(), 'A', confReset, "G", Integer.toString(goldCost), UiHelper.getBundle().f("confirm.msg14"));
                        } else {
                            MessageBanner message = I_2.e(MessageBanner.class);
                            message.showQuick(UiHelper.getBundle().f("error.gold"));
                            getStage().addActor(message);
                            UiHelper.sceneActors.f(message);
                        }
                    } else {
                        MessageBanner message = I_2.e(MessageBanner.class);
                        message.showQuick(UiHelper.getBundle().f("error.no.select"));
                        getStage().addActor(message);
                        UiHelper.sceneActors.f(message);
                    }
                }
            });

            final Image closeIcon = new Image(UiHelper.getAtlas("icon").I("icon_close1"));
            closeIcon.setBounds(430, 440, 50, 50);

            closeIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.getInstance().playUiClick();
                    purchasePanel.remove();

                    infoPanel.setVisible(true);
                    prevArrow.setVisible(true);
                    nextArrow.setVisible(true);
                }
            });
            purchasePanel.addActor(closeIcon);

            Table itemTable = new Table().center();
            itemTable.setBounds(0, 40, 500, 230);

            int col = 0;
            for(int i = 0; i < itemIds.length; i++) {
                String targetItem = itemIds[i];
                Table itemCell = new Table();

                Image itemImg = new Image(UiHelper.getAtlas("treasure").I(targetItem));
                itemImg.setBounds(25, 54,45, 45);
                itemImg.setName("itemImg_" + targetItem);
                itemCell.addActor(itemImg);

                // The button's name carries the item id, which the listener recovers by stripping
                // the prefix.
                ImageTextButton itemBtn = new ImageTextButton("0", topBtnStyle);
                itemBtn.setBounds(5,0,80, 52);
                itemBtn.setName("itemBtn_" + targetItem);

                itemCell.addActor(itemBtn);

                itemTable.add(itemCell).width(90).height(100).padRight(8).padBottom(10);

                // 네 번째 칸 뒤에서 한 번만 줄을 바꾼다
                if (col == itemsPerRow) {
                    itemTable.row();
                }
                col++;

                itemBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        ImageTextButton targetBtn = (ImageTextButton) actor;
                        String targetName = targetBtn.getName();
                        String targetItemId = targetName.replace("itemBtn_", "");

                        // Counts come from selectedCounts, so repeated clicks keep drawing down
                        // the working copy rather than the saved counts.
                        int beforeCnt = selectedCounts.get(targetItemId);
                        int nextCnt = 1;

                        if(group.getCheckedIndex() == 1) {
                            nextCnt = 5;
                        }

                        // With +5 checked, 15 of the clicked item are needed: a count of 17 leaves
                        // 2, currentItem gains 5, selectedCount grows by 5, and goldCost grows by
                        // 500000.
                        int needCnt = nextCnt * 3;
                        if(beforeCnt < needCnt) {
                            MessageBanner message = I_2.e(MessageBanner.class);
                            message.showQuick(UiHelper.getBundle().f("error.treasureCnt"));
                            getStage().addActor(message);
                            UiHelper.sceneActors.f(message);
                        } else {
                            SoundManager.getInstance().playSoundIfIdle("click3");

                            int afterCnt = beforeCnt - needCnt;
                            int upgradeItemCnt = selectedCounts.get(currentItem) + nextCnt;

                            selectedCounts.put(targetItemId, afterCnt);
                            selectedCounts.put(currentItem, upgradeItemCnt);

                            targetBtn.setText(Integer.toString(afterCnt));

                            countLabel.setText(upgradeItemCnt);

                            selectedCount += nextCnt;
                            goldCost = (selectedCount * 100000);
                            // Locale.KOREA groups digits with commas, so 1200000 shows as
                            // 1,200,000.
                            goldLabel.setText(String.format(Locale.KOREA, "%,d", goldCost));
                        }
                    }
                });
            }

            purchasePanel.addActor(itemTable);
        }

        // Reset on each opening, matching goldCost being set to 0 above.
        goldLabel.setText(Integer.toString(0));
        treasureImage.setDrawable(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("treasure").I(currentItem))));

        // Falls back to 0 when currentItem has no count entry.
        if(ownedCounts.get(currentItem) != null) {
            countLabel.setText(ownedCounts.get(currentItem));
        } else {
            countLabel.setText(0);
        }

        // Seeds the working copy from ownedCounts and resets every button's text, so clicks that
        // were never confirmed are discarded.
        for(int i = 0; i < itemIds.length; i++) {
            String targetItem = itemIds[i];
            int targetCnt = ownedCounts.get(targetItem);
            selectedCounts.put(targetItem, targetCnt);

            ImageTextButton itemBtn = purchasePanel.findActor("itemBtn_" + targetItem);

            if(itemBtn != null) {
                itemBtn.setText(Integer.toString(targetCnt));

                // The shown item's own button is disabled so it can't be spent on itself; other
                // buttons are re-enabled in case a previous item disabled them.
                if(currentItem.equals(targetItem)) {
                    itemBtn.setDisabled(true);
                } else if(itemBtn.isDisabled()) {
                    itemBtn.setDisabled(false);
                }
            }
        }

        // Adds the panel back to the content table, whether this is the first opening or the panel
        // was removed by a close or a confirmed trade.
        getContentTable().addActor(purchasePanel);
        SoundManager.getInstance().playUiClick();
    }
}
