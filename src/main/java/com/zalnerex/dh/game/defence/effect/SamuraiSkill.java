/*
 * Spinning blade projectile: it plays a wind-up animation in place, then glides 500 px in the
 * hero's facing direction while spinning. During the glide it hits each monster it touches once,
 * then plays the rest of its animation at the end point and extinguishes. init sets the start and
 * end positions and resets all per-use state, so it must run before drawing; draw does all timing,
 * movement and hit checks.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class SamuraiSkill extends EffectActor {
    /**
     * Monsters already hit during this glide; init clears it.
     */
    Array<MonsterActor> monsters = new Array<>();
    /**
     * When 1, draw waits 0.5 s, counted in duration, before anything appears.
     */
    int cnt = 0;
    /**
     * Second angle that changes 15 degrees per frame, against 12 for the actor's rotation, so the
     * two drawn copies spin at different rates.
     */
    float rotationSub = 0;
    float endX = 0;
    private TextureRegion effect2Texture;
    float effectTime1 = 0;

    public SamuraiSkill() {
        TextureRegion[] effect1Textures = new TextureRegion[25];
        TextureAtlas atlas = Assets.manager.get("image/effect/samuraiSkill2.atlas", TextureAtlas.class);
        for (int i = 0; i < effect1Textures.length; i++) {
            effect1Textures[i] = atlas.findRegion("fire"+i);
            if(i==0)
                this.setSize(effect1Textures[i].getRegionWidth(),effect1Textures[i].getRegionHeight());
        }
        effect = new Animation<>(0.04f, effect1Textures);

        // Frame 10 is reused as the still image that spins during the glide.
        effect2Texture = effect.getKeyFrames()[10];

        // 1 is libGDX Align.center, so rotation pivots on the middle of the actor.
        this.setOrigin(1);
        this.rectEffect.setSize(120,120);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, int cnt) {
        super.init(heroActor,monsterArray,null);

        // Scales power by skill1Data percent, truncating: 800 at 125 gives 1000.
        this.power = this.power * heroActor.skill1Data / 100L;
        this.cnt = cnt;
        duration = 0;
        isAttack = complete = false;
        endX = effectTime = effectTime1 = 0;
        isWay = heroActor.isWay;
        heroActor.setRectActor();
        Rectangle rectActor = heroActor.rectActor;

        if (isWay) {
            setPosition(rectActor.x+rectActor.width/2, rectActor.y-40);
            // endX lies 500 px ahead of the start in the facing direction; passing it ends the
            // glide.
            endX = getX()+500;
        } else {
            // Facing left, the start sits a further 180 px back.
            setPosition(rectActor.x+rectActor.width/2-180, rectActor.y-40);
            endX = getX()-500;
        }

        // The 120 × 120 hit box sits 25 px in from the actor's corner.
        rectEffect.setPosition(getX()+25, getY()+25);
        setRotation(0);
        rotationSub = 0;
        monsters.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(complete)return;

        if (cnt == 1) {
            if(!GameUtils.isPause)
                duration += Gdx.graphics.getDeltaTime();

            // Returns without drawing while waiting; the wait clock stops while paused.
            if (duration <= 0.5f)
                return;
        }

        // Wind-up covers frames 0 to 11, while effectTime1 < 12 × 0.04 = 0.48 s.
        if(effect.getKeyFrameIndex(effectTime1)<=11){
            if(!GameUtils.isPause)
                effectTime1 += Gdx.graphics.getDeltaTime();

            if(!GameUtils.isIdle)
                batch.draw(effect.getKeyFrame(effectTime1), getX(), getY(), getWidth(), getHeight());
        }else {
            if(!GameUtils.isPause){
                // After the glide, the clock resumes and plays the remaining frames 12 to 24.
                if (isAttack)
                    effectTime1 += Gdx.graphics.getDeltaTime();
                else {
                    // Movement and spin are per drawn frame, not scaled by delta time: at 15 px a
                    // frame, the glide takes 34 unpaused frames, since 33 × 15 = 495 < 500.
                    if (isWay) {
                        this.setRotation(this.getRotation() - 12);
                        rotationSub -= 15;
                        this.setX(this.getX() + 15);
                    } else {
                        this.setRotation(this.getRotation() + 12);
                        rotationSub += 15;
                        this.setX(this.getX() - 15);
                    }
                }
            }

            // Once endX is passed, isAttack latches true and the glide stops for good.
            if (isWay) {
                if (getX() >= endX)
                    isAttack = true;

            } else if (getX() <= endX)
                isAttack = true;

            if(isAttack) {
                // Plays out the animation at the final spot, then extinguishes.
                if(!effect.isAnimationFinished(effectTime1)){
                    if(!GameUtils.isIdle)
                        batch.draw(effect.getKeyFrame(effectTime1), getX(), getY(), getWidth(), getHeight());
                }else
                    extinct();

            }else{
                // The hit box follows the blade only during the glide.
                rectEffect.setPosition(getX()+25, getY()+25);

                if(!GameUtils.isIdle)
                    batch.draw(effect2Texture, getX(), getY(), this.getOriginX(),
                            getOriginY(), getWidth(), getHeight(),
                            getScaleX(), getScaleY(), this.getRotation());

                if(!GameUtils.isIdle)
                    batch.draw(effect2Texture, getX(), getY(), this.getOriginX(),
                            getOriginY(), getWidth(), getHeight(),
                            getScaleX(), getScaleY(), rotationSub);

                // Each attackable overlapping monster is hit once per glide; the identity check
                // against monsters blocks repeats on later frames.
                for (int m = 0; m < monsterArray.size; m++) {
                    MonsterActor monster = monsterArray.get(m);
                    if (!GameUtils.isAttack(monster))
                        continue;

                    if (rectEffect.overlaps(monster.getMonsterRect())
                            && !monsters.contains(monster, true)) {
                        monsters.add(monster);
                        monsterHit(monster);
                    }
                }
            }

            // Runs every frame after the wind-up with the hit box position, which stays at the
            // last glide spot once isAttack is set.
            checkExtinct(rectEffect.x,rectEffect.y);
        }
    }
}
