/*
 * Throws a spinning weapon sprite from the hero toward a target point, moving it and testing hits
 * inside draw on each unpaused frame. In skill mode the weapon passes through monsters, hitting
 * each one once, either with knockback damage and a blood splash or with a plain hit. In normal
 * mode it stops at the first monster, or with the hero's wake skill it pierces a set number of
 * monsters before ending. init must run before draw because it sets the mode, the power, the start
 * position and the heading.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class VikingSkillEffect extends EffectActor {
    /**
     * Spin angle in degrees, reduced by 20 on each unpaused frame.
     */
    float rotation = 0;
    boolean isSkill = false;
    boolean isBlood = false;
    /**
     * Monsters already hit by this throw, compared by identity; init clears it in skill mode and
     * in wake mode.
     */
    Array<MonsterActor> monsters = new Array<MonsterActor>();
    boolean _isWakeSkill = false;
    /**
     * Hits counted so far in wake mode, checked against wakeSkillData before it is incremented.
     */
    int _isWakeSkillDataCnt = 0;
    int wakeSkillData = 3;

    public Sprite sprite;

    public VikingSkillEffect() {
        duration = 0.3f;
        sprite = new Sprite(GameUtils.getAtlas("weapon").findRegion("viking1"));
        setBounds(0, 0, sprite.getRegionWidth(), sprite.getRegionHeight());
        // The hit box is 30 smaller than the sprite in each direction; draw places it 10 in from
        // the lower-left corner, leaving a 20 margin at top and right.
        rectEffect.set(0, 0, getWidth() - 30, getHeight() - 30);
        setOrigin(Align.center);
    }

    public void init(HeroActor hero, Array<MonsterActor> monsterArray, Vector2 target, boolean isSkill, int bloodLv, float critical, int wakeSkillLv) {
        super.init(hero, monsterArray, target);
        this.isSkill = isSkill;
        isBlood = false;
        _isWakeSkill = false;
        // With wakeSkillLv 3 this is 2: the count is checked as 0, 1 and then 2, so the third
        // monster hit ends the throw; with wakeSkillLv 1 the first hit ends it.
        wakeSkillData = wakeSkillLv - 1;
        if (this.isSkill) {
            if (bloodLv > 0) {
                isBlood = true;
            }
            // Blood level adds percentage points to the skill multiplier, e.g. skill1Data 200 and
            // bloodLv 5 give power × 205 / 100.
            power = power * (hero.skill1Data + bloodLv) / 100;
            this.critical += critical;
            monsters.clear();

            // The blood animation is built once per instance and reused, and only then is duration
            // changed to 0.11s (9 frames ≈ 0.99s).
            if (effect == null && isBlood) {
                TextureRegion[] regions = new TextureRegion[9];
                TextureAtlas atlas = Assets.manager.get("image/effect/berserkerSkill.atlas", TextureAtlas.class);
                for (int i = 0; i < regions.length; i++) {
                    regions[i] = atlas.findRegion("blood", i + 1);
                }
                duration = 0.11f;
                effect = new Animation<TextureRegion>(duration, regions);
            }
        } else {
            // In normal mode the hit list is cleared only for wake throws, because a plain throw
            // ends on its first hit and never reads it.
            _isWakeSkillDataCnt = 0;
            if (hero.isWakeSkill) {
                _isWakeSkill = true;
                monsters.clear();
            }
        }

        speed = hero.speed;

        // Launch point is 10 right of the hero's centre and 50 below it.
        setPosition(hero.getX() + hero.getWidth() / 2 + 10, hero.getY() + hero.getHeight() / 2 - 50);

        float ox = getX() + getOriginX();
        float oy = getY() + getOriginY();

        // pos holds the vector from the sprite's centre to the target; angle() returns degrees in
        // 0..360, and subtracting 360 gives the same direction as a negative angle.
        pos.set(target.x - ox, target.y - oy);
        rotation = pos.angle() - 360;
        setRotation(rotation);
        // Travel direction, in radians, is measured from the lower-left corner rather than the
        // centre, so it can differ slightly from the sprite's facing.
        angle = MathUtils.atan2(target.y - getY(), target.x - getX());
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(complete) return;
        if(isBlood && isSkill){
            if (!effect.isAnimationFinished(effectTime)) {
                if(!GameUtils.isIdle)
                    batch.draw(effect.getKeyFrame(effectTime), getX() - 15, getY() - 5,  90, 90);
            }
        }

        if(!GameUtils.isIdle)
            batch.draw(sprite,getX(),getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        // While paused the sprite is still drawn, but spin, movement and hit tests stop.
        if(GameUtils.isPause) return;
        sprite.setRotation(rotation);
        setRotation(sprite.getRotation());
        rotation -= 20.f;

        float _x = getX();
        float _y = getY();
        // Each frame moves the full getSkillMove(speed) step along the heading, split into x and y
        // by cos and sin.
        _x = _x + MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
        _y = _y + MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

        setPosition(_x, _y);
        rectEffect.setPosition(getX() + 10, getY() + 10);

        checkExtinct(_x, _y);

        if(isSkill){
            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monsterAction = monsterArray.get(i);
                if (GameUtils.isAttack(monsterAction)) {
                    if (rectEffect.overlaps(monsterAction.getMonsterRect())) {
                        if (!monsters.contains(monsterAction, true)) {
                            monsters.add(monsterAction);
                            if(isBlood) {
                                long p = power;
                                // Boss bonus comes first, e.g. p 1000 with bossPowerPer 30 becomes
                                // 1300.
                                if(monsterAction.monsterType == 'B' && bossPowerPer > 0){
                                    p +=  bossPowerPer * p / 100;
                                }
                                // The critical value is divided by 10 before the roll, so 150
                                // becomes 15; a critical then scales the boss-adjusted value, e.g.
                                // 1300 with criticalPower 50 gives 1950.
                                boolean isCritical = GameUtils.getPercentageFloat(critical/ 10f);
                                if(isCritical){
                                    p += criticalPower * p / 100;
                                }
                                monsterAction.knockBackHit(heroActor.getName(), p, isCritical, 50, true);

                            }else{
                                monsterHitEtc(monsterAction, 'N', 45);
                            }
                        }
                    }
                }
            }
        }else{
            if (monsterArray != null) {
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monsterAction = monsterArray.get(i);
                    if(GameUtils.isAttack(monsterAction)){
                        if(_isWakeSkill){
                            if (rectEffect.overlaps(monsterAction.getMonsterRect())) {
                                if (!monsters.contains(monsterAction, true)) {
                                    monsters.add(monsterAction);
                                    monsterHitEtc(monsterAction, 'N', 45);


                                    // Reaching the limit ends the throw and stops the scan for
                                    // this frame.
                                    if(_isWakeSkillDataCnt >= wakeSkillData){
                                        extinct();
                                        break;
                                    }
                                    _isWakeSkillDataCnt++;
                                }
                            }
                        }else{
                            // A plain throw hits the first attackable monster it overlaps, then
                            // ends at once.
                            if (rectEffect.overlaps(monsterAction.getMonsterRect())) {
                                monsterHitEtc(monsterAction, 'N', 45);

                                extinct();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        // Only the completion flag is cleared; everything else is set again by init.
        complete = false;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
