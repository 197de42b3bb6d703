/*
 * An ice golem boss that runs itself from draw(): each frame it advances a skill timer, acts on
 * its current state in stateActor, then plays an area ice effect. While it moves, playTime counts
 * up to a random delay, then cooldownBar fills from 0 to 3 and arms the ice skill, which forces an
 * attack. Attacks alternate between two animations through attackSkillType, and setAttack applies
 * the damage when each one ends, to a hero in playMode 'E' and to the castle otherwise. Outside
 * 'E', setMoveType picks random targets further left and sends the golem to x 187. init must run
 * before draw.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.monster.GolemSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class IceGolemMonster extends MonsterActor {

    /**
     * Scratch vectors reused by setMoveType so that no vector is allocated per frame; touch holds
     * the current move target.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    private Vector2 touch = new Vector2();

    /**
     * Taken from the JSON node name in init and used to build the boss atlas path.
     */
    private String monsterId = "";

    /**
     * Last chosen move target, copied into touch when a new target is set.
     */
    private float targetPosX = 0;
    private float targetPosY = 0;

    private boolean isTargetMove = false; // 이동여부
    private char moveType = 'W'; // 'W' : 기본 이동, 'M' : 공격후 목표 지점으로 이동

    /**
     * Whole seconds of playTime, while moving, before the skill cooldown bar starts; it is
     * re-rolled each time the bar starts.
     */
    private float cooldownTimeRandom = 0; // 쿨 타임(랜덤)

    private char attackSkillType = '1'; // 스킬1, 스킬2
    /**
     * Set when the cooldown bar fills, and cleared at keyframe 4 of either attack, where it
     * becomes isIceSkill.
     */
    private boolean isSkill = false;
    /**
     * While true, the ice effect is drawn and skillTiime advances.
     */
    private boolean isIceSkill = false;
    /**
     * Makes the ice area hit heroes only once per effect, at effect keyframe 5.
     */
    private boolean isIceAttack = false;
    private float skillTiime = 0;
    private CustomAnimaion<TextureRegion> attackEffect;
    /**
     * A 150x150 area for the ice skill, placed in front of the golem at the moment the skill is
     * armed.
     */
    private Rectangle iceSkillRect;
    private CustomAnimaion<TextureRegion> attack2Anim;

    public IceGolemMonster() {

        // Pools.set keys the pool by class, so each golem built replaces the shared GolemSkill
        // pool; the pool keeps at most 3 free objects.
        Pools.set(GolemSkill.class, new Pool<GolemSkill>(1, 3) {
            @Override
            protected GolemSkill newObject() {
                GameUtils.Log("GolemSkill newObject()!!");
                return new GolemSkill();
            }
        });

        // The skill effect frames are named "k2" and numbered from 1, while the boss atlas frames
        // below start at 0.
        TextureRegion[] regions = new TextureRegion[15];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/monster/iceGolemSkill2.atlas", TextureAtlas.class);

        for (int i = 0; i < regions.length; i++) {
            regions[i] = textureAtlas.findRegion("k2", i + 1);
        }
        attackEffect = new CustomAnimaion<>(0.08f, regions);
        iceSkillRect = new Rectangle();
        iceSkillRect.setSize(150, 150);
    }

    /**
     * Resets all per-spawn state. Animations are built only on the first call, while idleAnim is
     * still null, and later calls reuse them.
     */
    public void init(float x, float y, JsonValue root, long power, int speed, int maxHp, int wave, char type,
                     TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
        monsterId = root.name;
        setPosition(x, y);
        initMonsterInfo(monsterId, heroArray);
        initMonsterInfo(root, power, speed, maxHp, type);
        this.touchObject = touchObject;
        this.monsterArray = monsterArray;
        this.wave = wave;

        // Each spawn starts walking, with attack type '1' first and plain walking movement.
        stateActor = 'W';
        attackSkillType = '1';
        moveType = 'W';

        isSkill = false;
        isIceSkill = false;
        isIceAttack = false;
        skillTiime = 0;
        playTime = 0;

        // aruraData is chosen by actor name; any other name keeps the value it already had.
        if (getName().equals("iceGolem1")) {
            aruraData = 50;
        } else if (getName().equals("iceGolem2")) {
            aruraData = 60;
        } else if (getName().equals("iceGolem3")) {
            aruraData = 70;
        }

        // On reuse, only the polygon and rectangle are moved to the new spawn point, since their
        // sizes already fit.
        if (idleAnim == null) {
            TextureAtlas atlas = Assets.manager.get("image/monster/boss/" + monsterId + "/" + monsterId + ".atlas",
                    TextureAtlas.class);

            TextureRegion[] regions = new TextureRegion[10];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Idle", i);
                if (i == 0) {
                    // The actor's size comes from the first Idle frame, and setPolygonMonster
                    // needs that size.
                    setBounds(x, y, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                }
            }
            idleAnim = new CustomAnimaion<>(duration, regions);

            regions = new TextureRegion[12];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Walk", i);
            }
            walkAnim = new CustomAnimaion<>(moveDuration, regions);

            regions = new TextureRegion[8];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Attack-1", i);
            }
            attackAnim = new CustomAnimaion<>(duration, regions);

            regions = new TextureRegion[8];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Attack-2", i);
            }
            attack2Anim = new CustomAnimaion<>(duration, regions);

            regions = new TextureRegion[12];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = atlas.findRegion("Die", i);
            }
            dieAnim = new CustomAnimaion<>(duration, regions);

            setPolygonMonster();
        } else {
            polygonMonster.setPosition(x, y);
            rectActor.setPosition(x, y);
        }

        // The HP bar is 70 pixels narrower than the actor, 25 in from its left edge and 50 below
        // its top.
        initHpProgressBar(getWidth() - 70);
        hpProgressBar.setBounds(getX() + 25, getY() + getHeight() - 50, getWidth() - 70, 8);

        // In 'E' the auto attack cooldown is cut by a third, so 3.0 becomes 2.0.
        // MathUtils.random(int,int) is inclusive, so the first skill delay is 5 or 6 seconds here
        // and 7, 8 or 9 otherwise.
        if (playMode == 'E') {
            this.isReadyAttack = true;
            this.attackAutoCooldownTime -= this.attackAutoCooldownTime / 3;
            this.orgAttackAutoCooldownTime = this.attackAutoCooldownTime;
            cooldownTimeRandom = MathUtils.random(5, 6);
        } else {
            cooldownTimeRandom = MathUtils.random(7, 9);
        }

        // 몬스터 스킬바
        if (cooldownBar == null) {
            // The skill bar is built once and ranges from 0 to 3, so a full cooldown takes 3
            // seconds of deltaTime.
            Color color = new Color();
            GameUtils.setColcoSkillBar(color);
            ProgressBar.ProgressBarStyle skillBarStyle = new ProgressBar.ProgressBarStyle();
            skillBarStyle.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            skillBarStyle.knobBefore = GameUtils.getColoredDrawable((int) getWidth() - 70, 8, color);
            skillBarStyle.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);

            cooldownBar = new ProgressBar(0, 3, 0.1f, false, skillBarStyle);
        }
        // Placed 10 pixels below the HP bar and emptied for the new spawn.
        cooldownBar.setValue(0);
        cooldownBar.setBounds(getX() + 25, getY() + getHeight() - 60, getWidth() - 70, 8);
    }

    @Override
    public void setPolygonMonster() {
        // A hit box in local coordinates from (40,20) to (w-60,h-80). rectActor covers the same
        // area in world coordinates; a 300x250 actor gets a 200x150 box starting at (x+40, y+20).
        polygonMonster = new Polygon(new float[]{
                40, 20, getWidth() - 60, 20, getWidth() - 60, getHeight() - 80, 40, getHeight() - 80
        });

        rectActor = new Rectangle(getX() + 40, getY() + 20, getWidth() - 100, getHeight() - 100);
    }

    @Override
    public Rectangle getMonsterRect() {
        // Moved on every call because the actor moves and rectActor is not otherwise updated.
        rectActor.setPosition(getX() + 40, getY() + 20);
        return rectActor;
    }

    @Override
    public boolean isPolygonMonster(Polygon polygon) {
        // Moves the polygon to the actor's current position and syncs rectActor before the convex
        // overlap test.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    @Override
    public void showSternAnim(Batch batch, float parentAlpha) {
        if (!GameUtils.isIdle) {
            // Centres the stun animation on the hit box, 55 pixels left of its centre and 15 below
            // its top.
            batch.draw(hitSternAnim.getKeyFrame(sternTime, true), rectActor.x + rectActor.width / 2 - 55,
                    rectActor.y + rectActor.height - 15);
        }
    }

    @Override
    public void showHpProgressBarPosition() {
        // 몬스터 체력바
        hpProgressBar.setPosition(getX() + 25, getY() + getHeight() - 50);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Outside 'E', the cooldown starts only once x is at most 287. The next delay is re-rolled
        // as 6-7 seconds in 'E' and 8-10 otherwise.
        if (isMove()) {
            playTime += deltaTime;
            if (playTime >= cooldownTimeRandom && !isCooldownSkill) {
                if (playMode == 'E' || (playMode != 'E' && getX() <= 287)) {
                    isCooldownSkill = true;
                    if (playMode == 'E') {
                        cooldownTimeRandom = MathUtils.random(6, 7);
                    } else {
                        cooldownTimeRandom = MathUtils.random(8, 10);
                    }
                    // The bar is added to the effect stage on first use, and only if that stage
                    // exists.
                    if (cooldownBar.getStage() == null && GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(cooldownBar);
                    }
                    // Animation is turned off so the bar jumps to 0 instead of sliding down from
                    // 3, then turned back on for a smooth fill.
                    cooldownBar.setAnimateDuration(0f);
                    cooldownBar.setValue(0);
                    cooldownBar.setAnimateDuration(0.1f);
                    cooldownBar.setVisible(true);
                    cooldownTime = 0;
                }
            }

            if (isCooldownSkill && !die) {
                // playTime is held at 0 during the cooldown, so the next delay starts counting
                // only after the skill fires.
                playTime = 0;
                cooldownTime += deltaTime;
                cooldownBar.setPosition(getX() + 25, getY() + getHeight() - 60);
                cooldownBar.setValue(cooldownTime);
                if (cooldownTime >= cooldownBar.getMaxValue()) {
                    isCooldownSkill = false;
                    cooldownBar.setVisible(false);
                    // Arms the skill and places iceSkillRect: in 'E' on the side the golem faces
                    // according to isWay, otherwise 100 pixels to its left.
                    isSkill = true;
                    isIceSkill = false;
                    isIceAttack = false;
                    if (playMode == 'E') {
                        if (!isWay) {
                            iceSkillRect.setPosition(getX() - 50, getY());
                        } else {
                            iceSkillRect.setPosition(getX() + getWidth() - 100, getY());
                        }
                    } else {
                        iceSkillRect.setPosition(getX() - 100, getY());
                    }
                    skillTiime = 0;
                    // An attack is forced only from idle or walking; if an attack is already
                    // playing, it takes isSkill at its keyframe 4.
                    if (stateActor == 'I' || stateActor == 'W') {
                        stateActor = 'A';
                        animationTime = 0f;
                        SoundManager.getInstance().playMasterSkillSound("freeze");
                    }
                }
            }
        }

        if (playMode == 'E') {
            monsterAction();
        }

        switch (stateActor) {
            case 'I':
                // idleTime counts only while moving. In 'E', when isWay is set, the sprite is
                // drawn mirrored from the right edge with a negative width.
                if (isMove()) {
                    idleTime += deltaTime;
                }
                if (playMode == 'E') {
                    batch.draw(idleAnim.getKeyFrame(animationTime, true), !isWay ? getX() : getX() + getWidth(), getY(),
                            !isWay ? getWidth() : -getWidth(), getHeight());
                } else {
                    if (!GameUtils.isIdle) {
                        batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                    }
                }
                // Outside 'E', movement sends the golem back to walking. Otherwise, once idleTime
                // reaches the auto cooldown, an attack is readied; only outside 'E' does this
                // branch switch the state to 'A'.
                if (isMoveType() && playMode != 'E') {
                    animationTime = 0;
                    stateActor = 'W';
                } else {
                    if (idleTime >= getAttackAutoCooldownTime()) {
                        animationTime = 0;
                        isAttack = false;
                        isReadyAttack = true;
                        if (playMode != 'E') {
                            stateActor = 'A';
                        }
                    }
                }
                break;

            case 'A':
                // Resets idleTime so the next idle period counts from zero.
                idleTime = 0;

                // 아이스 스킬 적용
                if (attackSkillType == '1') {
                    // At keyframe 4, an armed skill turns into the active ice effect, so the
                    // effect starts mid-swing.
                    if (attackAnim.getKeyFrameIndex(animationTime) >= 4 && isSkill) {
                        isSkill = false;
                        isIceSkill = true;
                    }

                    if (playMode == 'E') {
                        batch.draw(attackAnim.getKeyFrame(animationTime), !isWay ? getX() : getX() + getWidth(),
                                getY(), !isWay ? getWidth() : -getWidth(), getHeight());
                    } else {
                        if (!GameUtils.isIdle) {
                            batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                        }
                    }
                    if (attackAnim.isAnimationFinished(animationTime)) {
                        // setAttack runs before attackSkillType changes, so it still sees '1'. The
                        // switch to '2' makes the attacks alternate 1, 2, 1.
                        setAttack(batch, parentAlpha);
                        attackSkillType = '2';
                        animationTime = 0f;

                        // 게임모드 일때
                        if (playMode == 'E') {
                            stateActor = 'I';
                        } else {
                            if (isMoveType()) {
                                stateActor = 'W';
                            } else {
                                stateActor = 'I';
                            }
                        }
                    }
                } else {
                    // Same mid-swing start of the ice effect as for the first attack.
                    if (attack2Anim.getKeyFrameIndex(animationTime) >= 4 && isSkill) {
                        isSkill = false;
                        isIceSkill = true;
                    }

                    // 게임모드 일때
                    if (playMode == 'E') {
                        batch.draw(attack2Anim.getKeyFrame(animationTime), !isWay ? getX() : getX() + getWidth(),
                                getY(), !isWay ? getWidth() : -getWidth(), getHeight());
                    } else {
                        if (!GameUtils.isIdle) {
                            batch.draw(attack2Anim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                        }
                    }

                    if (attack2Anim.isAnimationFinished(animationTime)) {
                        // After the second attack, outside 'E', moveType 'M' makes setMoveType aim
                        // at x 187, and the golem idles once it arrives.
                        setAttack(batch, parentAlpha);
                        attackSkillType = '1';
                        animationTime = 0f;
                        // 게임모드 일때
                        if (playMode == 'E') {
                            stateActor = 'I';
                        } else {
                            stateActor = 'W';
                            moveType = 'M';
                        }
                    }
                }
                break;

            case 'W':
                if (playMode != 'E') {
                    // setMoveType does not read its argument; it works from the actor's own
                    // position and state.
                    setMoveType(playTime);
                }
                // 게임모드 일때
                if (playMode == 'E') {
                    batch.draw(walkAnim.getKeyFrame(animationTime, true), !isWay ? getX() : getX() + getWidth(), getY(),
                            !isWay ? getWidth() : -getWidth(), getHeight());
                } else {
                    if (!GameUtils.isIdle) {
                        batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                    }
                }
                break;

            case 'D':
                // isDieSound makes the death sound play only once; the skill bar is hidden for the
                // rest of the death.
                if (!isDieSound) {
                    isDieSound = true;
                    SoundManager.getInstance().playSoundPoolPass("die2", 0.9f);
                }

                if (cooldownBar.isVisible()) {
                    cooldownBar.setVisible(false);
                }
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    // 게임모드 일때
                    if (playMode == 'E') {
                        batch.draw(dieAnim.getKeyFrame(animationTime), !isWay ? getX() : getX() + getWidth(), getY(),
                                !isWay ? getWidth() : -getWidth(), getHeight());
                    } else {
                        if (!GameUtils.isIdle) {
                            batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY(), getWidth(), getHeight());
                        }
                    }
                } else {
                    // After the last death frame, super.die runs, complete is set and the actor is
                    // detached from its stage.
                    super.die(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;

            default:
                // 그 외 상태는 공격 모션을 5번째 프레임까지만 그린다
                if (attackAnim.getKeyFrameIndex(animationTime) <= 4) {
                    if (!GameUtils.isIdle) {
                        batch.draw(attackAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(),
                                getHeight());
                    }
                } else if (!GameUtils.isIdle) {
                    batch.draw(attackAnim.getKeyFrames()[4], getX(), getY(), getWidth(), getHeight());
                }
                break;
        }

        // skillTiime stops while the game is paused, so the effect freezes with it.
        if (isIceSkill) {
            if (!GameUtils.isPause) {
                skillTiime += deltaTime;
            }

            int currentSkeyFrame = attackEffect.getKeyFrameIndex(skillTiime);

            if (!attackEffect.isAnimationFinished(skillTiime)) {
                if (!GameUtils.isIdle) {
                    // The effect frame is drawn 90 pixels left of and 80 below the skill area's
                    // corner.
                    batch.draw(attackEffect.getKeyFrame(skillTiime), iceSkillRect.x - 90, iceSkillRect.y - 80);
                }
            } else {
                isIceSkill = false;
            }

            // One hit per effect, at keyframe 5. Hero types 'T', 'B' and 'S' are skipped, and each
            // hero's rectangle is refreshed before the overlap test.
            if (currentSkeyFrame >= 5 && !isIceAttack) {
                isIceAttack = true;
                for (int i = 0; i < heroArray.size; i++) {
                    HeroActor heroActor = heroArray.get(i);
                    if (heroActor.heroType == 'T' || heroActor.heroType == 'B' || heroActor.heroType == 'S') {
                        continue;
                    }
                    heroActor.setRectActor();

                    if (iceSkillRect.overlaps(heroActor.rectActor)) {
                        // In 'E', only heroes that are alive with hp above 0 take damage plus
                        // monsterIceSkill(4); otherwise overlapping heroes get only
                        // monsterIceSkill(4).
                        if (playMode == 'E') {
                            if (!heroActor.die) {
                                if (heroActor.hp > 0) {
                                    heroActor.heroHit(power);
                                    heroActor.monsterIceSkill(4);
                                }
                            }
                        } else {
                            heroActor.monsterIceSkill(4);
                        }
                    }
                }
            }
        }

        // The state overlay is drawn near the centre of the actor, offset by 31 and 37 pixels.
        monsterStateDraw(batch, parentAlpha, getX() + getWidth() / 2 - 31, getY() + getHeight() / 2 - 37);
    }

    // -----[setMoveType]------------------------------------------------------------------
    public void setMoveType(float deltaTime) {
        // Nothing moves or retargets while isMove() is false.
        if (!isMove()) {
            return;
        }

        // 이동 셋팅
        if (isTargetMove) {
            // Steps getMoveSpeed(speed) along the unit direction to touch; squared lengths are
            // compared so no square root is needed. At (500,300) with target (300,300) and step 2,
            // the next position is (498,300).
            position.set(getX(), getY());
            dir.set(touch).sub(position).nor();
            velocity.set(dir).scl(getMoveSpeed(speed));
            movement.set(velocity);

            if (position.dst2(touch) > movement.len2()) {
                position.add(movement);
            } else {
                // Snaps onto the target when it is within one step. On an 'M' arrival, the method
                // returns before setPosition, so the actor keeps its previous position for this
                // call.
                position.set(touch);
                isTargetMove = false;

                if (moveType == 'M') {
                    moveType = 'W';
                    animationTime = 0f;
                    stateActor = 'I';
                    return;
                }
            }

            setPosition(position.x, position.y);

            // && binds tighter than ||, so this stops on either y limit, or on x 187 only while
            // moveType is 'W'.
            if (position.y >= maxY || position.y <= minY || position.x <= 187
                    && moveType == 'W') {
                isTargetMove = false;

                // Reaching x 187 while walking starts an attack; hitting a y limit only drops the
                // target.
                if (moveType == 'W' && position.x <= 187) {
                    animationTime = 0f;
                    stateActor = 'A';
                }
            }

            // 좌표 셋팅
        } else {
            // A new target is chosen only once x is within Assets.WIDTH + 50, that is, on or just
            // past the right edge.
            if (getX() <= Assets.WIDTH + 50) {
                if (moveType == 'M') {
                    targetPosX = 187;
                } else {
                    // A walking target lies 200 to 300 pixels to the left; on a 'M' move the
                    // target x is fixed at 187.
                    targetPosX = MathUtils.random(getX() - 300, getX() - 200);
                }

                // A coin flip picks the upper band (centerY to maxY) or the lower band (minY to
                // centerY) for the target y.
                if (MathUtils.randomBoolean()) {
                    targetPosY = MathUtils.random(centerY, maxY);
                } else {
                    targetPosY = MathUtils.random(minY, centerY);
                }

                touch.set(targetPosX, targetPosY);
                isTargetMove = true;
            }
        }
    }

    public void setAttack(Batch batch, float parentAlpha) {
        // 타격
        int monsterPower = (int) power;

        // If the ice effect is active when an attack ends, this branch replaces the normal hit:
        // outside 'E' the castle takes double power, 40 becoming 80; in 'E' nothing is dealt here.
        if (isIceSkill) {
            if (playMode != 'E') {
                monsterPower += ((monsterPower * 100) / 100);
                GameUtils.castleHit(monsterPower);
            }

        } else {
            if (attackSkillType == '2') {
                // The second attack gets +50%: power 41 gives 41*50/100 = 20, so 61.
                monsterPower += ((monsterPower * 50) / 100);

                ShakeScreen.getInstance().init(8, 290, false);
                SoundManager.getInstance().playSoundPoolPass("hit37");

                // 게임모드 일때
                if (playMode == 'E') {
                    // 주인공 유닛 타격
                    if (targetHeroActor != null && !targetHeroActor.die) {
                        // In 'E', a GolemSkill effect is drawn on the side the golem faces
                        // according to isWay. It is added to the effect stage and poolArray when
                        // they exist, and the damage goes to the target hero.
                        GolemSkill golemSkill = Pools.obtain(GolemSkill.class);
                        if (!isWay) {
                            golemSkill.init(getX() - 50, getY() + getHeight() / 2 - 100, 'I');
                        } else {
                            golemSkill.init(getX() + getWidth() - 80, getY() + getHeight() / 2 - 100, 'I');
                        }

                        if (GameUtils.effectStage != null) {
                            GameUtils.effectStage.addActor(golemSkill);
                        }
                        if (GameUtils.poolArray != null) {
                            GameUtils.poolArray.add(golemSkill);
                        }
                        targetHeroActor.heroHit(monsterPower);
                    }
                } else {
                    // Outside 'E', the effect is drawn at the fixed x 142 and the castle takes the
                    // hit.
                    GolemSkill golemSkill = Pools.obtain(GolemSkill.class);
                    golemSkill.init(142, getY() + getHeight() / 2 - 100, 'I');

                    if (GameUtils.effectStage != null) {
                        GameUtils.effectStage.addActor(golemSkill);
                    }
                    if (GameUtils.poolArray != null) {
                        GameUtils.poolArray.add(golemSkill);
                    }
                    GameUtils.castleHit(monsterPower);
                }

            } else {
                // 게임모드 일때
                if (playMode == 'E') {
                    // 주인공 유닛 타격
                    if (targetHeroActor != null && !targetHeroActor.die) {
                        targetHeroActor.heroHit(monsterPower);
                    }
                } else {
                    // The plain first attack outside 'E' shows a hit effect at x 157; the launch
                    // sound plays in both modes.
                    GameUtils.hitEffect(157, getY() + getHeight() / 2 - 90, monsterPower);
                }
                SoundManager.getInstance().playSoundPoolPass("launch2");
            }
        }
    }
}
