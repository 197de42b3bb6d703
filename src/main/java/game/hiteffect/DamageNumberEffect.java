/*
 * Shows a floating damage number over an enemy, optionally with one of four hit animations. show
 * reads the anchor actor's hit box, picks the animation style from the kind, sets the label text
 * and color, and aims the label at a point a little above, with a random sideways drift. act keeps
 * the actor pinned to the hit box with an offset for each style. draw plays the chosen animation
 * and moves the label along the stored angle. With UiHelper.notificationsEnabled set, the effect
 * ends with its animation; otherwise only the label is drawn, and the effect ends when the label
 * reaches its target point.
 */
package game.hiteffect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import game.hero.skill.SkillActorState;
import util.Easing;
import util.MathUtil;
import util.Vec2;

public class DamageNumberEffect
        extends SkillActor
{
    /**
     * Built lazily on the first blood-style draw: five frames at 0.08 s, lasting 0.4 s.
     */
    public Animation<TextureRegion> bloodFrames;
    Label damageLabel;
    /**
     * The point the label drifts toward; angle4 holds the direction from the label's start to it.
     */
    Vec2 trajectory;
    float angle4;
    char kind;
    /**
     * Selects the animation and the offsets: 4 for blood, otherwise a value from
     * MathUtil.randomInt(1, 3) for splash, flash or spark.
     */
    public int anchor;
    public Animation<TextureRegion> flashFrames;
    public Animation<TextureRegion> sparkFrames;
    
    public DamageNumberEffect() {
        this.damageLabel = null;
        this.trajectory = new Vec2();
        this.angle4 = 0.0f;
        this.kind = 65;
        this.anchor = 0;
        // Here frameDuration only carries each animation's frame time; it is left at 0.03.
        this.frameDuration = 0.065f;
        TextureRegion[] aframes = new TextureRegion[5];
        TextureAtlas aatlas = AssetLoader.assets.get("image/effect/hit/hit-m1.atlas", TextureAtlas.class);
        int i = 0;
        while (i < aframes.length) {
            aframes[i] = aatlas.O("splash", i);
            if (i == 0) {
                this.setBounds(0.0f, 0.0f, aframes[i].c(), aframes[i].b());
            }
            ++i;
        }
        // Splash: five frames at 0.065 s, about 0.325 s.
        this.anim = new Animation<TextureRegion>(this.frameDuration, aframes);
        this.frameDuration = 0.06f;
        aframes = new TextureRegion[6];
        aatlas = AssetLoader.assets.get("image/effect/hit/hit-m2.atlas", TextureAtlas.class);
        for (int j = 0; j < aframes.length; ++j) {
            aframes[j] = aatlas.O("ef_11", j);
        }
        // Flash: six frames at 0.06 s, 0.36 s.
        this.flashFrames = new Animation<TextureRegion>(this.frameDuration, aframes);
        this.frameDuration = 0.03f;
        aframes = new TextureRegion[15];
        aatlas = AssetLoader.assets.get("image/effect/hit/hit-m3.atlas", TextureAtlas.class);
        for (int j = 0; j < aframes.length; ++j) {
            aframes[j] = aatlas.O("ef_23", j);
        }
        // Spark: fifteen frames at 0.03 s, 0.45 s.
        this.sparkFrames = new Animation<TextureRegion>(this.frameDuration, aframes);
        (this.damageLabel = new Label("", UiHelper.getDefaultLabelStyle())).setColor(Color.WHITE);
        // Alignment 1 is libGDX's Align.center, so two-line text such as COMBO over the number
        // stays centered.
        this.damageLabel.setAlignment(1);
    }
    
    public void drawLabel(final Batch batch, final float delta) {
        // The label is moved and drawn only while UiHelper.vibrationEnabled is set and it has not
        // come within 1 unit of the trajectory point; once there, it is no longer drawn.
        if (UiHelper.vibrationEnabled && !this.trajectory.isWithin(this.damageLabel.getX(), this.damageLabel.getY(), 1.0f)) {
            float nx = this.damageLabel.getX();
            float ny = this.damageLabel.getY();
            // The label only moves while isPause is false, 1.75 units per frame along angle4.
            if (!UiHelper.isPause) {
                nx += MathUtil.cos(this.angle4) * 1.75f;
                ny += MathUtil.sin(this.angle4) * 1.75f;
            }
            this.damageLabel.setPosition(nx, ny);
            this.damageLabel.draw(batch, delta);
            // Scale eases from 1 toward 1.03 over the first 0.4 s of stateTime; any eased value
            // above 1.03 is skipped, so the label keeps the last scale it was given.
            final float tension = Math.min(1.0f, this.stateTime / 0.4f);
            final float popScale = Easing.easeOutBack.apply(1.0f, 1.03f, tension);
            if (popScale <= 1.03f) {
                this.damageLabel.setFontScale(popScale);
            }
        }
    }
    
    public void show(final SkillActorState anchorActor, final char _kind, final long number, final boolean critical, final boolean isCombo, final Color c) {
        // With no anchor there is nothing to follow, so the effect marks itself finished and
        // leaves the stage at once.
        if (anchorActor == null) {
            this.finished = true;
            this.remove();
            return;
        }
        // Holds the anchor's own hit box object, so act reads its current position each frame.
        this.hitArea = anchorActor.hitbox;
        this.finished = false;
        if (_kind == 'R') {
            this.anchor = MathUtil.randomInt(1, 3);
        }
        else {
            this.anchor = 4;
        }
        // Combo takes precedence over critical. Combo uses the given color with a COMBO line,
        // critical is yellow with a CRITICAL line, and otherwise the plain number is shown in c,
        // or in white when c is null.
        if (isCombo) {
            this.damageLabel.setColor(c);
            this.damageLabel.setText("COMBO\n" + number);
        }
        else if (critical) {
            this.damageLabel.setColor(Color.YELLOW);
            this.damageLabel.setText("CRITICAL\n" + number);
        }
        else {
            if (c != null) {
                this.damageLabel.setColor(c);
            }
            else {
                this.damageLabel.setColor(Color.WHITE);
            }
            this.damageLabel.setText(Long.toString(number));
        }
        // The label starts centered horizontally, 20 above the top of the hit box.
        this.damageLabel.setPosition(this.hitArea.getX() + this.hitArea.getWidth() / 2.0f, this.hitArea.getY() + this.hitArea.getHeight() + 20.0f);
        // Drift target: a random sideways shift in [-27, 27) and 35 up. A shift of 0 aims straight
        // up and takes about 20 steps of 1.75; a shift of 27 is about 44 units away, about 26
        // steps.
        final float randomizeOffset = (MathUtil.random.nextFloat() - 0.5f) * 54.0f;
        this.trajectory.set(this.damageLabel.getX() + randomizeOffset, this.damageLabel.getY() + 35.0f);
        this.damageLabel.setFontScale(1.0f);
        this.angle4 = MathUtil.atan2(this.trajectory.y - this.damageLabel.getY(), this.trajectory.x - this.damageLabel.getX());
    }
    
    @Override
    public void act(final float delta) {
        super.act(delta);
        if (this.finished) {
            return;
        }
        // Without a hit box from show there is nothing to follow.
        if (this.hitArea == null) {
            return;
        }
        // Each style places the actor around the hit box center. For example, a 60 by 80 box at
        // (100, 200) has center (130, 240), and anchor 4 puts the actor at (90, 175).
        if (this.anchor == 1) {
            this.setPosition(this.hitArea.getX() + this.hitArea.getWidth() / 2.0f - 75.0f, this.hitArea.getY() + this.hitArea.getHeight() / 2.0f - 70.0f);
        }
        else if (this.anchor == 2) {
            this.setPosition(this.hitArea.getX() + this.hitArea.getWidth() / 2.0f - 65.0f, this.hitArea.getY() + this.hitArea.getHeight() / 2.0f - 65.0f);
        }
        else if (this.anchor == 3) {
            this.setPosition(this.hitArea.getX() + this.hitArea.getWidth() / 2.0f - 75.0f, this.hitArea.getY() + this.hitArea.getHeight() / 2.0f - 62.0f);
        }
        else if (this.anchor == 4) {
            this.setPosition(this.hitArea.getX() + this.hitArea.getWidth() / 2.0f - 40.0f, this.hitArea.getY() + this.hitArea.getHeight() / 2.0f - 65.0f);
        }
    }
    
    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        super.draw(batch, parentAlpha);
        // With notifications on, the effect's lifetime follows the chosen animation, so the label
        // may stop before it reaches its target point.
        if (UiHelper.notificationsEnabled) {
            if (this.anchor == 1) {
                if (!this.anim.isAnimationFinished(this.stateTime)) {
                    final TextureRegion frame = this.anim.getKeyFrame(this.stateTime);
                    batch.draw(frame, this.getX(), this.getY());
                    this.drawLabel(batch, parentAlpha);
                }
                else {
                    this.finished = true;
                    this.remove();
                }
            }
            else if (this.anchor == 2) {
                if (!this.flashFrames.isAnimationFinished(this.stateTime)) {
                    final TextureRegion exFrame = this.flashFrames.getKeyFrame(this.stateTime);
                    batch.draw(exFrame, this.getX() + 5.0f, this.getY() + 5.0f);
                    this.drawLabel(batch, parentAlpha);
                }
                else {
                    this.finished = true;
                    this.remove();
                }
            }
            else if (this.anchor == 3) {
                if (!this.sparkFrames.isAnimationFinished(this.stateTime)) {
                    final TextureRegion exFrame = this.sparkFrames.getKeyFrame(this.stateTime);
                    batch.draw(exFrame, this.getX(), this.getY() + 2.0f);
                    this.drawLabel(batch, parentAlpha);
                }
                else {
                    this.finished = true;
                    this.remove();
                }
            }
            else if (this.anchor == 4) {
                // Blood uses indices 1 to 5 of blood_05, fetched only the first time it is needed.
                if (this.bloodFrames == null) {
                    final TextureRegion[] aframes = new TextureRegion[5];
                    final TextureAtlas aatlas = AssetLoader.assets.get("image/effect/hit/hit-m4.atlas", TextureAtlas.class);
                    for (int i = 0; i < aframes.length; ++i) {
                        aframes[i] = aatlas.O("blood_05", i + 1);
                    }
                    this.bloodFrames = new Animation<TextureRegion>(0.08f, aframes);
                }
                if (!this.bloodFrames.isAnimationFinished(this.stateTime)) {
                    final TextureRegion frame = this.bloodFrames.getKeyFrame(this.stateTime);
                    if (UiHelper.notificationsEnabled) {
                        batch.draw(frame, this.getX() + 5.0f, this.getY() + 5.0f);
                    }
                    this.drawLabel(batch, parentAlpha);
                }
                else {
                    this.finished = true;
                    this.remove();
                }
            }
        }
        else if (!this.trajectory.isWithin(this.damageLabel.getX(), this.damageLabel.getY(), 1.0f)) {
            float nx = this.damageLabel.getX();
            float ny = this.damageLabel.getY();
            if (!UiHelper.isPause) {
                nx += MathUtil.cos(this.angle4) * 1.75f;
                ny += MathUtil.sin(this.angle4) * 1.75f;
            }
            this.damageLabel.setPosition(nx, ny);
            this.damageLabel.draw(batch, parentAlpha);
            final float tension = Math.min(1.0f, this.stateTime / 0.4f);
            final float popScale = Easing.easeOutBack.apply(1.0f, 1.03f, tension);
            if (popScale <= 1.03f) {
                this.damageLabel.setFontScale(popScale);
            }
        }
        else {
            this.finished = true;
            this.remove();
        }
    }
}
