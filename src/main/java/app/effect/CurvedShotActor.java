/*
 * Moves a sprite along a three-point curve from just above the given point to a fixed landing
 * point, tilting it as it goes. It then shows the damage number, shakes the screen and removes
 * itself. place() resets state and rebuilds the curve and must come before drawing, and draw()
 * renders, advances and detects the landing each frame.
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

public class CurvedShotActor extends SkillActor {

    Sprite sprite;
    Vec2 cursor = new Vec2();
    private PathCurve<Vec2> path;
    Vec2 startPoint, midPoint, endPoint;

    public CurvedShotActor(TextureRegion spriteTextureRegion)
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

        // The shot starts 125 above destinationY, tilted -20 degrees; destinationX is used only as
        // the start x.
        setPosition(destinationX, 125.0f + destinationY);
        setRotation(-20.0f);

        finished = false;
        stateTime = 0;

        float startX = getX();
        startPoint.set(startX, getY());

        float midY = startPoint.y + 190.0f;
        // The apex is 190 above the start and 20 left of halfway to 187; from startX 600 its x is
        // 393.5 - 20 = 373.5.
        midPoint.set((187.0f + startX) / 2 - 20.0f , midY);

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

        if (UiHelper.isPause) return;

        // Sampling at 1.3 × stateTime plays the curve faster than its raw time.
        path.moveAlong(cursor, stateTime*1.3f);

        setPosition(cursor.x, cursor.y);

        // Landing needs the cursor within 10 units of the end point.
        if (endPoint.isNear(cursor, 10))
        {
            UiHelper.showFloatingText(getX() , getY() - 30f, (int) attackPower);
            ScreenShake.getInstance().startShake(7,280,false);
            finished = true;
            remove();
        }
        else
        {
            // Rotation climbs 1 degree per frame from -20 and stops at 56, the first value above
            // 55.
            if(getRotation() <= 55)
                setRotation(getRotation() + 1.0f);
        }
    }
}
