/*
 * Animates a blade that swings out from a fixed pivot above the hero and back, damaging enemies
 * that its rotated hit polygon overlaps. launch places the nut and blade images, scales damage and
 * resets state. draw then runs two timed phases, turning the blade image, the actor and the
 * polygon together by eased angles between 310 and 410 degrees. The two flags set from the facing
 * choose the phase order. The hit list is cleared at the phase change, so an enemy can be struck
 * at most once per phase.
 */
package app.skill;

import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.Easing;
import util.HitBox;
import util.Polygon;
import util2.ObjectList;

public class PirateBladeEffect extends SkillActor {
	/**
	 * Enemies already struck in the current phase; emptied at launch and when the first phase
	 * ends.
	 */
	ObjectList targets7 = new ObjectList();
	Image nutImage = null;
	Image bladeImage = null;
	float swingTime = 0.0f;
	float swingAngle = 0.0f;
	boolean swingingForward = true;

	public PirateBladeEffect() {
		nutImage = new Image(UiHelper.getAtlas("weapon").I("nut_over_top_over_wood"));
		bladeImage = new Image(UiHelper.getAtlas("weapon").I("pirateBlade"));
		// origin at the top edge
		bladeImage.setOrigin(2);
		setOrigin(2);
		hitArea.setSize(80, 130);
		// This 140 by 80 rectangle is turned about the blade's origin in launch and draw, so it
		// sweeps with the image.
		hitPolygon = new Polygon(new float[] { 0, 0,  140, 0,  140, 80, 0, 80 });
	}

	public void launch(Hero hero, ObjectList<Enemy2> targets, int skillLevel, boolean _facingRight) {
		super.start(hero, targets, null);

		// Scales damage by the hero tier as a percentage, e.g. 200 damage at tier 150 gives 200 *
		// 150 / 100 = 300.
		damage = (damage * hero.tier) / 100;
		hitCount += skillLevel;

		triggered = false;

		HitBox heroHB = hero.hitbox;
		// The pivot sits 10 left of the hero's horizontal center and 160 above its bottom edge;
		// the blade is placed 60 left of it and 175 below it.
		float x = heroHB.getX() + (heroHB.getWidth() / 2) - 10;
		float y = heroHB.getY() + 160;
		nutImage.setPosition(x, y);
		bladeImage.setPosition(x - 60, y - 175);

		// Both flags take the facing. Facing right runs a 0.6 s ease from 310 to 410, then a 0.8 s
		// return to 310. Facing left starts with a 0.6 s ease from 410 to 310, then a 0.8 s sweep
		// from 310 to 410.
		swingingForward = _facingRight;
		swinging = _facingRight;
		float sAngle = _facingRight ? 310.0f : 310.0f; 
		bladeImage.setRotation(sAngle);
		// The polygon copies the blade's position, origin and angle so collision matches what is
		// drawn from the first frame.
		hitPolygon.setPosition(bladeImage.getX(), bladeImage.getY());
		hitPolygon.setOrigin(bladeImage.getOriginX(), bladeImage.getOriginY());
		hitPolygon.setRotation(sAngle);
		// Emptied so that a reused effect can hit enemies struck by its previous launch.
		targets7.clear();
		SoundManager.getInstance().playSoundNow("launch2");
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (swingingForward) {
			if (swinging) {
				// Each targetable enemy overlapping the polygon takes one 'B' typed hit; targets7
				// blocks repeats on later frames of the same phase.
				for (int i = 0; i < targets.size; ++i) {
					Enemy2 e = (Enemy2)targets.get(i);
					if (UiHelper.isTargetable(e) && e.overlapsShape(hitPolygon)) {
						if (!targets7.contains(e, true)) {
							targets7.add(e);
							dealTypedDamage(e, 'B');
						}
					}
				}

				float flipTime = 0.6f;
				// progress is phase time over 0.6 s, clamped to 1, e.g. stateTime 0.3 gives 0.5
				// and a halfway input to the easing.
				float progress = Math.min(1, stateTime / flipTime);
				float swingAngle = Easing.easeInOut.apply(310f, 410, progress);
				bladeImage.setRotation(swingAngle);
				setRotation(swingAngle);
				hitPolygon.setRotation(swingAngle);

				// At the end of the rise the hit list and phase clock reset, so the return can
				// strike the same enemies again and its easing starts from 0.
				if (progress == 1) {
					targets7.clear();
					swinging = false;
					stateTime = 0.0f;
					SoundManager.getInstance().playSoundNow("launch2");
				}
			} else {
				for (int i = 0; i < targets.size; ++i) {
					Enemy2 e = (Enemy2)targets.get(i);
					if (UiHelper.isTargetable(e) && e.overlapsShape(hitPolygon)) {
						if (!targets7.contains(e, true)) {
							targets7.add(e);
							dealTypedDamage(e, 'B');
						}
					}
				}

				float swingTime = 0.8f;
				float progress = Math.min(1, stateTime / swingTime);
				float rotAngle = Easing.easeOut.apply(410f, 310, progress);
				bladeImage.setRotation(rotAngle);
				setRotation(rotAngle);
				hitPolygon.setRotation(rotAngle);

				// The return phase ends the effect through finish instead of switching phase.
				if (progress == 1) {
					finish();
				}
			}
		} else {
			if (swinging) {
				for (int i = 0; i < targets.size; ++i) {
					Enemy2 e = (Enemy2)targets.get(i);
					if (UiHelper.isTargetable(e) && e.overlapsShape(hitPolygon)) {
						if (!targets7.contains(e, true)) {
							targets7.add(e);
							dealTypedDamage(e, 'B');
						}
					}
				}

				// For the left facing this 0.8 s sweep is the second phase, and it ends the
				// effect.
				float swingTime = 0.8f;
				float progress = Math.min(1, stateTime / swingTime);
				float rotAngle = Easing.easeOut.apply(310f, 410, progress);
				bladeImage.setRotation(rotAngle);
				setRotation(rotAngle);
				hitPolygon.setRotation(rotAngle);

				if (progress == 1) {
					finish();
				}
			} else {
				for (int i = 0; i < targets.size; ++i) {
					Enemy2 e = (Enemy2)targets.get(i);
					if (UiHelper.isTargetable(e) && e.overlapsShape(hitPolygon)) {
						if (!targets7.contains(e, true)) {
							targets7.add(e);
							dealTypedDamage(e, 'B');
						}
					}
				}

				// Left facing starts in this branch, easing from 410 down to 310 over 0.6 s before
				// setting swinging to true.
				float flipTime = 0.6f;
				float progress = Math.min(1, stateTime / flipTime);
				float swingAngle = Easing.easeInOut.apply(410f, 310, progress);
				bladeImage.setRotation(swingAngle);
				setRotation(swingAngle);
				hitPolygon.setRotation(swingAngle);

				if (progress == 1) {
					targets7.clear();
					swinging = true;
					stateTime = 0.0f;
					SoundManager.getInstance().playSoundNow("launch2");
				}
			}
		}
		// The nut is drawn after the blade so it appears on top; both are skipped while
		// UiHelper.isIdle, though hits and rotation above still run.
		if (!UiHelper.isIdle) {
			bladeImage.draw(batch, parentAlpha);
		}
		if (!UiHelper.isIdle) {
			nutImage.draw(batch, parentAlpha);
		}
	}
}
