package app.game.unit;

import app.core.UiHelper;
import app.effect2.MagicScrollEffect;
import core2.Time;
import data.HeroData;
import game.hero.skill.Hero;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import com.badlogic.gdx.graphics.g2d.b_2;

/**
 * Fires a pooled magic-scroll effect at the point where a skill starts, rather than drawing a
 * sprite of its own. startSkill records the point, and stopSustainedAttack builds the effect there
 * and adds it to the scene. loadEffects registers the pool the effect comes from, while draw only
 * keeps castTime running.
 */
public class MagicCaster extends Hero {

    private ObjectList<Hero> minions;

    public MagicCaster(String name, ObjectList<Hero> minions) {
        super();

        this.minions = minions;
        skillKind = 'M';
    }

    @Override
    public void initHero(float x, float y, String heroName, ObjectList targets) {
        setName(heroName);
        this.targets = targets;
        // No animations are loaded; this hero only sets its minion limits of 20 in total and 10
        // per cast.
        maxMinions = 20;
        minionsPerCast = 10;
    }

    @Override
    public void setup(String name, HeroData data) {
        super.setup(name, data);
    }

    @Override
    public void stopSustainedAttack() {
        super.stopSustainedAttack();

        MagicScrollEffect effect = Pools.obtain(MagicScrollEffect.class);
        // The effect is placed at movePoint, so startSkill must set movePoint before calling this.
        effect.start(this, targets, movePoint.x, movePoint.y);

        if (UiHelper.mainGroup != null) {
            UiHelper.mainGroup.addActor(effect);
        }
        if (UiHelper.sceneActors != null) {
            UiHelper.sceneActors.add(effect);
        }
    }

    @Override
    public void loadEffects() {
        // register the effect pool only once
        if (UiHelper.textValues.get("Magic01Skill") == null) {
            Pools.register(MagicScrollEffect.class, new ObjectPool<MagicScrollEffect>(1, 4) {
                @Override
                protected MagicScrollEffect newObject() {
                    UiHelper.log("Magic01Skill newObject()!!");
                    MagicScrollEffect effect = new MagicScrollEffect();
                    return effect;
                }
            });

            UiHelper.textValues.put("Magic01Skill", "Magic01Skill");
        }
    }

    @Override
    public void draw(b_2 batch, float parentAlpha) {
        frameDelta = Time.DeltaTimer.getDelta();
        if (!UiHelper.isPause && timing) {
            // castTime only advances while timing is set and the game is not paused.
            castTime += frameDelta;
        }
    }

    @Override
    public void startSkill(float x, float y) {
        super.startSkill(x, y);
        // The cast point is stored first, because stopSustainedAttack reads movePoint when it
        // places the effect.
        movePoint.set(x, y);
        animTime = 0f;
        casting = true;
        stopSustainedAttack();
    }
}
