/*
 * Drives an orc boss monster that hops leftward across the stage, attacks at a fixed x near the
 * base, and from time to time summons up to two weaker copies of itself. init resets a pooled
 * instance and may run again on a reused object, so each animation, bar and clone slot is built
 * once and then kept. draw advances timers each frame and runs a state machine keyed by stateActor
 * ('W' walk, 'I' idle, 'A' attack, 'D' die), while setMoveType steers the walk toward a chosen
 * target point. A leader owns two clone instances, reinitialises a free one when its cooldown bar
 * fills, and adds it to the stage group and the shared monster array; clones watch their leader
 * and die once its hp reaches zero.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 오크
 */
public class OrcMonster extends MonsterActor {
    /**
     * Scratch vectors reused by setMoveType on every call, so the per-frame movement maths
     * allocates nothing.
     */
    private Vector2 position = new Vector2();           //현재 위치
    private Vector2 velocity = new Vector2();           //적의 속도(velocity값은 매 프레임마다 바뀌므로 전역으로 저장)
    private Vector2 movement = new Vector2();           //이동
    private Vector2 dir = new Vector2();						//direction
    /**
     * Holds the current hop target, copied from targetPosX and targetPosY when setMoveType picks a
     * new one.
     */
    private Vector2 touch = new Vector2();                //터치

    private String monsterId = "";                      //몬스터 ID
    private float targetPosX = 0;                       //타겟 x 위치
    private float targetPosY = 0;                       //타겟 y 위치
    /**
     * True while a hop toward touch is in progress; setMoveType picks a new target only when it is
     * false.
     */
    private boolean isTargetMove = false;               //타겟 이동 여부
    /**
     * Set to 'M' after an attack so the next hop heads straight to x 187; arriving there in 'M'
     * switches to idle instead of attacking again.
     */
    private char moveType = 'W';                        //W : Walk, M : Melee
    /**
     * Whole seconds of playTime before the next summon, drawn from 5–7 on init (4–6 in mode 'E')
     * and from 7–9 after each summon starts.
     */
    private float cooldownTimeRandom = 0;               //분신 소환 스킬 발동 시간
    /**
     * Set only on clones; each frame a clone reads this leader's hp to decide whether to die with
     * it.
     */
    OrcMonster headMonster = null;                      //대장 오크 몬스터
    /**
     * Two reusable clone slots owned by a leader; a slot counts as free while its isCall is false.
     */
    private OrcMonster[] orcMonsterArr = null;          //분신 배열
    /**
     * Marks a clone slot as occupied: set true by init, cleared when the die animation ends.
     */
    private boolean isCall = false;                     //소환 여부
    Animation<TextureRegion> cloningAnim;               //분신 애니메이션
    private float cloningTime = 0;                      //분신 애니메이션 플레이 시간
    /**
     * 'A' lasts until frame 8 of the summon effect, and the status bar is hidden during it; 'B'
     * covers the rest of the effect; 'C' means it has finished.
     */
    private char cloningState = 'A';                    //A : 소환 애니메이션 , B : 길목 이동 ,  C : 소환 애니메이션 완료
    /**
     * Kept by leaders only and handed to each clone's init, so clones load the same monster data.
     */
    JsonValue monsterInfo = null;                       //몬스터 정보
    /**
     * Group that clones are added to; clones receive null here, so only leaders hold it.
     */
    Group stageGroup = null;                            //그룹 스테이지

    public OrcMonster() {}

