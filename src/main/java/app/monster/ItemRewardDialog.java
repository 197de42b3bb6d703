/*
 * Runs a ranged skull enemy as a state machine that advances once per draw() call. setup() resets
 * per-spawn state, picks timings by rank and loads the four animations only when none exist yet.
 * Each frame, draw() first moves a charge bar that fills from 0 to 4 while the monster can act. A
 * full bar powers the monster for four seconds, which skips the idle wait, plays the shot
 * animation twice as fast and raises shot damage. It then steps the idle, attack, walk and die
 * states, spawning one pooled SkullSkillActor per attack animation. setup() must run before
 * draw(), which relies on the animations, statusIcon and powerIcon created there.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.SkullSkillActor;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

/**
 * Skull_4 archer monster.
 */
public class ItemRewardDialog extends Enemy2 {

    /**
     * Ten-frame looping overlay shown while invulnerable; it is built on the first frame that
     * needs it and then kept.
     */
    private Animation<TextureRegion> headSkillAnim;

    // ===== power-up skill state =====
    private float nextSkillTime = 0f;
    /**
     * True for four seconds after the charge bar fills; while set, idle skips the cooldown, shot
     * frames last 0.025 s and spawnProjectile adds a damage bonus.
     */
    private boolean powered = false;

    /**
     * Seconds since powered became true; reset in setup and whenever a new charge completes.
     */
    private float powerTimer = 0f;
    /**
     * Drawn above the monster only while powered; a new Sprite is made on every setup call.
     */
    private Sprite powerIcon = null;

    /**
     * Only the rank 'E' idle branch in draw() compares against this value; other ranks compare
     * idleTime with attackCooldown directly.
     */
    @Override
    public float getSlowedSpeed() {
        // The rank 'E' powered wait is half the cooldown, so it fires about twice as often as
        // unpowered.
        if(rank=='E' && powered) {
            return attackCooldown/2;
        }
        // Mirrored layout shortens the idle wait to 55% of the cooldown, e.g. 100 becomes 55.
        if (UiHelper.mirrored) {
            return (attackCooldown - attackCooldown * 0.45f);
        }
        return attackCooldown;
    }

