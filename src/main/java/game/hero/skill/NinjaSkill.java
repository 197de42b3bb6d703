/*
 * Drives a ranged hero whose attacks spawn pooled NinjaSkillEffect actors. loadEffects reads skill
 * levels from skillTable into the attack counter settings and the values that every later launch
 * passes on. It registers the effect pool only while a flag key is absent from
 * UiHelper.textValues, so later heroes reuse the existing pool. onAttackEnd fires one effect, or
 * every few attacks a volley of three or five, at destination. stopSustainedAttack ends a skill
 * begun by startSkill and fans three effects out from the hero.
 */
package game.hero.skill;

import util.MathUtil;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.skill.NinjaSkillEffect;

import game.audio.SoundManager;

import com.badlogic.gdx.graphics.g2d.Batch;

public class NinjaSkill extends Hero {
	/**
	 * These defaults stand until loadEffects overwrites them, and all three are forwarded
	 * unchanged to each NinjaSkillEffect.launch.
	 */
	private int skill2Value = 30;
	private int skill3Value = 40;
	private float skill3Ratio = 3;

	/**
	 * Chance passed to UiHelper.rollChance for the five-effect volley; awakening replaces it with
	 * the wake level's data divided by 10, so data 45 gives 4.5.
	 */
	private float wakeValue = 30;
	
	@Override
	public void loadStatsFromRecord(String heroId, QueryResult record) {
		super.loadStatsFromRecord(heroId, record);
	}

	@Override
	public void loadEffects() {
		super.loadEffects();

		hitFrame = 7;

		if (!skill1Id.equals("0")) {
			DataNode node = skillTable.child("skill1").child("level").child(skill1Id);
			ranking = node.getInt("data") + bonus;
			attackInterval = node.getInt("data2");
		}
		
		if (!skill2Id.equals("0")) {
			DataNode node = skillTable.child("skill2").child("level").child(skill2Id);
			tier = node.getInt("data") + bonus;
			skill2Value = node.getInt("data2");
			mpCost = node.getInt("mp");
		}
		DataNode node = skillTable.child("skill3").child("level").child(skill3Id);
		skill3Value = node.getInt("data");
		skill3Ratio = node.getFloat("data2");

		if (awakened) {
			wakeValue = skillTable.child("wakeSkill").child("level").child(wakeSkillId).getInt("data") / 10f;
		}

		// The textValues entry is a shared flag: the pool is set only while the key is absent, and
		// every later load reuses it.
		if (UiHelper.textValues.get("NinjaSkillEffect") == null) {
			Pools.set(
				NinjaSkillEffect.class,
				new ObjectPool<NinjaSkillEffect>(2, 6) {
					@Override
					protected NinjaSkillEffect newObject() {
						UiHelper.log("NinjaSkillEffect newObject()!!");
						return new NinjaSkillEffect();
					}
				}
			);

			UiHelper.textValues.put("NinjaSkillEffect", "NinjaSkillEffect");
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		seekTarget(batch);
	}
	
	@Override
	public void stopSustainedAttack() {
		super.stopSustainedAttack();

		// The spawn point sits 10 right of and 20 below the hero's center, and the base angle aims
		// from there at destination.
		float x = getX() + getWidth() / 2 + 10;
		float y = getY() + getHeight() / 2 - 20;

		float angle = MathUtil.atan2(destination.y - y, destination.x - x);
		for (int i = 0; i < 3; i++) {
			// Each of the three directions comes from UiHelper.getSpreadOffset applied to the base
			// angle, and each effect is aimed at a point a full designWidth away along its own
			// direction.
			float newAngle = UiHelper.getSpreadOffset(3, i, angle, 0.0855f);
			float radius = AssetLoader.designWidth;

			float x2 = x + (MathUtil.cos(newAngle) * radius);
			float y2 = y + (MathUtil.sin(newAngle) * radius);

			movePoint.set(x2, y2);

			NinjaSkillEffect effect = Pools.obtain(NinjaSkillEffect.class);
			effect.launch(this, targets, movePoint, 0, true, true, skill2Value, skill3Value, skill3Ratio);

			if (UiHelper.mainGroup != null) {
				UiHelper.mainGroup.addActor(effect);
			}
			ObjectList sceneActors = UiHelper.sceneActors;
			if (sceneActors != null) {
				sceneActors.add(effect);
			}
		}

		SoundManager.getInstance().playSound("launch4");
	}
	
	@Override
	public void startSkill(float x, float y) {
		super.startSkill(x, y);

		animState = 'A';
		stateTime = 0;

		sustainedAttack = true;
	}

	@Override
	public void updateHitBoxPosition() {
		float x = (getX() + (getWidth() / 2)) - 20;
		float y = (getY() + (getHeight() / 2)) - 25;
		hitbox.setPosition(x, y);
	}
	
	@Override
	public void onAttackEnd() {	
		boolean jutsu = false;
		int times = 1;

		if (ranking > 0) {
			// Starting from a count of 0 with attackInterval 4, attacks one to four raise the
			// count to 4 and the fifth fires the jutsu volley and resets it.
			if (attackCount >= attackInterval) {
				jutsu = true;

				attackCount = 0;
				// Awakened heroes roll wakeValue for five effects instead of three.
				times = awakened && UiHelper.rollChance(wakeValue)? 5: 3;
			} else {
				attackCount++;
			}
		}

		float x = destination.x;
		float y = destination.y;
		
		// Each effect gets its index i and the jutsu flag; movePoint is a shared field, set back
		// to destination before each launch.
		for (int i = 0; i < times; i++) {
			movePoint.set(x, y);

			NinjaSkillEffect effect = Pools.obtain(NinjaSkillEffect.class);
			effect.launch(this, targets, movePoint, i, false, jutsu, skill2Value, skill3Value, skill3Ratio);

			addEffect(effect);

			ObjectList sceneActors = UiHelper.sceneActors;
			if (sceneActors != null) {
				sceneActors.add(effect);
			}
		}
		
		SoundManager.getInstance().playSoundNowAt("launch3", 0.6f);
	}
}
