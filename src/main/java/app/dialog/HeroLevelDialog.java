/*
 * A modal prestige upgrade dialog. It shows the current and next max level, three required items
 * with their counts, a gold cost and a skill point reward. configure must run before each showing:
 * it picks the item ids from the hero grade and reads the next level's row from the prestige node
 * of the evolve table. It then checks the player's gold and item counts in the save data and
 * enables the upgrade button only if every check passes. Pressing the button relies on the fields
 * configure left behind (ids, counts, cost, levels, heroId). It reduces the items, stores the new
 * prestige, applies the gold, refreshes the HUD, treasure dialog, level button and hero dialog,
 * then hides.
 */
package app.dialog;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.data.QueryResult;
import app.util2.DataNode;
import app.util2.DialogRegistry;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import game.audio.HudLabels;
import game.audio.SaveData;

import java.util.Locale;

public class HeroLevelDialog extends BaseDialog {
    Image itemImage1 = null;
    Image itemImage2 = null;
    Image itemImage3 = null;
    Label countLabel1 = null;
    Label countLabel2 = null;
    Label countLabel3 = null;
    Label goldCostLabel = null;
    Label skillPointLabel = null;
    ImageButton upgradeButton = null;
    Label currentLevelLabel;
    Label nextLevelLabel;
    /**
     * The caller's button whose named children, suffixed with the hero id, are updated after an
     * upgrade; it may be null.
     */
    ImageButton levelButton = null;
    /**
     * The prestige node of the evolve table, read once at the end of the constructor; configure
     * looks up its child named by the next level.
     */
    DataNode evolveTable = null;
    /**
     * The grade whose item ids and images are currently loaded; configure rebuilds them only when
     * a different grade arrives.
     */
    char grade = 'A';
    /**
     * currentLevel and nextLevel are indices into UiHelper.costTable, whose entries are shown as
     * the max level.
     */
    private int currentLevel;
    private int nextLevel;
    String itemId1 = "";
    String itemId2 = "";
    String itemId3 = "";
    private DialogRegistry<String, BaseDialog> registry = null;
    /**
     * Set by configure and read by the button listener, which does nothing while it is false.
     */
    private boolean canUpgrade;
    private long goldCost;
    /**
     * The same count is required of each of the three items and subtracted from each on upgrade.
     */
    private int requiredCount;
    private String heroId;
    /**
     * Receives showHeroInfo for the upgraded hero, so its view can redraw.
     */
    HeroDialog upgradeListener = null;

