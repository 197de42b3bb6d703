/*
 * Throws a spinning axe, or a spinning shield for the master skill, from the hero toward a point.
 * init picks the power, hit box, speed and start position for the mode, and draw spins and moves
 * the projectile each frame and resolves hits. The axe flies until its first hit, then turns
 * toward another attackable monster it has not hit, slows by 2, and ends on its next hit. The
 * shield passes through monsters and damages each one once. Its first three hits each spawn an
 * AxeKnightMasterSkill strike, each delayed 0.15 s more than the one before. The monsters list
 * records what has been hit and is cleared on every init.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class AxeKnightSkill extends EffectActor {

	float rotation = 0f;
	public Sprite sprite = new Sprite(GameUtils.getAtlas("weapon").findRegion("axe"));
	public Sprite shield = new Sprite(GameUtils.getAtlas("weapon").findRegion("shield"));
	/**
	 * These are the monsters already hit on this flight. Both modes use the list to skip repeat
	 * hits, and targetRefresh uses it to pick a new target.
	 */
	Array monsters = new Array<MonsterActor>();
	private boolean isControl=false;
	private boolean isMasterSkill = false;

	int masterSkillCnt = 0;
	int skill2Data2 = 0;
	int skill3Data = 0;
	float skill3Data2 = 0;

	public AxeKnightSkill() {
		super();
		this.duration = 0.3f;
		this.setBounds(0, 0, sprite.getRegionWidth(), sprite.getRegionHeight());
		rectEffect.set(0, 0, this.getWidth()-30, this.getHeight()-30);
		this.setOrigin(Align.center);
	}
	public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 vector ,boolean isSkill1, boolean isMasterSkill,
					 int skill2Data2 , int skill3Data, float skill3Data2) {
		super.init(heroActor, monsterArray, vector);

		this.skill2Data2 = skill2Data2;
		this.skill3Data = skill3Data;
		this.skill3Data2 = skill3Data2;
		this.isMasterSkill = isMasterSkill;
		masterSkillCnt = 0;

		// skill3Data2 raises critical chance in both modes and is also passed on to the spawned
		// strikes.
		if(skill3Data2> 0) this.critical += skill3Data2;

		if(this.isMasterSkill){
			// Master mode: power scales by skill2Data, skill2Data2 is added to the boss damage
			// percent, the hit box shrinks to 60x60, and speed is one lower.
			this.power = this.power * heroActor.skill2Data / 100L;
			if(this.skill2Data2 > 0) this.bossPowerPer += this.skill2Data2;
			rectEffect.set(0, 0, 60, 60);

			speed = heroActor.speed-1;

			this.setPosition(heroActor.getX() + heroActor.getWidth()/2,heroActor.getY() + heroActor.getHeight()/2-50 );
		} else{
			if(isSkill1){
				this.power = this.power * heroActor.skill1Data / 100L;
			} else{
				// A plain throw adds skill3Data percent: power 200 with skill3Data 25 gives 250.
				this.power += this.power*this.skill3Data/100;
			}
			rectEffect.set(0, 0, this.getWidth()-30, this.getHeight()-30);

			speed = heroActor.speed;

			this.setPosition(heroActor.getX() + heroActor.getWidth()/2,heroActor.getY() + heroActor.getHeight()/2-40 );
		}


		float centerX = this.getX() + this.getOriginX();
		float centerY = this.getY() + this.getOriginY();
		pos.set(vector.x - centerX , vector.y - centerY );

		// pos.angle() is in degrees from 0 to 360, and subtracting 360 keeps the same heading. A
		// target to the right gives 0, so the rotation is -360.
		rotation = pos.angle() - 360;

		this.setRotation(rotation);

		// This radian angle drives movement, and targetRefresh replaces it after the first hit.
		angle = MathUtils.atan2(vector.y - this.getY(), vector.x - this.getX());

		isControl = false;
		monsters.clear();
	}

	/**
	 * Points the axe at the centre of the first attackable monster, in list order, that has not
	 * been hit yet. Half the time it first shuffles the shared monsterArray, which changes that
	 * array's order for every other user, so the bounce target varies. If no monster qualifies,
	 * the angle is left unchanged and the axe keeps its heading.
	 */
	public void targetRefresh(){
		if(monsterArray != null){
			if(MathUtils.randomBoolean()) monsterArray.shuffle();
			for(int i = 0; i < monsterArray.size ; i++) {
				MonsterActor monster = monsterArray.get(i);
				if(!GameUtils.isAttack(monster)) continue;

				Rectangle monsterRect = monster.getMonsterRect();
				if(!monsters.contains(monster, true)){
					pos.set(monsterRect.getX() + monsterRect.getWidth()/2 ,
							monsterRect.getY() + monsterRect.getHeight()/2);

					// The angle is measured from the actor's left edge and vertical middle.
					this.angle = MathUtils.atan2(pos.y - (this.getY() + this.getHeight()/2), pos.x - this.getX());

					break;
				}
			}
		}
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if(!complete){
			if(this.isMasterSkill){ // 쉴드..
				if (!GameUtils.isIdle)
					batch.draw(shield, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(),
						this.getScaleX(), this.getScaleY(), this.getRotation());
			} else {
				if (!GameUtils.isIdle)
					batch.draw(sprite, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(),
						this.getScaleX(), this.getScaleY(), this.getRotation());
			}

			// While paused, the projectile is still drawn but is not spun, moved or checked for
			// hits.
			if (GameUtils.isPause) return;

			if(this.isMasterSkill){
				shield.setRotation(rotation);
				this.setRotation(shield.getRotation());
				// Each frame the shield turns 20 degrees and the axe 15, both toward lower
				// rotation values.
				rotation-=20;
			} else {
				sprite.setRotation(rotation);
				this.setRotation(sprite.getRotation());
				rotation-=15;
			}

			float dx = this.getX();
			float dy = this.getY();

			dx += MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
			dy += MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

			this.setPosition(dx,dy);
			if(this.isMasterSkill){
				// The hit box follows the actor each frame, raised 10 units, and for the axe also
				// shifted 10 units right.
				rectEffect.setPosition(this.getX(),
						this.getY()+10);
			} else{
				rectEffect.setPosition(this.getX()+10,
						this.getY()+10);
			}

			checkExtinct(dx, dy);

			if(this.isMasterSkill){
				if(monsterArray != null){
					for(int i = 0; i < monsterArray.size ; i++){
						MonsterActor monster = monsterArray.get(i);

						if(!GameUtils.isAttack(monster)) continue;
						// The hit list stops the shield from hitting a monster again on each frame
						// it stays over it.
						if(rectEffect.overlaps(monster.getMonsterRect()) && !monsters.contains(monster, true)){
							monsters.add(monster);
							monsterHitEtc(monster, 'S', 2);

							// masterSkillCnt goes up on every hit, even after the limit, so only
							// hits 0, 1 and 2 spawn strikes, and that count becomes each strike's
							// delay index.
							if(masterSkillCnt <= 2){
								AxeKnightMasterSkill masterSkill = Pools.obtain(AxeKnightMasterSkill.class);
								Rectangle monsterRect = monster.getMonsterRect();

								masterSkill.init(this.heroActor, monsterArray,
										monsterRect.x + monsterRect.getWidth()-150,
										monsterRect.y -50,
										this.masterSkillCnt,
										skill2Data2,
										skill3Data2);

								// Each strike is added to the effect stage and to poolArray only
								// when they exist; the strike removes itself from the stage when
								// its animation ends.
								if(GameUtils.effectStage != null) GameUtils.effectStage.addActor(masterSkill);
								if(GameUtils.poolArray != null) GameUtils.poolArray.add(masterSkill);
							}

							masterSkillCnt++;
						}
					}
				}
			} else{
				if(monsterArray != null){
					for(int i = 0; i < monsterArray.size ; i++){
						MonsterActor monster = monsterArray.get(i);

						if(!GameUtils.isAttack(monster)) continue;

						// isControl is false on the first leg of the flight and true after the
						// bounce.
						if(this.isControl){
							// After the bounce, only a monster not already hit can end the flight,
							// so the first target cannot be hit twice.
							if(rectEffect.overlaps(monster.getMonsterRect()) && !monsters.contains(monster, true)){
								monsterHit(monster);

								extinct();
								break;
							}
						} else{
							if(rectEffect.overlaps(monster.getMonsterRect())){
								this.isControl=true;
								effectTime = 0;
								monsters.add(monster);
								this.targetRefresh();
								// The second leg is slower: with a hero speed of 8, it flies at 6.
								speed -= 2;
								monsterHit(monster);
								break;
							}
						}
					}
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
