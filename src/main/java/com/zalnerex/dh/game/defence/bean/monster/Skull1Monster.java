/*
 * Runs a pooled flying skull monster that wanders between random targets, stops to trade basic
 * attacks, and every so often charges a skill that grants an aura to boss monsters. init resets
 * the per-spawn counters and timers, builds the animations once, and creates the cooldown bar
 * once. draw first advances the skill timer, then runs the stateActor state machine, then draws
 * the aura. setMoveType picks and follows movement targets and switches to idle or attack states.
 * Counters such as targetMoveCnt and baseAttackCnt link movement and attacks across frames.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.SkullMonsterSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull1Monster extends MonsterActor {
	/**
	 * Body frames for the skill state 'S'.
	 */
	public CustomAnimaion<TextureRegion> attackAnim2;
	/**
	 * Looping effect drawn above the body during the skill.
	 */
	public CustomAnimaion<TextureRegion> attackAnimEffect;

	private Vector2 position = new Vector2();
	private Vector2 velocity = new Vector2();
	private Vector2 movement = new Vector2();
	private Vector2 dir = new Vector2();
	private Vector2 touch = new Vector2();
	/**
	 * How many wander targets to visit before idling. It is rerolled to 1 or 2 each time it is
	 * reached.
	 */
	private int targetMoveRandomCnt = 0;
	private int targetMoveCnt = 0;
	private float targetPosX = 0;
	private float targetPosY = 0;
	private boolean isTargetMove = false;
	private CustomAnimaion<TextureRegion> shieldAnim; 
	/**
	 * 'W' picks wander targets; 'B' means the actor reached x <= 187, and its next target lies in
	 * the middle band and ends in an attack.
	 */
	private char moveType = 'W';
	
	/**
	 * Moving time, in seconds, that playTime must reach before the skill charge starts.
	 */
	private float cooldownTimeRandom = 0.0f; 
   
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
		this.baseAttackCnt = 0;
		// Number of basic attacks in one burst before the monster walks again.
		this.baseAttackCntLaunch = MathUtils.random(2, 3);
		this.targetMoveRandomCnt = MathUtils.random(1, 2);
		this.targetMoveCnt = 0;
		this.isTargetMove = false;
		this.moveType = 'W';
		// The first skill comes after 8–9 s of moving time. Later intervals are rerolled in draw.
		this.cooldownTimeRandom = MathUtils.random(8f, 9f);
