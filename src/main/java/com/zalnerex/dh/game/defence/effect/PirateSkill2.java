/*
 * Raises a ground effect in front of the hero that strikes once, on its fourth animation frame, at
 * every monster overlapping a 200 x 100 area, and can add poison. init scales power by the
 * skill1Data percent, derives poison from skill3 and snapshots the monster list. draw performs the
 * single hit, guarded by isAttack, and calls extinct when the 13-frame animation ends.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class PirateSkill2 extends EffectActor {
    Array<MonsterActor> monsters = new Array<>();
    private long posionPower = 0; // 포이즌 (독)
    private float skill3Data2 = 0f; // 독 지속시간

    public PirateSkill2() {
        TextureRegion[] result = new TextureRegion[13];
        TextureAtlas atlas = Assets.manager.get("image/effect/pirateSkill2.atlas", TextureAtlas.class);
        for (int i = 0; i < result.length; i++) {
            result[i] = atlas.findRegion("appear", i + 1);
            if (i == 0)
                setBounds(0, 0, result[i].getRegionWidth(), result[i].getRegionHeight());
        }
        // 13 frames at 0.06 s run 0.78 s; the hit comes at frame index 3, once effectTime reaches
        // 0.18 s.
        effect = new Animation<>(0.06f, result);
        rectEffect.setSize(200, 100);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, int skill3, float skill3Data2) {
        super.init(heroActor, monsterArray, null);

        power = power * heroActor.skill1Data / 100;
        isAttack = false;

        // When skill3 is 0, poison stays cleared, so the pooled actor does not keep the value from
        // an earlier cast.
        posionPower = 0;
        this.skill3Data2 = 0f;
        if (skill3 > 0) {
            // Poison is a percent of the already scaled power: power 1000 with skill3 30 gives
            // 300.
            posionPower = power * skill3 / 100;
            this.skill3Data2 = skill3Data2;
        }

        // The sprite is drawn 15 px left of and 10 px below the hit area.
        rectEffect.setPosition(heroActor.getX() - 50, heroActor.getY() - 5);
        setPosition(rectEffect.x - 15, rectEffect.y - 10);

        monsters.clear();
        // Only monsters present at init are considered, and each snapshot entry is removed once it
        // has been tested.
        for (int i = 0; i < monsterArray.size; i++) {
            monsters.add(monsterArray.get(i));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!complete) {
            if (effect.getKeyFrameIndex(effectTime) >= 3 && !isAttack) {
                isAttack = true;
                int n = monsters.size;
                // Backward iteration keeps removeIndex from skipping entries while the snapshot is
                // emptied.
                while (--n >= 0) {
                    MonsterActor monsterActor = monsters.get(n);
                    if (GameUtils.isAttack(monsterActor)) {
                        if (rectEffect.overlaps(monsterActor.getMonsterRect())) {
                            // With poison, the hit goes through poisonHit; without it, plain
                            // monsterHit handles the damage.
                            if (posionPower > 0) {
                                if (monsterActor.monsterType == 'B') {
                                    long monsterHitPower, monsterPosionHitPower; // 최종 보스 데미지
                                    monsterHitPower = this.power;
                                    monsterPosionHitPower = this.posionPower;
                                    // Bosses get a positive bossPowerPer bonus on both parts:
                                    // power 1000, poison 300 and a bonus of 20 give 1200 and 360.
                                    // A critical, rolled with critical / 10, changes only the
                                    // direct part, so criticalPower 50 lifts 1200 to 1800.
                                    if (bossPowerPer > 0) {
                                        monsterHitPower = monsterHitPower + (monsterHitPower * bossPowerPer / 100);
                                        monsterPosionHitPower = monsterPosionHitPower + (monsterPosionHitPower * (long) bossPowerPer / 100);
                                    }
                                    boolean isCritical = GameUtils.getPercentageFloat(critical / 10.0f);
                                    if (isCritical) {
                                        monsterHitPower = monsterHitPower + (criticalPower * monsterHitPower / 100);
                                    }
                                    monsterActor.poisonHit(heroActor.getName(), monsterHitPower, monsterPosionHitPower, isCritical, skill3Data2);
                                } else {
                                    long damage = this.power;
                                    boolean isCritical = GameUtils.getPercentageFloat(critical / 10.0f);
                                    if (isCritical) {
                                        damage = damage + (criticalPower * damage / 100);
                                    }
                                    monsterActor.poisonHit(heroActor.getName(), damage, posionPower, isCritical, skill3Data2);
                                }
                            } else {
                                monsterHit(monsterActor);
                            }
                        }
                    }
                    monsters.removeIndex(n);
                }
            }
            // Drawing continues after the hit until the animation finishes, and then extinct ends
            // the actor.
            if (!effect.isAnimationFinished(effectTime)) {
                if (!GameUtils.isIdle)
                    batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
            } else {
                extinct();
            }
        }
    }
}
