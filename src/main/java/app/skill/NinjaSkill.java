/*
 * Throws a ninja weapon from the hero toward a target, moving and hit-testing it inside draw on
 * each frame. A plain throw damages the first enemy its rotated polygon touches and then ends. An
 * explosive throw instead switches to a charging phase on first contact. It hits that enemy
 * through applyHit with a crit roll, then hits every other enemy inside a 90 by 90 area once with
 * a non-crit hit while a poison cloud plays. launch resets the per-throw state and must run before
 * drawing. applyHit turns base damage, bonuses and crit into the values passed to applyPoison.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import core2.Time;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class NinjaSkill extends SkillActor {
    private float elapsed = 0;
    
	/**
	 * charging marks the area phase after an explosive hit; smokeStarted makes the area damage run
	 * only on the first charging frame.
	 */
	private boolean charging = false, smokeStarted = false, explosive = false;
    /**
     * Throw level from launch. Levels 1 to 4 delay the first drawn frame by 0.2 seconds per level
     * of stateTime.
     */
    private int level8 = 0;
    private Sprite weaponRegion;
    
    public Animation<TextureRegion> weaponFrames;
    public Animation<TextureRegion> smokeAnim;
    
    private int baseDamage = 50, effectChance = 50;
    private float knockback = 3f;
    /**
     * Status damage per hit before bonuses, derived in launch from statusValue and effectChance.
     */
    private long statusDamage = 0;
    /**
     * Enemies already hit during this throw. The directly struck enemy is added so the area pass
     * skips it.
     */
    ObjectList hitTargets = new ObjectList();
    
    public NinjaSkill() {
        TextureAtlas atlas = UiHelper.getAtlas("weapon");
        AtlasRegion region = atlas.findRegion("ninjaWeapon");
        weaponRegion = new Sprite(region);
        
        TextureRegion[] frames = new TextureRegion[3];
        TextureAtlas gemTxtur = AssetLoader.assets.get("image/weapon/weapon.atlas", TextureAtlas.class);
        
        for (int i = 0; i < 3; i++) 
            frames[i] = gemTxtur.findRegion("ninja" + i);
    
        weaponFrames = new Animation<TextureRegion>(0.08f, frames);
            
        frameDuration = 0.3f;
        scale = 0.5f;
        setBounds(0, 0, weaponRegion.getWidth(), weaponRegion.getHeight());
        setOrigin(Align.left);
        
        // The polygon covers the weapon box minus its last 40 units of width.
        float[] vertices = new float[]{
                0f,0f,
                getWidth()-40,0f,
                getWidth()-40, getHeight(),
                0f, getHeight()
        };
        hitPolygon = new Polygon(vertices);
        hitArea.setSize(90,90);
        
        
        TextureRegion[] frames2 = new TextureRegion[16];
        Texture sheet = AssetLoader.assets.get("image/effect/poision.png", Texture.class);
        int frWidth = sheet.getWidth()  / 4;
        int frHeight = sheet.getHeight() / 4;
        // The 16 poison frames come from a 4 by 4 sheet flattened row by row, and become anim, the
        // cloud drawn while charging.
        TextureRegion[][] temp = TextureRegion.split(sheet, frWidth, frHeight);
        int iindex = 0;
        for (int u = 0; u < 4; u++) {
                for (int v = 0; v < 4; v++) {
                        frames2[iindex] = temp[u][v];
                        iindex++;
                }
        }
        
        anim = new Animation<TextureRegion>(0.04f, frames2);
        
        frames2 = new TextureRegion[15];
        TextureAtlas at2 = AssetLoader.assets.get("image/effect/ninjaSkill1.atlas", TextureAtlas.class);
        for (int i = 0; i < 15; i++) 
                frames2[i] = at2.findRegion("smoke_3", i);  
        
        smokeAnim = new Animation<TextureRegion>(0.1f, frames2);
    }
    
    public void launch(Hero hero, ObjectList<Enemy2> enemies, Vec2 target, int level, boolean explosive, boolean trigger, int base, int chance, float knockback) {
    	super.start(hero, enemies, target);
    	
    	this.level8 = level;
    	this.baseDamage = base;
    	this.effectChance = chance;
    	this.knockback = knockback;
    	hitTargets.clear();
    	// Only a triggered throw rescales damageValue: by ranking for a plain throw, by tier for
    	// an explosive one.
    	if (trigger) {
	    	if (explosive==false)
	    		damageValue = (damageValue * caster.ranking) / 100;
	    	else {
	    		damageValue = (damageValue * caster.tier) / 100;
	    		hitTargets.clear();
	    	}
    	}
    	
    	// Percent share of the status value: statusValue 200 with chance 50 gives 100.
    	statusDamage = (statusValue*effectChance)/100;
    	this.explosive = explosive;
    	
        charging = false;
        smokeStarted = false;
        elapsed = 0;
        
        setPosition(hero.getX() + hero.getWidth()/2.0f+10, hero.getY() + hero.getHeight()/2.0f-20);
        
        float ox = getX() + getOriginX();
        float oy = getY() + getOriginY();
        direction.set(target.x - ox, target.y - oy);
        float r = direction.angle() - 360f;
        
        setRotation(r);
        hitPolygon.setRotation(r);
        
        // Heading from the actor's corner to the target, which draw follows with cos and sin to
        // move it.
        angle = MathUtil.angleBetween(target.y - (getY()), target.x - (getX()));
        
        range = hero.range;   
        
        setPosition(getX(), getY());
        hitPolygon.setPosition(getX(), getY());
        hitArea.setPosition(getX(), getY());
    }
    
    public void applyHit(Enemy2 e, boolean crit) {
    	long dmg = 0, sDmg = statusDamage;
    	boolean ch = false;
    	
    	//apply as attack
        if (e.monsterType == 'B') {
        	// For type 'B', the base percent plus any positive damageBonus boosts both amounts:
        	// damageValue 100 and statusDamage 100 with 50 percent become 150 and 150.
        	int chance = baseDamage;
        	if (damageBonus>0) 
        		chance += damageBonus;
        	
        	dmg = damageValue + (damageValue*chance)/100;
        	sDmg += (sDmg*chance)/100;
	        if (crit) {
	            // critChance is divided by 10 before rolling. A successful roll adds critBonus
	            // percent, so 150 damage with critBonus 50 becomes 225.
	            ch = UiHelper.rollChance(critChance / 10f);
	            if (ch)
	                dmg += (dmg*critBonus)/100; 
	        }else {
	            // A hit without crit (the cloud) deals no base damage, only the status damage.
	            dmg = 0;
	            ch = false;
	        }
        }else {        	
        	// Other enemies get the unboosted damageValue, and their status damage stays at plain
        	// statusDamage.
        	dmg = damageValue;
        	
	        if (crit) {
	            ch = UiHelper.rollChance(critChance / 10f);
	            if (ch)
	                dmg += (dmg*(critBonus))/100; 
        	}else {
        	    dmg = 0;
        	    ch = false;
        	}
        	
        }
        
        // Both the direct and status amounts reach the enemy in one applyPoison call, together
        // with the crit result and knockback.
        e.applyPoison(caster.getName(), dmg, sDmg, ch, knockback);
    }
    
    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        
        if (!finished) {
	        if (charging) {
	            if (smokeStarted==false) {
	                smokeStarted = true;
	                
	                // The area is placed relative to where the weapon stopped, so the cloud
	                // appears at the point of impact.
	                hitArea.setPosition(getX()+ 30f, getY()-40f);
	                if (targets != null) {
	                    for (int i = 0; i < targets.size; i++) {
	                        Enemy2 e = targets.get(i);
	                        		
	                        if (!UiHelper.isTargetable(e) )
	                            continue;
	                        
	                        // The area pass tests hit box overlap and skips enemies already in
	                        // hitTargets. The hits it applies are non-crit, so they carry only
	                        // status damage.
	                        if (e.getHitBox().overlaps(hitArea) && !hitTargets.contains(e, true))
	                            applyHit(e, false);
	                    }
	                }
	            }
	            
	            if (smokeStarted) {
	                // The cloud runs on its own elapsed clock, reset to 0 in launch and fed from
	                // Time, so it starts at its first frame rather than at stateTime.
	                elapsed += Time.DeltaTimer.getDelta();
	                if (!anim.isAnimationFinished(elapsed)) 
	                    if (!UiHelper.isIdle)
	                    batch.draw(anim.getKeyFrame(elapsed), hitArea.x - 45, hitArea.y - 50);
	            }
	        }else {
	            // higher levels start drawing later
	            if (this.level8==1 && this.stateTime<=0.2)
	                return;
	            else if (this.level8==2 && this.stateTime<=0.4)
	                return;
	            else if (this.level8==3 && this.stateTime<=0.6)
	                return;
	            else if (this.level8==4 && this.stateTime<=0.8)
	                return;
	            
	            if (explosive) {
	                if (!UiHelper.isIdle)
	                batch.draw(smokeAnim.getKeyFrame(stateTime), getX() - 65f, getY() - 3f, getOriginX() + 65f, getOriginY() + 3f, 100f, 30f, getScaleX(), getScaleY(), getRotation());
	                if (!UiHelper.isIdle)
	                batch.draw(weaponFrames.getKeyFrame(stateTime, true), getX() - 40, getY() - 5f, getOriginX() + 35f, getOriginY() + 5f, 110f, 38f, getScaleX(), getScaleY(), getRotation());
	            }  
	            if (!UiHelper.isIdle)
	            batch.draw(weaponRegion, getX(),getY(),getOriginX(),getOriginY(),getWidth(),getHeight(), getScaleX(), getScaleY(), getRotation());
	            // Paused frames still draw the weapon but skip movement and hit tests.
	            if (UiHelper.isPause)
	        		return;
	            
	            float x = getX(), y = getY();
	            
	            x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(range);
	            y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(range);
	            setPosition(x, y);
	            hitPolygon.setPosition(x, y);
	            removeIfOffScreen(x, y);
	            
	            if (targets != null) {
	                for (int i = 0; i < targets.size; i++) {
	                    Enemy2 e = targets.get(i);
	                    if (UiHelper.isTargetable(e) && e.overlapsShape(hitPolygon)) {
	                        // An explosive hit stops movement by entering the charging phase
	                        // instead of calling finish.
	                        if (explosive) {
	                            charging = true;
	                            hitTargets.add(e);
	                            applyHit(e, true);
	                            return;
	                        }
	                        
	                        dealDamage(e);
	                        finish();
	                        return;
	                    }
	                }
	            }
	        }
        }
    }

	/**
	 * Completion reports only finished, which reset clears so the actor can be launched again.
	 */
	@Override
	public boolean isComplete() {
		return finished;
	}
	@Override
	public void reset() {
		finished=false;
	}
	
}
