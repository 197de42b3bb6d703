/*
 * Drives a fireball that flies in a straight line from a launch point to a target, then plays an
 * explosion where it stopped. launch() resets the state and must run before the actor is drawn.
 * draw() does all the work: each frame it moves the ball one scaled step toward the target. Once
 * the ball is within one step, it fires the hit effects a single time and advances the explosion
 * clock until finish() is called.
 */
package app.effect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.SkillActor;
import game.audio.ScreenShake;
import audio.SoundManager;
import core2.Time;
import util.Vec2;

public class FireSkillEffect extends SkillActor {

	private Vec2 position = new Vec2();
	private Vec2 velocity = new Vec2();
	private Vec2 step = new Vec2();
	private Vec2 toTarget = new Vec2();
	private Vec2 target = new Vec2();
	/**
	 * Separate clock for the explosion frames. launch() resets it, and draw() advances it only
	 * after the hit and only while not paused.
	 */
	private float stateTime2 = 0;
	
	private int impactDamage = 0;
	private com.badlogic.gdx.graphics.g2d.a_2<com.badlogic.gdx.graphics.g2d.n_2> explosionAnim;
			
	public FireSkillEffect() {
		// 1. fireball 애니메이션 프레임 로드
		com.badlogic.gdx.graphics.g2d.n_2[] fireballFrames = new com.badlogic.gdx.graphics.g2d.n_2[20];
		com.badlogic.gdx.graphics.g2d.m_2 fireballAtlas = AssetLoader.assets.R("image/effect/monster/dragonSkill1.atlas", com.badlogic.gdx.graphics.g2d.m_2.class);
		for (int i = 0; i < 20; i++) {
			fireballFrames[i] = fireballAtlas.I("power_fireProyectil" + (i + 1));
			if (i == 0) {
				setBounds(0, 0, fireballFrames[i].c(), fireballFrames[i].b());
			}
		}
		anim = new com.badlogic.gdx.graphics.g2d.a_2<>(0.09f, fireballFrames);

		// 2. ef_22 폭발 애니메이션 프레임 로드 (16프레임)
		frameDuration = 0.04f;
		com.badlogic.gdx.graphics.g2d.n_2[] explosionFrames = new com.badlogic.gdx.graphics.g2d.n_2[16];
		com.badlogic.gdx.graphics.g2d.m_2 explosionAtlas = AssetLoader.assets.R("image/effect/fireMageSkill.atlas", com.badlogic.gdx.graphics.g2d.m_2.class);
 
		for (int i = 0; i < 16; i++) {
			explosionFrames[i] = explosionAtlas.O("ef_22", i );
		}
		explosionAnim = new com.badlogic.gdx.graphics.g2d.a_2<>(frameDuration, explosionFrames);
	}

	/**
	 * Lets the launch sound play just once per launch. launch() clears it again.
	 */
	boolean launchSoundPlayed = false;

	/**
	 * 화구 발사 시작
	 * @param startX 발사 시작 X
	 * @param startY 발사 시작 Y
	 * @param targetX 목표 X
	 * @param targetY 목표 Y
	 * @param dmg 명중 시 데미지
	 */
	public void launch(float startX, float startY, float targetX, float targetY, int dmg) {
		this.finished = false;
		this.hit = false;
		this.stateTime = 0f;
		this.stateTime2 = 0f;
		
		setPosition(startX, startY);
		target.set(targetX, targetY);
		this.impactDamage = dmg;
		// Speed is a per-frame distance, scaled in draw() by UiHelper.scaleByFramesPerSecond
		// rather than multiplied by a delta.
		this.speed = 10f;
		this.launchSoundPlayed = false;
	}

	@Override
    public void draw(com.badlogic.gdx.graphics.g2d.b_2 batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (finished) return;

        if (!hit) {
            if (!UiHelper.isIdle) {
	            batch.z(anim.c(stateTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	        }

			// While paused the ball is still drawn but is neither moved nor written back to the
			// actor.
			if (UiHelper.isPause) return;

            // 매 프레임 새 객체를 만드는 대신 멤버 변수 재사용
            position.set(getX(), getY());
            toTarget.set(target).sub(position).nor();
            
            // 프레임 기준 속도 적용
            velocity.set(toTarget).scl(UiHelper.scaleByFramesPerSecond(speed));
            step.set(velocity);

            // Plays the launch sound the first frame the ball is at or below the screen height.
            if (position.y <= AssetLoader.screenHeight && !launchSoundPlayed) {
            	launchSoundPlayed = true;
            	SoundManager.getInstance().playSound("launch10");
        	}
        }

        // Example: 25 units from the target with a 10-unit step, the ball moves to 15, then to 5,
        // and on the third frame 5 ≤ 10 takes the hit branch. It never snaps onto the target, so
        // the explosion is drawn up to one step short of it.
        if (position.dst(target) > step.len()) {
            position.add(step);
        } else {
            // The hit guard keeps damage, sound and shake to one frame; later frames only run the
            // explosion.
            if (!hit) {
                hit = true;
                // 파이어볼 명중 시 데미지
                UiHelper.playSound(impactDamage);
                SoundManager.getInstance().playSound("explosion2");
                ScreenShake.getInstance().startShake(8f, 300f, false);
            }

            // 폭발 애니메이션 재생
            if (!UiHelper.isIdle) {
            	batch.F(explosionAnim.b(stateTime2), getX(), getY());
            }

			// A pause freezes the explosion clock, so the explosion resumes where it left off.
			if (UiHelper.isPause) return;

            stateTime2 += Time.DeltaTimer.getDelta();
            if (explosionAnim.f(stateTime2)) {
                finish(); // 폭발 끝나면 사라짐
            }
        }
        // Copies the stepped position back to the actor. During the explosion the position no
        // longer changes.
        setPosition(position.x, position.y);
    }
}
