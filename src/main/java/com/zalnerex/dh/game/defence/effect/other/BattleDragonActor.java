/*
 * Draws a looping red flame-ring animation with a treasure icon on top of it, as a scene2d actor.
 * The constructor loads the five ring frames from the shared other-effect atlas, sizes the actor
 * to the first frame, and builds a loop at 0.165 seconds per frame. Either init overload then
 * places or resizes the actor. Each draw advances the actor's own clock by the frame delta without
 * checking GameUtils.isPause, so the ring keeps spinning during a pause.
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

// 드래곤 용기사 깃발
public class BattleDragonActor extends Actor {

    private float effectTime = 0;
    private Animation<TextureRegion> effect;

    private TextureRegion img1 = null;      // 보물 이미지

    public BattleDragonActor() {

        // 불꽃 링 이펙트
        TextureRegion[] effect1 = new TextureRegion[5];
        TextureAtlas atlas2 = Assets.manager.get("image/effect/other/otherEffect.atlas", TextureAtlas.class);
        // Frames are looked up by index starting at 1, so i = 0 fetches frame 1 and i = 4 fetches
        // frame 5.
        for (int i = 0; i < effect1.length; i++) {
            effect1[i] = atlas2.findRegion("flame_ring_hole_red", i + 1);
            if (i == 0) {
                setBounds(0, 0, effect1[i].getRegionWidth(), effect1[i].getRegionHeight());
            }
        }
        effect = new Animation<TextureRegion>(0.165f, effect1);

        img1 = new TextureRegion(GameUtils.getAtlas("icon").findRegion("bronzeWood")); // 보물 이미지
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

        effectTime += Gdx.graphics.getDeltaTime();
        // The ring is shifted 5 pixels down and left and stretched to the actor's bounds. The icon
        // is drawn after it at native size, so it sits above the ring.
        batch.draw(effect.getKeyFrame(effectTime, true), getX() - 5, getY() - 5, getWidth(), getHeight());

        batch.draw(img1, getX(), getY());
    }
}
