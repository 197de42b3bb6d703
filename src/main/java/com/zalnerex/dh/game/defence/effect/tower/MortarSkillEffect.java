/*
 * Animates a mortar shell that flies along a quadratic Bezier arc from the launch point to a
 * target, then plays a ground-explosion animation where it lands. init sets the arc, the blast
 * rectangle and the sprite rotation. draw then does both the flight and the impact each frame:
 * while the landing test fails it draws the shell and samples the curve at the inherited
 * effectTime, and once it passes it advances its own explosion clock, damages overlapping monsters
 * once and plays a sound. Pausing freezes both the flight and the explosion clock.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MortarSkillEffect extends EffectActor{
	/**
	 * Reused as the output vector for bezier.valueAt, so it holds the latest point on the arc
	 * without allocating each frame.
	 */
	Vector2 end = new Vector2();
	private Bezier<Vector2> bezier;
	
	/**
	 * Seconds since landing, kept apart from effectTime so the explosion animation starts at frame
	 * one however long the flight took.
	 */
	float explosionEffectTime;
	
	Vector2 point1 = new Vector2();
	Vector2 point2 = new Vector2();
	Vector2 point3 = new Vector2();
	
    /**
     * Monsters already damaged by this shell, so a monster is hit at most once; init clears it for
     * each reuse.
     */
    Array<MonsterActor> monsters = new Array<MonsterActor>();
    int skill2Data   = 100;
    int skill2DataAdd = 0;
	public Sprite mortar;
	
	public MortarSkillEffect() {
		mortar = new Sprite(GameUtils.getAtlas("weapon").findRegion("mortar"));
		setBounds(0, 0, mortar.getRegionWidth(), mortar.getRegionHeight());
		setOrigin(Align.center);
		
		bezier = new Bezier<Vector2>();
		
		duration = 0.045f;
		// Ten frames named ground_explosion 1 to 10, each shown for duration 0.045 s, so the blast
		// lasts about 0.45 s.
		TextureRegion[] texRegArray = new TextureRegion[10];
		TextureAtlas li = Assets.manager.get("image/effect/ground_explosion.atlas", TextureAtlas.class);
        int index = 0;
        for(int i = 0; i < texRegArray.length; i++) {
        	texRegArray[index++] = li.findRegion("ground_explosion", i + 1);
        }
        effect = new Animation<TextureRegion>(duration, texRegArray);
	}
	
	
	public void init(float x, float y, HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 targetPos,int skill2Data, int skill2DataAdd) {
		super.init(heroActor, monsterArray, targetPos);
		this.skill2Data = skill2Data;
		this.skill2DataAdd = skill2DataAdd;
		isAttack = false;
		if (y > Assets.HEIGHT / 2) {
			setPosition(x, y - 12);
		} else {
			setPosition(x, y + 20);
		}
		speed = heroActor.speed;
		// The blast area is wider than it is tall by skill2DataAdd: for example 100 and 20 give a
		// 120 by 100 rectangle.
		rectEffect.setSize(skill2Data + skill2DataAdd, skill2Data);
		monsters.clear();
		setPosition(x, y);

		final float cx = getX() + getOriginX();
        final float cy = getY() + getOriginY();
        pos.set(targetPos.x - cx, targetPos.y - cy);
        // pos.angle() is in degrees from 0 to 360, so subtracting 360 gives the same facing as a
        // value from -360 to 0.
        float angle = pos.angle() - 360.0f;
        setRotation(angle);
        explosionEffectTime = 0.0f;
        
        // control point of the arc, raised higher when firing from the upper half
        float cp = (targetPos.x + getX())/2f;
        float cpy = 0.0f;
        // Example: firing from the upper half at a target with y 200 puts the control point at
        // 650, at y 400 it goes to 700, and from the lower half a target at y 200 gives 450.
        if (y > Assets.HEIGHT / 2) {
        	if (targetPos.y < 300) {
        		cpy = targetPos.y + 450;
        	} else {
        		cpy = targetPos.y + 300;
        	}
        } else {
        	cpy = targetPos.y + 250;
        }
        point1.set(getX(), getY());
		point2.set(cp, cpy);
		point3.set(targetPos.x, targetPos.y);
		bezier.set(new Vector2[]{point1, point2, point3});
	}
	
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	
		if (!complete) {
			// Landing is detected once the shell has reached or passed the target's x and is at or
			// below its y.
			if (getX() >= point3.x && getY() <= point3.y) {
				if (!GameUtils.isPause) explosionEffectTime += Gdx.graphics.getDeltaTime();
				float rx = 0, ry =0, drawX = 0;
				// Example with skill2Data 100 (integer halved to 50): skill2DataAdd 20 draws at x
				// - 50 - 10 = x - 60, and 0 draws at x - 50 - 30 = x - 80.
				if (skill2DataAdd > 0) {
					rx = getX() - 25;
					ry = getY() + 10;
					drawX = getX() - skill2Data/2 - (30 - skill2DataAdd);
				} else {
					rx = getX() - 25;
					ry = getY() + 10;
					drawX = getX() - skill2Data/2 - 30;
				}
				if (!effect.isAnimationFinished(explosionEffectTime)) {
					if (!GameUtils.isIdle) {
						batch.draw(effect.getKeyFrame(explosionEffectTime), drawX, getY());
					}
					
				} else {
					extinct();
				}
				
				// isAttack guards this block, so damage and the sound happen on the first landed
				// frame only, while the animation keeps playing.
				if (!isAttack) {
					isAttack = true;
					rectEffect.setPosition(rx, ry);
					MonsterActor ma;
					for (int i = 0; i < monsterArray.size; i++) {
						ma = monsterArray.get(i);
						if (GameUtils.isAttack(ma)) {
							if (rectEffect.overlaps(ma.getMonsterRect())) {
								if (!monsters.contains(ma, true)) {
									monsters.add(ma);
									monsterHit(ma);
								}
			            	}
						}
		            }
					
					SoundManager.getInstance().playSoundPoolPass("explosion2");
				}
			} else {
				// The region is drawn 37 right and 10 up, and the origin is shifted back by the
				// same amounts so rotation still pivots around the actor's own origin.
				if (!GameUtils.isIdle) batch.draw(mortar, getX() + 37, getY() + 10, getOriginX() - 37, getOriginY() - 10, 
	                     getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
				
				if (GameUtils.isPause) return;	
				// The inherited effectTime is the curve parameter, so how fast the shell travels
				// depends on how EffectActor advances it.
				end = bezier.valueAt(end, effectTime);
				setPosition(end.x, end.y);
				checkExtinct(getX(), getY());
			}
			
		}
	}
	
	/**
	 * Only clears complete; isAttack, the monster list and the clocks are reset by init instead.
	 */
	public void reset() {
		complete = false;
	}
	public boolean isComplete() {
		return complete;
	}

}
