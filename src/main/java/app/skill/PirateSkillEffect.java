/*
 * Plays a strike animation beside the hero, then deals one round of damage and plays an explosion.
 * trigger snapshots the targets, places the actor and hit box, and may arm a 0.8 s delay. draw
 * then runs the delay, the eight-frame strike, a single damage pass and the explosion, in that
 * order, until finish.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.HitBox;
import util2.ObjectList;

public class PirateSkillEffect extends SkillActor {
	/**
	 * Snapshot of the targets taken in trigger; emptied during the damage pass.
	 */
	private ObjectList targets6 = new ObjectList();
	/**
	 * Explosion clock, separate from stateTime; it advances only after the damage pass has run.
	 */
	public float elapsed = 0.0f;
	boolean delayed = false;
	public Animation<TextureRegion> explosionFrames;

	public PirateSkillEffect() {
		TextureRegion[] aframes = new TextureRegion[8];
		TextureAtlas aatlas = AssetLoader.assets
				.get("image/effect/pirateSkill0.atlas", TextureAtlas.class);
		int i = 0;
		while (i < aframes.length) {
			aframes[i] = aatlas.I(Integer.toString(i + 1));
			if (i == 0) {
				this.setBounds(0.0f, 0.0f, aframes[i].c(), aframes[i].b());
			}
			++i;
		}
		// Eight frames at 0.06 s give a 0.48 s strike before damage lands.
		this.anim = new Animation<TextureRegion>(0.06f, aframes);

		TextureRegion[] es = new TextureRegion[8];
		TextureAtlas eatlas = AssetLoader.assets
				.get("image/effect/bomSkill.atlas", TextureAtlas.class);
		for (int j = 0; j < es.length; ++j) {
			es[j] = eatlas.O("explosion_4", j);
		}
		// Eight frames at 0.055 s make the explosion last 0.44 s.
		this.explosionFrames = new Animation<TextureRegion>(0.055f, es);

		hitbox = new HitBox();
		hitbox.set(0, 0, 80, 80);
	}

	public void trigger(Hero hero, ObjectList<Enemy2> targets, int skillLevel) {
		super.start(hero, targets, null);

		targets6.clear();
		for (int i = 0; i < targets.size; ++i) {
			targets6.add(targets.get(i));
		}

		HitBox heroHB = hero.hitbox;
		// Facing right, the actor starts at the hero's horizontal center; facing left, it starts
		// 105 left of the hero's left edge. Either way the 80 by 80 hit box sits 20 in from the
		// actor's corner.
		if (hero.facingRight) {
			this.setPosition(heroHB.getX() + heroHB.getWidth() / 2f, heroHB.getY() - 30f);
			hitbox.setPosition(getX() + 20, getY() + 20);
		} else {
			this.setPosition(heroHB.getX() - 105, heroHB.getY() - 30f);
			hitbox.setPosition(getX() + 20, getY() + 20);
		}

		triggered = false;
		elapsed = 0.0f;
		delayed = false;
		// Any skillLevel of 1 or more arms the delay; frameDuration is reused as the delay timer
		// and restarts at 0.
		if (skillLevel >= 1) {
			delayed = true;
			frameDuration = 0;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// higher skill levels wait a moment before the animation starts
		if (delayed) {
			if (!UiHelper.isPause) {
				// The delay timer only advances while isPause is false, so otherwise a
				// delayed effect stays hidden here.
				frameDuration += Time.DeltaTimer.getDeltaTime();
			}
			// Nothing is drawn until the timer passes 0.8 s.
			if (frameDuration <= 0.8f) {
				return;
			}
		}

		if (!anim.isAnimationFinished(stateTime)) {
			if (!UiHelper.isIdle) {
				TextureRegion frame = this.anim.getKeyFrame(stateTime);
				batch.draw(frame, this.getX(), this.getY());
			}
		} else {
			if (!triggered) {
				triggered = true;

				// Runs once, on the first frame after the strike animation ends. Walking backwards
				// lets removeIndex drop each entry without shifting the ones not yet visited.
				// Every entry is removed whether hit or not, so no enemy is damaged twice.
				for (int i = targets6.size; --i >= 0;) {
					Enemy2 e = (Enemy2)targets6.get(i);
					if (UiHelper.isTargetable(e) && hitbox.overlaps(e.getBounds())) {
						dealDamage(e);
					}
					targets6.removeIndex(i);
				}

				SoundManager.getInstance().playSoundNow("explosion2");
			} else {
				// The explosion clock only advances while isPause is false.
				if (!UiHelper.isPause) {
					elapsed += Time.DeltaTimer.getDeltaTime();
				}

				// The explosion is drawn 20 left of the actor; when it ends, the effect finishes.
				if (!explosionFrames.isAnimationFinished(elapsed)) {
					if (!UiHelper.isIdle) {
						TextureRegion exFrame = explosionFrames.getKeyFrame(elapsed);
						batch.draw(exFrame, this.getX() - 20, this.getY());
					}
				} else {
					finish();
				}
			}
		}
	}
}
