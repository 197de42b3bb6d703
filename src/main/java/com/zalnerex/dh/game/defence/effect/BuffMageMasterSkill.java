/*
 * Drops a projectile from above the screen onto a target spot, damages the monsters it lands on,
 * then leaves a spike creature there that strikes overlapping monsters on its own until its time
 * limit runs out. init places the drop and picks its stopping height from the wake-skill flag,
 * level and slot. draw then runs each frame as a state machine through three phases: falling,
 * landing explosion, and the spike's idle and strike cycle. The flags isAttack, isReadyAttack and
 * isAlienCall and a separate timer per phase carry state between frames, so init must run before
 * each use to reset them.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BuffMageMasterSkill extends EffectActor {

    Array<MonsterActor> monsters = new Array<MonsterActor>();

    private Circle circleRange = new Circle();
    /**
     * Time into the landing explosion; it is kept apart from effectTime, which the spike phase
     * restarts at zero.
     */
    private float explosionEffectTime = 0;
    /**
     * False while falling and exploding; true once the spike is placed, which switches draw to the
     * strike cycle.
     */
    private boolean isAlienCall = false;
    private Animation<TextureRegion> explosionEffect, effect1;
    public Animation<TextureRegion> attackAnim;
    /**
     * alienCallTime counts unpaused seconds of the spike phase against alienCallTimeLimit; the
     * field targetY is the height at which the fall stops.
     */
    private float alienCallTimeLimit = 0, alienCallTime = 0, targetY = 0;
    /**
     * Per-strike damage of the spike, taken as powerPer percent of orgPower rather than of the
     * scaled power.
     */
    private long alienPower = 0;


    public BuffMageMasterSkill() {

        TextureAtlas myAtlas = GameUtils.getAtlas("weapon");
        TextureRegion[] regions1 = new TextureRegion[7];
        for (int i = 0; i < regions1.length; i++) {
            regions1[i] = myAtlas.findRegion("bappear" + (i + 1));
        }

        // Seven frames at 0.05 s, so the landing explosion lasts 0.35 s before the spike can
        // appear.
        explosionEffect = new Animation<TextureRegion>(0.05f, regions1);
        TextureAtlas buffMageSkill0 = Assets.manager.get("image/effect/buffMageSkill0.atlas", TextureAtlas.class);
        TextureRegion[] regions3 = new TextureRegion[8];
        for (int i = 0; i < regions3.length; i++) {
            regions3[i] = buffMageSkill0.findRegion("trail", i);
        }
        effect1 = new Animation<TextureRegion>(0.07f, regions3);

        TextureAtlas buffMageSkill1 = Assets.manager.get("image/effect/buffMageSkill1.atlas", TextureAtlas.class);
        TextureRegion[] regions4 = new TextureRegion[10];
        for (int i = 0; i < regions4.length; i++) {
            regions4[i] = buffMageSkill1.findRegion("__puple_alien_spike_lower", i);
        }
        // Ten frames at 0.05 s, so a strike takes 0.5 s and its damage falls at frame index 5,
        // from 0.25 s in.
        attackAnim = new Animation<TextureRegion>(0.05f, regions4);
        TextureAtlas buffMageSkill2 = Assets.manager.get("image/effect/buffMageSkill2.atlas", TextureAtlas.class);
        TextureRegion[] regions5 = new TextureRegion[20];
        for (int i = 0; i < regions5.length; i++) {
            regions5[i] = buffMageSkill2.findRegion("__puple_alien_spike_idle_lowered", i);
        }
        // Looping idle frames of the spike, stored in the inherited effect field and also drawn by
        // the default state.
        effect = new Animation<TextureRegion>(0.07f, regions5);

        rectActor = new Rectangle();
        rectActor.setSize(70, 85);
        setOrigin(Align.center);
    }

    public void init(float targetX, float targetY, HeroActor heroActor, Array<MonsterActor> monsterArray, int powerPer, float alienCallTimeLimit, int masterSkillPos, int level) {
        super.init(heroActor, monsterArray, null);

        this.alienPower = 0;
        // Scales the inherited power by the hero's skill2Data percent; for example 800 at 150
        // gives 1200.
        this.power = power * heroActor.skill2Data / 100;
        this.alienPower = orgPower * powerPer / 100;
        this.attackRange = 240;
        this.speed = 16.5f;
        explosionEffectTime = 0;
        this.alienCallTimeLimit = alienCallTimeLimit;
        alienCallTime = 0;
        this.playMode = heroActor.playMode;


        // Only circleRange.y is read later: it equals targetY + 120 and anchors each slot's
        // stopping height. For example, targetY 200 gives 320, so slot 0 without wake stops at
        // 355.
        circleRange.set(targetX + attackRange / 2, targetY + attackRange / 2, attackRange / 2);
        // Start position and stopping height depend on wake state, level and slot, and each start
        // is at or above Assets.HEIGHT so the drop enters from the top. Level 4 handles slots 0 to
        // 3, level 5 slots 0 to 4, and the unwoken case slots 0 to 2; other combinations leave
        // position, targetY and rectActor as they were before this call.
        if (heroActor.isWakeSkill) {
            if (level == 4) {
                if (masterSkillPos == 0) {
                    setPosition(targetX + 80, Assets.HEIGHT);
                    this.targetY = circleRange.y + 40;
                    // The hit box starts at the start position and is moved down with the actor
                    // while it falls.
                    rectActor.set(getX(), getY(), 90, 90);

                } else if (masterSkillPos == 1) {
                    setPosition(targetX + 15, Assets.HEIGHT + 70);
                    this.targetY = circleRange.y - 22;
                    rectActor.set(getX() + 10, getY(), 90, 90);
                } else if (masterSkillPos == 2) {
                    setPosition(targetX + 140, Assets.HEIGHT + 100);
                    this.targetY = circleRange.y - 25;
                    rectActor.set(getX() - 5, getY() + 5, 90, 90);
                } else if (masterSkillPos == 3) {
                    setPosition(targetX + 80, Assets.HEIGHT + 140);
                    this.targetY = circleRange.y - 92;
                    rectActor.set(getX(), getY(), 90, 90);
                }


            } else if (level == 5) {
                if (masterSkillPos == 0) {
                    setPosition(targetX + 80, Assets.HEIGHT);
                    this.targetY = circleRange.y + 40;
                    rectActor.set(getX(), getY(), 90, 90);

                } else if (masterSkillPos == 1) {
                    setPosition(targetX + 5, Assets.HEIGHT + 70);
                    this.targetY = circleRange.y - 22;
                    rectActor.set(getX() + 10, getY(), 90, 90);
                } else if (masterSkillPos == 2) {
                    setPosition(targetX + 150, Assets.HEIGHT + 140);
                    this.targetY = circleRange.y - 25;
                    rectActor.set(getX() - 5, getY() + 5, 90, 90);
                } else if (masterSkillPos == 3) {
                    setPosition(targetX + 80, Assets.HEIGHT + 100);
                    this.targetY = circleRange.y - 96;
                    rectActor.set(getX(), getY(), 90, 90);
                } else if (masterSkillPos == 4) {
                    setPosition(targetX + 80, Assets.HEIGHT + 250);
                    this.targetY = circleRange.y - 20;
                    rectActor.set(getX(), getY(), 90, 90);
                }

            }
        } else {
            if (masterSkillPos == 0) {
                setPosition(targetX + 80, Assets.HEIGHT);
                this.targetY = circleRange.y + 35;
                rectActor.set(getX(), getY(), 90, 90);

            } else if (masterSkillPos == 1) {
                setPosition(targetX + 20, Assets.HEIGHT + 70);
                this.targetY = circleRange.y - 62;
                rectActor.set(getX() + 10, getY(), 90, 90);
            } else if (masterSkillPos == 2) {
                setPosition(targetX + 130, Assets.HEIGHT + 140);
                this.targetY = circleRange.y - 65;
                rectActor.set(getX() - 5, getY() + 5, 90, 90);
            }

        }

        // Resets the phase flags so a reused instance starts again in the falling phase.
        isAttack = false;
        complete = false;
        isAlienCall = false;

        effectTime = 0;
        idleTime = 0;
        stateActor = 'I';

        // Uses the targetY parameter, not the field; only the sine of the angle to this point is
        // used later.
        pos.set(targetX + 20, targetY + 28);

        this.angle = MathUtils.atan2(pos.y - getY(), pos.x - getX());
        // Seconds the spike must spend idle after a strike before it can strike again.
        attackAutoCooldownTime = 0.6f;
        SoundManager.getInstance().playSoundPoolPass("launch2");

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!complete) {
            // Spike phase, reached only after the landing explosion has finished.
            if (isAlienCall) {
                if (!GameUtils.isPause) {
                    alienCallTime += Gdx.graphics.getDeltaTime();
                }
                // The time limit ends the skill even in the middle of a strike.
                if (alienCallTime >= alienCallTimeLimit) {
                    extinct();
                    return;
                }
                // A strike starts only when ready and no strike is pending, and only if at least
                // one attackable monster overlaps the hit box; the damage pass later finds every
                // overlap again.
                if (isReadyAttack && !isAttack && monsterArray != null && monsterArray.size > 0) {
                    for (int i = 0; i < monsterArray.size; i++) {
                        MonsterActor monster = monsterArray.get(i);
                        if (GameUtils.isAttack(monster) && rectActor.overlaps(monster.getMonsterRect())) {
                            isReadyAttack = false;
                            isAttack = true;
                            stateActor = 'A';
                            effectTime = 0;
                            break;
                        }
                    }
                }
                // Spike frames are drawn 20 left of and 35 below the actor position.
                float x = getX() - 20;
                float y = getY() - 35;

                switch (stateActor) {
                    case 'I':
                        if (!GameUtils.isPause) {
                            idleTime += Gdx.graphics.getDeltaTime();
                        }
                        if (!GameUtils.isIdle) {
                            batch.draw(effect.getKeyFrame(effectTime, true), x, y);
                        }
                        // idleTime was zeroed when the last strike dealt its damage and grows only
                        // in this state, so the 0.6 s cooldown counts idle time after the strike
                        // animation ends.
                        if (idleTime >= attackAutoCooldownTime) {
                            isAttack = false;
                            isReadyAttack = true;
                        }
                        break;

                    case 'A':
                        // After the ten frames have played, the spike returns to idle, and
                        // effectTime restarts so the idle loop begins at its first frame.
                        if (attackAnim.isAnimationFinished(effectTime)) {
                            stateActor = 'I';
                            effectTime = 0;
                        } else {
                            if (!GameUtils.isIdle) {
                                batch.draw(attackAnim.getKeyFrame(effectTime), x, y);
                            }
                            int index = attackAnim.getKeyFrameIndex(effectTime);
                            // damage lands once the spike reaches frame 5
                            if (isAttack && index >= 5) {
                                // Clearing isAttack keeps the damage pass to once per strike,
                                // since the index stays at 5 or more for the remaining frames.
                                isAttack = false;
                                idleTime = 0;
                                for (int i = 0; i < monsterArray.size; i++) {
                                    MonsterActor monster = monsterArray.get(i);
                                    if (GameUtils.isAttack(monster) && rectActor.overlaps(monster.getMonsterRect())) {
                                        // Damage is alienPower, plus bossPowerPer percent on
                                        // bosses, then plus criticalPower percent of that on a
                                        // critical. For example, 1000 with boss 50 gives 1500, and
                                        // a critical at 150 adds 2250 for 3750.
                                        long alien = alienPower;
                                        if (monster.monsterType == 'B' && heroActor.bossPowerPer > 0) {
                                            long bossAttack = (alienPower * heroActor.bossPowerPer / 100);
                                            alien += bossAttack;
                                        }
                                        // A critical is rolled separately for each monster hit.
                                        boolean critical = GameUtils.getPercentageFloat(this.critical / 10f);
                                        if (critical) {
                                            long criticalAttack = alien * criticalPower / 100;
                                            alien += criticalAttack;
                                        }
                                        monster.hit(heroActor.getName(), alien, critical);
                                    }
                                }
                            }
                        }
                        break;

                    // Any other state shows the idle loop without timing or striking.
                    default:
                        if (!GameUtils.isIdle) {
                            batch.draw(effect.getKeyFrame(effectTime, true), x, y);
                        }
                        break;
                }

            } else if (getY() <= targetY) {
                // isAttack has been false since init, so the landing hit happens only on the first
                // frame at or below targetY.
                if (!isAttack) {
                    isAttack = true;
                    if (monsterArray != null && monsterArray.size > 0) {
                        for (int i = 0; i < monsterArray.size; i++) {
                            MonsterActor monster = monsterArray.get(i);
                            if (GameUtils.isAttack(monster) && rectActor.overlaps(monster.getMonsterRect())) {
                                monsterHit(monster);
                            }
                        }
                    }
                }
                if (!GameUtils.isPause) {
                    explosionEffectTime += Gdx.graphics.getDeltaTime();
                }
                // The explosion is drawn 30 left of and 10 below the actor, timed by its own
                // counter.
                if (!explosionEffect.isAnimationFinished(explosionEffectTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(explosionEffect.getKeyFrame(explosionEffectTime), getX() - 30, getY() - 10);
                    }
                } else if (getY() >= Assets.HEIGHT - 150) {
                    // After the explosion, a drop that stopped within 150 of the top of the screen
                    // ends without leaving a spike.
                    extinct();
                } else {
                    // In playMode 'E' the spike is also withheld in these right and upper zones: x
                    // at least 900 with y at least 350, x at least 970 with y at least 320, x at
                    // least 1020, or y within 250 of the top.
                    if (playMode == 'E') {
                        if (getX() >= 900 && getY() >= 350) {
                            extinct();
                            return;
                        }
                        if (getX() >= 970 && getY() >= 320) {
                            extinct();
                            return;
                        }
                        if (getX() >= 1020) {
                            extinct();
                            return;
                        }

                        if (getY() >= Assets.HEIGHT - 250) {
                            extinct();
                            return;
                        }
                    }

                    // Turns the drop into the spike: a 70 by 80 box, ready to strike at once, with
                    // all its timers at zero.
                    stateActor = 'I';
                    rectActor.set(getX() + 10, getY(), 70, 80);
                    isReadyAttack = true;
                    isAttack = false;
                    isAlienCall = true;
                    effectTime = 0;
                    idleTime = 0;
                    SoundManager.getInstance().playSoundPoolPass("blood");
                }
            } else {
                // Falling phase: the trail animation is drawn without looping, so it holds its
                // last frame.
                if (!GameUtils.isIdle) {
                    batch.draw(effect1.getKeyFrame(effectTime), getX(), getY());
                }
                // Paused frames draw but do not move.
                if (GameUtils.isPause) {
                    return;
                }
                float x = getX();
                float y = getY();

                // Only Y changes, by speed times the sine of the angle to pos. For example,
                // starting 60 right of pos and 600 above it, the sine is about -0.995, so the drop
                // falls about 16.4 per frame.
                float newY = y + MathUtils.sin(angle) * speed;

                // Keeps the hit box 10 below the actor so the landing hit tests where the drop is.
                rectActor.setY(newY - 10);
                setPosition(x, newY);

            }
        }
    }
}
