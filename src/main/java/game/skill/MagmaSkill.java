/*
 * Magma hero skill that aims just below the centre of the first targetable enemy and rotates
 * toward it. On frame 4 of the arrow timing it launches one pooled MagmaTower shot at that point.
 * The shot is given the skill1 data2 value as secondary damage. It also gets a big-shot flag,
 * which a counter driven by the skill5 level config raises periodically.
 */
package game.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.monster.Enemy2;
import app.tower.MagmaTower;

import com.badlogic.gdx.graphics.g2d.Batch;

import game.audio.SoundManager;
import game.hero.skill.Hero;

import util.HitBox;

import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class MagmaSkill extends Hero {
    /**
     * This default applies only until loadEffects overwrites it with the skill1 level's data2
     * value.
     */
    float secondaryDamage = 0.5f;

    public MagmaSkill() {
        this.element = 'T';
        this.ranged = true;
    }

    @Override
    public void updateAttack(Batch batch, float delta) {
        // Clearing attackFired at the end of the animation allows the next attack to fire.
        if (ArrowTiming.isFinished(this.stateTime)) {
            this.attackFired = false;
            resetToIdle();
        } else if (ArrowTiming.getFrameIndex(this.stateTime) >= 4 && !this.attackFired) {
            onAttackEnd();
        }
    }

    @Override
    public void initHero(float x, float y, String name, ObjectList<Enemy2> targets) {
        this.targets = targets;
        this.ranged = true;
        loadIdleAnimation(x, y, name);
        setOrigin(1);
        this.state = 'I';
    }

    @Override
    public void loadStatsFromRecord(String name, QueryResult q) {
        super.loadStatsFromRecord(name, q);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        DataNode n = GameConfig.child("skill1").child("level").child(this.skill1Id);
        this.ranking = n.getInt("data");
        this.secondaryDamage = n.getFloat("data2");
        // The textValues key ensures the MagmaTower pool is registered only once.
        if (UiHelper.textValues.get("MagmaSkillEffect") == null) {
            Pools.register(MagmaTower.class, new ObjectPool<MagmaTower>(3, 6) {
                @Override
                protected MagmaTower newObject() {
                    UiHelper.log("MagmaSkillEffect newObject");
                    return new MagmaTower();
                }
            });
            UiHelper.textValues.put("MagmaSkillEffect", "MagmaSkillEffect");
        }
        this.damage = AssetLoader.designWidth;
        // With skill5Id "0", attackInterval keeps its current value.
        if (!this.skill5Id.equals("0")) {
            this.attackInterval = GameConfig.child("skill5").child("level").child(this.skill5Id).getInt("data");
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
            for (int i = 0; i < this.targets.size; i++) {
                Enemy2 enemy = (Enemy2) this.targets.get(i);
                if (UiHelper.isTargetable(enemy)) {
                    this.aiming = false;
                    this.state = 'A';
                    this.stateTime = 0.0f;
                    HitBox box = enemy.getBounds();
                    // The aim point sits 20 units below the enemy's centre.
                    setDestination(box.x + (box.width / 2.0f), (box.y + (box.height / 2.0f)) - 20.0f);
                    return;
                }
            }
        }
    }

    @Override
    public void onAttackEnd() {
        boolean bigShot = false;
        this.attackFired = true;
        // Example with attackInterval 3 and the counter at 0: three normal shots raise the counter
        // to 3, and the fourth is a big shot that resets it, so every fourth shot is big. Unlike
        // the ballista, the counter is checked before it is raised.
        if (this.attackInterval > 0) {
            if (this.attackCount >= this.attackInterval) {
                this.attackCount = 0;
                bigShot = true;
            } else {
                this.attackCount++;
            }
        }
        // Overwrites movePoint with the absolute destination, replacing the relative vector that
        // setDestination stored.
        this.movePoint.set(this.destination.x, this.destination.y);
        MagmaTower tower = Pools.obtain(MagmaTower.class);
        // The shot starts 6 units below the sprite's centre.
        tower.shootMagma(getX() + (getWidth() / 2.0f), (getY() + (getHeight() / 2.0f)) - 6.0f, this, this.targets, this.movePoint, this.secondaryDamage, bigShot);
        if (UiHelper.mainGroup != null) {
            UiHelper.mainGroup.addActor(tower);
        }
        if (UiHelper.sceneActors != null) {
            UiHelper.sceneActors.add(tower);
        }
        SoundManager.getInstance().playSoundNow("launch1");
    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        float baseX = getX() + getOriginX();
        float baseY = getY() + getOriginY();
        this.movePoint.set(this.destination.x - baseX, this.destination.y - baseY);
        setRotation(this.movePoint.angle() - 360.0f);
    }
}
