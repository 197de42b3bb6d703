/*
 * A floating bomb with a swinging weight. Each init draws one of three bomb images at random, and
 * that image also decides where the HP bar sits and which explosion plays. Outside 'E' mode the
 * bomb drifts left until isMoveType fails, waits out its auto cooldown, and then self-destructs.
 * In 'E' mode, monsterAction drives it each frame, and reaching 'A' sets it off at once. In 'D'
 * the explosion plays, and from key frame 4 on, setAttack deals damage once, guarded by isAttack:
 * to the target hero in 'E' mode, otherwise as a gate hit.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Contraption2Monster extends MonsterActor {
    String monsterId = "";
    String monsterImg = "";

    TextureRegion mainRegion;
    Image subImg;
    float subRotation = 0;

    boolean isRotation = false;

    /**
     * The fixed 70x70 size is what the polygon, rectangle and bar offsets below are measured
     * against.
     */
    public Contraption2Monster() {
        setSize(70, 70);
    }

    public void init(float x, float y, JsonValue monsterInfo, long hp, int power, int gold, int wave, char playMode, TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
        monsterId = monsterInfo.name;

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

        idleTime = 0;

        // MathUtils.random(0, 2) includes both ends, so each of the three images can be chosen. A
        // roll of 0 keeps the crossbones bomb.
        int randNum = MathUtils.random(0, 2);

        String img = "floating_bomb_crossbones_no_weight";
        switch (randNum) {
            case 1:
                img = "floating_bomb_plain_no_weight";
                break;
            case 2:
                img = "floating_bomb_spikey_no_weight";
                break;
        }


        // The first init loads the bomb, the weight and three explosion animations, stored in the
        // idleAnim, attackAnim and dieAnim slots, and builds the collision shapes. Later inits
        // only swap the bomb region when the image changes.
        if (mainRegion == null) {
            mainRegion = new TextureRegion(GameUtils.getAtlas("weapon").findRegion(img));

            subImg = new Image(GameUtils.getAtlas("weapon").findRegion("weight"));

            TextureRegion[] frames = new TextureRegion[8];
            TextureAtlas atlas = Assets.manager.get("image/effect/monster/contraption2_explode1.atlas", TextureAtlas.class);
            for (int i = 0; i < frames.length; i++) {
                // The atlas frames are looked up by name with the indices 1 to 8.
                frames[i] = atlas.findRegion("floating_bomb_explode_purple", i + 1);
            }
            idleAnim = new CustomAnimaion<>(0.09f, frames);

            frames = new TextureRegion[8];
            atlas = Assets.manager.get("image/effect/monster/contraption2_explode2.atlas", TextureAtlas.class);
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("floating_bomb_explode_green", i + 1);
            }
            attackAnim = new CustomAnimaion<>(0.09f, frames);

            frames = new TextureRegion[8];
            atlas = Assets.manager.get("image/effect/monster/contraption2_explode3.atlas", TextureAtlas.class);
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("floating_bomb_explode_black", i + 1);
            }
            // The black explosion runs faster: 8 frames at 0.056 s take about 0.45 s, against 0.72
            // s for the other two.
            dieAnim = new CustomAnimaion<>(0.056f, frames);

            setPolygonMonster();
        } else {
            if (!monsterImg.equals(img)) {
                mainRegion.setRegion(GameUtils.getAtlas("weapon").findRegion(img));
            }
        }

        // monsterImg is updated only after the comparison above, so during that check it still
        // holds the previous spawn's image.
        monsterImg = img;

        polygonMonster.setPosition(x, y);
        rectActor.setPosition(x, y);

        initHpProgressBar(getWidth() - 30);

        hpProgressBar.setBounds(getX() + 65, getY() + getHeight() + 75, 60, 8);

        // The weight's origin is at its top, so rotating it swings it like a pendulum from the
        // bomb.
        subImg.setRotation(0);
        subImg.setOrigin(Align.top);
        subImg.setSize(30, 80);

