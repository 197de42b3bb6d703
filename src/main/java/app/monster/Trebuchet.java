/*
 * A siege enemy made of separate atlas parts (chassis, handle, two wheels, arm, stone). The
 * constructor loads these parts once, and draw repositions them around the actor each frame. In
 * 'W' it rolls left via retreat(), turning its wheels and handle, until isPastLine() is false,
 * then enters 'I'. In 'I', timer accumulates the frame delta; once it reaches getSlowedSpeed(),
 * the shared ArcShotActor is launched and an arm swing starts, driven by attacking and armRising.
 * In 'D' the stone and arm sink and spin until animTime reaches 1, then treasure is collected and
 * the actor removed.
 */
package app.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.ArcShotActor;
import app.skill.TouchSkillEffect;
import core2.Time;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;

public class Trebuchet extends Enemy2 {
	TextureRegion chassis = null;
	Image handle = null;
	Image frontWheel = null;
	Image backWheel = null;
	Image stone = null;
	Image arm = null;
	float armAngle = 0;
	boolean armRising = true;
	float wheelAngle = 0;
	/**
	 * A single projectile is reused for every shot: place() repositions it, and it is re-added to
	 * mainGroup on each launch.
	 */
	ArcShotActor projectile;


	public Trebuchet() {


		TextureAtlas atlas = AssetLoader.assets.get(
				"image/monster/trebuchet.atlas", TextureAtlas.class);
		chassis = new TextureRegion(atlas.findRegion("chassis"));
		handle = new Image(atlas.findRegion("handle"));
		handle.setOrigin(Align.center);
		
		frontWheel = new Image(atlas.findRegion("wheel-front"));
		frontWheel.setOrigin(Align.center);
		backWheel = new Image(atlas.findRegion("wheel-back"));
		backWheel.setOrigin(Align.center);

		AtlasRegion stoneRegion = atlas.findRegion("stone");
		stone = new Image(stoneRegion);
		stone.setOrigin(Align.center);
		stone.setRotation(0);

		arm = new Image(atlas.findRegion("arm"));
		arm.setOrigin(Align.center);
		arm.setRotation(0);
		
		
		// The size is 60 taller than the chassis; initBounds and the health bar both derive from
		// it.
		setSize(chassis.getRegionWidth(), chassis.getRegionHeight() +60);
		
		
		projectile = new ArcShotActor(stoneRegion);

		
		
	
		// initBounds reads getWidth() and getHeight(), so it must follow setSize.
		initBounds();

		
	

	}

	@Override
	public HitBox getHitBox() {
		hitbox.setPosition(getX() + 20, getY());
		return hitbox;
	}
	

	@Override
	public   void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// In 'D' the parts keep their last positions, so the sinking applied in case 'D' builds up
		// instead of being reset every frame.
		if (behaviorMode != 'D') {
			handle.setPosition(getX() + 97, getY() + 2);
			frontWheel.setPosition(getX() + 25, getY() - 10);
			backWheel.setPosition(getX() + 150, getY() - 10);
			arm.setPosition(getX() - 35, getY() + 40);
			stone.setPosition(getX() + 150, getY() + 47);
		}
		
		// Every part is hidden while isIdle is set.
		if (!UiHelper.isIdle) {
			arm.draw(batch, parentAlpha);
			batch.draw(chassis, getX(), getY() + 10);
			handle.draw(batch, parentAlpha);
			frontWheel.draw(batch, parentAlpha);
			backWheel.draw(batch, parentAlpha);
		}

