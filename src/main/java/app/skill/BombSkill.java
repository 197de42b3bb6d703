/*
 * A thrown bomb that spins in a straight line from the hero toward a stored landing point and
 * explodes there. start copies the targets, places the bomb beside the hero and records the
 * landing point. Each draw recomputes the step toward that point, and either advances the bomb or,
 * once it is within one step, runs the explosion. The explosion checks all copied targets against
 * hitArea in one pass, shows damage, plays the sound once, and calls finish when anim.f is true
 * for elapsed.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.Vec2;
import util2.ObjectList;
import core2.Time;

public class BombSkill extends SkillActor {

	/**
	 * Running spin angle, lowered by 18 on each unpaused flight draw.
	 */
	float rotation = 0f;

	public float elapsed = 0f;

	/**
	 * Scratch vectors refilled on every draw. Only origin, the landing point, keeps its value
	 * between draws.
	 */
	private Vec2 position = new Vec2();
	private Vec2 velocity = new Vec2();
	private Vec2 step = new Vec2();
	private Vec2 target15 = new Vec2();
	private Vec2 origin = new Vec2();
	ObjectList<Enemy2> hitTargets = new ObjectList<>();

	public Sprite bombSprite;

	public BombSkill() {

		bombSprite = new Sprite(UiHelper.getAtlas("weapon").I("bom"));
		this.setBounds(0, 0, bombSprite.c(), bombSprite.b());
		this.setOrigin(Align.center);

		TextureRegion[] regions = new TextureRegion[8];
		TextureAtlas atlas = AssetLoader.assets.R("image/effect/bomSkill.atlas", TextureAtlas.class); 
		for (int i=0; i<8; i++) regions[i] = atlas.O("explosion_4", i);
		anim = new Animation<>(0.055f, regions);

		hitArea.set(0, 0, 80, 80);
	}

	@Override
	public void start(Hero hero, ObjectList<Enemy2> targets, Vec2 pos) {
		// pos must not be null. Its fields set the landing point 25 left of and 5 below it, which
		// is stored in origin at the end of start.
		super.start(hero, targets, pos);

		// 대상 저장
		hitTargets.clear();
		// Copy of the targets that the explosion empties.
		for (int i = 0; i < targets.size; i++) hitTargets.add(targets.get(i));

		// 위치 설정
		if (hero.facingRight) setPosition(hero.getX() + hero.getWidth() / 2f, hero.getY() + 15);
		else setPosition(hero.getX(), hero.getY() + 15);

		// 속도 및 상태 초기화
		this.speed = 14;
		triggered = false;
		elapsed = 0f;

		// 목표 위치 기억
		origin.set(pos.x - 25f, pos.y - 5f);
	}

	@Override
	public void draw(Batch batch, float delta) {
		super.draw(batch, delta);

		position.set(getX(), getY());
		target15.set(origin).sub(position).nor();  // 정규화된 방향 벡터
		// The unit direction to origin is scaled by speed 14, adjusted through
		// UiHelper.scaleByFrameRate, to give the step for this draw.
		velocity.set(target15).scl(UiHelper.scaleByFrameRate(this.speed));
		step.set(velocity);

		// 비행 중
		if (position.dst(origin) > step.len()) {
			// Flight continues only while more than one step remains. Once the gap is a step or
			// less the bomb stops where it is rather than overshooting, and hitArea stays at its
			// last flight position.
			position.add(step);
			// While isPause is true the bomb stays in place and never reaches the landing
			// branch.
			if (!UiHelper.isPause) {
				bombSprite.R(rotation);
				this.setRotation(bombSprite.E());
				rotation -= 18f;
				setPosition(position.x, position.y);
				// The 80 by 80 area starts 20 left of and below the bomb's corner.
				hitArea.setPosition(getX() - 20, getY() - 20);
			}
			if (!UiHelper.isIdle) batch.z(bombSprite, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		}
		// 폭발 후
		else {

			// The explosion clock runs regardless of isPause, so the blast always finishes.
			elapsed += Time.DeltaTimer.get();
			// 피해 적용
	        for (int i = hitTargets.size - 1; i >= 0; i--) {
	            Enemy2 e = hitTargets.get(i);
	            if (UiHelper.isTargetable(e) && hitArea.overlaps(e.getHitBox())) {
	        		// Example: base 1000 against a monsterType 'B' enemy, with caster damageBonus
	        		// 20, becomes 1200. A critical with critDamage 50 then gives 1200 + 600 =
	        		// 1800, which is passed to showDamage.
	        		long damage = this.baseDamage;
	        		// 보스 체크
	        		if (e.monsterType == 'B') {
	        			int damageBonus = this.caster.damageBonus;
	        			if (damageBonus > 0) damage += damageBonus * damage / 100L;
	        		}
	        		// critChance is divided by ten before it goes to UiHelper.rollChance.
	        		boolean isCritical = UiHelper.rollChance(this.critChance / 10f);

	        		if (isCritical) {
	        			damage += critDamage * damage / 100L;
	        		}
	        		e.showDamage("darkKnight", damage, isCritical);
	            }
	            // Every entry is removed whether hit or not, so the list empties on the first
	            // explosion draw and later draws damage no one.
	            hitTargets.removeIndex(i);
	        }

	        if (!triggered) {
				triggered = true;
				SoundManager.getInstance().playSoundNowAt("explosion4", 0.5f);
	        }

			if (!anim.f(elapsed)) {
				// The explosion is drawn 55 left and 40 down from the bomb's corner, and is
				// skipped while isIdle is set.
				if (!UiHelper.isIdle) batch.F(anim.b(elapsed), getX() - 55, getY() - 40);
			} else {
				this.finish();
			}
		}
	}
}