    @Override
    public HitBox updateHitBox() {
        // The (20, 10) offset matches the lower-left corner of hitShape, so the box and the
        // polygon cover the same 50x70 area.
        hitBox.setPosition(getX() + 20, getY() + 10);
        return hitBox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Charge the status bar periodically; when full the monster is powered for 4 seconds
        if (canAct()) {
            // elapsed grows only while canAct() holds, so the countdown to the next charge pauses
            // whenever the monster cannot act.
            elapsed += deltaTime;

            // When elapsed passes nextSkillTime and no charge is running, a charge starts and the
            // next gap is drawn here: the first gap comes from setup, later ones from randomInt(6,
            // 7) for rank 'E' or randomInt(8, 9) otherwise.
            if (elapsed >= nextSkillTime) {
                if (!statusActive) {
                    statusActive = true;
                    if (rank == 'E') {
                        nextSkillTime = MathUtil.randomInt(6, 7);
                    } else  {
                        nextSkillTime = MathUtil.randomInt(8, 9);
                    }
                    // The bar is added to the stage once and reused by every later charge.
                    if (statusIcon.getStage() == null)
                        getStage().addActor(statusIcon);

                    // A zero animate duration makes the bar jump straight to 0 instead of sliding
                    // down from its last value; later setValue calls then ease over 0.1 s.
                    statusIcon.setAnimateDuration(0f);
                    statusIcon.setValue(0);
                    statusIcon.setAnimateDuration(0.1f);

                    statusIcon.setVisible(true);
                    statusTimer = 0f;
                }
            }

            // elapsed is held at 0 while charging, so the gap to the next charge counts from when
            // the bar completes; while stunned the bar neither fills nor resets.
            if (statusActive && !stunned) {
                elapsed = 0f;
                statusTimer += deltaTime;
                statusIcon.setPosition(hitBox.x, hitBox.y + hitBox.height + 20);
                statusIcon.setValue(statusTimer);

                // The bar's maximum is 4, set where it is built in setup, so a full charge takes 4
                // seconds of unstunned time.
                if (statusTimer >= statusIcon.getMaxValue()) {
                    statusActive = false;
                    statusIcon.setVisible(false);
                    powered = true;
                    powerTimer = 0f;
                    // Halving the shot frame time from 0.05 to 0.025 s plays the 16-frame attack
                    // in 0.4 s instead of 0.8 s.
                    deathFrames.setFrameDuration(0.025f);
                }
            }

            if (powered) {
                powerTimer += deltaTime;
                // The power-up ends after 4 s and the shot animation returns to 0.05 s per frame.
                if (powerTimer >= 4f) {
                    powered = false;
                    deathFrames.setFrameDuration(0.05f);
                }
            }
        }
        // Rank 'E' picks its target every frame, before the state switch below can fire a shot at
        // it.
        if(rank=='E'){
            selectTarget();
        }
        switch (state) {
            // idleTime is in seconds and is compared with attackCooldown, the wait between shots.
            case 'I' -> {
                if(canAct()) idleTime += deltaTime;
                // attackFrames holds the 8 idle frames loaded in setup, drawn looping 15 px left
                // of the actor.
                batch.draw(attackFrames.getKeyFrame(stateTime, true), getX() - 15, getY());
                if(rank=='E'){
                    // Rank 'E' leaves this branch without switching to 'A': it clears stateTime
                    // and attackTriggered and sets readyToRemove, either at once while powered or
                    // once idleTime reaches getSlowedSpeed().
                    if (powered) {
                        stateTime = 0f;
                        attackTriggered = false;
                        readyToRemove = true;
                    }else if(idleTime>=getSlowedSpeed()){
                        stateTime = 0f;
                        attackTriggered = false;
                        readyToRemove = true;
                    }
                }else{
                    // Other ranks enter 'A' at once while powered, or when idleTime reaches
                    // attackCooldown; clearing stateTime and attackTriggered restarts the shot
                    // animation at frame 0 and lets it fire once.
                    if (powered) {
                        stateTime = 0f;
                        attackTriggered = false;
                        state = 'A';
                    }else if (idleTime >= attackCooldown) {
                        stateTime = 0f;
                        attackTriggered = false;
                        state = 'A';
                    }
                }
            }
            case 'A' -> {
                // Cleared on every attack frame so the next idle wait starts from zero.
                idleTime = 0f;
                batch.draw(deathFrames.getKeyFrame(stateTime), getX() - 80, getY());
                // deathFrames holds the 16 shoot frames; the projectile leaves at frame 3, which
                // is 0.15 s in, or 0.075 s when powered, and attackTriggered keeps it to one shot
                // per animation.
                if (deathFrames.getFrameIndex(stateTime) >= 3  && !attackTriggered) {
                    attackTriggered = true;
                    spawnProjectile(batch, parentAlpha);
                }
                // When the shot animation ends, rank 'E' returns to idle; other ranks walk again
                // while still past the line and otherwise idle.
                if (deathFrames.isAnimationFinished(stateTime)) {
                    stateTime = 0f;
                    if(rank=='E'){
                        state = 'I';
                    }else{
                        if (isPastLine()) {
                            state = 'W';
                        } else {
                            state = 'I';
                        }
                    }
                }
            }
            case 'W' -> {
                // Rank 'E' never moves here; idleFrames holds the 16 walk frames and is drawn
                // looping in place.
                if(rank!='E'){
                    walk();
                }
                batch.draw(idleFrames.getKeyFrame(stateTime, true), getX(), getY());
            }
            // Plays the 16 die frames once and hides the charge bar meanwhile; afterwards it
            // collects the treasure, marks the monster complete and removes the actor.
            case 'D' -> {
                if (!skillFrames.isAnimationFinished(stateTime)) {
                    batch.draw(skillFrames.getKeyFrame(stateTime), getX(), getY() - 10);
                    if (statusIcon.isVisible()) {
                        statusIcon.setVisible(false);
                    }
                } else {
                    super.collectTreasure(batch, parentAlpha);
                    complete=true;
                    remove();
                }
            }
        }
        // ===== power-up icon =====
        if (powered) {
            powerIcon.Q(getX() + 67, getY() + 80);
            powerIcon.draw(batch);

        }
        // The ice effect is anchored at the hit box centre, shifted 20 px left and 35 px down.
        float ecx = hitBox.x + hitBox.width / 2;
        float ecy = hitBox.y + hitBox.height / 2;
        drawIceEffect(batch, parentAlpha, ecx - 20, ecy - 35);
        updateInvulnerable();
        // ===== invulnerable effect =====
        if (invulnerable) {
            if (headSkillAnim == null) {
                TextureRegion[] frames = new TextureRegion[10];
                TextureAtlas atlas = AssetLoader.assets.load(
                    "image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < 10; i++) {
                    // Region indices run from 1 to 10, unlike the 0-based monster frames loaded in
                    // setup.
                    frames[i] = atlas.O("appear", i + 1);
                }
                headSkillAnim = new Animation<>(0.13f, frames);
            }
            // The overlay loops on invulnerableTimer; 10 frames at 0.13 s give a 1.3 s cycle,
            // centred on the hit box.
            TextureRegion frame = headSkillAnim.getKeyFrame(invulnerableTimer, true);
            batch.draw(frame,
                hitBox.x + hitBox.width / 2 - 65,
                hitBox.y + hitBox.height / 2 - 70);
        }
    }

