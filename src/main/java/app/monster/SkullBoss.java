/*
 * Runs a single-skin skull boss whose draw call also advances its behaviour. It walks left while
 * isPastLine holds, then alternates waiting ('I') and attacking ('A') until killed ('D'), when it
 * pays treasure and removes itself. Each attack shakes the screen and shows attackDamage as
 * floating text instead of spawning an effect. While invulnerable, a lazily loaded overlay loops
 * over the hitbox. configure must run before the first draw, since it loads the animations and
 * shapes on first use and resets the attack counters.
 */
package app.monster;

import util.HitBox;
import util.Intersector;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;
import game.hero.skill.Hero;
import app.skill.TouchSkillEffect;
import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.Animation;
import game.audio.ScreenShake;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SkullBoss extends Enemy2 {

	/**
	 * Loaded on the first invulnerable frame and kept for the life of the instance.
	 */
	private Animation<TextureRegion> appearAnimation;

	@Override
	public HitBox updateHitBox() {
		// Keeps the hitbox 30 right and 10 up from the origin, matching the polygon's lower-left
		// corner.
		hitbox.setPosition(getX() + 30, getY() + 10);
		return hitbox;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		switch (behaviorMode) {
		// Moves, then draws idleFrames, which holds the 12 walk.atlas frames.
		case 'W':
			updateMovement();
			batch.draw(idleFrames.getKeyFrame(animTime, true), getX(), getY());
			break;

		case 'I':
			// attackFrames holds the idle.atlas frames. The wait ends after idleDuration of time
			// during which canAct was true.
			if (canAct()) {
				stateElapsed += deltaTime;
			}
			batch.draw(attackFrames.getKeyFrame(animTime, true), getX(), getY());
			if (stateElapsed >= idleDuration) {
				animTime = 0.0f;
				launched = false;
				behaviorMode = 'A';
			}
			break;

		case 'A':
			stateElapsed = 0;
			// Attack frames are drawn 20 units down and left of the origin. castBlast fires once
			// at key frame index 4, which with 0.05 s frames is 0.2 s into the swing.
			batch.draw(deathFrames.getKeyFrame(animTime), getX() - 20, getY() - 20);
			if (deathFrames.getKeyFrameIndex(animTime) >= 4 && launched == false) {
				castBlast(batch, parentAlpha);
			}
			if (deathFrames.isAnimationFinished(animTime)) {
				animTime = 0.0f;
				// After a swing, isPastLine decides: true goes back to walking, false waits for
				// the next attack.
				if (isPastLine()) {
					behaviorMode = 'W';
				} else {
					behaviorMode = 'I';
				}
			}
			break;

		case 'D':
			// skillFrames holds the die.atlas frames. When they finish, treasure is collected and
			// the actor is removed in the same frame.
			if (skillFrames.isAnimationFinished(animTime) == false) {
				batch.draw(skillFrames.getKeyFrame(animTime), getX(), getY());
			} else {
				super.collectTreasure(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}
		drawIceEffect(batch, parentAlpha, hitbox.x + hitbox.width / 2 - 30, hitbox.y + hitbox.height / 2 - 35);

		// updateInvulnerable runs before the flag is read, so the overlay reflects this frame's
		// state.
		updateInvulnerable();

		if (invulnerable == true) {
			if (appearAnimation == null) {
				TextureRegion[] appear = new TextureRegion[10];
				TextureAtlas appearAtlas = AssetLoader.assets.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
				for (int i = 0; i < 10; i++) {
					// Region indices here run from 1 to 10, unlike the other atlases, which start
					// at 0.
					appear[i] = appearAtlas.findRegion("appear", i + 1);
				}
				appearAnimation = new Animation<>(0.13f, appear);
			}
			TextureRegion currentFrame = appearAnimation.getKeyFrame(invulnerableTimer, true);
		    batch.draw(currentFrame, hitbox.x +hitbox.width/2-65, hitbox.y+hitbox.height/2-70);
		}
	}

	/**
	 * Ignores its argument and always tests against x 217.
	 */
	@Override
	public boolean isPastX(float x) {
		return super.isPastX(217);
	}

	@Override
	public boolean overlapsShape(Polygon other) {
		hitShape.setPosition(getX(), getY());
		updateHitBox();
		return Intersector.overlaps(hitShape, other);
	}

	@Override
	public void initBounds() {
		// A 180 by 170 rectangle from (30,10) to (210,180), the same area as the hitbox.
		hitShape = new Polygon(new float[] { 30, 10, 210, 10, 210, 180, 30, 180 });
		hitbox = new HitBox(getX() + 30, getY() + 10, 180, 170);
	}
	@Override
	public void positionHealthBar() {
		healthBar.setPosition(hitbox.x + 5, hitbox.y + hitbox.height + 40); 
	}

	@Override
	public void drawPoisonEffect(Batch batch, float parentAlpha) {
		TextureRegion frame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
		batch.draw(frame, hitbox.x + hitbox.width / 2 - 65, hitbox.y - 25);
	}

	@Override
	public void drawWeaponEffect(Batch batch, float parentAlpha) {
		TextureRegion weaponEffect = weaponAnimation.getKeyFrame(stunElapsed, true);
		batch.draw(weaponEffect, hitbox.x + hitbox.width / 2 - 50, hitbox.y + hitbox.height + 10);
	}

	public void configure(
			float xPos, 
			float yPos, 
			DataNode dataNode, 
			long reward, 
			int hp, 
			int defense, 
			int hitCounter, 
			char elementType, 
			TouchSkillEffect effect, 
			ObjectList<Enemy2> monsters, 
			ObjectList<Hero> heroes) {
		setName(dataNode.name);
		setPosition(xPos, yPos);
		setupMonster(dataNode.name, heroes);
		initFromConfig(dataNode, reward, hp, defense, elementType);
		this.hitCounter = hitCounter;

		// boundaryX is zeroed, and launched, attackCount and attackInterval are reset, so a reused
		// instance starts fresh.
		boundaryX = 0.0f;
		launched = false;
		behaviorMode = 'W';
		this.effect = effect;
		this.targets = monsters;
		attackCount = 0;
		attackInterval = 0;

		// Animations load only when this instance has none. The paths are fixed, so a reused
		// instance keeps its first set.
		if (attackFrames == null) {
			TextureRegion[] idleFrameArr = new TextureRegion[6];
			TextureAtlas idleMotion = AssetLoader.assets.get("image/monster/skulls/skull10/idle.atlas", TextureAtlas.class);
			for (int i = 0; i < 6; i++) {
				idleFrameArr[i] = idleMotion.findRegion("Bos_Idle", i);
			}
			attackFrames = new Animation<TextureRegion>(0.095f, idleFrameArr);
			TextureRegion[] idleFrameArr2 = new TextureRegion[12];
			TextureAtlas idleMotion2 = AssetLoader.assets.get("image/monster/skulls/skull10/walk.atlas", TextureAtlas.class);
			for (int i = 0; i < 12; i++) {
				idleFrameArr2[i] = idleMotion2.findRegion("Bos_Walk", i);
			}
			idleFrames = new Animation<TextureRegion>(0.075f, idleFrameArr2);
			TextureRegion[] deathFrameArr = new TextureRegion[9];
			TextureAtlas deathMotion = AssetLoader.assets.get("image/monster/skulls/skull10/attack.atlas", TextureAtlas.class);
			for (int i = 0; i < 9; i++) {
				deathFrameArr[i] = deathMotion.findRegion("Bos_Attack", i);
			}
			deathFrames = new Animation<TextureRegion>(0.05f, deathFrameArr);
			TextureRegion[] skillFrameArr = new TextureRegion[9];
			TextureAtlas skillMotion = AssetLoader.assets.get("image/monster/skulls/skull10/die.atlas", TextureAtlas.class);
			for (int i = 0; i < 9; i++) {
				skillFrameArr[i] = skillMotion.findRegion("Bos_Death", i);
			}
			skillFrames = new Animation<TextureRegion>(0.06f, skillFrameArr);
			initBounds();
		}
		// The bar is 170 wide, 8 high and 150 above the origin.
		float width  = 170;
		initHealthBar(width);
		healthBar.setBounds(getX(), getY() + 150, width, 8);
	}

	public void castBlast(Batch batch, float parentAlpha) {
		// Set first, so later frames of the same swing skip the blast.
		launched = true;
		ScreenShake.getInstance().startShake(6f, 250f, true);
		UiHelper.showFloatingText(182, getY(), (int)attackDamage);
	}

	/**
	 * While isPastLine is true, moves left by moveSpeed times deltaTime each frame, e.g. speed 100
	 * at 0.016 s gives 1.6 units. Otherwise it switches straight to attacking.
	 */
	public void updateMovement() {
		if (!canAct())
			return;

		if (isPastLine()) {
			setX(getX() - moveSpeed * deltaTime);
		} else {
			behaviorMode = 'A';
			animTime = 0.0f;
		}
	}
}
