/*
 * Pet skill that drops a 140×720 lightning bolt on a target point, then plays a ground explosion
 * there and deals one circular area hit. The bolt runs on effectTime, which this class only reads,
 * while the explosion has its own timer. That timer starts once the bolt reaches its third frame,
 * and extinct is called when the explosion ends.
 */
package com.zalnerex.dh.game.defence.effect.pet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class LightningSkill extends EffectActor {
    public float explosionEffectTime = 0;
    public Animation<TextureRegion> explosionEffect;
    /**
     * Hit area with a radius of half attackRange, 70 px, centred on the target point in init.
     */
    private Circle cirlceRange = new Circle();

    public LightningSkill() {
        duration = 0.1f;
        TextureRegion[] effects = new TextureRegion[6];
        TextureAtlas atlas = Assets.manager.get("image/effect/pet/lightningSkill.atlas", TextureAtlas.class);

        for (int i = 0; i < effects.length; i++) {
            // Bolt frames are the atlas regions named "1" to "6", 0.07 s each.
            effects[i] = atlas.findRegion("" + (i + 1));
            if (i == 0) {
                setBounds(0, 0, 140, 720);
            }
        }
        effect = new Animation<TextureRegion>(0.07f, effects);

        // duration is reused for the explosion: 16 frames at 0.05 s, 0.8 s in all.
        duration = 0.05f;
        TextureRegion[] explosionEffects = new TextureRegion[16];
        TextureAtlas explosionAtlas = Assets.manager.get("image/effect/pet/lightningSkillExp.atlas", TextureAtlas.class);

        for (int i = 0; i < explosionEffects.length; i++) {
            explosionEffects[i] = explosionAtlas.findRegion("ground_explosion", i);
        }
        explosionEffect = new Animation<>(duration, explosionEffects);

        attackRange = 140;
        cirlceRange.setRadius(attackRange / 2);
    }

    @Override
    public void init(HeroActor unitActor, Array<MonsterActor> array, Vector2 tergetPos) {
        super.init(unitActor, array, tergetPos);
        power = power * unitActor.skill1Data / 100L;
        explosionEffectTime = 0;
        // The offsets cancel out in the circle: target (300, 200) places the actor at (230, 150)
        // and the circle centre back at (300, 200).
        setPosition(tergetPos.x - 70, tergetPos.y - 50);
        cirlceRange.setPosition(getX() + 70, getY() + 50);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The bolt is drawn only until its six frames, 0.42 s in all, have played.
        if (!effect.isAnimationFinished(effectTime) && !GameUtils.isIdle) {
            batch.draw(effect.getKeyFrame(effectTime, true)
                    , getX(), getY(), getOriginX(), getOriginY()
                    , getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }

        // From 0.14 s of effectTime, which is frame index 2, this block runs every frame, so the
        // explosion keeps going after the bolt stops being drawn.
        if (effect.getKeyFrameIndex(effectTime) >= 2) {
            // Paused frames leave the explosion timer unchanged, which freezes it.
            if (!GameUtils.isPause)
                explosionEffectTime += Gdx.graphics.getDeltaTime();

            if (!explosionEffect.isAnimationFinished(explosionEffectTime)) {
                if (!GameUtils.isIdle)
                    batch.draw(explosionEffect.getKeyFrame(explosionEffectTime), getX() - 100, getY() - 50);

                // isAttack limits damage to the first frame of the explosion, which tests each
                // attackable monster's rectangle against the circle.
                if (!isAttack) {
                    isAttack = true;
                    for (int i = 0; i < monsterArray.size; i++) {
                        MonsterActor monsterActor = monsterArray.get(i);
                        if (!GameUtils.isAttack(monsterActor))
                            continue;

                        if (Intersector.overlaps(cirlceRange, monsterActor.getMonsterRect()))
                            monsterHit(monsterActor);
                    }
                }
            } else
                extinct();
        }
    }
}
