/*
 * Drives a hero that waits, then flies in a straight line across the screen at an enemy, damages
 * what it touches, re-enters from the left edge and glides back to hover near its start point. All
 * of the behaviour runs inside draw, which both renders and advances a character state machine. In
 * state 'I' it hovers and counts down waitDelay. In state 'A' it flies along launchAngle and
 * checks hits. In state 'B' it returns home. configure supplies damage, crit and speed figures and
 * sets the starting state, and initHero loads the animations and fixes the home point and the
 * hover box.
 */
package app.game.unit;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import core2.Time;
import game.audio.SoundManager;
import game.hero.skill.ArcherSkill;
import game.hero.skill.Hero;
import game.hiteffect.GroundExplosionEffect;
import util.HitBox;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;
import util2.Pools;

import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.b_2;
import com.badlogic.gdx.graphics.g2d.m_2;
import com.badlogic.gdx.graphics.g2d.n_2;

public class Archer extends Hero {
    /**
     * These three scratch vectors are rewritten by the steering steps in draw every frame, so no
     * vectors are created per frame.
     */
    private Vec2 seekForce = new Vec2();
    private Vec2 maxSteer = new Vec2();
    private Vec2 desiredVelocity = new Vec2();

    /**
     * The home point recorded by initHero; the 'B' return glide heads for it, and the re-entry
     * point is placed 15 units above it.
     */
    float startX = 0f;
    float startY = 0f;
    /**
     * Enemies already damaged during the current dash. A new dash clears it, so each enemy takes
     * at most one hit per dash.
     */
    ObjectList<Enemy2> hitTargets = new ObjectList<Enemy2>();
    /**
     * The chance passed to rollChance when deciding whether a launch becomes a dash; configure
     * stores it already divided by ten.
     */
    float critRoll = 0f;
    boolean dashing = false;
    /**
     * Set once per launch from atan2 and reused every frame for the movement step, so the flight
     * path stays straight.
     */
    float launchAngle = 0f;

    /**
     * With multi set, an enemy already in hitTargets is refused even if it overlaps, which is how
     * a dash avoids hitting the same enemy every frame. Without multi, any overlapping targetable
     * enemy counts.
     */
    public boolean canHitTarget(Enemy2 monster, boolean multi) {
        boolean hitTarget = false;
        if (multi) {
            if (monster.getBounds().overlaps(hitbox) && UiHelper.isTargetable(monster)) {
                if (!hitTargets.contains(monster, true)) {
                    hitTarget = true;
                }
            }
        } else {
            if (monster.getBounds().overlaps(hitbox) && UiHelper.isTargetable(monster)) {
                hitTarget = true;
            }
        }
        return hitTarget;
    }

    /**
     * Builds a 14-frame flight animation and a 4-frame dash animation at 0.12 s per frame, and
     * sizes the actor from the first flight frame. The hitbox starts 10 units smaller in each
     * dimension than the actor. rangeBox is a fixed 20x20 box at the spawn point that bounds the
     * hover in state 'I'.
     */
    @Override
    public void initHero(float x, float y, String heroName, ObjectList targets) {
        setName(heroName);
        this.targets = targets;
        int width = 14;
        int height = 1;
        n_2 frames[] = new n_2[width * height];
        m_2 atlas = AssetLoader.assets.R("image/hero/archer/eagle/fly.atlas", m_2.class);

        int index = 0;
        for (int i = 0; i < width; i++) {
            frames[index] = atlas.O("frame_character_Fly", i);
            if (i == 0) {
                this.setBounds(x, y, frames[index].c(), frames[index].b());
            }
            index++;
        }

        walkAnim = new a_2<n_2>(0.12f, frames);

        width = 4;
        frames = new n_2[width * height];
        atlas = AssetLoader.assets.R("image/hero/archer/eagle/dash.atlas", m_2.class);

        index = 0;
        for (int i = 0; i < width; i++) {
            frames[index++] = atlas.O("frame_character_Dash_Roll", i);
        }
        attackAnim = new a_2<n_2>(0.12f, frames);
        rangeBox = new HitBox();

        hitbox.set(x, y, getWidth() - 10, getHeight() - 10);
        rangeBox.set(x, y, 20, 20);
        startX = x;
        startY = y;

    }

