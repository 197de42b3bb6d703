/*
 * Static helpers and shared state for the UI and game screens, with no instances: lazily built
 * label, progress-bar and window styles plus a per-name atlas cache; dialog helpers that build a
 * dialog once, keep it in a caller's registry or a static field, then show it and size it in
 * design coordinates; game helpers for unit creation, distances, random rolls, frame-rate scaling
 * and reward and item granting through SaveData; and time helpers built on an encrypted
 * server-time snapshot paired with the local clock. Style, drawable and dialog fields start null
 * and are filled on first use, so AssetLoader.assets must already hold the fonts, textures and
 * atlases they name. serverTimeToken and localTimeToken are written as a pair by loadServerTime or
 * fetchServerTime and read by every server-time check, while counts has to be created elsewhere
 * before incrementCount runs.
 */
package app.core;

import util2.ObjectList;
import util2.DialogRegistry;
import util2.Pools;
import util2.Clock;
import util2.TextBundle;
import util2.DataNode;

import util.HitBox;
import util.MathUtil;

import core2.Time;

import render.ShapeDrawer;

import game.hero.skill.Hero;
import game.hero.skill.SkillActorState;
import game.hero.skill.Archer;
import game.hero.skill.ArcherSkill;
import game.hero.skill.ArcherHero;
import game.hero.skill.AxeKnight;
import game.hero.skill.Berserker;
import game.hero.skill.BuffMage;
import game.hero.skill.DarkKnight;
import game.hero.skill.DarkMage;
import game.hero.skill.FireMage;
import game.hero.skill.HunterHero;
import game.hero.skill.IceMageHero;
import game.hero.skill.KnightHero;
import game.hero.skill.NinjaSkill;
import game.hero.skill.PirateSkill;
import game.hero.skill.SamuraiSkill;
import game.hero.skill.SwordsmanHero;
import game.hero.skill.VikingHero;
import game.hero.skill.WarlordHero;
import game.hero.skill.WindSkillActor;
import game.hero.skill.WizardSkillActor;

import game.skill.BallistaSkill;
import game.skill.CannonSkill;
import game.skill.Magic1Skill;
import game.skill.Magic2Skill;
import game.skill.MagmaSkill;
import game.skill.MortarSkill;
import game.skill.TeslaChainSkill;
import game.skill.TeslaMultiTargetSkill;
import game.skill.TeslaSpreadSkill;
import game.skill.TeslaStrikeSkill;

import app.pet.DemonPet;
import app.pet.FetterPet;
import app.pet.FlyingSnapperPet;
import app.pet.LightningPet;

import app.game.unit.MagicCaster;

import app.monster.AnimationSet;
import app.monster.Enemy2;

import app.effect2.MessageBanner;

import game.hiteffect.GroundExplosionEffect;

import ui.AppContext;

import app.dialog.AttendanceRewardDialog;
import ui2.BaseDialog;
import app.dialog.BoxDialog;
import app.dialog.ConfirmDialog;
import app.dialog.HeroUpgradeDialog;
import ui2.ItemSummonDialog;
import app.dialog.MessageDialog;
import app.dialog.PlayDialog;
import app.dialog.TutorialDialog;

import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.ServerClock;
import game.audio.SoundManager;

import db.QueryResult;

import sound.AudioController;
import sound.MusicController;

import gfx.Pixmap;
import gfx.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

public class UiHelper {

  /**
   * Filled once by getBlackDrawable and then shared as the stageBackground of every overlay and
   * dialog style that asks for it.
   */
  public static TextureRegionDrawable blackDrawable;

  public static TextureRegionDrawable regionDrawable;

  /**
   * Singleton used by showConfirmDialog; it lives here rather than in a caller's registry, so all
   * stages share this one instance.
   */
  public static ConfirmDialog confirmDialog;

  public static MessageDialog messageDialog;

  /**
   * Must be assigned before fetchServerTime runs, because that method calls isReady on it without
   * a null check.
   */
  public static ServerClock timeServer;

  /**
   * When non-null, pooled effects and banners are appended here as well as being added to
   * mainGroup.
   */
  public static ObjectList sceneActors;

  public static ObjectList uiActors;

  public static Group mainGroup;

  public static Group uiGroup;

  public static HashMap<String, String> stringMap;

  public static HashMap<String, String> stringTable;

  public static HashMap<String, String> stringCache;

  /**
   * Per-event sums fed by addLongTotal, which silently drops every update while this map is null.
   */
  public static HashMap<String, Long> longTotals;

  /**
   * Per-event tallies; incrementCount dereferences this directly, so it must exist before the
   * first call, while totalCount tolerates null.
   */
  public static HashMap<String, Integer> counts;

  public static HashMap<String, AnimationSet> animationSets;

  /**
   * Created on the first getAtlas call and keyed by the bare atlas name, not the full asset path.
   */
  public static HashMap<String, TextureAtlas> atlasCache;

  public static AudioController audioController;

  public static MusicController musicController;

  // ============================================================<br>
  // 섹션: 폰트/스타일
  // ============================================================<br>

  public static ProgressBar.ProgressBarStyle progressBarStyle;

  /**
   * Each label style field below starts null and is built once by its matching getter; callers
   * share that instance, so changing a property on it changes every label that uses it.
   */
  public static Label.LabelStyle headerLabelStyle;

  public static Label.LabelStyle subLabelStyle;

  public static Label.LabelStyle valueLabelStyle;

  public static Label.LabelStyle defaultLabelStyle;

  public static Label.LabelStyle boldLabelStyle;

  public static Label.LabelStyle captionLabelStyle;

  public static Label.LabelStyle hintLabelStyle;

  public static Label.LabelStyle tipLabelStyle;

  public static Label.LabelStyle numberLabelStyle;

  public static Label.LabelStyle extraLabelStyle;

  /**
   * Cached by getStatusBarBg after the first lookup in the gui atlas.
   */
  public static TextureRegion statusBarBg;

  /**
   * Three fixed entries, each a whole multiple of 3600.
   */
  public static final int[] durations = {3600, 7200, 10800};

  public static final String[] adKeys = {"goldAds", "speedAds", "treasureAds", "jewelAds"};

  /**
   * 41 entries rising by 50 from 1000 at index 0 to 3000 at index 40, so entry i equals 1000 + 50
   * * i.
   */
  public static final int[] costTable = new int[]{
      1000, 1050, 1100, 1150, 1200, 1250, 1300, 1350, 1400, 1450,
      1500, 1550, 1600, 1650, 1700, 1750, 1800, 1850, 1900, 1950,
      2000, 2050, 2100, 2150, 2200, 2250, 2300, 2350, 2400, 2450,
      2500, 2550, 2600, 2650, 2700, 2750, 2800, 2850, 2900, 2950, 3000
  };

  public static String statusText = "";

  public static String noticeText = "";

  public static boolean isIdle = false;

  public static boolean gamePaused = false;

  public static boolean gameOver = false;

  public static boolean soundEnabled = true;

  public static boolean musicEnabled = true;

  public static boolean vibrationEnabled = true;

  public static boolean pushEnabled = true;

  public static boolean effectEnabled = true;

  public static boolean autoPlay = false;

  public static boolean showTutorial = true;

  public static int currentStage = 0;

  public static float elapsed = 0f;

  public static int wave = 0;

  public static float waveTimer = 0f;

  public static int score = 0;

  public static int combo = 0;

  public static int killCount = 0;

  public static int goldCount = 0;

  public static int jewelCount = 0;

  public static int expCount = 0;

  public static long startTime = 0L;

  public static long endTime = 0L;

  public static long pauseTime = 0L;

  /**
   * Encrypted text of a server time in epoch milliseconds; readers decrypt and parse it, and null
   * means no snapshot has been stored yet.
   */
  public static String serverTimeToken = null;

  /**
   * Encrypted Clock.now() recorded together with serverTimeToken; the gap between it and the
   * current Clock.now() tells how much time has passed since the snapshot.
   */
  public static String localTimeToken = null;

  public static String nickName = null;

  public static int rankValue = 0;

  public static int maxStages = 0;

  public static int stageIndex = 0;

