/*
 * A boss monster actor that loads its animations from a per-monster texture atlas and runs a
 * char-keyed state machine ('I' idle, 'W' walk, 'R' run, 'J' jump, 'A' attack, 'D' die) inside
 * draw. While it moves right of x=400, a play timer fills a cooldown bar and then starts a fast
 * charge toward x=187 that ends in a screen shake, a hit effect and a stun on nearby heroes.
 * Attacks alternate between type '1' and type '2', and after a random count of type-2 attacks it
 * jumps forward; the next type-2 attack spawns a pooled MonsterSkill03. setMoveType picks random
 * targets to the left and steps toward them each frame. init must run before draw because it
 * builds the animations, bounds and bars.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.GolemSkill;
import com.zalnerex.dh.game.defence.effect.monster.MonsterSkill03;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class YetiMonster extends MonsterActor {

	private CustomAnimaion<TextureRegion> runAnim,jumpAnim,attack2Anim;
	private Vector2 position, velocity,movement, dir, touch;
	private float  targetPosX, targetPosY;
	private boolean isTargetMove;
	private boolean isRun;
	private float cooldownTimeRandom;
	private char attackSkillType;
	
	private int attackSkillRanom, attackSkillCnt;
	
	private float jumpY;
	
	private boolean isJumpUp,isSkill;
	private String monsterId;
	
	private char moveType;
	private Rectangle sternSkillRect;
	
	public YetiMonster() {
		monsterId="";
		position = new Vector2();
		velocity = new Vector2();
		movement = new Vector2();
		dir = new Vector2();
		touch = new Vector2();
		targetPosX = targetPosY=0f;
		isTargetMove=false;
		moveType='W';
		isRun=false;
		cooldownTimeRandom=0f;
		attackSkillType='1';
		attackSkillRanom=0;
		attackSkillCnt=0;
		jumpY=0f;
		isJumpUp=isSkill=false;
        // Pools.set replaces the global pool for the class, so every new YetiMonster installs
        // fresh pools that start with capacity 1 and keep at most 3 free objects.
        Pools.set(GolemSkill.class, new Pool<GolemSkill>(1, 3) {
            @Override
            protected GolemSkill newObject() {
            	GameUtils.Log("GolemSkill newObject()!!");
                return new GolemSkill();
            }
        });
        
        Pools.set(MonsterSkill03.class, new Pool<MonsterSkill03>(1, 3) {
            @Override
            protected MonsterSkill03 newObject() {
            	GameUtils.Log("MonsterSkill03 newObject()!!");
                return new MonsterSkill03();
            }
        });
        GameUtils.skillPoolInfo.put("MonsterSkill03", "MonsterSkill03");
        
        // Stun area placed beside the monster only while a charge impact is resolved.
        sternSkillRect=new Rectangle();
        sternSkillRect.setSize(100f, 140f);
	}
	
	/**
	 * Actors can be reused: animations, bounds and collision shapes are built only on the first
	 * call, and later calls only move the existing shapes to (x, y).
	 */
	public void init(float x, float y, JsonValue monsterJson, long hp, int idx, int power, int wave, char monsterLevel,
			TouchObject touchObj, Array<MonsterActor> monsterArray,Array<HeroActor> heroArray){
		// The JSON entry name is the id that selects the atlas directory and file.
		monsterId=monsterJson.name;
		setPosition(x, y);
		initMonsterInfo(monsterId, heroArray);
		initMonsterInfo(monsterJson,  hp,  idx,  power,  monsterLevel);
		this.touchObject=touchObj;
		this.monsterArray=monsterArray;
		this.wave=wave;
		stateActor='W';
		attackSkillType='1';
		moveType='W';
		isRun=false;
		isSkill=false;
		
		isAttack=false;
		playTime=0f;
		if(idleAnim==null){
			TextureAtlas atlas = Assets.manager.get("image/monster/boss/"+monsterId+"/"+monsterId+".atlas", TextureAtlas.class);
			TextureRegion[] frames = new TextureRegion[10]; 
			for (int i = 0; i < frames.length; i++) {
				frames[i]=atlas.findRegion("Idle",i);
				// The actor's size comes from the first idle frame, and the hp bar, cooldown bar
				// and collision shapes below all depend on it.
				if(i==0)setBounds(x, y, frames[i].getRegionWidth(), frames[i].getRegionHeight());
			}

			idleAnim= new CustomAnimaion<TextureRegion>(duration, frames);
			
			frames = new TextureRegion[10]; 
			for (int i = 0; i < frames.length; i++) {
				frames[i]=atlas.findRegion("Walk",i);
			}
			walkAnim= new CustomAnimaion<TextureRegion>(moveDuration, frames);
			
			frames = new TextureRegion[8]; 
			for (int i = 0; i < frames.length; i++) {
				frames[i]=atlas.findRegion("Run",i);
			}
			runAnim= new CustomAnimaion<TextureRegion>(0.11f, frames);
			
			
			frames = new TextureRegion[6]; 
			for (int i = 0; i < frames.length; i++) {
				frames[i]=atlas.findRegion("Jump",i);
			}
			jumpAnim= new CustomAnimaion<TextureRegion>(0.1f, frames);
			
			frames = new TextureRegion[10]; 
			for (int i = 0; i < frames.length; i++) {
				frames[i]=atlas.findRegion("Attack-1",i);
			}
			attackAnim= new CustomAnimaion<TextureRegion>(duration, frames);
			
			frames = new TextureRegion[10]; 
			for (int i = 0; i < frames.length; i++) {
				frames[i]=atlas.findRegion("Attack-2",i);
			}
			attack2Anim= new CustomAnimaion<TextureRegion>(duration, frames);
			
			frames = new TextureRegion[10]; 
			for (int i = 0; i < frames.length; i++) {
				frames[i]=atlas.findRegion("Die",i);
			}
			dieAnim= new CustomAnimaion<TextureRegion>(duration, frames);
			
			setPolygonMonster();
		} else{
			
			polygonMonster.setPosition(x, y);
			rectActor.setPosition(x, y);
			
		}
		
		// Both bars are inset 40 from the left edge and are 85 narrower than the actor.
		initHpProgressBar(getWidth()-85f);
		hpProgressBar.setBounds(getX()+40f, getY() + getHeight()+5f, getWidth()-(85), 8f );
		
		if(cooldownBar==null){
			Color cc=new Color();
			GameUtils.setColcoSkillBar(cc);
			ProgressBar.ProgressBarStyle progressBarStyle= new ProgressBar.ProgressBarStyle();
			progressBarStyle.background=GameUtils.getColoredDrawable(0, 8, Color.BLACK);
			progressBarStyle.knobBefore=GameUtils.getColoredDrawable((int)getWidth()-(85), 8, cc);
			progressBarStyle.knob=GameUtils.getColoredDrawable(0, 8, Color.BLACK);
			// Range 0 to 1.5, so the cooldown fill ends once cooldownTime has gathered 1.5 in
			// deltaTime steps.
			cooldownBar=new ProgressBar(0f, 1.5f, 0.1f, false, progressBarStyle);
		}

		cooldownBar.setValue(0f);
		cooldownBar.setBounds(getX()+40f, getY()+getHeight()-5f, getWidth()-85f, 8f);
		// First charge triggers after 4 to 6 of play time, while later ones use 6 to 8.
		cooldownTimeRandom=MathUtils.random(4f, 6f);
		// One or two type-2 attacks happen before the first jump, and later cycles use two or
		// three.
		attackSkillRanom=MathUtils.random(1, 2);
	}
	
	
	
	@Override
	public void setPolygonMonster(){
		// Polygon points are local, inset 50 at the sides, 20 at the bottom and 50 at the top, and
		// isPolygonMonster moves them into place.
		polygonMonster=new Polygon(new float[] {50f, 20f, 
				getWidth()-50f, 20f, 
				getWidth()-50f, getHeight()-50f, 
				50f, getHeight()-50f});
		// Unlike the polygon, the rectangle is in world coordinates with a bottom inset of 10 and
		// a height reduced by 60.
		rectActor= new Rectangle(getX()+50f, getY()+10f, getWidth()-100f, getHeight()-60f);
	
	}
	
	@Override
	public Rectangle getMonsterRect(){
		// Re-synced on every call because the actor moves each frame.
		rectActor.setPosition(getX()+50f, getY()+10f);
		return rectActor;
	}
	
	@Override
	public boolean isPolygonMonster(Polygon polygon){
		polygonMonster.setPosition(getX(), getY());
		getMonsterRect();
		// Both shapes are convex quads, so the separating-axis overlap test applies.
		return Intersector.overlapConvexPolygons(polygonMonster, polygon);
	}
	
	@Override
	public void showHpProgressBarPosition(){
		hpProgressBar.setPosition(getX()+40f, getY() + getHeight() - 25f);
	}
	
	@Override
	public void showSternAnim(Batch batch,float delta){
		// The stun frame is centred over the hit rectangle, shifted left by 80 and drawn 20 below
		// its top.
		batch.draw(hitSternAnim.getKeyFrame(sternTime, true), 
				rectActor.x+rectActor.width/2f-80f, 
				rectActor.y+rectActor.height-20f);
	}

	@Override
	public void showPoisonAnim(Batch batch,float delta){
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), 
				getX()+getWidth()/2f-70f, 
				getY()-5f);
	}
	
	
	@Override
	public void draw(Batch batch, float delta) {
		super.draw(batch, delta);
		// Charge logic runs only while the monster may move, is right of x=400 and is not holding
		// a post-jump skill.
		if(isMove()&&getX()>400f){
		if(!isSkill){
			playTime+=deltaTime;
			// isRun stops a new cooldown from starting while a charge is still under way.
			if(playTime>=cooldownTimeRandom && !isCooldownSkill&&!isRun){//쿨타임 스킬모드
				isCooldownSkill=true;
				cooldownTimeRandom=(float) MathUtils.random(6, 8);
				if(cooldownBar.getStage()==null){
					if(GameUtils.effectStage!=null)
						GameUtils.effectStage.addActor(cooldownBar);
				}
				// Setting the animate duration to 0 makes the reset to 0 jump at once instead of
				// animating down from the last value, and 0.1 then smooths the fill.
				cooldownBar.setAnimateDuration(0f);
				cooldownBar.setValue(0f);
				cooldownBar.setAnimateDuration(0.1f);
				cooldownBar.setVisible(true);
				cooldownTime=0f;
				// The monster stands idle while the bar fills, and the idle case makes no
				// transition while isCooldownSkill is set.
				stateActor='I';
			}
			// 쿨타임 스킬
			if(isCooldownSkill &&!die ){		
				cooldownTime=cooldownTime+deltaTime;
				cooldownBar.setPosition(getX()+40f, getY()+getHeight()-35f);
				cooldownBar.setValue(cooldownTime);
				if(cooldownTime>=cooldownBar.getMaxValue()){
					isCooldownSkill=false;
					cooldownBar.setVisible(false);
					idleTime=0f;
					stateActor='R';
					animationTime=0f;
					targetPosX=187f;
					targetPosY=getY();
					touch.set(targetPosX, targetPosY);
					isTargetMove=true;
					// The charge moves toward (187, current y) at 375 above the base speed until
					// setMoveType handles the impact.
					speed=orgSpeed+375f;
					isRun=true;
				}
			}
		}
		}
		// draw
		switch (stateActor) { 
		case 'I' : // idle
			if(isMove()){
				idleTime+=deltaTime;
			}
			batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());	
			if(!isCooldownSkill){
				// A pending post-jump skill keeps the monster idle until the auto-attack timer
				// fires, and then it forces a type-2 attack.
				if((isMoveType() &&!isSkill)){
					animationTime=0f;
					stateActor='W';
				}else if(idleTime>=getAttackAutoCooldownTime()){
					if(isSkill){
					attackSkillType='2';
					}
					animationTime=0f;
					stateActor='A';
				}
			}
			break;
		case 'W' : // walk
			setMoveType(playTime);
			batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());	
			break;	
		case 'R' : // run
			setMoveType(playTime);
			batch.draw(runAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());	
			break;	
		case 'J' : // jump
			// Each unpaused frame moves x by 14, and jumpY grows by 0.35 until it reaches 3.5,
			// about ten frames, then shrinks by 0.37 per frame, so the arc rises and then falls.
			if(!jumpAnim.isAnimationFinished(animationTime)){	
				// Clearing playTime keeps the cooldown charge from triggering during or right
				// after the jump.
				playTime=0f;
				jumpAnim.getKeyFrameIndex(animationTime);
				if(!GameUtils.isPause){
					float jumpNewY=getY();
					if(isJumpUp){
						jumpY+=0.35f;
						if(jumpY>=3.5){
							isJumpUp=false;
						}
					}else{
						jumpY-=0.37f;
					}
					jumpNewY+=jumpY;
					setX(getX()+14f);
					
					// A new y is applied only above 85, so the descent stops at that floor rather
					// than going below it.
					if(jumpNewY>85f)setY(jumpNewY);
				}
				batch.draw(jumpAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());	
			}else{
				jumpY=0f;
				stateActor='I';
				// isSkill makes the next attack a type-2 MonsterSkill03 cast that hits at frame 3.
				isSkill=true;
			}
			break;	
		case 'A' : // attackAnim
			idleTime=0f;
			if(attackSkillType=='1'){
				batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());	
				// isAttack limits each animation pass to one setAttack call, at frame 4 for type
				// 1.
				if(attackAnim.getKeyFrameIndex(animationTime)>=4&& !isAttack){
					isAttack=true;
					setAttack(batch, delta);
				}
				if(attackAnim.isAnimationFinished(animationTime)){
					isAttack=false;
					attackSkillType='2';
					animationTime=0f;
					if(isMoveType())stateActor='W';
					else stateActor='I';
				}
			}else{
				batch.draw(attack2Anim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());	
				if(isSkill){
					if(attack2Anim.getKeyFrameIndex(animationTime)>=3&& !isAttack){
						isAttack=true;
						setAttack(batch, delta);
					}
				}else{
					if(attack2Anim.getKeyFrameIndex(animationTime)>=5&& !isAttack){
						isAttack=true;
						setAttack(batch, delta);
					}
				}

				if(attack2Anim.isAnimationFinished(animationTime)){
					isAttack=false;
					attackSkillType='1';
					animationTime=0f;
					if(isSkill){
						isSkill=false;
						stateActor='I';
						// Setting playTime to within one of cooldownTimeRandom makes the next
						// charge start soon after the skill.
						playTime=cooldownTimeRandom-MathUtils.random(0f, 1f);
						
					}else{
						attackSkillCnt++;
						// Example: with attackSkillRanom 2, the first finished type-2 attack sends
						// it walking with moveType 'M' toward x=187, and the second resets the
						// count and starts a jump.
						if(attackSkillCnt>=attackSkillRanom){
							attackSkillCnt=0;
							attackSkillRanom=MathUtils.random(2, 3);
							stateActor='J';
							jumpY=0f;
							isJumpUp=true;
						}else{
							stateActor='W';
							moveType='M';
						}
					}
				}
			}
			break;
			
		case 'D' : // die
			// isDieSound makes the death sound play once.
			if(!isDieSound){
				isDieSound=true;
				SoundManager.getInstance().playSoundPoolPass("die4", 0.9f);
			}
			if(cooldownBar.isVisible())cooldownBar.setVisible(false);
			if(!dieAnim.isAnimationFinished(animationTime)){	
				batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());	
			}else{
				// The actor completes and leaves the stage only after the die animation ends.
				super.die(batch, delta);
				complete=true;
				remove();
			}
			break;	
		default:
			batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());	
			break;
		}
		
		
		
		monsterStateDraw(batch, delta,getX()+getWidth()/2f-31f,getY()+getHeight()/2f-57f);
	}
	
	/**
	 * With a target set, the monster moves one step of getMoveSpeed(speed) per call along the
	 * normalised direction. It snaps to the target when the remaining distance is no larger than
	 * that step, and compares squared lengths to avoid square roots.
	 */
	public void setMoveType(float delta){
		if(!isMove()) return;
		if(isTargetMove){
			position.set(getX(), getY());
			dir.set(touch).sub(position).nor();
			velocity.set(dir).scl(getMoveSpeed(speed));
			movement.set(velocity);
			
			// Example: at (500,200) with target (187,200) and a step of 10, the squared distance
			// 97969 exceeds 100, so it moves to (490,200).
			if(position.dst2(touch)>movement.len2()){
				position.add(movement);
			}else{
				position.set(touch);
				isTargetMove=false;
				// An 'M' move ends in idle and returns early, which skips the boundary and impact
				// checks below.
				if(moveType=='M'){
					moveType='W';
					animationTime=0f;
					stateActor='I';
					return;
				}
			}
			setPosition(position.x, position.y);
			// Movement stops at the y band edges, or at x≤187 in 'W' mode.
			if(position.y>=maxY||position.y<=minY||(position.x<=187f && moveType=='W')){
				isTargetMove=false;
				if(isRun){
					isRun=false;
					speed=orgSpeed;
					ShakeScreen.getInstance().init(10f, 300f, false);
					// Example: power 40 gives 40 + 4000/100 = 80, which is twice the base damage.
					int monsterDamage= (int) (power +((power*100)/100));
					animationTime=0f;
					stateActor='I';
					SoundManager.getInstance().playMasterSkillSound("explosion2", 1.2f);
					GameUtils.hitEffect(157f, getY()+getHeight()/2f-90f, monsterDamage);
					sternSkillRect.setPosition(getX()-30f,getY()+15f);
					for (int i = 0; i < heroArray.size; i++) {
						HeroActor heroActor = heroArray.get(i);
						// Heroes of type 'T' and 'B' are never stunned, and any other hero whose
						// refreshed rectangle overlaps the 100x140 box at (x-30, y+15) is stunned
						// for 3.
						if(heroActor.heroType!='T'&&heroActor.heroType!='B'){
							heroActor.setRectActor();
							if(sternSkillRect.overlaps(heroActor.rectActor)){
								heroActor.monsterSternSkill(3f);
							}
						}
					}
					// The stun box is parked at the origin again after the check.
					sternSkillRect.setPosition(0f,0f);
				}else if(moveType=='W'&& position.x<=187f){
					animationTime=0f;
					if(idleTime>=attackAutoCooldownTime){
						stateActor='A';
					}else{
						stateActor='I';
					}
				}
			}
		}else{
			// New targets are chosen only once the monster is within WIDTH+50. An 'M' move aims
			// straight at x=187, and other moves go 200 to 300 left, with y picked at random from
			// either the upper or the lower half of the band.
			if(getX()<=Assets.WIDTH+50){
				if(moveType=='M')
					targetPosX=187f;
				else
					targetPosX=MathUtils.random(getX()-300f, getX()-200f);

				if(MathUtils.randomBoolean()){
					targetPosY=MathUtils.random(centerY, maxY);
				}else{
					targetPosY=MathUtils.random(minY, centerY);
				}
					
				 touch.set(targetPosX, targetPosY);
				 isTargetMove=true;
			}
		}
	}
	
	public void setAttack(Batch batch, float delta){
		// A type-2 attack with isSkill launches the pooled MonsterSkill03 at the target hero.
		// Without it, the attack deals 150% damage to the castle through a pooled GolemSkill
		// effect at x=142, and a type-1 attack passes base power to a hit effect at x=157.
		int monsterDamage= (int) power;
		if(attackSkillType=='2'){
			if(isSkill){
				MonsterSkill03 skill=Pools.obtain(MonsterSkill03.class);
				skill.init(this,targetHeroActor, heroArray,playMode);
				GameUtils.effectStage.addActor(skill);
				// Pooled effects are tracked in poolArray as well as the effect stage.
				GameUtils.poolArray.add(skill);
			}else{
				// Example: power 40 gives 40 + 2000/100 = 60.
				int damage= monsterDamage +((monsterDamage*50)/100);
				ShakeScreen.getInstance().init(8f, 270f, false);
				SoundManager.getInstance().playSoundPoolPass("hit37");
				
				GolemSkill skill=Pools.obtain(GolemSkill.class);
				skill.init(142f, getY()+getHeight()/2f-90f,'Y');
				GameUtils.effectStage.addActor(skill);
				GameUtils.poolArray.add(skill);
				
				
				GameUtils.castleHit(damage);
			}
		}else{
			SoundManager.getInstance().playSoundPoolPass("launch2");
			GameUtils.hitEffect(157f, getY()+getHeight()/2f-90f, monsterDamage);
		}
		
	}
	
}
