/*
 * Runs a walking enemy as a per-frame state machine driven from draw. It walks left toward a
 * random boundary, stops there to throw two bombs with idle pauses between them, then walks on
 * until isPastLine turns false and switches to repeated melee hits that shake the screen and show
 * damage text. A released bomb is moved and drawn in draw until it passes x 187, where it lands
 * with the same shake and text. While invulnerable, a looping effect is drawn over the hitbox.
 * spawn resets per-life fields and loads animations and the bomb sprite only once per instance.
 */
package app.monster;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.Animation;
import game.audio.ScreenShake;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util2.DataNode;
import util2.ObjectList;
import game.hero.skill.Hero;
import app.skill.TouchSkillEffect;

public class SkullYetiMonster extends Enemy2 {

    /**
     * Throw animation used only while throwMode is set; the melee attack uses attackAnim instead.
     */
    private Animation<TextureRegion> throwAnim;
    private Animation<TextureRegion> explodeAnim;
    /**
     * True during the bomb-throwing phase at the boundary; it selects which animation and logic
     * the A state uses.
     */
    private boolean throwMode = false;

    /**
     * True while a thrown bomb is in flight; cleared when the bomb lands.
     */
    private boolean bombReleased = false;
    /**
     * Created in spawn on the first load only, so draw relies on spawn having run before the walk
     * reaches the boundary.
     */
    private Sprite bombSprite =null;


