/*
 * Plays a one-shot melee effect beside the hero and then a short vanishing effect. launch records
 * facing, positions the actor and its hit box on the matching side, scales the damage and
 * snapshots the target list. draw plays the 68-frame attack, applies a status effect once to each
 * snapshotted enemy in the hit box when frame 35 is reached, then runs the 15-frame hide animation
 * on its own timer before calling finish.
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
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util2.ObjectList;

public class DarkKnightSkill extends SkillActor {
    /**
     * Copied from the hero at launch and kept for the whole effect, so turning the hero mid-swing
     * does not flip it.
     */
    boolean facingRight2 = false;
    /**
     * Private copy of the targets taken at launch; it is emptied when the blow lands, so the
     * status effect is applied only once.
     */
    ObjectList<Enemy2> hitTargets = new ObjectList<>();
    /**
     * Time spent in the hide animation, separate from stateTime, which keeps indexing the finished
     * attack animation.
     */
    float elapsed = 0;
    Animation<TextureRegion> hideAnim;

    public DarkKnightSkill() {
        frameDuration = 0.018f;
        TextureRegion[] frames = new TextureRegion[68];

        TextureAtlas atlas = AssetLoader.assets.get("image/effect/DarkKnightSkill.atlas",
                TextureAtlas.class);
        // 68 frames at 0.018 s last about 1.22 s; frame 35 is reached after 35 × 0.018 = 0.63 s.
        for (int i = 0; i < 68; i++) {
            frames[i] = atlas.O("lvl2enemy5Hit", i + 1);
            if (i == 0) {
                setBounds(0, 0, 330, 275);
            }
        }

        anim = new Animation<>(frameDuration, frames);

        TextureRegion[] frames2 = new TextureRegion[15];

        TextureAtlas atlas2 = AssetLoader.assets.get("image/effect/other/hideEffect.atlas",
                TextureAtlas.class);
        for (int i = 0; i < 15; i++) {
            frames2[i] = atlas2.I(i + "");
        }

        hideAnim = new Animation<>(0.05f, frames2);

        hitBox = new HitBox();
        hitBox.setSize(150, 105);
    }

    public void launch(Hero hero, ObjectList<Enemy2> targets2, int percent) {
        super.start(hero, targets2, null);
        elapsed = 0;
        // Integer percent scaling with the multiply first: baseDamage 200 at percent 150 gives 200
        // × 150 / 100 = 300.
        baseDamage = baseDamage * (percent) / 100;
        facingRight2 = hero.facingRight;
        if (facingRight2) {
            // Facing right puts the sprite 120 left of the hero and the hit box 140 into the
            // sprite; facing left mirrors this, with the hit box 130 left of the sprite origin.
            setPosition(hero.getX() - 120, hero.getY() - 30);
            hitBox.setPosition(getX() + 140, getY() + 5);
        } else {
            setPosition(hero.getX() + 60, hero.getY() - 30);
            hitBox.setPosition(getX() - 130, getY() + 5);
        }
        hitTargets.clear();
        for (int i = 0; i < targets2.size; i++) {
            hitTargets.add(targets2.get(i));
        }

        hit = false;
    }

    @Override
    public void draw(Batch batch, float dt) {
        super.draw(batch, dt);
        if (!finished) {
            if (!anim.isAnimationFinished(stateTime)) {

                if (!UiHelper.isIdle) {
                    // Facing left draws from getX() + 160 with a negative width, which mirrors the
                    // frame horizontally.
                    batch.draw(anim.getKeyFrame(stateTime), facingRight2 ? getX() : getX() + 160, getY(),
                            facingRight2 ? getWidth() : -getWidth(), getHeight());
                }
                int frameNumber = anim.getKeyFrameIndex(stateTime);
                // the blow lands once, on frame 35 of the attack animation
                if (frameNumber >= 35 && !hit) {
                    hit = true;
                    ScreenShake.getInstance().startShake(8f, 0.22f*1000, false);
                    int i = hitTargets.size;
                    // Walks backwards so removeAt(i) never shifts an entry not yet visited; every
                    // entry is removed whether or not it was hit.
                    while (--i >= 0) {
                        Enemy2 target = hitTargets.get(i);
                        if (UiHelper.isTargetable(target) && hitBox.overlaps(target.getBounds())) {
                            applyStatusEffect(target, 'S', 1f);
                        }
                        hitTargets.removeAt(i);
                    }
                }
            } else {
                // The attack animation is over; the hide animation runs on elapsed, which freezes
                // while paused, and finish is called once its 15 × 0.05 = 0.75 s have passed.
                if (!finished && !UiHelper.isPause) {
                    elapsed += Time.DeltaTimer.getDeltaTime();
                }
                if (!hideAnim.isAnimationFinished(elapsed)) {
                    if (!UiHelper.isIdle) {
                        batch.draw(hideAnim.getKeyFrame(elapsed), this.getX() + 20, this.getY() + 20);
                    }
                } else {
                    finish();
                }
            }
        }
    }
}
