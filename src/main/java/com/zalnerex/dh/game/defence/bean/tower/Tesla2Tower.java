/*
 * Drives a tower that strikes several monsters at once, dealing damage directly through hit calls.
 * initHeroSkillPool sizes the targetMonsters array and scales power from the skill1 level. draw
 * fills that array with monsters inside circleRange and starts the attack. skillLaunch then spawns
 * one Tesla2Skill effect per stored target into stageGroup, applies boss and critical bonuses and
 * hits each target, emptying the array afterwards.
 */
package com.zalnerex.dh.game.defence.bean.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.tower.Tesla2Skill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Tesla2Tower extends HeroActor {
    /**
     * Attack area centred on the tower; set only in init, using attackRange as it is at that
     * moment.
     */
    private Circle circleRange = new Circle();
    /**
     * Group that receives the Tesla2Skill effects, supplied through the constructor.
     */
    Group stageGroup;
    /**
     * Slots for the current attack's targets, filled by draw and cleared by skillLaunch; its
     * length caps how many monsters one attack can strike.
     */
    public MonsterActor[] targetMonsters;

    public Tesla2Tower(Group stageGroup) {
        heroType = 'T';
        isTower = true;

        this.stageGroup = stageGroup;
    }

    @Override
    public void initHeroInfo(String name, DatabaseCursor level_info) {
        super.initHeroInfo(name, level_info);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        heroAttackNum = 6;

        // Registered once for all towers of this type; the pool starts with capacity 3 and keeps
        // at most 10 free effects.
        if (GameUtils.skillPoolInfo.get("Tesla2Skill") == null) {
            Pools.set(Tesla2Skill.class, new Pool<Tesla2Skill>(3, 10) {
                @Override
                protected Tesla2Skill newObject() {
                    GameUtils.Log("Tesla2Skill newObject");
                    return new Tesla2Skill();
                }
            });
            GameUtils.skillPoolInfo.put("Tesla2Skill", "Tesla2Skill");
        }

        JsonValue skill1Json = heroSkillJson.get("skill1").get("level").get(skill1);
        skill1Data = skill1Json.getInt("data");
        // data2 is the target count; a value of 0 gives an empty array, and draw then never starts
        // an attack.
        baseAttackCntLaunch = skill1Json.getInt("data2");
        targetMonsters = new MonsterActor[baseAttackCntLaunch];

        // skill1Data is a percentage of base power, e.g. power 200 at data 60 becomes 200 * 60 /
        // 100 = 120, with integer division dropping any remainder.
        power = power * skill1Data / 100;
        // orgPower keeps this scaled value so draw can restore power at the start of each attack.
        orgPower = power;

        if (!skill5.equals("0")) {
            JsonValue skill5Json = heroSkillJson.get("skill5").get("level").get(skill5);
            int value = skill5Json.getInt("data");
            // A learned skill5 widens attackRange by its data value.
            attackRange += value;
        }
    }

    @Override
    public void init(float x, float y, String name, Array<MonsterActor> m_Array) {
        monsterArray = m_Array;
        isTower = true;
        mainInit(x, y, name);

        stateActor = 'I';

        circleRange.set(getX() + getWidth() / 2, getY() + getHeight() / 2, attackRange);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // 判断攻击范围的怪物
        if (isReadyAttack && !isAttack) {
            if (monsterArray != null && monsterArray.size > 0 && targetMonsters.length > 0 && !GameUtils.isPause) {
                int i = 0;
                for (int j = 0; j < monsterArray.size; j++) {
                    final MonsterActor monsterActor = monsterArray.get(j);

                    // 判断怪物是否在攻击范围内
                    if (GameUtils.isAttack(monsterActor)) {
                        // A monster counts only if isAttack passes and its rectangle overlaps
                        // circleRange; i counts filled slots, and the loop stops once all
                        // baseAttackCntLaunch slots are used.
                        if (Intersector.overlaps(circleRange, monsterActor.getMonsterRect())) {

                            targetMonsters[i] = monsterActor;
                            if (++i >= baseAttackCntLaunch) {
                                break;
                            }
                        }
                    }
                }

                // Leftover slots are null because skillLaunch clears every slot, so an attack
                // starts as soon as one target is found.
                if (i > 0) {
                    isReadyAttack = false;
                    stateActor = 'A';
                    animationTime = 0;
                    power = orgPower;
                }
            }
        }
    }

    @Override
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);
        float atX = getX() + getOriginX();
        float atY = getY() + getOriginY();

        targetPos.set(touchPos.x - atX, touchPos.y - atY);
    }

    @Override
    public void skillLaunch() {
        for (int i = 0; i < targetMonsters.length; i++) {
            MonsterActor targetMonster = targetMonsters[i];
            if (targetMonster != null && GameUtils.isAttack(targetMonster)) {
                Tesla2Skill tesla2Skill = Pools.obtain(Tesla2Skill.class);

                // Targets at x 450 or more get the effect started at one offset from the tower
                // top; others get a second offset further right and higher.
                if (targetMonster.getMonsterRect().getX() >= 450) {
                    tesla2Skill.init(getX() + getWidth() / 2 + 10, getY() + getHeight() - 35, targetMonster);
                } else {
                    tesla2Skill.init(getX() + getWidth() / 2 + 22, getY() + getHeight() - 33, targetMonster);
                }
                stageGroup.addActor(tesla2Skill);

                if (GameUtils.poolArray != null) {
                    GameUtils.poolArray.add(tesla2Skill);
                }

                long power = this.power;
                // Bonuses build on a local copy, so the tower's power is unchanged: power 120 with
                // bossPowerPer 50 on a type 'B' monster gives 120 + 60 = 180, and a critical with
                // criticalPower 100 then doubles that to 360.
                if (bossPowerPer > 0 && targetMonster.monsterType == 'B') {
                    // 打BOSS掉血增加
                    power = power + (power * bossPowerPer / 100);
                }
                // 暴击时,增加攻击力
                boolean iscrit = false;
                // critical is divided by 10 before the chance check, e.g. critical 150 is passed
                // as 15.0.
                if (GameUtils.getPercentageFloat(critical / 10f)) {
                    power = power + (power * criticalPower / 100);
                    iscrit = true;
                }

                GameUtils.Log("power=>" + power);
                targetMonster.hit(getName(), power, iscrit);

            }
            // Each slot is cleared whether or not it was struck, leaving the array empty for the
            // next scan.
            targetMonsters[i] = null;
            SoundManager.getInstance().playSoundPoolPass("launch5", 0.65f);

        }
    }
}
