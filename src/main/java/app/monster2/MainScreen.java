/*
 * Builds the main lobby screen on libGDX scene2d: up to thirteen hero slot panels, a five-button
 * side menu that toggles dialogs, a top bar and a row of event buttons. On show it also runs the
 * tutorial, review, attendance, offline-reward and ad-reward checks. Each dialog is created on
 * first use and cached, most in the shared DialogRegistry by string key and a few in fields, then
 * reused on later clicks. Each frame, render draws the background and castle, clears finished
 * pooled banners and may spawn a reward panel. keyDown closes open dialogs innermost-first in a
 * fixed priority. Server-dependent actions are gated on UiHelper.serverTimeToken, and background
 * threads hand their results back through Time.runner.post.
 */
package app.monster2;

import util2.DialogRegistry;
import util2.ObjectList;
import util2.Pools;
import util2.Clock;
import util2.DataNode;

import app.dialog.OfflineRewardDialog;
import app.dialog.BoxDialog;
import app.dialog.OccupyDialog;
import app.dialog.OrdealDialog;
import app.dialog.PlayDialog;
import app.dialog.BattleResultDialog;
import app.dialog.MessageDialog;
import app.dialog.QuestDialog;
import app.dialog.SettingsDialog;
import app.dialog.ShopDialog;
import app.dialog.TreasureUpgradeDialog;
import app.dialog.WeeklyRewardDialog;
import app.dialog.BaseDialog;
import app.dialog.ExpeditionDialog;
import app.dialog.HeroBookDialog;
import app.dialog.HeroUpgradeDialog;
import app.dialog.HeroDialog;
import app.dialog.AdBuffDialog;
import app.dialog.ChatDialog;
import app.dialog.CastleDialog;
import app.dialog.DragonBossDialog;
import app.dialog.PackageShopDialog;
import app.dialog.EventShopDialog;
import app.dialog.OfflineRewardDialog2;
import app.dialog.ShopDialog2;

import app.effect2.RewardPanel;
import app.effect2.AttackIconPanel;
import app.effect2.FlameRingEffect;
import app.effect2.FlameCrossEffect;
import app.effect2.TouchHitEffect;
import app.effect2.BronzeEffect;
import app.effect2.QuestAlertIcon;
import app.effect2.MessageBanner;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.core.CryptoHelper;

import db.QueryResult;

import game.audio.SoundManager;
import game.audio.HudLabels;
import game.audio.SaveData;
import game.audio.QuestState;
import game.audio.TimerActor;
import game.audio.SkillEffectPanel;
import game.audio.Completable;
import game.hero.skill.Hero;

import core2.Time;
import ui.AppContext;
import util.Easing;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The lobby screen. It relies on members it does not declare, such as stage, game, slotMode,
 * showFps, spawnTimer, touchHeld, active, questData and buildHud, which come from BattleScreen2 or
 * its ancestors.
 */
public class MainScreen extends BattleScreen2
{
    /**
     * Cache of lazily built dialogs by key. The side-menu button names double as keys, so the menu
     * listener, the slot listener and the hero-book button find a button's dialog just by its
     * name. keyDown's generic pass also walks these entries.
     */
    DialogRegistry<String, BaseDialog> dialogs;

    /**
     * Chat dialog, built on the first chat click and kept outside the registry. keyDown therefore
     * has to check it explicitly, because the generic registry loop never sees it.
     */
    ChatDialog balloonDialog;
    /**
     * The five side-menu buttons, with at most one checked. Index 1 is the hero button, which the
     * slot click listener checks and the first tutorial step points at.
     */
    ButtonGroup<ImageButton> menuGroup;
    /**
     * Slot panels in creation order. Each panel's name is its loop index as a string, so position
     * and name match. The list is handed to every HeroDialog this screen builds.
     */
    private ObjectList<SkillEffectPanel> heroSlots;
    /**
     * Created empty in show and passed to each HeroDialog. This screen itself only creates the map
     * and hands it on.
     */
    private HashMap<String, Hero> heroSprites;
    /**
     * Style with the large board background, shared by the castle, battle-result, shop and
     * treasure dialogs built from the side menu.
     */
    Window.WindowStyle boardStyle;
    /**
     * Style with only a title font and no background; used for HeroDialog.
     */
    Window.WindowStyle windowStyle;
    /**
     * Background and castle regions drawn straight to the batch each frame, before the stage draws
     * its actors.
     */
    private TextureRegion bgRegion;
    private TextureRegion castleRegion;
    /**
     * Quest button, kept in a field because the tutorial step for progress at or below 2 uses it
     * as its target.
     */
    private QuestAlertIcon questButton2;
    /**
     * Dragon boss button, kept as the tutorial target when progress is 13.
     */
    private FlameRingEffect dragonButton;
    /**
     * Top timer bar. keyDown closes its dialog and inner panel when they are open.
     */
    private TimerActor menuBar;

    /**
     * Event shop dialog, built on the first click of the time-limited event button and then
     * reused.
     */
    private EventShopDialog eventShopDialog;
    /**
     * Package shop dialog opened from the daily gift button; kept outside the registry like the
     * other field-held dialogs.
     */
    private PackageShopDialog giftDialog;
    /**
     * Exclamation icon over the top bar. It starts hidden and is toggled by updateAlertIcon. It is
     * also passed to ShopDialog, so it must exist before the side menu builds that dialog.
     */
    private Image alertIcon;
    /**
     * Entry mode passed by the caller. 'H' keeps the current music playing, and 'L' makes show
     * decrypt an existing server time token for its attendance checks.
     */
    private char mode;
    /**
     * True while a reward panel is out. It stops both show and render from adding a second panel
     * until resetRewardTimer clears it.
     */
    private boolean rewardPending;

    /**
     * Tutorial step read from SaveData in show. It gates the tutorial prompts, the attendance
     * check (above 2) and the reward panel (above 4).
     */
    private int progress;
    /**
     * Weekly reward dialog, built on first click of the weekly button; keyDown checks it
     * explicitly.
     */
    private WeeklyRewardDialog weekRewardDialog;
    /**
     * Offline reward dialog, created the first time an idle gap of at least 300 seconds is found
     * and reused afterwards.
     */
    private OfflineRewardDialog exploreDialog;

