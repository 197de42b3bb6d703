/*
 * Projectile effect for monster attacks whose look, start point, size and speed are chosen from
 * the firing enemy's name. resetForEnemy() or initWithTarget() must run first to set currentName,
 * damage and position; draw() then renders the frames or weapon sprite for that name. Shots with
 * element 'E' fly toward a chosen hero along a fixed angle inside draw() and end on the first
 * attackable hero whose hit box overlaps hitArea. Any other element slides left in act() and ends
 * at x 187 with a shake and floating damage text.
 */
package app.effect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import game.audio.ScreenShake;
import core2.Time;
import game.hero.skill.Hero;
import graphics.Texture;
import util.HitBox;
import util.MathUtil;
import util2.ObjectList;

public class MonsterSkillEffect extends SkillActor {

	/**
	 * One sprite serves every weapon name. weaponName records which atlas region it currently
	 * holds, so the lookup runs only when the name changes.
	 */
	com.badlogic.gdx.graphics.g2d.k_2 weaponSprite = null;
	String weaponName = "";
	String currentName = "";
	public com.badlogic.gdx.graphics.g2d.a_2<com.badlogic.gdx.graphics.g2d.n_2> chargeAnim;
	public com.badlogic.gdx.graphics.g2d.a_2<com.badlogic.gdx.graphics.g2d.n_2> burstAnim;
	
	/**
	 * Spin angle for orcs3, reset to 0 whenever an orcs3 or heavy4 shot is set up.
	 */
	float spindAngle = 0f;
	public com.badlogic.gdx.graphics.g2d.a_2<com.badlogic.gdx.graphics.g2d.n_2> projectileAnim;
	
	public MonsterSkillEffect() {
		//anim

		if (chargeAnim == null) {
			int total = 3;
					
			com.badlogic.gdx.graphics.g2d.n_2[] frames = new com.badlogic.gdx.graphics.g2d.n_2[total];
			
			com.badlogic.gdx.graphics.g2d.m_2 atlas = AssetLoader.assets.R("image/effect/monster/monsterSkill01.atlas", com.badlogic.gdx.graphics.g2d.m_2.class);
						
			for(int i = 0; i < total  ; i++) 
				frames[i] = atlas.O("ef_15", i);
			
			chargeAnim = new com.badlogic.gdx.graphics.g2d.a_2<>(0.085f, frames);
		}
		
		if (weaponSprite == null) {
			weaponSprite = new com.badlogic.gdx.graphics.g2d.k_2(UiHelper.getAtlas("weapon").I("weapon02"));
			weaponName = "B03";
		}
		
		if (anim == null) {
			int total = 11;
					
			com.badlogic.gdx.graphics.g2d.n_2[] frames = new com.badlogic.gdx.graphics.g2d.n_2[total];
			
			com.badlogic.gdx.graphics.g2d.m_2 atlas = AssetLoader.assets.R("image/effect/monster/monsterSkill04.atlas", com.badlogic.gdx.graphics.g2d.m_2.class);
						
			for(int i = 0; i < total  ; i++) 
				frames[i] = atlas.O("Dark_Bullets-animation", i);
			
			anim = new com.badlogic.gdx.graphics.g2d.a_2<>(0.06f, frames);
		}
		
		if (burstAnim == null) {
			int total = 16;
					
			com.badlogic.gdx.graphics.g2d.n_2[] frames = new com.badlogic.gdx.graphics.g2d.n_2[total];
			
			Texture sheet = AssetLoader.assets.R("image/effect/monster/monsterSkillB08.png", Texture.class);
			
			// The sheet's f0() and c0() values are each divided by four, and tmp is read as four
			// rows of four cells.
			com.badlogic.gdx.graphics.g2d.n_2[][] tmp = com.badlogic.gdx.graphics.g2d.n_2.x(sheet,
				sheet.f0() / 4,
				sheet.c0() / 4
			);
			
			int index = 0;
			for(int i = 0 ; i < 4 ; i++) {
				for(int j =0 ; j < 4 ; j++) {
					// Row-major order: cell tmp[2][1] becomes frame 2 * 4 + 1 = 9.
					frames[index++] = tmp[i][j];
				}
			}
			
			burstAnim = new com.badlogic.gdx.graphics.g2d.a_2<>(0.045f, frames);
		}
		
		if (projectileAnim == null) {
			int total = 8;
					
			com.badlogic.gdx.graphics.g2d.n_2[] frames = new com.badlogic.gdx.graphics.g2d.n_2[total];
			
			com.badlogic.gdx.graphics.g2d.m_2 atlas = AssetLoader.assets.R("image/effect/monster/monsterSkill07.atlas", com.badlogic.gdx.graphics.g2d.m_2.class);
						
			for(int i = 0; i < total  ; i++) 
				frames[i] = atlas.O("wizardProjectile1", i + 1);
			
			projectileAnim = new com.badlogic.gdx.graphics.g2d.a_2<>(0.02f, frames);
		}
		
		setOrigin(16);		
	}
	
