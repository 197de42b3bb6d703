/*
 * Runs a boss enemy that hops left toward x = 187, alternates attacking and idling there, and
 * summons up to two weaker copies of itself. initialize sets stats, loads animations and builds
 * the copy pool and the summon charge bar. draw runs every frame: it advances timers, steps a char
 * state machine ('W' walk, 'A' attack, 'I' idle, 'D' die) and calls updateMovement and
 * fireProjectile. A copy is this same class initialized with removed set to true and an owner; it
 * plays a spawn animation and dies when its owner's health reaches zero. Grade 'E' units chase a
 * target instead of walking and draw flipped by facing.
 */
package app.monster;

import com.badlogic.gdx.graphics.Color;
import game.audio.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.TouchSkillEffect;
import game.audio.FrameAnimation;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import gfx.Texture;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;

public class BossMonster4 extends Enemy2 {

    /**
     * Scratch vectors reused by updateMovement on every step, so moving does not allocate new
     * vectors each frame.
     */
    private Vec2 position  = new Vec2();
    private Vec2 steeringForce = new Vec2();
    private Vec2 steerLimit = new Vec2();
    private Vec2 desiredVelocity = new Vec2();
    /**
     * Destination of the current hop; it is valid only while moving is true.
     */
    private Vec2 target9 = new Vec2();

    private String bossName = "";

    private float  targetX = 0.0F;
    private float targetY  = 0.0F;

    private boolean moving = false;

    /**
     * 'W' means a normal advance that turns into an attack at x <= 187. 'M' is set after an
     * attack; the unit walks to x = 187 and then goes idle instead.
     */
    private char walkMode = 'W';

    /**
     * Threshold for summonTimer. initialize gives it a value from randomRange(5, 7), or from
     * randomRange(4, 6) for grade 'E'. Each summon that starts sets it again from randomRange(7,
     * 9).
     */
    private float nextSummonTime = 0f;

    /**
     * Set only on copies. draw uses it to kill the copy once the owner's health is zero.
     */
    BossMonster4 owner = null;
    /**
     * Pool of two reusable copies. It is created only for a boss (removed false), so it stays null
     * on a copy.
     */
    private BossMonster4[] clones = null;

    /**
     * Marks a pool slot as taken. It is cleared when the death animation ends, and that lets
     * hasFreeClone offer the slot again.
     */
    private boolean inUse = false;

    private float  cloneAnimTime = 0f;
    Animation<TextureRegion> cloningAnimation;
    /**
     * Copy spawn phase: 'A' before frame 8 of the cloning animation, 'B' after frame 8 while the
     * animation still plays, 'C' once it has finished.
     */
    private char   cloneState = 'A';

    /**
     * Kept so a summoned copy is initialized from the same config as its boss.
     */
    DataNode unitData = null;

    Group parentGroup5 =null;

