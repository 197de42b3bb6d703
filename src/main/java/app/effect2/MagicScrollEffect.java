/*
 * Plays one of three magic-scroll attacks, picked by the caster's name (magicScroll1 to
 * magicScroll3), and applies its effect to enemies whose position passes a test against circle.
 * start loads that scroll's animations on first use, plays its sound, sets circle from the
 * effect's center and half its size, and copies the target list. draw runs the animation against
 * the inherited stateTime and checks the copied targets. Every hit pass removes each enemy from
 * the copy, so an enemy is struck at most once per start.
 */
package app.effect2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import game.hero.skill.Hero;
import manager.SoundManager;
import app.skill.SkillActor;

public class MagicScrollEffect extends SkillActor {

	public Animation<TextureRegion> boltAnim, iceAnim, toxicAnim, poisonAnim;

	J0.c_2<Enemy2> targets8 = new J0.c_2<Enemy2>();
	private G0.c_2 circle = new G0.c_2();
	float stoneDamage = 2.f;
	float iceDamage = 2.f;
	float toxicDamage = 5.f;
	int scrollType = 1;
	String scrollName = "";
	float elapsed = 0.f;

	public MagicScrollEffect() {
		super();
		// With size 240, circle gets the center (x + 120, y + 120) and the value 120.
		size = 240;
		setOrigin(1);
	}

	public void start(Hero hero, J0.c_2<Enemy2> targets, float x, float y) {
		super.start(hero, targets, null);
		elapsed = 0.f;
		setPosition(x, y);

		// A caster name outside these three cases keeps scrollType from the previous start (1 on a
		// new actor).
		if (hero.getName().equals("magicScroll1")) {
			scrollType = 1;

			// Animations load once per actor and are kept for later casts.
			if (anim == null) {
				TextureRegion[] anims = new TextureRegion[10];
				TextureAtlas atlas = AssetLoader.assets.R("image/effect/magic/magic01Skill.atlas", TextureAtlas.class);

				for (int i = 0; i < 10; i++) {
					anims[i] = atlas.O("electric_explode", i + 1);
				}
				anim = new Animation<TextureRegion>(0.055f, anims);

				// 이펙트
				anims = new TextureRegion[10];
				for (int i = 0; i < 10; i++) {
					anims[i] = atlas.O("bolt_stike", i + 1);
				}
				boltAnim = new Animation<TextureRegion>(0.055f, anims);
			}
			SoundManager.getInstance().playSound("magic2");
		} else if (hero.getName().equals("magicScroll2")) {
			scrollType = 2;

			if (iceAnim == null) {
				TextureRegion[] anims = new TextureRegion[16];
				TextureAtlas atlas = AssetLoader.assets.R("image/effect/magic/magic01Skill.atlas", TextureAtlas.class);

				for (int i = 0; i < 16; i++) {
					// Ice frames are named by a two-digit index: 01 to 09, then 10 to 16.
					if (i < 9) {
						anims[i] = atlas.I("0" + (i + 1));
					} else {
						anims[i] = atlas.I("" + (i + 1));
					}
				}
				iceAnim = new Animation<TextureRegion>(0.058f, anims);
			}
			SoundManager.getInstance().playSound("iceSkill");
		} else if (hero.getName().equals("magicScroll3")) {
			scrollType = 3;

			if (toxicAnim == null) {
				TextureRegion[] anims = new TextureRegion[8];
				TextureAtlas atlas = AssetLoader.assets.R("image/effect/magic/magic01Skill.atlas", TextureAtlas.class);

				// Indices 12 through 19 of toxic_drop fill slots 0 to 7.
				for (int i = 11, j = 0; i < 11 + 8; i++, ++j) {
					anims[j] = atlas.O("toxic_drop", i + 1);
				}
				toxicAnim = new Animation<TextureRegion>(0.07f, anims);

				anims = new TextureRegion[9];
				for (int i = 0; i < 9; i++) {
					anims[i] = atlas.O("poison_splash", i + 1);
				}
				poisonAnim = new Animation<TextureRegion>(0.055f, anims);
			}
			SoundManager.getInstance().playSound("launch8");
		}

		circle.b(x + size / 2, y + size / 2, size / 2);

		// Working on a copy means removals during hits leave the caller's list untouched.
		if (targets8.h > 0) {
			targets8.clear();
		}

		for (int i = 0; i < targets.h; i++) {
			targets8.f(targets.get(i));
		}
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);

