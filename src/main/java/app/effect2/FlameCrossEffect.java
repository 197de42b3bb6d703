/*
 * Draws a badge icon with a blue flame-cross animation looping over it. The animation advances on
 * every draw regardless of the pause flag.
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

public class FlameCrossEffect extends Actor {

	private TextureRegion icon = null;
	private Animation<TextureRegion> animation; // Must declare frame type
	// (TextureRegion)
	private float elapsed = 0f;

	public FlameCrossEffect() {
		// load the images for the animation
		int frameCount = 15;
		TextureRegion[] animFrames = new TextureRegion[15];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/other/otherEffect.atlas", TextureAtlas.class);
		for (int i = 0; i < frameCount; i++) {
			TextureRegion tex = atlas.findRegion("flame_cross_multi_blue", i + 1);
			animFrames[i] = tex;
			if (i == 0) {
				// Bounds come from the first frame. draw stretches every frame to the actor's
				// current width and height, so resizing the actor scales the flame but not the
				// icon.
				this.setBounds(0, 0, tex.getRegionWidth(), animFrames[i].getRegionHeight());
			}
		}
		// Fifteen frames at 0.1 seconds loop every 1.5 seconds.
		animation = new Animation<>(0.1f, animFrames);
		icon = new TextureRegion(UiHelper.getAtlas("icon").findRegion("bronzeSilver"));

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.draw(icon, getX(), getY());

		elapsed += Time.DeltaTimer.getDeltaTime();
		// Drawn after the icon and shifted 2 units right, so the flame covers the icon.
		batch.draw(animation.getKeyFrame(elapsed, true), getX() + 2, getY(), this.getWidth(), this.getHeight());

	}

}
