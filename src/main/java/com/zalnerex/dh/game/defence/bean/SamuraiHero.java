/*
 * Runs a samurai hero whose attacks hit directly, release pooled SamuraiSkill effects on a
 * counter, or start a timed katana sweep that deals damage from draw. initHeroSkillPool reads
 * level data from heroSkillJson, builds the sweep animation and hit box when skill3 is set, and
 * registers the SamuraiSkill and SamuraiMasterSkill pools. skillLaunch may set isSkill. draw then
 * advances the sweep timers, layers its frames behind and in front of the hero, tests overlaps
 * against monsterArray, and ends the sweep after skill3Data2 seconds. targetRotation and
 * setRectActor keep isWay and the hit box matched to the touch.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.SamuraiMasterSkill;
import com.zalnerex.dh.game.defence.effect.SamuraiSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class SamuraiHero extends HeroActor {

    /**
     * Nine "ef_3" frames at 0.1 s each, so one pass lasts 0.9 s. It stays null unless skill3Data
     * is positive.
     */
    private Animation<TextureRegion> effect;

    /**
     * A 30 by 40 sweep hit box, created with the animation. draw reads it only while isSkill is
     * true, and skillLaunch sets isSkill only when skill3Data is positive.
     */
    private Rectangle rectEffect = null;
    /**
     * Monsters already damaged in the current sweep pass, compared by identity.
     */
    private Array monsters;

    private boolean isSkill = false;
    private int effectIndex = 0;                                                    // 效果图指针

    private int skill3Data = 0;                                                     // 武士刀的攻击力占英雄攻击力的百分比
    private float skill3Data2 = 0;                                                  // 攻击的时间
    private float skill4Data = 0;                                                   // 攻击的概率
    /**
     * skill3Time measures the whole sweep against skill3Data2. skill3EffectTime measures one
     * animation pass and is reset at each pass end.
     */
    private float skill3Time = 0;
    private float skill3EffectTime = 0;
    /**
     * A muted red tint for sweep damage, created only when skill3 is learned.
     */
    private Color skillColcor = null;
    private float wakeSkillData = 3.0f;                                                 // 觉醒技能发动几率

    @Override
    public void initHeroInfo(String name, DatabaseCursor cursor) {
        super.initHeroInfo(name, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();

        // Set here rather than in init.
        heroAttackNum = 6;

        if(!skill1.equals("0")){
            JsonValue item = heroSkillJson.get("skill1").get("level").get(skill1);
            skill1Data = item.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = item.getInt("data2");
            if (GameUtils.skillPoolInfo.get("SamuraiSkill") == null) {
                // Registered once per shared skillPoolInfo key. Pool(2, 5) starts with capacity 2
                // and keeps at most 5 freed effects.
                Pools.set(SamuraiSkill.class, new Pool<SamuraiSkill>(2, 5) {
                    @Override
                    protected SamuraiSkill newObject() {
                        GameUtils.Log("SamuraiSkill newObject()!!");
                        return new SamuraiSkill();
                    }
                });
                GameUtils.skillPoolInfo.put("SamuraiSkill", "SamuraiSkill");
            }
        }

        if(!skill2.equals("0")){
            JsonValue item = heroSkillJson.get("skill2").get("level").get(skill2);
            skill2Data = item.getInt("data") + skillPowerPer;
            skillMp = item.getInt("mp");
        }

        if(!skill3.equals("0")){
            skillColcor = new Color();
            skillColcor.set(0.78f, 0.30f, 0.30f, 1.0f);
            JsonValue item = heroSkillJson.get("skill3").get("level").get(skill3);
            skill3Data = item.getInt("data");
            skill3Data2 = item.getFloat("data2");
            // The sweep start chance is fixed at 3.0 instead of being read from the level data.
            skill4Data = 3.0f;
        }

        // 武士刀的图像使用这个资源
        if(skill3Data > 0) {
            // 技能3 攻击效果动画图
            TextureRegion[] regions = new TextureRegion[9];
            TextureAtlas atlas2 = Assets.manager.get("image/effect/samuraiSkill.atlas", TextureAtlas.class);
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas2.findRegion("ef_3", i);
                // The actor's own bounds take the size of the first sweep frame.
                if (i == 0) setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
            }
            effect = new Animation<TextureRegion>(0.1f, regions);
            rectEffect = new Rectangle();
            rectEffect.setSize(30, 40);
            monsters = new Array();
        }

        if(isWakeSkill){
            JsonValue item = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill);
            // Divided by 10, so a data value of 30 keeps the 3.0f default.
            wakeSkillData = item.getInt("data") / 10f;
        }

        // Always registered, because masterSkillLaunch always obtains SamuraiMasterSkill.
        if (GameUtils.skillPoolInfo.get("SamuraiMasterSkill") == null) {
            Pools.set(SamuraiMasterSkill.class, new Pool<SamuraiMasterSkill>(2, 5) {
                @Override
                protected SamuraiMasterSkill newObject() {
                    GameUtils.Log("SamuraiMasterSkill newObject()!!");
                    return new SamuraiMasterSkill();
                }
            });
            GameUtils.skillPoolInfo.put("SamuraiMasterSkill", "SamuraiMasterSkill");
        }
    }

    @Override
    public void showHpProgressBarPosition() {
        if (isWay) {
            // The bar sits 35 above the hit box: 20 left of centre when facing right, 40 left when
            // facing left.
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 20, rectActor.y + rectActor.height + 35);
        } else {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 40, rectActor.y + rectActor.height + 35);
        }
    }

    @Override
    public void setRectActor() {
        // Facing left places the hit box 10 further left than facing right. Both are raised 25.
        if (isWay) {
            float x = getX() + getWidth() / 2 - 15;
            rectActor.setPosition(x, getY() + 25);
        } else {
            float x = getX() + getWidth() / 2 - 25;
            rectActor.setPosition(x, getY() + 25);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        if (isSkill) {
            // Timers stop while paused or while isIceSkill holds. isIceSkill also blocks the hit
            // pass below.
            if (!GameUtils.isPause && !isIceSkill) {
                skill3Time += Gdx.graphics.getDeltaTime();
                skill3EffectTime += Gdx.graphics.getDeltaTime();
            }
            // Once the duration is reached, the rest of this block still draws this frame, but the
            // hit pass and front layer below are skipped.
            if (skill3Time >= skill3Data2) {
                isSkill = false;
            }
            effectIndex = effect.getKeyFrameIndex(skill3EffectTime);

            // Frames 0 to 2 and 6 to 8 are drawn before super.draw, so they appear behind the
            // hero. The index comes from a non-looping lookup.
            if (effectIndex == 0 || effectIndex == 1 || effectIndex == 2 || effectIndex >= 6) {
                if (isWay) {
                    if(!GameUtils.isIdle){
                        // Drawn 20 left of the actor when facing right and 40 left when facing
                        // left, and hidden while GameUtils.isIdle is set.
                        batch.draw(
                                effect.getKeyFrame(skill3EffectTime, true),
                                getX() - 20,
                                getY());
                    }
                } else {
                    if(!GameUtils.isIdle){
                        batch.draw(
                                effect.getKeyFrame(skill3EffectTime, true),
                                getX() - 40,
                                getY());
                    }
                }
            }
        }

        super.draw(batch, parentAlpha);

        if (isSkill && !isIceSkill) {
            // 武士刀持续攻击期间需要多次碰撞检测
            // 每轮动画中同一只怪物只受一次伤害，动画结束时清空已命中的怪物集合
            MonsterActor m;
            // Each monster that passes GameUtils.isAttack and overlaps rectEffect takes damage at
            // most once per pass.
            for (int i = 0; i < monsterArray.size; i++) {
                m = monsterArray.get(i);
                if (GameUtils.isAttack(m)) {
                    if (m.getMonsterRect().overlaps(rectEffect)) {
                        if (!monsters.contains(m, true)) {
                            monsters.add(m);
                            // Example: power 200 and skill3Data 50 give 200*50/100 = 100. A boss
                            // ('B') with bossPowerPer 20 adds 100*20/100 = 20, for 120. The
                            // division truncates.
                            long damege = power * skill3Data / 100;
                            if(m.monsterType == 'B' && bossPowerPer > 0) damege+= damege * bossPowerPer / 100;
                            m.hit(getName(), damege, false,skillColcor,'R');
                        }
                    }
                }
            }

            // Frames 3 to 5 are drawn after super.draw, so the blade passes in front of the hero.
            if (effectIndex == 3 || effectIndex == 4 || effectIndex == 5) {
                if (isWay) {
                    if(!GameUtils.isIdle){
                        batch.draw(
                                effect.getKeyFrame(skill3EffectTime, true),
                                getX() - 20,
                                getY());
                    }
                } else {
                    if(!GameUtils.isIdle){
                        batch.draw(
                                effect.getKeyFrame(skill3EffectTime, true),
                                getX() - 40,
                                getY());
                    }
                }
            }

            // Each finished pass restarts the animation and empties the hit set, so a monster
            // still in range can be hit again.
            if (effect.isAnimationFinished(skill3EffectTime)) {
                skill3EffectTime = 0f;

                int i = monsters.size;
                // Removal runs from the last index down, so lower indices stay valid.
                while (--i >= 0) {
                    monsters.removeIndex(i);
                }
            }
            // 攻击判定区域随效果帧向左移动
            int offsetExtend = 90;
            // Example: frame 0 puts the box at getX()+90 and frame 8 at getX()+10, in either
            // facing. The box moves after this frame's overlap test, so that test used the
            // previous position.
            float x = getX() + offsetExtend - (effectIndex * 10);
            rectEffect.setPosition(x, getY() + 20);
        }

        heroAction1(batch);
    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {
        if (isWay) {
            if(!GameUtils.isIdle){
                // When facing right the bow effect is 22 right of the origin; when facing left it
                // is 5 right. It is 1.5 up in both.
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 22, getY() + 1.5f);
            }
        } else {
            if(!GameUtils.isIdle){
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 5, getY() + 1.5f);
            }
        }
    }

    @Override
    public void targetRotation(final float x, final float y) {
        super.targetRotation(x, y);

        // During a pending master skill, the touch reaches only the superclass.
        if(isMasterSkill) return;

        isTouchMove     = true;
        isAttack        = false;
        targetMonster   = null;
        stateActor      = 'W';
        setRectActor();
        if(rectActor.x + rectActor.width / 2 < touchPos.x){
            isWay = true;
        }else{
            isWay = false;
        }
    }

    @Override
    public void skillLaunch() {
        super.skillLaunch();
        // 目标怪存在，认为可以进入战斗状态。反之，不会进入攻击状态
        if(targetMonster != null && !targetMonster.die && !targetMonster.isHide) {


            boolean isSkill1 = false;
            // The counter works as for other heroes: the bonus fires on launch baseAttackCntLaunch
            // + 1, and a skill1Data of 0 leaves it untouched.
            if (skill1Data > 0) {
                if (baseAttackCnt >= baseAttackCntLaunch) {
                    baseAttackCnt = 0;
                    isSkill1 = true;
                }else {
                    baseAttackCnt += 1;
                    isSkill1 = false;
                }
            }

            if(isSkill1){
                SamuraiSkill effect = Pools.obtain(SamuraiSkill.class);
                effect.init(this, monsterArray, 0);
                if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(effect);
                if (GameUtils.poolArray != null) GameUtils.poolArray.add(effect);

                if(isWakeSkill){
                    // An awakened hero may add a second SamuraiSkill, initialised with 1, when
                    // getPercentageFloat accepts wakeSkillData.
                    if(GameUtils.getPercentageFloat(wakeSkillData)){
                        SamuraiSkill effect1 = Pools.obtain(SamuraiSkill.class);
                        effect1.init(this, monsterArray, 1);
                        if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(effect1);
                        if (GameUtils.poolArray != null) GameUtils.poolArray.add(effect1);
                    }
                }
            }else{
                targetMonster.hit(this, targetMonster.monsterType);
            }
            // Played on both the direct-hit path and the skill path.
            SoundManager.getInstance().playSoundPoolPass("launch1");

            // 武士技能3 有几率持续攻击一段时间
            if (skill3Data > 0) {
                // A running sweep is not restarted. A new one resets skill3Time but keeps
                // skill3EffectTime, so its animation resumes where the last pass stopped.
                if (!isSkill) {
                    if (GameUtils.getPercentageFloat(skill4Data)) {
                        isSkill = true;
                        skill3Time = 0;
                    }
                }
            }
        }
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        stateActor   = 'A';
        animationTime   = 0f;
        // isMasterSkill makes targetRotation ignore touches until it is cleared.
        isMasterSkill   = true;
        isTouchMove     = false;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        SamuraiMasterSkill effect = Pools.obtain(SamuraiMasterSkill.class);
        effect.init(this, monsterArray);
        // The effect receives the hero's current position before it is added to effectStage.
        effect.skillLaunch(getX(),getY());
        if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(effect);
        if (GameUtils.poolArray != null) GameUtils.poolArray.add(effect);
        SoundManager.getInstance().playMasterSkillSound("launch8");
    }
}
