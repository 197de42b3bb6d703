package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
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
import com.zalnerex.dh.game.defence.effect.monster.GolemSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * Boss golem driven by stateActor: 'W' walk, 'I' idle, 'A' attack, 'D' dying, and any other value
 * holds attack frame 4. With playMode 'E', frames mirror by isWay and monsterAction runs each
 * frame. Otherwise setMoveType walks it to the attack line at x 187. Plain draws are skipped while
 * GameUtils.isIdle is set.
 */
public class GolemMonster extends MonsterActor {

    // === Animations ===
    private CustomAnimaion<TextureRegion> attack2Anim;

    private CustomAnimaion<TextureRegion> skillAnim;

    /**
     * Aura loop drawn at 260x260 while isArura holds.
     */
    private CustomAnimaion<TextureRegion> auraAnim;

    // === Movement & position ===
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();

    private Vector2 touch = new Vector2();
    private String monsterId = "";
    /**
     * Current walk target, copied into touch when a new leg starts.
     */
    private float targetPosX = 0f;
    private float targetPosY = 0f;
    private boolean isTargetMove = false;

    // === Attack logic ===
    private char moveType = 'W';
    /**
     * Seconds playTime must reach before the charge bar starts. It is re-rolled at the start of
     * every charge.
     */
    private float cooldownTimeRandom = 0f;

    private char attackSkillType = '1'; // '1' or '2'
    /**
     * True while the skill sprite plays. It is set at key frame 4 of attack '2' and cleared when
     * skillAnim finishes.
     */
    private boolean isSkill = false;

    /**
     * Time into skillAnim. It is reset after each plain hit, so the next big hit starts the sprite
     * from frame 0.
     */
    private float skillTime = 0f;

    public GolemMonster() {
        super();
        // Each construction registers the GolemSkill pool again, so this runs on every new
        // GolemMonster rather than once per class.
        Pools.set(GolemSkill.class, new Pool<GolemSkill>(1, 3) {
            @Override
            protected GolemSkill newObject() {
                GameUtils.Log("GolemSkill newObject()!!");
                return new GolemSkill();
            }
        });
    }

