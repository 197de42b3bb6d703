/*
 * Builds and runs the home village screen. show() lays out building images with invisible toggle
 * buttons over them, plus trees, a flame, butterflies, a stone actor and the summoned heroes that
 * are not in a dungeon; each button creates its dialog on first use and reopens it afterwards.
 * render() draws the background, re-sorts the hero group every frame, shows random speech bubbles
 * above heroes, and frees finished pooled effects before acting and drawing the stage. keyDown()
 * closes the topmost open dialog on back, nested dialogs first, and returns to MainScreen only
 * when nothing was open. resume() recalculates the stone actor and refreshes server time for at
 * most one open dialog.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Sort;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.etc.ButterflyActor;
import com.zalnerex.dh.game.defence.bean.etc.DwarfWorkActor;
import com.zalnerex.dh.game.defence.bean.etc.TreeActor;
import com.zalnerex.dh.game.defence.dialog.BarBuyDialog;
import com.zalnerex.dh.game.defence.dialog.DwarfWorkDialog;
import com.zalnerex.dh.game.defence.dialog.ItemSummonDialog;
import com.zalnerex.dh.game.defence.dialog.LuckyDialog;
import com.zalnerex.dh.game.defence.dialog.RelicDialog;
import com.zalnerex.dh.game.defence.dialog.SmithyDialog;
import com.zalnerex.dh.game.defence.dialog.TutorialDialog;
import com.zalnerex.dh.game.defence.effect.other.FlameActor;
import com.zalnerex.dh.game.defence.effect.other.RewardActor;
import com.zalnerex.dh.game.defence.effect.other.StoneActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.ActorComparator;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DungeonActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import com.zalnerex.dh.game.defence.utils.RewardAdsListener;

import java.util.HashMap;

/**
 * "홈" 화면
 */
public class HomeScreen extends ScreenAdapter {
    /** 백그라운드 */
    private TextureRegion backgroundRegion;
    /** 액터들이 담긴 스테이지 그룹 */
    private Group stageGroup = new Group();
    /** 던전 액터 그룹 */
    Group dungeonGroup = new Group();
    /** 드워프 다이얼로그 */
    DwarfWorkDialog dwarfDialog;
    /** 막대 구매 다이얼로그 */
    BarBuyDialog barBuyDialog;
    /** 대장간 다이얼로그 */
    SmithyDialog smithyDialog;
    /** 유물조각 다이얼로그 */
    RelicDialog relicDialog;
    /** 행운 다이얼로그 */
    LuckyDialog luckyDialog;
    /** 캐릭터별 메세지 ARRAY */
    private Array<String> heroAiMsgArr = new Array<>();
    /** 캐릭터별 메세지 액터 */
    private ImageTextButton heroAiMsg = null;
    /** 나가기 다이얼로그 */
    Dialog exitDialog;
    /** 던전 */
    DungeonActor dungeonActor;
    /** 돌 */
    private StoneActor stoneActor;
    /** 캐릭터별 메세지 ARRAY 개수 */
    final int heroAiMsgCnt = 16;
    /** 캐릭터별 메세지 경과시간 */
    float heroAiMsgTime = 0f;
    /** 캐릭터별 메세지 시작되는 랜덤시간 */
    float heroAiMsgRantomTime = 0f;
    /** 캐릭터별 메세지 보여지는 시간 */
    float heroAiMsgShowTime = 0f;
    /** 캐릭터별 메세지 사용 여부 */
    boolean isHeroAiMsg = false;
    /** 보여지는 HeroActor */
    HeroActor heroAi = null;
    /** 리워드 광고 리스너 */
    private RewardAdsListener rewardAdsListener;
    /** 드워프 ARRAY */
    private Array<DwarfWorkActor> dwarfArr;
    /** 튜토리얼 다이얼로그 */
    TutorialDialog tutorialDialog;

    /**
     * 생성자, 파라미터로 리워드 광고 리스너를 받는다.
     * @param gdxGame GdxGame
     * @param rewardAdsListener RewardAdsListener
     */
    public HomeScreen(GdxGame gdxGame, RewardAdsListener rewardAdsListener) {
        // Passes the game to the ScreenAdapter base and keeps the ad listener, so the relic dialog
        // created later in show() can receive it.
        super(gdxGame);
        this.rewardAdsListener = rewardAdsListener;

        // commonScreenRefresh is inherited from ScreenAdapter and runs once per construction,
        // before show() builds any actors.
        commonScreenRefresh();
    }

