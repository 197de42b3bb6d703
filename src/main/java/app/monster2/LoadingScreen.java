/*
 * Sets up a fresh game session and shows a loading bar until the assets and a server response are
 * both ready. The constructor clears the shared static state in UiHelper, loads the save data,
 * quests and language bundle, builds the bar and labels, and may start a worker thread that reads
 * server data into serverResponse. Each call to render advances asset loading and redraws the bar
 * and percentage. Once the atlas is loaded it also draws a walking figure whose x follows the bar.
 * When loading finishes, render switches to TutorialScreen or MainScreen if serverResponse has
 * arrived; otherwise it shows a retry button that starts another read.
 */
package app.monster2;

import app.core.AssetLoader;
import app.core.UiHelper;
import core2.Time;
import engine.AppContext;
import game.audio.EffectPoolRegistry;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import gfx.Texture;
import util.Easing;
import util2.ObjectList;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;

public class LoadingScreen extends BattleScreen2 {

    /**
     * Fraction of loading shown on screen, recomputed each frame by Easing.standard from its
     * previous value and the asset progress; it sets the bar width, the percentage and animX.
     */
    private float progress;
    /**
     * progress scaled to 0..100; in the low-memory path render also waits for this to reach 100
     * before leaving the screen.
     */
    private float progressPercent;
    /**
     * Argument passed to assets.update in the needsNetwork path of render's completion check.
     */
    private int maxTicks = 10;
    /**
     * Chooses which completion rule render uses; the constructor clears it only for low-memory,
     * non-Korean devices.
     */
    private boolean needsNetwork = true;
    /**
     * Once true, render only acts and draws the stage, so loading and screen switching stop for
     * good.
     */
    private boolean loadingDone = false;
    private boolean hasNetwork = false;
    /**
     * Makes the retry message, retry button and error message happen only once.
     */
    private boolean retryShown = false;
    /**
     * Written by worker threads and read by render; while it is null, finished loading leads to
     * the retry UI instead of the next screen.
     */
    private String serverResponse = null;
    private Image loadingBar;
    private Label versionLabel;
    private Label warningLabel;
    private Label percentLabel;

    ImageTextButton retryButton;
    
    /**
     * Ends up as either "ko" or "en"; it picks the bundle and the hard-coded messages in render.
     */
    String language = "en";

    public com.badlogic.gdx.graphics.g2d.Animation<com.badlogic.gdx.graphics.g2d.TextureRegion> walkAnimation;
    /**
     * Makes sure the user clear-and-sync runnable is posted only on the first loading frame.
     */
    private boolean assetsQueued = false;
    boolean animationStarted = false;
    float animTime = 0;
    /**
     * Recomputed from progress in every frame that draws the animation, so this start value is
     * only a default.
     */
    float animX = AssetLoader.designWidth/2-300;
    
