/*
 * Drives one boss enemy: configure loads its animations, hit shapes, health bar and status bar,
 * and must run before the first draw. Each draw call advances a timed status bar that, when full,
 * either grants a five-second damage buff (tag "power") or heals the boss. It then renders and
 * advances a character state machine: 'W' moves or walks, 'I' waits out the attack timer, 'A'
 * plays an attack and fires launchProjectile, and 'D' plays the death frames before removing the
 * actor. moveTowardTarget and launchProjectile share the attack counters and the pending state
 * with draw, which decides when each is called.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.PowerUpEffect;
import app.effect2.HealNumberEffect;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

/**
 * Grade 'E' bosses draw mirrored by facing and chase each frame, while other grades walk toward
 * random points and only show damage as floating text.
 */
public class BossMonster3 extends Enemy2 {
		/**
		 * Loaded only for goblin1; while it is null the attack side never leaves '1'.
		 */
		private Animation<TextureRegion> attack2Animation;
		
	// ===== 재사용용 임시 객체 (GC 방지) =====
		private Vec2 currentPos = new Vec2();
		private Vec2 velocity   = new Vec2();
		private Vec2 step       = new Vec2();
		private Vec2 toTarget   = new Vec2();
	    /**
	     * Current walk destination, built from targetX and targetY each time moveTowardTarget
	     * starts a new leg.
	     */
	    private Vec2 target5= new Vec2();
	    private String bossName = "";
	    private float targetX = 0f;
	    private float targetY = 0f;
	    private boolean isMoving = false;
	    /**
	     * 'M' makes the next leg end at x 187 and switch to 'I' on arrival; 'W' is a normal random
	     * leg.
	     */
	    private char pendingState ='W';
	    /**
	     * Seconds elapsed must reach before the status bar starts filling; configure sets a first
	     * value and each new bar rolls the next one.
	     */
	    private float attackDelay = 0;

	    /**
	     * '1' plays deathFrames as the attack and '2' plays attack2Animation.
	     */
	    private char            attackSide = '1';
	    /**
	     * While true, launchProjectile adds half again to the damage; buffTimer ends it after 5
	     * seconds.
	     */
	    private boolean buffActive   = false;
	    private float   buffTimer    = 0f;
	    /**
	     * Registers pools for both effect types, each created with (1, 5), so draw can obtain them
	     * through Pools.obtain.
	     */
	    public BossMonster3() {

	        Pools.set(PowerUpEffect.class, new ObjectPool<PowerUpEffect>(1,5) {
	            @Override
	            protected PowerUpEffect newObject() {
	            	UiHelper.log("GoblinSkill01 newObject()!!");
	             return   new PowerUpEffect();
	            }
	        });
	        
	    	Pools.set(HealNumberEffect.class, new ObjectPool<HealNumberEffect>(1, 5) {
	            @Override protected HealNumberEffect newObject() {
	            	UiHelper.log("HealActor newObject()!!");
	                return new HealNumberEffect();
	            }
	        });

	    }

	    /**
	     * Moves the shared hitbox to the same 40 by 10 inset that initBounds uses before returning
	     * it.
	     */
	    @Override
	    public HitBox getHitBox() {
	    	 hitbox.setPosition(getX()+40, getY()+10);
	        return hitbox;
	    }

