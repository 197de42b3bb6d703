/*
 * Drives a tower that fires one pooled Tesla3Skill per attack toward the first attackable monster,
 * passing it a stun duration and, every few attacks, a special flag. initHeroSkillPool loads the
 * stun duration and the special-attack interval and registers the shared pool once. draw polls
 * monsterArray while the tower is ready, enters the attack state and aims just below the target's
 * centre. heroAttack calls skillLaunch once per attack animation from keyframe 4 on.
 */
package com.zalnerex.dh.game.defence.bean.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.tower.Tesla3Skill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Tesla3Tower extends HeroActor {
    /**
     * Stun duration handed to each Tesla3Skill; it is 0.5 until initHeroSkillPool loads the skill1
     * level's data2.
     */
    private float stunTime;

    public Tesla3Tower() {
        this.stunTime = 0.5f;
        heroType = 'T';
        isTower = true;
    }

    @Override
    public void initHeroInfo(String name, DatabaseCursor level_info) {
        super.initHeroInfo(name, level_info);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        heroAttackNum = 4;

        JsonValue skill1Json = heroSkillJson.get("skill1").get("level").get(skill1);
        skill1Data = skill1Json.getInt("data");
        stunTime = skill1Json.getFloat("data2");

        // Registered once for all towers of this type; the pool starts with capacity 1 and keeps
        // at most 6 free effects.
        if (GameUtils.skillPoolInfo.get("Tesla3Skill") == null) {
            Pools.set(Tesla3Skill.class, new Pool<Tesla3Skill>(1, 6) {
                @Override
                protected Tesla3Skill newObject() {
                    GameUtils.Log("Tesla3Skill newObject");
                    return new Tesla3Skill();
                }
            });

            GameUtils.skillPoolInfo.put("Tesla3Skill", "Tesla3Skill");
        }

        // Range spans a full screen width.
        attackRange = Assets.WIDTH;

        // A skill5 level of "0" leaves the special-attack interval as it was.
        if (!skill5.equals("0")) {
            JsonValue skill5Json = heroSkillJson.get("skill5").get("level").get(skill5);
            baseAttackCntLaunch = skill5Json.getInt("data");
        }
    }

    @Override
    public void init(float x, float y, String name, Array<MonsterActor> m_Array) {
        monsterArray = m_Array;
        isTower = true;
        mainInit(x, y, name);

        stateActor = 'I';
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // 判断攻击范围的怪物
        if (isReadyAttack && !isAttack) {
            if (monsterArray != null && monsterArray.size > 0 && !GameUtils.isPause) {
                for (int i = 0; i < monsterArray.size; i++) {
                    final MonsterActor monsterActor = monsterArray.get(i);

                    // 判断怪物是否在攻击范围内
                    if (GameUtils.isAttack(monsterActor)) {

                        isReadyAttack = false;
                        stateActor = 'A';
                        animationTime = 0;
                        Rectangle mRect = monsterActor.getMonsterRect();
                        // The aim point is 20 below the centre of the monster's rectangle.
                        targetRotation(mRect.x + mRect.width / 2, mRect.y + mRect.height / 2 - 20);

                        break;
                    }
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
    public void heroAttack(Batch batch, float delta) {
        // skillLaunch sets isHeroAttack, so it runs only once before the animation ends and this
        // branch clears the flag.
        if (attackAnim.isAnimationFinished(animationTime)) {
            isHeroAttack = false;
            attackFinish();

        } else if (attackAnim.getKeyFrameIndex(animationTime) >= heroAttackNum && !isHeroAttack) {
            skillLaunch();
        }
    }

    @Override
    public void skillLaunch() {
        isHeroAttack = true;

        boolean isSpecial = false;
        // With baseAttackCntLaunch 2, the first two attacks raise the counter to 2 and the third
        // resets it and sets isSpecial; a value of 0 never sets it.
        if (baseAttackCntLaunch > 0) {
            if (baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                isSpecial = true;
            } else {
                baseAttackCnt++;
            }
        }

        // Here targetPos holds the absolute aimed point, whereas targetRotation stores an offset
        // from the origin.
        targetPos.set(touchPos.x, touchPos.y);
        Tesla3Skill tesla3Skill = Pools.obtain(Tesla3Skill.class);
        // The effect starts 30 left of centre and 55 below the top edge.
        tesla3Skill.init(getX() + getWidth() / 2 - 30, getY() + getHeight() - 55, this, monsterArray, targetPos,
                isSpecial, stunTime);

        if (GameUtils.effectStage != null) {
            GameUtils.effectStage.addActor(tesla3Skill);
        }

        if (GameUtils.poolArray != null) {
            GameUtils.poolArray.add(tesla3Skill);
        }

        SoundManager.getInstance().playSoundPoolPass("launch1");
    }
}
