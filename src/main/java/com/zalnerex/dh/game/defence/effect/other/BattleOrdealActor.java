/*
 * Plays a looping nine-frame hit animation under a bronze icon, as a scene2d actor. Frames come
 * from the touch atlas and the icon from the icon atlas. The constructor sets no size, and init
 * only places the actor or gives it bounds. Draw advances a private clock by the frame delta on
 * every call.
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

// 신전 시련전 타격
public class BattleOrdealActor extends Actor {

    private float effectTime = 0;
    private Animation<TextureRegion> effect;

    private TextureRegion ordealImg = null; // 시련 이미지

    public BattleOrdealActor() {

        // 터치 이펙트
        TextureRegion[] effect1 = new TextureRegion[9];
        TextureAtlas atlas = Assets.manager.get("image/effect/other/touch.atlas", TextureAtlas.class);
        for (int i = 0; i < effect1.length; i++) {
            // These regions are requested by name alone, hit0 through hit8, rather than by a name
            // plus an index.
            effect1[i] = atlas.findRegion("hit" + (i));
        }
        effect = new Animation<TextureRegion>(0.11f, effect1);

        this.ordealImg = new TextureRegion(GameUtils.getAtlas("icon").findRegion("bronze")); // 시련 이미지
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
        // The hit effect uses a fixed 130 by 130 box shifted 10 pixels down and left, so the
        // actor's own width and height never change it.
        batch.draw(effect.getKeyFrame(effectTime, true), getX() - 10, getY() - 10, 130, 130);

        batch.draw(ordealImg, getX(), getY());
    }
}
