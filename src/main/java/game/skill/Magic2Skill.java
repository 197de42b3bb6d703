/*
 * Area magic hero skill that runs its whole attack inside draw rather than in updateAttack. While
 * aiming it centres a 150 by 150 range box on the first targetable enemy and then plays a touch
 * animation. Once that reaches frame 8, an explosion animation starts, and on explosion frame 5
 * each targetable enemy overlapping the box is hit once. When the explosion finishes, the hero
 * returns to idle. Both animations advance only while the game is not paused.
 */
package game.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.monster.Enemy2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.n_2;

import core2.Time;

import game.audio.SoundManager;
import game.hero.skill.Hero;

import util.HitBox;

import util2.ObjectList;

public class Magic2Skill extends Hero {
    private Animation<n_2> explosionAnimation;
    /**
     * Seconds into the touch animation for the current attack; reset whenever a target is picked.
     */
    float touchTime = 0.0f;
    private Animation<n_2> touchAnimation;
    /**
     * Set after the single damage pass, so later frames of the same explosion do not hit again.
     */
    boolean exploded = false;
    private float explosionTime = 0.0f;

    public Magic2Skill() {
        this.element = 'T';
        this.ranged = true;
    }

    /**
     * Left empty because draw drives the touch timing, the explosion timing and the damage.
     */
    @Override
    public void updateAttack(Batch batch, float delta) {
    }

    @Override
    public void initHero(float x, float y, String name, ObjectList<Enemy2> targets) {
        this.targets = targets;
        this.ranged = true;
        this.exploded = false;
        this.attackFired = false;
        loadIdleAnimation(x, y, name);
        setOrigin(1);
        this.state = 'I';
        this.damage = 1400;
    }

    @Override
    public void loadStatsFromRecord(String name, QueryResult q) {
        super.loadStatsFromRecord(name, q);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        n_2[] frames = new n_2[22];
        TextureAtlas explosionAtlas = AssetLoader.assets.get("image/effect/tower/magic2Skill.atlas", TextureAtlas.class);
        for (int i = 0; i < 22; i++) {
            frames[i] = explosionAtlas.I("energy" + i);
        }
        // 22 frames at 0.04 s make the explosion last 0.88 s; damage lands at frame 5, about 0.2 s
        // in.
        this.explosionAnimation = new Animation<>(0.04f, frames);
        this.frameTime = 0.035f;
        n_2[] touchframes = new n_2[22];
        TextureAtlas skillAtlas = AssetLoader.assets.get("image/effect/other/touchSkill.atlas", TextureAtlas.class);
        for (int i2 = 0; i2 < 22; i2++) {
            touchframes[i2] = skillAtlas.I("energy" + i2);
        }
        // The touch animation uses frameTime 0.035 s, so its 22 frames last 0.77 s. The explosion
        // starts at touch frame 8, about 0.28 s in.
        this.touchAnimation = new Animation<>(this.frameTime, touchframes);
        // The box size matches the 75 offset used in draw, which centres the box on the enemy.
        this.rangeBox.setSize(150.0f, 150.0f);
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        if (this.aiming && !this.attackFired && !this.attacking && this.targets != null && this.targets.size > 0 && !UiHelper.isPause) {
            onSeek();
            for (int i = 0; i < this.targets.size; i++) {
                Enemy2 enemy = (Enemy2) this.targets.get(i);
                if (UiHelper.isTargetable(enemy)) {
                    this.aiming = false;
                    this.attackFired = true;
                    this.exploded = false;
                    this.attacking = true;
                    this.touchTime = 0.0f;
                    this.explosionTime = 0.0f;
                    this.elapsedTime = 0.0f;
                    this.stateTime = 0.0f;
                    HitBox box = enemy.getBounds();
                    // Subtracting 75, half of the 150 box, centres the range box on the enemy. For
                    // example, a centre at 300,200 puts the box at 225,125.
                    setDestination((box.x + (box.width / 2.0f)) - 75.0f, (box.y + (box.height / 2.0f)) - 75.0f);
                    break;
                }
            }
        }
        if (this.attackFired && this.attacking) {
            // elapsedTime is held at zero for the whole attack.
            this.elapsedTime = 0.0f;
            if (!UiHelper.isPause) {
                // Animation time advances only while isPause is false, so the effect freezes
                // otherwise.
                this.touchTime += Time.DeltaTimer.getDelta();
            }
            if (!this.touchAnimation.isAnimationFinished(this.touchTime) && !UiHelper.isIdle) {
                batch.draw(this.touchAnimation.getKeyFrame(this.touchTime), getX() - 39.0f, getY() - 35.0f);
            }
            int touchFrame = this.touchAnimation.getKeyFrameIndex(this.touchTime);
            // Until the touch animation reaches frame 8, the explosion neither advances nor draws.
            if (touchFrame < 8) {
                return;
            }
            if (!UiHelper.isPause) {
                this.explosionTime += Time.DeltaTimer.getDelta();
            }
            if (!this.explosionAnimation.isAnimationFinished(this.explosionTime)) {
                if (!UiHelper.isIdle) {
                    batch.draw(this.explosionAnimation.getKeyFrame(this.explosionTime), this.rangeBox.x - 150.0f, this.rangeBox.y);
                }
                int explosionFrame = this.explosionAnimation.getKeyFrameIndex(this.explosionTime);
                // The exploded flag limits damage to a single pass over the targets per attack.
                if (!this.exploded && explosionFrame >= 5) {
                    this.exploded = true;
                    for (int i2 = 0; i2 < this.targets.size; i2++) {
                        Enemy2 target = (Enemy2) this.targets.get(i2);
                        if (UiHelper.isTargetable(target) && this.rangeBox.overlaps(target.getBounds())) {
                            target.attackUnit(this, target.monsterType);
                        }
                    }
                    return;
                }
                return;
            }
            // Reached only after the explosion animation has finished.
            resetToIdle();
        }
    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        this.rangeBox.setPosition(x, y);
        SoundManager.getInstance().playSoundNow("magic2");
    }
}
