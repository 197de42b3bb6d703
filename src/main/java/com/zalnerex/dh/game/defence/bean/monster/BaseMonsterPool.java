/*
 * Cuts a monster's sprite sheet into a 4×4 grid and builds four animations from it, which
 * BaseMonster shares among all monsters with the same id. Row 0 becomes idle, row 1 walk, row 2
 * attack and row 3 die.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;

public class BaseMonsterPool {

	String monsterId = "";

	TextureRegion[] frames1 = null;
	TextureRegion[] frames2 = null;
	TextureRegion[] frames3 = null;
	TextureRegion[] frames4 = null;

	public CustomAnimaion<TextureRegion> idleAnim, walkAnim, attackAnim, dieAnim;

	private int width, height;

	public BaseMonsterPool(String monsterId, float duration, TextureAtlas.AtlasRegion region) {
		this.width = 0; this.height = 0;
		this.monsterId = monsterId;
		// Integer division drops leftover pixels: a width of 510 gives 127-pixel frames.
		width = region.originalWidth / 4;
		height = region.originalHeight / 4;

		frames1 = new TextureRegion[4];
		frames2 = new TextureRegion[4];
		frames3 = new TextureRegion[4];
		frames4 = new TextureRegion[4];

		for (int i = 0; i < 4; i++) {
			// Offsets are relative to the region; column 3 of row 2 on a 128-pixel grid starts at
			// 384, 256.
			frames1[i] = new TextureRegion(region, width * i, 0, width, height);
			frames2[i] = new TextureRegion(region, width * i, height, width, height);
			frames3[i] = new TextureRegion(region, width * i, height * 2, width, height);
			frames4[i] = new TextureRegion(region, width * i, height * 3, width, height);
		}

		idleAnim = new CustomAnimaion<>(duration, frames1);
		walkAnim = new CustomAnimaion<>(duration, frames2);
		attackAnim = new CustomAnimaion<>(duration, frames3);
		// The die animation is given duration plus 0.02, so it runs slightly slower.
		dieAnim = new CustomAnimaion<>(duration + 0.02f, frames4);
	}

}
