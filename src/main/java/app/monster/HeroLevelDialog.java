/*
 * Drives a ground enemy whose draw method also updates it. In state 'W' it walks left until
 * isPastLine turns false, then alternates between an attack animation in state 'A' and a timed
 * wait in state 'I'. Each attack lands at frame 6, shaking the screen and showing attackPower as
 * floating text, and state 'D' plays the death frames, collects treasure and removes the actor.
 * reset6 must run first, as it builds the animations, hit shapes and health bar that draw uses.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;

public class HeroLevelDialog extends Enemy2 {
    /**
     * Invulnerability overlay, created the first time it is needed and then reused.
     */
    private Animation<TextureRegion> skillAnimation;

    @Override
    public HitBox getHitBox() {
        // Moves the shared hitbox to the actor position, offset 30 right and 10 up, before
        // returning it.
        hitbox.setPosition(getX() + 30, getY() + 10);
        return hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        switch (state) {
            case 'W':
                updateAttack();
                batch.draw(idleFrames.getFrame(stateTime, true), getX() + 22, getY() - 8);
                break;

            case 'A':
                effectTimer = 0;
                batch.draw(deathFrames.getFrame(stateTime), getX() - 15, getY() - 9);
                // Frame 6 is the hit frame; attacking, set by spawnEffect and cleared when the 'I'
                // wait ends, keeps it to one hit per attack.
                if (deathFrames.getFrameIndex(stateTime) >= 6) {
                    if (!attacking) {
                        spawnEffect(batch, parentAlpha);
                    }

                }
                if (deathFrames.isFinished(stateTime)) {
                    stateTime = 0;
                    // After an attack the actor walks again if isPastLine holds, and otherwise
                    // waits in 'I' before attacking again.
                    if (isPastLine()) {
                        state = 'W';
                    } else {
                        state = 'I';
                    }
                }
                break;
            case 'I':
                // The wait only advances while canAct holds, so it grows longer by however long
                // the actor cannot act.
                if (canAct()) {
                    effectTimer += deltaTime;
                }
                // attackFrames holds the idle cycle from skull3/idle.atlas, looped during the
                // wait.
                batch.draw(attackFrames.getFrame(stateTime, true), getX(), getY() - 5);
                if (effectTimer >= effectDuration) {
                    stateTime = 0;
                    attacking = false;
                    state = 'A';
                }
                break;
            case 'D':
                // 'D' plays the 16-frame death animation once, then collects treasure, marks the
                // actor complete and detaches it.
                if (!skillFrames.isFinished(stateTime)) {
                    batch.draw(skillFrames.getFrame(stateTime), getX(), getY() - 10);
                } else {
                    super.collectTreasure(batch, parentAlpha);
                    isComplete = true;
                    this.remove();
                }
                break;
        }
        drawIceEffect(batch, parentAlpha, hitbox.x + hitbox.width / 2 - 30, hitbox.y + hitbox.height / 2 - 35);
        updateInvulnerable();
        if (invulnerable) {

            if (skillAnimation == null) {
                TextureRegion[] frames = new TextureRegion[10];
                final TextureAtlas headAtlas = AssetLoader.assets.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < 10; i++) {
                    frames[i] = headAtlas.findRegion("appear", i + 1);
                }

                skillAnimation = new Animation<TextureRegion>(0.13f, frames);
            }
            final TextureRegion frame = skillAnimation.getFrame(invulnerableTimer, true);

            batch.draw(frame, hitbox.x + hitbox.width / 2 - 65, hitbox.y + hitbox.height / 2 - 70);
        }
    }

    @Override
    public boolean isPastX(float x) {
        // The argument is ignored and the check always uses x 217.
        return super.isPastX(217);
    }

    @Override
    public boolean overlapsShape(Polygon polygon) {
        // hitShape holds local coordinates, so it is moved to the actor position, and getHitBox
        // keeps the rectangle hitbox in step.
        hitShape.setPosition(getX(), getY());
        getHitBox();
        return Intersector.overlaps(hitShape, polygon);
    }

    @Override
    public void initBounds() {

        // Quad (30,10), (90,10), (90,90), (30,90) matches the 60 by 80 hitbox offset from the
        // actor origin.
        hitShape = new Polygon(new float[]{30, 10, 30 + 60, 10, 30 + 60, 80 + 10, 30, 80 + 10});
        hitbox = new HitBox(getX() + 30, getY() + 10, 60, 80);
    }

    @Override
    public void positionHealthBar() {
        // The bar sits 30 above the hitbox and shifts 10 to the right while waiting in 'I'.
        if (state == 'I') {
            healthBar.setPosition(hitbox.x + 5, hitbox.y + hitbox.height + 30);
        } else {
            healthBar.setPosition(hitbox.x - 5, hitbox.y + hitbox.height + 30);
        }
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        final TextureRegion frame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
        batch.draw(frame, hitbox.x + hitbox.width / 2 - 65, hitbox.y - 25
        );
    }

    /**
     * Reinitialises the actor for reuse, with attackInterval set to 0 and boundaryX left at 0
     * unless mode is 'B'.
     */
    public void reset6(float x, float y, DataNode node,
                       long atk, int crystalAmount,
                       int attackInterval, int staminaValue,
                       char statusFlag, TouchSkillEffect tersk,
                       ObjectList<Enemy2> targets,
                       ObjectList<Hero> abilities
    ) {
        setName(node.name);
        setPosition(x, y);
        setupMonster(node.name, abilities);
        final long attack = atk;
        initFromConfig(node, attack, crystalAmount, attackInterval, statusFlag);
        this.hitCounter = staminaValue;
        this.boundaryX = 0;
        this.attacking = false;
        this.state = 'W';
        this.effect = tersk;
        this.targets = targets;
        attackCount = 0;
        this.attackInterval = 0;
        // A non-null attackFrames marks a reused actor, so atlases are read and animations are
        // built only once.
        if (this.attackFrames == null) {
            setBounds(x, y, 112, 121);
            TextureRegion[] frames;
            TextureAtlas atlas;
            frames = new TextureRegion[8];
            atlas = AssetLoader.assets.get("image/monster/skulls/skull3/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; i++) {
                frames[i] = atlas.findRegion("Rider_idle", i);
            }
            this.attackFrames = new Animation<TextureRegion>(attackFrameDuration, frames);


            frames = new TextureRegion[8];
            atlas = AssetLoader.assets.get("image/monster/skulls/skull3/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; i++) {
                frames[i] = atlas.findRegion("Rider_run", i);
            }
            this.idleFrames = new Animation<TextureRegion>(walkFrameDuration, frames);


            frames = new TextureRegion[12];
            atlas = AssetLoader.assets.get("image/monster/skulls/skull3/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                frames[i] = atlas.findRegion("Rider_attack", i);
            }
            this.deathFrames = new Animation<TextureRegion>(attackFrameDuration, frames);


            frames = new TextureRegion[16];
            atlas = AssetLoader.assets.get("image/monster/skulls/skull3/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) {
                frames[i] = atlas.findRegion(
                        "Rider_Death"
                        , i);
            }
            skillFrames = new Animation<TextureRegion>(0.06f, frames);
            initBounds();
        }
        // In mode 'B', boundaryX lies between designWidth / 2 + 100 and designWidth / 2 + 350, for
        // example 740 to 990 with a design width of 1280.
        if (mode == 'B') {
            final int designWidth = AssetLoader.designWidth;
            boundaryX = MathUtil.randomRange(designWidth / 2 + 100, designWidth / 2 + 350);
        }
        initHealthBar(100);
        final float viewHeight = 8;
        float maxValue = 100;
        // The bar is drawn 70 wide, 0.7 of the 100 passed to initHealthBar.
        healthBar.setBounds(getX(), getY() + 150, maxValue * 0.7f, viewHeight);
    }

    /**
     * Applies one hit. It sets attacking so the frame-6 check does not repeat, shakes the screen,
     * and passes attackPower to UiHelper.showFloatingText at x 182 and 15 above the actor's y.
     * batch and parentAlpha are unused.
     */
    public void spawnEffect(Batch batch, float parentAlpha) {
        attacking = true;
        ScreenShake.getInstance().startShake(6, 250, true);
        UiHelper.showFloatingText(182, getY() + 15, (int) attackPower);
    }

    /**
     * Walks left by moveSpeed × deltaTime while isPastLine holds; once it does not, switches to
     * state 'A' with stateTime reset so the attack starts at its first frame. Does nothing while
     * canAct is false.
     */
    public void updateAttack() {
        if (!canAct()) return;
        if (isPastLine()) {
            setX(getX() - moveSpeed * deltaTime);
        } else {
            state = 'A';
            stateTime = 0;
        }
    }
}
