/*
 * Defines a pooled scene2d enemy that is set up in order: initMonsterInfo with a name and hero
 * list, then initMonsterInfo with JSON stats, then initHpProgressBar and setPolygonMonster. draw
 * runs once per frame; it stores the frame time in deltaTime and advances the stun, slow and
 * poison timers, then flags death when hp reaches zero. getMoveSpeed, monsterStateDraw,
 * shieldCheck and showHpProgressBar all read that stored deltaTime. monsterAction and
 * monsterAction1 choose a target hero and then walk to it or attack it. Every hit overload ends in
 * the seven-argument hit, which lowers hp and spawns the hit feedback, and die pays out gold,
 * quest progress and treasure drops.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.BeanActor;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.hit.HitMonsterActor;
import com.zalnerex.dh.game.defence.effect.other.TreasureActor;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.manager.TreasureInfoActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;

/**
 * Pool contract: reset only clears complete, and isComplete reports it, so all other state must be
 * reinitialised through the initMonsterInfo pair.
 */
public class MonsterActor extends BeanActor implements ActorPool {
    /**
     * Read from JSON. 'B' halves stun and freeze, is immune to slow and is never knocked back; 'T'
     * is also never knocked back.
     */
    public char monsterType = 'M'; // B: 보스, M: 몹, S: 소환몹
    public CustomAnimaion<TextureRegion> idleAnim;
    public CustomAnimaion<TextureRegion> walkAnim;
    public CustomAnimaion<TextureRegion> runAnim;
    public CustomAnimaion<TextureRegion> attackAnim;
    public CustomAnimaion<TextureRegion> dieAnim;
    public boolean complete;
    public ProgressBar.ProgressBarStyle progressBarStyle;
    public ProgressBar hpProgressBar;
    /**
     * Reset to 'A' on every init; with 'B', target selection prefers heroes whose attackType is
     * 'B'.
     */
    public char heroAttackType = 'A';// A:지상,대공, B:지상
    public int width = 30;
    public int height = 30;
    /**
     * Extra left bound used by the isMoveType checks only when attackType is 'B'.
     */
    public float moveX = 0f;
    /**
     * Seconds since the last hit; the hp bar hides once this passes 2.
     */
    public float progressTime = 0f;
    public int gold = 0;
    public int wave=0;
    public Animation<TextureRegion> hitSternAnim;
    public Animation<TextureRegion> hitIceAnim;
    /**
     * When set, it is placed at the body centre on death and added to the effect stage.
     */
    TouchObject touchObject;
    /**
     * Last hero to land a hit while alive; die uses it for kill credit, and dieEffect uses it to
     * skip the slide for certain killers.
     */
    protected String dieHeroId= "";
    public boolean isDieSound=false;
    /**
     * dieEffect lowers this from 1.8 while it is non-negative and adds it to x on each call, so
     * the slide starts at about 1.8 px per call and slows down.
     */
    float dieEffectTime=1.8f;
    public boolean isCloning = false;

    /**
     * For stun, ice, poison and slow, the *HeroTime field is the total duration (0 means inactive)
     * and the matching *Time field is the elapsed time.
     */
    public float sternHeroTime=0f;
    public float sternTime=0f;
    public float iceHeroTime=0f;
    public float iceTime=0f;
    public float iceEffectTime=0f;

    /**
     * Hero credited for poison ticks; it is overwritten by every poisonHit.
     */
    private String poisonHeroId="";
    public float poisonHeroTime=0f;
    public float poisonTime=0f;
    /**
     * Time since the last poison tick; a tick fires each time this reaches 0.5 s.
     */
    public float poisonHitTime=0f;
    public long poisonPower=0L;
    public float slowHeroTime=0f;
    public float slowTime=0f;
    /**
     * Subclass skill cooldown state; cancelSkillCooldown clears it when a boss is stunned or
     * frozen.
     */
    public ProgressBar cooldownBar = null;
    public boolean isCooldownSkill = false;
    public float cooldownTime=0f;

