/*
 * Charged projectile that a monster fires leftward. attachToCaster sets damage 60% above the
 * caster's attack power and places the shot beside the caster. act moves it left until its center
 * minus 10 drops below 187, then plays the explosion, shakes the screen, shows the damage number
 * and removes it. Meanwhile draw loops the 10-frame animation.
 */
package app.effect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.audio.ScreenShake;
import game.audio.SoundManager;

public class ReadyAttackEffect extends SkillActor{


    public ReadyAttackEffect(){

        frameDuration = 0.08f;
        speed = 12.5f;
        TextureRegion[] regions = new TextureRegion[10];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/monster/monsterSkill02.atlas", TextureAtlas.class);

        for (int i = 0; i < regions.length; i++) {
            // Region indices in this atlas start at 1, so the loop reads ready_attack frames 1
            // through 10.
            regions[i] = atlas.findRegion("ready_attack", i+1);
            if(i==0){
                setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
            }
        }
        anim = new Animation<>(frameDuration, regions);

    }


    public void attachToCaster(Enemy2 creature){

        long damage = creature.attackPower;

        // attackPower 50 gives 50 + 3000/100 = 80. Long division drops fractions, so 9 gives 9 +
        // 540/100 = 14.
        this.damage = damage + 60*damage/ 100;


        finished = false;

        stateTime = 0;
        setPosition(creature.getX()-55, creature.getY()+15);


    }


    @Override
    public void act(float delta) {
        super.act(delta);

        if(UiHelper.isPause){
            return;
        }


        // The -10 moves the trigger point: the shot explodes once its center falls below 197.
        if(getX()+getWidth()/2-10>= 187f){
            setX(getX()-UiHelper.scaleByFps(speed));

        }else {

            SoundManager.getInstance().playSoundNow("explosion2");

            ScreenShake.getInstance().startShake(7f, 250, true);
            UiHelper.showFloatingText(167f, getY() + getHeight() / 2.0f - 25, (int) damage);
            finished = true;
            remove();
        }


    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);


        if (!finished) {


            if(!UiHelper.isIdle) {
                batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY());
            }
        }

    }


}
