/*
 * Plays a one-shot heal animation over a target monster, together with a "+amount" label. The
 * constructor builds the 23-frame animation and the label once. Before the actor is drawn, init
 * must be called with a target and an amount; it resets complete, so one instance can be reused.
 * Draw follows the monster's current position on every call. The actor removes itself from its
 * stage once the animation ends or when there is no target.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 힐
 */
public class HealActor extends EffectActor {

    Label healMsg;

    public HealActor() {

        duration = 0.065f;

        // 힐 이펙트
        TextureRegion[] effect1 = new TextureRegion[23];
        TextureAtlas atlas2 = Assets.manager.get("image/effect/other/heal.atlas", TextureAtlas.class);
        for (int i = 0; i < effect1.length; i++) {
            // Frames here are indexed from 0, so the loop asks for ef_24 frames 0 through 22.
            effect1[i] = atlas2.findRegion("ef_24", i);
        }
        effect = new Animation<TextureRegion>(duration, effect1);

        healMsg = new Label("", GameUtils.getLabelStyleNum3());
        healMsg.setColor(Color.CHARTREUSE);
        healMsg.setWidth(130);
        healMsg.setAlignment(Align.center);
    }

    public void init(MonsterActor target, long healPower) {

        this.targetMonster = target;
        complete = false;
        setPosition(targetMonster.getX(), targetMonster.getY());
        // The label starts just above the monster's top edge; draw moves it again each frame.
        healMsg.setPosition(targetMonster.getX(), targetMonster.getY() + targetMonster.getHeight());
        healMsg.setText("+ " + healPower);
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        if (!complete && targetMonster != null) {
            // This is a non-looping lookup. With 23 frames at 0.065 seconds, it finishes after
            // about 1.5 seconds, and that is when the actor marks itself complete and leaves the
            // stage.
            if (!effect.isAnimationFinished(effectTime)) {
                batch.draw(effect.getKeyFrame(effectTime),
                    targetMonster.getX() + targetMonster.getWidth() / 2 - 60,
                    targetMonster.getY() + 5);
            } else {
                complete = true;
                remove();
            }
            // The label shows only while the key-frame index is at most 10, that is, for roughly
            // the first 0.7 seconds (11 × 0.065). It is repositioned each time so it tracks a
            // moving monster.
            if (effect.getKeyFrameIndex(effectTime) <= 10) {
                healMsg.setPosition(targetMonster.getX(), targetMonster.getY() + targetMonster.getHeight());
                healMsg.draw(batch, delta);
            }
        } else {
            remove();
        }
    }
}
