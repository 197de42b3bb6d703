/*
 * Plays a power aura over a monster and, near the aura's end, moves that monster to a random point
 * in the right half of the screen. act keeps the aura centred on the target's rectangle every
 * frame. draw runs the timeline, moving the target once at frame 20 and removing the actor when
 * the aura ends.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/*
 * 파워 오라 후 대상 몬스터를 무작위 위치로 이동
 * */
public class MonsterSkill01 extends EffectActor {

    public MonsterSkill01()
    {
        TextureRegion[] frames = new TextureRegion[25];
        TextureAtlas atlas = Assets.manager.get("image/effect/monster/monsterSkill08.atlas", TextureAtlas.class);
        for(int i = 0; i< frames.length; i++) {
            frames[i] = atlas.findRegion("power_aura"+(i+1));
            if(i==0) {
                setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
            }
        }
        effect = new Animation(0.04f, frames);
        // LOOP changes only which frame is shown. isAnimationFinished still reports the end after
        // 25 × 0.04 = 1.0 s, which is when draw removes the actor.
        effect.setPlayMode(Animation.PlayMode.LOOP);
    }
    public void init(MonsterActor monster)
    {
        this.targetMonster = monster;
        this.power = monster.power;
        complete = false;
        isAttack = false;
        effectTime = 0;
        setPosition(monster.rectActor.x+(monster.rectActor.width/2 - 60), monster.getY());
    }

    @Override
    public void act(float delta){
        super.act(delta);

        if(targetMonster != null) {
            // Centres the aura on the target: with rectActor x 300 and width 80 it sits at 300 +
            // 40 - 60 = 280.
            setPosition(targetMonster.rectActor.x + (targetMonster.rectActor.width / 2 - 60), targetMonster.getY());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);

        if(!complete) {
            int keyFrameIndex = effect.getKeyFrameIndex(effectTime);
            if (!effect.isAnimationFinished(effectTime)) {
                if(!GameUtils.isIdle) {
                    batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
                }

                // Frame 20 comes at 0.8 s. isAttack limits the move to once, and a dead or missing
                // target stays where it is.
                if(keyFrameIndex>=20 && !isAttack) {
                    isAttack = true;
                    if(targetMonster != null && !targetMonster.die) {
                        // x falls between WIDTH/2 and WIDTH/2 + 250, and y between 100 and 450.
                        float x = MathUtils.random(Assets.WIDTH/2, (Assets.WIDTH/2)+250);
                        float y = MathUtils.random(100, 450);

                        targetMonster.setPosition(x, y);
                        targetMonster.getMonsterRect();
                    }
                }
            } else {
                complete = true;
                remove();
            }
        }
    }
}