    /**
     * Resets the screen's dialog fields, stops sounds and clears the stage, then starts music
     * unless mode is 'H' and copies two saved options into static UiHelper flags. The widgets
     * themselves are built later, in show.
     */
    public MainScreen(AppContext game, char mode)
    {
        super(game);

        // The field-held dialogs start null so each listener can create its dialog lazily on first
        // use.
        this.balloonDialog = null;
        this.dialogs = new DialogRegistry<>();
        this.alertIcon = null;
        this.rewardPending = false;
        this.progress = 0;
        this.weekRewardDialog = null;
        this.exploreDialog = null;

        this.mode = mode;
        // Sounds are stopped and the stage is cleared before anything else, so nothing left by the
        // previous screen keeps playing or drawing.
        stopSounds();
        UiHelper.log("main");
        // Setting this static flag makes the first render call updateAlertIcon once. Render resets
        // it to false after that call.
        UiHelper.autoSaveEnabled = true;
        clearStage();
        SoundManager.getInstance().stopAllSounds();
        // In 'H' mode the music that is already playing is kept. Any other mode stops all music
        // and loops the "main" track at volume 0.42.
        if (mode != 'H')
        {
            SoundManager.getInstance().stopAllMusic();

            // A failure to start music is only printed, so the screen is still built without
            // sound.
            try
            {
                SoundManager.getInstance().playMusicWithVolume("main", true, 0.42f);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The saved "damage" and "effect" options are copied into static flags on UiHelper when
        // the screen is created, so each new MainScreen picks up the current settings.
        UiHelper.vibrationEnabled = SaveData.getInstance().isOptionOn("damage");
        UiHelper.notificationsEnabled = SaveData.getInstance().isOptionOn("effect");
    }

    /**
     * On app pause, any play or occupy dialog that is currently shown gets a chance to save its
     * timing state.
     */
    @Override
    public void pause() {
        super.pause();

        // A non-null getStage() is how this file tests whether a dialog is shown. Each of the two
        // dialogs is guarded and caught separately, so a failure in the play dialog does not skip
        // the occupy dialog.
        if ((this.dialogs.get("playDialog") != null) && (this.dialogs.get("playDialog").getStage() != null)) {
            final PlayDialog playDialog = (PlayDialog)this.dialogs.get("playDialog");
            try {
                playDialog.syncServerTime();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ((this.dialogs.get("occupyDialog") != null) && (this.dialogs.get("occupyDialog").getStage() != null)) {
            final OccupyDialog occupyDialog = (OccupyDialog)this.dialogs.get("occupyDialog");
            try {
                occupyDialog.restoreTimer();
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }



    /**
     * Builds the whole screen in a fixed order. The hero slots come first. Then addTopButtons
     * creates alertIcon and questButton2, addMenuButtons creates menuGroup, and addEventButtons
     * uses menuGroup and creates dragonButton. The tutorial calls later in this method read all of
     * them, so these builders must run before that code. The slot listeners read menuGroup only
     * when clicked, so creating the menu after the slots is fine.
     */
    @Override
    public void show()
    {
        super.show();
        this.bgRegion = UiHelper.getAtlas("bg").I("bg2");
        this.castleRegion = UiHelper.getAtlas("bg").I("castle");

        // The board style gets a font and a large board background; windowStyle below gets only
        // the font.
        this.boardStyle = new Window.WindowStyle();
        this.boardStyle.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path2, BitmapFont.class);
        this.boardStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board_large")));

        this.windowStyle = new Window.WindowStyle();
        this.windowStyle.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path2, BitmapFont.class);

        this.heroSlots = new ObjectList<SkillEffectPanel>();
        this.heroSprites = new HashMap<>();

        // Hidden highlight frame, added before the slot panels so it draws beneath them. A slot
        // click moves it to that panel's corner plus 5 on each axis, shows it, and passes it to
        // HeroDialog.showForSlot.
        final Image alrightBox = new Image(UiHelper.getAtlas("gui").I("panel1"));
        alrightBox.setVisible(false);
        stage.addActor(alrightBox);

        // The query result is carried across iterations and passed back into queryRows, which
        // returns the result used for the next slot.
        QueryResult queryResult = null;
        // Creates the thirteen slots. A slot that succeeds ends with continue. The first exception
        // prints and falls through to break, so that slot and all later ones are never created.
        // heroSlots can then hold fewer than thirteen panels.
        for (int i = 0; i < 13; ++i)
        {
            try {
                final SkillEffectPanel effectPanel = new SkillEffectPanel();
                effectPanel.setName("" + i);

                // Filter for this slot's row. When getBatch() is non-null, that key maps to a
                // condition such as "='4'" for slot 4. Otherwise the map stays empty.
                final HashMap<String, String> optionMap = new HashMap<>();
                if (SaveData.getInstance().getBatch() != null) {
                    optionMap.put(SaveData.getInstance().getBatch(), "='" + Integer.toString(i) + "'");
                }
                queryResult = SaveData.getInstance().queryRows(queryResult, optionMap, null);

                // A slot with no saved row gets no sprite but is still placed, clickable and added
                // to heroSlots.
                if (queryResult.next())
                {
                    // The row's id is looked up in UiHelper.savedValues to get the skill name used
                    // for both the idle animation and the slot sprite.
                    final String skill = UiHelper.savedValues.get(queryResult.getString("id"));
                    final Hero hero = new Hero();

                    // Slot 9 has its own offsets. "tesla0" loads at x -20 and "tesla3" at x -10,
                    // both lowered to y -70. Any other skill loads at x 0 with y -25. All other
                    // slots load at 0,0 with no y change.
                    if (i == 9)
                    {
                        if (skill.equals("tesla0"))
                        {
                            hero.loadIdleAnimation(-20.0f, 0.0f, skill);
                            hero.setY(-70.0f);
                        }
                        else if (skill.equals("tesla3"))
                        {
                            hero.loadIdleAnimation(-10.0f, 0.0f, skill);
                            hero.setY(-70.0f);
                        }
                        else
                        {
                            hero.loadIdleAnimation(0.0f, 0.0f, skill);
                            hero.setY(-25.0f);
                        }
                    }
                    else {
                        hero.loadIdleAnimation(0.0f, 0.0f, skill);
                    }

                    effectPanel.setSkillSprite(i, skill);
                }

                // Slot coordinates come from UiHelper.getSlotPosition for this index, using the
                // inherited slotMode.
                final float[] position = UiHelper.getSlotPosition(i, true, this.slotMode);
                effectPanel.placePanel(position[0], position[1]);

                // Clicking a slot builds the hero dialog if needed and closes every other shown
                // side-menu dialog. It then checks menu button 1 (the hero button) and opens the
                // dialog for this slot's name, with the highlight frame.
                effectPanel.addListener(new ClickListener() {
                    @Override
                    public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                        HeroDialog heroDialog = (HeroDialog) MainScreen.this.dialogs.get("heroDialog");
                        // The dialog is put in the registry under "heroDialog", the same key the
                        // side-menu hero button uses, so both paths share one instance.
                        if (heroDialog == null) {
                            heroDialog = new HeroDialog(UiHelper.getBundle().f("other.dispose"), MainScreen.this.windowStyle, MainScreen.this.dialogs, MainScreen.this.heroSlots, MainScreen.this.heroSprites, MainScreen.this.menuGroup);
                            heroDialog.onBuild();
                            MainScreen.this.dialogs.put("heroDialog", heroDialog);
                        }

                        final ObjectList<ImageButton> buttons = MainScreen.this.menuGroup.getButtons();
                        // Hides every shown dialog that belongs to a menu button except the hero
                        // dialog, so only one side dialog is visible at a time.
                        for (int i = 0; i < buttons.size; ++i) {
                            final String name = buttons.get(i).getName();
                            if (name != null) {
                                final BaseDialog dialog = MainScreen.this.dialogs.get(name);
                                if (dialog != null && dialog.getStage() != null && !name.equals("heroDialog")) {
                                    dialog.hide(null);
                                }
                            }
                        }

                        ((ImageButton) MainScreen.this.menuGroup.getButtons().get(1)).setChecked(true);

                        // The panel's name is the slot index as a string, which tells the dialog
                        // which slot it is editing.
                        heroDialog.showForSlot(MainScreen.this.stage, null, effectPanel.getName(), alrightBox);
                        MainScreen.this.setDialogBounds(heroDialog);
                        alrightBox.setPosition(effectPanel.getX() + 5.0f, effectPanel.getY() + 5.0f);
                        alrightBox.setVisible(true);
                    }
                });
                stage.addActor(effectPanel);
                heroSlots.add(effectPanel);
                // continue skips the break below, so only a thrown exception ends the loop early.
                continue;
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
            break;
        }

        // These builders run in this order because later code in show reads the widgets they
        // create.
        addTopButtons();
        addMenuButtons();
        addEventButtons();

        if (showFps)
        {
            for (int i = 1; i <= 10; ++i) {
            }
        }

        // Shared group that hosts the pooled MessageBanner toasts. It is added after the buttons
        // so toasts draw above them.
        final Group mainGroup = UiHelper.mainGroup;
        if (mainGroup != null) {
            stage.addActor(mainGroup);
        }

        this.progress = SaveData.getInstance().getTutorial();

        // For main quest groups "14" and "15", if the saved review answer is not "Y", a result
        // dialog asks for a store review.
        final String mainQuestGroup = SaveData.getInstance().getMainQuestGroup();
        if (mainQuestGroup != null && (mainQuestGroup.equals("14") || mainQuestGroup.equals("15")))
        {
            final String checkReview = SaveData.getInstance().checkReview();
            if (!checkReview.equals("Y")) {
                // The confirm handler hides the result dialog, then opens the store page that
                // matches the user's getName2() value. There are two named cases and a default for
                // any other value.
                ChangeListener reviewListener = new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        UiHelper.resultDialog.hide(null);
                        if (UiHelper.user.getName2().equals("defence")) {
                            Time.platform.openUrl("market://details/?id=com.example.game.defence");
                            return;
                        }
                        if (UiHelper.user.getName2().equals("pdefence")) {
                            Time.platform.openUrl("market://details/?id=com.example.game.pdefence");
                            return;
                        }
                        Time.platform.openUrl("market://details/?id=com.example.game.sdefence");
                    }
                };
                UiHelper.showResultDialog(stage, 'R', reviewListener, "", "", UiHelper.getBundle().f("confirm.msg03"));
            }
        }

        // Tutorial routing. If progress is 1, the saved step becomes 2 and the prompt targets the
        // hero menu button. If progress is 0 or 2 (or lower), the prompt appears only when the
        // quest node has "tutorial" equal to 2 and the quest can be completed; the saved step then
        // becomes 3 and the prompt targets the quest button. showTutorial still receives the old
        // progress value held in the field.
        if (this.progress <= 2) {
            if (this.progress == 1) {
                SaveData.getInstance().setTutorial(2);
                UiHelper.showTutorial(0, progress, stage, dialogs, menuGroup.getButtons().get(1));
            }
            else {
                try {
                    final DataNode questNode = QuestState.getInstance().getQuestNode();
                    if (questNode.has("tutorial") && questNode.getInt("tutorial") == 2 && QuestState.getInstance().canCompleteQuest()) {
                        SaveData.getInstance().setTutorial(3);
                        UiHelper.showTutorial(0, progress, stage, dialogs, this.questButton2);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (this.progress == 13 && SaveData.getInstance().getDefenceLastClearWave() >= 150) {
            SaveData.getInstance().setTutorial(14);
            UiHelper.showTutorial(0, progress, stage, dialogs, this.dragonButton);
        }

        // The time-based checks run only when user.hasPending() is true. They take one of three
        // paths: mode 'L' with an existing token, no token yet, or a token in any other mode.
        if (UiHelper.user.hasPending()) {
            if (this.mode == 'L') {
                if (UiHelper.serverTimeToken != null) {
                    try
                    {
                        // The token holds an encrypted millisecond server time, which is decrypted
                        // and parsed here.
                        final long longValue = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));

                        if (progress > 2)
                        {
                            if (longValue > 0L)
                            {
                                // An invalid server timestamp makes show return at once. Session
                                // init, the reward panel, grow waves and the event shop button are
                                // then skipped for this showing.
                                if (!UiHelper.isValidTimestamp(longValue)) {
                                    return;
                                }

                                // Attendance is stored as "x:time", and the part after the colon
                                // is normalized to milliseconds. Example: server 200,000,000 and
                                // last 100,000,000 give 100,000 seconds, which is over the 86,400
                                // seconds in a day, so the attendance dialog opens. Within a day,
                                // or with a saved time of 0 or less, the attendance dialog opens
                                // only in the second case; otherwise the explore check runs.
                                final long longValue2 = UiHelper.normalizeTimestamp(Long.parseLong(SaveData.getInstance().getAttendance().split(":")[1]), null);
                                final long n = (longValue - longValue2) / 1000L;
                                if (n > 86400L || longValue2 <= 0L)
                                {
                                    UiHelper.showAttendanceDialog(stage, dialogs);
                                }
                                else
                                {
                                    this.checkExploreFinish();
                                }

                                // Package 9 stores a purchase timestamp. Once more than 1,296,000
                                // seconds (15 days) of server time have passed, SaveData removes
                                // it. An empty string means there is nothing to check.
                                final String shopPackage9 = SaveData.getInstance().getShopPackage9();
                                if (!shopPackage9.equals("")) {
                                    final long n2 = (longValue - Long.parseLong(shopPackage9)) / 1000L;
                                    if (n2 > 1296000L) {
                                        SaveData.getInstance().removePackage9();
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            else if (UiHelper.serverTimeToken == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final long total = UiHelper.user.readTotal();
                            Time.runner.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An invalid server time leaves both tokens null, so the
                                        // features that need a connection keep showing the
                                        // connection error.
                                        if (UiHelper.isValidTimestamp(total)) {
                                            UiHelper.serverTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(total));
                                            UiHelper.localTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(Clock.now()));

                                            if (progress > 2) {
                                                final long longValue = UiHelper.normalizeTimestamp(Long.parseLong(SaveData.getInstance().getAttendance().split(":")[1]), null);
                                                if ((total - longValue) / 1000L > 86400L || longValue <= 0L) {
                                                    UiHelper.showAttendanceDialog(stage, dialogs);
                                                }
                                                else {
                                                    MainScreen.this.checkExploreFinish();
                                                }
                                            }

                                            final String shopPackage9 = SaveData.getInstance().getShopPackage9();
                                            if (!shopPackage9.equals("")) {
                                                final long longValue2 = Long.parseLong(shopPackage9);
                                                if ((total - longValue2) / 1000L > 1296000L) {
                                                    SaveData.getInstance().removePackage9();
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            else {
                this.checkExploreFinish();
            }

            // Offline reward. The saved idle time is cleared as soon as it is read, so the same
            // gap is never rewarded twice. A gap of 300 seconds or more shows the offline dialog.
            // Example: idle 1,000,000 and server 1,400,000 give 400 seconds, which qualifies. In
            // the thread path the token is still null at this point, so this check does not run
            // during that showing.
            if (UiHelper.serverTimeToken != null) {
                try {
                    final long longValue3 = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
                    if (longValue3 > 0L) {
                        final long idleTime = SaveData.getInstance().getIdleTime();
                        if (idleTime > 0L) {
                            SaveData.getInstance().setIdleTime(0L);
                            final long n3 = (longValue3 - idleTime) / 1000L;

                            if (n3 >= 300L) {
                                if (this.exploreDialog == null) {
                                    final Window.WindowStyle windowStyle = new Window.WindowStyle();
                                    windowStyle.titleFont = AssetLoader.defaultFont;
                                    windowStyle.stageBackground = UiHelper.getBlackDrawable();

                                    this.exploreDialog = new OfflineRewardDialog("", windowStyle, idleTime, longValue3, this.dialogs);
                                }

                                this.exploreDialog.show(stage, null);
                                // Bounds are set after show, giving a 600x600 box centred on the
                                // design size.
                                this.exploreDialog.setBounds(AssetLoader.designWidth / 2 - 300, AssetLoader.designHeight / 2 - 300, 600.0f, 600.0f);
                            }
                        }
                    }
                }
                catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }

        // The session, if there is one, gets the registry and stage so it can show its own UI on
        // this screen.
        if (this.game.session != null) {
            this.game.session.init(dialogs, stage);
        }
        // Beyond tutorial step 4, ad rewards are timed. The first visit records the current time
        // with "G". Later, once 600 seconds have passed, a reward panel slides to x =
        // designWidth/2 - 330, y 0 over 0.5 seconds with ease-out, and rewardPending blocks a
        // second one.
        if (this.progress > 4) {
            if (SaveData.getInstance().getAdsTime() == 0L) {
                SaveData.getInstance().setAdsTime(Clock.now(), "G");
            }
            else if ((Clock.now() - SaveData.getInstance().getAdsTime()) / 1000L >= 600) {
                this.rewardPending = true;

                // Example: with a design width of 1280 the panel ends at x 310.
                final float offsetX = AssetLoader.designWidth / 2 - 330;
                final MoveToAction move = Actions.action(MoveToAction.class);
                move.setPosition(offsetX, 0.0f);
                move.setDuration(0.5f);
                move.setInterpolation(Easing.easeOut);

                final Actor rewardPanel = new RewardPanel(offsetX, this, this.dialogs, stage, this.game.session);
                stage.addActor(rewardPanel);
                rewardPanel.addAction(move);
            }
        }

        // A failure loading grow waves is only printed so the rest of show still runs.
        try {
            QuestState.getInstance().loadGrowWaves();
        }
        catch (final Exception e5) {
            e5.printStackTrace();
        }

        // The user flag is turned off when package 5 is not owned; otherwise the user object is
        // flushed.
        if (SaveData.getInstance().isPackage5NotBought()) {
            UiHelper.user.setFlag(false);
        }
        else {
            UiHelper.user.flush();
        }

        // For accounts whose last cleared wave is 700 or below, jewel and gold text are parsed.
        // When jewels reach 200,000 or gold reaches 2,000,000,000, the SaveData add methods are
        // called with the amounts shown, the HUD is refreshed, hero stats and the defence wave are
        // reset, and the registry is cleared so menus rebuild on their next open.
        if (SaveData.getInstance().getDefenceLastClearWave() <= 700) {
            final int intValue = Integer.parseInt(SaveData.getInstance().getJewelText(false));
            final long longValue4 = Long.parseLong(SaveData.getInstance().getGoldText(false));

            if (intValue >= 200000 || longValue4 >= 2000000000L) {
                try {
                    SaveData.getInstance().addJewel(false, intValue);
                    SaveData.getInstance().addGold(false, 2147483647L);
                    SaveData.getInstance().addStone(false, Integer.MAX_VALUE);
                    SaveData.getInstance().addInfiniteStone(false, Integer.MAX_VALUE);

                    HudLabels.getInstance().refresh();
                    SaveData.getInstance().resetHeroStats();
                    SaveData.getInstance().resetDefenceWave();

                    if (this.dialogs != null) {
                        this.dialogs.clear();
                    }
                }
                catch (final Exception ex) {}
            }
        }

        // When the inherited active flag is set, an event shop button appears only between two
        // parsed calendar days. Calendar field 5 is DATE, so adding 1 to the end makes the whole
        // last day count.
        if (active) {
            final Calendar parseCalendar = UiHelper.parseCalendar("2024-12-16", "yyyy-MM-dd");
            final Calendar parseCalendar2 = UiHelper.parseCalendar("2024-12-26", "yyyy-MM-dd");
            parseCalendar2.add(5, 1);
            if (Clock.now() >= parseCalendar.getTimeInMillis() && Clock.now() < parseCalendar2.getTimeInMillis()) {
                final ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
                imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn")));
                imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_down")));

                // The button sits at 1045,520 and is 130x60; the label covers it fully with
                // alignment 1, which is centre in libGDX Align.
                final ImageButton imageButton2 = new ImageButton(imageButtonStyle);
                imageButton2.setBounds(1045.0f, 520.0f, 130.0f, 60.0f);

                final Label label = new Label(UiHelper.localize("other.event.shop"), UiHelper.getCaptionLabelStyle());
                label.setBounds(0.0f, 0.0f, 130.0f, 60.0f);
                label.setAlignment(1);
                imageButton2.addActor(label);

                stage.addActor(imageButton2);
                imageButton2.addListener(new ChangeListener() {
                    @Override
                    public void changed(final ChangeListener.ChangeEvent changeEvent, final Actor actor) {
                        // With no server token a short connection-error toast appears. Otherwise
                        // the shop is built once, refreshed on every open and centred at 760x430.
                        if (UiHelper.serverTimeToken == null) {
                            MessageBanner pooled = Pools.obtain(MessageBanner.class);
                            pooled.showQuick(UiHelper.getBundle().f("error.connection"));
                            UiHelper.mainGroup.addActor(pooled);
                            UiHelper.sceneActors.add(pooled);
                        }
                        else {
                            if (MainScreen.this.eventShopDialog == null) {
                                final Window.WindowStyle windowStyle = new Window.WindowStyle();
                                windowStyle.titleFont = AssetLoader.defaultFont;
                                windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board_wood")));
                                windowStyle.stageBackground = UiHelper.getBlackDrawable();
                                MainScreen.this.eventShopDialog = new EventShopDialog("", windowStyle, game, MainScreen.this.dialogs);
                                MainScreen.this.eventShopDialog.onBuild();
                            }

                            MainScreen.this.eventShopDialog.onRefresh();
                            MainScreen.this.eventShopDialog.show(MainScreen.this.stage, null);
                            MainScreen.this.eventShopDialog.setBounds(AssetLoader.designWidth / 2 - 380, AssetLoader.designHeight / 2 - 215, 760.0f, 430.0f);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the Back or Del key once per press, using touchHeld as a latch that only other code
     * clears. Every path returns false, so the key is never reported as consumed. The checks run
     * in a fixed order. Child dialogs close before their parents, and a busy flag (reinforcement,
     * synthesis, occupying, a result that cannot hide) or an open message dialog leaves everything
     * as it is.
     */
    @Override
    public boolean keyDown(int n) {
        // Back or Del closes the topmost open dialog, otherwise the exit dialog is shown
        if ((n == 4 || n == 67) && !touchHeld) {
            touchHeld = true;
            // A global result dialog sits above everything else, so it is closed first.
            if (UiHelper.resultDialog != null && UiHelper.resultDialog.getStage() != null) {
                UiHelper.resultDialog.hide(null);
                return false;
            }

            // The tutorial dialog can't be dismissed with Back.
            if (this.dialogs.get("tutorialDialog") != null && this.dialogs.get("tutorialDialog").getStage() != null) {
                return false;
            }

            // An open item summon box blocks Back until its done flag is set.
            if (this.dialogs.get("itemSummonDialog") != null && this.dialogs.get("itemSummonDialog").getStage() != null && !((BoxDialog)this.dialogs.get("itemSummonDialog")).done) {
                return false;
            }

            if (this.balloonDialog != null && this.balloonDialog.getStage() != null) {
                this.balloonDialog.hide(null);
                return false;
            }

            if (this.exploreDialog != null && this.exploreDialog.getStage() != null) {
                this.exploreDialog.hide(null);
                return false;
            }

            // Hero detail closes innermost-first: item detail, then the item info window's
            // reinforcement, synthesis or extra panel, then item info itself, and only then the
            // detail dialog.
            if (this.dialogs.get("heroDetailDialog") != null && this.dialogs.get("heroDetailDialog").getStage() != null) {
                final HeroUpgradeDialog heroUpgradeDialog = (HeroUpgradeDialog)this.dialogs.get("heroDetailDialog");
                if (heroUpgradeDialog.itemDetailDialog != null && heroUpgradeDialog.itemDetailDialog.getStage() != null) {
                    heroUpgradeDialog.itemDetailDialog.hide(null);
                    return false;
                }

                // Reinforcement and synthesis windows report busy or running while working; Back
                // is ignored then, so their work isn't cut short by closing.
                if (heroUpgradeDialog.itemInfoDialog != null && heroUpgradeDialog.itemInfoDialog.getStage() != null) {
                    if (heroUpgradeDialog.itemInfoDialog.reinforceWindow != null && heroUpgradeDialog.itemInfoDialog.reinforceWindow.getStage() != null) {
                        if (heroUpgradeDialog.itemInfoDialog.reinforceWindow.busy) {
                            return false;
                        }

                        heroUpgradeDialog.itemInfoDialog.reinforceWindow.hide(null);
                    }
                    else if (heroUpgradeDialog.itemInfoDialog.synthesisDialog != null && heroUpgradeDialog.itemInfoDialog.synthesisDialog.getStage() != null) {
                        if (heroUpgradeDialog.itemInfoDialog.synthesisDialog.running) {
                            return false;
                        }

                        heroUpgradeDialog.itemInfoDialog.synthesisDialog.hide(null);
                    }
                    else if (heroUpgradeDialog.itemInfoDialog.extraDialog != null && heroUpgradeDialog.itemInfoDialog.extraDialog.getStage() != null) {
                        heroUpgradeDialog.itemInfoDialog.extraDialog.hide(null);
                    }
                    else {
                        heroUpgradeDialog.itemInfoDialog.hide(null);
                    }
                    return false;
                }
                this.dialogs.get("heroDetailDialog").hide(null);
                return false;
            }
            if (this.dialogs.get("heroBookDialog") != null && this.dialogs.get("heroBookDialog").getStage() != null) {
                this.dialogs.get("heroBookDialog").hide(null);
                return false;
            }

            // Inside the quest dialog, an open summon box closes before the quest dialog.
            if (this.dialogs.get("questDialog") != null && this.dialogs.get("questDialog").getStage() != null) {
                BoxDialog boxDialog = (BoxDialog) this.dialogs.get("itemSummonDialog");
                if (boxDialog != null && boxDialog.getStage() != null) {
                    boxDialog.hide(null);
                    return false;
                }
                this.dialogs.get("questDialog").hide(null);
                return false;
            }
            // The shop removes its package panels or hides its reward, generic and bonus dialogs
            // one at a time. If none is open it falls through, and the generic registry pass
            // further down then hides the shop itself.
            if (this.dialogs.get("shopDialog") != null && this.dialogs.get("shopDialog").getStage() != null) {
                if (UiHelper.messageDialog != null && UiHelper.messageDialog.getStage() != null) {
                    return false;
                }

                BoxDialog boxDialog2 = (BoxDialog) this.dialogs.get("itemSummonDialog");
                if (boxDialog2 != null && boxDialog2.getStage() != null) {
                    boxDialog2.hide(null);
                    return false;
                }

                final ShopDialog shopDialog = (ShopDialog)this.dialogs.get("shopDialog");

                // Package panels are actors rather than dialogs, so they are detached with
                // remove() instead of hide().
                if (shopDialog.package2Panel != null && shopDialog.package2Panel.getStage() != null) {
                    shopDialog.package2Panel.remove();
                    return false;
                }

                if (shopDialog.package20Panel != null && shopDialog.package20Panel.getStage() != null) {
                    shopDialog.package20Panel.remove();
                    return false;
                }

                if (shopDialog.package24Panel != null && shopDialog.package24Panel.getStage() != null) {
                    shopDialog.package24Panel.remove();
                    return false;
                }

                if (shopDialog.rewardDialog != null && shopDialog.rewardDialog.getStage() != null) {
                    shopDialog.rewardDialog.hide(null);
                    return false;
                }
                if (shopDialog.dialog != null && shopDialog.dialog.getStage() != null) {
                    shopDialog.dialog.hide(null);
                    return false;
                }
                if (shopDialog.bonusDialog != null && shopDialog.bonusDialog.getStage() != null) {
                    shopDialog.bonusDialog.hide(null);
                    return false;
                }
            }
            // Treasure detail has a sub-dialog. Removing that sub-dialog makes labels A, B and C
            // visible again. Without a sub-dialog the detail itself is hidden. After that, a play
            // dialog or summon box opened over the treasure screen is closed.
            if (this.dialogs.get("treasureDialog") != null && this.dialogs.get("treasureDialog").getStage() != null) {
                final TreasureUpgradeDialog treasureUpgradeDialog = (TreasureUpgradeDialog)this.dialogs.get("treasureDialog");
                if (treasureUpgradeDialog.detailDialog != null && treasureUpgradeDialog.detailDialog.getStage() != null) {
                    if (treasureUpgradeDialog.detailDialog.subDialog != null && treasureUpgradeDialog.detailDialog.subDialog.getStage() != null) {
                        treasureUpgradeDialog.detailDialog.subDialog.remove();

                        if (treasureUpgradeDialog.detailDialog.labelA != null) {
                            treasureUpgradeDialog.detailDialog.labelA.setVisible(true);
                        }
                        if (treasureUpgradeDialog.detailDialog.labelB != null) {
                            treasureUpgradeDialog.detailDialog.labelB.setVisible(true);
                        }
                        if (treasureUpgradeDialog.detailDialog.labelC != null) {
                            treasureUpgradeDialog.detailDialog.labelC.setVisible(true);
                        }
                    }
                    else {
                        treasureUpgradeDialog.detailDialog.hide(null);
                    }

                    return false;
                }

                if (this.dialogs.get("playDialog") != null && this.dialogs.get("playDialog").getStage() != null) {
                    this.dialogs.get("playDialog").hide(null);
                    return false;
                }

                BoxDialog boxDialog3 = (BoxDialog) this.dialogs.get("itemSummonDialog");
                if (boxDialog3 != null && boxDialog3.getStage() != null) {
                    boxDialog3.hide(null);
                    return false;
                }
            }

            // The expedition closes its reward popup first, then itself.
            if (this.dialogs.get("expeditionDialog") != null && this.dialogs.get("expeditionDialog").getStage() != null) {
                final ExpeditionDialog expeditionDialog = (ExpeditionDialog)this.dialogs.get("expeditionDialog");
                if (expeditionDialog.rewardPopup != null && expeditionDialog.rewardPopup.getStage() != null) {
                    expeditionDialog.rewardPopup.hide(null);
                    return false;
                }

                expeditionDialog.hide(null);
                return false;
            }

            if (this.dialogs.get("attendanceDialog") != null && this.dialogs.get("attendanceDialog").getStage() != null) {
                this.dialogs.get("attendanceDialog").hide(null);
                return false;
            }

            // The settings dialog is blocked while a message dialog is up. Otherwise it removes
            // the language menu, then closes the info or coupon dialog (inner part first), and
            // finally itself.
            if (this.dialogs.get("settingDialog") != null && this.dialogs.get("settingDialog").getStage() != null) {
                if (UiHelper.messageDialog != null && UiHelper.messageDialog.getStage() != null) {
                    return false;
                }

                final SettingsDialog settingsDialog = (SettingsDialog)this.dialogs.get("settingDialog");

                if (settingsDialog.languageMenu != null && settingsDialog.languageMenu.getStage() != null) {
                    settingsDialog.languageMenu.remove();
                    return false;
                }

                if (settingsDialog.infoDialog != null && settingsDialog.infoDialog.getStage() != null) {
                    if (settingsDialog.infoDialog.innerDialog != null && settingsDialog.infoDialog.innerDialog.getStage() != null) {
                        settingsDialog.infoDialog.innerDialog.hide(null);
                    }
                    else {
                        settingsDialog.infoDialog.hide(null);
                    }

                    return false;
                }

                if (settingsDialog.couponDialog != null && settingsDialog.couponDialog.getStage() != null) {
                    if (settingsDialog.couponDialog.innerDialog != null && settingsDialog.couponDialog.innerDialog.getStage() != null) {
                        settingsDialog.couponDialog.innerDialog.hide(null);
                    }
                    else {
                        settingsDialog.couponDialog.hide(null);
                    }

                    return false;
                }

                settingsDialog.hide(null);
                return false;
            }

            // Only the hero dialog's level and info children are handled here; the hero dialog
            // itself falls through to the generic registry pass.
            if (this.dialogs.get("heroDialog") != null && this.dialogs.get("heroDialog").getStage() != null) {
                final HeroDialog heroDialog = (HeroDialog)this.dialogs.get("heroDialog");

                if (heroDialog.levelDialog != null && heroDialog.levelDialog.getStage() != null) {
                    heroDialog.levelDialog.hide(null);
                    return false;
                }

                if (heroDialog.infoDialog != null && heroDialog.infoDialog.getStage() != null) {
                    heroDialog.infoDialog.hide(null);
                    return false;
                }
            }

            // Play dialog children: the reward dialog first, then the result dialog. The result
            // dialog only hides when canHide is set, but the key press is used up either way.
            if (this.dialogs.get("playDialog") != null && this.dialogs.get("playDialog").getStage() != null) {
                final PlayDialog playDialog = (PlayDialog)this.dialogs.get("playDialog");

                if (playDialog.rewardDialog != null && playDialog.rewardDialog.getStage() != null) {
                    playDialog.rewardDialog.hide(null);
                    return false;
                }

                if (playDialog.resultDialog != null && playDialog.resultDialog.getStage() != null) {
                    if (playDialog.resultDialog.canHide) {
                        playDialog.resultDialog.hide(null);
                    }
                    return false;
                }

                BoxDialog boxDialog4 = (BoxDialog) this.dialogs.get("itemSummonDialog");
                if (boxDialog4 != null && boxDialog4.getStage() != null) {
                    boxDialog4.hide(null);
                    return false;
                }
            }

            // The grow shop closes its reward dialog before itself.
            if (this.dialogs.get("growDialog") != null && this.dialogs.get("growDialog").getStage() != null) {
                final ShopDialog2 shopDialog2 = (ShopDialog2)this.dialogs.get("growDialog");

                if (shopDialog2.rewardDialog != null && shopDialog2.rewardDialog.getStage() != null) {
                    shopDialog2.rewardDialog.hide(null);
                    return false;
                }
                shopDialog2.hide(null);
                return false;
            }

            // The ordeal closes the reward dialog, then the round-clear dialog, then itself.
            if (this.dialogs.get("ordealDialog") != null && this.dialogs.get("ordealDialog").getStage() != null) {

                final OrdealDialog ordealDialog = (OrdealDialog)this.dialogs.get("ordealDialog");

                if (ordealDialog.rewardDialog != null && ordealDialog.rewardDialog.getStage() != null) {
                    ordealDialog.rewardDialog.hide(null);
                    return false;
                }
                if (ordealDialog.roundClearDialog != null && ordealDialog.roundClearDialog.getStage() != null) {
                    ordealDialog.roundClearDialog.hide(null);
                    return false;
                }

                ordealDialog.hide(null);
                return false;
            }

            // The dragon boss dialog handles rank detail and help, then the rank, charge and
            // reward dialogs. With none of them open it falls through to the generic pass.
            if (this.dialogs.get("dragonBossDialog") != null && this.dialogs.get("dragonBossDialog").getStage() != null) {
                if (UiHelper.messageDialog != null && UiHelper.messageDialog.getStage() != null) {
                    return false;
                }

                final DragonBossDialog dragonBossDialog = (DragonBossDialog)this.dialogs.get("dragonBossDialog");

                if (dragonBossDialog.rankDialog != null && dragonBossDialog.rankDialog.getStage() != null) {
                    if (dragonBossDialog.rankDialog.detail != null && dragonBossDialog.rankDialog.detail.getStage() != null) {
                        dragonBossDialog.rankDialog.detail.hide(null);
                        return false;
                    }

                    if (dragonBossDialog.rankDialog.help != null && dragonBossDialog.rankDialog.help.getStage() != null) {
                        dragonBossDialog.rankDialog.help.hide(null);
                        return false;
                    }

                    dragonBossDialog.rankDialog.hide(null);
                    return false;
                }

                if (dragonBossDialog.chargeDialog != null && dragonBossDialog.chargeDialog.getStage() != null) {
                    dragonBossDialog.chargeDialog.hide(null);
                    return false;
                }

                if (dragonBossDialog.rewardDialog != null && dragonBossDialog.rewardDialog.getStage() != null) {
                    dragonBossDialog.rewardDialog.hide(null);
                    return false;
                }
            }

            // The occupy dialog ignores Back while a message dialog is shown or while occupying is
            // true. Otherwise it closes its recharge, result, rank or item dialog, or a summon
            // box, one per press.
            if (this.dialogs.get("occupyDialog") != null && this.dialogs.get("occupyDialog").getStage() != null) {
                if (UiHelper.messageDialog != null && UiHelper.messageDialog.getStage() != null) {
                    return false;
                }

                final OccupyDialog occupyDialog = (OccupyDialog)this.dialogs.get("occupyDialog");
                if (occupyDialog.occupying) {
                    return false;
                }

                if (occupyDialog.rechargeDialog != null && occupyDialog.rechargeDialog.getStage() != null) {
                    occupyDialog.rechargeDialog.hide(null);
                    return false;
                }

                if (occupyDialog.resultDialog != null && occupyDialog.resultDialog.getStage() != null) {
                    occupyDialog.resultDialog.hide(null);
                    return false;
                }

                if (occupyDialog.rankDialog != null && occupyDialog.rankDialog.getStage() != null) {
                    occupyDialog.rankDialog.hide(null);
                    return false;
                }

                if (occupyDialog.itemDialog != null && occupyDialog.itemDialog.getStage() != null) {
                    occupyDialog.itemDialog.hide(null);
                    return false;
                }

                BoxDialog boxDialog5 = (BoxDialog) this.dialogs.get("itemSummonDialog");
                if (boxDialog5 != null && boxDialog5.getStage() != null) {
                    boxDialog5.hide(null);
                    return false;
                }
            }

            // Event shop, gift and weekly dialogs live in fields rather than the registry, so each
            // is closed explicitly here, after any summon box or nested reward on top of it.
            if (this.eventShopDialog != null && this.eventShopDialog.getStage() != null) {
                BoxDialog boxDialog6 = (BoxDialog) this.dialogs.get("itemSummonDialog");
                if (boxDialog6 != null && boxDialog6.getStage() != null) {
                    boxDialog6.hide(null);
                    return false;
                }
                this.eventShopDialog.hide(null);
                return false;
            }

            if (this.giftDialog != null && this.giftDialog.getStage() != null) {
                if (UiHelper.messageDialog != null && UiHelper.messageDialog.getStage() != null) {
                    return false;
                }

                BoxDialog boxDialog7 = (BoxDialog) this.dialogs.get("itemSummonDialog");
                if (boxDialog7 != null && boxDialog7.getStage() != null) {
                    boxDialog7.hide(null);
                    return false;
                }
                this.giftDialog.hide(null);
                return false;
            }

            if (this.weekRewardDialog != null && this.weekRewardDialog.getStage() != null) {
                if (UiHelper.messageDialog != null && UiHelper.messageDialog.getStage() != null) {
                    return false;
                }

                if (this.weekRewardDialog.otherRewardDialog != null && this.weekRewardDialog.otherRewardDialog.getStage() != null) {
                    this.weekRewardDialog.otherRewardDialog.hide(null);
                    return false;
                }

                BoxDialog boxDialog8 = (BoxDialog) this.dialogs.get("itemSummonDialog");
                if (boxDialog8 != null && boxDialog8.getStage() != null) {
                    boxDialog8.hide(null);
                    return false;
                }
                this.weekRewardDialog.hide(null);
                return false;
            }

            // The timer bar's dialog closes its inner panel first.
            if (this.menuBar != null && this.menuBar.dialog != null && this.menuBar.dialog.getStage() != null) {
                if (this.menuBar.dialog.innerPanel != null && this.menuBar.dialog.innerPanel.getStage() != null) {
                    this.menuBar.dialog.innerPanel.hide(null);
                } else {
                    this.menuBar.dialog.hide(null);
                }
                return false;
            }

            // While the exit dialog is up, a message dialog on top of it blocks Back.
            if (this.dialogs.get("exitDialog") != null && this.dialogs.get("exitDialog").getStage() != null) {
                if (UiHelper.messageDialog != null && UiHelper.messageDialog.getStage() != null) {
                    return false;
                }
            }

            // Generic pass: hides the first shown dialog the registry yields and unchecks the
            // checked menu button so the side menu matches. Which dialog is hidden when several
            // are shown depends on the registry's key order.
            for (String key : dialogs.keys()) {
                Dialog dialog = dialogs.get(key);
                if (dialog != null && dialog.getStage() != null) {
                    ImageButton pressed = menuGroup.getChecked();
                    if (pressed != null && pressed.isChecked()) {
                        pressed.setChecked(false);
                    }
                    dialog.hide(null);
                    return false;
                }
            }

            // When nothing else is open, Back toggles the exit dialog. A second press hides it
            // again. The first press builds and registers it, then shows it centred at 460x380.
            BaseDialog baseDialog = this.dialogs.get("exitDialog");
            if ((baseDialog != null) && (baseDialog.getStage() != null)) {
                baseDialog.hide(null);
                return false;
            }
            if (baseDialog == null) {
                baseDialog = new OfflineRewardDialog2("", UiHelper.createBoardStyle());
                baseDialog.onBuild();
                this.dialogs.put("exitDialog", baseDialog);
            }
            baseDialog.show(stage, null);
            baseDialog.setBounds(AssetLoader.designWidth / 2 - 230, AssetLoader.designHeight / 2 - 190, 460, 380);
            return false;
        }
        return false;
    }

    /**
     * Draws each frame in layers. The super render runs first, then the background at -5,-5 and
     * the castle at -35,-50 go through the batch, and the stage actors and the overlay are drawn
     * on top.
     */
    @Override
    public void render(float n) {
        super.render(n);
        this.game.batch.begin();

        this.game.batch.draw(this.bgRegion, -5.0f, -5.0f);
        this.game.batch.draw(this.castleRegion, -35.0f, -50.0f);
        this.game.batch.end();

        // A set flag calls updateAlertIcon once and is cleared first. The constructor sets it, so
        // the first frame always refreshes the icon.
        if (UiHelper.autoSaveEnabled) {
            UiHelper.autoSaveEnabled = false;
            this.updateAlertIcon();
        }
        // Walks backwards so that removeIndex does not shift entries that have not been visited
        // yet. Every entry must implement Completable. A completed entry goes back to its pool,
        // leaves mainGroup if it is an actor, and is dropped from the list.
        if (UiHelper.sceneActors != null) {
            for (int i = UiHelper.sceneActors.size; --i >= 0;) {
                final Completable completable = (Completable) UiHelper.sceneActors.get(i);
                if (completable != null && completable.isComplete()) {
                    Pools.free(completable);

                    if (completable instanceof Actor) {
                        UiHelper.mainGroup.removeActor((Actor)completable);
                    }
                    UiHelper.sceneActors.removeIndex(i);
                }
            }
        }

        // The reward check runs each time spawnTimer reaches 5.0, which resets it to 0, and is
        // skipped while a panel is out or progress is 4 or lower. A panel is spawned under the
        // same 600-second ad-time rule that show uses.
        if (!this.rewardPending && this.progress > 4 && this.spawnTimer >= 5.0f) {
            this.spawnTimer = 0.0f;

            if ((Clock.now() - SaveData.getInstance().getAdsTime()) / 1000L >= 600) {
                this.rewardPending = true;
                final float offsetX = AssetLoader.designWidth / 2 - 330;
                final MoveToAction move = Actions.action(MoveToAction.class);
                move.setPosition(offsetX, 0.0f);
                move.setDuration(0.5f);
                move.setInterpolation(Easing.easeOut);
                final Actor rewardPanel = new RewardPanel(offsetX, this, this.dialogs, stage, this.game.session);
                stage.addActor(rewardPanel);
                rewardPanel.addAction(move);
            }
        }

        // The stage acts before it draws, so actions such as the reward panel's slide move before
        // the frame is drawn.
        stage.act(n);
        stage.draw();
        this.drawOverlay();
    }

    /**
     * Adds the bottom-right row, placed at designWidth minus 130, 585, 255, 365 and 475. The row
     * holds the attack panel, the expedition, the dragon boss, the ordeal and the occupy button.
     * Only the expedition opens without a server token.
     */
    public void addEventButtons() {
        final AttackIconPanel attackIconPanel = new AttackIconPanel();
        // The attack panel gets the registry and the menu group, so menuGroup must already exist
        // when this runs.
        attackIconPanel.setup(AssetLoader.designWidth - 130, 5.0f, this.dialogs, this.game, menuGroup);
        stage.addActor(attackIconPanel);

        final FlameCrossEffect flameCrossEffect = new FlameCrossEffect();
        flameCrossEffect.setPosition(AssetLoader.designWidth - 585, 8.0f);
        // The expedition dialog is created and registered on first click, then shown at 20,10 with
        // size 1240x700.
        flameCrossEffect.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                ExpeditionDialog expeditionDialog = (ExpeditionDialog)MainScreen.this.dialogs.get("expeditionDialog");
                if (expeditionDialog == null) {
                    final Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = AssetLoader.defaultFont;
                    windowStyle.stageBackground = UiHelper.getBlackDrawable();
                    expeditionDialog = new ExpeditionDialog("", windowStyle, MainScreen.this.game, MainScreen.this.dialogs);
                    MainScreen.this.dialogs.put("expeditionDialog", expeditionDialog);
                }

                expeditionDialog.show(MainScreen.this.stage, null);
                expeditionDialog.setBounds(20.0f, 10.0f, 1240.0f, 700.0f);
            }
        });
        stage.addActor(flameCrossEffect);

        this.dragonButton = new FlameRingEffect();
        this.dragonButton.setPosition(AssetLoader.designWidth - 255, 8.0f);
        // The dragon button is gated three ways. With no server token it shows a connection toast.
        // With playerKey "1" it re-checks the server. In every other case the boss dialog opens
        // directly.
        this.dragonButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                if (UiHelper.serverTimeToken != null) {
                    if (UiHelper.playerKey != null && UiHelper.playerKey.equals("1")) {
                        // When the key is "1" and the user has a pending session, a wait message
                        // appears and a thread refreshes playerKey from entry "a". Back on the
                        // render thread the message is dismissed, and the dialog opens only if the
                        // key has changed. Otherwise a server-check toast shows for 3 seconds.
                        if (UiHelper.user.hasPending()) {
                            final MessageDialog messageDialog = UiHelper.getMessageDialog();
                            messageDialog.showMessage(UiHelper.localize("other.wait"));
                            MainScreen.this.stage.addActor(messageDialog);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        UiHelper.playerKey = (String) UiHelper.user.getAllEntries().get("a");
                                        Time.runner.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (UiHelper.messageDialog != null) {
                                                    UiHelper.messageDialog.dismiss();
                                                }
                                                if (UiHelper.playerKey != null && UiHelper.playerKey.equals("1")) {
                                                    final MessageBanner pooled = Pools.obtain(MessageBanner.class);
                                                    pooled.showMessage(UiHelper.getBundle().f("error.serverCheck"), 3.0f);
                                                    UiHelper.mainGroup.addActor(pooled);
                                                    UiHelper.sceneActors.add(pooled);
                                                }
                                                else {
                                                    // The boss dialog is built with buildLayout(showFps)
                                                    // instead of onBuild. It is registered once and
                                                    // centred at 830x520.
                                                    DragonBossDialog dragonBossDialog = (DragonBossDialog)MainScreen.this.dialogs.get("dragonBossDialog");
                                                    if (dragonBossDialog == null) {
                                                        final Window.WindowStyle windowStyle = new Window.WindowStyle();
                                                        windowStyle.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path2, BitmapFont.class);
                                                        windowStyle.stageBackground = UiHelper.getBlackDrawable();
                                                        dragonBossDialog = new DragonBossDialog("", windowStyle, MainScreen.this.game, MainScreen.this.dialogs);
                                                        dragonBossDialog.buildLayout(MainScreen.this.showFps);
                                                        MainScreen.this.dialogs.put("dragonBossDialog", dragonBossDialog);
                                                    }
                                                    dragonBossDialog.show(MainScreen.this.stage, null);
                                                    dragonBossDialog.setBounds(AssetLoader.designWidth / 2 - 415, AssetLoader.designHeight / 2 - 260, 830.0f, 520.0f);
                                                }
                                            }
                                        });
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        else {
                            // A key of "1" without a pending session gets the server-check toast
                            // and no retry.
                            final MessageBanner pooled = Pools.obtain(MessageBanner.class);
                            pooled.showMessage(UiHelper.getBundle().f("error.serverCheck"), 3.0f);
                            UiHelper.mainGroup.addActor(pooled);
                            UiHelper.sceneActors.add(pooled);
                        }
                    }
                    else {
                        DragonBossDialog dragonBossDialog = (DragonBossDialog)MainScreen.this.dialogs.get("dragonBossDialog");
                        if (dragonBossDialog == null) {
                            final Window.WindowStyle windowStyle3 = new Window.WindowStyle();
                            windowStyle3.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path2, BitmapFont.class);
                            windowStyle3.stageBackground = UiHelper.getBlackDrawable();
                            dragonBossDialog = new DragonBossDialog("", windowStyle3, MainScreen.this.game, MainScreen.this.dialogs);
                            dragonBossDialog.buildLayout(MainScreen.this.showFps);
                            MainScreen.this.dialogs.put("dragonBossDialog", dragonBossDialog);
                        }
                        dragonBossDialog.show(MainScreen.this.stage, null);
                        dragonBossDialog.setBounds(AssetLoader.designWidth / 2 - 415, AssetLoader.designHeight / 2 - 260, 830.0f, 520.0f);
                    }
                }
                else {
                    final MessageBanner pooled = Pools.obtain(MessageBanner.class);
                    pooled.showQuick(UiHelper.getBundle().f("error.connection"));
                    UiHelper.mainGroup.addActor(pooled);
                    UiHelper.sceneActors.add(pooled);
                }
            }
        });
        stage.addActor(this.dragonButton);

        final TouchHitEffect touchHitEffect = new TouchHitEffect();
        touchHitEffect.placeAt(AssetLoader.designWidth - 365, 8.0f, 110.0f, 110.0f);
        // The ordeal needs only a server token. It is built and registered once, then centred at
        // 650x600.
        touchHitEffect.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                if (UiHelper.serverTimeToken != null) {
                    OrdealDialog ordealDialog = (OrdealDialog)MainScreen.this.dialogs.get("ordealDialog");
                    if (ordealDialog == null) {
                        final Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path2, BitmapFont.class);
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();
                        ordealDialog = new OrdealDialog("", windowStyle, MainScreen.this.game, MainScreen.this.dialogs);
                        ordealDialog.onBuild();
                        MainScreen.this.dialogs.put("ordealDialog", ordealDialog);
                    }
                    ordealDialog.show(MainScreen.this.stage, null);
                    ordealDialog.setBounds(AssetLoader.designWidth / 2 - 325, AssetLoader.designHeight / 2 - 300, 650.0f, 600.0f);
                }
                else {
                    final MessageBanner pooled = Pools.obtain(MessageBanner.class);
                    pooled.showQuick(UiHelper.getBundle().f("error.connection"));
                    UiHelper.mainGroup.addActor(pooled);
                    UiHelper.sceneActors.add(pooled);
                }
            }
        });
        stage.addActor(touchHitEffect);

        final BronzeEffect stage2 = new BronzeEffect();
        stage2.setArea(AssetLoader.designWidth - 475, 8.0f, 110.0f, 110.0f);
        stage.addActor(stage2);
        // The occupy button follows the same token, playerKey and pending rules as the dragon
        // button.
        stage2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent inputEvent, float n, float n2) {
                if (UiHelper.serverTimeToken != null) {
                    if (UiHelper.playerKey != null && UiHelper.playerKey.equals("1")) {
                        if (UiHelper.user.hasPending()) {
                            final MessageDialog messageDialog = UiHelper.getMessageDialog();
                            messageDialog.showMessage(UiHelper.localize("other.wait"));
                            MainScreen.this.stage.addActor(messageDialog);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        UiHelper.playerKey = (String) UiHelper.user.getAllEntries().get("a");
                                        Time.runner.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (UiHelper.messageDialog != null) {
                                                    UiHelper.messageDialog.dismiss();
                                                }
                                                if (UiHelper.playerKey != null && UiHelper.playerKey.equals("1")) {
                                                    final MessageBanner pooled = Pools.obtain(MessageBanner.class);
                                                    pooled.showMessage(UiHelper.getBundle().f("error.serverCheck"), 3.0f);
                                                    UiHelper.mainGroup.addActor(pooled);
                                                    UiHelper.sceneActors.add(pooled);
                                                }
                                                else {
                                                    OccupyDialog occupyDialog = (OccupyDialog) MainScreen.this.dialogs.get("occupyDialog");
                                                    if (occupyDialog == null) {
                                                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                                                        windowStyle.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path2, BitmapFont.class);
                                                        windowStyle.stageBackground = UiHelper.getBlackDrawable();
                                                        occupyDialog = new OccupyDialog("", windowStyle, MainScreen.this.game, MainScreen.this.dialogs);
                                                        occupyDialog.onBuild();
                                                        MainScreen.this.dialogs.put("occupyDialog", occupyDialog);
                                                    }
                                                    // Unlike most dialogs here, the occupy dialog is
                                                    // shown first and refreshed after, then centred at
                                                    // 1000x600.
                                                    occupyDialog.show(MainScreen.this.stage, null);
                                                    occupyDialog.onRefresh();
                                                    occupyDialog.setBounds(AssetLoader.designWidth / 2 - 500, AssetLoader.designHeight / 2 - 300, 1000.0f, 600.0f);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            final MessageBanner pooled = Pools.obtain(MessageBanner.class);
                            pooled.showMessage(UiHelper.getBundle().f("error.serverCheck"), 3.0f);
                            UiHelper.mainGroup.addActor(pooled);
                            UiHelper.sceneActors.add(pooled);
                        }
                    } else {
                        OccupyDialog occupyDialog3 = (OccupyDialog) MainScreen.this.dialogs.get("occupyDialog");
                        if (occupyDialog3 == null) {
                            Window.WindowStyle windowStyle3 = new Window.WindowStyle();
                            windowStyle3.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path2, BitmapFont.class);
                            windowStyle3.stageBackground = UiHelper.getBlackDrawable();
                            occupyDialog3 = new OccupyDialog("", windowStyle3, MainScreen.this.game, MainScreen.this.dialogs);
                            occupyDialog3.onBuild();
                            MainScreen.this.dialogs.put("occupyDialog", occupyDialog3);
                        }
                        occupyDialog3.show(MainScreen.this.stage, null);
                        occupyDialog3.onRefresh();
                        occupyDialog3.setBounds(AssetLoader.designWidth / 2 - 500, AssetLoader.designHeight / 2 - 300, 1000.0f, 600.0f);
                    }
                } else {
                    MessageBanner pooled = Pools.obtain(MessageBanner.class);
                    pooled.showQuick(UiHelper.getBundle().f("error.connection"));
                    UiHelper.mainGroup.addActor(pooled);
                    UiHelper.sceneActors.add(pooled);
                }
            }
        });
    }

    /**
     * Estimates the current server time as the server token plus the local time that has passed
     * since the local token was taken. It shows a finish toast when a running dungeon has exceeded
     * the cooldown for its type. Example: local 1,000,000, server 5,000,000, now 1,060,000 and
     * start 4,900,000 give (60,000 + 100,000) / 1000 = 160 seconds. Against a 120-second cooldown,
     * the toast shows.
     */
    public void checkExploreFinish() {
        if (UiHelper.serverTimeToken != null) {
            final String dungeonPlayField = SaveData.getInstance().getDungeonPlayField("time");
            // Nothing happens when the finish flag is "Y" or no start time is saved. A missing
            // local token, a bad number or a type outside cooldownSeconds throws, and the
            // exception is printed.
            if (!SaveData.getInstance().getDungeonPlayField("finish").equals("Y")) {
                if (!dungeonPlayField.equals("")) {
                    try {
                        final int int1 = Integer.parseInt(SaveData.getInstance().getDungeonPlayField("type"));
                        final int n = UiHelper.cooldownSeconds[int1];
                        final long longValue = Long.parseLong(dungeonPlayField);
                        final long longValue2 = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
                        final long longValue3 = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
                        final long n2 = (Clock.now() - longValue2 + longValue3 - longValue) / 1000L;
                        if (n2 > n) {
                            final MessageBanner pooled = Pools.obtain(MessageBanner.class);
                            // Korean uses a bundle string; every other language shows a fixed
                            // English text for 2.5 seconds.
                            if (SaveData.getInstance().getLanguage().equals("ko")) {
                                pooled.showMessage(UiHelper.getBundle().f("label.t027"), 2.5f);
                            } else {
                                pooled.showMessage("Finish Explore", 2.5f);
                            }
                            UiHelper.mainGroup.addActor(pooled);
                            UiHelper.sceneActors.add(pooled);
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clears rewardPending so render may spawn another panel. spawnTimer is set to 3.5, so the
     * next check needs only 1.5 more instead of a full 5.
     */
    public void resetRewardTimer() {
        this.rewardPending = false;
        this.spawnTimer = 3.5f;
    }

    /**
     * Shows the alert icon if any hero can evolve. For each hero row, grade and gradeExp are
     * decrypted, and the icon becomes visible when gradeExp reaches the gradeMax under that grade
     * in the evolve table. Grade "10" is skipped. Example: grade "3" with gradeMax 50 and gradeExp
     * 50 shows the icon. With no match the icon is hidden. An exception leaves it as it was.
     */
    public void updateAlertIcon()
    {
        try
        {
            final DataNode child = SaveData.getInstance().getMiscTable().child("evolveTbl").child("evolve");
            final QueryResult result = SaveData.getInstance().queryAll("hero", "id,grade,gradeExp");
            while (result.next())
            {
                result.getString("id");
                final String decrypt = CryptoHelper.getInstance().decrypt(result.getString("grade"));
                if (Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("gradeExp"))) >= child.child(decrypt).getInt("gradeMax")) {
                    if (decrypt.equals("10")) {
                        continue;
                    }
                    this.alertIcon.setVisible(true);
                    return;
                }
            }
            this.alertIcon.setVisible(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the five side-menu buttons. Each button's name is the registry key of its dialog, and
     * the checked image reuses the pressed image.
     */
    public void addMenuButtons() {
        final ImageButton[] array = new ImageButton[5];

        final ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_grow")));
        imageButtonStyle.checked = (imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_grow_down"))));

        final ImageButton castleBtn = new ImageButton(imageButtonStyle);
        array[0] = castleBtn;
        castleBtn.setName("castleDialog");

        ImageButton.ImageButtonStyle heroStyle = new ImageButton.ImageButtonStyle();
        heroStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_hero")));
        heroStyle.checked = (heroStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_hero_down"))));

        final ImageButton heroBtn = new ImageButton(heroStyle);
        array[1] = heroBtn;
        heroBtn.setName("heroDialog");

        ImageButton.ImageButtonStyle resultStyle = new ImageButton.ImageButtonStyle();
        resultStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_result")));
        resultStyle.checked = (resultStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_result_down"))));

        final ImageButton resultBtn = new ImageButton(resultStyle);
        array[2] = resultBtn;
        resultBtn.setName("playStatsDialog");

        ImageButton.ImageButtonStyle treasureStyle = new ImageButton.ImageButtonStyle();
        treasureStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_treasure")));
        treasureStyle.checked = (treasureStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_treasure_down"))));

        final ImageButton treasureBtn = new ImageButton(treasureStyle);
        array[3] = treasureBtn;
        treasureBtn.setName("treasureDialog");

        ImageButton.ImageButtonStyle shopStyle = new ImageButton.ImageButtonStyle();
        shopStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_shop")));
        shopStyle.checked = (shopStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("menu_shop_down"))));

        final ImageButton shopBtn = new ImageButton(shopStyle);
        array[4] = shopBtn;
        shopBtn.setName("shopDialog");

        (this.menuGroup = new ButtonGroup<ImageButton>()).add(array);
        // Adding buttons under the group's default minimum of one checks a button. uncheckAll
        // clears that, and a minimum of zero then lets the menu rest with nothing checked.
        this.menuGroup.setMaxCheckCount(1);
        this.menuGroup.uncheckAll();
        this.menuGroup.setMinCheckCount(0);

        // The timer bar sits at the top centre, 415 left of the middle and 58 below the top edge.
        menuBar = new TimerActor(dialogs, this.game.session, menuGroup, AssetLoader.designWidth / 2 - 415, AssetLoader.designHeight - 58);
        stage.addActor(menuBar);

        final Table table = new Table();
        // A right-edge column 90 wide that stacks the five 90x85 buttons from the top.
        table.setBounds(AssetLoader.designWidth - 92, 0.0f, 90.0f, AssetLoader.designHeight - 130);
        table.top();
        table.add(castleBtn).width(90.0f).height(85.0f);
        table.row();
        table.add(heroBtn).width(90.0f).height(85.0f);
        table.row();
        table.add(resultBtn).width(90.0f).height(85.0f);
        table.row();
        table.add(treasureBtn).width(90.0f).height(85.0f);
        table.row();
        table.add(shopBtn).width(90.0f).height(85.0f);
        table.row();
        // One listener on the table handles all five buttons using the click target's name. The
        // clicked button's dialog toggles: a shown one hides, a hidden one refreshes and shows.
        // Every other shown menu dialog hides. A dialog not yet created is built from the name,
        // registered, built, refreshed and shown. Example: with the shop open, clicking hero hides
        // the shop and builds the hero dialog.
        table.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                final Actor target = inputEvent.getTarget();
                if (target != null) {
                    if (target instanceof ImageButton) {
                        final ImageButton imageButton2 = (ImageButton)target;
                        if (imageButton2.getName() == null) {
                            return;
                        }

                        final ObjectList<ImageButton> buttons = MainScreen.this.menuGroup.getButtons();
                        for (int i = 0; i < buttons.size; ++i) {
                            final String name = buttons.get(i).getName();
                            if (name != null) {
                                final BaseDialog baseDialog = MainScreen.this.dialogs.get(name);
                                if (baseDialog != null) {
                                    if (imageButton2.getName().equals(name)) {
                                        if (baseDialog.getStage() != null) {
                                            baseDialog.hide(null);
                                        }
                                        else {
                                            baseDialog.onRefresh();
                                            baseDialog.show(MainScreen.this.stage, null);
                                            MainScreen.this.setDialogBounds(baseDialog);
                                        }
                                    }
                                    else if (baseDialog.getStage() != null) {
                                        baseDialog.hide(null);
                                    }
                                }
                                else if (imageButton2.getName().equals(name)) {
                                    BaseDialog baseDialog2 = null;

                                    if (name.equals("heroDialog")) {
                                        baseDialog2 = new HeroDialog(UiHelper.getBundle().f("other.dispose"), MainScreen.this.windowStyle, MainScreen.this.dialogs, MainScreen.this.heroSlots, MainScreen.this.heroSprites, MainScreen.this.menuGroup);
                                    }
                                    else if (name.equals("castleDialog")) {
                                        baseDialog2 = new CastleDialog(UiHelper.getBundle().f("other.research"), MainScreen.this.boardStyle, MainScreen.this.menuGroup, MainScreen.this.dialogs);
                                    }
                                    else if (name.equals("playStatsDialog")) {
                                        baseDialog2 = new BattleResultDialog(UiHelper.getBundle().f("other.battleResult"), MainScreen.this.boardStyle, MainScreen.this.menuGroup);
                                    }
                                    else if (name.equals("shopDialog")) {
                                        baseDialog2 = new ShopDialog(UiHelper.getBundle().f("other.shop"), MainScreen.this.boardStyle, MainScreen.this.dialogs, MainScreen.this.alertIcon, MainScreen.this.menuGroup);
                                    }
                                    else if (name.equals("treasureDialog")) {
                                        baseDialog2 = new TreasureUpgradeDialog(UiHelper.getBundle().f("other.treasure"), MainScreen.this.boardStyle, MainScreen.this.game, MainScreen.this.dialogs, MainScreen.this.menuGroup);
                                    }

                                    MainScreen.this.dialogs.put(name, baseDialog2);
                                    baseDialog2.onBuild();
                                    baseDialog2.onRefresh();
                                    baseDialog2.show(MainScreen.this.stage, null);
                                    MainScreen.this.setDialogBounds(baseDialog2);
                                }
                            }
                        }
                    }
                }
            }
        });
        stage.addActor(table);
    }

    /**
     * Both sizes end at x 1190 with a height of 660. The hero dialog is 800 wide starting at 390,
     * and every other side dialog is 600 wide starting at 590.
     */
    public void setDialogBounds(BaseDialog baseDialog) {
        if (baseDialog instanceof HeroDialog)
        {
            baseDialog.setBounds(390.0f, 0.0f, 800.0f, 660.0f);
        }
        else
        {
            baseDialog.setBounds(590.0f, 0.0f, 600.0f, 660.0f);
        }
    }

    /**
     * Builds the top bar and the right-side column of optional buttons. It creates alertIcon and
     * questButton2, which show needs later.
     */
    public void addTopButtons() {
        final ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        imageTextButtonStyle.font = AssetLoader.assets.R(AssetLoader.koreanFont18Path2, BitmapFont.class);
        imageTextButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("BUTTON_tab")));
        imageTextButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("BUTTON_tab_down")));

        final ImageTextButton leaveBtn = new ImageTextButton(UiHelper.getBundle().f("other.home2"), imageTextButtonStyle);
        leaveBtn.setPosition(5.0f, AssetLoader.designHeight - 70);
        // The home button fades the stage out over 0.4 seconds, then switches to a TownScreen with
        // the same session.
        leaveBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                stage.addAction(Actions.sequence(Actions.fadeOut(0.4f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new TownScreen(game, game.session));
                    }
                })));
            }
        });
        stage.addActor(leaveBtn);

