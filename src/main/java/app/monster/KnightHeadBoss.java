package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.WeaponLaunchEffect;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import game.audio.Animation;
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

/**
 * Boss enemy that alternates between timed attack cycles and a flying summon phase driven by a
 * single-character state: 'W' walk/fly, 'I' idle, 'A' attack, 'S' summon, 'D' dying.
 */
public class KnightHeadBoss extends Enemy2 {
    public KnightHeadBoss() {
        // Registers the pool that the summon phase draws launch effects from; a pool created here
        // exists before any 'S' state can call Pools.obtain for this type.
        Pools.register(WeaponLaunchEffect.class, new ObjectPool<WeaponLaunchEffect>(1, 5) {
            @Override
            protected WeaponLaunchEffect newObject() {
                UiHelper.log("KnightHeadSkill newObject()!!");
                return new WeaponLaunchEffect();
            }
        });
    }

    @Override
    public HitBox updateHitBox() {
        // Keeps the hit box inset 50 right and 10 up from the actor origin, matching the offsets
        // used when initBounds creates it.
        hitbox.setPosition(getX() + 50.0F, getY() + 10.0F);
        return hitbox;
    }



    private Vec2 position = new Vec2();
    private Vec2 direction = new Vec2();
    private Vec2 step = new Vec2();
    private Vec2 offset = new Vec2();
    private Vec2 moveTarget = new Vec2();
    private String skinName = "";
    private float targetX = 0;
    private float targetY = 0;
    private boolean moving = false;
    /**
     * 'M' means the next completed flight ends in the idle state; 'W' is the resting value that
     * updateFlight resets it to.
     */
    private char pendingAction = 'W';
    private Animation<n_2> summonAnimation;
    private float summonTime = 0.0F;
    /**
     * Number of attacks before the status bar starts; initialize picks 2 or 3, and later cycles
     * pick 4 or 5.
     */
    private int attacksPerCycle = 0;
    private int attacksDone = 0;
    /**
     * Counts launch effects fired in the current summon, from 0 to 5; each stage fires once.
     */
    private int summonStage = 0;
    private float chargeTimer = 0.0F;
    private Animation<n_2> appearAnimation;
    private int effectCount = 0;
    private float effectTime = 0.0F;

    /**
     * Counts attacks finished in a cycle; every second one sends the boss flying to x 187 before
     * attacking again.
     */
    private int idleCount = 0;
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The status bar fills once per frame while the boss can act; the ProgressBar runs from 0
        // to 2, so the summon begins after about 2 seconds of accumulated delta.
        if (canAct() && this.statusActive) {
            this.statusTimer += this.delta;
            this.statusIcon.setPosition(this.getX() + 35, this.getY() + this.getHeight() - 35.0F);
            this.statusIcon.setValue(this.statusTimer);
            // Status bar full: fly to a new spot and start summoning.
            if (this.statusTimer >= this.statusIcon.getMaxValue()) {
                this.statusActive = false;
                this.statusIcon.setVisible(false);
                timer = 0.0F;
                // The 'R' state is overwritten by 'S' further down in the same block before
                // anything reads it.
                state = 'R';
                stateTime = 0.0F;
                // The flight target is 330 to 370 ahead in x, and in y between 125 and 45 below
                // the middle of the design height.
                this.targetX = this.getX() + MathUtil.randomRange(330, 370);
                int mid = AssetLoader.designHeight / 2;
                this.targetY = MathUtil.randomRange(mid - 125, mid - 45);
                moveTarget.set(targetX, targetY);
                moving = true;
                aimX=homeX+142;
                // The boss stays invulnerable, with 90 percent damage reduction, until the summon
                // animation finishes and clears invulnerable again.
                invulnerable = true;
                damageReductionPercent=90;

                state = 'S';
                chargeTimer = 0.0F;
                summonTime = 0.0F;
                summonStage = 0;
                effectTime = 0.0F;
                effectCount = 0;
            }
        }

