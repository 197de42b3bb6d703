/*
 * Plays a spinning projectile in three phases. First an intro animation, then a spin frame that
 * travels 500 units ahead of the caster and hits each touched enemy once, then the remaining
 * frames as a blast where it stops. activate scales attack, stores the mode, places the actor and
 * resets all timers. draw runs the phases in order, and in mode 1 it first waits half a second.
 * The actor finishes when the blast frames end.
 */
package app.skill;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import app.core.AssetLoader;
import app.core.UiHelper;
import core2.Time;
import game.hero.skill.Hero;
import app.monster.Enemy2;
import util.HitBox;
import util2.ObjectList;

public class SamuraiSkill2Effect extends SkillActor {

    /**
     * Enemies already damaged this cast, which limits each enemy to one hit during travel.
     */
    ObjectList hitTargets = new ObjectList();
    private TextureRegion spinRegion; // fire10: the spinning effect frame
    /**
     * Value 1 delays the start by half a second of unpaused time.
     */
    int mode;
    /**
     * Second rotation drawn beside getRotation(); it turns 15 degrees per step against the actor's
     * 12.
     */
    float spinAngle  = 0f;
    /**
     * X position where travel stops, 500 units from the start.
     */
    float targetX    = 0f;
    /**
     * Separate animation clock; it advances only when not paused and stays frozen during travel.
     */
    float animTime   = 0f;

    public SamuraiSkill2Effect() {
        final int TOTAL = 25;
        TextureRegion[] frames = new TextureRegion[TOTAL];

        TextureAtlas atlas = AssetLoader.assets.get("image/effect/samuraiSkill2.atlas", TextureAtlas.class);
        for (int i = 0; i < TOTAL; i++) {
            frames[i] = atlas.I("fire" + i);
            if (i == 0) {
                setSize(frames[i].c(), frames[i].b());
            }
        }
        anim         = new Animation<>(0.04f, frames);
        spinRegion   = ((TextureRegion[]) anim.e())[10];
        // Centering the origin makes the spin turn around the sprite's middle.
        setOrigin(Align.center);

        hitArea.setSize(120, 120);
    }

    public void activate(Hero heroTest, ObjectList<Enemy2> targets, int type) {
        super.start(heroTest, targets, null);

        attack       = attack * heroTest.ranking / 100;
        mode         = type;
        // frameDuration is reused as the mode 1 wait timer and counts up from zero.
        frameDuration= 0;
        attacking    = false;
        finished     = false;
        targetX      = 0;
        stateTime = 0f;
        animTime     = 0f;
        facingRight  = heroTest.facingRight;

        heroTest.updateHitBoxPosition();
        HitBox ref   = heroTest.hitbox;

        if (facingRight) {
            setPosition(ref.x + ref.width / 2f, ref.y - 40);
            targetX = getX() + 500;
        } else {
            // Facing left starts 180 units left of the caster's center and runs 500 units the
            // other way.
            setPosition(ref.x + ref.width / 2f - 180, ref.y - 40);
            targetX = getX() - 500;
        }
        // The 120 by 120 hit area is inset 25 units from the sprite's corner and follows it during
        // travel.
        hitArea.setPosition(getX() + 25, getY() + 25);
        setRotation(0f);
        spinAngle = 0f;


        hitTargets.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!finished) {
            if (mode == 1) {
                if (!UiHelper.isPause) {
                    frameDuration += Time.DeltaTimer.getDelta();
                }
                // Nothing is drawn until more than 0.5 s of unpaused time has built up.
                if (frameDuration <= 0.5f) {
                    return;
                }
            }

            // Intro phase: frames up to keyframe 11 play on animTime.
            if (anim.d(animTime) <= 11) {
                if (!UiHelper.isPause) {
                    animTime += Time.DeltaTimer.getDelta();
                }

                if (!UiHelper.isIdle) {
                    batch.draw(
                            anim.b(animTime),
                            getX(), getY(),           // world coords (stage actor draw)
                            getWidth(), getHeight()
                    );
                }


            }

            else {
                if(!UiHelper.isPause) {
                    // attacking here marks arrival: movement stops and animTime resumes for the
                    // blast frames.
                    if (attacking) {
                        animTime += Time.DeltaTimer.getDelta();
                    } else {
                        // spin while moving forward
                        if (facingRight) {
                            setRotation(getRotation() - 12f);
                            spinAngle -= 15f;
                            // The actor moves 15 units per draw call, not scaled by delta. A
                            // 500-unit run takes 34 calls, because 33 reach only 495.
                            setX(getX() + 15);

                        } else {
                            setRotation(getRotation() + 12f);
                            spinAngle += 15f;
                            setX(getX() - 15);

                        }

                    }
                }





                // stop once the target position is reached
                if (facingRight) {
                    // This is checked after the move, so on the arrival call the blast branch
                    // draws instead of the spin.
                    if (getX() >= targetX) attacking = true;
                } else {
                    if (getX() <= targetX) attacking = true;
                }

                if (!attacking) {
                    hitArea.setPosition(getX() + 25, getY() + 25);
                    if (!UiHelper.isIdle) batch.draw(
                            spinRegion,
                            getX(), getY(),
                            getOriginX(), getOriginY(),
                            getWidth(), getHeight(),
                            getScaleX(), getScaleY(),
                            getRotation()
                    );

                    // A second copy at spinAngle, so two spins at different speeds overlap.
                    if (!UiHelper.isIdle) batch.draw(
                            spinRegion,
                            getX(), getY(),
                            getOriginX(), getOriginY(),
                            getWidth(), getHeight(),
                            getScaleX(), getScaleY(),
                            spinAngle
                    );


                    // The whole targets list is scanned on every step; the contains check skips
                    // enemies already hit.
                    for (int i = 0; i < targets.size; i++) {
                        Enemy2 target = (Enemy2) targets.get(i);
                        if (UiHelper.isTargetable(target)) {
                            if (hitArea.overlaps(target.getHitBox())) {
                                if (!hitTargets.contains(target, true)) {
                                    hitTargets.add(target);
                                    dealDamage(target);
                                }
                            }
                        }
                    }
                } else {
                    // blastoff
                    if (!anim.f(animTime)) {
                        if (!UiHelper.isIdle) batch.draw(anim.b(animTime), getX(), getY(), getWidth(), getHeight());
                    } else {
                        finish();
                    }
                }
                // Checked with the hit area's corner on every travel and blast call.
                removeIfOffScreen(hitArea.x, hitArea.y);
            }
        }
    }

}
