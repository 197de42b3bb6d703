/*
 * Implements a siege-engine enemy built from separate chassis, wheel, bow and spear pieces, which
 * draw places around the actor's position every frame. spawn resets it to the walking state 'W',
 * where draw rolls the wheels and calls retreat to step left until the line check fails. It then
 * idles in 'I' and fires one reusable curved spear shot each time the attack timer reaches the
 * slowed attack speed. In the dying state 'D' the bow and spear sink and spin for one unit of
 * stateTime, then loot is collected and the actor removes itself.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.CurvedShotActor;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;

public class Ballista extends Enemy2 {

	TextureRegion chassis = null;
	Image frontWheel = null;
	Image backWheel = null;
	Image bow = null;
	Image spear = null;
	/**
	 * A single shot actor is created once and placed again for every attack, so only one spear is
	 * in flight per ballista.
	 */
	CurvedShotActor spearShot = null;
	float wheelRotation = 0f;

	public Ballista() {
		TextureAtlas atlas = AssetLoader.assets.get("image/monster/ballista.atlas", TextureAtlas.class);
		chassis = new TextureRegion(atlas.findRegion("chassis"));
		this.frontWheel = new Image(atlas.findRegion("frontwheel"));
		this.frontWheel.setOrigin(Align.center);
		this.backWheel = new Image(atlas.findRegion("backwheel"));
		this.backWheel.setOrigin(Align.center);
		this.bow = new Image(atlas.findRegion("bow"));
		this.bow.setOrigin(Align.center);
		this.bow.setRotation(-20);
		TextureAtlas.AtlasRegion spearRegion = atlas.findRegion("spear");
		this.spear = new Image(spearRegion);
		this.spear.setOrigin(Align.center);
		this.spear.setRotation(-20);
		// The extra 60 in height makes room for the raised bow and spear. initBounds must run
		// after this call because it reads getWidth and getHeight.
		this.setSize(this.chassis.getRegionWidth(), this.chassis.getRegionHeight() + 60);
		this.spearShot = new CurvedShotActor(spearRegion);
		this.initBounds();
	}

	public HitBox getHitBox() {
		// The hitbox is moved on every call, so callers always get it aligned with the current
		// position, 20 to the right of the actor's left edge.
		this.hitbox.setPosition(this.getX() + 20, this.getY());
		return this.hitbox;
	}

	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// While dying, the pieces are no longer pinned to the actor, so the fall applied in case
		// 'D' builds up from their last positions.
		if (this.state != 'D') {
			this.frontWheel.setPosition(this.getX() + 40, this.getY() - 20);
			this.backWheel.setPosition(this.getX() + 150, this.getY() - 20);
			this.bow.setPosition(this.getX() + 15, this.getY() + 75);
			this.spear.setPosition(this.getX(), this.getY() + 125);
		}

		if (!UiHelper.isIdle) {
			batch.draw(this.chassis, this.getX(), this.getY());
			this.frontWheel.draw(batch, parentAlpha);
			this.backWheel.draw(batch, parentAlpha);
			this.bow.draw(batch, parentAlpha);
		}

		// For 0.7 after a shot the spear sprite is hidden, so it does not show on the bow while
		// the shot actor is in flight. recoilTimer only advances while canAct allows it.
		if (this.attacking) {
			if (this.canAct()) {
				this.recoilTimer += this.deltaTime;
			}
			if (this.recoilTimer >= 0.7f) {
				this.attacking = false;
			}
		} else if (!UiHelper.isIdle) {
			this.spear.draw(batch, parentAlpha);
		}

		switch (this.state) {
			case 'I':
				if (this.canAct()) {
					this.attackTimer += this.deltaTime;
				}
				// The stateTime check keeps the ballista from firing on the same frame retreat
				// switched it to 'I' and zeroed stateTime.
				if (this.attackTimer >= this.getSlowedSpeed() && this.stateTime > 0) {
					this.attackTimer = 0f;
					this.recoilTimer = 0f;
					this.attacking = true;
					this.spearShot.place(this, this.getX(), this.getY());
					if (UiHelper.mainGroup != null) {
						UiHelper.mainGroup.addActor(this.spearShot);
					}
				}
				break;
			case 'D':
				if (!UiHelper.isPause) {
					// The drop per frame is 2 times stateTime, so the fall speeds up. At stateTime
					// 0.5 a piece drops 1 per frame, and near 1 it drops about 2.
					this.bow.setY(this.bow.getY() - (2 * this.stateTime));
					this.bow.setRotation(this.bow.getRotation() + 1);
					this.spear.setY(this.spear.getY() - (2 * this.stateTime));
					this.spear.setRotation(this.spear.getRotation() + 0.7f);
				}
				// After one unit of stateTime, loot is collected once and the actor is marked
				// complete and detached from its parent.
				if (this.stateTime >= 1f) {
					super.collectTreasure(batch, parentAlpha);
					this.complete = true;
					this.remove();
				}
				break;
			case 'W':
				if (this.canAct()) {
					this.wheelRotation += 4;
					this.frontWheel.setRotation(this.wheelRotation);
					this.backWheel.setRotation(this.wheelRotation);
					this.retreat();
				}
				break;
		}

		this.drawIceEffect(batch, parentAlpha, (this.getX() + (this.getWidth() / 2)) - 31, (this.getY() + (this.getHeight() / 2)) - 50);
	}

	public void initBounds() {
		// The hit polygon is inset 20 on the left and top-trimmed by 50. Its right edge at width
		// minus 40 leaves it 60 narrower than the actor.
		float[] verticies = {
				20, 0,
				this.getWidth() - 40, 0,
				this.getWidth() - 40, this.getHeight() - 50,
				20, this.getHeight() - 50
		};
		this.hitShape = new Polygon(verticies);
		this.hitbox = new HitBox(
				this.getX() + 20,
				this.getY(),
				this.getWidth() - 60,
				this.getHeight() - 70);
	}

	public void drawPoisonEffect(Batch batch, float parentAlpha) {
		if (!UiHelper.isIdle) {
			batch.draw(this.poisonHitAnimation.getKeyFrame(this.poisonElapsed, true),
					(this.getX() + (this.getWidth() / 2)) - 70, this.getY() - 30);
		}
	}

	public void drawWeaponEffect(Batch batch, float parentAlpha) {
		if (!UiHelper.isIdle) {
			TextureRegion frame =
					weaponAnimation.getKeyFrame(this.stunElapsed, true);
			batch.draw(frame,
					this.hitbox.x + this.hitbox.width / 2.0f - 55,
					this.hitbox.y + this.hitbox.height);
		}
	}

	/**
	 * Resets every per-spawn field because instances are reused. Bow and spear rotations go back
	 * to -20 after the death spin in case 'D' changed them.
	 */
	public void spawn(float x, float y, DataNode config, long baseStat, int level, int armor,
					  int hitCounter, char grade, TouchSkillEffect effect, ObjectList<Enemy2> targets,
					  ObjectList<Hero> allHeroes) {
		this.setPosition(x, y);
		setupMonster(config.name, allHeroes);
		this.initFromConfig(config, baseStat, level, armor, grade);
		this.hitCounter = hitCounter;
		this.boundaryX = 0;
		this.attacking = false;
		this.state = 'W';
		this.effect = effect;
		this.targets = targets;
		this.slideSpeed = 0f;
		this.attackCount = 0;
		this.attackInterval = 0;
		// Starting at 1.0 instead of 0 shortens the wait before the first shot by 1.
		this.attackTimer = 1.0f;
		if (this.category == 'B') {
			// Category 'B' gets a random boundary right of the screen's middle. With a design
			// width of 1280 it falls between 740 and 990.
			this.boundaryX = MathUtil.randomInt((AssetLoader.designWidth / 2) + 100, (AssetLoader.designWidth / 2) + 350);
		}

		this.hitShape.setPosition(x, y);
		this.hitbox.setPosition(x, y);
		this.bow.setRotation(-20);
		this.spear.setRotation(-20);

		this.initHealthBar(this.getWidth() - 30);
		this.healthBar.setBounds(this.getX() + 20, this.getY() + this.getHeight(), this.getWidth() - 40, 8);
	}

	/**
	 * Steps left by getStepDistance(stepSpeed) while isPastLine holds. Once it fails, switches to
	 * idle and zeroes stateTime, which the firing check in draw relies on.
	 */
	public void retreat() {
		if (isPastLine()) {
			this.setX(this.getX() - this.getStepDistance(this.stepSpeed));
		} else {
			this.state = 'I';
			this.stateTime = 0;
		}
	}
}
