package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.ReadyAttackEffect;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

/**
 * DragonBoss2 class represents a more advanced boss monster with additional abilities.
 * It extends the Enemy2 class and includes new states, behaviors, and effects.
 */
public class DragonBoss2 extends Enemy2 {
    /**
     * Constructor for DragonBoss2. Registers the ready-attack effect pool and loads the weapon animation.
     */
    public DragonBoss2() {
        // Pool for "ready attack" visual effects
        Pools.registerPool(ReadyAttackEffect.class, new ObjectPool<ReadyAttackEffect>(1, 3) {
            @Override
            protected ReadyAttackEffect newObject() {
                UiHelper.log("MonsterSkill02 newObject()!!");
                return new ReadyAttackEffect();
            }
        });

        // Weapon animation frames
        n_2[] weapon2f = new n_2[5];
        for (int i = 0; i < 5; i++) {
            // Frames are named dragon01 to dragon05. The loop bound has to match the array length.
            weapon2f[i] = UiHelper.getAtlas("weapon").I("dragon0" + (i + 1));
        }
        this.weaponAnimation2 = new game.audio.Animation<>(0.16f, weapon2f);

        // Area of attack for different actions
        this.attackArea = new HitBox();
        this.attackArea.setSize(100f, 120f); // Default size for attack area
    }
    private game.audio.Animation<n_2> effectAnimation;

    //위치 속도
    private Vec2 position = new Vec2();
    private Vec2 velocity = new Vec2();
    private Vec2 maxStep = new Vec2();
    private Vec2 direction = new Vec2();
    private Vec2 target4 = new Vec2();

    // 리소스
    private float weaponStateTime = 0f;
    private String monsterKey1 = "";
    private float targetX = 0f;
    private float targetY = 0f;
    private boolean moving = false;

    // 페이즈 및 액션 류
    private char phase = 'W';
    private int phaseCounter = 0;
    private int burstCount  = 0;
    private int burstIndex  = 0;

    n_2[] idleFrames2 = new n_2[5];
    n_2[] runFrames = new n_2[5];
    n_2[] flyFrames = new n_2[5];
    n_2[] attackFrames2 = new n_2[5];
    n_2[] hurtFrames = new n_2[5];
    n_2[] effectFrames = new n_2[6];

    private game.audio.Animation<n_2> weaponAnimation2;
    private HitBox attackArea;

