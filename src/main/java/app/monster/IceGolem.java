/*
 * Runs an ice golem enemy whose per-frame logic and drawing both happen in draw(). A timer charges
 * a progress bar; when the charge completes, the golem arms an ice effect, and it enters the
 * attack state if it was idle or walking. The golem cycles through walking, idle, two alternating
 * attack animations and dying, while a 150x150 ice area hits overlapping heroes once at frame 5 of
 * its animation. spawn() must run before draw(), because it loads the animations, sizes the bounds
 * and creates the health and status bars. Grade 'E' golems stay in place and face a chased target,
 * while other grades walk leftward toward x 187 using moveTowardTarget.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.GolemSkillEffect;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class IceGolem extends Enemy2 {
    /**
     * Second attack animation, played when attackPhase is '2'.
     */
    private Animation<TextureRegion> attack2Anim;
    // 显示位置
    private Vec2 currentPos = new Vec2();
    // 单步移动向量（长度按 getStepDistance() 缩放）
    private Vec2 step = new Vec2();
    /**
     * Copy of step used both for the remaining-distance test and for the actual move.
     */
    private Vec2 stepLimit = new Vec2();
    // 用于单位化方向向量
    private Vec2 toTarget = new Vec2();
    /**
     * Current waypoint picked by moveTowardTarget; it only matters while moving is true.
     */
    private Vec2 target6 = new Vec2();
    // 皮肤名称（来自配置 key）
    private String skinName = "";
    private float targetX = 0;
    private float targetY = 0;
    /**
     * True while heading to target6; when false, the next moveTowardTarget call picks a new
     * waypoint.
     */
    private boolean moving = false;
    /**
     * 'W' is the normal leftward advance, which stops and attacks at x <= 187; 'M' is set after
     * the second attack and sends the golem back to x 187, where it goes idle.
     */
    private char moveMode = 'W';
    /**
     * Seconds timer must reach before a charge starts; it is rolled in spawn (5–6 for E, 7–9
     * otherwise) and re-rolled at each charge start (6–7 for E, 8–10 otherwise).
     */
    private float castDelay = 0;

    /**
     * Flips between '1' and '2' after each finished attack animation, so Attack-1 and Attack-2
     * alternate.
     */
    private char attackPhase = '1';

    /**
     * Armed when a charge completes and consumed when an attack animation reaches frame index 4,
     * which switches effectActive on.
     */
    private boolean hitPending = false;
    private boolean effectActive = false;
    private boolean effectTriggered = false;     // 控制伤害只触发一次
    /**
     * Seconds into iceEffectAnim, reset to 0 at each charge completion.
     */
    private float effectTime = 0f;
    private Animation<TextureRegion> iceEffectAnim;
    /**
     * Only its size is fixed; its position is set at each charge completion, depending on grade
     * and facing.
     */
    private HitBox iceArea;

    public IceGolem() {
        // Registers the pool from which onAttackHit obtains GolemSkillEffect actors through
        // Pools.obtain.
        Pools.set(GolemSkillEffect.class, new ObjectPool<GolemSkillEffect>(1, 3) {
            @Override
            protected GolemSkillEffect newObject() {
                UiHelper.log("GolemSkill newObject()!!");
                return new GolemSkillEffect();
            }
        });

        // 1) 初始化冰效动画...
        TextureRegion[] frames = new TextureRegion[15];
        TextureAtlas atlas = AssetLoader.assets.get(
            "image/effect/monster/iceGolemSkill2.atlas", TextureAtlas.class);
        // The atlas regions named "k2" are numbered from 1, hence i + 1.
        for (int i = 0; i < 15; i++) {
            frames[i] = atlas.findRegion("k2", i + 1);
        }
        // 15 frames at 0.08 s last 1.2 s; frame index 5, where damage fires, is reached after 0.4
        // s.
        iceEffectAnim = new Animation<>(0.08f, frames);

        // 2) 配置冰区域
        iceArea = new HitBox();
        iceArea.setSize(150, 150);
    }

    @Override
    public HitBox getHitBox() {
        // Keeps the same 40/20 offset as initBounds; the box is repositioned only here, so callers
        // must call this before reading hitbox.
        hitbox.setPosition(getX() + 40, getY() + 20);
        return hitbox;
    }

    @Override
    public void draw(Batch p1, float p2) {
        // Timing uses the delta field, not p2; the 'A', 'W', 'I' and default branches draw the
        // frame for stateTime.
        super.draw(p1, p2);
        if (canAct()) {
            // timer only counts up toward castDelay; while a charge runs it is held at 0 below.
            timer += delta;
            if (timer >= castDelay && !statusActive) {
                // Equivalent to grade 'E' or x <= 287, so a walking golem only starts charging
                // after crossing that line.
                if (this.grade == 'E' || this.grade != 'E' && getX() <= 287f) {
                    statusActive = true;
                    if (this.grade == 'E') {
                        castDelay = MathUtil.randomRange(6, 7);

                    } else {
                        castDelay = MathUtil.randomRange(8, 10);
                    }
                    if (statusIcon.getStage() == null) {
                        // 将状态条添加到场景中
                        if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(statusIcon);
                    }
                    // The animate duration is zeroed so the bar snaps to empty, then set back to
                    // 0.1 so later fills animate.
                    statusIcon.setAnimateDuration(0f);
                    statusIcon.setValue(0f);
                    statusIcon.setAnimateDuration(0.1f);
                    statusIcon.setVisible(true);
                    // 进入冷却
                    statusTimer = 0;
                }
            }
            // statusTimer climbs to the bar maximum of 3 set in spawn, so a charge lasts about 3
            // seconds after castDelay.
            if (statusActive && !dead) {
                timer = 0f;
                statusTimer += delta;
                // 跟随怪物头顶
                statusIcon.setPosition(getX() + 25, getY() + getHeight() - 60);
                statusIcon.setValue(statusTimer);
                // 冷却完成
                if (statusTimer >= statusIcon.getMaxValue()) {
                    // 恢复状态
                    statusActive = false;
                    statusIcon.setVisible(false);

                    hitPending = true;//A 每次都新攻击
                    effectActive = false;//A 效果不重复
                    effectTriggered = false;//A 效果不重复
                    // 根据朝向放置冰区域
                    if (grade == 'E') {
                        if (!facingRight) {
                            iceArea.setPosition(getX() - 50, getY());
                        } else {
                            iceArea.setPosition(getX() + getWidth() - 100, getY());

                        }
                    } else {
                        iceArea.setPosition(getX() - 100, getY());
                    }
                    effectTime = 0f;
                    // If the golem is already in 'A', the armed hitPending is consumed by that
                    // running attack when it reaches frame index 4.
                    if (state == 'I' || state == 'W') {
                        state = 'A';
                        stateTime = 0;
                        SoundManager.getInstance().playSound("freeze");
                    }

                }

            }
        }
        // Grade E calls chaseTarget every frame, whatever the state.
        if (this.grade == 'E')
            chaseTarget();
        switch (state) {
            case 'A': {
                // Resetting elapsed restarts the idle countdown once the attack ends.
                elapsed = 0;
                if (attackPhase == '1') {
                    // An attack started by the idle countdown has hitPending false, so it plays
                    // without launching the ice effect.
                    if (deathFrames.getFrameIndex(stateTime) >= 4 && hitPending) {
                        hitPending = false;
                        effectActive = true;
                    }
                    if (this.grade == 'E') {
                        // Facing right shifts x by the width and negates the width, mirroring the
                        // frame horizontally.
                        p1.draw(deathFrames.getKeyFrame(stateTime),
                                !facingRight ? getX() : getX() + getWidth(), getY(),
                                !facingRight ? getWidth() : -getWidth(), getHeight());
                    } else {
                        if (!UiHelper.isIdle) p1.draw(deathFrames.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
                    }

                    if (deathFrames.isFinished(stateTime)) {
                        // Called before attackPhase flips, so onAttackHit sees the phase of the
                        // animation that just finished.
                        onAttackHit(p1, p2);
                        attackPhase = '2';
                        stateTime = 0f;
                        if (this.grade == 'E') {
                            state = 'I';
                        } else {
                            // Non-E golems resume walking if isPastLine() holds; otherwise they
                            // wait idle for the countdown.
                            if (isPastLine())
                                state = 'W';
                            else
                                state = 'I';
                        }
                    }
                } else {
                    // 第二段攻击：动画到达第5帧时触发
                    if (attack2Anim.getFrameIndex(stateTime) >= 4 && hitPending) {
                        hitPending = false;
                        effectActive = true;
                    }
                    if (this.grade == 'E') {
                        p1.draw(attack2Anim.getKeyFrame(stateTime),
                                !facingRight ? getX() : getX() + getWidth(), getY(),
                                !facingRight ? getWidth() : -getWidth(), getHeight());
                    } else {
                        if (!UiHelper.isIdle) p1.draw(attack2Anim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
                    }

                    if (attack2Anim.isFinished(stateTime)) {
                        onAttackHit(p1, p2);
                        attackPhase = '1';
                        stateTime = 0f;
                        if (this.grade == 'E') {
                            state = 'I';
                        } else {
                            // Walking with moveMode 'M' makes the next waypoint x 187, after which
                            // the golem goes idle.
                            state = 'W';
                            moveMode = 'M';
                        }
                    }
                }
                break;
            }
            case 'W': {
                // 非 E 级才移动
                if (this.grade != 'E')
                    moveTowardTarget(timer);
                // 播放行走动画
                if (this.grade == 'E') {
                    // idleFrames holds the "Walk" atlas regions loaded in spawn, so this is the
                    // walking cycle.
                    p1.draw(idleFrames.getKeyFrame(stateTime, true),
                            !facingRight ? getX() : getX() + getWidth(), getY(),
                            !facingRight ? getWidth() : -getWidth(), getHeight());
                } else {
                    if (!UiHelper.isIdle) p1.draw(idleFrames.getKeyFrame(stateTime, true),
                            getX(), getY(), getWidth(), getHeight());
                }
                break;
            }
            // Plays the "Die" frames once; when they finish, it collects treasure, marks the golem
            // complete and removes the actor. deathSoundPlayed keeps the sound to one play.
            case 'D': {
                //播放死亡声音
                if (!deathSoundPlayed) {
                    deathSoundPlayed = true;
                    SoundManager.getInstance().playSoundNowAt("die2", 0.9f);
                }
                // 隐藏状态条
                if (statusIcon.isVisible()) statusIcon.setVisible(false);
                if (!skillFrames.isFinished(stateTime)) {
                    if (this.grade == 'E') {
                        p1.draw(skillFrames.getKeyFrame(stateTime),
                                !facingRight ? getX() : getX() + getWidth(), getY(),
                                !facingRight ? getWidth() : -getWidth(), getHeight());
                    } else {
                        if (!UiHelper.isIdle) p1.draw(skillFrames.getKeyFrame(stateTime),
                                getX(), getY(), getWidth(), getHeight());
                    }
                } else {
                    super.collectTreasure(p1, p2);
                    complete = true;
                    remove();
                }
                break;
            }
            case 'I':
                if (canAct())
                    elapsed += delta;
                // 播放待机动画
                if (this.grade == 'E') {
                    // attackFrames holds the "Idle" regions and loops while the golem waits.
                    p1.draw(attackFrames.getKeyFrame(stateTime, true),
                            !facingRight ? getX() : getX() + getWidth(), getY(),
                            !facingRight ? getWidth() : -getWidth(), getHeight());
                } else {
                    if (!UiHelper.isIdle) p1.draw(attackFrames.getKeyFrame(stateTime, true),
                            getX(), getY(), getWidth(), getHeight());
                }
                // Non-E golems past the line go back to walking before the attack countdown
                // matters.
                if (isPastLine() && this.grade != 'E') {
                    stateTime = 0f;
                    state = 'W';
                } else {
                    // E golems only get attacking set here; they reach 'A' solely through a
                    // completed charge.
                    if (elapsed >= getSlowedSpeed()) {
                        // 重置攻击计时器
                        stateTime = 0f;
                        aiming = false;

                        attacking = true;
                        if (this.grade != 'E')
                            state = 'A';
                    }

                }
                break;
            default:
                // getFrameIndex clamps to the last frame once stateTime passes the end, so frame
                // index 4 is held after it is reached.
                if (deathFrames.getFrameIndex(stateTime) <= 4) {
                    if (!UiHelper.isIdle) p1.draw(deathFrames.getKeyFrame(stateTime, true),
                            getX(), getY(), getWidth(), getHeight());
                } else if (!UiHelper.isIdle) {
                    p1.draw(deathFrames.getKeyFrames()[4], getX(), getY(), getWidth(), getHeight());
                }
                break;
        }
        if (effectActive) {
            // effectTime only advances while isPause is false; otherwise the effect animation
            // and its frame-5 hit stay at their current frame.
            if (!UiHelper.isPause) effectTime += delta;
            int frameIndex = iceEffectAnim.getFrameIndex(effectTime);
            // 绘制并管理生命周期
            if (!iceEffectAnim.isFinished(effectTime)) {
                // The effect is drawn 90 left of and 80 below the ice area's corner.
                if (!UiHelper.isIdle) p1.draw(iceEffectAnim.getKeyFrame(effectTime),
                        iceArea.x - 90, iceArea.y - 80);
            } else {
                effectActive = false;
            }
            // 只在第 5 帧触发一次伤害
            if (frameIndex >= 5 && !effectTriggered) {
                effectTriggered = true;
                for (int i = 0; i < enemies.size; i++) {
                    Hero b = enemies.get(i);
                    if (b.category != 'T' && b.category != 'B' && b.category != 'S') {
                        // The hero's hitbox is refreshed first, so the overlap test uses its
                        // current position.
                        b.updateHitBoxPosition();
                        if (iceArea.overlaps(b.hitbox)) {
                            if (this.grade == 'E') {
                                if (!b.dead && b.hp > 0) {
                                    b.takeDamage(damage);
                                    b.startShooting(4);
                                }
                            } else {
                                b.startShooting(4);
                            }
                        }
                    }
                }
            }
        }
        // Called every frame at a point offset from the golem's centre.
        drawIceEffect(p1, p2, getX() + getWidth() / 2 - 31, getY() + getHeight() / 2 - 37);

    }

    @Override
    public boolean overlapsShape(Polygon enemyShape) {
        // 将自身的多边形移动到当前位置
        hitShape.setPosition(getX(), getY());
        this.getHitBox();
        // 判断碰撞
        return Intersector.overlaps(this.hitShape, enemyShape);
    }

    @Override
    public void initBounds() {
        // Vertices are relative to the polygon origin, inset 40 left, 60 right, 20 bottom and 80
        // top; for a 200x180 golem this spans x 40–140 and y 20–100.
        float[] vertices = {
            40, 20,
            getWidth() - 60, 20,
            getWidth() - 60, getHeight() - 80,
            40, getHeight() - 80,
        };
        hitShape = new Polygon(vertices);
        // width - 100 and height - 100 give the same rectangle as the polygon (for 200x180, 100 by
        // 80).
        hitbox = new HitBox(getX() + 40, getY() + 20, getWidth() - 100, getHeight() - 100);
    }

    @Override
    public void updateHealthBarPosition() {
        // Sits 50 below the top, 10 above the status bar placed at 60.
        healthBar.setPosition(getX() + 25, getY() + getHeight() - 50);

    }

    @Override
    public void drawWeaponEffect(Batch p1, float p2) {
        if (!UiHelper.isIdle) {
            // Loops on stunElapsed and centres the effect above the hitbox wherever it was last
            // placed.
            TextureRegion currentFrame = weaponAnimation.getKeyFrame(stunElapsed, true);
            // Calculate the center position of the enemy
            float enemyCenterX = hitbox.x + hitbox.width / 2;
            float enemyTopY = hitbox.y + hitbox.height;
            // Draw the effect slightly above the enemy.
            p1.draw(currentFrame, enemyCenterX - 55, enemyTopY - 15);
        }
    }

    /**
     * Resets all per-spawn state so the instance can be reused, and loads the animations only on
     * the first spawn. The grade checks below rely on initFromConfig having set grade.
     */
    public void spawn(float startX, float startY, DataNode cfg, long hp, int spd, int atk, int baseAttack, char grad, TouchSkillEffect eft, ObjectList<Enemy2> enms, ObjectList<Hero> heroes) {
        //读取怪物资源名称
        this.skinName = cfg.key;
        setPosition(startX, startY);
        setupMonster(skinName, heroes);
        initFromConfig(cfg, hp, spd, atk, grad);

        this.effect = eft;
        this.targets = enms;
        this.hitCounter = baseAttack;
        state = 'W';
        attackPhase = '1';      // 初回は第一アニメーション
        moveMode = 'W';
        hitPending = false;     // 攻撃フラグをリセット
        effectActive = false;
        effectTriggered = false;
        effectTime = 0f;
        timer = 0f;
        // Reduction is set by name; any other name keeps the existing value.
        if (getName().equals("iceGolem1")) {
            damageReductionPercent = 50;
        } else if (getName().equals("iceGolem2")) {
            damageReductionPercent = 60;
        } else if (getName().equals("iceGolem3")) {
            damageReductionPercent = 70;
        }
        // 首次创建时加载所有帧
        if (attackFrames == null) {
            TextureAtlas atlas = AssetLoader.assets.get("image/monster/boss/" + skinName + "/" + skinName + ".atlas", TextureAtlas.class);
            // idle 10 帧
            TextureRegion[] idle = new TextureRegion[10];
            // 循环读取10帧存入数组
            for (int i = 0; i < 10; i++) {
                // Regions are numbered from 0; the first Idle frame sets the actor size, from
                // which initBounds and both bars derive.
                idle[i] = atlas.findRegion("Idle", i);
                if (i == 0)
                    setBounds(startX, startY, idle[i].getRegionWidth(), idle[i].getRegionHeight());
            }
            attackFrames = new Animation<>(frameTime, idle);

            // walk 12 帧
            TextureRegion[] walk = new TextureRegion[12];
            for (int i = 0; i < 12; i++) {
                walk[i] = atlas.findRegion("Walk", i);
            }
            idleFrames = new Animation<>(walkFrameTime, walk);

            // attack-1 8帧
            TextureRegion[] attack1 = new TextureRegion[8];
            for (int i = 0; i < 8; i++) {
                attack1[i] = atlas.findRegion("Attack-1", i);
            }
            // deathFrames holds Attack-1 and skillFrames holds Die, and each is drawn where its
            // state needs it.
            deathFrames = new Animation<>(frameTime, attack1);
            // attack-2 8帧
            TextureRegion[] attack2 = new TextureRegion[8];
            for (int i = 0; i < 8; i++) {
                attack2[i] = atlas.findRegion("Attack-2", i);
            }
            attack2Anim = new Animation<>(frameTime, attack2);

            // die 12 帧
            TextureRegion[] die = new TextureRegion[12];
            for (int i = 0; i < 12; i++) {
                die[i] = atlas.findRegion("Die", i);
            }
            skillFrames = new Animation<>(frameTime, die);

            initBounds();
        } else {
            // On reuse, the shape and box move to the start point while keeping the size from the
            // first spawn.
            hitShape.setPosition(startX, startY);
            hitbox.setPosition(startX, startY);
        }
        // 初始化血条
        initHealthBar(getWidth() - 70);
        healthBar.setBounds(getX() + 25, getY() + getHeight() - 50, getWidth() - 70, 8);
        //计算冷却时间
        if (this.grade == 'E') {

            attacking = true;
            // E golems lose a third of their health, for example 900 becomes 600; maxHealth is set
            // to match so the bar starts full.
            health = health - health / 3;
            maxHealth = health;
            castDelay = MathUtil.randomRange(5, 6);
        } else {
            castDelay = MathUtil.randomRange(7, 9);
        }
        // 创建进度条（水平）
        if (statusIcon == null) {
            Color blueColor = new Color();
            UiHelper.setBlueTint(blueColor);
            ProgressBar.ProgressBarStyle statusStyle = new ProgressBar.ProgressBarStyle();
            // 背景为黑色
            statusStyle.background = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            // knobBefore 为蓝色，实时缩放
            statusStyle.knobBefore = UiHelper.createSolidDrawable((int) getWidth() - 70, 8, blueColor);
            // knob 区域设为黑色（视觉上可以隐藏边界）
            statusStyle.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            // 状态条范围 0~3
            statusIcon = new ProgressBar(0f, 3f, 0.1f, false, statusStyle);
        }
        statusIcon.setValue(0);
        statusIcon.setBounds(getX() + 25, getY() + getHeight() - 60, getWidth() - 70, 8);

    }

    /**
     * Picks one of three branches: an active ice effect, the end of the second attack, or the end
     * of the first attack.
     */
    public void onAttackHit(Batch batch, float p2) {
        int baseDmg = (int) damage;
        if (effectActive) {
            if (this.grade != 'E')
                UiHelper.playSound(baseDmg + (baseDmg * 100) / 100);
        } else if (attackPhase == '2') {
            // Integer math gives 1.5x rounded down, for example 45 + 22 = 67.
            int dmg = baseDmg + (baseDmg * 50) / 100;
            ScreenShake.getInstance().startShake(8f, 290f, false);
            SoundManager.getInstance().playSoundNow("hit37");
            if (this.grade == 'E') {
                if (target != null && !target.dead) {
                    GolemSkillEffect eff = Pools.obtain(GolemSkillEffect.class);
                    if (!facingRight) {
                        // The effect appears on the side the golem faces and is added to both the
                        // stage group and the scene list when they exist.
                        eff.setupAt(getX() - 50, getY() + getHeight() / 2 - 100, 'I');
                    } else {
                        eff.setupAt(getX() + getWidth() - 80, getY() + getHeight() / 2 - 100, 'I');
                    }
                    if (UiHelper.mainGroup != null) {
                        UiHelper.mainGroup.addActor(eff);
                    }
                    if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(eff);
                    }

                    target.takeDamage(dmg);
                }
            } else {
                GolemSkillEffect eff = Pools.obtain(GolemSkillEffect.class);
                // Non-E golems always place the effect at the fixed x 142.
                eff.setupAt(142f, getY() + getHeight() / 2 - 100, 'I');
                if (UiHelper.mainGroup != null) {
                    UiHelper.mainGroup.addActor(eff);
                }
                if (UiHelper.sceneActors != null) {
                    UiHelper.sceneActors.add(eff);
                }
                UiHelper.playSound(dmg);
            }
        } else {
            // 第一段攻击：直接造成一次伤害
            if (this.grade == 'E') {
                if (target != null && !target.dead) {
                    target.takeDamage(baseDmg);
                }
            } else {
                // Non-E golems show the base damage as floating text at the fixed x 157.
                UiHelper.showFloatingText(157f, getY() + getHeight() / 2 - 90, baseDmg);
            }
            SoundManager.getInstance().playSoundNow("launch2");
        }
    }

    public void moveTowardTarget(float deltaTime) {
        // Works in two modes: stepping toward target6 while moving, or picking a new waypoint when
        // not.
        if (!canAct()) return;
        if (moving) {
            currentPos.set(getX(), getY());

            // 计算朝目标的单位方向
            toTarget.set(target6).sub(currentPos).nor();
            // Moves a full step when the waypoint is farther than one step; otherwise it snaps
            // onto the waypoint.
            step.set(toTarget).scl(getStepDistance(moveSpeed));
            stepLimit.set(step);
            if (currentPos.dst(target6) > stepLimit.len()) {
                currentPos.add(stepLimit);
            } else {
                // 到达目标点
                currentPos.set(target6);
                moving = false;
                // Arriving at the end of an 'M' return goes straight to idle and skips the bounds
                // check below.
                if (moveMode == 'M') {
                    moveMode = 'W';
                    stateTime = 0f;
                    state = 'I';
                    return;
                }
            }
            // 应用位置
            setPosition(currentPos.x, currentPos.y);
            // 检查是否越界或到达前线
            if (currentPos.y >= screenRightX || currentPos.y <= laneY || currentPos.x <= 187f && moveMode == 'W') {
                moving = false;
                // 前移到控制线后变为攻击
                if (moveMode == 'W' && currentPos.x <= 187f) {
                    stateTime = 0f;
                    state = 'A';
                }
            }
        } else {
            // No waypoint is chosen beyond this x, so the golem stays where it is until it is
            // within range.
            if (getX() <= AssetLoader.designWidth + 50) {
                // 随机选择目标点，纵向落在上半或下半区域
                if (moveMode == 'M')
                    targetX = 187f;
                else
                    targetX = MathUtil.randomFloat(getX() - 300, getX() - 200);
                // Chooses either the band above centerX or the band below it.
                if (MathUtil.randomBoolean())
                    targetY = MathUtil.randomRange(centerX, screenRightX);
                else
                    targetY = MathUtil.randomRange(laneY, centerX);
                target6.set(targetX, targetY);
                moving = true;
            }
        }
    }
}
