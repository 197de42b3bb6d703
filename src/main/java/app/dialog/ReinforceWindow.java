/*
 * Shows a dialog that reinforces one item, either by a single attempt or by a batch of up to ten
 * attempts, and charges gold and stone for each attempt from fixed per-row, per-level tables.
 * setItem must run first: it binds the item and its config, fills the cost, chance, level and
 * power labels, and sets requiredGold and requiredStone, which both upgrade buttons use as their
 * affordability check. A button press rolls the outcome at once, charges the player, saves any new
 * level, and then sets busy. While busy, draw hides the controls, plays two hammer swings, and
 * shows the result; it then calls finishUpgrade, which reloads the item through setItem or
 * re-checks whether the buttons can be enabled.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.ItemSlotActor;
import core2.Time;
import game.audio.HudLabels;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.audio.QuestState;
import util2.DataNode;

/**
 * The item and its config arrive later through setItem; until then itemData and levelConfig are
 * null, and the button listeners and finishUpgrade dereference both.
 */
public class ReinforceWindow extends BaseDialog {
    ItemSlotActor itemData;
    DataNode levelConfig;
    /**
     * All three tables have 5 rows and 10 columns, so at every lookup the config's orderSeq must
     * be 0–4 and the item's current level must be 0–9.
     */
    private Integer[][] successRates;
    private Integer[][] goldCosts;
    private Integer[][] stoneCosts;
    /**
     * Set by either upgrade listener and cleared by draw when the result display ends. While true,
     * all three buttons ignore presses and the content table stays hidden.
     */
    public boolean busy;
    /**
     * Chooses how draw and finishUpgrade present the last run. True means a batch run that shows
     * resultPanel for 1.5 seconds; false means a single attempt that shows resultLabel for 0.5
     * seconds.
     */
    private boolean multiMode;
    /**
     * Cost of the next single attempt at the item's current level. It is the threshold both
     * buttons and finishUpgrade compare against the saved gold and stone.
     */
    private int requiredGold;
    private int requiredStone;
    /**
     * Success percentage shown in chanceLabel. The single-attempt button rolls against this value;
     * the batch button reads successRates afresh for each level it reaches.
     */
    private int successChance;
    private boolean lastSuccess;
    /**
     * Outcome of each batch attempt keyed by attempt index 0–9. It is cleared at the start of each
     * batch, and finishUpgrade scans it for any success.
     */
    private LinkedHashMap<Integer, Boolean> levelResults;
    Table resultPanel;
    Label[] resultLabels;
    Label goldCostLabel;
    Label stoneCostLabel;
    float effectX;
    float effectY;
    /**
     * The hammer animation uses these fields as a state machine in draw. hammerAngle rises to 60
     * and falls back to 0 for each swing, hitPending marks the falling half, hitCount counts
     * finished swings, sparkTime drives the spark frames, and resultTimer times the result
     * display.
     */
    float hammerAngle;
    int hitCount;
    boolean hitPending;
    float sparkTime;
    float resultTimer;
    ItemDialog parentScreen;
    Image itemIcon;
    Image itemTypeIcon;
    Label goldLabel;
    Label stoneLabel;
    Label chanceLabel;
    Label currentLevelLabel;
    Label nextLevelLabel;
    Label currentPowerLabel;
    Label nextPowerLabel;
    ImageTextButton upgradeOneButton;
    ImageTextButton upgradeTenButton;
    private Image hammerImage;
    private TextureRegion hammerRegion;
    public Animation<TextureRegion> sparkAnimation;
    Label resultLabel;

