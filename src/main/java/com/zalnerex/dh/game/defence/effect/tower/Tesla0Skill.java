/*
 * Fires an arcing fire projectile along a quadratic Bezier curve whose control point sits midway
 * in x and 200 above the target, then explodes on arrival. init builds the curve and takes a
 * snapshot of the monster list. draw moves the projectile by sampling the curve at the inherited
 * effectTime until the sampled point comes within 10 of the target, then plays an eight-frame
 * explosion. On its first impact frame it damages every snapshotted monster the hit rectangle
 * overlaps and empties the snapshot.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Tesla0Skill extends EffectActor {
	public int skill1Data = 0;
	public float explosionEffectTime = 0;
	public Sprite arrow;
	private Bezier<Vector2> bezier;
	/**
	 * Receives each Bezier sample and is the point tested against the target to detect arrival.
	 */
	Vector2 end = new Vector2();

	Vector2[] controlPoints = new Vector2[3];
	Vector2 point1 = new Vector2();
	Vector2 point2 = new Vector2();
	Vector2 point3 = new Vector2();
	Array<MonsterActor> monsters = new Array<MonsterActor>();

	public Tesla0Skill() {
		arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("fireTower"));
		setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());
		setOrigin(Align.left);
		rectEffect.set(0, 0, getWidth(), getHeight());

		TextureRegion[] texRegArray = new TextureRegion[8];
		TextureAtlas li = Assets.manager.get("image/effect/bomSkill.atlas", TextureAtlas.class);
		int index = 0;
		for (int i = 0; i < texRegArray.length; i++) {
			// Frames are looked up as explosion_4 with indices 0 to 7, unlike the other effects
			// that start at 1.
			texRegArray[index++] = li.findRegion("explosion_4", i);
		}
		effect = new Animation<TextureRegion>(0.055f, texRegArray);
		bezier= new Bezier<Vector2>();
	}

	public void init(float x, float y, HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 targetPos) {
		super.init(heroActor, monsterArray, targetPos);
		isAttack = false;
		setPosition(x, y);
		rectEffect.setPosition(x, y);

		final float cx = getX();
		final float cy = getY();
		pos.set(targetPos.x - cx, targetPos.y - cy);
		float angle = pos.angle() - 360.0f;
		setRotation(angle);

		this.angle = MathUtils.atan2(targetPos.y - getY(), targetPos.x - getX());
		speed = heroActor.speed;
		explosionEffectTime = 0.0f;

		float cp = (targetPos.x + getX()) / 2;
		float cpy = targetPos.y + 200f;
		point1.set(getX(), getY());
		point2.set(cp, cpy);
		point3.set(targetPos.x, targetPos.y);
		// Cleared so that the end point left over from the previous shot, which sat on that shot's
		// target, cannot satisfy the arrival test at once.
		end.set(0, 0);
		controlPoints[0] = point1;
		controlPoints[1] = point2;
		controlPoints[2] = point3;
		bezier.set(controlPoints);

		// Copies the monsters alive at launch; only these can be damaged by this explosion.
		monsters.clear();
		for (int i = 0; i < monsterArray.size; i++) {
			monsters.add(monsterArray.get(i));
		}

	}

	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (!complete) {
			// epsilonEquals with 10 checks that x and y each differ from the target by at most 10.
			if (point3.epsilonEquals(end, 10.0f)) {
				explosionEffectTime += Gdx.graphics.getDeltaTime();

				if (!effect.isAnimationFinished(explosionEffectTime)) {
					if (!GameUtils.isIdle) {
						batch.draw(effect.getKeyFrame(explosionEffectTime), getX() - 55, getY() - 40);
					}
					
				} else {
					extinct();
				}

				if (!isAttack) {
					SoundManager.getInstance().playSoundPoolPass("explosion2");
					isAttack = true;
					MonsterActor ma;
					// Walking backwards lets removeIndex drop each entry without shifting the ones
					// still to visit, and leaves the snapshot empty after this single damage pass.
					for (int i = monsters.size; --i >= 0;) {
						ma = monsters.get(i);
						if (GameUtils.isAttack(ma)) {
							if (rectEffect.overlaps(ma.getMonsterRect())) {
								monsterHit(ma);
							}
						}
						monsters.removeIndex(i);
					}
				}
			} else {
				if (!GameUtils.isIdle) batch.draw(arrow, getX(), getY());

				if (GameUtils.isPause) return;
				end = bezier.valueAt(end, effectTime);
				setPosition(end.x, end.y);
				// The hit rectangle follows the projectile, so the blast is checked where the arc
				// actually ended, at the sprite's size set in the constructor.
				rectEffect.setPosition(getX(), getY());
				checkExtinct(getX(), getY());
			}
		}
	}

}
