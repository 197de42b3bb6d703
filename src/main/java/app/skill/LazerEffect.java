/*
 * A laser strike. The constructor builds one 23-frame animation that serves as both the opening
 * burst and the trailing loop. start scales damage by the caster's tier, and launchAt must then
 * place the beam and copy the current target list. draw plays the burst and starts the loop beside
 * it after 0.3 s. It applies one round of damage when the burst reaches frame 6 and removes the
 * actor once the loop's own clock runs out.
 */
package app.skill;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.Circle;
import util.Intersector;
import util2.ObjectList;
import core2.Time;

public class LazerEffect extends SkillActor {
	
	/**
	 * Copy of the targets taken in launchAt; the hit pass empties it, so each launch damages each
	 * enemy at most once.
	 */
	ObjectList hitTargets = new ObjectList();
	private Circle hitArea2=new Circle();
    public float animTime=0;
    int critLevel=40;
    public Animation<TextureRegion> lazerLoop;
    public LazerEffect() {
		frameDuration = .055f;
        TextureRegion[] frames = new TextureRegion[23];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/lazer.atlas", TextureAtlas.class);
        for (int i = 0; i < 23; i++) {
            frames[i] = atlas.findRegion("lazer", i);
            if(i==0)
                setBounds(0, 0, 224, 725);
        }
        // Both fields point to one Animation; the loop replays it on animTime, which only starts
        // advancing once stateTime reaches 0.3.
        lazerLoop=anim=new Animation<>(frameDuration, frames);
        
        setOrigin(Align.center);
	}
	public void start(Hero caster, ObjectList<Enemy2> enemies) {
		super.start(caster, enemies,null);
		this.targets=enemies;
        // Tier acts as a percentage, e.g. damage 500 with tier 120 gives 600.
        damage = (damage*caster.tier)/100;
        size=240;
	}
	
	public void launchAt(float x, float y, int critLevel) {
		stateTime = 0;
		animTime=0;
		this.critLevel=critLevel;
        setPosition(x, y);
    	// The hit circle is centred on a square of side size, so with size 240 it has radius 120
    	// at (x+120, y+120); start must run first so size is set.
    	hitArea2.set(x +size/2,y+ size/2, size/2);
    	hitTargets.clear();
		for (int i = 0; i < targets.size; i++) {
			Enemy2 e1=(Enemy2) targets.get(i);
			hitTargets.add(e1);
		}
		
		hitDone = false;
		finished = false;
		// Randomly shifts the loop's draw x 20 pixels right or left of the burst.
		if(UiHelper.rollPercent(50))
			direction.x=x+20;
		else
			direction.x=x-20;

	}

    @Override
	public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(finished)return;
					if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime),getX(), getY()+30,getWidth(),getHeight());
				
					if(stateTime>=.3f) {
			        	animTime+=Time.DeltaTimer.delta();
						if(!UiHelper.isIdle) batch.draw(lazerLoop.getKeyFrame(animTime),direction.x,getY()-10,getWidth(),getHeight());
					}

            // At 0.055 s per frame, frame 6 is reached at stateTime 0.33; hitDone keeps the damage
            // to a single pass.
            if(anim.getKeyFrameIndex(stateTime) >=6 && !hitDone) {
                hitDone = true;
                // Iterating backwards lets removeIndex(i) drop each entry without shifting the
                // ones still to visit; every entry is removed whether it was hit or not.
                for (int i = hitTargets.size; --i >= 0;) {//loop by decrementing i
                	Enemy2 e1=(Enemy2) hitTargets.get(i);
                	if(UiHelper.isTargetable(e1) && Intersector.overlaps(hitArea2, e1.getBounds())) {
                		// Poisoned enemies take skill damage using the crit level from launchAt;
                		// the rest take plain damage.
                		if(e1.poisonElapsed>0) 
                        	dealSkillDamage(e1, critLevel);
                		else dealDamage(e1);
                	}

                	hitTargets.removeIndex(i);
                }
                ScreenShake.getInstance().startShake(9, 300, false);
            }
            
            // 23 frames of 0.055 s end the loop after about 1.27 s of animTime.
            if(lazerLoop.isAnimationFinished(animTime)) {
                finished = true;
                this.remove();
            }
                      
	}

}
