/*
 * A laser strike placed at a given spot that waits out a start delay, plays its animation and
 * damages the enemies under its hit area in a single pass. launch copies the target list, scales
 * damage and sets the delay. draw then advances the delay clock, draws, strikes once
 * anim.d(stateTime) reaches 9, and removes the actor when anim.f(stateTime) is true. reset clears
 * finished so the same instance can be launched again, which is how ThrowingAxe reuses it through
 * Pools.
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
import game.audio.ScreenShake;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util2.ObjectList;

public class AxeKnightLazer extends SkillActor {

	/**
	 * Copy of the targets taken at launch. Entries are removed as they are checked, so no enemy is
	 * struck twice by one laser.
	 */
	ObjectList<Enemy2> hitTargets = new ObjectList<>();
	float elapsed = 0f;
	float startDelay = 0f;
	int level4 = 0;

	public AxeKnightLazer() {
		
		this.frameDuration = 0.055f;
		TextureRegion[] regions = new TextureRegion[23];
		TextureAtlas atlas = AssetLoader.assets.R("image/hero/axeKnight/axeKnight.atlas", TextureAtlas.class); 

		for (int i=0; i<23; i++) {
			regions[i] = atlas.O("lazer", i);
			if (i == 0) setBounds(0, 0, 224f,725f);
		}

		anim = new Animation<>(frameDuration, regions);

		// The hit area is only 100 by 100 inside the 224 by 725 sprite. launch moves it 70 right
		// and 40 up from the actor's corner.
		hitArea.set(0, 0, 100, 100);
		SoundManager.getInstance().playSoundQueued("explosion4", 2f);
	}

	public void launch(Hero caster, ObjectList<Enemy2> targets, float x, float y, int level4, int level5, float bonus) {
		super.start(caster, targets, null);

		this.level4 = level4;
		// Damage scales by the caster's tier as a percentage. For example, base 1000 with tier 150
		// gives 1000 * 150 / 100 = 1500.
		this.baseDamage = this.baseDamage * this.caster.tier / 100L;
		if (level5 > 0) this.damageBonus += level5;
		if (bonus > 0) this.critChance += bonus;

		setPosition(x, y);
		hitArea.setPosition(getX() + 70, getY() + 40);

		hitTargets.clear();
		for (int i = 0; i < targets.size; i++) hitTargets.add(targets.get(i));

		elapsed = 0;
		startDelay = 0;

		// chained lasers start one after another
		if (this.level4 > 0) startDelay = this.level4;

		// A level4 of 2 gives 2 * 0.15 = 0.3 seconds of waiting before the laser shows. A level4
		// of 0 starts it at once.
		startDelay *= 0.15f;


	}

	@Override
	public void draw(Batch batch, float delta) {
		super.draw(batch, delta);
		if (finished) return;

		// The delay clock only advances while isPause is false.
		if (!UiHelper.isPause) elapsed += Time.DeltaTimer.get();

		if (elapsed <= startDelay) {
			// Holding stateTime at 0 during the wait makes the animation begin from its start once
			// the delay has passed.
			stateTime = 0;
			return;
		}

		if (!UiHelper.isIdle) batch.E(anim.b(stateTime), (getX()), (getY() + 30f), getWidth(), getHeight());

		if (anim.d(stateTime) >= 9 && !triggered) {
			triggered = true;
			// Walking backwards lets removeIndex drop entries without skipping any. Every entry is
			// removed whether it was hit or not, so the list is empty afterwards.
			for (int i = hitTargets.size - 1; i >= 0; i--) {
	             Enemy2 e = hitTargets.get(i);
	             if (UiHelper.isTargetable(e) && hitArea.overlaps(e.getHitBox())) {
	            	 dealDamage(e);
	             }
	             hitTargets.removeIndex(i);	
			}
			ScreenShake.getInstance().startShake(9, 300, false);
		}

		if (anim.f(stateTime)) {
			finished = true;
			this.remove();
		}
	}

	@Override
	public boolean isComplete() {
		return finished;
	}

	@Override
	public void reset() {
		finished = false;

	}

}
