/*
 * Launches pooled Tesla0Skill effects at monsters inside a circle around the tower.
 * initHeroSkillPool adds the skill4 bonus to attackRange and creates circleRange, and init then
 * centres that circle on the tower. draw picks a shuffled monster overlapping the circle and aims
 * with offsets. heroAttack calls skillLaunch once at attack frame 6, which places the effect near
 * the top of the tower. Calling init before initHeroSkillPool fails because circleRange is still
 * null.
 */
package com.zalnerex.dh.game.defence.bean.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.tower.Tesla0Skill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Tesla0Tower extends HeroActor {

    /**
     * Stays null until initHeroSkillPool runs.
     */
    public Circle circleRange = null;

    public Tesla0Tower() {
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

        if (GameUtils.skillPoolInfo.get("Tesla0Skill") == null) {
            Pools.set(Tesla0Skill.class, new Pool<Tesla0Skill>(3, 8) {
                @Override
                protected Tesla0Skill newObject() {
                    GameUtils.Log("Tesla0Skill newObject");
                    return new Tesla0Skill();
                }
            });
            GameUtils.skillPoolInfo.put("Tesla0Skill", "Tesla0Skill");
        }

        if (!skill4.equals("0")) {
            int dataAdd = heroSkillJson.get("skill4").get("level").get(skill4).getInt("data");
            // The bonus adds to the inherited attackRange before circleRange is built; for
            // example, a base of 300 with data 50 gives 350.
            attackRange += dataAdd;
        }
        circleRange = new Circle();
    }

    public void init(float x, float y, String name, Array<MonsterActor> monsters) {
        this.monsterArray = monsters;
        isTower = true;
        mainInit(x, y, name);
        stateActor = 'I';
        // The radius is attackRange including any skill4 bonus, and the centre depends on the
        // position set by mainInit.
        circleRange.set(getX() + getWidth() / 2, getY() + getHeight() / 2, attackRange);
    }

    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (isReadyAttack && !isAttack && monsterArray != null && monsterArray.size > 0 && !GameUtils.isPause) {
            monsterShuffle();
            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monster = monsterArray.get(i);
                if (GameUtils.isAttack(monster) && Intersector.overlaps(circleRange, monster.getMonsterRect())) {
                    isReadyAttack = false;
                    stateActor = 'A';
                    animationTime = 0;
                    Rectangle rect = monster.getMonsterRect();
                    // Aim x is the rect centre minus 25. It moves 100 further left for moving
                    // monsters not of attack type 'B' at x 250 or more. For example, rect x 500
                    // with width 50 gives 500, then 400.
                    float targetX = rect.x + rect.width / 2 - 25;
                    if (monster.isMoveType() && monster.attackType != 'B' && monster.getX() >= 250) {
                        targetX -= 100;
                    }
                    // Aim x for goblin targets is nudged 10 right; aim y is always the rect centre
                    // minus 25.
                    if (monster.getName().startsWith("goblin")) {
                        targetRotation(targetX + 10, rect.y + rect.height / 2 - 25);
                    } else {
                        targetRotation(targetX, rect.y + rect.height / 2 - 25);
                    }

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
        // No rotation is applied here; the tower only records the pivot-relative vector, which
        // skillLaunch later overwrites.
        targetPos.set(touchPos.x - cX, touchPos.y - cY);
    }

    @Override
    public void heroAttack(Batch batch, float parentAlpha) {
        if (attackAnim.isAnimationFinished(animationTime)) {
            isHeroAttack = false;
            attackFinish();
        } else {
            int index = attackAnim.getKeyFrameIndex(animationTime);
            // isHeroAttack limits this to one effect per animation cycle; it is cleared when the
            // animation finishes.
            if (index >= 6 && !isHeroAttack) {
                skillLaunch();
            }
        }
    }

    @Override
    public void skillLaunch() {
        isHeroAttack = true;

        targetPos.set(touchPos.x, touchPos.y);
        Tesla0Skill skill = Pools.obtain(Tesla0Skill.class);
        // The effect starts 20 left of the tower's horizontal centre and 33 below its top edge.
        skill.init(getX() + getWidth() / 2 - 20, getY() + getHeight() - 33, this, monsterArray, targetPos);
        if (GameUtils.effectStage != null) {
            GameUtils.effectStage.addActor(skill);
        }
        if (GameUtils.poolArray != null) {
            GameUtils.poolArray.add(skill);
        }
        SoundManager.getInstance().playSoundPoolPass("launch1");
    }
}