		if (!finished) {

			if (scrollType == 1) {
				if (!boltAnim.isAnimationFinished(stateTime)) {
					spriteBatch.draw(boltAnim.getKeyFrame(stateTime, true), getX() + 55.f, getY() + 70.f, 139.f, 720.f);
				}
				// The explosion starts on bolt frame 4 and runs on its own clock, elapsed, which
				// stops advancing while the game is paused.
				if (boltAnim.getKeyFrameIndex(stateTime) >= 4) {

					if (!UiHelper.isPause)
						elapsed += delta;

					if (!anim.isAnimationFinished(elapsed)) {
						spriteBatch.draw(anim.getKeyFrame(elapsed), getX() - 5.f, getY() - 5.f);

						// The stone hit is applied once, on the first frame the explosion is
						// visible, as status 'S' with stoneDamage 2.
						if (!applied) {
							applied = true;

							// Walking backward means removing index i does not shift entries not
							// yet visited.
							for (int i = targets8.h; --i >= 0;) {
								Enemy2 target = targets8.get(i);
								if (UiHelper.isTargetable(target)) {
									if (G0.h_2.e(circle, target.getPosition())) {
										applyStatusEffect(target, 'S', stoneDamage);
									}
								}
								targets8.C(i);
							}
						}
					} else {
						finish();
					}
				}
			} else if (scrollType == 2) {
				if (!iceAnim.isAnimationFinished(stateTime)) {
					spriteBatch.draw(iceAnim.getKeyFrame(stateTime), getX() - 30.f, getY() + 50.f, 400.f, 200.f);
					// Negative width mirrors the frame: this copy starts at x + 270 and extends
					// left to x - 130, overlapping the first.
					spriteBatch.draw(iceAnim.getKeyFrame(stateTime), getX() - 30.f - 100.f + 400.f, getY() + 50.f, -400.f, 200.f);

					// The ice hit runs on the first frame; that pass empties the copy, so later
					// frames apply nothing.
					for (int i = targets8.h; --i >= 0;) {
						Enemy2 target = targets8.get(i);
						if (UiHelper.isTargetable(target)) {
							if (G0.h_2.e(circle, target.getPosition())) {
								applyStatusEffect(target, 'I', iceDamage);
							}
						}
						targets8.C(i);
					}
				} else {
					finish();
				}
			} else if (scrollType == 3) {
				if (!poisonAnim.isAnimationFinished(stateTime)) {
					spriteBatch.draw(poisonAnim.getKeyFrame(stateTime), getX() - 5.f, getY() + 5.f, 250.f, 238.f);
				}
				int frameIndex = poisonAnim.getKeyFrameIndex(stateTime);

				if (frameIndex >= 2 && !applied) {
					applied = true;

					for (int i = targets8.h; --i >= 0;) {
						Enemy2 target = targets8.get(i);
						if (UiHelper.isTargetable(target)) {
							if (G0.h_2.e(circle, target.getPosition())) {
								// Damage starts at baseDamage; rollChance gets critChance divided
								// by 10. On a critical, critBonus percent is added with integer
								// division, for example 200 + 200*50/100 = 300.
								long damage = baseDamage;
								boolean critical = UiHelper.rollChance(critChance / 10.f);

								if (critical) {
									damage += (damage * critBonus) / 100;
								}
								// The caster's name, the possibly raised damage, the unraised
								// base, the critical flag and toxicDamage 5 are all passed on.
								target.applyPoison(caster.getName(), damage, baseDamage, critical, toxicDamage);
							}
						}
						targets8.C(i);
					}
				}

				// The toxic drop (8 frames at 0.07 s, 0.56 s) starts at poison frame 5. Its end,
				// not the splash's end, triggers finish.
				if (frameIndex >= 5) {

					if (!UiHelper.isPause)
						elapsed += delta;

					if (!toxicAnim.isAnimationFinished(elapsed)) {
						spriteBatch.draw(toxicAnim.getKeyFrame(elapsed), getX() + 30.f, getY() - 5.f);
					} else {
						finish();
					}
				}
			}
		}
	}
}
