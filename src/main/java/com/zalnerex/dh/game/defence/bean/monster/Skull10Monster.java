/*
 * Runs a skull monster that walks left at a constant speed until isMoveType says to stop, then
 * switches between idle and attack; each hit shakes the screen and spawns a hit effect. Animations
 * and collision shapes are built only on the first init, and later inits on the same instance just
 * reset its position and counters. draw switches on stateActor ('I', 'W', 'A', 'D'), calls
 * shieldCheck every frame, and draws a looping shield effect while isArura is set; that effect is
 * created on first use.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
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

/**
 * 스컬 몬스터. Skull10Monster
 */
public class Skull10Monster extends MonsterActor {
    /**
     * Stays null until the first frame drawn with isArura set, and is reused after that.
     */
    private CustomAnimaion<TextureRegion> shieldAnim;

    /**
     * 초기화.
     *
     * @param x
     * @param y
     * @param monster
     * @param power
     * @param hp
     * @param level
     * @param wave
     * @param playMode
     * @param touchObject
     * @param monsterArray
     * @param regionInfo
     */
    public void init(float x, float y, JsonValue monster, long power, int hp, int level, int wave, char playMode, TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> regionInfo) {
        // Unlike the orc class, the id is stored only as the actor's name, since this class always
        // loads the same skull10 atlases.
        setName(monster.name);
        setPosition(x, y);
        initMonsterInfo(monster.name, regionInfo);
        initMonsterInfo(monster, power, hp, level, playMode);

        this.wave = wave;
        // moveX is zeroed, attack flags are cleared and the state goes to walking on every init,
        // so a reused instance starts from a fresh state.
        moveX = 0;
        isAttack = false;
        stateActor = 'W';
        this.touchObject = touchObject;
        this.monsterArray = monsterArray;
        // The base-class attack counters are zeroed here as well, so the previous spawn's counts
        // do not carry over.
        baseAttackCnt = 0;
        baseAttackCntLaunch = 0;

        // Only idleAnim is checked because all four animations are built together in this block.
        if (idleAnim == null) { // 최초만 이미지 초기화.
            TextureRegion[] frames;

            // 대기.
            int totalFrames = 6;
            frames = new TextureRegion[totalFrames];
            TextureAtlas atlas = Assets.manager.get("image/monster/skulls/skull10/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("Bos_Idle", i);
            }
            // Each animation has its own frame time; for example, the attack plays 9 frames × 0.05
            // s = 0.45 s.
            idleAnim = new CustomAnimaion<>(0.095f, frames);

            // 이동.
            totalFrames = 12;
            frames = new TextureRegion[totalFrames];
            TextureAtlas atlas2 = Assets.manager.get("image/monster/skulls/skull10/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas2.findRegion("Bos_Walk", i);
            }
            walkAnim = new CustomAnimaion<>(0.075f, frames);

            // 공격.
            totalFrames = 9;
            frames = new TextureRegion[totalFrames];
            TextureAtlas atlas3 = Assets.manager.get("image/monster/skulls/skull10/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas3.findRegion("Bos_Attack", i);
            }
            attackAnim = new CustomAnimaion<>(0.05f, frames);

            // 죽음.
            totalFrames = 9;
            frames = new TextureRegion[totalFrames];
            TextureAtlas atlas4 = Assets.manager.get("image/monster/skulls/skull10/die.atlas", TextureAtlas.class);
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas4.findRegion("Bos_Death", i);
            }
            dieAnim = new CustomAnimaion<>(0.06f, frames);

            setPolygonMonster();
        }

