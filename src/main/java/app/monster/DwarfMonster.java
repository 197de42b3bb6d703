/*
 * Runs a treasure dwarf that wanders near the right edge and idles between batches of legs. After
 * 20 seconds on its state timer it walks out past the right edge and removes itself. When killed
 * it shows a closed chest for 0.4 s, then an open chest while the reward rolled in spawn (gold,
 * stones or jewels) is granted once and a coin fly effect is launched. The actor is removed 2 s
 * after death. draw is both update and renderer and calls updateMovement in 'W'; spawn must run
 * first to set HP, reward and timers.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect2.CoinFlyEffect;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import game.audio.Animation;
import game.audio.SaveData;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;
import util2.Pools;

public class DwarfMonster extends Enemy2 {
    // 'G' = gold, 'S' = stones, 'J' = jewels
    private char dropType = 'G';
    /**
     * goldReward2 is paid only for 'G' drops and rewardCount only for 'S'; both are cleared in
     * spawn before the roll.
     */
    private int goldReward2 = 0;
    private int rewardCount = 0;

    private final int spawnLimit;

    /**
     * Scratch vectors reused by updateMovement on every step.
     */
    private Vec2 position;
    private Vec2 velocity;
    private Vec2 stepVector;
    private Vec2 steerVector;
    private Vec2 targetPoint;

    private float targetX;
    private float targetY;
    private boolean moving;
    /**
     * chasing marks the exit run, and once it is set, reaching targetPoint removes the actor;
     * rewardGiven makes the death reward run once.
     */
    private boolean chasing;
    private boolean rewardGiven;

    /**
     * idleLimit is how many legs run before an idle pause; idleCount counts them.
     */
    private int idleLimit;
    private int idleCount;

    Image openBoxImage;
    Image closeBoxImage;

    public DwarfMonster() {
        spawnLimit = 1;
        position = new Vec2();
        velocity = new Vec2();
        stepVector = new Vec2();
        steerVector = new Vec2();
        targetPoint = new Vec2();

        targetX = 0f;
        targetY = 0f;
        moving = false;
        chasing = false;
        rewardGiven = false;

        idleLimit = 0;
        idleCount = 0;

        // Both sheets are split into 4 columns by 3 rows and flattened row by row into 12 frames:
        // 0.07 s each for idle (0.84 s per loop) and 0.065 s for walk (0.78 s), which leaves
        // frameDuration at 0.065.
        frameDuration = 0.07f;
        TextureRegion[] idleFrames = new TextureRegion[12];
        Texture atlas = AssetLoader.assets.get("image/hero/dwarf/Dwarf_Idle_Spritesheet.png", Texture.class);
        TextureRegion[][] grid = TextureRegion.split(atlas, atlas.getWidth() / 4, atlas.getHeight() / 3);
        int index = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                idleFrames[index++] = grid[row][col];
            }
        }
        idleAnim = new Animation(frameDuration, idleFrames);

        frameDuration = 0.065f;
        TextureRegion[] walkFrames = new TextureRegion[12];
        atlas = AssetLoader.assets.get("image/hero/dwarf/Dwarf_Walk_Spritesheet.png", Texture.class);
        TextureRegion[][] gg = TextureRegion.split(atlas, atlas.getWidth() / 4, atlas.getHeight() / 3);
        index = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                walkFrames[index++] = gg[row][col];
            }
        }
        walkAnim = new Animation(frameDuration, walkFrames);

        // The fixed 130 by 130 size must be set before initBounds, which derives the hit shape and
        // hit box from it.
        setBounds(0f, 0f, 130f, 130f);
        initBounds();

        closeBoxImage = new Image(UiHelper.getAtlas("icon").findRegion("Chest_Closed_Red_Right"));
        openBoxImage = new Image(UiHelper.getAtlas("icon").findRegion("Chest_Open_Red_Right"));
    }

    @Override
    public HitBox updateHitBox() {
        // Keeps the box at the same 18, 5 inset that initBounds uses; movement calls this after
        // every position change.
        hitBox.setPosition(getX() + 18f, getY() + 5f);
        return hitBox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (canAct()) {
            // stateTime is reset only in spawn, so it is the total time since spawn while canAct()
            // and drives the 20 s exit in updateMovement.
            stateTime += delta;
        }
        if (dead) {
            deathTime += delta;
            healthBar.setVisible(false);
            // The closed chest shows for the first 0.4 s of death, and the open chest from then
            // until removal at 2 s.
            if (deathTime <= 0.4f) {
                closeBoxImage.setPosition(getX() - 40f + getWidth() / 2f, getY() + getHeight() / 2f - 55f);
                if (!UiHelper.isIdle) {
                    closeBoxImage.draw(batch, parentAlpha);
                }
            } else {
                openBoxImage.setPosition(getX() - 40f + getWidth() / 2f, getY() + getHeight() / 2f - 55f);
                if (!UiHelper.isIdle) {
                    openBoxImage.draw(batch, parentAlpha);
                }
                if (!rewardGiven) {
                    // rewardGiven makes this block run on the first open-chest frame only.
                    UiHelper.wave += 1;
                    rewardGiven = true;
                    String text = "";
                    // A failure while granting the reward is printed and swallowed, so the coin
                    // effect still launches and the actor is still removed.
                    try {
                        switch (dropType) {
                            case 'G':
                                UiHelper.goldCount += goldReward2;
                                text = Integer.toString(goldReward2);
                                break;
                            case 'S':
                                SaveData.getInstance().addStone(true, rewardCount);
                                UiHelper.gemCount += rewardCount;
                                break;
                            case 'J':
                                SaveData.getInstance().addJewel(true, 2);
                                UiHelper.level += 2;
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only gold drops give the effect a text (the amount); the other types pass
                    // the empty string.
                    CoinFlyEffect coinfly = Pools.obtain(CoinFlyEffect.class);
                    coinfly.start(getX() - 25f + getWidth() / 2f, getY() - 35f + getHeight() / 2f, dropType, text);
                    UiHelper.mainGroup.addActor(coinfly);
                    UiHelper.sceneActors.add(coinfly);
                }
                if (deathTime >= 2.0f) {
                    complete = true;
                    remove();
                }
            }
            // A dead dwarf returns before the state switch, so no walk, idle or ice drawing
            // happens.
            return;
        }
        switch (state) {
            case 'W':
                // stateTime is passed in as the total elapsed time, not a frame step.
                updateMovement(stateTime);
                if (!UiHelper.isIdle) {
                    // When facingRight is false the sprite is mirrored by drawing from the right
                    // edge with negative width.
                    batch.draw(walkAnim.getKeyFrame(animTime, true), facingRight ? getX() : (getX() + getWidth()), getY(),
                            facingRight ? (getWidth()) : -(getWidth()), getHeight());
                }
                break;
            case 'I':
                if (canAct()) {
                    phaseTime += delta;
                }
                if (!UiHelper.isIdle) {
                    batch.draw(idleAnim.getKeyFrame(animTime, true), facingRight ? getX() : (getX() + getWidth()), getY(),
                            facingRight ? (getWidth()) : -(getWidth()), getHeight());
                }
                // Idle lasts until phaseTime reaches getSlowedSpeed(), and walking then resumes.
                if (phaseTime >= getSlowedSpeed()) {
                    animTime = 0.0f;
                    state = 'W';
                }
                break;
            default:
                if (!UiHelper.isIdle) {
                    batch.draw(idleAnim.getKeyFrame(animTime, true), getX(), getY(), getWidth(), getHeight());
                }
                break;
        }
        drawIceEffect(batch, parentAlpha, getX() - 30f + getWidth() / 2f, getY() - 70f + getHeight() / 2f);
    }

    @Override
    public void initBounds() {
        // For the 130 by 130 size the polygon spans x 18 to 112 and y 0 to 100, and the hit box is
        // 94 by 80 at offset 18, 5.
        float[] points = new float[]{18f, 0f, getWidth() - 18f, 0f,
                getWidth() - 18f, getHeight() - 30f, 18f, getHeight() - 30f};
        hitShape = new Polygon(points);
        float w = getX() + 18f;
        float y = getY() + 5f;
        float width = getWidth() - 36f;
        float height = getHeight() - 50f;
        hitBox = new HitBox(w, y, width, height);
    }

    @Override
    public void updateHealthBarPosition() {
        // The health bar is placed 35 units in and 40 below the top, inside the sprite.
        float w = getX() + 35f;
        float h = getY() + getHeight() - 40f;
        healthBar.setPosition(w, h);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        if (!UiHelper.isIdle && !UiHelper.isIdle) {
            batch.draw(poisonHitAnimation.getKeyFrame(poisonElapsed, true),
                    getX() - 70f + getWidth() / 2f, getY() - 20f);
        }
    }

    /**
     * Resets the dwarf for reuse and rolls its HP and reward. HP example: baseHp 1000 at stage
     * 2500 uses factor 300, giving 1000 + 1000*300/100 = 4000. With baseHp 0 or less, HP comes
     * from the stage alone: stage 10 gives 10 + 50 + 70 = 130.
     */
    public void spawn(float x, float y, long baseHp, int stage, ObjectList<Hero> monsters) {
        setPosition(x, y);
        setupMonster("dwarf", monsters);
        // HP grows by another 100% of the base for every 1000 stages
        long newHp = baseHp > 0L ? (long) (baseHp + baseHp * ((stage > 1000) ? ((stage > 2000) ? ((stage > 3000) ? ((stage > 4000) ? ((stage > 5000) ? ((stage > 6000) ? ((stage > 7000) ? ((stage > 8000) ? ((stage > 9000) ? 1000 : 900) : 800) : 700) : 600) : 500) : 400) : 300) : 200) : 100) / 100L) : (long) (stage + 50 + stage * 700 / 100);
        rewardCount = 0;
        goldReward2 = 0;
        // rollChance(1.0) is tried first for jewels; failing that, rollChance(3.0) gives stones,
        // with a count range that rises with stage. Otherwise the drop is gold of stage*5 + 2000,
        // so stage 40 gives 2200.
        if (UiHelper.rollChance(1.0F)) {
            dropType = 'J';
        } else if (UiHelper.rollChance(3.0F)) {
            if (stage <= 100) {
                rewardCount = MathUtil.random(2, 8);
            } else if (stage <= 300) {
                rewardCount = MathUtil.random(3, 10);
            } else if (stage <= 600) {
                rewardCount = MathUtil.random(4, 12);
            } else if (stage <= 900) {
                rewardCount = MathUtil.random(5, 14);
            } else if (stage <= 1200) {
                rewardCount = MathUtil.random(6, 16);
            } else {
                rewardCount = MathUtil.random(7, 18);
            }
            dropType = 'S';
        } else {
            goldReward2 = stage * 500 / 100 + 2000;
            dropType = 'G';
        }
        hp = newHp;
        maxHp = newHp;
        monsterType = 'M';
        state = 'W';
        detectRange = 150f;
        moveSpeed = 150f;
        speed = MathUtil.randomFloat(2.0F, 3.5F);
        facingRight = true;
        dead = false;
        complete = false;
        rewardGiven = false;
        chasing = false;
        moving = false;

        // Clearing targetX makes the first leg use the near-right range; clearing stateTime
        // restarts the 20 s exit clock.
        idleLimit = MathUtil.random(2, 4);
        idleCount = 0;
        deathTime = 0f;
        stateTime = 0f;
        targetX = 0f;
        hitShape.setPosition(x, y);
        hitBox.setPosition(x, y);
        initHealthBar(60f);
        healthBar.setBounds(getX() + 25f, getY() + getHeight() - 30f, 60f, 8f);
    }

    /**
     * Uses the boss's straight-step scheme: it moves getStepDistance(moveSpeed) toward targetPoint
     * and snaps onto it when within one step. The parameter receives stateTime from draw, so the
     * exit check compares total time rather than a frame step.
     */
    public void updateMovement(float delta) {
        if (!canAct()) {
            return;
        }
        // after 20 seconds the dwarf runs off the right edge and disappears
        if (delta >= 20.0F && !chasing) {
            chasing = true;
            facingRight = false;
            moving = true;
            // The exit target is 50 units past the design width at a random height between laneY
            // and screenRightX; facingRight false draws the sprite mirrored.
            targetPoint.set((AssetLoader.designWidth + 50), MathUtil.random(laneY, screenRightX));
        }
        if (moving) {
            position.set(getX(), getY());
            steerVector.set(targetPoint).sub(position).nor();
            velocity.set(steerVector).scl(getStepDistance(moveSpeed));
            stepVector.set(velocity);
            if (position.dst(targetPoint) > stepVector.len()) {
                position.add(stepVector);
            } else {
                position.set(targetPoint);
                moving = false;
                // Reaching the exit target ends the dwarf; an ordinary leg just stops and waits
                // for the next pick.
                if (chasing) {
                    complete = true;
                    remove();
                }
            }
            setPosition(position.x, position.y);
            updateHitBox();
            // The same vertical band and x 187 limit as the boss halt the current leg.
            if (position.y >= screenRightX ||
                    position.y <= laneY ||
                    position.x <= 187.0F) {
                moving = false;
            }
        } else {
            // After idleLimit legs the dwarf idles, re-rolling the next limit (2 to 4) and its
            // speed.
            if (idleCount >= idleLimit) {
                idleLimit = MathUtil.random(2, 4);
                idleCount = 0;
                speed = MathUtil.randomFloat(2.0F, 3.5F);
                phaseTime = 0f;
                state = 'I';
                return;
            }
            // Inside the band from 800 short of the design width to 50 past it, a fresh leg is
            // picked: the first lands 150 to 400 short of the edge, later ones 100 to 800 short.
            if (getX() <= (AssetLoader.designWidth + 50) &&
                    getX() >= (AssetLoader.designWidth - 800)) {
                if (targetX == 0f) {
                    targetX = (MathUtil.random((AssetLoader.designWidth - 400), (AssetLoader.designWidth - 150)));
                } else {
                    targetX = (MathUtil.random((AssetLoader.designWidth - 800), (AssetLoader.designWidth - 100)));
                }
                // The hit box is refreshed first so its centre matches the current x; facingRight
                // becomes true when the target lies left of that centre.
                updateHitBox();
                if (hitBox.x + hitBox.width / 2f >= targetX) {
                    facingRight = true;
                } else {
                    facingRight = false;
                }
                if (MathUtil.randomBoolean()) {
                    targetY = (MathUtil.random(centerX, screenRightX));
                } else {
                    targetY = (MathUtil.random(laneY, centerX));
                }
                targetPoint.set(targetX, targetY);
                moving = true;
                idleCount++;
            } else {
                // Outside that band the dwarf heads for the screen centre, and that leg still
                // counts toward idleLimit.
                targetPoint.set((AssetLoader.designWidth / 2), (AssetLoader.designHeight / 2));
                moving = true;
                idleCount++;
            }
        }
    }
}
