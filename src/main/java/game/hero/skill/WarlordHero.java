/*
 * Runs a melee hero with a timed charge state. stopSustainedAttack starts the charge: it shortens
 * the attack frame duration, withholds a share of energy and opens a window that lasts until
 * effectTime2 reaches 10. During that window draw advances the timers and sets off repeating flame
 * explosions against enemies inside hitArea; when it closes, the withheld energy and duration are
 * handed back. onAttackEnd deals a direct hit plus a half-power impact hit, or periodically
 * launches a pooled lightning strike instead, with chargeBonus added while charging.
 * restoreBaseStats cancels an active charge before the base reset.
 */
package game.hero.skill;

import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import util.HitBox;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.LightningStrikeEffect;

import core2.Time;

import data.QueryResult;

import game.audio.SoundManager;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public 	class WarlordHero extends Hero {
	// special states
	private boolean isCharging = false;
	public Animation<TextureRegion> flameEffect, explodeEffect, impactEffect;

	/**
	 * Charge clock, advanced in draw while charging; the charge ends once it reaches 10.
	 */
	private float effectTime2 = 0f;
	/**
	 * launchTime counts toward launchDelay between explosions, and explodeTime picks the frames of
	 * the running explosion.
	 */
	private float launchTime = 0f, explodeTime = 0f;
	private float launchDelay = 3f;
	private int bonusPercent = 15;
	private int explodeBonus = 30;
	private int chargeBonus = 30;
	/**
	 * Amounts stopSustainedAttack takes away from the frame duration and from energy, handed back
	 * when the charge expires.
	 */
	float bonusProgress, bonusEnergy;
	private boolean isExploding = false;
	/**
	 * Makes an explosion deal damage on one draw only, even though its hit keyframe lasts several
	 * draws.
	 */
	private boolean hitApplied = false;
	// special hitbox
	private HitBox hitArea = null;
	/**
	 * Snapshot of targets taken when an explosion launches; each entry is removed once it has been
	 * checked.
	 */
	private ObjectList<Enemy2> hitTargets = null;

	@Override
	public void drawAttacking(Batch batch, float parentAlpha) {
		updateHitBoxPosition();
		
		attackTime = 0f;
		attacking = true;
		
		updateAttack(batch, parentAlpha);
		
		// The impact flash shows from attack keyframe 2 until impactEffect, sampled on the same
		// animTime, has finished, and is skipped while UiHelper.isIdle.
		int frame = attackAnim.getKeyFrameIndex(animTime);
		// hide hit effect if not needed
		if (frame < 2 || impactEffect.isAnimationFinished(animTime) || UiHelper.isIdle) {
		} else {
				TextureRegion effectFrame = impactEffect.getKeyFrame(animTime);


			float hx = facingRight ? getX() - 25 : getX() + 100;

			float hy = getY() + 44;
			// A negative width mirrors the region when facing left, and the x shifts from 25 to
			// 100 to line the mirrored flash up.
			float hw = facingRight ? 200 : -200;
			float hh = 26 ;
			batch.draw(effectFrame, hx, hy, hw, hh);

		}
		// draw attack frame
		TextureRegion aframe = attackAnim.getKeyFrame(animTime,true);
		// Same mirroring: the 149.2 width flips sign and x moves 80 right when facing left.
		if (!UiHelper.isIdle) batch.draw(aframe, facingRight ? getX() : getX() + 80, getY(), facingRight ? 149.2f: -149.2f, getHeight() + 5);
	}

	@Override
	public void drawIdle(Batch batch, float parentAlpha) {
		// show idle frames
		TextureRegion idleframe = idleAnim.getKeyFrame(animTime,true);
		if (!UiHelper.isIdle) batch.draw(idleframe, facingRight ? getX() : getX() + 80, getY(),facingRight ?  getWidth(): -getWidth(), getHeight());
	}

	
	@Override
	public void drawWalk(Batch batch, float parentAlpha) {
		updateHitBoxPosition();
		// show walk animation
		TextureRegion walkframe = walkAnim.getKeyFrame(animTime,true);
		if (!UiHelper.isIdle) batch.draw(walkframe, facingRight ? getX() : getX() + 80, getY(),facingRight ? getWidth(): -getWidth(), getHeight());
	}
	
	@Override
	public void initHero(float startX, float startY, String heroName, ObjectList<Enemy2> attackTargets) {
		this.targets = attackTargets;
		loadIdleAnimation(startX, startY, heroName);
		
		TextureRegion[] walkFrames = new TextureRegion[7];
		TextureAtlas walkAtlas = AssetLoader.assets.get("image/hero/"+heroName+"/warlord.atlas",TextureAtlas.class);
		for (int i = 0; i < 7; i++) {
			// Every animation comes from the one warlord.atlas: 7 _WALK, 8 ATTACK, 5 flame_2 and 6
			// ef_4 regions, plus flame_explode indexed 1 to 8 rather than from 0.
			walkFrames[i] = walkAtlas.findRegion("_WALK", i);
		}
		walkAnim = new Animation<TextureRegion>(walkFrameTime, walkFrames);
		
		// Initialize attack sprite with TextureAtlas
		TextureRegion[] attackFrames = new TextureRegion[8];
		for (int i = 0; i < 8; i++) {
			attackFrames[i] = walkAtlas.findRegion("ATTACK", i);
		}
		attackAnim = new Animation<TextureRegion>(attackFrameTime, attackFrames);
		
		// flame effect
		TextureRegion[] flameFrames = new TextureRegion[5];
		for (int i = 0; i < 5; i++) {
			flameFrames[i] = walkAtlas.findRegion("flame_2", i);
		}
		flameEffect = new Animation<TextureRegion>(0.11f, flameFrames);
		// hit impact effect
		TextureRegion[] impactFrames = new TextureRegion[6];
		for (int i = 0; i < 6; i++) {
			impactFrames[i] = walkAtlas.findRegion("ef_4", i);
		}
		impactEffect = new Animation<TextureRegion>(0.08f, impactFrames);
		// explode effect
		TextureRegion[] explodeFrames = new TextureRegion[8];
		for (int i = 0; i < 8; i++) {
			explodeFrames[i] = walkAtlas.findRegion("flame_explode", i+1);
		}
		explodeEffect = new Animation<TextureRegion>(0.068f, explodeFrames);
		
		// special hitbox
		hitArea = new HitBox();
		// hitArea is the 150 by 150 explosion zone, separate from hitbox; updateHitBoxPosition
		// moves it only while charging.
		hitArea.setSize(150, 150);
	}

	
	@Override
	public void loadStatsFromRecord(String familyId, QueryResult result) {
		super.loadStatsFromRecord(familyId, result);
	}

	@Override
	public void loadEffects() {
		super.loadEffects();
		hitFrame = 4;
		hitbox.setSize(90,40);
		// hitTargets is created here, so loadEffects must run before stopSustainedAttack, which
		// reads its size.
		hitTargets = new ObjectList<Enemy2>();
		DataNode c;
		if (!skill1Id.equals("0")) {
			// skill 1
			c = GameConfig.get("skill1").get("level").get(skill1Id);
			ranking = c.getInt("data") +baseDamage;
			attackInterval = c.getInt("data2");
			// The lightning pool is registered only when skill 1 is set; the same block sets
			// ranking, which gates the lightning in onAttackEnd.
			if (UiHelper.poolRegistry.get("WarlordSkill") == null) {
				Pools.register(LightningStrikeEffect.class, new ObjectPool<LightningStrikeEffect>(1,5) {
					@Override
					protected LightningStrikeEffect newObject () {
						UiHelper.log("WarlordSkill newObject()!!");
						return new LightningStrikeEffect();
					}
				});
				UiHelper.poolRegistry.put("WarlordSkill", "WarlordSkill");
			}

		}
		if (!skill2Id.equals("0")) {
			// skill 2
			c = GameConfig.get("skill2").get("level").get(skill2Id);
			tier = c.getInt("data") + baseDamage;
			// explodeBonus is added to typeBonus as the bonus percent against monsterType 'B' in
			// explosion damage.
			explodeBonus = c.getInt("data2");
			skill2Cost = c.getInt("mp");
		}

		// skill 3
		c = GameConfig.get("skill3").get("level").get(skill3Id);
		// chargeBonus raises direct and impact damage while charging and is passed to the
		// lightning strike; bonusPercent sets how much frame duration and energy the charge takes.
		chargeBonus = c.getInt("data");
		bonusPercent = c.getInt("data2");
	}

	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isCharging) {
			// Charge timers stop while the game is paused, freezing the charge and its
			// explosions.
			if (!UiHelper.isPause) {
				effectTime2 += Time.deltaTimer.getDelta();
				launchTime += Time.deltaTimer.getDelta();
				if (isExploding) {
					explodeTime += Time.deltaTimer.getDelta();
				}
			}

				// flame effect
				if (!UiHelper.isIdle) batch.draw(flameEffect.getKeyFrame(effectTime2,true), getX() - 31f, getY() - 17f);
			// The charge ends here, but the rest of this block still runs on this draw.
			if (effectTime2 >= 10f) {
				isCharging = false;
				// restore energy
				energy += bonusEnergy;
				// restore attack frame duration
				attackAnim.setFrameDuration(attackAnim.a()+bonusProgress);
			}
			// launch time elapsed
			if (launchTime >= launchDelay && !isExploding) {
				launchTime = 0;
				explodeTime = 0;
				isExploding = true;
				hitApplied = false;
				// collect the current targets for the explosion
				for (int i=0;i<targets.size;i++) {
					hitTargets.add(targets.get(i));
				}
				SoundManager.getInstance().playSoundNow("launch8");
			}
			// exploding
			if (isExploding) {
				// exploding hit frame
				if (explodeEffect.getKeyFrameIndex(explodeTime) >= 4 && !hitApplied) {
					hitApplied = true;
					for (int t=hitTargets.size;--t>=0;) {
						// check enemy targets in range
						Actor a = hitTargets.get(t);
						Enemy2 enemy = (Enemy2) a;
						if (UiHelper.isTargetable(enemy)) {
							if (hitArea.overlaps(enemy.getBounds())) {
								// Example: attackPower 1000 against monsterType 'B' with
								// explodeBonus 30 and typeBonus 0 gives 1300. tier 20 adds 260 for
								// 1560, and a critical with critDamage 50 adds 780 for 2340.
								long actualDamage = attackPower;
								// add bonus type damage
								long totalBonus = explodeBonus+typeBonus;
								if (enemy.monsterType == 'B' && totalBonus > 0) {
									long equipBonusDamage = totalBonus*actualDamage/100;
									actualDamage += equipBonusDamage;
								}
								actualDamage += tier*actualDamage/100;
								// check critical
								boolean isCritical = UiHelper.rollChance(critRate/10f);
								if (isCritical) {
									long bonusDamage = actualDamage * critDamage/100;
									actualDamage += bonusDamage;
								}


								enemy.showDamage(getName(), actualDamage, isCritical);
							}
						}

							// Every checked entry is removed, hit or not, so the list is empty
							// again for the next launch.
							hitTargets.removeAt(t);

					}
				}
				// effect is over
				if (explodeEffect.isAnimationFinished(explodeTime)) {
					isExploding = false;
					explodeTime = 0;
				} else {
					if (!UiHelper.isIdle) batch.draw(explodeEffect.getKeyFrame(explodeTime),getX()-88,getY()-60);
				}
			}
		}
		
		super.draw(batch, parentAlpha);
		updateMelee(batch);
		
	
	}
	
	@Override
	public void stopSustainedAttack() {
		super.stopSustainedAttack();
		
		isCharging = true;
		isExploding = false;
		effectTime2 = 0f;
		bonusProgress = 0f;
		bonusEnergy = 0f;
		// Setting launchTime to launchDelay makes the first explosion fire at once instead of
		// after a full delay.
		launchTime = launchDelay;
		explodeTime = 0;
		if (hitTargets.size > 0) hitTargets.clear();
		// isCharging is already true, so this call also places hitArea.
		updateHitBoxPosition();
		
		// shorten the attack frame duration by the bonus percentage
		bonusProgress = attackAnim.a() * bonusPercent/100f;
		float postPass = attackAnim.a() - bonusProgress;
		// keep at least a third of the base frame duration
		if (postPass <= attackFrameTime/3f) {
			bonusProgress = bonusProgress + postPass - attackFrameTime/3f;
			postPass = attackFrameTime/3f;
		}

		attackAnim.setFrameDuration(postPass);

		// take the bonus share of the energy
		bonusEnergy = maxEnergy * bonusPercent/100f;
		energy -= bonusEnergy;
	}
	
	@Override
	public void startSkill(float tx, float ty) {
		super.startSkill(tx, ty);
		state = 'A';
		animTime = 0f;
		sustainedAttack = true;
		atBoundary = false;
	}
	
	@Override
	public void restoreBaseStats() {
		// Cancelling a charge resets energy to maxEnergy and the frame duration to attackFrameTime
		// outright, rather than returning the withheld amounts.
		if (isCharging) {
			isCharging = false;
			effectTime2 = 0f;
			energy = maxEnergy;
			attackAnim.setFrameDuration(attackFrameTime);
		}
		super.restoreBaseStats();
	}
	
	@Override
	public void updateHitBoxPosition() {

		// The hitbox's left edge sits 70 left of the actor's center and 10 above its bottom.
		float sx = getX() + getWidth()/2f-70;
		if (!facingRight) sx = getX() + getWidth()/2f-70;
		float sy = getY() + 10;
		hitbox.setPosition(sx, sy);
		// update special hitbox position if need
		if (isCharging && hitArea != null) {
			// hitArea sits 30 further left and 40 lower, nudged 5 right when facing left.
			float hx = sx-30;
			if (!facingRight) hx += 5;
			hitArea.setPosition(hx,sy-40);
		}
	}

	
	@Override
	public void drawEffect (Batch batch, float parentAlpha) {
		if (facingRight) {
			if (!UiHelper.isIdle) batch.draw(powerEffect.getKeyFrame(effectTime,true), getX() + 8, getY() - 9);
		} else {
			if (!UiHelper.isIdle) batch.draw(powerEffect.getKeyFrame(effectTime,true), getX() + 5, getY() - 9);
		}
	}
	
	@Override
	public void positionHealthBar() {

		if (facingRight) {
			// The health bar sits on the hitbox center, shifted left by 35 or 15 depending on
			// facing and 45 above the hitbox top.
			healthBar.setPosition(hitbox.x + hitbox.width/2f -35,
					hitbox.y + hitbox.height + 45);
		} else {
			healthBar.setPosition(hitbox.x + hitbox.width/2f -15,
					hitbox.y + hitbox.height + 45);
		}
	}

	@Override
	public void onAttackEnd() {
		super.onAttackEnd();
		// Nothing happens without a live target that is not pending removal.
		if (target == null ||
				target.dead || target.pendingRemoval) return;
		if (ranking > 0) {
			// Each time attackCount reaches attackInterval, a lightning strike replaces the whole
			// attack, and the return skips the melee damage below.
			if (attackCount >= attackInterval) {
				attackCount = 0;
				SoundManager.getInstance().playSoundNow("launch1");
				// launch lightning strike
	            LightningStrikeEffect launchEffect = Pools.obtain(LightningStrikeEffect.class);
	            launchEffect.activate(this, this.targets, isCharging,chargeBonus);

	    		if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(launchEffect);
	    		if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(launchEffect);
	    		return;
			} else {
				attackCount++;
			}
		}

		// Direct hit example: attackPower 1000 while charging with chargeBonus 30 gives 1300;
		// typeBonus then adds its percent only against monsterType 'B'.
		long actualDamage = attackPower;
		if (isCharging) {
			// add warlord bonus attack
			actualDamage += chargeBonus*actualDamage/100;
		}
		// add bonus type damage
		if (target.monsterType == 'B' && typeBonus > 0) {
			long equipBonusDamage = typeBonus*actualDamage/100;
			actualDamage += equipBonusDamage;
		}
		// check critical
		boolean isCritical = UiHelper.rollChance(critRate/10f);

		if (isCritical) {
			long bonusDamage = actualDamage * critDamage/100;
			actualDamage = actualDamage + bonusDamage;

			target.showDamage(getName(), actualDamage, true);
		} else {
			target.showDamage(getName(), actualDamage, false);

		}
		// The impact hit rolls its own critical, so only one of the two damage numbers may be
		// critical.
		isCritical = UiHelper.rollChance(critRate/10f);
		// check for impacted attack
		long impactDamage = attackPower * 50L/100L;

		if (isCharging) {
			// add warlord bonus attack
			impactDamage += chargeBonus*impactDamage/100;
		}

		if (target.monsterType == 'B'  && typeBonus > 0) {
			long equipBonusDamage = typeBonus*impactDamage/100;
			impactDamage += equipBonusDamage;
		}
		if (isCritical) {
			long bonusDamage = impactDamage * critDamage/100;
			impactDamage = impactDamage + bonusDamage;

			target.showDamage(getName(), impactDamage, true);
		} else {
			target.showDamage(getName(), impactDamage, false);

		}
	}
	
	@Override
	public void setDestination(float destX, float destY) {
		super.setDestination(destX, destY);

		// During a sustained attack only the base destination update applies, and the hero keeps
		// its current state.
		if (sustainedAttack) return;
		// within boundary
		atBoundary = true;
		attacking = false;
		target = null;
		state = 'W';
		
		// The hitbox is refreshed first so its current center decides whether the hero faces
		// toward destination.x.
		updateHitBoxPosition();
		

		float curPos = hitbox.x + hitbox.width/2f;
		if (curPos < destination.x) 
			facingRight = true;
		else facingRight = false;

	}


    
}
