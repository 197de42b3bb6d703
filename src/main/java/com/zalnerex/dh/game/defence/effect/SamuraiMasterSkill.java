/*
 * Plays a two-strike slash in front of a hero and damages monsters whose hit boxes overlap its
 * area. init scales power and snapshots the monster list. skillLaunch then places the effect and
 * its hit rectangle by the hero's facing. draw drives the rest: it advances a second clock, fires
 * the strikes at set animation frames, renders three layers and removes the actor when that
 * clock's animation ends.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class SamuraiMasterSkill extends EffectActor{
    /**
     * Snapshot of targets for the next strike; each strike empties it, so no monster is hit twice
     * by one strike.
     */
    Array<MonsterActor> monsters = new Array<>();
    /**
     * Second animation clock; it advances only once the frame index of effectTime reaches 2, and
     * its animation finishing ends the effect.
     */
    private float effectTimeSub = 0;

    public SamuraiMasterSkill() {
        // Frame time for 22 frames, so the animation lasts 22 × 0.05 = 1.1 s on either clock.
        duration = 0.05f;
        TextureRegion[] effect1sTextures = new TextureRegion[22];
        TextureAtlas atlas = Assets.manager.get("image/effect/samuraiSkill1.atlas", TextureAtlas.class);
        for (int i = 0; i < effect1sTextures.length; i++) {
            effect1sTextures[i] = atlas.findRegion("fire"+i);
            if(i==0)
                this.setBounds(0, 0, effect1sTextures[i].getRegionWidth(),effect1sTextures[i].getRegionHeight());
        }
        effect = new Animation<>(duration, effect1sTextures);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> mons) {
        super.init(heroActor,mons,null);
        effectTimeSub = 0;
        isWay = heroActor.isWay;
        // Scales power by skill2Data as a percentage with integer truncation: power 1000 and
        // skill2Data 150 give 1500.
        power = power * heroActor.skill2Data / 100L;

        monsters.clear();
        for (int i = 0; i < mons.size; i++) {
            monsters.add(mons.get(i));
        }
    }

    public void skillLaunch(float x, float y) {
        effectTime = effectTimeSub = 0;
        attackRange = 150;
        isWay = heroActor.isWay;
        heroActor.setRectActor();
        Rectangle rectActor = heroActor.rectActor;

        if (isWay) {
            // Facing right (isWay true), the effect sits 50 px past the hero's center; facing left
            // it shifts 280 px back, and the hit rectangle is offset inside it so the 150 × 150
            // area lies ahead of the hero.
            setPosition(rectActor.x + rectActor.width / 2 + 50, rectActor.y-10);
            rectEffect.set(getX()-30,getY()-20, attackRange,150);
        } else {
            setPosition(rectActor.x + rectActor.width / 2 -280, rectActor.y-10);
            rectEffect.set(getX()+120,getY()-20, attackRange,150);
        }

        isAttack = complete = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(complete)return;

        int index = effect.getKeyFrameIndex(effectTime);

        // Pausing freezes this clock, so both strikes and the end of the effect wait while paused.
        if(!GameUtils.isPause && index >=2)
            effectTimeSub += Gdx.graphics.getDeltaTime();

        if (!effect.isAnimationFinished(effectTimeSub)) {
            if (index <= 7) {
                // First strike fires once, when the frame index is 2; isAttack guards against
                // firing on every frame that shows index 2.
                if (index == 2 && !isAttack) {
                    isAttack = true;
                    ShakeScreen.getInstance().init(8, 220, false);

                    // Iterates backward so removeIndex does not skip entries; every snapshot entry
                    // is removed, hit or not.
                    for (int m = monsters.size; --m >= 0; ) {
                        MonsterActor monster = monsters.get(m);
                        if (GameUtils.isAttack(monster) && rectEffect.overlaps(monster.getMonsterRect()))
                            monsterHit(monster);

                        monsters.removeIndex(m);
                    }

                    // Refills the snapshot from monsterArray so the second strike also sees
                    // monsters that arrived after the first.
                    for (int m = 0; m < monsterArray.size; m++)
                        monsters.add(monsterArray.get(m));
                }

                // Re-arms the guard so the strike at index 11 can fire.
                if (index >= 4)
                    isAttack = false;
            } else {
                // From index 8 on, the hit rectangle moves 150 px further ahead when facing right,
                // or to 30 px left of the actor when facing left, for the second strike.
                if (isWay)
                    rectEffect.set(getX() + 150 - 30, getY() - 20, attackRange, 150);
                else
                    rectEffect.set(getX() - 30, getY() - 20, attackRange, 150);

                // Second strike, same pattern as the first but with no refill, so the snapshot
                // stays empty afterwards.
                if (index == 11 && !isAttack) {
                    isAttack = true;
                    ShakeScreen.getInstance().init(8, 220, false);
                    for (int m = monsters.size; --m >= 0; ) {
                        MonsterActor monster = monsters.get(m);
                        if (GameUtils.isAttack(monster) && rectEffect.overlaps(monster.getMonsterRect()))
                            monsterHit(monster);

                        monsters.removeIndex(m);
                    }
                }
            }

            if (index >= 2) {
                if (!GameUtils.isIdle)
                    batch.draw(effect.getKeyFrame(effectTimeSub), (isWay ? getX() : getX() + 400) - 80, getY() - 75, isWay ? 300 : -300, getHeight());

                if(!GameUtils.isIdle)
                    batch.draw(effect.getKeyFrame(effectTimeSub), (isWay ? getX() : getX() + 400) - 80, getY() - 75, isWay ? 200 : -200, getHeight());
            }

            // Third layer follows effectTime and stops once that clock's animation finishes, even
            // while the effectTimeSub layers go on.
            if(!effect.isAnimationFinished(effectTime)&&!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(effectTime), (isWay?getX():getX()+getWidth())-80, getY()-75,isWay?getWidth():-400,getHeight());
        } else {
            // complete makes later draw calls return early.
            complete = true;
            remove();
        }
    }
}
