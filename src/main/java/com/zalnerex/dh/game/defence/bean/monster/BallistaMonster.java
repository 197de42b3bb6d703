/*
 * A siege enemy is built from a chassis texture plus wheel, bow and spear images from one atlas;
 * it rolls left until it stops, then fires a reused SpearActor on a cooldown. The constructor
 * builds the parts and sizes the collision shapes from the chassis, and init must follow to set
 * stats, state 'W', position and the HP bar. draw calls the base draw first, then places the parts
 * relative to the actor and advances the 'W' walk, 'I' fire and 'D' death states. setMoveType
 * decides on each walking frame whether to keep moving or switch to 'I'.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.SpearActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 弩炮
 */
public class BallistaMonster extends MonsterActor {

	
	TextureRegion chassis = null;
	Image wheel1 = null;
	Image wheel2 = null;
	Image bow = null;
	Image spear = null;
	
	/**
	 * One projectile instance serves every shot; it is re-initialised and added to effectStage
	 * again each time.
	 */
	SpearActor spearActor = null;
	
	float wheelRotation = 0;
	
	public BallistaMonster() {
		TextureAtlas atlas = Assets.manager.get("image/monster/ballista.atlas", TextureAtlas.class);
		chassis = new TextureRegion(atlas.findRegion("chassis"));
		wheel1 = new Image(atlas.findRegion("frontwheel"));
		wheel1.setOrigin(1);
		wheel2 = new Image(atlas.findRegion("backwheel"));
		wheel2.setOrigin(1);
		bow = new Image(atlas.findRegion("bow"));
		bow.setOrigin(1);
		bow.setRotation(-20);
		
		
		TextureAtlas.AtlasRegion tar = atlas.findRegion("spear");
		spear = new Image(tar);
		spear.setOrigin(1);
		spear.setRotation(-20);
		
		// The height is the chassis height plus 60, and the polygon, rectangle and HP bar offsets
		// are measured against this size.
		setSize(chassis.getRegionWidth(), chassis.getRegionHeight() + 60);
		
		spearActor = new SpearActor(tar);
		
		// This must come after setSize, because the shapes are built from getWidth and getHeight.
		setPolygonMonster();
	}

	public void init(float x, float y, JsonValue jv, long orgHP, int attackPower,int gold, int wave, char playMode, TouchObject touchObject,
			Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
		setPosition(x, y);

		initMonsterInfo(jv.name,heroArray);
		
		initMonsterInfo(jv, orgHP , attackPower, gold, playMode);
		
		this.wave = wave;

		moveX = 0;
		isAttack = false;
		stateActor = 'W';

		this.touchObject = touchObject;

		this.monsterArray = monsterArray;
		dieEffectTime = 0f;
		baseAttackCnt = 0;
		baseAttackCntLaunch = 0;

		idleTime = 1f;

		// For attack type 'B', moveX is drawn between half the screen width plus 100 and plus 350;
		// if WIDTH were 1280, that gives 740 to 990.
		if (attackType == 'B') {
			moveX = MathUtils.random(Assets.WIDTH / 2 + 100, Assets.WIDTH / 2 + 350);
		}

		polygonMonster.setPosition(x, y);
		rectActor.setPosition(x, y);
		
		// This undoes the rotation that the 'D' state adds to the bow and spear.
		bow.setRotation(-20);
		spear.setRotation(-20);
		initHpProgressBar(getWidth() - 30);
		hpProgressBar.setBounds(getX() + 20, getY() + getHeight(),getWidth() -40, 8);
		
	}

	@Override
	public void setPolygonMonster() {
		// In local coordinates the polygon spans x from 20 to width minus 40 and y from 0 to
		// height minus 50.
		polygonMonster = new Polygon(
				new float[] { 20, 0, getWidth()-40, 0, getWidth()-40, getHeight()-50, 20, getHeight()-50 });
		rectActor = new Rectangle(getX() + 20, getY(), getWidth() -60, getHeight()-70);
	}

	@Override
	public Rectangle getMonsterRect() {
		rectActor.setPosition(getX() +20, getY());
		return rectActor;
	}
	
	@Override
	public void showSternAnim(Batch batch, float parentAlpha) {
		if (!GameUtils.isIdle)
			batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x + rectActor.width / 2 - 55,
					rectActor.y + rectActor.height);
	}

	@Override
	public void showPoisonAnim(Batch batch, float parentAlpha) {
		if (!GameUtils.isIdle)
			batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), getX() + getWidth() / 2 - 70, getY() - 30);
	}


	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Once dead, the parts stop following the actor, so the death animation can move the bow
		// and spear on their own.
		if(stateActor!='D'){
			wheel1.setPosition(getX() + 40, getY() - 20);
			wheel2.setPosition(getX() + 150, getY() - 20);
			bow.setPosition(getX() + 15, getY() + 75);
			spear.setPosition(getX(), getY() + 125);
		}

		if (!GameUtils.isIdle) {
			batch.draw(chassis, getX(), getY());
			wheel1.draw(batch, parentAlpha);
			wheel2.draw(batch, parentAlpha);
			bow.draw(batch, parentAlpha);
		}

		// The loaded spear image is shown only between shots. After a shot it stays hidden until
		// attackTime reaches 0.7 s, and that time only advances while isMove() is true.
		if (!isAttack) {
			if (!GameUtils.isIdle) {
				spear.draw(batch, parentAlpha);
			}
		} else {
			if (isMove()) {
				attackTime += deltaTime;
			}

			if (attackTime >= 0.7f) {
				isAttack = false;
			}
		}

		switch (stateActor) {
		case 'W':
			//走路
			if (isMove()) {
				// The wheels turn 4 degrees per drawn frame, so their spin speed depends on the
				// frame rate.
				wheelRotation += 4;
				wheel1.setRotation(wheelRotation);
				wheel2.setRotation(wheelRotation);
				
				setMoveType();
			}
			
			break;
		case 'I':
			if (isMove()) {
				idleTime += deltaTime;
			}

			// A shot also needs animationTime above 0, and animationTime was zeroed when the state
			// switched to 'I'.
			if (idleTime >= getAttackAutoCooldownTime() && animationTime > 0) {
				idleTime = 0;
				attackTime = 0;
				isAttack = true;
				spearActor.init(this, getX(), getY());

				if (GameUtils.effectStage != null)
					GameUtils.effectStage.addActor(spearActor);
			}

			break;
		case 'D':
			
			//死亡效果,弩臂和弩箭下落旋转
			if (!GameUtils.isPause) {
				// The drop per frame grows with animationTime; at 0.5 s each part falls 1 px per
				// frame.
				bow.setY(bow.getY() - animationTime * 2);
				bow.setRotation(bow.getRotation() + 1);

				spear.setY(spear.getY() - animationTime * 2);
				spear.setRotation(spear.getRotation() + .7f);
			}

			// After one second the base die runs, complete is set and the actor leaves the stage.
			if (animationTime >= 1f) {
				super.die(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}

		monsterStateDraw(batch, parentAlpha, getX() + getWidth() / 2 - 31, getY() + getHeight() / 2 - 50);
	}

	public void setMoveType() {
		if (isMoveType()) {
			// While isMoveType holds, the actor moves left by getMoveSpeed(speed) pixels each
			// frame; otherwise it enters 'I' with the animation timer reset.
			setX(getX()-  getMoveSpeed(speed));
		} else {
			stateActor = 'I';
			animationTime = 0;
		}
	}

}
