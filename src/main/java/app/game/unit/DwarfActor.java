/*
 * Animates a mining dwarf as a state machine driven by draw. It mines at a claimed slot ('A'),
 * walks back to a return point ('W' with flipped set), idles there while collecting through the
 * DwarfProgressActor ('I'), then walks to the next free slot and mines again. Slots live in the
 * shared slotOwners map: an empty owner string marks a free slot, and a dwarf claims or releases
 * one by writing its name or an empty string. The constructor builds only the idle animation, so
 * configure must run before draw reaches 'I', 'W' or 'A'; placeAt parks the dwarf in 'P', which
 * only draws idle frames.
 */
package app.game.unit;

import core2.Time;

import game.hero.skill.SkillActorState;

import game.audio.SaveData;
import game.audio.SoundManager;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;

import app.effect2.DwarfProgressActor;

import util.Easing;
import util.HitBox;
import util.MathUtil;
import util.Vec2;

import util2.Clock;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.LinkedHashMap;

import graphics.Texture;

public class DwarfActor extends SkillActorState {
    /**
     * Accumulated elapsed time; while it is still 0, the 'A' state adds nothing to miningProgress,
     * so mining advances only after persistLastTime or a collection in 'I' has raised it.
     */
    public long lastTime = 0;
    /**
     * Set while the dwarf heads back or waits at the return point; it mirrors the sprite and tells
     * 'W' and 'I' which leg of the trip is running.
     */
    public boolean flipped = false;

    /**
     * Shared with the caller and, being a LinkedHashMap, scanned in insertion order, so the first
     * free slot is the earliest inserted key whose owner is empty.
     */
    LinkedHashMap<Vec2, String> slotOwners;
    /** Reference to world instance */
    DwarfProgressActor world;

    // Animations
    private Animation<TextureRegion> walkAnimation;
    private Animation<TextureRegion> idleAnimation;
    private Animation<TextureRegion> mineAnimation;

    private Image stoneImage;
    private Image[] rockImages;

    float width = 110, height = 110;

    private char state = 'I'; // 'P' - placeAt, 'A'-attack, 'I'-idle, 'W'-walking

    /**
     * Animation clock, reset to 0 at each new swing so that mineAnimation, played without looping,
     * can report when a swing has finished.
     */
    private float stateTime = 0;

    /**
     * Per-frame walking step, used only in 'W' after scaling by UiHelper.scaleByFrameRate.
     */
    private float swingSpeed = 1.8f;
    /**
     * True from the first 'I' frame after a return until the dwarf leaves, so the collection block
     * runs once per return.
     */
    private boolean hitting = false;
    /**
     * Progress needed before the dwarf leaves its slot; configure and setMiningDuration replace
     * this default.
     */
    private float miningDuration = 90;
    private float miningProgress = 0;

    private float idleTime = 0;

    private long savedTime = 0;

    private Vec2 dwarfPosition = new Vec2();
    private Vec2 desiredVelocity = new Vec2();
    private Vec2 steering = new Vec2();
    private Vec2 velocity = new Vec2();
    private Vec2 target = new Vec2();
    private float startX = 0, startY = 0;

    float targetX = 0, targetY = 0;
    float slotX = AssetLoader.designWidth / 2 + 160;
    float slotY = AssetLoader.designHeight / 2 + 80;
    float stoneX = AssetLoader.designWidth / 2 + 150;
    float stoneY = AssetLoader.designHeight / 2 - 70;

    private String dwarfId = "";

