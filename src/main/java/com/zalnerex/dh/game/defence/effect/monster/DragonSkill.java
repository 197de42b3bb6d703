/*
 * Boss fireball that travels in a straight line toward a target point, damages the castle on
 * arrival, and plays an explosion before ending itself. All of this happens in draw. While flying,
 * it steps toward the target by a per-frame amount from GameUtils.getBossMonsterMove. Once within
 * one step of the target, it switches to the explosion phase and applies damage, sound and screen
 * shake once. Pause freezes both phases, while idle only hides them.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 龙技能
 */

public class DragonSkill extends EffectActor {
    /**
     * Working copy of the position, kept between frames. Once the explosion starts it is no longer
     * refreshed, so the actor stays where it stopped.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    /**
     * Step applied this frame. It stays unchanged during the explosion, which keeps the arrival
     * test true.
     */
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    /**
     * Target point, set by init.
     */
    private Vector2 touch = new Vector2();
    /**
     * Time into the explosion animation, advanced separately from effectTime.
     */
    private float explosionEffectTime = 0;
    private Animation<TextureRegion> explosionEffect;
    private int power = 0;
    /**
     * Records that the launch sound has played, so it plays once per flight.
     */
    boolean isSound = false;

    public DragonSkill() {
        int i = 0;
        TextureRegion[] frames = new TextureRegion[20];
        TextureAtlas splash = Assets.manager.get("image/effect/monster/dragonSkill1.atlas", TextureAtlas.class);
        for (i = 0; i < frames.length; ++i) {
            // Regions are looked up by name with a numeric suffix that starts at 1, not by index.
            frames[i] = splash.findRegion("power_fireProyectil" + (i + 1));
            if (i == 0) {
                setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
            }
        }
        effect = new Animation<>(0.09f, frames);

        duration = 0.04f;
        frames = new TextureRegion[16];
        splash = Assets.manager.get("image/effect/fireMageSkill.atlas", TextureAtlas.class);
        for (i = 0; i < frames.length; ++i) {
            frames[i] = splash.findRegion("ef_22", i);
        }
        // 16 frames at 0.04 s make an explosion of 0.64 s.
        explosionEffect = new Animation<>(duration, frames);
    }

    public void init(float startX, float startY, float x, float y, int power) {
        complete = false;
        isAttack = false;
        effectTime = 0;
        explosionEffectTime = 0;
        setPosition(startX, startY);
        touch.set(x, y);
        this.power = power;
        // Raw speed value; the per-frame step comes from GameUtils.getBossMonsterMove.
        speed = 10.0f;
        isSound = false;
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        super.draw(spriteBatch, parentAlpha);
        if (!complete) {
            if (!isAttack) {
                if (!GameUtils.isIdle) {
                    spriteBatch.draw(effect.getKeyFrame(effectTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                }
                if (GameUtils.isPause) {
                    return;
                }
                position.set(getX(), getY());
                dir.set(touch).sub(position).nor();    // unit vector towards the target
                velocity.set(dir).scl(GameUtils.getBossMonsterMove(speed));     // per-frame step

                movement.set(velocity);
                // The launch sound plays the first time the fireball is at or below Assets.HEIGHT.
                if (position.y <= Assets.HEIGHT && !isSound) {
                    isSound = true;
                    SoundManager.getInstance().playMasterSkillSound("launch10");
                }
            }
            // Squared lengths are compared: with 10 px left and a 12 px step, 100 ≤ 144, so the
            // fireball has arrived. It stops where it is, not on the target.
            if (position.dst2(touch) > movement.len2()) {
                position.add(movement);
            } else {
                if (!isAttack) {
                    // isAttack makes damage, sound and shake happen once and turns off the flight
                    // branch above.
                    isAttack = true;
                    GameUtils.castleHit(power);
                    SoundManager.getInstance().playMasterSkillSound("explosion2");
                    ShakeScreen.getInstance().init(8, 300, false);
                }

                if (!GameUtils.isIdle) {
                    spriteBatch.draw(explosionEffect.getKeyFrame(explosionEffectTime), getX(), getY());
                }
                if (GameUtils.isPause) {
                    return;
                }
                explosionEffectTime += Gdx.graphics.getDeltaTime();
                if (explosionEffect.isAnimationFinished(explosionEffectTime)) {
                    // Ends the effect once the explosion has played through.
                    extinct();
                }
            }
            setPosition(position.x, position.y);
        }
    }
}
