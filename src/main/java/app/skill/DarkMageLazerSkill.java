/*
 * Fires a dark-mage bolt in one of two modes chosen by init's launched flag. Launched, a
 * double-size bolt flies straight at 970 px/s and damages each enemy it touches once. Otherwise it
 * flies at 1010 px/s until its first hit and then chains. It gathers the other enemies and
 * repeatedly picks one inside a 700 by 500 area around its current spot. It draws a beam to that
 * enemy for four lazer frames, deals damageBase and jumps there, until maxHits jumps are done or
 * no enemy is in reach. hitCount and target select which phase draw runs each frame.
 */
package app.skill;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

public class DarkMageLazerSkill extends SkillActor {
    /**
     * In launched mode this holds the enemies already hit. In chain mode it holds the candidates
     * still waiting for a jump, and each is removed as it is chosen.
     */
    ObjectList hitTargets = new ObjectList();
 
    private Animation<TextureRegion> lazerAnim;
    
    boolean launched = false;
    private long damageBase = 0;
    /**
     * hitCount stays 0 until the first projectile hit, then counts chain jumps, and maxHits caps
     * them.
     */
    int hitCount = 0, maxHits = 2;
    float targetDistance = 0.0f;

    public DarkMageLazerSkill() {
        frameDuration = 0.1f;

        TextureRegion[] frames1 = new TextureRegion[8]; 
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/darkMageSkill.atlas", TextureAtlas.class);

        for (int i = 0; i < frames1.length; i++) 
        {
            frames1[i] = atlas.findRegion("ef_20", i);

            if (i == 0)
                setBounds(0, 0, frames1[i].getRegionWidth(), frames1[i].getRegionHeight()); 
        }

        anim = new Animation(frameDuration, frames1);

        // The field keeps 0.06 after construction, while anim was built with the earlier 0.1.
        frameDuration = 0.06f;

        TextureRegion[] lazerFrames = new TextureRegion[7];
        TextureAtlas lazerAtlas = AssetLoader.assets.get("image/effect/darkMage2.atlas", TextureAtlas.class);
  
        for (int i = 0; i < lazerFrames.length; i++) 
            lazerFrames[i] = lazerAtlas.findRegion("lazer", i + 1);

        lazerAnim = new Animation(frameDuration, lazerFrames);

        range = 500;

        setOrigin(8);
    }

