/*
 * Runs the dungeon screen, where the player puts up to two heroes into a party, sends them on a
 * timed run against one level's monster and then claims the rewards. The run state is kept in
 * SaveData fields ("time", "level", "type", "finish"). updateState rebuilds the panel from those
 * fields, and onEnter calls it after restoreTime has worked out the current server-based clock.
 * That clock lives in endTime: it is fetched on a background thread, the UI work is posted back
 * through Time.mainThread, and draw then moves it forward one second for each second of frame
 * time. draw also shows the countdown, ends the run when the limit passes, respawns the monster
 * after each defeat, orders the container's actors by hitbox depth and frees finished banners.
 * Depending on the saved state, the battle button opens the party dialog, offers a reset, or
 * checks elapsed server time and grants the rewards.
 */
package game.audio;

import util2.Pools;
import util2.Updater;
import util2.Clock;
import util2.ObjectList;
import util2.JsonReader;
import util2.DataNode;
import util2.SnapshotArray;

import app.dialog.RewardDialog;
import app.dialog.MessageDialog;
import app.dialog.DungeonDialog;

import app.monster.Enemy;
import app.monster.Enemy2;

import app.skill.SkillActor;
import app.effect2.MessageBanner;

import app.core.UiHelper;
import app.core.AssetLoader;
import app.core.CryptoHelper;

import game.hero.skill.Hero;
import game.hero.skill.SkillActorState;

import util.MathUtil;

import core2.Time;

import database.QueryResult;
import database.QueryException;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Table holding the whole dungeon UI; its listeners share the party, clock and run fields declared
 * below.
 */
public class DungeonPanel extends Table {
    /**
     * Created the first time a reward is claimed and reused after that.
     */
    public RewardDialog rewardWindow;
    /**
     * Monster table rows keyed by monster name; startBattle passes the row for monsterName to the
     * enemy spawn.
     */
    DataNode userData;
    Table rewardTable;
    Label statusLabel;
    ImageButton menuButton;
    private ImageButton battleButton;
    /**
     * Two reusable check marks for the hero buttons. An empty name means the icon is free;
     * otherwise its name holds the id of the hero it marks.
     */
    private Image[] checkIcons = new Image[2];
    Table heroTable;
    /**
     * Group where party heroes and the monster are drawn; draw re-sorts its children by hitbox
     * depth on every frame.
     */
    Group container;
    Label hpLabelA;
    Label hpLabelB;
    Label goldLabelA;
    Label goldLabelB;
    Label buyLabel;
    DepthComparator depthComparator;
    /**
     * The two party slots. Slot 0 is placed at slot1X/slot1Y and slot 1 at slot2X/slot2Y; a null
     * entry is an empty slot.
     */
    private Hero[] party = new Hero[2];
    /**
     * Every summoned hero of type 'H', keyed by hero id and built once in the constructor.
     */
    HashMap<String, Hero> heroes = new HashMap<>();
    /**
     * List shared with every hero through initHero. startBattle adds timerEffect to it, draw drops
     * entries marked dead, and reset and expiry empty it.
     */
    ObjectList<Enemy2> effects = new ObjectList<>();
    /**
     * The single enemy instance; every startBattle call respawns this same object.
     */
    Enemy timerEffect = new Enemy();
    /**
     * Dungeon level rows keyed by level number as a string, read for "monster", "hp", "gold",
     * "buy" and "kill".
     */
    DataNode dungeonTable;
    TextureAtlas monsterAtlas;
    Table timerTable;
    Label timerLabel;
    /**
     * Set by updateState when a run is in progress and cleared by reset or when draw sees the time
     * limit pass.
     */
    private boolean inDungeon = false;
    /**
     * Run length in seconds, taken from UiHelper.cooldownSeconds using the saved "type" as the
     * index.
     */
    private int timeLimit;
    /**
     * Start of the current run as parsed from the saved "time" value; 0 stops the countdown in
     * draw.
     */
    private long startTime;
    /**
     * Current time on the server-based clock, in the same units as startTime. A value of 0 or less
     * makes updateState fetch server time first.
     */
    public long endTime;
    private String monsterName = "";
    private int monsterHp = 0;
    Image rewardIconA = null;
    Image rewardIconB = null;
    /**
     * Stage positions inside container for party slots 0 and 1.
     */
    private float slot1X;
    private float slot1Y;
    private float slot2X;
    private float slot2Y;
    /**
     * Respawn cycle: effectDone is set once the monster's remainingTime reaches zero, effectTimer
     * then counts two seconds, and effectStarted guards the single startBattle call.
     */
    private boolean effectDone;
    private boolean effectStarted;
    private float effectTimer;
    /**
     * Highest dungeon monster level. The reward table and buy button only work below it.
     */
    private final int maxLevel = 22;
    public DungeonDialog partyWindow = null;
    /**
     * Seconds of frame time gathered since the last clock tick; at 1 or more, draw adds 1000 to
     * endTime.
     */
    private float tickAccumulator;

