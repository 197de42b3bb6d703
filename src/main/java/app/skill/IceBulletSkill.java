/*
 * Fires an ice bullet in a straight line from the caster toward the aim point. It pierces every
 * enemy in its path and damages each one at most once per flight. start must run first to scale
 * damage, set speed and position, and clear the list of enemies already hit.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

public class IceBulletSkill extends SkillActor {
    ObjectList<Enemy2> hitList = new ObjectList<>();
    public IceBulletSkill(){
        frameDuration = 0.1f;

        TextureRegion[] frames = new TextureRegion[11];
        TextureAtlas atlas = AssetLoader.assets.load("image/effect/ice_Bullets.atlas",TextureAtlas.class);
        for(int i = 0; i< 11; i++){
            frames[i] = atlas.findRegion("Ice_Bullets-animation",i);
            if(i == 0){
                setBounds(0,0,frames[i].getRegionWidth(),frames[i].getRegionHeight());
            }
        }

        anim = new Animation<TextureRegion>(frameDuration, frames);

        // The hit box is 45 pixels smaller than the sprite on each axis, and draw offsets it by
        // 22, which leaves it roughly centred.
        hitArea.set(0,0,getWidth()-45,getHeight()-45);
    }


    @Override
    public void start(Hero caster, ObjectList<Enemy2> targets, Vec2 aim) {
        super.start(caster, targets, aim);
        // Damage scales by ranking percent: baseDamage 100 with ranking 150 gives 150.
        baseDamage = (baseDamage * caster.ranking / 100);
        // The bullet flies 1.5 slower than the caster's speed.
        speed = caster.speed-1.5f;
        setPosition(caster.getX()+40, caster.getY()-25);
        hitList.clear();
        // The aim is taken from the bullet's vertical centre, so it travels level with its sprite.
        angle = MathUtil.angleOf(aim.y-(getY()+getHeight()/2f),aim.x-getX());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime,true),getX(),getY());

        if (UiHelper.isPause) return;

        float currentX = getX();
        float currentY = getY();

        float newX = currentX + MathUtil.cos(angle)* UiHelper.scaleByFrameRate(speed);
        float newY = currentY + MathUtil.sin(angle)* UiHelper.scaleByFrameRate(speed);
        setPosition(newX,newY);

        removeIfOffScreen(newX,newY);

        for(int i = 0; i < targets.size; i++) {
            Enemy2 enemy = targets.get(i);
            if(!UiHelper.isTargetable(enemy)) continue;
            hitArea.setPosition(getX() + 22, getY() + 22);
            // hitList keeps a pierced enemy from being damaged again on later frames while it
            // still overlaps.
            if (hitArea.overlaps(enemy.getHitBox()) && !hitList.contains(enemy, true)) {
                hitList.add(enemy);
                dealDamage(enemy);
            }
        }
    }

    @Override
    public boolean isComplete() { return finished; }
    @Override
    public void reset() { finished = false; super.reset(); }
}
