/*
 * Single-target arrow used by towers. init places it at a given point, rotates both the sprite and
 * a collision polygon toward the touch point, and stores a travel heading. Each draw call then
 * renders it, moves the actor and the polygon together, removes it off screen, and ends it on the
 * first monster the polygon touches. With isSkill set, the arrow deals more damage, flies faster
 * and draws an extra trail animation.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 箭矢
 */
public class ArrowActor extends EffectActor {

    public Sprite arrow;

    public ArrowActor() {
        arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("bow"));
        setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());
        // The left-edge origin makes the arrow rotate about its tail.
        setOrigin(Align.left);
        // The hit shape is the sprite's rectangle minus its last 35 px in width.
        polygon = new Polygon(new float[]{
            0, 0,
            getWidth() - 35, 0,
            getWidth() - 35, getHeight(),
            0, getHeight()
        });
        // The polygon shares the actor's origin, so the same rotation angle turns the hit shape
        // and the sprite alike.
        polygon.setOrigin(getOriginX(), getOriginY());

        TextureRegion[] frames = new TextureRegion[7];
        TextureAtlas atlas = Assets.manager.get("image/effect/tower/bowSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = atlas.findRegion("pistol", i + 1);
        }
        // Seven regions named pistol with indices 1 to 6 plus 7, each shown 0.15 s, for the skill
        // trail; draw fetches them without looping, so the trail holds on its last frame.
        effect = new Animation<TextureRegion>(0.15f, frames);
    }

    private boolean isSkill = false;

    public void init(float initX, float initY, HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touch, boolean isSkill) {
        super.init(heroActor, monsterArray, touch);

        this.isSkill = isSkill;
        speed = heroActor.speed;
        // A skill shot scales damage by skill1Data percent, e.g. 100 with 120 gives 120, and flies
        // 0.5 faster than the hero's normal speed.
        if (isSkill) {
            this.power = this.power * heroActor.skill1Data / 100;
            speed += 0.5f;
        }

        setPosition(initX, initY);
        // The polygon keeps its own position, so it has to be moved every time the actor moves.
        polygon.setPosition(initX, initY);

        float initialX = getX() + getOriginX();
        float initialY = getY() + getOriginY();
        pos.set(touch.x - initialX, touch.y - initialY);

        float angle = pos.angle() - 360;

        setRotation(angle);
        polygon.setRotation(angle);
        // Movement uses this radian heading, taken from the left edge and vertical middle; the
        // degree rotation above is only for drawing.
        this.angle = MathUtils.atan2(touch.y - (getY() + getHeight() / 2), touch.x - getX());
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

        if (isSkill && !GameUtils.isIdle) {
            // The trail is drawn 40 px left of and 4 px below the arrow, and its origin is shifted
            // by the same amounts so that it turns about the same point as the arrow.
            batch.draw(
                effect.getKeyFrame(effectTime),
                getX() - 40, getY() - 4,
                getOriginX() + 40, getOriginY() + 4,
                90, 30,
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
        polygon.setPosition(x + xV, y + yV);

        // The arrow is removed past the top, bottom or right edge, or once it is 30 px beyond the
        // left edge.
        if (y + yV >= Assets.HEIGHT
            || y + yV <= 0
            || x + xV >= Assets.WIDTH
            || x + xV <= -30) {
            extinct();
        }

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
                // It stops at the first monster it hits; the return skips the rest of the list.
                extinct();
                return;
            }
        }

    }

}
