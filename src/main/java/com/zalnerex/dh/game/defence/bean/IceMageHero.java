/*
 * Ice mage hero that reads its skill levels from the hero skill JSON and registers shared object
 * pools for its two effect types once. On each normal launch it fires a pooled IceMageSkill
 * projectile at the touch point. A counter turns the launch after every baseAttackCntLaunch plain
 * ones into a protected shot. The master skill takes two calls: masterSkillReady stores the target
 * and switches to the attack state, then masterSkillLaunch reads that stored target, spawns an
 * IceMageMasterSkill there, and on an awakening roll may set masterSkillTime to the full cooldown
 * value.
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
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.IceMageMasterSkill;
import com.zalnerex.dh.game.defence.effect.IceMageSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class IceMageHero extends HeroActor {
    /**
     * Whole-number skill3 level value; only IceMageMasterSkill receives it.
     */
    int skill3Data = 0;
    /**
     * The skill3 level's data2, handed to both the normal and the master skill effect.
     */
    float skill3Data2 = 0;
    /**
     * 觉醒技能重置主技能冷却的概率(百分比)
     */
    private float wakeSkillData = 3f;

    @Override
    public void init(float x, float y, String heroid, Array<MonsterActor> monsterArray) {
        // The monster list is kept so that later launches can pass it to each effect they create.
        this.monsterArray = monsterArray;
        mainInit(x, y, heroid);

        etWalkAnimation(heroid);
    }

    /**
     * Builds both animations from eight frames each, region indices 0 to 7 of "Run" and "Attack".
     * The hero's walk and attack atlases must already be loaded in Assets.manager, whose get fails
     * otherwise.
     */
    private void etWalkAnimation(String heroid) {
        TextureRegion[] frames = new TextureRegion[8];
        TextureAtlas manager = Assets.manager.get("image/hero/"+heroid+"/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = manager.findRegion("Run", i);
        }
        walkAnim = new Animation<TextureRegion>(moveDuration, frames);
        //生成攻击动画
        frames = new TextureRegion[8];
        manager = Assets.manager.get("image/hero/"+heroid+"/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = manager.findRegion("Attack", i);
        }
        attackAnim=new Animation<TextureRegion>(attackDuration, frames);
    }
    @Override
    public void initHeroInfo(String heroId, DatabaseCursor cursor) {
        super.initHeroInfo(heroId, cursor);
    }
    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        heroAttackNum = 4;
        // A skill level of "0" means not learned, so skill1 and skill2 are read only when set.
        // skill3 is always read and must have a JSON entry for its level.
        if (!skill1.equals("0")) {
            JsonValue value = heroSkillJson.get("skill1").get("level").get(skill1);
            skill1Data = value.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = value.getInt("data2");
        }
        if (!skill2.equals("0")) {
            JsonValue value = heroSkillJson.get("skill2").get("level").get(skill2);
            skill2Data = value.getInt("data") + skillPowerPer;
            skillMp = value.getInt("mp");
        }
        JsonValue value = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = value.getInt("data");
        skill3Data2 = value.getFloat("data2");
        //觉醒
        if(isWakeSkill){
            // The JSON value is in tenths of a percent; for example, 30 becomes 3.0.
            wakeSkillData = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data")/10f;
        }
        // skillPoolInfo records that the pools are already registered, so heroes created later
        // reuse them. Here one key guards both pools.
        if(GameUtils.skillPoolInfo.get("IceMageSkill") == null) {
            // The pool holds at most 16 free effects and starts with room for 4.
            Pools.set(IceMageSkill.class, new Pool<IceMageSkill>(4, 16) {
                @Override
                protected IceMageSkill newObject () {
                    GameUtils.Log("IceMageSkill newObject()!!");
                    return new IceMageSkill();
                }
            });
            Pools.set(IceMageMasterSkill.class, new Pool<IceMageMasterSkill>(1, 6) {
                @Override
                protected IceMageMasterSkill newObject () {
                    GameUtils.Log("IceMageMasterSkill newObject()!!");
                    return new IceMageMasterSkill();
                }
            });
            GameUtils.skillPoolInfo.put("IceMageSkill", "IceMageSkill");
        }
    }
    /**
     * 设置检测矩形位置
     */
    @Override
    public void setRectActor() {
        // Places the hit rectangle's corner 30 units left of and below the actor's centre. For
        // example, an 80 by 80 actor at (100, 200) gives (110, 210).
        rectActor.setPosition(getX() + getWidth() / 2 - 30, getY() + getHeight() / 2 - 30);
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction(batch);
    }
    @Override
    public void skillLaunch() {
        super.skillLaunch();
        // With a limit of 3, calls that find the counter at 0, 1 and 2 only increment it. The
        // fourth call finds 3, sets isProtect and resets the counter to 0.
        boolean isProtect = false;
        // The counter runs only while skill1Data is positive.
        if(skill1Data > 0){
            if(baseAttackCnt >= baseAttackCntLaunch){
                isProtect = true;
                baseAttackCnt = 0;
            }else{
                baseAttackCnt++;
            }
        }
        // The effect is taken from the pool registered in initHeroSkillPool.
        IceMageSkill iceMageSkill = Pools.obtain(IceMageSkill.class);
        iceMageSkill.init(this, monsterArray, touchPos, isProtect, skill3Data2);
        skillLaunch(iceMageSkill);
        // When poolArray is present, it also collects the obtained effect.
        if(GameUtils.poolArray != null)
            GameUtils.poolArray.add(iceMageSkill);
    }
    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        // The target is stored here because masterSkillLaunch reads targetPos instead of taking
        // coordinates, so this call must come first.
        targetPos.set(x,y);
        isAttack = false;
        // Sets state 'A', clears animationTime and isAttack, and marks isMasterSkill ahead of the
        // master skill.
        stateActor = 'A';
        animationTime = 0;
        isMasterSkill = true;
    }
    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();
        IceMageMasterSkill iceMageMasterSkill = Pools.obtain(IceMageMasterSkill.class);
        iceMageMasterSkill.init(this, monsterArray,skill3Data, skill3Data2);
        iceMageMasterSkill.skillLaunch(targetPos.x, targetPos.y);
        if(GameUtils.effectStage != null)
            GameUtils.effectStage.addActor(iceMageMasterSkill);
        if(GameUtils.poolArray != null)
            GameUtils.poolArray.add(iceMageMasterSkill);
        SoundManager.getInstance().playMasterSkillSound("iceSkill");
        // With awakening, a wakeSkillData percent roll (for example 3.0) sets masterSkillTime
        // equal to masterSkillCooldownTime.
        if(isWakeSkill){
            if(GameUtils.getPercentageFloat(wakeSkillData)){
                masterSkillTime = masterSkillCooldownTime;
            }
        }
    }

}
