/*
 * Plays a one-shot area slash beside the hero. The constructor loads two frame sequences, and init
 * places a fixed 150x100 hit box on one side of the hero and snapshots the monster list. The first
 * draw after init damages every attackable monster overlapping that box. Both animations then play
 * until the shorter second sequence finishes, and at that point the actor removes itself.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DarkKnightSkillEffect extends EffectActor {
    public Animation<TextureRegion> effect2;
    /**
     * Private snapshot of the monsters passed to init, so entries can be removed here without
     * altering the caller's array.
     */
    Array monsters = new Array<>();

    public DarkKnightSkillEffect() {
        duration = 0.09f;

        TextureAtlas atlas;
        TextureRegion[] array;

        array = new TextureRegion[10];
        atlas = Assets.manager.get("image/effect/DarkKnightSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < array.length; i++) {
            // Regions are numbered from 1, so frames appear1 1..10 are loaded.
            array[i] = atlas.findRegion("appear1", i + 1);
        }
        effect = new Animation<TextureRegion>(duration, array);

        setOrigin(Align.center);

        array = new TextureRegion[6];
        for (int i = 0; i < array.length; i++) {
            array[i] = atlas.findRegion("appear2", i + 1);
        }
        // Six frames at 0.09 s, so this sequence ends after 0.54 s; draw uses it as the effect's
        // lifetime.
        effect2 = new Animation<TextureRegion>(duration, array);

        rectEffect.setSize(150, 100);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsters) {
        super.init(heroActor, monsters, null);
        // Scales the hero power copied by super.init by a percentage, e.g. 1000 * 250 / 100 =
        // 2500.
        power = power * heroActor.skill1Data / 100;

        isWay = heroActor.isWay;

        // The box starts at the hero's horizontal centre and reaches 150 px to the right when
        // isWay is true, or 150 px to the left otherwise.
        if (isWay) {
            rectEffect.setPosition(heroActor.getX() + heroActor.getWidth() / 2, heroActor.getY() - 10);
        } else {
            rectEffect.setPosition(heroActor.getX() + heroActor.getWidth() / 2 - 150, heroActor.getY() - 10);
        }

        this.monsters.clear();
        for (int i = 0; i < monsters.size; i++) {
            this.monsters.add(monsters.get(i));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!complete) {
            if (effect2.isAnimationFinished(effectTime)) {
                complete = true;
                remove();
                return;
            }

            if (!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(effectTime), rectEffect.x, rectEffect.y - 10);

            if (!GameUtils.isIdle)
                batch.draw(effect2.getKeyFrame(effectTime), rectEffect.x, rectEffect.y - 8);

            // isAttack was cleared by super.init, so damage is dealt on one frame only per cast.
            if (!isAttack) {
                isAttack = true;

                // Walks backwards so removeIndex does not shift entries still to visit; every
                // entry is removed, hit or not, leaving the list empty.
                for (int i = monsters.size; --i >= 0; ) {
                    MonsterActor monsterActor = (MonsterActor) monsters.get(i);
                    if (GameUtils.isAttack(monsterActor)) {
                        if (rectEffect.overlaps(monsterActor.getMonsterRect())) {
                            monsterHit(monsterActor);
                        }
                    }
                    monsters.removeIndex(i);
                }
            }
        }
    }
}
