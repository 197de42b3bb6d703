/*
 * Drives a large flying enemy whose per-frame draw cycles between a spawned skill attack,
 * fire-breath attacks and a breath run toward the castle. init resets the shared counters and
 * flags, and builds the animations and the cooldown bar only when a pooled instance does not have
 * them yet. setMoveType steers the actor toward the point held in touch and, on arrival, moves the
 * char pair stateActor/attackType to the next step. draw's attack branch chooses between setAttack
 * and the fire effect by isSkill, and runs a cooldown that switches attackType to 'F' after enough
 * attacks. Castle damage from breath is applied in draw through GameUtils.castleHit.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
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
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.SkullMonsterSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull2Monster extends MonsterActor {

    /**
     * Built the first time the aura flag is seen in draw, then reused for the life of the
     * instance.
     */
    private CustomAnimaion<TextureRegion> shieldAnim;//보호막

    private float fireTime = 0;//폭탄 공격 애니메이션 타임
    private Animation<TextureRegion> fireEffect;//폭탄 공격 애니메이션

    /**
     * True while the fire effect is playing; draw advances fireTime and applies castle damage only
     * while it is set.
     */
    private boolean isFireAttack = false;

    /**
     * Builds the four-frame breath effect once per instance at 0.2 s per frame, so one full play
     * lasts 0.8 s; init does not rebuild it.
     */
    public Skull2Monster() {

        TextureRegion[] fires = new TextureRegion[4];
        TextureAtlas fireAtlas = Assets.manager.get("image/monster/skulls/skull2/skull2Skill.atlas", TextureAtlas.class);
        for (int i = 0; i < fires.length; i++) {
            fires[i] = fireAtlas.findRegion("fire0" + (i + 1));
        }
        fireEffect = new Animation<>(0.2f, fires);
    }

    /**
     * Resets the per-spawn flags and counters so a pooled instance starts walking with isSkill
     * true, which makes its first attack spawn the skill object rather than breath.
     */
    public void init(float posx, float posy, JsonValue monsterValue, long hp, int armor, int power, int wave, char attackType, TouchObject touchObject, Array<MonsterActor> monsterActors, Array<HeroActor> heroActors) {
        setName(monsterValue.name);
        setPosition(posx, posy);
        initMonsterInfo(monsterValue.name, heroActors);//몬스터 assets 초기화
        initMonsterInfo(monsterValue, hp, armor, power, attackType);//몬스터 능력치 초기화
        this.wave = wave;

        moveX = 0;
        isAttack = false;
        stateActor = 'W';
        this.attackType = 'W';

        this.touchObject = touchObject;
        this.monsterArray = monsterActors;
        targetPosY = 0;//목표 y로 이동
        isTargetMove = false;

        baseAttackCnt = 0;// 스킬 발동 체크할 공격 횟수 초기화
        // The first cooldown needs 2 or 3 finished attacks; draw later redraws this as 3 or 4.
        baseAttackCntLaunch = MathUtils.random(2, 3);
        // Seconds of moving, 5 or 6, before the cooldown may start.
        cooldownTimeRandom = MathUtils.random(5, 6);

        isSkill = true;
        skillAttackCnt = 0;
        fireTime = 0;
        isFireAttack = false;

        // walkAnim being non-null marks an instance that already loaded its frames and hit shapes,
        // so reuse skips the atlas lookups.
        if (walkAnim == null) {
            setBounds(posx, posy, 290, 180);//액터 크기(hp바, 스킬바 위치를 위해)
            TextureRegion[] walks = new TextureRegion[12];
            TextureAtlas atlas = Assets.manager.get("image/monster/skulls/skull2/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < walks.length; i++) {
                walks[i] = atlas.findRegion("Dragon_Flying", i);
            }
            walkAnim = new CustomAnimaion<>(moveDuration, walks);

            TextureRegion[] attacks = new TextureRegion[12];
            TextureAtlas attackAtlas = Assets.manager.get("image/monster/skulls/skull2/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < attacks.length; i++) {
                attacks[i] = attackAtlas.findRegion("FireBreathed", i);
            }
            attackAnim = new CustomAnimaion<>(duration, attacks);

            TextureRegion[] dies = new TextureRegion[20];
            TextureAtlas dieAtlas = Assets.manager.get("image/monster/skulls/skull2/die.atlas", TextureAtlas.class);
            for (int i = 0; i < dies.length; i++) {
                dies[i] = dieAtlas.findRegion("Dragon_Death", i);
            }
            dieAnim = new CustomAnimaion<>(0.06f, dies);

            setPolygonMonster();
        }

        initHpProgressBar(150);
        hpProgressBar.setBounds(getX(), getY() + 150, 150, 8);

        //스킬 쿨타임계산 -------
        if (cooldownBar == null) {
            Color color = new Color();
            GameUtils.setColcoSkillBar(color);
            //스킬바----------------
            ProgressBar.ProgressBarStyle cooldownStyle = new ProgressBar.ProgressBarStyle();
            cooldownStyle.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            cooldownStyle.knobBefore = GameUtils.getColoredDrawable(60, 8, color);
            cooldownStyle.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);//오른쪽꼬랑지없애기위한 안보이는 knob
            //*-쿨타임  min,max,step
            cooldownBar = new ProgressBar(0, 4, 0.1f, false, cooldownStyle);
        }
        cooldownBar.setValue(0);
        cooldownBar.setBounds(getX(), getY() + 140, 150, 8);
        // The first approach stops at half the screen width plus 150, where the opening skill
        // attack is made; after that attack moveX becomes 227.
        moveX = (Assets.WIDTH / 2) + 150;
    }

    @Override
    public void setPolygonMonster() {
        // Hit box is a 180x100 rectangle offset (60,10) inside the 290x180 actor; the polygon
        // keeps local vertices and is moved in isPolygonMonster, while rectActor is moved in
        // getMonsterRect.
        polygonMonster = new Polygon(new float[]{60, 10, 240, 10, 240, 110, 60, 110});
        rectActor = new Rectangle(getX() + 60, getY() + 10, 180, 100);
    }

    @Override
    public Rectangle getMonsterRect() {
        rectActor.setPosition(getX() + 60, getY() + 10);
        return rectActor;
    }

    @Override
    public boolean isPolygonMonster(Polygon polygon) {
        // Moving the polygon and refreshing rectActor before the test keeps both shapes on the
        // current position.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    @Override
    public void showHpProgressBarPosition() {
        hpProgressBar.setPosition(rectActor.x + 5, rectActor.y + rectActor.height + 50);
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        //독데미지애니메이션(전체 폴리곤+position)
        batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
    }

    @Override
    public boolean isMoveType(float attackRange) {
        // Ignores attackRange and always uses 227, the same x that moveX is set to after the skill
        // attack.
        return super.isMoveType(227);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The cooldown only runs while moving and after the opening skill attack; isSkill true
        // means the next attack is the skill spawn.
        if (isMove() && !isSkill) {
            playTime += deltaTime;

            // Example: with cooldownTimeRandom 5 and baseAttackCntLaunch 3, the bar starts once 5
            // s have passed and at least three attacks have finished.
            if (playTime >= cooldownTimeRandom) {
                if (baseAttackCnt >= baseAttackCntLaunch && !isCooldownSkill) {
                    isCooldownSkill = true;
                    baseAttackCnt = 0;
                    baseAttackCntLaunch = MathUtils.random(3, 4);

                    if (cooldownBar.getStage() == null) {//쿨타임바를 돈다.
                        getStage().addActor(cooldownBar);
                    }

                    cooldownBar.setAnimateDuration(0);//0 , ProgressBar로 바로 이동!
                    cooldownBar.setValue(0);//쿨타임바 필 초기화
                    cooldownBar.setAnimateDuration(0.1f);//0.1 , ProgressBar로 천천히 이동!
                    cooldownBar.setVisible(true);
                    cooldownTime = 0;
                }
            }

            //쿨타임 체크 할 부분
            if (isCooldownSkill && !die) {//죽으면 쿨타임 멈추도록
                playTime = 0;//일반공격 쿨타임은 초기화 하지 않으면 쿨타임 체크 부분으로 계속 들어옴
                cooldownTime += deltaTime;//쿨타임 시간 체크
                cooldownBar.setPosition(rectActor.x, rectActor.y + rectActor.height + 40);//쿨타임바 위치
                cooldownBar.setValue(cooldownTime);//쿨타임바

                // The bar's max is 4, so the breath run starts 4 s of moving after the cooldown
                // begins; clearing isTargetMove makes the next setMoveType pick the (700, centerY)
                // target for 'F'.
                if (cooldownTime >= cooldownBar.getMaxValue()) {
                    skillAttackCnt = 0;
                    isCooldownSkill = false;
                    cooldownBar.setVisible(false);
                    isTargetMove = false;
                    attackType = 'F';//왔다갔다 브레스 시작
                    speed = orgSpeed + 189;
                }
            }
        }
        if (cooldownTime <= 0 && cooldownBar.isVisible() && !isCooldownSkill) {
            cooldownBar.setVisible(false);
        }

        // stateActor: 'W' moves, 'A' plays an attack, 'I' waits, 'R' is the breath run, 'D' dies.
        switch (stateActor) {
            case 'W':
                setMoveType();
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
            case 'A':
                idleTime = 0;
                batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY());
                if (isSkill) {
                    // Frame index 4 is the release point; isAttack limits the skill object to one
                    // spawn per animation.
                    if (attackAnim.getKeyFrameIndex(animationTime) >= 4 && !isAttack) {
                        this.isAttack = true;
                        setAttack(batch, parentAlpha);//분기별로 공격
                        moveX = 227;//몬스터가 공격할수 있는 사거리 지정
                    }
                } else {
                    // Breath attacks start the fire effect at the same frame; the effect block
                    // below applies the damage.
                    if (attackAnim.getKeyFrameIndex(animationTime) >= 4 && !isFireAttack) {
                        isFireAttack = true;
                        fireTime = 0;
                    }
                }

                // Each finished attack counts toward both the cooldown gate (baseAttackCnt) and
                // the retreat gate (skillAttackCnt).
                if (attackAnim.isAnimationFinished(animationTime)) {
                    baseAttackCnt++;
                    skillAttackCnt++;
                    animationTime = 0;
                    isFireAttack = false;
                    stateActor = 'W';

                    GameUtils.Log("skillAttackCnt=" + skillAttackCnt);
                    // Example: with baseAttackCntLaunch 3, the fifth finished attack since
                    // skillAttackCnt was last reset sends the monster back with attackType 'B' to
                    // a random x between half width +250 and +350, and arms the skill attack
                    // again.
                    if (skillAttackCnt >= baseAttackCntLaunch + 2) {//브레스 브레스 뽀브
                        GameUtils.Log("차단당할시=");
                        skillAttackCnt = 0;
                        isFireAttack = false;
                        isSkill = true;
                        isAttack = false;
                        animationTime = 0;
                        stateActor = 'W';
                        attackType = 'B';

                        moveX = MathUtils.random((Assets.WIDTH / 2) + 250, Assets.WIDTH / 2 + 350);
                    } else {
                        // After the skill attack the following attacks are breath; in breath mode
                        // attackType becomes 'M' so the next target keeps x at moveX, unless the
                        // cooldown already queued an 'F' run.
                        if (isSkill) {//왔다 갔다 브레스 발사모션
                            isSkill = false;
                            attackType = 'W';
                        } else {
                            isSkill = false;
                            if (attackType != 'F') {
                                attackType = 'M';
                            }
                        }
                    }
                }
                break;
            // Idle reuses the walk frames; idleTime grows only while moving is allowed, and
            // reaching attackAutoCooldownTime restarts the attack with both hit flags cleared.
            case 'I':
                if (isMove()) {
                    idleTime += deltaTime;
                }
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
                if (idleTime >= attackAutoCooldownTime) {
                    animationTime = 0;
                    isAttack = false;
                    isFireAttack = false;
                    stateActor = 'A';
                }
                break;
            case 'R':
                //싸움 끝나고 위치인 브레스 쏘고 돌아감
                setMoveType();
                batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY());
                break;
            case 'D':
                // Hides the cooldown bar while dying; after the last frame it hands off to the
                // base die handling, flags completion and leaves the stage.
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY());
                    if (cooldownBar.isVisible()) {
                        cooldownBar.setVisible(false);
                    }
                } else {
                    super.die(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;
        }

        if (isFireAttack) {

            // fireTime stops while the game is paused, so the effect and its hit timing pause with
            // it.
            if (!GameUtils.isPause) {
                fireTime += deltaTime;
            }
            // During the run the looping flame hits the castle twice per pass: once on entering x
            // 300–400 and again at x 250 or less, with isAttack toggling between the two.
            if (attackType == 'R') {
                batch.draw(fireEffect.getKeyFrame(fireTime, true), getX() - 240, getY() + 3);
                //폭발데미지는 기본 공격력에 150%를 더함
                long power = this.power;
                // Damage is power plus 150% of it; for power 100 that is 100 + 150 = 250.
                long percent = (power * 150) / 100;
                power += percent;
                if (getX() <= 400 && getX() >= 300 && !isAttack) {
                    isAttack = true;
                    GameUtils.castleHit((int) power);
                } else if (getX() <= 250 && isAttack) {
                    isAttack = false;
                    GameUtils.castleHit((int) power);
                }
            } else {
                // Outside the run the effect plays once; at its second frame (0.2 s in) it shakes
                // the screen and hits the castle for plain power, once per attack because of
                // isAttack.
                if (!fireEffect.isAnimationFinished(fireTime)) {
                    if (fireEffect.getKeyFrameIndex(fireTime) >= 1 && !isAttack) {
                        isAttack = true;
                        ShakeScreen.getInstance().init(6, 250, true);//흔들림 시작
                        GameUtils.castleHit((int) power);
                    }
                    batch.draw(fireEffect.getKeyFrame(fireTime), getX() - 240, getY() + 3);
                }
            }
        }

        monsterStateDraw(batch, parentAlpha, rectActor.x + rectActor.width / 2 - 30, rectActor.y + rectActor.height / 2 - 35);
        shieldCheck();

        // The shield overlay is centred on the hit box and loops on auraTime.
        if (isArura) {
            if (shieldAnim == null) {
                TextureRegion[] shields = new TextureRegion[10];
                TextureAtlas atlas = Assets.manager.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < shields.length; i++) {
                    shields[i] = atlas.findRegion("appear", i + 1);
                }
                shieldAnim = new CustomAnimaion<>(0.13f, shields);
            }
            batch.draw(shieldAnim.getKeyFrame(auraTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y + rectActor.height / 2 - 70);
        }
    }

    /**
     * Target point for setMoveType and whether a steer toward touch is in progress.
     */
    private float targetPosX = 0;
    private float targetPosY = 0;
    private boolean isTargetMove = false;


    private float cooldownTimeRandom = 0;//쿨타임
    /**
     * While true the next attack spawns the skill object and the cooldown in draw is held.
     */
    private boolean isSkill = false;
    /**
     * Finished attacks since the last reset; draw compares it with baseAttackCntLaunch + 2 to
     * decide a retreat.
     */
    private int skillAttackCnt = 0;
    /**
     * Moves the actor in straight steps toward touch, picks a new target when none is active, and
     * on arrival advances the attack cycle according to attackType.
     */
    public void setMoveType() {
        if (!isMove()) return;//멈추면 안움직임
        if (isTargetMove) {
            position.set(getX(), getY());
            // The step is speed*deltaTime along the unit direction; comparing squared lengths
            // snaps to the target instead of overshooting. Example: speed 100 and delta 0.02 give
            // a 2 px step, so within 2 px it snaps.
            dir.set(touch).sub(position).nor();
            velocity.set(dir).scl(speed * deltaTime);
            movement.set(velocity);
            if (position.dst2(touch) > movement.len2()) {
                position.add(movement);
            } else {
                position.set(touch);
                isTargetMove = false;

                // 'M' arrival: wait in idle before the next breath.
                if (attackType == 'M') {
                    attackType = 'W';
                    animationTime = 0;
                    stateActor = 'I';
                    return;
                } else if (attackType == 'F') {
                    speed = orgSpeed + 125;
                    animationTime = 0;
                    stateActor = 'R';
                    attackType = 'R';

                    moveX = 227;
                    isFireAttack = true;
                    isAttack = false;
                    fireTime = 0;
                    return;
                } else if (attackType == 'R') {
                    isFireAttack = false;
                    isSkill = true;
                    speed = orgSpeed;
                    animationTime = 0;
                    stateActor = 'W';
                    attackType = 'B';
                    moveX = MathUtils.random((Assets.WIDTH / 2) + 250, Assets.WIDTH / 2 + 350);
                    return;
                } else if (attackType == 'B') {
                    baseAttackCnt = 0;
                    skillAttackCnt = 0;
                    stateActor = 'A';
                    attackType = 'W';
                }
            }

            setPosition(position.x, position.y);//그리는 위치

            // Leaving the y band, or reaching moveX in 'W' or 'R', ends the steer; only reaching
            // moveX starts an attack, while a y stop just leads to a new target next frame.
            if (position.y >= maxY || position.y <= minY || (position.x <= moveX && attackType == 'W') || (position.x <= moveX && attackType == 'R')) {//성 바로 옆까지 오면 멈춤스킬계속적으로 나가게
                isTargetMove = false;

                if (attackType == 'W' || attackType == 'R') {
                    if (position.x <= moveX) {
                        animationTime = 0;
                        isAttack = false;
                        stateActor = 'A';
                    }
                }
            }
        } else if (getX() <= Assets.WIDTH + 300) {
            if (attackType == 'F') {
                targetPosX = 700;
                targetPosY = centerY;
            } else if (attackType == 'R') {
                targetPosX = moveX;
                targetPosY = centerY;
            } else {
                if (attackType == 'M') {
                    targetPosX = moveX;
                } else if (attackType == 'B') {
                    targetPosX = moveX;
                } else {
                    // Default walk goes 200–300 px left of the current x; from x 1000 the target
                    // lies between 700 and 800.
                    targetPosX = MathUtils.random(getX() - 300, getX() - 200);//성에서 떨어진거리에서 멈춤 이동거리(그대로)
                }
                // Picks the upper or lower half of the y band at random.
                if (MathUtils.randomBoolean()) {
                    targetPosY = MathUtils.random(centerY, maxY);
                } else {
                    targetPosY = MathUtils.random(minY, centerY);
                }
            }
            touch.set(targetPosX, targetPosY);
            isTargetMove = true;
        }
    }

    //공격 타입 ,스킬 정보 넣어 주면 됨
    public void setAttack(Batch batch, float parentAlpha) {
        // Takes a pooled SkullMonsterSkill and registers it with the effect group and poolArray
        // when each exists.
        isAttack = true;
        SkullMonsterSkill skillobj = Pools.obtain(SkullMonsterSkill.class);
        skillobj.init(this, power);
        if (GameUtils.monsterEffect != null) {
            GameUtils.monsterEffect.addActor(skillobj);
        }
        if (GameUtils.poolArray != null) {
            GameUtils.poolArray.add(skillobj);
        }
    }

    /**
     * Scratch vectors reused each frame by setMoveType, so steering allocates nothing; touch holds
     * the current target.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();//vector.add+vector.sub 를 사용해서 시작점에서부터 최종점까지 가는 벡터를 구함
    private Vector2 dir = new Vector2();//타겟지정
    private Vector2 touch = new Vector2();//타겟지정--touch.set(getX(), getY()); 타겟지점 , 공격 타겟과의 거리 측정, 화살의 방향
    private char attackType = 'W';//watch, fireMove,REmove(from fireMove), moveMove,backMove
}
