/*
 * Drives a goblin boss monster: it sets itself up for each spawn, then on every draw call it
 * updates its timers, runs an aura skill, and steps through a walk, idle, attack and die state
 * machine. init must run before draw, because draw uses the animations, the cooldown bar and the
 * hp bar that init creates or resets. The aura skill starts only after the actor has moved for a
 * random number of seconds. It then runs a four-second cooldown bar and casts either a five-second
 * power buff or a heal, chosen by skillName. In mode 'E' the sprite is mirrored by isWay and
 * attacks hit targetHeroActor directly. In other modes the goblin walks left toward random
 * targets, and its attacks spawn a hit effect at a fixed x.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.GoblinSkill01;
import com.zalnerex.dh.game.defence.effect.other.HealActor;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class GoblinMonster extends MonsterActor {

    /**
     * Built only for goblin1 and null for every other goblin. The attack branch of draw checks it
     * for null to decide whether to alternate between the two attack animations.
     */
    private CustomAnimaion<TextureRegion> attack2Anim;

    /**
     * position, velocity, movement and dir are scratch vectors that setMoveType reuses on every
     * call, so no vectors are allocated per frame.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    /**
     * Holds the current movement target while isTargetMove is true.
     */
    private Vector2 touch = new Vector2();

    private String monsterId = "";

    private float targetPosX = 0.0f;
    private float targetPosY = 0.0f;

    private boolean isTargetMove = false;             //몬스터가 이동중인지(true) 아닌지(false)

    /**
     * 'W' wanders toward random targets further left. 'M' marches straight to x = 187 once enough
     * attacks have been made, then goes back to 'W' on arrival.
     */
    private char moveType = 'W';
    /**
     * The number of seconds of movement (playTime) before the cooldown bar starts. It is a whole
     * number, because MathUtils.random(int, int) is inclusive and returns an int, and it is
     * rerolled each time the skill triggers.
     */
    private float cooldownAuraTimeRandom = 0;

    /**
     * Selects attackAnim ('1') or attack2Anim ('2') in the attack state.
     */
    private char attackSkillType = '1';
    /**
     * While true, setAttack adds 50% damage. It is cleared once skillTime reaches 5 seconds.
     */
    private boolean isPowerUp = false;
    private float skillTime = 0;

    public GoblinMonster() {

        // Pools.set swaps in the global pool for the class, so each new GoblinMonster replaces the
        // shared pool. Each pool starts with capacity 1 and keeps at most 5 free objects.
        Pools.set(GoblinSkill01.class, new Pool<GoblinSkill01>(1, 5) {
            @Override
            protected GoblinSkill01 newObject() {
                GameUtils.Log("GoblinSkill01 newObject()!!");
                return new GoblinSkill01();
            }
        });

        Pools.set(HealActor.class, new Pool<HealActor>(1, 5) {
            @Override
            protected HealActor newObject() {
                GameUtils.Log("HealActor newObject()!!");
                return new HealActor();
            }
        });
    }

    /**
     * Resets every per-spawn field, so a pooled actor can be reused. The two initMonsterInfo calls
     * run in this order, the id-based setup first and the JSON values second.
     */
    public void init(float x, float y, JsonValue monsterValue, long orgHp, int nodeLevel, int waveCount, int waveOrder, char mode, TouchObject touchObject,
                     Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
        monsterId = monsterValue.name;
        setPosition(x, y);

        //몬스터 기본 정보 셋팅
        initMonsterInfo(monsterId, heroArray);

        //선택한 몬스터 정보 셋팅
        initMonsterInfo(monsterValue, orgHp, nodeLevel, waveCount, mode);

        this.touchObject = touchObject;
        this.monsterArray = monsterArray;
        this.wave = waveOrder;

        stateActor = 'W';
        // Gives the die effect a length of 2.5 seconds.
        dieEffectTime = 2.5f; //2.5초

        isAttack = false;
        isPowerUp = false;

        // The number of attacks, 2 to 4 inclusive, before the goblin leaves its spot (outside 'E')
        // or resets its counter (in 'E').
        baseAttackCntLaunch = MathUtils.random(2, 4);
        baseAttackCnt = 0;

        playTime = 0f;

        //Aura 쿨다운 타임
        if (skillName.equals("power")) {
            if (playMode == 'E') {
                cooldownAuraTimeRandom = MathUtils.random(4, 5);
            } else {
                cooldownAuraTimeRandom = MathUtils.random(7, 9);
            }
        } else {
            if (playMode == 'E') {
                cooldownAuraTimeRandom = MathUtils.random(4, 6);
            } else {
                cooldownAuraTimeRandom = MathUtils.random(7, 10);
            }
        }

        // Mode 'E' starts ready to attack and cuts the auto-attack cooldown by a third, for
        // example 3.0 s to 2.0 s. The reduced value is then saved as the original.
        if (playMode == 'E') {
            isReadyAttack = true;
            //무한모드일 경우 공격속도를 빠르게
            attackAutoCooldownTime -= (attackAutoCooldownTime / 3f);
            orgAttackAutoCooldownTime = attackAutoCooldownTime;
        }

        // idleAnim is null only on the first init of this instance. A reused actor keeps its
        // animations and only moves its polygon and rectangle to the new spawn point.
        if (idleAnim == null) {
            // The atlas must already be loaded in Assets.manager, or get throws.
            TextureAtlas atlas = Assets.manager.get("image/monster/boss/" + monsterId + "/" + monsterId + ".atlas", TextureAtlas.class);

            TextureRegion[] idleRegions = new TextureRegion[10];
            for (int i = 0; i < idleRegions.length; i++) {
                idleRegions[i] = atlas.findRegion("Idle", i);

                // Sets the size to 130×130 once, before setPolygonMonster and the bar layout read
                // getWidth and getHeight.
                if (i == 0) {
                    setBounds(x, y, 130, 130);
                }
            }
            idleAnim = new CustomAnimaion(duration, idleRegions);

            TextureRegion[] walkRegions = new TextureRegion[10];
            for (int i = 0; i < walkRegions.length; i++) {
                walkRegions[i] = atlas.findRegion("Walk", i);
            }
            walkAnim = new CustomAnimaion(moveDuration, walkRegions);

            // goblin1 and goblin6 use the 6-frame "Attack-1" regions, and goblin1 also builds
            // "Attack-2". Every other goblin uses the 8-frame "Attack" regions.
            if (getName().equals("goblin1") || getName().equals("goblin6")) {
                TextureRegion[] attack6Regions = new TextureRegion[6];
                for (int i = 0; i < attack6Regions.length; i++) {
                    attack6Regions[i] = atlas.findRegion("Attack" + "-1", i);
                }
                attackAnim = new CustomAnimaion(duration, attack6Regions);

                if (getName().equals("goblin1")) {
                    TextureRegion[] attack61Regions = new TextureRegion[6];
                    for (int i = 0; i < attack61Regions.length; i++) {
                        attack61Regions[i] = atlas.findRegion("Attack" + "-2", i);
                    }
                    attack2Anim = new CustomAnimaion(duration, attack61Regions);
                }
            } else {
                TextureRegion[] attackRegions = new TextureRegion[8];
                for (int i = 0; i < attackRegions.length; i++) {
                    attackRegions[i] = atlas.findRegion("Attack", i);
                }
                attackAnim = new CustomAnimaion(duration, attackRegions);
            }

            TextureRegion[] dieRegions;
            // The goblin1 death animation has 12 frames; the others have 10.
            if (getName().equals("goblin1")) {
                dieRegions = new TextureRegion[12];
            } else {
                dieRegions = new TextureRegion[10];
            }
            for (int i = 0; i < dieRegions.length; i++) {
                dieRegions[i] = atlas.findRegion("Die", i);
            }
            dieAnim = new CustomAnimaion(duration, dieRegions);

            // This must follow setBounds, because the polygon and rectangle are sized from the
            // width and height.
            setPolygonMonster();
        } else {
            polygonMonster.setPosition(x, y);
            rectActor.setPosition(x, y);
        }

        //몬스터 체력 프로그래스바 처리
        initHpProgressBar(getWidth() - 50);
        // The bar is inset 25 px on each side and sits 15 px below the top. For a 130 px actor it
        // is 80 px wide and starts at x + 25.
        hpProgressBar.setBounds(getX() + 25, getY() + getHeight() - 15, getWidth() - 50, 8);

        //스킬쿨다운 바 set
        if (cooldownBar == null) {
            Color color = new Color();
            GameUtils.setColcoSkillBar(color); //bar color

            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle(); //bar style
            style.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            style.knobBefore = GameUtils.getColoredDrawable((int) getWidth() - 50, 8, color);
            style.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);

            cooldownBar = new ProgressBar(0f, 4f, 0.1f, false, style); //value min,max,step,obejctDir,style
        }

        // Starts empty and sits 10 px below the hp bar.
        cooldownBar.setValue(0f);
        cooldownBar.setBounds(getX() + 25, getY() + getHeight() - 25, getWidth() - 50, 8);
    }

    @Override
    public void showHpProgressBarPosition() {
        hpProgressBar.setPosition(getX() + 25, getY() + getHeight() - 15);
    }

    @Override
    public void showSternAnim(Batch batch, float parentAlpha) {
        // Nothing is drawn while GameUtils.isIdle is set. The stun frame loops on sternTime and is
        // placed from the hit rectangle's top centre.
        if (!GameUtils.isIdle) {
            batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x + rectActor.width / 2 - 55, rectActor.y + rectActor.height - 20);
        }
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        if (!GameUtils.isIdle) {
            batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), getX() + (getWidth() / 2) - 70, getY() - 5);
        }
    }

    @Override
    public void setPolygonMonster() {
        // The polygon uses local coordinates inset 40 px on each side, 10 px from the bottom and
        // 30 px from the top. For 130×130 that spans (40,10) to (90,100), the same area as
        // rectActor: x + 40, y + 10, width 50, height 90.
        polygonMonster = new Polygon(new float[]{
                40, 10,
                getWidth() - 40, 10,
                getWidth() - 40, getHeight() - 30,
                40, getHeight() - 30
        });

        rectActor = new Rectangle(getX() + 40, getY() + 10, getWidth() - 80, getHeight() - 40);
    }

    @Override
    public Rectangle getMonsterRect() {
        // Moves the shared rectangle to the current position and returns that same instance, not a
        // copy.
        rectActor.setPosition(getX() + 40, getY() + 10);
        return rectActor;
    }

    @Override
    public boolean isPolygonMonster(Polygon poly) {
        // The polygon's local vertices already carry the inset, so its position is the actor
        // origin. getMonsterRect is called only to keep rectActor in step.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();

        return Intersector.overlapConvexPolygons(polygonMonster, poly);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // All skill timers advance only while isMove() is true, so they freeze when the goblin is
        // not moving.
        if (isMove()) {
            playTime += deltaTime;

            // Triggers once playTime reaches the threshold and no cooldown is running. It rerolls
            // the next threshold and attaches the bar to effectStage if the bar is on no stage
            // yet.
            if (playTime >= cooldownAuraTimeRandom && !isCooldownSkill) {
                isCooldownSkill = true;

                if (playMode == 'E') {
                    cooldownAuraTimeRandom = MathUtils.random(7, 9);
                } else {
                    cooldownAuraTimeRandom = MathUtils.random(8, 11);
                }

                if (cooldownBar.getStage() == null) {
                    if (GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(cooldownBar);
                    }
                }

                // With the animate duration at 0, the bar jumps straight to empty instead of
                // sliding down. The 0.1 s duration then smooths the per-frame increases.
                cooldownBar.setAnimateDuration(0f);
                cooldownBar.setValue(0f);
                cooldownBar.setAnimateDuration(0.1f);
                cooldownBar.setVisible(true);

                cooldownTime = 0f;
            }

            //스킬쿨 다운
            if (isCooldownSkill && !die) {
                //스킬쿨타임 돌고 시간바 업데이트
                playTime = 0f;
                cooldownTime += deltaTime;

                cooldownBar.setPosition(getX() + 25, getY() + getHeight() - 25);  //center
                cooldownBar.setValue(cooldownTime);

                // Once cooldownTime reaches 4, the bar hides and the skill fires once.
                if (cooldownTime >= cooldownBar.getMaxValue()) {
                    isCooldownSkill = false;
                    cooldownBar.setVisible(false);

                    // The power buff takes a pooled GoblinSkill01, adds it to effectStage and
                    // poolArray, and starts the 5-second damage bonus.
                    if (skillName.equals("power")) {
                        skillTime = 0f;
                        isPowerUp = true;

                        GoblinSkill01 goblinSkill01 = Pools.obtain(GoblinSkill01.class);
                        goblinSkill01.init(this);
                        GameUtils.effectStage.addActor(goblinSkill01);
                        GameUtils.poolArray.add(goblinSkill01);
                        SoundManager.getInstance().playMasterSkillSound("buff2");
                    } else {
                        //몬스터 heal
                        long healHp = orgHp * 20L / 100L;

                        HealActor healActor = Pools.obtain(HealActor.class);
                        healActor.init(this, healHp);

                        GameUtils.effectStage.addActor(healActor);
                        GameUtils.poolArray.add(healActor);
                        SoundManager.getInstance().playMasterSkillSound("buff2");

                        if (!hpProgressBar.isVisible()) {
                            //heal받기 전 hp 풀피 상태에서는 hpBar 비활성화 되어있을 것이기 때문에
                            hpProgressBar.setVisible(true);
                        }
                        // Resets progressTime along with showing the bar.
                        progressTime = 0;

                        hp += healHp;
                        if (hp > orgHp) {
                            hp = orgHp;
                        }

                        // For example, hp 3000 of 5000 sets the bar to 60.
                        float per = ((float) hp / (float) orgHp) * 100f; //현재 체력 퍼센트
                        hpProgressBar.setValue(per);
                    }
                }
            }

            // Measured in the same seconds as playTime, so the buff ends after 5 s of movement
            // time.
            if (isPowerUp) {
                skillTime += deltaTime;

                if (skillTime >= 5) {
                    isPowerUp = false;
                }
            }
        }

        // Mode 'E' calls monsterAction on every draw, before the state is handled.
        if (playMode == 'E') {
            monsterAction();
        }

        switch (stateActor) {
            case 'W':
                if (playMode != 'E') {
                    setMoveType(playTime); //이동타입
                }

                if (playMode == 'E') {
                    //무한모드에서는 키프레임 끝나도 재생해야 이동중처럼 보임
                    batch.draw(walkAnim.getKeyFrame(animationTime, true), (!isWay ? getX() : getX() + getWidth()), getY(), (!isWay ? getWidth() : -getWidth()), getHeight());
                } else {
                    if (!GameUtils.isIdle) {
                        //키프레임 끝나면 그다음 플레임 재생
                        batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                    }
                }
                break;
            case 'I':
                if (isMove()) {
                    // Idle time counts only while isMove() is true, so the wait before attacking
                    // pauses with it.
                    idleTime += deltaTime;
                }

                if (playMode == 'E') {
                    batch.draw(idleAnim.getKeyFrame(animationTime, true), (!isWay ? getX() : getX() + getWidth()), getY(), (!isWay ? getWidth() : -getWidth()), getHeight());
                } else {
                    if (!GameUtils.isIdle) {
                        batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                    }
                }

                // Outside 'E', a true isMoveType() goes back to walking first. Otherwise, after
                // attackAutoCooldownTime seconds of idling, the goblin becomes ready to attack.
                // Mode 'E' stays in 'I' with isReadyAttack set, and other modes switch to 'A'.
                if (isMoveType() && playMode != 'E') {
                    animationTime = 0f;
                    stateActor = 'W';
                } else if (idleTime >= getAttackAutoCooldownTime()) { //idle 시간을 기다린 뒤 공격하게...
                    animationTime = 0f;
                    isAttack = false;
                    isReadyAttack = true;

                    if (playMode == 'E') {
                        stateActor = 'I'; //계속 IDLE 진행
                    } else {
                        stateActor = 'A';
                    }
                }
                break;
            case 'A':
                // Resets idle time so the next idle wait starts from zero.
                idleTime = 0f;
                CustomAnimaion<TextureRegion> anim;
                TextureRegion frame;

                if (attackSkillType == '1') {
                    anim = attackAnim;
                    // The keyframe is not looped, so the last frame holds until the state changes.
                    frame = anim.getKeyFrame(animationTime);
                } else {
                    anim = attack2Anim;
                    frame = anim.getKeyFrame(animationTime);
                }

                if (playMode == 'E') {
                    batch.draw(frame, (!isWay ? getX() : getX() + getWidth()), getY(), (!isWay ? getWidth() : -getWidth()), getHeight());
                } else {
                    if (!GameUtils.isIdle) {
                        batch.draw(frame, getX(), getY(), getWidth(), getHeight());
                    }
                }

                //어택중 공격처리
                if (anim.getKeyFrameIndex(animationTime) >= 4 && !isAttack) {
                    isAttack = true;
                    setAttack(batch, parentAlpha); //1회 공통어택 gogo
                }

                if (anim.isAnimationFinished(animationTime)) {
                    isAttack = false;
                    animationTime = 0f;

                    // Only goblin1 has attack2Anim. For the others, attackSkillType stays '1'.
                    // The next attack takes the other animation; this one has played whole.
                    if (attack2Anim != null) {
                        if (attackSkillType == '1') {
                            attackSkillType = '2';
                        } else {
                            attackSkillType = '1';
                        }
                    }

                    //공격횟수 시도로 1회이동
                    if (baseAttackCnt >= baseAttackCntLaunch) {
                        if (playMode == 'E') {
                            //무한모드에서는 idle로 기본값으로...
                            stateActor = 'I';
                            baseAttackCnt = 0;
                            baseAttackCntLaunch = MathUtils.random(2, 4);
                        } else {
                            moveType = 'M';

                            stateActor = 'W';
                            baseAttackCnt = 0;
                            baseAttackCntLaunch = MathUtils.random(2, 4);
                        }
                    } else {
                        if (playMode == 'E') {
                            //무한모드에서는 idle로 기본값으로...
                            stateActor = 'I'; //계속 IDLE 진행
                        } else {
                            // Below the threshold, other modes either resume walking or idle on
                            // the same spot until the next attack.
                            if (isMoveType()) {
                                stateActor = 'W'; //계속 이동
                            } else {
                                //같은 좌표 위에서의 공격
                                stateActor = 'I';
                            }
                        }
                    }
                }
                break;
            case 'D':
                // isDieSound makes the death sound play only on the first frame of this state.
                if (!isDieSound) {
                    isDieSound = true;
                    SoundManager.getInstance().playSoundPoolPass("die1", 0.9f);
                }

                //쿨다운 중일 수도 있기때문에 visible 처리
                if (cooldownBar.isVisible()) {
                    cooldownBar.setVisible(false);
                }

                // The death animation plays once without looping. When it ends, super.die runs,
                // complete is set, and the actor removes itself from its stage.
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    dieEffect(animationTime);

                    if (playMode == 'E') {
                        batch.draw(dieAnim.getKeyFrame(animationTime), (!isWay ? getX() : getX() + getWidth()), getY(), (!isWay ? getWidth() : -getWidth()), getHeight());
                    } else {
                        if (!GameUtils.isIdle) {
                            batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                        }
                    }
                } else {
                    super.die(batch, parentAlpha);

                    //삭제처리
                    complete = true;
                    remove();
                }
                break;
            default:
                if (!GameUtils.isIdle) {
                    batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                }
                break;
        }

        // Draws the state overlay offset from the actor's centre.
        monsterStateDraw(batch, parentAlpha, getX() + (getWidth() / 2) - 31, getY() + (getHeight() / 2) - 37);
    }

    /**
     * Works in two phases. With no target, it picks one and returns; with a target, it moves one
     * step toward it per call. It returns early when isMove() is false.
     */
    public void setMoveType(float moveTime) {
        //move
        if (!isMove()) {
            return;
        }

        if (isTargetMove) {
            position.set(getX(), getY());

            // Normalizing gives a unit direction, so the step length per call equals
            // getMoveSpeed(speed).
            dir.set(touch).sub(position).nor(); //두좌표를 뺀 그 방향( 두좌표에 사이의 거리가 1 ,두좌표의 기울기 /ex.(0.7,0.7) )

            // 좌표간 이동의 양 속도를 곱해준다 (ex : 0,7 * 0,5)
            velocity.set(dir).scl(getMoveSpeed(speed));
            movement.set(velocity); // 이동의 양

            // 현재 좌표와 목적지 까지의 거리가 이동의 양보다 클때
            if (position.dst2(touch) > movement.len2()) {
                position.add(movement);
            } else {
                position.set(touch);

                // 목적지 까지 왔다.
                isTargetMove = false;

                // A march that reaches x = 187 returns to wandering and idles there, waiting to
                // attack. It returns before setPosition, but position already equals the target.
                if (moveType == 'M') {
                    moveType = 'W';
                    //공격 대기 중~
                    animationTime = 0f;
                    stateActor = 'I'; //계속 IDLE 진행
                    return;
                }
            }

            setPosition(position.x, position.y);

            // Leaving the minY–maxY band stops the current target, so the next call picks a new
            // one. Only a wanderer at or past x = 187 also switches to idle.
            if (position.y >= maxY || position.y <= minY || (position.x <= 187 && moveType == 'W')) {
                isTargetMove = false;

                //멈추고 공격대기 (이동중 멈춘경우 공격대기...)
                if (moveType == 'W' && position.x <= 187) {
                    animationTime = 0f;
                    stateActor = 'I'; //계속 IDLE 진행
                }
            }
        } else {
            //새로운 좌표 생성
            if (moveType == 'M') {
                // A march always heads to x = 187. A wander goes 200–300 px left of its current x,
                // for example x 800 gives 500–600.
                targetPosX = 187;
            } else {
                targetPosX = MathUtils.random(getX() - 300, getX() - 200);
            }

            // 두 구간의 중간을 정해서 랜덤으로 뽑기
            if (MathUtils.randomBoolean()) {
                targetPosY = MathUtils.random(centerY, maxY);
            } else {
                targetPosY = MathUtils.random(minY, centerY);
            }

            touch.set(targetPosX, targetPosY);
            isTargetMove = true;
        }
    }

    /**
     * Called from the attack state once per animation pass. It plays the launch sound, deals
     * damage and counts the attack.
     */
    public void setAttack(Batch batch, float parentAlpha) {
        SoundManager.getInstance().playSoundPoolPass("launch1");
        int damage = (int) power;

        if (isPowerUp) {
            // The power buff adds 50% using integer math, for example 101 becomes 101 + 50 = 151.
            damage += (damage * 50 / 100);
        }

        // Mode 'E' damages the targeted hero only if it exists and is alive. Other modes spawn a
        // hit effect at x = 157, level with the goblin's middle.
        if (playMode == 'E') {
            if (targetHeroActor != null && !targetHeroActor.die) {
                targetHeroActor.heroHit(damage);
            }
        } else {
            //공격시 효과삽입
            GameUtils.hitEffect(157f, getY() + (getHeight() / 2) - 60, damage);
        }

        // The attack is counted even when no hero was hit, so the threshold in draw is still
        // reached.
        baseAttackCnt++;
    }
}
