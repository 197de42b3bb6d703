/*
 * Ballista hero skill. While aiming, it picks the first targetable enemy in the shared target list
 * and turns toward that enemy's centre. During the attack animation it fires pooled BallistaTower
 * projectiles once. The projectiles are aimed at a point a design-width distance along the aim
 * angle, so they fly on past the target. A counter driven by the skill4 level config can turn a
 * shot into a two-bolt spread.
 */
package game.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.monster.Enemy2;
import app.tower.BallistaTower;

import com.badlogic.gdx.graphics.g2d.Batch;

import game.audio.SoundManager;
import game.hero.skill.Hero;

import util.HitBox;
import util.MathUtil;

import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class BallistaSkill extends Hero {
    public BallistaSkill() {
        this.element = 'T';
        this.ranged = true;
    }

    @Override
    public void updateAttack(Batch batch, float delta) {
        // The attack ends when the arrow timing runs out; clearing attackFired lets the next
        // attack fire again.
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
        // The textValues entry marks the BallistaTower pool as registered, so later heroes reuse
        // that pool instead of registering it again.
        if (UiHelper.textValues.get("BallistaSkillEffect") == null) {
            Pools.register(BallistaTower.class, new ObjectPool<BallistaTower>(3, 8) {
                @Override
                protected BallistaTower newObject() {
                    UiHelper.log("BallistaSkillEffect newObject");
                    return new BallistaTower();
                }
            });
            UiHelper.textValues.put("BallistaSkillEffect", "BallistaSkillEffect");
        }
        this.damage = AssetLoader.designWidth;
        // A skill4Id of "0" leaves attackInterval at its current value.
        if (!this.skill4Id.equals("0")) {
            this.attackInterval = GameConfig.child("skill4").child("level").child(this.skill4Id).getInt("data");
        }
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        if (this.state == 'I' && this.elapsedTime >= 1.5f) {
            setRotation(0.0f);
        }
        if (this.aiming && !this.attacking && this.targets != null && this.targets.size > 0 && !UiHelper.isPause) {
            for (int i = 0; i < this.targets.size; i++) {
                Enemy2 enemy = (Enemy2) this.targets.get(i);
                if (UiHelper.isTargetable(enemy)) {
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
        int count;
        this.attackFired = true;
        // Example with attackInterval 3: the first three shots raise the counter from 0 to 3 and
        // fire one bolt each. The fourth finds 3 not below 3, fires two bolts and resets the
        // counter to 0. An interval of 0 or less always fires one bolt and never touches the
        // counter.
        if (this.attackInterval <= 0 || this.attackCount < this.attackInterval) {
            count = 1;
            if (this.attackInterval > 0) {
                this.attackCount++;
            }
        } else {
            count = 2;
            this.attackCount = 0;
        }
        float centerX = getX() + (getWidth() / 2.0f);
        float centerY = getY() + (getHeight() / 2.0f);
        float baseAngle = MathUtil.angleOf(this.destination.y - centerY, this.destination.x - centerX);
        for (int i = 0; i < count; i++) {
            // getSpreadOffset, with a 0.03 step, spreads the bolts around baseAngle by their
            // index.
            float angleRad = UiHelper.getSpreadOffset(count, i, baseAngle, 0.03f);
            this.movePoint.set(MathUtil.cos(angleRad) * AssetLoader.designWidth + centerX, MathUtil.sin(angleRad) * AssetLoader.designWidth + centerY);
            BallistaTower ballista = Pools.obtain(BallistaTower.class);
            ballista.shootBallista(getX() + (getWidth() / 2.0f), getY() + (getHeight() / 2.0f), this, this.targets, this.movePoint);
            if (UiHelper.mainGroup != null) {
                UiHelper.mainGroup.addActor(ballista);
            }
            if (UiHelper.sceneActors != null) {
                UiHelper.sceneActors.add(ballista);
            }
        }
        SoundManager.getInstance().playSoundNow("arrow");
    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        float baseX = getX() + getOriginX();
        float baseY = getY() + getOriginY();
        this.movePoint.set(this.destination.x - baseX, this.destination.y - baseY);
        // The sprite's rotation follows the direction from its origin to the destination.
        setRotation(this.movePoint.angle() - 360.0f);
    }
}