    @Override
    public HitBox getHitBox() {
        // Offsets 20,10 match the polygon's lower-left corner in initBounds.
        this.hitbox.setPosition(this.getX()+20,this.getY()+10);
        return this.hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // 状态：W=行走, A=攻击, I=待机, D=死亡
        switch (this.state) {
            case 'W':
                walkLeft();
                batch.draw(this.walkAnim.getKeyFrame(this.stateTime, true), this.getX(), this.getY());
                // The attackCount limit lets throw mode start only while fewer than two throws
                // have been made, so after the second throw the monster walks past the boundary.
                if (this.getX() <=this.boundaryX && !throwMode && this.attackCount <=1) {
                    throwMode = true;
                    stateTime = 0;
                    state = 'A';

                    // The bomb starts 140 above the monster's origin at its current x.
                    bombSprite.setPosition(this.getX(),this.getY()+140);

                }
                break;
            case 'A':
                elapsed = 0;// 攻击时不增加闲置时间
                if (throwMode) {
                    batch.draw(this.throwAnim.getKeyFrame(stateTime), this.getX()-40, this.getY());
                    // The bomb is released once per throw, on the first frame whose index is 3 or
                    // more; the attacking flag stops it being released again.
                    if (throwAnim.getFrameIndex(stateTime) >= 3 && !attacking) {

                        bombReleased = true;

                        attacking = true;
                    }
                    if (throwAnim.isFinished(stateTime)) {
                        attacking = false;
                        stateTime = 0;

                        this.attackCount++;

                        // Two throws end throw mode: the first goes to idle and then throws again,
                        // the second resumes walking.
                        if (this.attackCount >= 2){
                            throwMode = false;
                            this.state = 'W';
                        }else
                            this.state = 'I';

                    }
                } else {
                    // The melee frames are drawn 112 left of and 20 below the actor origin.
                    batch.draw(this.attackAnim.getKeyFrame(stateTime), this.getX()  - 112, this.getY() -20);

                    // triggerExplosion sets attacking itself, so each melee animation cycle hits
                    // only once.
                    if (attackAnim.getFrameIndex(stateTime) >= 8 && !attacking) {
                        triggerExplosion(batch,parentAlpha);
                    }
                    if (this.attackAnim.isFinished(this.stateTime)) {
                        stateTime = 0;
                        // After a hit the monster walks again while isPastLine is true, otherwise
                        // it idles before the next hit.
                        if (isPastLine()) {
                            this.state = 'W';
                        } else {
                            this.state = 'I';
                        }
                    }
                }
                break;
            case 'I':
                if (canAct()) {
                    this.elapsed += frameDelta;
                }
                batch.draw(this.idleAnim.getKeyFrame(this.stateTime, true), this.getX(), this.getY());
                if (this.elapsed >= this.duration) {
                    stateTime = 0;
                    attacking = false;
                    this.state = 'A';
                    // Before each repeat throw the bomb sprite is moved back above the monster.
                    if (throwMode) {
                        bombSprite.setPosition(this.getX(),this.getY()+140);
                    }
                }
                break;
            case 'D':
                if (!this.deathAnim.isFinished(this.stateTime)) {
                    batch.draw(this.deathAnim.getKeyFrame(this.stateTime), this.getX(),  this.getY()-10);
                } else {
                    super.collectTreasure(batch, parentAlpha);
                    this.complete = true;
                    this.remove();
                }
                break;
        }
        if (this.bombReleased == true) {
            // With a scaled step of 13, a bomb released at x 600 needs 32 frames to drop below
            // 187.
            if (this.bombSprite.getX() >= 187) {
                if (!UiHelper.isPause) {
                    // The bomb only moves while the game is not paused. While paused it is drawn in
                    // place and never reaches x 187, so the hit never lands.
                    this.bombSprite.setX(this.bombSprite.getX() - UiHelper.scaleByFrameRate(13));
                }
                bombSprite.draw(batch);
            }else {
                bombReleased = false;
                ScreenShake.getInstance().startShake(6, 250, true);
                // The landing text is shown at x 182 and at the bomb's height, with the damage cut
                // to an int.
                UiHelper.showFloatingText(182, bombSprite.getY(), (int) this.damage);
            }
        }
        HitBox hb = this.hitbox;
        drawIceEffect(batch, parentAlpha, hb.x + hb.width / 2 - 30, hb.y + hb.height / 2 - 35);
        // The invulnerability state is refreshed every frame before the effect is drawn.
        updateInvulnerable();
        if (this.invulnerable) {
            // The effect frames are loaded on the first invulnerable frame and then kept.
            if (explodeAnim == null) {
                TextureRegion[] frames = new TextureRegion[10];
                TextureAtlas atlas = AssetLoader.assets.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < 10; i++) {
                    // Region indices here run from 1 to 10.
                    frames[i] = atlas.findRegion("appear",i + 1);
                }
                explodeAnim = new Animation<TextureRegion>(0.13f, frames);
            }
            // The effect loops on invulnerableElapsed and is drawn offset from the hitbox centre.
            TextureRegion frame = explodeAnim.getKeyFrame(invulnerableElapsed, true);
            HitBox hb2 = this.hitbox;
            batch.draw(frame, hb2.x + hb2.width / 2 - 65, hb2.y + hb2.height / 2 - 70);
        }

    }


    @Override
    public boolean isPastX(float x) {
        // The given x is ignored; the check always uses 237.
        return super.isPastX(237);
    }

    @Override
    public boolean overlapsShape(Polygon shape) {
        // The polygon's vertices carry the offset, so it is placed at the actor origin; getHitBox
        // syncs the rectangle too.
        hitShape.setPosition(this.getX(), this.getY());
        getHitBox();
        return Intersector.overlapConvexPolygons(hitShape, shape);
    }

    @Override
    public void initBounds() {
        // Vertices form a 70 by 140 rectangle, 20 right and 10 up from the actor origin, the same
        // area as the hitbox.
        this.hitShape = new Polygon(new float[]{
                20, 10,
                90, 10,
                90, 150,
                20, 150});
        this.hitbox = new HitBox(this.getX() + 20, this.getY() + 10, 70, 140);
    }

    @Override
    public void positionHealthBar() {
        // Puts the bar level with the hitbox's left edge and 30 above its top.
        this.healthBar.setPosition(this.hitbox.x, this.hitbox.y + this.hitbox.height + 30);
    }
    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        TextureRegion frame = this.poisonHitAnimation.getKeyFrame(poisonElapsed, true);
        HitBox hb = this.hitbox;
        batch.draw(frame, hb.x + hb.width / 2 - 65, hb.y - 25);
    }

    public void spawn(float x, float y, DataNode data, long currentTime, int interval, int attackCount, int actionIntervalDays, char boundaryDirection,
                       TouchSkillEffect effect, ObjectList<Enemy2> targets, ObjectList<Hero> enemies) {
        this.setName(data.name);
        this.setPosition(x, y);
        setupMonster(data.name, enemies);
        // Config is applied first so the values set after it replace it.
        initFromConfig(data, currentTime, interval, attackCount, boundaryDirection);
        this.hitCounter = actionIntervalDays;
        this.boundaryX = 0;

        this.attacking = false;
        // throwMode and attackCount are cleared so a reused instance gets its two boundary throws
        // again.
        this.throwMode = false;
        this.state = 'W';
        this.effect = effect;
        this.targets = targets;
        this.attackCount = 0;
        this.attackInterval = 0;

        // 首次生成时加载所有动画帧
        if (this.idleAnim == null) {
            TextureRegion[] idleFrames = new TextureRegion[8];
            TextureAtlas idleAtlas = AssetLoader.assets.get("image/monster/skulls/skull6/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; i++) idleFrames[i] = idleAtlas.findRegion("Skullyeti_Idle", i);
            this.idleAnim = new Animation<TextureRegion>(0.075f, idleFrames);
            TextureRegion[] walkFrames = new TextureRegion[16];
            TextureAtlas walkAtlas = AssetLoader.assets.get("image/monster/skulls/skull6/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) walkFrames[i] = walkAtlas.findRegion("SkullYeti_Walk", i);
            this.walkAnim = new Animation<TextureRegion>(0.062f, walkFrames);
            TextureRegion[] attackFrames = new TextureRegion[16];
            TextureAtlas attackAtlas = AssetLoader.assets.get("image/monster/skulls/skull6/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) attackFrames[i] = attackAtlas.findRegion("SkullYeti_Hit", i);
            this.attackAnim = new Animation<TextureRegion>(this.attackFrameTime, attackFrames);
            TextureRegion[] throwFrames = new TextureRegion[8];
            TextureAtlas throwAtlas = AssetLoader.assets.get("image/monster/skulls/skull6/attack2.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; i++) throwFrames[i] = throwAtlas.findRegion("Skullyeti_throw", i);
            this.throwAnim = new Animation<TextureRegion>(0.085f, throwFrames);
            TextureRegion[] deathFrames = new TextureRegion[16];
            TextureAtlas deathAtlas = AssetLoader.assets.get("image/monster/skulls/skull6/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 16; i++) deathFrames[i] = deathAtlas.findRegion("SkullYeti_Death", i);
            this.deathAnim = new Animation<TextureRegion>(0.055f, deathFrames);

            bombSprite = new Sprite( AssetLoader.assets.get("image/monster/skulls/skull6/Bomb.png", Texture.class));

            initBounds();
        }
        int designW = AssetLoader.designWidth;
        // The boundary is picked again on every spawn, within 100 of the design centre.
        this.boundaryX = MathUtil.randomRange(designW / 2 - 100, designW / 2 + 100);
        initHealthBar(100);
        // The bar is first placed 120 above the spawn point, 60 wide and 8 high.
        this.healthBar.setBounds(this.getX(), this.getY() + 120, 60, 8);
    }


    public void triggerExplosion(Batch batch, float parentAlpha) {
        // Setting attacking first makes the draw loop skip this call for the rest of the animation
        // cycle.
        attacking = true;
        ScreenShake.getInstance().startShake(6, 250, true);
        // The damage text appears at fixed x 137, just below the monster's y.
        UiHelper.showFloatingText(137, this.getY() - 5, (int) this.damage);
    }

    public void walkLeft() {
        // A monster that cannot act neither moves nor changes state.
        if (!canAct()) return;
        if (isPastLine()) {


            // The step is speed times frameDelta, passed through UiHelper.scaleByFps.
            this.setX(this.getX() - UiHelper.scaleByFps(this.speed * frameDelta));

        } else {
            // Once isPastLine is false, walking ends and the melee attack starts from its first
            // frame.
            this.state = 'A';
            stateTime = 0;
        }
    }
}
