/*
 * Draws a stationary arrow tower and runs its attack cycle: an idle pose while a timer builds,
 * then a short attack pose that spawns one pooled MonsterSkillEffect at a chosen hero. The state
 * field moves between 'I', where the timer runs and heroes are scanned, and 'A', which fires once
 * and returns to 'I' after 0.3 seconds. initFromSpawnData must run before drawing, because it
 * supplies the hero list, the interval and the starting timer that the draw loop reads.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.MonsterSkillEffect;
import core2.Time;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.Polygon;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ArrowTowerMonster extends Enemy2
{
    /**
     * Index 0 is drawn in state 'I'; index 1 is drawn in states 'A' and 'D'.
     */
    TextureRegion[] towerRegions = new TextureRegion[2];

    public ArrowTowerMonster() {
        this.setName("arrowTowerMonster");
        TextureAtlas atlas = AssetLoader.assets.get("image/bg/mg.atlas", TextureAtlas.class);
        this.towerRegions[0] = atlas.findRegion("archer_tower_lvl1_default");
        this.towerRegions[1] = atlas.findRegion("archer_tower_lvl1_attack");
        // Position, size and tilt are fixed here; initFromSpawnData later moves the actor with
        // setPosition but keeps this size.
        this.setBounds(880.0F, 380.0F, 150.0F, 257.0F);
        this.setRotation(-7.0F);
    }

    @Override
    public HitBox getHitBox() {
        this.hitbox.setPosition(this.hitbox.x, this.hitbox.y);
        return this.hitbox;
    }

    @Override
    public boolean isPastLine() {
        return false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float currentDelta = Time.deltaTimer.getDelta();
        this.delta = currentDelta;
        // Each case is driven by the frame delta read above, so timers advance once per draw call.
        switch (this.state) {
            case 'A':
                if (!UiHelper.isPause) {
                    this.animTime = this.animTime + this.delta;
                }

                // UiHelper.isIdle only suppresses rendering; the timers and the attack logic below
                // still run while nothing is drawn.
                if (!UiHelper.isIdle) {
                    batch.draw(this.towerRegions[1], this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
                }

                // attackFired makes the skill spawn on the first 'A' frame only; it is cleared
                // again when a new target is found in 'I'.
                if (!this.attackFired) {
                    this.attackFired = true;
                    this.spawnAttackSkill(batch, parentAlpha);
                }

                // The attack pose is held for 0.3 seconds, then the timer restarts from zero so
                // the next scan waits a full attackInterval.
                if (this.animTime >= 0.3F) {
                    this.attackTimer = 0.0F;
                    this.state = 'I';
                }
                break;
            // Nothing in this class leaves state 'D'; it keeps drawing the attack region.
            case 'D':
                if (!UiHelper.isIdle) {
                    batch.draw(this.towerRegions[1], this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
                }
                break;
            case 'I':
                if (!UiHelper.isPause) {
                    this.attackTimer = this.attackTimer + this.delta;
                }

                if (!UiHelper.isIdle) {
                    batch.draw(this.towerRegions[0], this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
                }

                if (this.attackTimer >= this.attackInterval) {
                    UiHelper.log("heroArray" + this.heroes);
                    boolean foundTarget = false;

                    // The loop does not stop at the first match, so the last qualifying hero in
                    // the list becomes the target.
                    for (int i = 0; i < this.heroes.size; i++) {
                        Hero hero = this.heroes.get(i);
                        if (!hero.dead && hero.hp > 0L && hero.heroKind != 'S' && hero.heroKind != 'M' && hero.heroSlot == 'B') {
                            this.target = hero;
                            foundTarget = true;
                        }
                    }

                    if (foundTarget) {
                        this.attackFired = false;
                        this.attackQueued = true;
                        this.state = 'A';
                        this.animTime = 0.0F;
                    } else {
                        // With no eligible hero, the timer restarts, so the next scan waits
                        // another full interval (0.6 s after init).
                        this.attackTimer = 0.0F;
                    }
                }
        }
    }

    @Override
    public boolean overlapsShape(Polygon other) {
        // The polygon is moved to the hitbox's stored corner before the overlap test.
        this.hitShape.setPosition(this.hitbox.getX(), this.hitbox.getY());
        this.getHitBox();
        return Intersector.overlaps(this.hitShape, other);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
    }

    /**
     * Argument-to-field mapping: initialGold sets damage and baseDamage, initialCombo sets
     * goldReward, skillPoint sets hitCounter, skill sets element, the Enemy2 list sets targets and
     * the Hero list sets heroes.
     */
    public void initFromSpawnData(float x, float y, long hp, int initialGold, int initialCombo, int skillPoint, char skill, ObjectList<Enemy2> effect, ObjectList<Hero> boss) {
        this.setPosition(x, y);
        this.heroes = boss;
        this.maxHp = hp;
        this.hp = hp;
        this.damage = this.baseDamage = initialGold;
        this.goldReward = initialCombo;
        this.element = skill;
        this.hitCounter = skillPoint;
        this.boundaryX = 0.0F;
        this.attackFired = false;
        this.state = 'I';
        this.effect = this.effect;
        this.targets = effect;
        this.slideSpeed = 0.0F;
        this.attackCount = 0;
        this.attackIndex = 0;
        // Starting at 1.0, which is above the 0.6 interval, makes the first 'I' frame scan for a
        // target at once.
        this.attackTimer = 1.0F;
        this.immuneToSlow = true;
        this.attackInterval = 0.6F;
    }

    public void spawnAttackSkill(Batch batch, float parentAlpha) {
        if (this.target != null) {
            // The "CommonMonsterSkill" key in UiHelper.textValues marks the pool as registered, so
            // registration happens at most once while that map keeps the key.
            if (UiHelper.textValues != null && UiHelper.textValues.get("CommonMonsterSkill") == null) {
                Pools.set(
                        MonsterSkillEffect.class,
                        new ObjectPool<MonsterSkillEffect>(3, 100) {
                            protected MonsterSkillEffect newObject() {
                                UiHelper.log("CommonMonsterSkill newObject()!!");
                                return new MonsterSkillEffect();
                            }
                        }
                );
                UiHelper.textValues.put("CommonMonsterSkill", "CommonMonsterSkill");
            }

            // Each spawned effect gets this tower as its source, plus the target, the hero list
            // and the element, and is then added to whichever shared containers exist.
            MonsterSkillEffect effect = Pools.obtain(MonsterSkillEffect.class);
            effect.initWithTarget(this, this.target, this.heroes, this.element);
            if (UiHelper.overlayGroup != null) {
                UiHelper.overlayGroup.addActor(effect);
            }

            if (UiHelper.sceneActors != null) {
                UiHelper.sceneActors.add(effect);
            }
        }
    }
}
