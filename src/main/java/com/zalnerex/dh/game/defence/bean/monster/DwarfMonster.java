/*
 * Defines a wandering reward monster that, once killed, shows a closed and then an opened chest
 * and pays out gold, stones or jewels. The constructor loads the idle and walk animations and the
 * collision shapes. init must then reset hp, reward and movement state before the actor is drawn.
 * Each frame, draw advances timers and, while the monster is alive, calls setMoveType. setMoveType
 * picks waypoints near the right side of the screen, rests in idle between batches of moves, and
 * after 20 seconds of movement walks off the right edge.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.other.RewardActor;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DwarfMonster extends MonsterActor {

	private char rewardType = 'G';// S 스톤 J 쥬얼 G 골드
	/**
	 * Gold and stone amounts are rolled in init; only the one matching rewardType is paid out.
	 */
	private int gold = 0;
	private int stone = 0;
	private final int jewel = 1;
	/**
	 * Scratch vectors reused across frames by setMoveType; touch holds the current waypoint.
	 */
	private Vector2 position;
	private Vector2 velocity;
	private Vector2 movement;
	private Vector2 dir;
	private Vector2 touch;
	
	private float targetPosX;
	private float targetPosY;
	/**
	 * isTargetMove is true while heading to touch, isOut once the exit has started, and isReward
	 * once the death payout has run.
	 */
	private boolean isTargetMove;
	private boolean isOut;
	private boolean isReward;
	
	/**
	 * Number of waypoints to visit before resting, from 2 to 4, and how many have been visited so
	 * far.
	 */
	private int targetMoveRandomCnt;
	private int targetMoveCnt;

	Image rewardBox1;
	Image rewardBox2;
	
	public DwarfMonster() {
		
		position = new Vector2();
		velocity = new Vector2();
		movement = new Vector2();
		dir = new Vector2();
		touch = new Vector2();
		
		targetPosX = 0;
		targetPosY = 0;
		isTargetMove = false;
		isOut = false;
		isReward = false;
		targetMoveRandomCnt = 0; 
		targetMoveCnt = 0;
		
		duration = 0.07f; // sec or frame time
		TextureRegion[] idleDrawFrames = new TextureRegion[3 * 4];
		Texture idle = Assets.manager.get("image/hero/dwarf/Dwarf_Idle_Spritesheet.png", Texture.class);

        // Use the split utility method to create a 2D array of TextureRegions. This is 
        // possible because this sprite sheet contains frames of equal size and they are 
        // all aligned with the X and Y axes. 
        TextureRegion[][] tmpDrawFrames = TextureRegion.split(idle, 
        		idle.getWidth() / 4, 
        		idle.getHeight() / 3);

		// Frames are copied row by row, left to right, so the 3x4 sheet becomes a 12-frame
		// sequence.
		int index = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				idleDrawFrames[index++] = tmpDrawFrames[i][j];
			}
		}

		idleAnim = new CustomAnimaion<>(duration, idleDrawFrames);
		
		duration = 0.065f; // sec or frame time
		TextureRegion[] walkDrawFrames = new TextureRegion[3 * 4];
		Texture walk = Assets.manager.get("image/hero/dwarf/Dwarf_Walk_Spritesheet.png", Texture.class);

        // Use the split utility method to create a 2D array of TextureRegions. This is 
        // possible because this sprite sheet contains frames of equal size and they are 
        // all aligned with the X and Y axes. 
        tmpDrawFrames = TextureRegion.split(walk, 
        		walk.getWidth() / 4, 
        		walk.getHeight() / 3);

		index = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				walkDrawFrames[index++] = tmpDrawFrames[i][j];
			}
		}

		walkAnim = new CustomAnimaion<>(duration, walkDrawFrames);
		
		// Bounds must be set before setPolygonMonster, which derives both shapes from the width
		// and height.
		setBounds(0.0f,  0.0f,  130.0f,  130.0f);
		setPolygonMonster();

		rewardBox1 = new Image(GameUtils.getAtlas("icon").findRegion("Chest_Closed_Red_Right"));
		rewardBox2 = new Image(GameUtils.getAtlas("icon").findRegion("Chest_Open_Red_Right"));
	}
	
	public void init(float x, float y, long hp, int stage, Array<HeroActor> heroArray) {
		
		setPosition(x, y);
		initMonsterInfo("dwarf", heroArray);
		
		// With no given hp, hp grows with stage: stage*700/100 is stage*7, so stage 10 gives 10 +
		// 50 + 70 = 130.
		long almightyHp = hp <= 0 ? stage + 50 + (stage * 700) / 100 : hp;

		// 주어진 hp가 있을 때만 스테이지 구간별로 hp 증가
		if(hp > 0) {
			// Each 1000-stage band adds another 100% of the given hp, up to 1000% past stage 9000:
			// hp 1000 at stage 1500 becomes 1000 + 2000 = 3000.
			if(stage <= 1000) {
				almightyHp = (almightyHp + (almightyHp * 100) / 100);
			}else if(stage <= 2000) {
				almightyHp = (almightyHp + (almightyHp * 200) / 100);
			}else if(stage <= 3000) {
				almightyHp = (almightyHp + (almightyHp * 300) / 100);
			}else if(stage <= 4000) {
				almightyHp = (almightyHp + (almightyHp * 400) / 100);
			}else if(stage <= 5000) {
				almightyHp = (almightyHp + (almightyHp * 500) / 100);
			}else if(stage <= 6000) {
				almightyHp = (almightyHp + (almightyHp * 600) / 100);
			}else if(stage <= 7000) {
				almightyHp = (almightyHp + (almightyHp * 700) / 100);
			}else if(stage <= 8000) {
				almightyHp = (almightyHp + (almightyHp * 800) / 100);
			}else if(stage <= 9000) {
				almightyHp = (almightyHp + (almightyHp * 900) / 100);
			}else {
				almightyHp = (almightyHp + (almightyHp * 1000) / 100);
			}
		}
			
		stone = 0;
		gold = 0;
		
		// Jewel is tried first, then stone, and gold is the fallback, so each init sets exactly
		// one reward type.
		if(GameUtils.getPercentageFloat(1.0f)) {
			rewardType = 'J';
		}else if(GameUtils.getPercentageFloat(3.0f)) {
			rewardType = 'S';
			
			// MathUtils.random(int, int) includes both ends, so stage 150 yields 3 to 10 stones.
			if(stage > 1200) {
				stone = MathUtils.random(7, 18);
			}else if(stage > 900) {
				stone = MathUtils.random(6, 16);
			}else if(stage > 600) {
				stone = MathUtils.random(5, 14);
			}else if(stage > 300) {
				stone = MathUtils.random(4, 12);
			}else if(stage > 100) {
				stone = MathUtils.random(3, 10);
			}else {
				stone = MathUtils.random(2, 8);
			}
		}else {
			rewardType = 'G';
			// Gold is 2000 plus five per stage, e.g. 2500 at stage 100.
			gold = 2000 + (stage * 500) / 100;
		}

		orgHp = almightyHp;
		this.hp = orgHp;
		monsterType = 'M';
		stateActor = 'W';
		
		orgSpeed = 150.0f;
		speed = orgSpeed;
		attackAutoCooldownTime = (MathUtils.random(2.0f, 3.5f));

		isWay = true;
		die = false;
		complete = false;
		isReward = false;

		isOut = false;
		isTargetMove = false;
		
		targetMoveRandomCnt = MathUtils.random(2, 4);
		targetMoveCnt = 0;
		
		attackTime = 0.0f;
		playTime = 0.0f;
		targetPosX = 0;
		
		// Both collision shapes are moved to the spawn point together with the actor.
		polygonMonster.setPosition(x, y);
		rectActor.setPosition(x, y);

		initHpProgressBar(60);
		hpProgressBar.setBounds(getX() + 25, getY() + getHeight() - 30.0f, 60.0f, 8.0f);
	}
	
	@Override
	public void setPolygonMonster() {
		
		// 충돌 체크용 영역
		polygonMonster = new Polygon(new float[] { 
				(18.0f), 0.0f,
				(this.getWidth() - 18.0f), 0.0f, 
				(this.getWidth() - 18.0f), (this.getHeight() - 30.0f), 
				(18.0f), (this.getHeight() - 30.0f)
				});

		// 캐릭터 이동시 충돌 체크용 영역		
		rectActor = new Rectangle(this.getX() + 18, this.getY() + 5, this.getWidth() - 36, this.getHeight() - 50);
	}

	@Override
	public Rectangle getMonsterRect() {
		// Only the position is refreshed, using the same offsets as setPolygonMonster, so this
		// must be called after the actor moves for the rectangle to be current.
		rectActor.setPosition(this.getX() + 18, this.getY() + 5);
		return rectActor;
	}
	
	@Override
	public void showHpProgressBarPosition() {
		hpProgressBar.setPosition(getX() + 35, getY() + getHeight() - 40.0f);
	}
	
	@Override
	public void showPoisonAnim(Batch batch, float parentAlpha) {
		
		if(GameUtils.isIdle || GameUtils.isIdle) {
			return;
		}
		
		// Draws the looping poison effect at poisonTime, 70 px left of the actor's centre and 20
		// px below it.
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), 
				this.getX() + this.getWidth() / 2 - 70, 
				this.getY() - 20);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) { 

		super.draw(batch, parentAlpha);
		
		// playTime counts only time while isMove() holds, and it drives the 20-second exit in
		// setMoveType.
		if(isMove()) playTime += deltaTime;
		
		if(die) {

			// After death attackTime serves as a death timer: closed chest until 0.4 s, open chest
			// after that, removal at 2 s.
			attackTime += deltaTime;
			hpProgressBar.setVisible(false);
			
			if(attackTime <= 0.4f) {
				rewardBox1.setPosition(this.getX() + this.getWidth() / 2 - 40.0f, getY() + this.getHeight() / 2 - 55.0f);
				if(!GameUtils.isIdle) rewardBox1.draw(batch, parentAlpha);
			}else {
				rewardBox2.setPosition(this.getX() + this.getWidth() / 2 - 40.0f, getY() + this.getHeight() / 2 - 55.0f);
				if(!GameUtils.isIdle) rewardBox2.draw(batch, parentAlpha);

				// isReward limits the payout to one frame, while the open chest keeps drawing
				// until removal.
				if(!isReward) {
					GameUtils.playDwarf += 1;
					
					isReward = true;
					String reward = "";
					
					try {
						if('G' == rewardType) {
							GameUtils.playGold += gold;
							reward = Integer.toString(gold);
						}else if('S' == rewardType) {
							DataManager.getInstance().setStone(true, stone);
							GameUtils.playStone += stone;
						}else if('J' == rewardType) {
							DataManager.getInstance().setJewel(true, 2);
							GameUtils.playJewel += 2;
						}
					}catch(Exception e) {
						e.printStackTrace();
					}

					// The reward popup comes from the libGDX pool and is also recorded in
					// GameUtils.poolArray.
					RewardActor rewardActor = Pools.obtain(RewardActor.class);
					rewardActor.init(this.getX() + this.getWidth() / 2 - 25.0f, getY() + this.getHeight() / 2 - 35.0f, rewardType, reward);
					GameUtils.effectStage.addActor(rewardActor);
					GameUtils.poolArray.add(rewardActor);
				}
				
				if(attackTime >= 2.0f) {
					complete = true;
					remove();
				}
			}
			
			// Returning here skips the walk, idle and attack drawing for a dead monster.
			return;
		}


		switch(stateActor) {
		case 'W' : // walk
			setMoveType(playTime);
			// When isWay is false, the frame starts at the right edge with negative width, which
			// mirrors it horizontally.
			if(!GameUtils.isIdle) batch.draw(walkAnim.getKeyFrame(animationTime, true), 
					isWay ? this.getX() : this.getX() + this.getWidth(), 
					this.getY(),
					isWay ? this.getWidth() : -this.getWidth(), 
					this.getHeight());
			
			break;
		case 'I' : // idle
			if(isMove()) idleTime += deltaTime;
			if(!GameUtils.isIdle) batch.draw(idleAnim.getKeyFrame(animationTime, true), 
					isWay ? this.getX() : this.getX() + this.getWidth(), 
					this.getY(),
					isWay ? this.getWidth() : -this.getWidth(), 
					this.getHeight());
			
			// Once the rest outlasts the cooldown rolled on entering idle, walking resumes from
			// the first animation frame.
			if(idleTime >= getAttackAutoCooldownTime()) {
				animationTime = 0.0f;
				stateActor = 'W';
			}
			
			break;
		default : // attack
			if(!GameUtils.isIdle) batch.draw(idleAnim.getKeyFrame(animationTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
			
			break;
		}
		
		// show monster hp and poison
		monsterStateDraw(batch, parentAlpha, 
				this.getX() + this.getWidth()/2 - 30, 
				this.getY() + this.getHeight()/2 - 70);
	}
	
	public void setMoveType(float playTime) {
		
		if(!isMove()) {
			return;
		}
		
		// After 20 seconds of movement the monster heads for a point 50 px past the right edge;
		// isOut keeps this from being rerolled.
		if(playTime >= 20 && !isOut) {
			
			isOut = true;
			isWay = false;
			isTargetMove = true;
			
			touch.set(Assets.WIDTH + 50, MathUtils.random(minY, maxY));
		}
		
		// target moving
		if(isTargetMove) {

			position.set(this.getX(), this.getY());
			dir.set(touch).sub(position).nor();
			velocity.set(dir).scl(getMoveSpeed(speed));
			movement.set(velocity);

			// Squared lengths avoid square roots: 10 px away with a 3 px step gives 100 > 9, so
			// the monster advances; once a step would overshoot, it snaps onto touch.
			if(position.dst2(touch) > movement.len2()) {
				position.add(movement);
			}else {
				position.set(touch);
				isTargetMove = false;
				
				// Reaching the exit point ends the monster without a reward.
				if(isOut) {
					complete = true;
					remove();
				}
			}
			
			setPosition(position.x, position.y);
			// 위치를 변경하면서 바운더리 영역 재할당	
			getMonsterRect();

			// bound
			if(position.y >= maxY || position.y <= minY || position.x <= 187) {
				isTargetMove = false;
			}

		}else {
			
			// After 2 to 4 waypoints the monster rests: the counters and cooldown are rerolled and
			// the state becomes idle until draw returns it to walk.
			if(targetMoveCnt >= targetMoveRandomCnt) {
				
				targetMoveRandomCnt = MathUtils.random(2, 4);
				targetMoveCnt = 0;
				
				attackAutoCooldownTime = (MathUtils.random(2.0f, 3.5f));
				idleTime = 0.0f;
				stateActor = 'I';
				
				return;
			}
			
			// 화면 오른쪽 일정 범위 안에 있을 경우 그 범위 안에서 이동 좌표 설정
			if(this.getX() <= Assets.WIDTH + 50 && this.getX() >= Assets.WIDTH - 800) {

				// targetPosX is 0 only before the first waypoint after init, which is placed
				// closer to the edge, between WIDTH-400 and WIDTH-150.
				if(targetPosX == 0) {
					targetPosX = MathUtils.random(Assets.WIDTH - 400, Assets.WIDTH - 150);
				}else {
					targetPosX = MathUtils.random(Assets.WIDTH - 800, Assets.WIDTH - 100);
				}
				
				getMonsterRect();
				// isWay is true when the rectangle's centre is at or right of the target, that is,
				// when heading left or straight.
				if((rectActor.x + rectActor.width / 2) >= targetPosX) {
					isWay = true;
				}else {
					isWay = false;
				}
				
				// Vertical targets fall in the upper half (centerY to maxY) or the lower half,
				// each chosen by a coin flip.
				if(MathUtils.randomBoolean()) {
					targetPosY = MathUtils.random(centerY, maxY);
				}else {
					targetPosY = MathUtils.random(minY, centerY);
				}
				
				touch.set(targetPosX, targetPosY);
				isTargetMove = true;
				
				targetMoveCnt += 1;
			}else {
				// Outside the band the waypoint is the screen centre, which still counts toward
				// the rest counter.
				touch.set(Assets.WIDTH / 2, Assets.HEIGHT / 2);
				isTargetMove = true;
				
				targetMoveCnt += 1;
			}
		}
	}
}
