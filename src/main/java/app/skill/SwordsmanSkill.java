/*
 * A thrown sword skill that flies from the hero toward a point and damages the enemies it touches.
 * activate must run before drawing: it scales power by hero ranking or tier, aims the sword and
 * decides whether the throw is charged. draw moves the sword every frame and checks for contact.
 * An uncharged sword strikes one enemy and ends. A charged sword slows, then chains between
 * enemies through retarget and the two-argument dealDamage until its hit limit is passed.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.k_2;
import game.hero.skill.Hero;
import util.HitBox;
import util.MathUtil;
import util.Polygon;
import util.Vec2;
import util2.ObjectList;

public class SwordsmanSkill extends SkillActor {
    private boolean charged = false;
    private boolean hasTarget = false;
    private int hitCount = 0;
    /**
     * Enemies excluded from the next chain hit; only the latest struck enemy is kept here.
     */
    ObjectList<Enemy2> hitTargets = new ObjectList<>();
    private int critPercent = 60;
    private k_2 weaponSprite;
    private int baseAttack = 30;
    /**
     * Checked before hitCount is incremented, so a charged throw deals up to four chained hits
     * after its first contact.
     */
    private final int maxHits = 2;
    long damage = 0;

    public SwordsmanSkill() {
        TextureAtlas.AtlasRegion region = UiHelper.getAtlas("weapon").findRegion("swordsman");
        weaponSprite = new k_2(region);
        setOrigin(8);
        setBounds(0, 0, weaponSprite.c(), weaponSprite.b());
        // The polygon is the sprite rectangle with 45 units cut from the tip side, so contact is
        // tested on a shorter shape than the drawn blade.
        float[] vertices = {
                0, 0,
                getWidth() - 45, 0,
                getWidth() - 45, getHeight(),
                0, getHeight()
        };
        hitPolygon = new Polygon(vertices);
        // The search box for retarget is twice the design width wide and a full design height
        // tall, covering enemies on both sides of the sword.
        hitArea.setSize(AssetLoader.designWidth * 2, AssetLoader.designHeight);
        TextureRegion[] frames = new TextureRegion[15];
        TextureAtlas atlas = AssetLoader.assets.get(
                "image/effect/swordsmanEffect.atlas", TextureAtlas.class);
        for (int i = 0; i < 15; i++) {
            frames[i] = atlas.findRegion("smoke_3", i);
        }
        anim = new Animation<>(0.09f, frames);
    }

    public void activate(Hero hero, ObjectList<Enemy2> targets, Vec2 pos,
                         boolean tier, boolean ranking, int critPercentage, int baseAtk) {
        super.start(hero, targets, pos);
        critPercent = critPercentage;
        baseAttack = baseAtk;

        // Ranking takes precedence over tier, and both are percentages: power 200 with ranking 150
        // gives 300.
        if (ranking) {
            power = (power * hero.ranking) / 100;
        } else if (tier) {
            power = (power * hero.tier) / 100;
        }
        damage = power;

        setPosition(hero.getX() + hero.getWidth() / 2,
                hero.getY() + hero.getHeight() / 2 - 35);
        hitPolygon.setPosition(getX(), getY());

        float originX = getX() + getOriginX();
        float originY = getY() + getOriginY();
        // The rotation vector runs from the sword's origin to the aim point, while angle below is
        // measured from the left edge's vertical middle and drives movement.
        direction.set(pos.x - originX, pos.y - originY);

        float dist = direction.angle();
        setRotation(dist - 360f);
        hitPolygon.setRotation(dist - 360f);

        angle = MathUtil.angleOf(pos.y - (getY() + getHeight() / 2),
                pos.x - getX());

        speed = hero.speed;

        hitCount = 0;
        hasTarget = false;

        // Only a charged throw clears hitTargets, so an uncharged throw leaves the list untouched.
        if (!tier && !ranking) {
            charged = false;
        } else {
            charged = true;
            hitTargets.clear();
        }
    }

    /**
     * For type 'B' enemies the damage is built here: with damage 100, isHit, critPercent 60 and
     * baseAttack 30 it becomes 60, then 60 + 18 = 78, and a crit with critBonus 50 adds 39 for
     * 117. Other enemies get the scaled fixed damage, or the inherited one-argument dealDamage
     * when isHit is false.
     */
    public void dealDamage(Enemy2 target, boolean isHit) {
        long baseDmg = damage;
        if (target.monsterType == 'B') {
            if (isHit) baseDmg = (baseDmg * critPercent) / 100;
            int atk = bonusHits > 0 ? (baseAttack + bonusHits) : baseAttack;
            baseDmg += (baseDmg * atk) / 100;
            boolean crit = UiHelper.rollChance(critChance / 10f);
            if (crit) baseDmg += (critBonus * baseDmg) / 100;
            target.showDamage(caster.getName(), baseDmg, crit);
        } else if (isHit) {
            dealFixedDamage(target, (baseDmg * critPercent) / 100);
        } else {
            dealDamage(target);
        }
    }

    /**
     * Aims the sword at the first targetable enemy inside the search box that is not in
     * hitTargets; if none qualifies, direction and heading stay as they were and the sword keeps
     * flying straight.
     */
    public void retarget() {
        if (targets != null) {
            targets.begin();
            for (int i = 0; i < targets.size; i++) {
                Enemy2 target = targets.get(i);

                if (!(UiHelper.isTargetable(target))) continue;
                hitArea.setPosition(getX() - 600, 0);
                HitBox hitBox = target.getHitBox();
                if (!hitBox.overlaps(hitArea)) continue;
                if (hitTargets.hasHit(target, true)) continue;
                // direction briefly holds the enemy's hitbox center before being turned into a
                // vector relative to the sword's origin.
                direction.set(
                        hitBox.getX() + hitBox.getWidth() / 2,
                        hitBox.getY() + hitBox.getHeight() / 2);
                angle = MathUtil.angleOf(direction.y - (getY() + getHeight() / 2),
                        direction.x - getX());

                float originX = getX() + getOriginX();
                float originY = getY() + getOriginY();
                direction.set(direction.x - originX, direction.y - originY);

                float dist = direction.angle();
                setRotation(dist - 360f);
                hitPolygon.setRotation(dist - 360f);
                return;
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (finished) return;

        if (!UiHelper.isIdle) {
            batch.draw(
                    weaponSprite,
                    getX(), getY(),
                    getOriginX(), getOriginY(),
                    getWidth(), getHeight(),
                    getScaleX(), getScaleY(),
                    getRotation()
            );
        }

        if (charged && !UiHelper.isIdle) {
            batch.draw(anim.getKeyFrame(stateTime),
                    getX() - 80, getY() - 6,
                    getOriginX() + 80, getOriginY() + 6,
                    100, 30,
                    getScaleX(), getScaleY(),
                    getRotation()
            );
        }

        // Once isPause is set, the sword is still drawn but no longer moves or hits anything.
        if (UiHelper.isPause) {
            return;
        }

        float newX = getX(),
                newY = getY();

        // The heading angle set in activate or retarget moves the sword by its speed, scaled for
        // frame rate.
        newX += MathUtil.cos(angle)
                * UiHelper.scaleByFrameRate(speed);
        newY += MathUtil.sin(angle)
                * UiHelper.scaleByFrameRate(speed);

        setPosition(newX, newY);
        hitPolygon.setPosition(newX, newY);
        removeIfOffScreen(newX, newY);

        if (targets != null) {
            for (int i = 0; i < targets.size; i++) {
                Enemy2 target = targets.get(i);

                if (!(UiHelper.isTargetable(target))) continue;

                // Each branch returns after one contact, so at most one enemy is hit per frame.
                if (hasTarget) {
                    if (target.overlapsShape(hitPolygon)) {
                        if (hitTargets.hasHit(target, true)) continue;
                        dealDamage(target, true);

                        // Damage is dealt before this check, so the hit that pushes the count over
                        // the limit still lands.
                        if (hitCount > maxHits) {
                            finish();
                            return;
                        }

                        // Dropping the oldest entry before adding the new one leaves only the
                        // enemy just hit excluded, so the sword may return to an earlier enemy.
                        if (hitTargets.size > 0) {
                            hitTargets.removeValue(hitTargets.first(), true);
                        }
                        stateTime = 0;
                        hitTargets.add(target);
                        retarget();
                        hitCount++;
                        return;

                    }
                } else {
                    if (target.overlapsShape(hitPolygon)) {
                        if (!charged) {
                            dealDamage(target);
                            finish();
                            return;
                        } else {
                            // The first contact of a charged throw switches to chain mode: it
                            // records the enemy, aims at the next one, slows by 2 and deals
                            // non-hit damage.
                            hasTarget = true;
                            stateTime = 0;
                            hitTargets.add(target);
                            retarget();
                            speed -= 2;
                            dealDamage(target, false);
                            return;
                        }
                    }
                }
            }
        }
    }
}
