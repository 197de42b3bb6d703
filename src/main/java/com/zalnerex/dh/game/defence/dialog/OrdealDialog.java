/*
 * Shows the ordeal mode's round list and lets the player claim each round's reward, start an
 * ordeal run, or finish every cleared round at once. Rewards come from the "ordealTbl" JSON, and
 * claim state is kept per round in the "raid" table under an encrypted "ordeal" + round id. The
 * claim state, the remaining play count and the daily reset time live in DataManager, so the
 * buttons re-read them on each click. Once a day the reset time is checked against server time,
 * and the label shows a countdown to the next reset. When the player has not cleared wave 200,
 * init hides the play controls and the reward buttons stay disabled.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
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
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.screen.GameLodingScreen;
import com.zalnerex.dh.game.defence.screen.OrdealScreen;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class OrdealDialog extends WindowDialog {
    /**
     * Shared registry of open or cached dialogs keyed by name; claim handlers look up
     * "heroBookDialog", "heroDetailDialog" and "treasureDialog" here to refresh them after a
     * reward is granted.
     */
    private ObjectMap<String, WindowDialog> mapDialog;
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    public OrdealRewardDialog ordealRewardDialog;
    private ScrollPane scrollPane;
    private ImageButton playBtn;
    private ImageButton playFinishBtn;
    private Label timeLabel;
    private Label playCntLabel;
    ImageTextButton.ImageTextButtonStyle rankBtnStyle;

    /**
     * The "ordealTbl" node; its "reward" child maps round-number names to objects with "type",
     * "reward" and an optional "per".
     */
    private JsonValue ordealJson;
    private final int playLimit = 10;// 플레이 횟수 제한

    /**
     * Upper bound on playable rounds; the play and finish buttons refuse to start beyond it, and
     * the daily reset and scroll loops visit rank buttons 1..40.
     */
    private int ordealLastRoundLimit = 40;// 최대차수제한
    private boolean isLastRound = false;

    /**
     * Reused buffer and parser for the one-entry reward JSON built when a currency-type reward is
     * claimed; the buffer is cleared before each use.
     */
    StringBuffer jsonBuf = new StringBuffer();
    JsonReader json = new JsonReader();

    /**
     * Wall-clock millis of the last one-second tick in draw; show resets it to 0, so the first
     * frame after opening ticks at once.
     */
    private long checkTime = 0;//클라이언트시간
    /**
     * Estimated server time in millis, advanced by draw; 0 or less stops the countdown.
     */
    private long serverTime = 0;//서버시간
    /**
     * Server-time millis when the current daily cycle began, kept in DataManager; 0 means none has
     * been stored yet.
     */
    private long ordealTime = 0;//영웅의 시련 차수 갱신된 시간
    /**
     * Length of one cycle in seconds: 1 * 60 * 60 * 24 = 86400, compared against millisecond
     * differences divided by 1000.
     */
    private final int ordealCycle = 1 * 60 * 60 * 24;// 하루가 지났는지 체크


    private GdxGame gdxGame;

    /**
     * Builds only the fixed frame (exit button, title board, label and icon); the content is added
     * later by init, which needs the JSON loaded here.
     */
    public OrdealDialog(String  title, Window.WindowStyle windowStyle, GdxGame gdxGame, ObjectMap<String, WindowDialog> mapDialog) {
        super(title, windowStyle);
        this.gdxGame = gdxGame;
        this.mapDialog = mapDialog;
        exitBtn(600f, -110f);
        setModal(true);
        setMovable(false);
        setResizable(false);

        // Must be set before init runs, because init, the play button and the reward dialog all
        // read rounds and rewards from this node.
        ordealJson = DataManager.getInstance().getDefenceJson().get("ordealTbl");

        Image designImg1 = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_board_short"));
        designImg1.setBounds(190f, 530f, 280f, 70f);
        addActor(designImg1);

        Label designlabel = new Label(GameUtils.getLocaleStr("other.playOrdeal"), GameUtils.getLabelStyleDefaultTextKo());
        designlabel.setBounds(190f, 530f, 280f, 70f);
        designlabel.setAlignment(Align.center);
        addActor(designlabel);

        Image designImg2 = new Image(GameUtils.getAtlas("icon").findRegion("bronzeS"));
        designImg2.setBounds(210f, 542f, 50f, 50f);
        addActor(designImg2);
    }

    /**
     * Builds the scrollable reward list, the timer, and the play and finish buttons; each round
     * entry is named "tbl_" + round and its button "rankBtn_" + round so other methods can find
     * them with findActor.
     */
    @Override
    public void init() {
        Table contentTable = new Table();
        contentTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
        contentTable.setBounds(50f, 95f, 550f, 435f);

        TextureRegionDrawable contTextureDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));
        TextureRegionDrawable boxTextureDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_explanation")));

        // Kept as a field because showRewardTbl reuses the same style for its confirm button.
        rankBtnStyle = new ImageTextButton.ImageTextButtonStyle();
        rankBtnStyle.font = Assets.manager.get(Assets.font_05, BitmapFont.class);
        rankBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        rankBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        rankBtnStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        Table cont1Table = new Table();
        cont1Table.top().padTop(10f);
        scrollPane = new ScrollPane(cont1Table, new ScrollPane.ScrollPaneStyle());
        scrollPane.setBounds(15f, 25f, 520f, 380f);

        // Iterates rounds in the JSON's own order; the current round is read once here and reused
        // for the finish-button check further down.
        JsonValue rewardTbl = ordealJson.get("reward");
        JsonValue.JsonIterator jsonIter = rewardTbl.iterator();
        int ordealRound = DataManager.getInstance().getOrdealRound();
        while (jsonIter.hasNext()) {
            JsonValue arr = jsonIter.next();
            String round = arr.name;

            Table tbl = new Table();
            tbl.setName("tbl_" + round);
            tbl.setBackground(contTextureDrawable);

            // -- Head Icon
            Image headImg = new Image(GameUtils.getAtlas("gui").findRegion("COIN_UI_board"));
            headImg.setBounds(15f, 67f, 110f, 34f);
            Label label = new Label(round + " Round", GameUtils.getLabelStyleNum2());
            label.setAlignment(Align.center);
            label.setBounds(15f, 67f, 110f, 34f);

            tbl.addActor(headImg);
            tbl.addActor(label);

            Table table = new Table();
            table.setBounds(30f, 10f, 320f, 50f);

            // The one-letter type picks the icon; any unknown letter gets an empty Image so the
            // later addActor calls still have an actor.
            char type = arr.getChar("type");
            Image icon = null;

            if (type == 'G') {
                icon = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
            } else if (type == 'S') {
                icon = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
            } else if (type == 'J') {
                icon = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
            } else if (type == 'H') {
                // 영웅의황금상자(A등급과 B등급 영웅) :H
                icon = new Image(GameUtils.getAtlas("icon").findRegion("boxHero2"));
                icon.setSize(40, 37);
            } else if (type == 'I') {
                icon = new Image(GameUtils.getAtlas("icon").findRegion("item_chest"));
            } else if (type == 'A') {
                icon = new Image(GameUtils.getAtlas("icon").findRegion("item_chestA"));
            } else if (type == 'F') {
                icon = new Image(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone"));
            } else if (type == 'T') {
                icon = new Image(GameUtils.getAtlas("icon").findRegion("icon_treasure"));
            } else if (type == 'P') {// occupyStone
                icon = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
            } else {
                icon = new Image();
            }

            // Chest and hero-box icons sit 5 px further left than the currency icons, and the
            // treasure icon 10 px further left and 2 px lower.
            if (type == 'I' || type == 'A' || type == 'H') {
                icon.setPosition(10f, 10f);
            } else if (type == 'T') {
                icon.setPosition(5f, 8f);
            } else {
                icon.setPosition(15f, 10f);
            }

            Image closeImg = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Close_Gray"));
            closeImg.setPosition(68f, 10f);

            // Formats with grouping separators, so a reward of 12000 shows as "12,000".
            Label rewardLabel = new Label(String.format(Locale.KOREA, "%,d", arr.getInt("reward")), GameUtils.getLabelStyleNum1());
            rewardLabel.setBounds(120f, 10f, 150f, 30f);
            rewardLabel.setAlignment(Align.left);

            // Only rounds with a "per" value show the grade odds; with per = 30 the labels read
            // gradeN 70% and gradeM 30%.
            if (arr.has("per")) {
                Table perTbl = new Table().center();
                perTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Attendance_Counting_bg"))));
                perTbl.setBounds(200f, 3f, 115f, 65f);

                int per = arr.getInt("per");
                Label l1 = new Label(GameUtils.getLocaleStr("item.gradeN") + " " + (100 - per) + "%", GameUtils.getLabelStyleDefaultTextKo2());
                table.addActor(l1);
                Label l2 = new Label(GameUtils.getLocaleStr("item.gradeM") + " " + per + "%", GameUtils.getLabelStyleDefaultTextKo2());
                l2.setColor(.2f, .35f, 1f,1f);
                table.addActor(l2);
                perTbl.add(l1).padBottom(4f).row();
                perTbl.add(l2);

                table.addActor(perTbl);
            }

            table.addActor(icon);
            table.addActor(closeImg);
            table.addActor(rewardLabel);
            tbl.addActor(table);

            // Every button starts disabled with the not-acquired text; the block below enables it
            // only for claimable rounds.
            ImageTextButton rankBtn = new ImageTextButton(GameUtils.getLocaleStr("other.no.acquire"), rankBtnStyle);
            rankBtn.setName("rankBtn_" + round);
            rankBtn.setDisabled(true);

            rankBtn.setBounds(350f, 10f, 140f, 70f);
            tbl.addActor(rankBtn);

            // A round is claimable when wave 200 is cleared, the round is below the current ordeal
            // round, and its raid row is missing or has an empty clearTime; a non-empty clearTime
            // means it was already claimed, so it shows the acquired text.
            if (isCheckPlayBtn()) {
                if (ordealRound > Integer.parseInt(round)) {
                    try {
                        String chapter = "raid";
                        // The row id is the AES-encrypted string "ordeal" + round, matching the id
                        // written by the claim handler and by showRewardTbl.
                        DatabaseCursor cursor = DataManager.getInstance().getDataInfo(chapter, "clearTime", "id='" + EncryptUtils.getInstance().encryptAES("ordeal" + round) + "'");
                        if (cursor.next()) {
                            if (cursor.getString("clearTime").equals("")) {
                                rankBtn.setDisabled(false);
                            } else {
                                rankBtn.setDisabled(true);
                                rankBtn.setText(GameUtils.getLocaleStr("other.acquire"));
                            }
                        } else {
                            rankBtn.setDisabled(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    rankBtn.setDisabled(true);
                }
            }

            // Claims the reward of the round encoded in the button name; one listener class is
            // shared by all rounds, so the round is recovered from the name rather than captured.
            rankBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageTextButton btn = (ImageTextButton) actor;
                    final String name = btn.getName();
                    if (name == null) return;
                    try {
                        if (name != null && name.equals("")) {
                            return;
                        }

                        // Strips the prefix to get the round key, e.g. "rankBtn_7" becomes "7".
                        final String key = name.replaceAll("rankBtn_", "");
                        // Disabling before any database work means a second click during the claim
                        // cannot grant the reward twice.
                        btn.setDisabled(true);

                        JsonValue arr = rewardTbl.get(key);
                        if (arr == null) return;

                        String chapter = "raid";
                        String enRound = EncryptUtils.getInstance().encryptAES("ordeal" + key);
                        // The claim goes ahead only when the row exists and clearTime is empty;
                        // any other state ends the handler with the button left disabled.
                        DatabaseCursor cursor = DataManager.getInstance().getDataInfo(chapter, "clearTime", "id='"+enRound+"'");
                        if (cursor.next()) {
                            if (cursor.getString("clearTime").equals("")) {

                            } else {
                                return;
                            }
                        } else {
                            return;
                        }

                        // clearTime is written as "Y" before the reward is granted, so the round
                        // counts as claimed even if granting fails afterward.
                        btn.setText(GameUtils.getLocaleStr("other.acquire"));
                        DataManager.getInstance().updateDataInfo(chapter, "clearTime", "Y", enRound);

                        // 'I' and 'A' only roll an item here and continue below the if-chain; 'H'
                        // and every other type finish their work inside their branch and return.
                        char type = arr.getChar("type");
                        JsonValue retItem = null;
                        if (type == 'I') {
                            retItem = DataManager.getInstance().getRaidRandomItem(1, arr.getFloat("per"));
                        } else if (type == 'A') {
                            retItem = DataManager.getInstance().getAccessoryRandomItem(1, arr.getFloat("per"));
                        } else if (type == 'H') {
                            // Picks a random hero of grade A or B and adds the round's "reward"
                            // value to that hero's stored gradeExp, decrypting, summing and
                            // re-encrypting it.
                            char[] g = new char[]{'A', 'B'};
                            retItem = DataManager.getInstance().getRandomHero(g[0], g[1]);
                            String retItemName = retItem.name;
                            int exp = arr.getInt("reward");

                            DatabaseCursor cursor_ = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp", "id='" + GameUtils.encryptHeroId.get(retItemName) + "'");
                            if (cursor_.next()) {
                                String grade = EncryptUtils.getInstance().decryptAES(cursor_.getString("grade"));
                                int gradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor_.getString("gradeExp")));

                                // For example, a stored gradeExp of 150 and a reward of 50 are
                                // written back as the encryption of "200".
                                gradeExp += exp;
                                String enGradeExp = EncryptUtils.getInstance().encryptAES(Integer.toString(gradeExp));
                                DataManager.getInstance().updateHeroUpdate("gradeExp", enGradeExp, GameUtils.encryptHeroId.get(retItemName));
                            }

                            // Shows the summon dialog for the rolled hero, then refreshes the hero
                            // book entry if that dialog is cached.
                            if (mapDialog != null) {
                                ItemSummonDialog itemSummon = GameUtils.getItemSummonDialog(mapDialog);
                                itemSummon.init(retItem, exp,"");
                                itemSummon.show(getStage(), null);
                                itemSummon.setBounds(Assets.WIDTH / 2 - 300, 0F, 600F, 700F);
                            }

                            // The cast assumes the "heroBookDialog" entry, when present, is a
                            // HeroBookDialog.
                            HeroBookDialog heroBookDialog = (HeroBookDialog)mapDialog.get("heroBookDialog");
                            if (heroBookDialog != null) heroBookDialog.heroRefresh(retItemName);

                            return;
                        } else {// 무한의 돌, 공방의 돌, 점령의 돌, 점령의 돌,
                            // Currency-type rewards (gold, stones, jewels, treasure and the rest)
                            // are shown through a lazily created InfiniteRewardAgainDialog that is
                            // reused on later claims.
                            if (infiniteRewardAgainDialog == null) {
                                Window.WindowStyle windowDialogStyle = new Window.WindowStyle();
                                windowDialogStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                windowDialogStyle.stageBackground = GameUtils.stageBackGround();
                                infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowDialogStyle, mapDialog);
                            }

                            // Builds one-entry JSON; for type G and reward 500 it reads { "name" :
                            // "<heroReward text>", "reward" : [ {"type" : "G", "reward" : "500" }
                            // ] }.
                            jsonBuf.setLength(0);
                            jsonBuf.append("{ \"name\" : ").append("\"").append(GameUtils.getLocaleStr("other.heroReward")).append("\", \"reward\" : [ ");
                            jsonBuf.append("{\"type\" : \"").append(type).append("\", \"reward\" : \"").append(arr.getString("reward") + "\" } ");
                            jsonBuf.append(" ] }");

                            final StringBuffer innerJsonBuf1 = jsonBuf;
                            final JsonValue json1 = json.parse(innerJsonBuf1.toString());

                            // Mode 'O' and the zero counts are passed straight through to the
                            // reward dialog, which uses this JSON to show the reward.
                            infiniteRewardAgainDialog.init('O', json1, 0, 0, 0);
                            infiniteRewardAgainDialog.show(getStage(), null);
                            infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500F, 340F);

                            return;
                        }

                        // Only the item and accessory paths reach this point; a null roll grants
                        // nothing further.
                        if (retItem == null) return;

                        // Shows the rolled item through the shared item summon helper with mode
                        // 'I' and 'M'.
                        GameUtils.itemSummon(mapDialog, getStage(), 'I', 'M', retItem.name, "");

                        // The hero detail item list is refreshed only when that dialog is cached
                        // and its item table has been built.
                        if (mapDialog.get("heroDetailDialog") == null) {
                            return;
                        }

                        HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                        if (heroDetailDialog.itemMainTbl == null) {
                            return;
                        }

                        // Any failure while refreshing the detail view is ignored, so the claim
                        // itself is not undone.
                        try {heroDetailDialog.itemAllRefresh('A');} catch (Exception e) {}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Each round row is 520 by 90 with 10 px spacing; the second padBottom call overrides
            // the first.
            cont1Table.add(tbl).width(520f).height(90f).padBottom(2f).center().padBottom(10f).row();

        }

        contentTable.addActor(scrollPane);

        Image timerImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        timerImg.setPosition(260f, 68f);

        // Placeholder text until draw writes the countdown.
        timeLabel = new Label("00:00:00", GameUtils.getLabelStyleNum2());
        timeLabel.setAlignment(Align.center);
        timeLabel.setBounds(285f, 68f, 100f, 30f);

        addActor(timerImg);
        addActor(timeLabel);

        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        imageButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        playBtn = new ImageButton(imageButtonStyle);
        playBtn.setBounds(160f, 0f, 160f, 70f);
        // The denominator 10 is fixed text; the numerator is the remaining play count.
        playCntLabel = new Label("( " + DataManager.getInstance().getOrdealCnt() +" / 10 )", GameUtils.getLabelStyleNum2());
        playCntLabel.setColor(Color.GOLD);
        playCntLabel.setBounds(0f, 40f, 160f, 20f);
        playCntLabel.setAlignment(Align.center);
        playBtn.addActor(playCntLabel);
        Label playTextLabel = new Label(GameUtils.getLocale().get("other.play"), GameUtils.getLabelStyleDefaultTextKo());
        playTextLabel.setBounds(0f, 18f, 160f, 20f);
        playTextLabel.setAlignment(Align.center);
        playBtn.addActor(playTextLabel);
        addActor(playBtn);

        // With no plays left the button starts disabled; the daily reset in serverTimeRefresh
        // re-enables it.
        if (DataManager.getInstance().getOrdealCnt() <= 0) playBtn.setDisabled(true);
        else playBtn.setDisabled(false);

        // The count is re-read from DataManager on click, because it can change after init, for
        // example through the finish button.
        playBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                int ordealRound = DataManager.getInstance().getOrdealRound();

                // Rounds above 40 and an empty play count both end in the same "error.infiniteCnt"
                // toast.
                if (ordealRound <= ordealLastRoundLimit) {
                    if (DataManager.getInstance().getOrdealCnt() > 0) {
                        // If the orc death atlas is not loaded yet, the run goes through the
                        // loading screen in mode 'O'; otherwise it opens the ordeal screen
                        // directly.
                        if (!Assets.manager.isLoaded("image/monster/orcs/orcs6/die.atlas")) {
                            gdxGame.setScreen(new GameLodingScreen(gdxGame, 'O', ordealJson, ordealRound));
                        } else {
                            gdxGame.setScreen(new OrdealScreen(gdxGame, ordealJson, ordealRound));
                        }
                    } else {
                        // Toasts are taken from the libGDX pool and also recorded in
                        // GameUtils.poolArray.
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.infiniteCnt"), 2f);
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    }
                } else {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.infiniteCnt"), 2f);
                    getStage().addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                }
            }
        });

        // Runs after the player confirms finishing; the two rounds are re-read here so the range
        // matches the state at confirm time.
        final ChangeListener btnOkListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                try {
                    int lastRound = DataManager.getInstance().getLastOrdealRound();
                    int ordealRound = DataManager.getInstance().getOrdealRound();
                    // Nothing to finish when the last cleared round is below the current one.
                    if (lastRound < ordealRound) return;

                    // Finishes every round from the current one through the last cleared one,
                    // inclusive; with round 5 and last 8 it finishes 5, 6, 7 and 8.
                    for (int i = ordealRound; i <= lastRound; i++) {
                        DataManager.getInstance().finishOrdealRound(i);
                    }
                    // Finishing uses up all remaining plays, so the count drops to 0 and both
                    // buttons are disabled until the next daily reset.
                    DataManager.getInstance().setOrdealCnt(0);
                    playCntLabel.setText( "( 0 / 10 )");
                    playFinishBtn.setDisabled(true);
                    playBtn.setDisabled(true);

                    // Closes the shared confirm dialog before the reward dialog opens over this
                    // one.
                    GameUtils.commonOkDialog.hide(null);

                    // The reward dialog is created once and reused; it gets this dialog's scroll
                    // pane along with the JSON.
                    if (ordealRewardDialog == null) {
                        Window.WindowStyle windowDialogStyle = new Window.WindowStyle();
                        windowDialogStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        windowDialogStyle.stageBackground = GameUtils.stageBackGround();
                        ordealRewardDialog = new OrdealRewardDialog("", windowDialogStyle, mapDialog, ordealJson, scrollPane);
                    }
                    ordealRewardDialog.init();
                    ordealRewardDialog.show(getStage(), null);
                    ordealRewardDialog.setBounds(Assets.WIDTH / 2 - 275, Assets.HEIGHT / 2 - 250, 550f, 500F);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        // Shares the play button's style; it sits to the right of the play button.
        playFinishBtn = new ImageButton(imageButtonStyle);
        playFinishBtn.setBounds(330f, 0f, 160f, 70f);

        // Read once for the label; the label text is not updated later, though the click handler
        // re-reads the value.
        int lastRound = DataManager.getInstance().getLastOrdealRound();
        Label playFinishLabel = new Label("Clear Round " + lastRound, GameUtils.getLabelStyleNum2());
        playFinishLabel.setColor(Color.GOLD);
        playFinishLabel.setBounds(0f, 40f, 160f, 20f);
        playFinishLabel.setAlignment(Align.center);
        playFinishBtn.addActor(playFinishLabel);

        Label playFinishLabel2 = new Label(GameUtils.getLocale().get("other.nowFinish"), GameUtils.getLabelStyleDefaultTextKo());
        playFinishLabel2.setBounds(0f, 18f, 160f, 20f);
        playFinishLabel2.setAlignment(Align.center);
        playFinishBtn.addActor(playFinishLabel2);
        addActor(playFinishBtn);

        // Uses the round read at the top of init; the button is disabled when no plays remain,
        // nothing is cleared yet, or the current round is already past the last cleared one.
        if (DataManager.getInstance().getOrdealCnt() <= 0 || (lastRound <= 0) || (ordealRound > lastRound)) {
            playFinishBtn.setDisabled(true);
        }

        // Guards are rechecked on click against fresh DataManager values before the confirm dialog
        // opens with btnOkListener.
        playFinishBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                int ordealRound = DataManager.getInstance().getOrdealRound();
                if (ordealRound <= ordealLastRoundLimit) {
                    int lastRound = DataManager.getInstance().getLastOrdealRound();

                    // An empty play count or no cleared round at or above the current one gives
                    // the "error.useError" toast.
                    if (DataManager.getInstance().getOrdealCnt() <= 0 || (lastRound < ordealRound)) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.useError"), 2f);
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    } else {
                        SoundManager.getInstance().playSoundUiClick();
                        // The confirm message is formatted with the last cleared round number.
                        String message = GameUtils.getLocale().format("confirm.msg19",lastRound);

                        GameUtils.showCommonOkDialog(getStage(), 'R', btnOkListener, "", "", message);
                    }
                } else {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.infiniteCnt"), 2f);
                    getStage().addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                }

            }
        });

        // The content table is added to the dialog's content table; the timer and buttons were
        // added to the dialog itself.
        getContentTable().addActor(contentTable);

        // Below wave 200 the play controls and timer stay hidden and a backdrop with a "WAVE 200
        // CLEAR" banner takes their place.
        if (!isCheckPlayBtn()) {
            playBtn.setVisible(false);
            playFinishBtn.setVisible(false);
            timeLabel.setVisible(false);
            timerImg.setVisible(false);

            // The backdrop covers the 540 by 90 strip where the hidden buttons would sit.
            Image back = new Image(GameUtils.stageBackGround());
            back.setBounds(55f, 0f, 540f, 90f);
            getContentTable().addActor(back);


            Label l = new Label("WAVE 200 CLEAR", GameUtils.getLabelStyleNum1());
            l.setBounds(55f, 0f, 540f, 90f);
            l.setAlignment(Align.center);
            addActor(l);
        }
    }

    /**
     * Gate for every ordeal action: true only when the last cleared defence wave is at least 200.
     */
    public boolean isCheckPlayBtn() {
        int lastWave = DataManager.getInstance().getDefenceLastClearWave();
        return (lastWave >= 200) ? true : false;
    }

    /**
     * Plays the battle sound, then refuses to open while no server time is known; in that case it
     * shows a connection toast, asks for the server time again and returns null instead of a
     * dialog.
     */
    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSound("battle");

        if (GameUtils.serverTime == null) {
            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.connection"));
            GameUtils.effectStage.addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);

            GameUtils.getServieTime();
            return null;
        }

        // The dialog is shown first so that getStage works inside serverTimeRefresh, which may add
        // a progress dialog to the stage.
        final Dialog dialog = super.show(stage, action);
        try {
            // A failure here, such as a server time string that cannot be decrypted or parsed,
            // leaves the dialog open and shows "error.error01".
            serverTimeRefresh();
        } catch (Exception e) {
            e.printStackTrace();

            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.error01"));
            stage.addActor(toastMessage);
            GameUtils.poolArray.add(toastMessage);
        }

        // Resetting the tick time makes draw advance serverTime on its first frame.
        checkTime = 0;

        return dialog;
    }

    /**
     * Estimates current server time, starts the daily cycle if none is stored, and either fetches
     * fresh server time when a cycle has passed or scrolls the list to a useful round.
     */
    public void serverTimeRefresh() throws Exception {
        // Both stored values are AES-encrypted millisecond strings; decryption or parsing failures
        // are thrown to show.
        long _beginServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
        long _serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
        long tmpTm = TimeUtils.millis();
        // Adds the client time elapsed since the server time was taken; with server 1,000,000,
        // begin 500 and now 2,500 the estimate becomes 1,002,000.
        _serverTime += (tmpTm - _beginServerTime);

        // The cycle start is persisted; when none exists, the current estimate passed through the
        // "yyyy-MM-dd" conversion becomes the new start and is saved.
        ordealTime = DataManager.getInstance().getOrdealTime();
        if (ordealTime == 0) {
            ordealTime = GameUtils.getServerTimeConvert(_serverTime, "yyyy-MM-dd");
            DataManager.getInstance().setOrdealTime(ordealTime);
        }

        // Elapsed seconds since the cycle start; for 90,000,000 ms elapsed this is 90000, which is
        // at least 86400, so a new day has begun.
        long checkOrdealTime = (_serverTime - ordealTime) / 1000;
        // A passed cycle clears ordealTime, which keeps draw idle until the fetch below sets it
        // again.
        if (checkOrdealTime >= ordealCycle) {// 하루가 지났는지 체크
            ordealTime = 0L;
            // 현재시간을 서버에서 갱신 데이터 요청
            final ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
            progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
            getStage().addActor(progressBarDialog);

            // The network call runs on its own thread so the render thread does not block.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The helper's result is used as a millisecond string and is also stored
                        // as the new shared server time.
                        final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();// 밀리세컨
                        GameUtils.setServerTime(_serverTimeStr);
                        // UI and DataManager updates are posted back to the libGDX render thread,
                        // since scene2d actors must be changed there.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (GameUtils.progressBarDialog != null) {
                                        GameUtils.progressBarDialog.endMsg();
                                    }

                                    // A null result leaves serverTime and ordealTime unset, so
                                    // draw keeps the countdown idle.
                                    if (_serverTimeStr != null) {
                                        long _serverTime = Long.parseLong(_serverTimeStr);

                                        // Compares fresh server time against the stored cycle
                                        // start, not the local estimate.
                                        long checkOrdealTime = (_serverTime - DataManager.getInstance().getOrdealTime()) / 1000;
                                        if (checkOrdealTime >= ordealCycle) {// 하루가 지났는지 체크




                                            // Starts the new cycle at the converted current time
                                            // and persists it.
                                            ordealTime = GameUtils.getServerTimeConvert(_serverTime, "yyyy-MM-dd");
                                            DataManager.getInstance().setOrdealTime(ordealTime);

                                            // Resets rank buttons 1..40 to disabled and not
                                            // acquired; buttons whose round is missing from the
                                            // JSON are skipped.
                                            for (int i = 0; i < ordealLastRoundLimit; i++) {
                                                int r = i + 1;
                                                ImageTextButton tempBtn = findActor("rankBtn_" + r);
                                                if (tempBtn != null) {
                                                    tempBtn.setDisabled(true);
                                                    tempBtn.setText(GameUtils.getLocaleStr("other.no.acquire"));
                                                }
                                            }

                                            // Shows the count DataManager now reports after the
                                            // day change.
                                            if (playCntLabel != null) playCntLabel.setText( "( " +  DataManager.getInstance().getOrdealCnt() + " / 10 )");

                                            // The play button is enabled without checking the
                                            // count again.
                                            if (playBtn != null) playBtn.setDisabled(false);

                                            // The finish button is enabled only when a round has
                                            // been cleared.
                                            int lastRound = DataManager.getInstance().getLastOrdealRound();
                                            if (lastRound > 0 && playFinishBtn != null) {
                                                playFinishBtn.setDisabled(false);
                                            }
                                        } else {
                                            // No day has passed by server time, so the persisted
                                            // cycle start is restored.
                                            ordealTime = DataManager.getInstance().getOrdealTime();
                                        }

                                        // Setting serverTime here is what lets draw resume the
                                        // countdown.
                                        serverTime = _serverTime;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a failed fetch the progress dialog is closed and this dialog hides,
                        // because without server time no countdown can be shown.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (GameUtils.progressBarDialog != null) {
                                    GameUtils.progressBarDialog.endMsg();
                                }
                                hide(null);
                            }
                        });
                    }

                }
            });
            thread.start();
        } else {
            // Same day: keep the estimate and scroll the list.
            serverTime = _serverTime;
            //로비에서 진입시에는 진행 가능한 최하위 차수로 스크롤진행 clear한 차수에서 진행
            if (isCheckPlayBtn()) {
                // Scrolls to the first enabled rank button in round order, which is the lowest
                // claimable reward.
                boolean isCheck = false;
                for (int i = 0; i < ordealLastRoundLimit; i++) {
                    int r = i + 1;
                    ImageTextButton tempBtn = findActor("rankBtn_" + r);
                    if (tempBtn == null) continue;

                    // Disabled buttons are either not yet reachable or already claimed.
                    if (!tempBtn.isDisabled()) {
                        Actor actor = scrollPane.findActor("tbl_" + r);
                        // Brings a 520 by 340 area starting at that row's y into view.
                        if (actor != null) scrollPane.scrollTo(0f, actor.getY(), 520f, 340f);
                        isCheck = true;
                        break;
                    }
                }
                // With nothing to claim, scrolls to the current round, capped at 40; round 45
                // scrolls to row 40.
                if (!isCheck) {
                    int ordealRound = DataManager.getInstance().getOrdealRound();
                    // Rounds up to 40 map to themselves.
                    int r = (ordealRound >= ordealLastRoundLimit) ? ordealLastRoundLimit : ordealRound;
                    Actor actor = scrollPane.findActor("tbl_" + r);
                    if (actor != null) scrollPane.scrollTo(0f, actor.getY(), 520f, 340f);
                }
            }
        }

    }

    /**
     * Grants in one pass every unclaimed reward of rounds 1 through lastRound + 1, marks them
     * claimed, and lays out a 4-column grid of what was received with a confirm button.
     */
    public void showRewardTbl() {
        Table table = new Table();
        table.setBounds(0, 0f, 650f, 600f);

        Table mainTable = new Table();
        mainTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board"))));
        mainTable.setBounds(100f, 175f, 450f, 300f);
        table.addActor(mainTable);

        Table mainTable2 = new Table();
        ScrollPane scrollPane_ = new ScrollPane(mainTable2, new ScrollPane.ScrollPaneStyle());
        scrollPane_.setBounds(5f, 20f, 440f, 260f);

        mainTable.addActor(scrollPane_);

        // Insertion order keeps the grid in round order; item, accessory, hero and treasure
        // rewards get one entry per round via a counter suffix, while other types are summed under
        // their letter.
        LinkedHashMap<String, Integer> rewardMap = new LinkedHashMap<String, Integer>();

        int idx = 0;
        int idx2 = 0;
        int idx3 = 0;
        int idx4 = 0;

        // The loop range comes from DataManager's last cleared round.
        int lastRound = DataManager.getInstance().getLastOrdealRound();

        try {
            // Only rounds whose row exists with an empty clearTime are granted; claimed or missing
            // rows are skipped.
            for (int i = 0; i <= lastRound; i++) {
                int r = i + 1;
                String round = Integer.toString(r);

                String chapter = "raid";
                String enRound = EncryptUtils.getInstance().encryptAES("ordeal" + round);
                DatabaseCursor cursor = DataManager.getInstance().getDataInfo(chapter, "clearTime", "id='" + enRound + "'");
                if (cursor.next()) {
                    if (cursor.getString("clearTime").equals("")) {

                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

                // The matching list button switches to acquired so the list agrees with the
                // database.
                ImageTextButton btn = findActor("rankBtn_" + round);
                if (btn != null) {
                    btn.setDisabled(true);
                    btn.setText(GameUtils.getLocaleStr("other.acquire"));
                }

                // The round is marked claimed before its JSON entry is read, so a round with no
                // JSON entry is still marked but grants nothing.
                DataManager.getInstance().updateDataInfo(chapter, "clearTime", "Y", enRound);

                // Round keys in the JSON are plain numbers as strings, e.g. "3".
                final JsonValue arr = ordealJson.get("reward").get(round);
                if (arr == null) continue;

                // 'I' and 'A' store their grade odds ("per"); 'H' and 'T' store their "reward"
                // value.
                String type = arr.getString("type");
                if (type.equals("I")) {
                    rewardMap.put(type + idx, arr.getInt("per"));// 아이템
                    idx++;
                } else if (type.equals("A")) {
                    rewardMap.put(type + idx2, arr.getInt("per"));// 장신구
                    idx2++;
                } else if (type.equals("H")) {
                    rewardMap.put(type + idx3, arr.getInt("reward"));// 영웅
                    idx3++;
                } else if (type.equals("T")) {
                    rewardMap.put(type + idx4, arr.getInt("reward"));// 랜덤아이템의상자
                    idx4++;
                } else {
                    // Summing merges currencies: two gold rounds of 100 and 250 leave one "G"
                    // entry of 350.
                    int reward = arr.getInt("reward");

                    if (rewardMap.get(type) != null) {
                        rewardMap.put(type, rewardMap.get(type) + reward);
                    } else {
                        rewardMap.put(type, reward);
                    }
                }

            }

            GameUtils.Log("rewardMap" + rewardMap.size() + " map=>" + rewardMap);
            // Each map entry becomes one grid cell and is granted while the cell is built.
            Set<String> uKeySetIter = rewardMap.keySet();
            Iterator<String> iter = uKeySetIter.iterator();//Iterator타입으로 바꿔줌.

            boolean isItem = false;
            boolean isTreasure = false;
            int igIdx = 1;
            // img stays null for item, accessory and hero entries, which add their own images to
            // the cell.
            while (iter.hasNext()) {
                Image img = null;

                Table flag = new Table();

                String key = iter.next();
                int val = rewardMap.get(key);

                // The stored value is the grade odds passed to the random item roll, as in the
                // list's claim handler.
                if (key.startsWith("I")) {
                    JsonValue jsonValue = null;
                    // A null roll leaves an empty cell and grants nothing.
                    jsonValue = DataManager.getInstance().getRaidRandomItem(1, val);
                    if (jsonValue != null) {
                        // The cell background comes from the rolled item's grade, e.g. "item" +
                        // itemGrade.
                        flag.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + jsonValue.getChar("itemGrade")))));

                        Image img_ = new Image(GameUtils.getAtlas("item").findRegion(jsonValue.name));
                        img_.setBounds(10f, 5f, 70f, 70f);
                        flag.addActor(img_);

                        GameUtils.itemSummon(null, getStage(), 'I', 'M', jsonValue.name, "");
                        isItem = true;
                    }
                } else if (key.startsWith("A")) {
                    JsonValue jsonValue = null;
                    jsonValue = DataManager.getInstance().getAccessoryRandomItem(1, val);
                    if (jsonValue != null) {
                        flag.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + jsonValue.getChar("itemGrade")))));

                        Image img_ = new Image(GameUtils.getAtlas("item").findRegion(jsonValue.name));
                        img_.setBounds(10f, 5f, 70f, 70f);
                        flag.addActor(img_);

                        GameUtils.itemSummon(null, getStage(), 'I', 'M', jsonValue.name, "");
                        isItem = true;
                    }


                } else if (key.startsWith("H")) {
                    // Same hero grant as the list's claim handler: a random A or B hero gains the
                    // reward as gradeExp, then the hero book refreshes.
                    JsonValue jsonValue = null;
                    char[] g = new char[]{'A', 'B'};
                    jsonValue = DataManager.getInstance().getRandomHero(g[0], g[1]);
                    if (jsonValue != null) {
                        flag.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel_" + jsonValue.getChar("gradeType")))));

                        String retItemName = jsonValue.name;

                        Image heroIcon = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + retItemName));
                        heroIcon.setBounds(5f, 5f, 80f, 80f);
                        flag.addActor(heroIcon);

                        Label label_ = new Label(String.format(Locale.KOREA, "%,d", val), GameUtils.getLabelStyleNum2());
                        label_.setBounds(0f, 0f, 90f, 20f);
                        label_.setAlignment(Align.center);
                        flag.addActor(label_);

                        // The hero row is found by the encrypted id for the hero's name; if the
                        // row is missing, only the cell is shown.
                        DatabaseCursor cursor_ = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp", "id='" + GameUtils.encryptHeroId.get(retItemName) + "'");
                        if (cursor_.next()) {
                            String grade = EncryptUtils.getInstance().decryptAES(cursor_.getString("grade"));
                            int gradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor_.getString("gradeExp")));

                            gradeExp += val;
                            String enGradeExp = EncryptUtils.getInstance().encryptAES(Integer.toString(gradeExp));
                            DataManager.getInstance().updateHeroUpdate("gradeExp", enGradeExp, GameUtils.encryptHeroId.get(retItemName));
                        }
                        // Unlike the claim handler, this lookup runs without a null check on
                        // mapDialog.
                        HeroBookDialog heroBookDialog = (HeroBookDialog)mapDialog.get("heroBookDialog");
                        if (heroBookDialog != null) heroBookDialog.heroRefresh(retItemName);
                    }

                } else {
                    // Currency cells share an empty-board background and add the value to the
                    // player's stock through DataManager.
                    flag.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));

                    if (key.equals("J")) {
                        img = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
                        DataManager.getInstance().setJewel(true, val);
                    } else if (key.equals("G")) {
                        img = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
                        DataManager.getInstance().setGold(true, val);
                    } else if (key.equals("S")) {
                        img = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
                        DataManager.getInstance().setStone(true, val);
                    } else if (key.equals("F")) {
                        img = new Image(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone"));
                        DataManager.getInstance().setInfiniteStone(true, val);
                    } else if (key.equals("P")) {
                        img = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
                        DataManager.getInstance().setOccupyStone(true, val);
                    } else if (key.startsWith("T")) {
                        // Each treasure entry picks one of the eight treasure items at random and
                        // credits it with the entry's reward through QuestManager.
                        String itemName = "I0" + MathUtils.random(1,8);// item = I01~I08
                        img = new Image(GameUtils.getAtlas("treasure").findRegion(itemName));
                        img.setSize(30f, 30f);

                        // The amount comes from the round's "reward" field.
                        QuestManager.getInstance().updateTreasureItemMonster(itemName, val);
                        isTreasure = true;
                    }

                    // Only keys handled above get an icon and amount label; an unknown type leaves
                    // an empty cell.
                    if (img != null) {
                        img.setPosition(30f, 40f);
                        flag.addActor(img);

                        Label rewardLabel = new Label(String.format(Locale.KOREA, "%,d", val), GameUtils.getLabelStyleNum2());
                        rewardLabel.setBounds(0f, 5f, 90f, 20f);
                        rewardLabel.setAlignment(Align.center);
                        // Gold amounts are drawn slightly smaller, at scale 0.92.
                        if (key.equals("G")) rewardLabel.setFontScale(.92f);
                        flag.addActor(rewardLabel);
                    }
                }

                // Ends a row after every fourth cell; cells 4, 8 and 12 call row(), the others add
                // 6 px of right padding.
                if (igIdx % 4 == 0) {
                    mainTable2.add(flag).width(90f).height(80f).row();
                } else {
                    mainTable2.add(flag).width(90f).height(80f).padRight(6f);
                }

                igIdx++;
            }

            // Refreshes shared text displays once after all currencies are added.
            TextManager.getInstance().refreshAll();

            // The item list of the hero detail dialog refreshes only if at least one item or
            // accessory was granted and its table exists.
            if (isItem) {
                if (mapDialog.get("heroDetailDialog") == null) {
                } else {
                    HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                    if (heroDetailDialog.itemMainTbl == null) {
                    } else {
                        try {heroDetailDialog.itemAllRefresh('A');} catch (Exception e) {}
                    }
                }
            }

            // After a treasure grant the cached treasure dialog is dropped from the registry, so a
            // later lookup by that key finds nothing.
            if (isTreasure) {
                if (mapDialog.get("treasureDialog") == null) {
                } else {
                    TreasureDialog dialog = (TreasureDialog)mapDialog.get("treasureDialog");
                    // The entry is removed only if it is non-null.
                    if (dialog != null) mapDialog.remove("treasureDialog");
                }
            }


            // Adds the confirm button with the shared rank style at the bottom of the panel.
            ImageTextButton rankBtn = new ImageTextButton(GameUtils.getLocaleStr("other.confirm"), rankBtnStyle);
            rankBtn.setBounds(255f, 105f, 140f, 65f);
            table.addActor(rankBtn);
            rankBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                }
            });

            // The whole panel is added over the dialog's existing content.
            getContentTable().addActor(table);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the dialog, then advances the estimated server time and writes the time left in the
     * current cycle as HH:MM:SS.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // No countdown until server time is known and a cycle start is set.
        if (GameUtils.serverTime == null) return;
        // serverTimeRefresh and the reset path set these to 0 while a fresh time is pending.
        if (serverTime <= 0 || ordealTime <= 0) return;

        // Adds one second at most once per second of wall-clock time.
        if (System.currentTimeMillis() - checkTime > TimeUnit.SECONDS.toMillis(1)) {
            checkTime = System.currentTimeMillis();
            serverTime += 1000;
        }

        // Elapsed seconds of the cycle, e.g. 3,600,000 ms elapsed gives 3600.
        long checkOrdealTime = (serverTime - ordealTime) / 1000;
        // Past a full cycle the dialog hides itself; zeroing serverTime stops the countdown until
        // the next show.
        if (checkOrdealTime > ordealCycle) {// 하루가 지났는지 체크
            serverTime = 0;
            hide(null);
            return;
        }

        // Seconds left; 86400 - 3600 = 82800.
        long serverTime_ = ordealCycle - checkOrdealTime;
        // 82800 gives 23 hours, 0 minutes and 0 seconds; 3725 gives 1 hour, 2 minutes and 5
        // seconds.
        long hour_ = serverTime_ / 60 / 60;//시,
        long minute_ = (serverTime_ % 3600) / 60;//분
        long second_ = (serverTime_ % 3600) % 60;//초

        String strHour = Long.toString(hour_);
        String strMinute = Long.toString(minute_);
        String strSecond = Long.toString(second_);
        // Pads each part to two digits, so 3725 seconds shows as "01:02:05".
        String remainTime = ((hour_ < 10) ? "0" + hour_ : strHour) + ":" + ((minute_ < 10) ? "0" + minute_ : strMinute) + ":" + ((second_ < 10) ? "0" + second_ : strSecond);
        timeLabel.setText(remainTime);
    }
}
