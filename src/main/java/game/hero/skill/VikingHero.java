/*
 * Builds a melee hero whose ordinary attacks each spawn a pooled WeaponSwingEffect toward
 * destination. Its sustained skill ends by launching one pooled LazerEffect at the point
 * startSkill stored in movePoint. loadEffects copies skill levels from GameConfig into the values
 * those effects receive, and registers both effect pools once under a single registry key.
 */
package game.hero.skill;

import util2.DataNode;
import util2.ObjectPool;
import util2.Pools;

import app.core.UiHelper;
import app.skill.LazerEffect;
import app.skill.WeaponSwingEffect;

import data.QueryResult;

import game.audio.SoundManager;

import com.badlogic.gdx.graphics.g2d.Batch;

public class VikingHero extends Hero{

	int skillDamage = 40;
	int skillHits = 0;
	float skillDuration = 0f;
	private int wakeCount = 3;
	

	
	@Override
	public void loadStatsFromRecord(String familyId, QueryResult result) {
		super.loadStatsFromRecord(familyId, result);
	}
	
	@Override
	public void loadEffects() {
		super.loadEffects();
		hitFrame = 7;
		DataNode c;
		if (!skill1Id.equals("0")) {
			// skill 1
			c = GameConfig.get("skill1").get("level").get(skill1Id);
			// Skill 1 drives the periodic explosive swing: ranking above zero turns on the
			// attackCount cycle in onAttackEnd, and data2 is the number of plain swings between
			// explosive ones.
			attackInterval = c.getInt("data2");
			ranking = c.getInt("data") +baseDamage;
		}
		if (!skill2Id.equals("0")) {
			// skill 2
			c = GameConfig.get("skill2").get("level").get(skill2Id);
			tier = c.getInt("data") + baseDamage;
			// Skill 2's data2 becomes the laser damage that stopSustainedAttack passes to
			// launchAt.
			skillDamage = c.getInt("data2");
			skill2Cost = c.getInt("mp");
		}
		if (!skill3Id.equals("0")) {
			// skill 3
			c = GameConfig.get("skill3").get("level").get(skill3Id);
			// Skill 3 supplies the hit count and duration, and the wake level supplies wakeCount;
			// all three are handed to WeaponSwingEffect.start on every swing.
			skillHits = c.getInt("data");
			skillDuration = c.getInt("data2");
		}
		if (awakened) {
			c = GameConfig.get("wakeSkill").get("level").get(wakeSkillId);
			wakeCount = c.getInt("data");
		}
		// One key covers both pools, so WeaponSwingEffect and LazerEffect are registered together
		// only once.
		if (UiHelper.poolRegistry.get("VikingSkillEffect") == null) {
			Pools.register(WeaponSwingEffect.class,new ObjectPool<WeaponSwingEffect>(3,9) {
				@Override
				protected WeaponSwingEffect newObject () {
					UiHelper.log("VikingSkillEffect newObject");
					return new WeaponSwingEffect();
				}
			});
			Pools.register(LazerEffect.class,new ObjectPool<LazerEffect>(1,5) {
				@Override
				protected LazerEffect newObject () {
					UiHelper.log("VikingMasterSkillEffect newObject()!!");
					return new LazerEffect();
				}
			});

			UiHelper.poolRegistry.put("VikingSkillEffect", "VikingSkillEffect");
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
		// The laser starts and launches at movePoint, which startSkill set to the skill's target
		// point.
		LazerEffect skill = Pools.obtain(LazerEffect.class);
		skill.start(this, this.targets);
		skill.launchAt(movePoint.x,movePoint.y,skillDamage);
		if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(skill);
		if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(skill);
		SoundManager.getInstance().playSound("explosion4",2f);
	}
	
	@Override
	public void startSkill(float tx, float ty) {
		super.startSkill(tx, ty);
		movePoint.set(tx, ty);
		state = 'A';
		animTime = 0f;
		
		sustainedAttack = true;
	}
	
	@Override
	public void updateHitBoxPosition() {
		// The hitbox sits 15 left of and 30 below the actor's center.
		float dx = getX() + getWidth()/2f-15;
		float dy = getY() + getHeight()/2f-30;
		hitbox.setPosition(dx,dy);
	}
	
	@Override
	public void onAttackEnd() {

		boolean explosive = false;

		if (ranking > 0) {
			// With attackInterval 2 and attackCount 0, swings go plain, plain, explosive, then the
			// cycle repeats.
			if (attackCount >= attackInterval) {
				attackCount = 0;
				explosive = true;
				
			} else {
				attackCount++;
			}
		}
		float aimX = destination.x;
		float aimY = destination.y;
		WeaponSwingEffect skill = Pools.obtain(WeaponSwingEffect.class);
		skill.start(this, this.targets, this.destination, explosive, skillHits, skillDuration,wakeCount);
		addEffect(skill);
		if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(skill);
		SoundManager.getInstance().playSoundNowAt("launch2",0.7f);
	}


}
