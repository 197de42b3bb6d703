/*
 * Plays a one-shot power-up animation over a monster and shows a red POWER UP label above it
 * partway through. init binds the target. draw tracks the target's current position each frame and
 * removes the actor once the animation ends or the target is gone.
 */
package com.zalnerex.dh.game.defence.effect.monster;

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

/*
* 고블린 스킬(버프)
* */
public class GoblinSkill01 extends EffectActor {
    /**
     * Built once and reused; width 120 with centre alignment centres the text in a 120-wide box
     * starting at the target's x.
     */
    Label powerMsg;

    public GoblinSkill01()
    {
        duration = 0.06f;
        TextureRegion[] frames = new TextureRegion[13];

        TextureAtlas atlas = Assets.manager.get("image/effect/monster/goblinUp.atlas", TextureAtlas.class);
        for(int i = 0; i< frames.length; i++)
        {
            frames[i] = atlas.findRegion("health_up",i);
        }
        effect = new Animation(duration, frames);

        powerMsg = new Label("POWER UP", GameUtils.getLabelStyleNum3());
        powerMsg.setWidth(120);
        powerMsg.setAlignment(Align.center);
        powerMsg.setColor(Color.RED);
    }
    public void init(MonsterActor target)
    {
        this.targetMonster = target;
        complete = false;
        setPosition(targetMonster.getX(), targetMonster.getY());
        powerMsg.setPosition(targetMonster.getX(), targetMonster.getY()+targetMonster.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);

        // With no target nothing is drawn and the actor removes itself at once.
        if(complete || targetMonster == null){
            this.remove();
            return;
        }

        if(!effect.isAnimationFinished(effectTime)){
            if(!GameUtils.isIdle) {
                // Drawn at the target's horizontal centre minus 40, at its feet, so it follows a
                // moving target.
                batch.draw(effect.getKeyFrame(effectTime), targetMonster.getX() + targetMonster.getWidth() / 2 - 40, targetMonster.getY());
            }
        }else{
            complete = true;
            this.remove();
        }

        // Frame 5 comes at 5 × 0.06 = 0.30 s. After the animation ends the index stays on the last
        // frame, so the label is still drawn on the removal frame.
        if(effect.getKeyFrameIndex(effectTime)>=5) {
            powerMsg.setPosition(targetMonster.getX(), targetMonster.getY() + targetMonster.getHeight());
            if(!GameUtils.isIdle) {
                powerMsg.draw(batch, parentAlpha);
            }
        }
    }
}
