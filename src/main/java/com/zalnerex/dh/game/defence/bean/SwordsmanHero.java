/*
 * Builds a hero that shoots pooled SwordsmanSkill projectiles from a point near its centre toward
 * touchPos. init loads walk and attack animations from atlases. initHeroSkillPool reads each skill
 * level from heroSkillJson and registers the projectile pool once. skillLaunch counts base attacks
 * and, once the skill1 threshold is reached, fires a fanned volley of three instead of one shot,
 * or four when the wake skill rolls. masterSkillLaunch fires a fan of five. initHeroSkillPool sets
 * the values that both launches pass into every projectile's init.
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
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.SwordsmanSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class SwordsmanHero extends HeroActor {

    //技能3参数
    private int skill3Data = 40;
    private int skill3Data2 = 1;

    /**
     * This is the value given to GameUtils.getPercentageFloat for a four-shot volley. It is read
     * as the wakeSkill data divided by 10, so a stored 35 becomes 3.5.
     */
    private float wakeSkillData = 3f;

    @Override
    public void init(float x, float y, String heroName, Array<MonsterActor> monsterArray) {
        // The monster list is kept so that every projectile spawned later gets the same array.
        this.monsterArray = monsterArray;

        mainInit(x, y, heroName);

        // The walk frames are indices 0 to 9 of region "walk". findRegion returns null for an
        // index the atlas lacks, which would leave a null frame in the animation.
        TextureRegion[] textureRegions = new TextureRegion[10];
        TextureAtlas atlas = Assets.manager.get("image/hero/" + heroName + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = atlas.findRegion("walk", i);
        }
        walkAnim = new Animation<TextureRegion>(moveDuration, textureRegions);

        // The attack animation uses eight frames, indices 0 to 7 of region "Attack-1", each
        // lasting attackDuration.
        TextureRegion[] textureRegions2 = new TextureRegion[8];
        atlas = Assets.manager.get("image/hero/" + heroName + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions2.length; i++) {
            textureRegions2[i] = atlas.findRegion("Attack-1", i);
        }
        attackAnim = new Animation<TextureRegion>(attackDuration, textureRegions2);
    }

    @Override
    public void initHeroInfo(String enterType,DatabaseCursor cursor) {
        super.initHeroInfo(enterType,cursor);
    }

    @Override
    public void initHeroSkillPool(){
        super.initHeroSkillPool();

        // This is assigned after the super call, so it replaces any value set there.
        heroAttackNum = 5;

        // A level key of "0" skips the lookup and leaves skill1Data and baseAttackCntLaunch as
        // they were. Otherwise data2 becomes the number of base attacks skillLaunch counts before
        // a volley.
        if (!skill1.equals("0")){
            JsonValue skillJsonValue;
            skillJsonValue = heroSkillJson.get("skill1").get("level").get(skill1);
            skill1Data = skillJsonValue.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = skillJsonValue.getInt("data2");
        }

        if (!skill2.equals("0")){
            JsonValue skillJsonValue;
            skillJsonValue = heroSkillJson.get("skill2").get("level").get(skill2);
            skill2Data = skillJsonValue.getInt("data") + skillPowerPer;
            skillMp = skillJsonValue.getInt("mp");
        }

        // skill3 is always looked up, so its level key must exist in heroSkillJson; otherwise get
        // returns null and getInt throws.
        JsonValue skillJsonValue;
        skillJsonValue = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = skillJsonValue.getInt("data");
        skill3Data2 = skillJsonValue.getInt("data2");

        if (isWakeSkill){
            skillJsonValue = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill);
            wakeSkillData = skillJsonValue.getInt("data") / 10f;
        }

        // skillPoolInfo records pools already registered, so the SwordsmanSkill pool is set only
        // once for all heroes. Pool(3, 15) starts with capacity 3 and keeps at most 15 freed
        // objects.
        if (GameUtils.skillPoolInfo.get("SwordsmanSkill")==null) {
            Pools.set(SwordsmanSkill.class, new Pool<SwordsmanSkill>(3, 15) {
                @Override
                protected SwordsmanSkill newObject() {
                    GameUtils.Log("SwordsmanSkill newObject");
                    return new SwordsmanSkill();
                }
            });
            GameUtils.skillPoolInfo.put("SwordsmanSkill","SwordsmanSkill");
        }
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        heroAction(batch);
    }

    @Override
    public void skillLaunch(){
        super.skillLaunch();
        // With no volley, count stays 1 and sp stays false, giving a plain single shot.
        boolean sp = false;
        int count = 1;
        if (skill1Data > 0) {
            // With baseAttackCntLaunch 3 and the counter at 0, launches one to three raise it to
            // 3, and the fourth launch resets it and fires a volley. A volley therefore comes
            // every (baseAttackCntLaunch + 1)th launch while skill1Data is positive.
            if (this.baseAttackCnt >= baseAttackCntLaunch) {
                this.baseAttackCnt = 0;
                count = 3;
                sp = true;
            } else {
                this.baseAttackCnt++;
            }
        }

        SwordsmanSkill skill;

        if (count > 1){ // 施放三连箭（觉醒时有概率四连）
            float targetAngle, nextPathAngle,  res;
            final float pathRange = 0.065f;
            float targetX, targetY, posX, posY;
            // The muzzle point is offset from the actor's centre by +5 in x and -15 in y;
            // masterSkillLaunch uses the same offset.
            posX = getX()+getWidth()/2f+5;
            posY = getY()+getHeight()/2f-15;
            // 初始计算角度
            targetAngle = MathUtils.atan2(touchPos.y-posY,touchPos.x-posX);
            int num = count;
            float range = pathRange;

            if (isWakeSkill) {
                // 按觉醒概率发射四连箭
                if (GameUtils.getPercentageFloat(wakeSkillData)){
                    num = 4;
                    range = 0.07f;
                }
            }

            for (int i = 0; i < num; i++) {
                // GameUtils.skillAngle gives index i its own angle around targetAngle from num and
                // range. The range is 0.065 for three shots and 0.07 for four.
                nextPathAngle = GameUtils.skillAngle(num,i,targetAngle,range);

                // Each target lies Assets.WIDTH from the muzzle along the shot's angle, so only
                // the direction depends on touchPos.
                res = Assets.WIDTH;

                // 计算目标的x,y值
                targetX = posX + MathUtils.cos(nextPathAngle) * res;
                targetY = posY + MathUtils.sin(nextPathAngle) * res;

                targetPos.set(targetX,targetY);

                skill = Pools.obtain(SwordsmanSkill.class);
                skill.init(this, monsterArray, targetPos, sp,false,skill3Data,skill3Data2);

                // Volley projectiles are added to the effect stage directly, whereas the single
                // shot below goes through the inherited skillLaunch(skill).
                if (GameUtils.effectStage != null){
                    GameUtils.effectStage.addActor(skill);
                }
                if (GameUtils.poolArray != null) GameUtils.poolArray.add(skill);
            }
        } else {
            skill = Pools.obtain(SwordsmanSkill.class);

            skill.init(this, monsterArray, touchPos,sp,false,skill3Data,skill3Data2);

            this.skillLaunch(skill);

            if (GameUtils.poolArray != null) GameUtils.poolArray.add(skill);
        }
        // The arrow sound plays once per launch, whether one projectile or a volley was fired.
        SoundManager.getInstance().playSoundPoolPass("arrow");
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        // This sets the actor to state 'A' with its animation restarted and isMasterSkill on.
        // masterSkillLaunch aims from touchPos and overwrites targetPos for each projectile.
        targetPos.set(x,y);
        stateActor = 'A';
        animationTime = 0f;
        isMasterSkill = true;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        float nextPathAngle,  res;
        float targetX, targetY, posX, posY;
        posX = getX()+getWidth()/2f+5;
        posY = getY()+getHeight()/2f-15;
        // 初始计算角度
        float targetAngle = MathUtils.atan2(touchPos.y-posY,touchPos.x-posX);

        // The master skill always fires five shots with spacing 0.08. It passes sp as false and
        // the next flag as true, marking them as master-skill shots.
        for (int i = 0 ; i < 5 ; i++) {
            nextPathAngle = GameUtils.skillAngle(5,i,targetAngle,0.08f);

            res = Assets.WIDTH;

            // 计算目标的x,y值
            targetX = posX + MathUtils.cos(nextPathAngle) * res;
            targetY = posY + MathUtils.sin(nextPathAngle) * res;

            targetPos.set(targetX,targetY);
            SwordsmanSkill skill = Pools.obtain(SwordsmanSkill.class);
            skill.init(this, monsterArray, targetPos,false,true,skill3Data,skill3Data2);
            if (GameUtils.effectStage != null){
                GameUtils.effectStage.addActor(skill);
            }
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(skill);
        }
        SoundManager.getInstance().playMasterSkillSound("launch4");
    }
}
