/*
 * Fires a piercing ice shot from a hero toward a target point and hits each monster it touches
 * once. init scales power, places the shot beside the hero and fixes its flight angle. Each draw
 * call then renders the looping frame, moves the shot one step along that angle, calls
 * checkExtinct and tests every attackable monster against rectEffect. The monsters list is cleared
 * on each init, so a reused shot starts with no hits.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class IceBullets extends EffectActor {
    /**
     * Monsters already hit by this shot; draw compares entries by identity, so a monster that
     * overlaps for several frames takes one hit.
     */
    Array monsters = new Array();

    public IceBullets() {
        duration = 0.1f;

        TextureRegion[] effectKeyTexture =
                new TextureRegion[11];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/ice_Bullets.atlas", TextureAtlas.class);

        for (int cnt = 0; cnt < effectKeyTexture.length; cnt++) {

            effectKeyTexture[cnt] = textureAtlas.findRegion("Ice_Bullets-animation", cnt);
            if (cnt == 0) {
                this.setBounds(0, 0, effectKeyTexture[cnt].getRegionWidth(),
                        effectKeyTexture[cnt].getRegionHeight());
            }
        }

        effect = new Animation(duration, effectKeyTexture);
        // The hitbox is 45 smaller than the frame each way, and draw offsets it by 22, which
        // centres it on the sprite.
        rectEffect.set(0 , 0 , getWidth() - 45, getHeight() - 45);
    }

    @Override
    public void init(HeroActor actor, Array<MonsterActor> monsterArray, Vector2 target) {
        super.init(actor, monsterArray, target);

        // Scales power by skill1Data as a percent, e.g. 1000 * 150 / 100 = 1500.
        power = power * actor.skill1Data / 100;
        speed = actor.speed - 1.5f;

        this.setPosition(actor.getX()+40, actor.getY()-25);
        monsters.clear();

        // Radians from the shot's left edge at mid-height to the target; it is fixed here, so the
        // shot flies in a straight line.
        angle = MathUtils.atan2((target.y - (this.getY() + this.getHeight() / 2)), (target.x - this.getX()));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!GameUtils.isIdle) {
            batch.draw(effect.getKeyFrame(effectTime, true), this.getX(), this.getY());
        }
        // While paused the frame is still drawn but the shot neither moves nor hits; while idle
        // the frame is hidden but the shot keeps moving.
        if (GameUtils.isPause)
            return;

        float tempX, tempY;
        float totalX = this.getX();
        float totalY = this.getY();
        float currentX = totalX;
        float currentY = totalY;

        tempX = currentX + MathUtils.cos(angle) * GameUtils.getSkillMove(speed);
        tempY = currentY + MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

        currentX = tempX;
        currentY = tempY;

        this.setPosition(currentX, currentY);

        checkExtinct(currentX, currentY);
        MonsterActor monster;
        for (int cnt = 0; cnt < monsterArray.size; cnt++) {
            monster = monsterArray.get(cnt);
            if(GameUtils.isAttack(monster)) {
                rectEffect.setPosition(this.getX()+22, this.getY()+22);
                if(rectEffect.overlaps(monster.getMonsterRect())) {
                    if(!monsters.contains(monster, true)) {
                        monsters.add(monster);
                        monsterHit(monster);
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        // complete is cleared before super.reset, so isComplete returns false again after reset.
        complete = false;
        super.reset();
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
