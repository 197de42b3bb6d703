/*
 * Melee hero that throws pooled AxeKnightSkill projectiles in a fan toward the touch point. init
 * builds the walk and attack animations from the axeKnight atlas. initHeroSkillPool loads skill
 * values from heroSkillJson and installs pools for AxeKnightSkill and AxeKnightMasterSkill.
 * skillLaunch uses the basic-attack counter to throw one axe or a critical fan of three, and a
 * percentage roll on the wake skill can widen that fan to five. When isWay is false, the draw
 * overrides mirror the sprite with a negative width and an 80 px shift.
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
import com.zalnerex.dh.game.defence.effect.AxeKnightMasterSkill;
import com.zalnerex.dh.game.defence.effect.AxeKnightSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/** 전투 */
public class AxeKnightHero extends HeroActor {

    /**
     * Read from skill2's data2 and handed to every AxeKnightSkill at launch.
     */
    int skill2Data2 = 0;

    /** 이속 스킬 : 범위액수 */
    int skill3Data = 0;
    /** 이속 스킬 */
    float skill3Data2 = 0;

    /** 각성 - 확률 % */
    float wakeSkillData = 3;

    /**
     * Replaces the superclass animation setup: stores the monster list, runs mainInit, then loads
     * seven '_WALK' and seven '_ATTACK' regions; idleAnim is not built here.
     */
    @Override
    public void init(float screenX, float screenY, String databaseName, Array monsterArray) {
        this.monsterArray = monsterArray;
        mainInit(screenX, screenY, databaseName);

        int idleKeyFrames = 7;
        TextureRegion[] idleFrames = new TextureRegion[idleKeyFrames];
        // The atlas must already be loaded in Assets.manager, because AssetManager.get throws for
        // an asset that is not loaded.
        TextureAtlas idleAtlas = Assets.manager.get("image/hero/" + databaseName + "/axeKnight.atlas", TextureAtlas.class);
        for (int i = 0; i < idleFrames.length; i++) {
            idleFrames[i] = idleAtlas.findRegion("_WALK", i);
        }
        // Despite the array's name these are walk frames, timed by moveDuration.
        walkAnim = new Animation(moveDuration, idleFrames);

        int attackKeyFrames = 7;
        TextureRegion[] attackFrames = new TextureRegion[attackKeyFrames];
        for (int i = 0; i < attackFrames.length; i++) {
            attackFrames[i] = idleAtlas.findRegion("_ATTACK", i);
        }
        attackAnim = new Animation(attackDuration, attackFrames);
    }

    @Override
    public void initHeroInfo(String databaseName, DatabaseCursor cursor) {
        super.initHeroInfo(databaseName, cursor);

    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();

        heroAttackNum = 5;

        /** 스킬 1 발동 */
        if (!skill1.equals("0")) {
            JsonValue skill1Json = heroSkillJson.get("skill1").get("level").get(skill1);
            // data2 is the counter threshold for the critical triple, and data plus skillPowerPer
            // is the skill damage.
            baseAttackCntLaunch = skill1Json.getInt("data2");
            skill1Data = (skill1Json.getInt("data") + skillPowerPer);
        }

        /** 스킬 2 발동 */
        if (!skill2.equals("0")) {
            JsonValue skill2Json = heroSkillJson.get("skill2").get("level").get(skill2);
            // skill2 supplies its own damage, the per-axe skill2Data2 value and the mana cost
            // skillMp.
            skill2Data = (skill2Json.getInt("data") + skillPowerPer);
            skill2Data2 = skill2Json.getInt("data2");
            skillMp = skill2Json.getInt("mp");
        }

        /** 스킬 3 발동 */
        if (!skill3.equals("0")) {
            JsonValue skill3Json = heroSkillJson.get("skill3").get("level").get(skill3);
            // skill3's data is used as it stands, with no skillPowerPer added.
            skill3Data = (skill3Json.getInt("data"));
            // data2 is the critical bonus that AxeKnightSkill adds to each axe.
            skill3Data2 = skill3Json.getFloat("data2");
        }

        /** 각성 - 확률 % */
        if (isWakeSkill) wakeSkillData = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data") / 10f;

        // Installs pools for both axe effects with Pools.set when skillPoolInfo has no
        // AxeKnightSkill entry; the normal pool keeps at most 15 free axes and the master pool at
        // most 6.
        if (GameUtils.skillPoolInfo.get("AxeKnightSkill") == null) {
            Pools.set(AxeKnightSkill.class, new Pool<AxeKnightSkill>(3, 15) {
                @Override
                protected AxeKnightSkill newObject() {
                    GameUtils.Log("AxeKnightSkill newObject");
                    return new AxeKnightSkill();
                }
            });

            Pools.set(AxeKnightMasterSkill.class, new Pool<AxeKnightMasterSkill>(1, 6) {
                @Override
                protected AxeKnightMasterSkill newObject() {
                    GameUtils.Log("AxeKnightMasterSkill newObject");
                    return new AxeKnightMasterSkill();
                }
            });
        }
    }

    @Override
    public void setRectActor() {
        // The hit box sits 40 px left of and 30 px below the sprite centre; with x=100 and width
        // 80 it starts at x=100.
        float x = this.getX() + (this.getWidth() / 2) - 40;
        float y = this.getY() + (this.getHeight() / 2) - 30;
        rectActor.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction(batch);
    }

