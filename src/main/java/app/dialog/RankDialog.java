/*
 * Builds the ranking dialog. A wooden board shows the player's own rank, name and boss score at
 * the top, a scrollable leaderboard on the left and a list of rank reward values on the right. The
 * constructor sets up the board, the close button and outside-click dismissal once. rebuild then
 * fills the content table from a rank string and a JSON board fetched through UiHelper.user, or
 * reuses copies cached in static UiHelper fields while fewer than 600 seconds have passed since
 * UiHelper.lastClaimTime. Each leaderboard row can open a shared HeroSlotDialog, and in editable
 * mode a shared UserInfoDialog; both are created on first click.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.util.Clock;
import app.util.DataNode;
import app.util.DataNode.JsonIterator;
import app.util.JsonReader;
import game.audio.SaveData;

public class RankDialog extends BaseDialog {
    /**
     * Created on the first hero-button click in any row and then reused, so every row shows its
     * slots in this one instance.
     */
    public HeroSlotDialog heroDialog;
    /**
     * Created on first use by the per-row user button, which exists only when rebuild was called
     * with editable set to true.
     */
    public UserInfoDialog userDialog;

    /**
     * Read by the row loop in rebuild to decide whether the user button is added; it changes only
     * when rebuild is called.
     */
    private boolean editable = false;
    /**
     * Wooden backdrop whose bounds also define the area where clicks do not close the dialog.
     */
    Table board;

    public RankDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);

        board = new Table();
        board.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood2"))));
        // Placed absolutely at (50, 40) with an 800 by 550 size; the outside-click check reads
        // these same values, so moving or resizing the board also moves the area that keeps the
        // dialog open.
        board.setBounds(50, 40, 800, 550);
        getContentTable().addActor(board);


        addCloseButton(847, -108);


        // 다이얼로그 바깥 클릭 시 종료
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof RankDialog) { // 현재 다이얼로그에 클릭한 경우에만
                    // Left and bottom edges are exclusive and right and top edges inclusive, so a
                    // click exactly at board.getX() still closes the dialog.
                    if (x > board.getX() && x <= board.getX() + board.getWidth() && y > board.getY() && y <= board.getY() + board.getHeight())
                        return; // 보드 내부를 클릭한 경우에는 종료하지 않음

                    hide(null);
                }
            }
        });
    }

    /**
     * Fills the content table with the header, leaderboard, reward list and footer; the flag given
     * here decides whether rows get the user-info button.
     */
    public void rebuild(boolean editable) {
        this.editable = editable;
        // The first three ranks get their own plates and every later rank shares the fourth; these
        // drawables are built once per rebuild and shared by all rows.
        TextureRegionDrawable RankPlate1 = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE1st_grade")));
        TextureRegionDrawable RankPlate2 = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE2nd_grade")));
        TextureRegionDrawable RankPlate3 = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE3rd_grade")));
        TextureRegionDrawable RankPlate4 = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE4th_grade")));
        // One style shared by the user button and the hero button on every row.
        ImageButton.ImageButtonStyle heroButtonStyle = new ImageButton.ImageButtonStyle();
        heroButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Simple_ICON_BTN_Search_Yellow")));
        heroButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Simple_ICON_BTN_Search_Pressed")));

        Image messageBox = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_C-board"));
        messageBox.setBounds(80, 505, 390, 60);
        getContentTable().addActor(messageBox);
        Image trophy = new Image(UiHelper.getAtlas("icon").findRegion("trophy_icon"));
        trophy.setPosition(90, 512);
        getContentTable().addActor(trophy);

        long serverTime = UiHelper.getElapsedServerTime(); // Get server standard elapsed time.
        String userRank = "-";

        // The rank lookup runs only for a non-empty user id; otherwise userRank stays "-".
        if (!SaveData.getInstance().getUserId().equals("")) {
            String queryRankRlt;
            // The first lookup stores its result in UiHelper.shopCode. Later calls reuse that
            // string unless at least 600 seconds have passed since UiHelper.lastClaimTime; for
            // example, 599999 ms elapsed gives 599 after integer division, so the cache is still
            // used.
            if (UiHelper.shopCode == null) {
                queryRankRlt = UiHelper.user.queryRank('D', "", serverTime);
                UiHelper.shopCode = queryRankRlt;
            } else {
                if ((Clock.now() - UiHelper.lastClaimTime) / 1000 >= 600) // 10 Minute
                    queryRankRlt = UiHelper.user.queryRank('D', "", serverTime);
                else
                    queryRankRlt = UiHelper.shopCode;
            }

            // An empty result leaves userRank at "-".
            if (!queryRankRlt.equals("")) {
                // The string is read as comma-separated values: the total number of ranked players
                // first, then the player's position. A player whose boss score is not positive
                // keeps "-".
                String[] strs = queryRankRlt.split(",");
                if (SaveData.getInstance().getBossScore() > 0) {
                    int total = Integer.parseInt(strs[0]);
                    if (total > 0) {
                        // For example, r = 30 shows "30th"; r = 150 with total 1000 gives (150 -
                        // 50) / 1000 * 100 = 10, shown as "10%".
                        int r = Integer.parseInt(strs[1]);
                        // 50위 이내는 순위, 그 밖은 백분율로 표시
                        userRank = r <= 50 ? r + "th" : (int) ((r - 50) / (float) total * 100) + "%";
                    }
                }
            }

        }


        // Own rank, name and formatted score are placed by absolute bounds over the message box,
        // beside the trophy icon.
        Label uRank = new Label(userRank, UiHelper.getValueLabelStyle());
        uRank.setBounds(150, 512, 200, 40);
        getContentTable().addActor(uRank);

        Label uNameStatusLabel = new Label(SaveData.getInstance().getUserNm(), UiHelper.getCaptionLabelStyle());
        uNameStatusLabel.setBounds(180, 523, 200, 40);
        uNameStatusLabel.setAlignment(Align.center);
        getContentTable().addActor(uNameStatusLabel);

        // The %,d format with the Korean locale groups digits with commas, so 1234567 renders as
        // "1,234,567"; each leaderboard score uses the same format.
        Label uTotalRp = new Label(String.format(Locale.KOREA, "%,d", SaveData.getInstance().getBossScore()), UiHelper.getValueLabelStyle());
        uTotalRp.setBounds(180, 502, 200, 40);
        uTotalRp.setAlignment(Align.center);
        uTotalRp.setColor(Color.GOLDENROD);
        getContentTable().addActor(uTotalRp);


        ImageTextButton.ImageTextButtonStyle rewardButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        rewardButtonStyle.font = AssetLoader.defaultFont;
        rewardButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("COIN_UI_board")));
        ImageTextButton rewardButton = new ImageTextButton(UiHelper.getBundle().get("other.reward"), rewardButtonStyle);
        rewardButton.setBounds(580, 510, 140, 35);
        getContentTable().addActor(rewardButton);


        // Rank Scroller
        Table rankMinTable = new Table().top();
        // An empty ScrollPaneStyle supplies no background or scrollbar drawables; the same style
        // object is reused for the reward scroller below.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        ScrollPane rankScroller = new ScrollPane(rankMinTable, scrollPaneStyle);
        String json = null;
        // Uses the same caching as the rank string, but the copy is held in UiHelper.sessionKey.
        // Only this first-load path stamps UiHelper.lastClaimTime, which starts the 600-second
        // window that both lookups compare against.
        if (UiHelper.sessionKey == null) {
            UiHelper.lastClaimTime = Clock.now();
            json = UiHelper.user.queryRankBoard('D', "", serverTime); // Current ranking query
            UiHelper.sessionKey = json;
        } else {
            if ((Clock.now() - UiHelper.lastClaimTime) / 1000 >= 600) // 10분
                json = UiHelper.user.queryRankBoard('D', "", serverTime);
            else
                json = UiHelper.sessionKey;
        }

        // A null board skips the list entirely and leaves the scroller empty.
        if (json != null) {
            JsonReader reader = new JsonReader();
            try {
                // Any exception during parsing or row building is swallowed. Rows added before the
                // failure stay, and the rest of the dialog is still built.
                final DataNode jsonData = reader.parse(json);

                JsonIterator iter = jsonData.iterator();
                // Entries are shown in the order the parsed array yields them, numbered from 1.
                if (jsonData.size > 0) {
                    int rank = 1;
                    while (iter.hasNext()) {
                        final DataNode entry = iter.next();
                        Table partRow = new Table();
                        if (rank == 1) {
                            partRow.setBackground(RankPlate1);
                        } else if (rank == 2) {
                            partRow.setBackground(RankPlate2);
                        } else if (rank == 3) {
                            partRow.setBackground(RankPlate3);
                        } else {
                            partRow.setBackground(RankPlate4);
                        }

                        // The top three ranks use their own medal images, each at a slightly
                        // different x offset; later ranks draw a generic frame with the number on
                        // top.
                        if (rank < 4) {
                            Image rankIcon = new Image(UiHelper.getAtlas("gui").findRegion("rank" + rank));
                            if (rank == 1) {
                                rankIcon.setPosition(11, 8);
                            } else if (rank == 2) {
                                rankIcon.setPosition(9, 8);
                            } else {
                                rankIcon.setPosition(15, 8);
                            }
                            partRow.addActor(rankIcon);
                        } else {
                            // 프레임 아이콘
                            Image rankIcon = new Image(UiHelper.getAtlas("gui").findRegion("rankEtc"));
                            rankIcon.setPosition(13, 9);
                            partRow.addActor(rankIcon);
                            // 순위숫자
                            Label rankNum = new Label("" + rank, UiHelper.getHintLabelStyle());
                            rankNum.setColor(Color.BLACK);
                            // Two-digit numbers start 6 pixels further left so they sit roughly
                            // centered in the frame.
                            if (rank >= 10) rankNum.setPosition(40, 37);
                            else rankNum.setPosition(46, 37);

                            partRow.addActor(rankNum);
                        }
                        // 유저 이름
                        Label L2 = new Label(entry.getString("userNm"), UiHelper.getCaptionLabelStyle());
                        L2.setBounds(105, 53, 200, 20);
                        L2.setAlignment(Align.center);
                        partRow.addActor(L2);
                        // 점수
                        Label L3 = new Label(String.format(Locale.KOREA, "%,d", entry.getLong("score")), UiHelper.getValueLabelStyle());
                        L3.setBounds(105, 24, 200, 20);
                        L3.setAlignment(Align.center);
                        L3.setColor(Color.GOLDENROD);
                        partRow.addActor(L3);

                        // The user button sits at x 280, left of the hero button at 330, and is
                        // added only in editable mode.
                        if (this.editable) {
                            ImageButton bossButton = new ImageButton(heroButtonStyle);
                            bossButton.setPosition(280, 22);
                            bossButton.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    // Clicking does nothing for entries without a userId.
                                    if (!entry.has("userId")) return;

                                    // The window style is built only on first creation; later
                                    // clicks just retarget the existing dialog with a new user id.
                                    if (userDialog == null) {
                                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                                        windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                                        windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood")));
                                        windowStyle.stageBackground = UiHelper.getBlackDrawable();

                                        userDialog = new UserInfoDialog("", windowStyle);
                                    }
                                    userDialog.setUserId(entry.getString("userId"));
                                    userDialog.show(getStage(), null);
                                    // setBounds runs after show and centers a 1100 by 600 dialog
                                    // on the design resolution: x is designWidth / 2 - 550, y is
                                    // designHeight / 2 - 300.
                                    userDialog.setBounds(AssetLoader.designWidth / 2 - 550, AssetLoader.designHeight / 2 - 300, 1100, 600);
                                }
                            });
                            partRow.addActor(bossButton);
                        }

                        ImageButton buttonHero = new ImageButton(heroButtonStyle);
                        buttonHero.setPosition(330, 22);
                        partRow.addActor(buttonHero);
                        buttonHero.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                // This dialog gets no window background, only the dark stage
                                // backdrop, unlike the user dialog.
                                if (heroDialog == null) {
                                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                                    windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                                    windowStyle.stageBackground = UiHelper.getBlackDrawable();

                                    heroDialog = new HeroSlotDialog("", windowStyle);
                                }
                                // Passes the entry's heros, evolves and reinforces strings
                                // straight through; because the dialog is reused, each click
                                // replaces the slots shown for the previous row.
                                heroDialog.setSlots(entry.getString("heros"), entry.getString("evolves"), entry.getString("reinforces"));
                                heroDialog.show(getStage(), null);
                                // Centered as a 750 by 200 box on the design resolution, computed
                                // the same way as the user dialog.
                                heroDialog.setBounds(AssetLoader.designWidth / 2 - 375, AssetLoader.designHeight / 2 - 100, 750, 200);
                            }
                        });
                        // Each row takes a 400 by 100 cell, matching the scroller's 400 by 400
                        // size, so four rows fill the view and any more scroll.
                        rankMinTable.add(partRow).width(400).height(100).row();

                        // Numbering follows iteration order, not any rank field inside the entry.
                        rank++;
                    }
                } else {
                    // An empty array shows a fixed message placed absolutely inside the table.
                    Label rbl = new Label("No Rank Data", UiHelper.getSubLabelStyle());
                    rbl.setPosition(140, 220);
                    rankMinTable.addActor(rbl);
                }
            } catch (Exception ignored) {
            }
        }

        // The leaderboard scroller and the reward board become two cells of the content table's
        // row, side by side, both 400 tall and pushed down by 38.
        getContentTable().add(rankScroller).width(400).height(400).padTop(38);


        // 아이템 테이블
        Table itemWrapper = new Table();
        TextureRegionDrawable rewardInfo = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Item_List_Board")));
        itemWrapper.setBackground(rewardInfo);
        getContentTable().add(itemWrapper).width(340).height(400).padTop(38);
        // RewardItem is indexed by the same i as RewardList, so it must hold at least as many
        // entries, or the loop throws ArrayIndexOutOfBoundsException.
        String[] RewardList = UiHelper.getRankNames();
        String[] RewardItem = UiHelper.getSecondaryStageValues();

        Table packOneTable = new Table().top();
        ScrollPane itemScroller = new ScrollPane(packOneTable, scrollPaneStyle);
        // The scroller is positioned absolutely inside the 400-tall wrapper, leaving 20 pixels
        // below it and 25 above.
        itemScroller.setBounds(0, 20, 340, 355);

        // Each rank name gets one three-cell row: the name, a jewel icon and the reward value.
        for (int i = 0; i < RewardList.length; i++) {
            Label LabelPart = new Label(RewardList[i], UiHelper.getValueLabelStyle());
            Label LabelReward = new Label(RewardItem[i], UiHelper.getValueLabelStyle());
            Image im = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
            packOneTable.add(LabelPart).width(100).padLeft(20).padRight(100).padBottom(10);
            packOneTable.add(im).width(30).height(30).padRight(10).padBottom(10);
            packOneTable.add(LabelReward).width(50).padBottom(10).row();
        }
        itemWrapper.addActor(itemScroller);


        // The footer spans the full 900 width at y 68 and holds a warning icon and a localized
        // notice.
        Table buttomTable = new Table();
        buttomTable.setBounds(0, 68, 900, 30);
        buttomTable.add(new Image(UiHelper.getAtlas("icon").findRegion("Exclamation_mark_yellow"))).padRight(10);
        buttomTable.add(new Label(UiHelper.localize("label.t029"), UiHelper.getCaptionLabelStyle()));
        getContentTable().addActor(buttomTable);
    }
}
