/*
 * Runs one battlefield unit as a scene2d actor. Setup happens in three steps: initHero and
 * loadIdleAnimation place the sprite and load its animations, loadStatsFromRecord decrypts a save
 * record and layers table-driven bonuses into a SkillActorState that copyStatsFrom copies into the
 * inherited fields, and loadEffects creates rangeBox and sizes the hitbox. Each frame, draw
 * advances the shared timers and then renders according to the char state: 'I' draws idle, 'W'
 * walks, 'A' attacks and 'D' plays the removal animation. updateMelee, updateRanged, seekTarget
 * and moveToPoint choose targets from the shared targets list and move the unit, changing state,
 * destination and the aiming/attacking flags that draw reads on the next frame. Timed buffs, shot
 * and retain overlays each keep their own timer, and draw ends them when the timer reaches its
 * duration.
 */
package game.hero.skill;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import core2.Time;
import db.QueryResult;
import game.audio.QuestState;
import game.audio.SaveData;
import game.hiteffect.DamageNumberEffect;
import render.ShapeDrawer;
import util.HitBox;
import util.MathUtil;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Adds movement, targeting, stat loading and per-frame rendering to the inherited combat fields.
 * rangeBox is null until loadEffects runs, so the update methods need loadEffects to have been
 * called first.
 */
