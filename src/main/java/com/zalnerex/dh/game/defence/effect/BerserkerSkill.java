/*
 * Plays a berserker hero's melee skill as an effect actor, in one of two modes chosen at init. The
 * normal mode runs a nine-frame blood animation that strikes twice through a small box in front of
 * the hero, and draws a trailing slash that runs on its own clock. The master mode runs a longer
 * 21-frame animation that strikes once through a larger box and shakes the screen, then spawns a
 * pooled HeroRootSkill carrying part of the damage. init must run before the actor is drawn, since
 * it scales power, fills the working monster list and places the hit boxes; all hits and the
 * cleanup happen inside draw.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.other.HeroRootSkill;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BerserkerSkill extends EffectActor {

    private boolean isMasterSkill = false;
    /**
     * Working copy of the monsters still open to the current strike; each monster is removed once
     * it has been checked, so a strike hits it at most once.
     */
    Array monsters = new Array();
    float masterWidth = 0, masterHeight = 0;
    public Animation<TextureRegion> masterEffect;
    /**
     * Damage for the follow-up HeroRootSkill in master mode, taken as a percentage of the already
     * scaled power.
     */
    long bloodPower = 0;
    Group rootGroup;
    float skill3Data2 = 4f;
    /**
     * Separate clock for the trailing slash in normal mode; its end, not the main animation's,
     * finishes the skill.
     */
    float effectTimeSub = 0;
    boolean isWakeSkill = false;
    /**
     * Set once master mode has spawned its HeroRootSkill, so only one is spawned per init.
     */
    boolean isBlood = false;
    /**
     * Normal-mode hit box, 120 by 120, which jumps forward between the first and second strike.
     */
    public Rectangle subRectEffect = new Rectangle();

    public BerserkerSkill() {
        TextureRegion[] textureRegions = new TextureRegion[9];
        TextureAtlas textureAtlas = Assets.manager.get("image/effect/berserkerSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < textureRegions.length; i++) {
            textureRegions[i] = textureAtlas.findRegion("blood", i + 1);
            if (i == 0) {
                setBounds(0, 0, textureRegions[i].getRegionWidth(), textureRegions[i].getRegionHeight());
            }
        }
        // Both animations play once: 9 frames at 0.05s last 0.45s, and 21 frames at 0.09s last
        // 1.89s.
        duration = 0.05f;
        effect = new Animation<TextureRegion>(duration, textureRegions);
        setOrigin(Align.center);

        TextureRegion[] textureRegions2 = new TextureRegion[21];
        for (int i = 0; i < textureRegions2.length; i++) {
            textureRegions2[i] = textureAtlas.findRegion("blood_02", i + 1);
            if (i == 0) {
                masterWidth = textureRegions2[i].getRegionWidth();
                masterHeight = textureRegions2[i].getRegionHeight();
            }
        }
        duration = 0.09f;
        masterEffect = new Animation<TextureRegion>(duration, textureRegions2);

        // Master-mode hit box; init sets this size again because the spawn step cuts its height to
        // 90.
        rectEffect.setSize(200, 180);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, boolean isMasterSkill, int skill3Data1, float skill3Data2, Group rootGroup, boolean isWakeSkill) {
        super.init(heroActor, monsterArray, null);
        this.isMasterSkill = isMasterSkill;
        this.isWakeSkill = isWakeSkill;
        this.isBlood = false;
        this.rootGroup = rootGroup;
        this.skill3Data2 = skill3Data2;
        effectTimeSub = 0;
        isWay = heroActor.isWay;

        // Example: power 1000 with skill2Data 150 gives 1500, then skill3Data1 20 gives bloodPower
        // 300.
        if (isMasterSkill) {
            power = (power * heroActor.skill2Data) / 100;
            bloodPower = (power * skill3Data1) / 100;
        } else power = (power * heroActor.skill1Data) / 100;

        // Refilled on every init because the strikes empty this list.
        monsters.clear();
        for (int i = 0; i < monsterArray.size; i++) monsters.add(monsterArray.get(i));
        // Example facing right, with the hero at x 100 and width 80: the box starts at x 150, 10
        // below the hero, and the actor is placed 10 left of it and 15 below it.
        if (!isMasterSkill) {
            if (heroActor.isWay) {
                subRectEffect.set(heroActor.getX() + heroActor.getWidth() / 2 + 10, heroActor.getY() - 10, 120, 120);
                setPosition(subRectEffect.x - 10, subRectEffect.y - 15);
            } else {
                subRectEffect.set(heroActor.getX() + (heroActor.getWidth() / 2) - 120, heroActor.getY() - 10, 120, 120);
                setPosition(subRectEffect.x - 30, subRectEffect.y - 15);
            }
        } else {
            // Restores the height that an earlier spawn step may have cut to 90; the wake variant
            // places the box 200 further out on the facing side.
            rectEffect.setSize(200, 180);
            if (heroActor.isWay) {
                if (isWakeSkill) {
                    rectEffect.setPosition(heroActor.getX() + (heroActor.getWidth() / 2) + 220, heroActor.getY() - 15);
                    setPosition(rectEffect.x - 50, rectEffect.y - 15);
                } else {
                    rectEffect.setPosition(heroActor.getX() + (heroActor.getWidth() / 2) + 20, heroActor.getY() - 15);
                    setPosition(rectEffect.x - 50, rectEffect.y - 15);
                }
            } else {
                if (isWakeSkill) {
                    rectEffect.setPosition(heroActor.getX() + (heroActor.getWidth() / 2) - 420, heroActor.getY() - 15);
                    setPosition(rectEffect.x - 50, rectEffect.y - 15);
                } else {
                    rectEffect.setPosition(heroActor.getX() + (heroActor.getWidth() / 2) - 220, heroActor.getY() - 15);
                    setPosition(rectEffect.x - 50, rectEffect.y - 15);
                }
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);
        if (complete) return;

        if (isMasterSkill) {
            if (!masterEffect.isAnimationFinished(effectTime)) {
                if (!GameUtils.isIdle) batch.draw(masterEffect.getKeyFrame(effectTime), getX(), getY(), masterWidth, masterHeight);
                // Runs only on the first drawn frame, since isAttack stays true for the rest of
                // master mode, so the shake and the strike happen once.
                if (!isAttack) {
                    ShakeScreen.getInstance().init(9, 300, false);
                    isAttack = true;
                    int i = monsters.size;
                    MonsterActor monsterActor;
                    while (--i >= 0) {
                        monsterActor = (MonsterActor) monsters.get(i);
                        if (GameUtils.isAttack(monsterActor) && rectEffect.overlaps(monsterActor.getMonsterRect())) {
                            monsterHit(monsterActor);
                        }
                        monsters.removeIndex(i);
                    }
                }

                // Frame index 10 is reached about 0.9s in. The box is cut to 90 high before it is
                // handed to the HeroRootSkill, which is added to rootGroup and tracked in
                // GameUtils.poolArray.
                if (masterEffect.getKeyFrameIndex(effectTime) >= 10 && !isBlood) {
                    rectEffect.set(rectEffect.x, rectEffect.y, 200, 90);
                    isBlood = true;
                    HeroRootSkill bloodSkill3 = Pools.obtain(HeroRootSkill.class);
                    bloodSkill3.init(heroActor, monsterArray, 'B', rectEffect, bloodPower, 0.5f, skill3Data2);
                    rootGroup.addActor(bloodSkill3);
                    GameUtils.poolArray.add(bloodSkill3);
                }

            } else {
                complete = true;
                remove();
            }
        } else {
            // The strike frames are picked from the main clock effectTime, while the slash drawing
            // and the end test use effectTimeSub.
            int index = effect.getKeyFrameIndex(effectTime);
            // the trailing slash animation only starts running from the third frame on
            if (!GameUtils.isPause && index >= 2) {
                effectTimeSub += Gdx.graphics.getDeltaTime();
            }
            // effectTimeSub starts about 0.1s late, so the skill ends roughly 0.55s in, after the
            // main animation has already stopped drawing.
            if (!effect.isAnimationFinished(effectTimeSub)) {
                if(index <= 4) {
                    // First strike at frame index 1. Afterwards the list is refilled from
                    // monsterArray so the second strike can hit the same monsters again.
                    if(index == 1 && !isAttack) {
                        isAttack = true;

                        int i = monsters.size;
                        MonsterActor monsterActor;
                        while (--i >= 0) {
                            monsterActor = (MonsterActor) monsters.get(i);
                            if (GameUtils.isAttack(monsterActor) && subRectEffect.overlaps(monsterActor.getMonsterRect())) monsterHit(monsterActor);
                            monsters.removeIndex(i);
                        }
                        for (int j = 0; j < monsterArray.size; j++) monsters.add(monsterArray.get(j));
                    }
                    // During frames 3 and 4, isAttack is cleared to arm the second strike and the
                    // box jumps forward. With the hero at x 100 and width 80 it moves to x 280
                    // when facing right, or to x -110 when facing left.
                    if (index >= 3) {
                        isAttack = false;
                        if (isWay) subRectEffect.setX(heroActor.getX() + heroActor.getWidth() / 2 + 20 + 120);
                        else subRectEffect.setX(heroActor.getX() + heroActor.getWidth() / 2 - 220 - 30);
                    }
                } else {
                    // Second strike, once, at frame index 5 using the moved box; the list is not
                    // refilled after it.
                    if(index == 5 && !isAttack) {
                        isAttack = true;
                        int i = monsters.size;
                        MonsterActor monsterActor;
                        while (--i >= 0) {
                            monsterActor = (MonsterActor) monsters.get(i);
                            if (GameUtils.isAttack(monsterActor) && subRectEffect.overlaps(monsterActor.getMonsterRect())) monsterHit(monsterActor);
                            monsters.removeIndex(i);
                        }
                    }
                }
                // The slash is drawn 120 ahead of the actor. Facing left, it starts from the right
                // edge with a negative width, which mirrors the frame.
                if (index >= 3) batch.draw(effect.getKeyFrame(effectTimeSub), isWay ? getX() + 120 : getX() + getWidth() - 120, getY(), isWay ? getWidth() : -getWidth(), getHeight());
                // The main frame stops drawing once effectTime passes 0.45s, while the slash keeps
                // running.
                if (!effect.isAnimationFinished(effectTime) && !GameUtils.isIdle) batch.draw(effect.getKeyFrame(effectTime), getX(), getY(), getWidth(), getHeight());
            } else {
                complete = true;
                remove();
            }
        }
    }
}
