/*
 * Builds and pays out an offline (idle) reward popup from the span between two millisecond
 * timestamps. The constructor formats the elapsed time and caps the rewarded span at ten hours. It
 * reads castle upgrade levels from the encrypted database to set the reward rates, rolls one
 * reward per five minutes and credits gold and jewels right away. draw() spins a glow behind the
 * board and unlocks tap-to-close after half a second.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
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
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

/**
 * Rewards are granted inside the constructor, so building an instance is what pays out; showing or
 * hiding it changes nothing in the data.
 */
public class IdleRewardDialog extends WindowDialog {
    Table mainTbl = null;                              // 메인테이블 -> 각 패널간의 활용
    /**
     * Sums frame delta times in draw(); once it reaches 0.5 it sets isSuccess.
     */
    private float effectTime = 0;         // 효과시간(0.5초)
    /**
     * Stays false for the first half second so the click listener cannot close the dialog by
     * accident right after it opens.
     */
    boolean isSuccess = false;
    float lightRotation = 0;

    Image titleImg;
    Label titleLabel;
    Image lightEffect;
    /**
     * May be null; only used to drop a "treasureDialog" entry when treasure is won.
     */
    private ObjectMap<String, WindowDialog> mapDialog;

    public IdleRewardDialog(String title, Window.WindowStyle windowStyle, long start, long end, ObjectMap<String, WindowDialog> mapDialog) {
        super(title, windowStyle);
        this.mapDialog = mapDialog;

        // The glow, board, ribbon and title are placed in screen coordinates and drawn by hand in
        // draw(), not added as children.
        lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
        lightEffect.setBounds(Assets.WIDTH / 2 - 275, Assets.HEIGHT / 2 - 275, 550, 550);
        // Centre origin makes the per-frame rotation spin the glow in place around the screen
        // centre.
        lightEffect.setOrigin(Align.center);


        mainTbl = new Table();
        mainTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board"))));
        mainTbl.setBounds(Assets.WIDTH / 2 - 175, Assets.HEIGHT / 2 - 200, 350, 400);

        titleImg = new Image(GameUtils.getAtlas("gui").findRegion("TTL_ribbon_black"));
        // The board's top edge is at HEIGHT/2+200; starting 40 below with a height of 60 lets the
        // ribbon stick out 20 above the board.
        titleImg.setBounds(Assets.WIDTH / 2 - 125, Assets.HEIGHT / 2 + 200 - 40, 250, 60);

        titleLabel = new Label(GameUtils.getLocale().get("other.offlineReward"), GameUtils.getLabelStyleDefaultTextKo());
        titleLabel.setBounds(Assets.WIDTH / 2 - 125, Assets.HEIGHT / 2 + 200 - 40, 250, 55);
        titleLabel.setAlignment(Align.center);

        Image img = new Image(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade"));
        // Children of mainTbl use board-local coordinates, so (20, 300) is near the top of the
        // 350x400 board.
        img.setBounds(20, 300, 310, 50);
        mainTbl.addActor(img);

        Label timeLabel = new Label(GameUtils.getLocaleStr("other.offlineTime"), GameUtils.getLabelStyleDefaultTextKo2());
        timeLabel.setBounds(35, 300, 100, 50);
        timeLabel.setAlignment(Align.left);
        mainTbl.addActor(timeLabel);

        Label timeLabel2 = new Label("", GameUtils.getLabelStyleNum2());
        timeLabel2.setBounds(160, 300, 150, 50);
        timeLabel2.setAlignment(Align.right);
        mainTbl.addActor(timeLabel2);


        Image img2 = new Image(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade"));
        img2.setBounds(20, 245, 310, 50);
        mainTbl.addActor(img2);

        Label timeLabel3 = new Label(GameUtils.getLocaleStr("other.offlineRewardTime"), GameUtils.getLabelStyleDefaultTextKo2());
        timeLabel3.setBounds(35, 245, 100, 50);
        timeLabel3.setAlignment(Align.left);
        mainTbl.addActor(timeLabel3);

        Label timeLabel4 = new Label("", GameUtils.getLabelStyleNum2());
        timeLabel4.setBounds(160, 245, 150, 50);
        timeLabel4.setAlignment(Align.right);
        mainTbl.addActor(timeLabel4);


        Image img4 = new Image(GameUtils.getAtlas("gui").findRegion("dotted_line"));
        img4.setBounds(20, 220, 310, 10);
        mainTbl.addActor(img4);

        // Milliseconds to whole seconds. Example: 90061000 ms gives 90061 s, which is over 86400,
        // so d=1, h=1, m=1 and the label reads "1d 1h 1m"; seconds are never shown. Exactly 86400
        // s takes the else branch and shows "24h 0m".
        long hd = (end - start) / 1000;
        long h = 0;
        long m = 0;
        long s = 0;

        StringBuffer sb = new StringBuffer();
        if (hd > 86400) { // 24시간 초과의 경우
            long d = hd / (3600 * 24);
            long hh = hd - (d * 3600 * 24);
            h = hh / 3600;
            hh -= (h * 3600);
            m = hh / 60;
            hh -= (m * 60);
            s = hh;

            sb.append(d);
            sb.append("d ");
            sb.append(h);
            sb.append("h ");
            sb.append(m);
            sb.append("m");
        } else { // 24시간 이하의 경우
            h = hd / 3600;
            long hh = hd % 3600;
            m = hh / 60;
            s = hh % 60;

            sb.append(h);
            sb.append("h ");
            sb.append(m);
            sb.append("m");
        }

        // Shows the full offline time; the cap below only affects the rewarded time in timeLabel4.
        timeLabel2.setText(sb.toString());

        // 골드, 보석, 보물 셋팅
        String tName = "icon_treasure";
        Label goldC = new Label("X  0", GameUtils.getLabelStyleNum1());
        Label jewelC = new Label("X  0", GameUtils.getLabelStyleNum1());
        Label treasureC = new Label("X  0", GameUtils.getLabelStyleNum1());
        try {
            // Default rates, used when no matching castle entry overrides them.
            int goldP = 20000;
            float jewelP = 40f;
            float treasureP = 20f;

            for (JsonValue each : DataManager.getInstance().getCastleJson()) {
                String name = each.name;
                if (name.equals("castle12") || name.equals("castle13") || name.equals("castle14") || name.equals("castle15")) {
                    char dataType = each.getChar("dataType");
                    DataManager dm = DataManager.getInstance();
                    // Row ids are stored encrypted, so the name is encrypted for the query and the
                    // level value decrypted after it; if no row is found, level stays 0 and level
                    // table key "0" is used.
                    DatabaseCursor dc = dm.getDataInfo("castle", "level", "id='" + EncryptUtils.getInstance().encryptAES(name) + "'");
                    int level = 0;
                    if (dc.next()) {
                        level = Integer.parseInt(EncryptUtils.getInstance().decryptAES(dc.getString("level")));
                    }

                    // If the level key is absent, get returns null and the next getInt/getFloat
                    // throws. The catch below then leaves every count at "X  0" and nothing is
                    // credited.
                    JsonValue levelTbl = each.get("levelTbl").get(Integer.toString(level));
                    switch (name) {
                        case "castle13":
                            goldP = levelTbl.getInt("data");
                            break;
                        case "castle14":
                            jewelP = levelTbl.getFloat("data");
                            break;
                        case "castle15":
                            treasureP = levelTbl.getFloat("data");
                            break;
                    }
                }
            }

            tName = "icon_treasure";

            // 보상 시간은 최대 10시간
            if (hd >= 36000)
                hd = 36000;

            h = hd / 3600;
            long hh = (hd % 3600);
            m = hh / 60;
            s = hd % 3600 % 60;
            timeLabel4.setText(new StringBuffer().append(h).append("h ").append(m).append("m").toString());

            // 5분마다 처리.
            int rewardCalc =  (int)(hd / 300);
            GameUtils.Log("rewardCalc=>" + rewardCalc);
            if (rewardCalc > 0) {
                int gold = 0;
                // Each stored rate is divided by 10 before every roll, e.g. a jewel rate of 40 is
                // passed as 4.
                float jewelC2 = jewelP / 10;
                float treasureC2 = treasureP / 10;
                int jewel = 0;
                int treasure = 0;

                for (int i = 0; i < rewardCalc; i++) {
                    gold++;
                    if (GameUtils.getPercentageFloat(jewelC2)) {
                        jewel++;
                    }
                    if (GameUtils.getPercentageFloat(treasureC2)) {
                        treasure++;
                    }
                }

                // Gold is not random: rolls times rate, e.g. 120 × 20000 = 2,400,000.
                gold = (goldP * gold);
                if (treasure > 0) {
                    // MathUtils.random(int, int) includes both ends, giving "I01" to "I08". These
                    // names are looked up in the "treasure" atlas below.
                    tName = "I0" + MathUtils.random(1, 8);
                } else {
                    tName = "icon_treasure";
                }

                // The Korean locale formats with comma thousands separators.
                goldC.setText("X  " + String.format(Locale.KOREA, "%,d", gold));
                jewelC.setText("X  " + jewel);
                treasureC.setText("X  " + treasure);

                DataManager.getInstance().setGold(true, gold);
                DataManager.getInstance().setJewel(true, jewel);
                TextManager.getInstance().refreshLabelGold();
                TextManager.getInstance().refreshLabelJewel();

                // Treasure is not credited like gold and jewels; only the quest progress is
                // updated with the chosen item name and count.
                if (treasure > 0) {
                    QuestManager.getInstance().updateTreasureItemMonster(tName, treasure);
                    TreasureDialog dialog = null;
                    if (this.mapDialog != null)
                        dialog = (TreasureDialog)this.mapDialog.get("treasureDialog");

                    // The cast only serves to check that the entry exists before removing it from
                    // the shared map.
                    if (dialog != null) {
                        this.mapDialog.remove("treasureDialog");
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        Table tbl = new Table();
        tbl.setBounds(25, 50, 250, 160);

        Image goldI = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
        Image jewelI = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
        // Only the default name lives in the "icon" atlas; rolled treasure names come from the
        // "treasure" atlas.
        Image treasureI = new Image(GameUtils.getAtlas(tName.equals("icon_treasure") ? "icon" : "treasure").findRegion(tName));
        tbl.add(goldI).width(30).height(30).padRight(10).padBottom(15);
        tbl.add(goldC).width(180).padBottom(15);
        tbl.row();
        tbl.add(jewelI).width(30).height(30).padRight(10).padBottom(15);
        tbl.add(jewelC).width(180).padBottom(15);
        tbl.row();
        tbl.add(treasureI).width(30).height(30).padRight(10);
        tbl.add(treasureC).width(180);
        mainTbl.addActor(tbl);

        // A tap anywhere on the dialog closes it, but only once isSuccess is set.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isSuccess) {
                    hide(null);
                }
            }
        });

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The window draws first, so the hand-drawn actors below appear on top of it.
        super.draw(batch, parentAlpha);
        effectTime += Gdx.graphics.getDeltaTime();

        if ((effectTime >= 0.5f) && (!isSuccess)) {
            isSuccess = true;
        }

        // The angle changes per frame, not per second, so the spin speed follows the frame rate.
        lightRotation -= 0.5f;
        lightEffect.setRotation(lightRotation);
        // This order stacks the glow behind the board, the ribbon over the board and the title
        // text over the ribbon.
        lightEffect.draw(batch, parentAlpha);
        mainTbl.draw(batch, parentAlpha);
        titleImg.draw(batch, parentAlpha);
        titleLabel.draw(batch, parentAlpha);
    }
}
