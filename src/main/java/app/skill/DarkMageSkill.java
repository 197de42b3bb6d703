/*
 * Casts a dark-mage wave: a sweep animation plays at a rotated spot near the hero. Once the sweep
 * reaches its fifth frame, a looping projectile launches along the same heading and damages each
 * enemy its rotated hit polygon touches, once per enemy. init scales attack, aims the actor and
 * polygon at position and derives the box values that place the sweep. draw keeps two clocks:
 * stateTime for the sweep and elapsedTime for the projectile loop.
 */
package app.skill;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import core2.Time;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class DarkMageSkill extends SkillActor {
    float boxTop, boxRight, boxBottom, boxLeft;
    ObjectList hitTargets = new ObjectList();

    private Animation<TextureRegion> sweepAnim;
    private float elapsedTime = 0.0f;
    private int damagePercent = 40; 
    
    public DarkMageSkill() {
        this.frameDuration = 0.18f;

        TextureRegion[] frames1 = new TextureRegion[3];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/darkMageSkill.atlas", TextureAtlas.class);

        for (int i = 0; i < frames1.length; i++) {
            frames1[i] = atlas.findRegion("ef_5", i);

            // Bounds are set before the vertices below read getWidth(), so the polygon spans x 80
            // to 365 of the 390-wide sprite.
            if (i == 1)
                setBounds(0, 0, 390, 100);
        }

        anim  = new Animation(this.frameDuration, frames1);

        // frameDuration ends at 0.06, but the sweep uses its own 0.045 per frame.
        this.frameDuration = 0.06f;

        TextureRegion[] frames2 = new TextureRegion[9];

        for (int i = 0; i < frames2.length; i++)
            frames2[i] = atlas.findRegion("ef_3", i);

        sweepAnim = new Animation(0.045f, frames2);

        float[] vertices = new float[] {
            80, 10,
            getWidth() - 25, 12, 
            getWidth() - 25, 90, 
            80, 90
        };

        setOrigin(8);

        hitPolygon = new Polygon(vertices);
    }

    public void init(Hero owner, ObjectList<Enemy2> targets, Vec2 position, int damagePct) {
        super.start(owner, targets, position);

        // Tier acts as a percentage: attack 1000 at tier 150 gives 1500.
        attack = attack * caster.tier / 100;
        damagePercent = damagePct;
        speed = owner.speed + 0.8f;
        elapsedTime = 0;
        
        setPosition(owner.getX() + owner.getWidth() / 2 - 50, owner.getY() + owner.getHeight() / 2 - 63);
        hitTargets.clear();

        float x = getX();
        float y = getY();

        direction.set(position.x - x, position.y - y);
        // Both rotation and angle aim at position, so the drawn sprite and the polygon point the
        // way the actor moves.
        float rotation = direction.angle() - 360;

        setRotation(rotation);

        hitPolygon.setPosition(getX(), getY()); 
        hitPolygon.setOrigin(getOriginX(), getOriginY());
        hitPolygon.setRotation(rotation);
        
        angle = MathUtil.atan2(position.y - (getY() + getHeight()/2), position.x - getX());

        // The polygon bounds, adjusted by 55 horizontally and 30 vertically, fix where the sweep
        // is drawn. They are computed once and do not follow the projectile.
        boxLeft = hitPolygon.getMinX() + 55;
        boxTop = hitPolygon.getMinY() - 30;
        boxRight = hitPolygon.getMaxX() - 55;
        boxBottom = hitPolygon.getMaxY() + 30;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        if (finished)
            return;

        // The sweep lasts 9 × 0.045 = 0.405 s and is not drawn after that.
        if (!sweepAnim.isAnimationFinished(stateTime)) {
            if (!UiHelper.isIdle) {
                TextureRegion frame = sweepAnim.getKeyFrame(stateTime);
                batch.draw(frame, boxLeft, boxTop, boxRight, boxBottom, 71, 170, hitPolygon.getScaleX(), hitPolygon.getScaleY(), hitPolygon.getRotation());
            }
        }

        // Frame 5 is reached at 5 × 0.045 = 0.225 s, and until then nothing moves or hits. Past
        // the end, a non-looping animation keeps reporting its last index, so the projectile keeps
        // running.
        if (sweepAnim.getKeyFrameIndex(stateTime) < 5)
            return;

        if (!UiHelper.isIdle) {
            TextureRegion frame = anim.getKeyFrame(elapsedTime, true);
            batch.draw(frame, getX(), getY(), getOriginX(), getOriginY(), 
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }

        if (UiHelper.isPause)
            return;

        // elapsedTime advances only while running and only after the draw, so the projectile loop
        // starts from its first frame.
        elapsedTime += Time.DeltaTimer.getDelta();
        
        float x = getX();
        float y = getY();

        x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
        y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
        
        setPosition(x, y);

        removeIfOffScreen(x, y);

        // collision detection
        for (int i = 0; i < targets.size; i++) {
            Enemy2 target = (Enemy2) targets.get(i);

            if (UiHelper.isTargetable(target)) {
                // The polygon follows the projectile before each overlap test.
                hitPolygon.setPosition(x,y); 

                if (target.overlapsShape(hitPolygon)) {
                    if (!hitTargets.contains(target, true)) {
                        hitTargets.add(target);

                        // Stunned enemies take the damagePercent bonus through dealSkillDamage,
                        // and all others take plain damage.
                        if (target.stunElapsed > 0.0f)
                            dealSkillDamage(target, damagePercent);
                        else
                            dealDamage(target);
                    }
                }
            }
        }
    }
    
}
