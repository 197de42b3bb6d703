/*
 * A thrown weapon with two behaviours chosen by launch. As an axe it flies along angle, damages
 * the first enemy it touches, slows down and turns toward another enemy through retarget, then
 * finishes on the next enemy it damages. As a shield it passes through enemies, applies status 'S'
 * to each one once, and launches an AxeKnightLazer at the first three it touches. Both spin, move
 * and hit only on draws made while isPause is false.
 */
package app.skill;

import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Align;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;
import util2.Pools;

public class ThrowingAxe extends SkillActor {

	/**
	 * Spin angle, seeded in launch from the direction to pos. It drops 15 per draw for the axe and
	 * 20 for the shield.
	 */
	float angle3 = 0f;
	ObjectList<Enemy2> hitTargets = new ObjectList<>();
	private boolean struck = false;
	private boolean useShield = false;

	/**
	 * Shield touch counter. Its value at each touch is passed as level4, so the three lasers start
	 * 0, 0.15 and 0.3 seconds late.
	 */
	int hitCount = 0;
	int level5 = 0;
	int power = 0;

	float bonus = 0f;

	public Sprite axeSprite = new Sprite(UiHelper.getAtlas("weapon").I("axe"));
	public Sprite shieldSprite = new Sprite(UiHelper.getAtlas("weapon").I("shield"));

	public ThrowingAxe() {
		this.frameDuration = 0.30f;

		this.setBounds(0, 0, axeSprite.c(), axeSprite.b());

		hitArea.set(0, 0, getWidth()-30, getHeight()-30);
		this.setOrigin(Align.center);

	}

	public void launch(Hero caster, ObjectList<Enemy2> targets, Vec2 pos, boolean useRanked, boolean useShield, int level, int power, float bonus) {
		super.start(caster, targets, pos);

		this.level5 = level;
		this.power = power;
		this.bonus = bonus;
		this.useShield = useShield;
		this.hitCount = 0;

		if (bonus > 0f) this.critChance += bonus;

		if (useShield) {
			// The shield scales damage by tier, and level adds to damageBonus.
			this.baseDamage = this.baseDamage * this.caster.tier / 100L;
			if (level > 0) this.damageBonus += level;
			hitArea.set(0, 0, 60, 60);
			// The shield flies one unit slower than the caster and uses a fixed 60 by 60 area.
			this.speed = caster.speed - 1f;
			setPosition(caster.getX() + caster.getWidth() / 2f, caster.getY() + caster.getHeight() / 2f - 50);
		} else {
			
			// Without ranking, power acts as a percent bonus. For example, base 1000 with power 30
			// becomes 1300.
			if (useRanked) this.baseDamage = this.baseDamage * this.caster.ranking / 100L;
			else this.baseDamage += power * this.baseDamage / 100L;
				
			hitArea.set(0, 0, getWidth() - 30, getHeight() - 30);
			this.speed = caster.speed;
			setPosition(caster.getX() + caster.getWidth() / 2f, caster.getY() + caster.getHeight() / 2f - 40);
		}

		float targetCenterX = pos.x;
		float targetCenterY = pos.y;

		float selfCenterX = getX() + getOriginX();
		float selfCenterY = getY() + getOriginY();

		direction.set(targetCenterX - selfCenterX, targetCenterY - selfCenterY);
		// Rotation uses the vector from the sprite centre to pos, while the movement angle below
		// is measured from the bottom-left corner.
		setRotation(angle3 = direction.angle() - 360f);

		this.angle = MathUtil.atan2(pos.y - getY(), pos.x - getX());

		this.struck = false;

		// hitTargets starts empty. The axe adds only its first victim; the shield adds every enemy
		// it touches.
		hitTargets.clear();

	}