  public static String userId = null;

  public static boolean signedIn = false;

  public static String accountToken = null;

  public static String deviceToken = null;

  public static long saveTime = 0L;

  public static long loadTime = 0L;

  public static String appVersion = null;

  public static String latestVersion = null;

  public static TextBundle bundle = null;

  /**
   * Return array reused by every getSlotPosition call; each call overwrites both slots, so callers
   * must copy the values before calling again.
   */
  static float[] slotPositionBuffer = new float[2];

  static ShapeDrawer cachedTarget = null;

  /**
   * Scratch list for summonItem: cleared, refilled from the option table of the item's grade and
   * shuffled, then its first entries become the item's options.
   */
  static ObjectList<DataNode> sortedItems = new ObjectList<DataNode>();

  /**
   * Option keys of the item being summoned; all three slots are reset to empty strings at the
   * start of each summonItem call and then handed to SaveData and the summon dialog.
   */
  static String[] itemGrades = new String[3];

  /**
   * Values matching itemGrades slot by slot; a slot left empty means that option is absent.
   */
  static String[] itemValues = new String[3];

  /**
   * Built on first call from the font loaded at AssetLoader.damageFontPath, which the asset
   * manager must already hold.
   */
  public static Label.LabelStyle getDefaultLabelStyle() {
    if (defaultLabelStyle == null) {
      defaultLabelStyle = new Label.LabelStyle();
      defaultLabelStyle.font = AssetLoader.assets.get(AssetLoader.damageFontPath, BitmapFont.class);
    }
    return defaultLabelStyle;
  }

  /**
   * Takes AssetLoader.defaultFont directly instead of looking up a path in the asset manager.
   */
  public static Label.LabelStyle getBoldLabelStyle() {
    if (boldLabelStyle == null) {
      boldLabelStyle = new Label.LabelStyle();
      boldLabelStyle.font = AssetLoader.defaultFont;
    }
    return boldLabelStyle;
  }

