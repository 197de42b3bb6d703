/*
 * Static helper hub for the game. It holds shared session state (the server-time pair, play
 * counters, cached styles, dialogs and atlases). It lazily builds and caches UI resources and
 * dialogs from Assets, and it supplies gameplay math such as frame-rate speed scaling, distances,
 * item option rolls and reward grants that write through DataManager and refresh TextManager
 * labels. Server time is kept as two encrypted strings, written together by getServieTime or
 * setServerTime and read back by getRealServerTime and the event checks. Most getters create their
 * object on the first call and return the same instance afterwards, so Assets.manager must have
 * loaded the fonts, textures and atlases they use before they are first called. The main method
 * and the table helpers below it only print computed numbers or JSON-like rows to standard output.
 */
package com.zalnerex.dh.game.defence.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.ArcherHero;
import com.zalnerex.dh.game.defence.bean.AxeKnightHero;
import com.zalnerex.dh.game.defence.bean.BeanActor;
import com.zalnerex.dh.game.defence.bean.BerserkerHero;
import com.zalnerex.dh.game.defence.bean.BowActor;
import com.zalnerex.dh.game.defence.bean.BuffMageHero;
import com.zalnerex.dh.game.defence.bean.DarkKnightHero;
import com.zalnerex.dh.game.defence.bean.DarkMageHero;
import com.zalnerex.dh.game.defence.bean.FireMageHero;
import com.zalnerex.dh.game.defence.bean.GladiatorHero;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.HunterHero;
import com.zalnerex.dh.game.defence.bean.IceMageHero;
import com.zalnerex.dh.game.defence.bean.KnightHero;
import com.zalnerex.dh.game.defence.bean.NinjaHero;
import com.zalnerex.dh.game.defence.bean.PirateHero;
import com.zalnerex.dh.game.defence.bean.SamuraiHero;
import com.zalnerex.dh.game.defence.bean.SwordsmanHero;
import com.zalnerex.dh.game.defence.bean.VikingHero;
import com.zalnerex.dh.game.defence.bean.WarlordHero;
import com.zalnerex.dh.game.defence.bean.WindKnightHero;
import com.zalnerex.dh.game.defence.bean.WizardHero;
import com.zalnerex.dh.game.defence.bean.etc.MagicActor;
import com.zalnerex.dh.game.defence.bean.monster.BaseMonsterPool;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.bean.pet.Pet1Actor;
import com.zalnerex.dh.game.defence.bean.pet.Pet2Actor;
import com.zalnerex.dh.game.defence.bean.pet.Pet3Actor;
import com.zalnerex.dh.game.defence.bean.pet.Pet4Actor;
import com.zalnerex.dh.game.defence.bean.tower.BallistaTower;
import com.zalnerex.dh.game.defence.bean.tower.CannonTower;
import com.zalnerex.dh.game.defence.bean.tower.Magic1Tower;
import com.zalnerex.dh.game.defence.bean.tower.Magic2Tower;
import com.zalnerex.dh.game.defence.bean.tower.MagmaTower;
import com.zalnerex.dh.game.defence.bean.tower.MortarTower;
import com.zalnerex.dh.game.defence.bean.tower.Tesla0Tower;
import com.zalnerex.dh.game.defence.bean.tower.Tesla1Tower;
import com.zalnerex.dh.game.defence.bean.tower.Tesla2Tower;
import com.zalnerex.dh.game.defence.bean.tower.Tesla3Tower;
import com.zalnerex.dh.game.defence.dialog.AttendanceDialog;
import com.zalnerex.dh.game.defence.dialog.CommonOkDialog;
import com.zalnerex.dh.game.defence.dialog.HeroDetailDialog;
import com.zalnerex.dh.game.defence.dialog.ItemSummonDialog;
import com.zalnerex.dh.game.defence.dialog.PauseDialog;
import com.zalnerex.dh.game.defence.dialog.PlayDialog;
import com.zalnerex.dh.game.defence.dialog.ProgressBarDialog;
import com.zalnerex.dh.game.defence.dialog.TutorialDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.effect.hit.HitEffect;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.CommonHelper;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.manager.bar.CastleHpBar;
import com.zalnerex.dh.game.defence.manager.bar.CastleMpBar;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Every member is static, so the mutable fields act as process-wide state shared by every screen
 * that touches this class.
 */
public class GameUtils {

    /**
     * Values are in seconds; the dungeon loop in main rebuilds the same three numbers as (t + 1) *
     * 3600.
     */
    public static final int[] DUNGEON_TIME_TYPE = new int[]{3600, 7200, 10800};
	public static final String[] ADS_ARR = new String[]{"goldAds", "speedAds", "treasureAds", "jewelAds"};
    public static final int FINAL_RAID_ROUND = 4;
    public static final int HERO_MAX_GRADE = 8;
    public static final int HERO_MAX_LEVEL = 3000;
    public static final int HERO_MAX_REINFORCE = 50;
    public static final int BUFF_CYCLE = 1_296_000;
	public static final int DEVENCE_WAVE_MAX = 1_000_000;
    public static final int castleLastX = 187;
    /**
     * Forty-one ascending values from 1,000 to 3,000 in steps of 50; the ascending order is what
     * lets Arrays.binarySearch in main find a member such as 1,800.
     */
    public static final int[] PRESTIGE_MAX_LEVEL = new int[]{1_000, 1_050, 1_100, 1_150
            , 1_200, 1_250, 1_300, 1_350, 1_400, 1_450, 1_500, 1_550, 1_600, 1_650, 1_700, 1_750
            , 1_800, 1_850, 1_900, 1_950, 2_000, 2_050, 2_100, 2_150, 2_200, 2_250, 2_300, 2_350
            , 2_400, 2_450, 2_500, 2_550, 2_600, 2_650, 2_700, 2_750, 2_800, 2_850, 2_900, 2_950, 3_000};
    public static HashMap<String, BaseMonsterPool> baseMonsterPool;
    public static HashMap<String, String> decryptHeroId;
    public static HashMap<String, String> encryptHeroId;
    public static HashMap<String, String> skillPoolInfo;
    /**
     * Running totals per monster key, added to by setMonsterHitInfo; while this stays null, hits
     * passed to that method are dropped.
     */
    public static HashMap<String, Long> monsterHitInfo;
    /**
     * Count per monster key, kept by setMonsterTreasureInfo and summed by getMonsterTreasureCnt.
     */
    public static HashMap<String, Integer> monsterTreasureInfo;
    public static CastleHpBar castleHpBar;
    public static CastleMpBar castleMpBar;
    public static String packageId = "";
    public static String eventPackageData = "";
    public static boolean isIdle = false;
    public static boolean isPause = false;
    public static boolean isNextWave = false;
    public static boolean isSound = true;
    public static boolean isMusic = true;
    public static boolean isHitDamage = true;
    public static boolean isHitEffect = true;
    public static boolean isHeroBookRefresh = true;
    public static boolean isBuffSpeed = false;
    public static boolean isEvent = true;
    public static int playEventItem = 0;
    public static int dailyRewardTypeTime = 0;
    public static float playDailyTime = 0;
    public static float playTime = 0;
    public static int playGold = 0;
    public static int playStone = 0;
    public static int playJewel = 0;
    public static int playDwarf = 0;
    public static int groupMonsterDie = 0;
    public static int monsterDieCnt = 0;
    public static long playScore = 0;
    public static long playStartTime = 0;
    public static long playEndTime = 0;
    /**
     * Encrypted text of the server clock in milliseconds. It is always replaced together with
     * beginServerTime, which holds the encrypted local TimeUtils.millis() from the same moment, so
     * the pair lets getRealServerTime advance server time using the local clock.
     */
    public static String serverTime = null;
    public static String beginServerTime = null;
    public static String serverCheck = null;
    public static int playResultWave = 0;
    public static int playResultClear = 0;
    public static int playResultFail = 0;
    public static String lastSaveTime = null;
    public static boolean isService = false;
    public static CommonHelper commonHelper;
    public static String rankData = null;
    public static String rankRaidData = null;
    public static long rankDataTime = 0;
    public static long rankRaidDataTime = 0;
    public static String myRankData, myRankRaidData = null;
    public static I18NBundle myBundle = null;
    /**
     * levelupEffect, hitEffect and touchSkillMsg append the effects they take from Pools here;
     * levelupEffect needs it to be non-null, while the other two check first.
     */
    public static Array poolArray;

    public static Array monsterActorPoolArr;
    public static TextureRegionDrawable stageBackGround;
    public static TextureRegionDrawable toastBackGround;
    public static ProgressBar.ProgressBarStyle hpProgressBarStyle;
    public static Label.LabelStyle labelStyleNum1;
    public static Label.LabelStyle labelStyleNum2;
    public static Label.LabelStyle labelStyleNum3;
    public static Label.LabelStyle labelStyleText;
    public static Label.LabelStyle labelStyleTextEn1;
    public static Label.LabelStyle labelStyleDefaultTextKo1;
    public static Label.LabelStyle labelStyleDefaultTextKo2;
    public static Label.LabelStyle labelStyleDefaultTextKo3;
    public static Label.LabelStyle labelStyleDefaultTextKo4;
    public static Label.LabelStyle labelStyleDamageNum;
    public static Label.LabelStyle labelStyleWorldText;
    public static TextureRegion commonBarbg;
    public static ProgressBarDialog progressBarDialog;
    public static CommonOkDialog commonOkDialog;
    public static Group effectStage;
    public static Group monsterEffect;
    /**
     * Cache filled by getAtlas, keyed by atlas type name.
     */
    public static HashMap<String, TextureAtlas> atlasMap;

    /**
     * Shared return buffer for SetHeroPosition. Index 0 is Y and index 1 is X, and each call
     * overwrites it.
     */
    static float[] heroPosition = new float[2];
    /**
     * Created on the first shapeRendererDebug call and reused after that.
     */
    static ShapeRenderer targetShape = null;
    /**
     * Scratch list that itemSummon reuses to shuffle the option candidates of one grade.
     */
    static com.badlogic.gdx.utils.Array<JsonValue> itemOptionType =
            new com.badlogic.gdx.utils.Array<>();
    /**
     * Option codes and values from the most recent itemSummon roll. Both arrays are reset and
     * refilled on every call and are handed by reference to insertItem and the summon dialog.
     */
    static String[] op = new String[3];
    static String[] opData = new String[3];

    /**
     * Falls back to the Korean bundle when no language has been set, so callers never get a null
     * bundle.
     */
    public static I18NBundle getLocale() {
        if (myBundle == null) {
            setMyBundle("ko");
        }
        return myBundle;
    }

    /**
     * An empty key returns "" without a lookup. Any other key goes to I18NBundle.get, which throws
     * MissingResourceException when the key is absent; str must not be null.
     */
    public static String getLocaleStr(String str) {
        if (str.equals("")) {
            return "";
        }
        return getLocale().get(str);
    }

    /**
     * Only "ko" selects the Korean file. Any other value loads the English file, but the Locale is
     * still built from the given value.
     */
    public static void setMyBundle(String value) {
        FileHandle fileHandle = value.equals("ko") ? Gdx.files.internal("lang/bundle_ko") : Gdx.files.internal("lang/bundle_en");
        myBundle = I18NBundle.createBundle(fileHandle, new Locale(value));
    }

    /**
     * Shifts time by 32,400,000 ms (nine hours) minus the default zone's offset at that instant.
     * When the device zone is already nine hours ahead, the result equals the input; in a zone at
     * offset zero it returns time minus nine hours.
     */
    public static long getTimeToUTC(final long time) {
         return time - (32400000 - TimeZone.getDefault().getOffset(time));
    }

