/*
 * Fires a fire projectile in one of two modes, chosen by which init is called. The init with a
 * landing index sets up a volley shot for FireMageMasterSkill: it flies to one of five fixed
 * points around the target and blasts a circle once on arrival. The other init sets up a normal
 * attack: it flies along a fixed angle, hits the first monster its rotated polygon touches, then
 * deals splash damage in a circle around the impact. draw reads isMasterSkill each frame to pick
 * the path, and both paths empty a monster snapshot taken in init so the blast lands only once.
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
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class FireMageSkill extends EffectActor {
    /**
     * Picks the behaviour in draw; each init sets it, so a pooled instance must go through one of
     * them before use.
     */
    private boolean  isMasterSkill = false;
    private float explosionEffectTime = 0;
    private Circle circleRange = new Circle();
    float targetX, targetY;
    Array monsters = new Array();
    private float startTime = 0;
    /**
     * Splash damage for the normal attack, already turned from a percentage into an amount in
     * init.
     */
    private long skill3Data = 0;
    /**
     * Percentage passed to monsterComboHit when the target is frozen.
     */
    private int skill3Data2 = 0;
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    /**
     * Landing point of a volley shot; only the volley init sets it.
     */
    private Vector2 touch = new Vector2();
    private Animation<TextureRegion> explosionEffect;

    public FireMageSkill() {
        TextureRegion[] temp = new TextureRegion[3];
        TextureAtlas atlas = Assets.manager.get("image/effect/fireMageSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < temp.length; i++) {
            temp[i] = atlas.findRegion("Fire"+(i+1));
            if(i==0) setBounds(0, 0, temp[i].getRegionWidth(), temp[i].getRegionHeight());
        }
        // Three flame frames at 0.15 s each, looped while in flight.
        effect = new Animation<TextureRegion>(.15f, temp);
        setOrigin (Align.left);
        // The hit polygon is the sprite box inset by 10 on the left, top and bottom and by 20 on
        // the right. It turns about the same left-centred origin as the sprite.
        polygon = new Polygon(new float[]{ 10, 10, getWidth() - 20,  10, getWidth() - 20,
                getHeight() - 10, 10, getHeight() - 10});
        polygon.setOrigin(getOriginX(), getOriginY());

        duration = 0.04f;
        temp = new TextureRegion[16];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = atlas.findRegion("ef_22", i);
        }
        explosionEffect = new Animation<TextureRegion>(duration, temp);
        attackRange = 120;
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, float x, float y,int touch,int skill3Data2) {
        super.init(heroActor,monsterArray,null);
        this.skill3Data2 = skill3Data2;
        // Volley shots deal skill2Data percent of base power, the same scaling FireMageMasterSkill
        // applies to itself.
        power = (power*heroActor.skill2Data)/100;
        isMasterSkill = true;
        speed = heroActor.speed+20;
        isAttack = false;
        explosionEffectTime = 0;

        setPosition(heroActor.getX() - 50, heroActor.getY()+heroActor.getHeight()+20);

        // Indices 0 to 4 pick the top (100, 210), right (180, 130), bottom (105, 60), left (30,
        // 130) and centre (105, 140) offsets from (x, y). Indices 5 to 9 repeat them, so a
        // ten-shot volley lands twice on each point. Any other index leaves touch as it was.
        if(touch == 0) this.touch.set(x+100, y+210);
        else if(touch == 1) this.touch.set(x+180, y+130);
        else if(touch == 2) this.touch.set(x+105, y+60);
        else if(touch == 3) this.touch.set(x+30,  y+130);
        else if(touch == 4) this.touch.set(x+105, y+140);
        else if(touch == 5) this.touch.set(x+100, y+210);
        else if(touch == 6) this.touch.set(x+180, y+130);
        else if(touch == 7) this.touch.set(x+105, y+60);
        else if(touch == 8) this.touch.set(x+30,  y+130);
        else if(touch == 9) this.touch.set(x+105, y+140);

        float originX = this.getX() + this.getOriginX();
        float originY = this.getY() + this.getOriginY();
        targetX = this.touch.x;
        targetY = this.touch.y;

        pos.set(targetX -originX, targetY-originY);
        // pos.angle() is in degrees from 0 to 360; subtracting 360 gives the same direction as a
        // negative angle, so the flame sprite points at the landing point.
        float angle = pos.angle ()-360;
        setRotation(angle);

        this.angle = MathUtils.atan2(targetY - getY(), targetX - getX());

        monsters.clear();
        for (int i = 0; i < monsterArray.size; i++) {
            monsters.add(monsterArray.get(i));
        }
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 target,boolean useSkill1,int skill3Data,int skill3Data2) {
        super.init(heroActor,monsterArray,target);

        // Splash is taken as a percentage of power before the skill1 bonus below is applied. For
        // example, power 100, skill3Data 40 and skill1Data 150 give splash 40 and direct power
        // 150.
        this.skill3Data = (power * skill3Data) / 100;
        this.skill3Data2 = skill3Data2;
        if(useSkill1) power = (power * heroActor.skill1Data) / 100;
        isMasterSkill = false;
        speed = heroActor.speed;
        isAttack = false;
        explosionEffectTime = 0;

        setPosition(heroActor.getX() + heroActor.getWidth() / 2 - 5, heroActor.getY() + heroActor.getHeight() / 2 - 30);

        float originX = this.getX() + this.getOriginX();
        float originY = this.getY() + this.getOriginY();

        pos.set(target.x-originX, target.y-originY);

        float angle = pos.angle ()-360;
        setRotation(angle);
        // Only this init turns the polygon, since only the normal mode tests hits against it.
        polygon.setRotation(angle);

        // angle, in radians, aims from the projectile's left edge at half height toward the
        // target, and it stays fixed for the whole flight.
        this.angle = MathUtils.atan2(target.y - (getY() + getHeight() / 2), target.x - getX());

        // The snapshot is cleared from the end and then refilled with the monsters present now.
        int i = monsters.size;
        while (--i >= 0) monsters.removeIndex(i);

        for (i = 0; i < monsterArray.size; i++) {
            monsters.add(monsterArray.get(i));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(!complete) {
            if(isMasterSkill) {
                position.set(this.getX(), this.getY());
                dir.set(touch).sub(position).nor();
                velocity.set(dir).scl(speed);
                movement.set(velocity);

                // The shot moves speed pixels per frame toward touch and stops once it is within
                // one step, without snapping to touch.
                if (position.dst2(touch) > movement.len2()) {

                    if (!GameUtils.isIdle)
                        batch.draw(effect.getKeyFrame(effectTime, true), this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());

                    if(!GameUtils.isPause) {
                        position.add(movement);
                        this.setPosition(position.x, position.y);
                    }
                } else {
                    if(!isAttack) {
                        // The blast circle has radius 50 and is centred 25 right and 25 below the
                        // stopping point.
                        circleRange.set(this.getX() + 25,this.getY() -25,50);

                        int i = monsters.size;
                        while (--i >= 0) {
                            final MonsterActor monsters = (MonsterActor) this.monsters.get(i);
                            if(GameUtils.isAttack(monsters) && Intersector.overlaps(circleRange, monsters.getMonsterRect())) {
                                // Frozen monsters take a combo hit scaled by skill3Data2 and the
                                // others a normal hit; every snapshot entry is removed either way,
                                // so the blast applies only once.
                                if(monsters.iceTime > 0) monsterComboHit(monsters, skill3Data2);
                                else monsterHit(monsters);
                            }
                            this.monsters.removeIndex(i);
                        }

                        isAttack = true;
                        SoundManager.getInstance().playSoundPoolPass("explosion2");
                    }

                    if(!GameUtils.isIdle)
                        batch.draw(explosionEffect.getKeyFrame(explosionEffectTime), circleRange.x -60, circleRange.y -60);

                    // The explosion lasts 16 × 0.04 = 0.64 s; when it ends the screen shakes and
                    // the shot is retired.
                    explosionEffectTime += Gdx.graphics.getDeltaTime();
                    if(explosionEffect.isAnimationFinished(explosionEffectTime)) {
                        ShakeScreen.getInstance().init(7f, 270, false);
                        this.extinct();
                    }
                }
            } else {
                // Normal mode does nothing without a monster array.
                if(monsterArray !=null) {
                    if(!isAttack) {
                        if (!GameUtils.isIdle)
                            batch.draw(effect.getKeyFrame(effectTime, true), this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());

                        if (!GameUtils.isPause) {
                            float tempX = this.getX();
                            float tempY = this.getY();
                            // Each unpaused frame steps along the fixed angle by
                            // GameUtils.getSkillMove(speed), and the polygon moves with the
                            // sprite.
                            tempX = tempX + MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
                            tempY = tempY + MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

                            this.setPosition(tempX, tempY);
                            polygon.setPosition(tempX, tempY);

                            checkExtinct(tempX, tempY);

                            // This scans the live monster array, not the snapshot. break stops at
                            // the first monster whose shape meets the polygon, so one shot deals
                            // at most one direct hit.
                            for (int i = 0; i < monsterArray.size; i++) {
                                final MonsterActor monsters = monsterArray.get(i);
                                if (GameUtils.isAttack(monsters) && monsters.isPolygonMonster(polygon)) {

                                    if (monsters.iceTime > 0) monsterComboHit(monsters, skill3Data2);
                                    else monsterHit(monsters);

                                    isAttack = true;
                                    // The splash circle is fixed here, 95 right and 25 up from the
                                    // impact position, because the projectile stops moving once
                                    // isAttack is set.
                                    circleRange.set(this.getX() + 95, this.getY() + 25, 50);

                                    SoundManager.getInstance().playSoundPoolPass("explosion2");
                                    break;
                                }
                            }
                        }
                    } else {
                        if(!GameUtils.isIdle) {
                            batch.draw(explosionEffect.getKeyFrame(explosionEffectTime), this.getX() + 25, this.getY() -40);
                        }
                        if(!GameUtils.isPause) {
                            explosionEffectTime += Gdx.graphics.getDeltaTime();

                            int i = monsters.size;
                            while (--i >= 0) {
                                final MonsterActor monsters = (MonsterActor) this.monsters.get(i);
                                // Splash lands on the first unpaused exploding frame, and the loop
                                // removes every snapshot entry, so later frames find nothing to
                                // hit. Monsters with isDungeon set are skipped. The monster hit
                                // directly is still in the snapshot and can take splash as well.
                                if(GameUtils.isAttack(monsters) && !monsters.isDungeon && Intersector.overlaps(circleRange, monsters.getMonsterRect())) {
                                    monsterHit(monsters, skill3Data);
                                }
                                this.monsters.removeIndex(i);
                            }

                            // The shot is retired after the 0.64 s explosion, whose clock advances
                            // only on unpaused frames.
                            if(explosionEffect.isAnimationFinished(explosionEffectTime)) {
                                this.extinct();
                            }
                        }
                    }
                }
            }
        }
    }
}
