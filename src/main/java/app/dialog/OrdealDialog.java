/*
 * Builds a modal dialog for a daily "ordeal" mode. It shows one reward row per entry of the stage
 * table's "ordealTbl.reward" node inside a scroll pane, a play button that opens a round screen, a
 * clear button that marks every round up to the last cleared one in one step, and a countdown to
 * the daily reset. Rows are named "tbl_N" and their buttons "rankBtn_N", so later code can find
 * them by round number for claiming, resetting and scrolling. show() needs a server time token
 * before it calls checkDailyReset(). That method either resets the day, confirmed by a server time
 * fetched on a background thread and applied on the render thread, or scrolls to the first row
 * that can still be claimed. draw() advances elapsedMillis once per second and shows how long is
 * left of the day that starts at dayBaseMillis.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import app.monster2.MonsterLoadingScreen;
import app.monster2.RoundResultScreen;
import core2.Time;
import db.QueryException;
import db.QueryResult;
import game.audio.SaveData;
import game.audio.SoundManager;
import ui.AppContext;
import util2.Clock;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;
import util2.Pools;

/**
 * The header is built in the constructor and the reward list and buttons in onBuild(); each of
 * checkDailyReset() and draw() reads fields set there.
 */
public class OrdealDialog extends BaseDialog {

    private ImageButton playButton;
    private ImageButton clearButton;
    /**
     * Shows the remaining plays as "( count / 10 )". The clear confirmation and the daily reset
     * both rewrite it.
     */
    private Label roundLabel;
    /**
     * Holds "00:00:00" until draw() first writes the remaining time.
     */
    private Label timerLabel;

    /**
     * Created on the first claim of a reward that is not of type I, A or H, then reused for later
     * claims.
     */
    public RewardDialog rewardDialog;
    /**
     * Created the first time the clear confirmation runs; onBuild() is called on it again on every
     * later use.
     */
    public RaidRewardDialog roundClearDialog;
    private ScrollPane rankScroll;

    ImageTextButton.ImageTextButtonStyle buttonStyle;
    Table rankTable;

    private final int maxRankSlots = 10;

    /**
     * Upper bound on round numbers. Play and clear refuse when the saved round is above it, and
     * the reset and scroll loops probe rankBtn_1 through rankBtn_40.
     */
    private int rankCount = 40;
    private boolean finished = false;


    /**
     * Reused buffer for the reward JSON; it is cleared with setLength(0) before each claim.
     */
    StringBuffer rewardJson = new StringBuffer();
    JsonReader jsonParser = new JsonReader();

    /**
     * Wall-clock time of the last one-second tick in draw(). show() sets it to zero so the first
     * draw ticks at once.
     */
    private long lastTickMillis = 0L;
    /**
     * Estimated current server time in milliseconds. checkDailyReset() seeds it and draw() adds
     * 1000 per tick; while it is zero the countdown is not drawn.
     */
    private long elapsedMillis = 0L;
    /**
     * Start of the current ordeal day, normalized to a date. Setting it to zero pauses the
     * countdown while a reset is being confirmed.
     */
    private long dayBaseMillis = 0L;

    /**
     * One day in seconds: 86400.
     */
    private final int SECONDS_PER_DAY = 24 * 60 * 60;

    private AppContext gameScreen;
    private DialogRegistry<String, BaseDialog> dialogs;

    /**
     * Read once at construction. Its "reward" child is keyed by round number, and the node itself
     * is handed to the round screens and to RaidRewardDialog.
     */
    private DataNode ordealTable;

    /**
     * Builds only the fixed header (close button, title board, title text and icon); onBuild()
     * adds everything else.
     */
    public OrdealDialog(String title, WindowStyle windowStyle, AppContext gameScreen, DialogRegistry<String, BaseDialog> dialogs) {
        super(title, windowStyle);

        this.gameScreen = gameScreen;
        this.dialogs = dialogs;

        addCloseButton(600, -110);

        setModal(true);
        setMovable(false);
        setResizable(false);

        // Taken from the shared SaveData stage table, so every later lookup in this dialog reads
        // the same node.
        ordealTable = SaveData.getInstance().getStageTable().child("ordealTbl");

        // The board image and the title label below use the same bounds, so the text sits centered
        // on the board.
        Image icon = new Image(UiHelper.getAtlas("gui").findRegion("TITLE_board_short"));
        icon.setBounds(190, 530, 280, 70);
        addActor(icon);

        Label titleLabel = new Label(UiHelper.localize("other.playOrdeal"), UiHelper.getBoldLabelStyle());
        titleLabel.setBounds(190, 530, 280, 70);
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);

