/*
 * A flying pet that launches a pooled FireBallSkillEffect at movePoint partway through a snapping
 * attack. Its attack frames are cut from one fixed sprite sheet split into a 4×3 grid. Idle frames
 * come from loadIdleAnimation and are also shown while walking. loadEffects reads skill values and
 * registers the pool once, and setDestination switches to walking and picks facing from the
 * actor's center.
 */
package app.pet;

import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import game.hero.skill.Hero;

import audio.SoundManager;

import app.core.AssetLoader;
import app.core.UiHelper;

import pet.skill.FireBallSkillEffect;

import data.QueryResult;

import graphics.Texture;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FlyingSnapperPet extends Hero {
	ObjectList<Hero> spawner;
	
	public FlyingSnapperPet( ObjectList<Hero> heroInSceneList ) {
		element = 'P';
		spawner = heroInSceneList;
	}
	
	@Override
	public void drawAttacking(Batch batch, float delta) {
		attackTime = 0;
		attacking = true;
		updateAttack( batch, delta );
	    // When mirrored, x shifts by the actor's own width, so the flipped frame covers the same
	    // box as the unflipped one.
	    if( !UiHelper.isIdle )
			batch.draw( 
				attackAnim.getKeyFrame(stateTime, true), 
				facingRight ? getX() : getX() + getWidth(), 
				getY(), getOriginX(), getOriginY(), 
				facingRight ? getWidth() : -getWidth(), getHeight(), 
				getScaleX(), getScaleY(), getRotation()
			);
	}	
	@Override
	public void drawIdle(Batch batch, float delta) {
		super.drawIdle(batch, delta);
	}
	
	@Override
	public void drawWalk( Batch batch, float delta) {
		// The hit box is refreshed on each walk draw so it tracks movement. Walking shows the idle
		// animation because initHero here builds no walk animation.
		updateHitBoxPosition();
		if( !UiHelper.isIdle ) {
			batch.draw( 
				idleAnim.getKeyFrame(stateTime, true),
				facingRight ? getX() : getX() + getWidth(), getY(), 
				facingRight ? getWidth() : -getWidth(), getHeight()
			); //x, y, width, height
		}
	}
	
	@Override
	public void initHero( float x, float y, String heroName, ObjectList al ) {
		targets = al;
		loadIdleAnimation(x, y, heroName);
		
		TextureRegion attackFrames[] = new TextureRegion [12];
	
		// The sheet path is fixed and does not use heroName, so every instance gets these same
		// attack frames.
		Texture attackFrameSrc = 
			AssetLoader.assets.get("image/pet/pet1/flying_monster_2_red_flying_snapping.png", Texture.class);
			
		// sprite sheet: 4 columns, 3 rows
		TextureRegion[][] tmpFrames2 = TextureRegion.split( 
			attackFrameSrc, 
			attackFrameSrc.getWidth() / 4, 
			attackFrameSrc.getHeight() / 3
		);
			
		// Rows are read bottom to top (row 2, then 1, then 0), each from left to right, so
		// attackFrames[4] is the middle row's first cell.
		attackFrames[0] = tmpFrames2[2][0];
		attackFrames[1] = tmpFrames2[2][1];
		attackFrames[2] = tmpFrames2[2][2];
		attackFrames[3] = tmpFrames2[2][3];
		
		attackFrames[4] = tmpFrames2[1][0];
		attackFrames[5] = tmpFrames2[1][1];
		attackFrames[6] = tmpFrames2[1][2];
		attackFrames[7] = tmpFrames2[1][3];
		
		attackFrames[8] = tmpFrames2[0][0];
		attackFrames[9] = tmpFrames2[0][1];
		attackFrames[10] = tmpFrames2[0][2];
		attackFrames[11] = tmpFrames2[0][3];
		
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
		// With hitFrame 5 and 12 attack frames, the fireball leaves on the sixth frame.
		hitFrame = 5;
		ranking = skillTable.get("skill1").get("level").get(skill1Id).getInt("data");
		tier = skillTable.get("skill2").get("level").get(skill2Id).getInt("data");
		// The textValues entry is a one-time flag, so only the first pet of this kind registers
		// the FireBallSkillEffect pool.
		if (( UiHelper.textValues.get("FireBallSkill") ) == null) {
			Pools.set(
				FireBallSkillEffect.class,
				new ObjectPool<FireBallSkillEffect>(1, 6) {
					@Override
					protected FireBallSkillEffect newObject() {
						UiHelper.log("FireBallSkill newObject");
						return new FireBallSkillEffect();
					}
				}
			);
			UiHelper.textValues.put("FireBallSkill", "FireBallSkill");
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		updateRanged(batch);
	}
	
	@Override
	public void updateHitBoxPosition() {
		// The hit box sits 10 left of the actor's center when facing right and 20 left when facing
		// left, 30 above getY().
		if (facingRight) {
			float x = getX() + getWidth() / 2 - 10;
			hitbox.setPosition(x, getY() + 30);
		} else {
			float x = getX() + getWidth() / 2 - 20;
			hitbox.setPosition(x, getY() + 30);
		}
	}
	
	@Override
	public void drawEffect( Batch batch, float dt ) {
		// Both facings draw the power effect 22 pixels right of getX(), level with getY().
		if( facingRight ) {
			if( !UiHelper.isIdle ) {
				batch.draw( powerEffect.getKeyFrame(effectTime, true),  getX() + 22 , getY() );
			}
		} else {
			if( !UiHelper.isIdle ) {
				batch.draw( powerEffect.getKeyFrame(effectTime, true), getX() + 22 , getY() );
			}
		}
	}
	
	@Override
	public void positionHealthBar() {
		// The bar sits 15 above the hit box top, 30 left of its center when facing right and 25
		// when facing left.
		if( facingRight )
			healthBar.setPosition( 
				hitbox.x + hitbox.width / 2 - 30,
				hitbox.y + hitbox.height + 15 
			);
		else
			healthBar.setPosition( 
				hitbox.x + hitbox.width / 2 - 25,
				hitbox.y + hitbox.height + 15 
			);	
	}
	
	@Override
	public void onAttackEnd() {
		FireBallSkillEffect spell = Pools.obtain(FireBallSkillEffect.class);
		// movePoint is passed as it is and is not reset afterwards, so the next attack reuses it
		// unless it is changed.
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