		if (!attacking) {
			if (!UiHelper.isIdle) {
			stone.draw(batch, parentAlpha);
			}
		} else {
			
			// swing the arm up to 90 degrees, then lower it back
			if (canAct()) {
				if (armRising) {
					// The arm rises 6 degrees per frame, reaching 90 after 15 frames, then falls 4
					// per frame, reaching -2 and ending the swing after 23 more frames; the timer
					// resets at the peak.
					armAngle += 6f;
					if (armAngle >= 90f) {
						armRising = false;
						timer  = 0;
					}
				} else {
					armAngle -= 4f;
					if (armAngle <= 0f) {
						attacking = false;
					}
				}

				arm.setRotation(armAngle);
			}
		
		}
		switch (behaviorMode) {
		case 'W': {
			if (canAct()) {
				// Wheels and handle turn 4 degrees per frame, only while the trebuchet can act.
				wheelAngle += 4;
				handle.setRotation(wheelAngle);
				frontWheel.setRotation(wheelAngle);
				backWheel.setRotation(wheelAngle);
				retreat();
			}

			break;
		}
		case 'I': {

			if (canAct()) {
				// Unlike the skulls, this timer adds the frame delta rather than speed.
				timer += Time.deltaTimer.getDelta();
			}

			// animTime > 0 makes the first shot wait at least one update after retreat() zeroes
			// animTime. Because init sets timer to 1, that shot needs no further wait if
			// getSlowedSpeed() is 1 or less.
			if (timer >= getSlowedSpeed() && animTime > 0) {
				timer = 0;
				nearestDistance = 0;
				attacking = true;
				armRising = true;

				projectile.place(this, getX() + 150, getY() + 47);
				if (UiHelper.mainGroup != null) {
				    UiHelper.mainGroup.addActor(projectile);
				}
			}
			break;
		}
		
		case 'D': {
			if (!UiHelper.isPause) {
				// Each frame both parts drop by animTime * 2, so the fall speeds up as animTime
				// grows; this is frozen while the game is paused.
				stone.setY(stone.getY() - (animTime * 2));
				stone.setRotation(stone.getRotation() + 1);
				
				arm.setY(arm.getY() - (animTime * 2));
				arm.setRotation(arm.getRotation() + 0.7f);
			}
			// The actor is removed once animTime reaches 1.
			if (animTime >= 1f) {
				super.collectTreasure(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}
		
		}

		drawIceEffect(batch, parentAlpha, getX() + getWidth() / 2 - 31, getY() + getHeight() / 2 - 50);
	}

	@Override
	public void initBounds() {
        // The polygon runs from 20 to width - 40 and up to height - 50; the hitbox is narrower and
        // shorter (width - 60 by height - 70).
        float[] vertices = new float[] { 20, 0, getWidth() - 40, 0,
                getWidth() - 40, getHeight()-50,
                20, getHeight() -50};
		hitShape = new Polygon(vertices);
		hitbox = new HitBox(getX() + 20, getY(), getWidth() - 60, getHeight() - 70);
	}

	@Override
	public void drawPoisonEffect(Batch batch, float parentAlpha) {
		if (!UiHelper.isIdle) {
		TextureRegion frame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
		batch.draw(frame, getX() + getWidth() / 2 - 70, getY() - 30);
		}
	}


	public void init(float x, float y, DataNode data, long baseReward, int priority,
            int orderInLine, int baseDamage, char element, TouchSkillEffect effect, ObjectList<Enemy2> Enemy2s, ObjectList<Hero> attackers) {
		setPosition(x, y);
		setupMonster(data.name,attackers);
		initFromConfig(data, baseReward, priority,orderInLine, element);
		hitCounter = baseDamage;
		boundaryX = 0f;
		attacking = false;
		behaviorMode = 'W';
		this.effect  = effect;
		this.targets = Enemy2s;
		


		// slideSpeed is zeroed for this enemy.
		slideSpeed = 0;
		
		attackCount = 0;
		attackLimit = 0;
		// The timer starts at 1 so the first 'I' check can pass sooner.
		timer = 1f;
		
		if (variant == 'B') {
			int centerX = AssetLoader.designWidth / 2;
			// Variant 'B' sets boundaryX between 100 and 350 px right of screen centre.
			boundaryX = MathUtil.randomRange(centerX + 100, centerX + 350);
		}
		
		// The shapes were built in the constructor, before the spawn position was known, so they
		// are moved here.
		hitShape.setPosition(x, y);
		hitbox.setPosition(x, y);

		// Resets rotations and the swing so an instance that runs init again does not start tilted
		// from earlier state.
		stone.setRotation(0);
		arm.setRotation(0);
		armAngle = 0;
		armRising = true;

		initHealthBar(getWidth() - 30);
		healthBar.setBounds(getX() + 20, getY() + getHeight(), getWidth() - 40, 8);
	}
	
	
	public void retreat() {

		if (isPastLine()) {
			// Moves by getStepDistance(facingSign) rather than by speed as the skulls do.
			setX(getX() - getStepDistance(facingSign));
		} else {
			behaviorMode = 'I';
			animTime = 0.0f;
		}
	}


}
