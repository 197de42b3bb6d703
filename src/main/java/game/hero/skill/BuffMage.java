/*
 * Support caster hero built on pooled skill actors. Normal attacks throw a MagePotionSkill at the
 * destination, tagged on every interval hit. startSkill stores the skill point in movePoint and
 * begins a sustained attack, and stopSustainedAttack then spawns several MageWeaponSkill actors
 * there in spawnGroup. There are three of them, or the wake level's count when awakened. It seeks
 * targets while drawing, using 8-frame walk and attack animations.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.data.QueryResult;
import app.skill.MagePotionSkill;
import app.skill.MageWeaponSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;
import com.badlogic.gdx.scenes.scene2d.Group;

public class BuffMage extends Hero {
    /**
     * Read from the skill 3 row and passed to every MageWeaponSkill launch.
     */
    int skillCount = 0;
    float skillRange = 0;
    /**
     * The weapon count when awakened. Unlike the other heroes' wake values, it is not divided by
     * 10, and it is passed to each launch even when not awakened.
     */
    private int wakeCount = 3;
    /**
     * The group that holds the spawned MageWeaponSkill actors.
     */
    Group spawnGroup;

    public BuffMage(Group spawnGroup) {
        this.spawnGroup = spawnGroup;
    }

    @Override
    public void initHero(float posX, float posY, String name, ObjectList targets) {
        this.targets = targets;
        loadIdleAnimation(posX, posY, name);

        int walkLength = 8;
        TextureRegion[] walkFrames = new TextureRegion[walkLength];
        // Walk and attack frames come from two separate atlases, with eight "Run" and eight
        // "Attack" regions.
        TextureAtlas walkAtlas = AssetLoader.assets.R("image/hero/" + name + "/walk.atlas",
                TextureAtlas.class);
        for (int i = 0; i < walkFrames.length; i++) {
            walkFrames[i] = walkAtlas.O("Run", i);
        }
        walkAnim = new Animation<>(runSpeed, walkFrames);

        int len = 8;
        TextureRegion[] attackFrames = new TextureRegion[len];
        TextureAtlas atlas = AssetLoader.assets.R("image/hero/" + name + "/attack.atlas",
                TextureAtlas.class);
        for (int i = 0; i < attackFrames.length; i++) {
            attackFrames[i] = atlas.O("Attack", i);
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
        // hitFrame 4 is earlier than the other heroes' 5 or 7.
        hitFrame = 4;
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
        DataNode node3 = skillTable.child("skill3").child("level").child(skill3Id);
        skillCount = node3.getInt("data");
        skillRange = node3.getFloat("data2");
        if (awakened) {
            wakeCount = skillTable.child("wakeSkill").child("level").child(wakeSkillId).getInt("data");
        }
        // The key guards both pool registrations together, so both pools are registered once.
        if (UiHelper.textValues.get("BuffMageMasterSkill") == null) {
            Pools.register(MagePotionSkill.class, new ObjectPool<MagePotionSkill>(2, 20) {
                @Override
                protected MagePotionSkill newObject() {
                    UiHelper.log("BuffMageSkill newObject()!!");
                    return new MagePotionSkill();
                }
            });
            Pools.register(MageWeaponSkill.class, new ObjectPool<MageWeaponSkill>(1, 4) {
                @Override
                protected MageWeaponSkill newObject() {
                    UiHelper.log("BuffMageMasterSkill newObject()!!");
                    return new MageWeaponSkill();
                }
            });
            UiHelper.textValues.put("BuffMageMasterSkill", "BuffMageMasterSkill");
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
        // The point is copied once, before the loop, so every weapon starts from the point that
        // startSkill stored.
        float x = movePoint.x;
        float y = movePoint.y;
        // Three weapons by default, and wakeCount when awakened, so a wake count of 5 spawns five.
        int count = 3;
        if (awakened) {
            count = wakeCount;
        }
        for (int i = 0; i < count; i++) {
            MageWeaponSkill ms = Pools.obtain(MageWeaponSkill.class);
            // Each weapon gets its index i, so launches in the same cast can tell themselves
            // apart.
            ms.launch(x, y, this, targets, skillCount, skillRange, i, wakeCount);
            // Weapons go into spawnGroup rather than through addEffect, unlike the potion in
            // onAttackEnd.
            spawnGroup.addActor(ms);
            if (UiHelper.sceneActors != null) {
                UiHelper.sceneActors.add(ms);
            }
        }
    }

    @Override
    public void startSkill(float x, float y) {
        super.startSkill(x, y);
        // movePoint must hold the skill point until stopSustainedAttack reads it.
        movePoint.set(x, y);
        // Clearing attacking stops any normal attack in progress before the skill animation
        // restarts at frame 0.
        attacking = false;
        animState = 'A';
        animTime = 0;
        sustainedAttack = true;
    }

    @Override
    public void updateHitBoxPosition() {
        // Centres the hitbox on the sprite, shifted 25 left and 30 down.
        float posX = getX() + getWidth() / 2f - 25;
        float posY = getY() + getHeight() / 2f - 30;
        hitbox.setPosition(posX, posY);
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();
        boolean tag = false;
        if (ranking > 0) {
            // With attackInterval 3, the fourth potion is tagged and the counter resets.
            if (attackCount >= attackInterval) {
                attackCount = 0;
                tag = true;
            } else {
                attackCount++;
            }
        }
        MagePotionSkill mp = Pools.obtain(MagePotionSkill.class);
        // The potion flies toward the current destination and is owned through addEffect and the
        // scene list.
        mp.launch(this, targets, destination, tag);
        addEffect(mp);
        if (UiHelper.sceneActors != null) {
            UiHelper.sceneActors.add(mp);
        }
    }
}