    /**
     * Draws the boss and its effects based on its current state.
     *
     * @param batch      The batch used for rendering. (텍스처 렌더링용 배치)
     * @param parentAlpha The alpha value for transparency. (부모 요소의 투명도 값)
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        switch (state) {
            case 'W': // Walking state (upright walking)
                updateBehavior(deltaTime);
                if(!UiHelper.DAMAGE_TEXT_OFF)
                    batch.draw(
                        runAnimation.getFrame(stateTime, true), // Run animation frame
                        getX(),
                        getY(),
                        getWidth(),
                        getHeight());
                break;

            case 'R': // Running/flying state (charge attack)
                updateBehavior(deltaTime);
                if(!UiHelper.DAMAGE_TEXT_OFF)
                    batch.draw(
                        flyAnimation.getFrame(stateTime, true), // Fly animation frame
                        getX(),
                        getY(),
                        getWidth(),
                        getHeight());

                // The weapon sprite appears only during the 'A' rush. All other moving phases show
                // the charge effect instead.
                if(phase=='A'){
                    // The weapon animation time only advances while the boss can act, so it pauses
                    // while the boss is held.
                    if(canAct()) weaponStateTime += stepTime;

                    if(!UiHelper.DAMAGE_TEXT_OFF)
                    batch.draw(
                            weaponAnimation2.getKeyFrame(weaponStateTime), // Weapon animation frame
                        getX() -15,
                        getY() + 25);
                }
                // 돌진 기 효과 표시
                if(phase != 'A'){
                    if(!UiHelper.DAMAGE_TEXT_OFF)
                    batch.draw(effectAnimation.getKeyFrame(stateTime, true), // Charge effect animation
                        getX() + 20,
                        getY() - 15);
                }
                break;

            case 'I': // Idle state with ice effect
                if (canAct()) {
                    elapsed = elapsed + stepTime;
                    if (statusActive) {
                        statusTimer = statusTimer + stepTime;
                        statusIcon.setPosition(getX() + 25, getY() + getHeight() - 20);
                        statusIcon.setValue(statusTimer);
                    }
                }
                if(!UiHelper.DAMAGE_TEXT_OFF)
                    batch.draw(idleAnimation.getFrame(stateTime, true), // Idle animation frame
                        getX(),
                        getY(),
                        getWidth(),
                        getHeight());

                // Once the rest time is over, a full status bar sends the boss to the body attack;
                // otherwise it goes back to moving.
                if (elapsed >= getSlowedSpeed()) {
                    if (statusTimer >= statusMax && statusActive) {
                        statusIcon.setVisible(false);
                        statusActive = false;
                        state = 'A'; // Post-charge attack state
                    } else {
                        state = 'R'; // Running/flying state
                    }
                    stateTime = 0f;
                }
                break;

            case 'A': // Body attack state
                elapsed = 0f;
                if(!UiHelper.DAMAGE_TEXT_OFF)
                    batch.draw(attackAnimation.getFrame(stateTime), // Attack animation frame
                        getX(),
                        getY(),
                        getWidth(),
                        getHeight());

                // The attack frame index guards with bulletSpawned, so only one effect is spawned
                // per swing even though draw runs every frame.
                if (attackAnimation.getFrameIndex(stateTime) >= 3 && !bulletSpawned) {
                    bulletSpawned = true;
                    spawnBullet(batch, parentAlpha); // Spawn a bullet attack
                }
                if (attackAnimation.isFinished(stateTime)) {
                    stateTime = 0f;
                    state = 'R'; // Return to running/flying state
                    bulletSpawned = false;
                }
                break;

            case 'D': // Death state
                // frozen makes the death sound play once, even though this case runs on every
                // frame until the hurt animation ends.
                if (!frozen) {
                    frozen = true;
                    SoundManager.getInstance().playSoundNowAt("die3", 0.9f); // Death sound
                }
                if (statusIcon.isVisible()) statusIcon.setVisible(false);
                if (!hurtAnimation.isFinished(stateTime)) {
                    if(!UiHelper.DAMAGE_TEXT_OFF)
                        batch.draw(hurtAnimation.getFrame(stateTime), // Hurt animation frame
                            getX(),
                            getY(),
                            getWidth(),
                            getHeight());
                } else {
                    // Treasure is collected and the actor removed only after the hurt animation
                    // has finished playing.
                    super.collectTreasure(batch, parentAlpha);
                    complete = true;
                    remove(); // Remove the boss from the game
                }
                break;

            default: // Any other state draws the run animation
                if(!UiHelper.DAMAGE_TEXT_OFF)
                    batch.draw(
                        runAnimation.getFrame(stateTime, true),
                        getX(),
                        getY(),
                        getWidth(),
                        getHeight());
                break;
        }

        // 아이스에 hit box 적용
        HitBox box = hitBox;
        float iceTextureWidth = 62f;  // 아이션 너비
        float iceTextureHeight = 90f;// 아이션 높이

        // The ice texture (62x90) is centered on the hit box. For example, a box at x=100 with
        // width 80 gives centerX = 100+40-31 = 109.
        float centerX = box.x + (box.width / 2f) - (iceTextureWidth / 2f);
        float centerY = box.y + (box.height / 2f) - (iceTextureHeight / 2f);

        drawIceEffect(batch, parentAlpha, centerX, centerY);
    }

    /**
     * Updates the position of the health bar over the boss's head.
     * 보스 머리 위 체력 바의 위치를 업데이트합니다.
     */
    @Override
    public void updateHealthBarPosition() {
        healthBar.setPosition(getX() + 25, getY() + getHeight() - 10);
    }

