/*
 * Drives a hero projectile that launch aims at a target point and that draw then moves and
 * hit-tests on every frame. The launch flag picks one of two modes. The default mode flies an
 * 8-frame atlas animation with a rotated hit polygon and ends on the first enemy it touches. The
 * flagged mode draws a 16-frame sheet animation, checks a 70 by 70 hit rectangle and passes
 * through enemies, striking each at most once. launch must run before drawing, because it sets the
 * position, the heading and the per-launch counters.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class IceMageSkill extends SkillActor {

	private boolean mageFlag = false;
	/**
	 * Enemies already struck in the flagged mode. The list is cleared on each flagged launch, so
	 * one projectile damages a given enemy only once.
	 */
	ObjectList hitTargets = new ObjectList();
	int hitCount = 0;
	float damage=0;
	boolean active = false;
	/**
	 * Highest hitCount that still applies the 'I' status. With 2, the first three distinct enemies
	 * hit (hitCount 0, 1 and 2) get it.
	 */
	int hitLimit=2;

	public    Animation<TextureRegion> projectileAnim;

	
	public IceMageSkill() {		
		frameDuration = 0.1f; 
		TextureRegion[] frames = new TextureRegion[8];
		TextureAtlas at = AssetLoader.assets.get("image/effect/iceMageSkill.atlas", TextureAtlas.class);
		for (int i = 0; i < 8; i++) {
			frames[i] = at.findRegion("wizardProjectile2", i+1);
			if (i == 0) {
				setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
			}
		}
		anim = new Animation<TextureRegion>(frameDuration, frames);
		
	    // The hit polygon is the sprite box inset by 10 on the left, top and bottom and by 35 on
	    // the right. For a 100 by 50 frame it spans x 10 to 65 and y 10 to 40.
	    float[] vertices = new float[]{10f,10f, getWidth()-35f,10f, getWidth()-35f, getHeight()-10f, 10f, getHeight()-10f};
		hitPolygon = new Polygon(vertices);
	
		setOrigin(Align.left);
		
		// second ability
		TextureRegion[] frames2 = new TextureRegion[16];
		Texture sheet = AssetLoader.assets.get("image/effect/iceMageSkill2.png", Texture.class);
		int frameWidth = sheet.getWidth()  / 4;
		int frameHeight = sheet.getHeight() / 4;
		// Cuts the sheet into a 4 by 4 grid, and the loop below flattens it row by row into 16
		// frames.
		TextureRegion[][] split = TextureRegion.split(sheet, frameWidth, frameHeight);
	    int index = 0;
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				frames2[index] = split[y][x];
				index++;
			}
		}		
		frameDuration = 0.06f; 
		projectileAnim = new Animation<TextureRegion>(frameDuration, frames2);


		hitArea.setSize(70,70);
	}

	public void launch(Hero hero, ObjectList<Enemy2> enemies, Vec2 target, boolean mageFlag,float damage) {		
		super.start(hero, enemies, target);
		this.mageFlag = mageFlag;
		this.range = hero.range;
		hitCount = 0;
		this.damage=damage;
		if (mageFlag) {
	    // Percent scaling by the hero's ranking: damageValue 200 with ranking 150 gives
	    // 200*150/100 = 300.
	    damageValue = (damageValue * hero.ranking) / 100;
		range  = hero.range-1.5f;
		hitLimit=2;
		hitTargets.clear();
		setPosition(hero.getX() + hero.getWidth() / 2.0f + 5, hero.getY() - 40f);
		// The hit rectangle sits 25 in from the sprite corner, the same offset draw uses while the
		// projectile flies.
		hitArea.setPosition(getX()+25, getY()+25);
		float ox = getX() + getOriginX();
		float oy = getY() + getOriginY();
		direction.set(target.x - ox, target.y - oy);
		   float rotate = direction.angle()-360f;
		setRotation(rotate);
		// Heading that draw uses to step the actor along its cos and sin each frame. It is
		// computed separately from the sprite rotation set above.
		angle = MathUtil.angleBetween(target.y - (getY() + getHeight() / 2), target.x - getX());
		if (hero.awakened)hitLimit=5;
		  }else {
		setPosition(hero.getX() + hero.getWidth() / 2.0f + 10, hero.getY());
		hitPolygon.setPosition(getX(), getY());
		float ox = getX() + getOriginX();
		float oy = getY() + getOriginY();
		direction.set(target.x - ox, target.y - oy);
		   float rotate = direction.angle()-360f;
		setRotation(rotate);
		hitPolygon.setRotation(rotate);
		angle = MathUtil.angleBetween(target.y - (getY() + getHeight() / 2), target.x - getX());
		 }
	}

	@Override
	public void draw(Batch batch, float delta) {
		super.draw(batch, delta);
		
		if (!mageFlag) {

		if(!UiHelper.isIdle)
		batch.draw(anim.getKeyFrame(stateTime, true),getX() , getY(),getOriginX(),getOriginY(),getWidth(),getHeight(), getScaleX(), getScaleY(), getRotation());
		if (UiHelper.isPause)
			return;
		float x = getX(), y = getY();
		// Step length is range scaled by the frame rate, so the flagged mode, whose range is
		// lowered by 1.5, moves slower.
		x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(range);
		y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(range);
		setPosition(x, y);
		hitPolygon.setPosition(x, y);
		removeIfOffScreen(x, y);
		for (int i = 0; i < targets.size; i++) {
		    Enemy2 enemy = targets.get(i);
			if (UiHelper.isTargetable(enemy) && enemy.overlapsShape(hitPolygon)) {
				dealDamage(enemy);
				
				finish();
				return;
			}
		}
		}else {
			
			if(!UiHelper.isIdle)
			batch.draw(projectileAnim.getKeyFrame(stateTime, true),getX() , getY());
			if (UiHelper.isPause)
				return;
			float x = getX(), y = getY();
			x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(range);
			y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(range);
			setPosition(x, y);
			hitArea.setPosition(x+25, y+25);
			removeIfOffScreen(x, y);
			

			if (targets != null)
				for (int i = 0; i < targets.size; i++) {
					Enemy2 enemy = targets.get(i);
					if (UiHelper.isTargetable(enemy)) {
								// The identity contains check plus the add mean an enemy that
								// overlaps for many frames is processed only on the first one.
								if (hitArea.overlaps(enemy.getHitBox()) && !hitTargets.contains(enemy, true) ) {
									hitTargets.add(enemy);		

								if (hitCount<=hitLimit && enemy.monsterType!='B') {
	                applyStatusEffect(enemy, 'I', damage);
								}
   
								hitCount++;
						   dealDamage(enemy);
					
							}
					}
				}
			}
		}
	}
