package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.GolemSkillEffect;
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
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

public class GolemBoss extends Enemy2 {

    // === Animations ===
    private Animation<TextureRegion> attackTwoAnim;

    private Animation<TextureRegion> skillAnim;

    private Animation<TextureRegion> auraAnim;

    // === Movement & position ===
    private Vec2 position = new Vec2();
    private Vec2 velocity = new Vec2();
    private Vec2 moveStep = new Vec2();
    private Vec2 direction = new Vec2();

    private Vec2 targetPos = new Vec2();
    private String bossName = "";
    private float targetX = 0f;
    private float targetY = 0f;
    private boolean moving = false;

    // === Attack logic ===
    private char nextAction = 'W';
    private float nextTimer = 0f;

    private char attackPhase = '1'; // '1' or '2'
    private boolean auraActive = false;

    private float attackTime = 0f;

    public GolemBoss() {
        super();
        // Each construction registers the GolemSkillEffect pool again, so this runs on every new
        // GolemBoss rather than once per class.
        Pools.register(GolemSkillEffect.class, new ObjectPool<GolemSkillEffect>(1, 3) {
            @Override
            protected GolemSkillEffect newObject() {
                UiHelper.log("GolemSkill newObject()!!");
                return new GolemSkillEffect();
            }
        });
    }

