/*
 * Runs a flying monster that moves in straight legs toward random points, then hovers and throws.
 * Each throw spawns a pooled SkullMonsterSkill effect. draw runs the per-frame state machine, and
 * setMoveType picks each leg and steps along it. After targetMoveRandomCnt legs the monster
 * switches to idle, and after the cooldown it throws a burst of baseAttackCntLaunch attacks before
 * flying again. Reaching the left limit (x ≤ 187) switches moveType to 'B'. Its next leg goes back
 * toward mid-screen and attacks on arrival.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.SkullMonsterSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull7Monster extends MonsterActor {

	private CustomAnimaion<TextureRegion> shieldAnim;
	
	private Vector2 position = new Vector2();
	private Vector2 velocity = new Vector2();
	private Vector2 movement = new Vector2();
	private Vector2 dir = new Vector2();
	private Vector2 touch = new Vector2();
	
	// 타겟지점으로 갔다가 오는 대기시간이 길어지는 패턴 횟수
	private int targetMoveRandomCnt = 0;
	// 타겟으로 이동하는 횟수
	private int targetMoveCnt = 0;
	
	private float targetPosX = 0;
	private float targetPosY = 0;
	
	// 타겟으로 이동 중 여부
	private boolean isTargetMove = false;
	
	private char moveType = 'W';
	
	public Skull7Monster(){}
	
	public void init (float startX, float startY, JsonValue mon, long monsterType, int hp, int e, int wave, char attackType, TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray ) {
		
		setName(mon.name);
		setPosition(startX, startY);
		
		this.initMonsterInfo(mon.name, heroArray);
		
		this.initMonsterInfo(mon, monsterType, hp, e, attackType);
		
		this.wave = wave;
		
		moveX = 0;
		this.isAttack = false;
		this.stateActor = 'W';
		this.touchObject = touchObject;
		this.monsterArray = monsterArray;
		
		this.baseAttackCnt = 0;
		// The first burst has 2 or 3 throws, and later bursts have 1 or 2 (see the reset after a
		// burst).
		this.baseAttackCntLaunch = MathUtils.random(2, 3);
		
		// The first flight has 1 or 2 legs before idling, and later flights have 2 or 3.
		this.targetMoveRandomCnt = MathUtils.random(1, 2);
		this.targetMoveCnt = 0;
		this.isTargetMove = false;
		this.moveType = 'W';
		
		// The animations load only while walkAnim is null, so a reused instance skips the atlas
		// lookups.
		if(walkAnim == null) {
			TextureRegion [] frames = new TextureRegion[12];
			TextureAtlas texture = Assets.manager.get("image/monster/skulls/skull7/walk.atlas", TextureAtlas.class);
			for (int i = 0; i < frames.length; i++) {
				frames[i] = texture.findRegion("BatBom_Fly", i);
			}
			walkAnim = new CustomAnimaion<TextureRegion>(moveDuration, frames);
			
			frames = new TextureRegion[12];
			texture = Assets.manager.get("image/monster/skulls/skull7/attack.atlas", TextureAtlas.class);
			for (int i = 0; i < frames.length; i++) {
				frames[i] = texture.findRegion("BatBom_throw", i);
			}
			attackAnim = new CustomAnimaion<TextureRegion>(duration, frames);
			
			frames = new TextureRegion[8];
			texture = Assets.manager.get("image/monster/skulls/skull7/die.atlas", TextureAtlas.class);
			for (int i = 0; i < frames.length; i++) {
				frames[i] = texture.findRegion("BatBom_Death", i);
			}
			dieAnim = new CustomAnimaion<TextureRegion>(0.08f, frames);
			
			this.setPolygonMonster();
		}
		
		// moveX gets a random value only for attack type 'B'; other types keep 0.
		if(attackType == 'B') { moveX = MathUtils.random(Assets.WIDTH / 2, (Assets.WIDTH / 2) + 250); }
		
		this.initHpProgressBar(70);
		hpProgressBar.setBounds(getX(), getY() + 150, 70, 8);
	}
	
	public void setPolygonMonster() {
		// The polygon offsets (x 10..70, y 20..90) match rectActor's 60x70 box, placed at actor
		// position plus (10, 20).
		polygonMonster = new Polygon(new float[] { 10, 20, 70, 20, 70, 90, 10, 90 });
		rectActor = new Rectangle(getX() + 10, getY() + 20, 60, 70);
	}

	public Rectangle getMonsterRect() {
		rectActor.setPosition(getX() + 10, getY() + 20);
		return rectActor;
	}

	public boolean isPolygonMonster(Polygon mousePolygon) {
		polygonMonster.setPosition(getX(), getY());
		getMonsterRect();
		return Intersector.overlapConvexPolygons(polygonMonster, mousePolygon);
	}
	
	public void showHpProgressBarPosition() { hpProgressBar.setPosition(rectActor.x - 10, rectActor.y + rectActor.height + 10); }
	
	public void showPoisonAnim(Batch batch, float deltaTime) {
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + (rectActor.width / 2) - 65, rectActor.y - 25);
	}
	
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		switch (stateActor) {
			case 'W':
				setMoveType();
				batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
			break;
			case 'I':
				
				if(isMove()) { idleTime += deltaTime; }
				
				// Idle reuses the flying animation, so the monster keeps flapping while it waits
				// out the cooldown.
				batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
				
				if(idleTime >= attackAutoCooldownTime) {
					animationTime = 0;
					isAttack = false;
					stateActor = 'A';
				}
			break;
			case 'A':
				
				idleTime = 0;
				
				batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY());
				
				// The effect spawns once, at frame 6, and isAttack blocks repeats until the swing
				// finishes.
				if(attackAnim.getKeyFrameIndex(animationTime) >= 6 && isAttack == false) {
					isAttack = true;
					setAttack(batch, parentAlpha);
				}
				
				if(attackAnim.isAnimationFinished(animationTime)) {
					baseAttackCnt += 1;
					
					animationTime = 0;
					isAttack = false;
					
					// The burst ends after baseAttackCntLaunch throws. The counter resets and a
					// new burst size of 1 or 2 is drawn. Until then each throw is followed by an
					// idle cooldown.
					if(baseAttackCnt >= baseAttackCntLaunch) {
						baseAttackCnt = 0;
						baseAttackCntLaunch = MathUtils.random(1, 2);
						stateActor = 'W';
					} else {
						stateActor = 'I';
					}
				}
			break;
			case 'D':
				
				if(!dieAnim.isAnimationFinished(animationTime)) {
					batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY());
				} else {
					super.die(batch, parentAlpha);
					complete = true;
					remove();
				}
			break;
		}
		
		monsterStateDraw(batch, parentAlpha, rectActor.x + (rectActor.width / 2) - 30, rectActor.y + (rectActor.height / 2) - 35);
	}
	
	public void setMoveType() {
		if(isMove() == false) { return; }
		
		if(isTargetMove) {
			// 해당 위치로 이동
			
			position.set(getX(), getY());
            // dir is a unit vector toward the target, and the step is speed * deltaTime along it.
            dir.set(touch).sub(position).nor();
            velocity.set(dir).scl(speed * deltaTime);
            movement.set(velocity);
            
            // Squared lengths are compared, so no square root is needed. For example, with speed
            // 100 and deltaTime 0.016 the step is 1.6 (len2 2.56). Any target within 1.6 is
            // snapped to, which also ends the leg.
            if (position.dst2(touch) > movement.len2()) position.add(movement);
            else {
            	position.set(touch);
            	isTargetMove = false;
            	
            	// 'B' 이동 완료 시 공격
            	if(moveType == 'B') {
            		animationTime = 0;
            		stateActor = 'A';
            		moveType = 'W';
            	}
            	
            }
            
            // The position is applied before the bounds check. A leg that crosses maxY, minY or x
            // 187 stops where it is, and the next call picks a new leg.
            setPosition(position.x, position.y);
            
            if(position.y >= maxY || position.y <= minY || position.x <= 187) {
            	isTargetMove = false;
            	
            	// Hitting the left limit during a normal leg switches to 'B' mode. The next leg
            	// then heads back right and ends in an attack.
            	if(position.x <= 187 && moveType == 'W') { moveType = 'B'; }
            }
            
		} else {
			
			// 이동할 포인트 구성
			if(targetMoveCnt >= targetMoveRandomCnt) {
				targetMoveRandomCnt = MathUtils.random(2, 3);
				targetMoveCnt = 0;
				idleTime = 0;
				stateActor = 'I';
				
				return;
			}
			
			// New legs are planned only while walking. Idle, attack and death states leave the
			// monster in place.
			if(stateActor == 'W') {
				
				if(moveType == 'W') {
					
					// 이동할 포인트 x값
					if(targetPosX == 0) {
						targetPosX = MathUtils.random((Assets.WIDTH / 2) + 100, (Assets.WIDTH / 2) + 200);
					} else {
						targetPosX = MathUtils.random(437, (Assets.WIDTH / 2) + 100);
					}
					
					// 이동할 포인트 y값
					if(MathUtils.randomBoolean()) {
						targetPosY = MathUtils.random(centerY, maxY);
					} else {
						targetPosY = MathUtils.random(minY, centerY);
					}
					
					targetMoveCnt += 1;
					
				} else if(moveType == 'B') {
					
					// 'B' 이동 포인트
					targetPosX = MathUtils.random(Assets.WIDTH / 2, (Assets.WIDTH / 2) + 300);
					targetPosY = MathUtils.random(centerY - 150, centerY + 150);
					
				}
				
				touch.set(targetPosX, targetPosY);
				isTargetMove = true;
			}
			
		}
		
	}
	
	public void setAttack(Batch batch, float parentAlpha) {
		
		// The effect comes from the libGDX pool instead of being allocated, and is initialised
		// with this monster and its power.
		SkullMonsterSkill skillEffect = Pools.obtain(SkullMonsterSkill.class);
		skillEffect.init(this, power);
		
		// Each container is null-checked separately, so the effect is added to whichever of them
		// exists.
		if(GameUtils.monsterEffect != null) { GameUtils.monsterEffect.addActor(skillEffect); }
		
		if(GameUtils.poolArray != null) { GameUtils.poolArray.add(skillEffect); }
		
		
	}
	
}
