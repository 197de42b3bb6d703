/*
 * Builds and runs one on-field fighter (hero, tower or pet) as a scene2d actor. mainInit places it
 * and loads its idle or attack frames, init adds walk and attack frames, initHeroInfo reads an
 * encrypted save row plus game tables to compute combat stats, and setBeanInfo copies those stats
 * onto the actor. Each frame, draw advances timers and renders the sprite for the state character
 * ('I' idle, 'W' walk, 'A' attack, 'D' dying), with freeze, stun and bow-buff overlays.
 * heroAction, heroAction1, heroAction2 or homeAi pick targets and move the actor, and
 * initHeroSkillPool must run first because it creates the shape renderer, the hit boxes and the
 * sized rectActor they read. Buffs change live stats but keep their amounts so they can be undone,
 * and nextWave restores the stored originals.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.effect.hit.HitMonsterActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Many fields used below, such as stateActor, animationTime, idleTime, playMode and the stat
 * fields, are not declared in this class and come from the superclass; more of this class's own
 * fields are declared after setBeanInfo.
 */
public class HeroActor extends BeanActor {
	/**
	 * Each of the eight four-slot tallies uses the same layout: [0] power percent, [1] critical
	 * chance, [2] critical power, [3] boss power percent. This one starts with the level table
	 * values and then gains evolve, reinforce and occupy castle bonuses.
	 */
	public float[] bData = {0,0,0, 0};
	/**
	 * Weapon option totals from both item slots, including transcended options; option codes A, C,
	 * P and B go to slots 0, 1, 2 and 3.
	 */
	public float[] wData = {0,0,0, 0};
	/**
	 * Skill totals from the wake skill, the hero skill table and the axeKnight skill3 bonus.
	 */
	public float[] sData = {0,0,0, 0};
	/**
	 * Monster-kill achievement bonuses; only slots 0 and 2 are ever filled.
	 */
	public float[] aData = {0,0,0, 0};
	/**
	 * Prestige skill bonuses; prestigeSkill1 to prestigeSkill4 map to slots 0 to 3.
	 */
	public float[] pData = {0,0,0, 0};
	/**
	 * Bonuses from castle rows whose ids are not occupy or magic entries.
	 */
	public float[] rData = {0,0,0, 0};
	/**
	 * Treasure bonuses from QuestManager; only slots 0 and 2 are filled.
	 */
	public float[] tData = {0,0,0, 0};
	/**
	 * Relic bonuses, scaled by relic level.
	 */
	public float[] uData = {0,0,0, 0};

	/**
	 * Seconds since die() was called; it drives dieAnim in the 'D' case of draw and is reset by
	 * die.
	 */
	private float dieTime = 0;

	/**
	 * Created only by initHpProgressBar; draw shows it only in playMode 'E' while the actor is
	 * alive.
	 */
	public ProgressBar hpProgressBar;
	public ProgressBar.ProgressBarStyle progressBarStyle;

	/**
	 * Chosen by heroAction1 and heroAction2. heroAction declares a local variable of the same
	 * name, so it leaves this field unchanged.
	 */
	public MonsterActor targetMonster;

	/**
	 * Only rectActor is created here. Its size stays zero until initHeroSkillPool sets it to 40 by
	 * 40.
	 */
	public HeroActor() {
		this.rectActor = new Rectangle();
	}
	
