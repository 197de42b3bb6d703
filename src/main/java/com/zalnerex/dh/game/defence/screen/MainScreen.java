/*
 * The main hub screen. When shown, it builds thirteen hero slot panels from stored hero rows and
 * then the top, right and bottom menus. It then runs startup checks that depend on the tutorial
 * step and on a cached server time: tutorial prompts, attendance, buff expiry, idle reward, the
 * reward-ad popup and the event shop. Most dialogs are created on first use and cached in
 * mapDialog under a string key. The right-menu buttons are named after those keys, so one
 * ButtonGroup and one map decide which side panel is open. render draws the backdrop, frees
 * finished pooled effects and re-checks the ad popup, while keyDown walks a fixed priority list of
 * open dialogs to decide what the back key closes.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.dialog.AdsDialog;
import com.zalnerex.dh.game.defence.dialog.CastleDialog;
import com.zalnerex.dh.game.defence.dialog.ChatDialog;
import com.zalnerex.dh.game.defence.dialog.DragonBossDialog;
import com.zalnerex.dh.game.defence.dialog.EventFirstShopDialog;
import com.zalnerex.dh.game.defence.dialog.EventShopDialog;
import com.zalnerex.dh.game.defence.dialog.ExitDialog;
import com.zalnerex.dh.game.defence.dialog.ExpeditionDialog;
import com.zalnerex.dh.game.defence.dialog.Grow2Dialog;
import com.zalnerex.dh.game.defence.dialog.HeroBookDialog;
import com.zalnerex.dh.game.defence.dialog.HeroDetailDialog;
import com.zalnerex.dh.game.defence.dialog.HeroDialog;
import com.zalnerex.dh.game.defence.dialog.IdleRewardDialog;
import com.zalnerex.dh.game.defence.dialog.ItemSummonDialog;
import com.zalnerex.dh.game.defence.dialog.OccupyDialog;
import com.zalnerex.dh.game.defence.dialog.OrdealDialog;
import com.zalnerex.dh.game.defence.dialog.PlayDialog;
import com.zalnerex.dh.game.defence.dialog.PlayStatsDialog;
import com.zalnerex.dh.game.defence.dialog.ProgressBarDialog;
import com.zalnerex.dh.game.defence.dialog.QuestDialog;
import com.zalnerex.dh.game.defence.dialog.SettingDialog;
import com.zalnerex.dh.game.defence.dialog.ShopDialog;
import com.zalnerex.dh.game.defence.dialog.TreasureDialog;
import com.zalnerex.dh.game.defence.dialog.WeekRewardDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.effect.other.AdsRewardActor;
import com.zalnerex.dh.game.defence.effect.other.BattleActor;
import com.zalnerex.dh.game.defence.effect.other.BattleDragonActor;
import com.zalnerex.dh.game.defence.effect.other.BattleExpeditionActor;
import com.zalnerex.dh.game.defence.effect.other.BattleOrdealActor;
import com.zalnerex.dh.game.defence.effect.other.OccupyActor;
import com.zalnerex.dh.game.defence.effect.other.QuestActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.DailyRewardActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.MainPanelActor;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Screen subclass that relies on inherited state (stage, gdxGame, isDev, isEvent, playMode,
 * shuffleTime, isBackPressed, quickQuestActor) and on GameUtils statics shared with every dialog
 * it opens; fields below are mostly lazily created dialogs kept so a second open reuses the same
 * instance.
 */
public class MainScreen extends ScreenAdapter {
    /**
     * Both regions are assigned in show and drawn directly with the game batch in render, so show
     * has to run before the first render or the batch would be handed null regions.
     */
    private TextureRegion backgroundRegion;
    private TextureRegion castleRegion;
    /**
     * Menu1 carries a board background and is used by the castle, stats, shop and treasure panels;
     * Menu2 sets only the title font and is used for the hero panel, which therefore draws no
     * window background of its own.
     */
    Window.WindowStyle windowStyleMenu1;
    Window.WindowStyle windowStyleMenu2;

    /**
     * Kept outside mapDialog, so the generic close loop in keyDown never sees it; keyDown checks
     * it on its own branch instead.
     */
    ChatDialog chatDialog = null;
    /**
     * Dialog cache keyed by name; the right-menu buttons use these keys as their actor names, so a
     * button's name finds its panel. The map is passed to most dialogs and helpers, and keys such
     * as tutorialDialog, itemSummonDialog, playDialog and attendanceDialog are only read in this
     * class, so those entries come from the code that receives the map.
     */
    ObjectMap<String, WindowDialog> mapDialog = new ObjectMap<String, WindowDialog>();
    /**
     * Built in rightMenu with five buttons in a fixed order; index 1 is the hero button, which the
     * slot click handler and the first tutorial prompt rely on, so reordering the adds in
     * rightMenu changes what they point at.
     */
    ButtonGroup<ImageButton> menuButtonGroup;
    /**
     * Created in topMenu and later used as the anchor actor for the tutorial step that points at
     * quests, so topMenu must run before the tutorial logic in show.
     */
    private QuestActor questBtn;
    /**
     * Created on first tap of the event gift icon and reused; like chatDialog it is not stored in
     * mapDialog and has its own branch in keyDown.
     */
    private EventFirstShopDialog eventFirstShopDialog;
    /* 주영웅 */
    private Array<MainPanelActor> mainHeroPanel; // 주영웅 패널
    /**
     * Starts empty in show and is handed, together with the slot panel array, to every HeroDialog
     * built here, so hero placement changes made there are visible to this screen through the
     * shared objects.
     */
    private HashMap<String, HeroActor> mainHeroData;

    /**
     * Assigned in bottomMenu and used by show as the anchor for the tutorial prompt that becomes
     * available at step 13.
     */
    private BattleDragonActor bossBattle;

    /**
     * Exclamation badge drawn over the guide button; refreshHeroBook toggles its visibility and
     * ShopDialog receives the same instance.
     */
    private Image heroBookmark = null;
    /**
     * Mode char of the screen that opened this one; 'H' keeps the current music playing, and 'L'
     * makes show use the already cached server time instead of fetching one.
     */
    private char beforePlayMode = 'L';
    /**
     * Guards against stacking reward-ad popups: set when an AdsRewardActor is added, cleared only
     * by refreshAdsReward.
     */
    private boolean isAdsPopupShow = false;
    /**
     * Tutorial step read once in show; render also uses it so the ad popup never appears before
     * step 5.
     */
    private int tutorial = 0;
    /**
     * Top bar reward actor; keyDown reaches into its dailyRewardDialog so the back key can close
     * it.
     */
    private DailyRewardActor dailyRewardActor;
    /**
     * Lazily built on first tap of the weekly reward icon; refreshed on every open.
     */
    private WeekRewardDialog weekRewardDialog = null;
    /**
     * Built on the first tap of the event shop button and reused; not part of mapDialog.
     */
    private EventShopDialog eventShopDialog;


