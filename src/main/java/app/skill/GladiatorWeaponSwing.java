/*
 * A thrown weapon actor moved and resolved from draw in one of three modes chosen by activate. In
 * plain mode the first targetable enemy the hit polygon touches takes damage, and the throw ends.
 * In enhanced mode the weapon passes through enemies: bosses marked 'B' take damage, other enemies
 * get status 'S', and the throw ends after a set number of hits. In spinning mode a larger hitbox
 * applies status 'S' for 2 to each enemy it touches and deals no damage. hitTargets makes sure
 * each enemy is affected once per throw.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class GladiatorWeaponSwing extends SkillActor {
    
	/**
	 * The enemies already affected in this throw; activate clears it.
	 */
	ObjectList hitTargets = new ObjectList();
	private int hitCount = 0;
	/**
	 * When both enhanced and spinning are set, spinning decides the movement and drawing, while
	 * enhanced decides the damage and animation speed.
	 */
	private boolean enhanced = false;
	private boolean spinning = false;
	private int maxHits = 1;
	private int defaultHits=20;
	private final float swingScale = 2.0f;
	private com.badlogic.gdx.graphics.g2d.Sprite weaponSprite;
	/**
	 * A box reaching 15 past the left, bottom and top and ending 20 short of the right edge; only
	 * spinning mode uses it.
	 */
	protected Polygon extendedHitbox = null;
	float swingTime = 0f;
	public com.badlogic.gdx.graphics.g2d.Animation<com.badlogic.gdx.graphics.g2d.TextureRegion> effectAnim;
	public GladiatorWeaponSwing() {
		
		com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion weaponRegion =     UiHelper.getAtlas("weapon").I("weapon01");
        weaponSprite = new com.badlogic.gdx.graphics.g2d.Sprite(weaponRegion);
        this.setOrigin(8);
        com.badlogic.gdx.graphics.g2d.TextureRegion[] frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[5];
        com.badlogic.gdx.graphics.g2d.TextureAtlas atlas = AssetLoader.assets.R("image/effect/weapon01Effect.atlas", com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
        for (int i = 0; i < 5; i++)
            frames[i] = atlas.O("ef_13", i);
        // The swing effect is five "ef_13" frames; enhanced mode changes them to 0.13 s each and
        // spinning mode to 0.23 s.
        anim = new com.badlogic.gdx.graphics.g2d.Animation<>(0.18f, frames);
        
        com.badlogic.gdx.graphics.g2d.TextureRegion[] frames2 = new com.badlogic.gdx.graphics.g2d.TextureRegion[3];
        atlas = AssetLoader.assets.R("image/weapon/weapon.atlas", com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
        for (int i = 0; i < 3; i++)
            frames2[i] = atlas.I("gladiator"+i );
        // The "gladiator0" to "gladiator2" frames loop behind the weapon in enhanced mode.
        effectAnim = new com.badlogic.gdx.graphics.g2d.Animation<>(0.08f, frames2);
        
        // 무기 스프라이트 크기로 Actor 크기 설정
        setBounds(0, 0, weaponSprite.c() , weaponSprite.b());
        
        // 무기 모양에 맞춘 히트 영역 설정
        float hitWidth = getWidth()-30;
        float hitHeight = getHeight();
        
        float[] vertices = new float[] {
            0, 0,
            hitWidth, 0,
            hitWidth, hitHeight,
            0, hitHeight
        };
        hitPolygon = new Polygon(vertices);
        
        float[] vertices2 = new float[] {
                -15, -15,
                getWidth()-20, -15,
                getWidth()-20, getHeight()+15,
                -15, getHeight()+15
            };
            extendedHitbox = new Polygon(vertices2);
		
	}
	
	public void activate(Hero caster, ObjectList<Enemy2> targets, Vec2 targetPos, 
			boolean enhanced, boolean spinning, int maxHits, int ranking) {
		  super.start(caster, targets, targetPos);
		  
		  this.enhanced = enhanced;
		  this.spinning = spinning;
		  this.speed = caster.speed;
		  
		  if(enhanced) {
			  // Enhanced damage adds both rankings as a percent: 1000 with rankings 120 and 30
			  // gives 1000 * 150 / 100 = 1500.
			  baseDamage = (long) caster.baseDamage * (caster.ranking+ranking) / 100;
			  // 강화 모드일 때 애니메이션 속도 조절
			  anim.setFrameDuration(0.13f);
		  } else if(spinning) {
			  // Spinning mode scales damage by caster.tier and moves 1.5 faster; it is only
			  // reached when enhanced is false.
			  baseDamage = (long) caster.baseDamage * caster.tier / 100;
			  speed = caster.speed+1.5f;
			  anim.setFrameDuration(0.23f);
		  } 
		  
		  this.maxHits = maxHits;
		  
		  // The throw starts at the caster's horizontal centre, 20 below the caster's vertical
		  // centre.
		  float startX = caster.getX() + caster.getWidth() / 2;
			float startY = caster.getY() + caster.getHeight()/2-20;
			
			  // 초기 위치 세팅
	        setPosition(startX,startY);
	        
	        hitTargets.clear();
	        
	        float dx = targetPos.x - (getX() + getOriginX());
			float dy = targetPos.y - (getY() + getOriginY());
			direction.set(dx,dy);
			float angle2 =direction.angleDeg()-360;
			setRotation(angle2);
			extendedHitbox.setPosition(getX(), getY());
			hitPolygon.setPosition(getX(), getY());
			// Only the hitbox the mode will use is rotated to match the sprite.
			if(spinning) {
			extendedHitbox.setRotation(angle2);
			} else {
			hitPolygon.setRotation(angle2);
			}
			
			// 목표 지점을 향한 각도 계산
	        angle = MathUtil.angle(
	                targetPos.y - getY(),
	                targetPos.x - getX());
	        hitCount=0;
	     swingTime =0;
	}
	
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (finished) return;
        
		 if(spinning) {
			
			 //무기 
			 if(!UiHelper.isIdle) batch.draw(weaponSprite, getX(), getY(), getOriginX(), getOriginY(), 
					 getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
			//스윙 이펙트 
			 if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime), getX()-50, getY()-20, getOriginX()+50, getOriginY()+20, 
					 70, 50, getScaleX()+4.5f, getScaleY(), getRotation());
			 
		        if(UiHelper.isPause) return;
		        
		        float x = getX();
				float y = getY();
				
				// Spinning mode adds a further 5 to the speed when it moves.
				x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed+5.0f);
				y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed+5.0f);
				  
				setPosition(x, y);
				extendedHitbox.setPosition(x, y);
				
				removeIfOffScreen(x, y);
				
				// 적 감지는 extendedHitbox로 수행
				if(targets != null) { 
					for(int i = 0; i < targets.size; i++) { 
						Enemy2 e = (Enemy2)targets.get(i);
						if (UiHelper.isTargetable(e)&&e.overlapsShape(extendedHitbox)) {
							// Each enemy gets the status once per throw; spinning mode never
							// finishes on a hit.
							if(!hitTargets.contains(e, true)) {
								hitTargets.add(e);
								applyStatusEffect(e, 'S', 2f);
							}
							
							
						}
					}
				}
		}
        else {
        	
        	if(enhanced) { // 강화 사용시 검기
        		if(!UiHelper.isIdle)    batch.draw(effectAnim.getKeyFrame(stateTime, true), getX()-40, getY() -8, getOriginX()+40, getOriginY()+8, 
        				150, 30, getScaleX(), getScaleY(), getRotation());
        	}
        	
        	 if(!UiHelper.isIdle)  batch.draw(weaponSprite, getX(), getY(), getOriginX(), getOriginY(), 
        			 getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    			
        	 if(UiHelper.isPause) return;
             
    		// 이동 계산 및 업데이트
    		float x = getX();
    		float y = getY();
    		x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
    		y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
    		  
    		setPosition(x, y);
    		hitPolygon.setPosition(x, y);
    		
    		removeIfOffScreen(x, y);
    		
    	// 적 감지
    	if(targets != null) {
		for(int i = 0; i < targets.size; i++) {
			Enemy2 e = (Enemy2)targets.get(i);
			if (UiHelper.isTargetable(e)&&e.overlapsShape(hitPolygon)) {
				if(!hitTargets.contains(e, true)) {
					// A plain throw damages the first enemy it touches and ends straight away.
					if(!enhanced) {
						dealDamage(e);
					    finish();
					    return;
					} else {
						hitTargets.add(e);
						// Bosses marked 'B' take damage; other enemies get status 'S' for 2
						// instead.
						if(e.monsterType == 'B') {
						dealDamage(e);
						} else {
						applyStatusEffect(e, 'S', 2f);
						}
						// The check comes before the increment, so maxHits 1 lets two enemies be
						// affected: the first raises hitCount to 1, and the second ends the throw.
						if(hitCount >= maxHits) {
							finish();
							return;
						}
						hitCount++;
						}
				}
			}
		}
    	}
        }
	}

}
