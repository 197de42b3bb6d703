/*
 * Launches a looping projectile from a monster that travels left and hits the defence line once
 * its centre, less 10, falls below x 187. init copies a boosted power and places the shot. act
 * moves the shot and resolves the hit, and draw renders it only while it is live.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MonsterSkill02 extends EffectActor{

    public MonsterSkill02()
    {
        duration = 0.08f;
        speed = 12.5f;

        TextureRegion[] frames = new TextureRegion[10];
        TextureAtlas atlas = Assets.manager.get("image/effect/monster/monsterSkill02.atlas", TextureAtlas.class);
        for(int i = 0; i< frames.length; i++)
        {
            frames[i] = atlas.findRegion("ready_attack",i+1);
            if(i==0)
            {
                setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
            }
        }
        effect = new Animation(duration, frames);
    }
    public void init(MonsterActor monster)
    {
        // 60% bonus: power 50 gives 50 + 30 = 80.
        power = monster.power + monster.power*60/100;
        complete = false;
        effectTime = 0;

        // Spawns 55 units left of and 15 above the caster's origin. No reference to the caster is
        // kept, so the shot does not follow it.
        setPosition(monster.getX() - 55, monster.getY() + 15);
    }

    @Override
    public void act(float delta){
        super.act(delta);

        if(GameUtils.isPause) return;

        if (getX() + getWidth()/2 - 10 >= 187) {
            setX(getX() - GameUtils.getMonsterMove(speed));
        } else {
            SoundManager.getInstance().playSoundPoolPass("explosion2");
            ShakeScreen.getInstance().init(7f, 250, true);
            // Applies the hit at x 167, 25 units below the sprite's vertical centre, after the
            // explosion sound and a screen shake.
            GameUtils.hitEffect(167, getY()+getHeight()/2 - 25, (int)power);
            complete = true;
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);

        if(!complete && !GameUtils.isIdle) {
            batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
        }
    }
}
