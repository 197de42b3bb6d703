package app.effect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import game.audio.ScreenShake;
import audio.SoundManager;

/**
 * 드래곤 스킬 이펙트
 * - 드래곤 입 위치에서 조준 애니메이션 재생
 * - 프레임 인덱스 23 에 도달하면 몬스터에 aiming 신호 설정
 * - 애니메이션 완료 후 투사체 발사
 */
public class DragonSkillEffect extends SkillActor {

	public com.badlogic.gdx.graphics.g2d.a_2<com.badlogic.gdx.graphics.g2d.n_2> chargeAnim;

	public DragonSkillEffect() {
		// 조준 애니메이션 (10프레임)
		frameDuration = 0.08f;
		com.badlogic.gdx.graphics.g2d.n_2[] aimFrames = new com.badlogic.gdx.graphics.g2d.n_2[10];
		com.badlogic.gdx.graphics.g2d.m_2 readyAtlas = AssetLoader.assets.R("image/effect/monster/monsterSkill02.atlas", com.badlogic.gdx.graphics.g2d.m_2.class);
		for (int i = 0; i < 10; i++) {
			aimFrames[i] = readyAtlas.O("ready_attack", i + 1);
			// Actor bounds come from the size of the first aiming frame.
			if (i == 0) setBounds(0, 0, aimFrames[i].c(), aimFrames[i].b());
		}
		anim = new com.badlogic.gdx.graphics.g2d.a_2<>(frameDuration, aimFrames);
		
		frameDuration = 0.06f;
		com.badlogic.gdx.graphics.g2d.n_2[] dragonSkillAnim = new com.badlogic.gdx.graphics.g2d.n_2[25];
		readyAtlas = AssetLoader.assets.R("image/effect/monster/dragonSkill3.atlas", com.badlogic.gdx.graphics.g2d.m_2.class);
		for (int i = 0; i < 25; i++) {
		    // These 25 frames start at index 0, unlike the aiming frames above, which start at 1.
		    dragonSkillAnim[i] = readyAtlas.O("ready_attack", i );
		}
		chargeAnim = new com.badlogic.gdx.graphics.g2d.a_2<>(frameDuration, dragonSkillAnim);
	}

	/**
	 * 드래곤 위치 추적 시작
	 * Stage 에 addActor() 해주면 act() 에서 자동으로 드래곤을 따라다님
	 */
	public void startFollowing(Enemy2 enemy) {
		this.owner = enemy;
		this.finished = false;
		this.hit = false;
		this.aimTriggered = false;
		this.stateTime = 0f;
		this.damage = enemy.damage;

		// 드래곤 입 위치
		float dragonMouthX = enemy.getX() + 25f;
		float dragonMouthY = enemy.getY() + 55f;
		// Speed is a per-frame value scaled by frames per second in act, not units per second.
		speed = 14.0f;
		setPosition(dragonMouthX, dragonMouthY);
		SoundManager.getInstance().playSoundNow("dragon4");
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (UiHelper.isPause) {
			return;
		}

		// Before launch the effect tracks the dragon's mouth, 25 right and 55 up from the owner.
		if (hit) {
			if (getX() >= 187f) {
				setX(getX() - UiHelper.scaleByFramesPerSecond(speed));
			} else {
				// 도달하면 충돌 처리
				SoundManager.getInstance().playSoundNow("explosion2");
				ScreenShake.getInstance().startShake(6f, 250, true);
				UiHelper.showFloatingText(182f, getY() + getHeight() / 2f, (int)damage);	
				finished = true;
                this.remove();
			}
		
		} else {
			if (owner != null) {
				setPosition(owner.getX() + 25f, owner.getY() + 55f);
			}
		}
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.b_2 batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (finished) return;

		// 프레임 인덱스 23 에 도달하면 몬스터에 aiming 신호 설정 (1회)
		if (chargeAnim.d(stateTime) >= 23 && !aimTriggered) {
			aimTriggered = true;
			if (owner != null) {
				owner.aiming = true;
			}
		}

		// Once the charge animation is finished, the first draw switches to the projectile state
		// and swaps the sounds; hit guards against repeating it.
		if (!chargeAnim.f(stateTime)) {
			// 조준 중 → 드래곤 위치에 재생 (act() 가 위치 추적)
			if (!UiHelper.isIdle) {
				batch.F(chargeAnim.c(stateTime, true), getX(), getY());
			}
		} else {
			// 조준 애니메이션 완료 → 투사체 발사
			if (!hit) {
				hit = true;
				SoundManager.getInstance().stopSound("dragon4");
				SoundManager.getInstance().playSoundNow("launch11");
			}
			if (!UiHelper.isIdle) {
				batch.F(anim.c(stateTime, true), getX(), getY() + 10f);
			}
		}
	}
}
