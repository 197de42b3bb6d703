/*
 * Drives a melee hero. Ordinary attack ends hit the locked target directly and report an extra
 * damage figure. Every attack that reaches attackInterval instead launches a pooled MineEffect.
 * loadEffects reads skill levels from GameConfig, shortens baseDuration by the skill3 value and
 * registers the MineEffect pool once. Ending a sustained skill places a charged MineEffect at the
 * hero's centre. setDestination drops the target and turns the hero toward the new point unless a
 * sustained skill is running.
 */
package game.hero.skill;

import app.core.UiHelper;
import app.skill.MineEffect;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import db.QueryResult;
import game.audio.SoundManager;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class KnightHero extends Hero {

    /**
     * Amount subtracted from baseDuration in loadEffects.
     */
    private float rangeReduction;
    /**
     * Scale passed to both the charged and the ordinary MineEffect launch.
     */
    private float explosionScale;
    /**
     * Percent of baseDamage reported as extra damage on ordinary hits; 0 turns this off.
     */
    private int extraHits;
    /**
     * Passed to placeAt for the charged effect; it stays 0 unless the hero is awakened.
     */
    private int wakeBonus;

    public KnightHero() {
        super();
        rangeReduction = 0f;
        explosionScale = 1.4f;
        extraHits = 0;
        wakeBonus = 0;
    }

    @Override
    public void loadStatsFromRecord(String productId, QueryResult r) {
        super.loadStatsFromRecord(productId, r);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        hitFrame = 7;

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

        code = skill3Id;
        level = GameConfig.child("skill3").child("level").child(code);
        rangeReduction = level.getFloat("data");
        explosionScale = level.getFloat("data2");
        // For example, baseDuration 10 with a skill3 value of 1.5 leaves 8.5.
        baseDuration -= rangeReduction;

        // skill4 is optional, and "0" leaves extraHits at 0.
        if (!skill4Id.equals("0")) {
            code = skill4Id;
            level = GameConfig.child("skill4").child("level").child(code);
            extraHits = level.getInt("data");
        }

        if (awakened) {
            level = GameConfig.child("wakeSkill").child("level").child(wakeSkillId);
            wakeBonus = level.getInt("data");
        }

        // 오브젝트 풀은 최초 한 번만 등록한다
        if (UiHelper.textValues.get("KnightSkillEffect") == null) {
            Pools.register(MineEffect.class, new ObjectPool<MineEffect>(2, 6) {
                @Override
                protected MineEffect newObject() {
                    UiHelper.log("KnightSkillEffect newObject()!!");
                    return new MineEffect();
                }
            });
            UiHelper.textValues.put("KnightSkillEffect", "KnightSkillEffect");
        }
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // updateMelee takes the place of the seekTarget call used by the ranged heroes.
        updateMelee(batch);
    }

    @Override
    public void stopSustainedAttack() {
        super.stopSustainedAttack();
        MineEffect skillObj = Pools.obtain(MineEffect.class);
        skillObj.launchCharged(this, targets, true, explosionScale);
        skillObj.placeAt(getX() + getWidth() / 2, getY() + getHeight() / 2, wakeBonus);
        // This uses getStage() with no null check, so the hero must be on a stage when the skill
        // ends.
        getStage().addActor(skillObj);

        SoundManager.getInstance().playSound("explosion1");
    }

    @Override
    public void startSkill(float x, float y) {
        super.startSkill(x, y);
        state = 'A';
        elapsed = 0;
        sustainedAttack = true;
        // atBoundary is cleared here; setDestination sets it again whenever no sustained skill is
        // running.
        atBoundary = false;
    }

    @Override
    public void updateHitBoxPosition() {
        float cx = getX() + getWidth() / 2;
        // The hitbox corner is 15 left of centre and 30 above the bottom, so an actor at (100,200)
        // of width 80 puts it at (125,230).
        float hbX = cx - 15;
        float hbY = getY() + 30;
        hitbox.setPosition(hbX, hbY);
    }

    @Override
    public void drawEffect(Batch batch, float parentAlpha) {
        // The effect is drawn 26 right of getX when facing right and 12 right otherwise, and is
        // skipped while UiHelper.isIdle is set.
        if (facingRight) {
            if (!UiHelper.isIdle)
                batch.draw(powerEffect.getFrame(effectTime, true), getX() + 26, getY() + 9.5f);
        } else {
            if (!UiHelper.isIdle)
                batch.draw(powerEffect.getFrame(effectTime, true), getX() + 12, getY() + 9.5f);
        }

    }

    @Override
    public void positionHealthBar() {
        if (facingRight) {
            // The bar sits 35 above the hitbox top, offset 25 or 35 left of its centre depending
            // on facing.
            healthBar.setPosition(hitbox.x + hitbox.width / 2 - 25, hitbox.y + hitbox.height + 35);
        } else {
            healthBar.setPosition(hitbox.x + hitbox.width / 2 - 35, hitbox.y + hitbox.height + 35);
        }
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();
        boolean fire = false;

        // Unless the target is alive and not pending removal, nothing happens, not even the
        // counter step, so a dying target does not advance the strong attack.
        if (target != null && !target.dead && !target.pendingRemoval) {
            if (ranking > 0) {
                if (attackCount >= attackInterval) {
                    fire = true;
                    attackCount = 0;
                } else {
                    attackCount++;
                }
            }

            if (fire) {
                MineEffect skillObj = Pools.obtain(MineEffect.class);
                // A strong attack replaces the direct hit with a mine launch and plays no sound
                // here.
                skillObj.launch(this, targets, explosionScale);

                Group stage = UiHelper.mainGroup;
                if (stage != null) {
                    stage.addActor(skillObj);
                }

                ObjectList sa = UiHelper.sceneActors;
                if (sa != null) {
                    sa.add(skillObj);
                }
            } else {
                SoundManager.getInstance().playSoundNow("launch1");
                target.attackUnit(this, target.monsterType);

                // 추가 피해: 보스 보너스와 치명타를 차례로 적용
                if (extraHits > 0) {
                    boolean isCrit;
                    // critChance is scaled down by 10, so 250 becomes a roll value of 25.0.
                    float critRoll = critChance / 10f;
                    long extraDmg;

                    isCrit = UiHelper.rollChance(critRoll);
                    // Long division truncates: baseDamage 1000 with extraHits 20 gives 200. A boss
                    // with bossBonus 50 then adds 100 for 300, and a crit with critPercent 150
                    // adds 450 for 750.
                    extraDmg = ((baseDamage * extraHits) / 100L);

                    if (target.monsterType == 'B' && bossBonus > 0) {
                        extraDmg += ((bossBonus * extraDmg) / 100L);
                    }

                    if (isCrit) {
                        extraDmg += ((critPercent * extraDmg) / 100L);
                        target.showDamage(getName(), extraDmg, true);
                    } else {
                        target.showDamage(getName(), extraDmg, false);
                    }
                }
            }
        }

    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        if (!sustainedAttack) {
            atBoundary = true;
            attacking = false;
            target = null;
            state = 'W';

            // The hitbox is moved first so the facing test uses the current centre; a destination
            // exactly at that centre faces left.
            updateHitBoxPosition();
            if (hitbox.x + hitbox.width / 2 < destination.x) {
                facingRight = true;
            } else {
                facingRight = false;
            }
        }
    }

}
