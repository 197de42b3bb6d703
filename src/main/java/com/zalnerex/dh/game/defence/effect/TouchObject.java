package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * @Brief TouchObject
 * @Details 번개를 일으키는 클래스
 */
public class TouchObject extends EffectActor {
    /**
     * Position, velocity, movement and dir are reused every frame so that drifting the touch box
     * allocates no new vectors.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    private Vector2 touch = new Vector2(); // 이동 목적지 좌표
    /**
     * True while the box is gliding toward touch. When false, the next frame picks a new random
     * target.
     */
    private boolean isTargetMove = false; // 이펙트가 날아다니는 경로의 목적지를 정해주는 변수

    public TouchSkill touchSkill;
    private long totUnitPower = 0;
    Array<HeroActor> playerArray; // 아군 캐릭터들 배열

    private char[] touchSkillTypeArr = {'A', 'B', 'C', 'D', 'E'};
    public char touchSkillType = 'A';
    Image touchA = null;
    Image touchB = null;
    Image touchC = null;
    Image touchD = null;
    Image touchE = null;
    Image touchImg = null;

    private boolean isGrow = false; // 커질지 작아질지 결정해주는 변수
    private boolean isRightRotation = false; // 회전 방향 정해주는 변수(좌,우)
    float scaleX = 1.0f, scaleY = 1.0f, rotation = 0.0f, touchTime = 0.0f;

    public int itemBuff1 = 0; // 공격 속도 버프 수치
    public int itemBuff2 = 0; // 비행선 공격 피해량 (%)
    public int itemBuff3 = 0; // 검 스킬 피해량 (%)
    public int itemBuff4 = 0; // 마나 회복량
    public int itemBuff5 = 0; // 생명력 회복량

    public Animation<TextureRegion> effect2;

    /**
     * The five buff values are only stored here. They are passed on to TouchSkill when it is first
     * created in touchSkill().
     */
    public TouchObject(Array playerArr, int itemBuff1, int itemBuff2, int itemBuff3, int itemBuff4, int itemBuff5) {
        playerArray = playerArr;
        this.itemBuff1 = itemBuff1;
        this.itemBuff2 = itemBuff2;
        this.itemBuff3 = itemBuff3;
        this.itemBuff4 = itemBuff4;
        this.itemBuff5 = itemBuff5;

        // duration is a shared field and is reused for both animations. The lightning is 5 frames
        // at 0.08 s, about 0.4 s in total.
        duration = 0.08f;
        TextureRegion[] line1row1 = new TextureRegion[5];
        TextureAtlas up = Assets.manager.get("image/effect/other/touchSkill1.atlas", TextureAtlas.class);
        for (int j = 0; j < line1row1.length; j++) {
            line1row1[j] = up.findRegion("ef_6", j);
        }
        effect = new Animation<>(duration, line1row1);

        // The touch-box loop is 9 frames whose regions are named "0" to "8". It plays at 0.07 s
        // per frame while idle and 0.04 s after a touch.
        duration = 0.07f;
        TextureRegion[] line1row2 = new TextureRegion[9];
        TextureAtlas up2 = Assets.manager.get("image/effect/other/touchSkill2.atlas", TextureAtlas.class);
        for (int j = 0; j < line1row2.length; j++) {
            line1row2[j] = up2.findRegion("" + j);
        }
        effect2 = new Animation<>(duration, line1row2);

        isAttack = false;

        // 1 is the centre alignment, so the scaling and rotation applied in draw pivot around the
        // middle of the actor.
        setOrigin(1);
        // The hit rectangle is 80x80, while the box itself is 60x60.
        rectEffect.setSize((float) 80, (float) 80);
    }

