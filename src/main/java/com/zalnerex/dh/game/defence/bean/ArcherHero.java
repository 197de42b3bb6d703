/*
 * Hero that fires pooled ArcherArrowEffect projectiles and keeps one or two EagleActor companions
 * on the effect stage. initHeroSkillPool reads skill levels from heroSkillJson, installs the arrow
 * pool once and sets isEagleCall; draw then builds the eagles lazily. skillLaunch fires one arrow,
 * or a critical fan of three once the basic-attack counter reaches its threshold.
 * masterSkillLaunch fires five master arrows and then calls masterSKillSecond for four more.
 * nextWave, setVisible and die pass the hero's state on to the eagles.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.etc.EagleActor;
import com.zalnerex.dh.game.defence.effect.ArcherArrowEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 궁수
 * */
public class ArcherHero extends HeroActor {
    /** 이글 액터 */
    private EagleActor eagleActor;
    private EagleActor eagleActor2;
    private boolean isEagleCall = false;

    /** 독수리 공격*/
    private int skill3Data = 55;
    /** 독수리 speed*/
    private float skill3Data2 = 4.6f;
    /** 독수리 체력*/
    private float skill4Data = 0;
    /** 각성 - 신의 매 데미지 */
    private int wakeSkillData = 50;

    @Override
    public void initHeroInfo(String databaseName, DatabaseCursor cursor) {
        super.initHeroInfo(databaseName, cursor);

    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();

        heroAttackNum = 8;

        if (!skill1.equals("0")) {
            // Looks up the level entry named by the skill1 level string: data plus skillPowerPer
            // becomes the skill damage, and data2 becomes the threshold that skillLaunch compares
            // baseAttackCnt against.
            JsonValue skill1Json = heroSkillJson.get("skill1").get("level").get(skill1);
            skill1Data = (skill1Json.getInt("data") + skillPowerPer);
            baseAttackCntLaunch = skill1Json.getInt("data2");
        }

        if (!skill2.equals("0")) {
            // skill2 adds skillPowerPer to its data in the same way and also sets skillMp, the
            // mana cost.
            JsonValue skill2Json = heroSkillJson.get("skill2").get("level").get(skill2);
            skill2Data = (skill2Json.getInt("data") + skillPowerPer);
            skillMp = skill2Json.getInt("mp");
        }

        /** 독수리 공격*/
        JsonValue skill3Json = heroSkillJson.get("skill3").get("level").get(skill3);
        skill3Data = skill3Json.getInt("data");
        skill3Data2 = skill3Json.getFloat("data2");

        /** 독수리 체력*/
        if (!skill4.equals("0")) skill4Data = heroSkillJson.get("skill4").get("level").get(skill4).getFloat("data");
        // The wake level's data becomes the second eagle's attack; without the wake skill the
        // default of 50 stays, but no second eagle is created.
        if (isWakeSkill) wakeSkillData = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data");

        // skillPoolInfo works as a once-per-game guard: the first archer installs the pool and
        // records the key, so later archers reuse it. The pool starts with room for 3 arrows and
        // keeps at most 20 freed ones.
        if (GameUtils.skillPoolInfo.get("ArcherArrowEffect") == null) {
            Pools.set(ArcherArrowEffect.class, new Pool<ArcherArrowEffect>(3, 20) {
                @Override
                protected ArcherArrowEffect newObject() {
                    GameUtils.Log("ArcherBaseArrow newObject");
                    return new ArcherArrowEffect();
                }
            });

            GameUtils.skillPoolInfo.put("ArcherArrowEffect", "ArcherArrowEffect");
        }

        // draw may spawn eagles only after this point, because the skill3, skill4 and wake values
        // above must be loaded first.
        isEagleCall = true;
    }

    @Override
    public void setRectActor() {
        // The hit box is offset from the sprite centre; an actor at x=100 with width 80 puts the
        // box at x=128.
        float x = this.getX() + (this.getWidth() / 2) - 12;
        float y = this.getY() + (this.getHeight() / 2) - 30;
        rectActor.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction(batch);

        // Eagles appear on the first frame after initHeroSkillPool and never in dungeons. They are
        // created only once, since eagleActor stays non-null afterwards, even after die detaches
        // it.
        if (!isDungeon && isEagleCall && eagleActor == null) {
            eagleActor = new EagleActor();
            // The first eagle sits left of the hero near its top and uses the skill3 attack and
            // speed plus the skill4 health.
            eagleActor.init(this.getX() - 24, this.getY() + this.getHeight() - 30, "eagle", monsterArray);
            eagleActor.initHeroInfo("eagle", this, skill3Data, skill3Data2, skill4Data);
            GameUtils.effectStage.addActor(eagleActor);

            if (isWakeSkill) {
                // The wake eagle sits further left and lower and takes wakeSkillData as its
                // attack, sharing the other stats.
                eagleActor2 = new EagleActor();
                eagleActor2.init(this.getX() - 40, this.getY() + this.getHeight() - 70, "eagle2", monsterArray);
                eagleActor2.initHeroInfo("eagle2", this, wakeSkillData, skill3Data2, skill4Data);
                GameUtils.effectStage.addActor(eagleActor2);
            }
        }
    }

