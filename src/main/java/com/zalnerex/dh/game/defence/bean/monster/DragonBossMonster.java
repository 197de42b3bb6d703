/*
 * Drives a boss monster that cycles through six attack patterns, each a small state machine of
 * moves and animations, while damage is soaked by a shield that is refilled on a schedule. init
 * loads the animations and resets per-fight state. draw then runs every frame: it renders the
 * current state ('I' idle, 'A' attack, 'D' die) and the shield, and calls setPlayType, which moves
 * the actor toward the touch target and advances patternCnt each time a target is reached. When a
 * pattern ends, getNextPattern picks the next one, and at the end of each full cycle setPower
 * raises power and may refill the shield through initSheild. hit routes damage either to the
 * shield or to the base class, and castle damage goes through GameUtils.castleHit.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.DragonSkill1;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.screen.BossScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DragonBossMonster extends MonsterActor {
	
	/**
	 * Home position the boss returns to at the end of most patterns.
	 */
	private float firstX, firstY;
	private Animation<TextureRegion> fireSkill, sheildAnim;
	/**
	 * Time into the breath animation fireSkill; it is reset to 0 when the breath is armed in the
	 * 'B' pattern.
	 */
	private float skillTime = 0f;
	
	/**
	 * Scratch vectors reused by setPlayType on every frame, so movement needs no allocation.
	 */
	private Vector2 position = new Vector2(), velocity = new Vector2();
    private Vector2 movement = new Vector2(), dir = new Vector2();
	public  Label hpLabel;
	/**
	 * Current move target; setPlayType steers toward it while isMove is true.
	 */
	private Vector2 touch = new Vector2();
	/**
	 * Play order of the six pattern codes; patternCycle indexes it, and it is shuffled after each
	 * full pass.
	 */
	private Array<Character> patternTypeArr = new Array<Character>();
	private TextureRegion hpProgressBarBg = null;
	/**
	 * Damage the boss took while unshielded, summed in hit.
	 */
	private long playScore = 0l;//점수
	private boolean isLast = false;
	private TextureRegion[] sheild = null;
	/**
	 * isSheild decides whether damage goes to the shield; sheildHp counts down from orgSheildHp,
	 * the full value set by initSheild.
	 */
	private boolean isSheild = false;
	private float sheildRotation = 0f, sheildEffect = 0f;
	private long orgSheildHp = 0l, sheildHp = 0l;
    /**
     * Percent by which initSheild shrinks every shield; it is passed to init.
     */
    private int dragonShieldPer = 0;
	/**
	 * True from wave 2 on; it switches shield timing from even cycles to odd cycles, or for the
	 * last boss to every cycle from 1.
	 */
	private boolean isSheildAfter = false;
	private float targetPosX = 0f, targetPosY = 0f;
	
	char patternType = 'C'; //현재 패턴(M, C, D, B, S, A)
	char moveType = 'C';
	boolean isMove = false;
	/**
	 * Step within the current pattern; setPlayType advances it on arrival, and the idle path
	 * resets it to 0 once the pattern's final step is seen.
	 */
	int patternCnt = 0; // 번호
	/**
	 * Index of the current pattern in patternTypeArr; it wraps to 0 after the last entry.
	 */
	int patternCycle = 0; // 패턴횟수
	/**
	 * Number of completed pattern cycles; it scales power growth and picks the shield size and
	 * timing.
	 */
	private int patternCycleCnt = 0;//패턴횟수 계산하기
	
	private BossScreen bossScreen;
	
	
	public DragonBossMonster(BossScreen bossScreen) {
		this.bossScreen = bossScreen;
	}
	
	/**
	 * Maps the remaining shield to a frame index from 0 to 9 by splitting orgSheildHp into nine
	 * equal steps and returning the first step the current value still reaches. Example:
	 * orgSheildHp 900 gives steps of 100; sheildHp 650 fails i=2 (needs 700) and passes i=3 (600),
	 * so it returns 3, and anything below 100 returns 9. The result indexes the ten-frame sheild
	 * array in draw.
	 */
	public int sheildState() {
		long sum = this.orgSheildHp / 9;
		for(int i=0; i<9; i++) {
			if(this.sheildHp >= this.orgSheildHp - (sum*i)) {
				return i;
			}
		}
		return 9;
	}
	
	/**
	 * Sets a fresh full shield: a wave-based share of orgHp for normal bosses, or a fixed amount
	 * that rises with patternCycleCnt for the last boss, then cut by dragonShieldPer. It leaves
	 * isSheild false; setPlayType raises the shield when the rush pattern returns home.
	 */
	public void initSheild() {
		if(isLast == false) {
			//보스쉴드
			// 1. 1wave 보스 : 원래 체력의 6%
			// 2. 2wave 보스 : 원래 체력의 10%
			// 3. 3wave 보스 : 원래 체력의 14%
			// 4. 4wave 보스 : 원래 체력의 18%
			
			if(wave == 1) {
			
				// Integer math, so orgHp 1,000,000 on wave 1 gives 60,000.
				orgSheildHp = (orgHp * 6) / 100;
			
			}else if(wave == 2) {
			
				orgSheildHp = (orgHp * 10) / 100; 
			
			}else if(wave == 3) {
			
				orgSheildHp = (orgHp * 14) / 100; 
			
			}else {
				
				orgSheildHp = (orgHp * 18) / 100;
			
			}
		}else {
			// The last boss ignores orgHp; cycles 0 and 1 share the smallest shield, and cycle 8
			// onward uses the largest.
			switch (patternCycleCnt) {
			case 0:
			case 1: orgSheildHp = 3000000l; break;
			case 2: orgSheildHp = 15000000l; break;
			case 3: orgSheildHp = 150000000l; break;
			case 4: orgSheildHp = 1000000000l; break;
			case 5: orgSheildHp = 2000000000l; break;
			case 6: orgSheildHp = 3000000000l; break;
			case 7: orgSheildHp = 4000000000l; break;
			default : orgSheildHp = 5000000000l; break;
			}
		}
		
		//쉴드 감소율 적용
		if(dragonShieldPer > 0) {
			// Multiplying before dividing keeps precision: a 3,000,000 shield with dragonShieldPer
			// 25 becomes 3,000,000 - 750,000 = 2,250,000.
			orgSheildHp = (orgSheildHp - ((dragonShieldPer * (orgSheildHp) / 100)));
		}
		
		sheildHp = orgSheildHp;
		sheildState();
		
		// Restarts the shield's opening animation and rotation for the next time it is shown.
		sheildEffect = sheildRotation = 0f;
		isSheild = false;
	}

	/**
	 * Resets the boss for a fight: stats, shield, animations, HP bar and pattern list. The bar and
	 * label are built only when hpProgressBar is still null, but their range is reset on every
	 * call.
	 */
	public void init(float firstX, float firstY, JsonValue monsterData, long stageHp, int stageArmor, int stageSpeed, int wave, char maxUpgrade,boolean isLast, TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroAttackArray, int dragonShieldPer) {

		JsonValue monsterValue = monsterData;
		String name = monsterValue.name;
		setPosition(firstX, firstY);
		this.firstX = firstX;
		this.firstY = firstY;
		initMonsterInfo(name, heroAttackArray);
		initMonsterInfo(monsterValue, stageHp, stageArmor, stageSpeed, maxUpgrade);
		
		this.dragonShieldPer = dragonShieldPer;
		
		this.touchObject = touchObject;
		this.monsterArray = monsterArray;
		this.wave = wave;
		stateActor = 'I';
		playScore = 0l;
		this.isLast = isLast;
		if(wave >= 2)isSheildAfter = true;
		else isSheildAfter = false;
		
		initSheild();
		int i = 0;
		
		//idle
		TextureRegion[] idle = new TextureRegion[33];
		TextureAtlas idleTextureAtlas = Assets.manager.get("image/monster/boss/" + name + "/idle.atlas", TextureAtlas.class);
		for(i=0; i<idle.length; i++) {
			idle[i] = idleTextureAtlas.findRegion("dragonIdle" + (i+1));
			// The first idle frame's size sets the actor's bounds.
			if(i==0)setBounds(firstX, firstY, idle[i].getRegionWidth(), idle[i].getRegionHeight());
		}
		idleAnim = new CustomAnimaion<>(0.04f, idle);
		
		//attack
		TextureRegion[] dragonhit = new TextureRegion[18];
		TextureAtlas hitTextureAtlas = Assets.manager.get("image/monster/boss/" + name + "/attack.atlas", TextureAtlas.class);
		for(i=0; i<dragonhit.length; i++) {
			dragonhit[i] = hitTextureAtlas.findRegion("Dragonhit" + (i+1));
		}
		attackAnim = new CustomAnimaion<>(0.09f, dragonhit);
		
		
		TextureRegion[] dragonDie = new TextureRegion[30];
		TextureAtlas dieTextureAtlas = Assets.manager.get("image/effect/monster/dragonDie.atlas", TextureAtlas.class);
		for(i=0; i<dragonDie.length; i++) {
			dragonDie[i] = dieTextureAtlas.findRegion("DeathEffect1" + (i+1));
		}
		dieAnim = new CustomAnimaion<>(0.05f, dragonDie);
		
		
		// Must follow the setBounds above, since the hit shape is derived from getWidth and
		// getHeight.
		setPolygonMonster();
		
		if(hpProgressBar==null) {
			Color color;
			if(this.isLast == false) {
				color = new Color(0.75f, 0.1f, 0.1f, 1.f);
			}else {
				color = new Color(0.3f, 0.3f, 0.8f, 1.f);
			}
			progressBarStyle = new ProgressBar.ProgressBarStyle();
	        progressBarStyle.knobBefore = GameUtils.getColoredDrawable(300, 35, color);
	        progressBarStyle.knob = GameUtils.getColoredDrawable(0, 35, color);
	        hpProgressBar = new ProgressBar(0, 100, 1, false, progressBarStyle);
	        hpProgressBar.setBounds(900, Assets.HEIGHT-50, 300, 35);
	        
	        hpProgressBarBg = new TextureRegion(Assets.manager.get(Assets.progressbar, Texture.class));
	        
	        if(this.isLast == false) {
	        	hpLabel = new Label("DRAGON HP", GameUtils.getLabelStyleNum1());
	        }else {
	        	hpLabel = new Label("05:00", GameUtils.getLabelStyleNum1());
	        }
	        hpLabel.setBounds(hpProgressBar.getX(), hpProgressBar.getY(), 300, 35);
	        hpLabel.setAlignment(Align.center);
		}
		
		// The last boss uses a 0-300 range and the others use 0-100; both start full.
		if(this.isLast == false) {
			hpProgressBar.setRange(0, 100);
			hpProgressBar.setValue(100);
		}else {
			hpProgressBar.setRange(0, 300);
			hpProgressBar.setValue(300);
		}
		
		//fireSkill
		TextureRegion[] dragonSkill = new TextureRegion[17];
		TextureAtlas dragonSkillT = Assets.manager.get("image/effect/monster/dragonSkill2.atlas", TextureAtlas.class);
		for(i=0; i<dragonSkill.length; i++) {
			// These regions are looked up by the shared name ef_16 plus an index, not by numbered
			// names as above.
			dragonSkill[i] = dragonSkillT.findRegion("ef_16", i);
		}
		fireSkill = new Animation<>(0.08f, dragonSkill);
		
		
		// Registers a pool for the meteor effect, with initial capacity 1 and at most 3 free
		// objects kept; the 'M' pattern in setPlayType draws from it.
		Pools.set(DragonSkill1.class, new Pool<DragonSkill1>(1, 3) {
			@Override
			protected DragonSkill1 newObject() {
				GameUtils.Log("DragonSkill1 newObject()!!");
				
				return new DragonSkill1();
			}
		});
		
		sheild = new TextureRegion[10];
		Texture spritesheet = Assets.manager.get("image/effect/monster/sheild.png", Texture.class);
		// The sheet is cut into a 4-by-3 grid; the loop keeps both full rows and the first two
		// cells of the last row, which fills exactly the ten slots.
		TextureRegion[][] tmp = TextureRegion.split(spritesheet, spritesheet.getWidth() / 4, spritesheet.getHeight() / 3);
		int index = 0;
		for (int i1 = 0; i1 < 3; i1++) {
			for (int j = 0; j < 4; j++) {
				if (i1 < 2 || (i1 >= 2 && j <= 1)) {
					sheild[index++] = tmp[i1][j];
				}
			}
		}
		sheildAnim = new Animation<TextureRegion>(0.1f, sheild);
		// Reversed mode plays the ten frames from last to first as the shield appears; once that
		// ends, draw switches to a single frame chosen by the damage taken.
		sheildAnim.setPlayMode(Animation.PlayMode.REVERSED);
		
		
		//보스 패턴
		patternTypeArr.add('M');//메테오
		patternTypeArr.add('C');//돌격
		patternTypeArr.add('D');//돌진
		patternTypeArr.add('B');//브레스
		patternTypeArr.add('S');//메테오 스킬
		patternTypeArr.add('A');
		// The first cycle runs in insertion order, starting with 'M'.
		patternType = patternTypeArr.get(0);
	}
	
	@Override
	public void setPolygonMonster() {
		
		// Hit shape in local coordinates, inset 100 from the left, 130 from the bottom, 520 from
		// the right and 390 from the top. rectActor covers the same box, so its width is
		// getWidth()-620 and its height is getHeight()-520.
		polygonMonster = new Polygon(new float[]{100,130, getWidth()-520f,130f, getWidth()-520f,getHeight()-390f, 
				100f,getHeight()-390f});
		rectActor = new Rectangle(getX()+100, getY()+130f, (getWidth()-620), getHeight()-520f);
	}
	
	@Override
	public Rectangle getMonsterRect() {
		// The rectangle is cached, so it is moved to follow the actor before it is returned.
		rectActor.setPosition(getX()+100, getY()+130f);
        return rectActor;
    }
	
	@Override
	public boolean isPolygonMonster(Polygon area) {
		
		// The polygon is built in local coordinates, so it must be moved to the actor's position
		// before the separating-axis overlap test.
		polygonMonster.setPosition(getX(), getY());
		getMonsterRect();
		return Intersector.overlapConvexPolygons(polygonMonster, area);
	}
	
	@Override
	public void showHpProgressBar(Batch batch, float parentAlpha) {
		// The background is drawn a few pixels larger than the 300x35 bar so that it frames the
		// bar.
		batch.draw(hpProgressBarBg, hpProgressBar.getX()-3, hpProgressBar.getY()-3.8f, 306, 43);
		hpProgressBar.draw(batch, parentAlpha);
		hpLabel.draw(batch, parentAlpha);
	}

	/**
	 * Runs one frame of boss behaviour. While isMove is true, it steps toward touch and, on
	 * arrival, runs the next step of the pattern named by moveType; otherwise it waits for the
	 * cooldown and then starts or ends the pattern named by patternType. The delta argument is not
	 * read; the step uses the deltaTime field.
	 */
	public void setPlayType(float delta) {
		if(isMove) {
			position.set(getX(), getY());
			dir.set(touch).sub(position).nor();
            velocity.set(dir).scl(speed * deltaTime);
            movement.set(velocity);
            // Compares squared lengths: with speed 300 and deltaTime 0.016 the step is 4.8, so
            // once the target is within 4.8 the boss snaps onto it instead of overshooting.
            if(position.dst2(touch) > movement.len2()) {
            	position.add(movement);
            	// Dash hit for power plus 20 percent, so 1000 becomes 1200; it fires when the
            	// leftward dash crosses x 137, and clearing isReadyAttack keeps it from repeating
            	// on later frames.
            	if(moveType == 'D' && isReadyAttack && getX() <= 137) {
            		isReadyAttack = false;
            		ShakeScreen.getInstance().init(10f, 300f, false);
					int powerCnt = (int) (power + ((power*20l)/100l));
					GameUtils.castleHit(powerCnt);
					GameUtils.Log("박치기 power="+powerCnt);
            	}
            }else {//touch에 근접했을때
            	position.set(touch);
                
            	if(moveType == 'C') {
            		
            		// Rush step 1: the point ahead has been reached, so the boss heads home more
            		// slowly and bossScreen summons monsters.
            		if(patternCnt == 0) {
            			patternCnt = 1;
            			
						targetPosX = firstX;
						targetPosY = firstY;
						touch.set(targetPosX, targetPosY);
            			bossScreen.callMonster();
            			
            			speed -= 75;
            		}else {
						
						// Raises the shield on arrival home under the same cycle conditions that
						// setPlayType's counterpart setPower uses for refills: even cycles before
						// wave 2, odd cycles afterwards, and every cycle from 1 for the last boss.
						if(isSheildAfter == false) {
							if(sheildHp >= 0 && patternCycleCnt%2 == 0) {
								isSheild = true;
							}
						}else {
							
							if(isLast) {
								if(sheildHp >= 0 && patternCycleCnt >= 1) {
									isSheild = true;
								}
							}else {
								if(sheildHp >= 0) {//2,3업 1,3,5,7/////3,1,3,5,7///////4,1,3,5,7
									// This test is true exactly for odd patternCycleCnt values: 1,
									// 3, 5 and so on.
									if(patternCycleCnt == 1 || (patternCycleCnt > 0 && (patternCycleCnt-1)%2 == 0))isSheild = true;
								}
							}
							
						}
						
	            		isMove = false;
	            		speed = orgSpeed;
	            		idleTime = 0f;
	            		// Setting patternCnt to 0 with isMove false hands control back to the idle
	            		// path; patternType was already advanced when the rush began.
	            		patternCnt = 0;
            		}
            	}else if(moveType == 'A') {
            		
            		// Reached x 137: the boss stops and plays the attack animation; its draw step
            		// deals the hit and then sends the boss home with isMove set again.
            		if(patternCnt == 0) {
            			patternCnt = 1;
            			isMove = false;
            			animationTime = 0f;
            			stateActor = 'A';
            			isReadyAttack = true;
            			
            			speed -= 150;
            		}else { //동물 공격
            			
	            		// Back home: the idle path sees patternCnt 1 and moves on to the next
	            		// pattern.
	            		isMove = false;
	            		speed = orgSpeed;
            		}
            	}else if(moveType == 'B') {
            		// Breath step 1: the centre point has been reached, so the boss rises by 60,80
            		// at higher speed.
            		if(patternCnt == 0) {
						targetPosX = getX()+60;
						targetPosY = getY()+80;
						touch.set(targetPosX, targetPosY);
            			
						patternCnt = 1;
            			speed += 277;
            		}else if(patternCnt == 1) {//독 발사기
					
						// Step 2: the boss drops back down and arms the breath; draw plays
						// fireSkill while patternCnt is 2 and sets it to 3 when the animation
						// ends.
						targetPosX = getX()-60;
						targetPosY = getY()-80;
						touch.set(targetPosX, targetPosY);
            			
						patternCnt = 2;
						skillTime = 0f;
						isReadyAttack = true;
            			speed -= 88;
            			
            			SoundManager.getInstance().playMasterSkillSound("launch8");
            		}else if(patternCnt == 2) {
            			
            		}else if(patternCnt == 3) {
						// This step runs on the frame after the breath ends, because the boss is
						// still sitting on its target; it heads home more slowly.
						targetPosX = firstX;
						targetPosY = firstY;
						touch.set(targetPosX, targetPosY);
            			
            			speed -= 88;
            			patternCnt = 4;
            		}else {
            			// Home again with patternCnt 4, which the idle path treats as the end of
            			// the breath pattern.
            			isMove = false;
            		}
            	}else if(moveType == 'D') { //돌진
            		// Dash step 1: after the short wind-up, the boss races off the left edge at
            		// high speed with the hit armed.
            		if(patternCnt == 0) {
            			patternCnt = 1;
            			
						targetPosX = -800f;
						targetPosY = getY();
						touch.set(targetPosX, targetPosY);
            			
            			speed = 1386;
            			isReadyAttack = true;
            		}else if(patternCnt == 1) {
            			patternCnt = 2;
            			
						// Off-screen on the left, the boss reappears beyond the right edge and
						// flies home. It ends this frame at Assets.WIDTH+50, because the
						// setPosition after this block applies position.
						setPosition(Assets.WIDTH+100, getY());
						position.set(Assets.WIDTH+50, getY());
						targetPosX = firstX;
						targetPosY = firstY;
						touch.set(targetPosX, targetPosY);
            			
            			speed = orgSpeed;
            		}else if(patternCnt == 2) {
            			isMove = false;
            		}
            	}else if(moveType == 'M') {
            		// Meteor step 1: after rising, the boss spawns a pooled DragonSkill1 and
            		// speeds up; the effect stage and poolArray are skipped when null.
            		if(patternCnt == 0) {
            			patternCnt = 1;
						
						isReadyAttack = false;
            			speed += 466;
            			//메테오 이펙트
            			DragonSkill1 s =  Pools.obtain(DragonSkill1.class);
                		s.init(this);
                		if(GameUtils.effectStage != null)GameUtils.effectStage.addActor(s);
                		if(GameUtils.poolArray!=null)GameUtils.poolArray.add(s);
            		}else if(patternCnt == 1) {
            			// Holds at patternCnt 1, checked again on each frame, until isReadyAttack
            			// turns true; then the boss shifts 60 to the left.
            			if(isReadyAttack) {
	            			isReadyAttack = false;
	            			
							targetPosX = getX()-60f;
							targetPosY = getY();
							touch.set(targetPosX, targetPosY);
	            			
	            			patternCnt = 2;
            			}
            		}else if(patternCnt == 2) {
            			
						// Drifts back to the home x, 20 below the current y, at reduced speed; the
						// next arrival restores speed and stops.
						targetPosX = firstX;
						targetPosY = getY()-20f;
						touch.set(targetPosX, targetPosY);
            			
						patternCnt = 3;
            			speed = orgSpeed-88;
            		}else if(patternCnt == 3) {
            			
            			speed = orgSpeed;
            			isMove = false;
            		}
            	}
            }
			// Applies either the step or the snap to touch to the actor.
			setPosition(position.x, position.y);
		}else {
			
			// Starts the next action once the boss has idled long enough, but not while the attack
			// animation is playing.
			if(idleTime >= attackAutoCooldownTime  && !isAttack && stateActor != 'A') isAttack = true;
			if(isAttack) {
				isAttack = false;
				
				if(patternType == 'C') {
					SoundManager.getInstance().playMasterSkillSound("dragon3");
					
					//돌격
					targetPosX = getX()+300;
					targetPosY = MathUtils.random(getY()+40, getY()+80);
					touch.set(targetPosX, targetPosY);
					isMove = true;
					moveType = 'C';
					// The rush advances patternType right away, unlike the other moving patterns,
					// which advance only when the idle path sees their last step.
					patternType = getNextPattern();
					patternCnt = 0;
				}else if(patternType == 'A') {
					if(patternCnt == 0) {
						targetPosX = 137f;
						targetPosY = getY();
						touch.set(targetPosX, targetPosY);
						isMove = true;
						moveType = 'A';
						speed = 567;
					}else {
						// patternCnt is non-zero here only after the animal attack has returned
						// home, so the pattern is done.
						patternCnt = 0;
						patternType = getNextPattern();
					}
					
				}else if(patternType == 'B') {
					if(patternCnt == 0) {
						SoundManager.getInstance().playMasterSkillSound("dragon5", 1.5f);
						
						//독 발사기
						targetPosX = Assets.WIDTH/2-320;
						targetPosY = Assets.HEIGHT/2-50;
						touch.set(targetPosX, targetPosY);
						isMove = true;
						moveType = 'B';
						speed = 378;
					}else if(patternCnt == 4) {
						patternCnt = 0;
						patternType = getNextPattern();
						speed = orgSpeed;
					}
				}else if(patternType == 'S') {
					// The meteor skill has no movement: it plays the attack animation, whose draw
					// step calls bossScreen.callMeteoSkill at frame 10.
					if(patternCnt == 0) {
						//메테오 스킬발사
						animationTime = 0f;
						isReadyAttack = true;
						stateActor = 'A';
						moveType = 'S';
						patternType = getNextPattern();
					}
				}else if(patternType == 'M') {
					if(patternCnt == 0) {
						//메테오
						targetPosX = getX();
						targetPosY = getY()+60f;
						touch.set(targetPosX, targetPosY);
						isMove = true;
						moveType = 'M';
					}else if(patternCnt == 3) {
						patternCnt = 0;
						patternType = getNextPattern();
					}
				}else if(patternType == 'D') {
					if(patternCnt == 0) {
						SoundManager.getInstance().playMasterSkillSound("dragon1", 1.5f);
						
						//돌진
						targetPosX = getX()+100f;
						targetPosY = getY();
						touch.set(targetPosX, targetPosY);
						isMove = true;
						moveType = 'D';
					}else if(patternCnt == 2) {
						patternCnt = 0;
						patternType = getNextPattern();
					}
				}
			}
		}
		
	}
	

	/**
	 * Advances to the next pattern and restarts the idle cooldown. After the sixth pattern of a
	 * cycle, it calls setPower before patternCycleCnt is incremented, reshuffles the order and
	 * starts again at index 0.
	 */
	public char getNextPattern() {
		idleTime = 0f;
		patternCycle++;
		if(patternCycle >= patternTypeArr.size) {
			setPower();
			if(isSheildAfter == false) {
				patternTypeArr.shuffle();
			}else {
				patternTypeArr.shuffle();
				//2,3,4업은 첫 사이클에서 C패턴을 세번째로 이동
				if(patternCycleCnt == 0) {
					try {
						// The identity search works because an autoboxed 'C' comes from the
						// Character cache, the same object that is stored in the array. The swap
						// puts the rush third in the second pass, which is the first shuffled one.
						int c = patternTypeArr.indexOf('C', true);
						patternTypeArr.swap(c, 2);
					}catch(Exception e) {}
				}
			}
			
			patternCycleCnt++;
			patternCycle = 0;
		}

		return patternTypeArr.get(patternCycle);
	}
	
	/**
	 * Raises power once per completed cycle by att percent times (patternCycleCnt+1). Example:
	 * power 1000 with att 20 and patternCycleCnt 1 gives 1000 + 1000*40/100 = 1400. Wave 3 bosses
	 * and last bosses also add to the screen's monsterStrengthen.
	 */
	public void setPower() { //공격력 업그레이드
		int att = 0;
		if(isLast == false) {
			if(wave == 3) {
				int monsterStrengthen = bossScreen.getMonsterStrengthen() +200; 
				bossScreen.setMonsterStrengthen(monsterStrengthen);
				att = 45;
			}else {
				att = 20;
			}
		}else {
			int monsterStrengthen = bossScreen.getMonsterStrengthen() + 800;
			bossScreen.setMonsterStrengthen(monsterStrengthen);
			
			switch (patternCycleCnt) {
				case 0: att = 25; break;
				case 1: att = 45; break;
				case 2: att = 80; break;
				case 3: att = 20; break;
				default : att = 14; break;
			}
		}
			
			// Uses the same cycle conditions as the shield-raising check in setPlayType.
			if(isSheildAfter == false) {
				if(patternCycleCnt%2 == 0) {
					initSheild();
				}
			}else {
				if(isLast) {
					if(patternCycleCnt >= 1) {
						initSheild();
					}
				}else {
					if(patternCycleCnt == 1 || (patternCycleCnt > 0 && (patternCycleCnt-1)%2 == 0))initSheild();
				}
			}
		
		power = power + ((power*(att*(patternCycleCnt+1)))/100l);
	}
	
	public int getPatternCycleCnt() {
		return patternCycleCnt;
	}
	
	
	
	
	/**
	 * Sum of the damage taken while unshielded.
	 */
	public long getPlayScore() {
		return playScore;
	}
	
	/**
	 * While the shield is up, damage only lowers sheildHp and adds no score. Once sheildHp is at
	 * or below zero, the next hit just drops the shield and its damage is lost, and later hits
	 * reach the base class with isLast passed in place of superRemove.
	 */
	@Override
	public void hit(String text, long dam, boolean superAtt, boolean hitSkillType, Color color, char typeSkill, boolean superRemove) {
		if(isSheild) {
			if(sheildHp > 0) {
				sheildHp -= dam;
			}else {
				isSheild = false;
			}
		}else {
			playScore += dam;
			super.hit(text, dam, superAtt, hitSkillType, color, typeSkill, isLast);
		}
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		 switch (stateActor) {
         case 'I'://idle
        	 // Idle time drives the attack cooldown in setPlayType, and it does not grow while
        	 // paused.
        	 if(GameUtils.isPause == false)idleTime += deltaTime;
             batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
             if(moveType == 'B' && patternCnt == 2) {
            	 if(GameUtils.isPause == false)skillTime += deltaTime;
            	 // Breath hit, fired once at fireSkill frame 10, for power plus 30 percent, so
            	 // 1000 becomes 1300.
            	 if(fireSkill.getKeyFrameIndex(skillTime) >= 10 && isReadyAttack) {
            		 isReadyAttack = false;
            		 
						ShakeScreen.getInstance().init(10f, 300f, false);
						int powerCnt = (int) (power + ((power*30l)/100l));
						GameUtils.castleHit(powerCnt);
            		 
						GameUtils.Log("브레스 power="+powerCnt);
            	 }
            	 
            	 if(fireSkill.isAnimationFinished(skillTime) == false) {
            		 // The flame is drawn below and to the left of the boss, 400 by 177, rotated
            		 // 35 degrees about its corner.
            		 float fw = getX() - 120, fh = getY()-115;
            		 batch.draw(fireSkill.getKeyFrame(skillTime), 
         						fw, fh, 
         						0, 0, 400, 177, 1, 1, 35);
            	 }else {
            		 ShakeScreen.getInstance().init(10f, 300f, false);
            		 patternCnt = 3;
            	 }
             }
             break;
         case 'A': //attack
        	 // Keeps the cooldown at zero so that no new action starts during the attack.
        	 idleTime = 0f;
             batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
             // Frame 10 is the impact point for both the animal attack (power plus 10 percent) and
             // the meteor skill.
             if(attackAnim.getKeyFrameIndex(animationTime) >= 10 && isReadyAttack) {
            	 isReadyAttack = false;
            	 SoundManager.getInstance().playMasterSkillSound("dragon2");
            	 if(moveType == 'A') {//동물공격스킬
						ShakeScreen.getInstance().init(10f, 320f, false);
						int powerCnt = (int) (power + ((power*10l)/100l));
						GameUtils.castleHit(powerCnt);
            	 }else if(moveType == 'S') {
            		 //메테오 스킬발사
						bossScreen.callMeteoSkill();
            	 }
             }
             
             if(attackAnim.isAnimationFinished(animationTime)) {
            	 // The animal attack walks home afterwards; its patternCnt is already 1, so the
            	 // next arrival ends the move.
            	 if(moveType == 'A') {
            		 targetPosX = firstX;
            		 targetPosY = firstY;
            		 touch.set(targetPosX, targetPosY);
        			 isMove = true;
            	 }else if(moveType == 'S') {
            		 idleTime = 0f;
            	 }
            	 animationTime = 0f;
            	 stateActor = 'I';
             }
             break;
         case 'D': //die
        	 if(isDieSound == false) {
        		 isDieSound = true;
        		 SoundManager.getInstance().playMasterSkillSound("die3", 0.9f);
        	 }
        	 
        	 // Plays the death effect once, then lets the base class finish the death and removes
        	 // the actor.
        	 if(dieAnim.isAnimationFinished(animationTime) == false) {
        		 batch.draw(dieAnim.getKeyFrame(animationTime, true) , getX()+50, getY()+30, 400, 409);
             }else {
            	 super.die(batch, parentAlpha);
            	 complete = true;
            	 remove();
             }
	         break;
         default:
             batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
             break;
		 }
		 
		 if(isSheild) {
			 // Plays the opening animation first, then the static frame for the damage taken, both
			 // 460 square and rotated about their centre.
			 if(sheildAnim.isAnimationFinished(sheildEffect) == false) {
				 batch.draw(sheildAnim.getKeyFrame(sheildEffect) , getX()+30, getY()+30, 230, 230, 460, 460, 1, 1, sheildRotation);
			 }else {
				 batch.draw(sheild[sheildState()] , getX()+30, getY()+30, 230, 230, 460, 460, 1, 1, sheildRotation);
			 }
			 
		 }
		
		 // Behaviour advances from draw, and it stops while the game is paused or the boss is
		 // dying.
		 if(GameUtils.isPause == false && stateActor != 'D') {
			 if(isSheild) {//쉴드회전
				 // Rotation steps 0.2 degrees per drawn frame, not per second.
				 sheildRotation -= 0.2f;
				 sheildEffect += deltaTime;
			 }
			 
			 setPlayType(playTime); //move하거나 idle 동작함
		 }
		 
		  monsterStateDraw(batch, parentAlpha, getX()+150, getY()+130+30);
		  
	}
	
	@Override
	public void showSternAnim(Batch batch, float parentAlpha) {
		// Centres the stun effect over the hit rectangle, near its top.
		batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x+rectActor.width/2-120, rectActor.y+rectActor.height-60f+0);
	}
	
	@Override
	public void showPoisonAnim(Batch batch, float parentAlpha) {
		batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), getX()+250, getY()+120+0);
	}


	
	@Override
	public boolean isMoveType() {
		return false;
	}

	/**
	 * Empty; the bar keeps the fixed screen bounds set in init.
	 */
	@Override
	public void showHpProgressBarPosition() {
	}

}