    /**
     * Builds the whole layout once: a header with item icons and the two price tiles, a chance
     * line, a level/attack comparison table, and the buttons. It also builds the off-layout actors
     * that draw renders by hand while busy, which are the hammer, the spark animation, the single
     * result label and the batch result panel.
     */
    public ReinforceWindow(String title, Window.WindowStyle style, ItemDialog parentScreen) {
        super(title, style);
        // Rows are indexed by the item's orderSeq, columns by its current reinforce level.
        this.successRates = new Integer[][]{{100, 100, 100, 100, 100, 100, 100, 100, 100, 100}, {90, 90, 90, 80, 80, 80, 70, 70, 70, 60}, {80, 80, 80, 70, 70, 70, 60, 60, 60, 50}, {70, 70, 60, 60, 50, 50, 40, 40, 30, 30}, {60, 60, 50, 50, 40, 40, 30, 30, 20, 20}};
        this.goldCosts = new Integer[][]{{2000, 2000, 2000, 2000, 3000, 3000, 3000, 3000, 4000, 4000}, {6000, 6000, 6000, 6000, 8000, 8000, 8000, 8000, 10000, 10000}, {15000, 15000, 15000, 15000, 25000, 25000, 25000, 25000, 35000, 35000}, {60000, 60000, 80000, 80000, 100000, 100000, 120000, 120000, 140000, 140000}, {300000, 300000, 350000, 350000, 400000, 400000, 450000, 450000, 500000, 500000}};
        this.stoneCosts = new Integer[][]{{20, 20, 20, 20, 25, 25, 25, 25, 30, 30}, {40, 40, 40, 40, 45, 45, 45, 45, 50, 50}, {60, 60, 60, 60, 70, 70, 70, 70, 80, 80}, {100, 100, 120, 120, 140, 140, 160, 160, 180, 180}, {180, 180, 200, 200, 220, 220, 240, 240, 260, 260}};
        this.busy = false;
        this.multiMode = false;
        this.requiredGold = 0;
        this.requiredStone = 0;
        this.successChance = 0;
        this.lastSuccess = false;
        this.levelResults = new LinkedHashMap<>();
        this.resultPanel = null;
        this.resultLabels = null;
        this.goldCostLabel = null;
        this.stoneCostLabel = null;
        this.effectX = 0.0F;
        this.effectY = 0.0F;
        this.hammerAngle = 0.0F;
        this.hitCount = 0;
        this.hitPending = false;
        this.sparkTime = 0.0F;
        this.resultTimer = 0.0F;
        this.parentScreen = parentScreen;
        // The header children are placed with absolute bounds inside a 520x140 cell. For example,
        // the gold tile spans x 210–310 and the stone tile spans x 390–490, with plus icons
        // between them.
        Group header = new Table();
        this.itemIcon = new Image();
        // The empty name is the cache key that setItem compares, so the first setItem call always
        // sets a drawable.
        this.itemIcon.setName("");
        this.itemIcon.setBounds(30.0F, 20.0F, 100.0F, 100.0F);
        header.addActor(this.itemIcon);
        this.itemTypeIcon = new Image();
        this.itemTypeIcon.setName("");
        this.itemTypeIcon.setBounds(40.0F, 30.0F, 80.0F, 80.0F);
        header.addActor(this.itemTypeIcon);
        Image plusIcon = new Image(UiHelper.getAtlas("icon").I("PLUS_BTN_beige"));
        plusIcon.setPosition(150.0F, 45.0F);
        header.addActor(plusIcon);
        Image goldBackground = new Image(UiHelper.getAtlas("gui").I("ICON_square_blue_colored_bg"));
        goldBackground.setBounds(210.0F, 20.0F, 100.0F, 100.0F);
        header.addActor(goldBackground);
        Image goldIcon = new Image(UiHelper.getAtlas("icon").I("icon_gold"));
        goldIcon.setPosition(245.0F, 78.0F);
        header.addActor(goldIcon);
        this.goldLabel = new Label("", UiHelper.getValueLabelStyle());
        this.goldLabel.setBounds(210.0F, 35.0F, 100.0F, 20.0F);
        // An alignment of 1 is scene2d's center alignment, so cost figures are centered in their
        // 100-wide tiles.
        this.goldLabel.setAlignment(1);
        header.addActor(this.goldLabel);
        Image secondPlusIcon = new Image(UiHelper.getAtlas("icon").I("PLUS_BTN_beige"));
        secondPlusIcon.setPosition(330.0F, 45.0F);
        header.addActor(secondPlusIcon);
        Image stoneBackground = new Image(UiHelper.getAtlas("gui").I("ICON_square_blue_colored_bg"));
        stoneBackground.setBounds(390.0F, 20.0F, 100.0F, 100.0F);
        header.addActor(stoneBackground);
        Image stoneIcon = new Image(UiHelper.getAtlas("icon").I("stone"));
        stoneIcon.setPosition(425.0F, 78.0F);
        header.addActor(stoneIcon);
        this.stoneLabel = new Label("", UiHelper.getValueLabelStyle());
        this.stoneLabel.setBounds(390.0F, 35.0F, 100.0F, 20.0F);
        this.stoneLabel.setAlignment(1);
        header.addActor(this.stoneLabel);
        // Placing this table in the dialog's content table is what lets draw hide the controls
        // while busy, because draw toggles the visibility of the whole content table.
        this.getContentTable().add(header).width(520.0F).height(140.0F).center();
        this.getContentTable().row();
        this.chanceLabel = new Label("", UiHelper.getCaptionLabelStyle());
        this.chanceLabel.setWidth(520.0F);
        this.chanceLabel.setAlignment(1);
        this.getContentTable().add(this.chanceLabel).width(520.0F).height(20.0F).center();
        this.getContentTable().row();
        Table levelTable = new Table();
        levelTable.add(new Label(UiHelper.getBundle().f("other.reinforceLevel"), UiHelper.getBoldLabelStyle())).width(100.0F);
        this.currentLevelLabel = new Label("", UiHelper.getHeaderLabelStyle());
        this.currentLevelLabel.setAlignment(1);
        this.currentLevelLabel.setWidth(100.0F);
        // The current values are grayed so the white next-level values on the right of each arrow
        // stand out.
        this.currentLevelLabel.setColor(UiHelper.createGrayColor());
        this.nextLevelLabel = new Label("", UiHelper.getHeaderLabelStyle());
        this.nextLevelLabel.setAlignment(1);
        this.nextLevelLabel.setWidth(100.0F);
        Image levelArrow = new Image(UiHelper.getAtlas("icon").I("arrowS"));
        levelTable.add(this.currentLevelLabel).width(120.0F).center().padRight(20.0F).padBottom(5.0F);
        levelTable.add(levelArrow).padRight(20.0F).padBottom(5.0F);
        levelTable.add(this.nextLevelLabel).width(120.0F).center().padBottom(5.0F);
        levelTable.row();
        levelTable.add(new Label(UiHelper.getBundle().f("label.attack"), UiHelper.getBoldLabelStyle())).width(100.0F);
        this.currentPowerLabel = new Label("", UiHelper.getHeaderLabelStyle());
        this.currentPowerLabel.setAlignment(1);
        this.currentPowerLabel.setWidth(100.0F);
        this.currentPowerLabel.setColor(UiHelper.createGrayColor());
        this.nextPowerLabel = new Label("", UiHelper.getHeaderLabelStyle());
        this.nextPowerLabel.setAlignment(1);
        this.nextPowerLabel.setWidth(100.0F);
        Image powerArrow = new Image(UiHelper.getAtlas("icon").I("arrowS"));
        levelTable.add(this.currentPowerLabel).width(120.0F).center().padRight(20.0F);
        levelTable.add(powerArrow).padRight(20.0F);
        levelTable.add(this.nextPowerLabel).width(120.0F).center();
        this.getContentTable().add(levelTable).width(520.0F).height(100.0F).center();
        this.getContentTable().row().padBottom(20.0F);
        // One style object is shared by all three buttons. The disabled drawable is what the
        // player sees when setItem or finishUpgrade finds the funds too low or the level at its
        // maximum.
        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_down")));
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_disabled")));
        buttonStyle.font = AssetLoader.defaultFont;
        ImageTextButton cancelButton = new ImageTextButton(UiHelper.localize("other.cancel"), buttonStyle);
        cancelButton.getLabel().setAlignment(1);
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Closing is refused mid-animation so that draw can always reach finishUpgrade and
                // refresh the parent.
                if(!ReinforceWindow.this.busy) {
                    SoundManager.getInstance().playUiClick();
                    ReinforceWindow.this.hide(null);
                }

            }
        });
        Image oneButtonIcon = new Image(UiHelper.getAtlas("icon").I("icon_item"));
        oneButtonIcon.setBounds(20.0F, 10.0F, 29.0F, 40.0F);
        this.upgradeOneButton = new ImageTextButton("   +1", buttonStyle);
        this.upgradeOneButton.getLabel().setAlignment(1);
        this.upgradeOneButton.addActor(oneButtonIcon);
        this.upgradeOneButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!ReinforceWindow.this.busy) {
                    // The saved balances are read as decimal text and parsed to long. If either
                    // text is not a plain integer, parseLong throws outside the try block and the
                    // press does nothing further.
                    long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
                    long stone = Long.parseLong(SaveData.getInstance().getStoneText(false));
                    if(gold >= (long)ReinforceWindow.this.requiredGold && stone >= (long)ReinforceWindow.this.requiredStone) {
                        try {
                            int maxLevel = ReinforceWindow.this.levelConfig.getInt("maxLevel");
                            // The level is stored encrypted on the item. A decrypt or parse
                            // failure lands in the catch below, so no cost is charged and no
                            // animation starts.
                            int level = Integer.parseInt(CryptoHelper.getInstance().decrypt(ReinforceWindow.this.itemData.itemLevelText));
                            if(level < maxLevel) {
                                // The price comes from the row selected by orderSeq and the column
                                // of the level before the upgrade. For example, orderSeq 3 at
                                // level 4 gives 100000 gold and 140 stone.
                                int goldCost = ReinforceWindow.this.goldCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][level].intValue();
                                int stoneCost = ReinforceWindow.this.stoneCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][level].intValue();
                                // The charge is applied before the roll, so the player pays
                                // whether the attempt succeeds or fails.
                                SaveData.getInstance().addGold(false, goldCost);
                                SaveData.getInstance().addStone(false, stoneCost);
                                HudLabels.getInstance().refreshGold();
                                HudLabels.getInstance().refreshKey();
                                // The percentage is divided by ten before it is handed to
                                // rollChance, so a chance of 70 is passed as 7.0.
                                if(UiHelper.rollChance((float)ReinforceWindow.this.successChance / 10.0F)) {
                                    ReinforceWindow.this.resultLabel.setText("SUCCESS");
                                    ReinforceWindow.this.resultLabel.setColor(Color.GOLD);
                                    ReinforceWindow.this.lastSuccess = true;
                                    // These costs are read at the pre-upgrade column. After the
                                    // animation, finishUpgrade calls setItem on success, which
                                    // recomputes them for the new level.
                                    ReinforceWindow.this.requiredGold = ReinforceWindow.this.goldCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][level].intValue();
                                    ReinforceWindow.this.requiredStone = ReinforceWindow.this.stoneCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][level].intValue();
                                    // Locale.KOREA formats with comma grouping, so 35000 shows as
                                    // "35,000".
                                    ReinforceWindow.this.goldLabel.setText(String.format(Locale.KOREA, "%,d", new Object[]{Integer.valueOf(ReinforceWindow.this.requiredGold)}));
                                    ReinforceWindow.this.stoneLabel.setText(String.format(Locale.KOREA, "%,d", new Object[]{Integer.valueOf(ReinforceWindow.this.requiredStone)}));
                                    int nextLevel = level + 1;
                                    // Power is recomputed from the item name, the new level and
                                    // the tier rather than by adding powerAdd, so the stored
                                    // powerTot follows whatever computeHeroPower returns.
                                    int power = SaveData.getInstance().computeHeroPower(ReinforceWindow.this.itemData.itemName, nextLevel, ReinforceWindow.this.itemData.tier);
                                    String encryptedLevel = CryptoHelper.getInstance().encrypt(Integer.toString(nextLevel));
                                    StringBuffer query = new StringBuffer();
                                    // The row is updated by the item's displayName, writing the
                                    // encrypted new level and the new power together so both stay
                                    // consistent on reload.
                                    query.append("update item set level='").append(encryptedLevel).append("'").append(",powerTot='").append(power).append("'");
                                    query.append(" where id = \'").append(ReinforceWindow.this.itemData.displayName).append("\' ");
                                    SaveData.getInstance().execSql(query.toString());
                                    // The in-memory slot is updated to match the database, because
                                    // setItem later decrypts itemLevelText again to fill the
                                    // labels.
                                    ReinforceWindow.this.itemData.itemLevelText = encryptedLevel;
                                    ReinforceWindow.this.itemData.level = power;
                                } else {
                                    ReinforceWindow.this.resultLabel.setText("FAIL");
                                    ReinforceWindow.this.resultLabel.setColor(Color.GRAY);
                                    ReinforceWindow.this.lastSuccess = false;
                                }

                                // Reset the animation state so draw starts a fresh swing from
                                // angle 0 with no completed hits.
                                ReinforceWindow.this.multiMode = false;
                                ReinforceWindow.this.busy = true;
                                ReinforceWindow.this.hammerAngle = 0.0F;
                                ReinforceWindow.this.hitCount = 0;
                                ReinforceWindow.this.sparkTime = 0.0F;
                                ReinforceWindow.this.resultTimer = 0.0F;
                                ReinforceWindow.this.hitPending = false;
                                // One attempt adds 1 to quest counter 'E'; the batch path adds its
                                // attempt count instead.
                                QuestState.getInstance().addQuestValue('E', 1L);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        Image tenButtonIcon = new Image(UiHelper.getAtlas("icon").I("icon_item"));
        tenButtonIcon.setBounds(20.0F, 10.0F, 29.0F, 40.0F);
        this.upgradeTenButton = new ImageTextButton("    +10", buttonStyle);
        this.upgradeTenButton.addActor(tenButtonIcon);
        this.upgradeTenButton.getLabel().setAlignment(1);
        this.upgradeTenButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!ReinforceWindow.this.busy) {
                    long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
                    long stone = Long.parseLong(SaveData.getInstance().getStoneText(false));
                    if(gold >= (long)ReinforceWindow.this.requiredGold && stone >= (long)ReinforceWindow.this.requiredStone) {
                        try {
                            int maxLevel = ReinforceWindow.this.levelConfig.getInt("maxLevel");
                            // The batch starts from the decrypted current level. Like the single
                            // attempt, a failure here is caught and nothing is charged.
                            int level = Integer.parseInt(CryptoHelper.getInstance().decrypt(ReinforceWindow.this.itemData.itemLevelText));
                            if(level < maxLevel) {
                                for(int i = 0; i < 2; ++i) {
                                    // Clears the two summary lines so a batch that stops early
                                    // never shows text from an earlier batch.
                                    ReinforceWindow.this.resultLabels[i].setText("");
                                }

                                if(ReinforceWindow.this.levelResults.size() > 0) {
                                    ReinforceWindow.this.levelResults.clear();
                                }

                                int goldTotal = 0;
                                int stoneTotal = 0;
                                int attempts = 0;
                                int newLevel = level;

                                // Up to ten attempts are simulated against a running copy of the
                                // balances. The price and success rate for each attempt come from
                                // the level reached so far, so a success raises the cost of the
                                // attempts after it.
                                for(int attempt = 0; attempt < 10; ++attempt) {
                                    // Reaching the maximum mid-batch ends the loop and disables
                                    // both buttons. If no level was gained, finishUpgrade can
                                    // later enable them again based on funds alone.
                                    if(newLevel >= maxLevel) {
                                        ReinforceWindow.this.upgradeOneButton.setDisabled(true);
                                        ReinforceWindow.this.upgradeTenButton.setDisabled(true);
                                        break;
                                    }

                                    int goldCost = ReinforceWindow.this.goldCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][newLevel].intValue();
                                    int stoneCost = ReinforceWindow.this.stoneCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][newLevel].intValue();
                                    // The batch stops as soon as the remaining balance can't cover
                                    // the next attempt. For example, with 5000 gold at orderSeq 0
                                    // and level 0, two attempts cost 2000 each, leaving 1000; the
                                    // third check fails, giving goldTotal 4000 and attempts 2.
                                    if(gold < (long)goldCost || stone < (long)stoneCost) {
                                        break;
                                    }

                                    // Only the local copies are reduced here. The saved balances
                                    // are charged once, with the totals, after the loop.
                                    gold -= (long)goldCost;
                                    stone -= (long)stoneCost;
                                    goldTotal += goldCost;
                                    stoneTotal += stoneCost;
                                    // Each level's own rate is used, divided by ten as in the
                                    // single attempt. For example, orderSeq 2 at level 3 passes 70
                                    // / 10 = 7.0.
                                    if(UiHelper.rollChance((float)ReinforceWindow.this.successRates[ReinforceWindow.this.levelConfig.getInt("orderSeq")][newLevel].intValue() / 10.0F)) {
                                        ++newLevel;
                                        ReinforceWindow.this.levelResults.put(Integer.valueOf(attempt), Boolean.valueOf(true));
                                    } else {
                                        ReinforceWindow.this.levelResults.put(Integer.valueOf(attempt), Boolean.valueOf(false));
                                    }

                                    ++attempts;
                                }

                                // The totals spent are written into the batch result panel, which
                                // draw shows after the swings.
                                ReinforceWindow.this.goldCostLabel.setText(String.format(Locale.KOREA, "%,d", new Object[]{Integer.valueOf(goldTotal)}));
                                ReinforceWindow.this.stoneCostLabel.setText(String.format(Locale.KOREA, "%,d", new Object[]{Integer.valueOf(stoneTotal)}));
                                SaveData.getInstance().addGold(false, goldTotal);
                                SaveData.getInstance().addStone(false, stoneTotal);
                                HudLabels.getInstance().refreshGold();
                                HudLabels.getInstance().refreshKey();
                                QuestState.getInstance().addQuestValue('E', attempts);
                                // The item is written back only when at least one attempt
                                // succeeded; an all-fail batch leaves the stored level untouched.
                                if(newLevel > level) {
                                    if(newLevel >= maxLevel) {
                                        newLevel = maxLevel;
                                    }

                                    int power = SaveData.getInstance().computeHeroPower(ReinforceWindow.this.itemData.itemName, newLevel, ReinforceWindow.this.itemData.tier);
                                    String encryptedLevel = CryptoHelper.getInstance().encrypt(Integer.toString(newLevel));
                                    StringBuffer query = new StringBuffer();
                                    query.append("update item set level='").append(encryptedLevel).append("'").append(",powerTot='").append(power).append("'");
                                    query.append(" where id = \'").append(ReinforceWindow.this.itemData.displayName).append("\' ");
                                    SaveData.getInstance().execSql(query.toString());
                                    ReinforceWindow.this.itemData.itemLevelText = encryptedLevel;
                                    ReinforceWindow.this.itemData.level = power;
                                    // At the maximum, the column newLevel may lie past the end of
                                    // the 10-wide row, so the last attempt's price is kept
                                    // instead. For example, maxLevel 10 reads column 9.
                                    if(newLevel >= maxLevel) {
                                        ReinforceWindow.this.requiredGold = ReinforceWindow.this.goldCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][newLevel - 1].intValue();
                                        ReinforceWindow.this.requiredStone = ReinforceWindow.this.stoneCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][newLevel - 1].intValue();
                                    } else {
                                        ReinforceWindow.this.requiredGold = ReinforceWindow.this.goldCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][newLevel].intValue();
                                        ReinforceWindow.this.requiredStone = ReinforceWindow.this.stoneCosts[ReinforceWindow.this.levelConfig.getInt("orderSeq")][newLevel].intValue();
                                    }
                                }

                                // The batch also runs the full two-swing animation, and draw then
                                // shows resultPanel instead of resultLabel.
                                ReinforceWindow.this.multiMode = true;
                                ReinforceWindow.this.busy = true;
                                ReinforceWindow.this.hammerAngle = 0.0F;
                                ReinforceWindow.this.hitCount = 0;
                                ReinforceWindow.this.sparkTime = 0.0F;
                                ReinforceWindow.this.resultTimer = 0.0F;
                                ReinforceWindow.this.hitPending = false;
                                // Counts successes and failures across the recorded attempts. The
                                // counts add up to the number of attempts made, which may be fewer
                                // than ten.
                                int successCount = 0;
                                int failCount = 0;
                                Iterator iterator = ReinforceWindow.this.levelResults.values().iterator();

                                while(iterator.hasNext()) {
                                    boolean success = ((Boolean)iterator.next()).booleanValue();
                                    if(success) {
                                        ++successCount;
                                    } else {
                                        ++failCount;
                                    }
                                }

                                ReinforceWindow.this.resultLabels[0].setText("+" + successCount + " SUCCESS");
                                ReinforceWindow.this.resultLabels[0].setColor(Color.GOLD);
                                ReinforceWindow.this.resultLabels[1].setText("+" + failCount + " FAIL");
                                ReinforceWindow.this.resultLabels[1].setColor(Color.GRAY);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        // The ten-attempt button sits left of the one-attempt button, and cancel spans both
        // columns below them.
        Table buttonTable = new Table();
        buttonTable.add(this.upgradeTenButton).width(110.0F).height(55.0F).padRight(5.0F);
        buttonTable.add(this.upgradeOneButton).width(110.0F).height(55.0F);
        buttonTable.row();
        buttonTable.add(cancelButton).width(225.0F).height(55.0F).colspan(2);
        this.getContentTable().add(buttonTable).height(90.0F).center();
        this.hammerImage = new Image(UiHelper.getAtlas("icon").I("icon_item"));
        this.hammerRegion = new TextureRegion(UiHelper.getAtlas("icon").I("anvil"));
        // An alignment of 16 is scene2d's right alignment, so the hammer rotates about the middle
        // of its right edge.
        this.hammerImage.setOrigin(16);
        // Six frames at 0.04 seconds each make a 0.24-second spark burst. After that,
        // isAnimationFinished reports true and draw stops drawing sparks.
        TextureRegion[] frames = new TextureRegion[6];
        TextureAtlas effectAtlas = AssetLoader.assets.R("image/effect/other/blacksmith.atlas", TextureAtlas.class);

        for(int frameIndex = 0; frameIndex < 6; ++frameIndex) {
            frames[frameIndex] = effectAtlas.O("ef_19", frameIndex);
        }

        this.sparkAnimation = new Animation<>(0.04F, frames);
        this.resultLabel = new Label("", UiHelper.getInfoLabelStyle());
        this.resultLabel.setAlignment(1);
        this.resultLabel.setWidth(300.0F);
        // The panel is never added to the stage; draw positions it and calls its draw method
        // directly while a batch result is showing.
        this.resultPanel = new Table();
        this.resultPanel.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board_wood"))));
        this.resultPanel.setBounds(0.0F, 0.0F, 300.0F, 220.0F);
        Image titleTab = new Image(UiHelper.getAtlas("gui").I("BUTTON_tab"));
        // The title tab is centered horizontally and starts at y 190, so its 55-pixel height
        // overhangs the 220-high board.
        titleTab.setBounds(this.resultPanel.getWidth() / 2.0F - 100.0F, 190.0F, 200.0F, 55.0F);
        Label titleLabel = new Label(UiHelper.localize("other.reinforceInfo"), UiHelper.getBoldLabelStyle());
        titleLabel.setBounds(this.resultPanel.getWidth() / 2.0F - 100.0F, 190.0F, 200.0F, 55.0F);
        titleLabel.setAlignment(1);
        this.resultPanel.addActor(titleTab);
        this.resultPanel.addActor(titleLabel);
        this.resultLabels = new Label[2];

        for(int index = 0; index < 2; ++index) {
            this.resultLabels[index] = new Label("", UiHelper.getHeaderLabelStyle());
            this.resultPanel.add(this.resultLabels[index]).left().padLeft(20.0F).padBottom(7.0F).row();
        }

        Table costTable = new Table();
        // The cost row is placed near the bottom of the panel, under the two summary lines.
        costTable.setBounds(0.0F, 25.0F, this.resultPanel.getWidth(), 40.0F);
        Image goldCostIcon = new Image(UiHelper.getAtlas("icon").I("icon_gold"));
        Image stoneCostIcon = new Image(UiHelper.getAtlas("icon").I("stone"));
        this.goldCostLabel = new Label("", UiHelper.getValueLabelStyle());
        this.stoneCostLabel = new Label("", UiHelper.getValueLabelStyle());
        costTable.add(goldCostIcon).padLeft(15.0F).padRight(5.0F);
        costTable.add(this.goldCostLabel).width(85.0F).padRight(10.0F);
        costTable.add(stoneCostIcon).padRight(5.0F);
        costTable.add(this.stoneCostLabel).width(85.0F);
        this.resultPanel.addActor(costTable);
    }

    /**
     * Rebinds the dialog to an item and its config and resets both mode flags. It either closes
     * the dialog when the item is already at its maximum level, or refreshes every label and the
     * enabled state of the buttons for the next attempt. finishUpgrade calls it again after any
     * success to show the new level.
     */
    public void setItem(ItemSlotActor item, DataNode config) {
        this.itemData = item;
        this.busy = false;
        this.multiMode = false;
        this.levelConfig = config;
        // Swaps the frame drawable only when the cached grade name differs, which avoids building
        // a new drawable on each call.
        if(!this.itemIcon.getName().equals(this.itemData.grade)) {
            this.itemIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").I("item" + this.itemData.grade)));
        }

        this.itemIcon.setName(String.valueOf(this.itemData.grade));
        if(!this.itemTypeIcon.getName().equals(this.itemData.itemName)) {
            this.itemTypeIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").I(this.itemData.itemName)));
        }

        int maxLevel = this.levelConfig.getInt("maxLevel");
        // If decrypting or parsing fails, the level stays 0 and the dialog prices and labels the
        // item as if it were at level 0.
        int level = 0;

        try {
            level = Integer.parseInt(CryptoHelper.getInstance().decrypt(this.itemData.itemLevelText));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A maxed item can't be reinforced, so the dialog disables its own buttons and the
        // parent's reinforce button, then hides itself. The parent's synthesis button is enabled
        // unless the grade is 76.
        if(level >= maxLevel) {
            this.upgradeOneButton.setDisabled(true);
            this.upgradeTenButton.setDisabled(true);
            if(this.parentScreen != null && this.parentScreen.reinforceButton != null) {
                this.parentScreen.reinforceButton.setDisabled(true);
                if(item.grade != 76) {
                    this.parentScreen.synthesisButton.setDisabled(false);
                }
            }

            this.hide(null);
        } else {
            // The next attempt's price is read at the current level's column, so level must be
            // below 10 here.
            this.requiredGold = this.goldCosts[this.levelConfig.getInt("orderSeq")][level].intValue();
            this.requiredStone = this.stoneCosts[this.levelConfig.getInt("orderSeq")][level].intValue();
            this.goldLabel.setText(String.format(Locale.KOREA, "%,d", new Object[]{Integer.valueOf(this.requiredGold)}));
            this.stoneLabel.setText(String.format(Locale.KOREA, "%,d", new Object[]{Integer.valueOf(this.requiredStone)}));
            long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
            long stone = Long.parseLong(SaveData.getInstance().getStoneText(false));
            // Both buttons share one check against the single-attempt price. The batch itself
            // stops early when money runs out.
            if(gold >= (long)this.requiredGold && stone >= (long)this.requiredStone) {
                this.upgradeOneButton.setDisabled(false);
                this.upgradeTenButton.setDisabled(false);
            } else {
                this.upgradeOneButton.setDisabled(true);
                this.upgradeTenButton.setDisabled(true);
            }

            int powerAdd = this.levelConfig.getInt("powerAdd");
            this.successChance = this.successRates[this.levelConfig.getInt("orderSeq")][level].intValue();
            // The chance line shows the raw table percentage, for example 60%, not the divided
            // value passed to rollChance.
            this.chanceLabel.setText(UiHelper.getBundle().f("other.reinforcePer") + " : " + this.successChance + "%");
            this.currentLevelLabel.setText("+" + level);
            this.nextLevelLabel.setText("+" + (level + 1));
            this.currentPowerLabel.setText(String.format(Locale.KOREA, "%,d", new Object[]{Integer.valueOf(this.itemData.level)}));
            // The preview adds the config's powerAdd to the current power, so it can differ from
            // what computeHeroPower later stores.
            this.nextPowerLabel.setText(String.format(Locale.KOREA, "%,d", new Object[]{Integer.valueOf(this.itemData.level + powerAdd)}));
            // Fixed anchor for the hammer, spark and single result label drawn in draw. It is set
            // only when the item can still be upgraded.
            this.effectX = 600.0F;
            this.effectY = 410.0F;
            this.hammerAngle = 0.0F;
            this.hitCount = 0;
            this.hitPending = false;
            this.sparkTime = 0.0F;
            this.resultTimer = 0.0F;
        }
    }

    /**
     * Called by draw once the result display has finished and busy has been cleared. After any
     * gain it notifies the parent and reruns setItem; otherwise it only re-checks funds against
     * requiredGold and requiredStone and refreshes the parent's hero dialog.
     */
    public void finishUpgrade() {
        if(this.multiMode) {
            boolean anySuccess = false;
            Iterator iterator = this.levelResults.values().iterator();

            while(iterator.hasNext()) {
                boolean success = ((Boolean)iterator.next()).booleanValue();
                if(success) {
                    anySuccess = true;
                    break;
                }
            }

            // With no success the item is unchanged, so only the buttons need re-evaluating
            // against the balance left after the charge.
            if(!anySuccess) {
                long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
                long stone = Long.parseLong(SaveData.getInstance().getStoneText(false));
                if(gold >= (long)this.requiredGold && stone >= (long)this.requiredStone) {
                    this.upgradeOneButton.setDisabled(false);
                    this.upgradeTenButton.setDisabled(false);
                } else {
                    this.upgradeOneButton.setDisabled(true);
                    this.upgradeTenButton.setDisabled(true);
                }

                this.parentScreen.refreshHeroDialog();
            } else {
                if(this.parentScreen != null) {
                    // Passes the saved value for the item's extra key when it has one, and an
                    // empty string otherwise.
                    String extraValue = this.itemData.hasExtra ? UiHelper.savedValues.get(this.itemData.extraText) : "";
                    this.parentScreen.refreshAfterChange('I', extraValue);
                }

                // Re-reads the now higher level, which updates the prices and labels or closes the
                // dialog if the maximum was reached.
                this.setItem(this.itemData, this.levelConfig);
            }
        } else if(this.lastSuccess) {
            if(this.parentScreen != null) {
                String extraValue = this.itemData.hasExtra ? UiHelper.savedValues.get(this.itemData.extraText) : "";
                this.parentScreen.refreshAfterChange('I', extraValue);
            }

            this.setItem(this.itemData, this.levelConfig);
        } else {
            // A failed single attempt also leaves the item unchanged, so it takes the same funds
            // re-check as an all-fail batch.
            long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
            long stone = Long.parseLong(SaveData.getInstance().getStoneText(false));
            if(gold >= (long)this.requiredGold && stone >= (long)this.requiredStone) {
                this.upgradeOneButton.setDisabled(false);
                this.upgradeTenButton.setDisabled(false);
            } else {
                this.upgradeOneButton.setDisabled(true);
                this.upgradeTenButton.setDisabled(true);
            }

            this.parentScreen.refreshHeroDialog();
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(this.busy) {
            // The controls are hidden for the whole effect; the else branch at the end shows them
            // again once busy clears.
            this.getContentTable().setVisible(false);
            batch.draw(this.hammerRegion, this.effectX - 100.0F, this.effectY - 110.0F);
            // Two completed swings move draw into the result phase.
            if(this.hitCount >= 2) {
                // resultTimer is still 0 only on the first result frame, so the result sound is
                // requested once. A batch always gets the success sound, even when every attempt
                // failed.
                if(this.resultTimer <= 0.0F) {
                    if(this.lastSuccess || this.multiMode) {
                        SoundManager.getInstance().playSoundIfIdle("click3");
                    } else {
                        SoundManager.getInstance().playSoundIfIdle("fail");
                    }
                }

                this.resultTimer += Time.DeltaTimer.getDelta();
                if(this.multiMode) {
                    // Centers the 300x220 panel on the design resolution by subtracting half its
                    // width and height.
                    this.resultPanel.setPosition(AssetLoader.designWidth / 2 - 150, AssetLoader.designHeight / 2 - 110);
                    this.resultPanel.draw(batch, parentAlpha);
                    // A batch summary stays up for 1.5 seconds. Clearing busy before finishUpgrade
                    // matters because finishUpgrade may call setItem, which also resets busy.
                    if(this.resultTimer >= 1.5F) {
                        this.resultTimer = 0.0F;
                        this.busy = false;
                        this.finishUpgrade();
                    }
                } else {
                    this.resultLabel.setPosition(this.effectX - 110.0F, this.effectY + 40.0F);
                    this.resultLabel.draw(batch, parentAlpha);
                    // A single result stays up for only 0.5 seconds before the same hand-off.
                    if(this.resultTimer >= 0.5F) {
                        this.resultTimer = 0.0F;
                        this.busy = false;
                        this.finishUpgrade();
                    }
                }
            } else {
                this.hammerImage.setRotation(this.hammerAngle);
                this.hammerImage.setPosition(this.effectX, this.effectY);
                this.hammerImage.draw(batch, parentAlpha);
                // On the rising half, the angle grows by 10 plus the frame delta on each draw
                // call. From 0 it passes 60 after six calls, at about 60.1; the next call starts
                // the hit, resets the spark clock and plays the clash sound.
                if(!this.hitPending) {
                    if(this.hammerAngle >= 60.0F) {
                        this.hitPending = true;
                        this.sparkTime = 0.0F;
                        SoundManager.getInstance().playSoundIfIdle("clash02");
                    } else {
                        this.hammerAngle += Time.DeltaTimer.getDelta() + 10.0F;
                    }
                } else {
                    // On the falling half, the sparks play from the moment of the hit while the
                    // angle drops 3.5 per draw call. From about 60.1 it takes 18 calls to reach 0
                    // or below, and then the swing counts as one hit.
                    this.sparkTime += Time.DeltaTimer.getDelta();
                    if(!this.sparkAnimation.isAnimationFinished(this.sparkTime)) {
                        batch.draw(this.sparkAnimation.getKeyFrame(this.sparkTime), this.effectX - 35.0F, this.effectY - 10.0F);
                    }

                    if(this.hammerAngle <= 0.0F) {
                        this.hitPending = false;
                        ++this.hitCount;
                    } else {
                        this.hammerAngle -= 3.5F;
                    }
                }
            }
        } else {
            this.getContentTable().setVisible(true);
        }

    }

    @Override
    public void hide(Action action) {
        super.hide(action);
        if(this.parentScreen != null && this.parentScreen.getStage() != null) {
            this.parentScreen.setVisible(true);
        }

    }
}