public class Hero extends SkillActorState {
    /**
     * Decrypted value of the record's skill1 column, which loadStatsFromRecord fills in only for
     * heroType other than 'M'; it stays "0" otherwise.
     */
    protected String skill1Id = "0";
    protected ShapeDrawer shapeRenderer;
    /**
     * Seconds the power effect lasts, set by applyBuff; draw runs the effect only while this is
     * above zero and resets it to zero when effectTime reaches it.
     */
    private float effectDuration = 0.0F;
    /**
     * Extra x offset for the power effect sprite, taken from applyBuff's scaleX argument and added
     * to getX() + 30 in drawEffect.
     */
    private float effectOffsetX = 0.0F;
    private float effectOffsetY = 0.0F;
    /**
     * Elapsed time of the power effect; draw adds delta to it only when not paused and uses it
     * both as the key-frame time and for the expiry test.
     */
    public float effectTime = 0.0F;
    /**
     * The animation played in state 'A'; it is also the frame-duration target of the speed buffs
     * in applyBuff and restoreBaseStats. For tower names loadIdleAnimation sets it first, and
     * initHero then replaces it with the hero attack atlas.
     */
    public Animation<TextureRegion> attackAnim;
    /**
     * Stays null for the tower names that loadIdleAnimation gives only an attackAnim, which is why
     * draw's ranged idle branch falls back to the first attack frame.
     */
    public Animation<TextureRegion> idleAnim;
    public Animation<TextureRegion> walkAnim;
    public TextureRegionDrawable iconDrawable;
    /**
     * Loaded only for grade 'E' in loadEffects; the 'D' branch of draw plays it and then removes
     * the actor.
     */
    public Animation<TextureRegion> appearAnim;
    public Animation<TextureRegion> powerEffect;
    /**
     * Loaded lazily the first time draw sees shooting set, then reused for later shots.
     */
    public Animation<TextureRegion> iceHitAnim;
    public Animation<TextureRegion> retainAnim;
    /**
     * The point movement aims at, used in three ways: seekTarget stores the chosen enemy's hitbox
     * centre here, updateMelee treats a point with both coordinates positive as a pending pick and
     * then zeroes it, and moveToPoint and the atBoundary branches walk toward it.
     */
    public Vec2 destination = new Vec2();
    /**
     * Scratch point: moveToPoint copies the current position here to compare against destination,
     * and updateRanged stores the attack aim point here just before switching to 'A'.
     */
    public Vec2 movePoint = new Vec2();
    /**
     * 60x60 box made in loadEffects. updateMelee moves it around a pending destination,
     * updateRanged resizes it to a hitboxSize square around the sprite, and moveToPoint picks
     * random points inside it, so all three share whatever it last held.
     */
    public HitBox rangeBox = null;
    /**
     * While true, both update methods only walk toward destination and return before any
     * targeting; it is cleared on arrival or whenever a clamp rejects the step.
     */
    public boolean atBoundary = false;
    /**
     * Parsed from the record's unencrypted position column; 0 when that column is null or empty.
     */
    public int slotIndex = 0;
    /**
     * When true, pet4 gets fixed 183x145 bounds instead of its first frame's size.
     */
    public boolean bigSprite = false;
    protected String skill2Id = "0";
    protected String skill3Id = "0";
    protected String skill4Id = "0";
    protected String skill5Id = "0";
    /**
     * Decrypted wakeSkill column; any value other than "0" sets awakened, and "1" to "3" add extra
     * stats for two hero names.
     */
    protected String wakeSkillId = "0";
    public boolean awakened = false;
    public int ranking = 0;
    public int tier = 0;
    public int starLevel = 0;
    public float extraRange = 0.0F;
    /**
     * Decrypted prestige column; "0" means no prestige skills are applied.
     */
    public String prestige = "0";
    /**
     * Holds the decrypted grade column after loadStatsFromRecord, the same text parsed as the
     * evolve level.
     */
    public String grade2 = "1";
    /**
     * Decrypted reinforce column used as a key into the reinforce table; "0" skips it.
     */
    public String reinforce = "0";
    /**
     * Index 0 holds the health added by applyBuff and index 1 the total added by setAttackBuff, so
     * each can be taken back off totalHealth by exactly the amount that was added.
     */
    public long[] buffDurations = {0L, 0L, 0L};
    public float[] auraBonus = {0.0F};
    /**
     * Index 0 is the cooldown cut and index 1 the attack frame-duration cut that applyBuff
     * applied, kept so the undo branch adds back the same amounts.
     */
    public float[] buffValues = {0.0F, 0.0F};
    public int[] hitCounter = {0};
    /**
     * Seconds since startShooting; draw stops the shot overlay once this reaches shotDuration.
     */
    private float shotTime = 0.0F;
    private float shotDuration = 0.0F;
    /**
     * Separate clock for the shot animation, which starts advancing only in the last 0.4 seconds
     * of a shot, so the animation begins at its first frame.
     */
    private float shotFrameTime = 0.0F;
    /**
     * While true, draw stops advancing stateTime and totalTime, and updateMelee does nothing.
     */
    public boolean shooting = false;
    /**
     * Key-frame time for appearAnim in state 'D'; die sets it back to zero.
     */
    private float deathTime = 0.0F;
    private float retainTime = 0.0F;
    private float retainDuration = 0.0F;
    /**
     * Like shooting, freezes stateTime and totalTime and blocks updateMelee until draw finds
     * retainTime at or past retainDuration.
     */
    public boolean retaining = false;
    /**
     * Created lazily by showHealthBar with range 0 to 100, so takeDamage can pass a percentage
     * straight to setValue.
     */
    public ProgressBar healthBar;
    public ProgressBar.ProgressBarStyle barStyle;
    /**
     * Breakdown arrays share one slot order, as filled in loadStatsFromRecord: 0 attack, 1
     * critRate, 2 critPower, 3 defense. Each records only its own source's share, and the code
     * only adds to them.
     */
    public float[] baseStats = {0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * Sum of item option and transcend values by slot, added alongside each
     * UiHelper.applyStatBonus call.
     */
    public float[] itemStats = {0.0F, 0.0F, 0.0F, 0.0F};
    public float[] skillStats = {0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * Achievement bonuses earned through the monsterKill count; only slots 0 and 2 are written.
     */
    public float[] achievementStats = {0.0F, 0.0F, 0.0F, 0.0F};
    public float[] prestigeStats = {0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * Castle bonuses from the infinite table; occupy and magic castles are not recorded here.
     */
    public float[] infiniteStats = {0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * Quest bonuses from QuestState, written only for heroType other than 'M'.
     */
    public float[] bonusStats = {0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * Relic bonuses by slot; the health-type relics change luck and health without a slot here.
     */
    public float[] growthStats = {0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * The hero table's skill node for this name, kept after loadStatsFromRecord; null when the
     * name has no skill node.
     */
    public DataNode skillTable;
    /**
     * Current enemy. The update methods rebuild it from targets while aiming and drop it when it
     * is dead, pending removal or too far right.
     */
    public Enemy2 target;
    /**
     * Set by startSkill; while true and not paused, draw adds delta to skillTime. restoreBaseStats
     * clears both.
     */
    public boolean skillActive = false;
    public float skillTime = 0.0F;
    /**
     * In updateAttack, marks that the hit frame has already fired this swing. moveToPoint reuses
     * it as a flag for walking back to the centre of rangeBox.
     */
    public boolean attackFired = false;
    /**
     * Key-frame index at which updateAttack fires the hit callback; 0 or below means the callback
     * fires only when the animation finishes.
     */
    public int hitFrame = 0;
    /**
     * Set by loadIdleAnimation for the tower and magic names; draw's 'I' branch then draws
     * unflipped, using idleAnim or the first attack frame.
     */
    public boolean ranged = false;
    /**
     * Lets windKnight keep choosing targets and attacking while attacking is set, and skips the
     * cooldown check; updateAttack and resetToIdle clear it.
     */
    public boolean sustainedAttack = false;

    /**
     * Only the hitbox object is made here; loadEffects later sizes it 40x40 and
     * updateHitBoxPosition places it.
     */
    public Hero() {
        hitbox = new HitBox();
    }

    /**
     * Resetting deathTime makes the 'D' branch of draw play appearAnim from its first frame. A
     * later call, for example from another takeDamage after health is already at or below zero,
     * restarts it.
     */
    public void die() {
        dead = true;
        state = 'D';
        stateTime = 0f;
        deathTime = 0f;
    }

    /**
     * Runs every frame while state is 'A'. Zeroing attackTimer here and skipping its increment in
     * draw makes the cooldown count from the end of the attack, not its start.
     */
    public void drawAttacking(Batch spriteBatch, float deltaTime) {
        attackTimer = 0f;
        attacking = true;
        // Checked before drawing, so a finished animation switches the state to idle and resets
        // stateTime on the same frame it ends.
        updateAttack(spriteBatch, deltaTime);
        if (!UiHelper.isIdle) {
            // Facing left draws from the right edge with a negative width, which mirrors the frame
            // inside the same bounds.
            spriteBatch.draw(attackAnim.getKeyFrame(stateTime, true), facingRight ? getX() : getX() + getWidth(), getY(), getOriginX(), getOriginY(), facingRight ? getWidth() : -getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
    }

    /**
     * UiHelper.isIdle suppresses only the drawing; stateTime still advances in draw, so the
     * animation resumes mid-cycle.
     */
    public void drawIdle(Batch spriteBatch, float deltaTime) {
        if (!UiHelper.isIdle) {
            spriteBatch.draw(idleAnim.getKeyFrame(stateTime, true), facingRight ? getX() : getX() + getWidth(), getY(), facingRight ? getWidth() : -getWidth(), getHeight());
        }
    }

    /**
     * The hitbox is moved before drawing so the walk step made earlier in this frame is reflected
     * in overlap tests.
     */
    public void drawWalk(Batch spriteBatch, float deltaTime) {
        updateHitBoxPosition();
        if (!UiHelper.isIdle) {
            spriteBatch.draw(walkAnim.getKeyFrame(stateTime, true), facingRight ? getX() : getX() + getWidth(), getY(), facingRight ? getWidth() : -getWidth(), getHeight());
        }
    }

    /**
     * Tablet mode cuts the cooldown by 45%: 2.0 seconds becomes 2.0 - 0.9 = 1.1.
     */
    public float getCooldown() {
        if (UiHelper.tabletMode) return cooldown - cooldown * 0.45f;
        return cooldown;
    }

    /**
     * Distance per frame from the delta that draw stores. With speed 60 and delta 0.016 the step
     * is 0.96, and tablet mode adds a third to give 1.28.
     */
    public float getMoveStep(float speed) {
        float step = speed * delta;
        if (UiHelper.tabletMode) step = step + step * 0.3333333f;
        return step;
    }

    public HitBox getHitBox() {
        return hitbox;
    }

    /**
     * Picks the first targetable enemy in list order, not the nearest one. It aims at the centre
     * of that enemy's hitbox and switches straight to 'A'. It does nothing while hidden,
     * mid-attack, not aiming, or when UiHelper.isPause is set.
     */
    public void seekTarget(Batch spriteBatch) {
        // All four guards are checked before the list, so a unit that is already attacking never
        // retargets here.
        if (!visible || UiHelper.isPause || !aiming || attacking) return;
        ObjectList<Enemy2> enemyList = targets;
        if (enemyList == null || enemyList.size <= 0) return;
        // Hook that runs before the search whenever the list is non-empty, even if no enemy turns
        // out to be targetable.
        onSeek();
        for (int i = 0; i < targets.size; i++) {
            Enemy2 enemy = targets.get(i);
            if (!UiHelper.isTargetable(enemy)) continue;
            aiming = false;
            // Ties on the centre x count as facing right.
            if (getX() + getWidth() / 2f <= enemy.getX() + enemy.getWidth() / 2f) {
                facingRight = true;
            } else {
                facingRight = false;
            }
            HitBox hitBox = enemy.hitbox;
            // The hitbox centre is stored, not the enemy's position, so movement aims at the body,
            // not the sprite corner.
            destination.set(hitBox.getX() + hitBox.getWidth() / 2f, hitBox.getY() + hitBox.getHeight() / 2f);
            state = 'A';
            // Resetting stateTime starts the attack animation from frame 0.
            stateTime = 0f;
            return;
        }
    }

    /**
     * Per-frame melee logic in three steps: a boundary walk toward destination when atBoundary is
     * set, then target choice while aiming, then either starting an attack on overlap or stepping
     * toward the target. It does nothing while paused, immune, shooting or retaining.
     */
    public void updateMelee(Batch spriteBatch) {
        if (UiHelper.isPause || immune || shooting || retaining) return;
        // These act as fallbacks: when a stepped coordinate is rejected, the unit lands on this
        // value. A step to x = 150 fails the x >= 187 test, so minX stays 187.
        float minX = 187f;
        float adjustedY = 80f;
        if (atBoundary) {
            float x = getX();
            float y = getY();
            // Heading from the hitbox centre to destination, so arrival is judged on the same box
            // the containment test uses.
            float angle = MathUtil.atan2(destination.y - (hitbox.getY() + hitbox.getHeight() / 2f), destination.x - (hitbox.getX() + hitbox.getWidth() / 2f));
            x += MathUtil.cos(angle) * getMoveStep(moveSpeed);
            y += MathUtil.sin(angle) * getMoveStep(moveSpeed);
            // Grade 'E' clamps the right edge to designWidth - 320 and the top to designHeight -
            // 420; other grades allow designWidth - 50 and designHeight - 230.
            if (grade == 'E') {
                if (x < 187f) {
                    atBoundary = false;
                } else {
                    minX = x;
                }
                if (minX > AssetLoader.designWidth - 320) {
                    atBoundary = false;
                    minX = AssetLoader.designWidth - 320;
                }
                // Going below 80 is allowed only while destination.y is at least 90, which keeps
                // the boundary walk alive. With destination.y 60 the walk stops and y falls back
                // to 80.
                if (y < 80f) {
                    if (destination.y >= 90f) {
                        atBoundary = true;
                        adjustedY = y;
                    } else {
                        atBoundary = false;
                    }
                } else if (y > AssetLoader.designHeight - 420) {
                    atBoundary = false;
                    adjustedY = AssetLoader.designHeight - 420;
                } else {
                    adjustedY = y;
                }
            } else {
                if (x < 187f) {
                    atBoundary = false;
                } else {
                    minX = x;
                }
                if (minX > AssetLoader.designWidth - 50) {
                    atBoundary = false;
                    minX = AssetLoader.designWidth - 50;
                }
                if (y < 80f) {
                    if (destination.y >= 90f) {
                        atBoundary = true;
                        adjustedY = y;
                    } else {
                        atBoundary = false;
                    }
                } else if (y > AssetLoader.designHeight - 230) {
                    atBoundary = false;
                    adjustedY = AssetLoader.designHeight - 230;
                } else {
                    adjustedY = y;
                }
            }
            // Position and hitbox are updated before the arrival test, so the test sees this
            // frame's step.
            setPosition(minX, adjustedY);
            updateHitBoxPosition();
            // Half-open containment: arrival means destination lies inside the hitbox, and then
            // the unit goes idle and starts aiming again.
            if (!(destination.x < hitbox.x) && !(destination.x >= hitbox.x + hitbox.width) && !(destination.y < hitbox.y) && !(destination.y >= hitbox.y + hitbox.height)) {
                atBoundary = false;
                aiming = true;
                attacking = false;
                state = 'I';
            }
            // During a boundary walk no targeting or attacking happens on this frame.
            return;
        }
        // windKnight with sustainedAttack retargets every frame even mid-attack; other units pick
        // only while aiming and not attacking.
        if ((aiming && !attacking) || (getName().equals("windKnight") && sustainedAttack)) {
            if (targets != null && targets.size > 0) {
                target = null;
                // Starting at 3200 means an enemy at 3200 or farther is never picked by distance.
                float minDistance = 3200f;
                for (int enemyIndex = 0; enemyIndex < targets.size; enemyIndex++) {
                    Enemy2 enemy = targets.get(enemyIndex);
                    // a pending destination point picks the enemy under it, otherwise the nearest one is chosen
                    float destX = destination.x;
                    float destY;
                    // A positive destination is checked against every enemy and zeroed after the
                    // loop. The nearest-enemy search runs only when no point is pending.
                    if (destX > 0f && (destY = destination.y) > 0f) {
                        // Only live enemies not pending removal whose hit shape starts at or left
                        // of designWidth are eligible in either mode.
                        if (!enemy.dead && !enemy.pendingRemoval && enemy.getHitShape().x <= AssetLoader.designWidth) {
                            // Centres the 60x60 rangeBox on the pending point; the first eligible
                            // enemy it overlaps wins and ends the search.
                            rangeBox.setPosition(destX - 30f, destY - 30f);
                            if (rangeBox.overlaps(enemy.getHitShape())) {
                                target = enemy;
                                aiming = false;
                                break;
                            }
                        }
                    } else if (!enemy.dead && !enemy.pendingRemoval && enemy.getHitShape().x <= AssetLoader.designWidth) {
                        // Strict less-than keeps the earlier enemy on equal distances.
                        float distance = UiHelper.distanceToTarget(this, enemy);
                        if (minDistance > distance) {
                            target = enemy;
                            aiming = false;
                            minDistance = distance;
                        }
                    }
                }
                if (destination.x > 0f && destination.y > 0f) {
                    destination.set(0f, 0f);
                }
            }
        }
        // Leaves before the cooldown and movement logic while a normal attack is playing, so the
        // swing is not interrupted.
        if (attacking && !(getName().equals("windKnight") && sustainedAttack)) return;
        // Leaving aiming set makes the next frame search again. An enemy whose x is past
        // designWidth - 20 is dropped even though it counted as eligible during the search.
        if (target == null || target.dead || target.pendingRemoval || target.getX() > AssetLoader.designWidth - 20 || aiming) {
            aiming = true;
            state = 'I';
            return;
        }
        // Until the cooldown has run out the unit stands still; windKnight with sustainedAttack
        // skips this wait.
        if (!(attackTimer >= getCooldown() || (getName().equals("windKnight") && sustainedAttack))) return;
        // Already touching the target, so face it and start the swing from frame 0 without moving.
        if (hitbox.overlaps(target.getHitShape())) {
            if (hitbox.x + hitbox.width / 2f < target.getHitShape().x + target.getHitShape().width / 2f) {
                facingRight = true;
            } else {
                facingRight = false;
            }
            stateTime = 0f;
            state = 'A';
            return;
        }
        // Walk one step from the hitbox centre toward the centre of the target's hit shape.
        state = 'W';
        updateHitBoxPosition();
        float posX = getX();
        float posY = getY();
        float moveAngle = MathUtil.atan2(target.getHitShape().y + target.getHitShape().height / 2f - (hitbox.getY() + hitbox.getHeight() / 2f), target.getHitShape().getX() + target.getHitShape().width / 2f - (hitbox.getX() + hitbox.getWidth() / 2f));
        posX += MathUtil.cos(moveAngle) * getMoveStep(moveSpeed);
        posY += MathUtil.sin(moveAngle) * getMoveStep(moveSpeed);
        // Only grade 'E' is clamped; for other grades the raw step is used, so posX and posY can
        // leave the ranges the boundary walk enforces.
        if (grade == 'E') {
            if (posX < 187f) {
                atBoundary = false;
            } else {
                minX = posX;
            }
            // Trace for grade 'E': with designWidth 1280, a step to 1000 exceeds 960 and is pulled
            // back to 960.
            if (minX > AssetLoader.designWidth - 320) {
                atBoundary = false;
                posX = AssetLoader.designWidth - 320;
            } else {
                posX = minX;
            }
            if (posY < 80f) {
                if (destination.y >= 90f) {
                    atBoundary = true;
                    adjustedY = posY;
                } else {
                    atBoundary = false;
                }
            } else if (posY > AssetLoader.designHeight - 420) {
                atBoundary = false;
                adjustedY = AssetLoader.designHeight - 420;
            } else {
                adjustedY = posY;
            }
        } else {
            adjustedY = posY;
        }
        setPosition(posX, adjustedY);
        updateHitBoxPosition();
        // Facing is recomputed after the step so the sprite turns as soon as it passes the
        // target's centre.
        if (hitbox.x + hitbox.width / 2f < target.getHitShape().x + target.getHitShape().width / 2f) {
            facingRight = true;
        } else {
            facingRight = false;
        }
        // After moving, the first targetable enemy in list order whose hit shape overlaps the
        // hitbox becomes the target, even if it is not the one being walked toward.
        int idx = 0;
        while (idx < targets.size) {
            Enemy2 enemy = targets.get(idx);
            enemy.getHitShape();
            if (UiHelper.isTargetable(enemy) && hitbox.overlaps(enemy.getHitShape())) {
                target = enemy;
                break;
            }
            idx++;
        }
        // Near the right edge with a target whose hit shape starts off screen, the unit gives up
        // and aims again.
        if (hitbox.x >= AssetLoader.designWidth - 50 && target != null && target.getHitShape().x >= AssetLoader.designWidth) {
            target = null;
            aiming = true;
            state = 'I';
        }
    }

    /**
     * Ranged counterpart of updateMelee. It stops only for pause, so it keeps running while
     * immune, shooting or retaining. It attacks when the target's hit shape overlaps rangeBox
     * instead of the hitbox.
     */
    public void updateRanged(Batch spriteBatch) {
        boolean isPause = UiHelper.isPause;
        if (isPause) return;
        float minX = 187f;
        float adjustedY = 80f;
        if (atBoundary) {
            float x = getX();
            float y = getY();
            // Unlike updateMelee, the heading here starts from the centre of the sprite bounds,
            // not from the hitbox.
            float angle = MathUtil.atan2(destination.y - (getY() + getHeight() / 2f), destination.x - (getX() + getWidth() / 2f));
            x += MathUtil.cos(angle) * getMoveStep(moveSpeed);
            y += MathUtil.sin(angle) * getMoveStep(moveSpeed);
            if (grade == 'E') {
                if (x < 187f) {
                    atBoundary = false;
                } else {
                    minX = x;
                }
                if (minX > AssetLoader.designWidth - 320) {
                    atBoundary = false;
                    minX = AssetLoader.designWidth - 320;
                }
                if (y < 80f) {
                    if (destination.y >= 90f) {
                        atBoundary = true;
                        adjustedY = y;
                    } else {
                        atBoundary = false;
                    }
                } else if (y > AssetLoader.designHeight - 420) {
                    atBoundary = false;
                    adjustedY = AssetLoader.designHeight - 420;
                } else {
                    adjustedY = y;
                }
            } else {
                if (x < 187f) {
                    atBoundary = false;
                } else {
                    minX = x;
                }
                if (minX > AssetLoader.designWidth - 50) {
                    atBoundary = false;
                    minX = AssetLoader.designWidth - 50;
                }
                // For grades other than 'E', going below 80 always ends the boundary walk, and
                // adjustedY stays at its fallback of 80.
                if (y < 80f) {
                    atBoundary = false;
                } else if (y > AssetLoader.designHeight - 230) {
                    atBoundary = false;
                    adjustedY = AssetLoader.designHeight - 230;
                } else {
                    adjustedY = y;
                }
            }
            // The position changes only while the state is 'W'; in any other state this branch
            // only checks for arrival.
            if (state == 'W') {
                setPosition(minX, adjustedY);
                updateHitBoxPosition();
            }
            // Arrival is tested against the sprite bounds, not the hitbox.
            if (!(destination.x < getX()) && !(destination.x >= getX() + getWidth()) && !(destination.y < getY()) && !(destination.y >= getY() + getHeight())) {
                atBoundary = false;
                aiming = true;
                attacking = false;
                state = 'I';
            }
            return;
        }
        // Chooses the nearest targetable enemy using UiHelper.distanceToTarget; enemies at 3200 or
        // farther are never picked.
        if (aiming && !attacking) {
            if (targets != null && targets.size > 0 && !isPause) {
                getX();
                getWidth();
                target = null;
                float minDistance = 3200f;
                for (int idx = 0; idx < targets.size; idx++) {
                    Enemy2 enemy = targets.get(idx);
                    if (UiHelper.isTargetable(enemy)) {
                        float distance = UiHelper.distanceToTarget(this, enemy);
                        if (minDistance > distance) {
                            target = enemy;
                            aiming = false;
                            minDistance = distance;
                        }
                    }
                }
            }
        }
        if (attacking) return;
        // Any failed condition sends the unit to idle. The right-edge cutoff here is designWidth -
        // 10, compared with designWidth - 20 for melee.
        if (!(attackTimer >= getCooldown()) || target == null || target.dead || target.pendingRemoval || target.getX() > AssetLoader.designWidth - 10 || aiming) {
            state = 'I';
            return;
        }
        // Ties on the centre x count as facing right.
        if (hitbox.getX() + hitbox.getWidth() / 2f <= target.getHitShape().getX() + target.getHitShape().getWidth() / 2f) {
            facingRight = true;
        } else {
            facingRight = false;
        }
        // Overwrites rangeBox with a hitboxSize square around the sprite, replacing the 60x60 size
        // from loadEffects; updateMelee and moveToPoint later read this same box.
        rangeBox.set(getX() + getWidth() / 2f - hitboxSize / 2, getY() + getWidth() / 2f - hitboxSize / 2, hitboxSize, hitboxSize);
        if (attackTimer >= getCooldown()) {
            if (rangeBox.overlaps(target.getHitShape())) {
                HitBox targetHitbox = target.hitbox;
                // The aim point is the target's hitbox centre moved 10 left and 10 down, stored
                // before the swing starts.
                movePoint.set(targetHitbox.getX() + targetHitbox.getWidth() / 2f - 10f, targetHitbox.getY() + targetHitbox.getHeight() / 2f - 10f);
                stateTime = 0f;
                state = 'A';
                return;
            }
            state = 'W';
            float x = getX();
            float y = getY();
            // Heading toward the target's corner from this unit's corner, not centre to centre.
            float angle = MathUtil.atan2(target.getY() - getY(), target.getX() - getX());
            x += MathUtil.cos(angle) * getMoveStep(moveSpeed);
            y += MathUtil.sin(angle) * getMoveStep(moveSpeed);
            // Grade 'E' clamps the step the same way the melee walk does; other grades use the raw
            // step.
            if (grade == 'E') {
                if (x < 187f) {
                    atBoundary = false;
                } else {
                    minX = x;
                }
                if (minX > AssetLoader.designWidth - 320) {
                    atBoundary = false;
                    x = AssetLoader.designWidth - 320;
                } else {
                    x = minX;
                }
                if (y < 80f) {
                    if (destination.y >= 90f) {
                        atBoundary = true;
                        adjustedY = y;
                    } else {
                        atBoundary = false;
                    }
                } else if (y > AssetLoader.designHeight - 420) {
                    atBoundary = false;
                    adjustedY = AssetLoader.designHeight - 420;
                } else {
                    adjustedY = y;
                }
            } else {
                adjustedY = y;
            }
            setPosition(x, adjustedY);
            updateHitBoxPosition();
        }
    }

    /**
     * Called every frame in state 'A' from drawAttacking. hitFrame above zero fires the hit
     * callback at that key-frame index; zero fires it when the animation finishes.
     */
    public void updateAttack(Batch spriteBatch, float deltaTime) {
        if (hitFrame > 0) {
            // With hitFrame 4 and a 0.1-second frame duration, the callback fires on the first
            // frame where stateTime reaches 0.4. attackFired keeps it from firing again on later
            // frames of the same swing.
            if (attackAnim.isAnimationFinished(stateTime)) {
                resetToIdle();
            } else if (attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !attackFired) {
                attackFired = true;
                // A sustained attack ends through stopSustainedAttack instead of onAttackEnd.
                if (sustainedAttack) {
                    stopSustainedAttack();
                } else {
                    onAttackEnd();
                }
            }
        } else if (attackAnim.isAnimationFinished(stateTime)) {
            // The flag must be read before resetToIdle clears sustainedAttack, or the sustained
            // branch below could never run.
            boolean wasSustained = sustainedAttack;
            resetToIdle();
            if (wasSustained) {
                stopSustainedAttack();
            } else {
                onAttackEnd();
            }
        }
    }

    /**
     * Health can go negative, and the bar value then goes below zero.
     */
    public void takeDamage(long damage) {
        currentHealth -= damage;
        // The bar shows the percentage of maxHealth left: 750 of 1000 gives 75.
        float barValue = (float) currentHealth / maxHealth * 100f;
        if (healthBar != null) healthBar.setValue(barValue);
        // The damage number is pooled and shown only while alive, and only if vibration or
        // notifications are enabled; it is added to whichever of the two groups exists.
        if (!dead && (UiHelper.vibrationEnabled || UiHelper.notificationsEnabled)) {
            DamageNumberEffect effect = Pools.obtain(DamageNumberEffect.class);
            effect.show(this, 'R', damage, false, false, null);
            if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(effect);
            if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(effect);
        }
        // The check runs on every hit, including hits after death.
        if (currentHealth <= 0L) {
            die();
        }
    }

    /**
     * Called from draw while immune. Nothing moves until x reaches designWidth / 2 - 250. On the
     * first call it picks a random point inside rangeBox; later calls step one unit per frame,
     * first to that point and then back to the box centre.
     */
    public void moveToPoint(Batch spriteBatch, float deltaTime) {
        if (!(getX() >= AssetLoader.designWidth / 2 - 250)) return;
        updateHitBoxPosition();
        if (aiming) {
            aiming = false;
            facingRight = true;
            state = 'W';
            // The target point is uniform over rangeBox's current bounds, so it depends on
            // whatever updateMelee or updateRanged last did with that box.
            float destX = MathUtil.random(rangeBox.x, rangeBox.width + rangeBox.x);
            float destY = MathUtil.random(rangeBox.y, rangeBox.height + rangeBox.y);
            destination.set(destX, destY);
            if (hitbox.x + hitbox.width / 2f > destination.x) {
                facingRight = false;
            }
            // moveSpeed holds the heading in radians from here on, and the steps below use it as a
            // direction with a fixed step of 1 per frame.
            moveSpeed = MathUtil.atan2(destination.y - getY(), destination.x - getX());
        } else {
            if (state != 'W') return;
            // Return leg: once within a tolerance of 5 of the box centre, the flag and attackTimer
            // are reset and the unit goes idle.
            if (attackFired) {
                float x = getX();
                float y = getY();
                setPosition(x + MathUtil.cos(moveSpeed) * 1f, y + MathUtil.sin(moveSpeed) * 1f);
                movePoint.set(getX(), getY());
                if (movePoint.epsilonEquals(destination, 5f)) {
                    attackFired = false;
                    attackTimer = 0f;
                    state = 'I';
                }
            } else if (rangeBox.overlaps(hitbox)) {
                float x = getX();
                float y = getY();
                setPosition(x + MathUtil.cos(moveSpeed) * 1f, y + MathUtil.sin(moveSpeed) * 1f);
                movePoint.set(getX(), getY());
                if (movePoint.epsilonEquals(destination, 5f)) {
                    attackTimer = 0f;
                    state = 'I';
                }
            } else {
                // Leaving rangeBox switches to the return leg: attackFired marks it and the
                // destination becomes the box centre.
                attackFired = true;
                updateHitBoxPosition();
                destination.set(rangeBox.x + rangeBox.width / 2f, rangeBox.y + rangeBox.height / 2f);
                if (hitbox.x + hitbox.width / 2f > destination.x) {
                    facingRight = false;
                } else {
                    facingRight = true;
                }
                // The heading is recomputed once here and not again, so each later step keeps this
                // direction.
                moveSpeed = MathUtil.atan2(destination.y - getY(), destination.x - getX());
            }
        }
    }

    /**
     * Only attackType 'A' has an effect; any other type returns without changes.
     */
    public void setAttackBuff(boolean isActive, char attackType, int buffPercent) {
        if (isActive) {
            if (attackType == 'A') {
                // Long arithmetic truncates: baseHealth 999 at 15% gives 999 * 15 / 100 = 149.
                // Repeated activations add up in buffDurations[1].
                long buffAmount = baseHealth * buffPercent / 100L;
                buffDurations[1] += buffAmount;
                totalHealth += buffAmount;
                return;
            }
            return;
        }
        if (attackType == 'A') {
            // Deactivation removes the whole accumulated amount at once and zeroes the record, so
            // a second deactivation removes nothing.
            totalHealth -= buffDurations[1];
            buffDurations[1] = 0L;
        }
    }

    /**
     * setName runs first so loadIdleAnimation and later getName() calls see this name. Walk and
     * attack use 10 regions named "0" to "9", timed by walkDuration and attackDuration, which
     * copyStatsFrom sets.
     */
    public void initHero(float startX, float startY, String heroName, ObjectList<Enemy2> enemies) {
        setName(heroName);
        attackCount = 0;
        // The enemy list is shared, not copied, so the update methods see additions and removals
        // made elsewhere.
        targets = enemies;
        loadIdleAnimation(startX, startY, heroName);
        TextureRegion[] frames = new TextureRegion[10];
        TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < 10; i++) {
            frames[i] = atlas.findRegion("" + i);
        }
        walkAnim = new Animation<>(walkDuration, frames);
        frames = new TextureRegion[10];
        atlas = AssetLoader.assets.get("image/hero/" + heroName + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < 10; i++) {
            frames[i] = atlas.findRegion("" + i);
        }
        // This replaces any tower attackAnim that loadIdleAnimation set for the same name.
        attackAnim = new Animation<>(attackDuration, frames);
    }

    /**
     * Builds combat stats from one save record. Every column except itemId, itemId2 and position
     * is decrypted before use. Bonuses are layered in this order: items, evolve, reinforce,
     * achievements, castles, quests, skills, awakening, prestige and relics, and copyStatsFrom
     * then copies the result in. Any exception is printed and swallowed, so copyStatsFrom is
     * skipped and bonuses already added to the breakdown arrays stay.
     */
    public void loadStatsFromRecord(String heroName, QueryResult record) {
        setName(heroName);
        try {
            CryptoHelper crypto = CryptoHelper.getInstance();
            int heroLevel = Integer.parseInt(crypto.decrypt(record.get("level")));
            // Grade 'O' with a stored level of 0 or below loads level 1 stats; all other grades
            // use the stored level as is.
            int level = grade == 'O' && heroLevel <= 0 ? 1 : heroLevel;
            // This local baseStats is the SkillActorState being built; the float[] field with the
            // same name is reached only through arr or this.baseStats below.
            SkillActorState baseStats = SaveData.getInstance().buildCombatStats(heroName, level);
            float[] arr = this.baseStats;
            arr[0] = baseStats.attack;
            arr[1] = baseStats.critRate;
            arr[2] = baseStats.critPower;
            arr[3] = baseStats.defense;
            // The raw column is null-checked before decryption; with no first item its power stays
            // 0 and none of its option columns are read.
            String itemId1 = record.get("itemId");
            int powerLevel1 = 0;
            if (itemId1 != null) {
                int powerGrade1 = Integer.parseInt(crypto.decrypt(record.get("powerGrade")));
                int itemLevel1 = Integer.parseInt(crypto.decrypt(record.get("itemLevel")));
                powerLevel1 = SaveData.getInstance().computeHeroPower(crypto.decrypt(itemId1), itemLevel1, powerGrade1);
                String itemOption1 = crypto.decrypt(record.get("op1"));
                // An empty option code skips the slot. A, C, P and B add to itemStats slots 0 to
                // 3, with C parsed as float and the rest as int, and the same value text goes to
                // UiHelper.applyStatBonus.
                if (itemOption1.length() > 0) {
                    String encrypted1 = crypto.decrypt(record.get("op1Data"));
                    UiHelper.applyStatBonus(baseStats, itemOption1, encrypted1);
                    if (itemOption1.equals("A")) {
                        itemStats[0] += Integer.parseInt(encrypted1);
                    } else if (itemOption1.equals("C")) {
                        itemStats[1] += Float.parseFloat(encrypted1);
                    } else if (itemOption1.equals("P")) {
                        itemStats[2] += Integer.parseInt(encrypted1);
                    } else if (itemOption1.equals("B")) {
                        itemStats[3] += Integer.parseInt(encrypted1);
                    }
                }
                String itemOption2 = crypto.decrypt(record.get("op2"));
                if (itemOption2.length() > 0) {
                    String encrypted2 = crypto.decrypt(record.get("op2Data"));
                    UiHelper.applyStatBonus(baseStats, itemOption2, encrypted2);
                    if (itemOption2.equals("A")) {
                        itemStats[0] += Integer.parseInt(encrypted2);
                    } else if (itemOption2.equals("C")) {
                        itemStats[1] += Float.parseFloat(encrypted2);
                    } else if (itemOption2.equals("P")) {
                        itemStats[2] += Integer.parseInt(encrypted2);
                    } else if (itemOption2.equals("B")) {
                        itemStats[3] += Integer.parseInt(encrypted2);
                    }
                }
                String itemOption3 = crypto.decrypt(record.get("op3"));
                if (itemOption3.length() > 0) {
                    String encrypted3 = crypto.decrypt(record.get("op3Data"));
                    UiHelper.applyStatBonus(baseStats, itemOption3, encrypted3);
                    if (itemOption3.equals("A")) {
                        itemStats[0] += Integer.parseInt(encrypted3);
                    } else if (itemOption3.equals("C")) {
                        itemStats[1] += Float.parseFloat(encrypted3);
                    } else if (itemOption3.equals("P")) {
                        itemStats[2] += Integer.parseInt(encrypted3);
                    } else if (itemOption3.equals("B")) {
                        itemStats[3] += Integer.parseInt(encrypted3);
                    }
                }
                // Items above level 10 also add the decrypted transcendence power and up to three
                // transcend options.
                if (itemLevel1 > 10) {
                    String transcendence1 = crypto.decrypt(record.get("transcendencePower"));
                    // An empty or null transcendence value adds no power.
                    if (transcendence1 != null && !transcendence1.equals("")) powerLevel1 += Integer.parseInt(transcendence1);
                    String transcend1 = crypto.decrypt(record.get("tsOp1"));
                    String transcend2 = crypto.decrypt(record.get("tsOp2"));
                    String transcend3 = crypto.decrypt(record.get("tsOp3"));
                    if (transcend1.length() > 0) {
                        // Each transcend value is formatted using the matching base option's code,
                        // so it adds to the same stat as that option.
                        String formatted1 = UiHelper.formatStatValue(itemOption1, Integer.parseInt(transcend1));
                        UiHelper.applyStatBonus(baseStats, itemOption1, formatted1);
                        if (itemOption1.equals("A")) {
                            itemStats[0] += Integer.parseInt(formatted1);
                        } else if (itemOption1.equals("C")) {
                            itemStats[1] += Float.parseFloat(formatted1);
                        } else if (itemOption1.equals("P")) {
                            itemStats[2] += Integer.parseInt(formatted1);
                        } else if (itemOption1.equals("B")) {
                            itemStats[3] += Integer.parseInt(formatted1);
                        }
                    }
                    if (transcend2.length() > 0) {
                        String formatted2 = UiHelper.formatStatValue(itemOption2, Integer.parseInt(transcend2));
                        UiHelper.applyStatBonus(baseStats, itemOption2, formatted2);
                        if (itemOption2.equals("A")) {
                            itemStats[0] += Integer.parseInt(formatted2);
                        } else if (itemOption2.equals("C")) {
                            itemStats[1] += Float.parseFloat(formatted2);
                        } else if (itemOption2.equals("P")) {
                            itemStats[2] += Integer.parseInt(formatted2);
                        } else if (itemOption2.equals("B")) {
                            itemStats[3] += Integer.parseInt(formatted2);
                        }
                    }
                    if (transcend3.length() > 0) {
                        String formatted3 = UiHelper.formatStatValue(itemOption3, Integer.parseInt(transcend3));
                        UiHelper.applyStatBonus(baseStats, itemOption3, formatted3);
                        if (itemOption3.equals("A")) {
                            itemStats[0] += Integer.parseInt(formatted3);
                        } else if (itemOption3.equals("C")) {
                            itemStats[1] += Float.parseFloat(formatted3);
                        } else if (itemOption3.equals("P")) {
                            itemStats[2] += Integer.parseInt(formatted3);
                        } else if (itemOption3.equals("B")) {
                            itemStats[3] += Integer.parseInt(formatted3);
                        }
                    }
                }
            }
            // The second item repeats the first item's steps using the "2"-suffixed columns, with
            // its power kept separately until they are summed.
            int powerLevel2_2 = 0;
            String itemId2 = record.get("itemId2");
            if (itemId2 != null) {
                int powerGrade2 = Integer.parseInt(crypto.decrypt(record.get("powerGrade2")));
                int itemLevel2 = Integer.parseInt(crypto.decrypt(record.get("itemLevel2")));
                powerLevel2_2 = SaveData.getInstance().computeHeroPower(crypto.decrypt(itemId2), itemLevel2, powerGrade2);
                String option12 = crypto.decrypt(record.get("op12"));
                if (option12.length() > 0) {
                    String encrypted12 = crypto.decrypt(record.get("op1Data2"));
                    UiHelper.applyStatBonus(baseStats, option12, encrypted12);
                    if (option12.equals("A")) {
                        itemStats[0] += Integer.parseInt(encrypted12);
                    } else if (option12.equals("C")) {
                        itemStats[1] += Float.parseFloat(encrypted12);
                    } else if (option12.equals("P")) {
                        itemStats[2] += Integer.parseInt(encrypted12);
                    } else if (option12.equals("B")) {
                        itemStats[3] += Integer.parseInt(encrypted12);
                    }
                }
                String option22 = crypto.decrypt(record.get("op22"));
                if (option22.length() > 0) {
                    String encrypted22 = crypto.decrypt(record.get("op2Data2"));
                    UiHelper.applyStatBonus(baseStats, option22, encrypted22);
                    if (option22.equals("A")) {
                        itemStats[0] += Integer.parseInt(encrypted22);
                    } else if (option22.equals("C")) {
                        itemStats[1] += Float.parseFloat(encrypted22);
                    } else if (option22.equals("P")) {
                        itemStats[2] += Integer.parseInt(encrypted22);
                    } else if (option22.equals("B")) {
                        itemStats[3] += Integer.parseInt(encrypted22);
                    }
                }
                String option32 = crypto.decrypt(record.get("op32"));
                if (option32.length() > 0) {
                    String encrypted32 = crypto.decrypt(record.get("op3Data2"));
                    UiHelper.applyStatBonus(baseStats, option32, encrypted32);
                    if (option32.equals("A")) {
                        itemStats[0] += Integer.parseInt(encrypted32);
                    } else if (option32.equals("C")) {
                        itemStats[1] += Float.parseFloat(encrypted32);
                    } else if (option32.equals("P")) {
                        itemStats[2] += Integer.parseInt(encrypted32);
                    } else if (option32.equals("B")) {
                        itemStats[3] += Integer.parseInt(encrypted32);
                    }
                }
                if (itemLevel2 > 10) {
                    String transcendence2 = crypto.decrypt(record.get("transcendencePower2"));
                    if (transcendence2 != null && !transcendence2.equals("")) powerLevel2_2 += Integer.parseInt(transcendence2);
                    String transcend12 = crypto.decrypt(record.get("tsOp12"));
                    String transcend22 = crypto.decrypt(record.get("tsOp22"));
                    String transcend32 = crypto.decrypt(record.get("tsOp32"));
                    if (transcend12.length() > 0) {
                        String formatted12 = UiHelper.formatStatValue(option12, Integer.parseInt(transcend12));
                        UiHelper.applyStatBonus(baseStats, option12, formatted12);
                        if (option12.equals("A")) {
                            itemStats[0] += Integer.parseInt(formatted12);
                        } else if (option12.equals("C")) {
                            itemStats[1] += Float.parseFloat(formatted12);
                        } else if (option12.equals("P")) {
                            itemStats[2] += Integer.parseInt(formatted12);
                        } else if (option12.equals("B")) {
                            itemStats[3] += Integer.parseInt(formatted12);
                        }
                    }
                    if (transcend22.length() > 0) {
                        String formatted22 = UiHelper.formatStatValue(option22, Integer.parseInt(transcend22));
                        UiHelper.applyStatBonus(baseStats, option22, formatted22);
                        if (option22.equals("A")) {
                            itemStats[0] += Integer.parseInt(formatted22);
                        } else if (option22.equals("C")) {
                            itemStats[1] += Float.parseFloat(formatted22);
                        } else if (option22.equals("P")) {
                            itemStats[2] += Integer.parseInt(formatted22);
                        } else if (option22.equals("B")) {
                            itemStats[3] += Integer.parseInt(formatted22);
                        }
                    }
                    if (transcend32.length() > 0) {
                        String formatted32 = UiHelper.formatStatValue(option32, Integer.parseInt(transcend32));
                        UiHelper.applyStatBonus(baseStats, option32, formatted32);
                        if (option32.equals("A")) {
                            itemStats[0] += Integer.parseInt(formatted32);
                        } else if (option32.equals("C")) {
                            itemStats[1] += Float.parseFloat(formatted32);
                        } else if (option32.equals("P")) {
                            itemStats[2] += Integer.parseInt(formatted32);
                        } else if (option32.equals("B")) {
                            itemStats[3] += Integer.parseInt(formatted32);
                        }
                    }
                }
            }
            // The two item powers raise itemPower, health and totalHealth by the same sum: 120 +
            // 80 adds 200 to each.
            int totalPowerLevel = powerLevel1 + powerLevel2_2;
            baseStats.itemPower = totalPowerLevel;
            baseStats.health += totalPowerLevel;
            baseStats.totalHealth += totalPowerLevel;
            // Evolve, reinforce and achievement bonuses are skipped for heroType 'M'.
            if (baseStats.heroType != 'M') {
                DataNode evolveNode = SaveData.getInstance().getMiscTable().get("evolveTbl");
                // The decrypted grade is kept in grade2 and also keys the evolve row. Levels of 1
                // or more add power to attack and subtract speed from cooldown, but only the
                // attack part goes to the breakdown.
                int heroLevel2 = Integer.parseInt(grade2 = crypto.decrypt(record.get("grade")));
                if (heroLevel2 >= 1) {
                    DataNode node = evolveNode.get("evolve").get(Integer.toString(heroLevel2));
                    int attackBoost = node.getInt("power");
                    float cooldownBoost = node.getFloat("speed");
                    baseStats.attack += attackBoost;
                    baseStats.cooldown -= cooldownBoost;
                    this.baseStats[0] += attackBoost;
                }
                // The reinforce key is also kept in the reinforce field; its row adds attack and
                // critPower and records both.
                if (!(reinforce = crypto.decrypt(record.get("reinforce"))).equals("0")) {
                    DataNode node = evolveNode.get("reinforce").get(reinforce);
                    int reinforceAttack = node.getInt("power");
                    int reinforceCrit = node.getInt("criticalPower");
                    baseStats.attack += reinforceAttack;
                    baseStats.critPower += reinforceCrit;
                    this.baseStats[0] += reinforceAttack;
                    this.baseStats[2] += reinforceCrit;
                }
                // Each achievement row grants its bonus when the kill count reaches its data
                // value. For types other than 'H' that value is halved with integer division, so
                // 25 becomes 12.
                int bossKill = Integer.parseInt(crypto.decrypt(record.get("monsterKill")));
                DataNode.NodeIterator iterator = SaveData.getInstance().getQuestTable().get("achievement").iterator();
                while (iterator.hasNext()) {
                    DataNode entry = iterator.next();
                    int required = entry.getInt("data");
                    if (baseStats.heroType != 'H') required = required / 2;
                    if (bossKill >= required) {
                        char skillTypeChar = entry.getChar("skillType");
                        int valueInt = entry.getInt("skillData");
                        if (skillTypeChar == 'A') {
                            baseStats.attack += valueInt;
                            achievementStats[0] += valueInt;
                        } else if (skillTypeChar == 'P') {
                            baseStats.critPower += valueInt;
                            achievementStats[2] += valueInt;
                        }
                    }
                }
            }
            DataNode infiniteTable = SaveData.getInstance().getInfiniteTable();
            DataNode occupyTable = SaveData.getInstance().getOccupyTable();
            DataNode magicTable = SaveData.getInstance().getMagicTable();
            // castle ids stored encrypted; build the SQL "in (...)" list for this hero type
            StringBuffer sb = new StringBuffer();
            sb.append("(");
            sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite05")).append("',");
            // Each type adds its own ids, every entry ending in a comma. Types other than 'M' then
            // close the list with infinite07 to infinite09, while 'M' ends on magic04 with no
            // comma and closes it there. A type outside B, T, P, H and M gets only infinite05 and
            // infinite07 to infinite09.
            if (baseStats.heroType == 'B' || baseStats.heroType == 'T') {
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite06")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite13")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite18")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("occupy02")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("occupy05")).append("',");
            } else if (baseStats.heroType == 'P') {
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite11")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite18")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("occupy03")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("occupy06")).append("',");
            } else if (baseStats.heroType == 'H') {
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite12")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("occupy01")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("occupy04")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite16")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite17")).append("',");
            } else if (baseStats.heroType == 'M') {
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite19")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("magic01")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("magic02")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("magic03")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("magic04")).append("'");
            }
            if (baseStats.heroType == 'M') {
                sb.append(")");
            } else {
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite07")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite08")).append("',");
                sb.append("'").append(CryptoHelper.getInstance().encrypt("infinite09")).append("')");
            }
            // The query compares encrypted ids, so each returned id and level is decrypted before
            // the table lookups.
            QueryResult castleResult = SaveData.getInstance().queryHero("castle", "id,level", "id in " + sb.toString());
            while (castleResult.next()) {
                String castleId = CryptoHelper.getInstance().decrypt(castleResult.get("id"));
                String castleLevel = CryptoHelper.getInstance().decrypt(castleResult.get("level"));
                // Occupy castles add attack or critPower only for the hero types they list,
                // recorded in the float[] baseStats field; rows for other types are skipped.
                if (castleId.startsWith("occupy")) {
                    DataNode node = occupyTable.get(castleId).get("levelTbl").get(castleLevel);
                    if (castleId.equals("occupy01") && baseStats.heroType == 'H') {
                        int val = node.getInt("data");
                        baseStats.attack += val;
                        this.baseStats[0] += val;
                    } else if (castleId.equals("occupy04") && baseStats.heroType == 'H') {
                        int val = node.getInt("data");
                        baseStats.critPower += val;
                        this.baseStats[2] += val;
                    } else if (castleId.equals("occupy02") && (baseStats.heroType == 'B' || baseStats.heroType == 'T')) {
                        int val = node.getInt("data");
                        baseStats.attack += val;
                        this.baseStats[0] += val;
                    } else if (castleId.equals("occupy05") && (baseStats.heroType == 'B' || baseStats.heroType == 'T')) {
                        int val = node.getInt("data");
                        baseStats.critPower += val;
                        this.baseStats[2] += val;
                    } else if (castleId.equals("occupy03") && baseStats.heroType == 'P') {
                        int val = node.getInt("data");
                        baseStats.attack += val;
                        this.baseStats[0] += val;
                    } else if (castleId.equals("occupy06") && baseStats.heroType == 'P') {
                        int val = node.getInt("data");
                        baseStats.critPower += val;
                        this.baseStats[2] += val;
                    }
                    continue;
                }
                // Magic castles apply only to 'M' and are not recorded in any breakdown array.
                if (castleId.startsWith("magic0")) {
                    DataNode node = magicTable.get(castleId).get("levelTbl").get(castleLevel);
                    if ((castleId.equals("magic01") || castleId.equals("magic02")) && baseStats.heroType == 'M') {
                        int val = node.getInt("data");
                        baseStats.attack += val;
                    } else if (castleId.equals("magic03") && baseStats.heroType == 'M') {
                        float val = node.getFloat("data");
                        baseStats.critRate += val;
                    } else if (castleId.equals("magic04") && baseStats.heroType == 'M') {
                        int val = node.getInt("data");
                        baseStats.critPower += val;
                    }
                    continue;
                }
                // Any other id is looked up in the infinite table, which means an id outside that
                // table would throw here and end the whole load through the catch.
                DataNode node = infiniteTable.get(castleId).get("levelTbl").get(castleLevel);
                // infinite05 and infinite07 apply to every type except 'M'; the others below each
                // depend on type, and the two health ones also depend on attackType.
                if (castleId.equals("infinite05") && baseStats.heroType != 'M') {
                    int val = node.getInt("data");
                    baseStats.attack += val;
                    infiniteStats[0] += val;
                } else if ((castleId.equals("infinite06") && (baseStats.heroType == 'B' || baseStats.heroType == 'T'))
                        || (castleId.equals("infinite11") && baseStats.heroType == 'P')
                        || (castleId.equals("infinite12") && baseStats.heroType == 'H')) {
                    float val = node.getFloat("data");
                    baseStats.critRate += val;
                    infiniteStats[1] += val;
                } else if (castleId.equals("infinite07") && baseStats.heroType != 'M') {
                    int val = node.getInt("data");
                    baseStats.critPower += val;
                    infiniteStats[2] += val;
                } else if (castleId.equals("infinite08")) {
                    if (baseStats.heroType == 'B' || baseStats.heroType == 'T') {
                        int val = node.getInt("data");
                        baseStats.attack += val;
                        infiniteStats[0] += val;
                    }
                } else if (castleId.equals("infinite09")) {
                    if (baseStats.heroType == 'P') {
                        int val = node.getInt("data");
                        baseStats.attack += val;
                        infiniteStats[0] += val;
                    }
                } else if (castleId.equals("infinite13") && (baseStats.heroType == 'B' || baseStats.heroType == 'T')) {
                    int val = node.getInt("data");
                    // This castle adds to the defense value, like the other bonuses.
                    baseStats.defense += val;
                    infiniteStats[3] += val;
                } else if (castleId.equals("infinite16") && baseStats.heroType == 'H' && baseStats.attackType == 'A') {
                    int val = node.getInt("data");
                    baseStats.health += val;
                    baseStats.totalHealth += val;
                } else if (castleId.equals("infinite17") && baseStats.heroType == 'H' && baseStats.attackType == 'B') {
                    int val = node.getInt("data");
                    baseStats.health += val;
                    baseStats.totalHealth += val;
                } else if (castleId.equals("infinite18") && (baseStats.heroType == 'B' || baseStats.heroType == 'T' || baseStats.heroType == 'P')) {
                    int val = node.getInt("data");
                    baseStats.health += val;
                    baseStats.totalHealth += val;
                } else if (castleId.equals("infinite19") && baseStats.heroType == 'M') {
                    int val = node.getInt("data");
                    baseStats.attack += val;
                }
            }
            // Quest bonuses apply to all types except 'M': first the all-hero bonus, then one
            // per-type pair, with 'H' and any other non-'M' type taking the health pair.
            QuestState questState = QuestState.getInstance();
            if (baseStats.heroType != 'M') {
                baseStats.attack += questState.getAttackAllBonus();
                baseStats.critPower += questState.getPassiveAllBonus();
                bonusStats[0] += questState.getAttackAllBonus();
                bonusStats[2] += questState.getPassiveAllBonus();
                if (baseStats.heroType == 'T' || baseStats.heroType == 'B') {
                    baseStats.attack += questState.attackTimeBonus;
                    baseStats.critPower += questState.passiveTimeBonus;
                    bonusStats[0] += questState.attackTimeBonus;
                    bonusStats[2] += questState.passiveTimeBonus;
                } else if (baseStats.heroType == 'P') {
                    baseStats.attack += questState.attackPowerBonus;
                    baseStats.critPower += questState.passivePowerBonus;
                    bonusStats[0] += questState.attackPowerBonus;
                    bonusStats[2] += questState.passivePowerBonus;
                } else {
                    baseStats.attack += questState.attackHealthBonus;
                    baseStats.critPower += questState.passiveHealthBonus;
                    bonusStats[0] += questState.attackHealthBonus;
                    bonusStats[2] += questState.passiveHealthBonus;
                }
            }
            // Skills, awakening, prestige and relics are all skipped for heroType 'M'.
            if (baseStats.heroType != 'M') {
                skill1Id = crypto.decrypt(record.get("skill1"));
                skill2Id = crypto.decrypt(record.get("skill2"));
                skill3Id = crypto.decrypt(record.get("skill3"));
                skill4Id = crypto.decrypt(record.get("skill4"));
                skill5Id = crypto.decrypt(record.get("skill5"));
                if (!(wakeSkillId = crypto.decrypt(record.get("wakeSkill"))).equals("0")) {
                    awakened = true;
                    // Only hunter and warlord get stats from awakening: level 1 adds 40 defense
                    // and 4 critRate, level 2 adds 60 and 6, level 3 adds 80 and 8.
                    if (heroName.equals("hunter") || heroName.equals("warlord")) {
                        if (wakeSkillId.equals("1")) {
                            baseStats.defense += 40;
                            baseStats.critRate += 4f;
                            skillStats[1] += 4f;
                            skillStats[3] += 40f;
                        } else if (wakeSkillId.equals("2")) {
                            baseStats.defense += 60;
                            baseStats.critRate += 6f;
                            skillStats[1] += 6f;
                            skillStats[3] += 60f;
                        } else if (wakeSkillId.equals("3")) {
                            baseStats.defense += 80;
                            baseStats.critRate += 8f;
                            skillStats[1] += 8f;
                            skillStats[3] += 80f;
                        }
                    }
                }
                // Each skill entry's name is also a record column holding that skill's level.
                DataNode heroSkills = SaveData.getInstance().getHeroTable().get(heroName).get("skill");
                this.skillTable = heroSkills;
                if (heroSkills != null) {
                    DataNode.NodeIterator iterator = heroSkills.iterator();
                    while (iterator.hasNext()) {
                        DataNode entry = iterator.next();
                        String skillLevel = crypto.decrypt(record.get(entry.name));
                        char skillTypeChar = entry.getChar("skillType");
                        // Type 'E' short-circuits before the level is parsed; any other entry with
                        // a level of 0 or below is skipped.
                        if (skillTypeChar == 'E' || Integer.parseInt(skillLevel) <= 0) {
                            continue;
                        }
                        // Type 'T' adds data2 to attack for every hero, and magic1 and magic2 also
                        // add data to critPower.
                        if (skillTypeChar == 'T') {
                            if (heroName.equals("magic1") || heroName.equals("magic2")) {
                                int val = entry.get("level").get(skillLevel).getInt("data");
                                baseStats.critPower += val;
                                skillStats[2] += val;
                            }
                            int val2 = entry.get("level").get(skillLevel).getInt("data2");
                            baseStats.attack += val2;
                            skillStats[0] += val2;
                        } else if (skillTypeChar == 'A') {
                            int val = entry.get("level").get(skillLevel).getInt("data");
                            baseStats.attack += val;
                            skillStats[0] += val;
                        } else if (skillTypeChar == 'C') {
                            float val = entry.get("level").get(skillLevel).getFloat("data");
                            baseStats.critRate += val;
                            skillStats[1] += val;
                        } else if (skillTypeChar == 'P') {
                            int val = entry.get("level").get(skillLevel).getInt("data");
                            baseStats.critPower += val;
                            skillStats[2] += val;
                        } else if (skillTypeChar == 'S') {
                            int val = entry.get("level").get(skillLevel).getInt("data");
                            float percent = val;
                            float displayCooldown = baseStats.displayCooldown;
                            baseStats.displayCooldown = displayCooldown - displayCooldown * percent / 100.0F;
                            float cooldown = baseStats.cooldown;
                            baseStats.cooldown = cooldown - percent * cooldown / 100.0F;
                        } else if (skillTypeChar == 'W') {
                            float val = entry.get("level").get(skillLevel).getFloat("data");
                            baseStats.reduction -= val;
                        } else if (skillTypeChar == 'G' && heroName.equals("axeKnight") && entry.name.equals("skill3")) {
                            float val = entry.get("level").get(skillLevel).getFloat("data2");
                            baseStats.critRate += val;
                            skillStats[1] += val;
                        }
                    }
                }
                String prestigeValue = crypto.decrypt(record.get("prestige"));
                prestige = prestigeValue;
                // Each of the four prestige slots is skipped when its level is "0"; they add
                // attack, critRate, critPower and defense in that order.
                if (prestigeValue != null && !prestigeValue.equals("0")) {
                    DataNode node = SaveData.getInstance().getMiscTable().get("evolveTbl").get("prestigeSkill");
                    String presLevel1 = crypto.decrypt(record.get("prestigeSkill1"));
                    String presLevel2 = crypto.decrypt(record.get("prestigeSkill2"));
                    String presLevel3 = crypto.decrypt(record.get("prestigeSkill3"));
                    String presLevel4 = crypto.decrypt(record.get("prestigeSkill4"));
                    if (!presLevel1.equals("0")) {
                        int val = node.get("prestigeSkill1").get("level").get(presLevel1).getInt("data");
                        baseStats.attack += val;
                        prestigeStats[0] += val;
                    }
                    if (!presLevel2.equals("0")) {
                        float val = node.get("prestigeSkill2").get("level").get(presLevel2).getFloat("data");
                        baseStats.critRate += val;
                        prestigeStats[1] += val;
                    }
                    if (!presLevel3.equals("0")) {
                        int val = node.get("prestigeSkill3").get("level").get(presLevel3).getInt("data");
                        baseStats.critPower += val;
                        prestigeStats[2] += val;
                    }
                    if (!presLevel4.equals("0")) {
                        int val = node.get("prestigeSkill4").get("level").get(presLevel4).getInt("data");
                        baseStats.defense += val;
                        prestigeStats[3] += val;
                    }
                }
                // Every relic with a level above zero adds dataAdd times its level, for example 5
                // * 3 = 15. The relic's skillType code and the hero's type, attackType or element
                // decide which stat receives it.
                HashMap<String, Integer> levelMap = questState.getLevels();
                Iterator<String> keys = levelMap.keySet().iterator();
                DataNode relicTable = questState.getRelicNode();
                while (keys.hasNext()) {
                    String relicKey = keys.next();
                    int relicLevel = levelMap.get(relicKey).intValue();
                    if (relicLevel > 0) {
                        DataNode relicEntry = relicTable.get(relicKey);
                        String skillType = relicEntry.getString("skillType");
                        int dataAdd = relicEntry.getInt("dataAdd") * relicLevel;
                        // The RA and MA terms apply only to type 'H', RA needing attackType 'B'
                        // and MA needing attackType 'A'; AA applies to every type.
                        if (skillType.equals("AA") || (skillType.equals("HA") && baseStats.heroType == 'H') || (skillType.equals("TA") && (baseStats.heroType == 'B' || baseStats.heroType == 'T' || baseStats.heroType == 'P')) || ((skillType.equals("RA") && baseStats.heroType == 'H') && baseStats.attackType == 'B' || ((skillType.equals("MA") && baseStats.heroType == 'H') && baseStats.attackType == 'A'))) {
                            baseStats.attack += dataAdd;
                            growthStats[0] += dataAdd;
                        } else if (skillType.equals("AB")) {
                            baseStats.defense += dataAdd;
                            growthStats[3] += dataAdd;
                        } else if (skillType.equals("AP") || (skillType.equals("HP") && baseStats.heroType == 'H') || (skillType.equals("TP") && (baseStats.heroType == 'B' || baseStats.heroType == 'T' || baseStats.heroType == 'P')) || ((skillType.equals("RP") && baseStats.heroType == 'H') && baseStats.attackType == 'B' || ((skillType.equals("MP") && baseStats.heroType == 'H') && baseStats.attackType == 'A'))) {
                            baseStats.critPower += dataAdd;
                            growthStats[2] += dataAdd;
                        } else if (skillType.equals("TC") && (baseStats.heroType == 'B' || baseStats.heroType == 'T' || baseStats.heroType == 'P')) {
                            baseStats.critRate += dataAdd;
                            growthStats[1] += dataAdd;
                        } else if (skillType.startsWith("W")) {
                            if ((skillType.equals("WS") && baseStats.heroType == 'H' && baseStats.element.equals("S")) || (skillType.equals("WB") && baseStats.heroType == 'H' && baseStats.element.equals("B")) || (skillType.equals("WE") && baseStats.heroType == 'H' && baseStats.element.equals("E")) || (skillType.equals("WM") && baseStats.heroType == 'H' && baseStats.element.equals("M")) || (skillType.equals("WD") && baseStats.heroType == 'H' && baseStats.element.equals("D")) || (skillType.equals("WK") && baseStats.heroType == 'H' && baseStats.element.equals("K")) || (skillType.equals("WP") && baseStats.heroType == 'H' && baseStats.element.equals("P"))) {
                                // Health relics assign luck instead of adding to it, so when
                                // several match, luck ends up with the value of the last one in
                                // the map's iteration order.
                                baseStats.luck = dataAdd;
                                baseStats.health += dataAdd;
                                baseStats.totalHealth += dataAdd;
                            }
                        } else if (skillType.equals("AT") && (baseStats.heroType == 'B' || baseStats.heroType == 'T' || baseStats.heroType == 'P')) {
                            baseStats.luck = dataAdd;
                            baseStats.health += dataAdd;
                            baseStats.totalHealth += dataAdd;
                        }
                    }
                }
            }
            String positionStr = record.get("position");
            // The position column is read without decryption; a null or empty value gives slot 0.
            slotIndex = UiHelper.nullToEmpty(positionStr).equals("") ? 0 : Integer.parseInt(positionStr);
            // Runs only after all bonuses are in, so the base values it saves include every layer.
            copyStatsFrom(baseStats);
            // Only grade 'E' units of a type other than 'M' get a bar, at width 50, which matches
            // the 25 offset in positionHealthBar.
            if (grade == 'E' && baseStats.heroType != 'M') {
                showHealthBar(50f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the overlays and sizes the boxes used by the update methods; must run before
     * updateMelee, updateRanged or moveToPoint touch rangeBox.
     */
    public void loadEffects() {
        // The shadow in draw uses shapeRenderer, which is created here only for heroType other
        // than 'T'.
        if (heroType != 'T') {
            shapeRenderer = new ShapeDrawer();
        }
        int frameCount = 12;
        TextureRegion[] frames = new TextureRegion[frameCount];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/tower/power_effect.atlas", TextureAtlas.class);
        for (int i = 0; i < frameCount; i++) {
            // Twelve indexed regions of one name, looped at 0.09 seconds per frame by drawEffect.
            frames[i] = atlas.findRegion("ef_7", i);
        }
        powerEffect = new Animation<>(0.09f, frames);
        rangeBox = new HitBox();
        rangeBox.setSize(60f, 60f);
        // The 40x40 size matches the 20-unit horizontal offset in updateHitBoxPosition, which
        // centres the box on the sprite.
        hitbox.setSize(40f, 40f);
        // Only grade 'E' gets the six-frame appear animation, which lasts 6 * 0.11 = 0.66 seconds
        // in state 'D'.
        if (grade == 'E') {
            frameCount = 6;
            frames = new TextureRegion[frameCount];
            atlas = AssetLoader.assets.get("image/effect/other/otherEffect.atlas", TextureAtlas.class);
            for (int i = 0; i < frameCount; i = i + 1) {
                frames[i] = atlas.findRegion("appear", i + 1);
            }
            appearAnim = new Animation<>(0.11f, frames);
        }
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        // The actor's own draw runs first, and the delta stored next is what getMoveStep and the
        // timers use.
        super.draw(spriteBatch, parentAlpha);
        delta = Time.graphics.getDeltaTime();
        // Setting UiHelper.isPause freezes every timer in this method. A shot or retain
        // effect freezes only the state and total timers, which holds the sprite on its current
        // frame.
        if (!UiHelper.isPause) {
            if (!shooting && !retaining) {
                totalTime += delta;
                stateTime += delta;
            }
            if (skillActive) {
                skillTime += delta;
            }
        }
        // Draws a shadow ellipse between the batch's end and begin calls, because the shape
        // renderer cannot draw while the batch is running. Blending is turned on only for this
        // draw so the 0.3 alpha shows.
        if (!visible) {
            // shadow ellipse under the sprite
            shapeRenderer.setProjectionMatrix(spriteBatch.getProjectionMatrix());
            spriteBatch.end();
            Time.gl.glEnable(3042); // GL_BLEND
            shapeRenderer.begin(ShapeDrawer.ShapeType.Filled);
            shapeRenderer.setColor(0f, 0.2f, 0.3f, 0.3f);
            float adjustedX = getX() + getWidth() / 2f;
            float y = getY();
            // Offsets per name line the shadow up with each sprite. Some depend on facing because
            // the sprite is mirrored; names not listed get a 16-unit raise.
            if (getName().equals("archer")) {
                adjustedX += 5f;
                y += 14f;
            } else if (getName().equals("wizard")) {
                y += 6f;
            } else if (getName().equals("iceMage")) {
                adjustedX -= 7f;
                y += 10f;
            } else if (getName().equals("buffMage")) {
                adjustedX -= 5f;
                y += 10f;
            } else if (getName().equals("ninja")) {
                adjustedX -= 2f;
                y += 7f;
            } else if (getName().equals("viking")) {
                adjustedX += 1f;
                y += 17f;
            } else if (getName().equals("wizard")) {
                y += 19f;
            } else if (getName().equals("bow")) {
                adjustedX += 10f;
                y += 35f;
            } else if (getName().equals("darkKnight")) {
                if (facingRight) {
                    adjustedX -= 8f;
                } else {
                    adjustedX += 6f;
                }
                y += 6f;
            } else if (getName().equals("windKnight") || getName().equals("pirate")) {
                y += 12f;
            } else if (getName().equals("warlord")) {
                adjustedX -= 24f;
                y += 7f;
            } else if (getName().equals("axeKnight")) {
                adjustedX -= 22f;
                y += 22f;
            } else if (getName().equals("skeleton1")) {
                if (facingRight) {
                    adjustedX -= 5f;
                } else {
                    adjustedX += 5f;
                }
                y += 10f;
            } else if (getName().equals("skeleton2")) {
                if (facingRight) {
                    adjustedX -= 5f;
                } else {
                    adjustedX += 5f;
                }
                y += 10f;
            } else if (getName().equals("samurai")) {
                if (facingRight) {
                    adjustedX += 6f;
                } else {
                    adjustedX -= 6f;
                }
                y += 17f;
            } else if (getName().equals("berserker")) {
                if (facingRight) {
                    adjustedX += 8f;
                } else {
                    adjustedX -= 8f;
                }
                y += 18f;
            } else if (getName().equals("darkMage")) {
                adjustedX -= 4f;
                y += 5f;
            } else if (getName().equals("swordsman")) {
                adjustedX -= 2f;
                y += 5f;
            } else if (getName().equals("hunter")) {
                adjustedX -= 7f;
                y += 13f;
            } else if (getName().equals("fireMage")) {
                adjustedX -= 12f;
                y += 10f;
            } else if (getName().equals("gladiator")) {
                adjustedX -= 9f;
                y += 6f;
            } else if (getName().equals("knight")) {
                if (facingRight) {
                    adjustedX += 3f;
                } else {
                    adjustedX -= 4f;
                }
                y += 24f;
            } else if (getName().equals("pet1")) {
                adjustedX -= 5f;
                y += 30f;
            } else if (getName().equals("pet2")) {
                if (facingRight) {
                    adjustedX -= 12f;
                } else {
                    adjustedX += 18f;
                }
                y += 32f;
            } else if (getName().equals("pet3")) {
                adjustedX -= 40f;
                y += 15f;
            } else if (getName().equals("pet4")) {
                adjustedX -= 28f;
                y += 25f;
            } else {
                y += 16f;
            }
            // A radius of 24 around the adjusted point.
            shapeRenderer.circle(adjustedX, y, 24f);
            shapeRenderer.end();
            Time.gl.glDisable(3042); // GL_BLEND
            spriteBatch.begin();
        }
        // A hidden, stunned unit that is aiming stops aiming. Only attackType 'B' switches
        // straight to 'A'; other types keep their state with stateTime reset.
        if (!visible && stunned && aiming && !attacking) {
            aiming = false;
            stateTime = 0f;
            if (attackType == 'B') {
                state = 'A';
            }
        }
        // The cooldown clock runs in every state except 'A' and stops while paused.
        if (state != 'A' && !UiHelper.isPause) {
            attackTimer += delta;
        }
        // While immune, movement comes from moveToPoint instead of the update methods.
        if (immune) {
            moveToPoint(spriteBatch, parentAlpha);
        }
        // When the timer reaches the duration, applyBuff with false undoes the health, cooldown
        // and frame-duration changes by their recorded amounts.
        if (effectDuration > 0f) {
            if (!UiHelper.isPause) {
                effectTime += delta;
            }
            drawEffect(spriteBatch, parentAlpha);
            if (effectTime >= effectDuration) {
                effectDuration = 0f;
                effectTime = 0f;
                applyBuff(0, 0, 0f, 0f, 0f, false);
            }
        }
        // For grade 'E' units of a type other than 'S', health at or below zero forces state 'D'
        // here even if die was never called; deathTime then keeps its current value.
        if (grade == 'E' && heroType != 'S') {
            updateHitBoxPosition();
            if (!dead && healthBar != null) {
                positionHealthBar();
                drawHealthBar(spriteBatch, parentAlpha);
            }
            if (currentHealth <= 0L) {
                state = 'D';
            }
        }
        switch (state) {
            case 'D':
                // deathTime still counts for units without appearAnim, which stay in 'D' and draw
                // nothing.
                if (!UiHelper.isPause) {
                    deathTime += delta;
                }
                if (grade == 'E' && appearAnim != null) {
                    // The actor removes itself once the non-looping appear animation has finished.
                    if (appearAnim.isAnimationFinished(deathTime)) {
                        remove();
                    } else {
                        spriteBatch.draw(appearAnim.getKeyFrame(deathTime), hitbox.x + hitbox.width / 2f - 120f, hitbox.y - 50f);
                    }
                }
                break;
            case 'I':
                // After at least 2 seconds without attacking, a visible, non-immune idle unit
                // turns back to face right.
                if (visible && !immune && attackTimer >= 2f) {
                    facingRight = true;
                }
                if (ranged) {
                    if (idleAnim != null) {
                        if (!UiHelper.isIdle) {
                            spriteBatch.draw(idleAnim.getKeyFrame(stateTime, true), getX(), getY());
                        }
                    } else if (!UiHelper.isIdle) {
                        spriteBatch.draw(attackAnim.getKeyFrames()[0], getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                    }
                } else {
                    drawIdle(spriteBatch, parentAlpha);
                }
                // A sustained attack keeps aiming off. Otherwise aiming turns back on when the
                // cooldown has run out, which lets the update methods pick a target again.
                if (sustainedAttack) {
                    aiming = false;
                } else if (attackTimer >= getCooldown()) {
                    aiming = true;
                    attackFired = false;
                }
                break;
            case 'A':
                drawAttacking(spriteBatch, parentAlpha);
                break;
            case 'W':
                drawWalk(spriteBatch, parentAlpha);
                break;
            // Any other state draws the idle frame unflipped.
            default:
                spriteBatch.draw(idleAnim.getKeyFrame(stateTime, true), getX(), getY());
                break;
        }
        if (shooting) {
            if (!UiHelper.isPause) {
                shotTime += delta;
            }
            if (iceHitAnim == null) {
                int frameCount = 4;
                TextureRegion[] frames = new TextureRegion[frameCount];
                TextureAtlas atlas = AssetLoader.assets.get("image/effect/iceSkill.atlas", TextureAtlas.class);
                for (int i = 0; i < frameCount; i = i + 1) {
                    frames[i] = atlas.findRegion("shotgun_hit", i + 1);
                }
                iceHitAnim = new Animation<>(0.1f, frames);
            }
            // With a 1.0-second shot, the first frame is held for 0.6 seconds and the four
            // 0.1-second frames play in the last 0.4, ending exactly at the duration.
            if (shotTime <= shotDuration - 0.4f) {
                if (!UiHelper.isIdle) {
                    spriteBatch.draw(iceHitAnim.getKeyFrames()[0], hitbox.x + hitbox.width / 2f - 18f, hitbox.y - 10f);
                }
            } else {
                shotFrameTime += delta;
                drawShot(spriteBatch, parentAlpha);
            }
            // The flag is cleared after drawing, so the last frame is still shown on the frame
            // where the shot ends.
            if (shotTime >= shotDuration) {
                shooting = false;
            }
        }
        if (retaining) {
            if (!UiHelper.isPause) {
                retainTime += delta;
            }
            if (retainAnim == null) {
                int frameCount = 5;
                TextureRegion[] frames = new TextureRegion[frameCount];
                TextureAtlas atlas = AssetLoader.assets.get("image/weapon/weapon.atlas", TextureAtlas.class);
                for (int i = 0; i < frameCount; i = i + 1) {
                    frames[i] = atlas.findRegion("retain", i + 1);
                }
                // Five frames looped at 0.095 seconds for as long as the retain lasts.
                retainAnim = new Animation<>(0.095f, frames);
            }
            drawRetain(spriteBatch, parentAlpha);
            if (retainTime >= retainDuration) {
                retaining = false;
            }
        }
    }

    /**
     * The bar and style are created once. Later calls only reset the value to full and resize it;
     * the min widths keep the first call's width.
     */
    public void showHealthBar(float width) {
        if (healthBar == null) {
            barStyle = UiHelper.getProgressBarStyle();
            barStyle.background.setMinWidth(width);
            barStyle.knobAfter.setMinWidth(width);
            healthBar = new ProgressBar(0f, 100f, 1f, false, barStyle);
        }
        healthBar.setValue(100f);
        healthBar.setSize(width, 8f);
    }

    /**
     * Shifts the spawn point by a per-name offset, reads frame duration, attackType and heroType
     * from the hero table, and loads one animation sized from its first frame. Tower names fill
     * attackAnim, the other names idleAnim.
     */
    public void loadIdleAnimation(float x, float y, String heroName) {
        // Setting the name first makes the later getName() comparisons equal to comparing
        // heroName.
        setName(heroName);
        if (heroName.equals("archer")) {
            x -= 35.0f;
            y += 7.0f;
        } else if (heroName.equals("ninja")) {
            x -= 20.0f;
            y += 12.0f;
        } else if (heroName.equals("viking")) {
            x -= 38.0f;
        } else if (heroName.equals("wizard")) {
            x -= 16.0f;
            y += 12.0f;
        } else if (heroName.equals("iceMage")) {
            x -= 16.0f;
            y += 10.0f;
        } else if (heroName.equals("buffMage")) {
            x -= 22.0f;
            y += 14.0f;
        } else if (heroName.equals("bow")) {
            // The tower-like names set ranged, which changes how draw renders state 'I'.
            ranged = true;
            x -= 42.0f;
            y -= 20.0f;
        } else if (heroName.equals("knight")) {
            x -= 27.0f;
            y -= 8.0f;
        } else if (heroName.equals("samurai")) {
            x -= 27.0f;
            y += 4.0f;
        } else if (heroName.equals("berserker")) {
            x -= 57.0f;
            y += 3.0f;
        } else if (heroName.equals("windKnight")) {
            x -= 14.0f;
            y += 10.0f;
        } else if (getName().equals("pirate")) {
            x -= 25.0f;
            y += 12.0f;
        } else if (getName().equals("warlord")) {
            x -= 16.0f;
            y += 14.0f;
        } else if (getName().equals("axeKnight")) {
            x -= 8.0f;
            y -= 2.0f;
        } else if (heroName.equals("darkKnight")) {
            x -= 18.0f;
            y += 12.0f;
        } else if (heroName.equals("darkMage")) {
            x -= 19.0f;
            y += 13.0f;
        } else if (heroName.equals("swordsman")) {
            x -= 17.5f;
            y += 12.0f;
        } else if (heroName.equals("hunter")) {
            x -= 27.0f;
            y += 5.0f;
        } else if (heroName.equals("fireMage")) {
            x -= 14.0f;
            y += 11.0f;
        } else if (heroName.equals("gladiator")) {
            x -= 28.0f;
            y += 8.0f;
        } else if (heroName.equals("cannon1")) {
            ranged = true;
            x -= 33.0f;
        } else if (heroName.equals("ballista")) {
            ranged = true;
            x -= 20.0f;
            y += 6.0f;
        } else if (heroName.equals("mortar")) {
            ranged = true;
            x -= 35.0f;
            y -= 10.0f;
        } else if (heroName.equals("magma")) {
            ranged = true;
            x -= 45.0f;
            y -= 10.0f;
        } else if (heroName.startsWith("tesla")) {
            ranged = true;
        } else if (heroName.equals("magic1")) {
            ranged = true;
            x -= 39.0f;
            y -= 10.0f;
        } else if (heroName.equals("magic2")) {
            ranged = true;
            x -= 22.0f;
            y -= 5.0f;
        } else if (heroName.equals("pet1")) {
            x -= 32.0f;
            y += 8.0f;
        } else if (heroName.equals("pet2")) {
            x -= 10.0f;
            y -= 6.0f;
        } else if (heroName.equals("pet3")) {
            x -= 30.0f;
            y += 10.0f;
        } else if (heroName.equals("pet4")) {
            x -= 75.0f;
            y -= 5.0f;
        } else {
            // Names with no listed offset are raised by 16.
            y += 16.0f;
        }
        DataNode heroNode = SaveData.getInstance().getHeroTable().get(heroName);
        // frameDuration times whichever animation is loaded below; the table values are read for
        // every name, including the fallback branch.
        frameDuration = heroNode.getFloat("duration");
        attackType = heroNode.getChar("attackType");
        heroType = heroNode.getChar("heroType");

        if (heroName.equals("darkKnight")) {
            TextureRegion[] spriteFrames = new TextureRegion[24];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 24; i++) {
                spriteFrames[i] = atlas.findRegion("Idle_", i);
                if (i == 0) {
                    // Bounds come from the first frame, so the hitbox and health bar follow the
                    // sprite's real size.
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("windKnight")) {
            TextureRegion[] spriteFrames = new TextureRegion[10];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 10; i++) {
                spriteFrames[i] = atlas.findRegion("png_idle", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("pirate")) {
            TextureRegion[] spriteFrames = new TextureRegion[12];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                spriteFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("warlord")) {
            TextureRegion[] spriteFrames = new TextureRegion[7];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/warlord.atlas", TextureAtlas.class);
            for (int i = 0; i < 7; i++) {
                spriteFrames[i] = atlas.findRegion("_IDLE", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("axeKnight")) {
            TextureRegion[] spriteFrames = new TextureRegion[7];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/axeKnight.atlas", TextureAtlas.class);
            for (int i = 0; i < 7; i++) {
                spriteFrames[i] = atlas.findRegion("_IDLE", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("darkMage")) {
            TextureRegion[] spriteFrames = new TextureRegion[12];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("Idle" + (i + 1));
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("swordsman")) {
            TextureRegion[] spriteFrames = new TextureRegion[12];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                spriteFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("hunter")) {
            TextureRegion[] spriteFrames = new TextureRegion[12];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                spriteFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    // Hunter's bounds are made 3 units larger than its first frame in each
                    // direction.
                    setBounds(x, y, spriteFrames[i].getRegionWidth() + 3, spriteFrames[i].getRegionHeight() + 3);
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("fireMage")) {
            TextureRegion[] spriteFrames = new TextureRegion[6];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 6; i++) {
                spriteFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("iceMage")) {
            TextureRegion[] spriteFrames = new TextureRegion[12];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                spriteFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("buffMage")) {
            TextureRegion[] spriteFrames = new TextureRegion[12];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                spriteFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("gladiator")) {
            TextureRegion[] spriteFrames = new TextureRegion[24];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 24; i++) {
                spriteFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("bow")) {
            TextureRegion[] spriteFrames = new TextureRegion[9];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/bow/bow.atlas", TextureAtlas.class);
            for (int i = 0; i < 9; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("ballista_lvl1_attack_e", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            // Bow, mortar, magma, ballista, cannon and tesla names build attackAnim here and leave
            // idleAnim unset.
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("mortar")) {
            TextureRegion[] spriteFrames = new TextureRegion[11];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/mortar/mortarTower.atlas", TextureAtlas.class);
            for (int i = 0; i < 11; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("mortar_attack_e", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("magma")) {
            TextureRegion[] spriteFrames = new TextureRegion[7];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/magma/magmaTower.atlas", TextureAtlas.class);
            for (int i = 0; i < 7; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("magma_tower_lvl3_cannon_e_attack", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("ballista")) {
            TextureRegion[] spriteFrames = new TextureRegion[9];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/ballista/ballistaTower.atlas", TextureAtlas.class);
            for (int i = 0; i < 9; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("ballista_lvl3_attack_e", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("cannon1") || heroName.equals("cannon2")) {
            TextureRegion[] spriteFrames = new TextureRegion[9];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/cannon/cannonTower.atlas", TextureAtlas.class);
            for (int i = 0; i < 9; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("Cannon_attack_e", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("tesla0")) {
            TextureRegion[] spriteFrames = new TextureRegion[10];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/tesla0/tesla0Tower.atlas", TextureAtlas.class);
            for (int i = 0; i < 10; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("magma_tower_lvl1_attack", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("tesla1")) {
            TextureRegion[] spriteFrames = new TextureRegion[11];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/tesla1/tesla1Tower.atlas", TextureAtlas.class);
            for (int i = 0; i < 11; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("tesla_tower_lvl1_attack", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("tesla2")) {
            TextureRegion[] spriteFrames = new TextureRegion[11];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/tesla2/tesla2Tower.atlas", TextureAtlas.class);
            for (int i = 0; i < 11; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("tesla_tower_lvl2_attack", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("tesla3")) {
            TextureRegion[] spriteFrames = new TextureRegion[10];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/tesla3/tesla3Tower.atlas", TextureAtlas.class);
            for (int i = 0; i < 10; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("ice_tower_lvl3_attack", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            attackAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("magic1")) {
            TextureRegion[] spriteFrames = new TextureRegion[16];
            Texture texture = AssetLoader.assets.get("image/tower/magic1/magic1Tower.png", Texture.class);
            // The texture is cut into a 4x4 grid and read row by row into 16 frames.
            TextureRegion[][] textureFrames = TextureRegion.split(texture, texture.getWidth() / 4, texture.getHeight() / 4);
            int frameIndex = 0;
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    spriteFrames[frameIndex] = textureFrames[row][col];
                    if (row == 0 && col == 0) {
                        // This runs only at row 0, column 0, where index 0 is the first frame.
                        setBounds(x, y, spriteFrames[row].getRegionWidth(), spriteFrames[row].getRegionHeight());
                    }
                    frameIndex = frameIndex + 1;
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("magic2")) {
            TextureRegion[] spriteFrames = new TextureRegion[20];
            TextureAtlas atlas = AssetLoader.assets.get("image/tower/magic2/magic2Tower.atlas", TextureAtlas.class);
            for (int i = 0; i < 20; i++) {
                spriteFrames[i] = atlas.findRegion("electricity", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("pet1")) {
            TextureRegion[] spriteFrames = new TextureRegion[12];
            Texture texture = AssetLoader.assets.get("image/pet/pet1/flying_monster_2_red_flying.png", Texture.class);
            // The sheet is four frames wide and three tall.
            TextureRegion[][] textureFrames = TextureRegion.split(texture, texture.getWidth() / 4, texture.getHeight() / 3);
            // rows are taken in the order 0, 2, 1
            spriteFrames[0] = textureFrames[0][0];
            spriteFrames[1] = textureFrames[0][1];
            spriteFrames[2] = textureFrames[0][2];
            spriteFrames[3] = textureFrames[0][3];
            spriteFrames[4] = textureFrames[2][0];
            spriteFrames[5] = textureFrames[2][1];
            spriteFrames[6] = textureFrames[2][2];
            spriteFrames[7] = textureFrames[2][3];
            spriteFrames[8] = textureFrames[1][0];
            spriteFrames[9] = textureFrames[1][1];
            spriteFrames[10] = textureFrames[1][2];
            spriteFrames[11] = textureFrames[1][3];
            setBounds(x, y, spriteFrames[0].getRegionWidth(), spriteFrames[0].getRegionHeight());
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("pet2")) {
            TextureRegion[] spriteFrames = new TextureRegion[32];
            TextureAtlas atlas = AssetLoader.assets.get("image/pet/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 32; i++) {
                spriteFrames[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("pet3")) {
            TextureRegion[] spriteFrames = new TextureRegion[8];
            TextureAtlas atlas = AssetLoader.assets.get("image/pet/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("X-SMALL_01", i + 1);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else if (heroName.equals("pet4")) {
            TextureRegion[] spriteFrames = new TextureRegion[20];
            TextureAtlas atlas = AssetLoader.assets.get("image/pet/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 20; i++) {
                spriteFrames[i] = atlas.findRegion("__demon_idle_flames", i);
                if (i == 0) {
                    if (bigSprite) {
                        setBounds(x, y, 183.0f, 145.0f);
                    } else {
                        setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                    }
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        } else {
            // Any other name uses ten regions named "0" to "9" from its idle atlas.
            TextureRegion[] spriteFrames = new TextureRegion[10];
            TextureAtlas atlas = AssetLoader.assets.get("image/hero/" + heroName + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 10; i = i + 1) {
                spriteFrames[i] = atlas.findRegion("" + i);
                if (i == 0) {
                    setBounds(x, y, spriteFrames[i].getRegionWidth(), spriteFrames[i].getRegionHeight());
                }
            }
            idleAnim = new Animation<>(frameDuration, spriteFrames);
        }
        // Places the hitbox from the new bounds so the hitbox exists in the right spot before the
        // first update.
        updateHitBoxPosition();
    }

    public void stopSustainedAttack() {
        sustainedAttack = false;
    }

    /**
     * skillTime then advances in draw until restoreBaseStats clears skillActive; the coordinates
     * are not used.
     */
    public void startSkill(float startX, float startY) {
        skillActive = true;
        skillTime = 0f;
        attackFired = false;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Touch test against the actor's own bounds, half-open on the right and top edges; a
        // non-touchable query always returns null.
        return !touchable ? null : (x < getX() || x >= getX() + getWidth() || y < getY() || y >= getY() + getHeight()) ? null : this;
    }

    /**
     * Resets both shot clocks so the overlay starts on its held first frame; while shooting, draw
     * stops advancing stateTime and totalTime.
     */
    public void startShooting(float duration) {
        shotDuration = duration;
        shotTime = 0f;
        shotFrameTime = 0f;
        shooting = true;
    }

    /**
     * Empty hook that seekTarget calls before searching; subclasses can override it.
     */
    public void onSeek() {
    }

    /**
     * While retaining, draw freezes the sprite's animation time and updateMelee does nothing until
     * the duration has passed.
     */
    public void startRetain(float duration) {
        retainDuration = duration;
        retainTime = 0f;
        retaining = true;
    }

    /**
     * Restores the values copyStatsFrom saved and clears applyBuff's records and the skill timer.
     * buffDurations[1] from setAttackBuff is left as is.
     */
    public void restoreBaseStats() {
        skillActive = false;
        skillTime = 0f;
        cooldown = this.baseCooldown;
        displayCooldown = this.baseDisplayCooldown;
        if (attackAnim != null) {
            // Returns the attack animation to the frame duration computed in copyStatsFrom,
            // dropping any applyBuff speed-up.
            attackAnim.setFrameDuration(this.attackDuration);
        }
        moveSpeed = this.baseMoveSpeed;
        totalHealth = baseHealth;
        critRate = this.baseCritRate;
        critPower = this.baseCritPower;
        effectDuration = 0f;
        effectTime = 0f;
        buffDurations[0] = 0L;
        buffValues[0] = 0f;
        buffValues[1] = 0f;
    }

    /**
     * Copies the built stats and saves a base copy of each value that the buffs change. It also
     * revives the unit by clearing dead and refilling current and max health.
     */
    public void copyStatsFrom(SkillActorState source) {
        health = source.health;
        currentHealth = maxHealth = health;
        itemPower = source.itemPower;
        luck = source.luck;
        attack = source.attack;
        baseDefense = source.baseDefense;
        defense = source.defense;
        // Attack also scales totalHealth as a percentage: 1000 with attack 20 gives 1000 + 20 *
        // 1000 / 100 = 1200, and the result becomes baseHealth.
        totalHealth = source.totalHealth + source.attack * source.totalHealth / 100L;
        baseHealth = totalHealth;
        critRate = source.critRate;
        baseCritRate = critRate;
        critPower = source.critPower;
        baseCritPower = critPower;
        moveSpeed = source.moveSpeed;
        baseMoveSpeed = moveSpeed;
        frameDuration = source.frameDuration;
        walkDuration = source.walkDuration;
        cooldown = source.cooldown;
        baseCooldown = cooldown;
        displayCooldown = source.cooldown;
        baseDisplayCooldown = displayCooldown;
        float attackDurationBonus = source.attackDuration;
        // Works out to a - a / 2.5 + cooldown * a: with a 0.1 and cooldown 1.0 that is 0.1 - (0.04
        // - 0.1) = 0.16.
        attackDuration = attackDurationBonus - (attackDurationBonus / 2.5f - cooldown * attackDurationBonus);
        hitboxSize = source.hitboxSize;
        extraBurst = source.extraBurst;
        reduction = source.reduction;
        attackType = source.attackType;
        heroType = source.heroType;
        dead = false;
    }

    /**
     * The char goes into grade, which selects the grade 'E' clamps, health bar and appear
     * animation elsewhere.
     */
    public void setElement(char element) {
        grade = element;
    }

    /**
     * Centres the 40x40 box horizontally and puts it 35 below the sprite centre: a sprite at (100,
     * 50) sized 80x100 gives (120, 65).
     */
    public void updateHitBoxPosition() {
        float x = getX() + getWidth() / 2f - 20f;
        float y = getY() + getHeight() / 2f - 35f;
        hitbox.setPosition(x, y);
    }

    public void drawEffect(Batch spriteBatch, float deltaTime) {
        if (!UiHelper.isIdle) {
            // The effect is drawn 30 units right of the sprite's x plus the offsets applyBuff
            // stored.
            spriteBatch.draw(powerEffect.getKeyFrame(effectTime, true), getX() + 30f + effectOffsetX, getY() + effectOffsetY);
        }
    }

    public void drawHealthBar(Batch spriteBatch, float deltaTime) {
        healthBar.draw(spriteBatch, deltaTime);
    }

    public void positionHealthBar() {
        // The 25 offset is half of the 50-unit bar width, which centres the bar 35 units above the
        // top of the hitbox.
        healthBar.setPosition(hitbox.x + hitbox.width / 2f - 25f, hitbox.y + hitbox.height + 35f);
    }

    public void drawShot(Batch spriteBatch, float deltaTime) {
        if (!UiHelper.isIdle) {
            // Not looped, so after the last frame the final frame stays until draw clears
            // shooting.
            spriteBatch.draw(iceHitAnim.getKeyFrame(shotFrameTime), hitbox.x + hitbox.width / 2f - 18f, hitbox.y - 10f);
        }
    }

    public void drawRetain(Batch spriteBatch, float deltaTime) {
        if (!UiHelper.isIdle) {
            // The retain overlay sits on top of the hitbox, shifted 55 units left of its centre.
            spriteBatch.draw(retainAnim.getKeyFrame(retainTime, true), hitbox.x + hitbox.width / 2f - 55f, hitbox.y + hitbox.height);
        }
    }

    /**
     * Empty hook that updateAttack calls when a non-sustained swing fires its hit; subclasses can
     * override it.
     */
    public void onAttackEnd() {
    }

    /**
     * Clears every attack flag and restarts stateTime so the idle animation begins at frame 0.
     */
    public void resetToIdle() {
        state = 'I';
        stateTime = 0f;
        attacking = false;
        attackFired = false;
        sustainedAttack = false;
    }

    /**
     * Paused units add the skill actor to parentGroup, the rest to UiHelper.mainGroup; if the
     * chosen group is null, nothing is added.
     */
    public void addEffect(SkillActor skillActor) {
        if (paused) {
            if (parentGroup != null) {
                parentGroup.addActor(skillActor);
            }
        } else if (UiHelper.mainGroup != null) {
            UiHelper.mainGroup.addActor(skillActor);
        }
    }

    /**
     * With buffable true it starts a timed buff: positionX is a percent of baseHealth, width a
     * percent speed-up, height the duration, and scaleX and scaleY the effect offsets. With false
     * it undoes exactly the amounts it recorded.
     */
    public void applyBuff(int positionX, int width, float height, float scaleX, float scaleY, boolean buffable) {
        if (buffable) {
            effectDuration = height;
            effectTime = 0f;
            effectOffsetX = scaleX;
            effectOffsetY = scaleY;
            // Values are applied only when no health bonus is on record, so a second call while a
            // buff is active just refreshes duration and offsets. With positionX 0 the record
            // stays 0 and a second call applies the cuts again.
            if (buffDurations[0] <= 0L) {
                buffDurations[0] = baseHealth * positionX / 100L;
                totalHealth += buffDurations[0];
                // baseCooldown 2.0 at width 20 gives a cut of 0.4 seconds.
                buffValues[0] = baseCooldown * width / 100.0F;
                if (attackAnim != null) {
                    if (heroType == 'S') {
                        // heroType 'S' halves the percentage with integer division, so 25 becomes
                        // 12; frame duration 0.1 at 20% gives a cut of 0.1 * 20 / 100 / 2.5 =
                        // 0.008.
                        buffValues[1] = attackAnim.getFrameDuration() * (width / 2) / 100.0F / 2.5F;
                    } else {
                        buffValues[1] = attackAnim.getFrameDuration() * width / 100.0F / 2.5F;
                    }
                }
                cooldown -= buffValues[0];
                displayCooldown -= buffValues[0];
                if (attackAnim != null) {
                    float remainingTime = attackAnim.getFrameDuration() - buffValues[1];
                    // frame duration never drops below a third of the base attack duration
                    if (remainingTime <= attackDuration / 3.0f) {
                        // Example: attackDuration 0.09, frame 0.04 and cut 0.02 give 0.02, which
                        // is below 0.03, so the recorded cut shrinks to 0.01 and the frame becomes
                        // 0.03, letting the undo add back the right amount.
                        buffValues[1] = buffValues[1] + remainingTime - attackDuration / 3.0f;
                        remainingTime = attackDuration / 3.0f;
                    }
                    attackAnim.setFrameDuration(remainingTime);
                }
            }
        } else {
            // Undoing with nothing on record adds and subtracts zeros, so an extra call changes
            // nothing.
            totalHealth -= buffDurations[0];
            cooldown += buffValues[0];
            displayCooldown += buffValues[0];
            if (attackAnim != null) {
                attackAnim.setFrameDuration(attackAnim.getFrameDuration() + buffValues[1]);
            }
            buffDurations[0] = 0L;
            buffValues[0] = 0f;
            buffValues[1] = 0f;
        }
    }

    public void setDestination(float x, float y) {
        destination.set(x, y);
    }

    /**
     * Built once from the "icon" atlas region named after the hero plus "View", then cached; a
     * later name change does not rebuild it.
     */
    public TextureRegionDrawable getIconDrawable() {
        if (iconDrawable == null) {
            iconDrawable = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion(getName() + "View")));
        }
        return iconDrawable;
    }
}
