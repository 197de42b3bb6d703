/*
 * Plays a one-shot 25-frame fetter animation at a chosen point and strikes enemies inside a 120 by
 * 120 area once, partway through. placeAt arms the effect; each draw call then advances it,
 * applies the single hit and calls finish when the animation ends.
 */
package pet.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import game.hero.skill.Hero;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import gfx.TextureImage;

import util2.ObjectList;

public class FetterSkillEffect extends SkillActor {
	public FetterSkillEffect() {
		frameDuration = 0.05f;
		TextureRegion[] frames = new TextureRegion[25];
		TextureImage fetterTexture = AssetLoader.assets.get("image/effect/pet/fetterSkill.png", TextureImage.class);
		// Cuts the sheet into a 5 by 5 grid, and the loop below copies it row by row into frames.
		TextureRegion[][] tmp = TextureRegion.split(fetterTexture, fetterTexture.getWidth() / 5, fetterTexture.getHeight() / 5);
		int index = 0;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) 
				frames[index++] = tmp[i][j];	
		}	
		anim = new Animation(frameDuration, frames);
		hitArea.setSize(120f, 120f);
	}

	public void placeAt(Hero caster, ObjectList<Enemy2> targets, float x, float y) {
		super.start(caster, targets, null);
		// Scales damage by the caster's ranking as a percentage, multiplying before dividing: 200
		// * 50 / 100 = 100.
		damage = (damage * caster.ranking / 100);
		finished = false;
		attacking = false;
		// The sprite is drawn 50 left of x and the hit area 40 left of it, both 50 below the given
		// y.
		y -= 50;
		setPosition(x - 50, y);
		hitArea.setPosition(x - 40, y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (UiHelper.isPause) return;
		if (finished)
			return;
		if (anim.isAnimationFinished(stateTime)) {
			finish();
			return ;
		}
		if (!UiHelper.isIdle)
		batch.draw(anim.getKeyFrame(stateTime), getX(), getY());
		if (attacking) return;
		// The hit lands from frame index 6 on, 0.3 s in at 0.05 s per frame, and attacking then
		// blocks any repeat.
		if (anim.getKeyFrameIndex(stateTime) >=6) {
			for (int n = targets.size; --n >= 0;) {
				Enemy2 target = targets.get(n);
				if (!UiHelper.isTargetable(target)) continue;
				if (hitArea.overlaps(target.getHitBox()))
					target.attackUnit(caster, target.monsterType);
			}
			attacking = true;
		}
	}
}
