/*
 * Drives a ground enemy whose draw walks it left at constant speed, switches it to a melee attack
 * once the range check stops movement, and then loops between attacking and waiting idle. init
 * resets flags and loads the animations once per pooled instance. setMoveType either moves the
 * actor or enters the attack state, draw's attack branch calls setAttack at frame 6, and setAttack
 * shakes the screen and applies the hit through GameUtils.hitEffect. A shield overlay is drawn
 * while the aura flag is set.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull3Monster extends MonsterActor {

    /**
     * Built the first time the aura flag is seen in draw, then reused.
     */
    private CustomAnimaion<TextureRegion> shieldAnim;//보호막

    /**
     * Resets state for a pooled reuse; animations and hit shapes are created only while idleAnim
     * is still null.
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

        this.touchObject = touchObject;
        this.monsterArray = monsterActors;
        baseAttackCnt = 0;// 스킬 발동 체크할 공격 횟수 초기화
        baseAttackCntLaunch = 0;

        if (idleAnim == null) {
            setBounds(posx, posy, 112, 121);//액터 크기(hp바, 스킬바 위치를 위해)
            TextureRegion[] idles = new TextureRegion[8];
            TextureAtlas idleAtlas = Assets.manager.get("image/monster/skulls/skull3/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < idles.length; i++) {
                idles[i] = idleAtlas.findRegion("Rider_idle", i);
            }
            idleAnim = new CustomAnimaion<>(duration, idles);


            TextureRegion[] walks = new TextureRegion[8];
            TextureAtlas atlas = Assets.manager.get("image/monster/skulls/skull3/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < walks.length; i++) {
                walks[i] = atlas.findRegion("Rider_run", i);
            }
            walkAnim = new CustomAnimaion<>(moveDuration, walks);

            TextureRegion[] attacks = new TextureRegion[12];
            TextureAtlas attackAtlas = Assets.manager.get("image/monster/skulls/skull3/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < attacks.length; i++) {
                attacks[i] = attackAtlas.findRegion("Rider_attack", i);
            }
            attackAnim = new CustomAnimaion<>(duration, attacks);

            TextureRegion[] dies = new TextureRegion[16];
            TextureAtlas dieAtlas = Assets.manager.get("image/monster/skulls/skull3/die.atlas", TextureAtlas.class);
            for (int i = 0; i < dies.length; i++) {
                dies[i] = dieAtlas.findRegion("Rider_Death", i);
            }
            dieAnim = new CustomAnimaion<>(0.06f, dies);
            setPolygonMonster();
        }

        // When the inherited attackType is 'B', moveX is drawn between half width +100 and +350.
        if (this.attackType == 'B') {
            moveX = MathUtils.random((Assets.WIDTH / 2) + 100, Assets.WIDTH / 2 + 350);
        }

        initHpProgressBar(100);
        hpProgressBar.setBounds(getX(), getY() + 150, 70, 8);
    }

    @Override
    public void setPolygonMonster() {
        // Hit box is 60x80 at (30,10) inside the 112x121 actor; the polygon keeps local vertices
        // and is moved in isPolygonMonster.
        polygonMonster = new Polygon(new float[]{30, 10, 90, 10, 90, 90, 30, 90});
        rectActor = new Rectangle(getX() + 30, getY() + 10, 60, 80);
    }

    @Override
    public Rectangle getMonsterRect() {
        rectActor.setPosition(getX() + 30, getY() + 10);
        return rectActor;
    }

    @Override
    public boolean isPolygonMonster(Polygon polygon) {
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    @Override
    public void showHpProgressBarPosition() {
        // Idle frames are drawn at a different offset from the others, so the bar shifts 10 px to
        // stay over the body.
        if (stateActor == 'I') {
            hpProgressBar.setPosition(rectActor.x + 5, rectActor.y + rectActor.height + 30);
        } else {
            hpProgressBar.setPosition(rectActor.x - 5, rectActor.y + rectActor.height + 30);
        }
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        //독데미지애니메이션(전체 폴리곤+position)
        batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
    }

    @Override
    public boolean isMoveType(float attackRange) {
        // Ignores attackRange and always uses 217.
        return super.isMoveType(217);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        switch (stateActor) {
            case 'W':
                setMoveType();
                // Each state's frames carry their own draw offset to line up with the hit box.
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX() + 22, getY() - 8);
                break;
            case 'A':
                idleTime = 0;
                batch.draw(attackAnim.getKeyFrame(animationTime), getX() - 15, getY() - 9);
                // Frame 6 is the hit; isAttack, set in setAttack, limits it to one hit per swing.
                if (attackAnim.getKeyFrameIndex(animationTime) >= 6 && !isAttack) {
                    setAttack(batch, parentAlpha);//분기별로 공격
                }
                // After a swing the range is checked again: if it can still move it walks on,
                // otherwise it waits idle until the auto cooldown.
                if (attackAnim.isAnimationFinished(animationTime)) {
                    animationTime = 0;
                    if (isMoveType()) {
                        stateActor = 'W';
                    } else {
                        stateActor = 'I';
                    }
                }
                break;
            case 'I':
                if (isMove()) {
                    idleTime += deltaTime;
                }
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY() - 5);
                // idleTime counts only while movement is allowed; reaching attackAutoCooldownTime
                // clears isAttack and swings again.
                if (idleTime >= attackAutoCooldownTime) {
                    animationTime = 0;
                    isAttack = false;
                    stateActor = 'A';
                }
                break;
            case 'D':
                // After the last death frame it hands off to the base die handling, flags
                // completion and leaves the stage.
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY() - 10);
                } else {
                    super.die(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;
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
     * Walks left by speed*deltaTime per frame, so speed 60 at 1/60 s moves 1 px; when isMoveType()
     * reports no more movement it starts an attack from frame 0.
     */
    public void setMoveType() {
        if (!isMove()) return;//멈추면 안움직임
        if (isMoveType()) {
            setX(getX() - (speed * deltaTime));
        } else {
            stateActor = 'A';
            animationTime = 0;
            isAttack = false;
        }
    }

    //공격 타입 ,스킬 정보 넣어 주면 됨
    public void setAttack(Batch batch, float parentAlpha) {
        // The hit lands at the fixed x 182, 15 px above the monster's y, for power cast to int.
        isAttack = true;
        ShakeScreen.getInstance().init(6, 250, true);//흔들림 시작
        GameUtils.hitEffect(182, getY() + 15, (int) power);
    }
}