	    @Override
	    public void draw(Batch batch, float parentAlpha) {
	    	
	        super.draw(batch, parentAlpha);
	        
	        // The status cycle runs only while canAct() is true, so elapsed, statusTimer and
	        // buffTimer all pause otherwise.
	        if(canAct()) {
		        elapsed+=deltaTime;
		      
	            if ( elapsed>= attackDelay &&  !statusActive) {
		    	        statusActive = true;
		    	        // The delay for the following cycle is rolled now, at the start of this
		    	        // one, and is longer than the first delay configure gave.
		    	        if(grade=='E')
		    	        attackDelay = MathUtil.randomInt(7, 9);  
		    	        else
		    	        	attackDelay = MathUtil.randomInt(8, 11);
		                // The bar is added to mainGroup only when it is not already on a stage.
		                if(statusIcon.getStage() == null && UiHelper.mainGroup != null) {
		                	UiHelper.mainGroup.addActor(statusIcon); 
		                }
		                // A zero animate duration makes the reset to 0 jump at once; 0.1 then
		                // restores a smooth fill.
		                statusIcon.setAnimateDuration(0f);
		                statusIcon.setValue(0f);
		                statusIcon.setAnimateDuration(0.1f);
		                statusIcon.setVisible(true);
		                statusTimer=0f;
		            }
		           
		            // elapsed is held at 0 while the bar fills, so the next delay counts from the
		            // moment the bar completes.
		            if (statusActive && !dead) { 
		            	elapsed =  0 ;
		            	statusTimer+=deltaTime;
		            	statusIcon.setPosition(getX() + 25, getY() + getHeight() - 25);
		            	
		                statusIcon.setValue(statusTimer);
		                // The bar's range is 0 to 4 as built in configure, so a full bar takes 4
		                // seconds of statusTimer.
		                if(statusTimer>=statusIcon.getMaxValue()) {
		                	statusActive = false;
		                	statusIcon.setVisible(false);
		                	
		                    // Tag "power" grants the buff; any other tag heals instead.
		                    if(tag.equals("power")){
				                buffTimer  = 0;
				                buffActive = true;
		                        // The pooled effect is attached to this boss and added to both
		                        // mainGroup and sceneActors.
		                        PowerUpEffect sk= Pools.obtain(PowerUpEffect.class);
		                        sk.attachToCaster(this);
		                        UiHelper.mainGroup.addActor(sk);
		                        UiHelper.sceneActors.add(sk);
		                        SoundManager.getInstance().playSound("buff2");
		                   	
		                    	
		                    }else {
				                // The heal is 20% of max health, truncated by long division:
				                // maxHealth 1234 heals 246. Health is capped at maxHealth.
				                long healAmount = (maxHealth * 20) / 100;
		                        HealNumberEffect sk= Pools.obtain(HealNumberEffect.class);
		                        sk.showValue(this, healAmount);
		                        UiHelper.mainGroup.addActor(sk);	
		                        UiHelper.sceneActors.add(sk);
		                        SoundManager.getInstance().playSound("buff2");
		        	        	// Healing shows the health bar and restarts its timer, then sets
		        	        	// the bar as a percent.
		        	        	if(!healthBar.isVisible())healthBar.setVisible(true);
			        	        healthBarTimer=0; 
			        	        health += healAmount;
			        	        if (health > maxHealth) health = maxHealth;
			        	        long cur = health;
			        	        // For example health 617 of 1234 gives 50.0.
			        	        float percent = (float) cur  / maxHealth * 100f;
			                    healthBar.setValue(percent);
		                    	
		                    }
		                    

		                }

		            }
		        	// buffTimer is reset to 0 when the buff is granted, so it lasts 5 seconds of
		        	// active time.
		        	if (buffActive) {
		        		buffTimer +=deltaTime;
		        		if (buffTimer >= 5) {
		        			buffActive = false;
		        		}
		        	}
	        }
	        
		       // Grade 'E' chases in every state; other grades move only through moveTowardTarget
		       // while in 'W'.
		       if(grade == 'E')
		    	   chaseTarget();
	        switch (state) {
	            case 'W':

	            	if(grade !='E')
	            	moveTowardTarget(elapsed);
		        	
		                // For 'E', facing right moves the x origin to the right edge and draws
		                // with negative width, which mirrors the frame; idleFrames holds the
		                // "Walk" regions.
		                if(grade == 'E') {
		    	            batch.draw(idleFrames.getKeyFrame(animTime, true), 
		    	            		!facingRight ? getX() : getX() + getWidth(), 
		    					   	   //배치 그려지는 기준점X
		    					   	   getY(),    
		    					   	   //애니메이션 전체 넓이
		    					   	   !facingRight ? getWidth() : -getWidth(), 
		    					   	   //애니메이션 전체 높이
		    					   	   getHeight());
		                } else if(!UiHelper.isIdle) {
		    	            // When UiHelper.isIdle is true, non-'E' bosses skip drawing but still
		    	            // update state.
		    	            batch.draw(idleFrames.getKeyFrame(animTime, true), getX(), getY(), getWidth(), getHeight());
		                }
	                
	                break;

	            case 'A':

	            	// Clearing attackTimer here makes state 'I' count a full wait after the
	            	// attack.
	            	attackTimer = 0;
	                
	                // attackSide switches only when an attack has finished, so every frame of one
	                // attack comes from the same animation
	                Animation<TextureRegion> attackAnim = attackSide == '1' ? deathFrames : attack2Animation;
	                TextureRegion bFrame = attackAnim.getKeyFrame(animTime);
	        		if(grade == 'E')
	    	            batch.draw(bFrame, 
	    	            		!facingRight ? getX() : getX() + getWidth(), 
	    					   	   //배치 그려지는 기준점X
	    					   	   getY(),    
	    					   	   //애니메이션 전체 넓이
	    					   	   !facingRight ? getWidth() : -getWidth(), 
	    					   	   //애니메이션 전체 높이
	    					   	   getHeight());
	    	        else if(!UiHelper.isIdle)
		            batch.draw(bFrame, getX(), getY(), getWidth(), getHeight());
	                
	                // The hit lands from key frame 4 on; the attacking flag limits it to one
	                // launch per animation.
	                if (attackAnim.getKeyFrameIndex(animTime) >= 4) {
	                    if(!attacking) {
	                    	attacking = true;
	                    	launchProjectile(batch, parentAlpha);
	                    }
	                }
	                                                                     
	                if (attackAnim.isAnimationFinished(animTime)) {
	                	attacking = false;
	                    animTime = 0f;
	                    // The side flips only when a second attack animation was loaded (goblin1), so
	                    // other bosses always stay on side '1'.
	                    if(attack2Animation != null) {
	                    	if(attackSide == '1') attackSide = '2';
	                    	else attackSide ='1';
	                    }
	                    // Once attackCount reaches attackInterval, for example 3 launches with
	                    // interval 3, the count resets and a new interval is rolled; non-'E'
	                    // bosses then walk to x 187 through pendingState 'M'.
	                    if(attackCount  >= attackInterval) {
	                    	if(grade == 'E') {
	                    		state = 'I';
			                	attackCount  = 0;
			                	attackInterval = MathUtil.randomInt(2, 4);
	                    	}else {
	                    		pendingState ='M';
	                            state = 'W';
			                	attackCount  = 0;
			                	attackInterval = MathUtil.randomInt(2, 4);
			                	
	                    	}

	                	}else {
	                		
	                		// Before the interval is reached, a non-'E' boss past the line walks
	                		// again, and every other case waits in 'I'.
	                		if(grade == 'E')
	                			state = 'I';
	                		else if(isPastLine())
				                state = 'W';
	                		else state = 'I';
	                	}
	                }
	                break;
	                
	            case 'I':
	            	// attackTimer grows only while canAct() holds, so a stopped boss delays its
	            	// next attack.
	            	if(canAct())
	            	attackTimer += deltaTime;
	                
	        		if(grade == 'E')
	    	            batch.draw(attackFrames.getKeyFrame(animTime, true), 
	    	            		!facingRight ? getX() : getX() + getWidth(), 
	    					   	   //배치 그려지는 기준점X
	    					   	   getY(),    
	    					   	   //애니메이션 전체 넓이
	    					   	   !facingRight ? getWidth() : -getWidth(), 
	    					   	   //애니메이션 전체 높이
	    					   	   getHeight());
	    	        else if(!UiHelper.isIdle)
		            batch.draw(attackFrames.getKeyFrame(animTime, true), getX(), getY(), getWidth(), getHeight());
	                
	                // A non-'E' boss past the line stops waiting and walks; otherwise, once
	                // attackTimer reaches getSlowedSpeed(), the next attack is armed.
	                if (isPastLine() && grade != 'E') {
	                    animTime   = 0f;
	                    state = 'W';
	                } else if (attackTimer >= getSlowedSpeed()) {
	                	animTime = 0f;
	                    attacking = false;
	                    aiming    = true;
	                    // Grade 'E' sets aiming but does not switch to 'A' here.
	                    if(grade !='E') 
	                    	state =  'A';
	                }
	                break;

	            case 'D':

	            	// frozen guards the death sound so it plays once.
	            	if(!frozen) {
	            		frozen = true;
	            		
		                SoundManager.getInstance().playSoundNowAt("die1", 0.90f);
	            	}

		            if (statusIcon.isVisible()) 
		            	statusIcon.setVisible(false);
			      
	               // skillFrames holds the "Die" regions; the boss slides left while they play,
	               // then drops treasure, marks itself complete and leaves the stage.
	               if (!skillFrames.isAnimationFinished(animTime)) {
	                   slideLeft(animTime);
	                   	
	                   	if(grade == 'E') {
		    	            batch.draw(skillFrames.getKeyFrame(animTime), 
		    	            		!facingRight ? getX() : getX() + getWidth(), 
		    					   	   //배치 그려지는 기준점X
		    					   	   getY(),    
		    					   	   //애니메이션 전체 넓이
		    					   	   !facingRight ? getWidth() : -getWidth(), 
		    					   	   //애니메이션 전체 높이
		    					   	   getHeight());
	                   	}else if(!UiHelper.isIdle)
	                   		batch.draw(skillFrames.getKeyFrame(animTime), getX(), getY(), getWidth(), getHeight());
	                   	
	               } else {
		                super.collectTreasure(batch, parentAlpha); 
	                   complete = true;
	                   this.remove();
	               }
	                
	                break;

	            default:
	            	if(!UiHelper.isIdle)
	            		batch.draw(attackFrames.getKeyFrame(animTime, true), getX(), getY(), getWidth(), getHeight());
	            	break;
	        }
	        // The ice effect is centred on the actor with fixed offsets of 31 and 37.
	        drawIceEffect(batch, parentAlpha, getX() + getWidth() / 2f - 31, getY() + getHeight() / 2f - 37);
	    }

