/*
 * Draws a looping 16-frame butterfly animation that wanders the design area. Each draw call
 * advances the animation clock and calls steer. When moving, steer takes one step toward the
 * target; when not, it picks a new random target. teleportTo and placeRandomly jump the actor and
 * clear moving, so the next frame picks a fresh target. The sprite is mirrored whenever the
 * current target lies left of the butterfly's centre.
 */
package app.game.unit;

import core2.Time;

import app.core.AssetLoader;
import app.core.UiHelper;

import util.MathUtil;
import util.Vec2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ButterflyActor extends Actor {
    private char mode = 'F';
    private Animation<TextureRegion> animation;
    private float stateTime = 0;
    private boolean flipped = false;
    private float speed = 0.75f;

    private Vec2 position = new Vec2();
    private Vec2 velocity = new Vec2();
    private Vec2 steering = new Vec2();
    private Vec2 desiredVelocity = new Vec2();
    private Vec2 target = new Vec2();
    private float offsetX = 0, offsetY = 0;
    private boolean moving = false;

    public ButterflyActor(String id) {
        // Each butterfly gets its own frame time, so several instances flap out of step with one
        // another.
        float frameDuration = MathUtil.randomFloat(0.047f, 0.05f);

        TextureAtlas masterAtlas = AssetLoader.assets.get("image/objects/butterfly.atlas", TextureAtlas.class);
        TextureRegion atlasRegion = masterAtlas.findRegion(id);

        int cols = 4;
        int rows = 4;

        // The atlas region is cut into a 4 x 4 grid read row by row, and the actor's size comes
        // from the first cell; a 256 x 256 region gives a 64 x 64 actor.
        TextureRegion[][] regions = atlasRegion.split(atlasRegion.getRegionWidth() / cols,
                atlasRegion.getRegionHeight() / rows);
        TextureRegion[] regionFrames = new TextureRegion[4 * 4];
        int index = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                regionFrames[index++] = regions[i][j];
                if (i == 0 && j == 0) {
                    setBounds(0, 0, regionFrames[0].getRegionWidth(), regionFrames[0].getRegionHeight());
                }
            }
        }
        animation = new Animation<>(frameDuration, regionFrames);

        setTouchable(Touchable.disabled);
    }

    public void teleportTo(float exactPosX, float exactPosY) {
        this.setPosition(exactPosX, exactPosY);
        moving = false;
    }

    public void steer(){
        if (moving) {
            position.set(this.getX(), this.getY());
            desiredVelocity.set(target).sub(position).nor();
            // The unit direction toward the target times the frame-rate-scaled speed gives this
            // frame's step.
            velocity.set(desiredVelocity).scl(UiHelper.scaleByFrameRate(speed));
            steering.set(velocity);

            // Snaps onto the target when it is within one step, which ends the move instead of
            // overshooting it.
            if (position.dst(target) > steering.len()) {
                position.add(steering);
            } else {
                position.set(target);
                moving = false;
            }
            setPosition(position.x, position.y);
        } else {
            // select new repeat target.
            float newX = MathUtil.randomInt(50, AssetLoader.designWidth - 50);
            // Targets stay at least 50 from the left, right and bottom edges and 100 from the top,
            // in y-up stage coordinates.
            float newY = MathUtil.randomInt(50, AssetLoader.designHeight - 100);
            // Faces left when the target lies left of the sprite's horizontal centre; with x 200
            // and width 40 the centre is 220, so a target at x 150 gives flipped true.
            if (this.getX() + (this.getWidth() / 2f) > newX) {
                flipped = true;
            } else {
                flipped = false;
            }

            target.set(newX, newY);
            this.moving = true;
        }
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        stateTime += Time.DeltaTimer.delta();

        // Movement is advanced from draw, so it happens once per rendered frame and stops whenever
        // the actor is not drawn.
        steer();

        // A flipped frame is drawn from x + width with a negative width, which mirrors it over the
        // same screen area.
        batch.draw(animation.getKeyFrame(stateTime, true),
                !flipped ? this.getX() : this.getX() + this.getWidth(),
                this.getY(),
                !flipped ? this.getWidth() : -this.getWidth(),
                this.getHeight()
        );
    }

    public void placeRandomly() {
        // These margins are tighter than the ones steer uses for targets, so the first placement
        // sits further from the edges.
        int randomPlacementX = MathUtil.randomInt(100, AssetLoader.designWidth - 150);
        int randomPlacementY = MathUtil.randomInt(100, AssetLoader.designHeight - 200);
        this.teleportTo(randomPlacementX, randomPlacementY);
    }
}
