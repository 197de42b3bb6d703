/*
 * Runs a pirate hero that walks, throws at monsters, and releases bonus effects based on a counter
 * or a chance check. init loads the walk and throw animations. initHeroSkillPool reads per-level
 * values from heroSkillJson and registers the PirateSkill0, PirateSkill1 and PirateSkill2 pools
 * that skillLaunch and masterSkillLaunch later obtain effects from. skillLaunch either hits the
 * current target directly or, every few launches, releases a PirateSkill2 effect.
 * masterSkillLaunch fires one or two PirateSkill1 effects. targetRotation and setRectActor keep
 * the facing flag isWay and the hit box in step with touch movement.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.PirateSkill0;
import com.zalnerex.dh.game.defence.effect.PirateSkill1;
import com.zalnerex.dh.game.defence.effect.PirateSkill2;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class PirateHero extends HeroActor {

    /**
     * Overwritten by the skill2 level's data2 when skill2 is not "0". It is passed to each
     * PirateSkill1 in masterSkillLaunch.
     */
    public int skill2Data2 = 30;                                                            // 大招参数 data2

    /**
     * These stay 0 unless skill3 is set. skillLaunch hands them to the PirateSkill2 bonus effect.
     */
    private int skill3Data1 = 0;                                                            // 技能3 参数 data
    private float skill3Data2 = 0;                                                          // 技能3 参数 data2
    /**
     * Replaced by the wakeSkill level's data divided by 10 when isWakeSkill is set, so a data
     * value of 45 gives the same 4.5f.
     */
    private float wakeSkillData = 4.5f;                                                     // 额外攻击发动几率

    /**
     * Receives PirateSkill0 effects. If it is null, those effects are obtained but not added to
     * any group.
     */
    private Group stageGroup;

    public PirateHero(Group stageGroup){
        this.stageGroup = stageGroup;
    }

    @Override
    public void init(float x, float y, String name, Array monsters) {
        heroAttackNum = 5;
        this.monsterArray = monsters;

        mainInit(x,y,name);

        // 移动动画图初始化
        TextureRegion[] heroMoves = new TextureRegion[8];
        // The atlas path is built from the hero name. Regions "Run" 0 to 7 form an 8-frame loop at
        // moveDuration per frame.
        TextureAtlas atlas = Assets.manager.get("image/hero/"+name+"/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < heroMoves.length; i++) {
            heroMoves[i] = atlas.findRegion("Run", i);
        }
        walkAnim = new Animation<TextureRegion>(moveDuration, heroMoves);

        // 攻击动画图初始化
        TextureRegion[] heroAttacks = new TextureRegion[8];
        TextureAtlas atlas1 = Assets.manager.get("image/hero/"+name+"/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < heroAttacks.length; i++) {
            heroAttacks[i] = atlas1.findRegion("Throwing attack", i);
        }
        attackAnim = new Animation<TextureRegion>(attackDuration, heroAttacks);
    }

    @Override
    public void initHeroInfo(String name, DatabaseCursor cursor) {
        super.initHeroInfo(name, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();

        // skillPoolInfo is a shared registry keyed by effect name, so each pool is set only the
        // first time. Pool(1, 10) starts with capacity 1 and keeps at most 10 freed effects.
        if(GameUtils.skillPoolInfo.get("PirateSkill0") == null){
            Pools.set(PirateSkill0.class, new Pool<PirateSkill0>(1, 10) {
                @Override
                protected PirateSkill0 newObject() {
                    GameUtils.Log("PirateSkill0 newObject()!!");
                    return new PirateSkill0();
                }
            });
            GameUtils.skillPoolInfo.put("PirateSkill0", "PirateSkill0");
        }

        // A level of "0" skips the skill. Otherwise data plus skillPowerPer becomes skill1Data,
        // and data2 sets how many plain attacks come before the bonus.
        if(!skill1.equals("0")){
            JsonValue item = heroSkillJson.get("skill1").get("level").get(skill1);
            skill1Data = item.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = item.getInt("data2");
            if (GameUtils.skillPoolInfo.get("PirateSkill2") == null) {
                Pools.set(PirateSkill2.class, new Pool<PirateSkill2>(1, 10) {
                    @Override
                    protected PirateSkill2 newObject() {
                        GameUtils.Log("PirateSkill2 newObject()!!");
                        return new PirateSkill2();
                    }
                });
                GameUtils.skillPoolInfo.put("PirateSkill2", "PirateSkill2");
            }
        }

        if(!skill2.equals("0")){
            JsonValue item = heroSkillJson.get("skill2").get("level").get(skill2);
            skill2Data = item.getInt("data") + skillPowerPer;
            skill2Data2 = item.getInt("data2");
            // skillMp comes from the same skill2 level entry.
            skillMp = item.getInt("mp");
        }

        if(!skill3.equals("0")){
            JsonValue item = heroSkillJson.get("skill3").get("level").get(skill3);
            skill3Data1 = item.getInt("data");
            skill3Data2 = item.getFloat("data2");
        }

        if(isWakeSkill){
            JsonValue item = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill);
            wakeSkillData = item.getInt("data") / 10f;
        }

        // Registered whatever the skill levels are, because masterSkillLaunch always obtains
        // PirateSkill1.
        if(GameUtils.skillPoolInfo.get("PirateSkill1") == null){
            Pools.set(PirateSkill1.class, new Pool<PirateSkill1>(1, 10) {
                @Override
                protected PirateSkill1 newObject() {
                    GameUtils.Log("PirateSkill1 newObject()!!");
                    return new PirateSkill1();
                }
            });
            GameUtils.skillPoolInfo.put("PirateSkill1", "PirateSkill1");
        }
    }

    @Override
    public void setRectActor() {
        // The hit box sits 17 left of the sprite centre and 10 above its bottom, the same in both
        // facings.
        float x = getX() + getWidth() / 2 - 17;
        float y = getY() + 10;
        rectActor.setPosition(x, y);
    }

    @Override
    public void showHpProgressBarPosition() {
        if (isWay) {
            // When facing right the bar is nudged 3 pixels right. In both facings it sits 45 above
            // the hit box.
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 30 + 3, rectActor.y + rectActor.height + 45);
        } else {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 30, rectActor.y + rectActor.height + 45);
        }
    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {
        if (isWay) {
            // Skipped while GameUtils.isIdle is set. Otherwise it is drawn 17 right and 5 below
            // the actor origin in either facing.
            if(!GameUtils.isIdle){
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX()+17, getY() - 5);
            }
        }else{
            if(!GameUtils.isIdle){
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX()+17, getY() - 5);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction1(batch);
    }

    @Override
    public void targetRotation(final float x, final float y) {
        super.targetRotation(x, y);

        // While a master skill is pending, the superclass still sees the touch, but state and
        // facing are kept.
        if(isMasterSkill) return;

        isTouchMove        = true;
        isAttack           = false;
        targetMonster   = null;
        stateActor         = 'W';
        // The hit box is refreshed first so the facing test uses its current centre. A touch right
        // of that centre sets isWay true.
        setRectActor();
        if(rectActor.x + rectActor.width / 2 < touchPos.x){
            isWay = true;
        }else{
            isWay = false;
        }
    }

    @Override
    public void skillLaunch() {
        super.skillLaunch();
        // 目标怪存在，认为可以进入战斗状态。反之，不会进入攻击状态
        if(targetMonster != null && !targetMonster.die && !targetMonster.isHide) {
            boolean isSkill1 = false;

            // Example: with baseAttackCnt at 0 and baseAttackCntLaunch at 3, launches raise it to
            // 1, 2 and 3. The fourth launch fires the effect and resets it to 0. When skill1Data
            // is 0 the counter never moves.
            if (skill1Data > 0) {
                if (baseAttackCnt >= baseAttackCntLaunch) {
                    baseAttackCnt = 0;
                    isSkill1 = true;
                }else {
                    baseAttackCnt += 1;
                    isSkill1 = false;
                }
            }

            if(isSkill1){
                SoundManager.getInstance().playSoundPoolPass("launch6");
                PirateSkill2 effect = Pools.obtain(PirateSkill2.class);
                // The bonus effect gets the skill3 values and replaces the direct hit for this
                // launch.
                effect.init(this, monsterArray, skill3Data1, skill3Data2);
                if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(effect);
                if (GameUtils.poolArray != null) GameUtils.poolArray.add(effect);
            } else {
                SoundManager.getInstance().playSoundPoolPass("launch1");
                targetMonster.hit(this, targetMonster.monsterType);
                // Outside dungeons, a plain hit also spawns PirateSkill0 when
                // GameUtils.getPercentageFloat accepts wakeSkillData. That effect goes to
                // stageGroup, not effectStage.
                if(!isDungeon && GameUtils.getPercentageFloat(wakeSkillData)) {
                    PirateSkill0 effect = Pools.obtain(PirateSkill0.class);
                    effect.init(this, monsterArray,0);
                    if(stageGroup != null) stageGroup.addActor(effect);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(effect);
                }
            }
        }
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        stateActor   = 'A';
        animationTime   = 0f;
        // While isMasterSkill stays set, targetRotation ignores movement.
        isMasterSkill   = true;
        isTouchMove     = false;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        PirateSkill1 effect = Pools.obtain(PirateSkill1.class);
        effect.init(this, monsterArray,skill2Data2,true);
        if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(effect);
        if (GameUtils.poolArray != null) GameUtils.poolArray.add(effect);

        // 觉醒技能 额外发动一次
        if(isWakeSkill){
            // An awakened hero gets a second PirateSkill1, differing only by the false flag.
            PirateSkill1 effect1 = Pools.obtain(PirateSkill1.class);
            effect1.init(this, monsterArray, skill2Data2,false);
            if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(effect1);
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(effect1);
        }
    }
}
