/*
 * A pet hero like Pet1Actor, but its walk and attack frames come from atlases chosen by pin, and
 * its skill is a pooled FetterSkill. init stores the monster list and runs mainInit, then loads 32
 * "Idle Blinking" regions into walkAnim and 20 "Slashing" regions into attackAnim. The attack
 * frame is drawn at a fixed 136 by 150 size instead of the actor's size. skillLaunch passes
 * targetPos as separate coordinates and then clears it to 0,0.
 */
package com.zalnerex.dh.game.defence.bean.pet;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.pet.FetterSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Pet2Actor extends HeroActor {

    public Pet2Actor(Array<HeroActor> playerArray) {
        heroType = 'P';
        this.playerArray = playerArray;
    }

    @Override
    public void init(float x, float y, String pin, Array monsterArray) {
        this.monsterArray = monsterArray;
        mainInit(x, y, pin);
        TextureRegion[] idleTextures = new TextureRegion[32];
        // The atlas path is built from pin, so each pin needs its own walk.atlas. findRegion
        // returns null for a missing index.
        TextureAtlas idleTextureAtlas = Assets.manager.get("image/pet/" + pin + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < idleTextures.length; i++) {
            idleTextures[i] = idleTextureAtlas.findRegion("Idle Blinking", i);
        }
        // The blinking idle frames become the walk animation, so the pet blinks in place while
        // moving.
        walkAnim = new Animation<>(moveDuration, idleTextures);
        TextureRegion[] attackTextures = new TextureRegion[20];
        TextureAtlas attackTextureAtlas = Assets.manager.get("image/pet/" + pin + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < attackTextures.length; i++) {
            attackTextures[i] = attackTextureAtlas.findRegion("Slashing", i);
        }
        attackAnim = new Animation<>(attackDuration, attackTextures);
    }

    @Override
    public void setRectActor() {
        if (isWay) {
            // With x 100 and width 80, the rectangle starts at 110 facing right and 130 facing
            // left, 35 above y.
            float x = getX() + getWidth() / 2 - 30;
            rectActor.setPosition(x, getY() + 35);
        } else {
            float x = getX() + getWidth() / 2 - 10;
            rectActor.setPosition(x, getY() + 35);
        }
    }

    @Override
    public void showHpProgressBarPosition() {
        if (isWay) {
            // Both facings use the same offset: centred minus 25 and 30 above the rectangle's top.
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 25, rectActor.y + rectActor.height + 30);
        } else {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 25, rectActor.y + rectActor.height + 30);
        }
    }

    Array<HeroActor> playerArray;

    @Override
    public void initHeroInfo(String hero, DatabaseCursor cursor) {
        super.initHeroInfo(hero, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        // Ten here against five for the other pets, with the value set after the super call.
        heroAttackNum = 10;
        skill1Data = heroSkillJson.get("skill1").get("level").get(skill1).getInt("data");
        skill2Data = heroSkillJson.get("skill2").get("level").get(skill2).getInt("data");

        // The same once-only registration as the other pets, keyed "FetterSkill".
        if (GameUtils.skillPoolInfo.get("FetterSkill") == null) {
            Pools.set(FetterSkill.class, new Pool<FetterSkill>(1, 6) {
                @Override
                protected FetterSkill newObject() {
                    GameUtils.Log("FetterSkill newObject");
                    return new FetterSkill();
                }
            });
            GameUtils.skillPoolInfo.put("FetterSkill", "FetterSkill");
        }
    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {
        if (isWay) {
            if (!GameUtils.isIdle) {
                // The overlay moves by facing: 1 right of x when facing right, 28 when facing
                // left, and 14 up in both cases.
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 1, getY() + 14);
            }
        } else {
            if (!GameUtils.isIdle) {
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 28, getY() + 14);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction2(batch);
    }

    @Override
    public void drawStateActorAttack(Batch batch, float parentAlpha) {
        idleTime = 0;
        isAttack = true;
        heroAttack(batch, parentAlpha);
        if (!GameUtils.isIdle) {
            TextureRegion region = attackAnim.getKeyFrame(animationTime, true);
            float left;
            float width;
            // Facing right draws from x-14 to x+122. Facing left starts at x+108 with width -136,
            // so the mirrored frame covers x-28 to x+108, sliding 14 left of the right-facing
            // span.
            if (isWay) {
                left = getX() - 14;
                width = 136;
            } else {
                left = getX() + 136 - 28;
                width = -136;
            }
            // Drawn 3 below y, at fixed size 150 high, whatever the actor's own height.
            batch.draw(region, left, getY() - 3, getOriginX(), getOriginY(), width, 150, getScaleX(), getScaleY(), getRotation());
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
        FetterSkill skillEffect = Pools.obtain(FetterSkill.class);
        // targetPos is passed as two floats, not as the vector itself.
        skillEffect.init(this, monsterArray, targetPos.x, targetPos.y);
        if (GameUtils.effectStage != null) {
            GameUtils.effectStage.addActor(skillEffect);
        }
        if (GameUtils.poolArray != null) {
            GameUtils.poolArray.add(skillEffect);
        }
        // Cleared after each launch, so a later launch uses 0,0 unless targetPos is set again.
        targetPos.set(0, 0);
        SoundManager.getInstance().playSoundPoolPass("launch8");
    }
}
