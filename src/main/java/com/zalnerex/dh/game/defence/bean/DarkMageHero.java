/*
 * A ranged hero that fires magic orbs, casts an area master skill and can gain a timed rage buff.
 * initHeroSkillPool reads skill levels from JSON, builds the rage flame animation when skill4 is
 * learned, and registers the orb and master-skill pools once. On each attack, skillLaunch sends
 * either a single skill1 orb every few attacks or one or two normal orbs toward touchPos.
 * masterSkillLaunch fires the area spell and starts rage; draw ends rage after ten unpaused
 * seconds, and nextWave cancels it early. The power and critical bonuses are kept in buffPower[2]
 * and buffCritical[0], so the exact amounts can be taken back.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.DarkMageMasterSkill;
import com.zalnerex.dh.game.defence.effect.DarkMageSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DarkMageHero extends HeroActor {

    public Animation<TextureRegion> effect;

    /**
     * Passed to DarkMageMasterSkill.init; stays 30 until skill2 is learned.
     */
    private int skill2Data2 = 30;
    /**
     * Both values go into every DarkMageSkill orb. skill3 is read without a "0" check, so its
     * level entry must exist in the JSON.
     */
    private int skill3Data = 40;
    private int skill3Data2 = 2;

    /**
     * When skill4Data is 0, rage never starts.
     */
    private int skill4Data = 0;
    private float skill4Data2 = 0.0f;

    /**
     * These two track the 10-second rage buff; rageTime only advances while the game is unpaused.
     */
    private boolean isRage = false;
    private float rageTime = 0.0f;
    /**
     * Used as a percentage chance of firing two orbs; initHeroSkillPool sets it to the JSON data
     * divided by 10, so a data value of 35 gives 3.5.
     */
    private float wakeSkillData = 3;       //2발 발사 확률

    @Override
    public void init(float x, float y, String heroatlas, Array monsterArray) {
        this.monsterArray = monsterArray;

        mainInit(x, y, heroatlas);

        TextureRegion[] spriteArry = new TextureRegion[8];
        TextureAtlas textureAtlas = Assets.manager.get("image/hero/" + heroatlas + "/walk.atlas", TextureAtlas.class);  //뛰기 Run1~Run8

        for(int i=0; i<spriteArry.length; i++)
            spriteArry[i] = textureAtlas.findRegion("Run"+(i+1));

        walkAnim = new Animation<TextureRegion>(moveDuration, spriteArry);

        heroAttackNum = 5;

        spriteArry = new TextureRegion[7];
        textureAtlas = Assets.manager.get("image/hero/" + heroatlas + "/attack.atlas", TextureAtlas.class);  //어택 Attack1~Attack7
        for(int i=0; i<spriteArry.length; i++)
            spriteArry[i] = textureAtlas.findRegion("Attack" + (i+1));
        attackAnim = new Animation<TextureRegion>(attackDuration, spriteArry);
    }

    @Override
    public void initHeroInfo(String heroName, DatabaseCursor heroCursor) {
        super.initHeroInfo(heroName, heroCursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        if (!skill1.equals("0")) {
            JsonValue sJson = heroSkillJson.get("skill1").get("level").get(skill1);      //연타시 직선으로 마법구 발사             data값(데미지)  data2값(연타횟수)
            skill1Data = sJson.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = sJson.getInt("data2");
        }
        if (!skill2.equals("0")) {
            JsonValue sJson = heroSkillJson.get("skill2").get("level").get(skill2);      //광역 암흑마법     data값(데미지)  data2값  mp값(소모)
            skill2Data = sJson.getInt("data") + skillPowerPer;
            skill2Data2 = sJson.getInt("data2");
            skillMp = sJson.getInt("mp");
        }

        JsonValue sJson = heroSkillJson.get("skill3").get("level").get(skill3);          //data, data2
        skill3Data =  sJson.getInt("data");
        skill3Data2 =  sJson.getInt("data2");

        if(isWakeSkill) {
            sJson = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill);             //확률로 마법구 2발 발사                               data
            // The float divisor 10f keeps the fractional part, which integer division by 10 would
            // drop.
            wakeSkillData =  sJson.getInt("data")/10f;
        }

        if (!skill4.equals("0")) {
            sJson = heroSkillJson.get("skill4").get("level").get(skill4);             //광역 스킬 발사시 10초간 광란 버프        data값(공격력 %) data2값 (치명타)
            skill4Data = sJson.getInt("data");
            skill4Data2 =  sJson.getFloat("data2");

            // The flame animation exists only when skill4 is learned. That is also the only case
            // in which rage can start, so draw never reads a null effect.
            TextureRegion[] spriteArry = new TextureRegion[5];

            TextureAtlas textureAtlas = Assets.manager.get("image/effect/darkMageSkill.atlas", TextureAtlas.class);
            for(int i=0; i<spriteArry.length; i++)
                spriteArry[i] = textureAtlas.findRegion("flame_2", i);
            effect = new Animation<TextureRegion>(0.11f, spriteArry);
        }

        // One skillPoolInfo key guards both pools, so they are registered together, only once.
        if(GameUtils.skillPoolInfo.get("DarkMageSkill") == null) {
            Pools.set(DarkMageSkill.class, new Pool<DarkMageSkill>(4, 8){
                @Override
                protected DarkMageSkill newObject() {
                    GameUtils.Log("DarkMageSkill newObject()!!");
                    return new DarkMageSkill();
                }
            });
            Pools.set(DarkMageMasterSkill.class, new Pool<DarkMageMasterSkill>(1, 2){
                @Override
                protected DarkMageMasterSkill newObject() {
                    GameUtils.Log("DarkMageMasterSkill newObject()!!");
                    return new DarkMageMasterSkill();
                }
            });
            GameUtils.skillPoolInfo.put("DarkMageSkill","DarkMageSkill");
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Drawn before super.draw, so the flame appears behind the hero sprite.
        if(isRage) {
            if(!GameUtils.isPause)
                rageTime += Gdx.graphics.getDeltaTime();
            if(!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(rageTime, true), getX()-17, getY()-17);

            // The bonus is removed by subtracting the stored amounts. rageTime is left as is here;
            // the next masterSkillLaunch resets it.
            if(rageTime >= 10f) {  //광역 마법 발동 후 10초 동안
                isRage = false;
                power -= buffPower[2];
                critical -= buffCritical[0];
            }
        }

        super.draw(batch, parentAlpha);
        heroAction(batch);
    }

    @Override
    public void skillLaunch() {
        super.skillLaunch();

        boolean isAttack = false;
        // Example: with data2 of 2, launches raise the counter 0→1→2. The third launch sees 2,
        // resets the counter and fires the skill1 orb.
        if(skill1Data > 0) {
            if(baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                isAttack = true;
            }
            else
                baseAttackCnt++;
        }
        int bullet = 1;

        if(isAttack) {
            DarkMageSkill skill = Pools.obtain(DarkMageSkill.class);
            // The skill1 orb is aimed straight at touchPos, with isAttack passed as true.
            skill.init(this, monsterArray, touchPos, isAttack, skill3Data, skill3Data2);
            skillLaunch(skill);
            if(GameUtils.poolArray != null) GameUtils.poolArray.add(skill);
        }
        else {
            if(isWakeSkill) {
                if (GameUtils.getPercentageFloat(wakeSkillData)) bullet = 2;
            }
            // Orbs start 5 right of and 40 below the sprite centre. Each orb gets a target
            // Assets.WIDTH away along its angle, so it keeps flying past the touch point.
            float srcX = getX() + getWidth() / 2 + 5;
            float srcY = getY() + getHeight() / 2 - 40;
            float angel = MathUtils.atan2(touchPos.y - srcY, touchPos.x - srcX);
            for (int i = 0; i < bullet; i++) {
                // skillAngle gives each of the bullet shots its own angle around angel, based on
                // index i.
                float angle = GameUtils.skillAngle(bullet, i, angel, 0.06f);
                float desX = MathUtils.cos(angle) * Assets.WIDTH + srcX;
                float desY = MathUtils.sin(angle) * Assets.WIDTH + srcY;
                // targetPos is one shared vector that is set again before each init.
                targetPos.set(desX, desY);
                DarkMageSkill skill = Pools.obtain(DarkMageSkill.class);
                skill.init(this, monsterArray, targetPos, isAttack, skill3Data, skill3Data2);
                skillLaunch(skill);

                if(GameUtils.poolArray != null) GameUtils.poolArray.add(skill);
            }
        }
        SoundManager.getInstance().playSoundPoolPass("launch1");
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        targetPos.set(x, y);

        stateActor = 'A';
        animationTime = 0.0f;
        isMasterSkill = true;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        float srcX = getX() + getWidth() / 2; //발사자 중심
        float srcY = getY() + getHeight() / 2;
        // touchPos is overwritten with a point Assets.WIDTH from the hero centre along the touch
        // direction, so the spell travels the full width whatever the touch distance.
        float angle = MathUtils.atan2(touchPos.y - srcY, touchPos.x - srcX);
        float desX = srcX + MathUtils.cos(angle) * Assets.WIDTH;
        float desY = srcY + MathUtils.sin(angle) * Assets.WIDTH;
        touchPos.set(desX, desY);
        DarkMageMasterSkill masterSkill = Pools.obtain(DarkMageMasterSkill.class);
        masterSkill.init(this, monsterArray, touchPos, skill2Data2);
        if(GameUtils.effectStage != null) GameUtils.effectStage.addActor(masterSkill);
        if(GameUtils.poolArray != null) GameUtils.poolArray.add(masterSkill);

        SoundManager.getInstance().playMasterSkillSound("launch7", 1.5f);

        // Rage does not stack or refresh, so a cast during rage leaves the timer and the bonus
        // unchanged. Example: orgPower 200 with skill4Data 25 stores 50 in buffPower[2].
        if(!isRage && skill4Data > 0) {   //광란 스킬 획득
            isRage = true;
            rageTime = 0.0f;
            buffPower[2] = (orgPower * skill4Data)/100L;
            power += buffPower[2];
            buffCritical[0] = skill4Data2;
            critical += skill4Data2;
        }
    }

    @Override
    public void nextWave() {

        // The buff is removed and rageTime zeroed before the base class handles the wave change.
        if(isRage) {
            isRage = false;
            rageTime = 0.0f;
            power -= buffPower[2];
            critical -= buffCritical[0];
        }

        super.nextWave();
    }
}
