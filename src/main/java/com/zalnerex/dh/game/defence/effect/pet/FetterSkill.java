/*
 * Pet skill that plays a 25-frame burst at a given point and deals one area hit partway through.
 * init places the sprite and a 120×120 hit box around the point and scales power. draw reads
 * effectTime but never advances it; it hits every attackable monster that overlaps the box once
 * frame 6 is reached, and it calls extinct when the animation ends.
 */
package com.zalnerex.dh.game.defence.effect.pet;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class FetterSkill extends EffectActor {
    public FetterSkill() {
        duration = 0.05f;
        TextureRegion[] effects = new TextureRegion[25];
        Texture texture = Assets.manager.get("image/effect/pet/fetterSkill.png", Texture.class);
        // The sheet is a 5×5 grid that the loop copies row by row into 25 frames of 0.05 s each,
        // so the burst lasts 1.25 s.
        TextureRegion[][] rawImage = TextureRegion.split(texture, texture.getWidth() / 5, texture.getHeight() / 5);
        int index = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                effects[index++] = rawImage[i][j];
            }
        }
        effect = new Animation<TextureRegion>(duration, effects);

        rectEffect.setSize(120, 120);
    }

    public void init(HeroActor unitActor, Array<MonsterActor> array, float x, float y) {
        super.init(unitActor, array, null);
        // skill1Data acts as a percentage of power, so power 200 with skill1Data 150 gives 300.
        power = power * unitActor.skill1Data / 100L;
        complete = false;
        isAttack = false;
        setPosition(x - 50, y - 50);
        rectEffect.setPosition(x - 40, y - 50);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Returning before any drawing means no part of the burst is shown while paused.
        if (GameUtils.isPause)
            return;

        if (!complete) {
            if (!effect.isAnimationFinished(effectTime))
            {
                if (!GameUtils.isIdle)
                    batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
                // Frame 6 is reached at 0.3 s, and isAttack makes the hit happen only once per
                // use.
                if (!isAttack && effect.getKeyFrameIndex(effectTime) >= 6) {
                    for (int i = monsterArray.size; --i >= 0; ) {
                        MonsterActor monsterActor = monsterArray.get(i);
                        if (!GameUtils.isAttack(monsterActor))
                            continue;

                        if (rectEffect.overlaps(monsterActor.getMonsterRect())) {
                            monsterActor.hit(heroActor, monsterActor.monsterType);
                        }
                    }
                    isAttack = true;
                }
            } else
                extinct();
        }
    }
}
