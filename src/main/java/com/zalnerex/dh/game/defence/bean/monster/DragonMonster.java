/*
 * Runs a dragon boss as a state machine driven from draw, where stateActor picks the animation to
 * draw and the per-frame behaviour. While walking or running, draw calls setMoveType, which either
 * steps toward the current target in touch or picks a new random target for the active moveType
 * phase. The phases go W (one hop left), F (four forward hops), B (dash to the right edge), A
 * (charge to x 187 and stun overlapping heroes), then G (retreat hops), and a finished G round
 * ends in an idle cooldown that can lead to an attack. init must run before draw: it resets the
 * phase counters, builds the animations on first use and places the bars, and each attack spawns a
 * pooled MonsterSkill02 through setAttack.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.MonsterSkill02;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 龙型boss怪物
 */
public class DragonMonster extends MonsterActor {
    /**
     * Scratch vectors reused by every setMoveType step so that moving allocates nothing; position
     * holds the working copy of the actor's coordinates until setPosition applies it.
     */
    private Vector2 position = new Vector2(); // 坐标
    private Vector2 velocity = new Vector2(); // 速度
    private Vector2 movement = new Vector2(); // 位移
    private Vector2 dir = new Vector2(); // 方向
    /**
     * Current move target, copied from targetPosX/targetPosY when a new target is chosen; init's
     * parameter of the same name is a different object that goes to touchObject.
     */
    private Vector2 touch = new Vector2(); // 目标点

    /**
     * Elapsed time for buttAnim; it advances only during the charge phase and is reset when the
     * charge begins, so the effect starts from its first frame.
     */
    private float buttTime = 0;
    private String monsterId = "";
    private float targetPosX = 0;
    private float targetPosY = 0;
    /**
     * True while the actor is heading for touch; when false, the next setMoveType call chooses a
     * new target instead of moving.
     */
    private boolean isTargetMove = false;
    private char moveType = 'W';
    /**
     * moveCnt counts hops in the F and G phases, and moveCntLimit is the number of hops in a G
     * round: 3 right after a charge, then a random 2 or 3.
     */
    private int moveCnt = 0;
    private int moveCntLimit = 0;
    /**
     * frames1 to frames5 hold five IDLE, RUN, FLY, ATTACK and HURT regions; frames6 holds six
     * smoke regions.
     */
    TextureRegion[] frames1;
    TextureRegion[] frames2;
    TextureRegion[] frames3;
    TextureRegion[] frames4;
    TextureRegion[] frames5;
    TextureRegion[] frames6;
    private Animation<TextureRegion> buttAnim;
    private Animation<TextureRegion> smokeAnim;
    /**
     * Decides the next phase after a G round: at 0 another G round follows and the counter becomes
     * 1; at 1 the counter resets and F follows, so each charge is followed by two G rounds.
     */
    private int attackCnt = 0;
    /**
     * Hit area of the charge stun, 100 by 120; it is moved into place only for the overlap test
     * and then returned to the origin.
     */
    private Rectangle sternSkillRect;

    /**
     * Builds the frame arrays and buttAnim for each instance; because Pools.set registers by
     * class, each new DragonMonster replaces the pool that setAttack draws from.
     */
    public DragonMonster() {
        frames1 = new TextureRegion[5];
        frames2 = new TextureRegion[5];
        frames3 = new TextureRegion[5];
        frames4 = new TextureRegion[5];
        frames5 = new TextureRegion[5];
        frames6 = new TextureRegion[6];

        // 定义一个回收池,一开始容量为1个,最大容量为3个
        Pools.set(MonsterSkill02.class,new Pool<MonsterSkill02>(1,3) {
            @Override
            protected MonsterSkill02 newObject() {
                // Runs only when the pool has no free MonsterSkill02 to hand out.
                GameUtils.Log("MonsterSkill02 newObject()!!");
                return new MonsterSkill02();
            }
        });

        TextureRegion[] frames = new TextureRegion[5];
        for(int i = 0; i < frames.length; i++) {
            // Region names run dragon01 to dragon05, hence i+1.
            frames[i] = GameUtils.getAtlas("weapon").findRegion("dragon0"+(i+1));
        }

        // At 0.16 s per frame, five frames last 0.8 s; draw reads it without looping, so it then
        // holds the last frame.
        buttAnim = new Animation<TextureRegion>(0.16f, frames);

        sternSkillRect = new Rectangle();
        sternSkillRect.setSize(100,120);
    }
    