	// turns toward the first targetable enemy not hit yet
	public void retarget() {
		// Half of the calls shuffle targets, so the choice varies when several enemies qualify. If
		// every targetable enemy was already hit, angle is left unchanged.
		if (this.targets == null) return;
		if (MathUtil.nextBoolean()) this.targets.shuffle();
		for (int i=0; i<this.targets.size; i++) {
			Enemy2 e = this.targets.get(i);
			 if (!UiHelper.isTargetable(e)) continue;

				HitBox target = e.getHitBox();
				if (!hitTargets.contains(e, true)) {
					float centerX = target.getX() + target.getWidth() / 2f;
					float centerY = target.getY() + target.getHeight() / 2f;
					direction.set(centerX, centerY);
					float targetX = centerX;
					float targetY = centerY;
					float spawnX = getX();
					float spawnY = getY() + getHeight() / 2f;

					// Aims from the axe's left edge at mid-height toward the centre of the enemy's
					// hit box.
					this.angle = MathUtil.atan2(targetY - spawnY, targetX - spawnX);
					break;
				}
		}
	}

	@Override
	public void draw(Batch batch, float delta) {
		super.draw(batch, delta);
		if (finished) return;

		if (useShield) {
			if (!UiHelper.isIdle) batch.z(shieldSprite, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

		} else {
			 if (!UiHelper.isIdle) batch.z(axeSprite, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		}
		// While isPause is true the axe is drawn but neither spins, moves nor hits.
		if (UiHelper.isPause) return;
		if (useShield) {
			shieldSprite.R(angle3);
			setRotation(shieldSprite.E());
			angle3 -= 20f;
		} else {
			axeSprite.R(angle3);
			setRotation(axeSprite.E());
			angle3 -= 15f;
		}

		 // Each unpaused draw moves speed units, scaled by UiHelper.scaleByFrameRate, along angle.
		 float newX = getX() + MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
		 float newY = getY() + MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);

		 setPosition(newX, newY);

		if (useShield) hitArea.setPosition(getX(), getY() + 10);
		else hitArea.setPosition(getX() + 10, getY() + 10);

		removeIfOffScreen(newX, newY);

		if (useShield) {
			if (this.targets == null) return;
			for (int i = 0; i < this.targets.size; i++) {
			     Enemy2 e = this.targets.get(i);
			    if (!UiHelper.isTargetable(e)) continue;

		        // hitTargets makes each enemy count once, even while it stays inside the shield's
		        // area across several draws.
		        if (hitArea.overlaps(e.getHitBox()) && !hitTargets.contains(e, true)) {
		            hitTargets.add(e);
		            applyStatusEffect(e, 'S', 2f);

		            // hitCount 0, 1 and 2 each spawn a laser 150 left of the enemy box's right
		            // edge and 50 below it. Later touches only apply the status.
		            if (hitCount <= 2) {
		                AxeKnightLazer lazer = Pools.obtain(AxeKnightLazer.class);
		                HitBox hitBoxE = e.getHitBox();
		                float x = hitBoxE.x + hitBoxE.getWidth() - 150; 
		                float y = hitBoxE.y  - 50; 

		                lazer.launch(this.caster, this.targets, x, y, hitCount, level5 ,this.bonus);

		                if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(lazer);
		                if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(lazer);

		            }
		            hitCount++;
		        }
			}
		} else {

			if (this.targets == null) return;
			for (int i = 0; i < this.targets.size; i++) {
			     Enemy2 e = this.targets.get(i);
			    if (!UiHelper.isTargetable(e)) continue;
				    // After the first hit, the axe finishes on the first other enemy it overlaps.
				    // The first victim is skipped because it is in hitTargets.
				    if (struck) {

				        if (hitArea.overlaps(e.getHitBox()) && !hitTargets.contains(e, true)) {
				            dealDamage(e);
				            this.finish();
				            break;
				        }

				    } else if (hitArea.overlaps(e.getHitBox())) {
				        // The first hit resets stateTime, records the victim, turns toward a new
				        // enemy and slows by 2 before dealing damage. The break limits this to one
				        // enemy per draw.
				        struck = true;
				        stateTime = 0f;
				        hitTargets.add(e);
				        retarget();
				        this.speed -= 2f;
				        dealDamage(e);
				        break;
				    }


			}
		}
	}

	@Override
	public boolean isComplete() {
		return finished;
	}

	@Override
	public void reset() {
		// Only finished is cleared here. launch resets hitCount, struck and hitTargets itself.
		finished = false;
	}

}
