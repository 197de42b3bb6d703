/*
 * A melee hero that reads its skill levels from the skill JSON and hits a single target directly,
 * except that every few attacks it spawns a pooled BerserkerSkill effect in place of the hit.
 * initHeroSkillPool has to run before skillLaunch or masterSkillLaunch, because it sets the
 * counters and values they read and registers the BerserkerSkill pool. Both launch paths take
 * effects from that pool, add them to GameUtils.effectStage and record them in
 * GameUtils.poolArray. masterSkillReady pins the hero in attack state, and targetRotation ignores
 * touches while isMasterSkill stays set.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.BerserkerSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BerserkerHero extends HeroActor {
    /**
     * Kept only to be handed to every BerserkerSkill init.
     */
    Group rootGroup;
    /**
     * Overwritten unconditionally from skill3 in initHeroSkillPool, so the 50 and 4 defaults only
     * hold before that call.
     */
    private int skill3Data = 50;
    private float skill3Data2 = 4;
    /**
     * Chance passed to GameUtils.getPercentageFloat for the extra master-skill effect, stored as
     * the JSON data divided by 10, so a data of 35 becomes 3.5.
     */
    private float wakeSkillData = 3;

    public BerserkerHero(Group rootGroup) {
        this.rootGroup = rootGroup;
    }

    @Override
    public void initHeroInfo(String HeroName, DatabaseCursor heroInfo) {
        super.initHeroInfo(HeroName, heroInfo);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        // Assigned after super.initHeroSkillPool() so this value wins over any value the base call
        // sets.
        heroAttackNum = 7;
        // A level of "0" means the skill is not learned; skill1Data then keeps its earlier value,
        // and skillLaunch only counts attacks while it is above zero.
        if (!skill1.equals("0")){
            JsonValue skill1JsonData = heroSkillJson.get("skill1").get("level").get(skill1);
            skill1Data = skill1JsonData.getInt("data")+skillPowerPer;
            // Number of counted hits between procs: with data2 = 3 and the counter at 0, three
            // skillLaunch calls raise it to 3 and the fourth fires the skill and resets it, so one
            // call in four procs.
            baseAttackCntLaunch = skill1JsonData.getInt("data2");
        }

        if (!skill2.equals("0")){
            JsonValue skill2JsonData = heroSkillJson.get("skill2").get("level").get(skill2);
            skill2Data = skill2JsonData.getInt("data")+skillPowerPer;
            skillMp = skill2JsonData.getInt("mp");
        }

        // skill3 is read without the "0" check, so the JSON needs an entry for whatever level
        // skill3 holds.
        JsonValue skill3JsonData = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = skill3JsonData.getInt("data");
        skill3Data2 = skill3JsonData.getFloat("data2");

        if (isWakeSkill){
            // Integer data is divided by 10f, so the fraction survives.
            wakeSkillData = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data")/10f;
        }

        // The registry key makes Pools.set run only while "BerserkerSkill" is absent from
        // skillPoolInfo; the pool starts with room for 2 and keeps at most 6 free effects.
        if (GameUtils.skillPoolInfo.get("BerserkerSkill") == null) {
            Pools.set(BerserkerSkill.class, new Pool<BerserkerSkill>(2, 6) {
                @Override
                protected BerserkerSkill newObject() {
                    GameUtils.Log("BerserkerSkill newObject()!!");
                    return new BerserkerSkill();
                }
            });
            GameUtils.skillPoolInfo.put("BerserkerSkill", "BerserkerSkill");
        }
    }

    @Override
    public void showHpProgressBarPosition() {
        // isWay is true when the last touch lay right of the hitbox center (see targetRotation);
        // the bar shifts 30 px between the two facings.
        if (isWay){
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 10, rectActor.y + rectActor.height + 35);
        }else {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 40, rectActor.y + rectActor.height + 35);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction1(batch);
    }

    @Override
    public void setRectActor() {
        // The hitbox sits 5 px left of center when facing right and 30 px left when facing left,
        // the same 25 px gap as the hp bar.
        if (isWay){
            float x = getX() + getWidth() / 2 - 5;
            rectActor.setPosition(x, getY() + 20);
        }else {
            float x = getX() + getWidth() / 2 - 30;
            rectActor.setPosition(x, getY() + 20);
        }
    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {
        if (isWay){
            if (!GameUtils.isIdle){
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX()+50, getY()+1);
            }
        }else {
            if (!GameUtils.isIdle){
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX()+25, getY()+1);
            }
        }

    }

    @Override
    public void targetRotation(float targetX, float targetY) {
        super.targetRotation(targetX, targetY);

        // Keep the hero in place and facing unchanged while the master skill is active
        if (isMasterSkill)
            return;

        // Walking to the touch point cancels the attack and drops the target, so skillLaunch
        // returns early until a target is set again.
        isTouchMove = true;
        isAttack = false;
        targetMonster = null;
        stateActor = 'W';
        // The hitbox is refreshed before the facing test so the comparison uses the current
        // position.
        setRectActor();

        if ((rectActor.x + rectActor.width / 2) < touchPos.x){
            isWay = true;
        }else {
            isWay = false;
        }
    }

    @Override
    public void skillLaunch() {
        super.skillLaunch();
        if (targetMonster == null || targetMonster.die || targetMonster.isHide)
            return;
        boolean isBaseAttack = false;
        if (skill1Data > 0) {
            // Same counter scheme as in BowActor: a proc resets the count to 0, any other call
            // adds one.
            if (baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                isBaseAttack = true;
            } else {
                baseAttackCnt++;
                isBaseAttack = false;
            }
        } else {
            isBaseAttack = false;
        }

        // On a proc the effect replaces the direct hit instead of adding to it; the third init
        // argument is false here and true in masterSkillLaunch.
        if (isBaseAttack) {
            BerserkerSkill berserkerSkill = Pools.obtain(BerserkerSkill.class);
            berserkerSkill.init(this, monsterArray, false, skill3Data, skill3Data2, rootGroup, false);
            // Each of the two registrations is skipped when its holder is null.
            if (GameUtils.effectStage!=null) GameUtils.effectStage.addActor(berserkerSkill);
            if (GameUtils.poolArray != null) {
                GameUtils.poolArray.add(berserkerSkill);
            }
        } else {
            targetMonster.hit(this, targetMonster.monsterType);
        }
        SoundManager.getInstance().playSoundPoolPass("launch1");
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        // Switches straight to attack state with the animation restarted and touch movement
        // stopped.
        stateActor = 'A';
        animationTime = 0;
        isMasterSkill = true;
        isTouchMove = false;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();
        BerserkerSkill berserkerSkill = Pools.obtain(BerserkerSkill.class);
        berserkerSkill.init(this, monsterArray, true, skill3Data, skill3Data2, rootGroup, false);
        if (GameUtils.effectStage!=null) GameUtils.effectStage.addActor(berserkerSkill);
        if (GameUtils.poolArray != null) {
            GameUtils.poolArray.add(berserkerSkill);
        }
        // A second effect, with its last init argument true, is added when the wake skill is
        // learned and getPercentageFloat passes with wakeSkillData as its chance.
        if (isWakeSkill && GameUtils.getPercentageFloat(wakeSkillData)){
            BerserkerSkill berserkerSkill1 = Pools.obtain(BerserkerSkill.class);
            berserkerSkill1.init(this, monsterArray, true, skill3Data, skill3Data2, rootGroup, true);
            if (GameUtils.effectStage!=null) GameUtils.effectStage.addActor(berserkerSkill1);
            if (GameUtils.poolArray != null) {
                GameUtils.poolArray.add(berserkerSkill1);
            }
        }
        SoundManager.getInstance().playMasterSkillSound("launch8");
    }
}