  /**
   * Caption, hint and tip styles below differ only in which Korean font size path they load: 18,
   * 22 and 16.
   */
  public static Label.LabelStyle getCaptionLabelStyle() {
    if (captionLabelStyle == null) {
      captionLabelStyle = new Label.LabelStyle();
      captionLabelStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont18Path, BitmapFont.class);
    }
    return captionLabelStyle;
  }

  public static Label.LabelStyle getHintLabelStyle() {
    if (hintLabelStyle == null) {
      hintLabelStyle = new Label.LabelStyle();
      hintLabelStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
    }
    return hintLabelStyle;
  }

  public static Label.LabelStyle getTipLabelStyle() {
    if (tipLabelStyle == null) {
      tipLabelStyle = new Label.LabelStyle();
      tipLabelStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont16Path, BitmapFont.class);
    }
    return tipLabelStyle;
  }

  public static Label.LabelStyle getSubLabelStyle() {
    if (subLabelStyle == null) {
      subLabelStyle = new Label.LabelStyle();
      subLabelStyle.font = AssetLoader.assets.get(AssetLoader.font02Path, BitmapFont.class);
    }
    return subLabelStyle;
  }

  public static Label.LabelStyle getValueLabelStyle() {
    if (valueLabelStyle == null) {
      valueLabelStyle = new Label.LabelStyle();
      valueLabelStyle.font = AssetLoader.assets.get(AssetLoader.font08Path, BitmapFont.class);
    }
    return valueLabelStyle;
  }

  public static Label.LabelStyle getHeaderLabelStyle() {
    if (headerLabelStyle == null) {
      headerLabelStyle = new Label.LabelStyle();
      headerLabelStyle.font = AssetLoader.assets.get(AssetLoader.font01Path, BitmapFont.class);
    }
    return headerLabelStyle;
  }

  public static Label.LabelStyle getNumberLabelStyle() {
    if (numberLabelStyle == null) {
      numberLabelStyle = new Label.LabelStyle();
      numberLabelStyle.font = AssetLoader.assets.get(AssetLoader.worldFontPath, BitmapFont.class);
    }
    return numberLabelStyle;
  }

  public static Label.LabelStyle getExtraLabelStyle() {
    if (extraLabelStyle == null) {
      extraLabelStyle = new Label.LabelStyle();
      extraLabelStyle.font = AssetLoader.assets.get(AssetLoader.extraFontPath, BitmapFont.class);
    }
    return extraLabelStyle;
  }

  /**
   * Only background and knobAfter are set, both from textures in the asset manager and each given
   * a minimum height of 8, so layout never sizes the bar shorter than that.
   */
  public static ProgressBar.ProgressBarStyle getProgressBarStyle() {
    if (progressBarStyle == null) {
      progressBarStyle = new ProgressBar.ProgressBarStyle();
      BaseDrawable background = new TextureRegionDrawable(
          new TextureRegion(AssetLoader.assets.get(AssetLoader.progressBgPath, Texture.class)));
      BaseDrawable knobAfter = new TextureRegionDrawable(
          new TextureRegion(AssetLoader.assets.get(AssetLoader.progressKnobPath, Texture.class)));
      background.setMinHeight(8f);
      knobAfter.setMinHeight(8f);
      progressBarStyle.background = background;
      progressBarStyle.knobAfter = knobAfter;
    }
    return progressBarStyle;
  }

  /**
   * The path follows image/<name>/<name>.atlas, so getAtlas("gui") loads image/gui/gui.atlas; the
   * result is cached per name, and a null result is fetched again on the next call.
   */
  public static TextureAtlas getAtlas(String name) {
    if (atlasCache == null) {
      atlasCache = new HashMap<>();
    }

    if (atlasCache.get(name) == null) {
      atlasCache.put(name, AssetLoader.assets.get("image/" + name + "/" + name + ".atlas", TextureAtlas.class));
    }

    return atlasCache.get(name);
  }

  /**
   * Wraps the gui atlas region statusBar_bg in a new TextureRegion once and returns that same
   * region afterwards.
   */
  public static TextureRegion getStatusBarBg() {
    if (statusBarBg == null) {
      statusBarBg = new TextureRegion(getAtlas("gui").I("statusBar_bg"));
    }
    return statusBarBg;
  }

  /**
   * 다국어 번들. 없으면 한국어로 로드
   */
  public static TextBundle getBundle() {
    // Korean is loaded only when no bundle exists yet; an earlier loadBundle call with another
    // language is kept as is.
    if (bundle == null) {
      loadBundle("ko");
    }

    return bundle;
  }

  /**
   * An empty key short-circuits to "" without touching the bundle; a null key throws a
   * NullPointerException on equals.
   */
  public static String localize(String val) {
    if (val.equals(""))
      return "";
    else
      return getBundle().get(val);
  }

  /**
   * Only "ko" selects lang/bundle_ko; any other code, for example "fr", reads lang/bundle_en while
   * still passing new Locale(lang) to the bundle.
   */
  public static void loadBundle(String lang) {
    bundle = TextBundle.load(
        lang.equals("ko") ? Time.fileResolver.resolve("lang/bundle_ko") : Time.fileResolver.resolve("lang/bundle_en"),
        new Locale(lang));
  }

  public static void log(Object message) {
  }

  // ============================================================<br>
  // 섹션: 스테이터스/집계(counts, longTotals)<br>
  // ============================================================<br>

  // 카운트 증가
  public static void incrementCount(String event) {
    // The first occurrence stores 1 and later ones add 1, so two calls with "kill" leave
    // counts["kill"] at 2.
    if (counts.get(event) == null)
      counts.put(event, 1);
    else
      counts.put(event, counts.get(event) + 1);
  }

  /**
   * Same accumulate-or-insert pattern as incrementCount but adding num, e.g. calls with 30 and 12
   * leave 42.
   */
  public static void addLongTotal(String event, long num) {
    if (longTotals != null) {
      if (longTotals.get(event) == null)
        longTotals.put(event, num);
      else
        longTotals.put(event, longTotals.get(event) + num);
    }
  }

  /**
   * Sums every value in counts; a null or empty map gives 0.
   */
  public static int totalCount() {
    int totalCount = 0;
    if (counts != null) {
      for (Integer count : counts.values()) {
        totalCount = totalCount + count;
      }
    }

    return totalCount;
  }

  // ============================================================<br>
  // 섹션: 연출/이펙트<br>
  // ============================================================<br>

  public static void showFloatingText(float x, float y, int soundCode) {
    // The effect is skipped in idle mode, but the sound plays either way.
    if (!isIdle) {
      // Pooled effect placed at (x, y); it joins mainGroup and sceneActors only when each of them
      // exists.
      GroundExplosionEffect effect = Pools.obtain(GroundExplosionEffect.class);
      effect.spawnAt(x, y);

      if (mainGroup != null)
        mainGroup.addActor(effect);

      if (sceneActors != null)
        sceneActors.add(effect);
    }

    // Forwarded to playSound, which does nothing while audioController is null.
    playSound(soundCode);
  }

  /**
   * Mutates the passed Color in place and returns that same object, so it can be chained.
   */
  public static Color setBlueTint(Color color) {
    color.set(0.2f, 0.2f, 0.9f, 1f);
    return color;
  }

  /**
   * A new opaque light-gray instance on every call, safe for the caller to modify.
   */
  public static Color createGrayColor() {
    Color c = new Color();
    c.set(0.8f, 0.8f, 0.8f, 1f);
    return c;
  }

  /**
   * A 1x1 pixel of black at 50% alpha that scene2d stretches to any size; the pixmap is disposed
   * once its pixel is in the texture, and the texture stays alive for the cached drawable.
   */
  public static Drawable getBlackDrawable() {
    if (blackDrawable == null) {
      Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
      pixmap.setColor(0f, 0f, 0f, 0.5f);
      pixmap.drawPixel(0, 0);
      blackDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
      pixmap.dispose();
    }
    return blackDrawable;
  }

  /**
   * A new style object each call, but its stageBackground is the shared black drawable.
   */
  public static Window.WindowStyle createOverlayStyle() {
    Window.WindowStyle style = new Window.WindowStyle();
    style.titleFont = AssetLoader.defaultFont;
    style.stageBackground = getBlackDrawable();
    return style;
  }

  /**
   * Built once with an empty title and the dimming backdrop, then reused on every call.
   */
  public static MessageDialog getMessageDialog() {
    if (messageDialog == null) {
      Window.WindowStyle style = new Window.WindowStyle();
      style.stageBackground = getBlackDrawable();
      style.titleFont = AssetLoader.defaultFont;
      messageDialog = new MessageDialog("", style);
    }
    return messageDialog;
  }

  /**
   * Looks the dialog up under "heroDetailDialog"; on a miss it builds it, runs onBuild once and
   * registers it, so later calls only refresh its content through showHero. Bounds are applied
   * after show and cover the full design area.
   */
  public static void showHeroDetail(String heroId, DialogRegistry<String, BaseDialog> dialogs, Stage stage, String from,
                                    char heroGrade, char upgradeGrade) {
    HeroUpgradeDialog dialog = (HeroUpgradeDialog) dialogs.get("heroDetailDialog");
    if (dialog == null) {
      Window.WindowStyle windowStyle = new Window.WindowStyle();
      windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
      windowStyle.stageBackground = getBlackDrawable();
      dialog = new HeroUpgradeDialog("", windowStyle, dialogs);
      dialog.onBuild();
      dialogs.put("heroDetailDialog", dialog);
    }
    dialog.showHero(heroId, heroGrade, from, upgradeGrade);
    dialog.show(stage, null);
    dialog.setBounds(0, 0, AssetLoader.designWidth, AssetLoader.designHeight);
  }

  /**
   * Same build-once pattern under "attendanceDialog"; the 800x500 box is centred with x =
   * designWidth/2 - 400 and y = designHeight/2 - 250, e.g. a 1280x720 design area gives (240,
   * 110).
   */
  public static void showAttendanceDialog(Stage stage, DialogRegistry<String, BaseDialog> dialogs) {
    AttendanceRewardDialog dialog = (AttendanceRewardDialog) dialogs.get("attendanceDialog");
    if (dialog == null) {
      Window.WindowStyle style = new Window.WindowStyle();
      style.titleFont = AssetLoader.defaultFont;
      style.background = new TextureRegionDrawable(new TextureRegion(getAtlas("gui").I("STATUS_UI_BOARD")));
      style.stageBackground = getBlackDrawable();
      dialog = new AttendanceRewardDialog("", style);
      dialog.onBuild();
      dialogs.put("attendanceDialog", dialog);
    }
    dialog.show(stage, null);
    dialog.setBounds(AssetLoader.designWidth / 2 - 400, AssetLoader.designHeight / 2 - 250, 800, 500);
  }

  /**
   * The single instance is reconfigured on every call, so a second call replaces the listener and
   * texts of the first. Its style sets no stageBackground, so nothing dims behind it; the 500x300
   * box is centred in the design area.
   */
  public static void showConfirmDialog(Stage stage, char type, ChangeListener listener, String title, String message,
                                       String buttonText) {
    if (confirmDialog == null) {
      Window.WindowStyle style = new Window.WindowStyle();
      style.titleFont = AssetLoader.defaultFont;
      style.background = new TextureRegionDrawable(new TextureRegion(getAtlas("gui").I("UI_BOARD")));
      confirmDialog = new ConfirmDialog("", style);
    }
    confirmDialog.configure(type, listener, title, message, buttonText);
    confirmDialog.show(stage, null);
    confirmDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 150, 500, 300);
  }

  /**
   * The caller supplies an already built dialog; this only shows it and centres a 460x400 box.
   */
  public static void showBoxDialog(Stage stage, BoxDialog dialog) {
    dialog.show(stage, null);
    dialog.setBounds(AssetLoader.designWidth / 2 - 230, AssetLoader.designHeight / 2 - 200, 460, 400);
  }

  /**
   * Built once under "playDialog"; setMode runs after show on every call, and the "battle" sound
   * plays through SoundManager each time the dialog opens.
   */
  public static void showPlayDialog(AppContext context, Stage stage, DialogRegistry<String, BaseDialog> dialogs,
                                    int mode) {
    PlayDialog dialog = (PlayDialog) dialogs.get("playDialog");
    if (dialog == null) {
      Window.WindowStyle style = new Window.WindowStyle();
      style.titleFont = AssetLoader.defaultFont;
      style.background = new TextureRegionDrawable(new TextureRegion(getAtlas("gui").I("UI_board_wood")));
      style.stageBackground = getBlackDrawable();
      dialog = new PlayDialog("", style, context, dialogs);
      dialog.onBuild();
      dialogs.put("playDialog", dialog);
    }
    dialog.show(stage, null);
    dialog.setMode(mode);
    dialog.setBounds(AssetLoader.designWidth / 2 - 350, AssetLoader.designHeight / 2 - 320, 700, 600);
    SoundManager.getInstance().play("battle");
  }

  /**
   * A null registry means a fresh dialog is built on every call and never cached. Target, step and
   * type are set before show, and the dialog is returned so the caller can keep driving it.
   */
  public static TutorialDialog showTutorial(int type, int step, Stage stage, DialogRegistry<String, BaseDialog> dialogs,
                                            Actor target) {
    TutorialDialog dialog;
    if (dialogs != null)
      dialog = (TutorialDialog) dialogs.get("tutorialDialog");
    else
      dialog = null;

    if (dialog == null) {
      Window.WindowStyle style = new Window.WindowStyle();
      style.titleFont = AssetLoader.defaultFont;
      dialog = new TutorialDialog("", style, dialogs);
      if (dialogs != null)
        dialogs.put("tutorialDialog", dialog);
    }
    dialog.setTarget(target);
    dialog.setStep(step);
    dialog.setType(type);
    dialog.show(stage, null);
    dialog.setBounds(0, 0, AssetLoader.designWidth, AssetLoader.designHeight);
    return dialog;
  }

  /**
   * Unlike the other builders it neither calls onBuild nor shows the dialog; summonItem fills and
   * shows it.
   */
  public static ItemSummonDialog getItemSummonDialog(DialogRegistry<String, BaseDialog> dialogs) {
    ItemSummonDialog dialog = (ItemSummonDialog) dialogs.get("itemSummonDialog");
    if (dialog == null) {
      Window.WindowStyle style = new Window.WindowStyle();
      style.titleFont = AssetLoader.defaultFont;
      style.stageBackground = getBlackDrawable();
      dialog = new ItemSummonDialog("", style);
      dialogs.put("itemSummonDialog", dialog);
    }
    return dialog;
  }

  /**
   * i selects which number ends up in the subtitle: 'A' special, 'B' multi, 'C' crit, 'D'
   * knockback, 'E' aoe. For 'B' with multi 20 the subtitle is the localized touch.skillB.des
   * followed by "(20%)"; any other char shows a banner with empty texts.
   */
  public static void showSkillHint(char i, int multi, int special, int crit, int knockback, int aoe) {
    String name = "";
    String des = "";
    if (i == 'A') {
      name = localize("touch.skillA");
      des = localize("touch.skillA") + "(" + special + "%)";
    } else if (i == 'B') {
      name = localize("touch.skillB");
      des = localize("touch.skillB.des") + "(" + multi + "%)";
    } else if (i == 'C') {
      name = localize("touch.skillC");
      des = localize("touch.skillC") + "(" + crit + "%)";
    } else if (i == 'D') {
      name = localize("touch.skillD");
      des = knockback + " " + localize("other.recovery");
    } else if (i == 'E') {
      name = localize("touch.skillE");
      des = aoe + "% " + localize("other.recovery");
    }

    // Pooled banner shown for 2.5; like the ground effect it is added to mainGroup and sceneActors
    // only when each exists.
    MessageBanner banner = Pools.obtain(MessageBanner.class);
    banner.showMessageWithSub(name, des, 2.5f);

    if (mainGroup != null)
      mainGroup.addActor(banner);

    if (sceneActors != null)
      sceneActors.add(banner);
  }

  public static void saveRaidClear(String raid, long timecnt, int debuffLevel, boolean check, DataNode heroNode) {
    // 퀘스트 Raid사용
    QuestState.getInstance().addQuestValue('R', 1L);
    // The quest counter above is bumped before this try, so it counts even when every save below
    // fails; any exception is printed and swallowed, leaving writes already made in place.
    try {
      String encRaid = CryptoHelper.getInstance().encrypt(raid);
      String encTime = CryptoHelper.getInstance().encrypt(Long.toString(timecnt));
      // With check set, clearTime and lastClearLevel are updated together, the level as plain text
      // while the time and raid key are encrypted; otherwise only clearTime changes.
      if (check == true) {
        String encDeblevel = Integer.toString(debuffLevel);

        SaveData.getInstance().updateTwoColumns("raid", "clearTime", encTime, "lastClearLevel", encDeblevel, encRaid);
      } else
        SaveData.getInstance().updateWhere("raid", "clearTime", encTime, encRaid);

      // 레이드 경험치
      int expLimit = heroNode.getInt("limitExp");
      String encRaidExpHeroId = CryptoHelper.getInstance().encrypt(heroNode.getString("id"));
      QueryResult result = SaveData.getInstance().queryById("raidExp", "exp", encRaidExpHeroId);

      // An existing row's exp rises by one per clear until it reaches limitExp: stored 4 with a
      // limit of 5 becomes 5, and later clears leave it at 5. With no row, one is inserted holding
      // an encrypted 1.
      if (result.next()) {
        int exp = Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("exp")));
        if (exp < expLimit) {
          String encExp = CryptoHelper.getInstance().encrypt(Integer.toString(++exp));
          SaveData.getInstance().updateWhere("raidExp", "exp", encExp, encRaidExpHeroId);
        }
      } else {
        String encExp = CryptoHelper.getInstance().encrypt("1");
        StringBuffer buf = new StringBuffer();
        buf.append("insert into raidExp (id,exp) values('").append(encRaidExpHeroId).append("','").append(encExp)
            .append("')");
        SaveData.getInstance().execSql(buf.toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 슬롯 위치 계산<br>
  public static float[] getSlotPosition(int slot, boolean big, char type) {
    // Slots 0 to 12 each map to a fixed design-space point. Type 'E' moves slots 1 to 4 to x 145
    // and 120 lower, and picks different points for 5, 6 and 12; big matters only for slot 9 (y 15
    // instead of -10). Example: slot 2 with 'E' gives (145, designHeight/2 - 120). Any other slot
    // yields (0, 0).
    float x = 0;
    float y = 0;

    if (slot == 0) {
      x = 20;
      y = AssetLoader.designHeight / 2 - 15;
    } else if (slot == 1) {
      x = 125;
      y = AssetLoader.designHeight / 2 + 80;
      if (type == 'E') {
        x = 145;
        y -= 120;
      }
    } else if (slot == 2) {
      x = 125;
      y = AssetLoader.designHeight / 2;
      if (type == 'E') {
        x = 145;
        y -= 120;
      }
    } else if (slot == 3) {
      x = 125;
      y = AssetLoader.designHeight / 2 - 80;
      if (type == 'E') {
        x = 145;
        y -= 120;
      }
    } else if (slot == 4) {
      x = 125;
      y = AssetLoader.designHeight / 2 - 160;
      if (type == 'E') {
        x = 145;
        y -= 120;
      }
    } else if (slot == 5) {
      if (type == 'E') {
        x = 310;
        y = 260;
      } else {
        x = 270;
        y = 350;
      }
    } else if (slot == 6) {
      if (type == 'E') {
        x = 310;
        y = 140;
      } else {
        x = 270;
        y = 210;
      }
    } else if (slot == 7) {
      x = 95;
      y = AssetLoader.designHeight - 170;
    } else if (slot == 8) {
      x = 95;
      y = 80;
    } else if (slot == 9) {
      x = 200;
      y = big ? 15 : -10;
    } else if (slot == 10) {
      x = 20;
      y = AssetLoader.designHeight / 2 + 160;
    } else if (slot == 11) {
      x = 20;
      y = AssetLoader.designHeight / 2 - 90;
    } else if (slot == 12) {
      if (type == 'E') {
        x = 240;
        y = 200;
      } else {
        x = 260;
        y = 470;
      }
    }

    // No array is allocated; the same two-slot buffer comes back from every call.
    slotPositionBuffer[0] = x;
    slotPositionBuffer[1] = y;
    return slotPositionBuffer;
  }

  // 개수(count)만큼 gap 간격으로 가운데(center) 기준 펼친 위치
  public static float getSpreadPosition(int count, int index, float center, float gap) {
    // Positions are symmetric around center: odd counts put the middle index on center and step by
    // whole gaps, even counts step by half gaps. count 4, gap 10, center 0 gives -15, -5, 5, 15. A
    // count outside 1 to 7 returns center unchanged, and an index past the last slot gets the last
    // position.
    if (count == 1)
      return center;
    if (count == 2) {
      if (index == 0)
        return center - gap;
      return center + gap;
    }
    if (count == 3) {
      if (index == 0)
        return center - gap;
      if (index == 1)
        return center;
      return center + gap;
    }
    if (count == 4) {
      if (index == 0)
        return center - gap - gap / 2f;
      if (index == 1)
        return center - gap / 2f;
      if (index == 2)
        return center + gap / 2f;
      return center + gap + gap / 2f;
    }
    if (count == 5) {
      if (index == 0)
        return center - gap * 2f;
      if (index == 1)
        return center - gap;
      if (index == 2)
        return center;
      if (index == 3)
        return center + gap;
      return center + gap * 2f;
    }
    if (count == 6) {
      if (index == 0)
        return center - gap * 2f - gap / 2f;
      if (index == 1)
        return center - gap - gap / 2f;
      if (index == 2)
        return center - gap / 2f;
      if (index == 3)
        return center + gap / 2f;
      if (index == 4)
        return center + gap + gap / 2f;
      return center + gap * 2f + gap / 2f;
    }
    if (count == 7) {
      if (index == 0)
        return center - gap * 3f;
      if (index == 1)
        return center - gap * 2f;
      if (index == 2)
        return center - gap;
      if (index == 3)
        return center;
      if (index == 4)
        return center + gap;
      if (index == 5)
        return center + gap * 2f;
      // The seventh slot shifts center by three gaps and falls through to the shared return.
      center += gap * 3f;
    }
    return center;
  }

  /**
   * Up to 5 it adds count "star" images; above 5 it adds only count - 5 "star1" images, so 7 gives
   * two star1 icons. Zero or negative adds nothing. Images go into the table's current row, and
   * the same table is returned.
   */
  public static Table addStars(Table table, int count) {
    int i = 0;
    if (count > 5) {
      int extra = count - 5;
      for (; i < extra; i++)
        table.add(new Image(getAtlas("icon").I("star1")));
    } else {
      for (; i < count; i++)
        table.add(new Image(getAtlas("icon").I("star")));
    }
    return table;
  }

  // ============================================================<br>
  // 섹션: 플레이어/히어로 정보 접근<br>
  // ============================================================<br>

  public static Hero createUnit(String id, ObjectList<Hero> units, Group lineup, Group rightLineup) {
    // Exact ids are tested in order before the "magicScroll" prefix, so any id starting with it,
    // such as magicScroll3, becomes a MagicCaster that receives the full id. Constructors that
    // need context get lineup, rightLineup or units as written; a null id throws on equals.
    if (id.equals("bow"))
      return new Archer();
    else if (id.equals("cannon1"))
      return new CannonSkill();
    else if (id.equals("ninja"))
      return new NinjaSkill();
    else if (id.equals("archer"))
      return new ArcherSkill();
    else if (id.equals("wizard"))
      return new WizardSkillActor();
    else if (id.equals("iceMage"))
      return new IceMageHero();
    else if (id.equals("buffMage"))
      return new BuffMage(lineup);
    else if (id.equals("viking"))
      return new VikingHero();
    else if (id.equals("knight"))
      return new KnightHero();
    else if (id.equals("samurai"))
      return new SamuraiSkill();
    else if (id.equals("berserker"))
      return new Berserker(rightLineup);
    else if (id.equals("swordsman"))
      return new SwordsmanHero();
    else if (id.equals("hunter"))
      return new HunterHero();
    else if (id.equals("darkKnight"))
      return new DarkKnight(lineup, units);
    else if (id.equals("windKnight"))
      return new WindSkillActor();
    else if (id.equals("pirate"))
      return new PirateSkill(lineup);
    else if (id.equals("warlord"))
      return new WarlordHero();
    else if (id.equals("axeKnight"))
      return new AxeKnight();
    else if (id.equals("darkMage"))
      return new DarkMage();
    else if (id.equals("fireMage"))
      return new FireMage(lineup);
    else if (id.equals("gladiator"))
      return new ArcherHero();
    else if (id.equals("ballista"))
      return new BallistaSkill();
    else if (id.equals("mortar"))
      return new MortarSkill();
    else if (id.equals("magma"))
      return new MagmaSkill();
    else if (id.equals("tesla0"))
      return new TeslaChainSkill();
    else if (id.equals("tesla1"))
      return new TeslaSpreadSkill();
    else if (id.equals("tesla2"))
      return new TeslaMultiTargetSkill(lineup);
    else if (id.equals("tesla3"))
      return new TeslaStrikeSkill();
    else if (id.equals("magic1"))
      return new Magic1Skill();
    else if (id.equals("magic2"))
      return new Magic2Skill();
    else if (id.equals("pet1"))
      return new FlyingSnapperPet(units);
    else if (id.equals("pet2"))
      return new FetterPet(units);
    else if (id.equals("pet3"))
      return new LightningPet(units);
    else if (id.equals("pet4"))
      return new DemonPet(units);
    else if (id.startsWith("magicScroll"))
      return new MagicCaster(id, units);

    // Unknown ids end here, so callers have to handle a null unit.
    return null;
  }

  /**
   * True only for an enemy that is neither dead nor removed and whose x is at most designWidth, so
   * enemies positioned past the right edge of the design area are excluded.
   */
  public static boolean isAttackable(Enemy2 enemy) {
    return !enemy.dead && !enemy.removed && enemy.getX() <= AssetLoader.designWidth;
  }

  /**
   * Not cached: every call creates a new texture that the returned drawable owns, while the pixmap
   * is disposed once its pixels have been copied into that texture.
   */
  public static Drawable createSolidDrawable(int w, int h, Color color) {
    Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
    pixmap.setColor(color);
    pixmap.fill();
    TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));

    pixmap.dispose();

    return drawable;
  }

  /**
   * Four separate picks, so the first two may repeat. The fourth uses rollChance(6), true when a
   * draw between 0 and 10 is at most 6, and then takes grade 'B' instead of 'A'.
   */
  public static String[] getSkillNames() {
    String[] skills = new String[4];
    skills[0] = SaveData.getInstance().pickHeroByGrade('H', 'A').key;
    skills[1] = SaveData.getInstance().pickHeroByGrade('H', 'A').key;
    skills[2] = SaveData.getInstance().pickHeroByGrade('T', 'A').key;
    if (rollChance(6f))
      skills[3] = SaveData.getInstance().pickHeroByGrade('A', 'B').key;
    else
      skills[3] = SaveData.getInstance().pickHeroByGrade('A', 'A').key;

    return skills;
  }

  // ============================================================<br>
  // 섹션: 좌표 유틸(거리)<br>
  // ============================================================<br>

  public static float distanceToActor(Actor actor1, HitBox hBox2) {
    // Measures from actor1's position (its corner, not its centre) to the centre of hBox2: actor
    // at (0, 0) and a box at x 2, y 3, 2 wide, 2 high gives a centre of (3, 4) and a distance of
    // 5.
    return (float) Math.sqrt(
        Math.pow((hBox2.getX() + hBox2.getWidth() / 2) - actor1.getX(), 2)
            + Math.pow((hBox2.getY() + hBox2.getHeight() / 2) - actor1.getY(), 2));
  }

  /**
   * Same corner-to-centre measure as above, with actor2's bounds in place of the hit box.
   */
  public static float distanceBetweenActors(Actor actor1, Actor actor2) {
    return (float) Math.sqrt(
        Math.pow((actor2.getX() + actor2.getWidth() / 2) - actor1.getX(), 2)
            + Math.pow((actor2.getY() + actor2.getHeight() / 2) - actor1.getY(), 2));
  }

  /**
   * Uses the hero's hit box corner against the target hit box centre, so hit box positions rather
   * than actor positions decide the distance.
   */
  public static float distanceToTarget(Hero hero, Enemy2 target) {
    HitBox hBox1 = hero.hitBox;
    HitBox hBox2 = target.getHitBox();

    return (float) Math.sqrt(
        Math.pow((hBox2.getX() + hBox2.getWidth() / 2) - hBox1.getX(), 2)
            + Math.pow((hBox2.getY() + hBox2.getHeight() / 2) - hBox1.getY(), 2));
  }

  // ============================================================<br>
  // 섹션: 수학/난수/스케일(fps 기반 프레임 보정)<br>
  // ============================================================<br>

  // fps에 따라 스케일
  public static float scaleByFps(float val) {
    // Multiplies by 60 / fps so per-frame amounts keep a steady rate: at 30 fps, 2.0 becomes 4.0,
    // and at 120 fps, 2.0 becomes 1.0. A reported 0 counts as 60, so nothing divides by zero.
    int s = Time.graphics.getFramesPerSecond();
    return val * (60f / (s > 0 ? s : 60));
  }

  /**
   * Same formula and zero guard as scaleByFps.
   */
  public static float scaleByFramesPerSecond(float val) {
    int s = Time.graphics.getFramesPerSecond();
    return val * (60f / (s > 0 ? s : 60));
  }

  /**
   * Same formula and zero guard as scaleByFps.
   */
  public static float scaleByFrameRate(float val) {
    int s = Time.graphics.getFramesPerSecond();
    return val * (60f / (s > 0 ? s : 60));
  }

  /**
   * Zero or negative never succeeds; otherwise nextInt(100) gives 0 to 99 and is compared with
   * percent, so percent 100 or more always succeeds.
   */
  public static boolean rollPercent(int percent) {
    if (percent <= 0)
      return false;
    return MathUtil.random.nextInt(100) <= percent;
  }

  /**
   * Chance is on a 0 to 10 scale: rollChance(2.5f) draws between 0 and 10 and succeeds when the
   * draw is at most 2.5.
   */
  public static boolean rollChance(float chance) {
    return rollChanceInRange(chance, 0f, 10f);
  }

  /**
   * The bounds and distribution of the draw come from MathUtil.randomFloat; this only compares the
   * drawn value with chance.
   */
  public static boolean rollChanceInRange(float chance, float min, float max) {
    return MathUtil.randomFloat(min, max) <= chance;
  }

  /**
   * Each band includes its upper bound: 300 gives 70, 301 gives 71, 1500 falls in 1301 to 1600 and
   * gives 76. Anything above 5500 gives 90, and zero or negative values give 70.
   */
  public static float getRateByScore(int value) {
    if (value <= 300)
      return 70f;
    else if (value <= 400)
      return 71f;
    else if (value <= 700)
      return 72f;
    else if (value <= 1000)
      return 73f;
    else if (value <= 1300)
      return 74f;
    else if (value <= 1600)
      return 76f;
    else if (value <= 1900)
      return 77f;
    else if (value <= 2200)
      return 78f;
    else if (value <= 2500)
      return 79f;
    else if (value <= 2800)
      return 80f;
    else if (value <= 3100)
      return 81f;
    else if (value <= 3400)
      return 82f;
    else if (value <= 3700)
      return 83f;
    else if (value <= 4000)
      return 84f;
    else if (value <= 4300)
      return 85f;
    else if (value <= 4600)
      return 86f;
    else if (value <= 4900)
      return 87f;
    else if (value <= 5200)
      return 88f;
    else if (value <= 5500)
      return 89f;
    return 90f;
  }

  // ============================================================<br>
  // 섹션: 시간/날짜<br>
  // ============================================================<br>

  //한국시간
  public static long toKoreaTimeMillis(long time) {
    // 32400000 ms is nine hours; the result is time - 32400000 plus the default zone's offset at
    // that instant, so with a zero-offset zone it is nine hours earlier and with a nine-hour zone
    // it is unchanged.
    return time - (32400000 - TimeZone.getDefault().getOffset(time));
  }

  /**
   * Advances the stored server time by the local time elapsed since it was saved: server 1000000,
   * local 500000 at save, now 500600 gives 1000600.
   */
  public static long getElapsedServerTime() {
    if (serverTimeToken != null) {
      try {
        long lTime = Long
            .parseLong(CryptoHelper.getInstance().decrypt(localTimeToken));//시간을 백업했을 당시의 현재 시간

        long lastTime = Long.parseLong(CryptoHelper.getInstance().decrypt(serverTimeToken));//백업당시의 서버시간
        return lastTime + (Clock.now() - lTime);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // No snapshot, or a token that fails to decrypt or parse, yields 0.
    return 0L;
  }

  /**
   * The given text is encrypted as is, without parsing, so a value that is not a number only fails
   * later when readers parse it; a null time leaves both tokens untouched.
   */
  public static void loadServerTime(String time) {
    if (time != null) {
      try {
        serverTimeToken = CryptoHelper.getInstance().encrypt(time);
        localTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(Clock.now()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Formats and reparses with the pattern to drop finer fields: with the default yyyy-MM-dd, an
   * afternoon timestamp becomes midnight of that day in the default zone. 0 stays 0, and a failed
   * parse also returns 0.
   */
  public static long normalizeTimestamp(long timestamp, String dateFormat) {
    if (dateFormat == null)
      dateFormat = "yyyy-MM-dd";

    if (timestamp == 0) {
      return 0;
    } else {
      Date serverTime = new Date(timestamp);
      SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
      String normalizedDate = sdf.format(serverTime);
      Date resultDate = null;
      try {
        sdf = new SimpleDateFormat(dateFormat);
        resultDate = sdf.parse(normalizedDate);
      } catch (Exception e) {
      }

      if (resultDate != null) {
        return resultDate.getTime();
      }
    }

    return 0;
  }

  /**
   * Uses the default zone and locale, with a fresh SimpleDateFormat per call because that class
   * keeps mutable state.
   */
  public static String formatDate(long time, String pattern) {
    Date date = new Date(time);
    return new SimpleDateFormat(pattern).format(date);
  }

  /**
   * On a parse failure the trace is printed and the calendar still holds the current time, so
   * callers cannot tell a bad string from now.
   */
  public static Calendar parseCalendar(String date, String pattern) {
    Calendar calendar = Calendar.getInstance();
    DateFormat format = new SimpleDateFormat(pattern);
    try {
      calendar.setTime(format.parse(date));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return calendar;
  }

  // Calendar 요일 값 → 월요일로부터의 일수(일요일은 0)
  public static int getWeekdayOffset(int dayOfWeek) {
    // Calendar numbers Sunday 1 through Saturday 7, so Monday (2) maps to 1 up to Saturday (7)
    // mapping to 6, while Sunday and any out-of-range value map to 0; the result is the number of
    // days since the latest Sunday.
    int offset = 0;
    switch (dayOfWeek) {
      case 2:
        offset = 1;
        break;
      case 3:
        offset = 2;
        break;
      case 4:
        offset = 3;
        break;
      case 5:
        offset = 4;
        break;
      case 6:
        offset = 5;
        break;
      case 7:
        offset = 6;
        break;
      default:
        break;
    }
    return offset;
  }

  /**
   * Formatting to yyyyMMdd and parsing back gives midnight of that day; subtracting the offset
   * then steps back to that week's Sunday, e.g. a Wednesday (DAY_OF_WEEK 4, offset 3) moves back
   * three days.
   */
  public static Calendar getWeekStart(long time) {
    Calendar calendar = parseCalendar(formatDate(time, "yyyyMMdd"), "yyyyMMdd");
    calendar.add(Calendar.DAY_OF_YEAR, -getWeekdayOffset(calendar.get(Calendar.DAY_OF_WEEK)));
    return calendar;
  }

  /**
   * Accepts only a positive time whose formatted year text starts with "20", such as the years
   * 2000 to 2099 in the default zone; anything else, including a formatting failure, gives false.
   */
  public static boolean isValidTimestamp(long time) {
    boolean result = false;
    if (time > 0) {
      try {
        result = formatDate(time, "yyyyMMdd").startsWith("20");
      } catch (Exception e) {
      }
    }
    return result;
  }

  /**
   * Nothing happens unless timeServer reports ready. The fetch runs on a new thread that writes
   * both static tokens itself; a result that is not positive or whose year text does not start
   * with "20" keeps the old snapshot, and failures are ignored.
   */
  static public void fetchServerTime() {
    if (timeServer.isReady()) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            long serverTime = UiHelper.timeServer.fetchTime();
            if (serverTime > 0 && formatDate(serverTime, "yyyyMMdd").startsWith("20")) {
              serverTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(serverTime));
              localTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(Clock.now()));
            }
          } catch (Exception e) {
          }
        }
      }).start();
    }
  }

  /**
   * True only when the snapshot decrypts to a positive time whose year text starts with "20"; a
   * null token or any decrypt or parse failure gives false.
   */
  public static boolean hasServerTime() {
    boolean result = false;

    try {
      long serverTime = Long.parseLong(CryptoHelper.getInstance().decrypt(serverTimeToken));//백업당시의 서버시간
      String time = formatDate(serverTime, "yyyyMMdd");
      if (serverTime > 0 && time.startsWith("20")) {
        result = true;
      }
    } catch (Exception e) {
    }

    return result;
  }

  // 서버 날짜에 해당하는 이벤트 영웅("키,날짜"), 없으면 빈 문자열
  public static String getEventHero() {
    // Reads the stored server time as is, without adding elapsed local time, and matches its
    // yyyy-MM-dd text against a fixed list; a match returns a hero key and a short label joined by
    // a comma, and no snapshot or no match returns "".
    String result = "";
    if (serverTimeToken != null) {
      try {
        String date = formatDate(Long.parseLong(CryptoHelper.getInstance().decrypt(serverTimeToken)), "yyyy-MM-dd");
        if (date.equals("2024-03-30"))
          result = "swordsman,03/30";
        else if (date.equals("2024-03-31"))
          result = "darkKnight,03/31";
        else if (date.equals("2024-04-01"))
          result = "bow,04/01";
        else if (date.equals("2024-04-02"))
          result = "hunter,04/02";
        else if (date.equals("2024-04-03"))
          result = "pet4,04/03";
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  // 현재 서버 기준 날짜가 이벤트 기간(12/16 ~ 12/25)인지
  public static boolean isEventPeriod() {
    // Unlike getEventHero, this advances the snapshot by the local time elapsed since it was taken
    // before formatting, so a snapshot from an earlier day still counts once the clock reaches one
    // of the listed days. A missing token, a non-positive server time or a decrypt failure gives
    // false.
    boolean result = false;
    if (serverTimeToken != null) {
      try {
        long serverTime = Long.parseLong(CryptoHelper.getInstance().decrypt(serverTimeToken));
        if (serverTime > 0) {
          long localTime = Long.parseLong(CryptoHelper.getInstance().decrypt(localTimeToken));
          String date = formatDate(serverTime + (Clock.now() - localTime), "yyyy-MM-dd");
          if (date.equals("2024-12-16") || date.equals("2024-12-17") || date.equals("2024-12-18")
              || date.equals("2024-12-19") || date.equals("2024-12-20") || date.equals("2024-12-21")
              || date.equals("2024-12-22") || date.equals("2024-12-23") || date.equals("2024-12-24")
              || date.equals("2024-12-25"))
            result = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Upgrade number 0 is treated as 1. Cost = 5999990 + n * n * (9 + n): n = 1 gives 5999990 + 10 =
   * 6000000, and n = 2 gives 5999990 + 44 = 6000034.
   */
  public static long calculateUpgradeCost(long upgradeNumber) {
    long number = upgradeNumber == 0 ? 1 : upgradeNumber;
    return 6000000L - 10 + number * number * (9 + number);//업그레이드비용 계산식
  }

  // ============================================================<br>
  // 섹션: 리워드/보상 처리<br>
  // ============================================================<br>

  public static void applyStatBonus(SkillActorState actor, String key, String value) {
    // Each key adds value to its stat, except 'S', which cuts attackSpeed by value percent (50
    // with 10 becomes 50 - 10 * 50 / 100 = 45), 'W', which subtracts from cooldown, and 'K', which
    // raises maxHealth and sets health to the new maximum. Unknown keys change nothing, and a
    // non-numeric value throws.
    if (key.equals("A"))//공격력 증가
      actor.attackBonus = actor.attackBonus + Integer.parseInt(value);
    else if (key.equals("C"))//크리티컬 확율 증가
      actor.critChance = actor.critChance + Float.parseFloat(value);
    else if (key.equals("P"))//관통력 증가
      actor.pierceBonus = actor.pierceBonus + Integer.parseInt(value);
    else if (key.equals("S"))//스피드 증가
      actor.attackSpeed = actor.attackSpeed - Integer.parseInt(value) * actor.attackSpeed / 100f;
    else if (key.equals("K"))//생명력 증가
      actor.health = actor.maxHealth = actor.maxHealth + Integer.parseInt(value);
    else if (key.equals("W"))//쿨타임 감소
      actor.cooldown = actor.cooldown - Float.parseFloat(value);
    else if (key.equals("B"))//블럭 확율 증가
      actor.blockBonus = actor.blockBonus + Integer.parseInt(value);
  }

  /**
   * Turns a raw level into display text: customValue 3 gives "15" for A, "1.5" for C and W, "30"
   * for P, K and B, and "3" for S; any other key gives "0".
   */
  public static String formatStatValue(String key, int customValue) {
    String statValue = "0";
    if (key.equals("A"))
      statValue = Integer.toString(customValue * 5);//공격력
    else if (key.equals("C"))
      statValue = Float.toString(customValue * 0.5f);//치명타
    else if (key.equals("P") || key.equals("K") || key.equals("B"))
      statValue = Integer.toString(customValue * 10);
    else if (key.equals("W"))
      statValue = Float.toString(customValue * 0.5f);
    else if (key.equals("S"))//공격속도
      statValue = Integer.toString(customValue);

    return statValue;
  }

  public static void summonItem(DialogRegistry<String, BaseDialog> dialogs, Stage stage, char type, char grade,
                                String itemKey, String mode) {
    // Every failure inside, including a missing option table or a non-numeric item id, is printed
    // and swallowed, so nothing reaches the caller.
    try {
      DataNode item;
      // A non-empty itemKey takes that exact entry from the item table; an empty key draws an item
      // by type and grade.
      if (itemKey.length() > 0)
        item = SaveData.getInstance().getItemTable().get(itemKey);
      else
        item = SaveData.getInstance().pickItem(type, grade);

      // Clears the shared option arrays so a grade with fewer options does not carry over slots
      // from the previous item.
      for (int i = 0; i < 3; i++) {
        itemGrades[i] = "";
        itemValues[i] = "";
      }

      char itemGrade = item.getChar("itemGrade");
      // Grade 'N' items skip option rolling and are saved with three empty slots.
      if (itemGrade != 'N') {
        sortedItems.clear();
        DataNode.NodeIterator iterator = SaveData.getInstance().getOptionTable().get(String.valueOf(itemGrade))
            .iterator();
        while (iterator.hasNext()) {
          DataNode option = iterator.next();
          sortedItems.add(option);
        }
        // Shuffling before taking the first entries picks random options from the grade's table
        // without repeating any of them.
        sortedItems.shuffle();

        // 등급별 옵션 개수: M/R 1개, U 2개, L 3개
        int optionCount = itemGrade != 'M' && itemGrade != 'R' ? 0 : 1;
        if (itemGrade == 'U')
          optionCount = 2;
        if (itemGrade == 'L')
          optionCount = 3;

        for (int i = 0; i < optionCount; i++) {
          DataNode option = sortedItems.get(i);
          itemGrades[i] = option.key;
          // Each option value is a "min-max" range. For C and W a float is drawn and printed with
          // one decimal in Locale.KOREA, e.g. a range of 1.0-3.0 might give "2.4"; all other keys
          // draw a whole number in the range.
          String[] range = option.asString().split("-");
          if (!itemGrades[i].equals("C") && !itemGrades[i].equals("W"))
            itemValues[i] = Integer.toString(
                MathUtil.randomInt(Integer.parseInt(range[0]), Integer.parseInt(range[1])));
          else
            itemValues[i] = String.format(Locale.KOREA, "%.1f",
                MathUtil.randomFloat(Float.parseFloat(range[0]), Float.parseFloat(range[1])));
        }
      }

      // itemDouble stores an extra copy first with an empty mode, then clears mode so the second
      // copy, whose id is returned, is stored with an empty mode too.
      if (mode != null && mode.equals("itemDouble")) {
        SaveData.getInstance().addItem(item, itemGrades, itemValues, "");
        mode = "";
      }
      // addItem's returned id is parsed as an int for the dialog, so it has to be numeric text
      // whenever dialogs is set.
      String itemId = SaveData.getInstance().addItem(item, itemGrades, itemValues, mode);

      // With a null registry, as in every giveReward call, the item is saved but no dialog
      // appears, and stage is never used.
      if (dialogs != null) {
        ItemSummonDialog dialog = getItemSummonDialog(dialogs);
        dialog.showItem(item, Integer.parseInt(itemId), itemGrades, itemValues);
        dialog.show(stage, null);
        dialog.setBounds(AssetLoader.designWidth / 2 - 300, 0, 600, 700);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Currency types return the granted amount, 'H' returns a picked hero entry, 'I' and 'A' return
   * the summoned item node, and anything else returns null.
   */
  public static Object giveReward(DataNode reward, char mode, int level) {
    try {
      if (reward.getChar("type") == 'G' || reward.getChar("type") == 'J' || reward.getChar("type") == 'S'
          || reward.getChar("type") == 'F' || reward.getChar("type") == 'P' || reward.getChar("type") == 'O') {
        String amount = reward.getString("reward");
        int value;
        // A "min-max" amount is split, commas are stripped and a random value is drawn between the
        // two bounds: "1,000-2,500" draws between 1000 and 2500; without a dash, "1,200" gives
        // 1200.
        if (amount.indexOf("-") > -1) {
          String[] range = amount.split("-");
          value = MathUtil.randomInt(Integer.parseInt(range[0].replaceAll(",", "")),
              Integer.parseInt(range[1].replaceAll(",", "")));
        } else
          value = Integer.parseInt(amount.replaceAll(",", ""));

        if (reward.getChar("type") == 'J') {
          SaveData.getInstance().addJewel(true, value);
          HudLabels.getInstance().refreshJewel();
        } else if (reward.getChar("type") == 'S') {
          SaveData.getInstance().addStone(true, value);
          HudLabels.getInstance().refreshStone();
        } else if (reward.getChar("type") == 'F') {
          SaveData.getInstance().addFragment(true, value);
          HudLabels.getInstance().refreshFragment();
        } else if (reward.getChar("type") == 'P') {
          SaveData.getInstance().addPoint(true, value);
          HudLabels.getInstance().refreshPoint();
        } else if (reward.getChar("type") == 'O') {
          // Tickets are set directly on SaveData, with no HUD label refresh, unlike the other
          // currencies.
          int tickets = SaveData.getInstance().getTicketCount() + value;
          SaveData.getInstance().setTicketCount(tickets);
        } else {
          SaveData.getInstance().addGold(true, value);
          HudLabels.getInstance().refreshGold();
        }
        // The int is boxed into an Integer to fit the Object return type.
        return value;
      }

      // per is divided by 10 to fit rollChance's 0 to 10 scale: per 30 becomes a chance of 3, and
      // success picks grade 'B' instead of 'A'.
      if (reward.getChar("type") == 'H')
        return rollChance(reward.getFloat("per") / 10f) ? SaveData.getInstance().pickHeroByGrade('A', 'B')
            : SaveData.getInstance().pickHeroByGrade('A', 'A');

      if (reward.getChar("type") == 'I') {
        float per = reward.getFloat("per");
        // Mode 'B' draws through pickRewardItem with the given level whatever that level is; other
        // modes use pickRandomItem. Either way the item is saved through summonItem with no
        // dialog.
        if (mode == 'B') {
          if (level == 2) {
            DataNode item = SaveData.getInstance().pickRewardItem(level, per);
            summonItem(null, null, 'I', 'N', item.key, "");
            return item;
          }
          DataNode item = SaveData.getInstance().pickRewardItem(level, per);
          summonItem(null, null, 'I', 'N', item.key, "");
          return item;
        }
        DataNode item = SaveData.getInstance().pickRandomItem(level, per);
        summonItem(null, null, 'I', 'N', item.key, "");
        return item;
      }

      // Type 'A' always draws through pickRewardItem at level 1, ignoring the level argument.
      if (reward.getChar("type") == 'A') {
        float per = reward.getFloat("per");
        DataNode item = SaveData.getInstance().pickRewardItem(1, per);
        summonItem(null, null, 'I', 'N', item.key, "");
        return item;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached for unknown types and after any exception, such as an amount that is not a number.
    return null;
  }

  /**
   * A new wooden-board style object each call, sharing the cached dimming drawable.
   */
  public static Window.WindowStyle createBoardStyle() {
    Window.WindowStyle boardStyle = new Window.WindowStyle();
    boardStyle.titleFont = AssetLoader.defaultFont;
    boardStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_BOARD")));
    boardStyle.stageBackground = getBlackDrawable();
    return boardStyle;
  }

  public static String nullToEmpty(String text) {
    return text == null ? "" : text;
  }

  /**
   * Trims the text and left-pads it with zeros up to length: "42" with 5 gives "00042". Longer
   * text comes back trimmed but not cut, and null gives only zeros.
   */
  public static String padZeros(String value, int length) {
    String text = value == null ? "" : value;
    StringBuffer buf = new StringBuffer();
    String trimmed = text.trim();
    for (int i = 0; i < length - trimmed.length(); i++)
      buf.append('0');
    return buf.append(trimmed).toString();
  }

  // 값 기준 내림차순으로 정렬된 맵
  public static HashMap<DataNode, Long> sortByValueDesc(HashMap<DataNode, Long> map) {
    // Sorts the entries ascending by value and then reverses them; since the sort is stable,
    // entries with equal values come out in the reverse of their original iteration order.
    List<Map.Entry<DataNode, Long>> entries = new LinkedList<>(map.entrySet());
    Collections.sort(entries, new Comparator<Map.Entry<DataNode, Long>>() {
      @Override
      public int compare(Map.Entry<DataNode, Long> entry1, Map.Entry<DataNode, Long> entry2) {
        return entry1.getValue().compareTo(entry2.getValue());
      }
    });
    Collections.reverse(entries);
    // The returned object is a LinkedHashMap behind the HashMap type, so iteration follows the
    // sorted order.
    HashMap<DataNode, Long> sorted = new LinkedHashMap<>();
    for (Map.Entry<DataNode, Long> entry : entries)
      sorted.put(entry.getKey(), entry.getValue());
    return sorted;
  }

  /**
   * A new 16-element array each call: the first ten tiers are absolute places, the last six are
   * percentile bands.
   */
  public static String[] getRankNames() {
    String[] rankNamesTier = new String[16];
    rankNamesTier[0] = "1st";
    rankNamesTier[1] = "2nd";
    rankNamesTier[2] = "3rd";
    rankNamesTier[3] = "4~6th";
    rankNamesTier[4] = "7~10th";
    rankNamesTier[5] = "11~15th";
    rankNamesTier[6] = "16~20th";
    rankNamesTier[7] = "21~30th";
    rankNamesTier[8] = "31~40th";
    rankNamesTier[9] = "41~50th";
    rankNamesTier[10] = "1%~5%";
    rankNamesTier[11] = "6%~10%";
    rankNamesTier[12] = "11%~20%";
    rankNamesTier[13] = "21%~30%";
    rankNamesTier[14] = "31%~50%";
    rankNamesTier[15] = "51%~All";
    return rankNamesTier;
  }

  /**
   * A new 16-element array each call, with values falling from 900 at index 0 to 240 at index 15,
   * the same length as getRankNames.
   */
  public static String[] getPrimaryStageValues() {
    String[] totalValues = new String[16];
    totalValues[0] = "900";
    totalValues[1] = "840";
    totalValues[2] = "780";
    totalValues[3] = "720";
    totalValues[4] = "660";
    totalValues[5] = "600";
    totalValues[6] = "550";
    totalValues[7] = "500";
    totalValues[8] = "450";
    totalValues[9] = "400";
    totalValues[10] = "350";
    totalValues[11] = "320";
    totalValues[12] = "300";
    totalValues[13] = "280";
    totalValues[14] = "260";
    totalValues[15] = "240";
    return totalValues;
  }

  /**
   * Same 16-element layout, falling by 30 from 500 to 50.
   */
  public static String[] getSecondaryStageValues() {
    String[] totalValues = new String[16];
    totalValues[0] = "500";
    totalValues[1] = "470";
    totalValues[2] = "440";
    totalValues[3] = "410";
    totalValues[4] = "380";
    totalValues[5] = "350";
    totalValues[6] = "320";
    totalValues[7] = "290";
    totalValues[8] = "260";
    totalValues[9] = "230";
    totalValues[10] = "200";
    totalValues[11] = "170";
    totalValues[12] = "140";
    totalValues[13] = "110";
    totalValues[14] = "80";
    totalValues[15] = "50";
    return totalValues;
  }

  /**
   * Reads the field once into a local, so a controller set to null between the check and the call
   * cannot cause an NPE here.
   */
  public static void playSound(int numCode) {
    AudioController controller = UiHelper.audioController;
    if (controller != null)
      controller.play(numCode);
  }
}