    /**
     * While the aura is active, incoming damage drops by aruraData percent: with 75, a 1000 hit
     * loses 75*1000/100 = 750 and deals 250.
     */
    public boolean isArura=false;
    public int aruraData=75;
    /**
     * Counts unpaused seconds in shieldCheck; the aura ends at 6.
     */
    public float auraTime=0f;
    public boolean isHide=false;
    public boolean isBuilding=false;
    public int maxY = Assets.HEIGHT-250;
    public int minY = 80;
    public int centerY = (Assets.HEIGHT/2) - 85;
    /**
     * Resets every status timer and flag so a reused instance starts clean. It also builds each
     * hit overlay animation lazily, at most once per instance, and only when a hero that applies
     * that effect is in the list. Built animations survive later reuse because of the null checks.
     */
    public void initMonsterInfo(String monsterName, Array<HeroActor> heroArray) {
        setName(monsterName);
        this.heroArray = heroArray;
        sternHeroTime=0f;
        sternTime=0f;
        iceHeroTime=0f;
        iceTime=0f;
        iceEffectTime=0f;
        poisonHeroId="";
        poisonHeroTime=0f;
        poisonTime=0f;
        poisonHitTime=0f;
        poisonPower=0L;
        slowHeroTime=0f;
        slowTime=0f;
        isArura=false;
        auraTime=0f;
        cooldownTime=0f;
        isCooldownSkill=false;
        isBuilding=false;
        isWay=false;

        heroAttackType = 'A';
        if(this.heroArray != null) {
            for(int i = 0; i < this.heroArray.size; ++i) {
                HeroActor heroActor = this.heroArray.get(i);
                // Heroes that apply stun; the stun overlay uses 5 frames indexed 1..5 at 0.095 s
                // per frame.
                if (heroActor.getName().equals("knight") ||
                        heroActor.getName().equals("gladiator") ||
                        heroActor.getName().equals("tesla3") ||
                        heroActor.getName().equals("darkKnight") ||
                        heroActor.getName().equals("axeKnight") ||
                        heroActor.getName().equals("magicScroll1")) {
                    if(hitSternAnim == null) {
                        TextureRegion[] regions = new TextureRegion[5];
                        TextureAtlas atlas = Assets.manager.get("image/weapon/weapon.atlas", TextureAtlas.class);
                        for (int j = 0; j < regions.length; j++) {
                            regions[j] = atlas.findRegion("retain", j+1);
                        }
                        hitSternAnim = new Animation<TextureRegion>(0.095f, regions);
                    }
                }
                // Heroes that apply poison; 7 frames indexed from 0 at 0.075 s per frame.
                if (heroActor.getName().equals("ninja") ||
                    heroActor.getName().equals("pirate") ||
                    heroActor.getName().equals("magicScroll3")) {
                    if(hitPoisonAnim == null){
                        TextureRegion[] regions = new TextureRegion[7];
                        TextureAtlas atlas = Assets.manager.get("image/effect/hit/hit_poison.atlas", TextureAtlas.class);
                        for (int j = 0; j < regions.length; j++) {
                            regions[j] = atlas.findRegion("ef_18", j);
                        }
                        hitPoisonAnim = new Animation<TextureRegion>(0.075f, regions);
                    }
                }
                // Heroes that freeze; 4 frames indexed 1..4 at 0.1 s per frame.
                if (heroActor.getName().equals("iceMage") ||
                        heroActor.getName().equals("tesla1") ||
                        heroActor.getName().equals("magicScroll2")) {
                    if (hitIceAnim == null) {
                        TextureRegion[] regions = new TextureRegion[4];
                        TextureAtlas atlas = Assets.manager.get("image/effect/iceSkill.atlas", TextureAtlas.class);
                        for (int j = 0; j < regions.length; j++) {
                            regions[j] = atlas.findRegion("shotgun_hit", j+1);
                        }
                        hitIceAnim = new Animation<TextureRegion>(0.1f, regions);
                    }
                }
            }
        }
    }

    //데이터 매니저 JSON방식으로 개발
    public void initMonsterInfo(JsonValue monsterInfo, long hp, int power, int gold, char gameType) {
        this.orgHp = hp;//원래 hp
        this.hp = this.orgHp;//체력
        this.power = power;//공격력
        this.orgPower = this.power;//원래 공격력
        this.gold = gold;//드랍 골드
        this.playMode = gameType;//게임 룰
        // orgSpeed must be set first because slow expiry in draw restores speed from it.
        this.orgSpeed = monsterInfo.getFloat("speed");//이동속도
        this.speed = this.orgSpeed;//원래 이동속도
        // Example: a JSON speed of 60 becomes 90 for both fields, so an expiring slow also
        // restores the boosted value.
        if(this.playMode == 'E') {//이벤트맵일경우 속도 50퍼 증가
            this.orgSpeed = this.orgSpeed + this.orgSpeed * 0.5f;
            this.speed = this.orgSpeed;
        }
        this.monsterType = monsterInfo.getChar("monsterType");//몬스터 타입(B:보스, M:몬스터 S:소환 몬스터)
        this.attackType = monsterInfo.getChar("attackType");//공격 타입 (A:지상,대공 B:지상)
        this.skillName = monsterInfo.getString("skillName");//스킬 이름
        this.duration = monsterInfo.getFloat("duration");
        this.orgAttackAutoCooldownTime = monsterInfo.getFloat("attackAutoCooldownTime");//공격속도
        this.attackAutoCooldownTime = this.orgAttackAutoCooldownTime;//원래 공격속도
        this.orgMoveDuration = monsterInfo.getFloat("moveDuration");//이동 지속시간
        this.moveDuration = this.orgMoveDuration;//현재 이동 지속시간
        this.animationTime = 0f;//애니메이션 시간
        this.die = false;//사망 여부
        this.complete = false;//종료 여부
        this.dieHeroId = "";//죽일때 관련 히어로 아이디
        this.isDieSound = false;//죽이는 사운드 플레이
        this.isCloning = false;//클로링여부
        this.isDungeon = false;//던전 몬스터 여부
    }


