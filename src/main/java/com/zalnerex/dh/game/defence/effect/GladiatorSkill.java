/*
 * Flying gladiator weapon: init places it at the hero's centre, aims it at a touch point and sets
 * its damage for the chosen mode, and each draw call then renders it, moves it and tests hits.
 * Three modes share the actor. A normal throw hits one monster and ends. A skill throw pierces up
 * to skill3Data + 1 monsters. A master throw speeds up, uses a larger polygon and stuns every
 * monster it touches. The monsters list keeps anyone from being struck twice in one flight.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class GladiatorSkill extends EffectActor {

    /**
     * Extra-hit count for the skill throw, replaced on every init; a value of n lets the throw
     * strike n + 1 monsters.
     */
    private int skill3Data = 1;

    public GladiatorSkill() {
        // Assets.manager.get throws unless both effect atlases are already loaded; bounds and both
        // polygons take their sizes from this arrow region.
        arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("weapon01"));
        setOrigin(Align.left);

        TextureRegion[] regions = new TextureRegion[5];
        TextureAtlas atlas = Assets.manager.get("image/effect/weapon01Effect.atlas",TextureAtlas.class);
        for(int i = 0; i < regions.length; i++){
            regions[i] = atlas.findRegion("ef_13",i);
        }
        // Its frame duration is replaced in init for skill and master throws; only the master
        // branch of draw shows this animation.
        effect = new Animation<TextureRegion>(0.18f, regions);
        regions = new TextureRegion[3];
        atlas = Assets.manager.get("image/weapon/weapon.atlas",TextureAtlas.class);
        for(int i = 0; i < regions.length; i++){
            regions[i] = atlas.findRegion("gladiator"+i);
        }
        effect2 = new Animation<TextureRegion>(0.08f, regions);

        setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());

        // Hit box for normal and skill throws: full sprite height, with 30 px trimmed from the
        // right end.
        polygon = new Polygon(new float[] {
                0,0,
                getWidth()-30,0,
                getWidth()-30,getHeight(),
                0,getHeight()});

        // larger hit area used by the master skill
        masterPolygon = new Polygon(new float[] {
                -15,-15,
                getWidth()-20,-15,
                getWidth()-20,getHeight()+15,
                -15,getHeight()+15});
    }

    Array monsters = new Array();
    private int attackCnt = 0;
    private boolean isSkill = false;
    private boolean isMasterSkill = false;

    private Sprite arrow;
    public Animation<TextureRegion> effect2;

    private int skill3Data2 = 20;

    /**
     * Must run before each flight. isSkill wins when both flags are true; with neither set, power
     * and the effect's frame duration keep their earlier values.
     */
    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touch, boolean isSkill, boolean isMasterSkill, int skill3Data, int knightsData) {
        super.init(heroActor, monsterArray, touch);
        this.isSkill = isSkill;
        this.isMasterSkill = isMasterSkill;

        speed = heroActor.speed;

        if ( this.isSkill ) {
            // Percent scaling: hero power 200 with skill1Data 150 and knightsData 10 gives 200 *
            // 160 / 100 = 320.
            power = this.heroActor.power * (this.heroActor.skill1Data+knightsData) / 100;
            effect.setFrameDuration(0.13f);
        } else if ( isMasterSkill ) {
            power = this.heroActor.power * this.heroActor.skill2Data / 100;
            speed = heroActor.speed + 1.5f;
            effect.setFrameDuration(0.23f);
        }

        this.skill3Data = skill3Data;

        setPosition(
                heroActor.getX() + heroActor.getWidth()/2,
                heroActor.getY() + heroActor.getHeight()/2 - 20
        );

        monsters.clear();
        float angle_x = getX() + getOriginX();
        float angle_y = getY() + getOriginY();

        // pos.angle() is in degrees from 0 to 360; subtracting 360 keeps the same direction, e.g.
        // 90 becomes -270.
        pos.set(touch.x - angle_x, touch.y - angle_y);

        float angle = pos.angle() - 360;
        setRotation(angle);

        masterPolygon.setPosition(getX(), getY());
        polygon.setPosition(getX(), getY());
        if ( isMasterSkill ) {
            masterPolygon.setRotation(angle);
        } else {
            polygon.setRotation(angle);
        }

        // Movement heading in radians, measured from the actor's corner rather than from the pivot
        // used for the drawn rotation.
        this.angle = MathUtils.atan2(touch.y - getY(), touch.x - getX());
        attackCnt = 0;

        accelerateTime = 0;
    }

    protected Polygon masterPolygon = null;
    float accelerateTime = 0;
    /**
     * Stun time handed to monsterHitEtc for each monster the master throw touches.
     */
    private final float strunTime = 2F;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if ( complete ) return;
        if ( isMasterSkill ) {
            if (!GameUtils.isIdle) {
                batch.draw(arrow,
                        getX(), getY(),
                        getOriginX(), getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX(), getScaleY(),
                        getRotation()
                );
            }

            if (!GameUtils.isIdle) {
                // Stretched along the flight by adding 4.5 to the x scale; the pivot moves by the
                // same 50 and 20 as the position, so the effect turns with the weapon.
                batch.draw(effect.getKeyFrame(effectTime),
                        getX() - 50, getY() - 20,
                        getOriginX() + 50, getOriginY() + 20,
                        70, 50,
                        getScaleX() + 4.5f, getScaleY(),
                        getRotation());
            }

            if (GameUtils.isPause) return;

            float x = getX();
            float y = getY();

            // the master skill speeds up the longer it flies
            accelerateTime += Gdx.graphics.getDeltaTime() * 3f;

            // Step per draw call, not scaled by frame time: with speed 10 and accelerateTime at 3
            // after about a second, the weapon moves 13 px each frame.
            x += MathUtils.cos(angle) * (speed + accelerateTime);
            y += MathUtils.sin(angle) * (speed + accelerateTime);

            setPosition(x, y);
            masterPolygon.setPosition(x, y);

            checkExtinct(x, y);

            if (monsterArray == null) return;

            // Every attackable monster inside the larger polygon is stunned once; nothing in this
            // loop ends the flight.
            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monsterActor = monsterArray.get(i);
                if (GameUtils.isAttack(monsterActor) && monsterActor.isPolygonMonster(masterPolygon)) {
                    if (!monsters.contains(monsterActor, true)) {
                        monsters.add(monsterActor);
                        monsterHitEtc(monsterActor, 'S', strunTime);
                    }
                }
            }
        } else {
            // Looping trail, 150 by 30, drawn 40 left and 8 below the weapon, with its pivot
            // shifted by the same amounts.
            if (isSkill && !GameUtils.isIdle) {
                batch.draw(effect2.getKeyFrame(effectTime, true),
                        getX() - 40, getY() - 8,
                        getOriginX() + 40, getOriginY() + 8,
                        150, 30,
                        getScaleX(), getScaleY(),
                        getRotation());

            }

            if (!GameUtils.isIdle) {
                batch.draw(arrow,
                        getX(), getY(),
                        getOriginX(), getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX(), getScaleY(),
                        getRotation()
                );
            }

            if (GameUtils.isPause) return;

            float x = getX();
            float y = getY();

            x += MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
            y += MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

            setPosition(x, y);
            polygon.setPosition(x, y);

            checkExtinct(x, y);

            if (monsterArray == null) return;

            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monsterActor = monsterArray.get(i);
                if (GameUtils.isAttack(monsterActor) && monsterActor.isPolygonMonster(polygon)) {
                    if (!monsters.contains(monsterActor, true)) {
                        // A normal throw stops at the first monster: one plain hit, then the
                        // effect ends.
                        if (!isSkill) {
                            monsterHit(monsterActor);
                            extinct();
                            return;
                        } else {
                            monsters.add(monsterActor);
                            // Type 'B' monsters take a plain hit; all others get monsterHitEtc
                            // with 'S' and a time of 2f.
                            if ( monsterActor.monsterType != 'B' ) {
                                monsterHitEtc(monsterActor, 'S', 2f);
                            } else {
                                monsterHit(monsterActor);
                            }

                            // The check comes before the increment, so the flight ends on hit
                            // skill3Data + 1. With 1, the first hit raises attackCnt to 1 and the
                            // second hit ends it; with 0, the first hit ends it.
                            if ( attackCnt >= skill3Data ) {
                                extinct();
                                return;
                            }
                            attackCnt++;
                        }
                    }
                }
            }
        }
    }
}
