/*
 * Runs the fire mage's master skill: an orb first launches a volley of FireMageSkill shots at
 * landing points around the target, then flies to the target itself, explodes once and leaves a
 * FireMage2Skill fire patch. init resets the per-use state, and draw drives the stages frame by
 * frame: launching while launchCnt is below launchCntLimit, a 0.3 s wait, travel, explosion, then
 * extinct(). init copies the monster list so the one-time explosion can empty its own copy without
 * touching the shared array.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class FireMageMasterSkill extends EffectActor {
    private float explosionEffectTime;
    private Circle circleRange;
    private Vector2 position;
    private Vector2 velocity;
    private Vector2 movement;
    private Vector2 dir;
    private Vector2 touch;
    private int skill3Data2 = 0;

    float launchTime = 0.0f, launchTimeLimit = 0.15f;
    /**
     * These limits are raised in init for an awakened hero and reset there to these defaults
     * otherwise, so a pooled instance does not keep the awakened values.
     */
    int launchCnt = 0, launchCntLimit = 5;
    float targetX = 0 , targetY = 0;
    /**
     * Snapshot of the monsters present at init; the explosion removes each entry as it checks it,
     * which limits the blast to a single pass.
     */
    Array monsters = new Array<>();
    /**
     * Set once the fire patch has been spawned, so each explosion creates only one patch.
     */
    private boolean isFire;
    private Animation<TextureRegion> explosionEffect;
    private Group stageGroup;

    public FireMageMasterSkill() {
        explosionEffectTime = 0.0f;
        circleRange = new Circle();
        position = new Vector2();
        velocity = new Vector2();
        movement = new Vector2();
        dir = new Vector2();
        touch = new Vector2();
        isFire = false;

        TextureRegion[] temp = new TextureRegion[8];
        TextureAtlas atlas = Assets.manager.get("image/effect/fireMageSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < temp.length; i++) {
            temp[i] = atlas.findRegion("ef_20", i);
            if(i==0) setBounds(0, 0, temp[i].getRegionWidth(), temp[i].getRegionHeight());
        }
        // duration serves only as a scratch value: 0.075 s per orb frame here, then 0.04 s per
        // explosion frame below.
        duration = 0.075f;
        effect = new Animation<TextureRegion>(duration, temp);
        rectEffect.setSize(70, 70);

        duration = 0.04f;
        temp = new TextureRegion[16];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = atlas.findRegion("ef_22", i);
        }
        explosionEffect = new Animation<TextureRegion>(duration, temp);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 target, Group stageGroup,int skill3Data2, int wakeLv) {
        super.init(heroActor,monsterArray,target);
        this.stageGroup = stageGroup;
        // The power set by super.init is scaled to skill2Data percent, e.g. 300 with skill2Data
        // 150 gives 450.
        power = (power*heroActor.skill2Data)/100;
        this.skill3Data2 = skill3Data2;

        targetX = target.x;
        targetY = target.y;
        // The orb flies to this point, 75 right and 60 up from the target; its blast circle is
        // centred 55 further right and up from wherever it stops.
        touch.set(targetX+75, targetY+60);

        complete = false;
        isAttack = false;
        isFire = false;

        launchTime = 0.0f;
        launchCnt = 0;
        explosionEffectTime = 0.0f;
        effectTime = 0.0f;

        speed = heroActor.speed+10;

        setPosition(heroActor.getX()-80, heroActor.getY()+heroActor.getHeight()-20);
        angle = MathUtils.atan2(targetY+150 - (getY() + getHeight() / 2), targetX - getX());

        monsters.clear();
        for (int i = 0; i < monsterArray.size; i++) {
            monsters.add(monsterArray.get(i));
        }

        // Awakened heroes launch more shots at a shorter interval: seven at 0.12 s up to wake
        // level 7, and ten at 0.085 s above it. Launch indices then run 0 to 9, and
        // FireMageSkill's volley init has a landing point for each.
        if(heroActor.isWakeSkill) {
            if(wakeLv <= 7) {
                launchCntLimit = 7;
                launchTimeLimit = 0.12f;
            } else {
                launchCntLimit = 10;
                launchTimeLimit = 0.085f;
            }
        } else {
            launchCntLimit = 5;
            launchTimeLimit = 0.15f;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(!complete) {
            if(!isAttack && !GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());

            // launchTime advances only while the game is unpaused. It also keeps counting after
            // the last launch, which gives the 0.3 s wait before the orb moves.
            if(!GameUtils.isPause)
                launchTime += Gdx.graphics.getDeltaTime();

            // Each launch passes launchCnt as the landing index. Five shots at 0.15 s go out at
            // about 0.15, 0.30 … 0.75 s after init.
            if(launchCnt < launchCntLimit) {
                if(launchTime >= launchTimeLimit) {
                    launchTime = 0;
                    FireMageSkill skills = Pools.obtain(FireMageSkill.class);
                    skills.init(heroActor, monsterArray, targetX, targetY, launchCnt, skill3Data2);
                    GameUtils.effectStage.addActor(skills);
                    GameUtils.poolArray.add(skills);
                    launchCnt++;
                }
            } else {
                if(!GameUtils.isPause && launchTime >= 0.3f) {
                    position.set(this.getX(), this.getY());
                    dir.set(touch).sub(position).nor();
                    velocity.set(dir).scl(speed);
                    movement.set(velocity);

                    // The orb moves speed pixels per frame toward touch until the remaining
                    // distance is no more than one step. The arrival branch does not snap to
                    // touch, so the blast sits where the last step ended.
                    if (position.dst2(touch) > movement.len2()) {
                        if(!GameUtils.isPause) {
                            position.add(movement);
                            setPosition(position.x, position.y);
                        }
                    } else {
                        // Damage happens once: isAttack blocks this block on later frames and the
                        // loop empties the snapshot. Frozen monsters (iceTime above zero) take a
                        // combo hit scaled by skill3Data2; the others take a normal hit.
                        if(!isAttack) {
                            circleRange.set(getX()+55,  getY()+55, 50);
                            isAttack = true;

                            // Walking the snapshot from the end lets removeIndex drop each entry
                            // without shifting the ones still to be visited.
                            int i = monsters.size;
                            while (--i >= 0) {
                                final MonsterActor monsters = (MonsterActor) this.monsters.get(i);
                                if(GameUtils.isAttack(monsters) && Intersector.overlaps(circleRange, monsters.getMonsterRect())) {
                                    if(monsters.iceTime > 0) {
                                        monsterComboHit(monsters, skill3Data2);
                                    } else {
                                        monsterHit(monsters);
                                    }
                                }
                                this.monsters.removeIndex(i);
                            }

                            SoundManager.getInstance().playSoundPoolPass("explosion2");
                            ShakeScreen.getInstance().init(7f, 300, false);

                        }

                        // This whole branch, including drawing the explosion, runs only on
                        // unpaused frames because of the outer pause check.
                        if(!GameUtils.isIdle)
                            batch.draw(explosionEffect.getKeyFrame(explosionEffectTime), circleRange.x -60, circleRange.y -60);

                        explosionEffectTime += Gdx.graphics.getDeltaTime();

                        // At 0.04 s per frame, index 7 is reached about 0.28 s into the 16-frame
                        // explosion; isFire makes the second shake and the patch spawn happen only
                        // once.
                        if(explosionEffect.getKeyFrameIndex(explosionEffectTime) >= 7 && !isFire) {
                            isFire = true;
                            ShakeScreen.getInstance().init(7f, 270, false);
                            FireMage2Skill fireMage2Skill = Pools.obtain(FireMage2Skill.class);
                            // The patch is placed at target + (10, 60), not at the orb's stopping
                            // point.
                            fireMage2Skill.init(heroActor, monsterArray, targetX+10,targetY+60);
                            if(stageGroup != null) stageGroup.addActor(fireMage2Skill);
                            if(GameUtils.poolArray != null) GameUtils.poolArray.add(fireMage2Skill);
                        }

                        // The explosion lasts 16 × 0.04 = 0.64 s, after which the orb is retired
                        // with extinct().
                        if(explosionEffect.isAnimationFinished(explosionEffectTime)) {
                            this.extinct();
                        }
                    }
                }
            }
        }
    }
}
