/*
 * Runs a ranged fire hero whose attacks launch pooled FireMageFireball projectiles and whose
 * sustained skill ends in a pooled FireMageExplosion. loadEffects reads skill levels and registers
 * all three pools on every call. startSkill stores the target point in movePoint, and
 * stopSustainedAttack passes movePoint to the explosion along with parentGroup3, skill3Hits and
 * wakeDamage. onAttackEnd counts attacks so that every (attackInterval + 1)th attack fires a
 * three-fireball spread flagged as master.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.FireMageExplosion;
import app.skill.FireMageFireball;
import app.skill.FireMageSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Group;
import db.QueryResult;
import game.audio.SoundManager;
import util.MathUtil;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

// 파이어메이지
public class FireMage extends Hero {
    /**
     * Group handed to each explosion on activation.
     */
    Group parentGroup3;
    private int skill3Damage = 40;
    private int skill3Hits = 20;
    /**
     * Passed to the explosion; keeps 5 unless awakening data replaces it.
     */
    private int wakeDamage = 5;
    public FireMage(Group unitStage) {
        this.parentGroup3 = unitStage;
    }

    @Override
    public void initHero(float x, float y, String adData, ObjectList units) {
        targets = units;
        loadIdleAnimation(x, y, adData);
        n_2[] tex = new n_2[6];
        TextureAtlas atlas = AssetLoader.assets.get(
                "image/hero/" + adData + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < 6; i++) tex[i] = atlas.findRegion("Run", i);
        // Overrides the shared frameDuration with 0.12 so later uses match the walk animation
        // built here.
        frameDuration =.12f;
        walkAnim = new Animation<>(.12f, tex);

        tex = new n_2[5];
        atlas = AssetLoader.assets.get(
                "image/hero/" + adData + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < 5; i++) tex[i] = atlas.findRegion("Attack-2", i);
        attackAnim = new Animation<>(attackFrameDuration, tex);
    }

    @Override
    public void loadStatsFromRecord(String adData, QueryResult rs) {
        super.loadStatsFromRecord(adData, rs);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        // The hit frame is set here rather than in initHero, so it takes effect only after
        // loadEffects runs.
        hitFrame= 3;
        if (!skill1Id.equals("0")) {
            DataNode lvl = skillTable.get("skill1").get("level").get(skill1Id);
            ranking = lvl.getInt("data") + levelBonus;
            attackInterval = lvl.getInt("data2");
        }
        if (!skill2Id.equals("0")) {
            DataNode lvl = skillTable.get("skill2").get("level").get(skill2Id);
            tier = lvl.getInt("data")+ levelBonus;
            manaCost = lvl.getInt("mp");
        }
        // skill3 is read with no "0" check, so skill3Id must name an existing level entry.
        DataNode lvl = skillTable.get("skill3").get("level").get(skill3Id);
        // Damage and hit count read from the selected level held
        // in lvl.
        skill3Damage = lvl.getInt("data");
        skill3Hits = lvl.getInt("data2");
        if (awakened)
            wakeDamage = skillTable.get("wakeSkill").get("level")
                    .get(wakeSkillId).getInt("data");
        // No marker guard here: the three pools are registered again on every loadEffects call.
        Pools.set(FireMageExplosion.class, new ObjectPool<FireMageExplosion>(4, 20) {
            @Override
            protected FireMageExplosion newObject() {
                UiHelper.log("FireMageMasterSkill newObject()!!");
                return new FireMageExplosion();
            }
        });
        Pools.set(FireMageFireball.class, new ObjectPool<FireMageFireball>(4, 20) {
            @Override
            protected FireMageFireball newObject() {
                UiHelper.log("FireMageSkill newObject()!!");
                return new FireMageFireball();
            }
        });
        Pools.set(FireMageSkill.class, new ObjectPool<FireMageSkill>(1, 3) {
            @Override
            protected FireMageSkill newObject() {
                UiHelper.log("FireMage2Skill newObject()!!");
                return new FireMageSkill();
            }
        });
    }

    @Override
    public void draw(Batch batch, float dt) {
        super.draw(batch, dt);
        seekTarget(batch);
    }

    @Override
    public void stopSustainedAttack() {
        super.stopSustainedAttack();
        FireMageExplosion ms1 = Pools.obtain(FireMageExplosion.class);
        // Uses the point last stored in movePoint, which startSkill sets to the skill's target
        // point and onAttackEnd overwrites with each fireball's aim point.
        ms1.activate(this, targets,
                movePoint, parentGroup3, skill3Hits, wakeDamage);
        if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(ms1);
        if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(ms1);
        SoundManager.getInstance().playSound("launch9");
    }

    @Override
    public void startSkill(float sx, float sy) {
        super.startSkill(sx, sy);
        movePoint.set(sx, sy);
        animState = 'A';
        stateTime = 0f;
        sustainedAttack = true;
    }

    @Override
    public void updateHitBoxPosition() {
        // The hitbox sits 30 left of and below the sprite centre, whatever the facing.
        float hx = getX() + getWidth() / 2f - 30f;
        float hy = getY() + getHeight() / 2f - 30f;
        hitbox.setPosition(hx, hy);
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();
        int shots = 1;
        boolean master = false;
        if (ranking > 0) {
            // Example: with interval 2, attacks one and two raise the count to 2, then the third
            // resets it and fires three master fireballs.
            if (attackCount >= attackInterval) {
                attackCount = 0;
                shots = 3;
                master = true;
            } else {
                attackCount++;
            }
        }
        float sx = getX() + getWidth() / 2f - 5f;
        float sy = getY() + getHeight() / 2f - 30f;
        float baseAngle = MathUtil.atan2(
                destination.y - sy, destination.x - sx);

        for (int i = 0; i < shots; i++) {
            // Each shot's angle comes from getSpreadOffset with step 0.085 about the aim at
            // destination. Its aim point is designWidth along that angle, written into the reused
            // movePoint.
            float spread = UiHelper.getSpreadOffset(shots, i, baseAngle, 0.085f);
            float dx = MathUtil.cos(spread) * AssetLoader.designWidth;
            float dy = MathUtil.sin(spread) * AssetLoader.designWidth;
            movePoint.set(sx + dx, sy + dy);
            FireMageFireball fireball = Pools.obtain(FireMageFireball.class);
            fireball.launchFrom(
                    this, targets, movePoint, master, skill3Damage, skill3Hits);
            addEffect(fireball);
            if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(fireball);
        }
        SoundManager.getInstance().playSoundNow("launch1");
    }



}
