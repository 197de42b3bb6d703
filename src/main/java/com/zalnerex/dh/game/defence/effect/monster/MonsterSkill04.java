/*
 * Sends a monster's looping projectile in one of two ways, chosen by playMode. In 'E' mode, init
 * aims it at a hero: it computes an angle with atan2, and draw then moves the sprite in a straight
 * line by speed times the frame delta, hits the first overlapping hero and ends. In other modes,
 * act slides it left until it passes GameUtils.castleLastX, then shakes the screen, shows a hit
 * effect for power and removes itself.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MonsterSkill04 extends EffectActor {

    public MonsterSkill04() {
        TextureAtlas.AtlasRegion texture = Assets.manager.get("image/effect/other/other.atlas", TextureAtlas.class).findRegion("monsterSkill05");
        // The region is cut into a 4x4 grid; the loops below read it row by row into 16 frames,
        // each lasting 0.05.
        TextureRegion[][] tempAry = texture.split(texture.getRegionWidth() / 4, texture.getRegionHeight() / 4);
        TextureRegion[] texture1 = new TextureRegion[4 * 4];
        int index = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                texture1[index] = tempAry[i][j];
                index++;
            }
        }
        effect = new Animation<>(0.05f, texture1);
        setSize(128, 128);
    }

    public void init(MonsterActor targetEnmey, HeroActor targetActor, Array<HeroActor> heroAry, char playMode) {
        heroArray = heroAry;
        this.playMode = playMode;
        complete = false;
        effectTime = 0;
        power = targetEnmey.power;
        float x = targetEnmey.getX() - targetEnmey.getWidth() / 2;
        float y = targetEnmey.getY() + targetEnmey.getHeight() / 2 - 60;
        // Speed 14 feeds getSkillMove for the castle path; 'E' mode replaces it below with 1200
        // units per second.
        speed = 14f;
        // The position has to be set before the 'E' branch, because the aim below reads getX and
        // getY.
        setPosition(x, y);
        if (playMode == 'E') {
            if (targetActor == null) {
                extinct();
                return;
            }
            speed = 1200;
            rectEffect.set(getX(), getY(), 50, 50);
            Rectangle targetRect = targetActor.getRectActor();
            float ox = getX() + getOriginX();
            float oy = getY() + getOriginY();
            pos.set((targetRect.x - 40) - ox, (targetRect.y - 10) - oy);
            // The aim point is 40 left and 10 below the target rectangle's corner; atan2 returns
            // radians, which draw passes to cos and sin.
            angle = MathUtils.atan2(targetRect.y - 10 - getY(), targetRect.x - 40 - getX());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (playMode != 'E') {
            if (GameUtils.isPause) {
                return;
            }
            int castleX = GameUtils.castleLastX;
            // While the shot is at or right of the castle edge it keeps moving; once it crosses,
            // the impact fires a single time, since the actor is removed.
            if (getX() >= castleX) {
                setX(getX() - GameUtils.getSkillMove(speed));
            } else {
                ShakeScreen.getInstance().init(6, 250, true);
                GameUtils.hitEffect(castleX - 5, getY() + getHeight() / 2, (int) power);
                complete = true;
                remove();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) {
            return;
        }
        if (!GameUtils.isIdle) {
            // looping = true repeats the 16 frames for as long as the shot flies.
            batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
        }
        // In 'E' mode the shot moves inside draw, so it advances once per rendered frame rather
        // than per act.
        if (playMode == 'E') {
            if (GameUtils.isPause) {
                return;
            }
            float oldX = getX();
            float oldY = getY();
            float tickTarget = Gdx.graphics.getDeltaTime();
            // For example, at a delta of 1/60 the shot moves 1200/60 = 20 units.
            float displacement = speed * tickTarget;
            float directionX = oldX + MathUtils.cos(angle) * displacement;
            float directionY = oldY + MathUtils.sin(angle) * displacement;
            setPosition(directionX, directionY);
            // The 50x50 box is offset 40 right and 35 up from the sprite corner.
            rectEffect.setPosition(directionX + 40, directionY + 35);
            // Runs before the hero check, so a shot ended here can still test overlaps in this
            // frame.
            checkExtinct(directionX, directionY);
            if (heroArray == null) return;
            for (int i = 0; i < heroArray.size; i++) {
                HeroActor tHero = heroArray.get(i);
                if (!isHeroHit(tHero)) continue;
                if (tHero.getRectActor().overlaps(rectEffect)) {
                    tHero.heroHit(power);
                    // The shot stops at the first hero it overlaps, so it damages at most one
                    // hero.
                    extinct();
                    return;
                }
            }
        }
    }
}
