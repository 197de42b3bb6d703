/*
 * Melee hero that throws pooled ThrowingAxe effects. It draws mirrored 7-frame walk and attack
 * animations and seeks targets while drawing. onAttackEnd throws one axe, or a fan of three on
 * every interval hit, and when awakened it may roll for a fan of five. stopSustainedAttack throws
 * a single axe toward the destination. The values read in loadEffects ride along on every axe.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.skill.AxeKnightLazer;
import app.skill.ThrowingAxe;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.audio.SoundManager;
import util.MathUtil;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class AxeKnight extends Hero {
    /**
     * skill2Count, skill3Value and skill3Timer are not used here and are passed as they are to
     * every ThrowingAxe launch.
     */
    int skill2Count = 0;
    int skill3Value = 0;
    float skill3Timer = 0;
    /**
     * Percent-style chance for the five-axe volley. It is replaced by the wake level's data
     * divided by 10, so data 35 gives 3.5.
     */
    float wakeSkillValue = 3;

    @Override
    public void drawAttacking(Batch batch, float parentAlpha) {
        // Clears stateTime and sets attacking before advancing the attack, so the frame drawn
        // below matches this update.
        stateTime = 0;
        attacking = true;
        updateAttack(batch, parentAlpha);
        if (!UiHelper.isIdle) {
            batch.draw(attackAnim.getKeyFrame(animTime, true),
                    facingRight ? getX() - 2 : getX() + 80, getY() + 6, facingRight ? 112 : -112, 116);
        }
    }

    @Override
    public void drawIdle(Batch batch, float parentAlpha) {
        if (!UiHelper.isIdle) {
            batch.draw(idleAnim.getKeyFrame(animTime, true),
                    facingRight ? getX() : getX() + 80, getY(), facingRight ? getWidth() : -getWidth(), getHeight());
        }
    }

    @Override
    public void drawWalk(Batch batch, float parentAlpha) {
        if (!UiHelper.isIdle) {
            batch.draw(walkAnim.getKeyFrame(animTime, true),
                    facingRight ? getX() : getX() + 80, getY(), facingRight ? 113 : -113, 106);
        }
    }

    @Override
    public void initHero(float posX, float posY, String name, ObjectList targets) {
        this.targets = targets;
        loadIdleAnimation(posX, posY, name);

        int walkLength = 7;
        TextureRegion[] walkFrames = new TextureRegion[walkLength];
        // Walk and attack frames both come from this one atlas, under the _WALK and _ATTACK
        // prefixes.
        TextureAtlas walkAtlas = AssetLoader.assets.R("image/hero/" + name + "/axeKnight.atlas", TextureAtlas.class);
        for (int i = 0; i < walkFrames.length; i++) {
            walkFrames[i] = walkAtlas.O("_WALK", i);
        }
        // Walking plays at runSpeed, while the attack below uses frameTime.
        walkAnim = new Animation<>(runSpeed, walkFrames);

        int len = 7;
        TextureRegion[] attackFrames = new TextureRegion[len];
        for (int i = 0; i < attackFrames.length; i++) {
            attackFrames[i] = walkAtlas.O("_ATTACK", i);
        }
        attackAnim = new Animation<>(frameTime, attackFrames);
    }

    @Override
    public void loadStatsFromRecord(String name, QueryResult record) {
        super.loadStatsFromRecord(name, record);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        hitFrame = 5;
        if (!skill1Id.equals("0")) {
            DataNode node = skillTable.child("skill1").child("level").child(skill1Id);
            attackInterval = node.getInt("data2");
            // bonusValue is added to both ranking and tier, so a bonus can turn on the tagged
            // volley even at a low skill level.
            ranking = node.getInt("data") + bonusValue;
        }
        if (!skill2Id.equals("0")) {
            DataNode node = skillTable.child("skill2").child("level").child(skill2Id);
            tier = node.getInt("data") + bonusValue;
            skill2Count = node.getInt("data2");
            mpCost = node.getInt("mp");
        }
        if (!skill3Id.equals("0")) {
            skill3Value = skillTable.child("skill3").child("level").child(skill3Id).getInt("data");
            skill3Timer = 0;
        }
        if (awakened) {
            // Read only when awakened. Otherwise the default of 3 stays, although it is only
            // consulted when awakened.
            wakeSkillValue = skillTable.child("wakeSkill").child("level").child(wakeSkillId).getInt("data") / 10f;
        }
        if (UiHelper.textValues.get("AxeKnightSkill") == null) {
            Pools.register(ThrowingAxe.class, new ObjectPool<ThrowingAxe>(3, 15) {
                @Override
                protected ThrowingAxe newObject() {
                    UiHelper.log("AxeKnightSkill newObject");
                    return new ThrowingAxe();
                }
            });
            Pools.register(AxeKnightLazer.class, new ObjectPool<AxeKnightLazer>(1, 6) {
                @Override
                protected AxeKnightLazer newObject() {
                    UiHelper.log("AxeKnightMasterSkill newObject");
                    return new AxeKnightLazer();
                }
            });
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        seekTarget(batch);
    }

    @Override
    public void stopSustainedAttack() {
        super.stopSustainedAttack();
        ThrowingAxe axe = Pools.obtain(ThrowingAxe.class);
        // The skill axe flies straight at the destination with tag false and the fifth flag true,
        // while normal throws pass the tag and false.
        axe.launch(this, targets, destination, false, true, skill2Count, skill3Value, skill3Timer);
        addEffect(axe);
        if (UiHelper.sceneActors != null) {
            UiHelper.sceneActors.add(axe);
        }
        SoundManager.getInstance().playSoundQueued("launch2", 0.7f);
    }

    @Override
    public void startSkill(float x, float y) {
        super.startSkill(x, y);
        // movePoint keeps the skill point, but onAttackEnd overwrites it as scratch for each axe.
        movePoint.set(x, y);
        animState = 'A';
        animTime = 0;
        sustainedAttack = true;
    }

    @Override
    public void updateHitBoxPosition() {
        // Centres the hitbox on the sprite, shifted 40 left and 30 down.
        float posX = getX() + getWidth() / 2f - 40;
        float posY = getY() + getHeight() / 2f - 30;
        hitbox.setPosition(posX, posY);
    }

    @Override
    public void drawEffect(Batch batch, float parentAlpha) {
        if (facingRight) {
            if (!UiHelper.isIdle)
                batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 3, getY() + 5);
        } else {
            if (!UiHelper.isIdle)
                batch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 3, getY() + 5);
        }

    }

    @Override
    public void onAttackEnd() {
        boolean tag = false;
        int count = 1;

        // With attackInterval 2, shots one and two raise the counter to 2, and the third throws
        // three tagged axes.
        if (ranking > 0) {
            if (attackCount >= attackInterval) {
                attackCount = 0;
                count = 3;
                tag = true;
            } else {
                attackCount++;
            }
        }
        float degree = 0.08f;
        // The awakened roll happens only on a volley hit, turning three axes into five with a
        // slightly wider step of 0.085.
        if (count > 1 && awakened) {
            if (UiHelper.rollChance(wakeSkillValue)) {
                count = 5;
                degree = 0.085f;
            }
        }
        float posX = getX() + getWidth() / 2f;
        // Axes leave from the sprite's horizontal centre, 40 units below its vertical centre.
        float posY = getY() + getHeight() / 2f - 40;

        float baseAngle = MathUtil.atan2(destination.y - posY, destination.x - posX);

        for (int i = 0; i < count; i++) {
            float angle = UiHelper.getSpreadOffset(count, i, baseAngle, degree);
            // Like the Archer's arrows, each axe aims one designWidth out along its spread angle,
            // so it passes through the enemy instead of stopping at it.
            float targetX = MathUtil.cos(angle) * AssetLoader.designWidth + posX;
            float targetY = MathUtil.sin(angle) * AssetLoader.designWidth + posY;

            movePoint.set(targetX, targetY);

            ThrowingAxe axe = Pools.obtain(ThrowingAxe.class);
            axe.launch(this, targets, movePoint, tag, false, skill2Count, skill3Value, skill3Timer);

            addEffect(axe);
            if (UiHelper.sceneActors != null) {
                UiHelper.sceneActors.add(axe);
            }
        }
        SoundManager.getInstance().playSoundNowAt("launch2", 0.7f);
    }

}