    // 初始化我们动画的位置、类型
    public void init(float x, float y, JsonValue monsterTypes, long indexId, int level, int hp, int max,
                     char weaponType, TouchObject touch, Array<MonsterActor> array, Array<HeroActor> heroArray) {
        // The JSON node name identifies the boss; it is used for the info lookup and for the atlas
        // path image/monster/boss/<id>/<id>.atlas.
        monsterId = monsterTypes.name;
        setPosition(x, y);
        initMonsterInfo(monsterId, heroArray);
        initMonsterInfo(monsterTypes, indexId, level, hp, weaponType);

        this.touchObject = touch;
        this.monsterArray = array;

        // Restarts the pattern in the walk phase with cleared counters, so an instance initialised
        // again does not resume a charge or a G round.
        wave = max;
        stateActor = 'W';
        isTargetMove = false;
        moveType = 'W';
        moveCnt = 0;
        attackCnt = 0;
        buttTime = 0;

        // A null idleAnim means this instance has never been initialised, so atlases and
        // animations are built once; later calls only move the collision polygon and rectangle.
        // The actor's size comes from the first IDLE frame, walkAnim uses RUN frames, runAnim uses
        // FLY frames and dieAnim uses HURT frames.
        if(idleAnim == null) {
            TextureAtlas atlas = Assets.manager.get("image/monster/boss/"+monsterId+"/"+monsterId+".atlas", TextureAtlas.class);
            for(int i = 0; i < frames1.length; i++) {
                frames1[i] = atlas.findRegion("IDLE", i);
                if(i == 0) {
                    setBounds(x, y, frames1[i].getRegionWidth(), frames1[i].getRegionHeight());
                }
            }
            idleAnim = new CustomAnimaion<TextureRegion>(duration, frames1);
            for(int i = 0; i < frames2.length; i++) {
                frames2[i] = atlas.findRegion("RUN",i);
            }
            walkAnim = new CustomAnimaion<TextureRegion>(moveDuration, frames2);

            for(int i = 0; i < frames3.length; i++) {
                frames3[i] = atlas.findRegion("FLY", i);
            }
            runAnim = new CustomAnimaion<TextureRegion>(moveDuration, frames3);

            for(int i = 0; i < frames4.length; i++) {
                frames4[i] = atlas.findRegion("ATTACK",i);
            }
            attackAnim = new CustomAnimaion<TextureRegion>(duration, frames4);

            for(int i = 0; i < frames5.length; i++) {
                frames5[i] = atlas.findRegion("HURT",i);
            }
            dieAnim = new CustomAnimaion<TextureRegion>(duration, frames5);

            //加载雾烟动画
            TextureAtlas atlas2 = Assets.manager.get("image/effect/fly_effect.atlas", TextureAtlas.class);
            for(int i = 0; i < frames6.length; i++) {
                frames6[i] = atlas2.findRegion("ef_1", i);
            }
            // A plain Animation; draw loops it through getKeyFrame(animationTime, true).
            smokeAnim = new Animation<TextureRegion>(duration, frames6);
            setPolygonMonster();
        }else {
            polygonMonster.setPosition(x, y);
            rectActor.setPosition(x, y);
        }

        initHpProgressBar(getWidth()-40);
        // The health bar sits 25 px in from the left and 10 px below the top, and it is 60 px
        // narrower than the actor.
        hpProgressBar.setBounds(getX()+25,getY()+getHeight()-10,getWidth()-60,8);

        // The cooldown bar is created once and fills from 0 to 1.5 in steps of 0.1; its filled
        // drawable has the same width as the bar.
        if(cooldownBar == null) {
            Color ennemyColor = new Color();
            GameUtils.setColcoSkillBar(ennemyColor);
            ProgressBar.ProgressBarStyle ennemyStyle = new ProgressBar.ProgressBarStyle();
            ennemyStyle.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            ennemyStyle.knobBefore = GameUtils.getColoredDrawable((int)getWidth()-60, 8, ennemyColor);
            ennemyStyle.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            cooldownBar = new ProgressBar(0,1.5f,0.1f,false,ennemyStyle);
        }
        cooldownBar.setValue(0);
        // Placed 10 px below the health bar; the value is reset on every init.
        cooldownBar.setBounds(getX()+25,getY()+getHeight()-20,getWidth()-60,8);
    }