    /**
     * Moves the shared hitbox to the same (50, 20) inset that initBounds uses, so callers always
     * get the current position.
     */
    @Override
    public HitBox getHitbox() {
        this.hitbox.setPosition(this.getX() + 50.0F, this.getY() + 20.0F);
        return this.hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Wraps the base draw with summon charging, state-specific animation, copy spawn handling
        // and the ice overlay. Every timer here moves forward only by delta.
        super.draw(batch, parentAlpha);

        boolean isIdle = UiHelper.isIdle;
        if (this.canAct()) {
            this.summonTimer += this.delta;
            if (!this.removed) {
                // Start charging the summon bar once the timer is up and a clone slot is free.
                if (this.summonTimer >= this.nextSummonTime && !this.statusActive && this.hasFreeClone()) {
                    // The charge bar's fill is statusTimer. The summon fires when the timer
                    // reaches the bar's max value, which is 3 as built in initialize.
                    this.statusActive = true;
                    float  temp = MathUtil.randomRange(7, 9);
                    this.nextSummonTime = temp;
                    if (this.statusIcon.getStage() == null && UiHelper.mainGroup != null) {
                        UiHelper.mainGroup.addActor(this.statusIcon);
                    }

                    // A zero animate duration makes the bar snap back to empty. The 0.1 duration
                    // set after it makes later fills ease in.
                    this.statusIcon.setAnimateDuration(0.0F);
                    this.statusIcon.setValue(0.0F);
                    this.statusIcon.setAnimateDuration(0.1F);
                    this.statusIcon.setVisible(true);
                    this.statusTimer = 0.0F;
                }

                if (this.statusActive && !this.dead) {
                    // summonTimer is held at zero while charging, so the next countdown starts
                    // only after the summon.
                    this.summonTimer = 0.0F;
                    this.statusTimer += this.delta;
                    if (this.getName().equals("orc3")) {
                        if (!this.facingRight) {
                            this.statusIcon.setPosition(this.getX() + 45.0F, this.getY() + this.getHeight() - 30.0F);
                        } else {
                            this.statusIcon.setPosition(this.getX() + 25.0F, this.getY() + this.getHeight() - 30.0F);
                        }
                    } else if (!this.facingRight) {
                        this.statusIcon.setPosition(this.getX() + 45.0F, this.getY() + this.getHeight() - 50.0F);
                    } else {
                        this.statusIcon.setPosition(this.getX() + 25.0F, this.getY() + this.getHeight() - 50.0F);
                    }

                    this.statusIcon.setValue(this.statusTimer);
                    // The spawn happens once per charge, because statusActive is cleared here
                    // before the loop runs.
                    if (this.statusTimer >= this.statusIcon.getMaxValue()) {
                        this.statusActive = false;
                        this.statusIcon.setVisible(false);
                        int i = 0;

                        // Spawn into the first free clone slot, above or below the boss.
                        while (true) {
                            if (i >= this.clones.length) {
                                break;
                            }

                            if (!this.clones[i].inUse) {
                                // A copy appears 100 units below the boss when the boss is at or
                                // above designHeight / 2 - 85, and 100 units above it otherwise.
                                // For example, if designHeight were 480 the threshold would be
                                // 155: a boss at y = 200 spawns its copy at y = 100, and a boss at
                                // y = 120 spawns it at y = 220. The copy receives removed = true
                                // and this boss as owner.
                                this.clones[i].initialize(this.getX(),
                                        this.getY() >= AssetLoader.designHeight / 2 - 85 ? this.getY() - 100.0F :
                                                this.getY() + 100.0F, this.unitData, this.maxHealth, (int) this.baseAttack,
                                        this.goldReward, this.hitCounter, this.grade, null,
                                        this.targets, this.enemies, null, true, this);
                                this.parentGroup5.addActor(this.clones[i]);
                                // Adding the copy to the shared enemy list makes it targetable
                                // like any other enemy.
                                this.targets.add(this.clones[i]);
                                break;
                            }
                            ++i;
                        }
                    }
                }
            }
        }

        if (this.grade == 'E') {
            // Grade 'E' units move by chasing a target rather than through updateMovement.
            this.chaseTarget();
        }

        switch (this.state) {
            case 'A':
                // deathFrames holds the atlas "Attack" frames. stateTimer is kept at zero during
                // the attack so the idle wait starts fresh afterwards.
                this.stateTimer = 0.0F;
                // The attacking flag makes the projectile fire only once per attack cycle, at
                // frame 4 or later.
                if (this.deathFrames.getFrameIndex(this.animTime) >= 4 && !this.attacking) {
                    this.attacking = true;
                    this.fireProjectile(batch, parentAlpha);
                }

                if (this.grade == 'E') {
                    // When facing right, the sprite is drawn from the right edge with a negative
                    // width, which flips it horizontally.
                    batch.draw(this.deathFrames.getFrame(this.animTime), !this.facingRight ? this.getX() : this.getX() + this.getWidth(), this.getY(), !this.facingRight ? this.getWidth() : -this.getWidth(), this.getHeight());
                } else if (!isIdle) {
                    batch.draw(this.deathFrames.getFrame(this.animTime), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }

                if (this.deathFrames.isFinished(this.animTime)) {
                    this.animTime = 0.0F;
                    if (this.grade == 'E') {
                        this.state = 'I';
                    } else {
                        // After an attack, a non-'E' unit walks in 'M' mode back to x = 187 before
                        // idling.
                        this.state = 'W';
                        this.walkMode = 'M';
                    }
                }
                break;
            case 'D':
                // frozen acts as a once-only guard, so the sound plays and the copies are killed
                // only on the first frame of dying.
                if (!this.frozen) {
                    this.frozen = true;
                    SoundManager.getInstance().playSoundNowAt("die1", 0.9F);
                    if (!this.removed) {
                        if (this.clones != null) {
                            // Active clones die with the boss.
                            for (int i = 0; i < this.clones.length; ++i) {
                                BossMonster4 clone = this.clones[i];
                                if (clone.inUse) {
                                    // A copy's health is only set to zero here; the copy's own
                                    // draw then switches it to 'D' through its owner check.
                                    clone.health = 0L;
                                }
                            }
                        }

                        if (this.statusIcon.isVisible()) {
                            this.statusIcon.setVisible(false);
                        }
                    }
                }

                // skillFrames holds the atlas "Die" frames.
                if (!this.skillFrames.isFinished(this.animTime)) {
                    if (this.grade == 'E') {
                        batch.draw(this.skillFrames.getFrame(this.animTime), !this.facingRight ? this.getX() : this.getX() + this.getWidth(), this.getY(), !this.facingRight ? this.getWidth() : -this.getWidth(), this.getHeight());
                    } else if (!isIdle) {
                        batch.draw(this.skillFrames.getFrame(this.animTime), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                    }
                } else {
                    // Once the death animation has finished, the unit pays out its treasure, frees
                    // its pool slot and leaves the stage.
                    super.collectTreasure(batch, parentAlpha);
                    this.complete = true;
                    this.inUse = false;
                    this.remove();
                }
                break;
            case 'I':
                if (this.canAct()) {
                    this.stateTimer += this.delta;
                }

                // attackFrames holds the atlas "Idle" frames and loops while the unit waits.
                if (this.grade == 'E') {
                    batch.draw(this.attackFrames.getKeyFrame(this.animTime, true), !this.facingRight ? this.getX() : this.getX() + this.getWidth(), this.getY(), !this.facingRight ? this.getWidth() : -this.getWidth(), this.getHeight());
                } else if (!isIdle) {
                    batch.draw(this.attackFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }

                // A non-'E' unit that is past the line goes back to walking. Otherwise every unit
                // waits for getSlowedSpeed before re-arming. Only non-'E' units enter 'A' from
                // here; grade 'E' units stay in 'I'.
                if (this.isPastLine() && this.grade != 'E') {
                    this.animTime = 0.0F;
                    this.state = 'W';
                } else if (this.stateTimer >= this.getSlowedSpeed()) {
                    this.animTime = 0.0F;
                    this.attacking = false;
                    this.aiming = true;
                    if (this.grade != 'E') {
                        this.state = 'A';
                    }
                }
                break;
            case 'W':
                if (this.grade != 'E') {
                    // idleFrames holds the atlas "Walk" frames. The argument passed in is not read
                    // by updateMovement.
                    this.updateMovement(this.summonTimer);
                }

                if (this.grade == 'E') {
                    batch.draw(this.idleFrames.getKeyFrame(this.animTime, true), !this.facingRight ? this.getX() : this.getX() + this.getWidth(), this.getY(), !this.facingRight ? this.getWidth() : -this.getWidth(), this.getHeight());
                } else if (!isIdle) {
                    batch.draw(this.idleFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
        }

        // removed is true only for copies, so this whole block is copy behaviour.
        if (this.removed) {
            // A clone dies as soon as its owner is dead.
            if (this.owner != null && this.owner.health <= 0L && this.state != 'D') {
                this.maxHealth = 0L;
                this.health = 0L;
                this.state = 'D';
            }

            if (this.cloneState == 'A' || this.cloneState == 'B') {
                if (!UiHelper.paused) {
                    this.cloneAnimTime += this.delta;
                }
                // The cloning effect has 16 frames at 0.05 each, so it lasts 0.8 in total.
                if (!this.cloningAnimation.isAnimationFinished(this.cloneAnimTime)) {
                    if (!isIdle) {
                        batch.draw(this.cloningAnimation.getKeyFrame(this.cloneAnimTime), this.getX() + 25.0F, this.getY() - 5.0F);
                    }
                } else {
                    this.cloneState = 'C';
                }

                int frameIndex = this.cloningAnimation.getKeyFrameIndex(this.cloneAnimTime);
                // Frame 8 is reached at 0.4 of cloneAnimTime. At that point the copy starts
                // walking while the effect keeps playing in phase 'B'.
                if (this.cloneState == 'A' && frameIndex >= 8) {
                    this.animTime = 0.0F;
                    this.state = 'W';
                    this.cloneState = 'B';
                }
            }

            // Before frame 8, the ice overlay is skipped.
            if (this.cloneState == 'A') {
                return;
            }
        }

        this.drawIceEffect(batch, parentAlpha, this.getX() + this.getWidth() / 2.0F - 15.0F, this.getY() + this.getHeight() / 2.0F - 60.0F);
    }

    /**
     * getHitbox is called only for its side effect of moving the hitbox; the result comes from the
     * polygon test alone.
     */
    @Override
    public boolean overlapsShape(Polygon polygon) {
        this.hitShape.setPosition(this.getX(), this.getY());
        this.getHitbox();
        return Intersector.overlaps(this.hitShape, polygon);
    }

    /**
     * This needs the actor's bounds, so initialize calls it only after setBounds. The polygon and
     * the box cover the same region. For example, with a 200 by 180 actor both span x 50 to 160
     * and y 20 to 120 relative to the actor.
     */
    @Override
    public void initBounds() {
        float[] vertices = new float[]{50.0F, 20.0F, this.getWidth() - 40.0F, 20.0F, this.getWidth() - 40.0F, this.getHeight() - 60.0F, 50.0F, this.getHeight() - 60.0F};
        this.hitShape = new Polygon(vertices);
        float x = this.getX();
        float y = this.getY();
        float w = this.getWidth();
        float h = this.getHeight();
        this.hitbox = new HitBox(50.0F + x, 20.0F + y, w - 90.0F, h - 80.0F);
    }

    @Override
    public void positionHealthBar() {
        // The bar sits 20 below the top for "orc3" and 40 below for other names. It is shifted 45
        // right when facing left and 25 right when facing right.
        if (this.getName().equals("orc3")) {
            if (!this.facingRight) {
                this.healthBar.setPosition(this.getX() + 45.0F, this.getY() + this.getHeight() - 20.0F);
            } else {
                this.healthBar.setPosition(this.getX() + 25.0F, this.getY() + this.getHeight() - 20.0F);
            }
        } else if (!this.facingRight) {
            this.healthBar.setPosition(this.getX() + 45.0F, this.getY() + this.getHeight() - 40.0F);
        } else {
            this.healthBar.setPosition(this.getX() + 25.0F, this.getY() + this.getHeight() - 40.0F);
        }

    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        if (!UiHelper.isIdle) {
            batch.draw(this.poisonHitAnimation.getFrameAt(this.poisonElapsed, true), this.getX() + this.getWidth() / 2.0F - 55.0F, this.getY() - 10.0F);
        }

    }

    /**
     * Reuses the same instance for a boss or a copy. removed selects copy mode, owner is read only
     * in that case, and the heavy assets load only on the first call.
     */
    public void initialize(float x, float y, DataNode data, long hp, int attackPower, int gold,
                           int hitCount, char randomGrade, TouchSkillEffect skillEffect,
                           ObjectList<Enemy2> enemies, ObjectList<Hero> heroes, Group group, boolean removed, BossMonster4 owner) {
        this.bossName = data.name;
        this.setPosition(x, y);
        this.setupMonster(this.bossName, heroes);
        this.initFromConfig(data, hp, attackPower, gold, randomGrade);
        this.removed = removed;
        this.inUse = true;
        Color tint;
        ProgressBar.ProgressBarStyle style;
        if (removed) {
            // Clones have half health, 80% attack and give no gold.
            this.owner = owner;
            // The arithmetic is in long and truncates. For example, a max health of 1001 becomes
            // 500 and an attack of 33 becomes 26.
            this.health = this.maxHealth = this.maxHealth * 50L / 100L;
            super.baseAttack = this.baseAttack * 80L / 100L;
            this.attackDamage = super.baseAttack;
            this.goldReward = 0;
            this.effect = null;
            this.statusIcon = null;
            this.cloneState = 'A';
            this.cloneAnimTime = 0.0F;
            if (this.cloningAnimation == null) {
                // The cloning sheet is split into a 4 by 4 grid and read row by row into 16
                // frames.
                TextureRegion[] frames = new TextureRegion[16];
                Texture texture = AssetLoader.assets.get("image/effect/monster/orcCloning.png", Texture.class);
                TextureRegion[][] tmp = TextureRegion.split(texture,
                        texture.getWidth() / 4, texture.getHeight() / 4);
                int index = 0;

                for (int row = 0; row < 4; ++row) {
                    for (int col = 0; col < 4; ++col) {
                        frames[index++] = tmp[row][col];
                    }
                }

                this.cloningAnimation = new Animation<>(0.05F, frames);
            }
        }

        this.targets = enemies;
        this.hitCounter = hitCount;
        this.state = 'W';
        this.walkMode = 'W';
        this.summonTimer = 0.0F;
        // attackFrames being null marks the first initialization of this instance. Later calls
        // keep the loaded animations and only move the shapes.
        if (this.attackFrames == null) {
            TextureAtlas atlas1 = AssetLoader.assets.get("image/monster/boss/" + this.bossName + "/" + this.bossName + ".atlas", TextureAtlas.class);
            TextureRegion[] regions = new TextureRegion[10];

            for (int i = 0; i < 10; ++i) {
                regions[i] = atlas1.findRegion("Idle", i);
                if (i == 0) {
                    // The first idle frame fixes the actor's size. initBounds and the health bar
                    // widths depend on that size.
                    this.setBounds(x, y, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                }
            }

            this.attackFrames = new FrameAnimation<>(this.frameDuration, regions);
            regions = new TextureRegion[10];

            for (int i = 0; i < 10; ++i) {
                regions[i] = atlas1.findRegion("Walk", i);
            }

            this.idleFrames = new FrameAnimation<>(this.walkFrameDuration, regions);
            regions = new TextureRegion[8];

            for (int i = 0; i < 8; ++i) {
                regions[i] = atlas1.findRegion("Attack", i);
            }

            this.deathFrames = new FrameAnimation<>(this.frameDuration, regions);
            regions = new TextureRegion[10];

            for (int i = 0; i < 10; ++i) {
                regions[i] = atlas1.findRegion("Die", i);
            }

            this.skillFrames = new FrameAnimation<>(this.frameDuration, regions);
            this.initBounds();
        } else {
            // These positions are provisional: getHitbox and overlapsShape re-apply their offsets
            // on every call.
            this.hitShape.setPosition(x, y);
            this.hitbox.setPosition(x, y);
        }

        if (this.healthBar == null) {
            // A copy gets its own red bar style. A boss uses the style returned by
            // UiHelper.getProgressBarStyle and widens it to the actor's width minus 70.
            if (this.removed) {
                tint = new Color();
                tint.set(0.65F, 0.25F, 0.25F, 1.0F);
                style = this.healthBarStyle = new ProgressBar.ProgressBarStyle();
                Color black = Color.BLACK;
                style.background = UiHelper.createSolidDrawable(0, 8, black);
                this.healthBarStyle.knobBefore = UiHelper.createSolidDrawable((int)this.getWidth() - 70, 8, tint);
                this.healthBarStyle.knob = UiHelper.createSolidDrawable(0, 8, black);
            } else {
                this.healthBarStyle = UiHelper.getProgressBarStyle();
                this.healthBarStyle.background.setMinWidth(this.getWidth() - 70.0F);
                this.healthBarStyle.knobAfter.setMinWidth(this.getWidth() - 70.0F);
            }

            this.healthBar = new ProgressBar(0.0F, 100.0F, 1.0F, false, this.healthBarStyle);
        }

        this.healthBar.setBounds(this.getX() + 25.0F, this.getY() + this.getHeight() - 30.0F, this.getWidth() - 70.0F, 8.0F);
        this.healthBar.setValue(100.0F);
        this.healthBar.setVisible(false);
        if (!this.removed) {
            int i;
            // The pool is built once with two copies; on later calls every slot is simply marked
            // free again.
            if (this.clones == null) {
                this.clones = new BossMonster4[2];

                for (i = 0; i < this.clones.length; ++i) {
                    this.clones[i] = new BossMonster4();
                    this.clones[i].inUse = false;
                }
            } else {
                for (i = 0; i < this.clones.length; ++i) {
                    this.clones[i].inUse = false;
                }
            }

            this.parentGroup5 = group;
            this.unitData = data;
            this.effect = skillEffect;
            if (this.statusIcon == null) {
                tint = new Color();
                UiHelper.setBlueTint(tint);
                style = new ProgressBar.ProgressBarStyle();
                Color black = Color.BLACK;
                style.background = UiHelper.createSolidDrawable(0, 8, black);
                style.knobBefore = UiHelper.createSolidDrawable((int)this.getWidth() - 70, 8, tint);
                style.knob = UiHelper.createSolidDrawable(0, 8, black);
                // The range 0 to 3 sets the charge length, because draw fires the summon at
                // getMaxValue.
                this.statusIcon = new ProgressBar(0.0F, 3.0F, 0.1F, false, style);
            }

            this.statusIcon.setValue(0.0F);
            this.statusIcon.setBounds(this.getX() + 45.0F, this.getY() + this.getHeight() - 30.0F, this.getWidth() - 70.0F, 8.0F);
            this.nextSummonTime = MathUtil.randomRange(5, 7);
        }

        if (this.grade == 'E') {
            this.aiming = true;
            float tmp = this.moveSpeed;
            // Speed drops by a third, for example from 90 to 60, and baseSpeed receives the same
            // value.
            this.moveSpeed = super.baseSpeed = tmp - tmp / 3.0F;
            this.nextSummonTime = MathUtil.randomRange(4, 6);
        }

    }

    /**
     * Returns false when there is no pool, which is the case for every copy.
     */
    public boolean hasFreeClone() {
        if (this.clones != null) {
            for (int i = 0; i < this.clones.length; ++i) {
                if (!this.clones[i].inUse) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Grade 'E' hits its target directly if that target is alive. Other grades only show the
     * damage number at x = 157, level with the boss.
     */
    public void fireProjectile(Batch batch, float parentAlpha) {
        SoundManager.getInstance().playSoundNow("launch2");
        int damage = (int)this.attackDamage;
        if (this.grade == 'E') {
            if (this.target != null && !this.target.dead) {
                this.target.takeDamage(damage);
            }
        } else {
            UiHelper.showFloatingText(157.0F, this.getY() + this.getHeight() / 2.0F - 60.0F, damage);
        }

    }

    /**
     * Moves one step per call toward target9, at a step length from getStepDistance(walkSpeed).
     * When it is not moving and the unit is no farther than 50 past designWidth, it picks a new
     * target.
     */
    public void updateMovement(float elapsed) {
        if (this.canAct()) {
            if (this.moving) {
                this.position.set(this.getX(), this.getY());
                this.desiredVelocity.set(this.target9).sub(this.position).nor();
                this.steeringForce.set(this.desiredVelocity).scl(this.getStepDistance(this.walkSpeed));
                this.steerLimit.set(this.steeringForce);
                // If the target is farther than one step, the unit advances one step. Otherwise it
                // snaps to the target so it cannot overshoot. For example, with a step of 5 and
                // 208 units to go it moves 5; with 3 units left it lands on the target.
                if (this.position.dst(this.target9) > this.steerLimit.len()) {
                    this.position.add(this.steerLimit);
                } else {
                    this.position.set(this.target9);
                    this.moving = false;
                    // In 'M' mode, arriving ends the walk-back and the unit goes idle. The return
                    // skips the setPosition below.
                    if (this.walkMode == 'M') {
                        this.walkMode = 'W';
                        this.animTime = 0.0F;
                        this.state = 'I';
                        return;
                    }
                }

                this.setPosition(this.position.x, this.position.y);
                // A hop also ends when y leaves the band bounded by laneY and screenRightX, or in
                // 'W' mode once x reaches 187. Only the x case starts an attack.
                if (this.position.y >= this.screenRightX || this.position.y <= this.laneY || this.position.x <= 187.0F && this.walkMode == 'W') {
                    this.moving = false;
                    if (this.walkMode == 'W' && this.position.x <= 187.0F) {
                        this.animTime = 0.0F;
                        this.state = 'A';
                    }
                }
            } else if (this.getX() <= AssetLoader.designWidth + 50) {
                // Pick a new target point ahead and at a random height.
                if (this.walkMode == 'M') {
                    this.targetX = 187.0F;
                } else {
                    // A normal hop lands 200 to 300 units left of the current x.
                    this.targetX = MathUtil.randomFloat(this.getX() - 300.0F, this.getX() - 200.0F);
                }

                // A coin flip picks the upper band, centerX to screenRightX, or the lower band,
                // laneY to centerX.
                this.targetY = MathUtil.randomBool() ? MathUtil.randomRange(this.centerX, this.screenRightX) : MathUtil.randomRange(this.laneY, this.centerX);
                this.target9.set(this.targetX, this.targetY);
                this.moving = true;
            }
        }

    }
}
