/*
 * Draws a construction-plant background, a wood piece and a looping 51-frame flame on top, all at
 * fixed offsets from the actor's position. The constructor loads every region up front and sizes
 * the actor to the first flame frame. The animation clock stops while GameUtils.isPause is set, so
 * the flame freezes on its current frame during a pause and resumes from there.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

// 이펙트
public class FlameActor extends Actor {

    TextureRegion bg1 = null;
    TextureRegion bg2 = null;

    private float effectTime = 0;
    private float duration = 0;

    private Animation<TextureRegion> effect;

    public FlameActor() {

        // At 0.065 seconds per frame, the 51 frames loop about every 3.3 seconds (51 × 0.065 =
        // 3.315).
        duration = 0.065f;

        bg1 = GameUtils.getAtlas("gui").findRegion("construction_plant");
        bg2 = GameUtils.getAtlas("gui").findRegion("wood");

        // 불꽃 이펙트
        TextureRegion[] effect1 = new TextureRegion[51];
        TextureAtlas atlas2 = Assets.manager.get("image/effect/other/flame.atlas", TextureAtlas.class);
        for (int i = 0; i < effect1.length; i++) {
            effect1[i] = atlas2.findRegion("flame", i + 1);
            if (i == 0) {
                setBounds(0, 0, effect1[i].getRegionWidth(), effect1[i].getRegionHeight());
            }
        }
        effect = new Animation<TextureRegion>(duration, effect1);
    }


    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        if (!GameUtils.isPause) {
            effectTime += Gdx.graphics.getDeltaTime();
        }
        batch.draw(bg1, getX(), getY());
        // The pieces are drawn in this order so that the flame ends up on top. The offsets are
        // fixed pixels and ignore the actor's width and height.
        batch.draw(bg2, getX() - 38, getY() + 85);
        batch.draw(effect.getKeyFrame(effectTime, true), getX() + 9, getY() + 25);
    }
}
