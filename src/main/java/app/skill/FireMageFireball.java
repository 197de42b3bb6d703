/*
 * A fireball actor with two modes, both run from draw. aimAt sets homing mode: the fireball flies
 * straight to one of five formation points around a given spot, hits enemies in a circle on
 * arrival, shows an explosion, and shakes the screen as it finishes. launchFrom sets straight
 * mode: the fireball travels along a fixed angle until its hit polygon first touches a targetable
 * enemy. That enemy takes the impact damage, and then each enemy in an explosion circle takes a
 * fixed splash amount. In both modes the target list is copied into targets5, and that copy is
 * emptied by the first area-hit pass, so each enemy is checked only once.
 */
package app.skill;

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
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class FireMageFireball extends SkillActor {
	float targetY;
	float targetX;
	private boolean homing = false;
	/**
	 * Explosion animation clock; it is reset by both aimAt and launchFrom.
	 */
	private float explosionTime = 0;
	private Circle explosionCenter = new Circle();
	ObjectList targets5 = new ObjectList();
	private float elapsed = 0;
	/**
	 * The fixed splash damage for straight mode, set in launchFrom.
	 */
	private long damage=0;
	private int level7 = 0;
	private Vec2 position = new Vec2();
	private Vec2 velocity = new Vec2();
	private Vec2 step = new Vec2();
	private Vec2 direction4= new Vec2();
	private Vec2 targetPos = new Vec2();
	private com.badlogic.gdx.graphics.g2d.Animation<com.badlogic.gdx.graphics.g2d.TextureRegion> explosionAnim;
	public FireMageFireball() {
		
		// 애니메이션 프레임 배열
        com.badlogic.gdx.graphics.g2d.TextureRegion[] frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[3];
        // atlas에서 "FireX" 가 들어간 프레임만 찾기
       com.badlogic.gdx.graphics.g2d.TextureAtlas atlas = 
        		   AssetLoader.assets.R(
                           "image/effect/fireMageSkill.atlas",
                           com.badlogic.gdx.graphics.g2d.TextureAtlas.class
                   );
        int idx = 0;
        // Loads named regions Fire1 to Fire3, which play as a 0.15 s looping flight animation.
        for (int i = 0; i < 3; i++) {
        	String aName = "Fire"+(i+1);
        	frames[idx] = atlas.I(aName);
            // 첫 프레임에서 원본 크기 설정
            if (idx == 0) {
                setBounds(0, 0, frames[idx].c(),
                	frames[idx].b());
            }
            idx++;
        }
        anim = new com.badlogic.gdx.graphics.g2d.Animation<>(0.15f, frames);

        setOrigin(8);
        
        // A rectangle set in 10 from the left, bottom and top and 20 from the right. It is built
        // after setBounds, so it uses the first frame's size.
        float[] vertices = new float[] {
                
                10, 10,                                   // 왼쪽 아래 (돌출 없이 경계 안쪽으로)
                getWidth() - 20, 10,                      // 오른쪽 아래
                getWidth() - 20, getHeight() - 10,        // 오른쪽 위
                10, getHeight() - 10                      // 왼쪽 위
            };
        hitPolygon = new Polygon(vertices);
        
        this.frameDuration = 0.04f;
        
       // 폭발 애니메이션 프레임 배열
       com.badlogic.gdx.graphics.g2d.TextureRegion[] frames2 = new com.badlogic.gdx.graphics.g2d.TextureRegion[16];
      for (int i = 0; i < 16; i++) {
          frames2[i] = atlas.O("ef_22", i);
      }
      float frameDuration = this.frameDuration;
      // The explosion uses this.frameDuration (0.04 s) over 16 frames, so it lasts 0.64 s.
      explosionAnim = new com.badlogic.gdx.graphics.g2d.Animation<>(frameDuration, frames2);
      lifetime=120;
	}

	
	public void aimAt(Hero caster, ObjectList<Enemy2> targets, float x, float y,
        int i6, int level) {
		super.start(caster, targets, null);
		level7 = level;
		// Scales damage by caster.tier percent: 800 with tier 125 gives 1000.
		baseDamage = (long) baseDamage * caster.tier / 100;
		  // 호밍 모드 설정
        this.homing = true;
        // 예: caster의 기본 이동 속도 + 추가 속도
        this.speed = caster.speed + 20f;
        // attacking 플래그 초기화
        this.attacking = false;
        this.explosionTime = 0f;
        // The fireball starts 50 left of the caster and 20 above the caster's top edge.
        setPosition(caster.getX() - 50, caster.getY() + caster.getHeight()+20);
        // The slot picks a point around (x, y). Slots 0 to 4 are (+100,+210), (+180,+130),
        // (+105,+60), (+30,+130) and (+105,+140), and slots 5 to 9 repeat them, so a 10-shot
        // volley reaches each point twice. A slot outside 0 to 9 keeps the previous targetPos.
        if(i6 == 0) {
        	targetPos.set(x+100,y+210);
		} else if(i6 == 1) {
			 targetPos.set(x+180,y+130);
		} else if(i6 == 2) {
			 
			targetPos.set(x+105,y+60);
		} else if(i6 == 3) {
			 
			targetPos.set(x+30,y+130);
		} else if(i6 == 4) {
			
			targetPos.set(x+105,y+140);
		} else if(i6 == 5) {
			 targetPos.set(x+100,y+210);
		} else if(i6 == 6) {
			 targetPos.set(x+180,y+130);
		} else if(i6 == 7) {
			targetPos.set(x+105,y+60);
		} else if(i6 == 8) {
			targetPos.set(x+30,y+130);
		} else if(i6 == 9) {
			targetPos.set(x+105,y+140);
		} 
        // 초기 회전 각도 설정
       float originX = getX() + getOriginX();
       float originY = getY() + getOriginY();
       this.targetX = targetPos.x;
       this.targetY = targetPos.y;

       // The rotation is measured from the actor's origin to the target; subtracting 360 gives an
       // equal angle for drawing.
       direction.set(this.targetX - originX, this.targetY - originY);
       setRotation(direction.angleDeg()-360);
		float dx = targetX - getX();
		float dy = targetY - getY();
		angle = MathUtil.angle(dy, dx);
		
		// targets5 is refilled from the current targets for the arrival hit.
		targets5.clear();
		for(int i = 0; i < targets.size; i++) {
			Enemy2 e = (Enemy2) targets.get(i);
			targets5.add(e);
		}
	}


	public void launchFrom(Hero caster, ObjectList<Enemy2> targets, Vec2 origin,
        boolean one, int rate, int level) {
		super.start(caster, targets, origin);
	 
		// Computed before the ranking scaling below, so the splash uses the base damage from
		// start: rate 50 with a base of 1000 gives 500 however 'one' is set.
		damage = rate * baseDamage /100;
		level7 = level;
		 // When 'one' is set, only the impact damage is scaled by caster.ranking percent.
		 if(one) baseDamage = (long) baseDamage *caster.ranking / 100;
		 // homing 모드 비활성
		 homing = false;
		speed = caster.speed;
		attacking = false;
		explosionTime =0;
		// The fireball starts at the caster's horizontal centre less 5, and 30 below the caster's
		// vertical centre.
		setPosition(caster.getX() + caster.getWidth()/2-5, caster.getY() + caster.getHeight()/2-30);
	      // 목표 방향으로 회전
        float originX = getX() + getOriginX();
        float originY = getY()+ getOriginY();
        // Here origin is the aim point: the rotation, the hit polygon and the travel angle all
        // point toward it.
        direction.set(origin.x-originX, origin.y-originY);
        float deg = direction.angleDeg()-360;
        setRotation(deg);
        hitPolygon.setRotation(deg);
		float dx = origin.x - getX();
		float dy = origin.y - (getY() + getHeight() / 2);
		angle = MathUtil.angle(dy, dx);
		
		 // Empties targets5 from the end before copying the new targets in.
		 for (int i = targets5.size; --i >= 0;) {
             targets5.removeIndex(i);
		 }
		for(int i = 0; i < targets.size; i++) {
			Enemy2 e = (Enemy2) targets.get(i);
			targets5.add(e);
		}
         
	}

	

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (finished) return;
		
		if (homing) {
            // --- 호밍 로직 ---
            // 화살표 방향으로 일정 속도로 이동
            position.set(getX(), getY());
            direction4.set(targetPos).sub(position);
            direction4.nor();
            velocity.set(direction4).scl(UiHelper.scaleByFrameRate(speed));
            step.set(velocity);

            // The fireball keeps flying while the target is more than one frame step away;
            // otherwise it explodes where it is.
            if (position.dst(targetPos) > step.len()) {
                // 애니메이션 계속 재생
            	if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY(), 
            			getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

                if(!UiHelper.isPause) {
                	position.add(step);
                	setPosition(position.x, position.y);
                }
            } else {
                // 도착: 데미지·폭발 애니메이션
            	if(!attacking) {
            	// The hit circle has radius 50, centred 25 right of and 25 below the fireball.
            	explosionCenter.set(getX() + 25f, getY() - 25f, 50);
            	// Every entry is removed after being tested, so the arrival damage is applied only
            	// once.
            	for (int i = targets5.size; --i >= 0;) {
                	Enemy2 e = (Enemy2) targets5.get(i);
                	if (UiHelper.isTargetable(e)&&Intersector.overlaps(explosionCenter, e.getCircle())) {
                		if(e.slowElapsed > 0) {
                		dealSkillDamage(e,level7);
                		} else {
                		dealDamage(e);
                		}
    				}
                	 targets5.removeIndex(i);
                }
            	
            	attacking = true;
            	SoundManager.getInstance().playSoundNow("explosion2");
            	
            	
            	}
            	// This runs every frame after arrival; unlike straight mode, the clock here also
            	// advances while paused.
            	if(!UiHelper.isIdle) batch.draw(explosionAnim.getKeyFrame(explosionTime), explosionCenter.x-60,explosionCenter.y-60);
            	 explosionTime += Time.DeltaTimer.getDelta();
               			// The screen shakes only as the explosion ends, and then the fireball
               			// finishes.
               			if (explosionAnim.isAnimationFinished(explosionTime)) {
               				ScreenShake.getInstance().startShake(7f, 270f, false);
               				finish();
               			}
            }
        }
		else {
			
		// Straight mode does nothing without a target list.
		if (targets == null) return;
		if(!attacking) {
		if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY(), 
				getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		
		// While isPause is set the fireball is drawn but frozen: no movement, hit test or
		// expiry.
		if(UiHelper.isPause) return;
		 
		float x = getX();
		float y = getY();
		// Moves along the angle set in launchFrom by the frame-scaled speed.
		x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
		y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
		 
		setPosition(x, y);
		hitPolygon.setPosition(x, y);
		
		removeIfOffScreen(x, y);

		 // Only the first overlapping targetable enemy takes the impact; the break stops further
		 // impacts in this frame, and attacking switches the fireball to explosion mode.
		 for(int i = 0; i < targets.size; i++) {
			 Enemy2 e = (Enemy2) targets.get(i);
				if (UiHelper.isTargetable(e)&&e.overlapsShape(hitPolygon)) {
					if(e.slowElapsed > 0) {
	                		dealSkillDamage(e,level7);
	                		} else {
	                		dealDamage(e);
	                		}
					attacking = true;
					// The splash circle has radius 50, centred 95 right of and 25 above the
					// fireball's position at impact.
					explosionCenter.set(getX() + 95f, getY() + 25f, 50);
					SoundManager.getInstance().playSoundNow("explosion2");
					break;
				}
		 }
		 
		} else {
			if(!UiHelper.isIdle) batch.draw(explosionAnim.getKeyFrame(explosionTime), getX() + 25f, getY() - 40f);
			 
			if(UiHelper.isPause) return;
			explosionTime += Time.DeltaTimer.getDelta();
			// This runs on the first unpaused explosion frame only, because each entry is removed
			// after being tested. The enemy that took the impact is still in the copy, so it can
			// also take the splash if it is alive and inside the circle.
			for (int i = targets5.size; --i >= 0;) {
				Enemy2 e = (Enemy2) targets5.get(i);
                if (UiHelper.isTargetable(e)&&!e.dead&& Intersector.overlaps(explosionCenter, e.getCircle())) {
                	dealFixedDamage(e, (long)damage);
				}
                targets5.removeIndex(i);
            }

			if (explosionAnim.isAnimationFinished(explosionTime)) {
				finish();
			}

		}
		
		}
	}

}
