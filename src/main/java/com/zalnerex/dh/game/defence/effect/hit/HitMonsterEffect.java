/*
 * Draws a short hit splash on a monster, picking one of four frame animations per hit and removing
 * itself once that animation has played through. init places the actor near the centre of the
 * monster's rectangle and chooses the variant. act then re-places the actor on the monster every
 * frame with a per-variant offset, so the splash follows a moving target. draw plays the chosen
 * animation against effectTime, which this class only reads, and once it has ended sets complete
 * and detaches the actor with remove(). The fourth animation is built on first use rather than in
 * the constructor.
 */
package com.zalnerex.dh.game.defence.effect.hit;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;

public class HitMonsterEffect extends EffectActor {
    /**
     * effectFlag selects among effect (variant 1) and these three animations, and only values 1 to
     * 4 draw anything.
     */
    public Animation<TextureRegion> effect2;
    public Animation<TextureRegion> effect3;
    public Animation<TextureRegion> effect4;
    public int effectFlag = 0;

    float targetX = 0;
    float targetY = 0;

    public HitMonsterEffect() {
        effectFlag = 0;
        targetX = 0;
        targetY = 0;
        // The inherited duration field is reused as the frame time for each animation built below,
        // so after construction it holds the last value set, 0.03.
        duration = 0.065f;
        int i = 0;
        TextureRegion[] frames = new TextureRegion[5];
        TextureAtlas splash = Assets.manager.get("image/effect/hit/hit-m1.atlas", TextureAtlas.class);
        for (i = 0; i < frames.length; i++) {
            frames[i] = splash.findRegion("splash", i);
            if (i == 0) {
                // The actor's bounds come from the size of the first splash frame.
                setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
            }
        }
        // Five frames at 0.065 s give a 0.325 s splash; effect2 runs 6 × 0.06 = 0.36 s and effect3
        // runs 15 × 0.03 = 0.45 s.
        effect = new Animation<>(duration, frames);

        duration = 0.06f;
        frames = new TextureRegion[6];
        splash = Assets.manager.get("image/effect/hit/hit-m2.atlas", TextureAtlas.class);
        for (i = 0; i < frames.length; i++) {
            frames[i] = splash.findRegion("ef_11", i);
        }
        effect2 = new Animation<>(duration, frames);

        duration = 0.03f;
        frames = new TextureRegion[15];
        splash = Assets.manager.get("image/effect/hit/hit-m3.atlas", TextureAtlas.class);
        for (i = 0; i < frames.length; i++) {
            frames[i] = splash.findRegion("ef_23", i);
        }
        effect3 = new Animation<>(duration, frames);
    }

    public void init(MonsterActor targetMonster, boolean hitFirst, char arc) {
        this.targetMonster = targetMonster;
        if (this.targetMonster != null) {
            Rectangle rectangle = this.targetMonster.getMonsterRect();
            // Puts the actor's corner 50 px left of and 60 px below the centre of the monster's
            // rectangle; for example, a rectangle at x 100 with width 40 gives x 70. act replaces
            // this with the variant's own offset.
            setPosition(rectangle.getX() + rectangle.getWidth() / 2 - 50, rectangle.getY() + rectangle.getHeight() / 2 - 60);
            complete = false;
        } else {
            // Without a target the effect is marked complete at once, so act and draw skip it.
            complete = true;
        }

        if (arc == 'R') {
            // Arc 'R' picks variant 1, 2 or 3 at random, with both bounds inclusive; any other arc
            // gets variant 4, the blood animation.
            effectFlag = MathUtils.random(1, 3);
        } else {
            effectFlag = 4;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Position is taken from the monster's current rectangle on every frame.
        if (!complete && targetMonster != null) {
            Rectangle rectangle = targetMonster.getMonsterRect();
            if (effectFlag == 1) {
                setPosition(rectangle.getX() + rectangle.getWidth() / 2 - 75, rectangle.getY() + rectangle.getHeight() / 2 - 70);
            } else if (effectFlag == 2) {
                setPosition(rectangle.getX() + rectangle.getWidth() / 2 - 65, rectangle.getY() + rectangle.getHeight() / 2 - 65);
            } else if (effectFlag == 3) {
                setPosition(rectangle.getX() + rectangle.getWidth() / 2 - 75, rectangle.getY() + rectangle.getHeight() / 2 - 62);
            } else if (effectFlag == 4) {
                setPosition(rectangle.getX() + rectangle.getWidth() / 2 - 40, rectangle.getY() + rectangle.getHeight() / 2 - 65);
            }
        }
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        super.draw(spriteBatch, parentAlpha);
        if (!complete) {
            if (effectFlag == 1) {
                if (!effect.isAnimationFinished(effectTime)) {
                    // Playback does not loop: isAnimationFinished becomes true once effectTime
                    // passes frame count × frame time, which ends the effect here.
                    spriteBatch.draw(effect.getKeyFrame(effectTime), getX(), getY());
                } else {
                    complete = true;
                    remove();
                }
            } else if (effectFlag == 2) {
                if (!effect2.isAnimationFinished(effectTime)) {
                    spriteBatch.draw(effect2.getKeyFrame(effectTime), getX() + 5, getY() + 5);
                } else {
                    complete = true;
                    remove();
                }
            } else if (effectFlag == 3) {
                if (!effect3.isAnimationFinished(effectTime)) {
                    spriteBatch.draw(effect3.getKeyFrame(effectTime), getX(), getY() + 2);
                } else {
                    complete = true;
                    remove();
                }
            } else if (effectFlag == 4) {
                // The blood animation is loaded on first draw and kept in the field so later draws
                // reuse it. Its regions are indexed from 1, and 5 frames × 0.08 s give 0.4 s.
                if (effect4 == null) {
                    TextureRegion[] frames = new TextureRegion[5];
                    TextureAtlas splash = Assets.manager.get("image/effect/hit/hit-m4.atlas", TextureAtlas.class);
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = splash.findRegion("blood_05", i + 1);
                    }
                    effect4 = new Animation<>(0.08f, frames);
                }
                if (!effect4.isAnimationFinished(effectTime)) {
                    spriteBatch.draw(effect4.getKeyFrame(effectTime), getX() + 5, getY() + 5);
                } else {
                    complete = true;
                    remove();
                }
            }
        }
    }
}
