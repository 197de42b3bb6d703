/*
 * A tower that fires pooled BallistaSkillEffect bolts across the whole screen. On each draw while
 * ready and not attacking, it takes the first monster in list order that passes
 * GameUtils.isAttack, enters attack state 'A' and turns toward that monster's centre. heroAttack
 * then launches at key frame 4. If skill4 has a level other than "0", every few shots fire two
 * bolts in a fan instead of one. Each bolt aims at a point one Assets.WIDTH away along the aim
 * angle.
 */
package com.zalnerex.dh.game.defence.bean.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.tower.BallistaSkillEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BallistaTower extends HeroActor {

    public BallistaTower() {
        heroType = 'T';
        isTower = true;
    }


    @Override
    public void initHeroInfo(String heroName, DatabaseCursor c){
        super.initHeroInfo(heroName, c);




    }

    @Override
    public void initHeroSkillPool(){
        super.initHeroSkillPool();
        // The registry check keeps Pools.set from running again for later towers. Pool(3, 8)
        // starts with capacity 3 and keeps up to 8 free effects.
        if (GameUtils.skillPoolInfo.get("BallistaSkillEffect") == null) {
            Pools.set(BallistaSkillEffect.class, new Pool<BallistaSkillEffect>(3, 8) {
                @Override
                protected BallistaSkillEffect newObject() {
                    GameUtils.Log("BallistaSkillEffect newObject");
                    return new BallistaSkillEffect();
                }
            });
            GameUtils.skillPoolInfo.put("BallistaSkillEffect", "BallistaSkillEffect");
        }

        // Range covers the screen width. draw applies no distance check of its own, only
        // GameUtils.isAttack.
        attackRange = Assets.WIDTH;


        // When skill4 is "0" the lookup is skipped and baseAttackCntLaunch keeps its current
        // value, so the double shot stays off while that value is 0.
        if (!skill4.equals("0")){
            baseAttackCntLaunch = heroSkillJson.get("skill4").get("level").get(skill4).getInt("data");
        }


    }


    @Override
    public void init(float px, float py, String heroName, Array<MonsterActor> monsters) {
        monsterArray = monsters;
        isTower = true;
        mainInit(px, py, heroName);
        // Alignment 1 is Align.center, so the tower rotates about its middle.
        setOrigin(1);
        stateActor = 'I';

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // After 1.5 seconds idle, the tower swings back to its resting angle.
        if (stateActor == 'I'){
            if (idleTime >= 1.5f){
                this.setRotation(0);
            }
        }

        // The search runs only between attacks. isReadyAttack is cleared below, so it must be set
        // again elsewhere before the next shot.
        if (!isReadyAttack || isAttack || monsterArray == null || monsterArray.size <= 0 || GameUtils.isPause) return;

        for (int i = 0; i < monsterArray.size; i++) {
            MonsterActor monster = monsterArray.get(i);
            if (GameUtils.isAttack(monster)) {
                isReadyAttack = false;
                stateActor = 'A';
                animationTime = 0;
                Rectangle monsterRect = monster.getMonsterRect();
                targetRotation(monsterRect.x + monsterRect.width / 2, monsterRect.y + monsterRect.height / 2);
                return;
            }
        }
    }
    public void targetRotation(float x, float y) {
        super.targetRotation(x,y);

        // Turns the aim point into a vector from the rotation origin. angle() gives degrees in 0
        // to 360, so subtracting 360 yields the same heading as a negative value. Example: a
        // target straight above gives 90, so the rotation is -270. targetPos is scratch space here
        // and is overwritten in skillLaunch.
        float cx = getX() + getOriginX();
        float cy = getY() + getOriginY();
        targetPos.set(touchPos.x - cx, touchPos.y - cy);
        setRotation(targetPos.angle() - 360);
    }

    public void heroAttack(Batch batch, float delta){
        if (attackAnim.isAnimationFinished(animationTime)) {
            isHeroAttack = false;
            attackFinish();
            // 攻击动画完成
        } else if (attackAnim.getKeyFrameIndex(animationTime) >= 4) {
            if (!isHeroAttack) {
                skillLaunch();
            }
        }
    }
    @Override
    public void skillLaunch() {
        isHeroAttack = true;

        // Example with baseAttackCntLaunch 3 and the counter at 0: three single shots raise the
        // counter to 3, then the fourth shot resets it and fires two bolts.
        int fans = 1;
        if (baseAttackCntLaunch > 0) {
            if (baseAttackCnt >= baseAttackCntLaunch){
                baseAttackCnt = 0;
                fans = 2;
            } else {
                baseAttackCnt++;
            }
        }

        float cx = getX() + getWidth() / 2;
        float cy = getY() + getHeight() / 2;
        // The centre angle is in radians, measured from the tower centre to the aim point.
        // skillAngle derives each bolt's angle from the bolt count, the bolt index and 0.03.
        float atan = MathUtils.atan2(touchPos.y - cy, touchPos.x - cx);
        for (int i = 0; i < fans; i++) {
            float angle = GameUtils.skillAngle(fans, i, atan,0.03f);
            float posx = MathUtils.cos(angle) * Assets.WIDTH + cx;
            float posy = MathUtils.sin(angle) * Assets.WIDTH + cy;

            targetPos.set(posx, posy);
            BallistaSkillEffect bse = Pools.obtain(BallistaSkillEffect.class);
            bse.init(getX() + getWidth() / 2, getY() + getHeight() / 2, this, monsterArray, targetPos);
            if (GameUtils.effectStage != null) {GameUtils.effectStage.addActor(bse);}
            if (GameUtils.poolArray != null) {GameUtils.poolArray.add(bse);}
        }


        // One sound plays per launch, whether it fires one bolt or two.
        SoundManager.getInstance().playSoundPoolPass("arrow");
    }

}
