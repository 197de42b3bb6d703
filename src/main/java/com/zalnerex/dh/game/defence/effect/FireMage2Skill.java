/*
 * Lays a fire patch that damages every attackable monster inside a fixed 180 by 100 box, ticking
 * until effectTime reaches five seconds. FireMageMasterSkill takes it from a pool and calls init
 * before adding it to the stage, so init resets every per-use field. draw then does two jobs each
 * frame: it renders the looping flame and it runs the damage ticks.
 */
package com.zalnerex.dh.game.defence.effect;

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
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class FireMage2Skill extends EffectActor {
    /**
     * Seconds between damage ticks, the lifetime compared with effectTime, and the time counted
     * since the last tick; init sets all three.
     */
    float cooldownHitTime = 0, cooldownLimit = 0, cooldownTime = 0;

    public FireMage2Skill() {
        TextureRegion[] temp = new TextureRegion[8];
        TextureAtlas atlas = Assets.manager.get("image/effect/fireMageSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < temp.length; i++) {
            temp[i] = atlas.findRegion("fire_big", i);
            if(i==0) setBounds(0, 0, temp[i].getRegionWidth(), temp[i].getRegionHeight());
        }
        // Eight frames at 0.07 s each make a 0.56 s loop, which replays for the whole lifetime.
        effect = new Animation<TextureRegion>(0.07f, temp);
        rectActor = new Rectangle();
        rectActor.setSize(180, 100);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, float x,float y) {
        super.init(heroActor,monsterArray,null);

        complete = false;
        isAttack = false;
        setPosition(x,y);
        // The hit box sits 25 right and 20 up from the sprite's corner and stays there, since draw
        // never moves the actor.
        rectActor.setPosition(x+25,y+20);

        cooldownHitTime = 0.5f;
        cooldownLimit = 5.0f;
        cooldownTime = 0.0f;
        effectTime = 0.0f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(!complete) {

            if(!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
            }

            if (!GameUtils.isPause) {
                cooldownTime += Gdx.graphics.getDeltaTime();

                if (effectTime >= cooldownLimit) {
                    complete = true;
                    remove();
                } else {
                    // On the first unpaused frame isAttack is still false, so it hits at once
                    // without resetting cooldownTime; after that a tick fires each time 0.5 s have
                    // built up, so at about 0.5, 1.0 and 1.5 s after init.
                    if (cooldownTime >= cooldownHitTime || !isAttack) {
                        if (!isAttack) {
                            isAttack = true;
                        } else {
                            cooldownTime = 0;
                        }

                        for (int i = 0; i < monsterArray.size; i++) {
                            final MonsterActor monsters = monsterArray.get(i);
                            if (GameUtils.isAttack(monsters) && rectActor.overlaps(monsters.getMonsterRect())) {

                                // Boss monsters take an extra bossPowerPer percent of power, e.g.
                                // power 200 with bossPowerPer 50 gives 200 + 100 = 300; all other
                                // monsters take power unchanged.
                                long damage = power;
                                // 'B' marks a boss monster
                                if(monsters.monsterType == 'B' && bossPowerPer > 0) damage += (bossPowerPer*power)/100;
                                monsters.hit(heroActor.getName(), damage,false, Color.RED, 'R');
                            }
                        }
                    }
                }
            }
        }
    }

}
