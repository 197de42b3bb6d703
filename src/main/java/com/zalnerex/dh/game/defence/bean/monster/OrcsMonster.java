/*
 * Runs an orc monster that walks left toward a stop column, attacks there, walks back to that
 * column after each swing, and then idles until it either moves again or its attack cooldown runs
 * out. init sets the stop column moveX. It rebuilds the idle, walk, attack and die animations and
 * the collision shapes only when none exist yet or the monster id has changed; otherwise it just
 * moves the existing shapes to the spawn point. Each frame, draw switches on stateActor ('I' idle,
 * 'W' walk, 'A' attack, 'D' die), uses setMoveType for movement and setAttack for the hit. The
 * position, direction and target vectors are shared fields between those calls.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.CommonMonsterSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 오크 몬스터. OrcsMonster
 */
public class OrcsMonster extends MonsterActor {
    /**
     * These scratch vectors are reused by setMoveType on every frame, so a step toward the target
     * allocates nothing; position holds a working copy of the actor's position and touch holds the
     * current target point.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    private Vector2 touch = new Vector2();

    /**
     * moveType becomes 'M' after every finished swing and goes back to 'W' when the actor arrives
     * at moveX.
     */
    private char moveType = 'W'; // 이동방향 char형. (W:왼쪽으로 이동, M:moveX 위치로 이동)
    /**
     * The target coordinates are only used to fill touch when setMoveType picks a new leg.
     */
    private float targetPosX = 0, targetPosY = 0; // 방향 이동 목표 위치.
    /**
     * While this is true, setMoveType steps toward touch; once it is false, the next call picks a
     * new target.
     */
    private boolean isTargetMove = false; // 이동여부.

    /**
     * tmpMonsterId keeps the id whose animations are loaded, so a later init with the same id
     * skips reloading the atlases.
     */
    String monsterId = "", tmpMonsterId = "";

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
        // The id chooses the atlas folder, the region names and, in setAttack, whether the hit is
        // a launched skill or a direct hit.
        monsterId = monster.name;
        setPosition(x, y);
        // These calls run before the branches below, which read attackType and monsterType.
        initMonsterInfo(monsterId, regionInfo);
        initMonsterInfo(monster, power, hp, level, playMode);

        this.monsterArray = monsterArray;
        this.wave = wave;
        // State is reset on every init, so a reused actor starts walking left with a zeroed play
        // timer.
        stateActor = 'W';
        moveType = 'W';
        playTime = 0;
        this.touchObject = touchObject;

        // For attackType 'B' the stop column is random between half the screen width and 300 px
        // past it; for example, a width of 1280 gives 640–940. Otherwise heavy ids stop at x 117
        // and all others at x 167.
        if (attackType == 'B') {
            moveX = MathUtils.random(Assets.WIDTH / 2, Assets.WIDTH / 2 + 300);
        } else {
            if (monsterId.startsWith("heavy")) {
                moveX = 117;
            } else {
                moveX = 167;
            }
        }