    /**
     * Builds every widget once. The reward table is built only below maxLevel and the hero buttons
     * come from a database query. Clock-dependent state (battle button visibility, timer, party)
     * is left for updateState.
     */
    public DungeonPanel(ImageButton menuBar, Group container) {
        timeLimit = 0;
        startTime = 0;
        endTime = 0;
        effectDone = false;
        effectStarted = false;
        effectTimer = 0;
        tickAccumulator = 0;

        // One style shared by the battle and buy buttons: normal, pressed and disabled images.
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        style.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));
        // Black at 40% alpha, used as the backing colour of the timer, reward and hero-slot
        // tables.
        Color solidColor2 = new Color(0, 0, 0, 0.4f);

        setBackground(UiHelper.getBlackDrawable());

        menuButton = menuBar;
        this.container = container;
        this.depthComparator = new DepthComparator();

        monsterAtlas = UiHelper.getAtlas("monster");
        userData = SaveData.getInstance().getMonsterTable();
        // Level rows come from the misc table's "dungeonTbl" node, "level" child.
        dungeonTable = SaveData.getInstance().getMiscTable().get("dungeonTbl").get("level");

        Actor appLabel = new Image(UiHelper.getAtlas("gui").findRegion("TITLE_board_short"));
        appLabel.setBounds(515, 585, 250, 70);
        addActor(appLabel);

        Label.LabelStyle hintLabelStyle = UiHelper.getHintLabelStyle();
        Label contentLabel = new Label(UiHelper.localize("other.dungeon"), hintLabelStyle);
        contentLabel.setAlignment(1);
        // Same bounds as the title board so the localized title is centred over it.
        contentLabel.setBounds(515, 585, 250, 70);
        addActor(contentLabel);

        Actor closeButton = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
        closeButton.setBounds(960, 585, 50, 50);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playUiClick();
                // hide() detaches the hero container and unchecks the menu button; remove() then
                // takes this panel off the stage.
                hide();
                remove();
            }
        });
        addActor(closeButton);

        Actor level12Image = new Image(UiHelper.getAtlas("bg").findRegion("dungeonBg"));
        level12Image.setBounds(270, 200, 740, 390);
        addActor(level12Image);

        // resetButton
        ChangeListener resetListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    // Runs only after the player confirms the reset dialog. It clears the run
                    // state and heroes' isDungeon flags, then empties the saved start time so
                    // isInProgress turns false.
                    reset();
                    SaveData.getInstance().setDungeonPlayTime("");
                    UiHelper.resultDialog.hide(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // battleButton
        battleButton = new ImageButton(style);
        // Starts hidden and disabled; updateState shows and enables it once a server time is
        // known.
        battleButton.setBounds(570, 525, 140, 50);
        battleButton.setDisabled(true);
        battleButton.setVisible(false);
        addActor(battleButton);

        Actor swordIcon = new Image(UiHelper.getAtlas("icon").findRegion("Color_ICON_Sword"));
        swordIcon.setPosition(5, 8);
        battleButton.addActor(swordIcon);

        String battleText = UiHelper.localize("other.dungeon01");
        Label.LabelStyle captionLabelStyle = UiHelper.getCaptionLabelStyle();
        statusLabel = new Label(battleText, captionLabelStyle);
        statusLabel.setBounds(40, 0, 90, 50);
        statusLabel.setAlignment(1);
        // A finished run shows the claim caption and enables the button straight away, before any
        // server time is fetched.
        if ("Y".equals(SaveData.getInstance().getDungeonPlayField("finish"))) {
            statusLabel.setText(UiHelper.localize("other.dungeon05"));
            battleButton.setDisabled(false);
        }
        battleButton.addActor(statusLabel);

        battleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playUiClick();
                String time = SaveData.getInstance().getDungeonPlayField("time");
                String finish = SaveData.getInstance().getDungeonPlayField("finish");
                // Three outcomes. If a run exists or is finished, it is claimed or reset. If there
                // is no run and no hero, a warning is shown. Otherwise the party dialog opens.
                if (finish.equals("Y") || !time.equals("")) {
                    // Claiming needs both a finished flag and a stored start time; any other run
                    // state goes to the reset confirmation below.
                    if (finish.equals("Y") && !time.equals("")) {
                        try {
                            // The reward check uses server time, so it is refused with a
                            // connection banner when offline.
                            if (UiHelper.user.isConnected()) {
                                MessageDialog msgDialog = UiHelper.getMessageDialog();
                                msgDialog.showMessage(UiHelper.localize("other.wait"));
                                getStage().addActor(msgDialog);
                                // The network call runs off the render thread. Only the
                                // server-time parse and UI changes are posted back to the main
                                // thread.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String serverTimeString = UiHelper.user.getServerTime();
                                            // Stores the fetched server time in UiHelper, where
                                            // restoreTime can later read it through the time
                                            // tokens.
                                            UiHelper.loadServerTime(serverTimeString);

                                            Time.mainThread.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (UiHelper.messageDialog != null)
                                                        UiHelper.messageDialog.close();

                                                    try {
                                                        // A null reply means the fetch failed; the wait
                                                        // dialog is already closed and nothing else happens.
                                                        if (serverTimeString == null)
                                                            return;

                                                        long currentTime = Long.parseLong(serverTimeString);
                                                        String level = SaveData.getInstance().getDungeonPlayField("type");
                                                        long baseDate = Long.parseLong(SaveData.getInstance().getDungeonPlayField("time"));
                                                        // The cooldown index is the saved "type" value,
                                                        // although the local is named level.
                                                        int cooldownTime = UiHelper.cooldownSeconds[Integer.parseInt(level)];

                                                        // Stored times are divided by 1000 before comparing
                                                        // with the cooldown, so the reward is given only
                                                        // after strictly more than cooldownTime seconds.
                                                        if ((currentTime - baseDate) / 1000 > cooldownTime) {
                                                            // Total power of the filled slots, read before reset
                                                            // so the party is still intact.
                                                            int powerSum = 0;
                                                            for (int i = 0; i < party.length; i++) {
                                                                SkillActorState actor = party[i];
                                                                if (actor != null)
                                                                    powerSum = (int) (powerSum + actor.power);
                                                            }
                                                            // Clears the run, then blanks the start time and
                                                            // finish flag so the next press starts a new run.
                                                            // The reward below reads "level" and "type", which
                                                            // are not cleared here.
                                                            reset();
                                                            SaveData.getInstance().setDungeonPlayTime("");
                                                            SaveData.getInstance().setDungeonPlayFinish("N");
                                                            statusLabel.setText(UiHelper.localize("other.dungeon01"));

                                                            // Lazily built with the 22pt Korean font as title
                                                            // font.
                                                            if (rewardWindow == null) {
                                                                Window.WindowStyle windowStyle = new Window.WindowStyle();
                                                                windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                                                                windowStyle.stageBackground = UiHelper.getBlackDrawable();
                                                                rewardWindow = new RewardDialog("", windowStyle, null);
                                                            }

                                                            String levelStr = SaveData.getInstance().getDungeonPlayField("level");
                                                            String typeStr = SaveData.getInstance().getDungeonPlayField("type");
                                                            DataNode dungeonData = dungeonTable.get(levelStr);

                                                            int maxMonsterHp = dungeonData.getInt("hp");
                                                            int maxMonsterRwd = dungeonData.getInt("gold");
                                                            int baseCooldownTime = UiHelper.cooldownSeconds[Integer.parseInt(typeStr)];
                                                            // Kill credit per hero is the row's "kill" (100 if
                                                            // absent) times type+1; for example, no "kill" and
                                                            // type 2 gives 100 × 3 = 300.
                                                            int killStack = dungeonData.getIntOr("kill", 100) * (Integer.parseInt(typeStr) + 1);
                                                            // Power is capped at the monster's hp, scaled by a
                                                            // third of the cooldown, divided by hp, then
                                                            // multiplied by gold, all in integer math. Example:
                                                            // power 500, hp 1000, cooldown 3600, gold 10 gives
                                                            // 500×1200/1000 = 600, then 600×10 = 6000.
                                                            int realReward = (((powerSum > maxMonsterHp) ? maxMonsterHp : powerSum) * (baseCooldownTime / 3) / maxMonsterHp) * maxMonsterRwd;

                                                            String dName = UiHelper.localize("other.dungeon05");
                                                            String dReward = Integer.toString(realReward);

                                                            // Builds the JSON handed to RewardDialog: a name
                                                            // plus a reward array whose first entry is the gold
                                                            // ("G") amount. The bonus entry and closing brackets
                                                            // are appended below.
                                                            StringBuffer sb = new StringBuffer();
                                                            sb.append("{ \"name\" : ")
                                                                    .append("\"").append(dName).append("\"")
                                                                    .append(", \"reward\" : [ ")
                                                                    .append("{\"type\" : \"G\", \"reward\" : \"").append(dReward).append("\" } ");

                                                            // The gold is credited before the dialog is shown,
                                                            // and the HUD gold label is refreshed to match.
                                                            SaveData.getInstance().addGold(true, realReward);
                                                            HudLabels.getInstance().refreshGold();

                                                            // Each filled slot gets killStack monster kills
                                                            // credited under its hero name; a failure for one
                                                            // hero is printed and does not stop the rest.
                                                            for (int i = 0; i < party.length; i++) {
                                                                SkillActorState actor = party[i];
                                                                if (actor != null) {
                                                                    try {
                                                                        QuestState.getInstance().addHeroMonsterKill(actor.getName(), killStack);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }

                                                            QuestState.getInstance().addQuestValue('G', 1L);

                                                            char rewardType;
                                                            // Picks the bonus kind. Every value of typeNum is
                                                            // type+1, so each amount grows with the run type;
                                                            // branch 0 also credits jewels and the last branch
                                                            // credits stones, each refreshing its HUD label.
                                                            int typeRandom = MathUtil.randomInt(0, 2);
                                                            int rewardValue = 0;
                                                            int typeNum = Integer.parseInt(typeStr) + 1;
                                                            if (typeRandom == 0) {
                                                                rewardType = 74;
                                                                rewardValue = typeNum * 5;
                                                                SaveData.getInstance().addJewel(true, rewardValue);
                                                                HudLabels.getInstance().refreshJewel();
                                                            } else if (typeRandom == 1) {
                                                                rewardType = 72;
                                                                rewardValue = typeNum * 2;
                                                            } else {
                                                                rewardType = 83;
                                                                rewardValue = typeNum * 20;
                                                                SaveData.getInstance().addStone(true, rewardValue);
                                                                HudLabels.getInstance().refreshKey();
                                                            }

                                                            // Second reward entry: the bonus type code as a
                                                            // char, its amount, and a "per" of 5. The array and
                                                            // object are closed here.
                                                            sb.append(",{\"type\" : \"").append(rewardType).append("\", \"reward\" : \"").append(rewardValue).append("\" , \"per\" : 5 } ")
                                                                    .append(" ] }");

                                                            // Parsed back into a DataNode, because showReward
                                                            // takes the same structure as other reward sources,
                                                            // tagged 'D'.
                                                            DataNode data = new JsonReader().parse(sb.toString());
                                                            rewardWindow.showReward('D', data, 0, 0, 0);
                                                            rewardWindow.show(getStage(), null);
                                                            // Centres the 500×340 dialog in design coordinates
                                                            // after show, so show's own placement is overridden.
                                                            rewardWindow.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 170, 500, 340);
                                                        } else {
                                                            // Cooldown not yet over: only a timed-out banner is
                                                            // shown and the saved state stays as it is.
                                                            MessageBanner msgBanner = Pools.obtain(MessageBanner.class);
                                                            msgBanner.showQuick(UiHelper.getBundle().get("error.time"));
                                                            getStage().addActor(msgBanner);
                                                            // Banners are tracked in UiHelper.sceneActors so
                                                            // draw can free them to the pool once complete.
                                                            UiHelper.sceneActors.add(msgBanner);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();
                            } else {
                                MessageBanner msgBanner = Pools.obtain(MessageBanner.class);
                                msgBanner.showQuick(UiHelper.getBundle().get("error.connection"));
                                getStage().addActor(msgBanner);
                                UiHelper.sceneActors.add(msgBanner);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // In progress but not finished, or finished without a start time: asks for
                        // confirmation, and resetListener runs on accept.
                        UiHelper.showResultDialog(getStage(), 'R', resetListener, "", "", UiHelper.localize("confirm.msg15"));
                    }
                } else if (party[0] == null && party[1] == null) {
                    MessageBanner msgBanner = Pools.obtain(MessageBanner.class);
                    msgBanner.showQuick(UiHelper.getBundle().get("error.hero"));
                    getStage().addActor(msgBanner);
                    UiHelper.sceneActors.add(msgBanner);
                } else {
                    // The party dialog is created once, given this panel and the level table, and
                    // reused.
                    if (partyWindow == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.defaultFont;
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();

                        partyWindow = new DungeonDialog("", windowStyle, DungeonPanel.this, dungeonTable);
                    }

                    // Refreshes the dialog's reward preview for the current two slots before
                    // showing it.
                    partyWindow.refreshRewards(party);
                    partyWindow.show(getStage(), null);
                    // Centres a 500×580 dialog, set after show like the reward window.
                    partyWindow.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 280, 500, 580);
                }
            }
        });

        // timerTable
        timerTable = new Table();
        // Timer bar, hidden until updateState finds a run in progress.
        timerTable.setBackground(UiHelper.createSolidDrawable(250, 50, solidColor2));
        timerTable.setBounds(525, 480, 230, 40);
        timerTable.setVisible(false);

        Image timerIcon = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
        Label.LabelStyle valueLabelStyle = UiHelper.getValueLabelStyle();
        timerLabel = new Label("", valueLabelStyle);
        timerLabel.setAlignment(1);
        timerTable.add(timerIcon).padRight(10);
        timerTable.add(timerLabel).width(100);
        addActor(timerTable);

        // rewardTable
        int questLv = SaveData.getInstance().getDungeonMonsterLevel();
        // The comparison shows the current level and the next one, capped so the next never passes
        // maxLevel.
        int questNlv = questLv + 1;
        if (questNlv > maxLevel) questNlv = maxLevel;
        // At maxLevel no reward table is built, so rewardTable, the icons and the labels stay
        // null; later code null-checks rewardTable.
        if (questLv < maxLevel) {
            rewardTable = new Table();
            rewardTable.setBackground(UiHelper.createSolidDrawable(250, 250, solidColor2));
            rewardTable.setBounds(515, 270, 250, 250);

            // During a run the upgrade table is hidden; reset and expiry show it again.
            if (isInProgress()) rewardTable.setVisible(false);

            DataNode levelDataA = dungeonTable.get(Integer.toString(questLv));
            DataNode levelDataB = dungeonTable.get(Integer.toString(questNlv));

            rewardIconA = new Image(UiHelper.getAtlas("treasure").findRegion(levelDataA.getString("monster")));
            rewardIconB = new Image(UiHelper.getAtlas("treasure").findRegion(levelDataB.getString("monster")));
            Image arrowIcon = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_A_arrow_right"));

            rewardTable.add(rewardIconA).width(60).height(60).padRight(30);
            rewardTable.add(arrowIcon).padRight(30);
            rewardTable.add(rewardIconB).width(60).height(60);
            rewardTable.row();

            // Locale.KOREA "%,d" adds comma grouping, for example 12345 becomes "12,345".
            String hpStringA = String.format(Locale.KOREA, "%,d", levelDataA.getInt("hp"));
            Label.LabelStyle hpLabelStyleA = UiHelper.getValueLabelStyle();
            hpLabelA = new Label(hpStringA, hpLabelStyleA);
            hpLabelA.setAlignment(1);

            String hpStringB = String.format(Locale.KOREA, "%,d", levelDataB.getInt("hp"));
            Label.LabelStyle hpLabelStyleB = UiHelper.getValueLabelStyle();
            hpLabelB = new Label(hpStringB, hpLabelStyleB);
            hpLabelB.setAlignment(1);

            Actor heartIcon = new Image(UiHelper.getAtlas("icon").findRegion("Color_ICON_Heart"));

            rewardTable.add(hpLabelA).width(60).padRight(30).padBottom(3);
            rewardTable.add(heartIcon).width(30).height(30).padRight(30).padBottom(3);
            rewardTable.add(hpLabelB).width(60).padBottom(3);
            rewardTable.row();

            Actor goldIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
            String goldStringA = String.format(Locale.KOREA, "%,d", levelDataA.getInt("gold"));
            Label.LabelStyle goldLabelStyle1 = UiHelper.getValueLabelStyle();
            goldLabelA = new Label(goldStringA, goldLabelStyle1);
            goldLabelA.setAlignment(1);
            String levelStringB = String.format(Locale.KOREA, "%,d", levelDataB.getInt("gold"));
            Label.LabelStyle valueLabelStyle2 = UiHelper.getValueLabelStyle();
            goldLabelB = new Label(levelStringB, valueLabelStyle2);
            goldLabelB.setAlignment(1);

            rewardTable.add(goldLabelA).width(60).padRight(30).padBottom(15);
            rewardTable.add(goldIcon).width(30).height(30).padRight(30).padBottom(15);
            rewardTable.add(goldLabelB).width(60).padBottom(15);
            rewardTable.row();

            ImageButton buyButton = new ImageButton(style);
            rewardTable.add(buyButton).width(110).height(75).colspan(3);

            String buyLabelStr = UiHelper.localize("other.change");
            Label.LabelStyle tipLabelStyle = UiHelper.getTipLabelStyle();
            Label buyLabelA = new Label(buyLabelStr, tipLabelStyle);
            buyLabelA.setAlignment(1);
            buyLabelA.setBounds(0, 45, 110, 20);

            Actor jewelIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
            jewelIcon.setPosition(5, 10);

            // The upgrade price is the current level's "buy" value, paid in jewels.
            String buyString = String.format(Locale.KOREA, "%,d", levelDataA.getInt("buy"));
            Label.LabelStyle valueLabelStyle3 = UiHelper.getValueLabelStyle();
            buyLabel = new Label(buyString, valueLabelStyle3);
            buyLabel.setAlignment(1);
            buyLabel.setBounds(35, 10, 60, 30);

            buyButton.addActor(buyLabelA);
            buyButton.addActor(jewelIcon);
            buyButton.addActor(buyLabel);

            addActor(rewardTable);

            // Disabled when the saved jewel count is below the price. The questLv check also
            // covers the maximum, though this block only runs below it.
            long jewelValue = Long.parseLong(SaveData.getInstance().getJewelText(false));
            if (levelDataA.getInt("buy") > jewelValue || questLv >= maxLevel) {
                buyButton.setDisabled(true);
            } else {
                buyButton.setDisabled(false);
            }

            // Runs on confirmation: reads the level fresh from SaveData, so a level changed since
            // the table was built is still handled.
            ChangeListener buyListener = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    try {
                        int currentLevel = SaveData.getInstance().getDungeonMonsterLevel();
                        int nextLevel = currentLevel + 1;
                        // At maxLevel nothing happens, which keeps the table lookups below within
                        // existing rows.
                        if (nextLevel <= maxLevel) {
                            DataNode nextLevelDataA = dungeonTable.get(Integer.toString(currentLevel));
                            // Applies the current level's buy price through addJewel with the
                            // false flag, then refreshes the jewel label.
                            SaveData.getInstance().addJewel(false, nextLevelDataA.getInt("buy"));
                            HudLabels.getInstance().refreshJewel();

                            // The level is saved as its string form.
                            SaveData.getInstance().setDungeonMonsterLevel(Integer.toString(nextLevel));

                            // Right-hand column shows the level after the new one, clamped. For
                            // example, current 20 shows 21→22, and current 21 gives 23, which is
                            // clamped to 22, so it shows 22→22.
                            int nextMaxLevel = currentLevel + 2;
                            if (nextMaxLevel > maxLevel) nextMaxLevel = nextLevel;

                            DataNode nextLevelDataA2 = dungeonTable.get(Integer.toString(nextLevel));
                            DataNode nextLevelDataB2 = dungeonTable.get(Integer.toString(nextMaxLevel));
                            rewardIconA.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("treasure").findRegion(nextLevelDataA2.getString("monster"))));
                            rewardIconB.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("treasure").findRegion(nextLevelDataB2.getString("monster"))));
                            hpLabelA.setText(String.format(Locale.KOREA, "%,d", nextLevelDataA2.getInt("hp")));
                            hpLabelB.setText(String.format(Locale.KOREA, "%,d", nextLevelDataB2.getInt("hp")));
                            goldLabelA.setText(String.format(Locale.KOREA, "%,d", nextLevelDataA2.getInt("gold")));
                            goldLabelB.setText(String.format(Locale.KOREA, "%,d", nextLevelDataB2.getInt("gold")));
                            buyLabel.setText(String.format(Locale.KOREA, "%,d", nextLevelDataA2.getInt("buy")));

                            // Keeps an open party dialog's monster image in step with the new
                            // level.
                            if (partyWindow != null)
                                partyWindow.addMonsterImage(null, nextLevelDataA2.name, nextLevelDataA2.getString("monster"));

                            UiHelper.resultDialog.hide(null);

                            // Re-checks affordability against the updated jewel count and disables
                            // the button at maxLevel.
                            long jewel = Long.parseLong(SaveData.getInstance().getJewelText(false));
                            if (nextLevelDataA2.getInt("buy") > jewel || nextLevel >= maxLevel) {
                                buyButton.setDisabled(true);
                            } else {
                                buyButton.setDisabled(false);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The press only opens a confirm dialog with the price; buyListener does the upgrade
            // when it is accepted.
            buyButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundManager.getInstance().playUiClick();
                    int currentLevel = SaveData.getInstance().getDungeonMonsterLevel();
                    DataNode levelData = dungeonTable.get(Integer.toString(currentLevel));
                    UiHelper.showResultDialog(getStage(), 'I', buyListener, "J", levelData.getString("buy"), UiHelper.localize("confirm.msg14"));
                }
            });
        }

        // Party slot 0 sits 100 units above slot 1 at the same x.
        slot1X = 380;
        slot1Y = 390;
        slot2X = 380;
        slot2Y = 290;

        Table heroSlotTable = new Table();
        heroSlotTable.setBackground(UiHelper.createSolidDrawable(740, 90, solidColor2));
        heroSlotTable.setBounds(270, 115, 740, 90);
        addActor(heroSlotTable);

        heroTable = new Table();
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        // The hero row scrolls horizontally inside a 700-wide pane over the 90-high slot strip.
        final ScrollPane scrollPane = new ScrollPane(heroTable, scrollPaneStyle);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setBounds(290, 95, 700, 130);
        addActor(scrollPane);

        final DataNode heroData = SaveData.getInstance().getHeroTable();
        try {
            HashMap<String, String> field1 = new HashMap<>();
            // The filter value is the encrypted "Y", because the isCall column is stored
            // encrypted.
            field1.put("isCall", "='" + CryptoHelper.getInstance().encrypt("Y") + "'");
            // Heroes already in a dungeon come first, then by sortData descending.
            QueryResult result = SaveData.getInstance().queryFiltered(null, field1, " order by isDungeon desc, sortData desc");
            while (result.next()) {
                // Row ids are mapped to hero ids through UiHelper.savedValues before the hero
                // table lookup.
                final String heroId = UiHelper.savedValues.get(result.getString("id"));
                DataNode heroInfo = heroData.get(heroId);
                // Only rows whose hero table entry has heroType 'H' get a button and a Hero.
                if (heroInfo.getChar("heroType") == 'H') {
                    // Level is stored encrypted and decrypted before it is parsed for stat
                    // building.
                    String level = CryptoHelper.getInstance().decrypt(result.getString("level"));

                    char gradeType = heroInfo.getChar("gradeType");
                    // The raw isDungeon column is compared as plain "Y" and later sets the hero's
                    // paused flag.
                    boolean isDungeon = result.getString("isDungeon").equals("Y");
                    TextureRegionDrawable backgroundImage = new TextureRegionDrawable(UiHelper.getAtlas("gui").findRegion("heroPanel" + gradeType));
                    ImageButton heroButton = new ImageButton(backgroundImage);
                    // The "heroBtn_" + id name lets findActor locate this button from
                    // setPartyCheck and the deselect path.
                    heroButton.setName("heroBtn_" + heroId);

                    Actor heroImage = new Image(UiHelper.getAtlas("icon").findRegion("panel_" + heroId));
                    heroImage.setBounds(0, 3, 80, 80);

                    heroButton.addActor(heroImage);
                    heroTable.add(heroButton).width(80).height(80).padRight(3);

                    SkillActorState unitData = SaveData.getInstance().buildCombatStats(heroId, Integer.parseInt(level));
                    // Starts the unit's timer at 0 before its stats are copied into the hero.
                    unitData.timer = 0;

                    final Hero hero = UiHelper.createUnit(heroId, null, null, null);
                    hero.copyStatsFrom(unitData);
                    hero.scale = 1;
                    hero.skillTable = SaveData.getInstance().getHeroTable().get(heroId).get("skill");
                    hero.loadEffects();

                    // paused marks heroes already sent on a run; updateState uses it to rebuild
                    // the party while a run is active or finished.
                    hero.paused = isDungeon;
                    hero.parentGroup = container;
                    // Each hero shares the panel's effects list and draws into container.
                    hero.initHero(0, 0, heroId, effects);

                    heroes.put(heroId, hero);

                    // The caption shows the hero's power with comma grouping, at the bottom of the
                    // button.
                    String powerStr = String.format(Locale.KOREA, "%,d", hero.power);
                    Label.LabelStyle powerLabelStyle = UiHelper.getValueLabelStyle();
                    Label powerLabel = new Label(powerStr, powerLabelStyle);
                    powerLabel.setAlignment(1);
                    powerLabel.setBounds(0, 5, 80, 15);
                    heroButton.addActor(powerLabel);

                    heroButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            SoundManager.getInstance().playUiClickAlt();
                            String id = heroId;
                            // An unselected hero goes into the first free slot, unless both are
                            // taken, which gives a warning banner and saves nothing.
                            if (!isInParty(id)) {
                                if (party[0] != null && party[1] != null) {
                                    MessageBanner msgBanner = Pools.obtain(MessageBanner.class);
                                    msgBanner.showQuick(UiHelper.getBundle().get("error.select"));
                                    getStage().addActor(msgBanner);
                                    UiHelper.sceneActors.add(msgBanner);
                                    return;
                                }

                                addToParty(id);
                            } else {
                                // Deselecting searches both slots by name, takes the hero off the
                                // stage, removes its check mark and empties the slot.
                                for (int i = 0; i < party.length; i++) {
                                    if (party[i] != null && party[i].getName().equals(id)) {
                                        container.removeActor(party[i]);
                                        ImageButton heroPanel = (ImageButton) findActor("heroBtn_" + id);
                                        if (heroPanel != null) {
                                            Actor heroCheckIcon = heroPanel.findActor("hero" + (i + 1) + "Check");
                                            if (heroCheckIcon != null) heroCheckIcon.remove();
                                        }

                                        setPartyCheck(heroId, false);
                                        party[i] = null;
                                    }
                                }
                            }

                            // Saves the party after every add or remove so isDungeonHero sees the
                            // same set on the next visit.
                            SaveData.getInstance().saveDungeonHeroes(party);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both check icons start with an empty name, which setPartyCheck reads as free.
        checkIcons[0] = new Image(UiHelper.getAtlas("icon").findRegion("Check_icon_mint"));
        checkIcons[0].setName("");
        checkIcons[1] = new Image(UiHelper.getAtlas("icon").findRegion("Check_icon_mint"));
        checkIcons[1].setName("");
    }

    /**
     * Ends the current run in memory and marks every party hero's isDungeon as "N" in the
     * database. It does not empty party or touch the saved "time"/"finish" fields; callers do
     * that. QueryException from the update is passed up.
     */
    public void reset() throws QueryException {
        inDungeon = false;
        timerEffect.remove();
        timerTable.setVisible(false);
        startTime = 0;
        monsterName = "";
        monsterHp = 0;
        if (rewardTable != null) rewardTable.setVisible(true);
        heroTable.setTouchable(Touchable.enabled);
        // Walks from the end so removeIndex does not shift unvisited entries.
        for (int i = effects.size; --i >= 0; ) {
            Enemy2 effect = effects.get(i);
            effects.removeIndex(i);
        }

        for (int i = 0; i < party.length; i++) {
            if (party[i] != null) {
                // Database keys come from UiHelper.savedKeys using the hero id.
                SaveData.getInstance().updateHeroField("isDungeon", "N", UiHelper.savedKeys.get(party[i].getName()));
            }
        }
    }

    /**
     * Rebuilds the panel from the saved run fields, then brings the countdown and battle button up
     * to date using server time. If endTime is not yet known, that last part waits for a
     * background fetch.
     */
    public void updateState() {
        String time = SaveData.getInstance().getDungeonPlayField("time");
        String level = SaveData.getInstance().getDungeonPlayField("level");
        String type = SaveData.getInstance().getDungeonPlayField("type");
        String finish = SaveData.getInstance().getDungeonPlayField("finish");
        boolean finishedState = false;

        // Run in progress: start time, monster name and monster hp come from the save and level
        // rows. Party changes are locked and the upgrade table is hidden.
        if (isInProgress()) {
            inDungeon = true;
            startTime = Long.parseLong(time);

            DataNode levelData = dungeonTable.get(level);
            monsterName = levelData.getString("monster");
            monsterHp = levelData.getInt("hp");

            heroTable.setTouchable(Touchable.disabled);
            if (rewardTable != null) rewardTable.setVisible(false);
            finishedState = false;
        } else {
            monsterName = "";
            monsterHp = 0;

            // A finished run keeps the hero row locked until the reward is claimed.
            if ("Y".equals(SaveData.getInstance().getDungeonPlayField("finish"))) {
                heroTable.setTouchable(Touchable.disabled);
                finishedState = true;
            } else {
                heroTable.setTouchable(Touchable.enabled);
            }
        }

        // Idle state restores the party from the saved dungeon heroes. During or after a run it
        // uses each hero's paused flag instead.
        for (Hero hero : heroes.values()) {
            if (!inDungeon && !finishedState) {
                if (SaveData.getInstance().isDungeonHero(hero.getName())) {
                    addToParty(hero.getName());
                }
            } else {
                if (hero.paused) addToParty(hero.getName());
            }
        }

        // Parses "type" each time, so a saved type must always be present for this to succeed.
        timeLimit = UiHelper.cooldownSeconds[Integer.parseInt(type)];

        // No clock yet: the server is asked first. Without a connection only a banner is shown and
        // the button stays hidden.
        if (endTime <= 0) {
            if (UiHelper.user.isConnected()) {
                MessageDialog msgDialog = UiHelper.getMessageDialog();
                msgDialog.showMessage(UiHelper.localize("other.wait"));
                if (getStage() != null) {
                    getStage().addActor(msgDialog);
                    // Same thread-then-post pattern as the claim path; the captured finish value
                    // is the one read at the top of this method.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String serverTimeString = UiHelper.user.getServerTime();
                                UiHelper.loadServerTime(serverTimeString);

                                Time.mainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (UiHelper.messageDialog != null)
                                            UiHelper.messageDialog.close();

                                        if (serverTimeString == null)
                                            return;

                                        long currentTime = Long.parseLong(serverTimeString);
                                        battleButton.setVisible(true);
                                        // The fetched server time becomes the clock base for
                                        // draw's per-second ticks.
                                        endTime = currentTime;
                                        long elapsedTime = (endTime - startTime) / 1000;
                                        if (inDungeon) {
                                            battleButton.setDisabled(false);

                                            timerTable.setVisible(true);

                                            // The monster respawns only while time remains and a
                                            // monster was loaded. Later defeats are respawned by
                                            // draw.
                                            if (elapsedTime < timeLimit && monsterName.length() > 0 && monsterHp > 0) {
                                                startBattle();
                                            }
                                        } else {
                                            timerTable.setVisible(false);
                                            battleButton.setDisabled(false);

                                            // Shows the claim caption only when the limit has
                                            // passed and the run is flagged finished.
                                            if (elapsedTime >= timeLimit && finish.equals("Y")) {
                                                statusLabel.setText(UiHelper.localize("other.dungeon05"));
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            } else {
                // The offline banner is added to this panel, not the stage, and tracked only when
                // sceneActors exists.
                MessageBanner msgBanner = Pools.obtain(MessageBanner.class);
                msgBanner.showQuick(UiHelper.getBundle().get("error.connection"));
                addActor(msgBanner);
                if (UiHelper.sceneActors != null)
                    UiHelper.sceneActors.add(msgBanner);
            }
        } else {
            // Clock already known: the same evaluation runs at once without a network call.
            battleButton.setVisible(true);
            long elapsedTime = (endTime - startTime) / 1000;
            if (inDungeon) {
                battleButton.setDisabled(false);

                timerTable.setVisible(true);

                if (elapsedTime < timeLimit && monsterName.length() > 0 && monsterHp > 0) {
                    startBattle();
                }
            } else {
                timerTable.setVisible(false);
                battleButton.setDisabled(false);

                if (elapsedTime >= timeLimit && finish.equals("Y")) {
                    statusLabel.setText(UiHelper.localize("other.dungeon05"));
                }
            }
        }
    }

    /**
     * Moves a free check icon onto the hero's button, or takes the hero's icon back off it. It
     * also sets the hero's paused flag, which other code reads as "selected". Only two icons
     * exist, so a third selection gets none.
     */
    public void setPartyCheck(String id, boolean selected) {
        ImageButton heroPanel = (ImageButton) findActor("heroBtn_" + id);
        if (selected) {
            for (int i = 0; i < checkIcons.length; i++) {
                // A free icon has an empty name; claiming it stores the hero id so deselection
                // finds it by name.
                if (checkIcons[i].getName().equals("")) {
                    checkIcons[i].setName(id);
                    checkIcons[i].setPosition(15, 10);
                    heroPanel.addActor(checkIcons[i]);
                    heroes.get(id).paused = true;
                    break;
                }
            }
        } else {
            for (int i = 0; i < checkIcons.length; i++) {
                if (checkIcons[i].getName().equals(id)) {
                    checkIcons[i].remove();
                    checkIcons[i].setName("");
                    heroes.get(id).paused = false;
                    break;
                }
            }
        }
    }

    /**
     * Puts the hero in the first empty slot at that slot's position and marks it checked. A hero
     * already in the party, or one with no free slot, keeps its place.
     */
    public void addToParty(String id) {
        Hero hero = heroes.get(id);
        if (hero != null && party.length <= 2) {
            if (!isInParty(id)) {
                if (party[0] == null) {
                    hero.setPosition(slot1X, slot1Y);
                    party[0] = hero;

                    setPartyCheck(id, true);
                } else if (party[1] == null) {
                    hero.setPosition(slot2X, slot2Y);
                    party[1] = hero;

                    setPartyCheck(id, true);
                }
            }
            // Runs whether or not the hero took a slot. In libGDX, adding an actor already in a
            // Group takes it out first and appends it, so it is never duplicated.
            container.addActor(hero);
        }
    }

    /**
     * Entry point when the panel is shown: restore the clock, rebuild state, then re-attach the
     * monster if a battle is still listed in effects.
     */
    public void onEnter() {
        SoundManager.getInstance().playUiClick();
        try {
            restoreTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateState();
        // reset and expiry empty effects, so the monster is re-added only while a battle is live.
        if (effects.size > 0) {
            container.addActor(timerEffect);
        }
    }

    /**
     * True when a start time is saved and the run is not flagged finished.
     */
    public boolean isInProgress() {
        String time = SaveData.getInstance().getDungeonPlayField("time");
        return !SaveData.getInstance().getDungeonPlayField("finish").equals("Y") && !time.equals("");
    }

    /**
     * Matches by hero name, the same id used as the key in heroes.
     */
    public boolean isInParty(String id) {
        for (int i = 0; i < party.length; i++) {
            if (party[i] != null && party[i].getName().equals(id))
                return true;
        }

        return false;
    }

    /**
     * Respawns the single monster at a fixed spot with the current level's hp, pauses it and
     * clears the respawn flags, so draw's cycle can run again. It is added to effects and
     * container each time.
     */
    public void startBattle() {
        // The monster's texture and data row are both looked up by monsterName, so monsterName
        // must be set first, as updateState does.
        timerEffect.spawn(820, 330, monsterAtlas.findRegion(monsterName), userData.get(monsterName), monsterHp, 0, 0, 1, 'D', null, null, null);

        timerEffect.attackType = 'T';
        timerEffect.parentGroup = container;
        timerEffect.paused = true;
        // Clearing these here lets draw's two-second wait start over after the next defeat.
        effectStarted = false;
        effectDone = false;
        effectTimer = 0;

        ((ObjectList) effects).add(timerEffect);
        container.addActor(timerEffect);
    }

    /**
     * Rebuilds endTime from UiHelper's encrypted time tokens: decrypted server time plus the local
     * time passed since it was taken. For example, server 1,000,000, local token 500,000 and
     * Clock.now() 503,000 give 1,003,000.
     */
    public void restoreTime() throws BadPaddingException, IllegalBlockSizeException {
        // If either token is missing, the clock is rebuilt only when endTime is already positive.
        // Otherwise it is rebuilt whenever UiHelper reports a server time.
        if (UiHelper.serverTimeToken == null || UiHelper.localTimeToken == null) {
            if (endTime > 0 && UiHelper.hasServerTime()) {
                // Priming the accumulator to 1 makes the next draw tick at once, so the timer
                // label refreshes without a one-second delay.
                tickAccumulator = 1f;
                long timeA = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
                endTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
                endTime += (Clock.now() - timeA);
            }
        } else {
            if (UiHelper.hasServerTime()) {
                tickAccumulator = 1f;
                long timeA = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
                endTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
                endTime += (Clock.now() - timeA);
            }
        }
    }

    /**
     * Besides normal drawing, advances the clock and countdown, ends an expired run, handles
     * monster respawn, orders actors by depth and clears finished effects, dead enemies and
     * completed banners. Work done after super.draw shows on the next frame.
     */
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (endTime > 0 && startTime > 0) {
            // Counts only while both the clock and a run start are known.
            tickAccumulator += Time.DeltaTimer.get();
            if (tickAccumulator >= 1f) {
                tickAccumulator = 0;
                // One tick adds 1000 to endTime, matching the /1000 used to get seconds.
                endTime += 1000;

                long elapsedTime = (endTime - startTime) / 1000;
                // Past the limit the run is closed in place. startTime is zeroed so this block
                // stops running, and the method returns before the depth sort and clean-up.
                if (elapsedTime > timeLimit) {
                    startTime = 0;
                    try {
                        timerEffect.remove();
                        for (int i = effects.size; --i >= 0; ) {
                            Enemy2 effect = effects.get(i);
                            effects.removeIndex(i);
                        }

                        inDungeon = false;
                        timerTable.setVisible(false);
                        if (rewardTable != null) rewardTable.setVisible(true);
                        // The hero row stays locked after expiry because the run must be claimed
                        // before the party can change.
                        heroTable.setTouchable(Touchable.disabled);

                        // Sets the finished flag only once and enables claiming.
                        if (!"Y".equals(SaveData.getInstance().getDungeonPlayField("finish"))) {
                            SaveData.getInstance().setDungeonPlayFinish("Y");
                            battleButton.setDisabled(false);
                        }

                        statusLabel.setText(UiHelper.localize("other.dungeon05"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    // Splits the remaining seconds into hh:mm:ss with leading zeros. Example:
                    // limit 3600, elapsed 75 leaves 3525, which is 0 h, 58 min, 45 s, shown as
                    // "00:58:45".
                    long hours = (timeLimit - elapsedTime) / 3600;
                    long minutes = (timeLimit - elapsedTime) % 3600 / 60;
                    long seconds = (timeLimit - elapsedTime) % 3600 % 60;
                    String hoursTxt = Long.toString(hours);
                    String minutesTxt = Long.toString(minutes);
                    String secondsTxt = Long.toString(seconds);
                    String timeTxt = (hours < 10 ? "0" + hoursTxt : hoursTxt) + ":" +
                            (minutes < 10 ? "0" + minutesTxt : minutesTxt) + ":" +
                            (seconds < 10 ? "0" + secondsTxt : secondsTxt);

                    timerLabel.setText(timeTxt);
                }
            }
        }

        // Once the monster's remainingTime reaches zero, waits two seconds of frame time and then
        // respawns it through startBattle, which resets the flags for the next round.
        if (inDungeon) {
            if (timerEffect.remainingTime <= 0 && !effectDone) {
                effectDone = true;
            }
            if (effectDone) {
                effectTimer += Time.DeltaTimer.get();
                if (effectTimer >= 2f && !effectStarted) {
                    effectStarted = true;
                    startBattle();
                }
            }
        }

        // draw order follows hitbox depth
        SnapshotArray<Actor> actors = container.getChildren();
        // Reorders container's children with depthComparator, so actors with a higher hitbox y
        // come first and are drawn behind those lower on screen.
        Updater.getInstance().sort(actors, depthComparator);

        ObjectList<Actor> child = container.getChildren();
        for (int i = child.size; --i >= 0; ) {
            Actor actor = child.get(i);
            if (actor instanceof SkillActor) {
                SkillActor effect = (SkillActor) actor;
                // Skill actors that reach x 900 or beyond are marked finished and taken off the
                // stage.
                if (effect.getX() >= 900) {
                    effect.finished = true;
                    effect.remove();
                }
            }
        }

        // Drops defeated enemies from the shared list, walking backwards so removal is safe for
        // the loop.
        for (int i = effects.size; --i >= 0; ) {
            Enemy2 effect = effects.get(i);
            if (effect.dead) effects.removeIndex(i);
        }

        if (UiHelper.sceneActors != null) {
            for (int i = UiHelper.sceneActors.size; --i >= 0; ) {
                // Every tracked scene actor is treated as a Completable. A complete one goes back
                // to its pool, is removed from this panel and is untracked.
                Completable completable = (Completable) UiHelper.sceneActors.get(i);

                if (completable.isComplete()) {
                    Pools.free(completable);
                    if (completable instanceof Actor)
                        removeActor((Actor) completable);
                    UiHelper.sceneActors.removeIndex(i);
                }
            }
        }
    }

    /**
     * Detaches the hero container and unchecks the menu button that opened this panel.
     */
    public void hide() {
        container.remove();
        menuButton.setChecked(false);
    }

    /**
     * Orders actors that are both SkillActorState and have hitboxes, putting larger hitbox y
     * first. Any other pair compares equal.
     */
    public class DepthComparator implements Comparator<Actor> {
        public int compare(Actor actorA, Actor actorB) {
            if (actorA instanceof SkillActorState && actorB instanceof SkillActorState) {
                SkillActorState actorLeft = (SkillActorState) actorA;
                SkillActorState actorRight = (SkillActorState) actorB;

                if (actorLeft.hitbox != null && actorRight.hitbox != null) {
                    // Returns 1 when the left hitbox is lower, so lower actors sort later and are
                    // drawn on top.
                    if (actorLeft.hitbox.y < actorRight.hitbox.y)
                        return 1;

                    if (actorLeft.hitbox.y > actorRight.hitbox.y)
                        return -1;
                }
            }

            return 0;
        }

    }
}
