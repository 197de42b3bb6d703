/*
 * Cannon hero skill that fires only at enemies inside a circle centred on the hero, whose radius
 * is the damage value. While aiming it takes the first targetable enemy that overlaps the circle,
 * remembers it and turns toward it. onAttackEnd then launches a pooled CannonTower at that enemy,
 * hits it directly and forgets it. loadEffects must run before initHero, because loadEffects
 * creates the circle that initHero positions.
 */
package game.skill;

import app.core.UiHelper;
import app.data.QueryResult;
import app.monster.Enemy2;
import app.tower.CannonTower;

import com.badlogic.gdx.graphics.g2d.Batch;

import game.audio.SoundManager;
import game.hero.skill.Hero;

import util.Circle;
import util.HitBox;
import util.Intersector;

import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class CannonSkill extends Hero {
    /**
     * Detection circle. Its radius is set from damage in initHero, so a skill4 bonus added to
     * damage also widens the range.
     */
    public Circle trajectory;

    public CannonSkill() {
        this.element = 'T';
        this.ranged = true;
    }

    @Override
    public void initHero(float x, float y, String name, ObjectList<Enemy2> targets) {
        super.setName(name);
        this.targets = targets;
        this.ranged = true;
        loadIdleAnimation(x, y, name);
        setOrigin(1);
        this.state = 'I';
        // The circle is centred on the sprite when the hero is placed; this class never moves it
        // afterwards.
        this.trajectory.set(getX() + (getWidth() / 2.0f), getY() + (getHeight() / 2.0f), this.damage);
    }

    @Override
    public void loadStatsFromRecord(String name, QueryResult q) {
        super.loadStatsFromRecord(name, q);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        this.trajectory = new Circle();
        // The textValues key ensures the CannonTower pool is registered only once.
        if (UiHelper.textValues.get("CannonSkill") == null) {
            Pools.register(CannonTower.class, new ObjectPool<CannonTower>(2, 10) {
                @Override
                protected CannonTower newObject() {
                    UiHelper.log("CannonSkill newObject");
                    return new CannonTower();
                }
            });
            UiHelper.textValues.put("CannonSkill", "CannonSkill");
        }
        if (!this.skill4Id.equals("0")) {
            // Adds the skill4 level bonus. This runs before initHero reads damage as the circle's
            // radius.
            this.damage += GameConfig.child("skill4").child("level").child(this.skill4Id).getInt("data");
        }
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        if (this.state == 'I' && this.elapsedTime >= 1.5f) {
            setRotation(0.0f);
        }
        if (this.aiming && !this.attacking && this.targets != null && this.targets.size > 0 && !UiHelper.isPause) {
            onSeek();
            int i = 0;
            while (i < this.targets.size) {
                Enemy2 enemy = (Enemy2) this.targets.get(i);
                // Skips any enemy that is not targetable or whose bounds lie outside the circle.
                if (!UiHelper.isTargetable(enemy) || !Intersector.overlaps(this.trajectory, enemy.getBounds())) {
                    i++;
                } else {
                    this.target = enemy;
                    this.aiming = false;
                    this.state = 'A';
                    this.stateTime = 0.0f;
                    HitBox box = enemy.getBounds();
                    setDestination(box.x + (box.width / 2.0f), box.y + (box.height / 2.0f));
                    return;
                }
            }
        }
    }

    @Override
    public void onAttackEnd() {
        CannonTower cannon = Pools.obtain(CannonTower.class);
        // When no target is remembered, nothing is launched, no sound plays and no damage is
        // dealt.
        if (this.target != null) {
            HitBox box = this.target.getBounds();
            setDestination(box.x + (box.width / 2.0f), box.y + (box.height / 2.0f));
            cannon.start(box.x + (box.width / 2.0f), box.y + (box.height / 2.0f), this.target);
            if (UiHelper.mainGroup != null) {
                UiHelper.mainGroup.addActor(cannon);
            }
            if (UiHelper.sceneActors != null) {
                UiHelper.sceneActors.add(cannon);
            }
            SoundManager.getInstance().playSoundNow("launch1");
            this.target.attackUnit(this, this.target.monsterType);
            // Clearing target means a second onAttackEnd in the same attack hits nothing.
            this.target = null;
        }
    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        // Unlike the other skills, the aim vector here runs from the sprite's corner at getX and
        // getY rather than from its origin.
        float baseX = getX();
        float baseY = getY();
        this.movePoint.set(this.destination.x - baseX, this.destination.y - baseY);
        setRotation(this.movePoint.angle() - 360.0f);
    }
}
