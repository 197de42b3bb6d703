/*
 * Hit feedback on a monster: one of four splash animations plus a floating damage number. init
 * picks the splash from the hit type ('R' picks one of three at random, any other type uses the
 * fourth). It formats the label as a combo, critical or plain value and aims it upward with a
 * random sideways drift. act keeps the splash pinned to the monster's rectangle every frame. draw
 * plays the chosen splash when hit effects are on and ends with it. When they are off, it only
 * drifts the label and ends once the label reaches its target.
 */
package com.zalnerex.dh.game.defence.effect.hit;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.bean.BeanActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class HitMonsterActor extends EffectActor {
    public Animation<TextureRegion> effect2;
    public Animation<TextureRegion> effect3;
    public Animation<TextureRegion> effect4;
    /**
     * Reused across inits; only its text, colour, position and scale change.
     */
    Label damageLabel = null;// 显示伤害值
    /**
     * Target point of the label's drift, set in init.
     */
    Vector2 movePos = new Vector2();
    /**
     * Drift heading in radians from the label's start to movePos.
     */
    float angle = 0.0f;
    char hitType = 'A';
    /**
     * Selects the splash: 1..3 for effect, effect2 and effect3, 4 for effect4; it stays 0 until
     * the first init.
     */
    public int effectFlag = 0;

    public HitMonsterActor() {
        super();
        // Frame times give lengths of 5 x 0.065 = 0.325 s, 6 x 0.06 = 0.36 s and 15 x 0.03 = 0.45
        // s for the three splashes.
        duration = 0.065f;
        TextureRegion[] textureRegions = new TextureRegion[5];
        TextureAtlas atlas = Assets.manager.get("image/effect/hit/hit-m1.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = atlas.findRegion("splash", i);
            if (i == 0) {
                setBounds(0, 0, textureRegions[i].getRegionWidth(), textureRegions[i].getRegionHeight());
            }
        }

        effect = new Animation<>(duration, textureRegions);

        duration = 0.06f;
        textureRegions = new TextureRegion[6];
        atlas = Assets.manager.get("image/effect/hit/hit-m2.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = atlas.findRegion("ef_11", i);
        }

        effect2 = new Animation<>(duration, textureRegions);

        duration = 0.03f;
        textureRegions = new TextureRegion[15];
        atlas = Assets.manager.get("image/effect/hit/hit-m3.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = atlas.findRegion("ef_23", i);
        }

        effect3 = new Animation<>(duration, textureRegions);

        damageLabel = new Label("", GameUtils.getLabelStyleDamageNum());// 显示伤害
        damageLabel.setColor(Color.WHITE);
        damageLabel.setAlignment(Align.center);
    }

    public void init(BeanActor actor, char type, long value, boolean isBurst, boolean isCombo, Color color) {
        if (actor != null) {
            // Stores the actor's rectangle object itself, so act follows the monster as that
            // rectangle moves.
            rectEffect = actor.rectActor;
            complete = false;

            // 命中特效
            if (type == 'R') {
                // MathUtils.random(1, 3) is inclusive, so all three splashes can appear.
                effectFlag = MathUtils.random(1, 3);
            } else {
                effectFlag = 4;
            }

            // 命中伤害
            String damage = "";
            // Combo wins over critical; the caller's colour applies to combo and plain hits, while
            // critical is always yellow.
            if (isCombo) {
                damageLabel.setColor(color);
                // The newline puts the word on its own line above the number.
                damage = "COMBO\n" + value;
                damageLabel.setText(damage);
            } else if (isBurst) {
                damageLabel.setColor(Color.YELLOW);
                damage = "CRITICAL\n" + value;
                damageLabel.setText(damage);
            } else {
                if (color != null) {
                    damageLabel.setColor(color);
                } else {
                    damageLabel.setColor(Color.WHITE);
                }
                damageLabel.setText(Long.toString(value));
            }

            // The label starts horizontally at the rectangle's centre x and 20 units above its
            // top.
            damageLabel.setPosition(rectEffect.getX() + rectEffect.getWidth() / 2,
                    rectEffect.getY() + rectEffect.getHeight() + 20);
            //向左右飞溅
            float xMove = (MathUtils.random.nextFloat() - 0.5f) * 54;
            movePos.set(damageLabel.getX() + xMove, damageLabel.getY() + 35);
            damageLabel.setFontScale(1.0f);
            // With xMove 0 the heading is straight up (pi/2); with xMove 27 it is atan2(35, 27),
            // about 52 degrees.
            angle = MathUtils.atan2(movePos.y - damageLabel.getY(), movePos.x - damageLabel.getX());// 射线方向
        } else {
            // With no actor, the effect finishes at once and leaves its parent.
            complete = true;
            remove();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (complete) return;
        if (rectEffect != null) {
            Rectangle rMon = rectEffect;
            // Each splash has its own offset so that art of a different size sits centred on the
            // monster.
            if (effectFlag == 1) {
                setPosition(rMon.getX() + rMon.getWidth() / 2 - 75, rMon.getY() + rMon.getHeight() / 2 - 70);
            } else if (effectFlag == 2) {
                setPosition(rMon.getX() + rMon.getWidth() / 2 - 65, rMon.getY() + rMon.getHeight() / 2 - 65);
            } else if (effectFlag == 3) {
                setPosition(rMon.getX() + rMon.getWidth() / 2 - 75, rMon.getY() + rMon.getHeight() / 2 - 62);
            } else if (effectFlag == 4) {
                setPosition(rMon.getX() + rMon.getWidth() / 2 - 40, rMon.getY() + rMon.getHeight() / 2 - 65);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // With hit effects on, the lifetime follows the splash animation, and the label may stop
        // mid-flight when the splash ends.
        if (GameUtils.isHitEffect) {
            if (effectFlag == 1) {
                if (!effect.isAnimationFinished(effectTime)) {
                    batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
                    damageDraw(batch, parentAlpha);
                } else {
                    complete = true;
                    remove();
                }
            } else if (effectFlag == 2) {
                if (!effect2.isAnimationFinished(effectTime)) {
                    batch.draw(effect2.getKeyFrame(effectTime), getX() + 5, getY() + 5);
                    damageDraw(batch, parentAlpha);
                } else {
                    complete = true;
                    remove();
                }
            } else if (effectFlag == 3) {
                if (!effect3.isAnimationFinished(effectTime)) {
                    batch.draw(effect3.getKeyFrame(effectTime), getX(), getY() + 2);
                    damageDraw(batch, parentAlpha);
                } else {
                    complete = true;
                    remove();
                }
            } else if (effectFlag == 4) {
                // effect4 is built on first use and then kept by this instance; it uses frames
                // 1..5 at 0.08 s, 0.4 s in total.
                if (effect4 == null) {
                    TextureRegion[] textureRegions = new TextureRegion[5];
                    TextureAtlas atlas = Assets.manager.get("image/effect/hit/hit-m4.atlas", TextureAtlas.class);
                    for (int i = 0; i < textureRegions.length; i++) {
                        textureRegions[i] = atlas.findRegion("blood_05", i+1);
                    }
                    effect4 = new Animation<>(0.08f, textureRegions);
                }
                if (!effect4.isAnimationFinished(effectTime)) {
                    if (GameUtils.isHitEffect) {
                        batch.draw(effect4.getKeyFrame(effectTime), getX() + 5, getY() + 5);
                    }
                    damageDraw(batch, parentAlpha);
                } else {
                    complete = true;
                    remove();
                }
            }
        } else if (!movePos.epsilonEquals(damageLabel.getX(), damageLabel.getY(), 1)) {
            float x = damageLabel.getX();
            float y = damageLabel.getY();
            // While paused the label is drawn in place without moving.
            if (!GameUtils.isPause) {
                x += MathUtils.cos(angle) * 1.75f;
                y += MathUtils.sin(angle) * 1.75f;
            }

            damageLabel.setPosition(x, y);
            damageLabel.draw(batch, parentAlpha);
            // t rises from 0 to 1 over the first 0.4 s of effectTime; with pow3, effectTime 0.2
            // gives t 0.5 and scale 1.015, and from 0.4 s on the scale stays 1.03.
            float t = Math.min(1, effectTime / 0.4f);
            float v = Interpolation.pow3.apply(1.0f, 1.03f, t);
            if (v <= 1.03f) {
                damageLabel.setFontScale(v);
            }
        } else {
            complete = true;
            remove();
        }
    }

    /**
     * Draws the label during a splash, but only when damage numbers are enabled; it uses the same
     * 1.75-unit step and growth as the no-effect branch and stops drawing once the label reaches
     * movePos while the splash continues.
     */
    public void damageDraw(Batch batch, float parentAlpha) {
        if (GameUtils.isHitDamage) {
            if (!movePos.epsilonEquals(damageLabel.getX(), damageLabel.getY(), 1)) {
                float x = damageLabel.getX();
                float y = damageLabel.getY();
                if (!GameUtils.isPause) {
                    x += MathUtils.cos(angle) * 1.75f;
                    y += MathUtils.sin(angle) * 1.75f;
                }
                damageLabel.setPosition(x, y);
                damageLabel.draw(batch, parentAlpha);
                float t = Math.min(1, effectTime / 0.4f);
                float v = Interpolation.pow3.apply(1.0f, 1.03f, t);
                if (v <= 1.03f) {
                    damageLabel.setFontScale(v);//逐渐放大
                }
            }
        }
    }
}
