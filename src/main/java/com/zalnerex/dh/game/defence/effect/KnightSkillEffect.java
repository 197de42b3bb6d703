/*
 * Runs the knight's two area skills. The master skill is set up by the four-argument init and
 * placed by skillLaunch; it plays a mine blast, and on its fourth frame it shakes the screen and
 * hits the listed monsters inside a square. The normal skill is set up by the three-argument init;
 * it plays an explosion beside the hero and hits monsters in a 110-wide strip on its first draw.
 * Both copy the monster list at init and empty it in their single damage pass, so each monster is
 * checked once, and both set complete and remove themselves when their animation ends.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class KnightSkillEffect extends EffectActor {
    Array monsters = new Array();
    private boolean isMasterSkill = false;
    private Animation<TextureRegion> effect2;
    /**
     * Value passed with 'S' to monsterHitEtc in the master blast.
     */
    private float skill3Data2 = 1.4f;
    int wakeSkillData = 0;

    public KnightSkillEffect() {
        duration = 0.058f;

        TextureRegion[] effectKeyTexture =
                new TextureRegion[15];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/mine_pack.atlas", TextureAtlas.class);

        for (int cnt = 0; cnt < effectKeyTexture.length; cnt++) {

            effectKeyTexture[cnt] = textureAtlas.findRegion("mine", cnt);
            if (cnt == 0) {
                this.setBounds(0, 0, effectKeyTexture[cnt].getRegionWidth(),
                        effectKeyTexture[cnt].getRegionHeight());
            }
        }

        effect = new Animation(duration, effectKeyTexture);
        this.setOrigin(1);

        //일반 스킬 이펙트
        duration = 0.05f;

        TextureRegion[] effectKeyTexture2 =
                new TextureRegion[8];
        TextureAtlas textureAtlas2 = Assets.manager.get("image/effect/light_effect.atlas", TextureAtlas.class);

        for (int cnt = 0; cnt < effectKeyTexture2.length; cnt++) {

            effectKeyTexture2[cnt] = textureAtlas2.findRegion("explosion_1", cnt + 1);
        }
        effect2 = new Animation(duration, effectKeyTexture2);
    }

    public void init(HeroActor actor, Array<MonsterActor> monsterArray, boolean isMasterSkill, float skill3Data2) {
        super.init(actor, monsterArray, null);
        power = power * actor.skill2Data / 100;

        this.isMasterSkill = isMasterSkill;
        isAttack = false;
        // The master blast needs skillLaunch after this call, because this init sets neither
        // rectEffect nor the position.
        targetMonster = null;

        this.skill3Data2 = skill3Data2;

        monsters.clear();
        for (int cnt = 0; cnt < monsterArray.size; cnt++) {
            monsters.add(monsterArray.get(cnt));
        }
    }

    public void init(HeroActor actor, Array<MonsterActor> monsterArray, float skill3Data2) {
        super.init(actor, monsterArray, null);
        power = power * actor.skill1Data / 100;
        isMasterSkill = false;

        this.skill3Data2 = skill3Data2;

        // Removing from the end empties the list, with the same result as clear.
        for (int cnt = monsters.size; --cnt >= 0; ) {
            monsters.removeIndex(cnt);
        }

        for (int cnt = 0; cnt < monsterArray.size; cnt++) {
            monsters.add(monsterArray.get(cnt));
        }
        // With isWay true the 110-wide strip runs from the hero's centre to the right; with false
        // it ends at the centre on the left. E.g. hero x 100 and width 60 give a strip starting at
        // x 130 when true and at x 20 when false.
        if(actor.isWay){
            rectEffect.set( actor.getX() + actor.getWidth()/2 , actor.getY() - 5, 110, actor.getHeight() + 10 );
            this.setPosition(rectEffect.x - 10,rectEffect.y + 10);
        }else{
            rectEffect.set( actor.getX() + actor.getWidth()/2 - 110, actor.getY() - 5, 110, actor.getHeight() + 10 );
            this.setPosition(rectEffect.x + 50,rectEffect.y + 10);
        }

        // Kept for draw, which shifts the explosion 80 to the left when isWay is false.
        isWay = actor.isWay;
    }

    //Attack Range
    // 0 : 210
    // 1~20 : 230
    // 21 ~ 40 : 250
    public void skillLaunch(float x, float y, int wakeSkillData) {
        this.wakeSkillData = wakeSkillData;
        // Values above 40 match no branch, so attackRange and the position keep the values they
        // held before.
        if (wakeSkillData > 0) {
            if (wakeSkillData <= 20) {
                attackRange = 230;
                this.setPosition(x - 215, y - 135);

            } else if (wakeSkillData <= 40) {
                attackRange = 250;
                this.setPosition(x - 220, y - 145);
            }
        } else {
            attackRange = 210;
            this.setPosition(x - 200, y - 120);
        }

        // A square centred on (x, y); e.g. x 500 and y 300 with range 210 give a box starting at
        // (395, 195), and the sprite sits at (300, 180).
        rectEffect.set(x - attackRange / 2, y - attackRange / 2, attackRange, attackRange);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!complete) {
            if (isMasterSkill) {
                if (!effect.isAnimationFinished(effectTime)) {
                    // Damage waits for frame index 3, about 0.174 of effectTime, and isAttack
                    // limits it to one pass.
                    if (effect.getKeyFrameIndex(effectTime) >= 3 && !isAttack) {
                        isAttack = true;
                        ShakeScreen.getInstance().init(10, 250, false);

                        MonsterActor monster;
                        // Walks backwards so removeIndex skips nothing; every entry is removed
                        // whether it was hit or not.
                        for (int cnt = monsters.size; --cnt >= 0; ) {
                            monster = (MonsterActor) monsters.get(cnt);
                            if (GameUtils.isAttack(monster)) {
                                if (rectEffect.overlaps(monster.getMonsterRect())) {
                                    monsterHitEtc(monster, 'S', this.skill3Data2);
                                }
                            }
                            monsters.removeIndex(cnt);
                        }
                    }

                    // Woken heroes get a larger drawing: 430 by 316 up to wakeSkillData 15, and
                    // 435 by 326 above that.
                    if(heroActor.isWakeSkill){
                        if(wakeSkillData <= 15){
                            if (!GameUtils.isIdle) {
                                batch.draw(effect.getKeyFrame(effectTime), this.getX(), this.getY(), 430, 316);
                            }
                        } else {
                            if (!GameUtils.isIdle) {
                                batch.draw(effect.getKeyFrame(effectTime), this.getX(), this.getY(), 435, 326);
                            }
                        }
                    }else{
                        if (!GameUtils.isIdle) {
                            batch.draw(effect.getKeyFrame(effectTime), this.getX(), this.getY());
                        }
                    }
                } else {
                    // Reached after 15 frames of 0.058, about 0.87 of effectTime.
                    complete = true;
                    remove();
                }
            } else {
                if (!effect2.isAnimationFinished(effectTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(effect2.getKeyFrame(effectTime), isWay ? this.getX() : this.getX() - 80, this.getY(), 160, 100);
                    }

                    // The normal skill deals its damage on its first draw only.
                    if (!isAttack) {
                        isAttack = true;
                        MonsterActor monster;
                        for (int cnt = monsters.size; --cnt >= 0; ) {
                            monster = (MonsterActor) monsters.get(cnt);
                            if (GameUtils.isAttack(monster)) {
                                if (rectEffect.overlaps(monster.getMonsterRect())) {
                                    // Bosses take a plain monsterHit; other monsters go through
                                    // monsterHitEtc with 'S' and a fixed 1.5.
                                    if (monster.monsterType == 'B') {
                                        monsterHit(monster);
                                    } else {
                                        monsterHitEtc(monster, 'S', 1.5f);
                                    }
                                }
                            }

                            monsters.removeIndex(cnt);
                        }
                    }
                } else {
                    complete = true;
                    remove();
                }
            }
        }
    }
}
