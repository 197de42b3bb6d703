/*
 * Draws a skull monster's attack in one of two modes that share draw(). reset7() sets up a
 * straight shot of type 'D' whose start, speed and image depend on the caster's name. draw()
 * slides that shot left at a frame-rate-scaled speed until it passes x = 187, then shakes the
 * screen, shows the damage number and finishes. launch() instead fires an aimed arrow: for type
 * 'E', draw() moves it along a fixed angle by speed times frame delta and damages the first
 * attackable hero it overlaps. Each use needs one of these two calls first, since they reset
 * finished and stateTime.
 */
package app.effect;

import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util2.ObjectList;
import util.Vec2;

//아이디어 스킬
public class SkullSkillActor extends SkillActor {
    /**
     * These images are loaded once per actor and reused; bombImage is created later, on each
     * skull7 shot.
     */
    Sprite skull1Image = null;
    Sprite arrowImage = null;
    Sprite spearImage = null;
    Sprite bombImage = null;
    String skullName = "";


    public SkullSkillActor(){
         skull1Image = new Sprite(AssetLoader.assets.get
                ("image/monster/skulls/skull1/skull1Skill.png", Texture.class));
         arrowImage = new Sprite(AssetLoader.assets.get
                ("image/monster/skulls/skull4/Arrow.png", Texture.class));
         spearImage = new Sprite(AssetLoader.assets.get
                ("image/monster/skulls/skull11/Spear.png", Texture.class));
    }

    public void reset7(Enemy2 caster, long damage) {
        finished = false;
        stateTime = 0.0f;

        this.attackPower = damage;

        this.setRotation(0);

        type = 'D';       //투사체 스킬의 위치 초기화

        skullName = caster.getName();

        // A name outside these five keeps the position and speed left from earlier use, and draw()
        // then shows no image for it.
        if (skullName.equals("skull1")) {

            this.setPosition(caster.getX()-20, caster.getY());

            speed = 15f;


        } else if (skullName.equals("skull4")) {

            this.setPosition(caster.getX() - 50, caster.getY() +54);

            speed = 16f;

        } else if(skullName.equals("skull2")){
            // The skull2 animation is built on first use only and reused after that; its three
            // frames at 0.1 s each loop every 0.3 s.
            if (anim == null) {
                TextureRegion[] tmp = new TextureRegion[3];

                TextureAtlas atlas = AssetLoader.assets.get
                        ("image/monster/skulls/skull2/skull2Skill2.atlas", TextureAtlas.class);

                for(int i = 0; i < 3; i++){
                    // findRegion with an index picks the ef_5 regions numbered 0, 1 and 2.
                    tmp[i] = atlas.findRegion("ef_5", i);
                }

                anim = new Animation<TextureRegion>(0.1f, tmp);

            }

            this.setPosition(caster.getX() - 125, caster.getY() + 40);

            speed = 14.5f;

        } else if (skullName.equals("skull7")) {
            // A new Sprite is made on every skull7 reset.
            bombImage = new Sprite(AssetLoader.assets.get
                    ("image/monster/skulls/skull6/Bomb.png", Texture.class));

            this.setPosition(caster.getX() + 30, caster.getY());

            speed = 15f;

        } else if (skullName.equals("skull11")) {

            this.setPosition(caster.getX() - 90, caster.getY() + 70);

            speed = 15f;

        }
        



    }

    public void launch(Enemy2 caster, Hero target, ObjectList<Hero> targets, char type, long damage) {
        this.targets = targets;
        this.type = type;
        finished = false;
        stateTime = 0.0f;

        this.attackPower = damage;

        hit = false;

        this.setRotation(0);

        skullName = caster.getName();

        // This speed is per second and is multiplied by the frame delta in draw(); the speeds in
        // reset7 are scaled per frame instead.
        speed = 1250f;

        float startX = caster.getX() - 50;
        float startY = caster.getY() + 54;
        setPosition(startX, startY);
        // Size and origin are set before the aim below, which reads getOriginX and getOriginY.
        setSize(84, 12);
        setOrigin(16);

        if (target == null)
        {
            finish();
            return;
        }
        else
        {
            hitArea.set(getX(),getY(),50,50);
            HitBox box = target.getHitBox();
            Vec2 a = new Vec2(getX() + getOriginX(),getY() + getOriginY());
            Vec2 b = new Vec2(box.x - 40, box.y);
            direction.set(b.x - a.x, b.y - a.y);
            // The sprite is turned 180 degrees from the aim direction.
            setRotation(direction.angle() - 180);
            // Movement follows this angle, from the actor's corner toward a point 40 left of the
            // target hit box corner.
            angle = MathUtil.atan2(box.y - getY(), box.x - 40 - getX());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        if (finished) return;

        if (type == 'E')
        {
            // The aimed arrow always uses arrowImage, whatever the caster's name, and is drawn
            // even while UiHelper.isIdle is set.
            batch.draw(arrowImage, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

            // While UiHelper.isPause is set the arrow is drawn but frozen.
            if (UiHelper.isPause) return;

            float tempX = getX();
            float tempY = getY();
            float dt = Time.DeltaTimer.getDelta();

            float nextX = tempX + MathUtil.cos(angle)*(speed*dt);
            float nextY = tempY + MathUtil.sin(angle)*(speed*dt);
            setPosition(nextX, nextY);

            // The 50×50 hit area sits 5 below the arrow's position.
            hitArea.setPosition(nextX, nextY - 5);

            // 스킬이 일정한 위치에 올 경우 자동으로 종료
            removeIfOffScreen(nextX, nextY);

            // Only the first attackable overlapping hero is damaged, and the arrow then ends.
            if (targets != null)
            {
                // 공격 조건에 부합한 팀원과 충돌 시 소멸
                for(int i = 0; i < targets.size; i++)
                {
                    Hero t = targets.get(i);

                    if (isAttackable(t) && t.getHitBox().overlaps(hitArea))
                    {
                        t.takeDamage(attackPower);
                        finish();
                        return;
                    }
                }
            }

            return;
        }

        // While paused, the straight shot is drawn in place without moving.
        if (!UiHelper.isPause)
        {
            if (getX() >= 187f)
                setX(getX() - UiHelper.scaleByFrameRate(speed));
            else
            {
                ScreenShake.getInstance().startShake(6,250,true);

                // Only skull1's number is raised to y + 30; every other skull's number sits at y -
                // 5.
                if(skullName.equals("skull1"))
                    UiHelper.showFloatingText(187f - 5, getY() +30, (int) attackPower);
                else
                    UiHelper.showFloatingText(187f - 5, getY() -5, (int) attackPower);

                finish();
            }
        }

        // The image follows the name stored by reset7 or launch; skull2 draws its looping
        // animation.
        if(skullName.equals("skull1"))
            batch.draw(skull1Image, getX(), getY());
        else if (skullName.equals("skull4"))
            batch.draw(arrowImage,getX(),getY());
        else if (skullName.equals("skull2"))
            batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY());

        else if(skullName.equals("skull7"))
            batch.draw(bombImage,getX(),getY());
        else if(skullName.equals("skull11"))
            batch.draw(spearImage,getX(),getY());
    }
}