	    @Override
	    public boolean overlapsShape(Polygon other) {
	        // getHitBox is called for its side effect of moving the hitbox with the polygon; only
	        // the polygon is tested.
	        hitShape.setPosition(getX(), getY());
	        getHitBox();
	        return Intersector.overlapPolygons(hitShape, other);
	    }

	    @Override
	    public void initBounds() {
	    	// Both shapes are inset 40 on each side, 10 at the bottom and 30 at the top; a 130 by
	    	// 130 boss gets a polygon from x 40 to 90 and y 10 to 100, and a hitbox of 50 by 90.
	    	float width = 40;
	        float [] vers = new float[] {width,10, getWidth() -width, 10, getWidth() -width, getHeight() - 30, width, getHeight() - 30};
	        hitShape = new Polygon(vers);
	 		hitbox = new HitBox(getX() + width, getY() + 10, getWidth() - (width * 2), getHeight() - 40);
	    }
	    @Override
	    public void positionHealthBar() {
	        // Kept 25 in from the left and 15 below the top, matching the bounds configure gives
	        // it.
	        healthBar.setPosition(getX() + 25, getY()+getHeight() - 15);
	    }

	    @Override
	    public void drawPoisonEffect(Batch batch, float parentAlpha) {
			if(UiHelper.isIdle) return;
	        // Drawn 70 left of the centre and 5 below the actor's base.
	        TextureRegion frame = poisonHitAnimation.getFrame(poisonElapsed, true);
	        batch.draw(frame,getX() + getWidth()/2f - 70, getY() -5);
	    }

