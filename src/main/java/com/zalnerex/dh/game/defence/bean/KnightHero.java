/*
 * Knight hero, a melee fighter that hits its target monster directly. Skill levels come from the
 * hero skill JSON: skill3 also shortens the master skill cooldown, and skill4 adds a bonus damage
 * hit. On each launch with a live, visible target, a counter chooses between a normal hit and a
 * pooled KnightSkillEffect. The master skill spawns the same effect centred on the hero. Facing is
 * stored in isWay by targetRotation and picks the offsets used for the bow animation and the
 * health bar.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.KnightSkillEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class KnightHero extends HeroActor {

    /**
     * Skill3 data, which initHeroSkillPool subtracts from the master skill cooldown.
     */
    private float skill3Data = 0;
    /**
     * Passed to every KnightSkillEffect; stays 1.4 until a skill3 level sets it.
     */
    private float skill3Data2 = 1.4f;
    /**
     * Percent of power dealt as extra damage. It stays 0 when skill4 is not learned, which turns
     * the bonus hit off.
     */
    private int skill4Data = 0;
    /**
     * Raw awakening value from the JSON, passed unscaled to the master skill effect. It stays 0
     * without awakening.
     */
    private int wakeSkillData = 0;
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
            skillMp = value.getInt("mp");
        }
        JsonValue value = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = value.getFloat("data");
        skill3Data2 = value.getFloat("data2");
        // For example, a cooldown of 10 with data 2 becomes 8.
        masterSkillCooldownTime -= skill3Data;
        if(!skill4.equals("0")) {
            skill4Data = heroSkillJson.get("skill4").get("level").get(skill4).getInt("data");
        }
        if(isWakeSkill){
            wakeSkillData = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data");
        }
        if(GameUtils.skillPoolInfo.get("KnightSkillEffect") == null) {
            // The pool keeps at most 6 free effects, starting with capacity 2. The skillPoolInfo
            // key stops later knights from registering it again.
            Pools.set(KnightSkillEffect.class, new Pool<KnightSkillEffect>(2, 6) {
                @Override
                protected KnightSkillEffect newObject() {
                    GameUtils.Log("KnightSkillEffect newObject()!!");
                    return new KnightSkillEffect();
                }
            });
            GameUtils.skillPoolInfo.put("KnightSkillEffect", "KnightSkillEffect");
        }

    }
    /**
     * 设置检测矩形位置
     */
    @Override
    public void setRectActor() {
        // The rectangle's corner sits 15 units left of the horizontal centre and 30 units above
        // the actor's bottom edge.
        rectActor.setPosition(getX() + getWidth() / 2 - 15,  getY()+30);
    }
    @Override
    public void showHpProgressBarPosition() {
        // The bar is placed 10 units further left when facing left (isWay false) than when facing
        // right.
        if(isWay){
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 25, rectActor.y + rectActor.height + 35);
        }else {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 35, rectActor.y + rectActor.height + 35);
        }
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction1(batch);
    }
    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {
        if (isWay) {
            // The bow animation is not drawn in idle mode. Its x offset is 26 when facing right
            // and 12 when facing left.
            if(!GameUtils.isIdle)
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 26, getY() + 9.5f);
        } else {
            if(!GameUtils.isIdle)
            batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 12, getY() + 9.5f);
        }
    }
    @Override
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);
        // During a master skill, a touch only runs the base handling and does not move the knight.
        if (isMasterSkill) return;
        // A touch cancels attacking and the current target, then starts walking. The rectangle is
        // refreshed first so that facing is judged from the current position.
        isTouchMove = true;
        isAttack = false;
        targetMonster = null;
        stateActor = 'W';
        setRectActor();
        // The knight faces right when the touch lies right of the rectangle's centre. For example,
        // a centre x of 120 and a touch x of 150 give true.
        if (rectActor.x + rectActor.width / 2 < touchPos.x) {
            isWay = true;
        } else {
            isWay = false;
        }
    }
    @Override
    public void skillLaunch() {
        super.skillLaunch();
        // Nothing happens, not even a counter step, unless the target exists, is alive and is not
        // hidden.
        if (targetMonster != null && !targetMonster.die && !targetMonster.isHide){
            boolean isProtect = false;
            // The call that finds baseAttackCnt at baseAttackCntLaunch takes the effect branch and
            // resets the counter to 0. Every other call increments it.
            if(skill1Data > 0){
                if(baseAttackCnt >= baseAttackCntLaunch){
                    isProtect = true;
                    baseAttackCnt = 0;
                }else{
                    baseAttackCnt++;
                }
            }
            // The protected attack replaces the direct hit, so skill4's bonus is not applied on
            // that call.
            if(isProtect){
                KnightSkillEffect knightSkillEffect = Pools.obtain(KnightSkillEffect.class);
                knightSkillEffect.init(this, monsterArray, skill3Data2);
                if(GameUtils.effectStage != null)
                    GameUtils.effectStage.addActor(knightSkillEffect);
                if(GameUtils.poolArray != null)
                    GameUtils.poolArray.add(knightSkillEffect);
            }else{
                SoundManager.getInstance().playSoundPoolPass("launch1");
                targetMonster.hit(this, targetMonster.monsterType);
                if(skill4Data > 0){
                    // critical is in tenths of a percent; for example, 50 gives a 5.0 chance.
                    boolean isCriticalHit = GameUtils.getPercentageFloat(critical / 10.0f);
                    // Example: power 1000 with skill4Data 20 gives 200. Against a boss ('B') with
                    // bossPowerPer 50, it becomes 300. A critical with criticalPower 150 then
                    // makes 750. Integer division rounds each step down.
                    long skillData = power * skill4Data/100L;
                    if(targetMonster.monsterType == 'B') {
                        if(bossPowerPer > 0)
                            skillData = skillData + bossPowerPer * skillData / 100L;
                    }
                    if(isCriticalHit){
                        skillData = skillData + criticalPower * skillData / 100L;
                        targetMonster.hit(this.getName(), skillData, true);
                    }else {
                        targetMonster.hit(this.getName(), skillData, false);
                    }
                }
            }
        }
    }
    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        // Sets isMasterSkill, which makes targetRotation return early, and stops touch movement
        // while the attack animation restarts from time 0.
        stateActor = 'A';
        animationTime = 0;
        isMasterSkill = true;
        isTouchMove = false;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();
        KnightSkillEffect knightSkillEffect = Pools.obtain(KnightSkillEffect.class);
        knightSkillEffect.init(this, monsterArray,true, skill3Data2);
        // The effect is centred on the hero, not on the touch point. It receives the raw
        // wakeSkillData and is added to the hero's own stage.
        knightSkillEffect.skillLaunch(this.getX() + getWidth()/2, this.getY() + getHeight()/2, wakeSkillData);
        getStage().addActor(knightSkillEffect);
        SoundManager.getInstance().playMasterSkillSound("explosion1");
    }
}
