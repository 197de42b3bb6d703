/*
 * Builds a ranged hero that fires pooled SwordsmanSkill projectiles. initHero loads the walk and
 * attack animations from per-hero atlases. loadEffects reads skill levels from GameConfig and
 * registers the SwordsmanSkill pool once. Each finished attack runs onAttackEnd, which normally
 * fires one shot at destination and periodically fires a spread volley. stopSustainedAttack ends a
 * skill begun by startSkill with a fixed five-shot fan aimed toward destination.
 */
package game.hero.skill;

import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import util.MathUtil;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SwordsmanSkill;

import data.QueryResult;

import game.audio.SoundManager;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SwordsmanHero extends Hero{
	private int skillDamage = 40;
	private int skillHits = 1;
	/**
	 * Percent chance passed to UiHelper.rollChance for the four-shot volley; loadEffects
	 * overwrites it from the wake skill level when the hero is awakened.
	 */
	private float wakeChance = 3f;
	@Override
	public void initHero (float startX, float startY, String heroName, ObjectList<Enemy2> attackTargets) {
		this.targets = attackTargets;
		loadIdleAnimation(startX, startY, heroName);

		
		// Walk frames are the regions named walk with indices 0 to 9, and the attack strip below
		// takes eight Attack-1 regions the same way.
		TextureRegion[] walkFrames = new TextureRegion[10];
		TextureAtlas walkAtlas = AssetLoader.assets.get("image/hero/"+heroName+"/walk.atlas",TextureAtlas.class);
		for (int i = 0; i < 10; i++) {
			walkFrames[i] = walkAtlas.findRegion("walk", i);
		}
		walkAnim = new Animation<TextureRegion>(walkFrameTime, walkFrames) ;
		
		// Initialize attack sprite with TextureAtlas
		TextureRegion[] attackFrames = new TextureRegion[8];
		TextureAtlas attackAtlas = AssetLoader.assets.get("image/hero/"+heroName+"/attack.atlas",TextureAtlas.class);
		for (int i = 0; i < 8; i++) {
			attackFrames[i] = attackAtlas.findRegion("Attack-1", i);
		}
		attackAnim = new Animation<TextureRegion>(attackFrameTime, attackFrames);
	}
	
	@Override
	public void loadStatsFromRecord(String familyId, QueryResult result) {
		super.loadStatsFromRecord(familyId, result);
	}
	
	@Override
	public void loadEffects() {
		super.loadEffects();
		hitFrame = 5;

		// Skill 1 is skipped when its id is the string "0"; otherwise ranking above zero turns on
		// the volley cycle in onAttackEnd, and data2 sets how many ordinary shots separate
		// volleys.
		if (!skill1Id.equals("0")) {
			DataNode c;
			// skill 1
			c = GameConfig.get("skill1").get("level").get(skill1Id);
			ranking = c.getInt("data") + baseDamage;
			attackInterval = c.getInt("data2");
		}
		if (!skill2Id.equals("0")) {
			// skill 2
			DataNode c = GameConfig.get("skill2").get("level").get(skill2Id);
			tier = c.getInt("data") + baseDamage;
			skill2Cost = c.getInt("mp");
		}

		
		// skill 3
		DataNode c = GameConfig.get("skill3").get("level").get(skill3Id);
		skillDamage = c.getInt("data");
		skillHits = c.getInt("data2");


		// chance to trigger wake skill
		if (awakened) {
			c = GameConfig.get("wakeSkill").get("level").get(wakeSkillId);
			// The level value is divided by ten, so data 35 gives a wakeChance of 3.5.
			wakeChance = c.getInt("data")/10f;
		}

		// The registry key guards registration, so the pool is registered only once however many
		// heroes run loadEffects.
		if (UiHelper.poolRegistry.get("SwordsmanSkill") == null) {

			Pools.register(SwordsmanSkill.class,new ObjectPool<SwordsmanSkill>(3,15) {
				@Override
				protected SwordsmanSkill newObject () {
					UiHelper.log("SwordsmanSkill newObject");
					return new SwordsmanSkill();
				}
			});
			UiHelper.poolRegistry.put("SwordsmanSkill", "SwordsmanSkill");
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
		// The launch origin is the actor's center shifted 5 right and 15 down, and baseAngle
		// points from it toward destination.
		float cx = getX() + getWidth() / 2f+5;
		float cy = getY() + getHeight() / 2f-15;
		float baseAngle = MathUtil.angle(destination.y - cy, destination.x - cx);
		int count = 5;
		for (int i = 0; i < count; i++) {
			float adjustedAngle = UiHelper.getSpreadOffset(count, i, baseAngle,0.080f);
			// Each spread angle is pushed out a full designWidth, so shots aim far along their
			// direction rather than stopping at destination.
			float offsetDist = AssetLoader.designWidth;
			float targetX = cx + MathUtil.cos(adjustedAngle) * offsetDist;
			float targetY = cy + MathUtil.sin(adjustedAngle) * offsetDist;
			// movePoint is reused for every shot, so the point startSkill stored in it is
			// overwritten here.
			movePoint.set(targetX, targetY);
			SwordsmanSkill skill = Pools.obtain(SwordsmanSkill.class);
			skill.activate(this, this.targets, movePoint,false,true,skillDamage,skillHits);
			if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(skill);
			if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(skill);
		}
		SoundManager.getInstance().playSound("launch4");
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
	public void onAttackEnd() {
		super.onAttackEnd();
		int count = 1;
		boolean explosive = false;
		float spread = 0.0f;
		if (ranking > 0) {
			// attackCount counts ordinary shots. Once it has reached attackInterval, the next
			// attack becomes the volley and resets the count. With attackInterval 3 and
			// attackCount 0, attacks go single, single, single, volley.
			if (attackCount >= attackInterval) {
				attackCount = 0;
				count = 3;
				explosive = true;
			} else {
				attackCount++;
			}
		}
		
		if (count > 1) {
			// multi shot
			float cx = getX() + getWidth() / 2f+5;
			float cy = getY() + getHeight() / 2f-15;
			float baseAngle = MathUtil.angle(this.destination.y - cy, this.destination.x - cx);
			spread = 0.065f;
			// An awakened hero may widen the volley to four shots with spread 0.07 on a wakeChance
			// roll; explosive still comes from the volley itself.
			if (awakened && UiHelper.rollChance(wakeChance)) {
				count = 4;
				spread = 0.07f;
				
			}
			for (int i = 0; i < count; i++) {
				float adjustedAngle =  UiHelper.getSpreadOffset(count, i, baseAngle,spread);
				
				float offsetDist = AssetLoader.designWidth;
				float targetX = cx + MathUtil.cos(adjustedAngle) * offsetDist;
				float targetY = cy + MathUtil.sin(adjustedAngle) * offsetDist;
				movePoint.set(targetX, targetY);
				SwordsmanSkill skill = Pools.obtain(SwordsmanSkill.class);
				skill.activate(this, this.targets, movePoint,explosive,false,skillDamage,skillHits);
				if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(skill);
				if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(skill);
			}
		} else {
			// single arrow
			SwordsmanSkill skill = Pools.obtain(SwordsmanSkill.class);
			// The single shot aims straight at destination and, unlike the volleys, is attached
			// through addEffect instead of mainGroup.
			skill.activate(this, this.targets, destination,explosive,false,skillDamage,skillHits);
			addEffect(skill);
			if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(skill);
		}
		SoundManager.getInstance().playSoundNow("arrow");
	}
}
