/*
 * A walking enemy whose draw runs a state machine keyed on the char behaviorMode. 'W' walks left
 * each frame until isPastLine() turns false, then 'A' plays the attack animation. When the attack
 * ends, the enemy goes back to 'W' if it is past the line again, or otherwise waits in 'I' until
 * timer reaches recoverTime, then attacks again. 'D' plays the death animation, then collects
 * treasure and removes the actor. init must run before the first draw, because it loads the
 * frames, bounds and health bar and resets the per-spawn state.
 */
package app.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;

public class OnagerSkull extends Enemy2 {

	/**
	 * A ten-frame looping animation, built on the first invulnerable draw and reused after that.
	 */
	private Animation<TextureRegion> headEffect;

	public OnagerSkull() {
	}
	
	@Override
	public HitBox getHitBox() {
		// Re-anchors the hitbox at offset (30, 10) from the actor, the same offset used by the
		// polygon in initBounds, so callers always get the current position.
		hitbox.setPosition(getX() + 30, getY() + 10);
		return hitbox;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		switch (behaviorMode) {
		case 'W': {
			advanceWalk();
			batch.draw(idleFrames.getKeyFrame(animTime, true), getX(),
					getY());
			break;
		}
		case 'I': {
			if (canAct()) {
				// The timer grows by speed only on frames where canAct() is true, so the wait
				// pauses otherwise.
				timer += speed;
			}
			
			// Holds the first attack frame still while the enemy waits.
			batch.draw(deathFrames.getKeyFrames()[0], getX(), getY());
			
			if (timer >= recoverTime) {
				// Clearing attacking lets the next attack trigger its hit effect once more at
				// frame 3.
				animTime = 0.0f;
				attacking = false;
				behaviorMode = 'A';
			}
			break;
		}
		case 'A': {
			// Zeroed on every attack frame so the next 'I' wait counts up from 0.
			timer = 0.0f;
				batch.draw(deathFrames.getKeyFrame(animTime), getX(),
						getY());

			// the shot lands once the attack animation reaches frame 3
			if (deathFrames.getKeyFrameIndex(animTime) >= 3 && !attacking) {
				playHitEffect(batch, parentAlpha);
			}

			// After an attack the enemy walks again if isPastLine() holds, and otherwise waits in
			// 'I' before the next attack.
			if (deathFrames.isAnimationFinished(animTime)) {
				animTime = 0.0f;
				if (isPastLine()) {
					behaviorMode = 'W';
				} else {
					behaviorMode = 'I';
				}
			}
			break;
		}
		case 'D': {
			// Draws the death frames until they finish, then drops treasure, marks the enemy
			// complete and removes the actor, all in the same frame.
			if (!skillFrames.isAnimationFinished(animTime)) {
				batch.draw(skillFrames.getKeyFrame(animTime), getX(), getY());
			} else {
				super.collectTreasure(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}
		}
		// The offsets -80 and -35 centre the ice effect on the 150 x 80 hitbox.
		drawIceEffect(batch, parentAlpha, hitbox.x + hitbox.width / 2 - 80, hitbox.y + hitbox.height / 2 - 35);
		updateInvulnerable();
		if (invulnerable) {
			if (headEffect == null) {
				TextureRegion[] regions = new TextureRegion[10];
				TextureAtlas atlas = AssetLoader.assets.get(
						"image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);

				for (int i = 0; i < regions.length; i++) {
					regions[i] = atlas.findRegion("appear", i + 1);
				}
				headEffect = new Animation<>(0.13f, regions);

			}
	     TextureRegion keyFrame = headEffect.getKeyFrame(invulnerableTimer, true);
			batch.draw(keyFrame, hitbox.x + hitbox.width / 2 - 65, hitbox.y +hitbox.height /2- 70);
		}
	
	
	}

	@Override
	public boolean isPastX(float x) {
		float newLineX = 217;
		return super.isPastX(newLineX);
	}


	@Override
	public boolean overlapsShape(Polygon otherShape) {
		// The polygon's vertices are local, so placing it at the actor's origin covers the same
		// area as the hitbox; getHitBox refreshes the hitbox as a side effect.
		hitShape.setPosition(getX(), getY());
		getHitBox();
		return Intersector.overlapPolygons(hitShape, otherShape);
	}

	@Override
	public void initBounds() {
		// A rectangle 150 wide and 80 tall at offset (30, 10), matching the HitBox built below.
		float[] vertices = new float[] { 30, 10, 180, 10, 180, 90, 30, 90 };
		hitShape = new Polygon(vertices);
		hitbox = new HitBox(getX() + 30, getY() + 10, 150, 80);
	}

	@Override
	public void positionHealthBar() {
		healthBar.setPosition(hitbox.x + 5, hitbox.y + hitbox.height + 10);

	}

	@Override
	public void drawPoisonEffect(Batch batch, float parentAlpha) {
		batch.draw(poisonHitAnimation.getKeyFrame(poisonElapsed, true), hitbox.x + hitbox.width / 2 - 65, hitbox.y - 25);
	}
	
	@Override
	public void drawWeaponEffect(Batch batch, float parentAlpha) {
		TextureRegion keyFrame = weaponAnimation.getKeyFrame(stunElapsed, true);
		batch.draw(keyFrame, hitbox.x + hitbox.width /2 - 110 , hitbox.y + hitbox.height -10);
	}

	/**
	 * Resets the enemy for a spawn: baseDamage goes into hitCounter, and the enemy starts in 'W'
	 * with no attack in progress and zeroed attack counters.
	 */
	public void init(float x, float y, DataNode data, long baseReward, int priority,
            int orderInLine, int baseDamage, char element, TouchSkillEffect effect, ObjectList<Enemy2> Enemy2s, ObjectList<Hero> attackers) {
		setName(data.name);
		setPosition(x, y);
		setupMonster(data.name, attackers);
		initFromConfig(data, baseReward, priority,orderInLine, element);
		
		hitCounter = baseDamage;
		

		boundaryX = 0f;
		attacking = false;
		behaviorMode = 'W';
		this.effect  = effect;
		this.targets = Enemy2s;
		attackCount = 0;
		attackLimit = 0;
		
		// Frames load only while idleFrames is null, so an instance that runs init again keeps its
		// animations and bounds. Walk regions are indexed from 0, not 1.
		if (idleFrames == null) {
			TextureRegion[] regions = new TextureRegion[12];
			TextureAtlas atlas = AssetLoader.assets.get(
					"image/monster/skulls/skull8/walk.atlas", TextureAtlas.class);

			for (int i = 0; i < regions.length; i++) {
				regions[i] = atlas.findRegion("Onager_Walk", i);
			}
			idleFrames = new Animation<TextureRegion>(walkFrameTime, regions);
			
			
			TextureRegion[] regions2 = new TextureRegion[6];
			atlas= AssetLoader.assets.get(
					"image/monster/skulls/skull8/attack.atlas", TextureAtlas.class);

			for (int i = 0; i < regions2.length; i++) {
				regions2[i] = atlas.findRegion("Onager_Attack", i);
			}
			// deathFrames holds the attack animation and skillFrames the death animation; draw
			// relies on this mapping.
			deathFrames = new Animation<TextureRegion>(attackFrameTime, regions2);
			
			regions2 = new TextureRegion[6];
			atlas= AssetLoader.assets.get(
					"image/monster/skulls/skull8/die.atlas", TextureAtlas.class);

			for (int i = 0; i < regions2.length; i++) {
				regions2[i] = atlas.findRegion("Onager_Death", i);
			}
			skillFrames  = new Animation<TextureRegion>(0.08f, regions2);
			

			initBounds();
		}
		
		initHealthBar(140);
		// The bar starts 150 above the origin and 140 wide; positionHealthBar later places it
		// relative to the hitbox.
		healthBar.setBounds(getX(), getY() + 150, 140, 8);

	}
	
	public void playHitEffect(Batch batch, float parentAlpha) {
		// Setting attacking first stops the frame >= 3 check in draw from repeating the effect on
		// later frames of the same attack.
		attacking = true;
		ScreenShake.getInstance().startShake(6f, 250, true);
		// The floating text sits at the fixed x 182 and shows rewardValue truncated to an int.
		UiHelper.showFloatingText(182, getY() + 15, (int) rewardValue);
	}
	public void advanceWalk() {
		if (!canAct())
			return;

		if (isPastLine()) {
			// Moves left by facingSign * speed per frame; for example, with facingSign 1 and speed
			// 2, x drops by 2 each frame.
			setX(getX() - facingSign * speed);
		} else {
			// Once the enemy is no longer past the line, its attack starts from frame 0.
			behaviorMode = 'A';
			animTime = 0.0f;
		}
	}


}
