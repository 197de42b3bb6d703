/*
 * Plays a scripted tutorial battle whose progress is the single integer tutorialStep, moved on
 * only by advanceTutorial. Each frame, render reads the step and sets three flags: whether a tap
 * on the message box advances (touchToAdvance), whether the box and guide animation show
 * (prologueVisible), and whether the pointing finger shows (fingerShown). The action steps advance
 * from elsewhere: selectTarget and the target panel's listener at steps 2, 6 and 9, and render at
 * step 10 when the knight is dragged onto the drop box. initState runs in the constructor and show
 * runs after it. At step 15 the screen fades out, saves the tutorial as done and opens MainScreen
 * with 'L'.
 */
package app.monster2;

import util.HitBox;
import util.Vec2;
import util2.Clock;
import util2.DataNode;
import util2.ObjectList;

import render.ShapeDrawer;

import app.monster.Enemy;
import app.dialog.OfflineRewardDialog2;
import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.DescendingYComparator;
import game.audio.SaveData;
import game.audio.ScreenShake;
import game.hero.skill.ArcherSkill;
import game.hero.skill.Hero;
import game.hero.skill.KnightHero;
import game.hero.skill.SkillActorState;
import core2.Time;
import ui.AppContext;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

/**
 * Tutorial screen that sets mode 'P' and spawns a fixed monster, archer and knight instead of
 * loading waves.
 */
public class TutorialScreen extends BattleScreen2 {


    private TextureRegion bgTexture;
    private TextureRegion castleTexture;
    private Table prologueTable;
    private Label prologueLabel;
    private Label touchLabel;
    /**
     * Current tutorial stage, starting at 0; stepMessages is keyed by it and render branches on it
     * for steps 0 to 15.
     */
    private int tutorialStep;
    private Image fingerImage;
    private Image fingerImage2;


    Enemy monsterActor;
    ArcherSkill archerActor;
    KnightHero knightActor;
    OfflineRewardDialog2 tutorialDialog;

    /**
     * True on the reading steps: touchDown then only checks for a tap inside the message box and
     * never reaches hero selection, and the target panel ignores taps.
     */
    private boolean touchToAdvance = false;
    private boolean prologueVisible = false;
    private HashMap<Integer, String> stepMessages = new HashMap<>();

    private boolean fingerShown = false;
    /**
     * Set on every frame of step 12 and cleared by step 13, so the screen shake there starts once.
     */
    private boolean pendingReward = false;
    private Vec2 handPosition = null;
    private Vec2 handPosition2 = null;
    /**
     * A 150x150 box; at step 10 the step advances as soon as the knight's hitbox overlaps it.
     */
    private HitBox dragHand = null;


    @Override
    public void selectTarget(Hero hero, boolean fromGrid) {
        if (!fromGrid) {
            lastTouched = hero;
        }
        // With no current target, only a confirmed grid tap selects; any other call just leaves
        // the selection empty.
        if (selectedTarget == null) {
            if (fromGrid && lastTouched == hero) {
                selectedTarget = hero;
                hero.visible = false;
                hero.atBoundary = false;
                if (tutorialStep == 2) {
                    advanceTutorial();
                } else if (tutorialStep == 9 && hero.getName().equals("knight")) {
                    advanceTutorial();
                }
            } else {
                selectedTarget = null;
            }
        } else if (fromGrid && lastTouched == hero) {
            // When another hero is chosen, the old target gets visible true back, which counts as
            // a release at step 6.
            if (selectedTarget != null && !selectedTarget.getName().equals(hero.getName())) {
                selectedTarget.visible = true;
                selectedTarget.atBoundary = false;
                if (tutorialStep == 6) {
                    advanceTutorial();
                }
            }
            selectedTarget = hero;
            // Tapping the current target again toggles it: a hero that is not yet targeted becomes
            // the target, and a targeted one is released.
            if (hero.visible) {
                hero.visible = false;
                if (tutorialStep == 2) {
                    advanceTutorial();
                } else if (tutorialStep == 9 && hero.getName().equals("knight")) {
                    advanceTutorial();
                }
            } else {
                hero.visible = true;
                hero.atBoundary = false;
                if (tutorialStep == 6) {
                    advanceTutorial();
                }
            }
        }
        // Syncs the panel and the saved target with the result, keyed by the game mode as text; an
        // empty name means no target.
        if (selectedTarget != null) {
            if (selectedTarget.visible) {
                targetPanel.setVisible(false);
                targetImage.setName("");
                SaveData.getInstance().setTargetValue(String.valueOf(gameMode), "");
            } else {
                targetImage.setDrawable(selectedTarget.getIconDrawable());
                targetImage.setName("targetImg_" + selectedTarget.getName());
                targetPanel.setVisible(true);
                SaveData.getInstance().setTargetValue(String.valueOf(gameMode), selectedTarget.getName());
            }
        } else {
            targetPanel.setVisible(false);
            SaveData.getInstance().setTargetValue(String.valueOf(gameMode), "");
        }
    }