    /**
     * Splits the idle sheet into a 4 x 3 grid read row by row into 12 frames; the hitbox starts at
     * the 110 x 110 actor size and follows the actor in draw.
     */
    public DwarfActor() {
        int cols = 4;
        int rows = 3;
        TextureRegion[] regionFrames = new TextureRegion[4 * 3];
        int idx = 0;

        // Initial dwarf idle animation
        Texture idle = AssetLoader.assets.get("image/hero/dwarf/Dwarf_Idle_Pickaxe_Spritesheet.png", Texture.class);
        TextureRegion[][] regions = TextureRegion.split(idle, idle.getWidth() / cols,
                idle.getHeight() / rows);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                regionFrames[idx++] = regions[i][j];
            }
        }
        idleAnimation = new Animation<>(0.07f, regionFrames);
        setBounds(0, 0, width, height);

        hitbox = new HitBox(0, 0, width, height);
    }

    /**
     * Each call builds new walk (4 x 3) and mining (4 x 2) animations and new stone and rock
     * images, replacing any earlier ones.
     */
    public void loadAnimations() {
        // Create walking animation
        int cols = 4;
        int rows = 3;
        TextureRegion[] regionFrames = new TextureRegion[4 * 3];
        int idx = 0;

        Texture walk = AssetLoader.assets.get("image/hero/dwarf/Dwarf_Walk_Pickaxe_Spritesheet.png", Texture.class);
        TextureRegion[][] regions = TextureRegion.split(walk, walk.getWidth() / cols,
                walk.getHeight() / rows);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                regionFrames[idx++] = regions[i][j];
            }
        }
        walkAnimation = new Animation<>(0.065f, regionFrames);

        // Create mining animation
        float frameDuration = MathUtil.randomFloat(0.075f, 0.085f);
        int colDwarf = 4;
        int rowDwarf = 2;
        regionFrames = new TextureRegion[4 * 2];
        idx = 0;

        Texture dwarf = AssetLoader.assets.get("image/hero/dwarf/Dwarf_Mining_Light_Spritesheet.png", Texture.class);
        regions = TextureRegion.split(dwarf, dwarf.getWidth() / colDwarf,
                dwarf.getHeight() / rowDwarf);
        for (int i = 0; i < rowDwarf; i++) {
            for (int j = 0; j < colDwarf; j++) {
                regionFrames[idx++] = regions[i][j];
            }
        }
        // The random frame time of 0.075 to 0.085 makes one 8-frame swing last about 0.6 to 0.68,
        // and it differs per dwarf, so their swings drift apart.
        mineAnimation = new Animation<>(frameDuration, regionFrames);

        stoneImage = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
        rockImages = new Image[3];
        for (int i = 0; i < rockImages.length; i++) {
            // The three rock images, rock1 to rock3, are reused for every swing.
            rockImages[i] = new Image(UiHelper.getAtlas("weapon").findRegion("rock" + (i + 1)));
        }
    }

    /**
     * Loads the remaining animations, links the shared slot map and world, claims a free slot,
     * switches to 'A' and stores the saved remaining time.
     */
    public void configure(float x, float y, String name,
                          LinkedHashMap<Vec2, String> slotOwners, DwarfProgressActor world, String savedRemainingTime,
                          float miningDuration) {
        this.setName(name);

        loadAnimations();

        // Encrypt data
        try {
            // If encryption fails, only the stack trace is printed and dwarfId keeps its previous
            // value, which is then the key for saving and collecting.
            dwarfId = CryptoHelper.getInstance().encrypt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The return point is offset from the given position; for x 200 and y 100 the dwarf walks
        // back to (190, 130) after each mining run.
        targetX = x - 10;
        targetY = y + 30;
        slotX += 90;
        slotY += 10;
        stoneX += 90;
        stoneY += 10;
        this.slotOwners = slotOwners;
        this.world = world;

        this.miningDuration = miningDuration;

        // Moves the actor onto the first free slot and claims it; with no free slot the actor
        // keeps its current position and holds no slot.
        for (Vec2 pos : slotOwners.keySet()) {
            if (slotOwners.get(pos).equals("")) {
                this.setBounds(pos.x, pos.y, width, height);
                slotOwners.put(pos, this.getName());
                break;
            }
        }

        state = 'A';
        // A null value gives 0; any other string must parse as a long, or NumberFormatException
        // escapes configure.
        savedTime = savedRemainingTime == null ? 0 : Long.parseLong(savedRemainingTime);
    }

    public void placeAt(float x, float y) {
        this.setPosition(x, y);
        this.state = 'P';
    }

    public void setMiningDuration(float miningDuration) {
        this.miningDuration = miningDuration;
    }

    public void setSavedTime(long time) {
        this.savedTime = time;
    }

    public void setMiningProgress(float miningProgress) {
        this.miningProgress = miningProgress;
    }

    /**
     * Sets progress and both time fields first, then writes the time to the local dwarf row keyed
     * by dwarfId; a failed write only prints the stack trace and leaves the in-memory values
     * updated.
     */
    public void persistLastTime(long time, float miningProgress) {
        this.miningProgress = miningProgress;
        this.lastTime = time;
        try {
            savedTime = time;
            // Save to local
            SaveData.getInstance().execSql("update dwarf set lastTime=" + savedTime + " where id = '" + dwarfId.replace("'", "''") + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        stateTime += Time.DeltaTimer.delta();

        // Aligns the hitbox before any state moves the actor, so a move made below reaches the
        // hitbox on the next frame.
        this.hitbox.setPosition(this.getX(), this.getY());

        switch (this.state) {
            case 'P':
                batch.draw(idleAnimation.getKeyFrame(stateTime, true),
                        this.getX(),
                        this.getY(),
                        this.getWidth(),
                        this.getHeight()
                );
                break;

            case 'I':
                idleTime += Time.DeltaTimer.delta();

                // While the world is below its maximum progress, an idle dwarf either starts
                // mining if it has not just returned, or collects once and then leaves for a new
                // slot.
                if (world.getProgress() < world.getMaxProgress()) {
                    if (!hitting && !flipped) {
                        state = 'A';
                        // Random start offset up to 1; since a swing lasts about 0.6 to 0.68, a
                        // larger offset ends the first swing on the next 'A' frame.
                        stateTime = MathUtil.randomFloat(0, 1);
                    } else {
                        if (!hitting && flipped) {
                            hitting = true;
                            SoundManager.getInstance().playSoundNow("UI_Electric_07");
                            try {
                                // Compare current check local time
                                long token = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
                                // Adds the time since the decrypted local token to lastTime and
                                // copies the result to savedTime; lastTime 1000, Clock.now() 5000
                                // and token 4000 make both 2000.
                                savedTime = lastTime += Clock.now() - token;

                                // Collect only while the progress bar is not full
                                if (world.progressBar.getValue() < world.progressBar.getMaxValue()) {
                                    miningProgress = 0;
                                    // The stone icon appears at the dwarf's centre and fades over
                                    // 0.8 only when collectDwarf accepts the collection; it is
                                    // removed when the dwarf leaves.
                                    if (world.collectDwarf(this.dwarfId, savedTime)) {
                                        stoneImage.getColor().a = 1f;
                                        stoneImage.addAction(Actions.alpha(0, 0.80f));
                                        stoneImage.setPosition(this.getX() + (this.getWidth() / 2f), this.getY() + (this.getHeight() / 2f) - 40);
                                        if (UiHelper.mainGroup != null) {
                                            UiHelper.mainGroup.addActor(stoneImage);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure anywhere in this block, from decrypting or parsing the
                                // token to collecting, sets savedTime from the elapsed server time
                                // instead.
                                savedTime = UiHelper.getElapsedServerTime();
                                e.printStackTrace();
                            }
                        }

                        // Progress keeps running while the dwarf waits at the return point,
                        // counted from the reset a collection makes.
                        miningProgress += Time.DeltaTimer.delta();

                        // idleTime was set to 0 on arrival, so the dwarf waits until it reaches 1
                        // before leaving.
                        if (idleTime >= 1 && hitting) {
                            stoneImage.remove();
                            state = 'W';
                            flipped = false;
                            hitting = false;

                            // Get next available slot
                            for (Vec2 pos : slotOwners.keySet()) {
                                // If no slot is free, target still holds the return point, so the
                                // next 'W' frame arrives at once and the dwarf mines there without
                                // owning a slot.
                                if (slotOwners.get(pos).equals("")) {
                                    // Try to enter the empty slot
                                    target.set(pos.x, pos.y);
                                    slotOwners.put(pos, this.getName());
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // With the world full, a returned dwarf still walks to a free slot; once
                    // there, 'A' sees the full world and drops it back to idle.
                    hitting = false;
                    if (flipped) {
                        state = 'W';
                        flipped = false;
                        // Get next available slot
                        for (Vec2 pos : slotOwners.keySet()) {
                            if (slotOwners.get(pos).equals("")) {
                                // Try to enter the empty slot
                                target.set(pos.x, pos.y);
                                slotOwners.put(pos, this.getName());
                                break;
                            }
                        }
                    }
                }

                batch.draw(idleAnimation.getKeyFrame(stateTime, true),
                        !flipped ? this.getX() : this.getX() + this.getWidth(),
                        this.getY(),
                        !flipped ? this.getWidth() : -this.getWidth(),
                        this.getHeight()
                );
                break;
            case 'W':
                batch.draw(walkAnimation.getKeyFrame(stateTime, true),
                        !flipped ? this.getX() : this.getX() + this.getWidth(),
                        this.getY(),
                        !flipped ? this.getWidth() : -this.getWidth(),
                        this.getHeight()
                );
                // Moves one step toward the target and snaps onto it when the remaining distance
                // is no longer than the step, so the dwarf never overshoots.
                dwarfPosition.set(this.getX(), this.getY());
                // Reaching to target position and load up...
                velocity.set(target).sub(dwarfPosition).nor();
                desiredVelocity.set(velocity).scl(UiHelper.scaleByFrameRate(swingSpeed));
                steering.set(desiredVelocity);
                if (dwarfPosition.dst(target) > steering.len()) {
                    dwarfPosition.add(steering);
                    // Walking out to a slot counts toward miningProgress; walking back does not.
                    if (!flipped) {
                        miningProgress += Time.DeltaTimer.delta();
                    }
                }
                else {
                    // Reached to the target destination.
                    dwarfPosition.set(target);

                    // If returning, back to idle.
                    // If Moving forward, go back to mining.
                    if (!flipped) {
                        // Reset so the first swing at the slot starts from frame 0.
                        stateTime = 0;
                        state = 'A';
                    } else {
                        state = 'I';
                        idleTime = 0;
                    }
                }
                this.setPosition(dwarfPosition.x, dwarfPosition.y);
                break;
            case 'A':
                // Mining frames are drawn without looping, so isAnimationFinished can mark the end
                // of each swing; when flipped, x 300 and width 110 draw from 410 with width -110,
                // covering 300 to 410.
                batch.draw(mineAnimation.getKeyFrame(stateTime),
                        !flipped ? this.getX() : this.getX() + this.getWidth(),
                        this.getY(),
                        this.getOriginX(), this.getOriginY(),
                        !flipped ? this.getWidth() : -this.getWidth(), this.getHeight(),
                        this.getScaleX(), this.getScaleY(), this.getRotation()
                );
                if (lastTime > 0)
                    miningProgress += Time.DeltaTimer.delta();

                if (world.getProgress() >= world.getMaxProgress()) {
                    state = 'I';
                    idleTime = 0;
                } else {
                    // Leaving: the dwarf turns back toward the return point and frees the slot it
                    // holds, so another dwarf can claim it.
                    if (miningProgress >= miningDuration) {
                        state = 'W';
                        flipped = true;
                        startX = targetX;
                        startY = targetY;
                        target.set(startX, startY);
                        // Release this slot
                        for (Vec2 pos : slotOwners.keySet()) {
                            if (slotOwners.get(pos).equals(this.getName())) {
                                slotOwners.put(pos, "");
                                break;
                            }
                        }
                    } else if (mineAnimation.isAnimationFinished(stateTime)) {
                        if (UiHelper.rollChance(2)) {
                            SoundManager.getInstance().playSoundNow("clash01");
                        }

                        // Restarting the clock begins the next swing; the three shared rocks each
                        // rise 15 and move sideways by up to 30 either way over 0.25, then remove
                        // themselves.
                        stateTime = 0;
                        for (Image rock : rockImages) {
                            rock.setPosition(this.getX() - 10, this.getY() + (this.getHeight() / 2f) - 30);
                            TemporalAction move = Actions.moveBy((MathUtil.random.nextFloat() - 0.5f) * 60, 15, 0.25f);
                            move.setInterpolation(Easing.easeOut);
                            if (UiHelper.mainGroup != null)
                                UiHelper.mainGroup.addActor(rock);
                            rock.addAction(Actions.sequence(
                                    move,
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            rock.remove();
                                        }
                                    })
                            ));
                        }
                    }
                }
                break;
            default:
                // Any other state draws idle frames at their natural size rather than the actor's
                // bounds.
                batch.draw(idleAnimation.getKeyFrame(stateTime, true), this.getX(), this.getY());
                break;
        }
    }

    public long getSavedTime() {
        return savedTime;
    }
}
