/*
 * Runs a temporary skeleton unit on top of Hero: it rises by playing its die frames backwards,
 * acts as a ranged attacker until its lifetime deathTime3 runs out, then plays the die frames and
 * leaves the stage. The per-frame work happens in draw, driven by elapsedTime and dieTimer, and
 * healthBar3 shows remaining lifetime rather than hit points. initHero loads the animations and
 * applyStats sets stats, lifetime and healthBar3, so both must run before resetAt or draw, which
 * use the bar.
 */
package app.game.unit;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.BombSkill;
import core2.Time;
import game.audio.SoundManager;
import game.hero.skill.DarkKnight;
import game.hero.skill.Hero;
import util.MathUtil;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.b_2;
import com.badlogic.gdx.graphics.g2d.m_2;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class SkeletonEnemy extends Hero {
    /**
     * Null until applyStats creates it; its maximum is deathTime3.
     */
    ProgressBar healthBar3 = null;
    /**
     * Lifetime copied from hitDelay in applyStats; once elapsedTime reaches it the die phase
     * starts.
     */
    private float deathTime3 = 0;
    private float dieTimer = 0;
    private float elapsedTime = 0f; // Initialize elapsedTime

    public a_2<n_2> dieAnimation, riseAnimation;
    /**
     * Set once the rise animation completes and gates super.draw and ranged attacks; resetAt
     * leaves it unchanged.
     */
    private boolean riseFinished = false;

    {
        // Registers the pool that onAttackEnd takes BombSkill objects from; this initializer runs
        // for each new instance, and newObject builds a fresh BombSkill for the pool.
        Pools.register(BombSkill.class, new ObjectPool<BombSkill>(1, 5) {
            @Override
            protected BombSkill newObject() {
                return new BombSkill();
            }
        });
    }

    public SkeletonEnemy() {
    }

    /**
     * Places the unit at random within x-50..x+10 and y-30..y+30, e.g. resetAt(200, 100) gives x
     * in 150..210 and y in 70..130, then restarts the lifetime and clears movement and attack
     * state.
     */
    public void resetAt(float x, float y) {
        setPosition(MathUtil.randomRange(x - 50, x + 10), MathUtil.randomRange(y - 30, y + 30));
        updateHitBoxPosition();
        destination.r(0, 0);
        atBoundary = false;
        elapsedTime = 0f;
        healthBar3.setValue(10f);
        this.hp = maxHp;
        state = 'I';// Default state to idle
        attacking = false;
        aiming = false;
        dieTimer = 0f;
    }

    /**
     * draw calls this when the die animation ends: an Image in targetPanel named
     * targetImg_skeleton2 has its name cleared so it cannot match again, and the whole panel is
     * hidden; then the unit leaves the stage.
     */
    public void finishDeath() {
        Table targetTable = (Table) getStage().getRoot().findActor("targetPanel");

        if (targetTable != null) {
            ObjectList children = targetTable.getChildren();
            for (int i = 0; i < children.size; i++) {
                Actor actor = (Actor) children.get(i);
                if (actor instanceof Image) {
                    if (actor.getName() != null) {
                        String imageName = actor.getName().replace("targetImg_", "");

                        if (imageName.equals("skeleton2")) {
                            actor.setName("");
                            targetTable.setVisible(false);
                        }
                    }
                }
            }
        }

        this.visible = true;
        remove();
    }

    /**
     * Loads idle (12 frames), walk (10), attack (6) and die (12) animations from separate atlases
     * and builds the rise animation; the first idle frame sizes the actor through setBounds.
     */
    @Override
    public void initHero(float x, float y, String name, ObjectList t) {
        setName(name);
        targets = t;
        int index;
        n_2[] idleFrames = new n_2[12];
        m_2 idleAtlas = AssetLoader.assets.R("image/hero/darkKnight/skeleton2/idle.atlas", m_2.class);
        for (index = 0; index < 12; index++) {
            //Finds each frame and adds it to idle animation
            idleFrames[index] = idleAtlas.O("Idle", index);
            if (index == 0) this.setBounds(x, y, idleFrames[index].c(), idleFrames[index].b());
        }
        idleAnim = new a_2<>(idleFrameTime, idleFrames);

        n_2[] walkFrames = new n_2[10];
        m_2 walkAtlas = AssetLoader.assets.R("image/hero/darkKnight/skeleton2/walk.atlas", m_2.class);
        for (index = 0; index < 10; index++) {
            //Finds each frame and adds it to walk animation
            walkFrames[index] = walkAtlas.O("Walk", index);
        }
        walkAnim = new a_2<>(walkFrameTime, walkFrames);

        n_2[] attackFrames = new n_2[6];
        m_2 attackAtlas = AssetLoader.assets.R("image/hero/darkKnight/skeleton2/attack.atlas", m_2.class);
        for (index = 0; index < 6; index++) {
            //Finds each frame and adds it to attack animation
            attackFrames[index] = attackAtlas.O("Attack", index);
        }
        attackAnim = new a_2<>(attackFrameTime, attackFrames);

        n_2[] dieFrames = new n_2[12];
        m_2 dieAtlas = AssetLoader.assets.R("image/hero/darkKnight/skeleton2/die.atlas", m_2.class);
        for (index = 0; index < 12; index++) {
            //Finds each frame and adds it to die animation
            dieFrames[index] = dieAtlas.O("Die", index);
        }
        dieAnimation = new a_2<>(idleFrameTime, dieFrames);

        float riseFrameDuration = 0.06f;

        n_2[] reversedFrames = new n_2[12];
        m_2 riseAtlas = AssetLoader.assets.R("image/hero/darkKnight/skeleton2/die.atlas", m_2.class);

        // The rise animation plays the die frames backwards
        for (int i = 0; i < 12; i++) {
            // Rise frame i is die frame 11 - i, so rise frame 0 is die frame 11 and rise frame 11
            // is die frame 0.
            reversedFrames[i] = riseAtlas.O("Die", 11 - i);
        }
        riseAnimation = new a_2<>(riseFrameDuration, reversedFrames);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
    }

    @Override
    public void draw(b_2 batch, float parentAlpha) {
        // The clock stops while the game is paused, which freezes both the rise and the lifetime
        // countdown.
        if (!UiHelper.isPause) elapsedTime += Time.DeltaTimer.getDelta(); // Update the elapsed time
        if (!riseFinished) {
            if (riseAnimation.f(elapsedTime)) riseFinished = true;
            else {
                if (!UiHelper.isIdle)
                    batch.F(riseAnimation.b(elapsedTime), getX(), getY());
            }
        }
        if (riseFinished) {
            super.draw(batch, parentAlpha);
        }

        // The lifetime check runs whether or not the rise has finished; once it trips, each draw
        // sets state to 'D' and advances dieTimer, even while paused, until the die animation
        // completes.
        if (elapsedTime >= deathTime3) {
            healthBar3.setVisible(false);
            // skeleton defeated
            state = 'D';
            dieTimer = dieTimer + Time.DeltaTimer.getDelta();
            if (dieAnimation.f(dieTimer)) {
                finishDeath();
            } else {
                // isIdle only hides what is drawn; the timers in draw keep advancing.
                if (!UiHelper.isIdle)
                    batch.E(dieAnimation.b(dieTimer), getX(), getY(), getWidth(), getHeight());
            }
        } else {
            // The bar sits at the actor's top edge, 20 units in when facing right and 15
            // otherwise.
            if (facingRight) healthBar3.setPosition(getX() + 20, getY() + getHeight()); //Move HP bar
            else healthBar3.setPosition(getX() + 15, getY() + getHeight());
            //Only draw health bar if not idle
            if (!UiHelper.isIdle) healthBar3.draw(batch, parentAlpha);
            // Shows remaining lifetime, e.g. deathTime3 of 10 with elapsedTime 3.5 gives 6.5.
            healthBar3.setValue(deathTime3 - elapsedTime); // Update the health value based on elapsed time
            if (riseFinished) updateRanged(batch);
        }
    }


    @Override
    public void drawEffect(b_2 b, float parentAlpha) {
        if (facingRight) {
            if (!UiHelper.isIdle)
                b.F(powerEffect.c(effectTime, true), getX() + 12, getY() - 6);
        } else {
            if (!UiHelper.isIdle)
                b.F(powerEffect.c(effectTime, true), getX() + 22, getY() - 6);
        }
    }

    /**
     * Launches one pooled BombSkill at the targets, adds it to the main group and scene actor list
     * when those exist, and plays the launch sound; movePoint is cleared only after start has
     * received it, and nothing happens if the pool yields null.
     */
    @Override
    public void onAttackEnd() {
        super.onAttackEnd();
        BombSkill bSkill = Pools.obtain(BombSkill.class);
        if (bSkill != null) {
            bSkill.start(this, targets, movePoint);
            if (UiHelper.mainGroup != null) {
                BombSkill finalBSkill = bSkill;
                UiHelper.mainGroup.addActor(finalBSkill);
            }
            if (UiHelper.sceneActors != null) {
                UiHelper.sceneActors.add(bSkill);
            }
            SoundManager.getInstance().playSoundNow("launch1");
            movePoint.r(0, 0);
        }
    }

    @Override
    public void resetToIdle() {
        super.resetToIdle();
    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        atBoundary = true;
        attacking = false;
        target = null;
        state = 'W';// Walking state
        // Faces right when the actor's horizontal centre lies left of destination.g, e.g. x 100
        // and width 60 give centre 130, so destination.g 200 faces right.
        if (getX() + getWidth() / 2f < destination.g) facingRight = true;
        else facingRight = false;
    }

    /**
     * Copies stats from h, scaled by h.tier as a percentage unless defaultHero is set, e.g. maxHp
     * 200 at tier 150 gives 300. An exception is printed and swallowed, leaving later assignments,
     * healthBar3 among them, unset.
     */
    public void applyStats(String label, DarkKnight h, boolean defaultHero) {
        try {
            if (!defaultHero) {
                maxHp = h.maxHp * h.tier / 100;
                attackPower = h.attackPower * h.tier / 100;
                baseAttackRange = attackRange = h.attackRange * h.tier / 100;
                baseMoveSpeed = moveSpeed = h.moveSpeed * h.tier / 100;
            } else {
                maxHp = h.maxHp * 100 / 100;
                attackPower = h.attackPower * 100 / 100;
                baseAttackRange = attackRange = h.attackRange * 100 / 100;
                baseMoveSpeed = moveSpeed = h.moveSpeed * 100 / 100;
            }
            hp = maxHp;
            defense = h.defense;
            baseDefense = defense;
            if (attackAnim != null) {
                attackAnim.g(attackFrameTime);
            }
            baseDamage = damage = h.baseDamage * 2;
            baseRange = range = h.baseRange * 2;
            attackType = 'A';
            skillType = 'S';
            kind = h.kind;
            // Set before the bar is built because it becomes the bar's maximum.
            deathTime3 = h.hitDelay;
            sightRange = 550;
            Color customRedColor = new Color();
            customRedColor.set(0.9f, 0.9f, 0.9f, 1);
            ProgressBar.ProgressBarStyle progressStyle = new ProgressBar.ProgressBarStyle();
            Color black = Color.BLACK;
            progressStyle.background = UiHelper.createSolidDrawable(0, 7, black); // Black background
            progressStyle.knobBefore = UiHelper.createSolidDrawable(50, 7, customRedColor); // Light gray health
            progressStyle.knob = UiHelper.createSolidDrawable(0, 7, black); // No knob
            // Range 0 to deathTime3 with step 0.1; it reads 0 until draw writes the remaining
            // lifetime.
            healthBar3 = new ProgressBar(0, deathTime3, 0.1f, false, progressStyle);
            healthBar3.setValue(0);
            healthBar3.setBounds(getX() + 5, getY() + 50, 50, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