	/**
	 * 에너미 기준으로 상태 초기화 (위치는 heavy4 일 때만 설정)
	 */
	public void resetForEnemy(Enemy2 enemy, int dmg, boolean hitHero) {

		// Leaves element and targets untouched, so they keep what the last initWithTarget call
		// set. That value decides whether act() or draw() moves the shot.
		finished = false;
		stateTime = 0;
		damage = dmg;
		// For heavy4, hit is what makes draw() add the wide chargeAnim layer under the weapon
		// sprite.
		hit = hitHero;
		this.setRotation(0);

		currentName = enemy.getName();
		
		// Any name other than heavy4 leaves the shot at (0, 0).
		float xx = 0f;
		float yy = 0f;
		
		if (currentName.equals("heavy4")) {
			spindAngle = 0f;
			xx = enemy.getBody().getX() - 180f;
			yy = enemy.getBody().y + 5f;	
			speed = 930f;
			
			if (weaponName.equals("heavy4") == false) {
				weaponName = "heavy4";
				weaponSprite.o(UiHelper.getAtlas("weapon").I("heavy4"));
			}
		}

		this.setPosition(xx, yy);
	}
	
	public void initWithTarget(Enemy2 enemy, Hero hero, ObjectList<Hero> allHeroes, char element) {
		// 타겟 영웅 목록 전달
		this.targets = allHeroes;
		this.element = element;
		
		finished = false;
		stateTime = 0;
		damage = enemy.damage;
		hit = false;
		this.setRotation(0);

		currentName = enemy.getName();
		
		float xx = 0f;
		float yy = 0f;
		
		// Matters only for 'E' shots: when true, the actor is rotated to face its direction.
		// Unlisted names turn it off, and B02 and B05 keep the default true.
		boolean followLine = true;

		
		if (currentName.equals("B02")) {
			xx = enemy.getX() - enemy.getWidth() / 2f;
			yy = enemy.getY()+ enemy.getHeight() / 2f - 45f;
			speed = 880f;
			this.setSize(120f, 75f);
		} else if (currentName.equals("B03")) {
			xx = enemy.getX() - enemy.getWidth() / 2f + 20f;
			yy = enemy.getY()+ enemy.getHeight() / 2f - 20f;
			speed = 930f;
			
			if (weaponName.equals("B03") == false) {
				weaponName = "B03";
				weaponSprite.o(UiHelper.getAtlas("weapon").I("weapon02"));
			}
			
			this.setSize(60f, 10f);
			followLine = true;
		}  else if (currentName.equals("B04")) {
			xx = enemy.getX() - enemy.getWidth() / 2f + 25f;
			yy = enemy.getY()+ enemy.getHeight() / 2f - 35f;
			speed = 880f;
			this.setSize(70f, 67f);
			followLine = false;
		} else if (currentName.equals("B05")) {
			xx = enemy.getX() - enemy.getWidth() / 2f + 54f;
			yy = enemy.getY()+ enemy.getHeight() / 2f - 15f;
			speed = 930f;
			this.setSize(53f, 37f);
		} else if (currentName.equals("B08")) {
			xx = enemy.getX() - enemy.getWidth() / 2f + 25f;
			yy = enemy.getY()+ enemy.getHeight() / 2f - 45f;
			speed = 930f;
			this.setSize(80f, 66.5f);
			followLine = false;
		} else if (currentName.equals("orcs2")) {
			xx = enemy.getBody().getX() - 40f;
			yy = enemy.getY() + enemy.getHeight() / 2f - 70f;
			speed = 992f;
			
			if (weaponName.equals("orcs2") == false) {
				weaponName = "orcs2";
				weaponSprite.o(UiHelper.getAtlas("weapon").I("orcs2"));
			}
			followLine = false;
		} else if (currentName.equals("orcs3")) {
			spindAngle = 0f;
			xx = enemy.getBody().getX() - 40f;
			yy = enemy.getY() + enemy.getHeight() / 2f - 40f;
			speed = 930f;
			
			if (weaponName.equals("orcs3") == false) {
				weaponName = "orcs3";
				weaponSprite.o(UiHelper.getAtlas("weapon").I("orcs3"));
			}
			followLine = false;
		} else if (currentName.equals("orcs5")) {
			spindAngle = 0f;
			xx = enemy.getBody().getX() - 40f;
			yy = enemy.getY() + enemy.getHeight() / 2f - 60f;
			speed = 930f;
			
			if (weaponName.equals("orcs5") == false) {
				weaponName = "orcs5";
				weaponSprite.o(UiHelper.getAtlas("weapon").I("orcs5"));
			}
			followLine = false;
		} else if (currentName.equals("heavy4")) {
			spindAngle = 0f;
			xx = enemy.getBody().getX() - 180f;
			yy = enemy.getBody().y + 5f;	
			speed = 930f;
			
			if (weaponName.equals("heavy4") == false) {
				weaponName = "heavy4";
				weaponSprite.o(UiHelper.getAtlas("weapon").I("heavy4"));
			}
			followLine = false;
		} else if (currentName.equals("arrowTowerMonster")) {
			followLine = true;
			speed = 992f;
			if (!weaponName.equals("arrowTowerMonster")) {
				weaponName = "arrowTowerMonster";
				weaponSprite.o(UiHelper.getAtlas("weapon").I("arrowMonster"));
			}
			this.setSize(73f, 16f);
			// 시작 위치 고정 (화살탑 위치)
			xx = 860f;
			yy = 530f;
		} else {
			followLine = false;
		}
				
		this.setPosition(xx, yy);	
		this.setOrigin(16);

		if (element == 'E') {
			// 지정공격: 전달된 영웅을 타겟으로
			Hero target = hero;
			// With no hero, the shot ends at once, before any aiming or hitArea setup.
			if (target == null) { finish(); return; }
			// Aimed shots travel 300 faster than the speed picked for the name.
			speed += 300f;
			hitArea.set(getX(), getY(), 50f, 50f);
			HitBox hitBox = target.getHitBox();
			float sourceX = getX() + getOriginX();
			float sourceY = getY() + getOriginY();

			// The aim point is 40 units left of the hit box x. Example: source (500, 300) and hit
			// box at (240, 300) give aim point (200, 300) and direction (-300, 0).
			direction.set(hitBox.x - 40f - sourceX, hitBox.y - sourceY);
			if (followLine) {this.setRotation(direction.angle() - 180f);}
			// The travel angle is measured from the unadjusted position, not from the
			// origin-offset source used for the rotation.
			angle = MathUtil.atan2Deg(hitBox.y - getY(), hitBox.x - 40f - getX());
		} else {

			// Non-aimed shots never test hitArea; their impact comes from the x threshold in
			// act().
			hitArea.setPosition(0, 0);	
		}
	}


