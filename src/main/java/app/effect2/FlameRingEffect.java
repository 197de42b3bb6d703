/*
 * Draws a looping red flame ring behind a badge icon. The ring advances on every draw regardless
 * of the pause flag.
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

public class FlameRingEffect extends Actor {

	private TextureRegion icon = null;
	private Animation<TextureRegion> animation; // Must declare frame type
	// (TextureRegion)
	private float elapsed = 0f;

	public FlameRingEffect() {

		// load the images for the animation
		TextureRegion[] animFrames = new TextureRegion[5];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/other/otherEffect.atlas", TextureAtlas.class);
		for (int i = 0; i < 5; i++) {
			TextureRegion tex = atlas.findRegion("flame_ring_hole_red", i + 1);
			animFrames[i] = tex;
			if (i == 0) {
				this.setBounds(0, 0, tex.getRegionWidth(), animFrames[i].getRegionHeight());
			}
		}
		// Five frames at 0.165 seconds give a 0.825-second loop.
		animation = new Animation<>(0.165f, animFrames);
		icon = new TextureRegion(UiHelper.getAtlas("icon").findRegion("bronzeWood"));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		elapsed += Time.DeltaTimer.getDeltaTime();
		// The ring starts 5 units left of and below the actor and is stretched to the actor's
		// size, which defaults to the first frame's size. The icon is drawn afterwards, so it sits
		// on top.
		batch.draw(animation.getKeyFrame(elapsed, true), getX() - 5, getY() - 5, this.getWidth(), this.getHeight());

		batch.draw(icon, getX(), getY());
	}

}