    /**
     * The bar, a 0..100 percentage, is created only on the first call, so width takes effect only
     * then. Later calls just refill the bar and hide it.
     */
    public void initHpProgressBar(float width) {
        if (this.hpProgressBar == null) {
            this.progressBarStyle = GameUtils.getHpProgressBarStyle();
            this.progressBarStyle.background.setMinWidth(width);//hp배경크기
            this.progressBarStyle.knobAfter.setMinWidth(width);//hp크기
            this.hpProgressBar = new ProgressBar(0.0F, 100.0F, 1.0F, false, this.progressBarStyle);
        }
        this.hpProgressBar.setValue(100.0F);//hp바 초기값
        this.hpProgressBar.setVisible(false);//hp바 보이기 설정
    }

    public Polygon polygonMonster = null;//몬스터 볼록 다각형
    /**
     * Builds the hit shapes with the same insets: 30 left, 20 bottom, 40 right and 35 top. For a
     * 150x130 actor, the body spans x 30..110 and y 20..95, and the rectangle is 80x75. Call this
     * after sizing and before draw or getMonsterRect, because rectActor is created only here.
     */
    public void setPolygonMonster() {
        this.polygonMonster = new Polygon(new float[]{30, 20, this.getWidth() - 40, 20, this.getWidth() - 40, this.getHeight() - 35, 30, this.getHeight() - 35});
        rectActor = new Rectangle(this.getX() + 30, this.getY() + 20, this.getWidth() - 70, this.getHeight() - 55);
    }
    /**
     * Moves the shared cached rectangle to the current position and keeps its size, then returns
     * that same instance rather than a copy.
     */
    public Rectangle getMonsterRect() {
        rectActor.setPosition(this.getX() + 30, this.getY() + 20);
        return rectActor;
    }
    /**
     * Moves the local-vertex polygon to the actor origin and refreshes rectActor as a side effect.
     * It then runs a convex separating-axis test, so the argument must also be convex.
     */
    public boolean isPolygonMonster(Polygon polygon) {
        polygonMonster.setPosition(this.getX(), this.getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public Animation<TextureRegion> hitPoisonAnim;
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        deltaTime           = Gdx.graphics.getDeltaTime();
        //체력바 플레이
        if(hpProgressBar.isVisible()) {
            showHpProgressBarPosition();
            showHpProgressBar(batch, parentAlpha);
        }
        if(GameUtils.isPause) return;
        getMonsterRect();
        animationTime += deltaTime;
        // An active stun pins animationTime at 0 to hold the first frame. The overlay is drawn
        // only until the elapsed time reaches the duration, and then both timers clear.
        if(sternHeroTime>0 && !die) {
            sternTime+=deltaTime;
            animationTime=0f;
            if(sternTime>=sternHeroTime) {
                sternHeroTime=0f;
                sternTime=0f;
            }else {
                //스턴 표시
                if(hitSternAnim != null) {
                    showSternAnim(batch, parentAlpha);
                }
            }
        }

        // Slow expiry restores the base speed no matter how many slows were stacked.
        if(slowHeroTime>0 && !die) {
            slowTime+=deltaTime;
            if(slowTime >= slowHeroTime) {
                slowHeroTime=0f;
                slowTime=0f;
                speed=orgSpeed;//속도 원래로 복귀
            }
        }
        // Poison ticks every 0.5 s and once more at expiry. With a 2 s poison, ticks land near
        // 0.5, 1.0 and 1.5, plus the expiry tick at 2.0, for about four hits of poisonPower.
        if(poisonHeroTime>0 && !die) {
            poisonTime+=deltaTime;
            poisonHitTime+=deltaTime;
            if(hitPoisonAnim != null) {
                showPoisonAnim(batch, parentAlpha);
            }
            if(poisonTime>=poisonHeroTime) {
                hit(poisonHeroId, poisonPower, false, Color.GREEN, 'R');
                poisonHeroTime=0f;
                poisonTime=0f;
                poisonHitTime=0f;
            }else {
                if(poisonHitTime >= 0.5f) {
                    poisonHitTime=0f;
                    //포이즌 독기
                    hit(poisonHeroId, poisonPower, false, Color.GREEN, 'R');
                }
            }
        }
        //죽음상태
        if(hp <= 0 && !die) {
            animationTime   = 0;
            die             = true;
            stateActor      = 'D';
        }
    }

    /**
     * Loops by elapsed stun time above the top centre of the body rectangle; skipped in idle mode.
     */
    public void showSternAnim(Batch batch, float parentAlpha) {
        if(!GameUtils.isIdle)
            batch.draw(hitSternAnim.getKeyFrame(this.sternTime, true), rectActor.x+rectActor.width/2f-55, rectActor.y+rectActor.height);
    }
    /**
     * Loops by elapsed poison time at the actor's bottom centre, offset 70 px left.
     */
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        if(!GameUtils.isIdle)
            batch.draw(hitPoisonAnim.getKeyFrame(this.poisonTime, true), getX()+getWidth()/2f-70, getY());
    }
    /**
     * Subclasses call this with a draw position. Freeze time advances here rather than in draw.
     * Until 0.4 s before the end, only frame 0 is shown at 62x75; the last 0.4 s plays the
     * animation once from iceEffectTime. Example: a 2 s freeze holds frame 0 until 1.6 s, then
     * runs all 4 frames at 0.1 s each.
     */
    public void monsterStateDraw(Batch batch, float parentAlpha,float x, float y){
        //몬스터 cc효과
        if(iceHeroTime>0 && !die) {
            iceTime+=deltaTime;
            // Holds the current animation frame while frozen.
            animationTime=0f;
            if(hitIceAnim != null) {
                if(iceTime <= iceHeroTime-0.4f) {
                    if(!GameUtils.isIdle)
                        batch.draw(hitIceAnim.getKeyFrames()[0], x, y, 62, 75);
                    //이건 동결약하게걸림 아이스
                }else {
                    iceEffectTime+=deltaTime;
                    if(!GameUtils.isIdle)
                        batch.draw(hitIceAnim.getKeyFrame(iceEffectTime), x, y, 62, 75);
                    //이건 동결강하게걸림 아이스
                }
                if(iceTime>=iceHeroTime) {
                    iceHeroTime=0f;
                    iceTime=0f;
                    iceEffectTime=0f;
                }
            }
        }
    }

