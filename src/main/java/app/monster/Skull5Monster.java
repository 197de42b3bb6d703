/*
 * Runs a melee skull enemy as a state machine that advances once per draw() call. It walks left
 * until isPastLine() fails, then alternates an idle wait of attackCooldown seconds with a 12-frame
 * strike, and returns to walking when a strike ends while still past the line. A strike shakes the
 * screen and shows the base damage as floating text, once per attack animation through
 * attackTriggered. setup() must run before draw(); it resets per-spawn state and loads the
 * animations and bounds only on the first call for an instance.
 */
package app.monster;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.skill.TouchSkillEffect;
import game.audio.Animation;
import game.audio.ScreenShake;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Skull_5 Monster
 */
public class Skull5Monster extends Enemy2 {

    /**
     * Ten-frame looping overlay shown while invulnerable; it is built on the first frame that
     * needs it and then kept.
     */
    private Animation<TextureRegion> headSkillAnim;

    @Override
    public HitBox updateHitBox() {
        // The (50, 10) offset matches the lower-left corner of hitShape, so both cover the same
        // 50x80 area.
        hitBox.setPosition(getX() + 50, getY() + 10);
        return hitBox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);


        switch (state) {
            case 'I' -> {
                if(canAct()) idleTime += deltaTime;
                // attackFrames holds the 8 idle frames loaded in setup.
                batch.draw(attackFrames.getKeyFrame(stateTime, true), getX(), getY());
                // The next attack starts once idleTime reaches attackCooldown; the idle timer
                // only grows while the monster can act.
                if (idleTime >= attackCooldown ) {
                    stateTime = 0f;
                    attackTriggered = false;
                    state = 'A';
                }
            }
            case 'A' -> {
                // Cleared on every attack frame so the next idle wait starts from zero.
                idleTime = 0f;
                batch.draw(deathFrames.getKeyFrame(stateTime), getX(), getY());
                // deathFrames holds the 12 strike frames at 0.055 s, so the hit lands at frame 6,
                // about 0.33 s in; strike sets attackTriggered, limiting it to once per animation.
                if (deathFrames.getFrameIndex(stateTime) >= 6  && !attackTriggered) {
                    strike(batch, parentAlpha);
                }
                // When the strike animation ends the monster walks again while still past the
                // line, otherwise it idles.
                if (deathFrames.isAnimationFinished(stateTime)) {
                    stateTime = 0f;
                    if (isPastLine()) {
                        state = 'W';
                    } else {
                        state = 'I';
                    }
                }
            }
            case 'W' -> {
                walk();
                // idleFrames holds the 16 walk frames, drawn looping while walk() moves the actor.
                batch.draw(idleFrames.getKeyFrame(stateTime, true), getX(), getY());
            }
            // Plays the 16 die frames once, then collects the treasure, marks the monster complete
            // and removes the actor.
            case 'D' -> {
                if (!skillFrames.isAnimationFinished(stateTime)) {
                    batch.draw(skillFrames.getKeyFrame(stateTime), getX(), getY() - 10);
                } else {
                    super.collectTreasure(batch, parentAlpha);
                    complete=true;
                    remove();
                }
            }
        }


