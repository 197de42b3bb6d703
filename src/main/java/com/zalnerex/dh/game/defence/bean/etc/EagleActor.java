/*
 * Drives an archer's eagle companion that hovers near its start point and, after each
 * attackAutoCooldownTime, dashes in a straight line toward an attackable monster, dealing damage
 * on overlap. All logic runs in draw: 'I' waits, hovers and picks a target, 'A' dashes, and 'B'
 * flies back in from the left edge to the start point. A normal dash ends on its first hit, while
 * a skill dash, triggered by a chance based on skill4Data, passes through and hits each monster
 * only once, tracked in monsters. init must run before initHeroInfo, which copies the archer's
 * stats and enters 'I'.
 */
package com.zalnerex.dh.game.defence.bean.etc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.ArcherHero;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.hit.HitEffect;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 독수리
 */
public class EagleActor extends HeroActor {

    /**
     * Scratch vectors reused by the return and hover movement each frame.
     */
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();

    /**
     * Spawn point, used as the destination of the return flight in state 'B'.
     */
    float orgX = 0;
    float orgY = 0;

    /**
     * Monsters already hit during the current skill dash; the list is cleared when a skill dash
     * starts.
     */
    Array monsters = new Array();

    /**
     * Chance handed to GameUtils.getPercentageFloat; initHeroInfo divides its input by 10, e.g. 50
     * becomes 5.
     */
    float skill4Data = 0;
    boolean isSkill = false;

    /**
     * Dash direction in radians, fixed when a dash starts and used by every movement step of it.
     */
    float angle = 0;

