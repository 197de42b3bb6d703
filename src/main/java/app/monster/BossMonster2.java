/*
 * Drives a boss enemy that wanders across the right side of the field, pauses, and attacks by
 * spawning a pooled elemental spell effect. It also periodically charges a status bar, which
 * switches it into a spell-sprite phase. draw is both the per-frame update and the renderer: it
 * first advances that timer cycle, then dispatches on the state char ('W' walk, 'I' idle, 'A'
 * attack, 'D' die). In 'W', updateMovement steps toward random targets and, after attackLimit
 * legs, switches to 'I', which leads to 'A' and then back to 'W'. spawn must run before draw,
 * because it builds the animations, health bar and status bar that draw uses.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.ElementalSkillEffect;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import game.audio.Animation;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

public class BossMonster2 extends Enemy2 {
    /**
     * Scratch vectors reused by updateMovement on every frame so stepping allocates nothing; pos
     * mirrors the actor position only during a step.
     */
    private Vec2 pos = new Vec2();
    private Vec2 vel = new Vec2();
    private Vec2 stepVector = new Vec2();
    private Vec2 steerVector = new Vec2();
    private Vec2 targetPoint = new Vec2();

    /**
     * attackLimit is how many wander legs run before the boss stops to idle and attack;
     * attackCount2 counts the legs picked since the last reset in updateMovement.
     */
    private int attackLimit;
    private int attackCount2;

    private String monsterName;
    private float healthBarOffset;

    /**
     * hitTimer measures how long the spell phase (pendingRemoval) has lasted and ends it at 10
     * seconds; cooldown is the stateTime that must pass before the next status-bar charge starts.
     */
    private float hitTimer;
    private float cooldown;

    /**
     * Last chosen wander target; targetX stays 0 until the first leg is picked after construction,
     * and that 0 selects the near-right range for the first leg.
     */
    private float targetX;
    private float targetY;
    private boolean moving;
    // 'W' = wandering, 'B' = pushed back to the left edge, heading back to attack
    private char moveMode;

    /**
     * Frame holders filled from the atlas on the first spawn; the Animation objects are built over
     * them and are kept for later spawns.
     */
    TextureRegion[] idleFrames3 = new TextureRegion[5];
    TextureRegion[] walkFrames = new TextureRegion[5];
    TextureRegion[] attackFrames3 = new TextureRegion[5];
    TextureRegion[] dieFrames = new TextureRegion[5];
    public game.audio.Animation<TextureRegion> spellAnimation;

    public BossMonster2() {
        attackLimit = 0;
        attackCount2 = 0;
        monsterName = "";
        healthBarOffset = 0f;
        hitTimer = 0f;
        cooldown = 0f;

        targetX = 0f;
        targetY = 0f;
        moving = false;
        moveMode = 'W';

        // Registers the pool that playSpellEffect takes ElementalSkillEffect instances from; each
        // constructed boss calls Pools.set for this class.
        Pools.set(ElementalSkillEffect.class, new ObjectPool<ElementalSkillEffect>(1, 3) {
            @Override
            protected ElementalSkillEffect newObject() {
                UiHelper.log("ElementalSkill newObject()!!");
                return new ElementalSkillEffect();
            }
        });
        // Cuts the elemental skill sheet into 4 columns by 3 rows and flattens it row by row, so
        // frame index = row*4 + col (row 1, col 2 gives frame 6): 12 frames at 0.05 s each, 0.6 s
        // per loop.
        TextureRegion[] spell = new TextureRegion[12];
        Texture atlas = AssetLoader.assets.get("image/effect/monster/elementalSkill.png", Texture.class);
        TextureRegion[][] spell2D = TextureRegion.split(atlas, atlas.getWidth() / 4, atlas.getHeight() / 3);
        int index = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                spell[index++] = spell2D[row][col];
            }
        }
        spellAnimation = new game.audio.Animation<>(0.05f, spell);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Timer cycle, advanced only while canAct(): wait until stateTime reaches cooldown, fill
        // the status bar up to its max value in seconds (4, set in spawn), then hold
        // pendingRemoval for 10 seconds. Example: a first cooldown of 8 starts the bar at 8 s and
        // the spell phase at 12 s, and normal sprites return at 22 s. stateTime then counts again
        // from 0 against the 9 to 13 cooldown drawn when the charge began.
        if (canAct()) {
            stateTime += delta;
            if (stateTime >= cooldown && !statusActive && !pendingRemoval) {
                statusActive = true;
                cooldown = MathUtil.random(9, 13);
                if (statusIcon.getStage() == null && UiHelper.mainGroup != null) {
                    UiHelper.mainGroup.addActor(statusIcon);
                }
                // Setting the animate duration to 0 makes the bar jump straight to 0 instead of
                // animating down from its last full value; 0.1 then restores smooth filling.
                statusIcon.setAnimateDuration(0f);
                statusIcon.setValue(0f);
                statusIcon.setAnimateDuration(0.1f);
                statusIcon.setVisible(true);
                statusTimer = 0f;
                hitTimer = 0f;
            }
            // stateTime is pinned at 0 while charging, so the cooldown counts only time spent
            // outside the charge.
            if (statusActive && !dead) {
                stateTime = 0f;
                statusTimer += delta;
                statusIcon.setPosition(getX() + 25f, getY() + getHeight() + (healthBarOffset - 10f));
                statusIcon.setValue(statusTimer);
                if (statusTimer >= statusIcon.getMaxValue()) {
                    pendingRemoval = true;
                    statusActive = false;
                    statusIcon.setVisible(false);
                }
            }
            // hitTimer is reset at each charge start, so every spell phase lasts 10 s; clearing
            // stateTime at the end makes the next cooldown count from that moment.
            if (pendingRemoval) {
                hitTimer += delta;
                if (hitTimer >= 10.0F) {
                    stateTime = 0f;
                    pendingRemoval = false;
                }
            }
        }
        // Drawing is skipped whenever UiHelper.isIdle is set, but the state transitions below
        // still run.
        switch (state) {
            case 'W':
                // Movement runs only in 'W'; a switch to 'I' or 'A' made inside it takes effect on
                // the next frame, and this frame still draws the walk sprite.
                updateMovement(stateTime);
                // During the spell phase the spell sheet replaces every sprite and is drawn 10
                // units left of the actor.
                if (pendingRemoval) {
                    if (!UiHelper.isIdle) {
                        batch.draw(spellAnimation.getKeyFrame(animTime, true),
                                getX() - 10f, getY(), getWidth(), getHeight());
                    }
                } else if (!UiHelper.isIdle) {
                    batch.draw(walkAnim.getKeyFrame(animTime, true),
                            getX(), getY(), getWidth(), getHeight());
                }
                break;
            case 'I':
                if (canAct()) {
                    phaseTime += delta;
                }
                if (pendingRemoval) {
                    if (!UiHelper.isIdle) {
                        batch.draw(spellAnimation.getKeyFrame(animTime, true),
                                getX() - 10f, getY(), getWidth(), getHeight());
                    }
                } else if (!UiHelper.isIdle) {
                    batch.draw(idleAnim.getKeyFrame(animTime, true),
                            getX(), getY(), getWidth(), getHeight());
                }
                // phaseTime grows only while canAct(), and the idle pause ends once it reaches
                // getSlowedSpeed().
                if (phaseTime >= getSlowedSpeed()) {
                    state = 'A';
                    animTime = 0.0f;
                }
                break;
            case 'A':
                // Attack frames are fetched without looping, so the finish check below can fire.
                phaseTime = 0f;
                if (pendingRemoval) {
                    if (!UiHelper.isIdle) {
                        batch.draw(spellAnimation.getKeyFrame(animTime),
                                getX() - 10f, getY(), getWidth(), getHeight());
                    }
                } else if (!UiHelper.isIdle) {
                    batch.draw(attackAnim.getKeyFrame(animTime), getX(), getY(), getWidth(), getHeight());
                }
                // The spell is cast once per attack, on key frame index 3 or later of the 5-frame
                // attack; hitTriggered blocks repeats until the animation finishes and clears it.
                if (attackAnim.getKeyFrameIndex(animTime) >= 3 && !hitTriggered) {
                    hitTriggered = true;
                    playSpellEffect(batch, parentAlpha);
                }
                if (attackAnim.isAnimationFinished(animTime)) {
                    animTime = 0f;
                    state = 'W';
                    hitTriggered = false;
                }
                break;
            case 'D':
                // frozen is set on entry so the die sound plays once, however many frames the
                // death animation takes.
                if (!frozen) {
                    frozen = true;
                    SoundManager.getInstance().playSoundNowAt("die5", 0.9f);
                }
                if (statusIcon.isVisible()) {
                    statusIcon.setVisible(false);
                }
                if (!dieAnim.isAnimationFinished(animTime)) {
                    if (!UiHelper.isIdle) {
                        batch.draw(dieAnim.getKeyFrame(animTime), getX(), getY(), getWidth(), getHeight());
                    }
                } else {
                    // After the last die frame, treasure is collected and the actor is flagged
                    // complete and removed.
                    super.collectTreasure(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;
            default:
                if (!UiHelper.isIdle) {
                    batch.draw(walkAnim.getKeyFrame(animTime, true), getX(), getY(), getWidth(), getHeight());
                }
                break;
        }
        // The ice overlay is drawn in every state, centred on the actor with fixed offsets.
        drawIceEffect(batch, parentAlpha, getX() - 31f + getWidth() / 2f, getY() - 37f + getHeight() / 2f);
    }

    @Override
    public void updateHealthBarPosition() {
        // The health bar sits 25 units in from the left and healthBarOffset above the top; the
        // status bar is drawn 10 units lower than this.
        float w = getX() + 25f;
        float wY = getY() + getHeight() + healthBarOffset;
        healthBar.setPosition(w, wY);
    }

    /**
     * Resets the boss for reuse. The config node supplies the name used to locate the atlas.
     * Animations and the status bar are built only on the first spawn, and later spawns just move
     * hitShape and hitBox. The first charge comes after a cooldown of 7 to 10, shorter than the 9
     * to 13 used afterwards.
     */
    public void spawn(float w, float wY, DataNode m, long newHp, int curstage, int level, int hitCount, char attackAttribute, TouchSkillEffect effect, ObjectList<Enemy2> enemies, ObjectList<Hero> monsters) {
        monsterName = m.name;
        setPosition(w, wY);
        setupMonster(monsterName, monsters);
        initFromConfig(m, newHp, curstage, level, attackAttribute);
        attackLimit = MathUtil.random(1, 3);
        this.effect = effect;
        this.enemies = enemies;
        this.hitCounter = hitCount;
        state = 'W';
        pendingRemoval = false;

        cooldown = 0.0F;
        stateTime = 0.0F;
        if (idleAnim == null) {
            // Regions are looked up as idle1..idle5, walk1..walk5, attack1..attack5 and
            // die1..die5; the first idle region sets the actor size that initBounds and both bars
            // depend on.
            TextureAtlas atlas = AssetLoader.assets.get("image/monster/boss/" + this.monsterName + "/" + this.monsterName + ".atlas", TextureAtlas.class);
            for (int i = 0; i < idleFrames3.length; i++) {
                idleFrames3[i] = atlas.findRegion("idle" + (i + 1));
                if (i == 0) {
                    setBounds(w, wY, idleFrames3[i].getRegionWidth(), idleFrames3[i].getRegionHeight());
                }
            }
            idleAnim = new Animation(frameDuration, idleFrames3);

            for (int i = 0; i < walkFrames.length; i++) {
                walkFrames[i] = atlas.findRegion("walk" + (i + 1));
            }
            walkAnim = new Animation(walkFrameDuration, walkFrames);

            for (int i = 0; i < attackFrames3.length; i++) {
                attackFrames3[i] = atlas.findRegion("attack" + (i + 1));
            }
            attackAnim = new Animation(frameDuration, attackFrames3);

            for (int i = 0; i < dieFrames.length; i++) {
                dieFrames[i] = atlas.findRegion("die" + (i + 1));
            }
            dieAnim = new Animation(frameDuration, dieFrames);
            initBounds();
        } else {
            hitShape.setPosition(w, wY);
            hitBox.setPosition(w, wY);
        }
        // Bar widths follow the actor width: a 200-wide sprite gives a health bar and a status bar
        // each 130 wide.
        initHealthBar(getWidth() - 40f);
        healthBar.setBounds(getX() + 25f, getY() + getHeight(), getWidth() - 70f, 8f);
        if (statusIcon == null) {
            Color color = new Color();
            UiHelper.setBlueTint(color);
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            style.knobBefore = UiHelper.createSolidDrawable((int) getWidth() - 60, 8, color);
            style.knob = UiHelper.createSolidDrawable(0, 8, Color.BLACK);
            // A range of 0 to 4 means a charge takes 4 s of statusTimer; the filled part uses the
            // blue tint.
            statusIcon = new ProgressBar(0.0F, 4.0F, 0.1F, false, style);
        }
        statusIcon.setValue(0.0F);
        statusIcon.setBounds(getX() + 25f, getY() + getHeight(), getWidth() - 70f, 8f);
        cooldown = MathUtil.random(7, 10);
        // elemental3 lifts both bars 10 units higher than the other bosses (offset 20 instead of
        // 10).
        if (monsterName.equals("elemental3")) {
            healthBarOffset = 20f;
        } else {
            healthBarOffset = 10f;
        }
    }

    /**
     * Each attack takes an effect from the pool registered in the constructor, ties it to this
     * caster, and hands it to both the scene group and UiHelper.sceneActors.
     */
    public void playSpellEffect(Batch batch, float parentAlpha) {
        ElementalSkillEffect spellEffect = Pools.obtain(ElementalSkillEffect.class);
        spellEffect.attachToCaster(this);
        UiHelper.mainGroup.addActor(spellEffect);
        UiHelper.sceneActors.add(spellEffect);
        SoundManager.getInstance().playSound("spell");
    }

    /**
     * Moves in straight steps of getStepDistance(moveSpeed) toward targetPoint, snapping onto it
     * when the remaining distance is at most one step. Example with attackLimit 2: a stop at count
     * 0 picks leg one, a stop at count 1 picks leg two, and the next stop finds 2 >= 2 and
     * switches to 'I'.
     */
    public void updateMovement(float delta) {
        if (!canAct()) {
            return;
        }
        if (moving) {
            pos.set(getX(), getY());
            steerVector.set(targetPoint).sub(pos).nor();
            vel.set(steerVector).scl(getStepDistance(moveSpeed));
            stepVector.set(vel);
            if (pos.dst(targetPoint) > stepVector.len()) {
                pos.add(stepVector);
            } else {
                pos.set(targetPoint);
                moving = false;
                // A 'B' leg returns toward the middle and goes straight into an attack without
                // idling.
                if (moveMode == 'B') {
                    state = 'A';
                    moveMode = 'W';
                }
            }
            setPosition(pos.x, pos.y);
            // Leaving the vertical band (screenRightX above, laneY below) or reaching x 187 halts
            // the step; hitting the left limit while wandering switches to mode 'B' so the next
            // leg heads back toward the middle.
            if (pos.y >= screenRightX ||
                    pos.y <= laneY ||
                    pos.x <= 187.0F) {
                moving = false;
                if (pos.x <= 187.0F && moveMode == 'W') {
                    moveMode = 'B';
                }
            }
        } else {
            // During the spell phase the next batch is 1 to 2 legs, otherwise 2 to 3.
            if (attackCount2 >= attackLimit) {
                if (pendingRemoval) {
                    attackLimit = MathUtil.random(1, 2);
                } else {
                    attackLimit = MathUtil.random(2, 3);
                }
                attackCount2 = 0;
                phaseTime = 0f;
                state = 'I';
                return;
            }
            if (state == 'W') {
                if (moveMode == 'W') {
                    // The first leg targets 150 to 400 units short of the design width; later legs
                    // range from x 387 up to 200 short of it.
                    if (targetX == 0.0F) {
                        targetX = (MathUtil.random((AssetLoader.designWidth - 400), (AssetLoader.designWidth - 150)));
                    } else {
                        targetX = (MathUtil.random(387, (AssetLoader.designWidth - 200)));
                    }
                    // Half the time the target y falls above centerX and otherwise below it.
                    if (MathUtil.randomBoolean()) {
                        targetY = (MathUtil.random(centerX, screenRightX));
                    } else {
                        targetY = (MathUtil.random(laneY, centerX));
                    }
                    attackCount2++;
                } else if (moveMode == 'B') {
                    targetX = (MathUtil.random((AssetLoader.designWidth / 2), ((AssetLoader.designWidth / 2) + 300)));
                    targetY = (MathUtil.random((centerX - 150), (centerX + 150)));
                }
                targetPoint.set(targetX, targetY);
                moving = true;
            }
        }
    }
}