    //체력바 포지션 설정
    public void showHpProgressBarPosition() {
        // Places the bar 33 px right of the origin and 10 px below the top edge.
        hpProgressBar.setPosition(getX() + 33, getY() + getHeight() - 10);
    }

    //체력바 호출 선언
    public void showHpProgressBar(Batch batch, float parentAlpha) {
        if(!GameUtils.isIdle)
            hpProgressBar.draw(batch, parentAlpha);
        progressTime+=deltaTime;
        if(progressTime>2) {
            hpProgressBar.setVisible(false);//2초동안 피격이 없을시 게이지 제거
        }
    }

    /**
     * The speed buff shortens the cooldown by 35%: 2.0 s becomes 1.3 s.
     */
    public float getAttackAutoCooldownTime() {
        return GameUtils.isBuffSpeed ? this.attackAutoCooldownTime-this.attackAutoCooldownTime * 0.35f : this.attackAutoCooldownTime;
    }
    //속도빠른 계산
    public float getMoveSpeed(float speed) {
        float tempSpeed = speed*deltaTime;//걸음속도 계산;
        return GameUtils.isBuffSpeed ? (45/100f) * tempSpeed + tempSpeed : tempSpeed;
    }

    /**
     * True when the projected x (current x plus deltaX) is at or past x and the vertical test
     * holds. The vertical test is y at or below the given y when up, or at or above it otherwise.
     * For attackType 'B', it also needs the projected x at or past moveX and the current x
     * strictly past x.
     */
    public boolean isMoveType(float x, float deltaX, float y, boolean up) {//진행방향판단
        if(attackType == 'B' ? getX()+deltaX >= moveX && getX() > x && (up && getY() <= y || !up &&getY() >= y) : getX()+deltaX >= x && (up && getY() <= y || !up &&getY() >= y)) {
            return true;
        }
        return false;
    }