        // The bar is 170 px wide and sits 150 px above the actor's y.
        initHpProgressBar(170);
        hpProgressBar.setBounds(getX(), getY() + 150, 170, 8);
    }

    /**
     * 몬스터에 따른 다각형 설정.
     */
    @Override
    public void setPolygonMonster() {
        // The polygon is a local 180x170 box at (30,10); rectActor covers the same area in world
        // coordinates.
        polygonMonster = new Polygon(new float[]{30, 10, 210, 10, 210, 180, 30, 180});
        rectActor = new Rectangle(getX() + 30, getY() + 10, 180, 170);
    }

    /**
     * 객체 사각 범위.
     *
     * @return Rectangle
     */
    @Override
    public Rectangle getMonsterRect() {
        // For example, an actor at (600,120) gets its rect at (630,130).
        rectActor.setPosition(getX() + 30, getY() + 10);
        return rectActor;
    }

    /**
     * 몬스터 다각형.
     *
     * @param polygon
     * @return boolean
     */
    @Override
    public boolean isPolygonMonster(Polygon polygon) {
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    /**
     * hp progressbar 위치 설정.
     */
    @Override
    public void showHpProgressBarPosition() {
        // The bar is placed 5 px right of the rect and 40 px above its top edge.
        hpProgressBar.setPosition(rectActor.x + 5, rectActor.y + rectActor.height + 40);
    }

    /**
     * 독스킬 모션 표시.
     *
     * @param batch
     * @param parentAlpha
     */
    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        // The looping poison frame is drawn 65 px left of the rect's horizontal centre and 25 px
        // below its bottom edge.
        batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
    }

    /**
     * 기절 모션 표시.
     *
     * @param batch
     * @param parentAlpha
     */
    @Override
    public void showSternAnim(Batch batch, float parentAlpha) {
        // The stun frame is drawn above the rect, 50 px left of its horizontal centre and 10 px
        // above its top.
        batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x + rectActor.width / 2 - 50, rectActor.y + rectActor.height + 10);
    }


    /**
     * 이동 방향 타입.
     *
     * @return
     */
    @Override
    public boolean isMoveType(float parentAlpha) {
        // Whatever argument is passed, the base check is always made with 217.
        return super.isMoveType(217);
    }


    /**
     * 몬스터 draw
     *
     * @param batch
     * @param parentAlpha
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        switch (stateActor) {
            case 'I':
                if (isMove()) idleTime += deltaTime;
                // Sprites are drawn at their natural region size, not scaled to the actor's
                // bounds.
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY());

                // After each attack, idle time builds up toward attackAutoCooldownTime; the attack
                // state resets it to 0.
                if (idleTime >= attackAutoCooldownTime) { // 대기 -> 공격
                    animationTime = 0;
                    isAttack = false;
                    stateActor = 'A';
                }
                break;
            case 'W':
                setMoveType(); // 객체 이동상태.
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
            case 'A': // 공격 -> 이동 or 대기
                idleTime = 0;
                // Attack frames are drawn 20 px left of and 20 px below the actor position, unlike
                // the other states.
                batch.draw(attackAnim.getKeyFrame(animationTime), getX() - 20, getY() - 20);

                int nowCnt = attackAnim.getKeyFrameIndex(animationTime);
                // The hit lands when the frame index reaches 4; setAttack sets isAttack, so the
                // hit fires once per swing.
                if (nowCnt >= 4 && !isAttack) {
                    setAttack(batch, parentAlpha);
                }

                if (attackAnim.isAnimationFinished(animationTime)) {
                    animationTime = 0;
                    // When the swing ends, the actor walks on if isMoveType allows it and idles
                    // otherwise.
                    stateActor = isMoveType() ? 'W' : 'I';
                }
                break;

            case 'D': // 죽음.
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY());
                } else {
                    super.die(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;
        }

        // The status overlay is drawn 30 px left of and 35 px below the centre of the collision
        // rect.
        monsterStateDraw(batch, parentAlpha, rectActor.x + rectActor.width / 2 - 30, rectActor.y + rectActor.height / 2 - 35);

        // 실드 처리.
        shieldCheck();

        // 실드 표시.
        if (isArura) {
            // The shield frames use region indexes 1–10 (i + 1) of the effect atlas and loop at
            // 0.13 s per frame.
            if (shieldAnim == null) {
                TextureRegion[] frames;

                int totalFrames = 10;
                frames = new TextureRegion[totalFrames];
                TextureAtlas atlas = Assets.manager.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion("appear", i + 1);
                }
                shieldAnim = new CustomAnimaion<>(0.13f, frames);
            }
            // The looping shield is drawn on auraTime, 65 px left of and 70 px below the rect's
            // centre.
            batch.draw(shieldAnim.getKeyFrame(auraTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y + rectActor.height / 2 - 70);
        }
    }

    /**
     * 왼쪽 이동.
     */
    public void setMoveType() {
        // Nothing moves while isMove() is false.
        if (!isMove()) return;

        if (isMoveType()) {
            // The actor moves left by speed × deltaTime per frame; for example, 60 × 0.016 gives
            // about 0.96 px.
            setX(getX() - (speed * deltaTime));
        } else {
            // When isMoveType says to stop, the actor attacks at once, with the attack animation
            // restarted from frame 0.
            stateActor = 'A';
            animationTime = 0;
        }
    }

    /**
     * 공격.
     */
    public void setAttack(Batch batch, float parentAlpha) {
        // isAttack is set before anything else, so draw won't call this method again during the
        // same swing.
        isAttack = true;
        ShakeScreen.getInstance().init(6, 250, true);
        // The hit is shown at x 182 at the actor's y, with power cast to int as the damage value.
        GameUtils.hitEffect(182, getY(), (int) power);
    }
}
