/*
 * Drives one pooled skull monster through a repeating cycle: it walks to a random point right of
 * screen centre, plays its attack, then picks a new point. init resets the per-spawn state and
 * builds the walk, attack and die animations only while walkAnim is still null. draw advances a
 * state machine keyed on stateActor every frame, calling setMoveType while walking and setAttack
 * once per attack animation. The collision polygon and rectActor describe the same 60x70 box,
 * offset (10, 20) from the actor origin.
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

public class Skull11Monster extends MonsterActor {
	private Vector2 position = new Vector2();
	private Vector2 velocity = new Vector2();
	private Vector2 movement = new Vector2();
	private Vector2 dir = new Vector2();
	private Vector2 touch = new Vector2();
	private int targetMoveRandomCnt = 0;
	private int targetMoveCnt = 0;
	private float targetPosX = 0;
	private float targetPosY = 0;
	private boolean isTargetMove = false;
	private CustomAnimaion<TextureRegion> shieldAnim;
	private char moveType = 'W';
	
	/**
	 * Must run before the first draw. The atlases come from Assets.manager, so they have to be
	 * loaded already. On a reused actor walkAnim is set, so only state, moveX and the HP bar are
	 * reset.
	 */
	public void init(float startX, float startY, final JsonValue skillValue, long hp, int def, int level, int wave, char attackType, TouchObject touchObject
			, final Array<MonsterActor> monsterArray, final Array<HeroActor> heroArray) {
		setName(skillValue.name);
		setPosition(startX, startY);
		initMonsterInfo(skillValue.name, heroArray);
		initMonsterInfo(skillValue, hp, def, level, attackType);
		this.wave = wave;
		this.moveX = 0;
			isAttack = false;
		this.stateActor = 'W';
		this.touchObject = touchObject;
		this.monsterArray = monsterArray;
//타겟 움직임 초기화
		targetMoveRandomCnt = MathUtils.random(1, 2);
		targetMoveCnt = 0;
		isTargetMove = false;
		this.moveType = 'W';
//애니메이션 이미지
		if (walkAnim == null) {
			TextureRegion[] walkFrames = new TextureRegion[12];
			TextureAtlas atlas2 = Assets.manager.get("image/monster/skulls/skull11/walk.atlas", TextureAtlas.class);
			for (int i = 0; i < walkFrames.length; i++) {
				walkFrames[i] = atlas2.findRegion("Spearman_Walk", i);
			}
			walkAnim = new CustomAnimaion<TextureRegion>(moveDuration, walkFrames);
			
			TextureRegion[] attackFrames2 = new TextureRegion[9];
			TextureAtlas atlas = Assets.manager.get("image/monster/skulls/skull11/attack.atlas", TextureAtlas.class);
			for (int i = 0; i < attackFrames2.length; i++) {
				attackFrames2[i] = atlas.findRegion("Spearman_Shoot", i);
			}
			// Nine frames at 0.078 s give about 0.70 s per swing; frame index 5 is reached after 5
			// × 0.078 = 0.39 s.
			attackAnim = new CustomAnimaion<TextureRegion>(0.078f, attackFrames2);
			
			TextureRegion[] dieFrames = new TextureRegion[9];
			TextureAtlas atlas3 = Assets.manager.get("image/monster/skulls/skull11/die.atlas", TextureAtlas.class);
			for (int i = 0; i < dieFrames.length; i++) {
				dieFrames[i] = atlas3.findRegion("Spearman_Die", i);
			}
			dieAnim = new CustomAnimaion<TextureRegion>(0.08f, dieFrames);
			setPolygonMonster();
		}
		// Only type 'B' spawns get a random moveX between WIDTH/2 and WIDTH/2+250; every other
		// type keeps the 0 set above.
		if(this.attackType == 'B') {
			moveX = MathUtils.random(Assets.WIDTH / 2, Assets.WIDTH / 2 + 250);
		}
	//체력바 초기화
		float hpWidth = 60f;
		initHpProgressBar(hpWidth);
		// This is only the starting spot; showHpProgressBarPosition later places the bar relative
		// to rectActor.
		hpProgressBar.setBounds(getX(), getY() + 150, hpWidth, 8);
	}
	@Override
	public void setPolygonMonster() {
	   	// Vertices are local to the actor origin; isPolygonMonster moves the polygon to the actor
	   	// before each test.
	   	polygonMonster = new Polygon(new float[] {10f, 20f, 70f, 20f, 70f, 90f, 10f, 90f });
	   	rectActor =  new Rectangle(getX() + 10, getY() + 20, 60, 70);
	}
	@Override
	public Rectangle getMonsterRect() {
		rectActor.setPosition(getX() + 10, getY() + 20);
		return rectActor;
	}
	@Override
	public boolean isPolygonMonster(Polygon heroPolygon) {
		// The polygon must follow the actor on every check, and getMonsterRect is refreshed here
		// too so rectActor matches the current position.
		polygonMonster.setPosition(getX(), getY());
		getMonsterRect();
			// overlapConvexPolygons needs both shapes to be convex, and this box is.
			return Intersector.overlapConvexPolygons(polygonMonster, heroPolygon);
	}
	@Override
	public void showHpProgressBarPosition() {
		hpProgressBar.setPosition(rectActor.x, rectActor.y + rectActor.height + 10);
	}
	@Override
	public void showPoisonAnim(Batch batch, float parentAlpha) {
		// Centres the poison frame horizontally on rectActor (centre minus 65) and draws it 25 px
		// below the box.
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		switch (stateActor) {
		case 'W': //움직임
			setMoveType();
			batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY()); 
			break;
		case 'I': //공격 대기
			// idleTime only grows while isMove() is true, so the wait before the next attack
			// pauses whenever it is false.
			if(isMove()) idleTime += deltaTime;
			batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY()); 
			if (idleTime >= attackAutoCooldownTime) {
				animationTime = 0.0f;
				isAttack = false;
				stateActor = 'A';
			}
			break;
		case 'A': //기본공격
			idleTime = 0.0f;
			batch.draw(attackAnim.getKeyFrame(animationTime), getX() - 90, getY());
			// Frame index 5 is the sixth of nine frames. The isAttack latch fires setAttack once
			// per swing, even though that frame lasts over several draws.
			if (attackAnim.getKeyFrameIndex(animationTime) >= 5) {
				if (!isAttack) {
					isAttack = true; // 한번 공격
					setAttack(batch, parentAlpha);
				}
			}
			// Returning to 'W' lets setMoveType choose the next target on the following frame.
			if (attackAnim.isAnimationFinished(animationTime)) {//공격 애니메이션 종료되면
				animationTime = 0.0f;
				isAttack = false;
				stateActor = 'W';
			}
			break;
		case 'D': //사망
			if (!dieAnim.isAnimationFinished(animationTime)) {
				batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY());
			} else { //die
				// super.die runs only after the die animation has finished; complete is then set
				// and the actor is removed from its parent.
				super.die(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}
		monsterStateDraw(batch, parentAlpha, rectActor.x + rectActor.width / 2 - 30, rectActor.y + rectActor.height / 2 - 35);
	}

	/**
	 * Moves the actor a step of speed*deltaTime toward touch each frame while a target is active.
	 * With no target and state 'W', it picks a new one.
	 */
	public void setMoveType() {
		if(!isMove()) return;
		if (isTargetMove) {
			position.set(getX(), getY());
			dir.set(touch).sub(position).nor();
			velocity.set(dir).scl(speed * deltaTime);
			movement.set(velocity);

			// Squared lengths avoid a square root. Example: with speed 60 and deltaTime 0.016, the
			// step is 0.96 (squared 0.9216), so a remaining squared distance of 0.5 counts as
			// arrival.
			if (position.dst2(touch) > movement.len2()) {
				position.add(movement);
				setPosition(position.x, position.y);
			} else{
				// 목표 지점 도착: 공격 시작
				position.set(touch);
				isTargetMove = false;
				animationTime = 0.0f;
				isAttack = false;
				stateActor = 'A';
				stateActor = 'A';
				this.moveType = 'W';
				return;
			}
			// Leaving the vertical band or reaching x <= 187 cancels the target, so the next 'W'
			// frame draws a new one.
			if (position.y >= maxY || position.y <= minY || position.x <= 187f) {
				isTargetMove = false;
				if(position.x <= 187f) {
					if(this.moveType == 'W') this.moveType = 'W';
				}
			}
		} else {
			if(stateActor == 'W') {
				if(this.moveType == 'W') {
					// Whichever branch runs, x comes from WIDTH/2+100..WIDTH/2+200.
					if (targetPosX == 0) {
						targetPosX = MathUtils.random(Assets.WIDTH / 2 + 100, Assets.WIDTH / 2 + 200);
					}else {
						targetPosX = MathUtils.random(Assets.WIDTH / 2 + 100, Assets.WIDTH / 2 + 200);
					}
					// A coin flip chooses the upper half (centerY..maxY) or the lower half
					// (minY..centerY) of the band.
					boolean isUpDown = MathUtils.randomBoolean();
					if (isUpDown) {
						targetPosY = MathUtils.random(centerY, maxY);
					} else {
						targetPosY = MathUtils.random(minY, centerY);
					}
				} 
				touch.set(targetPosX, targetPosY);
				isTargetMove = true;
			}
		}
	}
	public void setAttack(Batch batch, float parentAlpha) {
		// The skill actor comes from the libGDX pool. It is added to the effect group and recorded
		// in poolArray only when those shared fields are non-null.
		SkullMonsterSkill skillActor = Pools.obtain(SkullMonsterSkill.class);
		skillActor.init(this, power);
		if (GameUtils.monsterEffect != null) {
			GameUtils.monsterEffect.addActor(skillActor);
		}
		if (GameUtils.poolArray != null) {
			GameUtils.poolArray.add(skillActor);
		}
	}
	

}