//애니메이션 이미지
		if (walkAnim == null) {
			// Bounds are set only on the first init, together with the animations.
			setBounds(startX, startY, 166, 198);
			TextureRegion[] walkFrames = new TextureRegion[8];
			TextureAtlas atlas2 = Assets.manager.get("image/monster/skulls/skull1/walk.atlas", TextureAtlas.class);
			for (int i = 0; i < walkFrames.length; i++) {
				walkFrames[i] = atlas2.findRegion("Witch_Flying", i);
			}
			walkAnim = new CustomAnimaion<TextureRegion>(moveDuration, walkFrames);
			
			TextureRegion[] attackFrames2 = new TextureRegion[8];
			TextureAtlas atlas = Assets.manager.get("image/monster/skulls/skull1/attack.atlas", TextureAtlas.class);
			for (int i = 0; i < attackFrames2.length; i++) {
				attackFrames2[i] = atlas.findRegion("Witch_Shoot", i);
			}
			attackAnim = new CustomAnimaion<TextureRegion>(duration, attackFrames2);

			TextureRegion[] attackFrames5 = new TextureRegion[8];
			TextureAtlas atlas5 = Assets.manager.get("image/monster/skulls/skull1/attack2.atlas", TextureAtlas.class);
			for (int i = 0; i < attackFrames5.length; i++) {
				attackFrames5[i] = atlas5.findRegion("Witch_Bewitch", i);
			}
			attackAnim2 = new CustomAnimaion<TextureRegion>(duration, attackFrames5);
			
			TextureRegion[] dieFrames = new TextureRegion[12];
			TextureAtlas atlas3 = Assets.manager.get("image/monster/skulls/skull1/die.atlas", TextureAtlas.class);
			for (int i = 0; i < dieFrames.length; i++) {
				dieFrames[i] = atlas3.findRegion("Witch_Die", i);
			}
			dieAnim = new CustomAnimaion<TextureRegion>(duration, dieFrames);
			
			TextureRegion[] attackFrames8 = new TextureRegion[16];
			Texture attackAnim3Texture = Assets.manager.get("image/monster/skulls/skull1/skull1skill2.png", Texture.class);
			// Splits the sheet into a 4x4 grid, for example 128x128 cells from a 512x512 texture.
			// The loops then copy it row by row into 16 frames.
			TextureRegion[][] attackFrames = TextureRegion.split(attackAnim3Texture, attackAnim3Texture.getWidth()/4, attackAnim3Texture.getHeight()/4);
			int index = 0;
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					attackFrames8[index++] = attackFrames[i][j];
				}
			}
			attackAnimEffect = new CustomAnimaion<TextureRegion>(0.09f, attackFrames8);
			setPolygonMonster();
		}
		if (this.attackType == 'B') {
			moveX = MathUtils.random(Assets.WIDTH / 2 + 100, Assets.WIDTH / 2 + 350);
		}
	//체력바 초기화
		float hpWidth = 70f;
		initHpProgressBar(hpWidth);
		hpProgressBar.setBounds(getX(), getY() + 150, hpWidth, 8);
	//쿨타임바 초기화
		if (cooldownBar == null) {
			Color color = new Color();
			GameUtils.setColcoSkillBar(color);
			ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
			barStyle.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
			barStyle.knobBefore = GameUtils.getColoredDrawable((int)hpWidth, 8, color);
			barStyle.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK); 
			cooldownBar = new ProgressBar(0f, 4f, 0.1f, false, barStyle);
		}
		// Each spawn starts with an empty bar.
		cooldownBar.setValue(0f);
		cooldownBar.setBounds(getX(), getY() + 140, hpWidth, 8);
	}
	
	@Override
	public void setPolygonMonster() {
	   	polygonMonster = new Polygon(new float[] {50f, 20f, 110f, 20f, 110f, 100f, 50f, 100f });
	   	rectActor =  new Rectangle(getX() + 50, getY() + 20, 60, 80);
	}
	@Override
	public Rectangle getMonsterRect() {
		rectActor.setPosition(getX() + 50, getY() + 20);
		return rectActor;
	}
	@Override
	public boolean isPolygonMonster(Polygon heroPolygon) {
		polygonMonster.setPosition(getX(), getY());
		getMonsterRect();
			return Intersector.overlapConvexPolygons(polygonMonster, heroPolygon);
	}
	@Override
	public void showHpProgressBarPosition() {
		hpProgressBar.setPosition(rectActor.x - 10, rectActor.y + rectActor.height + 30);
	}
	
	@Override
	public void showPoisonAnim(Batch batch, float parentAlpha) {
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// playTime counts only while isMove() is true, so the skill timer stalls whenever moving
		// is off.
		if (isMove() == true) {
			playTime += deltaTime;
			if (playTime >= cooldownTimeRandom && isCooldownSkill == false) {
				isCooldownSkill = true;
				// The integer form of MathUtils.random includes both ends, so the next interval is
				// exactly 9 or 10 s.
				cooldownTimeRandom = MathUtils.random(9, 10);
				if(cooldownBar.getStage() == null) {
					getStage().addActor(cooldownBar);
				}
				// An animate duration of 0 snaps the bar to empty; 0.1 is then restored so the
				// filling looks smooth.
				cooldownBar.setAnimateDuration(0);
				cooldownBar.setValue(0f);
				cooldownBar.setAnimateDuration(0.1f);
				cooldownBar.setVisible(true);
				cooldownTime = 0f;
			}
			// While charging, playTime is held at 0, so the next interval counts only from the end
			// of this charge.
			if (isCooldownSkill == true && die == false) {
				playTime = 0f;
				cooldownTime += deltaTime;
				cooldownBar.setPosition(rectActor.x - 10, rectActor.y + rectActor.height + 20);
				cooldownBar.setValue(cooldownTime);
				if (cooldownTime >= cooldownBar.getMaxValue())
				{
					isCooldownSkill = false;
					cooldownBar.setVisible(false); 
					// This changes attackAnim, the basic attack, not attackAnim2. The value stays
					// for later basic attacks, because attackAnim is only rebuilt while walkAnim
					// is null.
					attackAnim.setFrameDuration(0.04f);
					stateActor = 'S';
					animationTime = 0.0f;
					isAttack = false;
				}
			}
		}
		switch (stateActor) {
		case 'W': //움직임
			setMoveType();
			batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY()); 
			break;
		case 'I': //공격 대기
			if(isMove()) idleTime += deltaTime;
			batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY()); 
			if (idleTime >= attackAutoCooldownTime) {
				animationTime = 0.0f;
				isAttack = false;
				stateActor = 'A';
			}
			break;
		case 'S': //스킬공격
			idleTime = 0.0f;
			batch.draw(attackAnim2.getKeyFrame(animationTime), getX() + 5, getY());
			batch.draw(attackAnimEffect.getKeyFrame(animationTime, true), getX() + 60, getY() + 90);
			// The effect applies at frame index 4, the fifth of eight frames. The isAttack latch
			// keeps it to once per cast.
			if (attackAnim2.getKeyFrameIndex(animationTime) >= 4) {
				if (!isAttack) {
					isAttack = true; // 한번 공격
					// 보스 몬스터 최대 2마리에게 오라 부여
					if (monsterArray != null) {
						// Monsters are scanned in array order, and the first two with monsterType
						// 'B' get isArura set and aruraData 70. This includes this actor if its
						// own type is 'B'.
						int cnt = 0;
						for (int i = 0; i < monsterArray.size; i++) {
							MonsterActor monsterActor = monsterArray.get(i);
							if (monsterActor.monsterType == 'B') {
								GameUtils.Log("boss=" + monsterActor.getName());
								monsterActor.isArura = true;
								monsterActor.aruraData = 70;
								cnt++;
								if(cnt >= 2) {
									break;
								}
							}
						}
					} 
				}
			}
			if (attackAnim2.isAnimationFinished(animationTime) == true) {//공격 애니메이션 종료되면
				animationTime = 0.0f;
				isAttack = false;
				stateActor = 'W';
			}
			break;
		case 'A': //기본공격
			idleTime = 0.0f;
			batch.draw(attackAnim.getKeyFrame(animationTime), getX() - 37, getY() - 13);
			// The projectile is spawned at frame index 4, once per swing.
			if (attackAnim.getKeyFrameIndex(animationTime) >= 4) {
				if (!isAttack) {
					isAttack = true; // 한번 공격
					setAttack(batch, parentAlpha);
				}
			}
			// Example: with baseAttackCntLaunch 3 the sequence is A, I, A, I, A, then back to W
			// with a new launch count of 2 or 3.
			if (attackAnim.isAnimationFinished(animationTime) == true) {//공격 애니메이션 종료되면
				baseAttackCnt += 1;
				animationTime = 0.0f;
				isAttack = false;
				if (baseAttackCnt >= baseAttackCntLaunch) {
					baseAttackCnt = 0;
					baseAttackCntLaunch = MathUtils.random(2, 3);
					stateActor = 'W';
				} else {
					stateActor = 'I';
				}
			}
			break;
		case 'D': //사망
			if (!dieAnim.isAnimationFinished(animationTime)) {
				batch.draw(dieAnim.getKeyFrame(animationTime), getX() + 10, getY() - 10);
				// Hides the cooldown bar at once, because the charge code stops updating it after
				// death.
				if (cooldownBar.isVisible() == true) {
					cooldownBar.setVisible(false);
				}
			} else { //die
				super.die(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}
		monsterStateDraw(batch, parentAlpha, rectActor.x + rectActor.width / 2 - 30, rectActor.y + rectActor.height / 2 - 35);
		// shieldCheck runs before the aura flag is read here.
		shieldCheck();
		if (this.isArura == true) { 
			// Built lazily on the first aura. Region indexes run from 1 to 10, not from 0.
			if (shieldAnim == null) {
				TextureRegion[] shieldAnimFrames = new TextureRegion[10];
				TextureAtlas atlas = Assets.manager.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
				for (int i = 0; i < shieldAnimFrames.length; i++) {
					shieldAnimFrames[i] = atlas.findRegion("appear", i + 1);
				}
				shieldAnim = new CustomAnimaion<TextureRegion>(0.13f, shieldAnimFrames);
			}
			batch.draw(shieldAnim.getKeyFrame(this.auraTime, true), rectActor.x + rectActor.width / 2  - 70, rectActor.y + rectActor.height / 2  - 65);
		}
	}

	/**
	 * Follows the current target, or chooses the next step. After targetMoveRandomCnt wander moves
	 * it idles ('I'), which leads to the basic attack burst.
	 */
	public void setMoveType() {
		if(!isMove()) return;
		if (isTargetMove) {
			position.set(getX(), getY());
			dir.set(touch).sub(position).nor();
			velocity.set(dir).scl(speed * deltaTime);
			movement.set(velocity);

			// Squared distances avoid a square root. A remaining squared distance no greater than
			// the squared step counts as arrival.
			if (position.dst2(touch) > movement.len2()) {
				position.add(movement);
			} else{
				position.set(touch);
				isTargetMove = false;
				// Only a 'B' approach ends in an attack; a wander arrival just lets the next frame
				// pick another target.
				if (this.moveType == 'B') {
					stateActor = 'A';
					this.moveType = 'W';
				}
			}
			// Runs after both branches, so on arrival the actor lands exactly on touch.
			setPosition(position.x, position.y);
			// Reaching x <= 187 while wandering turns the next target into a 'B' approach toward
			// the middle of the screen.
			if (position.y >= maxY || position.y <= minY || position.x <= 187f) {
				isTargetMove = false;
				if(position.x <= 187f) {
					if(this.moveType == 'W') this.moveType = 'B';
				}
			}
		} else {
			// Once the wander quota is used, the counter resets and idleTime starts from 0, so the
			// 'I' state waits a full attackAutoCooldownTime.
			if (targetMoveCnt >= targetMoveRandomCnt) {
				targetMoveRandomCnt = MathUtils.random(1, 2);
				targetMoveCnt = 0;
				idleTime = 0.0f;
				stateActor = 'I';
			} else {
				if(stateActor == 'W') {
					if(this.moveType == 'W') {
						// While targetPosX is still 0, as on a newly built object, x comes from
						// WIDTH-400..WIDTH-150. Later picks use 587..WIDTH-200.
						if (targetPosX == 0) {
							targetPosX = MathUtils.random(Assets.WIDTH - 400, Assets.WIDTH - 150);
						}else {
							targetPosX = MathUtils.random(587, Assets.WIDTH - 200);
						}
						boolean isUpDown = MathUtils.randomBoolean();
						if (isUpDown) {
							targetPosY = MathUtils.random(centerY, maxY);
						} else {
							targetPosY = MathUtils.random(minY, centerY);
						}
						targetMoveCnt++;
					} else if(this.moveType == 'B') { 
						// A 'B' target lies in WIDTH/2..WIDTH/2+300 and within 150 px of centerY.
						// It does not count toward targetMoveCnt.
						targetPosX = MathUtils.random(Assets.WIDTH / 2, Assets.WIDTH / 2 + 300);
						targetPosY = MathUtils.random(centerY - 150 , centerY + 150);
					}
					touch.set(targetPosX, targetPosY);
					isTargetMove = true;	
				}
			}
		}
	}
	public void setAttack(Batch batch, float parentAlpha) {
		// Same spawning as in the basic attack: a pooled SkullMonsterSkill is registered with the
		// effect group and poolArray only when each is non-null.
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
