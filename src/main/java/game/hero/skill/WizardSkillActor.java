/*
 * Runs a wizard hero whose normal attacks end in onAttackEnd. That method fires a pooled ice
 * bullet every attackInterval+1 hits when skill1 is loaded, a three-way spread on a successful
 * awakened roll, or otherwise a single projectile toward destination. The skill works in two
 * steps: startSkill records the aim point in movePoint, and stopSustainedAttack launches one
 * explosion there, or two if the skill3 roll succeeds. loadEffects reads the skill values from
 * config and registers the three effect pools while the nativeValues key is absent.
 */
package game.hero.skill;

import util2.DataNode;
import util2.ObjectPool;
import util2.Pools;
import util.MathUtil;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.IceBulletSkill;
import app.skill.IceMageEffect;
import app.skill.WizardExplosionEffect;
import game.audio.SoundManager;
import data.QueryResult;

import com.badlogic.gdx.graphics.g2d.Batch;

public class WizardSkillActor extends Hero
{
	private float wakeSkillChance = 3;
	/**
	 * Passed to each explosion's launch. Replaced by skill2's data2 when skill2 is loaded.
	 */
	int projectileCount = 40;
	/**
	 * Stays 0 when skill3 is not loaded.
	 */
	float skill3Chance = 0;

	@Override
	public void updateAttack(Batch batch, float delta)
	{
		super.updateAttack(batch, delta);
	}

	@Override
	public void loadStatsFromRecord(String s, QueryResult record)
	{
		super.loadStatsFromRecord(s, record);
	}

	@Override
	public void loadEffects()
	{
		super.loadEffects();
		// Set after super.loadEffects, so this value replaces whatever the parent set.
		hitFrame = 7;
		if (!skill1Id.equals("0"))
		{
			DataNode skillData = GameConfig.get("skill1").get("level").get(skill1Id);
			ranking = skillData.getInt("data") + attackBonus;
			attackInterval = skillData.getInt("data2");
		}
		if (!skill2Id.equals("0"))
		{
			DataNode skillData = GameConfig.get("skill2").get("level").get(skill2Id);
			tier = skillData.getInt("data") + attackBonus;
			projectileCount = skillData.getInt("data2");
			mpCost = skillData.getInt("mp");
		}
		if (!skill3Id.equals("0"))
		{
			// For example, a data value of 25 gives 2.5.
			skill3Chance = GameConfig.get("skill3").get("level").get(skill3Id).getInt("data") / 10f;
		}
		if (awakened)
		{
			wakeSkillChance = GameConfig.get("wakeSkill").get("level").get(wakeSkillId).getInt("data") / 10f;
		}
		// The key blocks registering the three pools again once it has been stored.
		if (UiHelper.nativeValues.get("WizardMagicEffect") == null)
		{
			Pools.register(IceMageEffect.class, new ObjectPool<IceMageEffect>(3, 12)
			{
				@Override
				protected IceMageEffect newObject()
				{
					UiHelper.log("WizardMagicEffect newObject()!!");
					return new IceMageEffect();
				}
			});
			Pools.register(IceBulletSkill.class, new ObjectPool<IceBulletSkill>(2, 5)
			{
				@Override
				protected IceBulletSkill newObject()
				{
					UiHelper.log("IceBullets newObject()!!");
					return new IceBulletSkill();
				}
			});
			Pools.register(WizardExplosionEffect.class, new ObjectPool<WizardExplosionEffect>(1, 4)
			{
				@Override
				protected WizardExplosionEffect newObject()
				{
					UiHelper.log("WizardSkillEffect newObject()!!");
					return new WizardExplosionEffect();
				}
			});
			UiHelper.nativeValues.put("WizardMagicEffect", "WizardMagicEffect");
		}
	}

	@Override
	public void draw(Batch batch, float delta)
	{
		super.draw(batch, delta);
		// seekTarget runs on every frame, after the parent has drawn.
		seekTarget(batch);
	}

	/** 스킬 이펙트 발사 (skill3 확률로 2회) */
	@Override
	public void stopSustainedAttack()
	{
		super.stopSustainedAttack();
		int shootCount;
		if (UiHelper.rollChance(skill3Chance))
		{
			shootCount = 2;
		}
		else
		{
			shootCount = 1;
		}
		for (int i = 0; i < shootCount; i++)
		{
			WizardExplosionEffect wizardSkill = Pools.obtain(WizardExplosionEffect.class);
			wizardSkill.activate(this, targets);
			// Each explosion receives its 1-based index (1 or 2) and projectileCount.
			wizardSkill.launch(movePoint.x, movePoint.y, i + 1, projectileCount);
			if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(wizardSkill);
			if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(wizardSkill);
		}
		SoundManager.getInstance().playSound("launch6");
	}

	/** 스킬 발동 */
	@Override
	public void startSkill(float tx, float ty)
	{
		super.startSkill(tx, ty);
		// movePoint keeps the aim point until stopSustainedAttack reads it.
		movePoint.set(tx, ty);
		animState = 'A';
		stateTime = 0;
		sustainedAttack = true;
	}

	/** 히트박스 위치 갱신 */
	@Override
	public void updateHitBoxPosition()
	{
		float px = getX() + getWidth() / 2f - 15;   // self-relative
		float py = getY() + getHeight() / 2f - 25;
		hitbox.setPosition(px, py);
	}

	@Override
	public void onAttackEnd()
	{
		super.onAttackEnd();
		if (ranking > 0)
		{
			// Counts as in the wind hero: with attackInterval 3, every fourth hit fires a bullet
			// and returns before any projectile or sound below.
			if (attackCount >= attackInterval)
			{
				attackCount = 0;
				// 스킬공격
				IceBulletSkill wizardBullet = Pools.obtain(IceBulletSkill.class);
				wizardBullet.start(this, targets, destination);
				if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(wizardBullet);
				if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(wizardBullet);
				SoundManager.getInstance().playSoundNow("launch10");
				return;
			}
			else
			{
				attackCount++;
			}
		}
		//각성스킬
		if (awakened
			&& UiHelper.rollChance(wakeSkillChance))
		{
			// 각성 스킬 기본 공격 (3방향 부채꼴)
			float adjustedRot;
			int pCount = 3;
			float sx = getX() + getWidth() / 2f + 7;
			float sy = getY() + getHeight() / 2f - 15;
			// The angle runs from the projectile origin toward destination. getSpreadOffset fans
			// three angles around it with a 0.085 spacing, and each shot is aimed designWidth
			// units along its angle. The shared movePoint is reused to hold each aim point.
			float rot = MathUtil.atan2(destination.y - sy, destination.x - sx);
			for (int i = 0; i < pCount; i++)
			{
				adjustedRot = UiHelper.getSpreadOffset(pCount, i, rot, 0.085f);
				float ox = sx + MathUtil.cos(adjustedRot) * AssetLoader.designWidth;
				float oy = sy + MathUtil.sin(adjustedRot) * AssetLoader.designWidth;
				movePoint.set(ox, oy);
				IceMageEffect fireball = Pools.obtain(IceMageEffect.class);
				fireball.start(this, targets, movePoint);
				addEffect(fireball);
				if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(fireball);
			}
			// Skips the single projectile and its sound.
			return;
		}
		else
		{
			IceMageEffect fireball = Pools.obtain(IceMageEffect.class);
			fireball.start(this, targets, destination);
			addEffect(fireball);
			if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(fireball);
			SoundManager.getInstance().playSoundNow("launch1");
		}
	}
}
