/*
 * Fires a looping fireball from beside the caster toward an aim point and damages each targetable
 * enemy it passes through, at most once per shot. start readies the instance for a new shot by
 * setting position, speed, rotation and heading and clearing past hits. Each draw call renders a
 * frame, then moves the ball and tests hits, and skips both steps while paused.
 */
package pet.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import game.hero.skill.Hero;

import util.MathUtil;
import util.Vec2;

import util2.ObjectList;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class FireBallSkillEffect extends SkillActor {
	ObjectList hitTargets = new ObjectList();
	public FireBallSkillEffect() {
		frameDuration = 0.1f;
		TextureRegion[] frames = new TextureRegion[16];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/pet/fireBallSkill.atlas", TextureAtlas.class);
		for (int i = 0; i < 16; i++) {
			frames[i] = atlas.O("Fire_Bullets-animation", i);
			if (i == 0)
			setBounds(0, 0, (float) frames[i].c(), (float)frames[i].b());
		}
		// The animation runs at 0.045 s per frame, not the frameDuration set above.
		anim = new Animation(0.045f, frames);
		// The hit box is 60 smaller than the sprite each way, and draw offsets it by 30 so it sits
		// centered inside.
		hitArea.set(0, 0, getWidth() - 60, getHeight() - 60);
		setOrigin(Align.center);
	}

	@Override
	public void start(Hero caster, ObjectList<Enemy2> targets, Vec2 aim) {
		super.start(caster, targets, aim);
		damage = (damage * caster.ranking / 100);
		// Spawns 25 ahead of the caster on the side it faces and 10 below it.
		if (caster.facingRight) 
			setPosition(caster.getX() + 25, caster.getY() - 10);
		else
			setPosition(caster.getX() - 25, caster.getY() - 10);
		speed = 15.5f;
		hitTargets.clear();
		float aimX = getX() + getOriginX();
		float aimY = getY() + getOriginY();
		direction.set(aim.x - aimX, aim.y - aimY);
		float angle = direction.angle();
		setRotation(angle - 360f);
		// The travel heading is measured from the sprite's left edge, or 50 right of it when
		// facing left, at its vertical middle.
		if (caster.facingRight)
			this.angle = MathUtil.atan2(aim.y - (getY() + getHeight() / 2), aim.x - getX());
		else
			this.angle = MathUtil.atan2(aim.y - (getY() + getHeight() / 2), aim.x - (getX() + 50));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (!UiHelper.isIdle)
		batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		if (UiHelper.isPause) return;
		float thisX = getX();
		float thisY = getY();
		// Each frame moves the ball by speed, scaled for the frame rate, along the heading.
		thisX += (MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed));
		thisY += (MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed));
		setPosition(thisX, thisY);
		removeIfOffScreen(thisX, thisY);

		for (int i = 0; i < targets.size; i++) {
			Enemy2 target = (Enemy2) targets.get(i);
			if (!UiHelper.isTargetable(target)) continue;
			hitArea.setPosition(getX() + 30, getY() + 30);
			// hitTargets lets the ball pass through an enemy while damaging it only once.
			if (hitArea.overlaps(target.getHitBox()) && !hitTargets.contains(target, true)) {
				hitTargets.add(target);
				this.dealDamage(target);
			}
		}
	}
}
