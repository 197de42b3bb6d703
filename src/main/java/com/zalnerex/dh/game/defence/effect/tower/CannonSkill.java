/*
 * A smoke animation that plays once where a tower's cannon skill lands. init stores the target and
 * the position, and draw plays the ten frames once, then marks the effect complete and removes it
 * from the stage. It never moves and never tests monsters.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 炮台技能
 */
public class CannonSkill extends EffectActor {

    public CannonSkill() {
        duration = 0.06f;

        TextureRegion[] frames = new TextureRegion[10];
        TextureAtlas atlas = Assets.manager.get("image/effect/tower/cannonSkill.atlas", TextureAtlas.class);

        // Region indices 0 to 9; at 0.06 s per frame the animation runs 0.6 s.
        for (int j = 0; j < 10; j++) {
            frames[j] = atlas.findRegion("smoke_4", j);
        }

        effect = new Animation<TextureRegion>(duration, frames);
    }

    public void init(float initX, float initY, MonsterActor targetMonster) {
        this.targetMonster = targetMonster;
        complete = false;
        isAttack = false;
        // Draws with its lower-left corner 50 px left of and below the given point.
        setPosition(initX - 50, initY - 50);
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        // The pause check comes before drawing, so nothing is shown while paused.
        if (GameUtils.isPause) {
            return;
        }

        if (!GameUtils.isIdle) {
            batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
        }

        // The complete flag makes sure remove is called only once.
        if (!complete && effect.isAnimationFinished(effectTime)) {
            complete = true;
            remove();
        }
    }

}
