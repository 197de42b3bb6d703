/*
 * Drives a ranged hero that fires pooled FireTower flames at the first targetable enemy inside its
 * aim circle. loadEffects must run before initHero, because loadEffects creates the aim circle and
 * initHero positions it using the final range. draw picks the target, offsets the aim point and
 * enters attack phase. updateAttack calls onAttackEnd once when frame 6 is reached, and
 * onAttackEnd launches the flame from near the top of the hero toward the stored destination.
 */
package game.skill;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.core.UiHelper;
import app.monster.Enemy2;
import app.tower.FireTower;
import data.QueryResult;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.Circle;
import util.HitBox;
import util.Intersector;
import util2.HeroDetailDialog;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class TeslaChainSkill extends Hero {
	/**
	 * Stays null until loadEffects; initHero dereferences it, so calling initHero first would
	 * throw.
	 */
	public Circle aimVector=null;
	
	public TeslaChainSkill() {
		this.element = 'T';
		this.ranged = true;
	}

	@Override
	public void updateAttack(Batch ba, float dt) {

		if (!attackAnim.isFinished(stateTime)) {
			int currentFrame = attackAnim.frameAt(stateTime);

			if (currentFrame >= 6 && !attackFired) {
				onAttackEnd();
			}

		} else {
			attackFired = false;
			resetToIdle();

		}
	}

	@Override
	public void initHero(float x, float y, String name, ObjectList<Enemy2> monster) {
		this.targets=monster;
		this.ranged=true;;
		loadIdleAnimation(x, y,name);
		this.phase='I';
		aimVector.set(this.getX() + this.getWidth()/2f, this.getY() + this.getHeight()/2f, this.range);

	}
	@Override
	public void loadStatsFromRecord(String idKey, QueryResult res) {
		super.loadStatsFromRecord(idKey,res);
	}
	
	@Override
	public void loadEffects() {
		super.loadEffects();
		// The textValues marker makes the pool register only the first time, so later heroes of
		// this kind reuse the same pool.
		if(UiHelper.textValues.get("Tesla0Skill")==null) {
			Pools.register(FireTower.class, new ObjectPool<FireTower>(3, 8) {
				@Override
				protected FireTower newObject() {
					UiHelper.log("Tesla0Skill newObject");
					return new FireTower();
				}
			});
			UiHelper.textValues.put("Tesla0Skill", "Tesla0Skill");
		}
		if(!skill4Id.equals("0")){
			HeroDetailDialog dd  = skillTable.get("skill4").get("level").get(skill4Id);
			int d = dd.getInt("data");
			// Skill 4 extends the reach, e.g. range 500 with data 80 becomes 580; this happens
			// before initHero sizes the aim circle.
			this.range+=d;
		}
		aimVector=new Circle();
	}
	
	@Override
	public void draw(Batch ba, float dt) {
		super.draw(ba,dt);

		if (aiming && !attacking) {
			if (targets != null && targets.size > 0 && !UiHelper.isPause) {
				onSeek();
				for (int i = 0; i < targets.size; i++) {
					Enemy2 tar = targets.get(i);
					if (UiHelper.isTargetable(tar)) {
						if (Intersector.overlaps(aimVector, tar.getHitBox())) {
							aiming = false;
							this.phase = 'A';
							this.stateTime = 0f;
							HitBox hit = tar.getHitBox();
							// Aims 25 units left and below the hit-box centre, e.g. x 300 with
							// width 50 gives 300.
							float dx = hit.x+hit.width/2f-25f;

							// Non-'B' enemies past the line at x 250 or more get a further 100
							// pulled back, so the example above becomes 200.
							if(tar.isPastLine()&&tar.rank!='B'&&tar.getX()>=250) {
								dx-=100;
							}

							if(tar.getName().startsWith("goblin")) {
								dx+=10;
								setDestination(dx , hit.y+hit.height/2f-25f);
							}else {
								setDestination(dx , hit.y+hit.height/2f-25f);
							}
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public void onAttackEnd() {
		attackFired = true;
		// The relative offset left by setDestination is replaced with the absolute destination for
		// the flame.
		movePoint.set(destination.x, destination.y);
		FireTower b = Pools.obtain(FireTower.class);
		b.shootFlame(getX() + getWidth() / 2f - 20, getY() + getHeight() - 33, this, targets, movePoint);

		if(UiHelper.mainGroup!=null) {
			UiHelper.mainGroup.addActor(b);
		}
		if (UiHelper.sceneActors != null) {
			UiHelper.sceneActors.add(b);
		}
		
		SoundManager.getInstance().playSoundNow("launch1");
	}

	@Override
	public void setDestination(float x, float y) {
		super.setDestination(x, y);
		float hx = getX() + getOriginX();
		float hy = getY() + getOriginY();
		movePoint.set(destination.x - hx, destination.y - hy);
	}

}
