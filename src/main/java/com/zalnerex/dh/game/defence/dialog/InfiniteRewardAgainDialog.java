/*
 * A reward result dialog for one finished run. The constructor builds a fixed board of panels
 * once, init() fills and rearranges them for each result while granting the rewards, and draw()
 * paints a rotating glow and the board over the dialog. The board (rewardTbl) and the glow are
 * never added as children; draw() renders them by hand. draw() and the click listener share
 * isSuccess: clicks close the dialog only after draw has run for half a second since the last
 * init.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class InfiniteRewardAgainDialog extends WindowDialog {
    Image scorePanel;
    Label bestScore;
    Label bestScoreLabel;
    Image lightEffect;
    Label rewardLabel;
    Label rewardGoldTxt;
    Label goldLabel;
    Label rewardLabelTxt;
    Label raidBossName;
    Label heroRewardLabel;
    Image iconReward;
    Image iconGoldReward;
    Image heroImg;
    Image itemImg;
    Image adsImg;
    Table rewardTbl;
    Table goldRewardTbl;
    Table subRewardTbl;
    Table heroRewardTbl;
    Table itemRewardTbl;
    /**
     * Number of gold entries seen in the current run, reset by init. The first gold entry fills
     * the gold panel and later ones go to the sub panel.
     */
    int goldRewardCnt = 0;
    /**
     * Shared map of other dialogs by key. It is used to refresh the hero book and hero detail
     * dialogs and to drop the "treasureDialog" entry after treasure rewards.
     */
    private ObjectMap<String, WindowDialog> mapDialog;
    /**
     * Seconds of draw time since the last init. Once it reaches 0.5, isSuccess is set.
     */
    private float effectTime = 0f;
    /**
     * Gate for the click listener. init sets it false and draw sets it true after 0.5 s, so clicks
     * during that first half second are ignored.
     */
    public boolean isSuccess = false;

    /**
     * Glow angle in degrees. draw lowers it by 0.5 per frame, so the spin speed follows the frame
     * rate; init resets it to 0.
     */
    float lightRotation = 0;

    public InfiniteRewardAgainDialog(String title, Window.WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog) {
        super(title, windowStyle);
        this.rewardTbl = null;
        this.mapDialog = mapDialog;
        // Wreath backdrop, 500x330. It is the only piece placed in the content table; everything
        // else lives on rewardTbl.
        Image bg = new Image(GameUtils.getAtlas("gui").findRegion("laurel_wreath"));

        bg.setBounds(0, 0, 500, 330);
        getContentTable().addActor(bg);
        rewardTbl = new Table();
        // Centred from Assets.WIDTH and Assets.HEIGHT, because the board has no parent and draw()
        // paints it directly. For the same reason scene2d never routes input to its children.
        // Child bounds below are relative to this 440x240 board.
        rewardTbl.setBounds(Assets.WIDTH / 2 - 220, Assets.HEIGHT / 2 - 120, 440, 240);
        rewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board"))));

        Image headerTxt = new Image(GameUtils.getAtlas("gui").findRegion("textBox"));
        // The text box and the title label share these bounds, so the title sits centred on the
        // box. The box reaches y 260, above the board's 240 height.
        headerTxt.setBounds(120, 210, 200, 50);
        headerTxt.setAlign(Align.center);
        rewardTbl.addActor(headerTxt);

        Label rewardTitleLabel = new Label(GameUtils.getLocale().get("other.heroReward"), GameUtils.getLabelStyleDefaultTextKo3());

        rewardTitleLabel.setBounds(120, 210, 200, 50);
        rewardTitleLabel.setColor(Color.WHITE);
        rewardTitleLabel.setAlignment(Align.center);

        rewardTbl.addActor(rewardTitleLabel);

        scorePanel = new Image(GameUtils.getAtlas("gui").findRegion("loding-bg"));
        // Strip at y 147. init later overlays either the raid boss name or the score labels on it.
        scorePanel.setBounds(60, 147, 315, 45);
        rewardTbl.addActor(scorePanel);

        goldRewardTbl = new Table();
        // Gold panel in the left slot (x 55). The sub panel takes the right slot (x 220). init
        // moves a single visible panel to x 135, about the board's middle.
        goldRewardTbl.setBounds(55, 40, 160, 90);
        goldRewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));

        goldLabel = new Label(GameUtils.getLocale().get("other.reward.gold1"), GameUtils.getLabelStyleDefaultTextKo());
        goldLabel.setBounds(0, 50, 160, 22);
        goldLabel.setAlignment(Align.center);
        goldRewardTbl.addActor(goldLabel);

        iconGoldReward = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
        iconGoldReward.setPosition(8, 6);
        goldRewardTbl.addActor(iconGoldReward);

        // Left empty here; init writes the amount.
        rewardGoldTxt = new Label("", GameUtils.getLabelStyleNum2());
        rewardGoldTxt.setBounds(15, 6, 150, 30);
        rewardGoldTxt.setAlignment(Align.center);
        goldRewardTbl.addActor(rewardGoldTxt);
        rewardTbl.addActor(goldRewardTbl);

        subRewardTbl = new Table();
        subRewardTbl.setBounds(220, 40, 160, 90);
        subRewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));

        rewardLabel = new Label(GameUtils.getLocale().get("other.reward.infinite"), GameUtils.getLabelStyleDefaultTextKo());
        rewardLabel.setBounds(0, 50, 160, 22);
        rewardLabel.setAlignment(Align.center);
        subRewardTbl.addActor(rewardLabel);

        // No drawable yet. init picks the icon per reward type.
        iconReward = new Image();
        iconReward.setBounds(8, 6, 30, 30);
        subRewardTbl.addActor(iconReward);

        rewardLabelTxt = new Label("", GameUtils.getLabelStyleNum2());
        rewardLabelTxt.setBounds(10, 6, 150, 30);
        rewardLabelTxt.setAlignment(Align.center);
        subRewardTbl.addActor(rewardLabelTxt);
        rewardTbl.addActor(subRewardTbl);

        lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
        // 550x550 glow centred on screen. With its origin at its centre, setRotation spins it in
        // place. It is drawn only by draw(), beneath the board.
        lightEffect.setBounds(Assets.WIDTH / 2 - 275, Assets.HEIGHT / 2 - 275, 550, 550);
        lightEffect.setOrigin(Align.center);

        // The listener covers the whole dialog. Before isSuccess turns true a click does nothing.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (isSuccess) hide(null);
            }
        });
    }

    /**
     * Prepares the dialog for one reward result and grants each entry of a reward list (currencies
     * through GameUtils.raidReward, hero experience, treasure).
     * The dialog instance is reused, so every run first resets the per-run state and hides panels
     * that an earlier run may have shown. Raid-like types read their reward list from the "reward"
     * array in the JSON; every other type shows the infinite-mode result from rewardCnt and
     * rewardMin.
     */
    public void init(char type, JsonValue reward, int rewardCnt, int rewardMin, int stage) {

        // The sound plays on every init, once per shown result.
        SoundManager.getInstance().playSound("orchestra");

        // The counters restart per run. Clearing isSuccess re-arms the half-second click delay
        // that draw counts from effectTime.
        goldRewardCnt = 0;
        effectTime = 0;
        lightRotation = 0;
        isSuccess = false;

        // These tables are created lazily by earlier runs. Hide them here so a reward type missing
        // from this run does not leave its old panel on screen. The gold and sub panels go back to
        // their first-run state, since earlier runs may have hidden or centred them.
        if (itemRewardTbl != null) itemRewardTbl.setVisible(false);
        if (heroRewardTbl != null) heroRewardTbl.setVisible(false);
        goldRewardTbl.setVisible(true);
        subRewardTbl.setPosition(220, 40);

        // These eight types take a JSON with a "name" string and a "reward" array. rewardCnt and
        // rewardMin are not read on this path; they feed only the infinite branch below.
        if (type == 'R' || type == 'A' || type == 'G' || type == 'D' || type == 'C' || type == 'F' || type == 'O' || type == 'P') {

            // bestScore is created together with bestScoreLabel in the infinite branch, so one
            // null check covers both.
            if (bestScoreLabel != null) {
                bestScoreLabel.setVisible(false);
                bestScore.setVisible(false);
            }

            // Created on the first raid-like run and reused after that, placed on the same strip
            // as the score labels.
            if (raidBossName == null) {
                raidBossName = new Label("", GameUtils.getLabelStyleDefaultTextKo());
                raidBossName.setBounds(60, 147, 315, 45);
                raidBossName.setAlignment(Align.center);
                raidBossName.setColor(Color.WHITE);
                rewardTbl.addActor(raidBossName);
            }

            if (raidBossName != null) {
                // For 'R' the name goes through GameUtils.getLocaleStr; the other types show the
                // JSON string unchanged.
                if (type == 'R')
                    raidBossName.setText(GameUtils.getLocaleStr(reward.getString("name")));
                else
                    raidBossName.setText(reward.getString("name"));
            }

            // 'A' puts an ad icon on the left of the name strip. Other types hide the icon an
            // earlier 'A' run created.
            if (type == 'A') {
                adsImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_unity"));
                adsImg.setBounds(110, 147, 50, 45);
                rewardTbl.addActor(adsImg);
            }
            else {
                if(adsImg != null) adsImg.setVisible(false);
            }

            // Entries are dispatched on their "type" char: 'H' hero experience, 'I' item, 'T'
            // treasure. The rest are currencies, handled by the dialog-type branches below. Later
            // entries can move or hide panels set by earlier ones.
            for (JsonValue value : reward.get("reward")) {
                char rewardType = value.getChar("type");

                if (rewardType == 'H') {
                    // The hero panel takes the right slot, so the sub panel is hidden.
                    subRewardTbl.setVisible(false);

                    JsonValue roller;

                    // A "selectHeroId" fixes the hero. Otherwise GameUtils.raidReward rolls one;
                    // it returns Object, which here is cast to a hero JsonValue and in the
                    // currency branches to an int amount.
                    if (value.has("selectHeroId") && value.getString("selectHeroId") != null) {
                        roller = DataManager.getInstance().getHeroJson(value.getString("selectHeroId"));
                    }
                    else {
                        roller = (JsonValue) GameUtils.raidReward(value, 'I', stage);
                    }

                    // The hero's JSON key serves as its id, both for the encrypted-id lookup and
                    // for icon names.
                    String heroId = roller.name;

                    // "reward" is either a single number or "start-end". For example "100-300"
                    // rolls an inclusive MathUtils.random(100, 300), and "1500-2500" rolling 2400
                    // is cut to 2000 by the cap below.
                    String rewardStr = value.getString("reward");
                    int rewardValue;
                    if (rewardStr.indexOf("-") > -1) {
                        String[] arr = value.getString("reward").split("-");

                        int start = Integer.parseInt(arr[0]);
                        int end = Integer.parseInt(arr[1]);
                        rewardValue = MathUtils.random(start, end);
                    }
                    else rewardValue = Integer.parseInt(rewardStr);

                    if (rewardValue >= 2000) rewardValue = 2000;

                    // Any failure in this block is printed. The rest of this entry (book refresh,
                    // hero panel) is then skipped, but the loop goes on to the next entry.
                    try {
                        String encryptHeroId = GameUtils.encryptHeroId.get(heroId);
                        // The id is mapped through GameUtils.encryptHeroId, because hero rows are
                        // keyed by the encrypted id; that value is concatenated straight into the
                        // where clause.
                        DatabaseCursor heroCursor = DataManager.getInstance().getDataInfo("hero", "gradeExp", "id='" + encryptHeroId + "'");

                        if (heroCursor.next()) {
                            // gradeExp is stored AES-encrypted. It is decrypted, the reward is
                            // added, and the sum is re-encrypted and written back. A stored 350
                            // plus a reward of 120 writes the encryption of "470".
                            int exp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(heroCursor.getString("gradeExp")));
                            String updateHeroInfo = EncryptUtils.getInstance().encryptAES(Integer.toString(exp + rewardValue));
                            DataManager.getInstance().updateHeroUpdate("gradeExp", updateHeroInfo, encryptHeroId);
                        } else {
                            // No row means the hero is not owned yet. insertHeroSql fills the
                            // builder with a statement that updateDataInfo runs, and gradeExp is
                            // then set to the reward alone.
                            StringBuilder builder = new StringBuilder();
                            DataManager.getInstance().insertHeroSql(roller, builder);
                            DataManager.getInstance().updateDataInfo(builder.toString());

                            String updateHeroInfo = EncryptUtils.getInstance().encryptAES(Integer.toString(rewardValue));
                            DataManager.getInstance().updateHeroUpdate("gradeExp", updateHeroInfo, encryptHeroId);
                        }

                        // Only an open hero book in the shared map is refreshed for this hero.
                        if (mapDialog != null && mapDialog.get("heroBookDialog") != null) {
                            HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
                            heroBookDialog.heroRefresh(heroId);
                        }

                        char gradeType = roller.getChar("gradeType");
                        char heroType = roller.getChar("heroType");

                        // Built once and reused. Later runs only swap the grade frame
                        // ("heroPanel_" plus gradeType) and the "panel_" plus heroId portrait.
                        if (heroRewardTbl == null) {
                            heroRewardTbl = new Table();
                            heroRewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel_" + gradeType))));
                            heroRewardTbl.setBounds(230, 40, 140, 90);

                            heroImg = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + heroId));
                            heroImg.setSize(85, 85);

                            heroRewardLabel = new Label("", GameUtils.getLabelStyleNum1());
                            heroRewardLabel.setPosition(100, 55);

                            heroRewardTbl.addActor(heroImg);
                            heroRewardTbl.addActor(heroRewardLabel);
                            rewardTbl.addActor(heroRewardTbl);
                        } else {
                            heroRewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel_" + gradeType))));
                            heroImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("panel_" + heroId)));
                        }

                        // Portraits of heroType 'H' sit 6 px higher than the rest.
                        if (heroType == 'H') heroImg.setPosition(27, 8);
                        else heroImg.setPosition(27, 2);

                        heroRewardLabel.setText("+" + rewardValue);

                        heroRewardTbl.setVisible(true);
                        // For 'A', 'C' and 'O' the hero panel stands alone near the middle and the
                        // gold panel is hidden. Other types show gold on the left and the hero on
                        // the right.
                        if (type == 'A' || type == 'C' || type == 'O') {
                            heroRewardTbl.setPosition(150, 40);
                            goldRewardTbl.setVisible(false);
                        } else {
                            heroRewardTbl.setPosition(230, 40);
                            goldRewardTbl.setPosition(55, 40);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (rewardType == 'I') {
                    subRewardTbl.setVisible(false);

                    JsonValue item;
                    // A "selectItemId" picks from DataManager's item map. Otherwise raidReward
                    // rolls the item.
                    if (value.has("selectItemId") && value.getString("selectItemId") != null) {
                        item = DataManager.getInstance().getItem().get(value.getString("selectItemId"));
                    }
                    else {
                        item = (JsonValue) GameUtils.raidReward(value, 'I', stage);
                    }

                    // Built once and reused. The frame comes from "item" plus the itemGrade char
                    // and the picture from the item's JSON key.
                    if (itemRewardTbl == null) {
                        itemRewardTbl = new Table();
                        itemRewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + item.getChar("itemGrade")))));
                        itemRewardTbl.setBounds(250, 40, 100, 90);
                        itemImg = new Image(GameUtils.getAtlas("item").findRegion(item.name));
                        itemImg.setPosition(10, 5);
                        itemRewardTbl.addActor(itemImg);
                        rewardTbl.addActor(itemRewardTbl);
                    } else {
                        itemRewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + item.getChar("itemGrade")))));
                        itemImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(item.name)));
                    }

                    itemRewardTbl.setVisible(true);
                    // Gold shifts right to x 80 to pair with the item at x 250. For 'O' the item
                    // alone is placed at x 170 and gold is hidden.
                    goldRewardTbl.setPosition(80, 40);

                    if (type == 'O') {
                        itemRewardTbl.setPosition(170, 40);
                        goldRewardTbl.setVisible(false);
                    } else {
                        itemRewardTbl.setPosition(250, 40);
                    }

                    // The hero detail dialog refreshes its item lists only if its itemMainTbl
                    // exists. Exceptions from that refresh are dropped without a trace.
                    if (mapDialog != null && mapDialog.get("heroDetailDialog") != null) {
                        HeroDetailDialog detailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                        if (detailDialog.itemMainTbl != null) {
                            try {
                                detailDialog.itemAllRefresh('A');
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (rewardType == 'T') {
                    // Treasure reuses the sub panel, relabelled.
                    rewardLabel.setText(GameUtils.getLocale().get("other.reward.treasure"));

                    // For 'O' and 'A' the sub panel is shown alone at x 135. Other types leave
                    // both panels' visibility as earlier steps set it.
                    if (type == 'O' || type == 'A') {
                        goldRewardTbl.setVisible(false);
                        subRewardTbl.setPosition(135, 40);
                        subRewardTbl.setVisible(true);
                    }

                    // Same "N" or "start-end" parsing as the hero branch.
                    String rewardStr = value.getString("reward");

                    int rewardValue;

                    if (rewardStr.indexOf("-") > -1) {
                        String[] arr = value.getString("reward").split("-");

                        int start = Integer.parseInt(arr[0]);
                        int end = Integer.parseInt(arr[1]);
                        rewardValue = MathUtils.random(start, end);
                    } else rewardValue = Integer.parseInt(rewardStr);

                    boolean isItem = false;

                    // A missing, null or empty "rewardId" means a random treasure: the id is "I0"
                    // plus 1 to 8 and the amount is capped at 2000. For example "2500" becomes
                    // 2000. A given rewardId keeps its uncapped amount.
                    if (!value.has("rewardId") || value.getString("rewardId") == null || value.getString("rewardId").equals("")) {
                        isItem = true;
                    }

                    if (isItem && rewardValue >= 2000) rewardValue = 2000;

                    String monsterId;

                    if (isItem) {
                        monsterId = "I0" + MathUtils.random(1, 8);
                    } else {
                        monsterId = value.getString("rewardId");
                    }

                    // The icon is looked up by the same id the quest manager is credited with.
                    iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("treasure").findRegion(monsterId)));
                    rewardLabelTxt.setText(Integer.toString(rewardValue));

                    try {
                        // After crediting, the "treasureDialog" entry is removed from the shared
                        // map. Failures are printed and the loop continues.
                        QuestManager.getInstance().updateTreasureItemMonster(monsterId, rewardValue);

                        if (mapDialog != null && (TreasureDialog) mapDialog.get("treasureDialog") != null) {
                            mapDialog.remove("treasureDialog");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 'G') {
                    rewardLabel.setText(GameUtils.getLocale().get("other.reward"));
                    goldLabel.setText(GameUtils.getLocale().get("other.reward"));

                    Object rob = GameUtils.raidReward(value, 'I', stage);
                    // A null roll counts as 1. Otherwise the Object is unboxed to an int.
                    int rewardAmount = rob != null ? (int) rob : 1;

                    if (rewardType == 'S' || rewardType == 'J') {
                        if (rewardType == 'S') iconGoldReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("stone")));
                        else iconGoldReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("icon_jewel")));
                        rewardGoldTxt.setText(String.format(Locale.KOREA, "%,d", rewardAmount));
                    }
                    else {
                        rewardLabelTxt.setText("" + rewardAmount);
                        if (rewardType == 'F') iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone")));
                        else if (rewardType == 'G') iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("icon_gold")));
                    }
                } else {
                    // 'G' dialogs never reach this point, so 'R' and 'D' take the else branch and
                    // show both panels, gold on the left. For the listed types a gold entry
                    // centres the gold panel alone, 'P' turns the gold panel into a score box, and
                    // anything else centres the sub panel alone.
                    if (type == 'A' || type == 'G' || type == 'C' || type == 'F' || type == 'O' || type == 'P') {
                        if (rewardType == 'G') {
                            subRewardTbl.setVisible(false);
                            goldRewardTbl.setVisible(true);
                            goldRewardTbl.setPosition(135, 40);
                            goldLabel.setText(GameUtils.getLocale().get("other.reward"));
                        } else if (type == 'P') {
                            goldRewardTbl.setVisible(true);
                            goldRewardTbl.setPosition(55, 40);
                            goldLabel.setText("Score");
                            // The gold icon is removed from its panel, and the amount text moves
                            // left to x 10 to take its place. The entry's "score" string is shown
                            // as given.
                            iconGoldReward.remove();
                            rewardGoldTxt.setX(10);
                            rewardGoldTxt.setText(value.getString("score"));

                            subRewardTbl.setVisible(true);
                            subRewardTbl.setPosition(220, 40);
                        } else {
                            goldRewardTbl.setVisible(false);
                            subRewardTbl.setVisible(true);
                            subRewardTbl.setPosition(135, 40);
                        }
                    } else {
                        subRewardTbl.setVisible(true);
                        goldRewardTbl.setPosition(55, 40);
                    }

                    // Same roll as above: a null result falls back to an amount of 1.
                    rewardLabel.setText(GameUtils.getLocale().get("other.reward"));
                    Object rob = GameUtils.raidReward(value, 'I', stage);

                    int rewardAmount = 1;
                    if (rob != null) {
                        rewardAmount = (int) rob;
                    }

                    // The first gold entry of a run fills the gold panel and relabels the sub
                    // panel. Each later one fills the sub panel with a gold icon. With gold
                    // entries of 500 then 1200, the gold panel shows "500" and the sub panel
                    // "1,200".
                    if (rewardType == 'G') {
                        if (goldRewardCnt >= 1) {
                            iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("icon_gold")));
                            rewardLabelTxt.setText(String.format(Locale.KOREA, "%,d", rewardAmount));
                        } else {
                            rewardLabel.setText(GameUtils.getLocale().get("other.reward.gold1"));
                            rewardGoldTxt.setText(String.format(Locale.KOREA, "%,d", rewardAmount));
                        }
                        goldRewardCnt++;
                    } else {
                        // Non-gold amounts show without digit grouping. A rewardType outside J, S,
                        // F, P and O keeps whatever icon was set before.
                        rewardLabelTxt.setText("" + rewardAmount);

                        if (rewardType == 'J') iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("icon_jewel")));
                        else if (rewardType == 'S') iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("stone")));
                        else if (rewardType == 'F') iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone")));
                        else if (rewardType == 'P') iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("occupyStone")));
                        else if (rewardType == 'O') iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("Color_ICON_ParchmentA-TextS")));
                    }
                }
            }
        } else {
            // Hides a boss name left from an earlier raid-like run.
            if (raidBossName != null) raidBossName.setVisible(false);

            subRewardTbl.setVisible(true);
            goldRewardTbl.setPosition(55, 40);

            // The infinite branch reuses the sub panel for the stone count, so its icon is reset
            // even if a raid run changed it.
            iconReward.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone")));

            // Created on the first infinite run and reused, on the same strip where raid runs show
            // the boss name.
            if (bestScoreLabel == null) {
                bestScoreLabel = new Label("Score :", GameUtils.getLabelStyleNum2());
                bestScoreLabel.setColor(Color.GOLD);
                bestScoreLabel.setBounds(90, 147, 60, 45);
                rewardTbl.addActor(bestScoreLabel);

                bestScore = new Label("", GameUtils.getLabelStyleNum2());
                bestScore.setBounds(160, 147, 100, 45);
                bestScore.setColor(Color.WHITE);
                rewardTbl.addActor(bestScore);
            }

            bestScoreLabel.setVisible(true);
            bestScore.setVisible(true);

            // The best score comes from DataManager, not from the arguments. rewardCnt fills the
            // gold panel with grouped digits and rewardMin fills the sub panel as a plain number.
            long score = DataManager.getInstance().getInfiniteScore();
            bestScore.setText(String.format(Locale.KOREA, "%,d", score));

            rewardLabel.setText(GameUtils.getLocale().get("other.reward.infinite"));
            rewardGoldTxt.setText(String.format(Locale.KOREA, "%,d", rewardCnt));
            rewardLabelTxt.setText("" + rewardMin);

            // TextManager is asked to refresh its infinite stone label after the result is shown.
            TextManager.getInstance().refreshLabelInfiniteStone();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The dialog draws first, then the glow, then the board, so the board covers the glow and
        // both sit over the wreath.
        super.draw(batch, parentAlpha);

        // Delta time adds up on each draw. At 60 fps, about 30 frames reach the 0.5 s that unlocks
        // click-to-close.
        effectTime += Gdx.graphics.getDeltaTime();
        if (effectTime >= 0.5f && !isSuccess) isSuccess = true;

        // The step is per frame, not per second: 60 fps spins 30 degrees per second and 30 fps
        // spins 15. Both the glow and the board take parentAlpha, so they fade with the dialog.
        lightRotation -= 0.5f;
        lightEffect.setRotation(lightRotation);
        lightEffect.draw(batch, parentAlpha);
        rewardTbl.draw(batch, parentAlpha);
    }
}
