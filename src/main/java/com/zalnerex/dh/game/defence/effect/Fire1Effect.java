/*
 * Fireball projectile that loops a six-frame sprite animation and flies in a straight line from
 * the casting hero toward a target point. It damages the first attackable monster its collision
 * polygon touches. The constructor builds the frames, size and inset hit polygon once. init must
 * run before each launch to set power, start position, rotation, heading and speed. Movement and
 * collision happen inside draw, one step per draw call while the game is not paused, so speed is
 * in units per frame rather than per second.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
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

/**
 * 파이어볼
 */
public class Fire1Effect extends EffectActor {

    public Fire1Effect() {
        duration = 0.3f;

        // 애니메이션 프레임 지정
        TextureRegion[] frames = new TextureRegion[6];
        // Assets.manager must have finished loading this texture before construction, because get
        // throws for an unloaded asset.
        Texture effectImg = Assets.manager.get("image/effect/fire1_effect.png", Texture.class);
        // The sheet is cut into 3 columns and 2 rows. For example, a 300x200 texture gives six
        // 100x100 cells, exactly filling the six-slot frames array.
        TextureRegion[][] textureRegions = TextureRegion.split(effectImg, effectImg.getWidth() / 3, effectImg.getHeight() / 2);

        // 한 행씩 읽어옴
        for (int i = 0, index = 0; i < textureRegions.length; i++) {
            for (int j = 0; j < textureRegions[0].length; j++) {
                frames[index++] = textureRegions[i][j];

                // 첫번째 프레임 기준으로 크기 지정
                if(i == 0 && j == 0) {
                    // Actor size comes from the first cell; every cell has the same size because
                    // split uses a single tile size.
                    this.setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                }
            }
        }

        // Each frame shows for duration (0.3 s), so one loop of six frames takes 1.8 s of
        // effectTime.
        effect = new Animation<>(duration, frames);

        // Origin is left-middle, so rotation pivots on the end that starts at the hero.
        setOrigin(Align.left);

        // Hit area is the sprite rectangle inset 15 on every side; with a 100x100 frame it spans
        // 15 to 85 on both axes.
        polygon = new Polygon(new float[]{
                15, 15,
                getWidth() - 15, 15,
                getWidth() - 15, getHeight() - 15,
                15, getHeight() - 15});
        // The polygon uses the actor's origin, so it rotates around the same pivot as the sprite.
        polygon.setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 targetPos) {
        super.init(heroActor, monsterArray, targetPos);
        // Scales the power left by super.init by skill2Data as a percentage. For example, 150
        // turns 40 into 60.
        power = power * heroActor.skill2Data / 100;

        // Starts at the hero's center, lowered by 15.
        setPosition(heroActor.getX() + heroActor.getWidth() / 2, heroActor.getY() + heroActor.getHeight() / 2 - 15);

        // 각도 업데이트
        float nx = getX() + getOriginX();
        float ny = getY() + getOriginY();
        // Direction from the pivot to the target. pos.angle() gives degrees from 0 to 360, and
        // subtracting 360 yields an equivalent rotation: a target straight above gives 90 - 360 =
        // -270.
        pos.set(targetPos.x - nx, targetPos.y - ny);
        float _angle = pos.angle() -360;
        setRotation(_angle);

        // 폴리곤 각도 업데이트
        polygon.setRotation(_angle);

        // Heading in radians for movement in draw, measured from the actor's position to the
        // target.
        angle = MathUtils.atan2(targetPos.y - getY(), targetPos.x - getX());

        // Three below the hero's speed; this distance is covered on every unpaused draw call.
        speed = heroActor.speed - 3;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (complete) {
            return;
        }

        // Loops the animation on effectTime and draws with the actor's origin, scale and rotation,
        // so the sprite faces the target.
        batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation());
        if(!GameUtils.isPause) {
            float x = getX();
            float y = getY();

            // Steps along the fixed heading; with speed 7 and angle 0, it moves 7 units right per
            // frame.
            x += (MathUtils.cos(angle) * speed);
            y += (MathUtils.sin(angle) * speed);

            this.setPosition(x, y);
            // Moving the polygon with the actor makes the collision test below use the new
            // position.
            polygon.setPosition(x, y);

            checkExtinct(x, y);

            // 몬스터 어레이가 있다면
            if ( monsterArray != null){
                MonsterActor monster;
                // Only attackable monsters are tested. On the first overlap the fireball hits, is
                // extinguished and stops scanning, so one fireball damages at most one monster.
                for (int i = 0; i < monsterArray.size; i++) {
                    monster = monsterArray.get(i);
                    if(GameUtils.isAttack(monster)) {
                        if (monster.isPolygonMonster(polygon)) {
                            monsterHit(monster);
                            extinct();
                            break;
                        }
                    }
                }
            }
        }

    }
}