    @Override
    public void init(float x, float y, String monsterName, Array monsterArray) {
        setName(monsterName);
        this.monsterArray = monsterArray;

        TextureRegion[] textureRegion;
        TextureAtlas textureAtlas;

        textureRegion = new TextureRegion[14];
        textureAtlas = Assets.manager.get("image/hero/archer/eagle/fly.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegion.length; i++) {
            textureRegion[i] = textureAtlas.findRegion("frame_character_Fly", i); //아이템
            if (i == 0) setBounds(x, y, textureRegion[i].getRegionWidth(), textureRegion[i].getRegionHeight());
        }
        walkAnim = new Animation<TextureRegion>(0.12F, textureRegion);

        textureRegion = new TextureRegion[4];
        textureAtlas = Assets.manager.get("image/hero/archer/eagle/dash.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegion.length; i++)
            textureRegion[i] = textureAtlas.findRegion("frame_character_Dash_Roll", i); //아이템
        attackAnim = new Animation<TextureRegion>(0.12F, textureRegion);

        rectAi = new Rectangle();
        rectActor.set(x, y, getWidth() - 10, getHeight() - 10);
        rectAi.set(x, y, 20, 20);
        orgX = x;
        orgY = y;
    }

    public void initHeroInfo(String map, ArcherHero archerHero, int eventHeroSkillData, float attackSpeed, float skill4Data) {
        try {
            // Power scales the archer's base power by eventHeroSkillData percent, e.g. 200 * 30 /
            // 100 = 60; if this stat copy throws, the trace is printed and setup continues.
            power = (archerHero.orgPower * eventHeroSkillData) / 100;
            orgPower = power;
            critical = archerHero.critical;
            criticalPower = archerHero.orgCriticalPower;
            bossPowerPer = archerHero.bossPowerPer;
        } catch (Exception e) {
            e.printStackTrace();
        }

        heroType = 'F';

        stateActor = 'I';
        isAi = false;

        orgSpeed = archerHero.orgSpeed;
        speed = orgSpeed;

        // The attack speed argument becomes the idle wait in seconds before the next dash.
        this.attackAutoCooldownTime = attackSpeed;

        this.skill4Data = skill4Data / 10;
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Both clocks stand still while the game is paused.
        if (!GameUtils.isPause) playTime += Gdx.graphics.getDeltaTime();

        if (!GameUtils.isPause) animationTime += Gdx.graphics.getDeltaTime();

        // During a skill dash the hit box is a fixed 80x60 offset by (10, 5), matching the 90x74
        // dash frames; otherwise it is the sprite size minus 10.
        if (isSkill) {
            rectActor.setPosition(getX() + 10, getY() + 5);
            rectActor.setSize(80, 60);
        } else {
            rectActor.setPosition(getX(),getY());
            rectActor.setSize(getWidth() - 10, getHeight() - 10);
        }

        switch (stateActor) {
            case 'A':


                // A normal dash draws rotated fly frames and a skill dash draws unrotated dash
                // frames; nothing is drawn while GameUtils.isIdle is set, though movement still
                // runs below.
                if (!isSkill) {
                    if (!GameUtils.isIdle)
                        // rotation
                        // getOriginX,getOriginY - 회전중심
                        batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getOriginX(), getOriginY(),
                                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                } else {
                    if (!GameUtils.isIdle)
                        batch.draw(attackAnim.getKeyFrame(animationTime, true), getX(), getY(), 90, 74);
                }
                break;

            case 'B':
                if (!GameUtils.isIdle)
                    batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
            case 'I':
                if (!GameUtils.isPause) idleTime += Gdx.graphics.getDeltaTime();

                if (idleTime >= attackAutoCooldownTime) {
                    // After shuffling, each attackable monster overwrites touchPos, so the last
                    // one in the shuffled order becomes the target, aimed at the left edge and
                    // vertical centre of its rectangle.
                    monsterShuffle();

                    boolean isAttack = false;

                    for (int i = 0; i < monsterArray.size; i++) {
                        MonsterActor monster = monsterArray.get(i);
                        if (GameUtils.isAttack(monster)) {
                            touchPos.set(monster.getMonsterRect().x, monster.getMonsterRect().y + monster.getMonsterRect().height / 2);
                            isAttack = true;
                        }
                    }

                    if (isAttack) {
                        power = orgPower;
                        idleTime = 0;
                        stateActor = 'A';

                        isSkill = false;
                        // A skill dash restarts the animation so the dash frames begin at the
                        // first one.
                        if (GameUtils.getPercentageFloat(skill4Data)) {
                            isSkill = true;
                            animationTime = 0;
                            monsters.clear();
                        }

                        isAi = false;

                        //돌진 방향

                        float orgX = getX() + (getWidth() / 2);
                        float orgY = getY() + (getHeight() / 2);

                        // The target is projected a screen's width and height away along the aim
                        // direction, so the dash line runs past the monster to the screen edge.
                        angle = MathUtils.atan2(touchPos.y - orgY, touchPos.x - orgX);

                        float x = orgX + MathUtils.cos(angle) * Assets.WIDTH;
                        float y = orgY + MathUtils.sin(angle) * Assets.HEIGHT;

                        touchPos.set(x, y);

                        x = getX() + getOriginX();
                        y = getY() + getOriginY();

                        targetPos.set(touchPos.x - x, touchPos.y - y);
                        // Vector2.angle() returns degrees from 0 to 360, so subtracting 360 gives
                        // the same direction in the range -360 to 0.
                        setRotation(targetPos.angle() - 360);

                        SoundManager.getInstance().playSoundPoolPass("eagle", 0.3f);

                    }
                }

                if (!GameUtils.isIdle)
                    batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
            default:
                if (!GameUtils.isIdle)
                    batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
        }

        if (!GameUtils.isPause) {
            if (stateActor == 'A') {

                float x = getX();
                float y = getY();

                // Each unpaused frame moves GameUtils.getSkillMove(speed) units along the dash
                // angle.
                setPosition(x + MathUtils.cos(angle) * GameUtils.getSkillMove(speed), y + MathUtils.sin(angle) * GameUtils.getSkillMove(speed));

                // Leaving the screen (y at least HEIGHT or at most -50, x at least WIDTH or at
                // most 0) ends the dash in 'B' and skips the hit check.
                if (getY() >= Assets.HEIGHT || getY() <= -50 || getX() >= Assets.WIDTH || getX() <= 0) {
                    stateActor = 'B';
                    isAi = false;
                    return;
                }

                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monster = monsterArray.get(i);

                    if (monsterOverlaps(monster, isSkill)) {
                        // The boss bonus is applied before the critical bonus, e.g. power 100 with
                        // bossPowerPer 20 gives 120, and criticalPower 50 then gives 180; critical
                        // is divided by 10 before the chance roll.
                        long hit = power;

                        if (monster.monsterType == 'B' && bossPowerPer > 0)
                            hit = hit + (hit * bossPowerPer / 100);

                        boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
                        if (isCritical) {
                            hit = hit + (hit * criticalPower / 100);
                        }

                        monster.hit("archer", hit, isCritical);

                        // A normal dash spawns a pooled hit effect and returns at once, so it hits
                        // one monster at most; a skill dash records the monster and keeps going.
                        if (!isSkill) {
                            HitEffect hitEffect = Pools.obtain(HitEffect.class);
                            hitEffect.init(getX(), getY());
                            if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(hitEffect);
                            if (GameUtils.poolArray != null) GameUtils.poolArray.add(hitEffect);

                            stateActor = 'B';
                            isAi = false;
                            return;
                        } else {
                            monsters.add(monster);
                        }
                    }
                }

            } else if (stateActor == 'B') {

                // On the first return frame the eagle jumps to x = -5, 15 units above its spawn
                // height, then glides at 0.5 units per frame to the spawn point and enters 'I' on
                // arrival.
                if (!isAi) {
                    isAi = true;
                    setPosition(-5,orgY+15);

                    touchPos.set(orgX, orgY);
                } else {
                    targetPos.set(getX(), getY());

                    dir.set(touchPos).sub(targetPos).nor();
                    velocity.set(dir).scl(0.5f);
                    movement.set(velocity);

                    if (targetPos.dst2(touchPos) > movement.len2()) {
                        targetPos.add(movement);
                    } else {
                        targetPos.set(touchPos);
                        stateActor = 'I';
                        isAi = false;
                        return;
                    }
                    setPosition(targetPos.x, targetPos.y);
                }

            } else if (stateActor == 'I') {
                float x = getX();
                float y = getY();

                // Hovering picks a random point within 20 units of the hover zone's corner and
                // drifts toward it at 0.1 units per frame; a new point is picked on arrival or
                // when the hit box leaves the hover zone.
                if (!isAi) {
                    isAi = true;
                    float wRandom = MathUtils.random(rectAi.x, rectAi.x + 20);
                    float hRandom = MathUtils.random(rectAi.y, rectAi.y + 20);

                    touchPos.set(wRandom, hRandom);
                }

                if (isAi) {
                    targetPos.set(getX(), getY());
                    dir.set(touchPos).sub(targetPos).nor();
                    velocity.set(dir).scl(0.1f);
                    movement.set(velocity);

                    if (targetPos.dst2(touchPos) > movement.len2()) {
                        targetPos.add(movement);
                    } else {
                        targetPos.set(touchPos);
                        isAi = false;
                    }
                    setPosition(targetPos.x, targetPos.y);
                    if (!rectAi.overlaps(rectActor)) isAi = false;
                }
            }
        }
    }

    /**
     * A hit needs overlap and GameUtils.isAttack; in a skill dash the monster must also be absent
     * from monsters, compared by identity.
     */
    public boolean monsterOverlaps(MonsterActor monster, boolean isSkill) {

        if (isSkill) {
            if (monster.getMonsterRect().overlaps(rectActor) && GameUtils.isAttack(monster) && !monsters.contains(monster, true))
                return true;
            else return false;
        } else {
            if (monster.getMonsterRect().overlaps(rectActor) && GameUtils.isAttack(monster)) return true;
            else return false;
        }
    }


}
