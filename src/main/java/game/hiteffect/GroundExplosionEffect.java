/*
 * Plays a five-frame ground explosion once at a given spot, then removes itself. spawnAt clears
 * finished and places the actor. draw shows frames by stateTime until the animation ends, then
 * sets the finished flag that isComplete reports.
 */
package game.hiteffect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GroundExplosionEffect extends SkillActor {
	
	public GroundExplosionEffect() {
		this.frameDuration = 0.08f;
		TextureRegion[] aframes = new TextureRegion[5];
		TextureAtlas aatlas = AssetLoader.assets
				.get("image/effect/hit/hit.atlas", TextureAtlas.class);
		int i = 0;
		while (i < aframes.length) {
			aframes[i] = aatlas.O("ground_explosion", i);
			if (i == 0) {
				this.setBounds(0.0f, 0.0f, aframes[i].c(), aframes[i].b());
			}
			++i;
		}
		// Five frames at 0.08 s last 0.4 s.
		this.anim = new Animation<TextureRegion>(this.frameDuration, aframes);
	}
	
	public void spawnAt(float x, float y) {
		this.finished = false;
		this.setPosition(x, y);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Once the effect is finished, nothing more is drawn. While UiHelper.isIdle the frames are
		// skipped, but the end check still runs and can finish the effect.
		if (!this.finished) {
			if (!anim.isAnimationFinished(this.stateTime)) {
				if (!UiHelper.isIdle)
				{
					TextureRegion frame = anim.getKeyFrame(this.stateTime);
					batch.draw(frame, this.getX(), this.getY());
				}
			} else {
				this.finished = true;
				this.remove();
			}
		}
	}

	@Override
	public boolean isComplete() {
		return this.finished;
	}
}
