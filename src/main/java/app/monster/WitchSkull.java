/*
 * Skull witch enemy that runs its per-frame logic inside draw, together with a timed shield skill.
 * A cooldown counted in draw starts a charge bar; when the bar is full the witch enters state 'S',
 * and at bewitch frame 4 it shields up to two bosses in targets. In state 'W', updateMovement
 * visits one or two random points, then idles ('I') and shoots ('A') two or three times before
 * moving again. Reaching x 187 or less switches moveMode to 'B', and the next trip ends in a shot.
 * initialize must run first, because it builds the animations, bounds and both bars.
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

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

/**
 * 骷髅女巫怪物，会定时为首领施加护盾。
 */
public class WitchSkull
extends Enemy2 {
    private Vec2 position = new Vec2();
    private Vec2 speed = new Vec2();
    private Vec2 step = new Vec2();
    private Vec2 toTarget = new Vec2();
    private Vec2 target = new Vec2();
    /**
     * Number of destinations to visit before pausing to idle, rolled as 1 or 2; shootCount counts
     * the wandering destinations chosen so far.
     */
    private int shootLimit = 0;
    private int shootCount = 0;
    /**
     * Next destination; a spawnX of 0 selects the first-pick range, which lies nearer the right
     * edge.
     */
    private float spawnX = 0.0f;
    private float spawnY = 0.0f;
    private boolean moving = false;
    /**
     * 'W' (87) picks wandering targets. 'B' (66), set after reaching x 187 or less, sends the
     * witch to a central point and starts a shot on arrival.
     */
    private char moveMode = (char)87;
    /**
     * Cooldown in seconds before a charge starts: 8 to 9 s at first, then rolled again as 9 to 10
     * each time a charge begins.
     */
    private float nextSkillTime = 0.0f;
    /**
     * bewitchAnim is the body animation for the shield cast in state 'S'; skillAnim loops above
     * the head during that cast.
     */
    public Animation<TextureRegion> bewitchAnim;
    public Animation<TextureRegion> skillAnim;
    /**
     * Built the first time the witch is drawn while invulnerable, then reused.
     */
    private Animation<TextureRegion> appearAnim;

    @Override
    public HitBox getHitBox() {
        HitBox hitBox = this.hitBox;
        hitBox.setPosition(this.getX() + 50.0f, this.getY() + 20.0f);
        return hitBox;
    }

    @Override
    public void draw(Batch batch, float f) {
        super.draw(batch, f);
        // Cooldown and charge advance only while canAct is true, so both pause whenever it is
        // false.
        if (this.canAct()) {
            this.cooldownTimer += this.delta;
            // When the cooldown has elapsed and no charge is running, a charge begins and the next
            // cooldown is rolled.
            if (this.cooldownTimer >= this.nextSkillTime && !this.statusActive) {
                this.statusActive = true;
                this.nextSkillTime = MathUtil.random(9, 10);
                if (this.statusIcon.getStage() == null) {
                    this.getStage().addActor(this.statusIcon);
                }
                // Animate duration is set to 0 before zeroing, so the bar snaps to empty instead
                // of easing down; it is then restored to 0.1 s so filling looks smooth.
                this.statusIcon.setAnimateDuration(0.0f);
                this.statusIcon.setValue(0.0f);
                this.statusIcon.setAnimateDuration(0.1f);
                this.statusIcon.setVisible(true);
                this.statusTimer = 0.0f;
            }
            // During a charge, cooldownTimer is pinned at 0, so the next cooldown counts from the
            // end of the charge. statusTimer fills the bar, so a maximum of 4 takes four seconds
            // of delta; the charge stops advancing once dead is set.
            if (this.statusActive && !this.dead) {
                this.cooldownTimer = 0.0f;
                this.statusTimer += this.delta;
                this.statusIcon.setPosition(this.hitBox.x - 10.0f, this.hitBox.y + this.hitBox.height + 20.0f);
                this.statusIcon.setValue(this.statusTimer);
                // A full bar interrupts whatever state is running and starts the cast. The shoot
                // animation is also set to 0.04 s per frame, and that speed stays for later shots.
                if (this.statusTimer >= this.statusIcon.getMaxValue()) {
                    this.statusActive = false;
                    this.statusIcon.setVisible(false);
                    this.deathFrames.setFrameDuration(0.04f);
                    this.state = (char)83;
                    this.animTime = 0.0f;
                    this.attacking = false;
                }
            }
        }
        // state holds char codes: 65 is 'A', 68 is 'D', 73 is 'I', 83 is 'S' and 87 is 'W'.
        switch (this.state) {
            default: {
                break;
            }
            case 65: {
                this.stateTime = 0.0f;
                // Shoot frames are offset 37 px left and 13 px down from the actor origin.
                batch.draw(this.deathFrames.getKeyFrame(this.animTime), this.getX() - 37.0f, this.getY() - 13.0f);
                // attacking latches, so the effect spawns once per shot from key frame 4 onward.
                if (this.deathFrames.getKeyFrameIndex(this.animTime) >= 4 && !this.attacking) {
                    this.attacking = true;
                    this.spawnHitEffect(batch, f);
                }
                if (!this.deathFrames.isAnimationFinished(this.animTime)) break;
                // Each finished shot counts toward attackInterval. With an interval of 3, for
                // example, the witch goes shoot, idle, shoot, idle, shoot, then back to 'W' with a
                // new interval of 2 or 3.
                ++this.attackCount;
                this.animTime = 0.0f;
                this.attacking = false;
                if (this.attackCount >= this.attackInterval) {
                    this.attackCount = 0;
                    this.attackInterval = MathUtil.random(2, 3);
                    this.state = (char)87;
                    break;
                }
                this.state = (char)73;
                break;
            }
            case 68: {
                if (this.skillFrames.isAnimationFinished(this.animTime)) {
                    super.collectTreasure(batch, f);
                    this.complete = true;
                    this.remove();
                    break;
                }
                batch.draw(this.skillFrames.getKeyFrame(this.animTime), this.getX() + 10.0f, this.getY() - 10.0f);
                // The charge bar is hidden so it does not stay on screen while the die frames
                // play.
                if (!this.statusIcon.isVisible()) break;
                this.statusIcon.setVisible(false);
                break;
            }
            case 73: {
                // The idle wait only grows while canAct is true.
                if (this.canAct()) {
                    this.stateTime += this.delta;
                }
                batch.draw(this.idleFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY());
                if (!(this.stateTime >= this.stateDuration)) break;
                this.animTime = 0.0f;
                this.attacking = false;
                this.state = (char)65;
                break;
            }
            case 83: {
                this.stateTime = 0.0f;
                // Body frames and the looping head effect share animTime, so both start together
                // when the cast begins.
                batch.draw(this.bewitchAnim.getKeyFrame(this.animTime), this.getX() + 5.0f, this.getY());
                batch.draw(this.skillAnim.getKeyFrame(this.animTime, true), this.getX() + 60.0f, this.getY() + 90.0f);
                // attacking latches so the shield is applied once per cast; if targets is null,
                // the cast only plays its animation.
                if (this.bewitchAnim.getKeyFrameIndex(this.animTime) >= 4 && !this.attacking) {
                    this.attacking = true;
                    if (this.targets != null) {
                        // 为至多两个首领开启护盾并减伤 70%
                        Enemy2 enemy2;
                        int n2 = 0;
                        for (int i = 0; i < this.targets.size; ++i) {
                            enemy2 = this.targets.get(i);
                            // Only entries with monsterType 'B' are logged and shielded, in list
                            // order, so the first two found are the ones affected.
                            if (enemy2.monsterType != 'B') continue;
                            UiHelper.log("boss=" + enemy2.getName());
                            enemy2.invulnerable = true;
                            enemy2.damageReductionPercent = 70;
                            if (++n2 >= 2) break;
                        }
                    }
                }
                // After the cast, the witch returns to 'W' with animTime and the latch reset.
                if (!this.bewitchAnim.isAnimationFinished(this.animTime)) break;
                this.animTime = 0.0f;
                this.attacking = false;
                this.state = (char)87;
                break;
            }
            case 87: {
                this.updateMovement();
                batch.draw(this.idleFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY());
            }
        }
        HitBox hitBox = this.hitBox;
        // The ice overlay is placed relative to the hit box centre and drawn after every state's
        // frame.
        this.drawIceEffect(batch, f, hitBox.x + hitBox.width / 2.0f - 30.0f, hitBox.y + hitBox.height / 2.0f - 35.0f);
        // updateInvulnerable runs after the state logic; while invulnerable, the looping appear
        // effect is drawn over the witch, timed by invulnerableTimer.
        this.updateInvulnerable();
        if (this.invulnerable) {
            if (this.appearAnim == null) {
                TextureAtlas textureAtlas = AssetLoader.assets.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                TextureRegion[] arrtextureRegion = new TextureRegion[10];
                for (int i = 0; i < 10; ++i) {
                    // The 'appear' regions are numbered 1 to 10, hence i + 1.
                    arrtextureRegion[i] = textureAtlas.findRegion("appear", i + 1);
                }
                this.appearAnim = new Animation<TextureRegion>(0.13f, arrtextureRegion);
            }
            batch.draw(this.appearAnim.getKeyFrame(this.invulnerableTimer, true), this.hitBox.x + this.hitBox.width / 2.0f - 70.0f, this.hitBox.y + this.hitBox.height / 2.0f - 65.0f);
        }
    }

    @Override
    public boolean overlapsShape(Polygon polygon) {
        // Only the polygon's position needs updating, since its vertices are offsets; getHitBox is
        // called to refresh hitBox as a side effect.
        this.hitShape.setPosition(this.getX(), this.getY());
        this.getHitBox();
        return Intersector.overlaps(this.hitShape, polygon);
    }

    @Override
    public void initBounds() {
        // Corners (50,20) to (110,100) match the 60 x 80 hit box at offset (50, 20).
        float[] arrf = new float[]{50.0f, 20.0f, 110.0f, 20.0f, 110.0f, 100.0f, 50.0f, 100.0f};
        this.hitShape = new Polygon(arrf);
        this.hitBox = new HitBox(this.getX() + 50.0f, this.getY() + 20.0f, 60.0f, 80.0f);
    }

    @Override
    public void positionHealthBar() {
        // The bar sits 10 px left of the hit box and 30 px above its top.
        this.healthBar.setPosition(this.hitBox.x - 10.0f, this.hitBox.y + this.hitBox.height + 30.0f);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float f) {
        // Looping poison frame, drawn 65 px left of the hit box centre and 25 px below its bottom.
        TextureRegion textureRegion = this.poisonHitAnimation.getFrame(this.poisonElapsed, true);
        HitBox hitBox = this.hitBox;
        batch.draw(textureRegion, hitBox.x + hitBox.width / 2.0f - 65.0f, hitBox.y - 25.0f);
    }

    /**
     * Resets a pooled instance. Counters and random limits are rolled on every call, while
     * textures, bounds and the 166 x 198 size are set up only while idleFrames is null. The status
     * bar is created only when absent, but its value is reset on every call.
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
        this.attackCount = 0;
        this.attackInterval = MathUtil.random(2, 3);
        this.shootLimit = MathUtil.random(1, 2);
        this.shootCount = 0;
        this.moving = false;
        this.moveMode = (char)87;
        this.nextSkillTime = MathUtil.random(8.0f, 9.0f);
        if (this.idleFrames == null) {
            this.setBounds(f, f2, 166.0f, 198.0f);
            TextureRegion[] arrtextureRegion = new TextureRegion[8];
            TextureAtlas textureAtlas = AssetLoader.assets.get("image/monster/skulls/skull1/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; ++i) {
                arrtextureRegion[i] = textureAtlas.findRegion("Witch_Flying", i);
            }
            this.idleFrames = new Animation<TextureRegion>(this.walkFrameTime, (TextureRegion[])arrtextureRegion);
            // Witch_Shoot frames go into deathFrames and Witch_Die frames into skillFrames,
            // matching how draw uses them in states 'A' and 'D'.
            TextureRegion[] arrtextureRegion2 = new TextureRegion[8];
            TextureAtlas textureAtlas2 = AssetLoader.assets.get("image/monster/skulls/skull1/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; ++i) {
                arrtextureRegion2[i] = textureAtlas2.findRegion("Witch_Shoot", i);
            }
            this.deathFrames = new Animation<TextureRegion>(this.frameTime, (TextureRegion[])arrtextureRegion2);
            TextureRegion[] arrtextureRegion3 = new TextureRegion[8];
            TextureAtlas textureAtlas3 = AssetLoader.assets.get("image/monster/skulls/skull1/attack2.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; ++i) {
                arrtextureRegion3[i] = textureAtlas3.findRegion("Witch_Bewitch", i);
            }
            this.bewitchAnim = new Animation<TextureRegion>(this.frameTime, (TextureRegion[])arrtextureRegion3);
            TextureRegion[] arrtextureRegion4 = new TextureRegion[12];
            TextureAtlas textureAtlas4 = AssetLoader.assets.get("image/monster/skulls/skull1/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; ++i) {
                arrtextureRegion4[i] = textureAtlas4.findRegion("Witch_Die", i);
            }
            this.skillFrames = new Animation<TextureRegion>(this.frameTime, (TextureRegion[])arrtextureRegion4);
            TextureRegion[] arrtextureRegion5 = new TextureRegion[16];
            Texture texture = AssetLoader.assets.get("image/monster/skulls/skull1/skull1skill2.png", Texture.class);
            // The skill sheet is cut into a 4 x 4 grid and read row by row into 16 frames; a 512 x
            // 512 sheet, for example, gives 128 x 128 cells.
            TextureRegion[][] arrarrtextureRegion = TextureRegion.split(texture, texture.getWidth() / 4, texture.getHeight() / 4);
            int n4 = 0;
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 4; ++j) {
                    arrtextureRegion5[n4++] = arrarrtextureRegion[i][j];
                }
            }
            this.skillAnim = new Animation<TextureRegion>(0.09f, arrtextureRegion5);
            this.initBounds();
        }
        // For type 'B', boundaryX is rolled between 100 and 350 px past mid screen, e.g. 740 to
        // 990 for a width of 1280.
        if (this.type == 'B') {
            int n5 = AssetLoader.designWidth;
            this.boundaryX = MathUtil.random(n5 / 2 + 100, n5 / 2 + 350);
        }
        this.initHealthBar(70.0f);
        this.healthBar.setBounds(this.getX(), this.getY() + 150.0f, 70.0f, 8.0f);
        // The charge bar ranges from 0 to 4 in 0.1 steps, with a blue-tinted 70 px fill before the
        // knob over black zero-width background and knob drawables.
        if (this.statusIcon == null) {
            Color color = new Color();
            UiHelper.setBlueTint(color);
            ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.background = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            progressBarStyle.knobBefore = UiHelper.createSolidDrawable(70, 8, color);
            progressBarStyle.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            this.statusIcon = new ProgressBar(0.0f, 4.0f, 0.1f, false, progressBarStyle);
        }
        // Reset on every initialize so a reused witch starts with an empty bar above its start
        // position.
        this.statusIcon.setValue(0.0f);
        this.statusIcon.setBounds(this.getX(), this.getY() + 140.0f, 70.0f, 8.0f);
    }

    public void spawnHitEffect(Batch batch, float f) {
        // Takes a pooled SkullSkillActor, sets it up with this monster and spawnTime, and adds it
        // to the overlay group and scene actor list, skipping whichever is null.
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
        // Nothing moves while canAct is false; the current trip resumes afterward.
        if (!this.canAct()) {
            return;
        }
        if (this.moving) {
            this.position.set(this.getX(), this.getY());
            this.toTarget.set(this.target).sub(this.position).nor();
            // The step length is moveSpeed * delta, e.g. 60 px/s over 0.016 s gives 0.96 px, along
            // the direction recomputed each frame.
            this.speed.set(this.toTarget).scl(this.moveSpeed * this.delta);
            this.step.set(this.speed);
            // Within one step the witch snaps onto the target and setPosition below still applies
            // it; only a 'B' trip ends in a shot, after which wandering resumes.
            if (this.position.dst(this.target) > this.step.len()) {
                this.position.add(this.step);
            } else {
                this.position.set(this.target);
                this.moving = false;
                if (this.moveMode == 'B') {
                    this.state = (char)65;
                    this.moveMode = (char)87;
                }
            }
            this.setPosition(this.position.x, this.position.y);
            // Leaving the y band between laneY and screenRightX, or reaching x 187 or less, ends
            // the trip early; reaching the left limit while wandering switches to 'B', so the next
            // trip heads back to the centre.
            if (this.position.y < this.screenRightX && this.position.y > this.laneY && !(this.position.x <= 187.0f)) return;
            this.moving = false;
            if (!(this.position.x <= 187.0f) || this.moveMode != 'W') return;
            this.moveMode = (char)66;
        } else {
            // After shootLimit destinations, e.g. 2, the third call lands here: the count resets
            // and the witch idles in 'I' for stateDuration before shooting.
            if (this.shootCount >= this.shootLimit) {
                this.shootLimit = MathUtil.random(1, 2);
                this.shootCount = 0;
                this.stateTime = 0.0f;
                this.state = (char)73;
                return;
            }
            if (this.state != 'W') return;
            if (this.moveMode == 'W') {
                // The first pick lies 150 to 400 px from the right edge, e.g. 880 to 1130 for a
                // width of 1280; later picks span from x 587 to 200 px short of the edge.
                if (this.spawnX == 0.0f) {
                    int n = AssetLoader.designWidth;
                    this.spawnX = MathUtil.random(n - 400, n - 150);
                } else {
                    this.spawnX = MathUtil.random(587, AssetLoader.designWidth - 200);
                }
                // The y target comes from [centerX, screenRightX] or [laneY, centerX] with even
                // odds.
                if (MathUtil.randomBoolean()) {
                    this.spawnY = MathUtil.random(this.centerX, this.screenRightX);
                } else {
                    this.spawnY = MathUtil.random(this.laneY, this.centerX);
                }
                // Only wandering picks count toward shootLimit.
                ++this.shootCount;
            } else if (this.moveMode == 'B') {
                // 'B' targets lie from mid screen to 300 px right of it, and within 150 px of
                // centerX in y.
                int n = AssetLoader.designWidth;
                this.spawnX = MathUtil.random(n / 2, n / 2 + 300);
                this.spawnY = MathUtil.random(this.centerX - 150, this.centerX + 150);
            }
            this.target.set(this.spawnX, this.spawnY);
            this.moving = true;
        }
    }
}
