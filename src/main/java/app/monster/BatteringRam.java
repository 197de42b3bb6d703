/*
 * Animates and drives a wheeled battering ram enemy built from separate sprites: a frame, three
 * wheels, three ropes and a swinging ram. reset2 prepares it for a spawn, and draw then runs
 * everything each frame. The ram rolls left with spinning wheels until advance switches it to
 * state 'I'. There the attack timer sets attacking, which plays a three-phase swing tracked by
 * ramState and swingAngle. In state 'D' the ram and ropes fall away until stateTime reaches 1,
 * when treasure is collected and the actor removes itself.
 */
package app.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.TouchSkillEffect;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;

public class BatteringRam extends Enemy2 {

    TextureRegion frameRegion = null;
    Image wheelOne = null;
    Image wheelTwo = null;
    Image wheelThree = null;
    Image ropeOne = null;
    Image ropeTwo = null;
    Image ropeThree = null;
    Image ram = null;
    float swingAngle = 0f;
    float ropeSpin = 0f;
    /**
     * reset2 starts this at 'B'. The cycle runs B, A, O and back to B, and the attack ends on the
     * change from O to B.
     */
    char ramState = 'O';  // B= Back  A= Attack Swing  O=Original
    float wheelSpin = 0f;

    public BatteringRam() {

        super();

        TextureAtlas textureAtlas = AssetLoader.assets.get("image/monster/batteringRam.atlas", TextureAtlas.class);

        frameRegion = new TextureRegion(textureAtlas.findRegion("frame"));

        wheelOne = new Image(textureAtlas.findRegion("wheel_one"));
        // Centre origins make the wheels spin in place when their rotation changes while walking.
        wheelOne.setOrigin(Align.center);

        wheelTwo = new Image(textureAtlas.findRegion("wheel_two"));
        wheelTwo.setOrigin(Align.center);

        wheelThree = new Image(textureAtlas.findRegion("wheel_three"));
        wheelThree.setOrigin(Align.center);

        ropeOne = new Image(textureAtlas.findRegion("rope"));
        // A top origin makes each rope pivot from its upper end, like a pendulum, when ropeSpin is
        // applied.
        ropeOne.setOrigin(Align.top);

        ropeTwo = new Image(textureAtlas.findRegion("rope"));
        ropeTwo.setOrigin(Align.top);

        ropeThree = new Image(textureAtlas.findRegion("rope"));
        ropeThree.setHeight(40f);
        ropeThree.setOrigin(Align.top);

        TextureAtlas.AtlasRegion ramRegion = textureAtlas.findRegion("ram");
        ram = new Image(ramRegion);
        // The ram also hangs from its top, so swingAngle swings it back and forth around that
        // point.
        ram.setOrigin(Align.top);
        ram.setRotation(0f);

        // Size comes from the frame sprite. It must be set before initBounds, because the hit
        // shape and hitbox are sized from getWidth and getHeight.
        setSize(frameRegion.getRegionWidth(), frameRegion.getRegionHeight());

        initBounds();
    }

