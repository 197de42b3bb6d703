/*
 * Runs a delayed laser strike. init takes a snapshot of the current monsters, places a 100x100 hit
 * box offset from the drop point, and sets a start delay of 0.15 s per earlier strike in the
 * chain. draw waits out that delay and then plays the 23-frame animation. At frame 9 it hits each
 * attackable monster in the snapshot that overlaps the box and shakes the screen once. When the
 * animation ends, it marks itself complete and removes itself from the stage; reset and isComplete
 * expose that flag.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class AxeKnightMasterSkill extends EffectActor {

	/**
	 * These targets are copied in init and emptied when the strike lands, so each monster can be
	 * hit at most once per strike.
	 */
	Array monsters = new Array<MonsterActor>();
	float effectTime2 = 0;
	float activeTime = 0;
	int masterSkillCnt = 0;

	public AxeKnightMasterSkill(){
		super();
		duration = 0.055f;

		TextureRegion[] textures = new TextureRegion[23];
		TextureAtlas atlas = Assets.manager.get("image/hero/axeKnight/axeKnight.atlas" ,TextureAtlas.class);
		for(int i = 0; i < textures.length; i++){
			textures[i] = atlas.findRegion("lazer", i);
			if(i == 0) {
				this.setBounds(0, 0, 224, 725);
			}
		}

		effect = new Animation<TextureRegion>(duration, textures);

		rectEffect.set(0, 0, 100, 100);
		// The sound plays in the constructor, so it plays once per new instance, not on each init.
		SoundManager.getInstance().playMasterSkillSound("explosion4",2);
	}

	public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, float x , float y, int masterCnt, int bossPer, float critical) {
		super.init(heroActor , monsterArray, null);

		this.masterSkillCnt = masterCnt;
		// Example: power 100 with skill2Data 250 gives 250; integer division drops any remainder.
		this.power = heroActor.skill2Data*power/100;
		if(bossPer>0) this.bossPowerPer += bossPer;
		if(critical>0) this.critical +=critical;

		this.setPosition(x,y);

		rectEffect.setPosition(this.getX()+70,
				this.getY()+40);

		this.monsters.clear();
		for(int i = 0; i < monsterArray.size ;i++) this.monsters.add(monsterArray.get(i));

		effectTime2 = 0;
		activeTime = 0;
		// The strike index sets the delay: a third strike (masterCnt 2) waits 0.3 s.
		if(masterSkillCnt>0)
			activeTime = masterSkillCnt * 0.15f;
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if(!complete){
			if (!GameUtils.isPause) effectTime2 += Gdx.graphics.getDeltaTime();

			if(effectTime2 <= activeTime){
				// Keeping effectTime at 0 holds the animation on its first frame until the delay
				// has passed.
				effectTime=0;
			} else{
				if (!GameUtils.isIdle)
					batch.draw(effect.getKeyFrame(effectTime),
						this.getX(), this.getY()+30,
						this.getWidth(), this.getHeight());

				// Frame index 9 at 0.055 s per frame falls about 0.5 s (9 × 0.055) into the
				// animation.
				if(effect.getKeyFrameIndex(effectTime) >= 9
						&& !isAttack){
					isAttack=true;

					// The loop runs backward because entries are removed by index inside it; every
					// entry is removed, whether it was hit or not.
					for(int i = monsters.size-1 ; i >= 0; i--){
						MonsterActor monster = (MonsterActor)monsters.get(i);
						if(GameUtils.isAttack(monster) && rectEffect.overlaps(monster.getMonsterRect())){
							monsterHit(monster);
						}
						monsters.removeIndex(i);
					}
					ShakeScreen.getInstance().init(9, 300, false);
				}

				if(effect.isAnimationFinished(effectTime)){
					complete = true;
					this.remove();

				}
			}
		}
	}

	@Override
	public void reset() {
		complete = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}
}