    /**
     * The same test without the vertical part or the projection; with 'B', x must be at or past
     * moveX and strictly greater than x.
     */
    public boolean isMoveType(float x) {//몬스터 이동유형
        return attackType == 'B' ? getX() >= moveX && getX() > x : getX() >= x;
    }

    public boolean isMoveType() {
        return isMoveType(187.0F);
    }


    /**
     * Movement and targeting stop while dead, stunned, frozen or paused.
     */
    public boolean isMove() {
        return !die && !(sternHeroTime>0) && !(iceHeroTime>0) && !GameUtils.isPause;
    }
    /**
     * Current target, kept across frames; targetMove marks that the monster is chasing it.
     */
    HeroActor targetHeroActor = null;
    boolean targetMove = false;
    /**
     * Melee AI run by subclasses. When isReadyAttack is set, it picks a target among living heroes
     * whose heroType is neither 'S' nor 'M'. It then walks toward that target or switches to
     * attack state 'A' on contact. After the target dies or the walk ends, it sets isReadyAttack
     * again to reselect.
     */
    public void monsterAction() {
        if(!isMove()) return;//죽으면 이동 멈춤
        //공격할히어로 구하기
        if(isReadyAttack && heroArray != null && heroArray.size > 0) {
            // The loops do not break, so the last qualifying hero in array order wins. The second
            // pass, which accepts any attackType, runs only if the first found nobody.
            if (heroAttackType == 'B') {
                for (int i = 0; i < heroArray.size; i++) {
                    HeroActor heroActor = heroArray.get(i);
                    if (!heroActor.die && heroActor.heroType != 'S' && heroActor.heroType != 'M' && heroActor.attackType == 'B') {
                        targetHeroActor = heroActor;
                        isReadyAttack = false;
                        targetMove = true;
                    }
                }
                if(isReadyAttack) {
                    for (int i = 0; i < heroArray.size; i++) {
                        HeroActor heroActor = heroArray.get(i);
                        if (!heroActor.die && heroActor.heroType != 'S' && heroActor.heroType != 'M') {
                            targetHeroActor = heroActor;
                            isReadyAttack = false;
                            targetMove = true;
                        }
                    }
                }
            } else {
                // Picks the nearest hero; the 3200 start value means heroes at that distance or
                // farther are never chosen.
                float beforeDistance = 3200f;
                float rectActorX = rectActor.x;
                float rectActorW = rectActor.width;
                for (int i = 0; i < heroArray.size; i++) {
                    HeroActor heroActor = heroArray.get(i);
                    if (!heroActor.die && heroActor.heroType != 'S' && heroActor.heroType != 'M') {
                        float distance = GameUtils.distance(this, heroActor);
                        if (beforeDistance > distance) {
                            targetHeroActor = heroActor;
                            isReadyAttack = false;
                            targetMove = true;
                            beforeDistance = distance;
                        }
                    }
                }
            }

            // No target found: go idle and reset idleTime.
            if(isReadyAttack) {
                targetHeroActor = null;
                stateActor = 'I';//아이들 모드 변경
                targetMove = false;
                isReadyAttack = false;
                idleTime = 0f;
            }
        }

        if (targetHeroActor != null && !targetHeroActor.die && targetMove && stateActor != 'A' && !isReadyAttack) {
            // Contact: the facing is set from the centres (isWay true means the target is to the
            // right), then the attack restarts from frame 0.
            if(rectActor.overlaps(targetHeroActor.getRectActor())) {
                if(rectActor.x+rectActor.width/2f < (targetHeroActor.getRectActor().x+(targetHeroActor.getRectActor().width)/2f)) {
                    isWay = true;
                }else {
                    isWay = false;
                }
                animationTime   = 0.0F;
                stateActor      = 'A';
            } else {
                stateActor      = 'W';
                float currentX = this.getX();
                float currentY = this.getY();
                // Despite its name, this holds the angle of the centre-to-centre vector from
                // atan2. The next line moves one frame step along it: a target straight to the
                // right gives angle 0, so only x grows. The rect and facing are refreshed after
                // moving.
                float distance = MathUtils.atan2(targetHeroActor.getRectActor().y+targetHeroActor.getRectActor().height/2f - (rectActor.getY()+rectActor.getHeight()/2f), targetHeroActor.getRectActor().getX()+targetHeroActor.getRectActor().width/2f - (rectActor.getX()+rectActor.getWidth()/2f));
                this.setPosition(currentX + MathUtils.cos(distance)* getMoveSpeed(speed),currentY + MathUtils.sin(distance)* getMoveSpeed(speed));
                getMonsterRect();
                if(rectActor.x+rectActor.width/2f < (targetHeroActor.getRectActor().x+targetHeroActor.getRectActor().width/2f)) {
                    isWay = true;
                }else {
                    isWay = false;
                }
            }
        } else {
            targetMove = false;
            if(stateActor == 'W') {
                isReadyAttack   = true;
            }
        }
    }

