/*
 * One-shot golem skill burst drawn at a given spot. setupAt chooses between the 'Y' animation and
 * the ice animation, each built once from its atlas and kept, then resets the timer and places the
 * actor. draw plays the chosen animation once and removes the actor when it ends, so the effect
 * lasts as long as the animation: 8 frames at 0.08 s, or 0.64 s.
 */
package app.effect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GolemSkillEffect extends SkillActor {

    /**
     * Animation for every golemType other than 'Y'; the 'Y' form uses the inherited anim.
     */
    public Animation<TextureRegion> iceAnimation;

    private char golemType ='I';

    public GolemSkillEffect(){

        frameDuration = 0.08f;

    }


    /**
     * Any monsterType other than 'Y' selects the ice animation. The actor's size is taken from the
     * first frame only when that animation is first built.
     */
    public void setupAt(float x, float y, char monsterType){

        finished = false;
        stateTime = 0;
        golemType = monsterType;

        if(monsterType=='Y') {

            if (anim == null) {

                TextureRegion[] regions = new TextureRegion[8];
                TextureAtlas greatSwordAttackAtlas = AssetLoader.assets.get("image/effect/monster/golemSkill.atlas", TextureAtlas.class);

                for (int i = 0; i < 8; i++) {
                    regions[i] = greatSwordAttackAtlas.findRegion("ef_25", i);
                    if (i == 0) {
                        setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                    }
                }
                anim = new Animation<>(frameDuration, regions);

            }
        }else{

            if (iceAnimation == null) {

                TextureRegion[] regions = new TextureRegion[8];
                TextureAtlas greatSwordAttackAtlas = AssetLoader.assets.get("image/effect/monster/iceGolemSkill.atlas", TextureAtlas.class);

                for (int i = 0; i < 8; i++) {
                    regions[i] = greatSwordAttackAtlas.findRegion("ef_25", i);
                    if (i == 0) {
                        setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                    }
                }
                iceAnimation = new Animation<>(frameDuration, regions);


            }
        }


        // x and y become the actor's bottom-left corner, where draw places each frame.
        setPosition(x, y);

    }


    /**
     * Adds no movement or timing of its own; all per-frame work beyond the inherited act happens
     * in draw.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);


        if (!finished) {

            if (golemType == 'Y') {

                // getKeyFrame is called without looping, so the last frame holds until
                // isAnimationFinished turns true after stateTime passes 0.64 s, and then the actor
                // ends itself.
                if (!anim.isAnimationFinished(stateTime)) {
                    if(!UiHelper.isIdle) {
                        batch.draw(anim.getKeyFrame(stateTime), getX(), getY());
                    }

                } else {
                    finished = true;
                    remove();
                }
            }else{

                if (!iceAnimation.isAnimationFinished(stateTime)) {

                    if(!UiHelper.isIdle) {
                        batch.draw(iceAnimation.getKeyFrame(stateTime), getX(), getY());
                    }
                } else {
                    finished = true;
                    remove();
                }

            }


        }

    }

}
