/*
 * Plays a looping 16-frame animation cut from a 4x4 sprite sheet, with a fixed icon drawn over it
 * at the actor's position. The constructor slices the sheet and loads the icon once. Each draw
 * call adds to the time field, paints the animation enlarged and offset, then paints the icon, so
 * the icon sits on top.
 */
package app.effect2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.core.AssetLoader;
import app.core.UiHelper;

public class BronzeEffect extends Actor {
	private float time = 0.f;
	private TextureRegion icon = null;
	private Animation<TextureRegion> anim;

	public BronzeEffect() {

		TextureAtlas atlas = AssetLoader.assets.R("image/effect/other/other.atlas", TextureAtlas.class);
		TextureRegion image = atlas.findRegion("bronzeEffect");
		// Each tile is a quarter of the region's width and height; integer division drops any
		// leftover pixels at the edges.
		TextureRegion[][] tiles = image.split(image.getRegionWidth() / 4, image.getRegionHeight() / 4);
		TextureRegion[] sprites = new TextureRegion[16];
		int k = 0;
		// Rows are read top to bottom and left to right, so frame order follows the sheet in
		// reading order.
		for (int Y = 0; Y < 4; Y++)
			for (int X = 0; X < 4; ++X)
				sprites[k++] = tiles[Y][X];

		// At 0.08 s per frame, the 16 frames make a 1.28 s loop.
		anim = new Animation<TextureRegion>(0.08f, sprites);
		icon = new TextureRegion(UiHelper.getAtlas("icon").findRegion("bronze_stone"));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		time += i0.i_2.b.a();
		// Drawn 15 left and 10 below the actor at 130x130 so it surrounds the icon; looping mode
		// wraps time past 1.28 s.
		batch.draw(anim.getKeyFrame(time, true), getX() - 15.f, getY() - 10.f, 130.f, 130.f);
		batch.draw(icon, getX(), getY());
	}

	public void setArea(float x, float y, float w, float h) {
		setBounds(x, y, w, h);
	}
}
