/*
 * Draws a laser beam from a fixed start point to a target monster, stretching its length each
 * frame until its nine-frame animation ends. An internal Actor holds the beam's geometry:
 * position, left-edge origin, fixed height, rotation toward the monster's rectangle centre, and a
 * width set from GameUtils.distance. draw renders the current frame into that geometry, then
 * updates the width. The effect removes itself when the animation finishes or when it has no
 * target.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Tesla2Skill extends EffectActor {
	/**
	 * Used only as a holder for position, size, origin and rotation; its width is the beam's
	 * length.
	 */
	Actor arrow = new Actor();

	public Tesla2Skill() {
		duration = 0.05f;
		TextureRegion[] texRegArray = new TextureRegion[9];
		TextureAtlas li = Assets.manager.get("image/effect/tower/tesla2Skill.atlas", TextureAtlas.class);
		int index = 0;
		for (int i = 0; i < texRegArray.length; i++) {
			texRegArray[index++] = li.findRegion("lazer", i + 1);
			if (i == 0)
				setPosition(0, 5);
		}
		// Nine frames at 0.05 s each give a beam that lasts about 0.45 s of effectTime.
		effect = new Animation<TextureRegion>(duration, texRegArray);
		arrow.setOrigin(Align.left);
		arrow.setHeight(46);
		rectActor = new Rectangle();
	}

	public void init(float x, float y, MonsterActor targetMonster) {
		this.targetMonster = targetMonster;
		complete = false;
		isAttack = false;

		arrow.setPosition(x, y);
		rectActor.setPosition(x, y - 30);

		Rectangle monsterRect = targetMonster.getMonsterRect();
		// Aims at the centre of the monster's rectangle lowered by 30, so rotation is set once
		// here and does not follow the monster later.
		pos.set(monsterRect.x + monsterRect.width / 2 - arrow.getX(), (monsterRect.y + monsterRect.height / 2 - 30)
				- arrow.getY());
		float angle = pos.angle() - 360.0f;
		arrow.setRotation(angle);

		// 다른 방법
		this.angle = MathUtils.atan2(targetMonster.getY() - arrow.getY(), targetMonster.getX() - arrow.getX());

	}

	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// A missing target ends the effect at once, before anything is drawn.
		if (targetMonster == null) {
			complete = true;
			remove();
			return;
		}
		
		if (!GameUtils.isIdle) {
			batch.draw(effect.getKeyFrame(effectTime), arrow.getX(), arrow.getY(), arrow.getOriginX(),
					arrow.getOriginY(), arrow.getWidth(), arrow.getHeight(), arrow.getScaleX(), arrow.getScaleY(),
					arrow.getRotation());
		}
			
		if (GameUtils.isPause) return;	
		// stretch the beam to reach the target
		float dist = GameUtils.distance(arrow, targetMonster.getMonsterRect());
		// The width is set after drawing, so each frame is drawn with the previous frame's length;
		// a fresh Actor starts at width zero.
		arrow.setWidth(dist);

		// The complete check keeps remove from running again after the effect has already ended.
		if (!complete && effect.isAnimationFinished(effectTime)) {
			complete = true;
			remove();
		}
	}
}
