/*
 * Builds a scene2d panel for a timed dungeon mode. The player picks up to two summoned heroes from
 * a scrollable list, starts a run through a dialog, and one monster respawns two seconds after
 * each death until the run's duration has passed. Run state (start time, level, type, finish flag)
 * is stored in DataManager and read back in dungeonPlay. That state is checked against a server
 * time that is fetched on a worker thread and posted back to the render thread. draw ticks the
 * countdown, ends an expired run, depth-sorts dungeonGroup and frees finished pooled actors; the
 * play button later claims a reward worked out from hero power and the level's HP and gold. init
 * calls getStage, so it must run after the panel is on a stage.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Sort;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.bean.BeanActor;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.BaseMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.DungeonInfoDialog;
import com.zalnerex.dh.game.defence.dialog.InfiniteRewardAgainDialog;
import com.zalnerex.dh.game.defence.dialog.ProgressBarDialog;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * A Table used as a free-form container: every widget is placed with absolute setBounds or
 * setPosition rather than table cells. Per-frame game logic runs inside the draw override.
 */
public class DungeonActor extends Table {

    /**
     * The toggle button that opened this panel; hide unchecks it so the panel and the button stay
     * in step.
     */
    ImageButton selectPanelBtn;

    /**
     * Holds the hero and monster actors that fight. hide detaches it, and draw re-sorts its
     * children on every frame.
     */
    Group dungeonGroup;
    /**
     * Orders dungeonGroup's children by vertical position so that lower actors are drawn over
     * higher ones.
     */
    DungeonComparator actorComparator;

    /**
     * monsterPack supplies the fighting monster's sprite by monster id. monsterInfoJson is keyed
     * by monster id. dungeonInfoJson is keyed by the level number as a string, and each entry
     * holds hp, gold, monster, buy and an optional kill.
     */
    TextureAtlas monsterPack;
    JsonValue monsterInfoJson, dungeonInfoJson;

    /**
     * Every summoned hero of heroType 'H', keyed by decrypted id. It is filled only in the
     * constructor and reused by dungeonPlay to restore the selection.
     */
    HashMap<String, HeroActor> heroDataMap = new HashMap<>();
    /**
     * Two selection slots: slot 0 is drawn at pos1 and slot 1 at pos2, and null means the slot is
     * free. A run cannot start while both are null.
     */
    private HeroActor[] heroActorArr = new HeroActor[2];
    /**
     * One check-mark image per slot. Its name holds the id of the hero it marks, or "" while it is
     * unused; heroCheck relies on that naming to find a free or matching image.
     */
    private Image[] heroCheck = new Image[heroActorArr.length];
    private ImageButton  playInfoBtn;
    Label playInfoLabel;
    /**
     * Created on the first reward claim and reused after that.
     */
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;

    /**
     * Passed to every hero's init, so heroes read their targets from this shared list. draw drops
     * entries whose die flag is set.
     */
    Array<MonsterActor> monsterArray = new Array<>();
    /**
     * The single monster instance. monsterCall re-initialises it for every respawn instead of
     * creating a new one.
     */
    BaseMonster baseMonster = new BaseMonster();

    Table timeTbl;
    Label timeLabel;

    Table monsterTbl;
    Image currentMonster = null;
    Image nextMonster = null;
    Label currentHp;
    Label nextHp;
    Label currentGold;
    Label nextGold;
    Label levelBuy;

    /**
     * Battlefield positions for slot 0 and slot 1, set once in the constructor.
     */
    private float pos1X, pos1Y, pos2X, pos2Y;

    /**
     * Copied from the current level entry in dungeonPlay while a run is active. While the id is
     * empty or the HP is zero, dungeonPlay never spawns the monster.
     */
    private String playMonsterId = "";
    private int playMonsterHp = 0;

    /**
     * The field shadows the method of the same name. It becomes true when dungeonPlay sees an
     * active run, and false on expiry in draw or in dungeonInit.
     */
    private boolean isDungeonPlay = false;
    /**
     * The top monster level. The constructor and the level-up check compare against the literal
     * 22, which has the same value.
     */
    private final int dungeonMaxLevel = 22;
    public DungeonInfoDialog dungeonInfoDialog = null;
    /**
     * Run length in seconds, looked up in DUNGEON_TIME_TYPE by the stored run type.
     */
    private int finishCycle = 0;

    /**
     * Run start in milliseconds. When it is zero, draw stops the countdown.
     */
    private long beginDungeonTime = 0;
    /**
     * Estimated server clock in milliseconds. draw adds 1000 for each second of frame time, and
     * dungeonPlay fetches a fresh value whenever this is zero or less.
     */
    public long serverTime = 0;

    /**
     * isDie latches when the monster's HP reaches zero. isMonsterCall makes sure that death
     * triggers only one respawn; monsterCall resets both.
     */
    private boolean isDie = false;
    private boolean isMonsterCall = false;

    /**
     * monsterCallTime counts seconds since the latched death, and respawn happens at 2. checkTime
     * collects frame time until one second has passed for the countdown tick.
     */
    private float monsterCallTime = 0.0f;
    private float checkTime = 0.0f;
    /**
     * Sits inside a scroll pane. Its touchable is disabled during a run and after a finished run,
     * which locks the hero selection until the run is reset.
     */
    Table  heroTbl;

