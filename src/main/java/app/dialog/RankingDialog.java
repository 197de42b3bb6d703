/*
 * Builds and shows a ranking popup: a wooden board holding the player's own rank summary, a
 * scrollable leaderboard of ranked players and a scrollable reward table. The constructor sets up
 * the board, the close button and closing on outside clicks. populate() then fetches or reuses the
 * cached rank summary and rank list through UiHelper, parses them and adds every label, image and
 * pane to the content table. Both fetches share a ten-minute cache window measured from
 * UiHelper.nextResetTime. show() refreshes the player-count label each time the dialog appears,
 * and that label exists only after populate() has run.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.SaveData;
import util2.Clock;
import util2.DataNode;
import util2.JsonReader;

public class RankingDialog extends BaseDialog {
    @SuppressWarnings("unused")
    private boolean refreshed = false;
    /**
     * Wooden board behind the content; the click listener also uses its bounds to decide whether a
     * click landed on the board.
     */
    Table boardTable;
    /**
     * Created in populate() and filled in show(), so it stays null until populate() has been
     * called.
     */
    Label playerCountLabel;

    public RankingDialog(String title, WindowStyle windowStyle) {
        super(title, windowStyle);

        boardTable = new Table();
        boardTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood2"))));
        boardTable.setBounds(50, 40, 800, 550);
        this.getContentTable().addActor(boardTable);

        this.addCloseButton(847.f, -108.f);
        // Clicks that land on the dialog itself and fall outside the board's rectangle close the
        // dialog.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the dialog count; clicks on buttons, labels or other
                // child actors are ignored here.
                if (event.getTarget() instanceof RankingDialog) {
                    // The click is inside when x is in (boardX, boardX+width] and y is in (boardY,
                    // boardY+height]. With bounds (50, 40, 800, 550), a click at (300, 200) is
                    // inside and returns, while one at (20, 200) falls through to hide.
                    if (x > boardTable.getX() && x <= boardTable.getX() + boardTable.getWidth() && y > boardTable.getY() && y <= boardTable.getY() + boardTable.getHeight()) {
                        return;
                    }

                    hide(null);
                }
            }
        });
    }
    /**
     * Must run before show() for the player-count label to exist. The summary is requested before
     * the rank list, so the first call reaches the list branch with nextResetTime still unset and
     * sets it there.
     */
    public void populate(boolean isYesterday){

        this.refreshed = isYesterday;

        // Row backgrounds for the leaderboard: three for the top three places and the fourth for
        // every later place.
        TextureAtlas.AtlasRegion tex = UiHelper.getAtlas("gui").findRegion("TITLE1st_grade");
        TextureRegion goldDawable1stRegion = new TextureRegion(tex);
        TextureRegionDrawable goldDrawable1st = new TextureRegionDrawable(goldDawable1stRegion);

        TextureAtlas.AtlasRegion tex2 = UiHelper.getAtlas("gui").findRegion("TITLE2nd_grade");
        TextureRegion silverDawable2ndRegion = new TextureRegion(tex2);
        TextureRegionDrawable goldDrawable2nd = new TextureRegionDrawable(silverDawable2ndRegion);

        TextureAtlas.AtlasRegion tex3 = UiHelper.getAtlas("gui").findRegion("TITLE3rd_grade");
        TextureRegion bronzeDrawable3rdRegion = new TextureRegion(tex3);
        TextureRegionDrawable goldDrawbal3td = new TextureRegionDrawable(bronzeDrawable3rdRegion);

        TextureAtlas.AtlasRegion tex4 = UiHelper.getAtlas("gui").findRegion("TITLE4th_grade");
        TextureRegion lastDrawable4thRegion = new TextureRegion(tex4);
        TextureRegionDrawable lastDrawbal4td = new TextureRegionDrawable(lastDrawable4thRegion);

        ImageButton.ImageButtonStyle searchBtnStyle = new ImageButton.ImageButtonStyle();
        TextureAtlas.AtlasRegion searchUpTR = UiHelper.getAtlas("icon").findRegion("Simple_ICON_BTN_Search_Yellow");
        TextureRegion searchUpNT = new TextureRegion(searchUpTR);
        searchBtnStyle.up = new TextureRegionDrawable(searchUpNT);
        TextureAtlas.AtlasRegion searchDwTR = UiHelper.getAtlas("icon").findRegion("Simple_ICON_BTN_Search_Pressed");
        TextureRegion searchDwNT = new TextureRegion(searchDwTR);
        searchBtnStyle.down = new TextureRegionDrawable(searchDwNT);

        TextureAtlas.AtlasRegion dropboxTR = UiHelper.getAtlas("gui").findRegion("dropbox_C-board");
        Image dropboxImg = new Image(dropboxTR);
        dropboxImg.setBounds(80f, 505f, 390f, 60f);
        this.getContentTable().addActor(dropboxImg);

        TextureAtlas.AtlasRegion goldTR = UiHelper.getAtlas("icon").findRegion("trophy_icon");
        Image goldImage = new Image(goldTR);
        goldImage.setPosition(90f, 512f);
        this.getContentTable().addActor(goldImage);

        // If reading the token throws, the fetches below go ahead with an empty token.
        String accessToken = "";
        try {
            accessToken = SaveData.getInstance().getAccessToken();
        }catch (Exception e) {

        }

        long syncServerTime = UiHelper.getElapsedServerTime();
        String rankingTxt = "";
        // A user with an empty id counts as a guest. Guests skip the summary fetch, so their rank
        // shows "-" and their level and time stay blank.
        boolean isGuestUser = SaveData.getInstance().getUserId().equals("");

        String curRank = "-";
        String curStgLv = "";
        String curPlayTime = "";
        if(!isGuestUser) {
            // The summary is cached in UiHelper.bannerCode. It is fetched once when the cache is
            // empty, and fetched again once 600 seconds have passed since nextResetTime.
            if (UiHelper.bannerCode == null) {
                rankingTxt = UiHelper.user.fetchRankSummary('P',accessToken, syncServerTime);
                UiHelper.bannerCode = rankingTxt;
            }else{
                // Clock.now() is divided by 1000, so it is read as milliseconds. For example, a
                // difference of 725000 gives 725 seconds, which is at least 600, so the summary is
                // fetched again.
                long _time = (Clock.now() - UiHelper.nextResetTime) / 1000L; // 마지막 조회 후 10분이 지나면 다시 조회
                if(_time>=600) {
                    rankingTxt = UiHelper.user.fetchRankSummary('P',accessToken, syncServerTime);
                }else {
                    rankingTxt = UiHelper.bannerCode;
                    // The cached summary can still be null here, and "-" then stands in so the
                    // split below has a non-empty string.
                    if(rankingTxt == null) rankingTxt = "-";
                }
            }

            // The summary is a comma-separated string. Field 0 is the player count, 1 is the
            // player's rank, 3 is the stage level and 4 is the play time in milliseconds. Field 2
            // is not read.
            if(!rankingTxt.equals("")) {
                String[] split = rankingTxt.split(",");
                int userCount = SaveData.getInstance().getScore();
                // The locally saved score must be positive before any summary field is parsed. A
                // non-numeric field 0 or 1 throws here, and nothing in this method catches it.
                if (userCount > 0) {
                    int curUserCount = Integer.parseInt(split[0]);
                    if(curUserCount>0) {
                        int curRankValue = Integer.parseInt(split[1]);
                        // Ranks up to 50 are shown as a number with "th", for example "7th".
                        // Larger ranks become a percentage of the player count.
                        if (curRankValue <= 50) {
                            curRank = curRankValue + "th";
                        } else {
                            // For example, rank 150 among 1000 players gives (100 / 1000) * 100 =
                            // 10, shown as "10%". The fraction is cut off, not rounded.
                            float per = ((float) (curRankValue - 50) / curUserCount) * 100f;
                            curRank = (int) per + "%";
                        }

                        curStgLv = split[3];
                        curPlayTime = split[4];
                    }
                }
            }
        }


        // The header labels sit at fixed positions on the dropbox strip: rank on the left, name
        // and player count stacked in the middle, level and time stacked on the right.
        Label.LabelStyle rankStyle = UiHelper.getValueLabelStyle();
        Label myRank = new Label(curRank,rankStyle);
        myRank.setBounds(150f,512f,200f,40f);
        this.getContentTable().addActor(myRank);


        String userNm = SaveData.getInstance().getUserNm();
        Label.LabelStyle rankStyle2 = UiHelper.getCaptionLabelStyle();
        Label myNm = new Label(userNm,rankStyle2);
        myNm.setBounds(180f,523f,200f,40f);
        myNm.setAlignment(Align.center);
        this.getContentTable().addActor(myNm);

        Label.LabelStyle rankStyle3 = UiHelper.getValueLabelStyle();
        playerCountLabel = new Label("",rankStyle3);
        playerCountLabel.setBounds(180f,502f,200f,40f);
        playerCountLabel.setAlignment(Align.center);
        playerCountLabel.setColor(Color.GOLDENROD);
        this.getContentTable().addActor(playerCountLabel);

        Label.LabelStyle myStageStyle = UiHelper.getSubLabelStyle();
        Label myStageLv = new Label("",myStageStyle);
        myStageLv.setBounds(415f,523f,40f,40f);
        myStageLv.setAlignment(Align.center);
        myStageLv.setColor(Color.GOLD);
        this.getContentTable().addActor(myStageLv);

        Label.LabelStyle myStageStyle3 = UiHelper.getSubLabelStyle();
        Label myTime = new Label("",myStageStyle3);
        myTime.setBounds(415f,502f,40f,40f);
        myTime.setAlignment(Align.center);
        myTime.setColor(Color.GRAY);
        this.getContentTable().addActor(myTime);

        // Level and time are filled only when the summary supplied both fields. The milliseconds
        // become seconds with one decimal, so "83456" shows as "83.5s".
        if(!curStgLv.equals("") && !curPlayTime.equals("")) {
            myStageLv.setText("Lv " + curStgLv);
            myTime.setText(String.format(Locale.KOREA,"%.1f",(float)Float.parseFloat(curPlayTime)/1000f) + "s");
        }

        // Reward button drawn over a coin board, with its caption taken from the bundle key
        // "other.reward". No listener is attached to it.
        ImageTextButton.ImageTextButtonStyle rewardStyle = new ImageTextButton.ImageTextButtonStyle();
        rewardStyle.font = AssetLoader.defaultFont;
        TextureAtlas.AtlasRegion rewardBG = UiHelper.getAtlas("gui").findRegion("COIN_UI_board");
        TextureRegion rewardBGN = new TextureRegion(rewardBG);
        rewardStyle.up = new TextureRegionDrawable(rewardBGN);

        String text = UiHelper.getBundle().get("other.reward");
        ImageTextButton btnReward = new ImageTextButton(text,rewardStyle);
        btnReward.setBounds(580f,510f,140f,35f);
        this.getContentTable().addActor(btnReward);


        // Leaderboard rows are stacked top-down in this table inside a scroll pane with an empty
        // style, so the pane draws no background or scrollbar images.
        Table buttomTable = new Table().top();
        ScrollPane.ScrollPaneStyle spStyle = new ScrollPane.ScrollPaneStyle();
        ScrollPane rankingPane = new ScrollPane(buttomTable, spStyle);

        String accountKey = null;
        // The rank list is cached in UiHelper.accountKey. Only this first fetch writes
        // nextResetTime, the clock that both the summary and the list compare against. Unlike the
        // summary, the list is fetched for guests too.
        if(UiHelper.accountKey == null){

            UiHelper.nextResetTime = Clock.now();
            accountKey = UiHelper.user.fetchRankList('P', accessToken, syncServerTime);
            UiHelper.accountKey = accountKey;
        }else{
            long _time = (Clock.now() - UiHelper.nextResetTime) / 1000L; // 마지막 조회 후 10분이 지나면 다시 조회
            // After ten minutes a fresh list is fetched for this display, but UiHelper.accountKey
            // and nextResetTime keep their earlier values.
            if(_time>=600) {
                accountKey = UiHelper.user.fetchRankList('P',accessToken, syncServerTime);
            }else {
                accountKey = UiHelper.accountKey;
            }
        }


        // The list is parsed as JSON whose children are the ranked entries, in display order. Any
        // parse or field-access exception is swallowed, which leaves the pane with no rows or only
        // the rows built before the failure.
        if(accountKey != null) {

            JsonReader jsonReader = new JsonReader();
            try {
                DataNode jsonData= jsonReader.parse(accountKey);
                DataNode.JsonIterator rankElements = jsonData.iterator();
                // idx is the 1-based place of the current entry and chooses its background, medal
                // and number label.
                int idx = 1;
                // An empty result shows a fixed "No Rank Data" label inside the list table instead
                // of any rows.
                if(jsonData.childCount>0) {
                    while (rankElements.hasNext()) {
                        DataNode element = rankElements.next();
                        Table rankTable = new Table();

                        if (idx == 1)
                            rankTable.setBackground(goldDrawable1st);
                        else if (idx == 2)
                            rankTable.setBackground(goldDrawable2nd);
                        else if (idx == 3)
                            rankTable.setBackground(goldDrawbal3td);
                        else
                            rankTable.setBackground(lastDrawbal4td);

                        // Places 1 to 3 get the atlas regions "rank1" to "rank3", each with its
                        // own x offset. Later places get a generic badge with the place number
                        // drawn on it.
                        if (idx < 4) {
                            TextureAtlas.AtlasRegion rankTR = UiHelper.getAtlas("gui").findRegion("rank" + idx);
                            Image rankImage = new Image(rankTR);
                            if (idx == 1)
                                rankImage.setPosition(11f, 8f);
                            else if (idx == 2)
                                rankImage.setPosition(9f, 8f);
                            else
                                rankImage.setPosition(15f, 8f);

                            rankTable.addActor(rankImage);
                        } else {
                            TextureAtlas.AtlasRegion rankEtc = UiHelper.getAtlas("gui").findRegion("rankEtc");
                            Image rankOtherImage = new Image(rankEtc);
                            rankOtherImage.setPosition(13f, 9f);
                            rankTable.addActor(rankOtherImage);

                            String firstRank3rd = "" + idx;
                            Label.LabelStyle hintStyleRank = UiHelper.getHintLabelStyle();
                            Label rankOtherNumber = new Label(firstRank3rd, hintStyleRank);
                            rankOtherNumber.setColor(Color.BLACK);
                            // Two-digit places move the number 6 units to the left so it stays
                            // centred on the badge. For example, place 12 is drawn at x 40, while
                            // place 9 is drawn at x 46.
                            if (idx >= 10) {
                                rankOtherNumber.setPosition(40f, 37f);
                            } else
                                rankOtherNumber.setPosition(46f, 37f);


                            rankTable.addActor(rankOtherNumber);
                        }

                        // Each entry must provide userNm, round, playTime and score. A missing or
                        // mistyped field throws and ends the loop through the catch below.
                        String nickNameStr = element.getString("userNm");
                        Label.LabelStyle rankStyle4nd = UiHelper.getCaptionLabelStyle();
                        Label rankName = new Label(nickNameStr, rankStyle4nd);
                        rankName.setBounds(105f, 53f, 200f, 20f);
                        rankName.setAlignment(Align.center);
                        rankTable.addActor(rankName);

                        String stageLv = "Lv " + element.getString("round");
                        Label.LabelStyle rankStyle4lv = UiHelper.getSubLabelStyle();
                        Label rankStgLv = new Label(stageLv, rankStyle4lv);
                        rankStgLv.setBounds(340f, 50f, 40f, 20f);
                        rankStgLv.setAlignment(Align.center);
                        rankStgLv.setColor(Color.GOLD);
                        rankTable.addActor(rankStgLv);

                        // playTime is in milliseconds. For example, 61234 becomes 61.2 with one
                        // decimal, shown as "61.2s".
                        float tempTime = element.getFloat("playTime")/1000f;
                        String playTime =  String.format(Locale.KOREA,"%.1f",tempTime) + "s";
                        Label.LabelStyle rankStyle4time = UiHelper.getSubLabelStyle();
                        Label rankTime = new Label(playTime, rankStyle4time);
                        rankTime.setBounds(340f, 25f, 40f, 20f);
                        rankTime.setAlignment(Align.center);
                        rankTime.setColor(Color.GRAY);
                        rankTable.addActor(rankTime);

                        // The score is grouped by thousands, so 1234567 shows as "1,234,567".
                        String scoreStr = String.format(Locale.KOREA, "%,d", element.getLong("score"));
                        Label.LabelStyle rankScore = UiHelper.getValueLabelStyle();
                        Label rankNumber = new Label(scoreStr, rankScore);
                        rankNumber.setBounds(105f, 24f, 200f, 20f);
                        rankNumber.setAlignment(Align.center);
                        rankNumber.setColor(Color.GOLDENROD);
                        rankTable.addActor(rankNumber);

                        // Each entry takes a 400 by 100 cell on its own row of the scrolling
                        // table.
                        buttomTable.add(rankTable).width(400f).height(100f).row();
                        idx++;
                    }
                }else{
                    Label.LabelStyle warningRankStyle = UiHelper.getSubLabelStyle();
                    Label warnigRank = new Label("No Rank Data",warningRankStyle);
                    warnigRank.setPosition(140f,220f);
                    buttomTable.addActor(warnigRank);
                }
            }catch (Exception e){

            }
        }

        // The leaderboard pane and the reward board are added as cells of the content table's
        // layout, side by side, 400 and 340 wide, both 400 high.
        this.getContentTable().add(rankingPane).width(400f).height(400f).padTop(38f);

        Table rewardTable = new Table();
        TextureAtlas.AtlasRegion rewardTR = UiHelper.getAtlas("gui").findRegion("Item_List_Board");
        TextureRegion rewardNT = new TextureRegion(rewardTR);
        rewardTable.setBackground(new TextureRegionDrawable(rewardNT));

        // 보상 리스트
        this.getContentTable().add(rewardTable).width(340f).height(400f).padTop(38f);

        // The names and scores are parallel arrays. The loop runs over the names, so scores must
        // have at least as many entries.
        String[] rewards = UiHelper.getRankNames();
        String[] scores = UiHelper.getRankScores();

        Table _buttomTable = new Table().top();
        Actor rewardPane = new ScrollPane(_buttomTable, spStyle);
        rewardPane.setBounds(0f, 20f, 340f, 355f);

        for(int i=0; i<rewards.length; i++){
            String rwdBalance = rewards[i];
            Label.LabelStyle rwdStyle = UiHelper.getValueLabelStyle();
            Label rewardBalance = new Label(rwdBalance, rwdStyle);

            String _rwdBalance = scores[i];
            Label.LabelStyle _rwdStyle = UiHelper.getValueLabelStyle();
            Label _rewardBalance = new Label(_rwdBalance, _rwdStyle);

            TextureAtlas.AtlasRegion rewardTW = UiHelper.getAtlas("icon").findRegion("occupyStone");
            Image rewardTWImage = new Image(rewardTW);


            // Each reward row has three columns: the name, an occupyStone icon and the score, with
            // 10 units of space below.
            _buttomTable.add(rewardBalance).width(100f).padLeft(20f).padRight(100f).padBottom(10f);
            _buttomTable.add(rewardTWImage).width(30f).height(30f).padRight(10f).padBottom(10f);
            _buttomTable.add(_rewardBalance).width(50f).padBottom(10f).row();
        }

        rewardTable.addActor(rewardPane);

        // Strip across the dialog with a yellow exclamation icon followed by the localized text
        // "label.t029".
        Table infoTable = new Table();
        infoTable.setBounds(0,68,900,30);

        TextureAtlas.AtlasRegion warningTR = UiHelper.getAtlas("icon").findRegion("Exclamation_mark_yellow");
        Image warningActor = new Image(warningTR);
        infoTable.add(warningActor).padRight(10f);

        String rewardInfo = UiHelper.localize("label.t029");
        Label.LabelStyle labelStyle = UiHelper.getCaptionLabelStyle();
        Label rwdInfoTxt = new Label(rewardInfo,labelStyle);
        infoTable.add(rwdInfoTxt);
        this.getContentTable().addActor(infoTable);

    }
    /**
     * The player-count label is refreshed from SaveData's score every time the dialog is shown,
     * grouped by thousands, for example 12345 shows as "12,345". Nothing happens if populate()
     * never ran.
     */
    @Override
    public Dialog show(Stage stage, Action action) {
        Dialog dialog = super.show(stage, action);
        if(playerCountLabel != null)
            playerCountLabel.setText(String.format(Locale.KOREA,"%,d",SaveData.getInstance().getScore()));
        return dialog;
    }
}
