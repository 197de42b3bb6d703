/*
 * Fires pooled magma projectiles at monsters anywhere across the screen width. draw picks a target
 * and aims the barrel through targetRotation. heroAttack watches the attack animation and calls
 * skillLaunch once per cycle. skillLaunch takes a MagmaSkillEffect from a pool shared by all magma
 * towers and passes it the target point, the slow time and whether this shot is the boosted one.
 * initHeroSkillPool must run before any launch so the pool and skill data exist.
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
import com.zalnerex.dh.game.defence.effect.tower.MagmaSkillEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MagmaTower extends HeroActor {

    float slowTime = 0.5f;

    public MagmaTower() {
        heroType = 'T';
        isTower = true;
    }

    @Override
    public void initHeroInfo(String heroNames, DatabaseCursor cursor) {
        super.initHeroInfo(heroNames, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        // Reads the entry for the current skill1 level: data becomes skill1Data, and data2
        // replaces the 0.5 s default of slowTime.
        JsonValue jsonValue = heroSkillJson.get("skill1").get("level").get(skill1);
        skill1Data = jsonValue.getInt("data");
        slowTime = jsonValue.getFloat("data2");
        // The skillPoolInfo key lets the pool register only once, so every magma tower draws from
        // the same pool. The pool starts with room for 3 and keeps at most 6 free effects.
        if (GameUtils.skillPoolInfo.get("MagmaSkillEffect") == null) {
            Pools.set(MagmaSkillEffect.class, new Pool<MagmaSkillEffect>(3, 6) {
                @Override
                protected MagmaSkillEffect newObject() {
                    GameUtils.Log("MagmaSkillEffect newObject");
                    return new MagmaSkillEffect();
                }
            });
            GameUtils.skillPoolInfo.put("MagmaSkillEffect", "MagmaSkillEffect");
        }
        attackRange = Assets.WIDTH;

        if (!skill5.equals("0")) {
            baseAttackCntLaunch = heroSkillJson.get("skill5").get("level").get(skill5).getInt("data");
        }
    }

    public void init(float x, float y, String name, Array<MonsterActor> monsters) {
        this.monsterArray = monsters;
        isTower = true;
        mainInit(x, y, name);
        setOrigin(1);
        stateActor = 'I';
    }

    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // After 1.5 s in the idle state the barrel swings back to its rest angle.
        if (stateActor == 'I' && idleTime >= 1.5f) {
            setRotation(0);
        }

        if (isReadyAttack && !isAttack && monsterArray != null && monsterArray.size > 0 && !GameUtils.isPause) {
            monsterShuffle();
            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monster = monsterArray.get(i);
                if (GameUtils.isAttack(monster)) {
                    isReadyAttack = false;
                    stateActor = 'A';
                    animationTime = 0;
                    Rectangle rect = monster.getMonsterRect();
                    // Aims at the monster's centre, shifted 20 units lower.
                    targetRotation(rect.x + rect.width / 2, rect.y + rect.height / 2 - 20);
                    break;
                }
            }
        }
    }

    @Override
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);
        float cX = getX() + getOriginX();
        float cY = getY() + getOriginY();

        // Takes touchPos as left by super.targetRotation and makes it relative to the tower's
        // pivot. angle() gives 0 to 360 degrees, and subtracting 360 gives the same heading as a
        // negative value.
        targetPos.set(touchPos.x - cX, touchPos.y - cY);
        // 调整塔炮口方向
        setRotation(targetPos.angle() - 360);
    }

    @Override
    public void heroAttack(Batch batch, float parentAlpha) {
        if (attackAnim.isAnimationFinished(animationTime)) {
            isHeroAttack = false;
            attackFinish();
        } else {
            int index = attackAnim.getKeyFrameIndex(animationTime);
            // isHeroAttack is the once-per-animation guard: skillLaunch sets it at frame 4, and it
            // is cleared when the animation finishes.
            if (index >= 4 && !isHeroAttack) {
                skillLaunch();
            }
        }
    }

    @Override
    public void skillLaunch() {
        isHeroAttack = true;
        boolean isSkill5 = false;
        // Skill5 counter: with baseAttackCntLaunch 3 and a count starting at 0, launches 1 to 3
        // raise the count to 3. Launch 4 resets it and fires the boosted shot, so every fourth
        // shot is boosted. A value of 0 turns this off.
        if (baseAttackCntLaunch > 0) {
            if (baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                isSkill5 = true;
            } else {
                baseAttackCnt++;
            }
        }

        // targetPos is reused: it switches from the pivot-relative vector to the absolute aim
        // point before being passed to the effect.
        targetPos.set(touchPos.x, touchPos.y);
        MagmaSkillEffect skill = Pools.obtain(MagmaSkillEffect.class);
        skill.init(getX() + getWidth() / 2, getY() + getHeight() / 2 - 6, this, monsterArray, targetPos, slowTime, isSkill5);
        // The effect is added to the stage and to the pool list only when those exist.
        if (GameUtils.effectStage != null) {
            GameUtils.effectStage.addActor(skill);
        }
        if (GameUtils.poolArray != null) {
            GameUtils.poolArray.add(skill);
        }
        SoundManager.getInstance().playSoundPoolPass("launch1");
    }
}
