/*
 * Plays a two-layer strike effect in front of a hero and damages, once, every snapshotted enemy
 * whose hit box meets a fixed 150 by 100 area. init scales attack, places the area on the hero's
 * facing side and copies the target list. draw then renders both animations each frame, runs the
 * single damage pass on its first call and ends the effect when the overlay animation runs out.
 */
package app.skill;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import game.hero.skill.Hero;
import util2.ObjectList;

public class DarkKnightSkill2 extends SkillActor {
    public Animation<TextureRegion> overlayAnim;
    ObjectList hitTargets = new ObjectList();
    
    public DarkKnightSkill2() {
        frameDuration = 0.09f;

        TextureRegion[] frames1 = new TextureRegion[10];        
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/DarkKnightSkill.atlas", TextureAtlas.class);

        for (int i = 0; i < frames1.length; i++)
            frames1[i] = atlas.findRegion("appear1", i + 1);

        anim = new Animation(frameDuration, frames1);
        setOrigin(1);

        TextureRegion[] frames2 = new TextureRegion[6];

        for (int i = 0; i < frames2.length; i++)
            frames2[i] = atlas.findRegion("appear2", i + 1);

        // The overlay's six frames at 0.09 s set the effect's lifetime: 6 × 0.09 = 0.54 s, after
        // which draw finishes it.
        overlayAnim = new Animation(0.09f, frames2);

        hitArea.setSize(150, 100);
    }
 
    public void init(Hero owner, ObjectList<Enemy2> targets) {
        super.start(owner, targets, null);

        // Ranking acts as a percentage: attack 1000 with ranking 120 gives 1000 × 120 / 100 =
        // 1200. Multiplying before dividing means integer division only truncates the final
        // result.
        attack = attack * owner.ranking / 100;

        facingRight = owner.facingRight;

        if (facingRight)
            hitArea.setPosition(owner.getX() + owner.getWidth() / 2, owner.getY() - 10);
        else
            hitArea.setPosition(owner.getX() + owner.getWidth() / 2 - 150, owner.getY() - 10);

        // The snapshot taken here is all draw ever checks, so enemies added to the shared list
        // afterwards are not hit.
        hitTargets.clear();

        for (int i = 0; i < targets.size; i++)
            hitTargets.add(targets.get(i));
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        if (finished)
            return;

        if (overlayAnim.isAnimationFinished(stateTime)) {
            finished = true;
            remove();
            return;
        }

        if (!UiHelper.isIdle) {
            TextureRegion frame = anim.getKeyFrame(stateTime);
            batch.draw(frame, hitArea.x, hitArea.y - 10);
        }

        if (!UiHelper.isIdle) {
            TextureRegion frame = overlayAnim.getKeyFrame(stateTime);
            batch.draw(frame, hitArea.x, hitArea.y - 8);
        }

        // start clears attacking, so this pass runs on the first draw call only.
        if (!attacking) {
            attacking = true;

            // Walks backwards so removeAt(i) never shifts an entry not yet visited. Each entry is
            // removed whether or not it was hit, which leaves the list empty.
            for (int i = hitTargets.size; --i >= 0;) {
                Enemy2 target = (Enemy2) hitTargets.get(i);

                if (UiHelper.isTargetable(target)) {
                    if (hitArea.overlaps(target.getHitBox()))
                        dealDamage(target);
                }

                hitTargets.removeAt(i);
            }
        }
    }
}
