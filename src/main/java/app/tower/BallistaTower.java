/*
 * A ballista bolt that flies in a straight line. shootBallista aims it from a launch point toward
 * a target point and starts it moving. Each draw call then renders the bolt, steps it along a
 * fixed heading and tests it against the target list. It hits at most one enemy per shot: the
 * first targetable enemy whose shape overlaps its hit polygon takes damage, and the bolt finishes.
 * reset and isComplete expose the finished flag, so an instance can be launched again after reset.
 */
package app.tower;

import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class BallistaTower extends SkillActor {

    public Sprite weaponSprite;

    public BallistaTower() {
        AtlasRegion arrow = UiHelper.getAtlas("weapon").findRegion("ballista1");
        weaponSprite = new Sprite(arrow);
        setBounds(0, 0, weaponSprite.getWidth(), weaponSprite.getHeight());
        // 8 = left alignment
        setOrigin(8);

        // Hit polygon is the sprite rectangle with its right 18 px cut off, corners listed from
        // the bottom left; e.g. a 100 x 20 sprite gives an 82 x 20 box.
        float[] vector = {0, 0, getWidth() - 18, 0, getWidth() - 18, getHeight(), 0, getHeight()};
        hitPolygon = new Polygon(vector);

    }

    public void shootBallista(float x, float y, Hero hero, ObjectList<Enemy2> targets, Vec2 v) {
        super.start(hero, targets, v);

        setPosition(x, y);

        float arrowOriginX = getX() + getOriginX();
        float arrowOriginY = getY() + getOriginY();

        direction.set(v.x - arrowOriginX, v.y - arrowOriginY);

        // Subtracting a full turn leaves the visible heading unchanged. The polygon takes the same
        // rotation so that collisions match the drawn bolt.
        float rotation = direction.angle() - 360;
        setRotation(rotation);
        hitPolygon.setRotation(rotation);

        // With the left-aligned origin at x 0 and half the height, this is the point the rotation
        // was aimed from, so the bolt travels the way it is drawn facing.
        angle = MathUtil.atan2(v.y - (getY() + getHeight() / 2), v.x - getX());

        this.speed = hero.speed;

    }

    @Override
    public void reset() {
        finished = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // A finished bolt is not drawn, moved or collision-tested until reset clears the flag.
        if (finished) {
            return;
        }

        if (!UiHelper.isIdle) {
            batch.draw(weaponSprite, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        }

        if (UiHelper.isPause) {
            return;
        }

        float x = getX();
        float y = getY();

        // The per-frame step is speed scaled by frame rate, split into x and y by the heading;
        // e.g. a heading of 0 moves only along +x.
        x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
        y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);

        setPosition(x, y);

        hitPolygon.setPosition(x, y);

        removeIfOffScreen(getX(), getY());

        //check collision for every targets
        if (targets != null) {
            for (int i = 0; i < targets.size; i++) {

                Enemy2 enemy = targets.get(i);

                // Only the first overlapping targetable enemy in list order is hit, and the break
                // stops any further damage in the same frame.
                if (UiHelper.isTargetable(enemy) && enemy.overlapsShape(hitPolygon)) {
                    dealDamage(enemy);
                    finish();
                    break;
                }

            }
        }
    }

    @Override
    public boolean isComplete() {
        return finished;
    }

}
