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
import com.zalnerex.dh.game.defence.effect.monster.KnightHeadSkill;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * Boss monster that alternates between timed attack cycles and a flying summon phase driven by a
 * single-character state: 'W' walk/fly, 'I' idle, 'A' attack, 'S' summon, 'D' dying.
 */
public class KnightHeadMonster extends MonsterActor {
    public KnightHeadMonster() {
        // Registers the pool that the summon phase draws skill effects from; a pool created here
        // exists before any 'S' state can call Pools.obtain for this type.
        Pools.set(KnightHeadSkill.class, new Pool<KnightHeadSkill>(1, 5) {
            @Override
            protected KnightHeadSkill newObject() {
                GameUtils.Log("KnightHeadSkill newObject()!!");
                return new KnightHeadSkill();
            }
        });
    }

    @Override
    public Rectangle getMonsterRect() {
        // Keeps the rect inset 50 right and 10 up from the actor origin, matching the offsets
        // used when setPolygonMonster creates it.
        rectActor.setPosition(getX() + 50.0F, getY() + 10.0F);
        return rectActor;
    }



    /**
     * These vectors are scratch values for setMoveType and are reused every frame to avoid
     * allocation.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    /**
     * The current flight target.
     */
    private Vector2 touch = new Vector2();
    private String monsterId = "";
    private float targetPosX = 0;
    private float targetPosY = 0;
    private boolean isTargetMove = false;
    /**
     * 'M' means the next completed flight ends in the idle state; 'W' is the resting value that
     * setMoveType resets it to.
     */
    private char moveType = 'W';
    private CustomAnimaion<TextureRegion> summonAnim;
    private float summonTime = 0.0F;
    /**
     * Number of attacks before the skill bar starts; init picks 2 or 3, and later cycles pick 4
     * or 5.
     */
    private int attackCount = 0;
    /**
     * Swings finished in the current cycle, compared against attackCount.
     */
    private int attackDoneCount = 0;
    /**
     * Counts skill effects fired in the current summon, from 0 to 5; each stage fires once.
     */
    private int summonStage = 0;
    /**
     * Seconds since the last skill effect fired during a summon.
     */
    private float skillTime = 0.0F;
    private CustomAnimaion<TextureRegion> appearAnim;
    /**
     * How many times the appear effect has restarted in this summon, either 0 or 1.
     */
    private int effectCount = 0;
    private float effectTime = 0.0F;

    /**
     * Counts attacks finished in a cycle; every second one sends the boss flying to x 187 before
     * attacking again.
     */
    private int idleCount = 0;
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The skill bar fills once per frame while the boss can act; the ProgressBar runs from 0
        // to 2, so the summon begins after about 2 seconds of accumulated delta.
        if (isMove() && this.isCooldownSkill) {
            this.cooldownTime += this.deltaTime;
            this.cooldownBar.setPosition(this.getX() + 35, this.getY() + this.getHeight() - 35.0F);
            this.cooldownBar.setValue(this.cooldownTime);
            // Skill bar full: fly to a new spot and start summoning.
            if (this.cooldownTime >= this.cooldownBar.getMaxValue()) {
                this.isCooldownSkill = false;
                this.cooldownBar.setVisible(false);
                // Clearing idleTime means the pause before the next attack starts fresh after the
                // summon.
                idleTime = 0.0F;
                // The 'R' state is overwritten by 'S' further down in the same block before
                // anything reads it.
                stateActor = 'R';
                animationTime = 0.0F;
                // The flight target is 330 to 370 ahead in x, and in y between 125 and 45 below
                // the middle of the screen height.
                this.targetPosX = this.getX() + MathUtils.random(330, 370);
                int mid = Assets.HEIGHT / 2;
                this.targetPosY = MathUtils.random(mid - 125, mid - 45);
                touch.set(targetPosX, targetPosY);
                isTargetMove = true;
                // The summon flight is 142 faster than normal, and the summon end restores
                // orgSpeed.
                speed = orgSpeed + 142;
                // The boss keeps the aura, with 90 percent damage reduction, until the summon
                // animation finishes and clears isArura again.
                isArura = true;
                aruraData = 90;

                stateActor = 'S';
                skillTime = 0.0F;
                summonTime = 0.0F;
                // Clearing these counters lets every summon fire all five effects and play its
                // animations from frame 0.
                summonStage = 0;
                effectTime = 0.0F;
                effectCount = 0;
            }
        }