    @Override
    public Rectangle getMonsterRect() {
        // The 40/20 offset matches the bottom-left corner of the polygon built in
        // setPolygonMonster, so the rect and the hit shape start at the same point.
        rectActor.setPosition(getX() + 40, getY() + 20);
        return rectActor;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The charge and aura cycle only advances while isMove() holds.
        if (isMove()) {
            // Trigger the aura after delay
            playTime += deltaTime;
            // Charge cycle: playTime counts up to cooldownTimeRandom, then the charge bar starts.
            // The bar is skipped while a charge or the aura is already running.
            if (playTime >= cooldownTimeRandom) {
                if (!isCooldownSkill && !isArura) {
                    isCooldownSkill = true;
                    // The next wait is re-rolled here, between 6 and 7.5 seconds, so the aura
                    // never fires on a fixed rhythm.
                    cooldownTimeRandom = MathUtils.random(6, 7.5f);
                    // The bar is added to the effect stage once. If effectStage is still null, the
                    // bar stays off any stage and is not drawn.
                    if (cooldownBar.getStage() == null) {
                        if (GameUtils.effectStage != null) {
                            GameUtils.effectStage.addActor(cooldownBar);
                        }
                    }
                    // The animate duration is dropped to 0 so the bar snaps back to empty instead
                    // of sliding down from its last value. It is then restored for smooth filling.
                    cooldownBar.setAnimateDuration(0);
                    cooldownBar.setValue(0);
                    cooldownBar.setAnimateDuration(0.1f);
                    cooldownBar.setVisible(true);
                    cooldownTime = 0;
                    auraTime = 0f;
                }
            }

            if (isCooldownSkill && !die) {
                // Holding playTime at 0 while charging keeps the cycle from starting again before
                // this charge ends.
                playTime = 0;
                cooldownTime += deltaTime;
                cooldownBar.setPosition(getX() + 25, getY() + getHeight() - 60);
                cooldownBar.setValue(cooldownTime);
                // The bar's maximum is 4 (see the ProgressBar built in init), so a charge takes 4
                // seconds of delta before the aura turns on.
                if (cooldownTime >= cooldownBar.getMaxValue()) {
                    isArura = true;
                    isCooldownSkill = false;
                    cooldownBar.setVisible(false);
                }
            }
        }

        // === Movement and AI ===
        if (playMode == 'E') {
            // In 'E' mode, monsterAction picks states, and setMoveType is not called from the 'W'
            // case.
            monsterAction();
        }

        switch (stateActor) {
        case 'W': {
            if (playMode != 'E') {
                setMoveType(playTime);
            }

            if (playMode == 'E') {
                // Horizontal flip: with a negative width drawn from the right edge, the frame
                // mirrors in place without moving the actor.
                batch.draw(walkAnim.getKeyFrame(animationTime, true), isWay ? getX() + getWidth() : getX(), getY(),
                        isWay ? (-getWidth()) : getWidth(), getHeight());
            } else if (!GameUtils.isIdle) {
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
            }
            break;
        }

        case 'I': {
            if (isMove()) {
                idleTime += deltaTime;
            }

            if (playMode == 'E') {
                batch.draw(idleAnim.getKeyFrame(animationTime, true), isWay ? getX() + getWidth() : getX(), getY(),
                        isWay ? (-getWidth()) : getWidth(), getHeight());
            } else if (!GameUtils.isIdle) {
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
            }

            // Outside 'E' mode, isMoveType() returning true sends the golem back to walking before
            // any attack can start.
            if (isMoveType() && playMode != 'E') {
                animationTime = 0f;
                stateActor = 'W';
            } else {
                // The pause between attacks is getAttackAutoCooldownTime() seconds of idleTime,
                // which only grows while isMove() holds.
                if (idleTime >= getAttackAutoCooldownTime()) {
                    animationTime = 0f;
                    isAttack = false;
                    isReadyAttack = true;
                    // In 'E' mode only the attack flags are set here, and stateActor is left for
                    // monsterAction.
                    if (playMode != 'E') {
                        stateActor = 'A';
                    }
                }
            }
            break;
        }
        case 'A': {
            // idleTime is cleared on every attack frame, so the next pause counts from the end of
            // the swing.
            idleTime = 0f;
            // The two attacks alternate. Type '1' is the plain hit, and type '2' is the big hit
            // that also starts the skill effect.
            if (attackSkillType == '1') {
                if (playMode == 'E') {
                    batch.draw(attackAnim.getKeyFrame(animationTime), isWay ? getX() + getWidth() : getX(), getY(),
                            isWay ? (-getWidth()) : getWidth(), getHeight());
                } else if (!GameUtils.isIdle) {
                    batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                }

                // Damage lands only when the swing animation ends, not when it starts.
                if (attackAnim.isAnimationFinished(animationTime)) {
                    setAttack(batch, parentAlpha);
                    attackSkillType = '2';
                    animationTime = 0f;
                    skillTime = 0f;
                    if (playMode == 'E') {
                        stateActor = 'I';
                    } else {
                        if (isMoveType()) {
                            stateActor = 'W';
                        } else {
                            stateActor = 'I';
                        }
                    }
                }
            } else {
                // The skill effect starts at key frame 4 of the second attack, once per swing,
                // because isSkill stays true until the skill animation finishes.
                if (attack2Anim.getKeyFrameIndex(animationTime) >= 4 && !isSkill) {
                    isSkill = true;
                }

                if (playMode == 'E') {
                    batch.draw(attack2Anim.getKeyFrame(animationTime), isWay ? getX() + getWidth() : getX(), getY(),
                            isWay ? (-getWidth()) : getWidth(), getHeight());
                } else if (!GameUtils.isIdle) {
                    batch.draw(attack2Anim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                }

                if (attack2Anim.isAnimationFinished(animationTime)) {
                    setAttack(batch, parentAlpha);
                    attackSkillType = '1';
                    animationTime = 0f;
                    if (playMode == 'E') {
                        stateActor = 'I';
                    } else {
                        // moveType 'M' makes setMoveType walk straight to x = 187 and then rest in
                        // idle, instead of picking a random point.
                        stateActor = 'W';
                        moveType = 'M';
                    }
                }
            }
            break;
        }
        case 'D': {
            if (!isDieSound) {
                // isDieSound acts as a one-shot latch, so the death sound plays once, not every
                // frame of the die animation.
                isDieSound = true;
                SoundManager.getInstance().playSoundPoolPass("die2", 0.9f);
            }
            // The charge bar lives on the effect stage rather than inside this actor, so it must
            // be hidden explicitly on death.
            if (cooldownBar.isVisible()) {
                cooldownBar.setVisible(false);
            }

            if (!dieAnim.isAnimationFinished(animationTime)) {
                if (playMode == 'E') {
                    batch.draw(dieAnim.getKeyFrame(animationTime), isWay ? getX() + getWidth() : getX(), getY(),
                            isWay ? (-getWidth()) : getWidth(), getHeight());
                } else if (!GameUtils.isIdle) {
                    batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                }

            } else {
                // Removal comes after the die animation has fully played, so the last frame is
                // shown before the actor leaves the stage.
                super.die(batch, parentAlpha);
                complete = true;
                remove();
            }
            break;
        }
        default: {
            // any other state: play the first attack frames, then hold on frame 4
            if (attackAnim.getKeyFrameIndex(animationTime) <= 4) {
                if (!GameUtils.isIdle) {
                    batch.draw(attackAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                }
            } else if (!GameUtils.isIdle) {
                batch.draw(attackAnim.getKeyFrames()[4], getX(), getY(), getWidth(), getHeight());
            }
            break;
        }
        }

        // draw skill areas
        if (isArura) { // First draw
            // Only the pause flag stops the aura clock, so its 10 seconds count unpaused time even
            // when isMove() is false.
            if (!GameUtils.isPause) {
                auraTime += deltaTime;
            }
            // The aura sits 30 px left of x when facing left and 10 px left when facing right, 65
            // px below y.
            if (!isWay) {
                batch.draw(auraAnim.getKeyFrame(auraTime, true), getX() - 30, getY() - 65, 260,
                        260);
            } else {
                batch.draw(auraAnim.getKeyFrame(auraTime, true), getX() - 10, getY() - 65, 260,
                        260);
            }

            // The aura lasts until auraTime reaches 10. Resetting playTime then restarts the
            // count toward cooldownTimeRandom.
            if (auraTime >= 10f) {
                playTime = 0f;
                isArura = false;
            }
        }

        // draw skill areas
        if (isSkill) {
            skillTime += deltaTime;
            if (!isWay) {
                // The skill sprite sits in front of the golem on whichever side it faces: 105 px
                // left of x, or 80 px inside the right edge.
                batch.draw(skillAnim.getKeyFrame(skillTime), getX() - 105, getY() + 5);
            } else {
                batch.draw(skillAnim.getKeyFrame(skillTime), getX() + getWidth() - 80, getY() + 5);
            }

            // stop once the skill animation has played
            if (skillAnim.isAnimationFinished(skillTime)) {
                isSkill = false;
            }
        }

        // State icons are centred on the hit rect, shifted 31 px left and 37 px down.
        monsterStateDraw(batch, parentAlpha, rectActor.x + rectActor.width / 2f - 31f,
                rectActor.y + rectActor.height / 2f - 37f);
    }

    @Override
    public boolean isPolygonMonster(Polygon polygon) {
        // The polygon vertices are local to (0,0), so the shape must be moved to the actor's
        // current origin before every overlap test.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();

        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    @Override
    public void setPolygonMonster() {
        // Define local polygon ONCE, relative to (0,0)
        polygonMonster = new Polygon(new float[]{
                40, 20, // bottom-left
                getWidth() - 60, 20, // bottom-right
                getWidth() - 60, getHeight() - 80, // top-right
                40, getHeight() - 80 // top-left
        });

        // The rect uses the same insets as the polygon. For a 260x260 frame it is 160x160 at
        // (x+40, y+20).
        rectActor = new Rectangle(getX() + 40, getY() + 20, getWidth() - 100, getHeight() - 100);
    }

    @Override
    public void showHpProgressBarPosition() {
        // The hp bar sits 25 px in from the left and 50 px below the top, the same place init
        // gives it.
        hpProgressBar.setPosition(getX() + 25, getY() + getHeight() - 50);
    }

    @Override
    public void showSternAnim(Batch batch, float parentAlpha) {
        if (!GameUtils.isIdle) {
            // The stun sprite is centred on the rect, 55 px left of its middle and 15 px below its
            // top.
            batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x + rectActor.width / 2f - 55f,
                    rectActor.y + rectActor.height - 15f);
        }
    }

    /**
     * Pooled actors are set up again here, so every per-fight flag is reset. The atlas animations
     * are loaded only on the first call, while idleAnim is still null.
     */
    public void init(float x, float y, JsonValue root, long hp, int power, int gold, int wave, char type,
                     TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
        // The JSON node name doubles as the atlas folder and file name under image/monster/boss.
        monsterId = root.name;
        setPosition(x, y);
        initMonsterInfo(monsterId, heroArray);
        initMonsterInfo(root, hp, power, gold, type);
        this.touchObject = touchObject;
        this.monsterArray = monsterArray;
        this.wave = wave;

        stateActor = 'W';
        attackSkillType = '1';
        moveType = 'W';
        isTargetMove = false;
        isSkill = false;
        skillTime = 0f;
        playTime = 0f;

        // All three golem variants currently get the same 70 percent damage reduction.
        if (getName().equals("golem1")) {
            aruraData = 70;
        } else if (getName().equals("golem2")) {
            aruraData = 70;
        } else if (getName().equals("golem3")) {
            aruraData = 70;
        }

        // Atlases and animations load only on the first init. A reused instance keeps them and
        // just moves its shapes to the new position.
        if (idleAnim == null) {
            // Load Idle
            TextureAtlas atlas = Assets.manager.get("image/monster/boss/" + monsterId + "/" + monsterId + ".atlas",
                    TextureAtlas.class);

            // The atlas holds Idle frames 0 to 11. A missing index gives a null region.
            TextureRegion[] regions = new TextureRegion[12];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    // The size of the first idle frame sets the actor bounds. setPolygonMonster
                    // and the hp bar read getWidth()/getHeight(), so this must run before them.
                    setBounds(x, y, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                }
            }
            idleAnim = new CustomAnimaion<>(duration, regions);

            // Load Walking
            regions = new TextureRegion[12];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Walk", i);
            }
            walkAnim = new CustomAnimaion<>(moveDuration, regions);

            // Load Attack
            regions = new TextureRegion[8];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Attack-1", i);
            }
            // Frame times are shortened by 0.03 and 0.02 so the attacks play faster than idle and
            // walk. duration must therefore stay above 0.03.
            attackAnim = new CustomAnimaion<>(duration - 0.03f, regions);

            regions = new TextureRegion[8];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Attack-2", i);
            }
            attack2Anim = new CustomAnimaion<>(duration - 0.02f, regions);