    // 첫 인자는 x좌표, 두 번째 인자 y좌표는 터치한 곳의 좌표를 가져옴
    // 네 번째 인자는 터치스킬 타입 (A~E, 랜덤은 R)
    // 터치 이펙트가 맨 처음 생길 때 생성해주는 함수
    public void init(float x, float y, Array<MonsterActor> monArr, char touchSkillType) {
        monsterArray = monArr;
        // The 60x60 box is placed 50 px left of and below the touch point, not centred on it.
        setBounds(x - 50f, y - 50f, 60f, 60f);
        // The rectangle starts 10 px left of and below the box, so the 80x80 area overhangs the
        // 60x60 box by 10 px on each side.
        rectEffect.setPosition(getX() - 10f, getY() - 10f);
        isTargetMove = false;
        speed = MathUtils.random(0.8f, 1f);
        isTouch = false;
        isAttack = true;

        scaleX = 1.0f;
        scaleY = 1.0f;
        rotation = 0.0f;
        isRightRotation = false;
        isGrow = false;
        complete = false;
        effectTime = 0f;
        touchTime = 0f;

        // R 인 경우는 스킬타입이 랜덤이라는 뜻임
        if (touchSkillType == 'R') {
            // The int version of MathUtils.random includes both ends, so any index from 0 to 4 can
            // be chosen.
            this.touchSkillType = touchSkillTypeArr[MathUtils.random(0, touchSkillTypeArr.length - 1)];
        } else {
            this.touchSkillType = touchSkillType;
        }

        // 터치 스킬 타입에 따라 터치 박스 그래픽 다르게 설정
        if (this.touchSkillType == 'A') {
            if (touchA == null) {
                touchA = new Image(GameUtils.getAtlas("icon").findRegion("touchBoxA"));
                touchA.setWidth(60);
                touchA.setHeight(60);
            }
            touchImg = touchA;
        } else if (this.touchSkillType == 'B') {
            if (touchB == null) {
                touchB = new Image(GameUtils.getAtlas("icon").findRegion("touchBoxB"));
                touchB.setWidth(60);
                touchB.setHeight(60);
            }
            touchImg = touchB;
        } else if (this.touchSkillType == 'C') {
            if (touchC == null) {
                touchC = new Image(GameUtils.getAtlas("icon").findRegion("touchBoxC"));
                touchC.setWidth(60);
                touchC.setHeight(60);
            }
            touchImg = touchC;
        } else if (this.touchSkillType == 'D') {
            if (touchD == null) {
                touchD = new Image(GameUtils.getAtlas("icon").findRegion("touchBoxD"));
                touchD.setWidth(60);
                touchD.setHeight(60);
            }
            touchImg = touchD;
        } else if (this.touchSkillType == 'E') {
            if (touchE == null) {
                touchE = new Image(GameUtils.getAtlas("icon").findRegion("touchBoxE"));
                touchE.setWidth(60);
                touchE.setHeight(60);
            }
            touchImg = touchE;
        }

        // The cached Image keeps the scale and rotation left by the last draw, so both are reset
        // here.
        touchImg.setRotation(0);
        touchImg.setScale(1);

        // This restores the idle speed after touchSkill() switched the loop to 0.04 s.
        effect2.setFrameDuration(0.07f);
    }

