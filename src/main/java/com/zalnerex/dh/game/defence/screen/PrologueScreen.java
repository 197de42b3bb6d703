/*
 * Runs the scripted prologue tutorial as a playable screen. It starts an archer and a hidden
 * knight with one guide monster. An integer step counter (tutorialSub) drives everything: render
 * reads it every frame to decide whether the message panel, the blinking TOUCH label, the animated
 * guide and the bobbing finger images appear, and it moves the knight check and the screen shake
 * along. The step only goes up through nextTutorial(). Message steps advance when the player taps
 * inside the message table. Action steps advance from setTargetHero, the target panel listener or
 * the knight overlap check in render. At step 15 the stage fades out and the game switches to
 * MainScreen.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.ArcherHero;
import com.zalnerex.dh.game.defence.bean.BeanActor;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.KnightHero;
import com.zalnerex.dh.game.defence.bean.monster.BaseMonster;
import com.zalnerex.dh.game.defence.dialog.ExitDialog;
import com.zalnerex.dh.game.defence.manager.ActorComparator;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;

/**
 * 첫 시작 튜토리얼 게임
 */

public class PrologueScreen extends ScreenAdapter {
    /**
     * The two tutorial heroes; both are added to playerArray in show(), and the knight stays
     * invisible until step 8.
     */
    ArcherHero archerHero;
    KnightHero knightHero;
    /**
     * Initialised in show() with state 'T'; no other code here reads it.
     */
    BaseMonster guideMonster;
    /**
     * Created on the first back or DEL press and reused after that.
     */
    ExitDialog exitDialog;

    /**
     * Finger icons: arrowImg1 follows arrowPos1 on every arrow step, and arrowImg2 is shown only
     * on step 6.
     */
    private Image arrowImg1, arrowImg2;

    private DefenceWaveManager defenceWaveManager;

    /**
     * Current tutorial step, from 0 to 15; it starts at 0 in show() and only nextTutorial()
     * increments it.
     */
    private int tutorialSub;
    /**
     * Set by render for each step: when true, touchDown only advances the message and skips hero
     * selection; when false, normal hero touch handling runs and the target panel can be tapped.
     */
    private boolean isTouchUse = false;
    /**
     * Recomputed every frame: render clears it and then sets it for message steps.
     */
    private boolean isMsg = false;
    private Table msgTbl;
    private Label msgLebel, msgTouch;
    /**
     * Message text keyed by step; steps 2, 6, 9 and 10 have no entry, and on those steps isMsg
     * stays false, so the table is hidden.
     */
    private HashMap<Integer, String> msgMap = new HashMap<Integer, String>();
    /**
     * Kept between frames so that steps 2 and 6 set their finger positions only once.
     */
    private boolean isArrowShow = false;
    /**
     * Raised at step 12 and consumed at step 13, so the shake starts exactly once.
     */
    private boolean isShake = false;

    private Vector2 arrowPos1 = null;
    private Vector2 arrowPos2 = null;
    /**
     * A 150x150 box; step 10 advances when the knight's rectActor overlaps it.
     */
    private Rectangle arrowRect = null;


    /**
     * Seconds of accumulated frame time used to pick the guide animation frame.
     */
    float guideTime = 0.0f;
    /**
     * Drives the TOUCH label's alpha; it climbs with frame time and wraps back to 0.1 once it
     * reaches 1.
     */
    float touchTime = 0.0f;
    /**
     * Vertical bob offset for the fingers, kept between -3 and 3 and flipped in direction by
     * isArrowUp.
     */
    float arrowMoveY = 0.0f;
    boolean isArrowUp = false;
    /**
     * Looping 12-frame guide character animation at 0.1 s per frame, so one cycle lasts 1.2 s.
     */
    public Animation<TextureRegion> guide;

    private TextureRegion backgroundRegion, castleRegion;


