/*
 * Flies a spinning sprite along a three-point curve to a fixed landing point, then shows the
 * damage number, shakes the screen and removes itself. place() must run before each use, because
 * it resets state, copies the enemy's attack power and rebuilds the curve. draw() both renders and
 * advances the shot, sampling the curve at stateTime on every frame.
 */
package app.effect;

import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import app.core.UiHelper;
import game.audio.ScreenShake;
import util.PathCurve;
import util.Vec2;

public class ArcShotActor extends SkillActor {

    Sprite sprite;
    Vec2 cursor = new Vec2();
    private PathCurve<Vec2> path;
    Vec2 startPoint, midPoint, endPoint;

    public ArcShotActor(TextureRegion spriteTextureRegion)
    {
        sprite = new Sprite(spriteTextureRegion);
        this.setSize(sprite.getWidth(), sprite.getHeight());
        this.setOrigin(Align.center);
        path = new PathCurve<>();

        startPoint = new Vec2();
        midPoint = new Vec2();
        endPoint = new Vec2();
    }

    public void place(Enemy2 enemy, float destinationX, float destinationY)
    {
        attackPower = enemy.attackPower;

        // The start point is read back from this position, so the curve begins at (destinationX,
        // destinationY).
        setPosition(destinationX, destinationY);
        setRotation(0);

        finished = false;
        stateTime = 0;

        float startX = getX();
        startPoint.set(startX, getY());

        float midY = startPoint.y + 400.0f;
        // The apex x is halfway to 187 plus 120, and the apex is 400 above the start; from startX
        // 600 its x is 393.5 + 120 = 513.5.
        midPoint.set((187.0f + startX) / 2 + 120.0f , midY);

        endPoint.set(167f, destinationY + 50f);

        // Initialize the curve
        path.setPoints(startPoint, midPoint, endPoint);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (finished) return;

        if (!UiHelper.isIdle)
        batch.draw(sprite, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        // While paused, the sprite is still drawn but neither moves nor lands.
        if (UiHelper.isPause) return;

        path.moveAlong(cursor, stateTime);

        setPosition(cursor.x, cursor.y);

        // Landing is a 20-unit proximity test, not the curve's end; until then the sprite turns 5
        // degrees per drawn frame.
        if (endPoint.isNear(cursor, 20))
        {
            UiHelper.showFloatingText(getX() , getY() - 30f, (int) attackPower);
            ScreenShake.getInstance().startShake(7,280,false);
            finished = true;
            remove();
        }
        else
        {
            setRotation(getRotation() + 5.0f);
        }
    }
}
