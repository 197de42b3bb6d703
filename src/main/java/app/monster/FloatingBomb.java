/*
 * Controls a floating bomb that hangs a swinging weight beneath it and comes in three random
 * looks, each with its own explosion animation. reset4 prepares a spawn and loads the shared art
 * on first use. Bombs of grade 'E' are driven by updateEnemyState and explode on reaching state
 * 'A', damaging their target. Other bombs drift left through moveOrDetonate, wait out a timer in
 * 'I', then explode. Either way, the 'D' state plays the explosion, calls explode once part way
 * through, then collects treasure and removes the actor.
 */
package app.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;

public class FloatingBomb extends Enemy2 {

    TextureRegion bombRegion;
    Image fuseImage;
    String ownerName = "";
    /**
     * Holds the name of the chosen bomb sprite. It selects the explosion animation and health bar
     * height, and lets reset4 skip reloading an unchanged region.
     */
    String bombType = "";
    /**
     * Weight rotation in degrees, kept between about -10 and 10. swingingBack tells whether it is
     * currently increasing.
     */
    float fuseSwing = 0;
    boolean swingingBack = false;

    public FloatingBomb() {
        super();

        setSize(70f, 70f);
    }

    @Override
    public HitBox updateHitBox() {

        // These offsets match initBounds: 15 right of and 50 below the actor's origin.
        hitbox.setPosition(getX() + 15f, getY() - 50f);

        return hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        if (state != 'D') {
            // The weight moves only on acting frames, and its position is also refreshed only
            // then.
            if (canAct()) {

                // SWING LOGIC FOR MONSTER FUSE
                fuseImage.setPosition(getX() + 20f, getY() - 72f);

                // The weight turns 0.2 degrees per frame between -10 and 10, so a sweep from one
                // side to the other takes about 100 acting frames.
                if (swingingBack) {
                    fuseSwing += 0.2f;
                    if (fuseSwing >= 10f) {
                        swingingBack = false;
                    }
                } else {
                    fuseSwing -= 0.2f;
                    if (fuseSwing <= -10f) {
                        swingingBack = true;
                    }
                }
                fuseImage.setRotation(fuseSwing);
            }
        }

        // Enemy bombs run updateEnemyState every frame and never call moveOrDetonate, so their
        // state changes come from there.
        if (grade == 'E') {
            updateEnemyState();
        }

        switch (state) {
            case 'W': // Walking

                if (grade != 'E') {
                    moveOrDetonate();
                }

                batch.draw(bombRegion, getX(), getY());
                fuseImage.draw(batch, parentAlpha);
                break;
            case 'I': // Idle/Attack

                if (canAct()) {
                    timer += delta;
                }
                batch.draw(bombRegion, getX(), getY());
                fuseImage.draw(batch, parentAlpha);

                // When the fuse timer reaches the slowed speed, the bomb enters 'D'. attacking is
                // cleared because the 'D' branch uses it to record whether explode has run.
                if (timer >= getSlowedSpeed()) {
                    stateTime = 0f;
                    state = 'D';
                    dead = true;
                    attacking = false;
                }
                break;

            case 'A':  // Attack

                if (grade == 'E') {  // An enemy bomb explodes immediately
                    stateTime = 0f;
                    state = 'D';
                    dead = true;
                    attacking = false;
                } else {
                    // A non-enemy bomb here only restarts its timer and stays in 'A'.
                    timer = 0f;  // Reset timer after attack
                }
                break;

            case 'D': // Death
                // The bar stays hidden for the whole explosion.
                healthBar.setVisible(false);
                Animation<TextureRegion> explosionAnim;

                // The explosion matches the look chosen in reset4. Crossbones plays primaryAnim,
                // plain plays secondaryAnim, and any other name, such as the spikey one, plays
                // tertiaryAnim.
                if (bombType.equals("floating_bomb_crossbones_no_weight")) {
                    explosionAnim = primaryAnim;
                } else if (bombType.equals("floating_bomb_plain_no_weight")) {
                    explosionAnim = secondaryAnim;
                } else {
                    explosionAnim = tertiaryAnim;
                }
                if (!explosionAnim.isFinished(stateTime)) {
                    batch.draw(explosionAnim.getKeyFrame(stateTime), getX() - 55f, getY() - 40f);
                    // explode runs only once, on the first frame whose key frame index is 4 or
                    // more. Setting attacking first blocks repeats on later frames.
                    if (explosionAnim.getKeyFrameIndex(stateTime) >= 4 && !attacking) {
                        attacking = true;
                        explode(batch, parentAlpha);
                    }
                } else {
                    // Once the animation finishes, treasure is collected and the bomb removes
                    // itself.
                    super.collectTreasure(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;
        }

        drawIceEffect(batch, parentAlpha, getX() + getWidth() / 2 - 25f, getY() + getHeight() / 2 - 50f);
    }

    @Override
    public void initBounds() {
        // Initialize hitShape
        hitShape = new Polygon(new float[]{
            15, -50,  // Bottom-left
            40, -50,   // Bottom-right
            40, 60,  // Top-right
            15, 60  // Top-left
        });

        // Initialize hitbox
        hitbox = new HitBox(getX() + 15f, getY() - 50f, 30f, 100f);
    }

    @Override
    public void positionHealthBar() {
        if (bombType.equals("floating_bomb_plain_no_weight")) {
            // The plain bomb's bar sits 9 units higher than the others.
            healthBar.setPosition(getX() + 5f, getY() + getHeight() + 17f);
        } else {
            healthBar.setPosition(getX() + 5f, getY() + getHeight() + 8f);
        }
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        // Looping poison frames are centred 70 left of the bomb's middle and 80 below its origin,
        // with no idle check.
        TextureRegion player = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
        batch.draw(player, getX() + getWidth() / 2 - 70, this.getY() - 80f);
    }

    @Override
    public void drawWeaponEffect(Batch batch, float parentAlpha) {
        TextureRegion player = stunAnimation.getKeyFrame(stunElapsed, true);
        // The stun loop is drawn at the top edge of the hitbox, shifted 50 left of its middle.
        batch.draw(player, hitbox.x + hitbox.width / 2 - 50f, hitbox.y + hitbox.height);
    }

    public void reset4(float x, float y, DataNode dataNode, long parentHash, int maxAttackCount,
                       int attackPower, int goldDrop, char rarity, TouchSkillEffect skillEffect,
                       ObjectList<Enemy2> enemies, ObjectList<Hero> temp) {

        // ownerName keeps the type name from the config node.
        ownerName = dataNode.typeName;

        setPosition(x, y);

        setupMonster(dataNode.typeName, temp);
        initFromConfig(dataNode, parentHash, maxAttackCount, attackPower, rarity);

        this.goldDrop = goldDrop;
        this.boundaryX = 0;
        this.attacking = false;
        state = 'W';
        this.skillEffect = skillEffect;
        this.targets = enemies;
        this.slideSpeed = 0f;
        this.attackCount = 0;
        this.attackInterval = 0;
        // The fuse timer starts at zero for each spawn.
        timer = 0f;

        // The random value picks one of three looks. Crossbones is kept if it is none of 0, 1 or
        // 2.
        int rand = MathUtil.randomInt(0, 2);

        String bombName = "floating_bomb_crossbones_no_weight";

        if (rand == 0) {
            bombName = "floating_bomb_crossbones_no_weight";
        } else if (rand == 1) {
            bombName = "floating_bomb_plain_no_weight";
        } else if (rand == 2) {
            bombName = "floating_bomb_spikey_no_weight";
        }

        // The first reset4 loads the bomb and weight art and three 8-frame explosions, with frame
        // durations of 0.09 for purple and green and 0.056 for black, and builds the bounds. Later
        // calls only swap the bomb region when the look changes.
        if (bombRegion == null) {
            bombRegion = new TextureRegion(UiHelper.getAtlas("weapon").findRegion(bombName));
            fuseImage = new Image(UiHelper.getAtlas("weapon").findRegion("weight"));

            TextureRegion[] frames = new TextureRegion[8];
            TextureAtlas explode1 = AssetLoader.assets.get("image/effect/monster/contraption2_explode1.atlas", TextureAtlas.class);

            for (int i = 0; i < frames.length; i++) {
                // Explosion frames are looked up by name with indexes 1 to 8.
                frames[i] = explode1.findRegion("floating_bomb_explode_purple", i + 1);
            }

            primaryAnim = new Animation<TextureRegion>(0.09f, frames);

            TextureRegion[] frames2 = new TextureRegion[8];
            TextureAtlas explode2 = AssetLoader.assets.get("image/effect/monster/contraption2_explode2.atlas", TextureAtlas.class);

            for (int i = 0; i < frames2.length; i++) {
                frames2[i] = explode2.findRegion("floating_bomb_explode_green", i + 1);
            }

            secondaryAnim = new Animation<TextureRegion>(0.09f, frames2);

            TextureRegion[] frames3 = new TextureRegion[8];
            TextureAtlas explode3 = AssetLoader.assets.get("image/effect/monster/contraption2_explode3.atlas", TextureAtlas.class);

            for (int i = 0; i < frames3.length; i++) {
                frames3[i] = explode3.findRegion("floating_bomb_explode_black", i + 1);
            }

            tertiaryAnim = new Animation<TextureRegion>(0.056f, frames3);

            initBounds();
        } else {
            if (!bombType.equals(bombName)) {
                bombRegion.setRegion(UiHelper.getAtlas("weapon").findRegion(bombName));
            }
        }

        bombType = bombName;

        hitShape.setPosition(x, y);
        hitbox.setPosition(x, y);

        initHealthBar(getWidth() - 30f);

        healthBar.setBounds(getX() + 65f, getY() + getHeight() + 75f, 60f, 8f);

        // The weight is straightened, given a top pivot and resized to 30 by 80.
        fuseImage.setRotation(0f);
        fuseImage.setOrigin(Align.top);
        fuseImage.setSize(30f, 80f);

        // Enemy bombs aim and have their delay cut by a third; for example, 3 becomes 2, stored in
        // both delay and nextDelay.
        if (grade == 'E') {
            aiming = true;
            float delay = this.delay;
            nextDelay = this.delay = delay - delay / 3f;
        }
    }

    public void explode(Batch batch, float parentAlpha) {

        // Enemy bombs damage their current target only if one is set and not already dead.
        if (grade == 'E') { // Enemy Bomb

            if (this.target != null) {
                if (!this.target.dead) {
                    this.target.takeDamage(attackPower);
                }
            }

        } else { // Player Bomb

            // Player bombs show the damage number and shake the screen only when isPastLine is
            // false.
            if (!isPastLine()) {
                UiHelper.showFloatingText(getX(), getY(), (int) attackPower);
                ScreenShake.getInstance().startShake(6f, 250f, false);
            }

        }

    }

    public void moveOrDetonate() {
        // Nothing happens on frames where the bomb cannot act.
        if (!canAct()) {
            return;
        }

        // While isPastLine holds, the bomb steps left by getStepDistance(speed). The first frame
        // it does not, it stops in 'I' with stateTime cleared, where the fuse timer runs.
        if (isPastLine()) {
            setX(getX() - getStepDistance(speed));
        } else {
            state = 'I';
            stateTime = 0f;
        }
    }
}
