/*
 * Shows a delayed ice burst on one monster. It holds the first frame until near the end of
 * skillActiveTime, then plays the four-frame hit animation once and removes itself. init places
 * and arms it, and draw ends it early when the target is null, dead or hidden. No damage call is
 * made here.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class IceSkillEffect extends EffectActor {
    /**
     * Total lifetime in effectTime units; the last 0.4 of it is taken by the four 0.1 frames.
     */
    float skillActiveTime = 0f;

    public IceSkillEffect() {
        duration = 0.1f;

        TextureRegion[] effectKeyTexture =
                new TextureRegion[4];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/iceSkill.atlas", TextureAtlas.class);

        for (int cnt = 0; cnt < effectKeyTexture.length; cnt++) {

            effectKeyTexture[cnt] = textureAtlas.findRegion("shotgun_hit", cnt+1);
            if (cnt == 0) {
                this.setBounds(0, 0, effectKeyTexture[cnt].getRegionWidth(),
                        effectKeyTexture[cnt].getRegionHeight());
            }
        }

        effect = new Animation(duration, effectKeyTexture);
    }


    public void init(float x, float y,float skillActiveTime, MonsterActor targetActor) {
        this.skillActiveTime = skillActiveTime;
        this.targetMonster = targetActor;

        complete = false;
        isAttack = false;
        this.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(targetMonster != null) {
            if(targetMonster.die || targetMonster.isHide) {
                complete = true;
                remove();
            }
        } else {
            complete = true;
            remove();
        }


        // Worked case: with skillActiveTime 2.0, frame 0 is held until effectTime passes 1.6. The
        // next draw sets isAttack and resets effectTime to 0, and the four 0.1 frames then play
        // for about 0.4 more.
        if(effectTime <= (skillActiveTime - 0.4f) && isAttack == false) {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrames()[0], this.getX(), this.getY());
            }
        } else if(isAttack == false) {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrames()[0], this.getX(), this.getY());
            }
            isAttack = true;
            this.effectTime = 0;
        } else {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrame(effectTime), this.getX(), this.getY());
            }
        }

        if (GameUtils.isPause)
            return;

        // !complete stops an effect that was already removed above from being removed twice; the
        // isAttack test means the hold phase never ends the effect.
        if(!complete && effect.isAnimationFinished(effectTime) && isAttack == true) {
            complete = true;
            remove();
        }
    }
}
