/*
 * A pet unit built on HeroActor that walks toward a touched point and shoots pooled Pet4Skill
 * projectiles at monsters. init loads its walk and attack animations from atlases named after the
 * hero, and initHeroSkillPool reads skill levels from the skill JSON and registers a shared
 * Pet4Skill pool only once. In the attack state, drawStateActorAttack calls heroAttack each frame.
 * heroAttack fires one skill when the attack animation reaches key frame heroAttackNum, and calls
 * attackFinish when the animation ends. Every sprite is mirrored according to isWay, which
 * targetRotation sets from which side of the hit box the touch point lies on.
 */
package com.zalnerex.dh.game.defence.bean.pet;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.pet.Pet4Skill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Pet4Actor extends HeroActor {
    Array<HeroActor> playerArray;


    public Pet4Actor(Array<HeroActor> playerArray) {
        this.heroType = 'P';
        this.playerArray = playerArray;
    }


    @Override
    public void init(float px, float py, String heroName, Array monsters) {
        // Kept so that skillLaunch can hand the same monster list to each Pet4Skill it spawns.
        monsterArray = monsters;
        mainInit(px, py, heroName);

        // The frame counts must match the indexed regions in each atlas. findRegion returns null
        // for a missing index, which would put a null frame into the animation.
        TextureRegion[] walkFrames = new TextureRegion[12];
        TextureAtlas atlasWalk = Assets.manager.get("image/pet/" + heroName + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < walkFrames.length; i++) {
            walkFrames[i] = atlasWalk.findRegion("__demon_walk_flames", i);
        }
        // moveDuration is the time per frame, so one full walk cycle lasts 12 times moveDuration.
        walkAnim = new Animation<TextureRegion>(moveDuration, walkFrames);

        TextureRegion[] attackFrames = new TextureRegion[10];
        TextureAtlas atlasAttack = Assets.manager.get("image/pet/" + heroName + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < attackFrames.length; i++) {
            attackFrames[i] = atlasAttack.findRegion("__demon_fire_fireball_action_flames", i);
        }
        attackAnim = new Animation<TextureRegion>(attackDuration, attackFrames);
    }

    @Override
    public void initHeroInfo(String heroName, DatabaseCursor c){
        super.initHeroInfo(heroName, c);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();

        // Assigned after super.initHeroSkillPool, so any value set there is replaced. With 10
        // attack frames (indices 0 to 9), the skill fires from index 5 on, about halfway through
        // the swing.
        heroAttackNum = 5;

        // skill1 and skill2 are level keys. If a level entry is missing, get returns null and the
        // chained getInt or getFloat call throws.
        skill1Data = heroSkillJson.get("skill1").get("level").get(skill1).getInt("data");
        JsonValue jvs2 = heroSkillJson.get("skill2").get("level").get(skill2);
        skill2Data = jvs2.getInt("data");
        petSkillData2 = jvs2.getFloat("data2");

        // The registry check stops a second Pet4Actor from calling Pools.set again, which would
        // replace the pool and drop the objects it already holds. Pool(1, 6) starts with capacity
        // 1 and keeps at most 6 free objects.
        if (GameUtils.skillPoolInfo.get("Pet4Skill") == null) {
            Pools.set(Pet4Skill.class, new Pool<Pet4Skill>(1, 6) {
                @Override
                protected Pet4Skill newObject() {
                    GameUtils.Log("Pet4Skill newObject");
                    return new Pet4Skill();
                }
            });
            GameUtils.skillPoolInfo.put("Pet4Skill", "Pet4Skill");
        }
    }

    @Override
    public void showBowAttackUp(Batch batch, float delta) {
        // Only the x offset changes with facing (-15 when isWay, -20 otherwise). Nothing is drawn
        // while GameUtils.isIdle is set.
        if (isWay) {
            if (!GameUtils.isIdle) {
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), rectActor.x - 15, rectActor.y - 40);
            }
        } else {
            if (!GameUtils.isIdle) {
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), rectActor.x - 20, rectActor.y - 40);
            }
        }
    }

    @Override
    public void setRectActor() {
        // The hit box sits 50 above the actor, left of centre by 40 when isWay or 55 otherwise.
        // Example: with getX() 100 and width 200, its x is 160 when isWay and 145 otherwise.
        if (isWay) {
            float x = getX() + getWidth() / 2 - 40;
            rectActor.setPosition(x, getY() + 50);

        } else {
            float x = getX() + getWidth() / 2 - 55;
            rectActor.setPosition(x, getY() + 50);

        }
    }

    @Override
    public void showHpProgressBarPosition(){
        // The bar is centred over the hit box with a facing-dependent shift of -20 or -35, and
        // placed 45 above the hit box's top edge.
        if (isWay) {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 20,
                    rectActor.y + rectActor.height + 45);
        } else {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 35,
                    rectActor.y + rectActor.height + 45);
        }
    }






    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch,parentAlpha);
        heroAction2(batch);
    }

    @Override
    public void drawStateActorIdle(Batch batch, float delta) {
        if (!GameUtils.isIdle) {
            // When isWay is false, the negative width flips the region horizontally, drawing
            // leftward from getX() + 185.
            batch.draw(idleAnim.getKeyFrame(animationTime, true), (isWay) ? getX() : getX() + 185, getY()
                    , (isWay) ? getWidth() : -getWidth(), getHeight());
        }
    }

    @Override
    public void drawStateActorWalk(Batch batch, float delta) {
        if (!GameUtils.isIdle) {
            batch.draw(walkAnim.getKeyFrame(animationTime, true), (isWay) ? getX() : getX() + 185, getY()
                    , (isWay) ? getWidth() : -getWidth(), getHeight());
        }
    }

    @Override
    public void drawStateActorAttack(Batch batch, float delta) {
        // Resetting idleTime and setting isAttack happen before heroAttack, because heroAttack may
        // call attackFinish in this same frame.
        idleTime = 0;
        isAttack = true;

        heroAttack(batch, delta);
        if (!GameUtils.isIdle) {
            // Unlike idle and walk, this uses the full draw overload, so origin, scale and
            // rotation apply to attack frames.
            batch.draw(attackAnim.getKeyFrame(animationTime, true), (isWay) ? getX() : getX() + 185, getY(), getOriginX(), getOriginY()
                    , (isWay) ? getWidth() : -getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
    }



    @Override
    public void heroAttack(Batch batch, float delta){
        // Unlike the towers, this override leaves isHeroAttack unchanged when the animation ends.
        // It sets the flag before skillLaunch so that only one skill fires per pass through the
        // frames.
        if (attackAnim.isAnimationFinished(animationTime)) {
            attackFinish();
            // 攻击动画完成
        } else {
            if (attackAnim.getKeyFrameIndex(animationTime) >= heroAttackNum) {
                if (!isHeroAttack) {
                    // 攻击事件
                    isHeroAttack = true;
                    skillLaunch();
                }
            }
        }
    }


    /**
     * A touch cancels any attack: the target is dropped and the state becomes walk ('W').
     */
    public void targetRotation(float x, float y) {
        super.targetRotation(x,y);
        isTouchMove = true;
        isAttack = false;
        targetMonster = null;
        stateActor = 'W';

        // isWay is true when the touch lies right of the hit box centre. Example: with rect x 145
        // and width 60, the centre is 175, so a touch at x 300 gives isWay true.
        isWay = rectActor.x + rectActor.width / 2 < touchPos.x;
    }


    @Override
    public void skillLaunch() {
        // Takes an object from the pool registered in initHeroSkillPool. The null checks let a
        // launch proceed even when effectStage or poolArray is absent.
        Pet4Skill pet4Skill = Pools.obtain(Pet4Skill.class);
        pet4Skill.init(this, monsterArray, targetPos);
        if (GameUtils.effectStage != null) { GameUtils.effectStage.addActor(pet4Skill); }
        if (GameUtils.poolArray != null) { GameUtils.poolArray.add(pet4Skill); }

        SoundManager.getInstance().playSoundPoolPass("launch1");
    }





    /**
     * Only the left half of the actor's unrotated bounds accepts touches. Example: at x 100 with
     * width 200, x 199 hits and x 200 returns null.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (!touchable) return null;
        if (x < getX()) return null;
        if (x >= getX() + getWidth() / 2) return null;
        if (y < getY()) return null;
        if (y >= getY() + getHeight()) return null;
        return this;
    }


}
