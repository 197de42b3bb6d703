/*
 * Ballista bolt that hits a single target. It follows the same path as the tower arrow: init aims
 * the sprite and a rotated collision polygon at the touch point, and each draw call moves both,
 * checks the screen bounds through checkExtinct, and ends on the first monster the polygon
 * touches. It adds no skill scaling and no trail. reset and isComplete expose the complete flag.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 弩1
 */
public class BallistaSkillEffect extends EffectActor {

    public Sprite arrow;

    public BallistaSkillEffect() {
        arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("ballista1"));
        setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());
        // The left-edge origin makes the bolt rotate about its tail.
        setOrigin(Align.left);
        // The hit shape is the sprite rectangle minus its last 18 px in width, with the actor's
        // origin, so it rotates with the sprite.
        polygon = new Polygon(new float[]{
            0, 0,
            getWidth() - 18, 0,
            getWidth() - 18, getHeight(),
            0, getHeight()
        });
        polygon.setOrigin(getOriginX(), getOriginY());
    }

    public void init(float initX, float initY, HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touch) {
        super.init(heroActor, monsterArray, touch);

        setPosition(initX, initY);

        float initialX = getX() + getOriginX();
        float initialY = getY() + getOriginY();
        pos.set(touch.x - initialX, touch.y - initialY);

        float angle = pos.angle() - 360;

        setRotation(angle);
        polygon.setRotation(angle);
        // The radian heading from the left edge and vertical middle drives movement; setRotation
        // only affects drawing.
        this.angle = MathUtils.atan2(touch.y - (getY() + getHeight() / 2), touch.x - getX());
        speed = heroActor.speed;
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        if (complete) {
            return;
        }

        if (!GameUtils.isIdle) {
            batch.draw(arrow,
                getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation()
            );
        }

        if (GameUtils.isPause) {
            return;
        }

        float x = getX();
        float y = getY();
        float aSpeed = GameUtils.getSkillMove(speed);
        float xV = MathUtils.cos(angle) * aSpeed;
        float yV = MathUtils.sin(angle) * aSpeed;
        setPosition(x + xV, y + yV);
        // The polygon is moved before the hit test, so collisions use this frame's position.
        polygon.setPosition(x + xV, y + yV);
        checkExtinct(x + xV, y + yV);

        if (null == monsterArray) {
            return;
        }

        for (int i = 0; i < monsterArray.size; i++) {
            MonsterActor monster = monsterArray.get(i);
            if (!GameUtils.isAttack(monster)) {
                continue;
            }
            if (monster.isPolygonMonster(polygon)) {
                monsterHit(monster);
                // The bolt ends at the first monster hit and skips the rest of the list.
                extinct();
                return;
            }
        }

    }

    @Override
    public void reset() {
        complete = false;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
