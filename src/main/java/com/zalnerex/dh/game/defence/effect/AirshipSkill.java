/*
 * Drops a cannonball that turns into a ground explosion. While the actor is above
 * Assets.HEIGHT/2-80, draw shows the cannonball and moves it down 5.5 units per frame. Below that
 * height it plays a ten-frame explosion at that spot. On the first landed frame it plays a sound
 * and hits every attackable monster overlapping a 140x140 box. init must run before each use to
 * set the targets, power and position and to clear the flags that draw relies on.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class AirshipSkill extends EffectActor {
	private Sprite cannon = new Sprite(GameUtils.getAtlas("weapon").findRegion("cannonBall"));
	
	public AirshipSkill() {
		super();
		// This box is the explosion's hit area; once the ball has landed, draw moves it to 40
		// units below and left of the actor.
		rectEffect.set(0, 0, 140, 140);
		duration = 0.042f;

		TextureRegion[] textures = new TextureRegion[10];
		TextureAtlas atlas = Assets.manager.get("image/effect/ground_explosion.atlas" ,TextureAtlas.class);
		for(int i = 0; i < textures.length; i++)
			textures[i] = atlas.findRegion("ground_explosion", i+1);

		// At 0.042 s per frame, the ten frames last about 0.42 s (10 × 0.042) before extinct is
		// called.
		effect = new Animation<TextureRegion>(duration, textures);
	}

	public void init(Array<MonsterActor> monsterArray , float x, float y, long power) {
		this.monsterArray = monsterArray;
		effectTime = 0;
		attackTime = 0;
		this.power = power;
		complete = false;
		isAttack = false;
		this.isReadyAttack = false;

		this.setPosition(x, y);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Crossing this height counts as landing; until then the cannonball is drawn falling.
		if(this.getY() <= Assets.HEIGHT/2-80){
			attackTime += Gdx.graphics.getDeltaTime();

			rectEffect.setPosition(this.getX()-40, this.getY()-40);

			if(!effect.isAnimationFinished(attackTime)){
				if (!GameUtils.isIdle)
					batch.draw(effect.getKeyFrame(attackTime),
						rectEffect.x-90, rectEffect.y-30,
						300, 249);
			} else {
				extinct();
			}

			// This branch runs every frame until the animation ends, but isAttack makes the sound
			// and the damage happen only once per launch.
			if(!isAttack){
				SoundManager.getInstance().playSoundPoolPass("explosion3",1.5f);

				isAttack = true;

				for(int i = 0; i < monsterArray.size ; i++){
					MonsterActor monster = monsterArray.get(i);

					if(GameUtils.isAttack(monster) && rectEffect.overlaps(monster.getMonsterRect())){
						monsterCastleHit(monster, 'A', null);
					}
				}
			}
		} else{
			if (!GameUtils.isIdle) batch.draw(cannon, this.getX(), this.getY());
			// The fall uses a fixed 5.5 units per frame and is not scaled by delta time; it stops
			// while paused.
			if (!GameUtils.isPause) this.setY(this.getY() - 5.5f);
		}
	}
}