    /**
     * Initializes the boss entity with the specified parameters.
     * Sets up the boss's position, monsters, attack properties, and animations.
     *
     * @param x           X-coordinate for the boss's initial position. (보스의 초기 X 좌표)
     * @param y           Y-coordinate for the boss's initial position. (보스의 초기 Y 좌표)
     * @param node        Data node containing monster attributes. (몬스터 속성이 포함된 데이터 노드)
     * @param attackPower The monster's attack power. (몬스터의 공격력)
     * @param hitCount    Hit count passed to the configuration.
     * @param level       The monster's level. (몬스터의 레벨)
     * @param skill1Level Value stored as the hit counter.
     * @param skill1Type  Type passed to the configuration.
     * @param effect      The effect assigned to the monster. (몬스터 소환 시 등장 이펙트)
     * @param enemies     List of enemies in the battle. (전투에서 적들의 리스트)
     * @param heroes      List of heroes in the battle. (전투에서 영웅들의 리스트)
     */
    public void initialize(float x, float y, DataNode node, long attackPower, int hitCount, int level, int skill1Level, char skill1Type,
                           TouchSkillEffect effect, ObjectList<Enemy2> enemies, ObjectList<Hero> heroes) {
        this.monsterKey1 = node.key;
        setPosition(x, y); // Set the boss's position
        setupMonster(monsterKey1, heroes); // Setup monster attack properties

        initFromConfig(node, attackPower, hitCount, level, skill1Type); // Initialize from configuration
        this.effect = effect; // Assign the effect
        this.monsters = enemies; // Set the monsters list
        this.hitCounter = skill1Level; // Set the hit counter
        this.state = 'W'; // Start by Walking
        // Animations are loaded only the first time. A reused instance only moves its hit shapes
        // to the new spawn point.
        if(idleAnimation==null){
            // 이미지 로드
            TextureAtlas monsterAtlas = AssetLoader.assets.R("image/monster/boss/"+monsterKey1+"/"+monsterKey1 + ".atlas", TextureAtlas.class);

            // Load idle animation frames
            for (int i = 0; i < idleFrames2.length; i++) {
                idleFrames2[i] = monsterAtlas.O("IDLE", i);
                // Set boss hit box size
                if (i == 0) {this.setBounds(x, y, idleFrames2[i].c(), idleFrames2[i].b());}
            }
            idleAnimation = new Animation<>(frameTime,idleFrames2);

            // Load run animation frames
            for (int i = 0; i < runFrames.length; i++) {
                runFrames[i] = monsterAtlas.O("RUN", i);
            }
            runAnimation = new Animation<>(playMode,runFrames);

            // Load charge animation frames
            for (int i = 0; i < flyFrames.length; i++) {
                flyFrames[i] = monsterAtlas.O("FLY", i);
            }
            flyAnimation = new Animation<>(playMode,flyFrames);

            // Load body attack animation frames
            for (int i = 0; i < attackFrames2.length; i++) {
                attackFrames2[i] = monsterAtlas.O("ATTACK", i);
            }
            attackAnimation = new Animation<>(frameTime,attackFrames2);

            // Load hurt animation frames
            for (int i = 0; i < hurtFrames.length; i++) {
                hurtFrames[i] = monsterAtlas.O("HURT", i);
            }
            hurtAnimation = new Animation<>(frameTime,hurtFrames);

            // 파리 이펙트
            TextureAtlas effectAtlas = AssetLoader.assets.R("image/effect/fly_effect.atlas", TextureAtlas.class);

            for (int i = 0; i < effectFrames.length; i++) {
                effectFrames[i] = effectAtlas.O("ef_1", i);
            }
            this.effectAnimation = new game.audio.Animation<>(frameTime, effectFrames);

            this.initBounds();
        } else{
            this.hitShape.setPosition(x, y);
            this.hitBox.setPosition(x, y);
        }


        // Initialize health bar
        initHealthBar(getWidth() - 40); // Initialize the health bar with a specific width
        healthBar.setBounds(getX() + 25, getY() + getHeight() - 10, getWidth() - 60, 8); // Set health bar bounds

        // Initialize ice status icon
        if (statusIcon == null) {
            Color dstColor = new Color();
            UiHelper.setBlueTint(dstColor); // Set ice color
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            Color black = Color.BLACK;

            style.background = UiHelper.createSolidDrawable(0, 8, black);
            style.knobBefore = UiHelper.createSolidDrawable((int) this.getWidth() - 60,8, dstColor);
            style.knob = UiHelper.createSolidDrawable(0, 8, black);

            // The status bar runs from 0 to 1.5. Its value is statusTimer, so it fills over 1.5
            // seconds of acting time.
            statusIcon = new ProgressBar(0, 1.5f, 0.1f, false, style);
        }
        statusIcon.setValue(0f); // Set initial status value
        statusIcon.setBounds(getX() + 25, getY() + getHeight() - 20, getWidth() - 60, 8); // Set status bounds
    }

