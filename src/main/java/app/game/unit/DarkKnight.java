/*
 * Runs a summoned melee hero with a fixed lifespan. It first plays its death frames reversed as an
 * entrance, then hands control to the inherited Hero drawing and melee logic. A horizontal bar
 * shows how much lifetime remains. When lifeTime reaches maxLife it plays the death animation,
 * clears its entry from the target panel and removes itself. configure must run before spawnAt or
 * draw, because it creates healthBar2 and sets maxLife.
 */
package app.game.unit;

import app.core.AssetLoader;
import app.core.UiHelper;
import core2.Time;
import game.audio.SoundManager;
import game.hero.skill.DarkKnightSkill;
import game.hero.skill.Hero;
import util.MathUtil;
import util2.ObjectList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.b_2;
import com.badlogic.gdx.graphics.g2d.m_2;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class DarkKnight extends Hero {
    /**
     * dieAnim plays on expiry at frameDuration. dieAnimReversed holds the same 12 frames in
     * reverse order at 0.06 s per frame, for the entrance.
     */
    public a_2<n_2> dieAnim;
    public a_2<n_2> dieAnimReversed;
    ProgressBar healthBar2 = null;
    private float maxLife = 0f;
    /**
     * deathTime2 is the clock for the death animation, and it starts only once lifeTime reaches
     * maxLife. lifeTime counts from spawn and only advances while the game is not paused.
     */
    private float deathTime2 = 0f;
    private float lifeTime = 0f;
    private boolean idleDone = false;

    /**
     * Places the knight at a random point up to 50 units either side of the given point on each
     * axis. It then resets every per-life flag and clock so that a reused instance replays its
     * entrance and gets a full lifespan.
     */
    public void spawnAt(float rx, float ry) {
        float x = MathUtil.randomRange(rx - 50f, rx + 50f);
        float y = MathUtil.randomRange(ry - 50f, ry + 50f);

        this.setPosition(x, y);

        restoreBaseStats();
        destination.set(0f,0f);
        atBoundary = false;
        lifeTime = 0f;
        idleDone = false;
        // Writes 10 only until the first draw, which overwrites the value with maxLife minus
        // lifeTime.
        healthBar2.setValue(10f);
        damage = baseDamage;
        actionState = 'I';
        attacking = false;
        aiming = false;
        deathTime2 = 0f;
    }

    /**
     * Looks for images in the "targetPanel" table whose name, with "targetImg_" removed, equals
     * this hero's name. Each match is renamed to an empty string and the panel is hidden. The
     * knight is then marked removed and detached whether or not the panel exists.
     */
    public void removeFromPanel() {
        Table panel = (Table) getStage().getRoot().findActor("targetPanel");
        if (panel != null) {
            ObjectList<Actor> targets = panel.getChildren();
            for (int i = 0; i < targets.size; i++) {
                Actor target = (Actor) targets.get(i);
                if (target instanceof Image) {
                    if (target.getName() != null) {
                        String targetName = target.getName().replace("targetImg_", "");
                        if (targetName.equals(this.getName())) {
                            target.setName("");
                            panel.setVisible(false);
                        }
                    }
                }
            }
        }
        removed = true;
        this.remove();
    }

    @Override
    public void initHero(float x, float y, String heroName, ObjectList targets) {
        setName(heroName);
        this.targets = targets;
        int width = 12;
        int height = 1;
        n_2 frames[] = new n_2[width * height];
        m_2 atlas = AssetLoader.assets.R("image/hero/darkKnight/" + heroName + "/idle.atlas", m_2.class);

        int index = 0;
        for (int i = 0; i < width; i++) {
            frames[index] = atlas.O("Idle", i);
            if (i == 0) {
                this.setBounds(x, y, frames[index].c(), frames[index].b());
            }
            index++;
        }

        idleAnim = new a_2<n_2>(frameDuration, frames);

        width = 10;
        n_2 frames2[] = new n_2[width * height];
        m_2 atlas2 = AssetLoader.assets.R("image/hero/darkKnight/" + heroName + "/walk.atlas", m_2.class);

        index = 0;
        for (int i = 0; i < width; i++) {
            frames2[index++] = atlas2.O("Walk", i);
        }
        walkAnim = new a_2<n_2>(walkDuration, frames2);

        width = 6;
        n_2 frames3[] = new n_2[width * height];
        m_2 atlas3 = AssetLoader.assets.R("image/hero/darkKnight/" + heroName + "/attack.atlas", m_2.class);

        index = 0;
        for (int i = 0; i < width; i++) {
            frames3[index++] = atlas3.O("Attack", i);
        }
        attackAnim = new a_2<n_2>(attackDuration, frames3);

        int dWidth = 12;
        int dHeight = 1;
        n_2 frames4[] = new n_2[dWidth * dHeight];
        m_2 atlas4 = AssetLoader.assets.R("image/hero/darkKnight/" + heroName + "/die.atlas", m_2.class);

        index = 0;
        for (int i = 0; i < dWidth; i++) {
            frames4[index++] = atlas4.O("Die", i);
        }
        dieAnim = new a_2<n_2>(frameDuration, frames4);

        // the death frames played backwards serve as the spawn animation
        n_2 frames5[] = new n_2[dWidth * dHeight];
        m_2 atlas5 = AssetLoader.assets.R("image/hero/darkKnight/" + heroName + "/die.atlas", m_2.class);

        index = 0;
        for (int i = 0; i < dWidth; i++) {
            // Indices run from 11 down to 0 as i goes from 0 to 11, so the reversed sequence
            // covers all 12 die frames.
            frames5[index++] = atlas5.O("Die", 11 - i);
        }
        dieAnimReversed = new a_2<n_2>(0.06f, frames5);
    }

    @Override
    public void loadEffects() {
        super.loadEffects();
    }

    @Override
    public void draw(b_2 batch, float parentAlpha) {
        if (!UiHelper.isPause) {
            lifeTime += Time.DeltaTimer.getDelta();
        }

        // Until idleDone flips, only the reversed entrance frame is drawn, and both the inherited
        // drawing and melee updates are skipped. Once set, it is never cleared again until
        // spawnAt.
        if (!idleDone) {
            if (!dieAnimReversed.f(lifeTime)) {
                if (!UiHelper.isIdle) {
                    batch.F(dieAnimReversed.b(lifeTime), this.getX(), this.getY());
                }
            } else {
                idleDone = true;
            }
        }

        if (idleDone) {
            super.draw(batch, parentAlpha);
        }

        // Expiry takes over the whole frame. The bar is hidden, the state becomes 'D' and the
        // death frames play. When the dieAnim check passes, removeFromPanel detaches the actor,
        // and the early return keeps melee from running.
        if (lifeTime >= maxLife) {
            healthBar2.setVisible(false);
            actionState = 'D';
            deathTime2 += Time.DeltaTimer.getDelta();

            if (!dieAnim.f(deathTime2)) {
                if (!UiHelper.isIdle) {
                    batch.E(dieAnim.b(deathTime2), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
            } else {
                removeFromPanel();
            }
            return;
        } else {
            // The bar sits at the top of the actor, with a 30 or 25 unit horizontal offset
            // depending on which way it faces.
            if (facingRight) {
                healthBar2.setPosition(this.getX() + 30f, this.getY() + this.getHeight());
            } else {
                healthBar2.setPosition(this.getX() + 25f, this.getY() + this.getHeight());
            }

            if (!UiHelper.isIdle) {
                healthBar2.draw(batch, parentAlpha);
            }
            healthBar2.setValue(maxLife - lifeTime);

            if (idleDone) {
                updateMelee(batch);
            }
        }
    }

    @Override
    public void drawEffect(b_2 batch, float parentAlpha) {
        // The power effect is offset 16 or 25 units horizontally depending on facing, and always 6
        // units below the actor.
        if (facingRight) {
            if (!UiHelper.isIdle) {
                batch.F(powerEffect.c(effectTime, true), this.getX() + 16f, this.getY() - 6.0f);
            }
        } else {
            if (!UiHelper.isIdle) {
                batch.F(powerEffect.c(effectTime, true), this.getX() + 25f, this.getY() - 6.0f);
            }
        }
    }

    @Override
    public void onAttackEnd() {
        super.onAttackEnd();

        // The attack frames may finish after the target has died or been queued for removal; in
        // that case no damage is dealt.
        if (target == null || target.dead || target.pendingRemoval) {
            return;
        }

        // Bonus maths matches the archer's. For example, 200 damage against a type 'B' monster
        // with typeBonus 50 becomes 300, and a crit with critBonus 100 makes it 600.
        long addDamage = damage;
        if (target.monsterType == 'B') {
            if (typeBonus > 0) {
                addDamage += ((long) typeBonus * addDamage / 100L);
            }
        }

        boolean critical = UiHelper.rollChance(critChance / 10f);
        if (critical) {
            addDamage += ((long) critBonus * addDamage / 100L);
        }

        target.showDamage("darkKnight", addDamage, critical );
        SoundManager.getInstance().playSoundNow("launch1");
    }

    @Override
    public void setDestination(float x, float y) {
        super.setDestination(x, y);
        // A new destination cancels any melee in progress, clears the target and enters the
        // walking state 'W'.
        atBoundary = true;
        attacking = false;
        target = null;
        actionState = 'W';

        // Facing is set by comparing the horizontal centre to the destination. For example, x =
        // 100 and width 40 give centre 120, so a destination x of 200 faces right.
        if (this.getX() + this.getWidth() / 2f < destination.x) {
            facingRight = true;
        } else {
            facingRight = false;
        }
    }

    public void configure(String basicName, DarkKnightSkill skill, boolean does100) {

        try {
            // With does100 the multiply by 100 and divide by 100 leaves each stat at its skill
            // value. Otherwise every stat is scaled by skill.tier as a percentage: baseDamage 200
            // at tier 150 gives 300.
            if (does100) {
                baseDamage = skill.baseDamage * 100 / 100L;
                damage = baseDamage;

                typeBonus = skill.typeBonus * 100 / 100;
                critChanceBase = skill.critChanceBase * 100 / 100f;
                critChance = critChanceBase;
                critBonusBase = skill.critBonusBase * 100 / 100;
                critBonus = critBonusBase;

            } else {
                baseDamage = skill.baseDamage * skill.tier / 100L;
                damage = baseDamage;
                typeBonus = skill.typeBonus * skill.tier / 100;
                critChanceBase = skill.critChanceBase * skill.tier / 100f;
                critChance = critChanceBase;
                critBonusBase = skill.critBonusBase * skill.tier / 100;
                critBonus = critBonusBase;
            }
            baseSpeed = skill.baseSpeed;
            moveSpeed = baseSpeed;

            if (this.attackAnim != null) {
                this.attackAnim.g(attackDuration);
            }

            attackRangeBase = skill.attackRange;
            attackRange = attackRangeBase;
            waitDelayBase = skill.waitDelayBase;
            waitDelay = waitDelayBase;
            spawnWeight = skill.spawnWeight;
            skillKind = 'S';
            grade = skill.grade;
            // skill.hitDelay becomes the lifespan, which both the expiry check in draw and the
            // health bar's range use.
            maxLife = skill.hitDelay;

            Color horizontalBarColor = new Color();
            horizontalBarColor.set(0.9f, 0.9f, 0.9f, 1f);
            // The bar is 50 by 7 units, runs from 0 to maxLife in steps of 0.1, and fills in light
            // grey over a black background.
            ProgressBar.ProgressBarStyle healthBarStyle2 = new ProgressBar.ProgressBarStyle();
            healthBarStyle2.background = UiHelper.createSolidDrawable(0, 7, Color.BLACK);
            healthBarStyle2.knobBefore = UiHelper.createSolidDrawable(50, 7, horizontalBarColor);
            healthBarStyle2.knob = UiHelper.createSolidDrawable(0, 7, Color.BLACK);
            healthBar2 = new ProgressBar(0f, maxLife, 0.1f, false, healthBarStyle2);
            healthBar2.setValue(0f);
            healthBar2.setBounds(this.getX() + 5, this.getY() + 50f, 50, 7f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