    @Override
    public void showHpProgressBarPosition() {
        // Uses the same offsets as init so the bar follows the actor.
        hpProgressBar.setPosition(getX()+25,getY()+getHeight()-10);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        switch (stateActor) {
            case 'A':
                idleTime = 0;
                // When GameUtils.isIdle is set, only drawing is skipped; timers and state changes
                // still run.
                if(!GameUtils.isIdle)  batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());

                // The attack fires once per ATTACK animation, when frame index 3 is reached;
                // isAttack blocks repeats until the animation ends, which clears it and returns to
                // running.
                if(attackAnim.getKeyFrameIndex(animationTime) >= 3 && !isAttack) {
                    isAttack = true;
                    setAttack(batch, parentAlpha); // 攻击
                }

                if(attackAnim.isAnimationFinished(animationTime)) {
                    animationTime = 0;
                    stateActor = 'R';
                    isAttack = false;
                }
                break;
            case 'I':
                // Idle and cooldown time accumulate only while isMove() holds, so a paused boss
                // neither fills its cooldown bar nor attacks.
                if(isMove()) {
                    idleTime += deltaTime;
                    if(isCooldownSkill) {
                        cooldownTime += deltaTime;
                        cooldownBar.setPosition(getX()+25,getY()+getHeight()-20);
                        cooldownBar.setValue(cooldownTime);
                    }
                }

                if(!GameUtils.isIdle)  batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());

