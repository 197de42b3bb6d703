/*
 * Plants a trap beside the hero that, after its setup animation, explodes once, damaging monsters
 * inside an 80 x 80 box, then plays a blast and removes itself. init snapshots the monster list
 * and puts the trap on one side of the hero according to heroActor.isWay. draw steps through
 * setup, the single hit and the explosion, with isAttack guarding the hit. When init gets skill 1
 * or more, the whole sequence first waits 0.8 s.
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
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class PirateSkill0 extends EffectActor {
    private Array<MonsterActor> monsters = new Array<>();
    public float explosionEffectTime = 0; // 함정 폭발 후 시간
    /**
     * isSub marks a follow-up trap whose start is delayed; the inherited duration field is reused
     * as its delay timer.
     */
    boolean isSub = false;

    public Animation<TextureRegion> bomEffect; // 폭발 이펙트

    public PirateSkill0() {
        TextureRegion[] result = new TextureRegion[8];
        TextureAtlas atlas = Assets.manager.get("image/effect/pirateSkill0.atlas", TextureAtlas.class);
        for (int i = 0; i < result.length; i++) {
            result[i] = atlas.findRegion(Integer.toString(i + 1));
            if (i == 0)
                setBounds(0, 0, result[i].getRegionWidth(), result[i].getRegionHeight());
        }
        // 8 setup frames at 0.06 s last 0.48 s; the blast below runs 0.44 s.
        effect = new Animation<>(0.06f, result);

        result = new TextureRegion[8];
        atlas = Assets.manager.get("image/effect/bomSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < result.length; i++) {
            result[i] = atlas.findRegion("explosion_4", i);
        }
        bomEffect = new Animation<>(0.055f, result);

        rectActor = new Rectangle();
        rectActor.set(0, 0, 80, 80);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, int skill) {
        super.init(heroActor, monsterArray, null);

        monsters.clear();
        // Only monsters present at init can be hit; monsters that arrive later are not in the
        // snapshot.
        for (int i = 0; i < monsterArray.size; i++) {
            monsters.add(monsterArray.get(i));
        }

        Rectangle rect = heroActor.rectActor;
        if (heroActor.isWay)
            setPosition(rect.getX() + rect.getWidth() / 2, rect.getY() - 30);
        else
            setPosition(rect.getX() - 105, rect.getY() - 30);
        // The hit box sits 20 px in from the sprite's corner.
        rectActor.setPosition(getX() + 20, getY() + 20);
        isAttack = false;
        explosionEffectTime = 0;

        isSub = false;
        if (skill >= 1) {
            isSub = true;
            duration = 0;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The delay timer stops during pause, and nothing is drawn until it passes 0.8 s.
        if (isSub) {
            if (!GameUtils.isPause)
                duration += Gdx.graphics.getDeltaTime();
            if (duration <= 0.8f)
                return;
        }

        if (!effect.isAnimationFinished(effectTime)) { // 함정 설치
            if (!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(effectTime), getX(), getY());
        } else if (!isAttack) {
            // The hit happens once, on the first frame after the setup animation ends. Iterating
            // backward lets removeIndex empty the snapshot without skipping entries, so each
            // monster is tested exactly once.
            isAttack = true;

            int n = monsters.size;
            while (--n >= 0) {
                MonsterActor monsterActor = monsters.get(n);
                if (GameUtils.isAttack(monsterActor)) {
                    if (rectActor.overlaps(monsterActor.getMonsterRect())) {
                        monsterHit(monsterActor);
                    }
                }
                monsters.removeIndex(n);
            }

            SoundManager.getInstance().playSoundPoolPass("explosion2"); // 폭발 사운드

        } else { // 폭발 이펙트
            // The blast keeps its own timer, which stops during pause, and extinct ends the actor
            // when the blast animation finishes.
            if (!GameUtils.isPause)
                explosionEffectTime += Gdx.graphics.getDeltaTime();

            if (!bomEffect.isAnimationFinished(explosionEffectTime)) { // 폭!!
                if (!GameUtils.isIdle)
                    batch.draw(bomEffect.getKeyFrame(explosionEffectTime), getX() - 20, getY());
            } else {
                extinct();
            }
        }
    }
}