    /**
     * Rebuilds the whole scene each time the screen is shown. The dialog fields live on the
     * instance, so a dialog created on an earlier visit is reused. Actors are added to the stage
     * in a fixed order, which is also their draw order: buildings and trees first, then the hero
     * group, then effectStage, then the mine, its button and the butterflies.
     */
    @Override
    public void show() {
        super.show();

        backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg");
        // Created before any hero is placed because render() sorts stageGroup with it on every
        // frame.
        actorComparator = new ActorComparator();

        topMenu();

        // 건물 버튼 공용 스타일
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        // One style object is shared by all building buttons. checked reuses the down drawable, so
        // a toggled button keeps its pressed look.
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("panel2")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("panel1")));
        buttonStyle.checked = buttonStyle.down;

        // 타운 홀 버튼 클릭 시 -> BarBuyDialog 팝업 표출
        Image barImage = new Image(GameUtils.getAtlas("gui").findRegion("town_hall"));
        barImage.setPosition(Assets.WIDTH / 2 - 410, Assets.HEIGHT / 2 - 20);
        stage.addActor(barImage);
        ImageButton barBuyIm = new ImageButton(buttonStyle);
        barBuyIm.setPosition(barImage.getX() + 50, barImage.getY() + 50);
        barBuyIm.setTouchable(Touchable.enabled);
        stage.addActor(barBuyIm);
        // ChangeListener fires on both check and uncheck. Only the change to checked opens the
        // dialog, so unchecking the button does nothing here.
        barBuyIm.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)event.getTarget();

                if (button.isChecked()) {
                    // If server time is missing, or GameUtils.isServerTimeCheck() rejects it, a
                    // connection toast is shown instead of the dialog. The toast also goes into
                    // poolArray, so render() frees it and takes it off effectStage once it reports
                    // complete.
                    if (GameUtils.serverTime == null) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.connection"));
                        GameUtils.effectStage.addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    }
                    else {
                        if (!GameUtils.isServerTimeCheck()) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.connection"));
                            GameUtils.effectStage.addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                        }
                        else {
                            // The dwarf dialog and this one are kept apart: opening either hides
                            // the other if it is on a stage.
                            if (dwarfDialog != null) {
                                if (dwarfDialog.getStage() != null) {
                                    dwarfDialog.hide(null);
                                }
                            }

                            // Created on the first click only and reused afterwards; the
                            // triggering button is handed to the dialog with the style.
                            if (barBuyDialog == null) {
                                Window.WindowStyle style = new Window.WindowStyle();
                                style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                style.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2")));
                                style.stageBackground = GameUtils.stageBackGround();
                                barBuyDialog = new BarBuyDialog("", style, button);
                            }

                            barBuyDialog.show(stage, null);
                            // Dialog.show packs and centres the window, so setBounds must come
                            // after it to impose the fixed 700x380 box starting at y 170.
                            barBuyDialog.setBounds(Assets.WIDTH / 2 - 350, 170, 700, 380);
                        }
                    }
                }
            }
        });

        // 워크샵 버튼 클릭 시 -> SmithyDialog 팝업 표출
        Image smithyImage = new Image(GameUtils.getAtlas("gui").findRegion("workshop"));
        smithyImage.setPosition(15, Assets.HEIGHT / 2 - 130);
        stage.addActor(smithyImage);
        ImageButton smithyBuyIm = new ImageButton(buttonStyle);
        smithyBuyIm.setPosition(smithyImage.getX() + 60, smithyImage.getY() + 65);
        smithyBuyIm.setTouchable(Touchable.enabled);
        stage.addActor(smithyBuyIm);
        smithyBuyIm.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Same server check and dwarf-dialog hiding as the town hall button.
                ImageButton button = (ImageButton)event.getTarget();

                if (button.isChecked()) {
                    if (GameUtils.serverTime == null) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.connection"));
                        GameUtils.effectStage.addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    }
                    else {
                        if (!GameUtils.isServerTimeCheck()) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.connection"));
                            GameUtils.effectStage.addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                        }
                        else {
                            if (dwarfDialog != null) {
                                if (dwarfDialog.getStage() != null) {
                                    dwarfDialog.hide(null);
                                }
                            }

                            if (smithyDialog == null) {
                                Window.WindowStyle style = new Window.WindowStyle();
                                style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                                style.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_large")));
                                style.stageBackground = GameUtils.stageBackGround();
                                smithyDialog = new SmithyDialog("", style, button);
                            }

                            // Unlike the town hall button, the smithy, relic and lucky buttons
                            // play the click sound before opening.
                            SoundManager.getInstance().playSoundUiClick();

                            // refresh runs before show on every opening, not only at creation, so
                            // the dialog content is current each time.
                            smithyDialog.refresh();
                            smithyDialog.show(stage, null);
                            smithyDialog.setBounds(Assets.WIDTH / 2 - 300, Assets.HEIGHT / 2 - 225, 600, 450);
                        }
                    }
                }
            }
        });

        // 나무 추가
        TreeActor homeTree1 = new TreeActor(120, Assets.HEIGHT / 2 + 65, "tree2");
        stage.addActor(homeTree1);
        // 나무 추가
        TreeActor homeTree2 = new TreeActor(450, Assets.HEIGHT / 2 + 20, "tree4");
        stage.addActor(homeTree2);

        // 첫번째 돌 좌표
        float stoneX1 = Assets.WIDTH / 2 + 160;
        float stoneY1 = Assets.HEIGHT / 2 + 80;

        // 두번째 돌 좌표
        float stoneX2 = Assets.WIDTH / 2 + 150;
        float stoneY2 = Assets.HEIGHT / 2 - 70;

        // 타워 좌표
        float myTowerX = Assets.WIDTH - 215;
        float myTowerY = Assets.HEIGHT / 2 - 20;

        // 타워 추가
        Image myTowerImage = new Image(GameUtils.getAtlas("gui").findRegion("tower"));
        myTowerImage.setPosition(myTowerX, myTowerY);
        stage.addActor(myTowerImage);

        // 첫번째 돌 추가
        Image rightStoneImage = new Image(GameUtils.getAtlas("gui").findRegion("stones"));
        rightStoneImage.setPosition(stoneX1, stoneY1);
        stage.addActor(rightStoneImage);

        // 두번째 돌 추가
        Image bottomStoneImage = new Image(GameUtils.getAtlas("gui").findRegion("stones"));
        bottomStoneImage.setPosition(stoneX2, stoneY2);
        stage.addActor(bottomStoneImage);

        dwarfArr = new Array<DwarfWorkActor>();

        // 타워 위에 StoneActor 추가
        stoneActor = new StoneActor(gdxGame);
        // Placed 70 left of the tower's horizontal centre and 10 above its top. It also receives
        // the tower and both stone-pile coordinates, the still-empty dwarfArr, and stageGroup, the
        // same group the heroes are added to below.
        stoneActor.init(myTowerImage.getX() + (myTowerImage.getWidth() / 2) - 70, myTowerImage.getY() + myTowerImage.getHeight() + 10,
                myTowerX, myTowerY, stoneX1, stoneY1, stoneX2, stoneY2, dwarfArr, stageGroup);
        // 스테이지에 추가 및 계산 진행
        stage.addActor(stoneActor);
        // calcStone runs only after the actor is on the stage; resume() repeats it when the app
        // returns.
        stoneActor.calcStone();

        // 타워 버튼 클릭 시 -> DwarfWorkDialog 팝업 표출
        ImageButton myTowerButton = new ImageButton(buttonStyle);
        myTowerButton.setPosition(myTowerX + 65, myTowerY + 75);
        myTowerButton.setTouchable(Touchable.enabled);
        stage.addActor(myTowerButton);
        myTowerButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)event.getTarget();

                // Opening the dwarf dialog hides the bar buy dialog; the other openers in this
                // method hide the dwarf dialog instead.
                if (button.isChecked()) {
                    if (barBuyDialog != null) {
                        if (barBuyDialog.getStage() != null) {
                            barBuyDialog.hide(null);
                        }
                    }

                    if (dwarfDialog == null) {
                        // Unlike the other dialogs, this style gets no stageBackground, and the
                        // dialog also receives stoneActor. init runs once at creation and refresh
                        // runs on every opening.
                        Window.WindowStyle style = new Window.WindowStyle();
                        style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        style.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_large")));
                        dwarfDialog = new DwarfWorkDialog(GameUtils.getLocale().get("hero.dwarf"), style, button, stoneActor);
                        dwarfDialog.init();
                    }

                    dwarfDialog.refresh();
                    dwarfDialog.show(stage, null);
                    // Fixed at x 680, y 0, size 600x660, rather than being centred on the screen
                    // like the others.
                    dwarfDialog.setBounds(680, 0, 600, 660);
                }
            }
        });

        // 제단 추가
        Image relickiImage = new Image(GameUtils.getAtlas("gui").findRegion("altar"));
        relickiImage.setPosition(Assets.WIDTH - 200, 80);
        stage.addActor(relickiImage);
        // 제단 버튼 클릭 시 RelicDialog 팝업 표출
        ImageButton relicButton = new ImageButton(buttonStyle);
        relicButton.setPosition(relickiImage.getX() + 66, relickiImage.getY() + 70);
        relicButton.setTouchable(Touchable.enabled);
        stage.addActor(relicButton);
        relicButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)event.getTarget();

                if (button.isChecked()) {
                    if (dwarfDialog != null) {
                        if (dwarfDialog.getStage() != null) {
                            dwarfDialog.hide(null);
                        }
                    }

                    if (relicDialog == null) {
                        Window.WindowStyle style = new Window.WindowStyle();
                        style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        style.stageBackground = GameUtils.stageBackGround();
                        relicDialog = new RelicDialog("", style, button, rewardAdsListener);
                        relicDialog.init();
                    }

                    SoundManager.getInstance().playSoundUiClick();

                    relicDialog.refresh();

                    // If refreshing server time throws, a retry toast is shown and the method
                    // returns before the dialog is shown. Here, unlike the other toasts,
                    // effectStage and poolArray are null-checked.
                    try {
                        relicDialog.serverTimeRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();

                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.again"));
                        if (GameUtils.effectStage != null) {
                            GameUtils.effectStage.addActor(toastMessage);
                        }
                        if (GameUtils.poolArray != null) {
                            GameUtils.poolArray.add(toastMessage);
                        }

                        return;
                    }

                    relicDialog.show(stage, null);
                    relicDialog.setBounds(Assets.WIDTH / 2 - 500, Assets.HEIGHT / 2 - 330, 1000, 600);
                }
            }
        });

        // 방앗간 추가
        Image millImage = new Image(GameUtils.getAtlas("gui").findRegion("sawmill"));
        millImage.setPosition(20, 60);
        stage.addActor(millImage);

        // 보상 액터 추가
        RewardActor rewardActor = new RewardActor();
        // Placed at fixed coordinates near the sawmill, before the button, so the button is drawn
        // above it.
        rewardActor.init(75, 167, 'G');
        stage.addActor(rewardActor);

        // 방앗간 클릭하면 -> LuckyDialog 표출
        ImageButton luckyButton = new ImageButton(buttonStyle);
        luckyButton.setPosition(millImage.getX() + 47, millImage.getY() + 100);
        luckyButton.setTouchable(Touchable.enabled);
        stage.addActor(luckyButton);
        // Uses ClickListener, so it reacts to every click instead of to checked changes. The
        // server checks run before the event target is read.
        luckyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (GameUtils.serverTime == null) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.connection"));
                    GameUtils.effectStage.addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                }
                else {
                    if (!GameUtils.isServerTimeCheck()) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.connection"));
                        GameUtils.effectStage.addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                    }
                    else {
                        ImageButton button = (ImageButton)event.getTarget();

                        if (luckyDialog == null) {
                            Window.WindowStyle style = new Window.WindowStyle();
                            style.titleFont = Assets.defaultFont;
                            style.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board1")));
                            style.stageBackground = GameUtils.stageBackGround();
                            luckyDialog = new LuckyDialog("", style, button);
                            luckyDialog.init();
                        }

                        SoundManager.getInstance().playSoundUiClick();

                        luckyDialog.refresh();
                        luckyDialog.show(stage, null);
                        luckyDialog.setBounds(Assets.WIDTH / 2 - 300, Assets.HEIGHT / 2 - 225, 600, 450);
                    }
                }
            }
        });

        // AI 캐릭터 랜덤 위치 추가하기 위한 ARRAY
        Array<Vector2> aiPositionArr = new Array<Vector2>();
        // Ten candidate spots for heroes 3 to 12. Each MathUtils.random(int,int) call is inclusive
        // at both ends; for example, the first spot lies 145 to 150 left of the centre at a height
        // of 100 to 120. Shuffling makes the order in which heroes take these spots random.
        aiPositionArr.add(new Vector2(MathUtils.random(Assets.WIDTH / 2 - 150, Assets.WIDTH / 2 - 145), MathUtils.random(100, 120))); 	// 왼쪽 아래, 왼쪽 위
        aiPositionArr.add(new Vector2(MathUtils.random(Assets.WIDTH / 2 - 145, Assets.WIDTH / 2 - 140), MathUtils.random(170, 310))); 	// 왼쪽 아래, 왼쪽 위
        aiPositionArr.add(new Vector2(Assets.WIDTH / 2 - 20, MathUtils.random(100, 120))); 			// 아래쪽 아래,
        aiPositionArr.add(new Vector2(MathUtils.random(Assets.WIDTH / 2 - 30, Assets.WIDTH / 2), MathUtils.random(170, 270))); 			// 아래쪽 아래, 중간
        aiPositionArr.add(new Vector2(Assets.WIDTH / 2 + 80, MathUtils.random(100, 120))); 			// 아래쪽 아래,
        aiPositionArr.add(new Vector2(MathUtils.random(Assets.WIDTH / 2 + 80, Assets.WIDTH / 2 + 100), MathUtils.random(170, 210))); 			// 아래쪽 아래, 중간
        aiPositionArr.add(new Vector2(Assets.WIDTH / 2 + 200, MathUtils.random(100, 120))); 			// 아래쪽 아래,
        aiPositionArr.add(new Vector2(MathUtils.random(Assets.WIDTH / 2 + 190, Assets.WIDTH / 2 + 220), MathUtils.random(170, 210))); 			// 아래쪽 아래, 중간
        aiPositionArr.add(new Vector2(MathUtils.random(Assets.WIDTH / 2 + 300, Assets.WIDTH / 2 + 320), MathUtils.random(100, 120)));	// 오른쪽 아래, 오른쪽 아래
        aiPositionArr.add(new Vector2(MathUtils.random(Assets.WIDTH / 2 + 300, Assets.WIDTH / 2 + 325), MathUtils.random(170, 230)));			// 오른쪽 아래, 오른쪽 위
        aiPositionArr.shuffle();

        // 불 추가
        FlameActor flameActor = new FlameActor();
        flameActor.setPosition(Assets.WIDTH / 2 - 400, 130);
        stage.addActor(flameActor);

        // AI 캐릭터 랜덤 위치 추가
        int aiPosition = 0;

        // 소환되어 있고 던전에 없는 HERO ARRAY
        Array<String> heroIdArr = new Array<String>();

        // The same EncryptUtils singleton encrypts the query value and decrypts each returned id.
        EncryptUtils encryptUtils = EncryptUtils.getInstance();
        HashMap<String, String> parameterMap = new HashMap<>();
        try {
            // The map values are condition fragments keyed by column. The column named by
            // DataManager.getBatch() must be empty, isCall must equal the AES form of Y, and
            // isDungeon must not be Y. This selects summoned heroes that are outside a dungeon.
            parameterMap.put(DataManager.getInstance().getBatch(), "= '' ");
            parameterMap.put("isCall", "= '" + encryptUtils.encryptAES("Y") + "'");
            parameterMap.put("isDungeon", "!= 'Y'");

            DatabaseCursor databaseCursor = DataManager.getInstance().getHeroInfo(parameterMap, null);
            while (databaseCursor.next()) {
                String heroId = encryptUtils.decryptAES(databaseCursor.getString("id"));
                // Rows are filtered again by the heroType in each hero's JSON; only ids of type H
                // are kept for display.
                char heroType = DataManager.getInstance().getHeroJson(heroId).getChar("heroType");

                if (heroType == 'H') {		// 타입 (히어로)
                    heroIdArr.add(heroId);
                }
            }

            // 랜덤으로 표출하기 위해 SHUFFLE
            heroIdArr.shuffle();

            // The slot depends on the shuffled index. Index 0 stands 60 left of the flame. Indexes
            // 1 and 2 stand 120 right of it, at +60 and -30 in y. Indexes 3 to 12 take
            // aiPositionArr entries 0 to 9 in order. Index 13 and later get a random point between
            // half the width minus 200 and the width minus 260, at a height of 70 to 190. With 14
            // heroes, only the last one is placed at random.
            for (int i = 0; i < heroIdArr.size; i++) {
                String heroId = heroIdArr.get(i);

                boolean isWay = false;
                float aiX, aiY;	// 캐릭터 x,y 좌표

                // 첫번째 캐릭터는 flame 왼쪽에 나오게 함
                if (i == 0) {
                    aiX = flameActor.getX() - 60;
                    aiY = flameActor.getY();
                    isWay = true;
                }
                // 2, 3번째 캐릭터는 flame 오른쪽에 나오게 함
                else if (i == 1) {
                    aiX = flameActor.getX() + 120;
                    aiY = flameActor.getY() + 60;
                    isWay = false;
                }
                else if (i == 2) {
                    aiX = flameActor.getX() + 120;
                    aiY = flameActor.getY() - 30;
                    isWay = false;
                }
                else {
                    // 13번째 이후 캐릭터는 랜덤 위치에서 나오게 함
                    if (i > 12) {
                        aiX = MathUtils.random(Assets.WIDTH/2 - 200, Assets.WIDTH-260);
                        aiY = MathUtils.random(70, 190);
                    }
                    else {
                        Vector2 bannerPosition = aiPositionArr.get(aiPosition);
                        aiPosition++;

                        aiX = bannerPosition.x;
                        aiY = bannerPosition.y;
                    }

                    // 좌우 랜덤 적용
                    if (MathUtils.randomBoolean()) {
                        isWay = true;
                    }
                }

                HeroActor heroActor = GameUtils.getHeroActor(heroId, null, null, null);
                heroActor.isWay = isWay;
                heroActor.isAi = true;
                // rectAi is a 100x100 box starting 25 left of and 25 below the hero's spot. It and
                // setRectActor are set up before init(), which receives the same spot. The auto
                // attack cooldown is rolled inclusively between 6 and 12.
                heroActor.rectAi = new Rectangle();
                heroActor.setRectActor();
                heroActor.attackAutoCooldownTime = MathUtils.random(6, 12);

                heroActor.rectAi.set(aiX-25, aiY-25, 100, 100);
                heroActor.init(aiX, aiY, heroId, null);
                stageGroup.addActor(heroActor);
            }
        }
        catch (Exception e) {
            // Any failure in the query, decryption or hero creation stops placement. Heroes
            // already added stay, and the rest of show() still runs.
            e.printStackTrace();
        }

        // stageGroup is added after the buildings so heroes draw over them, and effectStage is
        // added after it so toasts and bubbles draw over heroes.
        stage.addActor(stageGroup);

        // common 액터 추가
        stage.addActor(GameUtils.effectStage);

        // 캐릭터별 메세지
        for (int i = 0; i < heroAiMsgCnt; i++) {
            // Each key is hero.ai.msg followed by i+1 passed through fillZeroString with width 3,
            // giving heroAiMsgCnt keys in order.
            String pivot = GameUtils.fillZeroString(Integer.toString((i+1)), 3);
            heroAiMsgArr.add(GameUtils.getLocale().get("hero.ai.msg" + pivot));
        }
        // The first bubble waits 3 to 10 seconds; render() rolls 7 to 16 seconds for each later
        // one.
        heroAiMsgRantomTime = MathUtils.random(3, 10);
        ImageTextButton.ImageTextButtonStyle imageButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        imageButtonStyle.font = Assets.manager.get(Assets.font_05, BitmapFont.class);
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("msg_box")));
        // A single bubble actor is reused for every message. render() only changes its text and
        // position and adds it to or removes it from effectStage.
        heroAiMsg = new ImageTextButton("", imageButtonStyle);
        heroAiMsg.getLabelCell().padBottom(10);
        heroAiMsg.setSize(300, 44);

        // 던전
        Image dungeonImage = new Image(GameUtils.getAtlas("gui").findRegion("mine"));
        dungeonImage.setPosition(Assets.WIDTH / 2 - 20, Assets.HEIGHT / 2 + 50);
        // The mine image ignores touches, so clicks reach the invisible button placed over it.
        dungeonImage.setTouchable(Touchable.disabled);
        stage.addActor(dungeonImage);
        ImageButton dungeonButton = new ImageButton(buttonStyle);
        dungeonButton.setPosition(dungeonImage.getX() + 40, dungeonImage.getY() + 20);
        dungeonButton.setTouchable(Touchable.enabled);
        stage.addActor(dungeonButton);
        dungeonButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)event.getTarget();

                if (button.isChecked()) {
                    if (dwarfDialog != null) {
                        if (dwarfDialog.getStage() != null) {
                            dwarfDialog.hide(null);
                        }
                    }

                    // DungeonActor is created once with the shared dungeonGroup, but init() runs
                    // on every opening. Adding both again moves them to the end of the stage, so
                    // they lie above everything else.
                    if (dungeonActor == null) {
                        dungeonActor = new DungeonActor(button, dungeonGroup);
                        dungeonActor.setBounds(0, 0, Assets.WIDTH, Assets.HEIGHT);
                    }

                    dungeonActor.init();
                    stage.addActor(dungeonActor);
                    stage.addActor(dungeonGroup);
                }
            }
        });

        // ETC
        ButterflyActor butterflyActor1 = new ButterflyActor("butterfly1");
        butterflyActor1.init();
        stage.addActor(butterflyActor1);
        ButterflyActor butterflyActor2 = new ButterflyActor("butterfly2");
        butterflyActor2.init();
        stage.addActor(butterflyActor2);
        ButterflyActor butterflyActor3 = new ButterflyActor("butterfly3");
        butterflyActor3.init();
        stage.addActor(butterflyActor3);


        // The step is read before nextTutorial(5), so showTutorialDialog receives the old value 4.
        // Ads are considered only when that tutorial step is not being shown.
        int tutorial = DataManager.getInstance().getTutorial();
        if (tutorial == 4) {
            DataManager.getInstance().nextTutorial(5);

            // 튜토리얼 표시
            tutorialDialog = GameUtils.showTutorialDialog(0, tutorial, stage, null, stoneActor);
        }
        else {
            if (DataManager.getInstance().isShowAds()) {
                GameUtils.commonHelper.showAds(true);
            }
        }
    }

    /**
     * Each frame draws the background with the game batch, then reorders the hero group and runs
     * its bubbles, then releases finished pooled actors. Last it acts and draws the stage, so
     * stage actors sit on top of the background. fps() is inherited.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        gdxGame.batch.begin();

        // 백그라운드 그리기
        gdxGame.batch.draw(backgroundRegion, 0, 0);

        gdxGame.batch.end();

        Array<Actor> actorArr = stageGroup.getChildren();

        if (actorArr.size > 0) {
            // Sorting the children array in place changes the order in which the Group draws them,
            // so stacking follows ActorComparator; this is redone every frame.
            Sort.instance().sort(actorArr, actorComparator);

            // 캐릭터별 메세지 경과시간 증가
            if (!isHeroAiMsg) {
                heroAiMsgTime += delta;
            }
            if (heroAiMsgTime >= heroAiMsgRantomTime) {
                heroAiMsgTime = 0;
                heroAiMsgRantomTime = MathUtils.random(7, 16);

                // MathUtils.random(15) is inclusive, giving indices 0 to 15 over the 16 loaded
                // messages.
                String heroAiMsgStr = heroAiMsgArr.get(MathUtils.random(heroAiMsgCnt-1));
                // 캐릭터별 메세지 설정
                Actor actor = actorArr.get(MathUtils.random(actorArr.size - 1));
                if (actor instanceof HeroActor) {
                    heroAi = (HeroActor)actor;

                    heroAiMsg.setText(heroAiMsgStr);
                    heroAiMsg.setPosition(heroAi.getX() + (heroAi.getWidth() / 2) - 200, heroAi.getY() + heroAi.getHeight() - 2);
                    if (GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(heroAiMsg);
                    }
                    isHeroAiMsg = true;
                }
            }

            // 캐릭터별 말풍선 보이는 시간 증가
            if (isHeroAiMsg) {
                heroAiMsgShowTime += delta;

                if (heroAi != null) {
                    heroAiMsg.setPosition(heroAi.getX() + (heroAi.getWidth() / 2) - 150, heroAi.getY() + heroAi.getHeight() - 2);
                }

                // 5초 후 시간 초기화
                if (heroAiMsgShowTime >= 5f) {
                    isHeroAiMsg = false;
                    heroAiMsgShowTime = 0;
                    if (GameUtils.effectStage != null) {
                        GameUtils.effectStage.removeActor(heroAiMsg);
                    }
                    heroAi = null;
                }
            }
        }

        if (GameUtils.poolArray != null) {
            // Walks poolArray from the end, so removeIndex does not shift entries that have not
            // been visited yet. Each complete item is returned to Pools, taken off effectStage if
            // it is an Actor, then dropped from the list. Every element is cast to ActorPool, so
            // only such objects may be added to poolArray.
            for (int i = GameUtils.poolArray.size; --i >= 0;) {
                ActorPool actor = (ActorPool) GameUtils.poolArray.get(i);
                if (actor.isComplete()) {
                    Pools.free(actor);
                    if (actor instanceof Actor && GameUtils.effectStage != null) {
                        GameUtils.effectStage.removeActor((Actor)actor);
                    }
                    GameUtils.poolArray.removeIndex(i);
                }
            }
        }

        stage.act(delta);
        stage.draw();

        fps();
    }

    /**
     * 맨 위 메뉴
     */
    public void topMenu() {
        // Builds the tab-style home button. Tapping it plays a click and replaces this screen with
        // a new MainScreen created with 'H', the same target the back key uses when no dialog is
        // open. The inherited commonTopMenu then adds the rest of the top bar.
        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.font = Assets.manager.get(Assets.font_05, BitmapFont.class);
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BUTTON_tab")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("BUTTON_tab_down")));

        // 홈 버튼
        final ImageTextButton homeTextButton = new ImageTextButton(GameUtils.getLocale().get("other.home1"), buttonStyle);
        homeTextButton.setPosition(5, Assets.HEIGHT - 70);
        homeTextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();

                gdxGame.setScreen(new MainScreen(gdxGame, 'H'));
            }
        });
        stage.addActor(homeTextButton);

        commonTopMenu();
    }

    /**
     * Always returns false, reporting the touch as unhandled; the dwarf dialog check has no effect
     * on the result.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (dwarfDialog != null) {
            if (dwarfDialog.getStage() != null) {
            }
        }

        return false;
    }

    /**
     * Handles only the back and DEL keys. The inherited isBackPressed flag is set at once, and
     * while it stays true, further presses skip all handling. The first open layer is then closed,
     * in this order: common OK dialog, tutorial (which blocks back entirely), dwarf, bar buy,
     * smithy, dungeon, relic, lucky. The method returns false in every path.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
            if (!isBackPressed) {
                isBackPressed = true;

                boolean isMainStage = true;
                if (GameUtils.commonOkDialog != null) {
                    if (GameUtils.commonOkDialog.getStage() != null) {
                        GameUtils.commonOkDialog.hide(null);
                        return false;
                    }
                }

                if (tutorialDialog != null) {
                    if (tutorialDialog.getStage() != null) {
                        return false;
                    }
                }

                // Only one branch runs, so a single press closes at most one dialog; isMainStage
                // stays true only when none of them was open.
                if (dwarfDialog != null && dwarfDialog.getStage() != null) {
                    dwarfDialog.hide(null);
                    isMainStage = false;
                }
                else if (barBuyDialog != null && barBuyDialog.getStage() != null) {
                    barBuyDialog.hide(null);
                    isMainStage = false;
                }
                else if (smithyDialog != null && smithyDialog.getStage() != null) {
                    // The item summon dialog nested in the smithy closes first and ends the press;
                    // the smithy itself closes on a later press.
                    ItemSummonDialog itemSummonDialog = (ItemSummonDialog) smithyDialog.mapDialog.get("itemSummonDialog");
                    if (itemSummonDialog != null) {
                        if (itemSummonDialog.getStage() != null) {
                            itemSummonDialog.hide(null);
                            return false;
                        }
                    }

                    smithyDialog.hide(null);
                    isMainStage = false;
                }
                else if (dungeonActor != null && dungeonActor.getStage() != null) {
                    // The dungeon's info dialog, then its reward-again dialog, are closed before
                    // the dungeon itself, which is hidden and removed from the stage.
                    if (dungeonActor.dungeonInfoDialog != null) {
                        if (dungeonActor.dungeonInfoDialog.getStage() != null) {
                            dungeonActor.dungeonInfoDialog.hide(null);
                            return false;
                        }
                    }
                    if (dungeonActor.infiniteRewardAgainDialog != null) {
                        if (dungeonActor.infiniteRewardAgainDialog.getStage() != null) {
                            dungeonActor.infiniteRewardAgainDialog.hide(null);
                            return false;
                        }
                    }

                    dungeonActor.hide();
                    dungeonActor.remove();

                    isMainStage = false;
                }
                else if (relicDialog != null && relicDialog.getStage() != null) {
                    // If the effect dialog is on a stage, it closes only while isEffect is true;
                    // otherwise the press is swallowed. If the effect dialog exists but is off
                    // stage, or was never created, the relic dialog itself closes. isMainStage
                    // becomes false in every case.
                    if (relicDialog.relicEffectDialog != null) {
                        if (relicDialog.relicEffectDialog.getStage() != null) {
                            if (relicDialog.relicEffectDialog.isEffect) {
                                relicDialog.relicEffectDialog.hide(null);
                            }
                        }
                        else {
                            relicDialog.hide(null);
                        }
                    }
                    else {
                        relicDialog.hide(null);
                    }

                    isMainStage = false;
                }
                else if (luckyDialog != null && luckyDialog.getStage() != null) {
                    // While the lucky dialog's effect is running, back does nothing; its
                    // reward-again dialog closes before the lucky dialog.
                    if (luckyDialog.isEffect) {
                        return false;
                    }
                    else if (luckyDialog.infiniteRewardAgainDialog != null) {
                        if (luckyDialog.infiniteRewardAgainDialog.getStage() != null) {
                            luckyDialog.infiniteRewardAgainDialog.hide(null);
                            return false;
                        }
                    }

                    luckyDialog.hide(null);
                    isMainStage = false;
                }

                // With nothing open, the stage fades out over 0.5 s and then switches to
                // MainScreen.
                if (isMainStage) {
                    stage.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            gdxGame.setScreen(new MainScreen(gdxGame, 'H'));
                        }
                    })));
                }
            }
        }

        return false;
    }

    @Override
    public void resume() {
        // When the app returns from the background, the stone actor is recalculated and its
        // checkTime reset to 0. Only the first open dialog among bar buy, dungeon and lucky, in
        // that order, gets serverTimeRefresh; a failure is printed and ignored.
        super.resume();

        // 재시작 시 돌 수치 다시 계산
        if (stoneActor != null) {
            stoneActor.calcStone();
            stoneActor.checkTime = 0;
        }

        try {
            if (barBuyDialog != null && barBuyDialog.getStage() != null) {
                barBuyDialog.serverTimeRefresh();
            } else if (dungeonActor != null && dungeonActor.getStage() != null) {
                dungeonActor.serverTimeRefresh();
            } else if (luckyDialog != null && luckyDialog.getStage() != null) {
                luckyDialog.serverTimeRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
