/*
 * Sends a wind projectile forward from the hero, 6 pixels per unpaused frame in its facing
 * direction, drawing a looping base animation with two extra layers once the base reaches frame 3.
 * Each frame the 160x120 hit box follows the actor, and any attackable monster it overlaps is hit
 * once per cast. Unlike a snapshot, the live monster list is scanned each frame, so monsters that
 * appear mid-flight can still be hit. checkExtinct gets the new position after each frame's hits.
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

public class WindWakeSkill extends EffectActor {
    Array<MonsterActor> monsters = new Array<>();
    float effectTime2 = 0.f;
    public Animation<TextureRegion> effect2;

    public WindWakeSkill() {
        TextureRegion[] regions = new TextureRegion[9];
        TextureAtlas atlas = Assets.manager.get("image/effect/windSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            // Base layer is 9 frames at 0.075s; the overlay below is 7 frames at 0.085s.
            regions[i] = atlas.findRegion("appear1", i + 1);
        }
        effect = new Animation<TextureRegion>(0.075f, regions);

        TextureRegion[] regions2 = new TextureRegion[7];
        for (int i = 0; i < regions2.length; i++) {
            regions2[i] = atlas.findRegion("appear2", i + 1);
        }
        effect2 = new Animation<TextureRegion>(0.085f, regions2);

        rectEffect.setSize(160,120);
    }

    public void init(HeroActor hero, Array<MonsterActor> monsterArray) {
        super.init(hero, monsterArray,null);
        power = power * hero.skill1Data / 100;
        isWay = hero.isWay;
        effectTime2 = 0.f;
        if(hero.isWay) {
            rectEffect.setPosition(hero.getX() + hero.getWidth() / 2 + 10, hero.getY() - 20);
            setPosition(rectEffect.x -10,rectEffect.y + 10);
        }
        else {

            // Facing left, the box starts 180 left of the hero's centre, so its 160 width ends 20
            // left of centre.
            rectEffect.setPosition(hero.getX() + hero.getWidth() / 2 - 180, hero.getY() - 20);
            setPosition(rectEffect.x + 70,rectEffect.y + 10);
        }

        // Holds monsters already hit by this cast; clearing it lets the same monsters be hit again
        // on the next cast.
        monsters.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(complete) return;

        // The box is rebuilt from the actor's position each frame, so the box set in init only
        // matters until the first draw.
        rectEffect.setPosition(getX() - 40, getY() - 10);

        if(!GameUtils.isIdle)
            batch.draw(effect.getKeyFrame(effectTime,true),getX() -80,getY());

        int idx = effect.getKeyFrameIndex(effectTime);
        // With the animation's default play mode the index stops at 8 instead of wrapping, so once
        // effectTime passes 0.225s the extra layers stay on.
        if(idx >= 3) {
            if(!GameUtils.isPause)
                effectTime2 += Gdx.graphics.getDeltaTime();
            if(!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(effectTime2,true), getX() - 80, getY());
            if(!GameUtils.isIdle)
                batch.draw(effect2.getKeyFrame(effectTime,true), getX() - 70, getY() - 10);
        }
        if(GameUtils.isPause)
            return;

        if(isWay){
            // Movement is per frame, not per second, e.g. 360 pixels per second at 60 frames per
            // second.
            setX(getX() + 6);
        }else{
            setX(getX() - 6);
        }

        for (int i = 0; i < monsterArray.size; i++) {
            MonsterActor monsterAction = monsterArray.get(i);
            if (GameUtils.isAttack(monsterAction)) {
                if (rectEffect.overlaps(monsterAction.getMonsterRect())) {
                    // The identity check limits each monster to one hit per cast even though the
                    // box overlaps it for many frames.
                    if (!monsters.contains(monsterAction, true)) {
                        monsters.add(monsterAction);

                        monsterHit(monsterAction);
                    }
                }
            }
        }
        checkExtinct(getX(), getY());
    }
}
