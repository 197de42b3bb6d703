/*
 * Drives a tower that fires pooled Tesla1Skill bolts across the screen toward the first attackable
 * monster. initHeroSkillPool reads skill levels from heroSkillJson and registers the shared bolt
 * pool once. draw polls monsterArray while the tower is ready, then switches to the attack state
 * and aims. heroAttack calls skillLaunch once per attack animation when the configured keyframe is
 * reached, and when skill5 is learned some attacks fire two bolts instead of one.
 */
package com.zalnerex.dh.game.defence.bean.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.tower.Tesla1Skill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Tesla1Tower extends HeroActor {
    /**
     * Duration handed to each Tesla1Skill; it is 0.5 until initHeroSkillPool replaces it with the
     * skill1 level's data2 value.
     */
    private float iceTime;

    public Tesla1Tower() {
        this.iceTime = 0.5f;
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
        // Keyframe index at or after which heroAttack fires skillLaunch.
        heroAttackNum = 5;

        // skill1 is the key into the skill1 level table; that entry's data and data2 give
        // skill1Data and iceTime.
        JsonValue skill1Json = heroSkillJson.get("skill1").get("level").get(skill1);
        skill1Data = skill1Json.getInt("data");
        iceTime = skill1Json.getFloat("data2");

        // The pool is registered once, keyed in skillPoolInfo, so later towers of this type reuse
        // it instead of replacing it; it starts with capacity 1 and keeps at most 5 free bolts.
        if (GameUtils.skillPoolInfo.get("Tesla1Skill") == null) {
            Pools.set(Tesla1Skill.class, new Pool<Tesla1Skill>(1, 5) {
                @Override
                protected Tesla1Skill newObject() {
                    GameUtils.Log("Tesla1Skill newObject");
                    return new Tesla1Skill();
                }
            });

            GameUtils.skillPoolInfo.put("Tesla1Skill", "Tesla1Skill");
        }

        // Range is a full screen width, the same distance each bolt travels in skillLaunch.
        attackRange = Assets.WIDTH;

        // A skill5 level of "0" leaves baseAttackCntLaunch untouched; otherwise its data sets how
        // many single-bolt attacks pass before a double one.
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

        // 'I' is the idle state; draw switches it to 'A' when a target is found.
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

                        // Clearing isReadyAttack stops rescanning until it is set again, and
                        // resetting animationTime restarts the attack animation from its first
                        // frame.
                        isReadyAttack = false;
                        stateActor = 'A';
                        animationTime = 0;
                        Rectangle mRect = monsterActor.getMonsterRect();
                        targetRotation(mRect.x + mRect.width / 2, mRect.y + mRect.height / 2);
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

        // targetPos becomes the offset of touchPos from the actor's origin point, read after the
        // superclass call.
        targetPos.set(touchPos.x - atX, touchPos.y - atY);
    }

    @Override
    public void heroAttack(Batch batch, float delta) {
        // isHeroAttack is set by skillLaunch and cleared only here at animation end, so bolts
        // launch once per attack cycle.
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

        int number = 1;
        // With baseAttackCntLaunch 3, attacks one to three raise baseAttackCnt to 3 and fire one
        // bolt; the fourth finds 3 >= 3, resets it to 0 and fires two.
        if (baseAttackCntLaunch > 0) {
            if (baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                number = 2; // 发射次数，最多两次
            } else {
                baseAttackCnt++;
            }
        }

        float atX = getX() + getWidth() / 2;
        float atY = getY() + getHeight() / 2;
        float partAngle = 0.047f;

        // Angle from the tower centre to the aimed point; with dis at 0, each bolt's end point
        // lies Assets.WIDTH away along its angle.
        float oldAngle = MathUtils.atan2(touchPos.y - atY, touchPos.x - atX);
        float dis = 0;
        float r = Assets.WIDTH + dis;
        for (int i = 0; i < number; i++) {
            // GameUtils.skillAngle derives the i-th bolt's angle from the bolt count, the base
            // angle and the 0.047 radian spacing.
            float newAngle = GameUtils.skillAngle(number, i, oldAngle, partAngle);

            float x = MathUtils.cos(newAngle) * r + atX;
            float y = MathUtils.sin(newAngle) * r + atY;

            targetPos.set(x, y);

            Tesla1Skill tesla1Skill = Pools.obtain(Tesla1Skill.class);
            // Bolts start 10 left of the horizontal centre and 35 below the top edge, and carry
            // the monster list and iceTime.
            tesla1Skill.init(getX() + getWidth() / 2 - 10, getY() + getHeight() - 35, this, monsterArray, targetPos, iceTime);

            if (GameUtils.effectStage != null) {
                GameUtils.effectStage.addActor(tesla1Skill);
            }

            if (GameUtils.poolArray != null) {
                GameUtils.poolArray.add(tesla1Skill);
            }
        }

        SoundManager.getInstance().playSoundPoolPass("launch1");
    }
}