    public HeroLevelDialog(
            String title, Window.WindowStyle windowStyle, DialogRegistry<String, BaseDialog> registry, HeroDialog upgradeListener
    ) {
        super(title, windowStyle);
        this.currentLevel = 0;
        this.nextLevel = 0;
        this.goldCost = 0L;
        this.requiredCount = 0;
        this.canUpgrade = true;
        this.heroId = "";
        this.registry = registry;
        this.upgradeListener = upgradeListener;
        this.addCloseButton(450.0F, -48.0F);
        this.setModal(true);
        this.setMovable(false);
        this.setResizable(false);
        // Added to the dialog itself rather than the content table, so its bounds are in dialog
        // coordinates.
        Label titleLabel = new Label(UiHelper.localize("other.prestige"), UiHelper.getBoldLabelStyle());
        titleLabel.setBounds(175.0F, 538.0F, 150.0F, 20.0F);
        titleLabel.setAlignment(1);
        this.addActor(titleLabel);
        Table levelInfoTable = new Table();
        levelInfoTable.setBackground(UiHelper.getBlackDrawable());
        levelInfoTable.setBounds(50.0F, 450.0F, 400.0F, 50.0F);
        this.currentLevelLabel = new Label("", UiHelper.getSubLabelStyle());
        this.currentLevelLabel.setAlignment(1);
        Image arrowIcon = new Image(UiHelper.getAtlas("icon").findRegion("arrow"));
        this.nextLevelLabel = new Label("", UiHelper.getSubLabelStyle());
        this.nextLevelLabel.setAlignment(1);
        levelInfoTable.add(this.currentLevelLabel).width(170.0F);
        levelInfoTable.add(arrowIcon);
        levelInfoTable.add(this.nextLevelLabel).width(170.0F);
        // Actors added with addActor keep their own bounds inside the content table instead of
        // taking a cell.
        this.getContentTable().addActor(levelInfoTable);
        Actor itemBoardImage = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_C-board"));
        itemBoardImage.setBounds(150.0F, 390.0F, 200.0F, 45.0F);
        this.getContentTable().addActor(itemBoardImage);
        Label itemTitleLabel = new Label(UiHelper.localize("other.prestigeItem"), UiHelper.getBoldLabelStyle());
        itemTitleLabel.setBounds(150.0F, 390.0F, 200.0F, 45.0F);
        itemTitleLabel.setAlignment(1);
        this.getContentTable().addActor(itemTitleLabel);
        Table costTable = new Table();
        costTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Contents_board1"))));
        costTable.setBounds(50.0F, 240.0F, 400.0F, 140.0F);
        // Pushes the cell row of items below the gold line, which sits by absolute position at y
        // 75.
        costTable.padTop(45.0F);
        Actor goldIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
        Actor multiplyIcon = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
        this.goldCostLabel = new Label("", UiHelper.getSubLabelStyle());
        goldIcon.setPosition(105.0F, 75.0F);
        multiplyIcon.setBounds(140.0F, 78.5F, 20.0F, 20.0F);
        this.goldCostLabel.setBounds(165.0F, 75.0F, 150.0F, 30.0F);
        costTable.addActor(goldIcon);
        costTable.addActor(multiplyIcon);
        costTable.addActor(this.goldCostLabel);
        this.itemImage1 = new Image();
        this.itemImage1.setName("item1");
        this.itemImage2 = new Image();
        this.itemImage2.setName("item2");
        this.itemImage3 = new Image();
        this.itemImage3.setName("item3");
        Image multiplyIcon1 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
        Image multiplyIcon2 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
        Image multiplyIcon3 = new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
        this.countLabel1 = new Label("", UiHelper.getSubLabelStyle());
        this.countLabel1.setAlignment(1);
        this.countLabel2 = new Label("", UiHelper.getSubLabelStyle());
        this.countLabel2.setAlignment(1);
        this.countLabel3 = new Label("", UiHelper.getSubLabelStyle());
        this.countLabel3.setAlignment(1);
        // One row of nine cells: image, multiply sign and count for each of the three items.
        costTable.add(this.itemImage1).width(40.0F).height(40.0F).padRight(3.0F);
        costTable.add(multiplyIcon1).width(20.0F).height(20.0F).padRight(3.0F);
        costTable.add(this.countLabel1).width(40.0F).height(20.0F).padRight(15.0F);
        costTable.add(this.itemImage2).width(40.0F).height(40.0F).padRight(3.0F);
        costTable.add(multiplyIcon2).width(20.0F).height(20.0F).padRight(3.0F);
        costTable.add(this.countLabel2).width(40.0F).height(20.0F).padRight(15.0F);
        costTable.add(this.itemImage3).width(40.0F).height(40.0F).padRight(3.0F);
        costTable.add(multiplyIcon3).width(20.0F).height(20.0F).padRight(3.0F);
        costTable.add(this.countLabel3).width(40.0F).height(20.0F);
        this.getContentTable().addActor(costTable);
        Actor rewardBoardImage = new Image(UiHelper.getAtlas("gui").findRegion("COIN_UI_board"));
        rewardBoardImage.setBounds(160.0F, 190.0F, 180.0F, 40.0F);
        Label rewardTitleLabel = new Label(UiHelper.localize("other.prestigeReward"), UiHelper.getBoldLabelStyle());
        rewardTitleLabel.setBounds(160.0F, 190.0F, 180.0F, 40.0F);
        rewardTitleLabel.setAlignment(1);
        this.getContentTable().addActor(rewardBoardImage);
        this.getContentTable().addActor(rewardTitleLabel);
        Table skillPointTable = new Table();
        skillPointTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Menu_1_empty"))));
        skillPointTable.setBounds(170.0F, 100.0F, 160.0F, 80.0F);
        Label skillPointTitleLabel = new Label(UiHelper.localize("other.skillPoint"), UiHelper.getCaptionLabelStyle());
        skillPointTitleLabel.setBounds(0.0F, 50.0F, 160.0F, 15.0F);
        skillPointTitleLabel.setAlignment(1);
        skillPointTable.addActor(skillPointTitleLabel);
        Actor skillPointIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_skill"));
        skillPointIcon.setPosition(20.0F, 10.0F);
        skillPointTable.addActor(skillPointIcon);
        this.skillPointLabel = new Label("", UiHelper.getSubLabelStyle());
        this.skillPointLabel.setBounds(0.0F, 10.0F, 160.0F, 25.0F);
        this.skillPointLabel.setAlignment(1);
        skillPointTable.addActor(this.skillPointLabel);
        this.getContentTable().addActor(skillPointTable);
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        // Shown when configure disables the button because a check failed.
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));
        this.upgradeButton = new ImageButton(buttonStyle);
        this.upgradeButton.setBounds(180.0F, 20.0F, 140.0F, 70.0F);
        Label upgradeLabel = new Label(UiHelper.localize("other.prestige"), UiHelper.getBoldLabelStyle());
        upgradeLabel.setBounds(0.0F, 0.0F, 140.0F, 70.0F);
        upgradeLabel.setAlignment(1);
        // The text label is a child of the button, so it sits over the button texture at the
        // button's full size.
        this.upgradeButton.addActor(upgradeLabel);
        this.getContentTable().addActor(this.upgradeButton);
        this.upgradeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Re-checks the flag from the last configure, so a press after a failed check
                // changes nothing.
                if (HeroLevelDialog.this.canUpgrade) {
                    try {
                        // Use up the required items (never below zero) and store the new prestige level in one batch
                        StringBuffer sqlBuffer = new StringBuffer();
                        // Item ids are stored encrypted, so the filter lists the encrypted forms.
                        // Only rows that exist come back.
                        String whereClause = "id in('"
                                + CryptoHelper.getInstance().encrypt(HeroLevelDialog.this.itemId1)
                                + "','"
                                + CryptoHelper.getInstance().encrypt(HeroLevelDialog.this.itemId2)
                                + "','"
                                + CryptoHelper.getInstance().encrypt(HeroLevelDialog.this.itemId3)
                                + "')";
                        QueryResult queryResult = SaveData.getInstance().queryHero("treasureItem", "id,cnt", whereClause);

                        while (queryResult.next()) {
                            String itemId = queryResult.getString("id");
                            // Counts are stored encrypted and decrypted before the subtraction.
                            // With 3 owned and 5 required, newQuantity is -2 and 0 is written.
                            int currentQuantity = Integer.parseInt(CryptoHelper.getInstance().decrypt(queryResult.getString("cnt")));
                            int newQuantity = currentQuantity - HeroLevelDialog.this.requiredCount;
                            if (newQuantity < 0) {
                                newQuantity = 0;
                            }

                            sqlBuffer.append("update treasureItem set cnt='");
                            sqlBuffer.append(CryptoHelper.getInstance().encrypt(Integer.toString(newQuantity)));
                            sqlBuffer.append("'");
                            sqlBuffer.append(" where id='");
                            // The id read from the row is already in stored form, so it goes into
                            // the statement unchanged.
                            sqlBuffer.append(itemId);
                            sqlBuffer.append("';");
                        }

                        sqlBuffer.append("update hero set prestige ='");
                        // The prestige value is written as the encrypted text of nextLevel.
                        sqlBuffer.append(CryptoHelper.getInstance().encrypt(Integer.toString(HeroLevelDialog.this.nextLevel)));
                        sqlBuffer.append("'");
                        sqlBuffer.append(" where id = '");
                        // The hero row is matched by the value UiHelper.pendingValues holds for
                        // this hero id, not by heroId itself.
                        sqlBuffer.append(UiHelper.pendingValues.get(HeroLevelDialog.this.heroId));
                        sqlBuffer.append("'");
                        // All statements are joined by semicolons and run as one batch after the
                        // loop.
                        SaveData.getInstance().execBatchSql(sqlBuffer.toString());
                        // The gold cost read in configure is passed to addGold before the HUD gold
                        // text is redrawn.
                        SaveData.getInstance().addGold(false, HeroLevelDialog.this.goldCost);
                        HudLabels.getInstance().refreshGold();
                        if (HeroLevelDialog.this.registry != null) {
                            // Lets the treasure dialog show the reduced item counts.
                            HeroLevelDialog.this.registry.refresh("treasureDialog");
                        }

                        Group buttonGroup = HeroLevelDialog.this.levelButton;
                        if (buttonGroup != null) {
                            // Each child is looked up by name plus hero id and skipped if it isn't
                            // found.
                            Label levelUpLabel = (Label) buttonGroup.findActor("levelUpTxt_" + HeroLevelDialog.this.heroId);
                            if (levelUpLabel != null) {
                                levelUpLabel.setText(UiHelper.getBundle().get("other.levelup"));
                                levelUpLabel.setY(65.0F);
                            }

                            Label goldLabel = (Label) HeroLevelDialog.this.levelButton.findActor("levelUpGoldTxt_" + HeroLevelDialog.this.heroId);
                            if (goldLabel != null) {
                                // The hero level row is named by the costTable entry at
                                // currentLevel, and its gold is shown with grouping separators,
                                // for example 12500 as "12,500".
                                DataNode heroLevelNode = SaveData.getInstance().getHeroLevelTable().findChild(UiHelper.costTable[HeroLevelDialog.this.currentLevel]);
                                if (heroLevelNode != null) {
                                    goldLabel.setText(String.format(Locale.KOREA, "%,d", heroLevelNode.getInt("gold")));
                                }
                            }

                            Actor levelUpImage = (Image) HeroLevelDialog.this.levelButton.findActor("levelUpImg_" + HeroLevelDialog.this.heroId);
                            if (levelUpImage != null) {
                                levelUpImage.setVisible(true);
                            }
                        }

                        if (HeroLevelDialog.this.upgradeListener != null) {
                            HeroLevelDialog.this.upgradeListener.showHeroInfo(HeroLevelDialog.this.heroId);
                        }

                        // Inside the try, so any exception leaves the dialog open after printing
                        // the stack trace.
                        HeroLevelDialog.this.hide((Action) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The lookup runs at construction, so the misc table must already be loaded by then.
        this.evolveTable = SaveData.getInstance().getMiscTable().getChild("evolveTbl").getChild("prestige");
    }

    public void configure(String heroId, int prestigeLevel, char heroGrade, ImageButton levelButton) {
        this.heroId = heroId;
        this.currentLevel = prestigeLevel;
        this.levelButton = levelButton;
        if (this.grade != heroGrade) {
            // The first two items depend on the hero grade; the third one is always the same
            this.itemId1 = "I05";
            this.itemId2 = "I06";
            this.itemId3 = "I07";
            // 'T' and 'B' share one pair, and 'P' has its own. Any other grade keeps the I05/I06
            // pair set just above, the same as 'H'.
            if (heroGrade == 'H') {
                this.itemId1 = "I05";
                this.itemId2 = "I06";
            } else if (heroGrade == 'T' || heroGrade == 'B') {
                this.itemId1 = "I01";
                this.itemId2 = "I02";
            } else if (heroGrade == 'P') {
                this.itemId1 = "I03";
                this.itemId2 = "I04";
            }

            this.itemImage1.setDrawable(
                    new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("treasure").findRegion(this.itemId1)))
            );
            this.itemImage2.setDrawable(
                    new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("treasure").findRegion(this.itemId2)))
            );
            this.itemImage3.setDrawable(
                    new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("treasure").findRegion(this.itemId3)))
            );
            this.grade = heroGrade;
        }

        // Capped at the last index. With a costTable of length 5 and currentLevel 4, nextLevel is
        // min(5, 4) = 4, both labels show the same max level and canUpgrade ends up false.
        this.nextLevel = Math.min(this.currentLevel + 1, UiHelper.costTable.length - 1);
        this.currentLevelLabel.setText("MAX Lv " + UiHelper.costTable[this.currentLevel]);
        this.nextLevelLabel.setText("MAX Lv " + UiHelper.costTable[this.nextLevel]);
        // The evolve row is keyed by the next level as a decimal string, for example "3".
        DataNode levelNode = this.evolveTable.getChild(Integer.toString(this.nextLevel));
        // Grade 'H' reads its item count from hCnt and every other grade from tCnt.
        String countKey = heroGrade == 'H' ? "hCnt" : "tCnt";
        this.goldCost = levelNode.getLong("gold");
        this.requiredCount = levelNode.getInt(countKey);
        this.countLabel1.setText(this.requiredCount + "");
        this.countLabel2.setText(this.requiredCount + "");
        this.countLabel3.setText(this.requiredCount + "");
        this.goldCostLabel.setText(String.format(Locale.KOREA, "%,d", this.goldCost));
        this.skillPointLabel.setText("+ " + levelNode.getValue("point"));
        // Starts from the level check. Each later check can only clear the flag, never set it, so
        // the upgrade needs every check to pass.
        this.canUpgrade = this.nextLevel > this.currentLevel;
        // The gold text is parsed as a long for the comparison.
        long playerGold = Long.parseLong(SaveData.getInstance().getGoldText(false));
        if (playerGold >= this.goldCost) {
            // Yellow marks enough gold and white a shortfall, the same colours the item counts use
            // below.
            this.goldCostLabel.setColor(Color.YELLOW);
        } else {
            this.goldCostLabel.setColor(Color.WHITE);
            this.canUpgrade = false;
        }

        try {
            String encryptedId1 = CryptoHelper.getInstance().encrypt(this.itemId1);
            String encryptedId2 = CryptoHelper.getInstance().encrypt(this.itemId2);
            String encryptedId3 = CryptoHelper.getInstance().encrypt(this.itemId3);
            String whereClause = "id in('" + encryptedId1 + "','" + encryptedId2 + "','" + encryptedId3 + "')";
            QueryResult queryResult = SaveData.getInstance().queryHero("treasureItem", "id,cnt", whereClause);

            // If an item has no row, its label keeps its previous colour, and the upgrade is
            // blocked when any items are required.
            int rowCount = 0;
            while (queryResult.next()) {
                rowCount++;
                String itemId = queryResult.getString("id");
                int quantity = Integer.parseInt(CryptoHelper.getInstance().decrypt(queryResult.getString("cnt")));
                // Rows are matched to slots by comparing the stored id with the encrypted ids
                // built above.
                if (itemId.equals(encryptedId1)) {
                    if (quantity >= this.requiredCount) {
                        this.countLabel1.setColor(Color.YELLOW);
                    } else {
                        this.countLabel1.setColor(Color.WHITE);
                        this.canUpgrade = false;
                    }
                } else if (itemId.equals(encryptedId2)) {
                    if (quantity >= this.requiredCount) {
                        this.countLabel2.setColor(Color.YELLOW);
                    } else {
                        this.countLabel2.setColor(Color.WHITE);
                        this.canUpgrade = false;
                    }
                } else if (itemId.equals(encryptedId3)) {
                    if (quantity >= this.requiredCount) {
                        this.countLabel3.setColor(Color.YELLOW);
                    } else {
                        this.countLabel3.setColor(Color.WHITE);
                        this.canUpgrade = false;
                    }
                }
            }
            if (rowCount < 3 && this.requiredCount > 0) {
                this.canUpgrade = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.canUpgrade = false;
        }

        // Applies the final result of all checks to the button, which shows the disabled texture
        // when blocked.
        if (this.canUpgrade) {
            this.upgradeButton.setDisabled(false);
        } else {
            this.upgradeButton.setDisabled(true);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
