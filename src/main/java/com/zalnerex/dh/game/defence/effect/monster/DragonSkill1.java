/*
 * Runs a dragon monster's charged attack in two phases. First a 25-frame charge animation stays
 * pinned to the caster, then a looping projectile flies left until it passes x 187 and deals its
 * hit. init must run first to bind the target, reset the phase flags and copy power. draw switches
 * the phase by setting isAttack when the charge ends, and act reads that flag to choose between
 * following the caster and moving the shot. Pausing stops act but not draw.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/*
 * 용 스킬
 * */
public class DragonSkill1 extends EffectActor {
    /**
     * Charge animation of 25 frames at 0.06 s each, so it ends once effectTime passes 1.5 s.
     */
    public Animation<TextureRegion> readyEffect;

    public DragonSkill1()
    {
        duration = 0.08f;
        TextureRegion[] frames = new TextureRegion[10];

        TextureAtlas atlas = Assets.manager.get("image/effect/monster/monsterSkill02.atlas", TextureAtlas.class);
        for(int i = 0; i< frames.length; i++)
        {
            frames[i] = atlas.findRegion("ready_attack",i+1);
            if(i==0)
            {
                // Bounds come from the first projectile frame, so the height used for the hit
                // point in act is the projectile's height.
                setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
            }
        }
        effect = new Animation(duration, frames);

        // duration is reused while building the two animations; after construction it holds 0.06.
        duration = 0.06f;
        TextureRegion[] frames2 = new TextureRegion[25];
        TextureAtlas atlas2 = Assets.manager.get("image/effect/monster/dragonSkill3.atlas", TextureAtlas.class);
        for(int i = 0; i< frames2.length; i++)
        {
            frames2[i] = atlas2.findRegion("ready_attack",i);
        }
        readyEffect = new Animation(duration, frames2);
    }
    public void init(MonsterActor target)
    {
        this.targetMonster = target;
        complete = false;
        isAttack = false;
        isReadyAttack = false;
        effectTime = 0;
        power = target.power;

        float x = target.getX() + 25;
        float y = target.getY() + 55;
        speed = 14f;

        setPosition(x, y);

        SoundManager.getInstance().playSoundPoolPass("dragon4");
    }
    @Override
    public void act(float delta){
        super.act(delta);

        if(GameUtils.isPause) return;

        if(isAttack)
        {
            // Moves left by the boss movement step on each unpaused frame. Once x falls below 187
            // it explodes once, hitting at x 182 at the sprite's vertical centre, and leaves the
            // stage.
            if (getX() >= 187) {
                setX(getX() - GameUtils.getBossMonsterMove(speed));
            } else {
                SoundManager.getInstance().playSoundPoolPass("explosion2");
                ShakeScreen.getInstance().init(6f, 250, true);
                GameUtils.hitEffect(182, getY()+getHeight()/2, (int)power);
                complete = true;
                remove();
            }
        }
        else
        {
            if(targetMonster != null) {
                float x = targetMonster.getX() + 25;
                float y = targetMonster.getY() + 55;
                setPosition(x,y);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);

        if (!complete) {
            int keyFrameIndex = readyEffect.getKeyFrameIndex(effectTime);
            // Index 23 is reached at 23 × 0.06 = 1.38 s, two frames before the charge ends. The
            // flag is raised once, on this actor and on the caster.
            if(keyFrameIndex>= 23 && !isReadyAttack)
            {
                isReadyAttack = true;
                if(targetMonster != null)
                    targetMonster.isReadyAttack = true;
            }

            if (readyEffect.isAnimationFinished(effectTime)) {
                // This guard swaps the sounds only on the first frame after the charge ends; later
                // frames just draw the shot.
                if (!isAttack) {
                    SoundManager.getInstance().stopSound("dragon4");
                    SoundManager.getInstance().playSoundPoolPass("launch11");
                    isAttack = true;
                }

                if(!GameUtils.isIdle) {
                    batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY() + 10);
                }
            } else {
                if(!GameUtils.isIdle) {
                    batch.draw(readyEffect.getKeyFrame(effectTime, true), getX(), getY());
                }
            }
        }
    }
}