	    @Override
	    public void drawWeaponEffect(Batch batch, float parentAlpha) {
			if(UiHelper.isIdle) return;
	        // Placed from the hitbox fields, so it uses the position getHitBox last set.
	        TextureRegion frame = weaponAnimation.getFrame(stunElapsed, true);
	        batch.draw(frame, (hitbox.x) + (hitbox.width / 2f) - 55, hitbox.y + hitbox.height - 20);
	    }

	    /**
	     * Resets the boss for a new spawn: positions it, applies the monster data, resets the
	     * combat state and timers, and builds the animations, shapes and bars that draw needs.
	     */
	    public void configure(float x, float y, DataNode monsterNode, long health, int delay, int hp,
				int maxHit, char grade, TouchSkillEffect effect2, ObjectList<Enemy2> targets2, ObjectList<Hero> otherHeroes) {{
					 // The node's k value names both the boss and its atlas folder under
					 // image/monster/boss.
					 bossName = monsterNode.k;
					 setPosition(x, y);
					
					 setupMonster(bossName, otherHeroes);
	                initFromConfig(monsterNode,  health, delay, hp, grade);
	                this.effect = effect2;
	                this.targets = targets2;
					this.hitCounter = maxHit;
	                state = 'W';
	                slideSpeed = 2.5f;
	                attacking =false;
	                buffActive =false;
				    // The first spawn delays are shorter than the ones draw rolls later: "power"
				    // gives 4 to 5 for 'E' and 7 to 9 otherwise; other tags give 4 to 6 and 7 to
				    // 10.
				    attackInterval = MathUtil.randomInt(2, 4);
					 attackCount = 0;
					 elapsed=0;
					 if(tag.equals("power")) {
						 if(this.grade == 'E')
		    	            attackDelay = MathUtil.randomInt(4, 5);
						 else
							 attackDelay = MathUtil.randomInt(7, 9);
						 
					 }
					 
					 else {
						 if(this.grade == 'E')
			    	            attackDelay = MathUtil.randomInt(4, 6);
						 else
							 attackDelay = MathUtil.randomInt(7,10);
					 }
					 
					
						
						// Grade 'E' narrows w to two thirds, so 130 becomes about 86.7, and keeps
						// previousWidth equal to it.
						if (this.grade == 'E') {
							aiming = true;
							previousWidth = w = w - w / 3f;
						}
					 

	                float partWidth = 130;
	                float partHeight= 130;
	                // Animations and shapes are built only on the first configure; later calls
	                // only move the existing polygon and hitbox.
	                if(attackFrames == null) {
	                	
	        			TextureAtlas splitAtlas = AssetLoader.assets.get("image/monster/boss/"+bossName+"/"+bossName+".atlas", TextureAtlas.class);
		            	// attackFrames takes the 10 "Idle" regions and is drawn in 'I'; the first
		            	// pass also sets the bounds to 130 by 130 at x, y.
		            	int size =  10;
		                TextureRegion[] attacks = new TextureRegion[size];
		                for (int i = 0; i < size; i++) {
		                    attacks[i] = splitAtlas.findRegion("Idle", i);
		                    if(i==0) 
		                    	setBounds(x, y, partWidth, partHeight);
		                }
		                attackFrames = new Animation<>(frameDuration, attacks);
		            	
		            	
		            	size = 10;
		                TextureRegion[] walks = new TextureRegion[size];
		                for (int i = 0; i < size; i++) {
		                    walks[i] = splitAtlas.findRegion("Walk", i);
		                }
		                idleFrames = new Animation<>(walkFrameDuration, walks);
		        		
		                
	
				    		// goblin1 and goblin6 attack with 6 "Attack-1" frames; the others use
				    		// 8 "Attack" frames.
				    		if(getName().equals("goblin1") || getName().equals("goblin6"))size = 6;
				    		else size = 8;
				    		
	    	            TextureRegion[] deaths = new TextureRegion[size];
		                for (int i = 0; i < size; i++) {
		                	if(getName().equals("goblin1") || getName().equals("goblin6")) {
		                    deaths[i] = splitAtlas.findRegion("Attack-1", i);
		                	} else  
		                	deaths[i] = splitAtlas.findRegion("Attack", i);
		                }
		                deathFrames = new Animation<>(frameDuration, deaths);
		                
						if(getName().equals("goblin1")) {
							size = 6;
							TextureRegion[] attack2 = new TextureRegion[size];
			                for (int i = 0; i < size; i++) {
			                		attack2[i] = splitAtlas.findRegion("Attack-2", i);
			                }
			                attack2Animation = new Animation<>(frameDuration, attack2);
		                }
		                
		                
		                // The "Die" sequence has 12 frames for goblin1 and 10 for the others.
		                if(getName().equals("goblin1"))size = 12;
		                else size = 10;
		                TextureRegion[] dies = new TextureRegion[size];
		                for (int i = 0; i < size; i++) {
		                    dies[i] = splitAtlas.findRegion("Die", i);
		                } 
	    	            skillFrames = new Animation<>(frameDuration, dies);
 			    		// Runs after setBounds so the inset shapes use the 130 by 130 size.
 			    		initBounds();
	                } else {
	    	            // The hitbox goes to x, y without its inset here; getHitBox adds the 40 by
	    	            // 10 offset again when it is queried.
	    	            hitShape.setPosition(x, y);
	                    hitbox.setPosition(x, y);
	                }	
	        	    // The bar is 50 narrower than the actor, for example 80 for a width of 130.
	        	    initHealthBar(getWidth() - 50);
	                healthBar.setBounds(getX() + 25, getY() + getHeight()-15, getWidth() - 50, 8);

	                // The status bar is created once, ranging 0 to 4 in steps of 0.1, with a light
	                // fill the width of the health bar.
	                if(statusIcon == null) {
	                    Color light = new Color();
	                    UiHelper.setBlueTint(light);
        	            ProgressBar.ProgressBarStyle bigBarStyle = new ProgressBar.ProgressBarStyle();
		                bigBarStyle.background = UiHelper.createSolidDrawable(0,  8, Color.BLACK);
		                bigBarStyle.knobBefore = UiHelper.createSolidDrawable((int)getWidth() - 50,8, light);
		                bigBarStyle.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
		                statusIcon = new ProgressBar(0f, 4f, 0.1f, false, bigBarStyle);	
	                }
	                statusIcon.setValue(0f);
	                statusIcon.setBounds(getX() + 25, getY() + getHeight() - 25, getWidth() - 50, 8);
	 

	    	}      
	    }
	    
	    
	    /**
	     * The damage is baseDamage truncated to int; the buff adds half by integer division, so 75
	     * becomes 112. Every call counts toward attackInterval, whether it hits.
	     */
	    public void launchProjectile(Batch batch, float parentAlpha) {
		     SoundManager.getInstance().playSoundNow("launch1");
	        
			int dm = (int)baseDamage;

					if(buffActive)
						dm+=(dm * 50 / 100);
					
				// Only grade 'E' damages its target, and only if the target exists and is alive;
				// other grades show the number at x 157.
				if(grade == 'E') {

			        if (target != null && !target.dead) {
			            target.takeDamage(dm);
			        }
				}
				else
	            UiHelper.showFloatingText(157, getY() + getHeight() / 2 -60, dm);
				attackCount ++;
	    }
	    
		
	  
