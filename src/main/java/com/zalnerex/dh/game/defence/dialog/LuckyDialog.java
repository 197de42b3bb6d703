/*
 * Runs a roulette-style shop window with eight reward slots, a gold purchase button and a reset
 * button with a per-cycle limit, and animates each pick. init() lays out the slots and buttons,
 * using DataManager's purchase count as the row index into the amount and price tables, and
 * refreshItem() rewrites those labels whenever the count changes. A buy click charges gold,
 * advances the count, rolls a slot and sets isEffect. draw() then steps a highlight around the
 * slots frame by frame and finally builds a reward JSON for InfiniteRewardAgainDialog.
 * serverTimeRefresh() syncs with a decrypted server clock and zeroes the counters once a cycle has
 * passed, while draw() counts the remaining time down each second.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class LuckyDialog extends WindowDialog {
    /**
     * Resets allowed per cycle; it is compared with DataManager's stored reset count, and the
     * reset button's label shows the remaining count out of this limit.
     */
    private final int luckyInitCntLimit = 2;
    /**
     * Jewel cost of a reset, indexed by how many resets were already used: the first costs 100 and
     * the second 300. The click handler indexes with the current count, and the confirm handler
     * indexes with its incremented count minus one, so both read the same entry.
     */
    private int[] luckyInitCntBuy = { 100, 300 };
    /**
     * Slot order for the grid: each entry is both the icon's atlas region name and the key that
     * draw() maps to a reward letter. Slots 0 and 2 share the same key and so give the same reward
     * kind.
     */
    final String[] luckyItemArrTmp = new String[]{"icon_jewel", "icon_treasure", "icon_jewel", "stone", "Color_ICON_ParchmentA-TextS", "hero_chest", "item_chest", "boxHero2"};
    /**
     * Row is the purchase count so far (capped at 7), column is the slot index. For example, row
     * 2, slot 3 ("stone") gives 40. The item_chest column is shown as a percent and passed to the
     * random item lookups as their second argument.
     */
    final int[][] luckyItemBuyCntArr = new int[][]{{5, 2, 5, 20, 1, 1, 10, 1}, {5, 2, 5, 30, 1, 1, 15, 1},
            {10, 3, 10, 40, 1, 2, 20, 2}, {10, 3, 10, 50, 1, 2, 25, 2}, {15, 4, 15, 60, 2, 3, 5, 3}, {15, 4, 15, 70, 2, 3, 10, 3}, {20, 5, 20, 80, 2, 4, 15, 4}, {20, 5, 20, 90, 2, 4, 20, 4}};
    /**
     * Gold price of the next purchase, indexed by purchase count; for example, the third purchase
     * (count 2) costs 300,000.
     */
    final int[] luckyBuyGold = {30000, 150000, 300000, 1000000, 3000000, 10000000, 50000000, 100000000};

    private ImageButton buyBtn;
    private Label buyLabel;

    private ImageButton buyInitBtn;
    private Label timeLabel;
    private Label buyInitCntLabel;

    private ImageButton selectPanelBtn;

    /**
     * Created on the first finished spin and reused for every later reward.
     */
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;

    /**
     * isEffect is set while a spin runs, and isEffect2 marks the short pause after the last step.
     * The buy button ignores clicks while either is set.
     */
    public boolean isEffect = false;
    public boolean isEffect2 = false;
    public float effectTime = 0f;

    /**
     * Reused buffer, cleared with setLength(0) before each reward JSON is built.
     */
    StringBuffer jsonBuf = new StringBuffer();
    JsonReader rewardJson = new JsonReader();

    private Label buyCntLabel;

    /**
     * Chosen at purchase time and read back in draw() when the spin ends.
     */
    private String selectRewardType = "";
    private int selectRewardData = 0;
    /**
     * Purchase count before the increment; draw() uses it to choose between the accessory and raid
     * item pools.
     */
    private int currentSelectLuckyCnt = 0;

    /**
     * serverTime holds milliseconds, advanced by 1000 per elapsed second in draw(). luckyTime is
     * the start of the current cycle, and luckyCycle is its length in seconds.
     */
    private long serverTime = 0;
    private float checkTime = 0;
    private long luckyTime = 0;
    private int luckyCycle = 86400; // 24시간

    /**
     * selectBgCnt is the slot index the next step highlights (it wraps 0–7), selectItemCnt counts
     * steps taken, selectRewardCnt is the last step index, and selectTime is the delay between
     * steps.
     */
    private int selectBgCnt = 0;
    private int selectItemCnt = 0;
    private int selectRewardCnt = 0;
    private float selectTime = 0f;

    /**
     * Builds only the title banner and the exit button; the slot grid and the buttons are created
     * later in init(), and selectPanelBtn is kept so hide() can uncheck it.
     */
    public LuckyDialog(String title, WindowStyle windowStyle, ImageButton selectPanelBtn) {
        super(title, windowStyle);

        this.selectPanelBtn = selectPanelBtn;

        Image bg = new Image(GameUtils.getAtlas("gui").findRegion("Title_bg"));
        bg.setBounds(190, 380, 228, 60);

        Label titleLabel = new Label(GameUtils.getLocaleStr("other.luckyShop"), GameUtils.getLabelStyleDefaultTextKo3());
        titleLabel.setBounds(190, 380, 228, 45);
        titleLabel.setAlignment(Align.center);

        getContentTable().addActor(bg);
        getContentTable().addActor(titleLabel);

        exitBtn(550, -55);
    }

    @Override
    public void init() {

        Table selectTable = new Table();
        selectTable.setBounds(10, 130, 580, 240);

        // Translucent tint for the per-slot highlight overlays.
        Color selBgColor = new Color(1, 2, 2, 0.2f);

        // 전체 카운트
        int totalLuckyCnt = DataManager.getInstance().getLuckyCnt();
        // Clamped to 7 so the row index stays inside the eight table rows; the unclamped total
        // still feeds the "( n / 8 )" counter below.
        int luckyCnt = totalLuckyCnt;
        if(luckyCnt >= 7) {
            luckyCnt = 7;
        }

        int addItemCnt = 0;
        for(int i=0; i<luckyItemArrTmp.length; i++) {

            String currentItemName = luckyItemArrTmp[i];
            // Amount shown for this slot at the current row, or a percent for the item chest.
            int currentType = luckyItemBuyCntArr[luckyCnt][i];

            Table itemTable = new Table();

            Image bg = null;
            Image item = null;
            Label cntLabel = null;

            AtlasRegion atlasRegion = GameUtils.getAtlas("gui").findRegion("Item_explanation");
            TextureRegion texture = new TextureRegion(atlasRegion);
            itemTable.setBackground(new TextureRegionDrawable(texture));

            if(currentItemName.equals("item_chest")) {

                // From count 4 the chest shows item_chestA, matching draw(), which switches to the
                // accessory pool when the pre-purchase count is 4 or more.
                if(luckyCnt >= 4) {
                    AtlasRegion atlasRegionBg = GameUtils.getAtlas("icon").findRegion("item_chestA");
                    item = new Image(atlasRegionBg);
                } else {
                    AtlasRegion atlasRegionBg = GameUtils.getAtlas("icon").findRegion("item_chest");
                    item = new Image(atlasRegionBg);
                }

            } else {
                AtlasRegion atlasRegionBg = GameUtils.getAtlas("icon").findRegion(currentItemName);
                item = new Image(atlasRegionBg);
            }

            // Per-icon offsets and sizes inside the 120x100 cell.
            if(currentItemName.equals("hero_chest")) {
                item.setPosition(40, 14);
            } else if(currentItemName.equals("boxHero2")) {
                item.setBounds(40, 14, 40, 37);
            } else if(currentItemName.equals("item_chest")) {
                item.setPosition(40, 14);
            } else if(currentItemName.equals("icon_treasure")) {
                item.setPosition(35, 12);
            } else if(currentItemName.equals("Color_ICON_ParchmentA-TextS")) {
                item.setBounds(45, 14, 30, 30);
            } else {
                item.setPosition(45, 14);
            }

            itemTable.addActor(item);

            if(currentItemName.equals("item_chest")) {
                // This name lets refreshItem() find the chest image to swap its icon.
                item.setName("item_chest");
                String name = GameUtils.getLocaleStr("item.gradeM") + " " + currentType + "%";
                LabelStyle labelStyle = GameUtils.getLabelStyleDefaultTextKo4();
                cntLabel = new Label(name, labelStyle);
            } else {
                String name = "X " + Integer.toString(currentType);
                LabelStyle labelStyle = GameUtils.getLabelStyleNum2();
                cntLabel = new Label(name, labelStyle);
            }

            // The names "itemCntLabel_i" and "itemSelectBg_i" are the lookup keys refreshItem()
            // and draw() pass to findActor, so they must stay in step with those methods.
            cntLabel.setName("itemCntLabel_" + i);
            cntLabel.setBounds(0, 70, 120, 20);
            cntLabel.setAlignment(Align.center);
            itemTable.addActor(cntLabel);

            Drawable drawable = GameUtils.getColoredDrawable(110, 90, selBgColor);

            bg = new Image(drawable);
            bg.setName("itemSelectBg_" + i);
            bg.setBounds(5, 5, 110, 90);
            // Starts hidden; draw() shows one overlay at a time to produce the moving highlight.
            bg.setVisible(false);
            itemTable.addActor(bg);

            addItemCnt++;

            // 4개마다 줄바꿈
            if(addItemCnt < 4) {
                selectTable.add(itemTable).width(120).height(100).padRight(10);
            } else {
                selectTable.add(itemTable).width(120).height(100).padRight(10).row();
                // The counter resets after row(), so slots 0–3 fill the first row and slots 4–7
                // the second.
                addItemCnt = 0;
            }
        }

        getContentTable().addActor(selectTable);

        AtlasRegion atlasRegion2 = GameUtils.getAtlas("icon").findRegion("timer");
        final Image timerImage = new Image(atlasRegion2);
        timerImage.setPosition(230, 115);

        LabelStyle labelStyle2 = GameUtils.getLabelStyleNum2();
        // Placeholder text until draw() writes the first countdown value.
        timeLabel = new Label("00:00:00", labelStyle2);
        timeLabel.setAlignment(Align.center);
        timeLabel.setBounds(255, 115, 100, 30);

        // Added to the dialog itself rather than the content table, so these positions are
        // relative to the dialog.
        addActor(timerImage);
        addActor(timeLabel);

        // One style is shared by the buy and reset buttons.
        ImageButtonStyle btnStyle = new ImageButtonStyle();

        AtlasRegion atlasRegion1 = GameUtils.getAtlas("gui").findRegion("textBtn");
        TextureRegion texture1 = new TextureRegion(atlasRegion1);
        btnStyle.up = new TextureRegionDrawable(texture1);

        AtlasRegion atlasRegion2_1 = GameUtils.getAtlas("gui").findRegion("textBtn_down");
        TextureRegion texture2 = new TextureRegion(atlasRegion2_1);
        btnStyle.down = new TextureRegionDrawable(texture2);

        AtlasRegion atlasRegion3 = GameUtils.getAtlas("gui").findRegion("textBtn_disabled");
        TextureRegion texture3 = new TextureRegion(atlasRegion3);
        btnStyle.disabled = new TextureRegionDrawable(texture3);

        buyBtn = new ImageButton(btnStyle);
        buyBtn.setBounds(125,25,170,75);
        getContentTable().addActor(buyBtn);

        // Remaining purchases out of eight, taken from the unclamped count.
        String name2 = "( " + (8 - totalLuckyCnt) + " / 8 )";
        LabelStyle labelStyle3 = GameUtils.getLabelStyleNum2();
        buyCntLabel = new Label(name2, labelStyle3);
        buyCntLabel.setBounds(0, 42, 170, 20);
        buyCntLabel.setAlignment(Align.center);
        buyBtn.addActor(buyCntLabel);

        AtlasRegion atlasRegion = GameUtils.getAtlas("icon").findRegion("icon_gold");
        final Image goldIcon = new Image(atlasRegion);
        goldIcon.setPosition(8, 15);
        buyBtn.addActor(goldIcon);

        String name = String.format(Locale.KOREA, "%,d", luckyBuyGold[luckyCnt]);
        LabelStyle labelStyle = GameUtils.getLabelStyleNum2();
        buyLabel = new Label(name, labelStyle);
        buyLabel.setBounds(27, 13.5f, 130, 30);

        // The price label sits at x 35 from count 5 upward and at 27 otherwise; refreshItem()
        // applies the same rule.
        if(luckyCnt > 4) {
            buyLabel.setX(35);
        } else {
            buyLabel.setX(27);
        }

        buyLabel.setAlignment(Align.center);
        buyBtn.addActor(buyLabel);

        // Starts disabled; refreshItem() or serverTimeRefresh() enables it when gold covers the
        // price.
        buyBtn.setDisabled(true);
        buyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                if(isEffect || isEffect2) {
                    return;
                }

                // Disabled at once so repeated clicks can't buy twice; refreshItem() at the end of
                // the spin decides whether it comes back.
                buyBtn.setDisabled(true);

                int myLuckyCnt = DataManager.getInstance().getLuckyCnt();
                // Gold is stored as a string and parsed to a long for the comparison.
                long currentGold = Long.parseLong(DataManager.getInstance().getGold(false));
                int needGold = luckyBuyGold[myLuckyCnt];

                // The purchase proceeds only when gold is strictly greater than the price;
                // otherwise nothing happens and the button stays disabled.
                if(myLuckyCnt <= 8 && currentGold > needGold) {

                    // 효과시작
                    selectItemCnt = 0;
                    selectBgCnt = 0;
                    effectTime = 0f;
                    // The spin starts at 0.07 seconds per step and slows near the end in draw().
                    selectTime = 0.07f;

                    currentSelectLuckyCnt = myLuckyCnt;

                    int useGold = luckyBuyGold[myLuckyCnt];

                    try {
                        // setGold(false, amount) is used to spend the price, the same form the
                        // reset confirm uses for jewels.
                        DataManager.getInstance().setGold(false,  useGold);
                        TextManager.getInstance().refreshLabelGold();

                        myLuckyCnt++;

                        DataManager.getInstance().setLuckyCnt(myLuckyCnt);

                        String name = "( " + (8 - myLuckyCnt) + " / 8 )";
                        buyCntLabel.setText(name);

                        // Picks one of the eight slots, 0 to 7 inclusive.
                        int randomData = MathUtils.random(0, 7);

                        // draw() highlights steps 0 through selectRewardCnt, so with slot + 8 the
                        // highlight makes one full lap and stops on the chosen slot. For example,
                        // slot 3 gives 11, and the highlight visits 0–7, then 0, 1, 2, 3.
                        selectRewardCnt = randomData + 8;
                        selectRewardType = luckyItemArrTmp[randomData];
                        // Reads the row of the pre-increment count, which is the row the slots
                        // were showing when bought.
                        selectRewardData = luckyItemBuyCntArr[myLuckyCnt - 1][randomData];

                        // Hands control to draw(), which runs the animation and grants the reward.
                        isEffect = true;
                        isEffect2 = false;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        buyInitBtn = new ImageButton(btnStyle);
        buyInitBtn.setBounds(305,25,170,75);
        getContentTable().addActor(buyInitBtn);

        String name3 = GameUtils.getLocaleStr("other.reset");
        LabelStyle labelStyle32 = GameUtils.getLabelStyleDefaultTextKo();
        Label label = new Label(name3, labelStyle32);
        label.setBounds(0, 13.5f, 170, 30);
        label.setAlignment(Align.center);
        buyInitBtn.addActor(label);

        int remaining = luckyInitCntLimit - DataManager.getInstance().getLuckyInitCnt();
        String name4 = "( " + (remaining) + " / " + luckyInitCntLimit + " )";
        LabelStyle labelStyle33 = GameUtils.getLabelStyleNum2();
        buyInitCntLabel = new Label(name4, labelStyle33);
        buyInitCntLabel.setBounds(0, 42, 170, 20);
        buyInitCntLabel.setAlignment(Align.center);
        buyInitBtn.addActor(buyInitCntLabel);

        // No resets left, so the button starts disabled.
        if(remaining == 0) {
            buyInitBtn.setDisabled(true);
        }

        // Runs when the common OK dialog is confirmed: it bumps the reset count, zeroes the
        // purchase count, charges the jewel cost, redraws the slots at row 0 and closes the
        // confirm dialog.
        final ChangeListener btnOkListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {

                    int currentCntInit = DataManager.getInstance().getLuckyInitCnt();
                    currentCntInit++;

                    // Computed after the increment; for the first reset the count goes 0 to 1, the
                    // cost is luckyInitCntBuy[0] = 100 and the label becomes "( 1 / 2 )".
                    int remaining = luckyInitCntLimit - currentCntInit;

                    DataManager.getInstance().setLuckyInitCnt(currentCntInit);
                    DataManager.getInstance().setLuckyCnt(0);

                    // 주얼 소모
                    DataManager.getInstance().setJewel(false, luckyInitCntBuy[currentCntInit - 1]);
                    TextManager.getInstance().refreshLabelJewel();

                    if(currentCntInit >= luckyInitCntLimit) {
                        buyInitBtn.setDisabled(true);
                    } else {
                        buyInitBtn.setDisabled(false);
                    }

                    // refreshItem() redraws row 0 amounts, the price and the buy button state for
                    // the zeroed count.
                    refreshItem();

                    GameUtils.commonOkDialog.hide(null);

                    String name4 = "( " + (remaining) + " / " + luckyInitCntLimit + " )";
                    buyInitCntLabel.setText(name4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        buyInitBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSoundUiClick();

                int cntInit = DataManager.getInstance().getLuckyInitCnt();

                // At the limit a pooled toast is shown instead of the confirm dialog and recorded
                // in GameUtils.poolArray.
                if(cntInit >= luckyInitCntLimit) {
                    ToastMessage toast = Pools.obtain(ToastMessage.class);
                    toast.init(GameUtils.getLocale().get("error.nobuy"), 2f);
                    getStage().addActor(toast);
                    GameUtils.poolArray.add(toast);
                } else {
                    // Only shows the cost and asks for confirmation; the count and jewel changes
                    // happen in btnOkListener.
                    String str = GameUtils.getLocale().format("confirm.msg21", DataManager.getInstance().getInfiniteInitCnt(), 2);

                    // 주얼 소모
                    GameUtils.showCommonOkDialog(getStage(), 'A', btnOkListener, "J", Integer.toString(luckyInitCntBuy[cntInit]), str);
                }
            }
        });
    }

    /**
     * Re-reads the purchase count and gold, then sets the buy button state and, while purchases
     * remain, rewrites every slot label, the chest icon, the counter and the price for the current
     * row.
     */
    public void refreshItem() {
        int myLuckyCnt = DataManager.getInstance().getLuckyCnt();
        long currentGold = Long.parseLong(DataManager.getInstance().getGold(false));

        int cappedCnt = myLuckyCnt;
        if(cappedCnt >= 7) {
            cappedCnt = 7;
        }

        int needGold = luckyBuyGold[cappedCnt];

        // Counts 0–7 with enough gold enable buying; count 8 always disables it.
        if(myLuckyCnt <= 7 && needGold <= currentGold) {
            buyBtn.setDisabled(false);
        } else {
            buyBtn.setDisabled(true);
        }

        // At count 8 the labels keep their last values.
        if(myLuckyCnt <= 7) {
            for(int i=0; i<luckyItemArrTmp.length; i++) {
                String currentItemName = luckyItemArrTmp[i];
                int currentType = luckyItemBuyCntArr[cappedCnt][i];

                Label label = (Label) findActor("itemCntLabel_" + i);

                if(label != null) {
                    if (currentItemName.equals("item_chest")) {
                        label.setText(GameUtils.getLocaleStr("item.gradeM") + " " + currentType + "%");
                    } else {
                        label.setText("X " + Integer.toString(currentType));
                    }
                }

                if(currentItemName.equals("item_chest")) {
                    Image item = (Image) findActor("item_chest");
                    if(item != null) {
                        if(cappedCnt >= 4) {
                            item.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_chestA"))));
                        } else {
                            item.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_chest"))));
                        }
                    }
                }
            }

            String name = "( " + (8 - myLuckyCnt) + " / 8 )";
            buyCntLabel.setText(name);

            // myLuckyCnt is at most 7 inside this block, so it indexes the price table directly.
            String name2 = String.format(Locale.KOREA, "%,d", luckyBuyGold[myLuckyCnt]);
            buyLabel.setText(name2);

            if(myLuckyCnt > 4) {
                buyLabel.setX(35);
            } else {
                buyLabel.setX(27);
            }
        }
    }

    @Override
    public void refresh() {
        isEffect = false;
        isEffect2 = false;
        effectTime = 0f;

        try {
            serverTimeRefresh();
        } catch (Exception e) {

        }
    }

    /**
     * Estimates the current server time as the stored server time plus local milliseconds elapsed
     * since it was received. For example, server 1,000,000 received at local 500 and read at local
     * 2,500 gives 1,002,000.
     */
    public void serverTimeRefresh() throws Exception {
        long beginServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
        serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));

        // A zero server time means no sync yet, so nothing changes.
        if(serverTime > 0) {
            long curTime = TimeUtils.millis();
            serverTime += (curTime - beginServerTime);

            long lastLuckyTime = DataManager.getInstance().getLuckyTime();
            long diffSec = (serverTime - lastLuckyTime) / 1000;

            // 주기가 지나지 않았으면 유지, 지났으면 초기화
            if(lastLuckyTime > 0 && diffSec < luckyCycle) {
                // Still inside the cycle: the stored start is kept and only the buy button state
                // is recomputed.
                luckyTime = lastLuckyTime;

                int myLuckyCnt = DataManager.getInstance().getLuckyCnt();
                int cappedCnt = myLuckyCnt;
                if(cappedCnt >= 7) {
                    cappedCnt = 7;
                }

                long currentGold = Long.parseLong(DataManager.getInstance().getGold(false));
                int needGold = luckyBuyGold[cappedCnt];

                if(myLuckyCnt <= 7 && needGold <= currentGold) {
                    buyBtn.setDisabled(false);
                } else {
                    buyBtn.setDisabled(true);
                }
            } else {
                // A new cycle starts at the server time converted with a day pattern. Purchase and
                // reset counts are zeroed and the UI is redrawn for row 0.
                luckyTime = GameUtils.getServerTimeConvert(serverTime, "yyyy-MM-dd");

                DataManager.getInstance().setLuckyTime(luckyTime);
                DataManager.getInstance().setLuckyCnt(0);
                DataManager.getInstance().setLuckyInitCnt(0);

                refreshItem();

                // These are created in init(), hence the null checks.
                if(buyInitBtn != null) {
                    buyInitBtn.setDisabled(false);
                }

                if(buyInitCntLabel != null) {
                    int cntInit = DataManager.getInstance().getLuckyInitCnt();
                    int remaining = luckyInitCntLimit - cntInit;
                    buyInitCntLabel.setText("( " + (remaining) + " / " + luckyInitCntLimit + " )");
                }
            }
        }
    }

    /**
     * Drives both the spin animation and the countdown from the render loop, so neither advances
     * while the dialog is not drawn.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(isEffect) {
            effectTime += Gdx.graphics.getDeltaTime();

            if(!isEffect2) {

                // Stepping phase: one slot per selectTime until step selectRewardCnt has been
                // shown.
                if(selectItemCnt <= selectRewardCnt) {

                    if(effectTime >= selectTime) {
                        effectTime = 0;

                        SoundManager.getInstance().playSound("uiClick2");

                        Actor bg = findActor("itemSelectBg_" + selectBgCnt);

                        if(bg != null) {
                            bg.setVisible(true);

                            // Hides the previously highlighted slot, wrapping from 0 back to 7.
                            int before = selectBgCnt - 1;
                            if(selectBgCnt == 0) {
                                before = 7;
                            }

                            Actor bg2 = findActor("itemSelectBg_" + before);
                            if(bg2 != null) {
                                bg2.setVisible(false);
                            }
                        }

                        selectBgCnt++;
                        selectItemCnt++;

                        if(selectBgCnt >= 8) {
                            selectBgCnt = 0;
                        }

                        // Slows the last steps by 0.04 s each. With selectRewardCnt 11, the delays
                        // before steps 9–12 become 0.11, 0.15, 0.19 and 0.23 s.
                        if(selectItemCnt >= selectRewardCnt - 3) {
                            selectTime += 0.04f;
                        }
                    }
                } else {

                    // All steps are shown, so the pause phase starts with a fresh timer.
                    isEffect2 = true;
                    effectTime = 0;
                }
            } else {
                // After 0.35 s the result is granted.
                if(isEffect2 && effectTime >= 0.35f) {
                    isEffect = false;
                    isEffect2 = false;

                    // selectBgCnt was advanced past the final slot, so it steps back, wrapping 0
                    // to 7, to hide that slot's overlay.
                    if(selectBgCnt <= 0) {
                        selectBgCnt = 7;
                    } else {
                        selectBgCnt--;
                    }

                    Actor bg = findActor("itemSelectBg_" + selectBgCnt);
                    if(bg != null) {
                        bg.setVisible(false);
                    }

                    try {

                        String rewardNum = "";
                        String selectHeroData = "";
                        String selectItemData = "";

                        // Maps the slot key to the letter written as the reward "type".
                        if(selectRewardType.equals("icon_jewel")) {
                            rewardNum = "J";
                        } else if(selectRewardType.equals("icon_treasure")) {
                            rewardNum = "T";
                        } else if(selectRewardType.equals("stone")) {
                            rewardNum = "S";
                        } else if(selectRewardType.equals("Color_ICON_ParchmentA-TextS")) {
                            rewardNum = "O";
                        } else if(selectRewardType.equals("hero_chest") || selectRewardType.equals("boxHero2")) {
                            rewardNum = "H";

                            // boxHero2 draws a hero with ('A', 'B') and hero_chest with ('A',
                            // 'A'); only the hero's name is kept for the JSON.
                            selectHeroData = (selectRewardType.equals("boxHero2")
                                    ? DataManager.getInstance().getRandomHero('A', 'B')
                                    : DataManager.getInstance().getRandomHero('A', 'A')).name;
                        } else if(selectRewardType.equals("item_chest")) {
                            rewardNum = "I";
                            JsonValue itemData;
                            // The pool depends on the count before this purchase, and the table
                            // value is passed as the second argument.
                            if(currentSelectLuckyCnt >= 4) {
                                itemData = DataManager.getInstance().getAccessoryRandomItem(1, selectRewardData);
                            } else {
                                itemData = DataManager.getInstance().getRaidRandomItem(1, selectRewardData);
                            }

                            // 장비 획득
                            selectItemData = itemData.name;
                            GameUtils.itemSummon(null, getStage(), 'I', 'M', itemData.name, ""); // 장비 뽑기
                        }

                        // Any amount above 500 is replaced by 10 before it goes into the JSON.
                        if(selectRewardData > 500) {
                            selectRewardData = 10;
                        }

                        if(infiniteRewardAgainDialog == null) {
                            WindowStyle candleWindowStyle = new WindowStyle();
                            candleWindowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                            candleWindowStyle.stageBackground = GameUtils.stageBackGround();
                            infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", candleWindowStyle, null);
                        }

                        // Builds {"name": title, "reward": [ {"type": letter, "reward": "amount"}
                        // ]}, adding selectHeroId for H or selectItemId for I. For example, slot 3
                        // at row 2 yields type "S" with reward "40".
                        jsonBuf.setLength(0);
                        jsonBuf.append("{ \"name\" : ").append("\"").append(GameUtils.getLocaleStr("other.luckyShop")).append("\", \"reward\" : [ ");

                        String add = "{\"type\" : \"" + rewardNum + "\", \"reward\" : \"" + selectRewardData + "\"";

                        jsonBuf.append(add);

                        if(rewardNum.equals("H")) {
                            jsonBuf.append(" ,\"selectHeroId\": \"").append(selectHeroData).append("\"");
                        }

                        if(rewardNum.equals("I")) {
                            jsonBuf.append(" ,\"selectItemId\": \"").append(selectItemData).append("\"");
                        }

                        jsonBuf.append(" } ] }");

                        JsonValue rewardReal = rewardJson.parse(jsonBuf.toString());

                        infiniteRewardAgainDialog.init('O', rewardReal, 0, 0, 0);
                        infiniteRewardAgainDialog.show(getStage(), null);
                        // Bounds are set after show() to centre a 500x340 window on the screen.
                        infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, (Assets.HEIGHT / 2) - 170, 500, 340);

                        // Moves the labels to the next row and re-enables buying if purchases and
                        // gold remain.
                        refreshItem();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The countdown runs only once the server time and the cycle start are both known.
        if(GameUtils.serverTime != null && serverTime > 0 && luckyTime > 0) {
            checkTime += Gdx.graphics.getDeltaTime();
            if(checkTime >= 1f) {
                // Resetting to 0 drops any fraction over one second, so serverTime advances by
                // exactly 1000 per tick.
                checkTime = 0f;
                serverTime += 1000;

                long diffSec = (serverTime - luckyTime) / 1000;

                // Once the cycle has passed the window closes; the counters are reset in
                // serverTimeRefresh() when the elapsed time reaches luckyCycle.
                if(diffSec > luckyCycle) {
                    hide(null);
                    return;
                }

                // For example, diffSec 3,725 leaves 82,675 seconds, which is 22 h, 57 min and 55
                // s, displayed as "22:57:55".
                long seconds = luckyCycle - diffSec;
                long hour = seconds / 3600;
                long minute = (seconds  % 3600) / 60;
                long second = (seconds  % 3600) % 60;

                String h = Long.toString(hour);
                String m = Long.toString(minute);
                String s = Long.toString(second);

                String name = "";
                // Each part is zero-padded to two digits when below 10.
                name += hour < 10 ? ("0" + hour) : h;
                name += ":";
                name += minute < 10 ? ("0" + minute) : m;
                name += ":";
                name += second < 10 ? ("0" + second) : s;

                timeLabel.setText(name);
            }
        }
    }

    @Override
    public void hide(Action action) {
        super.hide(action);

        // Unchecks the panel button that opened this window, so it reflects the closed state.
        selectPanelBtn.setChecked(false);
    }
}
