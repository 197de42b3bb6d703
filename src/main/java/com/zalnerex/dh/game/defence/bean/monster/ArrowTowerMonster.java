/*
 * A stationary tower enemy draws one of two atlas frames and, on a timer, fires a pooled
 * CommonMonsterSkill at a ground-attacking hero. The constructor loads the frames and fixed
 * bounds, and init must then reset stats and store the shared monster and hero arrays before the
 * first draw. Each frame, draw runs a state machine: 'I' adds up idle time and scans for a target,
 * 'A' shows the attack frame and launches one skill, then returns to 'I' after 0.3 seconds.
 * Collision uses a fixed 60 by 70 box built in setPolygonMonster.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.monster.CommonMonsterSkill;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 箭塔
 */
public class ArrowTowerMonster  extends MonsterActor {
	
	
	
	/**
	 * Index 0 is drawn while idle, index 1 while attacking and also in state 'D'.
	 */
	TextureRegion[] frames = new TextureRegion[2];


	public ArrowTowerMonster() {
		setName("arrowTowerMonster");
		TextureAtlas ta = Assets.manager.get("image/bg/mg.atlas",TextureAtlas.class);
		
		frames[0] = ta.findRegion("archer_tower_lvl1_default");
		frames[1] = ta.findRegion("archer_tower_lvl1_attack");
	
		// These bounds are only a default, because init moves the actor with setPosition.
		setBounds(880, 380, 150, 257);
		setRotation(-7f);
	}
	
	
	/**
	 * idleTime starts at 1, above the 0.6 cooldown, so the first target scan happens on the first
	 * draw.
	 */
	public void init(float x,float y,long orgHp,int attackPower,int gold, int wave,char playMode,Array<MonsterActor> monsterArray,Array<HeroActor> heroArray) {
		setPosition(x, y);
		
		this.monsterArray = monsterArray;
		this.heroArray = heroArray;
		
		this.orgHp = orgHp;
		this.hp = orgHp;
		this.orgPower = attackPower;
		this.power = attackPower;
		this.gold = gold;
		this.playMode = playMode;
		this.isBuilding = true;
		
		this.wave = wave;
		
		moveX = 0;
		isAttack = false;
		stateActor = 'I';
		
		this.touchObject = touchObject;
		
		this.monsterArray = monsterArray;
		dieEffectTime = 0f;
		baseAttackCnt = 0;
		baseAttackCntLaunch = 0;
		
		idleTime =1f;
		isBuilding = true;
		
		attackAutoCooldownTime = 0.6f;
	}
	
	@Override
	public void setPolygonMonster() {
		// The hit box sits at the fixed stage point 940,520 and not at the actor's x,y, so moving
		// the tower does not move its hit area.
		polygonMonster = new Polygon(new float[] { 0, 0, 60, 0, 60, 70,0,70}); 
		rectActor = new Rectangle(940	, 520, 60,70);
		rectActor.setPosition(rectActor.x, rectActor.y);
		polygonMonster.setPosition(rectActor.getX(), rectActor.getY());
	}
	
	@Override
	public Rectangle getMonsterRect() {
		rectActor.setPosition(rectActor.x, rectActor.y);
		return rectActor;
	}
	
