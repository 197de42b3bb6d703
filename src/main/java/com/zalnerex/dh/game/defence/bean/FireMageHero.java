/*
 * Builds a fire mage hero on top of HeroActor. init loads its run and attack frames from texture
 * atlases, and initHeroSkillPool reads the skill values for the hero's current levels from
 * heroSkillJson and registers object pools for its effects. Each normal attack goes through
 * skillLaunch, which counts launches toward a three-shot burst and takes FireMageSkill projectiles
 * from the pool. The master skill takes two calls in order: masterSkillReady stores the aim point
 * and restarts the attack animation, then masterSkillLaunch puts a FireMageMasterSkill aimed at
 * that point onto the effect stage, along with the stageGroup given to the constructor.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.FireMage2Skill;
import com.zalnerex.dh.game.defence.effect.FireMageMasterSkill;
import com.zalnerex.dh.game.defence.effect.FireMageSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

// 화염계 마법

public class FireMageHero extends HeroActor {

    /**
     * These are defaults only until initHeroSkillPool runs; skill3 is read there with no level
     * check, so both skill3 fields are always replaced from the JSON.
     */
    private int skill3Data = 40; // skill 데미지
    private int skill3Data2 = 20; // skill 디버프확률

    /**
     * Replaced from the wakeSkill level entry only when isWakeSkill is set; otherwise this 5 stays
     * and is still passed to the master skill.
     */
    private int wakeSkillData = 5; // 운명 : 치명타 확률

    Group stageGroup;

    public FireMageHero (Group stageGroup){
        this.stageGroup = stageGroup;
    }

    @Override
    public void init(float x, float y, String filename, Array arr) {

        monsterArray = arr;

        mainInit(x, y, filename);

        TextureRegion[] temp = new TextureRegion[6];
        TextureAtlas findReg = Assets.manager.get("image/hero/" + filename + "/walk.atlas", TextureAtlas.class);

        for (int i = 0; i < temp.length; i++) {
            temp[i] = findReg.findRegion("Run", i);
        }

        // Assigned before the Animation is built because the constructor takes the frame time as a
        // float value; with six frames this gives a 0.72 walk cycle.
        moveDuration = 0.12f;
        walkAnim = new Animation<TextureRegion>(moveDuration, temp);

        // 에니메이션 가져오기

        temp = new TextureRegion[5];

        findReg = Assets.manager.get("image/hero/" + filename + "/attack.atlas", TextureAtlas.class);

        for (int i = 0; i < temp.length; i++) {
            temp[i] = findReg.findRegion("Attack-2", i);
        }

        attackAnim = new Animation<TextureRegion>(attackDuration, temp);

    } // init

    @Override
    public void initHeroInfo(String heroName, DatabaseCursor userSkillData) {
        super.initHeroInfo(heroName, userSkillData);

    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();

        // Set after the base call, so it replaces any value that call left in place.
        heroAttackNum = 3;

        JsonValue jVal;

        // A level key of "0" skips the lookup and leaves skill1Data and baseAttackCntLaunch as
        // they were; data2 sets how many plain launches come before a burst.
        if( !skill1.equals("0") ) { // 레벨이 활성화된 패시브는 0으로 설정 X
            jVal = heroSkillJson.get("skill1").get("level").get(skill1);

            // skillPowerPer is added to the skill1 and skill2 damage values but not to skill3Data.
            skill1Data = jVal.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = jVal.getInt("data2");
        }

        if( !skill2.equals("0") ) {
            jVal = heroSkillJson.get("skill2").get("level").get(skill2);

            skill2Data = jVal.getInt("data") + skillPowerPer;
            skillMp = jVal.getInt("mp");
        }

        // Damage and debuff chance come from the "skill3" level entry.
        jVal = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = jVal.getInt("data");
        skill3Data2 = jVal.getInt("data2");

        if( isWakeSkill ) {
            jVal = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill);
            wakeSkillData = jVal.getInt("data");
        }

        // Pools.set replaces the pool held for a class, so every call installs fresh pools;
        // Pool(4, 20) starts with room for 4 free objects and keeps at most 20 freed ones.
        Pools.set(FireMageMasterSkill.class, new Pool<FireMageMasterSkill>(4, 20 ) {
            @Override
            protected FireMageMasterSkill newObject() {
                GameUtils.Log("FireMageMasterSkill newObject()!!");
                return new FireMageMasterSkill();
            } // newObject
        });

        Pools.set(FireMageSkill.class, new Pool<FireMageSkill>(4, 20 ) {
            @Override
            protected FireMageSkill newObject() {
                GameUtils.Log("FireMageSkill newObject()!!");
                return new FireMageSkill();
            } // newObject
        });

        Pools.set(FireMage2Skill.class, new Pool<FireMage2Skill>(1, 3 ) {
            @Override
            protected FireMage2Skill newObject() {
                GameUtils.Log("FireMage2Skill newObject()!!");
                return new FireMage2Skill();
            } // newObject
        });

    } // initHeroSkillPool

    @Override
    public void setRectActor() {

        float x = getX() + getWidth()/2f - 30f;
        float y = getY() + getHeight()/2f - 30f;

        rectActor.setPosition(x, y);

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);
        heroAction(batch);

    }

    @Override
    public void skillLaunch() {
        super.skillLaunch();

        int attackCnt = 1;

        boolean isStormOrb = false;

        // Bursts only count once skill1Data is positive. With baseAttackCntLaunch = 4 the counter
        // goes 0→1→2→3→4 over four launches, the fifth sees 4 >= 4, fires three shots and resets
        // to 0, so every fifth launch is a burst.
        if( skill1Data > 0 ) {

            if( baseAttackCnt >= baseAttackCntLaunch) {
                isStormOrb = true;
                baseAttackCnt = 0;
                attackCnt = 3;
            } else {
                baseAttackCnt++;
            }
        }

        // The launch origin is 5 left of and 30 below the hero's centre; the aim angle and all
        // projectile targets are measured from here.
        float hX = getX() + getWidth()/2f - 5f;
        float hY = getY() + getHeight()/2f - 30f;

        float angle = MathUtils.atan2(touchPos.y - hY, touchPos.x - hX );

        for (int i = 0; i < attackCnt; i++) {

            // Each shot gets its own direction from the shot count, its index and the 0.085f step,
            // around the angle to the touch point.
            float bulletAngle = GameUtils.skillAngle(attackCnt, i, angle, 0.085f);

            // The target is the point Assets.WIDTH units from the origin along the shot's
            // direction, so the shot aims along the line through the touch point, not at it.
            float initX = hX + (MathUtils.cos(bulletAngle) * Assets.WIDTH);
            float initY = hY + (MathUtils.sin(bulletAngle) * Assets.WIDTH);

            targetPos.set(initX, initY);

            FireMageSkill ani = Pools.obtain(FireMageSkill.class);
            ani.init(this, monsterArray, targetPos, isStormOrb, skill3Data, skill3Data2);

            skillLaunch(ani);

            if( GameUtils.poolArray != null ) {
                GameUtils.poolArray.add(ani);
            }

        } // for - attackCnt 만큼

        // Played once per launch, whether one shot or three were fired.
        SoundManager.getInstance().playSoundPoolPass("launch1");

    } // launch

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);

        targetPos.set(x, y);

        // Resetting animationTime to 0 makes the attack frames start from the first one for the
        // master skill.
        stateActor = 'A';
        animationTime = 0f;
        isMasterSkill = true;

    } // masterskillready

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        // targetPos is also overwritten for each shot in skillLaunch, so this aims at the
        // masterSkillReady point only if no normal launch ran in between.
        FireMageMasterSkill ani = Pools.obtain(FireMageMasterSkill.class);
        ani.init(this, monsterArray, targetPos, stageGroup, skill3Data2, wakeSkillData);

        // The effect goes straight onto the effect stage instead of through skillLaunch(ani); it
        // is not shown at all while effectStage is null.
        if( GameUtils.effectStage != null ) GameUtils.effectStage.addActor(ani);

        if( GameUtils.poolArray != null ) {
            GameUtils.poolArray.add(ani);
        }

        SoundManager.getInstance().playMasterSkillSound("launch9");

    } // MasterSkillLaunch
} // class
