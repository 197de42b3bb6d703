/*
 * Moves an arrow from a hero toward a target point. init places it near the hero's centre, turns
 * the sprite and the hit polygon toward the target, and scales power by the hero's skill data.
 * Each frame, draw moves the arrow along the stored angle and hands the new position to
 * checkExtinct. It then hits the first attackable monster whose shape meets the polygon and ends
 * the arrow. With isSecond set, the arrow stays hidden and still for about 0.09 s first, so a
 * follow-up shot trails the first.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ArcherArrowEffect extends EffectActor {
	public Sprite arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("archer1"));
	boolean isMasterSkill = false;
	boolean isSecond = false;
	float secondTime = 0;

	public ArcherArrowEffect() {
		super();
		this.setOrigin(Align.left);
		this.setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());

		// The collision polygon leaves out the last 40 units of the sprite's width, so it is
		// shorter than the drawn arrow.
		polygon = new Polygon(new float[]{0 , 0, this.getWidth() -40, 0, this.getWidth() -40, this.getHeight(), 0, this.getHeight()});

	}
	/**
	 * Power comes from super.init and is scaled once. If isSkill1 and isMasterSkill are both true,
	 * skill1 wins. Example: power 200 with skill1Data 150 gives 300. Master-skill arrows also fly
	 * 1 unit slower.
	 */
	public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 vector , boolean isSkill1, boolean isMasterSkill ,boolean isSecond) {
		super.init(heroActor, monsterArray, vector);
		this.secondTime = 0;
		this.isSecond = isSecond;
		this.speed = this.heroActor.speed;
		if(isSkill1){
			this.power = this.power * heroActor.skill1Data / 100L;
		} else if(isMasterSkill) {
			this.power = this.power * heroActor.skill2Data / 100L;
			this.speed =this.heroActor.speed-1f;
		}

		this.isMasterSkill = isMasterSkill;
		this.duration = 0.3f;
		this.moveDuration = 0.5f;

		this.setPosition( heroActor.getX() + heroActor.getWidth()/2 + 7 , heroActor.getY() + heroActor.getHeight()/2 - 18 );

		float centerX = this.getX() + this.getOriginX();
		float centerY = this.getY() + this.getOriginY();
		// pos.angle() returns degrees from 0 to 360, and subtracting 360 gives the same heading. A
		// target straight above gives 90, so the rotation is -270.
		pos.set(vector.x - centerX , vector.y - centerY );

		float angle = pos.angle();

		setRotation(angle- 360 );
		polygon.setRotation(angle - 360 );

		// Movement uses this radian angle, measured from the actor's corner rather than from the
		// rotation origin.
		this.angle = MathUtils.atan2(vector.y - this.getY(), vector.x - this.getX());

	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(isSecond){
			secondTime += Gdx.graphics.getDeltaTime();
			// secondTime keeps growing even while the game is paused, and nothing is drawn until
			// the delay ends.
			if(secondTime >= 0.09f) {
				isSecond = false;
			}
		} else {
			super.draw(batch, parentAlpha);

			if(!complete){
				if (!GameUtils.isIdle) batch.draw(arrow, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(),
						this.getScaleX(), this.getScaleY(), this.getRotation());
				// While paused, the arrow is still drawn but is not moved and does not check for
				// hits.
				if (GameUtils.isPause) return;
				float dx = this.getX();
				float dy = this.getY();

				dx += MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
				dy += MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

				this.setPosition(dx,dy);
				polygon.setPosition(dx, dy);

				checkExtinct(dx, dy);

				if(monsterArray != null){
					for(int i = 0; i < monsterArray.size ; i++){
						MonsterActor monster = monsterArray.get(i);

						if(!GameUtils.isAttack(monster)) continue;

						if(monster.isPolygonMonster(polygon)){
							monsterHit(monster);

							extinct();
							// Breaking after the first hit means one arrow damages at most one
							// monster.
							break;
						}
					}
				}
			}
		}
	}

}