        switch (state) {
            case 'A':
                timer = 0.0F;
                if(skinName.equals("knightHead1")) {
                    if (!UiHelper.damageTextDisabled) {
                        batch.draw(deathFrames.getKeyFrame(stateTime), this.getX() - 3.5F, this.getY() - 4.0F, this.getWidth() + 7.0F, this.getHeight() + 8.0F);
                    }
                }else{
                    if (!UiHelper.damageTextDisabled) {
                        batch.draw(deathFrames.getKeyFrame(stateTime), this.getX() - 2.5F, this.getY() - 3.5F, this.getWidth() + 6.0F, this.getHeight() + 7.0F);
                    }
                }
                // The shockwave is fired once per swing, on key frame 6 or later; the attacking
                // flag stops later frames of the same swing from firing it again.
                if (deathFrames.getKeyFrameIndex(stateTime) >= 6&&!attacking) {
                    attacking=true;
                    this.fireShockwave(batch, parentAlpha);
                }

                if (deathFrames.isAnimationFinished(stateTime)) {
                    attacking = false;
                    stateTime = 0.0F;
                    state = 'I';
                    ++attacksDone;
                    // When the cycle is complete, the status bar is shown and reset; the summon
                    // then starts from the top of draw once the bar fills.
                    if (attacksDone >= this.attacksPerCycle) {
                        idleCount = 0;
                        this.attacksDone = 0;
                        this.attacksPerCycle = MathUtil.randomRange(4, 5);
                        this.statusActive = true;
                        // Adds the bar to the UI group only the first time, because it may already
                        // be on a stage from an earlier cycle.
                        if (this.statusIcon.getStage() == null && UiHelper.mainGroup != null) {
                            UiHelper.mainGroup.addActor(this.statusIcon);
                        }

                        // Animation duration is zeroed so the reset to 0 is immediate rather than
                        // animated back down, then restored for smooth filling.
                        this.statusIcon.setAnimateDuration(0.0F);
                        this.statusIcon.setValue(0.0F);
                        this.statusIcon.setAnimateDuration(0.1F);
                        this.statusIcon.setVisible(true);
                        this.statusTimer = 0.0F;
                    } else {
                        ++idleCount;
                        if(idleCount==2){
                            idleCount = 0;
                            state = 'W';
                            pendingAction = 'M';
                            // Returns before drawing the ice effect for this frame; the 'M' flight
                            // is handled by updateFlight in the 'W' state.
                            return;
                        }

                    }
                }
                break;
            case 'D':
                if (!frozen) {
                    // frozen is used as a once-only latch so the death sound plays only on the
                    // first dying frame.
                    frozen = true;
                    SoundManager.getInstance().playSoundNowAt("die2", 0.5F);
                }

                if (this.statusIcon.isVisible()) {
                    this.statusIcon.setVisible(false);
                }

                if (!skillFrames.isAnimationFinished(stateTime)) {
                    if (!UiHelper.damageTextDisabled) {
                        batch.draw(skillFrames.getKeyFrame(stateTime), this.getX() - 60.0F, this.getY() - 20.0F);
                    }
                } else {
                    // Once the death animation ends, treasure is collected and the actor is
                    // removed; complete marks the boss as finished.
                    super.collectTreasure(batch, parentAlpha);
                    complete = true;
                    this.remove();
                }

                break;
            case 'I':
                if (canAct()) {
                    timer += delta;
                }
                if (!UiHelper.damageTextDisabled) {
                    batch.draw(attackFrames.getKeyFrame(stateTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
                // Reaching the line takes priority over attacking, which sends the boss back to
                // flight.
                if (this.isPastLine()) {
                    stateTime = 0.0F;
                    state = 'W';
                } else if (timer >= this.getSlowedSpeed()) {
                    stateTime = 0.0F;
                    state = 'A';
                }
                break;
            case 'S':
                // Summon timers advance only when tutorialDone is false, so otherwise the summon
                // neither fires effects nor ends.
                if (!UiHelper.tutorialDone) {
                    chargeTimer += delta;

                    summonTime += delta;
                }

                // Fires one launch effect every 0.33 s with indices 0 to 4; at most one stage
                // advances per frame because chargeTimer is reset.
                if (chargeTimer >= 0.33F && summonStage == 0) {
                    chargeTimer = 0.0F;
                    summonStage=1;
                    WeaponLaunchEffect launchEffect = Pools.obtain(WeaponLaunchEffect.class);
                    launchEffect.launch(this, 0);
                    UiHelper.mainGroup.addActor(launchEffect);
                    UiHelper.sceneActors.add(launchEffect);
                } else if (chargeTimer >= 0.33F && summonStage == 1) {
                    chargeTimer = 0.0F;
                    summonStage=2;
                    WeaponLaunchEffect launchEffect = Pools.obtain(WeaponLaunchEffect.class);
                    launchEffect.launch(this, 1);
                    UiHelper.mainGroup.addActor(launchEffect);
                    UiHelper.sceneActors.add(launchEffect);
                } else if (chargeTimer >= 0.33F && summonStage == 2) {
                    chargeTimer = 0.0F;
                    summonStage=3;
                    WeaponLaunchEffect launchEffect = Pools.obtain(WeaponLaunchEffect.class);
                    launchEffect.launch(this, 2);
                    UiHelper.mainGroup.addActor(launchEffect);
                    UiHelper.sceneActors.add(launchEffect);
                }else if (chargeTimer >= 0.33F && summonStage == 3) {
                    chargeTimer = 0.0F;
                    summonStage=4;
                    WeaponLaunchEffect launchEffect = Pools.obtain(WeaponLaunchEffect.class);
                    launchEffect.launch(this, 3);
                    UiHelper.mainGroup.addActor(launchEffect);
                    UiHelper.sceneActors.add(launchEffect);
                }else if (chargeTimer >= 0.33F && summonStage == 4) {
                    chargeTimer = 0.0F;
                    summonStage=5;
                    WeaponLaunchEffect launchEffect = Pools.obtain(WeaponLaunchEffect.class);
                    launchEffect.launch(this, 4);
                    UiHelper.mainGroup.addActor(launchEffect);
                    UiHelper.sceneActors.add(launchEffect);
                }

                this.updateFlight(this.flightSpeed);
                if (!UiHelper.damageTextDisabled) {
                    batch.draw(summonAnimation.getKeyFrame(summonTime), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }

                this.effectTime += delta;
                // The appear effect plays once more after its first run: effectCount lets the
                // timer reset only once.
                if (!this.appearAnimation.isAnimationFinished(this.effectTime)) {
                    if (!UiHelper.damageTextDisabled) {
                        batch.draw(this.appearAnimation.getKeyFrame(this.effectTime), this.getX() + 5.0F, this.getY());
                    }
                } else if (this.effectCount <= 0) {
                    this.effectTime = 0.0F;
                    ++this.effectCount;
                }

                // The summon animation has 9 frames of 0.34 s, so the phase lasts about 3.06 s
                // before returning to flight with the aim reset to homeX.
                if (this.summonAnimation.isAnimationFinished(this.summonTime)) {
                    this.invulnerable = false;
                    this.aimX=homeX;
                    this.state = 'W';
                    this.stateTime = 0.0F;
                }

                break;
            case 'W':
                this.updateFlight(this.flightSpeed);
                if (!UiHelper.damageTextDisabled) {
                    batch.draw(idleFrames.getKeyFrame(stateTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
                break;
            default:
                if (!UiHelper.damageTextDisabled) {
                    batch.draw(attackFrames.getKeyFrame(stateTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
        }


        this.drawIceEffect(batch, parentAlpha, this.getX() + this.getWidth() / 2.0F - 31.0F, this.getY() + this.getHeight() / 2.0F - 57.0F);
    }

    @Override
    public boolean overlapsShape(Polygon shape) {
        // Moves the polygon to the actor, then refreshes the hit box so both collision shapes
        // agree in the same call.
        hitShape.setPosition(getX(), getY());
        updateHitBox();
        return Intersector.overlaps(hitShape, shape);
    }

    @Override
    public void initBounds() {
        // Polygon in local coordinates, inset 50 on each side, 20 from the bottom and 50 from the
        // top; the hit box uses a bottom inset of 10 instead.
        float[] vertices = new float[]{50.0F, 20.0F, this.getWidth() - 50.0F, 20.0F, this.getWidth() - 50.0F, this.getHeight() - 50.0F, 50.0F, this.getHeight() - 50.0F};
        this.hitShape = new Polygon(vertices);
        float hx = this.getX() + 50.0F;
        float hy = this.getY() + 10.0F;
        float hw = this.getWidth() - 100.0F;
        float hh = this.getHeight() - 60.0F;
        this.hitbox = new HitBox(hx, hy, hw, hh);
    }

    @Override
    public void updateHealthBarPosition() {
        this.healthBar.setPosition(this.getX() + 35.0F, this.getY() + this.getHeight() - 25.0F);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        if (!UiHelper.damageTextDisabled) {
            batch.draw(this.poisonHitAnimation.getKeyFrame(this.poisonElapsed, true), this.getX() + this.getWidth() / 2.0F - 70.0F, this.getY() - 5.0F);
        }

    }

    @Override
    public void drawWeaponEffect(Batch batch, float parentAlpha) {
        if (!UiHelper.damageTextDisabled) {
            n_2 frame = this.weaponAnimation.getKeyFrame(this.stunElapsed, true);
            HitBox box = this.hitbox;
            batch.draw(frame, box.x + box.width / 2.0F - 60.0F, box.y + box.height - 20.0F);
        }

    }

    public void initialize(float spawnX, float spawnY, DataNode data, long hp, int speed, int level, int stage, char damageType, TouchSkillEffect skillEffect, ObjectList<Enemy2> bossList, ObjectList<Hero> playerList) {
        this.skinName = data.skinName;
        this.setPosition(spawnX, spawnY);
        this.setupMonster(this.skinName, playerList);
        this.initFromConfig(data, hp, speed, level, damageType);
        this.effect = skillEffect;
        this.targets = bossList;
        // stage is stored in hitCounter as is.
        this.hitCounter = stage;
        this.state = 'W';
        this.effectCount = 0;
        this.effectTime = 0.0F;
        this.invulnerable = false;
        this.statusActive = false;
        this.attacksPerCycle = MathUtil.randomRange(2, 3);
        this.attacksDone = 0;
        this.summonStage = 0;
        this.chargeTimer = 0.0F;
        this.idleCount = 0;
        this.summonTime = 0.0F;
        // Animations are built only on the first initialize; pooled reuse keeps them and just
        // moves the collision shapes.
        if (this.attackFrames == null) {
            n_2[] idleFrameRegions = new n_2[11];
            TextureAtlas idleAtlas = AssetLoader.assets.R("image/monster/boss/" + this.skinName + "/idle.atlas", TextureAtlas.class);

            int i;
            for(i = 0; i < 11; ++i) {
                idleFrameRegions[i] = idleAtlas.O("BlueKnight_entity_000_Idle", i);
                if (i == 0) {
                    // The actor size comes from the first idle frame, so every later offset
                    // depends on that frame's size.
                    this.setBounds(spawnX, spawnY, idleFrameRegions[i].c(), idleFrameRegions[i].b());
                }
            }

            // Field names do not match their content: attackFrames holds idle frames, idleFrames
            // holds walk frames, deathFrames holds the attack and skillFrames holds the death.
            this.attackFrames = new Animation<>(this.frameTime, idleFrameRegions);
            n_2[] walkFrameRegions = new n_2[10];
            TextureAtlas walkAtlas = AssetLoader.assets.R("image/monster/boss/" + this.skinName + "/walk.atlas", TextureAtlas.class);

            for(i = 0; i < 10; ++i) {
                walkFrameRegions[i] = walkAtlas.O("BlueKnight_entity_000_walk", i);
            }

            this.idleFrames = new Animation<>(this.walkFrameTime, walkFrameRegions);
            n_2[] shockwaveFrameRegions = new n_2[10];
            TextureAtlas atlas = AssetLoader.assets.R("image/monster/boss/" + this.skinName + "/attack.atlas", TextureAtlas.class);

            for(i = 0; i < 10; ++i) {
                shockwaveFrameRegions[i] = atlas.O("BlueKnight_entity_000_basic attack 1", i);
            }

            this.deathFrames = new Animation<>(this.frameTime, shockwaveFrameRegions);
            n_2[] dieFrameRegions = new n_2[9];
            TextureAtlas dieAtlas = AssetLoader.assets.R("image/monster/boss/" + this.skinName + "/die.atlas", TextureAtlas.class);

            for(i = 0; i < 9; ++i) {
                dieFrameRegions[i] = dieAtlas.O("BlueKnight_entity_000_dead front", i);
            }

            this.skillFrames = new Animation<>(0.095F, dieFrameRegions);
            n_2[] summonFrameRegions = new n_2[9];
            TextureAtlas summonAtlas = AssetLoader.assets.R("image/monster/boss/" + this.skinName + "/summon.atlas", TextureAtlas.class);

            for(i = 0; i < 9; ++i) {
                summonFrameRegions[i] = summonAtlas.O("BlueKnight_entity_000_summon_000", i);
            }

            this.summonAnimation = new Animation<>(0.34F, summonFrameRegions);
            n_2[] appearFrameRegions = new n_2[10];
            TextureAtlas appearAtlas = AssetLoader.assets.R("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);

            for(i = 0; i < 10; ++i) {
                // Appear region indices start at 1, so this loop reads indices 1 to 10.
                appearFrameRegions[i] = appearAtlas.O("appear", i + 1);
            }

            this.appearAnimation = new Animation<>(0.13F, appearFrameRegions);
            this.initBounds();
        } else {
            this.hitShape.setPosition(spawnX, spawnY);
            this.hitbox.setPosition(spawnX, spawnY);
        }

        this.initHealthBar(this.getWidth() - 85.0F);
        this.healthBar.setBounds(this.getX() + 35.0F, this.getY() + this.getHeight() + 5.0F, this.getWidth() - 80.0F, 8.0F);
        if (this.statusIcon == null) {
            Color blue = new Color();
            UiHelper.setBlueTint(blue);
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            style.knobBefore = UiHelper.createSolidDrawable((int)this.getWidth() - 80, 8, blue);
            style.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            // The bar range is 0 to 2 with step 0.1; draw feeds it seconds of accumulated delta.
            this.statusIcon = new ProgressBar(0.0F, 2.0F, 0.1F, false, style);
        }

        this.statusIcon.setValue(0.0F);
        this.statusIcon.setBounds(this.getX() + 35.0F, this.getY() + this.getHeight() - 5.0F, this.getWidth() - 80.0F, 8.0F);
    }

    public void fireShockwave(Batch batch, float parentAlpha) {
        int damage =(int) this.attackDamage;
        SoundManager.getInstance().playSoundNow("launch2");
        // The floating text is placed at the fixed x 157, not at the boss.
        UiHelper.showFloatingText(157, this.getY() + this.getHeight() / 2.0F - 90.0F,damage);
    }

    public void updateFlight(float speed) {
        if(!canAct()){
            return;
        }
        if (this.moving) {
            this.position.set(this.getX(), this.getY());
            // Step length comes from getStepDistance(aimX); once the remaining distance is no
            // longer than one step, the boss snaps to the target to avoid overshooting.
            offset.set(moveTarget).sub(this.position).normalize();
            direction.set(offset).scl(this.getStepDistance(aimX));
            this.step.set(this.direction);
            if (this.position.dst(moveTarget) > this.step.len()) {
                this.position.add(this.step);
            } else {
                this.position.set(moveTarget);
                this.moving = false;
                if (this.pendingAction == 'M') {
                    this.pendingAction = 'W';
                    this.stateTime = 0.0F;
                    this.state = 'I';
                    return;
                }
            }

            this.setPosition(this.position.x, this.position.y);
            // Here the y position is compared with screenRightX and laneY as its limits; the
            // summon flight is exempt, so it always reaches its target.
            if (this.state != 'S' && (this.position.y >= screenRightX || this.position.y <= laneY || this.position.x <= 187.0F && this.pendingAction == 'W')) {
                this.moving = false;
                if (this.pendingAction == 'W' && this.position.x <= 187.0F) {
                    this.stateTime = 0.0F;
                    this.state = 'I';
                }
            }
        } else if (this.state != 'S') {
            // Pending 'M' flies to x 187; otherwise the boss moves 250 to 350 left, with y chosen
            // at random from either half between laneY and screenRightX.
            if (this.pendingAction == 'M') {
                this.targetX = 187.0F;
            } else {
                this.targetX = MathUtil.randomFloat(this.getX() - 350.0F, this.getX() - 250.0F);
            }

            if (MathUtil.randomBoolean()) {
                this.targetY = MathUtil.randomRange(centerX, screenRightX);
            } else {
                this.targetY = MathUtil.randomRange(laneY, centerX);
            }

            moveTarget.set(this.targetX, this.targetY);
            this.moving = true;
        }

    }
}
