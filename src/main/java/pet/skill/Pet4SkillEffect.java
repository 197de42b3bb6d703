/*
 * Launches a looping fireball from the caster's hit box toward an aim point and damages each
 * targetable enemy it overlaps, at most once per shot. start readies the instance for a new shot
 * with position, speed, rotation and heading, and clears the enemies hit before. Each draw call
 * renders a frame, then moves the ball at speed 17 scaled by frame rate and tests hits, and skips
 * both steps while paused.
 */
package pet.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import game.hero.skill.Hero;

import util.HitBox;
import util.MathUtil;
import util.Vec2;

import util2.ObjectList;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class Pet4SkillEffect extends SkillActor {
	ObjectList hitTargets = new ObjectList();
	public Pet4SkillEffect() {
		frameDuration = 0.1f;
		TextureRegion[] frames = new TextureRegion[6];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/pet/pet4Skill.atlas", TextureAtlas.class);
		for (int i = 0;  i < 6; i++) {
			// Frames are read from atlas indices 1 through 6.
			frames[i] = atlas.O("fireball", i + 1);
			if (i == 0) 
				setBounds(0, 0, (float)frames[i].c(), (float)frames[i].b());
		}	
		anim = new Animation(0.06f, frames);
		// The hit box is a fixed 50 by 50, placed by draw 60 right of and 25 above the sprite's
		// corner.
		hitArea.set(0, 0, 50f, 50f);
		setOrigin(Align.center);
	}

	@Override
	public void start(Hero caster, ObjectList<Enemy2> targets, Vec2 aim) {
		super.start(caster, targets, aim);
		// Ranking acts as a percentage, multiplied first: 300 * 80 / 100 = 240.
		damage = (damage * caster.ranking / 100);
		HitBox cHitBox = caster.hitbox;
		// Facing right, it spawns 10 right of the caster hit box's middle; facing left, 100 left
		// of its left edge, at the hit box's y in both cases.
		if (caster.facingRight) 
			setPosition(cHitBox.getX() + cHitBox.getWidth() / 2 + 10, cHitBox.getY());
		else
			setPosition(cHitBox.getX() - 100, cHitBox.getY());
		speed = 17f;
		hitTargets.clear();
		float aimX = getX() + getOriginX();
		float aimY = getY() + getOriginY();
		direction.set(aim.x - aimX, aim.y - aimY);
		float angle = direction.angle();
		setRotation(angle - 360f);
		// The heading is measured from the sprite's left edge, or 100 right of it when facing
		// left, at its vertical middle.
		if (caster.facingRight)
			this.angle = MathUtil.atan2(aim.y - (getY() + getHeight() / 2), aim.x - getX());
		else
			this.angle = MathUtil.atan2(aim.y - (getY() + getHeight() / 2), aim.x - (getX() + 100));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (!UiHelper.isIdle)
		batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		if (UiHelper.isPause) return;
		float thisX = getX();
		float thisY = getY();
		thisX += (MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed));
		thisY += (MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed));
		setPosition(thisX, thisY);
		removeIfOffScreen(thisX, thisY);

		for (int i = 0; i < targets.size; i++) {
			Enemy2 target = (Enemy2) targets.get(i);
			if (!UiHelper.isTargetable(target)) continue;
			hitArea.setPosition(getX() + 60, getY() + 25);
			// hitTargets keeps each enemy from taking damage more than once per flight.
			if (hitArea.overlaps(target.getHitBox()) && !hitTargets.contains(target, true)) {
				hitTargets.add(target);
				this.dealDamage(target);
			}
		}
	}
}
