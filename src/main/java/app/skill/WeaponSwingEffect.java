/*
 * A spinning weapon that flies from the caster toward a point and hits enemies it overlaps. start
 * picks one of three behaviours. A player throw hits each enemy once: with level above 0 it shows
 * blood and deals direct damage that can crit, otherwise it applies a status effect. An awakened
 * caster's throw hits up to maxHits2 enemies before finishing. A plain throw stops on its first
 * hit. draw renders on each call; when not paused it also spins, moves and tests collisions, and
 * isComplete and reset expose and clear the finished flag.
 */
package app.skill;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

public class WeaponSwingEffect extends SkillActor{
	float spinAngle=0;
	boolean fromPlayer=false;
	boolean hasBlood=false;
    /**
     * Enemies already hit during this throw; start clears it for player throws and awakened
     * throws.
     */
    ObjectList hitVictims = new ObjectList();
	boolean hitOnce=false;
    int hitCount = 0;      // count how many times we hit so far
	int maxHits = 3;
	
	public Sprite weaponSprite;
	
	public WeaponSwingEffect() {
		weaponSprite=new Sprite(UiHelper.getAtlas("weapon").findRegion("viking1"));
		frameDuration = .3f;
		setBounds(0, 0, weaponSprite.getWidth(), weaponSprite.getHeight());
		// The hit rectangle is 30 pixels smaller than the sprite in each dimension; draw places it
		// 10 pixels in from the sprite's corner.
		hitArea.set(0, 0, getWidth()-30, getHeight()-30);
		setOrigin(Align.center);
	}
	
	public void start(Hero caster, ObjectList<Enemy2> enemies,Vec2 dir,boolean fromPlayer,int level,float critChance2,int maxHits2) {
		super.start(caster, enemies,dir);
		this.fromPlayer=fromPlayer;
		hasBlood=false;
        hitOnce=false;
		// Stored one lower because draw checks the count before incrementing: a maxHits2 of 3
		// makes the third enemy hit finish the throw.
		maxHits=maxHits2-1;
		if(this.fromPlayer){
			if(level>0) {
				hasBlood=true;
			}
			// e.g. damage 400 with ranking 100 and level 5 gives 420.
			damage = (damage*(this.caster.ranking+level))/100; 
			critChance+=critChance2;
			hitVictims.clear();
			
			// The blood animation is built once, on the first player throw with a level above 0.
			if(anim == null && hasBlood) {

		        TextureRegion[] frames = new TextureRegion[9];
		        TextureAtlas atlas = AssetLoader.assets.get("image/effect/berserkerSkill.atlas", TextureAtlas.class);
		        for (int i = 0; i < 9; i++) {
		            frames[i] = atlas.findRegion("blood", i+1);
		        }
		        frameDuration = .11f;
		        anim = new Animation<>(frameDuration, frames);
			}
		}else {
			hitCount = 0;
			if(this.caster.awakened) {
				hitOnce=true;
				hitVictims.clear();
			}
		}

		// same speed as hero
		frameRate=caster.frameRate;
		// Launch point is 10 pixels right of the caster's centre and 50 below it.
		setPosition(caster.getX() + caster.getWidth() / 2 + 10,caster.getY() + caster.getHeight() / 2 - 50);

		//SWING
		float x = getX() + getOriginX();
		float y = getY() + getOriginY();
        direction.set(dir.x - x, dir.y - y);
        // Rotation uses the angle from the sprite's centre to dir, minus 360; angle is then
        // replaced by the heading from the sprite's corner, which draw uses for movement.
        angle = direction.angle()-360;

		setRotation(angle);
		spinAngle=angle;
		angle = MathUtil.atan2(dir.y - getY(), dir.x - getX());

	}
	
    @Override
	public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(finished)return;

        if(hasBlood && fromPlayer) {
			if(!anim.isAnimationFinished(stateTime)) {
				if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime),getX() - 15, getY()-5,90, 90);
			}
        }
        if(!UiHelper.isIdle) batch.draw(weaponSprite,
        		getX(), getY(), getOriginX(), getOriginY(),  getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        
        if(UiHelper.isPause)return;
        //baseline-movement
        weaponSprite.setRotation(spinAngle);
		setRotation(weaponSprite.getRotation());
        //baseline-movement
		spinAngle-=20;
		
		float x = getX();
		float y = getY();
		// Step length comes from UiHelper.scaleByFrameRate applied to the caster's frame rate,
		// which start copied.
		x += MathUtil.cos(angle)*UiHelper.scaleByFrameRate(frameRate);
		y += MathUtil.sin(angle)*UiHelper.scaleByFrameRate(frameRate);
		setPosition(x,y);
		hitArea.setPosition(getX() + 10, getY() + 10);
		
		removeIfOffScreen(x,y);
		
		if(fromPlayer){

			for (int i = 0; i < targets.size; i++) {
				Enemy2 e1=(Enemy2) targets.get(i);
				if(!UiHelper.isTargetable(e1))continue;
				if(hitArea.overlaps(e1.getBounds())) {
					// The identity check (true) limits each enemy to one hit per throw.
					if (!hitVictims.contains(e1, true)) {
                        hitVictims.add(e1);
						if(hasBlood) {
							long dmg3 = damage;
							int bonus = bossBonus;
							if (e1.monsterType == 'B') {
								if (bonus > 0) {
									// Boss bonus and crit stack: 1000 damage with a bonus of 20
									// gives 1200, and a crit with critDamage 50 raises it to 1800.
									dmg3 += (dmg3 * bonus) / 100;
								}
							}
							// rollChance receives a tenth of critChance.
							boolean crit=UiHelper.rollChance(critChance/10);
							if(crit)	// CRIT
								dmg3 += (dmg3 * critDamage) / 100;
							e1.knockBack(caster.getName(),dmg3, crit, 50, true);
						}else applyStatusEffect(e1, 'N',45);
					}
				}
			}
			// Player throws never call finish here; they keep passing through enemies.
			return;
		}
		
		if(targets ==null)
			return;
		
		for (int i = 0; i < targets.size; i++) {
			Enemy2 e1=(Enemy2)targets.get(i);
			if(!UiHelper.isTargetable(e1))continue;
			if(hitOnce) {
				if(hitArea.overlaps(e1.getBounds())) {
					if (!hitVictims.contains(e1, true)) {
                        hitVictims.add(e1);

                        applyStatusEffect(e1, 'N',45);
                        
						if (hitCount >= maxHits) {
							finish();
							return;
						}
						hitCount++;
					}
				}
			}else {
				// Without hitOnce, the first targetable enemy overlapped gets the status effect
				// and ends the throw.
				if (hitArea.overlaps(e1.getBounds())) {
					applyStatusEffect(e1, 'N',45);
					finish();
					return;
				}
			}
			
		}
		
	}

	@Override
	public boolean isComplete() {
		return finished;
	}

	@Override
	public void reset() {
		// Only the finished flag is cleared; start sets the rest of the state again.
		finished=false;
	}
}
