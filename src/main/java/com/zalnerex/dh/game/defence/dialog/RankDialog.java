/*
 * Builds the raid ranking window on top of a wood board. It shows the player's own rank, name and
 * boss score, a scrolling list of ranked entries, a tiered reward list and a notice strip. The
 * own-rank string and the rank list each come from GameUtils.commonHelper and are cached in static
 * GameUtils fields, with a ten-minute reuse window measured from GameUtils.rankDataTime. Each list
 * row gets a search button that lazily creates and reuses a RankDetailDialog fed with that entry's
 * hero lists. In dev mode it also gets a second button that opens an AdminDialog for the entry's
 * user id. The constructor only builds the board and exit button, and init must run to fill it.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class RankDialog extends WindowDialog {
    /**
     * Both dialogs are created on the first button press and then reused, so later presses only
     * re-init and re-show them.
     */
    public AdminDialog adminDialog;
    public RankDetailDialog rankDetailDialog;
    /**
     * Set by init; when true, each list row also gets the admin button.
     */
    private boolean isDev = false;

    public RankDialog(String title, WindowStyle windowStyle) {
        super(title, windowStyle);
        Table defaultTbl = new Table();
        defaultTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
        defaultTbl.setBounds(50, 40, 800, 550);
        this.getContentTable().addActor(defaultTbl);

        exitBtn(847, -108);
    }

    public void init(boolean isDev) {
        this.isDev = isDev;
        Label txt;
        // These four backgrounds are shared by every row: rows 1–3 get their own grade and all
        // later rows share the fourth.
        TextureRegionDrawable backgroundTbl = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE1st_grade")));
        TextureRegionDrawable backgroundTbl2 = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE2nd_grade")));
        TextureRegionDrawable backgroundTbl3 = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE3rd_grade")));
        TextureRegionDrawable backgroundTbl4 = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade")));
        Image Table_Image;

        // One style is shared by the admin and detail buttons, so both look alike and differ only
        // by position.
        ImageButton.ImageButtonStyle infoBtnStyle = new ImageButton.ImageButtonStyle();
        infoBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_BTN_Search_Yellow")));
        infoBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_BTN_Search_Pressed")));

        Table_Image = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        Table_Image.setBounds(80, 505, 390, 60);
        this.getContentTable().addActor(Table_Image);

        Table_Image = new Image(GameUtils.getAtlas("icon").findRegion("trophy_icon"));
        Table_Image.setPosition(90, 512);
        this.getContentTable().addActor(Table_Image);

        // The same server time is passed to both ranking requests below.
        long serverTime = GameUtils.getRealServerTime();

        // existUser becomes true only when the stored user id is the empty string. In that case
        // the own-rank fetch is skipped and the label stays "-".
        boolean existUser = false;
        if (DataManager.getInstance().getUserId().equals(""))
            existUser = true;

        String nowRank = "-";
        if (!existUser) {
            String rankUserData = "";
            // On the first call the own-rank string is fetched and cached in myRankData. After
            // that, the cache is reused unless at least 600 seconds have passed since
            // rankDataTime. A refetched value is used for this call only and is not written back
            // to the cache.
            if (GameUtils.myRankData == null) {
                rankUserData = GameUtils.commonHelper.getRaidRank('D', "", serverTime);
                GameUtils.myRankData = rankUserData;   //데이터 백업
            } else {
                //10분 검증(랭킹)
                long resultTime = (TimeUtils.millis() - GameUtils.rankDataTime) / 1000;
                if (resultTime >= 600) {
                    rankUserData = GameUtils.commonHelper.getRaidRank('D', "", serverTime);
                } else {
                    rankUserData = GameUtils.myRankData;
                }
            }

            // The string is comma-separated: field 0 is the total count and field 1 is the
            // player's rank. No rank is shown unless the boss score is positive and the total is
            // positive.
            if (!rankUserData.equals("")) {
                String[] gRankInfo = rankUserData.split(",");
                if (DataManager.getInstance().getBossScore() > 0) {
                    int totCnt = Integer.parseInt(gRankInfo[0]);
                    int myRank = 0;
                    if (totCnt > 0) {
                        myRank = Integer.parseInt(gRankInfo[1]);
                        // Ranks 1–50 show as "Nth". Beyond that, the rank minus 50 is shown as a
                        // whole percent of the total. For example, rank 120 of 1000 gives
                        // (70/1000)·100 = 7, shown as "7%".
                        if (myRank <= 50) {
                            nowRank = myRank + "th";
                        } else {
                            myRank = myRank - 50;
                            int intRank = (int) (((float) myRank / totCnt) * 100);
                            nowRank = intRank + "%";
                        }
                    }
                }
            }
        }

        txt = new Label(nowRank, GameUtils.getLabelStyleNum2());
        txt.setBounds(150, 512, 200, 40);
        this.getContentTable().addActor(txt);

        txt = new Label(DataManager.getInstance().getUserNm(), GameUtils.getLabelStyleDefaultTextKo2());
        txt.setBounds(180, 523, 200, 40);
        txt.setAlignment(Align.center);
        this.getContentTable().addActor(txt);

        // Locale.KOREA with "%,d" groups thousands with commas, e.g. 1234567 becomes "1,234,567".
        txt = new Label(String.format(Locale.KOREA, "%,d", DataManager.getInstance().getBossScore()), GameUtils.getLabelStyleNum2());
        txt.setBounds(180, 502, 200, 40);
        txt.setAlignment(Align.center);
        txt.setColor(Color.GOLDENROD);
        this.getContentTable().addActor(txt);

        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        imageTextButtonStyle.font = Assets.defaultFont;
        imageTextButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("COIN_UI_board")));

        ImageTextButton button = new ImageTextButton(GameUtils.getLocale().get("other.reward"), imageTextButtonStyle);
        button.setBounds(580, 510, 140, 35);
        this.getContentTable().addActor(button);

        // top() keeps the rows pinned to the top of the scroll pane when they do not fill it.
        Table tableList = new Table().top();
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        ScrollPane scrollPane = new ScrollPane(tableList, scrollPaneStyle);

        String rankInfoData = "";
        // Same caching as the own rank. In this file rankDataTime is stamped only here on the
        // first list fetch, so both ten-minute checks count from that moment.
        if (GameUtils.rankData == null) {
            GameUtils.rankDataTime = TimeUtils.millis();
            rankInfoData = GameUtils.commonHelper.listRaidRank('D', "", serverTime);
            GameUtils.rankData = rankInfoData;   //데이터 백업
        } else {
            //10분 검증(랭킹)
            long resultTime = (TimeUtils.millis() - GameUtils.rankDataTime) / 1000;
            if (resultTime >= 600) {
                rankInfoData = GameUtils.commonHelper.listRaidRank('D', "", serverTime);
            } else {
                rankInfoData = GameUtils.rankData;
            }
        }
        if (rankInfoData != null) {
            JsonReader jsonReader = new JsonReader();
            // Rows with idx below 4 (ranks 1, 2 and 3) get a medal image. Later rows get a generic
            // badge with the number drawn on it.
            int maxRankIdx = 4;  //상위 3위까지 특별출력
            try {
                JsonValue jsonObject = jsonReader.parse(rankInfoData);
                JsonValue.JsonIterator iter = jsonObject.iterator();
                if (jsonObject.size > 0) {
                    // Rank numbers come from iteration order, so the position shown is the order
                    // of entries in the server data.
                    int idx = 1;
                    while (iter.hasNext()) {
                        JsonValue rankData = iter.next();

                        Table table = new Table();
                        if (idx == 1)
                            table.setBackground(backgroundTbl);
                        else if (idx == 2)
                            table.setBackground(backgroundTbl2);
                        else if (idx == 3)
                            table.setBackground(backgroundTbl3);
                        else
                            table.setBackground(backgroundTbl4);

                        if (idx < maxRankIdx) {
                            Table_Image = new Image(GameUtils.getAtlas("gui").findRegion("rank" + idx));
                            if (idx == 1)
                                Table_Image.setPosition(11, 8);
                            else if (idx == 2)
                                Table_Image.setPosition(9, 8);
                            else
                                Table_Image.setPosition(15, 8);
                            table.addActor(Table_Image);
                        } else {
                            Table_Image = new Image(GameUtils.getAtlas("gui").findRegion("rankEtc"));
                            Table_Image.setPosition(13, 9);
                            table.addActor(Table_Image);

                            txt = new Label(idx + "", GameUtils.getLabelStyleDefaultTextKo3());
                            txt.setColor(Color.BLACK);
                            // Two-digit ranks start 6 px further left so the number stays over the
                            // badge.
                            if (idx >= 10) txt.setPosition(40, 37);
                            else txt.setPosition(46, 37);
                            table.addActor(txt);
                        }

                        txt = new Label(rankData.getString("userNm"), GameUtils.getLabelStyleDefaultTextKo2());
                        txt.setBounds(105, 53, 200, 20);
                        txt.setAlignment(Align.center);
                        table.addActor(txt);

                        txt = new Label(String.format(Locale.KOREA, "%,d", rankData.getLong("score")), GameUtils.getLabelStyleNum2());
                        txt.setBounds(105, 24, 200, 20);
                        txt.setAlignment(Align.center);
                        txt.setColor(Color.GOLDENROD);
                        table.addActor(txt);

                        // Each row's listener captures its own rankData, so a press always refers
                        // to the row it sits on.
                        if (isDev) {

                            ImageButton userDetailBtn = new ImageButton(infoBtnStyle);
                            userDetailBtn.setPosition(280, 22);
                            userDetailBtn.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    // Entries without a userId do nothing when pressed.
                                    if (!rankData.has("userId")) return;

                                    Window.WindowStyle windowStyle;
                                    if (adminDialog == null) {
                                        windowStyle = new Window.WindowStyle();
                                        windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                        windowStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood")));
                                        windowStyle.stageBackground = GameUtils.stageBackGround();
                                        adminDialog = new AdminDialog("", windowStyle);
                                    }
                                    adminDialog.init(rankData.getString("userId"));
                                    adminDialog.show(getStage(), null);
                                    // The bounds are set after show so the 1100×600 dialog sits
                                    // centred: x = (WIDTH − 1100)/2, y = (HEIGHT − 600)/2.
                                    adminDialog.setBounds(Assets.WIDTH / 2 - 1100 / 2, Assets.HEIGHT / 2 - 600 / 2, 1100, 600);
                                }
                            });
                            table.addActor(userDetailBtn);
                        }

                        ImageButton infoBtn = new ImageButton(infoBtnStyle);
                        infoBtn.setPosition(330, 22);
                        table.addActor(infoBtn);
                        infoBtn.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                Window.WindowStyle windowStyle;
                                if (rankDetailDialog == null) {
                                    windowStyle = new Window.WindowStyle();
                                    windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                    windowStyle.stageBackground = GameUtils.stageBackGround();
                                    rankDetailDialog = new RankDetailDialog("", windowStyle);
                                }
                                // Passes the entry's comma-separated hero, evolve and reinforce
                                // lists. An empty hero list leaves the detail dialog's previous
                                // content in place.
                                rankDetailDialog.init(rankData.getString("heros"), rankData.getString("evolves"), rankData.getString("reinforces"));
                                rankDetailDialog.show(getStage(), null);
                                // Centres the 750×200 detail dialog the same way as the admin
                                // dialog.
                                rankDetailDialog.setBounds(Assets.WIDTH / 2 - 750 / 2, Assets.HEIGHT / 2 - 200 / 2, 750, 200);
                            }
                        });
                        // Each entry takes a 400×100 cell and ends its own row, so entries stack
                        // vertically.
                        tableList.add(table).width(400).height(100).row();
                        idx++;
                    }
                } else {
                    // Shown when the parsed JSON has no children.
                    txt = new Label("No Rank Data", GameUtils.getLabelStyleNum1());
                    txt.setPosition(140, 220);
                    tableList.addActor(txt);
                }

            } catch (Exception ex) {

            }
        }

        // The rank list and the reward board are added as neighbouring cells in the same
        // content-table row, each 400 high.
        this.getContentTable().add(scrollPane).width(400).height(400).padTop(38);

        Table tableReward = new Table();
        tableReward.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_List_Board"))));
        this.getContentTable().add(tableReward).width(340).height(400).padTop(38);

        // The two arrays are read by the same index, so rewardCost needs at least as many entries
        // as rewardStr.
        String rewardStr[] = GameUtils.getRankStr();
        String rewardCost[] = GameUtils.getRankReward();

        Table tableTieredRewardAd = new Table().top();
        ScrollPane scrollPaneTieredRewardAd = new ScrollPane(tableTieredRewardAd, scrollPaneStyle);
        scrollPaneTieredRewardAd.setBounds(0, 20, 340, 355);

        // Each reward tier is one row: tier text, jewel icon, then the jewel amount.
        for (int i = 0; i < rewardStr.length; i++) {
            Label rewardStrTxt = new Label(rewardStr[i], GameUtils.getLabelStyleNum2());
            Label rewardCostTxt = new Label(rewardCost[i], GameUtils.getLabelStyleNum2());
            Image costImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));

            tableTieredRewardAd.add(rewardStrTxt).width(100).padLeft(20).padRight(100).padBottom(10);
            tableTieredRewardAd.add(costImg).width(30).height(30).padRight(10).padBottom(10);
            tableTieredRewardAd.add(rewardCostTxt).width(50).padBottom(10).row();
        }
        tableReward.addActor(scrollPaneTieredRewardAd);


        // Notice strip placed absolutely below the two panels, with an exclamation icon followed
        // by the localized text.
        Table boastTbl = new Table();
        boastTbl.setBounds(0, 68, 900, 30);

        Image boastImg = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
        boastTbl.add(boastImg).padRight(10);

        Label boastTxt = new Label(GameUtils.getLocaleStr("label.t029"), GameUtils.getLabelStyleDefaultTextKo2());
        boastTbl.add(boastTxt);

        this.getContentTable().addActor(boastTbl);
    }
}
