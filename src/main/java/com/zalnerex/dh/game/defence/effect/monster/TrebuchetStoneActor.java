/*
 * Throws a stone along a high quadratic Bezier arc from a monster's launch point to a fixed point
 * on the left, spinning it on the way, then triggers a hit scaled by the monster's power, shakes
 * the screen and removes the stone. init resets the inherited complete flag and effectTime and
 * builds the curve, so it must come before drawing. draw samples the curve at effectTime each
 * frame.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class TrebuchetStoneActor extends EffectActor {

    private Bezier<Vector2> bezier;
    Vector2 point1, point2, point3;
    Vector2 end = new Vector2();
    Sprite stone;

    public TrebuchetStoneActor(TextureRegion textureRegion) {
        stone = new Sprite(textureRegion);
        setSize(stone.getWidth(), stone.getHeight());
        setOrigin(1);
        bezier = new Bezier<Vector2>();
        point1 = new Vector2();
        point2 = new Vector2();
        point3 = new Vector2();
    }

    public void init(MonsterActor monsterActor, float x, float y) {
        power = monsterActor.power;
        setPosition(x, y);
        setRotation(0);
        complete = false;
        effectTime = 0;
        float posX = getX();
        point1.set(posX, getY());
        float posY = point1.y + 400;
        // curve ends at a fixed x position on the left side
        point2.set((187 + posX) / 2f +120, posY);
        point3.set(167, y +50);
        bezier.set(point1, point2, point3);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) {
            return;
        }
        if(!GameUtils.isIdle) {
            batch.draw(stone, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
        if(GameUtils.isPause) {
            return;
        }
        // The curve is sampled at effectTime directly, so its end is reached at effectTime 1.
        // While paused nothing moves.
        bezier.valueAt(end, effectTime);
        setPosition(end.x, end.y);
        // The tolerance is 20 units per coordinate, twice the spear's.
        if (point3.epsilonEquals(end, 20)) {
            GameUtils.hitEffect(getX(), getY() -30, (int) power);
            ShakeScreen.getInstance().init(7, 280, false);
            complete = true;
            remove();
        } else {
            // The spin grows by 5 degrees per frame with no cap.
            setRotation(getRotation() + 5);
        }
    }
    
}
