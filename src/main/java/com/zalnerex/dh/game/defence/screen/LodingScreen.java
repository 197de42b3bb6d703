/*
 * Loads all game assets through Assets.manager, showing a progress bar and percentage text while
 * it runs. Once its atlas is available, a running-hero animation also moves across the screen in
 * step with the progress. The constructor resets many static GameUtils fields, initialises
 * DataManager and QuestManager, settles the language, and starts a background thread to fetch
 * server time. Each frame, render() polls the asset manager. When loading is done and server time
 * has arrived, it stores the time and switches to the prologue or main screen depending on
 * tutorial state; otherwise it shows a toast and a retry button. An exception during render shows
 * one error toast and freezes the screen.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.PoolManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;

public class LodingScreen extends ScreenAdapter {
    /**
     * Milliseconds passed to Assets.manager.update(int) each frame when isCpu is true.
     */
    private int loadUpdateTime = 10;

    /**
     * When true, loading uses the time-bounded update; when false, it uses the untimed update()
     * and also needs calc to reach 100 before leaving.
     */
    private boolean isCpu = true;
    private Image lodingBar;
    /**
     * Tracks loading progress from 0 to 1; calc holds the same value on a 0 to 100 scale.
     */
    private float percent;
    private float calc;

    /**
     * Once true, render only acts and draws the stage, and loading stops advancing.
     */
    private boolean isError = false;
    private boolean isNetwork = false;
    /**
     * Shared by the network toast and the error toast, so only the first of them ever shows.
     */
    private boolean isToast = false;
    /**
     * Written by background threads and read in render; while it stays null, render never leaves
     * this screen.
     */
    private String serverTime = null;

    private Label version;
    private Label warn;
    private Label percentText;

    ImageTextButton serverTimeBtn;
    String _language = "en";


    public Animation<TextureRegion> walkAnim;
    boolean isLodingEffect = false;
    float animationTime = 0;
    /**
     * Starts 300 units left of centre and moves up to 500 units right as percent goes from 0 to 1.
     */
    float x = Assets.WIDTH / 2 - 300;

    public LodingScreen(GdxGame gdxGame) {
        super(gdxGame);

        // Only queues the assets; the actual loading happens step by step in render.
        Assets.manager.clear();
        Assets.loadAssets();

        // 암호화 정보 아이디 맵
        GameUtils.encryptHeroId = new HashMap<>();
        GameUtils.decryptHeroId = new HashMap<>();

        // instance 생성
        DataManager dataManager = DataManager.getInstance();

        // 패키지 초기화
        try {
            // Any failure in this block prints the trace and calls Gdx.app.exit().
            dataManager.init(gdxGame.packageName);
            QuestManager.getInstance().init();
            QuestManager.getInstance().relicInit();

            _language = dataManager.getLanguage();
            // An empty stored language falls back to the device language, reduced to "ko" or "en"
            // and saved, so later starts skip this step.
            if (_language.equals("")) {

                _language = gdxGame.language;
                if (_language.equals("ko"))
                    _language = "ko";
                else _language = "en";

                dataManager.setLanguage(_language);
            }
            GameUtils.setMyBundle(_language);
            gdxGame.packageName.equals("sdefence");
        } catch (Exception ex) {
            ex.printStackTrace();
            Gdx.app.exit();
        }

        // 풀 먼저 추가
        new PoolManager();
        GameUtils.isIdle = false;

        // 초기화
        GameUtils.packageId = null;
        GameUtils.eventPackageData = null;
        GameUtils.commonOkDialog = null;
        GameUtils.progressBarDialog = null;

        GameUtils.hpProgressBarStyle = null;
        GameUtils.castleHpBar = null;
        GameUtils.castleMpBar = null;

        GameUtils.labelStyleNum1 = null;
        GameUtils.labelStyleNum2 = null;
        GameUtils.labelStyleNum3 = null;
        GameUtils.labelStyleDamageNum = null;
        GameUtils.labelStyleDefaultTextKo1 = null;
        GameUtils.labelStyleDefaultTextKo2 = null;
        GameUtils.labelStyleDefaultTextKo3 = null;
        GameUtils.labelStyleDefaultTextKo4 = null;
        GameUtils.labelStyleWorldText = null;
        GameUtils.labelStyleText = null;
        GameUtils.labelStyleTextEn1 = null;

        GameUtils.commonBarbg = null;
        GameUtils.stageBackGround = null;
        GameUtils.toastBackGround = null;

        GameUtils.monsterActorPoolArr = new Array<>(); // 몬스터 액터 보관용
        GameUtils.poolArray = new Array<>();
        GameUtils.effectStage = new Group();
        GameUtils.monsterEffect = new Group();

        GameUtils.skillPoolInfo = new HashMap<>(); // 스킬 정보 저장용
        GameUtils.baseMonsterPool = new HashMap<>();
        GameUtils.atlasMap = new HashMap<>();
        GameUtils.monsterHitInfo = new HashMap<>(); // 데미지 맞았는지여부 키값 - 몬스터 종류
        GameUtils.monsterTreasureInfo = new HashMap<>(); // 몬스터 보물

        GameUtils.playDailyTime = dataManager.getDailyRewardPlayTime(); // play 총시간
        GameUtils.dailyRewardTypeTime = 0; // 일일보상 고유 play time
        GameUtils.playTime = 0; //play time

        GameUtils.playStartTime = 0; // play start time
        GameUtils.playEndTime = 0; // play end time

        GameUtils.playGold = 0; //at gold
        GameUtils.playStone = 0; //dark stone
        GameUtils.playJewel = 0;
        GameUtils.playDwarf = 0;
        GameUtils.playScore = 0;
        GameUtils.groupMonsterDie = 0;
        GameUtils.monsterDieCnt = 0;

        GameUtils.playResultWave = 0;
        GameUtils.playResultClear = 0;
        GameUtils.playResultFail = 0;

        GameUtils.serverTime = null;
        GameUtils.beginServerTime = null;
        GameUtils.lastSaveTime = null;
        GameUtils.serverCheck = null;

        //event
        GameUtils.isEvent = false;
        GameUtils.playEventItem = 0;
        TextManager.getInstance().init();

        if (SoundManager.soundManager != null)
            SoundManager.soundManager = null;

        // The damage-number and hit-effect settings come from stored options.
        GameUtils.isHitDamage = dataManager.getOption("damage");
        GameUtils.isHitEffect = dataManager.getOption("effect");

        lodingBar = new Image(new Texture(Gdx.files.internal("image/gui/loding.png")));
        // The bar starts at zero width and grows in render up to 500; the 508 by 52 background
        // sits 4 units left and 5 below it to frame the full bar.
        lodingBar.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 10, 0, 43);
        stage.addActor(lodingBar);


        Image lodingBarbg = new Image(new Texture(Gdx.files.internal("image/gui/loding-bg.png")));
        lodingBarbg.setBounds(Assets.WIDTH / 2 - 254, Assets.HEIGHT / 2 - 15, 508, 52);
        stage.addActor(lodingBarbg);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Assets.defaultFont;
        version = new Label("Version " + gdxGame.version, labelStyle);
        version.setPosition(0, 5);
        version.setWidth(Assets.WIDTH);
        version.setAlignment(Align.center);
        stage.addActor(version);

        warn = new Label(GameUtils.getLocale().get("warn1"), labelStyle);
        warn.setPosition(0, 35);
        warn.setWidth(Assets.WIDTH);
        warn.setAlignment(Align.center);
        stage.addActor(warn);

        percentText = new Label("", labelStyle);
        // Placed just left of centre and 7.5 units above mid-height, over the bar.
        percentText.setPosition(Assets.WIDTH / 2 - 16, Assets.HEIGHT / 2 + 7.5f);
        stage.addActor(percentText);


        // 알람
        if (GameUtils.commonHelper != null)
            GameUtils.commonHelper.removeAlarm();

        // 메모리 1536 이하 기기는 언어가 ko가 아닌 경우 isCpu 를 끈다.
        if (gdxGame.totalMemory > 0 && gdxGame.totalMemory <= 1536) {
            if (!"ko".equals(gdxGame.language)) {
                isCpu = false;
            }
        }

        isError = false;

        // 네트워크 체크(서버 시간)
        isNetwork = GameUtils.commonHelper.isNetwork();
        // Without a network here, no thread starts and serverTime stays null, so the retry path
        // appears once loading finishes.
        if (isNetwork)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // serverTime is assigned before the server-check lookup, so a failure in
                        // that lookup still leaves a usable time.
                        serverTime = GameUtils.commonHelper.getCurrentTime();

                        GameUtils.serverCheck = (String) GameUtils.commonHelper.getServercheckInfo().get("a");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The camera is reset to its base position every frame before the projection is applied.
        camera.position.x = cmeraBaseX;
        camera.position.y = cmeraBaseY;

        gdxGame.batch.setProjectionMatrix(camera.combined);
        camera.update();

        if (isError) {
            stage.act(delta);
            stage.draw();
            return;
        }
        try {

            // Short-circuit evaluation means only one update call runs each frame. With isCpu
            // false, calc comes from the previous frame's progress, which can delay leaving by one
            // frame.
            if ((isCpu && Assets.manager.update(loadUpdateTime)) || (!isCpu && Assets.manager.update() && calc >= 100)) {

                if (serverTime != null) {
                    GameUtils.setServerTime(serverTime);
                    // 튜토리얼 여부
                    int isTutorial = DataManager.getInstance().getTutorial();
                    // A tutorial value of zero or less goes to PrologueScreen, and anything else
                    // goes to MainScreen.
                    if (isTutorial <= 0) {
                        gdxGame.setScreen(new PrologueScreen(gdxGame));
                    } else {
                        gdxGame.setScreen(new MainScreen(gdxGame, 'L'));
                    }
                } else {
                    // 네트워크 문제 해결..
                    if (!isToast) {
                        // The toast and button are created once, but render keeps checking
                        // serverTime every frame, so a later successful retry switches screens on
                        // the next frame.
                        isToast = true;
                        String connectNetwork = "Checking internet connection..";
                        if (_language.equals("ko"))
                            connectNetwork = "인터넷 연결 확인중..";
                        GameUtils.commonHelper.toast(connectNetwork);
                        if (serverTimeBtn == null) {
                            ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
                            buttonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
                            buttonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
                            buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
                            buttonStyle.font = Assets.defaultFont;
                            serverTimeBtn = new ImageTextButton(GameUtils.getLocaleStr("other.retry"), buttonStyle);
                            serverTimeBtn.setBounds(Assets.WIDTH / 2 - 80, Assets.HEIGHT / 2 - 100, 160, 70);
                            stage.addActor(serverTimeBtn);
                            serverTimeBtn.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    // The button stays disabled during an attempt and is enabled
                                    // again only on a fetch failure or when there is no network.
                                    // On success, render changes the screen.
                                    serverTimeBtn.setDisabled(true);
                                    isNetwork = GameUtils.commonHelper.isNetwork();
                                    if (isNetwork)
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    serverTime = GameUtils.commonHelper.getCurrentTime();
                                                } catch (Exception ex) {
                                                    // 재시도 버튼활성화
                                                    serverTimeBtn.setDisabled(false);
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    else {
                                        // 토스트
                                        serverTimeBtn.setDisabled(false);
                                        String retryString = "Internet connection is required.\nPlease try again.";
                                        if (_language.equals("ko"))
                                            retryString = "네트워크 환경이 불안정합니다.\n다시 시도해주십시오.";
                                        GameUtils.commonHelper.toast(retryString);
                                    }
                                }
                            });
                        }
                    }
                }

            } else {
                if (!isLodingEffect) {
                    // The animation is built once, as soon as the walk atlas has finished loading;
                    // until then only the bar is shown.
                    if (Assets.manager.isLoaded("image/hero/darkMage/walk.atlas")) {
                        isLodingEffect = true;
                        TextureRegion[] walkFrames = new TextureRegion[8];
                        TextureAtlas atlas = Assets.manager.get("image/hero/darkMage/walk.atlas", TextureAtlas.class);
                        for (int i = 0; i < walkFrames.length; i++) {
                            // Loads frames "Run1" to "Run8", shown for 0.15 seconds each and
                            // looped.
                            walkFrames[i] = atlas.findRegion("Run" + (i + 1));
                        }

                        walkAnim = new Animation<TextureRegion>(0.15f, walkFrames);
                    }
                } else {
                    if (walkAnim != null) {
                        gdxGame.batch.begin();
                        // For example, percent 0.5 gives x = WIDTH/2 - 300 + 250, which is WIDTH/2
                        // - 50.
                        x = Assets.WIDTH / 2 - 300 + percent * 500;
                        gdxGame.batch.draw(walkAnim.getKeyFrame(animationTime, true), x, Assets.HEIGHT / 2 + 42, 90, 86);
                        // Advanced by the frame time from Gdx.graphics rather than the delta
                        // parameter.
                        animationTime += Gdx.graphics.getDeltaTime();
                        gdxGame.batch.end();

                    }
                }
            }

            // Linear interpolation with an alpha of 1 returns the end value, so percent equals the
            // manager's current progress.
            percent = Interpolation.linear.apply(percent, Assets.manager.getProgress(), 1f);
            if (lodingBar != null) {
                // The expression reduces to percent * 500; progress of 0.42 gives a 210-unit-wide
                // bar and the text "42 %".
                lodingBar.setWidth(500 - (500 - percent * 500));
                lodingBar.invalidate();
            }

            calc = 100 - (100 - percent * 100);
            if (percentText != null) {
                percentText.setText((int) calc + " %");
            }

            stage.act(delta);
            stage.draw();
        } catch (Exception ex) {
            ex.printStackTrace();

            // Shows the error toast and sets isError only if no toast has been shown yet.
            if (!isToast) {
                isToast = true;
                String errorToast = "An error occurred (Please Restart)";
                if (_language.equals("ko"))
                    errorToast = "오류가 발생했습니다 (다시 시작하십시오)";
                GameUtils.commonHelper.toast(errorToast);
                isError = true;
            }
        }

    }
}