    public PrologueScreen(GdxGame gdxGame) {
        super(gdxGame);
        TextureRegion[] guideFrames = new TextureRegion[12];

        // Builds the play state and UI before the guide frames are loaded; AssetManager.get throws
        // if guide.atlas has not already been loaded.
        playInit();
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/other/guide.atlas", TextureAtlas.class);
        for (int i = 0; i < guideFrames.length; i++) {
            // Frames are looked up by name as Idle1 through Idle12.
            guideFrames[i] = textureAtlas.findRegion("Idle" + (i + 1));
        }
        guide = new Animation<TextureRegion>(0.1f, guideFrames);

    }

    /**
     * Resets the shared GameUtils play counters, builds the pools, groups and renderer, and sets
     * up the target panel and common UI. It must run before show(), which uses
     * monsterActorPoolArr, playerArray and stageGroup.
     */
    public void playInit() {
        GameUtils.playStartTime = TimeUtils.millis();
        GameUtils.playEndTime = 0L;
        GameUtils.playGold = 0;
        GameUtils.playStone = 0;
        GameUtils.playJewel = 0;
        GameUtils.playDwarf = 0;
        GameUtils.playScore = 0;
        GameUtils.groupMonsterDie = 0;
        // The two maps are cleared only when they exist, so a first run with null maps does not
        // fail.
        if (GameUtils.monsterHitInfo != null) GameUtils.monsterHitInfo.clear();
        if (GameUtils.monsterTreasureInfo != null) GameUtils.monsterTreasureInfo.clear();

        // A reused vector for converting screen touches to stage coordinates in the touch
        // handlers.
        stageTouch = new Vector2();
        // 'P' is passed to SetHeroPosition and used as the key for the saved last target.
        playMode = 'P';

        poolInit();
        monsterActorPoolArr = GameUtils.monsterActorPoolArr;

        playerArray = new Array<HeroActor>();

        stageGroup = new Group();
        rootGroup = new Group();
        actorComparator = new ActorComparator();
        towerRenderer = new ShapeRenderer();

        targetImg = new Image();
        targetPanel = new Table();
        targetPanel.setName("targetPanel");
        targetPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panel3")));
        targetPanel.setBounds(323, 652, 65, 65);
        targetPanel.addActor(targetImg);
        targetImg.setBounds(0, 0, 65, 65);
        targetPanel.setVisible(false);
        // A tap on the visible panel outside message steps returns the manual hero to auto mode
        // and clears the saved target; on step 6 this also moves the tutorial forward.
        targetPanel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GameUtils.Log("isTouchUse==>" + isTouchUse);
                if (targetPanel.isVisible()) {
                    if (!isTouchUse) {
                        targetPanel.setVisible(false);
                        if (targetHero != null) {
                            targetHero.isAuto = true;
                            targetHero.isTouchMove = false;
                            DataManager.getInstance().setTargetLastData(String.valueOf(playMode), "");
                            if (tutorialSub == 6) nextTutorial();
                        }
                    }
                }
                // Returning false means this listener is not kept for the later touchUp and drag
                // events of the same touch.
                return false;
            }
        });
        stage.addActor(targetPanel);

        commonGamePlayUI();
        GameUtils.castleHpBar.initWave();
        GameUtils.castleMpBar.initWave();
        // The wave bar is hidden because the prologue has no waves to show.
        if (castleWaveBar != null) castleWaveBar.setVisible(false);

        commonTopMenu();
    }


    /**
     * Sets up the message table, the heroes, the guide monster and the finger images. Layer order
     * comes from the order of addActor calls: the target panel and common UI first, then the
     * message table, the heroes, the effect stage and finally the fingers on top.
     */
    @Override
    public void show() {
        super.show();

        DataManager.getInstance().getTutorial();
        // Always restarts from step 0, whichever stored tutorial value getTutorial() returned.
        tutorialSub = 0;

        msgMap.put(0, GameUtils.getLocaleStr("prologuel"));
        msgMap.put(1, GameUtils.getLocaleStr("prologue2"));
        msgMap.put(3, GameUtils.getLocaleStr("prologue3"));
        msgMap.put(4, GameUtils.getLocaleStr("prologue4"));
        msgMap.put(5, GameUtils.getLocaleStr("prologue5"));
        msgMap.put(7, GameUtils.getLocaleStr("prologue6"));
        msgMap.put(8, GameUtils.getLocaleStr("prologue7"));
        msgMap.put(11, GameUtils.getLocaleStr("prologue8"));
        msgMap.put(12, GameUtils.getLocaleStr("prologue9"));
        msgMap.put(13, GameUtils.getLocaleStr("prologue10"));
        msgMap.put(14, GameUtils.getLocaleStr("prologue11"));

        msgTbl = new Table();
        msgTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("msg_bos_big"))));
        msgTbl.setBounds((Assets.WIDTH / 2) + 60, (Assets.HEIGHT / 2) - 140, 550, 160);
        // The first label text comes from msgMap, so the map must be filled before this line.
        msgLebel = new Label(msgMap.get(tutorialSub), GameUtils.getLabelStyleDefaultTextKo3());
        msgLebel.setAlignment(Align.center);
        msgLebel.setBounds(0, 40, 550, 110);
        msgTbl.addActor(msgLebel);
        stage.addActor(msgTbl);

        // Its alpha is changed every frame in render to make it blink while a message is shown.
        msgTouch = new Label("TOUCH", GameUtils.getLabelStyleDefaultTextKo2());
        msgTouch.setAlignment(Align.left);
        msgTouch.setColor(Color.CYAN);
        msgTouch.setBounds(10, 130, 92, 20);
        msgTbl.addActor(msgTouch);

        TextureAtlas atlas = GameUtils.getAtlas("monster");
        JsonValue monsterInfoJs = DataManager.getInstance().getMonsterInfoJson();

        guideMonster = new BaseMonster();
        guideMonster.init(Assets.WIDTH / 2 - 200, Assets.HEIGHT / 2, atlas.findRegion("A03"), monsterInfoJs.get("A03"),
                50, 10, 10, 1, 'D', null, monsterActorPoolArr, playerArray);
        guideMonster.stateActor = 'T';

        JsonValue heroInfoJs = DataManager.getInstance().getHeroJson();

        float[] heroA;
        HeroActor heroActor;
        BeanActor beanActor;

        archerHero = new ArcherHero();
        // Slot 2 for the archer and slot 5 for the knight decide their positions through
        // SetHeroPosition.
        int archerPos = Integer.parseInt("2");
        heroA = GameUtils.SetHeroPosition(archerPos, false, playMode);

        beanActor = DataManager.getInstance().getHeroInfoBean("archer", 1);
        archerHero.setBeanInfo(beanActor);
        archerHero.heroSkillJson = heroInfoJs.get("archer").get("skill");
        archerHero.initHeroSkillPool();
        archerHero.init(heroA[0], heroA[1], "archer", monsterActorPoolArr);
        playerArray.add(archerHero);


        knightHero = new KnightHero();
        int knightPos = Integer.parseInt("5");
        heroA = GameUtils.SetHeroPosition(knightPos, false, playMode);
        beanActor = DataManager.getInstance().getHeroInfoBean("knight", 1);
        knightHero.setBeanInfo(beanActor);
        knightHero.heroSkillJson = heroInfoJs.get("knight").get("skill");
        knightHero.initHeroSkillPool();
        knightHero.init(heroA[0], heroA[1], "knight", monsterActorPoolArr);
        // Hidden until render reaches step 8, so the early steps work with the archer alone.
        knightHero.setVisible(false);
        playerArray.add(knightHero);

        // Added in reverse order, so the archer at index 0 is added last and drawn above the
        // knight.
        for (int i = playerArray.size - 1; i >= 0; i--) {
            heroActor = playerArray.get(i);
            stageGroup.addActor(heroActor);
        }

        stage.addActor(stageGroup);
        // Added after stageGroup so effects draw over the heroes.
        stage.addActor(GameUtils.effectStage);

        arrowImg1 = new Image(GameUtils.getAtlas("icon").findRegion("finger"));
        arrowImg1.setVisible(false);
        stage.addActor(arrowImg1);

        arrowImg2 = new Image(GameUtils.getAtlas("icon").findRegion("finger"));
        arrowImg2.setVisible(false);
        stage.addActor(arrowImg2);

        arrowPos1 = new Vector2();
        arrowPos2 = new Vector2();

        arrowRect = new Rectangle();
        arrowRect.setSize(150, 150);

        backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg2");
        castleRegion = GameUtils.getAtlas("bg").findRegion("castle");

        playSound();
    }

    /**
     * Moves to the next step and swaps the message; render applies the new step's behaviour on the
     * next frame.
     */
    public void nextTutorial() {
        tutorialSub++;
        msgLebel.setText(msgMap.get(tutorialSub));
    }

    /**
     * Each frame draws the background and castle first, then applies the current step's flags and
     * positions, draws the guide and blinking label when a message is shown, bobs the fingers, and
     * finally acts and draws the stage over all of it.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        gdxGame.batch.begin();
        if (backgroundRegion != null) {
            gdxGame.batch.draw(backgroundRegion, -5, -5);
        }
        if (castleRegion != null) {
            gdxGame.batch.draw(castleRegion, -35, -50);
        }
        gdxGame.batch.end();

        // Cleared here so any step that does not set it hides the message table.
        isMsg = false;
        switch (tutorialSub) {
            case 0:
            case 1:
                isTouchUse = true; isMsg = true;
                break;
            // First action step: the finger points at the archer, and selecting it in
            // setTargetHero advances the step.
            case 2:
                isTouchUse = false;
                if (!isArrowShow) {
                    arrowPos1.set(150, (Assets.HEIGHT/2) - 20);
                    isArrowShow = true;
                }
                break;
            // Plain message steps: touches only advance the text, and the fingers are hidden.
            case 3:
            case 4:
            case 5:
            case 7:
            case 11:
                isTouchUse = true;
                isArrowShow = false;
                isMsg = true;
                break;
            // Both fingers are shown; turning the archer back to auto, by tapping it again or
            // tapping the target panel, advances the step.
            case 6:
                isTouchUse = false;
                if (!isArrowShow) {
                    arrowPos1.set(150, (Assets.HEIGHT/2) - 20);
                    arrowPos2.set((Assets.WIDTH/2) - 293, Assets.HEIGHT -125);
                    arrowImg2.setPosition(arrowPos2.x, arrowPos2.y);
                    isArrowShow = true;
                }
                break;
            case 8:
                isTouchUse = true;
                isMsg = true;
                isArrowShow = false;
                // The knight appears here, before step 9 asks the player to select it.
                if (!knightHero.isVisible()) {
                    knightHero.setVisible(true);
                }
                break;
            // The finger follows the knight: it is moved whenever its x no longer equals the
            // knight's x + 45, and selecting the knight advances the step.
            case 9:
                isTouchUse = false;
                isMsg = false;
                isArrowShow = true;
                if (arrowPos1.x != (knightHero.getX() + 45f)) {
                    knightHero.setVisible(true);
                    arrowPos1.set(knightHero.getX() + 45f, knightHero.getY() - 10f);
                    arrowRect.setPosition(arrowPos1.x, arrowPos1.y);
                }
                break;
            // Move step: when the knight's rectActor overlaps arrowRect, its touch movement stops
            // and the step advances.
            case 10:
                isTouchUse = false;
                isArrowShow = true;
                isMsg = false;
                if (arrowPos1.x != (Assets.WIDTH/2) + 50) {
                    arrowPos1.set((Assets.WIDTH/2) + 40, (Assets.HEIGHT/2) + 50);
                    arrowRect.setPosition(arrowPos1.x, arrowPos1.y);
                }
                if (knightHero.rectActor.overlaps(arrowRect)) {
                    knightHero.isTouchMove = false;
                    nextTutorial();
                }
                break;
            // Stops the knight, points at the top-right area and arms the shake for the next step.
            case 12:
                isTouchUse = true;
                isArrowShow = true;
                isMsg = true;
                knightHero.isTouchMove = false;
                arrowPos1.set(Assets.WIDTH - 140, Assets.HEIGHT - 175);
                arrowRect.setPosition(0,0);
                isShake = true;
                break;
            case 13:
                isTouchUse = true;
                isArrowShow = false;
                isMsg = true;
                if (isShake) {
                    isShake = false;
                    // isShake is cleared first, so the later frames of step 13 do not restart the
                    // shake.
                    ShakeScreen.getInstance().init(6f,1500, false);
                }
                break;
            case 14:
                isTouchUse = true;
                isArrowShow = false;
                isMsg = true;
                break;
            // Fades the stage over 0.8 s; when the fade ends, the tutorial progress is recorded
            // and the game switches to MainScreen.
            case 15:
                stage.addAction(Actions.sequence(Actions.fadeOut(0.8f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        DataManager.getInstance().nextTutorial(1);
                        gdxGame.setScreen(new MainScreen(gdxGame , 'L'));
                    }
                })));
                break;
            // Any step outside the listed cases hides all guidance and lets touches reach the
            // heroes.
            default:
                isArrowShow = false;
                isTouchUse = false;
                isMsg = false;
                break;
        }


        if (isMsg) {
            msgTbl.setVisible(true);

            gdxGame.batch.begin();
            guideTime += Gdx.graphics.getDeltaTime();
            touchTime += Gdx.graphics.getDeltaTime();
            gdxGame.batch.draw(guide.getKeyFrame(guideTime, true), Assets.WIDTH - 250, -30);


            // Alpha follows touchTime: starting at 0.1, it rises by each frame's delta, and after
            // roughly 0.9 s it reaches 1 and falls back to 0.1, which makes the blink.
            Color color = msgTouch.getColor();
            msgTouch.setColor(color.r, color.g, color.b, touchTime);
            if (touchTime >= 1) touchTime = 0.1f;

            gdxGame.batch.end();
        } else {
            msgTbl.setVisible(false);
        }

        if (isArrowShow) {
            arrowImg1.setVisible(true);

            // The offset moves 0.2 per rendered frame, not per second, so the bob speed depends on
            // frame rate: a full swing from -3 to 3 takes about 30 frames.
            if (isArrowUp) {
                arrowMoveY += 0.2f;
                if (arrowMoveY >= 3.0f) isArrowUp = false;
            } else {
                arrowMoveY -= 0.2f;
                if (arrowMoveY <= -3.0f) isArrowUp = true;
            }
            float posY1 = arrowPos1.y + arrowMoveY;
            arrowImg1.setPosition(arrowPos1.x, posY1);

            // Only step 6 uses the second finger; its x was fixed when step 6 began, so only y
            // bobs here.
            if (tutorialSub == 6) {
                float posY2 = arrowPos2.y + arrowMoveY;
                arrowImg2.setVisible(true);
                arrowImg2.setY(posY2);
            }
        } else {
            arrowImg1.setVisible(false);
            arrowImg2.setVisible(false);
        }

        // Drag time is capped near 2 s; touchUp treats drags of 1.5 s or less as a selection tap,
        // and touchDragged starts steering after 0.5 s.
        if (touchDownTime < 2f && isTouchDragged) {
            touchDownTime += delta;
        }

        // Pools are managed before stage.act, so the stage acts and draws this frame's actors.
        commonPoolManager();
        stage.act(delta);
        stage.draw();
    }

    /**
     * Ends a touch: a pending tower touch is simply cleared. Otherwise the first hero under the
     * finger is selected only if the same hero was pressed in touchDown and the press lasted 1.5 s
     * or less. The drag state is then reset, and the target stops steering.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (isSkillTouch && touchSkillImg != null) touchSkillImg.setVisible(false);
        isSkillTouch = false;

        if (targetTower != null) {
            targetTower = null;
            return false;
        }

        stage.screenToStageCoordinates(stageTouch.set(Gdx.input.getX(), Gdx.input.getY()));

        HeroActor actor;
        for (int i = 0; i < playerArray.size; i++) {
            actor = playerArray.get(i);
            // Only the first hero hit is considered, in playerArray order.
            if (actor.hit(stageTouch.x, stageTouch.y, true) != null) {
                if (touchDownHeroActor == actor) {
                    if (isTouchDragged && touchDownTime <= 1.5f) {
                        setTargetHero(actor, true);
                    }
                }
                break;
            }
        }
        isTouchDragged = false;
        touchDownTime = 0;

        if (targetHero != null) {
            targetHero.isTouch = false;
        }
        return false;
    }

    /**
     * During message steps, only a touch inside the message table counts and it advances the text.
     * Otherwise the touch records the hero pressed and, when a manual target exists, starts
     * steering it toward the touch point.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        GameUtils.Log("touchDown=>" + isTouchUse + "=tutorialSub=>" + tutorialSub);
        stage.screenToStageCoordinates(stageTouch.set(Gdx.input.getX(), Gdx.input.getY()));
        if (isTouchUse) {
            // Bounds are half-open: a touch exactly on the right or top edge falls outside the
            // table.
            if (stageTouch.x < msgTbl.getX()) return false;
            if (stageTouch.x >= msgTbl.getX() + msgTbl.getWidth()) return false;
            if (stageTouch.y < msgTbl.getY()) return false;
            if (stageTouch.y >= msgTbl.getY() + msgTbl.getHeight()) return false;

            nextTutorial();
            return false;
        }
        GameUtils.Log("touchDown start");
        // touches on the pause button are ignored here
        if (stageTouch.x >= pauseImg.getX() && stageTouch.x < pauseImg.getX() + pauseImg.getWidth()
                && stageTouch.y >= pauseImg.getY() && stageTouch.y < pauseImg.getY() + pauseImg.getHeight()) return false;

        // Starts the drag timer that render accumulates and touchUp checks.
        isTouchDragged = true;
        touchDownHeroActor = null;

        HeroActor actor;
        for (int i = 0; i < playerArray.size; i++) {
            actor = playerArray.get(i);
            // Heroes of type 'T' are skipped and can never be pressed.
            if (actor.heroType == 'T') continue;
            if (actor.hit(stageTouch.x, stageTouch.y, true) != null && actor.getStage() != null && actor.isVisible()) {
                setTargetHero(actor, false);
                break;
            }
        }

        if (targetHero != null) {
            // Steering starts when the press missed every hero, hit the current target itself, or
            // hit a hero whose attackType is 'A'; an auto-mode target is never steered.
            if (touchDownHeroActor == null || (targetHero == touchDownHeroActor) || (touchDownHeroActor != null && touchDownHeroActor.attackType == 'A')) {
                if (!targetHero.isAuto) {
                    targetHero.isTouch = true;
                    targetRotation();
                }
            }
        }

        return false;
    }

    /**
     * While dragging, a manual target steers toward the finger once the press has lasted more than
     * 0.5 s; during GameUtils.isNextWave, touch steering and the skill image are cancelled
     * instead.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (GameUtils.isNextWave) {
            if (targetHero != null) targetHero.isTouch = false;
            if (touchSkillImg != null && touchSkillImg.isVisible()) touchSkillImg.setVisible(false);
            return false;
        }
        if (!isTouchDragged) return false;

        if (targetHero != null) {
            if (!targetHero.isAuto) {
                if (touchDownTime > 0.5f) {
                    targetHero.isTouch = true;
                    targetRotation();
                }
            }
        }

        return false;
    }

    /**
     * Called with isUp false from touchDown to remember the pressed hero, and with isUp true from
     * touchUp to toggle it. A hero is toggled only when the pressed and released hero match.
     * Selecting an auto hero makes it manual, and the previous target goes back to auto. Selecting
     * the current manual hero again returns it to auto. Then the panel and saved target are
     * synced.
     */
    @Override
    public void setTargetHero(HeroActor actor, boolean isUp) {
        if (!isUp) touchDownHeroActor = actor;

        // With no target, a matching release selects the hero as manual; steps 2 and 9 (knight
        // only) advance on that selection.
        if (targetHero == null) {
            if (isUp) {
                if (touchDownHeroActor == actor) {
                    targetHero = actor;
                    targetHero.isAuto = false;
                    targetHero.isTouchMove = false;

                    if (tutorialSub == 2) {
                        nextTutorial();
                    } else if (tutorialSub == 9) {
                        if (targetHero.getName().equals("knight")) {
                            nextTutorial();
                        }
                    }
                }else{
                    targetHero = null;
                }
            }else{
                targetHero = null;
            }
        }else{
            if (isUp) {
                if (touchDownHeroActor == actor) {
                    if (targetHero != null) {
                        // Switching from another hero puts the old one back to auto, and on step 6
                        // this counts as the step's action.
                        if (!targetHero.getName().equals(actor.getName())) {
                            targetHero.isAuto = true;
                            targetHero.isTouchMove = false;
                            if (tutorialSub == 6) nextTutorial();
                        }
                    }
                    targetHero = actor;
                    // An auto hero becomes the manual target; a hero already manual is switched
                    // back to auto, as in the step 6 example where the archer is tapped again.
                    if (actor.isAuto) {
                        targetHero.isAuto = false;
                        if (tutorialSub == 2) {
                            nextTutorial();
                        } else if (tutorialSub == 9) {
                            if (targetHero.getName().equals("knight")) {
                                nextTutorial();
                            }
                        }
                    } else {
                        targetHero.isAuto = true;
                        targetHero.isTouchMove = false;
                        if (tutorialSub == 6) nextTutorial();
                    }
                }
            }
        }

        // A target in auto mode stays referenced but hides the panel and saves an empty name; a
        // manual target shows its texture and saves its name under playMode.
        if (targetHero != null) {
            if (targetHero.isAuto) {
                targetPanel.setVisible(false);
                targetImg.setName("");
                DataManager.getInstance().setTargetLastData(String.valueOf(playMode), "");
            } else {
                targetImg.setDrawable(targetHero.textureView());
                targetImg.setName("targetImg_" + targetHero.getName());
                targetPanel.setVisible(true);
                DataManager.getInstance().setTargetLastData(String.valueOf(playMode), targetHero.getName());
            }
        }else{
            targetPanel.setVisible(false);
            DataManager.getInstance().setTargetLastData(String.valueOf(playMode), "");
        }
    }

    /**
     * Back or DEL opens the exit dialog, or hides it if it is already on the stage; isBackPressed
     * stops a repeat of this action until it is cleared elsewhere.
     */
    @Override
    public boolean keyDown(int keycode) {
        super.keyDown(keycode);
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
            if (!isBackPressed) {
                isBackPressed = true;

                if (exitDialog != null && exitDialog.getStage() != null) {
                    exitDialog.hide(null);
                } else {
                    if (exitDialog == null) {
                        exitDialog = new ExitDialog("", GameUtils.dialogQuitStyle());
                        exitDialog.init();
                    }
                    exitDialog.show(stage, null);
                    // Bounds are set after show() and centre a 460x300 dialog on the screen.
                    exitDialog.setBounds(Assets.WIDTH / 2 - 230, Assets.HEIGHT / 2 - 150, 460, 300);
                }
            }
        }
        return false;
    }

    @Override
    public void resume() {

    }
}
