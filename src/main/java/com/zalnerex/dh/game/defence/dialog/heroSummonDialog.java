/*
 * Plays a box-opening animation in a modal dialog. For the first 0.7 seconds a closed box wobbles;
 * after that it is replaced by an open box with a rotating glow behind it. All of the animation
 * runs inside draw, so it advances only while the dialog is being drawn.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class heroSummonDialog extends WindowDialog{
    Image box1 = null, box2 = null;
    Image lightEffect;

    /**
     * boxEffectTime counts seconds since the first draw and is never reset here, so the sequence
     * plays once per instance.
     */
    float boxEffectTime = 0f, lightRotation = 0f, boxRotation = 0f;
    /**
     * Direction of the wobble; true turns the box toward negative angles.
     */
    boolean isRight = false;
    public boolean isSuccess = false;

    public heroSummonDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
        setModal(true);
        setMovable(false);
        setResizable(false);

        box1 = new Image(GameUtils.getAtlas("icon").findRegion("item_close"));
        box1.setPosition(175,100);
        // The box rotates around its bottom edge, so the wobble rocks it on its base.
        box1.setOrigin(Align.bottom);

        box2 = new Image(GameUtils.getAtlas("icon").findRegion("item_open"));
        box2.setPosition(175,100);
        box2.setVisible(false);

        lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
        lightEffect.setBounds(100, -40, 450, 450);
        lightEffect.setOrigin(Align.center);
        lightEffect.setVisible(false);

        // Added first so the glow is drawn behind both boxes.
        getContentTable().addActor(lightEffect);
        getContentTable().addActor(box1);
        getContentTable().addActor(box2);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Rotation changes by one degree per drawn frame, not per unit of time, so the wobble
        // speed depends on the frame rate. The box swings between -3 and 3 degrees.
        if(boxEffectTime <= 0.7f){ //0.7초 후 교체
            boxEffectTime += Gdx.graphics.getDeltaTime();
            if(isRight) {
                boxRotation -= 1;
                if(boxRotation <= -3) isRight = false;
            }
            else {
                boxRotation += 1;
                if(boxRotation >= 3) isRight = true;
            }
            box1.setRotation(boxRotation);
        }else {
            box1.setVisible(false);
            box2.setVisible(true);
            lightEffect.setVisible(true);

            lightRotation -= 0.5f;
            lightEffect.setRotation(lightRotation);
        }
    }

    /**
     * Overrides the base hook with nothing, since all setup happens in the constructor.
     */
    @Override
    public void init() {

    }
}