        buildHud();

        final Image keyboardBtn = new Image(UiHelper.getAtlas("icon").I("Square_BTN_ranking"));
        keyboardBtn.setPosition(AssetLoader.designWidth - 354, AssetLoader.designHeight - 70);
        // Plays the UI click, then toggles the user: commit when inactive, close when active.
        // Nothing happens without a user.
        keyboardBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                SoundManager.getInstance().playUiClick();
                if (UiHelper.user != null) {
                    if (!UiHelper.user.isActive()) {
                        UiHelper.user.commit();
                    }
                    else {
                        UiHelper.user.close();
                    }
                }
            }
        });
        stage.addActor(keyboardBtn);

        final Image radioBtn = new Image(UiHelper.getAtlas("icon").I("icon_adsBtn"));
        radioBtn.setPosition(AssetLoader.designWidth - 283, AssetLoader.designHeight - 70);
        stage.addActor(radioBtn);
        // The ads dialog is registered once, but onBuild runs on every click before it is shown at
        // 600x540.
        radioBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                AdBuffDialog adBuffDialog = (AdBuffDialog) MainScreen.this.dialogs.get("adsDialog");
                if (adBuffDialog == null) {
                    final Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = AssetLoader.defaultFont;
                    windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board_wood")));
                    windowStyle.stageBackground = UiHelper.getBlackDrawable();

                    adBuffDialog = new AdBuffDialog("", windowStyle, MainScreen.this.game.session);
                    MainScreen.this.dialogs.put("adsDialog", adBuffDialog);
                }
                adBuffDialog.onBuild();
                adBuffDialog.show(MainScreen.this.stage, null);
                adBuffDialog.setBounds(AssetLoader.designWidth / 2 - 300, AssetLoader.designHeight / 2 - 270, 600.0f, 540.0f);
            }
        });

        final Image heroBookImg = new Image(UiHelper.getAtlas("icon").I("Square_BTN_guide"));
        heroBookImg.setName("heroBookBtn");
        heroBookImg.setPosition(AssetLoader.designWidth - 212, AssetLoader.designHeight - 70);
        // If a menu button is checked, the first shown registry dialog is hidden and the button
        // unchecked before the hero book opens at 820x500.
        heroBookImg.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                if (MainScreen.this.menuGroup.getChecked() != null) {
                    for (String name : dialogs.keys()) {
                        Dialog dialog = dialogs.get(name);
                        if (dialog != null && dialog.getStage() != null) {
                            ImageButton btn = menuGroup.getChecked();
                            if (btn != null && btn.isChecked()) {
                                btn.setChecked(false);
                            }
                            dialog.hide(null);
                            break;
                        }
                    }
                }

                HeroBookDialog heroBookDialog = (HeroBookDialog) MainScreen.this.dialogs.get("heroBookDialog");
                if (heroBookDialog == null) {
                    final Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = AssetLoader.defaultFont;
                    windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board_wood")));
                    windowStyle.stageBackground = UiHelper.getBlackDrawable();

                    heroBookDialog = new HeroBookDialog("", windowStyle, MainScreen.this.dialogs);
                    heroBookDialog.onBuild();
                    MainScreen.this.dialogs.put("heroBookDialog", heroBookDialog);
                }
                heroBookDialog.onRefresh();
                heroBookDialog.show(MainScreen.this.stage, null);
                heroBookDialog.setBounds(AssetLoader.designWidth / 2 - 410, AssetLoader.designHeight / 2 - 250, 820.0f, 500.0f);
            }
        });
        stage.addActor(heroBookImg);

        // The alert icon ignores touches, so taps on it reach whatever actor lies beneath.
        alertIcon = new Image(UiHelper.getAtlas("icon").I("Exclamation_mark"));
        alertIcon.setPosition(AssetLoader.designWidth - 170, AssetLoader.designHeight - 46);
        alertIcon.setVisible(false);
        alertIcon.setTouchable(Touchable.disabled);
        stage.addActor(alertIcon);

        questButton2 = new QuestAlertIcon();
        questButton2.setPosition(AssetLoader.designWidth - 141, AssetLoader.designHeight - 70);
        // The quest dialog takes the whole design area and is refreshed on each open.
        questButton2.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                super.clicked(inputEvent, n, n2);
                QuestDialog questDialog = (QuestDialog)MainScreen.this.dialogs.get("questDialog");
                if (questDialog == null) {
                    final Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = AssetLoader.defaultFont;
                    windowStyle.stageBackground = UiHelper.getBlackDrawable();
                    questDialog = new QuestDialog("", windowStyle, MainScreen.this.questData, MainScreen.this.dialogs, MainScreen.this.menuGroup);
                    questDialog.onBuild();
                    MainScreen.this.dialogs.put("questDialog", questDialog);
                }
                questDialog.onRefresh();
                questDialog.show(MainScreen.this.stage, null);
                questDialog.setBounds(0.0f, 0.0f, AssetLoader.designWidth, AssetLoader.designHeight);
            }
        });
        stage.addActor(questButton2);

        final Image settingsBtn = new Image(UiHelper.getAtlas("icon").I("Square_BTN_option"));
        settingsBtn.setPosition(AssetLoader.designWidth - 70, AssetLoader.designHeight - 70);
        settingsBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                super.clicked(inputEvent, n, n2);
                SettingsDialog settingsDialog = (SettingsDialog)MainScreen.this.dialogs.get("settingDialog");
                if (settingsDialog == null) {
                    final Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = AssetLoader.defaultFont;
                    windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board1")));
                    windowStyle.stageBackground = UiHelper.getBlackDrawable();
                    settingsDialog = new SettingsDialog("OPTIONS", windowStyle, MainScreen.this.dialogs);
                    settingsDialog.onBuild();
                    MainScreen.this.dialogs.put("settingDialog", settingsDialog);
                }
                settingsDialog.show(MainScreen.this.stage, null);
                settingsDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 300, 500.0f, 600.0f);
            }
        });
        stage.addActor(settingsBtn);

        final Image growBtn = new Image(UiHelper.getAtlas("icon").I("Color_ICON_Giftbox"));
        growBtn.setPosition(AssetLoader.designWidth / 2 - 344, AssetLoader.designHeight - 60.5F);
        stage.addActor(growBtn);
        // The grow shop is built on first click and refreshed on later ones, then centred at
        // 600x600.
        growBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                super.clicked(inputEvent, n, n2);
                ShopDialog2 shopDialog2 = (ShopDialog2) MainScreen.this.dialogs.get("growDialog");
                if (shopDialog2 == null) {
                    final Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = AssetLoader.defaultFont;
                    windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board1")));
                    windowStyle.stageBackground = UiHelper.getBlackDrawable();

                    shopDialog2 = new ShopDialog2(UiHelper.localize("shop.package29"), windowStyle, MainScreen.this.dialogs);
                    shopDialog2.onBuild();
                    dialogs.put("growDialog", shopDialog2);
                } else {
                    shopDialog2.onRefresh();
                }
                shopDialog2.show(MainScreen.this.stage, null);
                shopDialog2.setBounds(AssetLoader.designWidth / 2 - 300, AssetLoader.designHeight / 2 - 300, 600.0f, 600.0f);
            }
        });

        // The daily gift button appears only when package 27 is not owned, an event shop time is
        // saved, and fewer than 172,800 seconds (two days) have passed since it. Example: saved
        // 1,000,000 ms and now 100,000,000 ms give 99,000 seconds, so the button shows.
        long eventShopTime;
        boolean daily = false;
        if (!(SaveData.getInstance().isPackage27Bought()) && (eventShopTime = SaveData.getInstance().getEventShopTime()) > 0L) {
            if (((Clock.now() - eventShopTime) / 1000L) < 172800) {
                daily = true;
            }
        }

        if (daily) {
            final Image giftDailyBtn = new Image(UiHelper.getAtlas("icon").I("Color_ICON_Giftbox2"));
            giftDailyBtn.setBounds(AssetLoader.designWidth - 170.0F, AssetLoader.designHeight / 2 - 115, 55.0F, 55.0F);
            stage.addActor(giftDailyBtn);
            giftDailyBtn.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                    if (MainScreen.this.giftDialog == null) {
                        final Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.defaultFont;
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();

                        MainScreen.this.giftDialog = new PackageShopDialog("", windowStyle, MainScreen.this.dialogs);
                        MainScreen.this.giftDialog.onBuild();
                    }

                    MainScreen.this.giftDialog.onRefresh();
                    MainScreen.this.giftDialog.show(MainScreen.this.stage, null);
                    MainScreen.this.giftDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 225, 500.0f, 450.0f);
                }
            });
        }

        // The weekly button shows while the first field of the saved week reward value is below 7.
        // A value that does not parse is printed, and the button stays hidden.
        boolean weekRewardOpen = false;
        try {
            weekRewardOpen = Integer.parseInt(SaveData.getInstance().getWeekReward().split(":")[0]) < 7;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (weekRewardOpen) {
            final Image attendanceBtn = new Image(UiHelper.getAtlas("icon").I("weekReward"));
            // With the daily button present, the weekly button moves to the slot 65 units higher
            // so they don't overlap.
            if (daily) {
                attendanceBtn.setBounds(AssetLoader.designWidth - 170.0F, AssetLoader.designHeight / 2 - 50, 55.0F, 55.0F);
            } else {
                attendanceBtn.setBounds(AssetLoader.designWidth - 170.0F, AssetLoader.designHeight / 2 - 115, 55.0F, 55.0F);
            }
            stage.addActor(attendanceBtn);
            attendanceBtn.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                    if (MainScreen.this.weekRewardDialog == null) {
                        final Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.defaultFont;
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();

                        MainScreen.this.weekRewardDialog = new WeeklyRewardDialog("", windowStyle, MainScreen.this.dialogs);
                        MainScreen.this.weekRewardDialog.onBuild();
                    }

                    MainScreen.this.weekRewardDialog.onRefresh();
                    MainScreen.this.weekRewardDialog.show(MainScreen.this.stage, null);
                    MainScreen.this.weekRewardDialog.setBounds(AssetLoader.designWidth / 2 - 230, AssetLoader.designHeight / 2 - 300, 460.0f, 600.0f);
                }
            });
        }

        final ImageButton.ImageButtonStyle imageButtonStyle2 = new ImageButton.ImageButtonStyle();
        imageButtonStyle2.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("Simple_ICON_Text-Balloon_Gray")));
        imageButtonStyle2.checked = (imageButtonStyle2.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("Simple_ICON_Text-Balloon_Yellow"))));

        final ImageButton localChatBtn = new ImageButton(imageButtonStyle2);
        localChatBtn.setPosition(AssetLoader.designWidth - 170, AssetLoader.designHeight / 2 - 180);
        stage.addActor(localChatBtn);
        // Chat needs both a pending session and a server token; without either, a connection toast
        // shows and nothing opens.
        localChatBtn.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeListener.ChangeEvent changeEvent, final Actor actor) {
                final ImageButton imageButton2 = (ImageButton)actor;
                MessageBanner pooled = null;

                if (!UiHelper.user.hasPending()) {
                    pooled = Pools.obtain(MessageBanner.class);
                    pooled.showQuick(UiHelper.getBundle().f("error.connection"));
                    if (UiHelper.mainGroup != null) {
                        UiHelper.mainGroup.addActor(pooled);
                    }
                    UiHelper.sceneActors.add(pooled);
                    return;
                }
                if (UiHelper.serverTimeToken == null) {
                    pooled = Pools.obtain(MessageBanner.class);
                    pooled.showQuick(UiHelper.getBundle().f("error.connection"));
                    if (UiHelper.mainGroup != null) {
                        UiHelper.mainGroup.addActor(pooled);
                    }
                    if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(pooled);
                    }
                    return;
                }

                // A "Wait.." toast of up to 6 seconds covers the build. Once the dialog is shown
                // the toast is marked done and removed from the stage, while its entry stays in
                // sceneActors for render's cleanup pass.
                if ((pooled = Pools.obtain(MessageBanner.class)) != null) {
                    pooled.showMessage("Wait..", 6.0f);
                    if (UiHelper.mainGroup != null) {
                        UiHelper.mainGroup.addActor(pooled);
                    }

                    if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(pooled);
                    }
                }

                if (balloonDialog == null) {
                    final Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = AssetLoader.defaultFont;
                    windowStyle.stageBackground = UiHelper.getBlackDrawable();

                    balloonDialog = new ChatDialog("", windowStyle, imageButton2);
                }
                // The chat dialog is created once with this button, but onBuild runs on every open
                // before it is shown and centred at 650x600.
                balloonDialog.onBuild();
                balloonDialog.show(stage, null);
                if (pooled != null && pooled.getStage() != null) {
                    pooled.done = true;
                    pooled.remove();
                }
                balloonDialog.setBounds(AssetLoader.designWidth / 2 - 325, AssetLoader.designHeight / 2 - 310, 650.0f, 600.0f);
            }
        });
    }
}
