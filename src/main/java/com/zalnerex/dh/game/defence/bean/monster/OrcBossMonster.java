/*
 * Runs one of four heavy orc boss variants, chosen by the JSON entry name "heavy1" to "heavy4",
 * through walk, idle, attack and death states, with a timed special skill on top of that cycle.
 * init must run before drawing: it loads the sprite animations or reuses them, picks the variant's
 * skill effect and first skill delay, and prepares the HP and cooldown bars. Each draw call adds
 * movement time, charges a cooldown bar up to its maximum of 3, and then fires the variant's
 * skill. heavy1 gets a stun area, heavy2 and heavy3 get a five-second aura, and heavy4 launches a
 * CommonMonsterSkill at triple power. setMoveType steers the orc left in random hops until it
 * reaches its stop line, and setAttack applies one hit per attack animation.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.CommonMonsterSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class OrcBossMonster extends MonsterActor {

    /**
     * Skill effect animation: stone bullet frames for heavy1 and looping aura frames for heavy2
     * and heavy3; heavy4 never assigns or draws it.
     */
    private CustomAnimaion<TextureRegion> attackEffect;

    /**
     * Stun area for the heavy1 skill, 100 by 120. It is created on the first heavy1 init and
     * placed 110 px left of the hit rectangle when the skill attack lands.
     */
    private Rectangle skillRect;
    /**
     * Scratch vectors reused by setMoveType on every step; touch holds the current hop target.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    private Vector2 touch = new Vector2();
    /**
     * 'W' walks toward the stop line moveX and attacks on reaching it. 'M' is set after an attack;
     * it sends the orc back to moveX, where it switches to idle.
     */
    private char moveType = 'W';
    private float targetPosX = 0, targetPosY = 0;
    /**
     * True while a hop toward touch is in progress; when false, setMoveType plans a new one.
     */
    private boolean isTargetMove = false;
    /**
     * tmpMonsterId remembers which variant's animations are loaded, so a repeat init with the same
     * variant skips atlas loading.
     */
    String monsterId = "", tmpMonsterId = "";
    /**
     * Movement time before a cooldown starts. It is rerolled as a whole number when each cooldown
     * begins: 5 or 6 for heavy1 and heavy4, 4 or 5 for heavy2 and heavy3. heavy4's first value is
     * 3 or 4.
     */
    private float cooldownTimeRandom = 5;
    /**
     * Set when the cooldown bar fills. It is consumed by the heavy1 stun or by heavy4's
     * triple-power attack.
     */
    boolean isSkill = false;
    private float skillTiime = 0;
    /**
     * True while the heavy1 stone effect plays; it also sends setAttack into its
     * one-and-a-half-power branch.
     */
    boolean isSkillEffect = false;

    public void init(float monsterAX, float monsterAY, JsonValue value, long money, int hp, int recovery,
                     int diffI, char playmode, TouchObject _touchObject, Array<MonsterActor> _monsterArray, Array<HeroActor> _array) {

        monsterId = value.name;
        setPosition(monsterAX, monsterAY);
        initMonsterInfo(monsterId, _array);
        initMonsterInfo(value, money, hp, recovery, playmode);
        monsterArray = _monsterArray;
        wave = diffI;
        stateActor = 'W';
        moveType = 'W';
        playTime = 0;
        touchObject = _touchObject;
        isSkill = false;
        isAttack = false;

        // Clears aura and skill effect flags so a reused instance does not resume a previous
        // skill.
        isArura = false;
        aruraData = 60;
        skillTiime = 0;
        isSkillEffect = false;
        // Stop line: for attackType 'B' it is a random x between half the screen width and 300 px
        // beyond that, otherwise the fixed x 117. If WIDTH were 1280, that range is 640 to 940.
        if (attackType == 'B') {
            moveX = MathUtils.random(Assets.WIDTH / 2, Assets.WIDTH / 2 + 300);
        } else {
            moveX = 117;
        }

        // When the same variant is already loaded, only the hit shapes move and setBounds is
        // skipped, so the size taken from the earlier first idle frame stays.
        if (idleAnim != null && tmpMonsterId.equals(monsterId)) {
            polygonMonster.setPosition(monsterAX, monsterAY);
            rectActor.setPosition(monsterAX, monsterAY);
        } else {
            String attackTexture = "";
            String idleTexture = "";
            String dieTexture = "";
            String walkTexture = "";

            // The assignment inside the condition records the variant being loaded. An id other
            // than heavy1 to heavy4 leaves all four region names empty.
            if ((tmpMonsterId = monsterId).equals("heavy1")) {
                attackTexture = "__green_heavy_orc_attack_smash";
                idleTexture = "__green_heavy_orc_idle";
                dieTexture = "__green_heavy_orc_die";
                walkTexture = "__green_heavy_orc_walk";
            } else if (monsterId.equals("heavy2")) {
                attackTexture = "__green_heavy_orc_attack_slam";
                idleTexture = "__green_heavy_orc_idle_no_weapon";
                dieTexture = "__green_heavy_orc_die_no_weapon";
                walkTexture = "__green_heavy_orc_walk_no_weapon";
            } else if (monsterId.equals("heavy3")) {
                attackTexture = "__grey_heavy_orc_attack_slam";
                idleTexture = "__grey_heavy_orc_idle_no_weapon";
                dieTexture = "__grey_heavy_orc_die_no_weapon";
                walkTexture = "__grey_heavy_orc_walk_no_weapon";
            } else if (monsterId.equals("heavy4")) {
                attackTexture = "__grey_heavy_orc_attack_smash";
                idleTexture = "__grey_heavy_orc_idle";
                dieTexture = "__grey_heavy_orc_die";
                walkTexture = "__grey_heavy_orc_walk";
            }

            // Frame counts are fixed: 20 idle, 12 walk, 10 attack and 5 die. findRegion takes the
            // region name plus the frame index.
            TextureRegion[] idleTextures = new TextureRegion[20];

            TextureAtlas idleAtlas = Assets.manager.get("image/monster/orcs/" + monsterId + "/idle.atlas", TextureAtlas.class);

            for (int i = 0; i < idleTextures.length; i++) {
                idleTextures[i] = idleAtlas.findRegion(idleTexture, i);

                // The actor's size is taken from the first idle frame.
                if (i == 0)
                    setBounds(monsterAX, monsterAY, idleTextures[i].getRegionWidth(), idleTextures[i].getRegionHeight());
            }


            idleAnim = new CustomAnimaion<>(duration, idleTextures);

            TextureRegion[] moveTextures = new TextureRegion[12];
            TextureAtlas moveAtlas = Assets.manager.get("image/monster/orcs/" + monsterId + "/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < moveTextures.length; i++) {
                moveTextures[i] = moveAtlas.findRegion(walkTexture, i);
            }

            walkAnim = new CustomAnimaion<>(moveDuration, moveTextures);

            TextureRegion[] attackTextures = new TextureRegion[10];
            TextureAtlas attackAtlas = Assets.manager.get("image/monster/orcs/" + monsterId + "/attack1.atlas", TextureAtlas.class);

            for (int i = 0; i < attackTextures.length; i++) {
                attackTextures[i] = attackAtlas.findRegion(attackTexture, i);
            }

            attackAnim = new CustomAnimaion<>(duration, attackTextures);

            TextureRegion[] dieTextures = new TextureRegion[5];
            TextureAtlas deadAtlas = Assets.manager.get("image/monster/orcs/" + monsterId + "/die.atlas", TextureAtlas.class);

            for (int i = 0; i < dieTextures.length; i++) {
                dieTextures[i] = deadAtlas.findRegion(dieTexture, i);
            }

            dieAnim = new CustomAnimaion<TextureRegion>(duration, dieTextures);

            //터치용 다각형 위치
            setPolygonMonster();
        }

        // heavy1 uses 12 stone frames starting at atlas index 6, at 0.05 s each, so its effect
        // runs for 0.6 s.
        if (monsterId.equals("heavy1")) {
            TextureRegion[] idleTextures = new TextureRegion[12];
            TextureAtlas idleAtlas = Assets.manager.get("image/effect/monster/monsterSkill03.atlas", TextureAtlas.class);
            for (int i = 0; i < idleTextures.length; i++) {
                idleTextures[i] = idleAtlas.findRegion("Stone_Bullets_Right-animation", i + 6);
            }
            attackEffect = new CustomAnimaion<>(0.05f, idleTextures);

            if (skillRect == null) {
                skillRect = new Rectangle();
            }
            skillRect.setSize(100, 120);
            cooldownTimeRandom = MathUtils.random(5, 6);
        } else if (monsterId.equals("heavy2") || monsterId.equals("heavy3")) {
            // This writes the shared duration field, which the idle, attack and die animations are
            // also built with on a later load. The aura uses 16 frames, indices 1 to 16.
            duration = 0.08f;
            TextureRegion[] idleTextures = new TextureRegion[16];
            TextureAtlas idleAtlas = Assets.manager.get("image/effect/monster/golemSkill_aura.atlas", TextureAtlas.class);
            for (int i = 0; i < idleTextures.length; i++) {
                idleTextures[i] = idleAtlas.findRegion("a", i + 1);
            }
            attackEffect = new CustomAnimaion<>(duration, idleTextures);
            cooldownTimeRandom = MathUtils.random(4, 5);
        } else if (monsterId.equals("heavy4")) {
            cooldownTimeRandom = MathUtils.random(3, 4);
        }

        // The HP bar is 70 wide, 25 px in from the actor's left edge and 30 below its top; the
        // cooldown bar sits 10 px above it.
        initHpProgressBar(70);

        hpProgressBar.setBounds(getX() + 25, getY() + getHeight() - 30, 70, 8);
        // The cooldown bar is built only once and kept across inits. Its range is 0 to 3 with step
        // 0.1, so it is full once cooldownTime reaches 3.
        if (cooldownBar == null) {
            Color knobcolor = new Color();
            GameUtils.setColcoSkillBar(knobcolor);
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            style.knobBefore = GameUtils.getColoredDrawable((int) getWidth() - 70, 8, knobcolor);
            style.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            cooldownBar = new ProgressBar(0f, 3f, 0.1f, false, style);
        }

        cooldownBar.setValue(0);

        cooldownBar.setBounds(getX() + 25, getY() + getHeight() - 20, 70, 8);
    }

    /**
     * The hit polygon, in local coordinates, is a 60 by 110 box with its corner at 150, 30 from
     * the actor origin; isPolygonMonster translates it by the actor position. The rectangle starts
     * as 60 by 120 at offset 150, 20, and getMonsterRect later moves it to offset 150, 30.
     */
    @Override
    public void setPolygonMonster() {
        polygonMonster = new Polygon(new float[]{
                150, 30,
                210, 30,
                210, 140,
                150, 140
        });
        rectActor = new Rectangle(getX() + 150, getY() + 20, 60, 120);
    }

    /**
     * This moves the shared rectActor to the current position before returning it. The bar, poison
     * and aura placements all read rectActor, so they are current only after it has run.
     */
    @Override
    public Rectangle getMonsterRect() {
        rectActor.setPosition(getX() + 150, getY() + 30);
        return rectActor;
    }

    /**
     * Refreshes the polygon and the rectangle to the current position, then tests convex overlap
     * with the given polygon.
     */
    @Override
    public boolean isPolygonMonster(Polygon polygon) {

        polygonMonster.setPosition(getX(), getY());

        getMonsterRect();

        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    /**
     * The bar goes 20 px left of the hit rectangle and 30 above its top. For example, a rect at
     * 300,100 with height 120 puts it at 280,250.
     */
    @Override
    public void showHpProgressBarPosition() {
        hpProgressBar.setPosition(rectActor.x - 20, rectActor.y + rectActor.height + 30);
    }

    /**
     * The poison frame is drawn 65 px left of the hit rectangle's centre and 25 below its bottom.
     * With rect x 300 and width 60, that is x 265.
     */
    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true), rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        //move 상태일때
        if (isMove()) {
            // playTime advances only while isMove() is true, and it is zeroed on every frame of a
            // charging cooldown.
            playTime += deltaTime;
            if (monsterId.equals("heavy1")) {
                if (playTime >= cooldownTimeRandom && !isCooldownSkill && getX() <= 217) {
                    isCooldownSkill = true;
                    cooldownTimeRandom = MathUtils.random(5, 6);
                    // Adds the bar to the stage on first use. Turning animation off makes the
                    // value snap to 0 instead of sliding down from the last value; animation is
                    // then restored for smooth filling.
                    if (cooldownBar.getStage() == null)
                        getStage().addActor(cooldownBar);
                    cooldownBar.setAnimateDuration(0);
                    cooldownBar.setValue(0);
                    cooldownBar.setAnimateDuration(0.1f);
                    cooldownBar.setVisible(true);
                    cooldownTime = 0;
                }
            } else {
                if (playTime >= cooldownTimeRandom && !isCooldownSkill) {
                    isCooldownSkill = true;
                    if (monsterId.equals("heavy4")) {
                        cooldownTimeRandom = MathUtils.random(5, 6);
                    } else
                        cooldownTimeRandom = MathUtils.random(4, 5);

                    if (cooldownBar.getStage() == null)
                        getStage().addActor(cooldownBar);
                    cooldownBar.setAnimateDuration(0);
                    cooldownBar.setValue(0);
                    cooldownBar.setAnimateDuration(0.1f);
                    cooldownBar.setVisible(true);
                    cooldownTime = 0;
                }
            }
            // While charging, playTime stays at zero, so no new cooldown can start. The bar
            // follows the hit rectangle, 20 px above its top.
            if (isCooldownSkill && !die) {
                playTime = 0;
                skillTiime = 0;
                cooldownTime += deltaTime;
                cooldownBar.setPosition(rectActor.x - 20, rectActor.y + rectActor.height + 20);
                cooldownBar.setValue(cooldownTime);
                // On a full bar, heavy2 and heavy3 start the aura without changing state. The
                // others restart the attack animation, but only from idle or walk, so an attack or
                // death in progress continues.
                if (cooldownTime >= cooldownBar.getMaxValue()) {
                    isCooldownSkill = false;
                    cooldownBar.setVisible(false);
                    isSkill = true;
                    if (monsterId.equals("heavy2") || monsterId.equals("heavy3")) {
                        auraTime = 0;
                        isArura = true;
                    } else {
                        if (stateActor == 'I' || stateActor == 'W') {
                            animationTime = 0;
                            stateActor = 'A';
                            isAttack = false;
                        }
                    }
                }
            }
        }
        //상태
        switch (stateActor) {
            case 'D':
                // The death sound plays once per spawn and only for monsterType 'B'.
                if (!isDieSound) {
                    isDieSound = true;
                    if (monsterType == 'B') {
                        SoundManager.getInstance().playSoundPoolPass("die1", 0.9f);
                    }
                }
                // The die animation does not loop. After its last frame, the cooldown bar is
                // hidden, base die handling runs, and the actor is marked complete and removed.
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                } else {
                    if (cooldownBar != null)
                        cooldownBar.setVisible(false);
                    super.die(batch, parentAlpha);

                    complete = true;
                    remove();
                }
                break;

            case 'I':

                // idleTime counts toward the automatic attack only while isMove() is true.
                if (isMove()) {
                    idleTime += deltaTime;
                }

                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());

                // Switching from idle to walking is checked before the automatic attack.
                if (isMoveType()) {
                    animationTime = 0;
                    stateActor = 'W';
                } else {
                    if (idleTime >= getAttackAutoCooldownTime()) {
                        animationTime = 0;
                        isAttack = false;
                        stateActor = 'A';
                    }
                }

                break;

            case 'W':
                // setMoveType runs before the walk frame so the frame draws at the updated
                // position; it may switch the state for the next frame.
                setMoveType(deltaTime);
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                break;

            case 'A':
                idleTime = 0;
                // Damage lands at attack frame 6 or later. isAttack limits it to once per
                // animation and is cleared when the animation ends. With a 0.1 s frame duration,
                // frame 6 is reached at 0.6 s.
                int temp = attackAnim.getKeyFrameIndex(animationTime);
                if (attackType == 'B') {

                    if (
                            temp >= 6
                                    && !isAttack) {

                        isAttack = true;
                        setAttack(batch, parentAlpha);
                    }
                } else {
                    if (
                            temp >= 6
                                    && !isAttack) {
                        isAttack = true;
                        // For heavy1's skill, the stone effect is flagged and the stun area placed
                        // before setAttack runs, so setAttack takes the one-and-a-half-power
                        // branch.
                        if (isSkill) {
                            if (monsterId.equals("heavy1")) {
                                isSkillEffect = true;
                                skillRect.setPosition(rectActor.x - 110, rectActor.y);
                            }
                        }
                        setAttack(batch, parentAlpha);
                    }
                }

                batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());

                // After an attack the orc walks with moveType 'M', which takes it back to moveX
                // and then to idle.
                if (attackAnim.isAnimationFinished(animationTime)) {
                    animationTime = 0;
                    stateActor = 'W';
                    moveType = 'M';
                    isAttack = false;
                }

                break;
        }

        // Status drawing is anchored 15 px left of the actor's centre and 60 px below it.
        monsterStateDraw(batch, parentAlpha, getX() + getWidth() / 2 - 15, getY() + getHeight() / 2 - 60);


        if (isSkillEffect) {
            if (!GameUtils.isPause)
                skillTiime += deltaTime;
            if (monsterId.equals("heavy1")) {
                // The frame index is read before the finish check. The stun fires once frame 5 is
                // reached, at about 0.25 s, and isSkill limits it to one pass. Heroes of type 'T'
                // or 'B' are skipped; each other hero gets its rectangle refreshed and receives
                // monsterSternSkill(3) if that rectangle overlaps skillRect.
                int temp = attackEffect.getKeyFrameIndex(skillTiime);
                if (!attackEffect.isAnimationFinished(skillTiime)) {
                    batch.draw(attackEffect.getKeyFrame(skillTiime), skillRect.x - 95, skillRect.y - 65, 320, 220);
                } else {
                    isSkillEffect = false;
                    skillTiime = 0;
                }

                if (temp >= 5) {
                    if (isSkill) {
                        isSkill = false;
                        for (int i = 0; i < heroArray.size; i++) {
                            HeroActor actor = heroArray.get(i);
                            if (actor.heroType != 'T' && actor.heroType != 'B') {
                                actor.setRectActor();
                                if (skillRect.overlaps(actor.rectActor)) {
                                    actor.monsterSternSkill(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The aura loops around the hit rectangle, drawn 70 px left and 90 below it at 200 by 260.
        // After 5 s of unpaused time it stops, and playTime resets so the next delay counts from
        // zero.
        if (isArura) {
            if (!GameUtils.isPause)
                auraTime += deltaTime;
            getMonsterRect();
            batch.draw(attackEffect.getKeyFrame(auraTime, true), rectActor.x - 70, rectActor.y - 90, 200, 260);

            if (auraTime >= 5) {
                playTime = 0;
                isArura = false;
            }
        }

    }

    /**
     * Called from the walk state on each frame. With no hop active it plans one; otherwise it
     * takes one step toward touch.
     */
    public void setMoveType(float delta) {

        if (!isMove())
            return;

        // The step length is getMoveSpeed(speed). Comparing squared distance to the squared step
        // avoids a square root and snaps onto the target when the step would overshoot. For
        // example, 3 px from the target with a 4 px step, the orc lands exactly on it.
        if (isTargetMove) {
            position.set(getX(), getY());
            dir.set(touch).sub(position).nor();
            velocity.set(dir).scl(getMoveSpeed(speed));
            movement.set(velocity);

            if (position.dst2(touch) > movement.len2()) {
                position.add(movement);
            } else {
                position.set(touch);
                isTargetMove = false;
                // A return hop ends in idle at moveX.
                if (moveType == 'M') {
                    moveType = 'W';
                    animationTime = 0;
                    stateActor = 'I';
                    return;
                }
            }
            setPosition(position.x, position.y);
            // && binds tighter than ||. The hop ends when y reaches minY or maxY, or when a
            // forward walk reaches moveX; only the last case starts an attack.
            if (position.y >= maxY || position.y <= minY || position.x <= moveX && moveType == 'W') {
                isTargetMove = false;
                if (moveType == 'W' && position.x <= moveX) {
                    animationTime = 0;
                    stateActor = 'A';
                }

            }
        } else {
            // Hops are planned only when x is at most 300 px past the screen width. Forward hops
            // go 200 to 300 px left (from x 800, to between 500 and 600), return hops go straight
            // to moveX, and y falls in the upper or lower band with equal chance.
            if (getX() <= Assets.WIDTH + 300) {
                if (moveType == 'M') {
                    targetPosX = moveX;
                } else {
                    targetPosX = MathUtils.random(getX() - 300, getX() - 200);
                }
                if (MathUtils.randomBoolean()) {
                    targetPosY = MathUtils.random(centerY, maxY);
                } else {
                    targetPosY = MathUtils.random(minY, centerY);
                }
                touch.set(targetPosX, targetPosY);
                isTargetMove = true;
            }
        }
    }

    /**
     * Applies one attack hit, choosing the damage from the skill flags and the variant.
     */
    public void setAttack(Batch batch, float parentAlpha) {
        int temp;

        if (isSkillEffect) {
            SoundManager.getInstance().playSoundPoolPass("launch2");
            // The skill hit deals power plus half, so 200 gives 300, at the fixed x 157 and 60 px
            // below the actor's vertical centre.
            temp = (int) (power + power * 50L / 100);
            GameUtils.hitEffect(157, getY() + getHeight() / 2 - 60, temp);
        } else {
            SoundManager.getInstance().playSoundPoolPass("launch2");
            if (monsterId.equals("heavy4")) {
                // The CommonMonsterSkill pool is registered once, tracked by the skillPoolInfo
                // key. Pool(3, 100) starts with capacity 3 and keeps at most 100 free objects.
                if (GameUtils.skillPoolInfo.get("CommonMonsterSkill") == null) {
                    Pools.set(CommonMonsterSkill.class, new Pool<CommonMonsterSkill>(3, 100) {
                        @Override
                        protected CommonMonsterSkill newObject() {
                            GameUtils.Log("CommonMonsterSkill newObject()!!");
                            return new CommonMonsterSkill();
                        }
                    });
                    GameUtils.skillPoolInfo.put("CommonMonsterSkill", "CommonMonsterSkill");
                }
                CommonMonsterSkill common = Pools.obtain(CommonMonsterSkill.class);
                // The skill shot triples power, so 200 gives 600, and clears isSkill; otherwise a
                // normal shot is aimed at targetHeroActor.
                if (isSkill) {
                    isSkill = false;
                    common.init(this, (int) (power + power * 200L / 100), true);
                } else {
                    common.init(this, targetHeroActor, heroArray, playMode);
                }
                // The obtained object joins the monster effect group and poolArray.
                GameUtils.monsterEffect.addActor(common);
                GameUtils.poolArray.add(common);
            } else {
                // Every variant except heavy4 deals plain power here when no skill effect is
                // active.
                temp = (int) power;
                GameUtils.hitEffect(157, getY() + getHeight() / 2 - 60, temp);
            }
        }
    }
}
