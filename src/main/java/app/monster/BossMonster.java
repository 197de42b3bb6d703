/*
 * Runs a boss enemy as a frame-driven state machine inside draw, combining a periodic
 * charge-and-dash, two alternating melee attacks, a jump that leads into an enraged ranged attack,
 * and a death animation. initFromMonsterData loads the animations once per instance, sets up the
 * health and charge bars, and randomises the first timings; draw must then be called every frame.
 * draw advances the timers, changes state and calls performAttack for attack effects and
 * updateMovement for walking and dashing. updateMovement resolves the dash impact on heroes and
 * hands control back to draw through state changes.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.GolemSkillEffect;
import app.effect.StoneBulletEffect;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

public class BossMonster extends Enemy2
{
    /**
     * Slot names inherited from Enemy2 do not match their contents here: attackFrames holds the
     * "Idle" frames, idleFrames holds "Walk", deathFrames holds "Attack-1" and skillFrames holds
     * "Die".
     */
    private Animation<TextureRegion> jumpAnimation;
    private Animation<TextureRegion> attack2Animation;
    private Animation<TextureRegion> runAnimation;
    /**
     * Scratch vectors reused by updateMovement each frame, so movement allocates nothing per
     * frame.
     */
    private Vec2 currentPos = new Vec2();
    private Vec2 step = new Vec2();
    private Vec2 stepLimit = new Vec2();
    private Vec2 toTarget = new Vec2();
    private Vec2 targetPos = new Vec2();
    private String monsterId = "";
    private float targetX = 0.0F;
    private float targetY = 0.0F;
    private boolean isMoving = false;
    /**
     * 'W' is normal walking. 'M' is set after an Attack-2 that does not lead into a jump: the next
     * move heads for x = 187, and arrival switches to idle.
     */
    private char moveMode = 'W';
    private boolean isDashing = false;
    private float nextAttackTime = 0.0F;
    /**
     * '1' plays the Attack-1 frames and '2' plays Attack-2; each finished attack toggles the
     * value, so the two alternate.
     */
    private char attackVariant = '1';
    /**
     * jumpCounter counts non-enraged Attack-2 finishes; when it reaches jumpLimit, the boss jumps
     * and a new limit is drawn.
     */
    private int jumpLimit = 0;
    private int jumpCounter = 0;
    private float jumpOffset = 0.0F;
    private boolean jumpRising = false;
    private boolean isEnraged = false;
    /**
     * A 100×140 area that is placed only while a dash impact is resolved, then parked at the
     * origin.
     */
    private HitBox explosionArea;

    public BossMonster() {
        // Both pools are registered each time a BossMonster is constructed, and the
        // "MonsterSkill03" key is written into UiHelper.textValues.
        Pools.set(
                GolemSkillEffect.class,
                new ObjectPool<GolemSkillEffect>(1, 3) {
                    protected GolemSkillEffect newObject() {
                        UiHelper.log("GolemSkill newObject()!!");
                        return new GolemSkillEffect();
                    }
                }
        );
        Pools.set(
                StoneBulletEffect.class,
                new ObjectPool<StoneBulletEffect>(1, 3) {
                    protected StoneBulletEffect newObject() {
                        UiHelper.log("MonsterSkill03 newObject()!!");
                        return new StoneBulletEffect();
                    }
                }
        );
        UiHelper.textValues.put("MonsterSkill03", "MonsterSkill03");
        this.explosionArea = new HitBox();
        this.explosionArea.setSize(100.0F, 140.0F);
    }

    @Override
    public HitBox getHitBox() {
        // The offset (50, 10) matches the inset that initBounds uses, so the hitbox follows the
        // actor each time it is requested.
        this.hitbox.setPosition(this.getX() + 50.0F, this.getY() + 10.0F);
        return this.hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Charging only starts while the boss can act, is right of x = 400 and is not enraged;
        // stateTime is the clock that counts toward the next charge.
        if (this.canAct() &&this.getX() > 400.0F && !this.isEnraged) {
            this.stateTime = this.stateTime + this.delta;
            if (this.stateTime >= this.nextAttackTime && !this.charging && !this.isDashing) {
                this.charging = true;
                // The first wait comes from initFromMonsterData (4–6 s); later waits come from
                // this call. stateTime is not reset here.
                this.nextAttackTime = MathUtil.randomInt(6, 8);
                if (this.chargeBar.getStage() == null && UiHelper.mainGroup != null) {
                    UiHelper.mainGroup.addActor(this.chargeBar);
                }

                // Setting the value with a zero animate duration makes the bar jump straight to
                // empty; the 0.1 s duration then applies to later increases.
                this.chargeBar.setAnimateDuration(0.0F);
                this.chargeBar.setValue(0.0F);
                this.chargeBar.setAnimateDuration(0.1F);
                this.chargeBar.setVisible(true);
                this.chargeTime = 0.0F;
                this.state = 'I';
            }

            if (this.charging && !this.dead) {
                this.chargeTime = this.chargeTime + this.delta;
                this.chargeBar.setPosition(this.getX() + 40.0F, this.getY() + this.getHeight() - 35.0F);
                this.chargeBar.setValue(this.chargeTime);
                // The bar's maximum is 1.5, so the dash starts after about 1.5 seconds of
                // accumulated charge time.
                if (this.chargeTime >= this.chargeBar.getMaxValue()) {
                    this.charging = false;
                    this.chargeBar.setVisible(false);
                    this.attackTimer = 0.0F;
                    this.state = 'R';
                    this.animTime = 0.0F;
                    // The dash aims at x = 187 on the current row; destX is passed to
                    // getStepDistance during the move and is set back to homeX when the dash ends.
                    this.targetX = 187.0F;
                    this.targetY = this.getY();
                    this.targetPos.set(this.targetX, this.targetY);
                    this.isMoving = true;
                    this.destX = this.homeX + 375.0F;
                    this.isDashing = true;
                }
            }
        }

        // States: A attack, D dying, I idle, J jump, R run (dash), W walk
        switch (this.state) {
            case 'A':
                this.attackTimer = 0.0F;
                // Attack-1 fires at frame index 4, then sets the variant to '2' so the next attack
                // uses Attack-2.
                if (this.attackVariant == '1') {
                    batch.draw(this.deathFrames.getFrame(this.animTime), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                    if (this.deathFrames.frameIndex(this.animTime) >= 4 && !this.attackFired) {
                        this.attackFired = true;
                        this.performAttack(batch, parentAlpha);
                    }

                    if (this.deathFrames.isFinished(this.animTime)) {
                        this.attackFired = false;
                        this.attackVariant = '2';
                        this.animTime = 0.0F;
                        if (this.isPastLine()) {
                            this.state = 'W';
                        } else {
                            this.state = 'I';
                        }
                    }
                } else {
                    batch.draw(this.attack2Animation.getFrame(this.animTime), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                    // The enraged Attack-2 fires earlier (frame 3) than the normal one (frame 5).
                    if (this.isEnraged) {
                        if (this.attack2Animation.frameIndex(this.animTime) >= 3 && !this.attackFired) {
                            this.attackFired = true;
                            this.performAttack(batch, parentAlpha);
                        }
                    } else if (this.attack2Animation.frameIndex(this.animTime) >= 5 && !this.attackFired) {
                        this.attackFired = true;
                        this.performAttack(batch, parentAlpha);
                    }

                    if (this.attack2Animation.isFinished(this.animTime)) {
                        this.attackFired = false;
                        this.attackVariant = '1';
                        this.animTime = 0.0F;
                        // After the enraged attack, stateTime is set up to one second below
                        // nextAttackTime, so a new charge can begin within about a second.
                        if (this.isEnraged) {
                            this.isEnraged = false;
                            this.state = 'I';
                            this.stateTime = this.nextAttackTime - MathUtil.randomFloat(0.0F, 1.0F);
                        } else {
                            // Example: with jumpLimit 2, the first normal Attack-2 walks back to x
                            // = 187 in 'M' mode, and the second triggers a jump and draws a new
                            // limit of 2–3.
                            ++this.jumpCounter;
                            if (this.jumpCounter >= this.jumpLimit) {
                                this.jumpCounter = 0;
                                this.jumpLimit = MathUtil.randomInt(2, 3);
                                this.state = 'J';
                                this.jumpOffset = 0.0F;
                                this.jumpRising = true;
                            } else {
                                this.state = 'W';
                                this.moveMode = 'M';
                            }
                        }
                    }
                }
                break;
            case 'D':
                // frozen doubles as a once-only flag, so the death sound plays on the first dying
                // frame only.
                if (!this.frozen) {
                    this.frozen = true;
                    SoundManager.getInstance().playSoundNowAt("die4", 0.9F);
                }

                if (this.chargeBar.isVisible()) {
                    this.chargeBar.setVisible(false);
                }

                // The "Die" frames play through; once they finish, the treasure is collected and
                // the actor marks itself complete and removes itself from its parent.
                if (!this.skillFrames.isFinished(this.animTime)) {
                    batch.draw(this.skillFrames.getFrame(this.animTime), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                    break;
                } else {
                    super.collectTreasure(batch, parentAlpha);
                    this.complete = true;
                    this.remove();
                    break;
                }
            case 'I':
                if (this.canAct()) {
                    this.attackTimer = this.attackTimer + this.delta;
                }

                // Drawn with the "Idle" frames (attackFrames) and looped.
                batch.draw(this.attackFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                if (!this.charging) {
                    // While enraged, isPastLine is ignored, so the boss stays in place and attacks
                    // as soon as the slowed attack delay has passed.
                    if (this.isPastLine() && !this.isEnraged) {
                        this.animTime = 0.0F;
                        this.state = 'W';
                    } else if (this.attackTimer >= this.getSlowedSpeed()) {
                        // Being enraged forces the ranged Attack-2 variant, whatever the toggle
                        // held.
                        if (this.isEnraged) {
                            this.attackVariant = '2';
                        }

                        this.animTime = 0.0F;
                        this.state = 'A';
                    }
                }
                break;
            case 'J':
                if (!this.jumpAnimation.isFinished(this.animTime)) {
                    // Resetting stateTime while jumping makes the charge clock start over after
                    // the jump.
                    this.stateTime = 0.0F;
                    this.jumpAnimation.frameIndex(this.animTime);
                    if (!UiHelper.isPause) {
                        if (this.jumpRising) {
                            // The offset rises by 0.35 per unpaused frame until it reaches about
                            // 3.5 (roughly ten frames), then falls by 0.37 per frame. Adding it to
                            // y each frame gives an arc.
                            this.jumpOffset = this.jumpOffset + 0.35F;
                            if (this.jumpOffset >= 3.5) {
                                this.jumpRising = false;
                            }
                        } else {
                            this.jumpOffset-=0.37F;
                        }
                        float newY = this.getY() + this.jumpOffset;
                        // The boss moves 14 units right per unpaused frame. Both this step and the
                        // arc are per frame, not scaled by delta.
                        this.setX(this.getX() + 14.0F);
                        // y = 85 acts as a floor: a step that would land at or below it is
                        // skipped.
                        if (newY > 85.0F) {
                            this.setY(newY);
                        }
                    }
                    batch.draw(this.jumpAnimation.getFrame(this.animTime), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                } else {
                    // Landing sets isEnraged, which turns off charging and makes the next
                    // idle-to-attack switch use the enraged Attack-2.
                    this.jumpOffset = 0.0F;
                    this.state = 'I';
                    this.isEnraged = true;
                }
                break;
            case 'R':
                // The argument is not read inside updateMovement; movement is driven by
                // getStepDistance(destX).
                this.updateMovement(this.stateTime);
                batch.draw(this.runAnimation.getKeyFrame(this.animTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                break;
            case 'W':
                this.updateMovement(this.stateTime);
                batch.draw(this.idleFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                break;
            default:
                batch.draw(this.attackFrames.getKeyFrame(this.animTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
        }

        // The ice effect is drawn after every state, offset from the actor's centre.
        this.drawIceEffect(batch, parentAlpha, this.getX() + this.getWidth() / 2.0F - 31.0F, this.getY() + this.getHeight() / 2.0F - 57.0F);
    }

    @Override
    public boolean overlapsShape(Polygon other) {
        // Unlike the hitbox, the polygon is placed at the actor's own corner, because its vertices
        // already include the inset.
        this.hitShape.setPosition(this.getX(), this.getY());
        this.getHitBox();
        return Intersector.overlaps(this.hitShape, other);
    }

    @Override
    public void initBounds() {
        // Local corners are inset 50 on each side, 20 at the bottom and 50 at the top. For a
        // 300×250 frame the hitbox is 200×190, starting at (x+50, y+10).
        float[] vertices = new float[]{50.0F, 20.0F, this.getWidth() - 50.0F, 20.0F, this.getWidth() - 50.0F, this.getHeight() - 50.0F, 50.0F, this.getHeight() - 50.0F};
        this.hitShape = new Polygon(vertices);
        float x = this.getX() + 50.0F;
        float y = this.getY() + 10.0F;
        float width = this.getWidth() - 100.0F;
        float height = this.getHeight() - 60.0F;
        this.hitbox = new HitBox(x, y, width, height);
    }

    @Override
    public void updateHealthBarPosition() {
        // This places the bar 25 units below the top; initFromMonsterData first sets it 5 units
        // above the top.
        this.healthBar.setPosition(this.getX() + 40.0F, this.getY() + this.getHeight() - 25.0F);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        batch.draw(
                this.poisonHitAnimation.getKeyFrame(this.poisonElapsed, true),
                this.getX() + this.getWidth() / 2.0F - 70.0F,
                this.getY() - 5.0F
        );
    }

    @Override
    public void drawWeaponEffect(Batch batch, float parentAlpha) {
        // The stun effect is centred over the hitbox, 80 to the left of its middle, and starts 20
        // below the hitbox top.
        TextureRegion frame = this.weaponAnimation.getKeyFrame(this.stunElapsed, true);
        HitBox hb = this.hitbox;
        batch.draw(frame, hb.x + hb.width / 2.0F - 80.0F, hb.y + hb.height - 20.0F);
    }

    public void initFromMonsterData(
            float x,
            float y,
            DataNode data,
            long hp,
            int gold,
            int damage,
            int hitPoint,
            char monsterType,
            TouchSkillEffect skillEffect,
            ObjectList<Enemy2> enemies,
            ObjectList<Hero> heroes
    ) {
        // data.id picks both the setup passed to setupMonster and the atlas folder and file name.
        this.monsterId = data.id;
        this.setPosition(x, y);
        this.setupMonster(this.monsterId ,heroes);
        this.initFromConfig(data, hp, gold, damage, monsterType);
        this.effect = skillEffect;
        this.targets = enemies;
        this.hitCounter = hitPoint;
        // Every spawn resets the movement, attack and enrage flags, so a reused instance starts
        // walking with Attack-1 next.
        this.state = 'W';
        this.attackVariant = '1';
        this.moveMode = 'W';
        this.isDashing = false;
        this.isEnraged = false;
        this.attackFired = false;
        this.stateTime = 0.0F;
        // Animations are loaded only the first time an instance is initialised; the first "Idle"
        // frame sets the actor's size, which initBounds then uses.
        if (this.attackFrames == null) {
            TextureAtlas atlas = AssetLoader.assets.get("image/monster/boss/" + this.monsterId + "/" + this.monsterId + ".atlas", TextureAtlas.class);
            TextureRegion[] frames = new TextureRegion[10];

            for (int i = 0; i < 10; i++) {
                frames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    this.setBounds(x, y, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                }
            }

            this.attackFrames = new Animation<>(this.frameTime, frames);
            TextureRegion[] walkFrames = new TextureRegion[10];

            for (int i = 0; i < 10; i++) {
                walkFrames[i] = atlas.findRegion("Walk", i);
            }

            this.idleFrames = new Animation<>(this.walkFrameTime, walkFrames);
            TextureRegion[] runFrames = new TextureRegion[8];

            for (int i = 0; i < 8; i++) {
                runFrames[i] = atlas.findRegion("Run", i);
            }

            this.runAnimation = new Animation<>(0.11F, runFrames);
            TextureRegion[] jumpFrames = new TextureRegion[6];

            for (int i = 0; i < 6; i++) {
                jumpFrames[i] = atlas.findRegion("Jump", i);
            }

            this.jumpAnimation = new Animation<>(0.1F, jumpFrames);
            TextureRegion[] attack1Frames = new TextureRegion[10];

            for (int i = 0; i < 10; i++) {
                attack1Frames[i] = atlas.findRegion("Attack-1", i);
            }

            this.deathFrames = new Animation<>(this.frameTime, attack1Frames);
            TextureRegion[] attack2Frames = new TextureRegion[10];

            for (int i = 0; i < 10; i++) {
                attack2Frames[i] = atlas.findRegion("Attack-2", i);
            }

            this.attack2Animation = new Animation<>(this.frameTime, attack2Frames);
            TextureRegion[] deathFrames = new TextureRegion[10];

            for (int i = 0; i < 10; i++) {
                deathFrames[i] = atlas.findRegion("Die", i);
            }

            this.skillFrames = new Animation<>(this.frameTime, deathFrames);
            this.initBounds();
        } else {
            // On reuse, the shapes are only moved; getHitBox re-applies its offset whenever it is
            // called.
            this.hitShape.setPosition(x, y);
            this.hitbox.setPosition(x, y);
        }

        this.initHealthBar(this.getWidth() - 85.0F);
        this.healthBar.setBounds(this.getX() + 40.0F, this.getY() + this.getHeight() + 5.0F, this.getWidth() - 85.0F, 8.0F);
        // The charge bar is created once per instance with range 0–1.5 and step 0.1; its fill
        // width (width − 85) matches the health bar.
        if (this.chargeBar == null) {
            Color color = new Color();
            UiHelper.setBlueTint(color);
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            style.knobBefore = UiHelper.createSolidDrawable((int)this.getWidth() - 85, 8, color);
            style.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            this.chargeBar = new ProgressBar(0.0F, 1.5F, 0.1F, false, style);
        }

        this.chargeBar.setValue(0.0F);
        this.chargeBar.setBounds(this.getX() + 40.0F, this.getY() + this.getHeight() - 5.0F, this.getWidth() - 85.0F, 8.0F);
        this.nextAttackTime = MathUtil.randomFloat(4.0F, 6.0F);
        // The first jump can come after one or two normal Attack-2s; later limits are drawn from
        // 2–3 in draw.
        this.jumpLimit = MathUtil.randomInt(1, 2);
    }

    public void performAttack(Batch batch, float parentAlpha) {
        // The long damage is cast to int. Each branch is the effect of one attack, chosen by
        // attackVariant and isEnraged.
        int currentDamage = (int)this.damage;
        if (this.attackVariant == '2') {
            if (this.isEnraged) {
                StoneBulletEffect bullet = Pools.obtain(StoneBulletEffect.class);
                bullet.launch(this, this.target, this.heroes, this.element);
                UiHelper.mainGroup.addActor(bullet);
                UiHelper.sceneActors.add(bullet);
            } else {
                // Integer math adds half the damage: 30 becomes 45, and 25 becomes 37.
                int boostedDamage = currentDamage + currentDamage * 50 / 100;
                ScreenShake.getInstance().startShake(8.0F, 270.0F, false);
                SoundManager.getInstance().playSoundNow("hit37");
                GolemSkillEffect golemEffect = Pools.obtain(GolemSkillEffect.class);
                // The ground effect and the floating text use fixed x positions (142 and 157) near
                // the left end of the lane, at the boss's row.
                golemEffect.setupAt(142.0F, this.getY() + this.getHeight() / 2.0F - 90.0F, 'Y');
                UiHelper.mainGroup.addActor(golemEffect);
                UiHelper.sceneActors.add(golemEffect);
                UiHelper.playSound(boostedDamage);
            }
        } else {
            SoundManager.getInstance().playSoundNow("launch2");
            UiHelper.showFloatingText(157.0F, this.getY() + this.getHeight() / 2.0F - 90.0F, currentDamage);
        }
    }

    public void updateMovement(float delta) {
        if (!this.canAct()) {
        } else {
            if (this.isMoving) {
                // Each frame moves one step along the unit direction to targetPos; when the
                // remaining distance is within one step, the boss snaps onto the target and stops.
                this.currentPos.set(this.getX(), this.getY());
                this.toTarget.set(this.targetPos).sub(this.currentPos).nor();
                this.step.set(this.toTarget).scl(this.getStepDistance(this.destX));
                this.stepLimit.set(this.step);
                if (this.currentPos.dst(this.targetPos) > this.stepLimit.len()) {
                    this.currentPos.add(this.stepLimit);
                } else {
                    this.currentPos.set(this.targetPos);
                    this.isMoving = false;
                    // In 'M' mode, arrival switches back to 'W' and to idle, and the method
                    // returns before the boundary checks.
                    if (this.moveMode == 'M') {
                        this.moveMode = 'W';
                        this.animTime = 0.0F;
                        this.state = 'I';
                        return;
                    }
                }

                this.setPosition(this.currentPos.x, this.currentPos.y);
                // The && binds before the ||, so the x ≤ 187 stop applies only in 'W' mode, while
                // the y band limits screenRightX and laneY always apply.
                if (this.currentPos.y >= this.screenRightX || this.currentPos.y <= this.laneY || this.currentPos.x <= 187.0F && this.moveMode == 'W') {
                    this.isMoving = false;
                    if (this.isDashing) {
                        this.isDashing = false;
                        this.destX = this.homeX;
                        ScreenShake.getInstance().startShake(10.0F, 300.0F, false);
                        long currentDamage = this.damage;
                        // Adding 100% doubles the damage: 40 becomes 80. The cast narrows the long
                        // result to int.
                        int boostedDamage = (int)(currentDamage + currentDamage * 100L / 100L);
                        this.animTime = 0.0F;
                        this.state = 'I';
                        SoundManager.getInstance().playSoundQueued("explosion2", 1.2F);
                        UiHelper.showFloatingText(157.0F, this.getY() + this.getHeight() / 2.0F - 90.0F, boostedDamage);
                        this.explosionArea.setPosition(this.getX() - 30.0F, this.getY() + 15.0F);

                        for (int i = 0; i < this.heroes.size; i++) {
                            Hero hero = this.heroes.get(i);
                            // Heroes of kind 'T' or 'B' are skipped. Every other hero whose
                            // refreshed hitbox overlaps the area gets startRetain(3.0F).
                            if (hero.heroKind != 'T' && hero.heroKind != 'B') {
                                hero.updateHitBoxPosition();
                                if (this.explosionArea.overlaps(hero.hitbox)) {
                                    hero.startRetain(3.0F);
                                }
                            }
                        }

                        this.explosionArea.setPosition(0.0F, 0.0F);
                    } else if (this.moveMode == 'W' && this.currentPos.x <= 187.0F) {
                        this.animTime = 0.0F;
                        if (this.attackTimer >= this.attackInterval) {
                            this.state = 'A';
                        } else {
                            this.state = 'I';
                        }
                    }
                }
            } else if (this.getX() <= AssetLoader.designWidth + 50) {
                if (this.moveMode == 'M') {
                    this.targetX = 187.0F;
                } else {
                    // A normal walk moves 200–300 units left; 'M' mode aims straight for x = 187.
                    this.targetX = MathUtil.randomFloat(this.getX() - 300.0F, this.getX() - 200.0F);
                }

                // The new row is picked by a coin flip between the band from centerX to
                // screenRightX and the band from laneY to centerX.
                if (MathUtil.randomBool()) {
                    this.targetY = MathUtil.randomInt(this.centerX, this.screenRightX);
                } else {
                    this.targetY = MathUtil.randomInt(this.laneY, this.centerX);
                }

                this.targetPos.set(this.targetX, this.targetY);
                this.isMoving = true;
            }

        }
    }
}
