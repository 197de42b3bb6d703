/*
 * A stone-throwing enemy with the same 'W'/'I'/'A'/'D' state switch in draw, but in 'W' it moves
 * through patrol(), which steers toward randomly chosen destinations. Frame 5 of the throw
 * releases stoneSprite. The stone then moves left by a frame-rate scaled 13 per frame until its x
 * drops below 187, where a screen shake and floating reward text mark the hit. attackCount and
 * attackLimit decide how many throws happen before the enemy patrols again. nextState tells patrol
 * whether reaching a destination starts a wait or not. init must run first, because it loads the
 * frames and the stone sprite and resets per-spawn state.
 */
package app.monster;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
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
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;

public class StoneSkull extends Enemy2 {
	/**
	 * Scratch vectors for patrol, overwritten each frame instead of allocating new ones.
	 */
	private Vec2 position = new Vec2();
	private Vec2 velocity = new Vec2();
	private Vec2 stepOffset = new Vec2();
	private Vec2 direction = new Vec2();
	private Vec2 destination = new Vec2();
	private float startX = 0f;
	/**
	 * startX and targetY hold the x and y of the destination last picked by patrol.
	 */
	private float targetY = 0f;
	private boolean moving = false;
	/**
	 * 'M' means the next arrival at a destination switches to the 'I' wait; patrol sets it to 'W'
	 * when that happens.
	 */
	private char nextState = 'W';
	private Sprite stoneSprite = null;
	private Animation<TextureRegion> headEffect;

	public StoneSkull() {
	}
	
	@Override
	public HitBox getHitBox() {
		hitbox.setPosition(getX() + 20, getY() + 10);
		return hitbox;
	}

	@Override
	public   void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		switch (behaviorMode) {
		case 'W': {
			patrol();
			// The frames are drawn 10 left of the actor; the hitbox does not follow this offset.
			batch.draw(idleFrames.getKeyFrame(animTime, true), getX()-10, getY());
			break;
		}
		case 'I': {
			if (canAct()) {
				timer += speed;
			}
				// While waiting, the 'I' state shows the idle frames stored in attackFrames,
				// looping.
				batch.draw(attackFrames.getKeyFrame(animTime, true), getX()-5, getY());
			
			if (timer >= recoverTime) {
				animTime = 0.0f;
				attacking = false;
				behaviorMode = 'A';
			}
			break;
		}
		case 'A': {
			timer = 0.0f;
			batch.draw(deathFrames.getKeyFrame(animTime), getX()-150, getY()-5);

			// release the stone at frame 5 of the throw
			if (deathFrames.getKeyFrameIndex(animTime) >= 5 && !attacking) {
				// The stone starts at the skull's x, 100 above its origin.
				stoneSprite.setPosition(getX(), getY()+100);
				attacking = true;
			}

			if (deathFrames.isAnimationFinished(animTime)) {
				animTime = 0.0f;
				
				// A worked case with attackLimit 1: the first throw ends with count 0 < 1, so the
				// enemy waits in 'I' and count becomes 1. The second throw ends with 1 >= 1, so
				// the enemy patrols with a new limit, and count is reset and then incremented to
				// 1.
				if (attackCount >= attackLimit) {
					attackCount = 0;
					attackLimit = MathUtil.randomRange(1, 2);
					behaviorMode = 'W';
					nextState  = 'M';
					moving = false;
				} else {
					behaviorMode = 'I';
				}
				attackCount++;
			}
			break;
		}
		case 'D': {
			if (!skillFrames.isAnimationFinished(animTime)) {
				batch.draw(skillFrames.getKeyFrame(animTime), getX(), getY()-10);
			} else {
				super.collectTreasure(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}
		}
		// the thrown stone flies left until x 187, then hits
		if (attacking) {
			// When isPause is true the stone does not move, but it is still drawn.
			if (stoneSprite.getX() >= 187) {
				if (!UiHelper.isPause) {
					stoneSprite.setX(stoneSprite.getX() - UiHelper.scaleByFrameRate(13));
				}
				stoneSprite.draw(batch);
			} else {
			    // Clearing attacking ends the flight, and the frame >= 5 release check can fire on
			    // the next throw.
			    attacking = false;
                ScreenShake.getInstance().startShake(6f, 250, true);
                UiHelper.showFloatingText(182, stoneSprite.getY(), (int) rewardValue);
				
			}
		}
		// The ice offsets -30 and -35 are relative to the hitbox centre, as with the head effect
		// below.
		drawIceEffect(batch, parentAlpha, hitbox.x + hitbox.width / 2 - 30, hitbox.y + hitbox.height / 2 - 35);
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
		hitShape.setPosition(getX(), getY());
		getHitBox(); // keep hitbox in sync

		return Intersector.overlapPolygons(hitShape, otherShape);
	}

	@Override
	public void initBounds() {
		// A rectangle 90 wide and 130 tall at offset (20, 10), matching the HitBox built below.
		float[] vertices = new float[] { 20, 10, 110, 10, 110, 140, 20, 140 };
		hitShape = new Polygon(vertices);
		hitbox = new HitBox(getX() + 20, getY() + 10, 90, 130);
	}

	@Override
	public void positionHealthBar() {
		// The bar sits 10 left of the hitbox and 15 above its top.
		healthBar.setPosition(hitbox.x -10, hitbox.y + hitbox.height + 15);

	}

	@Override
	public void drawPoisonEffect(Batch batch, float parentAlpha) {
		TextureRegion frame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);

		batch.draw(frame,hitbox.x + hitbox.width / 2 - 65, hitbox.y - 25);

	}


