/*
 * Performs a short horizontal slash in front of the hero: a 5-frame animation at 0.1s per frame
 * and a 230x80 hit box placed by the hero's facing. init scales power, places the box and the
 * sprite, and snapshots the monsters present. From frame 2 on, draw checks the snapshot against
 * the box, removing every entry, and the actor removes itself when the animation ends.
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

public class WarlordSkill extends EffectActor {
    Array<MonsterActor> monsters = new Array<>();

    public WarlordSkill() {
        TextureRegion[] regions = new TextureRegion[5];
        TextureAtlas atlas = Assets.manager.get("image/effect/weapon01Effect.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("ef_13",i);
        }
        effect = new Animation<TextureRegion>(0.1f,regions);
        rectEffect.setSize(230,80);
    }

    public void init(HeroActor hero, Array<MonsterActor> monsterArray, boolean isPassive, int passiveData){
        super.init(hero, monsterArray, null);
        // A passive bonus is added before the skill multiplier, e.g. power 1000, passiveData 20
        // and skill1Data 150 give 1200 and then 1800, truncating at each step.
        if(isPassive)
            power += power * passiveData / 100;
        power = power * hero.skill1Data / 100;

        isAttack = false;
        // Facing right, the box runs from the hero's centre rightward; facing left, it starts 280
        // left of centre and ends 50 left of it.
        if(hero.isWay) {
            rectEffect.setPosition(hero.getX() + hero.getWidth() / 2, hero.getY());
            setPosition(rectEffect.x - 20,rectEffect.y - 22);
        }else {
            rectEffect.setPosition(hero.getX() + hero.getWidth() / 2 - 280, hero.getY());
            setPosition(rectEffect.x + 40,rectEffect.y - 22);
        }
        // Removes every entry from the end, which empties the snapshot before refilling it.
        for(int i = monsters.size; --i  >=0;){
            monsters.removeIndex(i);
        }
        for(int i = 0 ; i < monsterArray.size; i++){
            monsters.add(monsterArray.get(i));
        }
        isWay = hero.isWay;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(complete) return;
        if(!effect.isAnimationFinished(effectTime)) {
            if(!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(effectTime), isWay ? getX() + 80 : getX() + 120, getY() + 35,
                        isWay ? getOriginX() + 50 :  getOriginX() - 50,
                        getOriginY() + 20,
                        isWay ? 70 : -70,
                        50,
                        getScaleX() + 4.5f,getScaleY(),getRotation());

            // isAttack is not set here, but the first pass empties the snapshot, so each monster
            // is checked at most once per init.
            if(effect.getKeyFrameIndex(effectTime) >= 2 && !isAttack){
                for(int i = monsters.size; --i >= 0;){
                    MonsterActor monsterAction = monsters.get(i);

                    if(GameUtils.isAttack(monsterAction)) {
                        if (rectEffect.overlaps(monsterAction.getMonsterRect())) {
                            monsterHit(monsterAction);
                        }
                    }
                    monsters.removeIndex(i);
                }
            }
        }else{
            // After the last frame the actor marks itself complete and leaves the stage.
            complete = true;
            remove();
        }
    }
}
