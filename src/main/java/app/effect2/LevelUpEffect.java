/*
 * Plays a one-shot effect chosen by kind. '1' runs a 24-frame atlas sequence at the actor's
 * position; '2' and 'C' run a 16-frame sparkle from a 4x4 sheet at two sizes. start records the
 * kind and clears finished. draw paints the frame for the inherited stateTime until the chosen
 * animation ends, then marks itself finished and leaves the stage. Any other kind draws nothing
 * and never finishes.
 */
package app.effect2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.core.AssetLoader;
import app.skill.SkillActor;

public class LevelUpEffect extends SkillActor {
	char kind = '1';
	public Animation<TextureRegion> sparkleAnim;

	public LevelUpEffect() {
		frameDuration = 0.04f;

		TextureRegion[] anims = new TextureRegion[24];
		TextureAtlas atlas = AssetLoader.assets.R("image/effect/other/levelUp.atlas", TextureAtlas.class);

		for (int i = 0; i < 24; i++) {
			anims[i] = atlas.O("ef_21", i);
		}

		// 24 frames at 0.04 s make the level-up sequence last 0.96 s.
		anim = new Animation<TextureRegion>(frameDuration, anims);
 
		TextureRegion[] anims2 = new TextureRegion[16];
		atlas = AssetLoader.assets.R("image/effect/other/other.atlas", TextureAtlas.class);
		TextureRegion image = atlas.I("levelUp2");

		// The sheet is cut into a 4x4 grid and read row by row; 16 frames at 0.045 s last 0.72 s.
		TextureRegion[][] tiles = image.split(image.c() / 4, image.b() / 4);
		int index = 0;

		for (int j = 0; j < 4; j++) {
			for (int k = 0; k < 4; ++k) {
				anims2[index++] = tiles[j][k];
			}
		}

		sparkleAnim = new Animation<TextureRegion>(0.045f, anims2);
	}

	public void start(float x, float y, char kind) {
		this.kind = kind;
		finished = false;
		setPosition(x, y);
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);

		if (!finished) {
			// 레벨업
			if (kind == '1') {
				if (!anim.isAnimationFinished(stateTime)) {
					spriteBatch.draw(anim.getKeyFrame(stateTime), getX(), getY());
				} else {
					finished = true;
					this.remove();
				}
			}
			else if (kind == '2') {
				if (!sparkleAnim.isAnimationFinished(stateTime)) {
					// Kind '2' draws at 256x256, shifted 60 left and 40 down; kind 'C' draws at
					// 450x450 anchored at the actor.
					spriteBatch.draw(sparkleAnim.getKeyFrame(stateTime), getX() - 60.f, getY() - 40.f, 256.f, 256.f);
				} else {
					finished = true;
					this.remove();
				}
			}
			else if (kind == 'C') {
				if (!sparkleAnim.isAnimationFinished(stateTime)) {
					spriteBatch.draw(sparkleAnim.getKeyFrame(stateTime), getX(), getY(), 450.f, 450.f);
				} else {
					finished = true;
					this.remove();
				}
			}
		}
	}

	/**
	 * Reports the same flag that draw sets when the animation ends.
	 */
	@Override
	public boolean isComplete() {
		return finished;
	}

	@Override
	public void reset() {
		super.reset();
	}
}