        switch (stateActor) {
            case 'A':
                idleTime = 0.0F;
                // The swing frame is drawn slightly larger than the actor: 7x8 px larger for
                // knightHead1 and 6x7 px larger otherwise.
                if (monsterId.equals("knightHead1")) {
                    if (!GameUtils.isIdle) {
                        batch.draw(attackAnim.getKeyFrame(animationTime), this.getX() - 3.5F, this.getY() - 4.0F, this.getWidth() + 7.0F, this.getHeight() + 8.0F);
                    }
                } else {
                    if (!GameUtils.isIdle) {
                        batch.draw(attackAnim.getKeyFrame(animationTime), this.getX() - 2.5F, this.getY() - 3.5F, this.getWidth() + 6.0F, this.getHeight() + 7.0F);
                    }
                }
                // The hit is dealt once per swing, on key frame 6 or later; the isAttack flag
                // stops later frames of the same swing from dealing it again.
                if (attackAnim.getKeyFrameIndex(animationTime) >= 6 && !isAttack) {
                    isAttack = true;
                    this.setAttack(batch, parentAlpha);
                }

                if (attackAnim.isAnimationFinished(animationTime)) {
                    isAttack = false;
                    animationTime = 0.0F;
                    stateActor = 'I';
                    ++attackDoneCount;
                    // When the cycle is complete, the skill bar is shown and reset; the summon
                    // then starts from the top of draw once the bar fills.
                    if (attackDoneCount >= this.attackCount) {
                        idleCount = 0;
                        this.attackDoneCount = 0;
                        this.attackCount = MathUtils.random(4, 5);
                        this.isCooldownSkill = true;
                        // Adds the bar to the effect stage only the first time, because it may
                        // already be on a stage from an earlier cycle.
                        if (this.cooldownBar.getStage() == null && GameUtils.effectStage != null) {
                            GameUtils.effectStage.addActor(this.cooldownBar);
                        }

                        // Animation duration is zeroed so the reset to 0 is immediate rather than
                        // animated back down, then restored for smooth filling.
                        this.cooldownBar.setAnimateDuration(0.0F);
                        this.cooldownBar.setValue(0.0F);
                        this.cooldownBar.setAnimateDuration(0.1F);
                        this.cooldownBar.setVisible(true);
                        this.cooldownTime = 0.0F;
                    } else {
                        // With attackCount 4, swing 2 sends the boss flying, swing 3 sets
                        // idleCount to 1, and swing 4 ends the cycle. With attackCount 2 there is
                        // no flight.
                        ++idleCount;
                        if (idleCount == 2) {
                            idleCount = 0;
                            stateActor = 'W';
                            moveType = 'M';
                            // Returns before drawing the ice effect for this frame; the 'M' flight
                            // is handled by setMoveType in the 'W' state.
                            return;
                        }

                    }
                }
                break;
            case 'D':
                if (!isDieSound) {
                    // isDieSound is used as a once-only latch so the death sound plays only on
                    // the first dying frame.
                    isDieSound = true;
                    SoundManager.getInstance().playSoundPoolPass("die2", 0.5F);
                }

                if (this.cooldownBar.isVisible()) {
                    this.cooldownBar.setVisible(false);
                }

                if (!dieAnim.isAnimationFinished(animationTime)) {
                    if (!GameUtils.isIdle) {
                        // The die frames are drawn at their own size, 60 px left of and 20 px
                        // below the actor.
                        batch.draw(dieAnim.getKeyFrame(animationTime), this.getX() - 60.0F, this.getY() - 20.0F);
                    }
                } else {
                    // Once the death animation ends, the rewards are given and the actor is
                    // removed; complete marks the boss as finished.
                    super.die(batch, parentAlpha);
                    complete = true;
                    this.remove();
                }

                break;
            case 'I':
                if (isMove()) {
                    idleTime += deltaTime;
                }
                if (!GameUtils.isIdle) {
                    batch.draw(idleAnim.getKeyFrame(animationTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
                // Reaching the line takes priority over attacking, which sends the boss back to
                // flight.
                if (this.isMoveType()) {
                    animationTime = 0.0F;
                    stateActor = 'W';
                } else if (idleTime >= this.getAttackAutoCooldownTime()) {
                    animationTime = 0.0F;
                    stateActor = 'A';
                }
                break;
            case 'S':
                // Summon timers advance only while the game is not paused, so otherwise the
                // summon neither fires effects nor ends.
                if (!GameUtils.isPause) {
                    skillTime += deltaTime;

                    summonTime += deltaTime;
                }

                // Fires one skill effect every 0.33 s with indices 0 to 4; at most one stage
                // advances per frame because skillTime is reset.
                if (skillTime >= 0.33F && summonStage == 0) {
                    skillTime = 0.0F;
                    summonStage = 1;
                    // The pool is registered in the constructor, so obtain reuses one of up to 5
                    // kept effects.
                    KnightHeadSkill knightHeadSkill = Pools.obtain(KnightHeadSkill.class);
                    knightHeadSkill.init(this, 0);
                    GameUtils.effectStage.addActor(knightHeadSkill);
                    GameUtils.poolArray.add(knightHeadSkill);
                } else if (skillTime >= 0.33F && summonStage == 1) {
                    skillTime = 0.0F;
                    summonStage = 2;
                    KnightHeadSkill knightHeadSkill = Pools.obtain(KnightHeadSkill.class);
                    knightHeadSkill.init(this, 1);
                    GameUtils.effectStage.addActor(knightHeadSkill);
                    GameUtils.poolArray.add(knightHeadSkill);
                } else if (skillTime >= 0.33F && summonStage == 2) {
                    skillTime = 0.0F;
                    summonStage = 3;
                    KnightHeadSkill knightHeadSkill = Pools.obtain(KnightHeadSkill.class);
                    knightHeadSkill.init(this, 2);
                    GameUtils.effectStage.addActor(knightHeadSkill);
                    GameUtils.poolArray.add(knightHeadSkill);
                } else if (skillTime >= 0.33F && summonStage == 3) {
                    skillTime = 0.0F;
                    summonStage = 4;
                    KnightHeadSkill knightHeadSkill = Pools.obtain(KnightHeadSkill.class);
                    knightHeadSkill.init(this, 3);
                    GameUtils.effectStage.addActor(knightHeadSkill);
                    GameUtils.poolArray.add(knightHeadSkill);
                } else if (skillTime >= 0.33F && summonStage == 4) {
                    skillTime = 0.0F;
                    summonStage = 5;
                    KnightHeadSkill knightHeadSkill = Pools.obtain(KnightHeadSkill.class);
                    knightHeadSkill.init(this, 4);
                    GameUtils.effectStage.addActor(knightHeadSkill);
                    GameUtils.poolArray.add(knightHeadSkill);
                }

                // In 'S' this call only continues the current flight. No new target is picked in
                // this state, so the boss stays at the summon spot once it arrives.
                this.setMoveType(this.speed);
                if (!GameUtils.isIdle) {
                    batch.draw(summonAnim.getKeyFrame(summonTime), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }

                // effectTime does not check isPause, so the appear effect keeps running during a
                // pause.
                this.effectTime += deltaTime;
                // The appear effect plays once more after its first run: effectCount lets the
                // timer reset only once.
                if (!this.appearAnim.isAnimationFinished(this.effectTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(this.appearAnim.getKeyFrame(this.effectTime), this.getX() + 5.0F, this.getY());
                    }
                } else if (this.effectCount <= 0) {
                    this.effectTime = 0.0F;
                    ++this.effectCount;
                }

                // The summon animation has 9 frames of 0.34 s, so the phase lasts about 3.06 s
                // before returning to flight with the speed reset to orgSpeed.
                if (this.summonAnim.isAnimationFinished(this.summonTime)) {
                    this.isArura = false;
                    this.speed = orgSpeed;
                    this.stateActor = 'W';
                    this.animationTime = 0.0F;
                }

                break;
            case 'W':
                this.setMoveType(this.speed);
                if (!GameUtils.isIdle) {
                    batch.draw(walkAnim.getKeyFrame(animationTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
                break;
            // Any other value, such as 'R', draws the idle loop and changes nothing.
            default:
                if (!GameUtils.isIdle) {
                    batch.draw(idleAnim.getKeyFrame(animationTime, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
        }


        // State icons are centred on the actor, shifted 31 px left and 57 px down.
        this.monsterStateDraw(batch, parentAlpha, this.getX() + this.getWidth() / 2.0F - 31.0F, this.getY() + this.getHeight() / 2.0F - 57.0F);
    }

    @Override
    public boolean isPolygonMonster(Polygon polygon) {
        // Moves the polygon to the actor, then refreshes the rect so both collision shapes
        // agree in the same call.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, polygon);
    }

    @Override
    public void setPolygonMonster() {
        // Polygon in local coordinates, inset 50 on each side, 20 from the bottom and 50 from the
        // top; the rect uses a bottom inset of 10 instead.
        float[] vertices = new float[]{50.0F, 20.0F, this.getWidth() - 50.0F, 20.0F, this.getWidth() - 50.0F, this.getHeight() - 50.0F, 50.0F, this.getHeight() - 50.0F};
        this.polygonMonster = new Polygon(vertices);
        // The rect is (width - 100) by (height - 60). For example, a 300x250 frame gives 200x190
        // at (x + 50, y + 10).
        this.rectActor = new Rectangle(this.getX() + 50.0F, this.getY() + 10.0F, this.getWidth() - 100.0F, this.getHeight() - 60.0F);
    }

    @Override
    public void showHpProgressBarPosition() {
        // Places the bar 35 px in from the left and 25 px below the actor's top.
        this.hpProgressBar.setPosition(this.getX() + 35.0F, this.getY() + this.getHeight() - 25.0F);
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        if (!GameUtils.isIdle) {
            // The poison sprite is drawn 70 px left of the actor's centre and 5 px below its
            // bottom.
            batch.draw(this.hitPoisonAnim.getKeyFrame(this.poisonTime, true), this.getX() + this.getWidth() / 2.0F - 70.0F, this.getY() - 5.0F);
        }

    }

    @Override
    public void showSternAnim(Batch batch, float parentAlpha) {
        if (!GameUtils.isIdle) {
            TextureRegion frame = this.hitSternAnim.getKeyFrame(this.sternTime, true);
            Rectangle rect = this.rectActor;
            batch.draw(frame, rect.x + rect.width / 2.0F - 60.0F, rect.y + rect.height - 20.0F);
        }

    }

    public void init(float x, float y, JsonValue root, long hp, int power, int gold, int wave, char type,
                     TouchObject touchObject, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
        this.monsterId = root.name;
        this.setPosition(x, y);
        this.initMonsterInfo(this.monsterId, heroArray);
        this.initMonsterInfo(root, hp, power, gold, type);
        this.touchObject = touchObject;
        this.monsterArray = monsterArray;
        // wave is stored as is.
        this.wave = wave;
        this.stateActor = 'W';
        this.effectCount = 0;
        this.effectTime = 0.0F;
        this.isArura = false;
        this.isCooldownSkill = false;
        // The first cycle has 2 or 3 swings, with both ends included, before the skill bar starts.
        this.attackCount = MathUtils.random(2, 3);
        this.attackDoneCount = 0;
        this.summonStage = 0;
        this.skillTime = 0.0F;
        this.idleCount = 0;
        this.summonTime = 0.0F;
        // Animations are built only on the first init; pooled reuse keeps them and just moves
        // the collision shapes.
        if (this.idleAnim == null) {
            // The idle atlas is read at indices 0 to 10.
            TextureRegion[] regions = new TextureRegion[11];
            TextureAtlas idleAtlas = Assets.manager.get("image/monster/boss/" + this.monsterId + "/idle.atlas", TextureAtlas.class);

            int i;
            for (i = 0; i < regions.length; ++i) {
                regions[i] = idleAtlas.findRegion("BlueKnight_entity_000_Idle", i);
                if (i == 0) {
                    // The actor size comes from the first idle frame, so every later offset
                    // depends on that frame's size.
                    this.setBounds(x, y, regions[i].getRegionWidth(), regions[i].getRegionHeight());
                }
            }

            this.idleAnim = new CustomAnimaion<>(this.duration, regions);
            regions = new TextureRegion[10];
            TextureAtlas walkAtlas = Assets.manager.get("image/monster/boss/" + this.monsterId + "/walk.atlas", TextureAtlas.class);

            for (i = 0; i < regions.length; ++i) {
                regions[i] = walkAtlas.findRegion("BlueKnight_entity_000_walk", i);
            }

            this.walkAnim = new CustomAnimaion<>(this.moveDuration, regions);
            regions = new TextureRegion[10];
            TextureAtlas attackAtlas = Assets.manager.get("image/monster/boss/" + this.monsterId + "/attack.atlas", TextureAtlas.class);

            for (i = 0; i < regions.length; ++i) {
                regions[i] = attackAtlas.findRegion("BlueKnight_entity_000_basic attack 1", i);
            }

            this.attackAnim = new CustomAnimaion<>(this.duration, regions);
            regions = new TextureRegion[9];
            TextureAtlas dieAtlas = Assets.manager.get("image/monster/boss/" + this.monsterId + "/die.atlas", TextureAtlas.class);

            for (i = 0; i < regions.length; ++i) {
                regions[i] = dieAtlas.findRegion("BlueKnight_entity_000_dead front", i);
            }

            // Nine frames of 0.095 s make the death play for about 0.86 s before removal.
            this.dieAnim = new CustomAnimaion<>(0.095F, regions);
            regions = new TextureRegion[9];
            TextureAtlas summonAtlas = Assets.manager.get("image/monster/boss/" + this.monsterId + "/summon.atlas", TextureAtlas.class);

            for (i = 0; i < regions.length; ++i) {
                regions[i] = summonAtlas.findRegion("BlueKnight_entity_000_summon_000", i);
            }

            this.summonAnim = new CustomAnimaion<>(0.34F, regions);
            regions = new TextureRegion[10];
            TextureAtlas appearAtlas = Assets.manager.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);

            for (i = 0; i < regions.length; ++i) {
                // Appear region indices start at 1, so this loop reads indices 1 to 10.
                regions[i] = appearAtlas.findRegion("appear", i + 1);
            }

            // Ten frames of 0.13 s last 1.3 s, so the two runs take about 2.6 s, inside the 3.06 s
            // summon.
            this.appearAnim = new CustomAnimaion<>(0.13F, regions);
            this.setPolygonMonster();
        } else {
            // On reuse the rect is placed at the raw x,y, and getMonsterRect adds the +50/+10
            // inset again when called.
            this.polygonMonster.setPosition(x, y);
            this.rectActor.setPosition(x, y);
        }

        this.initHpProgressBar(this.getWidth() - 85.0F);
        this.hpProgressBar.setBounds(this.getX() + 35.0F, this.getY() + this.getHeight() + 5.0F, this.getWidth() - 80.0F, 8.0F);
        if (this.cooldownBar == null) {
            Color color = new Color();
            GameUtils.setColcoSkillBar(color);
            ProgressBar.ProgressBarStyle skillBarStyle = new ProgressBar.ProgressBarStyle();
            skillBarStyle.background = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            skillBarStyle.knobBefore = GameUtils.getColoredDrawable((int) this.getWidth() - 80, 8, color);
            skillBarStyle.knob = GameUtils.getColoredDrawable(0, 8, Color.BLACK);
            // The bar range is 0 to 2 with step 0.1; draw feeds it seconds of accumulated delta.
            this.cooldownBar = new ProgressBar(0.0F, 2.0F, 0.1F, false, skillBarStyle);
        }

        this.cooldownBar.setValue(0.0F);
        this.cooldownBar.setBounds(this.getX() + 35.0F, this.getY() + this.getHeight() - 5.0F, this.getWidth() - 80.0F, 8.0F);
    }

    public void setAttack(Batch batch, float parentAlpha) {
        int monsterPower = (int) this.power;
        SoundManager.getInstance().playSoundPoolPass("launch2");
        // The hit effect is placed at the fixed x 157, not at the boss.
        GameUtils.hitEffect(157, this.getY() + this.getHeight() / 2.0F - 90.0F, monsterPower);
    }

    /**
     * Each call moves one step toward touch, or picks a new target when none is set and the state
     * is not 'S'.
     */
    public void setMoveType(float speed) {
        if (!isMove()) {
            return;
        }
        if (this.isTargetMove) {
            this.position.set(this.getX(), this.getY());
            // Step length comes from getMoveSpeed(speed); once the remaining distance is no
            // longer than one step, the boss snaps to the target to avoid overshooting.
            dir.set(touch).sub(this.position).nor();
            velocity.set(dir).scl(this.getMoveSpeed(this.speed));
            this.movement.set(this.velocity);
            if (this.position.dst(touch) > this.movement.len()) {
                this.position.add(this.movement);
            } else {
                this.position.set(touch);
                this.isTargetMove = false;
                if (this.moveType == 'M') {
                    this.moveType = 'W';
                    this.animationTime = 0.0F;
                    this.stateActor = 'I';
                    return;
                }
            }

            this.setPosition(this.position.x, this.position.y);
            // Here the y position is compared with maxY and minY as its limits; the summon
            // flight is exempt, so it always reaches its target.
            if (this.stateActor != 'S' && (this.position.y >= maxY || this.position.y <= minY || this.position.x <= 187.0F && this.moveType == 'W')) {
                this.isTargetMove = false;
                if (this.moveType == 'W' && this.position.x <= 187.0F) {
                    this.animationTime = 0.0F;
                    this.stateActor = 'I';
                }
            }
        } else if (this.stateActor != 'S') {
            // Pending 'M' flies to x 187; otherwise the boss moves 250 to 350 left, with y chosen
            // at random from either half between minY and maxY.
            if (this.moveType == 'M') {
                this.targetPosX = 187.0F;
            } else {
                // This leg is drawn from getX() minus 350 to getX() minus 250.
                this.targetPosX = MathUtils.random(this.getX() - 350.0F, this.getX() - 250.0F);
            }

            if (MathUtils.randomBoolean()) {
                this.targetPosY = MathUtils.random(centerY, maxY);
            } else {
                this.targetPosY = MathUtils.random(minY, centerY);
            }

            touch.set(this.targetPosX, this.targetPosY);
            this.isTargetMove = true;
        }

    }
}
