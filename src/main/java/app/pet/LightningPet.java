/*
 * A pet that, partway through its attack, launches a pooled LightningSkillEffect at a living
 * target's hit box center, or else at the stored movePoint. initHero builds the walk and attack
 * animations from numbered frame ranges of one region name. loadEffects reads skill values,
 * including starLevel, and registers the pool once. The draw methods mirror frames around a fixed
 * 100-pixel offset. setDestination clears the target, switches to walking and faces toward the
 * destination.
 */
package app.pet;

import util.HitBox;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import game.hero.skill.Hero;

import audio.SoundManager;

import app.core.AssetLoader;
import app.core.UiHelper;

import pet.skill.LightningSkillEffect;

import data.QueryResult;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class LightningPet extends Hero {
	ObjectList<Hero> spawner;
	
	public LightningPet( ObjectList<Hero> heroInSceneList ) {
		element = 'P';
		spawner = heroInSceneList;
	}
	
	@Override
	public void drawAttacking(Batch batch, float delta) {
		attackTime = 0;
		attacking = true;
		updateAttack( batch, delta );
	    // Facing left, the width is negated and x starts at getX()+100, so the mirrored frame ends
	    // at that fixed offset whatever the actor's width.
	    if( !UiHelper.isIdle )
			batch.draw( 
				attackAnim.getKeyFrame(stateTime, true), 
				facingRight ? getX() : getX() + 100, 
				getY(), getOriginX(), getOriginY(), 
				facingRight ? getWidth() : -getWidth(), getHeight(), 
				getScaleX(), getScaleY(), getRotation()
			);
	}	
	@Override
	public void drawIdle(Batch batch, float delta) {
		if( !UiHelper.isIdle )
			batch.draw( 
				idleAnim.getKeyFrame(stateTime, true),
				facingRight ? getX() : getX() + 100,
				getY(), 
				facingRight ? getWidth() : -getWidth(), 
				getHeight()
			); //x, y, width, height
	}
	
	@Override
	public void drawWalk( Batch batch, float delta) {
		if( !UiHelper.isIdle )
			batch.draw( 
				walkAnim.getKeyFrame(stateTime, true),
				facingRight ? getX() : getX() + 100, 
				getY(), 
				facingRight ? getWidth() : -getWidth(), 
				getHeight()
			); //x, y, width, height
	}
	
	@Override
	public void updateAttack(Batch batch, float delta) {
	    // After the animation finishes the pet returns to idle. Before that, the first frame index
	    // at or past hitFrame fires once. With hitFrame 5 and 7 frames, that is the sixth frame,
	    // and attackFired blocks any repeat.
	    if ( attackAnim.isAnimationFinished(stateTime) ) {
	    	resetToIdle();
	    } else if (attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !attackFired) {
	    	attackFired = true;
	    	onAttackEnd();
	    }
	}
	
	@Override
	public void initHero( float x, float y, String heroName, ObjectList al ) {
		targets = al;
		loadIdleAnimation(x, y, heroName);
		int i;
		TextureRegion frames[] = new TextureRegion [7];
		TextureAtlas idleFrameSrc = AssetLoader.assets.get(
			"image/pet/" + heroName + "/walk.atlas", TextureAtlas.class
		);
		for( i=0; i < 7; i++ ) {
			// The walk frames are regions numbered 10 to 16, and the attack frames below are
			// numbers 28 to 34 of the same name in attack2.atlas.
			frames[i] = idleFrameSrc.findRegion("X-SMALL_01", i+10);
		}
		walkAnim = new Animation<TextureRegion>(walkFrameDuration, frames);
	
		TextureRegion attackFrames[] = new TextureRegion [7];
		TextureAtlas attackFrameSrc = AssetLoader.assets.get( 
			"image/pet/" + heroName + "/attack2.atlas", TextureAtlas.class
		);
		for( i=0; i < 7; i++ ) {
			attackFrames[i] = attackFrameSrc.findRegion("X-SMALL_01", i+28);
		}	
		attackAnim = new Animation<TextureRegion>(
			attackFrameDuration, attackFrames
		);
	}
	
	@Override
	public void loadStatsFromRecord( String heroName, QueryResult rs ) {
		super.loadStatsFromRecord(heroName, rs);
	}
	
	@Override
	public void loadEffects() {
		super.loadEffects();
		hitFrame = 5;
		ranking = skillTable.get("skill1").get("level").get(skill1Id).getInt("data");
		DataNode tempNode = skillTable.get("skill2").get("level").get(skill2Id);
		tier = tempNode.getInt("data");
		// tier and starLevel come from the skill2 level node's data and data2.
		starLevel = tempNode.getInt("data2");
		// The textValues entry is a one-time flag, so only the first pet of this kind registers
		// the LightningSkillEffect pool.
		if (( UiHelper.textValues.get("LightningSkill") ) == null) {
			Pools.set(
				LightningSkillEffect.class,
				new ObjectPool<LightningSkillEffect>(1, 6) {
					@Override
					protected LightningSkillEffect newObject() {
						UiHelper.log("LightningSkill newObject");
						return new LightningSkillEffect();
					}
				}
			);
			UiHelper.textValues.put("LightningSkill", "LightningSkill");
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		updateRanged(batch);
	}
	
	@Override
	public void updateHitBoxPosition() {
		// The hit box sits 50 left of the actor's center when facing right and 70 left when facing
		// left, 15 above getY().
		if( facingRight )
			hitbox.setPosition( getX() + getWidth() / 2 - 50, getY() + 15 );
		else
			hitbox.setPosition( getX() + getWidth() / 2 - 70, getY() + 15 );
	}
	
	@Override
	public void drawEffect( Batch batch, float dt ) {
		if( facingRight ) {
			if( !UiHelper.isIdle ) {
				batch.draw( powerEffect.getKeyFrame(effectTime, true),  getX() + 12 , getY() - 1 );
			}
		} else {
			if( !UiHelper.isIdle ) {
				batch.draw( powerEffect.getKeyFrame(effectTime, true), getX() + 12 , getY() - 1 );
			}
		}
	}
	@Override
	public void onAttackEnd() {
		// aim at the center of a living target
		if( target != null && !target.dead ) {
			// For example, a hit box at (400,100) sized 60×80 gives movePoint (430,140). Without a
			// living target, the stored movePoint is kept.
			HitBox hb = target.getHitBox();
			movePoint.set( 
				hb.getX() + hb.getWidth() / 2, 
				hb.getY() + hb.getHeight() / 2
			);
		}
		// A point with either coordinate at 0 or below counts as unset, and nothing launches.
		if( movePoint.x > 0 && movePoint.y > 0 ) {
			LightningSkillEffect spell = Pools.obtain(LightningSkillEffect.class);
			spell.launch( this, targets, movePoint );
			
			if( UiHelper.mainGroup != null) {
				UiHelper.mainGroup.addActor(spell);
			}
	
			if( UiHelper.sceneActors != null ) {
				UiHelper.sceneActors.add( spell );
			}
	
			// Resetting to (0,0) after a launch stops the same point from firing again on a later
			// attack.
			movePoint.set(0, 0);
			
			SoundManager.getInstance().playSoundNow("launch1");
		}
	}
	
	@Override
	public void resetToIdle() {
		super.resetToIdle();
	}
	
	@Override
	public void setDestination( float x, float y ) {
		super.setDestination(x, y);
		atBoundary = true;
		attacking = false;
		// With target cleared, onAttackEnd falls back to movePoint unless target is set again.
		target = null;
		stance = 'W';
		if( (getX() + getWidth() / 2) < destination.x ) {
			facingRight = true;
		} else {
			facingRight = false;
		}
	}
}
