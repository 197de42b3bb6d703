/*
 * Plays a long slash effect beside the hero on the side it faces, strikes the monsters present at
 * init once partway through, shakes the screen, then plays a hide effect before removing itself.
 * init positions the effect and hit box and snapshots the monster list; draw advances through the
 * two animations and deals the damage at frame 35.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DarkKnightSkill extends EffectActor {
    Animation<TextureRegion> hideEffect;
    boolean isWay = false;
    /**
     * Snapshot of the monsters at init; monsters added later are never hit by this effect.
     */
    Array<MonsterActor> monsters = new Array<MonsterActor>();
    float hideEffectTime = 0;

    public DarkKnightSkill() {
        duration = 0.018f;

        // 68 frames at 0.018 s last about 1.22 s; the bounds are set once, on the first frame.
        TextureRegion[] regions = new TextureRegion[68];
        TextureAtlas fire = Assets.manager.get("image/effect/DarkKnightSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = fire.findRegion("lvl2enemy5Hit", i + 1);
            if (i == 0) {
                setBounds(0, 0, 330, 275);
            }
        }
        effect = new Animation<TextureRegion>(duration, regions);

        TextureRegion[] regions1 = new TextureRegion[15];
        TextureAtlas fire1 = Assets.manager.get("image/effect/other/hideEffect.atlas", TextureAtlas.class);

        for (int i = 0; i < regions1.length; i++) {
            // Regions are named by their index, 0 to 14, giving a 0.75 s animation.
            regions1[i] = fire1.findRegion("" + i);
        }
        hideEffect = new Animation<TextureRegion>(0.05f, regions1);
        rectActor = new Rectangle();
        rectActor.setSize(150, 105);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, int skillPercentage) {
        super.init(heroActor, monsterArray, null);

        hideEffectTime = 0;
        this.power = power * skillPercentage / 100;

        isWay = heroActor.isWay;
        // isWay picks the side: the effect goes 120 left of the hero with the hit box 140 right of
        // that, or 60 right of the hero with the box 130 left of that.
        if (isWay) {
            setPosition(heroActor.getX() - 120, heroActor.getY() - 30);
            rectActor.setPosition(getX() + 140, getY() + 5); // right adjust
        } else {
            setPosition(heroActor.getX() + 60, heroActor.getY() - 30);
            rectActor.setPosition(getX() - 130, getY() + 5);   // left adjust
        }
        monsters.clear();

        for (int i = 0; i < monsterArray.size; i++) {
            monsters.add(monsterArray.get(i));
        }
        isAttack = false;

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!complete) {

            if (!effect.isAnimationFinished(effectTime)) {
                if (!GameUtils.isIdle) {
                    // mirror the frame horizontally when not facing the way
                    batch.draw(effect.getKeyFrame(effectTime), isWay ? getX() : getX() + 160, getY(), isWay ? getWidth() : -getWidth(), getHeight());
                }

                int index = effect.getKeyFrameIndex(effectTime);

                // Frame 35 is reached at about 0.63 s (35 × 0.018), and isAttack makes the strike
                // happen once.
                if (index >= 35 && !isAttack) {
                    isAttack = true;

                    ShakeScreen.getInstance().init(8, 220, false);
                    int size = monsters.size;
                    // Walks the snapshot from the end so removeIndex skips no entries; every entry
                    // is removed whether hit or not, so the snapshot is empty afterward.
                    while (--size >= 0) {
                        MonsterActor monster = monsters.get(size);

                        if (GameUtils.isAttack(monster) && rectActor.overlaps(monster.getMonsterRect())) {
                            monsterHitEtc(monster, 'S', 1f);

                        }
                        monsters.removeIndex(size);
                    }
                }
            } else {
// monster hide effect
                if (!complete) {
                    // The hide effect has its own timer, counting unpaused seconds from the end of
                    // the slash.
                    if (!GameUtils.isPause) {
                        hideEffectTime += Gdx.graphics.getDeltaTime();
                    }
                }
                if (!hideEffect.isAnimationFinished(hideEffectTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(hideEffect.getKeyFrame(hideEffectTime), getX() + 20, getY() + 20);
                    }

                } else {
                    // Ends the effect once the hide animation has played.
                    extinct();
                }


            }
        }
    }
}
