/*
 * Places a lightning strike beside the hero on the side it faces and damages enemies in a fixed
 * 230 by 80 box, in a single pass. activate scales the damage, positions the box and the actor,
 * and copies the current target list into hitTargets. draw removes the actor when
 * anim.f(stateTime) returns true, and runs the damage pass once anim.d(stateTime) reaches 2.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.hero.skill.Hero;
import util2.ObjectList;

public class LightningStrikeEffect extends SkillActor {
	
	// 히트박스의 적들 체크용.
	ObjectList hitTargets = new ObjectList();
	
	
	public LightningStrikeEffect () {
		TextureRegion[] frames = new TextureRegion[5];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/weapon01Effect.atlas", TextureAtlas.class);

		for (int i = 0; i < 5; i++) {
			frames[i] = atlas.O("ef_13", i);
		}

		anim = new Animation(0.1f, frames);	
		hitArea.setSize(230, 80);	
			
	}
	
	
	// 설치되었을때.
	public void activate(Hero caster, ObjectList<Enemy> targets, boolean twiceAttack, int increaseDamage) {
		super.start(caster, targets, null);
		
		// 추가타...
		if(twiceAttack) {
			// The bonus is added before the rank scaling: baseDamage 100 with increaseDamage 50
			// becomes 150, then ranking 120 makes it 180.
			baseDamage += (baseDamage * increaseDamage)/100;
		}
		
		baseDamage = (baseDamage * caster.ranking)/100;
		
		triggered = false;
		
		if(caster.facingRight) {
			hitArea.setPosition(caster.getX() + (caster.getWidth()/2), caster.getY());
			setPosition(hitArea.x-20, hitArea.y - 22);
			
			
		} else {
			// Facing left, the box spans from 280 to 50 units left of the caster's center; facing
			// right, it runs from the center to 230 units right of it.
			hitArea.setPosition(caster.getX() + (caster.getWidth()/2) -260-20, caster.getY());
			setPosition(hitArea.x+40, hitArea.y - 22);
			
		}
		
		
		// hitTargets 비우기
		int size = hitTargets.size;
		// Removing from the end empties the list without shifting entries still to visit. It then
		// receives a copy of the current enemies, so enemies added later are not checked.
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

		if(anim.f(stateTime)) {
			finished = true;
			this.remove();
			return;
		}
		
		
		if(UiHelper.isIdle == false) {
			TextureRegion keyframe = anim.b(stateTime);
			
			float vertices[];
			if (facingRight) {
				vertices = new float[]{
				this.getX()+80, this.getY()+35,
				this.getOriginX()+50, this.getOriginY()+20,
				70f, 50f,
				this.getScaleX()+4.5f, this.getScaleY(),
					
				this.getRotation()};
			} 
			else {
				// The left-facing set differs only in its x offset, its origin x and a negated
				// width.
				vertices = new float[]{
				this.getX()+120, this.getY()+35,
				this.getOriginX()-50, this.getOriginY()+20,
				-70f, 50f,
				this.getScaleX()+4.5f, this.getScaleY(),
					
				this.getRotation()};
			}
			
			
			batch.z(keyframe,
					vertices[0], vertices[1], vertices[2], vertices[3],
					vertices[4], vertices[5], vertices[6], vertices[7], vertices[8]
					);
			
		
		}
		
		
		if(anim.d(stateTime) >= 2 && triggered == false) {
			int size = hitTargets.size;
			// Each copied entry is tested and then removed, hit or not, so the list is empty after
			// the first pass and later calls do nothing here.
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
