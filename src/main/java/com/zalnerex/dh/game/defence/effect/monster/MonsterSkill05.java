/*
 * Fires a castle-bound projectile that speeds up as it flies, whatever the playMode. init sets
 * power and a launch point near the monster and clears the acceleration. Each unpaused act moves
 * the shot left by a base step plus the growing accelerateTime until it crosses
 * GameUtils.castleLastX, where it shakes the screen, shows a hit effect and removes itself. draw
 * only loops the eight frames.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MonsterSkill05 extends EffectActor {

    public MonsterSkill05() {
        TextureRegion[] texture = new TextureRegion[8];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/monster/monsterSkill07.atlas", TextureAtlas.class);
        for (int i = 0; i < texture.length; i++) {
            // Frames are looked up with indices 1 to 8, not 0 to 7.
            texture[i] = textureAtlas.findRegion("wizardProjectile1", i + 1);
            if (i == 0) setBounds(0, 0, texture[i].getRegionWidth(), texture[i].getRegionHeight());
        }
        effect = new Animation<>(0.02f, texture);
    }

    /**
     * Extra distance added to each step; it grows by 5 per second of unpaused act time.
     */
    float accelerateTime = 0;

    public void init(MonsterActor targetEnmey, HeroActor targetActor, Array<HeroActor> heroAry, char playMode) {
        complete = false;
        effectTime = 0;
        power = targetEnmey.power;
        float x = targetEnmey.getX() - targetEnmey.getWidth() / 2 + 54;
        float y = targetEnmey.getY() + targetEnmey.getHeight() / 2 - 15;
        speed = 13.5f;
        // Clearing this makes each launch start without the extra step.
        accelerateTime = 0;
        setPosition(x, y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (GameUtils.isPause) {
            return;
        }
        int castleX = GameUtils.castleLastX;
        if (getX() >= castleX) {
            accelerateTime += delta * 5f;
            // For example, after 0.5 of unpaused time accelerateTime is 2.5, so each step is
            // getSkillMove(13.5) + 2.5.
            setX(getX() - (GameUtils.getSkillMove(speed) + accelerateTime));
        } else {
            ShakeScreen.getInstance().init(6, 250, true);
            GameUtils.hitEffect(castleX - 5, getY() + getHeight() / 2, (int) power);
            complete = true;
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) {
            return;
        }
        if (!GameUtils.isIdle) {
            batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
        }
    }
}
