/*
 * Brief power-up flourish over a monster. The constructor builds a 13-frame animation at 0.06 s
 * per frame, which plays once at the target. From frame 5 on, a red, centered "POWER UP" label is
 * drawn above the target's head. attachToCaster binds the target; draw tracks it every frame and
 * removes the actor when the animation ends or when no target is set.
 */
package app.effect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class PowerUpEffect extends SkillActor{

    /**
     * The label is drawn straight onto the batch in draw rather than added to a stage, so it moves
     * only when draw repositions it.
     */
    Label label;
    public PowerUpEffect(){

        frameDuration = 0.06f;

        TextureRegion[] regions = new TextureRegion[13];
        TextureAtlas monsterAttackAtlas = AssetLoader.assets.get("image/effect/monster/goblinUp.atlas", TextureAtlas.class);
        for (int i = 0; i < 13; i++) {
            regions[i] = monsterAttackAtlas.findRegion("health_up",i);

        }

        anim = new Animation<>(frameDuration, regions);

        label = new Label("POWER UP", UiHelper.getHeaderLabelStyle());
        label.setWidth(120);
        label.setAlignment(Align.center);
        label.setColor(Color.RED);


    }

    public void attachToCaster(Enemy2 caster){


        target = caster;
        finished = false;

        setPosition(caster.getX(), target.getY());

        label.setPosition(target.getX(), target.getY()+target.getHeight());
    }




    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!finished && target!=null) {

            if(!anim.isAnimationFinished(stateTime)){
                if(!UiHelper.isIdle) {
                    // The frame is placed 40 units left of the target's horizontal center each
                    // draw, so the effect follows a moving target.
                    batch.draw(anim.getKeyFrame(stateTime), target.getX() + target.getWidth() / 2 - 40, target.getY());
                }
            }else {
                finished = true;
                remove();

            }

            // Frame index 5 is reached at stateTime 0.30 s; the label is moved to the target's top
            // edge each frame.
            if(anim.getKeyFrameIndex(stateTime)>=5){
                label.setPosition(target.getX(), target.getY()+target.getHeight());
                if(!UiHelper.isIdle) {
                    label.draw(batch, parentAlpha);
                }
            }

        }else{
            // A finished effect or a missing target removes the actor again on any later draw.
            remove();
        }

    }


}
