/*
 * Skull spearman enemy whose draw call also runs its per-frame logic. In state 'W' it calls
 * updateMovement, which picks a random point right of screen centre and steps toward it at
 * moveSpeed per second, then switches to state 'A' on arrival. State 'A' plays the shoot frames,
 * spawns one pooled SkullSkillActor at key frame 5, and then goes back to 'W'. State 'I' waits
 * stateDuration before shooting, and state 'D' plays the die frames before dropping treasure and
 * removing the actor. initialize must run before the first draw, because it builds the animations,
 * hit shape, hit box and health bar that the other methods read.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.SkullSkillActor;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * 骷髅长矛兵怪物。
 */
public class SpearmanSkull
extends Enemy2 {
    /**
     * Scratch vectors reused by updateMovement on every frame so that stepping allocates nothing;
     * position is reloaded from the actor's x and y each moving frame.
     */
    private Vec2 position = new Vec2();
    private Vec2 speed = new Vec2();
    private Vec2 step = new Vec2();
    private Vec2 toTarget = new Vec2();
    /**
     * Current destination, fixed when a walk begins and read until the actor arrives or leaves the
     * allowed band.
     */
    private Vec2 target = new Vec2();
    private int idleRoll = 0;
    private int patrolIndex = 0;
    /**
     * Coordinates of the next destination, rolled in updateMovement while moveMode is 'W'.
     */
    private float targetX = 0.0f;
    private float targetY = 0.0f;
    /**
     * True from choosing a destination until arriving at it or leaving the allowed band; while
     * false, updateMovement chooses a new target.
     */
    private boolean moving = false;
    /**
     * Movement mode as a char code: (char)87 is 'W', the only value this class assigns, so every
     * new walk rolls a fresh random target.
     */
    private char moveMode = (char)87;

    @Override
    public HitBox getHitBox() {
        HitBox hitBox = this.hitBox;
        hitBox.setPosition(this.getX() + 10.0f, this.getY() + 20.0f);
        return hitBox;
    }

    @Override
    public void draw(Batch batch, float f) {
        super.draw(batch, f);
        // state holds char codes: 65 is 'A', 68 is 'D', 73 is 'I' and 87 is 'W'; any other value
        // draws only the ice effect below.
        switch (this.state) {
            default: {
                break;
            }
            case 65: {
                // Zeroing stateTime during the shot means a later switch to 'I' starts a full
                // wait.
                this.stateTime = 0.0f;
                // Shoot frames are drawn 90 px left of the actor origin, unlike the other states.
                batch.draw(this.deathFrames.getKeyFrame(this.animTime), this.getX() - 90.0f, this.getY());
                // attacking latches after the first spawn, so the effect fires once per shot even
                // though frame 5 and later stay current across several draws.
                if (this.deathFrames.getKeyFrameIndex(this.animTime) >= 5 && !this.attacking) {
                    this.attacking = true;
                    this.spawnHitEffect(batch, f);
                }
                // When the shot ends, animTime and the latch reset so the next shot starts at
                // frame 0 and can spawn again; the spearman then goes straight back to walking.
                if (!this.deathFrames.isAnimationFinished(this.animTime)) break;
                this.animTime = 0.0f;
                this.attacking = false;
                this.state = (char)87;
                break;
            }
            case 68: {
                // Once the die frames finish, treasure is collected, complete is set and the actor
                // is removed from its parent, so this branch does not run again.
                if (this.skillFrames.isAnimationFinished(this.animTime)) {
                    super.collectTreasure(batch, f);
                    this.complete = true;
                    this.remove();
                    break;
                }
                batch.draw(this.skillFrames.getKeyFrame(this.animTime), this.getX(), this.getY());
                break;
            }
            case 73: {
                // The wait only advances while canAct is true, so it pauses whenever canAct is
                // false.
                if (this.canAct()) {
                    this.stateTime += this.delta;
                }
                batch.draw(this.idleFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY());
                // After stateDuration seconds of delta, e.g. 1.5 s at about 0.0167 s per draw is
                // roughly 90 draws, the actor starts a shot.
                if (!(this.stateTime >= this.stateDuration)) break;
                this.animTime = 0.0f;
                this.attacking = false;
                this.state = (char)65;
                break;
            }
            case 87: {
                // Movement runs before the walk frame is drawn, so the frame shows this draw's
                // step.
                this.updateMovement();
                batch.draw(this.idleFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY());
            }
        }
        // The ice overlay is placed relative to the hit box centre (30 px left, 35 px down) and is
        // drawn after every state's own frame.
        HitBox hitBox = this.hitBox;
        this.drawIceEffect(batch, f, hitBox.x + hitBox.width / 2.0f - 30.0f, hitBox.y + hitBox.height / 2.0f - 35.0f);
    }

    @Override
    public boolean overlapsShape(Polygon polygon) {
        // The polygon's vertices are offsets from the actor origin, so only its position needs
        // updating; getHitBox is called for its side effect of refreshing hitBox.
        this.hitShape.setPosition(this.getX(), this.getY());
        this.getHitBox();
        return Intersector.overlaps(this.hitShape, polygon);
    }

    @Override
    public void initBounds() {
        // Corners (10,20) to (70,90) describe the same 60 x 70 rectangle as hitBox, so polygon
        // tests and box tests agree.
        float[] arrf = new float[]{10.0f, 20.0f, 70.0f, 20.0f, 70.0f, 90.0f, 10.0f, 90.0f};
        this.hitShape = new Polygon(arrf);
        this.hitBox = new HitBox(this.getX() + 10.0f, this.getY() + 20.0f, 60.0f, 70.0f);
    }

    @Override
    public void positionHealthBar() {
        // The bar sits 10 px above the hit box's top edge, aligned with its left side.
        this.healthBar.setPosition(this.hitBox.x, this.hitBox.y + this.hitBox.height + 10.0f);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float f) {
        // The looping frame is chosen by poisonElapsed; the cloud is placed 65 px left of the hit
        // box centre and 25 px below its bottom.
        TextureRegion textureRegion = this.poisonHitAnimation.getFrame(this.poisonElapsed, true);
        HitBox hitBox = this.hitBox;
        batch.draw(textureRegion, hitBox.x + hitBox.width / 2.0f - 65.0f, hitBox.y - 25.0f);
    }

    /**
     * Resets a possibly pooled instance: name, position and config are applied on every call,
     * while animations and bounds are built only while idleFrames is still null. n3 becomes
     * hitCounter, touchSkillEffect and objectList become effect and targets, and the actor always
     * restarts in state 'W'.
     */
    public void initialize(float f, float f2, DataNode dataNode, long l, int n, int n2, int n3, char c, TouchSkillEffect touchSkillEffect, ObjectList<Enemy2> objectList, ObjectList<Hero> objectList2) {
        this.setName(dataNode.name);
        this.setPosition(f, f2);
        this.setupMonster(dataNode.name, objectList2);
        this.initFromConfig(dataNode, l, n, n2, c);
        this.hitCounter = n3;
        this.boundaryX = 0.0f;
        this.attacking = false;
        this.state = (char)87;
        this.effect = touchSkillEffect;
        this.targets = objectList;
        this.idleRoll = MathUtil.random(1, 2);
        this.patrolIndex = 0;
        this.moving = false;
        this.moveMode = (char)87;
        // Walk frames come from walk.atlas (Spearman_Walk 0 to 11). Shoot frames from attack.atlas
        // go into deathFrames at 0.078 s each, and die frames from die.atlas go into skillFrames
        // at 0.08 s each, matching how draw uses them in states 'A' and 'D'.
        if (this.idleFrames == null) {
            TextureRegion[] arrtextureRegion = new TextureRegion[12];
            TextureAtlas textureAtlas = AssetLoader.assets.get("image/monster/skulls/skull11/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; ++i) {
                arrtextureRegion[i] = textureAtlas.findRegion("Spearman_Walk", i);
            }
            this.idleFrames = new Animation<TextureRegion>(this.walkFrameTime, (TextureRegion[])arrtextureRegion);
            TextureRegion[] arrtextureRegion2 = new TextureRegion[9];
            TextureAtlas textureAtlas2 = AssetLoader.assets.get("image/monster/skulls/skull11/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < 9; ++i) {
                arrtextureRegion2[i] = textureAtlas2.findRegion("Spearman_Shoot", i);
            }
            this.deathFrames = new Animation<TextureRegion>(0.078f, (TextureRegion[])arrtextureRegion2);
            TextureRegion[] arrtextureRegion3 = new TextureRegion[9];
            TextureAtlas textureAtlas3 = AssetLoader.assets.get("image/monster/skulls/skull11/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 9; ++i) {
                arrtextureRegion3[i] = textureAtlas3.findRegion("Spearman_Die", i);
            }
            this.skillFrames = new Animation<TextureRegion>(0.08f, (TextureRegion[])arrtextureRegion3);
            this.initBounds();
        }
        // For type 'B', boundaryX is rolled from half the design width to 250 px past it, e.g. 640
        // to 890 for a width of 1280; otherwise it stays 0.
        if (this.type == 'B') {
            int n4 = AssetLoader.designWidth;
            this.boundaryX = MathUtil.random(n4 / 2, n4 / 2 + 250);
        }
        // The health bar is 60 px wide to match the hit box width.
        this.initHealthBar(60.0f);
        this.healthBar.setBounds(this.getX(), this.getY() + 150.0f, 60.0f, 8.0f);
    }

    /**
     * Takes an actor from the SkullSkillActor pool, sets it up with this monster and spawnTime,
     * and registers it with the overlay group and the scene actor list, skipping whichever of them
     * is null.
     */
    public void spawnHitEffect(Batch batch, float f) {
        SkullSkillActor skullSkillActor = Pools.obtain(SkullSkillActor.class);
        skullSkillActor.setup(this, this.spawnTime);
        Group group = UiHelper.overlayGroup;
        if (group != null) {
            group.addActor(skullSkillActor);
        }
        ObjectList<Actor> objectList = UiHelper.sceneActors;
        if (objectList != null) {
            objectList.add(skullSkillActor);
        }
    }

    public void updateMovement() {
        // Nothing moves while canAct is false; target and moving are kept, so the walk resumes
        // afterward.
        if (!this.canAct()) {
            return;
        }
        if (this.moving) {
            this.position.set(this.getX(), this.getY());
            // The direction is recomputed each frame from the current position and scaled by
            // moveSpeed * delta, e.g. 60 px/s over 0.016 s gives a 0.96 px step.
            this.toTarget.set(this.target).sub(this.position).nor();
            this.speed.set(this.toTarget).scl(this.moveSpeed * this.delta);
            this.step.set(this.speed);
            // If the remaining distance is within one step, the actor has arrived: it stops,
            // resets the shot animation and enters 'A'. The return skips setPosition, so for that
            // frame the actor stays within one step of the target.
            if (this.position.dst(this.target) > this.step.len()) {
                this.position.add(this.step);
            } else {
                this.position.set(this.target);
                this.moving = false;
                this.animTime = 0.0f;
                this.attacking = false;
                this.state = (char)65;
                this.moveMode = (char)87;
                return;
            }
            this.setPosition(this.position.x, this.position.y);
            // The walk continues only while y lies strictly between laneY and screenRightX and x
            // is above 187; otherwise moving is cleared, and the next call picks a new target
            // without shooting.
            if (this.position.y < this.screenRightX && this.position.y > this.laneY && !(this.position.x <= 187.0f)) return;
            this.moving = false;
            if (!(this.position.x <= 187.0f) || this.moveMode != 'W') return;
            this.moveMode = (char)87;
        } else {
            // New targets are chosen only in state 'W'.
            if (this.state != 'W') return;
            if (this.moveMode == 'W') {
                // With a design width of 1280, for example, the x target falls between 740 and
                // 840.
                if (this.targetX == 0.0f) {
                    int n = AssetLoader.designWidth;
                    this.targetX = MathUtil.random(n / 2 + 100, n / 2 + 200);
                } else {
                    int n = AssetLoader.designWidth;
                    this.targetX = MathUtil.random(n / 2 + 100, n / 2 + 200);
                }
                // The y target comes from [centerX, screenRightX] or [laneY, centerX] with even
                // odds.
                if (MathUtil.randomBoolean()) {
                    this.targetY = MathUtil.random(this.centerX, this.screenRightX);
                } else {
                    this.targetY = MathUtil.random(this.laneY, this.centerX);
                }
            }
            this.target.set(this.targetX, this.targetY);
            this.moving = true;
        }
    }
}