    @Override public void drawStateActorIdle(Batch batch, float parentAlpha) {
        // Nothing is drawn while GameUtils.isIdle is set. When isWay is false the frame is drawn
        // from x+80 with a negative width, which mirrors it.
        if(!GameUtils.isIdle) batch.draw(idleAnim.getKeyFrame(animationTime, true), isWay ? this.getX() : (this.getX() + 80), this.getY(), isWay ? this.getWidth() : -this.getWidth(), this.getHeight());
    }

    @Override public void drawStateActorWalk(Batch batch, float parentAlpha) {
        // Walk frames use a fixed 113 by 106 size instead of the actor's own size.
        if(!GameUtils.isIdle) batch.draw(walkAnim.getKeyFrame(animationTime, true), isWay ? this.getX() : (this.getX() + 80), this.getY(), isWay ? 113 : -113, 106);
    }

    @Override  public void drawStateActorAttack(Batch batch, float parentAlpha) {
        /* 공격 시 idle 애니메이션 초기화 */
        idleTime = 0;

        isAttack = true;
        // heroAttack runs before the attack frame is drawn, with isAttack already set.
        heroAttack(batch, parentAlpha);

        // Attack frames are 112 by 116 and drawn 6 px higher, and 2 px further left when facing
        // right.
        if(!GameUtils.isIdle) batch.draw(attackAnim.getKeyFrame(animationTime, true), isWay ? (this.getX() - 2) : (this.getX() + 80), (this.getY() + 6), isWay ? 112 : -112, 116);
    }

    /** 보우 스킬 발동 준비 - 공격 */
    @Override public void showBowAttackUp(Batch batch, float parentAlpha) {
        if(isWay) {
            if (!GameUtils.isIdle) batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), this.getX() + 3, this.getY() + 5);
        } else {
            if (!GameUtils.isIdle) batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), this.getX() + 3, this.getY() + 5);
        }
    }

    /** 스킬 발동 */
    @Override
    public void skillLaunch() {
        int launchNum = 1;
        boolean critical = false;
        /** 스킬 1 발동 */
        if (skill1Data > 0) {
            // With a threshold of 2, two shots raise the counter to 2 and the third throws the
            // critical triple and resets it.
            if (baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                launchNum = 3;
                critical = true;
            } else {
                baseAttackCnt++;
            }
        }

        /** 각성 */
        float range = 0.08f;
        // The wake roll happens only on a critical triple. wakeSkillData is the level's data
        // divided by 10, so data 35 gives a 3.5 percent chance; a hit raises the fan to five axes
        // with a wider 0.085 spacing.
        if (launchNum > 1 && isWakeSkill) {
            if (GameUtils.getPercentageFloat(wakeSkillData)) {
                launchNum = 5;
                range = 0.085f;
            }
        }

        // Axes start at the horizontal centre, 40 px below the vertical centre.
        float setX = this.getX() + (this.getWidth() / 2);
        float setY = this.getY() + (this.getHeight() / 2) - 40;

        float angleRad = MathUtils.atan2(touchPos.y - setY, touchPos.x - setX);

        for (int i = 0; i < launchNum; i++) {
            float angle = GameUtils.skillAngle(launchNum, i, angleRad, range);
            // Each end point lies one screen width from the origin along its fan angle, so axes
            // travel beyond the touch point.
            float endX = MathUtils.cos(angle) * Assets.WIDTH + setX;
            float endY = MathUtils.sin(angle) * Assets.WIDTH + setY;

            targetPos.set(endX, endY);

            AxeKnightSkill axeKnightSkill = Pools.obtain(AxeKnightSkill.class);
            // Each axe gets the critical flag, false for the master flag, and the skill2Data2,
            // skill3Data and skill3Data2 values.
            axeKnightSkill.init(this, monsterArray, targetPos, critical, false, skill2Data2, skill3Data, skill3Data2);
            skillLaunch(axeKnightSkill);

            if (GameUtils.poolArray != null) GameUtils.poolArray.add(axeKnightSkill);
        }

        SoundManager.getInstance().playSoundPoolPass("launch2", 0.7f);
    }

    /**
     * 마스터 스킬 준비
     * */
    @Override
    public void masterSkillReady(float screenX, float screenY) {
        super.masterSkillReady(screenX, screenY);
        // Stores the raw screen point in targetPos, then enters state 'A' with the animation clock
        // at zero.
        targetPos.set(screenX, screenY);
        stateActor = 'A';
        animationTime = 0;
        isMasterSkill = true;
    }

    /**
     * 마스터 스킬 발동
     * */
    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        // The master skill is a single AxeKnightSkill aimed at touchPos itself rather than at an
        // extended point, with the master flag (fifth argument) set.
        AxeKnightSkill axeKnightSkill = Pools.obtain(AxeKnightSkill.class);
        axeKnightSkill.init(this, monsterArray, touchPos, false, true, skill2Data2, skill3Data, skill3Data2);
        skillLaunch(axeKnightSkill);

        if (GameUtils.poolArray != null) GameUtils.poolArray.add(axeKnightSkill);
        SoundManager.getInstance().playMasterSkillSound("launch2", 0.7f);
    }

}
