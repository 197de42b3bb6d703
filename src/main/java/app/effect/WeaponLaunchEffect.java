/*
 * A falling weapon that strikes one of five fixed spots. launch sets damage 40% above the caster's
 * attack power, picks a start at the top of the design area and a target by type, and computes the
 * angle between them. While the weapon is more than 20 units from the target, draw loops the
 * 3-frame appear animation and moves startPos along that angle. Once it is near, draw plays the
 * 8-frame appear2 animation on its own elapsed timer, shows the damage number once, and removes
 * the actor when that animation ends.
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
import core2.Time;
import game.audio.SoundManager;
import util.MathUtil;
import util.Vec2;

public class WeaponLaunchEffect extends SkillActor{


    /**
     * Landing animation of 8 frames at 0.05 s, played once the weapon reaches its target.
     */
    public Animation<TextureRegion> appear2Animation;
    /**
     * startPos is the weapon's live position and moves each frame; it is not a fixed origin.
     */
    private Vec2 startPos = new Vec2();
    private Vec2 targetPos = new Vec2();
    /**
     * Time into the landing animation. It is kept apart from stateTime and advanced from
     * Time.deltaTimer only while the game is not paused.
     */
    float elapsed = 0;

    public WeaponLaunchEffect(){



        // Both animations come from the shared weapon atlas: regions appear1 to appear3 for flight
        // and appear21 to appear28 for landing.
        TextureAtlas atlas = UiHelper.getAtlas("weapon");

        int index = 0;
        TextureRegion[] regions = new TextureRegion[3];
        while (index < regions.length) {
            regions[index] = atlas.findRegion("appear" + (index + 1));
            index++;
        }
        anim = new Animation<>(0.05f, regions);


        index = 0;
        regions = new TextureRegion[8];
        while (index < regions.length) {
            regions[index] = atlas.findRegion("appear2" + (index + 1));
            index++;
        }
        appear2Animation = new Animation<>(0.05f, regions);


    }


    public void launch(Enemy2 creature, int type){

        long damage = creature.attackPower;

        // attackPower 50 gives 50 + 2000/100 = 70, with long division dropping any fraction.
        this.damage =  damage+ 40*damage/100;

        elapsed = 0;

        triggered = false;

        // Types 0 to 4 share the start point and differ only in target: x 137, 87, 187, 137 and
        // 87, at heights from 15 above to 155 below the vertical middle. Any other type keeps the
        // previous start and target.
        if(type==0){
            startPos.set(AssetLoader.designWidth/2 - 150, AssetLoader.designHeight);
            targetPos.set(137, AssetLoader.designHeight/2+15);

        }else if(type==1) {
            startPos.set(AssetLoader.designWidth / 2 - 150, AssetLoader.designHeight);
            targetPos.set(87, AssetLoader.designHeight / 2 - 25);
        }
        else if(type==2) {
            startPos.set(AssetLoader.designWidth / 2 - 150, AssetLoader.designHeight);
            targetPos.set(187, AssetLoader.designHeight / 2 - 65);

        }else if(type==3) {
            startPos.set(AssetLoader.designWidth / 2 - 150, AssetLoader.designHeight);
            targetPos.set(137, AssetLoader.designHeight / 2 -115);
        }
        else if(type==4) {
            startPos.set(AssetLoader.designWidth / 2 - 150, AssetLoader.designHeight);
            targetPos.set(87, AssetLoader.designHeight / 2 - 155);
        }

        speed = 22f;

        // The angle comes from the y and x offsets between start and target, and draw feeds it to
        // MathUtil.cos and MathUtil.sin.
        angle = MathUtil.angleBetween(targetPos.y - startPos.y, targetPos.x - startPos.x);

        SoundManager.getInstance().playSound("launch8");


    }



    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!finished) {


            // Arrival uses a 20-unit radius, so the weapon need not hit targetPos exactly; it
            // lands wherever it is at that moment.
            if(startPos.isNear(targetPos, 20)){

                if(!UiHelper.isPause) {
                    elapsed += Time.deltaTimer.getDelta();
                }
                // The damage text appears once, at landing frame 3, which is reached at elapsed
                // 0.15 s.
                if(appear2Animation.getKeyFrameIndex(elapsed)>=3 && !triggered) {
                    triggered = true;
                    UiHelper.showFloatingText(157f, getY() + getHeight() / 2.0f - 90, (int)damage);
                }

                if(!appear2Animation.isAnimationFinished(elapsed)) {
                    if(!UiHelper.isIdle) {
                        // The landing frame is drawn 20 units left of and 10 below the weapon's
                        // final position.
                        batch.draw(appear2Animation.getKeyFrame(elapsed), startPos.x - 20, startPos.y - 10);
                    }
                }else{
                    finished = true;
                    remove();
                }

                // Returning here skips the flight drawing and movement below.
                return;

            }


            if(!UiHelper.isIdle) {
                batch.draw(anim.getKeyFrame(stateTime, true), startPos.x, startPos.y);
            }

            if(!UiHelper.isPause) {


                // Each step is speed times twice stateTime, so steps grow as stateTime grows: at
                // stateTime 0.1 a draw moves the weapon 22 × 0.2 = 4.4 units along the angle.
                float dx = MathUtil.cos(angle) * (speed * (stateTime * 2));
                float dy = MathUtil.sin(angle) * (speed * (stateTime * 2));


                float xx = startPos.x + dx;
                float yy = startPos.y + dy;

                startPos.set(xx, yy);

            }

        }

    }

}
