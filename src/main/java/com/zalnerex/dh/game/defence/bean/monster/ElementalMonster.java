/*
 * Drives a boss-style monster that wanders between random waypoints, pauses to idle, attacks, and
 * at intervals fills a cooldown bar before a hidden phase drawn with a separate skill animation.
 * init loads the per-monster atlas frames once and resets position, bars and timers so a pooled
 * instance can be reused. draw then advances the timers each frame and picks the animation from
 * the state character ('A', 'W', 'I', 'D'). While walking it calls setMoveType, which steps toward
 * the touch vector and, after a random number of waypoints, switches to idle. Idle leads to
 * attack, whose fourth frame spawns a pooled ElementalSkill through setAttack.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.ElementalSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ElementalMonster extends MonsterActor
{
	/**
	 * Scratch vectors reused by setMoveType on every frame; touch holds the current waypoint.
	 */
	private Vector2 position = new Vector2();
	private Vector2 velocity = new Vector2();
	private Vector2 movement = new Vector2();
	private Vector2 dir = new Vector2();
	private Vector2 touch = new Vector2();
	
	/**
	 * Number of waypoints to pick before pausing in idle; targetMoveCnt counts picks since the
	 * last pause.
	 */
	private int targetMoveRandomCnt = 0;
	private int targetMoveCnt = 0;
	private String monsterId = "";
	/**
	 * 20 for elemental3 and 10 otherwise; the cooldown bar sits progressBarY - 10 above the
	 * sprite, so 10 or 0 pixels.
	 */
	private float progressBarY = 0f;;
	
	/**
	 * hideTime ends the hidden phase at 10 seconds; hideTimeRandom is the playTime threshold that
	 * starts the cooldown, 7 to 10 after init and 9 to 13 afterwards.
	 */
	private float hideTime = 0f;
	private float hideTimeRandom = 0f;
	
	/**
	 * While targetPosX is still 0, as after construction, the next waypoint is drawn from the
	 * right-hand band instead of the wider range.
	 */
	private float targetPosX = 0f;
	private float targetPosY = 0f;
	
	private boolean isTargetMove = false;
	
	/**
	 * 'W' is normal wandering; 'B' is set on reaching x <= 187 and sends the monster to a
	 * mid-screen point, where it attacks on arrival.
	 */
	private char moveType = 'W';
	
	/**
	 * Five frames each for idle, walk, attack and die, looked up as idle1..idle5 and so on.
	 */
	TextureRegion [] frames1 = new TextureRegion[5];
	TextureRegion [] frames2 = new TextureRegion[5];
	TextureRegion [] frames3 = new TextureRegion[5];
	TextureRegion [] frames4 = new TextureRegion[5];
	
	public Animation<TextureRegion> cooldownSkill;
	
	public ElementalMonster()
	{
		// Pools.set registers the pool for the whole class, so each new ElementalMonster replaces
		// it and setAttack draws from the most recently set pool; at most 3 free skills are kept.
		Pools.set(ElementalSkill.class, new Pool<ElementalSkill>(1, 3)
		{
			@Override
			protected ElementalSkill newObject()
			{
				GameUtils.Log("ElementalSkill newObject()!!");
				return new ElementalSkill();
			}
		});
		
		TextureRegion[] frames = new TextureRegion[3*4];
		Texture walkSheet = Assets.manager.get("image/effect/monster/elementalSkill.png", Texture.class);
		// The sheet is cut into 4 columns by 3 rows and flattened row by row, giving 12 frames at
		// 0.05 s, or 0.6 s per loop.
		TextureRegion[][] tmp = TextureRegion.split(walkSheet, walkSheet.getWidth()/4, walkSheet.getHeight()/3);
		 
		int index = 0;
		
		for (int i = 0; i < 3; i++)
	 	{
	 		for (int j = 0; j < 4; j++)
	 		{
	 			frames[index++] = tmp[i][j];
	 		}
	 	}
		
		cooldownSkill = new Animation<TextureRegion>(0.05f, frames);
	}
	
	/**
	 * Frames are loaded only while idleAnim is null, so a reused instance skips the atlas and only
	 * moves its existing polygon and rectangle.
	 */
	public void init(float x, float y, JsonValue monsterInfo, long _enforceLevel, int atk, int maxMonsterCount, int _wave, char initState, TouchObject _touchObject, Array<MonsterActor> _monsterArray, Array<HeroActor> _heroArray)
	{
		monsterId = monsterInfo.name;
		setPosition(x, y);
		
		initMonsterInfo(monsterId, _heroArray);
		initMonsterInfo(monsterInfo, _enforceLevel, atk, maxMonsterCount, initState);
		
		targetMoveRandomCnt = MathUtils.random(1,3);
		
		touchObject = _touchObject;
		monsterArray = _monsterArray;
		wave = _wave;
		
		stateActor = 'W';
		isHide = false;
		hideTimeRandom = 0f;
		playTime = 0f;
		
		if(idleAnim == null)
		{
			TextureAtlas atlas = Assets.manager.get("image/monster/boss/" + monsterId + "/" + monsterId + ".atlas", TextureAtlas.class);
			
			for(int i=0;i<frames1.length;i++)
			{
				frames1[i] = atlas.findRegion("i" + "dle" + (i+1));
				
				if(i == 0)
				{
					// The first idle frame's size becomes the actor's bounds, which later size the
					// HP and cooldown bars.
					setBounds(x,y,frames1[i].getRegionWidth(),frames1[i].getRegionHeight());
				}
			}
			
			idleAnim = new CustomAnimaion<TextureRegion>(duration, frames1);
			
			for(int i=0;i<frames2.length;i++)
			{
				frames2[i] = atlas.findRegion("w" + "alk" + (i+1));
			}
			
			walkAnim = new CustomAnimaion<TextureRegion>(moveDuration, frames2);
			
			for(int i=0;i<frames3.length;i++)
			{
				frames3[i] = atlas.findRegion("a" + "ttack" + (i+1));
			}
			
			attackAnim = new CustomAnimaion<TextureRegion>(duration, frames3);
			
			for(int i=0;i<frames4.length;i++)
			{
				frames4[i] = atlas.findRegion("d" + "ie" + (i+1));
			}
			
			dieAnim = new CustomAnimaion<TextureRegion>(duration, frames4);
			
			setPolygonMonster();
		}
		else
		{
			polygonMonster.setPosition(x, y);
			rectActor.setPosition(x, y);
		}
		
		initHpProgressBar(getWidth() - 40f);
		// For a 200 px wide sprite the bar starts 25 px in and is 130 px wide.
		hpProgressBar.setBounds(getX() + 25f, getY() + getHeight(), getWidth() - 70f, 8f);
		
		if(cooldownBar == null)
		{
			Color color = new Color();
			GameUtils.setColcoSkillBar(color);
			
			ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
			barStyle.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
			// The filled part's width comes from the width at the first init, because the bar is
			// built only once.
			barStyle.knobBefore = GameUtils.getColoredDrawable((int)getWidth() - 60, 8, color);
			
			barStyle.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
			
			// Range 0 to 4, so the cooldown lasts 4 seconds of accumulated cooldownTime.
			cooldownBar = new ProgressBar(0f, 4f, 0.1f, false, barStyle);
		}
		
		cooldownBar.setValue(0f);
		cooldownBar.setBounds(getX() + 25f, getY() + getHeight(), getWidth() - 70f, 8f);
		
		hideTimeRandom = MathUtils.random(7,10);
		
		if(monsterId.equals("elemental3"))
		{
			progressBarY = 20f;
		}
		else
		{
			progressBarY = 10f;
		}
	}
	
	@Override
	public void showHpProgressBarPosition()
	{
		// Raises the HP bar by progressBarY so it clears the taller sprite.
		hpProgressBar.setPosition(getX() + 25f, getY() + getHeight() + progressBarY);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		
		// Timers advance only while isMove() holds. With hideTimeRandom 8, the cooldown starts
		// after 8 s. It fills for 4 s, the hide then lasts 10 s, and playTime restarts against a
		// new 9 to 13 threshold.
		if(isMove())
		{
			playTime += deltaTime;
			
			if(playTime >= hideTimeRandom && !isCooldownSkill && !isHide)
			{
				isCooldownSkill = true;
				hideTimeRandom = MathUtils.random(9,13);
				
				if(cooldownBar.getStage() == null && GameUtils.effectStage != null)
				{
					GameUtils.effectStage.addActor(cooldownBar);
				}
				
				// A zero animate duration makes the bar snap to empty instead of sliding down from
				// its last full value; 0.1 is then restored for smooth filling.
				cooldownBar.setAnimateDuration(0f);
				cooldownBar.setValue(0f);
				cooldownBar.setAnimateDuration(0.1f);
				cooldownBar.setVisible(true);
				
				cooldownTime = 0f;
				hideTime = 0f;
			}
			
			if(isCooldownSkill && !die)
			{
				// Holding playTime at 0 during the cooldown stops the trigger above from firing
				// again.
				playTime = 0f;
				cooldownTime += deltaTime;
				
				cooldownBar.setPosition(getX() + 25f, getY() + getHeight() + (progressBarY - 10f));
				cooldownBar.setValue(cooldownTime);
				
				if(cooldownTime >= cooldownBar.getMaxValue())
				{
					isHide = true;
					isCooldownSkill = false;
					cooldownBar.setVisible(false);
				}
			}
			
			if(isHide)
			{
				hideTime += deltaTime;
				
				if(hideTime >= 10f)
				{
					playTime = 0f;
					isHide = false;
				}
			}
		}
		
		switch (stateActor)
		{
			case 'A':
				idleTime = 0f;
				
				if(isHide)
				{
					if(!GameUtils.isIdle)
						batch.draw(cooldownSkill.getKeyFrame(animationTime), getX() - 10f, getY(), getWidth(), getHeight());
				}
				else
				{
					if(!GameUtils.isIdle)
						batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
				}
				
				// The hit fires once, at attack frame index 3, even while hidden; isAttack blocks
				// repeats until the animation finishes.
				if(attackAnim.getKeyFrameIndex(animationTime) >= 3 && !isAttack)
				{
					isAttack = true;
					setAttack(batch, parentAlpha);
				}
				
				if(attackAnim.isAnimationFinished(animationTime))
				{
					animationTime = 0f;
					stateActor = 'W';
					isAttack = false;
				}
				
				break;
				
			case 'W':
				
				// Movement only runs in the walk state, so the monster stands still while idling,
				// attacking or dying.
				setMoveType(playTime);
				
				if(isHide)
				{
					if(!GameUtils.isIdle)
						batch.draw(cooldownSkill.getKeyFrame(animationTime, true), getX() - 10f, getY(), getWidth(), getHeight());
				}
				else
				{
					if(!GameUtils.isIdle)
						batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
				}
				
				break;
				
			case 'I':
				
				if(isMove())
					idleTime += deltaTime;
				
				if(isHide)
				{
					if(!GameUtils.isIdle)
						batch.draw(cooldownSkill.getKeyFrame(animationTime, true), getX() - 10f, getY(), getWidth(), getHeight());
				}
				else
				{
					if(!GameUtils.isIdle)
						batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
				}
				
				// Idle time grows only while isMove() holds; once it reaches the auto-attack
				// cooldown, the attack starts from frame 0.
				if(idleTime >= getAttackAutoCooldownTime())
				{
					stateActor = 'A';
					animationTime = 0f;
				}
				
				break;
				
			case 'D':
				
				if(!isDieSound)
				{
					isDieSound = true;
					SoundManager.getInstance().playSoundPoolPass("die5", 0.9f);
				}
				
				// The cooldown bar lives on the effect stage, so it is hidden on death.
				if(cooldownBar.isVisible())
				{
					cooldownBar.setVisible(false);
				}
				
				if(!dieAnim.isAnimationFinished(animationTime))
				{
					if(!GameUtils.isIdle)
						batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
				}
				else
				{
					// Once the die animation ends, the base death handling runs, complete is set
					// and the actor leaves its stage.
					super.die(batch, parentAlpha);
					complete = true;
					remove();
				}
				
				break;
				
			default:
				
				if(!GameUtils.isIdle)
					batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
				
				break;
		}
		
		// Offsets 31 and 37 centre the state icon on the sprite.
		monsterStateDraw(batch, parentAlpha, (getX()+(getWidth()/2f)-31f), (getY()+(getHeight()/2f)-37f));
	}
	
	public void setMoveType(float time)
	{
		if (!isMove())
			return;
		
		if(isTargetMove)
		{
			position.set(getX(), getY());
			// Each call steps getMoveSpeed(speed) pixels along the unit direction. From 30 px away
			// with a 4 px step, 900 > 16 so it moves; within 4 px it snaps onto the target.
			dir.set(touch).sub(position).nor();
			velocity.set(dir).scl(getMoveSpeed(speed));
			movement.set(velocity);
			
			if (position.dst2(touch) > movement.len2())
			{
				position.add(movement);
			}
			else
			{
				position.set(touch);
				isTargetMove = false;
				
				if(moveType == 'B')
				{
					stateActor = 'A';
					moveType = 'W';
				}
			}
			
			setPosition(position.x, position.y);
			
			// Reaching the vertical limits or x <= 187 cancels the current waypoint; the left edge
			// also switches wandering to 'B'.
			if(position.y >= maxY || position.y <= minY || position.x <= 187f)
			{
				isTargetMove = false;
				
				if(position.x <= 187f && moveType == 'W')
				{
					moveType = 'B';
				}
			}
		}
		else
		{
			//여기서 이동 패턴 변경
            if(targetMoveCnt >= targetMoveRandomCnt)
            {
            	// After the set number of waypoints the monster idles; while hidden the next run
            	// is shorter, 1 to 2 waypoints instead of 2 to 3.
            	if(isHide)
            	{
            		targetMoveRandomCnt = MathUtils.random(1,2);
            	}
            	else
            	{
            		targetMoveRandomCnt = MathUtils.random(2,3);
            	}
            	
        		targetMoveCnt = 0;
        		idleTime = 0f;
    			stateActor = 'I';
    			return;
            }
			
			// A new waypoint is chosen only when the previous one is finished and the monster is
			// still walking.
			if(stateActor == 'W')
			{
				if(moveType == 'W')
				{
					if(targetPosX == 0f)
		            {
		            	targetPosX = MathUtils.random(Assets.WIDTH - 400, Assets.WIDTH - 150);
		            }
		            else
		            {
		            	targetPosX = MathUtils.random(387, Assets.WIDTH - 200);
		            }
		            
		            if(MathUtils.randomBoolean())
		            {
		            	targetPosY = MathUtils.random(centerY, maxY);
		            }
		            else
		            {
		            	targetPosY = MathUtils.random(minY, centerY);
		            }
		            
		            // Only wandering waypoints count toward the idle pause; 'B' retreats do not.
		            targetMoveCnt++;
				}
				else if(moveType == 'B')
				{
					// The retreat target lies in a 300 px band right of the screen centre, within
					// 150 px of centerY.
					targetPosX = MathUtils.random(Assets.WIDTH/2, (Assets.WIDTH/2)+300);
		            targetPosY = MathUtils.random(centerY-150, centerY+150);
				}
				
				touch.set(targetPosX, targetPosY);
				isTargetMove = true;
			}
		}
	}
	
	public void setAttack(Batch batch, float parentAlpha)
	{
		// Each attack takes a skill from the pool, binds it to this monster and registers it in
		// poolArray, with the spell sound.
		ElementalSkill attackSkill = Pools.obtain(ElementalSkill.class);
		attackSkill.init(this);
		
		GameUtils.effectStage.addActor(attackSkill);
		GameUtils.poolArray.add(attackSkill);
		
		SoundManager.getInstance().playMasterSkillSound("spell");
	}
}
