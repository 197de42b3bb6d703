/*
 * Opens a reward popup that claims every ordeal round reward not yet taken, credits it to the
 * saved player data and shows each reward as a tile. The constructor checks rounds 1 through
 * lastOrdealRound+1 and marks each unclaimed raid row as claimed. It disables that round's
 * "rankBtn_" button in the caller's scroll pane and collects the rewards into an ordered map. A
 * second pass turns each map entry into a tile while granting items, accessories, hero grade
 * experience, currencies or treasure. It then refreshes text, the hero detail item list and the
 * shared dialog map, and draw spins a glow image behind the window each frame.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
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

import java.util.LinkedHashMap;
import java.util.Locale;

public class OrdealRewardDialog extends WindowDialog {

    float effectTime = 0;
    /**
     * Drops by 0.5 degrees on every drawn frame, so the glow turns clockwise at a speed tied to
     * the frame rate.
     */
    float lightRotation = 0;

    Image lightEffect;
    Table mainTbl;
    /**
     * Shared registry of dialogs by name; this dialog reads "heroBookDialog" and
     * "heroDetailDialog" from it and removes "treasureDialog".
     */
    ObjectMap<String, WindowDialog> mapDialog;
    JsonValue ordealJson;
    /**
     * The caller's pane that holds the per-round "rankBtn_<round>" buttons; it is used only to
     * find and disable them.
     */
    ScrollPane scrollPane;

    public OrdealRewardDialog(String title, Window.WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog, JsonValue ordealJson, ScrollPane scrollPane) {
        super(title, windowStyle);
        this.mapDialog = mapDialog;
        this.ordealJson = ordealJson;
        this.scrollPane = scrollPane;

        SoundManager.getInstance().playSound("orchestra");

        lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
        // Centers the 550x550 glow on screen: x = WIDTH/2 - 275, which is half its size, and the
        // same for y.
        lightEffect.setBounds(Assets.WIDTH / 2 - 275, Assets.HEIGHT / 2 - 275, 550, 550);
        // A centered origin makes the rotation in draw spin the image around its middle instead of
        // its corner.
        lightEffect.setOrigin(Align.center);

        mainTbl = new Table();
        mainTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board"))));
        mainTbl.setBounds(50, 100, 450, 300);

        Table rewardListTbl = new Table();

        ScrollPane rewardPane = new ScrollPane(rewardListTbl, new ScrollPane.ScrollPaneStyle());
        // Bounds are relative to mainTbl, so the tile grid scrolls inside the 450x300 board with a
        // small margin.
        rewardPane.setBounds(5, 25, 440, 250);
        mainTbl.addActor(rewardPane);

        // Insertion order is kept, so tiles appear in the order their rewards were first met.
        // I/A/H/T keys get a per-type counter suffix so each such reward stays a separate entry,
        // while every other type shares one key and its amounts are summed.
        LinkedHashMap<String, Integer> mapReward = new LinkedHashMap<>();
        DatabaseCursor cursor;
        String encryptId;
        JsonValue rewardJson = null;
        int rewardCount;

        // The loop below is inclusive, so a value of 2 checks rounds "1", "2" and "3".
        int ordealRound = DataManager.getInstance().getLastOrdealRound();
        int jCnt = 0;
        int aCnt = 0;
        int hCnt = 0;
        int tCnt = 0;

        try {
            for(int i = 0; i <= ordealRound; i++) {
                int roundStr = i + 1;
                String encryptRound = Integer.toString(roundStr);
                // Raid rows are looked up by the AES-encrypted form of "ordeal" plus the round
                // number, not by the plain text.
                encryptId = EncryptUtils.getInstance().encryptAES("ordeal" + encryptRound);
                cursor = DataManager.getInstance().getDataInfo("raid", "clearTime", "id='" + encryptId + "'");

                // A round with no raid row is skipped entirely, and no reward is collected for it.
                if(cursor.next()) {
                    // An empty clearTime marks a round that is reached but unclaimed; writing "Y"
                    // below makes later openings skip it, so each round pays out only once.
                    if (cursor.getString("clearTime").equals("")) {
                        ImageTextButton button = this.scrollPane.findActor("rankBtn_" + encryptRound);
                        // The null check covers a pane that holds no button for this round; the
                        // claim still goes ahead.
                        if (button != null) {
                            button.setDisabled(true);
                            button.setText(GameUtils.getLocaleStr("other.acquire"));
                        }

                        DataManager.getInstance().updateDataInfo("raid", "clearTime", "Y", encryptId);

                        // Reward config is keyed by the round string; when it is missing, the row
                        // is still marked claimed but nothing is added.
                        rewardJson = ordealJson.get("reward").get(encryptRound);

                        if (rewardJson != null) {
                            String key = rewardJson.getString("type");

                            if(key.equals("I")) {
                                mapReward.put(key + jCnt, rewardJson.getInt("per"));
                                jCnt++;
                            } else if(key.equals("A")) {
                                mapReward.put(key + aCnt, rewardJson.getInt("per"));
                                aCnt++;
                            } else if(key.equals("H")) {
                                mapReward.put(key + hCnt, rewardJson.getInt("reward"));
                                hCnt++;
                            } else if(key.equals("T")) {
                                mapReward.put(key + tCnt, rewardJson.getInt("reward"));
                                tCnt++;
                            } else {
                                // Amounts for the same plain key add up: G 100 in round 1 and G 50
                                // in round 3 leave "G" = 150.
                                rewardCount = rewardJson.getInt("reward");

                                if (mapReward.get(key) != null) {
                                    mapReward.put(key, mapReward.get(key) + rewardCount);
                                } else {
                                    mapReward.put(key, rewardCount);
                                }
                            }
                        }
                    }
                }
            }

            boolean isItem = false;
            boolean isTreasure = false;

            // Starts at 1, so every fourth tile ends its row of the grid.
            int cnt = 1;

            String tmm;
            for (String key : mapReward.keySet()) {
                Table rewardTbl = new Table();
                Image icon = null;
                int reward = mapReward.get(key);
                // startsWith matches the suffixed keys "I0", "I1" and so on. The stored "per"
                // value goes to getRaidRandomItem, and a null result leaves an empty tile that is
                // still placed in the grid.
                if(key.startsWith("I")) {
                    JsonValue itemJson = DataManager.getInstance().getRaidRandomItem(1, reward);
                    if(itemJson != null) {
                        rewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + itemJson.getChar("itemGrade")))));
                        icon = new Image(GameUtils.getAtlas("item").findRegion(itemJson.name));
                        icon.setBounds(10, 5, 70, 70);
                        rewardTbl.addActor(icon);
                        GameUtils.itemSummon(null, getStage(), 'I', 'M', itemJson.name, "");
                        // Flags that the open hero detail dialog needs its item list refreshed
                        // after the loop.
                        isItem = true;
                    }
                } else if(key.startsWith("A")) {
                    JsonValue accessory = DataManager.getInstance().getAccessoryRandomItem(1, reward);
                    if(accessory != null) {
                        rewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + accessory.getChar("itemGrade")))));
                        icon = new Image(GameUtils.getAtlas("item").findRegion(accessory.name));
                        icon.setBounds(10, 5, 70, 70);
                        rewardTbl.addActor(icon);
                        GameUtils.itemSummon(null, getStage(), 'I', 'M', accessory.name, "");
                        isItem = true;
                    }
                } else if(key.startsWith("H")) {
                    // One random hero gets the whole reward amount as grade experience, and that
                    // amount is shown under its portrait.
                    JsonValue heroJson = DataManager.getInstance().getRandomHero('A', 'B');
                    if(heroJson != null) {
                        rewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel_" + heroJson.getChar("gradeType")))));
                        String heroId = heroJson.name;
                        icon = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + heroId));
                        icon.setBounds(5, 5, 80, 80);
                        rewardTbl.addActor(icon);

                        Label labelReward = new Label(String.format(Locale.KOREA, "%,d", reward), GameUtils.getLabelStyleNum2());
                        labelReward.setBounds(0, 0, 90, 20);
                        labelReward.setAlignment(Align.center);
                        rewardTbl.addActor(labelReward);

                        cursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp", "id='" + GameUtils.encryptHeroId.get(heroId) + "'");

                        if(cursor.next()) {
                            EncryptUtils.getInstance().decryptAES(cursor.getString("grade"));
                            // gradeExp is stored encrypted, so it is decrypted, parsed, increased
                            // and encrypted again: 40 stored plus reward 25 writes back the
                            // encrypted "65". A value that does not parse throws into the outer
                            // catch, which stops the remaining tiles but keeps rewards already
                            // granted.
                            int gradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("gradeExp")));
                            gradeExp += reward;
                            tmm = EncryptUtils.getInstance().encryptAES(Integer.toString(gradeExp));

                            DataManager.getInstance().updateHeroUpdate("gradeExp", tmm, GameUtils.encryptHeroId.get(heroId));
                        }

                        // Refreshes that hero in an open hero book so it shows the new experience.
                        HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");

                        if(heroBookDialog != null) {
                            heroBookDialog.heroRefresh(heroId);
                        }
                    }
                } else {
                    rewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));

                    // Currency keys must match exactly because they carry no suffix; each credits
                    // its amount through the matching DataManager setter.
                    if(key.equals("J")) {
                        icon = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
                        DataManager.getInstance().setJewel(true, reward);
                    } else if(key.equals("G")) {
                        icon = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
                        DataManager.getInstance().setGold(true, reward);
                    } else if(key.equals("S")) {
                        icon = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
                        DataManager.getInstance().setStone(true, reward);
                    } else if(key.equals("F")) {
                        icon = new Image(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone"));
                        DataManager.getInstance().setInfiniteStone(true, reward);
                    } else if(key.equals("P")) {
                        icon = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
                        DataManager.getInstance().setOccupyStone(true, reward);
                    } else if(key.startsWith("T")) {
                        // Chooses one of eight treasure regions at random, "I01" to "I08", and
                        // credits the reward amount to that treasure.
                        String treasureNo = "I0" + MathUtils.random(1, 8);
                        icon = new Image(GameUtils.getAtlas("treasure").findRegion(treasureNo));
                        icon.setSize(30, 30);
                        QuestManager.getInstance().updateTreasureItemMonster(treasureNo, reward);
                        isTreasure = true;
                    }

                    // An unmatched key leaves icon null, so the tile shows only its empty
                    // background and no amount.
                    if (icon != null) {
                        icon.setPosition(30, 40);
                        rewardTbl.addActor(icon);
                        // Korean locale formatting adds comma grouping, so 12345 becomes "12,345".
                        tmm = String.format(Locale.KOREA, "%,d", reward);
                        Label labelReward = new Label(tmm, GameUtils.getLabelStyleNum2());
                        labelReward.setBounds(0, 5, 90, 20);
                        labelReward.setAlignment(Align.center);
                        if (key.equals("G")) {
                            labelReward.setFontScale(0.92f);
                        }
                        rewardTbl.addActor(labelReward);
                    }
                }

                // Tiles 1 to 3 of each row get 7 pixels of right padding, and tile 4 ends the row.
                if(cnt % 4 == 0) {
                    rewardListTbl.add(rewardTbl).width(90).height(80).row();
                } else {
                    rewardListTbl.add(rewardTbl).width(90).height(80).padRight(7);
                }

                cnt++;
            }

            // Runs after every credit, so the displayed totals include all the rewards granted
            // above.
            TextManager.getInstance().refreshAll();

            if(isItem) {
                if(mapDialog.get("heroDetailDialog") != null) {
                    HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                    // Refreshes only if the detail dialog has built its item table, and swallows
                    // refresh errors so they cannot reach the outer catch.
                    if (heroDetailDialog.itemMainTbl != null) {
                        try {
                            heroDetailDialog.itemAllRefresh('A');
                        } catch (Exception ignore) {}
                    }
                }
            }

            if(isTreasure && mapDialog.get("treasureDialog") != null) {
                TreasureDialog treasureDialog = (TreasureDialog) mapDialog.get("treasureDialog");
                if(treasureDialog != null) {
                    // Drops the treasure dialog from the shared map, so later lookups by that name
                    // no longer find this instance.
                    mapDialog.remove("treasureDialog");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        getContentTable().addActor(mainTbl);
        exitBtn(495, -140);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effectTime += Gdx.graphics.getDeltaTime();
        lightRotation -= 0.5f;
        lightEffect.setRotation(lightRotation);
        lightEffect.draw(batch, parentAlpha);

        super.draw(batch, parentAlpha);
    }
}
