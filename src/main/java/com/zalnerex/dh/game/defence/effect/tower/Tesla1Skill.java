/*
 * Fires an ice bolt in a straight line toward a target point and freezes the first monster it
 * touches. init scales power by the hero's skill1Data percentage and fixes the heading once. Each
 * unpaused draw advances the bolt along that heading by GameUtils.getSkillMove(speed), then tests
 * its hit rectangle against every monster GameUtils.isAttack accepts. The first overlap either
 * applies the 'I' effect for iceTime or, for bosses that fail the chance roll, a plain hit, and
 * then ends the bolt.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/** 얼음탄 */
public class Tesla1Skill extends EffectActor {
	public Sprite arrow;

	/**
	 * Duration passed to monsterHitEtc with the 'I' effect; init replaces it on every shot.
	 */
	private float iceTime = 1.0f;
	private boolean isSkill = false;

	public Tesla1Skill() {
		duration = 0.25f;
		arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("iceArrow"));
		setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());
		setOrigin(Align.left);
		// The hit box is 20 narrower and 15 shorter than the sprite, and is offset by (5, 20) from
		// the bolt in draw.
		rectEffect.set(0, 0, getWidth() - 20, getHeight() - 15);

	}

	public void init(float x, float y, HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 targetPos,
			float iceTime) {
		super.init(heroActor, monsterArray, targetPos);
		this.iceTime = iceTime;
		// Treats skill1Data as a percentage: power 40 with skill1Data 150 becomes 40 * 150 / 100 =
		// 60.
		this.power = this.power * this.heroActor.skill1Data / 100;

		setPosition(x, y);

		rectEffect.setPosition(x, y);

		final float cx = getX();
		final float cy = getY();
		pos.set(targetPos.x - cx, targetPos.y - cy);
		float angle = pos.angle() - 360.0f;
		setRotation(angle);

		this.angle = MathUtils.atan2(targetPos.y - getY(), targetPos.x - getX());
		speed = heroActor.speed;
	}

	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (!complete) {

			if (!GameUtils.isIdle) {
				batch.draw(arrow, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(),
						getScaleY(), getRotation());
			}
			
			if (GameUtils.isPause) return;	
			final float sx = getX();
			final float sy = getY();

			// angle is the radian heading from atan2 in init, so each frame moves the bolt a fixed
			// step straight toward where the target was at launch.
			final float tx = sx + MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
			final float ty = sy + MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

			setPosition(tx, ty);

			checkExtinct(tx, ty);

			// Monsters are tested in array order, so when several overlap, the one with the lowest
			// index is the one that is hit.
			if (monsterArray != null) {
				MonsterActor ma;
				for (int i = 0; i < monsterArray.size; i++) {
					ma = monsterArray.get(i);

					if (GameUtils.isAttack(ma)) {
						rectEffect.setPosition(getX() + 5, getY() + 20);
						if (rectEffect.overlaps(ma.getMonsterRect())) {
							
								// 보스는 확률적으로 얼리고 아닐 경우 공격만
							if (ma.monsterType == 'B') {
								if (GameUtils.getPercentageFloat(1.0f)) {
									monsterHitEtc(ma, 'I', iceTime);
									SoundManager.getInstance().playSoundPoolPass("ice");
								} else {
									monsterHit(ma);
								}
								
							} else {
								monsterHitEtc(ma, 'I', iceTime);
								SoundManager.getInstance().playSoundPoolPass("ice");
							}
							// Returning right after extinct stops the loop, so one bolt affects
							// exactly one monster.
							extinct();
							return;
						}
					}
				}
			}
		}
	}

	public void reset() {
		super.reset();

	}

	public boolean isComplete() {
		return complete;
	}

}
