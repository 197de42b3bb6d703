/*
 * A one-shot cannon smoke effect. start places it at a target point, and draw plays ten frames at
 * 0.06 s each, 0.6 s in all, then marks it finished and removes it from its parent. Nothing is
 * drawn while the game is paused.
 */
package app.tower;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CannonTower extends SkillActor {

    public CannonTower() {
        frameDuration = 0.06f;

        TextureRegion frames[] = new TextureRegion[10];

        TextureAtlas ta = AssetLoader.assets.get("image/effect/tower/cannonSkill.atlas", TextureAtlas.class);

        for (int i = 0; i < frames.length; i++) {
            frames[i] = ta.findRegion("smoke_4", i);
        }

        anim = new Animation<TextureRegion>(frameDuration, frames);
    }

    public void start(float x, float y, Enemy2 target) {
        this.target = target;
        finished = false;
        triggered = false;
        // The offset puts the frame's lower-left corner 50 px left of and below the given point.
        setPosition(x - 50, y - 50);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (UiHelper.isPause) {
            return;
        }

        if (!UiHelper.isIdle) {
            batch.draw(anim.getKeyFrame(stateTime), getX(), getY());
        }

        // Checking the flag first means remove() runs only once.
        if (!finished && anim.isAnimationFinished(stateTime)) {
            finished = true;
            remove();
        }
    }

}
