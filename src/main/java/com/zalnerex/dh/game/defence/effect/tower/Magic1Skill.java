/*
 * Fireball that flies through monsters, launched from the hero toward the touch point. Each draw
 * call renders the looping animation without rotation, moves the fireball along the heading from
 * init, removes it off screen, and hits each overlapping monster once. The monsters list records
 * the monsters already hit, and init clears it for reuse.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 火团
 */
public class Magic1Skill extends EffectActor {

    /**
     * Monsters already hit on this flight, compared by identity.
     */
    Array<MonsterActor> monsters = new Array<>();

    public Magic1Skill() {
        duration = 0.15f;
        TextureRegion[] frames = new TextureRegion[10];
        TextureAtlas atlas = Assets.manager.get("image/effect/tower/magic1Skill.atlas", TextureAtlas.class);

        for (int i = 0; i < frames.length; i++) {
            // Region names are built by concatenation, dragonProyectil1 to dragonProyectil10, with
            // no separate index.
            frames[i] = atlas.findRegion("dragonProyectil" + (i + 1));
            if (i == 0) {
                setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
            }
        }

        effect = new Animation<TextureRegion>(duration, frames);
        // Together with the offset of 50 and 30 in draw, this gives a box inset 50 px from each
        // side and 30 px from top and bottom of the frame. For example, a 200 by 100 frame gives a
        // 100 by 40 box.
        rectEffect.set(0, 0, getWidth() - 100, getHeight() - 60);
    }

    @Override
    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touch) {
        super.init(heroActor, monsterArray, touch);
        // Damage scales by skill1Data percent, e.g. 80 with 150 gives 120.
        power = power * heroActor.skill1Data / 100;
        speed = heroActor.speed;

        setPosition(heroActor.getX() + 10, heroActor.getY());
        monsters.clear();
        float initX = getX() + getOriginX();
        float initY = getY() + getOriginY();
        pos.set(touch.x - initX, touch.y - initY);
        setRotation(pos.angle() - 360);

        // Movement uses this radian heading; the rotation above is not applied, because draw
        // passes no rotation.
        angle = MathUtils.atan2(touch.y - (getY() + getHeight() / 2), touch.x - getX());
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        if (!GameUtils.isIdle) {
            batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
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

        // It may go 50 px below the bottom edge, or 30 px past the left edge, before it is
        // removed.
        if (y + yV >= Assets.HEIGHT
            || y + yV <= -50
            || x + xV >= Assets.WIDTH
            || x + xV <= -30) {
            extinct();
        }

        for (int i = 0; i < monsterArray.size; i++) {
            MonsterActor monster = monsterArray.get(i);
            if (!GameUtils.isAttack(monster)) {
                continue;
            }

            rectEffect.setPosition(getX() + 50, getY() + 30);
            // There is no break, so several monsters can be hit on one frame; the contains check
            // stops the same monster being hit again later.
            if (rectEffect.overlaps(monster.getMonsterRect()) && !monsters.contains(monster, true)) {
                monsters.add(monster);
                monsterHit(monster);
            }
        }

    }

}
