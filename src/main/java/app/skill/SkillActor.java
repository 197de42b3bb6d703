/*
 * Base for the skill effects: it holds the caster, targets, animation clock, hit shapes and stat
 * copies that subclasses read, plus the damage helpers they call. Subclasses call start from their
 * init to bind a caster and reset state. In each draw they call super.draw first, so deltaTime and
 * stateTime are current before they animate, move and test hits. Setting finished, directly or
 * through finish, ends the effect.
 */
package app.skill;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import core2.Time;
import game.audio.Completable;
import game.hero.skill.Hero;
import game.hero.skill.SkillActorState;
import util.HitBox;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class SkillActor extends SkillActorState implements Completable {
    protected Hero caster;
    protected Enemy2 target;

    public float stateTime = 0, frameDuration = 0.05f, angle;
    public boolean finished;

    public Animation<TextureRegion> anim;

    protected Vec2 direction = new Vec2();

    public HitBox hitArea = new HitBox();
    protected Polygon hitPolygon = null; 

    /**
     * Sets the flag that draw and isComplete read, then removes the actor.
     */
    public void finish() {
        finished = true;
        remove();
    }
  
    public void start(Hero owner, ObjectList<Enemy2> targets, Vec2 position) {
        caster = owner;
        this.targets = targets; 

        setRotation(0);

        finished = false;
        attacking = false;
        stateTime = 0;

        // Each cast starts from the caster's current stats, and subclasses scale attack only after
        // this call.
        copyCasterStats();
    }

    // simulate copy ctor
    public void copyCasterStats() {
        // baseAttack keeps the unscaled value, and dealDamage and dealTypedDamage take the boss
        // element bonus from it.
        attack = baseAttack = caster.attack;

        critChance = caster.critChance;
        critBonus = caster.critBonus;

        elementBonus = caster.elementBonus;
    }

    public boolean isAttackable(Hero target) {
        return !target.dead && target.hp > 0 && target.kind != 'S'; 
    }

    /**
     * Uses attack unchanged, with no element bonus or crit roll, and always reports castle as the
     * source.
     */
    public void dealColoredDamage(Enemy2 target, char type, Color color) {
        if (type == 'C')
            target.showColoredDamage("castle", attack, false, color, 'R');
        else
            target.showDamage("castle", attack, false);
    }

    public void dealSkillDamage(Enemy2 target, int damagePercent) {
        // Attack 1000 with damagePercent 40 gives 1400. Against a type 'B' enemy with elementBonus
        // 20 that becomes 1680, and a crit with critBonus 50 raises it to 2520. Long integer
        // division truncates at each step.
        long damage = attack + damagePercent * attack / 100;

        if (target.monsterType == 'B' && elementBonus > 0)
            damage = damage + elementBonus * damage / 100;

        // critChance is divided by 10 before it is passed to the roll.
        boolean scoreCrit = UiHelper.rollChance(critChance / 10f);

        if (scoreCrit)
            damage = damage + critBonus * damage / 100;

        target.showGoldDamage(caster.getName(), damage, scoreCrit);
    }

    public void dealDamage(Enemy2 target) {
        long damage = attack;

        // The bonus is taken from baseAttack, not the scaled attack: baseAttack 1000, attack 1200
        // after ranking and elementBonus 20 give 1400.
        if (target.monsterType == 'B' && elementBonus > 0)
            damage = damage + elementBonus * baseAttack / 100;

        boolean scoreCrit = UiHelper.rollChance((critChance / 10f)); 

        if (scoreCrit)
            damage = damage + critBonus * damage / 100;

		target.showDamage(caster.getName(), damage, scoreCrit);
    }

    public void dealTypedDamage(Enemy2 target, char type) {
        long damage = attack;

        if (target.monsterType == 'B' && elementBonus > 0)
            damage = damage + elementBonus * baseAttack / 100;

        boolean scoreCrit = UiHelper.rollChance((critChance / 10f));

        if (scoreCrit) 
            damage = damage + critBonus * damage / 100;

		target.showColoredDamage(caster.getName(), damage, scoreCrit, null, type);
    }

    public void dealFixedDamage(Enemy2 target, long fixedDamage) {
        long damage = fixedDamage;

        if (target.monsterType == 'B' && elementBonus > 0)
            damage = damage + elementBonus * fixedDamage / 100;

        boolean scoreCrit = UiHelper.rollChance(critChance / 10f);

        if (scoreCrit)
            damage = damage + critBonus * damage / 100;

        target.showDamage(caster.getName(), damage, scoreCrit);
    }

    public void applyStatusEffect(Enemy2 target, char type, float duration) {
        long damage = attack;

        if (target.monsterType == 'B' && elementBonus > 0)
            damage = damage + elementBonus * damage / 100;

        boolean scoreCrit = UiHelper.rollChance(critChance / 10f);

        if (scoreCrit)
            damage = damage + critBonus * damage / 100;

        // Any other type computes damage but applies nothing.
        if (type == 'N')
            target.knockBack(caster.getName(), damage, scoreCrit, duration, false);
        else if (type == 'S')
            target.applyStun(caster.getName(), damage, scoreCrit, duration);
        else if (type == 'I')
            target.applySlow(caster.getName(), damage, scoreCrit, duration);
        else if (type == 'W')
            target.applySpeedDebuff(caster.getName(), damage, scoreCrit, duration);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {        
        // deltaTime is refreshed even when finished or paused, so movement code that reads it sees
        // the latest delta.
        deltaTime = Time.DeltaTimer.getDelta();

        if (finished || UiHelper.isPause)
            return;

        stateTime += Time.DeltaTimer.getDelta();
    }

    @Override
    public boolean isComplete() {
        return finished;
    }

    @Override
    public void reset() {
        // Clears only the clock and the finished flag, leaving attacking and targets as they were.
        stateTime = 0;
        finished = false;
    }

    public void removeIfOffScreen(float x, float y) {
        // Only the low edges have a 50-pixel margin, so reaching the design width or height
        // finishes the effect at once.
        if (y >= AssetLoader.designHeight || y <= -50 || x >= AssetLoader.designWidth || x <= -50)
            finish();
    }
}