    // 유저가 터치스킬을 사용했을 때 발생되는 이펙트들을 담고 있는 함수
    public void touchSkill(Vector2 touchPos) {
        // Created once and reused. The same TouchSkill is re-initialised and added to the stage
        // again on every touch.
        if (null == touchSkill) {
            touchSkill = new TouchSkill(itemBuff1, itemBuff2, itemBuff3, itemBuff4, itemBuff5);
        }

        // 터치스킬 객체 초기화에 필요한 요소들 초기화 해주는 함수 실행
        touchSkill.init(playerArray, monsterArray, touchPos, touchSkillType);

        if (GameUtils.effectStage != null) {
            GameUtils.effectStage.addActor(touchSkill);
        }

        // isTouch moves draw into the lightning branch. effectTime is reset so the lightning
        // starts at its first frame.
        isTouch = true;
        isAttack = false;
        effectTime = 0f;

        // The touch-box loop runs faster after a touch.
        effect2.setFrameDuration(0.04f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Nothing is drawn until init has assigned an image.
        if (touchImg == null) {
            return;
        }

        if (isTouch) {
            // 터치 이벤트 했을 때 번개 이펙트가 생기는 부분
            if (!effect.isAnimationFinished(effectTime)) {                  // 번개 생성
                // While idle, rendering is skipped but the effect still ends through extinct()
                // once the animation time is reached.
                if (!GameUtils.isIdle) {
                    batch.draw(effect.getKeyFrame(effectTime), getX() - 70, getY() - 60);
                }
            } else {
                // 이펙트가 끝났으면 extinct 역할을 함.
                extinct();
            }
        } else {
            // 터치 박스 생성
            if (!GameUtils.isIdle) {
                batch.draw(effect2.getKeyFrame(effectTime, true), getX() - 35, getY() - 35);
            }

            touchImg.setPosition(getX(), getY());
            if (!GameUtils.isIdle) {
                touchImg.draw(batch, parentAlpha);
            }

            // On pause, the box is still drawn but its pulse and drift stop.
            if (GameUtils.isPause) {
                return;
            }

            // Phase timing uses delta time, but the scale and rotation steps below are fixed per
            // frame. At 60 fps one 1 s phase changes the scale by about 0.072 and the rotation by
            // about 12 degrees.
            touchTime += Gdx.graphics.getDeltaTime(); // 터치 타임에 delta time 누적시켜주는 부분

            /** 터치 그림이 움직이는 부분 **/
            /** 1초 동안 작아졌다가 다음 1초 동안 다시 커지는 것을 반복하며 **/
            /** 회전은 한쪽으로 돌았다가 되돌아오고, 한 주기가 끝날 때마다 회전 방향이 바뀐다. **/
            /** 이렇게 하면 크기가 커졌다가 작아졌다가를 반복하면서 회전도 좌,우로 반복적으로 움직이는 것을 볼 수 있다. **/
            if (!isGrow) {
                scaleX -= 0.0012f; // 시간에 따라서 점점 작아지게 설정
                scaleY -= 0.0012f; // 시간에 따라서 점점 작아지게 설정
                if (!isRightRotation) {
                    rotation -= 0.2f; // 시간에 따라서 점점 시계 방향으로 회전하도록 설정
                } else {
                    rotation += 0.2f; // 시간에 따라서 점점 반시계 방향으로 회전하도록 설정
                }
                touchImg.setScale(scaleX, scaleY);
                touchImg.setRotation(rotation);

                // touchTime 이 초과된 경우는 시간에 따라서 반대로 돌아가도록 변수 설정해주는 부분
                if (touchTime >= 1.0f) {
                    isGrow = true;
                    touchTime = 0f;
                }
            } else {
                scaleX += 0.0012f; // 시간에 따라서 점점 커지게 설정
                scaleY += 0.0012f; // 시간에 따라서 점점 커지게 설정
                if (!isRightRotation) {
                    rotation += 0.2f; // 시간에 따라서 점점 반시계 방향으로 회전하도록 설정
                } else {
                    rotation -= 0.2f; // 시간에 따라서 점점 시계 방향으로 회전하도록 설정
                }
                touchImg.setScale(scaleX, scaleY);
                touchImg.setRotation(rotation);

                // touchTime 이 초과된 경우는 시간에 따라서 반대로 돌아가도록 변수 설정해주는 부분
                if (touchTime >= 1.0f) {
                    isGrow = false;
                    touchTime = 0f;
                    // The rotation direction flips after each full shrink-and-grow cycle. Rotation
                    // therefore sways left and right instead of drifting one way.
                    if (!isRightRotation) {
                        isRightRotation = true;
                    } else {
                        isRightRotation = false;
                    }
                }
            }

            if (isTargetMove) {
                position.set(getX(), getY());
                // The direction is a unit vector, so each frame moves exactly speed px, between
                // 0.8 and 1 px set in init.
                dir.set(touch).sub(position).nor();
                velocity.set(dir).scl(speed);
                movement.set(velocity);

                // Squared distances are compared to avoid a square root. When the remaining
                // distance is no longer than one step, the box snaps to the target instead of
                // overshooting it.
                if (position.dst2(touch) > movement.len2()) {
                    position.add(movement);
                } else {
                    position.set(touch);
                    isTargetMove = false;
                }
                setPosition(position.x, position.y);
                rectEffect.setPosition(getX() - 10f, getY() - 10f);

                // Leaving through the top or the right edge removes the actor directly, without
                // going through extinct().
                if ((position.y >= Assets.HEIGHT) || (position.x >= Assets.WIDTH)) {
                    isTargetMove = false;
                    remove();
                }
            } else {
                // A new target lies up to 50 px sideways and 0 to 50 px upward, so the box tends
                // to rise. Near the right edge, only leftward x targets are picked.
                float x = getX(), y = getY();
                if (x >= (Assets.WIDTH - 50)) {
                    touch.set(MathUtils.random(x - 50, x), MathUtils.random(y, y + 50));
                } else {
                    touch.set(MathUtils.random(x - 50, x + 50), MathUtils.random(y, y + 50));
                }
                isTargetMove = true;
            }
        }
    }
}
