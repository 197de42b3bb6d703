/*
 * Plays the ice mage's master skill: three crystals rising over an area, with one damage pass
 * against the monsters that are present at launch. init scales power by skill2Data, stores the
 * boss bonus percent and the value passed with freeze hits, and sets a 240 attack range.
 * skillLaunch must follow it to place the effect, build the hit circle and copy the monster list.
 * The first draw after launch tests that copy and empties it, and later draws only animate until
 * the 17 frames end, when extinct is called.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class IceMageMasterSkill extends EffectActor {
    Array monsters = new Array();
    /**
     * Hit area, centred attackRange/2 above and to the right of the launch point; e.g. a launch at
     * (100, 50) gives centre (220, 170) and radius 120.
     */
    private Circle circleRange = new Circle();
    int skill3Data = 0;
    float skill3Data2 = 0f;

    public IceMageMasterSkill() {
        duration = 0.055f;

        TextureRegion[] effectKeyTexture = new TextureRegion[17];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/ice.atlas", TextureAtlas.class);

        for (int cnt = 0; cnt < effectKeyTexture.length; cnt++) {

            effectKeyTexture[cnt] = textureAtlas.findRegion("crystal_grow_black_border", cnt + 1);
            if (cnt == 0) {
                this.setBounds(0, 0, effectKeyTexture[cnt].getRegionWidth(),
                        effectKeyTexture[cnt].getRegionHeight());
            }
        }

        effect = new Animation(duration, effectKeyTexture);
        // In libGDX, alignment 1 is centre, so each crystal below rotates about its middle.
        this.setOrigin(1);
    }

    public void init(HeroActor actor, Array<MonsterActor> monsterArray, int skill3Data, float skill3Data2) {
        super.init(actor, monsterArray, null);
        power = power * actor.skill2Data / 100;
        this.skill3Data = skill3Data;
        this.skill3Data2 = skill3Data2;
        attackRange = 240;
        speed = 15.5f;
    }

    public void skillLaunch(float x, float y) {
        // Restarts the animation, so the damage pass in draw runs again on the next draw.
        effectTime = 0.0f;
        circleRange.set(attackRange / 2 + x, attackRange / 2 + y, attackRange / 2);

        monsters.clear();
        // Snapshot of this.monsterArray at launch; monsters added to that list later are not hit.
        for (int cnt = 0; cnt < this.monsterArray.size; cnt++) {
            monsters.add(this.monsterArray.get(cnt));
        }

        isAttack = false;
        complete = false;
        this.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!complete) {
            if (!effect.isAnimationFinished(effectTime)) {
                if (!GameUtils.isIdle) {
                    // Three copies at x-40, x+35 and x+105, tilted 30, 0 and -30 degrees, form a
                    // fan.
                    batch.draw(effect.getKeyFrame(effectTime), this.getX() - 40, this.getY() + 25, this.getOriginX(), this.getOriginY(),
                            this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), 30);
                }

                if (!GameUtils.isIdle) {
                    batch.draw(effect.getKeyFrame(effectTime), this.getX() + 35, this.getY() + 25, this.getOriginX(), this.getOriginY(),
                            this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), 0);
                }

                if (!GameUtils.isIdle) {
                    batch.draw(effect.getKeyFrame(effectTime), this.getX() + 105, this.getY() + 25, this.getOriginX(), this.getOriginY(),
                            this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), -30);
                }


                MonsterActor monster;
                // Walks the copy backwards so removeIndex skips nothing; every entry is removed
                // whether it was hit or not, so each monster is checked once, on the first draw.
                for (int cnt = monsters.size; --cnt >= 0; ) {
                    monster = (MonsterActor) monsters.get(cnt);
                    if (GameUtils.isAttack(monster)) {
                        if (Intersector.overlaps(circleRange, monster.getMonsterRect())) {
                            if (monster.monsterType == 'B') {
                                int monsterPer = skill3Data;
                                if (this.heroActor.bossPowerPer > 0) {
                                    monsterPer += this.heroActor.bossPowerPer;
                                }

                                // Bosses take direct damage raised by skill3Data plus any positive
                                // bossPowerPer; e.g. power 1000, skill3Data 30 and bossPowerPer 20
                                // give 1500. A critical roll, made with critical/10, adds
                                // criticalPower percent, so a criticalPower of 50 makes it 2250.
                                long damage = this.power + (this.power * monsterPer / 100);
                                boolean critical = GameUtils.getPercentageFloat(this.critical / 10.0f);
                                if (critical) {
                                    damage += (this.criticalPower * damage / 100);
                                }

                                monster.iceHit(this.heroActor.getName(), damage, critical, this.skill3Data2 );
                            } else {
                                // Non-bosses go through monsterHitEtc with 'I' and skill3Data2
                                // instead of the boss formula.
                                monsterHitEtc(monster, 'I', this.skill3Data2);
                            }

                        }
                    }
                    monsters.removeIndex(cnt);
                }
            } else {
                // Runs once the 17 frames of 0.055 have passed, about 0.94 of effectTime.
                extinct();
            }
        }
    }
}
