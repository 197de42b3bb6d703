/*
 * Shows a skill effect that hits the enemies overlapping a rectangular area once, then removes
 * itself when its animation ends. launch aims a 110-wide area beside the hero for the plain blast.
 * launchCharged followed by placeAt sets up a square blast centred on a point, sized by the charge
 * level. Both launch methods copy the target list into hitTargets, and draw empties that list in a
 * single pass guarded by triggered.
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
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util2.ObjectList;

public class MineEffect extends SkillActor {
	ObjectList hitTargets = new ObjectList();
	private boolean exploding = false;
	private float damage = 1.4f;
	int chargeLevel= 0;
private Animation<TextureRegion> explosionAnim;

	public MineEffect() {

		
		frameDuration = 0.058f;
		TextureRegion[] frames = new TextureRegion[15];
		TextureAtlas at = AssetLoader.assets.get("image/effect/mine_pack.atlas", TextureAtlas.class);
		for (int i = 0; i < 15; i++) {
			frames[i] = at.findRegion("mine", i);
			if (i == 0) {
				setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
			}
		}
		anim = new Animation<TextureRegion>(frameDuration, frames);
		setOrigin(Align.center);

		//explosion
		frameDuration = 0.05f;
		int COLS = 8;
		TextureRegion[] frames2 = new TextureRegion[COLS];
		TextureAtlas at2 = AssetLoader.assets.get("image/effect/light_effect.atlas", TextureAtlas.class);
		for (int i = 0; i < COLS; i++) {
			frames2[i] = at2.findRegion("explosion_1", i+1);
		}
		explosionAnim = new Animation<TextureRegion>(frameDuration, frames2);

	}
	
	public void launch(Hero hero, ObjectList <Enemy2>targets, float damage) {
		super.start(hero, targets, null);
		damageValue = (damageValue * hero.ranking) / 100;
		exploding = false;
		this.damage = damage;
		hitTargets.clear();
		for (int i=0; i<targets.size; i++) {
			hitTargets.add(targets.get(i));
		}
		if (hero.facingRight)  {
			// The area starts at the hero's centre and extends 110 in the facing direction,
			// reaching 5 below and 5 above the hero. The sprite offset differs per side so the
			// drawing lines up with the area.
			hitArea.set(hero.getX() + hero.getWidth()/2f, hero.getY()-5, 110, hero.getHeight()+10);
			setPosition(hitArea.x - 10, hitArea.y + 10);
		}
		else {
			hitArea.set(hero.getX() + hero.getWidth()/2f-110, hero.getY()-5, 110, hero.getHeight()+10);
			setPosition(hitArea.x + 50, hitArea.y + 10);
		}
		facingRight = hero.facingRight;
	}
	
	public void launchCharged(Hero hero, ObjectList <Enemy2>targets, boolean exploding, float damage) {
		super.start(hero, targets, null);
		// Charged blasts scale damageValue by the hero's tier rather than ranking, and leave
		// position and area to placeAt, which has to follow this call.
		damageValue = (damageValue * hero.tier) / 100;
		this.exploding = exploding;
		triggered = false;
		target = null;

		this.damage = damage;
		hitTargets.clear();
		for (int i=0; i<targets.size; i++) {
			hitTargets.add(targets.get(i));
		}
	}
	/**
	 * Charge levels 1 to 20 give a 230 blast, 21 to 40 a 250 blast, and 0 or less a 210 blast.
	 * Above 40 neither size nor position changes, so the earlier values stay.
	 */
	public void placeAt(float x,float y, int chargeLevel2) {
		chargeLevel =chargeLevel2;
    if (chargeLevel2>0) {
        if (chargeLevel2<=20) {
            blastSize = 230;
            setPosition(x - 215,y - 135);
        }else if (chargeLevel2<=40) {
            blastSize = 250;
            setPosition(x - 220,y - 145);
        }
    }else {
        blastSize = 210;
        setPosition(x - 200,y - 120);
    }
    // The hit square is centred on the point: level 10 at (500,300) gives a 230 square starting at
    // (385,185).
    hitArea.set(x - blastSize/2,y - blastSize/2,blastSize,blastSize);
}

	@Override
	public void draw(Batch batch, float delta) {
		super.draw(batch, delta);
		    if (!finished) {
		    	
			if (exploding) {
				if (anim.isAnimationFinished(stateTime) == false) {
					// Damage waits until the fourth animation frame, and triggered keeps it to one
					// pass.
					if (anim.getKeyFrameIndex(stateTime) >= 3  && !triggered) {
						triggered = true;
						ScreenShake.getInstance().startShake(10, 250f, false);
						int j = hitTargets.size;
						// Walking backwards lets each entry be removed during the loop. After the
						// pass the list is empty whether or not each enemy was in range.
						while (--j >= 0) {
							Enemy2 e = (Enemy2) hitTargets.get(j);
							if (UiHelper.isTargetable(e) && hitArea.overlaps(e.getHitBox())) {
								applyStatusEffect(e, 'S', damage);
							}
							hitTargets.removeIndex(j);
						}
					}
					// Awakened casters draw the frame stretched to a fixed size, slightly larger
					// above charge level 15.
					if (caster.awakened) {
						if (chargeLevel<=15) {
							if (!UiHelper.isIdle)
								batch.draw((TextureRegion) anim.getKeyFrame(stateTime), getX(), getY(),430, 316f);
						}else{
							if (!UiHelper.isIdle)
								batch.draw((TextureRegion) anim.getKeyFrame(stateTime), getX(), getY(),435, 326f);
						}
					}else
						if (!UiHelper.isIdle)
							batch.draw((TextureRegion) anim.getKeyFrame(stateTime), getX(), getY());
				}else {
					finished = true;
					remove();
				}
			} else {
				if (explosionAnim.isAnimationFinished(stateTime) == false) {
					if (!UiHelper.isIdle)
					batch.draw((TextureRegion) explosionAnim.getKeyFrame(stateTime), facingRight?getX():getX()-80, getY(), 160,100);
					if (!triggered) {
						triggered = true;
						int j = hitTargets.size;
						while (--j >= 0) {
							Enemy2 e = (Enemy2) hitTargets.get(j);
							if (UiHelper.isTargetable(e)) {
								if (hitArea.overlaps(e.getHitBox())) {
									// Enemies of type 'B' take direct damage. All others get the
									// 'S' status with a fixed 1.5 value instead of the launch
									// damage.
									if (e.monsterType=='B') {
										dealDamage(e);
									}else applyStatusEffect(e, 'S', 1.5f);
								}
							}
							hitTargets.removeIndex(j);
						}
					}
				} else {
					finished = true;
					remove();
				}
			}
		}	
				
		
	}
}