    /** 스킬 발동 */
    @Override public void skillLaunch() {
        int launchNum = 1;
        boolean critical = false;
        /** 스킬 1 발동 */
        if (skill1Data > 0) {
            // With a threshold of 3, the first three shots raise the counter to 3 and the fourth
            // fires three critical arrows and resets it, so the triple comes on every fourth shot.
            if (baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                launchNum = 3;
                critical = true;
            } else {
                baseAttackCnt++;
            }
        }

        // Arrows start 7 px right of and 15 px below the sprite centre and aim at the last touch
        // position.
        float setX = this.getX() + (this.getWidth() / 2) + 7;
        float setY = this.getY() + (this.getHeight() / 2) - 15;

        float angleRad = MathUtils.atan2(touchPos.y - setY, touchPos.x - setX);

        for (int i = 0; i < launchNum; i++) {
            float angle = GameUtils.skillAngle(launchNum, i, angleRad, 0.065f);
            // The end point lies one screen width from the origin along the angle, so each arrow
            // flies past the touch point; at angle 0 it is (setX + Assets.WIDTH, setY).
            float endX = MathUtils.cos(angle) * Assets.WIDTH + setX;
            float endY = MathUtils.sin(angle) * Assets.WIDTH + setY;

            // targetPos is a shared field overwritten on each pass, so after the loop it holds
            // only the last arrow's target.
            targetPos.set(endX, endY);

            ArcherArrowEffect arrowEffect = Pools.obtain(ArcherArrowEffect.class);
            arrowEffect.init(this, monsterArray, targetPos, critical,false, false);
            skillLaunch(arrowEffect);

            // Each effect is also added to GameUtils.poolArray when that list exists.
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(arrowEffect);
        }

        SoundManager.getInstance().playSoundPoolPass("arrow");
    }

    /**
     * 마스터 스킬 준비
     * */
    @Override
    public void masterSkillReady(float screenX, float screenY) {
        super.masterSkillReady(screenX, screenY);
        // Enters state 'A' and restarts the animation clock so the master attack plays from its
        // first frame.
        stateActor = 'A';
        animationTime = 0;
        isMasterSkill = true;
    }

    /**
     * 마스터 스킬 발동 1차
     * */
    @Override public void masterSkillLaunch() {
        super.masterSkillLaunch();

        float setX = this.getX() + (this.getWidth() / 2) + 7;
        float setY = this.getY() + (this.getHeight() / 2) - 15;

        float angleRad = MathUtils.atan2(touchPos.y - setY, touchPos.x - setX);

        // First wave: five arrows fanned around the touch direction and flagged as master arrows.
        // They are added straight to effectStage rather than through skillLaunch(effect).
        for (int i = 0; i < 5; i++) {
            float angle = GameUtils.skillAngle(5, i, angleRad, 0.065f);
            float endX = MathUtils.cos(angle) * Assets.WIDTH + setX;
            float endY = MathUtils.sin(angle) * Assets.WIDTH + setY;

            targetPos.set(endX, endY);

            ArcherArrowEffect beanArrow = Pools.obtain(ArcherArrowEffect.class);
            beanArrow.init(this, monsterArray, targetPos, false, true, false);

            if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(beanArrow);
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(beanArrow);
        }

        SoundManager.getInstance().playMasterSkillSound("launch4");
        // The second wave reuses this origin and angle, so both waves share one aim.
        masterSKillSecond(setX, setY, angleRad);
    }

    /**
     * 마스터 스킬 발동 2차
     * */
    public void masterSKillSecond(float setX, float setY, float setAngleRad) {
        // Four more arrows with the master flag and the last flag both set, giving nine arrows per
        // master skill.
        for (int i = 0; i < 4; i++) {
            float angle = GameUtils.skillAngle(4, i, setAngleRad, 0.065f);
            float endX = MathUtils.cos(angle) * Assets.WIDTH + setX;
            float endY = MathUtils.sin(angle) * Assets.WIDTH + setY;

            targetPos.set(endX, endY);

            ArcherArrowEffect arrowEffect = Pools.obtain(ArcherArrowEffect.class);
            arrowEffect.init(this, monsterArray, targetPos, false,true, true);

            if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(arrowEffect);
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(arrowEffect);
        }
    }

    /** 다음 wave */
    @Override public void nextWave() {
        super.nextWave();
        // On a new wave each eagle leaves AI mode, switches to state 'B' and is re-added to
        // effectStage; scene2d's addActor first detaches an actor from any previous parent.
        if (isEagleCall && eagleActor != null) {
            eagleActor.isAi = false;
            eagleActor.stateActor = 'B';
            if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(eagleActor);
        }
        if (isEagleCall && eagleActor2 != null) {
            eagleActor2.isAi = false;
            eagleActor2.stateActor = 'B';
            if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(eagleActor2);
        }
    }

    /** 액터 visible 설정 */
    @Override public void setVisible(boolean bool) {
        super.setVisible(bool);
        if (eagleActor != null) eagleActor.setVisible(bool);
        if (eagleActor2 != null) eagleActor2.setVisible(bool);
    }

    /** 액터 죽음*/
    @Override
    public void die() {
        super.die();
        // The eagles are detached from the stage, but their references stay set, so draw does not
        // create new ones.
        if (eagleActor != null) eagleActor.remove();
        if (eagleActor2 != null) eagleActor2.remove();
    }

}
