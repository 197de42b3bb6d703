/*
 * Sets up a hero that fires pooled projectiles. Regular attack ends spawn HunterComboSkill shots
 * aimed from a point near the body toward destination. Ending a sustained skill releases two timed
 * volleys of HunterArrowSkill around movePoint, which startSkill records. loadEffects copies
 * skill-level values into orbDamage, spearDamage and spearPierce and registers both pools behind
 * one shared marker, so it must run before any attack callback.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.HunterArrowSkill;
import app.skill.HunterComboSkill;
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

public class HunterHero extends Hero {

    /**
     * Damage for each volley arrow; skill2 overwrites it when skill2 is set.
     */
    private int orbDamage;
    /**
     * Damage and pierce go to every HunterComboSkill shot; both are replaced by skill3 data in
     * loadEffects.
     */
    private int spearDamage;
    private int spearPierce;

    public HunterHero() {
        super();
        orbDamage = 30;
        spearDamage = 40;
        spearPierce = 1;
    }

    @Override
    public void initHero(float startX, float startY, String productId, ObjectList targetList) {
        targets = targetList;
        loadIdleAnimation(startX, startY, productId);

        // 10 walk frames and 8 attack frames; each loop bound must match its array length.
        n_2[] run = new n_2[10];
        TextureAtlas runAtlas = AssetLoader.assets.get("image/hero/" + productId + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < 10; i++) {
            run[i] = runAtlas.O("Walk", i);
        }

        walkAnim = new Animation<n_2>(walkFrameDuration, run);

        n_2[] atk = new n_2[8];
        TextureAtlas atkAtlas = AssetLoader.assets.get("image/hero/" + productId + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < 8; i++) {
            atk[i] = atkAtlas.O("Attack", i);
        }

        attackAnim = new Animation<n_2>(attackFrameDuration, atk);
    }

    @Override
    public void loadStatsFromRecord(String productId, QueryResult r) {
        super.loadStatsFromRecord(productId, r);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        hitFrame = 5;

        String code;
        DataNode level;

        if (!skill1Id.equals("0")) {
            code = skill1Id;
            level = GameConfig.child("skill1").child("level").child(code);
            ranking = level.getInt("data") + levelBonus;
            attackInterval = level.getInt("data2");
        }



        if (!skill2Id.equals("0")) {
            code = skill2Id;
            level = GameConfig.child("skill2").child("level").child(code);
            tier = level.getInt("data") + levelBonus;
            // Here skill2 also supplies the volley damage, whereas the other heroes take only tier
            // and mana from it.
            orbDamage = level.getInt("data2");
            manaCost = level.getInt("mp");
        }



        // skill3 is read with no "0" check, so skill3Id must always name a level entry.
        code = skill3Id;
        level = GameConfig.child("skill3").child("level").child(code);
        spearDamage = level.getInt("data");
        spearPierce = level.getInt("data2");

        // 오브젝트 풀은 최초 한 번만 등록한다
        if (UiHelper.textValues.get("HunterSkill") == null) {
            Pools.register(HunterComboSkill.class, new ObjectPool<HunterComboSkill>(3, 20) {
                @Override
                protected HunterComboSkill newObject() {
                    UiHelper.log("HunterSkill newObject");
                    return new HunterComboSkill();
                }
            });
            UiHelper.textValues.put("HunterSkill", "HunterSkill");

            // This pool is registered inside the same guard, so both pools depend on the single
            // HunterSkill marker.
            Pools.register(HunterArrowSkill.class, new ObjectPool<HunterArrowSkill>(3, 30) {
                @Override
                protected HunterArrowSkill newObject() {
                    UiHelper.log("HnuterMasterSkill newObject");
                    return new HunterArrowSkill();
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
        HunterArrowSkill proj;

        // 첫 번째 대열: 13발, 0.14초 간격
        float cx = movePoint.x + 115;
        // The volley centre is fixed at 115 right of and 88 above movePoint, so movePoint
        // (200,100) gives a centre of (315,188).
        float cy = movePoint.y + 88;
        float s = 40;
        float xs = s * 2;

        // These are parallel arrays: offsetX[i] pairs with offsetY[i]. The first eight spots form
        // a row along cy from cx-90 to cx+90, with cx listed twice. The last five form a row 40
        // higher, from cx-80 to cx+80.
        float[] offsetX = {
                cx, cx + 30,     cx + 60,      cx + 90,
                cx, cx - 30,     cx - 60,      cx - 90,
                cx, cx - s,      cx - xs,      cx + s,  cx + xs
        };
        float[] offsetY = {
                cy,  cy,         cy,           cy,
                cy,  cy,         cy,           cy,
                cy + s, cy + s,  cy + s,       cy + s, cy + s
        };

        float timer = 0;
        // Each arrow's delay grows by 0.14, so the 13th arrow starts at 12 × 0.14 = 1.68; the
        // bound of 13 must match both array lengths.
        for (int i = 0; i < 13; i++) {
            proj = Pools.obtain(HunterArrowSkill.class);
            proj.spawn(this, targets, offsetX[i], offsetY[i], orbDamage, timer);
            Group stage = UiHelper.mainGroup;
            if (stage != null) stage.addActor(proj);
            ObjectList sa = UiHelper.sceneActors;
            if (sa != null) sa.add(proj);
            timer += 0.14f;
        }

        // The launch sound plays once, after all first-volley arrows are spawned and before the
        // second volley.
        SoundManager.getInstance().playSoundNow("launch4");

        // 두 번째 대열: 12발, 0.18초 간격
        timer = 0;
        s = 50;
        // With hs at 50, the second pattern is three spots above (cx at cy+85, cx±50 at cy+70), a
        // row of five at cy-45 from cx-80 to cx+80, the centre, and three below (cx at cy-80,
        // cx±50 at cy-65).
        float hs = s;

        offsetX = new float[]{
                cx,      cx - hs,  cx + hs,  cx,      cx - 40,    cx - 80,      cx + 40, cx + 80,
                cx,      cx,       cx - hs,  cx + hs
        };
        offsetY = new float[]{
                cy + 85, cy + 70,  cy + 70,  cy - 45, cy - 45,    cy - 45,      cy - 45, cy - 45,
                cy,      cy - 80,  cy - 65,  cy - 65
        };

        // timer restarted at 0, so this volley overlaps the first; its 12th arrow starts at 11 ×
        // 0.18 = 1.98.
        for (int i = 0; i < 12; i++) {
            proj = Pools.obtain(HunterArrowSkill.class);
            proj.spawn(this, targets, offsetX[i], offsetY[i], orbDamage, timer);
            Group stage = UiHelper.mainGroup;
            if (stage != null) stage.addActor(proj);
            ObjectList sa = UiHelper.sceneActors;
            if (sa != null) sa.add(proj);
            timer += 0.18f;
        }
    }

    @Override
    public void startSkill(float x, float y) {
        super.startSkill(x, y);
        movePoint.set(x, y);
        state = 'A';
        elapsed = 0;
        sustainedAttack = true;
    }

    @Override
    public void onAttackEnd() {
        // super.onAttackEnd is not called here, unlike the other heroes. spreadSteps stays 0, so
        // the loop covers every one of projCount shots.
        int projCount = 1;
        int spreadSteps = 0;
        boolean fire = false;
        float angleStep = 0.09f;
        float centreAngle;
        float aim;

        // 일정 횟수마다 3발 동시 발사
        if (ranking > 0) {
            // Once the counter reaches attackInterval, this attack fires three shots instead of
            // one and the counter resets.
            if (attackCount >= attackInterval) {
                fire = true;
                attackCount = 0;
                projCount = 3;
            } else {
                attackCount++;
            }
        }

        // Shots start 7 right of and 15 below the centre, and centreAngle points from that origin
        // to destination.
        float originX = getX() + getWidth() / 2 + 7;
        float originY = getY() + getHeight() / 2 - 15;
        centreAngle = MathUtil.atan2(destination.y - originY, destination.x - originX);
        float savedMoveX = movePoint.x;
        float savedMoveY = movePoint.y;
        for (int i = spreadSteps; i < projCount; i++) {
            // getSpreadOffset turns the count, index, centre angle and 0.09 step into each shot's
            // angle. The target point lies designWidth along that angle, not at destination
            // itself.
            aim = UiHelper.getSpreadOffset(projCount, i, centreAngle, angleStep);
            float destX = originX + MathUtil.cos(aim) * AssetLoader.designWidth;
            float destY = originY + MathUtil.sin(aim) * AssetLoader.designWidth;
            // movePoint briefly holds each shot's target and is restored after the loop, so the
            // point later used by stopSustainedAttack is kept.
            movePoint.set(destX, destY);
            HunterComboSkill proj = Pools.obtain(HunterComboSkill.class);
            proj.spawn(this, targets, movePoint, fire, spearDamage, spearPierce);
            addEffect(proj);
            ObjectList sa = UiHelper.sceneActors;
            if (sa != null) sa.add(proj);
        }
        movePoint.set(savedMoveX, savedMoveY);

        // A three-shot volley plays launch4; a single shot plays arrow.
        if (fire) {
            SoundManager.getInstance().playSoundNow("launch4");
        } else {
            SoundManager.getInstance().playSoundNow("arrow");
        }
    }

}