//        'E' 모드에서는 자동 공격 쿨타임 1/3 감소
        if (playMode == 'E') {
            isReadyAttack = true;
            // For example, a cooldown of 3 s becomes 2 s, and that reduced value is also stored as
            // the original.
            attackAutoCooldownTime = attackAutoCooldownTime - (attackAutoCooldownTime / 3f);
            orgAttackAutoCooldownTime = attackAutoCooldownTime;
        }
    }

    @Override
    public void setPolygonMonster() {
        // The shapes reach 50 px below the bomb's bottom so that they cover the hanging weight.
        polygonMonster = new Polygon(new float[] {15, -50, 40, -50, 40, 60, 15, 60});

        rectActor = new Rectangle(getX() + 15, getY() - 50, 30, 100);
    }

    @Override
    public Rectangle getMonsterRect() {
        rectActor.setPosition(getX() + 15, getY() - 50);
        return rectActor;
    }

    @Override
    public void showHpProgressBarPosition() {
        // The plain bomb's bar sits 9 px higher (17 against 8) than the bars of the other two
        // images.
        if (monsterImg.equals("floating_bomb_plain_no_weight")) {
            hpProgressBar.setPosition(getX() + 5, getY() + getHeight() + 17);
        } else {
            hpProgressBar.setPosition(getX() + 5, getY() + getHeight() + 8);
        }
    }

    @Override
    public void showSternAnim(Batch batch, float parentAlpha) {
        // The stun effect is centred horizontally on the collision rectangle and drawn at its top
        // edge.
        batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x + rectActor.width / 2 - 50, rectActor.y + rectActor.height);
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), getX() + getWidth() / 2 - 70, getY() - 80);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (stateActor != 'D') {
            if (isMove()) {
                subImg.setPosition(getX() + 20, getY() - 72);

                // The weight rocks between -10 and +10 degrees in 0.2 degree steps, about 100
                // frames for each sweep.
                if (isRotation) {
                    subRotation += 0.2f;
                    if (subRotation >= 10) {
                        isRotation = false;
                    }
                } else {
                    subRotation -= 0.2f;

                    if (subRotation <= -10) {
                        isRotation = true;
                    }
                }

                subImg.setRotation(subRotation);
            }
        }

        // In 'E' mode, monsterAction takes over each frame, so 'W' skips setMoveType.
        if (playMode == 'E') {
            monsterAction();
        }

        switch (stateActor) {
            case 'W':
                if (playMode != 'E') {
                    setMoveType();
                }

                batch.draw(mainRegion, getX(), getY());
                subImg.draw(batch, parentAlpha);
                break;
            case 'I':
                if (isMove()) {
                    idleTime += deltaTime;
                }

                batch.draw(mainRegion, getX(), getY());
                subImg.draw(batch, parentAlpha);
                // The bomb has already been drawn this frame, so it appears one last time before
                // the explosion starts next frame.
                if (idleTime >= getAttackAutoCooldownTime()) {
//                        대기 시간이 지나면 자폭 처리
                    animationTime = 0;
                    stateActor = 'D';
                    die = true;
                    isAttack = false;
                }
                break;
            // 'A' only sets the bomb off in 'E' mode. Otherwise it just clears the idle timer.
            case 'A':
                if (playMode == 'E') {
                    animationTime = 0;
                    stateActor = 'D';
                    die = true;
                    isAttack = false;
                } else {
                    idleTime = 0;
                }
                break;
            case 'D':
                hpProgressBar.setVisible(false);

                CustomAnimaion<TextureRegion> animaion;
                // The explosion colour follows the image: crossbones plays purple, plain plays
                // green, and spikey plays black.
                if (monsterImg.equals("floating_bomb_crossbones_no_weight")) {
                    animaion = idleAnim;
                } else if (monsterImg.equals("floating_bomb_plain_no_weight")) {
                    animaion = attackAnim;
                } else {
                    animaion = dieAnim;
                }

                if (!animaion.isAnimationFinished(animationTime)) {
                    batch.draw(animaion.getKeyFrame(animationTime), getX() - 55, getY() - 40);
                    // Damage is applied once, on the first frame with a key frame index of 4 or
                    // more. isAttack was cleared when the bomb entered 'D', so exactly one hit
                    // gets through.
                    if (animaion.getKeyFrameIndex(animationTime) >= 4) {
                        if (!isAttack) {
                            isAttack = true;
                            setAttack(batch, parentAlpha);
                        }
                    }
                } else {
                    super.die(batch, parentAlpha);

                    complete = true;
                    remove();
                }
                break;
        }

        monsterStateDraw(batch, parentAlpha, getX() + getWidth() / 2 - 25, getY() + getHeight() / 2 - 50);
    }

    public void setMoveType() {
        // No step is taken and no state changes while isMove() is false.
        if (!isMove()) {
            return;
        }

        if (isMoveType()) {
            setX(getX() - getMoveSpeed(speed));
        } else {
            stateActor = 'I';
            animationTime = 0;
        }
    }

    public void setAttack(Batch batch, float parentAlpha) {
        // In 'E' mode only a living target hero is hit. Otherwise the gate is hit only when
        // isMoveType() is false, so a bomb that explodes while still able to move deals no gate
        // damage.
        if (playMode == 'E') {
            if (targetHeroActor != null && !targetHeroActor.die) {
                targetHeroActor.heroHit(power);
            }
        } else {
            if (!isMoveType()) {
                //                        gate 공격 처리
                int damage = (int) power;

                GameUtils.hitEffect(getX(), getY(), damage);

                ShakeScreen.getInstance().init(6f, 250, false);
            }
        }
    }
}
