/*
 * Throws a spinning bomb from the hero toward a touched point and explodes it there, damaging
 * monsters inside an 80 by 80 box. Each draw call moves the bomb one step of speed pixels along
 * the direction to the target. Once the target is within one step, the explosion strikes, plays a
 * sound once and draws an eight-frame animation until it ends and extinct is called. init must run
 * first to set the start point, the target and the monster list.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BomSkill extends EffectActor {

    /**
     * Sprite angle in degrees, lowered by 18 on each unpaused frame, so one full turn takes 20
     * frames.
     */
    float rotation = 0;

    public float explosionEffectTime = 0;
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    private Vector2 touch = new Vector2();

    /**
     * Monsters not yet checked by the explosion; the first explosion frame checks and removes
     * every entry, so each is hit at most once per throw.
     */
    Array monsters = new Array();

    public Sprite bom = new Sprite(GameUtils.getAtlas("weapon").findRegion("bom"));

    public BomSkill() {
        this.setBounds(0, 0, bom.getRegionWidth(), bom.getRegionHeight());
        this.setOrigin(Align.center);
        TextureRegion[] textureRegions = new TextureRegion[8];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/bomSkill.atlas", TextureAtlas.class);
        // Eight frames at 0.055s give an explosion lasting 0.44s.
        for (int i = 0; i < textureRegions.length; i++) textureRegions[i] = textureAtlas.findRegion("explosion_4", i);
        effect = new Animation<TextureRegion>(0.055f, textureRegions);
        rectEffect.set(0, 0, 80, 80);
    }

    @Override
    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 touch) {
        super.init(heroActor, monsterArray, touch);
        monsters.clear();
        for (int i = 0; i < monsterArray.size; i++) monsters.add(monsterArray.get(i));

        if (heroActor.isWay) setPosition(heroActor.getX() + (heroActor.getWidth() / 2), heroActor.getY() + 15);
        else setPosition(heroActor.getX(), heroActor.getY() + 15);
        speed = 14f;
        isAttack = false;
        explosionEffectTime = 0;
        // The target is shifted 25 left and 5 down from the touch point.
        this.touch.set(touch.x - 25, touch.y - 5);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);
        position.set(getX(), getY());
        dir.set(touch).sub(position).nor();
        velocity.set(dir).scl(speed);
        movement.set(velocity);
        // Comparing squared lengths avoids a square root. With speed 14 the bomb explodes once it
        // is within 14 pixels; for example, a distance of 10 gives 100, which is not above 196.
        if (position.dst2(touch) > movement.len2()) {
            position.add(movement);
            // While paused, the new position is not applied, so the bomb stays still and the same
            // step is worked out again on the next frame.
            if (!GameUtils.isPause) {
                bom.setRotation(rotation);
                setRotation(bom.getRotation());
                rotation -= 18;
                setPosition(position.x, position.y);
                rectEffect.setPosition(getX() - 20, getY() - 20);
            }
            if (!GameUtils.isIdle) batch.draw(bom, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        } else {
            // The explosion clock uses frame time, while the flight moves a fixed step per draw
            // call.
            explosionEffectTime += Gdx.graphics.getDeltaTime();

            int i = monsters.size;
            MonsterActor monsterActor;
            while (--i >= 0) {
                monsterActor = (MonsterActor) monsters.get(i);
                if (GameUtils.isAttack(monsterActor) && rectEffect.overlaps(monsterActor.getMonsterRect())) {
                    long powerTemp = power;
                    // Boss bonus example: power 1000 with bossPowerPer 30 becomes 1300.
                    if (monsterActor.monsterType == 'B' && heroActor.bossPowerPer > 0) {
                        long updateDamage = heroActor.bossPowerPer * powerTemp / 100;
                        powerTemp += updateDamage;
                    }

                    // The critical value is divided by ten before the roll; a critical hit adds
                    // criticalPower percent, so 1300 with 50 becomes 1950.
                    boolean critical = GameUtils.getPercentageFloat(this.critical / 10.0f);
                    if (critical) powerTemp = powerTemp + ((this.criticalPower * powerTemp) / 100);
                    monsterActor.hit("darkKnight", powerTemp, critical);
                }
                monsters.removeIndex(i);
            }

            // isAttack is cleared in init, so the explosion sound plays only once per throw.
            if (!isAttack) {
                isAttack = true;
                SoundManager.getInstance().playSoundPoolPass("explosion4", 0.5f);
            }
            if (!effect.isAnimationFinished(explosionEffectTime)) {
                // The explosion frame is drawn 55 left of and 40 below the bomb's last position.
                if (!GameUtils.isIdle) batch.draw(effect.getKeyFrame(explosionEffectTime), getX() - 55, getY() - 40);
            } else extinct();
        }
    }
}
