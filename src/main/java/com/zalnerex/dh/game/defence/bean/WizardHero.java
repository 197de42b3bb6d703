/*
 * Runs a wizard hero that fires pooled effects toward touchPos. initHeroSkillPool reads skill
 * levels from heroSkillJson and registers pools for three effect types. Every few launches skill 1
 * fires IceBullets. Otherwise one WizardMagicEffect is fired, or a spread of three on a wake roll.
 * masterSkillReady records the target point, and masterSkillLaunch then spawns one
 * WizardSkillEffect there, or two on a skill 3 roll.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.IceBullets;
import com.zalnerex.dh.game.defence.effect.WizardMagicEffect;
import com.zalnerex.dh.game.defence.effect.WizardSkillEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WizardHero extends HeroActor {

    /**
     * Passed to WizardSkillEffect.skillLaunch; stays 40 unless skill 2 is learned.
     */
    int skill2Data2 = 40;

    /**
     * Chance of a second master skill effect; it stays 0 when skill 3 is not learned.
     */
    float skill3Data = 0f;
    private float wakeSkillData = 3f;

    @Override
    public void initHeroInfo(String heroName, DatabaseCursor cursor) {
        super.initHeroInfo(heroName, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();

        JsonValue skill = null;
        JsonValue cursor = null;
        // Attack frame index at which the normal launch happens.
        heroAttackNum = 7;

        if (!skill1.equals("0")) {
            skill = heroSkillJson.get("skill1");
            cursor = skill.get("level").get(skill1);
            // A positive skill1Data turns on the IceBullets counter in skillLaunch;
            // baseAttackCntLaunch sets how many launches pass between shots.
            skill1Data = cursor.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = cursor.getInt("data2");
        }
        if (!skill2.equals("0")) {
            skill = heroSkillJson.get("skill2");
            cursor = skill.get("level").get(skill2);
            // skill2Data adds skillPowerPer to the level's data. skillMp is read from the same
            // level entry.
            skill2Data = cursor.getInt("data") + skillPowerPer;
            skill2Data2 = cursor.getInt("data2");
            skillMp = cursor.getInt("mp");
        }
        //enhance skill
        if (!skill3.equals("0")) {
            skill = heroSkillJson.get("skill3");
            // Skill3 data is divided by 10 for the 0-10 scale of getPercentageFloat, so 25 becomes
            // a 25% chance for a second master skill effect.
            float per = skill.get("level").get(skill3).getInt("data") / 10f;
            skill3Data = per;
        }

        //WakeSkill
        if (isWakeSkill) {
            // Same tenth scaling as skill3: 35 becomes a 35% wake chance.
            float per = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data") / 10f;
            wakeSkillData = per;
        }

        // All three pools are registered together under one skillPoolInfo key, so later wizards
        // skip this block. Each Pool takes its initial capacity and the most free objects it
        // keeps.
        if (GameUtils.skillPoolInfo.get("WizardMagicEffect") == null) {
            Pools.set(WizardMagicEffect.class, new Pool<WizardMagicEffect>(3, 12) {
                @Override
                protected WizardMagicEffect newObject() {
                    GameUtils.Log("WizardMagicEffect newObject()!!");
                    return new WizardMagicEffect();
                }
            });
            Pools.set(IceBullets.class, new Pool<IceBullets>(2, 5) {
                @Override
                protected IceBullets newObject() {
                    GameUtils.Log("IceBullets newObject()!!");
                    return new IceBullets();
                }
            });
            Pools.set(WizardSkillEffect.class, new Pool<WizardSkillEffect>(1, 4) {
                @Override
                protected WizardSkillEffect newObject() {
                    GameUtils.Log("WizardSkillEffect newObject()!!");
                    return new WizardSkillEffect();
                }
            });

            GameUtils.skillPoolInfo.put("WizardMagicEffect", "WizardMagicEffect");
        }
    }

    @Override
    public void setRectActor() {
        float x = getX() + getWidth() / 2 - 15;
        float y = getY() + getHeight() / 2 - 25;
        rectActor.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction(batch);
    }

    @Override
    public void heroAttack(Batch batch, float parentAlpha) {
        super.heroAttack(batch, parentAlpha);
    }


    public void skillLaunch() {
        super.skillLaunch();
        boolean isSkill1 = false;
        if (skill1Data > 0) {
            // Example: with baseAttackCntLaunch 2, launches one and two raise the count to 2, and
            // launch three fires IceBullets and resets it to 0.
            if (baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                isSkill1 = true;
            } else
                baseAttackCnt++;
        }
        if (isSkill1) {
            IceBullets attackEffect = Pools.obtain(IceBullets.class);
            attackEffect.init(this, monsterArray, touchPos);
            if (GameUtils.effectStage != null)
                GameUtils.effectStage.addActor(attackEffect);
            if (GameUtils.poolArray != null)
                GameUtils.poolArray.add(attackEffect);
            SoundManager.getInstance().playSoundPoolPass("launch10");
        } else {
            if (isWakeSkill && GameUtils.getPercentageFloat(wakeSkillData)) {
                WizardMagicEffect attackEffect = null;
                float x = getX() + getWidth() / 2 + 7; //x,y pos是中心区
                float y = getY() + getHeight() / 2 - 15;
                // Aim angle from the hero's centre to touchPos, in radians for MathUtils.cos and
                // sin.
                float angle = MathUtils.atan2(touchPos.y - y, touchPos.x - x);
                for (int i = 0; i < 3; i++) {
                    // skillAngle spreads three directions around the aim angle using 0.085. Each
                    // target point sits Assets.WIDTH away from the centre along its direction. No
                    // launch sound plays in this branch.
                    float spreadAngle = GameUtils.skillAngle(3, i, angle, 0.085f);
                    float offsetX = Assets.WIDTH * MathUtils.cos(spreadAngle);
                    float offsetY = Assets.WIDTH * MathUtils.sin(spreadAngle);
                    targetPos.set(x + offsetX, y + offsetY);
                    attackEffect = Pools.obtain(WizardMagicEffect.class);
                    attackEffect.init(this, monsterArray, targetPos);
                    skillLaunch(attackEffect);
                    if (GameUtils.poolArray != null)
                        GameUtils.poolArray.add(attackEffect);
                }
            } else {
                WizardMagicEffect attackEffect = Pools.obtain(WizardMagicEffect.class);
                attackEffect.init(this, monsterArray, touchPos);
                skillLaunch(attackEffect);
                if (GameUtils.poolArray != null)
                    GameUtils.poolArray.add(attackEffect);
                SoundManager.getInstance().playSoundPoolPass("launch1");

            }
        }
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        // Stored so masterSkillLaunch places its effects at the touched point.
        targetPos.set(x, y);
        stateActor = 'A';
        animationTime = 0f;
        isMasterSkill = true;

    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();
        int range = 1;
        if (GameUtils.getPercentageFloat(skill3Data)) {
            range = 2;
        }
        // Each effect gets index i + 1, so the second effect, when rolled, is launched with 2.
        for (int i = 0; i < range; i++) {
            WizardSkillEffect attackEffect = Pools.obtain(WizardSkillEffect.class);
            attackEffect.init(this, monsterArray);
            attackEffect.skillLaunch(targetPos.x, targetPos.y, i + 1, skill2Data2);
            if (GameUtils.effectStage != null)
                GameUtils.effectStage.addActor(attackEffect);
            if (GameUtils.poolArray != null)
                GameUtils.poolArray.add(attackEffect);
        }
        SoundManager.getInstance().playMasterSkillSound("launch6");
    }

}
