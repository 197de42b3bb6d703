/*
 * Fires a hero projectile toward a touch point in one of two modes chosen at init. In skill mode a
 * large looping fire effect travels in a straight line and hits each monster it passes through
 * once. Otherwise a spinning potion flies until it touches a monster, hits it, then explodes in
 * place, deals 70 percent splash damage with a slow to the overlapping monsters once, and is
 * removed when the explosion animation ends. draw moves the projectile each unpaused frame and
 * passes the new position to checkExtinct.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BuffMageSkill extends EffectActor {

    /**
     * Monsters already hit in skill mode; init clears it so a reused instance can hit them again.
     */
    Array<MonsterActor> monsters = new Array<MonsterActor>();

    /**
     * Splash area of the potion, 80 by 80, placed where the potion first touches a monster.
     */
    public Rectangle rectExplosion = new Rectangle();
    private boolean isSkill = false;
    private Sprite arrow;
    /**
     * Spin of the potion in degrees, lowered by 10 each unpaused frame.
     */
    float rotation = 0;
    private Animation<TextureRegion> explosionEffect;


    public BuffMageSkill() {
        arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("buffMagePotion"));
        setOrigin(Align.center);
        duration = 0.1f;

        // Cuts the sheet into a 4 by 4 grid and reads it row by row, giving 16 frames at 0.06 s.
        TextureRegion[] regions = new TextureRegion[16];
        int index = 0;
        Texture fire = Assets.manager.get("image/effect/buffMageSkill.png", Texture.class);
        TextureRegion[][] grid = TextureRegion.split(fire, fire.getWidth() / 4, fire.getHeight() / 4);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                regions[index++] = grid[i][j];
            }
        }
        duration = 0.06f;
        effect = new Animation<TextureRegion>(duration, regions);
        rectExplosion.setSize(80, 80);

        // Explode
        duration = 0.06f;
        TextureAtlas atlas = Assets.manager.get("image/effect/buffMageExplosion.atlas", TextureAtlas.class);
        TextureRegion[] regions1 = new TextureRegion[8];
        for (int i = 0; i < regions1.length; i++) {
            regions1[i] = atlas.findRegion("appear" + (i + 1));
        }
        // Eight frames at 0.06 s, so the potion is removed about 0.48 s after it explodes.
        explosionEffect = new Animation<TextureRegion>(duration, regions1);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touchVector, boolean isSkill) {
        super.init(heroActor, monsterArray, touchVector);
        this.isSkill = isSkill;
        isAttack = false;
        // In potion mode, isReadyAttack false means the splash has not yet been dealt, and
        // isAttack false means the potion is still flying.
        isReadyAttack = false;
        if (this.isSkill) { // skill

            monsters.clear();
            // The skill projectile is slightly slower than the hero's normal shot, and its power
            // is scaled by the skill1Data percent.
            this.speed = heroActor.speed - 1.2f;
            setSize(180, 150);
            this.power = power * heroActor.skill1Data / 100;

            setPosition(heroActor.getX() + heroActor.getWidth() / 2f - 20, heroActor.getY() - 55);
            float x = getX() + getOriginX();
            float y = getY() + getOriginY();
            pos.set(touchVector.x - x, touchVector.y - y);
            // pos.angle() is in degrees from 0 to 360, so subtracting 360 gives the same heading
            // as a negative rotation.
            setRotation(pos.angle() - 360);
            // Heading in radians from the left edge and vertical middle of the actor to the touch
            // point; draw advances along it.
            this.angle = MathUtils.atan2(touchVector.y - (getY() + getHeight() / 2f), touchVector.x - getX());

            // In skill mode the hit box sits 50 right of and 40 above the actor each frame.
            rectEffect.set(getX(), getY(), 80, 80);

            SoundManager.getInstance().playSoundPoolPass("launch10");

        } else {
            this.speed = heroActor.speed;
            setSize(28, 56);
            setOrigin(Align.center);
            // The potion starts 10 right of the hero's centre, at the hero's y, and unrotated.
            setPosition(heroActor.getX() + heroActor.getWidth() / 2f + 10, heroActor.getY());
            rectEffect.set(getX(), getY(), 40, 40);
            float x = getX() + getOriginX();
            float y = getY() + getOriginY();
            pos.set(touchVector.x - x, touchVector.y - y);
            pos.angle();
            this.angle = MathUtils.atan2(touchVector.y - (getY() + getHeight() / 2f), touchVector.x - getX());

            setRotation(0);
            rotation = 0;
            SoundManager.getInstance().playSoundPoolPass("launch1");
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (isSkill) {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
            }
            if (GameUtils.isPause) {
                return;
            }
            float x = getX();
            float y = getY();
            // Each unpaused frame moves the same distance, getSkillMove(speed), along the fixed
            // heading.
            x += MathUtils.cos(this.angle) * GameUtils.getSkillMove(speed);
            y += MathUtils.sin(this.angle) * GameUtils.getSkillMove(speed);

            setPosition(x, y);
            rectEffect.setPosition(x + 50, y + 40);
            checkExtinct(x, y);
            if (monsterArray != null) {   // skill
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monster = monsterArray.get(i);
                    // The effect keeps going after a hit, so several monsters along its path can
                    // each be hit once.
                    if (GameUtils.isAttack(monster) && rectEffect.overlaps(monster.getMonsterRect()) && !monsters.contains(monster, true)) {
                        monsters.add(monster);   // avoid dup. hits
                        monsterHit(monster);
                    }
                }
            }
        } else {
            if (!isAttack) {
                if (!GameUtils.isIdle) {
                    batch.draw(arrow, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                }
                if (GameUtils.isPause) {
                    return;
                }
                arrow.setRotation(rotation);
                setRotation(arrow.getRotation());
                // The potion spins clockwise 10 degrees per unpaused frame; the actor's rotation,
                // used when drawing, follows the sprite's.
                rotation -= 10;

                float x = getX();
                float y = getY();
                x += MathUtils.cos(this.angle) * GameUtils.getSkillMove(speed);
                y += MathUtils.sin(this.angle) * GameUtils.getSkillMove(speed);

                setPosition(x, y);
                rectEffect.setPosition(x, y);
                checkExtinct(x, y);

                // The first attackable monster that overlaps ends the flight: it takes a direct
                // hit and the explosion area is placed there.
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monster = monsterArray.get(i);
                    if (GameUtils.isAttack(monster)) {
                        if (monster.getMonsterRect().overlaps(rectEffect)) {
                            monsterHit(monster);
                            // The struck monster can also take the splash if it overlaps this
                            // area.
                            rectExplosion.setPosition(getX() + 25, getY() - 10);
                            isAttack = true;
                            effectTime = 0;
                            return;
                        }

                    }
                }

            } else {

                if (!GameUtils.isIdle) {
                    batch.draw(explosionEffect.getKeyFrame(effectTime), getX() - 5, getY() - 35, 140, 141);
                }
                if (GameUtils.isPause) {
                    return;
                }
                // The splash is dealt once, on the first unpaused frame of the explosion.
                if (!isReadyAttack) {
                    isReadyAttack = true;

// Slow down effect & damage 70%
                    for (int i = 0; i < monsterArray.size; i++) {
                        MonsterActor monster = monsterArray.get(i);
                        // Monsters flagged isDungeon take no splash.
                        if (GameUtils.isAttack(monster) && monster.getMonsterRect().overlaps(rectExplosion) && !monster.isDungeon) {
                            // For example, power 1000 gives 700; bossPowerPer 20 adds 140 on a
                            // boss for 840, and a critical then adds criticalPower percent of
                            // that.
                            long explosion = power * 70 / 100;

                            if (monster.monsterType == 'B' && bossPowerPer > 0) {
                                long bossAttack = (explosion * bossPowerPer / 100);
                                explosion += bossAttack;
                            }

                            boolean critical = GameUtils.getPercentageFloat(this.critical / 10f);
                            if (critical) {
                                long criticalAttack = explosion * criticalPower / 100;
                                explosion += criticalAttack;
                            }
                            // 0.6 is passed as the slow factor along with the damage and the
                            // critical flag.
                            monster.slowHit(heroActor.getName(), explosion, critical, 0.6f);

                        }
                    }
                }

                if (explosionEffect.isAnimationFinished(effectTime)) {
                    extinct();
                }
            }

        }

    }


}