    @Override
    public void pause() {
    }


    public TutorialScreen(AppContext game) {
        super(game);
        initState();

        // Twelve frames named "Idle1" to "Idle12" at 0.1 s each make a 1.2 s loop, played while
        // the message box is up.
        TextureRegion[] frames = new TextureRegion[12];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/other/guide.atlas", TextureAtlas.class);
        for (int i = 0; i < 12; i++) {
            frames[i] = atlas.findRegion("Idle" + (i + 1));
        }

        idleAnimation = new Animation<>(0.1f, frames);
    }

    @Override
    public void show() {
        super.show();

        SaveData.getInstance().getTutorial();
        // The tutorial always starts at step 0 here, whatever getTutorial returned.
        tutorialStep = 0; // default start step

        // Steps 2, 6, 9, 10 and 15 have no entry, so advanceTutorial gives the label null for
        // them; those are the steps where render hides the message box.
        stepMessages.put(0, UiHelper.localize("prologuel"));
        stepMessages.put(1, UiHelper.localize("prologue2"));
        stepMessages.put(3, UiHelper.localize("prologue3"));
        stepMessages.put(4, UiHelper.localize("prologue4"));
        stepMessages.put(5, UiHelper.localize("prologue5"));
        stepMessages.put(7, UiHelper.localize("prologue6"));
        stepMessages.put(8, UiHelper.localize("prologue7"));
        stepMessages.put(11, UiHelper.localize("prologue8"));
        stepMessages.put(12, UiHelper.localize("prologue9"));
        stepMessages.put(13, UiHelper.localize("prologue10"));
        stepMessages.put(14, UiHelper.localize("prologue11"));

        prologueTable = new Table();
        prologueTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("msg_bos_big"))));
        // The message box spans x from designWidth/2 + 60 to designWidth/2 + 610 and 160 units up
        // from designHeight/2 - 140; touchDown uses the same rectangle for tap-to-advance.
        prologueTable.setBounds(AssetLoader.designWidth / 2 + 60, AssetLoader.designHeight / 2 - 140, 550, 160);

        prologueLabel = new Label(stepMessages.get(tutorialStep), UiHelper.getHintLabelStyle());
        prologueLabel.setAlignment(Align.center);
        prologueLabel.setBounds(0, 40, 550, 110);
        prologueTable.addActor(prologueLabel);
        stage.addActor(prologueTable);

        touchLabel = new Label("TOUCH", UiHelper.getCaptionLabelStyle());
        touchLabel.setAlignment(Align.left);
        touchLabel.setColor(Color.CYAN);
        touchLabel.setBounds(10, 130, 92, 20);
        prologueTable.addActor(touchLabel);

        TextureAtlas monsterAtlas = UiHelper.getAtlas("monster");
        DataNode monsterTable = SaveData.getInstance().getMonsterTable();

        // Spawn monster
        monsterActor = new Enemy();
        monsterActor.spawn(AssetLoader.designWidth / 2 - 200, AssetLoader.designHeight / 2,
                monsterAtlas.findRegion("A03"), monsterTable.child("A03"),
                50, 10, 10, 1, 'D', null, effects, monsters);
        // The type 'T' makes touchDown skip this monster, so it can never be pressed or selected.
        monsterActor.unitType = 'T';
        DataNode heroTable = SaveData.getInstance().getHeroTable();

        // Spawn archer hero
        archerActor = new ArcherSkill();
        // Slot 2 is used for the archer and slot 5 for the knight, both taken from the slot layout
        // for this game mode.
        float[] archerPos = UiHelper.getSlotPosition(Integer.parseInt("2"), false, gameMode);
        SkillActorState heroData = SaveData.getInstance().buildCombatStats("archer", 1);
        archerActor.copyStatsFrom(heroData);
        archerActor.skillTable = heroTable.child("archer").child("skill");
        archerActor.loadEffects();
        archerActor.initHero(archerPos[0], archerPos[1], "archer", effects);
        monsters.add(archerActor);

        // Spawn knight hero
        knightActor = new KnightHero();
        float[] knightPos = UiHelper.getSlotPosition(Integer.parseInt("5"), false, gameMode);
        SkillActorState knightData = SaveData.getInstance().buildCombatStats("knight", 1);
        knightActor.copyStatsFrom(knightData);
        knightActor.skillTable = heroTable.child("knight").child("skill");
        knightActor.loadEffects();
        knightActor.initHero(knightPos[0], knightPos[1], "knight", effects);
        // The knight stays hidden until step 8 shows it.
        knightActor.setVisible(false);
        monsters.add(knightActor);

        // Heroes go into the group in reverse list order, and the group goes onto the stage before
        // mainGroup and the finger images, so those draw on top of the heroes.
        for (int i = monsters.size - 1; i >= 0; i--) {
            Hero h = monsters.get(i);
            monsterGroup.addActor(h);
        }

        stage.addActor(monsterGroup);

        stage.addActor(UiHelper.mainGroup);

        fingerImage = new Image(UiHelper.getAtlas("icon").findRegion("finger"));
        fingerImage.setVisible(false);
        stage.addActor(fingerImage);

        fingerImage2 = new Image(UiHelper.getAtlas("icon").findRegion("finger"));
        fingerImage2.setVisible(false);
        stage.addActor(fingerImage2);

        handPosition = new Vec2();
        handPosition2 = new Vec2();

        dragHand = new HitBox();
        dragHand.setSize(150, 150);

        bgTexture = UiHelper.getAtlas("bg").findRegion("bg2");
        castleTexture = UiHelper.getAtlas("bg").findRegion("castle");

        playBattleMusic();
    }



    /**
     * glowTime picks the guide animation frame; glowAlpha drives the blinking alpha of the TOUCH
     * label.
     */
    float glowTime = 0f;
    float glowAlpha = 0f;


    /**
     * Every advance goes through here; render reacts to the new step on the next frame.
     */
    public void advanceTutorial() {
        tutorialStep++;
        prologueLabel.setText(stepMessages.get(tutorialStep));
    }

    public void initState() {
        // Clears the global run state in UiHelper (counters, score, totals) so the tutorial starts
        // from zero no matter what ran before.
        UiHelper.lastSaveTime = Clock.now();
        UiHelper.startTime = 0;
        UiHelper.goldCount = 0;
        UiHelper.gemCount = 0;
        UiHelper.level = 0;
        UiHelper.wave = 0;
        UiHelper.lastSyncTime = 0;
        UiHelper.score = 0;
        if (UiHelper.longTotals != null) {
            UiHelper.longTotals.clear();
        }
        if (UiHelper.counts != null) {
            UiHelper.counts.clear();
        }
        touchPoint = new Vec2();
        gameMode = 'P';
        clearStage();
        // Effects share UiHelper.overlayActors rather than a new list.
        effects = UiHelper.overlayActors;
        monsters = new ObjectList<Hero>();
        monsterGroup = new Group();
        bulletGroup = new Group();
        renderBuffer = new DescendingYComparator();
        rangeRenderer = new ShapeDrawer();

        targetImage = new Image();
        targetPanel = new Table();
        targetPanel.setName("targetPanel");
        targetPanel.setBackground(new TextureRegionDrawable(UiHelper.getAtlas("gui").findRegion("panel3")));
        // The target panel is a 65x65 box at (323, 652) that shows the selected hero's icon and
        // stays hidden until selectTarget shows it.
        targetPanel.setBounds(323, 652, 65, 65);
        targetPanel.addActor(targetImage);
        targetImage.setBounds(0, 0, 65, 65);
        targetPanel.setVisible(false);
        targetPanel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                UiHelper.log("isTouchUse==>"+touchToAdvance);
                // A tap on the panel releases the current target. It does nothing while the panel
                // is hidden or on a reading step, and at step 6 it advances the tutorial.
                if (!targetPanel.isVisible()) {
                    return false;
                }
                if (touchToAdvance) {
                    return false;
                }
                targetPanel.setVisible(false);
                if (selectedTarget != null) {
                    selectedTarget.visible = true;
                    selectedTarget.atBoundary = false;
                    SaveData.getInstance().setTargetValue(String.valueOf(gameMode), "");
                    if (tutorialStep == 6) {
                        advanceTutorial();
                    }
                }
                // Returning false leaves the event unhandled by this listener.
                return false;
            }
        });
        stage.addActor(targetPanel);

        buildTopBar();

        UiHelper.audioController.init();
        UiHelper.musicController.init();

        if (expBar != null) expBar.setVisible(false);
        buildHud();
    }

    @Override
    public boolean keyDown(int keyCode) {
        super.keyDown(keyCode);
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DEL) {
            // touchHeld makes a held key count once; unlike the boss screen, this toggle works at
            // every step.
            if (touchHeld) return false;
            touchHeld = true;
            if (tutorialDialog != null && tutorialDialog.getStage() != null) {
                tutorialDialog.hide(null);
            } else {
                // The dialog is built lazily once and then reused for every later press.
                if (tutorialDialog == null) {
                    tutorialDialog = new OfflineRewardDialog2("", UiHelper.createBoardStyle());
                    tutorialDialog.onBuild();
                }
                tutorialDialog.show(stage, null);
                tutorialDialog.setBounds((float) (AssetLoader.designWidth / 2 - 230), (float) (AssetLoader.designHeight / 2 - 150), 460, 300);
            }
        }
        return false;
    }


    public Animation<TextureRegion> idleAnimation;
    float bobOffset = 0f;
    boolean bobUp = false;


    @Override
    public void render(float delta) {
        super.render(delta);

        game.batch.begin();
        if (bgTexture != null) {
            game.batch.draw(bgTexture, -5.0f, -5.0f);
        }
        if (castleTexture != null) {
            game.batch.draw(castleTexture, -35.0f, -50.0f);
        }
        game.batch.end();

        prologueVisible = false;

        // Steps 0 and 1 are reading steps; each tap inside the box moves on one step.
        if (tutorialStep <= 1) {
            touchToAdvance = true;
            prologueVisible = true;
        } else if (tutorialStep == 2) {
            touchToAdvance = false;
            // fingerShown doubles as a placed-once flag: the finger position is set on the first
            // frame of the step, and the reading steps reset the flag so the next action step
            // places it again.
            if (!fingerShown) {
                handPosition.set(150, AssetLoader.designHeight / 2 - 20);
                fingerShown = true;
            }
        } else if (tutorialStep == 3 || tutorialStep == 4 || tutorialStep == 5) {
            touchToAdvance = true;
            fingerShown = false;
            prologueVisible = true;
        } else if (tutorialStep == 6) {
            touchToAdvance = false;
            if (!fingerShown) {
                handPosition.set(150, AssetLoader.designHeight / 2 - 20);
                // Step 6 shows a second finger at a fixed point near the top; only its y bobs
                // later.
                handPosition2.set(AssetLoader.designWidth/2-293, AssetLoader.designHeight - 125);
                fingerImage2.setPosition(handPosition2.x, handPosition2.y);
                fingerShown = true;
            }
        } else if (tutorialStep == 7) {
            touchToAdvance = true;
            fingerShown = false;
            prologueVisible = true;
        } else if (tutorialStep == 8) {
            touchToAdvance = true;
            prologueVisible = true;
            fingerShown = false;
            // Step 8 reveals the knight before step 9 asks the player to select it.
            if (!knightActor.isVisible()) {
                knightActor.setVisible(true);
            }
        } else if (tutorialStep == 9) {
            touchToAdvance = false;
            prologueVisible = false;
            fingerShown = true;
            // The finger and dragHand follow the knight at (x + 45, y - 10) whenever the knight's
            // x no longer matches the finger.
            if (handPosition.x != knightActor.getX() + 45) {
                knightActor.setVisible(true);
                handPosition.set(knightActor.getX() + 45, knightActor.getY() - 10);
                dragHand.setPosition(handPosition.x, handPosition.y);
            }

        } else if (tutorialStep == 10) {
            touchToAdvance = false;
            fingerShown = true;
            prologueVisible = false;

            // The finger and the drop box are placed at (designWidth/2 + 40, designHeight/2 + 50);
            // the step advances once the dragged knight's hitbox overlaps the box.
            if (handPosition.x != AssetLoader.designWidth / 2 + 50) {
                handPosition.set(AssetLoader.designWidth / 2 + 40, AssetLoader.designHeight / 2 + 50);
                dragHand.setPosition(handPosition.x, handPosition.y);
            }

            if (knightActor.hitbox.overlaps(dragHand)) {
                knightActor.atBoundary = false;
                advanceTutorial();
            }
        } else if (tutorialStep == 11) {
            touchToAdvance = true;
            fingerShown = false;
            prologueVisible = true;
        } else if (tutorialStep == 12) {
            touchToAdvance = true;
            fingerShown = true;
            prologueVisible = true;
            knightActor.atBoundary = false;
            handPosition.set(AssetLoader.designWidth - 140, AssetLoader.designHeight - 175);
            // Moving the drop box to (0, 0) takes it out of the knight's way once the drag step is
            // over.
            dragHand.setPosition(0, 0);
            pendingReward = true;
        } else if (tutorialStep == 13) {
            touchToAdvance = true;
            fingerShown = false;
            prologueVisible = true;
            if (pendingReward) {
                pendingReward = false;
                // The shake gets strength 6 and 1500 as its length, and starts once because
                // pendingReward is cleared here.
                ScreenShake.getInstance().startShake(6f, 1500, false);
            }
        } else if (tutorialStep == 14) {
            touchToAdvance = true;
            fingerShown = false;
            prologueVisible = true;
        } else if (tutorialStep == 15) {
            // After a 0.8 s fade of the whole stage, the tutorial flag is saved as 1 and the main
            // screen replaces this one.
            stage.addAction(Actions.sequence(Actions.fadeOut(0.8f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    SaveData.getInstance().setTutorial(1);
                    game.setScreen(new MainScreen(game, 'L'));
                }
            })));
        } else {
            fingerShown = false;
            touchToAdvance = false;
            prologueVisible = false;
        }

        if (prologueVisible) {
            prologueTable.setVisible(true);
            game.batch.begin();

            // Both timers use the global delta. The animation loops every 1.2 s of shown time. The
            // alpha rises from 0.1 and wraps back to 0.1 at 1, so at 60 fps (about 0.0167 per
            // frame) the label takes about 54 frames, or 0.9 s, per blink.
            glowTime += Time.DeltaTimer.getDeltaTime();
            glowAlpha += Time.DeltaTimer.getDeltaTime();
            TextureRegion frame = idleAnimation.getKeyFrame(glowTime, true);
            float bgY = -30;
            float bgX = AssetLoader.designWidth - 250;
            game.batch.draw(frame, bgX, bgY);
            Color color = touchLabel.getColor();
            touchLabel.setColor(color.r, color.g, color.b, glowAlpha);

            if (glowAlpha >= 1f) {
                glowAlpha = 0.1f;
            }
            game.batch.end();
        } else {
            prologueTable.setVisible(false);
        }

        if (fingerShown) {
            // Bobbing logic
            fingerImage.setVisible(true);
            // The bob moves 0.2 units per frame between -3 and +3, so it depends on frame rate: 30
            // frames per full swing, or half a second at 60 fps.
            if (bobUp) {
                bobOffset += 0.2f;
                if (bobOffset >= 3f) bobUp = false;
            } else {
                bobOffset -= 0.2f;
                if (bobOffset <= -3f) bobUp = true;
            }
            float bobbingY = handPosition.y + bobOffset;
            fingerImage.setPosition(handPosition.x, bobbingY);
            if (tutorialStep == 6) {
                bobbingY = handPosition2.y + bobOffset;
                fingerImage2.setVisible(true);
                fingerImage2.setY(bobbingY);
            }
        } else {
            fingerImage.setVisible(false);
            fingerImage2.setVisible(false);
        }

        // --- Long-press logic ---
        if (holdTime < 2.0f && tapArmed) {
            holdTime += delta;
        }

        removeFinishedEffects();
        stage.act(delta);
        stage.draw();
    }


    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        UiHelper.log("touchDown=>"+touchToAdvance+"=tutorialSub=>" + tutorialStep);
        // The position comes from the global input state rather than from the parameters, and is
        // converted to stage units so it matches actor bounds.
        stage.screenToStageCoordinates(touchPoint.set(Time.input.getX(), Time.input.getY()));
        if (touchToAdvance) {
            // On reading steps, a tap outside the box is ignored and a tap inside advances one
            // step; either way, hero selection is skipped.
            if ((touchPoint.x < prologueTable.getX()) ||
                (touchPoint.x >= prologueTable.getX() + prologueTable.getWidth()) ||
                (touchPoint.y < prologueTable.getY()) ||
                (touchPoint.y >= prologueTable.getY() + prologueTable.getHeight())) {
                return false;
            }
            advanceTutorial();
            return false;
        }

        UiHelper.log("touchDown start");

        // Ignore touches on the pause button
        if (!(touchPoint.x < pauseButton.getX()) &&
            !(touchPoint.x >= pauseButton.getX() + pauseButton.getWidth()) &&
            !(touchPoint.y < pauseButton.getY()) &&
            !(touchPoint.y >= pauseButton.getY() + pauseButton.getHeight())) {
            return false;
        }

        // Arms the tap and clears lastTouched, so only a hero hit by this press can count in
        // touchUp.
        tapArmed = true;
        lastTouched = null;

        // The first visible, on-stage hero under the touch becomes lastTouched through
        // selectTarget; the tutorial monster is skipped.
        for (int i = 0; i < monsters.size; i++) {
            Hero h = monsters.get(i);
            if (h.unitType == 'T') {
                continue;
            }
            if (h.hit(touchPoint.x, touchPoint.y, true) != null) {
                // Skip heroes that are off stage or hidden
                if (h.getStage() == null || !h.isVisible()) {
                    continue;
                }
                selectTarget(h, false);
                break;
            }
        }

        if (selectedTarget != null) {
            // A drag starts at once only for an active target, and only when nothing was hit, the
            // target itself was hit, or the hero hit has class 'A'.
            if (lastTouched == null || selectedTarget == lastTouched ||
                (lastTouched != null && lastTouched.heroClass == 'A')) {
                if (!selectedTarget.visible) {
                    selectedTarget.stunned = true;
                    dragTarget();
                }
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // While debugMode is set, dragging only releases the stun and hides the hint.
        if (UiHelper.debugMode) {
            if (selectedTarget != null) {
                selectedTarget.stunned = false;
            }
            if (hintImage != null && hintImage.isVisible()) {
                hintImage.setVisible(false);
            }
            return false;
        }

        if (!tapArmed) {
            return false;
        }

        if (selectedTarget != null) {
            if (selectedTarget.visible) {
                return false;
            }
            // A target already being dragged keeps following after half a second of hold; a target
            // that is not active is never dragged.
            if (holdTime > 0.5f) {
                selectedTarget.stunned = true;
                dragTarget();
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (hintShown) {
            if (hintImage != null) {
                hintImage.setVisible(false);
            }
        }
        hintShown = false;

        // A release that ends a tower hover only clears it and selects no hero.
        if (hoveredTower != null) {
            hoveredTower = null;
            return false;
        }

        stage.screenToStageCoordinates(touchPoint.set(Time.input.getX(), Time.input.getY()));
        // Select the hero under the tap if the same hero was pressed and the tap was short.
        for (int i = 0; i < monsters.size; i++) {
            Hero h = monsters.get(i);
            if (h.hit(touchPoint.x, touchPoint.y, true) != null) {
                // Only the first hero under the finger is checked. It is selected when it is the
                // same hero pressed in touchDown and the hold lasted 1.5 s or less; the 'T'
                // monster is never lastTouched, so releasing on it selects nothing.
                if (lastTouched == h && tapArmed && holdTime <= 1.5f) {
                    selectTarget(h, true);
                }
                break;
            }
        }

        // Clear input gating for the next touch cycle.
        tapArmed = false;
        holdTime = 0f;

        // Release any stun applied during dragging.
        if (selectedTarget != null) {
            selectedTarget.stunned = false;
        }
        return false;
    }
}