	@Override
	public void act(float delta) {
		super.act(delta);

		// Aimed 'E' shots are moved in draw() instead, so act() skips them.
		if (element != 'E') {

			if (UiHelper.isPause) {
				return;
			}

			// Example: speed 930 and delta 1/60 give 15.5 per call. From x 860, 44 moves bring it
			// to 178, and the impact runs on the next call.
			if (getX() >= 187f) {
				setX(getX() - speed * delta);
			} else {
				// On impact, the damage text is shown at the fixed x 182, then the actor marks
				// itself finished and leaves the stage.
				ScreenShake.getInstance().startShake(6f, 250, true);
				UiHelper.showFloatingText(182f, getY() + getHeight() / 2f, (int)damage);	
				finished = true;
				remove();
			}
		}
	}
		
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.b_2 batch, float parentAlpha) {
		super.draw(batch, parentAlpha);	

		if (finished == false) {
			if (currentName.equals("B02")) {
				// isIdle skips only the drawing; movement and collision further down still run.
				if (! UiHelper.isIdle) {
					batch.z(chargeAnim.c(stateTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth() , getHeight(), getScaleX(), getScaleY(), getRotation());
				}
			} else if (currentName.equals("B03")) {
				if (element == 'E') {
					batch.z(weaponSprite, getX(), getY(), getOriginX(), getOriginY(), getWidth() , getHeight(), getScaleX(), getScaleY(), getRotation());
				} else {
					if (! UiHelper.isIdle) {
						batch.F(weaponSprite, getX(), getY());
					}
				}
			} else if (currentName.equals("B04")) {
				if (! UiHelper.isIdle) {
					batch.F(anim.c(stateTime, true), getX(), getY());
				}
			} else if (currentName.equals("B05")) {
				if (element == 'E') {
					batch.z(projectileAnim.c(stateTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth() , getHeight(), getScaleX(), getScaleY(), getRotation());
				} else {
					if (! UiHelper.isIdle) {
						batch.F(projectileAnim.c(stateTime, true), getX(), getY());
					}
				}
			} else if (currentName.equals("B08")) {
				if (! UiHelper.isIdle) {
					batch.F(burstAnim.c(stateTime, true), getX(), getY());
				}
			} else if (currentName.equals("orcs2")) {
				if (! UiHelper.isIdle) {
					batch.F(weaponSprite, getX(), getY());
				}
			} else if (currentName.equals("orcs3")) {
				if (! UiHelper.isPause) {
					// spindAngle grows by 15 per unpaused draw, so it passes 360 every 24 draws.
					// The actor's rotation is then read back from weaponSprite.E().
					weaponSprite.R(spindAngle);
					this.setRotation(weaponSprite.E());
					spindAngle += 15f;
				}
				
				if (! UiHelper.isIdle) {
					batch.z(weaponSprite, getX(), getY(), 50f , 10f, 80f, 40f, 1f, 1f, getRotation());
				}
			} else if (currentName.equals("orcs5")) {
				batch.F(weaponSprite, getX(), getY());
			} else if (currentName.equalsIgnoreCase("heavy4")) {
				if (hit && ! UiHelper.isIdle) {
					batch.E(chargeAnim.c(stateTime, true), getX() - 36f, getY() - 17.5f, 350f, 90f);
				}

				if (! UiHelper.isIdle) {
					batch.F(weaponSprite, getX(), getY());
				}
			} else if (currentName.equals("arrowTowerMonster")) {
				if (! UiHelper.isIdle) {
					batch.z(weaponSprite, getX(), getY(), getOriginX(), getOriginY(), getWidth() , getHeight(), getScaleX(), getScaleY(), getRotation());
				}
			}

			if (element == 'E') {
				// 지정공격: 각도 방향으로 이동하며 영웅과의 충돌 검사
				if (UiHelper.isPause) { return; }
				float xx = getX();
				float yy = getY();
				// Uses the global frame delta rather than act()'s delta, since this movement
				// happens in draw().
				float frameDelta = Time.DeltaTimer.getDelta();
				xx = xx + MathUtil.cosDeg(angle) * (speed * frameDelta);
				yy = yy + MathUtil.sinDeg(angle) * (speed * frameDelta);
				this.setPosition(xx, yy);
				// hitArea trails 5 units below the shot's position.
				hitArea.setPosition(xx, yy - 5f);
				removeIfOffScreen(xx, yy);
				if (this.targets != null) {
					for(int i = 0 ; i< this.targets.size; i++) {
						Hero hero = this.targets.get(i);
						// Heroes failing isAttackable are skipped. The first overlapping hero
						// takes the damage and the loop stops, so one shot hurts at most one hero.
						if (isAttackable(hero) == false)   continue;
						if (hero.getHitBox().overlaps(hitArea)) {
							hero.takeDamage(damage);
		                    finish();
							break;
						}
					}
				}
			}
		}
	}
	
}
