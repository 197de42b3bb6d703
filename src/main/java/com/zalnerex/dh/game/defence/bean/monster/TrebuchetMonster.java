/*
 * Runs a siege-engine monster built from separate atlas parts that rolls left, then keeps swinging
 * its arm to launch a stone actor. The constructor loads the parts and collision shapes once, and
 * init must reset each spawn before it is drawn. draw both renders the parts and advances the
 * state machine. In 'W' it moves through setMoveType, in 'I' it counts idle time and fires once
 * the cooldown has passed, and in 'D' it drops the arm and stone and then removes itself.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.TrebuchetStoneActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class TrebuchetMonster extends MonsterActor
{
	TextureRegion chassis = null;
	Image handle = null;
	Image wheel1 = null;
	Image wheel2 = null;
	Image stone = null;
	Image arm = null;
	/**
	 * Arm swing angle in degrees, driven in draw while isAttack is true; isArmUp picks whether it
	 * is rising or falling.
	 */
	float armRotation = 0f;
	boolean isArmUp = true;
	float wheelRotation = 0f;
	
	/**
	 * A single stone actor reused for every throw: each attack re-inits it and adds it to the
	 * effect stage again.
	 */
	TrebuchetStoneActor trebuchetStoneActor;
	
	public TrebuchetMonster()
	{
		TextureAtlas atlas = Assets.manager.get("image/monster/trebuchet.atlas", TextureAtlas.class);
		
		chassis = new TextureRegion(atlas.findRegion("chassis"));
		
		handle = new Image(atlas.findRegion("handle"));
		handle.setOrigin(Align.center);
		
		wheel1 = new Image(atlas.findRegion("wheel-front"));
		wheel1.setOrigin(Align.center);
		
		wheel2 = new Image(atlas.findRegion("wheel-back"));
		wheel2.setOrigin(Align.center);

		TextureAtlas.AtlasRegion region = atlas.findRegion("stone");
		
		stone = new Image(region);
		stone.setOrigin(Align.center);
		stone.setRotation(0f);
		
		arm = new Image(atlas.findRegion("arm"));
		arm.setOrigin(Align.center);
		arm.setRotation(0f);
		

		// The extra 60 in height sits above the chassis; the hit polygon and rectangle trim it
		// back off.
		setSize(chassis.getRegionWidth(), chassis.getRegionHeight() + 60);
		
		trebuchetStoneActor = new TrebuchetStoneActor(region);
		
		setPolygonMonster();
	}
	
	public void init(float x, float y, JsonValue data, long grade, int level, int type, int wave, char monsterClass, TouchObject touch, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray)
	{
		setPosition(x, y);
		initMonsterInfo(data.name, heroArray);
		initMonsterInfo(data, grade, level, type, monsterClass);
		
		this.wave = wave;
		
		moveX = 0;
		
		isAttack = false;
		stateActor = 'W';
		
		touchObject = touch;
		this.monsterArray = monsterArray;
		
		dieEffectTime = 0f;
		
		baseAttackCnt = 0;
		baseAttackCntLaunch = 0;
		
		idleTime = 1f;
		
		// Only 'B' attackers get a random moveX between WIDTH/2+100 and WIDTH/2+350; all others
		// keep 0.
		if(attackType == 'B')
		{
			moveX = MathUtils.random(Assets.WIDTH / 2 + 100, Assets.WIDTH / 2 + 350);
		}
		
		polygonMonster.setPosition(x, y);
		rectActor.setPosition(x, y);
		
		// A reused instance must start each spawn with the arm at rest, ready to rise.
		stone.setRotation(0f);
		arm.setRotation(0f);
		armRotation = 0f;
		isArmUp = true;
		
		initHpProgressBar(getWidth() - 30f);
		
		hpProgressBar.setBounds(getX()+20f, getY() + getHeight(), getWidth() - 40f, 8f);
	}
	
	@Override
	public void setPolygonMonster()
	{
		// Local hit polygon, inset 20 from the left, stopping 40 short of the right and 50 below
		// the top.
		polygonMonster = new Polygon(new float[]{
				20, 0,
				getWidth() - 40, 0,
				getWidth() - 40, getHeight() - 50f,
				20, getHeight() - 50f,
		});
		
		rectActor = new Rectangle(getX() + 20f, getY(), getWidth() - 60f, getHeight() - 70f);
	}
	
	@Override
	public Rectangle getMonsterRect()
	{
		// Only the position is refreshed; the size stays as set in setPolygonMonster.
		rectActor.setPosition(getX() + 20f, getY());
		
		return rectActor;
	}
	
	@Override
	public void showPoisonAnim(Batch batch, float parentAlpha)
	{
		if(GameUtils.isIdle == false)
			batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), getX() + getWidth() / 2f - 70f, getY() - 30f);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		
		// While dying, the parts are not re-anchored, so the 'D' branch can slide the arm and
		// stone down from where they were.
		if(stateActor != 'D')
		{
			handle.setPosition(getX() + 97f, getY() + 2f);
			wheel1.setPosition(getX() + 25f, getY() - 10f);
			wheel2.setPosition(getX() + 150f, getY() - 10f);
			arm.setPosition(getX() - 35f, getY() + 40f);
			stone.setPosition(getX() + 150f, getY() + 47f);
		}
		
		if(GameUtils.isIdle == false)
		{
			// The arm is drawn first so that the chassis covers its base.
			arm.draw(batch, parentAlpha);
			batch.draw(chassis, getX(), getY() + 10f);
			handle.draw(batch, parentAlpha);
			wheel1.draw(batch, parentAlpha);
			wheel2.draw(batch, parentAlpha);
		}
		
		if(isAttack == false)
		{
			if(GameUtils.isIdle == false)
				stone.draw(batch, parentAlpha);
		}
		else
		{
			if(isMove())
			{
				// Traced: at +6 per frame the arm reaches 90 after 15 frames. At -4 per frame it
				// drops from 90 to 2 after 22 frames, and the 23rd frame ends at -2, which clears
				// isAttack.
				if(isArmUp)
				{
					armRotation += 6f;
					
					if(armRotation >= 90f)
					{
						isArmUp = false;
						idleTime = 0f;
					}
				}
				else
				{
					armRotation -= 4f;
					
					if(armRotation <= 0f)
					{
						isAttack = false;
					}
				}
				
				arm.setRotation(armRotation);
			}
		}
		
		/////////////  몬스터 공격 로직 처리  ////////////////////////////
		
		switch (stateActor)
		{
			case 'W':
				
				if(isMove())
				{
					wheelRotation += 4f;
					handle.setRotation(wheelRotation);
					wheel1.setRotation(wheelRotation);
					wheel2.setRotation(wheelRotation);
					
					setMoveType();
				}
				
				break;
				
			case 'I':
				
				if(isMove())
					idleTime += Gdx.graphics.getDeltaTime();
				
				// init sets idleTime to 1, so the first throw can come sooner than later ones.
				// Firing also needs animationTime above 0, which setMoveType zeroes on entering
				// 'I'.
				if(idleTime >= getAttackAutoCooldownTime())
				{
					if(animationTime > 0f)
					{
						idleTime = 0f;
						attackTime = 0f;
						
						isAttack = true;
						isArmUp = true;
						
						trebuchetStoneActor.init(this, getX() + 150f, getY() + 47f);
						
						// The stone is launched only when an effect stage exists; otherwise the
						// swing plays without a projectile.
						if(GameUtils.effectStage != null)
							GameUtils.effectStage.addActor(trebuchetStoneActor);
					}
				}
				
				break;
				
			case 'D':
				
				if(GameUtils.isPause == false)
				{
					// The fall speeds up as animationTime grows, and it freezes while the game is
					// paused.
					stone.setY(stone.getY() - animationTime * 2f);
					stone.setRotation(stone.getRotation() + 1f);
					arm.setY(arm.getY() - animationTime * 2f);
					arm.setRotation(arm.getRotation() + 0.7f);
				}
				
				if(animationTime >= 1f)
				{
					super.die(batch, parentAlpha);
					
					complete = true;
					
					remove();
				}
				break;
		}
		
		monsterStateDraw(batch, parentAlpha, getX() + getWidth() / 2f - 31f, getY() + getHeight() / 2f - 50f);
	}
	
	/**
	 * Steps left by getMoveSpeed(speed) while isMoveType holds; otherwise it switches to 'I' and
	 * zeroes animationTime for the attack check.
	 */
	public void setMoveType()
	{
		if(isMoveType())
		{
			setX(getX() - getMoveSpeed(speed));
		}
		else
		{
			stateActor = 'I';
			animationTime = 0f;
		}
	}
}
