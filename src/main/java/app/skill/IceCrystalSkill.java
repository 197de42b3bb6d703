/*
 * Grows a fan of three ice crystals that affect enemies inside a circular area. spawn must come
 * first, since it sets the damage values and the area size. Each relocate call then places a new
 * burst, which can happen any number of times. During a burst, every enemy that was a target at
 * the moment of relocation gets one overlap check. Boss-type enemies take direct ice damage plus a
 * slow, and other enemies get an ice status effect.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import game.hero.skill.Hero;
import util.Circle;
import util.Intersector;
import util2.ObjectList;

public class IceCrystalSkill extends SkillActor{
	
	ObjectList<Enemy2> hitList = new ObjectList<>();
	private Circle area = new Circle();
	int damage = 0;
	float power = 0;

	
	public IceCrystalSkill() {
		frameDuration = 0.055f;

		TextureRegion[] frames = new TextureRegion[17];
		TextureAtlas atlas = AssetLoader.assets.load("image/effect/ice.atlas",TextureAtlas.class);
		for(int i = 0; i< 17; i++){
			frames[i] = atlas.findRegion("crystal_grow_black_border",i+1);
			if(i == 0) setBounds(0,0,frames[i].getRegionWidth(),frames[i].getRegionHeight());
		}
		
		anim = new Animation<TextureRegion>(frameDuration, frames);
		setOrigin(Align.center);
	}
	public void spawn(Hero hero, ObjectList<Enemy2> enemies, int damage, float power) {
		super.start(hero, enemies, null);
		// Scales damage by tier percent: baseDamage 200 with tier 150 gives 300.
		baseDamage = (baseDamage * hero.tier / 100);
		this.damage = damage;
		this.power = power;
		areaSize = 240;
		speed = 15.5f;
	}

	public void relocate(float x, float y){
		stateTime = 0;

		// With areaSize 240, the circle has radius 120 and is centred 120 right of and 120 above
		// x,y.
		area.set(x+(areaSize/2),y+(areaSize/2),areaSize/2);

		hitList.clear();
		for(int i = 0; i< targets.size; i++){
			hitList.add(targets.get(i));
		}

		hit = false;
		// Clearing finished lets one instance be placed again after an earlier burst has ended.
		finished = false;
		setPosition(x,y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if(finished) return;
		if(!anim.isAnimationFinished(stateTime)) {
			// The three copies are offset sideways and tilted 30, 0 and -30 degrees to form a fan.
			if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime), getX() - 40, getY() + 25, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), 30f);
			if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime), getX() + 35, getY() + 25, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), 0);
			if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime), getX() + 105, getY() + 25, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), -30f);
			// each enemy is checked once per relocation, then dropped from the list
			for(int i = hitList.size; --i >= 0;){
				Enemy2 enemy = hitList.get(i);
				if(UiHelper.isTargetable(enemy)){
					if(Intersector.intersectCircleAndRectangle(area, enemy.getHitBox())) {
						if (enemy.monsterType == 'B') {
							int dmg = damage;
							if (caster.bonusDamage > 0) dmg += caster.bonusDamage;
							// With baseDamage 200, damage 50 and bonusDamage 10, dmg is 60, so 200
							// + 12000/100 gives 320; a critBonus of 50 raises a critical hit to
							// 480.
							long iceDmg = baseDamage + (dmg * baseDamage / 100L);
							boolean iceCrit = UiHelper.rollChance(critChance / 10f);
							if (iceCrit) iceDmg += (iceDmg * critBonus / 100L);
							enemy.applySlow(caster.getName(), iceDmg, iceCrit, power);
						} else {
							applyStatusEffect(enemy, 'I', power);
						}
					}
				}
				hitList.removeIndex(i);
			}
		}
		else finish();
	}
}
