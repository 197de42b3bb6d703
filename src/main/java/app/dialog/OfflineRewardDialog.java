/*
 * Builds a pop-up that credits the player for time spent away and shows the totals. The
 * constructor formats the gap between lastTime and now, reads castle upgrade levels to override
 * the default gold per slot and the two roll rates, and caps the rewarded time at ten hours. It
 * then grants one slot per five minutes, writes gold, jewels and any treasure to the save data,
 * and refreshes the HUD. Because all of this runs in the constructor, every new instance grants
 * the reward once. draw spins a glow behind the board and enables click-to-close after half a
 * second.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import core2.Time;

import database.QueryResult;

import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;

import util.MathUtil;

import util2.DataNode;
import util2.DialogRegistry;

import java.util.Locale;

public class OfflineRewardDialog extends BaseDialog {

    Table                  board;
    Image                  glow;
    Image                  ribbon;
    Label                  titleLabel;
    /**
     * Grows by the frame delta in draw; once it reaches 0.5, rewardReady becomes true and the
     * click listener starts hiding the dialog.
     */
    private float          elapsed      = 0f;
    boolean                rewardReady  = false;
    /**
     * Drops by 0.5 degrees on each draw call rather than each second, so the glow's spin speed
     * follows the frame rate.
     */
    float                  rotationAngle = 0f;
    private DialogRegistry<String, BaseDialog> dialogs;

    public OfflineRewardDialog(String title, Window.WindowStyle windowStyle, long lastTime, long now, DialogRegistry<String, BaseDialog> dialogs) {
        super(title, windowStyle);
        this.board = null;
        this.dialogs = dialogs;

        this.glow = new Image(UiHelper.getAtlas("gui").I("glow_light_effect"));
        this.glow.setBounds(AssetLoader.designWidth / 2 - 275, AssetLoader.designHeight / 2 - 275, 550, 550);
        // Origin 1 is Align.center, so the rotation in draw turns the glow about its middle.
        this.glow.setOrigin(1);

        this.board = new Table();
        this.board.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board_Medium_board"))));
        // The 350x400 board is centred on the design resolution; the actors added to it below use
        // board-local coordinates.
        this.board.setBounds(AssetLoader.designWidth / 2 - 175, AssetLoader.designHeight / 2 - 200, 350, 400);

        this.ribbon = new Image(UiHelper.getAtlas("gui").I("TTL_ribbon_black"));
        // The ribbon and title span centre+160 to centre+220, so they straddle the board's top
        // edge at centre+200.
        this.ribbon.setBounds(AssetLoader.designWidth / 2 - 125, AssetLoader.designHeight / 2 + 160, 250, 60);

        this.titleLabel = new Label(UiHelper.getBundle().f("other.offlineReward"), UiHelper.getBoldLabelStyle());
        this.titleLabel.setBounds(AssetLoader.designWidth / 2 - 125, AssetLoader.designHeight / 2 + 160, 250, 55);
        this.titleLabel.setAlignment(1);

        Image image = new Image(UiHelper.getAtlas("gui").I("TITLE4th_grade"));
        image.setBounds(20f, 300.0f, 310.0f, 50.0f);
        this.board.addActor(image);

        Label label = new Label(UiHelper.localize("other.offlineTime"), UiHelper.getCaptionLabelStyle());
        label.setBounds(35.0f, 300.0f, 100.0f, 50.0f);
        // Alignment 8 is Align.left and 16 is Align.right, so captions hug the left of each row
        // and values hug the right.
        label.setAlignment(8);
        this.board.addActor(label);

        Label label2 = new Label("", UiHelper.getValueLabelStyle());
        label2.setBounds(160.0f, 300.0f, 150.0f, 50.0f);
        label2.setAlignment(16);
        this.board.addActor(label2);

        Image image2 = new Image(UiHelper.getAtlas("gui").I("TITLE4th_grade"));
        image2.setBounds(20f, 245.0f, 310.0f, 50.0f);
        this.board.addActor(image2);

        Label label3 = new Label(UiHelper.localize("other.offlineRewardTime"), UiHelper.getCaptionLabelStyle());
        label3.setBounds(35.0f, 245.0f, 100.0f, 50.0f);
        label3.setAlignment(8);
        this.board.addActor(label3);

        final Label label4 = new Label("", UiHelper.getValueLabelStyle());
        label4.setBounds(160.0f, 245.0f, 150.0f, 50.0f);
        label4.setAlignment(16);
        this.board.addActor(label4);

        Image image3 = new Image(UiHelper.getAtlas("gui").I("dotted_line"));
        image3.setBounds(20f, 220.0f, 310.0f, 10.0f);
        this.board.addActor(image3);

        // The timestamps are in milliseconds and are cut down to whole seconds; a gap of 1999 ms
        // counts as 1 s.
        long totalSecond = (now - lastTime) / 1000;
        StringBuffer buffer = new StringBuffer();

        // Only gaps longer than one day show days; for example, 90061 s gives day 1 with 3661 s
        // left, which is 1 h and 1 m, so the label reads "1d 1h 1m".
        if(totalSecond > 86400) { //day, hour minute
            final long day = totalSecond / 86400;
            long secondPerHours = totalSecond - (86400 * day);
            final long hours = secondPerHours/3600;
            long secondPerMins = secondPerHours - (3600*hours);
            final long mins = secondPerMins/60;

            buffer.append(day);
            buffer.append("d ");
            buffer.append(hours);
            buffer.append("h ");
            buffer.append(mins);
            buffer.append("m");
        }
        else { //hour min
            // A gap of exactly 86400 s lands here and reads "24h 0m"; 5400 s reads "1h 30m".
            final long hours = totalSecond/3600;
            long min = totalSecond % 3600;
            final long mins = min/60;
            buffer.append(hours);
            buffer.append("h ");
            buffer.append(mins);
            buffer.append("m");
        }

        label2.setText(buffer.toString());

        boolean treasure = false;
        String textureName = "icon_treasure";
        final Label label5 = new Label("X  0", UiHelper.getSubLabelStyle());
        final Label label6 = new Label("X  0", UiHelper.getSubLabelStyle());
        final Label label7 = new Label("X  0", UiHelper.getSubLabelStyle());
        try {
            // These defaults apply whenever the matching castle entry is absent or the loop fails
            // before reaching it.
            int rewardGold = 20000;
            float treasureRate = 40.0f;
            float jewerlyRate = 20.0f;

            DataNode.ArrayIterator iter = SaveData.getInstance().getCastleData().iterator();

            while (iter.hasNext()) {
                DataNode node = iter.next();
                final String id = node.name;

                // Only these four castle entries take part; the castle13, castle14 and castle15
                // entries each override one default, and castle12 changes nothing.
                if (id.equals("castle12") || id.equals("castle13") || id.equals("castle14") || id.equals("castle15")) {
                    node.getString("dataType");

                    int level = 0;
                    SaveData db = SaveData.getInstance();
                    // Ids are stored encrypted, so the id is encrypted for the lookup and the
                    // returned level is decrypted before Integer.parseInt.
                    QueryResult cursor = db.queryHero("castle", "level", "id='" + CryptoHelper.getInstance().encrypt(id) + "'");

                    // With no matching row, the level stays 0 and row "0" of the level table is
                    // used.
                    if (cursor.next()) {
                        level = Integer.parseInt(CryptoHelper.getInstance().decrypt(cursor.getString("level")));
                    }

                    DataNode res = node;
                    DataNode tbl = res.get("levelTbl");
                    DataNode food = tbl.get(Integer.toString(level));

                    if (id.equals("castle12")) {

                    }
                    else if (id.equals("castle13")) {
                        rewardGold = food.getInt("data");
                    }
                    else if (id.equals("castle14")) {
                        treasureRate = food.getFloat("data");
                    }
                    else if (id.equals("castle15")) {
                        jewerlyRate = food.getFloat("data");
                    }
                }
            }

            // Rewarded time is capped at 36000 s (10 h), so the second label never shows more than
            // "10h 0m", even when the first shows days.
            if (totalSecond >= 36000) totalSecond = 36000;

            final long hours = totalSecond/3600;
            long min = totalSecond % 3600;
            final long mins = min/60;
            label4.setText(new StringBuffer().append(hours).append("h ").append(mins).append("m").toString());

            // Each full five minutes is one slot; for example, 36000 s gives 120 slots, while 299
            // s gives 0, which skips the whole grant and leaves every count at "X  0".
            int rewardCalc = (int) (totalSecond / (5 * 60));

            UiHelper.log("rewardCalc=>" + rewardCalc);


            int gold = 0;
            int jewerly = 0;
            int treasureCount = 0;
            if (rewardCalc > 0) {
                // Both rates are divided by ten before rollChance; the defaults become 4.0 and
                // 2.0.
                float percentTreasure = treasureRate / 10.0f;
                float percentJewerly = jewerlyRate / 10.0f;
                for (int i=0; i<rewardCalc; i++) {
                    gold++;
                    // Each slot makes two independent rolls: a success with percentTreasure adds a
                    // jewel, and a success with percentJewerly adds to treasureCount.
                    if (UiHelper.rollChance(percentTreasure)) {
                        jewerly++;
                    }

                    if (UiHelper.rollChance(percentJewerly)) {
                        treasureCount++;
                    }
                }

                // gold counted slots until now; for example, 120 slots at the default 20000 give
                // 2400000.
                gold = rewardGold * gold;

                StringBuffer buffer2 = new StringBuffer();
                // Any treasure roll swaps the icon for a name built as "I0" plus
                // MathUtil.random(1, 8); the same name is the item key passed to addTreasureItem.
                if (treasureCount > 0) {
                    treasure = true;
                    buffer2.append("I0");
                    buffer2.append(MathUtil.random(1, 8));
                }
                else {
                    buffer2.append(textureName);
                }
                textureName = buffer2.toString();

                // The "%,d" format groups digits with commas, so 2400000 shows as "2,400,000".
                label5.setText("X  " + String.format(Locale.KOREA, "%,d", gold));
                label6.setText("X  " + jewerly);
                label7.setText("X  " + treasureCount);

                // The reward is saved here during construction, before the dialog is ever shown or
                // dismissed.
                SaveData.getInstance().addGold(true, gold);
                SaveData.getInstance().addJewel(true, jewerly);

                HudLabels.getInstance().refreshGold();
                HudLabels.getInstance().refreshJewel();

                if (treasure) {
                    QuestState.getInstance().addTreasureItem(buffer2.toString(), treasureCount);
                    if (dialogs != null) {
                        // The registry entry is cast to TreasureUpgradeDialog; a different type
                        // would throw, and the catch below would absorb the error.
                        TreasureUpgradeDialog d = ((TreasureUpgradeDialog) dialogs.get("treasureDialog"));
                        if (d != null) {
                            // After treasure is recorded, any cached treasureDialog entry is
                            // removed from the registry.
                            dialogs.remove("treasureDialog");
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any failure in the try block is only printed; labels keep the text they had at that
            // point, and saves made before the failure stay applied.
            ex.printStackTrace();
        }

        Table tableItem = new Table();
        tableItem.setBounds(25f, 50f, 250f, 160f);
        Image imageGold = new Image(UiHelper.getAtlas("icon").I("icon_gold"));
        Image imageJewerly = new Image(UiHelper.getAtlas("icon").I("icon_jewel"));
        // The default icon_treasure lives in the "icon" atlas, and a rolled treasure name is
        // looked up in the "treasure" atlas.
        Image imageItem = new Image(UiHelper.getAtlas(textureName.equals("icon_treasure") ? "icon" : "treasure").I(textureName));

        // Each row pairs a 30x30 icon with its count label; the first two rows get 15 px bottom
        // padding.
        tableItem.add(imageGold).width(30).height(30).padRight(10f).padBottom(15f); tableItem.add(label5).width(180).padBottom(15f); tableItem.row();
        tableItem.add(imageJewerly).width(30).height(30).padRight(10f).padBottom(15f); tableItem.add(label6).width(180).padBottom(15f); tableItem.row();
        tableItem.add(imageItem).width(30).height(30).padRight(10f); tableItem.add(label7).width(180);

        board.addActor(tableItem);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks during the first half second are ignored because rewardReady is still
                // false.
                if (rewardReady) {
                    hide(null);
                }
            }

        });

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Time is measured only while the dialog is being drawn, so the delay starts at its first
        // frame.
        elapsed += Time.DeltaTimer.getDeltaTime();
        if (elapsed >= 0.5f && !rewardReady) {
            rewardReady = true;
        }

        rotationAngle -= 0.5f;
        glow.setRotation(rotationAngle);
        // The constructor never adds these four actors as children, so they are painted here in
        // order: glow first, then board, ribbon and title, each on top of the one before.
        glow.draw(batch, parentAlpha);

        board.draw(batch, parentAlpha);
        ribbon.draw(batch, parentAlpha);
        titleLabel.draw(batch, parentAlpha);
    }
}