    /**
     * All widgets are built once here, including the hero list, which is loaded from the database
     * only in this constructor.
     */
    public DungeonActor(ImageButton selectPanelBtn, Group dungeonGroup) {
        super();
        // One three-state button style shared by the play button and the level-up button.
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        style.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
        // Translucent black, used behind the timer, the monster table and the hero strip.
        Color playTitleColor = new Color(0.0f,0.0f,0.0f,0.4f);
        setBackground(GameUtils.stageBackGround());
        this.selectPanelBtn = selectPanelBtn;
        this.dungeonGroup = dungeonGroup;
        this.actorComparator = new DungeonComparator();
        this.monsterPack = GameUtils.getAtlas("monster");
        this.monsterInfoJson = DataManager.getInstance().getMonsterInfoJson();
        dungeonInfoJson = DataManager.getInstance().getOtherLevelTbl().get("dungeonTbl").get("level");

        Image dungeonBoardImg = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_board_short"));
        dungeonBoardImg.setBounds(515, 585, 250, 70);
        addActor(dungeonBoardImg);

        Label dungeonTitleLabel = new Label(GameUtils.getLocaleStr("other.dungeon"), GameUtils.getLabelStyleDefaultTextKo3());
        dungeonTitleLabel.setAlignment(Align.center);
        dungeonTitleLabel.setBounds(515, 585, 250, 70);
        addActor(dungeonTitleLabel);

        Image exitButtonImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        exitButtonImg.setBounds(960,585,50,50);
        // Closing detaches dungeonGroup and this panel but does not end a run. The stored run
        // state stays, so reopening and calling init resumes it.
        exitButtonImg.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                hide();
                remove();
            }
        });
        addActor(exitButtonImg);
        Image dungeonPanelImg = new Image(GameUtils.getAtlas("bg").findRegion("dungeonBg"));
        dungeonPanelImg.setBounds(270,200,740,390);
        addActor(dungeonPanelImg);

        // OK handler for the abort confirmation. dungeonInit runs first and then the stored begin
        // time is blanked, so isDungeonPlay reads "no run" from then on.
        ChangeListener commonDialogOkListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                try {
                    dungeonInit();
                    // An empty begin time is the value that isDungeonPlay and the play button
                    // treat as "not started".
                    DataManager.getInstance().setDungeonPlayTime("");
                    GameUtils.commonOkDialog.hide(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Starts hidden and disabled. dungeonPlay shows it only once a server time is known, so no
        // branch below can run before the clock is set.
        playInfoBtn = new ImageButton(style);
        playInfoBtn.setBounds(570,525,140,50);
        playInfoBtn.setDisabled(true);
        playInfoBtn.setVisible(false);
        addActor(playInfoBtn);

        Image playInfoBtnImg = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Sword"));
        playInfoBtnImg.setPosition(5,8);
        playInfoBtn.addActor(playInfoBtnImg);
        playInfoLabel = new Label(GameUtils.getLocaleStr("other.dungeon01"),GameUtils.getLabelStyleDefaultTextKo2());
        playInfoLabel.setBounds(40,0,90,50);
        playInfoLabel.setAlignment(Align.center);
        // A finished run that has not been claimed relabels the button and enables it straight
        // away.
        if("Y".equals(DataManager.getInstance().getDungeonPlay("finish"))) {
            playInfoLabel.setText(GameUtils.getLocaleStr("other.dungeon05"));
            playInfoBtn.setDisabled(false);
        }
        playInfoBtn.addActor(playInfoLabel);
        // There are three branches, based on the stored finish flag and begin time. With no finish
        // and no time, the start dialog opens. With a finish and a time, the reward is claimed.
        // Any other combination, such as a run in progress, asks to abort through
        // commonDialogOkListener.
        playInfoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSoundUiClick();

                String beginTime =   DataManager.getInstance().getDungeonPlay("time");
                String playFinish =  DataManager.getInstance().getDungeonPlay("finish");

                if (!playFinish.equals("Y") && beginTime.equals("")) {
                    // A run needs at least one selected hero; otherwise only a toast is shown.
                    if(heroActorArr[0] == null && heroActorArr[1] == null) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.hero"));
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    } else {
                        // The dialog is built lazily but is given the current heroes on every
                        // press, so changes to the selection are picked up.
                        if (dungeonInfoDialog == null) {
                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                            windowStyle.titleFont = Assets.defaultFont;
                            windowStyle.stageBackground = GameUtils.stageBackGround();
                            dungeonInfoDialog = new DungeonInfoDialog("",windowStyle,DungeonActor.this,dungeonInfoJson);
                        }

                        dungeonInfoDialog.init(heroActorArr);
                        dungeonInfoDialog.show(getStage(),null);
                        // Centred on the screen: for example, with a width of 1280 the x position
                        // is 640 - 250 = 390.
                        dungeonInfoDialog.setBounds(Assets.WIDTH / 2 - 500 / 2,Assets.HEIGHT / 2 - 580 / 2,500,580);
                    }
                } else if (playFinish.equals("Y") && !beginTime.equals("")) {
                    try {
                        // The claim is checked against server time rather than the device clock,
                        // so the claim path needs network access.
                        if(GameUtils.commonHelper.isNetwork()) {
                            ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                            progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
                            getStage().addActor(progressBarDialog);
                            // getCurrentTime is a blocking call, so it runs on a new thread. Its
                            // result is posted back through postRunnable because scene2d widgets
                            // must only be changed on the render thread.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();
                                        GameUtils.setServerTime(_serverTimeStr);
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (GameUtils.progressBarDialog != null)
                                                    GameUtils.progressBarDialog.endMsg();
                                                try {

                                                    // Without a server time the claim is dropped after
                                                    // the progress dialog closes, and nothing is reset.
                                                    if (_serverTimeStr == null) {
                                                        return;
                                                    }

                                                    long curTime  = Long.parseLong(_serverTimeStr);
                                                    String type = DataManager.getInstance().getDungeonPlay("type");
                                                    long startTime = Long.parseLong(DataManager.getInstance().getDungeonPlay("time"));
                                                    int second = GameUtils.DUNGEON_TIME_TYPE[Integer.parseInt(type)];


                                                    // Elapsed whole seconds must be strictly greater
                                                    // than the run length. For example, a start of
                                                    // 1,000,000 ms and a current time of 1,361,000 ms
                                                    // give 361 s, which claims a 360 s run.
                                                    if (((curTime - startTime) / 1000L) > second) {
                                                        // The sum of power over the occupied slots, used to
                                                        // scale the gold reward.
                                                        int  totalHeroPower = 0;
                                                        for (int idx = 0; idx < heroActorArr.length; idx++) {
                                                            HeroActor heroActor = heroActorArr[idx];
                                                            if (heroActor != null) {
                                                                totalHeroPower += heroActor.power;
                                                            }
                                                        }

                                                        // The reset comes first. The finish flag is then set
                                                        // to "N" and the label restored, so the next press
                                                        // takes the start branch again.
                                                        dungeonInit();
                                                        DataManager.getInstance().setDungeonPlayFinish("N");
                                                        playInfoLabel.setText(GameUtils.getLocaleStr("other.dungeon01"));

                                                        if (infiniteRewardAgainDialog == null) {
                                                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                                                            windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                                            windowStyle.stageBackground = GameUtils.stageBackGround();
                                                            infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, null);
                                                        }
                                                        String currentLevel = DataManager.getInstance().getDungeonPlay("level");
                                                        String beginType = DataManager.getInstance().getDungeonPlay("type");
                                                        JsonValue currentLevelJson = dungeonInfoJson.get(currentLevel);
                                                        int maxHp = currentLevelJson.getInt("hp");
                                                        int gold = currentLevelJson.getInt("gold");

                                                        int playSecond = GameUtils.DUNGEON_TIME_TYPE[Integer.parseInt(beginType)];
                                                        // Quest kills are the level's kill value (100 if the
                                                        // key is missing) times (type + 1). For example,
                                                        // kill 100 with type 1 gives 200.
                                                        int quest = currentLevelJson.getInt("kill", 100) * (Integer.parseInt(beginType) + 1);

                                                        // Power is capped at maxHp, multiplied by
                                                        // playSecond/3, integer-divided by maxHp, then
                                                        // multiplied by gold, all in int arithmetic with
                                                        // truncation. For example, power 800, maxHp 1000,
                                                        // 3600 s and gold 50 give 800*1200/1000 = 960, times
                                                        // 50 = 48,000. Any power*(playSecond/3) below maxHp
                                                        // yields 0.
                                                        int totalGold = (((totalHeroPower > maxHp) ? maxHp : totalHeroPower) * (playSecond / 3) / maxHp) * gold;
                                                        String title = GameUtils.getLocaleStr("other.dungeon05") ;
                                                        String rewardStr = Integer.toString(totalGold);
                                                        // Builds {name, reward:[{type:"G", reward:gold},
                                                        // {type, reward, per}]} by string concatenation;
                                                        // JsonReader parses it below.
                                                        StringBuffer sbFirst = new StringBuffer();
                                                        sbFirst.append("{ \"name\" : ").append("\"").append(title).append("\"");
                                                        sbFirst.append(", \"reward\" : [ ");
                                                        sbFirst.append("{\"type\" : \"G\"").append(", \"reward\" : ").append("\"").append(rewardStr).append("\" } ");

                                                        // Each selected hero is credited with the quest kill
                                                        // count. A failure for one hero is printed and does
                                                        // not stop the others.
                                                        for (int idx = 0; idx < heroActorArr.length; idx++) {
                                                            HeroActor heroActor = heroActorArr[idx];
                                                            if (heroActor != null) {
                                                                try {
                                                                    QuestManager.getInstance().heroMonsterKill(heroActor.getName(), quest);
                                                                } catch (Exception e3) {
                                                                    e3.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                        QuestManager.getInstance().setQuestData('G', 1L);

                                                        // One random bonus, chosen evenly out of three. Each
                                                        // amount grows with (type + 1). Like the gold, it is
                                                        // granted by the dialog below.
                                                        int typeRandom = MathUtils.random(0, 2);
                                                        char rewardType = 'G';

                                                        // The chosen code is cast to a char and used as the
                                                        // bonus entry's type. With type 2, the three amounts
                                                        // are 15, 6 and 60.
                                                        int rewardTypeNum = 0;
                                                        int typeValue = 0;
                                                        if (typeRandom == 0) {
                                                            rewardTypeNum = 74;
                                                            typeValue = 5 * (Integer.parseInt(beginType) + 1);
                                                        } else if (typeRandom == 1) {
                                                            rewardTypeNum = 72;
                                                            typeValue = 2 * (Integer.parseInt(beginType) + 1);
                                                        } else {
                                                            rewardTypeNum = 83;
                                                            typeValue = 20 * (Integer.parseInt(beginType) + 1);
                                                        }
                                                        rewardType = (char) rewardTypeNum;
                                                        int reward = typeValue;
                                                        int per = 5;
                                                        sbFirst.append(",{\"type\" : \"").append(rewardType).append("\", \"reward\" : \"").append(reward).append("\" , \"per\" : ").append(per).append(" } ");
                                                        sbFirst.append(" ] }");
                                                        JsonValue jsonValue = new JsonReader().parse(sbFirst.toString());

                                                        // The dialog shows the rewards and grants each one it
                                                        // lists.
                                                        infiniteRewardAgainDialog.init('D', jsonValue, 0, 0, 0);
                                                        infiniteRewardAgainDialog.show(getStage(), null);
                                                        // Centred in the same way as the start dialog, using
                                                        // this dialog's 500x340 size.
                                                        infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 500 / 2, Assets.HEIGHT / 2 - 340 / 2, 500, 340);
                                                    } else {
                                                        // The run has not lasted long enough yet, so nothing
                                                        // is reset and the player may press again later.
                                                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                                        toastMessage.init(GameUtils.getLocale().get("error.time"));
                                                        getStage().addActor(toastMessage);
                                                        GameUtils.poolArray.add(toastMessage);
                                                    }
                                                } catch (Exception e3) {
                                                    e3.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            };
                            // A new thread is started on every press; the progress dialog covers
                            // the wait.
                            new Thread(r).start();
                        } else {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.connection"));
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // Covers a run still in progress and any other flag/time mix; OK aborts
                    // through commonDialogOkListener.
                    GameUtils.showCommonOkDialog(getStage(),'R',commonDialogOkListener,"",""
                            ,GameUtils.getLocaleStr("confirm.msg15"));
                }
            }
        });

        // Countdown display. It is visible only while a run is active, and draw rewrites timeLabel
        // once per second.
        timeTbl = new Table();
        timeTbl.setBackground(GameUtils.getColoredDrawable(250,50,playTitleColor));
        timeTbl.setBounds(525,480,230,40);
        timeTbl.setVisible(false);
        Image clockImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        timeLabel = new Label("",GameUtils.getLabelStyleNum2());
        timeLabel.setAlignment(Align.center);
        timeTbl.add(clockImg).padRight(10);
        timeTbl.add(timeLabel).width(100);
        addActor(timeTbl);

        // The next level is clamped to 22, so at level 21 both "next" values come from level 22.
        int monsterLevel = DataManager.getInstance().getDungeonMonsterLevel();
        int nextLevel = monsterLevel + 1;
        if (nextLevel > 22) {
            nextLevel = 22;
        }

        // At level 22 the monster table is never built, so monsterTbl and its labels stay null.
        // That is why other methods check monsterTbl for null.
        if (monsterLevel < 22) {
            monsterTbl = new Table();
            monsterTbl.setBackground(GameUtils.getColoredDrawable(250,250,playTitleColor));
            monsterTbl.setBounds(515,270,250,250);
            // A run already in progress hides the upgrade panel, just as dungeonPlay does.
            if(isDungeonPlay()) {
                monsterTbl.setVisible(false);
            }

            // Level entries are keyed by the level number as text, for example "5".
            JsonValue currentMon = dungeonInfoJson.get(Integer.toString(monsterLevel));
            JsonValue nextMon = dungeonInfoJson.get(Integer.toString(nextLevel));
            currentMonster = new Image(GameUtils.getAtlas("treasure").findRegion(currentMon.getString("monster")));
            nextMonster = new Image(GameUtils.getAtlas("treasure").findRegion(nextMon.getString("monster")));
            Image arrowImg = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
            monsterTbl.add(currentMonster).width(60).height(60).padRight(30);
            monsterTbl.add(arrowImg).padRight(30);
            monsterTbl.add(nextMonster).width(60).height(60);
            monsterTbl.row();

            // Locale.KOREA formats with comma grouping, so 12000 shows as 12,000.
            currentHp = new Label(String.format(Locale.KOREA, "%,d", currentMon.getInt("hp")), GameUtils.getLabelStyleNum2());
            currentHp.setAlignment(Align.center);
            nextHp = new Label(String.format(Locale.KOREA, "%,d", nextMon.getInt("hp")), GameUtils.getLabelStyleNum2());
            nextHp.setAlignment(Align.center);
            Image hpImg = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Heart"));
            monsterTbl.add(currentHp).width(60).padRight(30).padBottom(3);
            monsterTbl.add(hpImg).width(30).height(30).padRight(30).padBottom(3);
            monsterTbl.add(nextHp).width(60).padBottom(3);
            monsterTbl.row();

            Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
            currentGold = new Label(String.format(Locale.KOREA, "%,d", currentMon.getInt("gold")), GameUtils.getLabelStyleNum2());
            currentGold.setAlignment(Align.center);
            nextGold = new Label(String.format(Locale.KOREA, "%,d", nextMon.getInt("gold")), GameUtils.getLabelStyleNum2());
            nextGold.setAlignment(Align.center);

            monsterTbl.add(currentGold).width(60).padRight(30).padBottom(15);
            monsterTbl.add(goldImg).width(30).height(30).padRight(30).padBottom(15);
            monsterTbl.add(nextGold).width(60).padBottom(15);
            monsterTbl.row();

            final ImageButton levelBtn = new ImageButton(style);
            monsterTbl.add(levelBtn).width(110).height(75).colspan(3);

            Label levelBtnLabel = new Label(GameUtils.getLocaleStr("other.change"), GameUtils.getLabelStyleDefaultTextKo4());
            levelBtnLabel.setAlignment(Align.center);
            levelBtnLabel.setBounds(0, 45, 110, 20);
            Image levelBtnImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
            levelBtnImg.setPosition(5,10);
            levelBuy = new Label(String.format(Locale.KOREA, "%,d", currentMon.getInt("buy")), GameUtils.getLabelStyleNum2());
            levelBuy.setAlignment(Align.center);
            levelBuy.setBounds(35,10,60,30);
            levelBtn.addActor(levelBtnLabel);
            levelBtn.addActor(levelBtnImg);
            levelBtn.addActor(levelBuy);
            addActor(monsterTbl);

            // The jewel balance is stored as a numeric string. The button is enabled only when the
            // current level's buy price is affordable.
            long userJewel = Long.parseLong(DataManager.getInstance().getJewel(false));
            if (currentMon.getInt("buy") <= userJewel && monsterLevel < 22) {
                levelBtn.setDisabled(false);
            } else {
                levelBtn.setDisabled(true);
            }

            // Runs on OK in the confirmation dialog. It re-reads the stored level, because the
            // level may have changed since the panel was built. It passes that level's buy price
            // to setJewel, stores the next level, and then refreshes both columns and the price.
            final ChangeListener upLevelBtnOK = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    try {
                        int monsterLevel = DataManager.getInstance().getDungeonMonsterLevel();
                        int nextLevel = monsterLevel + 1;
                        if (nextLevel <= dungeonMaxLevel) {
                            JsonValue currentMon = dungeonInfoJson.get(Integer.toString(monsterLevel));
                            DataManager.getInstance().setJewel(false, currentMon.getInt("buy"));
                            TextManager.getInstance().refreshLabelJewel();

                            DataManager.getInstance().setDungeonMonsterLevel(Integer.toString(nextLevel));
                            // The column after the new level is clamped. For example, going from
                            // 20 to 21 shows 21 → 22, and going from 21 to 22 shows 22 → 22.
                            int afterLevel = nextLevel + 1;
                            if (afterLevel > dungeonMaxLevel) {
                                afterLevel = nextLevel;
                            }
                            currentMon = dungeonInfoJson.get(Integer.toString(nextLevel));
                            JsonValue nextMon = dungeonInfoJson.get(Integer.toString(afterLevel));
                            currentMonster.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("treasure").findRegion(currentMon.getString("monster"))));
                            nextMonster.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("treasure").findRegion(nextMon.getString("monster"))));
                            currentHp.setText(String.format(Locale.KOREA, "%,d", currentMon.getInt("hp")));
                            nextHp.setText(String.format(Locale.KOREA, "%,d", nextMon.getInt("hp")));
                            currentGold.setText(String.format(Locale.KOREA, "%,d", currentMon.getInt("gold")));
                            nextGold.setText(String.format(Locale.KOREA, "%,d", nextMon.getInt("gold")));
                            levelBuy.setText(String.format(Locale.KOREA, "%,d", currentMon.getInt("buy")));

                            // Keeps an already-built start dialog on the newly bought monster.
                            if(dungeonInfoDialog != null) {
                                dungeonInfoDialog.setMonster(null, currentMon.name, currentMon.getString("monster"));
                            }

                            GameUtils.commonOkDialog.hide(null);
                            long userJewel = Long.parseLong(DataManager.getInstance().getJewel(false));
                            // At level 22 the button stays disabled whatever the balance, so no
                            // level beyond the table is ever bought.
                            if (currentMon.getInt("buy") <= userJewel && nextLevel < 22) {
                                levelBtn.setDisabled(false);
                            } else {
                                levelBtn.setDisabled(true);
                            }
                        }
                    } catch (Exception e ) {
                        e.printStackTrace();
                    }
                }
            };

            // Shows a confirmation with the current price read fresh from storage. The purchase
            // itself happens only in upLevelBtnOK.
            levelBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundManager.getInstance().playSoundUiClick();
                    int monsterLevel = DataManager.getInstance().getDungeonMonsterLevel();
                    JsonValue currentMon = dungeonInfoJson.get(Integer.toString(monsterLevel));
                    GameUtils.showCommonOkDialog(getStage(),'I',upLevelBtnOK,"J",currentMon.getString("buy"),GameUtils.getLocaleStr("confirm.msg14"));
                }
            });
        }
        // The two slots share x = 380 and are 100 units apart vertically.
        pos1X = 380;pos1Y = 390;pos2X = 380;pos2Y = 290;

        Table  heroBackTbl = new Table();
        heroBackTbl.setBackground(GameUtils.getColoredDrawable(740,90,playTitleColor));
        heroBackTbl.setBounds(270,115,740,90);
        addActor(heroBackTbl);

        // The hero buttons are added to heroTbl in one row, and the scroll pane lets the strip
        // scroll when it is wider than the pane.
        heroTbl = new Table();
        ScrollPane.ScrollPaneStyle style1 = new ScrollPane.ScrollPaneStyle();
        ScrollPane heroTblPane = new ScrollPane(heroTbl,style1);
        heroTblPane.setFadeScrollBars(false);
        heroTblPane.setBounds(290,95,700,130);
        addActor(heroTblPane);

        JsonValue heroListJson =  DataManager.getInstance().getHeroJson();
        try {
            // Stored column values are AES-encrypted, so the filter compares against the encrypted
            // "Y". The ordering puts heroes already marked for the dungeon first.
            HashMap<String , String> where = new HashMap<String, String>();
            where.put("isCall", "='" + EncryptUtils.getInstance().encryptAES("Y") + "'");
            DatabaseCursor heroList = DataManager.getInstance().getHeroInfo(null,where," order by isDungeon desc, sortData desc");

            while(heroList.next()) {
                // Database ids are encrypted; GameUtils.decryptHeroId maps them back to the plain
                // ids used as JSON keys and map keys.
                String id = GameUtils.decryptHeroId.get(heroList.getString("id"));
                JsonValue heroJsonValue = heroListJson.get(id);
                // Only entries whose heroType is 'H' get a button and a HeroActor.
                if(heroJsonValue.getChar("heroType") == 'H') {
                    String level = EncryptUtils.getInstance().decryptAES(heroList.getString("level"));
                    char gradeType = heroJsonValue.getChar("gradeType");
                    // isDungeon is compared as plain "Y", unlike the encrypted isCall filter.
                    boolean isHeroDungeon = heroList.getString("isDungeon").equals("Y");

                    // The name heroBtn_<id> is how heroCheck and the click handler find this
                    // button again.
                    ImageButton heroPanelImg = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("heroPanel" + gradeType)));
                    heroPanelImg.setName("heroBtn_" + id);
                    Image heroBtnImg = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + id));
                    heroBtnImg.setBounds(0, 3, 80, 80);
                    heroPanelImg.addActor(heroBtnImg);
                    heroTbl.add(heroPanelImg).width(80).height(80).padRight(3);

                    // The hero is built from its leveled bean with critical set to 0 and a 1 s
                    // auto-attack cooldown. It is given this panel's shared monsterArray as its
                    // target list.
                    BeanActor heroBean = DataManager.getInstance().getHeroInfoBean(id,Integer.parseInt(level));
                    heroBean.critical = 0;
                    HeroActor heroActor = GameUtils.getHeroActor(id, null,null,null);
                    heroActor.setBeanInfo(heroBean);
                    heroActor.attackAutoCooldownTime = 1f;
                    heroActor.heroSkillJson = DataManager.getInstance().getHeroJson().get(id).get("skill");
                    heroActor.initHeroSkillPool();
                    heroActor.isDungeon = isHeroDungeon;
                    heroActor.dungeonGroup = dungeonGroup;
                    heroActor.init(0f,0f,id,monsterArray);
                    heroDataMap.put(id,heroActor);
                    Label heroPowerLabel = new Label(String.format(Locale.KOREA, "%,d",heroActor.power),GameUtils.getLabelStyleNum2());
                    heroPowerLabel.setAlignment(Align.center);
                    heroPowerLabel.setBounds(0,5,80,15);
                    heroPanelImg.addActor(heroPowerLabel);

                    // A click toggles the hero. A selected hero is removed from the field, its
                    // slot and its check mark; otherwise it takes a free slot. The resulting
                    // selection is then saved with setDungeonHero.
                    heroPanelImg.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            SoundManager.getInstance().playSoundUiClick2();
                            boolean isCheck = isHeroDungeonCheck(id);
                            if(isCheck) {
                                for(int idx = 0; idx < heroActorArr.length; idx++) {
                                    if(heroActorArr[idx] != null && heroActorArr[idx].getName().equals(id)) {
                                        dungeonGroup.removeActor(heroActorArr[idx]);
                                        ImageButton imgBtn = (ImageButton)findActor("heroBtn_" + id);
                                        if(imgBtn != null) {
                                            Actor check = imgBtn.findActor("hero" + (idx + 1) + "Check");
                                            if(check != null)
                                                check.remove();
                                        }
                                        // heroCheck(id, false) finds the check image by its
                                        // id-based name, detaches it and clears the hero's
                                        // isDungeon flag.
                                        heroCheck(id,false);
                                        heroActorArr[idx] = null;
                                    }
                                }
                            } else {
                                // Both slots are full, so a toast is shown and the method returns
                                // before saving, leaving the stored selection unchanged.
                                if(heroActorArr[0] != null && heroActorArr[1] != null) {
                                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                    toastMessage.init(GameUtils.getLocale().get("error.select"));
                                    getStage().addActor(toastMessage);
                                    GameUtils.poolArray.add(toastMessage);
                                    return;
                                } else {
                                    heroDungeon(id);
                                }
                            }
                            DataManager.getInstance().setDungeonHero(heroActorArr);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both check images start named "" (free). heroCheck assigns them to heroes on selection.
        heroCheck[0]= new Image(GameUtils.getAtlas("icon").findRegion("Check_icon_mint"));
        heroCheck[0].setName("");
        heroCheck[1]= new Image(GameUtils.getAtlas("icon").findRegion("Check_icon_mint"));
        heroCheck[1].setName("");
    }

    /**
     * The server time is rebuilt from the globally cached value first, so dungeonPlay can often
     * skip the network fetch. During a resumed run with a monster still listed, baseMonster is
     * re-attached to the field.
     */
    public void init() {
        SoundManager.getInstance().playSoundUiClick();
        try {
            serverTimeRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dungeonPlay();
        if(monsterArray.size > 0) {
            dungeonGroup.addActor(baseMonster);
        }
    }

    /**
     * Places the hero in the first free slot and marks it. A hero that is already selected is only
     * re-attached to dungeonGroup, which restores it after the group was detached by hide.
     */
    public void heroDungeon(String heroId) {
        HeroActor heroActor = heroDataMap.get(heroId);
        if(heroActor != null) {
            if(this.heroActorArr.length > 2) {
                return;
            }
            boolean isCheck = isHeroDungeonCheck(heroId);
            if(!isCheck) {
                if(heroActorArr[0] == null) {
                    heroActor.setPosition(pos1X,pos1Y);
                    heroActorArr[0] = heroActor;
                    heroCheck(heroId,true);
                } else if(heroActorArr[1] == null) {
                    heroActor.setPosition(pos2X,pos2Y);
                    heroActorArr[1] = heroActor;
                    heroCheck(heroId,true);
                }
            }
            dungeonGroup.addActor(heroActor);
        }
    }

    /**
     * On selection, the first image named "" takes the hero's id and is attached to that hero's
     * button. On deselection, the image carrying the id is detached and freed. Either way the
     * hero's isDungeon flag is updated. The id must belong to a hero listed in heroTbl.
     */
    public void heroCheck(String id, boolean isCheck) {
        ImageButton imgBtn = (ImageButton)findActor("heroBtn_" + id);
        for(int idx = 0; idx < heroCheck.length; idx++) {
            Image heroCheckImg = heroCheck[idx];
            if(isCheck) {
                if(heroCheckImg.getName().equals("")) {
                    heroCheckImg.setName(id);
                    heroCheckImg.setPosition(15,10);
                    imgBtn.addActor(heroCheckImg);
                    heroDataMap.get(id).isDungeon = true;
                    break;
                }
            } else {
                if(heroCheckImg.getName().equals(id)) {
                    heroCheckImg.remove();
                    heroCheckImg.setName("");
                    heroDataMap.get(id).isDungeon = false;
                    break;
                }
            }
        }
    }

    /**
     * Linear scan of both slots, comparing actor names with the id.
     */
    public boolean isHeroDungeonCheck(String id) {
        for(int idx = 0; idx < heroActorArr.length; idx++) {
            if (heroActorArr[idx] != null) {
                if(heroActorArr[idx].getName().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-initialises the single monster at the fixed spawn point with the level's sprite and HP,
     * then clears the respawn gates. It adds the monster to the shared target list and to the
     * field.
     */
    public void monsterCall() {
        baseMonster.init(820f,330f,monsterPack.findRegion(playMonsterId),monsterInfoJson.get(playMonsterId),playMonsterHp,0,0,1,'D',null, null, null);
        baseMonster.stateActor = 'T';

        baseMonster.dungeonGroup = dungeonGroup;
        baseMonster.isDungeon = true;
        isMonsterCall = false;
        isDie = false;
        monsterCallTime = 0f;
        monsterArray.add(baseMonster);
        dungeonGroup.addActor(baseMonster);
    }

    /**
     * True only when the finish flag is not "Y" and a begin time is stored. For example, ("N",
     * "1700") gives true, while ("Y", anything) and ("N", "") give false.
     */
    public boolean isDungeonPlay() {
        boolean isDungeonPlay = false;
        String beginTime =   DataManager.getInstance().getDungeonPlay("time");
        String playFinish =  DataManager.getInstance().getDungeonPlay("finish");

        if (playFinish.equals("Y") || beginTime.equals("")) {
            isDungeonPlay = false;
        } else {
            isDungeonPlay = true;
        }
        return isDungeonPlay;
    }

    /**
     * Reads the stored run, updates the play fields, locks or unlocks the hero strip and restores
     * the hero selection. It then decides on the countdown and the monster spawn, either at once
     * or after a server-time fetch.
     */
    public void dungeonPlay() {
        String beginTime        = DataManager.getInstance().getDungeonPlay("time");
        String currentLevel     = DataManager.getInstance().getDungeonPlay("level");
        String beginType        = DataManager.getInstance().getDungeonPlay("type");
        String playFinish       = DataManager.getInstance().getDungeonPlay("finish");
        // Stays true during an active run, so the restore loop below uses each hero's isDungeon
        // flag.
        boolean isPlayFinish = true;
        if (isDungeonPlay()) {
            isDungeonPlay = true;
            beginDungeonTime = Long.parseLong(beginTime);
            JsonValue currentMon = dungeonInfoJson.get(currentLevel);
            playMonsterId = currentMon.getString("monster");
            playMonsterHp = currentMon.getInt("hp");
            heroTbl.setTouchable(Touchable.disabled);
            if (monsterTbl != null)
                monsterTbl.setVisible(false);
        } else {
            playMonsterId = "";
            playMonsterHp = 0;
            if("Y".equals(DataManager.getInstance().getDungeonPlay("finish"))) {
                heroTbl.setTouchable(Touchable.disabled);
                isPlayFinish = true;
            } else {
                heroTbl.setTouchable(Touchable.enabled);
                isPlayFinish = false;
            }
        }

        // Before any run, the stored selection is asked through isDungeonHero. During or after a
        // run, the isDungeon flag is used, which was loaded from the database or set by heroCheck.
        for (HeroActor heroActor : heroDataMap.values()) {

            if(!isDungeonPlay && !isPlayFinish ) {
                if (DataManager.getInstance().isDungeonHero(heroActor.getName())) {
                    heroDungeon(heroActor.getName());
                }
            } else {
                if (heroActor.isDungeon) {
                    heroDungeon(heroActor.getName());
                }
            }
        }

        // The stored type is parsed even when no run exists, so it must always hold a valid index
        // into DUNGEON_TIME_TYPE.
        finishCycle = GameUtils.DUNGEON_TIME_TYPE[Integer.parseInt(beginType)];

        // Without a known server time, the button, timer and spawn decisions wait for the fetched
        // time; otherwise the same decisions are made at once below.
        if (serverTime <= 0L) {
            if(GameUtils.commonHelper.isNetwork()) {
                ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
                // The fetch starts only when the panel is already on a stage, since the progress
                // dialog is added to it.
                if(getStage() != null) {
                    getStage().addActor(progressBarDialog);
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();
                                GameUtils.setServerTime(_serverTimeStr);
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (GameUtils.progressBarDialog != null)
                                            GameUtils.progressBarDialog.endMsg();
                                        if (_serverTimeStr != null) {
                                            long curTime = Long.parseLong(_serverTimeStr);
                                            playInfoBtn.setVisible(true);
                                            serverTime = curTime;
                                            // Whole seconds since the run began, compared with
                                            // finishCycle below.
                                            long time = (serverTime - beginDungeonTime) / 1000L;
                                            if (isDungeonPlay) {
                                                playInfoBtn.setDisabled(false);
                                                timeTbl.setVisible(true);
                                                // The monster is spawned only while time remains and
                                                // the level provided a monster id and positive HP.
                                                if (time < finishCycle && playMonsterId.length() > 0 && playMonsterHp > 0) {
                                                    monsterCall();
                                                }
                                            } else {
                                                timeTbl.setVisible(false);
                                                playInfoBtn.setDisabled(false);
                                                if (time >= finishCycle && playFinish.equals("Y")) {
                                                    playInfoLabel.setText(GameUtils.getLocaleStr("other.dungeon05"));
                                                }
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }};
                    new Thread(r).start();
                }
            } else {
                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                toastMessage.init(GameUtils.getLocale().get("error.connection"));
                // The toast goes onto this panel rather than the stage; draw later frees it
                // through poolArray.
                addActor(toastMessage);
                if(GameUtils.poolArray != null)
                    GameUtils.poolArray.add(toastMessage);
            }
        } else {
            playInfoBtn.setVisible(true);
            long time = (serverTime - beginDungeonTime) / 1000L;
            if (isDungeonPlay) {
                playInfoBtn.setDisabled(false);
                timeTbl.setVisible(true);
                if (time < finishCycle && playMonsterId.length() > 0 && playMonsterHp > 0) {
                    monsterCall();
                }
            } else {
                timeTbl.setVisible(false);
                playInfoBtn.setDisabled(false);
                if (time >= finishCycle && playFinish.equals("Y")) {
                    playInfoLabel.setText(GameUtils.getLocaleStr("other.dungeon05"));
                }
            }
        }
    }

    /**
     * Ends the run locally and removes the monster. It empties the target list, unlocks the hero
     * strip and writes isDungeon "N" for each selected hero. The slots themselves are kept, so the
     * same heroes stay selected.
     */
    public void dungeonInit() throws  Exception{
        isDungeonPlay = false;
        baseMonster.remove();
        timeTbl.setVisible(false);
        beginDungeonTime = 0L;
        playMonsterId = "";
        playMonsterHp = 0;
        if(monsterTbl != null)
            monsterTbl.setVisible(true);
        heroTbl.setTouchable(Touchable.enabled);

        // Removes entries from the end so the indices below each removal stay valid.
        for(int idx = monsterArray.size; --idx >= 0;) {
            MonsterActor monsterActor = monsterArray.get(idx);
            monsterArray.removeIndex(idx);
        }
        for(int idx = 0; idx < heroActorArr.length; idx++) {
            HeroActor heroActor = heroActorArr[idx];
            if(heroActor != null) {
                // The hero table is keyed by encrypted id, so the plain actor name is mapped back
                // through encryptHeroId.
                String encryptHeroId = GameUtils.encryptHeroId.get(heroActor.getName());
                DataManager.getInstance().updateHeroUpdate("isDungeon", "N",encryptHeroId);
            }
        }
    }

    /**
     * serverTime becomes the cached server time plus the local milliseconds elapsed since it was
     * cached. For example, a server time of 5,000,000 cached at local 100,000 and read at local
     * 160,000 gives 5,060,000. Setting checkTime to 1 makes draw tick on the next frame.
     */
    public void serverTimeRefresh() throws Exception {
        if(GameUtils.serverTime != null && GameUtils.beginServerTime != null) {
            if(GameUtils.isServerTimeCheck()) {
                checkTime = 1.0f;
                long beginServerTimeLong = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
                serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
                serverTime = serverTime + (TimeUtils.millis() - beginServerTimeLong);
            }
        } else {
            // This branch rebuilds the time only if this panel already holds a positive
            // serverTime.
            if(serverTime > 0 && GameUtils.isServerTimeCheck()) {
                checkTime = 1.0f;
                long beginServerTimeLong = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
                serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
                serverTime = serverTime + (TimeUtils.millis() - beginServerTimeLong);
            }
        }
    }

    /**
     * Only the battlefield and the toggle state are changed here; removing this panel itself is
     * left to the caller.
     */
    public void hide() {
        dungeonGroup.remove();
        selectPanelBtn.setChecked(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The countdown runs only while both the server time and the run start are set;
        // dungeonInit and expiry clear beginDungeonTime.
        if(serverTime > 0 && beginDungeonTime > 0) {
            checkTime += Gdx.graphics.getDeltaTime();
            if(checkTime >= 1f) {
                checkTime = 0;
                // The clock advances by exactly one second per tick. Any frame time beyond one
                // second is dropped when checkTime is reset to 0.
                serverTime += 1000L;

                long time = (serverTime - beginDungeonTime) / 1000L;
                // The comparison is strict, so at time == finishCycle the label shows 00:00:00 and
                // the run ends on the next tick.
                if(time > finishCycle) {
                    beginDungeonTime = 0L;
                    try {
                        baseMonster.remove();
                        for(int idx = monsterArray.size; --idx >= 0;) {
                            MonsterActor monsterActor = monsterArray.get(idx);
                            monsterArray.removeIndex(idx);
                        }

                        isDungeonPlay = false;
                        timeTbl.setVisible(false);
                        if(monsterTbl != null)
                            monsterTbl.setVisible(true);

                        // After expiry the strip stays locked until the reward is claimed and
                        // dungeonInit unlocks it.
                        heroTbl.setTouchable(Touchable.disabled);
                        // The finish flag is written only once, even if this branch is reached
                        // again.
                        if(!"Y".equals(DataManager.getInstance().getDungeonPlay("finish"))) {
                            DataManager.getInstance().setDungeonPlayFinish("Y");
                            playInfoBtn.setDisabled(false);
                        }

                        playInfoLabel.setText(GameUtils.getLocaleStr("other.dungeon05"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // The remaining seconds are split into h/m/s. For example, finishCycle 3600 and
                // time 1 leave 3599, which is 0 h, 59 m and 59 s.
                long hour = (finishCycle - time) / 3600;
                long minutes = ((finishCycle - time) % 3600) / 60;
                long second = (((finishCycle - time) % 3600)) % 60;

                String hourStr = Long.toString(hour);
                String minutesStr = Long.toString(minutes);
                String secondStr = Long.toString(second);
                // Each part is padded to two digits, so the example shows 00:59:59.
                String timeStr = ((hour < 10) ? "0"+hour : hourStr) + ":" + ((minutes < 10) ? "0"+minutes : minutesStr) + ":" + ((second < 10) ? "0"+second :  secondStr);
                timeLabel.setText(timeStr);
            }
        }

        // Once HP reaches zero, isDie latches. After 2 s of frame time monsterCall runs once,
        // guarded by isMonsterCall, and it resets both gates for the next death.
        if(isDungeonPlay) {
            if(baseMonster.hp <= 0L && !isDie) {
                isDie = true;
            }
            if(isDie) {
                monsterCallTime += Gdx.graphics.getDeltaTime();
                if(monsterCallTime >= 2f) {
                    if(!isMonsterCall) {
                        isMonsterCall = true;
                        monsterCall();
                    }
                }
            }
        }

        // Re-sorts the field's children in place on every frame, so the draw order follows the
        // current y positions.
        SnapshotArray actors  = dungeonGroup.getChildren();
        Sort.instance().sort(actors, actorComparator);

        Array<Actor> actors1 = dungeonGroup.getChildren();
        // Effects that have travelled to x ≥ 900 are marked complete and removed. The loop walks
        // backwards because removal shrinks the child list.
        for(int idx = actors1.size; --idx >= 0;) {
            Actor actor = actors1.get(idx);
            if(actor instanceof EffectActor) {
                EffectActor effectActor = (EffectActor) actor;
                if(effectActor.getX() >= 900) {
                    effectActor.complete = true;
                    effectActor.remove();
                }
            }
        }

        // Dead monsters leave the shared target list so heroes stop aiming at them.
        for(int idx = monsterArray.size; --idx >= 0;) {
            MonsterActor monsterActor = monsterArray.get(idx);
            if(monsterActor.die)
                monsterArray.removeIndex(idx);
        }

        // Every poolArray entry must implement ActorPool. Finished entries are returned to their
        // pool, detached if they are children of this panel, and dropped from poolArray.
        if(GameUtils.poolArray != null) {
            for (int idx = GameUtils.poolArray.size; --idx >= 0;) {
                ActorPool actorPool = (ActorPool) GameUtils.poolArray.get(idx);
                if (actorPool.isComplete()) {
                    Pools.free(actorPool);
                    if (actorPool instanceof Actor) {
                        Actor pool = (Actor) actorPool;
                        removeActor(pool);
                    }
                    GameUtils.poolArray.removeIndex(idx);
                }
            }
        }
    }

    /**
     * A higher rectActor.y sorts first, so actors lower on screen come later and are drawn on top.
     * Pairs that are not both BeanActors, or that lack a rectActor, compare as equal.
     */
    public class DungeonComparator implements Comparator<Actor> {
        @Override
        public int compare(final Actor a1, final Actor a2) {
            if ((a1 instanceof BeanActor) && (a2 instanceof BeanActor)) {
                final BeanActor actor1 = (BeanActor) a1;
                final BeanActor actor2 = (BeanActor) a2;
                if((actor1.rectActor != null) && (actor2.rectActor != null)) {
                    if (actor1.rectActor.y < actor2.rectActor.y) {
                        return 1;
                    } else if (actor1.rectActor.y > actor2.rectActor.y) {
                        return -1;
                    }
                }
            }
            return 0;
        }
    }
}
