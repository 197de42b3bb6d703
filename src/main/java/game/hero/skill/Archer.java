/*
 * Bow hero that aims and fires a fan of pooled BowTower arrows. While drawing, it finds the first
 * targetable enemy, turns toward it and starts the attack animation. updateAttack then calls
 * onAttackEnd once per cycle at frame 5. The arrow count and spread come from the skill levels
 * read in loadEffects.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.monster.Enemy2;
import app.tower.BowTower;
import com.badlogic.gdx.graphics.g2d.Batch;
import game.audio.SoundManager;
import util.HitBox;
import util.MathUtil;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class Archer extends Hero {

	public Archer() {
		element = 'B';
	}

	@Override
	public void updateAttack(Batch batch, float delta) {
		// attackFired is cleared only when the animation ends, so one shot fires per cycle even
		// though frame 5 and later are seen over several updates.
		if (attackAnim.isAnimationFinished(animTime)) {
			attackFired = false;
			resetToIdle();
		} else {
			int frame = attackAnim.getKeyFrameIndex(animTime);
			if (frame >= 5 && !attackFired) {
				attackFired = true;
				onAttackEnd();
			}
		}
	}

	@Override
	public void initHero(float posX, float posY, String name, ObjectList<Enemy2> targets) {
		this.targets = targets;
		ranged = true;
		loadIdleAnimation(posX, posY, "bow");
		setOrigin(1);
		animState = 'I';
	}

	@Override
	public void loadStatsFromRecord(String name, QueryResult record) {
		super.loadStatsFromRecord(name, record);
	}

	@Override
	public void loadEffects() {
		super.loadEffects();
		if (!skill1Id.equals("0")) {
			DataNode node = skillTable.child("skill1").child("level").child(skill1Id);
			// A ranking above zero turns on the periodic tagged shot counted in onAttackEnd, and
			// attackInterval sets how many plain shots come before it.
			ranking = node.getInt("data");
			attackInterval = node.getInt("data2");
		}
		// tier is the number of arrows per shot, so there is one arrow unless skill 2 is set.
		tier = 1;
		if (!skill2Id.equals("0")) {
			DataNode node = skillTable.child("skill2").child("level").child(skill2Id);
			tier = node.getInt("data");
		}

		// The textValues key marks the BowTower pool as registered, so it is registered only on
		// the first load.
		if (UiHelper.textValues.get("ArrowActor") == null) {
			Pools.register(BowTower.class, new ObjectPool<BowTower>(6, 20) {
				@Override
				protected BowTower newObject() {
					UiHelper.log("ArrowActor newObject");
					return new BowTower();
				}
			});
			UiHelper.textValues.put("ArrowActor", "ArrowActor");
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Auto-aim only runs while the game is not paused. It stops at the first targetable
		// enemy.
		if (visible && !UiHelper.isPause) {
			if (aiming && !attacking) {
				if (targets != null && targets.size > 0) {
					for (int i = 0; i < targets.size; i++) {
						Enemy2 enemy = targets.get(i);
						if (UiHelper.isTargetable(enemy)) {
							aiming = false;
							animState = 'A';
							animTime = 0;
							HitBox pos = enemy.getBounds();
							// Aims at the enemy's left edge, at half its height.
							setDestination(pos.getX(), pos.getY() + pos.getHeight() / 2f);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onAttackEnd() {
		boolean tag = false;

		if (ranking > 0) {
			// With attackInterval 3, shots one to three raise the counter to 3, and the fourth is
			// tagged and resets it. An interval of 0 tags every shot.
			if (attackCount >= attackInterval) {
				attackCount = 0;
				tag = true;
			} else {
				attackCount++;
			}
		}
		float degree = 0.04f;
		if (tier == 2) {
			degree = 0.02f;
		}
		float posX = getX() + getWidth() / 2f;
		float posY = getY() + getHeight() / 2f - 4;

		float baseAngle = MathUtil.atan2(destination.y - posY, destination.x - posX);

		for (int i = 0; i < tier; i++) {
			float angle = UiHelper.getSpreadOffset(tier, i, baseAngle, degree);
			// Each arrow aims at a point one designWidth away along its fan angle, so it flies on
			// past the enemy.
			float targetX = MathUtil.cos(angle) * AssetLoader.designWidth + posX;
			float targetY = MathUtil.sin(angle) * AssetLoader.designWidth + posY;

			movePoint.set(targetX, targetY);

			BowTower arrow = Pools.obtain(BowTower.class);
			arrow.shootBow(posX, posY, this, targets, movePoint, tag);

			if (UiHelper.mainGroup != null) {
				UiHelper.mainGroup.addActor(arrow);
			}
			if (UiHelper.sceneActors != null) {
				UiHelper.sceneActors.add(arrow);
			}
		}
		SoundManager.getInstance().playSoundNow("arrow");
	}

	@Override
	public void setDestination(float x, float y) {
		super.setDestination(x, y);

		float posX = getX() + getOriginX();
		float posY = getY() + getOriginY();
		// movePoint is shared scratch space here and in onAttackEnd. It holds the vector from the
		// rotation origin to the destination, used only for the facing angle.
		movePoint.set(destination.x - posX, destination.y - posY);
		float angle = movePoint.angle() - 360;
		setRotation(angle);
	}

}
