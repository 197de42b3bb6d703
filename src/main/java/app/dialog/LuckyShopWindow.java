/*
 * Shows a daily lucky-shop dialog in which the player spends gold to spin a highlight around an
 * eight-slot reward grid and receives the slot it stops on. onBuild creates the grid, a countdown
 * label, a spend button and a reset button. onRefresh and checkDailyReset estimate the server
 * clock and either keep the current 24-hour period or start a new one with zeroed counters. The
 * spend listener only picks the reward and sets the spinning flag; draw then animates the
 * highlight frame by frame, grants the reward once it stops, and lets refreshLabels decide the
 * spend button's next state. Purchase counts, reset counts and the period start are read from and
 * written to SaveData, so labels must be refreshed after each change.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import core2.Time;
import db.QueryException;
import game.audio.HudLabels;
import game.audio.SaveData;
import game.audio.SoundManager;
import util.MathUtil;
import util2.Clock;
import util2.DataNode;
import util2.JsonReader;
import util2.Pools;

import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class LuckyShopWindow extends BaseDialog {

    private Label timerLabel;
    private ImageButton spendButton;
    private Label spendCountLabel;
    private Label goldLabel;
    private ImageButton resetButton;
    private Label resetCountLabel;
    /**
     * Created on the first finished spin and reused for later ones.
     */
    public RewardDialog resultPopup;

    private final int slotCount = 2;
    /**
     * Cost shown for the first and second reset and passed to addJewel, indexed by how many resets
     * were already used this period.
     */
    private int[] resetCosts = new int[]{100, 300};

    /**
     * Slot ids in grid order. The index is shared with each itemAmounts row, with the
     * itemCntLabel_ and itemSelectBg_ actor names, and with the random pick in the spend listener.
     */
    final String[] itemIds = new String[]{
            "icon_jewel", "icon_treasure", "icon_jewel", "stone",
            "Color_ICON_ParchmentA-TextS", "hero_chest", "item_chest", "boxHero2"
    };

    /**
     * One row per tier (the purchase count clamped to 7) and one column per slot; for the
     * item_chest column the value is shown as a percentage and passed to the chest pickers instead
     * of being shown as a count.
     */
    final int[][] itemAmounts = new int[][]{
            {5, 2, 5, 20, 1, 1, 10, 1},
            {5, 2, 5, 30, 1, 1, 15, 1},
            {10, 3, 10, 40, 1, 2, 20, 2},
            {10, 3, 10, 50, 1, 2, 25, 2},
            {15, 4, 15, 60, 2, 3, 5, 3},
            {15, 4, 15, 70, 2, 3, 10, 3},
            {20, 5, 20, 80, 2, 4, 15, 4},
            {20, 5, 20, 90, 2, 4, 20, 4}
    };

    /**
     * Gold price per tier, indexed like the itemAmounts rows: tier 0 costs 30,000 and tier 7 costs
     * 100,000,000.
     */
    final int[] goldPrices = new int[]{30000, 150000, 300000, 1000000, 3000000, 10000000, 50000000, 100000000};

    /**
     * spinning and stopping form the spin state read by draw: spinning alone means the highlight
     * is moving, both mean it has stopped and the result follows after a 0.35 s pause, and neither
     * means idle.
     */
    public boolean spinning = false;
    public boolean stopping = false;
    /**
     * Seconds accumulated since the last highlight step, or since stopping began.
     */
    public float tickTimer = 0f;

    /**
     * Reused buffer, cleared with setLength(0) before each reward JSON is built.
     */
    StringBuffer jsonBuilder = new StringBuffer();
    JsonReader jsonParser = new JsonReader();

    /**
     * Slot id and amount chosen when gold is spent, kept until draw grants them after the
     * animation.
     */
    private String selectedItemId = "";
    private int rewardAmount = 0;
    /**
     * Tier in effect when the spin started. It decides which chest picker draw uses, because the
     * saved count has already advanced by then.
     */
    private int selectedTier = 0;
    /**
     * Estimated server clock in milliseconds, advanced by 1000 each second in draw; startTime is
     * the period start in the same units, and durationSeconds is the period length of 24 hours.
     */
    private long serverTime = 0;
    private float secondTimer = 0.0f;
    private long startTime = 0;
    private int durationSeconds = 86400;

    /**
     * highlightIndex is the slot lit next, spinStep counts the steps taken, spinTotal is the last
     * step to take, and spinDelay is the number of seconds between steps.
     */
    private int highlightIndex = 0;
    private int spinStep = 0;
    private int spinTotal = 0;
    private float spinDelay = 0.0f;

    /**
     * Toggle that opened this dialog; hide unchecks it.
     */
    private ImageButton parentButton;

    public LuckyShopWindow(String title, Window.WindowStyle style, ImageButton parent) {
        super(title, style);
        this.parentButton = parent;

        Actor titleBg = new Image(UiHelper.getAtlas("gui").findRegion("Title_bg"));
        titleBg.setBounds(190, 380, 228, 60);

        Label titleLabel = new Label(UiHelper.localize("other.luckyShop"), UiHelper.getHintLabelStyle());
        titleLabel.setBounds(190, 380, 228, 45);
        titleLabel.setAlignment(1);

        getContentTable().addActor(titleBg);
        getContentTable().addActor(titleLabel);

        addCloseButton(550, -55);

        // Closes the window when clicked outside the content table
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the dialog itself count, so clicks on child actors
                // never close it. x and y are in the dialog's coordinates and are compared with
                // the content table's bounds.
                if (event.getTarget() instanceof LuckyShopWindow) {
                    if (!(x > getContentTable().getX() && x <= getContentTable().getX() + getContentTable().getWidth() &&
                            y > getContentTable().getY() && y <= getContentTable().getY() + getContentTable().getHeight())) {
                        hide(null);
                    }
                }
            }
        });
    }

    @Override
    public void onBuild() {
        // Grid of item cells, four per row.
        Table gridTable = new Table();
        gridTable.setBounds(10, 130, 580, 240);

        // Translucent fill used for each slot's spin highlight.
        Color alphaHighlight = new Color(1f, 2f, 2f, 0.2f);
        int luckyCnt = SaveData.getInstance().getLuckyCnt();
        // The saved purchase count is clamped to 7 so it always indexes itemAmounts and
        // goldPrices; for example, a count of 8 after the last purchase still shows tier 7.
        int tierIdx = luckyCnt < 7 ? luckyCnt : 7;

        int colCounter = 0;
        for (int i = 0; i < itemIds.length; i++) {
            String itemId = itemIds[i];
            int amount = itemAmounts[tierIdx][i];

            Table cellTable = new Table();
            TextureAtlas.AtlasRegion cellBgAtlas = UiHelper.getAtlas("gui").findRegion("Item_explanation");
            TextureRegion cellBgRegion = new TextureRegion(cellBgAtlas);
            TextureRegionDrawable cellBgDrawable = new TextureRegionDrawable(cellBgRegion);
            cellTable.setBackground(cellBgDrawable);

            Image itemImage;
            // The chest icon switches to item_chestA from tier 4 up, matching the switch between
            // pickers in draw.
            if (itemId.equals("item_chest")) {
                if (tierIdx >= 4) {
                    TextureAtlas.AtlasRegion chestAAtlas = UiHelper.getAtlas("icon").findRegion("item_chestA");
                    itemImage = new Image(chestAAtlas);
                } else {
                    TextureAtlas.AtlasRegion chestAtlas = UiHelper.getAtlas("icon").findRegion("item_chest");
                    itemImage = new Image(chestAtlas);
                }
            } else {
                TextureAtlas.AtlasRegion itemAtlas = UiHelper.getAtlas("icon").findRegion(itemId);
                itemImage = new Image(itemAtlas);
            }

            // Per-icon offsets inside the 120x100 cell.
            if (itemId.equals("hero_chest")) {
                itemImage.setPosition(40, 14);
            } else if (itemId.equals("boxHero2")) {
                itemImage.setBounds(40, 14, 40, 37);
            } else if (itemId.equals("item_chest")) {
                itemImage.setPosition(40, 14);
            } else if (itemId.equals("icon_treasure")) {
                itemImage.setPosition(35, 12);
            } else if (itemId.equals("Color_ICON_ParchmentA-TextS")) {
                itemImage.setBounds(45, 14, 30, 30);
            } else {
                itemImage.setPosition(45, 14);
            }
            cellTable.addActor(itemImage);

            Label cntLabel;
            if (itemId.equals("item_chest")) {
                // Named so refreshLabels can find this image and swap the chest icon later.
                itemImage.setName("item_chest");
                String chestGradeText = UiHelper.localize("item.gradeM") + " " + amount + "%";
                Label.LabelStyle gradeStyle = UiHelper.getTipLabelStyle();
                cntLabel = new Label(chestGradeText, gradeStyle);
            } else {
                String amountText = "X " + Integer.toString(amount);
                Label.LabelStyle amountStyle = UiHelper.getValueLabelStyle();
                cntLabel = new Label(amountText, amountStyle);
            }
            // Indexed names let refreshLabels and draw find a slot's label and highlight by
            // position.
            cntLabel.setName("itemCntLabel_" + i);
            cntLabel.setBounds(0, 70, 120, 20);
            cntLabel.setAlignment(1);
            cellTable.addActor(cntLabel);

            Drawable alphaDrawable = UiHelper.createSolidDrawable(110, 90, alphaHighlight);
            Image spinHighlight = new Image(alphaDrawable);
            spinHighlight.setName("itemSelectBg_" + i);
            spinHighlight.setBounds(5, 5, 110, 90);
            // Hidden until draw steps the spin onto this slot.
            spinHighlight.setVisible(false);
            cellTable.addActor(spinHighlight);

            // A row break after every fourth cell gives two rows of four for the eight slots;
            // colCounter restarts at zero after each break.
            if (++colCounter < 4) {
                gridTable.add(cellTable).width(120).height(100).padRight(10);
            } else {
                gridTable.add(cellTable).width(120).height(100).padRight(10).row();
                colCounter = 0;
            }
        }

        getContentTable().addActor(gridTable);

        TextureAtlas.AtlasRegion timerIconAtlas = UiHelper.getAtlas("icon").findRegion("timer");
        Image timerIcon = new Image(timerIconAtlas);
        timerIcon.setPosition(230, 115);

        Label.LabelStyle timerStyle = UiHelper.getValueLabelStyle();
        // Placeholder until draw's once-per-second countdown writes the remaining time.
        timerLabel = new Label("00:00:00", timerStyle);
        timerLabel.setAlignment(1);
        timerLabel.setBounds(255, 115, 100, 30);

        this.addActor(timerIcon);
        this.addActor(timerLabel);

        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        TextureAtlas.AtlasRegion upAtlas = UiHelper.getAtlas("gui").findRegion("textBtn");
        TextureRegion upRegion = new TextureRegion(upAtlas);
        btnStyle.up = new TextureRegionDrawable(upRegion);

        TextureAtlas.AtlasRegion downAtlas = UiHelper.getAtlas("gui").findRegion("textBtn_down");
        TextureRegion downRegion = new TextureRegion(downAtlas);
        btnStyle.down = new TextureRegionDrawable(downRegion);

        TextureAtlas.AtlasRegion disabledAtlas = UiHelper.getAtlas("gui").findRegion("textBtn_disabled");
        TextureRegion disabledRegion = new TextureRegion(disabledAtlas);
        btnStyle.disabled = new TextureRegionDrawable(disabledRegion);

        spendButton = new ImageButton(btnStyle);
        spendButton.setBounds(125, 25, 170, 75);
        getContentTable().addActor(spendButton);

        // Remaining purchases out of eight; a saved count of 3 shows "( 5 / 8 )".
        String spendText = "( " + (8 - luckyCnt) + " / 8 )";
        Label.LabelStyle spendStyle = UiHelper.getValueLabelStyle();
        spendCountLabel = new Label(spendText, spendStyle);
        spendCountLabel.setBounds(0, 42, 170, 20);
        spendCountLabel.setAlignment(1);
        spendButton.addActor(spendCountLabel);

        TextureAtlas.AtlasRegion goldIconAtlas = UiHelper.getAtlas("icon").findRegion("icon_gold");
        Image goldIcon = new Image(goldIconAtlas);
        goldIcon.setPosition(8, 15);
        spendButton.addActor(goldIcon);

        // Price formatted with grouping separators, for example 1,000,000 for tier 3.
        String goldCostText = String.format(Locale.KOREA, "%,d", goldPrices[tierIdx]);
        Label.LabelStyle goldStyle = UiHelper.getValueLabelStyle();
        goldLabel = new Label(goldCostText, goldStyle);
        goldLabel.setBounds(27, 13.5f, 130, 30);
        // From tier 5 on, the longer prices are moved right.
        if (tierIdx > 4) {
            goldLabel.setX(35);
        } else {
            goldLabel.setX(27);
        }
        goldLabel.setAlignment(1);
        spendButton.addActor(goldLabel);

        // Starts disabled; checkDailyReset or refreshLabels enables it when a purchase is allowed
        // and affordable.
        spendButton.setDisabled(true);
        spendButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Ignores presses while a spin is animating or waiting for its result, so a second
                // spin can't start on top of the first.
                if (spinning || stopping) return;
                // Stays disabled for the whole spin; refreshLabels at the end of the reward step
                // decides the next state.
                spendButton.setDisabled(true);

                int currentCnt = SaveData.getInstance().getLuckyCnt();
                // Gold is read back from its display text and parsed as a long.
                long currentGold = Long.parseLong(SaveData.getInstance().getGoldText(false));
                int tier = currentCnt;
                // Here the price is indexed by the raw count rather than the clamped tier.
                int requiredGold = goldPrices[currentCnt];

                if (currentCnt <= 8 && currentGold > requiredGold) {
                    spinStep = 0;
                    highlightIndex = 0;
                    tickTimer = 0f;
                    spinDelay = 0.07f;
                    selectedTier = tier;

                    try {
                        int goldCost = goldPrices[tier];
                        SaveData.getInstance().addGold(false, goldCost);
                        HudLabels.getInstance().refreshGold();

                        // The count advances before the animation starts, so the saved state
                        // already includes this purchase.
                        int newCnt = tier + 1;
                        SaveData.getInstance().setLuckyCnt(newCnt);
                        spendCountLabel.setText("( " + (8 - newCnt) + " / 8 )");

                        // The spin runs one full lap plus the randomly chosen slot
                        int randomIndex = MathUtil.random(0, 7);
                        // Example: randomIndex 5 gives spinTotal 13. Steps 0 through 13 light
                        // slots 0 to 7 and then 0 to 5, so the last lit slot is 5, whose id and
                        // amount are stored next.
                        spinTotal = randomIndex + 8;
                        selectedItemId = itemIds[randomIndex];
                        // The amount comes from the row of the tier paid for, not from the new
                        // count.
                        rewardAmount = itemAmounts[tier][randomIndex];

                        // From here on, draw drives the animation.
                        spinning = true;
                        stopping = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        resetButton = new ImageButton(btnStyle);
        resetButton.setBounds(305, 25, 170, 75);
        getContentTable().addActor(resetButton);

        String resetLabelText = UiHelper.localize("other.reset");
        Label.LabelStyle resetLabelStyle = UiHelper.getBoldLabelStyle();
        Label resetLabel = new Label(resetLabelText, resetLabelStyle);
        resetLabel.setBounds(0, 13.5f, 170, 30);
        resetLabel.setAlignment(1);
        resetButton.addActor(resetLabel);

        // Resets left this period, out of two.
        int resetRemaining = 2 - SaveData.getInstance().getLuckyInitCnt();
        String resetCountText = "( " + resetRemaining + " / " + 2 + " )";
        Label.LabelStyle resetCountStyle = UiHelper.getValueLabelStyle();
        resetCountLabel = new Label(resetCountText, resetCountStyle);
        resetCountLabel.setBounds(0, 42, 170, 20);
        resetCountLabel.setAlignment(1);
        resetButton.addActor(resetCountLabel);

        if (resetRemaining == 0) {
            resetButton.setDisabled(true);
        }

        // Runs only after the user confirms in the result dialog. It records one more reset,
        // zeroes the purchase count and passes that reset's cost to addJewel.
        final ChangeListener resetConfirmListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    int initCnt = SaveData.getInstance().getLuckyInitCnt();
                    int newInitCnt = initCnt + 1;
                    int availableResets = 2 - newInitCnt;

                    SaveData.getInstance().setLuckyInitCnt(newInitCnt);
                    SaveData.getInstance().setLuckyCnt(0);
                    // Indexed with the count before this reset: the first reset uses 100 and the
                    // second uses 300.
                    SaveData.getInstance().addJewel(false, resetCosts[initCnt]);
                    HudLabels.getInstance().refreshJewel();

                    // After the second reset the button stays disabled until checkDailyReset
                    // starts a new period.
                    if (newInitCnt >= 2) {
                        resetButton.setDisabled(true);
                    } else {
                        resetButton.setDisabled(false);
                    }

                    // Restores the tier 0 amounts, price and purchase label now that the count is
                    // zero.
                    refreshLabels();
                    UiHelper.resultDialog.hide(null);
                    resetCountLabel.setText("( " + availableResets + " / " + 2 + " )");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        resetButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playUiClick();
                // At two or more resets, a pooled banner shows an error instead of the confirm
                // dialog, and the banner is also added to UiHelper.sceneActors.
                int initCnt = SaveData.getInstance().getLuckyInitCnt();
                if (initCnt >= 2) {
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showMessage(UiHelper.getBundle().get("error.nobuy"), 2.0f);
                    getStage().addActor(banner);
                    UiHelper.sceneActors.add(banner);
                } else {
                    String resetMsgTemplate = UiHelper.getBundle().format("confirm.msg21",
                            SaveData.getInstance().getInfiniteInitCnt(), 2);
                    // The confirm dialog shows the cost of the next reset, indexed by the current
                    // reset count just as the confirm listener indexes it.
                    UiHelper.showResultDialog(getStage(), 'A', resetConfirmListener, "J",
                            Integer.toString(resetCosts[initCnt]), resetMsgTemplate);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears any spin state left from a previous showing, so draw starts idle.
        spinning = false;
        stopping = false;
        tickTimer = 0.0f;
        try {
            // Exceptions from decrypting or parsing the time tokens are ignored, which leaves
            // serverTime and startTime as they were.
            checkDailyReset();
        } catch (Exception ignored) {
        }
    }

    /**
     * Recomputes the spend button's state and, while purchases remain, the slot amounts, chest
     * icon, purchase count and price for the current tier.
     */
    public void refreshLabels() {
        int currentCnt = SaveData.getInstance().getLuckyCnt();
        long currentGold = Long.parseLong(SaveData.getInstance().getGoldText(false));
        int tier = currentCnt >= 7 ? 7 : currentCnt;
        int reqGold = goldPrices[tier];

        // Enabled only while fewer than eight purchases have been made and the gold covers the
        // price.
        if (currentCnt <= 7 && reqGold <= currentGold) {
            spendButton.setDisabled(false);
        } else {
            spendButton.setDisabled(true);
        }

        // Once all eight purchases are used, the labels keep the last tier's values.
        if (currentCnt <= 7) {
            for (int i = 0; i < itemIds.length; i++) {
                String itemId = itemIds[i];
                int amount = itemAmounts[tier][i];
                Label cntLabel = (Label) findActor("itemCntLabel_" + i);
                if (cntLabel != null) {
                    if (itemId.equals("item_chest")) {
                        cntLabel.setText(UiHelper.localize("item.gradeM") + " " + amount + "%");
                    } else {
                        cntLabel.setText("X " + Integer.toString(amount));
                    }
                }

                if (itemId.equals("item_chest")) {
                    Image chestImage = (Image) findActor("item_chest");
                    if (chestImage != null) {
                        if (tier >= 4) {
                            chestImage.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("item_chestA"))));
                        } else {
                            chestImage.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("item_chest"))));
                        }
                    }
                }
            }

            spendCountLabel.setText("( " + (8 - currentCnt) + " / " + 8 + " )");
            // Inside this branch currentCnt is at most 7, so it is a valid index.
            goldLabel.setText(String.format(Locale.KOREA, "%,d", goldPrices[currentCnt]));
            if (currentCnt > 4) {
                goldLabel.setX(35);
            } else {
                goldLabel.setX(27);
            }
        }
    }

    /**
     * Decides from an estimated server clock whether the saved lucky-shop period is still running,
     * and starts a new period when it isn't. It throws if either time token fails to decrypt or
     * parse.
     */
    public void checkDailyReset() throws QueryException, BadPaddingException, IllegalBlockSizeException {
        long deviceTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
        // Holds the decrypted server timestamp; a value of zero or less skips the whole check and
        // leaves the countdown off.
        long timeDiff = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
        serverTime = timeDiff;

        if (serverTime > 0) {
            // Estimate the current server time from the stored server and device timestamps
            serverTime = timeDiff + Clock.millis() - deviceTime;
            long luckyTime = SaveData.getInstance().getLuckyTime();
            // Seconds since the saved period start; for example, 90,000 s exceeds the 86,400 s
            // period, so a new period starts.
            long diffSeconds = (serverTime - luckyTime) / 1000L;

            // A luckyTime of zero means no period was ever saved, so that case also starts a new
            // period.
            if (luckyTime > 0 && diffSeconds < durationSeconds) {
                startTime = luckyTime;
                int currentCnt = SaveData.getInstance().getLuckyCnt();
                int tier = currentCnt >= 7 ? 7 : currentCnt;
                long currentGold = Long.parseLong(SaveData.getInstance().getGoldText(false));
                int reqGold = goldPrices[tier];
                // Same enable rule as in refreshLabels.
                if (currentCnt <= 7 && reqGold <= currentGold) {
                    spendButton.setDisabled(false);
                } else {
                    spendButton.setDisabled(true);
                }
            } else {
                // The new period starts at the server time normalized by UiHelper with a date-only
                // pattern, and both purchases and resets restart at zero.
                startTime = UiHelper.normalizeTimestamp(serverTime, "yyyy-MM-dd");
                SaveData.getInstance().setLuckyTime(startTime);
                SaveData.getInstance().setLuckyCnt(0);
                SaveData.getInstance().setLuckyInitCnt(0);

                refreshLabels();

                // These null checks cover a call made before onBuild has created the widgets.
                if (resetButton != null) {
                    resetButton.setDisabled(false);
                }

                if (resetCountLabel != null) {
                    int remaining = 2 - SaveData.getInstance().getLuckyInitCnt();
                    resetCountLabel.setText("( " + remaining + " / " + 2 + " )");
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Besides drawing, this drives the spin animation and the countdown, both from the frame
        // delta time.
        super.draw(batch, parentAlpha);

        if (spinning) {
            tickTimer += Time.DeltaTimer.getDeltaTime();
            if (!stopping) {
                // Step the highlight around the grid, slowing down near the end
                if (spinStep <= spinTotal) {
                    // Each step lights the current slot and hides the one before it, wrapping from
                    // slot 0 back to 7.
                    if (tickTimer >= spinDelay) {
                        tickTimer = 0.0f;
                        SoundManager.getInstance().playSoundIfIdle("uiClick2");

                        Actor currentHighlight = findActor("itemSelectBg_" + highlightIndex);
                        if (currentHighlight != null) {
                            currentHighlight.setVisible(true);
                            int prevIndex = highlightIndex == 0 ? 7 : highlightIndex - 1;
                            Actor prevHighlight = findActor("itemSelectBg_" + prevIndex);
                            if (prevHighlight != null) {
                                prevHighlight.setVisible(false);
                            }
                        }

                        highlightIndex++;
                        spinStep++;

                        if (highlightIndex >= 8) {
                            highlightIndex = 0;
                        }

                        // The last few steps each wait 0.04 s longer; with spinTotal 13 the delay
                        // grows after steps 10 through 14, from 0.07 s to 0.27 s.
                        if (spinStep >= (spinTotal - 3)) {
                            spinDelay += 0.04f;
                        }
                    }
                } else {
                    // Once spinStep passes spinTotal, stopping starts a 0.35 s pause before the
                    // reward.
                    stopping = true;
                    tickTimer = 0.0f;
                }
            } else if (stopping && tickTimer >= 0.35f) {
                // Spin finished: grant the reward and show the result
                spinning = false;
                stopping = false;

                // highlightIndex already points one past the last lit slot, so stepping back by
                // one (wrapping 0 to 7) finds the chosen slot to hide it.
                if (highlightIndex <= 0) {
                    highlightIndex = 7;
                } else {
                    highlightIndex--;
                }

                Actor finalHighlight = findActor("itemSelectBg_" + highlightIndex);
                if (finalHighlight != null) {
                    finalHighlight.setVisible(false);
                }

                try {
                    String rewardType = "";
                    String heroId = "";
                    String itemId = "";

                    // Maps the chosen slot to a reward type code for the JSON. Hero slots also
                    // pick a hero by grade, and the chest slot picks from the armory or the hero
                    // pool by the tier paid for, passing rewardAmount to the picker and showing a
                    // summon result.
                    if (selectedItemId.equals("icon_jewel")) {
                        rewardType = "J";
                    } else if (selectedItemId.equals("icon_treasure")) {
                        rewardType = "T";
                    } else if (selectedItemId.equals("stone")) {
                        rewardType = "S";
                    } else if (selectedItemId.equals("Color_ICON_ParchmentA-TextS")) {
                        rewardType = "O";
                    } else if (selectedItemId.equals("hero_chest") || selectedItemId.equals("boxHero2")) {
                        rewardType = "H";
                        if (selectedItemId.equals("boxHero2")) {
                            heroId = SaveData.getInstance().pickHeroByGrade('A', 'B').name;
                        } else {
                            heroId = SaveData.getInstance().pickHeroByGrade('A', 'A').name;
                        }
                    } else if (selectedItemId.equals("item_chest")) {
                        rewardType = "I";
                        if (selectedTier >= 4) {
                            DataNode item = SaveData.getInstance().pickArmoryItem(1, rewardAmount);
                            itemId = item.name;
                            UiHelper.showSummonResult(null, getStage(), 'I', 'M', item.name, "");
                        } else {
                            DataNode hero = SaveData.getInstance().pickRandomHero(1, rewardAmount);
                            itemId = hero.name;
                            UiHelper.showSummonResult(null, getStage(), 'I', 'M', hero.name, "");
                        }
                    }

                    if (rewardAmount > 500) {
                        rewardAmount = 10;
                    }

                    // Built on first use with a plain style and then reused.
                    if (resultPopup == null) {
                        Window.WindowStyle simpleStyle = new Window.WindowStyle();
                        simpleStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                        simpleStyle.stageBackground = UiHelper.getBlackDrawable();
                        resultPopup = new RewardDialog("", simpleStyle, null);
                    }

                    jsonBuilder.setLength(0);
                    jsonBuilder.append("{ \"name\" : ").append("\"").append(UiHelper.localize("other.luckyShop")).append("\", \"reward\" : [ ");
                    jsonBuilder.append("{\"type\" : \"").append(rewardType).append("\", \"reward\" : \"").append(rewardAmount).append("\"");

                    if (rewardType.equals("H")) {
                        jsonBuilder.append(" ,\"selectHeroId\": \"").append(heroId).append("\"");
                    }
                    if (rewardType.equals("I")) {
                        jsonBuilder.append(" ,\"selectItemId\": \"").append(itemId).append("\"");
                    }
                    jsonBuilder.append(" } ] }");

                    DataNode rewardNode = jsonParser.parse(jsonBuilder.toString());
                    resultPopup.showReward('O', rewardNode, 0, 0, 0);
                    resultPopup.show(getStage(), null);
                    // Centred on the design resolution: the 500x340 popup is placed half its size
                    // from the centre.
                    resultPopup.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 170, 500, 340);

                    // Re-enables the spend button if another purchase is allowed and affordable.
                    refreshLabels();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Countdown until the daily reset, updated once per second
        if (UiHelper.serverTimeToken != null && serverTime > 0 && startTime > 0) {
            // Each full second of accumulated frame time adds exactly 1000 ms to serverTime, and
            // the fraction of a second past it is dropped.
            secondTimer += Time.DeltaTimer.getDeltaTime();
            if (secondTimer >= 1.0f) {
                secondTimer = 0.0f;
                serverTime += 1000L; // advance the estimated server clock by one second
                long elapsedTime = serverTime - startTime;
                // Remaining time is durationSeconds minus the whole elapsed seconds; for example,
                // 3,723,000 ms elapsed leaves 82,677 s, shown as 22:57:57.
                long hours = (durationSeconds - elapsedTime / 1000L) / 60L / 60L;
                long minutes = (durationSeconds - elapsedTime / 1000L) / 60L % 60L;
                long seconds = (durationSeconds - elapsedTime / 1000L) % 60L;

                String hourStr = Long.toString(hours);
                String minuteStr = Long.toString(minutes);
                String secondStr = Long.toString(seconds);

                // Pads each part to two digits.
                if (hours < 10L) {
                    hourStr = "0" + hours;
                }
                if (minutes < 10L) {
                    minuteStr = "0" + minutes;
                }
                if (seconds < 10L) {
                    secondStr = "0" + seconds;
                }

                String timeString = hourStr + ":" + minuteStr + ":" + secondStr;
                // Once more than the full period has elapsed, the dialog closes instead of showing
                // the time.
                if (elapsedTime / 1000L > durationSeconds) {
                    hide((Action) null);
                } else {
                    timerLabel.setText(timeString);
                }
            }
        }
    }

    @Override
    public void hide(Action action) {
        // Unchecks the toggle that opened the dialog, so it matches the closed state; the
        // outside-click and timeout paths both close through here.
        super.hide(action);
        parentButton.setChecked(false);
    }

}
