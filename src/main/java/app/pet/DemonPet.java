/*
 * A pet that plays walk, idle and cast animations from its own atlases. Partway through each cast
 * it launches a pooled Pet4SkillEffect at movePoint. initHero builds the animations, and
 * loadEffects reads skill values and registers the effect pool that onAttackEnd draws from. The
 * hit box, power effect and health bar use offsets that change with facing, and the effect and bar
 * are placed from the hit box. setDestination switches to walking and chooses facing from the hit
 * box center.
 */
package app.pet;

import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import game.hero.skill.Hero;

import audio.SoundManager;

import app.core.AssetLoader;
import app.core.UiHelper;

import pet.skill.Pet4SkillEffect;

import data.QueryResult;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class DemonPet extends Hero {
	ObjectList<Hero> spawner;
	
	public DemonPet( ObjectList<Hero> heroInSceneList ) {
		element = 'P';
		spawner = heroInSceneList;
	}
	
	@Override
	public void drawAttacking(Batch batch, float delta) {
		// Every attack draw resets attackTime and marks the pet as attacking, then lets
		// updateAttack decide whether to fire or finish before the frame is drawn.
		attackTime = 0;
		attacking = true;
		updateAttack( batch, delta);
	    // Facing left, the width is negated and x starts at getX()+185, so the mirrored frame ends
	    // at a fixed 185-pixel offset rather than at the actor's width.
	    if( !UiHelper.isIdle )
			batch.draw( 
				attackAnim.getKeyFrame(stateTime, true), 
				facingRight ? getX() : getX() + 185, 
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
				facingRight ? getX() : getX() + 185,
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
				facingRight ? getX() : getX() + 185, 
				getY(), 
				facingRight ? getWidth() : -getWidth(), 
				getHeight()
			); //x, y, width, height
	}
	
	@Override
	public void updateAttack(Batch batch, float delta) {
	    // Once the animation has finished the pet returns to idle. Before that, the spell fires
	    // the first time the key frame index reaches hitFrame. With hitFrame 5 and 10 frames, that
	    // is the sixth frame, at stateTime 5 × attackFrameDuration. attackFired stops the later
	    // frames from firing again.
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
		TextureRegion frames[] = new TextureRegion [12];
		TextureAtlas idleFrameSrc = AssetLoader.assets.get(
			"image/pet/" + heroName + "/walk.atlas", TextureAtlas.class
		);
		for( i=0; i < 12; i++ ) {
			frames[i] = idleFrameSrc.findRegion("__demon_walk_flames", i);
		}
		walkAnim = new Animation<TextureRegion>(walkFrameDuration, frames);
	
		TextureRegion attackFrames[] = new TextureRegion [10];
		TextureAtlas attackFrameSrc = AssetLoader.assets.get( 
			"image/pet/" + heroName + "/attack.atlas", TextureAtlas.class
		);
		for( i=0; i < 10; i++ ) {
			attackFrames[i] = attackFrameSrc.findRegion("__demon_fire_fireball_action_flames", i);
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
		// hitFrame is the attack frame index that updateAttack checks. ranking comes from the
		// skill1 level's data, and tier and extraRange from the skill2 level's data and data2.
		hitFrame = 5;
		ranking = skillTable.get("skill1").get("level").get(skill1Id).getInt("data");
		DataNode tempNode = skillTable.get("skill2").get("level").get(skill2Id);
		tier = tempNode.getInt("data");
		extraRange = tempNode.getFloat("data2");
		// The textValues entry serves as a one-time flag, so only the first pet of this kind to
		// load effects registers the Pet4SkillEffect pool.
		if (( UiHelper.textValues.get("Pet4Skill") ) == null) {
			Pools.set(
				Pet4SkillEffect.class,
				new ObjectPool<Pet4SkillEffect>(1, 6) {
					@Override
					protected Pet4SkillEffect newObject() {
						UiHelper.log("Pet4Skill newObject");
						return new Pet4SkillEffect();
					}
				}
			);
			UiHelper.textValues.put("Pet4Skill", "Pet4Skill");
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		updateRanged(batch);
	}
	
	// only the left half of the actor reacts to touches
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (!touchable) return null;
		// The bounds are half-open: with getX() 100 and width 200, x values from 100 up to but not
		// including 200 hit.
		return x < getX() || x >= getX() + getWidth() / 2
				|| y < getY() || y >= getY() + getHeight() ? null : this;
	}
	
	@Override
	public void updateHitBoxPosition() {
		// Facing left puts the hit box 15 pixels further left, at 55 instead of 40 from the
		// center; both facings sit 50 above getY().
		if( facingRight )
			hitbox.setPosition( getX() + getWidth() / 2 - 40, getY() + 50 );
		else
			hitbox.setPosition( getX() + getWidth() / 2 - 55, getY() + 50 );
	}
	
	@Override
	public void drawEffect( Batch batch, float dt ) {
		// The effect is placed from the hit box, so it follows the last updateHitBoxPosition.
		// Facing left moves it 5 pixels further left.
		if( facingRight ) {
			if( !UiHelper.isIdle ) {
				batch.draw( 
					powerEffect.getKeyFrame(effectTime, true), 
					hitbox.x - 15, hitbox.y - 40 
				);
			}
		} else {
			if( !UiHelper.isIdle ) {
				batch.draw( 
					powerEffect.getKeyFrame(effectTime, true), 
					hitbox.x - 20, hitbox.y - 40 
				);
			}
		}
	}
	@Override
	public void positionHealthBar() {
		// The bar sits 45 above the hit box top, 20 left of its center when facing right and 35
		// when facing left.
		if( facingRight )
			healthBar.setPosition( 
				hitbox.x + hitbox.width / 2 - 20,
				hitbox.y + hitbox.height + 45 
			);
		else
			healthBar.setPosition( 
				hitbox.x + hitbox.width / 2 - 35,
				hitbox.y + hitbox.height + 45 
			);	
	}
	
	@Override
	public void onAttackEnd() {
		// The spell is added to the main group and the scene actor list only when each exists.
		Pet4SkillEffect spell = Pools.obtain(Pet4SkillEffect.class);
		spell.launch( this, targets, movePoint );
		
		if( UiHelper.mainGroup != null) {
			UiHelper.mainGroup.addActor(spell);
		}

		if( UiHelper.sceneActors != null ) {
			UiHelper.sceneActors.add( spell );
		}
		
		SoundManager.getInstance().playSoundNow("launch1");
	}
	
	@Override
	public void setDestination( float x, float y ) {
		// Facing compares the hit box center with destination.x, and a tie faces left: a center of
		// 320 with a destination of 320 gives facingRight false.
		super.setDestination(x, y);
		atBoundary = true;
		attacking = false;
		target = null;
		stance = 'W';
		if( (hitbox.x + hitbox.width / 2) < destination.x ) {
			facingRight = true;
		} else {
			facingRight = false;
		}
	}
}
