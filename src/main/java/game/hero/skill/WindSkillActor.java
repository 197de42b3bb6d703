/*
 * Runs a hero whose area skill lasts a fixed time, plus a normal attack that can grant a timed
 * buff and fire pooled wind projectiles. startSkill sets sustainedAttack. While that flag is set,
 * the draw overrides stop the normal attack and walk animations, and draw advances the skill
 * timers, draws the appear animations, and every half second damages the targetable enemies that
 * overlap hitArea, until maxLifeTime runs out. updateAttack calls onAttackEnd once per attack
 * clip, at hitFrame. onAttackEnd may start the buff, which adds to attack and records the added
 * amount in buffDurations[2]. draw or restoreBaseStats later subtracts that amount. All timers
 * stop while UiHelper.isPause is set.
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
import app.skill.WindBlastEffect;
import app.skill.WindSkillEffect;
import core2.Time;
import game.audio.SoundManager;
import data.QueryResult;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class WindSkillActor extends Hero
{
	public Animation<TextureRegion> appearAnimation;
	public Animation<TextureRegion> appearLoopAnimation;
	private float appearTimer = 0;
	private float appearLoopTimer = 0;
	private HitBox hitArea = null;

	// 스킬 지속시간 (초)
	private float lifeTimer = 0;
	/**
	 * Compared with lifeTimer in draw, so the skill ends after 6 seconds of unpaused time.
	 */
	private final float maxLifeTime = 6f;
	private float tickTimer = 0;
	/**
	 * Scratch list that each damage tick fills from targets and empties before the tick finishes.
	 */
	private ObjectList hitTargets = null;
	/**
	 * Default chance, replaced in loadEffects for awakened heroes by the config value divided by
	 * 10.
	 */
	private float wakeChance = 3;

	// ─ Buff (스킬3) ─
	public Animation<TextureRegion> passiveAnimation;
	private int buffPercent = 0;	 // baseAttack 대비 공격력 추가 퍼센트 (0=없음)
	private float buffDuration = 0;   // 버프 지속 시간 (초)
	private float buffElapsed = 0;	// 버프 경과 시간
	/**
	 * onAttackEnd needs this at 5 or more to start a buff, and draw counts it back up while it is
	 * below 6. Because initHero sets it to 6, the first buff can start right away.
	 */
	private float buffCooldown = 5f;  // 버프 재사용 대기 시간
	private boolean buffActive = false;

	@Override
	public void drawAttacking(Batch batch, float delta)
	{
		// During the skill the attack clip is held at time zero with attacking true, so the normal
		// attack animation never advances.
		if (sustainedAttack)
		{
			attackTime = 0; attacking = true;
		}
		else
		{
			super.drawAttacking(batch, delta);
		}
	}

	@Override
	public void drawIdle(Batch batch, float delta)
	{
		if (!sustainedAttack)
		{
			super.drawIdle(batch, delta);
		}
	}

	@Override
	public void drawWalk(Batch batch, float delta)
	{
		if (sustainedAttack)
		{
			updateHitBoxPosition();
		}
		else
		{
			super.drawWalk(batch, delta);
		}
	}

	@Override
	public void updateAttack(Batch batch, float delta)
	{
		// No normal hits during the skill. Otherwise onAttackEnd fires once, when the key frame
		// reaches hitFrame, and attackFired blocks repeats until the clip finishes and the hero
		// returns to idle.
		if (sustainedAttack) return;
		if (hitFrame > 0)
		{
			if (attackAnim.isAnimationFinished(stateTime))
			{
				resetToIdle();
			}
			else if (attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !attackFired)
			{
				attackFired = true;
				onAttackEnd();
			}
		}
	}

	// ===== 초기화 =====
	@Override
	public void initHero(float x, float y, String heroName, ObjectList map)
	{
		// Index 5 is the sixth of the eight attack frames loaded below.
		hitFrame = 5;
		buffCooldown = 6f;
		this.targets = map;
		loadIdleAnimation(x, y, heroName);

		TextureRegion[] walkFrames = new TextureRegion[8];
		TextureAtlas walkAtlas = AssetLoader.assets.get("image/hero/" + heroName + "/walk.atlas", TextureAtlas.class);
		// Walk and attack regions use zero-based indexes 0 to 7, while the effect regions below
		// start at 1.
		for (int i = 0; i < 8; i++) walkFrames[i] = walkAtlas.findRegion("png_walk", i);
		walkAnim = new Animation<TextureRegion>(walkFrameDuration, walkFrames);

		TextureRegion[] attackFrames = new TextureRegion[8];
		TextureAtlas attackAtlas = AssetLoader.assets.get("image/hero/" + heroName + "/attack.atlas", TextureAtlas.class);
		for (int i = 0; i < 8; i++) attackFrames[i] = attackAtlas.findRegion("png_mid air attack", i);
		attackAnim = new Animation<TextureRegion>(attackFrameDuration, attackFrames);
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

		// ─ windSkill.atlas 에니메이션 초기화 ─
		TextureRegion[] appearFrames = new TextureRegion[9];
		TextureAtlas ta = AssetLoader.assets.get("image/effect/windSkill.atlas", TextureAtlas.class);
		for (int i = 0; i < 9; i++)
			appearFrames[i] = ta.findRegion("appear1", i + 1);
		appearAnimation = new Animation<TextureRegion>(0.075f, appearFrames);

		// appearLoop — 7장
		TextureRegion[] appearLoopFrames = new TextureRegion[7];
		for (int i = 0; i < 7; i++)
			appearLoopFrames[i] = ta.findRegion("appear2", i + 1);
		appearLoopAnimation = new Animation<TextureRegion>(0.085f, appearLoopFrames);

		// 스킬 판정 박스 크기 설정
		hitArea = new HitBox();
		// draw places this 160x120 area at (getX()-40, getY()-10) on every skill frame.
		hitArea.setSize(160, 120);
		hitTargets = new ObjectList();

		// ─ 스킬1 : N회 공격마다 WindSkillEffect 발사 ─
		if (!skill1Id.equals("0"))
		{
			DataNode skillData = GameConfig.get("skill1").get("level").get(skill1Id);
			// A positive ranking turns on the projectile branch in onAttackEnd. attackInterval
			// sets how many normal hits come between shots.
			ranking = skillData.getInt("data") + attackBonus;
			attackInterval = skillData.getInt("data2");
			// The nativeValues key makes sure the WindSkillEffect pool is registered only while
			// the key is still absent.
			if (UiHelper.nativeValues.get("WindSkill") == null)
			{
				Pools.register(WindSkillEffect.class, new ObjectPool<WindSkillEffect>(2, 6)
				{
					@Override
					protected WindSkillEffect newObject()
					{
						UiHelper.log("WindSkill newObject()!!");
						return new WindSkillEffect();
					}
				});
				UiHelper.nativeValues.put("WindSkill", "WindSkill");
			}
			if (awakened)
			{
				Pools.register(WindBlastEffect.class, new ObjectPool<WindBlastEffect>(2, 6)
				{
					@Override
					protected WindBlastEffect newObject()
					{
						UiHelper.log("WindWakeSkill newObject()!!");
						return new WindBlastEffect();
					}
				});
			}
		}

		// ─ 스킬2 : 지속 스킬 데미지 증가 ─
		if (!skill2Id.equals("0"))
		{
			DataNode skillData = GameConfig.get("skill2").get("level").get(skill2Id);
			// tier is a percentage added to each sustained-skill tick (see draw).
			tier = skillData.getInt("data") + attackBonus;
			mpCost = skillData.getInt("mp");
		}

		// ─ 스킬3 : Buff — 다음 공격 시 baseAttack 대비 퍼센트 공격력 추가 ─
		if (!skill3Id.equals("0"))
		{
			DataNode skillData = GameConfig.get("skill3").get("level").get(skill3Id);
			buffPercent = skillData.getInt("data");
			// Seconds, compared against buffElapsed in draw.
			buffDuration = skillData.getFloat("data2");
			if (passiveAnimation == null)
			{
				TextureRegion[] passiveFrames = new TextureRegion[7];
				for (int i = 0; i < 7; i++)
					passiveFrames[i] = ta.findRegion("appearp" + (i + 1));
				passiveAnimation = new Animation<TextureRegion>(0.120f, passiveFrames);
			}
		}

		// 각성스킬
		if (awakened)
		{
			// For example, a data value of 30 gives 3.0, the same as the field default.
			wakeChance = GameConfig.get("wakeSkill").get("level").get(wakeSkillId).getInt("data") / 10f;
		}
	}

	@Override
	public void draw(Batch batch, float delta)
	{
		super.draw(batch, delta);

		// ─ Buff 지속 처리 ─
		if (buffActive)
		{
			// Timers only advance while isPause is false. When it is set, the buff, cooldown
			// and skill clocks freeze.
			if (!UiHelper.isPause) buffElapsed += Time.deltaTimer.getDelta();
			// appearp 이펙트 표시
			if (!passiveAnimation.isAnimationFinished(buffElapsed) && !UiHelper.isIdle) batch.draw(passiveAnimation.getKeyFrame(buffElapsed), getX() - 60, getY() - 30);
			// On expiry, draw subtracts the amount onAttackEnd stored in buffDurations[2], which
			// puts attack back to its pre-buff value. buffElapsed is reset when the next buff
			// starts.
			if (buffElapsed >= buffDuration)
			{
				buffActive = false;
				attack -= buffDurations[2];
			}
		}
		else
		{
			// buff 비활성화 후 쿨 복구
			if (!UiHelper.isPause && buffCooldown < 6f)
			{
				// The cooldown climbs only while no buff is active and stops once it reaches 6. It
				// can pass 6 by at most one frame's delta.
				buffCooldown += Time.deltaTimer.getDelta();
			}
		}

		if (sustainedAttack)
		{
			if (!UiHelper.isPause)
			{
				// appearTimer drives both looping appear layers. lifeTimer ends the skill, and
				// tickTimer spaces out the damage ticks.
				appearTimer += Time.deltaTimer.getDelta();	// 프레임 적용 및 활성화 시간 누적
				lifeTimer += Time.deltaTimer.getDelta();	// 스킬 지속 시간
				tickTimer += Time.deltaTimer.getDelta();
			}
			hitArea.setPosition(getX() - 40f, getY() - 10f);	// 판정 박스 위치 갱신

			if (!UiHelper.isIdle) batch.draw(appearAnimation.getKeyFrame(appearTimer, true), getX() - 80, getY());
			// appear1 3프레임 이상일 때 appearLoop 출력
			if (appearAnimation.getKeyFrameIndex(appearTimer) >= 3)
			{
				// This timer advances only once the first layer has reached frame 3, so the extra
				// appear1 layer runs behind the first one.
				if (!UiHelper.isPause) appearLoopTimer += Time.deltaTimer.getDelta();
				// ─ appear1 추가 이펙트 ─
				if (!UiHelper.isIdle) batch.draw(appearAnimation.getKeyFrame(appearLoopTimer, true), getX() - 80, getY());
				// appear2 루프
				if (!UiHelper.isIdle) batch.draw(appearLoopAnimation.getKeyFrame(appearTimer, true), getX() - 70, getY() - 10);
			}

			// 지속 시간 초과 시 스킬 효과 종료
			if (lifeTimer >= maxLifeTime)
			{
				// Ends the skill and stops the sound that startSkill started. The return skips
				// updateMelee for this frame.
				sustainedAttack = false;
				aiming = true;
				attacking = false;
				SoundManager.getInstance().stopSound("windSkill");
				return;
			}

			// 데미지 판정 - 0.5초마다
			if (tickTimer >= 0.5f)
			{
				tickTimer = 0;
				ObjectList mList = targets;
				for (int i = 0; i < mList.size; i++)
				{
					// Copies every current target. The loop below then walks backward, so removeAt
					// never shifts entries that have not been visited yet.
					hitTargets.add(mList.get(i));
				}
				for (int i = hitTargets.size; --i >= 0;)
				{
					Enemy2 enemy = (Enemy2) hitTargets.get(i);
					// Enemies that are not targetable, or whose bounds miss hitArea, are dropped
					// without damage.
					if (!(UiHelper.isTargetable(enemy) && hitArea.overlaps(enemy.getBounds())))
					{
						hitTargets.removeAt(i);
						continue;
					}
					// Worked example: attack 1000 with bossDamageBonus 20 on a 'B' enemy gives
					// 1200. A tier of 10 raises it to 1320, and a critBonus of 50 on a crit gives
					// 1980. Each step uses long integer division.
					long damage = attack;
					if (enemy.monsterType == 'B' && bossDamageBonus > 0)	// 보스 데미지 추가 적용
					{
						damage += damage * (bossDamageBonus) / 100;
					}
					damage += damage * tier / 100;	// tier 데미지 추가
					boolean isCrit = UiHelper.rollChance(critChance / 10.0f);
					if (isCrit) damage += damage * critBonus / 100;	// 크리티컬
					enemy.showDamage(getName(), damage, isCrit);
					// Every entry is removed, so hitTargets is empty after each tick.
					hitTargets.removeAt(i);
				}
			}
		}

		// Runs every frame, except the frame on which the skill expires.
		updateMelee(batch);
	}

	@Override
	public void stopSustainedAttack()
	{
	}

	@Override
	public void startSkill(float tx, float ty)
	{
		super.startSkill(tx, ty);
		animState = 'A';
		stateTime = 0;
		lifeTimer = 0;
		// Starting at 0.5 makes the first damage tick happen on the first draw after the skill
		// starts.
		tickTimer = 0.5f;
		sustainedAttack = true;
		atBoundary = false;
		// Clears entries left over from an earlier tick before the new skill starts.
		if (hitTargets.size > 0) hitTargets.clear();
		SoundManager.getInstance().playSound("windSkill");
	}

	@Override
	public void restoreBaseStats()
	{
		// Takes the stored buff amount back off attack and clears the buff state before the
		// parent's restore runs.
		if (buffActive)
		{
			buffActive = false;
			buffElapsed = 0;
			attack -= buffDurations[2];
		}
		super.restoreBaseStats();
	}

	@Override
	public void updateHitBoxPosition()
	{
		// Puts the hitbox 20 units left of the sprite's horizontal center and 15 units above its
		// bottom.
		float px = getX() + getWidth() / 2f - 20;
		float py = getY() + 15f;
		hitbox.setPosition(px, py);
	}

	@Override
	public void drawEffect(Batch batch, float delta)
	{
		if (facingRight == true)
		{
			if (!UiHelper.isIdle) batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 12, getY() - 5);
		}
		else
		{
			if (!UiHelper.isIdle) batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 12, getY() - 5);
		}
	}

	@Override
	public void positionHealthBar()
	{	// UI 위치
		// The horizontal offset is 27 when facing right and 25 when facing left.
		if (facingRight) healthBar.setPosition(hitbox.x + hitbox.width / 2f - 27, hitbox.y + hitbox.height + 37);
		else healthBar.setPosition(hitbox.x + hitbox.width / 2f - 25, hitbox.y + hitbox.height + 37);
	}

	@Override
	public void onAttackEnd()
	{
		super.onAttackEnd();
		// If the target is missing, dead, or pending removal, the method returns before the buff,
		// the counter, or any damage.
		if (target == null || target.dead || target.pendingRemoval) return;
		// ─ Buff 발동 (스킬3) ─
		if (buffPercent > 0 && !buffActive && buffCooldown >= 5f)
		{
			// Example: baseAttack 1000 with buffPercent 20 stores 200 in buffDurations[2] and adds
			// it to attack.
			buffActive = true;
			buffCooldown = 0;
			buffElapsed = 0;
			long extra = buffDurations[2] = baseAttack * buffPercent / 100;
			attack += extra;
			SoundManager.getInstance().playSoundNow("buff1");
		}
		if (ranking > 0)
		{
			// With attackInterval 3 and the count starting at 0, hits 1 to 3 raise the count to 3,
			// and hit 4 fires and resets it. The shot takes the place of that hit's direct damage.
			if (attackCount >= attackInterval)
			{
				// 바람 베기 발사
				attackCount = 0;
				// On awakened heroes, a roll on wakeChance picks the blast effect. Otherwise the
				// regular wind effect is fired.
				if (awakened
					&& UiHelper.rollChance(wakeChance))
				{
					WindBlastEffect windSkill = Pools.obtain(WindBlastEffect.class);
					windSkill.activate(this, targets);
					if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(windSkill);
					if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(windSkill);
					SoundManager.getInstance().playSound("windSkill");
				}
				else
				{
					SoundManager.getInstance().playSoundNow("launch8");
					WindSkillEffect windSkill = Pools.obtain(WindSkillEffect.class);
					windSkill.activate(this, targets);
					if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(windSkill);
					if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(windSkill);
				}
				return;
			}
			else
			{
				attackCount++;
			}
		}

		// Direct damage is half of attack. For example, attack 1000 gives 500, bossDamageBonus 20
		// on a boss makes it 600, and a critBonus of 50 on a crit makes it 900.
		target.attackUnit(this, target.monsterType);
		boolean isCritical = UiHelper.rollChance(critChance / 10.0f);    // 크리티컬 판정
		long damage = attack * 50 / 100;
		if (target.monsterType == 'B' && bossDamageBonus > 0)
		{
			damage += damage * bossDamageBonus / 100;
		}
		if (isCritical)
		{
			damage += damage * critBonus / 100; // 크리티컬 공격
			target.showDamage(getName(), damage, true);
		}
		else target.showDamage(getName(), damage, false);
	}

	@Override
	public void setDestination(float x, float y)
	{
		super.setDestination(x, y);
		// Moving drops the current target and stops attacking. The hero faces right when the
		// destination lies right of the hitbox center.
		atBoundary = true;
		attacking = false;
		target = null;
		animState = 'W';
		updateHitBoxPosition();
		if ((hitbox.x + hitbox.width / 2f) < destination.x) facingRight = true;
		else facingRight = false;
	}
}
