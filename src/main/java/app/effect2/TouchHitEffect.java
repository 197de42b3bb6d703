/*
 * Draws a badge icon over a looping 9-frame hit animation; the actor never removes itself.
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

public class TouchHitEffect extends Actor {

	private TextureRegion icon = null;
	private Animation<TextureRegion> animation; // Must declare frame type
	// (TextureRegion)
	private float elapsed = 0f;

	public TouchHitEffect() {

		// load the images for the animation
		TextureRegion[] animFrames = new TextureRegion[9];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/other/touch.atlas", TextureAtlas.class);
		for (int i=0;i<9;i++) {
			// Frame names are built as "hit" plus the index 0 to 8, rather than through the
			// indexed region lookup the other effects use.
			TextureRegion tex = atlas.findRegion("hit" + i);
			animFrames[i] = tex;
		}
		// Nine frames at 0.11 seconds loop every 0.99 seconds.
		animation = new Animation<>(0.11f, animFrames);
		icon = new TextureRegion(UiHelper.getAtlas("icon").findRegion("bronze"));

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		elapsed += Time.DeltaTimer.getDeltaTime();
		// The animation is always drawn 130 by 130, starting 10 units left of and below the actor,
		// so the size given to placeAt does not change it.
		batch.draw(animation.getKeyFrame(elapsed, true), getX() - 10, getY() - 10, 130, 130);
		batch.draw(icon, getX(), getY());
	}

	/**
	 * Sets position and size. The size is kept on the actor, but neither drawn image uses it.
	 */
	public void placeAt(float x, float y, float w, float h) {
		this.setBounds(x, y, w, h);
	}

}