	public void init(float x, float y, DataNode data, long baseReward, int priority,
            int orderInLine, int baseDamage, char element, TouchSkillEffect effect, ObjectList<Enemy2> Enemy2s, ObjectList<Hero> attackers) {
		setName(data.name);
		setPosition(x, y);
		
		setupMonster(data.name,attackers);
		initFromConfig(data, baseReward, priority,orderInLine, element);
		
		hitCounter = baseDamage;
		

		boundaryX = 0f;
		attacking = false;
		behaviorMode = 'W';
		this.effect  = effect;
		this.targets = Enemy2s;
		
		attackCount = 0;
		// Unlike OnagerSkull, the limit comes from randomRange(1, 2), so throws come in short
		// bursts.
		attackLimit = MathUtil.randomRange(1, 2);

		if (idleFrames == null) {
			// These six idle frames become attackFrames and are shown during the 'I' wait;
			// idleFrames holds the walk frames.
			TextureRegion[] regions = new TextureRegion[6];
			TextureAtlas atlas = AssetLoader.assets.get(
					"image/monster/skulls/skull9/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < regions.length; i++) {
				regions[i] = atlas.findRegion("SkullStone_Idle", i);
			}
			
			attackFrames = new Animation<TextureRegion>(0.095f, regions);
			
			regions = new TextureRegion[12];
			atlas = AssetLoader.assets.get(
					"image/monster/skulls/skull9/walk.atlas", TextureAtlas.class);

			for (int i = 0; i < regions.length; i++) {
				regions[i] = atlas.findRegion("SkullStone_Walk", i);
			}
			idleFrames = new Animation<TextureRegion>(walkFrameTime, regions);			
			
			TextureRegion[] regions2 = new TextureRegion[9];
			atlas= AssetLoader.assets.get(
					"image/monster/skulls/skull9/attack.atlas", TextureAtlas.class);

			for (int i = 0; i < regions2.length; i++) {
				regions2[i] = atlas.findRegion("SkullStone_Throw", i);
			}
			deathFrames = new Animation<TextureRegion>(attackFrameTime, regions2);
		
			
			regions2 = new TextureRegion[9];
			atlas= AssetLoader.assets.get(
					"image/monster/skulls/skull9/die.atlas", TextureAtlas.class);

			for (int i = 0; i < regions2.length; i++) {
				regions2[i] = atlas.findRegion("SkullStone_Death", i);
			}
			skillFrames = new Animation<TextureRegion>(0.07f, regions2);
	
			
			// The sprite is created only in this first-load block, so it exists on every instance
			// that has run init at least once.
			stoneSprite = new Sprite(AssetLoader.assets.get(
                    "image/monster/skulls/skull9/Stone.png", Texture.class));
		
			

			initBounds();
		}
		
		// Variant 'B' makes patrol aim for an x between 120 px left of screen centre and the
		// centre; for example, with designWidth 1280 that range is 520 to 640. Otherwise boundaryX
		// stays 0.
		if (variant == 'B') {
			int centerX = AssetLoader.designWidth / 2;
			boundaryX = MathUtil.randomRange(centerX - 120, centerX);
		}
		
		// The first arrival at a patrol destination therefore leads into the 'I' wait.
		nextState = 'M';
		initHealthBar(90);
		healthBar.setBounds(getX(), getY() + 150, 90, 8);
	}
	
	public void patrol() {

		if (!canAct()) {
			return;
		}

		// While moving, each frame steps toward the destination; otherwise a new destination is
		// picked.
		if (moving) {
			// step toward the destination
			position.set(getX(), getY());

			direction.set(destination).sub(position).nor();
			// The step length is |facingSign * speed|, since direction is normalised.
			velocity.set(direction).scl(facingSign * speed);

			stepOffset.set(velocity);
			// If the destination is closer than one step, the position snaps to it instead of
			// overshooting.
			if (position.dst(destination) > stepOffset.len()) {
				position.add(stepOffset);
			} else {
				position.set(destination);
				moving = false;
				// Only the arrival after 'M' starts the wait; this return also skips the
				// setPosition below, so the snapped position is not applied this frame.
				if (nextState == 'M') {
					nextState = 'W';
					animTime = 0f;
					behaviorMode = 'I';
					return;
				}
			}
			setPosition(position.x, position.y);
			// Movement stops when y reaches screenRightX or falls to laneY, or when x is at or
			// below 187 after an arrival. In that last case, the attack starts directly from frame
			// 0.
			if (position.y >= screenRightX || position.y <= laneY || (position.x <= 187 && nextState == 'W')) {
				moving = false;
				if (nextState == 'W' && position.x <= 187) {
					animTime = 0f;
					behaviorMode = 'A';
				}
			}
		} else if (getX() <= AssetLoader.designWidth + 300) {
			// pick a new destination in the upper or lower half
			startX = boundaryX;
			if (MathUtil.randomBoolean()) {
				// The half is chosen at random: y is drawn from randomRange(centerX, screenRightX)
				// or from randomRange(laneY, centerX), and x is always boundaryX.
				targetY = MathUtil.randomRange(centerX, screenRightX);
			} else
				targetY = MathUtil.randomRange(laneY, centerX);

			destination.set(startX, targetY);
			moving = true;

		}
	}

}
