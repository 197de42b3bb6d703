/*
 * A melee hero that fights with up to three learned skills and summons skeleton allies.
 * initHeroSkillPool reads each learned skill's level data from the hero's skill JSON and registers
 * the shared effect pools once. skillLaunch runs on each attack: every few attacks it swaps the
 * normal hit for an area wave, and it can start a spinning attack whose cooldown draw counts down
 * each frame. masterSkillLaunch builds up to five skeleton actors on first use, reuses them on
 * later casts and adds them to the stage. nextWave and die dismiss whichever skeletons are still
 * on a stage.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.etc.Skeleton1Actor;
import com.zalnerex.dh.game.defence.bean.etc.Skeleton2Actor;
import com.zalnerex.dh.game.defence.effect.DarkKnightSkill;
import com.zalnerex.dh.game.defence.effect.DarkKnightSkillEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DarkKnightHero extends HeroActor {
    /**
     * Each skeleton is built on the first master skill that needs it and kept for reuse. Skeletons
     * 1, 3 and 5 are Skeleton1Actor; skeletons 2 and 4 are Skeleton2Actor.
     */
    private Skeleton1Actor skeleton1Actor, skeleton3Actor, skeleton5Actor;
    private Skeleton2Actor skeleton2Actor, skeleton4Actor;
    /**
     * Read from skill2 data2. The master skill adds skeleton 2 when this is at least 2 and
     * skeleton 3 when it is at least 3, so the default of 1 summons only the first skeleton.
     */
    public int skill2Data2 = 1; //소환할 스켈레톤 수
    public float summonCooldown = 15f;
    public  int skill3Data=0; //회전 난격 데미지
    public float skill3Data2=0.0f; //회전 난격 재발동 간격
    /**
     * True while the spin attack is on cooldown. skillLaunch sets it, and draw clears it once
     * skill3Time reaches skill3Data2.
     */
    private boolean isSkill3 = false;
    private float skill3Time = 0.0f;
    /**
     * Only read while the wake skill is active; the default of 1 leaves skeleton 5 out of the
     * summon.
     */
    private int wakeSkillData = 1;

    /**
     * Spin attacks and summoned skeletons are added to this group. playerArray receives each
     * skeleton once, when it is first created.
     */
    private Group stageGroup;
    private Array<HeroActor> playerArray;

    public DarkKnightHero(Group stageGroup, Array<HeroActor> playerArray) {
        this.stageGroup = stageGroup;
        this.playerArray = playerArray;
    }

    /**
     * Loads the walk and attack animations from the hero's atlas files; moveDuration and
     * attackDuration from the base class set the frame timing.
     */
    @Override
    public void init(float x, float y, String heroatlas, Array monsterArray) {
        heroAttackNum = 13;
        this.monsterArray = monsterArray;
        mainInit(x, y, heroatlas);
        TextureRegion[] spriteArry = new TextureRegion[24];
        // findRegion with an index fetches the Walk_ region carrying that atlas index, one for
        // each array slot.
        TextureAtlas textureAtlas = Assets.manager.get("image/hero/" + heroatlas + "/walk.atlas", TextureAtlas.class);  //걷기 0~23

        for (int i = 0; i < spriteArry.length; i++) {
            spriteArry[i] = textureAtlas.findRegion("Walk_", i);
        }
        walkAnim = new Animation<TextureRegion>(moveDuration, spriteArry);

        spriteArry = new TextureRegion[15];
        textureAtlas = Assets.manager.get("image/hero/" + heroatlas + "/attack.atlas", TextureAtlas.class);  //근거리 어택 0~14
        for (int i = 0; i < spriteArry.length; i++) {
            spriteArry[i] = textureAtlas.findRegion("Attack_", i);
        }
        attackAnim = new Animation<TextureRegion>(attackDuration, spriteArry);

    }

    @Override
    public void initHeroInfo(String heroName, DatabaseCursor heroCursor) {
        super.initHeroInfo(heroName, heroCursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        // A skill level string of "0" means the skill is not learned, so none of its data is read
        // and its pool is not registered.
        if (!skill1.equals("0")) {
            JsonValue sJson = heroSkillJson.get("skill1").get("level").get(skill1);        //N대마다 범위 데미지       data2값(N) data값(데미지)
            skill1Data = sJson.getInt("data") + skillPowerPer;
            baseAttackCntLaunch = sJson.getInt("data2");

            // skillPoolInfo is a shared registry, so this pool is set up only once even when
            // several heroes reach this code. Pool(2, 5) starts with room for 2 and keeps at most
            // 5 free effects.
            if (GameUtils.skillPoolInfo.get("DarkKnightSkillEffect") == null) {
                Pools.set(DarkKnightSkillEffect.class, new Pool<DarkKnightSkillEffect>(2, 5) {
                    @Override
                    protected DarkKnightSkillEffect newObject() {
                        GameUtils.Log("DarkKnightSkillEffect newObject()!!");
                        return new DarkKnightSkillEffect();
                    }
                });
                GameUtils.skillPoolInfo.put("DarkKnightSkillEffect","DarkKnightSkillEffect");
            }
        }
        if (!skill2.equals("0")) {
            JsonValue sJson = heroSkillJson.get("skill2").get("level").get(skill2);        //스켈레톤 소환                          data값  data2값(소환 수)  mp값(소모)
            skill2Data = sJson.getInt("data");
            skill2Data2 = sJson.getInt("data2");
            skillMp = sJson.getInt("mp");

        }
        if (!skill3.equals("0")) {
            JsonValue sJson = heroSkillJson.get("skill3").get("level").get(skill3);        //패시브 주기적 회전 난격            data값(데미지)  data2값(시간)
            skill3Data = sJson.getInt("data") + skillPowerPer;
            skill3Data2 = sJson.getFloat("data2");

            if (GameUtils.skillPoolInfo.get("DarkKnightSkill") == null) {
                Pools.set(DarkKnightSkill.class, new Pool<DarkKnightSkill>(1, 4) {
                    @Override
                    protected DarkKnightSkill newObject() {
                        GameUtils.Log("DarkKnightSkill newObject()!!");
                        return new DarkKnightSkill();
                    }
                });
                GameUtils.skillPoolInfo.put("DarkKnightSkill","DarkKnightSkill");
            }
        }
        // The wake skill level is used as-is here, without the "0" check the numbered skills get.
        if (isWakeSkill) {
            JsonValue sJson = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill);             //data값이 1보다 크면 스켈레톤 추가 소환
            wakeSkillData = sJson.getInt("data");
        }
    }

    @Override
    public void setRectActor() {
        // When isWay is true the hit box sits 25 left of the sprite's horizontal centre; otherwise
        // it sits 15 left.
        if (isWay) {
            float x = getX() + getWidth() / 2 - 25;
            rectActor.setPosition(x, getY() + 15);
        } else {
            float x = getX() + getWidth() / 2 - 15;
            rectActor.setPosition(x, getY() + 15);
        }
    }

    @Override
    public void showHpProgressBarPosition() {
        // Positioned from rectActor, so setRectActor must already have run for the hero's current
        // position.
        if (isWay)
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 27, rectActor.y + rectActor.height + 35);
        else
            hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 15, rectActor.y + rectActor.height + 35);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        heroAction1(batch);
        // The cooldown only advances while the game is unpaused. Example: with skill3Data2 of 3,
        // the next spin waits for the first attack made after 3 seconds of unpaused play.
        if (!GameUtils.isPause) {
            if(isSkill3){
                skill3Time += Gdx.graphics.getDeltaTime();
                if(skill3Time >= skill3Data2){
                    isSkill3 = false;
                    skill3Time = 0f;
                }
            }
        }
    }

    @Override
    public void showBowAttackUp(Batch batch, float delta) {
        if (isWay) {
            // Reads bowSkillTime without advancing it, and draws nothing while GameUtils.isIdle is
            // set.
            if (!GameUtils.isIdle)
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 10, getY() - 9);
        } else {
            if (!GameUtils.isIdle)
                batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 27, getY() - 9);
        }
    }

    @Override
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);
        // During a master skill the touch goes only to the base method, and the hero keeps its
        // attack state and target.
        if(isMasterSkill){
            return;
        }
        isTouchMove = true;
        isAttack = false;
        targetMonster = null;

        stateActor = 'W';

        // The hit box is repositioned before the facing test because that test compares touchPos.x
        // with the box centre. A touch right of the centre sets isWay true.
        setRectActor();

        if (rectActor.x + rectActor.width/2 < touchPos.x) {
            isWay = true;
        } else {
            isWay = false;
        }
    }

    @Override
    public void skillLaunch() {
        super.skillLaunch();

        // Skill1 and the normal hit need a target that is alive and not hidden. The spin attack
        // below runs whether or not there is a target.
        if (targetMonster != null && !targetMonster.die && !targetMonster.isHide) {
            boolean isAttack = false;
            if (skill1Data > 0) {
                // Example: with data2 of 3, three launches raise the counter 0→1→2→3. The fourth
                // launch sees 3, resets the counter and sends the wave, so every fourth attack is
                // a wave.
                if(baseAttackCnt >= baseAttackCntLaunch) {
                    baseAttackCnt = 0;
                    isAttack = true;
                }
                else
                    baseAttackCnt++;
            }

            // A wave replaces the single-target hit for that attack. Only the hit path clears
            // targetMonster.
            if(isAttack) {
                DarkKnightSkillEffect wave = Pools.obtain(DarkKnightSkillEffect.class);
                wave.init(this, monsterArray);
                // Each effect joins the shared effect stage and poolArray; each step is skipped
                // when that static is null.
                if(GameUtils.effectStage != null) GameUtils.effectStage.addActor(wave);
                if(GameUtils.poolArray != null) GameUtils.poolArray.add(wave);
            }
            else {
                targetMonster.hit(this, targetMonster.monsterType);
                targetMonster = null;
            }
        }

        if (skill3Data > 0) {
            // Fires only when no spin is cooling down. draw zeroes skill3Time at the same moment
            // it clears isSkill3, so both conditions become true together.
            if(!isSkill3 && skill3Time <= 0.0f) {
                isSkill3 = true;
                DarkKnightSkill round = Pools.obtain(DarkKnightSkill.class);
                round.init(this, monsterArray, skill3Data);
                if(stageGroup != null) stageGroup.addActor(round);
                if(GameUtils.poolArray != null) GameUtils.poolArray.add(round);
            }

        }
    }

    @Override
    public void masterSkillReady(float x, float y) {
        super.masterSkillReady(x, y);
        stateActor = 'A';
        animationTime = 0.0f;
        isMasterSkill = true;
        isTouchMove = false;
    }

    @Override
    public void masterSkillLaunch() {
        super.masterSkillLaunch();

        // A skeleton is built and added to playerArray only the first time, so repeated casts
        // never add duplicates. Later casts only summon the skeleton and add it to stageGroup
        // again; scene2d's addActor first detaches an actor from its current parent.
        if (skeleton1Actor == null) {
            skeleton1Actor = new Skeleton1Actor();        //첫 생성
            skeleton1Actor.initHeroInfo("skeleton1", this, false);
            skeleton1Actor.initHeroSkillPool();

            skeleton1Actor.init(getX(), getY(), "skeleton1", monsterArray);
            playerArray.add(skeleton1Actor);
        }
        skeleton1Actor.summon(getX(), getY());   //스켈레톤 q짜리 소환
        stageGroup.addActor(skeleton1Actor);

        // Example: skill2Data2 of 3, with the wake skill active and wakeSkillData of 2, summons
        // all five skeletons. skill2Data2 of 1 without the wake skill summons only the first.
        if (skill2Data2 >= 2) {   //스켈레톤 w짜리 소환
            if (skeleton2Actor == null) {
                skeleton2Actor = new Skeleton2Actor();
                skeleton2Actor.initHeroInfo("skeleton2", this, false);
                skeleton2Actor.initHeroSkillPool();

                skeleton2Actor.init(getX(), getY(), "skeleton2", monsterArray);
                playerArray.add(skeleton2Actor);
            }
            skeleton2Actor.summon(getX(), getY());
            stageGroup.addActor(skeleton2Actor);
        }

        if (skill2Data2 >= 3) { //스켈레톤 e짜리 소환
            if (skeleton3Actor == null) {
                skeleton3Actor = new Skeleton1Actor();
                skeleton3Actor.initHeroInfo("skeleton3", this, false);
                skeleton3Actor.initHeroSkillPool();

                skeleton3Actor.init(getX(), getY(), "skeleton3", monsterArray);
                playerArray.add(skeleton3Actor);
            }
            skeleton3Actor.summon(getX(), getY());
            stageGroup.addActor(skeleton3Actor);
        }

        // The wake skeletons reuse the skeleton2 and skeleton3 assets but pass true to
        // initHeroInfo, unlike the first three.
        if(isWakeSkill) {
            if (skeleton4Actor == null) {
                skeleton4Actor = new Skeleton2Actor();
                skeleton4Actor.initHeroInfo("skeleton2", this, true);
                skeleton4Actor.initHeroSkillPool();

                skeleton4Actor.init(getX(), getY(), "skeleton2", monsterArray);
                playerArray.add(skeleton4Actor);
            }
            skeleton4Actor.summon(getX(), getY());
            stageGroup.addActor(skeleton4Actor);

            if(wakeSkillData > 1) {
                if (skeleton5Actor == null) {
                    skeleton5Actor = new Skeleton1Actor();
                    skeleton5Actor.initHeroInfo("skeleton3", this, true);
                    skeleton5Actor.initHeroSkillPool();

                    skeleton5Actor.init(getX(), getY(), "skeleton3", monsterArray);
                    playerArray.add(skeleton5Actor);
                }
                skeleton5Actor.summon(getX(), getY());
                stageGroup.addActor(skeleton5Actor);
            }
        }

        SoundManager.getInstance().playMasterSkillSound("buff2");
    }

    @Override
    public void nextWave() {
        super.nextWave();

        // Only skeletons currently on a stage are dismissed; skeletons that were never created are
        // still null and are skipped.
        if (skeleton1Actor != null && skeleton1Actor.getStage() != null) {
            skeleton1Actor.summonEnd();
        }
        if (skeleton2Actor != null && skeleton2Actor.getStage() != null) {
            skeleton2Actor.summonEnd();
        }

        if (skeleton3Actor != null && skeleton3Actor.getStage() != null) {
            skeleton3Actor.summonEnd();
        }

        // Skeletons 4 and 5 are only checked while the wake skill is active.
        if(isWakeSkill) {
            if (skeleton4Actor != null && skeleton4Actor.getStage() != null) {
                skeleton4Actor.summonEnd();
            }
            if(skeleton5Actor != null && skeleton5Actor.getStage() != null) {
                skeleton5Actor.summonEnd();
            }
        }
    }

    @Override
    public void die() {
        super.die();

        // Dismisses the same skeletons as nextWave, so summons do not outlive the hero.
        if (skeleton1Actor != null && skeleton1Actor.getStage() != null) {
            skeleton1Actor.summonEnd();
        }
        if (skeleton2Actor != null && skeleton2Actor.getStage() != null) {
            skeleton2Actor.summonEnd();
        }

        if (skeleton3Actor != null && skeleton3Actor.getStage() != null) {
            skeleton3Actor.summonEnd();
        }

        if(isWakeSkill) {
            if (skeleton4Actor != null && skeleton4Actor.getStage() != null) {
                skeleton4Actor.summonEnd();
            }
            if(skeleton5Actor != null && skeleton5Actor.getStage() != null) {
                skeleton5Actor.summonEnd();
            }
        }

    }
}