	    /**
	     * Each call either picks a new destination when idle or steps toward the current one by
	     * getStepDistance(moveSpeed).
	     */
	    public void moveTowardTarget(float elapsed) {
	        if(!canAct()) return;
	        if (isMoving) {
				currentPos.set(getX(), getY());
	            toTarget.set(target5).sub(currentPos).nor();

	            velocity.set(toTarget).scl(getStepDistance(moveSpeed));
	            step.set(velocity);
	            // When the remaining distance fits within one step, the boss snaps to the target
	            // so it cannot overshoot.
	            if (currentPos.dst(target5) > step.len()) {
		            currentPos.add(step);
	            } else {
	            	currentPos.set(target5);
	                isMoving = false;
	                // Reaching x 187 through pendingState 'M' ends the leg and starts waiting in
	                // 'I' right away.
	                if(pendingState == 'M') {
	                	pendingState = 'W';
		                animTime = 0f;
	                	state = 'I';
	                	return;
	                }
	            }
	            setPosition(currentPos.x, currentPos.y);
	            // A leg also stops at the y limits screenRightX and laneY, or at x 187 on a normal
	            // leg, where the boss switches to 'I'.
	            if (currentPos.y >= screenRightX || currentPos.y <= laneY || 
	                    (currentPos.x <= 187 && pendingState == 'W')) {
	                isMoving = false;
		            if (pendingState == 'W' && currentPos.x <= 187) {
		                animTime = 0f;
		            	state = 'I';	            
		            }
	            }
	        } else {
	        	// A normal leg moves 200 to 300 left of the current x, while 'M' aims at x 187; a
	        	// coin flip picks y from centerX to screenRightX or from laneY to centerX.
	        	if (pendingState == 'M')
	        		this.targetX = 187;
	            else
	        	this.targetX = MathUtil.randomFloat(getX()-300, getX()-200);
	            if(MathUtil.randomBoolean())this.targetY = MathUtil.randomInt(centerX, screenRightX);
	            else           this.targetY = MathUtil.randomInt(laneY , centerX);
	            
	            target5.set(targetX, targetY);
	            isMoving = true;
	        }

	    }
	    
	    }