    @Override
    public HitBox updateHitBox() {
        // The 40/20 offset matches the bottom-left corner of the polygon built in initBounds, so
        // the hitbox and the hit shape start at the same point.
        hitbox.setPosition(getX() + 40, getY() + 20);
        return hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (canAct()) {
            // Trigger invulnerability after delay
            timer += delta;
            // Charge cycle: timer counts up to nextTimer, then the charge bar starts. The bar is
            // skipped while a charge or the aura is already running.
            if (timer >= nextTimer) {
                if (!statusActive && !invulnerable) {
                    statusActive = true;
                    // The next wait is re-rolled here, between 6 and 7.5 seconds, so the aura
                    // never fires on a fixed rhythm.
                    nextTimer = MathUtil.randomFloat(6, 7.5f);
                    if (statusIcon.getStage() == null) {
                        Group stage = UiHelper.mainGroup;
                        if (stage != null) {
                            stage.addActor(statusIcon);
                        }
                    }
                    // The animate duration is dropped to 0 so the bar snaps back to empty instead
                    // of sliding down from its last value. It is then restored for smooth filling.
                    statusIcon.setAnimateDuration(0);
                    statusIcon.setValue(0);
                    statusIcon.setAnimateDuration(0.1f);
                    statusIcon.setVisible(true);
                    statusTimer = 0;
                    invulnerableTimer = 0f;
                }
            }

            if (statusActive && !dead) {
                // Holding timer at 0 while charging keeps the cycle from starting again before
                // this charge ends.
                timer = 0;
                statusTimer += delta;
                statusIcon.setPosition(getX() + 25, getY() + getHeight() - 60);
                statusIcon.setValue(statusTimer);
                // The bar's maximum is 4 (see the ProgressBar built in spawn), so a charge takes 4
                // seconds of delta before the aura turns on.
                if (statusTimer >= statusIcon.getMaxValue()) {
                    invulnerable = true;
                    statusActive = false;
                    statusIcon.setVisible(false);
                }
            }
        }

        // === Movement and AI ===
        if (side == 'E') {
            chaseTarget();
        }

        switch (state) {
        case 'W': {
            if (side != 'E') {
                updateAi(timer);
            }

            if (side == 'E') {
                // Horizontal flip: with a negative width drawn from the right edge, the frame
                // mirrors in place without moving the actor.
                batch.draw(walkAnim.getKeyFrame(stateTime, true), facingRight ? getX() + getWidth() : getX(), getY(),
                        facingRight ? (-getWidth()) : getWidth(), getHeight());
            } else if (!UiHelper.damageTextDisabled) {
                batch.draw(walkAnim.getKeyFrame(stateTime, true), getX(), getY(), getWidth(), getHeight());
            }
            break;
        }

        case 'I': {
            if (canAct()) {
                idleTimer += delta;
            }

            if (side == 'E') {
                batch.draw(idleAnim.getKeyFrame(stateTime, true), facingRight ? getX() + getWidth() : getX(), getY(),
                        facingRight ? (-getWidth()) : getWidth(), getHeight());
            } else if (!UiHelper.damageTextDisabled) {
                batch.draw(idleAnim.getKeyFrame(stateTime, true), getX(), getY(), getWidth(), getHeight());
            }

            if (isPastLine() && side != 'E') {
                stateTime = 0f;
                state = 'W';
            } else {
                // The pause between attacks is getSlowedSpeed() seconds of idleTimer, which only
                // grows while canAct() holds.
                if (idleTimer >= getSlowedSpeed()) {
                    stateTime = 0f;
                    walking = false;
                    attacking = true;
                    if (side != 'E') {
                        state = 'A';
                    }
                }
            }
            break;
        }
        case 'A': {
            idleTimer = 0f;
            // The two attacks alternate. Phase '1' is the plain hit, and phase '2' is the big hit
            // that also starts the skill effect.
            if (attackPhase == '1') {
                if (side == 'E') {
                    batch.draw(attackAnim.getKeyFrame(stateTime), facingRight ? getX() + getWidth() : getX(), getY(),
                            facingRight ? (-getWidth()) : getWidth(), getHeight());
                } else if (!UiHelper.damageTextDisabled) {
                    batch.draw(attackAnim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
                }

                // Damage lands only when the swing animation ends, not when it starts.
                if (attackAnim.isAnimationFinished(stateTime)) {
                    dealDamage(batch, parentAlpha);
                    attackPhase = '2';
                    stateTime = 0f;
                    attackTime = 0f;
                    if (side == 'E') {
                        state = 'I';
                    } else {
                        if (isPastLine()) {
                            state = 'W';
                        } else {
                            state = 'I';
                        }
                    }
                }
            } else {
                // The skill effect starts at key frame 4 of the second attack, once per swing,
                // because auraActive stays true until the skill animation finishes.
                if (attackTwoAnim.getKeyFrameIndex(stateTime) >= 4 && !auraActive) {
                    auraActive = true;
                }

                if (side == 'E') {
                    batch.draw(attackTwoAnim.getKeyFrame(stateTime), facingRight ? getX() + getWidth() : getX(), getY(),
                            facingRight ? (-getWidth()) : getWidth(), getHeight());
                } else if (!UiHelper.damageTextDisabled) {
                    batch.draw(attackTwoAnim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
                }

                if (attackTwoAnim.isAnimationFinished(stateTime)) {
                    dealDamage(batch, parentAlpha);
                    attackPhase = '1';
                    stateTime = 0f;
                    if (side == 'E') {
                        state = 'I';
                    } else {
                        // nextAction 'M' makes updateAi walk straight to x = 187 and then rest in
                        // idle, instead of picking a random point.
                        state = 'W';
                        nextAction = 'M';
                    }
                }
            }
            break;
        }
        case 'D': {
            if (!frozen) {
                // frozen acts as a one-shot latch, so the death sound plays once, not every frame
                // of the die animation.
                frozen = true;
                SoundManager.getInstance().playSoundNowAt("die2", 0.9f);
            }
            if (statusIcon.isVisible()) {
                statusIcon.setVisible(false);
            }

            if (!dieAnim.isAnimationFinished(stateTime)) {
                if (side == 'E') {
                    batch.draw(dieAnim.getKeyFrame(stateTime), facingRight ? getX() + getWidth() : getX(), getY(),
                            facingRight ? (-getWidth()) : getWidth(), getHeight());
                } else if (!UiHelper.damageTextDisabled) {
                    batch.draw(dieAnim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
                }

            } else {
                // Removal comes after the die animation has fully played, so the last frame is
                // shown before the actor leaves the stage.
                super.collectTreasure(batch, parentAlpha);
                complete = true;
                remove();
            }
            break;
        }
        default: {
            // any other state: play the first attack frames, then hold on frame 4
            if (attackAnim.getKeyFrameIndex(stateTime) <= 4) {
                if (!UiHelper.damageTextDisabled) {
                    batch.draw(attackAnim.getKeyFrame(stateTime, true), getX(), getY(), getWidth(), getHeight());
                }
            } else if (!UiHelper.damageTextDisabled) {
                batch.draw(attackAnim.getKeyFrames()[4], getX(), getY(), getWidth(), getHeight());
            }
            break;
        }
        }

        // draw skill areas
        if (invulnerable) { // First draw
            if (!UiHelper.tutorialDone) {
                invulnerableTimer += delta;
            }
            if (!facingRight) {
                batch.draw(auraAnim.getKeyFrame(invulnerableTimer, true), getX() - 30, getY() - 65, 260,
                        260);
            } else {
                batch.draw(auraAnim.getKeyFrame(invulnerableTimer, true), getX() - 10, getY() - 65, 260,
                        260);
            }

            // The aura lasts until invulnerableTimer reaches 10. Resetting timer then restarts the
            // count toward nextTimer.
            if (invulnerableTimer >= 10f) {
                timer = 0f;
                invulnerable = false;
            }
        }

        // draw skill areas
        if (auraActive) {
            attackTime += delta;
            if (!facingRight) {
                // The skill sprite sits in front of the golem on whichever side it faces: 105 px
                // left of x, or 80 px inside the right edge.
                batch.draw(skillAnim.getKeyFrame(attackTime), getX() - 105, getY() + 5);
            } else {
                batch.draw(skillAnim.getKeyFrame(attackTime), getX() + getWidth() - 80, getY() + 5);
            }

            // stop once the skill animation has played
            if (skillAnim.isAnimationFinished(attackTime)) {
                auraActive = false;
            }
        }

        HitBox hb = hitbox;
        drawIceEffect(batch, parentAlpha, hb.x + hb.width / 2f - 31f, hb.y + hb.height / 2f - 37f);
    }

    @Override
    public boolean overlapsShape(Polygon rect) {
        // The polygon vertices are local to (0,0), so the shape must be moved to the actor's
        // current origin before every overlap test.
        hitShape.setPosition(getX(), getY());
        updateHitBox();

        return Intersector.overlaps(hitShape, rect);
    }

    @Override
    public void initBounds() {
        // Define local polygon ONCE, relative to (0,0)
        float[] localVertices = { 40, 20, // bottom-left
                getWidth() - 60, 20, // bottom-right
                getWidth() - 60, getHeight() - 80, // top-right
                40, getHeight() - 80 // top-left
        };
        hitShape = new Polygon(localVertices);

        // The hitbox uses the same insets as the polygon. For a 260×260 frame it is 160×160 at
        // (x+40, y+20).
        float confirmX = getX() + 40;
        float confirmY = getY() + 20;
        float confirmWidth = getWidth() - 100;
        float confirmHeight = getHeight() - 100;
        hitbox = new HitBox(confirmX, confirmY, confirmWidth, confirmHeight);

    }

    @Override
    public void updateHealthBarPosition() {
        healthBar.setPosition(getX() + 25, getY() + getHeight() - 50);
    }

    @Override
    public void drawWeaponEffect(Batch batch, float parentAlpha) {
        if (!UiHelper.damageTextDisabled) {
            TextureRegion keyframe = weaponAnimation.getKeyFrame(stunElapsed, true);
            HitBox hb = hitbox;
            float x = hb.x + hb.width / 2f - 55f;
            float y = hb.y + hb.height - 15f;
            batch.draw(keyframe, x, y);
        }
    }

    public void spawn(float x, float y, DataNode setting, long starttime, int lv, int s, int startRound, char side,
            TouchSkillEffect effect, ObjectList<Enemy2> targets2, ObjectList<Hero> targets3) {
        bossName = setting.name;
        setPosition(x, y);
        super.setupMonster(bossName, targets3);
        super.initFromConfig(setting, starttime, lv, s, side);
        this.effect = effect;
        this.targets = targets2;
        this.hitCounter = startRound;

        state = 'W';
        attackPhase = '1';
        nextAction = 'W';
        auraActive = false;
        attackTime = 0f;
        timer = 0f;

        // All three golem variants currently get the same 70 percent damage reduction.
        if (getName().equals("golem1")) {
            damageReductionPercent = 70;
        } else if (getName().equals("golem2")) {
            damageReductionPercent = 70;
        } else if (getName().equals("golem3")) {
            damageReductionPercent = 70;
        }

        // Atlases and animations load only on the first spawn. A reused instance keeps them and
        // just moves its shapes to the new position.
        if (this.idleAnim == null) {
            // Load Idle
            TextureAtlas atlas = AssetLoader.assets.get("image/monster/boss/" + bossName + "/" + bossName + ".atlas",
                    TextureAtlas.class);

            TextureRegion[] idleFrames = new TextureRegion[12];
            for (int i = 0; i < 12; i++) {
                idleFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    // The size of the first idle frame sets the actor bounds. initBounds and the
                    // health bar read getWidth()/getHeight(), so this must run before them.
                    setBounds(x, y, idleFrames[i].getRegionWidth(), idleFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<TextureRegion>(frameDuration, idleFrames);

            // Load Walking
            TextureRegion[] walkFrames = new TextureRegion[12];
            for (int i = 0; i < 12; i++)
                walkFrames[i] = atlas.findRegion("Walk", i);
            walkAnim = new Animation<TextureRegion>(walkFrameDuration, walkFrames);

            // Load Attack
            TextureRegion[] attackFrames = new TextureRegion[8];
            for (int i = 0; i < 8; i++)
                attackFrames[i] = atlas.findRegion("Attack-1", i);
            // Frame times are shortened by 0.03 and 0.02 so the attacks play faster than idle and
            // walk. frameDuration must therefore stay above 0.03.
            attackAnim = new Animation<TextureRegion>(frameDuration - 0.03f, attackFrames);

            TextureRegion[] attackTwoFrames = new TextureRegion[8];
            for (int i = 0; i < 8; i++)
                attackTwoFrames[i] = atlas.findRegion("Attack-2", i);
            attackTwoAnim = new Animation<TextureRegion>(frameDuration - 0.02f, attackTwoFrames);

            // Load Die
            TextureRegion[] dieFrames = new TextureRegion[12];
            for (int i = 0; i < 12; i++)
                dieFrames[i] = atlas.findRegion("Die", i);
            dieAnim = new Animation<TextureRegion>(frameDuration, dieFrames);

            // skill aura
            frameDuration = 0.08f;
            TextureRegion[] aura = new TextureRegion[16];
            TextureAtlas animationSheet = AssetLoader.assets.get("image/effect/monster/golemSkill_aura.atlas",
                    TextureAtlas.class);
            for (int i = 0; i < 16; i++) {
                // Aura regions are numbered from 1, so index i + 1 is looked up.
                aura[i] = animationSheet.findRegion("a", i + 1);
            }
            auraAnim = new Animation<TextureRegion>(frameDuration, aura);

            // skill boss
            frameDuration = 0.05f;
            TextureRegion[] skillFrames = new TextureRegion[11];
            Texture skillSheet = AssetLoader.assets.get("image/effect/monster/golemSkill1.png", Texture.class);
            // The skill sheet is one row of 11 equal-width frames. A sheet width that is not a
            // multiple of 11 loses the remainder.
            TextureRegion[][] skillTmp = TextureRegion.split(skillSheet, skillSheet.getWidth() / 11,
                    skillSheet.getHeight());
            for (int i = 0, index = 0; i < 11; i++, index++) {
                skillFrames[index] = skillTmp[0][i];
            }
            skillAnim = new Animation<TextureRegion>(frameDuration, skillFrames);

            initBounds();
        } else {
            hitShape.setPosition(x, y);
            hitbox.setPosition(x, y);
        }

        initHealthBar(getWidth() - 70);
        healthBar.setBounds(getX() + 25, getY() + getHeight() - 50, getWidth() - 70, 8);

        if (side == 'E') {
            attacking = true;
            // The compound assignment lowers baseDefense itself by a third, for example 300 to
            // 200. The reduction compounds if the same instance spawns again on side 'E'.
            defense = (baseDefense -= baseDefense / 3f);
            nextTimer = MathUtil.randomBetween(4, 5);
        } else {
            nextTimer = MathUtil.randomFloat(6, 7.5f);
        }

        // charge bar shown before the invulnerability aura
        if (statusIcon == null) {
            Color copy = new Color();
            UiHelper.setBlueTint(copy);
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            style.knobBefore = UiHelper.createSolidDrawable((int) getWidth() - 70, 8, copy);
            style.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            // The bar runs from 0 to 4 in steps of 0.1, and its maximum sets the 4-second charge.
            statusIcon = new ProgressBar(0, 4, 0.1f, false, style);
        }
        statusIcon.setValue(0);
        statusIcon.setBounds(getX() + 25, getY() + getHeight() - 60, getWidth() - 70, 8);
    }

    public void dealDamage(Batch batch, float parentAlpha) {
        int base = (int) damage;
        if (attackPhase == '2') { // Big attack
            // The big hit is 160 percent of base, with integer rounding down. For example, base 50
            // gives 50 + 30 = 80, and base 33 gives 33 + 19 = 52.
            int boost = base + (base * 60) / 100;
            ScreenShake.getInstance().startShake(8f, 290, false);
            SoundManager.getInstance().playSoundNow("hit37");
            if (side == 'E') {
                Hero target = this.target;
                if (target != null && !target.dead) {
                    target.takeDamage(boost);
                }
            } else {
                UiHelper.playSound(boost);
            }
        } else {
            SoundManager.getInstance().playSoundNow("launch2");
            if (side == 'E') {
                Hero target = this.target;
                if (target != null && !target.dead) {
                    target.takeDamage(base);
                }
            } else {
                UiHelper
                        .showFloatingText(157f, getY() + getHeight() / 2 - 90, base);
            }
        }
    }

    /**
     * Walks toward a randomly chosen target position ahead on the map.
     */
    public void updateAi(float delta) {
        if (!canAct()) {
            return;
        }

        if (moving) {
            // Update position using vector math
            position.set(getX(), getY());
            direction.set(targetPos).sub(position).nor(); // get direction
            velocity.set(direction).scl(getStepDistance(super.speed)); // scale to speed

            // Local step vector for this frame
            moveStep.set(velocity);

            // When the remaining distance is within one step, the golem snaps onto the target
            // instead of overshooting and jittering around it.
            if (position.dst(targetPos) > moveStep.len()) {
                position.add(moveStep);
            } else {
                position.set(targetPos);
                moving = false;
                // after the second attack, rest in idle once the target is reached
                if (nextAction == 'M') {
                    nextAction = 'W';
                    stateTime = 0f;
                    state = 'I';
                    return;
                }
            }

            setPosition(position.x, position.y);

            // stop walking when leaving the lane bounds or reaching the attack line
            if (position.y >= screenRightX || position.y <= laneY || (position.x <= (187) && nextAction == 'W')) {
                moving = false;
                if (nextAction == 'W' && position.x <= (187)) {
                    stateTime = 0f;
                    state = 'A';
                }
            }

        } else {
            // A new target is picked only once the golem is within designWidth + 50, so off-screen
            // golems wait instead of wandering.
            if (getX() <= (AssetLoader.designWidth + 50)) {
                // Reset next target
                if (nextAction == 'M') { // move up to the attack line
                    targetX = (187);
                } else {
                    // Each normal leg moves 200 to 300 px to the left.
                    targetX = MathUtil.randomFloat(getX() - 300, getX() - 200);
                }
                // Either half of the lane is chosen with equal chance, so the vertical position
                // spreads across the whole band.
                if (MathUtil.randomBoolean()) {
                    targetY = MathUtil.randomBetween(centerX, screenRightX);
                } else {
                    targetY = MathUtil.randomBetween(laneY, centerX);
                }
                targetPos.set(targetX, targetY);
                moving = true;
            }
        }
    }
}
