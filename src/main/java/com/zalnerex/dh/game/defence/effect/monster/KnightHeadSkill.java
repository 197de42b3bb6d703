/*
 * Drops a projectile from the top of the screen onto one of five target points, then plays an
 * explosion that deals a hit. init sets the start point, the target and the flight angle. draw
 * both moves the projectile and runs the explosion, so it carries the whole timeline. Flight uses
 * effectTime and stops while paused. The explosion keeps its own timer, which starts when the
 * projectile comes within 20 units of the target on both axes.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/*
 * 기사 스킬
 * */
public class KnightHeadSkill extends EffectActor
{
    private Vector2 skillPos = new Vector2();
    private Vector2 targetPos = new Vector2();
    public Animation<TextureRegion> explosion;
    /**
     * Explosion clock, kept separate from effectTime so the explosion starts at its first frame;
     * init resets it.
     */
    float skillExplosionTime=0;

    public KnightHeadSkill()
    {
        TextureAtlas atlas = GameUtils.getAtlas("weapon");
        TextureRegion[] skillRegion = new TextureRegion[3];
        for(int i=0; i<skillRegion.length; i++)
        {
            skillRegion[i] = atlas.findRegion("appear" + (i+1));
        }
        effect = new Animation<TextureRegion>(0.05f, skillRegion);

        TextureRegion[] explosionRegion = new TextureRegion[8];
        for(int i=0; i<explosionRegion.length; i++)
        {
            // String concatenation gives the region names appear21 to appear28.
            explosionRegion[i] = atlas.findRegion("appear2" + (i+1));
        }
        explosion = new Animation<TextureRegion>(0.05f, explosionRegion);
    }

    public void init(MonsterActor monster, int attackPos)
    {
        // 40% bonus over the caster: power 100 gives 100 + 4000/100 = 140.
        power = monster.power+monster.power*40/100;
        skillExplosionTime=0;
        isAttack = false;
        // Every slot starts at the same point. attackPos 0 to 4 pick targets at x 137, 87, 187,
        // 137 and 87, with heights stepping from halfHeight + 100 down to halfHeight - 70. Any
        // other value keeps the previous positions.
        int halfHeight = Assets.HEIGHT/2 - 85;
        if(attackPos == 0) {
            skillPos.set(Assets.WIDTH/2 - 150, Assets.HEIGHT);
            targetPos.set(137, halfHeight + 100);
        }
        else if(attackPos == 1) {
            skillPos.set(Assets.WIDTH/2 - 150, Assets.HEIGHT);
            targetPos.set(87, halfHeight + 60);
        }
        else if(attackPos == 2) {
            skillPos.set(Assets.WIDTH/2 - 150, Assets.HEIGHT);
            targetPos.set(187, halfHeight +20);
        }
        else if(attackPos == 3) {
            skillPos.set(Assets.WIDTH/2 - 150, Assets.HEIGHT);
            targetPos.set(137, halfHeight - 30);
        }
        else if(attackPos == 4) {
            skillPos.set(Assets.WIDTH/2 - 150, Assets.HEIGHT);
            targetPos.set(87, halfHeight - 70);
        }

        speed = 22f;
        // Angle in radians of the straight line from start to target, as MathUtils.cos and sin
        // expect.
        angle = MathUtils.atan2(targetPos.y - skillPos.y, targetPos.x - skillPos.x);

        SoundManager.getInstance().playMasterSkillSound("launch8");
    }


    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);

        if(!complete) {
            // epsilonEquals with 20 checks each axis separately, so both x and y must be within 20
            // of the target.
            if (skillPos.epsilonEquals(targetPos, 20)) {
                if(!GameUtils.isPause) {
                    skillExplosionTime += Gdx.graphics.getDeltaTime();
                }

                int keyFrameIndex = explosion.getKeyFrameIndex(skillExplosionTime);
                // Frame 3 arrives 3 × 0.05 = 0.15 s into the explosion; isAttack makes the hit
                // land only once.
                if (keyFrameIndex >= 3 && !isAttack) {
                    isAttack = true;
                    GameUtils.hitEffect(157, getY() + getHeight() / 2 - 90, (int) power);
                }
                if (!explosion.isAnimationFinished(skillExplosionTime)) {
                    if(!GameUtils.isIdle) { batch.draw(explosion.getKeyFrame(skillExplosionTime), skillPos.x - 20, skillPos.y - 10); }
                } else {
                    complete = true;
                    remove();
                }
            } else {
                if(!GameUtils.isIdle) { batch.draw(effect.getKeyFrame(effectTime, true), skillPos.x, skillPos.y); }

                if(GameUtils.isPause) return;

                float x = skillPos.x;
                float y = skillPos.y;

                // The step grows with effectTime, so the projectile speeds up: at effectTime 0.5
                // each frame moves 22 × 1 = 22 units along the angle.
                x += MathUtils.cos(angle) * (speed * (effectTime * 2));
                y += MathUtils.sin(angle) * (speed * (effectTime * 2));
                skillPos.set(x, y);
            }
        }
    }
}
