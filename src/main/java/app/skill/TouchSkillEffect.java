/*
 * A tappable box that drifts upward on screen, pulsing and spinning, until launch turns it into a
 * burst and starts a SkillEffect. show must run first: it places the box, resets all motion state
 * and picks one of five cached box images. draw then either wanders the box toward random nearby
 * points or, once launched, plays the burst once and finishes. The SkillEffect is built once from
 * the constructor's values and restarted on each launch with the stored units, targets and box
 * type.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import core2.Time;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

public class TouchSkillEffect extends SkillActor {
    /**
     * Created on the first launch and reused afterwards.
     */
    public SkillEffect skill;
    private Vec2 currentPos = new Vec2();
    private Vec2 step = new Vec2();
    private Vec2 delta = new Vec2();
    private Vec2 direction2 = new Vec2();
    private Vec2 targetPos = new Vec2();

    private boolean moving = false;
    private long elapsed = 0;
    private char[] boxTypes = {'A', 'B', 'C', 'D', 'E'};
    public char boxType = 'A';
    /**
     * Cached box images, created on first use of each type; currentBox is the one being drawn.
     */
    Image
            boxA = null,
            boxB = null,
            boxC = null,
            boxD = null,
            boxE = null,
            currentBox = null;

    private boolean scalingUp = false, spinReversed = false;
    float scaleX = 1, scaleY = 1, rotation = 0, timer = 0;
    ObjectList<Hero> units;
    public int
            damage,
            skillPower,
            range,
            count,
            interval;

    public Animation<TextureRegion> touchAnimation;

    public TouchSkillEffect(ObjectList units,
                            int damage, int skillPower,
                            int range, int count, int interval) {
        this.units = units;
        this.damage = damage;
        this.skillPower = skillPower;
        this.range = range;
        this.count = count;
        this.interval = interval;

        // frameDuration is reused: 0.08 for the one-shot burst, then 0.07 for the looping touch
        // effect.
        frameDuration = 0.08f;
        TextureRegion[] frames = new TextureRegion[5];
        TextureAtlas atlas = AssetLoader.assets.get(
                "image/effect/other/touchSkill1.atlas", TextureAtlas.class);
        for (int i = 0; i < 5; i++) {
            frames[i] = atlas.findRegion("ef_6", i);
        }
        anim = new Animation<>(frameDuration, frames);

        frameDuration = 0.07f;
        TextureRegion[] frames2 = new TextureRegion[9];
        TextureAtlas atlas2 = AssetLoader.assets.get(
                "image/effect/other/touchSkill2.atlas", TextureAtlas.class);
        for (int i = 0; i < 9; i++) {
            frames2[i] = atlas2.findRegion("" + i);
        }
        touchAnimation = new Animation<>(frameDuration, frames2);

        active = false;
        setOrigin(Align.center);
        hitArea.setSize(80, 80);
    }

    public void show(float x, float y, ObjectList<Enemy2> targets, char boxType) {
        this.targets = targets;
        // The 60 by 60 box sits 50 units left of and below the given point, and the 80 by 80 hit
        // area is offset by 10 so it extends 10 units past each side.
        setBounds(x - 50, y - 50, 60, 60);
        hitArea.setPosition(getX() - 10, getY() - 10);

        moving = false;
        speed = MathUtil.randomRange(0.8f, 1.0f);
        launched = false;
        active = true;
        scaleX = 1;
        scaleY = 1;
        rotation = 0;
        spinReversed = false;
        scalingUp = false;
        finished = false;
        stateTime = 0;
        timer = 0;

        // 'R' picks a random type from the five; only 'A' to 'E' select an image.
        if (boxType == 'R') {
            this.boxType = boxTypes[MathUtil.randomInt(0, boxTypes.length - 1)];
        } else {
            this.boxType = boxType;
        }

        if (this.boxType == 'A') {
            if (boxA == null) {
                boxA = new Image(UiHelper.getAtlas("icon").findRegion("touchBoxA"));
                boxA.setWidth(60);
                boxA.setHeight(60);
            }
            currentBox = boxA;
        } else if (this.boxType == 'B') {
            if (boxB == null) {
                boxB = new Image(UiHelper.getAtlas("icon").findRegion("touchBoxB"));
                boxB.setWidth(60);
                boxB.setHeight(60);
            }
            currentBox = boxB;
        } else if (this.boxType == 'C') {
            if (boxC == null) {
                boxC = new Image(UiHelper.getAtlas("icon").findRegion("touchBoxC"));
                boxC.setWidth(60);
                boxC.setHeight(60);
            }
            currentBox = boxC;
        } else if (this.boxType == 'D') {
            if (boxD == null) {
                boxD = new Image(UiHelper.getAtlas("icon").findRegion("touchBoxD"));
                boxD.setWidth(60);
                boxD.setHeight(60);
            }
            currentBox = boxD;
        } else if (this.boxType == 'E') {
            if (boxE == null) {
                boxE = new Image(UiHelper.getAtlas("icon").findRegion("touchBoxE"));
                boxE.setWidth(60);
                boxE.setHeight(60);
            }
            currentBox = boxE;
        }
        currentBox.setRotation(0);
        currentBox.setScale(1);

        touchAnimation.setFrameDuration(0.07f);
    }

    public void launch(Vec2 pos) {
        if (skill == null) {
            skill = new SkillEffect(damage, skillPower, range, count, interval);
        }
        // The box type is handed on so the started effect matches the box that was tapped.
        skill.start(units, targets, pos, boxType);
        if (UiHelper.mainGroup != null) {
            UiHelper.mainGroup.addActor(skill);
        }

        launched = true;
        active = false;
        // Resetting stateTime makes the burst in draw start from its first frame.
        stateTime = 0;
        touchAnimation.setFrameDuration(0.04f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Nothing is drawn until show has chosen a box image.
        if (currentBox == null) return;

        if (launched) {
            // After launch the burst plays once and the actor finishes when it ends.
            if (!anim.isAnimationFinished(stateTime)) {
                if (!UiHelper.isIdle) {
                    batch.draw(
                            anim.getKeyFrame(stateTime),
                            getX() - 70,
                            getY() - 60);
                }
            } else {
                finish();
            }
        } else {

            if (!UiHelper.isIdle) {
                batch.draw(
                        touchAnimation.getKeyFrame(stateTime, true),
                        getX() - 35,
                        getY() - 35);
            }

            currentBox.setPosition(getX(), getY());
            if (!UiHelper.isIdle) {
                currentBox.draw(batch, parentAlpha);
            }

            // While paused the box is still drawn but stops pulsing, spinning and moving.
            if (UiHelper.isPause) {
                return;
            }

            // Phases switch on real elapsed time, but scale and rotation change by a fixed amount
            // per frame: at 60 frames per second one second of shrinking reduces the scale by
            // 0.072 to 0.928 and turns the box 12 degrees.
            timer += Time.DeltaTimer.getDeltaTime();
            if (!scalingUp) { // shrink phase
                scaleX -= 0.0012f;
                scaleY -= 0.0012f;
                if (!spinReversed) {
                    rotation -= 0.2f;
                } else {
                    rotation += 0.2f;
                }
                currentBox.setScale(scaleX, scaleY);
                currentBox.setRotation(rotation);
                if (timer >= 1.0f) {
                    scalingUp = true;
                    timer = 0;
                }
            } else { // grow phase, spin direction flips after each full cycle
                scaleX += 0.0012f;
                scaleY += 0.0012f;
                if (!spinReversed) {
                    rotation += 0.2f;
                } else {
                    rotation -= 0.2f;
                }
                currentBox.setScale(scaleX, scaleY);
                currentBox.setRotation(rotation);
                if (timer >= 1.0f) {
                    scalingUp = false;
                    timer = 0;
                    if (!spinReversed) {
                        spinReversed = true;
                    } else {
                        spinReversed = false;
                    }
                }
            }

            if (moving) {
                currentPos.set(getX(), getY());
                direction2.set(targetPos).sub(currentPos).nor();
                step.set(direction2).scl(UiHelper.scaleByFrameRate(speed));
                delta.set(step);
                // The box moves by one frame-scaled step toward its target and snaps onto it when
                // the remaining distance is no more than a step, ending the move.
                if (currentPos.dst(targetPos) > delta.len()) {
                    currentPos.add(delta);
                } else {
                    currentPos.set(targetPos);
                    moving = false;
                }
                setPosition(currentPos.x, currentPos.y);
                hitArea.setPosition(getX() - 10, getY() - 10);
                // Reaching the design height or width removes the actor.
                if (currentPos.y >= AssetLoader.designHeight
                        || currentPos.x >= AssetLoader.designWidth) {
                    moving = false;
                    remove();
                }
            } else {
                // pick a new wander target near the current position
                float nx = getX();
                float ny = getY();
                // Within 50 units of the right edge the next target lies only to the left. The new
                // target's y is never below the current y, so the box drifts upward until the
                // height check removes it.
                if (nx >= AssetLoader.designWidth - 50) {
                    targetPos.set(MathUtil.randomRange(nx - 50, nx), MathUtil.randomRange(ny, ny + 50));
                } else {
                    targetPos.set(MathUtil.randomRange(nx - 50, nx + 50), MathUtil.randomRange(ny, ny + 50));
                }
                moving = true;
            }
        }
    }
}
