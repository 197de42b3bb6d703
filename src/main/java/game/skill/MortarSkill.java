/*
 * Drives a ranged hero that lobs pooled MortarTower shells at enemies. While aiming, draw scans
 * the shared enemy list and locks onto the first live enemy outside the aim circle. It stores an
 * adjusted hit-box point through setDestination and switches phase to 'A'. updateAttack then waits
 * for animation frame 6 and calls onAttackEnd once, which launches a shell from the hero's centre
 * toward that point and adds it to the scene. loadEffects fixes tier and range and reads level2
 * before any shot uses them.
 */
package game.skill;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.tower.MortarTower;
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

public class MortarSkill extends Hero {
	/**
	 * Centred on the hero with radius range, set in initHero; enemies whose hit box overlaps it
	 * are passed over, so it works as a minimum firing distance.
	 */
	public Circle aimVector = new Circle();
	public int  level2=0;

	public MortarSkill() {
		this.element = 'T';
		this.ranged = true;
	}

	@Override
	public void updateAttack(Batch ba, float dt) {

		if (!attackAnim.isFinished(stateTime)) {
			int currentFrame = attackAnim.frameAt(stateTime);

			// attackFired limits this to one shot per animation, since frame 6 and later frames
			// are seen on several updates; it is cleared when the animation finishes.
			if (currentFrame >= 6 && !attackFired) {
				onAttackEnd();
			}

		} else {
			attackFired = false;
			resetToIdle();

		}
	}

	@Override
	public void initHero(float x, float y, String name, ObjectList<Enemy2> enemies) {
		this.targets=enemies;
		this.ranged=true;
		loadIdleAnimation(x, y,name);
		setOrigin(1);
		this.phase='I';
		// The radius is whatever range holds at this moment, so range must already be final when
		// initHero runs.
		aimVector.set(this.getX() + this.getWidth()/2f, this.getY() + this.getHeight()/2f, this.range);
	}
	
	@Override
	public void loadStatsFromRecord(String idKey, QueryResult res) {
		super.loadStatsFromRecord(idKey,res);
	}
	
	@Override
	public void loadEffects() {
		super.loadEffects();
		if(UiHelper.textValues.get("MortarSkillEffect")==null) {
			Pools.register(MortarTower.class, new ObjectPool<MortarTower>(1, 3) {
				@Override
				protected MortarTower newObject() {
					UiHelper.log("MortarSkillEffect newObject");
					return new MortarTower();
				}
			});
			UiHelper.textValues.put("MortarSkillEffect", "MortarSkillEffect");
		}
		// Set after super.loadEffects, so these values override anything the loaded record gave
		// for tier and range.
		tier=100;
		range=600;

		if(!skill4Id.equals("0")){
			HeroDetailDialog dd  = skillTable.get("skill4").get("level").get(skill4Id);
			int d = dd.getInt("data");
			level2=d;
		}
	}
	@Override
	public void draw(Batch ba, float dt) {
		super.draw(ba,dt);
		if ((this.phase == 'I') && (age >= 1.5f)) {
			setRotation(0f);
		}


		if (aiming && !attacking) {
			if (targets != null && targets.size > 0 && !UiHelper.isPause) {
				for (int i = 0; i < targets.size; i++) {
					Enemy2 tar = targets.get(i);

					// picks an enemy whose hit box lies outside the aim circle
					if ((tar.dead==false)&&(tar.pendingRemoval==false) && (tar.getX() <= AssetLoader.designWidth - 20)
							&& !Intersector.overlaps(aimVector, tar.getHitBox())) {
						aiming = false;
						this.phase = 'A';
						this.stateTime = 0f;
						HitBox hit = tar.getHitBox();

						float dx = hit.x;

						if (tar.isPastLine()) {
							// Enemies past the line are aimed 90 units short, e.g. a hit box at x
							// 400 is aimed at 310; the dragon boss is instead aimed 50 units
							// further on.
							dx -= 90;

						} else if (tar.getName().equals("dragonBoss")) {
							dx += 50;
						}

						setDestination(dx, hit.y - 5);
						return;
					}
				}
			}
		}

	}

	@Override
	public void onAttackEnd() {
		attackFired = true;
		// setDestination left the offset from the origin in movePoint; it is replaced with the
		// absolute target point before being handed to the shell.
		movePoint.set(destination.x, destination.y);
		MortarTower b = Pools.obtain(MortarTower.class);
		float heroX = getX();
		float heroY = getY();
		b.shootMortar(heroX + getWidth() / 2f, heroY + getHeight() / 2f, this, targets, movePoint, tier,level2);
		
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
		// Rotation follows the offset from the hero's origin to the target; draw sets it back to 0
		// once the hero is idle with age at least 1.5.
		setRotation(movePoint.angle() - 360f);
	}

}
