/*
 * Hunter projectile with two modes, each advanced inside draw. In skill mode an animated arrow
 * flies until it hits a monster and deals full damage. It then picks up to two other attackable
 * monsters whose bounds overlap a 1100 by 600 area. Lasers fire at them from the hit monster's
 * centre, each dealing subPower once on its fourth frame. In normal mode a plain arrow hits the
 * first monster it touches. Outside dungeons it then stays on that monster, playing a follow-up
 * that deals subPower once on its third frame. init resets the per-flight state, so it must run
 * before every reuse.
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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class HunterSkill extends EffectActor {

    /**
     * Chain targets found at the primary hit, at most two; filled only in skill mode and cleared
     * by init there.
     */
    Array monsters = new Array();

    /**
     * Second laser target; set to null once its laser has finished.
     */
    private MonsterActor targetMonster2;

    private boolean isSkill = false;
    /**
     * Turns true once chain targets exist, switching skill mode from flight to laser drawing.
     */
    private boolean isSub = false;

    /**
     * Chain targets still attackable when the lasers start, 0 to 2; it sets how many lasers must
     * finish before the effect ends.
     */
    private int subCnt = 0;
    private int subFinishCnt = 0;
    /**
     * Clock for the second laser, advanced here by frame time; the first laser runs on effectTime.
     */
    private float effectTime2 = 0;

    private Vector2 pos2 = new Vector2();
    /**
     * Set by the primary hit so that hit is dealt only once.
     */
    private boolean isNext = false;
    /**
     * Guards the second laser's damage in skill mode and the follow-up damage in normal mode.
     */
    private boolean isAttack2 = false;
    /**
     * Chain targets are chosen once, on the first laser frame.
     */
    private boolean isTarget = false;

    /**
     * Laser lengths, measured once; 0 or less means not yet measured.
     */
    float distance = 0;
    float distance2 = 0;

    private long subPower = 0;

    /**
     * Percent of power for each laser in skill mode; skill3Data2 is the percent for the normal
     * follow-up. init replaces both.
     */
    int skill3Data = 70;
    int skill3Data2 = 40;


    public HunterSkill() {
        arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("hunterArrow"));
        setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());
        setOrigin(Align.left);

        TextureRegion[] regions = new TextureRegion[3];
        for(int i = 0; i < regions.length; i++){
            regions[i] = GameUtils.getAtlas("weapon").findRegion("hunter"+(i+1));
        }
        effectArrow = new Animation<TextureRegion>(0.15f, regions);

        polygon = new Polygon(new float[] {
                0, 0,
                getWidth()-35, 0,
                getWidth()-35, getHeight(),
                0,getHeight()});
        // The polygon turns around the same left-middle pivot as the sprite.
        polygon.setOrigin(getOriginX(), getOriginY());

        // Seven laser frames at 0.08 s: damage lands on frame index 3 at 0.24 s, and the laser
        // ends after 0.56 s.
        duration = 0.08f;

        regions = new TextureRegion[7];
        TextureAtlas atlas = Assets.manager.get("image/effect/hunterSkill1.atlas",TextureAtlas.class);
        for(int i = 0; i < regions.length; i++){
            regions[i] = atlas.findRegion("lazer",i+1);
        }
        effect = new Animation<TextureRegion>(duration, regions);

        regions = new TextureRegion[4];
        atlas = Assets.manager.get("image/effect/hunterSkill.atlas",TextureAtlas.class);
        for(int i = 0; i < regions.length; i++){
            regions[i] = atlas.findRegion("retain",i+1);
        }
        // Four-frame follow-up at 0.1 s: damage comes at index 2 after 0.2 s, and it ends after
        // 0.4 s.
        effect2 = new Animation<TextureRegion>(0.1f, regions);

        // Chain search area; draw puts its corner 450 left of and 300 below the arrow, so it
        // reaches 650 to the right and 300 above.
        rectEffect.setSize(1100,600);
    }

    public Animation<TextureRegion> effectArrow;
    public Animation<TextureRegion> effect2;
    public Sprite arrow;

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touch, boolean isSkill, int skill3Data, int skill3Data2) {
        super.init(heroActor, monsterArray, touch);
        speed = heroActor.speed;

        isSub = false;

        subCnt = 0;
        subFinishCnt = 0;

        targetMonster = null;
        targetMonster2 = null;

        distance = 0;
        distance2 = 0;
        effectTime2 = 0;
        isNext = false;

        isAttack2 = false;
        isTarget = false;

        this.isSkill = isSkill;
        this.skill3Data = skill3Data;
        this.skill3Data2 = skill3Data2;

        if ( this.isSkill ) {
            // Percent scaling: power 1000 with skill1Data 150 gives 1500, and skill3Data 70 then
            // gives a laser power of 1050.
            power = power * heroActor.skill1Data / 100;
            subPower = power * this.skill3Data / 100;
            monsters.clear();
            setPosition(
                    heroActor.getX() + heroActor.getWidth()/2,
                    heroActor.getY() + heroActor.getHeight()/2 - 45
            );
        } else {
            // Normal mode keeps the unscaled power for the arrow hit and uses skill3Data2 percent
            // of it for the follow-up.
            subPower = power * this.skill3Data2 / 100;
            setPosition(
                    heroActor.getX() + heroActor.getWidth()/2 + 7,
                    heroActor.getY() + heroActor.getHeight()/2 - 20
            );
        }

        float angle_x = getX()+getOriginX();
        float angle_y = getY()+getOriginY();

        pos.set(touch.x - angle_x, touch.y - angle_y);
        float angle = pos.angle() - 360;
        setRotation(angle);

        polygon.setRotation(angle);

        // Movement heading in radians, taken from the actor's corner rather than the rotation
        // pivot.
        this.angle = MathUtils.atan2(touch.y - getY(), touch.x - getX());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if ( complete ) return;
        if ( isSkill ) {
            if ( !isSub ) {
                if (!GameUtils.isIdle) {
                    // Looping three-frame arrow, 190 by 50, drawn in place of the plain sprite.
                    batch.draw(effectArrow.getKeyFrame(effectTime, true),
                            getX(), getY(),
                            getOriginX() + 40, getOriginY() + 20,
                            190, 50,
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
                float power1 = 50;
                // Hit polygon sits 40 right and 20 up from the actor: power1 - 10 and power1 - 30.
                polygon.setPosition(x + power1-10, y + power1 - 30);
                checkExtinct(x, y);

                // number of nearby monsters picked for the chained laser (at most two)
                int nextHit = 0;
                if (monsterArray != null) {
                    // After the primary hit this phase does nothing more, since the effect has
                    // either switched to lasers or ended.
                    if ( isNext ) {
                        return;
                    } else {
                        for (int i = 0; i < monsterArray.size; i++) {
                            MonsterActor monsterActor = monsterArray.get(i);
                            // Only the first monster inside the polygon is hit; the outer break
                            // ends the search.
                            if (GameUtils.isAttack(monsterActor) && monsterActor.isPolygonMonster(polygon)) {
                                isNext = true;
                                monsterHit(monsterActor);
                                rectEffect.setPosition(getX() - 450, getY() - 300);
                                for (int j = 0; j < monsterArray.size; j++) {
                                    MonsterActor monsterActor2 = monsterArray.get(j);
                                    // The hit monster is skipped, and overlap is tested before
                                    // attackability.
                                    if ( monsterActor == monsterActor2 ) continue;
                                    if ( monsterActor2.getMonsterRect().overlaps(rectEffect) ) {
                                        if ( GameUtils.isAttack(monsterActor2) ) {
                                            isSub = true;
                                            monsters.add(monsterArray.get(j));
                                            // The effect moves to the hit monster's centre so the
                                            // lasers start there; each added target sets the same
                                            // value.
                                            setPosition(monsterActor.getMonsterRect().x + monsterActor.getMonsterRect().width/2,
                                                    monsterActor.getMonsterRect().y + monsterActor.getMonsterRect().height/2);
                                            nextHit++;
                                            // After the second target nextHit is 2, so at most two
                                            // monsters join the chain.
                                            if ( nextHit > 1 ) break;
                                        }
                                    }
                                }
                                break;
                            }
                        }

                        // A hit with no nearby target ends the effect; with no hit, the arrow
                        // keeps flying.
                        if (isNext && nextHit == 0) {
                            extinct();
                        }
                        return;
                    }
                }
            } else {
                if (GameUtils.isPause) return;

                // On the first laser frame, targets that are no longer attackable are skipped. The
                // first survivor drives the first laser, and effectTime resets so that laser
                // starts at frame 0. If none survive, the effect ends.
                if ( !isTarget ) {
                    isTarget = true;
                    for (int i = 0; i < monsters.size; i++) {
                        MonsterActor monsterActor = (MonsterActor) monsters.get(i);
                        if (GameUtils.isAttack(monsterActor)) {
                            if ( subCnt == 0 ) {
                                targetMonster = monsterActor;
                            } else if ( subCnt == 1 ) {
                                targetMonster2 = monsterActor;
                            }
                            subCnt++;
                            effectTime = 0;
                        }

                        if (i >= 1) {
                            effectTime = 0;
                            break;
                        }
                    }
                    if ( subCnt == 0 ) extinct();
                }

                float x = getX();
                float y = getY();

                if ( subCnt > 0 && targetMonster != null ) {
                    // Length and direction are fixed on the first laser frame, from the actor's
                    // corner to the target's centre, so the laser does not follow a moving target.
                    if ( distance <= 0 ) {
                        Rectangle rectangle1 = targetMonster.getMonsterRect();
                        distance = GameUtils.distance(this,rectangle1);
                        pos.set(rectangle1.getX() + rectangle1.getWidth() / 2 - x,
                                rectangle1.getY() + rectangle1.getHeight() / 2 - y);
                    }
                    float angle1 = pos.angle() - 360;
                    if (!effect.isAnimationFinished(effectTime)) {

                        if (!GameUtils.isIdle) {
                            batch.draw(effect.getKeyFrame(effectTime),
                                    getX(), getY(),
                                    getOriginX(), getOriginY(),
                                    distance, 70,
                                    getScaleX(), getScaleY(),
                                    angle1
                            );
                        }
                        if ( effect.getKeyFrameIndex(effectTime) >= 3 ) {
                            if ( !isAttack ) {
                                isAttack = true;
                                monsterHit(targetMonster, subPower);
                            }
                        }
                    } else {
                        // Clearing the target stops this block, so subFinishCnt rises once per
                        // laser.
                        targetMonster = null;
                        subFinishCnt++;
                    }
                }

                if ( subCnt > 1 && targetMonster2 != null ) {
                    // The second laser runs on its own clock but uses the same frames and damage
                    // rule as the first.
                    effectTime2 += Gdx.graphics.getDeltaTime();
                    if ( distance2 <= 0 ) {
                        Rectangle rectangle1 = targetMonster2.getMonsterRect();
                        distance2 = GameUtils.distance(this,rectangle1);
                        pos2.set(rectangle1.getX() + rectangle1.getWidth() / 2 - x,
                                rectangle1.getY() + rectangle1.getHeight() / 2 - y);
                    }
                    float angle1 = pos2.angle() - 360;
                    if (!effect.isAnimationFinished(effectTime2)) {
                        if (!GameUtils.isIdle) {
                            batch.draw(effect.getKeyFrame(effectTime2),
                                    getX(), getY(),
                                    getOriginX(), getOriginY(),
                                    distance2, 70,
                                    getScaleX(), getScaleY(),
                                    angle1
                            );
                        }
                        if ( effect.getKeyFrameIndex(effectTime2) >= 3 ) {
                            if ( !isAttack2 ) {
                                isAttack2 = true;
                                monsterHit(targetMonster2, subPower);
                            }
                        }
                    } else {
                        targetMonster2 = null;
                        subFinishCnt++;
                    }
                }

                // Ends once every started laser has finished: one for subCnt 1, both for subCnt 2.
                if ( subCnt == 1 && subFinishCnt == 1 ) {
                    extinct();
                } else if ( subCnt == 2 && subFinishCnt >= 2 ) {
                    extinct();
                } else if ( subCnt >= 3 && subFinishCnt >= 2 ) {
                    extinct();
                }
            }
        } else {
            if ( !isAttack ) {
                if (!GameUtils.isIdle) {
                    batch.draw(arrow,
                            getX(), getY(),
                            getOriginX(), getOriginY(),
                            getWidth(), getHeight(),
                            getScaleX(), getScaleY(),
                            getRotation()
                    );
                }

                if ( GameUtils.isPause ) return;

                float x = getX();
                float y = getY();

                x += MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
                y += MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

                setPosition(x, y);
                polygon.setPosition(x, y);

                checkExtinct(x, y);
            }

            if ( monsterArray != null && !isAttack ) {
                for ( int i = 0; i < monsterArray.size; i++ ) {
                    MonsterActor monsterActor = monsterArray.get(i);
                    if (GameUtils.isAttack(monsterActor) && monsterActor.isPolygonMonster(polygon) ) {
                        monsterHit(monsterActor);

                        // Outside dungeons the arrow stops on the monster and the follow-up starts
                        // from frame 0; in a dungeon the effect ends right after the plain hit.
                        if ( !heroActor.isDungeon ) {
                            targetMonster = monsterActor;
                            isAttack = true;
                            effectTime = 0;
                            break;
                        } else {
                            extinct();
                            break;
                        }
                    }
                }
            }

            // The follow-up is drawn above the monster's top edge even while paused; pausing only
            // holds back its damage and its end.
            if ( isAttack ) {
                if ( targetMonster != null ) {
                    Rectangle rectangle = targetMonster.getMonsterRect();
                    if (!GameUtils.isIdle) {
                        batch.draw(effect2.getKeyFrame(effectTime),
                                rectangle.x + rectangle.width / 2 - 50, rectangle.y + rectangle.height - 15
                        );
                    }
                }

                if ( GameUtils.isPause ) return;

                // Frame index 2 deals subPower once; a null target gets nothing.
                if ( effect2.getKeyFrameIndex(effectTime) >= 2 ) {
                    if ( !isAttack2 ) {
                        isAttack2 = true;
                        if ( targetMonster != null ) {
                            monsterHit(targetMonster, subPower);
                        }
                    }
                }

                if ( effect2.isAnimationFinished(effectTime) ) {
                    extinct();
                }
            }
        }
    }
}