    /**
     * Stationary variant of monsterAction with the same target choice but no movement. It enters
     * attack state 'A' only once idleTime reaches the possibly buffed attack cooldown.
     */
    public void monsterAction1() {
        if(!isMove()) return;//죽으면 이동 멈춤
        //공격할히어로 구하기
        if(isReadyAttack && heroArray != null && heroArray.size > 0) {
            if (heroAttackType == 'B') {
                for (int i = 0; i < heroArray.size; i++) {
                    HeroActor heroActor = heroArray.get(i);
                    if (!heroActor.die && heroActor.heroType != 'S' && heroActor.heroType != 'M' && heroActor.attackType == 'B') {
                        targetHeroActor = heroActor;
                        isReadyAttack = false;
                    }
                }
                if(isReadyAttack) {
                    for (int i = 0; i < heroArray.size; i++) {
                        HeroActor heroActor = heroArray.get(i);
                        if (!heroActor.die && heroActor.heroType != 'S' && heroActor.heroType != 'M') {
                            targetHeroActor = heroActor;
                            isReadyAttack = false;
                        }
                    }
                }
            } else {
                float beforeDistance = 3200f;
                for (int i = 0; i < heroArray.size; i++) {
                    HeroActor heroActor = heroArray.get(i);
                    if (!heroActor.die && heroActor.heroType != 'S' && heroActor.heroType != 'M') {
                        float distance = GameUtils.distance(this, heroActor);
                        if (beforeDistance > distance) {
                            targetHeroActor = heroActor;
                            isReadyAttack = false;
                            beforeDistance = distance;
                        }
                    }
                }
            }

            if(isReadyAttack) {
                targetHeroActor = null;
                stateActor = 'I';//아이들 모드 변경
                isReadyAttack = false;
                idleTime = 0f;
            }
        }

        if (targetHeroActor != null && !targetHeroActor.die && stateActor != 'A' && !isReadyAttack && idleTime >= getAttackAutoCooldownTime()) {
            animationTime   = 0.0F;
            stateActor      = 'A';
        }
    }

    /**
     * Expires the aura after 6 s of unpaused time measured with the deltaTime stored by draw.
     */
    public void shieldCheck() {
        if(isArura) {
            if(!GameUtils.isPause) {
                auraTime+=deltaTime;
            }
            if(auraTime>=6) {
                isArura=false;
                auraTime=0;
            }
        }
    }

    /**
     * Plain hit: default colour and attack type 'R'.
     */
    public void hit(String heroId, long hittedPower, boolean isCritical) {
        hit(heroId, hittedPower, isCritical, null, 'R');
    }

    /**
     * Adds the boss bonus for type 'B', then rolls a critical through GameUtils.getPercentageFloat
     * with critical/10. Long division truncates. Example: power 200 with bossPowerPer 50 gives 200
     * + 50*200/100 = 300; criticalPower 150 then gives 300 + 150*300/100 = 750.
     */
    public void hit(HeroActor heroActor, char attackType) {
        long power = heroActor.power;
        if(attackType == 'B' && heroActor.bossPowerPer > 0) {
            power = power + heroActor.bossPowerPer * power/100 ;
        }
        if(GameUtils.getPercentageFloat(heroActor.critical/10f)) {
            long totalPower = power + (heroActor.criticalPower* power)/100 ;
            hit(heroActor.getName(), totalPower, true);
        }else {
            hit(heroActor.getName(), power, false);
        }
    }

