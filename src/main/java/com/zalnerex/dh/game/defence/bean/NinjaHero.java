/*
 * Ninja hero that throws pooled NinjaSkillEffect projectiles. A normal launch throws one toward
 * the touch point. When the attack counter triggers, it throws a burst of three instead, or five
 * on an awakening roll. The master skill fans three projectiles around the direction from the hero
 * to the touch point, each aimed at a point one Assets.WIDTH away. Skill levels from the hero
 * skill JSON fill the values passed to every projectile.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.NinjaSkillEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class NinjaHero extends HeroActor {
    /**
     * Skill2 data2, passed to each projectile; stays 30 until a skill2 level sets it.
     */
    private int skill2Data2 = 30;

    private int skill3Data = 40;
    private float skill3Data2 = 3;

    /**
     * 觉醒技能概率(百分比)
     */
    private float wakeSkillData = 30;

    @Override
    public void initHeroInfo(String heroId, DatabaseCursor cursor) {
        super.initHeroInfo(heroId, cursor);
    }
    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        heroAttackNum = 7;
        if (!skill1.equals("0")) {
            JsonValue value = heroSkillJson.get("skill1").get("level").get(skill1);
            skill1Data = value.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = value.getInt("data2");
        }
        if (!skill2.equals("0")) {
            JsonValue value = heroSkillJson.get("skill2").get("level").get(skill2);
            skill2Data = value.getInt("data") + skillPowerPer;
            skill2Data2 = value.getInt("data2");
            skillMp = value.getInt("mp");
        }
        JsonValue value = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = value.getInt("data");
        skill3Data2 = value.getFloat("data2");
        //觉醒
        if(isWakeSkill){
            // The JSON value is in tenths of a percent; for example, 300 becomes 30.0.
            wakeSkillData = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data")/10f;
        }
        if(GameUtils.skillPoolInfo.get("NinjaSkillEffect") == null) {
            // The pool keeps at most 6 free projectiles. The skillPoolInfo key makes registration
            // happen only once.
            Pools.set(NinjaSkillEffect.class, new Pool<NinjaSkillEffect>(2, 6) {
                @Override
                protected NinjaSkillEffect newObject() {
                    GameUtils.Log("NinjaSkillEffect newObject()!!");
                    return new NinjaSkillEffect();
                }
            });
            GameUtils.skillPoolInfo.put("NinjaSkillEffect", "NinjaSkillEffect");
        }
    }
    /**
     * 设置检测矩形位置
     */
    @Override
    public void setRectActor() {
        // Places the hit rectangle's corner 20 units left of and 25 units below the actor's
        // centre.
        rectActor.setPosition(getX() + getWidth() / 2 - 20, getY() + getHeight() / 2 - 25);
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction(batch);
    }

    @Override
    public void skillLaunch() {
        // One projectile by default. A triggered counter raises this to 3, or to 5 when the hero
        // is awakened and the wakeSkillData percent roll succeeds.
        int launchCnt = 1;
        boolean isProtect = false;
        if(skill1Data > 0){
            // With baseAttackCntLaunch 2, launches that find the counter at 0 and 1 throw one
            // projectile each, and the third throws the burst.
            if(baseAttackCnt >= baseAttackCntLaunch){
                isProtect = true;
                baseAttackCnt = 0;
                launchCnt = isWakeSkill && GameUtils.getPercentageFloat(wakeSkillData) ? 5 : 3;
            }else{
                baseAttackCnt++;
            }
        }
        float x = touchPos.x;
        float y = touchPos.y;
        for (int i = 0; i < launchCnt; i++) {
            // targetPos is shared, so it is reset to the touch point before each projectile. Each
            // projectile also receives its index i.
            targetPos.set(x, y);
            NinjaSkillEffect ninjaSkillEffect = Pools.obtain(NinjaSkillEffect.class);
            ninjaSkillEffect.init(this, monsterArray, targetPos, i, false, isProtect, skill2Data2, skill3Data, skill3Data2);
            skillLaunch(ninjaSkillEffect);
            if(GameUtils.poolArray != null)
                GameUtils.poolArray.add(ninjaSkillEffect);
        }
        // One sound plays per launch, however many projectiles are thrown.
        SoundManager.getInstance().playSoundPoolPass("launch3", 0.6f);
    }
    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        stateActor = 'A';
        animationTime = 0;
        isMasterSkill = true;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();
        // The origin is offset from the actor's centre by +10 in x and -20 in y, and the aim angle
        // is measured from there.
        float renX = getX()+getWidth()/2+10;
        float renY = getY()+getHeight()/2-20;
        float ronration = MathUtils.atan2(touchPos.y-renY, touchPos.x-renX);
        for (int i = 0; i < 3; i++) {
            // Each of the three projectiles gets its own angle from GameUtils.skillAngle around
            // the aim direction. Its target point lies Assets.WIDTH away along that angle.
            float v = GameUtils.skillAngle(3, i, ronration, 0.0855f);
            float targetX = renX + Assets.WIDTH * MathUtils.cos(v);
            float targetY = renY + Assets.WIDTH * MathUtils.sin(v);
            targetPos.set(targetX, targetY);
            NinjaSkillEffect ninjaSkillEffect = Pools.obtain(NinjaSkillEffect.class);
            // Master projectiles use index 0 with both boolean arguments true, and go straight
            // onto effectStage instead of through skillLaunch.
            ninjaSkillEffect.init(this, monsterArray, targetPos, 0, true, true, skill2Data2, skill3Data, skill3Data2);
            if(GameUtils.effectStage != null)
                GameUtils.effectStage.addActor(ninjaSkillEffect);
            if(GameUtils.poolArray != null)
                GameUtils.poolArray.add(ninjaSkillEffect);
        }
        SoundManager.getInstance().playMasterSkillSound("launch4");
    }

}
