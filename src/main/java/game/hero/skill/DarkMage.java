/*
 * Runs a ranged hero that fires pooled DarkMageLazerSkill projectiles toward destination, plus a
 * directed DarkMageSkill when its sustained skill ends. loadEffects reads the skill levels, loads
 * the flame frames when skill4 is learned and registers both pools once under a
 * UiHelper.textValues marker. onAttackEnd counts attacks toward a master laser and otherwise fires
 * one or, when awakened, sometimes two spread shots. stopSustainedAttack can also start a charge
 * that adds to damageBonus and speedBonus. Both draw and restoreBaseStats end the charge by
 * subtracting the amounts stored in buffDurations[2] and auraBonus[0].
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.DarkMageLazerSkill;
import app.skill.DarkMageSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.n_2;
import core2.Time;
import db.QueryResult;
import game.audio.SoundManager;
import util.MathUtil;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

// 다크메이지.
public class DarkMage extends Hero {

    /**
     * Only loaded when skill4 is learned, and only drawn while chargingActive, which needs
     * skill4Count above zero from the same branch.
     */
    public Animation<n_2> flameFrames;
    private int skill2Damage = 30;
    private int skill3Damage = 40;
    private int skill3Hits = 2;
    /**
     * Percentage of baseDamage added while charging. Example: baseDamage 200 and a count of 15 add
     * 30.
     */
    private int skill4Count = 0;
    private float skill4Duration = 0f;
    private boolean chargingActive = false;
    private float chargeTimer = 0f;
    /**
     * Awakening data divided by 10 and passed to UiHelper.rollChance. Example: data 250 gives 25.
     */
    private float wakeDivisor = 3f;
    @Override
    public void initHero(float x, float y, String adData, ObjectList units) {
        targets = units;
        loadIdleAnimation(x, y, adData);
        n_2[] tex = new n_2[8];
        TextureAtlas atlas = AssetLoader.assets.get(
                "image/hero/" + adData + "/walk.atlas", TextureAtlas.class);
        // Frames are named "Run1" to "Run8" and "Attack1" to "Attack7", unlike the indexed lookups
        // used by other heroes.
        for (int i = 0; i < 8; i++) tex[i] = atlas.findRegion("Run"+(i+1));
        walkAnim = new Animation<>(frameDuration, tex);
        hitFrame = 5;
        tex = new n_2[7];
        TextureAtlas atlas2 = AssetLoader.assets.get(
                "image/hero/" + adData + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < 7; i++) tex[i] = atlas2.findRegion("Attack"+(i+1));
        attackAnim = new Animation<>(attackFrameDuration, tex);
    }

    @Override
    public void loadStatsFromRecord(String adData, QueryResult rs) {
        super.loadStatsFromRecord(adData, rs);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        if (!skill1Id.equals("0")) {
            DataNode lvl = skillTable.get("skill1").get("level").get(skill1Id);
            ranking = lvl.getInt("data") + levelBonus;
            attackInterval = lvl.getInt("data2");
        }
        if (!skill2Id.equals("0")) {
            DataNode lvl = skillTable.get("skill2").get("level").get(skill2Id);
            tier = lvl.getInt("data")+ levelBonus;
            skill2Damage = lvl.getInt("data2");
            manaCost = lvl.getInt("mp");
        }
        // skill3 is read with no "0" check, so skill3Id must name an existing level entry.
        skill3Damage = skillTable.get("skill3").get("level").get(skill3Id).getInt("data");
        skill3Hits = skillTable.get("skill3").get("level").get(skill3Id).getInt("data2");
        if (awakened)
            wakeDivisor = skillTable.get("wakeSkill").get("level")
                    .get(wakeSkillId).getInt("data") / 10f;
        if (!skill4Id.equals("0")) {
            DataNode lvl = skillTable.get("skill4").get("level").get(skill4Id);
            skill4Count = lvl.getInt("data");
            skill4Duration = lvl.getFloat("data2");
            n_2[] tex = new n_2[5];
            TextureAtlas atlas = AssetLoader.assets.get(
                    "image/effect/darkMageSkill.atlas", TextureAtlas.class);
            for (int i = 0; i < 5; i++) tex[i] = atlas.findRegion("flame_2", i);
            flameFrames = new Animation<>(.11f, tex);
        }
        // Both pools are registered together under one marker, so the first Dark Mage's
        // loadEffects sets them up for every instance.
        if (UiHelper.textValues.get("DarkMageSkill") == null) {
            Pools.set(DarkMageLazerSkill.class, new ObjectPool<DarkMageLazerSkill>(4, 8) {
                @Override
                protected DarkMageLazerSkill newObject() {
                    UiHelper.log("DarkMageSkill newObject()!!");
                    return new DarkMageLazerSkill();
                }
            });
            Pools.set(DarkMageSkill.class, new ObjectPool<DarkMageSkill>(1, 2) {
                @Override
                protected DarkMageSkill newObject() {
                    UiHelper.log("DarkMageMasterSkill newObject()!!");
                    return new DarkMageSkill();
                }
            });
            UiHelper.textValues.put("DarkMageSkill", "DarkMageSkill");
        }
    }

    @Override
    public void draw(Batch batch, float dt) {
        // The flame is drawn before super.draw, so it appears behind the hero. Its timer pauses
        // with the game, and at 10 the charge ends by subtracting exactly the stored bonus
        // amounts.
        if (chargingActive) {
            if (!UiHelper.isPause)
                chargeTimer += Time.DeltaTimer.getDeltaTime();
            if (!UiHelper.isIdle)
                batch.draw(flameFrames
                    .getKeyFrame(chargeTimer, true),
                    getX() - 17f, getY() - 17f);
            if (chargeTimer >= 10f) {
                chargingActive = false;
                damageBonus -= buffDurations[2];
                speedBonus -= auraBonus[0];
            }
        }
        super.draw(batch, dt);
        // Runs after the hero is drawn, on every frame.
        seekTarget(batch);
    }

    @Override
    public void stopSustainedAttack() {
        super.stopSustainedAttack();
        float sx = getX() + getWidth() / 2f;
        float sy = getY() + getHeight() / 2f;
        // This value is the angle from the hero's centre to destination. destination is pushed
        // designWidth along it, so the skill travels a fixed long distance. Example: a target
        // straight to the right gives angle 0 and fx = sx + designWidth.
        float dist = MathUtil.atan2(destination.y - sy, destination.x - sx);
        float fx = sx + MathUtil.cos(dist) * AssetLoader.designWidth;
        float fy = sy + MathUtil.sin(dist) * AssetLoader.designWidth;
        destination.set(fx, fy);
        DarkMageSkill ds = Pools.obtain(DarkMageSkill.class);
        ds.init(this, targets, destination, skill2Damage);
        if (UiHelper.mainGroup != null)
            UiHelper.mainGroup.addActor(ds);
        if (UiHelper.sceneActors != null)
            UiHelper.sceneActors.add(ds);
        SoundManager.getInstance().playSoundQueued("launch7",1.5f);
        // The charge starts only when none is running, so its bonuses never stack. The added
        // amounts are stored in buffDurations[2] and auraBonus[0] so they can be taken back later.
        if (!chargingActive && skill4Count > 0) {
            chargingActive = true;
            chargeTimer = 0f;
            buffDurations[2] = (baseDamage * skill4Count) / 100L;
            damageBonus += buffDurations[2];
            auraBonus[0] = skill4Duration;
            speedBonus += auraBonus[0];
        }
    }

    @Override
    public void startSkill(float sx, float sy) {
        super.startSkill(sx, sy);
        // movePoint is overwritten by onAttackEnd's shots, so it holds the skill point only until
        // the next attack ends.
        movePoint.set(sx, sy);
        animState = 'A';
        stateTime = 0f;
        sustainedAttack = true;
    }

    @Override
    public void restoreBaseStats() {
        // The charge bonus is removed with the stored amounts before the base restore runs.
        if (chargingActive) {
            chargingActive = false;
            chargeTimer = 0f;
            damageBonus -= buffDurations[2];
            speedBonus -= auraBonus[0];
        }
        super.restoreBaseStats();
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();
        boolean master = false;
        // The counter runs up to attackInterval, so with ranking above zero the master laser fires
        // on every (attackInterval + 1)th attack. Example: an interval of 2 fires it on the third
        // attack.
        if (ranking > 0) {
            if (attackCount >= attackInterval) {
                attackCount = 0;
                master = true;
            } else {
                attackCount++;
            }
        }
        if (master) {
            // The master laser aims at destination itself rather than at a point extended by
            // designWidth.
            DarkMageLazerSkill lazerMaster = Pools.obtain(DarkMageLazerSkill.class);
            lazerMaster.init(this, targets, destination, master, skill3Damage, skill3Hits);
            addEffect(lazerMaster);
            if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(lazerMaster);
        }else {
            int shots = 1;
            // When awakened, a successful roll fires two shots. getSpreadOffset fans them about
            // baseAngle with step 0.06, and each aim point is set designWidth along its angle.
            if (awakened && UiHelper.rollChance(wakeDivisor)) shots = 2;
            float sx = getX() + getWidth() / 2f + 5;
            float sy = getY() + getHeight() / 2f - 40f;
            float baseAngle = MathUtil.atan2(destination.y - sy,
                    destination.x - sx);
            for (int i = 0; i < shots; i++) {
                float spread = UiHelper.getSpreadOffset(shots, i, baseAngle, 0.06f);
                float dx = MathUtil.cos(spread) * AssetLoader.designWidth;
                float dy = MathUtil.sin(spread) * AssetLoader.designWidth;
                movePoint.set(sx + dx, sy + dy);
                DarkMageLazerSkill lazer = Pools.obtain(DarkMageLazerSkill.class);
                lazer.init(this, targets, movePoint,master, skill3Damage, skill3Hits);
                addEffect(lazer);
                if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(lazer);
            }
        }
        SoundManager.getInstance().playSoundNow("launch1");
    }

}