    public void init(Hero owner, ObjectList<Enemy2> targets, Vec2 position, boolean launched, int damagePercent, int maxHits) {
        super.start(owner, targets, position);

        this.maxHits = maxHits;

        if (launched) {
            attack = attack * this.caster.ranking / 100;
            this.speed = 970f; 
        }
        else {
            // Chain jumps deal this fixed amount, taken from the caster's attack with no ranking
            // scaling: attack 1000 and damagePercent 60 give 600.
            this.damageBase = attack * damagePercent / 100;
            this.speed = 1010f;
        }

        this.launched = launched;
        this.hitCount = 0;
        targetDistance = 0;
        target = null;
        attacking = false;

        hitTargets.clear();

        if (launched) {
            setPosition(owner.getX() + owner.getWidth()/2 + 5, owner.getY() + owner.getHeight()/2 - 60);
            // The launched bolt is drawn at twice its size, so its hit area grows to match, less a
            // 20-pixel margin that draw offsets by 10.
            hitArea.setSize(getWidth() * 2 - 20, getHeight() * 2 - 20);
        }
        else {
            setPosition(owner.getX() + owner.getWidth()/2 + 5, owner.getY() + owner.getHeight()/2 - 40);
            hitArea.setSize(getWidth() - 14, getHeight() - 14);
        }

        setRotation(0);

        // Heading from the bolt's left-middle point toward position, which is used each frame to
        // step x and y.
        angle = MathUtil.atan2(position.y - (getY() + getHeight()/2), position.x - getX());
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        if (finished)
            return;

        if (launched) {
            if (!UiHelper.isIdle) {
                TextureRegion frame = anim.getKeyFrame(stateTime, true);
                batch.draw(frame, getX(), getY(), getWidth() * 2, getHeight() * 2);
            }

            if (UiHelper.isPause)
                return;

            float x = getX();
            float y = getY();

            // Speed is in pixels per second, scaled by the frame delta refreshed in super.draw.
            x += MathUtil.cos(angle) * (speed * deltaTime);
            y += MathUtil.sin(angle) * (speed * deltaTime);
            
            setPosition(x, y);

            removeIfOffScreen(x, y);

            // collision detection
            for (int i = 0; i < targets.size; i++) {
                Enemy2 target = (Enemy2) targets.get(i);

                if (UiHelper.isTargetable(target)) {
                    hitArea.setPosition(getX() + 10, getY() + 10);

                    if (hitArea.overlaps(target.getHitBox())) {
                        // The identity check stops a target from being hit again on later frames
                        // while the bolt still overlaps it.
                        if (!hitTargets.contains(target, true)) {
                            hitTargets.add(target);
                            dealDamage(target);
                        }
                    }
                }
            }
        }
        else {
            // Beam phase: a chained target has already been chosen.
            if (hitCount > 0 && target != null) { 
                if (UiHelper.isPause)
                    return;
 
                // The beam is drawn while the lazer animation is below frame 4, which lasts 4 ×
                // 0.06 = 0.24 s after stateTime was reset. The first frame at or past that point
                // with attacking set runs the hit branch once.
                if (lazerAnim.getKeyFrameIndex(stateTime) < 4 || !attacking) {
                    HitBox targetBox = target.getHitBox();
                    targetDistance = UiHelper.distanceToActor(this, targetBox);
  
                    float x = getX();
                    float y = getY();

                    direction.set(targetBox.getX() + targetBox.getWidth() / 2 - x, targetBox.getY() + targetBox.getHeight() / 2 - y);
                    // The actor is turned toward the target's center every frame so the beam
                    // follows a moving target. The beam's drawn length is the measured distance
                    // and its height is 65 pixels.
                    setRotation(direction.angle() - 360);

                    if (!UiHelper.isIdle) {
                        TextureRegion frame = lazerAnim.getKeyFrame(stateTime, true);
                        batch.draw(frame, getX(), getY(), getOriginX(), getOriginY(), 
                                targetDistance, 65f, getScaleX(), getScaleY(), getRotation());
                    }
                }
                else {
                    attacking = false;
                    HitBox targetBox = target.getHitBox();
                    // Moving to the struck target's center makes that point the origin of the next
                    // search.
                    setPosition(targetBox.getX() + targetBox.getWidth() / 2, targetBox.getY() + targetBox.getHeight() / 2);
                    
                    dealFixedDamage(target, damageBase);

                    target = null;

                    // With maxHits 2, the jump at hitCount 1 raises it to 2 and the jump at
                    // hitCount 2 finishes, so maxHits jumps follow the projectile hit.
                    if (hitCount < maxHits) {
                        stateTime = 0;
                        hitCount++;
                    }
                    else
                        finish();
                }
            }  
            else if (hitCount > 0 && !launched && target == null) {
                if (hitCount >= 1) {
                    // Scans backwards so removeAt(i) is safe, and the last listed candidate in
                    // reach is the one chosen.
                    for (int i = hitTargets.size; --i >= 0;) {
                        Enemy2 next = (Enemy2) hitTargets.get(i);

                        if (UiHelper.isTargetable(next)) {
                            // With range 500 and hitArea sized 700 × 500 by the projectile hit,
                            // this centers the area on the actor, spanning x − 350 to x + 350 and
                            // y − 250 to y + 250.
                            hitArea.setPosition(getX() - range / 2 - 100, getY() - range / 2);

                            if (hitArea.overlaps(next.getHitBox())) {
                                target = next;
 
                                stateTime = 0;
                                attacking = true;

                                hitTargets.removeAt(i);

                                // The sound plays for the first two jumps only.
                                if (hitCount <= 2)
                                    SoundManager.getInstance().playSoundNow("launch12");

                                break;
                            }
                        }
                    } 

                    // If no candidate is in reach, the chain ends.
                    if (target == null)
                        finish();
                }
            }
            else {
                // Projectile phase, before any hit, while hitCount is 0.
                if (!UiHelper.isIdle) {
                    TextureRegion frame = anim.getKeyFrame(stateTime, true);
                    batch.draw(frame, getX(), getY());
                }

                if (UiHelper.isPause)
                    return;

                float x = getX();
                float y = getY();

                x += MathUtil.cos(angle) * (speed * deltaTime);
                y += MathUtil.sin(angle) * (speed * deltaTime);
                
                setPosition(x, y);

                removeIfOffScreen(x, y);

                // collision det
                if (targets == null)
                    return;

                for (int i = 0; i < targets.size; i++) {
                    Enemy2 target = (Enemy2) targets.get(i);

                    if (UiHelper.isTargetable(target)) {
                        hitArea.setPosition(getX() + 7, getY() + 7);

                        if (hitArea.overlaps(target.getHitBox())) {
                            dealDamage(target); 

                            // Every other enemy becomes a chain candidate, targetable or not, and
                            // the search filters them later.
                            for (int j = 0; j < targets.size; j++) {
                                if (target != targets.get(j))
                                    hitTargets.add(targets.get(j));
                            } 
                             
                            // The area is widened to range + 200 by range for the chain search.
                            hitArea.setSize(range + 200, range);
                            setPosition(target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2);

                            hitCount = 1;
                            break;
                        }
                    }
                } 
            }
        }
    }
}
