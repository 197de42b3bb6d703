/*
 * Plays a one-shot eight-frame golem impact animation at a given point, in one of two looks chosen
 * on each call. init takes the position and a type char: 'Y' selects the golem atlas and any other
 * value selects the ice golem atlas. Each animation is built the first time it is needed and
 * cached after that. draw plays the chosen animation once and removes the actor when it ends.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class GolemSkill extends EffectActor{

    /**
     * Ice golem animation; the inherited effect holds the 'Y' one.
     */
    public Animation<TextureRegion> effect2;
    /**
     * Defaults to 'I', which, like every value other than 'Y', selects effect2.
     */
    private char skillType = 'I';
    public GolemSkill()
    {
        // Eight frames at 0.08 s make each play last 0.64 s.
        duration = 0.08f;
    }
    public void init(float x, float y, char skillType)
    {
        complete = false;
        this.skillType = skillType;

        if(this.skillType == 'Y') {
            if (effect == null) {
                TextureRegion[] frames = new TextureRegion[8];
                TextureAtlas atlas = Assets.manager.get("image/effect/monster/golemSkill.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion("ef_25", i);
                    if (i == 0) {
                        // Bounds are taken only while building, from frame 0, so the size from the
                        // first build stays.
                        setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                    }
                }
                effect = new Animation(duration, frames);
            }
        }
        else
        {
            if (effect2 == null) {
                TextureRegion[] frames = new TextureRegion[8];
                TextureAtlas atlas = Assets.manager.get("image/effect/monster/iceGolemSkill.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion("ef_25", i);
                    if (i == 0) {
                        setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                    }
                }
                effect2 = new Animation(duration, frames);
            }
        }

        setPosition(x, y);
    }

    @Override
    public void act(float delta){
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);

        if(!complete) {
            if(skillType == 'Y') {
                // Not looping: once effectTime passes 0.64 s the actor marks itself complete and
                // leaves the stage, so it plays only once.
                if (!effect.isAnimationFinished(effectTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
                    }
                } else {
                    complete = true;
                    remove();
                }
            }
            else{
                if (!effect2.isAnimationFinished(effectTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(effect2.getKeyFrame(effectTime), getX(), getY());
                    }
                } else {
                    complete = true;
                    remove();
                }
            }
        }
    }
}
