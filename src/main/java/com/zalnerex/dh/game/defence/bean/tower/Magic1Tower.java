/*
 * A tower that casts a pooled Magic1Skill at a chosen monster's position, using its idle animation
 * as the attack animation. initHeroSkillPool reads skill1Data and the auto-attack cooldown from
 * the skill1 level. On each unpaused draw while ready, it shuffles the monsters, stores the centre
 * of the first attackable one in touchPos and enters attack state 'A'. drawStateActorAttack then
 * plays idleAnim, and heroAttack launches the skill once from frame 6, passing touchPos as the
 * target. No code in this class sets a rotation.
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
import com.zalnerex.dh.game.defence.effect.tower.Magic1Skill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Magic1Tower extends HeroActor {


    public Magic1Tower(){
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

        if (GameUtils.skillPoolInfo.get("Magic1Skill") == null) {
            // Pools.set is guarded by the registry so a later tower cannot replace the shared
            // pool. Pool(1, 5) keeps at most 5 free effects.
            Pools.set(Magic1Skill.class, new Pool<Magic1Skill>(1, 5) {
                @Override
                protected Magic1Skill newObject() {
                    GameUtils.Log("Magic1Skill newObject()!!");
                    return new Magic1Skill();
                }
            });
            GameUtils.skillPoolInfo.put("Magic1Skill", "Magic1Skill");
        }

        JsonValue jsob = heroSkillJson.get("skill1").get("level").get(skill1);
        skill1Data = jsob.getInt("data");
        // The loaded cooldown is stored twice: orgAttackAutoCooldownTime keeps the value read from
        // the level, and attackAutoCooldownTime starts equal to it as the working copy.
        orgAttackAutoCooldownTime = jsob.getFloat("data2");
        attackAutoCooldownTime = orgAttackAutoCooldownTime;


    }

    @Override
    public void init(float px, float py, String heroName, Array<MonsterActor> monsters) {
        this.monsterArray = monsters;
        isTower = true;
        mainInit(px, py, heroName);
        setOrigin(1);
        stateActor = 'I';
        // Set after mainInit, so any range assigned there is replaced by the fixed 1400.
        attackRange = 1400;


    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Pause is checked before anything else, so no target is chosen while paused.
        if (GameUtils.isPause) return;
        if (!isReadyAttack || isAttack || monsterArray == null || monsterArray.size <= 0) return;

        monsterShuffle();

        for (int i = 0; i < monsterArray.size; i++) {
            MonsterActor monster = monsterArray.get(i);
            if (GameUtils.isAttack(monster)) {
                isReadyAttack = false;
                stateActor = 'A';
                animationTime = 0;
                idleTime = 0;
                Rectangle monsterRect = monster.getMonsterRect();
                // Writes the aim point directly instead of calling targetRotation, so the tower
                // never turns toward the target.
                touchPos.set(monsterRect.x + monsterRect.width / 2, monsterRect.y + monsterRect.height / 2);
                break;
            }
        }

    }

    @Override
    public void drawStateActorAttack(Batch batch, float delta) {
        idleTime = 0f;
        isAttack = true;
        heroAttack(batch, delta);
        if (!GameUtils.isIdle) {
            // The attack state draws idleAnim. When isWay is false it flips the frame leftward
            // from getX() + getWidth().
            batch.draw(idleAnim.getKeyFrame(animationTime, true), (isWay) ? getX() : getX() + getWidth(), getY(), getOriginX(), getOriginY()
                    , (isWay) ? getWidth() : -getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
    }


    public void targetRotation(float monsterX, float monsterY) {
        super.targetRotation(monsterX, monsterY);
        float cx = getX() + getOriginX();
        float cy = getY() + getOriginY();
        // Computes the aim vector from the origin but, unlike the other towers, never passes it to
        // setRotation.
        targetPos.set(touchPos.x - cx, touchPos.y - cy);
    }


    @Override
    public void heroAttack(Batch batch, float delta){

        // The skill fires once per animation from key frame 6. isHeroAttack is cleared when the
        // idle animation finishes, ready for the next cast.
        if (idleAnim.isAnimationFinished(animationTime)) {
            isHeroAttack = false;
            attackFinish();
        } else {
            if (idleAnim.getKeyFrameIndex(animationTime) >= 6) {
                if (!isHeroAttack) {
                    // 攻击的那帧
                    skillLaunch();
                }
            }
        }
    }



    @Override
    public void skillLaunch() {
        super.skillLaunch();

        // Setting the flag here keeps heroAttack from launching again on later frames of the same
        // animation.
        isHeroAttack = true;
        Magic1Skill effect = Pools.obtain(Magic1Skill.class);
        effect.init(this, monsterArray, touchPos);
        if (GameUtils.effectStage != null){GameUtils.effectStage.addActor(effect);}
        if (GameUtils.poolArray != null){GameUtils.poolArray.add(effect);}
        SoundManager.getInstance().playSoundPoolPass("launch10");
    }

}