    /**
     * Spawns a bullet attack.
     * Attaches a pooled ready-attack effect to this boss and plays its launch sound.
     * @param batch       The batch used for rendering.
     * @param parentAlpha The alpha value for transparency. (부모 요소의 투명도 값)
     */
    public void spawnBullet(Batch batch, float parentAlpha) {
        ReadyAttackEffect effect = Pools.obtain(ReadyAttackEffect.class);
        effect.attachToCaster(this);
        UiHelper.mainGroup.addActor(effect);
        UiHelper.sceneActors.add(effect);
        SoundManager.getInstance().playSound("launch11");
    }

    public void updateBehavior(float delta) {

        if (!canAct()) return;
        // 타겟으로 이동
        if (this.moving) {
            // 몬스터 이동
            float stepDistance = this.moveDistance;
            // Each phase adds to the base moveDistance: 'A' (+1250) and 'B' (+750) cross the field
            // in a few frames, while 'F' and 'G' add only a little.
            if (phase == 'B')
                stepDistance += 750f;
            else if (phase == 'F')
                stepDistance += 6f;
            else if (phase == 'G')
                stepDistance += 3;
            else if(phase=='A')
                stepDistance += 1250f;

            // The step is direction times getStepDistance(stepDistance). maxStep is the largest
            // distance allowed this frame.
            position.set(getX(), getY());
            direction.set(target4).sub(position).nor();
            velocity.set(direction).scl(getStepDistance(stepDistance));
            maxStep.set(velocity);  // 이동할 최대 거리 설정
            float dist = position.dst(target4);

            // When the remaining distance is within one step, the boss lands exactly on target4
            // instead of overshooting. Only then do the phase transitions below run.
            if (dist > maxStep.len()) {
                // 너무 멀면 일정 거리만큼 움직임
                position.add(maxStep);
            } else {
                // 목표 위치로 정확하게 이동 후 멈춤
                position.set(target4);
                this.moving = false;


                // Phase order: 'W' walks in once, then 'F' charges left until four targets have
                // been reached, 'B' retreats to the right edge, 'A' rushes to x=187 and hits an
                // area, and 'G' makes bursts of short hops right before the idle rest in state
                // 'I'.
                if (phase == 'W') {
                    phase = 'F';

                    stateTime = 0f;
                    state = 'R';
                    // Returning here skips setPosition, so the boss stays where it was this frame.
                    // The new phase takes effect on the next call.
                    return;
                } else if (phase == 'F') {
                    // phaseCounter goes up once per target picked in the else branch, so 'B'
                    // starts after the fourth 'F' target is reached.
                    if (phaseCounter >= 4) {
                        phase = 'B';
                        state = 'R';
                        phaseCounter = 0;
                    }
                } else if (phase == 'B') {
                    this.phase = 'A';
                    weaponStateTime = 0f;
                    state = 'R';
                } else if (phase ==  'A') {

                    // 폭발 광역 공격 효과음
                    SoundManager.getInstance().playSound("explosion2");
                    ScreenShake.getInstance().startShake(8, 290, false);

                    // The multiply uses long before the int cast, so large attackPower does not
                    // overflow while being scaled. For example, 1000 gives 1000*180/100 = 1800.
                    int dmg = (int) (this.attackPower * 180l / 100l); // 공격력의 180%

                    UiHelper.showFloatingText(182, getY() + this.getHeight()/2 -30, dmg);

                    // 범위 지정 (사각형)
                    attackArea.setPosition(getX() - 30, getY()+20); // 보스 발밑 위치

                    for (int i = 0; i < heroes.size; i++) {
                        Hero hero = heroes.get(i);
                        // Heroes in state 'T' or 'B' are not hit by the area attack.
                        if(hero.state=='T' || hero.state=='B') continue;
                        hero.updateHitBoxPosition();

                        if (attackArea.overlaps(hero.hitbox)) {
                            hero.startRetain(3);
                        }
                    }
                    // attackArea is only placed for this overlap test and then moved back to the
                    // origin.
                    attackArea.setPosition(0, 0);
                    phase = 'G';
                    state = 'R';
                    phaseCounter = 0;
                    burstCount = 3;
                } else if (phase == 'G') {
                    // burstCount is 3 for the first 'G' run after an area attack and then a random
                    // 2 or 3. burstIndex allows two 'G' runs before 'F' comes back.
                    if (phaseCounter >= burstCount) {
                        burstCount = MathUtil.randomInt(2, 3);
                        if (burstIndex < 1) {
                            phase = 'G';
                            burstIndex++;
                        } else {
                            burstIndex = 0;
                            phase = 'F';
                        }
                        phaseCounter = 0;
                        if (statusIcon.getStage() == null) {
                            Group parentGroup = UiHelper.mainGroup;
                            if (parentGroup != null) {
                                parentGroup.addActor(statusIcon); // Add icon to UI
                            }
                        }
                        // Setting the animate duration to 0 makes the bar drop to empty at once
                        // instead of sliding down from its last value.
                        statusIcon.setAnimateDuration(0.0f); // 애니메이션 시간을 0으로 설정
                        statusIcon.setValue(0);            // 값을 즉시 변경
                        statusIcon.setAnimateDuration(0.1f); // 애니메이션 시간을 다시 원래대로 설정 (선택 사항)

                        statusIcon.setVisible(true); // 상태 아이콘을 화면에 표시
                        statusActive = true; // 활성화 상태 플래그 설정
                        // Entering 'I' starts the rest period. draw() fills statusTimer, and when
                        // elapsed reaches getSlowedSpeed() it moves to 'A' (full bar) or 'R'.
                        state = 'I';
                        elapsed = 0f;
                        statusTimer = 0;
                    }
                }
            }
            // 위치 반영
            setPosition(position.x, position.y);

            // The y bounds are checked against screenRightX and laneY, the same pair used to pick
            // targetY, so any move that leaves that band stops on the next frame and a new target
            // is picked.
            if (position.y >= screenRightX || position.y <=laneY || position.x <= 187f) {

                moving = false;

                if (position.x <= 187) {
                    if (phase == 'F') phase = 'B';
                    else if(phase=='A') phase = 'G';

                    if(position.x <= 100f) phase = 'B';
                }
            }
        } else {

            if(phase=='W'){
                targetX = MathUtil.randomFloat(getX()-300f,getX()-200f);
                targetY = MathUtil.randomFloat(getY()-50f,getY()+50f);
                state = 'W';
                phaseCounter = 0;
            }
            else if (phase == 'F' || phase == 'G') {
                if (phase == 'F') {
                    targetX = MathUtil.randomFloat(getX() - 220f, getX() - 150f);

                } else {
                    // Near or left of mid-screen the hops to the right are longer (150-200) than
                    // they are further right (60-100).
                    if(getX() <= AssetLoader.designWidth/2+150)
                        targetX = MathUtil.randomFloat(getX() + 150f, getX() + 200f);
                    else
                        targetX = MathUtil.randomFloat(getX() + 60f, getX() + 100f);
                }

                if (MathUtil.randomBool())
                    targetY = MathUtil.randomInt(centerX, screenRightX);
                else
                    targetY = MathUtil.randomInt(this.laneY, centerX);

                state = 'R';
                phaseCounter = phaseCounter+1;
            } else if (phase == 'B') {
                int designWidth = AssetLoader.designWidth;
                targetX = MathUtil.randomInt(designWidth-200, designWidth-150);
                targetY = MathUtil.randomInt(centerX-100, centerX+100);
            } else if (phase == 'A') {

                // The fixed x of 187 is exactly the left limit checked above, so the 'A' rush
                // always finishes by reaching its target, and the area attack fires.
                targetX = 187;
                targetY = getY();
            }

            this.target4.set(targetX, targetY);
            this.moving = true;
        }
    }
}