    /**
     * Resets this instance for a new spawn: leaders are passed isCloning false and a null
     * headMonster, clones true and their leader.
     */
    public void init(float x, float y, JsonValue monsterInfo, long hp, int power, int gold, int wave, char playMode, TouchObject touchObject, Array<MonsterActor> monsterArray,
                     Array<HeroActor> heroArray, Group stageGroup, boolean isCloning, OrcMonster headMonster) {

        // The id must be set before the stat loaders and the atlas lookup below, which both use
        // it.
        this.monsterId = monsterInfo.name();
        setPosition(x, y);
        initMonsterInfo(this.monsterId, heroArray);
        initMonsterInfo(monsterInfo, hp, power, gold, playMode);
        this.isCloning = isCloning;                                                     // 분신 처리
        this.isCall = true;                                                             // 분신 소환 여부

        if(this.isCloning) {                                                            // 분신 처리
            this.headMonster = headMonster;                                             // 대장 몬스터
            // Multiplying before dividing keeps whole values exact, e.g. 1000 becomes 500.
            this.orgHp = this.orgHp * 50 / 100;                                         // HP 50% 감소
            this.hp = this.orgHp;
            // Example: a power of 250 becomes 200.
            this.orgPower = this.orgPower * 80 / 100;                                   // 공격력 20% 감소
            this.power = this.orgPower;
            // Clones give no gold and get no touch object or cooldown bar; draw only touches
            // cooldownBar on the leader path.
            this.gold = 0;                                                              // 분신은 골드 없음
            this.touchObject = null;
            this.cooldownBar = null;

            // 분신 소환 애니메이션
            this.cloningState = 'A';
            this.cloningTime = 0;
            // The summon sheet is split into a 4x4 grid read row by row, giving 16 frames at 0.05
            // s each, 0.8 s in all; built once per instance.
            if(cloningAnim == null) {
                TextureRegion[] colorArr = new TextureRegion[16];
                Texture texture = Assets.manager.get("image/effect/monster/orcCloning.png", Texture.class);
                TextureRegion[][] tmpFrames = TextureRegion.split(texture, texture.getWidth() / 4, texture.getHeight() / 4);

                int index = 0;
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        colorArr[index++] = tmpFrames[i][j];
                    }
                }

                cloningAnim = new Animation<TextureRegion>(0.05f, colorArr);
            }
        }

        this.monsterArray = monsterArray;
        this.wave = wave;

        this.stateActor = 'W';
        this.moveType = 'W';
        playTime = 0;

        // Animations and collision shapes are built only on an instance's first init; later inits
        // just move the existing polygon and rectangle.
        if(idleAnim == null) {
            // The atlas path is built from the monster id, so each orc variant loads its own
            // sprite sheet.
            TextureAtlas atlas = Assets.manager.get("image/monster/boss/"+this.monsterId+"/"+this.monsterId+".atlas", TextureAtlas.class);

            TextureRegion[] colorArr = new TextureRegion[10];
            for(int i = 0; i < colorArr.length; i++) {
                colorArr[i] = atlas.findRegion("Idle", i);

                if(i == 0) {
                    // The first Idle frame fixes the actor's size, which the polygon, rectangle
                    // and bar widths below depend on.
                    setBounds(x, y, colorArr[i].getRegionWidth(), colorArr[i].getRegionHeight());
                }
            }
            idleAnim = new CustomAnimaion<TextureRegion>(duration, colorArr);

            // Walk and Die use 10 frames and Attack 8; walk runs at moveDuration, the others at
            // duration.
            colorArr = new TextureRegion[10];
            for(int i = 0; i < colorArr.length; i++) {
                colorArr[i] = atlas.findRegion("Walk", i);
            }
            walkAnim = new CustomAnimaion<TextureRegion>(moveDuration, colorArr);

            colorArr = new TextureRegion[8];
            for(int i = 0; i < colorArr.length; i++) {
                colorArr[i] = atlas.findRegion("Attack", i);
            }
            attackAnim = new CustomAnimaion<TextureRegion>(duration, colorArr);

            colorArr = new TextureRegion[10];
            for(int i = 0; i < colorArr.length; i++) {
                colorArr[i] = atlas.findRegion("Die", i);
            }
            dieAnim = new CustomAnimaion<TextureRegion>(duration, colorArr);

            // Must come after setBounds above, because the shape insets are taken from getWidth
            // and getHeight.
            setPolygonMonster();
        } else {
            polygonMonster.setPosition(x, y);
            rectActor.setPosition(x, y);
        }

        // Clones get a fixed reddish fill, leaders the shared style stretched to width minus 70;
        // the bar spans 0–100 and is reset to full and hidden on each spawn.
        if(hpProgressBar == null) {
            if(this.isCloning) {
                Color color = new Color();
                color.set(0.65f, 0.25f, 0.25f, 1.0f);

                // 스타일 지정
                progressBarStyle = new ProgressBar.ProgressBarStyle();
                progressBarStyle.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);      // 빈 공간 색
                progressBarStyle.knobBefore = GameUtils.getColoredDrawable((int)this.getWidth()-70, 8, color);
                progressBarStyle.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            } else {
                progressBarStyle = GameUtils.getHpProgressBarStyle();
                progressBarStyle.background.setMinWidth(this.getWidth() - 70);
                progressBarStyle.knobAfter.setMinWidth(this.getWidth() - 70);
            }

            hpProgressBar = new ProgressBar(0f, 100f, 1f, false, progressBarStyle);
        }
        hpProgressBar.setBounds(this.getX()+25, this.getY() + this.getHeight() - 30, this.getWidth()-70, 8);
        hpProgressBar.setValue(100f);
        hpProgressBar.setVisible(false);

        // Leaders free both clone slots on each init, creating the two instances on first use.
        if(!this.isCloning) {
            if(this.orcMonsterArr == null) {
                this.orcMonsterArr = new OrcMonster[2];
                for(int i = 0; i<this.orcMonsterArr.length; i++) {
                    this.orcMonsterArr[i] = new OrcMonster();
                    this.orcMonsterArr[i].isCall = false;
                }
            } else {
                for(int i = 0; i<this.orcMonsterArr.length; i++) {
                    this.orcMonsterArr[i].isCall = false;
                }
            }

            this.stageGroup = stageGroup;
            this.monsterInfo = monsterInfo;
            this.touchObject = touchObject;

            // The bar runs from 0 to 3 in steps of 0.1, so a summon channel lasts 3 seconds of
            // accumulated deltaTime.
            if(cooldownBar == null) {
                Color color = new Color();
                GameUtils.setColcoSkillBar(color);

                // 스타일 지정
                ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
                style.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);      // 빈 공간 색
                style.knobBefore = GameUtils.getColoredDrawable((int)this.getWidth()-70, 8, color);
                style.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);

                cooldownBar = new ProgressBar(0f, 3f, 0.1f, false, style);
            }

            cooldownBar.setValue(0);
            cooldownBar.setBounds(this.getX()+45, this.getY() + this.getHeight() - 30, this.getWidth()-70, 8);
            cooldownTimeRandom = MathUtils.random(5, 7);
        }

        // Mode 'E' starts ready to attack and summons sooner than other modes.
        if(playMode == 'E') {
            isReadyAttack = true;

            // 공격 대기시간 감소(기존의 시간에 3/1을 감소시킨다.)
            this.attackAutoCooldownTime -= this.attackAutoCooldownTime / 3f;
            // Example: a 3 s cooldown becomes 2 s, and storing it as the original keeps the
            // shorter time.
            this.orgAttackAutoCooldownTime = this.attackAutoCooldownTime;

            cooldownTimeRandom = MathUtils.random(4, 6);
        }
    }

    /**
     * 소환 체크
     */
    public boolean isCloningCall() {
        // True when at least one slot is free; always false on clones, whose slot array stays
        // null.
        if(orcMonsterArr != null) {
            for(int i=0; i < orcMonsterArr.length; i++) {
                if(!orcMonsterArr[i].isCall) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 몬스터 폴리곤 설정
     */
    @Override
    public void setPolygonMonster() {
        // The polygon is in local coordinates, inset 50 left, 40 right, 20 bottom and 60 top; e.g.
        // a 200x160 frame gives corners (50,20) to (160,100).
        polygonMonster = new Polygon(new float[]{
                50,20,
                this.getWidth()-40,20,
                this.getWidth()-40, this.getHeight()-60,
                50, this.getHeight()-60});
        // Same box in world coordinates: for that 200x160 frame it is 110 wide and 80 high.
        rectActor = new Rectangle(this.getX() + 50, this.getY() + 20, this.getWidth()-90, this.getHeight()-80);
    }

    @Override
    public Rectangle getMonsterRect() {
        // Keeps the rectangle's origin on the polygon's lower-left inset as the actor moves.
        rectActor.setPosition(this.getX() + 50, this.getY() + 20);
        return rectActor;
    }

    @Override
    public boolean isPolygonMonster(Polygon polygon) {
        // Both shapes are moved to the current position before the test, since the actor moves
        // between checks; the test needs convex polygons, which this box is.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    /**
     * HP Progress Bar
     */
    @Override
    public void showHpProgressBarPosition() {
        // The "orc3" bar sits 20 px higher than other orcs', and facing (isWay) shifts it 20 px
        // sideways.
        if(this.getName().equals("orc3")) {
            if(!isWay) {
                hpProgressBar.setPosition(this.getX()+45, this.getY() + this.getHeight() - 20);
            } else {
                hpProgressBar.setPosition(this.getX()+25, this.getY() + this.getHeight() - 20);
            }
        } else {
            if(!isWay) {
                hpProgressBar.setPosition(this.getX()+45, this.getY() + this.getHeight() - 40);
            } else {
                hpProgressBar.setPosition(this.getX()+25, this.getY() + this.getHeight() - 40);
            }
        }
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        if(!GameUtils.isIdle) {
            // The poison effect is drawn 55 px left of the actor's horizontal centre and 10 px
            // below its feet.
            batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), this.getX() + this.getWidth() / 2 - 55, this.getY() - 10);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // playTime advances only while isMove() holds, and it drives both the summon timer and
        // setMoveType.
        if(isMove()) {
            playTime += deltaTime;

            if(!this.isCloning) {
                // 분신 소환시간 어택시간 전에 발동
                if(playTime >= cooldownTimeRandom && !isCooldownSkill && isCloningCall()) {
                    isCooldownSkill = true;
                    cooldownTimeRandom = MathUtils.random(7, 9);

                    // The bar is added to the effect stage once, the first time a channel starts.
                    if(cooldownBar.getStage()==null) {
                        if(GameUtils.effectStage != null) {
                            GameUtils.effectStage.addActor(cooldownBar);          //몬스터는 이펙트 그룹에 추가
                        }
                    }
                    // Zeroing the animate duration makes the reset to 0 jump at once; restoring
                    // 0.1 s keeps the fill smooth afterwards.
                    cooldownBar.setAnimateDuration(0);
                    cooldownBar.setValue(0);
                    cooldownBar.setAnimateDuration(0.1f);
                    cooldownBar.setVisible(true);
                    cooldownTime = 0;
                }

                if(isCooldownSkill && !die) {       //분신 소환 및 홀드 쿨다운 시간
                    // playTime is held at 0 while channelling, so the next countdown starts only
                    // after the clone appears.
                    playTime = 0;

                    cooldownTime += deltaTime;

                    if(this.getName().equals("orc3")) {
                        if(!isWay) {
                            cooldownBar.setPosition(this.getX()+45, this.getY() + this.getHeight() - 30);
                        } else {
                            cooldownBar.setPosition(this.getX()+25, this.getY() + this.getHeight() - 30);
                        }
                    } else {
                        if(!isWay) {
                            cooldownBar.setPosition(this.getX()+45, this.getY() + this.getHeight() - 50);
                        } else {
                            cooldownBar.setPosition(this.getX()+25, this.getY() + this.getHeight() - 50);
                        }
                    }
                    cooldownBar.setValue(cooldownTime);

                    // When cooldownTime reaches the bar's maximum of 3, the first free slot is
                    // filled and the loop stops.
                    if(cooldownTime >= cooldownBar.getMaxValue()) {
                        isCooldownSkill = false;
                        cooldownBar.setVisible(false);

                        //현시점 비어 있는 분신을 찾아서 data 설정
                        for(int i=0; i< orcMonsterArr.length; i++) {
                            if(!orcMonsterArr[i].isCall) {
                                // A leader at or above stdHeight spawns its clone 100 px lower,
                                // otherwise 100 px higher, keeping it nearer mid-screen; with
                                // HEIGHT 720, stdHeight is 275, and a leader at y 300 spawns a
                                // clone at y 200.
                                int stdHeight = Assets.HEIGHT/2 - 85;

                                float y = 0;
                                if(this.getY() >= stdHeight) {
                                    y = this.getY() - 100;
                                } else {
                                    y = this.getY() + 100;
                                }
                                // The clone gets the leader's base stats, which its own init
                                // scales down, plus null touch object and group and this as its
                                // leader.
                                orcMonsterArr[i].init(this.getX(), y, this.monsterInfo, this.orgHp, (int)this.orgPower, this.gold, this.wave, this.playMode, null, monsterArray, heroArray, null, true, this);
                                // Adding the clone both to the group and to the shared monster
                                // array lets it be drawn and handled like any other monster.
                                stageGroup.addActor(orcMonsterArr[i]);
                                monsterArray.add(orcMonsterArr[i]);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // In mode 'E' monsterAction runs each frame, and setMoveType is skipped in the walk state.
        if(playMode == 'E') {
            monsterAction();
        }

        switch(stateActor) {
            case 'W' :

                if(playMode != 'E') {
                    setMoveType(playTime);
                }
                if(playMode == 'E') {
                    // In mode 'E', when isWay holds, the x is shifted by the width and the width
                    // negated, which draws the frame mirrored.
                    batch.draw(walkAnim.getKeyFrame(animationTime, true), !isWay?getX():getX()+getWidth(), getY(), !isWay?getWidth():-getWidth(), getHeight());
                } else {
                    if(!GameUtils.isIdle) {
                        batch.draw(walkAnim.getKeyFrame(animationTime,true), getX(), getY(), getWidth(), getHeight());
                    }
                }
                break;

            case 'I' :

                // Idle time counts only while moving is allowed; reaching the attack cooldown sets
                // the ready flags, and outside mode 'E' also switches to attack.
                if(isMove()) {
                    idleTime += deltaTime;
                }

                if(playMode == 'E') {
                    batch.draw(idleAnim.getKeyFrame(animationTime, true), !isWay?getX():getX()+getWidth(), getY(), !isWay?getWidth():-getWidth(), getHeight());
                } else {
                    if(!GameUtils.isIdle) {
                        batch.draw(idleAnim.getKeyFrame(animationTime,true), getX(), getY(), getWidth(), getHeight());
                    }
                }

                if(isMoveType() && playMode != 'E') {
                    animationTime = 0;
                    stateActor = 'W';
                } else if(idleTime >= getAttackAutoCooldownTime()){
                    animationTime = 0;

                    isAttack = false;
                    isReadyAttack = true;

                    if(playMode != 'E') {
                        stateActor = 'A';
                    }
                }
                break;

            case 'A' :

                idleTime = 0;

                // Damage is applied once per swing at key frame 4; isAttack blocks repeats on
                // later frames and is cleared in idle.
                if (attackAnim.getKeyFrameIndex(animationTime) >= 4 && !isAttack) {
                    isAttack = true;
                    setAttack(batch, parentAlpha);
                }

                if(playMode == 'E') {
                    batch.draw(attackAnim.getKeyFrame(animationTime), !isWay?getX():getX()+getWidth(), getY(), !isWay?getWidth():-getWidth(), getHeight());
                } else {
                    if(!GameUtils.isIdle) {
                        batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                    }
                }

                // After a swing, mode 'E' returns to idle; other modes walk again with moveType
                // 'M' back toward x 187.
                if(attackAnim.isAnimationFinished(animationTime)) {
                    animationTime = 0;
                    if(playMode == 'E') {                   //적 처리
                        stateActor = 'I';
                    } else {
                        stateActor = 'W';           //공격 완료후 이동으로..
                        moveType = 'M';
                    }
                }

                break;

            case 'D' :

                // Death side effects run once: a leader zeroes the hp of its active clones and
                // hides its cooldown bar.
                if(!isDieSound) {
                    isDieSound = true;
                    SoundManager.getInstance().playSoundPoolPass("die1", 0.9f);

                    if(!this.isCloning) {
                        if(this.orcMonsterArr != null) {
                            for(int i = 0; i < orcMonsterArr.length; i++) {
                                if(orcMonsterArr[i].isCall) {
                                    orcMonsterArr[i].hp = 0;
                                }
                            }
                        }

                        if(cooldownBar.isVisible()) {
                            cooldownBar.setVisible(false);
                        }
                    }
                }

                // Once the die animation ends, the slot is freed through isCall so the leader can
                // reuse it, and the actor leaves the stage.
                if(!dieAnim.isAnimationFinished(animationTime)) {
                    if(playMode == 'E') {
                        batch.draw(dieAnim.getKeyFrame(animationTime), !isWay?getX():getX()+getWidth(), getY(), !isWay?getWidth():-getWidth(), getHeight());
                    } else {
                        if(!GameUtils.isIdle) {
                            batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                        }
                    }
                } else {
                    super.die(batch, parentAlpha);

                    this.complete = true;
                    this.isCall = false;

                    this.remove();
                }
        }

        if(isCloning) {
            if(this.headMonster != null) {
                // The stateActor check keeps an already dying clone from being reset into death
                // again.
                if(this.headMonster.hp <= 0 && stateActor != 'D') {
                    this.hp = this.orgHp = 0;
                    this.stateActor = 'D';
                }
            }

            if(cloningState == 'A' || cloningState == 'B') {
                // Summon effect time is frozen while the game is paused.
                if(!GameUtils.isPause) {
                    cloningTime += deltaTime;
                }

                if(!cloningAnim.isAnimationFinished(cloningTime)) {
                    if(!GameUtils.isIdle) {
                        batch.draw(cloningAnim.getKeyFrame(cloningTime), this.getX() + 25, this.getY() - 5);
                    }
                } else {
                    cloningState = 'C';
                }

                int cloningIndex = cloningAnim.getKeyFrameIndex(cloningTime);
                // At frame 8 of 16 (0.4 s) the clone restarts its walk cycle and moves to 'B'.
                if(cloningState == 'A' && cloningIndex >= 8) {
                    animationTime = 0;
                    stateActor = 'W';
                    cloningState = 'B';
                }
            }

            // Returning here skips monsterStateDraw, so no status bar shows during the first half
            // of the summon.
            if(cloningState == 'A') return;
        }

        // The status display is centred on the actor, 15 px left of centre and 60 px below
        // mid-height.
        monsterStateDraw(batch, parentAlpha, this.getX() + this.getWidth()/2 - 15, this.getY() + this.getHeight()/2 - 60);       //status bar draw
    }


    /**
     * 몬스터의 이동 처리
     * @param delta
     */
    public void  setMoveType(float delta) {
        // Each call moves one fixed step of getMoveSpeed(speed) toward touch; the step is not
        // scaled by deltaTime.
        if(!isMove()) return;

        if(isTargetMove) {
            position.set(this.getX(), this.getY());

            dir.set(touch).sub(position).nor();
            velocity.set(dir).scl(this.getMoveSpeed(speed));
            movement.set(velocity);

            //현재 위치에서 타겟 위치만큼 이동 가능한지 설정
            if (position.dst2(touch) > movement.len2()) {
                position.add(movement);
            } else {
                position.set(touch);
                isTargetMove = false;

                // Ending a post-attack hop returns straight away in idle with moveType reset, so
                // the next attack starts from idle.
                if(moveType == 'M') {
                    moveType = 'W';
                    animationTime = 0;
                    stateActor = 'I';
                    return;
                }
            }

            setPosition(position.x, position.y);

            // A hop also ends at the vertical limits, or when a walking orc reaches x 187, which
            // starts an attack.
            if(position.y >= maxY || position.y <= minY || (position.x <= 187f && moveType == 'W')) {
                isTargetMove = false;

                //x축의 타겟이 기지에 도달했다면 해당 타입을 변경하고 애니메이션 리셋
                if(moveType == 'W' && position.x <= 187f) {
                    animationTime = 0;
                    stateActor = 'A';
                }
            }
        } else {
            // A new hop is picked only once the orc is no more than 50 px past the right edge.
            if(getX() <= Assets.WIDTH+50) {
                if(moveType == 'M') {
                    targetPosX = 187f;
                } else {
                    // A walk hop lands 200–300 px left, e.g. from x 900 somewhere in 600–700; y
                    // comes from the upper or lower half with equal odds.
                    targetPosX = MathUtils.random(getX()-300, getX()-200);
                }

                if(MathUtils.randomBoolean()) {
                    targetPosY = MathUtils.random(centerY, maxY);
                } else {
                    targetPosY = MathUtils.random(minY, centerY);
                }
                touch.set(targetPosX, targetPosY);
                isTargetMove = true;
            }
        }
    }

    /**
     * 근접 타격
     * @param batch
     * @param parentAlpha
     */
    public void setAttack(Batch batch, float parentAlpha) {
        SoundManager.getInstance().playSoundPoolPass( "launch2");
        // Damage is power truncated to int; mode 'E' hits the targeted hero if it is alive, other
        // modes show a hit effect at the fixed base x of 157.
        int shotDamage = (int)this.power;

        if(playMode == 'E') {
            if(targetHeroActor != null && !targetHeroActor.die) {
                targetHeroActor.heroHit(shotDamage);
            }
        } else {
            GameUtils.hitEffect(157f, this.getY()+this.getHeight()/2 - 60, shotDamage);
        }
    }
}
