/*
 * Shoots either a large skill orb or a chaining bolt from the hero towards pos. In skill mode the
 * orb flies straight, damaging each overlapped monster once until it leaves the screen. In normal
 * mode the bolt flies until its first hit and then snapshots the other monsters. It then
 * repeatedly picks one inside a search box around its current spot, draws a laser stretched to it,
 * and strikes it with a reduced chain power once the laser animation reaches frame index 4. cnt
 * counts the chain steps, and the effect ends when the step limit is reached, no target is found
 * or the projectile leaves the screen.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DarkMageSkill extends EffectActor {
    /**
     * Chooses between the orb path and the chaining path in draw.
     */
    boolean isSkill = false;
    /**
     * Damage of each chain jump, a percentage of hero power fixed in init.
     */
    private long powerSub = 0;
    /**
     * Zero while the normal bolt is still in flight; from 1 upwards it numbers the current chain
     * jump.
     */
    int cnt = 0;
    /**
     * Orb mode: monsters already hit. Chain mode: remaining candidates for jumps, excluding the
     * first monster struck.
     */
    Array monsters = new Array<>();
    private Animation<TextureRegion> effect2;
    /**
     * Chain limit: jumps stop once cnt reaches this value, so 2 gives two jumps after the first
     * hit.
     */
    int skill3Data2 = 2;
    /**
     * Length of the laser, recomputed each frame from the actor to the target's rectangle.
     */
    float distance = 0;

    public DarkMageSkill() {
        duration = 0.10f;

        TextureAtlas atlas;
        TextureRegion[] array;

        array = new TextureRegion[8];
        atlas = Assets.manager.get("image/effect/darkMageSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < array.length; i++) {
            array[i] = atlas.findRegion("ef_20", i);
            if (i == 0) {
                // Actor size comes from the first orb frame; orb mode draws it at double that
                // size.
                setBounds(0, 0, array[i].getRegionWidth(), array[i].getRegionHeight());
            }
        }
        effect = new Animation<TextureRegion>(duration, array);

        duration = 0.06f;

        array = new TextureRegion[7];
        atlas = Assets.manager.get("image/effect/darkMage2.atlas", TextureAtlas.class);
        for (int i = 0; i < array.length; i++) {
            // Laser frames are numbered from 1.
            array[i] = atlas.findRegion("lazer", i + 1);
        }
        effect2 = new Animation<TextureRegion>(duration, array);

        // Sizes the chain search box: 700 wide (500 + 200) by 500 high.
        attackRange = 500;

        // Origin on the left edge at mid-height, so the laser rotates about its start point.
        setOrigin(Align.left);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsters, Vector2 pos, boolean isSkill, int powerPercent, int skill3Data2) {
        super.init(heroActor, monsters, pos);

        this.skill3Data2 = skill3Data2;

        if (isSkill) {
            this.power = power * this.heroActor.skill1Data / 100;
            speed = 970f;
        } else {
            // Example: power 2000 with powerPercent 30 gives 600 per jump; power itself stays at
            // the hero's value for the first hit.
            powerSub = power * powerPercent / 100;
            speed = 1010f;

        }

        this.isSkill = isSkill;

        // These resets are needed because the actor is reused from a pool, and a previous cast may
        // have left a chain half done.
        cnt = 0;
        distance = 0;

        targetMonster = null;
        isAttack = false;
        this.monsters.clear();

        if (isSkill) {
            setPosition(heroActor.getX() + heroActor.getWidth() / 2 + 5, heroActor.getY() + heroActor.getHeight() / 2 - 60);
            // Orb hit box is the doubled drawing inset by 10 px on each side; draw offsets it by
            // +10 to match. Resizing here also undoes the enlarged search box left by a previous
            // chain cast.
            rectEffect.setSize(getWidth() * 2f - 20, getHeight() * 2f - 20);
        } else {
            setPosition(heroActor.getX() + heroActor.getWidth() / 2 + 5, heroActor.getY() + heroActor.getHeight() / 2 - 40);
            // Bolt hit box is the sprite inset by 7 px on each side, offset by +7 in draw.
            rectEffect.setSize(getWidth() - 14, getHeight() - 14);
        }
        setRotation(0);

        angle = MathUtils.atan2((pos.y - (getY() + getHeight() / 2)), pos.x - getX());

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!complete) {
            if (isSkill) {
                if (!GameUtils.isIdle)
                    batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY(), getWidth() * 2f, getHeight() * 2f);

                if (GameUtils.isPause) {
                    return;
                }

                float x = getX();
                float y = getY();
                // Speed is in pixels per second, scaled by the frame time stored in super.draw.
                x += MathUtils.cos(angle) * (speed * deltaTime);
                y += MathUtils.sin(angle) * (speed * deltaTime);

                setPosition(x, y);
                checkExtinct(x, y);

                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monsterActor = monsterArray.get(i);
                    if (GameUtils.isAttack(monsterActor)) {
                        rectEffect.setPosition(getX() + 10, getY() + 10);
                        if (rectEffect.overlaps(monsterActor.getMonsterRect())) {
                            if (!monsters.contains(monsterActor, true)) {
                                monsters.add(monsterActor);
                                monsterHit(monsterActor);
                            }
                        }
                    }
                }
            } else {
                if (cnt > 0) {
                    if (targetMonster != null) {
                        if (GameUtils.isPause) {
                            return;
                        }

                        // Laser phase: while the frame index is below 4 (under 0.24 s at 0.06 s
                        // per frame), the laser is re-aimed at the target's centre and stretched
                        // to it each frame.
                        if (effect2.getKeyFrameIndex(effectTime) < 4 || !isAttack) {
                            Rectangle rect = targetMonster.getMonsterRect();
                            distance = GameUtils.distance(this, rect);

                            float x = getX();
                            float y = getY();


                            pos.x = rect.getX() + rect.getWidth() / 2 - x;
                            pos.y = rect.getY() + rect.getHeight() / 2 - y;

                            float rotation = pos.angle();

                            setRotation(rotation - 360f);

                            if (!GameUtils.isIdle)
                                batch.draw(effect2.getKeyFrame(effectTime, true),
                                        getX(), getY(), getOriginX(), getOriginY(),
                                        distance, 65,
                                        getScaleX(), getScaleY(),
                                        getRotation());


                        } else {

                            // Strike phase: the bolt jumps to the target's centre, so the next
                            // search is centred there.
                            isAttack = false;

                            Rectangle rect = targetMonster.getMonsterRect();
                            setPosition(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2);
                            this.monsterHit(targetMonster, powerSub);
                            targetMonster = null;

                            // With skill3Data2 2: the jump at cnt 1 raises cnt to 2, and the jump
                            // at cnt 2 calls extinct.
                            if (cnt < skill3Data2) {
                                // Restarting effectTime restarts the laser animation;
                                // targetMonster is now null, so the next frame searches again.
                                effectTime = 0;
                                cnt++;
                            } else {
                                extinct();
                            }
                        }

                    } else if (cnt > 0 && !isSkill && targetMonster == null && cnt >= 1) {
                        // The search walks the candidates backwards so removeIndex is safe; the
                        // chosen monster is removed so it cannot be struck twice in one chain.
                        for (int i = monsters.size; --i >= 0; ) {
                            MonsterActor monsterActor = (MonsterActor) monsters.get(i);
                            if (GameUtils.isAttack(monsterActor)) {
                                // Positions the 700x500 box so its centre sits on the bolt: x
                                // minus 350, y minus 250.
                                rectEffect.setPosition(getX() - attackRange / 2 - 100, getY() - attackRange / 2);
                                if (rectEffect.overlaps(monsterActor.getMonsterRect())) {
                                    targetMonster = monsterActor;
                                    effectTime = 0;
                                    isAttack = true;
                                    monsters.removeIndex(i);
                                    // The launch sound plays for the first two jumps only.
                                    if (cnt <= 2) {
                                        SoundManager.getInstance().playSoundPoolPass("launch12");
                                    }
                                    return;
                                }
                            }
                        }
                        // No live candidate in range ends the chain.
                        extinct();
                    }

                } else {
                    // Normal flight: the bolt is drawn at its natural size.
                    if (!GameUtils.isIdle)
                        batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());

                    if (GameUtils.isPause) {
                        return;
                    }

                    float x = getX();
                    float y = getY();
                    x += MathUtils.cos(angle) * (speed * deltaTime);
                    y += MathUtils.sin(angle) * (speed * deltaTime);

                    setPosition(x, y);
                    checkExtinct(x, y);

                    if (monsterArray != null) {
                        for (int i = 0; i < monsterArray.size; i++) {
                            MonsterActor monsterActor = monsterArray.get(i);
                            if (GameUtils.isAttack(monsterActor)) {
                                rectEffect.setPosition(getX() + 7, getY() + 7);
                                if (rectEffect.overlaps(monsterActor.getMonsterRect())) {
                                    // The first hit uses full power; every other monster is then
                                    // queued as a chain candidate.
                                    monsterHit(monsterActor);

                                    for (int k = 0; k < monsterArray.size; k++) {
                                        MonsterActor m = monsterArray.get(k);
                                        if (monsterActor != m) {
                                            monsters.add(monsterArray.get(k));
                                        }
                                    }

                                    // Turns the hit box into the chain search box; init restores
                                    // its size on the next cast.
                                    rectEffect.setSize(attackRange + 200, attackRange);
                                    setPosition(monsterActor.getX() + monsterActor.getWidth() / 2, monsterActor.getY() + monsterActor.getHeight() / 2);

                                    // Returning here defers the first search to the next frame.
                                    cnt = 1;
                                    return;
                                }
                            }
                        }
                    }

                }
            }

        }

    }

}
