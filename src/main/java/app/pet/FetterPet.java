/*
 * A pet whose walk loop uses the "Idle Blinking" frames and whose attack uses 20 "Slashing"
 * frames. Partway through the attack it places a pooled FetterSkillEffect at movePoint and then
 * clears movePoint. loadEffects reads skill values and registers the effect pool once. The attack
 * draw uses its own fixed frame size and offsets. setDestination switches to walking and faces
 * toward the destination, judged from the actor's own center.
 */
package app.pet;

import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import game.hero.skill.Hero;

import audio.SoundManager;

import app.core.AssetLoader;
import app.core.UiHelper;

import pet.skill.FetterSkillEffect;

import data.QueryResult;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FetterPet extends Hero {
	ObjectList<Hero> spawner;
	
	public FetterPet( ObjectList<Hero> heroInSceneList ) {
		element = 'P';
		spawner = heroInSceneList;
	}
	
	@Override
	public void drawAttacking(Batch batch, float delta) {
		attackTime = 0;
		attacking = true;
		updateAttack( batch, delta );
		if( !UiHelper.isIdle ) {
			TextureRegion curFrame = attackAnim.getKeyFrame(stateTime, true);
			float tempX;
			float tempW;
			// Facing right, the frame spans getX()-14 to getX()+122. Facing left it starts at
			// getX()+108 with width -136, so the mirrored frame spans getX()-28 to getX()+108.
			// Both facings sit 3 pixels below getY().
			if ( facingRight) {
				tempX = getX();
				tempW = 136 - 122; // 14
			} else {
				tempX = getX() + 136;
				tempW = 28;
			}
			// attack frames are drawn at a fixed 136x150 size
			batch.draw( 
				curFrame, 
				tempX - tempW, getY() - 3, getOriginX(), getOriginY(), 
				facingRight ? 136 : -136, 150, 
				getScaleX(), getScaleY(), getRotation()
			);
		}
	}	
	
	@Override
	public void initHero( float x, float y, String heroName, ObjectList al ) {
		targets = al;
		loadIdleAnimation(x, y, heroName);
		
		int i;
		TextureRegion frames[] = new TextureRegion [32];
		TextureAtlas idleFrameSrc = AssetLoader.assets.get(
			"image/pet/" + heroName + "/walk.atlas", TextureAtlas.class
		);
		for( i=0; i < 32; i++ ) {
			frames[i] = idleFrameSrc.findRegion("Idle Blinking", i);
		}
		walkAnim = new Animation<TextureRegion>(walkFrameDuration, frames);
	
		TextureRegion attackFrames[] = new TextureRegion [20];
		TextureAtlas attackFrameSrc = AssetLoader.assets.get( 
			"image/pet/" + heroName + "/attack.atlas", TextureAtlas.class
		);
		for( i=0; i < 20; i++ ) {
			attackFrames[i] = attackFrameSrc.findRegion("Slashing", i);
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
		// With hitFrame 10 and 20 attack frames, the effect is placed on the eleventh frame,
		// halfway through. Only the data value of the skill2 level is read.
		hitFrame = 10;
		ranking = skillTable.get("skill1").get("level").get(skill1Id).getInt("data");
		tier = skillTable.get("skill2").get("level").get(skill2Id).getInt("data");
		// The textValues entry marks the FetterSkillEffect pool as registered, so later pets of
		// this kind reuse the pool instead of setting a new one.
		if (( UiHelper.textValues.get("FetterSkill") ) == null) {
			Pools.set(
					FetterSkillEffect.class,
				new ObjectPool<FetterSkillEffect>(1, 6) {
					@Override
					protected FetterSkillEffect newObject() {
						UiHelper.log("FetterSkill newObject");
						return new FetterSkillEffect();
					}
				}
			);
			UiHelper.textValues.put("FetterSkill", "FetterSkill");
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		updateRanged(batch);
	}
	
	@Override
	public void updateHitBoxPosition() {
		// The hit box sits 30 left of the actor's center when facing right and 10 left when facing
		// left, 35 above getY().
		if (facingRight) {
			float x = getX() + getWidth() / 2 - 30;
			hitbox.setPosition(x, getY() + 35);
		} else {
			float x = getX() + getWidth() / 2 - 10;
			hitbox.setPosition(x, getY() + 35);
		}
	}
	
	@Override
	public void drawEffect( Batch batch, float dt ) {
		// The power effect is anchored to the actor, not the hit box: 1 pixel in when facing
		// right, 28 when facing left, and 14 up.
		if( facingRight ) {
			if( !UiHelper.isIdle ) {
				batch.draw( powerEffect.getKeyFrame(effectTime, true), getX() + 1, getY() + 14 );
			}
		} else {
			if( !UiHelper.isIdle ) {
				batch.draw( powerEffect.getKeyFrame(effectTime, true), getX() + 28, getY() + 14 );
			}
		}
	}
	
	@Override
	public void positionHealthBar() {
		// Both facings place the bar 25 left of the hit box center and 30 above its top.
		if( facingRight )
			healthBar.setPosition( 
				hitbox.x + hitbox.width / 2 - 25,
				hitbox.y + hitbox.height + 30 
			);
		else
			healthBar.setPosition( 
				hitbox.x + hitbox.width / 2 - 25,
				hitbox.y + hitbox.height + 30
			);	
	}
	
	@Override
	public void onAttackEnd() { 
		// placeAt receives movePoint's coordinates as separate values.
		FetterSkillEffect spell = Pools.obtain(FetterSkillEffect.class);
	    spell.placeAt( this, targets, movePoint.x, movePoint.y );
		
		if( UiHelper.mainGroup != null) {
			UiHelper.mainGroup.addActor(spell);
		}

		if( UiHelper.sceneActors != null ) {
			UiHelper.sceneActors.add( spell );
		}

		// Resetting to (0,0) means the next attack has no stored point unless movePoint is set
		// again.
		movePoint.set(0, 0);
		
		SoundManager.getInstance().playSoundNow("launch8");
	}
	
	@Override
	public void setDestination( float x, float y ) {
		super.setDestination(x, y);
		atBoundary = true;
		attacking = false;
		target = null;
		stance = 'W';
		// A center equal to destination.x counts as facing left.
		if( (getX() + getWidth() / 2) < destination.x ) {
			facingRight = true;
		} else {
			facingRight = false;
		}
	}
}
