/*
 * Fireball shot by a pet that flies through monsters instead of stopping. init places it beside
 * the hero and aims it at the touch point, and each draw call then renders it, moves it one step
 * and tests for hits. The monsters list lets each monster be hit at most once per flight.
 */
package com.zalnerex.dh.game.defence.effect.pet;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 宠物火球技能，可穿透，每个怪物只命中一次
 */
public class Pet4Skill extends EffectActor {

    /**
     * Monsters already hit on this flight, compared by identity; init empties it so a reused
     * instance can hit them again.
     */
    Array<MonsterActor> monsters = new Array<>();

    public Pet4Skill() {
        duration = 0.1f;

        // Six regions named fireball with indices 1 to 6; the first one also sets the actor's
        // size.
        TextureRegion[] frames = new TextureRegion[6];
        TextureAtlas atlas = Assets.manager.get("image/effect/pet/pet4Skill.atlas", TextureAtlas.class);

        for (int j = 0; j < frames.length; j++) {
            frames[j] = atlas.findRegion("fireball", j + 1);
            if (j == 0) {
                setBounds(0, 0, frames[j].getRegionWidth(), frames[j].getRegionHeight());
            }
        }

        effect = new Animation<TextureRegion>(0.06f, frames);
        // Only the 50 by 50 size matters here, because draw moves this box to an offset of the
        // actor on every frame.
        rectEffect.set(0, 0, 50, 50);
        setOrigin(Align.center);
    }

    @Override
    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touch) {
        super.init(heroActor, monsterArray, touch);
        // Damage scales by skill1Data as a percentage, e.g. power 200 with skill1Data 150 gives
        // 300.
        power = power * heroActor.skill1Data / 100;
        Rectangle rect = heroActor.rectActor;
        // With isWay set it spawns 10 px right of the hero box's centre; otherwise it spawns 100
        // px left of the box's left edge.
        if (heroActor.isWay) {
            setPosition(rect.getX() + rect.getWidth() / 2 + 10, rect.getY());
        } else {
            setPosition(rect.getX() - 100, rect.getY());
        }
        speed = 17f;
        monsters.clear();
        float initX = getX() + getOriginX();
        float initY = getY() + getOriginY();
        pos.set(touch.x - initX, touch.y - initY);
        // pos.angle() gives degrees from 0 to 360, so subtracting 360 keeps the same visual
        // direction.
        setRotation(pos.angle() - 360);
        if (heroActor.isWay) {
            angle = MathUtils.atan2(touch.y - (getY() + getHeight() / 2), touch.x - getX());
        } else {
            angle = MathUtils.atan2(touch.y - (getY() + getHeight() / 2), touch.x - (getX() + 100));
        }

    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        // isIdle only skips rendering; movement and hit tests still run.
        if (!GameUtils.isIdle) {
            batch.draw(
                effect.getKeyFrame(effectTime, true),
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

        checkExtinct(x + xV, y + yV);

        for (int i = 0; i < monsterArray.size; i++) {
            MonsterActor monster = monsterArray.get(i);
            if (!GameUtils.isAttack(monster)) {
                continue;
            }

            rectEffect.setPosition(getX() + 60, getY() + 25);
            // There is no break after a hit, so the fireball keeps flying and can hit other
            // monsters; the contains check stops a repeat hit on a later frame.
            if (rectEffect.overlaps(monster.getMonsterRect()) && !monsters.contains(monster, true)) {
                monsters.add(monster);
                monsterHit(monster);
            }
        }
    }
}
