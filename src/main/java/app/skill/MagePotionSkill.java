/*
 * Throwable mage potion with two modes, chosen by the flag given to launch. In homing mode a large
 * looping sprite flies straight along a fixed angle and damages each enemy it touches once,
 * tracked in hitTargets. In the other mode a small spinning icon flies until it touches its first
 * target, deals direct damage and switches to an explosion phase. That phase applies a speed
 * debuff once to every enemy in explosionBox and finishes when the explosion animation ends. The
 * hit and triggered flags carry the phase between draw calls.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import graphics.Texture;
import util.HitBox;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

public class MagePotionSkill extends SkillActor {

    ObjectList<Enemy2> hitTargets = new ObjectList<>();
    /**
     * Selects the flight mode for the current launch; draw branches on it every frame.
     */
    private boolean homing = false;
    /**
     * Spin value for the thrown icon; reset to 0 at launch and lowered by 10 each unpaused frame.
     */
    float spin = 0;
    public HitBox explosionBox;
    private Sprite icon;
    private Animation<TextureRegion> explosionAnim;

    public MagePotionSkill() {
        icon = new Sprite(UiHelper.getAtlas("weapon").I(
                "buffMagePotion"));
        explosionBox = new HitBox();

        this.setOrigin(1);

        frameDuration = 0.1f;
        TextureRegion[] frames = new TextureRegion[16];
        Texture t = AssetLoader.assets.get("image/effect/buffMageSkill.png", Texture.class);
        // Cuts the sheet into a 4 × 4 grid and stores the cells row by row, giving the 16 looping
        // frames used in homing mode.
        TextureRegion[][] tmp1 = TextureRegion.split(t, t.getWidth() / 4, t.getHeight() / 4);
        int index = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                frames[index++] = tmp1[i][j];
            }
        }
        frameDuration = 0.06f;
        anim = new Animation<>(0.06f, frames);
        explosionBox.setSize(80, 80);

        frameDuration = 0.06f;

        TextureRegion[] frame2 = new TextureRegion[8];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/buffMageExplosion.atlas",
                TextureAtlas.class);
        for (int t1 = 0; t1 < 8; t1++) {
            frame2[t1] = atlas.I("appear" + (t1 + 1));
        }
        // frameDuration is 0.06 here, so the 8 explosion frames last 0.48 s, which sets how long
        // the explosion phase runs.
        explosionAnim = new Animation<>(frameDuration, frame2);
    }

    public void launch(Hero hero, ObjectList<Enemy2> targets2, Vec2 location, boolean homing1) {
        super.start(hero, targets2, location);

        homing = homing1;
        // Both flags must be cleared for reuse: hit marks that the direct hit happened, triggered
        // that the explosion damage has been applied.
        triggered = false;
        hit = false;
        if (homing) {
            hitTargets.clear();
            // Homing mode flies 1.2 slower than the hero speed value, while the thrown icon uses
            // it unchanged.
            speed = hero.speed -1.2f;
            this.setSize(180, 150);
            // Scales damage by hero.ranking as a percent: baseDamage 1000 with ranking 80 becomes
            // 800.
            baseDamage = baseDamage * hero.ranking / 100;
            this.setPosition(hero.getX() + hero.getWidth() / 2 - 20, hero.getY() - 55);

            float x = this.getX() + this.getOriginX();
            float y = this.getY() + this.getOriginY();
            direction.set(location.x - x, location.y - y);
            this.setRotation(direction.angle() - 360);
            // Heading from the actor's left edge at mid-height to the target point; it stays fixed
            // for the whole flight, so the shot travels in a straight line.
            angle = MathUtil.angleOf(location.y - (this.getY() + this.getHeight() / 2),
                    location.x - this.getX());
            hitArea.set(getX(), getY(), 80, 80);
            SoundManager.getInstance().playSoundNow("launch10");
        } else {
            speed = hero.speed;
            this.setSize(28, 56);

            this.setOrigin(1);
            this.setPosition(hero.getX() + hero.getWidth() / 2 + 10, hero.getY());
            // A 40 × 40 area for the small icon against 80 × 80 for the homing sprite.
            hitArea.set(getX(), getY(), 40, 40);
            float x = this.getX() + this.getOriginX();
            float y = this.getY() + this.getOriginY();
            direction.set(location.x - x, location.y - y);
            direction.angle();
            angle = MathUtil.angleOf(location.y - (this.getY() + this.getHeight() / 2),
                    location.x - this.getX());
            this.setRotation(0);
            spin = 0;
            SoundManager.getInstance().playSoundNow("launch1");
        }
    }

    @Override
    public void draw(Batch batch, float dt) {
        super.draw(batch, dt);

        if (homing) {
            if (!UiHelper.isIdle) {
                batch.draw(anim.getKeyFrame(stateTime, true),
                        getX(), getY());
            }
            // While paused the frame is still drawn but movement and hits are skipped.
            if (UiHelper.isPause) {
                return;
            }
            float x = getX();
            float y = getY();

            x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
            y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
            setPosition(x, y);
            // The hit area trails the sprite by an offset of (50, 40) rather than sitting at its
            // corner.
            hitArea.setPosition(50 + x, 40 + y);

            removeIfOffScreen(x, y);
            if (targets != null) {

                for (int i = 0; i < targets.size; i++) {
                    Enemy2 target = (Enemy2) targets.get(i);
                    if (UiHelper.isTargetable(target) &&
                            hitArea.overlaps(target.getBounds())) {
                        // Identity check against hitTargets lets the shot pass through enemies
                        // while damaging each only once per launch.
                        if (!hitTargets.contains(target, true)) {
                            hitTargets.add(target);
                            dealDamage(target);
                        }
                    }
                }
            }
        } else {
            if (!hit) {
                if (!UiHelper.isIdle) {
                    batch.draw(icon, getX(), getY(),
                            getOriginX(), getOriginY(),
                            getWidth(), getHeight(),
                            getScaleX(), getScaleY(),
                            getRotation());
                }
                if (UiHelper.isPause) {
                    return;
                }
                icon.R(spin);
                setRotation(icon.E());
                // Runs only on unpaused frames, so the spin stops while paused.
                spin -= 10;
                float x = this.getX();
                float y = this.getY();
                x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
                y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
                setPosition(x, y);
                hitArea.setPosition(x,y);
                removeIfOffScreen(x, y);

                // Only the first overlapping target takes the direct hit; break stops the loop,
                // and hit then switches the next frames to the explosion.
                for (int i = 0; i < targets.size; i++) {
                    Enemy2 target = (Enemy2) targets.get(i);
                    if (UiHelper.isTargetable(target) &&
                            target.getBounds().overlaps(hitArea)) {
                        dealDamage(target);
                        // The blast area is placed at the impact point, offset (25, −10) from the
                        // actor.
                        explosionBox.setPosition(getX() + 25, getY() - 10);
                        hit = true;
                        // Restarting stateTime makes the explosion animation start from its first
                        // frame.
                        stateTime = 0;
                        break;
                    }
                }
                return;
            } else {
                if (!UiHelper.isIdle) {
                    batch.draw(explosionAnim.getKeyFrame(stateTime),
                            getX() - 5f, getY() - 35, 140, 141);
                }
                if (UiHelper.isPause) {
                    return;
                }

                // the explosion damages everything in its area once
                if (!triggered) {
                    // Set before the loop, so the area damage is applied on the first unpaused
                    // explosion frame only, even while the animation keeps playing.
                    triggered = true;
                    for (int i = 0; i < targets.size; i++) {
                        Enemy2 target = (Enemy2) targets.get(i);
                        if (UiHelper.isTargetable(target) &&
                                target.getBounds().overlaps(explosionBox) &&
                                !target.paused) {
                            // Worked example: baseDamage 1000 gives 700; a boss with
                            // bossDamageBonus 20 adds 140 for 840; a crit with critBonus 50 adds
                            // 420 for 1260.
                            long strength = baseDamage * 70 / 100;
                            if (target.monsterType == 'B' && bossDamageBonus > 0){
                                    strength += ((bossDamageBonus * strength) / 100);
                            }
                            boolean critHit = UiHelper.rollChance(critChance/10f);
                            if (critHit) {
                                strength += ((critBonus * strength) / 100);
                            }
                            target.applySpeedDebuff(hero.getName(), strength, critHit,
                                    0.6f);
                        }
                    }
                }

                // Ends the skill once all 8 explosion frames have played.
                if (explosionAnim.isAnimationFinished(stateTime)) {
                    finish();
                }
            }
        }

    }
}
