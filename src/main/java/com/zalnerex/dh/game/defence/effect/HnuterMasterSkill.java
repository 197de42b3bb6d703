/*
 * Arrow that falls straight down onto a chosen point. init places it above the top of the screen
 * at the given x. Once effectTime reaches stopTime, it drops to targetY over 0.35 seconds. On
 * landing it strikes at most one monster under a 40 by 40 box. Poisoned monsters take a combo hit
 * with skill2Data2, and others a plain hit. A seven-frame impact animation then plays before the
 * effect ends.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class HnuterMasterSkill extends EffectActor {

    /**
     * Landing height: the hit box ends here and the sprite 20 px below it.
     */
    private float targetY = 0;
    /**
     * Delay, compared with effectTime, before the drop starts; nothing is drawn until then.
     */
    private float stopTime = 0;
    private float skillTime = 0;
    /**
     * Impact clock; it stays 0 until landing, and that keeps the falling arrow sprite visible.
     */
    private float subTime = 0;

    private int skill2Data2 = 30;

    private Sprite arrow;

    public HnuterMasterSkill() {
        arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("hunterArrow1"));

        rectEffect.setSize(40,40);

        TextureRegion[] regions = new TextureRegion[7];
        TextureAtlas atlas = Assets.manager.get("image/effect/hunterSkillSub.atlas",TextureAtlas.class);
        for(int i = 0; i < regions.length; i++){
            regions[i] = atlas.findRegion("ef_18",i);
        }
        // Seven frames at 0.05 s, so the impact lasts 0.35 s after landing.
        effect = new Animation<TextureRegion>(0.05f, regions);
        speed = 11f;
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, float x, float y, int skill2Data2, float stopTime) {
        super.init(heroActor, monsterArray, null);
        // Power from super.init scaled by skill2Data as a percent.
        power = power * heroActor.skill2Data / 100;
        this.skill2Data2 = skill2Data2;
        // Starts above the screen top; the first drop frame sets y to Assets.HEIGHT + 10, the fall
        // start of HEIGHT + 30 minus 20.
        setPosition(x, Assets.HEIGHT+50);

        targetY = y;
        this.stopTime = stopTime;
        skillTime = 0;
        subTime = 0;
        rectEffect.setPosition(getX()-15,getY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if ( complete ) return;

        if ( effectTime >= stopTime) {
            if ( subTime <= 0 && !GameUtils.isIdle ) {
                batch.draw(arrow,
                        getX(), getY()
                );
            }

            if (!GameUtils.isPause) {
                skillTime += Gdx.graphics.getDeltaTime();
            }
            // Clamped so the fall takes 0.35 s of unpaused time; skillTime 0.175 gives progress
            // 0.5 and a cal halfway between HEIGHT + 30 and targetY.
            float progress = Math.min(1f, skillTime / 0.35f);

            // the arrow drops from above the screen down to targetY
            float cal = Interpolation.linear.apply(Assets.HEIGHT+30, targetY, progress);

            // The exact test works because Math.min returns the literal 1f once skillTime passes
            // 0.35.
            if (progress == 1) {
                setY(cal-20);
                rectEffect.setY(cal);
                // isAttack is set even when nothing overlaps, so the landing strikes at most once,
                // and the break stops at the first match.
                if (!isAttack) {
                    for (int i = 0; i < monsterArray.size; i++) {
                        MonsterActor monsterActor = monsterArray.get(i);
                        if (GameUtils.isAttack(monsterActor) && monsterActor.getMonsterRect().overlaps(rectEffect)) {
                            if ( monsterActor.poisonTime > 0 ) {
                                monsterComboHit(monsterActor, skill2Data2);
                            } else {
                                monsterHit(monsterActor);
                            }
                            break;
                        }
                    }
                    isAttack = true;
                }

                if (!GameUtils.isPause) {
                    subTime += Gdx.graphics.getDeltaTime();
                }

                // subTime freezes while paused, and the effect ends only after the impact
                // animation finishes.
                if (!effect.isAnimationFinished(subTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(effect.getKeyFrame(subTime),
                                getX() - 50, getY() + 10
                        );
                    }
                } else {
                    extinct();
                }


                return;
            } else {
                setY(cal-20);
                rectEffect.setY(cal);
            }
        }
    }

}
