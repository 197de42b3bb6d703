/*
 * Lava-ball projectile that an elemental monster fires leftward. attachToCaster picks one of three
 * animations by the caster's name, places the ball near the caster and sets its damage. act slides
 * the ball left each unpaused frame until its center passes x 187, where it plays the explosion,
 * shakes the screen, shows the damage number and removes itself. draw loops whichever animation
 * elementType selects. Each animation is built on first use and kept on the instance, so a reused
 * effect loads each atlas once.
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

public class ElementalSkillEffect extends SkillActor{

    /**
     * Variant animations for casters named elemental2 and elemental3; the elemental1 variant uses
     * the inherited anim field.
     */
    public Animation<TextureRegion> elemental2Animation;
    public Animation<TextureRegion> elemental3Animation;
    /**
     * Selects which of the three animations draw uses; set by attachToCaster and defaulting to the
     * elemental1 look.
     */
    char elementType = '1';
    public ElementalSkillEffect(){

        frameDuration = 0.04f;
        speed=13.4f;
    }

    /**
     * A caster whose name matches none of the three keeps the previous elementType and position,
     * but still gets fresh damage and a reset timer.
     */
    public void attachToCaster(Enemy2 caster){


        if(caster.getName().equals("elemental1")) {
            if(anim==null) {

                TextureRegion[] regions = new TextureRegion[9];
                TextureAtlas elemAtlas = AssetLoader.assets.get("image/effect/monster/elementalSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < 9; i++) {
                    regions[i] = elemAtlas.findRegion("Lava_Ball_Right-animation", i);
                    if(i==0){
                        // The actor's size comes from the first frame's region, and act uses that
                        // width to find the ball's center.
                        setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                    }

                }
                anim = new Animation<>(frameDuration, regions);
            }
            elementType = '1';
            // Spawns the ball 30 units left of and 50 above the caster's origin.
            setPosition(caster.getX()-30, caster.getY()+50);
        }else if(caster.getName().equals("elemental2")){
            if(elemental2Animation==null){

                TextureRegion[] regions = new TextureRegion[9];
                TextureAtlas elemAtlas = AssetLoader.assets.get("image/effect/monster/elementalSkill2.atlas", TextureAtlas.class);
                for (int i = 0; i < 9; i++) {
                    regions[i] = elemAtlas.findRegion("Lava_Ball_Right-animation", i);
                    if(i==0){
                        setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                    }
                }
                elemental2Animation = new Animation<>(frameDuration, regions);
            }
            elementType = '2';
            setPosition(caster.getX()-30, caster.getY()+50);
        }else if(caster.getName().equals("elemental3")){
            if(elemental3Animation==null){

                TextureRegion[] regions = new TextureRegion[9];
                TextureAtlas elemAtlas = AssetLoader.assets.get("image/effect/monster/elementalSkill3.atlas", TextureAtlas.class);
                for (int i = 0; i < 9; i++) {
                    regions[i] = elemAtlas.findRegion("Lava_Ball_Right-animation", i);
                    if(i==0){
                        setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                    }

                }
                elemental3Animation = new Animation<>(frameDuration, regions);
            }
            elementType = '3';
            setPosition(caster.getX()-30, caster.getY()+50);
        }

        damage = caster.attackPower;
        // Casters flagged pendingRemoval hit 60% harder, with long integer division: attackPower
        // 100 gives 100 + 6000/100 = 160, and attackPower 7 gives 7 + 420/100 = 11.
        if(caster.pendingRemoval){
            damage += 60 * caster.attackPower /100;
        }
        finished = false;

        // Restarting stateTime makes the loop begin at its first frame.
        stateTime = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // While paused the ball stays put, though the inherited act still runs first.
        if(UiHelper.isPause){
            return;
        }


        // Keeps flying while the horizontal center is at or right of 187. With width 100 and x 140
        // the center is 190, so it moves on; at x 136 the center is 186 and it explodes.
        if(getX()+getWidth()/2>= 187f){
            setX(getX()-UiHelper.scaleByFps(speed));

        }else {

            // Impact: the spell sound is cut before the explosion plays, then the screen shakes
            // and the damage number appears at x 167, level with the ball's middle.
            SoundManager.getInstance().stopSound("spell");
            SoundManager.getInstance().playSoundNow("explosion2");

            ScreenShake.getInstance().startShake(7f, 250, true);
            UiHelper.showFloatingText(167f, getY() + getHeight() / 2.0f - 25, (int) damage);
            // Marking finished stops draw from rendering a frame if it is still called after
            // removal.
            finished = true;
            remove();
        }



    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!finished) {

            // Frames loop (true) because the ball's lifetime is set by its flight, not by the
            // animation length; nothing is drawn while UiHelper.isIdle is set.
            if(elementType=='1') {
                if(!UiHelper.isIdle) {
                    batch.draw(anim.getKeyFrame(stateTime, true), getX(), getY());
                }
            }else if(elementType =='2'){
                if(!UiHelper.isIdle) {
                    batch.draw(elemental2Animation.getKeyFrame(stateTime, true), getX(), getY());
                }
            }else if(elementType =='3') {
                if(!UiHelper.isIdle) {
                    batch.draw(elemental3Animation.getKeyFrame(stateTime, true), getX(), getY());
                }
            }
        }

    }

}
