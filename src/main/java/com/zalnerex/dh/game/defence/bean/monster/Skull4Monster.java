/*
 * A ranged skull monster that walks left, stops and fires SkullMonsterSkill projectiles, with a
 * timed power-up on top. init resets the state for each spawn but builds the animations, hit
 * shapes and cooldown bar only when they are still null, so later init calls on the same object
 * reuse them. draw runs every frame: it first advances the skill cycle, then draws and steps a
 * state machine keyed by stateActor ('I' idle, 'W' walk, 'A' attack, 'D' dying), then draws
 * overlays. The skill cycle waits a random delay, fills the cooldown bar for 4 seconds, then sets
 * isSkill for 4 seconds, which speeds up the attack animation and raises damage in setAttack. In
 * play mode 'E' the monster never walks, and in idle it raises isReadyAttack instead of switching
 * to 'A'.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.SkullMonsterSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull4Monster extends MonsterActor {

    private CustomAnimaion<TextureRegion> shieldAnim;
    // 스킬 쿨타임
    private float cooldownTimeRandom = 0;
    /**
     * Stays true for the 4-second power-up window; it is read by draw, getAttackAutoCooldownTime
     * and setAttack.
     */
    private boolean isSkill = false;
    /**
     * Counts seconds since the power-up began and ends it at 4.
     */
    private float skillTime = 0;
    private Sprite skillImg = null;

    public Skull4Monster() {
    }

    public void init(float x, float y, JsonValue json, long mHP, int level, int armor, int wave, char playMode, TouchObject t, Array<MonsterActor> ma, Array<HeroActor> ha) {
        setName(json.name);
        setPosition(x, y);
        initMonsterInfo(json.name, ha);
        initMonsterInfo(json, mHP, level, armor, playMode);

        this.wave = wave;
        this.moveX = 0;
        isAttack = false;
        stateActor = 'W';
        touchObject = t;
        monsterArray = ma;

        // 스킬 쿨타임초기화
        if (this.playMode == 'E') cooldownTimeRandom = MathUtils.random(4.5f, 5.5f);
        else cooldownTimeRandom = MathUtils.random(6.5f, 7.5f);
        // Cleared here so a reused instance does not start its new spawn still powered up.
        isSkill = false;
        skillTime = 0;

        // idleAnim doubles as the "already built" flag: the bounds, animations and hit shapes
        // below are created once per object and kept across later init calls.
        if (idleAnim == null) {
            setBounds(x, y, 125, 100);

            TextureRegion[] atlas = new TextureRegion[8];
            TextureAtlas idle = Assets.manager.get("image/monster/skulls/skull4/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < atlas.length; i++) atlas[i] = idle.findRegion("SkullArcher_Idle", i);
            idleAnim = new CustomAnimaion<TextureRegion>(duration, atlas);

            TextureRegion[] walkAtlas = new TextureRegion[16];
            TextureAtlas walk = Assets.manager.get("image/monster/skulls/skull4/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < walkAtlas.length; i++) walkAtlas[i] = walk.findRegion("SkullArcher_walk", i);
            walkAnim = new CustomAnimaion<TextureRegion>(0.055f, walkAtlas);

            TextureRegion[] atkAtlas = new TextureRegion[16];
            TextureAtlas atk = Assets.manager.get("image/monster/skulls/skull4/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < atkAtlas.length; i++) atkAtlas[i] = atk.findRegion("SkullArcher_shoot", i);
            attackAnim = new CustomAnimaion<TextureRegion>(0.05f, atkAtlas);

            TextureRegion[] dieAtlas = new TextureRegion[16];
            TextureAtlas die = Assets.manager.get("image/monster/skulls/skull4/die.atlas", TextureAtlas.class);
            for (int i = 0; i < dieAtlas.length; i++) dieAtlas[i] = die.findRegion("SkullArcher_Die", i);
            dieAnim = new CustomAnimaion<TextureRegion>(0.05f, dieAtlas);

            setPolygonMonster();
        }

        // Randomized for each spawn; mode 'E' resets it to 0 just below, which overrides this
        // value.
        if (attackType == 'B')
            moveX = MathUtils.random(Assets.WIDTH / 2 + 200, Assets.WIDTH / 2 + 350);

        if (this.playMode == 'E') {
            stateActor = 'I';
            // Starts idleTime at half the auto-attack cooldown and shrinks the cooldown to the
            // remaining half; with a cooldown of 2.0 both become 1.0, so the first idle check
            // already passes.
            idleTime = attackAutoCooldownTime / 2;
            attackAutoCooldownTime = attackAutoCooldownTime - (attackAutoCooldownTime / 2);
            orgAttackAutoCooldownTime = attackAutoCooldownTime;
            moveX = 0;
        }

        // hp bar
        initHpProgressBar(60);
        // Only an initial placement; showHpProgressBarPosition later keeps the bar above
        // rectActor.
        hpProgressBar.setBounds(getX(), getY() + 100, 60, 8);

        // cooldown bar
        if (cooldownBar == null) {
            Color tmpColor = new Color();
            GameUtils.setColcoSkillBar(tmpColor);
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            style.knobBefore = GameUtils.getColoredDrawable(60, 8, tmpColor);
            style.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            // Range 0 to 4 in steps of 0.1; draw feeds it the cooldown time in seconds, so the bar
            // fills in 4 seconds and its max also ends the wait.
            cooldownBar = new ProgressBar(0, 4, 0.1f, false, style);
        }
        cooldownBar.setValue(0);
        cooldownBar.setBounds(getX(), getY() + 90, 60, 8);

        // skill icon
        skillImg = new Sprite(GameUtils.getAtlas("icon").findRegion("powerUp"));
    }

    @Override
    public void setPolygonMonster() {
        // Local coordinates of a 50 by 70 box offset by 20 and 10, the same area as rectActor, so
        // polygon and rectangle hits agree.
        polygonMonster = new Polygon(new float[]{20, 10, 70, 10, 70, 80, 20, 80});
        rectActor = new Rectangle(getX() + 20, getY() + 10, 50, 70);
    }

    @Override
    public Rectangle getMonsterRect() {
        // The rectangle does not follow the actor by itself; it is re-anchored at the same 20 and
        // 10 offset each time it is read.
        rectActor.setPosition(getX() + 20, getY() + 10);
        return rectActor;
    }

    @Override
    public boolean isPolygonMonster(Polygon p2) {
        // The polygon must be moved to the actor before the test; the call below also refreshes
        // rectActor for code that reads it afterwards.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, p2);
    }

    // hp bar position
    @Override
    public void showHpProgressBarPosition() {
        // Sits 30 above the hit box top, above the cooldown bar, which draw places 20 above it.
        hpProgressBar.setPosition(rectActor.x, rectActor.y + rectActor.height + 30);
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        //독 연출
        batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true),
                rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        super.draw(batch, parentAlpha);

        // skill cooldown
        if (isMove()) {
            playTime += deltaTime;

            // After the first delay the next ones use MathUtils.random(int, int), which gives
            // whole seconds only: 6 or 7 in mode 'E', 8 or 9 otherwise.
            if (playTime >= cooldownTimeRandom && !isCooldownSkill) {
                isCooldownSkill = true;
                if (playMode == 'E') cooldownTimeRandom = MathUtils.random(6, 7);
                else cooldownTimeRandom = MathUtils.random(8, 9);

                // The bar is added to the stage the first time the cycle fires.
                if (cooldownBar.getStage() == null) getStage().addActor(cooldownBar);
                // Animation is turned off so the bar drops straight to 0 instead of sliding down
                // from full; it is turned back on so the fill is smooth.
                cooldownBar.setAnimateDuration(0.0f);
                cooldownBar.setValue(0.0f);
                cooldownBar.setAnimateDuration(0.1f);
                cooldownBar.setVisible(true);
                cooldownTime = 0;
            }

            // While the bar fills, playTime is held at 0, so the next delay only starts counting
            // once the bar is full; dying stops the fill.
            if (isCooldownSkill && !die) {
                playTime = 0;
                cooldownTime += deltaTime;
                cooldownBar.setPosition(rectActor.x, rectActor.y + rectActor.height + 20);
                cooldownBar.setValue(cooldownTime);
                if (cooldownTime >= cooldownBar.getMaxValue()) {
                    isCooldownSkill = false;
                    cooldownBar.setVisible(false);
                    isSkill = true;
                    skillTime = 0;
                    // Halving the frame duration doubles the attack speed: 16 frames take 0.4
                    // seconds instead of 0.8.
                    attackAnim.setFrameDuration(0.025f);
                }
            }

            if (isSkill) {
                skillTime += deltaTime;
                // Restores the 0.05 frame duration set in init, so attacks return to normal speed.
                if (skillTime >= 4) {
                    isSkill = false;
                    attackAnim.setFrameDuration(0.05f);
                }
            }
        }

        if (playMode == 'E') monsterAction1();

        switch (stateActor) {
            case 'I':
                if (isMove()) {
                    idleTime += deltaTime;
                }
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX() - 15, getY());

                // In mode 'E' this branch never changes stateActor; it only raises isReadyAttack,
                // on every idle frame while powered up or once idleTime reaches the cooldown.
                if (playMode == 'E' && isSkill) {
                    animationTime = 0;
                    isAttack = false;
                    isReadyAttack = true;
                } else if (playMode == 'E' && idleTime >= getAttackAutoCooldownTime()) {
                    animationTime = 0;
                    isAttack = false;
                    isReadyAttack = true;
                } else if (isSkill) {
                    animationTime = 0;
                    isAttack = false;
                    stateActor = 'A';
                } else if (idleTime >= getAttackAutoCooldownTime()) {
                    animationTime = 0;
                    isAttack = false;
                    stateActor = 'A';
                }
                break;
            case 'W':
                // In mode 'E' there is no movement step, so a 'W' state only plays the walk loop
                // in place.
                if (playMode != 'E') setMoveType();
                //move
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
            case 'A':
                // Resetting idleTime here starts the next idle wait from zero once the attack
                // ends.
                idleTime = 0;
                batch.draw(attackAnim.getKeyFrame(animationTime), getX() - 80, getY());

                // Fires once per attack cycle, at key frame 3; isAttack is set false whenever the
                // state enters 'A', which rearms it.
                if (attackAnim.getKeyFrameIndex(animationTime) >= 3 && !isAttack) {
                    isAttack = true;
                    setAttack(batch, parentAlpha);
                }

                // The attack frames do not loop, so this ends each cycle and goes back to walking
                // only if isMoveType() still allows movement.
                if (attackAnim.isAnimationFinished(animationTime)) {
                    animationTime = 0;
                    if (playMode == 'E') stateActor = 'I';
                    else {
                        if (isMoveType()) stateActor = 'W';
                        else stateActor = 'I';
                    }
                }
                break;
            case 'D':
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY() - 10);

                    // Hides the skill bar so it does not stay on screen over the dying body.
                    if (cooldownBar.isVisible()) cooldownBar.setVisible(false);
                } else {
                    // Once the death animation ends, the base death handling runs, the actor is
                    // marked complete and taken off the stage.
                    super.die(batch, parentAlpha);
                    complete = true;
                    remove();
                }

                break;
        }

        // skill icon
        if (isSkill) {
            skillImg.setPosition(getX() + 67, getY() + 80);
            skillImg.draw(batch);
        }

        monsterStateDraw(batch, parentAlpha, rectActor.x + (rectActor.width / 2) - 20, rectActor.y + (rectActor.height / 2) - 35);

        shieldCheck();
        if (isArura) {
            // The aura animation is built the first time the aura shows and kept afterwards; its
            // frames are numbered 1 to 10, so the index is offset by one.
            if (shieldAnim == null) {
                TextureRegion[] dieAtlas = new TextureRegion[10];
                TextureAtlas die = Assets.manager.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < dieAtlas.length; i++) dieAtlas[i] = die.findRegion("appear", i + 1);
                shieldAnim = new CustomAnimaion<TextureRegion>(0.13f, dieAtlas);
            }
            batch.draw(shieldAnim.getKeyFrame(auraTime, true),
                    rectActor.x + rectActor.width / 2 - 65, rectActor.y + rectActor.height / 2 - 70);
        }
    }

    public void setMoveType() {
        // No movement or attack switch happens while isMove() is false.
        if (!isMove()) return;

        // Moves left at speed pixels per second while isMoveType() allows it; otherwise it begins
        // an attack from frame 0.
        if (isMoveType()) setX(getX() - (speed * deltaTime));
        else {
            isAttack = false;
            stateActor = 'A';
            animationTime = 0;
        }
    }

    @Override
    public float getAttackAutoCooldownTime() {
        // A powered-up monster in mode 'E' attacks twice as often; otherwise the speed buff cuts
        // the cooldown by 45%, e.g. 2.0 becomes 1.1.
        if (playMode == 'E' && isSkill) return attackAutoCooldownTime / 2;
        else
            return GameUtils.isBuffSpeed ? (attackAutoCooldownTime - (attackAutoCooldownTime * 0.45f)) : attackAutoCooldownTime;
    }

    public void setAttack(Batch batch, float parentAlpha) {
        // The bonus is added with long integer arithmetic, so any fraction of a percent is
        // dropped.
        long pow = power;
        if (isSkill) {
            // The skill adds 100% of power in mode 'E' and 50% otherwise; for example, power 40
            // gives pow 80 or 60.
            if (playMode == 'E') pow += power * 100 / 100;
            else pow += power * 50 / 100;
        }

        // In mode 'E' the projectile gets the current target hero and hero list; otherwise only
        // its owner and damage. In both cases a pooled instance is registered with the effect
        // layer and pool list when those exist.
        if (playMode == 'E') {
            SkullMonsterSkill skill = Pools.obtain(SkullMonsterSkill.class);
            skill.init(this, targetHeroActor, heroArray, playMode, pow);
            if (GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(skill);
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(skill);
        } else {
            SkullMonsterSkill skill = Pools.obtain(SkullMonsterSkill.class);
            skill.init(this, pow);
            if (GameUtils.monsterEffect != null) GameUtils.monsterEffect.addActor(skill);
            if (GameUtils.poolArray != null) GameUtils.poolArray.add(skill);
        }
    }
}