	/**
	 * Moves the requested point by a per-name offset so different sprite sheets line up on the
	 * same spot, and marks tower names. It then reads duration, attackType and heroType from the
	 * hero JSON and builds the frame set for the name, sizing the actor to the first frame. A name
	 * with no offset branch gets only y += 16. heroName must be a key of the hero JSON, because a
	 * missing key gives a null hero and the getFloat call then throws.
	 */
	public void mainInit(float x, float y, String heroName) {
		this.setName(heroName);
		if (heroName.equals("archer")) {
			x -= 35;
			y += 7;
		} else if (heroName.equals("ninja")) {
			x -= 20;
			y += 12;
		} else if (heroName.equals("viking")) {
			x -= 38;
		} else if (heroName.equals("wizard")) {
			x -= 16;
			y += 12;
		} else if (heroName.equals("iceMage")) {
			x -= 16;
			y += 10;
		} else if (heroName.equals("buffMage")) {
			x -= 22;
			y += 14;
		} else if (heroName.equals("bow")) {
			isTower = true;
			x -= 42;
			y -= 20;
		} else if (heroName.equals("knight")) {
			x -= 27;
			y += -8;
		} else if (heroName.equals("samurai")) {
			x -= 27;
			y += 4;
		} else if (heroName.equals("berserker")) {
			x -= 57;
			y += 3;
		} else if (heroName.equals("windKnight")) {
			x -= 14;
			y += 10;
		} else if (getName().equals("pirate")) {
			x -= 25;
			y += 12;
		} else if (getName().equals("warlord")) {
			x -= 16;
			y += 14;
		} else if (getName().equals("axeKnight")) {
			x -= 8;
			y -= 2;
		} else if (heroName.equals("darkKnight")) {
			x -= 18;
			y += 12;
		} else if (heroName.equals("darkMage")) {
			x -= 19;
			y += 13;
		} else if (heroName.equals("swordsman")) {
			x -= 17.5f;
			y += 12;
		} else if (heroName.equals("hunter")) {
			x -= 27;
			y += 5;
		} else if (heroName.equals("fireMage")) {
			x -= 14;
			y += 11;
		} else if (heroName.equals("gladiator")) {
			x -= 28;
			y += 8;
		} else if (heroName.equals("cannon1")) {
			isTower = true;
			x -= 33;
			y += 0;
		} else if (heroName.equals("ballista")) {
			isTower = true;
			x -= 20;
			y += 6;
		} else if (heroName.equals("mortar")) {
			isTower = true;
			x -= 35;
			y -= 10;
		} else if (heroName.equals("magma")) {
			isTower = true;
			x -= 45;
			y -= 10;
		} else if (heroName.startsWith("tesla")) {
			isTower = true;
		} else if (heroName.equals("magic1")) {
			isTower = true;
			x -= 39;
			y -= 10;
		} else if (heroName.equals("magic2")) {
			isTower = true;
			x -= 22;
			y -= 5;
		} else if (heroName.equals("pet1")) {
			x -= 32;
			y += 8;
		} else if (heroName.equals("pet2")) {
			x -= 10;
			y -= 6;
		} else if (heroName.equals("pet3")) {
			x -= 30;
			y += 10;
		} else if (heroName.equals("pet4")) {
			x -= 75;
			y -= 5;
		} else {
			y += 16;
		}

		// The JSON is read only after the offsets, so the x and y passed to setBounds below are
		// already shifted.
		JsonValue json = DataManager.getInstance().getHeroJson();
		JsonValue hero = json.get(heroName);

		// This is the frame time for the animation built below; walk and attack frames from init
		// use moveDuration and attackDuration instead.
		duration = hero.getFloat("duration");
		attackType = hero.getChar("attackType");
		heroType = hero.getChar("heroType");		

		// Exactly one branch below runs. Heroes, pets, magic1 and magic2 get idleAnim. The bow,
		// mortar, magma, ballista, cannon and tesla towers get only attackAnim, and the 'I' case
		// of draw falls back to its first frame when idleAnim is null.
		TextureRegion[] atlasRegions = null; 
		TextureAtlas atlas = null;

		if (heroName.equals("darkKnight")) {
			atlasRegions = new TextureRegion[24];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {	
				// findRegion(name, index) returns null for a frame the atlas lacks, and frame 0 is
				// dereferenced right away for setBounds.
				atlasRegions[i] = atlas.findRegion("Idle_", i);

				// The actor's width and height come from frame 0 only.
				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("windKnight")) {
			atlasRegions = new TextureRegion[10];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {	
				atlasRegions[i] = atlas.findRegion("png_idle", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("pirate")) {
			atlasRegions = new TextureRegion[12];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {	
				atlasRegions[i] = atlas.findRegion("Idle", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("warlord")) {
			atlasRegions = new TextureRegion[7];
			atlas = Assets.manager.get("image/hero/" + heroName + "/warlord.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {	
				atlasRegions[i] = atlas.findRegion("_IDLE", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("axeKnight")) {
			atlasRegions = new TextureRegion[7];
			atlas = Assets.manager.get("image/hero/" + heroName + "/axeKnight.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {	
				atlasRegions[i] = atlas.findRegion("_IDLE", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("darkMage")) {
			atlasRegions = new TextureRegion[12];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {	
				// darkMage frames are named Idle1 to Idle12 with no index, unlike the indexed
				// lookups in the other branches.
				atlasRegions[i] = atlas.findRegion("Idle" + (i + 1));

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("swordsman")) {
			atlasRegions = new TextureRegion[12];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("Idle", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("hunter")) {
			atlasRegions = new TextureRegion[12];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("Idle", i);

				if (i == 0) {
					// Hunter's bounds are 3 pixels larger than its frames in each direction, which
					// enlarges the sprite wherever draw passes getWidth and getHeight.
					this.setBounds(x, y, atlasRegions[i].getRegionWidth() + 3, atlasRegions[i].getRegionHeight() + 3);
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("fireMage")) {
			atlasRegions = new TextureRegion[6];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("Idle", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("iceMage")) {
			atlasRegions = new TextureRegion[12];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("Idle", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("buffMage")) {
			atlasRegions = new TextureRegion[12];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("Idle", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("gladiator")) {
			atlasRegions = new TextureRegion[24];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("Idle", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("bow")) {
			atlasRegions = new TextureRegion[9];
			atlas = Assets.manager.get("image/tower/bow/bow.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				// Tower frames are indexed from 1, so the loop asks for i + 1.
				atlasRegions[i] = atlas.findRegion("ballista_lvl1_attack_e", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("mortar")) {
			atlasRegions = new TextureRegion[11];
			atlas = Assets.manager.get("image/tower/mortar/mortarTower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("mortar_attack_e", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions);	
		} else if (heroName.equals("magma")) {
			atlasRegions = new TextureRegion[7];
			atlas = Assets.manager.get("image/tower/magma/magmaTower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("magma_tower_lvl3_cannon_e_attack", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("ballista")) {
			atlasRegions = new TextureRegion[9];
			atlas = Assets.manager.get("image/tower/ballista/ballistaTower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("ballista_lvl3_attack_e", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("cannon1") || heroName.equals("cannon2")) {
			atlasRegions = new TextureRegion[9];
			atlas = Assets.manager.get("image/tower/cannon/cannonTower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("Cannon_attack_e", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions); 
		} else if (heroName.equals("tesla0")) {
			atlasRegions = new TextureRegion[10];
			atlas = Assets.manager.get("image/tower/tesla0/tesla0Tower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("magma_tower_lvl1_attack", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions); 
		} else if (heroName.equals("tesla1")) {
			atlasRegions = new TextureRegion[11];
			atlas = Assets.manager.get("image/tower/tesla1/tesla1Tower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("tesla_tower_lvl1_attack", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions); 
		} else if (heroName.equals("tesla2")) {
			atlasRegions = new TextureRegion[11];
			atlas = Assets.manager.get("image/tower/tesla2/tesla2Tower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("tesla_tower_lvl2_attack", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions); 
		} else if (heroName.equals("tesla3")) {
			atlasRegions = new TextureRegion[10];
			atlas = Assets.manager.get("image/tower/tesla3/tesla3Tower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("ice_tower_lvl3_attack", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			attackAnim = new Animation<TextureRegion>(duration, atlasRegions); 
		} else if (heroName.equals("magic1")) {
			atlasRegions = new TextureRegion[16];

			Texture atlasTexture = Assets.manager.get("image/tower/magic1/magic1Tower.png", Texture.class);
			// split cuts the sheet into a 4 by 4 grid of equal cells, and the loop copies them row
			// by row, so frame k is row k / 4, column k % 4; for example frame 6 is row 1, column
			// 2.
			TextureRegion[][] atlasRegions2 = TextureRegion.split(atlasTexture, atlasTexture.getWidth() / 4, atlasTexture.getHeight() / 4);

			int index = 0;
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					atlasRegions[index++] = atlasRegions2[i][j];

					if (i == 0 && j == 0) {
						this.setBounds(x, y, atlasRegions2[i][j].getRegionWidth(), atlasRegions2[i][j].getRegionHeight());
					}
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);

		} else if (heroName.equals("magic2")) {
			atlasRegions = new TextureRegion[20];
			atlas = Assets.manager.get("image/tower/magic2/magic2Tower.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("electricity", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("pet1")) {
			atlasRegions = new TextureRegion[12];

			Texture atlasTexture = Assets.manager.get("image/pet/pet1/flying_monster_2_red_flying.png", Texture.class);
			// The pet1 sheet is 4 columns by 3 rows, and its frames play in the order row 0, row
			// 2, row 1.
			TextureRegion[][] atlasRegions2 = TextureRegion.split(atlasTexture, atlasTexture.getWidth() / 4, atlasTexture.getHeight() / 3);

			atlasRegions[0] = atlasRegions2[0][0];
			atlasRegions[1] = atlasRegions2[0][1];
			atlasRegions[2] = atlasRegions2[0][2];
			atlasRegions[3] = atlasRegions2[0][3];

			atlasRegions[4] = atlasRegions2[2][0];
			atlasRegions[5] = atlasRegions2[2][1];
			atlasRegions[6] = atlasRegions2[2][2];
			atlasRegions[7] = atlasRegions2[2][3];

			atlasRegions[8] = atlasRegions2[1][0];
			atlasRegions[9] = atlasRegions2[1][1];
			atlasRegions[10] = atlasRegions2[1][2];
			atlasRegions[11] = atlasRegions2[1][3];

			this.setBounds(x, y, atlasRegions[0].getRegionWidth(), atlasRegions[0].getRegionHeight());
			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("pet2")) {
			atlasRegions = new TextureRegion[32];
			atlas = Assets.manager.get("image/pet/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {

				atlasRegions[i] = atlas.findRegion("Idle", i);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("pet3")) {
			atlasRegions = new TextureRegion[8];
			atlas = Assets.manager.get("image/pet/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("X-SMALL_01", i + 1);

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else if (heroName.equals("pet4")) {
			atlasRegions = new TextureRegion[20];
			atlas = Assets.manager.get("image/pet/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion("__demon_idle_flames", i);

				if (i == 0) {
					// isPanel must be set before mainInit runs; a panel copy of pet4 gets a fixed
					// 183 by 145 size instead of its frame size.
					if (isPanel) {
						this.setBounds(x, y, 183, 145);
					} else {
						this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
					}
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		} else {
			// Fallback for any other name: ten frames named "0" to "9" from
			// image/hero/<name>/idle.atlas.
			atlasRegions = new TextureRegion[10];
			atlas = Assets.manager.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions.length; i++) {
				atlasRegions[i] = atlas.findRegion(i + "");

				if (i == 0) {
					this.setBounds(x, y, atlasRegions[i].getRegionWidth(), atlasRegions[i].getRegionHeight());
				}
			}

			idleAnim = new Animation<TextureRegion>(duration, atlasRegions);
		}

		// Places the hit rectangle from the new bounds, so rectActor matches the actor as soon as
		// it is positioned.
		setRectActor();
	}
	
	/**
	 * Full setup for a walking hero: mainInit, then ten walk and ten attack frames named "0" to
	 * "9" from the hero's walk.atlas and attack.atlas. The attackAnim set here replaces any
	 * attackAnim made by mainInit. The frame times use moveDuration and attackDuration as they
	 * stand at this call, so they depend on whether setBeanInfo has already run. monsterArray is
	 * kept as the caller's own array, so monsters added or removed there are seen by the targeting
	 * methods.
	 */
	public void init(float x, float y, String heroName, Array<MonsterActor> monsterArray) {
		this.setName(heroName);
		baseAttackCnt = 0;
		this.monsterArray = monsterArray;		

		mainInit(x, y, heroName);

		TextureRegion[] atlasRegions = new TextureRegion[10];
		TextureAtlas atlas = Assets.manager.get("image/hero/" + heroName + "/walk.atlas", TextureAtlas.class);

		for (int i = 0; i < atlasRegions.length; i++) {	
			atlasRegions[i] = atlas.findRegion(i + "");
		}

		walkAnim = new Animation<TextureRegion>(moveDuration, atlasRegions);

		atlasRegions = new TextureRegion[10];
		atlas = Assets.manager.get("image/hero/" + heroName + "/attack.atlas", TextureAtlas.class);

		for (int i = 0; i < atlasRegions.length; i++) {	
			atlasRegions[i] = atlas.findRegion(i + "");
		}

		attackAnim = new Animation<TextureRegion>(attackDuration, atlasRegions);
	}

	/**
	 * Computes final stats from an encrypted cursor row; each column read through data.getString
	 * is decrypted with decryptAES before parsing. Bonuses are applied to a BeanActor from
	 * DataManager in this order: level base, two weapon items, evolve, reinforce and achievements,
	 * castle upgrades, treasure, skills, prestige and relics. setBeanInfo then copies the result
	 * onto this actor. Apart from bData, which is assigned first, the tallies are only added to,
	 * so calling this twice on one actor stacks their totals.
	 */
	public void initHeroInfo(String heroName,  DatabaseCursor data) {
		this.setName(heroName);		


		try {
			EncryptUtils instance = EncryptUtils.getInstance();
			
			// A level that does not parse throws, and the catch at the end then skips every later
			// step, including setBeanInfo.
			int level = Integer.parseInt(instance.decryptAES(data.getString("level")));

			// In playMode 'O' any level of zero or below is raised to 1 for every heroType; other
			// modes pass the stored level through unchanged.
			if (playMode == 'O') {
				if (heroType == 'H' ) {
					if (level <= 0) {
						level = 1;
					}
				} else {
					if (level <= 0) {
						level = 1;
					}
				}
			}
			
			// Everything below adds to this bean's fields rather than to the actor's; the actor
			// only picks them up in setBeanInfo.
			BeanActor bean = DataManager.getInstance().getHeroInfoBean(heroName, level);

			bData[0] = bean.powerPer;
			bData[1] = bean.critical;
			bData[2] = bean.criticalPower;
			bData[3] = bean.bossPowerPer;



			// itemId is null-checked before decryption, so a row with no item in slot 1 leaves
			// itemPower at 0 and skips all of its options.
			int itemPower  = 0; 
			String itemId = data.getString("itemId");
			if (itemId != null) {
				int powerGrade = Integer.parseInt(instance.decryptAES(data.getString("powerGrade")));
				int itemLevel = Integer.parseInt(instance.decryptAES(data.getString("itemLevel")));

				// The item's flat power is looked up from its decrypted id, level and grade.
				itemPower = DataManager.getInstance().getItemPower(instance.decryptAES(itemId), itemLevel, powerGrade);

				// Each of up to three options is a code plus a value. GameUtils.itemHeroSet
				// applies it to the bean, and the chain below only records it: A, P and B parse as
				// integers into wData slots 0, 2 and 3, and C parses as a float into slot 1. For
				// example op1 "C" with "1.5" adds 1.5 to wData[1]. An empty code skips the option.
				String op1 = instance.decryptAES(data.getString("op1"));
				if (op1.length() > 0) {
					String op1Data = instance.decryptAES(data.getString("op1Data"));
					GameUtils.itemHeroSet(bean, op1, op1Data);

					if (op1.equals("A")) {
						wData[0] += Integer.parseInt(op1Data);
					} else if (op1.equals("C")) {
						wData[1] += Float.parseFloat(op1Data);
					}  else if (op1.equals("P")) {
						wData[2] += Integer.parseInt(op1Data);
					}  else if (op1.equals("B")) {
						wData[3] += Integer.parseInt(op1Data);
					} 
				}

				String op2 = instance.decryptAES(data.getString("op2"));
				if (op2.length() > 0) {
					String op2Data = instance.decryptAES(data.getString("op2Data"));
					GameUtils.itemHeroSet(bean, op2, op2Data);

					if (op2.equals("A")) {
						wData[0] += Integer.parseInt(op2Data);
					} else if (op2.equals("C")) {
						wData[1] += Float.parseFloat(op2Data);
					}  else if (op2.equals("P")) {
						wData[2] += Integer.parseInt(op2Data);
					}  else if (op2.equals("B")) {
						wData[3] += Integer.parseInt(op2Data);
					} 
				} 

				String op3 = instance.decryptAES(data.getString("op3"));
				if (op3.length() > 0) {
					String op3Data = instance.decryptAES(data.getString("op3Data"));
					GameUtils.itemHeroSet(bean, op3, op3Data);

					if (op3.equals("A")) {
						wData[0] += Integer.parseInt(op3Data);
					} else if (op3.equals("C")) {
						wData[1] += Float.parseFloat(op3Data);
					} else if (op3.equals("P")) {
						wData[2] += Integer.parseInt(op3Data);
					}  else if (op3.equals("B")) {
						wData[3] += Integer.parseInt(op3Data);
					} 
				} 


				// Items above level 10 also get an optional flat transcendence power, and each
				// non-empty tsOp level upgrades the matching base option.
				if (itemLevel > 10) {
					String transcendencePower = instance.decryptAES(data.getString("transcendencePower"));

					if (transcendencePower != null && !transcendencePower.equals("")) {
						itemPower += Integer.parseInt(transcendencePower);	
					}


					String tsOp1 = instance.decryptAES(data.getString("tsOp1"));
					String tsOp2 = instance.decryptAES(data.getString("tsOp2"));
					String tsOp3 = instance.decryptAES(data.getString("tsOp3"));


					if (tsOp1.length() > 0) {
						// tsOp1 upgrades op1, so it reuses op1's code; itemTsOpSet turns that code
						// and level into a value string that is applied and tallied like a base
						// option. The same pairing holds for 2 and 3.
						String tsOp1Data = GameUtils.itemTsOpSet(op1, Integer.parseInt(tsOp1));
						GameUtils.itemHeroSet(bean, op1, tsOp1Data);

						if (op1.equals("A")) {
							wData[0] += Integer.parseInt(tsOp1Data);
						} else if (op1.equals("C")) {
							wData[1] += Float.parseFloat(tsOp1Data);
						}  else if (op1.equals("P")) {
							wData[2] += Integer.parseInt(tsOp1Data);
						}  else if (op1.equals("B")) {
							wData[3] += Integer.parseInt(tsOp1Data);
						} 
					}

					if (tsOp2.length() > 0) {
						String tsOp2Data = GameUtils.itemTsOpSet(op2, Integer.parseInt(tsOp2));
						GameUtils.itemHeroSet(bean, op2, tsOp2Data);

						if (op2.equals("A")) {
							wData[0] += Integer.parseInt(tsOp2Data);
						} else if (op2.equals("C")) {
							wData[1] += Float.parseFloat(tsOp2Data);
						}  else if (op2.equals("P")) {
							wData[2] += Integer.parseInt(tsOp2Data);
						}  else if (op2.equals("B")) {
							wData[3] += Integer.parseInt(tsOp2Data);
						} 
					}

					if (tsOp3.length() > 0) {
						String tsOp3Data = GameUtils.itemTsOpSet(op3, Integer.parseInt(tsOp3));
						GameUtils.itemHeroSet(bean, op3, tsOp3Data);

						if (op3.equals("A")) {
							wData[0] += Integer.parseInt(tsOp3Data);
						} else if (op3.equals("C")) {
							wData[1] += Float.parseFloat(tsOp3Data);
						}  else if (op3.equals("P")) {
							wData[2] += Integer.parseInt(tsOp3Data);
						}  else if (op3.equals("B")) {
							wData[3] += Integer.parseInt(tsOp3Data);
						} 
					}
				}
			}

			int itemPower2  = 0; 
			// Slot 2 repeats slot 1 using columns suffixed with 2 (op12, op1Data2, tsOp12 and so
			// on) and adds into the same wData slots.
			String itemId2 = data.getString("itemId2");
			if (itemId2 != null) {
				int powerGrade2 = Integer.parseInt(instance.decryptAES(data.getString("powerGrade2")));
				int itemLevel2 = Integer.parseInt(instance.decryptAES(data.getString("itemLevel2")));


				itemPower2 = DataManager.getInstance().getItemPower(instance.decryptAES(itemId2), itemLevel2, powerGrade2);

				String op1 = instance.decryptAES(data.getString("op12"));
				if (op1.length() > 0) {
					String op1Data = instance.decryptAES(data.getString("op1Data2"));
					GameUtils.itemHeroSet(bean, op1, op1Data);

					if (op1.equals("A")) {
						wData[0] += Integer.parseInt(op1Data);
					} else if (op1.equals("C")) {
						wData[1] += Float.parseFloat(op1Data);
					}  else if (op1.equals("P")) {
						wData[2] += Integer.parseInt(op1Data);
					}  else if (op1.equals("B")) {
						wData[3] += Integer.parseInt(op1Data);
					} 
				}

				String op2 = instance.decryptAES(data.getString("op22"));
				if (op2.length() > 0) {
					String op2Data = instance.decryptAES(data.getString("op2Data2"));
					GameUtils.itemHeroSet(bean, op2, op2Data);

					if (op2.equals("A")) {
						wData[0] += Integer.parseInt(op2Data);
					} else if (op2.equals("C")) {
						wData[1] += Float.parseFloat(op2Data);
					}  else if (op2.equals("P")) {
						wData[2] += Integer.parseInt(op2Data);
					}  else if (op2.equals("B")) {
						wData[3] += Integer.parseInt(op2Data);
					} 
				} 

				String op3 = instance.decryptAES(data.getString("op32"));
				if (op3.length() > 0) {
					String op3Data = instance.decryptAES(data.getString("op3Data2"));
					GameUtils.itemHeroSet(bean, op3, op3Data);

					if (op3.equals("A")) {
						wData[0] += Integer.parseInt(op3Data);
					} else if (op3.equals("C")) {
						wData[1] += Float.parseFloat(op3Data);
					} else if (op3.equals("P")) {
						wData[2] += Integer.parseInt(op3Data);
					}  else if (op3.equals("B")) {
						wData[3] += Integer.parseInt(op3Data);
					} 
				} 

				if (itemLevel2 > 10) {
					String transcendencePower = instance.decryptAES(data.getString("transcendencePower2"));
					if (transcendencePower != null && !transcendencePower.equals("")) {
						itemPower2 += Integer.parseInt(transcendencePower);	
					}


					String tsOp1 = instance.decryptAES(data.getString("tsOp12"));
					String tsOp2 = instance.decryptAES(data.getString("tsOp22"));
					String tsOp3 = instance.decryptAES(data.getString("tsOp32"));


					if (tsOp1.length() > 0) {
						String tsOp1Data = GameUtils.itemTsOpSet(op1, Integer.parseInt(tsOp1));
						GameUtils.itemHeroSet(bean, op1, tsOp1Data);

						if (op1.equals("A")) {
							wData[0] += Integer.parseInt(tsOp1Data);
						} else if (op1.equals("C")) {
							wData[1] += Float.parseFloat(tsOp1Data);
						}  else if (op1.equals("P")) {
							wData[2] += Integer.parseInt(tsOp1Data);
						}  else if (op1.equals("B")) {
							wData[3] += Integer.parseInt(tsOp1Data);
						} 
					}

					if (tsOp2.length() > 0) {
						String tsOp2Data = GameUtils.itemTsOpSet(op2, Integer.parseInt(tsOp2));
						GameUtils.itemHeroSet(bean, op2, tsOp2Data);

						if (op2.equals("A")) {
							wData[0] += Integer.parseInt(tsOp2Data);
						} else if (op2.equals("C")) {
							wData[1] += Float.parseFloat(tsOp2Data);
						}  else if (op2.equals("P")) {
							wData[2] += Integer.parseInt(tsOp2Data);
						}  else if (op2.equals("B")) {
							wData[3] += Integer.parseInt(tsOp2Data);
						} 
					}

					if (tsOp3.length() > 0) {
						String tsOp3Data = GameUtils.itemTsOpSet(op3, Integer.parseInt(tsOp3));
						GameUtils.itemHeroSet(bean, op3, tsOp3Data);

						if (op3.equals("A")) {
							wData[0] += Integer.parseInt(tsOp3Data);
						} else if (op3.equals("C")) {
							wData[1] += Float.parseFloat(tsOp3Data);
						}  else if (op3.equals("P")) {
							wData[2] += Integer.parseInt(tsOp3Data);
						}  else if (op3.equals("B")) {
							wData[3] += Integer.parseInt(tsOp3Data);
						} 
					}
				}
			}

			// Both items' flat power goes into basePower and power; for example items of 120 and
			// 80 add 200 to each. basePower also becomes the starting hp in setBeanInfo.
			bean.weaponPower = itemPower + itemPower2;
			bean.basePower += bean.weaponPower;
			bean.power +=  bean.weaponPower;

			// For heroType 'M', the only bonuses after the weapons are the castle entries
			// infinite19 and magic01 to magic04.
			if (bean.heroType != 'M') {
				JsonValue evolveTbl = DataManager.getInstance().getOtherLevelTbl().get("evolveTbl");

				// The grade is kept in the evolve field as a string; grade 1 or above looks up
				// evolveTbl.evolve by grade, adding its power percent and shortening the auto
				// cooldown by its speed value.
				evolve = instance.decryptAES(data.getString("grade"));
				int intEvolve = Integer.parseInt(evolve);

				if (intEvolve >= 1) {					
					JsonValue jv = evolveTbl.get("evolve").get(Integer.toString(intEvolve));

					int power = jv.getInt("power");
					float speed = jv.getFloat("speed");

					bean.powerPer += power;
					bean.attackAutoCooldownTime -= speed;

					bData[0] += power;		
				}

				// A reinforce of "0" means none; any other value is the key into
				// evolveTbl.reinforce.
				reinforce = instance.decryptAES(data.getString("reinforce"));
				if (!reinforce.equals("0")) {
					JsonValue jv = evolveTbl.get("reinforce").get(reinforce);

					int power = jv.getInt("power");
					int criticalPower = jv.getInt("criticalPower");

					bean.powerPer += power;
					bean.criticalPower += criticalPower;

					bData[0] += power;		
					bData[2] += criticalPower;
				}

				// Each achievement grants its bonus once the kill count reaches its threshold.
				// Heroes whose heroType is not 'H' need half, with integer division, so a
				// threshold of 25 becomes 12. Only skill types 'A' (power percent) and 'P'
				// (critical power) have an effect.
				int monsterKill = Integer.parseInt(instance.decryptAES(data.getString("monsterKill")));

				JsonValue jvAchievement = DataManager.getInstance().getQuest().get("achievement");
				JsonValue.JsonIterator iterator = jvAchievement.iterator();
				while(iterator.hasNext()) {
					JsonValue mJ = iterator.next();

					int data2 = 0;

					data2 = mJ.getInt("data");

					if (bean.heroType != 'H') {
						data2 /= 2;
					}

					if (monsterKill >= data2) {
						char skillType = mJ.getChar("skillType");
						int skillData = mJ.getInt("skillData");

						if (skillType == 'A') {
							bean.powerPer +=  skillData;	

							aData[0] += skillData;		
						} else if (skillType == 'P') {
							bean.criticalPower += skillData;
							aData[2] += skillData;		
						}
					}
				}
			}

			JsonValue infiniteTbl = DataManager.getInstance().getInfiniteJson();
			JsonValue occupyTbl = DataManager.getInstance().getOccupyJson();
			JsonValue magicTbl = DataManager.getInstance().getMagicJson();

			// Builds the SQL list for "id in (...)" from the castle ids this heroType can use;
			// castle ids are stored encrypted, so each one is encrypted before it is matched. For
			// 'P' the list holds infinite05, infinite11, infinite18, occupy03, occupy06,
			// infinite07, infinite08 and infinite09, each quoted. Every entry ends with a comma
			// except the last, which is closed by ")". Any heroType outside B, T, P, H and M gets
			// only infinite05, 07, 08 and 09.
			StringBuffer sb = new StringBuffer();
			sb.append("('");
			sb.append(EncryptUtils.getInstance().encryptAES("infinite05"));
			sb.append("',");
			if (bean.heroType == 'B' || bean.heroType == 'T') {
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite06"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite13"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite18"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("occupy02"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("occupy05"));
				sb.append("',");
			} else if (bean.heroType == 'P') {
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite11"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite18"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("occupy03"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("occupy06"));
				sb.append("',");
			} else if (bean.heroType == 'H') {
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite12"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("occupy01"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("occupy04"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite16"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite17"));
				sb.append("',");
			} else if (bean.heroType == 'M') {
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite19"));
				sb.append("',");

				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("magic01"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("magic02"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("magic03"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("magic04"));
				sb.append("'");
			}

			if (bean.heroType != 'M') {
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite07"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite08"));
				sb.append("',");
				sb.append("'");
				sb.append(EncryptUtils.getInstance().encryptAES("infinite09"));
				sb.append("')");
			} else {
				sb.append(")");
			}

			// Reads the id and level of each matching castle row; both are decrypted, and the
			// level is the key into the chosen table's levelTbl.
			DatabaseCursor castleInfo = DataManager.getInstance().getDataInfo("castle" , "id,level" , "id in " + sb.toString());

			while (castleInfo.next()) {
				String id = EncryptUtils.getInstance().decryptAES(castleInfo.getString("id"));
				String castleLevel = EncryptUtils.getInstance().decryptAES(castleInfo.getString("level"));

				// Ids are dispatched by prefix: occupy, then magic0, then everything else through
				// the infinite table.
				if (id.startsWith("occupy")) {
					JsonValue tbl = occupyTbl.get(id);
					tbl = tbl.get("levelTbl");
					tbl = tbl.get(castleLevel);

					// Occupy bonuses are split by heroType: 01 and 04 for 'H', 02 and 05 for 'B'
					// and 'T', 03 and 06 for 'P'. The first of each pair adds power percent and
					// the second adds critical power, both also tallied in bData.
					if (id.equals("occupy01") && bean.heroType == 'H') {
						int occupyData = tbl.getInt("data");

						bean.powerPer += occupyData;
						bData[0] += occupyData;
					} else if (id.equals("occupy04") && bean.heroType == 'H') {
						int occupyData = tbl.getInt("data");

						bean.criticalPower += occupyData;
						bData[2] += occupyData;
					} else if (id.equals("occupy02") && (bean.heroType == 'B' || bean.heroType == 'T')) {
						int occupyData = tbl.getInt("data");

						bean.powerPer += occupyData;
						bData[0] += occupyData;
					} else if (id.equals("occupy05") && (bean.heroType == 'B' || bean.heroType == 'T')) {
						int occupyData = tbl.getInt("data");

						bean.criticalPower += occupyData;
						bData[2] += occupyData;
					} else if (id.equals("occupy03") && bean.heroType == 'P') {
						int occupyData = tbl.getInt("data");

						bean.powerPer += occupyData;
						bData[0] += occupyData;
					} else if (id.equals("occupy06") && bean.heroType == 'P') {
						int occupyData = tbl.getInt("data");

						bean.criticalPower += occupyData;
						bData[2] += occupyData;
					}
				} else {
					// Magic bonuses count only for 'M' and are not tallied in any array: 01 and 02
					// add power percent, 03 adds critical chance as a float, and 04 adds critical
					// power.
					if (id.startsWith("magic0")) {
						JsonValue tbl = magicTbl.get(id);
						tbl = tbl.get("levelTbl");
						tbl = tbl.get(castleLevel);

						if (id.equals("magic01") || id.equals("magic02")) {
							if (bean.heroType == 'M') {
								int occupyData = tbl.getInt("data");
								bean.powerPer += occupyData;
							}
						} else if (id.equals("magic03")) {
							if (bean.heroType == 'M') {
								float occupyData = tbl.getFloat("data");
								bean.critical += occupyData;
							}
						} else if (id.equals("magic04")) {
							if (bean.heroType == 'M') {
								int occupyData = tbl.getInt("data");
								bean.criticalPower += occupyData;
							}
						}
					} else {
						// Entries 05 to 13 are tallied in rData. Entries 16 to 18 raise basePower
						// and power as flat amounts, which therefore also raises starting hp, and
						// 19 adds power percent for 'M'; none of these four is tallied.
						JsonValue tbl = infiniteTbl.get(id);
						tbl = tbl.get("levelTbl");
						tbl = tbl.get(castleLevel);

						if (id.equals("infinite05") && bean.heroType != 'M') {
							int occupyData = tbl.getInt("data");
							bean.powerPer += occupyData;

							rData[0] += occupyData;

						} else if ((id.equals("infinite06") && (bean.heroType == 'B' || bean.heroType == 'T')) || 
								(id.equals("infinite11") && (bean.heroType == 'P')) || 
								(id.equals("infinite12") && (bean.heroType == 'H'))) {
							// Critical chance is read as a float, unlike the integer percent
							// bonuses around it.
							float occupyData = tbl.getFloat("data");
							bean.critical += occupyData;

							rData[1] += occupyData;
						} else if (id.equals("infinite07") && bean.heroType != 'M') {
							int occupyData = tbl.getInt("data");
							bean.criticalPower += occupyData;	

							rData[2] += occupyData;
						} else if (id.equals("infinite08")) {
							if (bean.heroType == 'B' || bean.heroType == 'T') {
								int occupyData = tbl.getInt("data");
								bean.powerPer += occupyData;

								rData[0] += occupyData;
							} 
						} else if (id.equals("infinite09")) {
							if (bean.heroType == 'P') {
								int occupyData = tbl.getInt("data");
								bean.powerPer += occupyData;
								rData[0] += occupyData;
							}
						} else if (id.equals("infinite13")) {
							if (bean.heroType == 'B' || bean.heroType == 'T') {
								int occupyData = tbl.getInt("data");
								// Boss power from this entry is added to any earlier boss
								// bonus.
								bean.bossPowerPer += occupyData;
								rData[3] += occupyData;
							}
						} else if (id.equals("infinite16")) {
							// infinite16 and infinite17 add flat power only to 'H' heroes whose
							// attackType is 'A' and 'B' respectively.
							if (bean.heroType == 'H' && bean.attackType == 'A') {
								int occupyData = tbl.getInt("data");
								bean.basePower += occupyData;
								bean.power += occupyData;
							}
						} else if (id.equals("infinite17")) {
							if (bean.heroType == 'H' && bean.attackType == 'B') {
								int occupyData = tbl.getInt("data");
								bean.basePower += occupyData;
								bean.power += occupyData;
							}
						} else if (id.equals("infinite18")) {
							if (bean.heroType == 'B' || bean.heroType == 'T' || bean.heroType == 'P') {							
								int occupyData = tbl.getInt("data");
								bean.basePower += occupyData;
								bean.power += occupyData;
							}
						} else if (id.equals("infinite19")) {
							if (bean.heroType == 'M') {
								int occupyData = tbl.getInt("data");
								bean.powerPer += occupyData;
							}
						}
					}
				}
			}

			
			
			// Treasure bonuses add an all-unit percent first and then one group percent: towers
			// ('T' and 'B'), pets ('P') or everything else.
			QuestManager qmInstance = QuestManager.getInstance();
			if (bean.heroType != 'M') {
				bean.powerPer += qmInstance.getTreasureAllAtackPer();
				bean.criticalPower += qmInstance.getTreasureAllCriticalPowerPer();

				tData[0] += qmInstance.getTreasureAllAtackPer();
				tData[2] += qmInstance.getTreasureAllCriticalPowerPer();

				if (bean.heroType == 'T' || bean.heroType == 'B') {
					bean.powerPer += qmInstance.treasureTowerAtackPer;
					bean.criticalPower += qmInstance.treasureTowerCriticalPowerPer;

					tData[0] += qmInstance.treasureTowerAtackPer;
					tData[2] += qmInstance.treasureTowerCriticalPowerPer;
				} else {
					if (bean.heroType == 'P') {
						bean.powerPer += qmInstance.treasurePetAtackPer;
						bean.criticalPower += qmInstance.treasurePetCriticalPowerPer;

						tData[0] += qmInstance.treasurePetAtackPer;
						tData[2] += qmInstance.treasurePetCriticalPowerPer;						
					} else {
						bean.powerPer += qmInstance.treasureHeroAtackPer;
						bean.criticalPower += qmInstance.treasureHeroCriticalPowerPer;

						tData[0] += qmInstance.treasureHeroAtackPer;
						tData[2] += qmInstance.treasureHeroCriticalPowerPer;
					}
				}
			}
			

			if (bean.heroType != 'M') {
				// The skill strings are kept on the actor as decrypted level strings, with "0" as
				// their initial value.
				skill1 = instance.decryptAES(data.getString("skill1"));
				skill2 = instance.decryptAES(data.getString("skill2"));
				skill3 = instance.decryptAES(data.getString("skill3"));
				skill4 = instance.decryptAES(data.getString("skill4"));
				skill5 = instance.decryptAES(data.getString("skill5"));
				wakeSkill = instance.decryptAES(data.getString("wakeSkill"));
				
				// Any wake level other than "0" sets isWakeSkill, but only hunter and warlord get
				// stat bonuses here; for example level "2" adds 60 boss power percent and 6
				// critical chance.
				if (!wakeSkill.equals("0")) {
					isWakeSkill = true;

					if (heroName.equals("hunter") || heroName.equals("warlord")){
						if (wakeSkill.equals("1")) {
							bean.bossPowerPer  += 40;	
							bean.critical  += 4;	

							sData[1] += 4;		
							sData[3] += 40;		
						} else if (wakeSkill.equals("2")) {
							bean.bossPowerPer  += 60;	
							bean.critical  += 6;	

							sData[1] += 6;		
							sData[3] += 60;		
						} else if (wakeSkill.equals("3")) {
							bean.bossPowerPer  += 80;	
							bean.critical  += 8;	

							sData[1] += 8;		
							sData[3] += 80;		
						}
					}
				}			

				JsonValue json = DataManager.getInstance().getHeroJson();

				JsonValue hero = json.get(heroName);					
				// heroSkillJson is stored on the actor; when it is null the skill loop is skipped.
				heroSkillJson = hero.get("skill");

				if (heroSkillJson != null) {
					Iterator<JsonValue> iterator = heroSkillJson.iterator();

					while(iterator.hasNext()) {
						JsonValue mJ = iterator.next();

						// Each skill entry's name doubles as the cursor column that holds its
						// encrypted level, so the JSON keys must match column names such as
						// skill1.
						String skillLevelStr = instance.decryptAES(data.getString(mJ.name));
						char skillType = mJ.getChar("skillType");

						// 'E' skills are skipped before their level is parsed.
						if (skillType == 'E') {
							continue;
						}

						// A level of zero or below means the skill is not learned.
						if (Integer.parseInt(skillLevelStr) <= 0) {
							continue;
						}

						// 'T' skills take power percent from data2; magic1 and magic2 also take
						// critical power from data.
						if (skillType == 'T') {
							if (heroName.equals("magic1") || heroName.equals("magic2")) {
								int data2 = mJ.get("level").get(skillLevelStr).getInt("data");	
								bean.criticalPower += data2;	
								sData[2] += data2;		
							}	

							int skillData2 = mJ.get("level").get(skillLevelStr).getInt("data2");
							bean.powerPer +=  skillData2;		

							sData[0] += skillData2;		
						} else if (skillType == 'A') {
							int skillData2 = mJ.get("level").get(skillLevelStr).getInt("data");
							bean.powerPer +=  skillData2;		

							sData[0] += skillData2;		
						} else if (skillType == 'C') {
							float data3 = mJ.get("level").get(skillLevelStr).getFloat("data");
							bean.critical += data3;	

							sData[1] += data3;		
						} else if (skillType == 'P') {
							int skillData = mJ.get("level").get(skillLevelStr).getInt("data");
							bean.criticalPower  += skillData;		

							sData[2] += skillData;		
						} else if (skillType == 'S') {
							int skillData = mJ.get("level").get(skillLevelStr).getInt("data");


							// 'S' skills shorten both cooldowns by skillData percent of their
							// current value. The evolve step above has already changed
							// attackAutoCooldownTime, so the percentage applies to that changed
							// value.
							bean.attackCooldownTime -= bean.attackCooldownTime * skillData / 100;
							bean.attackAutoCooldownTime -= bean.attackAutoCooldownTime * skillData / 100;

						} else if (skillType == 'W') {
							float skillData = mJ.get("level").get(skillLevelStr).getFloat("data");

							// 'W' skills subtract their value directly from the master skill
							// cooldown.
							bean.masterSkillCooldownTime -= skillData;
						} else if (skillType == 'G') {
							if (heroName.equals("axeKnight")) {							
								if (mJ.name.equals("skill3")) {
									// axeKnight's skill3 is the only 'G' skill with a stat effect
									// here, adding critical chance from data2.
									float skillData = mJ.get("level").get(skillLevelStr).getFloat("data2");
									bean.critical += skillData;		

									sData[1] += skillData;		
								}
							}
						} 
					}
				}

				// A prestige of "0" skips all four prestige skills; otherwise each non-"0" skill
				// level is looked up under evolveTbl.prestigeSkill and goes to pData slots 0 to 3.
				prestige = instance.decryptAES(data.getString("prestige"));
				if (prestige != null && !prestige.equals("0")) {
					JsonValue tbl = DataManager.getInstance().getOtherLevelTbl().get("evolveTbl");

					tbl = tbl.get("prestigeSkill");		

					String prestigeSkill1 = instance.decryptAES(data.getString("prestigeSkill1"));
					String prestigeSkill2 = instance.decryptAES(data.getString("prestigeSkill2"));
					String prestigeSkill3 = instance.decryptAES(data.getString("prestigeSkill3"));
					String prestigeSkill4 = instance.decryptAES(data.getString("prestigeSkill4"));

					if (!prestigeSkill1.equals("0")) {
						int skillData = tbl.get("prestigeSkill1").get("level").get(prestigeSkill1).getInt("data");
						bean.powerPer +=  skillData;	

						pData[0] += skillData;		
					}
					if (!prestigeSkill2.equals("0")) {
						float skillData = tbl.get("prestigeSkill2").get("level").get(prestigeSkill2).getFloat("data");
						bean.critical +=  skillData;	

						pData[1] += skillData;	
					}
					if (!prestigeSkill3.equals("0")) {
						int skillData = tbl.get("prestigeSkill3").get("level").get(prestigeSkill3).getInt("data");
						bean.criticalPower +=  skillData;	

						pData[2] += skillData;	
					}

					if (!prestigeSkill4.equals("0")) {
						int skillData = tbl.get("prestigeSkill4").get("level").get(prestigeSkill4).getInt("data");
						bean.bossPowerPer +=  skillData;

						pData[3] += skillData;		
					}
				}

				// Relic levels come from QuestManager, and a relic with level 0 or below is
				// ignored.
				HashMap<String, Integer> userRelic = qmInstance.getRelicLevel();
				Iterator<String> it = userRelic.keySet().iterator();

				JsonValue relicJson = qmInstance.getRelicJson();

				while(it.hasNext()) {
					String key = it.next();

					int relicLevel = userRelic.get(key);

					if (relicLevel > 0) {

						JsonValue jv = relicJson.get(key);						

						String skillType = jv.getString("skillType");
						// The amount grows linearly with level; for example dataAdd 5 at level 3
						// gives 15.
						int itemPower3 = jv.getInt("dataAdd") * relicLevel;

						// The first letter picks who qualifies: A all, H 'H' heroes, T towers and
						// pets ('B', 'T', 'P'), R 'H' heroes with attackType 'B', M 'H' heroes
						// with attackType 'A'. The second letter picks the stat: A power percent,
						// B boss power percent (all units only), P critical power, C critical
						// chance (towers and pets only).
						if (skillType.equals("AA") || (skillType.equals("HA") && bean.heroType == 'H') || (skillType.equals("TA") && (bean.heroType == 'B' || bean.heroType == 'T' || bean.heroType == 'P'))
								||	(skillType.equals("RA") && (bean.heroType == 'H' && bean.attackType == 'B')) ||	(skillType.equals("MA") && (bean.heroType == 'H' && bean.attackType == 'A'))) {
							bean.powerPer += itemPower3;
							uData[0] += itemPower3;
						} else if (skillType.equals("AB")) {
							bean.bossPowerPer += itemPower3;
							uData[3] += itemPower3;
						} else if (skillType.equals("AP") || (skillType.equals("HP") && bean.heroType == 'H') || (skillType.equals("TP") && (bean.heroType == 'B' || bean.heroType == 'T' || bean.heroType == 'P')) 
								||	(skillType.equals("RP") && (bean.heroType == 'H' && bean.attackType == 'B')) ||	(skillType.equals("MP") && (bean.heroType == 'H' && bean.attackType == 'A'))) {
							bean.criticalPower += itemPower3;
							uData[2] += itemPower3;
						} else if (skillType.equals("TC") && (bean.heroType == 'B' || bean.heroType == 'T' || bean.heroType == 'P')) {
							bean.critical += itemPower3;
							uData[1] += itemPower3;
						} else if (skillType.startsWith("W")) {
							// A W relic adds flat power only when the hero's itemType equals the
							// letter after W; for example WS needs itemType "S".
							boolean isWeapon = false;

							if (skillType.equals("WS") && (bean.heroType == 'H' && bean.itemType.equals("S"))) {
								isWeapon = true;
							} else if (skillType.equals("WB") && (bean.heroType == 'H' && bean.itemType.equals("B"))) {
								isWeapon = true;
							} else if (skillType.equals("WE") && (bean.heroType == 'H' && bean.itemType.equals("E"))) {
								isWeapon = true;
							} else if (skillType.equals("WM") && (bean.heroType == 'H' && bean.itemType.equals("M"))) {
								isWeapon = true;
							} else if (skillType.equals("WD") && (bean.heroType == 'H' && bean.itemType.equals("D"))) {
								isWeapon = true;
							} else if (skillType.equals("WK") && (bean.heroType == 'H' && bean.itemType.equals("K"))) {
								isWeapon = true;
							} else if (skillType.equals("WP") && (bean.heroType == 'H' && bean.itemType.equals("P"))) {
								isWeapon = true;
							} 

							if (isWeapon) {
								// relicPower is assigned, so it holds only the last matching
								// relic's amount, while basePower and power add up every match.
								bean.relicPower = itemPower3;
								bean.basePower += itemPower3;
								bean.power += itemPower3;
							}
						} else if (skillType.equals("AT") && (bean.heroType == 'P' || bean.heroType == 'B' || bean.heroType == 'T')) {
							bean.relicPower = itemPower3;
							bean.basePower += itemPower3;
							bean.power +=  itemPower3;
						}
					}
				}		
			}


			// position is read without decryption; a null or blank value gives 0.
			String temp = data.getString("position");
			position = GameUtils.nullToBlank(temp).equals("") ? 0 : Integer.parseInt(temp);


			// The bean's stats become live only here, after every bonus has been applied.
			setBeanInfo(bean);

			// In playMode 'E', every hero except 'M' gets a 50-pixel health bar.
			if (playMode == 'E' && bean.heroType != 'M') {
				initHpProgressBar(50);
			}


		} catch (Exception e) {
			// An exception ends processing early: tallies and bean fields changed before it keep
			// their values, and setBeanInfo is skipped if it has not run yet.
			e.printStackTrace();
		}

	}

	/**
	 * Copies the computed stats onto this actor and records the org copies that nextWave restores
	 * and speedAttackUp scales by. hp starts at basePower, so flat power bonuses also count as
	 * health. power applies the percent bonus once; for example bean.power 200 with powerPer 50
	 * gives 300. attackCooldownTime starts equal to the auto cooldown, not to
	 * bean.attackCooldownTime, and die is cleared.
	 */
	public void setBeanInfo(BeanActor bean) {
		this.basePower = bean.basePower;
		this.orgHp = basePower;
		this.hp = orgHp;


		this.weaponPower = bean.weaponPower;
		this.relicPower = bean.relicPower;
		this.power = bean.power + (bean.power * bean.powerPer) / 100;
		this.powerPer = bean.powerPer;
		this.skillPowerPer = bean.skillPowerPer;
		this.bossPowerPer = bean.bossPowerPer;
		this.orgPower = power;

		this.critical = bean.critical;
		this.orgCritical = critical;

		this.criticalPower = bean.criticalPower;
		this.orgCriticalPower = criticalPower;

		this.speed = bean.speed;
		this.orgSpeed = speed;

		this.duration = bean.duration;
		this.moveDuration = bean.moveDuration;

		this.attackAutoCooldownTime = bean.attackAutoCooldownTime;
		this.orgAttackAutoCooldownTime = this.attackAutoCooldownTime;

		this.attackCooldownTime = orgAttackAutoCooldownTime;
		this.orgAttackCooldownTime = this.attackCooldownTime;		

		// This works out to attackDuration = d × (0.6 + cooldown), where d is the bean's attack
		// duration. For d 0.1 and a cooldown of 1.0, fTemp is 0.04 - 0.1 = -0.06, giving 0.16, so
		// a longer cooldown also slows the attack animation. An attackAnim built earlier keeps its
		// old frame time until nextWave sets this one.
		float fTemp = bean.attackDuration / 2.5f - orgAttackCooldownTime * bean.attackDuration;
		this.attackDuration = bean.attackDuration - fTemp;

		this.attackRange = bean.attackRange;

		this.skillMp = bean.skillMp;		

		this.masterSkillCooldownTime = bean.masterSkillCooldownTime;

		this.attackType = bean.attackType;
		this.heroType = bean.heroType;					
		this.die = false;
	}	

	/**
	 * Created in initHeroSkillPool for heroes whose heroType is not 'T'; draw uses it for the
	 * ground ring whenever isAuto is false.
	 */
	protected ShapeRenderer targetShape;

	public Animation<TextureRegion> bowSkillAnim;	
	/**
	 * Created at 60 by 60 by initHeroSkillPool and reused three ways: as the tap box in
	 * heroAction1, as the attack-range square in heroAction2, and as the roaming area in homeAi,
	 * which reads it as it stands.
	 */
	public Rectangle rectAi = null;

	/**
	 * Built lazily by textureView and then reused.
	 */
	public TextureRegionDrawable frontView;

	public JsonValue heroSkillJson;	

	/**
	 * The tap point or walk destination. heroAction1 resets it to (0, 0) each time it picks a
	 * target, so a positive point there means a fresh tap.
	 */
	public Vector2 touchPos = new Vector2();
	/**
	 * Set by heroAction2 to a point 10 pixels below and left of the target's centre; homeAi reuses
	 * it to hold the current position.
	 */
	public Vector2 targetPos = new Vector2();

	/**
	 * isMasterSkillReady makes draw count masterSkillTime up; isMasterSkill is cleared by
	 * attackFinish and masterSkillLaunch.
	 */
	public boolean isMasterSkill = false;
	public boolean isMasterSkillReady = false;
	public float masterSkillTime = 0; 

	/**
	 * Makes each attack fire its skill once, and resets when cooldown completes in the 'I' case.
	 * In homeAi it instead marks a walk back into rectAi.
	 */
	public boolean isHeroAttack = false;

	/**
	 * Set by mainInit for tower names; in the 'I' case draw then renders at actor size without
	 * mirroring.
	 */
	public boolean isTower = false;
	/**
	 * While true, heroAction1 and heroAction2 walk toward touchPos instead of picking targets.
	 */
	public boolean isTouchMove = false;
	public int position = 0;

	/**
	 * Must be set before mainInit to take effect on pet4's size.
	 */
	public boolean isPanel = false;

	protected String skill1 = "0";
	protected String skill2 = "0";
	protected String skill3 = "0";
	protected String skill4 = "0";
	protected String skill5 = "0";
	/**
	 * The active bow buff's length in seconds; 0 means no buff, and draw reverts the buff once
	 * bowSkillTime reaches it.
	 */
	private float bowSkillCooldownTime = 0;
	public float bowSkillTime = 0;
	/**
	 * Offsets for the bow buff effect, taken from speedAttackUp's width and height arguments.
	 */
	private float bowSkillX = 0;
	private float bowSkillY = 0;	

	protected String wakeSkill = "0";
	public boolean isWakeSkill = false;

	public int skill1Data = 0;
	public int skill2Data = 0;

	public int petSkillData1 = 0;
	public float petSkillData2 = 0;	

	public String prestige = "0";	
	public String evolve = "1";
	public String reinforce = "0";

	/**
	 * [0] is the speedAttackUp power bonus and [1] the infiniteBuff stack, each kept so it can be
	 * subtracted again.
	 */
	public long[] buffPower = {0, 0, 0};
	public float[] buffCritical = {0};
	/**
	 * [0] is seconds taken off both cooldowns and [1] seconds taken off the attack frame time by
	 * the active bow buff.
	 */
	public float[] buffSpeed = {0, 0};

	public int[] buffCriticalPower = {0};
	
	/**
	 * iceTime counts toward iceEffectTime; iceSubTime times only the closing thaw animation.
	 */
	private float iceTime = 0;
	private float iceEffectTime = 0;
	private float iceSubTime = 0;
	
	public boolean isIceSkill = false;

	/**
	 * sternTime counts toward sternEffectTime, after which the stun ends.
	 */
	private float sternTime = 0;
	private float sternEffectTime = 0;
	
	public boolean isSternSkill = false;

	/**
	 * Runs the per-frame update as well as rendering, in this order: timers, ground ring, manual
	 * attack trigger, idle timer, home AI, bow buff expiry, health bar, state sprite, then freeze
	 * and stun overlays. Timers skip while GameUtils.isPause is set, and sprite draws skip while
	 * GameUtils.isIdle is set.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// The frame time is stored so getMoveSpeed can scale movement by it.
		deltaTime = Gdx.graphics.getDeltaTime();

		if (!GameUtils.isPause) {
			// A freeze or stun stops playTime and animationTime, which holds the current frame
			// still.
			if (!isIceSkill && !isSternSkill) {
				playTime += deltaTime;
				animationTime += deltaTime;
			}

			if (isMasterSkillReady) {
				masterSkillTime += deltaTime;
			}
		}

		// The sprite batch must be ended before the ShapeRenderer begins and restarted afterward,
		// and blending is enabled so the 0.3-alpha fill shows through.
		if (!isAuto) {
			targetShape.setProjectionMatrix(batch.getProjectionMatrix());
			batch.end();

			Gdx.gl.glEnable(GL20.GL_BLEND);
			targetShape.begin(ShapeRenderer.ShapeType.Filled);
			
			targetShape.setColor(0, 0.2f, 0.3f, 0.3f);
			// The ring is centred by default at the actor's horizontal centre and 16 pixels above
			// its bottom, with per-name offsets, some of which depend on facing. Its radius is 24.
			float cx = this.getX() + this.getWidth() / 2;
			float cy = this.getY();
			if (this.getName().equals("archer")) {
				cx += 5;
				cy += 14;
			} else if (this.getName().equals("wizard")) {
				cy += 6;
			} else if (this.getName().equals("iceMage")) {
				cx += -7;
				cy += 10;
			} else if (this.getName().equals("buffMage")) {
				cx += -5;
				cy += 10;
			} else if (this.getName().equals("ninja")) {
				cx += -2;
				cy += 7;
			} else if (this.getName().equals("viking")) {
				cx += 1;
				cy += 17;
			} else if (this.getName().equals("wizard")) {
				cy += 19;
			} else if (this.getName().equals("bow")) {
				cx += 10;
				cy += 35;
			} else if (this.getName().equals("darkKnight")) {
				if (isWay) {
					cx += -8;
					cy += 6;
				} else {
					cx += + 6;
					cy += 6;
				}
			} else if (this.getName().equals("windKnight")) {
				cy += 12;
			} else if (this.getName().equals("pirate")) {
				cy += 12;
			} else if (this.getName().equals("warlord")) {
				cx += -24;
				cy += 7;
			} else if (this.getName().equals("axeKnight")) {
				cx += -22;
				cy += 22;
			} else if (this.getName().equals("skeleton1")) {
				if (isWay) {
					cx += -5;
				} else {
					cx += + 5;
				}
				cy += 10;
			} else if (this.getName().equals("skeleton2")) {
				if (isWay) {
					cx += -5;
				} else {
					cx += + 5;
				}
				cy += 10;
			} else if (this.getName().equals("samurai")) {
				if (isWay) {
					cx += 6;
				} else {
					cx += -6;
				}
				cy += 17;
			} else if (this.getName().equals("berserker")) {
				if (isWay) {
					cx += 8;
				} else {
					cx += -8;
				}
				cy += 18;
			} else if (this.getName().equals("darkMage")) {
				cx += -4;
				cy += 5;
			} else if (this.getName().equals("swordsman")) {
				cx += -2;
				cy += 5;
			} else if (this.getName().equals("hunter")) {
				cx += -7;
				cy += 13;
			} else if (this.getName().equals("fireMage")) {
				cx += -12;
				cy += 10;
			} else if (this.getName().equals("gladiator")) {
				cx += -9;
				cy += 6;
			} else if (this.getName().equals("knight")) {
				if (isWay) {
					cx += 3;
				} else {
					cx += -4;
				}
				cy += 24;
			} else if (this.getName().equals("pet1")) {
				if (isWay) {
					cx += -5;
				} else {
					cx += -5;
				}
				cy += 30;
			} else if (this.getName().equals("pet2")) {
				if (isWay) {
					cx += -12;
				} else {
					cx += + 18;
				}
				cy += 32;
			} else if (this.getName().equals("pet3")) {
				if (isWay) {
					cx += -40;
				} else {
					cx += -40;
				}
				cy += 15;
			}  else if (this.getName().equals("pet4")) {
				if (isWay) {
					cx += -28;
				} else {
					cx += -28;
				}
				cy += 25;
			} else {
				cy += 16;
			}

			targetShape.circle(cx, cy, 24);

			targetShape.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			batch.begin();
		}

		// A tap on a ready manual hero restarts the animation clock; only attackType 'B' heroes
		// switch to attack here.
		if (!isAuto && isTouch && isReadyAttack && !isAttack) {
			isReadyAttack = false;
			animationTime = 0;


			if (attackType == 'B') {
				stateActor = 'A';
			}
		}

		// idleTime grows outside the attack state and is zeroed by drawStateActorAttack, so the
		// cooldown counts from the end of the last attack.
		if (stateActor != 'A') {
			if (!GameUtils.isPause) {
				idleTime += deltaTime;	
			}
		}

		if (isAi) {
			homeAi(batch, parentAlpha);
		}

		// When the bow buff's time runs out, speedAttackUp with use false subtracts the stored
		// bonus amounts.
		if (bowSkillCooldownTime > 0) {
			if (!GameUtils.isPause) {
				bowSkillTime += deltaTime;
			}

			showBowAttackUp(batch, parentAlpha);

			if (bowSkillTime >= bowSkillCooldownTime) {
				bowSkillCooldownTime = 0;
				bowSkillTime = 0;

				speedAttackUp(0, 0, 0, 0, 0, false);
			}
		}		

		// In playMode 'E', every heroType except 'S' gets the health bar, and hp of zero or less
		// forces the dying state even without a die() call.
		if (playMode == 'E')
		{
			if (heroType != 'S') {
				setRectActor();

				if (!die && hpProgressBar != null) {
					showHpProgressBarPosition();
					showHpProgressBar(batch, parentAlpha);
				}

				if (hp <= 0) {					
					stateActor = 'D';
				}
			}
		}

		switch (stateActor) {
		case 'W':
			drawStateActorWalk(batch, parentAlpha);
			break;
		case 'A':
			drawStateActorAttack(batch, parentAlpha);
			break;
		case 'I':
			// Auto heroes outside AI mode turn to face isWay true after 2 seconds idle.
			if (isAuto && !isAi) {
				if (idleTime >= 2) {
					isWay = true;
				}
			}

			// Towers draw at their own position without mirroring; a tower with no idleAnim shows
			// the first attack frame.
			if (isTower) {
				if (idleAnim != null) {
					if (!GameUtils.isIdle) {
						batch.draw(idleAnim.getKeyFrame(animationTime, true), this.getX(), this.getY());	
					}
				} else {
					if (!GameUtils.isIdle) {
						batch.draw(attackAnim.getKeyFrames()[0], this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), 
								this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
					}
				}
			} else {
				drawStateActorIdle(batch, parentAlpha);	
			}

			// A pending master skill holds the hero back from normal attacks; otherwise the hero
			// is ready once idleTime reaches the current cooldown.
			if (isMasterSkill) {
				isReadyAttack = false;
			} else {
				if (idleTime >= getAttackAutoCooldownTime()) {
					isReadyAttack = true;

					isHeroAttack = false;
				}							
			}
			break;
		// The death animation plays once from die(), offset 120 left of the rect's centre and 50
		// below it, and the actor is removed from its stage when it finishes. Outside playMode
		// 'E', or without dieAnim, nothing is drawn and the actor stays.
		case 'D':
			if (!GameUtils.isPause) {
				dieTime += deltaTime;
			}

			if (playMode == 'E') {
				if (dieAnim != null) {
					if (dieAnim.isAnimationFinished(dieTime)) {
						remove();	
					} else {
						batch.draw(dieAnim.getKeyFrame(dieTime), rectActor.x + rectActor.width / 2 - 120, rectActor.y - 50);						
					}					
				}
			}			
			break;
		default:
			// Any other state character falls back to the looping idle frames, unmirrored.
			batch.draw(idleAnim.getKeyFrame(animationTime, true), this.getX(), this.getY());
			break;
		}

		if (isIceSkill) {
			if (!GameUtils.isPause) {
				iceTime += deltaTime;
			}

			// The freeze effect's four frames are loaded on first use and then reused.
			if (hitIceAnim == null) {
				TextureRegion[] atlasRegions = new TextureRegion[4];
				TextureAtlas atlas = Assets.manager.get("image/effect/iceSkill.atlas", TextureAtlas.class);

				for (int i = 0; i < atlasRegions.length; i++) {
					atlasRegions[i] = atlas.findRegion("shotgun_hit", i + 1);
				}

				hitIceAnim = new Animation<TextureRegion>(0.1f, atlasRegions);;
			}
			
			
			// For a 2-second freeze, the first frame is held still for 1.6 seconds and the last
			// 0.4 seconds play the animation from iceSubTime.
			if (iceTime <= iceEffectTime -  0.4f) {
				if (!GameUtils.isIdle) {
					batch.draw(hitIceAnim.getKeyFrames()[0], rectActor.x + rectActor.width / 2 - 18, rectActor.y - 10);
				}
			} else {
				iceSubTime += deltaTime;

				showIceSkill(batch, parentAlpha);
			}
			
			

			if (iceTime >= iceEffectTime) {
				isIceSkill = false;
			}
		}
		
		if (isSternSkill) {
			if (!GameUtils.isPause) {
				sternTime += deltaTime;
			}			

			// The five-frame stun effect is loaded on first use and loops above the hero until
			// sternEffectTime passes.
			if (hitSternAnim == null) {
				TextureRegion[] atlasRegions = new TextureRegion[5];
				TextureAtlas atlas = Assets.manager.get("image/weapon/weapon.atlas", TextureAtlas.class);

				for (int i = 0; i < atlasRegions.length; i++) {
					atlasRegions[i] = atlas.findRegion("retain", i + 1);
				}

				hitSternAnim = new Animation<TextureRegion>(0.095f, atlasRegions);;
			}

			showSternSkill(batch, parentAlpha);

			if (sternTime >= sternEffectTime) {
				isSternSkill = false;
			}
		}
	}

	/**
	 * When isWay is false, the frame is drawn from the right edge with negative width, which
	 * mirrors it horizontally. heroAction sets isWay true when the target lies to the right.
	 */
	public void drawStateActorIdle(Batch batch, float parentAlpha) {
		if (!GameUtils.isIdle) {
			batch.draw(idleAnim.getKeyFrame(animationTime, true), isWay ? this.getX() : this.getX() + this.getWidth(), this.getY(), 
					isWay ? this.getWidth() : -this.getWidth(), this.getHeight());
		}
	}

	/**
	 * The rect is updated before drawing so that movement done this frame is reflected in hit
	 * tests.
	 */
	public void drawStateActorWalk(Batch batch, float parentAlpha) {		
		setRectActor();

		if (!GameUtils.isIdle) {
			batch.draw(walkAnim.getKeyFrame(animationTime, true), isWay ? this.getX() : this.getX() + this.getWidth(), this.getY(), 
					isWay ? this.getWidth() : -this.getWidth(), this.getHeight());
		}
	}

	/**
	 * Called each frame in state 'A': zeroes idleTime, marks isAttack, lets heroAttack fire or
	 * finish, then draws the attack frame mirrored like the idle frame.
	 */
	public void drawStateActorAttack(Batch batch, float parentAlpha) {
		idleTime = 0;
		isAttack = true;

		heroAttack(batch, parentAlpha);


		if (!GameUtils.isIdle) {
			batch.draw(attackAnim.getKeyFrame(animationTime, true), isWay ? this.getX() : this.getX() + this.getWidth(), this.getY(), 
					this.getOriginX(), this.getOriginY(), isWay ? this.getWidth() : -this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
		}
	}

	/**
	 * The frame index at which the attack fires its skill; 0 means it fires only after the
	 * animation finishes.
	 */
	public int heroAttackNum = 0;

	public void heroAttack(Batch batch, float parentAlpha) {

		if (heroAttackNum > 0) {			

			if (attackAnim.isAnimationFinished(animationTime)) {


				attackFinish();
			} else {


				// With heroAttackNum 4, the skill fires when frame index 4 first shows, and
				// isHeroAttack stops it from firing again in later frames of the same attack.
				if (attackAnim.getKeyFrameIndex(animationTime) >= heroAttackNum && !isHeroAttack) {
					isHeroAttack = true;

					if (isMasterSkill) {

						masterSkillLaunch();
					} else {

						skillLaunch();
					}
				}
			}
		} else {
			if (attackAnim.isAnimationFinished(animationTime)) {
				boolean wasMasterSkill = isMasterSkill;
				attackFinish();

				// isMasterSkill is read before attackFinish clears it.
				if (wasMasterSkill) {

					masterSkillLaunch();
				} else {

					skillLaunch();
				}
			}
		}
	}

	/**
	 * Does nothing in this class; the attack paths call it as the point where a normal attack
	 * fires.
	 */
	public void skillLaunch() {
	}

	/**
	 * Sends an effect to the dungeon group in dungeon mode and to the shared effect stage
	 * otherwise; if the chosen target is null the effect is not added anywhere.
	 */
	public void skillLaunch(EffectActor effect) {
		if (isDungeon) {
			if (dungeonGroup != null) {
				dungeonGroup.addActor(effect);
			}
		} else if (GameUtils.effectStage != null) {
			GameUtils.effectStage.addActor(effect);
		}
	}

	/**
	 * Only clears the master skill flag in this class.
	 */
	public void masterSkillLaunch() {
		isMasterSkill = false;
	}

	/**
	 * Starts the master skill timer that draw advances, and clears isHeroAttack so the next attack
	 * can fire.
	 */
	public void masterSkillReady(float x, float y) {
		isMasterSkillReady = true;
		masterSkillTime = 0;

		isHeroAttack = false;
	}

	/**
	 * Only stores the point in touchPos.
	 */
	public void targetRotation(float x, float y) {
		touchPos.set(x, y);
	}

	/**
	 * Returns to idle with a fresh animation clock, ready for the next attack.
	 */
	public void attackFinish() {
		stateActor = 'I';
		animationTime = 0;

		isAttack = false;
		isHeroAttack = false;

		isMasterSkill = false;
	}

	public void nextWave() {
		// The master skill timer stops and resets at each new wave.
		isMasterSkillReady = false;
		masterSkillTime = 0;

		// Between waves every buffed stat returns to its stored original, and any bow buff is
		// dropped and its stored amounts cleared.
		attackAutoCooldownTime = orgAttackAutoCooldownTime;
		attackCooldownTime = orgAttackCooldownTime;

		if (attackAnim != null) {
			// The attack frame time returns to the value computed in setBeanInfo.
			attackAnim.setFrameDuration(attackDuration);
		}

		speed = orgSpeed;

		power = orgPower;
		critical = orgCritical;
		criticalPower = orgCriticalPower;

		bowSkillCooldownTime = 0;
		bowSkillTime = 0;

		buffPower[0] = 0;
		buffSpeed[0] = 0;
		buffSpeed[1] = 0;
	}	

	public void monsterShuffle() {	
	}

	/**
	 * Hit test against the actor's x, y, width and height as returned by getX and the size
	 * getters, with the left and bottom edges inside and the right and top edges outside;
	 * untouchable queries get null.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (!touchable) {
			return null;
		}

		if (x < this.getX() || x >= this.getX() + this.getWidth() || y < this.getY() || y >= this.getY() + this.getHeight()) {
			return null;
		}

		return this;
	}

	/**
	 * Auto-mode targeting: once ready and not attacking, it takes the first monster in array order
	 * that GameUtils.isAttack accepts, after monsterShuffle. It then faces that monster, aims
	 * touchPos at the centre of its rect and enters the attack state.
	 */
	public void heroAction(Batch batch) {
		if (isAuto && !GameUtils.isPause) {
			if (isReadyAttack && !isAttack) {
				if (monsterArray != null && monsterArray.size > 0) {

					monsterShuffle();

					for (int i = 0; i < monsterArray.size; i++) {
						MonsterActor targetMonster = monsterArray.get(i);

						if (GameUtils.isAttack(targetMonster)) {



							isReadyAttack = false;

							// Facing compares horizontal centres; a monster whose centre is at or
							// right of the hero's sets isWay true.
							if (getX() + getWidth() / 2 <= targetMonster.getX() + targetMonster.getWidth() / 2) {
								isWay = true;
							} else {
								isWay = false;
							}

							Rectangle targetMonsterRect = targetMonster.rectActor;
							touchPos.set(targetMonsterRect.getX() + targetMonsterRect.getWidth() / 2, targetMonsterRect.getY() + targetMonsterRect.getHeight() / 2);

							stateActor = 'A';
							animationTime = 0;


							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Per-frame control for manual heroes, doing nothing while paused, in AI mode, frozen or
	 * stunned. While isTouchMove is set it walks toward touchPos. Otherwise it picks a target,
	 * then attacks when in contact or walks one step toward it.
	 */
	public void heroAction1(Batch batch) {
		if (!GameUtils.isPause && !isAi && !isIceSkill && !isSternSkill) { 
			if (isTouchMove) {
				float centerX = getX();
				float centerY = getY();

				// The angle runs from the rect's centre to the touch point, and the step length is
				// getMoveSpeed(speed), so movement per frame follows the frame time.
				float tempAngle = MathUtils.atan2(touchPos.y - (rectActor.getY() + rectActor.getHeight() / 2), touchPos.x - (rectActor.getX() + rectActor.getWidth() / 2));
				float fTemp1 = centerX + MathUtils.cos(tempAngle) * getMoveSpeed(speed);
				float fTemp2 = centerY + MathUtils.sin(tempAngle) * getMoveSpeed(speed);

				if (playMode == 'E') {
					// The field is clamped to x 187 to WIDTH - 320 and y 80 to HEIGHT - 420 in
					// playMode 'E', and to x 187 to WIDTH - 50 and y 80 to HEIGHT - 230 in other
					// modes. Hitting an edge ends the walk.
					if (fTemp1 < 187) {
						isTouchMove = false;
						fTemp1 = 187;
					}								
					if (fTemp1 > Assets.WIDTH - 320) {
						fTemp1 = Assets.WIDTH - 320;
						isTouchMove = false;
					}

					// Below y 80 the walk continues unclamped while the touch point is at y 90 or
					// above; a touch below 90 pins the hero at 80 and stops the walk.
					if (fTemp2 < 80) { 
						if (touchPos.y >= 90) {
							isTouchMove = true;
						} else {
							isTouchMove = false;
							fTemp2 = 80;
						}
					} else if (fTemp2 > Assets.HEIGHT - 420) {
						fTemp2 = Assets.HEIGHT - 420;
						isTouchMove = false;
					}
				} else {
					if (fTemp1 < 187) {
						isTouchMove = false;
						fTemp1 = 187;
					}
					if (fTemp1 > Assets.WIDTH - 50) {
						fTemp1 = Assets.WIDTH - 50;
						isTouchMove = false;
					}

					if (fTemp2 < 80) {
						if (touchPos.y >= 90) {
							isTouchMove = true;
						} else {
							isTouchMove = false;
							fTemp2 = 80;
						}
					} else if (fTemp2 > Assets.HEIGHT - 230) {
						fTemp2 = Assets.HEIGHT - 230;
						isTouchMove = false;
					}
				}

				this.setPosition(fTemp1, fTemp2);

				setRectActor();

				// Arrival is when the touch point falls inside the moved rect; the hero then stops
				// and becomes ready.
				if (touchPos.x >= rectActor.x && touchPos.x < rectActor.x + rectActor.width && touchPos.y >= rectActor.y && touchPos.y < rectActor.y + rectActor.height) {
					isTouchMove = false;

					isReadyAttack = true;
					isAttack = false;

					stateActor = 'I';
				}
			} else {
				// windKnight keeps retargeting during its master skill even while attacking.
				if ((isReadyAttack && !isAttack) || 
						(getName().equals("windKnight") && isMasterSkill)) {
					if (monsterArray != null && monsterArray.size > 0) {
						float heroX = rectActor.x;
						float heroWidth = rectActor.width;

						targetMonster = null;

						// Distance starts at 3200, so monsters that far away or farther are never
						// chosen as the nearest.
						float tempDistance = 3200;
						float tapX = touchPos.x;
						float tapY = touchPos.y;
						touchPos.set(0, 0);
						for (int i = 0; i < monsterArray.size; i++) {
							MonsterActor tempMonster = monsterArray.get(i);


							// A positive tap point means the player tapped a target. The touch
							// point is cleared before the loop, and every monster is tested
							// against the tap box.
							if (tapX > 0 && tapY > 0) {
								float tempX = tapX;
								float tempY = tapY;

								if (!tempMonster.die && !tempMonster.isHide && tempMonster.getMonsterRect().x <= Assets.WIDTH) {
									// rectAi is 60 by 60, so this centres the tap box on the tap
									// point; the first live, visible, on-screen monster it
									// overlaps is chosen.
									rectAi.setPosition(tempX - 30, tempY - 30);
									if (rectAi.overlaps(tempMonster.getMonsterRect())) {
										targetMonster = tempMonster;										

										isReadyAttack = false;
										break;
									}
								}

							} else {
								if (!tempMonster.die && !tempMonster.isHide && tempMonster.getMonsterRect().x <= Assets.WIDTH) {
									// Without a tap the nearest live, visible monster whose rect
									// starts at or left of the screen width is chosen.
									float dis = GameUtils.distance(this, tempMonster);						

									if (tempDistance > dis) {
										tempDistance = dis;

										targetMonster = tempMonster;

										isReadyAttack = false;
									}
								}
							}

						}
					}
				}

				if (!isAttack || 
						(getName().equals("windKnight") && isMasterSkill)) {
					// Acting on a target needs it alive, visible, no farther right than WIDTH -
					// 20, and chosen this frame or earlier (isReadyAttack false).
					if (targetMonster != null && !targetMonster.die && !targetMonster.isHide && targetMonster.getX() <= Assets.WIDTH - 20 && !isReadyAttack) {				

						// still cooling down: keep the current target and wait
						if (!(idleTime >= getAttackAutoCooldownTime()) && 
								!(getName().equals("windKnight") && isMasterSkill)) {
							return;
						}

						// Overlapping rects mean contact: the hero faces the target's centre and
						// starts an attack from frame 0.
						if (rectActor.overlaps(targetMonster.getMonsterRect())) {
							if (rectActor.x + rectActor.width / 2 < targetMonster.getMonsterRect().x + 
									targetMonster.getMonsterRect().width / 2) {
								isWay = true;
							} else {
								isWay = false;
							}

							animationTime = 0;

							stateActor = 'A';
						} else {
							stateActor = 'W';

							setRectActor();

							float centerX = this.getX();
							float centerY = this.getY();


							// The step aims from the hero rect's centre to the target rect's
							// centre.
							float tempAngle = MathUtils.atan2(targetMonster.getMonsterRect().y + targetMonster.getMonsterRect().height / 2 - (rectActor.getY() + rectActor.getHeight() / 2),
									targetMonster.getMonsterRect().getX() + targetMonster.getMonsterRect().width / 2 - (rectActor.getX() + rectActor.getWidth() / 2));

							float fTemp1 = centerX + MathUtils.cos(tempAngle) * getMoveSpeed(speed);
							float fTemp2 = centerY + MathUtils.sin(tempAngle) * getMoveSpeed(speed);

							// Only playMode 'E' clamps this chase step.
							if (playMode == 'E') {
								if (fTemp1 < 187) {
									isTouchMove = false;
									fTemp1 = 187;
								}								
								if (fTemp1 > Assets.WIDTH - 320) {
									fTemp1 = Assets.WIDTH - 320;
									isTouchMove = false;
								}

								if (fTemp2 < 80) {
									if (touchPos.y >= 90) {
										isTouchMove = true;
									} else {
										isTouchMove = false;
										fTemp2 = 80;
									}								
								} else if (fTemp2 > Assets.HEIGHT - 420) {
									fTemp2 = Assets.HEIGHT - 420;
									isTouchMove = false;
								}
							}

							this.setPosition(fTemp1, fTemp2);

							setRectActor();

							if (rectActor.x + rectActor.width / 2 < targetMonster.getMonsterRect().x + 
									targetMonster.getMonsterRect().width / 2) {
								isWay = true;
							} else {
								isWay = false;
							}		
							
							// After the step, the first attackable monster now overlapping the
							// hero becomes the target, so a monster met on the way is fought
							// first.
							for (int i = 0; i < monsterArray.size; i++) {
								MonsterActor tempMonster = monsterArray.get(i);
								Rectangle tempMonsterRect = tempMonster.getMonsterRect();

								if (GameUtils.isAttack(tempMonster)) {									
									if (rectActor.overlaps(tempMonsterRect)) {
										targetMonster = tempMonster;
										break;
									}
								}
							}							
							
							// If the hero has reached WIDTH - 50 or beyond and the target is
							// off-screen, the hero drops it and goes back to idle and ready.
							if (rectActor.x >= Assets.WIDTH - 50 && targetMonster != null && targetMonster.getMonsterRect().x >= Assets.WIDTH) {
								targetMonster = null;
								isReadyAttack = true;

								stateActor = 'I';
							}
						}

					} else {
						// With no usable target, the hero becomes ready so the next frame searches
						// again.
						isReadyAttack = true;

						stateActor = 'I';
					}	
				} 
			}

		}
	}

	/**
	 * Per-frame control for range-based heroes: the touch walk mirrors heroAction1, but position
	 * changes only in state 'W', and targeting uses attackRange instead of contact.
	 */
	public void heroAction2(Batch batch) {
		if (!GameUtils.isPause) { 
			if (isTouchMove) {
				float centerX = getX();
				float centerY = getY();

				float tempAngle = MathUtils.atan2(touchPos.y - (getY() + getHeight() / 2), touchPos.x - (getX() + getWidth() / 2));
				float fTemp1 = centerX + MathUtils.cos(tempAngle) * getMoveSpeed(speed);
				float fTemp2 = centerY + MathUtils.sin(tempAngle) * getMoveSpeed(speed);

				if (playMode == 'E') {
					if (fTemp1 < 187) {
						isTouchMove = false;
						fTemp1 = 187;
					}								
					if (fTemp1 > Assets.WIDTH - 320) {
						fTemp1 = Assets.WIDTH - 320;
						isTouchMove = false;
					}

					if (fTemp2 < 80) {
						if (touchPos.y >= 90) {
							isTouchMove = true;
						} else {
							isTouchMove = false;
							fTemp2 = 80;
						}								
					} else if (fTemp2 > Assets.HEIGHT - 420) {
						fTemp2 = Assets.HEIGHT - 420;
						isTouchMove = false;
					}
				} else {
					if (fTemp1 < 187) {
						isTouchMove = false;
						fTemp1 = 187;
					}								
					if (fTemp1 > Assets.WIDTH - 50) {
						fTemp1 = Assets.WIDTH - 50;
						isTouchMove = false;
					}

					// Outside playMode 'E' this version always pins the hero at y 80, with no
					// exception for touches at or above 90.
					if (fTemp2 < 80) {
						isTouchMove = false;
						fTemp2 = 80;
					} else if (fTemp2 > Assets.HEIGHT - 230) {
						fTemp2 = Assets.HEIGHT - 230;
						isTouchMove = false;
					}
				}

				if (stateActor == 'W') {
					this.setPosition(fTemp1, fTemp2);

					setRectActor();
				}

				// Arrival here is tested against the actor's bounds rather than rectActor.
				if (touchPos.x >= getX() && touchPos.x < getX() + getWidth() && touchPos.y >= getY() && touchPos.y < getY() + getHeight()) {
					isTouchMove = false;

					isReadyAttack = true;
					isAttack = false;

					stateActor = 'I';
				}
			} else {
				// The nearest monster accepted by GameUtils.isAttack becomes the target, within
				// the same 3200 cap as heroAction1.
				if (isReadyAttack && !isAttack) {
					if (monsterArray != null && monsterArray.size > 0 && !GameUtils.isPause) {
						float heroX = getX();
						float heroWidth = getWidth();

						targetMonster = null;


						float tempDistance = 3200;
						for (int i = 0; i < monsterArray.size; i++) {
							MonsterActor tempMonster = monsterArray.get(i);
							

							if (GameUtils.isAttack(tempMonster)) {
								float dis = GameUtils.distance(this, tempMonster);						

								if (tempDistance > dis) {
									tempDistance = dis;

									targetMonster = tempMonster;
									

									isReadyAttack = false;
								}
							}
						}
					}
				}
				
				if (!isAttack) {
					// Acting waits for the cooldown and needs a live, visible target no farther
					// right than WIDTH - 10.
					if (idleTime >= getAttackAutoCooldownTime() && targetMonster != null
							&& !targetMonster.die && !targetMonster.isHide && targetMonster.getX() <= Assets.WIDTH - 10 && !isReadyAttack) {
						
						if (rectActor.getX() + rectActor.getWidth() / 2 <= targetMonster.getMonsterRect().getX() + 
								targetMonster.getMonsterRect().getWidth() / 2) {
							isWay = true;
						} else {
							isWay = false;
						}

						// The attack square has side attackRange with its x centred on the hero; a
						// target whose rect overlaps it is in range.
						rectAi.set(getX() + getWidth() / 2 - attackRange / 2, getY() + getWidth() / 2 - attackRange / 2, attackRange, attackRange);

						if (idleTime >= getAttackAutoCooldownTime()) {
							if (rectAi.overlaps(targetMonster.getMonsterRect())) {
								Rectangle tempMonsterRect = targetMonster.rectActor;
								// The shot is aimed 10 pixels below and left of the target rect's
								// centre.
								targetPos.set(tempMonsterRect.getX() + tempMonsterRect.getWidth() / 2 - 10, 
										tempMonsterRect.getY() + tempMonsterRect.getHeight() / 2 - 10);

								animationTime = 0;

								stateActor = 'A';
							} else {
								stateActor = 'W';

								float centerX = getX();
								float centerY = getY();

								// Out of range, the step aims from the hero's lower-left corner to
								// the monster's lower-left corner.
								float tempAngle = MathUtils.atan2(targetMonster.getY() - getY(), targetMonster.getX() - getX());

								float fTemp1 = centerX + MathUtils.cos(tempAngle) * getMoveSpeed(speed);
								float fTemp2 = centerY + MathUtils.sin(tempAngle) * getMoveSpeed(speed);

								if (playMode == 'E') {
				
									if (fTemp1 < 187) {
										isTouchMove = false;
										fTemp1 = 187;
									}								
									if (fTemp1 > Assets.WIDTH - 320) {
										fTemp1 = Assets.WIDTH - 320;
										isTouchMove = false;
									}

									if (fTemp2 < 80) {
										if (touchPos.y >= 90) {
											isTouchMove = true;
										} else {
											isTouchMove = false;
											fTemp2 = 80;
										}								
									} else if (fTemp2 > Assets.HEIGHT - 420) {
										fTemp2 = Assets.HEIGHT - 420;
										isTouchMove = false;
									}
								}

								this.setPosition(fTemp1, fTemp2);

								setRectActor();
							}
						}

					} else {
						stateActor = 'I';
					}
				}
			}
		}
	}
	
	public Animation<TextureRegion> hitIceAnim;
	/**
	 * Starts a freeze lasting stunTime seconds; during it draw stops the animation clock and
	 * heroAction1 returns at once.
	 */
	public void monsterIceSkill(float stunTime) {
		iceEffectTime = stunTime;
		
		iceTime = 0;
		iceSubTime = 0;
		
		isIceSkill = true;
	}
	
	/**
	 * The thaw animation does not loop, so its last frame holds once iceSubTime passes its length.
	 */
	public void showIceSkill(Batch batch, float parentAlpha) {
		if (!GameUtils.isIdle) {
			batch.draw(hitIceAnim.getKeyFrame(iceSubTime), rectActor.x + rectActor.width / 2 - 18, rectActor.y - 10);
		}
	}
	
	public Animation<TextureRegion> hitSternAnim;
	/**
	 * Starts a stun lasting the given seconds, with the same halt in draw and heroAction1 as a
	 * freeze.
	 */
	public void monsterSternSkill(float sternEffectTime) {
		this.sternEffectTime = sternEffectTime;
		
		sternTime = 0;
		
		isSternSkill = true;
	}
	
	/**
	 * The stun effect loops, centred 55 pixels left of the rect's centre and sitting on the rect's
	 * top.
	 */
	public void showSternSkill(Batch batch, float parentAlpha) {
		if (!GameUtils.isIdle) {
			batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x + rectActor.width / 2 - 55, rectActor.y + rectActor.height);
		}
	}

	/**
	 * The buff effect loops 30 pixels right of the actor's x, plus the offsets given to
	 * speedAttackUp.
	 */
	public void showBowAttackUp(Batch batch, float parentAlpha) {
		if (!GameUtils.isIdle) {
			batch.draw(bowSkillAnim.getKeyFrame(bowSkillTime, true), getX() + 30 + bowSkillX, getY() + bowSkillY);
		}
	}	

	/**
	 * Applies or removes the bow buff. With use true it sets the buff's length and effect offsets,
	 * and adds power and speed only when no power bonus is active, so buffs do not stack. The
	 * amounts are stored in buffPower[0] and buffSpeed so that a call with use false subtracts
	 * exactly what was added. power is a percent of orgPower; for example 30 on 1000 gives 300.
	 */
	public void speedAttackUp(int power, int speed, float cooldownTime, float width, float height, boolean use) {	
		if (use) {
			bowSkillCooldownTime = cooldownTime;
			bowSkillTime = 0;

			bowSkillX = width;
			bowSkillY = height;

			if (buffPower[0] <= 0) {
				buffPower[0] = orgPower * power / 100;
				this.power += buffPower[0];

				// Both cooldowns lose speed percent of the original auto cooldown; for example
				// speed 20 on 1.5 seconds removes 0.3.
				buffSpeed[0] = orgAttackAutoCooldownTime * speed / 100;
				
				if (attackAnim != null) {
					if (heroType == 'S') {
						// For heroType 'S' the speed percent is halved with integer division
						// first, so 25 becomes 12.
						buffSpeed[1] = attackAnim.getFrameDuration() * (speed/2) / 100/ 2.5f;
					} else {
						buffSpeed[1] = attackAnim.getFrameDuration() * speed / 100/ 2.5f;
					}					
				}


				attackAutoCooldownTime -= buffSpeed[0];
				attackCooldownTime -= buffSpeed[0];
				

				if (attackAnim != null) {
					float fTemp = attackAnim.getFrameDuration() - buffSpeed[1];
					
					
					// The frame time is floored at a third of attackDuration, and buffSpeed[1] is
					// corrected so removal restores it exactly. For frame time and attackDuration
					// 0.1 with speed 200, the cut is 0.08, leaving 0.02; that is under 0.0333, so
					// the stored cut becomes 0.0667 and removal returns to 0.1.
					if (fTemp <= attackDuration / 3) {						
						buffSpeed[1] += fTemp - attackDuration / 3;						
						fTemp = attackDuration / 3;
					}
					
					attackAnim.setFrameDuration(fTemp);
				}

			}
		} else {
			// Removal when no buff is active subtracts and adds zeros, so nothing changes.
			this.power -= buffPower[0];

			attackAutoCooldownTime += buffSpeed[0];
			attackCooldownTime += buffSpeed[0];

			if (attackAnim != null) {
				attackAnim.setFrameDuration(attackAnim.getFrameDuration() + buffSpeed[1]);
			}	

			buffPower[0] = 0;	

			buffSpeed[0] = 0;	
			buffSpeed[1] = 0;	
		}
	}

	/**
	 * Each skill hit of type 'A' stacks another per percent of orgPower onto power; for example
	 * three hits at 10 on 1000 add 300. A call with isSkillHit false removes the whole stack at
	 * once.
	 */
	public void infiniteBuff(boolean isSkillHit, char type, int per) {
		if (isSkillHit) {
			
			
			if (type == 'A') {
				long temp = (orgPower * per) / 100;
				buffPower[1] += temp;
				power += temp;		
			}
			
		} else {
			
			if (type == 'A') {
				// Removes the whole stacked bonus and clears the stacked total.
				power -= buffPower[1];
				buffPower[1] = 0;
			}

		}
	}

	/**
	 * Roaming for AI heroes once x reaches WIDTH / 2 - 250. A ready hero picks a random point
	 * inside rectAi and walks to it, and a hero that leaves rectAi heads back to its centre. While
	 * it does this, speed holds the heading in radians instead of a speed, and nextWave restores
	 * it from orgSpeed.
	 */
	public void homeAi(Batch batch, float parentAlpha) {
		if (getX() >= Assets.WIDTH / 2 - 250) {
			setRectActor();
			
				if (isReadyAttack) {
					isReadyAttack = false;

					isWay = true;
					stateActor = 'W';

					// The destination is uniform over the rectAi area, and the hero faces it by
					// comparing it with the rect's centre.
					float px = MathUtils.random(rectAi.x, rectAi.x + rectAi.width);
					float py = MathUtils.random(rectAi.y, rectAi.y + rectAi.height);
					touchPos.set(px, py);

					float centerX = rectActor.x + rectActor.width / 2;
					float centerY = rectActor.y;

					if (centerX > touchPos.x) {
						isWay = false;
					}
					

					float tempAngle = MathUtils.atan2(touchPos.y - getY(), touchPos.x - getX());

					speed = tempAngle;			
				} else {
					if (stateActor == 'W') {
						if (isHeroAttack) {
							float centerX = getX();
							float centerY = getY();						
							// Roaming steps are a fixed 1 pixel per frame, independent of frame
							// time.
							float fTemp1 = centerX + MathUtils.cos(speed) * 1;
							float fTemp2 = centerY + MathUtils.sin(speed) * 1;													

							setPosition(fTemp1, fTemp2);

							targetPos.set(getX(), getY());

							// The walk ends when the position is within 5 pixels of the
							// destination on each axis; idleTime restarts so the next roam waits a
							// full cooldown.
							if (targetPos.epsilonEquals(touchPos, 5)) {
								isHeroAttack = false;

								idleTime = 0;

								stateActor = 'I';
							}
						} else {
							// Outside rectAi, isHeroAttack marks a return walk to the area's
							// centre, which ends the same way.
							if (rectAi.overlaps(rectActor)) {
								float centerX = getX();
								float centerY = getY();						
								float fTemp1 = centerX + MathUtils.cos(speed) * 1;
								float fTemp2 = centerY + MathUtils.sin(speed) * 1;													

								setPosition(fTemp1, fTemp2);

								targetPos.set(getX(), getY());

								if (targetPos.epsilonEquals(touchPos, 5)) {
									idleTime = 0;

									stateActor = 'I';
								}
							} else {
								isHeroAttack = true;

								setRectActor();
								touchPos.set(rectAi.x + rectAi.width / 2, rectAi.y + rectAi.height / 2);

								if (rectActor.x + rectActor.width / 2 > touchPos.x) {
									isWay = false;
								} else {
									isWay = true;
								}

								float tempAngle = MathUtils.atan2(touchPos.y - getY(), touchPos.x - getX());

								speed = tempAngle;	
							}
						}
					}
				}
		}
	}

	/**
	 * While the global speed buff is on, the cooldown is cut by 45 percent; for example 2.0
	 * seconds becomes 1.1.
	 */
	public float getAttackAutoCooldownTime() {
		if (GameUtils.isBuffSpeed) {
			return attackAutoCooldownTime - (attackAutoCooldownTime * 0.45f);
		} else {
			return attackAutoCooldownTime;
		}
	}

	/**
	 * Turns a speed into the distance for this frame; for example 120 at 0.016 seconds is 1.92
	 * pixels, and the global speed buff adds a third, giving 2.56.
	 */
	public float getMoveSpeed(float moveSpeed) {
		float temp = moveSpeed * deltaTime;

		if (GameUtils.isBuffSpeed) {
			temp = temp * 0.3333333f + temp;

		}

		return temp;
	}

	public void setPlayMode(char playMode) {
		this.playMode = playMode;
	}

	/**
	 * Keeps rectActor's size and moves it so it is centred horizontally on the actor. With the 40
	 * by 40 size from initHeroSkillPool, it spans from 35 below the actor's vertical centre to 5
	 * above it.
	 */
	public void setRectActor() {
		float px = this.getX() + this.getWidth() / 2 - 20;
		float py = this.getY() + this.getHeight() / 2 - 35;

		rectActor.setPosition(px, py);
	}

	public Rectangle getRectActor() {
		return this.rectActor;
	}

	/**
	 * Enters the dying state with fresh timers; draw then plays dieAnim from dieTime.
	 */
	public void die() {		
		die = true;
		stateActor = 'D';
		animationTime = 0;

		dieTime = 0;
	}

	/**
	 * Subtracts damage from hp and sets the health bar to the remaining percent; for example 300
	 * of 1000 gives 30. Because the alive check comes before die(), the killing hit still shows
	 * its pooled hit effect, and that effect is added to the shared pool list when one exists.
	 */
	public void heroHit(long damage) {

		this.hp -= damage;

		float hpRate = (float) hp / (float) orgHp * 100f;
		if (hpProgressBar != null) {
			hpProgressBar.setValue(hpRate);
		}

		if (!die && (GameUtils.isHitDamage || GameUtils.isHitEffect)) {
			HitMonsterActor tempHit = Pools.obtain(HitMonsterActor.class);
			tempHit.init(this, 'R', damage, false, false, null);

			if (GameUtils.effectStage != null) {
				GameUtils.effectStage.addActor(tempHit);
			}

			if (GameUtils.poolArray != null) {
				GameUtils.poolArray.add(tempHit);
			}
		}

		if (this.hp <= 0) {
			die();
		}
	}  

	public Animation<TextureRegion> dieAnim;

	/**
	 * Builds the bar once with range 0 to 100 in steps of 1 and widens the style's background and
	 * after-knob to the given width. Each call, including repeats, refills the bar to 100 and
	 * sizes it to the width by 8 pixels.
	 */
	public void initHpProgressBar(float width) {
		if (hpProgressBar == null) {
			progressBarStyle = GameUtils.getHpProgressBarStyle();
			progressBarStyle.background.setMinWidth(width);
			progressBarStyle.knobAfter.setMinWidth(width);

			hpProgressBar = new ProgressBar(0, 100, 1, false, progressBarStyle);
		}

		hpProgressBar.setValue(100);
		hpProgressBar.setSize(width, 8);
	}

	public void showHpProgressBarPosition() {
		// The bar sits 25 pixels left of the rect's centre, half of the 50-pixel bar, and 35 above
		// the rect's top.
		hpProgressBar.setPosition(rectActor.x + rectActor.width / 2 - 25, rectActor.y + rectActor.height + 35);
	}

	public void showHpProgressBar(Batch batch, float parentAlpha) {
		hpProgressBar.draw(batch, parentAlpha);
	}

	/**
	 * Must run before draw and the action methods. It creates the ring renderer for heroes whose
	 * heroType is not 'T', the 12-frame bow buff effect at 0.09 seconds per frame, the 60 by 60
	 * rectAi and the 40 by 40 rectActor size. In playMode 'E' it also builds the six-frame death
	 * animation at 0.11 seconds per frame, which lasts about 0.66 seconds.
	 */
	public void initHeroSkillPool() {

		if (heroType != 'T') {
			targetShape = new ShapeRenderer();
		}


		TextureRegion[] atlasRegions = new TextureRegion[12];
		TextureAtlas atlas = Assets.manager.get("image/effect/tower/power_effect.atlas", TextureAtlas.class);

		for (int i = 0; i < atlasRegions.length; i++) {	
			atlasRegions[i] = atlas.findRegion("ef_7", i);
		}

		bowSkillAnim = new Animation<TextureRegion>(0.09f, atlasRegions);


		rectAi = new Rectangle();

		rectAi.setSize(60, 60);

		this.rectActor.setSize(40, 40);


		if (playMode == 'E') {			 
			TextureRegion[] atlasRegions2 = new TextureRegion[6];
			TextureAtlas atlas2 = Assets.manager.get("image/effect/other/otherEffect.atlas", TextureAtlas.class);

			for (int i = 0; i < atlasRegions2.length; i++) {
				atlasRegions2[i] = atlas2.findRegion("appear", i + 1);
			}

			dieAnim = new Animation<TextureRegion>(0.11f, atlasRegions2);
		}
	}

	/**
	 * The icon is looked up as the actor's name plus "View" in the icon atlas, then cached in
	 * frontView.
	 */
	public TextureRegionDrawable textureView() {
		if (frontView == null) {
			frontView = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion(getName() + "View")));
		}

		return frontView;
	}

	/**
	 * May be null for towers built with attackAnim only, and draw checks for that in the 'I' case;
	 * walkAnim is set only by init.
	 */
	public Animation<TextureRegion> idleAnim;
	public Animation<TextureRegion> walkAnim;
	public Animation<TextureRegion> attackAnim;

}
