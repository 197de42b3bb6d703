/*
 * A straight-flying projectile skill: a sprite from the weapon atlas travels from the hero toward
 * a target point, with a 15-frame smoke trail drawn behind it. init places it at the hero, aims
 * it, and rotates both the sprite and its collision polygon toward the target. Each draw renders
 * the trail and the sprite, then, unless paused, steps the position along the stored angle, moves
 * the polygon with it and tests monsters. The first monster that passes GameUtils.isAttack and
 * overlaps the polygon takes the hit and ends the effect.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WizardMagicEffect extends EffectActor {
    public Sprite arrow;

    public WizardMagicEffect() {
        TextureAtlas.AtlasRegion bulletTR = GameUtils.getAtlas("weapon").findRegion("iceMage1");
        this.arrow = new Sprite(bulletTR);
        setBounds(0.0f, 0.0f, arrow.getRegionWidth(), arrow.getRegionHeight());
        // The polygon below takes this same origin, so the sprite and its hit shape rotate about
        // one shared pivot.
        setOrigin(8);

        // Local-space hit box inset 10 units on three sides and 65 from the right end; for a
        // 100x40 sprite it spans x 10..35 and y 10..30.
        float[] vertices = {
                10, 10,
                getWidth() - 65, 10,
                getWidth() - 65, getHeight() - 10,
                10, getHeight() - 10
        };
        polygon = new Polygon(vertices);
        polygon.setOrigin(getOriginX(), getOriginY());

        // 15 frames (indices 0..14) at 0.095 s each give about 1.43 s per pass of the trail.
        TextureRegion[] textureRegions = new TextureRegion[15];
        TextureAtlas atlas = Assets.manager.get("image/effect/wizardSkill1.atlas", TextureAtlas.class);

        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = atlas.findRegion("smoke_3", i);
        }
        effect = new Animation<>(0.095f, textureRegions);
    }

    @Override
    public void init(HeroActor actor, Array<MonsterActor> monsterList, Vector2 desPos) {
        super.init(actor, monsterList, desPos);

        // Starts slightly below and left of the hero's centre.
        setPosition(actor.getX() + actor.getWidth() / 2 - 15, actor.getY() + actor.getHeight() / 2 - 20);
        float startX = getX();
        float startY = getY();

        // pos holds the start-to-target vector; angle() gives 0..360 degrees, and subtracting 360
        // gives the same heading as a negative value (a target straight up gives 90, so -270).
        pos.set(desPos.x - startX, desPos.y - startY);
        float curAngle = pos.angle() - 360;
        setRotation(curAngle);
        polygon.setRotation(curAngle);

        // Same heading in radians, used by draw to step the position each frame.
        angle = MathUtils.atan2(desPos.y - getY(), desPos.x - getX());
        speed = actor.speed;
        setPosition(getX(), getY());
        // Places the polygon on the actor before the first frame, so the first collision test uses
        // the real position.
        polygon.setPosition(getX(), getY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) return;
        if (!GameUtils.isIdle) {
            // Drawn 55 units back with the origin pushed 55 forward, so the trail pivots about the
            // same world point as the sprite and stays behind it when rotated.
            batch.draw(effect.getKeyFrame(effectTime),
                    getX() - 55, getY() + 2, getOriginX() + 55, getOriginY() - 2, 100, 30,
                    getScaleX(), getScaleY(), getRotation());
        }

        if (!GameUtils.isIdle) {
            batch.draw(arrow,
                    getX(), getY(),
                    getOriginX(), getOriginY(),
                    getWidth(), getHeight(),
                    getScaleX(), getScaleY(),
                    getRotation());
        }

        // While paused the effect is still drawn but neither moves nor hits.
        if (GameUtils.isPause) return;
        float startX = getX();
        float startY = getY();
        // The step length comes from the hero's speed through GameUtils.getSkillMove; at angle 0
        // only x advances and y stays fixed.
        float desX = startX + MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
        float desY = startY + MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

        setPosition(desX, desY);
        polygon.setPosition(desX, desY);
        checkExtinct(desX, desY);

        if (monsterArray != null) {
            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor actor = monsterArray.get(i);
                // The break limits each projectile to one monster.
                if (GameUtils.isAttack(actor) && actor.isPolygonMonster(polygon)) {
                    monsterHit(actor);
                    extinct();
                    break;
                }
            }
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
