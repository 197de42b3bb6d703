/*
 * Draws a construction site made of a plant image, a wood image and a looping 51-frame flame, each
 * placed relative to the actor's position.
 */
package app.effect2;

import app.core.AssetLoader;
import app.core.UiHelper;
import core2.Time;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ConstructionFlameEffect extends Actor {

	private float elapsed = 0f;
	private Animation<TextureRegion> animation; // Must declare frame type
	// (TextureRegion)
	private float frameDuration = 0.065f;

	TextureRegion plantImage = null;
	TextureRegion woodImage = null;

	public ConstructionFlameEffect() {
		plantImage = UiHelper.getAtlas("gui").findRegion("construction_plant");
		woodImage = UiHelper.getAtlas("gui").findRegion("wood");

		// load the images for the animation
		TextureRegion[] runFrames = new TextureRegion[51];
		// The actor's bounds take the size of the first flame frame. The plant and wood images are
		// drawn at their own sizes and do not affect the bounds.
		TextureAtlas runSheet = AssetLoader.assets.get("image/effect/other/flame.atlas", TextureAtlas.class);

		for (int i = 0; i < 51; i++) {
			TextureRegion resCharImage = runSheet.findRegion("flame", i + 1);
			runFrames[i] = resCharImage;
			if (i == 0) {
				this.setBounds(0f, 0f, resCharImage.getRegionWidth(), runFrames[i].getRegionHeight());
			}
		}
		// At 0.065 seconds per frame, the 51 frames loop every 3.315 seconds.
		animation = new Animation<>(frameDuration, runFrames);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		super.draw(batch, parentAlpha);
		// Flame time only advances while the game is not paused, so during a pause the flame stays on
		// its current frame.
		if (!UiHelper.isPause) {
			elapsed += Time.DeltaTimer.getDeltaTime();
		}
		// The plant is drawn first, then the wood 38 units left and 85 up, then the flame 9 right
		// and 25 up, so the flame sits on top.
		batch.draw(plantImage, this.getX(), this.getY());
		batch.draw(woodImage, this.getX() - 38f, this.getY() + 85f);
		batch.draw(animation.getKeyFrame(elapsed, true), this.getX() + 9f, getY() + 25f);
	}
}