        float ecx = hitBox.x + hitBox.width / 2;
        float ecy = hitBox.y + hitBox.height / 2;
        // The ice effect is anchored at the hit box centre, shifted 30 px left and 35 px down.
        drawIceEffect(batch, parentAlpha, ecx - 30, ecy - 35);
        updateInvulnerable();
        if (invulnerable) {
            if (headSkillAnim == null) {
                TextureRegion[] frames = new TextureRegion[10];
                TextureAtlas atlas = AssetLoader.assets.load(
                    "image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < 10; i++) {
                    // Region indices run from 1 to 10, unlike the 0-based monster frames loaded in
                    // setup.
                    frames[i] = atlas.O("appear", i + 1);
                }
                headSkillAnim = new Animation<>(0.13f, frames);
            }
            TextureRegion frame = headSkillAnim.getKeyFrame(invulnerableTimer, true);
            batch.draw(frame,
                hitBox.x + hitBox.width / 2 - 65,
                hitBox.y + hitBox.height / 2 - 70);
        }
    }

    @Override
    public boolean isPastX( float x) {
        // The argument is replaced, so the check is made at x = 116 + 101 = 217 whatever the
        // caller passes.
        x=116+101;
        return super.isPastX(x);
    }

    @Override
    public boolean overlapsShape(Polygon shape) {
        // Placing the relative polygon at the actor origin puts the 50-100 by 10-90 box in world
        // space; updateHitBox keeps the rectangle in step.
        hitShape.setPosition(getX(), getY());
        updateHitBox();
        return Intersector.overlaps(hitShape, shape);
    }

    @Override
    public void initBounds() {
        hitShape = new Polygon(new float[]{
                50, 10,
                100, 10,
                100, 90,
                50, 90});
        // Matches the polygon's corners: offset (50, 10), size 50x80.
        hitBox = new HitBox(getX()+50, getY()+10, 50, 80);
    }

    @Override
    public void positionHealthBar() {
        // HP bar follows the monster
        healthBar.setPosition(hitBox.x - 5, hitBox.y + hitBox.height + 15);
    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {

        TextureRegion frame = poisonHitAnimation.getKeyFrame(poisonElapsed, true);
        batch.draw(frame,
            hitBox.x + hitBox.width / 2 - 65,
            hitBox.y - 25);
    }

    /**
     * Resets per-spawn state on every call, but builds the animations and hit shapes only when
     * attackFrames is missing, so an instance can be set up again without reloading atlases.
     */
    public void setup(float x, float y, DataNode node, long maxHealth, int turn,int boss, int hitCounter, char spawn, TouchSkillEffect effect, ObjectList<Enemy2> enemyList,
                      ObjectList<Hero> heroList)  {
        setName(node.name);
        this.setPosition(x, y);
        this.setupMonster(node.name, heroList);
        initFromConfig(node, maxHealth, turn,boss,  spawn);
        this.hitCounter = hitCounter;

        boundaryX = 0;

        attackTriggered = false;
        state = 'W';
        this.effect = effect;
        this.enemyList = enemyList;
        frameIndex=0;
        frameCount=0;

        // A null attackFrames gates all atlas loading; frames go into fields by use in draw():
        // idle into attackFrames, walk into idleFrames, strike into deathFrames, die into
        // skillFrames.
        if (attackFrames == null) {
            setBounds(x, y, 116f, 104f);

            TextureRegion[] idleWPnimation = new TextureRegion[8];
            TextureAtlas atlasAW = AssetLoader.assets.load("image/monster/skulls/skull5/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; i++) {
                idleWPnimation[i] = atlasAW.O("Wariror_Idle", i);
            }
            attackFrames = new Animation<>(idleFrameTime, idleWPnimation);

            TextureRegion[] walkWPAnimation = new TextureRegion[16];
            TextureAtlas atlasWW = AssetLoader.assets.load("image/monster/skulls/skull5/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) {
                walkWPAnimation[i] = atlasWW.O("Warior_walk", i);
            }
            idleFrames = new Animation<>(walkFrameTime, walkWPAnimation);

            TextureRegion[] shootWPnimation = new TextureRegion[12];
            TextureAtlas atlasA = AssetLoader.assets.load("image/monster/skulls/skull5/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) {
                shootWPnimation[i] = atlasA.O("Warrior_Hitting", i);
            }
            // 12 strike frames at 0.055 s make one attack last 0.66 s.
            deathFrames = new Animation<>(0.055f, shootWPnimation);

            TextureRegion[] dieWPAnimation = new TextureRegion[16];
            TextureAtlas atlasD = AssetLoader.assets.load("image/monster/skulls/skull5/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) {
                dieWPAnimation[i] = atlasD.O("Warior_Die", i);
            }
            skillFrames = new Animation<>(0.055f, dieWPAnimation);

            initBounds();
        }

        if (spawnType == 'B') {
            int centerX = AssetLoader.designWidth / 2;
            // Spawn type 'B' gets a boundary 100 to 350 px right of the design-width centre; other
            // spawn types keep 0.
            boundaryX = MathUtil.randomInt(centerX + 100, centerX + 350);
        }

        // HP bar follows the monster
        initHealthBar(100);
        // Initial bar placement 120 px above the origin; positionHealthBar later keeps it 15 px
        // above the hit box.
        healthBar.setBounds(getX(), getY() + 120, 60, 8);
    }

    public void strike( Batch batch, float parentAlpha) {

        attackTriggered  = true;
        ScreenShake.getInstance().startShake(6f, 250, true);
        long finalDamage = (long)baseDamage;
        // Shows baseDamage, cast to int, as floating text at a fixed x of 182, 15 px above the
        // monster's y; this method only displays the value.
        UiHelper.showFloatingText(182, getY() + 15, (int) finalDamage);

    }

    /**
     * Moves left by moveSpeed * deltaTime while isPastLine() holds; once it fails, the monster
     * switches to 'A' with the strike animation restarted.
     */
    public void walk() {
        if (!canAct()) return;
        if (isPastLine()) {
            setX(getX() - moveSpeed * deltaTime);
        }else{
            state = 'A';
            stateTime = 0f;        // restart the attack animation
        }
    }
}
