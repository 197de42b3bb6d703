/*
 * Builds the raid ranking dialog. It has a header strip with the player's own rank, name, score,
 * level and play time, a scrolling list of ranked players parsed from a JSON string, and a reward
 * list that pairs rank strings with reward amounts. The constructor lays out only the board and
 * exit button, init then adds all ranking content, and show refreshes the score label each time
 * the dialog appears. Ranking data lives in static GameUtils fields, fetched through commonHelper
 * when empty, and refetched when the shared timestamp is ten or more minutes old.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

/**
 * Dialog whose constructor only places the wooden board and exit button; nothing ranking-related
 * exists until init runs.
 */
public class RankRaidDialog extends WindowDialog {
    /**
     * Created in init and filled only in show, so it stays null if show is called before init;
     * show checks for that.
     */
    Label myScore;
    private boolean isDev = false;

    public RankRaidDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);

        Table table = new Table();
        table.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
        // Board covers 800x550 inside the content table; later absolute positions in init assume
        // this layout.
        table.setBounds(50, 40, 800, 550);
        getContentTable().addActor(table);

        exitBtn(847, -108);
    }

    /**
     * Builds every ranking widget and adds it to the content table; calling it twice adds a second
     * full set of actors on top of the first.
     */
    public void init(boolean isDev) {
        this.isDev = isDev;

        // 대메달
        TextureRegion itemRegion = new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE1st_grade"));
        // Four drawables shared by all list rows: ranks 1, 2 and 3 get their own medal and every
        // row from rank 4 on reuses the iron one.
        TextureRegionDrawable goldMedal = new TextureRegionDrawable(itemRegion);
        itemRegion = new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE2nd_grade"));
        TextureRegionDrawable silverMedal = new TextureRegionDrawable(itemRegion);
        itemRegion = new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE3rd_grade"));
        TextureRegionDrawable bronzeMedal = new TextureRegionDrawable(itemRegion);
        itemRegion = new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade"));
        TextureRegionDrawable ironMedal = new TextureRegionDrawable(itemRegion);

        // 검색 버튼
        final ImageButton.ImageButtonStyle searchBtnStyle = new ImageButton.ImageButtonStyle();
        itemRegion = new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_BTN_Search_Yellow"));
        searchBtnStyle.up = new TextureRegionDrawable(itemRegion);
        itemRegion = new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_BTN_Search_Pressed"));
        searchBtnStyle.down = new TextureRegionDrawable(itemRegion);

        Image image = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        image.setBounds(80,505, 390, 60);
        getContentTable().addActor(image);

        image = new Image(GameUtils.getAtlas("icon").findRegion("trophy_icon"));
        image.setPosition(90,512);
        getContentTable().addActor(image);

        // Any exception from DataManager is swallowed and the empty default is passed on, so the
        // dialog still builds.
        String rewardDate = "";
        try {
            rewardDate = DataManager.getInstance().getOccupyRewardDate();
        } catch (Exception e) {
        }
        long serverTime = GameUtils.getRealServerTime();

        // 본인 랭킹
        String myRankRaidData;
        String myRank = "-";
        String myLevel = "";
        String myPlayTime = "";
        Label.LabelStyle labelStyle;
        Label rankLabel;
        String userNm;
        // The player's own rank is looked up only when a user id is set; otherwise the header
        // keeps "-" and blank level and time.
        if (!DataManager.getInstance().getUserId().equals("")) {
            if (GameUtils.myRankRaidData == null) {
                // The first result is kept in the static cache so later dialogs reuse it; note
                // that the timestamp checked below is only set by the list fetch further down.
                GameUtils.myRankRaidData = GameUtils.commonHelper.getRaidRank('P', rewardDate, serverTime);
                myRankRaidData = GameUtils.myRankRaidData;
            } else {

                // Elapsed milliseconds divided by 1000 compared to 600 seconds, so a refetch
                // happens once ten minutes have passed; the fresh result is used here but not
                // written back to the cache.
                if (((TimeUtils.millis() - GameUtils.rankRaidDataTime) / 1000) >= 60 * 10) {
                    myRankRaidData = GameUtils.commonHelper.getRaidRank('P', rewardDate, serverTime);
                } else {
                    myRankRaidData = GameUtils.myRankRaidData != null ? GameUtils.myRankRaidData : "-";
                }
            }
            if (!myRankRaidData.equals("")) {
                // Comma-separated fields: index 0 is the total player count, 1 the rank, 3 the
                // level and 4 the play time in milliseconds; index 2 is not read here.
                String[] temp = myRankRaidData.split(",");

                int score = DataManager.getInstance().getOccupyScore();
                // A rank is shown only if the local occupy score is positive; a zero score keeps
                // the "-" placeholder even when server data exists.
                if (score > 0) {
                    int totalCnt = Integer.parseInt(temp[0]);
                    // 등수

                    if (totalCnt > 0) {
                        int rank = Integer.parseInt(temp[1]);
                        // Ranks up to 50 show as a place, e.g. 30 becomes "30th"; beyond that 50
                        // is subtracted and a truncated percentage is shown, e.g. rank 150 of 1000
                        // gives 100/1000*100 = "10%".
                        if (rank <= 50) {
                            myRank = rank + "th";
                        } else {
                            rank -= 50;
                            int percent = (int) (((float) rank / (float) totalCnt) * 100.f);
                            myRank = percent + "%";
                        }
                        myLevel = temp[3];
                        myPlayTime = temp[4];
                    }
                }
            }
        }

        labelStyle = GameUtils.getLabelStyleNum2();
        rankLabel = new Label(myRank, labelStyle);
        rankLabel.setBounds(150, 512, 200, 40);
        getContentTable().addActor(rankLabel);

        userNm = DataManager.getInstance().getUserNm();
        labelStyle = GameUtils.getLabelStyleDefaultTextKo2();
        rankLabel = new Label(userNm, labelStyle);
        rankLabel.setBounds(180, 523, 200, 40);
        rankLabel.setAlignment(Align.center);
        getContentTable().addActor(rankLabel);

        labelStyle = GameUtils.getLabelStyleNum2();
        // Left empty here; show writes the formatted occupy score into it.
        myScore = new Label("", labelStyle);
        myScore.setBounds(180, 502, 200, 40);
        myScore.setAlignment(Align.center);
        myScore.setColor(Color.GOLDENROD);
        getContentTable().addActor(myScore);

        labelStyle = GameUtils.getLabelStyleNum1();
        Label levelLabel = new Label("", labelStyle);
        levelLabel.setBounds(415, 523, 40, 40);
        levelLabel.setAlignment(Align.center);
        levelLabel.setColor(Color.GOLD);
        getContentTable().addActor(levelLabel);
        labelStyle = GameUtils.getLabelStyleNum1();
        rankLabel = new Label("", labelStyle);
        rankLabel.setBounds(415, 502, 40, 40);
        rankLabel.setAlignment(Align.center);
        rankLabel.setColor(Color.GRAY);
        getContentTable().addActor(rankLabel);
        // Both fields must be present; play time is milliseconds, so "12345" becomes 12.345 and
        // displays as "12.3s".
        if (!myLevel.equals("") && !myPlayTime.equals("")) {
            levelLabel.setText("Lv " + myLevel);
            float playTime = Float.parseFloat(myPlayTime);
            playTime /= 1000.f;
            rankLabel.setText(String.format(Locale.KOREA, "%.1f", playTime) + "s");
        }

        // 보상 버튼
        final ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.font = Assets.defaultFont;
        itemRegion = new TextureRegion(GameUtils.getAtlas("gui").findRegion("COIN_UI_board"));
        style.up = new TextureRegionDrawable(itemRegion);
        String reward = GameUtils.getLocale().get("other.reward");
        ImageTextButton rewardBtn = new ImageTextButton(reward, style);
        rewardBtn.setBounds(580, 510, 140, 35);
        getContentTable().addActor(rewardBtn);

        // Top alignment keeps few rows at the top of the scroll pane instead of centred.
        Table listTable = new Table().top();

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        ScrollPane scrollPane = new ScrollPane(listTable, scrollPaneStyle);

        String rankRaidData;
        if (GameUtils.rankRaidData == null) {
            // Stamping the time only on this first fetch makes it the reference for both
            // ten-minute checks in init.
            GameUtils.rankRaidDataTime = TimeUtils.millis();
            GameUtils.rankRaidData = GameUtils.commonHelper.listRaidRank('P', rewardDate, serverTime);
            rankRaidData = GameUtils.rankRaidData;
        } else {
            if (((TimeUtils.millis() - GameUtils.rankRaidDataTime) / 1000) >= 60 * 10) {
                rankRaidData = GameUtils.commonHelper.listRaidRank('P', rewardDate, serverTime);
            } else {
                rankRaidData = GameUtils.rankRaidData;
            }
        }

        // Expects a JSON array of objects with userNm, round, playTime and score; any parse or
        // field error is swallowed, leaving rows added so far and skipping the rest.
        if (rankRaidData != null) {

            JsonReader json = new JsonReader();
            // Rank is counted from array order, not read from the data, so the server order
            // decides placement.
            int rank = 1;
            try {
                JsonValue jsonValue = json.parse(rankRaidData);
                if (jsonValue.size > 0) {
                    for (JsonValue jsonValue2 : jsonValue) {
                        Table table = new Table();
                        if (rank == 1) {
                            table.setBackground(goldMedal);
                        } else if (rank == 2) {
                            table.setBackground(silverMedal);
                        } else if (rank == 3) {
                            table.setBackground(bronzeMedal);
                        } else {
                            table.setBackground(ironMedal);
                        }
                        // The top three get a dedicated rank image with hand-tuned x offsets;
                        // others get a generic badge plus a numeral label, moved 6 pixels left
                        // once it has two digits.
                        if (rank < 4) {
                            Image image2 = new Image(GameUtils.getAtlas("gui").findRegion("rank" + rank));
                            if (rank == 1) {
                                image2.setPosition(11,8);
                            } else if (rank == 2) {
                                image2.setPosition(9,8);
                            } else {
                                image2.setPosition(15,8);
                            }
                            table.addActor(image2);
                        } else {
                            Image image2 = new Image(GameUtils.getAtlas("gui").findRegion("rankEtc"));
                            image2.setPosition(13,9);
                            table.addActor(image2);
                            String tempRank = rank + "";
                            Label.LabelStyle style2 = GameUtils.getLabelStyleDefaultTextKo3();
                            Label label = new Label(tempRank, style2);
                            label.setColor(Color.BLACK);
                            if (rank >= 10) {
                                label.setPosition(40, 37);
                            } else {
                                label.setPosition(46, 37);
                            }
                            table.addActor(label);
                        }
                        String userNmStr = jsonValue2.getString("userNm");
                        labelStyle = GameUtils.getLabelStyleDefaultTextKo2();
                        rankLabel = new Label(userNmStr, labelStyle);
                        rankLabel.setBounds(105, 53, 200, 20);
                        rankLabel.setAlignment(Align.center);
                        table.addActor(rankLabel);

                        userNmStr = "Lv " + jsonValue2.getString("round");
                        labelStyle = GameUtils.getLabelStyleNum1();
                        rankLabel = new Label(userNmStr, labelStyle);
                        rankLabel.setBounds(340, 50, 40, 20);
                        rankLabel.setAlignment(Align.center);
                        rankLabel.setColor(Color.GOLD);
                        table.addActor(rankLabel);

                        // playTime is milliseconds, converted to seconds with one decimal like the
                        // header.
                        float playTime = jsonValue2.getFloat("playTime");
                        playTime /= 1000.f;
                        userNmStr = String.format(Locale.KOREA, "%.1f", playTime) + "s";
                        labelStyle = GameUtils.getLabelStyleNum1();
                        rankLabel = new Label(userNmStr, labelStyle);
                        rankLabel.setBounds(340, 25, 40, 20);
                        rankLabel.setAlignment(Align.center);
                        rankLabel.setColor(Color.GRAY);
                        table.addActor(rankLabel);

                        // Grouped thousands, e.g. 1234567 displays as "1,234,567".
                        userNmStr = String.format(Locale.KOREA,"%,d", jsonValue2.getLong("score"));
                        labelStyle = GameUtils.getLabelStyleNum2();
                        rankLabel = new Label(userNmStr, labelStyle);
                        rankLabel.setBounds(105, 24, 200, 20);
                        rankLabel.setAlignment(Align.center);
                        rankLabel.setColor(Color.GOLDENROD);
                        table.addActor(rankLabel);

                        // Fixed 400x100 rows match the 400-wide scroll pane cell added below.
                        listTable.add(table).width(400).height(100).row();
                        rank++;
                    }
                } else {
                    // An empty array shows a placed message instead of rows.
                    Label.LabelStyle style2 = GameUtils.getLabelStyleNum1();
                    Label label = new Label("No Rank Data", style2);
                    label.setPosition(140, 220);
                    listTable.addActor(label);
                }
            } catch (Exception ex) {
            }
        }

        // Scroll pane and reward table are added as cells of the same row, giving a 400 plus 340
        // wide layout under the header.
        getContentTable().add(scrollPane).width(400).height(400).padTop(38);

        Table rewardTable = new Table();
        itemRegion = new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_List_Board"));
        rewardTable.setBackground(new TextureRegionDrawable(itemRegion));
        getContentTable().add(rewardTable).width(340).height(400).padTop(38);

        // Each index of rankRaid is paired with the same index in rankRaidReward, so the reward
        // array must be at least as long.
        String[] rankRaid = GameUtils.getRankStr();
        String[] rankRaidReward = GameUtils.getRankRaidReward();
        listTable = new Table().top();
        // Reuses the empty scroll pane style and is placed by bounds inside the reward board,
        // leaving 20 pixels at the bottom.
        ScrollPane scrollPane2 = new ScrollPane(listTable, scrollPaneStyle);
        scrollPane2.setBounds(0, 20, 340, 355);
        for(int i = 0; i < rankRaid.length; i++) {
            Label.LabelStyle style2 = GameUtils.getLabelStyleNum2();
            Label label = new Label(rankRaid[i], style2);
            style2 = GameUtils.getLabelStyleNum2();
            Label label2 = new Label(rankRaidReward[i], style2);
            Image itemImage = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
            listTable.add(label).width(100).padLeft(20).padRight(100).padBottom(10);
            listTable.add(itemImage).width(30).height(30).padRight(10).padBottom(10);
            listTable.add(label2).width(50).padBottom(10).row();
        }
        rewardTable.addActor(scrollPane2);

        Table titleTable = new Table();
        // Placed by absolute bounds across the full 900 width rather than as a table cell, so it
        // does not shift the two lists.
        titleTable.setBounds(0, 68, 900, 30);
        image = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
        titleTable.add(image).padRight(10);
        String title = GameUtils.getLocaleStr("label.t029");
        Label.LabelStyle style2 = GameUtils.getLabelStyleDefaultTextKo2();
        titleTable.add(new Label(title, style2));
        getContentTable().addActor(titleTable);

    }

    @Override
    public Dialog show(Stage stage, Action action) {
        Dialog dialog = super.show(stage, action);

        if (myScore != null) {
            myScore.setText(String.format(Locale.KOREA,"%,d", DataManager.getInstance().getOccupyScore()));
        }

        return dialog;
    }
}
