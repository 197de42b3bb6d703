/*
 * A piercing magic projectile launched from the hero toward a target point. start scales damage by
 * the hero's ranking and aims the projectile. draw plays a looping ten-frame animation and moves
 * the projectile on each unpaused frame. It damages every targetable enemy its hit area touches,
 * each at most once per shot, until it crosses the play-area edges.
 */
package app.tower;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

public class MagicTower extends SkillActor {

    /**
     * Enemies already damaged by this shot, compared by identity; cleared on each start.
     */
    ObjectList hitTargets = new ObjectList();

    public MagicTower() {
        frameDuration = 0.15f;

        TextureRegion frames[] = new TextureRegion[10];

        TextureAtlas ta = AssetLoader.assets.get("image/effect/tower/magic1Skill.atlas", TextureAtlas.class);

        for (int i = 0; i < frames.length; i++) {
            frames[i] = ta.findRegion("dragonProyectil" + (i + 1));

            if (i == 0) {
                // The actor bounds take the size of the first frame.
                setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
            }
        }

        anim = new Animation<TextureRegion>(frameDuration, frames);

        // The hit area is the frame shrunk by 100 x 60. Placed at +50, +30 below, it is inset 50
        // px on each horizontal side and 30 px on each vertical side.
        hitArea.set(0, 0, getWidth() - 100, getHeight() - 60);
    }

    @Override
    public void start(Hero hero, ObjectList<Enemy2> targets, Vec2 v) {
        super.start(hero, targets, v);

        // e.g. damage 20 with ranking 120 gives 20 * 120 / 100 = 24.
        damage = (damage * hero.ranking / 100);
        this.speed = hero.speed;

        // The launch point is the hero's position shifted 10 px right, not a point passed in.
        setPosition(hero.getX() + 10, hero.getY());

        hitTargets.clear();

        float arrowOriginX = getX() + getOriginX();
        float arrowOriginY = getY() + getOriginY();

        direction.set(v.x - arrowOriginX, v.y - arrowOriginY);

        setRotation(direction.angle() - 360);

        angle = MathUtil.atan2(v.y - (getY() + getHeight() / 2), v.x - getX());

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!UiHelper.isIdle) {
            // Looping play mode repeats the ten frames for as long as the projectile flies.
            batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY());
        }

        if (UiHelper.isPause) {
            return;
        }

        float x = getX();
        float y = getY();

        x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(this.speed);
        y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(this.speed);

        setPosition(x, y);

        // The lower limit is -50 and the left limit -30, so the projectile can leave the area by
        // that much before it finishes.
        if (y >= AssetLoader.designHeight || y <= -50 || x >= AssetLoader.designWidth || x <= -30) {
            finish();
        }

        //check collision for every targets
        for (int i = 0; i < targets.size; i++) {

            Enemy2 enemy = targets.get(i);

            if (UiHelper.isTargetable(enemy)) {
                hitArea.setPosition(getX() + 50, getY() + 30);

                if (hitArea.overlaps(enemy.getHitBox())) {
                    // The projectile pierces and keeps flying after a hit. The identity check
                    // stops the same enemy from taking damage again on later frames.
                    if (!hitTargets.contains(enemy, true)) {
                        hitTargets.add(enemy);
                        dealDamage(enemy);
                    }
                }
            }

        }
    }

}
