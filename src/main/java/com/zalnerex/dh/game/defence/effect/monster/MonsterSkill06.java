/*
 * Plays a lightning strike that does not move and deals its damage at a set point in the
 * animation. In 'E' mode, init places the strike over the chosen hero; draw hits that hero a
 * single time once the frame index passes 8, and the actor ends when the 17 frames finish. In
 * other modes the strike is drawn at a fixed x near the castle, and when the animation finishes it
 * shakes the screen, shows a hit effect for power and removes itself.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MonsterSkill06 extends EffectActor {

    public MonsterSkill06() {
        TextureRegion[] texture = new TextureRegion[17];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/monster/monsterSkill06.atlas", TextureAtlas.class);
        for (int i = 0; i < texture.length; i++) {
            // Regions are found by name with a suffix from 1 to 17 rather than by index.
            texture[i] = textureAtlas.findRegion("power_rayo" + (i + 1));
        }
        effect = new Animation<>(0.035f, texture);
    }

    public void init(MonsterActor targetEnmey, HeroActor targetActor, Array<HeroActor> targetAry, char playMode) {
        this.heroActor = targetActor;
        this.heroArray = targetAry;
        this.playMode = playMode;
        // isAttack here marks whether the hero has already been hit; clearing it allows one hit
        // per launch.
        isAttack = false;
        complete = false;
        effectTime = 0;

        power = targetEnmey.power;
        speed = 8.0f;

        if (this.playMode == 'E') {
            if (heroActor == null) {
                extinct();
            } else {
                Rectangle rect4 = heroActor.getRectActor();
                // Centers the strike on the hero by placing its x 55 left of the hero rectangle's
                // middle, with its bottom at the hero's feet.
                float fx = (rect4.getX() + rect4.getWidth() / 2) - 55;
                float fy = rect4.getY();
                setPosition(fx, fy);
            }
        } else {
            setPosition(targetEnmey.getX() - targetEnmey.getWidth() / 2, targetEnmey.getY() + targetEnmey.getHeight() / 2 - 60);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (GameUtils.isPause) {
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) {
            return;
        }
        if (playMode == 'E') {
            int eftIndex = effect.getKeyFrameIndex(effectTime);
            // Index 9 is first reached at effectTime 9 * 0.035 = 0.315; isAttack then blocks any
            // further hit for the rest of the 0.595 animation.
            if (!isAttack && eftIndex > 8) {
                isAttack = true;
                if (heroActor != null) {
                    heroActor.heroHit(power);
                }
            }
            // Ending the actor is driven only by the animation clock, not by whether a hero was
            // hit.
            if (effect.isAnimationFinished(effectTime)) {
                extinct();
            } else {
                if (!GameUtils.isIdle) {
                    batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
                }
            }
        } else {
            if (effect.isAnimationFinished(effectTime)) {
                ShakeScreen.getInstance().init(6, 250, true);
                // Damage lands at the end of the animation, at x 182, just left of the 187 used by
                // other castle shots.
                GameUtils.hitEffect(187 - 5, getY() + getHeight() / 2, (int) power);
                complete = true;
                remove();
            } else {
                if (!GameUtils.isIdle) {
                    // Drawn at fixed x 162 and 20 below the actor, so in this mode the actor's x
                    // never affects what is shown.
                    batch.draw(effect.getKeyFrame(effectTime), 162, getY() - 20);
                }
            }
        }
    }
}
