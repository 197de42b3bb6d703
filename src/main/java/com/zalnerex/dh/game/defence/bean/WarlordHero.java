/*
 * Runs a melee hero that can launch a pooled WarlordSkill every few basic attacks and has a timed
 * rage mode. init builds the animations from the hero's atlas, and initHeroSkillPool reads skill
 * levels from the skill JSON. Both must run before draw or skillLaunch, which use the animations,
 * rageHitRect and the monsters list. masterSkillLaunch starts rage by shortening the attack frame
 * duration and the cooldown. draw then advances the rage timers each frame, sets off an area blast
 * every rageHitLimitTime seconds and puts the speed back after 10 seconds, while nextWave ends
 * rage early.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.WarlordSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WarlordHero extends HeroActor {

	/**
	 * Extra effect animations: the looping flame under the hero during rage, the slash drawn over
	 * attack frames, and the rage blast explosion.
	 */
	public Animation<TextureRegion> rageEffect,hitEffect,rageHitEffect;	
	
	private boolean isRage = false;
	/**
	 * Seconds since rage began; rage ends once this reaches 10.
	 */
	private float rageTime = 0;
	/**
	 * Seconds since the last rage blast, compared against rageHitLimitTime.
	 */
	private float rageHitTime = 0;
	/**
	 * Playback time of the current blast animation; it only advances while isRageHit is set.
	 */
	private float rageHitEffectTime = 0;   
	private float rageHitLimitTime = 3;
	
	/**
	 * Percent by which rage cuts the attack frame duration and the auto attack cooldown;
	 * overwritten by skill3 data2.
	 */
	private int rageAtkSpeedPer = 15;
	/**
	 * Extra percent damage the rage blast deals to boss monsters ('B'), added to bossPowerPer.
	 */
	private int skill2Data2 = 30;  
	
	/**
	 * Percent damage bonus for basic hits during rage; it is also passed to WarlordSkill.
	 */
	private int skill3Data = 30;
	
	private boolean isRageHit = false;
	/**
	 * Set once the blast has dealt its damage, so each blast hits only once.
	 */
	private boolean isRageAttack = false;
	private Rectangle rageHitRect = null;
	/**
	 * Snapshot of the monsters present when a blast starts; entries are removed as each one is
	 * checked.
	 */
	private Array monsters = null;
	
	/**
	 * How much rage removed from the attack frame duration and the cooldown, kept so draw can add
	 * exactly that back when rage times out.
	 */
	float _attackDuration = 0; 
	float _attackAutoCooldownTime = 0;

	@Override
	public void init(float x, float y, String name, Array monsterArray) {
		this.monsterArray = monsterArray;
		mainInit(x, y, name);
		TextureRegion[] frames;
		// Walk, attack and effect frames come from one atlas per hero name; the region names and
		// frame counts must match the atlas.
		TextureAtlas atlas = Assets.manager.get("image/hero/"+name+"/warlord.atlas", TextureAtlas.class);
		frames = new TextureRegion[7];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = atlas.findRegion("_WALK", i);
		}
		walkAnim = new Animation(moveDuration, frames);
        frames = new TextureRegion[8];
        for (int i = 0; i < frames.length; i++) {
			frames[i] = atlas.findRegion("ATTACK", i);
		}
        attackAnim = new Animation(attackDuration, frames);
        frames  = new TextureRegion[5]; 
		for (int i = 0; i < frames.length; i++) {
			frames[i] = atlas.findRegion("flame_2", i);
		}
		rageEffect = new Animation(0.11f, frames);        
        frames = new TextureRegion[6];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = atlas.findRegion("ef_4", i);
		}
		hitEffect = new Animation(0.08f, frames);
        frames = new TextureRegion[8];
		for (int i = 0; i < frames.length; i++) {
			// Explosion regions are numbered from 1, unlike the others, which start at 0.
			frames[i] = atlas.findRegion("flame_explode", i+1);
		}
		rageHitEffect = new Animation(0.068f, frames);        
		rageHitRect = new Rectangle();
		// The blast area is 150 by 150 and is positioned by setRectActor.
		rageHitRect.setSize(150, 150);
	}

	@Override
	public void initHeroInfo(String name,DatabaseCursor heroSkillJson) {
		super.initHeroInfo(name,heroSkillJson);
	}
    
	@Override
    public void initHeroSkillPool(){
		super.initHeroSkillPool();
		heroAttackNum = 4;
		rectActor.setSize(90,40);
		monsters = new Array<>();
		if(!skill1.equals("0")){
			JsonValue skillInfoJson = heroSkillJson.get("skill1").get("level").get(skill1);
			// skillPowerPer is added to the level's base percentage; data2 is how many basic
			// attacks must be counted before WarlordSkill launches.
			skill1Data = skillInfoJson.getInt("data")+skillPowerPer;
			baseAttackCntLaunch = skillInfoJson.getInt("data2");
			// The pool is registered only once per game, with skillPoolInfo recording that it
			// exists, so later Warlord instances reuse it.
			if(GameUtils.skillPoolInfo.get("WarlordSkill")==null){
				Pools.set(WarlordSkill.class,new Pool<WarlordSkill>(1,5){
				      @Override
				      protected WarlordSkill newObject() {
				    	  GameUtils.Log("WarlordSkill newObject()!!");
				           return new WarlordSkill();
				      }
				});	
				GameUtils.skillPoolInfo.put("WarlordSkill","WarlordSkill");
			}
		}	
		if(!skill2.equals("0")){
			JsonValue skillInfoJson = heroSkillJson.get("skill2").get("level").get(skill2);
		    skill2Data = skillInfoJson.getInt("data")+skillPowerPer;
		    skill2Data2 = skillInfoJson.getInt("data2");
		    skillMp = skillInfoJson.getInt("mp");
		}	    	    	    
	    // Skill3 is read with no "0" check, so the JSON must hold a level entry for whatever
	    // skill3 holds.
	    JsonValue skillInfoJson = heroSkillJson.get("skill3").get("level").get(skill3);
		skill3Data = skillInfoJson.getInt("data");
		rageAtkSpeedPer = skillInfoJson.getInt("data2");
	}    
    
    public void setRectActor(){
		float actorY = getY()+10;
		float actorX = getX() + getWidth() / 2 - 70;
		if(!isWay){
			actorX = getX() + getWidth() / 2 - 70;
		}
		rectActor.setPosition(actorX,actorY);
		// During rage the blast area follows the hero, shifted 30 left (25 when facing left) and
		// 40 down from the body rect.
		if(isRage && rageHitRect!=null){
			actorX = actorX -30;
			if(!isWay) actorX = actorX+5;
			rageHitRect.setPosition(actorX,actorY-40);
		}
    }
    
    public void showHpProgressBarPosition(){
		if(isWay){
			hpProgressBar.setPosition(rectActor.x + rectActor.width/2 - 35, rectActor.y + rectActor.height + 45);
		}else{			
			hpProgressBar.setPosition(rectActor.x + rectActor.width/2 - 15, rectActor.y + rectActor.height+ 45);
		}
    }
    
    public void draw (Batch batch, float parentAlpha){
    	if(isRage){
    		// Timers freeze while paused, but the flame and blast are still drawn.
    		if(!GameUtils.isPause){    		
	    		rageTime =rageTime + Gdx.graphics.getDeltaTime();
	    		rageHitTime =rageHitTime + Gdx.graphics.getDeltaTime();
	    		if(isRageHit) rageHitEffectTime =rageHitEffectTime + Gdx.graphics.getDeltaTime();
    		}
    		if(!GameUtils.isIdle){
	    		TextureRegion frame = rageEffect.getKeyFrame(rageTime,true);
	    		float x = getX() - 31;
	    		float y =getY() - 17;				
				batch.draw(frame, x, y);
    		}
			// Ending rage adds back the deltas saved in masterSkillLaunch, so the speed returns to
			// what it was before rage.
			if(rageTime>=10){
				isRage = false;
				attackAutoCooldownTime+= _attackAutoCooldownTime;
				attackAnim.setFrameDuration(attackAnim.getFrameDuration()+_attackDuration);
			}
			// rageHitTime starts at the limit in masterSkillLaunch, so the first blast fires on
			// the first draw of rage and then every 3 seconds.
			if (rageHitTime>=rageHitLimitTime && !isRageHit) {
				rageHitTime = 0;
				rageHitEffectTime = 0;
				isRageHit = true;
				isRageAttack = false;
				Array<MonsterActor> monsterArray = this.monsterArray;
				for (int i = 0; i < monsterArray.size; i++) {
					monsters.add(monsterArray.get(i));
				}
				SoundManager.getInstance().playSoundPoolPass("launch8");
			}
			if(isRageHit){		
				int index = rageHitEffect.getKeyFrameIndex(rageHitEffectTime);
				// Damage lands when the explosion reaches frame 4 (at 0.068s a frame, about 0.27s
				// in), not when it starts.
				if(index >= 4 && !isRageAttack){
					isRageAttack = true;
					int number = monsters.size;
				    // Walks backwards so removeIndex does not shift the entries still to be
				    // visited; every entry is removed whether or not it was hit.
				    while(--number >= 0){
				    	MonsterActor monsterActor = (MonsterActor) monsters.get(number);				    	
				    	if(GameUtils.isAttack(monsterActor)){				    	
				    		if (rageHitRect.overlaps(monsterActor.getMonsterRect())){						    			
							    long heroPower = power;
								long skillPower = skill2Data2+bossPowerPer;
				    			if(monsterActor.monsterType=='B' && skillPower>0){
				    				heroPower = heroPower + (skillPower*heroPower/100);
				    			}
		    		          	// Example: power 1000 on a boss with skill2Data2 30 and
		    		          	// bossPowerPer 0 gives 1300, then skill2Data 50 makes 1950, and a
		    		          	// critical with criticalPower 100 makes 3900.
		    		          	long powerInfo = heroPower+(skill2Data*heroPower/100);
		    		          	// critical is divided by 10 before the percentage roll.
		    		          	boolean isCritical = GameUtils.getPercentageFloat(critical/10f);
				    		    if(isCritical){
				    		    	powerInfo = powerInfo+(criticalPower*powerInfo/100);
				    		    }		    			  									    
				    			monsterActor.hit(getName(),powerInfo,isCritical);
				    		}
				    	}
				    	monsters.removeIndex(number);
			        }								
				}
				if(!rageHitEffect.isAnimationFinished(rageHitEffectTime)){
					if(!GameUtils.isIdle){		
						TextureRegion frame2 = rageHitEffect.getKeyFrame(rageHitEffectTime);
						batch.draw(frame2, getX() - 88, getY() -60);
					}
    			}else{				
    				// When the explosion has finished, the blast resets and the next one waits for
    				// rageHitTime to reach the limit again.
    				isRageHit = false;
    				rageHitEffectTime = 0;
    			}	
			}			
    	}	
		super.draw(batch, parentAlpha);
		heroAction1(batch);	
    }

    public void drawStateActorIdle(Batch batch,float parentAlpha){
    	if(!GameUtils.isIdle){
			TextureRegion frame1 = idleAnim.getKeyFrame(animationTime, true);
			// Facing left is drawn mirrored, with a negative width and the origin moved 80 to the
			// right.
			float _X = isWay?getX():getX() + 80;
			float _width = isWay?getWidth():-getWidth();
			batch.draw(frame1, _X , getY(), _width, getHeight());
    	}
    }

    public void drawStateActorWalk(Batch batch,float parentAlpha){
    	setRectActor();
    	if(!GameUtils.isIdle){
			TextureRegion frame1 = walkAnim.getKeyFrame(animationTime, true);
			float _X = isWay?getX():getX() + 80;
			float _width = isWay?getWidth():-getWidth();
			batch.draw(frame1, _X , getY(), _width, getHeight());
    	}
    }
    
	public void drawStateActorAttack(Batch batch, float parentAlpha) {
    	setRectActor();
    	idleTime = 0;
		isAttack = true;
		heroAttack(batch,parentAlpha);
		int index = attackAnim.getKeyFrameIndex(animationTime);
	    // The slash overlay reuses the attack's animationTime and only shows from attack frame 2
	    // until its 0.48 seconds run out.
	    if(index>=2 && !hitEffect.isAnimationFinished(animationTime) && !GameUtils.isIdle){
			TextureRegion  frame = hitEffect.getKeyFrame(animationTime);
			float _X = isWay?getX()-25:getX() + 100;
			float _width = isWay?200:-200;
			batch.draw(frame, _X, getY()+44,_width,26);
		}
    	if(!GameUtils.isIdle){
			TextureRegion  frame = attackAnim.getKeyFrame(animationTime,true);
			float _X = isWay?getX():getX() + 80;
			float _width = isWay?149.2f:-149.2f;
			batch.draw(frame, _X, getY(),_width,getHeight()+5);
    	}
	}
    

    public void showBowAttackUp(Batch batch, float parentAlpha) {
    	if(isWay){
    		if(!GameUtils.isIdle){
    			batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime,true), getX()+8, getY()-9);
    		}
    	}else{
    		if(!GameUtils.isIdle){
    			batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime,true), getX()+5, getY()-9);
    		}
    	}
	}     
    

    public void targetRotation(float mx,float my){
   
    	super.targetRotation(mx,my);
    	// While the master skill is charging, touch moves only reach the parent; the hero does not
    	// turn or walk.
    	if(isMasterSkill)return;
  		
		isTouchMove = true;
		isAttack = false; 
		targetMonster = null;
		stateActor = 'W';
		setRectActor();
		// Faces right when the touch point is right of the body rect's centre.
		if(rectActor.x + rectActor.width / 2 < touchPos.x){
    		isWay = true;
    	}else{
    		isWay = false;
    	}
    }
    
    public void skillLaunch(){
    	super.skillLaunch();   	
      	// The target check comes after super.skillLaunch, so that call runs even with no valid
      	// target.
      	if(targetMonster==null || targetMonster.die || targetMonster.isHide) return;   
		boolean launch = false;
		if(skill1Data>0 ){
			// Example: with baseAttackCntLaunch 3 and the counter at 0, three plain attacks raise
			// it to 3 and the fourth launches WarlordSkill instead.
			if(baseAttackCnt>=(baseAttackCntLaunch)){
				baseAttackCnt = 0;
				launch = true;
			}else{
				baseAttackCnt++;
			}				
		}
		
		if(launch){
			SoundManager.getInstance().playSoundPoolPass("launch1");
			WarlordSkill actor = Pools.obtain(WarlordSkill.class);						
			// The skill receives the rage flag and skill3Data, so it can apply the rage bonus
			// itself.
			actor.init(this,monsterArray,isRage,skill3Data);	    	  
	    	if(GameUtils.effectStage!=null){    		
	    		GameUtils.effectStage.addActor(actor);
		    }
	    	if(GameUtils.poolArray!=null){    		
	    		GameUtils.poolArray.add(actor);
		    }	
		}else{
      	  // A plain attack hits twice: full power, then half power, each with its own critical
      	  // roll.
      	  long powerInfo = power;
  		  if(isRage){
  			// Example: power 1000 with skill3Data 30 gives 1300, and a 20 bossPowerPer on a boss
  			// makes 1560; the second hit goes 500, 650, 780.
  			powerInfo = powerInfo + (skill3Data * powerInfo/100);
  		  }	
    	  if(targetMonster.monsterType=='B' && bossPowerPer>0){
			powerInfo = powerInfo+(bossPowerPer*powerInfo/100);
    	  }	    	  
	      if(GameUtils.getPercentageFloat(critical/10f)){
	    	  powerInfo = powerInfo+(criticalPower*powerInfo/100);
	    	  targetMonster.hit(getName(),powerInfo,true);
	      }else{
	    	  targetMonster.hit(getName(),powerInfo,false);
	      }
	      
	      boolean isCritical = GameUtils.getPercentageFloat(critical/10f); 
	      powerInfo = power * 50 /100;
	  	  if(isRage){
	  		powerInfo = powerInfo + (skill3Data * powerInfo/100);
	  	  }			    				  
	  	  if(targetMonster.monsterType=='B' && bossPowerPer>0){
			powerInfo = powerInfo+(bossPowerPer*powerInfo/100);
	  	  }
		  if(isCritical){
			powerInfo = powerInfo+(criticalPower*powerInfo/100);
			targetMonster.hit(getName(),powerInfo,true);
		  }else{
			targetMonster.hit(getName(),powerInfo,false);
		  }									  
	    }	
    }
    
	public void masterSkillReady(float mx,float my) {
		super.masterSkillReady(mx,my);
		stateActor = 'A';
		// Switches to the attack state from its first frame and stops touch movement until the
		// skill launches.
		animationTime = 0;
		isMasterSkill = true;
		isTouchMove = false;			
	}

	public void masterSkillLaunch() {
		super.masterSkillLaunch();
    	isRage = true;
    	isRageHit = false;
    	rageTime = 0;   
    	_attackDuration = 0;
    	_attackAutoCooldownTime = 0;
		// Starting at the limit makes draw fire the first blast at once.
		rageHitTime = rageHitLimitTime;
		rageHitEffectTime = 0;
		// Drops leftovers from an earlier blast snapshot.
		if(monsters.size>0)monsters.clear();
		setRectActor();
		_attackDuration = attackAnim.getFrameDuration() * rageAtkSpeedPer /100;
		float remainingTime = attackAnim.getFrameDuration() - _attackDuration;
		// The shortened frame is kept at no less than a third of the base attackDuration; the part
		// that is cut is added to _attackDuration so the restore still matches. Example: 0.1
		// frame, 80 percent gives 0.08 cut and 0.02 left, clamped to 0.0333 with 0.0667 saved.
		if(remainingTime <= attackDuration / 3){
			_attackDuration = _attackDuration+ remainingTime - (attackDuration / 3);
			remainingTime = attackDuration / 3;
		}
		attackAnim.setFrameDuration(remainingTime);		
		_attackAutoCooldownTime = orgAttackCooldownTime * rageAtkSpeedPer /100;
		// The cut is a share of the original cooldown, taken from the current value.
		attackAutoCooldownTime= attackAutoCooldownTime - _attackAutoCooldownTime;
	}

	public void nextWave(){
		// Ending rage between waves resets the cooldown and frame duration to their base values
		// directly instead of adding back the saved deltas.
		if(isRage){
			isRage = false;
			rageTime = 0;
			attackAutoCooldownTime = orgAttackCooldownTime;
			attackAnim.setFrameDuration(attackDuration);
		}	
		super.nextWave();
	}
}
