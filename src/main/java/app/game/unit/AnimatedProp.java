/*
 * Plays a 30-frame scenery animation at a fixed position, advancing its own clock by the frame
 * delta on each draw.
 */
package app.game.unit;

import app.core.AssetLoader;
import core2.Time;
import util.MathUtil;

import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.b_2;
import com.badlogic.gdx.graphics.g2d.m_2;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class AnimatedProp extends Actor {
    private a_2<n_2> animation;
    private float stateTime = 0f;

    public AnimatedProp(float x, float y, String p) {
        // A random frame duration between 0.05 and 0.07 means props built together rarely share
        // the same timing.
        float frameDuration = MathUtil.randomRange(0.05f, 0.07f);
        n_2[] frames = new n_2[30];
        m_2 atlas = AssetLoader.assets.R("image/objects/" + p + ".atlas", m_2.class);
        String animName;
        // tree1 to tree4 map to other base names, e.g. tree3 looks up Tree_1_1-animation; any
        // other p is used as is.
        if (p.equals("tree1")) animName = "Tree_2_2";
        else if (p.equals("tree2")) animName = "Tree_2_1";
        else if (p.equals("tree3")) animName = "Tree_1_1";
        else if (p.equals("tree4")) animName = "Tree_3_2";
        else animName = p;
        // The atlas must hold indices 0 to 29 under the chosen name.
        for (int i = 0; i < 30; i++) {
            //Finds each frame and adds it to the animation
            frames[i] = atlas.O(animName + "-animation", i);
        }
        animation = new a_2<>(frameDuration, frames);
        animation.i(a_2.b_2.LOOP); // Loop animation
        setPosition(x, y);
    }

    @Override
    public void draw(b_2 batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Update animation frame based on time
        stateTime += Time.DeltaTimer.getDelta();

        // Draw the current animation frame
        batch.F(animation.c(stateTime, true), getX(), getY());
    }


}
