/*
 * Fires a projectile from a monster along a three-point Bezier arc and then plays an impact
 * animation where it lands. init places the sprite at the monster and fills point1, point2 and
 * point3, and it stops early with extinct() when an 'E' launch has no target. draw moves the
 * sprite along the curve, switches isAttack off once point3 is reached, and then deals damage at
 * that moment: to every overlapping hero in 'E' mode, otherwise to the castle bar. The impact
 * frames then play until the animation ends, and the actor removes itself.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MonsterSkill03 extends EffectActor {
    /**
     * Reused as the output of every Bezier evaluation, so no vector is created per frame.
     */
    Vector2 end = new Vector2();
    private char monsterType = 'M';
    private Bezier<Vector2> bezier;

    public MonsterSkill03() {
        // Time per frame; 19 frames at 0.025 give an impact animation of 0.475.
        duration = 0.025f;
        speed = 7f;
        TextureRegion[] texture = new TextureRegion[19];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/monster/monsterSkill03.atlas", TextureAtlas.class);
        for (int i = 0; i < texture.length; i++) {
            texture[i] = textureAtlas.findRegion("Stone_Bullets_Right-animation", i);
            // Bounds come from the first frame, but init later replaces the size with 238x168 or
            // 119x84.
            if (i == 0) setBounds(0, 0, texture[i].getRegionWidth(), texture[i].getRegionHeight());
        }
        effect = new Animation<>(duration, texture);
        bezier = new Bezier<>();
        point1 = new Vector2();
        point2 = new Vector2();
        point3 = new Vector2();
    }

    /**
     * Quadratic control points: start, raised middle and landing point; draw compares the sprite
     * with point3 to detect arrival.
     */
    Vector2 point1, point2, point3;

    public void init(MonsterActor targetEnmey, HeroActor targetActor, Array<HeroActor> heroAry, char playMode) {
        this.targetMonster = targetEnmey;
        this.power = targetEnmey.power;
        heroArray = heroAry;
        this.playMode = playMode;

        complete = false;
        effectTime = 0;

        isAttack = true;

        monsterType = targetEnmey.monsterType;

        float ix;

        if (monsterType == 'B') {
            // Type 'B' hits 60% harder; for example, power 100 becomes 100 + 6000/100 = 160.
            power = targetEnmey.power + (targetEnmey.power * 60 / 100);
            setPosition(targetEnmey.getX() - targetEnmey.getWidth() / 2 + 10, targetEnmey.getY() + targetEnmey.getHeight() / 2 - 20);
            setSize(238, 168);
            SoundManager.getInstance().playSoundPoolPass("launch2");
        } else {
            setPosition(targetEnmey.getX() - targetEnmey.getWidth() / 2 + 10, targetEnmey.getY() + targetEnmey.getHeight() / 2 - 20);
            setSize(119, 84);
        }

        // 大型
        if (monsterType == 'B') {
            Rectangle rect = targetMonster.getMonsterRect();
            ix = rect.getX() - 120;
            point1.set(ix, rect.getY() + rect.getHeight() / 2 - 40);
            // ix + 60 + 127 is ix + 187, so the middle point sits halfway between the start and x
            // 187, lifted 160 above the start.
            point2.set((ix + 60 + 127) / 2, point1.y + 160);
            point3.set(107, rect.getY() + rect.getHeight() / 2 - 40);

            // Returning here means a 'B' shot always follows this fixed landing path, even in 'E'
            // mode and with a null targetActor.
            bezier.set(new Vector2[]{point1, point2, point3});
            return;
        }

        if (playMode == 'E') {
            if (targetActor == null) {
                extinct();
                return;
            }
            // 60x60 hit box, only moved and tested when the shot lands.
            rectEffect.set(getX(), getY(), 60, 60);
            Rectangle targetRect = targetActor.getRectActor();
            ix = targetMonster.getX() - 20;
            // The middle point is halfway between the launch x and the target's left edge, raised
            // 150, so the shot arcs over toward the hero.
            float ex = (targetRect.x + ix) / 2;
            point1.set(ix, targetMonster.getY() + targetMonster.getHeight() / 2 - 20);
            point2.set(ex, point1.y + 150);
            point3.set(targetRect.x - 15, targetRect.getY() + targetRect.getHeight() / 2 - 20);
        } else {
            ix = targetMonster.getX() - 20;
            point1.set(ix, targetMonster.getY() + targetMonster.getHeight() / 2 - 20);
            point2.set((ix + 187) / 2, point1.y + 160);
            // The landing point is at fixed x 172, level with the start height, so this path ends
            // on a straight horizontal run toward that x.
            point3.set(172, targetMonster.getY() + targetMonster.getHeight() / 2 - 20);
        }

        bezier.set(new Vector2[]{point1, point2, point3});
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) {
            return;
        }
        // While in flight only the first frame is shown; the frames play only after impact.
        if (isAttack) {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrames()[0], getX(), getY(), getWidth(), getHeight());
            }
        } else {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrame(effectTime), getX(), getY(), getWidth(), getHeight());
            }
        }
        // Pause stops movement and damage but still lets the sprite above be drawn.
        if (GameUtils.isPause) {
            return;
        }

        if (isAttack) {
            if (playMode == 'E') {
                // The factor scales the curve parameter; with 1.22, t reaches 1 (point3) when
                // effectTime is about 0.82, and 'E' shots get there sooner with 1.45.
                bezier.valueAt(end, effectTime * 1.45f);
            } else {
                if (monsterType == 'B') {
                    bezier.valueAt(end, effectTime * 1.3f);
                } else {
                    bezier.valueAt(end, effectTime * 1.22f);
                }
            }
            setPosition(end.x, end.y);
            // Arrival needs both coordinates at or below point3; past t = 1 the curve keeps going
            // beyond point3, so this test stops it.
            if (getX() <= point3.x && getY() <= point3.y) {
                isAttack = false;
                // Restarting the clock at one frame's delta makes the impact animation start at
                // its first frames.
                effectTime = Gdx.graphics.getDeltaTime();
                if (playMode == 'E') {
                    if (heroArray != null) {
                        rectEffect.setPosition(getX() + 20, getY() + 15);
                        // Damage is dealt to every hero whose rectangle overlaps the box, not only
                        // the first.
                        for (int i = 0; i < heroArray.size; i++) {
                            HeroActor tHero = heroArray.get(i);
                            if (!isHeroHit(tHero)) continue;
                            if (tHero.getRectActor().overlaps(rectEffect)) {
                                tHero.heroHit(power);
                            }
                        }
                    }
                } else {
                    if (monsterType == 'B') {
                        SoundManager.getInstance().playSoundPoolPass("explosion1");
                        ShakeScreen.getInstance().init(8, 270, false);
                    } else {
                        ShakeScreen.getInstance().init(6, 250, true);
                    }
                    if (GameUtils.castleHpBar != null) GameUtils.castleHpBar.hit((int) power);
                }
            }
        } else {
            // The actor stays until the impact animation has played through, then clears itself.
            if (effect.isAnimationFinished(effectTime)) {
                complete = true;
                remove();
            }
        }
    }
}
