/*
 * Runs a wind knight hero. It loads the walk and attack frames, reads skill levels from
 * heroSkillJson, and drives its abilities from draw(). heroAttack calls skillLaunch once at a set
 * attack frame. That call may start a timed power buff, fire a pooled WindSkill or WindWakeSkill
 * every few attacks, or hit the target for half power. masterSkillReady opens a six-second wind
 * area; draw() animates it and damages overlapping monsters every half second, while the
 * drawStateActor overrides keep the hero still. Buff and area timers only advance while
 * GameUtils.isPause is false.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.WindSkill;
import com.zalnerex.dh.game.defence.effect.WindWakeSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WindKnightHero extends HeroActor {

    /**
     * initHeroSkillPool builds both from the windSkill atlas, and draw() shows them as the master
     * skill's area effect.
     */
    public Animation<TextureRegion> windSkill1Anim, windSkill2Anim;
    public Animation<TextureRegion> powerBuffAnim;

    /**
     * masterSkill1Time drives the first wind layer. masterSkill2Time only starts once that layer
     * reaches frame 3, which gives a second, lagging layer.
     */
    private float masterSkill1Time = 0;
    private float masterSkill2Time = 0;
    /**
     * Hit box of the master skill, sized 160 by 120 and moved each frame to the hero's position
     * minus 40 on x and 10 on y.
     */
    private Rectangle masterRect = null;
    /**
     * Seconds since the master skill began; the skill ends once this reaches windSkillTime.
     */
    private float windSkillCooldownTime = 0;
    private final float windSkillTime = 6f;
    /**
     * Seconds since the last damage tick of the master skill; a tick fires at 0.5.
     */
    private float windSkillAttackTime = 0;
    /**
     * Scratch copy of monsterArray, filled and emptied within each damage tick.
     */
    private Array monsters = null;

    /**
     * Chance passed to getPercentageFloat for the wake variant of skill 1. When a wake skill
     * exists it is replaced by the wake level's data divided by 10.
     */
    private float wakeSkillData = 3f;
    //enhance skill
    private int skill3Data = 0;
    /**
     * How long the skill 3 buff lasts, in seconds.
     */
    private float skill3Data2 = 0;
    /**
     * Elapsed time of the active buff, also used as the buff animation's clock.
     */
    private float skill3CooldownTime = 0;
    /**
     * Time since the last buff ended. draw() counts it up to 6, and skillLaunch needs at least 5
     * before starting a new buff.
     */
    private float afterSkill3CooldownTime = 5;
    private boolean isSkill3 = false;

    public WindKnightHero() {
    }

    @Override
    public void init(float x, float y, String heroName, Array monsters) {
        // Attack frame index at which heroAttack launches; of 8 frames, index 5 is the sixth.
        heroAttackNum = 5;
        // Starting at 6 makes the buff available on the first hit and keeps draw() from raising
        // the value further.
        afterSkill3CooldownTime = 6;
        this.monsterArray = monsters;
        mainInit(x, y, heroName);

        //walk anim
        TextureRegion[] walkFrames = new TextureRegion[8];
        // Both animations take frames 0 to 7 of one named region, from atlases in this hero's
        // folder loaded through Assets.manager.
        TextureAtlas atlas = Assets.manager.get("image/hero/" + heroName + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < walkFrames.length; i++) {
            walkFrames[i] = atlas.findRegion("png_walk", i);
        }
        walkAnim = new Animation(moveDuration, walkFrames);
        //attack anim
        TextureRegion[] magicFrames = new TextureRegion[8];
        atlas = Assets.manager.get("image/hero/" + heroName + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < magicFrames.length; i++) {
            magicFrames[i] = atlas.findRegion("png_mid air attack", i);
        }
        attackAnim = new Animation(attackDuration, magicFrames);
    }

    @Override
    public void initHeroInfo(String heroName, DatabaseCursor cursor) {
        super.initHeroInfo(heroName, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        int i = 0;
        TextureRegion[] regions = new TextureRegion[9];
        TextureAtlas atlas = Assets.manager.get("image/effect/windSkill.atlas", TextureAtlas.class);
        // region indices in the atlas start at 1
        for (; i < regions.length; ) {
            regions[i] = atlas.findRegion("appear1", ++i);
        }
        windSkill1Anim = new Animation<TextureRegion>(0.075f, regions);

        i = 0;
        regions = new TextureRegion[7];
        for (; i < regions.length; ) {
            regions[i] = atlas.findRegion("appear2", ++i);
        }
        windSkill2Anim = new Animation<TextureRegion>(0.085f, regions);

        masterRect = new Rectangle();
        masterRect.setSize(160, 120);
        monsters = new Array();

        //skill1
        JsonValue skill = null;
        JsonValue cursor = null;
        if (!skill1.equals("0")) {
            skill = heroSkillJson.get("skill1");
            cursor = skill.get("level").get(skill1);
            // A positive skill1Data turns on the skill 1 counter in skillLaunch;
            // baseAttackCntLaunch sets how many launches pass between wind shots.
            skill1Data = cursor.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = cursor.getInt("data2");
            // The shared pool is registered only once, and skillPoolInfo records that it exists.
            // Pool(2, 6) starts with room for 2 and keeps at most 6 free objects.
            if (GameUtils.skillPoolInfo.get("WindSkill") == null) {
                Pools.set(WindSkill.class, new Pool<WindSkill>(2, 6) {
                    @Override
                    protected WindSkill newObject() {
                        GameUtils.Log("WindSkill newObject()!!");
                        return new WindSkill();
                    }
                });
                GameUtils.skillPoolInfo.put("WindSkill", "WindSkill");
            }
            if (isWakeSkill) {
                Pools.set(WindWakeSkill.class, new Pool<WindWakeSkill>(2, 6) {
                    @Override
                    protected WindWakeSkill newObject() {
                        GameUtils.Log("WindWakeSkill newObject()!!");
                        return new WindWakeSkill();
                    }
                });
            }
        }
        //skill2
        if (!skill2.equals("0")) {
            skill = heroSkillJson.get("skill2");
            cursor = skill.get("level").get(skill2);
            // skill2Data is the percentage bonus added to each master skill damage tick.
            skill2Data = cursor.getInt("data") + skillPowerPer;
            skillMp = cursor.getInt("mp");
        }
        //enhance skill
        if (!skill3.equals("0")) {
            skill = heroSkillJson.get("skill3");
            cursor = skill.get("level").get(skill3);
            skill3Data = cursor.getInt("data");
            skill3Data2 = cursor.getFloat("data2");

            // The buff animation is built only once per instance.
            if (powerBuffAnim == null) {
                i = 0;
                regions = new TextureRegion[7];
                for (; i < regions.length; ) {
                    regions[i] = atlas.findRegion("appearp" + ++i);
                }
                powerBuffAnim = new Animation<TextureRegion>(0.12f, regions);
            }
        }

        //WakeSkill
        if (isWakeSkill) {
            float per = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data") / 10f;
            wakeSkillData = per;
        }
    }

    @Override
    public void setRectActor() {
        float x = getX() + getWidth() / 2 - 20;
        float y = getY() + 15f;
        rectActor.setPosition(x, y);
    }


    @Override
    public void showHpProgressBarPosition() {
        if (isWay) {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 27, rectActor.y + rectActor.height + 37);
        } else {
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 25, rectActor.y + rectActor.height + 37);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // While the buff is active, its timer advances and its animation draws until finished.
        // When the timer reaches skill3Data2, the flag clears and buffPower[2] is subtracted back.
        // For example, skill3Data2 of 4 ends the buff after about 4 unpaused seconds.
        if (isSkill3) {
            if (!GameUtils.isPause)
                skill3CooldownTime += Gdx.graphics.getDeltaTime();
            if (!powerBuffAnim.isAnimationFinished(skill3CooldownTime) && !GameUtils.isIdle)
                batch.draw(powerBuffAnim.getKeyFrame(skill3CooldownTime), getX() - 60, getY() - 30f);
            if (skill3CooldownTime >= skill3Data2) {
                isSkill3 = false;
                power -= buffPower[2];
            }
        } else {
            // Counts the post-buff cooldown while no buff is active, stopping once it reaches 6.
            if (!GameUtils.isPause)
                if (afterSkill3CooldownTime < 6)
                    afterSkill3CooldownTime += Gdx.graphics.getDeltaTime();
        }

        //attack range draw
        if (isMasterSkill) {
            if (!GameUtils.isPause) {
                masterSkill1Time += Gdx.graphics.getDeltaTime();
                windSkillCooldownTime += Gdx.graphics.getDeltaTime();
                windSkillAttackTime += Gdx.graphics.getDeltaTime();
            }

            // The hit box follows the hero each frame, so damage uses the current position.
            masterRect.setPosition(getX() - 40, getY() - 10);
            if (!GameUtils.isIdle) {
                batch.draw(windSkill1Anim.getKeyFrame(masterSkill1Time, true), getX() - 80, getY());
            }
            // After 3 frames of 0.075 s (0.225 s of masterSkill1Time), the second clock starts and
            // two more layers are drawn.
            if (windSkill1Anim.getKeyFrameIndex(masterSkill1Time) >= 3) {
                if (!GameUtils.isPause)
                    masterSkill2Time += Gdx.graphics.getDeltaTime();
                if (!GameUtils.isIdle) {
                    batch.draw(windSkill1Anim.getKeyFrame(masterSkill2Time, true), getX() - 80, getY());
                    batch.draw(windSkill2Anim.getKeyFrame(masterSkill1Time, true), getX() - 70, getY() - 10);
                }
            }
            // Ending the skill restores normal attacking and stops the wind sound. The return also
            // skips heroAction1 for this frame.
            if (windSkillCooldownTime >= windSkillTime) {
                isMasterSkill = false;
                isReadyAttack = true;
                isAttack = false;
                SoundManager.getInstance().stopSound("windSkill");
                return;
            }

            // masterSkillReady presets this timer to 0.5, so the first tick lands on the first
            // frame.
            if (windSkillAttackTime >= 0.5f) {
                windSkillAttackTime = 0;
                // Monsters are copied into the scratch list and walked from the end. Each index is
                // removed once handled, so the list is empty after every tick.
                int len = monsterArray.size;
                for (int i = 0; i < len; i++) {
                    monsters.add(monsterArray.get(i));
                }
                len = monsters.size;
                while (--len >= 0) {
                    MonsterActor monster = (MonsterActor) monsters.get(len);
                    if (GameUtils.isAttack(monster) && masterRect.overlaps(monster.getMonsterRect()) ) {
                        // Example: power 1000 against a boss with bossPowerPer 20 gives 1200;
                        // skill2Data 50 adds 600 for 1800; a critical with criticalPower 50 makes
                        // 2700.
                        long attPower = power;
                        if (monster.monsterType == 'B' && bossPowerPer > 0)
                            attPower += (bossPowerPer * attPower / 100);

                        attPower += skill2Data * attPower / 100;
                        // critical is divided by 10 before the chance roll, on the same scale as
                        // wakeSkillData.
                        boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
                        if (isCritical)
                            attPower += criticalPower * attPower / 100;
                        monster.hit(getName(), attPower, isCritical);
                    }
                    monsters.removeIndex(len);
                }
            }
        }

        heroAction1(batch);
    }


    @Override
    public void drawStateActorIdle(Batch batch, float parentAlpha) {
        // The idle sprite is not drawn during the master skill.
        if (!isMasterSkill)
            super.drawStateActorIdle(batch, parentAlpha);
    }

    @Override
    public void drawStateActorAttack(Batch batch, float parentAlpha) {
        // During the master skill, the attack state only marks the hero as attacking and resets
        // idleTime, skipping the normal attack drawing.
        if (isMasterSkill) {
            idleTime = 0;
            isAttack = true;
        } else
            super.drawStateActorAttack(batch, parentAlpha);
    }

    @Override
    public void drawStateActorWalk(Batch batch, float parentAlpha) {
        // During the master skill, walking only keeps rectActor in step and does not move the
        // hero.
        if (isMasterSkill) {
            this.setRectActor();
        } else
            super.drawStateActorWalk(batch, parentAlpha);
    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {
        if (isWay) {
            if (!GameUtils.isIdle)
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 12, getY() - 5f);
        } else {
            if (!GameUtils.isIdle)
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 12, getY() - 5f);
        }
    }

    /**
     * A touch cancels attacking, clears the target and switches to walk state 'W'. isWay becomes
     * true when the touch lies to the right of rectActor's centre.
     */
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);
        isTouchMove = true;
        isAttack = false;
        targetMonster = null;
        stateActor = 'W';
        setRectActor();
        if (rectActor.x + rectActor.width / 2 < touchPos.x) {
            isWay = true;
        } else {
            isWay = false;
        }
    }

    @Override
    public void heroAttack(Batch batch, float parentAlpha) {
        // A heroAttackNum of zero or less disables launching. isHeroAttack stops skillLaunch from
        // repeating on later frames.
        if (isMasterSkill || heroAttackNum <= 0) return;//masterSkill behavior separate from others
        if (attackAnim.isAnimationFinished(animationTime)) {
            attackFinish();
        } else {
            if (attackAnim.getKeyFrameIndex(animationTime) >= heroAttackNum) {
                if (!isHeroAttack) {
                    isHeroAttack = true;
                    skillLaunch();
                }
            }
        }
    }


    public void skillLaunch() {
        super.skillLaunch();
        // super.skillLaunch always runs first, but nothing more happens without a live, visible
        // target.
        if (targetMonster == null || targetMonster.die || targetMonster.isHide) return;
        if (skill3Data > 0) {
            // Example: orgPower 1000 and skill3Data 20 store 200 in buffPower[2], which stays
            // added to power until draw() or nextWave removes it.
            if (!isSkill3 && afterSkill3CooldownTime >= 5) {
                isSkill3 = true;
                afterSkill3CooldownTime = 0;
                skill3CooldownTime = 0;
                buffPower[2] = orgPower * skill3Data / 100;
                power += buffPower[2];
                SoundManager.getInstance().playSoundPoolPass("buff1");
            }
        }

        boolean isSkill1 = false;
        if (skill1Data > 0) {
            // With baseAttackCntLaunch 3, launches one to three raise the count to 3, and launch
            // four fires skill 1 and resets it to 0.
            if (baseAttackCnt >= baseAttackCntLaunch) {
                baseAttackCnt = 0;
                isSkill1 = true;
            } else
                baseAttackCnt++;
        }
        if (isSkill1) {
            // On a wake roll, WindWakeSkill replaces WindSkill and plays the master skill sound;
            // the return skips the WindSkill below.
            if (isWakeSkill && GameUtils.getPercentageFloat(wakeSkillData)) {
                WindWakeSkill windWakeSkill = Pools.obtain(WindWakeSkill.class);
                windWakeSkill.init(this, monsterArray);
                if (GameUtils.effectStage != null)
                    GameUtils.effectStage.addActor(windWakeSkill);
                if (GameUtils.poolArray != null)
                    GameUtils.poolArray.add(windWakeSkill);
                SoundManager.getInstance().playMasterSkillSound("windSkill");
                return;
            } else
                SoundManager.getInstance().playSoundPoolPass("launch8");

            // The pooled effect is added to effectStage for drawing and to poolArray, each only if
            // that one is present.
            WindSkill windSkill = Pools.obtain(WindSkill.class);
            windSkill.init(this, monsterArray);
            if (GameUtils.effectStage != null)
                GameUtils.effectStage.addActor(windSkill);
            if (GameUtils.poolArray != null)
                GameUtils.poolArray.add(windSkill);
        } else {
            // Without skill 1, the target first gets hit(this, type) and then half of power as
            // damage. For example, power 1000 gives 500, or 600 against a boss with bossPowerPer
            // 20.
            targetMonster.hit(this, targetMonster.monsterType);
            long attPower = power * 50 / 100;
            boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
            if (targetMonster.monsterType == 'B' && bossPowerPer > 0)
                attPower += (bossPowerPer * attPower / 100);
            if (isCritical) {
                attPower += criticalPower * attPower / 100;
                targetMonster.hit(getName(), attPower, true);
            } else
                targetMonster.hit(getName(), attPower, false);
        }
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        stateActor = 'A';
        animationTime = 0f;
        // Resetting this starts the 6 second window. Clearing monsters drops any stale entries.
        windSkillCooldownTime = 0;
        windSkillAttackTime = 0.5f;
        isMasterSkill = true;
        isTouchMove = false;
        if (monsters.size > 0)
            monsters.clear();
        SoundManager.getInstance().playMasterSkillSound("windSkill");
    }

    @Override
    public void masterSkillLaunch() {
    }

    @Override
    public void nextWave() {
        // Removing the buff before super.nextWave keeps the bonus from carrying into the next
        // wave.
        if (isSkill3) {
            isSkill3 = false;
            skill3CooldownTime = 0;
            power -= buffPower[2];
        }
        super.nextWave();
    }
}
