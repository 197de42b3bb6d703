/*
 * Builds a hero whose base attack and master skill each spawn one pooled effect. skillLaunch sends
 * a VikingSkillEffect toward touchPos through the inherited skillLaunch(effect). masterSkillLaunch
 * places a VikingMasterSkillEffect at targetPos on the effect stage. initHeroSkillPool reads skill
 * levels from heroSkillJson into the fields handed to those effects and registers both pools once.
 * masterSkillReady stores the point that masterSkillLaunch later uses.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.VikingMasterSkillEffect;
import com.zalnerex.dh.game.defence.effect.VikingSkillEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class VikingHero extends HeroActor {

    /**
     * This default is replaced by the skill2 data2 when skill2 is not "0". It is passed as the
     * third argument to the master effect's skillLaunch.
     */
    int skill2Data2 = 40;
    //技能3参数
    int skill3Data = 0;
    /**
     * Both skill3 values stay 0 when the skill3 level is "0", and every base effect receives them.
     */
    float skill3Data2 = 0;

    /**
     * The wake value is kept as the raw stored int, with no division, and is passed to every base
     * effect.
     */
    private int wakeSkillData = 3;


    @Override
    public void initHeroInfo(String enterType, DatabaseCursor cursor) {
        super.initHeroInfo(enterType, cursor);
    }

    @Override
    public void initHeroSkillPool(){
        super.initHeroSkillPool();

        heroAttackNum = 7;

        if (!skill1.equals("0")){
            JsonValue skillJsonValue;
            skillJsonValue = heroSkillJson.get("skill1").get("level").get(skill1);
            baseAttackCntLaunch = skillJsonValue.getInt("data2");
            skill1Data = skillJsonValue.getInt("data") + skillPowerPer;
        }

        if (!skill2.equals("0")){
            JsonValue skillJsonValue;
            skillJsonValue = heroSkillJson.get("skill2").get("level").get(skill2);
            skill2Data = skillJsonValue.getInt("data") + skillPowerPer;
            skill2Data2 = skillJsonValue.getInt("data2");
            skillMp = skillJsonValue.getInt("mp");
        }

        if (!skill3.equals("0")){
            JsonValue skillJsonValue;
            skillJsonValue = heroSkillJson.get("skill3").get("level").get(skill3);
            skill3Data = skillJsonValue.getInt("data");
            skill3Data2 = skillJsonValue.getInt("data2");
        }

        if (isWakeSkill){
            JsonValue skillJsonValue;
            skillJsonValue = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill);
            wakeSkillData = skillJsonValue.getInt("data");
        }

        // Both pools are registered under the single "VikingSkillEffect" key. The base pool keeps
        // at most 9 freed objects and the master pool at most 5.
        if (GameUtils.skillPoolInfo.get("VikingSkillEffect")==null) {
            Pools.set(VikingSkillEffect.class, new Pool<VikingSkillEffect>(3, 9) {
                @Override
                protected VikingSkillEffect newObject() {
                    GameUtils.Log("VikingSkillEffect newObject");
                    return new VikingSkillEffect();
                }
            });
            Pools.set(VikingMasterSkillEffect.class, new Pool<VikingMasterSkillEffect>(1, 5) {
                @Override
                protected VikingMasterSkillEffect newObject() {
                    GameUtils.Log("VikingMasterSkillEffect newObject()!!");
                    return new VikingMasterSkillEffect();
                }
            });
            GameUtils.skillPoolInfo.put("VikingSkillEffect","VikingSkillEffect");
        }
    }


    @Override
    public void setRectActor() {
        // The hit rectangle sits 15 left of and 30 below the actor's centre.
        float posX = getX() + getWidth() / 2f - 15;
        float posY = getY() + getHeight() / 2f - 30;
        rectActor.setPosition(posX,posY);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        heroAction(batch);
    }


    @Override
    public void skillLaunch(){

        boolean sp = false;
        // The counter works as in a volley hero: sp becomes true on every (baseAttackCntLaunch +
        // 1)th launch while skill1Data is positive, but only one effect is spawned either way.
        if (skill1Data > 0) {
            if (this.baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                sp = true;
            } else {
                baseAttackCnt++;
            }
        }

        float targetX = touchPos.x;
        float targetY = touchPos.y;

        VikingSkillEffect skill = Pools.obtain(VikingSkillEffect.class);
        // The effect aims at touchPos and carries the sp flag along with the skill3 and wake
        // values.
        skill.init(this, monsterArray, touchPos, sp, skill3Data, skill3Data2,wakeSkillData);
        this.skillLaunch(skill);
        if (GameUtils.poolArray != null) GameUtils.poolArray.add(skill);

        SoundManager.getInstance().playSoundPoolPass("launch2",0.7f);
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);

        // This point is the only target masterSkillLaunch reads.
        targetPos.set(x,y);
        stateActor = 'A';
        animationTime = 0f;
        isMasterSkill = true;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        VikingMasterSkillEffect effect = Pools.obtain(VikingMasterSkillEffect.class);
        // init hands the effect the hero and the monsters. skillLaunch then gives it the stored
        // position and skill2Data2.
        effect.init(this, monsterArray);
        effect.skillLaunch(targetPos.x,targetPos.y,skill2Data2);
        if (GameUtils.effectStage != null){
            GameUtils.effectStage.addActor(effect);
        }
        if (GameUtils.poolArray != null) GameUtils.poolArray.add(effect);

        SoundManager.getInstance().playMasterSkillSound("explosion4",2.0f);
    }

}
