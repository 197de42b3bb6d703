/*
 * Runs a ground monster that walks left, stops at a random point near screen centre to throw two
 * bombs, then walks on and uses a melee hit. The whole state machine is driven from draw, which is
 * called every frame. init resets the per-spawn fields and loads the animations only once per
 * instance. The throw (isAttack2), melee and idle branches share isAttack as a one-shot guard, so
 * each swing triggers its effect exactly once. The bomb sprite flies on its own after release and
 * is checked at the end of every draw, whatever the state.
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull6Monster extends MonsterActor {

	private CustomAnimaion<TextureRegion> attackAnim2, shieldAnim;

	private boolean isAttack2 = false;
	
	private boolean isBoomSkill = false;

	private Sprite arrow = null;

	public void init(float startX, float startY, JsonValue mon, long monsterType, int hp, int e, int wave, char attackType, TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {

		setName(mon.name);
		setPosition(startX, startY);

		this.initMonsterInfo(mon.name, heroArray);

		this.initMonsterInfo(mon, monsterType, hp, e, attackType);

		this.wave = wave;

		moveX = 0;

		isAttack = false;
		isAttack2 = false;
		
		// 캐릭터 상태
		stateActor = 'W';

		this.touchObject = touchObject;
		this.monsterArray = monsterArray;

		baseAttackCnt = 0;
		baseAttackCntLaunch = 0;

		// Animations and the bomb sprite are built only when idleAnim is still null, so a reused
		// instance keeps the ones it already loaded.
		if (idleAnim == null) {
			TextureRegion[] frames = new TextureRegion[8];
			TextureAtlas texture = Assets.manager.get("image/monster/skulls/skull6/idle.atlas", TextureAtlas.class);
			for (int i = 0; i < frames.length; i++) {
				frames[i] = texture.findRegion("Skullyeti_Idle", i);
			}
			idleAnim = new CustomAnimaion<>(0.075f, frames);

			frames = new TextureRegion[16];
			texture = Assets.manager.get("image/monster/skulls/skull6/walk.atlas", TextureAtlas.class);
			for (int i = 0; i < frames.length; i++) {
				frames[i] = texture.findRegion("SkullYeti_Walk", i);
			}
			walkAnim = new CustomAnimaion<>(0.062f, frames);

			frames = new TextureRegion[16];
			texture = Assets.manager.get("image/monster/skulls/skull6/attack.atlas", TextureAtlas.class);
			for (int i = 0; i < frames.length; i++) {
				frames[i] = texture.findRegion("SkullYeti_Hit", i);
			}
			attackAnim = new CustomAnimaion<>(duration, frames);

			frames = new TextureRegion[8];
			texture = Assets.manager.get("image/monster/skulls/skull6/attack2.atlas", TextureAtlas.class);
			for (int i = 0; i < frames.length; i++) {
				frames[i] = texture.findRegion("Skullyeti_throw", i);
			}
			attackAnim2 = new CustomAnimaion<>(0.085f, frames);

			frames = new TextureRegion[16];
			texture = Assets.manager.get("image/monster/skulls/skull6/die.atlas", TextureAtlas.class);
			for (int i = 0; i < frames.length; i++) {
				frames[i] = texture.findRegion("SkullYeti_Death", i);
			}
			dieAnim = new CustomAnimaion<>(0.055f, frames);

			arrow = new Sprite(Assets.manager.get("image/monster/skulls/skull6/Bomb.png", Texture.class));

			this.setPolygonMonster();
		}

		// The throw stop point is chosen between WIDTH/2 - 100 and WIDTH/2 + 100, so each spawn
		// halts at a slightly different spot.
		moveX = MathUtils.random((Assets.WIDTH / 2) - 100, (Assets.WIDTH / 2) + 100);

		this.initHpProgressBar(100);
		hpProgressBar.setBounds(getX(), getY() + 120, 60, 8);

	}

	public void setPolygonMonster() {
		// The polygon uses local offsets (x 20..90, y 10..150), and rectActor covers the same
		// 70x140 box in world space, so both hit tests agree.
		polygonMonster = new Polygon(new float[]{20, 10, 90, 10, 90, 150, 20, 150});
		rectActor = new Rectangle(getX() + 20, getY() + 10, 70 , 140);
	}
	
	public Rectangle getMonsterRect() {
		rectActor.setPosition(getX() + 20, getY() + 10);
		return rectActor;
	}

	/**
	 * The polygon is moved to the actor's current position before the overlap test, because it
	 * holds only local offsets. getMonsterRect refreshes rectActor so that other code reading it
	 * sees the same frame.
	 */
	public boolean isPolygonMonster(Polygon mousePolygon) {
		polygonMonster.setPosition(getX(), getY());
		getMonsterRect();
		return Intersector.overlapConvexPolygons(polygonMonster, mousePolygon);
	}

	public void showHpProgressBarPosition() {
		hpProgressBar.setPosition(rectActor.x, rectActor.y + rectActor.height + 30);
	}

	public void showPoisonAnim(Batch batch, float deltaTime) {
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + (rectActor.width / 2) - 65, rectActor.y - 25);
	}
	
	public boolean isMoveType(float moveX) {
		// The argument is ignored, and the parent check always runs with 237.
		return super.isMoveType(237.0f);
	}

	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		switch (stateActor) {
		case 'I':

			// Idle cooldown time builds up only while isMove() is true.
			if (isMove()) { idleTime += deltaTime; }
			
			batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY());
			if(idleTime >= attackAutoCooldownTime) {
				animationTime = 0;
				isAttack = false;
				stateActor = 'A';
				
				// Between the first and second throw the bomb is placed back 140 above the
				// monster, ready for the next release.
				if(isAttack2) { arrow.setPosition(getX(), getY() + 140); }
				
			}
			break;
		case 'W':
			setMoveType();
			batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());

			// baseAttackCnt starts at 0, and the first throw finishes with 1, so the check still
			// passes. The second throw raises it to 2 and clears isAttack2, so after that walking
			// never triggers a throw again.
			if (getX() <= moveX && isAttack2 == false && baseAttackCnt <= 1) {
				isAttack2 = true;
				animationTime = 0;
				stateActor = 'A';
				
				arrow.setPosition(getX(), getY() + 140);
			}

			break;
		case 'A':
			idleTime = 0;
			
			if (isAttack2) {
				batch.draw(attackAnim2.getKeyFrame(animationTime), getX() - 40, getY());

				// The bomb is released at frame 3 of the throw. isAttack keeps this to once per
				// swing.
				if (attackAnim2.getKeyFrameIndex(animationTime) >= 3 && isAttack == false) {
					isBoomSkill = true;
					isAttack = true;
				}

				if (attackAnim2.isAnimationFinished(animationTime)) {
					isAttack = false;
					animationTime = 0;
					
					baseAttackCnt += 1;
					// After the first throw the monster idles until the cooldown ends, then throws
					// again. After the second it goes back to walking.
					if (baseAttackCnt >= 2) {
						isAttack2 = false;
						stateActor = 'W';
					} else {
						stateActor = 'I';
					}
				}

			} else {
				batch.draw(attackAnim.getKeyFrame(animationTime), getX() - 112, getY() - 20);

				// The melee hit lands at frame 8, and setAttack sets isAttack so it does not fire
				// again on later frames.
				if (attackAnim.getKeyFrameIndex(animationTime) >= 8 && isAttack == false) {
					setAttack(batch, parentAlpha);
				}

				if (attackAnim.isAnimationFinished(animationTime)) {
					animationTime = 0;
					
					if (isMoveType()) {
						stateActor = 'W';
					} else {
						stateActor = 'I';
					}
				}
			}

			break;
		case 'D':

			if (!dieAnim.isAnimationFinished(animationTime)) {
				batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY() - 10);
			} else {
				super.die(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}

		// The flight continues across state changes, including death. The bomb moves left by
		// getSkillMove(13) per unpaused frame. Once x drops below 187 it stops being drawn, the
		// screen shakes, and a hit effect is placed at x 182 at the bomb's height.
		if (isBoomSkill) {
			if (arrow.getX() >= 187) {
				if (!GameUtils.isPause) { arrow.setX(arrow.getX() - GameUtils.getSkillMove(13)); }
				arrow.draw(batch);
			} else {
				isBoomSkill = false;
				ShakeScreen.getInstance().init(6, 250, true);
				GameUtils.hitEffect(182, arrow.getY(), (int) power);
			}
		}

		monsterStateDraw(batch, parentAlpha, rectActor.x + (rectActor.width / 2) - 30, rectActor.y + (rectActor.height / 2) - 35);
		shieldCheck();

		if (isArura) {
			// The shield animation is loaded lazily on the first frame with an aura, using atlas
			// indices 1..10.
			if (shieldAnim == null) {
				TextureRegion[] frames = new TextureRegion[10];
				TextureAtlas texture = Assets.manager.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
				for (int i = 0; i < frames.length; i++) {
					frames[i] = texture.findRegion("appear", i + 1);
				}
				shieldAnim = new CustomAnimaion<>(0.13f, frames);
			}
			batch.draw(shieldAnim.getKeyFrame(auraTime, true), rectActor.x + (rectActor.width / 2) - 65, rectActor.y + (rectActor.height / 2) - 70);
		}

	}

	public void setMoveType() {

		if (isMove() == false) { return; }

		// When isMoveType() no longer allows moving, the walk ends in the melee branch, because
		// isAttack2 is false by then.
		if (isMoveType()) {
			setX(getX() - GameUtils.getMonsterMove(speed * deltaTime));
		} else {
			stateActor = 'A';
			animationTime = 0;
		}
	}

	public void setAttack(Batch batch, float parentAlpha) {
		isAttack = true;
		ShakeScreen.getInstance().init(6, 250, true);
		// The melee hit is placed at x 137, 5 below the monster's y, with power truncated to int.
		GameUtils.hitEffect(137, getY() - 5, (int) power);
	}

}
