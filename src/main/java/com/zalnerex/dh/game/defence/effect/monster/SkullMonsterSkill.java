/*
 * Drives the projectiles of several skull monsters, with a different setup for each of two init
 * overloads. The first init aims at the castle: it sets playMode 'D' and picks an offset, a speed
 * and a sprite from the monster's name. draw then slides the shot left to x 187, shows the hit and
 * calls extinct(). The second init aims a rotated arrow at a hero in 'E' mode. draw moves it
 * straight by speed times the frame delta and stops at the first hero it overlaps.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class SkullMonsterSkill extends EffectActor {

    Sprite arrow1 = null, arrow2 = null, arrow3 = null, boom = null;
    /**
     * Chosen from monster.getName() in init; the castle branch of draw matches it again to pick
     * the offset and sprite.
     */
    String monsterId = "";

    public SkullMonsterSkill() {
        arrow1 = new Sprite(Assets.manager.get("image/monster/skulls/skull1/skull1Skill.png", Texture.class));
        arrow2 = new Sprite(Assets.manager.get("image/monster/skulls/skull4/Arrow.png", Texture.class));
        arrow3 = new Sprite(Assets.manager.get("image/monster/skulls/skull11/Spear.png", Texture.class));
    }

    /**
     * Only the five names listed below change the position and speed; any other name keeps the
     * values left from the previous use of the actor.
     */
    public void init(MonsterActor monster, long power) {
        complete = false;
        effectTime = 0;
        this.power = power;
        setRotation(0);
        playMode = 'D';

        monsterId = monster.getName();
        if (monsterId.equals("skull1")) {
            float x = monster.getX() - 20;
            float y = monster.getY();
            setPosition(x, y);
            speed = 15f;
        } else if (monsterId.equals("skull4")) {
            float x = monster.getX() - 50;
            float y = monster.getY() + 54;
            setPosition(x, y);
            speed = 16f;
        } else if (monsterId.equals("skull2")) {
            // The 3-frame animation is built only on the first skull2 launch and reused after
            // that.
            if (effect == null) {
                TextureRegion[] texture = new TextureRegion[3];
                TextureAtlas textureAtlas = Assets.manager.get("image/monster/skulls/skull2/skull2Skill2.atlas", TextureAtlas.class);
                for (int i = 0; i < texture.length; i++) {
                    texture[i] = textureAtlas.findRegion("ef_5", i);
                }
                effect = new Animation<>(0.1f, texture);
            }
            float x = monster.getX() - 125;
            float y = monster.getY() + 40;
            setPosition(x, y);
            speed = 14.5f;
        } else if (monsterId.equals("skull7")) {
            // A new bomb sprite is made for each skull7 launch.
            boom = new Sprite(Assets.manager.get("image/monster/skulls/skull6/Bomb.png", Texture.class));
            float x = monster.getX() + 30;
            float y = monster.getY();
            setPosition(x, y);
            speed = 15f;
        } else if (monsterId.equals("skull11")) {
            float x = monster.getX() - 90;
            float y = monster.getY() + 70;
            setPosition(x, y);
            speed = 15f;
        }
    }

    public void init(MonsterActor monster, HeroActor targetActor, Array<HeroActor> heroAry, char playMode, long power) {
        this.heroArray = heroAry;
        this.playMode = playMode;
        complete = false;
        effectTime = 0;
        this.power = power;
        isAttack = false;
        setRotation(0);

        monsterId = monster.getName();
        speed = 1250;
        float x = monster.getX() - 50;
        float y = monster.getY() + 54;
        setPosition(x, y);
        // An 84x12 box with its origin at the right edge, at (84, 6), so the arrow turns around
        // its tip end.
        setSize(84, 12);
        setOrigin(Align.right);
        if (targetActor == null) {
            extinct();
            return;
        }
        rectEffect.set(getX(), getY(), 50, 50);
        Rectangle targetRect = targetActor.getRectActor();
        // With the right-edge origin, ox is getX() + 84, so pos points from that end to 40 left of
        // the target's corner.
        float ox = getX() + getOriginX();
        float oy = getY() + getOriginY();
        pos.set((targetRect.x - 40) - ox, (targetRect.y) - oy);
        // pos.angle() is in degrees; for a target straight to the left it is 180, which gives
        // rotation 0 and leaves the sprite unrotated.
        setRotation(pos.angle() - 180);
        // The movement angle is in radians and is measured from the corner rather than the origin,
        // so it can differ slightly from the drawn rotation.
        angle = MathUtils.atan2(targetRect.y - getY(), targetRect.x - 40 - getX());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) return;

        if (playMode == 'E') {
            // 'E' mode always draws the arrow2 texture, rotated about the origin, whatever the
            // monster's name.
            batch.draw(arrow2, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            if (GameUtils.isPause) {
                return;
            }
            float oldX = getX();
            float oldY = getY();
            float tickTarget = Gdx.graphics.getDeltaTime();
            float displacement = speed * tickTarget;
            float directionX = oldX + MathUtils.cos(angle) * displacement;
            float directionY = oldY + MathUtils.sin(angle) * displacement;
            setPosition(directionX, directionY);
            // The 50x50 hit box trails the sprite corner by 5 on the y axis.
            rectEffect.setPosition(directionX, directionY - 5);
            checkExtinct(directionX, directionY);

            if (heroArray == null) {
                return;
            }
            for (int i = 0; i < heroArray.size; i++) {
                HeroActor tHero = heroArray.get(i);
                if (!isHeroHit(tHero)) {
                    continue;
                }
                if (tHero.getRectActor().overlaps(rectEffect)) {
                    tHero.heroHit(power);
                    // Only the first overlapping hero is hit before the arrow ends.
                    extinct();
                    return;
                }
            }
        } else {
            if (!GameUtils.isPause) {
                // Moves left by getSkillMove(speed) until x drops below the fixed castle line at
                // 187; pause stops the movement but the sprite is still drawn.
                if (getX() >= 187) {
                    setX(getX() - GameUtils.getSkillMove(speed));
                } else {
                    ShakeScreen.getInstance().init(6, 250, true);
                    if (monsterId.equals("skull1")) {
                        // skull1 hits 30 above its y and the other skulls 5 below it, matching the
                        // different launch heights set in init.
                        GameUtils.hitEffect(187 - 5, getY() + 30, (int) power);
                    } else {
                        GameUtils.hitEffect(187 - 5, getY() - 5, (int) power);
                    }
                    extinct();
                }
            }
            // The sprite is still drawn in the frame where the shot reaches the castle, after
            // extinct() has been called.
            if (monsterId.equals("skull1")) {
                batch.draw(arrow1, getX(), getY());
            } else if (monsterId.equals("skull4")) {
                batch.draw(arrow2, getX(), getY());
            } else if (monsterId.equals("skull2")) {
                batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
            } else if (monsterId.equals("skull7")) {
                batch.draw(boom, getX(), getY());
            } else if (monsterId.equals("skull11")) {
                batch.draw(arrow3, getX(), getY());
            }
        }
    }
}
