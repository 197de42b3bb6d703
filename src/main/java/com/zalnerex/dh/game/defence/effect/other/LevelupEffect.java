/*
 * Plays a one-shot level-up animation in one of three layouts picked by a type character, then
 * marks itself complete and removes itself from its stage. The constructor builds both animations
 * up front: 24 numbered atlas frames for type '1', and 16 frames cut from a 4x4 sprite sheet
 * shared by types '2' and 'C'. init must be called before each showing to set the type, position
 * and clear the completion flag; draw then picks the animation by type.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;

public class LevelupEffect extends EffectActor {
	public LevelupEffect () {
		// duration also serves as the per-frame time of the first animation, so its 24 frames last
		// 24 × 0.04 = 0.96 seconds.
		duration = 0.04f;
		TextureRegion[] drawFrames = new TextureRegion[24];
		TextureAtlas atlas = Assets.manager.get("image/effect/other/levelUp.atlas", TextureAtlas.class);
		for (int i = 0; i < drawFrames.length; i++) {
			drawFrames[i] = atlas.findRegion("ef_21", i);
		}

		effect = new Animation<TextureRegion>(duration, drawFrames);

		TextureRegion[] drawFrames2 = new TextureRegion[16];
		TextureAtlas atlas2 = Assets.manager.get("image/effect/other/other.atlas", TextureAtlas.class);
		TextureAtlas.AtlasRegion atlasR = atlas2.findRegion("levelUp2");
		// The sheet is cut into four equal rows and columns; split returns [row][column], so the
		// nested loop below stores frames row by row, left to right.
		TextureRegion[][] splitT = atlasR.split(atlasR.getRegionWidth() / 4, atlasR.getRegionHeight() / 4);
		int cnt = 0;
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				drawFrames2[cnt++] = splitT[x][y];
			}
		}
		// 16 frames × 0.045 = 0.72 seconds for the sheet animation.
		effect2 = new Animation<TextureRegion>(0.045f, drawFrames2);
	}

	char effectType = '1';
	public Animation<TextureRegion> effect2;
	/**
	 * A type other than '1', '2' or 'C' makes draw render nothing and never set complete.
	 */
	public void init(float x, float y, char effectType) {
		this.effectType = effectType;
		complete = false;
		setPosition(x, y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Once complete, nothing is drawn even if the actor is still drawn before removal takes
		// effect.
		if(complete) return;

		if(effectType == '1'){
			if (!effect.isAnimationFinished(effectTime)) {
				batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
	        } else {
				complete = true;
	        	remove();
	        }
		}else if(effectType == '2'){
			if (!effect2.isAnimationFinished(effectTime)) {
				// Type '2' scales the sheet frame to 256x256 shifted left 60 and down 40; type 'C'
				// scales it to 450x450 at the actor's position.
				batch.draw(effect2.getKeyFrame(effectTime), getX()-60, getY()-40, 256, 256);
	        } else {
				complete = true;
	        	remove();
	        }
		}else if(effectType == 'C'){
			if (!effect2.isAnimationFinished(effectTime)) {
				batch.draw(effect2.getKeyFrame(effectTime), getX(), getY(), 450, 450);
	        } else {
				complete = true;
	        	remove();
	        }
		}

		
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override public boolean isComplete() {
		return complete;
	}
}
