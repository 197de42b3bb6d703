/*
 * Shared base for hero skill effects. It keeps an animation clock, copies the casting hero's
 * combat stats, and offers several ways to turn those stats into damage on a monster. Subclasses
 * call init first and then scale power, because initSkillHit resets power to the hero's raw value.
 * Their draw calls super.draw so that effectTime and deltaTime advance before frames are picked.
 * extinct marks the effect complete and detaches it, and reset clears the clock and the flag for
 * reuse through the pool.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.BeanActor;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class EffectActor extends BeanActor implements ActorPool {
    /**
     * Seconds of animation played since init; frozen while paused or complete.
     */
    public float effectTime = 0;
    public Animation<TextureRegion> effect;
    public float angle;
    /**
     * Frame duration used by subclasses when building animations.
     */
    public float duration = 0.05f;
    public boolean complete;
    protected HeroActor heroActor;
    protected MonsterActor targetMonster;
    /**
     * Scratch vector, reused by subclasses for direction or target offsets.
     */
    protected Vector2 pos = new Vector2();
    public Rectangle rectEffect = new Rectangle();
    /**
     * Stays null unless a subclass builds a polygon hit shape.
     */
    protected Polygon polygon = null;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        deltaTime = Gdx.graphics.getDeltaTime();

        // Pausing stops the animation clock, but deltaTime is still refreshed.
        if (!complete && !GameUtils.isPause)
            effectTime += Gdx.graphics.getDeltaTime();

    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsters, Vector2 pos) {
        this.heroActor = heroActor;
        this.monsterArray = monsters;

        setRotation(0);

        complete = false;
        isAttack = false;

        effectTime = 0;
        initSkillHit();

    }

    public void initSkillHit() {
        // orgPower keeps the unscaled hero power for the boss bonus in monsterHit(MonsterActor).
        orgPower = heroActor.power;
        power = heroActor.power;
        critical = heroActor.critical;
        criticalPower = heroActor.criticalPower;
        bossPowerPer = heroActor.bossPowerPer;
    }

    public void checkExtinct(float x, float y) {
        // The left and bottom edges allow 50 px of overhang; the right and top edges end at the
        // screen size.
        if (y >= Assets.HEIGHT || y <= -50f || x >= Assets.WIDTH || x <= -50f) {
            extinct();
        }
    }

    public void monsterComboHit(MonsterActor monsterActor, int per) {
        // Combo bonus first, then the boss bonus on the boosted value, then the critical bonus:
        // power 1500 with per 40 and bossPowerPer 20 gives 2100, then 2520.
        long power = this.power + this.power * per / 100;

        if (monsterActor.monsterType == 'B' && bossPowerPer > 0) {
            power += bossPowerPer * power / 100;
        }

        // critical is divided by 10 before the roll.
        boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
        if (isCritical) {
            power += criticalPower * power / 100;
        }

        monsterActor.comboHit(heroActor.getName(), power, isCritical);
    }

    public void monsterHit(MonsterActor monsterActor) {
        long power = this.power;

        if (monsterActor.monsterType == 'B' && bossPowerPer > 0) {
            // The boss bonus here is a share of the hero's raw power, not of the scaled power:
            // orgPower 1000 with bossPowerPer 20 adds 200 to a scaled 1500.
            power += orgPower * bossPowerPer / 100;
        }

        boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
        if (isCritical) {
            // The critical bonus applies to the value that already includes the boss bonus; long
            // division truncates, e.g. 1700 * 50 / 100 = 850.
            power += criticalPower * power / 100;
        }

        monsterActor.hit(heroActor.getName(), power, isCritical);
    }

    public void monsterHit(MonsterActor monsterActor, char comboHit) {
        long power = this.power;

        if (monsterActor.monsterType == 'B' && bossPowerPer > 0) {
            power += orgPower * bossPowerPer / 100;
        }

        boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
        if (isCritical) {
            power += criticalPower * power / 100;
        }

        monsterActor.hit(heroActor.getName(), power, isCritical, null, comboHit);
    }

    public void monsterCastleHit(MonsterActor monsterActor, char comboHit, Color xColor) {
        // Castle hits use the effect's power with no boss or critical bonus; 'C' passes a colour
        // and 'R' through, and any other value makes a plain hit.
        if (comboHit == 'C') {
            monsterActor.hit("castle", power, false, xColor, 'R');
        } else {
            monsterActor.hit("castle", power, false);
        }
    }

    public void monsterHit(MonsterActor monsterActor, long power) {
        // Here the boss bonus is a share of the given power, e.g. a 600 chain hit with
        // bossPowerPer 20 becomes 720.
        if (monsterActor.monsterType == 'B' && bossPowerPer > 0) {
            power += bossPowerPer * power / 100;
        }

        boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
        if (isCritical) {
            power += criticalPower * power / 100;
        }

        monsterActor.hit(heroActor.getName(), power, isCritical);
    }

    public void monsterHitEtc(MonsterActor monsterActor, char knockcback, float scale) {
        long power = this.power;

        if (monsterActor.monsterType == 'B' && bossPowerPer > 0) {
            power += bossPowerPer * power / 100;
        }

        boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
        if (isCritical) {
            power += criticalPower * power / 100;
        }

        // Any other character deals no damage.
        if (knockcback == 'N') {
            monsterActor.knockBackHit(heroActor.getName(), power, isCritical, scale, false);
        } else if (knockcback == 'S') {
            monsterActor.sternHit(heroActor.getName(), power, isCritical, scale);
        } else if (knockcback == 'I') {
            monsterActor.iceHit(heroActor.getName(), power, isCritical, scale);
        } else if (knockcback == 'W') {
            monsterActor.slowHit(heroActor.getName(), power, isCritical, scale);
        }
    }

    /**
     * The caller decides the critical; no boss bonus is applied.
     */
    public void monsterHit(MonsterActor monsterActor, boolean isCritical) {
        long power = this.power;

        if (isCritical) {
            power += criticalPower * power / 100;
        }

        monsterActor.hit(heroActor.getName(), power, isCritical);
    }

    public boolean isHeroHit(HeroActor hero) {
        // Heroes of type 'S' never pass this check.
        return !hero.die && hero.hp > 0 && hero.heroType != 'S';
    }

    public void extinct() {
        complete = true;
        remove();
    }

    @Override
    public void reset() {
        effectTime = 0;
        complete = false;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

}
