/*
 * Drives a flying enemy actor whose draw method also serves as its per-frame update. It runs a
 * char-coded state machine (state 'W', 'A', 'I', 'D', 'R') alongside attackMode, which decides
 * where updateAttack flies next and what happens on arrival. Flying attacks spawn a pooled
 * SkullSkillActor, while grounded attacks and the rush play a fire overlay gated by skillActive
 * and timed by effectTime. A charge bar fills once enough attacks were made and, when full, sets
 * mode 'F', which leads into a rush toward x 227 and back into flying mode 'B'. reset5 must run
 * first, since it builds the animations, hit shapes and bars that draw reads.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.SkullSkillActor;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;

public class HeroInfoDialog extends Enemy2 {

    /**
     * Sub-mode steering updateAttack: 'W' wanders left, 'M' flies to boundaryX then waits in state
     * 'I', 'F' flies to the rush start, 'R' is the rush itself, and 'B' flies to boundaryX and
     * attacks.
     */
    private char attackMode;
    private float targetX;
    private float targetY;
    private boolean moving;

    /**
     * Four-frame fire overlay at 0.2 per frame, drawn beside the actor while skillActive holds; it
     * loops during a rush and plays once otherwise.
     */
    private game.audio.Animation<TextureRegion> fireAnimation;

    /**
     * Time that spawnTimer must reach before the charge bar may start; reset5 draws it from
     * MathUtil.randomRange(5, 6).
     */
    private float skillDelay;
    /**
     * True while attacks spawn a SkullSkillActor instead of the fire overlay; the charge bar only
     * runs while this is false.
     */
    private boolean flying;
    /**
     * Attacks finished since the last switch into flying or the last full charge; reaching
     * attackInterval + 2 sends the actor into mode 'B'.
     */
    private int attackCount4;
    /**
     * Gates the overlay block at the end of draw, and in state 'A' it makes the overlay start only
     * once per attack.
     */
    private boolean skillActive;

    /**
     * Scratch vectors reused by updateAttack on every call so movement allocates nothing; target13
     * holds the current flight target.
     */
    private Vec2 position;
    private Vec2 velocity;
    private Vec2 direction;
    private Vec2 target13;
    private Vec2 step;
    /**
     * Elapsed time of the fire overlay, restarted each time skillActive is switched on.
     */
    private float effectTime;
    /**
     * Built lazily the first time the actor is invulnerable, then reused.
     */
    private Animation<TextureRegion> headAnimation;

    public HeroInfoDialog() {
        effectTime = 0;
        flying=false;
        attackCount4=0;
        position = new Vec2();
        velocity = new Vec2();
        step= new Vec2();
        direction = new Vec2();
        target13 = new Vec2();
        skillActive = false;
        attackMode = 'W';
        targetX = 0;
        targetY = 0;
        moving = false;
        skillDelay = 0;
        TextureRegion[] effectFrames = new TextureRegion[4];
        // Regions are looked up as fire01 to fire04, and the atlas must already be loaded in
        // AssetLoader.assets.
        final TextureAtlas skillAtlas = AssetLoader.assets.get("image/monster/skulls/skull2/skull2Skill.atlas", TextureAtlas.class);
        for (int i = 0; i < 4; i++) {
            effectFrames[i] = skillAtlas.findRegion("fire0" + (i + 1));
        }

        fireAnimation = new game.audio.Animation<TextureRegion>(0.2f, effectFrames);
    }

    @Override
    public HitBox getHitBox() {
        // Moves the shared hitbox to the actor's current position, offset 60 right and 10 up,
        // before returning it, so callers get the same instance each time.
        hitbox.setPosition(getX() + 60, getY() + 10);
        return hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Everything below runs inside draw, so the timers advance by deltaTime once per rendered
        // frame.
        final boolean canAct = canAct();
        if (canAct ) {
            if(!flying){
                // the skill charge bar starts once the delay has passed and enough attacks were made
                spawnTimer += deltaTime;
                if (spawnTimer >= skillDelay) {
                    if (attackCount >= attackInterval) {
                        if (!statusActive) {
                            // statusActive makes this block fire only once per charge; attackCount
                            // restarts, and the next charge needs 3 or 4 more attacks.
                            statusActive = true;

                            attackCount = 0;
                            attackInterval = MathUtil.randomRange(3, 4);

                            // The bar is added to the stage lazily because reset5 creates it
                            // without a parent.
                            if (statusIcon.getStage() == null) {
                                this.getStage().addActor(statusIcon);
                            }
                            // Setting the value with animation duration 0 snaps the bar straight
                            // to empty, and 0.1 then restores smooth filling for later updates.
                            statusIcon.setAnimateDuration(0);
                            statusIcon.setValue(0);
                            statusIcon.setAnimateDuration(0.1f);
                            statusIcon.setVisible(true);
                            statusTimer = 0;
                        }
                    }
                }
                if (statusActive && !dead) {
                    // spawnTimer is held at 0 while charging, so the skillDelay wait starts over
                    // after this charge ends.
                    spawnTimer = 0;
                    statusTimer += deltaTime;
                    statusIcon.setPosition(hitbox.x, hitbox.y + hitbox.height + 40);
                    statusIcon.setValue(statusTimer);

                    // The max value is 4, from the ProgressBar built in reset5, so the charge ends
                    // once statusTimer reaches 4.
                    if (statusTimer >= statusIcon.getMaxValue()) {
                        attackCount4=0;
                        statusActive = false;
                        statusIcon.setVisible(false);
                        // Clearing moving drops any current target, so the next updateAttack call
                        // picks the 'F' target (700, centerX) at the raised speed of homeX + 189.
                        moving = false;
                        attackMode='F';
                        moveSpeed=homeX+189f;
                    }
                }
            }
        }

        // Hides the bar when it is visible but neither charging nor partly filled.
        if (statusTimer <= 0 && statusIcon.isVisible()&&!statusActive) {
            statusIcon.setVisible(false);
        }
        // States 'W' and 'R' move through updateAttack, 'A' plays the attack frames held in
        // deathFrames, 'I' waits for effectDuration, and 'D' plays skillFrames and then removes
        // the actor.
        switch (state) {
            case 'W':
                updateAttack();
                batch.draw(idleFrames.getFrame(stateTime, true), getX(), getY());
                break;
            case 'A':
                // effectTimer is cleared here so the next 'I' wait starts from zero.
                effectTimer = 0;
                batch.draw(deathFrames.getFrame(stateTime), getX(), getY());
                int frameIndex = deathFrames.getFrameIndex(stateTime);
                // Frame 4 is the hit frame. Flying attacks spawn the skill actor once, guarded by
                // attacking, and grounded attacks start the fire overlay once, guarded by
                // skillActive.
                if (flying) {
                    if (frameIndex >= 4) {
                        if (!attacking) {
                            attacking = true;
                            spawnEffect(batch, parentAlpha);
                            boundaryX = 227;
                        }
                    }
                } else {
                    if (frameIndex >= 4 && !skillActive) {
                        skillActive = true;
                        effectTime = 0;
                    }
                }
                if (deathFrames.isFinished(stateTime)) {

                    attackCount++;
                    attackCount4++;
                    stateTime = 0;
                    skillActive = false;
                    state = 'W';
                    UiHelper.log("skillAttackCnt=" + attackCount4);
                    // For example, with attackInterval 3 the fifth finished attack switches to
                    // flying mode 'B', with boundaryX between designWidth / 2 + 250 and
                    // designWidth / 2 + 350.
                    if (attackCount4 >= attackInterval + 2) {
                        UiHelper.log("차단당할시=");
                        attackCount4 = 0;
                        skillActive = false;
                        flying = true;
                        this.attacking = false;
                        stateTime = 0;
                        state = 'W';
                        attackMode = 'B';

                        final int designWidth = AssetLoader.designWidth;
                        boundaryX = MathUtil.randomRange(designWidth / 2 + 250, designWidth / 2 + 350);
                    } else {

                        // Otherwise a flying attack returns the actor to ground mode 'W'. A
                        // grounded one sets 'M' so the actor flies back to boundaryX, unless a
                        // full charge already set 'F'.
                        if (flying) {
                            flying = false;
                            attackMode = 'W';
                        } else {
                            flying = false;
                            if (attackMode != 'F') {
                                attackMode = 'M';
                            }
                        }
                    }
                }
                break;
            case 'I':
                // effectTimer only grows while canAct holds, so the wait lasts longer by however
                // long the actor cannot act.
                if (canAct()) {
                    effectTimer += deltaTime;
                }
                batch.draw(idleFrames.getFrame(stateTime, true), getX(), getY());
                if (effectTimer >= effectDuration) {
                    stateTime = 0;
                    // Clearing attacking and skillActive rearms both frame-4 triggers for the next
                    // attack.
                    attacking = false;
                    skillActive = false;
                    state = 'A';
                }
                break;
            case 'D':
                // 'D' plays the 20-frame death animation once, then hands out rewards through
                // collectTreasure, marks the actor complete and detaches it from its parent.
                if (!skillFrames.isFinished(stateTime)) {

                    batch.draw(skillFrames.getFrame(stateTime), getX(), getY());
                    if (statusIcon.isVisible()) {
                        statusIcon.setVisible(false);
                    }
                } else {

                    super.collectTreasure(batch, parentAlpha);
                    isComplete = true;
                    this.remove();
                }

                break;
            case 'R':
                updateAttack();
                batch.draw(deathFrames.getFrame(stateTime), getX(), getY());
                break;
        }

        if (skillActive) {
            // effectTime only advances while UiHelper.isPause is false, so the fire overlay
            // stays frozen during a pause.
            if (!UiHelper.isPause) {
                effectTime += deltaTime;
            }
            // During a rush the overlay loops and each pass deals two hits, one on entering x 300
            // to 400 and one at x 250 or less; attacking toggles between them so each fires once.
            // With integer division, attackPower 100 gives atk 250 and 33 gives 33 + 49 = 82.
            if (attackMode == 'R') {
                batch.draw(fireAnimation.getKeyFrame(effectTime, true), getX() - 240, getY() + 3);
                // rush damage is 250% of the attack power
                final long atk = attackPower + 150 * attackPower / 100;
                if (getX() <= 400 && getX() >= 300) {
                    if (!attacking) {
                        attacking = true;

                        UiHelper.playSound((int) atk);
                    }

                } else if (getX() <= 250) {
                    if (attacking) {
                        attacking = false;
                        UiHelper.playSound((int) atk);
                    }
                }

            } else {
                // Outside a rush the overlay plays once; from key frame 1 it shakes the screen and
                // passes attackPower to UiHelper.playSound, once per attack as guarded by
                // attacking.
                if (!fireAnimation.isAnimationFinished(effectTime)) {
                    final int keyFrameIndex = fireAnimation.getKeyFrameIndex(effectTime);
                    if (keyFrameIndex >= 1) {
                        if (!attacking) {
                            attacking = true;
                            ScreenShake.getInstance().startShake(6, 250, true);
                            UiHelper.playSound((int) attackPower);
                        }
                    }

                    batch.draw(fireAnimation.getKeyFrame(effectTime), getX() - 240, getY() + 3);
                }

            }
        }

        drawIceEffect(batch, parentAlpha, hitbox.x + hitbox.width / 2 - 30, hitbox.y + hitbox.height / 2 - 35);
        updateInvulnerable();
        if (invulnerable) {

            // Ten "appear" regions, indices 1 to 10, at 0.13 per frame, looped on
            // invulnerableTimer.
            if (headAnimation == null) {
                TextureRegion[] frames = new TextureRegion[10];
                final TextureAtlas headAtlas = AssetLoader.assets.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < 10; i++) {
                    frames[i] = headAtlas.findRegion("appear", i + 1);
                }

                headAnimation = new Animation<TextureRegion>(0.13f, frames);
            }
            final TextureRegion frame = headAnimation.getFrame(invulnerableTimer, true);

            batch.draw(frame, hitbox.x + hitbox.width / 2 - 65, hitbox.y + hitbox.height / 2 - 70);
        }
    }

    @Override
    public boolean isPastX(float x) {
        // The argument is ignored and the check always uses x 227, the same x that the rush flies
        // to.
        return super.isPastX(227);
    }

    @Override
    public boolean overlapsShape(Polygon polygon) {
        // hitShape holds local coordinates, so it is moved to the actor position, and getHitBox is
        // called too so the rectangle hitbox stays in step.
        hitShape.setPosition(getX(), getY());
        getHitBox();
        return Intersector.overlaps(hitShape, polygon);
    }

    @Override
    public void initBounds() {

        // Quad (60,10), (240,10), (240,110), (60,110) matches the 180 by 100 hitbox offset from
        // the actor origin.
        hitShape = new Polygon(new float[]{60, 10, 60 + 180, 10, 60 + 180, 100 + 10, 60, 100 + 10});
        hitbox = new HitBox(getX() + 60, getY() + 10, 180, 100);
    }
    @Override
    public void positionHealthBar() {
        healthBar.setPosition(hitbox.x + 5, hitbox.y + hitbox.height + 50);
    }
    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        final TextureRegion frame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
        batch.draw(frame, hitbox.x + hitbox.width / 2 - 65, hitbox.y - 25
        );
    }

    /**
     * Reinitialises the actor for reuse. It starts in flying mode, so the first attack spawns a
     * skill actor and clears flying, and only then can the charge bar run.
     */
    public void reset5(float x, float y, DataNode node,
                       long atk, int crystalAmount,
                       int attackInterval, int staminaValue,
                       char statusFlag, TouchSkillEffect tersk,
                       ObjectList<Enemy2> targets,
                       ObjectList<Hero> abilities
    ) {
        setName(node.name);
        setPosition(x, y);
        setupMonster(node.name, abilities);
        final long attack = atk;
        initFromConfig(node, attack, crystalAmount, attackInterval, statusFlag);
        this.hitCounter = staminaValue;
        this.boundaryX = 0;
        this.attacking = false;
        this.state = 'W';
        attackMode = 'W';
        this.effect = tersk;
        this.targets = targets;
        this.targetY = 0;
        this.moving = false;
        attackCount = 0;
        // With 2 or 3 here, the first switch to mode 'B' needs 4 or 5 finished attacks.
        this.attackInterval = MathUtil.randomRange(2, 3);
        skillDelay=MathUtil.randomRange(5, 6);
        flying=true;
        attackCount4=0;
        effectTime=0;
        skillActive=false;
        // Animations and hit shapes are built only on the first reset, and a non-null idleFrames
        // marks a reused actor.
        if (this.idleFrames == null) {
            setBounds(x, y, 290, 180);
            TextureRegion[] frames;
            TextureAtlas atlas;

            // idleFrames holds the flying cycle, deathFrames the fire-breath attack and
            // skillFrames the death animation, and draw uses them under these field names.
            frames = new TextureRegion[12];
            atlas = AssetLoader.assets.get("image/monster/skulls/skull2/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                frames[i] = atlas.findRegion(
                        "Dragon_Flying"
                        , i);
            }
            this.idleFrames = new Animation<TextureRegion>(walkFrameDuration, frames);


            frames = new TextureRegion[12];
            atlas = AssetLoader.assets.get("image/monster/skulls/skull2/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                frames[i] = atlas.findRegion(
                        "FireBreathed"
                        , i);
            }
            this.deathFrames = new Animation<TextureRegion>(attackFrameDuration, frames);


            frames = new TextureRegion[20];
            atlas = AssetLoader.assets.get("image/monster/skulls/skull2/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 20; i++) {
                frames[i] = atlas.findRegion(
                        "Dragon_Death"
                        , i);
            }
            skillFrames = new Animation<TextureRegion>(0.06f, frames);
            initBounds();
        }
        initHealthBar(150);
        final float viewHeight = 8;
        float maxValue = 150;
        healthBar.setBounds(getX(), getY() + 150, maxValue, viewHeight);

        // The charge bar is created once, with a range of 0 to 4 in steps of 0.1, a black track
        // and a blue-tinted fill.
        if (statusIcon == null) {
            int maxRadius = 60;
            Color fillColor = new Color();
            UiHelper.setBlueTint(fillColor);


            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();

            style.background = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            style.knobBefore = UiHelper.createSolidDrawable(maxRadius, 8, fillColor);
            style.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            statusIcon = new ProgressBar(0, 4, 0.1f, false, style);
        }
        statusIcon.setValue(0);
        statusIcon.setBounds(getX(), getY() + 140, 150, 8);
        // Overrides the 0 set above so the first ground approach stops at designWidth / 2 + 150,
        // for example 790 with a design width of 1280.
        boundaryX = AssetLoader.designWidth / 2 + 150;
    }
    /**
     * Marks the attack as landed and launches a pooled SkullSkillActor carrying attackPower. It is
     * added to the overlay group and to UiHelper.sceneActors only where each exists, and batch and
     * parentAlpha are not used.
     */
    public void spawnEffect(Batch batch,float parentAlpha) {
        this.attacking = true;
        SkullSkillActor actor = Pools.obtain(SkullSkillActor.class);
        actor.reset7(this, attackPower);
        final Group overlay = UiHelper.overlayGroup;
        if (overlay != null) {
            overlay.addActor(actor);
        }
        if (UiHelper.sceneActors != null) {
            UiHelper.sceneActors.add(actor);
        }

    }
    /**
     * While moving, steps toward target13 by moveSpeed × deltaTime per call and acts on arrival
     * according to attackMode. When idle and no further right than designWidth + 300, it picks a
     * new target; in mode 'W' at x 900, for example, targetX falls between 600 and 700.
     */
    public  void updateAttack() {
        if (!canAct()) return;
        final float delta = deltaTime;
        if (moving) {
            position.set(getX(),getY());
            direction.set(target13).sub(position).nor();
            velocity.set(direction).scl(moveSpeed * delta);
            step.set(velocity);
            float distToTarget = position.dst(target13);

            // If the remaining distance fits in one step, the actor snaps to the target instead of
            // overshooting it.
            if (distToTarget > step.len()) {
                position.add(step);
            } else {
                position.set(target13);
                moving = false;
                // On arrival, 'M' waits in state 'I' and 'F' starts the rush toward x 227 at homeX
                // + 125 with the overlay on. 'R' ends the rush and returns to flying mode 'B' with
                // a new boundaryX, and 'B' attacks at once in state 'A'.
                if (attackMode == 'M') {

                    attackMode = 'W';
                    stateTime = 0;
                    state = 'I';

                    return;
                } else if (attackMode == 'F') {
                    moveSpeed=homeX+125f;
                    stateTime = 0;
                    state = 'R';
                    attackMode = 'R';
                    boundaryX = 227;
                    skillActive = true;
                    attacking = false;
                    effectTime = 0;


                    return;
                } else if (attackMode == 'R') {

                    skillActive = false;
                    flying = true;
                    moveSpeed=homeX;
                    stateTime = 0;
                    state = 'W';
                    attackMode = 'B';
                    final int designWidth = AssetLoader.designWidth;
                    boundaryX = MathUtil.randomRange(designWidth / 2 + 250, designWidth / 2 + 350);
                    return;
                } else if (attackMode == 'B') {
                    // 'B' does not return early, so the snapped position is applied below.
                    attackCount = 0;
                    attackCount4 = 0;
                    state = 'A';
                    attackMode = 'W';
                }
            }
            setPosition(position.x, position.y);
            // Movement also stops when y leaves the band from laneY to screenRightX, or when x
            // reaches boundaryX in mode 'W' or 'R'; only the boundaryX case starts an attack.
            if (position.y >= screenRightX || position.y <= laneY || (position.x <= boundaryX) && (attackMode == 'W')||(position.x <= boundaryX) && (attackMode == 'R')) {
                moving = false;
                if (attackMode == 'W' || attackMode == 'R') {
                    if (position.x <= boundaryX) {
                        stateTime = 0;
                        state = 'A';
                    }
                }
            }
        } else if (getX() <= AssetLoader.designWidth + 300) {
            // pick the next flight target depending on the attack mode
            if (attackMode == 'F') {
                targetX = 700;
                targetY = centerX;
            } else if (attackMode == 'R') {
                targetX = boundaryX;
                targetY = centerX;
            } else {
                // 'M' and 'B' fly straight to boundaryX, while 'W' picks a point 200 to 300 left
                // of the current x; a coin flip then chooses the band above or below centerX.
                if (attackMode == 'M') {
                    targetX = boundaryX;
                } else if (attackMode == 'B') {
                    targetX = boundaryX;
                } else {
                    targetX = MathUtil.randomFloat(getX() - 300, getX() - 200);
                }
                if (MathUtil.randomBool()) {
                    targetY = MathUtil.randomRange(centerX, screenRightX);
                } else {
                    targetY = MathUtil.randomRange(laneY, centerX);
                }
            }
            // moving is set only after a target is chosen, so the next call starts stepping toward
            // it.
            target13.set(targetX, targetY);
            moving = true;
        }
    }
}
