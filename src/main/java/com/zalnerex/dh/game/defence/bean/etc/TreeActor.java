/*
 * A decorative looping animation drawn at a fixed position. The constructor loads a 30-frame atlas
 * named after the object and maps four known names to the region prefix used inside that atlas.
 * draw advances the actor's own clock and draws the current frame at its natural size.
 */
package com.zalnerex.dh.game.defence.bean.etc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalnerex.dh.game.defence.utils.Assets;

public class TreeActor extends Actor {

    private float animationTime;
    private Animation<TextureRegion> idleAnim;


    public TreeActor(float x, float y, String name) {
        animationTime = 0.0f;

        // Each instance gets a random frame time between 0.05 and 0.07 s, so its 30 frames loop
        // every 1.5 to 2.1 s.
        float duration = MathUtils.random(0.05f,0.07f);

        TextureRegion[] texts = new TextureRegion[30];


        // The atlas is found by the original name, before that name is replaced by the region
        // prefix below.
        TextureAtlas atlas = Assets.manager.get("image/objects/"+name+".atlas", TextureAtlas.class);

        // map the atlas name to the region prefix inside it
        if(name.equals("tree1")){
            name = "Tree_2_2";
        }else if(name.equals("tree2")){
            name = "Tree_2_1";
        }else if(name.equals("tree3")){
            name = "Tree_1_1";
        }else if(name.equals("tree4")){
            name = "Tree_3_2";
        }

        // Regions are looked up as "<prefix>-animation" with indexes 0 to 29; names other than the
        // four above are used unchanged as the prefix.
        for (int i = 0; i < texts.length; i++) {
            texts[i] = atlas.findRegion(name+"-animation", i);
        }
        idleAnim = new Animation<>(duration, texts);
        idleAnim.setPlayMode(Animation.PlayMode.LOOP);
        setPosition(x, y);

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The clock advances every frame with no pause check, and the loop flag wraps it around
        // the 30 frames.
        animationTime += Gdx.graphics.getDeltaTime();

        batch.draw(idleAnim.getKeyFrame(animationTime, true), this.getX(), this.getY());
    }
}
