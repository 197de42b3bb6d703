/*
 * Fires a rotated beam from the hero towards a target point. init aims the actor and a hit polygon
 * along the line to pos. draw first plays a charge-up animation about a pivot shared with the
 * beam. Once that animation reaches its sixth frame, draw shows the looping beam, moves it on each
 * unpaused frame and tests the polygon against every monster. Each monster is hit at most once per
 * cast, and stunned monsters take a boosted combo hit. The effect ends through checkExtinct once
 * it leaves the screen.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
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

public class DarkMageMasterSkill extends EffectActor {
    /**
     * Draw position of the charge-up animation, set in init.
     */
    float rX, rY;
    /**
     * Origin of the charge-up animation, chosen so that rX + oX and rY + oY equal the polygon's
     * world pivot; both images therefore rotate about the same point.
     */
    float oX, oY;
    private Animation<TextureRegion> readyEffect;
    /**
     * Monsters already damaged during this cast.
     */
    Array monsters = new Array<>();
    /**
     * Separate clock for the beam loop; it starts advancing only once the charge-up has reached
     * frame index 5.
     */
    private float attackEffectTime = 0;
    private int skill2Data2 = 40;

    public DarkMageMasterSkill() {
        duration = 0.18f;
        TextureAtlas atlas;
        TextureRegion[] array;

        array = new TextureRegion[3];
        atlas = Assets.manager.get("image/effect/darkMageSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < array.length; i++) {
            array[i] = atlas.findRegion("ef_5", i);
            if (i == 1) {
                // Fixed actor size of 390x100 regardless of region size; the polygon below is
                // built from this width.
                setBounds(0, 0, 390, 100);
            }
        }
        effect = new Animation<TextureRegion>(duration, array);

        // Only changes the inherited field after the beam animation has been built with 0.18 s
        // frames.
        duration = 0.06f;

        array = new TextureRegion[9];
        for (int i = 0; i < array.length; i++) {
            array[i] = atlas.findRegion("ef_3", i);
        }
        readyEffect = new Animation<TextureRegion>(0.045f, array);

        setOrigin(Align.left);

        // Quad from x 80 to 365 (width minus 25) and from y 10-12 to 90, keeping the beam's
        // leading and trailing edges out of collision.
        polygon = new Polygon(new float[]{80f, 10f, getWidth() - 25f, 12f, getWidth() - 25f, 90f, 80f, 90f});
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsters, Vector2 pos, int skill2Data2) {
        super.init(heroActor, monsters, pos);
        // Example: hero power 1000 at skill2Data 150 gives 1500.
        this.power = power * this.heroActor.skill2Data / 100;
        this.skill2Data2 = skill2Data2;

        // Used as pixels per frame in draw, not scaled by frame time.
        speed = heroActor.speed + 800f / 1000f;

        attackEffectTime = 0;

        setPosition(heroActor.getX() + heroActor.getWidth() / 2 - 50, heroActor.getY() + heroActor.getHeight() / 2 - 63);
        this.monsters.clear();

        float x = getX();
        float y = getY();

        this.pos.set(pos.x - x, pos.y - y);

        // Vector2.angle gives degrees in 0..360; subtracting 360 yields the same direction as a
        // negative angle.
        float rotation = this.pos.angle();

        rotation -= 360f;
        this.setRotation(rotation);

        polygon.setPosition(getX(), getY());
        polygon.setOrigin(getOriginX(), getOriginY());
        polygon.setRotation(rotation);

        // Movement direction in radians, from the actor's left edge and vertical centre to the
        // target.
        angle = MathUtils.atan2((pos.y - (getY() + getHeight() / 2)), pos.x - getX());

        rX = polygon.getX() + 55f;
        rY = polygon.getY() - 30f;
        oX = polygon.getOriginX() - 55f;
        oY = polygon.getOriginY() + 30f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!complete) {
            if (!readyEffect.isAnimationFinished(effectTime) && !GameUtils.isIdle) {
                batch.draw(readyEffect.getKeyFrame(effectTime), rX, rY,
                        oX, oY,
                        71, 170,
                        polygon.getScaleX(), polygon.getScaleY(),
                        polygon.getRotation());
            }

            // Readiness gate: at 0.045 s per frame, the beam appears after 0.225 s.
            if (readyEffect.getKeyFrameIndex(effectTime) < 5) {
                return;
            }

            if (!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(attackEffectTime, true), getX(), getY(),
                        getOriginX(), getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX(), getScaleY(),
                        getRotation());

            // While paused the beam is still drawn but neither moves nor hits.
            if (GameUtils.isPause) {
                return;
            }

            attackEffectTime += Gdx.graphics.getDeltaTime();

            float x = getX();
            float y = getY();
            x += MathUtils.cos(angle) * speed;
            y += MathUtils.sin(angle) * speed;

            setPosition(x, y);

            checkExtinct(x, y);


            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monsterActor = monsterArray.get(i);
                if (GameUtils.isAttack(monsterActor)) {

                    // The polygon follows the actor each frame, so the rotation applied in init
                    // stays about the same origin.
                    polygon.setPosition(x, y);
                    if (monsterActor.isPolygonMonster(polygon)) {

                        if (!monsters.contains(monsterActor, true)) {

                            monsters.add(monsterActor);

                            // Stunned monsters take the combo bonus: with power 1500 and
                            // skill2Data2 40, damage is 1500 + 600 = 2100 before the boss and
                            // critical bonuses.
                            if (monsterActor.sternTime > 0) {
                                monsterComboHit(monsterActor, skill2Data2);
                            } else {
                                monsterHit(monsterActor);
                            }

                        }
                    }
                }
            }

        }

    }

}
