/*
 * A mortar shell that lobs along a three-point curve from its launch point to a target point and
 * explodes on landing. shootMortar sets the explosion size and horizontal spread and builds the
 * arc, which is higher when the shell is launched from the upper half of the design area. draw
 * moves the shell along the curve until it passes the end point. It then plays a ground explosion,
 * damages each targetable enemy under the blast area once on the first landing frame and finishes
 * when the animation ends. reset and isComplete expose the finished flag for reuse.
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
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.PathCurve;
import util.Vec2;
import util2.ObjectList;

public class MortarTower extends SkillActor {

    private PathCurve<Vec2> curve;
    float elapsed;
    Vec2 currentPoint = new Vec2();
    Vec2 startPoint = new Vec2();
    Vec2 midPoint = new Vec2();
    Vec2 endPoint = new Vec2();
    /**
     * Enemies damaged by this shell, compared by identity; cleared on each shot.
     */
    ObjectList hitTargets = new ObjectList();

    /**
     * Blast height, and the blast width before spread is added.
     */
    int explosionSize = 100;

    int spread = 0;

    public Sprite weaponSprite;

    public MortarTower() {
        weaponSprite = new Sprite(UiHelper.getAtlas("weapon").findRegion("mortar"));
        setBounds(0, 0, weaponSprite.getWidth(), weaponSprite.getHeight());
        // 1 = center alignment
        setOrigin(1);

        curve = new PathCurve<>();

        frameDuration = 0.045f;

        TextureRegion frames[] = new TextureRegion[10];

        TextureAtlas ta = AssetLoader.assets.get("image/effect/ground_explosion.atlas", TextureAtlas.class);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = ta.findRegion("ground_explosion", i + 1);
        }

        anim = new Animation<TextureRegion>(frameDuration, frames);
    }

    public void shootMortar(float x, float y, Hero hero, ObjectList<Enemy2> targets, Vec2 v, int explosionSize, int spread) {
        super.start(hero, targets, v);

        this.explosionSize = explosionSize;
        this.spread = spread;
        this.triggered = false;

        if (y > AssetLoader.designHeight / 2) {
            setPosition(x, y - 12);
        } else {
            setPosition(x, y + 20);
        }

        this.speed = hero.speed;

        // Only the width grows with spread; e.g. explosionSize 100 with spread 20 gives a 120 x
        // 100 area.
        hitArea.setSize(explosionSize + spread, explosionSize);

        hitTargets.clear();

        setPosition(x, y);

        float mortarOriginX = getX() + getOriginX();
        float mortarOriginY = getY() + getOriginY();

        direction.set(v.x - mortarOriginX, v.y - mortarOriginY);

        setRotation(direction.angle() - 360);

        elapsed = 0;

        // The arc peak is 250 above the target by default, 300 when launched from the upper half,
        // and 450 when that target also lies below 300; e.g. a target at y 200 with an upper
        // launch gives midY 650.
        float midX = (v.x + this.getX()) / 2;
        float midY = v.y + 250;

        if (y > AssetLoader.designHeight / 2) {
            midY = v.y + 300;

            if (v.y < 300) {
                midY = v.y + 450;
            }

        }

        startPoint.set(getX(), getY());
        midPoint.set(midX, midY);
        endPoint.set(v.x, v.y);

        // Each shot passes a new control array holding the three reused points.
        curve.set(new Vec2[]{startPoint, midPoint, endPoint});

    }

    @Override
    public void reset() {
        finished = false;
    }

    @Override
    public boolean isComplete() {
        return finished;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (finished) {
            return;
        }

        // Landing is detected once the shell is at or right of the end point and at or below it,
        // which holds for shells that reach the target moving right and down.
        if (getX() >= endPoint.x && getY() <= endPoint.y) {

            if (!UiHelper.isPause) {
                // Explosion time freezes while paused, just as flight stops below.
                elapsed += Time.DeltaTimer.getDelta();
            }

            float hitX = getX() - 25;
            float hitY = getY() + 10;

            // explosionSize / 2 is integer division; e.g. 101 gives 50.
            float animX = getX() - explosionSize / 2;
            float animY = getY();

            // The explosion image shifts a further 30 px left, less the spread; e.g. explosionSize
            // 100 and spread 10 put it at getX() - 50 - 20 = getX() - 70.
            if (spread > 0) {
                animX = animX - (30 - spread);
            } else {
                animX = animX - 30;
            }

            if (!anim.isAnimationFinished(elapsed)) {
                if (!UiHelper.isIdle) {
                    batch.draw(anim.getKeyFrame(elapsed), animX, animY);
                }

            } else {
                finish();
            }
            // Hits are tested only once, on the first landing frame, against the blast area placed
            // 25 px left of and 10 px above the shell.
            if (!triggered) {
                triggered = true;

                hitArea.setPosition(hitX, hitY);

                for (int i = 0; i < targets.size; i++) {

                    Enemy2 enemy = targets.get(i);

                    if (UiHelper.isTargetable(enemy) && hitArea.overlaps(enemy.getHitBox())) {

                        // The identity check stops one shell from damaging an enemy twice, even if
                        // that enemy appears twice in the list.
                        if (!hitTargets.contains(enemy, true)) {
                            hitTargets.add(enemy);
                            dealDamage(enemy);
                        }
                    }
                }

                SoundManager.getInstance().playSoundNow("explosion2");

                return;
            }
        } else {
            if (!UiHelper.isIdle) {
                // The 37 and 10 px offsets are undone in the origin, so the sprite still turns
                // about the shell's centered origin.
                batch.draw(weaponSprite, getX() + 37, getY() + 10, getOriginX() - 37, getOriginY() - 10,
                        getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }

            if (UiHelper.isPause) {
                return;
            }

            // The curve is sampled at stateTime, and the result is written into currentPoint.
            currentPoint = curve.interpolate(currentPoint, stateTime);

            setPosition(currentPoint.x, currentPoint.y);

            removeIfOffScreen(getX(), getY());

        }

    }

}