    public LoadingScreen(AppContext game) {
        super(game);
        
        AssetLoader.assets.clear();
        AssetLoader.loadAssets();
        
        UiHelper.pendingValues = new HashMap<>();
        UiHelper.savedValues = new HashMap<>();

        // Any exception from save init, quest loading or the bundle prints the trace and exits the
        // app, so later steps assume these succeeded.
        SaveData sd = SaveData.getInstance();
        try {
            sd.init(game, game.gameId);

            QuestState.getInstance().load();
            QuestState.getInstance().refreshCastleLevels();

            // An empty saved language falls back to the device language, reduced to "ko" or "en"
            // and saved so later starts skip this; for example a device language of "ja" becomes
            // "en".
            language = sd.getLanguage();
            if (language.equals("")) {
                language = game.language;
                if (language.equals("ko")) {
                	language = "ko";
                } else {
                	language = "en";
                }
                sd.setLanguage(language);
            }
            UiHelper.loadBundle(language);
            game.gameId.equals("sdefence");
        } catch (Exception e) {
            e.printStackTrace();
            Time.app.exit();
        }

        new EffectPoolRegistry();
        
        // UiHelper keeps session state in static fields, so constructing this screen sets them
        // back to null, zero or new empty containers before later screens build on them.
        UiHelper.isIdle = false;
        UiHelper.pendingTitle = null;
        UiHelper.pendingMessage = null;
        UiHelper.resultDialog = null;
        UiHelper.messageDialog = null;
        UiHelper.progressBarStyle = null;
        UiHelper.audioController = null;
        UiHelper.musicController = null;
        UiHelper.subLabelStyle = null;
        UiHelper.valueLabelStyle = null;
        UiHelper.headerLabelStyle = null;
        UiHelper.defaultLabelStyle = null;
        UiHelper.boldLabelStyle = null;
        UiHelper.captionLabelStyle = null;
        UiHelper.hintLabelStyle = null;
        UiHelper.tipLabelStyle = null;
        UiHelper.numberLabelStyle = null;
        UiHelper.infoLabelStyle = null;
        UiHelper.plainLabelStyle = null;
        UiHelper.statusBarBackground = null;
        UiHelper.blackDrawable = null;
        UiHelper.cachedDrawable = null;
        UiHelper.overlayActors = new ObjectList<>();
        UiHelper.sceneActors = new ObjectList<>();
        UiHelper.mainGroup = new Group();
        UiHelper.overlayGroup = new Group();
        UiHelper.textValues = new HashMap<>();
        UiHelper.objectCache = new HashMap<>();
        UiHelper.atlasCache = new HashMap<>();
        UiHelper.longTotals = new HashMap<>();
        UiHelper.counts = new HashMap<>();
        
        // Play time is the only counter restored from the save instead of zeroed.
        UiHelper.elapsedSeconds = sd.getDailyRewardPlayTime();
        UiHelper.killCount = 0;
        UiHelper.accumulatedDamage = 0;
        UiHelper.lastSaveTime = 0L;
        UiHelper.startTime = 0L;
        UiHelper.goldCount = 0;
        UiHelper.gemCount = 0;
        UiHelper.level = 0;
        UiHelper.wave = 0;
        UiHelper.lastSyncTime = 0L;
        UiHelper.score = 0;
        UiHelper.combo = 0;
        UiHelper.attackLevel = 0;
        UiHelper.defenseLevel = 0;
        UiHelper.speedLevel = 0;
        UiHelper.serverTimeToken = null;
        UiHelper.localTimeToken = null;
        UiHelper.lastStatus = null;
        UiHelper.playerKey = null;
        UiHelper.adsEnabled = false;
        UiHelper.currentStage = 0;
        
        HudLabels.getInstance().clearLabels();
        
        if(SoundManager.instance!=null) {
        	SoundManager.instance = null;
        }
        
        // 설정 복원
        UiHelper.vibrationEnabled = sd.isOptionOn("damage");
        UiHelper.notificationsEnabled = sd.isOptionOn("effect");

        // The bar starts with width 0 at designWidth/2-250 and render widens it to progress*500,
        // filling the 500 px span inside the 508 px background that starts 4 px further left.
        loadingBar = new Image(new Texture(Time.files
                .internal("image/gui/loding.png")));
        loadingBar.setBounds(AssetLoader.designWidth / 2 - 250,
                AssetLoader.designHeight / 2 - 10, 0, 43);
        stage.addActor(loadingBar);

        Actor loadingBg = new Image(new Texture(Time.files
                .internal("image/gui/loding-bg.png")));
        loadingBg.setBounds(AssetLoader.designWidth / 2 - 254,
                AssetLoader.designHeight / 2 - 15, 508, 52);
        stage.addActor(loadingBg);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = AssetLoader.defaultFont;

        versionLabel = new Label("Version " + game.version, style);
        versionLabel.setPosition(0, 5);
        versionLabel.setWidth(AssetLoader.designWidth);
        // Alignment 1 is libGDX's centre alignment, so the text is centred across the full design
        // width.
        versionLabel.setAlignment(1);
        stage.addActor(versionLabel);

        warningLabel = new Label(UiHelper.getBundle().get("warn1"), style);
        warningLabel.setPosition(0, 35);
        warningLabel.setWidth(AssetLoader.designWidth);
        warningLabel.setAlignment(1);
        stage.addActor(warningLabel);

        percentLabel = new Label("", style);
        percentLabel.setPosition(AssetLoader.designWidth / 2 - 16,
                AssetLoader.designHeight / 2 + 7.5f);
        stage.addActor(percentLabel);

        // Example: memoryMb 1024 with device language "en" turns needsNetwork off; 0 (not known),
        // 2048 or "ko" leaves it on.
        long memoryCheck = game.memoryMb;
        if (memoryCheck > 0 && memoryCheck <= 1536
                && !"ko".equals(game.language)) {
            needsNetwork = false;
        }

        loadingDone = false;

        // The read runs off the render thread; if it throws, serverResponse stays null and render
        // later shows the retry button.
        hasNetwork = UiHelper.user.hasPending();
        if (hasNetwork) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        serverResponse = UiHelper.user.readAll();
                        UiHelper.playerKey = "0";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void render(float delta) {
        // Clears to opaque black.
        Time.gl.glClearColor(0, 0, 0, 1);
        // 색상 버퍼 지우기
        Time.gl.glClear(16384);
        
        // The camera is put back at its start position each frame before its matrices are used.
        this.camera.position.x = cameraStartX;
        this.camera.position.y = cameraStartY;
        
        game.batch.setProjectionMatrix(camera.combined);
        this.camera.update();
        
        // Reached after the error path in the catch below, which leaves the error message on a
        // stage that is still drawn.
        if (loadingDone) {
            stage.act(delta);
            stage.draw();
            return;
        }

        try {
            if (!assetsQueued) {
                assetsQueued = true;
                // Posted once; it clears and then syncs UiHelper.user, and errors are only
                // printed.
                Time.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UiHelper.user.clearAll();
                            if (UiHelper.user != null)
                                UiHelper.user.sync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // The update call advances loading as a side effect each frame it runs. With
            // needsNetwork the branch opens when update(maxTicks) reports done; without it,
            // update() must report done and the shown percentage must also reach 100, so the bar
            // visibly completes first.
            if ((needsNetwork && AssetLoader.assets.update(maxTicks))
                    || (!needsNetwork && AssetLoader.assets.update() && progressPercent >= 100)) {
                if (serverResponse != null) {
                    UiHelper.loadServerTime(serverResponse);

                    // A tutorial step of 0 or less sends the player to TutorialScreen; any other
                    // value goes to MainScreen with mode 'L'.
                    int tutorialStep = SaveData.getInstance().getTutorial();
                    if (tutorialStep <= 0) {
                        game.setScreen(new TutorialScreen(game));
                    } else {
                        game.setScreen(new MainScreen(game, 'L'));
                    }
                } else {
                    // With loading finished but no server response, the message and retry button
                    // are set up only once; later frames pass through here doing nothing until
                    // serverResponse is set.
                    if (!retryShown) {
                        retryShown = true;
                        String msg = language.equals("ko")
                                ? "인터넷 연결 확인중.."
                                : "Checking internet connection..";
                        UiHelper.user.setName(msg);

                        if (retryButton == null) {
                            ImageTextButton.ImageTextButtonStyle btnStyle = new ImageTextButton.ImageTextButtonStyle();
                            btnStyle.up = new TextureRegionDrawable(
                                    new com.badlogic.gdx.graphics.g2d.TextureRegion(
                                            UiHelper.getAtlas("gui").I("textBtn")));
                            btnStyle.down = new TextureRegionDrawable(
                                    new com.badlogic.gdx.graphics.g2d.TextureRegion(
                                            UiHelper.getAtlas("gui").I("textBtn_down")));
                            btnStyle.disabled = new TextureRegionDrawable(
                                    new com.badlogic.gdx.graphics.g2d.TextureRegion(
                                            UiHelper.getAtlas("gui").I("textBtn_disabled")));
                            btnStyle.font = AssetLoader.defaultFont;

                            retryButton = new ImageTextButton(
                                    UiHelper.localize("other.retry"), btnStyle);
                            retryButton.setBounds(AssetLoader.designWidth / 2 - 80,
                                    AssetLoader.designHeight / 2 - 100, 160, 70);
                            stage.addActor(retryButton);

                            retryButton.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                                    // The button stays disabled while a read is in progress and is
                                    // re-enabled only on failure or when nothing is pending. A
                                    // successful read sets serverResponse, and the completion
                                    // check on a later frame then moves on.
                                    retryButton.setDisabled(true);
                                    hasNetwork = UiHelper.user.hasPending();
                                    if (hasNetwork) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    serverResponse = UiHelper.user.readAll();
                                                } catch (Exception e) {
                                                    retryButton.setDisabled(false);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    } else {
                                        retryButton.setDisabled(false);
                                        String failMsg = language.equals("ko")
                                                ? "네트워크 환경이 불안정합니다.\n다시 시도해주십시오."
                                                : "Internet connection is required.\nPlease try again.";
                                        UiHelper.user.setName(failMsg);
                                    }
                                }
                            });
                        }
                    }
                }
            } else if (!animationStarted) {
                // This branch only runs while loading is unfinished, so the figure appears once
                // its atlas has loaded and stops being drawn when loading ends.
                if (AssetLoader.assets.isLoaded("image/hero/darkMage/walk.atlas")) {
                    animationStarted = true;
                    com.badlogic.gdx.graphics.g2d.TextureRegion[] frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[8];
                    com.badlogic.gdx.graphics.g2d.TextureAtlas atlas = AssetLoader.assets.get(
                            "image/hero/darkMage/walk.atlas",
                            com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
                    // Frames come from regions "Run1" to "Run8"; at 0.15 s each the looped walk
                    // lasts 1.2 s.
                    for (int i = 0; i < 8; i++) {
                        frames[i] = atlas.I("Run" + (i + 1));
                    }
                    walkAnimation = new com.badlogic.gdx.graphics.g2d.Animation<com.badlogic.gdx.graphics.g2d.TextureRegion>(
                            0.15f, frames);
                }
            } else if (walkAnimation != null) {
            	game.batch.begin();
            	// x runs from designWidth/2-300 at progress 0 to designWidth/2+200 at progress 1;
            	// for example progress 0.5 gives designWidth/2-50, keeping the figure in step with
            	// the bar's right edge.
            	animX = AssetLoader.designWidth/2+-300;
            	animX = animX+progress*500;
                game.batch.draw(walkAnimation.getKeyFrame(animTime, true), animX, AssetLoader.designHeight/2+42, 90, 86);
                // The animation clock uses the graphics frame delta, not the delta argument.
                animTime += Time.graphics.getDeltaTime();
                game.batch.end();
            }

            progress = Easing.standard.apply(progress,
                    AssetLoader.assets.getProgress(), 1);
            if (loadingBar != null) {
                // Works out to progress*500; for example progress 0.4 gives a width of 200.
                loadingBar.setWidth(500 - (500 - progress * 500));
                loadingBar.invalidate();
            }
            // Same scaling to 0..100; the label truncates, so 99.6 shows "99 %".
            progressPercent = 100 - (100 - progress * 100);
            if (percentLabel != null)
                percentLabel.setText((int) progressPercent + " %");

            stage.act(delta);
            stage.draw();
        } catch (Exception e) {
            e.printStackTrace();
            if (!retryShown) {
                retryShown = true;
                String errMsg = language.equals("ko")
                        ? "오류가 발생했습니다 (다시 시작하십시오)"
                        : "An error occurred (Please Restart)";
                UiHelper.user.setName(errMsg);
                loadingDone = true;
            }
        }
    }

}