    /**
     * Returns the last fetched server time plus the local milliseconds elapsed since it was
     * stored. For example, a stored server time of 1,000,000 with begin 500 and millis now 2,500
     * gives 1,002,000. Returns 0 when no server time is stored or either value fails to decrypt or
     * parse.
     */
    public static long getRealServerTime() {
        long time = 0;
        if (serverTime != null) {
            try {
                long beginTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
                long nowServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));

                long oldTime = TimeUtils.millis();
                nowServerTime = nowServerTime + (oldTime - beginTime);
                time = nowServerTime;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * When commonHelper reports a network, fetches the server clock on a new background thread and
     * returns at once, so the two static strings are updated later from that thread. A value is
     * stored only if it is positive and its yyyyMMdd form in the default zone starts with "20".
     * Failures are swallowed and leave the earlier values in place.
     */
    public static void getServieTime() {
        if (commonHelper.isNetwork()) {
            Thread thread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long l = commonHelper.getServerTime();
                                if (l > 0) {
                                    String time = convertDate(l, "yyyyMMdd");
                                    if (time.startsWith("20")) {
                                        String encryptServerTime = EncryptUtils.getInstance().encryptAES(Long.toString(l));
                                        GameUtils.serverTime = encryptServerTime;
                                        // Local time is captured right after the server value is
                                        // stored, so the pair shares one reference point for
                                        // getRealServerTime.
                                        String encryptOldTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
                                        GameUtils.beginServerTime = encryptOldTime;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            );
            thread.start();
        }
    }


    /**
     * Stores the given text as the server time and restarts the local reference. The string is
     * encrypted as is, so it must be a decimal millisecond count for the later Long.parseLong
     * reads to succeed. A null argument leaves the state unchanged.
     */
    public static void setServerTime(String changeAddedTime) {
        if (changeAddedTime != null) {
            try {
                String encryptServerTime = EncryptUtils.getInstance().encryptAES(changeAddedTime);
                serverTime = encryptServerTime;
                String encryptOldTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
                beginServerTime = encryptOldTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only for a positive millisecond value whose yyyyMMdd form in the default zone begins
     * with "20", meaning a year from 2000 to 2099. The local isService shadows the static field of
     * the same name, which is left untouched.
     */
    public static boolean isServerTimeCheck(long l) {
        boolean isService = false;
        if (l > 0) {
            try {
                String time = convertDate(l, "yyyyMMdd");
                if (time.startsWith("20")) {
                    isService = true;
                }
            } catch (Exception e) {
            }
        }
        return isService;
    }

    /**
     * Runs the same check on the stored serverTime after decrypting it. A null, undecryptable or
     * non-numeric value yields false.
     */
    public static boolean isServerTimeCheck() {
        boolean isService = false;
        try {
            String decodeServerTime = EncryptUtils.getInstance().decryptAES(serverTime);
            long l = Long.parseLong(decodeServerTime);
            if (l > 0) {
                String time = convertDate(l, "yyyyMMdd");
                if (time.startsWith("20")) {
                    isService = true;
                }
            }
        } catch (Exception e) {
        }
        return isService;
    }

    /**
     * Formats the instant with the pattern and parses it back, which resets every field the
     * pattern omits. With the default "yyyy-MM-dd", any moment of a day becomes that day's local
     * midnight. Zero returns 0, and so does a parse failure.
     */
    public static long getServerTimeConvert(long serverStartTime, String pattern) {
        if (pattern == null) {
            pattern = "yyyy-MM-dd";
        }
        if (serverStartTime == 0) {
            return 0;
        }
        Date date = new Date(serverStartTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String strDate = simpleDateFormat.format(date);
        Date createDate = null;
        try {
            createDate = new SimpleDateFormat(pattern).parse(strDate);
        } catch (Exception e) {
        }
        if (createDate != null) {
            return createDate.getTime();
        }
        return 0;
    }

    /**
     * Parse errors are printed, and the calendar comes back still holding the current time, so
     * callers cannot tell a failure from a success.
     */
    public static Calendar convertStrToCalendar(String aaa, String pattern) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(pattern);
        try {
            cal.setTime(s.parse(aaa));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default time zone and locale.
     */
    public static String convertDate(long serverStartTime, String pattern) {
        Date date = new Date(serverStartTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * Moves back to the Sunday that starts the week of the given instant, at local midnight.
     * convertDayNum gives Monday 1 through Saturday 6 and Sunday 0, so a Wednesday goes back three
     * days and a Sunday stays where it is.
     */
    public static Calendar getBeginDate(long serverStartTime) {
        Calendar cal = GameUtils.convertStrToCalendar(convertDate(serverStartTime,
                "yyyyMMdd"), "yyyyMMdd");
        cal.add(Calendar.DAY_OF_YEAR, -1 * (GameUtils.convertDayNum(cal
                .get(Calendar.DAY_OF_WEEK))));
        return cal;
    }

    /**
     * Builds one shared CommonOkDialog on first use and reinitialises it with the new type,
     * listener and texts on every call, so only one such dialog's content exists at a time. Bounds
     * are set after show, centring a 500 by 300 window on the Assets.WIDTH by Assets.HEIGHT
     * screen.
     */
    public static void showCommonOkDialog(Stage stage,
                                          char type,
                                          ChangeListener listener,
                                          String title,
                                          String desc,
                                          String okButton) {
        if (commonOkDialog == null) {
            Window.WindowStyle dialogStyle = new Window.WindowStyle();
            dialogStyle.titleFont = Assets.defaultFont;
            dialogStyle.background = new TextureRegionDrawable(new TextureRegion(
                    GameUtils.getAtlas("gui").findRegion("UI_BOARD")));
            commonOkDialog = new CommonOkDialog("", dialogStyle);
        }
        commonOkDialog.init(type, listener, title, desc, okButton);
        commonOkDialog.show(stage, null);
        commonOkDialog.setBounds((Assets.WIDTH / 2) - 250, (Assets.HEIGHT / 2) - 150, 500, 300);
    }

    /**
     * Lazily creates the single progress dialog with the dimmed stage background. The dialog is
     * returned but not shown here.
     */
    public static ProgressBarDialog getProgressBarDialog() {
        if (progressBarDialog == null) {
            Window.WindowStyle dialogStyle = new Window.WindowStyle();
            dialogStyle.stageBackground = GameUtils.stageBackGround();
            dialogStyle.titleFont = Assets.defaultFont;
            progressBarDialog = new ProgressBarDialog("", dialogStyle);
        }
        return progressBarDialog;
    }

    /**
     * Dialogs are cached in the caller's dialogMap under a fixed key. init runs only when the
     * dialog is first built, so later calls show the same instance again without reinitialising
     * it. The window is 800 by 500 and centred.
     */
    public static void showAttendanceDialog(Stage stage,
                                            ObjectMap<String, WindowDialog> dialogMap) {
        AttendanceDialog dialog = (AttendanceDialog) dialogMap
                .get("attendanceDialog");
        if (dialog == null) {
            Window.WindowStyle dialogStyle = new Window.WindowStyle();
            dialogStyle.titleFont = Assets.defaultFont;
            dialogStyle.background = new TextureRegionDrawable(
                    new TextureRegion(GameUtils.getAtlas("gui")
                            .findRegion("STATUS_UI_BOARD")));
            dialogStyle.stageBackground = GameUtils.stageBackGround();
            dialog = new AttendanceDialog("", dialogStyle);
            dialog.init();
            dialogMap.put("attendanceDialog", dialog);
        }
        dialog.show(stage, null);
        dialog.setBounds((Assets.WIDTH / 2) - 400, (Assets.HEIGHT / 2) - 250, 800, 500);
    }

    /**
     * dialogMap may be null; in that case a fresh TutorialDialog is built on every call and is not
     * cached. Each call sets the event actor and tutorial type before init(page), so the page is
     * built with them, and the dialog then covers the whole screen.
     */
    public static TutorialDialog showTutorialDialog(int page, int tutorialType, Stage stage,
                                                    ObjectMap<String, WindowDialog> dialogMap,
                                                    Actor eventActor) {
        TutorialDialog dialog = null;
        if (dialogMap != null) {
            dialog = (TutorialDialog) dialogMap.get("tutorialDialog");
        }
        if (dialog == null) {
            Window.WindowStyle dialogStyle = new Window.WindowStyle();
            dialogStyle.titleFont = Assets.defaultFont;
            dialog = new TutorialDialog("", dialogStyle, dialogMap);
            if (dialogMap != null) {
                dialogMap.put("tutorialDialog", dialog);
            }
        }
        dialog.setEventActor(eventActor);
        dialog.setTutorial(tutorialType);
        dialog.init(page);
        dialog.show(stage, null);
        dialog.setBounds(0, 0, Assets.WIDTH, Assets.HEIGHT);
        return dialog;
    }

    /**
     * The dialog is initialised once. On each call, refresh loads the given hero, source, query
     * and pet flag before the dialog is shown full screen.
     */
    public static void showHeroDetail(String heroId,
                                      ObjectMap<String, WindowDialog> dialogMap,
                                      Stage stage, String query, char from,
                                      char pet) {
        HeroDetailDialog dialog = (HeroDetailDialog) dialogMap
                .get("heroDetailDialog");
        if (dialog == null) {
            Window.WindowStyle dialogStyle = new Window.WindowStyle();
            dialogStyle.titleFont = Assets.manager.get(Assets.font_06,
                    BitmapFont.class);
            dialogStyle.stageBackground = GameUtils.stageBackGround();
            dialog = new HeroDetailDialog("", dialogStyle, dialogMap);
            dialog.init();
            dialogMap.put("heroDetailDialog", dialog);
        }
        dialog.refresh(heroId, from, query, pet);
        dialog.show(stage, null);
        dialog.setBounds(0, 0, Assets.WIDTH, Assets.HEIGHT);
    }

    /**
     * defenceWaveSelect runs after show, so the wave selection is applied to the dialog already on
     * the stage. The "battle" sound plays each time the dialog opens.
     */
    public static void showPlayDialog(final GdxGame game,
                                      Stage stage, ObjectMap<String, WindowDialog> dialogMap,
                                      int wave) {
        PlayDialog dialog = (PlayDialog) dialogMap.get("playDialog");
        if (dialog == null) {
            Window.WindowStyle dialogStyle = new Window.WindowStyle();
            dialogStyle.titleFont = Assets.defaultFont;
            dialogStyle.background = new TextureRegionDrawable(
                    new TextureRegion(GameUtils.getAtlas("gui")
                            .findRegion("UI_board_wood")));
            dialogStyle.stageBackground = GameUtils.stageBackGround();
            dialog = new PlayDialog("", dialogStyle, game, dialogMap);
            dialog.init();
            dialogMap.put("playDialog", dialog);
        }
        dialog.show(stage, null);
        dialog.defenceWaveSelect(wave);
        dialog.setBounds((Assets.WIDTH / 2) - 350, (Assets.HEIGHT / 2) - 320, 700, 600);
        SoundManager.getInstance().playSoundPoolPass("battle");
    }

    /**
     * The caller owns the PauseDialog; this method only shows it and sets centred 460 by 400
     * bounds.
     */
    public static void showPauseDialog(Stage stage, PauseDialog dialog) {
        dialog.show(stage, null);
        dialog.setBounds((Assets.WIDTH / 2) - 230, (Assets.HEIGHT / 2) - 200, 460, 400);
    }

    /**
     * Adds score to the running total for the monster key, creating the entry when it is absent.
     * Does nothing while monsterHitInfo is null.
     */
    public static void setMonsterHitInfo(String monster, long score) {
        if (monsterHitInfo != null) {
            Long monsterScore = monsterHitInfo.get(monster);
            if (monsterScore == null) {
                monsterHitInfo.put(monster, score);
            } else {
                long bfScore = monsterHitInfo.get(monster);
                long setScore = bfScore + score;
                monsterHitInfo.put(monster, setScore);
            }
        }
    }

    /**
     * Increments the counter for the monster, starting at 1. monsterTreasureInfo must already
     * exist, because it is not checked here.
     */
    public static void setMonsterTreasureInfo(String monster) {
        Integer monsterScore = monsterTreasureInfo.get(monster);
        if (monsterScore == null) {
            monsterTreasureInfo.put(monster, 1);
        } else {
            Integer bfScore = monsterTreasureInfo.get(monster);
            int setScore = bfScore + 1;
            monsterTreasureInfo.put(monster, setScore);
        }
    }

    /**
     * Sum of all counters; 0 when the map is null or empty.
     */
    public static int getMonsterTreasureCnt() {
        int cnt = 0;
        if (monsterTreasureInfo != null) {
            for (Integer x : monsterTreasureInfo.values()) {
                cnt += x;
            }
        }
        return cnt;
    }

    /**
     * Returns four names: two from getRandomHero('H','A'), one from ('T','A'), and a last one from
     * ('A','B') when getPercentageFloat(6) succeeds. That is about 60% of rolls on its default 0
     * to 10 range; otherwise the last name comes from ('A','A').
     */
    public static String[] changeBarSlot() {
        String heroType[] = new String[4];
        heroType[0] = DataManager.getInstance().getRandomHero('H', 'A').name;
        heroType[1] = DataManager.getInstance().getRandomHero('H', 'A').name;
        heroType[2] = DataManager.getInstance().getRandomHero('T', 'A').name;
        if (GameUtils.getPercentageFloat(6)) {
            heroType[3] = DataManager.getInstance().getRandomHero('A', 'B').name;
        } else {
            heroType[3] = DataManager.getInstance().getRandomHero('A', 'A').name;
        }
        return heroType;
    }

    /**
     * A non-positive per always returns false. Otherwise a is drawn from 0 to 99 and compared with
     * <=, so a positive per passes for per + 1 of the 100 outcomes. For example, per 5 passes for
     * a in 0..5, and any per of 99 or more always passes.
     */
    public static boolean getPercentage(int per) {
        if (per <= 0)
            return false;
        int a = MathUtils.random.nextInt(100);
        if (a <= per) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats per on a 0 to 10 scale. Per 6 succeeds when the uniform draw is at most 6, about 60%
     * of the time.
     */
    public static boolean getPercentageFloat(float per) {
        return getPercentageFloat(per, 0f, 10f);
    }

    /**
     * Draws uniformly between min and max and succeeds when the draw is at most per. A per at or
     * above max always succeeds, and one below min never does.
     */
    public static boolean getPercentageFloat(float per, float min, float max) {
        double a = MathUtils.random(min, max);
        if (a <= per) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bracket labels, indexed in parallel with getRankReward and getRankRaidReward. Index 0 "1st"
     * pairs with "500" and "900", and index 15 "51%~All" pairs with "50" and "240". Each call
     * builds a new array.
     */
    public static String[] getRankStr() {
        String[] rankReward = new String[16];
        rankReward[0] = "1st";
        rankReward[1] = "2nd";
        rankReward[2] = "3rd";
        rankReward[3] = "4~6th";
        rankReward[4] = "7~10th";
        rankReward[5] = "11~15th";
        rankReward[6] = "16~20th";
        rankReward[7] = "21~30th";
        rankReward[8] = "31~40th";
        rankReward[9] = "41~50th";
        rankReward[10] = "1%~5%";
        rankReward[11] = "6%~10%";
        rankReward[12] = "11%~20%";
        rankReward[13] = "21%~30%";
        rankReward[14] = "31%~50%";
        rankReward[15] = "51%~All";
        return rankReward;
    }

    /**
     * Reward amounts as strings, one per bracket of getRankStr, falling from 500 to 50 in the same
     * order.
     */
    public static String[] getRankReward() {
        String[] rankReward = new String[16];
        rankReward[0] = "500";
        rankReward[1] = "470";
        rankReward[2] = "440";
        rankReward[3] = "410";
        rankReward[4] = "380";
        rankReward[5] = "350";
        rankReward[6] = "320";
        rankReward[7] = "290";
        rankReward[8] = "260";
        rankReward[9] = "230";
        rankReward[10] = "200";
        rankReward[11] = "170";
        rankReward[12] = "140";
        rankReward[13] = "110";
        rankReward[14] = "80";
        rankReward[15] = "50";
        return rankReward;
    }

    /**
     * Raid counterpart of getRankReward, over the same sixteen brackets, from 900 down to 240.
     */
    public static String[] getRankRaidReward() {
        String[] rankReward = new String[16];
        rankReward[0] = "900";
        rankReward[1] = "840";
        rankReward[2] = "780";
        rankReward[3] = "720";
        rankReward[4] = "660";
        rankReward[5] = "600";
        rankReward[6] = "550";
        rankReward[7] = "500";
        rankReward[8] = "450";
        rankReward[9] = "400";
        rankReward[10] = "350";
        rankReward[11] = "320";
        rankReward[12] = "300";
        rankReward[13] = "280";
        rankReward[14] = "260";
        rankReward[15] = "240";
        return rankReward;
    }

    /**
     * Returns a new Color on each call, so callers may change it freely.
     */
    public static Color getLabelColor1() {
        Color labelColor = new Color();
        labelColor.set(0.8f, 0.8f, 0.8f, 1f);
        return labelColor;
    }

    /**
     * Overwrites the passed Color in place and returns that same object.
     */
    public static Color setColcoSkillBar(Color labelColor) {
        labelColor.set(0.2f, 0.2f, 0.9f, 1f);
        return labelColor;
    }

    /**
     * The label styles below are created on their first call and then shared, so every label using
     * one style shares its font. Each style needs its font already loaded in Assets.manager, whose
     * get throws when the asset is missing.
     */
    public static Label.LabelStyle getLabelStyleDefaultTextKo() {
        if (labelStyleDefaultTextKo1 == null) {
            labelStyleDefaultTextKo1 = new Label.LabelStyle();
            labelStyleDefaultTextKo1.font = Assets.defaultFont;
        }
        return labelStyleDefaultTextKo1;
    }

    public static Label.LabelStyle getLabelStyleDefaultTextKo2() {
        if (labelStyleDefaultTextKo2 == null) {
            labelStyleDefaultTextKo2 = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_05, BitmapFont.class);
            labelStyleDefaultTextKo2.font = font;
        }
        return labelStyleDefaultTextKo2;
    }

    public static Label.LabelStyle getLabelStyleDefaultTextKo3() {
        if (labelStyleDefaultTextKo3 == null) {
            labelStyleDefaultTextKo3 = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_06, BitmapFont.class);
            labelStyleDefaultTextKo3.font = font;
        }
        return labelStyleDefaultTextKo3;
    }

    public static Label.LabelStyle getLabelStyleDefaultTextKo4() {
        if (labelStyleDefaultTextKo4 == null) {
            labelStyleDefaultTextKo4 = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_10, BitmapFont.class);
            labelStyleDefaultTextKo4.font = font;
        }
        return labelStyleDefaultTextKo4;
    }

    public static Label.LabelStyle getLabelStyleWorldText() {
        if (labelStyleWorldText == null) {
            labelStyleWorldText = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_world, BitmapFont.class);
            labelStyleWorldText.font = font;
        }
        return labelStyleWorldText;
    }

    public static Label.LabelStyle getLabelStyleBigText() {
        if (labelStyleText == null) {
            labelStyleText = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_04, BitmapFont.class);
            labelStyleText.font = font;
        }
        return labelStyleText;
    }

    public static Label.LabelStyle getLabelStyleDamageNum() {
        if (labelStyleDamageNum == null) {
            labelStyleDamageNum = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_Number, BitmapFont.class);
            labelStyleDamageNum.font = font;
        }
        return labelStyleDamageNum;
    }

    public static Label.LabelStyle getLabelStyleNum3() {
        if (labelStyleNum3 == null) {
            labelStyleNum3 = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_01, BitmapFont.class);
            labelStyleNum3.font = font;
        }
        return labelStyleNum3;
    }

    public static Label.LabelStyle getLabelStyleNum1() {
        if (labelStyleNum1 == null) {
            labelStyleNum1 = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_02, BitmapFont.class);
            labelStyleNum1.font = font;
        }
        return labelStyleNum1;
    }

    public static Label.LabelStyle getLabelStyleNum2() {
        if (labelStyleNum2 == null) {
            labelStyleNum2 = new Label.LabelStyle();
            BitmapFont font = Assets.manager.get(Assets.font_08, BitmapFont.class);
            labelStyleNum2.font = font;
        }
        return labelStyleNum2;
    }

    /**
     * Both drawables get an eight-pixel minimum height, which keeps the bar at least that tall.
     * The second texture is used as knobAfter, the part of the bar past the current value.
     */
    public static ProgressBar.ProgressBarStyle getHpProgressBarStyle() {
        if (hpProgressBarStyle == null) {
            hpProgressBarStyle = new ProgressBar.ProgressBarStyle();
            TextureRegionDrawable back = new TextureRegionDrawable(
                    new TextureRegion(Assets.manager.get(
                            Assets.progressbar1, Texture.class)));
            TextureRegionDrawable mask = new TextureRegionDrawable(
                    new TextureRegion(Assets.manager.get(
                            Assets.progressbar2, Texture.class)));
            back.setMinHeight(8);
            mask.setMinHeight(8);
            hpProgressBarStyle.background = back;
            hpProgressBarStyle.knobAfter = mask;
        }
        return hpProgressBarStyle;
    }

    /**
     * Returns a fresh style on each call; only the board region's texture and the stage background
     * are shared.
     */
    public static Window.WindowStyle dialogQuitStyle() {
        Window.WindowStyle dialogStyle = new Window.WindowStyle();
        dialogStyle.titleFont = Assets.defaultFont;
        dialogStyle.background = new TextureRegionDrawable(new TextureRegion(
                GameUtils.getAtlas("gui").findRegion("UI_BOARD")));
        dialogStyle.stageBackground = GameUtils.stageBackGround();
        return dialogStyle;
    }

    public static Window.WindowStyle dialogClearStyle() {
        Window.WindowStyle dialogStyle = new Window.WindowStyle();
        dialogStyle.titleFont = Assets.defaultFont;
        dialogStyle.stageBackground = GameUtils.stageBackGround();
        return dialogStyle;
    }

    /**
     * Builds a 1x1 semi-transparent grey texture once. The pixmap can be disposed at once because
     * the Texture has already copied its pixels, and the region stretches to whatever size the
     * toast needs.
     */
    public static Drawable toastBackGround() {
        if (toastBackGround == null) {
            Pixmap pixMap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixMap.setColor(0.35f, 0.35f, 0.4f, 0.8f);
            pixMap.drawPixel(0, 0);
            toastBackGround = new TextureRegionDrawable(new TextureRegion(new Texture(pixMap)));
            pixMap.dispose();
        }
        return toastBackGround;
    }

    /**
     * Same approach for a 50% black layer, which the dialog helpers use as the background drawn
     * across the stage behind their windows.
     */
    public static Drawable stageBackGround() {
        if (stageBackGround == null) {
            Pixmap pixMap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixMap.setColor(0, 0, 0, 0.5f);
            pixMap.drawPixel(0, 0);
            stageBackGround = new TextureRegionDrawable(new TextureRegion(new Texture(pixMap)));
            pixMap.dispose();
        }
        return stageBackGround;
    }

    /**
     * Cached region from the gui atlas, which must already be loaded.
     */
    public static TextureRegion getCommonBarbg() {
        if (commonBarbg == null) {
            commonBarbg = new TextureRegion(
                    GameUtils.getAtlas("gui").findRegion("statusBar_bg"));

        }
        return commonBarbg;
    }

    /**
     * Maps a type name to the asset path image/<type>/<type>.atlas, so "gui" reads
     * image/gui/gui.atlas, and caches the loaded atlas. The asset must already be loaded in
     * Assets.manager.
     */
    public static TextureAtlas getAtlas(String type) {
        if (atlasMap == null) {
            atlasMap = new HashMap<String, TextureAtlas>();
        }
        if (atlasMap.get(type) == null) {
            atlasMap.put(type, Assets.manager.get(
                    "image/" + type + "/" + type + ".atlas", TextureAtlas.class));
        }
        return atlasMap.get(type);
    }

    /**
     * Levels above 5 add heroLevel - 5 "star1" images, so level 7 gives two. Levels 1 to 5 add
     * that many "star" images, and zero or negative adds none. The same table is returned for
     * chaining.
     */
    public static Table getHroStar(Table table, int heroLevel) {
        if (heroLevel > 5) {
            int star = heroLevel - 5;
            for (int i = 0; i < star; ++i) {
                table.add(new Image(getAtlas("icon").findRegion("star1")));
            }
        } else {
            for (int i = 0; i < heroLevel; ++i) {
                table.add(new Image(getAtlas("icon").findRegion("star")));
            }
        }
        return table;
    }

    /**
     * Factory that turns an id string into a new actor. Some types take groundStage1, groundStage2
     * or the targets array in their constructors. Any id starting with "magicScroll" becomes a
     * MagicActor that carries the id, and an unknown id returns null, so callers must check the
     * result. heroId must not be null.
     */
    public static HeroActor getHeroActor(String heroId, Array<HeroActor> targets, Group groundStage1, Group groundStage2) {
        HeroActor heroActor;
        if (heroId.equals("bow")) {
            heroActor = new BowActor();
        } else if (heroId.equals("cannon1")) {
            heroActor = new CannonTower();
        } else if (heroId.equals("ninja")) {
            heroActor = new NinjaHero();
        } else if (heroId.equals("archer")) {
            heroActor = new ArcherHero();
        } else if (heroId.equals("wizard")) {
            heroActor = new WizardHero();
        } else if (heroId.equals("iceMage")) {
            heroActor = new IceMageHero();
        } else if (heroId.equals("buffMage")) {
            heroActor = new BuffMageHero(groundStage1);
        } else if (heroId.equals("viking")) {
            heroActor = new VikingHero();
        } else if (heroId.equals("knight")) {
            heroActor = new KnightHero();
        } else if (heroId.equals("samurai")) {
            heroActor = new SamuraiHero();
        } else if (heroId.equals("berserker")) {
            heroActor = new BerserkerHero(groundStage2);
        } else if (heroId.equals("swordsman")) {
            heroActor = new SwordsmanHero();
        } else if (heroId.equals("hunter")) {
            heroActor = new HunterHero();
        } else if (heroId.equals("darkKnight")) {
            heroActor = new DarkKnightHero(groundStage1, targets);
        } else if (heroId.equals("windKnight")) {
            heroActor = new WindKnightHero();
        } else if (heroId.equals("pirate")) {
            heroActor = new PirateHero(groundStage1);
        } else if (heroId.equals("warlord")) {
            heroActor = new WarlordHero();
        } else if (heroId.equals("axeKnight")) {
            heroActor = new AxeKnightHero();
        } else if (heroId.equals("darkMage")) {
            heroActor = new DarkMageHero();
        } else if (heroId.equals("fireMage")) {
            heroActor = new FireMageHero(groundStage1);
        } else if (heroId.equals("gladiator")) {
            heroActor = new GladiatorHero();
        } else if (heroId.equals("ballista")) {
            heroActor = new BallistaTower();
        } else if (heroId.equals("mortar")) {
            heroActor = new MortarTower();
        } else if (heroId.equals("magma")) {
            heroActor = new MagmaTower();
        } else if (heroId.equals("tesla0")) {
            heroActor = new Tesla0Tower();
        } else if (heroId.equals("tesla1")) {
            heroActor = new Tesla1Tower();
        } else if (heroId.equals("tesla2")) {
            heroActor = new Tesla2Tower(groundStage1);
        } else if (heroId.equals("tesla3")) {
            heroActor = new Tesla3Tower();
        } else if (heroId.equals("magic1")) {
            heroActor = new Magic1Tower();
        } else if (heroId.equals("magic2")) {
            heroActor = new Magic2Tower();
        } else if (heroId.equals("pet1")) {
            heroActor = new Pet1Actor(targets);
        } else if (heroId.equals("pet2")) {
            heroActor = new Pet2Actor(targets);
        } else if (heroId.equals("pet3")) {
            heroActor = new Pet3Actor(targets);
        } else if (heroId.equals("pet4")) {
            heroActor = new Pet4Actor(targets);
        } else if (heroId.startsWith("magicScroll")) {
            heroActor = new MagicActor(heroId, targets);
        } else {
            heroActor = null;
        }
        return heroActor;
    }

    /**
     * Maps a slot index to a fixed spot. Type 'E' picks alternate spots for slots 1 to 6 and 12,
     * and rightSide affects only slot 9. X values for the low slots are built from Assets.HEIGHT,
     * not WIDTH; for example, slot 1 with 'E' ends at X = HEIGHT/2 + 80 - 120 and Y = 145. Indexes
     * outside 0 to 12 give 0, 0.
     */
    public static float[] SetHeroPosition(int idx, boolean rightSide, char type) {
        float posX = 0, posY = 0;
        if (idx == 0) {
            posY = 20;
            posX = Assets.HEIGHT / 2 - 15;
        } else if (idx == 1) {
            posX = Assets.HEIGHT / 2 + 80;
            posY = 125;
            if (type == 'E') {
                posX -= 120;
                posY = 145;
            }
        } else if (idx == 2) {
            posX = Assets.HEIGHT / 2;
            posY = 125;
            if (type == 'E') {
                posX -= 120;
                posY = 145;
            }
        } else if (idx == 3) {
            posX = Assets.HEIGHT / 2 - 80;
            posY = 125;
            if (type == 'E') {
                posX -= 120;
                posY = 145;
            }
        } else if (idx == 4) {
            posX = Assets.HEIGHT / 2 - 160;
            posY = 125;
            if (type == 'E') {
                posX -= 120;
                posY = 145;
            }
        } else if (idx == 5) {
            posX = 350;
            posY = 270;
            if (type == 'E') {
                posX = 260;
                posY = 310;
            }
        } else if (idx == 6) {
            posX = 210;
            posY = 270;
            if (type == 'E') {
                posX = 140;
                posY = 310;
            }
        } else if (idx == 7) {
            posX = Assets.HEIGHT - 170;
            posY = 95;
        } else if (idx == 8) {
            posX = 80;
            posY = 95;
        } else if (idx == 9) {
            posY = 200;
            posX = rightSide ? 15 : -10;
        } else if (idx == 10) {
            posX = (Assets.HEIGHT / 2) + 160;
            posY = 20;
        } else if (idx == 11) {
            posX = (Assets.HEIGHT / 2) - 90;
            posY = 20;
        } else if (idx == 12) {
            if (type == 'E') {
                posX = 200;
                posY = 240;
            } else {
                posX = 470;
                posY = 260;
            }
        }
        // Y is stored first and X second, and the same static array is returned on every call, so
        // a caller must copy the values before the next call overwrites them.
        heroPosition[0] = posY;
        heroPosition[1] = posX;
        return heroPosition;
    }

    /**
     * Scales boss speed when the frame rate drops. At 30 fps or less it becomes 3.1 times; from 31
     * to 40 fps it becomes 2.5 times, since speed/2 + speed is added. For example, speed 2 at 25
     * fps returns 6.2; above 40 fps the speed is unchanged.
     */
    public static float getBossMonsterMove(float speed) {
        int fps = Gdx.graphics.getFramesPerSecond();
        if (fps <= 40) {
        	if (fps<=30) {
        		speed += speed * 2.1f;
        	} else {
        		speed += speed / 2 + speed;
        	}

        }
        return speed;
    }

    /**
     * Same kind of compensation for skills, but only once playTime reaches 3. Both low-fps
     * branches give 2.5 times, so 4 becomes 10.
     */
    public static float getSkillMove(float speed) {
        int fps = Gdx.graphics.getFramesPerSecond();
        if (fps <= 40) {
            if (playTime >= 3) {
                if (fps <= 30) {
                    speed += speed * 1.5f;
                } else {
                    speed += speed / 2 + speed;
                }
            }
        }
        return speed;
    }

    /**
     * Monster version with lower thresholds: 25 fps or less gives 2.8 times, 26 to 35 fps gives
     * 2.5 times, and there is no change before playTime reaches 3.
     */
    public static float getMonsterMove(float speed) {
        int fps = Gdx.graphics.getFramesPerSecond();
        if (fps <= 35) {
            if (playTime >= 3) {
                if (fps <= 25) {
                    speed += speed * 1.8f;
                } else {
                    speed += speed / 2 + speed;
                }
            }
        }
        return speed;
    }

    /**
     * Takes a pooled effect, places it on the given stage and records it in poolArray, which must
     * not be null here.
     */
    public static void levelupEffect(Stage effectStage, float posX, float posY, char type) {
        LevelupEffect tf = Pools.obtain(LevelupEffect.class);
        tf.init(posX, posY, type);
        effectStage.addActor(tf);
        poolArray.add(tf);
    }

    /**
     * Sorts the entries ascending by value, reverses them to descending, and copies them into a
     * LinkedHashMap so iteration follows that order. Copying the result into a plain HashMap would
     * lose the order. Because the sort is stable and the list is reversed afterwards, entries with
     * equal values come out in reverse of their input order. For example, {a=3, b=7, c=5} iterates
     * b, c, a.
     */
    public static HashMap<JsonValue, Long> sortByValue(HashMap<JsonValue, Long> score) {
        List<Map.Entry<JsonValue, Long>> list = new LinkedList<Map.Entry<JsonValue, Long>>(score.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<JsonValue, Long>>() {
            public int compare(Map.Entry<JsonValue, Long> o1, Map.Entry<JsonValue, Long> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });
        Collections.reverse(list);
        HashMap<JsonValue, Long> result = new LinkedHashMap<JsonValue, Long>();
        for (Map.Entry<JsonValue, Long> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Each call creates a new Texture of width by height filled with the color. The texture is not
     * cached, so it stays allocated until the caller disposes it.
     */
    public static Drawable getColoredDrawable(int width,
                                              int height,
                                              Color color) {
        Pixmap pixmap = new Pixmap(width, height,
                Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        Drawable colorDrawable = new TextureRegionDrawable(
                new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        return colorDrawable;
    }

    /**
     * The hit visual is skipped in idle mode, and its stage or pool registration is skipped when
     * those are absent. castleHit runs in every case, so the damage still reaches the castle bar.
     */
    public static void hitEffect(float posX, float posY, int hitDamage) {
        if (!GameUtils.isIdle) {
            HitEffect he = Pools.obtain(HitEffect.class);
            he.init(posX, posY);
            if (effectStage != null) {
                effectStage.addActor(he);
            }
            if (poolArray != null) {
                poolArray.add(he);
            }
        }
        castleHit(hitDamage);
    }

    /**
     * Does nothing until castleHpBar is assigned.
     */
    public static void castleHit(int hitDamage) {
        if (castleHpBar != null) {
            castleHpBar.hit(hitDamage);
        }
    }

    /**
     * Plain Euclidean distance; (0,0) to (3,4) gives 5.
     */
    public static double distance(Vector2 v1, Vector2 v2) {
        return Math.sqrt(Math.pow((v2.x - v1.x), 2)
                + Math.pow((v2.y - v1.y), 2));
    }

    /**
     * Measures from the corner x,y of the hero's rectangle to the centre of the monster's
     * rectangle, not centre to centre. A hero at (0,0) and a monster rect at (10,20) of size 20 by
     * 10 give a centre of (20,25) and a distance of about 32.0.
     */
    public static float distance(HeroActor v1, MonsterActor monsterActor) {
        Rectangle v1Rec = v1.rectActor;
        Rectangle v2Rec = monsterActor.getMonsterRect();
        float d = (float) Math.sqrt(Math.pow((v2Rec.getX()
                + (v2Rec.getWidth() / 2) - v1Rec.getX()), 2)
                + Math.pow(
                (v2Rec.getY() + (v2Rec.getHeight() / 2) - v1Rec.getY()), 2));
        return d;
    }

    /**
     * Same corner-to-centre measure, using the first actor's position and the second actor's
     * position and size.
     */
    public static float distance(Actor actor, Actor monsterActor) {
        return (float) Math.sqrt(Math.pow(
                (monsterActor.getX() + (monsterActor.getWidth() / 2) - actor
                        .getX()), 2)
                + Math.pow((monsterActor.getY()
                + (monsterActor.getHeight() / 2) - actor.getY()), 2));
    }

    /**
     * Distance from the actor's position to the centre of the splash rectangle.
     */
    public static float distance(Actor actor, Rectangle splashRec) {
        return (float) Math.sqrt(Math.pow(
                (splashRec.getX() + (splashRec.getWidth() / 2) - actor.getX()),
                2)
                + Math.pow((splashRec.getY() + (splashRec.getHeight() / 2) - actor
                .getY()), 2));
    }

    /**
     * A monster is a valid target only when it is alive, not hidden, and not past the right edge
     * at Assets.WIDTH.
     */
    public static boolean isAttack(MonsterActor monsterActor) {
        return !monsterActor.die && !monsterActor.isHide && monsterActor.getX() <= Assets.WIDTH;
    }

    /**
     * Left-pads the trimmed string with zeros up to size, so ("42", 5) gives "00042". A longer
     * string comes back trimmed and otherwise unchanged, and null is treated as "", which yields
     * size zeros.
     */
    public static String fillZeroString(final String str, int size) {
        String addStr = (str == null) ? "" : str;
        StringBuffer sb = new StringBuffer();
        addStr = addStr.trim();
        for (int i = 0; i < (size - addStr.length()); i++) {
            sb.append('0');
        }
        sb.append(addStr);
        return sb.toString();
    }

    /**
     * Draws one outline, checking rectangle first, then circle, then polygon; the polygon is
     * required when the other two are null, and red is used when no color is given. The batch is
     * ended first because a Batch and a ShapeRenderer cannot draw at the same time. It is
     * restarted before returning, so callers must already be between batch.begin and batch.end.
     */
    public static ShapeRenderer shapeRendererDebug(Batch batch, Color color, Rectangle rectangle, Circle circle, Polygon polygon) {
        if (targetShape == null) {
            targetShape = new ShapeRenderer();
        }
        if (color == null) {
            color = Color.RED;
        }
        targetShape.setProjectionMatrix(batch.getProjectionMatrix());
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        targetShape.begin(ShapeRenderer.ShapeType.Line);
        if (rectangle != null) {
            targetShape.setColor(color);
            targetShape.rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            // The line width is set before end because ShapeRenderer sends its lines to the GPU at
            // end, so the width of 4 applies to this outline. It is reset to 1 after blending is
            // switched off.
            Gdx.gl.glLineWidth(4);
            targetShape.end();
        } else if (circle != null) {
            targetShape.setColor(color);
            targetShape.circle(circle.x, circle.y, circle.radius);
            Gdx.gl.glLineWidth(4);
            targetShape.end();
        } else {
        	targetShape.setColor(color);
        	targetShape.polygon(polygon.getTransformedVertices());
        	Gdx.gl.glLineWidth(4);
        	targetShape.end();
        }
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glLineWidth(1);
        batch.begin();
        return targetShape;
    }

    /**
     * Applies one item option code to the actor's stats: A adds power percent, C critical, P
     * critical power, S cuts cooldown, K adds skill power, W cuts the master skill cooldown, and B
     * adds boss power. Unknown codes do nothing, and non-numeric data throws
     * NumberFormatException.
     */
    public static void itemHeroSet(BeanActor beanActor, String topOp, String topOpData) {
        if (topOp.equals("A")) {
            beanActor.powerPer += Integer.parseInt(topOpData);
        } else if (topOp.equals("C")) {
            beanActor.critical += Float.parseFloat(topOpData);
        } else if (topOp.equals("P")) {
            beanActor.criticalPower += Integer.parseInt(topOpData);
        } else if (topOp.equals("S")) {
            // Cuts the auto-attack cooldown by the given percent of its current value, so 2.0 with
            // "10" becomes 1.8. Repeated S options compound on the already reduced value.
            beanActor.attackAutoCooldownTime -= (beanActor.attackAutoCooldownTime * Integer.parseInt(topOpData) / 100f);
        } else if (topOp.equals("K")) {
            // orgSkillPowerPer holds the base value and skillPowerPer is reset to it, so any
            // temporary change to skillPowerPer is discarded here.
            beanActor.orgSkillPowerPer += Integer.parseInt(topOpData);
            beanActor.skillPowerPer = beanActor.orgSkillPowerPer;
        } else if (topOp.equals("W")) {
            beanActor.masterSkillCooldownTime -= Float.parseFloat(topOpData);
        } else if (topOp.equals("B")) {
            beanActor.bossPowerPer += Integer.parseInt(topOpData);
        }

    }

    /**
     * Converts an option level to its display value: A times 5, C and W times 0.5 as float text (3
     * gives "1.5"), P, K and B times 10, and S unchanged. Any other code gives "0".
     */
    public static String itemTsOpSet(String type, int value) {
        String result = "0";
        if (type.equals("A")) {
            result = Integer.toString(value * 5);
        } else if (type.equals("C")) {
            result = Float.toString(value * 0.5f);
        } else if (type.equals("P") || type.equals("K") || type.equals("B")) {
            result = Integer.toString(value * 10);
        } else if (type.equals("W")) {
            result = Float.toString(value * 0.5f);
        } else if (type.equals("S")) {
            result = Integer.toString(value * 1);
        }
        return result;
    }

    public static Object raidReward(com.badlogic.gdx.utils.JsonValue jsonValue, char raidType, int place) {
        try {
            if (jsonValue.getChar("type") == 'G' || jsonValue.getChar("type") == 'J' || jsonValue.getChar("type") == 'S'
                    || jsonValue.getChar("type") == 'F' || jsonValue.getChar("type") == 'P' || jsonValue.getChar("type") == 'O') {
                // The reward text is either a fixed amount or "min-max", with optional thousands
                // commas. "1,000-2,000" yields a random integer from 1000 to 2000 inclusive.
                String rewardBoxStep = jsonValue.getString("reward");
                int reward = 0;
                if (rewardBoxStep.indexOf("-") > -1) {
                    String starData[] = rewardBoxStep.split("-");
                    reward = MathUtils.random(Integer.parseInt(starData[0].replaceAll(",", "")),
							Integer.parseInt(starData[1].replaceAll(",", "")));
                } else {
                    reward = Integer.parseInt(rewardBoxStep.replaceAll(",", ""));
                }
                // Type G falls through to the final gold branch. Type O adds to the pass count
                // without refreshing a label; the other types update DataManager and then refresh
                // their label.
                if (jsonValue.getChar("type") == 'J') {
                    DataManager.getInstance().setJewel(true, reward);
                    TextManager.getInstance().refreshLabelJewel();
                } else if (jsonValue.getChar("type") == 'S') {
                    DataManager.getInstance().setStone(true, reward);
                    TextManager.getInstance().refreshLabelStone();
                } else if (jsonValue.getChar("type") == 'F') {
                    DataManager.getInstance().setInfiniteStone(true, reward);
                    TextManager.getInstance().refreshLabelInfiniteStone();
                } else if (jsonValue.getChar("type") == 'P') {
                    DataManager.getInstance().setOccupyStone(true, reward);
                    TextManager.getInstance().refreshLabelOccupyStone();
                } else if (jsonValue.getChar("type") == 'O') {
					int occupyPassCnt = DataManager.getInstance().getOccupyPassCnt();
					occupyPassCnt = occupyPassCnt + reward;
					DataManager.getInstance().setOccupyPassCnt(occupyPassCnt);
                } else {
                    DataManager.getInstance().setGold(true, reward);
                    TextManager.getInstance().refreshLabelGold();
                }
                return reward;
            } else if (jsonValue.getChar("type") == 'H') {
                // per is on a 0 to 100 scale and is divided by 10 to match the 0 to 10 range of
                // getPercentageFloat. Per 30 gives about a 30% chance of drawing from the
                // ('A','B') pool.
                float per = jsonValue.getFloat("per");
                boolean isAh = GameUtils.getPercentageFloat(per / 10f);
                JsonValue heroVal = null;
                if (isAh) {
                    heroVal = DataManager.getInstance().getRandomHero('A',
                            'B');
                } else {
                    heroVal = DataManager.getInstance().getRandomHero('A',
                            'A');
                }
                return heroVal;
            } else if (jsonValue.getChar("type") == 'I') {
                // Raid type 'B' draws accessories for the given place, and other raids draw raid
                // items. Each drawn item is stored through itemSummon without a dialog.
                float per = jsonValue.getFloat("per");
                if (raidType == 'B') {
                    if (place == 2) {
                        JsonValue item = DataManager.getInstance().getAccessoryRandomItem(place, per);
                        itemSummon(null, null, 'I', 'N', item.name, "");
                        return item;
                    } else {
                        JsonValue item = DataManager.getInstance()
                                .getAccessoryRandomItem(place, per);
                        itemSummon(null, null, 'I', 'N', item.name, "");
                        return item;
                    }
                } else {
                    JsonValue item = DataManager.getInstance()
                            .getRaidRandomItem(place, per);
                    itemSummon(null, null, 'I', 'N', item.name, "");
                    return item;
                }
            } else if (jsonValue.getChar("type") == 'A') {
                // Type A always draws an accessory for place 1.
                float per = jsonValue.getFloat("per");
                JsonValue item = DataManager.getInstance().getAccessoryRandomItem(
                        1, per);
                itemSummon(null, null, 'I', 'N', item.name, "");
                return item;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Counts one raid toward quests, then writes the encrypted heroGold value as the clearTime
     * column together with the encrypted heroId; lastClearLevel is added only on a clear. After
     * that, the raidExp row for the encrypted jsonValue id goes up by one while it is below
     * limitExp, or is created with exp 1 when missing. Any exception is printed and skips the
     * remaining steps.
     */
    public static void raidFinish(String heroId, long heroGold, int currClearLevel, boolean isRaidClear, JsonValue jsonValue) {
        QuestManager.getInstance().setQuestData('R', 1);
        try {
            String encHeroId = EncryptUtils.getInstance().encryptAES(heroId);
            String decryptRaidTime = EncryptUtils.getInstance().encryptAES(Long
                    .toString(heroGold));
            if (isRaidClear) {
                String lastClearLevelStr = Integer.toString(currClearLevel);
                DataManager.getInstance().updateDataInfo("raid", "clearTime",
                        decryptRaidTime, "lastClearLevel", lastClearLevelStr, encHeroId);
            } else {
                DataManager.getInstance().updateDataInfo("raid", "clearTime",
                        decryptRaidTime, encHeroId);
            }
            int limitExp = jsonValue.getInt("limitExp");
            String heroId2 = jsonValue.getString("id");
            String heroIdEnc = EncryptUtils.getInstance().encryptAES(heroId2);
            DatabaseCursor dbRaidCurHero = DataManager.getInstance().getDataInfoId("raidExp", "exp", heroIdEnc);
            if (dbRaidCurHero.next()) {
                String expStr = dbRaidCurHero.getString("exp");
                int exp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(expStr));
                // Values are stored encrypted, so exp is decrypted, compared, incremented and
                // re-encrypted. Once it reaches limitExp it stays unchanged.
                if (exp < limitExp) {
                    expStr = EncryptUtils.getInstance().encryptAES(Integer.toString(++exp));
                    DataManager.getInstance().updateDataInfo("raidExp", "exp", expStr, heroIdEnc);
                }
            } else {
                StringBuffer insertRaidSql = new StringBuffer();
                insertRaidSql.append("insert into raidExp (id,exp) values('");
                insertRaidSql.append(heroIdEnc);
                insertRaidSql.append("','");
                String exp = EncryptUtils.getInstance().encryptAES("1");
                insertRaidSql.append(exp).append("')");
                DataManager.getInstance().updateDataInfo(insertRaidSql.toString());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Shows a 2.5 second toast for a touch skill type. A shows b as a percent, B shows a, C shows
     * c, D shows d with the recovery text, and E shows e percent; other types give empty texts.
     */
    public static void touchSkillMsg(char userSkillType, int a, int b, int c, int d, int e) {
        String title = "";
        String desc = "";
        if (userSkillType == 'A') {
            title = getLocaleStr("touch.skillA");
            desc = getLocaleStr("touch.skillA") + "(" + b + "%)";
        } else if (userSkillType == 'B') {
            title = getLocaleStr("touch.skillB");
            desc = getLocaleStr("touch.skillB.des") + "(" + a + "%)";
        } else if (userSkillType == 'C') {
            title = getLocaleStr("touch.skillC");
            desc = getLocaleStr("touch.skillC") + "(" + c + "%)";
        } else if (userSkillType == 'D') {
            title = getLocaleStr("touch.skillD");
            desc = d + " " + getLocaleStr("other.recovery");
        } else if (userSkillType == 'E') {
            title = getLocaleStr("touch.skillE");
            desc = e + "% " + getLocaleStr("other.recovery");
        }
        ToastMessage tf = Pools.obtain(ToastMessage.class);
        tf.init(title, desc, 2.5f);
        if (effectStage != null) {
            effectStage.addActor(tf);
        }
        if (poolArray != null) {
            poolArray.add(tf);
        }
    }

    /**
     * Rolls a concrete item. An empty id picks a random shop item for useType and type; otherwise
     * id is looked up directly and must exist. Grade N gets no options, M and R get one, U two, L
     * three, and any other grade none. The item is stored through insertItem and, only when
     * dialogMap is given, shown in the summon dialog under its new id.
     */
    public static void itemSummon(ObjectMap<String, WindowDialog> dialogMap,
			Stage stage, char useType, char type, String id, String add) {
        try {
            JsonValue jsonValue = null;

            if (id.length() > 0) {
                jsonValue = DataManager.getInstance().getItem().get(id);
            } else {
                jsonValue = DataManager.getInstance().getShopRandomItem(useType, type);
            }
            // Clearing all three slots first keeps values from an earlier roll from leaking into
            // this item's options.
            for (int i = 0; i < 3; i++) {
                op[i] = "";
                opData[i] = "";
            }
            char gear = jsonValue.getChar("itemGrade");
            if (gear != 'N') {
                itemOptionType.clear();
                JsonValue itemOption = null;
                itemOption = DataManager.getInstance().getItemOption()
                        .get(String.valueOf(gear));
                for (JsonValue obj : itemOption) {
                    itemOptionType.add(obj);
                }
                // Shuffling and then taking the first optionCnt entries picks option codes without
                // repeats.
                itemOptionType.shuffle();
                int optionCnt = 0;
                if (gear == 'M') {
                    optionCnt = 1;
                } else if (gear == 'R') {
                    optionCnt = 1;
                } else if (gear == 'U') {
                    optionCnt = 2;
                }
                if (gear == 'L') {
                    optionCnt = 3;
                }
                // The grade's option table must hold at least optionCnt entries, or get(i) fails
                // and the exception is printed. Each "min-max" value is rolled within its range; C
                // and W become floats with one decimal (a range of "1.0-3.0" might give "2.4"),
                // and the rest become integers.
                for (int i = 0; i < optionCnt; i++) {
                    JsonValue itemOpVal = itemOptionType.get(i);
                    op[i] = itemOpVal.name;
                    String aa = itemOpVal.asString();
                    String[] dan = aa.split("-");
                    if (op[i].equals("C") || op[i].equals("W")) {
                        float data = MathUtils.random(Float.parseFloat(dan[0]),
                                Float.parseFloat(dan[1]));
                        // A fixed locale keeps the decimal separator a dot whatever the device
                        // setting, which the later Float.parseFloat in itemHeroSet expects.
                        opData[i] = String.format(Locale.KOREA, "%.1f", data);
                    } else {
                        int data = MathUtils.random(Integer.parseInt(dan[0]),
                                Integer.parseInt(dan[1]));
                        opData[i] = Integer.toString(data);
                    }
                }
            }

            // "itemDouble" first inserts an extra copy with the same options, then clears add so
            // the second insert carries no marker.
            if (add != null && add.equals("itemDouble")) {
                DataManager.getInstance().insertItem(jsonValue, op, opData, "");
                add = "";
            }
            String castleId = DataManager.getInstance().insertItem(jsonValue,
                    op, opData, add);
            if (dialogMap != null) {
                ItemSummonDialog dialog = getItemSummonDialog(dialogMap);
                // insertItem returns the new id as text, which must parse as an int for the
                // dialog.
                dialog.init(jsonValue, Integer.parseInt(castleId), op, opData);
                dialog.show(stage, null);
                dialog.setBounds((Assets.WIDTH / 2) - 300, 0, 600, 700);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns the cached summon dialog, creating and caching it on first use. Unlike the other
     * dialog helpers, there is no init call here.
     */
    public static ItemSummonDialog getItemSummonDialog(
            ObjectMap<String, WindowDialog> dialogMap) {
        ItemSummonDialog dialog = (ItemSummonDialog) dialogMap
                .get("itemSummonDialog");
        if (dialog == null) {
            Window.WindowStyle dialogStyle = new Window.WindowStyle();
            dialogStyle.titleFont = Assets.defaultFont;
            dialogStyle.stageBackground = GameUtils.stageBackGround();
            dialog = new ItemSummonDialog("", dialogStyle);
            dialogMap.put("itemSummonDialog", dialog);
        }
        return dialog;
    }

    /**
     * Decodes the stored server time without adding the local elapsed time. Returns "heroId,MM/dd"
     * on a small fixed set of days and "" on any other day; failures are printed and also give "".
     */
    public static String getShopHeroBoxEvent() {
        String heroEvent = "";
        if (GameUtils.serverTime != null) {
            try {
                String serverDay = convertDate(Long.parseLong(EncryptUtils
                        .getInstance().decryptAES(GameUtils.serverTime)), "yyyy-MM-dd");
                if (serverDay.equals("2023-02-10")) {
                    heroEvent = "swordsman,02/10";
                } else if (serverDay.equals("2023-02-11")) {
                    heroEvent = "bow,02/11";
                } else if (serverDay.equals("2023-02-12")) {
                    heroEvent = "axeKnight,02/12";
                } else if (serverDay.equals("2023-02-13")) {
                    heroEvent = "pet4,02/13";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return heroEvent;
    }

    /**
     * Advances the stored server time by the local time elapsed since it was set, as
     * getRealServerTime does, and returns true when the resulting day falls within a fixed set of
     * days.
     */
    public static boolean isEventItemReal() {
        boolean isItemDelete = false;
        if (GameUtils.serverTime != null) {
            try {
                long sTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
                if (sTime > 0) {
                    long nowServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(beginServerTime));
                    long oldTime = TimeUtils.millis();
                    sTime = sTime + (oldTime - nowServerTime);

                    String serverDay = convertDate(sTime, "yyyy-MM-dd");
                    if (serverDay.equals("2023-10-22")
                            || serverDay.equals("2023-10-23")
                            || serverDay.equals("2023-10-24")
                            || serverDay.equals("2023-10-25")
                            || serverDay.equals("2023-10-26")
                            || serverDay.equals("2023-10-27")) {
                        isItemDelete = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isItemDelete;
    }

    /**
     * Prints the results of several balancing calculations to standard output. Apart from
     * advancing MathUtils' random generator, it changes no game state.
     */
    public static void main(String[] args) throws Exception {

		int[] levelNum = new int[]{40
				, 50
				, 60
				, 70
				, 80
				, 90
				, 100
				, 110
				, 120
				, 130
				, 140
				, 150
				, 160
				, 170
				, 180
				, 190
				, 200
				, 210
				, 220
				, 230
				, 240
				, 250
				, 260
				, 270
				, 280
				, 290
				, 300
				, 310
				, 320
				, 330
		};
		// Sums thirty values from 40 to 330 in steps of 10: (40 + 330) * 30 / 2 = 5,550.
		int allLevel = 0;
		for (int i=0; i<levelNum.length;i++) {
			allLevel += levelNum[i];
		}
		System.out.println("=="+allLevel);

		int testRank = 1800;

		// 1,800 is an element of the sorted table, so binarySearch returns its index and the first
		// line is printed.
		if (Arrays.binarySearch(GameUtils.PRESTIGE_MAX_LEVEL, testRank) > -1) {
			System.out.println("111111111111111111111111");
		} else {
			System.out.println("222222222222222222222222");
		}


		float x = 0.099999994f;
		System.out.println("hpPer="+x);

		System.out.println("hpPer=5.6998564E9");

	System.out.println(GameUtils.convertStrToCalendar("20200101", "yyyyMMdd").getTimeInMillis());

	// Same week-start step as getBeginDate, applied to a fixed date string.
	Calendar cal = GameUtils.convertStrToCalendar("20190511", "yyyyMMdd");
	cal.add(Calendar.DAY_OF_YEAR, -1* (GameUtils.convertDayNum(cal
			.get(Calendar.DAY_OF_WEEK))));
	System.out.println("점령전="+GameUtils.convertDate(cal.getTimeInMillis()
			, "yyyyMMdd"));

	long bgroundPlayStartTime = GameUtils
			.convertStrToCalendar("20190524 13:30:00", "yyyyMMdd HH:mm:ss").getTimeInMillis();
	System.out.println(GameUtils.convertDate(bgroundPlayStartTime, "yyyy-MM-dd HH:mm:ss"));
	long serverCal = TimeUtils.millis();
	System.out.println(GameUtils.convertDate(serverCal, "yyyy-MM-dd HH:mm:ss"));
	long ccc = serverCal - bgroundPlayStartTime;
	long cc = (ccc / 1000);
	// When more than 5,400 seconds have passed, the elapsed seconds modulo 5,400 are printed in
	// milliseconds; 6,000 s gives 600,000.
	if (cc > 5 * 60 * 18) {
		int xsx = (int) (cc / 5400);
		System.out.println("ccccc" + (cc-(5400 * xsx)) * 1000);
		xsx = 0;
	}





	Array<Character> patternTypeArr = new Array<>();
	patternTypeArr.add('M');
	patternTypeArr.add('C');
	patternTypeArr.add('D');
	patternTypeArr.add('B');
	patternTypeArr.add('S');
	patternTypeArr.add('A');
	System.out.println("patternTypeArr=>"+patternTypeArr);
	patternTypeArr.shuffle();
	System.out.println("patternTypeArr=>"+patternTypeArr);
	// After the shuffle, 'C' is swapped into index 2, so it always ends up there.
	patternTypeArr.swap(patternTypeArr.indexOf('C', true), 2);
	System.out.println("patternTypeArr=>"+patternTypeArr);

	int hp =31000;
	System.out.println("hp=>"+(hp + (10000 * 1L) + (10000 * 6L)));

		int count = 1000;
		System.out.println("ADS rewardGold1=>"+(66200 * (count / 2)));
		System.out.println("ADS rewardGold2=>"+9910000);
		String requestCount[] = new String[100];
		for (int i=0; i<requestCount.length;i++) {
			if (i<70) {
				requestCount[i] = "M";
			} else if (i<95) {
				requestCount[i] = "R";
			} else if (i<99) {
				requestCount[i] = "U";
			} else {
				requestCount[i] = "L";
			}
		}
		for (int k = 0; k < requestCount.length; k++) {
			String data = requestCount[MathUtils.random(0, 99)];
			if (data.equals("U") || data.equals("L") || data.equals("R")) {

			} else if (data.equals("M")) {

			}
		}
		System.out.println("-----------------");
		for (int k = 0; k < requestCount.length; k++) {
			String data = requestCount[MathUtils.random(0, 99)];
			if (MathUtils.random(0f,1f) <= 0.005f) {
			} else if (MathUtils.random(0, 99) <= 4) {
			} else if (MathUtils.random(0, 99) <= 19) {

			}
		}

		System.out.println(617);
		System.out.println(69625);

		castleHp1();
		for (int i=0;i<1;i++) {
			int level = i+1;
			int rewardData = 0;
			if (level <= 200) {
				// Integer division truncates. Level 1 gives 20 / 50 = 0, so 30,000; level 3 gives
				// 60 / 50 = 1, so 31,600.
				rewardData = 30000 + (level*20)/50*1600;
			} else if (level <= 300) {
				rewardData = 40000 + (level*20)/50*1650;
			} else if (level <= 500) {
				rewardData = 50000 + (level*20)/50*1700;
			} else if (level <= 700) {
				rewardData = 60000 + (level*20)/50*1750;
			} else if (level <= 1000) {
				rewardData = 70000 + (level*20)/50*1800;
			} else if (level <= 1500) {
				rewardData = 80000 + (level*20)/50*1850;
			} else if (level <= 2000) {
				rewardData = 90000 + (level*20)/50*1900;
			} else if (level <= 3000) {
				rewardData = 90000 + (level*20)/50*1950;
			} else {
				rewardData = 100000 + (level*20)/50*2000;
			}
			System.out.println(level+"=rewardData=>"+rewardData);
		}



		// Simulates a start three minutes ago: 180 s / 90 = 2, plus 5 gives 7, so rTime = 3 * 90 =
		// 270.
		long bgroundPlayStartTime222 = TimeUtils.millis() - (60000*3);
		int hhccc = (int) (TimeUtils.millis() - bgroundPlayStartTime222) / 1000;
		int per = (int) 90f;
		int currBossHeroCount = (hhccc / per) * 1;
		currBossHeroCount += 5;
		if (currBossHeroCount < 10) {
			int rTime = 10 - currBossHeroCount;
			rTime *= per;
			rTime /= 1;
			long millis = TimeUtils.millis();

		}


		// For 3,600, 7,200 and 10,800 seconds, kills are seconds / 3 (1,200 for the first), and
		// gold is kills times 4,400: 5,280,000, 10,560,000 and 15,840,000.
		for (int t=0;t<3;t++) {
			int pt = (t+1) * 3600;
			int mc = pt;
			int mcc = (mc / 3) * 7000;
			int mccc = mcc / 7000;
			System.out.println("monsterKill="+mccc);
			System.out.println(pt+"=totgold="+(mccc * 4400));
		}

		long tot30 = 0;
		// Sums getCastleGold over levels 0 to 999; getCastleGold treats level 0 as level 1.
		for (int i=0;i<1000;i++) {
			String sAoOb = "atest"+i;
			int xsaa = MathUtils.random(5_000, 10_000);
			long xG = GameUtils.getCastleGold(i);
			tot30 += xG;
		}
		System.out.println("tot="+tot30);
		System.out.println(GameUtils.getCastleGold(5));
    }

	/**
	 * Picks a boss from a cycle of 24 names for a floor. The last digit is replaced by 0, then 270
	 * is subtracted, the result divided by 10 and taken modulo 24. For 1450: (1450 - 270) / 10 =
	 * 118, and 118 % 24 = 22, which is "knightHead2".
	 */
	public static void defenceWave() {
		String bossET[] = new String[]{"goblin1", "goblin2", "goblin3", "golem1", "golem2", "golem3",
				"elemental1", "elemental2", "elemental3", "yeti1", "yeti2", "yeti3"
				, "orc1", "orc2", "orc3","iceGolem1","iceGolem2","iceGolem3"
				, "dragon1","dragon2","dragon3","knightHead1","knightHead2","knightHead3"};
		int curretFloor = Integer.parseInt("1450");
		// Drops the last digit and appends 0, so 1457 becomes 1450.
		curretFloor = Integer.parseInt(String.valueOf(curretFloor).substring(0, String.valueOf(curretFloor)
				.length() - 1) + "0");
		int leveMax = curretFloor;
		curretFloor -= 270;
		curretFloor /= 10;
		int selectDefence = curretFloor % 24;
		boolean isBoss = true;
		String select = bossET[selectDefence];
		System.out.println("index="+leveMax + "=selectDefence="+select+"=isBoss="+isBoss
				+"select="+selectDefence);

		int totalCnt = 0;
		System.out.println("total="+totalCnt);
		System.out.println("="+(int) (60f-totalCnt));
	}

	/**
	 * Prints 41 JSON-like rows, each starting with a comma. Buy runs 2, 3, up to 42, and data
	 * starts at 30,000 and rises in steps of 5,000. The printed buy total adds the already
	 * incremented value, 3 through 43, giving 943.
	 */
	public static void castleHp1() {
		long totsTr = 0;
		long bb = 2;
		int yyy = 30000;
		StringBuffer sa = new StringBuffer();
		for (int i=0;i<41;i++) {
			sa.append(",\""+i+"\" : { \"buy\" : ");
			sa.append(bb);
			sa.append(" , \"data\" : ");
			sa.append(yyy);
			sa.append("}");
				bb += 1;
			yyy += 5000;
			sa.append("\n");
			totsTr += bb;
		}
		System.out.println(sa.toString());
		System.out.println("buy total="+totsTr);
	}

	/**
	 * Prints 1,001 rows. Data starts at 100 and grows each step by 5 plus (i+1)/15. Buy starts at
	 * 1,000 and grows by (i+1)*10 plus 100, 500 or 1,000 depending on the row. Row 1 therefore has
	 * buy 1,110 and data 105.
	 */
	public static void castleHp() {
		StringBuffer sa = new StringBuffer();
		long bb = 100;
		int yyy = 1000;
		for (int i=0;i<1001;i++) {
			sa.append(",\""+i+"\" : { \"buy\" : ");
			sa.append(yyy);
			sa.append(" , \"data\" : ");
			sa.append(bb);
			sa.append("}");
			bb += 5;
			bb += ((i+1) / 15);
			yyy += ((i+1)*10);
			if (i <= 50) {
				yyy += ((100));
			} else if (i <= 500) {
				yyy += ((500));
			} else {
				yyy += ((1000));
			}
			sa.append("\n");
		}
		System.out.println(sa.toString());
	}

	/**
	 * Reads otherLevel.json from desktop/docs/data under the parent of the working directory. For
	 * each levelTbl row, nextBuy sums the buy of that row and up to four following rows (fewer
	 * near the end) by rescanning from the start, so run time grows with the square of the row
	 * count.
	 */
	public static void castleHpNextGold() throws Exception {
		String property = System.getProperty("user.dir");
		File file = new File(property);
		String path = file.getParent() + "/desktop/docs/data/";
		InputStream in = new FileInputStream(path + "otherLevel.json");
		JsonValue jsonValue = new JsonReader().parse(in);
		in.close();
		JsonValue jsonVal = jsonValue.get("castle").get("castle01").get("levelTbl");
		String coin =  "";
		int points = 0;
		JsonValue.JsonIterator iterator = jsonVal.iterator();
		while (iterator.hasNext()) {
			JsonValue value = iterator.next();

			int nextGold = 0;
			JsonValue.JsonIterator go = jsonVal.iterator();
			int cnt = 0;
			while (go.hasNext()) {
				JsonValue se = go.next();
				if (cnt >= points) {
					// Rows from points to points + 4 are added, and the break stops the scan at
					// the sixth row.
					if ((cnt-points) < 5) {
						nextGold += se.getInt("buy");
					} else {
						break;
					}
				}
				cnt++;
			}

			coin = points==0?"":",";
			System.out.println(coin+points+" : { \"buy\" : "+value.getInt("buy")
					+ " ,\"nextBuy\" : "+nextGold
					+" ,\"data\" : "+value.getInt("data")+" }");
			points++;
		}
	}

	/**
	 * Same rescan over heroLevel.json with a window of ten gold values per row. The stored power
	 * columns are printed unchanged.
	 */
	public static void heroLevelTblNextGold() throws Exception {
		String property = System.getProperty("user.dir");
		File file = new File(property);
		String path = file.getParent() + "/desktop/docs/data/";
		InputStream in = new FileInputStream(path + "heroLevel.json");
		JsonValue jsonVal = new JsonReader().parse(in);
		in.close();
		String coin =  "";
		int points = 0;
		JsonValue.JsonIterator iterator = jsonVal.iterator();
		while (iterator.hasNext()) {
			JsonValue value = iterator.next();

			int nextGold = 0;
			JsonValue.JsonIterator go = jsonVal.iterator();
			int cnt = 0;
			while (go.hasNext()) {
				JsonValue se = go.next();
				if (cnt >= points) {
					if ((cnt-points) < 10) {
						nextGold += se.getInt("gold");
					} else {
						break;
					}
				}
				cnt++;
			}

			coin = points==0?"":",";
			System.out.println(coin+points+" : { \"gold\" : "+value.getInt("gold")
					+ " ,\"nextGold\" : "+nextGold
					+" ,\"power\" : "+value.getInt("power")+""
					+" ,\"power2\" : "+value.getInt("power2")+""
					+" ,\"power3\" : "+value.getInt("power3")+""
					+" ,\"totPower\" : "+value.getInt("totPower")+""
					+" ,\"totPower2\" : "+value.getInt("totPower2")+""
					+" ,\"totPower3\" : "+value.getInt("totPower3")+""
					+" }");
			points++;
		}
	}

	/**
	 * Prints 3,001 rows for levels 0 to 3,000. Each row is written before its values are advanced,
	 * so row n shows the values computed in iteration n - 1: row 0 is all zeros and row 1 shows
	 * gold 150. totPowerCnt2 and totPowerCntBasic2 add the same amounts.
	 */
	public static void heroLevelTbl(){
		long totPowerCnt = 0;
		long totPowerCnt2 = 0;
		long totGold = 0;
		long powerCntBasic = 0;
		long totPowerCntBasic = 0;
		long totPowerCntBasic2 = 0;
		long totPowerCntBasic3 = 0;
		int powerCnt = 0;
		int powerCntBasic2 = 0;
		int powerCntBasic3 = 0;
		String coin = "";
		int points = 0;
		StringBuffer sa = new StringBuffer("{\n");
		for (; points<3001; points++) {
			totGold += powerCntBasic;
			totPowerCntBasic += powerCnt;
			totPowerCnt2 += powerCntBasic2;
			totPowerCntBasic2 += powerCntBasic2;
			totPowerCnt += powerCnt;
			totPowerCntBasic3 += powerCntBasic3;
			coin = points==0?"":",";
			sa.append(coin+points+" : { \"gold\" : "+powerCntBasic+""
					+ " ,\"nextGold\" : "+0+""
					+" ,\"power\" : "+powerCnt+""
					+" ,\"power2\" : "+powerCntBasic2+""
					+" ,\"power3\" : "+powerCntBasic3+""
					+" ,\"totPower\" : "+totPowerCntBasic+""
					+" ,\"totPower2\" : "+totPowerCntBasic2+""
					+" ,\"totPower3\" : "+totPowerCntBasic3+""
					+" }"+"\n");

			// From level 1, gold grows by the level plus the level times a tier rate / 100. Level
			// 1 adds 1 + 8, giving 159 in row 2; level 2 adds 2 + 16, giving 177.
			if (points==0) {
				powerCntBasic = 150;
			} else {
				if (points <= 50) {
					powerCntBasic += points;
					powerCntBasic += (points * 800)/100;
				} else if (points <= 100) {
					powerCntBasic += points;
					powerCntBasic += (points * 810)/100;
				} else if (points <= 200) {
					powerCntBasic += points;
					powerCntBasic += (points * 820)/100;
				} else if (points <= 300) {
					powerCntBasic += points;
					powerCntBasic += (points * 830)/100;
				} else if (points <= 400) {
					powerCntBasic += points;
					powerCntBasic += (points * 840)/100;
				} else if (points <= 500) {
					powerCntBasic += points;
					powerCntBasic += (points * 850)/100;
				} else if (points <= 600) {
					powerCntBasic += points;
					powerCntBasic += (points * 860)/100;
				} else if (points <= 700) {
					powerCntBasic += points;
					powerCntBasic += (points * 870)/100;
				} else if (points <= 800) {
					powerCntBasic += points;
					powerCntBasic += (points * 880)/100;
				} else if (points <= 900) {
					powerCntBasic += points;
					powerCntBasic += (points * 890)/100;
				} else if (points <= 2400) {
					powerCntBasic += points;
					powerCntBasic += (points * 900)/100;
				} else if (points <= 2500) {
					powerCntBasic += points;
					powerCntBasic += (points * 1000)/100;
				} else if (points <= 2550) {
					powerCntBasic += points;
					powerCntBasic += (points * 1100)/100;
				} else if (points <= 2600) {
					powerCntBasic += points;
					powerCntBasic += (points * 1200)/100;
				} else if (points <= 2650) {
					powerCntBasic += points;
					powerCntBasic += (points * 1300)/100;
				} else if (points <= 2700) {
					powerCntBasic += points;
					powerCntBasic += (points * 1400)/100;
				} else if (points <= 2750) {
					powerCntBasic += points;
					powerCntBasic += (points * 1500)/100;
				} else if (points <= 2800) {
					powerCntBasic += points;
					powerCntBasic += (points * 1600)/100;
				} else if (points <= 2850) {
					powerCntBasic += points;
					powerCntBasic += (points * 1700)/100;
				} else if (points <= 2900) {
					powerCntBasic += points;
					powerCntBasic += (points * 1800)/100;
				} else if (points <= 2950) {
					powerCntBasic += points;
					powerCntBasic += (points * 1900)/100;
				} else {
					powerCntBasic += points;
					powerCntBasic += (points * 2000)/100;
				}
			}

			// Power is 1 below level 10 and 2 below 20. It then rises by one every 40 levels up to
			// 500, every 50 levels after that, and holds at 25 from 1,000. power2 and power3 are
			// that value plus 2 and plus 29.
			if (points < 10) {
				powerCnt = 1;
			} else if (points < 20) {
				powerCnt = 2;
			} else if (points < 40) {
				powerCnt = 3;
			} else if (points < 60) {
				powerCnt = 3;
			} else if (points < 80) {
				powerCnt = 4;
			} else if (points < 100) {
				powerCnt = 4;
			} else if (points < 120) {
				powerCnt = 5;
			} else if (points < 140) {
				powerCnt = 5;
			} else if (points < 160) {
				powerCnt = 6;
			} else if (points < 180) {
				powerCnt = 6;
			} else if (points < 200) {
				powerCnt = 7;
			} else if (points < 220) {
				powerCnt = 7;
			} else if (points < 240) {
				powerCnt = 8;
			} else if (points < 260) {
				powerCnt = 8;
			} else if (points < 280) {
				powerCnt = 9;
			} else if (points < 300) {
				powerCnt = 9;
			} else if (points < 320) {
				powerCnt = 10;
			} else if (points < 340) {
				powerCnt = 10;
			} else if (points < 360) {
				powerCnt = 11;
			} else if (points < 380) {
				powerCnt = 11;
			} else if (points < 400) {
				powerCnt = 12;
			} else if (points < 420) {
				powerCnt = 12;
			} else if (points < 440) {
				powerCnt = 13;
			} else if (points < 460) {
				powerCnt = 13;
			} else if (points < 480) {
				powerCnt = 14;
			} else if (points < 500) {
				powerCnt = 14;
			} else if (points < 550) {
				powerCnt = 15;
			} else if (points < 600) {
				powerCnt = 16;
			} else if (points < 650) {
				powerCnt = 17;
			} else if (points < 700) {
				powerCnt = 18;
			} else if (points < 750) {
				powerCnt = 19;
			} else if (points < 800) {
				powerCnt = 20;
			} else if (points < 850) {
				powerCnt = 21;
			} else if (points < 900) {
				powerCnt = 22;
			} else if (points < 950) {
				powerCnt = 23;
			} else if (points < 1000) {
				powerCnt = 24;
			} else {
				powerCnt = 25;
			}

			powerCntBasic2 = (powerCnt+2);
			powerCntBasic3 = (powerCnt+29);
		}
		sa.append("}");
		System.out.println(sa.toString());
		System.out.println("totPower=>("+totPowerCnt+")totPower2("+totPowerCnt2+")totGold=>("+totGold+")");
	}

	public static void Log(Object message) {
	}

	/**
	 * Returns days since Sunday: Monday 1 through Saturday 6. Sunday, and any value that is not a
	 * weekday constant, give 0.
	 */
	public static int convertDayNum(final int dayCd) {
		int beginDay = 0;
		switch (dayCd) {
		case Calendar.MONDAY:
			beginDay = 1;
			break;
		case Calendar.TUESDAY:
			beginDay = 2;
			break;
		case Calendar.WEDNESDAY:
			beginDay = 3;
			break;
		case Calendar.THURSDAY:
			beginDay = 4;
			break;
		case Calendar.FRIDAY:
			beginDay = 5;
			break;
		case Calendar.SATURDAY:
			beginDay = 6;
			break;
		default:
			break;
		}
		return beginDay;
	}

	/**
	 * Level 0 is priced as level 1. The cost is 5,999,990 + (9 + L) * L * L, so level 1 costs
	 * 6,000,000 and level 5 costs 6,000,340. The long arithmetic keeps large levels from
	 * overflowing int.
	 */
	public static long getCastleGold(long castleLevel) {
		if(castleLevel == 0) castleLevel = 1;
		return (5999990 + ( 9 +castleLevel ) * castleLevel * castleLevel);
	}

	/**
	 * Stepped monster total by level band, rising by one per band except that 75 is never
	 * returned: level 1,500 gives 76, and anything above 5,500 gives 90.
	 */
	public static float getDefenceMonsterTotCnt(int level) {
		float defenceMonsterCnt = 0;
		if (level <= 300) {
			defenceMonsterCnt = 70f;
		} else if (level <= 400) {
			defenceMonsterCnt = 71f;
		} else if (level <= 700) {
			defenceMonsterCnt = 72f;
		} else if (level <= 1000) {
			defenceMonsterCnt = 73f;
		} else if (level <= 1300) {
			defenceMonsterCnt = 74f;
		} else if (level <= 1600) {
			defenceMonsterCnt = 76f;
		} else if (level <= 1900) {
			defenceMonsterCnt = 77f;
		} else if (level <= 2200) {
			defenceMonsterCnt = 78f;
		} else if (level <= 2500) {
			defenceMonsterCnt = 79f;
		} else if (level <= 2800) {
			defenceMonsterCnt = 80f;
		} else if (level <= 3100) {
			defenceMonsterCnt = 81f;
		} else if (level <= 3400) {
			defenceMonsterCnt = 82f;
		} else if (level <= 3700) {
			defenceMonsterCnt = 83f;
		} else if (level <= 4000) {
			defenceMonsterCnt = 84f;
		} else if (level <= 4300) {
			defenceMonsterCnt = 85f;
		} else if (level <= 4600) {
			defenceMonsterCnt = 86f;
		} else if (level <= 4900) {
			defenceMonsterCnt = 87f;
		} else if (level <= 5200) {
			defenceMonsterCnt = 88f;
		} else if (level <= 5500) {
			defenceMonsterCnt = 89f;
		} else {
			defenceMonsterCnt = 90f;
		}
		return defenceMonsterCnt;
	}

	public static String nullToBlank(final String s) {
		return (s == null ? "" : s);
	}

	/**
	 * Spreads heroCount shots symmetrically around angle, angleIdx apart. Odd counts put one shot
	 * on angle, and even counts sit half a step off it; four heroes at 90 with a step of 10 give
	 * 75, 85, 95 and 105. Counts outside 1 to 7 return angle unchanged, and an index past the end
	 * uses the last slot.
	 */
	public static float skillAngle(int heroCount, int heroIdx, float angle,
			float angleIdx) {
		if (heroCount == 1) {
			return angle;
		} else if (heroCount == 2) {
			if (heroIdx == 0) {
				return angle - angleIdx;
			} else {
				return angle + angleIdx;
			}
		} else if (heroCount == 3) {
			if (heroIdx == 0) {
				return angle - angleIdx;
			} else if (heroIdx == 1) {
				return angle;
			} else {
				return angle + angleIdx;
			}
		} else if (heroCount == 4) {
			if (heroIdx == 0) {
				return angle - angleIdx - (angleIdx / 2);
			} else if (heroIdx == 1) {
				return angle - (angleIdx / 2);
			} else if (heroIdx == 2) {
				return angle + (angleIdx / 2);
			} else {
				return angle + angleIdx + (angleIdx / 2);
			}
		} else if (heroCount == 5) {
			if (heroIdx == 0) {
				return angle - (angleIdx * 2);
			} else if (heroIdx == 1) {
				return angle - (angleIdx);
			} else	if (heroIdx == 2) {
				return angle;
			} else if (heroIdx == 3) {
				return angle + angleIdx;
			} else {
				return angle + (angleIdx *2);
			}
		} else if (heroCount == 6) {
			if (heroIdx == 0) {
				return angle - (angleIdx * 2) - (angleIdx / 2);
			} else if (heroIdx == 1) {
				return angle - (angleIdx) - (angleIdx / 2);
			} else if (heroIdx == 2) {
				return angle - (angleIdx / 2);
			} else if (heroIdx == 3) {
				return angle + (angleIdx / 2);
			} else if (heroIdx == 4) {
				return angle + (angleIdx) + (angleIdx / 2);
			} else {
				return angle + (angleIdx * 2) + (angleIdx / 2);
			}
		} else if (heroCount == 7) {
			if (heroIdx == 0) {
				return angle - (angleIdx * 3);
			} else if (heroIdx == 1) {
				return angle - (angleIdx * 2);
			} else if (heroIdx == 2) {
				return angle - (angleIdx);
			} else if (heroIdx == 3) {
				return angle;
			} else if (heroIdx == 4) {
				return angle + (angleIdx);
			} else if (heroIdx == 5) {
				return angle + (angleIdx * 2);
			} else {
				return angle + (angleIdx * 3);
			}
		}
		return angle;
	}

}
