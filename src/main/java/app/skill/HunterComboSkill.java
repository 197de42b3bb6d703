/*
 * Fires a hunter arrow in one of two modes chosen at spawn. Uncharged, the arrow flies along the
 * aim until it strikes one enemy, then plays an effect above that enemy and deals a second fixed
 * hit partway through. Charged, the arrow strikes its first enemy and latches onto it, then fires
 * up to two lasers from there at other enemies near the impact, each dealing fixed damage once.
 * spawn must run before draw because it resets every per-shot flag and counter. Afterwards draw
 * advances movement, hit checks and animations each frame, and it finishes the skill once each
 * phase is done.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class HunterComboSkill extends SkillActor {
    /**
     * Despite its name, this holds the second latched enemy, which the second laser hits; target
     * holds the first.
     */
    private Enemy2 firstTarget;
    /**
     * Filled only in charged mode with at most two enemies that lie near the first impact.
     */
    ObjectList<Enemy2> hitTargets = new ObjectList<>();
    private boolean charged = false;
    private boolean latched = false;
    private int hitCount = 0;
    private int bounceCount = 0;
    private float secondTime = 0;
    private Vec2 secondAim = new Vec2();
    private boolean firstHit = false;
    private boolean secondHit = false;
    private boolean retargeted = false;
    /**
     * Laser lengths measured once per laser, where zero means not yet measured.
     */
    float firstLength = 0;
    float secondLength = 0;
    private long damage = 0;
    int power =70;
    int range = 40;
    public Sprite arrowSprite;

    public Animation<TextureRegion> chargeAnim;
    public Animation<TextureRegion> retainAnim;

    public HunterComboSkill(){
        TextureAtlas.AtlasRegion region = UiHelper.getAtlas("weapon").findRegion("hunterArrow");
        arrowSprite = new Sprite(region);

        // The actor's size is the arrow sprite's size; the hit polygon below is derived from it.
        setBounds(0, 0, arrowSprite.getRegionWidth(), arrowSprite.getRegionHeight());
        setOrigin(8);
        TextureRegion[] frames = new TextureRegion[3];
        for(int i = 0; i < 3; i++){
            frames[i] = UiHelper.getAtlas("weapon").findRegion("hunter"+(i+1));
        }

        chargeAnim = new Animation<TextureRegion>(0.15f, frames);

        // The hit rectangle leaves out the last 35 pixels of the sprite's width.
        float vertices[] = new float[] {
                0, 0,  // 좌하단
                getWidth()-35, 0,  // 우하단
                getWidth()-35, getHeight(),  // 우상단
                0, getHeight()   // 좌상단
        };

        hitPolygon = new Polygon(vertices);

        frameDuration = 0.08f;
        TextureRegion[] lazerFrames = new TextureRegion[7];
        TextureAtlas atlas = AssetLoader.assets.load("image/effect/hunterSkill1.atlas",TextureAtlas.class);
        for(int i = 0; i< lazerFrames.length; i++){
            lazerFrames[i] = atlas.findRegion("lazer",i+1);
        }
        anim = new Animation<TextureRegion>(frameDuration, lazerFrames);

        TextureRegion[] retainFrames =new TextureRegion[4];
        TextureAtlas atlas2 = AssetLoader.assets.load("image/effect/hunterSkill.atlas",TextureAtlas.class);
            for(int i = 0; i < retainFrames.length; i++){
                retainFrames[i]=atlas2.findRegion("retain",i+1);
            }

        retainAnim = new Animation<TextureRegion>(0.1f, retainFrames);

        // A large box that spawn and draw only reposition. At the first charged hit it is placed
        // 450 left and 300 below the arrow, which picks the enemies the lasers can reach.
        hitArea.setSize(1100,600);
    }

    public void spawn(Hero caster, ObjectList<Enemy2> targets, Vec2 aim, boolean charged,int power,int range) {
        super.start(caster, targets, aim);
        // The speed is copied from the caster on every spawn.
        speed = this.caster.speed;
        latched = false;
        hitCount = 0;
        bounceCount = 0;
        target = null;
        firstTarget = null;
        firstLength = 0;
        secondLength = 0;
        secondTime = 0;
        firstHit = false;
        secondHit = false;
        retargeted = false;
        this.charged = charged;
        this.power = power;
        this.range = range;
        if(charged) {
            // Only charged shots scale by ranking. baseDamage 100, ranking 120 and power 70 give
            // 120 and then a fixed damage of 84.
            baseDamage = (baseDamage * this.caster.ranking / 100);
            damage = baseDamage * power/100;
            hitTargets.clear();
            setPosition(caster.getX() + caster.getWidth() / 2f, caster.getY() + caster.getHeight() / 2f-45);
        }else{
            // Uncharged shots use range as a percentage of the unscaled base. baseDamage 100 with
            // range 40 gives 40 for the effect's second hit.
            damage = baseDamage * range/100;
            setPosition(caster.getX()+caster.getWidth()/2f+7,caster.getY()+caster.getHeight()/2f-20);
        }

        float actorCenterX = getX() + getOriginX();
        float actorCenterY = getY() + getOriginY();
        // Rotation is measured from the actor's origin point, while the angle used for movement
        // below is measured from its lower-left corner.
        direction.set(aim.x - actorCenterX, aim.y - actorCenterY);
        float angle = direction.getAngle()-360f;
        this.setRotation(angle);

        hitPolygon.setRotation(angle);
        this.angle = MathUtil.angleOf(aim.y-getY(),aim.x-getX());

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(finished) return;
        if(charged) {
            if (!latched) {
                // The charge animation loops while flying, drawn with an origin shifted 40,20 to
                // match the polygon offset below.
                if(!UiHelper.isIdle) batch.draw(chargeAnim.getKeyFrame(stateTime, true), getX(), getY(),
                        getOriginX()+40, getOriginY()+20, 190, 50, getScaleX(), getScaleY(), getRotation());
                // While paused, the arrow is still drawn but it neither moves nor checks for hits.
                if (UiHelper.isPause) return;
                float previousX = getX();
                float previousY = getY();

                float newX = previousX + MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
                float newY = previousY + MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);

                setPosition(newX, newY);
                hitPolygon.setPosition(newX+40, newY+20);
                removeIfOffScreen(newX,newY);

                // firstHit makes the scan stop after the first contact, so the latch step happens
                // only once.
                if (targets != null && !firstHit) {
                    int targetHit = 0;
                    for (int i = 0; i < targets.size; i++) {
                        Enemy2 enemy = targets.get(i);
                        if (UiHelper.isTargetable(enemy) && enemy.overlapsShape(hitPolygon)) {
                            firstHit = true;
                            dealDamage(enemy); // 첫 타격
                            // collect up to two nearby enemies for the follow-up lasers
                            hitArea.setPosition(getX() - 450, getY() - 300);
                            int bounce = 0;
                            for (int j = 0; j < targets.size; j++) {
                                Enemy2 e2 = targets.get(j);
                                // Skips the enemy just struck so that it cannot also become a
                                // laser target.
                                if (enemy == e2) continue;

                                if (e2.getHitBox().overlaps(hitArea)) {
                                    // Only targetable enemies overlapping the box are
                                    // collected.
                                    if (UiHelper.isTargetable(e2)) {
                                        latched = true;
                                        hitTargets.add(targets.get(j));
                                        // The arrow moves onto the centre of the enemy it struck,
                                        // which is where both lasers will start.
                                        this.setPosition(enemy.getHitBox().x + enemy.getHitBox().width / 2, enemy.getHitBox().y + enemy.getHitBox().height / 2);
                                        bounce++;
                                        // With bounce at 2 the loop stops, so at most two enemies
                                        // are collected.
                                        if (bounce > 1) break;
                                    }
                                }
                            }
                            targetHit = bounce;
                            break;
                        }
                    }
                    // A first hit with no nearby targetable enemies ends the shot, which then
                    // deals only the impact damage.
                    if (firstHit && targetHit == 0) finish();
                }
            } else {
                if(UiHelper.isPause) return;
                // Runs on the first latched frame only. It checks again that the collected enemies
                // are still targetable, because they may have died since the impact.
                if (!retargeted) {
                    retargeted = true;

                    for (int i = 0; i < hitTargets.size; i++) {
                        Enemy2 e = hitTargets.get(i);
                        if (UiHelper.isTargetable(e)) {
                            if(hitCount == 0) target = e;
                            else if(hitCount == 1) firstTarget = e;
                            hitCount++;
                            // Resetting stateTime starts the first laser's animation from frame
                            // zero.
                            stateTime = 0;
                        }
                        if (i >= 1) {
                            stateTime = 0;
                            break;
                        }
                    }
                    // If every collected enemy has become untargetable, the shot ends without
                    // firing a laser.
                    if (hitCount == 0) {
                        finish();
                    }
                }
                float currentX = getX();
                float currentY = getY();
                if (hitCount > 0 && target != null) {
                    // The length and direction are frozen at the first measurement, so the laser
                    // does not follow a moving enemy.
                    if (firstLength <= 0) {
                        HitBox areaHitBox = target.getHitBox();
                        firstLength = UiHelper.distanceToActor(this, areaHitBox);
                        direction.set(areaHitBox.getX() + (areaHitBox.getWidth()) / 2f - currentX, areaHitBox.getY() + (areaHitBox.getHeight()) / 2f - currentY);
                    }
                    float firstAngle = direction.getAngle() - 360f;

                    // Seven frames at 0.08 seconds each; damage lands once when frame 3 is
                    // reached, about 0.24 seconds in.
                    if (!anim.isAnimationFinished(stateTime)) {
                        if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(stateTime), getX(), getY(), getOriginX(), getOriginY(), firstLength, 70, getScaleX(), getScaleY(), firstAngle);
                        if (anim.getKeyFrameIndex(stateTime) >= 3 && !hit) {
                            hit = true;
                            dealFixedDamage(target,damage);
                        }
                    } else {
                        // Clearing target stops this laser from being drawn again and makes sure
                        // bounceCount goes up only once for it.
                        target = null;
                        bounceCount++;
                    }
                }
                if (hitCount > 1 && firstTarget != null) {
                    // The second laser keeps its own clock, which advances by frame delta, and it
                    // runs alongside the first laser rather than after it.
                    secondTime +=  Time.deltaTimer.getDelta();
                    if (secondLength <= 0) {
                        HitBox areaHitBox = firstTarget.getHitBox();
                        secondLength = UiHelper.distanceToActor(this, areaHitBox);
                        secondAim.set(areaHitBox.getX() + (areaHitBox.getWidth()) / 2f - currentX, areaHitBox.getY() + (areaHitBox.getHeight()) / 2f - currentY);
                    }
                    float secondAngle = secondAim.getAngle() - 360f;
                    if (!anim.isAnimationFinished(secondTime)) {
                        if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(secondTime), getX(), getY(), getOriginX(), getOriginY(), secondLength, 70, getScaleX(), getScaleY(), secondAngle);
                        if (anim.getKeyFrameIndex(secondTime) >= 3 && !secondHit) {
                            secondHit = true;
                            dealFixedDamage(firstTarget,damage);
                        }
                    } else {
                        firstTarget = null;
                        bounceCount++;
                    }
                }

                // Each laser adds one bounce when it ends, so the shot finishes after one bounce
                // with one target or after two bounces with two.
                if (hitCount == 1 && bounceCount == 1 || hitCount == 2 && bounceCount >= 2 || hitCount >= 3 && bounceCount >= 2) {
                    finish();
                }
            }
        } else{
            if(!hit) {

                if (!UiHelper.isIdle) batch.draw(arrowSprite, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                        getScaleX(), getScaleY(), getRotation());

                // While paused, the arrow is drawn but does not move, and the hit scan below is
                // skipped as well.
                if (UiHelper.isPause) return;

                float previousX = getX();
                float previousY = getY();

                float newX = previousX + MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
                float newY = previousY + MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
                setPosition(newX, newY);
                hitPolygon.setPosition(newX, newY);
                removeIfOffScreen(newX,newY);
            }
            if(targets != null && !hit) {
                for (int i = 0; i < targets.size; i++) {
                    Enemy2 enemy = targets.get(i);
                    if (UiHelper.isTargetable(enemy) && enemy.overlapsShape(hitPolygon)) {
                        dealDamage(enemy);
                        // If the caster is paused at impact, the follow-up effect is skipped and
                        // the shot ends after the direct damage.
                        if(caster.paused){
                            finish();
                            break;
                        }else {
                            target = enemy;
                            hit = true;
                            // Resetting stateTime starts the retain animation when the hit
                            // happens.
                            stateTime = 0;
                            break;
                        }
                    }
                }
            }

            if(hit){
                if(target != null){
                    HitBox enemyHitbox = target.getHitBox();
                    // The effect is drawn centred above the top of the enemy's hit box.
                    if(!UiHelper.isIdle) batch.draw(retainAnim.getKeyFrame(stateTime),enemyHitbox.x+enemyHitbox.width/2-50,enemyHitbox.y+enemyHitbox.height-15);
                }
                if(UiHelper.isPause) return;
                // Four frames at 0.1 seconds each: the fixed second hit lands at frame 2, about
                // 0.2 seconds in, and secondHit keeps it to one hit.
                if(retainAnim.getKeyFrameIndex(stateTime) >= 2 && !secondHit){
                    secondHit = true;
                    if (target != null) dealFixedDamage(target,damage);
                }
                // The shot ends about 0.4 seconds after impact, when the retain animation has
                // played out.
                if(retainAnim.isAnimationFinished(stateTime)) finish();
            }
        }
    }
}
