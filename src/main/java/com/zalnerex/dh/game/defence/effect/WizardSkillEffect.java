/*
 * A falling area skill: the projectile starts above the screen at the target x, drops straight
 * down, and on reaching a trigger height explodes over a circular area. Callers run init once to
 * scale power and set speed and range, then skillLaunch for each cast to place it, build the
 * circle and snapshot the monster list. draw handles both phases. While falling it loops the first
 * animation. After the trigger it plays a sound and a screen shake, runs one damage pass over the
 * snapshot and plays the 16-frame explosion before calling extinct.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WizardSkillEffect extends EffectActor {
    /**
     * Blast area, rebuilt on every skillLaunch; its centre y also sets the trigger height in draw.
     */
    private Circle circleRange = new Circle();

    public float explosionEffectTime = 0.0f;//爆炸动画计时
    public Animation<TextureRegion> explosionEffect;

    /**
     * Combo count passed to monsterComboHit for stunned monsters; each skillLaunch overwrites it.
     */
    int skill2Data2 = 40;//连击
    /**
     * Monsters present at launch; the damage pass empties it, so later arrivals are never hit.
     */
    Array monsters = new Array();

    public WizardSkillEffect() {
        super();
        // duration is reused as the frame time for each animation in turn, and 0.035 is the value
        // left in it afterwards.
        duration = 0.045f;
        TextureRegion[] textureRegions = new TextureRegion[8];
        TextureAtlas atlas = Assets.manager.get("image/effect/wizard_skill.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = atlas.findRegion("ef_20", i);
            if (i == 0) {
                setBounds(0, 0, textureRegions[i].getRegionWidth(), textureRegions[i].getRegionHeight());
            }
        }
        effect = new Animation<>(duration, textureRegions);

        duration = 0.035f;
        textureRegions = new TextureRegion[16];
        atlas = Assets.manager.get("image/effect/wizard_explosion.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = atlas.findRegion("ef_22", i);
        }
        explosionEffect = new Animation<>(duration, textureRegions);
        setOrigin(Align.center);
    }

    public void init(HeroActor actor, Array<MonsterActor> monsterList) {
        super.init(actor, monsterList, null);

        // Scales power by a percentage, for example 200 * 150 / 100 = 300.
        power = power * actor.skill2Data / 100;//技能加成
        speed = 15.5f;
        // Range 240 gives a blast radius of 120.
        attackRange = 240;
    }

    public void skillLaunch(float x, float y, int row, int skill2Data2) {
        effectTime = 0.0f;
        explosionEffectTime = 0.0f;
        this.skill2Data2 = skill2Data2;
        // Row 1 starts at the top of the screen; other rows start 700 higher, so their fall is
        // longer and the impact comes later.
        if (row == 1) {
            setPosition(x, Assets.HEIGHT);
        } else {
            setPosition(x, Assets.HEIGHT + 700);
        }

        // Centre (x+120, y+120) with radius 120, so (x, y) is the lower-left corner of the
        // circle's bounding square.
        circleRange.set(attackRange / 2 + x, attackRange / 2 + y, attackRange / 2);

        monsters.clear();
        // Reads the list stored by init, so init must run before the first launch.
        Array<MonsterActor> monsterArray = this.monsterArray;
        for (int i = 0; i < monsterArray.size; i++) {
            monsters.add(monsterArray.get(i));
        }

        // Rearms the one-shot damage pass and drawing for this cast.
        isAttack = false;
        complete = false;

        pos.set(x + 20, y + 28);
        // The start is above the target, so sin(angle) is negative and draw moves the effect down;
        // only the y component is used, so x stays fixed.
        angle = MathUtils.atan2(pos.y - getY(), pos.x - getX());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (complete) return;//完成效果后跳过绘画

        // Trigger height is 80 below the circle centre; with centre y+120 the explosion starts
        // once the effect reaches y+40.
        if (getY() <= circleRange.y - 80) {
            // isAttack stays true until the next launch, so sound, shake and damage happen once
            // per cast.
            if (!isAttack) {
                isAttack = true;
                SoundManager.getInstance().playSoundPoolPass("explosion3");
                ShakeScreen.getInstance().init(9.0f, 350, false);
                int i = monsters.size;
                // Walks backwards so removeIndex(i) never shifts an entry that has not been
                // visited; every entry is removed whether hit or not.
                while (--i >= 0) {
                    MonsterActor monsterActor = (MonsterActor) monsters.get(i);
                    if (GameUtils.isAttack(monsterActor)) {
                        if (Intersector.overlaps(circleRange, monsterActor.getMonsterRect())) {
                            if (monsterActor.sternTime > 0) {//硬直
                                monsterComboHit(monsterActor, skill2Data2);
                            } else {
                                monsterHit(monsterActor);
                            }
                        }
                    }
                    monsters.removeIndex(i);
                }
            }

            if (!GameUtils.isPause) {
                // The explosion clock is advanced here from the frame delta and stops while
                // paused.
                explosionEffectTime += Gdx.graphics.getDeltaTime();
            }
            // 16 frames at 0.035 s give a 0.56 s explosion, after which the effect is
            // extinguished.
            if (!explosionEffect.isAnimationFinished(explosionEffectTime)) {
                if (!GameUtils.isIdle) {
                    batch.draw(explosionEffect.getKeyFrame(explosionEffectTime), getX(), getY()-10);
                }
            } else {
                extinct();
            }
        } else {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
            }

            if (GameUtils.isPause) return;
            float desX = getX();
            // Moves a fixed 15.5 * sin(angle) per drawn frame rather than per second; a target
            // straight below gives a step of -15.5.
            float desY = getY() + MathUtils.sin(angle) * speed;
            setPosition(desX, desY);
        }
    }
}
