/*
 * Monster projectile with two modes: it flies straight left toward the castle line, or in aimed
 * mode 'E' it flies toward a chosen hero and damages the first hero it overlaps. The constructor
 * loads the sprite and animations. One of the two init overloads then configures the actor from
 * the firing monster's name, and that name also selects the drawing branch in draw. In straight
 * mode, act moves the actor left; once it is below x 187 it shakes the screen, spawns a hit effect
 * and removes itself. In aimed mode, draw does the moving, the extinction check and the hero
 * collision using the frame delta.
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

public class CommonMonsterSkill extends EffectActor {

    /**
     * Looping three-frame animation used as B02's projectile and as heavy4's special-attack
     * overlay.
     */
    public Animation<TextureRegion> effect04;
    /**
     * Single sprite reused for every arrow-like projectile; init swaps its region.
     */
    Sprite arrow1 = null;
    /**
     * Name of the weapon region currently set on arrow1. init compares it so setRegion runs only
     * when the monster type changes. It starts as "B03" to match the weapon02 region loaded in the
     * constructor.
     */
    String arrowImgName = "";
    /**
     * Name of the firing monster. init sets it and draw branches on it, so a name with no branch
     * draws nothing.
     */
    String monsterId = "";
    /**
     * Spin angle in degrees for orcs3, raised by 15 on every unpaused draw.
     */
    float rotation = 0;
    public Animation<TextureRegion> effectB08;
    public Animation<TextureRegion> effectB05;

    public CommonMonsterSkill() {
        TextureRegion[] frames;
        int i;
        if (effect04 == null) {
            frames = new TextureRegion[3];
            TextureAtlas splash = Assets.manager.get("image/effect/monster/monsterSkill01.atlas", TextureAtlas.class);
            for (i = 0; i < frames.length; i++) {
                frames[i] = splash.findRegion("ef_15", i);
            }
            effect04 = new Animation<>(0.085f, frames);
        }
        if (arrow1 == null) {
            arrow1 = new Sprite(GameUtils.getAtlas("weapon").findRegion("weapon02"));
            arrowImgName = "B03";
        }
        if (effect == null) {
            frames = new TextureRegion[11];
            TextureAtlas splash = Assets.manager.get("image/effect/monster/monsterSkill04.atlas", TextureAtlas.class);
            for (i = 0; i < frames.length; i++) {
                frames[i] = splash.findRegion("Dark_Bullets-animation", i);
            }
            effect = new Animation<>(0.06f, frames);
        }
        if (effectB08 == null) {
            TextureRegion[] animationFrames = new TextureRegion[16];
            Texture sheet = Assets.manager.get("image/effect/monster/monsterSkillB08.png", Texture.class);
            // The sheet is cut into a 4 × 4 grid (a 512 × 512 texture gives 128 × 128 cells) and
            // copied row by row, so frame index = row × 4 + column.
            TextureRegion[][] tmp = TextureRegion.split(sheet, sheet.getWidth() / 4, sheet.getHeight() / 4);
            int index = 0;
            for (i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    animationFrames[index++] = tmp[i][j];
                }
            }
            // 16 frames at 0.045 s make a 0.72 s loop.
            effectB08 = new Animation<>(0.045f, animationFrames);
        }
        if (effectB05 == null) {
            TextureRegion[] animationFrames = new TextureRegion[8];
            TextureAtlas splashB = Assets.manager.get("image/effect/monster/monsterSkill07.atlas", TextureAtlas.class);
            for (i = 0; i < animationFrames.length; ++i) {
                // Region indices start at 1 here.
                animationFrames[i] = splashB.findRegion("wizardProjectile1", i + 1);
            }
            effectB05 = new Animation<>(0.02f, animationFrames);
        }
        // Origin at the right edge and half height, computed from the actor's current size.
        setOrigin(Align.right);
    }

    /**
     * Straight-flight setup for a special attack, with power supplied by the caller. Only a heavy4
     * monster gets a start position and speed; every other name leaves the actor at (0, 0).
     */
    public void init(MonsterActor monster, int power, boolean specialAttack) {
        heroArray = null;
        // Any playMode other than 'E' makes act do the moving and keeps draw from steering or
        // testing heroes.
        playMode = '\0';
        complete = false;
        effectTime = 0;
        this.power = power;
        // For heavy4, isAttack makes draw add the stretched effect04 overlay beneath the arrow.
        isAttack = specialAttack;
        setRotation(0);
        float x = 0;
        float y = 0;
        monsterId = monster.getName();
        if (monsterId.equals("heavy4")) {
            rotation = 0;
            x = monster.getMonsterRect().getX() - 180;
            // Starts 180 px left of the monster rectangle and 5 px above its bottom, moving at 930
            // px per second.
            y = monster.getMonsterRect().y + 5;
            speed = 930;
            if (!arrowImgName.equals("heavy4")) {
                arrowImgName = "heavy4";
                arrow1.setRegion(GameUtils.getAtlas("weapon").findRegion("heavy4"));
            }
        }
        setPosition(x, y);
    }


    /**
     * General setup: sets the start point, speed, size and rotation flag per monster name, then
     * aims at the hero when arc is 'E'. Power comes from the monster, and any other arc gives
     * straight flight left.
     */
    public void init(MonsterActor monster, HeroActor hero, Array<HeroActor> heroArray, char arc) {
        this.heroArray = heroArray;
        playMode = arc;
        float x = 0;
        float y = 0;
        boolean rotate = false;
        complete = false;
        effectTime = 0;
        power = monster.power;
        isAttack = false;
        setRotation(0);

        monsterId = monster.getName();
        if (monsterId.equals("B02")) {
            x = monster.getX() - monster.getWidth() / 2;
            y = monster.getY() + monster.getHeight() / 2 - 45;
            speed = 880;
            setSize(120, 75);
            // rotate marks projectiles whose sprite is turned toward the hero in aimed mode.
            rotate = true;
        } else if (monsterId.equals("B03")) {
            x = monster.getX() - monster.getWidth() / 2 + 20;
            y = monster.getY() + monster.getHeight() / 2 - 20;
            speed = 930;
            if (!arrowImgName.equals("B03")) {
                arrowImgName = "B03";
                arrow1.setRegion(GameUtils.getAtlas("weapon").findRegion("weapon02"));
            }
            setSize(60, 10);
            rotate = true;
        } else if (monsterId.equals("B04")) {
            x = monster.getX() - monster.getWidth() / 2 + 25;
            y = monster.getY() + monster.getHeight() / 2 - 35;
            speed = 880;
            setSize(70, 67);
        } else if (monsterId.equals("B05")) {
            x = monster.getX() - monster.getWidth() / 2 + 54;
            y = monster.getY() + monster.getHeight() / 2 - 15;
            speed = 930;
            setSize(53, 37);
            rotate = true;
        } else if (monsterId.equals("B08")) {
            x = monster.getX() - monster.getWidth() / 2 + 25;
            y = monster.getY() + monster.getHeight() / 2 - 45;
            speed = 930;
            setSize(80, 66.5f);
        } else if (monsterId.equals("orcs2")) {
            x = monster.getMonsterRect().getX() - 40;
            y = monster.getY() + monster.getHeight() / 2 - 70;
            speed = 992;
            if (!arrowImgName.equals("orcs2")) {
                arrowImgName = "orcs2";
                arrow1.setRegion(GameUtils.getAtlas("weapon").findRegion("orcs2"));
            }
        } else if (monsterId.equals("orcs3")) {
            rotation = 0;
            x = monster.getMonsterRect().getX() - 40;
            y = monster.getY() + monster.getHeight() / 2 - 40;
            speed = 930;
            if (!arrowImgName.equals("orcs3")) {
                arrowImgName = "orcs3";
                arrow1.setRegion(GameUtils.getAtlas("weapon").findRegion("orcs3"));
            }
        } else if (monsterId.equals("orcs5")) {
            rotation = 0;
            x = monster.getMonsterRect().getX() - 40;
            y = monster.getY() + monster.getHeight() / 2 - 60;
            speed = 930;
            if (!arrowImgName.equals("orcs5")) {
                arrowImgName = "orcs5";
                arrow1.setRegion(GameUtils.getAtlas("weapon").findRegion("orcs5"));
            }
        } else if (monsterId.equals("heavy4")) {
            rotation = 0;
            x = monster.getMonsterRect().getX() - 180;
            y = monster.getMonsterRect().y + 5;
            speed = 930;
            if (!arrowImgName.equals("heavy4")) {
                arrowImgName = "heavy4";
                arrow1.setRegion(GameUtils.getAtlas("weapon").findRegion("heavy4"));
            }
        } else if (monsterId.equals("arrowTowerMonster")) {
            speed = 992;
            if (!arrowImgName.equals("arrowTowerMonster")) {
                arrowImgName = "arrowTowerMonster";
                arrow1.setRegion(GameUtils.getAtlas("weapon").findRegion("arrowMonster"));
            }
            setSize(73, 16);
            // Arrow-tower shots start from a fixed screen point rather than from the monster.
            x = 860;
            y = 530;
            rotate = true;
        }
        setPosition(x, y);
        // Set again after setSize so the origin matches this projectile's size; for example, 73 ×
        // 16 gives origin (73, 8).
        setOrigin(Align.right);
        if (playMode == 'E') {
            if (hero == null) {
                // With no hero to aim at, the aimed shot ends at once.
                extinct();
                return;
            }
            // Aimed shots are 300 px per second faster, so a B03 shot flies at 1230.
            speed = speed + 300;
            // 50 × 50 hitbox that draw tests against hero rectangles.
            rectEffect.set(getX(), getY(), 50, 50);
            Rectangle targetRect = hero.getRectActor();
            float targetX = getX() + getOriginX();
            float targetY = getY() + getOriginY();
            // Direction from the rotation origin to a point 40 px left of the hero rectangle's
            // corner, used only for the sprite's rotation.
            pos.set(targetRect.x - 40 - targetX, targetRect.y - targetY);
            if (rotate)
                setRotation(pos.angle() - 180);
            // The travel heading, in radians, is measured from the actor's lower-left corner
            // rather than the origin, toward the same point 40 px left of the hero.
            angle = MathUtils.atan2(targetRect.y - getY(), targetRect.x - 40 - getX());
        } else {
            // In straight flight the hitbox is parked at (0, 0), since hero collisions are tested
            // only in aimed mode.
            rectEffect.setPosition(0, 0);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Applies to straight flight only; aimed shots move in draw.
        if (playMode != 'E') {
            if (GameUtils.isPause) {
                return;
            }
            if (getX() >= 187) {
                // Moves left by speed × delta px; for example, 930 × 1/60 s = 15.5 px per frame.
                setX(getX() - speed * delta);
            } else {
                // Once past x 187 the shot lands: the screen shakes, a hit effect carrying the
                // shot's power appears at x 182 at the shot's vertical centre, and the actor is
                // detached.
                ShakeScreen.getInstance().init(6, 250, true);
                GameUtils.hitEffect(182, getY() + getHeight() / 2, (int) power);
                complete = true;
                remove();
            }
        }
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        super.draw(spriteBatch, parentAlpha);
        if (!complete) {
            if (monsterId.equals("B02")) {
                // isIdle only skips drawing; in aimed mode the shot still moves and can hit.
                if (!GameUtils.isIdle) {
                    spriteBatch.draw(effect04.getKeyFrame(effectTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                }
            } else if (monsterId.equals("B03")) {
                if (playMode == 'E') {
                    spriteBatch.draw(arrow1, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                } else {
                    if (!GameUtils.isIdle) {
                        spriteBatch.draw(arrow1, getX(), getY());
                    }
                }
            } else if (monsterId.equals("B04")) {
                if (!GameUtils.isIdle) {
                    spriteBatch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
                }
            } else if (monsterId.equals("B05")) {
                if (playMode == 'E') {
                    spriteBatch.draw(effectB05.getKeyFrame(effectTime, true), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                } else {
                    if (!GameUtils.isIdle) {
                        spriteBatch.draw(effectB05.getKeyFrame(effectTime, true), getX(), getY());
                    }
                }
            } else if (monsterId.equals("B08")) {
                if (!GameUtils.isIdle) {
                    spriteBatch.draw(effectB08.getKeyFrame(effectTime, true), getX(), getY());
                }
            } else if (monsterId.equals("orcs2")) {
                if (!GameUtils.isIdle) {
                    spriteBatch.draw(arrow1, getX(), getY());
                }
            } else if (monsterId.equals("orcs3")) {
                if (!GameUtils.isPause) {
                    // The spin angle is copied to the actor and then advanced, so each unpaused
                    // draw turns it 15 degrees. It is drawn at a fixed 80 × 40 size around (50,
                    // 10).
                    arrow1.setRotation(rotation);
                    setRotation(arrow1.getRotation());
                    rotation += 15;
                }
                if (!GameUtils.isIdle) {
                    spriteBatch.draw(arrow1, getX(), getY(), 50, 10, 80, 40, 1, 1, getRotation());
                }
            } else if (monsterId.equals("orcs5")) {
                // orcs5 is drawn without the isIdle check.
                spriteBatch.draw(arrow1, getX(), getY());
            } else if (monsterId.equalsIgnoreCase("heavy4")) {
                if (isAttack) {
                    if (!GameUtils.isIdle) {
                        // Drawn before the arrow, so the overlay sits beneath it. It is stretched
                        // to 350 × 90 and shifted 36 px left and 17.5 px down.
                        spriteBatch.draw(effect04.getKeyFrame(effectTime, true), getX() - 36, getY() - 17.5f, 350, 90);
                    }
                }
                if (!GameUtils.isIdle) {
                    spriteBatch.draw(arrow1, getX(), getY());
                }
            } else if (monsterId.equals("arrowTowerMonster")) {
                if (!GameUtils.isIdle) {
                    spriteBatch.draw(arrow1, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                }
            }

            // Aimed flight is advanced here, once per draw call, using the graphics frame delta.
            if (playMode == 'E') {
                if (GameUtils.isPause) {
                    return;
                }
                float x = getX();
                float y = getY();
                float delta = Gdx.graphics.getDeltaTime();
                // Steps along the fixed heading; for example, a heading of 180 degrees at 1230 px
                // per second with delta 1/60 moves the shot 20.5 px left.
                x += MathUtils.cos(angle) * (speed * delta);
                y += MathUtils.sin(angle) * (speed * delta);

                setPosition(x, y);
                // The hitbox follows the shot, 5 px below the new position.
                rectEffect.setPosition(x, y - 5);

                // checkExtinct receives the new position before heroes are tested.
                checkExtinct(x, y);
                if (heroArray == null) {
                    return;
                }
                // Only the first hero that can be hit and overlaps the hitbox takes damage. The
                // shot then ends, so one shot hits at most one hero.
                for (int i = 0; i < heroArray.size; i++) {
                    HeroActor targetActor = heroArray.get(i);
                    if (isHeroHit(targetActor) && targetActor.getRectActor().overlaps(rectEffect)) {
                        targetActor.heroHit(power);
                        extinct();
                        return;
                    }
                }
            }
        }
    }

}