            // Load Die
            regions = new TextureRegion[12];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Die", i);
            }
            dieAnim = new CustomAnimaion<>(duration, regions);

            // skill aura
            regions = new TextureRegion[16];
            TextureAtlas auraAtlas = Assets.manager.get("image/effect/monster/golemSkill_aura.atlas",
                    TextureAtlas.class);
            for (int i = 0; i < regions.length; i++) {
                // Aura regions are numbered from 1, so index i + 1 is looked up.
                regions[i] = auraAtlas.findRegion("a", i + 1);
            }
            auraAnim = new CustomAnimaion<>(0.08f, regions);

            // skill boss
            regions = new TextureRegion[11];
            Texture skillSheet = Assets.manager.get("image/effect/monster/golemSkill1.png", Texture.class);
            // The skill sheet is one row of 11 equal-width frames. A sheet width that is not a
            // multiple of 11 loses the remainder.
            TextureRegion[][] skillTmp = TextureRegion.split(skillSheet, skillSheet.getWidth() / 11,
                    skillSheet.getHeight());
            for (int i = 0; i < regions.length; i++) {
                regions[i] = skillTmp[0][i];
            }
            skillAnim = new CustomAnimaion<>(0.05f, regions);

            setPolygonMonster();
        } else {
            // On reuse the rect is placed at the raw x,y, and getMonsterRect adds the +40/+20
            // inset again each time it is called.
            polygonMonster.setPosition(x, y);
            rectActor.setPosition(x, y);
        }

        // For a 260-wide frame the bar is 190 px wide and 8 px tall.
        initHpProgressBar(getWidth() - 70);
        hpProgressBar.setBounds(getX() + 25, getY() + getHeight() - 50, getWidth() - 70, 8);

        // 'E' mode can attack at once, and its first aura comes sooner than in the lane mode.
        if (playMode == 'E') {
            isReadyAttack = true;
            // The attack cooldown drops by a third, for example 3.0 to 2.0.
            this.attackAutoCooldownTime -= this.attackAutoCooldownTime / 3f;
            this.orgAttackAutoCooldownTime = this.attackAutoCooldownTime;
            // With integer arguments the first wait is exactly 4 or 5 seconds. The float form
            // below gives any value from 6 to 7.5.
            cooldownTimeRandom = MathUtils.random(4, 5);
        } else {
            cooldownTimeRandom = MathUtils.random(6, 7.5f);
        }

        // charge bar shown before the aura
        if (cooldownBar == null) {
            Color color = new Color();
            GameUtils.setColcoSkillBar(color);
            ProgressBar.ProgressBarStyle skillBarStyle = new ProgressBar.ProgressBarStyle();
            skillBarStyle.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            // The filled part is as wide as the bar bounds set below, getWidth() - 70.
            skillBarStyle.knobBefore = GameUtils.getColoredDrawable((int) getWidth() - 70, 8, color);
            skillBarStyle.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            // The bar runs from 0 to 4 in steps of 0.1, and its maximum sets the 4-second charge.
            cooldownBar = new ProgressBar(0, 4, 0.1f, false, skillBarStyle);
        }
        cooldownBar.setValue(0);
        cooldownBar.setBounds(getX() + 25, getY() + getHeight() - 60, getWidth() - 70, 8);
    }

    public void setAttack(Batch batch, float parentAlpha) {
        // A fractional power is truncated, for example 49.9 becomes 49.
        int monsterPower = (int) power;
        if (attackSkillType == '2') { // Big attack
            // The big hit is 160 percent of power, with integer rounding down. For example, power
            // 50 gives 50 + 30 = 80, and power 33 gives 33 + 19 = 52.
            int boost = monsterPower + (monsterPower * 60) / 100;
            ShakeScreen.getInstance().init(8, 290, false);
            SoundManager.getInstance().playSoundPoolPass("hit37");
            if (playMode == 'E') {
                // With no living target the hit is dropped.
                if (targetHeroActor != null && !targetHeroActor.die) {
                    targetHeroActor.heroHit(boost);
                }
            } else {
                // Outside 'E' mode the big hit goes to the castle rather than to a hero.
                GameUtils.castleHit(boost);
            }
        } else {
            SoundManager.getInstance().playSoundPoolPass("launch2");
            if (playMode == 'E') {
                if (targetHeroActor != null && !targetHeroActor.die) {
                    targetHeroActor.heroHit(monsterPower);
                }
            } else {
                // The plain hit effect is placed at the fixed x 157, at the golem's height.
                GameUtils.hitEffect(157f, getY() + getHeight() / 2 - 90, monsterPower);
            }
        }
    }

    /**
     * Walks toward a randomly chosen target position ahead on the map.
     */
    public void setMoveType(float deltaTime) {
        if (!isMove()) {
            return;
        }

        if (isTargetMove) {
            // Update position using vector math
            position.set(getX(), getY());
            // If the golem already stands on touch, nor leaves a zero vector, the step length is
            // 0, and the snap branch ends the leg.
            dir.set(touch).sub(position).nor(); // get direction
            // The step per call is getMoveSpeed(speed), independent of the argument passed in.
            velocity.set(dir).scl(getMoveSpeed(speed)); // scale to speed

            // Local step vector for this frame
            movement.set(velocity);

            // When the remaining distance is within one step, the golem snaps onto the target
            // instead of overshooting and jittering around it.
            if (position.dst(touch) > movement.len()) {
                position.add(movement);
            } else {
                position.set(touch);
                isTargetMove = false;
                // after the second attack, rest in idle once the target is reached
                if (moveType == 'M') {
                    moveType = 'W';
                    animationTime = 0f;
                    stateActor = 'I';
                    return;
                }
            }

            setPosition(position.x, position.y);

            // stop walking when leaving the lane bounds or reaching the attack line
            if (position.y >= maxY || position.y <= minY || (position.x <= 187 && moveType == 'W')) {
                isTargetMove = false;
                if (moveType == 'W' && position.x <= 187) {
                    animationTime = 0f;
                    stateActor = 'A';
                }
            }

        } else {
            // A new target is picked only once the golem is within Assets.WIDTH + 50, so off-screen
            // golems wait instead of wandering.
            if (getX() <= (Assets.WIDTH + 50)) {
                if (moveType == 'M') { // move up to the attack line
                    targetPosX = 187;
                } else {
                    // Each normal leg moves 200 to 300 px to the left.
                    targetPosX = MathUtils.random(getX() - 300, getX() - 200);
                }
                // Either half of the lane is chosen with equal chance, so the vertical position
                // spreads across the whole band.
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
}
