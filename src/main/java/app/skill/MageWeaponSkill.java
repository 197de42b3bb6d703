/*
 * Summoned spike that drops into place, strikes on landing and then guards the spot for a set
 * time. launch chooses a start height and a stop height from the hero's awakened flag, the skill
 * number and the slot, and computes the falling heading. While inactive, draw moves it down with
 * the trail animation until getY() reaches stopY, deals one landing hit, plays the appear
 * animation and then either finishes or becomes active. While active it alternates between an idle
 * state, which after pauseDuration arms a trigger, and an attack state, which plays the spike
 * animation and damages enemies in the hit box once per strike. age ends the active phase after
 * duration seconds.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.Circle;
import util.HitBox;
import util.MathUtil;
import util2.ObjectList;

public class MageWeaponSkill extends SkillActor {

    ObjectList<Enemy2> targets3 = new ObjectList<>();
    private Animation<TextureRegion> appearAnim;
    private Animation<TextureRegion> trailAnim;
    public Animation<TextureRegion> spikeAnim;
    /**
     * Circle of half the radius, centered radius / 2 from the launch point; only its y is read
     * afterwards, as the base for stopY.
     */
    private Circle range = new Circle();
    /**
     * Clock for the appear animation after landing, separate from stateTime.
     */
    private float elapsed = 0;
    /**
     * False while falling and landing; true once the spike is in place and can strike repeatedly.
     */
    private boolean active = false;
    /**
     * duration and age bound the active phase in seconds; stopY is the height at which the fall
     * ends.
     */
    private float duration = 0, age = 0, stopY = 0;
    /**
     * Per-strike damage for the repeated spike attacks, computed at launch from power.
     */
    private long damage = 0;


    /**
     * Loads four animations: appear (7 frames at 0.05 s), falling trail (8 at 0.07 s), spike
     * strike (10 at 0.05 s) and the looping idle in anim (20 at 0.07 s).
     */
    public MageWeaponSkill() {

        TextureAtlas atlas1 = UiHelper.getAtlas("weapon");
        TextureRegion[] frames1 = new TextureRegion[7];
        for (int t = 0; t < 7; t++) {
            frames1[t] = atlas1.I("bappear"+(t + 1));
        }

        appearAnim = new Animation<>(0.05f, frames1);

        TextureRegion[] frames2t = new TextureRegion[8];
        TextureAtlas atlas2t = AssetLoader.assets.get("image/effect/buffMageSkill0.atlas",
                TextureAtlas.class);
        for (int t = 0; t < 8; t++) {
            frames2t[t] = atlas2t.O("trail", t);
        }
        trailAnim = new Animation<>(0.07f, frames2t);

        TextureRegion[] frames = new TextureRegion[10];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/buffMageSkill1.atlas",
                TextureAtlas.class);
        for (int t = 0; t < 10; t++) {
            frames[t] = atlas.O("__puple_alien_spike_lower", t);
        }
        spikeAnim = new Animation<>(0.05f, frames);

        TextureRegion[] frames2;
        frames2 = new TextureRegion[20];
        TextureAtlas atlas2 = AssetLoader.assets.get("image/effect/buffMageSkill2.atlas",
                TextureAtlas.class);
        for (int t = 0; t < 20; t++) {
            frames2[t] = atlas2.O("__puple_alien_spike_idle_lowered", t);
        }
        anim = new Animation<>(0.07f, frames2);

        hitBox = new HitBox();
        hitBox.setSize(70,85);
        setOrigin(1);
    }

    public void launch(float x, float y, Hero hero, ObjectList<Enemy2> targets2, int percent, float duration1, int slot, int skill) {
        super.start(hero, targets2, null);
        damage = 0;
        // The landing hit and the spike strikes use different values: baseDamage is scaled by
        // hero.tier as a percent, and damage is power scaled by percent, for example power 500 at
        // 120 percent gives 600.
        baseDamage = baseDamage * hero.tier / 100;
        damage = this.power * percent / 100;
        radius  = 240;
        speed = 16.5f;
        elapsed = 0;
        duration = duration1;
        this.age = 0;
        powerGrade = hero.grade;
        // With radius 240 the circle is centered at (x + 120, y + 120) with radius 120, so stopY
        // values are offsets from y + 120.
        range.set(x + radius / 2f, y + radius/2f, radius / 2f);
        // Each skill and slot pair has its own start height above designHeight, horizontal offset,
        // stopY and hit box position; any slot without a branch leaves the position, stopY and hit
        // box as they were.
        if (hero.awakened){
            if (skill == 4) {
                if (slot == 0) {
                    setPosition(x + 80, AssetLoader.designHeight);
                    stopY = range.y + 40f;
                    hitBox.set(getX(), getY(), 90, 90);

                } else if (slot == 1) {

                    setPosition(x + 15, AssetLoader.designHeight + 70);
                    stopY = range.y - 22f;
                    hitBox.set(getX()+10f, getY(), 90, 90);

                } else if (slot == 2) {

                    setPosition(x + 140, AssetLoader.designHeight + 100);
                    stopY = range.y - 25f;
                    hitBox.set(getX()-5f, getY()+5f, 90, 90);
                } else if (slot == 3) {

                    setPosition(x + 80, AssetLoader.designHeight + 140);
                    stopY = range.y - 92f;
                    hitBox.set(getX(), getY(), 90, 90);
                }
            } else if (skill == 5) {
                if (slot == 0) {
                    setPosition(x + 80, AssetLoader.designHeight);
                    stopY = range.y + 40;
                    hitBox.set(getX(), getY(), 90, 90);

                } else if (slot == 1) {

                    setPosition(x + 5, AssetLoader.designHeight + 70);
                    stopY = range.y - 22f;
                    hitBox.set(getX()+10f, getY(), 90, 90);

                } else if (slot == 2) {

                    setPosition(x + 150, AssetLoader.designHeight + 140);
                    stopY = range.y - 25f;
                    hitBox.set(getX()-5f, getY()+5f, 90, 90);
                } else if (slot == 3) {

                    setPosition(x + 80, AssetLoader.designHeight + 100);
                    stopY = range.y - 96f;
                    hitBox.set(getX(), getY(), 90, 90);
                } else if (slot == 4) {

                    setPosition(x + 80, AssetLoader.designHeight + 250);
                    stopY = range.y - 20f;
                    hitBox.set(getX(), getY(), 90, 90);
                }
            }
        } else {
            if (slot == 0) {
                setPosition(x + 80, AssetLoader.designHeight);
                stopY = range.y + 35;
                hitBox.set(getX(), getY(), 90, 90);

            } else if (slot == 1) {

                setPosition(x + 20, AssetLoader.designHeight + 70);
                stopY = range.y - 62;
                hitBox.set(getX()+10f, getY(), 90, 90);

            } else if (slot == 2) {

                setPosition(x + 130, AssetLoader.designHeight + 140);
                stopY = range.y - 65;
                hitBox.set(getX()-5f, getY()+5f, 90, 90);
            }
        } 
        // Resets the per-launch state so a reused actor starts falling, not active and in state
        // 'I'.
        hit = false;
        finished = false;
        active = false;
        stateTime = 0;
        timer = 0;
        state = 'I';
        direction.set(x+20, y+28);
        // Heading from the start position toward (x + 20, y + 28); during the fall only its
        // vertical part is used, so the spike drops straight down.
        angle = MathUtil.angleOf(direction.y - this.getY(),direction.x - this.getX());
        // Idle time before the spike arms itself: 0.6 s in state 'I' after each strike.
        pauseDuration = 0.6f;
        SoundManager.getInstance().playSoundNow("launch2");
    }

    @Override
    public void draw(Batch batch, float dt) {
        super.draw(batch, dt);
        if (!finished) {
            if (active) {
                if (!UiHelper.isPause) {
                    // Age and the other timers only advance while the pause flag is unset, so
                    // they freeze otherwise.
                    age += Time.DeltaTimer.getDeltaTime();
                }
                // The active phase lasts duration seconds of unpaused time, then the actor
                // finishes.
                if (age >= duration) {
                    finish();
                    return;
                }

                // Once armed, the first targetable enemy found in the hit box starts an attack;
                // the spike damages all overlapping enemies later, at its fifth frame.
                if (triggered && !hit) {
                    if (targets != null && targets.size > 0) {

                        for (int i = 0; i < targets.size; i++) {
                            Enemy2 target = (Enemy2) targets.get(i);
                            if (UiHelper.isTargetable(target) && hitBox.overlaps(target.getBounds())) {
                                triggered = false;
                                hit = true;
                                state = 'A';
                                stateTime = 0;
                                break;
                            }
                        }
                    }
                }
                // Idle and spike frames are drawn at an offset of (−20, −35) from the actor.
                float x = getX()-20;
                float y = getY()-35;
                switch (state) {
                    case 'I':
                        if (!UiHelper.isPause) {
                            timer += Time.DeltaTimer.getDeltaTime();
                        }
                        if (!UiHelper.isIdle) {
                            batch.draw(anim.getKeyFrame(stateTime, true), x, y);
                        }
                        // triggered stays set until an enemy enters the hit box, so an armed spike
                        // waits indefinitely.
                        if (timer >= pauseDuration) {
                            triggered = true;
                            hit = false;
                        }
                        break;

                    case 'A':
                        // When the spike animation ends, the state returns to idle with stateTime
                        // restarted.
                        if (spikeAnim.isAnimationFinished(stateTime)) {
                            state = 'I';
                            stateTime = 0;
                        } else {
                            if (!UiHelper.isIdle) {
                                batch.draw(spikeAnim.getKeyFrame(stateTime), x, y);
                            }
                            int frameNumber2 = spikeAnim.getKeyFrameIndex(stateTime);
                            // the spike deals its damage once, from the fifth frame on
                            if (hit && frameNumber2 >= 5) {
                                // Clearing hit keeps this strike to a single frame, and resetting
                                // timer means another 0.6 s of idle is needed before the next
                                // trigger.
                                hit = false;
                                timer = 0;
                                for (int i = 0; i < targets.size; i++) {
                                    Enemy2 target = (Enemy2) targets.get(i);
                                    if (UiHelper.isTargetable(target) && hitBox.overlaps(target.getBounds())) {
                                        // Worked example: damage 600 on a boss with attackBonus 25
                                        // gives 750, and a crit with critBonus 50 then gives 1125.
                                        long strength = damage;
                                        if (target.monsterType == 'B' && hero.attackBonus > 0){
                                            strength += ((hero.attackBonus * strength) / 100);
                                        }
                                        boolean critHit = UiHelper.rollChance(critChance/10f);
                                        if (critHit) {
                                            strength += ((critBonus * strength) / 100);
                                        }
                                        target.showDamage(hero.getName(), strength, critHit);
                                    }
                                }
                            }
                        }
                        break;

                    // Any other state only draws the looping idle animation.
                    default:
                        if (!UiHelper.isIdle) {
                            batch.draw(anim.getKeyFrame(stateTime, true), x, y);
                        }
                        break;
                }

            } else {
                // The fall ends when the actor is at or below stopY; from then on this branch
                // handles the landing.
                if (getY() <= stopY) {

                    // The landing damage through dealDamage is applied on the first frame below
                    // stopY only.
                    if (!hit) {
                        hit = true;
                        if (targets != null && targets.size > 0) {

                            for (int i = 0; i < targets.size; i++) {
                                Enemy2 target = (Enemy2) targets.get(i);
                                if (UiHelper.isTargetable(target) && hitBox.overlaps(target.getBounds())) {
                                    dealDamage(target);
                                }
                            }
                        }
                    }

                    if (!UiHelper.isPause) {
                        elapsed += Time.DeltaTimer.getDeltaTime();
                    }
                    // The appear animation plays on elapsed, which freezes while paused; the
                    // checks after it run only once it has ended.
                    if (!appearAnim.isAnimationFinished(elapsed)) {
                        if (!UiHelper.isIdle) {
                            batch.draw(appearAnim.getKeyFrame(elapsed), this.getX() - 30, (this.getY() - 10));
                        }

                    } else {
                        // A landing height at or above designHeight − 150 ends the skill instead
                        // of making it active.
                        if (getY() >= AssetLoader.designHeight - 150){
                            finish();
                            return;
                        }
                        // Grade 'E' adds more limits: landing at x ≥ 1020, at x ≥ 900 with y ≥
                        // 350, at x ≥ 970 with y ≥ 320, or at y ≥ designHeight − 250 also finishes
                        // it.
                        if (powerGrade == 'E'){
                            if (getX() >= 900 && getY() >= 350){
                                finish();
                                return;
                            } else if (getX() >= 970 && getY() >= 320){
                                finish();
                                return;
                            } else if (getX() >= 1020){
                                finish();
                                return;
                            } else if (getY() >= AssetLoader.designHeight - 250){
                                finish();
                                return;
                            }
                        }
                        // Becomes active already armed, so the first enemy to enter the now 70 ×
                        // 80 hit box triggers a strike without the idle wait.
                        state = 'I';
                        hitBox.set(getX() + 10, getY(), 70, 80);

                        triggered = true;
                        hit = false;
                        active = true;
                        stateTime = 0;
                        timer = 0;
                        SoundManager.getInstance().playSoundNow("blood");
                    }
                } else {
                    // Falling: draws the trail and moves y by the heading's sine times the
                    // frame-rate-scaled speed, with the hit box kept 10 below the new y.
                    if(!UiHelper.isIdle) {
                        batch.draw(trailAnim.getKeyFrame(stateTime), this.getX(), this.getY());
                    }
                    // Paused frames still draw the trail but leave the position unchanged.
                    if (UiHelper.isPause) {
                        return;
                    }
                    float x = this.getX();
                    float y = this.getY();
                    y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
                    hitBox.setY(y - 10);
                    setPosition(x, y);
                }
            }
        }
    }
}
