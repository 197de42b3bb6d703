/*
 * Runs one heavy orc enemy each frame from draw. A delay timer starts a charge bar; when the bar
 * fills, the variant named by data.name either turns invulnerable with an aura or switches to its
 * attack animation, whose hit frame calls castSkill. In walk state 'W', moveTowardTarget picks
 * random leftward targets until the orc passes boundaryX, then it attacks. After an attack,
 * nextMode 'M' sends it back to boundaryX and into wait state 'I'. setup must run before draw: it
 * loads the animations, the effect frames and the status bar, and resets the shared flags.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.MonsterSkillEffect;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import game.audio.Animation;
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

public class HeavyOrc extends Enemy2 {
    /**
     * Effect animation built in setup: 12 stone-bullet frames at 0.05 s for heavy1, or 16 aura
     * frames for heavy2 and heavy3. heavy4 does not assign it.
     */
    private Animation<TextureRegion> skillAnim;
    /**
     * Created only for heavy1 and sized 100 by 120; draw places it 110 left of the hitbox when a
     * charged swing reaches its hit frame.
     */
    private HitBox effectBounds;                 // 스킬 발동 시 사용할 직사각형 범위

    /**
     * Scratch vectors reused by every moveTowardTarget call instead of being allocated each frame.
     * target8 keeps the current destination across frames while moving is true.
     */
    private Vec2 position  = new Vec2(),
                stepDelta  = new Vec2(),
                direction  = new Vec2(),
                velocity   = new Vec2(),
                target8 = new Vec2();

    /**
     * 'W' means wander toward random targets. 'M' is set when an attack ends, so the next target
     * is boundaryX and arriving there switches to wait state 'I'.
     */
    private char nextMode = 'W';
    private float targetX = 0, targetY = 0;
    /**
     * While false, the next moveTowardTarget call picks a new target instead of stepping.
     */
    private boolean moving = false;
    /**
     * monsterType2 is the variant name ("heavy1" to "heavy4") that picks atlases and skill
     * behaviour. lastMonsterType is the variant whose frames are currently loaded.
     */
    String monsterType2 = "", lastMonsterType = "";

    /**
     * Rerolled each time a charge starts: 5–6 s for heavy1 and heavy4, 4–5 s for the others.
     */
    private float skillDelay = 5.f;   // 액션 간 충전 시간

    /**
     * Set when the charge bar fills. heavy1's stone effect clears it at frame 5, and heavy4's
     * castSkill clears it.
     */
    boolean skillReady = false;  // 스킬 발동 준비 완료 여부
    private float effectTimer = 0f;                          // 이펙트 전용 타이머
    boolean effectActive = false;  // 이펙트 출력 여부


    @Override
    public HitBox getHitBox() {
        // Re-anchors the hitbox every call at offset (150, 30), the polygon's lower-left corner,
        // so callers get a current box. This overrides the +20 y offset used in initBounds.
        hitbox.setPosition(
                getX() + 150,
                getY() + 30
        );
        return hitbox;
    }


    @Override
    public void draw(Batch batch, float alpha) {
        // Charge logic runs only when canAct() allows it; drawing and the state machine below run
        // regardless.
        super.draw(batch, alpha);
        if (canAct()) {
            stateTime += delta;

            // heavy1 starts charging only once x is at or below 217; the other variants charge
            // wherever they are.
            if (monsterType2.equals("heavy1")) {
                if (stateTime >= skillDelay && !statusActive && getX() <= 217) {
                    statusActive = true;
                    skillDelay = MathUtil.randomRange(5, 6);
                    // statusBar가 stage에 안 붙어있다면 스테이지에 추가
                    if (statusIcon.getStage() == null) {
                        getStage().addActor(statusIcon);
                    }
                    // 값 초기화 및 애니메이션 지속 시간 지정
                    statusIcon.setAnimateDuration(0f);
                    statusIcon.setValue(0f);
                    statusIcon.setAnimateDuration(0.1f);
                    statusIcon.setVisible(true);

                    statusTimer = 0f;
                }
            } else {
                if (stateTime >= skillDelay && !statusActive ) {
                    statusActive = true;
                    if (monsterType2.equals("heavy4")) {
                        skillDelay = MathUtil.randomRange(5, 6);
                    } else {
                        skillDelay = MathUtil.randomRange(4, 5);
                    }
                    // statusBar가 stage에 안 붙어있다면 스테이지에 추가
                    if (statusIcon.getStage() == null) {
                        getStage().addActor(statusIcon);
                    }
                    // 값 초기화 및 애니메이션 지속 시간 지정
                    statusIcon.setAnimateDuration(0f);
                    statusIcon.setValue(0f);
                    statusIcon.setAnimateDuration(0.1f);
                    statusIcon.setVisible(true);

                    statusTimer = 0f;
                }
            }
            // While charging, stateTime stays at 0, so the next delay counts only from the end of
            // the charge. With the 0–3 bar built in setup, a charge lasts 3 s of accumulated
            // delta.
            if (statusActive && !dead) {
                stateTime   = 0f;
                effectTimer = 0f;

                // ② 프로그레스바 누적
                statusTimer += delta;
                // The bar sits 20 left of the hitbox and 20 above its top, just below the health
                // bar's offset of 30.
                statusIcon.setPosition(hitbox.x - 20, hitbox.y + hitbox.height + 20);
                statusIcon.setValue(statusTimer);

                // ③ 완료 처리
                if (statusTimer >= statusIcon.getMaxValue()) {
                    statusActive = false;
                    statusIcon.setVisible(false);

                    // 발동 직전 대기 상태로 전환 (stateTime=0 유지)
                    skillReady = true;

                    // heavy2 and heavy3 spend the charge on a 5 s invulnerable aura. The others
                    // jump into an attack only from walk or wait, so a charge finishing mid-swing
                    // or during death does not restart the animation.
                    if (monsterType2.equals("heavy2") || monsterType2.equals("heavy3")) {
                        invulnerableTimer = 0f;
                        invulnerable = true;
                    } else {
                        if (animState == 'I' || animState == 'W') {
                            animTime = 0f;
                            animState = 'A';
                            attackStarted = false;
                        }
                    }
                }
            }
        }

        switch (animState) {
            // Walking: the idleFrames field holds the looped walk-atlas frames.
            case 'W':
                moveTowardTarget(delta);
                batch.draw(idleFrames.getKeyFrame(animTime, true),
                        getX(), getY(),
                        getWidth(), getHeight());
                break;

            // Waiting: the attackFrames field holds the idle-atlas frames. idleTime grows until it
            // reaches getSlowedSpeed(), which triggers another attack, unless isPastLine() sends
            // the orc back to walking.
            case 'I':
                if (canAct()) {
                    idleTime += delta;
                }
                batch.draw(attackFrames.getKeyFrame(animTime, true),
                        getX(), getY(),
                        getWidth(), getHeight());
                if (isPastLine()) {
                    animTime = 0f; animState = 'W';
                } else if (idleTime >= getSlowedSpeed()) {
                    animTime = 0f; attackStarted = false;
                    animState = 'A';
                }
                break;
            // Attacking: deathFrames holds the 10 attack-atlas frames, played once. Frame index 6
            // is the hit, and attackStarted limits castSkill to one call per swing.
            case 'A':
                idleTime = 0;
                int currentFrame = deathFrames.getKeyFrameIndex(animTime);

                // --- 발동 조건 체크 ---
                if (tierCode == 'B' ) {
                    if (currentFrame >= 6 && !attackStarted) {
                        // 1) 마법 공격 트리거
                        attackStarted = true;
                        castSkill(batch, alpha);
                    }
                } else {
                    // 2) 일반 공격(히트 프레임 6) 트리거
                    if (currentFrame >= 6 && !attackStarted) {
                        // 여기서 핵심: "발동 대기 중일 때만" 직사각형 몬스터 스킬 활성화

                        attackStarted = true;
                        // effectActive is set before castSkill, so castSkill takes its
                        // boosted-damage branch for this swing.
                        if (skillReady && monsterType2.equals("heavy1")) {
                            effectActive = true;
                            effectBounds.setPosition(hitbox.x - 110, hitbox.y);
                        }
                        castSkill(batch, alpha);
                    }
                }

                // --- 실제 애니메이션 그리기 ---
                batch.draw(deathFrames.getKeyFrame(animTime),
                        getX(), getY(),
                        getWidth(), getHeight());

                // After the swing the orc walks again with nextMode 'M', which targets boundaryX.
                if (deathFrames.isAnimationFinished(animTime)) {
                    animTime = 0f;
                    animState = 'W';
                    nextMode = 'M';
                    attackStarted = false;
                }
                break;

            // Dying: skillFrames holds the die-atlas frames. frozen makes the die sound, played
            // only for monsterType 'B', fire once. When the frames end, the bar is hidden, loot is
            // collected and the actor removes itself.
            case 'D':
                if (!frozen) {
                    frozen = true;
                    if (monsterType == 'B') {
                        SoundManager.getInstance().playSoundNowAt("die1", 0.9F);
                    }
                }

                if (!skillFrames.isAnimationFinished(animTime)) {
                    batch.draw(skillFrames.getKeyFrame(animTime),
                            getX(), getY(),
                            getWidth(), getHeight());
                } else {
                    if (statusIcon != null) {
                        statusIcon.setVisible(false);
                    }
                    super.collectTreasure(batch, alpha);
                    complete = true;
                    this.remove();
                }
                break;
            default: break;
        }

        drawIceEffect(batch, alpha, getX() + getWidth() / 2 - 15, getY() + getHeight() / 2 - 60);
        if (effectActive) {
            // effectTimer advances only while UiHelper.isPause is false. Otherwise the effect
            // animation stays on its current frame.
            if (!UiHelper.isPause) effectTimer += delta;

            // 12 frames at 0.05 s give a 0.6 s effect drawn 320 by 220 around effectBounds. Frame
            // 5 is reached at 0.25 s.
            if (monsterType2.equals("heavy1")) {
                int currentFrame = skillAnim.getKeyFrameIndex(effectTimer);

                if (!skillAnim.isAnimationFinished(effectTimer)) {
                    TextureRegion frame = skillAnim.getKeyFrame(effectTimer);
                    batch.draw(frame, effectBounds.x - 110 + 15, effectBounds.y - 65, 320, 220);
                } else {
                    effectActive = false;
                    effectTimer = 0;
                }

                // 효과 중간 프레임에서 범위 내 영웅에게 적용
                if (currentFrame >= 5 && skillReady) {
                    skillReady = false; // 중복 방지
                    for (int i = 0; i < heroes.size; i++) {
                        Hero hero = heroes.get(i);

                        if (!(hero.element == 'T' || hero.element == 'B')) {
                            hero.updateHitBoxPosition();

                            if (effectBounds.overlaps(hero.hitbox)) {
                                hero.startRetain(3);
                            }
                        }
                    }
                }
            }
        }

        // The aura loops skillAnim around the hitbox. After 5 s it ends and stateTime resets, so
        // the next charge delay starts fresh.
        if (invulnerable) {
            // Same rule as effectTimer: the aura timer only runs while isPause is false.
            if (!UiHelper.isPause) invulnerableTimer += delta;

            HitBox hitbox = getHitBox();
            TextureRegion skillFrame = skillAnim.getKeyFrame(invulnerableTimer, true);
            batch.draw(skillFrame, hitbox.x - 70, hitbox.y - 90, 200, 260);
            if (invulnerableTimer >= 5.f) {
                stateTime = 0;
                invulnerable = false;
            }
        }
    }


    @Override
    public boolean overlapsShape(Polygon other) {
        // The polygon's vertices already carry the (150, 30) offset, so it is anchored at the
        // actor origin. getHitBox() is called only to keep the hitbox in sync.
        hitShape.setPosition(getX(), getY());
        getHitBox();
        return Intersector.overlapsPolygons(hitShape, other);
    }

    @Override
    public void initBounds() {
        // 원본 다각형 셋업 (캐릭터 스프라이트와 동일한 순서)
        hitShape = new Polygon(new float[]{
                150, 30,   // 왼쪽 아래
                210, 30,   // 오른쪽 아래
                210, 140,  // 오른쪽 위
                150, 140   // 왼쪽 위
        });
        hitbox = new HitBox(getX() + 150, getY() + 20, 60, 120);
    }

    @Override
    public void updateHealthBarPosition() {
        // The health bar sits 20 left of the hitbox and 30 above its top.
        healthBar.setPosition(hitbox.x - 20, hitbox.y + hitbox.height + 30);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float alpha) {
        // Looped by poisonElapsed and drawn at the region's own size, offset 65 left of the hitbox
        // centre.
        TextureRegion poisonFrame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
        batch.draw(poisonFrame,
                hitbox.x + hitbox.width / 2 - 65, hitbox.y - 25
        );
    }

    public void setup(float x, float y, DataNode data, long atk, int level, int star, int count, char element,
                      TouchSkillEffect effect, ObjectList<Enemy2> monsters, ObjectList<Hero> heroes) {

        // data.name selects the variant; every later branch compares against it.
        monsterType2 = data.name;

        setPosition(x, y);
        setupMonster(monsterType2, heroes);
        initFromConfig(data, atk, level, star, element);
        this.monsters = monsters;
        hitCounter = count;

        animState = 'W';
        nextMode  = 'W';
        stateTime = 0f;

        this.effect = effect;
        skillReady = false;
        attackStarted = false;
        invulnerable = false;
        // Reset on each setup along with the skill flags, so a reused instance starts clean.
        damageReductionPercent = 60;
        effectTimer = 0;
        effectActive = false;

        // Tier 'B' stops at a random x between half the design width and 300 beyond it; other
        // tiers stop at x 117.
        if (tierCode == 'B') {
            boundaryX = MathUtil.randomRange(AssetLoader.designWidth / 2, AssetLoader.designWidth / 2 + 300);
        }
        else {
            boundaryX = 117;
        }

        // Frames already loaded for the same variant are reused; only the collision shapes are
        // moved to the new spot.
        if (attackFrames != null && lastMonsterType.equals(monsterType2)) {
            hitShape.setPosition(x, y);
            hitbox.setPosition(x, y);
        }
        else {
            lastMonsterType = monsterType2;
            String chaAtName = "", idleName = "", dieName = "", walkName = "";


            if (monsterType2.equals("heavy1")) {
                chaAtName = "__green_heavy_orc_attack_smash";
                idleName  = "__green_heavy_orc_idle";
                dieName   = "__green_heavy_orc_die";
                walkName = "__green_heavy_orc_walk";
            }
            else if (monsterType2.equals("heavy2")) {
                chaAtName = "__green_heavy_orc_attack_slam";
                idleName  = "__green_heavy_orc_idle_no_weapon";
                dieName   = "__green_heavy_orc_die_no_weapon";
                walkName = "__green_heavy_orc_walk_no_weapon";
            }
            else if (monsterType2.equals("heavy3")) {
                chaAtName = "__grey_heavy_orc_attack_slam";
                idleName  = "__grey_heavy_orc_idle_no_weapon";
                dieName   = "__grey_heavy_orc_die_no_weapon";
                walkName = "__grey_heavy_orc_walk_no_weapon";
            }
            else if (monsterType2.equals("heavy4")) {
                chaAtName = "__grey_heavy_orc_attack_smash";
                idleName  = "__grey_heavy_orc_idle";
                dieName   = "__grey_heavy_orc_die";
                walkName = "__grey_heavy_orc_walk";
            }

            // 정지 애니메이션 (0~19 20프레임)
            TextureRegion[] idleFrames = new TextureRegion[20];
            TextureAtlas idleAtlas = AssetLoader.assets.get("image/monster/orcs/" + monsterType2 + "/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 20; i++) {
                idleFrames[i] = idleAtlas.findRegion(idleName, i);
                if ( i == 0 ) {
                    setBounds(x, y, idleFrames[i].getRegionWidth(), idleFrames[i].getRegionHeight());
                }
            }
            attackFrames = new Animation<>(frameTime, idleFrames);

            TextureRegion[] walkFrames = new TextureRegion[12];
            TextureAtlas walkAtlas = AssetLoader.assets.get("image/monster/orcs/" + monsterType2 + "/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                walkFrames[i] = walkAtlas.findRegion(walkName, i);
            }
            // Walk frames go into idleFrames, which walk state 'W' draws at walkFrameTime.
            this.idleFrames = new Animation<>(walkFrameTime, walkFrames);

            TextureRegion[] attackFrames = new TextureRegion[10];
            TextureAtlas attackAtlas = AssetLoader.assets.get("image/monster/orcs/" + monsterType2 + "/attack1.atlas", TextureAtlas.class);
            for (int i = 0; i < 10; i++) {
                attackFrames[i] = attackAtlas.findRegion(chaAtName, i);
            }
            // Attack frames go into deathFrames, which attack state 'A' plays once.
            this.deathFrames = new Animation<>(frameTime, attackFrames);

            TextureRegion[] dieFrames = new TextureRegion[5];
            TextureAtlas dieAtlas = AssetLoader.assets.get("image/monster/orcs/" + monsterType2 + "/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 5; i++) {
                dieFrames[i] = dieAtlas.findRegion(dieName, i);
            }
            // Die frames go into skillFrames, which state 'D' plays.
            this.skillFrames = new Animation<>(frameTime, dieFrames);
            initBounds();
        }


        if (monsterType2.equals("heavy1")) {    // 스킬 발동 몬스터 추가

            TextureRegion[] frames = new TextureRegion[12];
            TextureAtlas atlas = AssetLoader.assets.get("image/effect/monster/monsterSkill03.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; ++i) {
                // Uses atlas indices 6 through 17 of the stone-bullet sequence.
                frames[i] = atlas.findRegion("Stone_Bullets_Right-animation", i + 6);
            }
            skillAnim = new Animation<>(0.05f, frames);

            if (effectBounds == null) {
                effectBounds = new HitBox();
            }
            effectBounds.setSize(100, 120);

            skillDelay = MathUtil.randomRange(5, 6);
        }
        else if (monsterType2.equals("heavy2") || monsterType2.equals("heavy3")) {
            // This writes the shared frameTime field, so any animation built later from frameTime
            // also uses 0.08 s.
            frameTime = 0.08f;
            TextureRegion[] frames = new TextureRegion[16];
            TextureAtlas atlas = AssetLoader.assets.get("image/effect/monster/golemSkill_aura.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; ++i) {
                frames[i] = atlas.findRegion("a", i + 1);
            }
            skillAnim = new Animation<>(frameTime, frames);

            skillDelay = MathUtil.randomRange(4, 5);
        }
        else if (monsterType2.equals("heavy4")) {
            // heavy4's first delay, 3–4 s, is shorter than the 5–6 s it rerolls to after each
            // charge.
            skillDelay = MathUtil.randomRange(3, 4);
        }

        initHealthBar(70);
        healthBar.setBounds(getX() + 25, getY() + getHeight() - 30, 70, 8);


        // The bar is built once per instance with range 0–3 and step 0.1, and that maximum is what
        // draw compares statusTimer against.
        if (statusIcon == null) {

            Color barColor = new Color();
            UiHelper.setBlueTint(barColor);

            ProgressBar.ProgressBarStyle statusStyle = new ProgressBar.ProgressBarStyle();
            statusStyle.background = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            statusStyle.knobBefore = UiHelper.createSolidDrawable((int) getWidth() - 70, 8, barColor);
            statusStyle.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            statusIcon = new ProgressBar(0f, 3f, 0.1f, false, statusStyle);
        }

        // Reset to empty on each setup; draw repositions it every frame while charging.
        statusIcon.setValue(0f);
        statusIcon.setBounds(getX() + 25, getY() + getHeight() - 20, 70, 8);
    }


    public void castSkill(Batch batch, float alpha) {
        // effectActive is true only on heavy1's charged swing. The text shows 1.5 times attack, so
        // attackPower 100 gives 100 + 50 = 150.
        if (effectActive) {
            SoundManager.getInstance().playSoundNow("launch2");
            int damage = (int)(attackPower + attackPower * 50 / 100);
            UiHelper.showFloatingText(157, getY() + getHeight() / 2 - 60, damage);
        }
        else  {
            SoundManager.getInstance().playSoundNow("launch2");
            if (monsterType2.equals("heavy4")) {
                // The pool is registered only once; the textValues entry serves as the marker that
                // registration already happened.
                if (UiHelper.textValues.get("CommonMonsterSkill") == null) {
                    Pools.register(MonsterSkillEffect.class, new ObjectPool<MonsterSkillEffect>(3, 100) {
                        @Override
                        protected MonsterSkillEffect newObject() {
                            UiHelper.log("CommonMonsterSkill newObject()!!");
                            return new MonsterSkillEffect();
                        }
                    });
                    UiHelper.textValues.put("CommonMonsterSkill", "CommonMonsterSkill");
                }

                MonsterSkillEffect skillEffect = Pools.obtain(MonsterSkillEffect.class);
                // A charged shot sends triple damage (100 gives 100 + 200 = 300) and consumes
                // skillReady; otherwise the projectile aims at the current target.
                if (skillReady) {
                    skillReady = false; // 중복 방지
                    skillEffect.resetForEnemy(this, (int)(attackPower + attackPower * 200 / 100), true);
                }
                else {
                    skillEffect.initWithTarget(this, target, heroes, element);
                }
                overlayGroup.addActor(skillEffect);
                sceneActors.add(skillEffect);
            }
            else {
                // The other variants only show their plain attack value as floating text at x 157.
                int damage = (int) attackPower;
                UiHelper.showFloatingText(157, getY() + getHeight() / 2 - 60, damage);
            }
        }
    }


    /**
     * Each call moves at most getStepDistance(moveSpeed) toward target8 along the normalized
     * direction.
     */
    public void moveTowardTarget(float delta) {
        if (!canAct()) return;

        if (moving) {
            position.set(getX(), getY());
            velocity.set(target8)
                    .sub(position)
                    .nor();

            stepDelta.set(velocity)
                    .scl(getStepDistance(moveSpeed));

            direction.set(stepDelta);

            // If the remaining distance is larger than one step, the orc advances one step;
            // otherwise it snaps to the target. For example, 10 units away with a step of 4 moves
            // 4.
            if (position.dst(target8) > direction.len()) {
                position.add(direction);
            } else {
                // ✅ 도착
                position.set(target8);
                moving = false;

                // ✅ 대기 상태로 전환
                if (nextMode == 'M') {
                    // Returning here skips setPosition, so the actor stays where the previous
                    // frame left it.
                    nextMode = 'W';
                    animTime = 0f;
                    animState = 'I'; // 대기 상태로 진입
                    return;
                }
            }
            setPosition(position.x, position.y);

            // && binds tighter than ||, so movement stops when y leaves the laneY to screenRightX
            // range, or when a wandering orc reaches boundaryX. Only the boundary case starts an
            // attack.
            if (position.y >= screenRightX || position.y <= laneY || position.x <= boundaryX && nextMode == 'W') {
                moving = false;
                if (nextMode == 'W' && position.x <= boundaryX) {
                    animTime = 0f;
                    animState = 'A';
                }
            }
        }
        else {
            // ✅ 이동 목표 랜덤 생성
            if (getX() <= AssetLoader.designWidth + 300) {
                if (nextMode == 'M') {
                    targetX = boundaryX;
                }
                else {
                    // Wandering targets lie 200 to 300 units left of the current x.
                    targetX = MathUtil.randomFloatRange(getX() - 300, getX() - 200);
                }
                // Half the time targetY falls above centerX and half the time below it.
                if (MathUtil.randomBoolean())
                    targetY = MathUtil.randomRange(centerX, screenRightX);
                else
                    targetY = MathUtil.randomRange(laneY, centerX);

                target8.set(targetX, targetY);
                moving = true;
            }
        }
    }
}
