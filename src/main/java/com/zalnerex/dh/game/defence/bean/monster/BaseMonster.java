/*
 * Sets up, animates and attacks with a monster actor whose sprite is a 4×4 sheet, and the same
 * instance can be reused for later spawns. init resets the per-spawn state, assigns shared
 * animations through m1Init and places the hit polygon and HP bar, so it must run before the first
 * draw. Each frame, draw runs a state machine over stateActor: 'W' moves and draws the walk
 * animation, 'A' plays the attack, 'I' waits out the cooldown and 'D' plays the death and removes
 * the actor. Partway through an attack, setAttack either spawns pooled skill effects (attackType
 * 'B') or deals the hit directly. Behaviour splits on playMode 'E', where sprites can be mirrored
 * and monsterAction or monsterAction1 runs before drawing.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.CommonMonsterSkill;
import com.zalnerex.dh.game.defence.effect.monster.MonsterSkill01;
import com.zalnerex.dh.game.defence.effect.monster.MonsterSkill03;
import com.zalnerex.dh.game.defence.effect.monster.MonsterSkill04;
import com.zalnerex.dh.game.defence.effect.monster.MonsterSkill06;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BaseMonster extends MonsterActor {

	TextureRegion[] frames1 = null;
	TextureRegion[] frames2 = null;
	TextureRegion[] frames3 = null;
	TextureRegion[] frames4 = null;

	/**
	 * Id whose animations are currently assigned; m1Init compares the new name against it to
	 * decide whether to fetch them again.
	 */
	private String orgMonsterId = "";
	private float orgDieEffectTime = 0;

	public BaseMonster() {
		frames1 = new TextureRegion[4];
		frames2 = new TextureRegion[4];
		frames3 = new TextureRegion[4];
		frames4 = new TextureRegion[4];

		for (int i = 0; i < 4; i++) {
			frames1[i] = new TextureRegion();
			frames2[i] = new TextureRegion();
			frames3[i] = new TextureRegion();
			frames4[i] = new TextureRegion();
		}

		// Rolled once per instance, so a recycled monster gets the same die timer on every init.
		orgDieEffectTime = MathUtils.random(1.5f, 2.6f);
	}

	public void init(float x, float y, TextureAtlas.AtlasRegion region, JsonValue bean, long prevCost, int prevKillCount, int unitLevel, int playMime, char type, TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
		setName(bean.name);
		// One frame is a quarter of the sheet each way; a 512×384 original gives a 128×96 actor.
		width = region.originalWidth / 4;
		height = region.originalHeight / 4;
		setBounds(x, y, width, height);

		initMonsterInfo(bean.name, heroArray);

		initMonsterInfo(bean, prevCost, prevKillCount, unitLevel, type);

		this.wave = playMime;

		moveX = 0;
		isAttack = false;

		// Every spawn starts walking; ranged monsters in mode 'E' are switched to idle below.
		stateActor = 'W';

		heroAttackType = 'A';

		this.touchObject = touchObject;
		this.monsterArray = monsterArray;
		// Restored from the constructor's roll so each reuse starts the death effect with the same
		// timer.
		dieEffectTime = orgDieEffectTime;

		// Both zero makes the first MonsterSkill01 attack in setAttack also fire the follow-up
		// skill.
		baseAttackCnt = 0;
		baseAttackCntLaunch = 0;
		isReadyAttack = false;

		// Must follow setName, since m1Init keys the animation cache on getName().
		m1Init(region);

		if (attackType == 'B') {
			// A random offset past screen centre; if WIDTH were 1280 the range would be 740 to
			// 990. In mode 'E' it is reset to 0 just below.
			moveX = MathUtils.random((Assets.WIDTH / 2) + 100, (Assets.WIDTH / 2) + 350);
		}

		if (type == 'E') {
			// Ranged monsters in mode 'E' start idle and already halfway through a halved
			// cooldown: a cooldown of 4 gives idleTime 2 and cooldown 2, so the first attack comes
			// after 0 more idle time.
			if (attackType == 'B') {
				stateActor = 'I';
				idleTime = attackAutoCooldownTime / 2;
				attackAutoCooldownTime = attackAutoCooldownTime - (attackAutoCooldownTime / 2);
				orgAttackAutoCooldownTime = attackAutoCooldownTime;
				moveX = 0;
			} else {
				// Other mode 'E' monsters start ready, with the cooldown cut by a third: 6 becomes
				// 4.
				isReadyAttack = true;
				attackAutoCooldownTime = attackAutoCooldownTime - (attackAutoCooldownTime / 3);
				orgAttackAutoCooldownTime = attackAutoCooldownTime;
			}
		}

		// Only the first init builds the polygon; a reused instance just moves it and rectActor to
		// the new spawn point.
		if (polygonMonster == null) {
			setPolygonMonster();
		} else {
			polygonMonster.setPosition(x + 25, y + 20);
			rectActor.setPosition(x + 25, y + 20);
		}

		initHpProgressBar(width - 60);

		// The bar is inset 33 on each side (width minus 66) and sits 10 below the top edge.
		hpProgressBar.setBounds(getX() + 33, getY() + getHeight() - 10, width - 66, 8);
	}

	/**
	 * Assigns the four animations from GameUtils.baseMonsterPool, keyed by monster id, and builds
	 * the entry on first use.
	 */
	public void m1Init(TextureAtlas.AtlasRegion region) {
		boolean skip = false;

		// The flag is true when no id is stored yet or the name changed; a reused instance with
		// the same id keeps the animations it already has.
		if(orgMonsterId.equals("") || !orgMonsterId.equals(getName()))
			skip = true;

		orgMonsterId = getName();
		if(skip) {
			if(GameUtils.baseMonsterPool != null) {
				BaseMonsterPool pool = GameUtils.baseMonsterPool.get(orgMonsterId);

				// The first monster of an id builds the cache with its own duration and region;
				// later monsters of that id reuse it and their own values are ignored.
				if(pool == null) {
					pool = new BaseMonsterPool(orgMonsterId, duration, region);
					GameUtils.baseMonsterPool.put(orgMonsterId, pool);
				}

				// These animation objects are shared by every monster of the same id, so changing
				// one affects them all.
				idleAnim = pool.idleAnim;
				walkAnim = pool.walkAnim;
				attackAnim = pool.attackAnim;
				dieAnim = pool.dieAnim;
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Monsters with monsterType 'B' get only the parent's drawing, with no state handling.
		if(monsterType== 'B') return;

		if (playMode == 'E') {

			if (attackType == 'B') {
				monsterAction1();
			} else {
				monsterAction();
			}

		}

		switch (stateActor) {
			case 'W':
				if (playMode == 'E') {
					if (walkAnim != null) {
						// With isWay set, the x is moved right by the width and the width is made
						// negative, which flips the sprite horizontally in place.
						batch.draw(walkAnim.getKeyFrame(animationTime, true), !isWay ? getX() : getX() + getWidth(), getY(),!isWay ? getWidth() : -getWidth(), getHeight());
					}
				} else {

					// Moves the monster before drawing it; this may switch the state to 'A' when
					// it can no longer move.
					setMoveType();

					if (walkAnim != null) {
						// When GameUtils.isIdle is set, drawing is skipped but state and movement
						// still advance.
						if(!GameUtils.isIdle) batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(),getHeight());
					}
				}
				break;

			case 'A':
				// Clears the idle timer so the next idle period counts from zero.
				idleTime = 0;

				if (attackAnim != null) {
					if (playMode == 'E') {
						batch.draw(attackAnim.getKeyFrame(animationTime, true), !isWay ? getX() : getX() + getWidth(), getY(), !isWay ? getWidth() : -getWidth(), getHeight());
					} else {
						if(!GameUtils.isIdle) batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
					}

					// Frame index 3 is the last of the four frames. The isAttack guard makes
					// setAttack fire once per attack cycle, and the 'I' branch clears it before
					// the next cycle.
					if (attackAnim.getKeyFrameIndex(animationTime) >= 3 && !isAttack) {
						isAttack = true;
						setAttack(batch, parentAlpha);

					}

					if (attackAnim.isAnimationFinished(animationTime)) {

						animationTime = 0.0f;

						// After an attack, mode 'E' always idles, while other modes go back to
						// walking if movement is still possible.
						if (playMode == 'E') {
							stateActor = 'I';
						} else {

							if (isMoveType()) {
								stateActor = 'W';
							} else {
								stateActor = 'I';
							}

						}
					}
				}

				break;

			case 'I':
				// The idle timer grows only while isMove() holds, so the cooldown pauses
				// otherwise.
				if (isMove()) {
					idleTime += deltaTime;
				}

				if (playMode == 'E') {
					batch.draw(idleAnim.getKeyFrame(animationTime, true), !isWay ? getX() : getX() + getWidth(), getY(), !isWay ? getWidth() : -getWidth(), getHeight());
				} else {
					if(!GameUtils.isIdle) batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
				}

				if (idleTime >= getAttackAutoCooldownTime()) {
					animationTime = 0.0f;
					isAttack = false;
					isReadyAttack = true;

					// In mode 'E' only the flags change here and the state stays 'I'.
					if (playMode != 'E') {
						stateActor = 'A';
					}

				}

				break;
			case 'T':
				batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());

				break;
			case 'D':
				if (dieAnim != null) {
					if (dieAnim.isAnimationFinished(animationTime) == false) {

						// The death effect runs for every attackType except 'C'.
						if(attackType != 'C') dieEffect(animationTime);

						if(!GameUtils.isIdle) batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
					} else {

						super.die(batch, parentAlpha);
						if (attackType == 'C') {
							// A type 'C' monster that dies at x 187 or less shakes the screen and
							// shows a hit at x 182 using its power.
							if (getX() <= 150 + 37) {
								ShakeScreen.getInstance().init(6f, 250, true);
								GameUtils.hitEffect(150 + 32, getY() + getHeight() / 2 - 30, (int) power);

							}
						}
						complete = true;
						remove();
					}
				} else {
					// Without a die animation the monster is finished and removed at once.
					super.die(batch, parentAlpha);
					complete = true;
					remove();
				}

				break;
			default:
				if(!GameUtils.isIdle) batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());

				break;
		}

		// Status marks are drawn relative to the sprite's centre, 30 left and 45 down.
		monsterStateDraw(batch, parentAlpha,
				getX() + getWidth() / 2 - 30,
				getY() + getHeight() / 2 - 45);

	}

	/**
	 * Moves the monster left by its speed, or starts an attack from frame zero when isMoveType()
	 * is false; it does nothing while isMove() is false.
	 */
	public void setMoveType() {

		if (!isMove()) return;

		if (isMoveType()) {
			setX(getX() - getMoveSpeed(speed));
		} else {
			stateActor = 'A';
			animationTime = 0.0f;
		}
	}

	/**
	 * Called once per attack cycle from draw. For ranged attackType 'B', each known skillName
	 * spawns a pooled effect actor; an unknown name spawns nothing.
	 */
	public void setAttack(Batch batch, float parentAlpha) {

		if(attackType == 'B') {

			if(skillName.equals("MonsterSkill01")) {

				if(GameUtils.skillPoolInfo != null) {

					// A Pool holding 3 at first and up to 100 is registered once per skill class;
					// the name is recorded in skillPoolInfo so later calls skip registration.
					if(GameUtils.skillPoolInfo.get("MonsterSkill04") == null) {

						Pools.set(MonsterSkill04.class, new Pool<MonsterSkill04>(3, 100) {
							@Override
							protected MonsterSkill04 newObject() {
								GameUtils.Log("MonsterSkill04 newObject()!!");
								return new MonsterSkill04();
							}
						});

						GameUtils.skillPoolInfo.put("MonsterSkill04", "MonsterSkill04");
					}
				}


				MonsterSkill04 mSkill = Pools.obtain(MonsterSkill04.class);
				mSkill.init(this, targetHeroActor, heroArray, playMode);

				// Each effect is added to the effect group to be drawn, and to poolArray so it can
				// be returned to its pool.
				if(GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(mSkill);
				if(GameUtils.poolArray != null) GameUtils.poolArray.add(mSkill);



				if(playMode != 'E') {

					// Starting from 0 and 0, the first attack fires MonsterSkill01 and rolls
					// launch to 1 or 2. With 2, the next two attacks only count up, and the fourth
					// fires again, so the skill fires every launch+1 attacks.
					if(baseAttackCnt >= baseAttackCntLaunch) {
						baseAttackCntLaunch = MathUtils.random(1, 2);
						baseAttackCnt = 0;

						if(GameUtils.skillPoolInfo != null) {
							if(GameUtils.skillPoolInfo.get("MonsterSkill01") == null) {

								Pools.set(MonsterSkill01.class, new Pool<MonsterSkill01>(3, 100) {
									@Override
									protected MonsterSkill01 newObject() {
										GameUtils.Log("MonsterSkill01 newObject()!!");
										return new MonsterSkill01();
									}
								});

								GameUtils.skillPoolInfo.put("MonsterSkill01", "MonsterSkill01");
							}
						}

						MonsterSkill01 mSkill1 = Pools.obtain(MonsterSkill01.class);
						mSkill1.init(this);

						if(GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(mSkill1);
						if(GameUtils.poolArray != null) GameUtils.poolArray.add(mSkill1);

					} else {
						baseAttackCnt ++;
					}

				}


			} else if (skillName.equals("MonsterSkill03")) {

				if(GameUtils.skillPoolInfo != null) {

					if(GameUtils.skillPoolInfo.get("MonsterSkill03") == null) {

						Pools.set(MonsterSkill03.class, new Pool<MonsterSkill03>(3, 100) {
							@Override
							protected MonsterSkill03 newObject() {
								GameUtils.Log("MonsterSkill03 newObject()!!");
								return new MonsterSkill03();
							}
						});

						GameUtils.skillPoolInfo.put("MonsterSkill03", "MonsterSkill03");
					}
				}


				MonsterSkill03 mSkill = Pools.obtain(MonsterSkill03.class);
				mSkill.init(this, targetHeroActor, heroArray, playMode);
				if(GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(mSkill);
				if(GameUtils.poolArray != null) GameUtils.poolArray.add(mSkill);

			} else if (skillName.equals("monsterSkillB05")) {

				// This name and "CommonMonsterSkill" share one pool and one registration key.
				if(GameUtils.skillPoolInfo != null) {

					if(GameUtils.skillPoolInfo.get("CommonMonsterSkill") == null) {

						Pools.set(CommonMonsterSkill.class, new Pool<CommonMonsterSkill>(3, 100) {
							@Override
							protected CommonMonsterSkill newObject() {
								GameUtils.Log("CommonMonsterSkill newObject()!!");
								return new CommonMonsterSkill();
							}
						});

						GameUtils.skillPoolInfo.put("CommonMonsterSkill", "CommonMonsterSkill");
					}
				}

				CommonMonsterSkill mSkill = Pools.obtain(CommonMonsterSkill.class);
				mSkill.init(this, targetHeroActor, heroArray, playMode);
				if(GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(mSkill);
				if(GameUtils.poolArray != null) GameUtils.poolArray.add(mSkill);

			} else if(skillName.equals("monsterSkillB07")) {
				// this skill spawns no effect here
			} else if(skillName.equals("MonsterSkill06")) {

				if(GameUtils.skillPoolInfo != null) {

					if(GameUtils.skillPoolInfo.get("MonsterSkill06") == null) {

						Pools.set(MonsterSkill06.class, new Pool<MonsterSkill06>(3, 100) {
							@Override
							protected MonsterSkill06 newObject() {
								GameUtils.Log("MonsterSkill06 newObject()!!");
								return new MonsterSkill06();
							}
						});

						GameUtils.skillPoolInfo.put("MonsterSkill06", "MonsterSkill06");
					}
				}


				MonsterSkill06 mSkill = Pools.obtain(MonsterSkill06.class);
				mSkill.init(this, targetHeroActor, heroArray, playMode);
				if(GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(mSkill);
				if(GameUtils.poolArray != null) GameUtils.poolArray.add(mSkill);

			} else if(skillName.equals("CommonMonsterSkill")) {

				if(GameUtils.skillPoolInfo != null) {

					if(GameUtils.skillPoolInfo.get("CommonMonsterSkill") == null) {

						Pools.set(CommonMonsterSkill.class, new Pool<CommonMonsterSkill>(3, 100) {
							@Override
							protected CommonMonsterSkill newObject() {
								GameUtils.Log("CommonMonsterSkill newObject()!!");
								return new CommonMonsterSkill();
							}
						});

						GameUtils.skillPoolInfo.put("CommonMonsterSkill", "CommonMonsterSkill");
					}
				}

				CommonMonsterSkill mSkill = Pools.obtain(CommonMonsterSkill.class);
				mSkill.init(this, targetHeroActor, heroArray, playMode);
				if(GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(mSkill);
				if(GameUtils.poolArray != null) GameUtils.poolArray.add(mSkill);

			}



		} else {
			// Melee attacks in mode 'E' damage the target hero only if it exists and is alive.
			if (playMode == 'E') {
				if (targetHeroActor != null && !targetHeroActor.die) {
					targetHeroActor.heroHit(power);
				}
			} else {
				ShakeScreen.getInstance().init(6f, 250, true);
				// Outside mode 'E' the hit lands at x 182. The cast to int truncates power, so
				// 12.9 shows as 12.
				GameUtils.hitEffect(140 + 42, getY() + getHeight() / 2 - 30, (int) power);
			}


		}
	}
}
