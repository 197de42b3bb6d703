/*
 * Sets up a hero whose regular attacks launch pooled IceMageSkill projectiles toward destination.
 * Its sustained skill ends by placing an IceCrystalSkill at movePoint, which startSkill stores.
 * loadEffects fills frost damage and slow from skill3 and the awakened chance from wakeSkill, and
 * registers both pools once behind a shared marker. When the hero is awakened, each crystal can
 * also reset skillTime to baseDuration.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.IceCrystalSkill;
import app.skill.IceMageSkill;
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

public class IceMageHero extends Hero {

    /**
     * frostDamage goes only to crystals, and frostSlow goes to both crystals and projectiles; both
     * stay 0 until loadEffects reads skill3.
     */
    int frostDamage;
    float frostSlow;
    /**
     * Chance for the refill roll in stopSustainedAttack.
     */
    private float wakeDuration;

    public IceMageHero() {
        super();
        frostDamage  = 0;
        frostSlow    = 0f;
        wakeDuration = 3.0f;
    }

    @Override
    public void initHero(float startX, float startY, String productId, ObjectList targetList) {
        targets = targetList;
        loadIdleAnimation(startX, startY, productId);

        // 8 run frames and 8 attack frames; each loop bound must match its array length.
        n_2[] run = new n_2[8];
        TextureAtlas runAtlas = AssetLoader.assets.get("image/hero/" + productId + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < 8; i++) {
            run[i] = runAtlas.O("Run", i);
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
        hitFrame = 4;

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
            manaCost = level.getInt("mp");
        }

        // skill3 is read with no "0" check, so skill3Id must always name a level entry.
        code = skill3Id;
        level = GameConfig.child("skill3").child("level").child(code);
        frostDamage = level.getInt("data");
        // Read as a float, so a fractional slow value is kept.
        frostSlow = level.getFloat("data2");

        if (awakened) {
            level = GameConfig.child("wakeSkill").child("level").child(wakeSkillId);
            // Float division keeps the fraction, for example 35 gives 3.5.
            wakeDuration = level.getInt("data") / 10f;
        }

        // 오브젝트 풀은 최초 한 번만 등록한다
        if (UiHelper.textValues.get("IceMageSkill") == null) {
            Pools.register(IceMageSkill.class, new ObjectPool<IceMageSkill>(4, 16) {
                @Override
                protected IceMageSkill newObject() {
                    UiHelper.log("IceMageSkill newObject()!!");
                    return new IceMageSkill();
                }
            });

            // This pool is registered in the same guard as IceMageSkill, and the marker is set
            // only after both pools exist.
            Pools.register(IceCrystalSkill.class, new ObjectPool<IceCrystalSkill>(1, 6) {
                @Override
                protected IceCrystalSkill newObject() {
                    UiHelper.log("IceMageMasterSkill newObject()!!");
                    return new IceCrystalSkill();
                }
            });
            UiHelper.textValues.put("IceMageSkill", "IceMageSkill");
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
        IceCrystalSkill skillObj = Pools.obtain(IceCrystalSkill.class);

        // spawn takes damage and slow first; relocate then moves the crystal to the point stored
        // by startSkill.
        skillObj.spawn(this, targets, frostDamage, frostSlow);
        skillObj.relocate(movePoint.x, movePoint.y);

        Group stage = UiHelper.mainGroup;
        if (stage != null) {
            stage.addActor(skillObj);
        }

        ObjectList sa = UiHelper.sceneActors;
        if (sa != null) {
            sa.add(skillObj);
        }

        SoundManager.getInstance().playSound("iceSkill");

        // 각성 시 확률적으로 스킬 시간을 다시 채운다
        if (awakened) {
            // Inside this branch wakeDuration always comes from wakeSkill, because loadEffects
            // replaces the 3.0 default for every awakened hero.
            if (UiHelper.rollChance(wakeDuration)) {
                skillTime = baseDuration;
            }

        }
    }

    @Override
    public void startSkill(float x, float y) {
        super.startSkill(x, y);
        movePoint.set(x, y);
        // attacking is also cleared here, a step ArcherHero and HunterHero leave out.
        attacking = false;
        state = 'A';
        elapsed = 0;
        sustainedAttack = true;
    }

    @Override
    public void updateHitBoxPosition() {
        float cx = getX() + getWidth() / 2;
        float cy = getY() + getHeight() / 2;
        // The hitbox corner sits 30 left of and 30 below the centre, so an actor at (50,80) sized
        // 60x60 puts it at (50,80).
        float hbX = cx - 30;
        float hbY = cy - 30;
        hitbox.setPosition(hbX, hbY);
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();
        boolean fire = false;

        if (ranking > 0) {
            // Reaching attackInterval flags this attack as strong and resets the count; a ranking
            // of 0 or less never flags one.
            if (attackCount >= attackInterval) {
                fire = true;
                attackCount = 0;
            } else {
                attackCount++;
            }
        }

        // Every attack end launches a projectile; fire only marks the strong one, and frostSlow is
        // passed either way.
        IceMageSkill proj = Pools.obtain(IceMageSkill.class);
        proj.launch(this, targets, destination, fire, frostSlow);

        addEffect(proj);

        ObjectList sa = UiHelper.sceneActors;
        if (sa != null) sa.add(proj);
    }

}
