/*
 * Runs the generic sprite-sheet enemy as a state machine driven from draw. 'W' walks left, 'A'
 * plays the attack and fires castSkill once partway through, 'I' waits for the attack timer, 'D'
 * plays the dying strip and removes the actor, and 'T' only loops frames. spawn sizes the actor
 * from one sheet cell, resets per-spawn state and takes shared animations from a name-keyed cache
 * through loadAnimations. Grade 'E' instances are drawn mirrored by facingRight, select or chase
 * targets, and damage their target directly instead of shaking the screen. castSkill registers one
 * object pool per effect type the first time that type is needed.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.MonsterSkill05Effect;
import app.effect.MonsterSkill06Effect;
import app.effect.MonsterSkillEffect;
import app.effect.PowerAuraEffect;
import app.effect.StoneBulletEffect;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.MathUtil;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class Enemy extends Enemy2 {

	/**
	 * Remembers the skin last loaded, so a reused instance respawned with the same name skips the
	 * cache lookup.
	 */
	private String previousSkinName = "";
	private float speed = 0;
	TextureRegion[] walkRegions;
	TextureRegion[] attackRegions;
	TextureRegion[] hurtRegions;
	TextureRegion[] dieRegions;

	public Enemy() {
		super();
		this.walkRegions = new TextureRegion[4];
		this.attackRegions = new TextureRegion[4];
		this.hurtRegions = new TextureRegion[4];
		this.dieRegions = new TextureRegion[4];
		for (int i = 0; i < 4; i++) {
			this.walkRegions[i] = new TextureRegion();
			this.attackRegions[i] = new TextureRegion();
			this.hurtRegions[i] = new TextureRegion();
			this.dieRegions[i] = new TextureRegion();
		}

		// Rolled once per instance and copied into slideSpeed on every spawn, so a pooled enemy
		// keeps the same speed across respawns.
		this.speed = MathUtil.randomFloat(1.5f, 2.6f);
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Draw method for general enemies
	/////////////////////////////////////////////////////////////////////////////////
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Monster type 'B' only gets the base class drawing. None of the state handling below runs
		// for it.
		if (this.monsterType == 'B') {
			return;
		}

		if (this.grade == 'E') {
			if (this.category == 'B') {
				this.selectTarget();
			} else {
				this.chaseTarget();
			}
		}

		switch (this.state) {
			case 'A': {
				this.attackTimer = 0;
				if (this.deathFrames != null) {
					if (this.grade == 'E') {
						// When facing right, drawing from the right edge with a negative width
						// mirrors the frame horizontally.
						batch.draw(this.deathFrames.getKeyFrame(this.stateTime, true),
								this.facingRight ? this.getX() + this.getWidth() : this.getX(),
								this.getY(),
								this.facingRight ? -this.getWidth() : this.getWidth(),
								this.getHeight());
					} else if (!UiHelper.isIdle) {
						batch.draw(this.deathFrames.getKeyFrame(this.stateTime), this.getX(), this.getY(),
								this.getWidth(), this.getHeight());
					}
					// The skill fires once the fourth frame is reached. The attacking flag stops a
					// second cast on the later frames of the same attack, and state 'I' clears it
					// before the next attack.
					if (this.deathFrames.getKeyFrameIndex(this.stateTime) >= 3) {
						if (!this.attacking) {
							this.attacking = true;
							this.castSkill(batch, parentAlpha);
						}
					}
					// Ends the attack: grade 'E' always returns to 'I'. Other grades walk again
					// while still past the line and idle otherwise.
					if (this.deathFrames.isAnimationFinished(this.stateTime)) {
						this.stateTime = 0;
						if (this.grade == 'E') {
							this.state = 'I';
						} else if (this.isPastLine()) {
							this.state = 'W';
						} else {
							this.state = 'I';
						}
					}
				}
				break;
			}

			case 'I':
				if (this.canAct()) {
					this.attackTimer += this.deltaTime;
				}
				if (this.grade == 'E') {
					batch.draw(this.attackFrames.getKeyFrame(this.stateTime, true),
							!this.facingRight ? this.getX() : this.getX() + this.getWidth(),
							this.getY(),
							!this.facingRight ? this.getWidth() : -this.getWidth(),
							this.getHeight());
				} else if (!UiHelper.isIdle) {
					batch.draw(this.attackFrames.getKeyFrame(this.stateTime, true),
							this.getX(), this.getY(), this.getWidth(), this.getHeight());
				}
				// Only non-'E' grades move to 'A' here; aiming is set for every grade once the
				// timer reaches the slowed speed.
				if (this.attackTimer >= this.getSlowedSpeed()) {
					this.stateTime = 0;
					this.attacking = false;
					this.aiming = true;
					if (this.grade != 'E') {
						this.state = 'A';
					}
				}
				break;

			case 'D':
				// skillFrames holds the sheet's fourth row, the death row, and is played without
				// looping so that isAnimationFinished can end it.
				if (this.skillFrames != null) {
					if (this.skillFrames.isAnimationFinished(this.stateTime)) {
						super.collectTreasure(batch, parentAlpha);
						// A category 'C' enemy that dies at x 187 or less shakes the screen and
						// shows its damage as floating text at x 182.
						if (category == 'C' && this.getX() <= 100 + 87) {
							ScreenShake.getInstance().startShake(6f, 250f, true);
							UiHelper.showFloatingText(
									182,
									this.getY() + (this.getHeight() / 2) - 30,
									(int) this.damage);
						}
						this.complete = true;
						this.remove();
					} else {
						// Category 'C' stays in place while dying; every other category slides
						// left as the strip plays.
						if (this.category != 'C') {
							this.slideLeft(this.stateTime);
						}
						if (!UiHelper.isIdle) {
							batch.draw(this.skillFrames.getKeyFrame(this.stateTime),
									this.getX(), this.getY(), this.getWidth(), this.getHeight());
						}
					}
				} else {
					super.collectTreasure(batch, parentAlpha);
					this.complete = true;
					this.remove();
				}
				break;

			case 'T':
				batch.draw(this.attackFrames.getKeyFrame(this.stateTime, true),
						this.getX(), this.getY(), this.getWidth(), this.getHeight());
				break;

			case 'W':
				// Grade 'E' plays the walk row in place and does not move. Other grades call
				// advance, which may switch the state to 'A' during this frame.
				if (this.grade == 'E') {
					if (this.idleFrames != null) {
						batch.draw(this.idleFrames.getKeyFrame(this.stateTime, true),
								!this.facingRight ? this.getX() : this.getX() + this.getWidth(),
								this.getY(),
								!this.facingRight ? this.getWidth() : -this.getWidth(),
								this.getHeight());
					}
				} else {
					this.advance();
					if (this.idleFrames != null) {
						if (!UiHelper.isIdle) {
							batch.draw(this.idleFrames.getKeyFrame(this.stateTime, true),
									this.getX(), this.getY(), this.getWidth(), this.getHeight());
						}
					}
				}
				break;

			default:
				if (!UiHelper.isIdle) {
					batch.draw(this.idleFrames.getKeyFrame(this.stateTime, true),
							this.getX(), this.getY(), this.getWidth(), this.getHeight());
				}
		}
		this.drawIceEffect(batch, parentAlpha,
				(this.getX() + (this.getWidth() / 2)) - 30, (this.getY() + (this.getHeight() / 2)) - 45);
	}

	public void spawn(float x, float y, AtlasRegion region,
                      DataNode config, long baseStat, int level, int armor, int hitCounter, char grade,
                      TouchSkillEffect effect, ObjectList<Enemy2> targets, ObjectList<Hero> allHeroes) {
		this.setName(config.name);
		// The actor size is one sheet cell, a quarter of the region's original size, and it is
		// also stored as the hitbox size. A 512 by 512 region gives 128 by 128.
		this.setBounds(x, y,
				this.hitboxWidth = region.originalWidth / 4,
				this.hitboxHeight = region.originalHeight / 4);
		setupMonster(config.name, allHeroes);
		this.initFromConfig(config, baseStat, level, armor, grade);
		this.hitCounter = hitCounter;
		this.boundaryX = 0;
		this.attacking = false;
		this.state = 'W';
		this.animation = 'A';
		this.effect = effect;
		this.targets = targets;
		this.slideSpeed = this.speed;
		this.attackCount = 0;
		this.attackInterval = 0;
		this.aiming = false;
		this.loadAnimations(region);
		if (this.category == 'B') {
			this.boundaryX = MathUtil.randomInt((AssetLoader.designWidth / 2) + 100, (AssetLoader.designWidth / 2) + 350);
		}
		// Grade 'E' category 'B' starts idle with half its remaining time already spent on the
		// attack timer: a remainingTime of 10 gives attackTimer 5 and remainingTime 5. Other grade
		// 'E' enemies keep two thirds, so 9 becomes 6.
		if (grade == 'E') {
			if (this.category == 'B') {
				this.state = 'I';
				this.attackTimer = this.remainingTime / 2.0f;
				this.elapsedTime = this.remainingTime =
						this.remainingTime - (this.remainingTime / 2.0f);
				this.boundaryX = 0;
			} else {
				this.aiming = true;
				this.elapsedTime = this.remainingTime =
						this.remainingTime - (this.remainingTime / 3f);
			}
		}
		// The shapes are built only on the first spawn. Later spawns only move them, offset 25
		// right and 20 up.
		if (this.hitShape == null) {
			this.initBounds();
		} else {
			this.hitShape.setPosition(x + 25.0f, y + 20.0f);
			this.hitbox.setPosition(x + 25.0f, y + 20.0f);
		}
		// The health bar is 66 narrower than the cell and inset 33 on the left, which centres it
		// over the sprite.
		this.initHealthBar(this.hitboxWidth - 60);
		this.healthBar.setBounds(this.getX() + 33.0f, this.getY() + this.getHeight() - 10.0f,
				this.hitboxWidth - 66, 8.0f);
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Monster AnimationSet
	/////////////////////////////////////////////////////////////////////////////////
	public void loadAnimations(AtlasRegion atlasRegion) {
		// A new animation lookup happens only when the name differs from the last one loaded. When
		// objectCache is null, the previous animations stay in place.
		boolean newName = true;
		if (!this.previousSkinName.equals("") && this.previousSkinName.equals(this.getName())) {
			newName = false;
		}
		this.previousSkinName = this.getName();
		if (newName && UiHelper.objectCache != null) {
			// The first enemy with a given name builds the set with its own frameTime. Later
			// enemies with that name share it, whatever their frameTime.
			AnimationSet set = UiHelper.objectCache.get(this.previousSkinName);
			if (set == null) {
				set = new AnimationSet(this.previousSkinName, this.frameTime, atlasRegion);
				UiHelper.objectCache.put(this.previousSkinName, set);
			}
			// Rows map in sheet order: row 0 to attackFrames, row 1 to idleFrames, row 2 to
			// deathFrames and row 3 to skillFrames. The draw states use these names, not the set's
			// names.
			this.attackFrames = set.idleAnimation;
			this.idleFrames = set.walkAnimation;
			this.deathFrames = set.attackAnimation;
			this.skillFrames = set.deathAnimation;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Moves left while past the line, otherwise switches to attacking
	/////////////////////////////////////////////////////////////////////////////////
	public void advance() {
		// Does nothing while canAct is false, so neither movement nor the switch to 'A' happens.
		if (!canAct()) {
			return;
		}
		if (isPastLine()) {
			this.setX(this.getX() - this.getStepDistance(this.stepSpeed));
		} else {
			this.state = 'A';
			this.stateTime = 0;
		}
	}

	public void castSkill(Batch batch, float parentAlpha) {
		// Category 'B' launches a pooled effect chosen by tag. Each branch first checks a flag key
		// in UiHelper.textValues, so its pool is registered at most once, then adds the effect to
		// the overlay group and the scene actor list if those exist.
		if (this.category == 'B') {
			if (this.tag.equals("MonsterSkill01")) {
				if (UiHelper.textValues != null
						&& UiHelper.textValues.get("MonsterSkill04") == null) {
					Pools.register(MonsterSkill05Effect.class,
							new ObjectPool<MonsterSkill05Effect>(3, 100) {
								@Override
								protected MonsterSkill05Effect create() {
									UiHelper.log("MonsterSkill04 newObject()!!");
									return new MonsterSkill05Effect();
								}
							});
					UiHelper.textValues.put("MonsterSkill04", "MonsterSkill04");
				}

				// Registration needs textValues to be non-null. If it was null, obtain relies on a
				// pool having been registered earlier.
				MonsterSkill05Effect skill = Pools.obtain(MonsterSkill05Effect.class);
				skill.launch(this, this.target, this.enemies, this.grade);

				if (UiHelper.overlayGroup != null) {
					UiHelper.overlayGroup.addActor(skill);
				}
				if (UiHelper.sceneActors != null) {
					UiHelper.sceneActors.add(skill);
				}

				// The power aura appears on the first cast. Each time it fires, a new interval of
				// 1 or 2 is drawn and the count is reset. With an interval of 2, the next two
				// casts only count up and the third shows the aura again.
				if (this.grade != 'E') {
					if (this.attackCount >= this.attackInterval) {
						this.attackInterval = MathUtil.randomInt(1, 2);
						this.attackCount = 0;
						if (UiHelper.textValues != null
								&& UiHelper.textValues.get("MonsterSkill01") == null) {
							Pools.register(PowerAuraEffect.class,
									new ObjectPool<PowerAuraEffect>(3, 100) {
										@Override
										protected PowerAuraEffect create() {
											UiHelper.log("MonsterSkill01 newObject()!!");
											return new PowerAuraEffect();
										}
									});
							UiHelper.textValues.put("MonsterSkill01", "MonsterSkill01");
						}

						PowerAuraEffect skill2 = Pools.obtain(PowerAuraEffect.class);
						skill2.attachToCaster(this);

						if (UiHelper.overlayGroup != null) {
							UiHelper.overlayGroup.addActor(skill2);
						}
						if (UiHelper.sceneActors != null) {
							UiHelper.sceneActors.add(skill2);
						}
					} else {
						this.attackCount++;
					}
				}
			} else if (this.tag.equals("MonsterSkill03")) {
				if (UiHelper.textValues != null
						&& UiHelper.textValues.get("MonsterSkill03") == null) {
					Pools.register(StoneBulletEffect.class,
							new ObjectPool<StoneBulletEffect>(3, 100) {
								@Override
								protected StoneBulletEffect create() {
									UiHelper.log("MonsterSkill03 newObject()!!");
									return new StoneBulletEffect();
								}
							});
					UiHelper.textValues.put("MonsterSkill03", "MonsterSkill03");
				}

				StoneBulletEffect skill = Pools.obtain(StoneBulletEffect.class);
				skill.launch(this, this.target, this.enemies, this.grade);

				if (UiHelper.overlayGroup != null) {
					UiHelper.overlayGroup.addActor(skill);
				}
				if (UiHelper.sceneActors != null) {
					UiHelper.sceneActors.add(skill);
				}
			} else if (this.tag.equals("monsterSkillB05")) {
				// This tag and "CommonMonsterSkill" share one flag key, so only one
				// MonsterSkillEffect pool is registered between them.
				if (UiHelper.textValues != null
						&& UiHelper.textValues.get("CommonMonsterSkill") == null) {
					Pools.register(MonsterSkillEffect.class,
							new ObjectPool<MonsterSkillEffect>(3, 100) {
								@Override
								protected MonsterSkillEffect create() {
									UiHelper.log("CommonMonsterSkill newObject()!!");
									return new MonsterSkillEffect();
								}
							});
					UiHelper.textValues.put("CommonMonsterSkill", "CommonMonsterSkill");
				}

				MonsterSkillEffect skill = Pools.obtain(MonsterSkillEffect.class);
				skill.initWithTarget(this, this.target, this.enemies, this.grade);

				if (UiHelper.overlayGroup != null) {
					UiHelper.overlayGroup.addActor(skill);
				}
				if (UiHelper.sceneActors != null) {
					UiHelper.sceneActors.add(skill);
				}
			} else if (!this.tag.equals("monsterSkillB07")) {
				if (this.tag.equals("MonsterSkill06")) {
					if (UiHelper.textValues != null
							&& UiHelper.textValues.get("MonsterSkill06") == null) {
						Pools.register(MonsterSkill06Effect.class,
								new ObjectPool<MonsterSkill06Effect>(3, 100) {
									@Override
									protected MonsterSkill06Effect create() {
										UiHelper.log("MonsterSkill06 newObject()!!");
										return new MonsterSkill06Effect();
									}
								});
						UiHelper.textValues.put("MonsterSkill06", "MonsterSkill06");
					}
					MonsterSkill06Effect skill = Pools.obtain(MonsterSkill06Effect.class);
					skill.launch(this, this.target, this.enemies, this.grade);

					if (UiHelper.overlayGroup != null) {
						UiHelper.overlayGroup.addActor(skill);
					}
					if (UiHelper.sceneActors != null) {
						UiHelper.sceneActors.add(skill);
					}
				} else if (this.tag.equals("CommonMonsterSkill")) {
					if (UiHelper.textValues != null
							&& UiHelper.textValues.get("CommonMonsterSkill") == null) {
						Pools.register(MonsterSkillEffect.class,
								new ObjectPool<MonsterSkillEffect>(3, 100) {
									@Override
									protected MonsterSkillEffect create() {
										UiHelper.log("CommonMonsterSkill newObject()!!");
										return new MonsterSkillEffect();
									}
								});
						UiHelper.textValues.put("CommonMonsterSkill", "CommonMonsterSkill");
					}

					MonsterSkillEffect skill = Pools.obtain(MonsterSkillEffect.class);
					skill.initWithTarget(this, this.target, this.enemies, this.grade);

					if (UiHelper.overlayGroup != null) {
						UiHelper.overlayGroup.addActor(skill);
					}
					if (UiHelper.sceneActors != null) {
						UiHelper.sceneActors.add(skill);
					}
				}
			}
		} else {
			// Other categories cast no effect. Grade 'E' damages its target only while it exists
			// and is not dead; other grades shake the screen and show the damage as floating text
			// at x 182.
			if (this.grade == 'E') {
				if (this.target != null && !this.target.dead) {
					this.target.takeDamage(this.damage);
				}
			} else {
				ScreenShake.getInstance().startShake(6f, 250f, true);
				UiHelper.showFloatingText(182,
						this.getY() + (this.getHeight() / 2) - 30,
						(int) this.damage);
			}
		}
	}
}
