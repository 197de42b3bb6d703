/*
 * Pet projectile that flies in a straight line from beside the hero toward a target point, hitting
 * each monster it passes through at most once. init places it on the hero's facing side, turns the
 * sprite toward the target and fixes a heading. Each unpaused draw moves it, calls checkExtinct
 * with the new position, and tests a smaller hit box against the attackable monsters.
 */
package com.zalnerex.dh.game.defence.effect.pet;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class FireBallSkill extends EffectActor {
    /**
     * Monsters already hit by this shot, compared by identity and cleared in init, so a monster
     * that overlaps the box for several frames takes only one hit.
     */
    Array monsters = new Array();

    public FireBallSkill() {

        duration = 0.1f;
        TextureRegion[] effects = new TextureRegion[16];
        TextureAtlas atlas = Assets.manager.get("image/effect/pet/fireBallSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < effects.length; i++) {
            effects[i] = atlas.findRegion("Fire_Bullets-animation", i);
            if (i == 0) {
                // The actor's bounds are taken from the size of the first frame's region.
                setBounds(0, 0, effects[i].getRegionWidth(), effects[i].getRegionHeight());
            }
        }
        effect = new Animation<TextureRegion>(0.045f, effects);
        // The hit box is 60 px narrower and shorter than the sprite, and draw places it 30 px in
        // from the corner, so it is centred inside the sprite.
        rectEffect.set(0, 0, getWidth() - 60, getHeight() - 60);

        setOrigin(Align.center);
    }

    @Override
    public void init(HeroActor unitActor, Array<MonsterActor> array, Vector2 targetPos) {
        super.init(unitActor, array, targetPos);
        // skill1Data scales power as a percentage, the same as in the other pet skills.
        power = power * unitActor.skill1Data / 100L;

        // isWay picks the spawn side: 25 px right of the hero's x when true and 25 px left
        // otherwise, 10 px lower in both cases.
        if (unitActor.isWay)
            setPosition(unitActor.getX() + 25, unitActor.getY() - 10);
        else
            setPosition(unitActor.getX() - 25, unitActor.getY() - 10);

        speed = 15.5f;
        monsters.clear();

        float posX = getX() + getOriginX();
        float posY = getY() + getOriginY();
        pos.set(targetPos.x - posX, targetPos.y - posY);
        // pos.angle() is in degrees from 0 to 360, and subtracting 360 keeps the same orientation;
        // it turns the sprite's centre to face the target.
        setRotation(pos.angle() - 360f);

        // The travel heading is measured from the sprite's vertical centre and from its left edge,
        // or from 50 px right of that edge when isWay is false.
        if (unitActor.isWay)
            angle = MathUtils.atan2(targetPos.y - (getY() + getHeight() / 2), targetPos.x - getX());
        else
            angle = MathUtils.atan2(targetPos.y - (getY() + getHeight() / 2), targetPos.x - (getX() + 50));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The looping animation is drawn even while paused; only movement and hits stop.
        if (!GameUtils.isIdle)
            batch.draw(effect.getKeyFrame(effectTime, true)
                    , getX(), getY(), getOriginX(), getOriginY()
                    , getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        if (GameUtils.isPause)
            return;

        float micX = getX();
        float micY = getY();

        // Each unpaused frame moves the actor by GameUtils.getSkillMove(speed) along the fixed
        // heading.
        micX += MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
        micY += MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

        setPosition(micX, micY);
        checkExtinct(micX, micY);

        for (int i = 0; i < monsterArray.size; i++) {
            MonsterActor monsterActor = monsterArray.get(i);

            if (!GameUtils.isAttack(monsterActor))
                continue;

            rectEffect.setPosition(getX() + 30, getY() + 30);
            if (rectEffect.overlaps(monsterActor.getMonsterRect())) {
                if (!monsters.contains(monsterActor, true)) {
                    monsters.add(monsterActor);
                    monsterHit(monsterActor);
                }
            }
        }
    }
}
