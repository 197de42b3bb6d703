/*
 * Melee hero whose skill effect is a pooled BerserkerBlood, added to the main group and the scene
 * actor list. Normal hits damage the current target directly, except that every interval hit
 * launches a blood effect instead. The sustained skill launches one blood effect, and when
 * awakened a chance roll may add a second. setDestination switches the hero into walking toward
 * the point unless a sustained skill is running.
 */
package game.hero.skill;

import app.core.UiHelper;
import app.data.QueryResult;
import app.skill.BerserkerBlood;
import com.badlogic.gdx.graphics.g2d.Batch;
import game.audio.SoundManager;
import util2.DataNode;
import util2.ObjectPool;
import util2.Pools;
import com.badlogic.gdx.scenes.scene2d.Group;

public class Berserker extends Hero {
    /**
     * These defaults are always replaced in loadEffects by the skill 3 row, and are then passed to
     * every BerserkerBlood.
     */
    private int skillCount = 50;
    private float skillRange = 4;
    private float wakeChance = 3;
    /**
     * The group handed to each BerserkerBlood launch. It is not added to the stage here.
     */
    Group spawnGroup;

    public Berserker(Group spawnGroup) {
        this.spawnGroup = spawnGroup;
    }

    @Override
    public void loadStatsFromRecord(String name, QueryResult record) {
        super.loadStatsFromRecord(name, record);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        hitFrame = 7;
        if (!skill1Id.equals("0")) {
            DataNode node = skillTable.child("skill1").child("level").child(skill1Id);
            ranking = node.getInt("data") + bonusValue;
            attackInterval = node.getInt("data2");
        }
        if (!skill2Id.equals("0")) {
            DataNode node = skillTable.child("skill2").child("level").child(skill2Id);
            tier = node.getInt("data") + bonusValue;
            mpCost = node.getInt("mp");
        }
        // Unlike skills 1 and 2, the skill 3 row is read without checking for the "0" id.
        DataNode node3 = skillTable.child("skill3").child("level").child(skill3Id);
        skillCount = node3.getInt("data");
        skillRange = node3.getFloat("data2");
        if (awakened) {
            // The wake chance is the level's data divided by 10, so data 30 gives 3.
            wakeChance = skillTable.child("wakeSkill").child("level").child(wakeSkillId).getInt("data") / 10f;
        }
        if (UiHelper.textValues.get("BerserkerSkill") == null) {
            Pools.register(BerserkerBlood.class, new ObjectPool<BerserkerBlood>(2, 6) {
                @Override
                protected BerserkerBlood newObject() {
                    UiHelper.log("BerserkerSkill newObject()!!");
                    return new BerserkerBlood();
                }
            });
            UiHelper.textValues.put("BerserkerSkill", "BerserkerSkill");
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        updateMelee(batch);
    }

    @Override
    public void stopSustainedAttack() {
        super.stopSustainedAttack();
        BerserkerBlood b = Pools.obtain(BerserkerBlood.class);
        // The third flag is true for the skill effect and false for the interval hit in
        // onAttackEnd. The last flag marks the extra awakened copy.
        b.launch(this, targets, true, skillCount, skillRange, spawnGroup, false);
        if (UiHelper.mainGroup != null) {
            UiHelper.mainGroup.addActor(b);
        }
        if (UiHelper.sceneActors != null) {
            UiHelper.sceneActors.add(b);
        }
        if (awakened) {
            // The awakened extra effect is rolled once per sustained skill, using wakeChance.
            if (UiHelper.rollChance(wakeChance)) {
                BerserkerBlood bb = Pools.obtain(BerserkerBlood.class);
                bb.launch(this, targets, true, skillCount, skillRange, spawnGroup, true);
                if (UiHelper.mainGroup != null) {
                    UiHelper.mainGroup.addActor(bb);
                }
                if (UiHelper.sceneActors != null) {
                    UiHelper.sceneActors.add(bb);
                }
            }
        }
        SoundManager.getInstance().playSound("launch8");
    }

    @Override
    public void startSkill(float x, float y) {
        super.startSkill(x, y);
        animState = 'A';
        animTime = 0;
        sustainedAttack = true;
        // Clearing atBoundary lets the skill start, and setDestination sets it again when the hero
        // next walks.
        atBoundary = false;
    }

    @Override
    public void updateHitBoxPosition() {
        if (facingRight) {
            float posX = getX() + getWidth() / 2f - 5;
            float posY = getY() + 20;
            hitbox.setPosition(posX, posY);
        } else {
            // Facing left moves the hitbox 25 units further left to follow the mirrored sprite.
            float posX = getX() + getWidth() / 2f - 30;
            float posY = getY() + 20;
            hitbox.setPosition(posX, posY);
        }
    }

    @Override
    public void drawEffect(Batch batch, float parentAlpha) {
        if (facingRight) {
            if (!UiHelper.isIdle)
                batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 50, getY() + 1);
        } else {
            if (!UiHelper.isIdle)
                batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 25, getY() + 1);
        }
    }

    @Override
    public void positionHealthBar() {
        if (facingRight) {
            // Places the bar 35 above the hitbox, shifted further left when facing left, matching
            // the hitbox shift.
            healthBar.setPosition(hitbox.x + hitbox.width / 2f - 10, hitbox.y + hitbox.height + 35);
        } else {
            healthBar.setPosition(hitbox.x + hitbox.width / 2f - 40, hitbox.y + hitbox.height + 35);
        }
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();
        // After the base handling, nothing else happens without a live target: no damage and no
        // sound.
        if (target == null || target.dead || target.pendingRemoval) {
            return;
        }
        if (ranking > 0) {
            if (attackCount >= attackInterval) {
                // The interval hit swaps the direct attackUnit damage for a blood effect. With
                // attackInterval 2, hits one and two deal damage, and the third launches the
                // effect.
                attackCount = 0;
                BerserkerBlood bb = Pools.obtain(BerserkerBlood.class);
                bb.launch(this, targets, false, skillCount, skillRange, spawnGroup, false);
                if (UiHelper.mainGroup != null) {
                    UiHelper.mainGroup.addActor(bb);
                }
                if (UiHelper.sceneActors != null) {
                    UiHelper.sceneActors.add(bb);
                }
            } else {
                attackCount++;
                target.attackUnit(this, target.monsterType);
            }
        } else {
            target.attackUnit(this, target.monsterType);
        }
        SoundManager.getInstance().playSoundNow("launch1");
    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        // During a sustained skill, only the base destination is updated, so the attack state
        // stays as it is.
        if (sustainedAttack) {
            return;
        }
        atBoundary = true;// 已經到達我方邊緣線
        attacking = false;
        target = null;
        animState = 'W';
        // The hitbox is moved first, because its centre decides the facing below.
        updateHitBoxPosition();
        // When the destination x equals the hitbox centre, the hero faces left.
        if (hitbox.x + hitbox.width / 2 < destination.x) {
            facingRight = true;
        } else {
            facingRight = false;
        }
    }
}
