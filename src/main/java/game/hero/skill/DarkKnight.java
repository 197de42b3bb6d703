/*
 * Runs a melee hero that summons skeleton companions, adds a bonus effect on a fixed attack cycle
 * and fires a timed passive effect. loadEffects reads the learned skill levels from skillTable
 * into counters and damage values, and registers the effect pools once per process under a marker
 * key in UiHelper.textValues. startSkill puts the hero into a sustained attack, and
 * stopSustainedAttack then builds each skeleton on first use and respawns it at the hero's
 * position. onAttackEnd either hits the current target or fires a pooled DarkKnightSkill2, then
 * starts the DarkKnightSkill passive that draw times out. die and restoreBaseStats remove any
 * skeleton still on a stage.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.game.unit.SkeletonEnemy;
import app.game.unit.SkeletonMinion;
import app.skill.DarkKnightSkill;
import app.skill.DarkKnightSkill2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Group;
import core2.Time;
import db.QueryResult;
import game.audio.SoundManager;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class DarkKnight extends Hero {
    /**
     * How many numbered skeletons stopSustainedAttack spawns, read from skill2's data2: skeleton1
     * always spawns, skeleton2 from 2 up and skeleton3 from 3 up.
     */
    public int skeletonCount = 1;
    public float hitDelay = 15f;
    /**
     * Zero leaves the skill3 passive off, because onAttackEnd only launches it when this is above
     * zero.
     */
    public int skill3Damage = 0;
    /**
     * Length of the passive's active window, compared in draw against the accumulated
     * Time.DeltaTimer delta.
     */
    public float skill3Duration = 0f;

    /**
     * True from the passive's launch until draw's timer reaches skill3Duration, and it blocks a
     * new launch in the meantime.
     */
    private boolean skill3Active = false;
    private float skill3Timer = 0f;

    /**
     * Companions are created on the first summon and then reused by every later summon; the ghost
     * pair is only used while awakened.
     */
    private SkeletonMinion skeleton1;
    private SkeletonEnemy skeleton2;
    private SkeletonMinion skeleton3;
    private SkeletonEnemy skeleton2Ghost;
    private SkeletonMinion skeleton3Ghost;

    /**
     * Defaults to 1, so the second ghost skeleton needs an awakening level above 1.
     */
    private int wakeSkillLevel = 1;
    private Group parentGroup2;
    private ObjectList<Hero> spawnLayer;

    /**
     * The skeletons are added as actors to parent on each summon, and each one is added to
     * spawnLayer only once, when it is created.
     */
    public DarkKnight(Group parent, ObjectList<Hero> spawnLayer) {
        this.parentGroup2 = parent;
        this.spawnLayer = spawnLayer;
    }

    @Override
    public void die() {
        // Only skeletons still on a stage are removed; SkeletonEnemy instances use finishDeath and
        // SkeletonMinion instances use removeFromPanel.
        super.die();
        if (skeleton1 != null && skeleton1.getStage() != null) skeleton1.removeFromPanel();
        if (skeleton2 != null && skeleton2.getStage() != null) skeleton2.finishDeath();
        if (skeleton3 != null && skeleton3.getStage() != null) skeleton3.removeFromPanel();
        if (awakened) {
            if (skeleton2Ghost != null && skeleton2Ghost.getStage() != null) skeleton2Ghost.finishDeath();
            if (skeleton3Ghost != null && skeleton3Ghost.getStage() != null) skeleton3Ghost.removeFromPanel();
        }
    }

    @Override
    public void initHero(float x, float y, String adData, ObjectList unit) {
        hitFrame = 13;
        targets = unit;
        // Builds 24 walk frames named "Walk_" with indices 0 to 23 and 15 attack frames named
        // "Attack_" with indices 0 to 14. Both atlases must already be loaded in
        // AssetLoader.assets under the hero's folder.
        loadIdleAnimation(x, y, adData);
        n_2[] tex = new n_2[24];
        TextureAtlas atlas = AssetLoader.assets.get(
                "image/hero/" + adData + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < 24; i++) tex[i] = atlas.findRegion("Walk_", i);
        walkAnim = new Animation<>(frameDuration, tex);

        tex = new n_2[15];
        TextureAtlas atlas2 = AssetLoader.assets.get(
                "image/hero/" + adData + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < 15; i++) tex[i] = atlas2.findRegion("Attack_", i);
        attackAnim = new Animation<>(attackFrameDuration, tex);
    }

    @Override
    public void loadStatsFromRecord(String adData, QueryResult rs) {
        super.loadStatsFromRecord(adData, rs);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
        // A skill id of "0" means the skill is not learned, so its fields keep their defaults.
        // Example: data 3 with levelBonus 1 gives ranking 4, and any ranking above zero turns on
        // the bonus cycle in onAttackEnd.
        if (!skill1Id.equals("0")) {
            DataNode lvl = skillTable.get("skill1").get("level").get(skill1Id);
            ranking = lvl.getInt("data") + levelBonus;
            attackInterval = lvl.getInt("data2");
            // The marker key is global, so the DarkKnightSkill2 pool is registered only by the
            // first Dark Knight that learns skill1.
            if (UiHelper.textValues.get("DarkKnightSkillEffect") == null) {
                Pools.set(DarkKnightSkill2.class,
                        new ObjectPool<DarkKnightSkill2>(2, 5) {
                            @Override
                            protected DarkKnightSkill2 newObject() {
                                UiHelper.log("DarkKnightSkillEffect newObject()!!");
                                return new DarkKnightSkill2();
                            }
                        });
                UiHelper.textValues.put("DarkKnightSkillEffect", "DarkKnightSkillEffect");
            }
        }
        if (!skill2Id.equals("0")) {
            DataNode lvl = skillTable.get("skill2").get("level").get(skill2Id);
            // Unlike skill3Damage, tier takes data without levelBonus.
            tier = lvl.getInt("data");
            skeletonCount = lvl.getInt("data2");
            manaCost = lvl.getInt("mp");
        }
        if (!skill3Id.equals("0")) {
            DataNode lvl = skillTable.get("skill3").get("level").get(skill3Id);
            skill3Damage = lvl.getInt("data") + levelBonus;
            skill3Duration = lvl.getFloat("data2");
            // Registers the pool that onAttackEnd draws the passive from; the same marker pattern
            // keeps this to one registration.
            if (UiHelper.textValues.get("DarkKnightSkill") == null) {
                Pools.set(DarkKnightSkill.class,
                        new ObjectPool<DarkKnightSkill>(1, 4) {
                            @Override
                            protected DarkKnightSkill newObject() {
                                UiHelper.log("DarkKnightSkill newObject()!!");
                                return new DarkKnightSkill();
                            }
                        });
                UiHelper.textValues.put("DarkKnightSkill", "DarkKnightSkill");
            }
        }
        if (awakened) {
            wakeSkillLevel = skillTable.get("wakeSkill").get("level")
                    .get(wakeSkillId).getInt("data");
        }
    }

    @Override
    public void draw(Batch batch, float dt) {
        super.draw(batch, dt);
        // The passive only re-arms after the timer reaches skill3Duration, because onAttackEnd
        // needs both skill3Active false and skill3Timer back at zero.
        updateMelee(batch);
        // The timer advances only while isPause is false, so outside that case skill3Active
        // set in onAttackEnd is never cleared here and the passive fires once.
        if (!UiHelper.isPause && skill3Active) {
            skill3Timer += Time.DeltaTimer.getDeltaTime();
            if (skill3Timer >= skill3Duration) {
                skill3Active = false;
                skill3Timer = 0f;
            }
        }
    }

    @Override
    public void stopSustainedAttack() {
        super.stopSustainedAttack();

        // 스켈레톤 1
        if (skeleton1 == null) {
            // configure or applyStats gives the name, this hero as owner and the ghost flag. It
            // must run before loadEffects and initHero, which build the unit from that name.
            skeleton1 = new SkeletonMinion();
            skeleton1.configure("skeleton1", this, false);
            skeleton1.loadEffects();
            skeleton1.initHero(getX(), getY(), "skeleton1", targets);
            spawnLayer.add(skeleton1);
        }
        // Runs on every summon. addActor on a scene2d Group first detaches an actor from any
        // previous parent, so an already summoned skeleton is moved rather than duplicated.
        skeleton1.spawnAt(getX(), getY());
        parentGroup2.addActor(skeleton1);

        // 스켈레톤 2
        if (skeletonCount >= 2) {
            if (skeleton2 == null) {
                skeleton2 = new SkeletonEnemy();
                skeleton2.applyStats("skeleton2", this, false);
                skeleton2.loadEffects();
                skeleton2.initHero(getX(), getY(), "skeleton2", targets);
                spawnLayer.add(skeleton2);
            }
            skeleton2.resetAt(getX(), getY());
            parentGroup2.addActor(skeleton2);
        }

        // 스켈레톤 3
        if (skeletonCount >= 3) {
            if (skeleton3 == null) {
                skeleton3 = new SkeletonMinion();
                skeleton3.configure("skeleton3", this, false);
                skeleton3.loadEffects();
                skeleton3.initHero(getX(), getY(), "skeleton3", targets);
                spawnLayer.add(skeleton3);
            }
            skeleton3.spawnAt(getX(), getY());
            parentGroup2.addActor(skeleton3);
        }

        // 각성 시 추가 스켈레톤
        if (awakened) {
            // The ghosts reuse the skeleton2 and skeleton3 names with the ghost flag set to true.
            if (skeleton2Ghost == null) {
                skeleton2Ghost = new SkeletonEnemy();
                skeleton2Ghost.applyStats("skeleton2", this, true);
                skeleton2Ghost.loadEffects();
                skeleton2Ghost.initHero(getX(), getY(), "skeleton2", targets);
                spawnLayer.add(skeleton2Ghost);
            }
            skeleton2Ghost.resetAt(getX(), getY());
            parentGroup2.addActor(skeleton2Ghost);

            if (wakeSkillLevel > 1) {
                if (skeleton3Ghost == null) {
                    skeleton3Ghost = new SkeletonMinion();
                    skeleton3Ghost.configure("skeleton3", this, true);
                    skeleton3Ghost.loadEffects();
                    skeleton3Ghost.initHero(getX(), getY(), "skeleton3", targets);
                    spawnLayer.add(skeleton3Ghost);
                }
                skeleton3Ghost.spawnAt(getX(), getY());
                parentGroup2.addActor(skeleton3Ghost);
            }
        }
        // The sound plays once per summon, however many skeletons were spawned.
        SoundManager.getInstance().playSound("buff2");
    }

    @Override
    public void startSkill(float sx, float sy) {
        super.startSkill(sx, sy);
        // Switching to the attack state with stateTime at zero restarts the attack animation.
        // sustainedAttack makes setDestination ignore movement until stopSustainedAttack runs.
        animState = 'A';
        stateTime = 0f;
        sustainedAttack = true;
        atBoundary = false;
    }

    @Override
    public void restoreBaseStats() {
        super.restoreBaseStats();
        // Does the same removal as die, so skeletons leave the stage when stats are reset.
        if (skeleton1 != null && skeleton1.getStage() != null)
            skeleton1.removeFromPanel();
        if (skeleton2 != null && skeleton2.getStage() != null)
            skeleton2.finishDeath();
        if (skeleton3 != null && skeleton3.getStage() != null)
            skeleton3.removeFromPanel();
        if (awakened) {
            if (skeleton2Ghost != null && skeleton2Ghost.getStage() != null)
                skeleton2Ghost.finishDeath();
            if (skeleton3Ghost != null && skeleton3Ghost.getStage() != null)
                skeleton3Ghost.removeFromPanel();
        }
    }

    @Override
    public void updateHitBoxPosition() {
        float hx, hy;
        // The offset depends on facing. Example: at x 0 with width 100, the hitbox starts at 25
        // facing right and at 35 facing left.
        if (facingRight) {
            hx = getX() + getWidth() / 2f - 25f;
            hy = getY() + 15f;
        } else {
            hx = getX() + getWidth() / 2f - 15f;
            hy = getY() + 15f;
        }
        hitbox.setPosition(hx, hy);
    }
    @Override
    public void drawEffect(Batch batch, float dt) {
        if (facingRight) {
            // powerEffect loops on effectTime and is not drawn while UiHelper.isIdle is set.
            if (!UiHelper.isIdle)
                batch.draw(
                        powerEffect.getKeyFrame(effectTime, true),
                        getX()+ 10, getY() - 9);
        } else {
            if (!UiHelper.isIdle)
                batch.draw(
                        powerEffect.getKeyFrame(effectTime, true),
                        getX() + 27, getY() - 9);
        }
    }

    @Override
    public void positionHealthBar() {
        if (facingRight) {
            // The bar sits 35 above the hitbox top, offset 27 left of centre facing right and 15
            // left of centre facing left.
            healthBar.setPosition(
                    hitbox.x + hitbox.width / 2f - 27f,
                    hitbox.y + hitbox.height + 35f);
        } else {
            healthBar.setPosition(
                    hitbox.x + hitbox.width / 2f -15,
                    hitbox.y + hitbox.height + 35f);
        }
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();

        // Only a live target that is not pending removal is struck. With ranking above zero,
        // attackCount counts up to attackInterval. Example: with interval 3, three normal hits
        // raise the count to 3, then the fourth attack fires DarkKnightSkill2 instead and resets
        // the count to 0.
        if (target != null && !target.dead && !target.pendingRemoval) {
            if (ranking > 0) {
                if (attackCount >= attackInterval) {
                    attackCount = 0;
                    DarkKnightSkill2 ds = Pools.obtain(DarkKnightSkill2.class);
                    ds.init(this, targets);
                    if (UiHelper.mainGroup != null)
                        UiHelper.mainGroup.addActor(ds);
                    if (UiHelper.sceneActors != null)
                        UiHelper.sceneActors.add(ds);
                } else {
                    attackCount++;
                    target.attackUnit(this, target.monsterType);
                    target = null;
                }
            } else {
                target.attackUnit(this, target.monsterType);
                target = null;
            }
        }
        // Fires only when skill3 gives damage and no window is running; the skill3Active flag set
        // here is what draw uses to time the window.
        if (skill3Damage > 0 && !skill3Active && skill3Timer <= 0f) {
            skill3Active = true;
            DarkKnightSkill sk3 = Pools.obtain(DarkKnightSkill.class);
            sk3.launch(this, targets, skill3Damage);

            if (parentGroup2 != null)
                parentGroup2.addActor(sk3);
            if (UiHelper.sceneActors != null)
                UiHelper.sceneActors.add(sk3);
        }
    }
    @Override
    public void setDestination(float destX, float destY) {
        super.setDestination(destX, destY);
        // A sustained attack ignores movement orders, so the skill animation is not cut short.
        if (sustainedAttack) return;
        atBoundary = true;
        moving = false;
        target = null;
        animState = 'W';
        // The hitbox is refreshed first, so the facing is chosen by comparing its current centre
        // with destination.x.
        updateHitBoxPosition();
        if (hitbox.x + hitbox.width / 2f < destination.x) facingRight = true;
        else facingRight = false;
    }
}