    @Override
    public void draw(b_2 batch, float parentAlpha) {
        if (!UiHelper.isPause) {
            elapsedTime += Time.DeltaTimer.getDelta();
            animTime += Time.DeltaTimer.getDelta();
        }

        // During a dash the hitbox becomes a fixed 80x60 box offset by (10, 5), larger than the
        // normal actor-sized box. It is reset every frame because the actor moves.
        if (dashing) {
            hitbox.setPosition(this.getX() + 10f, this.getY() + 5f);
            hitbox.setSize(80f, 60f);
        } else {
            hitbox.setPosition(this.getX(), this.getY());
            hitbox.setSize(getWidth() - 10f, getHeight() - 10f);
        }

        switch (actionState) {
            case 'B':
                if (!UiHelper.isIdle) {
                    batch.F(walkAnim.c(animTime, true), this.getX(), this.getY());
                }
                break;
            case 'A':
                if (!dashing) {
                    if (!UiHelper.isIdle) {
                        batch.z(walkAnim.c(animTime, true), this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(),
                                this.getScaleX(), this.getScaleY(), this.getRotation());
                    }
                } else {
                    if (!UiHelper.isIdle) {
                        batch.E(attackAnim.c(animTime, true), this.getX(), this.getY(), 90, 74f);
                    }
                }
                break;
            case 'I':
                if (!UiHelper.isPause) {
                    stateTime += Time.DeltaTimer.getDelta();
                }
                // Once waitDelay has elapsed, no target resets stateTime, so the scan repeats
                // every frame until an enemy becomes targetable.
                if (stateTime >= waitDelay) {
                    boolean foundTarget = false;
                    onSeek();
                    // The loop does not break, so the last targetable enemy in the list sets the
                    // aim, at the left edge and vertical middle of its bounds.
                    for (int i = 0; i < targets.size; i++) {
                        Enemy2 eagle = (Enemy2) targets.get(i);
                        if (UiHelper.isTargetable(eagle)) {
                            destination.set(eagle.getBounds().x, eagle.getBounds().y + eagle.getBounds().height / 2);
                            foundTarget = true;
                        }
                    }

                    if (foundTarget) {
                        damage = baseDamage;
                        stateTime = 0f;
                        actionState = 'A';
                        dashing = false;
                        // Each launch re-rolls the dash. Only a dash restarts the animation clock
                        // and forgets earlier hits; a normal flight keeps both.
                        if (UiHelper.rollChance(critRoll)) {
                            dashing = true;
                            animTime = 0f;
                            hitTargets.clear();
                        }

                        immune = false;
                        // For example, centre (100, 200) and a target at (300, 200) give
                        // launchAngle 0 and an aim point at 100 plus designWidth. The bird
                        // therefore keeps flying past the enemy until the bounds check in the
                        // second switch ends the flight.
                        float cx = this.getX() + (this.getWidth() / 2f);
                        float cy = this.getY() + (this.getHeight() / 2f);
                        launchAngle = MathUtil.atan2(destination.y - cy, destination.x - cx);
                        // aim at a point past the screen edge along the launch direction
                        float targetX = cx + MathUtil.cos(launchAngle) * AssetLoader.designWidth;
                        float targetY = cy + MathUtil.sin(launchAngle) * AssetLoader.designHeight;
                        destination.set(targetX, targetY);
                        float hx = this.getX() + this.getOriginX();
                        float hy = this.getY() + this.getOriginY();
                        movePoint.set(destination.x - hx, destination.y - hy);
                        // The rotation comes from the vector between the actor's origin and the
                        // far aim point, so the sprite points along the direction of flight.
                        this.setRotation(movePoint.angle() - 360f);
                        SoundManager.getInstance().playSoundNowAt("eagle", 0.3f);
                    }
                }
                if (!UiHelper.isIdle) {
                    batch.F(walkAnim.c(animTime, true), this.getX(), this.getY());
                }
                break;
            default:
                if (!UiHelper.isIdle) {
                    batch.F(walkAnim.c(animTime, true), this.getX(), this.getY());
                }
                break;
        }

        if (!UiHelper.isPause) {
            switch (actionState) {
                case 'A':
                    // Each frame moves by moveSpeed, scaled by the frame-rate helper, along the
                    // fixed launch angle. Leaving the design area, or dropping below y = -50,
                    // switches to the return state.
                    this.setPosition(this.getX() + MathUtil.cos(launchAngle) * UiHelper.scaleByFrameRate(moveSpeed), this.getY() + MathUtil.sin(launchAngle) * UiHelper.scaleByFrameRate(moveSpeed));
                    if (this.getY() >= AssetLoader.designHeight || this.getY() <= -50.0f || this.getX() >= AssetLoader.designWidth || this.getX() <= 0) {
                        actionState = 'B';
                        immune = false;
                    } else {
                        for (int i = 0; i < targets.size; i++) {
                            Enemy2 monster = (Enemy2) targets.get(i);
                            if (canHitTarget(monster, dashing)) {
                                long addDamage = damage;
                                // Bonus maths in long with truncating division, type bonus first
                                // and crit second. For example, damage 1000 with typeBonus 20
                                // gives 1200, and critBonus 50 then gives 1800. critChance is
                                // divided by ten before the roll.
                                if (monster.monsterType == 'B') {
                                    if (typeBonus > 0) {
                                        addDamage += ((long) typeBonus * addDamage / 100L);
                                    }
                                }

                                boolean critical = UiHelper.rollChance(critChance / 10f);
                                if (critical) {
                                    addDamage += ((long) critBonus * addDamage / 100L);
                                }

                                monster.showDamage("archer", addDamage, critical);
                                // A normal flight spends itself on the first enemy hit. It spawns
                                // a pooled ground explosion at the actor's position, switches to
                                // return, and breaks out of the target loop.
                                if (!dashing) {
                                    GroundExplosionEffect effect = Pools.obtain(GroundExplosionEffect.class);
                                    effect.spawnAt(getX(), getY());
                                    if (UiHelper.mainGroup != null) {
                                        UiHelper.mainGroup.addActor(effect);
                                    }
                                    if (UiHelper.sceneActors != null) {
                                        UiHelper.sceneActors.add(effect);
                                    }

                                    actionState = 'B';
                                    immune = false;
                                    break;
                                } else {
                                    // A dash keeps flying and records the enemy so that
                                    // canHitTarget refuses it for the rest of this dash.
                                    hitTargets.add(monster);
                                }
                            }
                        }
                    }
                    break;
                case 'B':
                    // re-enter from the left edge and glide back to the start point
                    if (!immune) {
                        // Here immune serves as a phase-started flag. The first 'B' frame
                        // teleports to x = -5 and sets home as the destination; later frames
                        // perform the glide.
                        immune = true;
                        this.setPosition(-5f, startY + 15f);
                        destination.set(startX, startY);
                    } else {
                        // The glide moves a fixed 0.5 units per frame toward home. Once the
                        // remaining distance is no more than one step, the bird arrives, returns
                        // to 'I' and clears the flag.
                        movePoint.set(this.getX(), this.getY());
                        desiredVelocity.set(destination).sub(movePoint).nor();
                        seekForce.set(desiredVelocity).scl(0.5f);
                        maxSteer.set(seekForce);
                        if (movePoint.dst(destination) > maxSteer.len()) {
                            movePoint.add(maxSteer);
                            setPosition(movePoint.x, movePoint.y);
                        } else {
                            movePoint.set(destination);
                            actionState = 'I';
                            immune = false;
                        }
                    }
                    break;
                case 'I':
                    float heroCenterX = this.getX();
                    float heroCenterY = this.getY();

                    // While hovering, immune marks that a wander point is chosen. A new random
                    // point inside the 20x20 rangeBox is picked whenever the flag is clear.
                    if (!immune) {
                        immune = true;
                        float targetX = MathUtil.randomRange(rangeBox.x, rangeBox.x + 20f);
                        float targetY = MathUtil.randomRange(rangeBox.y, rangeBox.y + 20f);
                        destination.set(targetX, targetY);
                    }

                    if (immune) {
                        movePoint.set(this.getX(), this.getY());
                        desiredVelocity.set(destination).sub(movePoint).nor();
                        // Hover steps are 0.1 units per frame. Reaching the point clears the flag,
                        // so the next frame picks a fresh point and the bird drifts continuously.
                        seekForce.set(desiredVelocity).scl(0.1f);
                        maxSteer.set(seekForce);
                        if (movePoint.dst(destination) > maxSteer.len()) {
                            movePoint.add(maxSteer);
                        } else {
                            movePoint.set(destination);
                            immune = false;
                        }
                        setPosition(movePoint.x, movePoint.y);
                        // Drifting so far that the hitbox no longer overlaps rangeBox also forces
                        // a new wander point inside the box.
                        if (!rangeBox.overlaps(hitbox)) {
                            immune = false;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Damage is scaled by tier as a percentage: baseDamage 500 at tier 120 gives 600. The bird
     * starts in the waiting state 'I' with the given waitDelay. critRoll is divided by ten here,
     * matching how critChance is divided by ten at hit time.
     */
    public void configure(String name, ArcherSkill skill, int tier, float waitDelay, float critRoll) {
        try {
            baseDamage = (long) skill.baseDamage * (long) tier / 100L;
            damage = baseDamage;
            critChance = skill.critChance;
            critBonus = skill.critBonus;
            typeBonus = skill.typeBonus;

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.skillKind = 'F';
        actionState = 'I';
        immune = false;
        baseSpeed = skill.baseSpeed;
        moveSpeed = baseSpeed;
        this.waitDelay = waitDelay;
        this.critRoll = critRoll / 10f;
    }
}
