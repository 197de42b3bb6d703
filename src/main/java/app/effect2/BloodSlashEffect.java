/*
 * Plays a looping blood pool animation over a hit area and damages every targetable enemy that
 * overlaps that area until the life time runs out. The first hit comes on the first unpaused draw,
 * and later hits come every triggerTime seconds. launch must be called before the actor is drawn,
 * since it sets the area, position, timing and damage that draw reads.
 */
package app.effect2;

import app.skill.SkillActor;
import game.audio.SoundManager;
import app.monster.Enemy2;
import app.core.AssetLoader;
import app.core.UiHelper;
import core2.Time;
import game.hero.skill.Hero;
import util.HitBox;
import util2.ObjectList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BloodSlashEffect extends SkillActor {

	float elapsed = 0f;
	float triggerTime = 0f;
	float lifeTime = 0f;
	float frameWidth = 0f;
	float frameHeight = 0f;
	private long damage = 0l;

	public void launch(Hero caster, ObjectList<Enemy2> targets, char element, HitBox hitArea, long damage,
					  float triggerTime, float lifeTime) {
		super.start(caster, targets, null);

		this.triggerTime = triggerTime;
		this.lifeTime = lifeTime;
		this.hitArea = hitArea;

		// Frames are built only while anim is still null, so relaunching the same instance reuses
		// them. frameWidth and frameHeight come from the first frame and set the size of every
		// frame drawn.
		if (anim == null) {
			TextureRegion[] blood = new TextureRegion[8];
			TextureAtlas bloodSheet = AssetLoader.assets.get("image/effect/berserkerSkill.atlas", TextureAtlas.class);
			for (int j = 0; j < 8; j++) {
				TextureRegion bloodImage = bloodSheet.findRegion("blood_floor_03", j + 1);
				blood[j] = bloodImage;
				if (j == 0) {
					frameWidth = bloodImage.getRegionWidth();
					frameHeight = bloodImage.getRegionHeight();

				}
			}
			this.frameDuration = 0.08f;
			anim = new Animation<TextureRegion>(this.frameDuration, blood);

			// hit-m4 아틀라스의 blood_05 프레임 로드 (이후 사용되지 않음)
			TextureRegion[] damNum = new TextureRegion[6];
			TextureAtlas damNumSheet = AssetLoader.assets.get("image/effect/hit/hit-m4.atlas", TextureAtlas.class);

			for (int j = 0; j < 6; j++) {
				TextureRegion damNumImage = damNumSheet.findRegion("blood_05", j + 1);
				damNum[j] = damNumImage;
			}
		}

		this.damage = damage;
		setPosition(this.hitArea.x, this.hitArea.y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (!finished) {

			batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY(), this.frameWidth, this.frameHeight);

			//스킬 효과 데미지
			if (UiHelper.isPause) {
				return;
			}

			// Because of the pause return above, neither elapsed nor the hits advance while
			// paused, though the current frame is still drawn.
			elapsed += Time.DeltaTimer.getDeltaTime();
			if (stateTime >= lifeTime) {
				finished = true;
				remove();
			} else if (elapsed >= triggerTime||!soundPlayed) {
				// Only the first pass after launch plays the sound, and it hits without resetting
				// elapsed. Later passes hit only once elapsed reaches triggerTime, and then
				// restart it.
				if(!soundPlayed){

					soundPlayed=true;
					SoundManager.getInstance().playSoundNow("blood");

				}else {

					elapsed = 0f;
				}
				for (int i = 0; i < targets.size; i++) {
					Enemy2 target = targets.get(i);

					if (UiHelper.isTargetable(target) && hitArea.overlaps(target.getHitBox())) {
						long eff = this.damage;
						if(target.monsterType=='B'){
							// Targets of type 'B' get an integer percent bonus. Damage 1000 with
							// bonusPercent 25 gives 1000 + 1000*25/100 = 1250, while damage 10
							// with 5 percent adds 0.
							int rate=caster.bonusPercent;
							if(rate>0){
								eff+= eff*rate/100;
							}
						}
						target.showColoredDamage(caster.getName(), eff, false,Color.RED, 'B');
					}
				}

			}
		}
	}
}
