/*
 * Drops a lightning bolt on an aim point, then plays a ground explosion there that damages each
 * targetable enemy touching a circle of radius 70, a single time. start centers that circle on the
 * aim point. draw shows the bolt, starts the explosion clock once the bolt reaches frame index 2,
 * applies the hit on the first explosion frame and calls finish when the explosion ends.
 */
package pet.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import game.hero.skill.Hero;

import util.CollisionUtil;
import util.Vec2;
import util.HitCircle;

import util2.ObjectList;

import core2.Time;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class LightningSkillEffect extends SkillActor {
	private HitCircle hitArea3 = new HitCircle();
	public float elapsedTime = 0;
	public Animation<TextureRegion> explosionAnimation;

	public LightningSkillEffect() {
		frameDuration = 0.1f;
		TextureRegion[] frames = new TextureRegion[6];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/pet/lightningSkill.atlas", TextureAtlas.class);
		for (int i = 0; i < 6; i++) {
			frames[i] = atlas.I(i + 1 + "");
			if (i == 0) {
				// The bolt uses a fixed 140 by 720 frame size.
				setBounds(0, 0, 140f, 720f);
			}
		}
		anim = new Animation(0.07f, frames);

		//EXPLOSION
		frameDuration = 0.05f;
		frames = new TextureRegion[16];
		atlas = AssetLoader.assets.get("image/effect/pet/lightningSkillExp.atlas", TextureAtlas.class);
		for (int i = 0; i < frames.length; i++) {
			frames[i] = atlas.O("ground_explosion", i);
		}
		explosionAnimation = new Animation(frameDuration, frames);
		effectWidth = 140;
		hitArea3.setRadius(effectWidth / 2);
	}

	@Override
	public void start(Hero caster, ObjectList<Enemy2> targets, Vec2 aim) {
		super.start(caster, targets, aim);
		damage = (damage * caster.ranking / 100);
		elapsedTime = 0;
		// These offsets make getX() + 70 and getY() + 50 equal the aim point, so the hit circle is
		// centered on it.
		setPosition(aim.x - 70, aim.y - 50);
		hitArea3.setPosition(getX() + 70, getY() + 50);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (!anim.isAnimationFinished(stateTime) && !UiHelper.isIdle)
		batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		// The explosion waits until the bolt reaches frame index 2, 0.14 s in at 0.07 s per frame.
		if (anim.getKeyFrameIndex(stateTime) < 2) return;
		// elapsedTime grows only while unpaused, so the explosion freezes with the game.
		if (!UiHelper.isPause)
			elapsedTime += Time.DeltaTimer.getDeltaTime();
		if (explosionAnimation.isAnimationFinished(elapsedTime)) {
			finish();
			return;
		}
		if (!UiHelper.isIdle)
		batch.draw(explosionAnimation.getKeyFrame(elapsedTime), getX() - 100, getY() - 50);
		if (attacking) return;
		// Set before the loop so the blast deals damage on one frame only.
		attacking = true;
		for (int i = 0; i < targets.size; i++) {
			Enemy2 target = (Enemy2) targets.get(i);
			if (!UiHelper.isTargetable(target)) continue;

			if (CollisionUtil.overlaps(hitArea3, target.getHitBox())) {
				dealDamage(target);
			}
		}
	}


}
