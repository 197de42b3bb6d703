/*
 * Plays a 17-frame strike animation once, in one of two modes. For type 'E', launch() places it
 * over the target hero. draw() then deals the damage a single time once the animation passes frame
 * index 8, and finishes when the animation ends. For other types it plays at a fixed x of 162 near
 * the caster's height; when the animation ends it shakes the screen, shows the damage number and
 * removes itself. launch() resets the flags and must come before each use.
 */
package app.effect;

import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util2.ObjectList;

/**
 * 몬스터 스킬6
 */
public class MonsterSkill06Effect extends SkillActor
{
    public MonsterSkill06Effect()
    {
        // Frames come from the regions power_rayo1 through power_rayo17; at 0.035 s each, the clip
        // lasts 0.595 s.
        TextureRegion[] tmp = new TextureRegion[17];
        TextureAtlas atlas = AssetLoader.assets.get
                ("image/effect/monster/monsterSkill06.atlas", TextureAtlas.class);

        for (int i = 0; i < tmp.length; i++)
            tmp[i] = atlas.findRegion("power_rayo" + (i+1));

        anim = new Animation<TextureRegion>(0.035f, tmp);
    }

    public void launch(Enemy2 caster, Hero target, ObjectList<Hero> targets, char type)
    {
        // Here the inherited caster field holds the target hero, and draw() damages whatever it
        // holds.
        this.caster = target;
        this.targets = targets;
        this.type = type;
        hit = false;
        finished = false;
        stateTime = 0.0f;

        this.attackPower = caster.attackPower;

        float startY;
        speed = 8f;

        if (type == 'E')
        {
            if (target == null)
            {
                finish();
                return;
            }
            else
            {
                HitBox box = target.getHitBox();
                // The strike is centred on the target hit box, shifted 55 left, at the box's
                // bottom.
                float startX = box.getX() + box.getWidth()/2 - 55;
                startY = box.getY();
                setPosition(startX, startY);
            }
        }
        else
        {
            float startX = caster.getX() - caster.getWidth()/2;
            startY = caster.getY() + caster.getHeight()/2 - 60;
            setPosition(startX, startY);
        }
    }

    @Override
    public void act(float dt)
    {
        super.act(dt);

        ObjectList actors = UiHelper.sceneActors;
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        if (finished) return;

        if (type == 'E')
        {
            int index = anim.getKeyFrameIndex(stateTime);

            // 공격 판정
            if (!hit && index > 8)
            {
                hit = true;
                if (caster != null)
                    caster.takeDamage(attackPower);
            }

            // 공격 종료
            if (anim.isAnimationFinished(stateTime))
                finish();
            else
            {
                if (!UiHelper.isIdle)
                    batch.draw(anim.getKeyFrame(stateTime), getX(), getY());
            }

            return;
        }

        // Drawing for non-'E' types ignores getX(), so only the y set in launch() matters.
        if (anim.isAnimationFinished(stateTime))
        {
            ScreenShake.getInstance().startShake(6, 250, true);
            UiHelper.showFloatingText(187f - 5, getY() + getHeight()/2, (int) attackPower);
            finished = true;
            remove();
        }
        else
        {
            if (!UiHelper.isIdle)
                batch.draw(anim.getKeyFrame(stateTime), 162, getY() - 20);
        }
    }
}
