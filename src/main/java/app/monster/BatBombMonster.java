/*
 * Runs a flying bomb-throwing enemy as a per-frame state machine driven from draw. It flies
 * between random points (W), waits (I), plays a throw animation that launches a pooled projectile
 * actor (A), and plays its death animation before dropping treasure and removing itself (D).
 * updateFlight owns all movement: it picks a target, steps toward it with reused vectors, and
 * counts flights so that after flightLimit of them the monster idles and then attacks. spawn
 * resets the per-life fields and loads animations only the first time, so calling it again on the
 * same instance reuses them.
 */
package app.monster;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect.SkullSkillActor;
import game.audio.Animation;
import util.HitBox;
import util.Intersector;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;
import game.hero.skill.Hero;
import app.skill.TouchSkillEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BatBombMonster extends Enemy2 {


    /**
     * Working vector, overwritten on every flight frame along with velocity, target2 and steer, so
     * movement allocates nothing per frame.
     */
    private Vec2 position = new Vec2();

    private Vec2 velocity = new Vec2();

    private Vec2 target2 = new Vec2();

    private Vec2 steer = new Vec2();
    /**
     * Destination of the current flight; it stays fixed across frames until the monster reaches it
     * or leaves the allowed area.
     */
    private Vec2 targetPoint = new Vec2();

    /**
     * How many random flights happen before the monster idles; spawn draws it from
     * MathUtil.randomRange(1, 2), and later cycles draw it from MathUtil.randomRange(2, 3).
     */
    private int flightLimit = 0;

    /**
     * Counts only random (pending 'W') flights; a return flight toward the centre does not add to
     * it.
     */
    private int flightCount = 0;

    /**
     * A targetX of 0 marks that no flight has been chosen yet, which selects the first, right-hand
     * target band in updateFlight.
     */
    private float targetX = 0;
    private float targetY = 0;
    /**
     * True while the monster is moving toward targetPoint; cleared on arrival or when a bounds
     * check stops the flight.
     */
    private boolean flying = false;
    // 飞行结束后的目标状态（W=随机飞行, B=飞回后攻击）
    private char pendingState = 'W';

    @Override
    public HitBox getHitBox() {
        // The offsets 10,20 match the lower-left corner of the polygon built in initBounds, so the
        // rectangle and the polygon cover the same area.
        this.hitbox.setPosition(this.getX()+10,this.getY()+20);
        return this.hitbox;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);
        // 状态：W=飞行, A=攻击, I=待机, D=死亡
        switch (this.state) {
            case 'W':

                // Movement runs inside draw, so the monster advances once per drawn frame, scaled
                // by frameDelta.
                updateFlight();
                batch.draw(this.walkAnim.getKeyFrame(this.stateTime, true), this.getX(), this.getY());
                break;
            case 'A':
                elapsed = 0;// 攻击时不增加闲置时间
                batch.draw(this.attackAnim.getKeyFrame(stateTime), this.getX() , this.getY());
                // The attacking flag makes the throw fire once per animation cycle, on the first
                // frame whose index is 6 or more; it is cleared when the animation finishes.
                if (attackAnim.getFrameIndex(stateTime) >= 6 && !attacking) {
                    attacking = true;

                    throwBomb(batch,parentAlpha);

                }
                if (this.attackAnim.isFinished(stateTime)) {
                    // With attackInterval 2 from spawn, the first finished throw leaves
                    // attackCount at 1 and goes to idle; the second reaches 2, resets the count
                    // and resumes flying.
                    this.attackCount++;
                    stateTime = 0;
                    attacking = false;
                    if (this.attackCount >= this.attackInterval) {
                        this.attackCount = 0;
                        this.attackInterval = MathUtil.randomRange(1, 2);
                        this.state = 'W';
                    } else
                        this.state = 'I';
                }
                break;
            case 'I':
                // Idle time only builds up while canAct allows it, so a monster that cannot act
                // stays idle.
                if (canAct()) {
                    this.elapsed += frameDelta;
                }
                batch.draw(this.walkAnim.getKeyFrame(this.stateTime, true), this.getX(), this.getY());
                // elapsed is not cleared here; the A branch zeroes it every frame, so the next
                // idle period starts from zero.
                if (this.elapsed >= this.duration) {
                    stateTime = 0;
                    attacking = false;
                    this.state = 'A';
                }
                break;
            case 'D':
                // The death animation plays once; only after its last frame are treasure
                // collected, the monster marked complete and the actor removed from the stage.
                if (!this.deathAnim.isFinished(this.stateTime)) {
                    batch.draw(this.deathAnim.getKeyFrame(this.stateTime), this.getX(), this.getY());
                } else {
                    super.collectTreasure(batch, parentAlpha);
                    this.complete = true;
                    this.remove();
                }
                break;
        }
        HitBox hb = this.hitbox;
        // The ice overlay is placed relative to the hitbox centre, so getHitBox must have synced
        // the box for it to follow the monster.
        drawIceEffect(batch, parentAlpha, hb.x + hb.width / 2 - 30, hb.y + hb.height / 2 - 35);
    }



    @Override
    public boolean overlapsShape(Polygon shape) {
        // The polygon's vertices already carry the 10,20 offset, so it is placed at the actor
        // origin; getHitBox then syncs the rectangle as a side effect.
        hitShape.setPosition(this.getX(), this.getY());
        getHitBox();
        return Intersector.overlapConvexPolygons(hitShape, shape);
    }

    @Override
    public void initBounds() {
        // Vertices are in local coordinates: a 60 by 70 rectangle starting 10 right and 20 up from
        // the actor origin.
        this.hitShape = new Polygon(new float[]{
                10, 20,
                70, 20,
                70, 90,
                10, 90});
        this.hitbox = new HitBox(this.getX() + 10, this.getY() + 20, 60, 70);
    }

    @Override
    public void positionHealthBar() {
        // Puts the bar 10 left of the hitbox and 10 above its top edge.
        this.healthBar.setPosition(this.hitbox.x - 10, this.hitbox.y + this.hitbox.height+ 10);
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
        // Config is applied before hitCounter and boundaryX are set, so those two values replace
        // whatever the config set.
        initFromConfig(data, currentTime, interval, attackCount, boundaryDirection);
        this.hitCounter = actionIntervalDays;
        this.boundaryX = 0;

        this.attacking = false;

        this.state = 'W';
        this.effect = effect;
        this.targets = targets;
        this.attackCount = 0;
        this.attackInterval = MathUtil.randomRange(2, 3);
        flightLimit = MathUtil.randomRange(1, 2);
        flightCount = 0;
        flying = false;
        pendingState = 'W';

        // 首次生成时加载所有动画帧
        if (this.walkAnim == null) {
            TextureRegion[] walkFrames = new TextureRegion[12];
            TextureAtlas walkAtlas = AssetLoader.assets.get("image/monster/skulls/skull7/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) walkFrames[i] = walkAtlas.findRegion("BatBom_Fly", i);
            this.walkAnim = new Animation<TextureRegion>(this.flyFrameTime, walkFrames);
            TextureRegion[] attackFrames = new TextureRegion[12];
            TextureAtlas attackAtlas = AssetLoader.assets.get("image/monster/skulls/skull7/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < 12; i++) attackFrames[i] = attackAtlas.findRegion("BatBom_throw", i);
            this.attackAnim = new Animation<TextureRegion>(this.attackFrameTime, attackFrames);
            TextureRegion[] deathFrames = new TextureRegion[8];
            TextureAtlas deathAtlas = AssetLoader.assets.get("image/monster/skulls/skull7/die.atlas", TextureAtlas.class);
            for (int i = 0; i < 8; i++) deathFrames[i] = deathAtlas.findRegion("BatBom_Death", i);
            this.deathAnim = new Animation<TextureRegion>(0.08f, deathFrames);

            initBounds();
        }
        // B类生成：在设计宽度的一半到其右侧250之间随机取边界
        if (this.spawnType == 'B') {
            int designW = AssetLoader.designWidth;
            // For example, with a design width of 1280 the boundary falls between 640 and 890.
            this.boundaryX = MathUtil.randomRange(designW / 2, designW / 2 + 250);
        }
        initHealthBar(70);
        // The bar is first placed 150 above the spawn point, 70 wide and 8 high.
        this.healthBar.setBounds(this.getX(), this.getY() + 150, 70, 8);
    }


    public void throwBomb(Batch batch, float parentAlpha) {

        // The projectile comes from a pool and is set up through reset7 with this monster and its
        // current damage.
        SkullSkillActor skill = Pools.obtain(SkullSkillActor.class);
        skill.reset7(this, this.damage);
        // Each container is used only when it exists, so the projectile can be obtained even when
        // neither is available.
        if (UiHelper.overlayGroup != null) UiHelper.overlayGroup.addActor(skill);
        if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(skill);
    }

    public void updateFlight() {
        // A monster that cannot act keeps its flight target and resumes toward it once it can act
        // again.
        if (!canAct()) return;
        if (this.flying) {

            position.set(this.getX(), this.getY());
            // Unit direction from the current position to the target.
            steer.set(targetPoint).sub(position).nor();

            // Step length is speed times frameDelta; for example, speed 200 at frameDelta 0.016
            // gives a 3.2-unit step.
            velocity.set(steer).scl(this.speed * frameDelta);

            target2.set(velocity);

            // If the target is 100 away and the step is 3.2, the monster moves 3.2; once the
            // distance is within one step it snaps onto the target, so it never overshoots.
            if (position.dst(targetPoint) > target2.len()) {
                position.add(target2);
            } else {
                position.set(targetPoint);
                this.flying = false;
                // Arriving at a return-flight target starts an attack at once and sets the next
                // flight back to random.
                if (pendingState == 'B') {
                    stateTime = 0;
                    this.state = 'A';
                    pendingState = 'W';
                }
            }

            this.setPosition(position.x, position.y);

            // 飞出边界则停止当前飞行
            if (position.y >= screenRightX || position.y <= laneY || position.x <= 187) {
                this.flying = false;
                // Crossing the left limit during a random flight turns the next flight into a
                // return flight toward the centre band.
                if (position.x <= 187 && pendingState == 'W') {
                    pendingState = 'B';
                }
            }
        } else {
            // This check comes before target selection, so a pending return flight waits until the
            // monster is flying again after its idle and attack.
            if (this.flightCount >= this.flightLimit) {
                this.flightLimit = MathUtil.randomRange(2, 3);
                this.flightCount = 0;
                // elapsed is cleared so the idle period measured in draw starts from zero.
                this.elapsed = 0;
                this.state = 'I';
                return;
            }

            if (this.state == 'W') {
                if (pendingState == 'W') {
                    // The first flight targets the band 100 to 200 right of centre; later flights
                    // use 437 up to 100 right of centre.
                    if (targetX == 0) {
                        int designW = AssetLoader.designWidth;
                        targetX = MathUtil.randomRange(designW / 2 + 100, designW / 2 + 200);
                    } else {
                        targetX = MathUtil.randomRange(437, AssetLoader.designWidth / 2 + 100);
                    }

                    // A coin flip sends the flight either to the band between centerX and
                    // screenRightX or to the band between laneY and centerX.
                    if (MathUtil.randomBoolean()) {
                        //Y轴应该以屏幕中上部到边缘之间的区域
                        targetY = MathUtil.randomRange( centerX, screenRightX );
                    } else {
                        targetY = MathUtil.randomRange( laneY, centerX);
                    }
                    flightCount++;
                } else if (pendingState == 'B') {
                    // A return flight aims 0 to 300 right of centre and within 150 of centerX
                    // vertically, and does not count toward flightLimit.
                    int designW = AssetLoader.designWidth;
                    targetX = MathUtil.randomRange(designW / 2, designW / 2 + 300);
                    targetY = MathUtil.randomRange( centerX - 150, centerX + 150);
                }

                targetPoint.set(targetX, targetY);
                flying = true;
            }
        }
    }



}
