/*
 * Slices one atlas region, laid out as a four-by-four sprite sheet, into four animations with one
 * per row: idle from the top row, then walk, attack and death. The enemy code builds one instance
 * per skin name and shares it through a cache, so many actors read the same public animation
 * fields.
 */
package app.monster;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.audio.Animation;

public class AnimationSet {

	TextureRegion idleFrames[] = null;
	TextureRegion walkFrames[] = null;
	TextureRegion attackFrames[] = null;
	TextureRegion deathFrames[] = null;
	public Animation<TextureRegion> idleAnimation;
	public Animation<TextureRegion> walkAnimation;
	public Animation<TextureRegion> attackAnimation;
	public Animation<TextureRegion> deathAnimation;
	String name;
	private int frameWidth = 0;
	private int frameHeight = 0;

	public AnimationSet(String name, float frameDuration, TextureAtlas.AtlasRegion frames) {
		this.name = name;
		// Each cell is a quarter of the region's original size, so a 512 by 256 region gives 128
		// by 64 frames. Integer division drops any remainder.
		this.frameWidth = frames.originalWidth / 4;
		this.frameHeight = frames.originalHeight / 4;

		this.idleFrames = new TextureRegion[4];
		this.walkFrames = new TextureRegion[4];
		this.attackFrames = new TextureRegion[4];
		this.deathFrames = new TextureRegion[4];

		// Column i picks the frame, and the row offset of 0, 1, 2 or 3 frame heights picks the
		// animation.
		for (int i = 0; i < 4; i++) {
			this.idleFrames[i] = new TextureRegion(frames,
					i * this.frameWidth, 0, this.frameWidth, this.frameHeight);
			this.walkFrames[i] = new TextureRegion(frames,
					i * this.frameWidth, this.frameHeight, this.frameWidth, this.frameHeight);
			this.attackFrames[i] = new TextureRegion(frames,
					i * this.frameWidth, this.frameHeight * 2, this.frameWidth, this.frameHeight);
			this.deathFrames[i] = new TextureRegion(frames,
					i * this.frameWidth, this.frameHeight * 3, this.frameWidth, this.frameHeight);
		}
		this.idleAnimation = new Animation<>(frameDuration, this.idleFrames);
		this.walkAnimation = new Animation<>(frameDuration, this.walkFrames);
		this.attackAnimation = new Animation<>(frameDuration, this.attackFrames);
		// Death frames each last 0.02 longer than the others. With a frameDuration of 0.1, each
		// death frame lasts 0.12 and the four play over 0.48 instead of 0.4.
		this.deathAnimation = new Animation<>(frameDuration + 0.02f, this.deathFrames);
	}
}
