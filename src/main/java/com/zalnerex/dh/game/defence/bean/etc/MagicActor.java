/*
 * A hero of type 'M' that draws nothing of its own. Its draw only adds up master-skill time while
 * the game runs and the area skill is ready. A master-skill request is turned at once into a
 * pooled Magic01Skill effect aimed at the touched point. The launch takes that effect from the
 * pool that initHeroSkillPool registers and hands it the monster list stored by init. It then
 * places the effect on the shared effect stage and pool list in GameUtils.
 */
package com.zalnerex.dh.game.defence.bean.etc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.other.Magic01Skill;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MagicActor extends HeroActor {

    private Array<HeroActor> playerArray;

    public MagicActor(String name, Array<HeroActor> playerArray) {
        this.playerArray = playerArray;
        this.heroType = 'M';
    }

    @Override
    public void init(float x, float y, String name, Array monsterArray) {

        this.setName(name);
        this.monsterArray = monsterArray;

        // Fixed values: position 20 and a skill cost of 10 MP; the x and y arguments are not used
        // here.
        this.position = 20;

        this.skillMp = 10;

    }


    @Override
    public void initHeroInfo(String name, DatabaseCursor cursor) {
        super.initHeroInfo(name, cursor);
    }


    @Override
    public void initHeroSkillPool() {

        // The skillPoolInfo entry records that the pool is already registered, so later calls keep
        // the existing pool and its freed effects instead of replacing it.
        if(GameUtils.skillPoolInfo.get("Magic01Skill")==null){

            // The pool starts with capacity 1 and keeps at most 4 freed effects for reuse;
            // newObject runs only when no freed effect is waiting.
            Pools.set(Magic01Skill.class, new Pool<Magic01Skill>(1,4) {

                @Override
                protected Magic01Skill newObject() {
                    GameUtils.Log("Magic01Skill newObject()!!");
                    return new Magic01Skill();
                }
            });

            GameUtils.skillPoolInfo.put("Magic01Skill","Magic01Skill");
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        deltaTime = Gdx.graphics.getDeltaTime();

        if(!GameUtils.isPause){
            if(isMasterSkillReady)// 만일 광역 스킬이 준비 되었으면...
            {
                masterSkillTime+=deltaTime;
            }
        }

    }


    @Override
    public void masterSkillReady(float touchX, float touchY) {
        super.masterSkillReady(touchX, touchY);
        this.targetPos.set(touchX,touchY);
        this.animationTime = 0;
        this.isMasterSkill = true;

        // Readying and launching happen in one call, so the targetPos set just above is the point
        // masterSkillLaunch aims at.
        masterSkillLaunch();
    }


    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        Magic01Skill skill = Pools.obtain(Magic01Skill.class);
        skill.init( this, monsterArray, targetPos.x, targetPos.y);
        // Each null check lets the launch go ahead even when the shared effect stage or pool list
        // has not been set.
        if(GameUtils.effectStage!=null){
            GameUtils.effectStage.addActor(skill);
        }
        if(GameUtils.poolArray!=null){
            GameUtils.poolArray.add(skill);
        }
    }

}
