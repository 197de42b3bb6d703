/*
 * Plays a two-strike slash in front of the caster, combining a main animation on stateTime with an
 * overlay on the lagging elapsed clock. A screen shake and one damage pass happen at keyframe 2
 * and again at keyframe 11. activate scales damage and copies the targets, and placeAt anchors the
 * sprite and hit area to the caster's hit box and resets both clocks. draw runs both strikes and
 * removes the actor once anim.f(elapsed) is true.
 */
package app.skill;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.audio.ScreenShake;
import app.core.AssetLoader;
import app.core.UiHelper;
import core2.Time;
import game.hero.skill.Hero;
import app.monster.Enemy2;
import util.HitBox;
import util2.ObjectList;

public class SamuraiSkill1Effect extends SkillActor {

    /**
     * Working copy of the targets. Each strike empties it, and it is refilled between the strikes,
     * so an enemy takes at most one hit per strike.
     */
    ObjectList hitTargets = new ObjectList();

    private float elapsed = 0;

    public SamuraiSkill1Effect() {
        frameDuration = 0.05f;
        // 22 frames at 0.05 s give the main animation 1.1 s.
        int TOTAL = 22;
        TextureRegion[] frames = new TextureRegion[TOTAL];

        TextureAtlas atlas = AssetLoader.assets.get("image/effect/samuraiSkill1.atlas", TextureAtlas.class);
        for (int i = 0; i < TOTAL; i++) {
            frames[i] = atlas.I("fire" + i);
            if (i == 0) {
                setBounds(0, 0, frames[i].c(), frames[i].b());
            }
        }
        anim = new Animation<>(frameDuration, frames);
    }

    public void activate(Hero hero, ObjectList<Enemy2> targets) {
        super.start(hero, targets, null);

        elapsed = 0;
        facingRight = hero.facingRight;

        // Damage is scaled by hero.tier as a percentage: 800 at tier 125 becomes 1000.
        baseDamage = baseDamage * hero.tier / 100;


        hitTargets.clear();
        for (int i = 0; i < targets.size; i++) {
            hitTargets.add(targets.get(i));

        }
    }

    public void placeAt(float worldX, float worldY) {
        stateTime = 0;
        elapsed = 0;
        // The hit area is 150 by 150.
        hitWidth = 150;
        facingRight = caster.facingRight;

        // Anchor to the caster's current center, respecting their facing at cast time
        caster.updateHitBoxPosition();
        HitBox ref = caster.hitbox;

        // Example: a caster center at 400 facing right puts the sprite at 450 and the hit area
        // over 420 to 570. Facing left, the sprite is at 120 and the hit area covers 240 to 390.
        if (facingRight) {
            setPosition(ref.x + ref.width / 2f + 50, ref.y - 10);
            hitArea.set(getX() - 30, getY() - 20, hitWidth, 150);
        } else {
            setPosition(ref.x + ref.width / 2f - 280, ref.y - 10);
            hitArea.set(getX() + 120, getY() - 20, hitWidth, 150);
        }
        attacking = false;
        finished = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!finished) {
            int keyframe = anim.d(stateTime);
            // elapsed only advances from frame 2 on and not while isPause is set, so the
            // overlay lags the main animation.
            if (!UiHelper.isPause && keyframe >= 2) {
                elapsed += Time.DeltaTimer.getDelta();
            }

            if (!anim.f(elapsed)) {
                //start first damage
                if (keyframe <= 7) {
                    // The first pass clears hitTargets, then refills it from targets so the second
                    // strike can hit the same enemies again.
                    if (keyframe == 2 && !attacking) {
                        attacking = true;
                        ScreenShake.getInstance().startShake(8.0f, 220, false);
                        int i = hitTargets.size;
                        while (--i >= 0) {
                            Enemy2 target = (Enemy2) hitTargets.get(i);
                            if (UiHelper.isTargetable(target)) if (hitArea.overlaps(target.getHitBox()))
                                dealDamage(target);
                            hitTargets.removeIndex(i);
                        }
                        for (i = 0; i < targets.size; i++) hitTargets.add(targets.get(i));
                    }
                    // Clearing the latch from keyframe 4 on re-arms it for the second strike at
                    // keyframe 11.
                    if (keyframe >= 4)
                        attacking = false;

                } //end first damage
                else {
                    // After keyframe 7 the hit area moves: 120 right of the sprite when facing
                    // right, and 30 left of it when facing left, which is the reverse of placeAt.
                    if (facingRight) {
                        hitArea.set(getX() + 150 - 30, getY() - 20, hitWidth, 150);
                    } else {
                        hitArea.set(getX() - 30, getY() - 20, hitWidth, 150);
                    }

                    //start second damage
                    if (keyframe == 11) {
                        // attacking keeps this to a single pass while keyframe 11 lasts, and the
                        // list is not refilled afterward.
                        if (!attacking) {
                            attacking = true;
                            ScreenShake.getInstance().startShake(8.0f, 220, false);

                            int i = hitTargets.size;
                            while (--i >= 0) {
                                Enemy2 target = (Enemy2) hitTargets.get(i);
                                if (UiHelper.isTargetable(target)) {
                                    if (hitArea.overlaps(target.getHitBox())) {

                                        dealDamage(target);
                                    }
                                }
                                hitTargets.removeIndex(i);
                            }
                        }
                    }
                }//end second damage

                if (keyframe >= 2) {
                    // The overlay is drawn twice, 300 and 200 wide. Facing left shifts x by 400
                    // and makes the width negative, which mirrors the image.
                    if (!UiHelper.isIdle) batch.draw(anim.b(elapsed), (facingRight ? getX() : getX() + 400) - 80, getY() - 75, (facingRight ? 300 : -300), getHeight());
                    if (!UiHelper.isIdle) batch.draw(anim.b(elapsed), (facingRight ? getX() : getX() + 400) - 80, getY() - 75, (facingRight ? 200 : -200), getHeight());
                }

                // The main animation stops drawing once anim.f(stateTime) is true, while the
                // overlay keeps running on elapsed.
                if (!anim.f(stateTime)) {
                    if (!UiHelper.isIdle) batch.draw(anim.b(stateTime), (facingRight ? getX() : getX() + getWidth()) - 80, getY() - 75, (facingRight ? getWidth() : -400), getHeight());
                }
            } else {
                // The actor ends on the overlay's clock, not on stateTime, so the lagging overlay
                // gets to finish.
                finished = true;
                remove();
            }
        }
    }

}
