/*
 * Drives the ice mage's projectile in two modes, chosen by init. The plain attack is a rotated
 * bolt with a polygon hitbox; it hits the first attackable monster it overlaps and then ends. The
 * skill mode is an unrotated orb with a square hitbox that passes through monsters, hits each one
 * once and freezes a limited number of non-bosses. Both modes move one step per draw along the
 * angle fixed in init, stop moving while paused and call checkExtinct. The monsters list and
 * iceCnt carry the state of one skill shot from draw to draw.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class IceMageSkill extends EffectActor {
    private boolean isSkill = false;
    Array monsters = new Array();
    /**
     * Count of distinct monsters the skill shot has hit, bosses included; draw compares it with
     * iceLimit before increasing it.
     */
    int iceCnt = 0;
    float skill3Data2 = 0f;
    boolean _isWakeSkill = false;
    /**
     * Freeze cap for skill shots: 2 normally, 5 when the hero has isWakeSkill.
     */
    int iceLimit = 2;
    public Animation<TextureRegion> effect2;

    public IceMageSkill() {
        duration = 0.1f;

        TextureRegion[] effectKeyTexture = new TextureRegion[8];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/iceMageSkill.atlas", TextureAtlas.class);

        for (int cnt = 0; cnt < effectKeyTexture.length; cnt++) {

            effectKeyTexture[cnt] = textureAtlas.findRegion("wizardProjectile2", cnt + 1);
            if (cnt == 0) {
                this.setBounds(0, 0, effectKeyTexture[cnt].getRegionWidth(),
                        effectKeyTexture[cnt].getRegionHeight());
            }
        }

        effect = new Animation(duration, effectKeyTexture);
        // The hitbox is inset 10 on the left, top and bottom of the frame and 35 on the right.
        this.polygon = new Polygon(new float[]{10, 10, this.getWidth() - 35, 10, this.getWidth() - 35, this.getHeight() - 10, 10, this.getHeight() - 10});
        // In libGDX, alignment 8 is left, so the origin is the left edge at mid-height; the
        // polygon copies this origin so that it rotates with the sprite.
        this.setOrigin(8);
        this.polygon.setOrigin(this.getOriginX(), this.getOriginY());

        //스킬 1
        TextureRegion[] effectKeyTexture2 = new TextureRegion[16];

        Texture texture = Assets.manager.get("image/effect/iceMageSkill2.png", Texture.class);
        TextureRegion[][] temp = TextureRegion.split(texture, texture.getWidth() / 4, texture.getHeight() / 4);
        int cnt2 = 0;
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                effectKeyTexture2[cnt2] = temp[y][x];
                cnt2++;
            }
        }
        // Reassigning duration does not change effect, which already holds 0.1; only effect2 uses
        // 0.06, so its 16 frames last 0.96 of effectTime.
        duration = 0.06f;

        effect2 = new Animation(duration, effectKeyTexture2);
        rectEffect.setSize(70, 70);
    }

    public void init(HeroActor actor, Array<MonsterActor> monsterArray, Vector2 target, boolean isSkill, float skill3Data2) {
        super.init(actor, monsterArray, target);
        this.isSkill = isSkill;
        // Plain shots keep the power set before this call and move at the hero's speed; the skill
        // branch overrides both.
        this.speed = actor.speed;
        this.iceCnt = 0;
        this.skill3Data2 = skill3Data2;
        if (this.isSkill) {
            power = power * actor.skill1Data / 100;
            speed = actor.speed - 1.5f;
            iceLimit = 2;
            // Only the skill mode clears the hit list, because only that mode reads it.
            monsters.clear();

            this.setPosition(actor.getX() + actor.getWidth() / 2 + 5, actor.getY() - 40);
            rectEffect.setPosition(getX() + 25, getY() + 25);

            float x = this.getX() + this.getOriginX();
            float y = this.getY() + this.getOriginY();

            // pos.angle() gives degrees from 0 to 360; subtracting 360 gives the same direction as
            // a negative rotation.
            pos.set(target.x - x, target.y - y);

            float angle2 = pos.angle() - 360;

            this.setRotation(angle2);

            // Movement uses radians measured from the shot's left edge at mid-height, separate
            // from the rotation in degrees that is used for drawing.
            angle = MathUtils.atan2((target.y - (this.getY() + this.getHeight() / 2)), (target.x - this.getX()));

            if (actor.isWakeSkill) {
                iceLimit = 5;
            }

        } else {
            this.setPosition(actor.getX() + actor.getWidth() / 2 + 10, actor.getY());
            // The polygon has to follow every position and rotation change, or the hitbox would
            // not match the drawn bolt.
            this.polygon.setPosition(this.getX(), this.getY());

            float x = this.getX() + this.getOriginX();
            float y = this.getY() + this.getOriginY();

            pos.set(target.x - x, target.y - y);

            float angle2 = pos.angle() - 360;

            this.setRotation(angle2);
            this.polygon.setRotation(angle2);
            angle = MathUtils.atan2((target.y - (this.getY() + this.getHeight() / 2)), (target.x - this.getX()));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!isSkill) {
            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrame(effectTime, true), this.getX(), this.getY(), this.getOriginX(), this.getOriginY(),
                        this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
            }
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

            //this 와 폴리곤 위치를 변경
            this.setPosition(currentX, currentY);
            // The polygon moves with the actor at each step, so isPolygonMonster tests the place
            // where the bolt is drawn.
            this.polygon.setPosition(currentX, currentY);

            checkExtinct(currentX, currentY);

            MonsterActor monster;
            for (int cnt = 0; cnt < monsterArray.size; cnt++) {
                monster = monsterArray.get(cnt);
                if (GameUtils.isAttack(monster)) {
                    if (monster.isPolygonMonster(this.polygon)) {
                        monsterHit(monster);
                        // A plain shot hits one monster: extinct and break stop any further checks
                        // in this draw.
                        extinct();
                        break;
                    }
                }
            }
        } else {

            if (!GameUtils.isIdle) {
                batch.draw(effect2.getKeyFrame(effectTime, true), this.getX(), this.getY());
            }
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

            // The same 25 offset as in init keeps the 70-square hitbox over the orb.
            rectEffect.setPosition(currentX + 25, currentY + 25);

            checkExtinct(currentX, currentY);

            MonsterActor monster;
            if (monsterArray != null) {
                for (int cnt = 0; cnt < monsterArray.size; cnt++) {
                    monster = monsterArray.get(cnt);
                    if (GameUtils.isAttack(monster)) {
                        if (rectEffect.overlaps(monster.getMonsterRect()) && !monsters.contains(monster, true)) {
                            monsters.add(monster);

                            // Bosses and monsters hit after the limit is reached are not frozen.
                            if (iceCnt <= iceLimit && monster.monsterType != 'B') {
                                monsterHitEtc(monster, 'I', skill3Data2);
                            }
                            // iceCnt was tested before this increment, so with iceLimit 2 the hits
                            // counted 0, 1 and 2 may freeze: up to three non-bosses, and bosses
                            // use up counts too.
                            iceCnt++;
                            // Every monster hit takes this plain hit once; a freeze above also
                            // carries its own hit.
                            monsterHit(monster);
                        }
                    }
                }
            }
        }

    }
}
