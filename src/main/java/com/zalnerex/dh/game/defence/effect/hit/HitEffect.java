/*
 * A one-shot ground explosion at a given point. init places it and clears complete. draw plays
 * five frames at 0.08 s each, about 0.4 s in total, with no looping, then marks the effect
 * complete and removes it from its parent.
 */
package com.zalnerex.dh.game.defence.effect.hit;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class HitEffect extends EffectActor {
    public HitEffect() {
        super();
        duration = 0.08f;
        TextureRegion[] textureRegions = new TextureRegion[5];
        TextureAtlas atlas = Assets.manager.get("image/effect/hit/hit.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = atlas.findRegion("ground_explosion", i);
            if (i == 0) {
                // The actor's size is taken from the first frame.
                setBounds(0, 0, textureRegions[i].getRegionWidth(), textureRegions[i].getRegionHeight());
            }
        }

        effect = new Animation<>(duration, textureRegions);
    }

    public void init(float x, float y) {
        // Only clears complete and moves the actor; effectTime is not reset here.
        complete = false;
        setPosition(x, y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) return;
        if (!effect.isAnimationFinished(effectTime)) {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
            }
        } else {
            // complete is set before remove(), so isComplete reports the finished state and later
            // draws return early.
            complete = true;
            remove();
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