                // When the idle wait ends, the boss attacks if the cooldown is full and still
                // pending; otherwise it goes back to running, where setMoveType continues the
                // current phase.
                if(idleTime >= getAttackAutoCooldownTime()) {
                    if( cooldownTime >= attackAutoCooldownTime && isCooldownSkill ) {// 自动
                        cooldownBar.setVisible(false);
                        isCooldownSkill = false;
                        stateActor = 'A';
                    }else {
                        stateActor = 'R';
                    }
                    animationTime = 0;
                }
                break;
            case 'W':
                setMoveType(playTime);
                if(!GameUtils.isIdle)  batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight()); // 行走动画
                break;
            case 'R':
                setMoveType(playTime);
                if(!GameUtils.isIdle)  batch.draw(runAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());//播放动画
                // During the charge, the butt effect is drawn 15 px left and 25 px up, advanced by
                // buttTime; in other phases the looping smoke is drawn below the actor instead.
                if(moveType == 'A') {
                    if(isMove()) buttTime += deltaTime;
                    if(!GameUtils.isIdle)  batch.draw(buttAnim.getKeyFrame(buttTime), getX() - 15,getY()+25 );
                }

                if(moveType != 'A') {
                    if(!GameUtils.isIdle)  batch.draw(smokeAnim.getKeyFrame(animationTime, true), getX()+20, getY() - 15);
                }
                break;
            case 'D':
                // isDieSound makes the death sound play once, not on every frame of the death
                // animation.
                if(!isDieSound) {
                    isDieSound = true;
                    // 死亡的音效播放
                    SoundManager.getInstance().playSoundPoolPass("die3",0.9f);
                }

                if(cooldownBar.isVisible()) cooldownBar.setVisible(false);
                // Once the HURT frames used as the death animation have finished, the base death
                // handling runs, complete is set and the actor leaves the stage.
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    if(!GameUtils.isIdle)  batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                }else {
                    super.die(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;
            default:
                if(!GameUtils.isIdle)  batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                break;
        }

        // Draws the state overlay at an offset from the centre of rectActor.
        monsterStateDraw(batch, parentAlpha, rectActor.x + rectActor.width/2 - 31,rectActor.y + rectActor.height/2 - 45);
    }

    // 设置boss的类型和每个阶段的技能释放
    public void setMoveType(float delta) {
        // Moving stops while isMove() is false; otherwise each call either steps toward touch or
        // picks a new target.
        if(!isMove()) {
            return;
        }

        if(isTargetMove) {
            // Speed bonus by phase: B adds 750 and A adds 1250 for dashes, F adds 6, G adds 3, and
            // W uses the base speed; getMoveSpeed turns the result into one step.
            float bossSpeed = speed;
            if(moveType == 'B') {
                bossSpeed = speed + 750f;
            }else if(moveType == 'F') {
                bossSpeed = speed + 6f;
            }else if(moveType == 'G') {
                bossSpeed = speed + 3f;
            }else if(moveType == 'A') {
                bossSpeed = speed + 1250f;
            }

            // 向目标点移动
            position.set (getX() , getY());
            dir.set(touch).sub(position).nor();
            velocity.set(dir).scl(getMoveSpeed(bossSpeed));
            movement.set(velocity);

            // Compares squared lengths to avoid square roots: if the target is 30 px away and the
            // step is 40 px, 900 is not greater than 1600, so the actor snaps onto the target.
            if (position.dst2(touch) > movement.len2()) {
                position.add(movement);
            } else {
                position.set(touch);

                //moveType 动画移动完毕之后怎么做动作、动画改变
                isTargetMove = false;
                // W ends after a single hop and switches to F with the run animation restarted.
                if(moveType == 'W') {
                    moveType = 'F';
                    animationTime = 0;
                    stateActor = 'R';
                    return;
                }else if(moveType == 'F') {
                    // Each F arrival leaves isTargetMove false, so a new forward target is chosen;
                    // after four hops the boss switches to B.
                    if(moveCnt >= 4) {
                        moveType = 'B';
                        stateActor = 'R';
                        moveCnt = 0;
                    }
                }else if(moveType == 'B') {
                    moveType = 'A';
                    buttTime = 0;
                    stateActor = 'R';
                }else if(moveType == 'A') {
                    // Arriving from the charge deals the skill hit: hurt = power*180/100 cut to an
                    // int, so power 50 gives 90, with sound and screen shake.
                    SoundManager.getInstance().playMasterSkillSound("explosion2"); // 技能 播放
                    ShakeScreen.getInstance().init(8,290,false);
                    int hurt = (int)(power * 180 / 100);
                    GameUtils.hitEffect(182, getY()+getHeight()/2 -30, hurt);

                    //技能攻击范围！
                    sternSkillRect.setPosition(getX() - 30,getY() + 20);
                    // Heroes of type T or B are skipped; each other hero refreshes its rectangle
                    // before the overlap test, and any hero that overlaps is stunned with
                    // monsterSternSkill(3).
                    for (int t = 0; t < heroArray.size; t++) {
                        HeroActor h = heroArray.get(t);
                        if(h.heroType == 'T' || h.heroType == 'B') {
                            continue;
                        }

                        h.setRectActor();
                        if(sternSkillRect.overlaps(h.rectActor)) {
                            h.monsterSternSkill(3);
                        }
                    }
                    sternSkillRect.setPosition(0,0);

                    moveType = 'G';
                    stateActor = 'R';
                    moveCnt = 0;
                    moveCntLimit = 3;
                }else if(moveType == 'G'){
                    // A G round ends once moveCnt reaches moveCntLimit; a new limit is drawn, the
                    // next phase is chosen through attackCnt, and the boss enters the idle
                    // cooldown with both timers at zero.
                    if(moveCnt >= moveCntLimit) {
                        moveCntLimit = MathUtils.random(2,3);
                        if(attackCnt < 1){
                            moveType = 'G';
                            attackCnt++;
                        }else{
                            attackCnt = 0;
                            moveType = 'F';
                        }
                        moveCnt = 0;

                        // 开始技能冷却
                        if(cooldownBar.getStage() == null) {
                            if(GameUtils.effectStage != null) {
                                GameUtils.effectStage.addActor(cooldownBar);
                            }
                        }
                        // Setting the animate duration to 0 makes the reset to 0 instant; 0.1 is
                        // then restored so that filling is smooth.
                        cooldownBar.setAnimateDuration(0);
                        cooldownBar.setValue(0);
                        cooldownBar.setAnimateDuration(0.1f);
                        cooldownBar.setVisible(true);
                        isCooldownSkill = true;
                        stateActor = 'I';
                        idleTime = cooldownTime = 0;
                    }
                }
            }

            // The new position is applied on both branches: a normal step or a snap onto the
            // target.
            setPosition(position.x, position.y); // 移动处理
            //越界判定
            if(position.y >= maxY || position.y <= minY || position.x <= 187) {
                isTargetMove = false;
                if(position.x <= 187) {
                    if(moveType == 'F') {
                        moveType = 'B';
                    }else if(moveType == 'A') {
                        moveType = 'G';
                    }

                    if(position.x <= 100) {
                        moveType = 'B';
                    }
                }
            }
        }else {
            // The walk hop targets a point 200 to 300 px left and up to 50 px up or down.
            if(moveType == 'W') {
                targetPosX = MathUtils.random(getX() - 300, getX() - 200);
                targetPosY = MathUtils.random(getY() - 50, getY() + 50);
                stateActor = 'W';
                moveCnt = 0;
            }else if(moveType == 'F' || moveType == 'G') {
                if(moveType == 'F') { //向前保持距离
                    // F hops move 150 to 220 px left; G hops move right by 150 to 200 px near the
                    // left and centre of the screen, and by only 60 to 100 px once past
                    // WIDTH/2+150.
                    targetPosX = MathUtils.random(getX() - 220, getX() - 150);
                }else if(moveType == 'G') {
                    if(getX() <= Assets.WIDTH/2 + 150) {
                        targetPosX = MathUtils.random(getX() + 150, getX() + 200);
                    }else {
                        targetPosX = MathUtils.random(getX() + 60, getX() + 100);
                    }
                }

                // With even odds, the vertical target lies in the upper band (centerY to maxY) or
                // the lower band (minY to centerY).
                if(MathUtils.randomBoolean()) {
                    targetPosY = MathUtils.random(centerY, this.maxY);
                }else {
                    targetPosY = MathUtils.random(this.minY, centerY);
                }

                stateActor = 'R';
                moveCnt++;
            }else if(moveType == 'B') {
                // The dash target lies 150 to 200 px in from the right edge and within 100 px of
                // centerY; stateActor is left unchanged.
                targetPosX = MathUtils.random(Assets.WIDTH - 200, Assets.WIDTH - 150);
                targetPosY = MathUtils.random(centerY - 100, centerY + 100);
            }else if(moveType == 'A') {
                // The charge runs straight left to x 187 at the current height.
                targetPosX = 187;;
                targetPosY = getY();
            }

            touch.set(targetPosX, targetPosY);
            isTargetMove = true;
        }
    }

    /**
     * Takes a MonsterSkill02 from the class pool, binds it to this monster and adds it to the
     * effect stage and to GameUtils.poolArray.
     */
    public void setAttack(Batch batch, float parentAlpha) { // 怪物攻击
        MonsterSkill02 monsterSkill = Pools.obtain(MonsterSkill02.class);
        monsterSkill.init(this);
        GameUtils.effectStage.addActor(monsterSkill);

        GameUtils.poolArray.add(monsterSkill);
        SoundManager.getInstance().playMasterSkillSound("launch11");
    }
}
