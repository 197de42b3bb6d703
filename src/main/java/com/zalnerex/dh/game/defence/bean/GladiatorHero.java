/*
 * Builds a gladiator hero on HeroActor whose attacks all use GladiatorSkill effects from one
 * shared pool. init loads 18 running and 12 attacking frames, and initHeroSkillPool takes the
 * skill values for the current levels from heroSkillJson and registers the pool just once.
 * skillLaunch counts launches toward a burst, and when the hero is awakened a burst can roll into
 * the same effect the master skill fires. masterSkillReady switches to the attack state, and
 * masterSkillLaunch puts the effect on the effect stage aimed at touchPos.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.GladiatorSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class GladiatorHero extends HeroActor {

    private int skill3Data = 1; // skill 데미지
    private int skill3Data2 = 20; // skill 디버프 확률

    /**
     * Holds the JSON integer divided by 10, so a data of 25 becomes 2.5; the 2f default stays
     * unless isWakeSkill is set.
     */
    private float wakeSkillData = 2f; // 추가타 확률 %

    @Override
    public void init(float x, float y, String filename, Array arr) {

        monsterArray = arr;

        mainInit(x, y, filename);

        TextureRegion[] temp = new TextureRegion[18];
        TextureAtlas findReg = Assets.manager.get("image/hero/" + filename + "/walk.atlas", TextureAtlas.class);

        for (int i = 0; i < temp.length; i++) {
            temp[i] = findReg.findRegion("Running", i);
        }

        // moveDuration is not set here, so the walk animation uses the frame time HeroActor
        // already holds.
        walkAnim = new Animation<TextureRegion>(moveDuration, temp);

        // 에니메이션 가져오기
        temp = new TextureRegion[12];
        findReg = Assets.manager.get("image/hero/" + filename + "/attack.atlas", TextureAtlas.class);

        for (int i = 0; i < temp.length; i++) {
            temp[i] = findReg.findRegion("Attacking", i);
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
        heroAttackNum = 8;

        JsonValue jVal;

        // A level key of "0" skips the lookup, leaving skill1Data and baseAttackCntLaunch
        // unchanged; data2 is the number of plain launches before a burst.
        if( !skill1.equals("0") ) {
            jVal = heroSkillJson.get("skill1").get("level").get(skill1);

            skill1Data = jVal.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = jVal.getInt("data2");
        }

        if( !skill2.equals("0") ) {
            jVal = heroSkillJson.get("skill2").get("level").get(skill2);

            skill2Data = jVal.getInt("data") + skillPowerPer;
            skillMp = jVal.getInt("mp");
        }

        // Read with no level check, so the 1 and 20 defaults are always replaced.
        jVal = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = jVal.getInt("data");
        skill3Data2 = jVal.getInt("data2");

        if( isWakeSkill ) {
            jVal = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill);
            // Dividing by 10f keeps fractions: an integer 25 gives 2.5 rather than 2.
            wakeSkillData = (jVal.getInt("data")/10f);

        }

        // The skillPoolInfo entry marks that the pool is registered, so later gladiators reuse it;
        // Pool(3, 15) keeps at most 15 freed effects.
        if( GameUtils.skillPoolInfo.get("GladiatorSkill") == null ) {
            Pools.set(GladiatorSkill.class, new Pool<GladiatorSkill>(3, 15) {
                @Override
                protected GladiatorSkill newObject() {
                    GameUtils.Log("GladiatorSkill newObject");
                    return new GladiatorSkill();
                } // newObject
            });

            GameUtils.skillPoolInfo.put("GladiatorSkill", "GladiatorSkill");
        }


    }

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

        boolean isStormOrb = false;
        // With baseAttackCntLaunch = 3 the counter climbs 0→1→2→3 over three launches, the fourth
        // sees 3 >= 3, becomes a burst and resets to 0; no bursts occur while skill1Data is 0 or
        // less.
        if( skill1Data > 0 ) {

            if( baseAttackCnt >= baseAttackCntLaunch) {

                isStormOrb = true;
                baseAttackCnt = 0;
            } else {
                baseAttackCnt++;
            }
        }

        if( isStormOrb ) {

            // Because of the short-circuit, no chance roll happens unless the hero is awakened. A
            // won roll replaces the burst with the master-skill form (final flag true), added
            // straight to the effect stage with the master sound.
            if( isWakeSkill && GameUtils.getPercentageFloat(wakeSkillData) ) {
                GladiatorSkill ani = Pools.obtain(GladiatorSkill.class);
                ani.init(this, monsterArray, touchPos, false, true, skill3Data, skill3Data2);

                if( GameUtils.effectStage != null ) GameUtils.effectStage.addActor(ani);

                if( GameUtils.poolArray != null ) {
                    GameUtils.poolArray.add(ani);
                }

                SoundManager.getInstance().playMasterSkillSound("launch8");

            } else { // 추가타를 못 얻었을 때만
                // Burst without the awakened roll: the same effect with the burst flag set,
                // launched through skillLaunch(ani).
                GladiatorSkill ani = Pools.obtain(GladiatorSkill.class);
                ani.init(this, monsterArray, touchPos, isStormOrb, false, skill3Data, skill3Data2);

                skillLaunch(ani);

                if( GameUtils.poolArray != null ) {
                    GameUtils.poolArray.add(ani);
                }

                SoundManager.getInstance().playSoundPoolPass("arrow");
            }

        } else {
            // isStormOrb is always false on this branch, so this is the plain attack.
            GladiatorSkill ani = Pools.obtain(GladiatorSkill.class);
            ani.init(this, monsterArray, touchPos, isStormOrb, false, skill3Data, skill3Data2);

            skillLaunch(ani);

            if( GameUtils.poolArray != null ) {
                GameUtils.poolArray.add(ani);
            }

            SoundManager.getInstance().playSoundPoolPass("arrow");
        }



    } // skillLaunch

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);

        targetPos.set(x, y);

        stateActor = 'A';
        // Resetting animationTime to 0 makes the attack frames start from the first one.
        animationTime = 0f;

        isMasterSkill = true;

    } // masterskillready

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        GladiatorSkill ani = Pools.obtain(GladiatorSkill.class);
        // Same arguments as the awakened burst in skillLaunch, so the master skill and a won roll
        // fire the same effect.
        ani.init(this, monsterArray, touchPos, false, true, skill3Data, skill3Data2);

        if( GameUtils.effectStage != null ) GameUtils.effectStage.addActor(ani);

        if( GameUtils.poolArray != null ) {
            GameUtils.poolArray.add(ani);
        }

        SoundManager.getInstance().playMasterSkillSound("launch8");

    } // MasterSkillLaunch
}
