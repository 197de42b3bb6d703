/*
 * A pet hero whose skill is a pooled LightningSkill aimed at its target monster. init loads seven
 * walk frames (atlas indices 10 to 16) and seven attack frames (indices 28 to 34), both by pin.
 * initHeroSkillPool also reads data2 of skill2 into petSkillData1. heroAttack is overridden: it
 * calls skillLaunch once per attack pass, when the frame index reaches heroAttackNum, and calls
 * attackFinish when the animation ends. skillLaunch aims at the centre of a living target and
 * fires only while both targetPos coordinates are positive, then resets them.
 */
package com.zalnerex.dh.game.defence.bean.pet;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.pet.LightningSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Pet3Actor extends HeroActor {

    public Pet3Actor(Array<HeroActor> playerArray) {
        heroType = 'P';
        this.playerArray = playerArray;
    }

    @Override
    public void init(float x, float y, String pin, Array monsterArray) {
        this.monsterArray = monsterArray;
        mainInit(x, y, pin);
        TextureRegion[] idleTextures = new TextureRegion[7];
        TextureAtlas idleTextureAtlas = Assets.manager.get("image/pet/" + pin + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < idleTextures.length; i++) {
            // The region index is offset by 10, so frames 10 to 16 are used.
            idleTextures[i] = idleTextureAtlas.findRegion("X-SMALL_01", i + 10);
        }
        walkAnim = new Animation<>(moveDuration, idleTextures);
        TextureRegion[] attackTextures = new TextureRegion[7];
        TextureAtlas attackTextureAtlas = Assets.manager.get("image/pet/" + pin + "/attack2.atlas", TextureAtlas.class);
        for (int i = 0; i < attackTextures.length; i++) {
            // Offset by 28, so attack frames 28 to 34 are used.
            attackTextures[i] = attackTextureAtlas.findRegion("X-SMALL_01", i + 28);
        }
        attackAnim = new Animation<>(attackDuration, attackTextures);
    }

    Array<HeroActor> playerArray;

    @Override
    public void initHeroInfo(String hero, DatabaseCursor cursor) {
        super.initHeroInfo(hero, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        heroAttackNum = 5;
        skill1Data = heroSkillJson.get("skill1").get("level").get(skill1).getInt("data");
        // The entry is kept so that both data and data2 come from the same skill2 level.
        JsonValue value = heroSkillJson.get("skill2").get("level").get(skill2);
        skill2Data = value.getInt("data");
        petSkillData1 = value.getInt("data2");
        if (GameUtils.skillPoolInfo.get("LightningSkill") == null) {
            Pools.set(LightningSkill.class, new Pool<LightningSkill>(1, 6) {
                @Override
                protected LightningSkill newObject() {
                    GameUtils.Log("LightningSkill newObject");
                    return new LightningSkill();
                }
            });
            GameUtils.skillPoolInfo.put("LightningSkill", "LightningSkill");
        }
    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {
        if (isWay) {
            if (!GameUtils.isIdle) {
                // The same offset in both facings: 12 right and 1 below y.
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 12, getY() - 1);
            }
        } else {
            if (!GameUtils.isIdle) {
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 12, getY() - 1);
            }
        }
    }

    @Override
    public void setRectActor() {
        if (isWay) {
            // With x 100 and width 200, the rectangle starts at 150 facing right and 130 facing
            // left, 15 above y.
            float x = getX() + getWidth() / 2 - 50;
            rectActor.setPosition(x, getY() + 15);
        } else {
            float x = getX() + getWidth() / 2 - 70;
            rectActor.setPosition(x, getY() + 15);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction2(batch);
    }

    @Override
    public void drawStateActorIdle(Batch batch, float parentAlpha) {
        if (!GameUtils.isIdle) {
            // When mirroring, the frame starts at a fixed x+100 rather than x plus width, and
            // draws leftward by the actor's width.
            batch.draw(idleAnim.getKeyFrame(animationTime, true), isWay ? getX() : getX() + 100, getY(), isWay ? getWidth() : -getWidth(), getHeight());
        }
    }

    @Override
    public void drawStateActorWalk(Batch batch, float parentAlpha) {
        if (!GameUtils.isIdle) {
            batch.draw(walkAnim.getKeyFrame(animationTime, true), isWay ? getX() : getX() + 100, getY(), isWay ? getWidth() : -getWidth(), getHeight());
        }
    }

    @Override
    public void drawStateActorAttack(Batch batch, float parentAlpha) {
        idleTime = 0;
        isAttack = true;
        heroAttack(batch, parentAlpha);
        if (!GameUtils.isIdle) {
            batch.draw(attackAnim.getKeyFrame(animationTime, true), isWay ? getX() : getX() + 100, getY(), getOriginX(), getOriginY(), isWay ? getWidth() : -getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
    }

    /**
     * 英雄攻击
     *
     * @param batch 画笔
     */
    @Override
    public void heroAttack(Batch batch, float parentAlpha) {
        // Once the attack animation has run past its last frame, the attack ends through
        // attackFinish. Otherwise, with heroAttackNum 5 and seven frames, the skill fires when
        // frame index 5 is reached.
        if (attackAnim.isAnimationFinished(animationTime)) {
            attackFinish();
        } else {
            if (attackAnim.getKeyFrameIndex(animationTime) >= heroAttackNum && !isHeroAttack) {
                // The flag is set before launching, so frames 5 and 6 of the same pass do not
                // launch again.
                isHeroAttack = true;
                skillLaunch();
            }
        }
    }

    /**
     * 确定移动方式
     *
     * @param x 触摸X
     * @param y 触摸Y
     */
    @Override
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);
        isTouchMove = true;
        isAttack = false;
        targetMonster = null;
        stateActor = 'W';
        if (getX() + getWidth() / 2 < touchPos.x) {
            isWay = true;
        } else {
            isWay = false;
        }
    }

    @Override
    public void skillLaunch() {
        if (targetMonster != null && !targetMonster.die) {
            // The aim is the centre of the monster's rectangle; a rectangle at (100, 40) sized 60
            // by 80 gives (130, 80).
            Rectangle mRect = targetMonster.getMonsterRect();
            targetPos.set(mRect.getX() + mRect.getWidth() / 2, mRect.getY() + mRect.getHeight() / 2);
        }
        // targetPos is reset to 0,0 after each launch. Without a living target or a new position,
        // both checks fail and nothing fires.
        if (targetPos.x > 0 && targetPos.y > 0) {
            LightningSkill skillEffect = Pools.obtain(LightningSkill.class);
            skillEffect.init(this, monsterArray, targetPos);
            if (GameUtils.effectStage != null) {
                GameUtils.effectStage.addActor(skillEffect);
            }
            if (GameUtils.poolArray != null) {
                GameUtils.poolArray.add(skillEffect);
            }
            targetPos.set(0, 0);
            SoundManager.getInstance().playSoundPoolPass("launch1");
        }
    }

    @Override
    public void attackFinish() {
        super.attackFinish();
    }
}
