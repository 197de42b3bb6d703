/*
 * Leaves a stationary fire patch that repeatedly damages every targetable enemy inside its 180 by
 * 100 hit box for five seconds of stateTime, then removes itself. The first damage pass runs on
 * the first unpaused frame, and later passes run each time hitTimer reaches hitInterval.
 */
package app.skill;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import core2.Time;
import game.hero.skill.Hero;
import util.HitBox;
import util2.ObjectList;

public class FireMageSkill extends SkillActor {
    float hitInterval = 0, duration = 0, hitTimer = 0;

    public FireMageSkill() {
        TextureRegion[] frames1 = new TextureRegion[8];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/fireMageSkill.atlas", TextureAtlas.class);

        for (int i = 0; i < frames1.length; i++) {
            frames1[i] = atlas.findRegion("fire_big", i);  

            if (i == 0)
                setBounds(0, 0, frames1[i].getRegionWidth(), frames1[i].getRegionHeight());
        }

        anim = new Animation(0.07f, frames1);

        hitbox = new HitBox();
        hitbox.setSize(180, 100); 
    }

    public void init(Hero owner, ObjectList<Enemy2> targets, float x, float y) {
        super.start(owner, targets, null);

        finished = false;
        attacking = false;

        setPosition(x, y);

        // The hit box is inset 25 and 20 from the sprite's corner.
        hitbox.setPosition(x + 25, y + 20); 

        hitInterval = 0.5f;
        duration = 5f;
        hitTimer = 0;
        stateTime = 0;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (finished) 
            return;

        if (!UiHelper.isIdle)  
            batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY());

        if (UiHelper.isPause)
            return;
 
        // hitTimer is kept separate from stateTime so it can be reset each tick. It drives the
        // interval, while stateTime drives the lifetime.
        hitTimer += Time.DeltaTimer.getDelta();

        if (stateTime >= duration) {
            finished = true; 
            remove();
        }
        else {
            if (hitTimer >= hitInterval || !attacking) {
                // On the first pass attacking is set without clearing hitTimer, so the next pass
                // comes once hitTimer reaches 0.5 s from the start. About ten passes fit in the
                // five seconds.
                if (!attacking)
                    attacking = true;
                else 
                    hitTimer = 0;

                for (int i = 0; i < targets.size; i++) {
                    Enemy2 target = (Enemy2) targets.get(i);

                    if (UiHelper.isTargetable(target)) { 
                        if (hitbox.overlaps(target.getHitBox())) {
                            // Damage is attack plus the boss element bonus, with no crit roll:
                            // attack 1000 and elementBonus 20 give 1200 against a type 'B' enemy.
                            long damage = attack;

                            if (target.monsterType == 'B' && elementBonus > 0)
                                damage = damage + elementBonus * damage / 100;

                            target.showColoredDamage(caster.getName(), damage, false, Color.RED, 'R');
                        }
                    }
                }
            } 
        }
    }
}
