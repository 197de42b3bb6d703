/*
 * A siege ram enemy assembled from separate atlas parts (frame, three wheels, three ropes and the
 * ram) that rolls left, stops, and then swings its ram to strike. init resets the per-spawn state.
 * draw then does three things each frame: it pins the parts to the actor, advances the swing cycle
 * while isAttack is set, and runs the state machine. In 'W' the ram moves through setMoveType, and
 * in 'I' the idle time builds up until the auto cooldown starts a swing. In 'D' the ram and ropes
 * fall until animationTime reaches 1, and then the actor removes itself. The fields ramActionType,
 * ramRotation and ropeRotation carry the swing between frames.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BatteringRamMonster extends MonsterActor {
    TextureRegion frame = null;
    Image wheel1 = null;
    Image wheel2 = null;
    Image wheel3 = null;

    Image rope1 = null;
    Image rope2 = null;
    Image rope3 = null;

    Image ram = null;
    float ramRotation = 0, ropeRotation = 0;

    /**
     * The swing goes 'B' (lift to 45 degrees), then 'A' (strike back to -10 degrees and deal
     * damage), then 'O' (return to 0 and end the attack). init always restarts the cycle at 'B'.
     */
    char ramActionType = 'O';
    /**
     * B : before
     * O : original
     * A : after
     */

    float wheelRotation = 0;

    /**
     * setSize must come before setPolygonMonster, because the polygon and the rectangle are built
     * from getWidth and getHeight, and those come from the frame region.
     */
    public BatteringRamMonster() {

        TextureAtlas atlas = Assets.manager.get("image/monster/batteringRam.atlas", TextureAtlas.class);

        frame = new TextureRegion(atlas.findRegion("frame"));

        wheel1 = new Image(atlas.findRegion("wheel_one"));
        wheel1.setOrigin(Align.center);

        wheel2 = new Image(atlas.findRegion("wheel_two"));
        wheel2.setOrigin(Align.center);

        wheel3 = new Image(atlas.findRegion("wheel_three"));
        wheel3.setOrigin(Align.center);

        rope1 = new Image(atlas.findRegion("rope"));
        rope1.setOrigin(Align.top);

        rope2 = new Image(atlas.findRegion("rope"));
        rope2.setOrigin(Align.top);

        rope3 = new Image(atlas.findRegion("rope"));
        // Only the third rope is shortened, to 40 px, since it hangs from a higher point (y + 90)
        // than the other two.
        rope3.setHeight(40);
        rope3.setOrigin(Align.top);

        TextureAtlas.AtlasRegion ramRg = atlas.findRegion("ram");
        ram = new Image(ramRg);
        ram.setOrigin(Align.top);
        ram.setRotation(0);

        setSize(frame.getRegionWidth(), frame.getRegionHeight());

        setPolygonMonster();
    }

    /**
     * init sets the position, the stats and the swing state to their starting values, and sets the
     * state to 'W' so the ram starts by rolling in.
     */
    public void init(float x, float y, JsonValue monsterInfo, long hp, int power, int gold, int wave, char playMode, TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
        setPosition(x, y);

        initMonsterInfo(monsterInfo.name, heroArray);
        initMonsterInfo(monsterInfo, hp, power, gold, playMode);

        this.wave = wave;

        moveX = 0;

        isAttack = false;

        stateActor = 'W';

        this.touchObject = touchObject;
        this.monsterArray = monsterArray;

        dieEffectTime = 0;

        baseAttackCnt = 0;
        baseAttackCntLaunch = 0;

        idleTime = 1;

        polygonMonster.setPosition(x, y);

        rectActor.setPosition(x, y);


        ram.setRotation(0);
        rope1.setRotation(0);
        rope2.setRotation(0);
        rope3.setRotation(0);

        ramRotation = 0;
        ramActionType = 'B';
        ropeRotation = 0;

        // The HP bar is 30 px narrower than the actor and inset 15 px on each side, so it sits
        // centred over the frame.
        initHpProgressBar(getWidth() - 30);

        hpProgressBar.setBounds(getX() + 15, getY() + getHeight(), getWidth() - 30, 8);

        // This overrides the earlier idleTime of 1. Starting the idle timer at the cooldown value
        // lets the first swing fire as soon as the ram stops, without waiting a full cooldown.
        idleTime = attackAutoCooldownTime;

    }

    @Override
    public void setPolygonMonster() {
        // The polygon is in local coordinates, inset 20 px from each side and reaching 10 px above
        // the top. The rectangle is 40 px narrower and 10 px shorter, and getMonsterRect keeps
        // re-syncing its position.
        polygonMonster = new Polygon(new float[] {20, 0, getWidth() - 20, 0, getWidth() - 20, getHeight() + 10, 20, getHeight() + 10});

        rectActor = new Rectangle(getX() + 20, getY(), getWidth() - 40, getHeight() - 10);
    }

    @Override
    public Rectangle getMonsterRect() {
        rectActor.setPosition(getX() + 20, getY());
        return rectActor;
    }

    @Override
    public void showHpProgressBarPosition() {
        // While the bar is shown it sits 20 px above the actor's top edge, higher than the spot
        // set in init.
        hpProgressBar.setPosition(getX() + 15, getY() + getHeight() + 20);
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        if (!GameUtils.isIdle) {
            batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), getX() + getWidth() / 2 - 70, getY() - 30);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The parts are skipped in 'D' because the fall animation moves them on its own. Snapping
        // them back to the actor would cancel the fall.
        if (stateActor != 'D') {

            rope1.setPosition(getX() + 40, getY() + 70);
            rope2.setPosition(getX() + 90, getY() + 70);
            rope3.setPosition(getX() + 145, getY() + 90);

            wheel1.setPosition(getX() + 10, getY() - 5);
            wheel2.setPosition(getX() + 70, getY() - 5);
            wheel3.setPosition(getX() + 130, getY() - 5);

            ram.setPosition(getX() - 50, getY() + 35);

        }

        // The swing only advances while isMove() is true, but the current rotations are still
        // applied every frame.
        if (isAttack) {
            if (isMove()) {
//                이동 상태일때만 처리
                if (ramActionType == 'B') {

                    // Worked through from 0: 'B' adds 2 per frame and reaches 46 after 23 frames.
                    // 'A' removes 3 per frame and reaches -11 after 19 frames, which is where the
                    // hit lands. 'O' adds 1.5 per frame and reaches 1 after 8 frames, which ends
                    // the attack.
                    ramRotation += 2;
                    ropeRotation += 0.7f;

                    if (ramRotation >= 45) {
                        ramActionType = 'A';
                    }
                } else if (ramActionType == 'A') {

                    ramRotation -= 3;
                    ropeRotation -= 1;

                    if (ramRotation <= -10) {
                        ramActionType = 'O';

                        // Casting to int drops the fractional part of power.
                        int damage = (int) power;

                        // The hit effect always uses the fixed x of 157 together with the ram's
                        // current y, so the strike lands at the same screen column wherever the
                        // ram stopped.
                        GameUtils.hitEffect(157, ram.getY(), damage);

                        ShakeScreen.getInstance().init(6f, 300, false);
                    }
                } else if (ramActionType == 'O') {

                    ramRotation += 1.5f;
                    ropeRotation += 0.7f;

                    if (ramRotation >= 0) {
                        ramActionType = 'B';
                        isAttack = false;
                        ropeRotation = 0;
                    }
                }
            }

            rope1.setRotation(ropeRotation);
            rope2.setRotation(ropeRotation);
            rope3.setRotation(ropeRotation);
            ram.setRotation(ramRotation);
        }

        // The drawing order puts the ropes and ram behind the frame and the wheels on top of it.
        if (!GameUtils.isIdle) {
            rope1.draw(batch, parentAlpha);
            rope2.draw(batch, parentAlpha);
            rope3.draw(batch, parentAlpha);

            ram.draw(batch, parentAlpha);

            batch.draw(frame, getX(), getY() + 10);

            wheel1.draw(batch, parentAlpha);
            wheel2.draw(batch, parentAlpha);
            wheel3.draw(batch, parentAlpha);
        }

        switch (stateActor) {
            case 'W':
                if (isMove()) {
                    // The wheels spin only while the ram is actually moving, at 4.5 degrees per
                    // frame.
                    wheelRotation += 4.5f;
                    wheel1.setRotation(wheelRotation);
                    wheel2.setRotation(wheelRotation);
                    wheel3.setRotation(wheelRotation);
                    setMoveType();
                }
                break;
            case 'I':
                if (isMove()) {
                    idleTime += deltaTime;
                }
                // animationTime > 0 holds back the first swing until at least one update after
                // setMoveType resets animationTime on entering 'I'.
                if (idleTime >= getAttackAutoCooldownTime() && animationTime > 0) {
//                        공격 할려면 아이들 상태때 처리 하기 때문에 여기서 공격 처리
                    idleTime = 0;
                    attackTime = 0;
                    isAttack = true;
//                        공성무기는 이렇게 처리해서 몬스터 객체에서 투사체 만드는 처리_setAttack 안씀
                }
                break;
            case 'D':
                if (!GameUtils.isPause) {
                    // The fall distance is scaled by animationTime, so the parts speed up as they
                    // drop. The actor is removed once animationTime reaches 1.
                    ram.setY(ram.getY() - 1.5f * animationTime);
                    ram.setRotation(ram.getRotation() + 0.7f);

                    rope1.setY(rope1.getY() - 1.1f * animationTime);
                    rope2.setY(rope2.getY() - 1.3f * animationTime);
                    rope3.setY(rope3.getY() - 1.5f * animationTime);

                    rope1.setRotation(rope1.getRotation() + 0.4f);
                    rope2.setRotation(rope2.getRotation() + 0.7f);
                    rope3.setRotation(rope3.getRotation() + 1);
                }

                if (animationTime >= 1) {
                    super.die(batch, parentAlpha);

                    complete = true;
                    remove();
                }
                break;
        }

        monsterStateDraw(batch, parentAlpha, getX() + getWidth() / 2 - 31, getY() + getHeight() / 2 - 50);
    }

    public void setMoveType() {
        // While isMoveType(242) holds, the ram steps left by getMoveSpeed(speed). Once it fails,
        // the ram switches to idle and resets animationTime.
        if (isMoveType(242)) {
            setX(getX() - getMoveSpeed(speed));
        } else {
            stateActor = 'I';
            animationTime = 0;
        }
    }
}
