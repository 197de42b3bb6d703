/*
 * Runs a modal shop with two item slots stored as rows of the barSlot table, the first charged in
 * stones and the second in jewels. onRefresh calls rollSlotsIfDue, which loads an offset-corrected
 * server time and compares it to the stored reset stamp; if no stamp exists or six hours have
 * passed, it rolls two new item ids, writes them encrypted with buyCnt reset to '0', clears the
 * board and calls onBuild. onBuild reads both rows back and builds a card per row whose buy button
 * rechecks the row, checks the balance, updates the currency and hands the "sold" update query to
 * UiHelper.showSummonResult. draw advances the estimated server time once per accumulated second,
 * shows the time left and hides the dialog when the period runs out; hide unchecks the button that
 * opened it.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import db.QueryResult;
import engine.Time;
import game.audio.HudLabels;
import game.audio.SaveData;
import util2.Clock;
import util2.DataNode;
import util2.Pools;

public class SmithyDialog extends BaseDialog {
    /**
     * Passed to UiHelper.showSummonResult when a purchase completes.
     */
    public util2.DialogRegistry<String, BaseDialog> dialogs = new util2.DialogRegistry<>();
    /**
     * Unchecked in hide so its toggle state follows the dialog.
     */
    private ImageButton openButton;
    /**
     * Outer board holding the slot cards; an empty child list tells rollSlotsIfDue the cards still
     * need building.
     */
    Table slotTable;
    TextureRegionDrawable slotBackground;
    ImageButton.ImageButtonStyle buyButtonStyle;
    private Label timerLabel;
    /**
     * Both in milliseconds; serverTime is an estimate advanced by draw, resetStamp marks the start
     * of the current period.
     */
    private long serverTime = 0, resetStamp = 0;
    /**
     * 21600 seconds, the length of one slot period.
     */
    private final int resetPeriodSeconds = 6 * 3600;
    /**
     * Collects frame deltas so the server time advances in whole-second steps.
     */
    private float tickAccumulator = 0f;

    public SmithyDialog(String title, Window.WindowStyle windowStyle, ImageButton openButton) {
        super(title, windowStyle);
        this.openButton = openButton;
        setModal(true);
        setMovable(false);
        setResizable(false);
        addCloseButton(550, -50);

        Image titleBg = new Image(UiHelper.getAtlas("gui").findRegion("Title_bg"));
        titleBg.setBounds(186, -63, 232, 60);
        Label title2 = new Label(UiHelper.getBundle().get("other.smithy"), UiHelper.getHintLabelStyle());
        title2.setBounds(186, -63, 232, 45);
        title2.setAlignment(Align.center);

        getTitleTable().addActor(titleBg);
        getTitleTable().addActor(title2);

        // Shared by both slot cards as their background.
        slotBackground = new TextureRegionDrawable(new TextureRegion(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Item_List_Board"))));

        buyButtonStyle = new ImageButton.ImageButtonStyle();
        buyButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        buyButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        buyButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        slotTable = new Table();
        slotTable.setBackground(new TextureRegionDrawable(new TextureRegion(new TextureRegion(UiHelper.getAtlas("gui").findRegion("smithy")))));
        slotTable.setBounds(30, 20, 540, 360);
        getContentTable().addActor(slotTable);

        Image timerIcon = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
        timerIcon.setPosition(40, 350);
        getContentTable().addActor(timerIcon);

        // Stays empty until draw's first one-second tick writes the countdown.
        timerLabel = new Label("", UiHelper.getValueLabelStyle());
        timerLabel.setBounds(40, 350, 150, 27);
        timerLabel.setAlignment(Align.center);
        getContentTable().addActor(timerLabel);


        // closes the dialog when the click lands outside the content table
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks on the dialog itself are tested, and clicks inside the content table
                // are ignored.
                if ((event.getTarget() instanceof SmithyDialog)) {
                    if ((x > getContentTable().getX() && x <= (getContentTable().getX() + getContentTable().getWidth())) && (y > getContentTable().getY() && y <= (getContentTable().getY() + getContentTable().getHeight()))) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    /**
     * Rolls one item id per slot. Each rollChance call is separate, so a later grade is tried only
     * when every earlier one fails: slot one tries R, then M, and falls back to N; slot two tries
     * U, then R, then M, then N. Both entries stay null unless both picks return a node.
     */
    public static String[] rollSlotIds() {
        String[] result = new String[2];

        DataNode n1 = null;
        if (UiHelper.rollChance(0.5f))
            n1 = SaveData.getInstance().pickItemFromTable(null, 'I', 'R');
        else if (UiHelper.rollChance(3))
            n1 = SaveData.getInstance().pickItemFromTable(null, 'I', 'M');
        else
            n1 = SaveData.getInstance().pickItemFromTable(null, 'I', 'N');

        DataNode n2 = null;
        if (UiHelper.rollChance(1.5f))
            n2 = SaveData.getInstance().pickItemFromTable(null, 'I', 'U');
        else if (UiHelper.rollChance(3))
            n2 = SaveData.getInstance().pickItemFromTable(null, 'I', 'R');
        else if (UiHelper.rollChance(6))
            n2 = SaveData.getInstance().pickItemFromTable(null, 'I', 'M');
        else
            n2 = SaveData.getInstance().pickItemFromTable(null, 'I', 'N');

        if(n1 != null && n2 != null) {
            UiHelper.log(n1.name);
            UiHelper.log(n2.name);
            result[0] = n1.name;
            result[1] = n2.name;
        }
        return result;
    }

    @Override
    public void onBuild() {
        // New cards go into a fresh container each build; rollSlotsIfDue clears the outer board
        // first so cards are not doubled.
        Table container = new Table();
        CryptoHelper ai= CryptoHelper.getInstance();
        try {
            StringBuffer priceOfPlace = new StringBuffer();
            // Row ids are stored encrypted, so the WHERE clause compares against the encrypted
            // forms of itemSlot1 and itemSlot2.
            priceOfPlace.append("id in('").append(ai.encrypt("itemSlot1")).append("'");
            priceOfPlace.append(",'").append(ai.encrypt("itemSlot2")).append("')");

            QueryResult result = SaveData.getInstance().queryWithWhere("barSlot", "id,heroId as itemId,buyCnt", priceOfPlace.toString(), null);
            // The query has no ordering, so which row gets the stone price and which the jewel
            // price follows the order the rows come back in.
            int slot = 0;
            while(result.next()) {
                String placeOfPlace = result.getString("id");
                String heroId = CryptoHelper.getInstance().decrypt(result.getString("itemId"));
                // A positive buyCnt means the slot is already sold; its button is built disabled
                // below.
                int sold = Integer.parseInt(result.getString("buyCnt"));
                DataNode config = SaveData.getInstance().getItemTable().getItem(heroId);
                // The grade picks both the rarity frame image and the price.
                char itemGrade = config.getChar("itemGrade");

                Table slotTable = new Table();
                slotTable.setBackground(slotBackground);

                Image couponWindow = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
                couponWindow.setBounds(10, 195, 190, 32);
                slotTable.addActor(couponWindow);

                Label label = new Label(UiHelper.localize("item."+ config.name), UiHelper.getTipLabelStyle());
                label.setBounds(10, 195, 190, 32);
                label.setAlignment(Align.center);
                slotTable.addActor(label);

                Image rarityIcon = new Image(UiHelper.getAtlas("item").findRegion("item"+ itemGrade));
                rarityIcon.setBounds(55, 80, 100, 100);
                slotTable.addActor(rarityIcon);

                Image heroImage = new Image(UiHelper.getAtlas("item").findRegion(heroId));
                heroImage.setName("");
                heroImage.setBounds(65, 90, 80, 80);
                slotTable.addActor(heroImage);

                Actor priceTag = null;
                String itemType = "";
                // The first row read becomes the stone slot "S"; every later row becomes a jewel
                // slot "J".
                if(slot == 0) {
                    itemType= "S";
                    priceTag = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
                    priceTag.setName("stone");
                } else {
                    itemType= "J";
                    priceTag = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
                    priceTag.setName("jewel");
                }
                priceTag.setPosition(7, 16);

                // Example: a grade M item costs 500 in the stone slot and 125 in the jewel slot.
                int price = priceOf(itemType, itemGrade);
                // Formatted with thousands grouping, so 2000 shows as 2,000.
                Label priceLabel = new Label(String.format(Locale.KOREA, "%,d", price), UiHelper.getSubLabelStyle());
                priceLabel.setBounds(42, 20, 80, 20);
                priceLabel.setAlignment(Align.center);

                ImageButton buyBtn = new ImageButton(buyButtonStyle);
                if(sold <= 0) {
                    buyBtn.setDisabled(false);
                } else {
                    buyBtn.setDisabled(true);
                }

                // The currency letter rides in the button name; the listener strips "buyBtn_" to
                // get it back.
                buyBtn.setName("buyBtn_"+ itemType);
                buyBtn.setBounds(30, 10, 150, 60);
                buyBtn.addActor(priceLabel);
                buyBtn.addActor(priceTag);
                slotTable.addActor(buyBtn);

                // The row is read again at click time rather than trusting values captured at
                // build, so a purchase made since the cards were built is seen.
                buyBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        ImageButton btn = (ImageButton) actor;
                        try {
                            QueryResult result = SaveData.getInstance().queryHero("barSlot", "buyCnt,heroId as itemId",
                                    "id='"+ placeOfPlace +"'");
                            if(result.next()) {
                                String heroId = CryptoHelper.getInstance().decrypt(result.getString("itemId"));
                                int slotCount = Integer.parseInt(result.getString("buyCnt"));
                                // Only an unsold slot can be bought; otherwise the button is just
                                // disabled.
                                if (slotCount < 1) {
                                    DataNode config = SaveData.getInstance().getItemTable().getItem(heroId);
                                    String type = btn.getName().replaceAll("buyBtn_", "");
                                    int price = priceOf(type, config.getChar("itemGrade"));
                                    if(type.equals("J")) {
                                        // If the price exceeds the balance, a pooled banner is
                                        // shown, registered in sceneActors, and the method returns
                                        // before any currency change.
                                        if (price > Long.parseLong(SaveData.getInstance().getJewelText(false))) {
                                            MessageBanner label = Pools.obtain(MessageBanner.class);
                                            label.showQuick(UiHelper.getBundle().get("error.jewel"));
                                            getStage().addActor(label);
                                            UiHelper.sceneActors.add(label);
                                            return;
                                        }
                                        // Once the balance check passes, the jewel count is
                                        // updated and its HUD label refreshed.
                                        SaveData.getInstance().addJewel(false, price);
                                        HudLabels.getInstance().refreshJewel();
                                    } else {
                                        if (price > Long.parseLong(SaveData.getInstance().getStoneText(false))) {
                                            MessageBanner label = Pools.obtain(MessageBanner.class);
                                            label.showQuick(UiHelper.getBundle().get("error.stone"));
                                            getStage().addActor(label);
                                            UiHelper.sceneActors.add(label);
                                            return;
                                        }
                                        // Stone changes refresh the HUD through refreshKey.
                                        SaveData.getInstance().addStone(false, price);
                                        HudLabels.getInstance().refreshKey();
                                    }
                                    // The update that marks the slot sold is passed to
                                    // showSummonResult instead of being run here; the button is
                                    // disabled at once either way.
                                    String query = "update barSlot set buyCnt='1' where id='" + placeOfPlace + "'";
                                    UiHelper.showSummonResult(dialogs, getStage(), 'I', 'I',
                                            heroId, query);
                                    btn.setDisabled(true);
                                } else {
                                    btn.setDisabled(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Cards sit side by side, 210x240 with 10 pixels to the right.
                container.add(slotTable).width(210).height(240).padRight(10);
                slot ++;
            }
            this.slotTable.add(container).padTop(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        rollSlotsIfDue(false);
    }

    /**
     * Server times are loaded first because both the expiry check and draw's countdown depend on
     * them. A zero stamp means no period has begun: the stamp is set from the normalized server
     * time and a roll is forced. Example: a stamp X with serverTime X + 21,600,000 ms gives 21600
     * seconds passed, which meets the period and forces a new roll and stamp.
     */
    public void rollSlotsIfDue(boolean forceOnce) {
        try {
            loadServerTimes();
            resetStamp = SaveData.getInstance().getItemTime();
            if(resetStamp == 0) {
                resetStamp = UiHelper.normalizeTimestamp(serverTime, "yyyy-MM-dd HH");
                SaveData.getInstance().setItemTime(resetStamp);
                forceOnce = true;
            } else {
                long secondsPassed = (serverTime - resetStamp) / 1000;
                if (secondsPassed >= resetPeriodSeconds) {
                    resetStamp = UiHelper.normalizeTimestamp(serverTime, "yyyy-MM-dd HH");
                    SaveData.getInstance().setItemTime(resetStamp);
                    forceOnce = true;
                }
            }
            // Two update statements, each ending in ';', run as one batch; item ids and row ids
            // are both encrypted, and buyCnt goes back to '0' so both slots can be bought again.
            if(forceOnce) {
                String[] randoms = rollSlotIds();
                String[] columns = new String[] {"itemSlot1", "itemSlot2"};
                StringBuilder updateSql = new StringBuilder();
                for(int i = 0; i < 2; i ++) {
                    String n = CryptoHelper.getInstance().encrypt(randoms[i]);
                    String id = CryptoHelper.getInstance().encrypt(columns[i]);
                    updateSql.append("update barSlot set heroId='").append(n).append("'");
                    updateSql.append(" ,buyCnt='0'");
                    updateSql.append(" where id='").append(id).append("' ;");
                }
                SaveData.getInstance().execBatchSql(updateSql.toString());

                // The board is cleared before rebuilding so the old cards do not stay beside the
                // new ones.
                slotTable.clear();
                onBuild();
            } else {
                // With no roll due, the cards are built only when the board is empty, so repeated
                // refreshes within a period do not duplicate them.
                if(slotTable.getChildren().size == 0) {
                    onBuild();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at 125. Stone slots cost 500 for M and 2000 for R, and any other grade keeps 125.
     * Jewel slots cost 125 for M, 500 for R, 2000 for U and 20 for any other grade.
     */
    public int priceOf(String type, char itemGrade) {
        int price = 125;
        if(type.equals("S")) {
            switch(itemGrade) {
                case 'M':
                    price = 500;
                    break;
                case 'R':
                    price = 2000;
                    break;
            }
        } else {
            switch(itemGrade) {
                default:
                    price = 20;
                    break;
                case 'M':
                    price = 125;
                    break;
                case 'R':
                    price = 500;
                    break;
                case 'U':
                    price = 2000;
            }
        }
        return price;
    }

    /**
     * Server time is moved forward by the local time that has passed since both tokens were taken.
     * Example: server 1,000,000, local 400,000 and Clock now 460,000 give 1,060,000. A server time
     * of zero or less is left as is, which keeps draw's countdown off. Setting the accumulator to
     * 1 makes the next draw tick at once.
     */
    public void loadServerTimes() throws BadPaddingException, IllegalBlockSizeException {
        long localTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
        serverTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
        if(serverTime > 0) {
            serverTime = serverTime + Clock.millis() - localTime;
        }
        tickAccumulator = 1;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The countdown runs only after rollSlotsIfDue has set a stamp and a positive server time.
        if(resetStamp > 0 && serverTime > 0){
            tickAccumulator += Time.DeltaTimer.getDelta();
            // Each tick resets the accumulator to zero and adds exactly 1000 ms to the estimated
            // server time.
            if(tickAccumulator >= 1) {
                tickAccumulator = 0;
                serverTime += 1000;

                long secondsPassed = (serverTime - resetStamp) / 1000;
                // Here the dialog hides only after more than 21600 seconds, while rollSlotsIfDue
                // already rolls at exactly 21600.
                if (secondsPassed > resetPeriodSeconds) {
                    hide(null);
                    return;
                }

                long remain = resetPeriodSeconds - secondsPassed; // 남은 초
                // Example: 3725 seconds left gives h 1, m 2, s 5, shown as 01:02:05.
                long h = remain / 3600;
                long m = (remain % 3600) / 60;
                long s = remain % 60;

                String hh = Long.toString(h);
                String mm = Long.toString(m);
                String ss = Long.toString(s);
                String label = (h < 10 ? "0" + h : hh) + ":"
                        + (m < 10 ? "0" + m : mm) + ":"
                        + (s < 10 ? "0" + s : ss);

                timerLabel.setText(label);
            }
        }
    }

    @Override
    public void hide(Action action) {
        // The opening button is unchecked after every hide, including the one draw triggers when
        // the period ends.
        super.hide(action);
        openButton.setChecked(false);
    }
}
