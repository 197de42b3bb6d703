/*
 * Plays a one-shot area attack beside a hero and resolves it once, partway through the animation,
 * as either a direct hit or a poison payload. The constructor loads a 13-frame animation and sizes
 * the hit area. activate must run on each cast to scale damage, place the hit area and copy the
 * targets. draw then resolves the hit once and ends the actor.
 */
package app.skill;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.core.AssetLoader;
import app.core.UiHelper;
import game.hero.skill.Hero;
import app.monster.Enemy2;
import util2.ObjectList;

public class PirateSkill2Effect extends SkillActor {


    /**
     * Private copy of the cast's targets. Entries are removed as they are processed, so each enemy
     * is resolved at most once per cast and the caller's list is never changed.
     */
    ObjectList hitTargets = new ObjectList();
    /**
     * Poison amount as a percentage of the scaled baseDamage; zero means a plain hit with no
     * poison.
     */
    private long hitInterval = 0;
    private float hitDelay = 0;

    public PirateSkill2Effect() {
        final int TOTAL = 13;
        TextureRegion[] frames = new TextureRegion[TOTAL];

        TextureAtlas atlas = AssetLoader.assets.get("image/effect/pirateSkill2.atlas", TextureAtlas.class);
        for (int i = 0; i < TOTAL; i++) {
            frames[i] = atlas.O("appear", i + 1);
            if (i == 0) {
                setBounds(0, 0, frames[i].c(), frames[i].b());
            }
        }
        anim = new Animation<>(0.06f, frames);
        hitArea.setSize(200, 100);
    }

    public void activate(Hero hero, ObjectList<Enemy2> targets, int dotBonusPct, float dotDelay) {
        super.start(hero, targets, null);

        // Example: baseDamage 1000 at ranking 150 becomes 1500, and with dotBonusPct 40
        // hitInterval becomes 600.
        baseDamage = baseDamage * hero.ranking / 100;
        attacking = false;
        hitInterval = 0;
        hitDelay = 0;
        if (dotBonusPct > 0) {
            hitInterval = baseDamage * dotBonusPct / 100;
            hitDelay = dotDelay;
        }


        // The 200 by 100 hit area starts 50 left of and 5 below the hero; the sprite sits 15 left
        // of and 10 below that.
        hitArea.setPosition(hero.getX() -50, hero.getY() - 5);
        setPosition(hitArea.x - 15, hitArea.y - 10);


        hitTargets.clear();
        for (int i = 0; i < targets.size; i++) {
            hitTargets.add(targets.get(i));
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!finished) {
            int keyframe = anim.d(stateTime);

            // attacking latches the hit, so it runs only on the first draw that reaches keyframe 3
            // or later.
            if (keyframe >= 3 && !attacking) {
                attacking = true;
                int i = hitTargets.size;
                // Walking backward lets removeIndex drop the current entry without shifting
                // entries not yet visited.
                while (--i >= 0) {
                    Enemy2 target = (Enemy2) hitTargets.get(i);
                    if (UiHelper.isTargetable(target)) {
                        if (hitArea.overlaps(target.getHitBox())) {
                            if (hitInterval > 0) {
                                // Type 'B' enemies get damageBonusPercent on both parts: 1500 and
                                // 600 with 20 percent become 1800 and 720, and a crit with
                                // critBonusPercent 50 lifts 1800 to 2700.
                                if (target.monsterType == 'B') {
                                    long immediate = baseDamage;
                                    long dotTotal = hitInterval;
                                    if (damageBonusPercent > 0) {
                                        immediate = immediate + (immediate * damageBonusPercent / 100);
                                        dotTotal = dotTotal + (dotTotal * damageBonusPercent / 100);
                                    }
                                    // critChance is divided by 10 before the roll, and a crit
                                    // raises only the immediate part.
                                    boolean critFirst = UiHelper.rollChance(critChance / 10f);
                                    if (critFirst) {
                                        immediate = immediate + (critBonusPercent * immediate / 100);
                                    }
                                    target.applyPoison(caster.getName(), immediate, dotTotal, critFirst, hitDelay);
                                } else {
                                    long firstHit = baseDamage;
                                    boolean critFirst = UiHelper.rollChance(critChance / 10f);
                                    if (critFirst) {
                                        firstHit = firstHit + (critBonusPercent * firstHit / 100);
                                    }
                                    target.applyPoison(caster.getName(), firstHit, hitInterval, critFirst, hitDelay);
                                }
                            } else {
                                dealDamage(target);
                            }
                        }
                    }
                    // The entry is removed whether or not it was hit, so an enemy out of range at
                    // that moment is not tried again in this cast.
                    hitTargets.removeIndex(i);
                }
            }

            // While anim.f(stateTime) is false the current frame is drawn, except when
            // UiHelper.isIdle is set; once it turns true finish() is called.
            if (!anim.f(stateTime)) {
                if (!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY());
            } else {
                finish();
            }
        }
    }


}
