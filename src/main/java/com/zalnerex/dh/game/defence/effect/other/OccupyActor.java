/*
 * Draws a looping glow behind a stone icon at the actor's position. The constructor cuts the
 * glow's 16 frames from a 4x4 sheet and loads the icon. draw advances its own clock and renders
 * both, with no end or removal.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class OccupyActor extends Actor {
	
	private float effectTime = 0f;
	private Animation<TextureRegion> effect;
	private TextureRegion img1 = null;
	
	public OccupyActor() {
		TextureAtlas atlas = Assets.manager.get("image/effect/other/other.atlas", TextureAtlas.class);
		TextureAtlas.AtlasRegion atlasR = atlas.findRegion("bronzeEffect");
		
			// split returns [row][column], so frames run row by row; 16 × 0.08 gives a 1.28-second
			// loop.
			TextureRegion[][] splitT = atlasR.split(atlasR.getRegionWidth() / 4, atlasR.getRegionHeight() / 4);
			TextureRegion[] drawFrames = new TextureRegion[16];
			int cnt = 0;
			for (int x = 0; x < 4; x++)
				for (int y = 0; y < 4; y++)
					drawFrames[cnt++] = splitT[x][y];
			effect = new Animation<TextureRegion>(0.08f, drawFrames);
		
		img1 = new TextureRegion(GameUtils.getAtlas("icon").findRegion("bronze_stone"));
		
	}

	public void init(float x, float y) {
		setPosition(x, y);
	}

	/**
	 * Sets the size too, but draw uses a fixed 130x130 glow and the icon's own size, not these
	 * bounds.
	 */
	public void init(float x, float y, float w, float h) {
		setBounds(x, y, w, h);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// Uses the raw frame delta, so the glow keeps moving regardless of any game pause state.
		effectTime += Gdx.graphics.getDeltaTime();			
		
		batch.draw(effect.getKeyFrame(effectTime, true), getX()-15, getY()-10, 130, 130);
		batch.draw(img1, getX(), getY());
	}
}
