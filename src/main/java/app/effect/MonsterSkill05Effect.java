/*
 * Plays a 16-frame looping animation as a monster projectile in one of two modes, chosen by the
 * type char given to launch(). Type 'E' aims at one hero: draw() moves it along a fixed angle by
 * speed times frame delta, and it damages the first attackable hero in targets whose hit box
 * overlaps its hit area. Any other type slides left in act() at a frame-rate-scaled speed. Once
 * past x = 187 it shakes the screen, shows the damage number and removes itself. launch() must be
 * called before each use to reset state.
 */
package app.effect;

import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

/**
 * 몬스터 스킬5
 */
public class MonsterSkill05Effect extends SkillActor
{
    public MonsterSkill05Effect()
    {
        TextureRegion sheet = AssetLoader.assets.get
                ("image/effect/other/other.atlas", TextureAtlas.class).findRegion("monsterSkill05");

        // 4x4 배열
        TextureRegion[][] tmp = sheet.split
                (sheet.getRegionWidth() / 4, sheet.getRegionHeight() / 4);

        // tmp[i행][j열] == tmp2[0~15]
        int index = 0;
        // Frames are copied row by row, so cell (i, j) becomes frame 4*i + j.
        TextureRegion[] tmp2 = new TextureRegion[16];
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                tmp2[index++] = tmp[i][j];
            }
        }

        // 16 frames at 0.05 s each loop every 0.8 s.
        anim = new Animation<TextureRegion>(0.05f, tmp2);
        this.setSize(128, 128);
    }

    public void launch(Enemy2 caster, Hero target, ObjectList<Hero> targets, char type)
    {
        // 방향 결정
        this.targets = targets;
        this.type = type;
        finished = false;
        stateTime = 0.0f;

        this.attackPower = caster.attackPower;

        // The shot spawns left of the caster by half its width, 60 below its vertical middle.
        float startX = caster.getX() - caster.getWidth()/2;
        float startY = caster.getY() + caster.getHeight()/2 - 60;
        speed = 14f;
        setPosition(startX, startY);

        if (type == 'E')
        {
            // With no target, an 'E' shot ends at once.
            if (target == null)
            {
                finish();
                return;
            }
            else
            {
                // 1200 is multiplied by the frame delta in draw(), so it is units per second; at a
                // 0.016 s delta the shot moves 19.2 units per frame.
                speed = 1200f;
                hitArea.set(getX(), getY(), 50, 50);
                HitBox box = target.getHitBox();
                Vec2 a = new Vec2(getX() + getOriginX(),getY() + getOriginY());
                Vec2 b = new Vec2(box.x - 40, box.y - 10);
                direction.set(b.x - a.x, b.y - a.y);
                // The aim runs from the actor's corner to a point 40 left of and 10 below the
                // target hit box corner; movement follows this angle, not direction.
                angle = MathUtil.atan2(box.y - 10 - getY(), box.x - 40 - getX());
            }
        }
    }

    @Override
    public void act(float dt)
    {
        super.act(dt);

        if (type != 'E')
        {
            // While UiHelper.isPause is set, the shot stays where it is and never lands.
            if (UiHelper.isPause) return;

            // 187 marks the landing line, and the floating text is placed just left of it.
            if (getX() >= 187f)
                setX(getX() - UiHelper.scaleByFrameRate(speed));
            else
            {
                ScreenShake.getInstance().startShake(6,250,true);
                UiHelper.showFloatingText(187f - 5, getY() + getHeight()/2, (int) attackPower);
                finished = true;
                remove();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        if (finished) return;

        // The animation frame is drawn only while UiHelper.isIdle is false, yet
        // movement and hits below still run.
        if (!UiHelper.isIdle)
            batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY());

        if (type != 'E') return;

        if (UiHelper.isPause) return;

        float tempX = getX();
        float tempY = getY();
        // Movement runs in draw(), so it reads the frame delta itself.
        float dt = Time.DeltaTimer.getDelta();

        float nextX = tempX + MathUtil.cos(angle)*(speed*dt);
        float nextY = tempY + MathUtil.sin(angle)*(speed*dt);
        setPosition(nextX, nextY);

        // The hit area sits at a fixed offset of (40, 35) from the sprite.
        hitArea.setPosition(nextX + 40, nextY + 35);

        // 스킬이 일정한 위치에 올 경우 자동으로 종료
        removeIfOffScreen(nextX, nextY);

        if (targets != null)
        {
            // 공격 조건에 부합한 팀원과 충돌 시 소멸
            for(int i = 0; i < targets.size; i++)
            {
                Hero t = targets.get(i);

                // Only the first matching hero is damaged; finish and return end the shot in that
                // frame.
                if (isAttackable(t) && t.getHitBox().overlaps(hitArea))
                {
                    t.takeDamage(attackPower);
                    finish();
                    return;
                }
            }
        }
    }
}
