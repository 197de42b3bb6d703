/*
 * Shows a treasure icon covered by a looping blue flame-cross animation, as a scene2d actor. The
 * constructor reads fifteen frames from the shared other-effect atlas, sizes the actor from the
 * first frame, and loads the icon from the icon atlas. The init overloads only position or resize
 * the actor. Each draw paints the icon first and then the flames over it, advancing a private
 * clock by the frame delta whether or not the game is paused.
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

// 원정 >> 플레임 효과
public class BattleExpeditionActor extends Actor {

    private float effectTime = 0;
    private Animation<TextureRegion> effect;

    private TextureRegion img1 = null;      // 보물 이미지

    public BattleExpeditionActor() {

        // 푸른 불꽃 이펙트
        TextureRegion[] effect1 = new TextureRegion[15];
        TextureAtlas atlas2 = Assets.manager.get("image/effect/other/otherEffect.atlas", TextureAtlas.class);
        for (int i = 0; i < effect1.length; i++) {
            effect1[i] = atlas2.findRegion("flame_cross_multi_blue", i + 1);
            if (i == 0) {
                setBounds(0, 0, effect1[i].getRegionWidth(), effect1[i].getRegionHeight());
            }
        }
        // At 0.1 seconds per frame, the fifteen-frame loop repeats every 1.5 seconds.
        effect = new Animation<TextureRegion>(0.1f, effect1);

        img1 = new TextureRegion(GameUtils.getAtlas("icon").findRegion("bronzeSilver")); // 보물 이미지
    }


    public void init(float x, float y) {
        setPosition(x, y);
    }

    public void init(float x, float y, float width, float height) {
        setBounds(x, y, width, height);
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        batch.draw(img1, getX(), getY());
        effectTime += Gdx.graphics.getDeltaTime();
        // The flames are stretched to the actor's bounds, so the four-argument init rescales them.
        // The icon is unaffected and always draws at its native size.
        batch.draw(effect.getKeyFrame(effectTime, true), getX() + 2, getY(), getWidth(), getHeight());
    }
}
