/*
 * One actor plays five team skills chosen by a mode letter: an airship that crosses the screen
 * dropping cannonballs, a buff for staged heroes, a sword barrage striking random enemies in two
 * waves, and two potion icons that fly to a fixed spot near the top-left. start must run before
 * draw. It sums the heroes' power, resets per-run state and loads the mode's animations once. draw
 * then renders and advances the chosen mode on each call, and modes A, C, D and E finish
 * themselves there. While UiHelper.isPause is set, modes A, D and E still draw but stop moving.
 */
package app.skill;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import game.hero.skill.SkillActorState;
import util.HitBox;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class SkillEffect extends SkillActor {
	
	/**
	 * Passed as both of the first two arguments to applyBuff in mode B.
	 */
	private int level3=0; //buff level
	ObjectList<Hero> heroes;
	private Sprite doorSprite;
    private Animation<TextureRegion> swordAnim;
	
	private boolean launched=false;
	private int airshipPercent;
	private Sprite mpIcon=null;
	private Sprite hpIcon=null;
	Vec2 target14=new Vec2();
	/**
	 * Selects which branch of start and draw runs.
	 */
	private char mode='A';
	private Animation<TextureRegion> crewAnim;
	float angle2=0;
	float travelTime=0;
	//SWORDS
	private int swordPercent;
	/**
	 * X position the airship must reach before its next cannonball check; start resets it to 160.
	 */
	float nextSpawnX=160;

	Color tint = new Color();
	/**
	 * Base for airship and sword damage, recomputed on each start.
	 */
	private long totalPower=0;
	
	private int soundId;
	private int effectId;
	
	public SkillEffect(int level, int airshipPercent,int swordPercent, int soundId,int effectId) {
		level3 = level;
		this.airshipPercent = airshipPercent;
		this.swordPercent = swordPercent;
		this.soundId=soundId;
		this.effectId=effectId;
		hitBox = new HitBox();
		// Fixed tint passed to every sword strike.
		tint.set(.15f, 0.7f, 0.75f, 1f);
	}

	public void start(ObjectList<Hero> heroes, ObjectList<Enemy2> targets, Vec2 dir, char type) {
		
		this.heroes=heroes;
		this.targets=targets;
		totalPower=0;
		// Power is summed over the whole list, including heroes that mode B later skips for having
		// no stage.
		for (int i = 0; i < this.heroes.size; i++) {
			SkillActorState h=this.heroes.get(i);
			totalPower += h.power;
		}
		stateTime = 0;
		duration=1.3f;
		nextSpawnX=160;
		elapsed = 0;
		hitDone = false;
		launched=false;
		finished = false;
        spawnCount = 0;
        angle2=0;
        travelTime=0;
        mode=type;

		
		
		if(type=='A') { //AIRSHIP
			
			// e.g. total power 2000 with airshipPercent 35 gives 700, the damage handed to each
			// cannonball.
			damage = (totalPower * airshipPercent) / 100;
			// doorSprite doubles as the load-once flag, so the sheets are split and the cannonball
			// pool registered only on the first airship run.
			if(doorSprite == null) {
				doorSprite=new Sprite(UiHelper.getAtlas("weapon").findRegion("side_door"));
				
		        TextureRegion[] frames = new TextureRegion[20];
		        Texture img =AssetLoader.assets.get("image/effect/airshipSkill.png",Texture.class);
		        // The sheet is split into a grid of 5 columns by 4 rows, read row by row into 20
		        // frames.
		        TextureRegion[][] tmp = TextureRegion.split(img,img.getWidth()/ 5, img.getHeight() / 4);
		        int index = 0;
		        for (int i = 0; i < 4; i++) {
		            for (int j = 0; j < 5; j++) {
		                frames[index++] = tmp[i][j];
		            }
		        }

		        frameDuration = .2f;
		        anim = new Animation<>(frameDuration, frames);
		        
		        //crew
		        frameDuration = .07f;
		        TextureRegion[] frames2 = new TextureRegion[12];
		        Texture img2 =AssetLoader.assets.get("image/hero/dwarf/Dwarf_Idle_Spritesheet.png",Texture.class);
		        // 3 rows of 4 columns give the crew's 12 idle frames.
		        TextureRegion[][] tmp2 = TextureRegion.split(img2,img2.getWidth()/ 4, img2.getHeight() / 3);
		        index = 0;
		        for (int i = 0; i < 3; i++) {
		            for (int j = 0; j < 4; j++) {
		                frames2[index++] = tmp2[i][j];
		            }
		        }
		        crewAnim = new Animation<>(frameDuration, frames2);

	            // draw obtains cannonballs from this pool, so it must be registered before the
	            // first spawn.
	            Pools.register(CannonBallEffect.class, new ObjectPool<CannonBallEffect>(1,10) {
	            	 @Override
	                    protected CannonBallEffect newObject() {
	            		 	UiHelper.log("AirshipSkill newObject");
	                        return new CannonBallEffect();
	                    }
	            });
			}
			// Starts 150 pixels left of the screen so the ship glides in.
			setPosition(-150, AssetLoader.designHeight/ 2+50);
			SoundManager.getInstance().playSoundQueued("airship",2f);
			
		}else if(type=='B') { //BUFF
			
			for (int i = 0; i < heroes.size; i++) {
				Hero h = heroes.get(i);
				if (h.getStage() == null ) {
					continue;
				}
				// Heroes with element 'M' get no buff.
				if (h.element != 'M' ) {
					float atkBuff = 0;
					float skillBuff = 0;
					// Every buffed hero gets the same power buff of 10; only the attack and skill
					// buffs vary by name.
					float powerBuff=10;
					
					// Exact names are matched first; the mortar, tesla, cannon, magic1 and magic2
					// families match by prefix, and any unlisted name keeps 0 for both.
					if (h.getName().equals("ninja")) {
						atkBuff = -15f;
						skillBuff = -5f;
					}else if (h.getName().equals("archer")) {
						atkBuff = 0;
						skillBuff = 0f;
					}else if (h.getName().equals("wizard")) {
						atkBuff = -20f;
						skillBuff = -5f;
					}else if (h.getName().equals("iceMage")) {
						atkBuff = -16.5f;
						skillBuff = -5f;
					}else if (h.getName().equals("buffMage")) {
						atkBuff = -10f;
						skillBuff = -5f;
					}else if (h.getName().equals("viking")) {
						atkBuff = 00f;
						skillBuff = 05f;
					}else if (h.getName().equals("fireMage")) {
						atkBuff = -20f;
						skillBuff = -4f;
					}else if (h.getName().equals("knight")) {
						atkBuff = 0;
						skillBuff = 0f;
					}else if (h.getName().equals("bow")) {
						atkBuff = 15f;
						skillBuff = 15f;
					}else if (h.getName().equals("darkMage")) {
						atkBuff = -14;
						skillBuff=-8;
					}else if (h.getName().equals("swordsman")) {
						atkBuff = -15;
						skillBuff=-8;
					}else if (h.getName().equals("hunter")) {
						atkBuff = -9f;
						skillBuff = -4f;
					}else if (h.getName().equals("gladiator")) {
						atkBuff = -6f;
						skillBuff = -6f;
					}else if (h.getName().equals("ballista")) {
						atkBuff = -15f;
						skillBuff = -5f;
					}else if (h.getName().equals("magma")) {
						atkBuff = 4;
						skillBuff=10;
					}
					else if (h.getName().startsWith("mortar")) {
						atkBuff = -5;
						skillBuff=8;
					}else if (h.getName().startsWith("tesla")) {
						atkBuff = -33;
						skillBuff=4;
					}else if (h.getName().startsWith("cannon")) {
						atkBuff = 0;
						skillBuff=-3;
					}else if (h.getName().startsWith("magic1")) {
						atkBuff = 2;
						skillBuff=0;
					}else if (h.getName().startsWith("magic2")) {
						atkBuff = -10;
						skillBuff=-12;
					}else if (h.getName().equals("pet1")) {
						atkBuff = 0;
						skillBuff = 0f;
					}
					h.applyBuff(level3, level3, powerBuff, atkBuff, skillBuff,true);

				}
			}
			SoundManager.getInstance().playSound("buff1");
		}else if(type=='C') { //SWORDS
	        // Same percentage scheme as the airship, but using swordPercent.
	        damage = (totalPower * swordPercent) / 100;
	       
	        // swordAnim doubles as the load-once flag.
	        if(swordAnim == null) {
	            frameDuration = .06f;
	            TextureRegion[] frames = new TextureRegion[22];
	    		TextureAtlas atlas=AssetLoader.assets.get("image/effect/other/touchSkill3.atlas",TextureAtlas.class);
	    		for (int i = 0; i < 22; i++) {
	    		    frames[i] = atlas.findRegion("swords" + i);
	    		 }
	            swordAnim = new Animation<>(frameDuration, frames);
	        }
	        // Places the 1200-wide sword strip's left edge 550 pixels left of the screen's centre
	        // line.
	        setPosition(AssetLoader.designWidth/2-550, 60);
		}else if(type=='D') {
	        // A new icon sprite is created on every start of this mode.
	        mpIcon = new Sprite(UiHelper.getAtlas("icon").findRegion("potions_mp"));
	        direction.set(dir.x - 30, dir.y - 30); // dir  start loc
			setPosition(direction.x,direction.y);
			// Flight target near the top-left; the MP icon aims 70 pixels below the top, the HP
			// icon 40.
			target14.set(140,AssetLoader.designHeight -70 );
			// The heading is fixed once here; draw steps along it without re-aiming.
			angle2 = MathUtil.atan2(target14.y - direction.y, target14.x - direction.x);
			SoundManager.getInstance().playSound("touchSkill");
		}else if(type=='E') {
	        hpIcon = new Sprite(UiHelper.getAtlas("icon").findRegion("potions_hp"));
	        direction.set(dir.x - 30, dir.y - 30);
			setPosition(direction.x,direction.y);
			target14.set(140,AssetLoader.designHeight -40 );
			angle2 = MathUtil.atan2(target14.y - direction.y, target14.x - direction.x);
			SoundManager.getInstance().playSound("touchSkill");
		}
	}

	
	@Override
	public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(mode=='A') {//airship
        	
			// A width of -130 draws the crew mirrored, placed relative to the ship.
			if(!UiHelper.isIdle) batch.draw(crewAnim.getKeyFrame(stateTime, true), getX()+285, getY()+115,-130,130);
			
	        if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime, true), getX(),  getY());
	        
	        
			// Each time the ship passes the mark, the mark moves 140 further, so checks fall at x
			// 160, 300, 440 and onward.
			if(getX()>=nextSpawnX) {
				nextSpawnX+=140;
				// Only the first 7 checks spawn a ball, but spawnCount keeps rising, so later
				// checks do nothing.
				if(spawnCount<7) {
					CannonBallEffect ball = Pools.obtain(CannonBallEffect.class);
		        	ball.start(targets,getX()+155,getY()+50,damage);
		            UiHelper.mainGroup.addActor(ball);
		            UiHelper.sceneActors.add(ball);
				}

				spawnCount++;
			}
			// The door shows from x 140 until the seventh check.
			if(getX()>=140 && spawnCount<7) {
				if(!UiHelper.isIdle) batch.draw(doorSprite, getX()+145, getY()+60);
			}
			
			// While isPause is set the ship is drawn but frozen in place.
			if(UiHelper.isPause)return;
			// The ship moves 3.5 pixels per draw call, so its speed follows the frame rate.
			setX(getX()+3.5f);
			if (getX()>=AssetLoader.designWidth) {
				SoundManager.getInstance().stopSound("airship");
				finish();
			}
			return;
        }    
        
        
        
        
        
        if(mode=='C') {
	        // The animation is 22 frames of 0.06 s, so the sword strip is drawn for about 1.32 s.
	        if(swordAnim.isAnimationFinished(stateTime))
	            finish(); 
	        else {
		        if(!UiHelper.isIdle) batch.draw(swordAnim.getKeyFrame(stateTime), getX(), getY(), 1200, 500);
	        }
	        
	        int index2 = swordAnim.getKeyFrameIndex(stateTime);//getFrameIndex
	        
	        // The first wave comes at frame 4 (stateTime 0.24); hitDone keeps it to one pass.
	        if(index2 >= 4 && !hitDone) {
	        	SoundManager.getInstance().playSound("launch3");
		        hitDone = true;
		        //active enemies
		        targets.shuffle();
		        int maxTarget=0;
				for (int i = 0; i < targets.size; i++) {
					Enemy2 target = targets.get(i);
					if(UiHelper.isTargetable(target)) {
						strike(target,mode,tint);
						// The check runs after striking, so a wave hits at most 10 targetable
						// enemies, as maxTarget goes from 0 through 9.
						if(maxTarget>=9)break;
						maxTarget++;
					}
				}
					
	        }
			// The second wave comes at frame 10 (stateTime 0.6) and is guarded by launched; it
			// ends the whole draw call with return instead of break.
			if(index2 >= 10 && !launched) {
				launched=true;
				SoundManager.getInstance().playSound("launch3");
				//active enemies
		        targets.shuffle();
		        int maxTarget=0;
				for (int i = 0; i < targets.size; i++) {
					Enemy2 target = targets.get(i);
					if(UiHelper.isTargetable(target)) {
						strike(target,mode,tint);
						if(maxTarget>=9)return;
						maxTarget++;
					}
				}
			}
        }
        
        if(mode=='D') { //MP
        	mpIcon.setPosition(getX(),getY());
			// travelTime doubles as the spin angle, growing by 5 degrees per unpaused call.
			mpIcon.setRotation(travelTime);
			if(!UiHelper.isIdle) mpIcon.draw(batch);
        	
			if(UiHelper.isPause)return;
			travelTime+=5;
			float x = direction.x;
			float y = direction.y;
			// Steps 15 pixels along the fixed heading per call.
			x += MathUtil.cos(angle2) * 15;
			y += MathUtil.sin(angle2) * 15;
			direction.set(x, y);
			setPosition(direction.x,direction.y);
			// Arriving within 10 pixels of the target ends the flight with the sound cue;
			// otherwise the next check ends it once the icon is more than 50 pixels above the
			// screen.
			if(target14.within(direction, 10)){
				UiHelper.musicController.playCue(soundId);
				finish();
				return;
			}
			if(getY() >= AssetLoader.designHeight+50) {
				UiHelper.musicController.playCue(soundId);
				finish();
			}
        }
        
        if(mode=='E') { //HP
        	hpIcon.setPosition(getX(),getY());
        	hpIcon.setRotation(travelTime);
        	
			if(!UiHelper.isIdle) hpIcon.draw(batch);
        	
			if(UiHelper.isPause)return;

			travelTime+=5;
			float x = direction.x;
			float y = direction.y;
			x += MathUtil.cos(angle2) * 15;
			y += MathUtil.sin(angle2) * 15;
			direction.set(x, y);
			setPosition(direction.x,direction.y);
			
			if(target14.within(direction, 10)){
				// Same flight as mode D, but the ending plays effectId through audioController
				// instead of the cue.
				UiHelper.audioController.playEffect(effectId);
				finish();
				return;
			}

			if(getY() >= AssetLoader.designHeight+50) {
				UiHelper.audioController.playEffect(effectId);
				finish();
			}
        }
	}

}
