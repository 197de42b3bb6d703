/*
 * Lays a looping blood-floor area that repeatedly damages every attackable monster overlapping a
 * given rectangle. Init ties the effect to a hero and a monster list through the EffectActor base,
 * then stores the hit interval, lifetime and area. It builds frames only when no animation exists
 * yet. Draw renders the floor on every call, but while GameUtils.isPause is set it skips timing
 * and damage. Once the effect clock reaches the lifetime, the actor completes and removes itself.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

// 광전사 스킬
public class HeroRootSkill extends EffectActor {

    public void init(HeroActor hero, Array<MonsterActor> monsterArray,
                     char bType, Rectangle rect, long changePower, float hitTime, float effectlastTime) {

        super.init(hero, monsterArray, null);

        cooldownHitTime = hitTime;
        cooldownLimit = effectlastTime;
        // The rectangle is held by reference and drives the overlap test. Later edits to the
        // caller's rectangle move the damage area but not the drawn floor, whose position is
        // copied once at the end of init.
        rectEffect = rect;

        // Frames are built only on the first init. Width and height come from the first
        // blood_floor_03 frame and are kept when the instance is reused.
        if (effect == null) {
            TextureRegion[] effect1 = new TextureRegion[8];
            TextureAtlas atlas = Assets.manager.get("image/effect/berserkerSkill.atlas", TextureAtlas.class);
            for (int i = 0; i < effect1.length; i++) {
                effect1[i] = atlas.findRegion("blood_floor_03", i + 1);
                if (i == 0) {
                    width = effect1[i].getRegionWidth();
                    height = effect1[i].getRegionHeight();
                }
            }
            this.duration = 0.08f;
            effect = new Animation<TextureRegion>(this.duration, effect1);

            TextureRegion[] effect2 = new TextureRegion[6];
            TextureAtlas atlas2 = Assets.manager.get("image/effect/hit/hit-m4.atlas", TextureAtlas.class);
            for (int i = 0; i < effect2.length; i++) {
                effect2[i] = atlas2.findRegion("blood_05", i + 1);
            }
        }
        // Base damage per hit before any boss bonus.
        power = changePower;

        setPosition(this.rectEffect.x, this.rectEffect.y);
    }

    float width = 0;
    float height = 0;
    float cooldownHitTime = 0;
    float cooldownLimit = 0;
    float cooldownTime = 0;
    private long power = 0;
    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        if (complete) {
            return;
        }

        batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY(), width, height);

        if (GameUtils.isPause) {
            return;
        }

        cooldownTime += Gdx.graphics.getDeltaTime();
        // The lifetime is checked against effectTime. The hit interval uses cooldownTime, which
        // grows by the frame delta only on unpaused draws.
        if (effectTime >= cooldownLimit) {
            complete = true;
            remove();
            return;
        } else if (cooldownTime >= cooldownHitTime || !isAttack) {
            if (!isAttack) {
                isAttack = true;
                SoundManager.getInstance().playSoundPoolPass("blood");
            } else {
                cooldownTime = 0;
            }

            MonsterActor monster;
            for (int i = 0; i < monsterArray.size; i++) {
                monster = monsterArray.get(i);
                if (GameUtils.isAttack(monster) && rectEffect.overlaps(monster.getMonsterRect())) {

                    long hitDamage = power;
                    // 보스 몬스터 추가 데미지(%)
                    if (monster.monsterType == 'B' && heroActor.bossPowerPer > 0) {
                        // The boss bonus is a percentage of the base. For example, power 1000 with
                        // bossPowerPer 30 adds 30 × 1000 / 100 = 300, for 1300 in total.
                        hitDamage += heroActor.bossPowerPer * hitDamage / 100L;
                    }
                    monster.hit(heroActor.getName(), hitDamage, false, Color.RED, 'B');
                }
            }
        }
    }
}