	@Override
	public boolean isPolygonMonster(Polygon hero) {
		// The polygon is placed on the rectangle's corner before the convex overlap test against
		// the hero polygon.
		polygonMonster.setPosition(rectActor.getX(), rectActor.getY());
		getMonsterRect();
		return Intersector.overlapConvexPolygons(polygonMonster, hero);
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Timers read the frame delta straight from Gdx and only advance when the game is not
		// paused, while drawing is skipped whenever GameUtils.isIdle is set.
		deltaTime = Gdx.graphics.getDeltaTime();
		switch (stateActor) {
		case 'I':
			if(!GameUtils.isPause){
				idleTime+= deltaTime;
			}
			if (!GameUtils.isIdle)
			batch.draw(frames[0], getX(),getY(),getOriginX(),getOriginY(), getWidth(), getHeight(),getScaleX(),getScaleY(),getRotation());
			
			// After 0.6 s idle the heroes are scanned, skipping dead ones, those with hp 0 or
			// less, and types 'S' and 'M'. Every hero with attackType 'B' overwrites the target,
			// so the last match in array order is chosen. With no match, idleTime goes back to 0
			// and the next scan waits another 0.6 s.
			if (idleTime >= attackAutoCooldownTime) {
				boolean isAttack = false;
				
				//英雄数组
				GameUtils.Log("heroArray"+heroArray);
				
				for(int i=0;i<heroArray.size;i++){
					HeroActor heroActor =heroArray.get(i);
					if(!heroActor.die && heroActor.hp >0){
						if(heroActor.heroType == 'S' || heroActor.heroType == 'M'){
							continue ;
						}
						
						//判断英雄属于地攻才进行攻击
						if(heroActor.attackType == 'B'){
							this.targetHeroActor = heroActor;
							isAttack = true;
						}
						
					}
				}
				
				if (isAttack) {
					// Clearing the flag lets the 'A' branch launch exactly one skill on its first
					// frame.
					this.isAttack = false;
					this.isReadyAttack = true;
					stateActor = 'A';
					animationTime = 0;
				} else {
					idleTime = 0;
				}
			}
			break;
		case 'A':
			
			
			if(!GameUtils.isPause){
				animationTime += deltaTime;
			}
			
			if (!GameUtils.isIdle)
			batch.draw(frames[1], getX(),getY(),getOriginX(),getOriginY(), getWidth(), getHeight(),getScaleX(),getScaleY(),getRotation());
			
			if (!isAttack) {
				isAttack = true;
				setAttack(batch,parentAlpha);
			}
			
			
			// The attack frame is held for 0.3 s and the idle timer restarts, so a shot comes
			// roughly every 0.9 s while a target remains.
			if (animationTime >= 0.3f ) {
				idleTime = 0;
				stateActor = 'I';
			}
			break;
		// State 'D' only draws the attack frame and has no timer or removal here.
		case 'D':
			
			if (!GameUtils.isIdle)
				batch.draw(frames[1], getX(),getY(),getOriginX(),getOriginY(), getWidth(), getHeight(),getScaleX(),getScaleY(),getRotation());
			
			break;
		}
	}
	
	/**
	 * 对目标英雄发动攻击
	 * @param batch
	 * @param parentAlpha
	 */
	public void setAttack(Batch batch, float parentAlpha) {
		// Nothing fires if no target has been set yet.
		if (targetHeroActor != null) {
			
			//精灵对象池,攻击动画
			if(GameUtils.skillPoolInfo!=null && GameUtils.skillPoolInfo.get("CommonMonsterSkill")==null){
				Pools.set(CommonMonsterSkill.class, new Pool<CommonMonsterSkill>(3, 100) {
		            @Override
		            protected CommonMonsterSkill newObject() {
		            	GameUtils.Log("CommonMonsterSkill newObject()!!");
		                return new CommonMonsterSkill();
		            }
		        });
				
				GameUtils.skillPoolInfo.put("CommonMonsterSkill", "CommonMonsterSkill");
	        }
			
			CommonMonsterSkill skillActor = Pools.obtain(CommonMonsterSkill.class);
			
			skillActor.init(this, targetHeroActor, heroArray, playMode);
			
			if(GameUtils.monsterEffect!=null){
				GameUtils.monsterEffect.addActor(skillActor);
			}
			
			if(GameUtils.poolArray!=null){
				GameUtils.poolArray.add(skillActor);
			}
			
		}
	}

	@Override
	public void showPoisonAnim(Batch batch, float parentAlpha) {}
	
	@Override
	public boolean isMoveType(){
		return false;
	}
	

}
