/*
 * Runs a fire mage volley from the actor's draw loop, so it must be drawn every frame after
 * activate has reset its counters and copied the targets. While not paused it launches pooled
 * FireMageFireball actors at a fixed interval, each aimed at a formation slot around the target
 * point. After the last launch it waits 0.3 s, then flies toward a point offset from the target.
 * On arrival it hits enemies in a circle once and plays a 16-frame explosion. At frame 7 it adds
 * one pooled FireMageSkill, and it finishes when the explosion animation ends.
 */
package app.skill;

import com.badlogic.gdx.scenes.scene2d.Group;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import core2.Time;
import game.audio.ScreenShake;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.Circle;
import util.Intersector;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;
import util2.Pools;

public class FireMageExplosion extends SkillActor {
	private Group parentGroup6; 
	/**
	 * Adds delta time each unpaused frame and resets to 0 after each launch; after the last launch
	 * it keeps growing and serves as the 0.3 s delay before the flight.
	 */
	float spawnTimer= 0;
	float spawnInterval =0.15f;
	/**
	 * Also passed to aimAt as the fireball's slot index, so a 10-shot volley uses indices 0 to 9.
	 */
	int spawnCount = 0;
    /**
     * maxSpawns and spawnInterval are reset to the base values in activate and raised there
     * for awakened casters.
     */
    int maxSpawns = 5; // 기본 5개 (각성 시 7개 등)
	float targetX=0, targetY =0;
	/**
	 * Private copy of the targets for the single area hit; the first hit pass removes every entry,
	 * so it runs only once per activation.
	 */
	ObjectList targets4 = new ObjectList();
	private com.badlogic.gdx.graphics.g2d.Animation<com.badlogic.gdx.graphics.g2d.TextureRegion> explosionAnim;
	private float animTime= 0;
	private Circle explosionCenter = new Circle();
	private Vec2 position = new Vec2();
	private Vec2 velocity = new Vec2();
	private Vec2 step = new Vec2();
	private Vec2 direction3= new Vec2();
	private Vec2 targetPos = new Vec2();
	private int level6 = 0;
	/**
	 * Makes sure the FireMageSkill follow-up is spawned only once, even though the explosion frame
	 * check runs every frame.
	 */
	private boolean exploded = false;
	public FireMageExplosion(){
 
		// 애니메이션 프레임 배열
        com.badlogic.gdx.graphics.g2d.TextureRegion[] frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[8];
        // atlas에서 "ef_20" 프레임 찾기
       com.badlogic.gdx.graphics.g2d.TextureAtlas atlas = 
        		   AssetLoader.assets.R(
                           "image/effect/fireMageSkill.atlas",
                           com.badlogic.gdx.graphics.g2d.TextureAtlas.class
                   );
        // Takes frames 0 to 7 of the indexed "ef_20" region, and the actor's size comes from the
        // first frame.
        for (int i = 0; i < 8; i++) {
        	frames[i] = atlas.O("ef_20", i);
            // 첫 프레임에서 원본 크기 설정
            if (i == 0) {
                setBounds(0, 0, frames[i].c(),
                	frames[i].b());
            }
        }

        this.frameDuration = 0.075f;
        anim = new com.badlogic.gdx.graphics.g2d.Animation<>(0.075f, frames);
        hitArea.setSize(70,70);

        this.frameDuration = 0.04f;
        
       // 폭발 애니메이션 프레임 배열
       com.badlogic.gdx.graphics.g2d.TextureRegion[] frames2 = new com.badlogic.gdx.graphics.g2d.TextureRegion[16];
      for (int i = 0; i < 16; i++) {
          frames2[i] = atlas.O("ef_22", i);
      }
      float frameDuration = 0.04f;
      // 16 frames at 0.04 s each, so the explosion lasts 0.64 s; it is not looped.
      explosionAnim = new com.badlogic.gdx.graphics.g2d.Animation<>(frameDuration, frames2);
        
	}
	public void activate(Hero caster, ObjectList<Enemy2> targets, Vec2 origin,
            Group parentGroup, int level, int rank) {
		super.start(caster, targets, origin);
		 this.parentGroup6 = parentGroup;
		 // Scales the damage by caster.tier as a percent, casting to long before multiplying: 1000
		 // with tier 150 gives 1000 * 150 / 100 = 1500.
		 this.baseDamage = (long) this.baseDamage * caster.tier / 100;
		level6 = level;
		targetX = origin.x;
		targetY = origin.y;
		// The actor flies to this point after the volley: 75 right of and 60 above the origin.
		targetPos.set(targetX + 75f, targetY + 60f);
        attacking = false;
        finished = false;
        exploded = false;
        spawnTimer = 0;
        spawnCount = 0;
        animTime = 0f;
		stateTime = 0f;
		speed=  caster.speed + 10f;
		// The actor starts 80 left of the caster and 20 below the top of the caster.
		setPosition(caster.getX()-80, caster.getY()+caster.getHeight()-20);
		float dx = targetX - getX();
		float dy = (targetY +150)- (getY() + getHeight() / 2);
		angle = MathUtil.angle(dy, dx);
		// Cleared first so enemies from an earlier activation of a reused instance are not kept.
		targets4.clear();
		for(int i = 0; i < targets.size; i++) {
			Enemy2 e = (Enemy2) targets.get(i);
			targets4.add(e);
		}
		// The base values are restored before the awakened check so a reused instance does not
		// keep awakened values. Awakened with rank ≤ 7 gives 7 shots every 0.12 s; a higher rank
		// gives 10 shots every 0.085 s, the last one about 0.85 s in.
		maxSpawns = 5;
		spawnInterval = 0.15f;
		if(caster.awakened) {
        if(rank <= 7) {
        	maxSpawns = 7;
            spawnInterval = 0.12f;
        } else {
        	maxSpawns = 10;
            spawnInterval = 0.085f;
        }
		}
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (finished) return;

        if(!attacking ) {
		// isIdle skips only the drawing; the timers, movement and damage below still run.
		if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY());
		}
        if(!UiHelper.isPause) spawnTimer += Time.DeltaTimer.getDelta();
        if (spawnCount < maxSpawns) {
            if (spawnTimer >= spawnInterval) {
                spawnTimer = 0f;
                FireMageFireball icePang = Pools.obtain(FireMageFireball.class);
                icePang.aimAt(caster, targets, targetX, targetY, spawnCount, level6);
                UiHelper.mainGroup.addActor(icePang);
                UiHelper.sceneActors.add(icePang);
                spawnCount++;
            }
        } else {
            // 모든 Pang 소환 완료 후, 0.3초 뒤 이동 후 폭발 자체 처리
            if(!UiHelper.isPause) if (spawnTimer >= 0.3f) {
                // 폭발 위치로 이동 후 애니메이션 재생
            	position.set(getX(), getY());
                direction3.set(targetPos).sub(position);
                direction3.nor();
                // The heading is worked out again every frame toward targetPos, and the speed is
                // scaled for frame rate.
                velocity.set(direction3).scl(UiHelper.scaleByFrameRate(speed));
                step.set(velocity);

                // The actor moves only while it is more than one step away; within one step it
                // explodes where it stands and does not snap onto targetPos.
                if (position.dst(targetPos) > step.len()) {
                	if(!UiHelper.isPause) {
                	position.add(step);
                	setPosition(position.x, position.y);
                	}
               } else {
                    // 폭발 데미지 및 애니메이션 로직 
                   
                	{
						if(!attacking)
                		{
                		// The hit circle has radius 50 and is centred 55 right of and 55 above the
                		// actor's position.
                		explosionCenter.set(getX() + 55f, getY() + 55f, 50);
                		attacking = true;
                		// Walks backward so removeIndex does not shift entries that are still
                		// unvisited; every entry is removed whether it was hit or not.
                		for (int i = targets4.size; --i >= 0;) {
							Enemy2 e = (Enemy2) targets4.get(i);
							if (UiHelper.isTargetable(e)&&Intersector.overlaps(explosionCenter, e.getCircle())) {
								// A slowed enemy takes level-based skill damage; any other enemy
								// takes plain damage.
								if (e.slowElapsed > 0) {
									dealSkillDamage(e, level6);
								} else {
									dealDamage(e);
								}

							}
							targets4.removeIndex(i);
						}
                		SoundManager.getInstance().playSoundNow("explosion2");
                		
                		 ScreenShake.getInstance().startShake(7f, 300f, false);
                		}
					}
					// The explosion is drawn 60 left of and 60 below the hit circle's centre.
					if(!UiHelper.isIdle) batch.draw(explosionAnim.getKeyFrame(animTime), explosionCenter.x-60,explosionCenter.y-60);
					animTime += Time.DeltaTimer.getDelta();
					int currentFrame = explosionAnim.getKeyFrameIndex(animTime);
					// Frame 7 comes 7 × 0.04 = 0.28 s into the explosion. The follow-up skill is
					// placed 10 right of and 60 above the original target point.
					if(currentFrame >= 7 && !exploded) {
						exploded = true;
						ScreenShake.getInstance().startShake(7f, 270f, false);
						FireMageSkill skill = (FireMageSkill)Pools.obtain(FireMageSkill.class);
						skill.init(caster, targets,  targetX+ 10,  targetY + 60);

						if(parentGroup6 != null) parentGroup6.addActor(skill);
						if(UiHelper.sceneActors != null) UiHelper.sceneActors.add(skill);
						}
					// The actor finishes once the 0.64 s explosion has played out.
					if (explosionAnim.isAnimationFinished(animTime)) {
						finish();
	                }

                }
            }
        }
       
        }
		}
