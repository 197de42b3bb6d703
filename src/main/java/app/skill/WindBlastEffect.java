/*
 * Sends a wind blast sliding sideways from the hero in the direction it faces; each enemy it
 * passes through takes damage at most once per activation. activate scales the damage and places
 * the actor. Each draw call redraws the blast and adds two more layers once anim.d(stateTime)
 * reaches 3. Unless isPause is set, it then moves 6 units and checks the full target list against
 * the hit area.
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

public class WindBlastEffect extends  SkillActor {
	
	// 히트박스의 적들 체크용.
	ObjectList hitTargets = new ObjectList();
	
	/**
	 * Seven frames at 0.085 s, drawn over the main nine-frame animation.
	 */
	public Animation<TextureRegion> lateAnimation;
	
	
	/**
	 * Summed frame delta since anim.d(stateTime) first reached 3, counted only while unpaused; it
	 * drives a delayed second copy of the main animation.
	 */
	float elapsed = 0;
	
	public WindBlastEffect () {
		
		
		TextureRegion[] frames = new TextureRegion[9];	
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/windSkill.atlas", TextureAtlas.class);

		for (int i = 0; i < 9; i++) {
			frames[i] = atlas.O("appear1", i+1);
		}

		anim = new Animation(0.075f, frames);	
		
		frames = new TextureRegion[7];
		
		for (int i = 0; i < 7; i++) {
			frames[i] = atlas.O("appear2", i+1);
		}

		lateAnimation = new Animation(0.085f, frames);	
		
		hitArea.setSize(160, 120);	
			
	}
	
	
	// 설치되었을때.
	public void activate(Hero caster, ObjectList<Enemy> targets) {
		super.start(caster, targets, null);
		
		baseDamage = (baseDamage * caster.ranking)/100;
		
		this.facingRight = caster.facingRight;
		
		elapsed = 0;
		
		if(caster.facingRight) {
			hitArea.setPosition(caster.getX() + (caster.getWidth()/2) +10, caster.getY()-20);
			setPosition(hitArea.x-10, hitArea.y+10);		
			
		} else {
			// This is only a starting point: draw resets the hit area to 40 left of and 10 below
			// the actor on every call.
			hitArea.setPosition(caster.getX() + (caster.getWidth()/2) -175-5, caster.getY()-20);
			setPosition(hitArea.x+70, hitArea.y+10);			
			
		}
		
		// hitTargets 비우기
		hitTargets.clear();
		
		
	}
	

	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		super.draw(batch, parentAlpha);
		
		if(finished) return;
		
		hitArea.setPosition(this.getX()-40,this.getY()-10);
		
		if(UiHelper.isIdle == false) {
			TextureRegion keyframe = anim.c(stateTime, true);
			batch.F(keyframe, getX()-80, getY());
		}
		
		int frameCount = anim.d(stateTime);
		
		
		if(frameCount >= 3 ) {
			
			
			
			if(UiHelper.isPause==false)
				elapsed += Time.DeltaTimer.getDelta();
			if(UiHelper.isIdle == false){
				TextureRegion keyframe = anim.c(elapsed, true);
				batch.F(keyframe, getX()-80,getY());
			}
			if(UiHelper.isIdle == false){
				TextureRegion keyframe = lateAnimation.c(stateTime, true);
				batch.F(keyframe, getX()-70, getY()-10);
			}
		}
		
		
		// With isPause set, the blast neither moves nor deals damage.
		if(UiHelper.isPause) return;
		
		if(this.facingRight) {
			setX(getX()+6);
		}
		else {
			setX(getX()-6);
		}
		
		
		
		
		for(int i=0; i<targets.size; i++) {
			Enemy enemy = (Enemy)targets.get(i);
			
			if(UiHelper.isTargetable(enemy)) {
				if(this.hitArea.overlaps(enemy.getHitBox()) ) {
					// An enemy is damaged only on its first overlap. The blast does not stop on a
					// hit, so several enemies can be struck as it travels.
					if(hitTargets.contains(enemy, true) == false) {
						hitTargets.add(enemy);
						
						dealDamage(enemy);
						
					}
				}
			}
		}
		
		
		
		
		removeIfOffScreen(getX(), getY());
		
	}
	
	
}
