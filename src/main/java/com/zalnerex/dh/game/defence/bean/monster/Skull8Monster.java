/*
 * Runs one monster kind that walks left and strikes up close. init loads its animations once and
 * starts the monster in the walking state. draw then runs a state machine on each frame over
 * stateActor: 'W' walk, 'I' wait, 'A' attack, 'D' die. The hit box and the effects are placed from
 * getX()/getY() on each frame, so they follow the actor. The shield aura animation is built the
 * first time isArura is true.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull8Monster extends MonsterActor{


	/**
	 * Shield aura frames, built the first time draw needs them and reused after that.
	 */
	private CustomAnimaion<TextureRegion> shieldAnim;
	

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
		baseAttackCntLaunch = 0;

		// Animations, polygonMonster and rectActor are built only while walkAnim is still null, so
		// a later init call with walkAnim already set keeps the existing ones.
		if(walkAnim==null){// 避免多次加载动画信息
			// 走路动画(经历的时长, 包含的帧数)
			TextureRegion[] texture = new TextureRegion[12];
    		TextureAtlas atlas=Assets.manager.get("image/monster/skulls/skull8/walk.atlas",TextureAtlas.class);
    		for(int j=0;j<texture.length;j++)
    			texture[j] = atlas.findRegion("Onager_Walk",j);
			walkAnim = new CustomAnimaion<TextureRegion>(this.moveDuration, texture);

			// 攻击动画 (经历的时长, 包含的帧数)
			TextureRegion[] attack = new TextureRegion[6];
			atlas=Assets.manager.get("image/monster/skulls/skull8/attack.atlas",TextureAtlas.class);
    		for(int j=0;j<attack.length;j++)
				attack[j] = atlas.findRegion("Onager_Attack",j);
			attackAnim = new CustomAnimaion<TextureRegion>(this.duration, attack);

			// 死亡动画参数
			TextureRegion[] die = new TextureRegion[6];
			atlas=Assets.manager.get("image/monster/skulls/skull8/die.atlas",TextureAtlas.class);
			for(int j=0;j<die.length;j++)
				die[j] = atlas.findRegion("Onager_Death",j);
			dieAnim = new CustomAnimaion<TextureRegion>(0.08f, die);

			//设置怪兽多边形
			setPolygonMonster();
		}

		initHpProgressBar(140);
		// The bar starts 150 above the actor's y; showHpProgressBarPosition later moves it above
		// the hit box.
		hpProgressBar.setBounds(getX(), getY()+150, 140, 8);
	}

	@Override
	public void setPolygonMonster() {
		// Local hit polygon is the 150 by 80 box from (30,10) to (180,90); rectActor is the same
		// box in world coordinates.
		polygonMonster = new Polygon(new float[]{ 30, 10, 180, 10, 180, 90, 30, 90 });
		rectActor = new Rectangle(getX() + 30, getY() + 10, 150, 80);
	}

	@Override
	public Rectangle getMonsterRect(){
		rectActor.setPosition(getX() + 30, getY() + 10);
		return rectActor;
	}

	@Override
	public boolean isPolygonMonster(Polygon bullet) {
		// The polygon is moved to the actor before the overlap test, and getMonsterRect brings
		// rectActor up to date so drawing placed from it matches this frame.
		polygonMonster.setPosition(getX(), getY());
		getMonsterRect();
		return Intersector.overlapConvexPolygons(this.polygonMonster,bullet);
	}

	@Override
	public void showHpProgressBarPosition(){
		hpProgressBar.setPosition(rectActor.x + 5, rectActor.y + rectActor.height + 10);
	}

	@Override
	public void showPoisonAnim(Batch batch, float delta) {
		
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
	}

	@Override
	public void showSternAnim(Batch batch, float delta) {
		batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x + rectActor.width / 2 - 110, rectActor.y + rectActor.height - 10);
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
				batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
				break;
			case 'I'://怪兽行走等待攻击
				// Waiting time builds only while isMove() is true, so the cooldown stops whenever
				// movement is disabled.
				if(isMove()){
					idleTime += deltaTime;
				}

				batch.draw(attackAnim.getKeyFrames()[0], getX(), getY());
				if(idleTime >= attackAutoCooldownTime){
					animationTime = 0.0f;
					isAttack = false;
					stateActor = 'A';
				}
				break;
			case 'A'://怪兽攻击
				idleTime = 0;

				batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY());
				// The hit lands once per swing: from key frame 3 on, the first frame with isAttack
				// false calls setAttack, which sets isAttack. The 'I' branch clears it before the
				// next swing.
				if(attackAnim.getKeyFrameIndex(animationTime) >= 3 && !isAttack){
					setAttack(batch, parentAlpha);
				}

				if (attackAnim.isAnimationFinished(animationTime)) {
					animationTime = 0.0f;
					// After a swing the monster walks again if the parent movement check passes;
					// otherwise it waits in 'I' for the cooldown.
					if(isMoveType())
						stateActor = 'W';
					else
						stateActor = 'I';
				}
				break;
			case 'D'://怪兽死亡
				if (!dieAnim.isAnimationFinished(animationTime)) {
					batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY());
				}else{
					// Cleanup runs only after the last death frame: complete is set and the actor
					// is removed from its stage.
					super.die(batch, parentAlpha);
					complete = true;
					remove();
				}
				break;
		}

		monsterStateDraw(batch, parentAlpha, rectActor.x + rectActor.width / 2 - 80, rectActor.y + rectActor.height / 2 - 35);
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
		// While movement is disabled, nothing changes.
		if(!isMove()) return;

		if(isMoveType()){
			// Steps left by speed times the frame delta; for example, speed 60 at delta 0.016
			// moves x by 0.96.
			setX(getX() - (speed * deltaTime));
		}
		else{
			// When the movement check fails, the monster stops and starts a swing from its first
			// frame.
			stateActor = 'A';
			animationTime = 0.0f;
		}
	}


	/**
	 * 设置怪兽攻击
	 */
	public void setAttack(Batch batch, float parentAlpha){
		isAttack = true;
		// Shakes the screen, then applies the hit at the fixed x of 182, at the monster's y plus
		// 15, with power cut down to an int.
		ShakeScreen.getInstance().init(6, 250, true);
		GameUtils.hitEffect(187 - 5, getY() + 15, (int)power);
	}



}
