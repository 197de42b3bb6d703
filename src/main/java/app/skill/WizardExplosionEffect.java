/*
 * Drops a magic blast from above the screen onto a point, where it explodes once over a circle.
 * activate must run before launch, because launch reads blastSize and the inherited targets list.
 * Each draw call lowers the projectile until it reaches the impact height. On the first call after
 * that it plays the sound, shakes the screen and applies damage. The explosion then plays on
 * elapsed until explosionAnimation.f returns true and finish is called.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.audio.ScreenShake;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.Circle;
import util.Intersector;
import util.MathUtil;
import util2.ObjectList;

public class WizardExplosionEffect extends SkillActor {
	
	// 히트박스의 적들 체크용.
	ObjectList hitTargets = new ObjectList();
	private Circle blastArea = new Circle();
	
	public float elapsed = 0f;
	/**
	 * Starts at 40, but every launch replaces it with skillValue; only stunned enemies take this
	 * amount.
	 */
	int damage = 40;
	
	public Animation<TextureRegion> explosionAnimation;
	
	public WizardExplosionEffect() {
		super();

		super.frameDuration = 0.045f;
		
		TextureRegion[] frames = new TextureRegion[8];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/wizard_skill.atlas", TextureAtlas.class);

		for (int i = 0; i < 8; i++) {
			frames[i] = atlas.O("ef_20", i);
			if(i == 0) {
				setBounds(0, 0, 
					frames[i].c(), 
					frames[i].b()
					);
			}
		}

		anim = new Animation(frameDuration, frames);
		
		// 폭발!
		super.frameDuration = 0.35f/10f;
		frames = new TextureRegion[16];
		atlas = AssetLoader.assets.get("image/effect/wizard_explosion.atlas", TextureAtlas.class);

		for (int i = 0; i < 16; i++) {
			frames[i] = atlas.O("ef_22", i);
		}

		explosionAnimation = new Animation(frameDuration, frames);
		
		
		super.setOrigin(1);
	}
	
	public void activate(Hero caster, ObjectList<Enemy> targets) {	
	
		super.start(caster, targets, null);
		
		baseDamage = (baseDamage * caster.tier)/100;
		
		// Sets a fall speed of 15.5 before frame-rate scaling and a blast diameter of 240.
		speed = 18f - 2.5f;
		blastSize = 240;
				
	}
	
	
	public void launch(float startX, float startY, int skillLevel, int skillValue) {
		stateTime = 0f;
		elapsed = 0f;
		damage = skillValue;
		
		
		// Level 1 starts at the design height; other levels start 700 units higher and so fall
		// longer.
		if(skillLevel == 1) {
			setPosition(startX, AssetLoader.designHeight);
		}
		else {
			setPosition(startX, AssetLoader.designHeight+700);
		}
		
		// 폭발 범위 설정 (상단에)
		blastArea.set(startX +blastSize/2, startY +blastSize/2, blastSize/2);
		
		hitTargets.clear();
		for(int i=0; i<targets.size; i++) {
			hitTargets.add(targets.get(i));
		}
		
		
		triggered = false; 
		finished = false;
		
		
		// While falling, only the vertical part of this heading is used, so x stays at startX the
		// whole way down.
		direction.set(startX+20f, startY+28f);
		
		this.angle = angle = MathUtil.angleOf(direction.y - getY(), direction.x - getX());
		
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		super.draw(batch, parentAlpha);
		
		if(finished) return;
		
		
		if(getY()<= blastArea.y-80) {
			
			if(triggered == false) {
				triggered = true;
				
				SoundManager.getInstance().playSoundNow("explosion3");
				
				ScreenShake.getInstance().startShake(9f, 350f, false);
				
				// 데미지 처리
				int size = hitTargets.size;
				for(int i=size-1; i>=0; i--) {
					Enemy enemy = (Enemy)hitTargets.get(i);
					
					if(UiHelper.isTargetable(enemy)) {
						if(Intersector.overlaps(blastArea, enemy.getHitBox()) ) {
							
							// Enemies with stunElapsed above zero take the launch damage value;
							// all others go through dealDamage.
							if(enemy.stunElapsed > 0f) {
								this.dealSkillDamage(enemy, damage);
							}
							else {
								dealDamage(enemy);
							}
							
						}
					}
					hitTargets.removeIndex(i);
				}
				
				
			
				
			}
			
			// 폭발 애니메이션
			if(UiHelper.isPause==false)
				elapsed += Time.DeltaTimer.getDelta();
			
			if(explosionAnimation.f(elapsed)) {
				this.finish();
			}
			else {
				if(UiHelper.isIdle == false)
					batch.F(explosionAnimation.b(elapsed), getX(), getY()-10f);
			}
			
			
		}
		else {
			if(UiHelper.isIdle == false) {
			TextureRegion keyframe = anim.c(stateTime, true);
			batch.F(keyframe, getX(), getY());
			}
			
			if(UiHelper.isPause) return;
			
			
			float centerX = getX();
			float centerY = getY();


			// 이동 방향 계산

			centerY = centerY + MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);

			// 위치 업데이트
			setPosition(centerX, centerY);
		}
		
		
	}
	
	
	
}
