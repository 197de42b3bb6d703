/*
 * Builds a hunter hero on HeroActor that fires HunterSkill arrows as its normal attack and a timed
 * pattern of HnuterMasterSkill effects as its master skill. init loads 10 walking and 8 attacking
 * frames, and initHeroSkillPool reads the level values from heroSkillJson and registers both
 * effect pools once, under one key in GameUtils.skillPoolInfo. skillLaunch counts launches toward
 * a three-arrow spread. masterSkillReady stores the aim point, and masterSkillLaunch places 25
 * effects around it. skill2Data2 comes from the skill2 level entry and is handed to every
 * master-skill effect.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.HnuterMasterSkill;
import com.zalnerex.dh.game.defence.effect.HunterSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class HunterHero extends HeroActor {

    /**
     * Keeps 30 unless skill2's level key is something other than "0"; only masterSkillLaunch reads
     * it.
     */
    private int skill2Data2 = 30;

    private int skill3Data = 40; // 스킬 데미지
    /**
     * Both skill3 defaults are always replaced, since initHeroSkillPool reads skill3 with no level
     * check.
     */
    private int skill3Data2 = 1; // 스킬 슬로우 %


    @Override
    public void init(float x, float y, String filename, Array arr) {

        monsterArray = arr;

        mainInit(x, y, filename);

        TextureRegion[] temp = new TextureRegion[10];
        TextureAtlas findReg = Assets.manager.get("image/hero/" + filename + "/walk.atlas", TextureAtlas.class);

        for (int i = 0; i < temp.length; i++) {
            temp[i] = findReg.findRegion("Walk", i);
        }

        walkAnim = new Animation<TextureRegion>(moveDuration, temp);

        // 에니메이션 가져오기
        temp = new TextureRegion[8];
        findReg = Assets.manager.get("image/hero/" + filename + "/attack.atlas", TextureAtlas.class);

        for (int i = 0; i < temp.length; i++) {
            temp[i] = findReg.findRegion("Attack", i);
        }

        attackAnim = new Animation<TextureRegion>(attackDuration, temp);

    } // init

    @Override
    public void initHeroInfo(String heroName, DatabaseCursor userSkillData) {
        super.initHeroInfo(heroName, userSkillData);

    } // initHeroInfo

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();

        // Set after the base call, so it replaces any value that call left in place.
        heroAttackNum = 5;

        JsonValue jVal;

        if( !skill1.equals("0") ) {
            jVal = heroSkillJson.get("skill1").get("level").get(skill1);

            // skillPowerPer is added to the skill1 and skill2 values but not to the skill3 ones.
            skill1Data = jVal.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = jVal.getInt("data2");
        }

        if( !skill2.equals("0") ) {
            jVal = heroSkillJson.get("skill2").get("level").get(skill2);

            skill2Data = jVal.getInt("data") + skillPowerPer;
            skill2Data2 = jVal.getInt("data2");
            skillMp = jVal.getInt("mp");
        }

        jVal = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = jVal.getInt("data");
        skill3Data2 = jVal.getInt("data2");

        // Both pools sit behind the HunterSkill key, so the master pool is only ever registered
        // together with the arrow pool; Pool(3, 30) can keep all 25 effects of one master skill
        // once they are freed.
        if( GameUtils.skillPoolInfo.get("HunterSkill") == null ) {
            Pools.set(HunterSkill.class, new Pool<HunterSkill>(3, 20) {
                @Override
                protected HunterSkill newObject() {
                    GameUtils.Log("HunterSkill newObject");
                    return new HunterSkill();
                } // newObject
            });

            GameUtils.skillPoolInfo.put("HunterSkill", "HunterSkill");

            Pools.set(HnuterMasterSkill.class, new Pool<HnuterMasterSkill>(3, 30) {
                @Override
                protected HnuterMasterSkill newObject() {
                    GameUtils.Log("HnuterMasterSkill newObject");
                    return new HnuterMasterSkill();
                } // newObject
            });
        }

    } // initHeroSkillPool

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        heroAction(batch);

    }

    @Override
    public void skillLaunch() {

        boolean isStormOrb = false;

        int attackCnt = 1;

        // With baseAttackCntLaunch = 2 the counter goes 0→1→2, the third launch sees 2 >= 2,
        // becomes a burst and resets; skill1Data of 0 or less means no bursts.
        if( skill1Data > 0 ) {

            if( baseAttackCnt >= baseAttackCntLaunch) {
                isStormOrb = true;
                baseAttackCnt = 0;
            } else {
                baseAttackCnt++;
            }
        }

        if( isStormOrb ) { attackCnt = 3; } // 3발을 쏴야한다

        // The arrow origin is 7 right of and 15 below the hero's centre; the aim angle is measured
        // from here.
        float hX = getX() + getWidth()/2f + 7f;
        float hY = getY() + getHeight()/2f - 15f;

        float angle = MathUtils.atan2(touchPos.y - hY, touchPos.x - hX );

        for (int i = 0; i < attackCnt; i++) {

            // Each arrow's direction comes from the count, its index and the 0.09f step around the
            // touch angle; a burst gives three directions.
            float bulletAngle = GameUtils.skillAngle(attackCnt, i, angle, 0.09f);

            // Each arrow aims at a point Assets.WIDTH units away along its direction, so it aims
            // along the line through the touch point rather than at it.
            float initX = hX + (MathUtils.cos(bulletAngle) * Assets.WIDTH);
            float initY = hY + (MathUtils.sin(bulletAngle) * Assets.WIDTH);

            targetPos.set(initX, initY);

            HunterSkill ani = Pools.obtain(HunterSkill.class);
            ani.init(this, monsterArray, targetPos,  isStormOrb, skill3Data, skill3Data2);

            skillLaunch(ani);

            if( GameUtils.poolArray != null ) {
                GameUtils.poolArray.add(ani);
            }

        } // for - attackCnt 만큼

        // One sound per launch, picked by whether it was a burst.
        if( isStormOrb ) {
            SoundManager.getInstance().playSoundPoolPass("launch4");
        } else {
            SoundManager.getInstance().playSoundPoolPass("arrow");
        }

    } // launch

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);

        targetPos.set(x, y);

        stateActor = 'A';
        animationTime = 0f;
        isMasterSkill = true;

    } // masterskillready

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        // Every effect position is offset from this anchor, which sits 115 right of and 88 above
        // the stored aim point.
        float ax = targetPos.x + 115f;
        float ay = targetPos.y + 88f;

        // Thirteen points: four stepping right 30 apart from the anchor, four stepping left from
        // it (the anchor appears again at index 4), then five spaced 40 apart on a row 40 higher.
        float[] aX = { ax, ax + 30f, ax + 60f, ax + 90f,
                ax, ax - 30f, ax - 60f, ax - 90f,
                ax, ax - 40f, ax - 80f, ax + 40f, ax + 80f };
        float[] aY = { ay, ay, ay, ay,
                ay, ay, ay, ay,
                ay + 40f, ay + 40f, ay + 40f, ay + 40f, ay + 40f };
        float wait = 0f;

        for (int i = 0; i < aX.length; i++) {
            HnuterMasterSkill ms = Pools.obtain(HnuterMasterSkill.class);

            ms.init(this, monsterArray, aX[i], aY[i], skill2Data2, wait);

            if( GameUtils.effectStage != null ) GameUtils.effectStage.addActor(ms);
            if( GameUtils.poolArray != null ) {
                GameUtils.poolArray.add(ms);
            }

            // Index i gets a wait of i × 0.14, so the 13th effect gets 1.68.
            wait += 0.14f;
        }

        // One sound covers both patterns; the second loop plays none.
        SoundManager.getInstance().playSoundPoolPass("launch4");

        // Twelve more points: three above the anchor at +85 and +70, five spaced 40 apart on a row
        // 45 below, the anchor itself, and three lower points at -80 and -65.
        float[] bX = { ax, ax - 50f, ax + 50f,
                ax, ax - 40f, ax - 80f, ax + 40f, ax + 80f,
                ax, ax, ax - 50f, ax + 50f};
        float[] bY = { ay + 85f, ay + 70f, ay + 70f,
                ay - 45f, ay - 45f, ay - 45f, ay - 45f, ay - 45f,
                ay, ay - 80f, ay - 65f, ay - 65f };
        // Reset to 0, so the second pattern starts with the first; its step of 0.18 gives the 12th
        // effect a wait of 1.98.
        wait = 0f;

        for (int i = 0; i < bX.length; i++) {

            HnuterMasterSkill ms = Pools.obtain(HnuterMasterSkill.class);

            ms.init(this, monsterArray, bX[i], bY[i], skill2Data2, wait);

            if( GameUtils.effectStage != null ) GameUtils.effectStage.addActor(ms);
            if( GameUtils.poolArray != null ) {
                GameUtils.poolArray.add(ms);
            }

            wait += 0.18f;

        }

    } // MasterSkillLaunch
} // class
