/*
 * Lobs pooled mortar shells at monsters outside a circle around the tower. init fixes circleRange
 * at the tower centre with radius attackRange. draw takes the first monster in array order that is
 * alive, visible, not at the right edge and not touching that circle, then aims with an offset.
 * heroAttack calls skillLaunch once at attack frame 6, which takes a MortarSkillEffect from a
 * shared pool and passes it skill2Data and skill2DataAdd.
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
import com.zalnerex.dh.game.defence.effect.tower.MortarSkillEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MortarTower extends HeroActor {

    /**
     * Dead zone: a monster whose rect overlaps this circle is never chosen as a target.
     */
    public Circle circleRange = new Circle();
    /**
     * Extra value from skill4 passed to each shell; it stays 0 when skill4 is "0".
     */
    public int skill2DataAdd = 0;

    public MortarTower() {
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

        if (GameUtils.skillPoolInfo.get("MortarSkillEffect") == null) {
            // Registered once across all mortar towers via skillPoolInfo; at most 3 free shells
            // are kept.
            Pools.set(MortarSkillEffect.class, new Pool<MortarSkillEffect>(1, 3) {
                @Override
                protected MortarSkillEffect newObject() {
                    GameUtils.Log("MortarSkillEffect newObject");
                    return new MortarSkillEffect();
                }
            });
            GameUtils.skillPoolInfo.put("MortarSkillEffect", "MortarSkillEffect");
        }
        // Fixed values set after the base setup; attackRange must be final before init builds
        // circleRange from it.
        skill2Data = 100;
        attackRange = 600;

        if (!skill4.equals("0")) {
            skill2DataAdd = heroSkillJson.get("skill4").get("level").get(skill4).getInt("data");
        }
    }

    public void init(float x, float y, String name, Array<MonsterActor> monsters) {
        this.monsterArray = monsters;
        isTower = true;
        mainInit(x, y, name);
        setOrigin(1);
        stateActor = 'I';
        // The centre uses the position set by mainInit, so this line must follow it. For example,
        // a 100×100 tower at (200, 300) gives a circle at (250, 350) with radius 600.
        circleRange.set(getX() + getWidth() / 2, getY() + getHeight() / 2, attackRange);
    }

    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (stateActor == 'I' && idleTime >= 1.5f) {
            setRotation(0);
        }

        // There is no shuffle here, so the earliest eligible monster in the array is taken.
        if (isReadyAttack && !isAttack && monsterArray != null && monsterArray.size > 0 && !GameUtils.isPause) {
            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monster = monsterArray.get(i);
                if (monster.die || monster.isHide || monster.getX() > Assets.WIDTH - 20 ||
                        Intersector.overlaps(circleRange, monster.getMonsterRect())) {
                    continue;
                }
                isReadyAttack = false;
                stateActor = 'A';
                animationTime = 0;
                Rectangle rect = monster.getMonsterRect();
                float targetX = rect.x;
                // The aim point is the rect's lower-left corner, 5 units lower. It shifts 90 left
                // for moving monsters or 50 right for the dragonBoss.
                if (monster.isMoveType()) {
                    targetX -= 90;
                } else if (monster.getName().equals("dragonBoss")) {
                    targetX += 50;
                }
                targetRotation(targetX, rect.y - 5);
                break;
            }
        }
    }

    @Override
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);
        float cX = getX() + getOriginX();
        float cY = getY() + getOriginY();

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
            // isHeroAttack limits this to one shell per animation; it is cleared when the
            // animation ends.
            if (index >= 6 && !isHeroAttack) {
                skillLaunch();
            }
        }
    }

    @Override
    public void skillLaunch() {
        isHeroAttack = true;

        // Switches targetPos from the pivot-relative aim vector to the absolute target point.
        targetPos.set(touchPos.x, touchPos.y);
        MortarSkillEffect skill = Pools.obtain(MortarSkillEffect.class);
        skill.init(getX() + getWidth() / 2, getY() + getHeight() / 2, this, monsterArray, targetPos, skill2Data, skill2DataAdd);
        if (GameUtils.effectStage != null) {
            GameUtils.effectStage.addActor(skill);
        }
        if (GameUtils.poolArray != null) {
            GameUtils.poolArray.add(skill);
        }
        SoundManager.getInstance().playSoundPoolPass("launch1");
    }
}
