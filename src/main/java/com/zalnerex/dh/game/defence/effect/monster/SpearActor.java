/*
 * Flies a spear sprite along a quadratic Bezier curve from where a monster throws it to a fixed
 * point on the left, tilting it as it goes, then triggers a hit scaled by the monster's power,
 * shakes the screen and takes the spear off the stage. init must run before drawing, because it
 * builds the curve and resets the inherited complete flag and effectTime. draw then samples the
 * curve once per frame.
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

public class SpearActor extends EffectActor {

    private Bezier<Vector2> bezier;
    Vector2 point1, point2, point3;
    Vector2 end = new Vector2();
    Sprite spear;

    public SpearActor(TextureRegion textureRegion) {
        spear = new Sprite(textureRegion);
        setSize(spear.getWidth(), spear.getHeight());
        // Alignment value 1 is Align.center, so the spear turns about its middle.
        setOrigin(1);
        bezier = new Bezier<Vector2>();
        point1 = new Vector2();
        point2 = new Vector2();
        point3 = new Vector2();
    }

    public void init(MonsterActor monsterActor, float x, float y) {
        power = monsterActor.power;
        setPosition(x, y +125);
        setRotation(-20);
        complete = false;
        effectTime = 0;
        float posX = getX();
        point1.set(posX, getY());
        float posY = point1.y + 190;
        // curve ends at a fixed x position on the left side
        point2.set((187 + posX) / 2f -20, posY);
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
            batch.draw(spear, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
        if(GameUtils.isPause) {
            return;
        }

        // Scaling by 1.3 makes the curve's end (t=1) arrive when effectTime is about 0.77. While
        // paused the curve is not sampled, so the spear holds still.
        bezier.valueAt(end, effectTime * 1.3f);
        setPosition(end.x, end.y);
        // epsilonEquals accepts each coordinate within 10 units, so the hit fires near the end of
        // the curve rather than exactly on it.
        if (point3.epsilonEquals(end, 10)) {
            GameUtils.hitEffect(getX(), getY() -30, (int) power);
            ShakeScreen.getInstance().init(7, 280, false);
            complete = true;
            remove();
        } else {
            // Starting from -20 degrees and adding one degree per frame, the tilt stops growing at
            // 56.
            if (getRotation() <= 55) {
                setRotation(getRotation() + 1);
            }
        }
    }
    
}