        Image icon2 = new Image(UiHelper.getAtlas("icon").findRegion("bronzeS"));
        icon2.setBounds(210, 542, 50, 50);
        addActor(icon2);
    }

    @Override
    public void onBuild() {

        rankTable = new Table();
        // Fixed wooden board holding the scroll pane. The closing click listener uses its bounds
        // to ignore clicks inside it.
        rankTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood2"))));
        rankTable.setBounds(50, 95, 550, 435);

        TextureRegionDrawable textBoard2 = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Contents_board2")));
        TextureRegionDrawable nameBoard = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Item_explanation")));

        // One style shared by every row's claim button: normal, pressed and disabled textures with
        // an 18 px font.
        buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont18Path, BitmapFont.class);
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        // Holds one row per reward entry, stacked from the top inside the scroll pane.
        final Table contentTable = new Table();
        contentTable.top().padTop(10);
        rankScroll = new ScrollPane(contentTable, new ScrollPane.ScrollPaneStyle());
        rankScroll.setBounds(15, 25, 520, 380);

        // Position and size of each row's info area relative to the row.
        final int innerWidth = 320;
        final int innerHeight = 50;
        final int innerY = 10;
        final int infoX = 30;

        // Also captured by each row's listener, which looks up the pressed round's entry in it.
        DataNode rewardTable = ordealTable.child("reward");

        DataNode.JsonIterator it = rewardTable.iterator();
        Actor actor1 = null;
        Table mainTable1 = null;
        Table mainTable2 = null;
        Table infoTable = null;
        String round = null;
        int roundInt = 0;

        // Read once before the loop. Rows whose round is below this value count as cleared when
        // their claim state is decided.
        int ordealRound = SaveData.getInstance().getOrdealRound();

        // Each child of the reward node becomes one row. Its name is the round number as a string,
        // used in the actor names and parsed as an int.
        while(it.hasNext()) {

            DataNode reward = it.next();
            round = reward.name;

            mainTable1 = new Table();
            // The "tbl_" name lets checkDailyReset() find this row in the scroll pane to scroll to
            // it.
            mainTable1.setName("tbl_"+round);
            mainTable1.setBackground(textBoard2);

            Actor board = new Image(UiHelper.getAtlas("gui").findRegion("COIN_UI_board"));
            board.setBounds(15, 67, 110, 34);
            Label nameLabel = new Label(round + " Round", UiHelper.getValueLabelStyle());
            nameLabel.setAlignment(Align.center);
            nameLabel.setBounds(15, 67, 110, 34);
            mainTable1.addActor(board);
            mainTable1.addActor(nameLabel);

            infoTable = new Table();
            infoTable.setBounds(infoX, innerY, innerWidth, innerHeight);

            // The one-letter type picks the reward icon. A type not listed gets an empty Image so
            // later positioning still works.
            char type = reward.charValue("type");

            if (type == 'G')
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
            else if (type == 'S')
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
            else if (type == 'J')
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
            else if (type == 'H') {
                // The hero box texture is shrunk to 40x37 to fit the row.
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("boxHero2"));
                actor1.setSize(40, 37);
            }
            else if (type == 'I')
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("item_chest"));
            else if (type == 'A')
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("item_chestA"));
            else if (type == 'F')
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone"));
            else if (type == 'T')
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("icon_treasure"));
            else if (type == 'P')
                actor1 = new Image(UiHelper.getAtlas("icon").findRegion("occupyStone"));
            else
                actor1 = new Image();

            // Chest and hero icons sit at (10,10), the treasure icon at (5,8), and all others at
            // (15,10).
            if (type == 'I' || type == 'A' || type == 'H')
                actor1.setPosition(10, 10);
            else if (type == 'T')
                actor1.setPosition(5, 8);
            else
                actor1.setPosition(15, 10);

            // Small separator icon at x 68, between the reward icon and the amount.
            Actor aliance = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Close_Gray"));
            aliance.setPosition(68, 10);

            // Formats the amount with grouping separators for the Korean locale, e.g. 12500
            // becomes "12,500".
            Label amount = new Label(String.format(Locale.KOREA, "%,d", reward.intValue("reward")), UiHelper.getSubLabelStyle());
            amount.setBounds(120, innerY, 150, 30);
            amount.setAlignment(Align.left);

            // A "per" value adds a two-line chance box. Grade N gets 100 - per and grade M gets
            // per, e.g. per 30 shows N 70% and M 30%.
            if (reward.has("per")) {

                mainTable2 = new Table().center();
                mainTable2.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Attendance_Counting_bg"))));
                mainTable2.setBounds(200, 3, 115, 65);

                int per = reward.intValue("per");

                Label perN = new Label(UiHelper.localize("item.gradeN") + " " + (100 - per) + "%", UiHelper.getCaptionLabelStyle());
                // Each label is added here, then moved into mainTable2 by the add() calls below,
                // because a scene2d actor has only one parent.
                infoTable.addActor(perN);
                Label perM = new Label(UiHelper.localize("item.gradeM") + " " + per + "%", UiHelper.getCaptionLabelStyle());
                perM.setColor(0.2f, 0.35f, 1f, 1f);
                infoTable.addActor(perM);

                mainTable2.add(perN).padBottom(4).row();
                mainTable2.add(perM);
                infoTable.addActor(mainTable2);
            }

            infoTable.addActor(actor1);
            infoTable.addActor(aliance);
            infoTable.addActor(amount);

            mainTable1.addActor(infoTable);

            // Every row starts disabled and labeled "not acquired"; the checks below decide
            // whether it becomes claimable.
            ImageTextButton rankBtn = new ImageTextButton(UiHelper.localize("other.no.acquire"), buttonStyle);
            // The round is encoded in the button name. The listener strips "rankBtn_" to recover
            // it, and the reset loop finds the button by it.
            rankBtn.setName("rankBtn_" + round);
            rankBtn.setDisabled(true);
            rankBtn.setBounds(350, 10, 140, 70);
            mainTable1.addActor(rankBtn);

            // Only when the mode is unlocked, and only rounds below the saved round are queried.
            // For example, with ordealRound 5, rounds 1 to 4 are checked and 5 and up stay
            // disabled.
            if(isOrdealUnlocked()) {
                roundInt = Integer.parseInt(round);
                if (ordealRound > roundInt) {
                    try {

                        // Claim state is kept in the "raid" table under the encrypted id
                        // "ordeal"+round. An empty clearTime or no row enables the button; a
                        // non-empty clearTime means the reward was taken, so the label changes to
                        // "acquired".
                        QueryResult result = SaveData.getInstance().queryHero("raid", "clearTime", "id='" + CryptoHelper.getInstance().encrypt("ordeal" + round) + "'");

                        if (result.next()) {
                            String clearTime = result.getString("clearTime");
                            if (clearTime.equals("")) {
                                rankBtn.setDisabled(false);
                            } else {
                                rankBtn.setDisabled(true);
                                rankBtn.setText(UiHelper.localize("other.acquire"));
                            }
                        } else {
                            rankBtn.setDisabled(false);
                        }

                    } catch (Exception e) {
                        // If the query fails, the button stays in its disabled default state.
                        e.printStackTrace();
                    }
                } else {
                    rankBtn.setDisabled(true);
                }
            }

            // Claims this row's reward. The steps are: re-check the saved state, mark the claim,
            // then grant a reward that depends on the type.
            rankBtn.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageTextButton btn = (ImageTextButton) actor;
                    String btnName = btn.getName();
                    try {

                        String ordealRound = null;

                        if (btnName != null) {

                            if (!btnName.equals("")) {

                                // Recovers the round string, e.g. "rankBtn_12" gives "12".
                                ordealRound = btnName.replaceAll("rankBtn_", "");
                                // Disabled before any check, so a second press cannot run the
                                // claim again; no return path below enables it again.
                                btn.setDisabled(true);

                                DataNode ordealTbl = rewardTable.child(ordealRound);
                                // Stops when the reward table has no entry with that name.
                                if (ordealTbl == null) {
                                    return;
                                }

                                String ordealRoundEnc = CryptoHelper.getInstance().encrypt("ordeal" + ordealRound);

                                // Re-reads clearTime because the state may have changed since
                                // build. Without a row, result.next() is false and nothing is
                                // granted.
                                QueryResult result = SaveData.getInstance().queryHero("raid", "clearTime", "id='" + ordealRoundEnc + "'");

                                if (result.next()) {

                                    String clearTime = result.getString("clearTime");
                                    if (!clearTime.equals("")) {
                                        return;
                                    }

                                    btn.setText(UiHelper.localize("other.acquire"));

                                    // The round is marked "Y" before the reward is granted.
                                    SaveData.getInstance().updateWhere("raid", "clearTime", "Y", ordealRoundEnc);

                                    char type = ordealTbl.charValue("type");
                                    DataNode released = null;
                                    if (type == 'I') {
                                        released = SaveData.getInstance().pickRandomHero(1, ordealTbl.floatValue("per"));
                                    } else if (type == 'A') {
                                        released = SaveData.getInstance().pickArmoryItem(1, ordealTbl.floatValue("per"));
                                    } else if (type == 'H') {
                                        DataNode rarityRelease = SaveData.getInstance().pickHeroByGrade('A', 'B');
                                        String heroIdHash = rarityRelease.name;
                                        int rewardCount = ordealTbl.intValue("reward");

                                        // The picked node's name is mapped to the stored hero id
                                        // through UiHelper.pendingValues.
                                        result = SaveData.getInstance().queryHero("hero", "grade,gradeExp", "id='" + UiHelper.pendingValues.get(heroIdHash) + "'");
                                        if (result.next()) {
                                            CryptoHelper.getInstance().decrypt(result.getString("grade"));
                                            // gradeExp is stored encrypted, so it is decrypted,
                                            // parsed, increased and encrypted again. For example,
                                            // 120 plus a reward of 30 stores the encryption of
                                            // "150".
                                            int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("gradeExp")));
                                            gradeExp += rewardCount;

                                            String enc = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                                            SaveData.getInstance().updateHeroField("gradeExp", enc, UiHelper.pendingValues.get(heroIdHash));
                                        }

                                        if (dialogs != null) {
                                            BoxDialog oneDialog = UiHelper.getItemSummonDialog(dialogs);
                                            oneDialog.showHero(rarityRelease, rewardCount, "");
                                            oneDialog.show(getStage(), null);
                                            oneDialog.setBounds(AssetLoader.designWidth / 2 - 300, 0, 600, 700);
                                        }

                                        // If the hero book dialog is registered, it selects the
                                        // hero that just received experience.
                                        HeroBookDialog bookDialog = (HeroBookDialog) dialogs.get("heroBookDialog");
                                        if (bookDialog != null) {
                                            bookDialog.selectHero(heroIdHash);
                                        }

                                        return;
                                    } else {
                                        // Created once with a dark stage background and the 22 px
                                        // font, then reused.
                                        if (rewardDialog == null) {
                                            WindowStyle windowStyle = new WindowStyle();

                                            windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                                            windowStyle.stageBackground = UiHelper.getBlackDrawable();

                                            rewardDialog = new RewardDialog("", windowStyle, dialogs);
                                        }

                                        RewardDialog rewardDialog2 = (RewardDialog) rewardDialog;

                                        rewardJson.setLength(0);
                                        // Builds JSON like {"name":"<localized
                                        // title>","reward":[{"type":"G","reward":"500"}]}. The
                                        // type char and the raw reward string come from the table
                                        // entry.
                                        rewardJson.append("{ \"name\" : ").append("\"").append(UiHelper.localize("other.heroReward")).append("\", \"reward\" : [ ");
                                        rewardJson.append("{\"type\" : \"").append(type).append("\"").append(", \"reward\" : \"").append(ordealTbl.stringValue("reward")).append("\" } ");

                                        rewardJson.append(" ] }");

                                        DataNode rewardList = jsonParser.parse(rewardJson.toString());

                                        // The parsed list is passed with the mode char 'O' and
                                        // three zeros.
                                        rewardDialog2.showReward('O', rewardList, 0, 0, 0);
                                        rewardDialog.show(getStage(), null);
                                        // Centered at 500x340 on the design resolution.
                                        rewardDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 170, 500, 340);

                                        return;
                                    }

                                    if (released == null) {
                                        return;
                                    }

                                    // Shows the picked item by name through the shared summon
                                    // result display.
                                    UiHelper.showSummonResult(dialogs, getStage(), 'I', 'M', released.name, "");

                                    // If a hero detail dialog is registered and its item panel
                                    // exists, its list is reloaded for 'A'; any failure of the
                                    // reload is ignored.
                                    if (dialogs.get("heroDetailDialog") != null) {
                                        HeroUpgradeDialog heroDetailDialog = (HeroUpgradeDialog) dialogs.get("heroDetailDialog");
                                        if (heroDetailDialog.itemPanel == null) {
                                            return;
                                        }
                                        try {
                                            heroDetailDialog.reloadItems('A');
                                        } catch (Exception an) {
                                        }
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged, and the button stays disabled.
                        e.printStackTrace();
                    }
                }
            });

            // Each row is 520x90. The second padBottom(10) replaces the earlier 2.
            contentTable.add(mainTable1).width(520).height(90).padBottom(2).center().padBottom(10).row();
        }

        // The scroll pane is placed inside the wooden board.
        rankTable.addActor(rankScroll);

        Image ordealTimerIcon = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
        ordealTimerIcon.setPosition(260, 68);

        timerLabel = new Label("00:00:00", UiHelper.getValueLabelStyle());
        timerLabel.setAlignment(Align.center);
        timerLabel.setBounds(285, 68, 100, 30);

        addActor(ordealTimerIcon);
        addActor(timerLabel);

        // Shared by the play and clear buttons.
        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        TextureRegionDrawable normal = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        TextureRegionDrawable down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        TextureRegionDrawable disable = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));
        btnStyle.up = normal;
        btnStyle.down = down;
        btnStyle.disabled = disable;

        playButton = new ImageButton(btnStyle);
        playButton.setBounds(160, 0, 160, 70);

        // Shows the remaining plays out of 10.
        roundLabel = new Label("( " + SaveData.getInstance().getOrdealCnt() + " / 10 )", UiHelper.getValueLabelStyle());;
        roundLabel.setColor(Color.GOLD);
        roundLabel.setBounds(0, 40, 160, 20);
        roundLabel.setAlignment(Align.center);
        playButton.addActor(roundLabel);

        Label start = new Label(UiHelper.getBundle().get("other.play"), UiHelper.getBoldLabelStyle());
        start.setBounds(0, 18, 160, 20);
        start.setAlignment(Align.center);
        playButton.addActor(start);

        addActor(playButton);

        // Play is disabled once no plays remain.
        if(SaveData.getInstance().getOrdealCnt() <= 0) {
            playButton.setDisabled(true);
        } else {
            playButton.setDisabled(false);
        }

        playButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // The round is read at click time, so it reflects any progress made since build.
                final int round = SaveData.getInstance().getOrdealRound();

                // Past rankCount every round is done, so a banner is shown instead of a round.
                if(round > rankCount) {
                    MessageBanner message = Pools.obtain(MessageBanner.class);
                    message.showMessage(UiHelper.getBundle().get("error.infiniteCnt"), 2);
                    getStage().addActor(message);
                    UiHelper.sceneActors.free(message);
                    return;
                }

                // Only starts when plays remain. Otherwise the same limit banner is shown.
                if(SaveData.getInstance().getOrdealCnt() > 0) {
                    // asset이 로딩되지 않았을 경우 로딩후 진입
                    if(!AssetLoader.assets.isLoaded("image/monster/orcs/heavy4/die.atlas")) {
                        // The loading screen receives the mode char 'O', the ordeal table and the
                        // round.
                        gameScreen.setScreen(new MonsterLoadingScreen(gameScreen, 'O', ordealTable, round));
                    }
                    else
                        gameScreen.setScreen(new RoundResultScreen(gameScreen, ordealTable, round));
                } else {
                    MessageBanner message = Pools.obtain(MessageBanner.class);
                    message.showMessage(UiHelper.getBundle().get("error.infiniteCnt"), 2);
                    getStage().addActor(message);
                    UiHelper.sceneActors.free(message);
                }
            }
        });

        // Runs only from the clear button's confirmation dialog, and marks every round from the
        // current one through the last cleared one.
        final ChangeListener useListener = new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    // For example, current round 3 and last cleared 7 mark rounds 3, 4, 5, 6 and
                    // 7. If the last cleared round is below the current one, nothing changes.
                    final int ordealCount = SaveData.getInstance().getLastOrdealRound();
                    final int curRound = SaveData.getInstance().getOrdealRound();

                    if(ordealCount < curRound) {
                        return;
                    }

                    for(int i = curRound; i <= ordealCount; i++) {
                        SaveData.getInstance().markOrdealRound(i);
                    }

                    // Clearing uses up all remaining plays, so both buttons are disabled and the
                    // counter shows zero.
                    SaveData.getInstance().setOrdealCnt(0);
                    roundLabel.setText("( 0 / 10 )");

                    clearButton.setDisabled(true);
                    playButton.setDisabled(true);

                    // Closes the confirmation dialog before the result appears.
                    UiHelper.resultDialog.hide(null);

                    if(roundClearDialog == null) {

                        WindowStyle windowStyle = new WindowStyle();

                        windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();

                        // Gets the ordeal table and the scroll pane. It is rebuilt on every use so
                        // it shows the rounds just marked.
                        roundClearDialog = new RaidRewardDialog("", windowStyle, dialogs, ordealTable, rankScroll);
                    }

                    ((RaidRewardDialog)roundClearDialog).onBuild();
                    roundClearDialog.show(getStage(), null);
                    roundClearDialog.setBounds(AssetLoader.designWidth / 2 - 275, AssetLoader.designHeight / 2 - 250, 550, 500);

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        clearButton = new ImageButton(btnStyle);
        clearButton.setBounds(330, 0, 160, 70);

        // Read once at build, so the "Clear Round" label keeps this value until the dialog is
        // built again.
        final int lastRound = SaveData.getInstance().getLastOrdealRound();

        Label clearRoundLabel = new Label("Clear Round " + lastRound, UiHelper.getValueLabelStyle());
        clearRoundLabel.setColor(Color.GOLD);
        clearRoundLabel.setBounds(0, 40, 160, 20);
        clearRoundLabel.setAlignment(Align.center);
        clearButton.addActor(clearRoundLabel);

        start = new Label(UiHelper.getBundle().get("other.nowFinish"), UiHelper.getBoldLabelStyle());
        start.setBounds(0, 18, 160, 20);
        start.setAlignment(Align.center);
        clearButton.addActor(start);

        addActor(clearButton);

        // Clear is disabled when no plays remain, no round has been cleared, or the current round
        // is already past the last cleared one.
        if(SaveData.getInstance().getOrdealCnt() <= 0 || lastRound <= 0 || ordealRound > lastRound) {
            clearButton.setDisabled(true);
        }

        clearButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Applies the same round limit as the play button.
                final int round = SaveData.getInstance().getOrdealRound();

                if(round > rankCount) {
                    MessageBanner message = Pools.obtain(MessageBanner.class);
                    message.showMessage(UiHelper.getBundle().get("error.infiniteCnt"), 2);
                    getStage().addActor(message);
                    UiHelper.sceneActors.free(message);
                    return;
                }

                final int lastRound = SaveData.getInstance().getLastOrdealRound();

                // Asks for confirmation only when plays remain and the last cleared round is at
                // least the current one. The message is formatted with lastRound, and confirming
                // runs useListener.
                if(SaveData.getInstance().getOrdealCnt() > 0 && lastRound >= round) {
                    SoundManager.getInstance().playUiClick();
                    String msg = UiHelper.getBundle().format("confirm.msg19", lastRound);
                    UiHelper.showResultDialog(getStage(), 'R', useListener, "", "", msg);
                } else {
                    MessageBanner message = Pools.obtain(MessageBanner.class);
                    message.showMessage(UiHelper.getBundle().get("error.useError"), 2);
                    getStage().addActor(message);
                    UiHelper.sceneActors.free(message);
                }

            }
        });

        // Added after both buttons, so the board sits in the content table beneath them.
        getContentTable().addActor(rankTable);

        // The mode is locked until defence wave 200 is cleared. Play, clear and the timer are
        // hidden, and a dark band with the unlock text covers their area.
        if(!isOrdealUnlocked()) {

            playButton.setVisible(false);
            clearButton.setVisible(false);
            timerLabel.setVisible(false);
            ordealTimerIcon.setVisible(false);

            Actor back = new Image(UiHelper.getBlackDrawable());
            back.setBounds(55, 0, 540, 90);
            getContentTable().addActor(back);

            Label btnText = new Label("WAVE 200 CLEAR", UiHelper.getSubLabelStyle());
            btnText.setBounds(55, 0, 540, 90);
            btnText.setAlignment(Align.center);
            addActor(btnText);
        }

        // 외곽 클릭시 닫힘
        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event,float x, float y) {

                // Only clicks whose target is the dialog itself count. Clicks inside the board's
                // bounds are ignored, so only the surrounding area closes it.
                if(event.getTarget() instanceof OrdealDialog) {
                    if((x > rankTable.getX() && x <= rankTable.getX() + rankTable.getWidth()) && (y > rankTable.getY() && y <= rankTable.getY() + rankTable.getHeight())) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    /**
     * True when the last cleared defence wave is at least 200.
     */
    public boolean isOrdealUnlocked() {
        int lastClering = SaveData.getInstance().getDefenceLastClearWave();
        if (lastClering >= 200) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether the day has rolled over. A rollover pauses the timer, fetches server time on
     * a background thread and resets progress on the render thread. Otherwise it seeds the timer
     * and scrolls to a useful row.
     */
    public void checkDailyReset() throws QueryException, BadPaddingException, IllegalBlockSizeException {

        // Estimates server time as the decrypted server token plus the local time passed since the
        // local token was taken. For example, server 1,000,000, local token 400,000 and now
        // 460,000 give 1,060,000.
        final long localTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
        final long local2 = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken)) + (Clock.now() - localTime);

        // Zero means no day has been recorded yet, so the estimate is normalized to its date and
        // the progress is reset.
        dayBaseMillis = SaveData.getInstance().getOrdealTime();

        if (dayBaseMillis == 0) {
            dayBaseMillis = UiHelper.normalizeTimestamp(local2, "yyyy-MM-dd");
            SaveData.getInstance().resetOrdeal(dayBaseMillis);
        }

        // 86400000 밀리초(하루) 경과 확인
        if (((local2 - dayBaseMillis) / 1000L) >= SECONDS_PER_DAY) {
            // Zeroing the day base stops draw() from updating the countdown until the fetch
            // finishes.
            dayBaseMillis = 0L;
            final MessageDialog waitingDialog = UiHelper.getMessageDialog();
            waitingDialog.showMessage(UiHelper.localize("other.wait"));
            super.getStage().addActor(waitingDialog);

            // The network fetch runs off the render thread, and every UI change is posted back
            // through postRunnable.
            Thread serverTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String serverToken = UiHelper.user.fetch();

                        UiHelper.loadServerTime(serverToken);

                        Time.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (UiHelper.messageDialog != null) {
                                    UiHelper.messageDialog.dismiss();
                                }

                                // A null token dismisses the waiting dialog but leaves the timer
                                // paused.
                                if (serverToken != null) {

                                    final long serverTime2 = Long.valueOf(serverToken);
                                    try {

                                        // Rechecks the elapsed day against the authoritative
                                        // server time and the stored base before resetting. If the
                                        // fetched time shows the day has not rolled over, nothing
                                        // is reset; the stored day base is restored and the clock
                                        // is updated.
                                        if (((serverTime2 - SaveData.getInstance().getOrdealTime()) / 1000L) >= SECONDS_PER_DAY) {
                                            // The new day base is the server time normalized to
                                            // its date.
                                            dayBaseMillis = UiHelper.normalizeTimestamp(serverTime2, "yyyy-MM-dd");
                                            SaveData.getInstance().resetOrdeal(dayBaseMillis);

                                            ImageTextButton button;
                                            int count = 0;

                                            // Resets every row button from 1 to rankCount to
                                            // disabled and "not acquired", since the new day's
                                            // claims start over.
                                            do {
                                                count++;
                                                button = (ImageTextButton) findActor("rankBtn_" + count);
                                                if (button != null) {
                                                    button.setDisabled(true);
                                                    button.setText(UiHelper.localize("other.no.acquire"));
                                                }
                                            } while (count < rankCount);

                                            if(roundLabel != null)
                                                roundLabel.setText("( " + SaveData.getInstance().getOrdealCnt() + " / 10 )");

                                            if(playButton != null)
                                                playButton.setDisabled(false);

                                            // Clear becomes available again only if a last cleared
                                            // round is recorded.
                                            if(SaveData.getInstance().getLastOrdealRound() > 0) {
                                                if(clearButton != null)
                                                    clearButton.setDisabled(false);
                                            }
                                        } else {
                                            dayBaseMillis = SaveData.getInstance().getOrdealTime();
                                        }

                                        // The countdown resumes from the fetched server time.
                                        elapsedMillis = serverTime2;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Time.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (UiHelper.messageDialog != null) {
                                    UiHelper.messageDialog.dismiss();
                                }
                                // If the fetch fails, the waiting dialog is dismissed and this
                                // dialog closes.
                                hide(null);
                            }
                        });
                    }
                }
            });

            serverTimeThread.start();
        } else {
            // Within the same day, the countdown starts from the estimated server time.
            elapsedMillis = local2;

            if(isOrdealUnlocked()) {
                ImageTextButton button = null;
                int count = 0;

                // scroll to the first round whose reward can still be taken
                do {
                    count++;
                    button = (ImageTextButton) findActor("rankBtn_" + count);
                    if (button != null) {
                        if(button.isDisabled() == false) {
                            Actor table = rankScroll.findActor("tbl_" + count);
                            if(table != null) {
                                // Scrolls so the row's area of 520x340 at its y position is
                                // visible.
                                rankScroll.scrollTo(0, table.getY(), 520, 340);
                            }
                            return;
                        }
                    }
                } while (count < rankCount);

                // When no button is enabled, it scrolls to the current round, capped at rankCount.
                if(count >= rankCount) {
                    int ordealRound = SaveData.getInstance().getOrdealRound();
                    if(ordealRound >= rankCount) {
                        ordealRound = rankCount;
                    }

                    Actor table = rankScroll.findActor("tbl_" + ordealRound);
                    if(table != null) {
                        rankScroll.scrollTo(0, table.getY(), 520, 340);
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(UiHelper.serverTimeToken != null && elapsedMillis > 0 && dayBaseMillis > 0) {

            // Adds one second per real second elapsed, checked on each frame.
            if (System.currentTimeMillis() - lastTickMillis > TimeUnit.SECONDS.toMillis(1L) ) {
                lastTickMillis = System.currentTimeMillis();
                elapsedMillis += 1000;
            }

            long elapsedTime = (elapsedMillis - dayBaseMillis) / 1000L;

            // Past a full day, the dialog clears its time and hides; the next show() runs the
            // reset check again.
            if (elapsedTime > SECONDS_PER_DAY) {
                elapsedMillis = 0L;
                hide(null);
                return;
            }

            // For example, elapsedTime 3725 leaves 82675 seconds, which gives 22 hours, 57 minutes
            // and 55 seconds, shown as "22:57:55".
            long seconds = (long) SECONDS_PER_DAY - elapsedTime;

            long hours = seconds / 3600;
            seconds = seconds % 3600;
            long minutes = seconds / 60;
            seconds = seconds % 60;

            String hours2 = Long.toString(hours);
            String minutes2 = Long.toString(minutes);
            String seconds2 = Long.toString(seconds);

            // Each part is padded to two digits.
            if (hours < 10) {
                hours2 = "0" + hours;
            }
            if (minutes < 10) {
                minutes2 = "0" + minutes;
            }
            if (seconds < 10) {
                seconds2 = "0" + seconds;
            }

            String remainingTime = hours2 + ":" + minutes2 + ":" + seconds2;

            timerLabel.setText(remainingTime);
        }
    }

    @Override
    public Dialog show (Stage stage, Action action) {
        SoundManager.getInstance().playSoundIfIdle("battle");

        if (UiHelper.serverTimeToken == null) {
            MessageBanner message = Pools.obtain(MessageBanner.class);
            message.showQuick(UiHelper.getBundle().get("error.connection"));
            UiHelper.mainGroup.addActor(message);
            UiHelper.sceneActors.free(message);
            UiHelper.fetchServerTime();
            return null;
        }

        // The dialog is shown before checkDailyReset(), which uses getStage() and finds actors in
        // it.
        Dialog d = super.show(stage, action);

        try {
            checkDailyReset();
        } catch(Exception e) {
            e.printStackTrace();
            MessageBanner exception = Pools.obtain(MessageBanner.class);
            exception.showQuick(UiHelper.getBundle().get("error.error01"));
            stage.addActor(exception);
            UiHelper.sceneActors.free(exception);
        }

        // Resetting the tick time makes the first draw() tick and update the label at once.
        lastTickMillis = 0L;

        return d;
    }

}