    /**
     * Deals the direct damage only when it is positive, then replaces the poison power, duration
     * and source. Elapsed time restarts only for "pirate"; other sources keep the old elapsed
     * time, so the new duration counts from the earlier start.
     */
    public void poisonHit(String heroId, long hittedPower, long poisonPower, boolean isCritical, float poisonTime) {
        if(!die) {
            if(hittedPower > 0) {
                hit(heroId, hittedPower, isCritical);
            }
            this.poisonPower=poisonPower;
            this.poisonHeroTime=poisonTime;
            this.poisonHeroId=heroId;
            if(heroId.equals("pirate")) {
                this.poisonTime=0f;
            }
        }
    }
    /**
     * Bosses other than iceGolem* and dragonBoss freeze for half the time and lose any active
     * cooldown skill, but their elapsed freeze time is not restarted. Non-boss monsters that are
     * not buildings get the full time from zero. Damage always applies, even to immune targets.
     */
    public void iceHit(String heroId, long hittedPower, boolean isCritical, float iceTime) {
        if(!die) {
            if (monsterType == 'B') {
                if(!getName().startsWith("iceGolem") && !getName().equals("dragonBoss")) {
                    this.iceHeroTime = iceTime/2;
                    if(isCooldownSkill) {
                        cancelSkillCooldown();
                    }
                }
            } else {
                if(!isBuilding) {
                    this.iceHeroTime = iceTime;
                    this.iceTime=0f;
                }
            }
            hit(heroId, hittedPower, isCritical);
        }
    }
    /**
     * Stiff hits show red with type 'B'. The push moves x by distance over 0.2 s (negative moves
     * left) and is skipped in event mode, for types 'B' and 'T', in dungeons, and for the three
     * listed skulls.
     */
    public void knockBackHit(String heroId, long hittedPower, boolean isCritical, float distance, boolean isStiff) {
        if(!die) {
            if (isStiff) {
                hit(heroId, hittedPower, isCritical, Color.RED,'B');
            } else {
                hit(heroId, hittedPower, isCritical);
            }
            if(playMode != 'E' && monsterType != 'B' && monsterType != 'T'  && !isDungeon && !getName().equals("skull10") && !getName().equals("skull9") && !getName().equals("skull6")) {//보스와 티켓 몬스터는 밀리지 않는다.
                MoveByAction moveByAction = Actions.action(MoveByAction.class);
                moveByAction.setAmount(distance, 0);
                moveByAction.setDuration(0.2f);
                addAction(Actions.sequence(moveByAction));
            }
        }
    }
    /**
     * Bosses other than dragonBoss are stunned for half the time and lose any active cooldown
     * skill; non-boss monsters that are not buildings get the full time. Elapsed stun time is
     * cleared only when a stun expires in draw.
     */
    public void sternHit(String heroId, long hittedPower, boolean isCritical, float sternTime) {
        if(!die) {
            if (monsterType == 'B') {
                if(!getName().equals("dragonBoss")) {
                    this.sternHeroTime = sternTime/2;
                    cancelSkillCooldown();
                }
            } else {
                if(!isBuilding) {
                    this.sternHeroTime = sternTime;
                }
            }
            hit(heroId, hittedPower, isCritical);
        }
    }
    /**
     * Each slow cuts the current speed by 40%, so repeats compound (100 to 60 to 36) until expiry
     * restores orgSpeed. The duration is replaced, but elapsed slowTime is not reset.
     */
    public void slowHit(String heroId, long hittedPower, boolean isCritical, float slowTime) {
        if(!die) {
            if (monsterType != 'B') {
                this.slowHeroTime = slowTime;
                this.speed=speed - (40f * speed/100f);
            }
            hit(heroId, hittedPower, isCritical);
        }
    }
    public void comboHit(String heroId, long hittedPower, boolean isCritical) {
        hit(heroId, hittedPower, isCritical, true, Color.GOLD, 'R');
    }
    //데미지 호출
    public void hit(String heroId, long hittedPower, boolean isCritical, boolean isCombo, Color color, char attackType, boolean isDamage) {
        if(isArura) hittedPower-=(aruraData*hittedPower/100);
        if(playMode == 'I') GameUtils.playScore+=hittedPower;
        if(!isDungeon) GameUtils.setMonsterHitInfo(heroId, hittedPower);
        if(!isDamage) {
            hp-=hittedPower;
            float x = (hp/(float)orgHp)*100f;
            hpProgressBar.setValue(x);//몹에 hp표시
        }
        // Feedback and killer credit apply only while alive; the pooled hit number goes to the
        // dungeon group or the effect stage and is tracked in poolArray for cleanup.
        if(!die) {
            if(!GameUtils.isIdle) {
                SoundManager.getInstance().playMonsterHitSound("monsterHit", 0.16f);//어흑 몬스터 아파함 애니메이션은 없어.
            }
            hpProgressBar.setVisible(true);
            progressTime=0f;
            this.dieHeroId = heroId;
            if((GameUtils.isHitDamage || GameUtils.isHitEffect) && !GameUtils.isIdle) {
                HitMonsterActor hitActor = Pools.obtain(HitMonsterActor.class);
                hitActor.init(this, attackType, hittedPower, isCritical, isCombo, color);
                if(isDungeon) {
                    dungeonGroup.addActor(hitActor);
                }else if(GameUtils.effectStage != null) {
                    GameUtils.effectStage.addActor(hitActor);
                }
                if(GameUtils.poolArray != null) GameUtils.poolArray.add(hitActor);
            }
        }
    }
    public void hit(String heroId, long hittedPower, boolean isCritical, boolean isCombo, Color color, char attackType) {
        hit(heroId, hittedPower, isCritical, isCombo, color, attackType, false);
    }
    public void hit(String heroId, long hittedPower, boolean isCritical, Color color, char attackType) {
        hit(heroId, hittedPower, isCritical, false, color,attackType);
    }
    //쿨타임스킬 캔슬
    public void cancelSkillCooldown() {
        if(isCooldownSkill) {
            isCooldownSkill = false;
            cooldownTime = 0f;
            playTime = 0f;
            if(cooldownBar != null) cooldownBar.setVisible(false);
        }
    }
    //죽을때 이펙트
    public void dieEffect(float delta) {

        if(!GameUtils.isPause
                && !dieHeroId.equals("berserker")
                && !dieHeroId.equals("knight")
                && !dieHeroId.equals("samurai")
                && !dieHeroId.equals("darkKnight")
                && !dieHeroId.equals("Skeleton1")
                && !dieHeroId.equals("Skeleton2")
                && !dieHeroId.equals("Skeleton3")
        ) {
            if(dieEffectTime>=0) {
                dieEffectTime-=delta;
            }
            setX(getX()+dieEffectTime);
        }
    }
    //몬스터 die
    public void die(Batch batch, float parentAlpha) {
        try {
            hpProgressBar.setVisible(false);//죽으면 hp바 숨김
            if(isCloning || isDungeon){//클론 영웅 몬스터 죽일경우 골드x
                return;
            }
            GameUtils.playGold+=gold;
            GameUtils.groupMonsterDie++;
            GameUtils.monsterDieCnt++;
            long updateGold = DataManager.getInstance().setGold(true ,gold);
            TextManager.getInstance().refreshLabelGold(updateGold);
            QuestManager.getInstance().setQuestData('M', 1L);
            if(dieHeroId.length() > 0 && !dieHeroId.equals("castle") && !dieHeroId.startsWith("magicScroll")) {
                QuestManager.getInstance().heroMonsterKill(dieHeroId);
                dieHeroId = "";
            }
            if(touchObject != null) {
                touchObject.init(rectActor.x+rectActor.width/2f, rectActor.y+rectActor.height/2f, monsterArray, 'R');
                if(GameUtils.effectStage != null) {
                    GameUtils.effectStage.addActor(touchObject);
                }
            }

            // Only monsters named in the treasure table roll a drop. A win records the item,
            // refreshes the info actor found on this actor's stage, which must therefore be set,
            // and spawns a pooled TreasureActor near the body centre.
            HashMap<String, Float> treasureHashMap = QuestManager.getInstance().getTreasureMonster();
            Float treasureRandom = null;
            if(treasureHashMap.get(getName()) != null) {
                treasureRandom = treasureHashMap.get(getName());
                if(QuestManager.getInstance().isTreasureItem(treasureRandom)) {
                    String treasureItem = QuestManager.getInstance().getTreasureItem().get(getName());
                    QuestManager.getInstance().updateTreasureItemMonster(treasureItem, 1);
                    GameUtils.setMonsterTreasureInfo(treasureItem);
                    TreasureInfoActor treasureInfoActor = getStage().getRoot().findActor("treasureInfoActor");
                    if(treasureInfoActor != null) {
                        treasureInfoActor.refresh(treasureItem);
                    }
                    TreasureActor treasureActor = Pools.obtain(TreasureActor.class);
                    treasureActor.init(rectActor.x+rectActor.width/2f-30, rectActor.y+rectActor.height/2f, treasureItem);
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(treasureActor);
                    if(GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(treasureActor);
                    }
                }
            }
            // In mode 'D' with the event active, a 0.07 roll via getPercentageFloat adds one event
            // item and spawns an item-less TreasureActor.
            if(playMode == 'D' && GameUtils.isEvent) {
                if(GameUtils.getPercentageFloat(0.07f)) {
                    int eventItemCnt = DataManager.getInstance().getEventItemCnt() + 1;//이벤트 아이템
                    DataManager.getInstance().setEventItemCnt(eventItemCnt);
                    GameUtils.playEventItem++;

                    TreasureActor treasureActor = Pools.obtain(TreasureActor.class);
                    if(treasureActor != null) {
                        treasureActor.init(rectActor.x+rectActor.width/2f-30, rectActor.y+rectActor.height/2f);
                    }
                    if(GameUtils.poolArray != null) GameUtils.poolArray.add(treasureActor);
                    if(GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(treasureActor);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        // Clears only the completion flag; all other state is reset by the initMonsterInfo calls
        // when the instance is reused.
        complete = false;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
