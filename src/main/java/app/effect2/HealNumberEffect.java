/*
 * Plays a one-shot heal animation on an enemy with a "+ amount" label above it, then removes
 * itself. showValue supplies the target and amount and must be called before the actor is drawn. A
 * draw with no target, or after the animation has finished, removes the actor.
 */
package app.effect2;

import app.skill.SkillActor;
import app.monster.Enemy2;
import app.core.AssetLoader;
import app.core.UiHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class HealNumberEffect extends SkillActor {

	Label valueLabel;

	public HealNumberEffect(){
		frameDuration = 0.065f;

		// load the images for the animation
		int frameCount = 23;
		TextureRegion[] animFrames = new TextureRegion[frameCount];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/other/heal.atlas", TextureAtlas.class);
		for (int i = 0; i < frameCount; i++) {
			// Region indexes run from 0 to 22 here, unlike the 1-based loops in the other effects.
			TextureRegion tex = atlas.findRegion("ef_24", i);
			animFrames[i] = tex;

		}
		// The animation does not loop: 23 frames at 0.065 seconds end after about 1.5 seconds.
		anim = new Animation<>(frameDuration, animFrames);
		valueLabel = new Label("", UiHelper.getHeaderLabelStyle());
		valueLabel.setColor(Color.CHARTREUSE);
		valueLabel.setWidth(130);
		valueLabel.setAlignment(Align.center);

	}

	public void showValue(Enemy2 t, long r){
		target=t;
		finished=false;
		setPosition(target.getX(), target.getY());
		valueLabel.setPosition(target.getX(), target.getY() + t.getHeight());
		valueLabel.setText("+ "+r);

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		super.draw(batch, parentAlpha);

		if (!finished && target != null) {
			// auto-remove finished animation.
			if (anim.isAnimationFinished(stateTime)) {
				finished = true;
				this.remove();
			} else {
				TextureRegion char2Image = anim.getKeyFrame(stateTime);
				// The frame is placed 60 units left of the target's horizontal centre and 5 above
				// its base. Both are re-read on each draw, so the effect follows a moving target.
				batch.draw(char2Image, target.getX() + target.getWidth() / 2 -60, target.getY() + 5);
			}
			// The label shows only while the key frame index is 10 or less, which is the first 11
			// frames or about 0.715 seconds. Its position also tracks the target on each draw.
			if(anim.getKeyFrameIndex(stateTime) <=10){
				valueLabel.setPosition(target.getX(), target.getY() + target.getHeight());
				valueLabel.draw(batch,parentAlpha);
			}

		}else{
			this.remove();
		}

	}
}
