/*
 * Launches an ice projectile from the hero toward a target point, drawing a smoke trail along with
 * a rotated sprite. start places it at an offset from the caster's center, sets its rotation and
 * travel angle, and takes the caster's speed. Each draw call then draws both images and, unless
 * isPause is set, moves it by a frame-rate-scaled step and culls it off screen. It ends on the
 * first overlapping targetable enemy.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.hero.skill.Hero;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;
import util.MathUtil;

public class IceMageEffect extends SkillActor {

	public Sprite iceSprite;

	public IceMageEffect() {
		
		AtlasRegion cannonBall = UiHelper.getAtlas("weapon").I("iceMage1");
		iceSprite = new Sprite(cannonBall);
		setBounds(0f, 0f, 
				iceSprite.c(), 
				iceSprite.b()
			);
		
		setOrigin(8);
		
		// 히트박스 설정
		float vertices[] = {
			10f, 10f,
			getWidth() - 65f, 10f,
			getWidth() - 65f, getHeight() - 10f,
			10f, getHeight() - 10f
		};
		
		hitPolygon = new Polygon(vertices);
		

		// 애니메이션 설정
		TextureRegion[] frames = new TextureRegion[15];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/wizardSkill1.atlas", TextureAtlas.class);

		// Fifteen trail frames at 0.095 s each make one pass about 1.4 s long.
		for (int i = 0; i < 15; i++) {
			frames[i] = atlas.O("smoke_3", i);
		}

		anim = new Animation(0.095f, frames);

	}

	@Override
	public void start(Hero caster, ObjectList<Enemy> targets, Vec2 target) {
		super.start(caster, targets, target);

		setPosition(caster.getX() + caster.getWidth() / 2f - 15f, caster.getY() + caster.getHeight() / 2f - 20f);
		
		float centerX = getX();
		float centerY = getY();


		// 이동 방향 계산
		direction.set(target.x - centerX, target.y - centerY);

		// 각도 계산 (스프라이트가 이동 방향을 바라보도록)
		float angle = direction.angle() - 360;
		setRotation(angle);
		hitPolygon.setRotation(angle);
		// Both the rotation and the travel angle use offsets from getX/getY to the target, whereas
		// ArrowProjectile rotates using its origin point.
		this.angle = angle = MathUtil.angleOf(target.y - getY(), target.x - getX());

		this.speed = caster.speed;

		// Applying the same position again brings hitPolygon in line with the actor before the
		// first draw moves it.
		setPosition(getX(), getY());
		hitPolygon.setPosition(getX(), getY());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// 완료된 경우 그리지 않음
		if (this.finished) {
			return;
		}

		// 이펙트 스프라이트 렌더링
		if(UiHelper.isIdle == false)
			batch.z(
				anim.b(stateTime),
				this.getX()-55f,
				this.getY()+2f,
				this.getOriginX()+55f,
				this.getOriginY()-2f,
				100f, 30f,
				this.getScaleX(), this.getScaleY(), this.getRotation()
		);

		if(UiHelper.isIdle == false)
			batch.z(
				iceSprite,
				getX() ,
				getY(),
				getOriginX(),
				getOriginY(),
				getWidth(),
				getHeight(),
				getScaleX(),
				getScaleY(),
				getRotation());

		if(UiHelper.isPause) return;
		
		// 위치 업데이트
		float centerX = getX();
		float centerY = getY();

		centerX = centerX + MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
		centerY = centerY + MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
		
		// 위치 업데이트
		setPosition(centerX, centerY);
		hitPolygon.setPosition(centerX, centerY);

		// 화면 밖으로 나가면 제거
		removeIfOffScreen(centerX, centerY);

		// 타겟과의 충돌 감지
		if (this.targets != null) {
			for (int i = 0; i < targets.size; i++) {
				Enemy enemy = (Enemy) targets.get(i);
				
				
				// The first targetable enemy in list order that overlaps takes damage and finishes
				// the projectile; the break keeps it to one hit per call.
				if(UiHelper.isTargetable(enemy) && enemy.overlapsShape(hitPolygon)) {
					// 히트 처리
					dealDamage(enemy);
					this.finish();
					
					break;
				}
			}
		}
		
		
	}

	@Override
	public boolean isComplete() {
		return this.finished;
	}

	@Override
	public void reset() {
		super.reset();

	}

}
