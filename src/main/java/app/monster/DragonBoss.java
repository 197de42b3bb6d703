/*
 * Drives a dragon boss that cycles through a fixed queue of attack patterns and wears a refillable
 * shield between them. setupBoss loads the animations, bounds, health bar and pattern queue. After
 * that, draw runs every frame: it renders the current state and, while unpaused and alive, calls
 * updateAttack, which moves the boss toward target3 and advances each pattern's moveStep. The
 * queued pattern is replaced only through pickNextPattern; wrapping past the end of the queue
 * calls onRoundEnd, which raises power and, on shield rounds, refills the shield through
 * updateMaxHp. applyDamage sends hits into the shield while it is up and to the base enemy
 * otherwise.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.DragonSkillEffect;
import app.monster2.BossStage;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import J0.H_2;
import J0.I_2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;

/**
 * The state field switches between 'I' (idle, also used while travelling and breathing), 'A'
 * (attack animation) and 'D' (death); any other value draws the idle animation.
 */
public class DragonBoss extends Enemy2 {
    /**
     * Breath animation for pattern B, timed by skillTime rather than stateTime.
     */
    private game.audio.Animation<TextureRegion> skillAnim;
    /**
     * Shield intro, played once in reverse; after it ends, draw shows a still frame chosen by
     * getHpStage.
     */
    private game.audio.Animation<TextureRegion> shieldAnim;
    private float skillTime = 0f;

    /**
     * Vectors created once and reused by updateAttack every frame; target3 holds the point the
     * boss is currently travelling to.
     */
    private G0.p_2 position = new G0.p_2();
    private G0.p_2 velocity = new G0.p_2();
    private G0.p_2 step = new G0.p_2();
    private G0.p_2 direction = new G0.p_2();
    private G0.p_2 target3 = new G0.p_2();
    /**
     * Pattern letters played in order; setupBoss rebuilds the queue and pickNextPattern passes it
     * through patternQueue.I() at each wrap.
     */
    private J0.c_2<Character> patternQueue = new J0.c_2<>();
    private TextureRegion hpBarBackground = null;

    /**
     * Sum of damage forwarded to the base enemy; hits absorbed by the shield are not counted.
     */
    private long damageDealt = 0;
    private boolean hardMode = false;
    public Label hpLabel;

    /**
     * Home point, taken from the drop position in setupBoss; patterns C, A, B and D return here,
     * and M returns only to its x.
     */
    private float startX, startY;
    /**
     * Ten still shield frames indexed by getHpStage, from 0 for a full shield to 9 for the lowest
     * band.
     */
    private TextureRegion[] shieldFrames = null;
    private boolean shielding = false;
    private float shieldAngle = 0f;
    private float shieldTime = 0f;

    //    보호막 체력
    private long maxHp = 0;
    /**
     * Set to maxHp by updateMaxHp and lowered by applyDamage while shielding.
     */
    private long hp = 0;
    private int defenseRate = 0; //보호막 체력 감소 퍼센트
    /**
     * True when setupBoss got phase 2 or more; it selects the multi-phase shield and queue rules.
     */
    private boolean multiPhase = false;

    private BossStage stage;
    private float targetX = 0;
    private float targetY = 0;

    /**
     * queuedPattern is what the idle logic will start next; currentPattern is the one whose
     * movement and hits are running. For C and S the queue advances as soon as they start, while
     * A, B, M and D stay queued until their final moveStep is seen.
     */
    char queuedPattern = 'C';
    char currentPattern = 'C';

    /**
     * moving selects the travel branch of updateAttack; moveStep is the sub-step inside the
     * current pattern and must be 0 before a new pattern starts.
     */
    boolean moving = false;
    int moveStep = 0;

    /**
     * patternIndex points into patternQueue; round counts how many times the queue has wrapped and
     * drives the shield, speed and power rules.
     */
    int patternIndex = 0;
    private int round = 0;

    public DragonBoss(BossStage stage) {
        this.stage = stage;
    }

    /**
     * Splits the shield into nine bands of maxHp / 9 and returns the first i for which hp is still
     * at least maxHp - i * step. With maxHp 900 the step is 100, so hp 900 gives 0 and hp 750
     * gives 2 (850 fails, 700 passes). Any hp below maxHp - 8 * step, including negative hp, falls
     * through to 9, the last index of shieldFrames.
     */
    public int getHpStage() {
        long step = maxHp / 9;
        for (int i = 0; i < 9; i++) {
            if (hp >= maxHp - i * step) {
                return i;
            }
        }
        return 9;
    }

