package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.graphics.g2d.Animation;

/**
 * Frame animation of the monsters (libGDX Animation, NORMAL play mode). Instances built in
 * BaseMonsterPool are shared by every pooled monster of one id, so it keeps no playback state.
 */
public class CustomAnimaion<T> extends Animation<T> {

	@SafeVarargs
	public CustomAnimaion(float frameDuration, T... keyFrames) {
		super(frameDuration, keyFrames);
	}
}
