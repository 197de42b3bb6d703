/*
 * Magma shot that flies until it touches a monster, then stops and plays an explosion before
 * ending. init sets the damage, the slow time, the hit box size and the heading. draw then moves
 * the shot while isAttack is false, and switches to the explosion once a hit sets it. A normal
 * shot hits one monster through monsterHitEtc. A skill shot uses a larger box, hits every monster
 * it overlaps on the impact frame, and plays its own explosion, loaded the first time one is
 * needed.
 */
package com.zalnerex.dh.game.defence.effect.tower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 熔岩弹，命中后播放爆炸动画
 */

public class MagmaSkillEffect extends EffectActor {

    public Sprite arrow;
    /**
     * The explosion for a normal shot: 15 regions ef_22 with indices 0 to 14 at 0.035 s each,
     * about 0.525 s.
     */
    private Animation<TextureRegion> explosionEffect;
    /**
     * The explosion for a skill shot, built lazily in init and then kept for reuse.
     */
    private Animation<TextureRegion> explosionSkill;
    /**
     * Timer for the explosion, kept apart from effectTime. It starts at the hit and is reset in
     * init.
     */
    private float explosionEffectTime = 0;
    /**
     * Passed on with each hit to monsterHitEtc.
     */
    private float slowTime = 0.5f;

    public MagmaSkillEffect() {
        arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("magma"));
        setOrigin(Align.center);
        setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());

        duration = 0.035f;

        TextureRegion[] frames2 = new TextureRegion[15];
        TextureAtlas atlas2 = Assets.manager.get("image/effect/tower/magmaSkill.atlas", TextureAtlas.class);
        for (int j = 0; j < frames2.length; j++) {
            frames2[j] = atlas2.findRegion("ef_22", j);
        }

        explosionEffect = new Animation<TextureRegion>(duration, frames2);
        rectEffect.setSize(25, 22);
    }

    boolean isSkill = false;

    public void init(float initX, float initY, HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touch, float slowTime, boolean isSkill) {
        super.init(heroActor, monsterArray, touch);
        this.slowTime = slowTime;

        // Damage scales by skill1Data percent for both modes, e.g. 50 with 200 gives 100.
        this.power = this.power * heroActor.skill1Data / 100;
        this.isSkill = isSkill;

        setPosition(initX, initY);

        if (isSkill) {
            // The skill mode uses a 55 by 55 hit box.
            rectEffect.setSize(55, 55);

            if (this.explosionSkill == null) {
                TextureRegion[] frames = new TextureRegion[9];
                TextureAtlas atlas = Assets.manager.get("image/effect/tower/magmaSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion("shotgun_hit", i);
                }
                // Nine frames at 0.065 s, about 0.585 s.
                this.explosionSkill = new Animation<TextureRegion>(0.065f, frames);
            }
        } else {
            // The size is set again because a reused instance may still have the skill box from
            // its last launch.
            rectEffect.setSize(25, 22);
        }

        float initialX = getX() + getOriginX();
        float initialY = getY() + getOriginY();
        pos.set(touch.x - initialX, touch.y - initialY);
        setRotation(pos.angle() - 360);
        // The heading is measured from the actor's lower-left corner.
        float angle = MathUtils.atan2(touch.y - getY(), touch.x - getX());
        this.angle = angle;
        speed = heroActor.speed;
        // Clearing isAttack and the timer lets a reused shot fly again.
        isAttack = false;
        explosionEffectTime = 0;
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        if (complete) {
            return;
        }

        if (!isAttack && !GameUtils.isIdle) {
            // The sprite is drawn 52 px to the right, and its origin is moved 52 px left to match,
            // so it still turns about the actor's origin.
            batch.draw(arrow,
                getX() + 52, getY(),
                getOriginX() - 52, getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation()
            );
        }

        if (GameUtils.isPause) {
            return;
        }

        // Bounds are checked at the current position, before this frame's move.
        checkExtinct(getX(), getY());

        // After a hit, the shot stops moving and stops testing monsters.
        if (null != monsterArray && !isAttack) {
            float x = getX();
            float y = getY();
            float newX = x + MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
            float newY = y + MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

            setPosition(newX, newY);
            if (isSkill) {
                // The box sits 25 px right of the actor in skill mode, and 30 px right and 10 px
                // up for a normal shot.
                rectEffect.setPosition(getX() + 25, getY());
            } else {
                rectEffect.setPosition(getX() + 30, getY() + 10);
            }

            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monster = monsterArray.get(i);
                if (!GameUtils.isAttack(monster)) {
                    continue;
                }

                if (rectEffect.overlaps(monster.getMonsterRect())) {
                    isAttack = true;
                    monsterHitEtc(monster, 'W', slowTime);
                    // Only a normal shot stops at its first target; a skill shot goes on and hits
                    // every monster it overlaps on this frame.
                    if (!isSkill) {
                        break;
                    }
                }
            }
        }

        if (isAttack) {
            // Advanced by frame delta even when isIdle hides the drawing; the pause return above
            // freezes it.
            explosionEffectTime += Gdx.graphics.getDeltaTime();
            if (isSkill) {
                if (!explosionSkill.isAnimationFinished(explosionEffectTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(explosionSkill.getKeyFrame(explosionEffectTime), getX() + 30, getY() - 30);
                    }

                } else {
                    // The shot ends only after its explosion has finished playing.
                    extinct();
                }
            } else {
                if (!explosionEffect.isAnimationFinished(explosionEffectTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(explosionEffect.getKeyFrame(explosionEffectTime), getX() + 10, getY() - 25);
                    }
                } else {
                    extinct();
                }
            }
        }
    }
}