        // monsterType 'O' uses the orcs1–orcs6 naming, built from an orc_N prefix; any other type
        // uses the full heavy-orc region names chosen further down.
        if (monsterType == 'O') {
            if (idleAnim == null || !tmpMonsterId.equals(monsterId)) { // 최초 또는 몬스터 변경 시 이미지 초기화.
                TextureRegion[] frames;
                tmpMonsterId = monsterId;

                String orcsPrefixId = "";
                String attackActId = "";

                if (monsterId.equals("orcs1")) {
                    orcsPrefixId = "orc_1";
                    attackActId = "__orc_1_attack_two_hand_slash";
                } else if (monsterId.equals("orcs2")) {
                    orcsPrefixId = "orc_2";
                    attackActId = "__orc_2_attack_slash";
                } else if (monsterId.equals("orcs3")) {
                    orcsPrefixId = "orc_3";
                    attackActId = "__orc_3_attack_slash";
                } else if (monsterId.equals("orcs4")) {
                    orcsPrefixId = "orc_4";
                    attackActId = "__orc_4_attack_slash";
                } else if (monsterId.equals("orcs5")) {
                    orcsPrefixId = "orc_5";
                    attackActId = "__orc_5_attack_slash";
                } else if (monsterId.equals("orcs6")) {
                    orcsPrefixId = "orc_6";
                    attackActId = "__orc_6_attack_stab";
                }

                // 대기.
                int totalFrames = 20;
                frames = new TextureRegion[totalFrames];
                // findRegion(name, i) fetches the atlas region with index i, so the 20 idle frames
                // come from indexes 0–19 of "image/monster/orcs/<id>/idle.atlas".
                TextureAtlas atlas = Assets.manager.get("image/monster/orcs/" + monsterId + "/idle.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion("__" + orcsPrefixId + "_idle", i);
                    if (i == 0) {
                        // The size of the first idle frame becomes the actor's width and height,
                        // which every later draw call and the hp bar placement rely on.
                        setBounds(x, y, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                    }
                }
                // The idle, attack and die animations use the base duration per frame; walking
                // uses moveDuration.
                idleAnim = new CustomAnimaion<>(duration, frames);

                // 이동.
                totalFrames = 12;
                frames = new TextureRegion[totalFrames];
                TextureAtlas atlas2 = Assets.manager.get("image/monster/orcs/" + monsterId + "/walk.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas2.findRegion("__" + orcsPrefixId + "_walk", i);
                }
                walkAnim = new CustomAnimaion<>(moveDuration, frames);

                // 공격.
                totalFrames = 10;
                frames = new TextureRegion[totalFrames];
                TextureAtlas atlas3 = Assets.manager.get("image/monster/orcs/" + monsterId + "/attack1.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    // The attack region name is taken whole from attackActId because the attack
                    // names differ per orc (two-hand slash, slash, stab) and can't be built from
                    // the prefix.
                    frames[i] = atlas3.findRegion(attackActId, i);
                }
                attackAnim = new CustomAnimaion<>(duration, frames);

                // 죽음.
                totalFrames = 5;
                frames = new TextureRegion[totalFrames];
                TextureAtlas atlas4 = Assets.manager.get("image/monster/orcs/" + monsterId + "/die.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas4.findRegion("__" + orcsPrefixId + "_die", i);
                }
                dieAnim = new CustomAnimaion<>(duration, frames);
                // The shapes are built after setBounds because setPolygonMonster places rectActor
                // from getX and getY.
                setPolygonMonster();
            } else {
                // When the same id is reused, the shapes already exist and are only moved to the
                // new spawn point.
                polygonMonster.setPosition(x, y);
                rectActor.setPosition(x, y);
            }
        } else {
            if (idleAnim == null || !tmpMonsterId.equals(monsterId)) { // 최초 또는 몬스터 변경 시 이미지 초기화.
                TextureRegion[] frames;
                tmpMonsterId = monsterId;

                String idleActId = "";
                String dieActId = "";
                String attackActId = "";
                String walkActId = "";

                // The four heavy ids differ by colour (green or grey) and by whether the regions
                // are the armed or the "no_weapon" set.
                if (monsterId.equals("heavy1")) {
                    attackActId = "__green_heavy_orc_attack_smash";
                    idleActId = "__green_heavy_orc_idle";
                    dieActId = "__green_heavy_orc_die";
                    walkActId = "__green_heavy_orc_walk";
                } else if (monsterId.equals("heavy2")) {
                    attackActId = "__green_heavy_orc_attack_slam";
                    idleActId = "__green_heavy_orc_idle_no_weapon";
                    dieActId = "__green_heavy_orc_die_no_weapon";
                    walkActId = "__green_heavy_orc_walk_no_weapon";
                } else if (monsterId.equals("heavy3")) {
                    attackActId = "__grey_heavy_orc_attack_slam";
                    idleActId = "__grey_heavy_orc_idle_no_weapon";
                    dieActId = "__grey_heavy_orc_die_no_weapon";
                    walkActId = "__grey_heavy_orc_walk_no_weapon";
                } else if (monsterId.equals("heavy4")) {
                    attackActId = "__grey_heavy_orc_attack_smash";
                    idleActId = "__grey_heavy_orc_idle";
                    dieActId = "__grey_heavy_orc_die";
                    walkActId = "__grey_heavy_orc_walk";
                }

                // 대기.
                int totalFrames = 20;
                frames = new TextureRegion[totalFrames];
                TextureAtlas atlas = Assets.manager.get("image/monster/orcs/" + monsterId + "/idle.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion(idleActId, i);
                    if (i == 0) {
                        setBounds(x, y, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                    }
                }
                idleAnim = new CustomAnimaion<>(duration, frames);

                // 이동.
                totalFrames = 12;
                frames = new TextureRegion[totalFrames];
                TextureAtlas atlas2 = Assets.manager.get("image/monster/orcs/" + monsterId + "/walk.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas2.findRegion(walkActId, i);
                }
                walkAnim = new CustomAnimaion<>(moveDuration, frames);

                // 공격.
                totalFrames = 10;
                frames = new TextureRegion[totalFrames];
                TextureAtlas atlas3 = Assets.manager.get("image/monster/orcs/" + monsterId + "/attack1.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas3.findRegion(attackActId, i);
                }
                attackAnim = new CustomAnimaion<>(duration, frames);

                // 죽음.
                totalFrames = 5;
                frames = new TextureRegion[totalFrames];
                TextureAtlas atlas4 = Assets.manager.get("image/monster/orcs/" + monsterId + "/die.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas4.findRegion(dieActId, i);
                }
                dieAnim = new CustomAnimaion<>(duration, frames);
                setPolygonMonster();
            } else {
                polygonMonster.setPosition(x, y);
                rectActor.setPosition(x, y);
            }
        }

        // The bar is 70 px wide and starts 25 px in from the left and 30 px below the top of the
        // sprite; showHpProgressBarPosition later places it again relative to rectActor.
        initHpProgressBar(70);
        hpProgressBar.setBounds(getX() + 25, (getY() + getHeight()) - 30, 70, 8);
    }

    /**
     * 몬스터에 따른 다각형 설정.
     */
    @Override
    public void setPolygonMonster() {
        // The polygon is in local coordinates and isPolygonMonster shifts it to the actor
        // position: a boss gets a 60x110 box at (150,30) and any other monster a 60x80 box at
        // (90,20). rectActor is built directly in world coordinates.
        if (monsterType == 'B') { // 보스몹.
            polygonMonster = new Polygon(new float[]{150, 30, 210, 30, 210, 140, 150, 140});
            rectActor = new Rectangle(getX() + 150, getY() + 20, 60, 120);
        } else { // 일반.
            polygonMonster = new Polygon(new float[]{90, 20, 150, 20, 150, 100, 90, 100});
            rectActor = new Rectangle(getX() + 100, getY() + 20, 60, 80);
        }
    }

    /**
     * 객체 사각 범위.
     *
     * @return Rectangle
     */
    @Override
    public Rectangle getMonsterRect() {
        // The rectangle is moved to follow the current actor position on every call; for example,
        // a normal orc at (400,200) gets its rect at (490,220).
        if (monsterType == 'B') { // 보스몹.
            rectActor.setPosition(getX() + 150, getY() + 30);
        } else { // 일반.
            rectActor.setPosition(getX() + 90, getY() + 20);
        }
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
        // Both shapes are moved to the current position before the test, so a hit check never uses
        // a stale spot from an earlier frame.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    /**
     * hp progressbar 위치 설정.
     */
    @Override
    public void showHpProgressBarPosition() {
        // orcs4 gets its bar 5 px further right and 15 px higher than the other ids.
        if (monsterId.equals("orcs4")) {
            hpProgressBar.setPosition(rectActor.x - 15, rectActor.y + rectActor.height + 45);
        } else {
            hpProgressBar.setPosition(rectActor.x - 20, rectActor.y + rectActor.height + 30);
        }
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
     * 몬스터 draw
     *
     * @param batch
     * @param parentAlpha
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The base class draws first; the switch below then chooses and draws the animation for
        // the current state.
        super.draw(batch, parentAlpha);

        switch (stateActor) {
            case 'I':
                // idleTime grows only while isMove() is true, so the attack cooldown pauses while
                // movement is blocked.
                if (isMove()) idleTime += deltaTime;
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());

                // A true isMoveType() sends the actor back to walking; otherwise it attacks once
                // the idle time reaches getAttackAutoCooldownTime().
                if (isMoveType()) { // 대기 -> 이동
                    animationTime = 0;
                    stateActor = 'W';
                } else { // 대기 -> 공격
                    if (idleTime >= getAttackAutoCooldownTime()) { // 대기 -> 공격
                        animationTime = 0;
                        isAttack = false;
                        stateActor = 'A';
                    }
                }
                break;
            case 'W': // 이동 -> 공격
                // Each frame moves the actor one step along its current leg; setMoveType may also
                // switch the state to 'I' or 'A'.
                setMoveType(playTime); // 객체 이동상태.
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                break;
            case 'A': // 공격 -> 이동
                idleTime = 0;
                // The hit lands once per swing, when the frame index reaches 6 (the seventh of ten
                // frames); isAttack blocks any repeat on later frames of the same swing.
                int nowCnt = attackAnim.getKeyFrameIndex(animationTime);
                if (attackType == 'B') {
                    // 보스 or 엘리트 몬스터.
                    if (nowCnt >= 6 && !isAttack) {
                        isAttack = true;
                        setAttack(batch, parentAlpha);
                    }
                } else {
                    // 오크류.
                    if (nowCnt >= 6 && !isAttack) {
                        isAttack = true;
                        setAttack(batch, parentAlpha);
                    }
                }

                // The non-looping key frame holds the last attack frame until isAnimationFinished
                // reports the end.
                batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());

                // After a swing the actor walks with moveType 'M', which sends it back to moveX
                // before it goes idle.
                if (attackAnim.isAnimationFinished(animationTime)) {
                    animationTime = 0;
                    stateActor = 'W';
                    moveType = 'M';
                    isAttack = false;
                }
                break;

            case 'D': // 죽음.
                // isDieSound makes the death sound play only once, and only monsterType 'B' plays
                // it.
                if (!isDieSound) {
                    isDieSound = true;
                    if (monsterType == 'B') SoundManager.getInstance().playSoundPoolPass("die1", 0.9f);
                }

                // The die animation plays once; after it ends, the base die handling runs,
                // complete is set and the actor removes itself from its parent.
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                } else {
                    super.die(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;
        }

        // The status overlay is drawn 15 px left of the sprite's centre and 60 px below it.
        monsterStateDraw(batch, parentAlpha, getX() + getWidth() / 2 - 15, getY() + getHeight() / 2 - 60);
    }

    /**
     * 왼쪽 이동.
     */
    public void setMoveType(float parentAlpha) {
        // 이동불가.
        if (!isMove()) return;

        // There are two phases: with a target set, the actor steps toward touch; without one, a
        // new target is chosen.
        if (isTargetMove) {
            // 이동 목표 위치.
            position.set(getX(), getY());
            // dir is the unit vector from the current position to the target, and scaling it by
            // getMoveSpeed(speed) gives this frame's step.
            dir.set(touch).sub(position).nor();
            // component + distance => velocity.
            velocity.set(dir).scl(getMoveSpeed(speed));
            // component + distance => movement.
            movement.set(velocity);

            // Squared lengths are compared so no square root is needed. If the target is farther
            // than one step, the actor moves one step; otherwise it snaps to the target and the
            // leg ends. For example, with a step of 3 and 2 px left, it lands on the target.
            if (position.dst2(touch) > movement.len2()) {
                position.add(movement);
            } else {
                position.set(touch);
                isTargetMove = false;
                // Arriving at the end of an 'M' leg switches back to 'W' and to idle; the return
                // skips the rest of this step.
                if (moveType == 'M') {
                    moveType = 'W';
                    animationTime = 0;
                    stateActor = 'I';
                    return;
                }
            }

            setPosition(position.x, position.y);

            // Leaving the band between minY and maxY, or passing moveX on a 'W' leg, ends the leg;
            // passing moveX on a 'W' leg also starts an attack.
            if (position.y >= maxY || position.y <= minY || (position.x <= moveX && moveType == 'W')) { // 진행 방향 설정.
                isTargetMove = false;
                if (moveType == 'W' && position.x <= moveX) {
                    animationTime = 0;
                    stateActor = 'A';
                }
            }
        } else {
            // A new target is chosen only once x is at most 300 px past the screen width; farther
            // right than that, the actor gets no target and does not move.
            if (getX() <= Assets.WIDTH + 300) {
                if (moveType == 'M') { // moveX 위치로 이동중.
                    targetPosX = moveX;
                } else {
                    // A 'W' leg aims 200–300 px left of the current x. The y value has an equal
                    // chance of falling in the upper half (centerY to maxY) or the lower half
                    // (minY to centerY) of the band.
                    targetPosX = MathUtils.random(getX() - 300, getX() - 200);
                }
                if (MathUtils.randomBoolean()) {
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
     * 공격.
     */
    public void setAttack(Batch batch, float parentAlpha) {
        // The launch sound plays on every hit, whichever kind of hit follows.
        SoundManager.getInstance().playSoundPoolPass("launch2");

        // orcs2, orcs3, orcs5 and heavy4 launch a pooled CommonMonsterSkill; every other id deals
        // a direct hit.
        if (monsterId.equals("orcs2") || monsterId.equals("orcs3") || monsterId.equals("orcs5") || monsterId.equals("heavy4")) {
            // The pool is registered only once, which is marked by the skillPoolInfo key; it
            // starts with capacity 3 and keeps at most 100 free objects.
            if (GameUtils.skillPoolInfo.get("CommonMonsterSkill") == null) {
                Pools.set(CommonMonsterSkill.class, new Pool<CommonMonsterSkill>(3, 100) {
                    @Override
                    protected CommonMonsterSkill newObject() {
                        GameUtils.Log("CommonMonsterSkill newObject()!!");
                        return new CommonMonsterSkill();
                    }
                });
                GameUtils.skillPoolInfo.put("CommonMonsterSkill", "CommonMonsterSkill");
            }

            // The pooled skill is given this monster, its target hero and the hero list. It is
            // then added to the effect group and to poolArray, each only if that holder exists.
            CommonMonsterSkill commonMonsterInfo = Pools.obtain(CommonMonsterSkill.class);
            commonMonsterInfo.init(this, targetHeroActor, heroArray, playMode);
            if (GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(commonMonsterInfo);
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(commonMonsterInfo);
        } else {
            // A direct hit is shown at x 157, 60 px below the actor's vertical centre, with power
            // cast to int as the damage value.
            GameUtils.hitEffect(157, getY() + getHeight() / 2 - 60, (int) power);
        }
    }
}
