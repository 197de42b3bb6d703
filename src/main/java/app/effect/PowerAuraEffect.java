/*
 * Aura that follows a monster and, partway through, teleports it. attachToCaster binds the target
 * and resets state, and act keeps the aura placed on the target's hitbox each frame. draw plays
 * the 25-frame animation once, which takes 1 s at 0.04 s per frame. At frame 20 a living target is
 * moved to a random point whose x runs from half the design width to 250 beyond it, and the aura
 * removes itself when the frames run out.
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
import util.MathUtil;

public class PowerAuraEffect extends SkillActor{


    public PowerAuraEffect(){



        TextureRegion[] regions = new TextureRegion[25];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/monster/monsterSkill08.atlas", TextureAtlas.class);

        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("power_aura" + (i + 1));
            if(i==0){
                setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
            }

        }
        anim = new Animation<>(0.04f, regions);
        // The play mode is LOOP, yet draw still ends the effect once isAnimationFinished reports
        // that all 25 frames have elapsed.
        anim.setPlayMode(Animation.PlayMode.LOOP);

    }



    public void attachToCaster(Enemy2 creature){

        target = creature;
        damage = creature.attackPower;

        finished = false;
        triggered = false;

        stateTime = 0;
        // The left edge sits 60 units left of the hitbox's horizontal center, and the bottom
        // aligns with the creature.
        setPosition(creature.hitbox.x+(creature.hitbox.width/2-60), creature.getY());


    }


    @Override
    public void act(float delta) {
        super.act(delta);



        if(target!=null){
            setPosition(target.hitbox.x+(target.hitbox.width/2-60), target.getY());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        if (!finished) {

            int currentFrameIndex = anim.getKeyFrameIndex(stateTime);

            if(!anim.isAnimationFinished(stateTime)){
                if(!UiHelper.isIdle) {
                    batch.draw(anim.getKeyFrame(stateTime), getX(), getY());
                }

                // triggered makes the teleport happen only once; frame index 20 is reached at
                // stateTime 0.8 s.
                if(currentFrameIndex>=20 && !triggered){
                    triggered = true;
                    if(target!=null && !target.dead) {

                        // Random spot: x between designWidth/2 and designWidth/2 + 250, and y
                        // between 100 and 450.
                        int min = AssetLoader.designWidth/2;
                        int max = AssetLoader.designWidth/2+250;

                        float randX = MathUtil.random(min, max);
                        float randY = MathUtil.random(100, 450);
                        target.setPosition(randX, randY);
                        target.getBodyBox();
                    }
                }

            }else {
                finished = true;
                remove();

            }


        }

    }
}
