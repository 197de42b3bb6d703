/*
 * Runs one pooled orc enemy whose draw call is also its per-frame update. behaviorMode cycles
 * through walking ('W'), waiting ('I') and attacking ('A'), and 'D' plays the die frames before
 * paying out treasure and removing the actor. configure must run before the first draw: it picks
 * the stop line boundaryX, loads four animations for the dataNode name and builds the hit shapes.
 * While walking, updateMovement steers toward random waypoints, and reaching boundaryX starts an
 * attack. After each attack, moveState 'M' sends the orc back to boundaryX before it waits.
 * launchAttack either spawns a pooled skill effect or only shows floating damage text, depending
 * on the type name.
 */
package app.monster;

import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;
import game.hero.skill.Hero;
import app.skill.TouchSkillEffect;
import app.effect.MonsterSkillEffect;
import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.Animation;
import game.audio.SoundManager;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class OrcMonster  extends Enemy2 {

	/**
	 * Scratch vectors held as fields and reused on every updateMovement call; position copies the
	 * actor's x/y only for the length of that call.
	 */
	private Vec2 position = new Vec2();
	private Vec2 velocity = new Vec2();
	private Vec2 step = new Vec2();
	private Vec2 direction = new Vec2();
	/**
	 * Current waypoint, meaningful only while moving is true.
	 */
	private Vec2 target10 = new Vec2();
	/**
	 * 'W' means wandering toward random waypoints. 'M' is set after an attack: it makes the next
	 * waypoint boundaryX and turns arrival into a switch to waiting.
	 */
	private char moveState = 'W';
	private float targetX = 0.0f;
	private float targetY = 0.0f;
	/**
	 * True from choosing a waypoint until it is reached or the orc leaves the allowed area; while
	 * false, updateMovement picks a new waypoint.
	 */
	private boolean moving = false;
	
	/**
	 * Name of the dataNode this orc was configured with; it selects the atlases, the health bar
	 * offset and whether an attack spawns an effect.
	 */
	String monsterType3 = "";
	/**
	 * Name whose animations are currently loaded, so a pooled instance reconfigured with the same
	 * name skips reloading.
	 */
	String loadedType = "";

	/**
	 * Keeps hitbox at a fixed offset from the actor origin: (150,30) for monsterType 'B', (90,20)
	 * otherwise. overlapsShape calls this before each test.
	 */
	@Override
	public HitBox updateHitBox() {
		if (monsterType == 'B') {
			hitbox.setPosition(getX() + 150, getY() + 30);
		} else {
			hitbox.setPosition(getX() + 90, getY() + 20);
		}
		return hitbox;
	}

	/**
	 * Called once per frame, so it advances movement and state changes as well as drawing.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		switch (behaviorMode) {
		// Moves first, then draws the walk frames (held in idleFrames, loaded from walk.atlas) at
		// the new position.
		case 'W':
			updateMovement(moveTime);
			batch.draw(idleFrames.getKeyFrame(animTime, true), getX(), getY(), getWidth(), getHeight());
			break;

		// stateElapsed grows only while canAct is true, so a blocked orc waits longer.
		// attackFrames holds the idle.atlas frames.
		case 'I':
			if (canAct()) {
				stateElapsed += deltaTime;
			}
			batch.draw(attackFrames.getKeyFrame(animTime, true), getX(), getY(), getWidth(), getHeight());
			// This check comes before the timer, so an orc for which isPastLine is true resumes
			// walking instead of attacking, even when its wait is over.
			if (isPastLine()) {
				animTime = 0.0f;
				behaviorMode = 'W';
			}else if (stateElapsed >= getSlowedSpeed()) {
				animTime = 0.0f;
				launched = false;
				behaviorMode = 'A';
			}
			break;
			
		case 'A':
			// Reset here so the next wait starts from zero. deathFrames holds the attack1.atlas
			// frames.
			stateElapsed = 0;
			int frameIndex = deathFrames.getKeyFrameIndex(animTime);
			if (sizeClass == 'B') {
				if (frameIndex >= 6 && launched == false) {
					launched = true;
					launchAttack(batch, parentAlpha);
				}
			} else {
				if (frameIndex >= 6 && launched == false) { // 7번째 이미지 띄울때 발사체 띄우기
					launched = true;
					launchAttack(batch, parentAlpha);
				}
			}
			batch.draw(deathFrames.getKeyFrame(animTime), getX(), getY(), getWidth(), getHeight());
			// After the swing the orc walks again with moveState 'M', so updateMovement heads
			// straight back to boundaryX before waiting.
			if (deathFrames.isAnimationFinished(animTime)) {
				animTime = 0.0f;
				behaviorMode = 'W';
				moveState = 'M';
				launched = false;
			}
			break;

		case 'D':			
			// frozen limits the die sound to the first dead frame, and the sound plays only for
			// monsterType 'B'.
			if (frozen == false) {
				frozen = true;
				if(monsterType == 'B') {
					SoundManager.getInstance().playSoundNowAt("die1", 0.9f);
				}
			}
			// 죽는 애니
			if (skillFrames.isAnimationFinished(animTime) == false) {
				// skillFrames holds the die.atlas frames. When they end, treasure is collected,
				// complete is set and the actor leaves the stage in the same frame.
				batch.draw(skillFrames.getKeyFrame(animTime), getX(), getY(), getWidth(), getHeight());
			} else {
				super.collectTreasure(batch, parentAlpha);
				complete = true;
				remove();
			}
			break;
		}
		// Ice overlay centred on the sprite, drawn in every state including death.
		drawIceEffect(batch, parentAlpha, getX() + getWidth() / 2 - 15, getY() + getHeight() / 2 - 60);

	}

	@Override
	public boolean overlapsShape(Polygon other) {
		// hitShape vertices are relative to the actor origin, so the shape is moved to the current
		// position before the test, and the hitbox is refreshed alongside it.
		hitShape.setPosition(getX(), getY());
		updateHitBox();
		return Intersector.overlaps(hitShape, other);
	}

	/**
	 * Both shapes are 60 wide. For 'B' the polygon spans x 150–210 and y 30–140, and the hitbox is
	 * 120 tall from y+20. Otherwise the polygon spans x 90–150 and y 20–100.
	 */
	@Override
	public void initBounds() {
		if (monsterType == 'B') {
			hitShape = new Polygon(new float[] { 150, 30, 210, 30, 210, 140, 150, 140 });
			hitbox = new HitBox(getX() + 150, getY() + 20, 60, 120);
		} else {
			hitShape = new Polygon(new float[] { 90, 20, 150, 20, 150, 100, 90, 100 });
			hitbox = new HitBox(getX() + 100, getY() + 20, 60, 80);
		}
	}
	
	@Override
	public void positionHealthBar() {
		// orcs4 puts the bar 15 units higher and 5 units further right than the other types.
		if(monsterType3.equals("orcs4")) {
			healthBar.setPosition(hitbox.x - 15, hitbox.y + hitbox.height + 45);
		}else {
			healthBar.setPosition(hitbox.x - 20, hitbox.y + hitbox.height + 30);
		}
	}

	@Override
	public void drawPoisonEffect(Batch batch, float parentAlpha) {
		// The poison overlay loops on poisonElapsed and is anchored below the hitbox centre.
		TextureRegion frame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
		batch.draw(frame, hitbox.x + hitbox.width / 2 - 65, hitbox.y - 25);
	}
	
	/**
	 * Re-initialises an instance for a new spawn. sizeClass and monsterType are read only after
	 * setupMonster and initFromConfig have run.
	 */
	public void configure(
			float xPos,
			float yPos,
			DataNode dataNode,
			long treasure,
			int realHealth,
			int displayHealth,
			int level,
			char element,
			TouchSkillEffect effect,
			ObjectList<Enemy2> Enemys, ObjectList<Hero> hero) {
		monsterType3 = dataNode.name;
		setPosition(xPos, yPos);
		setupMonster(monsterType3, hero);
		initFromConfig(dataNode, treasure, realHealth, displayHealth, element);
		targets = Enemys;
		// The level argument is stored in hitCounter.
		hitCounter = level;
		
		behaviorMode = 'W';
		moveState = 'W';
		moveTime = 0;
		
		this.effect = effect;
		// Stop line: for sizeClass 'B' it is a random x from half the design width to 300 beyond
		// it, e.g. a width of 1280 gives 640–940. Other orcs stop at 117 (heavy names) or 167.
		if (sizeClass == 'B') {
			int designWidth = AssetLoader.designWidth;
			boundaryX = MathUtil.randomRange(designWidth / 2, designWidth / 2 + 300); 
		}else {
			if(monsterType3.startsWith("heavy")) {
				boundaryX = 117;
			} else {
				boundaryX = 167;
			}
		}
		
		if (monsterType == 'O') {
			// Reuse path: frames for the same name stay loaded, and only the shapes are moved to
			// the spawn point.
			if (attackFrames != null && loadedType.equals(monsterType3)) {
				hitShape.setPosition(xPos, yPos);
				hitbox.setPosition(xPos, yPos);
			} else {
				String type = "";
				String attack = "";
				// loadedType is assigned inside the condition, so it records the new name before
				// loading. Each orcsN maps to prefix orc_N; orcs1 attacks with two_hand_slash,
				// orcs6 with stab, and the rest with slash.
				if (( loadedType = monsterType3).equals("orcs1")) {
					type = "orc_1";
					attack = "__" + type + "_attack_" + "two_hand_slash";
				} else if (monsterType3.equals("orcs2")) {
					type = "orc_2";
					attack = "__" + type + "_attack_" + "slash";
				} else if (monsterType3.equals("orcs3")) {
					type = "orc_3";
					attack = "__" + type + "_attack_" + "slash";
				} else if (monsterType3.equals("orcs4")) {
					type = "orc_4";
					attack = "__" + type + "_attack_" + "slash";
				} else if (monsterType3.equals("orcs5")) {
					type = "orc_5";
					attack = "__" + type + "_attack_" + "slash";
				} else if (monsterType3.equals("orcs6")) {
					type = "orc_6";
					attack = "__" + type + "_attack_" + "stab";
				} 
				TextureRegion[] attackFrameArr = new TextureRegion[20];
				TextureAtlas attackMotion = AssetLoader.assets.get("image/monster/orcs/" + monsterType3 + "/idle.atlas", TextureAtlas.class);
				for (int i = 0; i < 20; i++) {
					attackFrameArr[i] = attackMotion.findRegion("__" + type + "_idle", i);
					if (i == 0) {
						// The actor's width and height come from the first idle region.
						setBounds(xPos, yPos, attackFrameArr[i].getRegionWidth(), attackFrameArr[i].getRegionHeight());
					}
				}
				// Frame counts are 20 idle, 12 walk, 10 attack and 5 die. Only the walk animation
				// uses walkFrameDuration.
				attackFrames = new Animation<>(frameDuration, attackFrameArr);
				TextureRegion[] idleFrameArr = new TextureRegion[12];
				TextureAtlas idleMotion = AssetLoader.assets.get("image/monster/orcs/" + monsterType3 + "/walk.atlas", TextureAtlas.class);
				for (int i = 0; i < 12; i++) {
					idleFrameArr[i] = idleMotion.findRegion("__" + type + "_walk", i);
				}
				idleFrames = new Animation<>(walkFrameDuration, idleFrameArr);
				
				TextureRegion[] deathFrameArr = new TextureRegion[10];
				TextureAtlas deathMotion = AssetLoader.assets.get("image/monster/orcs/" + monsterType3 + "/attack1.atlas", TextureAtlas.class);
				for (int i = 0; i < 10; i++) {
					deathFrameArr[i] = deathMotion.findRegion(attack, i);
				}
				deathFrames = new Animation<>(frameDuration, deathFrameArr);
	
				TextureRegion[] skillFrameArr = new TextureRegion[5];
				TextureAtlas skillMotion = AssetLoader.assets.get("image/monster/orcs/" + monsterType3 + "/die.atlas", TextureAtlas.class);
				for (int i = 0; i < 5; i++) {
					skillFrameArr[i] = skillMotion.findRegion("__" + type + "_die", i);
				}
				skillFrames = new Animation<>(frameDuration, skillFrameArr);
				// initBounds runs only on a fresh load and creates new shapes at the current
				// position.
				initBounds();
			}
		} else {
			if (attackFrames != null && loadedType.equals(monsterType3)) {
				hitShape.setPosition(xPos, yPos);
				hitbox.setPosition(xPos, yPos);
			} else {
				// Heavy names use whole region names instead of a prefix. heavy1 and heavy4 keep
				// the weapon and smash; heavy2 and heavy3 are no_weapon and slam. 1–2 are green
				// and 3–4 are grey.
				String idle = "";
				String walk = "";
				String die = "";
				String attack = "";
				if (( loadedType = monsterType3).equals("heavy1")) {
					idle = "__green_heavy_orc_idle";
					walk = "__green_heavy_orc_walk";
					die = "__green_heavy_orc_die";
					attack = "__green_heavy_orc_attack_" + "smash";
				} else if (monsterType3.equals("heavy2")) {
					idle = "__green_heavy_orc_idle_no_weapon";
					walk = "__green_heavy_orc_walk_no_weapon";
					die = "__green_heavy_orc_die_no_weapon";
					attack = "__green_heavy_orc_attack_" + "slam";
				} else if (monsterType3.equals("heavy3")) {
					idle = "__grey_heavy_orc_idle_no_weapon";
					walk = "__grey_heavy_orc_walk_no_weapon";
					die = "__grey_heavy_orc_die_no_weapon";
					attack = "__grey_heavy_orc_attack_" + "slam";
				} else if (monsterType3.equals("heavy4")) {
					idle = "__grey_heavy_orc_idle";
					walk = "__grey_heavy_orc_walk";
					die = "__grey_heavy_orc_die";
					attack = "__grey_heavy_orc_attack_" + "smash";
				} 
				TextureRegion[] attackFrameArr = new TextureRegion[20];
				TextureAtlas attackMotion = AssetLoader.assets.get("image/monster/orcs/" + monsterType3 + "/idle.atlas", TextureAtlas.class);
				for (int i = 0; i < 20; i++) {
					attackFrameArr[i] = attackMotion.findRegion(idle, i);
					if (i == 0) {
						setBounds(xPos, yPos, attackFrameArr[i].getRegionWidth(), attackFrameArr[i].getRegionHeight());
					}
				}
				attackFrames = new Animation<>(frameDuration, attackFrameArr);
				TextureRegion[] idleFrameArr = new TextureRegion[12];
				TextureAtlas idleMotion = AssetLoader.assets.get("image/monster/orcs/" + monsterType3 + "/walk.atlas", TextureAtlas.class);
				for (int i = 0; i < 12; i++) {
					idleFrameArr[i] = idleMotion.findRegion(walk, i);
				}
				idleFrames = new Animation<>(walkFrameDuration, idleFrameArr);
				
				TextureRegion[] deathFrameArr = new TextureRegion[10];
				TextureAtlas deathMotion = AssetLoader.assets.get("image/monster/orcs/" + monsterType3 + "/attack1.atlas", TextureAtlas.class);
				for (int i = 0; i < 10; i++) {
					deathFrameArr[i] = deathMotion.findRegion(attack, i);
				}
				deathFrames = new Animation<>(frameDuration, deathFrameArr);
	
				TextureRegion[] skillFrameArr = new TextureRegion[5];
				TextureAtlas skillMotion = AssetLoader.assets.get("image/monster/orcs/" + monsterType3 + "/die.atlas", TextureAtlas.class);
				for (int i = 0; i < 5; i++) {
					skillFrameArr[i] = skillMotion.findRegion(die, i);
				}
				skillFrames = new Animation<>(frameDuration, skillFrameArr);
				initBounds();
			}
		}
		// The bar is 70 wide and 8 high, placed from the freshly set bounds.
		float scale = 70.0f;
		initHealthBar(scale);
		healthBar.setBounds(getX() + 25, getY() + getHeight() - 30, scale, 8);
	}
	
	/**
	 * Plays the launch sound. For orcs2, orcs3, orcs5 and heavy4 it puts a MonsterSkillEffect
	 * aimed at target on stage; the other types only show attackDamage as floating text at x 157.
	 */
	public void launchAttack(Batch batch, float parentAlpha) {
		SoundManager.getInstance().playSoundNow("launch2");
		if (monsterType3.equals("orcs2") || monsterType3.equals("orcs3") || monsterType3.equals("orcs5") || monsterType3.equals("heavy4")) {

			// the effect pool is registered once and remembered by a marker entry
			if (UiHelper.textValues.get("CommonMonsterSkill") == null) {
				// The pool is created on first use and registered with Pools for
				// MonsterSkillEffect. The textValues marker stops it from being registered again.
				ObjectPool<MonsterSkillEffect> effectPool  = new ObjectPool<MonsterSkillEffect>(3, 100) {
					@Override
					protected MonsterSkillEffect newObject() {
						UiHelper.log("CommonMonsterSkill newObject()!!");
						return new MonsterSkillEffect();
	                }
				};
				Pools.register(MonsterSkillEffect.class, effectPool);
				
				UiHelper.textValues.put("CommonMonsterSkill", "CommonMonsterSkill");
				
			}
			// The obtained effect is added to overlayGroup and to sceneActors, each only if that
			// one is non-null.
			MonsterSkillEffect monsterSkill = Pools.obtain(MonsterSkillEffect.class);
			monsterSkill.initWithTarget(this, target, heroes, skillKind);
			Group overlay = UiHelper.overlayGroup;
			if(overlay != null) {
				overlay.addActor(monsterSkill);
			}
			ObjectList<Actor> sceneActors = UiHelper.sceneActors;
			if(sceneActors != null) {
				sceneActors.add(monsterSkill);
			}
		} else {
			int value = (int) (attackDamage);
			UiHelper.showFloatingText(157, getY() + getHeight() / 2 - 60, value);
		}
	}
	
	/**
	 * Each call does one of two things: with a waypoint it advances one step, and without one it
	 * chooses the next waypoint. It does nothing while canAct is false.
	 */
	public void updateMovement(float delta) {
		if (!canAct())
			return;

		if (moving) {
			position.set(getX(), getY());
			// This frame's step is the unit vector toward the waypoint, scaled by
			// getStepDistance(moveSpeed).
			direction.set(target10).sub(position).nor();

			velocity.set(direction).scl(getStepDistance(moveSpeed));

			step.set(velocity);
			float dist = position.dst(target10);
			float stepLen = step.len();

			// Snaps onto the waypoint when the step would overshoot, e.g. 4 units away with a
			// 6-unit step.
			if (dist > stepLen) {
				position.add(step);
			} else {
				position.set(target10);
				moving = false;
				// Returning here skips setPosition and the bounds check. The orc switches to
				// waiting 'I' and moveState goes back to 'W'.
				if (moveState == 'M') {
					moveState = 'W';
					animTime = 0.0f;
					behaviorMode = 'I';
					return;
				}
			}
			setPosition(position.x, position.y);

			// && binds tighter than ||, so leaving the y band stops movement in any moveState.
			// Reaching boundaryX stops it only when wandering, and only that case starts an
			// attack.
			if (position.y >= screenRightX || position.y <= laneY || position.x <= boundaryX && moveState == 'W') {
				moving = false;
				if (moveState == 'W' && position.x <= boundaryX) {
					animTime = 0.0f;
					behaviorMode = 'A';
				}
			}
		} else {
			// Waypoints are chosen only once x is at most the design width plus 300. For example,
			// a wandering orc at x 800 aims for x 500–600.
			if(getX() <= AssetLoader.designWidth + 300) {
				if (moveState == 'M') {
					targetX = boundaryX;
				} else {
					targetX = MathUtil.randomRange(getX()-300, getX() - 200);
				}
				// A coin flip picks the y band: centerX to screenRightX, or laneY to centerX.
				boolean yMove = MathUtil.randomBool();
				if (yMove) {
					targetY = MathUtil.randomRange(centerX, screenRightX);
				} else {
					targetY = MathUtil.randomRange(laneY, centerX); 
				}
				target10.set(targetX, targetY);
				moving = true;
			}
		}
	}
}
