/*
 * Drives a ranged hero that fires pooled TeslaSpreadTower bolts across the whole screen. Its range
 * is the design width, and draw simply targets the first targetable enemy in the list at its
 * hit-box centre. updateAttack calls onAttackEnd once at hitFrame 5. onAttackEnd turns the aim
 * into an angle, fires one bolt or, on burst turns, two bolts spread around that angle, and passes
 * the skill 1 bonus to each bolt.
 */
package game.skill;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.tower.TeslaSpreadTower;
import data.QueryResult;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util2.HeroDetailDialog;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class TeslaSpreadSkill extends Hero {
	/**
	 * Replaced by the skill 1 data2 value in loadEffects and forwarded to every bolt launched.
	 */
	private float bonus=0.5F;
	public TeslaSpreadSkill() {
		this.element = 'T';
		this.ranged = true;
	}

	@Override
	public void updateAttack(Batch ba, float dt) {

		if (!attackAnim.isFinished(stateTime)) {
			int currentFrame = attackAnim.frameAt(stateTime);

			if (currentFrame >= hitFrame && !attackFired) {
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
	}
	@Override
	public void loadStatsFromRecord(String idKey, QueryResult res) {
		super.loadStatsFromRecord(idKey,res);
	}

	@Override
	public void loadEffects() {
		super.loadEffects();
		hitFrame=5;
		HeroDetailDialog dd  = skillTable.get("skill1").get("level").get(skill1Id);
		int d = dd.getInt("data");
		float d2 = dd.getFloat("data2");
		ranking=d;
		bonus=d2;

		if(UiHelper.textValues.get("Tesla1Skill")==null) {
			Pools.register(TeslaSpreadTower.class, new ObjectPool<TeslaSpreadTower>(1, 5) {
				@Override
				protected TeslaSpreadTower newObject() {
					UiHelper.log("Tesla1Skill newObject");
					return new TeslaSpreadTower();
				}
			});
			UiHelper.textValues.put("Tesla1Skill", "Tesla1Skill");
		}
		this.range=AssetLoader.designWidth;

		if(!skill5Id.equals("0")){
			HeroDetailDialog dd2  = skillTable.get("skill5").get("level").get(skill5Id);
			int d5 = dd2.getInt("data");
			// A multiShot of 0 or less (no skill 5) keeps every attack to a single bolt.
			multiShot=d5;
		}
	}
	@Override
	public void draw(Batch ba, float dt) {
		super.draw(ba,dt);

		if (aiming && !attacking) {
			if (targets != null && targets.size > 0 && !UiHelper.isPause) {
				for (int i = 0; i < targets.size; i++) {
					Enemy2 tar = targets.get(i);
					if (UiHelper.isTargetable(tar)) {
						aiming = false;
						this.phase = 'A';
						this.stateTime = 0f;
						HitBox hit = tar.getHitBox();
						setDestination(hit.x+hit.width/2f, hit.y+hit.height/2f);
						return;
					}

				}
			}
		}

	}

	@Override
	public void onAttackEnd() {
		attackFired = true;
		int loop=1;
		// every (multiShot + 1)-th attack fires two spread shots
		if(multiShot>0) {
			// With multiShot 3, burstCount goes 0→1→2→3 over three attacks, and the fourth resets
			// it to 0 and fires two bolts.
			if( burstCount >= multiShot) {
				burstCount=0;
				loop=2;
			}else {
				burstCount++;
			}
		}

		{
			float cx = this.getX() + this.getWidth() / 2f;
			float cy = this.getY() + this.getHeight() / 2f;
			// The angle is measured from the hero's centre, not from the origin used by
			// setDestination.
			float aimDeg = MathUtil.atan2(destination.y - cy, destination.x - cx);
			
			for (int i = 0; i < loop; i++) {

				float deg = UiHelper.getSpreadOffset(loop, i, aimDeg, 0.047F);

				// Each bolt aims at a point one design width away along its angle, so it heads
				// past the target rather than stopping at it.
				float dx = cx + (AssetLoader.designWidth * MathUtil.cos(deg));
				float dy = cy + (AssetLoader.designWidth * MathUtil.sin(deg));
				// movePoint is reused for every bolt in the loop, overwritten before each launch.
				this.movePoint.set(dx, dy);
				
				TeslaSpreadTower b = Pools.obtain(TeslaSpreadTower.class);
				b.launch(this.getX() + this.getWidth() / 2f - 10, this.getY() + this.getHeight() - 35, this, targets, this.movePoint, bonus);
				if(UiHelper.mainGroup!=null) {
					UiHelper.mainGroup.addActor(b);
				}
				if (UiHelper.sceneActors != null) {
					UiHelper.sceneActors.add(b);
				}
			}
			
			
			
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
