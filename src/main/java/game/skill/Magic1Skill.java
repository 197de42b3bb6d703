/*
 * Magic hero skill that, while aiming, records the centre of the first targetable enemy as its
 * destination. It then plays an attack animation on the cannon timing and, at frame 6, launches a
 * pooled MagicTower effect toward that point using the shared target list. Range and radius come
 * from the skill1 level config's data2 and ranking from data. Damage is fixed at 1400 when the
 * hero is placed.
 */
package game.skill;

import app.core.UiHelper;
import app.data.QueryResult;
import app.monster.Enemy2;
import app.tower.MagicTower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.n_2;

import game.audio.SoundManager;
import game.hero.skill.Hero;

import util.HitBox;

import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class Magic1Skill extends Hero {
    public Magic1Skill() {
        this.element = 'T';
        this.ranged = true;
    }

    @Override
    public void drawAttacking(Batch batch, float delta) {
        this.elapsedTime = 0.0f;
        this.attacking = true;
        updateAttack(batch, delta);
        // Drawing is skipped under isIdle, but the timing update above still runs, so the attack
        // can still fire and finish.
        if (!UiHelper.isIdle) {
            n_2 frame = CannonTiming.getFrame(this.stateTime, true);
            boolean facingRight = this.facingRight;
            float x = getX();
            // When facing left, the frame is mirrored by starting at the right edge and drawing
            // with a negative width. For example, x 100 and width 64 draw from 164 with width -64.
            float drawX = facingRight ? x : getWidth() + x;
            float y = getY();
            float originX = getOriginX();
            float originY = getOriginY();
            float width2 = facingRight ? getWidth() : -getWidth();
            float height = getHeight();
            float scaleX = getScaleX();
            batch.draw(frame, drawX, y, originX, originY, width2, height, scaleX, getScaleY(), getRotation());
        }
    }

    @Override
    public void updateAttack(Batch batch, float delta) {
        if (CannonTiming.isFinished(this.stateTime)) {
            this.attackFired = false;
            resetToIdle();
            return;
        }
        // Fires once per attack when the cannon timing reaches frame 6; attackFired blocks repeats
        // until the animation finishes.
        if (CannonTiming.getFrameIndex(this.stateTime) >= 6 && !this.attackFired) {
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
        this.damage = 1400;
    }

    @Override
    public void loadStatsFromRecord(String name, QueryResult q) {
        super.loadStatsFromRecord(name, q);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        if (UiHelper.textValues.get("Magic1Skill") == null) {
            Pools.register(MagicTower.class, new ObjectPool<MagicTower>(1, 5) {
                @Override
                protected MagicTower newObject() {
                    UiHelper.log("Magic1Skill newObject()!!");
                    return new MagicTower();
                }
            });
            UiHelper.textValues.put("Magic1Skill", "Magic1Skill");
        }
        // Both the ranking and the range values come from the skill1 level entry selected by
        // skill1Id.
        DataNode child = GameConfig.child("skill1").child("level").child(this.skill1Id);
        this.ranking = child.getInt("data");
        this.radius = this.range = child.getFloat("data2");
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        if (!UiHelper.isPause && this.aiming && !this.attacking && this.targets != null && this.targets.size > 0) {
            onSeek();
            for (int i = 0; i < this.targets.size; i++) {
                Enemy2 enemy = (Enemy2) this.targets.get(i);
                if (UiHelper.isTargetable(enemy)) {
                    this.aiming = false;
                    this.state = 'A';
                    this.stateTime = 0.0f;
                    this.elapsedTime = 0.0f;
                    HitBox box = enemy.getBounds();
                    // Sets destination directly rather than through setDestination, so movePoint
                    // is not recomputed when a target is picked.
                    this.destination.set(box.x + (box.width / 2.0f), box.y + (box.height / 2.0f));
                    return;
                }
            }
        }
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();
        this.attackFired = true;
        MagicTower tower = Pools.obtain(MagicTower.class);
        // The effect receives the whole target list and the destination point.
        tower.start(this, this.targets, this.destination);
        if (UiHelper.mainGroup != null) {
            UiHelper.mainGroup.addActor(tower);
        }
        if (UiHelper.sceneActors != null) {
            UiHelper.sceneActors.add(tower);
        }
        SoundManager.getInstance().playSoundNow("launch10");
    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        float baseX = getX() + getOriginX();
        float baseY = getY() + getOriginY();
        // Stores the vector from the origin to the destination in movePoint; no rotation is
        // applied for this skill.
        this.movePoint.set(this.destination.x - baseX, this.destination.y - baseY);
    }
}
