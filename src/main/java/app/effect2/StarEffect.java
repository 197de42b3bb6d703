/*
 * Plays a 9-frame star animation, cut from a 3x3 sheet, once at the actor's position. start
 * rewinds the inherited stateTime and clears finished. draw shows the current frame until the
 * animation ends, then marks itself finished and leaves the stage, so the caller must add it again
 * before reusing it.
 */
package app.effect2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.core.AssetLoader;
import app.skill.SkillActor;

public class StarEffect extends SkillActor {

	public StarEffect() {
		super();

		TextureAtlas atlas = AssetLoader.assets.R("image/effect/other/other.atlas", TextureAtlas.class);
		TextureRegion image = atlas.I("star");
		// The sheet is cut into thirds each way and read row by row into nine frames.
		TextureRegion[][] tiles = image.split(image.c() / 3, image.b() / 3);
		TextureRegion[] sprites = new TextureRegion[9];
		int k = 0;
		for (int Y = 0; Y < 3; Y++) {
			for (int X = 0; X < 3; ++X) {
				sprites[k++] = tiles[Y][X];
			}
		}
		// Nine frames at 0.055 s run about 0.5 s.
		anim = new Animation<TextureRegion>(0.055f, sprites);
	}

	public void start(float x, float y) {
		super.stateTime = 0.f;
		super.finished = false;
		setPosition(x, y);
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);
		// After finishing, later draws paint nothing until start clears the flag.
		if (!finished) {
			if (!anim.isAnimationFinished(stateTime)) {
				spriteBatch.draw(anim.getKeyFrame(stateTime), getX(), getY());
			} else {
				finished = true;
				this.remove();
			}
		}
	}
}
