/*
 * A fire shell that arcs along a three-point curve from its launch point to a target point and
 * explodes on arrival. shootFlame builds the curve and takes a copy of the target list. draw moves
 * the shell along the curve each frame. Once the shell is within 10 units of the end point, draw
 * plays the explosion, damages each copied enemy under the hit area once and finishes when the
 * explosion animation ends.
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
import util.MathUtil;
import util.PathCurve;
import util.Vec2;
import util2.ObjectList;

public class FireTower extends SkillActor {

    public int count = 0;
    public float elapsed = 0;

    public Sprite weaponSprite;

    private PathCurve<Vec2> path;

    Vec2 currentPoint = new Vec2();
    Vec2 pathPoints[] = new Vec2[3];
    Vec2 startPoint = new Vec2();
    Vec2 midPoint = new Vec2();
    Vec2 endPoint = new Vec2();
    /**
     * Copy of the targets at launch; the explosion empties it so that damage is applied only once.
     */
    ObjectList hitTargets = new ObjectList();

    public FireTower() {
        weaponSprite = new Sprite(UiHelper.getAtlas("weapon").findRegion("fireTower"));
        setBounds(0, 0, weaponSprite.getWidth(), weaponSprite.getHeight());
        // 8 = left alignment
        setOrigin(8);
        // The hit area matches the shell sprite's size and moves with the shell.
        hitArea.set(0, 0, getWidth(), getHeight());

        TextureRegion frames[] = new TextureRegion[8];

        TextureAtlas ta = AssetLoader.assets.get("image/effect/bomSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < 8; i++) {
            frames[i] = ta.findRegion("explosion_4", i);
        }

        // Explosion frames are regions 0 to 7 at 0.055 s each, 0.44 s in all.
        anim = new Animation<TextureRegion>(0.055f, frames);

        path = new PathCurve<>();
    }

    /**
     * targets must not be null, because it is iterated below.
     */
    public void shootFlame(float x, float y, Hero hero, ObjectList<Enemy2> targets, Vec2 v) {
        super.start(hero, targets, v);

        triggered = false;

        setPosition(x, y);

        hitArea.setPosition(x, y);

        float originX = getX();
        float originY = getY();

        direction.set(v.x - originX, v.y - originY);

        setRotation(direction.angle() - 360);

        angle = MathUtil.atan2(v.y - this.getY(), v.x - this.getX());

        this.speed = hero.speed;

        elapsed = 0;

        // The arc control point lies halfway between launch and target x and 200 units above the
        // target; e.g. launch (100, 300) to target (500, 200) gives (300, 400).
        float midX = (v.x + this.getX()) / 2;
        float midY = v.y + 200;

        startPoint.set(getX(), getY());
        midPoint.set(midX, midY);
        endPoint.set(v.x, v.y);

        // currentPoint restarts at (0, 0), and arrival is tested against it, so a target within 10
        // units of (0, 0) explodes on the first frame.
        currentPoint.set(0, 0);

        pathPoints[0] = startPoint;
        pathPoints[1] = midPoint;
        pathPoints[2] = endPoint;

        path.set(pathPoints);

        hitTargets.clear();

        for (int i = 0; i < targets.size; i++) {
            hitTargets.add(targets.get(i));
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (finished) {
            return;
        }

        // The arrival test uses the last interpolated point, within a radius of 10.
        if (endPoint.isWithin(currentPoint, 10f)) {

            // Explosion time is kept separate from stateTime and counts up from 0 at arrival.
            elapsed += Time.DeltaTimer.getDelta();

            if (!anim.isAnimationFinished(elapsed)) {
                if (!UiHelper.isIdle) {
                    batch.draw(anim.getKeyFrame(elapsed), getX() - 55, getY() - 40);
                }

            } else {
                finish();
            }

            // Sound and damage happen on the first arrival frame only; triggered blocks any
            // repeat.
            if (!triggered) {
                SoundManager.getInstance().playSoundNow("explosion2");
                triggered = true;

                int i = hitTargets.size;
                // Walking backward lets removeIndex drop each entry without shifting the ones
                // still to visit. The list ends empty whether or not an enemy was hit.
                while (--i >= 0) {
                    Enemy2 enemy = (Enemy2) hitTargets.get(i);

                    if (UiHelper.isTargetable(enemy)) {
                        if (hitArea.overlaps(enemy.getHitBox())) {
                            dealDamage(enemy);
                        }
                    }

                    hitTargets.removeIndex(i);

                }

            }

        } else {

            if (!UiHelper.isIdle) {
                batch.draw(weaponSprite, getX(), getY());
            }

            if (UiHelper.isPause) {
                return;
            }

            // The curve is sampled at stateTime, and the result is written into currentPoint.
            currentPoint = path.interpolate(currentPoint, stateTime);

            setPosition(currentPoint.x, currentPoint.y);

            hitArea.setPosition(this.getX(), this.getY());

            removeIfOffScreen(getX(), getY());
        }

    }
}
