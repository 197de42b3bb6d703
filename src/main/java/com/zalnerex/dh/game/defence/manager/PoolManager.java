/*
 * Registers custom pools in libGDX's global Pools registry for toasts, rewards, effects, hero
 * skills and two monster classes, so that Pools.obtain and Pools.free for these classes reuse
 * instances. The constructor must run before those classes are first obtained, or Pools would
 * build its own default pools for them. Each Pool(initial, max) starts its free list at the
 * initial capacity and keeps at most max freed objects, discarding any extra. Every newObject
 * except the HeroRootSkill one logs, so the log shows each allocation made when a pool is empty.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.monster.BaseMonster;
import com.zalnerex.dh.game.defence.bean.monster.Contraption2Monster;
import com.zalnerex.dh.game.defence.effect.hit.HitEffect;
import com.zalnerex.dh.game.defence.effect.hit.HitMonsterActor;
import com.zalnerex.dh.game.defence.effect.other.HeroRootSkill;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
import com.zalnerex.dh.game.defence.effect.other.RewardActor;
import com.zalnerex.dh.game.defence.effect.other.StarActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.effect.other.TreasureActor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class PoolManager {

    public PoolManager() {
        // A toast freed while 25 are already waiting is dropped instead of kept.
        Pools.set(ToastMessage.class, new Pool<ToastMessage>(3, 25) {
            @Override
            protected ToastMessage newObject() {
                GameUtils.Log("toastMessage newObject()!!");
                return new ToastMessage();
            }
        });

        Pools.set(RewardActor.class, new Pool<RewardActor>(3, 20) {
            @Override
            protected RewardActor newObject() {
                GameUtils.Log("RewardActor newObject()!!");
                return new RewardActor();
            }
        });

        Pools.set(LevelupEffect.class, new Pool<LevelupEffect>(5, 20) {
            @Override
            protected LevelupEffect newObject() {
                GameUtils.Log("LevelupEffect newObject()!!");
                return new LevelupEffect();
            }
        });

        Pools.set(TreasureActor.class, new Pool<TreasureActor>(5, 20) {
            @Override
            protected TreasureActor newObject() {
                GameUtils.Log("TreasureActor newObject()!!");
                return new TreasureActor();
            }
        });

        Pools.set(StarActor.class, new Pool<StarActor>(6, 10) {
            @Override
            protected StarActor newObject() {
                GameUtils.Log("StarActor newObject()!!");
                return new StarActor();
            }
        });

        // Monster, hit and hit-effect pools keep up to 300 freed objects, the largest caps here.
        Pools.set(BaseMonster.class, new Pool<BaseMonster>(6, 300) {
            @Override
            protected BaseMonster newObject() {
                GameUtils.Log("BaseMonster newObject()!!");
                return new BaseMonster();
            }
        });

        Pools.set(Contraption2Monster.class, new Pool<Contraption2Monster>(3, 10) {
            @Override
            protected Contraption2Monster newObject() {
                GameUtils.Log("contraption2Monster newObject()!!");
                return new Contraption2Monster();
            }
        });

        Pools.set(HitMonsterActor.class, new Pool<HitMonsterActor>(1, 300) {
            @Override
            protected HitMonsterActor newObject() {
                GameUtils.Log("HitMonsterActor newObject()!!");
                return new HitMonsterActor();
            }
        });


        Pools.set(HitEffect.class, new Pool<HitEffect>(6, 300) {
            @Override
            protected HitEffect newObject() {
                GameUtils.Log("HitEffect newObject()!!");
                return new HitEffect();
            }
        });

        // This pool keeps at most 5 freed objects, and unlike the others it creates them without
        // logging.
        Pools.set(HeroRootSkill.class, new Pool<HeroRootSkill>(1, 5) {
            @Override
            protected HeroRootSkill newObject() {
                return new HeroRootSkill();
            }
        });
    }
}
