/*
 * A blood attack with two modes chosen by launch. In area mode it plays splashAnimation over a 200
 * by 180 hitArea ahead of the caster and strikes once on its first drawn step. When
 * splashAnimation.d(stateTime) reaches 10, it hands a BloodSlashEffect the precomputed damage and
 * lifetime on layer. In single-target mode it plays anim twice: a first slash at the caster, and a
 * second one shifted forward that is driven by elapsed. That mode hits through hitBox at
 * frameIndex 1 and again at 5. Each mode sets finished and removes the actor once its animation is
 * done.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect2.BloodSlashEffect;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import core2.Time;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util2.ObjectList;
import util2.Pools;

public class BerserkerBlood extends SkillActor {

	Group layer;
	private boolean isAoe = false;
	ObjectList<Enemy2> hitTargets = new ObjectList<>();
	float frameWidth = 0f;
	float frameHeight = 0f;
	/**
	 * Damage passed to the BloodSlashEffect in area mode. It is left unset in single-target mode.
	 */
	long damage = 0;
	float lifetime = 4f;
	/**
	 * Clock for the second slash. It only advances once frameIndex is 2 or more, so the second
	 * slash trails the first.
	 */
	float elapsed = 0f;
	/**
	 * Pushes the area strike one hitArea width, 200, further from the caster.
	 */
	boolean mirrored = false;
	boolean exploded = false;

	public Animation<TextureRegion> splashAnimation;
	/**
	 * The 120 by 120 single-target box, kept separate from hitArea, which only area mode uses.
	 */
	public HitBox hitBox = new HitBox();

	public BerserkerBlood() {

		this.frameDuration = 0.05f;
		TextureRegion[] regions = new TextureRegion[9];
		TextureAtlas atlas = AssetLoader.assets.R("image/effect/berserkerSkill.atlas", TextureAtlas.class); 

		for (int i=0; i<9; i++) {
			regions[i] = atlas.O("blood", i+1);
			if (i == 0) setBounds(0, 0, regions[i].c(), regions[i].b());
		}

		anim = new Animation<>(0.05f, regions);
		setOrigin(Align.center);
		regions = new TextureRegion[21];
		for (int i=0; i<21; i++) {
			regions[i] = atlas.O("blood_02", i+1);
			if (i == 0) {
				frameWidth = regions[i].c();
				frameHeight = regions[i].b();
			}
		}
		// frameDuration ends at the splash value. anim keeps its own 0.05, which is passed
		// directly.
		this.frameDuration = 0.09f;
		splashAnimation = new Animation<>(0.09f, regions);

		hitArea.setSize(200, 180);
	}

	public void launch(Hero caster, ObjectList<Enemy2> targets, boolean isAoe, int aoeDmg, float lifetime, Group layer, boolean mirrored) {
		super.start(caster, targets, null);
		this.isAoe = isAoe;
		this.mirrored = mirrored;
		this.exploded = false;
		this.layer = layer;
		this.lifetime = lifetime;
		this.elapsed = 0;
		this.facingRight = caster.facingRight;
		if (isAoe) {
			
			// Area damage example: base 1000 with tier 120 gives 1200, and aoeDmg 50 then makes
			// damage 1200 * 50 / 100 = 600 for the spawned effect.
			this.baseDamage = this.baseDamage * caster.tier / 100;
			this.damage = this.baseDamage * aoeDmg / 100;
		} else {
			// Single-target damage scales by ranking instead of tier.
			this.baseDamage = this.baseDamage * caster.ranking / 100L;
		}
		hitTargets.clear();
		for (int i = 0; i < targets.size; i++) hitTargets.add(targets.get(i));

		if (!isAoe) {
			if (caster.facingRight) {
				// Facing right with caster x 100 and width 80, the box starts at 100 + 40 + 10 =
				// 150 and the sprite is placed at 140.
				hitBox.set(caster.getX() + caster.getWidth() / 2f + 10, caster.getY() - 10, 120, 120);
				this.setPosition(hitBox.x - 10, hitBox.y - 15);
			} else {
				hitBox.set(caster.getX() + caster.getWidth() / 2f - 120, caster.getY() - 10, 120, 120);
				this.setPosition(hitBox.x - 30, hitBox.y - 15);
			}
		} else {
			hitArea.setSize(200, 180);
			if (caster.facingRight) {
				if (mirrored) {
					// Mirrored puts the area at +220 from the caster centre instead of +20. Facing
					// left the offsets are -420 and -220, so both sit in front of the caster.
					hitArea.setPosition(caster.getX() + caster.getWidth() / 2f + 220, caster.getY() - 15);
					this.setPosition(hitArea.x - 50, hitArea.y - 15);
				} else {
					hitArea.setPosition(caster.getX() + caster.getWidth() / 2f + 20, caster.getY() - 15);
					this.setPosition(hitArea.x - 50, hitArea.y - 15);
				}
			} else {
				if (mirrored) {
					hitArea.setPosition(caster.getX() + caster.getWidth() / 2f - 420, caster.getY() - 15);
					this.setPosition(hitArea.x - 50, hitArea.y - 15);
				} else {
					hitArea.setPosition(caster.getX() + caster.getWidth() / 2f - 220, caster.getY() - 15);
					this.setPosition(hitArea.x - 50, hitArea.y - 15);
				}
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float delta) {
		super.draw(batch, delta);
		if (finished) return;

		if (isAoe) {
			if (!splashAnimation.f(stateTime)) {
				if (!UiHelper.isIdle) {
					batch.E(splashAnimation.b(stateTime), getX(), getY(), frameWidth, frameHeight);
				}
				if (!triggered) {
					ScreenShake.getInstance().startShake(9, 300, false);
					triggered = true;
					for (int i = hitTargets.size - 1; i >= 0; i--) {
			             Enemy2 e = hitTargets.get(i);
			             if (UiHelper.isTargetable(e) && hitArea.overlaps(e.getHitBox())) {
			            	 dealDamage(e);
			             }
			             hitTargets.removeIndex(i);
					}
				} 
				if (splashAnimation.d(stateTime) >= 10 && !exploded) {

					// The height shrinks from 180 to 90 while the corner stays put, so the spawned
					// effect covers a lower strip than the first strike did.
					hitArea.set(hitArea.x, hitArea.y, 200f, 90f);
					exploded = true;
					BloodSlashEffect bd = Pools.obtain(BloodSlashEffect.class);
			        bd.start(caster, targets, 'B', hitArea, damage, 0.5f, lifetime);
			        layer.addActor(bd);
			        UiHelper.sceneActors.add(bd);
				}
			} else {
				finished = true;
				this.remove();
			}
		} else {

			// Both hit points and the second-slash timing are keyed off this value taken from
			// stateTime.
			int frameIndex = anim.d(stateTime);
			
			if (!UiHelper.isPause) {
				// A paused draw does not move elapsed, so the second slash and the end of the
				// attack wait.
				if (frameIndex >= 2) elapsed += Time.DeltaTimer.get();
			}
			// The single-target attack ends when anim.f is true for elapsed. That is the trailing
			// clock, so the second slash decides the end.
			if (!anim.f(elapsed)) {

				if (frameIndex > 4) {
					if (frameIndex == 5) {
						if (!triggered) {
							triggered = true;

							for (int i = hitTargets.size - 1; i >= 0; i--) {
					             Enemy2 e = hitTargets.get(i);
					             if (UiHelper.isTargetable(e) && hitBox.overlaps(e.getHitBox())) {
					            	 dealDamage(e);
					             }
					             hitTargets.removeIndex(i);
							}
						}
					}
				} else {
					if (frameIndex == 1) {
						if (!triggered) {
							triggered = true;

							// The first strike uses hitBox at its launch position next to the
							// caster.
							for (int i = hitTargets.size - 1; i >= 0; i--) {
					             Enemy2 e = hitTargets.get(i);
					             if (UiHelper.isTargetable(e) && hitBox.overlaps(e.getHitBox())) {
					            	 dealDamage(e);
					             }
					             hitTargets.removeIndex(i);
							}

							// refill targets for the second hit
							for (int i=0; i<this.targets.size; i++) hitTargets.add(this.targets.get(i));
						}
					}

					if (frameIndex >= 3) {
						// Clearing triggered on every draw from frameIndex 3 re-arms the strike,
						// so frameIndex 5 can hit the refilled list. The box moves to the second
						// slash's spot: centre + 140 facing right, centre - 250 facing left.
						triggered = false;
						
						if (facingRight) hitBox.setX(caster.getX() + caster.getWidth() / 2f + 20 + 120);
						else hitBox.setX(caster.getX() + caster.getWidth() / 2f - 220 - 30);

					}

				}

				// A negative width flips the second slash for a caster facing left; it is drawn
				// even when isIdle is set.
				if (frameIndex >= 3) batch.E(anim.b(elapsed), facingRight ? getX() + 120f : getX() + getWidth() - 120f, getY(), facingRight ? getWidth() : -getWidth(), getHeight());
				// The first slash is drawn only until anim.f is true for stateTime, while the
				// second keeps following elapsed.
				if (!anim.f(stateTime)) 
					if (!UiHelper.isIdle) batch.E(anim.b(stateTime), getX(), getY(), getWidth(), getHeight());

			} else {
				finished = true;
				this.remove();
			}
		}

	}
}