    /**
     * Prepares shared state before show runs: common screen refresh, effect pools, sound reset and
     * the two display options.
     */
    public MainScreen(GdxGame gdx, char beforePlayMode) {
        super(gdx);
        this.beforePlayMode = beforePlayMode;
        commonScreenRefresh();
        /* 히어로 가져오기용 L시작, H 히로시아 P샘플플레이 */
        GameUtils.Log("main");
        // Forces the next render to recompute the guide badge; the badge actor is created in show,
        // which runs before that render.
        GameUtils.isHeroBookRefresh = true;
        poolInit();
        SoundManager.getInstance().stopSound();
        // Returning from mode 'H' leaves the current music running; any other mode stops it and
        // restarts the "main" track looping at volume 0.42, with a failure only printed.
        if (this.beforePlayMode != 'H') {
            SoundManager.getInstance().stopMusic();
            try {
                SoundManager.getInstance().playMusic("main", true, 0.42f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Copies the saved damage and effect options into GameUtils static flags so code elsewhere
        // reads them without asking DataManager.
        GameUtils.isHitDamage = DataManager.getInstance().getOption("damage");
        GameUtils.isHitEffect = DataManager.getInstance().getOption("effect");

    }

    /**
     * Builds the whole screen and then runs startup checks. Order matters: slot panels first, then
     * the three menus (which create menuButtonGroup, questBtn and bossBattle), and only then the
     * tutorial, network and ad logic that point at those actors. A failed server-time check in the
     * 'L' path returns early and skips everything after it.
     */
    @Override
    public void show() {
        super.show();
        /* 배경 */

        backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg2");
        // Both regions come from the "bg" atlas and are only drawn by render; they are not stage
        // actors.
        castleRegion = GameUtils.getAtlas("bg").findRegion("castle");
        // Shared by every right-menu panel except the hero one; the background drawable wraps a
        // fresh TextureRegion copy of the atlas region.
        windowStyleMenu1 = new Window.WindowStyle();
        windowStyleMenu1.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
        windowStyleMenu1.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_large")));

        // No background set, so the hero panel built with this style supplies its own visuals.
        windowStyleMenu2 = new Window.WindowStyle();
        windowStyleMenu2.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);

        // 영웅
        mainHeroPanel = new Array<>();
        // A new map each time show runs, so panels and dialogs built in this call share this
        // instance and not one from an earlier show.
        mainHeroData = new HashMap<>();
        // One highlight image reused for all slots; it starts hidden and is moved onto a slot when
        // that slot is tapped. It is added before the panels, so the stage draws it underneath
        // them.
        final Image selectPanelImg = new Image(GameUtils.getAtlas("gui").findRegion("panel1"));
        // Stays hidden until the first slot tap; HeroDialog.show receives it, so hiding it again
        // is left to that dialog.
        selectPanelImg.setVisible(false);
        stage.addActor(selectPanelImg);


        // One cursor variable is passed back into getHeroInfo on every iteration, so each query
        // receives the previous cursor.
        DatabaseCursor heroTemp = null;
        int i = 0;
        // Slots 0 to 12. An exception in any slot ends the loop with break, so the slots from that
        // one on get no panel and mainHeroPanel ends up shorter than 13.
        while (i < 13) {
            try {
                // Panel named by its slot index ("0" to "12"); that name is what the click handler
                // passes to HeroDialog to say which slot was tapped.
                final MainPanelActor mainPanelActor = new MainPanelActor();
                mainPanelActor.setName("" + i);
                // Condition map of column name to SQL fragment: with a batch column it becomes
                // column → "='i'", e.g. "='4'" for slot 4; with a null batch column the map is
                // empty.
                HashMap heroCondition = new HashMap();
                if (DataManager.getInstance().getBatch() != null)
                    heroCondition.put(DataManager.getInstance().getBatch(), "='" + Integer.toString(i) + "'");
                // Returns the cursor that the loop reads below.
                heroTemp = DataManager.getInstance().getHeroInfo(heroTemp, heroCondition, null);

                // Only the first matching row is used; a slot with no row still gets an empty
                // panel placed and clickable.
                if (heroTemp.next()) {
                    // The stored id is looked up in GameUtils.decryptHeroId to get the plain hero
                    // id used by HeroActor and the panel.
                    String heroId = GameUtils.decryptHeroId.get(heroTemp.getString("id"));
                    HeroActor temp = new HeroActor();
                    // Slot 9 gets its own offsets: tesla0 is drawn at x −20, y −70, tesla3 at x
                    // −10, y −70, and any other hero at x 0, y −25; every other slot uses 0,0.
                    if (i == 9) {
                        if (heroId.equals("tesla0")) {
                            temp.mainInit(-20, 0, heroId);
                            temp.setY(-70);
                        } else if (heroId.equals("tesla3")) {
                            temp.mainInit(-10, 0, heroId);
                            temp.setY(-70);
                        } else {
                            temp.mainInit(0, 0, heroId);
                            temp.setY(-25);
                        }
                    } else {
                        temp.mainInit(0, 0, heroId);
                    }

                    mainPanelActor.setHeroActor(i, heroId);
                }

                // Slot coordinates come from GameUtils for the current playMode, with the boolean
                // set to true; element 0 is x and element 1 is y.
                float[] position = GameUtils.SetHeroPosition(i, true, playMode);
                mainPanelActor.init(position[0], position[1]);
                // Tapping a slot opens the hero panel for that slot. It creates and caches
                // HeroDialog on first use, hides every other open right-menu panel, checks the
                // hero menu button, shows the dialog with this slot's name and the highlight, and
                // moves the highlight to the slot.
                mainPanelActor.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Same cache key and constructor arguments as the right-menu table uses,
                        // so either path produces the one shared hero panel.
                        HeroDialog heroDialog = (HeroDialog) mapDialog.get("heroDialog");
                        if (heroDialog == null) {
                            heroDialog = new HeroDialog(GameUtils.getLocale().get("other.dispose"), windowStyleMenu2, mapDialog, mainHeroPanel, mainHeroData, menuButtonGroup);
                            heroDialog.init();
                            mapDialog.put("heroDialog", heroDialog);
                        }

                        // Closes the other right-menu panels by walking the group's button names;
                        // the hero panel is skipped so tapping another slot while it is open keeps
                        // it open.
                        Array<ImageButton> child = menuButtonGroup.getButtons();
                        for (int i = 0; i < child.size; i++) {
                            String name = child.get(i).getName();
                            if(name != null) {
                                WindowDialog dialog = mapDialog.get(name);
                                if (dialog != null) {
                                    if (dialog.getStage() != null && !name.equals("heroDialog")) {
                                        dialog.hide(null);
                                    }
                                }
                            }
                        }
                        // Checking index 1 (the hero button) unchecks the rest because the group
                        // allows one checked button. The right-menu table reacts to clicks, not
                        // change events, so this programmatic check does not toggle the panel a
                        // second time.
                        menuButtonGroup.getButtons().get(1).setChecked(true);
                        // Receives the slot name, e.g. "4", and the shared highlight image along
                        // with the stage.
                        heroDialog.show(stage, null,mainPanelActor.getName(), selectPanelImg);
                        // Places the hero panel in its wide right-side bounds; see showRightMenu.
                        showRightMenu(heroDialog);
                        // The highlight sits 5 units right and above the slot origin; for a slot
                        // at (120, 300) it lands at (125, 305).
                        selectPanelImg.setPosition(mainPanelActor.getX() + 5, mainPanelActor.getY() + 5);
                        selectPanelImg.setVisible(true);
                    }
                });


                // Panels are added after the highlight, so they draw over it, and before the
                // menus, so the menus draw over the panels.
                stage.addActor(mainPanelActor);
                mainHeroPanel.add(mainPanelActor);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            i++;
        }

        // Must run before the tutorial checks below: topMenu creates questBtn, rightMenu creates
        // menuButtonGroup and bottomMenu creates bossBattle, and each is used as a tutorial
        // anchor.
        topMenu();
        rightMenu();
        bottomMenu();

        // The dev branch loops over 1 to 10 with an empty body, so it has no effect.
        if (isDev) {
            for (int i1 = 1; i1 <= 10; i1++) {
            }
        }
        // Added last so toasts and other effects in that stage draw above every menu actor.
        if (GameUtils.effectStage != null) {
            stage.addActor(GameUtils.effectStage);
        }
        // Read once here; later steps are written with nextTutorial while this field keeps the
        // value read now, so the prompts below receive the old step.
        tutorial = DataManager.getInstance().getTutorial();
        // Main quest group ids come back as strings; null means no group is returned.
        String mainGroup = DataManager.getInstance().getMainQuestGroup();

        // In main quest group 14 or 15, unless the review flag is "Y", a confirm dialog opens
        // whose OK button hides it and opens a store listing.
        if (mainGroup != null && (mainGroup.equals("14") || mainGroup.equals("15")) && !DataManager.getInstance().getReview().equals("Y")) {
            ChangeListener okBtnEvent = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameUtils.commonOkDialog.hide(null);
                    // The listing is chosen by the package name from commonHelper: "defence" and
                    // "pdefence" each get their own listing, and any other name falls to the third
                    // one.
                    if (GameUtils.commonHelper.getGamePackageName().equals("defence")) {
                        Gdx.net.openURI("market://details/?id=com.zalnerex.dh.game.defence");
                    } else if (GameUtils.commonHelper.getGamePackageName().equals("pdefence")) {
                        Gdx.net.openURI("market://details/?id=com.zalnerex.dh.game.pdefence");
                    } else {
                        Gdx.net.openURI("market://details/?id=com.zalnerex.dh.game.sdefence");
                    }
                }
            };
            // The 'R' mode char and the two empty strings go to GameUtils; only the confirm.msg03
            // text is supplied.
            GameUtils.showCommonOkDialog(stage, 'R', okBtnEvent, "", "", GameUtils.getLocale().get("confirm.msg03"));
        }


        // Tutorial steps 0 to 2 (and anything lower) take this branch; step 13 is handled
        // separately, and every other step shows no prompt here.
        if (tutorial <= 2) {
            // Step 1 stores step 2 and points the prompt at the hero menu button (group index 1);
            // the prompt still receives 1 because the field is not updated.
            if (tutorial == 1) {
                DataManager.getInstance().nextTutorial(2);
                GameUtils.showTutorialDialog(0, tutorial, stage, mapDialog, menuButtonGroup.getButtons().get(1));
            } else {
                // Step 0 or 2: the quest prompt only appears when the current main quest has
                // "tutorial" equal to 2 and QuestManager reports it as checked; then step 3 is
                // stored and the prompt points at the quest button.
                try {
                    JsonValue currentMainQuest = QuestManager.getInstance().getCurrentMainQeust();
                    // has() is checked first so a quest without a "tutorial" entry is skipped
                    // instead of failing on getInt.
                    if (currentMainQuest.has("tutorial") && currentMainQuest.getInt("tutorial") == 2 && QuestManager.getInstance().isCheckMainQuest()) {
                        DataManager.getInstance().nextTutorial(3);
                        GameUtils.showTutorialDialog(0, tutorial, stage, mapDialog, questBtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (tutorial == 13) {
            // At step 13 the boss prompt waits until the last cleared defence wave is at least
            // 150; at 149 nothing happens and the step stays 13 for the next show.
            int wave = DataManager.getInstance().getDefenceLastClearWave();
            if (wave >= 150) {
                DataManager.getInstance().nextTutorial(14);
                GameUtils.showTutorialDialog(0, tutorial, stage, mapDialog, bossBattle);
            }
        }


        // Everything that needs server time runs only while the device reports a network
        // connection.
        if (GameUtils.commonHelper.isNetwork()) {
            // Mode 'L' reuses GameUtils.serverTime, held as an AES-encrypted string of
            // milliseconds; any other mode fetches it when it is missing.
            if (beforePlayMode == 'L') {
                if (GameUtils.serverTime != null) {
                    try {
                        // Decrypting and parsing can throw; the catch below prints the error and
                        // skips the attendance and buff checks for this show.
                        long realTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
                        // Attendance and buff checks are skipped during tutorial steps 0 to 2 and
                        // when the decrypted time is 0 or negative.
                        if (tutorial > 2 && realTime > 0) {
                            // When GameUtils rejects the time, show returns at once, so the idle
                            // reward, ad popup, grow init, banner ads, currency check and event
                            // shop button below are all skipped for this show.
                            if (!GameUtils.isServerTimeCheck(realTime)) {
                                return;
                            }
                            // The attendance record is a "x:millis" string; the part after the
                            // colon is converted through getServerTimeConvert before comparing.
                            long past = GameUtils.getServerTimeConvert(Long.parseLong(DataManager.getInstance().getAttendance().split(":")[1]), null);
                            // More than 86,400 seconds (one day) since the last attendance, or no
                            // valid record, opens the attendance dialog; e.g. 90,000,000 ms apart
                            // is 90,000 s, which is over the limit.
                            if ((realTime - past) / 1000 > 86400 || past <= 0) {
                                /* 1일 초과 시 출석부 팝업띄움 */
                                GameUtils.showAttendanceDialog(stage, mapDialog);
                            } else {
                                /* 받은 시간 지났는지 체크용 */
                                finishAlaram();
                            }
                            /* 버프 패키지 15일 경과 시 삭제 */
                            String realTimeBuff = DataManager.getInstance().getBuffPackage();
                            // An empty string means no buff package is stored, so there is nothing
                            // to parse.
                            if(!realTimeBuff.equals("")) {
                                long buffTime = Long.parseLong(realTimeBuff);
                                // 1,296,000 seconds is 15 days; a buff bought 16 days before
                                // realTime is 1,382,400 s old and is deleted.
                                if(( realTime - buffTime) / 1000 > 1296000) {
                                    DataManager.getInstance().deleteBuffPackage();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Outside mode 'L', a missing server time is fetched once on a worker thread; an
                // existing one only triggers the finish check.
                if (GameUtils.serverTime == null) {
                    // The fetch can block, so it runs off the render thread; everything that
                    // touches the stage or DataManager is posted back with Gdx.app.postRunnable
                    // and runs on the render thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Captured as final so the posted runnable can use it; a thrown
                                // fetch is printed and nothing is posted.
                                final long realTime = GameUtils.commonHelper.getServerTime();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (GameUtils.isServerTimeCheck(realTime)) {
                                                // Only a time accepted by isServerTimeCheck is
                                                // cached; a rejected one leaves serverTime null, so
                                                // later taps that need it show the connection toast.
                                                GameUtils.serverTime = EncryptUtils.getInstance().encryptAES(Long.toString(realTime));
                                                // The local clock at fetch time is stored next to
                                                // the server time; finishAlaram adds local time
                                                // elapsed since then to estimate the current server
                                                // time.
                                                GameUtils.beginServerTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
                                                // Same one-day attendance rule as the 'L' branch,
                                                // but here a rejected time just skips the block
                                                // instead of ending show, and the buff check runs
                                                // even during early tutorial steps.
                                                if (tutorial > 2) {
                                                    long past = GameUtils.getServerTimeConvert(Long.parseLong(DataManager.getInstance().getAttendance().split(":")[1]), null);
                                                    if ((realTime - past) / 1000 > 86400 || past <= 0) {
                                                        /* 1일 초과 시 출석부 팝업띄움 */
                                                        GameUtils.showAttendanceDialog(stage, mapDialog);
                                                    } else {
                                                        /* 받은 시간 지났는지 체크용 */
                                                        finishAlaram();
                                                    }
                                                }
                                                /* 버프 패키지 15일 경과 시 삭제 */
                                                String realTimeBuff = DataManager.getInstance().getBuffPackage();
                                                // Same 15-day buff rule as the 'L' branch, with the
                                                // freshly fetched time.
                                                if(!realTimeBuff.equals("")) {
                                                    long buffTime = Long.parseLong(realTimeBuff);
                                                    if(( realTime - buffTime) / 1000 > 1296000) {
                                                        DataManager.getInstance().deleteBuffPackage();
                                                    }
                                                }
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
                    }).start();
                } else {
                    // Server time was already cached from an earlier fetch, so only the finish
                    // toast is checked.
                    finishAlaram();
                }
            }
            // When the async fetch above is still pending, serverTime is still null at this point,
            // so no idle reward is checked in that pass.
            if (GameUtils.serverTime != null) {
                try {
                    long realTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
                    if (realTime > 0) {
                        // A stored idle time of 0 means none is recorded.
                        long idleTime = DataManager.getInstance().getIdleTime();
                        if (idleTime > 0) {
                            // Cleared before the threshold test, so a stored idle time is used
                            // once; a gap under 5 minutes is discarded without a reward.
                            DataManager.getInstance().setIdleTime(0);
                            // 300 seconds is 5 minutes; e.g. idle at realTime − 600,000 ms gives
                            // 600 s and opens the reward dialog.
                            if ((realTime - idleTime) / 1000 >= 300) {
                                // The dialog is built only when the field is null, so its idle and
                                // server times are the ones passed on first construction.
                                if (idleRewardDialog == null) {
                                    Window.WindowStyle style = new Window.WindowStyle();
                                    style.titleFont = Assets.defaultFont;
                                    style.stageBackground = GameUtils.stageBackGround();
                                    idleRewardDialog = new IdleRewardDialog("", style, idleTime, realTime, mapDialog);
                                }
                                idleRewardDialog.show(stage, null);
                                // 600×600 centred: x = WIDTH/2 − 300, y = HEIGHT/2 − 300.
                                idleRewardDialog.setBounds(Assets.WIDTH / 2 - 300, Assets.HEIGHT / 2 - 300, 600, 600);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Gives the ad listener this screen's dialog map and stage; it is skipped when no listener
        // is installed.
        if (gdxGame.rewardAdsListener != null)
            gdxGame.rewardAdsListener.setMapdialog(mapDialog, stage);
        // Reward-ad popup starts at tutorial step 5. The first time, the ad clock is started with
        // type "G"; afterwards, 600 seconds (10 minutes) since that time shows the popup.
        if (tutorial > 4) {
            if (DataManager.getInstance().getAdsTime() == 0) {
                DataManager.getInstance().setAdsTime(TimeUtils.millis(), "G");
            } else if ((TimeUtils.millis() - DataManager.getInstance().getAdsTime()) / 1000 >= 600) {
                // Set before the actor is added so the periodic check in render does not add a
                // second popup.
                isAdsPopupShow = true;
                // Target x is 330 left of screen centre; the actor slides there to y 0 over 0.5 s
                // with a linear curve.
                float gapWidth = Assets.WIDTH / 2 - 330;

                // Actions.action takes the MoveToAction from the library's action pool instead of
                // allocating a new one.
                MoveToAction move = Actions.action(MoveToAction.class);
                move.setPosition(gapWidth, 0);
                move.setDuration(0.5f);
                move.setInterpolation(Interpolation.linear);
                // Receives this screen so it can call back into it; refreshAdsReward is the method
                // here that reopens the popup gate.
                AdsRewardActor ads = new AdsRewardActor(gapWidth, this, mapDialog, stage, gdxGame.rewardAdsListener);
                stage.addActor(ads);
                ads.addAction(move);
            }

        }
        // Grow data setup is isolated in its own try so a failure does not stop the ad and
        // currency steps that follow.
        try {
            QuestManager.getInstance().growInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The banner is shown or removed according to the player's ad setting on every show.
        if (DataManager.getInstance().isShowAds()) {
            GameUtils.commonHelper.showAds(false);
        } else {
            GameUtils.commonHelper.exitAds();
        }

        // Applies only while the last cleared wave is 700 or lower, and only when jewels reach
        // 200,000 or gold reaches 2,000,000,000.
        if (DataManager.getInstance().getDefenceLastClearWave() <= 700) {
            int jwel = Integer.parseInt(DataManager.getInstance().getJewel(false));
            long gold = Long.parseLong(DataManager.getInstance().getGold(false));
            // Gold is read as a long because 2,000,000,000 is near the int limit of 2,147,483,647.
            if (jwel >= 200000 || gold >= 2000000000L) {
                try {
                    // Rewrites the currencies: jewels with their current value, gold with
                    // 2,147,483,647, stone and infinite stone with Integer.MAX_VALUE.
                    DataManager.getInstance().setJewel(false, jwel);
                    DataManager.getInstance().setGold(false, 2147483647L);
                    DataManager.getInstance().setStone(false, Integer.MAX_VALUE);
                    DataManager.getInstance().setInfiniteStone(false, Integer.MAX_VALUE);

                    // Labels are refreshed after the writes, then heroes and the last cleared wave
                    // are reset and every cached dialog is dropped from the map.
                    TextManager.getInstance().refreshAll();
                    DataManager.getInstance().initHero();
                    DataManager.getInstance().setDefenceLastClearWaveInit();
                    if (mapDialog != null)
                        mapDialog.clear();
                } catch (Exception e) {

                }
            }
        }

        /* 상점 */
        if (isEvent) {
            // Event window start and end are parsed from fixed yyyy-MM-dd strings.
            Calendar calEventStart = GameUtils.convertStrToCalendar("2023-10-22", "yyyy-MM-dd");
            Calendar calEventEnd = GameUtils.convertStrToCalendar("2023-10-28", "yyyy-MM-dd");
            // One day is added to the end so the whole end day counts: the test below uses "before
            // end + 1 day".
            calEventEnd.add(Calendar.DATE, 1);
            // Compared against the device clock, not the server time.
            if (TimeUtils.millis() >= calEventStart.getTimeInMillis() && TimeUtils.millis() < calEventEnd.getTimeInMillis()) {
                ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
                imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
                imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
                ImageButton event = new ImageButton(imageButtonStyle);
                event.setBounds(1045, 520, 130, 60);
                Label eventVstore = new Label(GameUtils.getLocaleStr("other.event.shop"), GameUtils.getLabelStyleDefaultTextKo2());
                eventVstore.setBounds(0, 0, 130, 60);
                eventVstore.setAlignment(Align.center);
                event.addActor(eventVstore);
                stage.addActor(event);
                event.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // Without server time the shop is not opened; a pooled toast is added to
                        // the effect stage and registered in poolArray so render frees it once it
                        // completes.
                        if (GameUtils.serverTime == null) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.connection"));
                            GameUtils.effectStage.addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                        } else {
                            // First open builds the shop with a wood board background and calls
                            // init once; later opens only refresh.
                            if (eventShopDialog == null) {
                                Window.WindowStyle style = new Window.WindowStyle();
                                style.titleFont = Assets.defaultFont;
                                style.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood")));
                                style.stageBackground = GameUtils.stageBackGround();
                                eventShopDialog = new EventShopDialog("", style, gdxGame, mapDialog);
                                eventShopDialog.init();
                            }
                            // Refresh runs before show on every open so the contents are current
                            // when it appears.
                            eventShopDialog.refresh();
                            eventShopDialog.show(stage, null);
                            eventShopDialog.setBounds(Assets.WIDTH / 2 - 380, Assets.HEIGHT / 2 - 215, 760, 430);
                        }
                    }
                });
            }
        }
    }

    /**
     * Debug controls, only when isDev is set: a label that starts a sample play, one that rewrites
     * the local save to a test profile, one that deletes three hero rows and opens the expedition
     * dialog, one that grants currencies, and a TEST button that opens a test loading screen.
     */
    public void testGame() {
        // Outside dev builds the method adds nothing to the stage.
        if(isDev) {
           Image image1 = new Image(Assets.manager.get( Assets.test1Img, Texture.class));
            image1.setPosition(330,215);
            stage.addActor(image1);


            Label program = new Label("프롤로그", GameUtils.getLabelStyleDefaultTextKo());
            program.setColor(Color.BLUE);
            program.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Starts the loading screen in mode 'P' with the "occupyTbl" entry of the
                    // defence JSON and stage 36.
                    gdxGame.setScreen(new GameLodingScreen(gdxGame,'P', DataManager.getInstance().getDefenceJson().get("occupyTbl"), 36));
                }
            });

            program.setPosition(Assets.WIDTH / 2 + 150, Assets.HEIGHT / 2 - 159);
            stage.addActor(program);

            // The label text shows the current database version, so the tap target also reports
            // which schema is loaded.
            Label version = new Label("버프 초기화=" + DataManager.getInstance().getCurrentDbVersion(), GameUtils.getLabelStyleDefaultTextKo2());
            version.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    try {
                        GameUtils.Log("버프 초기화");
                        StringBuffer sqlBuffer = new StringBuffer();
                        DatabaseCursor treasureTemp = DataManager.getInstance().listDataInfo("treasureItem", "id,cnt");
                            while (treasureTemp.next()) {
                                String id = treasureTemp.getString("id");
                                int cnt = Integer.parseInt(EncryptUtils.getInstance().decryptAES(treasureTemp.getString("cnt"))) + 10000;
                                sqlBuffer.append("update treasureItem set cnt='");
                                sqlBuffer.append(EncryptUtils.getInstance().encryptAES(Integer.toString(cnt)));
                                sqlBuffer.append("'");
                                sqlBuffer.append(" where id='");
                                sqlBuffer.append(id);
                                sqlBuffer.append("';");
                            }
                        /* 임시초기화 코드 */
                        DataManager.getInstance().setUserInfo("200001010000000000", "Tester");
                        DataManager.getInstance().setOccupyClearLevel(10);
                        String s = "insert into item (itemId,level,itemType,powerGrade,powerTot,heroId,op1,op1Data,op2,op2Data,op3,op3Data,isLock,isNew,orderSeq,transcendencePower) " +
                                "values('J59dXO+Hg3L6u2BPjUqB+w==','twxT3iZhUJWLbiho6vPwDA==','M','iKc3fZkyJYRUuJ8Ub4yGvA==','sDkltCMfZprot39GWH9UmQ==','','L+ZI01IghJgQDAbtZ9jbNA==','kOH/iycyYuhBLrAHHvLwgg==','Kvi1LtJvYHT/6uFUCQWMAw==','GpR4gc9ps1A4jid32on0nQ==','VDx9suwD5j+GZxMYW99xUg==','4tJscg/Rkge5vYdHFebWpw==','N','Y','4','');" +
                                "insert into item (itemId,level,itemType,powerGrade,powerTot,heroId,op1,op1Data,op2,op2Data,op3,op3Data,isLock,isNew,orderSeq,transcendencePower) " +
                                "values('/+XNWOfsoM5ELU4+lskxtA==','twxT3iZhUJWLbiho6vPwDA==','S','iKc3fZkyJYRUuJ8Ub4yGvA==','sDkltCMfZprot39GWH9UmQ==','','L+ZI01IghJgQDAbtZ9jbNA==','kOH/iycyYuhBLrAHHvLwgg==','Kvi1LtJvYHT/6uFUCQWMAw==','GpR4gc9ps1A4jid32on0nQ==','h8OU2l+ZzMqHmNxyVq2WVQ==','KRMj7crXTAHkS0K6yaHBEA==','N','Y','4','');"+
                                "insert into item (itemId,level,itemType,powerGrade,powerTot,heroId,op1,op1Data,op2,op2Data,op3,op3Data,isLock,isNew,orderSeq,transcendencePower) " +
                                "values('gAiABsVbfaZFD9UW/+Scrg==','twxT3iZhUJWLbiho6vPwDA==','A','iKc3fZkyJYRUuJ8Ub4yGvA==','sDkltCMfZprot39GWH9UmQ==','','L+ZI01IghJgQDAbtZ9jbNA==','kOH/iycyYuhBLrAHHvLwgg==','Kvi1LtJvYHT/6uFUCQWMAw==','GpR4gc9ps1A4jid32on0nQ==','h8OU2l+ZzMqHmNxyVq2WVQ==','KRMj7crXTAHkS0K6yaHBEA==','N','Y','4','');";
                            // The three item inserts are sent as one string through the
                            // transactional update call.
                            DataManager.getInstance().updateTranDataInfo(s);
                        JsonValue master = DataManager.getInstance().getHeroJson();
                        // For every hero in the hero JSON, its stored row is updated by encrypted
                        // id; each value is encrypted before writing, matching the encrypted
                        // columns that the code reads back with decryptAES.
                        for (JsonValue child1 : master) {
                            String heroId = GameUtils.encryptHeroId.get(child1.name);
                            char type = child1.getChar("heroType");
                            // Sets the hero as called and writes level, grade, grade experience
                            // and reinforce, then per-type kill count, prestige and skill levels.
                            String sql = "update hero set isCall ='" + EncryptUtils.getInstance().encryptAES("Y") + "'";
                            sql += " , sortData ='1', level='" + EncryptUtils.getInstance().encryptAES("20") + "'" ;
                            sql += " ,grade = '" + EncryptUtils.getInstance().encryptAES("8") + "'";
                            sql += " ,gradeExp = '" + EncryptUtils.getInstance().encryptAES("5000") + "'";
                            sql += " ,reinforce = '" + EncryptUtils.getInstance().encryptAES("5") + "'";

                            if(type == 'H')
                                sql += " ,monsterKill = '" + EncryptUtils.getInstance().encryptAES("1000") + "'";
                            else
                                sql += " ,monsterKill = '" + EncryptUtils.getInstance().encryptAES("1000") + "'";

                            sql += " ,prestige = '" + EncryptUtils.getInstance().encryptAES("0") + "'";
                            if(child1.getChar("heroType") == 'T' || child1.getChar("heroType") == 'B') {
                                sql += " ,skill1 = '" + EncryptUtils.getInstance().encryptAES("1") + "'";
                                if(child1.getChar("heroType") == 'B')
                                    sql += " ,skill2 = '" + EncryptUtils.getInstance().encryptAES("0") + "'";
                                else
                                    sql += " ,skill2 = '" + EncryptUtils.getInstance().encryptAES("0") + "'";
                            } else {
                                sql += " ,skill1 = '" + EncryptUtils.getInstance().encryptAES("0") + "'";
                                sql += " ,skill2 = '" + EncryptUtils.getInstance().encryptAES("1") + "'";
                            }
                            sql += " ,skill3 = '" + EncryptUtils.getInstance().encryptAES("0") + "'";
                            sql += " ,skill4 = '" + EncryptUtils.getInstance().encryptAES("0") + "'";
                            if(child1.getChar("heroType") == 'H')
                                sql += " ,skill5 = '" + EncryptUtils.getInstance().encryptAES("0") + "'";

                            if(child1.name.equals("bow")) {
                            }

                            sql += " where id='" + heroId + "'";
                            DataManager.getInstance().updateDataInfo(sql);
                        }
                        // Deletes the dwarf2 to dwarf6 rows one at a time by encrypted id.
                        String sql = "delete from dwarf where id='" + EncryptUtils.getInstance().encryptAES("dwarf2") + "'";
                        DataManager.getInstance().updateDataInfo(sql);
                        sql = "delete from dwarf where id='" + EncryptUtils.getInstance().encryptAES("dwarf3") + "'";
                        DataManager.getInstance().updateDataInfo(sql);
                        sql = "delete from dwarf where id='" + EncryptUtils.getInstance().encryptAES("dwarf4") + "'";
                        DataManager.getInstance().updateDataInfo(sql);
                        sql = "delete from dwarf where id='" + EncryptUtils.getInstance().encryptAES("dwarf5") + "'";
                        DataManager.getInstance().updateDataInfo(sql);
                        sql = "delete from dwarf where id='" + EncryptUtils.getInstance().encryptAES("dwarf6") + "'";
                        DataManager.getInstance().updateDataInfo(sql);
                        // Empties coupon, shop, round, raid and raidExp, then resets the boss
                        // timer; round, raid and raidExp are refilled below.
                        DataManager.getInstance().updateDataInfo("delete from coupon ");
                        DataManager.getInstance().updateDataInfo("delete from shop ");
                        DataManager.getInstance().updateDataInfo("delete from round ");
                        DataManager.getInstance().updateDataInfo("delete from raid ");
                        DataManager.getInstance().updateDataInfo("delete from raidExp ");
                        DataManager.getInstance().setBossTime(0L);
                        sql = "update castle ";
                        sql += "set level='" + EncryptUtils.getInstance().encryptAES("10") + "' ";
                        sql += "where id='" + EncryptUtils.getInstance().encryptAES("castle01") + "' ";
                        DataManager.getInstance().updateDataInfo(sql);

                        // A fresh buffer holds the round and raid inserts that go into one
                        // transaction.
                        sqlBuffer = new StringBuffer();
                        String score = EncryptUtils.getInstance().encryptAES("1000000");
                        // 20 round rows with ids 1 to 20 (encrypted), the same encrypted score and
                        // the current device time as clear time.
                        for (int i = 0; i < 20; i++) {
                            sqlBuffer.append("insert into round (id,score,clearTime) values(");
                            sqlBuffer.append("'");
                            sqlBuffer.append(EncryptUtils.getInstance().encryptAES(Integer.toString(i + 1)));
                            sqlBuffer.append("'");
                            sqlBuffer.append(",'");
                            sqlBuffer.append(score);
                            sqlBuffer.append("'");
                            sqlBuffer.append(",'");
                            sqlBuffer.append(TimeUtils.millis());
                            sqlBuffer.append("');");
                        }
                        // Each raid id gets a raid row with encrypted id, clear time "0" and level
                        // 9, plus a raidExp row whose id is the raid id with "1" appended and exp
                        // 10.
                        String raidId[] = {"goblin","golem","elemental","yeti","orc","iceGolem","dragon","knightHead"};

                        /* 레이드 초기화 */
                        for(int i = 0; i < raidId.length; i++) {
                            String id = raidId[i];
                            sqlBuffer.append("insert into raid (id,clearTime,lastClearLevel) values(");
                            sqlBuffer.append("'");
                            sqlBuffer.append(EncryptUtils.getInstance().encryptAES(id));
                            sqlBuffer.append("'");
                            sqlBuffer.append(",'");
                            sqlBuffer.append(EncryptUtils.getInstance().encryptAES("0"));
                            sqlBuffer.append("'");
                            sqlBuffer.append(",'");
                            sqlBuffer.append(9);
                            sqlBuffer.append("');");

                            sqlBuffer.append("insert into raidExp (id,exp) values(");
                            sqlBuffer.append("'");
                            sqlBuffer.append(EncryptUtils.getInstance().encryptAES(id+"1"));
                            sqlBuffer.append("'");
                            sqlBuffer.append(",'");
                            sqlBuffer.append(EncryptUtils.getInstance().encryptAES("10"));
                            sqlBuffer.append("') ;");
                        }

                        // All round and raid inserts go in one transactional call.
                        DataManager.getInstance().updateTranDataInfo(sqlBuffer.toString());

                        try {
                            // Every amount is encrypted before being placed in the master update,
                            // since the master columns are stored encrypted.
                            DataManager.getInstance().setGrowWaveReward(89000);
                            String clearWaveStr = "130000";
                            String goldStr = "5000000000";
                            String jewelStr = "50000";
                            String stoneStr = "50000";
                            String infiniteStoneStr = "500000";
                            String occupyStone = "50000";


                            String level = "1";
                            String itemCnt = "80";
                            String infiniteCnt = "8";
                            clearWaveStr = EncryptUtils.getInstance().encryptAES(clearWaveStr);
                            level = EncryptUtils.getInstance().encryptAES(level);
                            goldStr = EncryptUtils.getInstance().encryptAES(goldStr);
                            jewelStr = EncryptUtils.getInstance().encryptAES(jewelStr);
                            stoneStr = EncryptUtils.getInstance().encryptAES(stoneStr);
                            infiniteStoneStr = EncryptUtils.getInstance().encryptAES(infiniteStoneStr);
                            occupyStone = EncryptUtils.getInstance().encryptAES(occupyStone);
                            itemCnt = EncryptUtils.getInstance().encryptAES(itemCnt);
                            infiniteCnt = EncryptUtils.getInstance().encryptAES(infiniteCnt);

                            // Sets the tutorial step to 11 together with wave, currencies, counts
                            // and occupy values in one update.
                            sql = "update master set tutorial = '11', defenceLastClearWave = '"
                                    + clearWaveStr
                                    + "',  gold = '"
                                    + goldStr
                                    + "' , jewel = '"
                                    + jewelStr
                                    + "', stone = '"
                                    + stoneStr
                                    + "', infiniteInitCnt = '"
                                    + EncryptUtils.getInstance().encryptAES("1")
                                    + "', infiniteStone = '"
                                    + infiniteStoneStr
                                    + "' , occupyStone = '"
                                    + occupyStone
                                    + "', itemMaxCnt='"
                                    + itemCnt
                                    + "' , infiniteCnt='"
                                    + infiniteCnt
                                    + "' ,infiniteScore='"
                                    + EncryptUtils.getInstance().encryptAES("0")
                                    + "', dungeonMonsterLevel='"
                                    + EncryptUtils.getInstance().encryptAES("0")
                                    + "' ,occupyCnt='"
                                    + EncryptUtils.getInstance().encryptAES("5")
                                    + "' ,occupyPassCnt='" + EncryptUtils.getInstance().encryptAES("10")
                                    + "' ,occupyClearLevel='"
                                    + EncryptUtils.getInstance().encryptAES("16")
                                    + "' ";
                            DataManager.getInstance().updateDataInfo(sql);
                            // The cached master data is reloaded before the label refreshes, so
                            // the labels read the new values.
                            DataManager.getInstance().refreshMaster();

                            TextManager.getInstance().refreshLabelGold();
                            TextManager.getInstance().refreshLabelStone();
                            TextManager.getInstance().refreshLabelJewel();
                            TextManager.getInstance().refreshLabelInfiniteStone();
                            TextManager.getInstance().refreshLabelOccupyStone();

                            // Lucky count and time are reset last, after the currency labels are
                            // refreshed.
                            DataManager.getInstance().setLuckyCnt(0);
                            DataManager.getInstance().setLuckyTime(0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            version.setPosition(Assets.WIDTH / 2, Assets.HEIGHT / 2 - 100);
            stage.addActor(version);

            Label full = new Label("완전 초기화!!!", GameUtils.getLabelStyleDefaultTextKo2());
            full.setColor(Color.RED);

            full.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    try {
                        // Hero ids are encrypted before use in the delete statements, matching how
                        // ids are stored.
                        String magicScroll1 = EncryptUtils.getInstance().encryptAES("magicScroll1");
                        String magicScroll2 = EncryptUtils.getInstance().encryptAES("magicScroll2");
                        String magicScroll3 = EncryptUtils.getInstance().encryptAES("magicScroll3");

                        String masterSql = "";
                        masterSql += "delete from hero where id='" + magicScroll1 + "'; ";
                        masterSql += "delete from hero where id='" + magicScroll2 + "'; ";
                        masterSql += "delete from hero where id='" + magicScroll3 + "'; ";

                        // The three deletes go together through the transactional call before the
                        // expedition dialog is opened.
                        DataManager.getInstance().updateTranDataInfo(masterSql);
                        ExpeditionDialog expeditionDialog = (ExpeditionDialog) mapDialog.get("expeditionDialog");
                        if (expeditionDialog == null) {
                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                            windowStyle.titleFont = Assets.defaultFont;
                            windowStyle.stageBackground = GameUtils.stageBackGround();
                            expeditionDialog = new ExpeditionDialog("", windowStyle, gdxGame, mapDialog);
                            mapDialog.put("expeditionDialog", expeditionDialog);
                        }
                        expeditionDialog.show(stage, null);
                        expeditionDialog.setBounds(20, 10, 1240, 700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            full.setPosition(Assets.WIDTH / 2, Assets.HEIGHT / 2 - 150);
            stage.addActor(full);

            Label tGold = new Label("보석 지급", GameUtils.getLabelStyleDefaultTextKo());
            tGold.setPosition(Assets.WIDTH / 2, Assets.HEIGHT / 2 - 200);
            stage.addActor(tGold);
            tGold.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    try {
                        // Gold is set eight times with the flag true, before jewels, occupy stone
                        // and stone.
                        DataManager.getInstance().setGold(true, 2100000000L);
                        DataManager.getInstance().setGold(true, 2100000000L);
                        DataManager.getInstance().setGold(true, 2100000000L);
                        DataManager.getInstance().setGold(true, 2100000000L);
                        DataManager.getInstance().setGold(true, 2100000000L);
                        DataManager.getInstance().setGold(true, 2100000000L);
                        DataManager.getInstance().setGold(true, 2100000000L);
                        DataManager.getInstance().setGold(true, 2100000000L);

                        DataManager.getInstance().setJewel(true, 5000);
                        DataManager.getInstance().setOccupyStone(true, 500);
                        DataManager.getInstance().setStone(true, 1000);
                        // Labels are refreshed before the treasure counts change; treasure counts
                        // are not shown on these labels.
                        TextManager.getInstance().refreshAll();

                        // Each treasure row's count is decrypted, raised by 100, re-encrypted and
                        // written back by its encrypted id, all in one transaction.
                        StringBuffer sqlBuffer = new StringBuffer();
                        DatabaseCursor treasureTemp = DataManager.getInstance().listDataInfo("treasureItem", "id,cnt");
                        while (treasureTemp.next()) {
                            String id = treasureTemp.getString("id");
                            int cnt = Integer.parseInt(EncryptUtils.getInstance().decryptAES(treasureTemp.getString("cnt")));
                            if(EncryptUtils.getInstance().decryptAES(id).equals("I07")) {
                                cnt += 100;
                            } else {
                                cnt += 100;
                            }
                            sqlBuffer.append("update treasureItem set cnt='");
                            sqlBuffer.append(EncryptUtils.getInstance().encryptAES(Integer.toString(cnt)));
                            sqlBuffer.append("'");
                            sqlBuffer.append(" where id='");
                            sqlBuffer.append(id);
                            sqlBuffer.append("';");
                        }
                        DataManager.getInstance().updateTranDataInfo(sqlBuffer.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            style.font = Assets.manager.get(Assets.font_06, BitmapFont.class);
            style.fontColor = Color.BLACK;
            // Uses the font_06 font in black with no drawable, so only the text shows.
            TextButton rankBtn = new TextButton("TEST", style);
            rankBtn.setPosition(Assets.WIDTH / 2, Assets.HEIGHT / 2 - 10);

            rankBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Opens the loading screen in mode 'T'.
                    gdxGame.setScreen(new GameLodingScreen(gdxGame, 'T'));
                }
            });
            stage.addActor(rankBtn);
        }
    }

    /**
     * Shows a "finished" toast when a dungeon play has run past its time limit. It needs both
     * GameUtils.serverTime and beginServerTime, and estimates the current server time as
     * serverTime plus local time elapsed since beginServerTime.
     */
    public void finishAlaram() {
        /* 완료 알람 */
        if (GameUtils.serverTime != null) {
            // The stored "time" value is the pause time in milliseconds; an empty value means no
            // dungeon play is recorded.
            String eventName = DataManager.getInstance().getDungeonPlay("time");
            // A play already marked "Y" as finished gets no toast.
            if (!DataManager.getInstance().getDungeonPlay("finish").equals("Y")
                    && !eventName.equals("")) {
                try {
                    String dungeonName = DataManager.getInstance().getDungeonPlay("type");
                    // The stored "type" is an index into DUNGEON_TIME_TYPE, which gives the limit
                    // in seconds; a type beyond the array throws and is printed below.
                    int TIME_SET = GameUtils.DUNGEON_TIME_TYPE[Integer.parseInt(dungeonName)];
                    long pauseTime = Long.parseLong(eventName);
                    // beginServerTime is the local clock captured when serverTime was fetched.
                    long beginTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
                    // Example: server time 1,000,000 ms fetched when the local clock was 500,000;
                    // at local 560,000 the estimate is 1,060,000.
                    long realTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime))
                            + (TimeUtils.millis() - beginTime);
                    // With pause time 1,000,000 the elapsed time is 60 s; a limit of 30 s shows
                    // the toast, while a limit of 60 s does not because the test is strictly
                    // greater.
                    if ((realTime - pauseTime) / 1000 > TIME_SET) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);

                        // Korean uses the localised label.t027 text; every other language gets a
                        // fixed English string. Both stay on screen for 2.5 s.
                        if (DataManager.getInstance().getLanguage().equals("ko")) {
                            toastMessage.init(GameUtils.getLocale().get("label.t027"), 2.5f);
                        } else {
                            toastMessage.init("Finish Explore", 2.5f);
                        }

                        GameUtils.effectStage.addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* 상단 메뉴 */
    public void topMenu() {
        // Builds the top bar: home tab, shared top items, ranking, ads, guide with its badge,
        // quests, options, grow gift, and on the side the event gift, weekly reward and chat
        // buttons.
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.font = Assets.manager.get(Assets.font_05, BitmapFont.class);
        style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BUTTON_tab")));
        style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BUTTON_tab_down")));
        ImageTextButton homeMain = new ImageTextButton(GameUtils.getLocale().get("other.home2"), style);
        homeMain.setPosition(5, Assets.HEIGHT - 70);
        homeMain.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The stage fades out over 0.4 s and only then switches to HomeScreen, so the fade
                // finishes before this screen is replaced.
                stage.addAction(Actions.sequence(Actions.fadeOut(0.4f), Actions.run((new Runnable() {
                    @Override
                    public void run() {
                        gdxGame.setScreen(new HomeScreen(gdxGame, gdxGame.rewardAdsListener));
                    }
                }))));
            }
        });


        stage.addActor(homeMain);
        // Adds the top items the screens share, between the home tab and the right-hand icons.
        commonTopMenu();
        // 랭킹
        Image rank = new Image(GameUtils.getAtlas("icon").findRegion("Square_BTN_ranking"));
        rank.setPosition(Assets.WIDTH - 354, Assets.HEIGHT - 70);
        stage.addActor(rank);
        rank.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Not signed in to the games service: the tap starts a sign-in; signed in: it
                // shows the leaderboard. Nothing happens when commonHelper is null.
                SoundManager.getInstance().playSoundUiClick();
                if (GameUtils.commonHelper != null) {
                    if (!GameUtils.commonHelper.isSignedInGPGS()) {
                        GameUtils.commonHelper.loginGPGS();
                    } else {
                        GameUtils.commonHelper.showLeaderboardGPGS();
                    }
                }
            }
        });

        Image ads = new Image(GameUtils.getAtlas("icon").findRegion("icon_adsBtn"));
        ads.setPosition(Assets.WIDTH - 283, Assets.HEIGHT - 70);
        stage.addActor(ads);
        // The ads dialog is cached in the map and init is called on every open, not only the first
        // one.
        ads.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AdsDialog adsDialog = (AdsDialog) mapDialog.get("adsDialog");
                if (adsDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = Assets.defaultFont;
                    windowStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood")));
                    windowStyle.stageBackground = GameUtils.stageBackGround();
                    adsDialog = new AdsDialog("", windowStyle, gdxGame.rewardAdsListener);
                    mapDialog.put("adsDialog", adsDialog);
                }
                adsDialog.init();
                adsDialog.show(stage, null);
                adsDialog.setBounds(Assets.WIDTH / 2 - 300, Assets.HEIGHT / 2 - 270, 600, 540);
            }
        });

        Image heroBook = new Image(GameUtils.getAtlas("icon").findRegion("Square_BTN_guide"));
        heroBook.setName("heroBookBtn");
        heroBook.setPosition(Assets.WIDTH - 212, Assets.HEIGHT - 70);
        // Before opening the guide, if a right-menu button is checked, the first open dialog found
        // in the map is hidden and the checked button is unchecked.
        heroBook.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                /* 다른 팝업 체크 */
                if (menuButtonGroup.getChecked() != null) {
                    // ObjectMap iteration order follows hashing, not insertion, so "first open
                    // dialog" means first in that order; only one dialog is closed.
                    Iterator<String> keys = mapDialog.keys().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        WindowDialog dialog = mapDialog.get(key);
                        if (dialog != null && dialog.getStage() != null) {
                            ImageButton button = menuButtonGroup.getChecked();
                            if (button != null && button.isChecked()) {
                                button.setChecked(false);
                            }
                            dialog.hide(null);
                            break;
                        }
                    }
                }
                // Built with a wood board background, initialised once and cached; every open
                // refreshes it before showing it at 820×500 centred.
                HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
                if (heroBookDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = Assets.defaultFont;
                    windowStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood")));
                    windowStyle.stageBackground = GameUtils.stageBackGround();
                    heroBookDialog = new HeroBookDialog("", windowStyle, mapDialog);
                    heroBookDialog.init();
                    mapDialog.put("heroBookDialog", heroBookDialog);
                }
                // Refresh before show keeps the list in step with hero changes made since the last
                // open.
                heroBookDialog.refresh();
                heroBookDialog.show(stage, null);
                heroBookDialog.setBounds(Assets.WIDTH / 2 - 410, Assets.HEIGHT / 2 - 250, 820, 500);
            }
        });
        stage.addActor(heroBook);

        heroBookmark = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        heroBookmark.setPosition(Assets.WIDTH - 170, Assets.HEIGHT - 46);
        heroBookmark.setVisible(false);
        // Touch disabled so the badge never takes the taps meant for the buttons around it.
        heroBookmark.setTouchable(Touchable.disabled);
        stage.addActor(heroBookmark);


        // Quest actor used both as the top-bar button and as the tutorial anchor in show.
        questBtn = new QuestActor();
        questBtn.setPosition(Assets.WIDTH - 141, Assets.HEIGHT - 70);
        // Opens QuestDialog full screen (0,0,WIDTH,HEIGHT); the inherited quickQuestActor and the
        // menu group are passed on first construction.
        questBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                QuestDialog questDialog = (QuestDialog) mapDialog.get("questDialog");
                if (questDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = Assets.defaultFont;
                    windowStyle.stageBackground = GameUtils.stageBackGround();

                    // Created without a window background, so the full-screen quest panel draws
                    // its own.
                    questDialog = new QuestDialog("", windowStyle, quickQuestActor, mapDialog, menuButtonGroup);
                    questDialog.init();
                    mapDialog.put("questDialog", questDialog);
                }
                questDialog.refresh();
                questDialog.show(stage, null);
                questDialog.setBounds(0, 0, Assets.WIDTH, Assets.HEIGHT);
            }
        });
        stage.addActor(questBtn);


        Image option = new Image(GameUtils.getAtlas("icon").findRegion("Square_BTN_option"));
        option.setPosition(Assets.WIDTH - 70, Assets.HEIGHT - 70);
        // Settings dialog titled "OPTIONS", initialised once and cached; later opens just show it
        // at 500×600 centred.
        option.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SettingDialog settingDialog = (SettingDialog) mapDialog.get("settingDialog");
                if (settingDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = Assets.defaultFont;
                    windowStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board1")));
                    windowStyle.stageBackground = GameUtils.stageBackGround();
                    settingDialog = new SettingDialog("OPTIONS", windowStyle, mapDialog);
                    settingDialog.init();
                    mapDialog.put("settingDialog", settingDialog);
                }
                settingDialog.show(stage, null);
                settingDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 300, 500, 600);

            }
        });
        stage.addActor(option);

        // Gift box at WIDTH/2 − 344 opens the grow package dialog titled with the shop.package29
        // text.
        Image growBtn = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Giftbox"));
        growBtn.setPosition(Assets.WIDTH / 2 - 344, Assets.HEIGHT - 60.5f);
        stage.addActor(growBtn);
        growBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Grow2Dialog growDialog = (Grow2Dialog) mapDialog.get("growDialog");
                // First open builds and runs init; later opens run refresh instead, so init runs
                // once per cached instance.
                if (growDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = Assets.defaultFont;
                    windowStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board1")));
                    windowStyle.stageBackground = GameUtils.stageBackGround();
                    growDialog = new Grow2Dialog(GameUtils.getLocaleStr("shop.package29"), windowStyle, mapDialog);
                    growDialog.init();
                    mapDialog.put("growDialog", growDialog);
                } else {
                    // Refresh runs only for a reused instance, since init has just set up a new
                    // one.
                    growDialog.refresh();
                }
                growDialog.show(stage, null);
                growDialog.setBounds(Assets.WIDTH / 2 - 300, Assets.HEIGHT / 2 - 300, 600, 600);

            }
        });
        // Local flag, separate from the inherited isEvent used in show. It is true only when the
        // event package is not owned and the event shop time is set and under 172,800 seconds (two
        // days) old.
        boolean isEvent = false;
        if (!DataManager.getInstance().isEventPackage()) {
            long eventTime = DataManager.getInstance().getEventShopTime();
            // eventTime 0 means not started, so no icon; 50 hours after it starts the age is
            // 180,000 s, which is past two days, so no icon either.
            if (eventTime > 0 && (TimeUtils.millis() - eventTime) / 1000 < 172800) {
                isEvent = true;
            }
        }

        // Event gift icon at HEIGHT/2 − 115, 55×55; the weekly icon below moves when this slot is
        // taken.
        if(isEvent) {
            Image event2 = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Giftbox2"));
            event2.setBounds(Assets.WIDTH - 170,Assets.HEIGHT / 2 - 115, 55, 55);
            stage.addActor(event2);
            event2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Built without a background on first tap, initialised once, then refreshed
                    // and shown at 500×450 centred on every tap.
                    if (eventFirstShopDialog == null) {
                        Window.WindowStyle style = new Window.WindowStyle();
                        style.titleFont = Assets.defaultFont;
                        style.stageBackground = GameUtils.stageBackGround();

                        eventFirstShopDialog = new EventFirstShopDialog("", style, mapDialog);
                        eventFirstShopDialog.init();
                    }
                    eventFirstShopDialog.refresh();
                    eventFirstShopDialog.show(stage, null);
                    eventFirstShopDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 225, 500, 450);
                }
            });
        }
        // The weekly reward record is "level:…"; a level below 7 shows the icon, and a parse
        // failure leaves it hidden.
        boolean is7Day = false;
        try {
            // Example: a stored "3:…" gives 3, so the icon is shown; "7:…" hides it.
            int endLevel =  Integer.parseInt(DataManager.getInstance().getWeekReward().split(":")[0]);
            if(endLevel < 7)
                is7Day = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(is7Day) {
            Image dayImg = new Image(GameUtils.getAtlas("icon").findRegion("weekReward"));
            // With the event icon present, the weekly icon moves 65 units up (HEIGHT/2 − 50
            // instead of − 115) so the two don't overlap.
            if(isEvent) {
                dayImg.setBounds(Assets.WIDTH - 170,Assets.HEIGHT / 2 - 50, 55, 55);
            } else {
                dayImg.setBounds(Assets.WIDTH - 170,Assets.HEIGHT / 2 - 115, 55, 55);
            }
            stage.addActor(dayImg);
            dayImg.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Built on first tap and initialised once; each tap refreshes it and shows it
                    // at 460×600 centred.
                    if (weekRewardDialog == null) {
                        Window.WindowStyle style = new Window.WindowStyle();
                        style.titleFont = Assets.defaultFont;
                        style.stageBackground = GameUtils.stageBackGround();

                        weekRewardDialog = new WeekRewardDialog("", style, mapDialog);
                        weekRewardDialog.init();
                    }
                    weekRewardDialog.refresh();
                    weekRewardDialog.show(stage, null);
                    weekRewardDialog.setBounds(Assets.WIDTH / 2 - 230, Assets.HEIGHT / 2 - 300, 460, 600);
                }
            });
        }

        ImageButton.ImageButtonStyle chatButtonStyle = new ImageButton.ImageButtonStyle();
        chatButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Text-Balloon_Gray")));
        chatButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Text-Balloon_Yellow")));
        // The checked look reuses the pressed drawable, so the button stays yellow while checked.
        chatButtonStyle.checked = chatButtonStyle.down;

        ImageButton chat = new ImageButton(chatButtonStyle);
        chat.setPosition(Assets.WIDTH - 170, Assets.HEIGHT / 2 - 180);
        stage.addActor(chat);
        // ChangeListener, so the handler runs on every checked-state change of the chat button,
        // not only on taps.
        chat.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)actor;

                // Offline: a connection toast, then return. poolArray registration lets render
                // free the toast once it completes.
                if (!GameUtils.commonHelper.isNetwork()) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    if (GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(toastMessage);
                    }
                    GameUtils.poolArray.add(toastMessage);
                    return;
                }


                // Online but without cached server time, the chat is refused with the same toast;
                // null checks guard the effect stage and pool array here.
                if (GameUtils.serverTime == null) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    if (GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(toastMessage);
                    }
                    if(GameUtils.poolArray != null){
                        GameUtils.poolArray.add(toastMessage);
                    }
                    return;
                }

                // A "Wait.." toast lasting 6 s covers the time init and show take; it is removed
                // below once the dialog is up.
                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                if (toastMessage != null) {
                    toastMessage.init("Wait..",6);
                    if (GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(toastMessage);
                    }
                    if(GameUtils.poolArray != null){
                        GameUtils.poolArray.add(toastMessage);
                    }
                }

                // The dialog is built once and keeps the chat button it was given; init runs on
                // every open.
                if (chatDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = Assets.defaultFont;
                    windowStyle.stageBackground = GameUtils.stageBackGround();
                    chatDialog = new ChatDialog("", windowStyle, button);
                }
                chatDialog.init();
                chatDialog.show(stage, null);
                // If the wait toast is still on stage, it is marked complete and removed, so
                // render's pool sweep frees it instead of waiting out the 6 s.
                if (toastMessage != null && toastMessage.getStage() != null) {
                    toastMessage.complete = true;
                    toastMessage.remove();
                }
                chatDialog.setBounds(Assets.WIDTH / 2 - 325, Assets.HEIGHT / 2 - 310, 650, 600);
            }
        });

    }

    /**
     * Built in show only when an idle reward is due; keyDown closes it on its own branch.
     */
    private IdleRewardDialog idleRewardDialog = null;

    /**
     * Builds the five right-side menu buttons, puts them in a one-checked ButtonGroup, and places
     * them in a right-hand column whose click handler opens, toggles or closes the matching
     * panels.
     */
    public void rightMenu() {
        // 성장
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_grow")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_grow_down")));
        // The checked style reuses the pressed drawable, so the button of the open panel stays
        // highlighted.
        imageButtonStyle.checked = imageButtonStyle.down;
        ImageButton growMain = new ImageButton(imageButtonStyle);
        // Each button's name is the mapDialog key of its panel; the table handler relies on this
        // match to find or create the right dialog.
        growMain.setName("castleDialog");
        // 영웅
        imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_hero")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_hero_down")));
        imageButtonStyle.checked = imageButtonStyle.down;
        ImageButton heroMain = new ImageButton(imageButtonStyle);
        // This button is index 1 in the group; other code checks it by that index.
        heroMain.setName("heroDialog");
        // 전투결과
        imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_result")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_result_down")));
        imageButtonStyle.checked = imageButtonStyle.down;
        ImageButton battleResultMain = new ImageButton(imageButtonStyle);
        battleResultMain.setName("playStatsDialog");
        // 보물
        imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_treasure")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_treasure_down")));
        imageButtonStyle.checked = imageButtonStyle.down;
        ImageButton towerMain = new ImageButton(imageButtonStyle);
        towerMain.setName("treasureDialog");

        // 상점
        imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_shop")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("menu_shop_down")));
        imageButtonStyle.checked = imageButtonStyle.down;
        ImageButton shopMain = new ImageButton(imageButtonStyle);
        shopMain.setName("shopDialog");

        menuButtonGroup = new ButtonGroup<>();
        // Group order is grow, hero, stats, treasure, shop (indices 0 to 4).
        menuButtonGroup.add(growMain, heroMain, battleResultMain, towerMain, shopMain);
        // At most one button checked, so checking one unchecks the previous one.
        menuButtonGroup.setMaxCheckCount(1);
        // In libgdx adding buttons under the group's default minimum of one checks the first
        // button; uncheckAll clears that before the minimum is lowered.
        menuButtonGroup.uncheckAll();
        // A minimum of zero lets every button be unchecked, which is the state when no side panel
        // is open.
        menuButtonGroup.setMinCheckCount(0);

        // Placed at WIDTH/2 − 415 near the top; it receives the menu group and the ad listener.
        dailyRewardActor = new DailyRewardActor(mapDialog, gdxGame.rewardAdsListener, menuButtonGroup, Assets.WIDTH / 2 - 415, Assets.HEIGHT - 58);
        stage.addActor(dailyRewardActor);


        // Right-hand column 90 wide at WIDTH − 92, stretching from the bottom to 130 below the
        // top, filled from the top with five 90×85 cells.
        Table table = new Table();
        table.setBounds(Assets.WIDTH - 92, 0, 90, Assets.HEIGHT - 130);
        table.top();
        table.add(growMain).width(90).height(85);
        table.row();
        table.add(heroMain).width(90).height(85);
        table.row();
        table.add(battleResultMain).width(90).height(85);
        table.row();
        table.add(towerMain).width(90).height(85);
        table.row();
        table.add(shopMain).width(90).height(85);
        table.row();

        // One listener on the table serves all five buttons. It finds the tapped button, toggles
        // its panel, hides any other open panel from the group, and builds the panel on first use.
        table.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click target must be the ImageButton itself; other targets are ignored.
                Actor actor = event.getTarget();
                if( actor != null && actor instanceof  ImageButton) {

                    ImageButton button = (ImageButton)actor;
                    // Buttons without a name are ignored.
                    if(button!=null && button.getName() == null)
                        return;

                    // The loop visits every group button, so one tap both closes other open panels
                    // and handles the tapped one.
                    Array<ImageButton> child = menuButtonGroup.getButtons();
                    for (int i = 0; i < child.size; i++) {
                        String name = child.get(i).getName();
                        if(name != null) {
                            WindowDialog dialog = mapDialog.get(name);
                            if(dialog != null) {
                                // Tapping the button of an open panel hides it; tapping it while
                                // hidden refreshes, shows and positions it.
                                if(button.getName().equals(name)) {
                                    if (dialog.getStage() != null) {
                                        dialog.hide(null);
                                    } else {
                                        dialog.refresh();
                                        dialog.show(stage, null);
                                        showRightMenu(dialog);
                                    }
                                } else if (dialog.getStage() != null) {
                                    // Another button's panel that is on stage is hidden, so only
                                    // one side panel stays open.
                                    dialog.hide(null);
                                }

                            } else if(button.getName().equals(name)){
                                // Built by button name: castle, hero, stats, shop or treasure,
                                // each with the menu style and shared map or group it needs.
                                if (button.getName().equals("castleDialog")) {
                                    dialog = new CastleDialog(GameUtils.getLocale().get("other.research"), windowStyleMenu1, menuButtonGroup, mapDialog);
                                } else if (button.getName().equals("heroDialog")) {
                                    dialog = new HeroDialog(GameUtils.getLocale().get("other.dispose"), windowStyleMenu2, mapDialog, mainHeroPanel, mainHeroData, menuButtonGroup);
                                } else if (button.getName().equals("playStatsDialog")) {
                                    dialog = new PlayStatsDialog(GameUtils.getLocale().get("other.battleResult"), windowStyleMenu1, menuButtonGroup);
                                } else if (button.getName().equals("shopDialog")) {
                                    dialog = new ShopDialog(GameUtils.getLocale().get("other.shop"), windowStyleMenu1, mapDialog, heroBookmark, menuButtonGroup);
                                } else if (button.getName().equals("treasureDialog")) {
                                    dialog = new TreasureDialog(GameUtils.getLocale().get("other.treasure"), windowStyleMenu1, gdxGame, mapDialog, menuButtonGroup);
                                }

                                // Stored under the button name first, then init, refresh, show and
                                // placement, so later taps hit the toggle branch above.
                                mapDialog.put(name, dialog);
                                dialog.init();
                                dialog.refresh();
                                dialog.show(stage, null);
                                showRightMenu(dialog);
                            }
                        }
                    }

                }
            }
        });
        stage.addActor(table);
    }

    /**
     * Builds the bottom row of mode buttons: battle, expedition, dragon boss, ordeal and occupy.
     * The boss and occupy buttons confirm server status before opening their dialogs.
     */
    public void bottomMenu() {
        // The battle actor sets up its own behaviour through init with the map, game and menu
        // group.
        BattleActor actor = new BattleActor();
        actor.init(Assets.WIDTH - 130, 5, mapDialog, gdxGame, menuButtonGroup);
        stage.addActor(actor);
        // Expedition dialog cached under "expeditionDialog" without calling init, shown at
        // 1240×700 from (20,10); the dev "full reset" label opens it the same way.
        BattleExpeditionActor expeditionActor = new BattleExpeditionActor();
        expeditionActor.setPosition(Assets.WIDTH - 585, 8);
        expeditionActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ExpeditionDialog expeditionDialog = (ExpeditionDialog) mapDialog.get("expeditionDialog");
                if (expeditionDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = Assets.defaultFont;
                    windowStyle.stageBackground = GameUtils.stageBackGround();
                    expeditionDialog = new ExpeditionDialog("", windowStyle, gdxGame, mapDialog);
                    mapDialog.put("expeditionDialog", expeditionDialog);
                }
                expeditionDialog.show(stage, null);
                expeditionDialog.setBounds(20, 10, 1240, 700);
            }
        });
        stage.addActor(expeditionActor);
        // Stored in a field because show uses it as the anchor of the step-13 tutorial prompt.
        bossBattle = new BattleDragonActor();
        bossBattle.setPosition(Assets.WIDTH - 255, 8);
        bossBattle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Without cached server time the boss dialog is refused with a connection toast.
                if (GameUtils.serverTime == null) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    GameUtils.effectStage.addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                } else {

                    // A cached check value of "1" means the status must be fetched again before
                    // opening; any other value, null included, opens the dialog at once in the
                    // else branch.
                    if (GameUtils.serverCheck != null && GameUtils.serverCheck.equals("1")) {
                        if (GameUtils.commonHelper.isNetwork()) {
                            ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                            progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
                            // The progress dialog stays up until the posted runnable ends it. If
                            // the fetch throws, a runnable is still posted to end it.
                            stage.addActor(progressBarDialog);

                            // The status fetch runs on a worker thread; the result is applied
                            // through postRunnable on the render thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The cached check value is replaced by key "a" of the
                                        // returned map on the worker thread, before the runnable
                                        // reads it.
                                        GameUtils.serverCheck = GameUtils.commonHelper.getServercheckInfo().get("a");
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (GameUtils.progressBarDialog != null)
                                                    GameUtils.progressBarDialog.endMsg();
                                                // After the refresh, anything other than "1" opens
                                                // the boss dialog; "1" gives the server-check toast
                                                // for 3 s.
                                                if (GameUtils.serverCheck == null || !GameUtils.serverCheck.equals("1")) {
                                                    DragonBossDialog dragonBossDialog = (DragonBossDialog) mapDialog.get("dragonBossDialog");
                                                    if (dragonBossDialog == null) {
                                                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                                                        windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                                        windowStyle.stageBackground = GameUtils.stageBackGround();
                                                        dragonBossDialog = new DragonBossDialog("", windowStyle, gdxGame, mapDialog);
                                                        dragonBossDialog.init(isDev);
                                                        mapDialog.put("dragonBossDialog", dragonBossDialog);
                                                    }
                                                    dragonBossDialog.show(stage, null);
                                                    dragonBossDialog.setBounds(Assets.WIDTH / 2 - 415, Assets.HEIGHT / 2 - 260, 830, 520);
                                                } else {
                                                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                                    toastMessage.init(GameUtils.getLocale().get("error.serverCheck"), 3f);
                                                    GameUtils.effectStage.addActor(toastMessage);
                                                    GameUtils.poolArray.add(toastMessage);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (GameUtils.progressBarDialog != null)
                                                    GameUtils.progressBarDialog.endMsg();
                                            }
                                        });
                                    }

                                }
                            }).start();
                        } else {
                            // Offline while the cached value is "1": server-check toast without a
                            // fetch.
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.serverCheck"), 3f);
                            GameUtils.effectStage.addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                        }
                    } else {
                        // Same construction as the posted path: cached under "dragonBossDialog",
                        // init with the dev flag, shown at 830×520 centred.
                        DragonBossDialog dragonBossDialog = (DragonBossDialog) mapDialog.get("dragonBossDialog");
                        if (dragonBossDialog == null) {
                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                            windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                            windowStyle.stageBackground = GameUtils.stageBackGround();
                            dragonBossDialog = new DragonBossDialog("", windowStyle, gdxGame, mapDialog);
                            dragonBossDialog.init(isDev);
                            mapDialog.put("dragonBossDialog", dragonBossDialog);
                        }
                        dragonBossDialog.show(stage, null);
                        dragonBossDialog.setBounds(Assets.WIDTH / 2 - 415, Assets.HEIGHT / 2 - 260, 830, 520);
                    }
                }


            }
        });
        stage.addActor(bossBattle);
        // Ordeal only needs cached server time, with no status fetch; its dialog is built once and
        // shown at 650×600 centred.
        BattleOrdealActor ordealActor = new BattleOrdealActor();
        ordealActor.init(Assets.WIDTH - 365, 8, 110, 110);
        ordealActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Missing server time gives the connection toast instead of the dialog.
                if (GameUtils.serverTime == null) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    GameUtils.effectStage.addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                } else {
                    OrdealDialog ordealDialog = (OrdealDialog) mapDialog.get("ordealDialog");
                    if (ordealDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        windowStyle.stageBackground = GameUtils.stageBackGround();
                        ordealDialog = new OrdealDialog("", windowStyle, gdxGame, mapDialog);
                        ordealDialog.init();
                        mapDialog.put("ordealDialog", ordealDialog);
                    }

                    ordealDialog.show(stage, null);
                    ordealDialog.setBounds(Assets.WIDTH / 2 - 325, Assets.HEIGHT / 2 - 300, 650, 600);
                }
            }
        });
        stage.addActor(ordealActor);
        // Occupy follows the same server-status flow as the boss button; its listener is added
        // after the actor joins the stage.
        OccupyActor occupyActor = new OccupyActor();
        occupyActor.init(Assets.WIDTH - 475, 8, 110, 110);
        stage.addActor(occupyActor);

        occupyActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (GameUtils.serverTime == null) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    GameUtils.effectStage.addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                } else {

                    // "1" forces a fresh status fetch behind a progress dialog, as for the boss
                    // button.
                    if (GameUtils.serverCheck != null && GameUtils.serverCheck.equals("1")) {
                        if (GameUtils.commonHelper.isNetwork()) {
                            ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                            progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
                            stage.addActor(progressBarDialog);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        GameUtils.serverCheck = GameUtils.commonHelper.getServercheckInfo().get("a");
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (GameUtils.progressBarDialog != null)
                                                    GameUtils.progressBarDialog.endMsg();
                                                if (GameUtils.serverCheck == null || !GameUtils.serverCheck.equals("1")) {
                                                    OccupyDialog occupyDialog = (OccupyDialog) mapDialog.get("occupyDialog");
                                                    if (occupyDialog == null) {
                                                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                                                        windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                                        windowStyle.stageBackground = GameUtils.stageBackGround();
                                                        occupyDialog = new OccupyDialog("", windowStyle, gdxGame, mapDialog);
                                                        occupyDialog.init();
                                                        mapDialog.put("occupyDialog", occupyDialog);
                                                    }
                                                    occupyDialog.show(stage, null);
                                                    // Occupy is refreshed after show on both paths,
                                                    // unlike the other dialogs here, which refresh
                                                    // before showing or not at all.
                                                    occupyDialog.refresh();
                                                    occupyDialog.setBounds(Assets.WIDTH / 2 - 500, Assets.HEIGHT / 2 - 300, 1000, 600);
                                                } else {
                                                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                                    toastMessage.init(GameUtils.getLocale().get("error.serverCheck"), 3f);
                                                    GameUtils.effectStage.addActor(toastMessage);
                                                    GameUtils.poolArray.add(toastMessage);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (GameUtils.progressBarDialog != null)
                                                    GameUtils.progressBarDialog.endMsg();
                                            }
                                        });
                                    }

                                }
                            }).start();
                        } else {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.serverCheck"), 3f);
                            GameUtils.effectStage.addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                        }
                    } else {
                        OccupyDialog occupyDialog = (OccupyDialog) mapDialog.get("occupyDialog");
                        if (occupyDialog == null) {
                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                            windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                            windowStyle.stageBackground = GameUtils.stageBackGround();
                            occupyDialog = new OccupyDialog("", windowStyle, gdxGame, mapDialog);
                            occupyDialog.init();
                            mapDialog.put("occupyDialog", occupyDialog);
                        }
                        occupyDialog.show(stage, null);
                        occupyDialog.refresh();
                        occupyDialog.setBounds(Assets.WIDTH / 2 - 500, Assets.HEIGHT / 2 - 300, 1000, 600);
                    }
                }
            }
        });


    }

    /**
     * Per-frame work in order: base render, backdrop, guide-badge refresh, freeing finished pooled
     * effects, the periodic ad-popup check, then stage update and draw.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // Drawn with the game batch before stage.draw, so every stage actor appears over the
        // backdrop and castle.
        gdxGame.batch.begin();
        gdxGame.batch.draw(backgroundRegion, -5, -5);
        gdxGame.batch.draw(castleRegion, -35, -50);
        gdxGame.batch.end();
        // The flag is cleared before the refresh, so any code that sets it again triggers one more
        // refresh on the next frame.
        if (GameUtils.isHeroBookRefresh) {
            GameUtils.isHeroBookRefresh = false;
            refreshHeroBook();
        }

        // Every entry in poolArray has to implement ActorPool, because each one is cast without a
        // check.
        if(GameUtils.poolArray != null) {
            int size = GameUtils.poolArray.size;
            // Walks backwards so removeIndex does not shift unvisited entries; with size 3 the
            // indices are 2, 1, 0, and removing index 2 leaves 0 and 1 where they were.
            while (--size >= 0) {
                // null entries and entries that are not yet complete stay in the array for a later
                // frame.
                ActorPool pool = (ActorPool) GameUtils.poolArray.get(size);
                if( pool != null && pool.isComplete()) {
                    // Returned to its pool first, then detached from the effect stage if it is an
                    // actor, then dropped from the tracking array.
                    Pools.free(pool);

                    if(pool instanceof Actor) {
                        GameUtils.effectStage.removeActor((Actor)pool);
                    }

                    GameUtils.poolArray.removeIndex(size);
                }
            }
        }

        // Re-checks the ad popup only when none is showing, past tutorial step 4, and once
        // shuffleTime reaches 5; shuffleTime is reset to 0 here, so the gate reopens when it
        // reaches 5 again.
        if (!isAdsPopupShow && tutorial > 4 && shuffleTime >= 5) {
            shuffleTime = 0;
            // Uses the same 600-second (10-minute) rule and slide-in as show.
            if ((TimeUtils.millis() - DataManager.getInstance().getAdsTime()) / 1000 >= 600) {
                isAdsPopupShow = true;
                float gapWidth = Assets.WIDTH / 2 - 330;

                MoveToAction move = Actions.action(MoveToAction.class);
                move.setPosition(gapWidth, 0);
                move.setDuration(0.5f);
                move.setInterpolation(Interpolation.linear);
                AdsRewardActor ads = new AdsRewardActor(gapWidth, this, mapDialog, stage, gdxGame.rewardAdsListener);
                stage.addActor(ads);
                ads.addAction(move);
            }
        }

        // Actors are updated and drawn after the pool sweep, so freed effects are already off the
        // effect stage this frame.
        stage.act(delta);
        stage.draw();
        fps();
    }


    /**
     * Reopens the ad-popup gate: clears the showing flag and puts shuffleTime at 3.5, so render's
     * check needs only 1.5 more before it runs again, instead of 5 from 0.
     */
    public void refreshAdsReward() {
        isAdsPopupShow = false;
        shuffleTime = 3.5f;
    }

    /**
     * Shows the guide badge when any stored hero has enough grade experience for its grade's
     * gradeMax in the evolve table, except at grade "10".
     */
    public void refreshHeroBook() {
        try {
            // Evolve entries are keyed by grade as a string, matching the decrypted grade values.
            JsonValue json = DataManager.getInstance().getOtherLevelTbl().get("evolveTbl").get("evolve");
            boolean isBookmark  = false;
            // Only id, grade and gradeExp are read; grade and gradeExp are stored encrypted.
            DatabaseCursor heroTemp = DataManager.getInstance().listDataInfo("hero", "id,grade,gradeExp");
            while (heroTemp.next()) {

                heroTemp.getString("id");

                String grade = EncryptUtils.getInstance().decryptAES(heroTemp.getString("grade"));
                int gradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(heroTemp.getString("gradeExp")));
                // Example: grade "3" with gradeMax 100 and exp 120 sets the badge; exp 99 does
                // not. The loop stops at the first qualifying hero.
                if (gradeExp >= json.get(grade).getInt("gradeMax") && !grade.equals("10")) {
                    isBookmark = true;
                    break;
                }
            }

            // Any exception, e.g. a grade missing from the table, skips this step and the badge
            // keeps its previous visibility.
            if (isBookmark) {
                heroBookmark.setVisible(true);
            } else {
                heroBookmark.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back or Backspace closes the innermost open layer. The branches are checked in a fixed
     * priority order, each closing or blocking one thing and returning; when nothing matches, the
     * generic loop closes the first open map dialog, and only with nothing open does the exit
     * dialog toggle.
     */
    @Override
    public boolean keyDown(int keyCode) {
        // isBackPressed lets this handler act only while it is false; it is set to true here
        // before any dialog is touched.
        if ((keyCode == Input.Keys.BACK || keyCode == Input.Keys.BACKSPACE) && !isBackPressed) {
            // flag stays true only when the generic loop finds no open dialog, which is what
            // allows the exit dialog.
            isBackPressed = true;
            boolean flag = true;

            // The shared OK dialog comes before everything else.
            if (GameUtils.commonOkDialog != null && GameUtils.commonOkDialog.getStage() != null) {
                GameUtils.commonOkDialog.hide(null);
                return false;
            } else if (mapDialog.get("tutorialDialog") != null && mapDialog.get("tutorialDialog").getStage() != null) {
                // An open tutorial dialog swallows the key: nothing closes.
                return false;
            } else if (mapDialog.get("itemSummonDialog") != null
                    && mapDialog.get("itemSummonDialog").getStage() != null && !((ItemSummonDialog) (mapDialog.get("itemSummonDialog"))).isSuccess) {
                // While the item-summon dialog is open and its result is not yet a success, the
                // key is swallowed.
                return false;
            } else if (chatDialog != null && chatDialog.getStage() != null) {
                chatDialog.hide(null);
                return false;
            } else if (idleRewardDialog != null && idleRewardDialog.getStage() != null) {
                idleRewardDialog.hide(null);
                return false;
            } else if (mapDialog.get("heroDetailDialog") != null
                    && mapDialog.get("heroDetailDialog").getStage() != null) {
                /* 영웅 상세보기 */
                HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                // Hero details close from the inside out: evolution, then the item info's
                // reinforce, synthesis and option dialogs, then item info, then the details
                // dialog.
                if (heroDetailDialog.heroEvolutionDialog != null && heroDetailDialog.heroEvolutionDialog.getStage() != null) {
                    heroDetailDialog.heroEvolutionDialog.hide(null);
                    return false;
                } else if (heroDetailDialog.itemInfoDialog != null
                        && heroDetailDialog.itemInfoDialog.getStage() != null) {
                    // While a reinforce effect or a synthesis is running the key is swallowed, so
                    // the back key does not close a dialog mid-operation.
                    if (heroDetailDialog.itemInfoDialog.itemReinforceDialog != null
                            && heroDetailDialog.itemInfoDialog.itemReinforceDialog.getStage() != null) {
                        if (heroDetailDialog.itemInfoDialog.itemReinforceDialog.isReinforceEffect) {
                            return false;
                        }
                        heroDetailDialog.itemInfoDialog.itemReinforceDialog.hide(null);
                        return false;
                    } else if (heroDetailDialog.itemInfoDialog.itemSynthesisDialog != null
                            && heroDetailDialog.itemInfoDialog.itemSynthesisDialog.getStage() != null) {
                        if (heroDetailDialog.itemInfoDialog.itemSynthesisDialog.isSynthes) {
                            return false;
                        }
                        heroDetailDialog.itemInfoDialog.itemSynthesisDialog.hide(null);
                        return false;
                    } else if (heroDetailDialog.itemInfoDialog.itemOptionDialog != null
                            && heroDetailDialog.itemInfoDialog.itemOptionDialog.getStage() != null) {
                        heroDetailDialog.itemInfoDialog.itemOptionDialog.hide(null);
                        return false;
                    }
                    // Item info closes itself only when none of its three sub-dialogs is open.
                    heroDetailDialog.itemInfoDialog.hide(null);
                    return false;
                }
                // Reached when neither evolution nor item info is open.
                mapDialog.get("heroDetailDialog").hide(null);
                return false;
            } else if (mapDialog.get("heroBookDialog") != null && mapDialog.get("heroBookDialog").getStage() != null) {
                mapDialog.get("heroBookDialog").hide(null);
                return false;
            } else if (mapDialog.get("questDialog") != null && mapDialog.get("questDialog").getStage() != null) {

                /* 아이템 소환창 닫기 */
                ItemSummonDialog itemSummonDialog = (ItemSummonDialog) mapDialog.get("itemSummonDialog");
                // With the quest panel open, an item-summon dialog over it closes first.
                if (itemSummonDialog != null && itemSummonDialog.getStage() != null) {
                    itemSummonDialog.hide(null);
                    return false;
                }

                mapDialog.get("questDialog").hide(null);
                return false;
            } else if (mapDialog.get("shopDialog") != null && mapDialog.get("shopDialog").getStage() != null) {
                // A visible progress dialog blocks the back key while the shop is working.
                if (GameUtils.progressBarDialog != null && GameUtils.progressBarDialog.getStage() != null) {
                    return false;
                }
                /* 아이템 소환창 닫기 */
                ItemSummonDialog itemSummonDialog = (ItemSummonDialog) mapDialog.get("itemSummonDialog");
                if (itemSummonDialog != null && itemSummonDialog.getStage() != null) {
                    itemSummonDialog.hide(null);
                    return false;
                }

                // The shop's detail tables are removed from the stage and its sub-dialogs hidden,
                // one per key press. When none is open, this branch falls through to the checks
                // below and the generic loop may close the shop.
                ShopDialog shopDialog = (ShopDialog) mapDialog.get("shopDialog");
                if (shopDialog.packageDetailTbl1 != null && shopDialog.packageDetailTbl1.getStage() != null) {
                    shopDialog.packageDetailTbl1.remove();
                    return false;
                } else if (shopDialog.packageBeginHeroTbl != null && shopDialog.packageBeginHeroTbl.getStage() != null) {
                    shopDialog.packageBeginHeroTbl.remove();
                    return false;
                } else if (shopDialog.packageBeginHeroTbl2 != null && shopDialog.packageBeginHeroTbl2.getStage() != null) {
                    shopDialog.packageBeginHeroTbl2.remove();
                    return false;
                } else if (shopDialog.infiniteRewardAgainDialog != null && shopDialog.infiniteRewardAgainDialog.getStage() != null) {
                    shopDialog.infiniteRewardAgainDialog.hide(null);
                    return false;
                } else if(shopDialog.heroSelectDialog != null && shopDialog.heroSelectDialog.getStage() != null) {
                    shopDialog.heroSelectDialog.hide(null);
                    return false;
                } else if(shopDialog.shopEventDialog != null && shopDialog.shopEventDialog.getStage() != null) {
                    shopDialog.shopEventDialog.hide(null);
                    return false;
                }
            }
            // Starts a new chain: the treasure info layers close first, then a play dialog or item
            // summon over the treasure panel.
            if (mapDialog.get("treasureDialog") != null && mapDialog.get("treasureDialog").getStage() != null) {
                TreasureDialog treasureDialog = (TreasureDialog) mapDialog.get("treasureDialog");
                if (treasureDialog.treasureInfoDialog != null && treasureDialog.treasureInfoDialog.getStage() != null) {
                    /* 보물 상세 팝업 */
                    if (treasureDialog.treasureInfoDialog.treasureTbl != null && treasureDialog.treasureInfoDialog.treasureTbl.getStage() != null) {
                        treasureDialog.treasureInfoDialog.treasureTbl.remove();
                        if (treasureDialog.treasureInfoDialog.mainTbl != null)
                            treasureDialog.treasureInfoDialog.mainTbl.setVisible(true);
                        if (treasureDialog.treasureInfoDialog.arrowL != null)
                            treasureDialog.treasureInfoDialog.arrowL.setVisible(true);
                        if (treasureDialog.treasureInfoDialog.arrowR != null)
                            treasureDialog.treasureInfoDialog.arrowR.setVisible(true);
                        return false;
                    } else {
                        treasureDialog.treasureInfoDialog.hide(null);
                        return false;
                    }
                } else {
                    // The play and item-summon checks here run only while the treasure panel is
                    // open and its info dialog is not.
                    if (mapDialog.get("playDialog") != null && mapDialog.get("playDialog").getStage() != null) {
                        ((PlayDialog) mapDialog.get("playDialog")).hide(null);
                        return false;
                    } else {
                        /* 아이템 소환창 닫기 */
                        ItemSummonDialog itemSummonDialog = (ItemSummonDialog) mapDialog.get("itemSummonDialog");
                        if (itemSummonDialog != null && itemSummonDialog.getStage() != null) {
                            itemSummonDialog.hide(null);
                            return false;
                        }
                    }
                }
            }
            // When the expedition panel is open it always closes (info first, then the panel), so
            // the attendance, settings and hero branches chained after it are not reached on this
            // press.
            if (mapDialog.get("expeditionDialog") != null && mapDialog.get("expeditionDialog").getStage() != null) {
                ExpeditionDialog expeditionDialog = (ExpeditionDialog) mapDialog.get("expeditionDialog");
                if (expeditionDialog.expeditionInfoDialog != null && expeditionDialog.expeditionInfoDialog.getStage() != null) {
                    expeditionDialog.expeditionInfoDialog.hide(null);
                    return false;
                } else if(expeditionDialog != null && expeditionDialog.getStage() != null) {
                    // Reached when the info dialog is not open; the expedition panel itself is on
                    // stage because the outer check required it.
                    expeditionDialog.hide(null);
                    return false;
                }
            } else if (mapDialog.get("attendanceDialog") != null && mapDialog.get("attendanceDialog").getStage() != null) {
                mapDialog.get("attendanceDialog").hide(null);
                return false;
            } else if (mapDialog.get("settingDialog") != null && mapDialog.get("settingDialog").getStage() != null) {
                // Settings closes inside out: language table, my-info input then my-info, input
                // reward dialog then input, then settings; a visible progress dialog blocks all of
                // them.
                if (GameUtils.progressBarDialog != null && GameUtils.progressBarDialog.getStage() != null) {
                    return false;
                }
                SettingDialog settingDialog = (SettingDialog) mapDialog.get("settingDialog");
                // The language table is a plain actor, so it is removed rather than hidden.
                if (settingDialog.langTbl != null && settingDialog.langTbl.getStage() != null) {
                    settingDialog.langTbl.remove();
                    return false;
                } else if (settingDialog.myInfoDialog != null && settingDialog.myInfoDialog.getStage() != null) {
                    if (settingDialog.myInfoDialog.inputDialog != null && settingDialog.myInfoDialog.inputDialog.getStage() != null) {
                        settingDialog.myInfoDialog.inputDialog.hide(null);
                        return false;
                    } else {
                        settingDialog.myInfoDialog.hide(null);
                        return false;
                    }
                } else if (settingDialog.inputDialog != null && settingDialog.inputDialog.getStage() != null) {
                    if(settingDialog.inputDialog.infiniteRewardAgainDialog != null && settingDialog.inputDialog.infiniteRewardAgainDialog.getStage() != null) {
                        settingDialog.inputDialog.infiniteRewardAgainDialog.hide(null);
                        return false;
                    }
                    settingDialog.inputDialog.hide(null);
                    return false;
                }
                settingDialog.hide(null);
                return false;
            } else if (mapDialog.get("heroDialog") != null && mapDialog.get("heroDialog").getStage() != null) {
                // Only the hero panel's prestige and evolution dialogs close here; otherwise the
                // press falls to the later checks and the generic loop.
                HeroDialog heroDialog = (HeroDialog) mapDialog.get("heroDialog");
                if (heroDialog.heroPrestigeDialog != null && heroDialog.heroPrestigeDialog.getStage() != null) {
                    heroDialog.heroPrestigeDialog.hide(null);
                    return false;
                } else if (heroDialog.heroEvolutionDialog != null && heroDialog.heroEvolutionDialog.getStage() != null) {
                    heroDialog.heroEvolutionDialog.hide(null);
                    return false;
                }
            }
            // Play dialog layers: infinite reward, then the "again" reward dialog, then item
            // summon.
            if (mapDialog.get("playDialog") != null && mapDialog.get("playDialog").getStage() != null) {
                PlayDialog playDialog = (PlayDialog) mapDialog.get("playDialog");
                if (playDialog.infiniteRewardDialog != null && playDialog.infiniteRewardDialog.getStage() != null) {
                    playDialog.infiniteRewardDialog.hide(null);
                    return false;
                } else if(playDialog.infiniteRewardAgainDialog !=null && playDialog.infiniteRewardAgainDialog.getStage() !=null) {
                    // The "again" reward dialog cannot be closed by the back key until its
                    // isSuccess flag is set.
                    if(!playDialog.infiniteRewardAgainDialog.isSuccess)
                        return false;
                    playDialog.infiniteRewardAgainDialog.hide(null);
                    return false;
                }
                /* 아이템 소환창 닫기 */
                ItemSummonDialog itemSummonDialog = (ItemSummonDialog) mapDialog.get("itemSummonDialog");
                if (itemSummonDialog != null && itemSummonDialog.getStage() != null) {
                    itemSummonDialog.hide(null);
                    return false;
                }
            }
            // Grow closes its reward-again dialog first, then itself; ordeal and dragon boss are
            // chained after it.
            if (mapDialog.get("growDialog") != null && mapDialog.get("growDialog").getStage() != null) {
                Grow2Dialog growDialog = (Grow2Dialog) mapDialog.get("growDialog");

                if(growDialog.infiniteRewardAgainDialog != null && growDialog.infiniteRewardAgainDialog.getStage() != null) {
                    growDialog.infiniteRewardAgainDialog.hide(null);
                    return false;
                }

                growDialog.hide(null);
                return false;
            } else if (mapDialog.get("ordealDialog") != null && mapDialog.get("ordealDialog").getStage() != null) {
                OrdealDialog ordealDialog = (OrdealDialog) mapDialog.get("ordealDialog");
                if(ordealDialog.infiniteRewardAgainDialog != null && ordealDialog.infiniteRewardAgainDialog.getStage() != null) {
                    ordealDialog.infiniteRewardAgainDialog.hide(null);
                    return false;
                }
                if(ordealDialog.ordealRewardDialog != null && ordealDialog.ordealRewardDialog.getStage() != null) {
                    ordealDialog.ordealRewardDialog.hide(null);
                    return false;
                }
                ordealDialog.hide(null);
                return false;
            } else if (mapDialog.get("dragonBossDialog") != null && mapDialog.get("dragonBossDialog").getStage() != null) {
                // Dragon boss: a visible progress dialog blocks; then rank detail, admin and rank,
                // then input and reward-again. The boss dialog itself is not closed here but falls
                // to the generic loop.
                if (GameUtils.progressBarDialog != null && GameUtils.progressBarDialog.getStage() != null) {
                    return false;
                }
                DragonBossDialog dragonBossDialog = (DragonBossDialog) mapDialog.get("dragonBossDialog");
                if (dragonBossDialog.rankDialog != null && dragonBossDialog.rankDialog.getStage() != null) {
                    if (dragonBossDialog.rankDialog.rankDetailDialog != null && dragonBossDialog.rankDialog.rankDetailDialog.getStage() != null) {
                        dragonBossDialog.rankDialog.rankDetailDialog.hide(null);
                        return false;
                    } else if (dragonBossDialog.rankDialog.adminDialog != null && dragonBossDialog.rankDialog.adminDialog.getStage() != null) {
                        dragonBossDialog.rankDialog.adminDialog.hide(null);
                        return false;
                    }

                    dragonBossDialog.rankDialog.hide(null);
                    return false;
                } else if (dragonBossDialog.inputDialog != null && dragonBossDialog.inputDialog.getStage() != null) {
                    dragonBossDialog.inputDialog.hide(null);
                    return false;
                } else if(dragonBossDialog.infiniteRewardAgainDialog != null && dragonBossDialog.infiniteRewardAgainDialog.getStage() != null) {
                    dragonBossDialog.infiniteRewardAgainDialog.hide(null);
                    return false;
                }
            }
            // Occupy: progress dialog blocks, a play pass in progress blocks, then input,
            // reward-again, raid rank, hero select and item summon close in that order.
            if (mapDialog.get("occupyDialog") != null && mapDialog.get("occupyDialog").getStage() != null) {
                if (GameUtils.progressBarDialog != null && GameUtils.progressBarDialog.getStage() != null) {
                    return false;
                }
                OccupyDialog occupyDialog = (OccupyDialog) mapDialog.get("occupyDialog");
                // While isPlayPass is set the key is swallowed, so nothing in occupy closes.
                if(occupyDialog.isPlayPass)
                    return false;
                if (occupyDialog.inputDialog != null && occupyDialog.inputDialog.getStage() != null) {
                    occupyDialog.inputDialog.hide(null);
                    return false;
                }
                if (occupyDialog.infiniteRewardAgainDialog != null && occupyDialog.infiniteRewardAgainDialog.getStage() != null) {
                    occupyDialog.infiniteRewardAgainDialog.hide(null);
                    return false;
                }
                if (occupyDialog.rankRaidDialog != null && occupyDialog.rankRaidDialog.getStage() != null) {
                    occupyDialog.rankRaidDialog.hide(null);
                    return false;
                }
                if (occupyDialog.heroSelectDialog != null && occupyDialog.heroSelectDialog.getStage() != null) {
                    occupyDialog.heroSelectDialog.hide(null);
                    return false;
                }
                /* 아이템 소환창 닫기 */
                ItemSummonDialog itemSummonDialog = (ItemSummonDialog) mapDialog.get("itemSummonDialog");
                if (itemSummonDialog != null && itemSummonDialog.getStage() != null) {
                    itemSummonDialog.hide(null);
                    return false;
                }
            }
            // The event shop is not in mapDialog, so it gets its own branch: item summon first,
            // then the shop.
            if(eventShopDialog != null && eventShopDialog.getStage() != null) {
                /* 아이템 소환창 닫기 */
                ItemSummonDialog itemSummonDialog = (ItemSummonDialog) mapDialog.get("itemSummonDialog");
                if (itemSummonDialog != null && itemSummonDialog.getStage() != null) {
                    itemSummonDialog.hide(null);
                    return false;
                }
                eventShopDialog.hide(null);
                return false;
            }
            // Same as the event shop, plus the progress-dialog block.
            if(eventFirstShopDialog != null && eventFirstShopDialog.getStage() != null) {

                if (GameUtils.progressBarDialog != null && GameUtils.progressBarDialog.getStage() != null) {
                    return false;
                }
                /* 아이템 소환창 닫기 */
                ItemSummonDialog itemSummonDialog = (ItemSummonDialog) mapDialog.get("itemSummonDialog");
                if (itemSummonDialog != null && itemSummonDialog.getStage() != null) {
                    itemSummonDialog.hide(null);
                    return false;
                }

                eventFirstShopDialog.hide(null);
                return false;
            }
            // Weekly reward: progress block, then reward-again, then item summon, then the dialog.
            if(weekRewardDialog != null && weekRewardDialog.getStage() != null) {
                if (GameUtils.progressBarDialog != null && GameUtils.progressBarDialog.getStage() != null) {
                    return false;
                }
                if(weekRewardDialog.infiniteRewardAgainDialog != null && weekRewardDialog.infiniteRewardAgainDialog.getStage() != null) {
                    weekRewardDialog.infiniteRewardAgainDialog.hide(null);
                    return false;
                }
                /* 아이템 소환창 닫기 */
                ItemSummonDialog itemSummonDialog = (ItemSummonDialog) mapDialog.get("itemSummonDialog");
                if (itemSummonDialog != null && itemSummonDialog.getStage() != null) {
                    itemSummonDialog.hide(null);
                    return false;
                }
                weekRewardDialog.hide(null);
                return false;
            }
            // The daily reward dialog lives on dailyRewardActor, not in mapDialog, so it is
            // checked here directly.
            if(dailyRewardActor != null && dailyRewardActor.dailyRewardDialog != null && dailyRewardActor.dailyRewardDialog.getStage() != null) {

                if(dailyRewardActor.dailyRewardDialog.infiniteRewardAgainDialog != null && dailyRewardActor.dailyRewardDialog.infiniteRewardAgainDialog.getStage() != null) {
                    dailyRewardActor.dailyRewardDialog.infiniteRewardAgainDialog.hide(null);
                    return false;
                }
                dailyRewardActor.dailyRewardDialog.hide(null);
                return false;
            }



            // While the exit dialog and a progress dialog are both on screen the key is swallowed.
            if (mapDialog.get("exitDialog") != null && mapDialog.get("exitDialog").getStage() != null && GameUtils.progressBarDialog != null && GameUtils.progressBarDialog.getStage() != null) {
                return false;
            }

            // Generic fallback: hides the first open dialog in hash order and unchecks the checked
            // right-menu button so the group matches the screen.
            Iterator<String> keys = mapDialog.keys().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                WindowDialog dialog = mapDialog.get(key);
                if (dialog != null && dialog.getStage() != null) {
                    flag = false;
                    // Unchecking lets the button show as released again after its panel is hidden
                    // by this path instead of by the table listener.
                    ImageButton button = menuButtonGroup.getChecked();
                    if (button != null && button.isChecked()) {
                        button.setChecked(false);
                    }
                    // break leaves the loop after one dialog is closed.
                    dialog.hide(null);
                    break;
                }
            }
            // Nothing was open: a visible exit dialog is hidden, otherwise it is built on first
            // use and shown at 460×380 centred.
            if (flag) {
                WindowDialog windowDialog = mapDialog.get("exitDialog");
                if (windowDialog != null && windowDialog.getStage() != null) {
                    /* 종료 팝업창 닫기 */
                    windowDialog.hide(null);
                    return false;
                } else if (windowDialog == null) {
                    // Built with the quit style from GameUtils, initialised once, then cached
                    // under "exitDialog".
                    windowDialog = new ExitDialog("", GameUtils.dialogQuitStyle());
                    windowDialog.init();
                    mapDialog.put("exitDialog", windowDialog);
                }
                /* 종료 팝업창 띄우기 */
                windowDialog.show(stage, null);
                windowDialog.setBounds(Assets.WIDTH / 2 - 230, Assets.HEIGHT / 2 - 190, 460, 380);
            }
        }
        // Every path returns false, so the key is reported as unhandled to the input chain.
        return false;
    }

    /**
     * Places right-menu panels so their right edge lines up: the hero panel is 800 wide from x 390
     * and others are 600 wide from x 590, both ending at x 1190, from y 0 with height 660.
     */
    public void showRightMenu(WindowDialog dialog) {
        // A HeroDialog check, not a name check, so any HeroDialog instance gets the wide bounds.
        if(dialog instanceof HeroDialog) {
            dialog.setBounds(390, 0, 800, 660);
        } else {
            dialog.setBounds(590, 0, 600, 660);
        }

    }

    /**
     * When the app comes back, refreshes the timers of an open play dialog and an open occupy
     * dialog, since time has passed while the app was paused; each refresh failure is printed on
     * its own.
     */
    @Override
    public void resume() {
        super.resume();
        // Only a play dialog that is on stage is refreshed; a cached but hidden one is left alone.
        if (mapDialog.get("playDialog") != null && mapDialog.get("playDialog").getStage() != null) {
            PlayDialog playDialog = (PlayDialog) mapDialog.get("playDialog");
            try {
                playDialog.serverTimeRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Occupy uses timeRefresh instead of serverTimeRefresh, and is handled independently of
        // the play dialog above.
        if (mapDialog.get("occupyDialog") != null && mapDialog.get("occupyDialog").getStage() != null) {
            OccupyDialog occupyDialog= (OccupyDialog) mapDialog.get("occupyDialog");
            try {
                occupyDialog.timeRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
