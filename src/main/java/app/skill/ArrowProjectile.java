/*
 * Fires an arrow in a straight line from the hero toward a target point; it hits at most one
 * enemy. shoot sets the damage, speed, pose and heading. Each later draw call draws the sprite,
 * moves it by a frame-rate-scaled step, culls it off screen and tests the target list for a hit.
 * An optional short delay holds back the whole draw body first.
 */
package app.skill;

import app.core.UiHelper;
import app.monster.Enemy;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import core2.Time;
import game.hero.skill.Hero;
import util.Polygon;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

public class ArrowProjectile extends SkillActor {

	public Sprite arrowSprite;

	boolean hasFired = false;
	
	boolean delayed = false;
	float delayTime = 0;

	public ArrowProjectile() {
		super();
		AtlasRegion arrow = UiHelper.getAtlas("weapon").I("archer1");
		arrowSprite = new Sprite(arrow);
		
		setOrigin(8);
		setBounds(0f, 0f, 
			arrowSprite.c(), 
			arrowSprite.b()
		);

		// 히트박스 설정
		float vertices[] = {
			0f, 0f,
			getWidth() - 40f, 0f,
			getWidth() - 40f, getHeight(),
			0f, getHeight()
		};
		// The hitbox spans the full height but leaves out the last 40 units of width; shoot
		// rotates it with the sprite and draw moves it along with the actor.
		hitPolygon = new Polygon(vertices);

	}

	public void shoot(Hero caster, ObjectList<Enemy> targets, Vec2 target, boolean twiceAttack, boolean judgmentAttack, boolean delay) {

		super.start(caster, targets, target);

		delayTime = 0f;
		delayed = delay;
		
		
		speed = owner.speed;

		// twiceAttack wins when both flags are set. Each flag scales baseDamage by a percentage:
		// baseDamage 200 with ranking 150 gives 300. judgmentAttack also makes the arrow 1 slower
		// than the owner.
		if (twiceAttack) {
			baseDamage = (baseDamage*caster.ranking)/100;
		} else if (judgmentAttack) {
			baseDamage = (baseDamage*caster.tier)/100;
			speed = owner.speed - 1f;
		}
		
		hasFired = judgmentAttack;

		super.frameDuration = 0.3f;

		super.lifetime = 0.5f;
		
		setPosition(caster.getX() + caster.getWidth() / 2f + 7f, 
				caster.getY() + caster.getHeight() / 2f - 18f);

		float centerX = getX() + getOriginX();
		float centerY = getY() + getOriginY();


		// 이동 방향 계산
		direction.set(target.x - centerX, target.y - centerY);
		

		// 각도 계산 (스프라이트가 이동 방향을 바라보도록)
		float angle = direction.angle() - 360;
		// Rotation is measured from the origin point, but the travel angle two lines down uses
		// offsets from getX/getY, so the two can differ slightly for close targets.
		setRotation(angle);
		hitPolygon.setRotation(angle);
		this.angle = angle = MathUtil.angleOf(target.y - getY(), target.x - getX());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		// Until 0.09 s of summed frame delta has passed, the method returns at once, skipping
		// super.draw, drawing, movement and hits; motion starts on the call after the limit is
		// reached.
		if(delayed) {
			delayTime += Time.DeltaTimer.getDelta();
			if(delayTime >= 0.09f)
				delayed = false;
			
			return;
		}
		
		super.draw(batch, parentAlpha);

		// 완료된 경우 그리지 않음
		if (this.finished) {
			return;
		}
		
		if(UiHelper.isIdle == false)
			batch.z(
			arrowSprite,
			getX() ,
			getY(),
			getOriginX(),
			getOriginY(),
			getWidth(),
			getHeight(),
			getScaleX(),
			getScaleY(),
			getRotation());

		// The arrow neither moves nor hits while isPause is set.
		if(UiHelper.isPause) return;
		
		// 위치 업데이트
		float centerX = getX();
		float centerY = getY();

		// 이동 방향 계산
		centerX = centerX + MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
		centerY = centerY + MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);

		// 위치 업데이트
		setPosition(centerX, centerY);
		hitPolygon.setPosition(centerX, centerY);

		// 화면 밖으로 나가면 제거
		removeIfOffScreen(centerX, centerY);

		// 타겟과의 충돌 감지
		if (this.targets != null) {
			// Targets are scanned in list order; the first targetable enemy whose shape overlaps
			// takes damage and ends the arrow, and the break stops the scan there.
			for (int i = 0; i < targets.size; i++) {
				Enemy enemy = (Enemy) targets.get(i);
				
				if(UiHelper.isTargetable(enemy) && (enemy.overlapsShape(hitPolygon) ) ) {
					this.dealDamage(enemy);
					this.finish();
					break;
				}
			}
		}
	}
}
