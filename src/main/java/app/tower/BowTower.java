/*
 * A bow arrow that flies in a straight line from a launch point toward a target point and damages
 * the first targetable enemy it overlaps. start aims the arrow and sets its speed and damage. draw
 * renders, moves and collision-tests it once per frame until it leaves the play area or hits. When
 * launched with skillActive, the arrow hits harder, moves faster and carries a seven-frame skill
 * effect drawn along with it.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class BowTower extends SkillActor {

    public Sprite weaponSprite;
    private boolean skillActive = false;

    public BowTower() {

        AtlasRegion arrow = UiHelper.getAtlas("weapon").findRegion("bow");
        weaponSprite = new Sprite(arrow);
        setBounds(0, 0, weaponSprite.getWidth(), weaponSprite.getHeight());
        // 8 = left alignment
        setOrigin(8);

        // The hit polygon leaves out the sprite's right 35 px, so only the rest of the image
        // registers hits.
        float[] vector = {0, 0, getWidth() - 35, 0, getWidth() - 35, getHeight(), 0, getHeight()};
        hitPolygon = new Polygon(vector);

        // Skill effect frames come from the atlas regions numbered 1 to 7 and play for 0.15 s
        // each.
        TextureRegion[] frames = new TextureRegion[7];
        TextureAtlas ta = AssetLoader.assets.get("image/effect/tower/bowSkill.atlas", TextureAtlas.class);

        for (int i = 0; i < frames.length; i++) {
            frames[i] = ta.findRegion("pistol", i + 1);
        }

        anim = new Animation<TextureRegion>(0.15f, frames);

    }

    /**
     * Overloads the base start with a launch point and a skill flag. It runs the base start first,
     * then overrides speed and, when the skill is active, damage.
     */
    public void start(float x, float y, Hero hero, ObjectList<Enemy2> targets, Vec2 v, boolean skillActive) {
        super.start(hero, targets, v);

        this.skillActive = skillActive;

        this.speed = hero.speed;

        if (skillActive) {
            // The skill scales damage by hero.ranking as a percentage; e.g. damage 40 with ranking
            // 150 gives 40 * 150 / 100 = 60.
            damage = (damage * hero.ranking / 100);
            this.speed = hero.speed + 0.5f;
        }

        setPosition(x, y);

        this.hitPolygon.setPosition(x, y);

        float arrowOriginX = getX() + getOriginX();
        float arrowOriginY = getY() + getOriginY();

        direction.set(v.x - arrowOriginX, v.y - arrowOriginY);

        // The polygon rotation must match the sprite rotation so that hits follow the drawn arrow.
        float rotation = direction.angle() - 360;
        setRotation(rotation);
        hitPolygon.setRotation(rotation);

        // With the left-aligned origin, this heading starts from the same point as the rotation
        // above.
        angle = MathUtil.atan2(v.y - (getY() + getHeight() / 2), v.x - getX());

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (finished) {
            return;
        }

        if (!UiHelper.isIdle) {
            batch.draw(weaponSprite, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }

        // The skill effect is drawn 40 px left of and 4 px below the arrow, at 90 x 30. Its origin
        // is shifted by the same amounts, so it turns about the arrow's pivot.
        if (skillActive && !UiHelper.isIdle) {
            batch.draw(anim.getKeyFrame(stateTime), getX() - 40, getY() - 4, getOriginX() + 40, getOriginY() + 4, 90, 30,
                    getScaleX(), getScaleY(), getRotation());
        }

        if (UiHelper.isPause) {
            return;
        }

        float x = getX();
        float y = getY();

        x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
        y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);

        setPosition(x, y);

        hitPolygon.setPosition(x, y);

        // The arrow finishes once it crosses the design-area edges. The left limit is -30 rather
        // than 0, so it may travel 30 px past the left edge first. Collision is still tested in
        // this frame.
        if (y >= AssetLoader.designHeight || y <= 0 || x >= AssetLoader.designWidth || x <= -30) {
            finish();
        }
        //check collision for every targets
        if (targets != null) {
            for (int i = 0; i < targets.size; i++) {

                Enemy2 enemy = targets.get(i);

                // Single target: the first match finishes the arrow and ends the loop.
                if (UiHelper.isTargetable(enemy) && enemy.overlapsShape(hitPolygon)) {
                    dealDamage(enemy);
                    finish();
                    break;
                }

            }
        }

    }

}
