/*
 * Fires a tesla projectile in a straight line in one of two modes chosen in init. In normal mode a
 * looping 16-frame ball with a 50-square hit box affects the first monster it overlaps and ends:
 * bosses take a plain hit and others are stunned with 'S' for stunTime. In skill mode a larger
 * looping 8-frame sprite with a 70-square box passes through monsters, affecting each one once,
 * and stuns only within its first several hits. Both modes move by GameUtils.getSkillMove(speed)
 * along the heading fixed in init, and power is scaled by the hero's skill1Data percentage.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Tesla3Skill extends EffectActor {
	private Animation<TextureRegion> effectSkill;
	private boolean isSkill = false;
	private float stunTime = 0.5f;
	/**
	 * Counts every monster the skill-mode projectile has hit, bosses included; it caps how many
	 * hits can still stun.
	 */
	private int stunCnt = 0;
	/**
	 * Monsters already hit in skill mode, so a monster it passes through is only affected once.
	 */
	Array<MonsterActor> monsters = new Array<MonsterActor>();


	public Tesla3Skill() {
		duration = 0.05f;

		TextureRegion[] effectFrames = new TextureRegion[16];
       
		Texture texture;
		texture = Assets.manager.get("image/effect/tower/tesla3Skill.png", Texture.class);
		// split cuts the sheet into a 4 by 4 grid indexed [row][column], and the loops copy it row
		// by row into frame order.
		TextureRegion[][] temp = TextureRegion.split(texture, texture.getWidth()/4, texture.getHeight()/4);               
       
		int index = 0;
		for(int i = 0; i < 4; i++) {
			for(int j = 0; j < 4; j++) {
				effectFrames[index++] = temp[i][j];
			}
		}

		effect = new Animation<TextureRegion>(duration, effectFrames);
		// setSize with one value makes the hit rectangle a 50 by 50 square.
		rectEffect.setSize(50);
	}

	public void init(float x, float y, HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 targetPos, boolean isSkill, float stunTime) {
		super.init(heroActor, monsterArray, targetPos);
		this.power = this.power * this.heroActor.skill1Data / 100;
		this.isSkill = isSkill;
		this.stunTime = stunTime;
		isAttack = false;
		if (this.isSkill) {
			monsters.clear();
			stunCnt = 0;
			rectEffect.setSize(70);
			setPosition(x - 40, y - 30);
			
			// The skill frames are built only once and then kept on this instance, so reusing the
			// effect does not rebuild them.
			if (effectSkill == null) {
				TextureRegion[] effectFrames = new TextureRegion[8];
			       
				Texture texture;
				texture = Assets.manager.get("image/effect/tower/tesla3Skill2.png", Texture.class);
				TextureRegion[][] temp = TextureRegion.split(texture, texture.getWidth()/4, texture.getHeight()/2);               
			       
				int index = 0;
				for(int i = 0; i < 2; i++) {
					for(int j = 0; j < 4; j++) {
						effectFrames[index++] = temp[i][j];
					}
				}
				effectSkill = new Animation<TextureRegion>(0.07f, effectFrames);
			}
		} else {
			rectEffect.setSize(50);
			setPosition(x, y);
		}

		rectEffect.setPosition(x, y);

		final float cx = getX();
		final float cy = getY();
		pos.set(targetPos.x - cx, targetPos.y - cy);
		pos.angle();

		this.angle = MathUtils.atan2(targetPos.y - getY(), targetPos.x - getX());
		speed = heroActor.speed;
	}

	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (!complete) {
			if (this.isSkill) {
				// Both animations loop, so the projectile keeps cycling its frames for as long as
				// it flies.
				if (!GameUtils.isIdle) batch.draw(effectSkill.getKeyFrame(effectTime, true), getX(), getY());
			} else {
				if (!GameUtils.isIdle) batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
			}
			
			if (GameUtils.isPause) return;	
			final float sx = getX();
			final float sy = getY();

			final float tx = sx + MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
			final float ty = sy + MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

			setPosition(tx, ty);

			checkExtinct(tx, ty);

			MonsterActor ma;
			// Skill mode never calls extinct on a hit, so the projectile keeps going and can hit
			// many monsters until checkExtinct ends it.
			if (this.isSkill) {
				for (int i = 0; i < monsterArray.size; i++) {
					ma = monsterArray.get(i);
					if (GameUtils.isAttack(ma)) {
						rectEffect.setPosition(getX() + 30, getY() + 30);
						if (rectEffect.overlaps(ma.getMonsterRect())) {
							if (!monsters.contains(ma, true)) {
								monsters.add(ma);
								// The stun applies while stunCnt is 5 or less, so only the first
								// six hits can stun: a non-boss hit as the seventh, with stunCnt
								// already 6, takes a plain monsterHit.
								if (stunCnt <= 5 && ma.monsterType != 'B') {
									monsterHitEtc(ma, 'S', stunTime);
								} else {
									monsterHit(ma);
								}
								stunCnt++;
							}
							
						}
					}
				}
			} else {
				if (monsterArray != null) {
					// The isAttack flag, set before extinct, keeps a normal shot from hitting
					// twice.
					if (!isAttack) {
						for (int i = 0; i < monsterArray.size; i++) {
							ma = monsterArray.get(i);
							if (GameUtils.isAttack(ma)) {
								rectEffect.setPosition(getX() + 5, getY() + 5);
								if (rectEffect.overlaps(ma.getMonsterRect())) {
									isAttack = true;
									if (ma.monsterType == 'B') {
										monsterHit(ma);
									} else {
										monsterHitEtc(ma, 'S', stunTime);
									}
									extinct();
									return;
								}
							}
						}
					}
				}
				
			}
		}
	}
}
