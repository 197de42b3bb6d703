/*
 * Models one enemy actor: health and its bar, timed status effects, choosing and chasing heroes,
 * damage feedback and kill rewards. The hit methods report their damage through a chain of
 * overloads ending in applyDamage, which lowers hp and shows the number. draw advances the effect
 * timers each frame and turns hp at or below zero into the dead flag. draw also refreshes delta
 * from the frame time, and the movement, ice, bar and invulnerability helpers all read it.
 * initBounds and initHealthBar must run before the first draw, which uses hitbox and healthBar
 * without null checks.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect2.TreasureItemActor;
import app.skill.TouchSkillEffect;
import core2.Time;
import game.audio.Completable;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.audio.SpriteAnimation;
import game.audio.TouchTooltip;
import game.hero.skill.Hero;
import game.hero.skill.SkillActorState;
import game.hiteffect.DamageNumberEffect;
import util.Collision;
import util.HitBox;
import util.HitPolygon;
import util.MathUtil;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPools;

import com.badlogic.gdx.graphics.Color;
import game.audio.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

import java.util.HashMap;

public class Enemy2 extends SkillActorState implements Completable
{
    public SpriteAnimation<TextureRegion> attackFrames;
    public SpriteAnimation<TextureRegion> idleFrames;
    public SpriteAnimation<TextureRegion> moveFrames;
    public SpriteAnimation<TextureRegion> deathFrames;
    public SpriteAnimation<TextureRegion> skillFrames;
    public Animation<TextureRegion> poisonHitAnimation;
    public Animation<TextureRegion> iceHitAnimation;
    public Animation<TextureRegion> weaponAnimation;
    public ProgressBar.ProgressBarStyle healthBarStyle;
    public ProgressBar healthBar;
    /**
     * Optional effect that collectTreasure places at the hitbox center on a kill; a null value
     * skips it.
     */
    TouchSkillEffect effect;
    /**
     * Returned by isComplete and cleared by reset and initFromConfig.
     */
    public boolean complete;
    public char monsterType;//monster type code from the config, 'B' and 'T' are not knocked back
    public char behaviorMode;//target selection mode, 'B' prefers heroes whose attack type is 'B'
    public int hitboxWidth;
    public int hitboxHeight;
    public float boundaryX;//minimum x checked by isPastX for attack type 'B'
    public float healthBarTimer;//timer used to hide the enemy health bar after display
    public int goldReward;//gold granted when the monster is killed
    public int hitCounter;
    protected String kindName;//name of the last unit that dealt damage
    public boolean frozen;
    float slideSpeed;//horizontal slide step, decreased by the frame delta while positive
    /**
     * When set, collectTreasure pays no reward.
     */
    public boolean removed;
    public float stunTime;//stun duration in seconds
    public float stunElapsed;//stunned state progress time
    public float slowTime;//ice effect duration in seconds
    public float slowElapsed;//ice effect elapsed time
    public float iceAnimTime;//freezing animation timer
    private String poisonSource;//poison source hero or skill name
    public float poisonDuration;//poison duration in seconds
    public float poisonElapsed;//accumulated poison time in seconds
    public float poisonTickTimer;//time since the last poison tick
    public long poisonDamage;//poison damage amount per tick
    public float speedDebuffTime;//duration of a speed debuff effect
    public float speedDebuffElapsed;//time elapsed since the speed debuff was applied
    public ProgressBar statusIcon;//bar hidden when the status effect ends
    public boolean statusActive;//true while the status effect is active
    public float statusTimer;//status effect timer
    public boolean invulnerable;//true while incoming damage is reduced
    public int damageReductionPercent;//damage reduction in percent while invulnerable is set
    public float invulnerableTimer;//elapsed time of the damage reduction, which ends after 6 seconds
    public boolean pendingRemoval;
    public boolean immuneToSlow;//true when this enemy ignores ice and stun effects
    public int screenRightX;//x near the right edge of the screen
    public int laneY;
    public int centerX;//x left of the screen center
    /**
     * Polygon built by initBounds with its vertices already offset from the actor origin;
     * overlapsShape needs it to be non-null.
     */
    public HitPolygon hitShape;
    /**
     * Hero chosen by chaseTarget or selectTarget; hasTarget tracks whether chaseTarget's pursuit
     * of it is still valid.
     */
    Hero target;
    boolean hasTarget;

    public Enemy2()
    {
        screenRightX = AssetLoader.DESIGN_SCREEN_HEIGHT - 250;
        laneY = 80;
        centerX = AssetLoader.DESIGN_SCREEN_HEIGHT / 2 - 85;
        monsterType = 'M';
        behaviorMode = 'A';
        hitboxWidth = 30;
        hitboxHeight = 30;
        boundaryX = 0.0F;
        hitShape = null;
        healthBarTimer = 0.0F;
        goldReward = 0;
        hitCounter = 0;
        kindName = "";
        frozen = false;
        // slideSpeed starts at 1.8 pixels per slideLeft call and is restored to that value in
        // initFromConfig.
        slideSpeed = 1.8F;
        removed = false;
        stunTime = 0.0F;
        stunElapsed = 0.0F;
        slowTime = 0.0F;
        slowElapsed = 0.0F;
        iceAnimTime = 0.0F;
        poisonSource = "";
        poisonDuration = 0.0F;
        poisonElapsed = 0.0F;
        poisonTickTimer = 0.0F;
        poisonDamage = 0L;
        speedDebuffTime = 0.0F;
        speedDebuffElapsed = 0.0F;
        invulnerable = false;
        damageReductionPercent = 75;
        invulnerableTimer = 0.0F;
        pendingRemoval = false;
        immuneToSlow = false;
        target = null;
        hasTarget = false;
    }

    /**
     * Same damage path as showDamage, but with the big-name style and gold text.
     */
    public void showGoldDamage(String result, long amount, boolean critical)
    {
        showStyledDamage(result, amount, critical, true, Color.GOLD, 'R');
    }

    /**
     * Pays out a kill: hides the bar, then, unless the enemy is removed or paused, adds gold,
     * score, combo, quest progress, kill credit and possible item drops. Any exception is printed
     * and swallowed, so rewards granted before the failing step stay granted.
     */
    public void collectTreasure(Batch batch, float parentAlpha)
    {
        try
        {
        	// The bar is hidden even when the early return below skips the rewards.
        	healthBar.setVisible(false);
            if(removed || paused)
            {
                return;
            }
            UiHelper.goldCount += goldReward;
            UiHelper.score++;
            UiHelper.combo++;
            // addGold returns the updated total, which the HUD then shows.
            long updGold = SaveData.getInstance().addGold(true, goldReward);
            HudLabels.getInstance().setGold(updGold);
            QuestState.getInstance().addQuestValue('M', 1L);

            // kindName holds the last damage source set by applyDamage; castle and magicScroll
            // sources earn no kill credit, and clearing it inside this branch stops a second call
            // from counting the same kill twice.
            if(kindName.length() > 0 && !kindName.equals("castle") && !kindName.startsWith("magicScroll"))
            {
                QuestState.getInstance().addMonsterKill(kindName);
                kindName = "";
            }
            if(effect != null)
            {
            	effect.show(hitbox.x + hitbox.width / 2.0F, hitbox.y + hitbox.height / 2.0F, targets, 'R');
                if(UiHelper.mainGroup != null)
                {
                    UiHelper.mainGroup.addActor(effect);
                }
            }
            // Drop chance is looked up by this actor's name, so names missing from the weight map
            // never drop; the group map turns the name into the treasure key that is counted and
            // launched.
            HashMap<String, Float> dropWeights = QuestState.getInstance().getMonsterWeights();
            if(dropWeights.get(getName()) != null && QuestState.getInstance().rollChance(dropWeights.get(getName())))
            {
            	String treasureKey = (String) QuestState.getInstance().getMonsterGroups().get(getName());
                QuestState.getInstance().addTreasureItem(treasureKey, 1);
                UiHelper.incrementCount(treasureKey);

                TouchTooltip tooltip = (TouchTooltip) getStage().getRoot().findActor("treasureInfoActor");
                if(tooltip != null)
                {
                    tooltip.updateItemCount(treasureKey);

                }
                TreasureItemActor treasureItem = ObjectPools.obtain(TreasureItemActor.class);
                // The item starts 30 pixels left of the hitbox center, e.g. hitbox x 100 and width
                // 80 give dropX 110.
                float dropX = hitbox.x + hitbox.width / 2.0F - 30.0F;
                float dropY = hitbox.y + hitbox.height / 2.0F;
                treasureItem.launch(dropX, dropY, treasureKey);
                if(UiHelper.sceneActors != null)
                {
                    UiHelper.sceneActors.add(treasureItem);
                }
                
                if(UiHelper.mainGroup != null)
                {
                    UiHelper.mainGroup.addActor(treasureItem);
                }
            }
            // A second roll, independent of the first, for grade 'D' when ads are enabled: 0.07 is
            // passed to rollChance, and a hit raises the saved event item count and
            // UiHelper.currentStage by one each.
            if(grade == 'D' && UiHelper.adsEnabled && UiHelper.rollChance(0.07F))
            {
                int eventItemCount = SaveData.getInstance().getEventItemCnt();
                eventItemCount++;
                SaveData.getInstance().setEventItemCnt(eventItemCount);
                UiHelper.currentStage++;
                
                TreasureItemActor treasureItem = ObjectPools.obtain(TreasureItemActor.class);
                if(treasureItem != null)
                {
                	treasureItem.dropEventItem(hitbox.x + hitbox.width / 2.0F - 30.0F,
                            hitbox.y + hitbox.height / 2.0F);
                }
                if(UiHelper.sceneActors != null)
                {
                    UiHelper.sceneActors.add(treasureItem);
                }
                if(UiHelper.mainGroup != null)
                {
                    UiHelper.mainGroup.addActor(treasureItem);
                }
            }

        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Drifts the actor along x by slideSpeed on each call, skipped while paused or when the last
     * damage source is one of the listed names. slideSpeed shrinks by deltaTime while it is not
     * negative, so from 1.8 at 60 frames a second it falls about 0.0167 per call and reaches zero
     * after roughly 108 calls; once it dips below zero the decrement stops and that small negative
     * step keeps being added.
     */
    public void slideLeft(float deltaTime)
    {
        if(!UiHelper.isPause && !kindName.equals("berserker") && !kindName.equals("knight") && !kindName.equals("samurai") && !kindName.equals("darkKnight") &&
                !kindName.equals("Skeleton1") && !kindName.equals("Skeleton2") && !kindName.equals("Skeleton3"))
        {
            if(slideSpeed >= 0.0F)
            {
                slideSpeed -= deltaTime;
            }
            setX(getX() + slideSpeed);//shift by the current slide step
        }
    }

    /**
     * Attack wait threshold used by selectTarget; fast mode cuts it by 35 percent, e.g. a cooldown
     * of 2.0 becomes 1.3.
     */
    public float getSlowedSpeed()
    {
        if(UiHelper.fastMode)
        {
            return attackCooldown - attackCooldown * 0.35F;
        }
        else
        {
            return attackCooldown;
        }
    }

    public HitBox updateHitBoxPosition()
    {
        // The 30 and 20 offsets match the ones initBounds uses, so the box stays over the same
        // part of the sprite; change them together.
        hitbox.setPosition(getX() + 30.0F, getY() + 20.0F);
        return hitbox;
    }

    /**
     * Converts a per-second speed into this frame's step using delta from draw; fast mode adds 45
     * percent, e.g. speed 100 at delta 0.016 gives 1.6, or 2.32 in fast mode.
     */
    public float getStepDistance(float baseDistance)
    {
        float step = baseDistance * delta;
        return UiHelper.fastMode ? step + 0.45F * step : step;
    }

    /**
     * Computes the damage a hero deals to this enemy and applies it with the hero's name as the
     * source. The math is integer: baseAttack 200 with attackBonus 50 on skill type 'B' gives 300,
     * and a crit with critBonus 100 then doubles that to 600. The crit roll receives critRate
     * divided by 10.
     */
    public void attackUnit(Hero target, char skillType)
    {
        long damage = target.baseAttack;
        if(skillType == 'B' && target.attackBonus > 0)
        {
            damage += damage * target.attackBonus / 100L;
        }
        if(UiHelper.rollChance(target.critRate / 10.0F))
        {
            damage += damage * target.critBonus / 100L;
            showDamage(target.getName(), damage, true);
        }
        else
        {
            showDamage(target.getName(), damage, false);
        }
    }
    
    /**
     * showDamage, showColoredDamage and showStyledDamage each fill in defaults, and all end in
     * applyDamage with ignoreHP false.
     */
    public void showDamage(String result, long amount, boolean critical)
    {
        showColoredDamage(result, amount, critical, null, 'R');
    }

    public void showColoredDamage(String result, long amount, boolean critical,
                                  Color textColor, char effectType)
    {
        showStyledDamage(result, amount, critical, false, textColor, effectType);
    }

    public void showStyledDamage(String result, long amount, boolean critical,
                                 boolean isBigName, Color textColor, char effectType)
    {
        applyDamage(result, amount, critical, isBigName, textColor, effectType, false);
    }

    /**
     * Central damage handler: reduces the amount while invulnerable, records totals, and lowers hp
     * unless ignoreHP is set. For a living enemy it also shows the bar, plays the hit sound,
     * remembers the source in kindName and spawns a floating number. With the default 75 percent
     * reduction, 1000 becomes 250; the long division truncates, so 3 becomes 1.
     */
    public void applyDamage(String result, long amount, boolean critical,
                            boolean isBigName, Color textColor, char effectType, boolean ignoreHP)
    {
        if(invulnerable)
        {
            amount -= damageReductionPercent * amount / 100L;
        }
        if(grade == 'I')
        {
            UiHelper.lastSyncTime += amount;
        }
        if(!paused)
        {
            // Totals are keyed by source name and are not added while this enemy is paused.
            UiHelper.addLongTotal(result, amount);
        }
        if(!ignoreHP)
        {
            // hp still drops after dead is set; the bar shows hp as a percentage, e.g. 250 of 1000
            // gives 25.
            hp -= amount;
            float hpPercent = (float) hp / maxHp * 100.0F;
            healthBar.setValue(hpPercent);
        }
        if(!dead)
        {
            if(!UiHelper.isIdle)
                SoundManager.getInstance().playSoundNowScaled("monsterHit", 0.16F);
            healthBar.setVisible(true);
            healthBarTimer = 0.0F;
            kindName = result;
            // Floating numbers appear only when vibration or notifications are enabled and the
            // game is not idle; a paused enemy adds them to its own parentGroup instead of
            // mainGroup.
            if((UiHelper.vibrationEnabled || UiHelper.notificationsEnabled) && !UiHelper.isIdle)
            {
                DamageNumberEffect effect = ObjectPools.obtain(DamageNumberEffect.class);
                effect.show(this, effectType, amount, critical, isBigName, textColor);
                if(paused)
                {
                	parentGroup.addActor(effect);
                }
                else if(UiHelper.mainGroup != null)
                {
                    UiHelper.mainGroup.addActor(effect);
                }
                if(UiHelper.sceneActors != null)
                {
                    UiHelper.sceneActors.add(effect);
                }
            }
        }
    }

    /**
     * For monster type 'B', except ice golems and dragonBoss, the slow lasts half the duration (4
     * seconds becomes 2) and any active status is cleared; slowElapsed is not reset on that path.
     * Other types take the full duration unless immuneToSlow is set. Damage is shown whenever the
     * enemy is alive, even when the slow itself is ignored.
     */
    public void applySlow(String result, long amount, boolean critical, float duration)
    {
        if(!dead)
        {
            if(monsterType == 'B')
            {
                if(!(getName().startsWith("iceGolem")) && !(getName().equals("dragonBoss")))
                {
                    slowTime = duration / 2.0F;
                    if(statusActive)
                    {
                        clearStatus();
                    }
                }
            }
            else if(!immuneToSlow)
            {
                slowTime = duration;
                slowElapsed = 0.0F;//reset progress tracker for animation start timing
            }
            showDamage(result, amount, critical);
        }
    }

    /**
     * Builds the bar only on the first call and sizes its style to width; later calls ignore width
     * and just refill the bar to 100 and hide it. The bar runs from 0 to 100 so that applyDamage
     * can set hp as a percentage.
     */
    public void initHealthBar(float width)
    {
        if(healthBar == null)
        {
            healthBarStyle = UiHelper.getProgressBarStyle();
            healthBarStyle.background.setMinWidth(width);
            healthBarStyle.knobAfter.setMinWidth(width);
            healthBar = new ProgressBar(0.0F, 100.0F, 1.0F, false, healthBarStyle);
        }
        healthBar.setValue(100.0F);
        healthBar.setVisible(false);
    }

    /**
     * Prepares the enemy for a new life from config values and the given stats, and clears the
     * life, removal and pause flags. Grade 'E' gets 50 percent more speed, e.g. 40 becomes 60.
     * That value is stored in both speed and baseSpeed, so debuff expiry restores the boosted
     * value.
     */
    public void initFromConfig(DataNode config, long health, int power, int goldReward, char grade)
    {
        maxHp = health;
        hp = health;
        maxPower = this.power = power;
        this.goldReward = goldReward;
        this.grade = grade;
        float spd = config.getFloat("speed");
        baseSpeed = spd;
        this.speed = spd;
        if(grade == 'E')
        {
            speed = baseSpeed = baseSpeed + baseSpeed * 0.5F;
        }
        monsterType = config.getChar("monsterType");
        attackType = config.getChar("attackType");
        tag = config.getString("skillName");
        duration = config.getFloat("duration");
        baseAttackCooldown = config.getFloat("attackAutoCooldownTime");
        attackCooldown = baseAttackCooldown;
        baseMoveDuration = config.getFloat("moveDuration");
        moveDuration = baseMoveDuration;
        actionTimer = 0.0F;
        dead = false;
        complete = false;
        kindName = "";
        frozen = false;
        slideSpeed = 1.8F;
        removed = false;
        paused = false;
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
    }

    /**
     * Names the enemy, takes the hero list and clears the status timers. Hit animations are loaded
     * lazily: each is built once per instance, and only when a hero with a matching name is in
     * targets. A null list returns after the reset with no animations loaded.
     */
    public void setupMonster(String name, ObjectList<Hero> targets)
    {
        setName(name);
        enemies = targets;
        stunTime = 0.0F;
        stunElapsed = 0.0F;
        slowTime = 0.0F;
        slowElapsed = 0.0F;
        iceAnimTime = 0.0F;
        poisonSource = "";
        poisonDuration = 0.0F;
        poisonElapsed = 0.0F;
        poisonTickTimer = 0.0F;
        poisonDamage = 0L;
        speedDebuffTime = 0.0F;
        speedDebuffElapsed = 0.0F;
        invulnerable = false;
        invulnerableTimer = 0.0F;
        statusTimer = 0.0F;
        statusActive = false;
        immuneToSlow = false;
        facingRight = false;
        //default target selection picks the nearest hero
        behaviorMode = 'A';
        if(targets == null)
        {
            return;
        }
        for(int i = 0; i < enemies.size; i++)
        {
            Hero hero = (Hero) enemies.get(i);
            if((hero.getName().equals("knight") || hero.getName().equals("gladiator") || hero.getName().equals("tesla3") || hero.getName().equals("darkKnight") || hero.getName().equals("axeKnight") || hero.getName().equals("magicScroll1")) && weaponAnimation == null)
            {
            	// Weapon regions are numbered from 1, giving five 0.095 second frames, or 0.475
            	// seconds per loop.
            	TextureRegion[] weaponFrames = new TextureRegion[5];
            	TextureAtlas weaponAtlas = AssetLoader.assets.get("image/weapon/weapon.atlas", TextureAtlas.class);

                for(int frame = 0; frame < 5; frame++)
                {
                    weaponFrames[frame] = weaponAtlas.findRegion("retain", frame + 1);
                }
                weaponAnimation = new Animation<>(0.095F, weaponFrames);
            }
            if((hero.getName().equals("ninja") || hero.getName().equals("pirate") || hero.getName().equals("magicScroll3")) && poisonHitAnimation == null)
            {
            	// Poison regions are numbered from 0, unlike the weapon and ice atlases.
            	TextureRegion[] poisonFrames = new TextureRegion[7];
            	TextureAtlas poisonAtlas = AssetLoader.assets.get("image/effect/hit/hit_poison.atlas", TextureAtlas.class);

                for(int frame = 0; frame < 7; frame++)
                {
                    poisonFrames[frame] = poisonAtlas.findRegion("ef_18", frame);
                }
                poisonHitAnimation = new Animation<>(0.075F, poisonFrames);
            }
            //ice effects use a separate atlas from poison effects.
            if((hero.getName().equals("iceMage") || hero.getName().equals("tesla1") || hero.getName().equals("magicScroll2")) && iceHitAnimation == null)
            {
            	TextureRegion[] iceFrames = new TextureRegion[4];
            	TextureAtlas iceAtlas = AssetLoader.assets.get("image/effect/iceSkill.atlas", TextureAtlas.class);

                // Four 0.1 second frames make 0.4 seconds, the same window drawIceEffect reserves
                // for the thaw animation.
                for(int frame = 0; frame < 4; frame++)
                {
                    iceFrames[frame] = iceAtlas.findRegion("shotgun_hit", frame + 1);
                }
                iceHitAnimation = new Animation<>(0.1F, iceFrames);
            }
        }
    }

    /**
     * Gate used by chaseTarget and selectTarget: death, or a stun or slow in progress, stops both.
     */
    public boolean canAct()
    {
        // isPause blocks all actions, the same way it makes draw() skip its timer updates.
        return !dead && !(stunTime > 0.0F) && !(slowTime > 0.0F) && !UiHelper.isPause;
    }

    /**
     * isPastX with a fixed x of 187.
     */
    public boolean isPastLine()
    {
        return this.isPastX(187.0F);
    }

    /**
     * Per-frame update done while drawing. The bar is drawn even during pause, but the hitbox, the
     * action timer, the stun, speed debuff and poison timers and the death check advance only when
     * not paused. delta comes from the frame time, so these timers count real seconds.
     */
    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        // delta must be set before the helpers below read it.
        this.delta = Time.graphics.getDeltaTime();
        if(healthBar.isVisible())
        {
            updateHealthBarPosition();
            drawHealthBar(batch, parentAlpha);
        }
        if(UiHelper.isPause)
        {
            return;
        }
        updateHitBoxPosition();
        actionTimer += delta;

        // The stun counts down here; the weapon effect is drawn only on frames where the stun has
        // not yet ended.
        if(stunTime > 0.0F && !dead)
        {
            stunElapsed += delta;
            actionTimer = 0.0F;//keep enemies from attacking while stunned
            if(stunElapsed >= stunTime)
            {
                stunTime = 0.0F;
                stunElapsed = 0.0F;
            }
            else if(weaponAnimation != null)
            {
            	drawWeaponEffect(batch, parentAlpha);
            }
        }
        if(speedDebuffTime > 0.0F && !dead)
        {
            speedDebuffElapsed += delta;
            if(speedDebuffElapsed >= speedDebuffTime)
            {
                speedDebuffTime = 0.0F;
                speedDebuffElapsed = 0.0F;
                // Expiry restores baseSpeed, undoing any number of stacked debuffs at once.
                speed = baseSpeed;
            }
        }
        // Poison hits every 0.5 seconds and once more at the end: with duration 2.0, hits land
        // near 0.5, 1.0, 1.5 and 2.0, four in all, each for poisonDamage. The end check runs
        // first, so the frame that reaches the duration deals one hit, not two.
        if(poisonDuration > 0.0F && !dead)
        {
            poisonElapsed += delta;
            poisonTickTimer += delta;
            if(poisonHitAnimation != null)
            {
            	drawPoisonEffect(batch, parentAlpha);
            }
            if(poisonElapsed >= poisonDuration)
            {
                showColoredDamage(poisonSource, poisonDamage, false, Color.GREEN, 'R');
                poisonDuration = 0.0F;
                poisonElapsed = 0.0F;
                poisonTickTimer = 0.0F;
            }
            else if(poisonTickTimer >= 0.5F)
            {
                poisonTickTimer = 0.0F;
                showColoredDamage(poisonSource, poisonDamage, false, Color.GREEN, 'R');
            }
        }
        // Death is detected only here, once per life, by setting dead and state 'D'; applyDamage
        // itself never sets dead.
        if(hp <= 0L && !dead)
        {
            actionTimer = 0.0F;
            dead = true;
            state = 'D';
        }
    }

    /**
     * Attack type 'B' also needs x to be at least boundaryX and strictly beyond xPos, while other
     * types pass at xPos itself. With xPos 187, an x of 187 passes for other types but fails for
     * 'B'.
     */
    public boolean isPastX(float xPos)
    {
        return attackType == 'B' ? getX() >= this.boundaryX && getX() > xPos : getX() >= xPos;
    }

    /**
     * The polygon's vertices already carry the 30 and 20 offsets, so it is placed at the actor
     * origin; initBounds must have run first.
     */
    public boolean overlapsShape(HitPolygon poly)
    {
        hitShape.setPosition(getX(), getY());
        updateHitBoxPosition();
        return Collision.overlaps(hitShape, poly);
    }

    /**
     * Shows the damage, in red with effect 'B' when useRedColor is set, then pushes the enemy
     * distance pixels along x over 0.2 seconds. Grade 'E', monster types 'B' and 'T', paused
     * enemies and the listed skulls take the damage but do not move. A negative distance moves the
     * enemy left.
     */
    public void knockBack(String result, long amount, boolean critical,
                          float distance, boolean useRedColor)
    {
        if(!dead)
        {
            if(useRedColor)
            {
                showColoredDamage(result, amount, critical, Color.RED, 'B');
            }
            else
            {
                showDamage(result, amount, critical);
            }
            if(grade != 'E')
            {
                //knock back except for monster types 'B' and 'T' and the listed skulls
                if(monsterType != 'B' && monsterType != 'T' && !paused)
                {
                    if(!getName().equals("skull10") && !getName().equals("skull9") && !getName().equals("skull6"))
                    {
                        MoveByAction moveAction = Actions.action(MoveByAction.class);
                        moveAction.setAmount(distance, 0.0F);
                        moveAction.setDuration(0.2F);
                        addAction(Actions.sequence(moveAction));
                    }
                }
            }
        }
    }

    /**
     * Finds a hero while aiming, then either starts an attack on overlap or steps toward the hero.
     * In mode 'B' the loops do not break, so the last qualifying living hero in list order wins;
     * other modes keep the nearest one within 3200. Heroes with unit type 'S' or 'M' are never
     * chosen. If nothing qualifies, the enemy goes to state 'I' and stops aiming. Losing the
     * target while walking sets aiming again for the next call.
     */
    public void chaseTarget()
    {
        if(!canAct())
        {
            return;
        }
        //pick a new target while searching, then walk toward it
        if(aiming && enemies != null && enemies.size > 0)
        {
            if(behaviorMode == 'B')
            {
                //prefer heroes whose attack type is 'B'
                for(int i = 0; i < enemies.size; i++)
                {
                    Hero hero = (Hero) enemies.get(i);
                    if(!hero.dead && hero.unitType != 'S' && hero.unitType != 'M' && hero.attackType == 'B')
                    {
                        target = hero;
                        aiming = false;
                        hasTarget = true;
                    }
                }

                if(aiming)
                {
                    for(int i = 0; i < enemies.size; i++)
                    {
                        Hero hero = (Hero) enemies.get(i);
                        if(!hero.dead && hero.unitType != 'S' && hero.unitType != 'M')
                        {
                            target = hero;
                            aiming = false;
                            hasTarget = true;
                        }
                    }
                }
            }
            else
            {
                //nearest hero
                float nearestDist = 3200.0F;
                HitBox hitBox = hitbox;
                float enemyX = hitBox.x;
                float enemyWidth = hitBox.width;

                for(int i = 0; i < enemies.size; i++)
                {
                    Hero hero = (Hero) enemies.get(i);

                    if(!hero.dead && hero.unitType != 'S' && hero.unitType != 'M')
                    {
                        float distance = UiHelper.distanceBetweenActors(this, hero);
                        if(nearestDist > distance)
                        {
                            nearestDist = distance;
                            target = hero;
                            aiming = false;
                            hasTarget = true;
                        }
                    }
                }
            }

            if(aiming)
            {
                target = null;
                state = 'I';//idle
                hasTarget = false;
                aiming = false;//no target found, stop searching
                waitTimer = 0.0F;
            }
        }

        // hasTarget must still be true, so a target kept from selectTarget is not chased until a
        // search here sets it.
        boolean canChase = target != null && !target.dead && hasTarget && state != 'A' && !aiming;
        if(canChase)
        {
            if(hitbox.overlaps(target.getHitBox()))
            {
                // Facing follows which hitbox center lies further left.
                if(hitbox.x + hitbox.width / 2.0F < target.getHitBox().x + target.getHitBox().width / 2.0F)
                {
                    facingRight = true;
                }
                else
                {
                    facingRight = false;
                }
                actionTimer = 0.0F;
                state = 'A';
            }
            else
            {
                state = 'W';
                float currentX = getX();
                float currentY = getY();
                // Moves along the line between hitbox centers, with atan2 taking dy first, and
                // getStepDistance keeps speed per second. For example, a target straight to the
                // right gives angle 0, so only x changes.
                float angle = MathUtil.atan2(target.getHitBox().y + target.getHitBox().height / 2.0F - (hitbox.getY() + hitbox.getHeight() / 2.0F), target.getHitBox().getX() + target.getHitBox().width / 2.0F - (hitbox.getX() + hitbox.getWidth() / 2.0F));
                setPosition(currentX + MathUtil.cos(angle) * getStepDistance(speed), currentY + MathUtil.sin(angle) * getStepDistance(speed));
                // The box is moved at once, so the facing test uses the new position.
                updateHitBoxPosition();
                if(hitbox.x + hitbox.width / 2.0F < target.getHitBox().x + target.getHitBox().width / 2.0F)
                {
                    facingRight = true;
                }
                else
                {
                    facingRight = false;
                }
            }
        }
        else
        {
            hasTarget = false;
            if(state == 'W')
            {
                aiming = true;
            }
        }
    }

    /**
     * Runs the same target search as chaseTarget but never moves or touches hasTarget. It starts
     * an attack only once waitTimer reaches getSlowedSpeed, e.g. 1.3 with a 2.0 cooldown in fast
     * mode.
     */
    public void selectTarget()
    {
        if(!canAct())
        {
            return;
        }
        if(aiming && enemies != null && enemies.size > 0)
        {
            if(behaviorMode == 'B')
            {
                //prefer heroes whose attack type is 'B'
                for(int i = 0; i < enemies.size; i++)
                {
                    Hero hero = (Hero) enemies.get(i);
                    if(!hero.dead && hero.unitType != 'S' && hero.unitType != 'M' && hero.attackType == 'B')
                    {
                        target = hero;
                        aiming = false;
                    }
                }
                if(aiming)
                {
                    for(int i = 0; i < enemies.size; i++)
                    {
                        Hero hero = (Hero) enemies.get(i);
                        if(!hero.dead && hero.unitType != 'S' && hero.unitType != 'M')
                        {
                            target = hero;
                            aiming = false;
                        }
                    }
                }
            }
            else
            {
                //nearest hero
                float nearestDist = 3200.0F;
                for(int i = 0; i < enemies.size; i++)
                {
                    Hero hero = (Hero) enemies.get(i);
                    if(!hero.dead && hero.unitType != 'S' && hero.unitType != 'M')
                    {
                        float distance = UiHelper.distanceBetweenActors(this, hero);
                        if(nearestDist > distance)
                        {
                            nearestDist = distance;
                            target = hero;
                            aiming = false;
                        }
                    }
                }
            }

            if(aiming)
            {
                target = null;
                state = 'I';//idle
                aiming = false;//no target found, stop searching
                waitTimer = 0.0F;
            }
        }

        boolean canAttack = target != null && !target.dead && state != 'A' && !aiming && waitTimer >= getSlowedSpeed();
        if(canAttack)
        {
            actionTimer = 0.0F;
            state = 'A';
        }
    }

    @Override
    public boolean isComplete()
    {
        return complete;
    }

    /**
     * Advances and draws a slow at the given position: the first frame is held until 0.4 seconds
     * before the end, then the animation plays through its 0.4 seconds. With slowTime 2.0, the
     * still frame shows until 1.6 and the thaw plays from 1.6 to 2.0. The timers are cleared
     * inside the animation check, so expiry needs iceHitAnimation to have been loaded by
     * setupMonster.
     */
    public void drawIceEffect(Batch batch, float parentAlpha, float posX, float posY)
    {
        if(slowTime > 0.0F && !dead)
        {
            slowElapsed += delta;//accumulate freeze effect timer and draw a transition after most of the freeze duration completes
            actionTimer = 0.0F;//keep enemies from attacking during freeze effect
            if(iceHitAnimation != null)
            {
                if(slowElapsed <= slowTime - 0.4F)
                {
                    if(!UiHelper.isIdle)
                        batch.draw(iceHitAnimation.getKeyFrames()[0], posX, posY, 62.0F, 75.0F);
                }
                else
                {
                    iceAnimTime += delta;
                    if(!UiHelper.isIdle)
                        batch.draw(iceHitAnimation.getKeyFrame(iceAnimTime), posX, posY, 62.0F, 75.0F);
                }
                if(slowElapsed >= slowTime)
                {
                    slowTime = 0.0F;
                    slowElapsed = 0.0F;
                    iceAnimTime = 0.0F;
                }
            }
        }
    }

    /**
     * Replaces any running poison's damage, duration and source. Elapsed time carries over except
     * for 'pirate': a 3 second poison reapplied after 2 seconds ends 1 second later, while pirate
     * restarts the count. Zero initial damage shows no number.
     */
    public void applyPoison(String result, long initialDamage, long poisonDmg,
                            boolean critical, float duration)
    {
        if(!dead)
        {
            if(initialDamage > 0L)
            {
                showDamage(result, initialDamage, critical);
            }
            poisonDamage = poisonDmg;
            poisonDuration = duration;
            poisonSource = result;
            if(result.equals("pirate"))
            {
                poisonElapsed = 0.0F;//restart the poison duration
            }
        }
    }

    /**
     * Builds both collision shapes from the current size. A 150 by 120 actor gets a box from
     * (x+30, y+20) sized 80 by 65, and the polygon covers the same local rectangle, 30 to 110 by
     * 20 to 85.
     */
    public void initBounds()
    {
        float[] polyPoints = {30.0F, 20.0F, this.getWidth() - 40.0F, 20.0F, this.getWidth() - 40.0F, this.getHeight() - 35.0F, 30.0F, this.getHeight() - 35.0F};
        this.hitShape = new HitPolygon(polyPoints);
        float bx = this.getX() + 30.0F;
        float by = this.getY() + 20.0F;
        float bwidth = this.getWidth() - 70.0F;
        float bheight = this.getHeight() - 55.0F;
        this.hitbox = new HitBox(bx, by, bwidth, bheight);
    }

    /**
     * Damage reduction lasts 6 seconds of accumulated delta. The timer pauses while isPause
     * is set.
     */
    public void updateInvulnerable()
    {
        if(invulnerable)
        {
            if(!UiHelper.isPause)
            {
                invulnerableTimer += delta;
            }
            if(invulnerableTimer >= 6.0)
            {
                this.invulnerable = false;
                this.invulnerableTimer = 0.0F;
            }
        }
    }

    /**
     * The bar hides once 2 seconds pass after the last hit, because applyDamage resets
     * healthBarTimer; time keeps counting while idle even though nothing is drawn.
     */
    public void drawHealthBar(Batch batch, float parentAlpha)
    {
        if(!UiHelper.isIdle)
            healthBar.draw(batch, parentAlpha);
        this.healthBarTimer += delta;
        if(healthBarTimer > 2.0F)
        {
            healthBar.setVisible(false);
        }
    }

    public void updateHealthBarPosition()
    {
        // Places the bar 33 pixels in from the left and 10 pixels below the top edge.
        healthBar.setPosition(getX() + 33.0F, getY() + this.getHeight() - 10.0F);
    }

    public void drawPoisonEffect(Batch batch, float parentAlpha)
    {
        // Loops the poison frames on poisonElapsed, drawn starting 70 pixels left of the actor's
        // horizontal middle.
        if(!UiHelper.isIdle)
            batch.draw(poisonHitAnimation.getKeyFrame(poisonElapsed, true), getX() + getWidth() / 2.0F - 70.0F, getY());
    }

    public void drawWeaponEffect(Batch batch, float parentAlpha)
    {
        if(!UiHelper.isIdle)
        {
        	// Keyed to stunElapsed, so the loop restarts with each stun; the frame is drawn above
        	// the hitbox top, 55 pixels left of its center.
        	TextureRegion frame = weaponAnimation.getKeyFrame(stunElapsed, true);
            batch.draw(frame, hitbox.x + hitbox.width / 2.0F - 55.0F, hitbox.y + hitbox.height);
        }
    }

    /**
     * Cuts current speed by 40 percent for duration, except for monster type 'B'. Debuffs stack on
     * the current value, so 100 becomes 60 and then 36, and draw restores baseSpeed when the timer
     * ends. Elapsed time is kept on reapplication, e.g. a duration of 3 reapplied after 2 seconds
     * ends 1 second later.
     */
    public void applySpeedDebuff(String result, long damage, boolean critical, float duration)
    {
        if(!dead)
        {
            if(monsterType != 'B')
            {
                speedDebuffTime = duration;
                speed = speed - speed * 40.0F / 100.0F;
            }
            showDamage(result, damage, critical);
        }
    }

    /**
     * Only the complete flag is cleared; initFromConfig and setupMonster reset the rest of the
     * state.
     */
    @Override
    public void reset()
    {
        complete = false;
    }

    /**
     * Monster type 'B', except dragonBoss, gets half the duration and loses its active status;
     * other types get the full duration unless immuneToSlow is set. Damage shows either way while
     * the enemy is alive, and stunElapsed carries over from a running stun.
     */
    public void applyStun(String result, long damage, boolean critical, float duration)
    {
        if(!dead)
        {
            if(monsterType == 'B')
            {
                if(!(getName().equals("dragonBoss")))
                {
                    stunTime = duration / 2.0F;
                    clearStatus();
                }
            }
            else if(!immuneToSlow)
            {
                stunTime = duration;
            }
            showDamage(result, damage, critical);
        }
    }

    /**
     * Does nothing unless a status is active; otherwise it resets the status timers and hides
     * statusIcon if there is one.
     */
    public void clearStatus()
    {
        if(statusActive)
        {
            statusActive = false;
            statusTimer = 0.0F;
            idleTimer = 0.0F;
            if(statusIcon != null)
            {
                statusIcon.setVisible(false);
            }
        }
    }
}
