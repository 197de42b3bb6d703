/*
 * A melee warrior skull that walks left until it is in range, then swings, shaking the screen and
 * showing a hit effect at a fixed x position on key frame 6. init resets the state for each spawn
 * and builds the animations and hit shapes only when idleAnim is still null. draw steps a state
 * machine keyed by stateActor ('I', 'W', 'A', 'D'), then draws the status and aura overlays.
 * isMoveType(float) always checks a fixed range of 217, whatever it is passed.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skull5Monster extends MonsterActor {

    private CustomAnimaion<TextureRegion> shieldAnim;

    public Skull5Monster() {
    }

    public void init(float x, float y, JsonValue json, long mHP, int level, int armor, int wave, char playMode, TouchObject t, Array<MonsterActor> ma, Array<HeroActor> ha) {
        setName(json.name);
        setPosition(x, y);
        initMonsterInfo(json.name, ha);
        initMonsterInfo(json, mHP, level, armor, playMode);
        this.wave = wave;
        this.moveX = 0;
        isAttack = false;
        stateActor = 'W';
        touchObject = t;
        monsterArray = ma;
        // Both attack counters restart at zero for each spawn, so a reused instance does not carry
        // them over.
        baseAttackCnt = 0;
        baseAttackCntLaunch = 0;

        // idleAnim doubles as the "already built" flag, so bounds, animations and hit shapes are
        // created once per object.
        if (idleAnim == null) {
            setBounds(x, y, 116, 104);

            TextureRegion[] atlas = new TextureRegion[8];
            TextureAtlas idle = Assets.manager.get("image/monster/skulls/skull5/idle.atlas", TextureAtlas.class);
            for (int i = 0; i < atlas.length; i++) atlas[i] = idle.findRegion("Wariror_Idle", i);
            idleAnim = new CustomAnimaion<TextureRegion>(duration, atlas);

            TextureRegion[] walkAtlas = new TextureRegion[16];
            TextureAtlas walk = Assets.manager.get("image/monster/skulls/skull5/walk.atlas", TextureAtlas.class);
            for (int i = 0; i < walkAtlas.length; i++) walkAtlas[i] = walk.findRegion("Warior_walk", i);
            walkAnim = new CustomAnimaion<TextureRegion>(moveDuration, walkAtlas);

            TextureRegion[] atkAtlas = new TextureRegion[12];
            TextureAtlas atk = Assets.manager.get("image/monster/skulls/skull5/attack.atlas", TextureAtlas.class);
            for (int i = 0; i < atkAtlas.length; i++) atkAtlas[i] = atk.findRegion("Warrior_Hitting", i);
            attackAnim = new CustomAnimaion<TextureRegion>(0.055f, atkAtlas);

            TextureRegion[] dieAtlas = new TextureRegion[16];
            TextureAtlas die = Assets.manager.get("image/monster/skulls/skull5/die.atlas", TextureAtlas.class);
            for (int i = 0; i < dieAtlas.length; i++) dieAtlas[i] = die.findRegion("Warior_Die", i);
            dieAnim = new CustomAnimaion<TextureRegion>(0.055f, dieAtlas);

            setPolygonMonster();
        }

        // Randomized for each spawn, in a wider band than the archer's.
        if (attackType == 'B')
            moveX = MathUtils.random(Assets.WIDTH / 2 + 100, Assets.WIDTH / 2 + 350);

        // hp bar
        initHpProgressBar(100);
        hpProgressBar.setBounds(getX(), getY() + 120, 60, 8);
    }

    @Override
    public void setPolygonMonster() {
        // A 50 by 80 box offset by 50 and 10 in local coordinates, the same area as rectActor.
        polygonMonster = new Polygon(new float[]{50, 10, 100, 10, 100, 90, 50, 90});
        rectActor = new Rectangle(getX() + 50, getY() + 10, 50, 80);
    }

    @Override
    public Rectangle getMonsterRect() {
        // The rectangle is re-anchored at the same offset each time it is read, so it follows the
        // actor.
        rectActor.setPosition(getX() + 50, getY() + 10);
        return rectActor;
    }

    @Override
    public boolean isPolygonMonster(Polygon p2) {
        // The polygon is moved to the actor before the overlap test; the call below also refreshes
        // rectActor.
        polygonMonster.setPosition(getX(), getY());
        getMonsterRect();
        return Intersector.overlapConvexPolygons(polygonMonster, p2);
    }

    // hp position
    @Override
    public void showHpProgressBarPosition() {
        // Places the bar 5 left of and 15 above the hit box.
        hpProgressBar.setPosition(rectActor.x - 5, rectActor.y + rectActor.height + 15);
    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {
        //독 연출
        batch.draw(hitPoisonAnim.getKeyFrame(poisonTime, true),
                rectActor.x + rectActor.width / 2 - 65, rectActor.y - 25);
    }

    @Override
    public boolean isMoveType(float range) {
        // The argument is ignored, so every range check for this monster uses 217.
        return super.isMoveType(217);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        super.draw(batch, parentAlpha);

        switch (stateActor) {
            case 'I':
                if (isMove()) {
                    idleTime += deltaTime;
                }
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY());

                // Reads the field directly, not through getAttackAutoCooldownTime(), so any
                // override of that getter does not apply here.
                if (idleTime >= attackAutoCooldownTime) {
                    animationTime = 0;
                    isAttack = false;
                    stateActor = 'A';
                }
                break;
            case 'W':
                setMoveType();
                //move
                batch.draw(walkAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
            case 'A':
                // Resetting idleTime starts the next idle wait from zero after the swing.
                idleTime = 0;
                batch.draw(attackAnim.getKeyFrame(animationTime), getX(), getY());

                // The hit lands at key frame 6 of 12, about 0.33 seconds into the 0.66-second
                // swing; setAttack sets isAttack itself, so each swing hits once.
                if (attackAnim.getKeyFrameIndex(animationTime) >= 6 && !isAttack) setAttack(batch, parentAlpha);

                // The swing frames do not loop; when they end, the warrior walks again if still
                // out of range and otherwise idles.
                if (attackAnim.isAnimationFinished(animationTime)) {
                    animationTime = 0;
                    if (isMoveType()) stateActor = 'W';
                    else stateActor = 'I';
                }
                break;
            case 'D':
                if (!dieAnim.isAnimationFinished(animationTime)) {
                    batch.draw(dieAnim.getKeyFrame(animationTime), getX(), getY() - 10);
                } else {
                    // After the death animation ends, the base death handling runs, the actor is
                    // marked complete and taken off the stage.
                    super.die(batch, parentAlpha);
                    complete = true;
                    remove();
                }
                break;
        }

        monsterStateDraw(batch, parentAlpha, rectActor.x + (rectActor.width / 2) - 30, rectActor.y + (rectActor.height / 2) - 35);

        shieldCheck();
        if (isArura) {
            // Built the first time the aura shows and kept; frames are numbered from 1.
            if (shieldAnim == null) {
                TextureRegion[] dieAtlas = new TextureRegion[10];
                TextureAtlas die = Assets.manager.get("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < dieAtlas.length; i++) dieAtlas[i] = die.findRegion("appear", i + 1);
                shieldAnim = new CustomAnimaion<TextureRegion>(0.13f, dieAtlas);
            }
            batch.draw(shieldAnim.getKeyFrame(auraTime, true),
                    rectActor.x + rectActor.width / 2 - 65, rectActor.y + rectActor.height / 2 - 70);
        }
    }

    public void setMoveType() {
        // Nothing moves or switches state while isMove() is false.
        if (!isMove()) return;

        // Moves left at speed pixels per second until in range, then starts a swing from frame 0.
        if (isMoveType()) setX(getX() - (speed * deltaTime));
        else {
            stateActor = 'A';
            animationTime = 0;
        }
    }

    public void setAttack(Batch batch, float parentAlpha) {
        isAttack = true;

        // Starts a screen shake through the shared ShakeScreen instance.
        ShakeScreen.getInstance().init(6, 250, true);
        // The effect's x is fixed at 182, not taken from the monster, and power is narrowed to int
        // for the call.
        GameUtils.hitEffect(182, getY() + 15, (int) power);
    }
}