    @Override
    public boolean overlapsShape(Polygon shape) {
        // hitShape's vertices are relative to the actor, so placing it at the actor origin puts
        // the 20-70 by 10-80 box in world space; updateHitBox keeps the rectangle in step as a
        // side effect.
        hitShape.setPosition(getX(), getY());
        updateHitBox();
        return Intersector.overlaps(hitShape, shape);
    }

    @Override
    public void initBounds() {
        // The polygon's corners match hitBox's offset (20, 10) and size 50x70.
        hitShape = new Polygon(new float[]{
                20, 10,
                70, 10,
                70, 80,
                20, 80});
        hitBox = new HitBox(getX()+20, getY()+10, 50, 70);
    }

    @Override
    public void positionHealthBar() {
        // HP bar follows the monster
        healthBar.setPosition(hitBox.x, hitBox.y + hitBox.height + 30);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {

        TextureRegion frame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
        batch.draw(frame,
                hitBox.x + hitBox.width / 2 - 65,
                hitBox.y - 25);
    }

    /**
     * Resets per-spawn state on every call, but builds the animations, bounds and charge bar only
     * when they are missing, so an instance can be set up again without reloading atlases.
     */
    public void setup(float x, float y, DataNode node, long maxHealth, int turn,int boss, int hitCounter, char spawn, TouchSkillEffect effect, ObjectList<Enemy2> enemyList,
                      ObjectList<Hero> heroList)  {
        setName(node.name);
        this.setPosition(x, y);
        this.setupMonster(node.name, heroList);
        initFromConfig(node, maxHealth, turn,boss,  spawn);
        this.hitCounter = hitCounter;

        // Defaults to 0; only spawn type 'B' below draws a random boundary.
        boundaryX = 0;

        attackTriggered = false;
        state = 'W';
        this.effect = effect;
        this.enemyList = enemyList;


        // The first charge gap is randomFloat(4.5, 5.5) for rank 'E' and randomFloat(6.5, 7.5)
        // otherwise, shorter than the gaps drawn in draw() afterwards.
        if(rank=='E') {
            nextSkillTime = MathUtil.randomFloat(4.5f, 5.5f);
        }else {
            nextSkillTime = MathUtil.randomFloat(6.5f, 7.5f);
        }
        powered = false;
        powerTimer = 0f;
        // A null attackFrames gates all atlas loading, so the bounds, four animations and hit
        // shapes are made once per instance.
        if (attackFrames == null) {
            setBounds(x, y, 125f, 100f);

            // Frames go into fields by use in draw(): idle into attackFrames, walk into
            // idleFrames, shoot into deathFrames, die into skillFrames.
            TextureRegion[] idleWPnimation = new TextureRegion[8];
            TextureAtlas atlasAW = AssetLoader.assets.load("image/monster/skulls/skull4/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; i++) {
                idleWPnimation[i] = atlasAW.O("SkullArcher_Idle", i);
            }
            attackFrames = new Animation<>(idleFrameTime, idleWPnimation);
            TextureRegion[] walkWPAnimation = new TextureRegion[16];
            TextureAtlas atlasWW = AssetLoader.assets.load("image/monster/skulls/skull4/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) {
                walkWPAnimation[i] = atlasWW.O("SkullArcher_walk", i);
            }
            // 16 walk frames at 0.055 s give a 0.88 s loop.
            idleFrames = new Animation<>(0.055f, walkWPAnimation);

            TextureRegion[] shootWPnimation = new TextureRegion[16];
            TextureAtlas atlasA = AssetLoader.assets.load("image/monster/skulls/skull4/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) {
                shootWPnimation[i] = atlasA.O("SkullArcher_shoot", i);
            }
            // 0.05 s is the frame time the power-up toggles away from and restores.
            deathFrames = new Animation<>(0.05f, shootWPnimation);

            TextureRegion[] dieWPAnimation = new TextureRegion[16];
            TextureAtlas atlasD = AssetLoader.assets.load("image/monster/skulls/skull4/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) {
                dieWPAnimation[i] = atlasD.O("SkullArcher_Die", i);
            }
            skillFrames = new Animation<>(0.05f, dieWPAnimation);

            initBounds();
        }

        // Spawn type 'B' gets a boundary 200 to 350 px right of the design-width centre; the rank
        // 'E' block below resets it to 0, so that block must stay after this one.
        if (spawnType == 'B') {
            int centerX = AssetLoader.designWidth / 2;
            boundaryX = MathUtil.randomInt(centerX + 200, centerX + 350);
        }


        // Rank 'E' starts idle with idleTime already at half the cooldown, and its cooldown is
        // halved, so the first shot comes almost at once.
        if(rank=='E'){
            // Rank 'E' starts idle instead of walking, so it shoots from where it spawns.
            state = 'I';
            idleTime=attackCooldown/2;
            baseAttackCooldown=attackCooldown-attackCooldown/2;
            attackCooldown=baseAttackCooldown;
            boundaryX = 0f;

        }


        // HP bar follows the monster
        initHealthBar(60);
        // Initial bar placement 100 px above the origin; positionHealthBar later keeps it 30 px
        // above the hit box.
        healthBar.setBounds(getX(), getY() + 100, 60, 8);

        // Built once per instance; the 0 to 4 range in 0.1 steps is what makes a full charge take
        // 4 seconds in draw().
        if (statusIcon == null) {
            Color blue = new Color();
            UiHelper.setBlueTint(blue);

            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = UiHelper.createSolidDrawable(0,8,Color.BLACK );
            style.knobBefore = UiHelper.createSolidDrawable(60, 8, blue);
            style.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);

            statusIcon = new ProgressBar(0, 4, 0.1f, false, style);
        }
        // Each spawn starts with an empty bar placed 90 px above the origin.
        statusIcon.setValue(0);
        statusIcon.setBounds(getX(), getY() + 90, 60, 8);
        powerIcon = new Sprite( UiHelper.getAtlas("icon").I("powerUp"));
    }