    @Override
    public G0.o_2 getHitbox() {
        // Keeps the hitbox at a fixed offset of (100, 130) from the actor, matching the polygon
        // from initBounds; overlapsShape and drawWeaponEffect rely on this call having moved it.
        hitbox.setPosition(getX() + 100, getY() + 130);
        return hitbox;
    }

    @Override
    public void applyDamage(String string, long damage, boolean isSkill, boolean isPoisonDamage, Color damageColor, char skillLvl, boolean isStatusEffect){
        // While shielding, damage only lowers shield hp. The first hit that finds hp already at
        // zero or below is spent turning the shield off and never reaches the base enemy. Example:
        // hp 50 and a hit of 80 leave hp at -30 with the shield still up, and the next hit
        // switches it off.
        if (shielding) {
            if (hp > 0) {
                hp -= damage;
            } else {
                shielding = false;
            }
        } else {
            damageDealt += damage;
            super.applyDamage(string, damage, isSkill, isPoisonDamage, damageColor, skillLvl, hardMode);
        }
    }

    @Override
    public boolean isPastLine(){
        // Returns false unconditionally, so the boss never reports crossing the line whatever its
        // position.
        return false;
    }

    @Override
    public void draw(Batch batch, float delta){
        super.draw(batch, delta);

        J0.c_2 labels = UiHelper.sceneActors;
        switch (state) {
            case 'A':
                // attackTimer is held at zero through the whole attack animation, so the idle
                // countdown starts only after it ends.
                attackTimer = 0;
                batch.draw(attackAnim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
                // The hit fires once per animation, at key frame 10; clearing canHit makes the
                // later frames of the same attack skip it. With 0.09 s frames this is about 0.9 s
                // in.
                if (attackAnim.getKeyFrameIndex(stateTime) >= 10 && canHit) {
                    canHit = false;
                    SoundManager.getInstance().playSound("dragon2");
                    if(currentPattern == 'A'){
                        ScreenShake.getInstance().startShake(10f, 320f, false);
                        // Pattern A passes power plus 10 percent, cast to int: power 1000 gives
                        // 1100.
                        UiHelper.playSound((int)(power + (power * 10) / 100));
                    }else if(currentPattern == 'S'){
                        stage.showCoinEffects();
                    }
                }
                // After the attack, pattern A heads back home with moving set, so the A branch of
                // updateAttack stops it there with moveStep 1; pattern S only restarts the idle
                // timer.
                if (attackAnim.isAnimationFinished(stateTime)) {
                    if(currentPattern == 'A'){
                        targetX = startX;
                        targetY = startY;
                        target3.r(targetX, targetY);
                        moving = true;
                    } else if(currentPattern == 'S'){
                        attackTimer = 0;
                    }

                    stateTime = 0;
                    state = 'I';
                }
                break;
            case 'I':
                // Timers only run while UiHelper.isPause is false. When it is true, the boss
                // stays in this state.
                if (!UiHelper.isPause) {
                    attackTimer += frameDelta;
                }
                batch.draw(idleAnim.getKeyFrame(stateTime, true), getX(), getY(), getWidth(), getHeight());

                // The breath runs only after pattern B has reached its second point (moveStep 2);
                // updateAttack does nothing at that step, so this block decides when it ends.
                if (currentPattern == 'B') {
                    if (moveStep == 2) {
                        if (!UiHelper.isPause) {
                            skillTime += frameDelta;
                        }
                        boolean f = skillAnim.isAnimationFinished(skillTime);
                        int index = skillAnim.getKeyFrameIndex(skillTime);
                        // Same single-hit gate as the attack state, at breath frame 10 (about 0.8
                        // s with 0.08 s frames), using power plus 30 percent: 1000 gives 1300.
                        if (index >= 10 && canHit) {
                            canHit = false;

                            ScreenShake.getInstance().startShake(10f, 300f, false);
                            long print = power + (30 * power) / 100;
                            int number = (int)print;

                            UiHelper.playSound(number);
                            UiHelper.log("브레스 power=" + number);
                        }
                        // The breath frame is drawn 400 by 177 at an offset from the boss, rotated
                        // 35 degrees about its lower-left corner; when it finishes, moveStep 3
                        // lets updateAttack send the boss home.
                        if (!f) {
                            float drawX = getX() - 120;
                            float drawY = getY() - 115;
                            batch.draw(skillAnim.getKeyFrame(skillTime),
                                drawX, drawY,
                                0, 0, 400, 177,
                                1.0F, 1.0F, 35f
                            );
                        } else {
                            ScreenShake.getInstance().startShake(10f, 300f, false);
                            moveStep = 3;
                        }
                    }
                }
                break;
            case 'D':
                // frozen doubles as a once-only flag, so the death sound plays on the first death
                // frame only.
                if (!frozen) {
                    frozen = true;
                    SoundManager.getInstance().playSoundQueued("die3", 0.9f);
                }

                if (!deathAnim.isAnimationFinished(stateTime)) {
                    batch.draw(deathAnim.getKeyFrame(stateTime, true),
                        getX() + 50,
                        getY() + 30,
                        400f, 409f);
                } else {
                    // When the death animation ends, treasure is collected, complete is set and
                    // the actor is removed from its parent.
                    super.collectTreasure(batch, delta);

                    complete = true;
                    remove();
                }
                break;
            default:
                batch.draw(idleAnim.getKeyFrame(stateTime, true), getX(), getY(), getWidth(), getHeight());
                break;
        }

        // The shield is drawn 460 by 460 and rotated about its centre (origin 230, 230); the intro
        // plays on shieldTime and then gives way to the damage-stage frame.
        if (shielding) {
            if (!shieldAnim.isAnimationFinished(shieldTime)) {
                batch.draw(shieldAnim.getKeyFrame(shieldTime),
                    getX() + 30, getY() + 30,
                    230, 230,
                    460, 460,
                    1.0F, 1.0F, shieldAngle
                );
            } else {
                batch.draw(shieldFrames[getHpStage()],
                    getX() + 30, getY() + 30,
                    230, 230,
                    460, 460,
                    1.0F, 1.0F, shieldAngle
                );
            }
        }

        // Game logic runs inside draw. While paused or dying, the shield stops turning and
        // updateAttack is not called, so movement and pattern steps freeze. Each unpaused frame
        // the shield turns 0.2 degrees clockwise.
        if (!UiHelper.isPause && state != 'D') {
            if (shielding) {
                shieldAngle -= 0.2f;
                shieldTime += frameDelta;
            }
            updateAttack(lastDelta);
        }

        drawIceEffect(batch,delta, getX() + 150,getY() + 160);
    }

    @Override
    public boolean overlapsShape(G0.l_2 shape) {
        hitShape.j(getX(), getY());
        // getHitbox is called for its side effect of repositioning the hitbox; its return value is
        // not needed here.
        getHitbox();
        boolean overlap = G0.h_2.a(hitShape, shape);
        return overlap;
    }

    @Override
    public void initBounds(){
        float[] vertices = new float[]{
            100,
            130,
            getWidth() - 520,
            130,
            getWidth() - 520,
            getHeight() - 390,
            100,
            getHeight() - 390
        };
        hitShape = new G0.l_2(vertices);
        hitbox = new G0.o_2(
            getX() + 100, getY() + 130,
            getWidth() - 620, getHeight() - 520
        );
    }

    @Override
    public void drawHealthBar(Batch batch , float delta){
        // The 306 by 43 background sits behind the 300 by 35 bar, leaving 3 pixels on each side,
        // 3.8 below and 4.2 above.
        batch.draw(hpBarBackground, healthBar.getX() - 3, healthBar.getY() - 3.8f, 306, 43);
        healthBar.draw(batch , delta);
        hpLabel.draw(batch , delta);
    }

    @Override
    public void updateEffects(){}

    @Override
    public void drawPoisonEffect(Batch batch , float delta){
        batch.draw(poisonHitAnimation.getFrame(poisonElapsed, true), getX() + 250, getY() + 120);
    }

    @Override
    public void drawWeaponEffect(Batch batch, float delta) {
        // Places the effect from the hitbox as last set by getHitbox: 120 left of its horizontal
        // centre and 60 below its top edge.
        TextureRegion currentFrame = weaponAnimation.getFrame(stunElapsed, true);
        G0.o_2 p = hitbox;
        float effectCenterX = p.x + p.width / 2f - 120f;
        float effectCenterY = p.y + p.height - 60f;
        batch.draw(currentFrame, effectCenterX, effectCenterY);
    }

    //---공격
    public char pickNextPattern() {
        // Resetting attackTimer makes the next pattern wait for the idle countdown again. When
        // patternIndex reaches patternQueue.h, onRoundEnd runs while round still holds the
        // finished round's number, then the queue goes through patternQueue.I() and round goes up.
        // Only in multi-phase mode, and only at the wrap after round 0, the queue also gets q('C',
        // true) and K(idx, 2); any exception from those is ignored.
        attackTimer = 0;
        patternIndex++;
        if (patternIndex >= patternQueue.h) {
            onRoundEnd();
            if (!multiPhase) {
                patternQueue.I();
            } else {
                patternQueue.I();
                if (round == 0) {
                    try {
                        int idx = patternQueue.q('C', true);
                        patternQueue.K(idx, 2);
                    } catch (Exception e) { }
                }
            }
            round++;
            patternIndex = 0;
        }
        // setupBoss starts queuedPattern at index 0 with patternIndex 0, so the first call returns
        // index 1, and each wrap returns index 0 of the reworked queue.
        return patternQueue.get(patternIndex);
    }

    public int getRound() {
        return round;
    }
    public long getDamageDealt() {
        return damageDealt;
    }

    public void setupBoss(float dropX, float dropY, J0.u_2 config, long totalHp, int level, int runeLevel, int phase, char speedStat, boolean hardMode, TouchSkillEffect touchSkillEffect, J0.c_2<Enemy2> objects, J0.c_2<Hero> heroes, int defenseRate){
        String bossName = config.k;

        // The drop point becomes the home point that the movement patterns return to.
        setPosition(dropX, dropY);
        this.startX = dropX;
        this.startY = dropY;

        setupMonster(bossName, heroes);

        initFromConfig(config, totalHp, level, runeLevel, speedStat);

        this.defenseRate = defenseRate;
        this.effect = touchSkillEffect;
        this.targets = objects;
        // hitCounter takes the phase, and hardMode is stored below; both are set before
        // updateMaxHp, which reads them to size the shield.
        this.hitCounter = phase;

        state = 'I';

        damageDealt = 0;
        this.hardMode = hardMode;
        if (phase >= 2) {
            multiPhase = true;
        } else {
            multiPhase = false;
        }
        updateMaxHp();
        TextureRegion[] monsterFrames = new TextureRegion[33];
        TextureAtlas monsterAtlas = AssetLoader.assets.R("image/monster/boss/" + bossName + "/idle.atlas", TextureAtlas.class);
        for (int i = 0; i < 33; i++) {
            monsterFrames[i] = monsterAtlas.findRegion("dragonIdle" + (i + 1));
            if (i == 0) {
                // The first idle frame fixes the actor's size; initBounds and the offsets used in
                // draw depend on it.
                setBounds(dropX, dropY, monsterFrames[i].getRegionWidth(), monsterFrames[i].getRegionHeight());
            }
        }
        idleAnim = new Animation<>(0.04f, monsterFrames);

        TextureRegion[] attackFrames = new TextureRegion[18];
        TextureAtlas attackAtlas = AssetLoader.assets.R("image/monster/boss/" + bossName + "/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < 18; i++) attackFrames[i] = attackAtlas.findRegion("Dragonhit" + (i + 1));
        // 18 attack frames at 0.09 s last 1.62 s; the 30 death frames below at 0.05 s last 1.5 s.
        attackAnim = new Animation<>(0.09f, attackFrames);

        TextureRegion[] deathFrames = new TextureRegion[30];
        TextureAtlas deathAtlas = AssetLoader.assets.R("image/effect/monster/dragonDie.atlas", TextureAtlas.class);
        for (int i = 0; i < 30; i++) deathFrames[i] = deathAtlas.findRegion("DeathEffect1" + (i + 1));
        deathAnim = new Animation<>(0.05f, deathFrames);

        initBounds();

        // The health bar, its colour and its label are built once per object, so a later setupBoss
        // with a different hardMode keeps them; the range below is reset every time.
        if (healthBar == null) {
            Color hpColor;
            if (!this.hardMode) {
                hpColor = new Color(0.75f, 0.1f, 0.1f, 1.0f); // 빨간색
            } else {
                hpColor = new Color(0.3f, 0.3f, 0.8f, 1.0f);
            }
            healthBarStyle = new ProgressBar.ProgressBarStyle();
            healthBarStyle.knobBefore = UiHelper.createSolidDrawable(300, 35, hpColor);
            healthBarStyle.knob = UiHelper.createSolidDrawable(0, 35, hpColor);

            healthBar = new ProgressBar(0, 100, 1, false, healthBarStyle);
            healthBar.setBounds(900, AssetLoader.designHeight - 50, 300, 35);

            hpBarBackground = new TextureRegion(AssetLoader.assets.R(AssetLoader.progressBarPath , r0.l_2.class));

            if (!this.hardMode) {
                hpLabel = new Label("DRAGON HP", UiHelper.getSubLabelStyle());
            } else {
                hpLabel = new Label("05:00",UiHelper.getSubLabelStyle());
            }
            hpLabel.setBounds(healthBar.getX(), healthBar.getY(), 300, 35);
            hpLabel.setAlignment(Align.center);
        }
        // Normal mode uses a 0 to 100 range and hard mode 0 to 300, both starting full.
        if(!this.hardMode){
            healthBar.setRange(0, 100);
            healthBar.setValue(100);
        }else{
            healthBar.setRange(0, 300);
            healthBar.setValue(300);
        }

        TextureRegion[] frames = new TextureRegion[17];
        TextureAtlas atlas = AssetLoader.assets.R("image/effect/monster/dragonSkill2.atlas", TextureAtlas.class);
        for (int i = 0; i < 17; i++) {
            frames[i] = atlas.findRegion("ef_16", i);
        }
        // 17 breath frames at 0.08 s last 1.36 s.
        skillAnim = new game.audio.Animation<>(0.08f, frames);

        // DragonSkill1 전용 오브젝트 풀 설정
        I_2.f(DragonSkillEffect.class, new H_2<DragonSkillEffect>(1, 3){
            @Override
            protected DragonSkillEffect d(){
                UiHelper.log("DragonSkill1 newObject()!!");
                return new DragonSkillEffect();
            }
        });

        shieldFrames = new TextureRegion[10];
        r0.l_2 sheet = AssetLoader.assets.R("image/effect/monster/sheild.png", r0.l_2.class);
        final int FRAME_COLS = 4;
        final int FRAME_ROWS = 3;
        // The sheet is cut into a 4 by 3 grid of equal cells; keeping both full rows plus the
        // first two cells of the last row gives exactly the ten frames shieldFrames holds.
        TextureRegion[][] tmp = TextureRegion
            .split(sheet, sheet.f0() / FRAME_COLS, sheet.c0() / FRAME_ROWS);
        int idx = 0;
        for (int r = 0; r < FRAME_ROWS; r++) {
            for (int c = 0; c < FRAME_COLS; c++) {
                // 12개 중 마지막 2개(10,11) 스킵
                if (r < 2 || c <= 1) {
                    shieldFrames[idx++] = tmp[r][c];
                }
            }
        }
        shieldAnim = new game.audio.Animation<>(0.1f, shieldFrames);
        // REVERSED makes the intro start from the last kept cell and end on the first.
        shieldAnim.setPlayMode(game.audio.Animation.PlayMode.REVERSED);

        // The queue is rebuilt on every setup, so a second setup on the same object starts from
        // the same six patterns.
        patternQueue = new J0.c_2<>();
        patternQueue.f('M');
        patternQueue.f('C');
        patternQueue.f('D');
        patternQueue.f('B');
        patternQueue.f('S');
        patternQueue.f('A');
        char startPattern = 0;
        // Index 0 gives 'M'.
        queuedPattern = patternQueue.get(startPattern);
    }

    /**
     * Sizes the shield and fills it. In normal mode the size is a share of baseHp by phase, 6, 10,
     * 14 or 18 percent, so baseHp 1,000,000 at phase 2 gives 100,000. In hard mode it is a fixed
     * value that grows with round, from 3,000,000 up to 5,000,000,000.
     */
    public void updateMaxHp(){
        if (!hardMode) {
            if (hitCounter == 1) {
                maxHp = (baseHp * 6) / 100;
            } else if (hitCounter == 2) {
                maxHp = (baseHp * 10) / 100;
            } else if (hitCounter == 3) {
                maxHp = (baseHp * 14) / 100;
            } else {
                maxHp = (baseHp * 18) / 100;
            }
        } else {
            if (round <= 1) {
                maxHp = 3000_000;
            } else if (round <= 2) {
                maxHp = 15000_000;
            } else if (round <= 3) {
                maxHp = 150000_000;
            } else if (round <= 4) {
                maxHp = 1000000_000;
            } else if (round <= 5) {
                maxHp = 2000000_000;
            } else if (round <= 6) {
                maxHp = 3000000_000L;
            } else if (round <= 7) {
                maxHp = 4000000_000L;
            } else {
                maxHp = 5000000L * 1000;
            }
        }
        // defenseRate cuts the size by that percent: a rate of 25 turns 3,000,000 into 2,250,000.
        if (defenseRate > 0) {
            maxHp = maxHp - defenseRate * maxHp / 100;
        }
        hp = maxHp;

        getHpStage();
        // Refilling also lowers the shield and restarts its intro; updateAttack raises it again
        // when pattern C returns home.
        shieldTime = 0;
        shieldAngle = 0;
        shielding = false;
    }


    /**
     * Called from draw on each unpaused frame. While moving, it advances the boss toward target3
     * by moveSpeed * frameDelta, and the else branch runs the current pattern's moveStep logic,
     * which usually sets a new target and keeps moving, so one pattern is a chain of legs. When
     * not moving, it waits for attackTimer to reach attackInterval and then starts or closes the
     * queued pattern.
     */
    public void updateAttack(float delta){
        if (moving) {
            position.r(getX(), getY());
            direction.d(target3).u(position).p();
            velocity.d(direction).a(moveSpeed * frameDelta);
            step.d(velocity);

            if (position.j(target3) > step.o()) {
                position.b(step);
                // During the pattern D charge, the hit fires once when x drops to 137 or less,
                // using power plus 20 percent: 1000 gives 1200.
                if (currentPattern == 'D') {
                    if (canHit && getX() <= 137) {
                        canHit = false;
                        ScreenShake.getInstance().startShake(10f, 300f, false);
                        long print = power + (20 * power) / 100;
                        int number = (int)print;
                        UiHelper.playSound(number);
                        UiHelper.log("박치기 power=" + number);
                    }
                }
            } else {
                position.d(target3);
                // Pattern C: the first arrival, at the forward point, turns the boss back home,
                // calls stage.restartStage and slows it by 75; the second arrival, at home, may
                // raise the shield and hands control back to the idle timer.
                if (currentPattern == 'C') {
                    if (moveStep == 0) {
                        moveStep = 1;
                        targetX = startX;
                        targetY = startY;
                        target3.r(targetX, targetY);
                        stage.restartStage();
                        moveSpeed = moveSpeed - 75;
                    } else {
                        // Shield rules on return: single phase raises it on even rounds,
                        // multi-phase hard mode from round 1 on, and multi-phase normal mode on
                        // round 1 and every later odd round, for example round 3, since (3 - 1) %
                        // 2 is 0.
                        if (!multiPhase) {
                            if (hp >= 0) {
                                if (round % 2 == 0) {
                                    shielding = true;
                                }
                            }
                        } else {
                            //2,3페이즈
                            if (hardMode) {
                                if (hp >= 0) {
                                    if (round >= 1) {
                                        shielding = true;
                                    }
                                }
                            } else {
                                if (hp >= 0) {
                                    if (round == 1) {
                                        shielding = true;
                                    } else if (round > 0 && (round - 1) % 2 == 0) {
                                        shielding = true;
                                    }
                                }
                            }
                        }
                        moving = false;
                        // Pattern C closes itself here by resetting moveStep to 0, because its
                        // queue slot was already advanced when it started.
                        moveSpeed = baseSpeed;
                        attackTimer = 0;
                        moveStep = 0;
                    }
                } else if (currentPattern == 'A') {
                    // Pattern A: arriving at x 137 starts the attack state and slows the boss by
                    // 150; draw then sends it home, and the second arrival stops it with moveStep
                    // left at 1 so the idle branch can close the pattern.
                    if (moveStep == 0) {
                        moveStep = 1;
                        moving = false;
                        stateTime = 0;
                        state = 'A';
                        canHit = true;
                        moveSpeed = moveSpeed - 150;
                    } else {
                        moving = false;
                        moveSpeed = baseSpeed;
                    }
                } else if (currentPattern == 'B') {
                    // Pattern B hops 60 right and 80 up, then back down to the breath point, where
                    // the breath starts at moveStep 2. After draw sets moveStep 3 the boss heads
                    // home, and arriving there with moveStep 4 stops it. Speed goes 378, 655, 567,
                    // then 479 across these legs.
                    if (moveStep == 0) {
                        float nextX = getX() + 60;
                        float nextY = getY() + 80;

                        targetX = nextX;
                        targetY = nextY;
                        target3.r(targetX, targetY);
                        moveStep = 1;
                        moveSpeed = moveSpeed + 277;
                    } else if (moveStep == 1) {
                        float nextX = getX() - 60;
                        float nextY = getY() - 80;
                        targetX = nextX;
                        targetY = nextY;
                        target3.r(targetX, targetY);
                        moveStep = 2;
                        skillTime = 0;
                        canHit = true;
                        moveSpeed = moveSpeed - 88;
                        SoundManager.getInstance().playSound("launch8");
                    } else if (moveStep == 2) {
                        //브레스 진행 중: draw에서 처리
                    } else if (moveStep == 3) {
                        targetX = startX;
                        targetY = startY;
                        target3.r(targetX, targetY);
                        moveSpeed = moveSpeed - 88;
                        moveStep = 4;
                    } else {
                        moving = false;
                    }
                } else if (currentPattern == 'D') {
                    // Pattern D charges to x -800 at speed 1386, then reappears past the right
                    // edge and travels home at baseSpeed; arriving with moveStep 2 stops it.
                    if (moveStep == 0) {
                        moveStep = 1;
                        targetX = -800;
                        targetY = getY();
                        target3.r(targetX, targetY);
                        moveSpeed = 1386;
                        canHit = true;
                    } else if (moveStep == 1) {
                        moveStep = 2;
                        // Both the actor and position are moved here, because the actor is
                        // overwritten from position's fields at the end of this method.
                        setPosition(AssetLoader.designWidth +100, getY());
                        position.r(AssetLoader.designWidth + 50, getY());
                        targetX = startX;
                        targetY = startY;
                        target3.r(targetX, targetY);
                        moveSpeed = baseSpeed;
                    } else if (moveStep == 2) {
                        moving = false;
                    }
                } else if (currentPattern == 'M') {
                    // Pattern M: after rising 60, the boss speeds up by 466 and launches a
                    // DragonSkillEffect that follows it, added to mainGroup and sceneActors when
                    // they exist. moveStep 1 holds until canHit becomes true, then shifts the boss
                    // 60 left; the next leg goes to startX, 20 below its current y, and arriving
                    // with moveStep 3 stops it.
                    if(moveStep == 0){
                        moveStep = 1;
                        canHit = false;
                        moveSpeed = moveSpeed + 466;
                        DragonSkillEffect effect = I_2.e(DragonSkillEffect.class);
                        effect.startFollowing(this);
                        Group mainGroup = UiHelper.mainGroup;
                        if(mainGroup != null){
                            mainGroup.addActor(effect);
                        }
                        J0.c_2 sceneActors = UiHelper.sceneActors;
                        if(sceneActors != null){
                            sceneActors.f(effect);
                        }
                    }else if(moveStep == 1){
                        if(canHit){
                            canHit = false;
                            targetX = getX() - 60;
                            targetY = getY();
                            target3.r(targetX, targetY);
                            moveStep = 2;
                        }
                    } else if(moveStep == 2){
                        targetX = startX;
                        targetY = getY() - 20;
                        target3.r(targetX, targetY);
                        moveStep = 3;
                        moveSpeed = baseSpeed - 88;
                    } else if(moveStep == 3){
                        moveSpeed = baseSpeed;
                        moving = false;
                    }
                }
            }
            setPosition(position.g, position.h);
        } else {
            // An attack is armed only outside the attack state, and attackReady is cleared as soon
            // as it is read.
            if (attackTimer >= attackInterval && !attackReady) {
                if (state != 'A') {
                    attackReady = true;
                }
            }

            if (attackReady) {
                attackReady = false;
                // Pattern C starts a forward leg 300 to the right, with y from G0.i_2.n over y +
                // 40 and y + 80, and advances the queue immediately.
                if (queuedPattern == 'C') {
                    SoundManager.getInstance().playSound("dragon3");
                    targetX = getX() + 300;
                    float randomY = getY() + 40;
                    float randomStartY = getY() + 80;
                    targetY = G0.i_2.n(randomY, randomStartY);
                    target3.r(targetX, targetY);
                    moving = true;
                    currentPattern = 'C';
                    queuedPattern = pickNextPattern();
                    moveStep = 0;
                } else if (queuedPattern == 'A') {
                    // For A, B, M and D the same queue slot is visited twice: with moveStep 0 it
                    // starts the pattern, and with the pattern's final moveStep (1, 4, 3 or 2) it
                    // resets moveStep and calls pickNextPattern.
                    if (moveStep == 0) {
                        targetX = 137;
                        targetY = getY();
                        target3.r(targetX, targetY);
                        moving = true;
                        currentPattern = 'A';
                        moveSpeed = 567;
                    } else {
                        moveStep = 0;
                        queuedPattern = pickNextPattern();
                    }
                } else if (queuedPattern == 'B') {
                    if (moveStep == 0) {
                        SoundManager.getInstance().playSoundQueued("dragon5", 1.5f);
                        // Pattern B first flies to a point 320 left of and 50 below the screen
                        // centre, at speed 378.
                        targetX = (AssetLoader.designWidth / 2) - 320;
                        targetY = (AssetLoader.designHeight / 2) - 50;
                        target3.r(targetX, targetY);
                        moving = true;
                        currentPattern = 'B';
                        moveSpeed = 378;
                    } else if (moveStep == 4) {
                        moveStep = 0;
                        queuedPattern = pickNextPattern();
                        moveSpeed = baseSpeed;
                    }
                } else if (queuedPattern == 'S') {
                    // Pattern S plays the attack animation in place with moveStep left at 0; the
                    // queue advances at once, and draw calls stage.showCoinEffects at frame 10.
                    if (moveStep == 0) {
                        stateTime = 0;
                        canHit = true;
                        state = 'A';
                        currentPattern = 'S';
                        queuedPattern = pickNextPattern();
                    }
                } else if (queuedPattern == 'M') {
                    if (moveStep == 0) {
                        targetX = getX();
                        targetY = getY() + 60;
                        target3.r(targetX, targetY);
                        moving = true;
                        currentPattern = 'M';
                    } else if (moveStep == 3) {
                        moveStep = 0;
                        queuedPattern = pickNextPattern();
                    }
                } else if (queuedPattern == 'D') {
                    if (moveStep == 0) {
                        SoundManager.getInstance().playSoundQueued("dragon1", 1.5f);
                        targetX = getX() + 100;
                        targetY = getY();
                        target3.r(targetX, targetY);
                        moving = true;
                        currentPattern = 'D';
                    } else if (moveStep == 2) {
                        moveStep = 0;
                        queuedPattern = pickNextPattern();
                    }
                }
            }
        }
    }

    /**
     * Runs from pickNextPattern before round is incremented, so round 0 here is the first wrap.
     * Normal mode keeps a 20 percent step except at phase 3, which uses 45 and calls
     * stage.setGameSpeed with the current wave plus 200. Hard mode always calls it with the wave
     * plus 800 and picks 25, 45, 80, 20 or 14 by round.
     */
    public void onRoundEnd() {
        int speedInc = 20;
        if (!hardMode) {
            if (hitCounter == 3) {
                int w = stage.getCurrentWave();
                speedInc = 45;
                int baseInc = 200;
                int timer = w + baseInc;
                stage.setGameSpeed(timer);
            }
        } else {
            int w = stage.getCurrentWave();
            int baseInc = 800;
            int timer = w + baseInc;
            stage.setGameSpeed(timer);
            if(round == 0){
                speedInc = 25;
            }else if(round == 1){
                speedInc = 45;
            }else if(round == 2){
                speedInc = 80;
            }else if(round == 3){
                speedInc = 20;
            } else {
                speedInc = 14;
            }
        }
            // The shield hp refill uses the same round rules as updateAttack, in both modes.
            if(!multiPhase){
                if(round % 2 == 0){
                    updateMaxHp();
                }
            } else{
                if(hardMode){
                    if(round >= 1){
                        updateMaxHp();
                    }
                }else{
                    if (round == 1) {
                        updateMaxHp();
                    } else if (round > 0 && (round-1) % 2 == 0) {
                        updateMaxHp();
                    }
                }
            }
        // Power grows by speedInc times (round + 1) percent: in normal mode at phase 1, round 0
        // takes power 1000 to 1200, and round 1 then takes 1200 to 1680.
        int 속도증가_연산 = (speedInc * (round + 1));

        power = (power + ((power * 속도증가_연산) / 100));
    }
}