    @Override
    public HitBox updateHitBox() {

        // The 20 offset matches the 20-unit left inset that initBounds gives the hitbox.
        hitbox.setPosition(getX() + 20f, getY());

        return hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        // Positions are skipped once dead, so the falling offsets added in the 'D' branch
        // accumulate instead of being snapped back each frame.
        if (state != 'D') {

            // Set position at the beginning of the draw cycle
            // Rope positions
            ropeOne.setPosition(getX() + 40f, getY() + 70f);
            ropeTwo.setPosition(getX() + 90f, getY() + 70f);
            ropeThree.setPosition(getX() + 145f, getY() + 90f);

            // Wheel positions
            wheelOne.setPosition(getX() + 10f, getY() - 5f);
            wheelTwo.setPosition(getX() + 70f, getY() - 5f);
            wheelThree.setPosition(getX() + 130f, getY() - 5f);

            // Ram position
            ram.setPosition(getX() - 50f, getY() + 35f);
        }

        // Each acting frame advances the swing by a fixed step that is not scaled by delta, so
        // swing speed is tied to the frame count. Rotations are still applied on frames where
        // canAct is false.
        if (attacking) {
            if (canAct()) {
                if (ramState == 'B') {
                    // Backswing: starting at 0, 23 frames of +2 reach 46, the first value at or
                    // past 45.
                    swingAngle += 2f;
                    ropeSpin += 0.7f;
                    if (swingAngle >= 45f) {
                        ramState = 'A';
                    }
                } else if (ramState == 'A') {
                    // Forward strike: from 46, 19 frames of -3 reach -11, the first value at or
                    // below -10.
                    swingAngle -= 3f;
                    ropeSpin -= 1f;
                    if (swingAngle <= -10f) {
                        ramState = 'O';
                        // The damage number and screen shake fire once, on the frame the swing
                        // crosses -10.
                        UiHelper.showFloatingText(157f, ram.getY(), (int) attackPower);
                        ScreenShake.getInstance().startShake(6f, 300f, false);
                    }
                } else if (ramState == 'O') {
                    // Return: from -11, 8 frames of +1.5 reach 1, which ends the attack. ramState
                    // goes back to 'B' so the next attack starts with a backswing.
                    swingAngle += 1.5f;
                    ropeSpin += 0.7f;
                    if (swingAngle >= 0f) {
                        ramState = 'B';
                        attacking = false;
                        // ropeSpin is zeroed so the leftover from the uneven rope steps does not
                        // build up over many attacks. One cycle leaves 16.1 - 19 + 5.6 = 2.7.
                        ropeSpin = 0f;
                    }
                }
            }

            ropeOne.setRotation(ropeSpin);
            ropeTwo.setRotation(ropeSpin);
            ropeThree.setRotation(ropeSpin);
            ram.setRotation(swingAngle);
        }

        // Ropes and ram are drawn first so the frame covers their upper ends, and the wheels go
        // last so they sit over the frame. Nothing is drawn while UiHelper.isIdle is true, though
        // the state logic below still runs.
        if (!UiHelper.isIdle) {

            ropeOne.draw(batch, parentAlpha);
            ropeTwo.draw(batch, parentAlpha);
            ropeThree.draw(batch, parentAlpha);
            ram.draw(batch, parentAlpha);

            batch.draw(frameRegion, getX(), getY() + 10f);

            wheelOne.draw(batch, parentAlpha);
            wheelTwo.draw(batch, parentAlpha);
            wheelThree.draw(batch, parentAlpha);
        }

        switch (state) {
            case 'W': // Walking
                if (canAct()) {
                    // Wheels turn 4.5 degrees per acting frame, in step with advance moving the
                    // actor.
                    wheelSpin += 4.5f;
                    wheelOne.setRotation(wheelSpin);
                    wheelTwo.setRotation(wheelSpin);
                    wheelThree.setRotation(wheelSpin);
                    advance();
                }
                break;
            case 'I': // Idle/Attack
                if (canAct()) {
                    timer += delta;
                }
                // The stateTime check blocks an attack while stateTime is still at the 0 that
                // advance set on entering 'I'.
                if (timer >= getSlowedSpeed() && stateTime > 0f) {
                    timer = 0f;  // Reset timer after attack
                    phaseTime = 0f;
                    // The swing above starts on the following draw call and clears attacking
                    // itself when ramState returns to 'B'.
                    attacking = true;
                }
                break;

            case 'D': // Death
                if (!UiHelper.isPause) {
                    // Each fall step is stateTime times a factor, so the parts drop faster as time
                    // passes. The different factors make the ropes and ram drift apart as they
                    // fall.
                    ram.setY(ram.getY() - stateTime * 1.5f);
                    ram.setRotation(ram.getRotation() + 0.7f);

                    ropeOne.setY(ropeOne.getY() - stateTime * 1.1f);
                    ropeTwo.setY(ropeTwo.getY() - stateTime * 1.3f);
                    ropeThree.setY(ropeThree.getY() - stateTime * 1.5f);

                    ropeOne.setRotation(ropeOne.getRotation() + 0.4f);
                    ropeTwo.setRotation(ropeTwo.getRotation() + 0.7f);
                    ropeThree.setRotation(ropeThree.getRotation() + 1f);

                }

                // Once stateTime reaches 1, treasure is collected, complete is flagged and the
                // actor removes itself from its parent.
                if (stateTime >= 1f) {
                    super.collectTreasure(batch, parentAlpha);
                    complete = true;
                    remove();
                }

                break;
        }

        drawIceEffect(batch, parentAlpha, getX() + getWidth() / 2 - 31f, getY() + getHeight() / 2 - 50f);
    }

    @Override
    public void initBounds() {

        // Initialize hitShape
        float[] vertices = {
            20, 0,  // Bottom-left
            getWidth() - 20, 0,  // Bottom-right
            getWidth() - 20, getHeight() + 10f,  // Top-right
            20, getHeight() + 10f   // Top-left
        };
        hitShape = new Polygon(vertices);

        // Initialize hitbox
        hitbox = new HitBox(getX() + 20f, getY(), getWidth() - 40f, getHeight() - 10f);
    }

    @Override
    public void positionHealthBar() {
        // The 15 offset centres the bar, since reset2 sizes it to getWidth() - 30.
        healthBar.setPosition(getX() + 15f, getY() + getHeight() + 20f);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {

        if (!UiHelper.isIdle) {
            TextureRegion player = poisonHitAnimation.getKeyFrame(poisonElapsed, true);

            batch.draw(player, getX() + getWidth() / 2 - 70, this.getY() - 30f);
        }
    }

    public void reset2(float x, float y, DataNode dataNode, long parentHash, int maxAttackCount,
                       int attackPower, int goldDrop, char rarity, TouchSkillEffect skillEffect,
                       ObjectList<Enemy2> enemies, ObjectList<Hero> temp) {
        // Position is set first because the health bar bounds below are computed from getX and
        // getY.
        setPosition(x, y);

        setupMonster(dataNode.typeName, temp);
        initFromConfig(dataNode, parentHash, maxAttackCount, attackPower, rarity);

        this.goldDrop = goldDrop;
        this.boundaryX = 0;
        this.attacking = false;
        // Every spawn starts walking, with no attack in progress and its counters cleared.
        state = 'W';
        this.skillEffect = skillEffect;
        this.targets = enemies;
        this.slideSpeed = 0f;
        this.attackCount = 0;
        this.attackInterval = 0;
        timer = 1f;

        hitShape.setPosition(x, y);
        hitbox.setPosition(x, y);

        // Clearing the rotations and the swing state undoes any tilt left from a previous swing or
        // death fall.
        ram.setRotation(0f);
        ropeOne.setRotation(0f);
        ropeTwo.setRotation(0f);
        ropeThree.setRotation(0f);

        swingAngle = 0f;
        ramState = 'B';
        ropeSpin = 0f;

        initHealthBar(getWidth() - 30f);

        healthBar.setBounds(getX() + 15f, getY() + getHeight(), getWidth() - 30f, 8f);
        timer = delay;

    }

    public void advance() {
        // While isPastX(242) holds, the ram steps left by getStepDistance(speed). The first time
        // it does not, it stops in 'I' with stateTime cleared, which the attack check in draw
        // relies on.
        boolean done = isPastX(242f);

        if (done) {
            setX(getX() - getStepDistance(speed));
        } else {
            state = 'I';
            stateTime = 0f;
        }
    }
}
