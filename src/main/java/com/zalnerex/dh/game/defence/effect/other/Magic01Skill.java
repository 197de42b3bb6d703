/*
 * Casts an area spell whose variant is chosen by the hero's name: a lightning stun, an ice slow or
 * a poison splash. init builds the chosen variant's animations on first use, plays its sound, sets
 * a circular hit area and copies the monster list. draw plays the lead animation on effectTime
 * and, partway through, a follow-on animation on its own clock effectTime1, hitting every in-range
 * monster once. Each hit pass removes every monster from the copy, so no monster can be hit twice
 * by one cast.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Magic01Skill extends EffectActor {	
	public Magic01Skill () {
		// attackRange is used as the diameter of the hit circle, so 240 gives a radius of 120.
		attackRange = 240;
		setOrigin(Align.center);
	}
	
	Array<MonsterActor> monsters = new Array<MonsterActor>();
	private Circle circleRange = new Circle();
	public Animation<TextureRegion> effect1, effect2, effect3, effect3Sub;//1.스턴(잠깐 멈추게). 2.얼음(느리게). 3.독(지속뎀)
	float stunLimitTime = 2;
	float iceLimitTime = 2;
	float poisonLimitTime = 5;
	
	public void init(HeroActor magicScroll, Array<MonsterActor> monsters, float x, float y) {
		super.init(magicScroll, monsters, null);
		effectTime1 = 0;
		
		setPosition(x, y);
		
		if(magicScroll.getName().equals("magicScroll1")){
			magicId = 1;
			// Animations are built only if still null, so a reused instance keeps its frames
			// across init calls.
			if(effect == null){
				TextureRegion[] drawFrames = new TextureRegion[10];
				TextureAtlas atlas = Assets.manager.get("image/effect/magic/magic01Skill.atlas", TextureAtlas.class);
				for (int i = 0; i < drawFrames.length; ++i)
					drawFrames[i] = atlas.findRegion("electric_explode", i + 1);
				effect = new Animation<TextureRegion>(0.055f, drawFrames);

				TextureRegion[] drawFrames2 = new TextureRegion[10];
				for (int i = 0; i < drawFrames2.length; ++i)
					drawFrames2[i] = atlas.findRegion("bolt_stike", i + 1);
				effect1 = new Animation<TextureRegion>(0.055f, drawFrames2);
			}
			SoundManager.getInstance().playMasterSkillSound("magic2");
		}else if(magicScroll.getName().equals("magicScroll2")){
			magicId = 2;
			if(effect2 == null){
				TextureRegion[] drawFrames = new TextureRegion[16];
				TextureAtlas atlas = Assets.manager.get("image/effect/magic/magic01Skill.atlas", TextureAtlas.class);
				for (int i = 0; i < drawFrames.length; ++i) {
					// Region names are zero-padded to two digits: "01" to "09", then "10" to "16".
					if(i < 9)
						drawFrames[i] = atlas.findRegion("0" + (i + 1));
					else
						drawFrames[i] = atlas.findRegion("" + (i + 1));
				}
				effect2 = new Animation<TextureRegion>(0.058f, drawFrames);
			}
			SoundManager.getInstance().playMasterSkillSound("iceSkill");
		}else if(magicScroll.getName().equals("magicScroll3")){
			magicId = 3;
			if(effect3 == null){
				TextureRegion[] drawFrames = new TextureRegion[8];
				TextureAtlas atlas = Assets.manager.get("image/effect/magic/magic01Skill.atlas", TextureAtlas.class);
				int idx = 0;
				// i runs 11 to 18, so toxic_drop frames 12 to 19 are loaded into slots 0 to 7.
				for (int i = 11; i < 19; ++i) {
					drawFrames[idx++] = atlas.findRegion("toxic_drop", i + 1);
				}
				effect3 = new Animation<TextureRegion>(0.07f, drawFrames);
				
				TextureRegion[] drawFrames2 = new TextureRegion[9];
				for (int i = 0; i < drawFrames2.length; ++i)
					drawFrames2[i] = atlas.findRegion("poison_splash", i + 1);
				effect3Sub = new Animation<TextureRegion>(0.055f, drawFrames2);
			}
			SoundManager.getInstance().playMasterSkillSound("launch8");
		}
		
		// Centre (x+120, y+120) with radius 120 is the circle inscribed in a 240-square whose
		// lower-left corner is at (x, y).
		circleRange.set(x+attackRange/2, y+attackRange/2, attackRange/2);
		
		// Copying the list lets the hit passes remove entries without changing the caller's list.
		if(this.monsters.size > 0) this.monsters.clear();
		for (int i = 0; i < monsters.size; i++)
			this.monsters.add(monsters.get(i));
	}
	
	/**
	 * Stays at its previous value when the hero name matches none of the three scrolls.
	 */
	int magicId = 1;

	String tmpName = "";
	/**
	 * Clock for the follow-on animation; reset in init and advanced only while the game is not
	 * paused.
	 */
	float effectTime1 = 0;
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
	    super.draw(batch, parentAlpha);
	    
	    if(complete) return;
	    
	    if(magicId == 1){		    	    	
	    	// The lightning bolt is drawn stretched to 139x720 above the cast point.
	    	if (!effect1.isAnimationFinished(effectTime))
	            batch.draw(effect1.getKeyFrame(effectTime, true), getX() + 55, getY() + 70, 139, 720);	    	
	    	
			// At frame index 4 (4 × 0.055 = 0.22 s into the bolt) the explosion starts on its own
			// clock.
			int idx = effect1.getKeyFrameIndex(effectTime);
			if(idx >= 4){
				
				if(!GameUtils.isPause)
					effectTime1 += deltaTime;
				
				if (!effect.isAnimationFinished(effectTime1)) {
					batch.draw(effect.getKeyFrame(effectTime1), getX() - 5, getY() - 5);
					
					// isAttack limits the stun to one pass; walking the list backwards keeps
					// removeIndex from shifting entries not yet visited.
					if(!isAttack){
						isAttack = true;
						for (int i = monsters.size; --i >= 0;) {
							MonsterActor monster = monsters.get(i);

							if(GameUtils.isAttack(monster)){
								if (Intersector.overlaps(circleRange, monster.getMonsterRect())) {
									monsterHitEtc(monster, 'S', stunLimitTime);
								}
							}
							// Every monster is removed whether hit or not, so the copy is empty
							// after the pass.
							monsters.removeIndex(i);
						}
					}
					
				} else {
					// The spell ends when the explosion, not the bolt, finishes.
					extinct();
		        }
			}

	    }else if(magicId == 2){		    	    	
	        if (!effect2.isAnimationFinished(effectTime)) {
	            batch.draw(effect2.getKeyFrame(effectTime), getX() - 30, getY() + 50, 400, 200);
	            // A negative width mirrors the frame horizontally; starting at x+270 with width
	            // -400, it covers x-130 to x+270, facing the first copy.
	            batch.draw(effect2.getKeyFrame(effectTime), getX() - 130 + 400, getY() + 50, -400, 200);
	            
				// Ice hits on the first drawn frame; there is no isAttack guard, but the pass
				// empties the list, so later frames find no monsters.
				for (int i = monsters.size; --i >= 0;) {
					MonsterActor monster = monsters.get(i);
					
					if(GameUtils.isAttack(monster)){
						if (Intersector.overlaps(circleRange, monster.getMonsterRect())) {
							monsterHitEtc(monster, 'I', iceLimitTime);
						}
					}
					monsters.removeIndex(i);
				}
	        } else {
				extinct();
	        }
	    }else if(magicId == 3){		    	    	
	        if (!effect3Sub.isAnimationFinished(effectTime)) {
	            batch.draw(effect3Sub.getKeyFrame(effectTime), getX() - 5, getY() + 5, 250, 238);
	        }
			int idx = effect3Sub.getKeyFrameIndex(effectTime);
			// At splash frame index 2 (0.11 s) the poison pass runs once.
			if(idx >= 2) {
				
				if(!isAttack){
					isAttack = true;
					for (int i = monsters.size; --i >= 0;) {
						MonsterActor monster = monsters.get(i);

						if(GameUtils.isAttack(monster)){
							if (Intersector.overlaps(circleRange, monster.getMonsterRect())) {
								
								long totalPower = power;
								// critical is divided by 10 to get the chance; on a critical,
								// power 1000 with criticalPower 50 gives 1000 + 1000 × 50 / 100 =
								// 1500, and the base power is passed alongside.
								boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
								if(isCritical){//크리티컬.
									totalPower += totalPower * criticalPower / 100;
								}
								
								monster.poisonHit(heroActor.getName(), totalPower, power, isCritical, poisonLimitTime);
							}
						}	
						monsters.removeIndex(i);
					}
				}
			}
			// From splash frame index 5 (0.275 s) the toxic drop plays on effectTime1, and the
			// spell ends when it finishes.
			if(idx >= 5){
				
				if(!GameUtils.isPause)
					effectTime1 += deltaTime;
				
				if (!effect3.isAnimationFinished(effectTime1)) {
					batch.draw(effect3.getKeyFrame(effectTime1), getX() + 30, getY() - 5);
				} else {
					extinct();
				}
			}
			
	    }
    
	}
}
