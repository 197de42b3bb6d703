/*
 * Drops a cannonball straight down and turns it into a one-time area explosion. drop resets the
 * per-drop state. Each draw call then either lowers the ball by a fixed 5.5 units, held while
 * isPause is set, or, once it is at or below the impact height, centres the 140 by 140 hit area on
 * it, plays the blast and applies damage on the first such call.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.audio.SoundManager;
import util2.ObjectList;

// 아래로 낙하하는 대포알.
public class CannonBallEffect extends SkillActor {
	
	private Sprite cannonBallSprite ;
	
	
	public CannonBallEffect() {
		
		super();
		
		AtlasRegion cannonBall = UiHelper.getAtlas("weapon").I("cannonBall");
		cannonBallSprite = new Sprite(cannonBall);
		
		
		// Only the size matters here; every explosion call recomputes the position from the ball.
		hitArea.set(0f, 0f, 140, 140);
		
		// 폭발!!
		super.frameDuration = 0.042f;
		// Ten frames at 0.042 s make the blast about 0.42 s long, timed by explosionTime rather
		// than stateTime.
		TextureRegion[] frames = new TextureRegion[10];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/ground_explosion.atlas", TextureAtlas.class);

		for (int i = 0; i < 10; i++) {
			frames[i] = atlas.O("ground_explosion", i+1);
		}
		anim = new Animation(frameDuration, frames);	
		
		
	}

	
	// targets : 추가적으로 타격할 애들.
	public void drop(ObjectList<Enemy> targets, float startX, float startY, long skillValue) {
		
		super.targets = targets;
		stateTime = 0f;
		explosionTime = 0f;
		super.baseDamage = skillValue;
		finished = false;
		triggered = false;
		impacted = false;
		super.setPosition(startX, startY);
		
	}


	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		super.draw(batch, parentAlpha);
		
		// Impact height is 80 below half the design height. The fall step is not scaled by frame
		// rate, so the drop speed depends on how often draw runs.
		if(getY() <= AssetLoader.designHeight / 2 - 80) {
			
			// explosionTime advances even while isPause is set, unlike the fall.
			explosionTime += Time.DeltaTimer.getDelta();
			
			hitArea.setPosition(this.getX() - 40, this.getY() - 40);
			
			if (anim.f(explosionTime)) {
				this.finish();					
			}
			else {
				if(UiHelper.isIdle == false) {
				TextureRegion keyframe = anim.b(explosionTime);
				batch.E(keyframe,
						this.hitArea.x-90, this.hitArea.y - 30,
						300, 249
						);
				}
			}

			// triggered makes the sound and the damage pass run once per drop, and every
			// targetable enemy overlapping the hit area is struck, not just the first.
			if (!triggered) {
				SoundManager.getInstance().playSoundNowAt("explosion3", 1.5f);
				
				triggered = true;
					
				// 타겟 뎀지
				for(int i=0; i<targets.size; i++) {
					Enemy enemy = (Enemy)targets.get(i);
					
					if(UiHelper.isTargetable(enemy)) {
						if(this.hitArea.overlaps(enemy.getHitBox()) ) {
							
							attackEnemy(enemy, 'A', null);
						}
					}
				}
					
				
			}
			
		}
		
		else {
			// 무기 그리기
			if(UiHelper.isIdle == false)
				batch.F(cannonBallSprite, getX(), getY());
			
			if(UiHelper.isPause) return;
				
			
			float centerY = getY();
			centerY -= 5.5f;
			
			this.setY(centerY);
		}	
		
	}
	
	
}
