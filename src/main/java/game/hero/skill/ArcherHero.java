/*
 * Sets up a hero whose attacks spawn pooled GladiatorWeaponSwing actors. initHero builds the walk
 * and attack animations from per-product atlases. loadEffects reads skill levels from GameConfig
 * into fields and registers the shared pool once, so it must run before the attack callbacks that
 * read those fields. Each regular attack end counts toward a strong shot that fires once the
 * counter reaches attackInterval. When the hero is awakened, a random roll can turn that shot into
 * the same launch that is used when a sustained skill stops.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.GladiatorWeaponSwing;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Group;
import db.QueryResult;
import game.audio.SoundManager;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class ArcherHero extends Hero {

    /**
     * Pierce and range are handed to every swing this hero creates; the constructor values last
     * only until loadEffects reads skill3.
     */
    private int arrowPierce;
    private int arrowRange;
    /**
     * Chance passed to UiHelper.rollChance for the strong shot in onAttackEnd; it is replaced only
     * for awakened heroes.
     */
    private float wakeCooldown;

    public ArcherHero() {
        super();
        arrowPierce  = 1;
        arrowRange   = 20;
        wakeCooldown = 2.0f;
    }

    @Override
    public void initHero(float startX, float startY, String productId, ObjectList targetList) {
        targets = targetList;
        loadIdleAnimation(startX, startY, productId);

        // The array size and the loop bound must stay equal at 18, and both attack values at 12,
        // so every slot gets a frame.
        n_2[] run = new n_2[18];
        TextureAtlas runAtlas = AssetLoader.assets.get("image/hero/" + productId + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < 18; i++) {
            run[i] = runAtlas.O("Running", i);
        }

        walkAnim = new Animation<n_2>(walkFrameDuration, run);

        n_2[] atk = new n_2[12];
        TextureAtlas atkAtlas = AssetLoader.assets.get("image/hero/" + productId + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < 12; i++) {
            atk[i] = atkAtlas.O("Attacking", i);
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
        hitFrame = 8;

        String code;
        DataNode level;

        // A skill id of "0" skips the lookup and leaves ranking and attackInterval as
        // super.loadEffects left them.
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
            manaCost = level.getInt("mp");
        }



        // Unlike skills 1 and 2, skill3 is read with no "0" check, so skill3Id must always name a
        // level entry.
        code = skill3Id;
        level = GameConfig.child("skill3").child("level").child(code);
        arrowPierce = level.getInt("data");
        arrowRange = level.getInt("data2");

        if (awakened) {
            level = GameConfig.child("wakeSkill").child("level").child(wakeSkillId);
            // Float division keeps the fraction, so a stored 25 becomes 2.5 for the roll.
            wakeCooldown = level.getInt("data") / 10f;
        }

        // 오브젝트 풀은 최초 한 번만 등록한다
        if (UiHelper.textValues.get("GladiatorSkill") == null) {
            // The marker in UiHelper.textValues is shared by all instances, so only the first
            // loadEffects call registers the pool.
            Pools.register(GladiatorWeaponSwing.class, new ObjectPool<GladiatorWeaponSwing>(3, 15) {
                @Override
                protected GladiatorWeaponSwing newObject() {
                    UiHelper.log("GladiatorSkill newObject");
                    return new GladiatorWeaponSwing();
                }
            });
            UiHelper.textValues.put("GladiatorSkill", "GladiatorSkill");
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
        GladiatorWeaponSwing skillObj = Pools.obtain(GladiatorWeaponSwing.class);
        // The flags false and true choose the sustained-end launch; onAttackEnd reuses this exact
        // pair for its awakened shot.
        skillObj.activate(this, targets, destination, false, true, arrowPierce, arrowRange);

        // The swing joins mainGroup and sceneActors separately, and either step is skipped when
        // that holder is null.
        Group stage = UiHelper.mainGroup;
        if (stage != null) {
            stage.addActor(skillObj);
        }

        ObjectList sa = UiHelper.sceneActors;
        if (sa != null) {
            sa.add(skillObj);
        }

        SoundManager.getInstance().playSound("launch8");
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
    public void updateHitBoxPosition() {
        float cx = getX() + getWidth() / 2;
        float cy = getY() + getHeight() / 2;
        // The hitbox corner sits 30 left of and 30 below the centre, so an actor at (100,200)
        // sized 80x120 has centre (140,260) and puts the hitbox at (110,230).
        float hbX = cx - 30;
        float hbY = cy - 30;
        hitbox.setPosition(hbX, hbY);
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();

        boolean fire = false;

        // 일정 횟수마다 강화 공격
        if (ranking > 0) {
            // With attackInterval 3 and attackCount starting at 0, the count goes 1, 2, 3 and then
            // fires and resets, so one attack in four is strong; a ranking of 0 or less never
            // fires.
            if (attackCount >= attackInterval) {
                fire = true;
                attackCount = 0;
            } else {
                attackCount++;
            }
        }

        if (fire) {
            // Only a strong shot can take this path: the swing goes straight to mainGroup and
            // plays launch8 instead of being attached through addEffect.
            if (awakened && UiHelper.rollChance(wakeCooldown)) {
                
                GladiatorWeaponSwing skillObj = Pools.obtain(GladiatorWeaponSwing.class);
                skillObj.activate(this, targets, destination, false, true, arrowPierce, arrowRange);

                Group stage = UiHelper.mainGroup;
                if (stage != null) stage.addActor(skillObj);

                ObjectList sa = UiHelper.sceneActors;
                if (sa != null) sa.add(skillObj);

                SoundManager.getInstance().playSound("launch8");
            } else {
                
                GladiatorWeaponSwing skillObj = Pools.obtain(GladiatorWeaponSwing.class);
                // fire is true here, so the swing carries the strong-shot flag while still being
                // attached through addEffect.
                skillObj.activate(this, targets, destination, fire, false, arrowPierce, arrowRange);

                addEffect(skillObj);

                ObjectList sa = UiHelper.sceneActors;
                if (sa != null) sa.add(skillObj);

                SoundManager.getInstance().playSoundNow("arrow");
            }
        } else {
            
            GladiatorWeaponSwing skillObj = Pools.obtain(GladiatorWeaponSwing.class);
            // Ordinary shot: same call as the strong path but with fire false.
            skillObj.activate(this, targets, destination, fire, false, arrowPierce, arrowRange);

            addEffect(skillObj);

            ObjectList sa = UiHelper.sceneActors;
            if (sa != null) sa.add(skillObj);

            SoundManager.getInstance().playSoundNow("arrow");
        }


    }

}