    public void spawnProjectile(Batch batch, float parentAlpha) {
        // The bonus uses integer arithmetic: with baseDamage 45, rank 'E' deals 90 when powered
        // and other ranks 45 + 2250/100 = 67.
        long finalDamage = baseDamage;

        // powered bonus
        if (powered) {
            if (rank == 'E') {
                finalDamage += finalDamage * 100L / 100L;
            } else  {
                finalDamage += finalDamage * 50L / 100L;
            }
        }
        // Both ranks take a pooled SkullSkillActor; rank 'E' launches it at the current target,
        // while other ranks start it through reset7 with the damage alone.
        if (rank == 'E') {
            SkullSkillActor p = Pools.obtain(SkullSkillActor.class);
            // The rank 'E' shot is given finalDamage, so the powered bonus reaches it as well.
            p.launch(this, target, skillState, rank, finalDamage);
            // The projectile joins each of the two scene collections only when that collection
            // exists.
            if (UiHelper.overlayGroup != null) UiHelper.overlayGroup.addActor(p);
            if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(p);
        } else {
            SkullSkillActor p = Pools.obtain(SkullSkillActor.class);
            p.reset7(this, finalDamage);
            if (UiHelper.overlayGroup != null) UiHelper.overlayGroup.addActor(p);
            if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(p);
        }
    }

    /**
     * Moves left by moveSpeed * deltaTime while isPastLine() holds, e.g. 60 px/s at 1/60 s is 1 px
     * per frame; once it fails, the monster switches to attacking.
     */
    public void walk() {
        if(!canAct()) return;
        if (isPastLine()) {
            setX(getX() - moveSpeed * deltaTime);
        }else{
            state = 'A';
            stateTime = 0f;        // restart the attack animation
        }
    }
}
