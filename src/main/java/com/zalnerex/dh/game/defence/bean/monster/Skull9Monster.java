/*
 * Runs a ranged monster that walks to a chosen point, stops, and throws a stone sprite to the
 * left. init loads the animations and the stone sprite once, chooses how many extra throws to make
 * at each stop, and sets moveType to 'M'. On each draw, the stateActor machine runs; in 'W',
 * setMoveType picks a random target at x moveX, steps toward it and switches to waiting 'I' on
 * arrival. Throws alternate between 'A' and 'I' until the counter reaches its limit, then a new
 * target is chosen. The stone is moved after the switch, and its hit fires once it passes x 187.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull9Monster extends MonsterActor{

	/**
	 * Shield aura frames, built the first time draw needs them.
	 */
	private CustomAnimaion<TextureRegion> shieldAnim;
	/**
	 * Working vectors for setMoveType: position is the current spot, dir the unit direction, and
	 * velocity and movement this frame's step.
	 */
	private Vector2 position = new Vector2();
	private Vector2 velocity = new Vector2();
	private Vector2 movement = new Vector2();
	private Vector2 dir = new Vector2();
	/**
	 * Target point that the monster walks toward.
	 */
	private Vector2 touch = new Vector2();
	/**
	 * Last chosen target coordinates, copied into touch.
	 */
	private float targetPosX = 0.0f;
	private float targetPosY = 0.0f;
	/**
	 * True while walking toward touch; false makes the next walking frame choose a new target.
	 */
	private boolean isTargetMove = false;
	/**
	 * 'M' while heading to a stop point; it becomes 'W' on arrival and returns to 'M' when a
	 * series of throws ends.
	 */
	private char moveType = 'W';
	/**
	 * Stone sprite; while its x is 187 or more it is still in flight.
	 */
	private Sprite arrow = null;

	/**
	 * 模型初始化
	 * @param x
	 * @param y
	 */
	public void init(float x,float y,JsonValue jsonValue,long index,int wave_num,int order,int monster_id,char attack_type,
			TouchObject _touchObject,Array<MonsterActor> _monsterArray,Array<HeroActor> _heroArray){
		setName(jsonValue.name);
		setPosition(x, y);
		initMonsterInfo(jsonValue.name, _heroArray);
		initMonsterInfo(jsonValue, index, wave_num, order, attack_type);
		wave = monster_id;
		moveX = 0;
		isAttack = false;
		stateActor = 'W';
		touchObject = _touchObject;
		monsterArray = _monsterArray;
		baseAttackCnt = 0;
		// Random in 1..2 inclusive: the number of throws after the first before the monster walks
		// again.
		baseAttackCntLaunch = MathUtils.random(1, 2);

		if(walkAnim==null){// 避免多次加载动画信息
			// 呼吸动画(经历的时长, 包含的帧数)
			TextureRegion[] idel = new TextureRegion[6];
			TextureAtlas atlas=Assets.manager.get("image/monster/skulls/skull9/idle.atlas",TextureAtlas.class);
			for(int j=0;j<idel.length;j++)
				idel[j] = atlas.findRegion("SkullStone_Idle",j);
			idleAnim = new CustomAnimaion<TextureRegion>(0.095f, idel);
			// 走路动画(经历的时长, 包含的帧数)
			TextureRegion[] texture = new TextureRegion[12];
			atlas=Assets.manager.get("image/monster/skulls/skull9/walk.atlas",TextureAtlas.class);
    		for(int j=0;j<texture.length;j++)
    			texture[j] = atlas.findRegion("SkullStone_Walk",j);
			walkAnim = new CustomAnimaion<TextureRegion>(this.moveDuration, texture);

			// 攻击动画 (经历的时长, 包含的帧数)
			TextureRegion[] attack = new TextureRegion[9];
			atlas=Assets.manager.get("image/monster/skulls/skull9/attack.atlas",TextureAtlas.class);
    		for(int j=0;j<attack.length;j++)
				attack[j] = atlas.findRegion("SkullStone_Throw",j);
			attackAnim = new CustomAnimaion<TextureRegion>(this.duration, attack);

			// 死亡动画参数
			TextureRegion[] die = new TextureRegion[9];
			atlas=Assets.manager.get("image/monster/skulls/skull9/die.atlas",TextureAtlas.class);
			for(int j=0;j<die.length;j++)
				die[j] = atlas.findRegion("SkullStone_Death",j);
			dieAnim = new CustomAnimaion<TextureRegion>(0.07f, die);

			//定义子弹贴图
			arrow = new Sprite(Assets.manager.get("image/monster/skulls/skull9/Stone.png",Texture.class));

			//设置怪兽多边形
			setPolygonMonster();
		}


		if(attackType == 'B') {
			// Only attack type 'B' picks a stop x within 120 units left of screen centre;
			// otherwise moveX stays 0 from above.
			moveX = MathUtils.random(Assets.WIDTH / 2 - 120, Assets.WIDTH / 2);
		}

		moveType = 'M';

		initHpProgressBar(90);
		hpProgressBar.setBounds(getX(), getY()+150, 90, 8);
	}

	@Override
	public void setPolygonMonster() {
		// Local hit polygon is the 90 by 130 box from (20,10) to (110,140); rectActor is the same
		// box in world coordinates.
		polygonMonster = new Polygon(new float[]{ 20, 10, 110, 10, 110, 140, 20, 140 });
		rectActor = new Rectangle(getX() + 20, getY() + 10, 90, 130);
	}

	@Override
	public Rectangle getMonsterRect(){
		rectActor.setPosition(getX() + 20, getY() + 10);
		return rectActor;
	}

	@Override
	public boolean isPolygonMonster(Polygon bullet) {
		polygonMonster.setPosition(getX(), getY());
		getMonsterRect();
		return Intersector.overlapConvexPolygons(this.polygonMonster,bullet);
	}

	@Override
	public void showHpProgressBarPosition(){
		hpProgressBar.setPosition(rectActor.x - 10, rectActor.y + rectActor.height + 15);
	}

	@Override
	public void showPoisonAnim(Batch batch, float delta) {
		
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
	}

	@Override
	public boolean isMoveType(float move){
		// The argument is ignored; the parent check always receives 217.
		return super.isMoveType(217);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		switch (stateActor) {
			case 'W'://怪兽行走
				setMoveType();
				batch.draw(walkAnim.getKeyFrame(animationTime, true), getX() - 10, getY());
				break;
			case 'I'://怪兽行走等待攻击
				// Waiting time builds only while isMove() is true.
				if(isMove()){
					idleTime += deltaTime;
				}

				batch.draw(idleAnim.getKeyFrame(animationTime, true), getX() - 5, getY());
				// Clearing isAttack here also stops drawing any stone still in flight.
				if(idleTime >= attackAutoCooldownTime){
					animationTime = 0.0f;
					isAttack = false;
					stateActor = 'A';
				}
				break;
			case 'A'://怪兽攻击
				idleTime = 0;

				batch.draw(attackAnim.getKeyFrame(animationTime), getX() - 150, getY() - 5);
				// From key frame 5 the stone is launched once: it is placed at the actor's x, 100
				// above its y, and isAttack keeps later frames of the same throw from launching
				// again.
				if(attackAnim.getKeyFrameIndex(animationTime) >= 5 && !isAttack){
					arrow.setPosition(getX(), getY() + 100);
					isAttack = true;
				}

				if (attackAnim.isAnimationFinished(animationTime)) {
					animationTime = 0.0f;
					// For example, with baseAttackCntLaunch at 2, the finishes at counter 0 and 1
					// go to 'I' and count up, and the third finish returns to walking. That gives
					// limit+1 throws per stop, and the limit is chosen again for the next stop.
					if(baseAttackCnt >= baseAttackCntLaunch){
						baseAttackCnt = 0;
						baseAttackCntLaunch = MathUtils.random(1, 2);
						stateActor = 'W';
						// With moveType 'M' and isTargetMove false, setMoveType chooses a new
						// target on the next walking frame.
						moveType = 'M';
						isTargetMove = false;
					}
					else{
						stateActor = 'I';
						baseAttackCnt++;
					}
				}
				break;
			case 'D'://怪兽死亡
				if (!dieAnim.isAnimationFinished(animationTime)) {
					batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY() - 10);
				}else{
					super.die(batch, parentAlpha);
					complete = true;
					remove();
				}
				break;
		}

		// While isAttack is set, the stone moves left by getSkillMove(13) on each frame unless the
		// game is paused. Once its x drops below 187, it stops being drawn, and the shake and the
		// hit fire at x 182 and the stone's y.
		if(isAttack){
			if(arrow.getX() >= 187){
				if(!GameUtils.isPause) arrow.setX(arrow.getX() - GameUtils.getSkillMove(13));
				arrow.draw(batch);
			}
			else {
				isAttack = false;
				ShakeScreen.getInstance().init(6, 250, true);
				GameUtils.hitEffect(187 - 5, arrow.getY(), (int)power);
			}
		}

		monsterStateDraw(batch, parentAlpha, rectActor.x + rectActor.width / 2 - 30, rectActor.y + rectActor.height / 2 - 35);
		shieldCheck();
		if(isArura){
			if(shieldAnim==null){
				TextureRegion[] texture = new TextureRegion[10];
				TextureAtlas atlas=Assets.manager.get("image/effect/monster/KnightHeadSkill1.atlas",TextureAtlas.class);
				for(int i=0;i<texture.length;i++)
					texture[i] = atlas.findRegion("appear",i+1);
				shieldAnim = new CustomAnimaion<TextureRegion>(0.13f, texture);
			}
			batch.draw(shieldAnim.getKeyFrame(auraTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y + rectActor.height / 2 - 70);
		}
	}

	/**
	 * 设置怪兽行走点
	 */
	public void setMoveType(){
		if(!isMove()) return;

		if(isTargetMove){
			position.set(getX(), getY());
			// The step is the unit direction times speed*deltaTime. If the target is within one
			// step, the monster lands on it instead of going past it; squared lengths are
			// compared, so no square root is needed.
			dir.set(touch).sub(position).nor();

			velocity.set(dir).scl(speed * deltaTime);
			movement.set(velocity);
			if (position.dst2(touch) > movement.len2()){
				position.add(movement);
			} else {// 怪兽进入攻击范围
				position.set(touch);
				isTargetMove = false;
				// The first arrival at a stop point switches to waiting and returns before
				// setPosition runs.
				if(moveType == 'M'){
					moveType = 'W';
					animationTime = 0.0f;
					stateActor = 'I';
					return;
				}
			}
			setPosition(position.x, position.y);

			// Targeting also stops when y reaches maxY or minY, or when a monster in moveType 'W'
			// reaches x 187; in that last case it starts a throw.
			if (position.y >= maxY || position.y <= minY || (position.x <= 187 && moveType == 'W')){
				isTargetMove = false;
				if (moveType == 'W' && position.x <= 187){
					animationTime = 0.0f;
					stateActor = 'A';
				}
			}
		}
		else{
			// A new target is chosen only once x is at most Assets.WIDTH + 300. It uses moveX and
			// a y from the upper band centerY..maxY or the lower band minY..centerY, with even
			// odds.
			if(getX() <= Assets.WIDTH + 300){
				targetPosX = moveX;
				if(MathUtils.randomBoolean())targetPosY = MathUtils.random(centerY, maxY);
				else targetPosY = MathUtils.random(minY, centerY);
				touch.set(targetPosX, targetPosY);
				isTargetMove = true;
			}
		}

	}




	/**
	 * 设置怪兽攻击
	 */
	public void setAttack(Batch batch, float parentAlpha){
		// Sets isAttack and applies the hit at once at x 182, the monster's y plus 15, with power
		// cut down to an int.
		isAttack = true;
		ShakeScreen.getInstance().init(6, 250, true);
		GameUtils.hitEffect(187 - 5, getY() + 15, (int)power);
	}
}
