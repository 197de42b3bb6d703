/*
 * Drives a ranged hero that zaps several enemies at once with pooled TeslaMultiTargetTower bolts.
 * loadEffects scales damage by the skill 1 percentage and sizes the target buffer to the skill 1
 * shot count. While aiming, draw fills targets2 with up to multiShot targetable enemies inside the
 * aim circle and starts the attack. At the hit frame, onAttackEnd launches one bolt per
 * still-targetable buffered enemy, applies boss and critical bonuses to the damage, shows it on
 * the enemy and empties the buffer.
 */
package game.skill;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.core.UiHelper;
import app.monster.Enemy2;
import app.tower.TeslaMultiTargetTower;
import data.QueryResult;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.Circle;
import util.Intersector;
import util2.HeroDetailDialog;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class TeslaMultiTargetSkill extends Hero {
	private Circle aimVector = new Circle();
	/**
	 * Filled in list order by draw and cleared slot by slot in onAttackEnd; its length equals
	 * multiShot.
	 */
	public Enemy2[] targets2;
	/**
	 * Group passed in by the constructor; bolts are added here rather than to UiHelper.mainGroup.
	 */
	Group stage;

	public TeslaMultiTargetSkill(Group stage) {
		this.element = 'T';
		this.ranged = true;
		this.stage=stage;
	}

	@Override
	public void initHero(float x, float y, String name, ObjectList<Enemy2> monster) {
		this.targets = monster;
		this.ranged = true;
		loadIdleAnimation(x, y, name);
		this.phase = 'I';
		aimVector.set(this.getX() + this.getWidth() / 2f, this.getY() + this.getHeight() / 2f, this.range);
	}

	@Override
	public void loadStatsFromRecord(String idKey, QueryResult res) {
		super.loadStatsFromRecord(idKey, res);
	}

	@Override
	public void loadEffects() {
		super.loadEffects();
		// The inherited attack update compares the animation frame with hitFrame, so bolts fly at
		// frame 6.
		hitFrame = 6;
		if (UiHelper.textValues.get("Tesla2Skill") == null) {
			Pools.register(TeslaMultiTargetTower.class, new ObjectPool<TeslaMultiTargetTower>(3, 10) {
				@Override
				protected TeslaMultiTargetTower newObject() {
					UiHelper.log("Tesla2Skill newObject");
					return new TeslaMultiTargetTower();
				}
			});
			UiHelper.textValues.put("Tesla2Skill", "Tesla2Skill");
		}
		HeroDetailDialog dd = skillTable.get("skill1").get("level").get(skill1Id);
		int d = dd.getInt("data");
		ranking = d;
		d = dd.getInt("data2");
		multiShot = d;

		// d still holds data2 here, so the buffer holds exactly multiShot entries; draw stops
		// collecting at that count and never writes past the end.
		targets2 = new Enemy2[d];

		// ranking is a percentage of the loaded damage, e.g. 200 at ranking 150 gives 300;
		// baseDamage keeps the scaled value so draw can restore it before each attack.
		damage=baseDamage=damage*ranking/100L;

		if (!skill5Id.equals("0")) {
			HeroDetailDialog dd2 = skillTable.get("skill5").get("level").get(skill5Id);
			int d5 = dd2.getInt("data");
			this.range += d5;
		}
	}

	@Override
	public void draw(Batch ba, float dt) {
		super.draw(ba, dt);

		if (aiming && !attacking) {
			if (targets != null && targets.size > 0 && !UiHelper.isPause) {
				int l = 0;
				for (int i = 0; i < targets.size; i++) {
					Enemy2 tar = targets.get(i);
					if (UiHelper.isTargetable(tar)) {
						if (Intersector.overlaps(aimVector, tar.getHitBox())) {
							targets2[l] = tar;
							l++;
							if (l >= multiShot)
								break;
						}
					}
				}
				
				// The attack starts only if at least one enemy was collected; otherwise aiming
				// stays true and the scan repeats on the next draw.
				if (l>0) {
					aiming = false;
					this.phase = 'A';
					this.stateTime = 0f;
					damage=baseDamage;
				}
			}
		}
	}

	@Override
	public void onAttackEnd() {

		for (int i = 0; i < targets2.length; i++) {
			Enemy2 tar = targets2[i];
			// Rechecked because an enemy may have died or been removed between aiming and the hit
			// frame.
			if (tar != null && UiHelper.isTargetable(tar)) {
				TeslaMultiTargetTower b = Pools.obtain(TeslaMultiTargetTower.class);

				// The launch point shifts with the target's side of the screen: +10/−35 for hit
				// boxes at x 450 or more, +22/−33 otherwise.
				if (tar.getHitBox().getX() >= 450) {
					b.launch(this.getX() + this.getWidth() / 2f + 10, this.getY() + this.getHeight() - 35, tar);
				} else {
					b.launch(this.getX() + this.getWidth() / 2f + 22, this.getY() + this.getHeight() - 33, tar);
				}

				stage.addActor(b);

				if (UiHelper.sceneActors != null) {
					UiHelper.sceneActors.add(b);
				}

				long power = damage;
				if (bossDamageBonus > 0) {
					if (tar.monsterType == 'B') {
						// Both bonuses are whole percentages applied with integer division, e.g.
						// 300 plus a 20 boss bonus gives 360, then a 50 crit bonus gives 540.
						power += ((bossDamageBonus * power) / 100L);
					}
				}

				// critChance is divided by 10 before the roll.
				boolean isCrit = UiHelper.rollChance(critChance / 10f);
				if (isCrit) {
					power += ((critDamageBonus * power) / 100L);
				}

				UiHelper.log("power=>" + power);

				tar.showDamage(getName(), power, isCrit);
			}

			targets2[i] = null;
			SoundManager.getInstance().playSoundNowAt("launch5", 0.65f);
		}

	}

	@Override
	public void setDestination(float x, float y) {
		super.setDestination(x, y);
		float hx = getX() + getOriginX();
		float hy = getY() + getOriginY();
		movePoint.set(destination.x - hx, destination.y - hy);
	}

}
