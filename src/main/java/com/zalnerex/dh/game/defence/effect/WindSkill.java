/*
 * Plays a wind burst in front of the hero twice, the second copy starting once the first reaches
 * frame 3 and running on its own clock, and deals one round of damage. init scales power, places a
 * 240x140 hit box by facing, and snapshots the monsters present. draw renders the layers, hits the
 * snapshot once at frame 4, and removes the actor when the second copy's clock finishes the 9
 * frames.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WindSkill extends EffectActor {
    Array<MonsterActor> monsters = new Array<>();
    float effectTime2 = 0.f;

    public WindSkill() {
        duration = 0.06f;
        TextureRegion[] regions = new TextureRegion[9];
        TextureAtlas atlas = Assets.manager.get("image/effect/windSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("appear", i + 1);
            // Actor size is taken from the first frame only.
            if(i == 0) setBounds(0,0,regions[i].getRegionWidth(),regions[i].getRegionHeight());
        }
        effect = new Animation<TextureRegion>(duration, regions);
        rectEffect.setSize(240, 140);
    }

    public void init(HeroActor hero, Array<MonsterActor> monsterArray) {
        super.init(hero, monsterArray,null);
        power = power * hero.skill1Data / 100;
        effectTime2 = 0.f;
        // Facing right, the box starts 10 right of the hero's centre; facing left, it spans from
        // 260 to 20 left of centre.
        if(hero.isWay) {
            rectEffect.setPosition(hero.getX() + hero.getWidth() / 2 + 10, hero.getY() - 20);
            setPosition(rectEffect.x -10,rectEffect.y + 10);
        }
        else {

            rectEffect.setPosition(hero.getX() + hero.getWidth() / 2 - 260, hero.getY() - 20);
            setPosition(rectEffect.x + 70,rectEffect.y + 10);
        }

        for(int i = monsters.size; --i >= 0;)
            monsters.removeIndex(i);

        for(int i = 0 ; i < monsterArray.size; i++){
            monsters.add(monsterArray.get(i));
        }
        isWay = hero.isWay;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(complete) return;
        // Completion follows effectTime2, which starts only at frame 3 (0.18s at 0.06s per frame),
        // so the burst lasts about 0.18 + 0.54 = 0.72s.
        if (!effect.isAnimationFinished(effectTime2)) {
            if(!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(effectTime), isWay ? getX() :  getX() + 190, getY(),isWay ? getWidth() : -getWidth(),getHeight());
            int idx = effect.getKeyFrameIndex(effectTime);
            if(idx >= 3) {
                // The second clock advances only here and only while unpaused, so a pause freezes
                // the second layer.
                if(!GameUtils.isPause)
                    effectTime2 += Gdx.graphics.getDeltaTime();
                if(!GameUtils.isIdle)
                    batch.draw(effect.getKeyFrame(effectTime2), isWay ? getX() + 80 : getX() + 110, getY(), isWay ? getWidth() : -getWidth(), getHeight());
            }

            // At least, not equality: a long frame may skip frame 4, and isAttack keeps it to one
            // pass.
            if(idx >= 4 && !isAttack){
                isAttack = true;
                // Walking backwards makes removeIndex safe, and every snapshot entry is removed
                // whether it was hit or not.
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
            // Once the second copy ends, the actor marks itself complete and leaves the stage.
            complete = true;
            remove();
        }
    }
}
