/*
 * Plays a one-shot star burst. The constructor cuts the atlas "star" region into a 3x3 grid and
 * reads the cells row by row into nine frames. init places the actor and restarts it. draw shows
 * the frame for the current time until the non-looping animation ends, then flags completion and
 * detaches.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;

public class StarActor extends EffectActor {

	public StarActor () {
		TextureAtlas atlas = Assets.manager.get("image/effect/other/other.atlas", TextureAtlas.class);
		TextureAtlas.AtlasRegion region = atlas.findRegion("star");
		// Integer division sizes each cell; pixels left over when a side isn't divisible by 3 are
		// dropped.
		TextureRegion[][] tActor = region.split(region.getRegionWidth()/3, region.getRegionHeight()/3);

		TextureRegion[] frames = new TextureRegion[9];
		int index = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				frames[index++] = tActor[i][j];
			}
		}
		// 연출 애니메이션 설정
		effect = new Animation<>(0.055f, frames);
	}

    public void init(float x, float y) {
		// 데이터 초기화
		effectTime = 0;
		complete = false;

		// 위치 설정
		setPosition(x, y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (!complete) {
			if ( !effect.isAnimationFinished(effectTime) ) {
				batch.draw(effect.getKeyFrame(effectTime),getX(),getY());
			} else {
				complete = true;

				this.remove();
			}
		}
	}
}
