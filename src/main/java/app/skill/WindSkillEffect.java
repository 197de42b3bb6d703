/*
 * Spawns a wind burst beside the hero that damages enemies in a 240 by 140 box in one pass.
 * activate scales the damage, positions the box and actor by facing, and copies the target list.
 * draw flips the image for a left-facing caster and adds a second copy driven by elapsed once
 * anim.d(stateTime) reaches 3. It deals damage on the call where that value equals 4 and removes
 * the actor when anim.f(elapsed) returns true.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.hero.skill.Hero;
import util2.ObjectList;

public class WindSkillEffect extends SkillActor {
	
	// 히트박스의 적들 체크용.
	ObjectList hitTargets = new ObjectList();
	
	
	float elapsed = 0;
	
	
	public WindSkillEffect () {
		
		// Nine frames at 0.06 s give 0.54 s per run, and the actor's size is taken from the first
		// frame.
		super.frameDuration = 0.06f;
		
		TextureRegion[] frames = new TextureRegion[9];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/windSkill.atlas", TextureAtlas.class);

		for (int i = 0; i < 9; i++) {
			frames[i] = atlas.O("appear", i+1);
			if(i == 0) {
				setBounds(0, 0, 
					frames[i].c(), 
					frames[i].b()
					);
			}
		}

		anim = new Animation(frameDuration, frames);	
		hitArea.setSize(240, 140);	
			
	}
	
	
	// 설치되었을때.
	public void activate(Hero caster, ObjectList<Enemy> targets) {
		super.start(caster, targets, null);
		
		baseDamage = (baseDamage * caster.ranking)/100;
		
		elapsed = 0;
		
		if(caster.facingRight) {
			hitArea.setPosition(caster.getX() + (caster.getWidth()/2) +10, caster.getY()-20);
			setPosition(hitArea.x-10, hitArea.y+10);		
			
		} else {
			// Facing left, the box ends 20 units left of the caster's center (center - 260 + 240);
			// facing right, it starts 10 units right of it.
			hitArea.setPosition(caster.getX() + (caster.getWidth()/2) -260, caster.getY()-20);
			setPosition(hitArea.x+70, hitArea.y+10);			
			
		}
		
		
		// hitTargets 비우기
		int size = hitTargets.size;
		for(int i=size-1; i>=0; i--) {
			hitTargets.removeIndex(i);
		}
		
		// 히트 대상 추출.
		size = targets.size;
		for(int i=0; i<size; i++) {
			hitTargets.add(targets.get(i));
		}
		
		
		facingRight = caster.facingRight;
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		
		super.draw(batch, parentAlpha);
		
		
		if(finished) return;

		// Ending is checked against elapsed, which only starts growing after anim.d(stateTime)
		// reaches 3, not against stateTime.
		if(anim.f(elapsed)) {
			finished = true;
			this.remove();
			return;
		}
		
		
		if(UiHelper.isIdle == false) {
		
		TextureRegion keyframe = anim.b(stateTime);
		
		// Facing left, the width is negated and x is shifted by 190; the second copy below does
		// the same with shifts of 80 and 110.
		batch.E(keyframe,
				facingRight ? this.getX() : this.getX()+190,this.getY(),
				facingRight ? getWidth() : -getWidth(), getHeight()
				);
		}	
		
		
		int frameCount = anim.d(stateTime);
		
		

		if(frameCount >= 3) {
			
			// elapsed only advances while isPause is false, so the effect cannot finish while
			// that flag is set.
			if(UiHelper.isPause==false)
				elapsed += Time.DeltaTimer.getDelta();
			
			if(UiHelper.isIdle == false) {
			TextureRegion keyframe = anim.b(elapsed);
			
				batch.E(keyframe,
						(facingRight ? this.getX() +80 : this.getX()+110),this.getY(),
						facingRight ? getWidth() : -getWidth(), getHeight()
						);
			}
		}
		
		if(frameCount == 4 ) {
		// triggered limits the pass to one call even if frameCount stays 4 over several frames,
		// and each copied entry is removed after its test, hit or not.
		if(triggered == false) {
				triggered = true;
			
			
			int size = hitTargets.size;
			for(int i=size-1; i>=0; i--) {
				Enemy enemy = (Enemy)hitTargets.get(i);
				
				if(UiHelper.isTargetable(enemy)) {
					if(this.hitArea.overlaps(enemy.getHitBox()) ) {
						
						dealDamage(enemy);
					}
				}
				hitTargets.removeIndex(i);
			}
		}
		}
		
	}
	
	
}
