/*
 * Drives a hero that strikes its target through attackUnit and adds pooled effect actors on top.
 * initHero builds the walk and throw animations from the hero's atlases. loadEffects reads skill
 * levels into the attack counter, blade range, throw damage and wake chance, registering each pool
 * once through flag keys in UiHelper.textValues. onAttackEnd either strikes and may roll a
 * PirateSkillEffect, or every few attacks throws a PirateSkill2Effect instead.
 * stopSustainedAttack, ending a skill begun by startSkill, releases one or two PirateBladeEffect
 * actors, and setDestination turns a plain move order into a walk unless a skill is running.
 */
package game.hero.skill;

import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.skill.PirateBladeEffect;
import app.skill.PirateSkill2Effect;
import app.skill.PirateSkillEffect;

import game.audio.SoundManager;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class PirateSkill extends Hero {
	/**
	 * Blade range given to each PirateBladeEffect: 30 from the constructor until a learned skill2
	 * replaces it with its data2.
	 */
	public  int range;
	private int throwDamage = 0;
	private float throwRatio = 0;
	/**
	 * Chance for the extra PirateSkillEffect after a normal hit. It is rolled whether or not the
	 * hero is awakened; awakening only swaps in the wake level's data divided by 10.
	 */
	private float wakeChance = 4.5f;
	
	/**
	 * Group supplied by the caller. Only PirateSkillEffect actors go into it; the other effects go
	 * into UiHelper.mainGroup.
	 */
	private Group parentGroup4;

	public PirateSkill(Group group) {
		range = 30;
		parentGroup4 = group;
	}
	
	@Override
	public void initHero(float x, float y, String heroId, ObjectList targets) {
		// hitFrame and targets are set here and no super.initHero is called, so the idle, walk and
		// attack animations are all built by this method.
		hitFrame = 5;
		this.targets = targets;
		
		loadIdleAnimation(x, y, heroId);

	    TextureRegion[] rightFrames = new TextureRegion[8];
	    // Frames come from regions named "Run" with indices 0 to 7; TextureAtlas.findRegion
	    // returns null for an index the atlas lacks.
	    TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroId + "/walk.atlas", TextureAtlas.class);
	    for (int i = 0; i < 8; i++) {
	    	rightFrames[i] = atlas.findRegion("Run", i);
        }

	    walkAnim = new Animation<TextureRegion>(walkFrameDuration, rightFrames);

	    rightFrames = new TextureRegion[8];
        atlas = AssetLoader.assets.get("image/hero/" + heroId + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < 8; i++) {
            rightFrames[i] = atlas.findRegion("Throwing attack", i);
        }
        attackAnim = new Animation<TextureRegion>(attackFrameDuration, rightFrames);
	}
	
	@Override
	public void loadStatsFromRecord(String heroId, QueryResult record) {
		super.loadStatsFromRecord(heroId, record);
	}

	@Override
	public void loadEffects() {
		super.loadEffects();

		// Flag keys do not match class names: "PirateSkill0" guards the PirateSkillEffect pool,
		// "PirateSkill2" guards the PirateSkill2Effect pool, and "PirateSkill1" guards the
		// PirateBladeEffect pool. Each pool is set only while its key is absent.
		if (UiHelper.textValues.get("PirateSkill0") == null) {
			Pools.set(
				PirateSkillEffect.class,
				new ObjectPool<PirateSkillEffect>(1, 10) {
					@Override
					protected PirateSkillEffect newObject() {
						UiHelper.log("PirateSkill0 newObject()!!");
						return new PirateSkillEffect();
					}
				}
			);

			UiHelper.textValues.put("PirateSkill0", "PirateSkill0");
		}

		if (!skill1Id.equals("0")) {
			DataNode node = skillTable.child("skill1").child("level").child(skill1Id);
			ranking = node.getInt("data") + bonus;
			attackInterval = node.getInt("data2");

			// The throw pool is registered only with skill1 learned, and onAttackEnd obtains a
			// throw only on its ranking branch.
			if (UiHelper.textValues.get("PirateSkill2") == null) {
				Pools.set(
					PirateSkill2Effect.class,
					new ObjectPool<PirateSkill2Effect>(1, 10) {
						@Override
						protected PirateSkill2Effect newObject() {
							UiHelper.log("PirateSkill2 newObject()!!");
							return new PirateSkill2Effect();
						}
					}
				);

				UiHelper.textValues.put("PirateSkill2", "PirateSkill2");
			}
		}

		if (!skill2Id.equals("0")) {
			DataNode node = skillTable.child("skill2").child("level").child(skill2Id);
			tier = node.getInt("data") + bonus;
			range = node.getInt("data2");
			mpCost = node.getInt("mp");
		}

		if (!skill3Id.equals("0")) {
			DataNode node = skillTable.child("skill3").child("level").child(skill3Id);
			throwDamage = node.getInt("data");
			throwRatio = node.getFloat("data2");
		}

		if (awakened) {
			wakeChance = skillTable.child("wakeSkill").child("level").child(wakeSkillId).getInt("data") / 10f;
		}

		if (UiHelper.textValues.get("PirateSkill1") == null) {
			Pools.set(
				PirateBladeEffect.class,
				new ObjectPool<PirateBladeEffect>(1, 10) {
					@Override
					protected PirateBladeEffect newObject() {
						UiHelper.log("PirateSkill1 newObject()!!");
						return new PirateBladeEffect();
					}
				}
			);

			UiHelper.textValues.put("PirateSkill1", "PirateSkill1");
		}
    }

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		updateMelee(batch);
	}

	@Override
	public void stopSustainedAttack() {
		super.stopSustainedAttack();
		PirateBladeEffect effect = Pools.obtain(PirateBladeEffect.class);
		// The first blade is launched with true and, for awakened heroes, a second one with false;
		// both use the same range.
		effect.launch(this, targets, range, true);
		if (UiHelper.mainGroup != null) {
			UiHelper.mainGroup.addActor(effect);
		}
		ObjectList sceneActors = UiHelper.sceneActors;
		if (sceneActors != null) {
			sceneActors.add(effect);
		}

		if (awakened) {
			effect = Pools.obtain(PirateBladeEffect.class);
			effect.launch(this, targets, range, false);
			if (UiHelper.mainGroup != null) {
				UiHelper.mainGroup.addActor(effect);
			}
			sceneActors = UiHelper.sceneActors;
			if (sceneActors != null) {
				sceneActors.add(effect);
			}
		}
	}
	
	@Override
	public void startSkill(float x, float y) {
		super.startSkill(x, y);
		animState = 'A';
		stateTime = 0;

		sustainedAttack = true;
		atBoundary = false;
	}

	@Override
	public void updateHitBoxPosition() {
		// The hitbox sits 17 left of the sprite's horizontal center and 10 above its bottom,
		// whatever the facing.
		float x = (getX() + (getWidth() / 2)) - 17;
		float y = getY() + 10;
		hitbox.setPosition(x, y);
	}
	
	@Override
	public void drawEffect(Batch batch, float parentAlpha) {
		if (facingRight) {
			if (!UiHelper.isIdle) {
				// The looping power effect is drawn 17 right of and 5 below the actor's origin in
				// either facing, and it is hidden while UiHelper.isIdle.
				batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 17, getY() - 5);
			}
		} else {
			if (!UiHelper.isIdle) {
				batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 17, getY() - 5);
			}
		}
	}

	@Override
	public void positionHealthBar() {
		if (facingRight) {
			// The bar is centered on the hitbox with a facing-dependent shift (27 or 30 left) and
			// placed 45 above the hitbox top.
			healthBar.setPosition(hitbox.x + (hitbox.width / 2) - 27, hitbox.y + hitbox.height + 45);
		} else {
			healthBar.setPosition(hitbox.x + (hitbox.width / 2) - 30, hitbox.y + hitbox.height + 45);
		}
	}

	@Override
	public void onAttackEnd() {	
		super.onAttackEnd();
		// super.onAttackEnd runs first. A missing, dead or pending-removal target then ends the
		// call, so the attack counter does not move.
		if (target == null || target.dead || target.pendingRemoval) {
			return;
		}

		if (ranking > 0) {
			// With attackInterval 3 and a count starting at 0, attacks one to three raise the
			// count and the fourth throws instead. The return skips the launch1 sound, attackUnit
			// and the wake roll for that attack.
			if (attackCount >= attackInterval) {
				attackCount = 0;

				SoundManager.getInstance().playSoundNow("launch6");
				
				PirateSkill2Effect effect = Pools.obtain(PirateSkill2Effect.class);
				effect.activate(this, targets, throwDamage, throwRatio);

				if (UiHelper.mainGroup != null) {
					UiHelper.mainGroup.addActor(effect);
				}
				ObjectList sceneActors = UiHelper.sceneActors;
				if (sceneActors != null) {
					sceneActors.add(effect);
				}

				return;
			} else {
				attackCount++;
			}
		}

		SoundManager.getInstance().playSoundNow("launch1");

		target.attackUnit(this, target.monsterType);

		// While paused, the hit still lands, but no bonus effect is rolled.
		if (paused) {
			return;
		}
		
		if (UiHelper.rollChance(wakeChance)) {
			PirateSkillEffect effect = Pools.obtain(PirateSkillEffect.class);
			effect.trigger(this, targets, 0);

			if (parentGroup4 != null) {
				parentGroup4.addActor(effect);
			}
			ObjectList sceneActors = UiHelper.sceneActors;
			if (sceneActors != null) {
				sceneActors.add(effect);
			}
		}
	}

	@Override
	public void setDestination(float x, float y) {
		super.setDestination(x, y);

		if (sustainedAttack) {
			return;
		}
		
		// Only a plain move reaches this point: the hero drops its target, stops moving and
		// switches to walk state 'W'.
		atBoundary = true;
		moving = false;
		target = null;
		animState = 'W';
		// The hitbox is refreshed before the facing test because the test reads its center. With
		// hitbox.x 100 and width 30 the center is 115, so destination.x 200 faces right and any
		// destination.x up to 115 faces left.
		updateHitBoxPosition();

		if (hitbox.x + hitbox.width / 2 < destination.x) {
			facingRight = true;
		} else {
			facingRight = false;
		}
	}
}
