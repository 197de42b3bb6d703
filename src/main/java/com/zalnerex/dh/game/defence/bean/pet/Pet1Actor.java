/*
 * A pet hero that builds a 12-frame attack animation from one 4 by 3 sprite sheet and fires a
 * pooled FireBallSkill from skillLaunch. initHeroSkillPool registers the FireBallSkill pool once,
 * keyed in GameUtils.skillPoolInfo, and skillLaunch later obtains effects from it. targetRotation
 * sets isWay from the touch point. isWay then picks the hit-rectangle offset, the HP bar offset
 * and whether frames are drawn mirrored. draw runs the base drawing and then heroAction2, and each
 * state's frame is skipped while GameUtils.isIdle is true.
 */
package com.zalnerex.dh.game.defence.bean.pet;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.pet.FireBallSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Pet1Actor extends HeroActor {
    Array<HeroActor> playerArray;

    public Pet1Actor(Array<HeroActor> playerArray) {
        heroType = 'P';
        this.playerArray = playerArray;
    }

    @Override
    public void init(float x, float y, String pin, Array monsterArray) {
        this.monsterArray = monsterArray;
        mainInit(x, y, pin);
        TextureRegion[] attackTextures = new TextureRegion[12];
        Texture attackTexture = Assets.manager.get("image/pet/pet1/flying_monster_2_red_flying_snapping.png", Texture.class);
        // Integer division cuts the sheet into 4 columns and 3 rows of equal cells; a 512x384
        // sheet gives 128x96 frames, and any leftover pixels are dropped.
        TextureRegion[][] attackTextureTwo = TextureRegion.split(attackTexture, attackTexture.getWidth() / 4, attackTexture.getHeight() / 3);
        // Frames are taken from the bottom row first (row 2, then 1, then 0), left to right within
        // each row, so the attack plays the sheet from its last row upward.
        attackTextures[0] = attackTextureTwo[2][0];
        attackTextures[1] = attackTextureTwo[2][1];
        attackTextures[2] = attackTextureTwo[2][2];
        attackTextures[3] = attackTextureTwo[2][3];
        attackTextures[4] = attackTextureTwo[1][0];
        attackTextures[5] = attackTextureTwo[1][1];
        attackTextures[6] = attackTextureTwo[1][2];
        attackTextures[7] = attackTextureTwo[1][3];
        attackTextures[8] = attackTextureTwo[0][0];
        attackTextures[9] = attackTextureTwo[0][1];
        attackTextures[10] = attackTextureTwo[0][2];
        attackTextures[11] = attackTextureTwo[0][3];
        // Each of the 12 frames lasts attackDuration seconds.
        attackAnim = new Animation<>(attackDuration, attackTextures);
    }

    @Override
    public void initHeroInfo(String hero, DatabaseCursor cursor) {
        super.initHeroInfo(hero, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        // Set after the super call, so this value is the one left in place for this pet.
        heroAttackNum = 5;
        // Takes the entry at index skill1 under skill1.level and reads its integer data; if a key
        // is absent, get returns null and the chained call throws.
        skill1Data = heroSkillJson.get("skill1").get("level").get(skill1).getInt("data");
        skill2Data = heroSkillJson.get("skill2").get("level").get(skill2).getInt("data");

        // skillPoolInfo acts as a registry, so Pools.set runs only the first time; later
        // FireBallSkill users share the same pool.
        if (GameUtils.skillPoolInfo.get("FireBallSkill") == null) {
            // Pool(1, 6) starts with capacity 1 and keeps at most six freed effects; more than
            // that are not retained.
            Pools.set(FireBallSkill.class, new Pool<FireBallSkill>(1, 6) {
                @Override
                protected FireBallSkill newObject() {
                    // Logged only when the pool is empty and has to build a new effect.
                    GameUtils.Log("FireBallSkill newObject");
                    return new FireBallSkill();
                }
            });
            GameUtils.skillPoolInfo.put("FireBallSkill", "FireBallSkill");
        }
    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {
        // Both branches draw at the same offset, so facing does not move this overlay.
        if (isWay) {
            if (!GameUtils.isIdle) {
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 22, getY());
            }
        } else {
            if (!GameUtils.isIdle) {
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 22, getY());
            }
        }
    }

    @Override
    public void showHpProgressBarPosition() {
        if (isWay) {
            // The HP bar sits 15 above the top of the hit rectangle and is centred on it, shifted
            // 30 left when facing right and 25 left otherwise.
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 30, rectActor.y + rectActor.height + 15);
        } else {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 25, rectActor.y + rectActor.height + 15);
        }
    }

    @Override
    public void setRectActor() {
        if (isWay) {
            // With x 100 and width 80, the rectangle starts at 130 facing right and 120 facing
            // left, always 30 above the actor's y.
            float x = getX() + getWidth() / 2 - 10;
            rectActor.setPosition(x, getY() + 30);
        } else {
            float x = getX() + getWidth() / 2 - 20;
            rectActor.setPosition(x, getY() + 30);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction2(batch);
    }

    @Override
    public void drawStateActorIdle(Batch batch, float parentAlpha) {
        super.drawStateActorIdle(batch, parentAlpha);
    }

    @Override
    public void drawStateActorWalk(Batch batch, float parentAlpha) {
        // The rectangle is repositioned every walking frame. The idle animation is drawn while
        // walking. When facing left it is drawn from x plus width with a negative width, so it
        // mirrors in place.
        setRectActor();
        if (!GameUtils.isIdle) {
            batch.draw(idleAnim.getKeyFrame(animationTime, true), isWay ? getX() : getX() + getWidth(), getY(), isWay ? getWidth() : -getWidth(), getHeight());
        }
    }

    @Override
    public void drawStateActorAttack(Batch batch, float parentAlpha) {
        idleTime = 0;
        isAttack = true;
        // heroAttack runs before the frame is drawn, so skill timing is checked against the same
        // animationTime.
        heroAttack(batch, parentAlpha);
        if (!GameUtils.isIdle) {
            batch.draw(attackAnim.getKeyFrame(animationTime, true), isWay ? getX() : getX() + getWidth(), getY(), getOriginX(), getOriginY(), isWay ? getWidth() : -getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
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
        // Facing is decided from touchPos after the super call, not from the x parameter. With the
        // centre at 150, touchPos.x 200 gives true, and exactly 150 gives false.
        if (getX() + getWidth() / 2 < touchPos.x) {
            isWay = true;
        } else {
            isWay = false;
        }
    }

    @Override
    public void skillLaunch() {
        // The effect is initialised with this pet, the monster list and targetPos. It is added to
        // the effect stage and to poolArray only when each of those exists. targetPos is left
        // unchanged here.
        FireBallSkill skillEffect = Pools.obtain(FireBallSkill.class);
        skillEffect.init(this, monsterArray, targetPos);
        if (GameUtils.effectStage != null) {
            GameUtils.effectStage.addActor(skillEffect);
        }
        if (GameUtils.poolArray != null) {
            GameUtils.poolArray.add(skillEffect);
        }
        SoundManager.getInstance().playSoundPoolPass("launch1");
    }
}
