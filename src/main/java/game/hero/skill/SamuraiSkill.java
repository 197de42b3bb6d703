/*
 * Drives a hero that strikes its target directly and can raise a timed aura that sweeps a small
 * hit box across nearby enemies. loadEffects reads skill levels, builds the aura animation, hit
 * box and hit list only when the third skill deals damage, and registers two effect pools once
 * through flag keys in UiHelper.textValues. onAttackEnd counts attacks toward a
 * SamuraiSkill2Effect, plays the hit sound and may switch the aura on. draw advances the aura
 * timers, paints the aura in two layers around the hero and deals aura damage at most once per
 * enemy per animation cycle. stopSustainedAttack places a SamuraiSkill1Effect at the hero.
 */
package game.hero.skill;

import util.HitBox;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.monster.Enemy2;
import app.skill.SamuraiSkill1Effect;
import app.skill.SamuraiSkill2Effect;

import core2.Time;

import game.audio.SoundManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SamuraiSkill extends Hero {

	/**
	 * Aura hit box, separate from the inherited hitbox. It, hitList and effectAnimation stay null
	 * unless skill3Damage is above 0, and draw only touches them while effectActive, which
	 * onAttackEnd sets only in that case.
	 */
	private HitBox hitBox = null;
	
	private boolean effectActive = false;
	/**
	 * Key-frame index computed in the first half of draw and reused in the second half to pick the
	 * layer and place hitBox.
	 */
	private int currentFrame;
	
	/**
	 * effectTimer counts toward skill3Duration to end the aura, animTime drives the animation and
	 * restarts each cycle, and skill3Interval is the roll chance for starting the aura.
	 */
	private int skill3Damage = 0;
	private float skill3Duration = 0;
	private float skill3Interval = 0;
	private float effectTimer = 0;
	private float animTime = 0;
	
	private Color hitColor = null;
	
	private ObjectList hitList;
	private Animation<TextureRegion> effectAnimation;

	private float wakeChance = 3;
	
	public SamuraiSkill() {
	    hitBox = null;
	    currentFrame = 0;
	    effectActive = false;
	    skill3Damage = 0;
	    skill3Duration = 0;
	    skill3Interval = 0;
	    effectTimer = 0;
	    animTime = 0;

	    hitColor = null;
	    wakeChance = 3;
	}
	   
	@Override
	public void loadStatsFromRecord(String heroId, QueryResult record) {
		super.loadStatsFromRecord(heroId, record);
	}

	@Override
	public void loadEffects() {
		super.loadEffects();

		hitFrame = 6;

		if (!skill1Id.equals("0")) {
			DataNode node = skillTable.child("skill1").child("level").child(skill1Id);
			ranking = node.getInt("data") + bonus;
			attackInterval = node.getInt("data2");
			
			// "SamuraiSkill" guards the SamuraiSkill2Effect pool, and "SamuraiMasterSkill" further
			// down guards SamuraiSkill1Effect. Each pool is set only while its key is absent.
			if (UiHelper.textValues.get("SamuraiSkill") == null) {
				Pools.set(
					SamuraiSkill2Effect.class,
					new ObjectPool<SamuraiSkill2Effect>(2, 5) {
						@Override
						protected SamuraiSkill2Effect newObject() {
							UiHelper.log("SamuraiSkill newObject()!!");
							return new SamuraiSkill2Effect();
						}
					}
				);

				UiHelper.textValues.put("SamuraiSkill", "SamuraiSkill");
			}
		}

		if (!skill2Id.equals("0")) {
			DataNode node = skillTable.child("skill2").child("level").child(skill2Id);
			tier = node.getInt("data") + bonus;
			mpCost = node.getInt("mp");
		}

		if (!skill3Id.equals("0")) {
			hitColor = new Color();
			hitColor.set(0.78f, 0.30f, 0.30f, 1);
			
			DataNode node = skillTable.child("skill3").child("level").child(skill3Id);
			skill3Damage = node.getInt("data");
			skill3Duration = node.getFloat("data2");
			// Unlike the other skill values, the aura's start chance is fixed at 3 rather than
			// read from the table.
			skill3Interval = 3;
		}

        // Nine "ef_3" frames at 0.1 s each give a 0.9 s cycle, and the actor's bounds take the
        // size of frame 0.
        if (skill3Damage > 0) {
            TextureRegion[] frames = new TextureRegion[9];
            TextureAtlas atlas = AssetLoader.assets.get("image/effect/samuraiSkill.atlas", TextureAtlas.class);
            for (int i = 0; i < 9; i++) {
                frames[i] = atlas.findRegion("ef_3", i);
                if (i == 0) {
                    setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                }
            }
            effectAnimation = new Animation<TextureRegion>(0.1f, frames);

		    // The aura box is 30 by 40, and hitList records the enemies already damaged in the
		    // current cycle.
		    hitBox = new HitBox();
		    hitBox.setSize(30, 40);
		    hitList = new ObjectList<Enemy2>();
		}

		if (awakened) {
			wakeChance = skillTable.child("wakeSkill").child("level").child(wakeSkillId).getInt("data") / 10f;
		}

		if (UiHelper.textValues.get("SamuraiMasterSkill") == null) {
			Pools.set(
				SamuraiSkill1Effect.class,
				new ObjectPool<SamuraiSkill1Effect>(2, 5) {
					@Override
					protected SamuraiSkill1Effect newObject() {
						UiHelper.log("SamuraiMasterSkill newObject()!!");
						return new SamuraiSkill1Effect();
					}
				}
			);

			UiHelper.textValues.put("SamuraiMasterSkill", "SamuraiMasterSkill");
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (effectActive) {
			// Aura time only advances while the game is not paused and the hero is not shooting.
			if (!UiHelper.isPause && !shooting) {
				effectTimer += Time.DeltaTimer.getDelta();
				animTime += Time.DeltaTimer.getDelta();
			}
			
			// Reaching skill3Duration ends the aura, but this frame still draws the back layer;
			// the damage pass and the front layer below recheck effectActive and are skipped.
			if (effectTimer >= skill3Duration) {
				effectActive = false;
			}
			
			currentFrame = effectAnimation.getKeyFrameIndex(animTime);
			// Frames 0 to 2 and 6 to 8 are drawn before super.draw, behind the hero, while frames
			// 3 to 5 are drawn after it, in front. The offset is 20 left when facing right and 40
			// left otherwise.
			if (currentFrame == 0 || currentFrame == 1 || currentFrame == 2 || currentFrame >= 6) {
				if (facingRight) {
					if (!UiHelper.isIdle) {
						batch.draw(effectAnimation.getKeyFrame(animTime, true), getX() - 20, getY()); 
					}
				} else {
					if (!UiHelper.isIdle) {
						batch.draw(effectAnimation.getKeyFrame(animTime, true), getX() - 40, getY()); 
					}
				}
			}
		}
		
		super.draw(batch, parentAlpha);
		
		if (effectActive && !shooting) {
		    // The overlap test uses where hitBox was placed at the end of the previous draw,
		    // because it is moved only after this loop.
		    for (int i = 0; i < targets.size; i++) {
		    	Enemy2 en = (Enemy2) targets.get(i);
		    	if (UiHelper.isTargetable(en) && en.getBounds().overlaps(hitBox)) {
					// Membership in hitList limits each enemy to one aura hit per cycle.
					if (!hitList.contains(en, true)) {
						hitList.add(en);
			
						// Damage is skill3Damage percent of baseDamage, and bosses ('B') take
						// bossDamageBonus percent more. For example, baseDamage 200 and
						// skill3Damage 150 give 300, and a bonus of 20 adds 60, for 360.
						long damage = (baseDamage * skill3Damage / 100);
						if (en.monsterType == 'B' && bossDamageBonus > 0) {
				             damage += (bossDamageBonus * damage / 100);
						}

		       		    en.showColoredDamage(getName(), damage, false, hitColor, 'R');
					}
		    	}
		    }
		    
		    float x = getX();
		    float y = getY();
		    
		    if ((currentFrame == 3 || currentFrame == 4) || currentFrame == 5) {
				if (facingRight) {
					if (!UiHelper.isIdle) {
				       batch.draw(effectAnimation.getKeyFrame(animTime, true), x - 20, y); 
					}
				} else {
					if (!UiHelper.isIdle) {
					   batch.draw(effectAnimation.getKeyFrame(animTime, true), x - 40, y); 
					}
				}
			}

			// When a 0.9 s cycle completes, animTime restarts and hitList is emptied from its last
			// index down, so every enemy can be hit again in the next cycle.
			if (effectAnimation.isAnimationFinished(animTime) == true) {
				animTime = 0;

			    // clear hit list
			    int recycleCount = hitList.size;
			    while (--recycleCount >= 0) {
			        hitList.removeIndex(recycleCount);
			    }
			}
			
			// The box moves 10 left per frame, with no facing check: frame 0 puts it 90 right of
			// getX(), frame 5 at 40 and frame 8 at 10, always 20 above getY().
			x = getX() + 90 - (currentFrame * 10);
			y = getY() + 20;
			hitBox.setPosition(x, y);
		}

		updateMelee(batch);
	}

	@Override
	public void stopSustainedAttack() {
		super.stopSustainedAttack();
		
		SamuraiSkill1Effect effect = Pools.obtain(SamuraiSkill1Effect.class);
		effect.activate(this, targets);

		// The effect is placed at the actor's own x and y, its bottom-left corner in scene2d.
		effect.placeAt(getX(), getY());

		if (UiHelper.mainGroup != null) {
			UiHelper.mainGroup.addActor(effect);
		}
		ObjectList sceneActors = UiHelper.sceneActors;
		if (sceneActors != null) {
			sceneActors.add(effect);
		}

		SoundManager.getInstance().playSound("launch8");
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
		// The hitbox shifts with facing: 15 left of center when facing right and 25 left
		// otherwise, in both cases 25 above the bottom.
		if (facingRight) {
			float x = (getX() + (getWidth() / 2)) - 15;
			float y = getY() + 25;
			hitbox.setPosition(x, y);
		} else {
			float x = (getX() + (getWidth() / 2)) - 25;
			float y = getY() + 25;
			hitbox.setPosition(x, y);
		}
	}
	
	@Override
	public void drawEffect(Batch batch, float parentAlpha) {
		if (facingRight) {
			if (!UiHelper.isIdle) {
				batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 22, getY() + 1.5f);
			}
		} else {
			if (!UiHelper.isIdle) {
				batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 5, getY() + 1.5f);
			}
		}
	}

	@Override
	public void positionHealthBar() {
		if (facingRight) {
			healthBar.setPosition(hitbox.x + (hitbox.width / 2) - 20, hitbox.y + hitbox.height + 35);
		} else {
			// The bar is shifted 20 or 40 left of the hitbox center depending on facing and placed
			// 35 above the hitbox top.
			healthBar.setPosition(hitbox.x + (hitbox.width / 2) - 40, hitbox.y + hitbox.height + 35);
		}
	}

	@Override
	public void onAttackEnd() {	
		super.onAttackEnd();

		// A missing, dead or removed target ends the call after super.onAttackEnd, so neither the
		// counter nor the aura roll advances.
		if (target == null || target.dead || target.pendingRemoval) {
			return;
		}

		if (ranking > 0) {
			// With attackInterval 2 and a count starting at 0, the third attack replaces the
			// strike with a variant-0 SamuraiSkill2Effect. Awakened heroes also roll wakeChance
			// for a second effect with variant 1. Other attacks raise the count and hit the target
			// directly.
			if (attackCount >= attackInterval) {
				attackCount = 0;

				SamuraiSkill2Effect effect = Pools.obtain(SamuraiSkill2Effect.class);
				effect.activate(this, targets, 0);
				if (UiHelper.mainGroup != null) {
					UiHelper.mainGroup.addActor(effect);
				}
				ObjectList sceneActors = UiHelper.sceneActors;
				if (sceneActors != null) {
					sceneActors.add(effect);
				}

				if (awakened) {
					if (UiHelper.rollChance(wakeChance)) {
						effect = Pools.obtain(SamuraiSkill2Effect.class);
						effect.activate(this, targets, 1);
						if (UiHelper.mainGroup != null) {
							UiHelper.mainGroup.addActor(effect);
						}
						sceneActors = UiHelper.sceneActors;
						if (sceneActors != null) {
							sceneActors.add(effect);
						}
					}
				}
			} else {
				attackCount++;
				target.attackUnit(this, target.monsterType);
			}
		} else {
			// Without a skill1 rank above 0, every attack is a direct hit.
			target.attackUnit(this, target.monsterType);
		}

		SoundManager.getInstance().playSoundNow("launch1");
		// The aura roll uses skill3Interval as its chance and never restarts an active aura.
		// Starting the aura resets effectTimer but leaves animTime where the last cycle stopped.
		if (skill3Damage > 0 && !effectActive && UiHelper.rollChance(skill3Interval)) {
			effectActive = true;
			effectTimer = 0;
		}
	}

	@Override
	public void setDestination(float x, float y) {
		super.setDestination(x, y);

		// While a skill runs, only super.setDestination applies. Otherwise the hero drops its
		// target, walks in state 'W' and faces destination by the center of the refreshed hitbox.
		if (sustainedAttack) {
			return;
		}
		
		atBoundary = true;
		moving = false;
		target = null;
		animState = 'W';
		updateHitBoxPosition();

		if (hitbox.x + hitbox.width / 2 < destination.x) {
			facingRight = true;
		} else {
			facingRight = false;
		}
	}
}
