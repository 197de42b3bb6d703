/*
 * Registers an ObjectPool with the shared Pools registry for each of ten types: visual effects, a
 * message banner, a treasure actor and two classes from the monster package. Each pool is an
 * anonymous subclass whose newObject() builds a fresh instance with the no-argument constructor.
 * Every factory except BloodSlashEffect's writes a log line first. The two numbers given to each
 * pool are passed unchanged to ObjectPool and differ per type.
 */
package game.audio;

import app.core.UiHelper;
import app.effect2.BloodSlashEffect;
import app.effect2.CoinFlyEffect;
import app.effect2.LevelUpEffect;
import app.effect2.MessageBanner;
import app.effect2.StarEffect;
import app.effect2.TreasureItemActor;
import app.monster.Enemy;
import app.monster.FloatingBomb;
import game.hiteffect.DamageNumberEffect;
import game.hiteffect.GroundExplosionEffect;
import util2.ObjectPool;
import util2.Pools;

/**
 * Registration happens only inside the constructor, so none of these pools is registered until an
 * instance of this class has been created.
 */
public class EffectPoolRegistry {
    public EffectPoolRegistry() {
        Pools.register(MessageBanner.class, new ObjectPool<MessageBanner>(3, 25) {
            @Override
            protected MessageBanner newObject() {
                // The log tags do not match the class names; this one says toastMessage for
                // MessageBanner, and the others differ in the same way, so search the log by these
                // strings rather than by class name.
                UiHelper.log("toastMessage newObject()!!");
                return new MessageBanner();
            }
        });

        Pools.register(CoinFlyEffect.class, new ObjectPool<CoinFlyEffect>(3, 20) {
            @Override
            protected CoinFlyEffect newObject() {
                UiHelper.log("RewardActor newObject()!!");
                return new CoinFlyEffect();
            }
        });

        Pools.register(LevelUpEffect.class, new ObjectPool<LevelUpEffect>(5, 20) {
            @Override
            protected LevelUpEffect newObject() {
                UiHelper.log("LevelupEffect newObject()!!");
                return new LevelUpEffect();
            }
        });

        Pools.register(TreasureItemActor.class, new ObjectPool<TreasureItemActor>(5, 20) {
            @Override
            protected TreasureItemActor newObject() {
                UiHelper.log("TreasureActor newObject()!!");
                return new TreasureItemActor();
            }
        });

        Pools.register(StarEffect.class, new ObjectPool<StarEffect>(6, 10) {
            @Override
            protected StarEffect newObject() {
                UiHelper.log("StarActor newObject()!!");
                return new StarEffect();
            }
        });

        // Enemy, DamageNumberEffect and GroundExplosionEffect share the largest second number,
        // 300; every other pool here uses 25 or less.
        Pools.register(Enemy.class, new ObjectPool<Enemy>(6, 300) {
            @Override
            protected Enemy newObject() {
                UiHelper.log("BaseMonster newObject()!!");
                return new Enemy();
            }
        });

        Pools.register(FloatingBomb.class, new ObjectPool<FloatingBomb>(3, 10) {
            @Override
            protected FloatingBomb newObject() {
                UiHelper.log("contraption2Monster newObject()!!");
                return new FloatingBomb();
            }
        });

        Pools.register(DamageNumberEffect.class, new ObjectPool<DamageNumberEffect>(1, 300) {
            @Override
            protected DamageNumberEffect newObject() {
                UiHelper.log("HitMonsterActor newObject()!!");
                return new DamageNumberEffect();
            }
        });

        Pools.register(GroundExplosionEffect.class, new ObjectPool<GroundExplosionEffect>(6, 300) {
            @Override
            protected GroundExplosionEffect newObject() {
                UiHelper.log("HitEffect newObject()!!");
                return new GroundExplosionEffect();
            }
        });

        // Unlike every other factory in this constructor, this one writes no log line when it
        // builds an instance.
        Pools.register(BloodSlashEffect.class, new ObjectPool<BloodSlashEffect>(1, 5) {
            @Override
            protected BloodSlashEffect newObject() {
                return new BloodSlashEffect();
            }
        });
    }
}
