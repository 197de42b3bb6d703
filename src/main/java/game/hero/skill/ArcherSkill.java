/*
 * A hero subclass that reads skill-level values from GameConfig, creates one or two companion
 * Archer actors on the first unpaused draw after loadEffects, and fires pooled ArrowProjectile
 * volleys. loadEffects has to run before draw, because it sets eaglesSpawned and registers the
 * arrow pool that every firing method obtains arrows from. The companions are added to
 * UiHelper.mainGroup and follow the hero through die, setVisible and restoreBaseStats. A regular
 * attack shoots one arrow, or three at intervals once ranking is positive, and ending a sustained
 * attack shoots nine.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.game.unit.Archer;
import app.skill.ArrowProjectile;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.audio.SoundManager;
import game.data.QueryResult;
import util.MathUtil;
import util2.DataNode;
import util2.ObjectPool;
import util2.Pools;

public class ArcherSkill extends Hero {

	private Archer eagle;
	private Archer secondEagle;
	/**
	 * Set only by loadEffects; draw builds the companions once this is true and eagle is still
	 * null.
	 */
	private boolean eaglesSpawned;
	private int eagleDamage;
	private float eagleRate;
	private float eagleSlowRate;
	private int wakeEagleDamage;

	/**
	 * These defaults hold until loadEffects overwrites them from config; eagleSlowRate and
	 * wakeEagleDamage keep them when skill4Id is "0" or the hero is not awakened.
	 */
	public ArcherSkill() {
		eaglesSpawned = false;
		eagleDamage = 55;
		eagleRate = 4.6f;
		eagleSlowRate = 0f;
		wakeEagleDamage = 50;
	}

	@Override
	public void die() {
		super.die();
		if (eagle != null) {
			eagle.remove();
		}
		if (secondEagle != null) {
			secondEagle.remove();
		}
	}

	@Override
	public void loadStatsFromRecord(String heroName, QueryResult rec) {
		super.loadStatsFromRecord(heroName, rec);
	}

	@Override
	public void loadEffects() {
		super.loadEffects();
		hitFrame = 8;
		DataNode node;
		// An id of "0" skips the lookup and leaves the field unchanged, while skill3 is always
		// read with no such check.
		if (!skill1Id.equals("0")) {
			node = GameConfig.get("skill1").get("level").get(skill1Id);
			ranking = node.getInt("data") + baseBonus;
			attackInterval = node.getInt("data2");
		}
		if (!skill2Id.equals("0")) {
			node = GameConfig.get("skill2").get("level").get(skill2Id);
			tier = node.getInt("data") + baseBonus;
			mpCost = node.getInt("mp");
		}
		node = GameConfig.get("skill3").get("level").get(skill3Id);
		eagleDamage = node.getInt("data");
		eagleRate = node.getFloat("data2");
		if (!skill4Id.equals("0")) {
			node = GameConfig.get("skill4").get("level").get(skill4Id);
			eagleSlowRate = node.getFloat("data");
		}
		if (awakened) {
			node = GameConfig.get("wakeSkill").get("level").get(wakeSkillId);
			wakeEagleDamage = node.getInt("data");
		}

		// register the arrow pool only once
		if (UiHelper.textValues.get("ArcherArrowEffect") == null) {
			Pools.set(ArrowProjectile.class, new ObjectPool<ArrowProjectile>(3, 20) {
				@Override
				protected ArrowProjectile newObject() {
					UiHelper.log("ArcherBaseArrow newObject");
					return new ArrowProjectile();
				}
			});
			UiHelper.textValues.put("ArcherArrowEffect", "ArcherArrowEffect");
		}

		eaglesSpawned = true;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		seekTarget(batch);
		// Creation happens during draw, so the companions appear at the hero's position at that
		// moment, and the eagle == null check makes it happen only once. secondEagle is only made
		// alongside the first eagle, so a hero that becomes awakened later gets no second one from
		// here.
		if (!paused && eaglesSpawned) {
			if (eagle == null) {
				eagle = new Archer();
				eagle.initHero(getX() - 24.0f, getY() + getHeight() - 30.0f, "eagle", targets);
				eagle.configure("eagle", this, eagleDamage, eagleRate, eagleSlowRate);
				com.badlogic.gdx.scenes.scene2d.Group group = UiHelper.mainGroup;

				group.addActor(eagle);
				if (awakened) {
					secondEagle = new Archer();
					secondEagle.initHero(getX() - 40.0f, getY() + getHeight() - 70.0f, "eagle2", targets);
					secondEagle.configure("eagle2", this, wakeEagleDamage, eagleRate, eagleSlowRate);
					group = UiHelper.mainGroup;
					group.addActor(secondEagle);
				}
			}
		}

	}

	@Override
	public void stopSustainedAttack() {
		super.stopSustainedAttack();
		// The launch point is 7 right of and 15 below the hero's centre. Each aim point is pushed
		// designWidth out along its spread angle, so the arrows head past the target rather than
		// toward its exact point.
		float sx = this.getX() + this.getWidth() / 2.0f + 7.0f;
		float sy = this.getY() + this.getHeight() / 2.0f - 15.0f;
		float angle = MathUtil.atan2(targetPos.y - sy, targetPos.x - sx);

		for (int i = 0; i < 5; i++) {
			float spread = UiHelper.getSpreadOffset(5, i, angle, 0.065f);
			aimPoint.set(sx + MathUtil.cos(spread) * AssetLoader.designWidth,
					sy + MathUtil.sin(spread) * AssetLoader.designWidth);
			ArrowProjectile arrow = Pools.obtain(ArrowProjectile.class);
			arrow.shoot(this, this.targets, aimPoint, false, true, false);
			Group group = UiHelper.mainGroup;

			if (group != null) {
				group.addActor(arrow);
			}
			if (UiHelper.sceneActors != null) {
				UiHelper.sceneActors.add(arrow);
			}
		}

		SoundManager.getInstance().playSound("launch4");
		this.spawnArrowSpread(sx, sy, angle);
	}

	@Override
	public void startSkill(float targetX, float targetY) {
		super.startSkill(targetX, targetY);
		// Sets state 65, resets timer and marks the attack as sustained.
		this.state = 65;
		this.timer = 0.0f;
		this.sustainedAttack = true;
	}

	@Override
	public void restoreBaseStats() {
		super.restoreBaseStats();
		// Each existing companion loses immunity, gets state 66 and is added to mainGroup again.
		if (eaglesSpawned && eagle != null) {
			eagle.immune = false;
			eagle.state = 66;
			Group group = UiHelper.mainGroup;

			if (group != null) {
				group.addActor(eagle);
			}
		}
		if (eaglesSpawned && secondEagle != null) {
			secondEagle.immune = false;
			secondEagle.state = 66;
			Group group = UiHelper.mainGroup;

			if (group != null) {
				group.addActor(secondEagle);
			}
		}
	}

	@Override
	public void updateHitBoxPosition() {
		float centerX = this.getX() + this.getWidth() / 2.0f;
		float centerY = this.getY() + this.getHeight() / 2.0f;
		// The hitbox corner is placed 12 left of and 30 below the hero's centre.
		this.hitbox.setPosition(centerX - 12.0f, centerY - 30f);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (eagle != null) {
			this.eagle.setVisible(visible);
		}
		if (secondEagle != null) {
			this.secondEagle.setVisible(visible);
		}
	}

	@Override
	public void onAttackEnd() {
		boolean doubleShot = false;
		int shots = 1;
		// Worked example: with attackCount at 0 and attackInterval at 3, the next calls each fire
		// one arrow and raise the count to 1, 2 and 3. The fourth call sees 3 >= 3, fires three
		// arrows with doubleShot true and resets the count to 0.
		if (ranking > 0) {
			if (attackCount >= attackInterval) {
				doubleShot = true;
				attackCount = 0;
				shots = 3;
			} else {
				attackCount++;
			}
		}

		float sx = getX() + getWidth() / 2.0f + 7.0f;
		float sy = getY() + getHeight() / 2.0f - 15.0f;
		float angle = MathUtil.atan2(targetPos.y - sy, targetPos.x - sx);

		for (int i = 0; i < shots; i++) {
			float spread = UiHelper.getSpreadOffset(shots, i, angle, 0.065f);
			aimPoint.set(sx + MathUtil.cos(spread) * AssetLoader.designWidth,
					sy + MathUtil.sin(spread) * AssetLoader.designWidth);
			ArrowProjectile arrow = Pools.obtain(ArrowProjectile.class);
			arrow.shoot(this, targets, aimPoint, doubleShot, false, false);
			// Regular arrows go through addEffect, while the volley arrows are added straight to
			// mainGroup.
			addEffect(arrow);
			if (UiHelper.sceneActors != null) {
				UiHelper.sceneActors.add(arrow);
			}
		}

		SoundManager.getInstance().playSoundNow("arrow");
	}

	/**
	 * Fires four arrows spread around angle with the last shoot flag set. stopSustainedAttack
	 * calls this after its own five arrows, so a sustained attack ends with nine.
	 */
	public void spawnArrowSpread(float sx, float sy, float angle) {
		for (int i = 0; i < 4; i++) {
			float spread = UiHelper.getSpreadOffset(4, i, angle, 0.065f);
			aimPoint.set(sx + MathUtil.cos(spread) * AssetLoader.designWidth,
					sy + MathUtil.sin(spread) * AssetLoader.designWidth);
			ArrowProjectile arrow = Pools.obtain(ArrowProjectile.class);
			arrow.shoot(this, targets, aimPoint, false, true, true);
			Group group = UiHelper.mainGroup;

			if (group != null) {
				group.addActor(arrow);
			}
			if (UiHelper.sceneActors != null) {
				UiHelper.sceneActors.add(arrow);
			}
		}
	}
}
