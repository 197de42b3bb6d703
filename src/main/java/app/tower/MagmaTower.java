/*
 * A magma shot that flies straight toward a target point and stops on the first frame its hit area
 * touches an enemy. It then applies a status effect and plays an impact animation before
 * finishing. A normal shot affects at most one enemy. A big shot uses a larger hit area, affects
 * every overlapping enemy in the trigger frame and plays a different impact animation, loaded on
 * first use. Movement, hit testing and the impact timer all stop while the game is paused.
 */
package app.tower;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

public class MagmaTower extends SkillActor {

    /**
     * Big-shot impact animation, loaded on the first big shot and reused afterwards.
     */
    private Animation<TextureRegion> hitAnimation;
    /**
     * Time since impact; reset on each shot and drives whichever impact animation plays.
     */
    private float stateTime3 = 0;

    public Sprite weaponSprite;
    /**
     * Value passed to applyStatusEffect on a hit; each shot replaces it with its own delay.
     */
    private float hitDelay = 0.5f;
    private Animation<TextureRegion> explosionAnimation;

    boolean bigShot = false;

    public MagmaTower() {
        weaponSprite = new Sprite(UiHelper.getAtlas("weapon").findRegion("magma"));
        // 1 = center alignment
        setOrigin(1);

        setBounds(0, 0, weaponSprite.getWidth(), weaponSprite.getHeight());

        frameDuration = 0.035f;

        TextureRegion frames[] = new TextureRegion[15];

        TextureAtlas ta = AssetLoader.assets.get("image/effect/tower/magmaSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = ta.findRegion("ef_22", i);
        }

        // Normal impact frames are 15 regions at 0.035 s each, 0.525 s in all.
        explosionAnimation = new Animation<TextureRegion>(frameDuration, frames);

        hitArea.setSize(25, 22);
    }

    public void shootMagma(float x, float y, Hero hero, ObjectList<Enemy2> targets, Vec2 v, float delay, boolean bigShot) {
        super.start(hero, targets, v);
        this.hitDelay = delay;

        // Scaled as a percentage of hero.ranking; a ranking of 100 leaves damage unchanged.
        damage = (damage * hero.ranking / 100);

        this.bigShot = bigShot;

        setPosition(x, y);

        if (bigShot) {
            hitArea.setSize(55, 55);

            if (hitAnimation == null) {
                TextureRegion frames[] = new TextureRegion[9];

                TextureAtlas ta = AssetLoader.assets.get("image/effect/tower/magmaSkill1.atlas", TextureAtlas.class);

                for (int i = 0; i < frames.length; i++) {
                    frames[i] = ta.findRegion("shotgun_hit", i);
                }

                // Nine frames at 0.065 s each, 0.585 s in all.
                hitAnimation = new Animation<TextureRegion>(0.065f, frames);

            }

        } else {
            // This restores the small area, because an earlier big shot on this instance may have
            // enlarged it.
            hitArea.setSize(25, 22);
        }

        float v2OriginX = getX() + getOriginX();
        float v2OriginY = getY() + getOriginY();

        direction.set(v.x - v2OriginX, v.y - v2OriginY);
        setRotation(direction.angle() - 360);

        // The heading is measured from the actor's lower-left corner, while the rotation above
        // uses the centered origin.
        angle = MathUtil.atan2(v.y - this.getY(), v.x - this.getX());

        this.speed = hero.speed;

        triggered = false;
        stateTime3 = 0;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (finished) {
            return;
        }

        if (!triggered && !UiHelper.isIdle) {
            // The sprite is drawn 52 px right of the actor, with the origin moved back by 52 so
            // that it still turns about the centered origin. It stops being drawn once the shot
            // triggers.
            batch.draw(weaponSprite, getX() + 52, getY(), getOriginX() - 52, getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        }

        if (UiHelper.isPause) {
            return;
        }

        // The off-screen check runs before the move, so it uses the previous frame's position.
        removeIfOffScreen(getX(), getY());

        if (targets != null) {
            if (!triggered) {
                float x = getX();
                float y = getY();

                x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
                y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);

                setPosition(x, y);

                if (bigShot) {
                    // Hit area offsets differ by shot type: big shots sit at +25, 0 and normal
                    // shots at +30, +10.
                    hitArea.setPosition(getX() + 25, getY());
                } else {
                    hitArea.setPosition(getX() + 30, getY() + 10);
                }

                for (int i = 0; i < targets.size; i++) {
                    Enemy2 enemy = targets.get(i);

                    // triggered is set inside the loop, so a big shot still reaches every later
                    // enemy in this same frame. On the next frame the outer check skips hit
                    // testing entirely.
                    if (UiHelper.isTargetable(enemy) && hitArea.overlaps(enemy.getHitBox())) {

                        triggered = true;
                        applyStatusEffect(enemy, 'W', hitDelay);

                        if (!bigShot) {
                            break;
                        }

                    }

                }
            }
        }

        if (triggered) {
            // Once triggered, only the impact timer advances (not while paused: see the return above).
            stateTime3 += Time.DeltaTimer.getDelta();

            // finish() is reached on the first frame after the chosen impact animation's total
            // duration has passed.
            if (bigShot) {
                if (!hitAnimation.isAnimationFinished(stateTime3)) {
                    if (!UiHelper.isIdle) {
                        batch.draw(hitAnimation.getKeyFrame(stateTime3), getX() + 30, getY() - 30);
                    }
                } else {
                    finish();
                }

            } else {
                if (!explosionAnimation.isAnimationFinished(stateTime3)) {
                    if (!UiHelper.isIdle) {
                        batch.draw(explosionAnimation.getKeyFrame(stateTime3), getX() + 10, getY() - 25);
                    }

                } else {
                    finish();
                }

            }

        }

    }

}
