/*
 * Runs a two-stage beam attack for a tower entirely from draw. Once a targetable monster is found,
 * a charge effect plays at the tower. After the charge's eighth frame, a beam effect plays over a
 * 150-by-150 box centred on the target and deals damage once partway through. The flags
 * isHeroAttack, isAttack and isAttack2 and the timers effectTime and attackTime carry the sequence
 * across frames until attackFinish ends it. initHeroSkillPool must run before draw, since it
 * builds both animations and sizes rectAi.
 */
package com.zalnerex.dh.game.defence.bean.tower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Magic2Tower extends HeroActor {

    /**
     * Beam animation of 22 frames at 0.04 s each, so it lasts 0.88 s; it is drawn at the target
     * box, not at the tower.
     */
    private Animation<TextureRegion> effect;
    /**
     * Charge animation drawn beside the tower; its frame index decides when the beam starts.
     */
    private Animation<TextureRegion> effect2;
    private float attackTime = 0f;
    float effectTime = 0f;
    /**
     * Set once damage has been dealt in the current beam, so damage is applied only one time per
     * attack.
     */
    boolean isAttack2 = false;

    public Magic2Tower() {
        heroType = 'T';
        isTower = true;
    }

    @Override
    public void initHeroInfo(String heroNames, DatabaseCursor cursor) {
        super.initHeroInfo(heroNames, cursor);
    }

    @Override
    public void initHeroSkillPool() {
        super.initHeroSkillPool();
        TextureRegion[] attackRegion = new TextureRegion[22];
        TextureAtlas manTex = Assets.manager.get("image/effect/tower/magic2Skill.atlas", TextureAtlas.class);
        for (int i = 0; i < attackRegion.length; i++) {
            attackRegion[i] = manTex.findRegion("energy" + i);
        }
        effect = new Animation<>(0.04f, attackRegion);
        // The 0.035 s value also becomes the frame time of the charge animation built below,
        // giving 22 × 0.035 = 0.77 s.
        duration = 0.035f;

        TextureRegion[] skillRegion = new TextureRegion[22];
        manTex = Assets.manager.get("image/effect/other/touchSkill.atlas", TextureAtlas.class);
        for (int i = 0; i < skillRegion.length; i++) {
            skillRegion[i] = manTex.findRegion("energy" + i);
        }
        effect2 = new Animation<>(duration, skillRegion);
        // Hit box; callers of targetRotation pass the target centre minus 75, so this box ends up
        // centred on the monster.
        rectAi.setSize(150, 150);
    }

    public void init(float x, float y, String name, Array<MonsterActor> monsters) {
        this.monsterArray = monsters;
        isTower = true;
        isAttack2 = false;
        isHeroAttack = false;
        mainInit(x, y, name);
        setOrigin(1);
        stateActor = 'I';
        attackRange = 1400;
    }

    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Target pick runs only when the tower is ready and no attack is running. The first
        // monster after monsterShuffle that GameUtils.isAttack accepts wins, and all timers
        // restart so the sequence begins at frame 0.
        if (isReadyAttack && !isHeroAttack && !isAttack && monsterArray != null && monsterArray.size > 0 && !GameUtils.isPause) {
            monsterShuffle();
            for (int i = 0; i < monsterArray.size; i++) {
                MonsterActor monster = monsterArray.get(i);
                if (GameUtils.isAttack(monster)) {
                    isReadyAttack = false;
                    isHeroAttack = true;
                    isAttack2 = false;
                    isAttack = true;
                    effectTime = 0;
                    attackTime = 0;
                    idleTime = 0;
                    animationTime = 0;
                    Rectangle rect = monster.getMonsterRect();
                    // Example: a monster rect at x 400 with width 60 has centre 430, so rectAi
                    // starts at 355 and spans 355 to 505.
                    targetRotation(rect.x + rect.width / 2 - 75, rect.y + rect.height / 2 - 75);
                    break;
                }
            }
        }

        if (isHeroAttack && isAttack) {
            idleTime = 0;
            if (!GameUtils.isPause) {
                // Timers advance only while not paused, so the whole sequence freezes in place
                // during a pause.
                effectTime += Gdx.graphics.getDeltaTime();
            }
            if (!effect2.isAnimationFinished(effectTime) && !GameUtils.isIdle) {
                batch.draw(effect2.getKeyFrame(effectTime), getX() - 39, getY() - 35);
            }

            // 攻击播放光炮特效
            if (effect2.getKeyFrameIndex(effectTime) >= 8) {
                if (!GameUtils.isPause) {
                    attackTime += Gdx.graphics.getDeltaTime();
                }
                if (!effect.isAnimationFinished(attackTime)) {
                    if (!GameUtils.isIdle) {
                        batch.draw(effect.getKeyFrame(attackTime), rectAi.x - 150, rectAi.y);
                    }
                    int index = effect.getKeyFrameIndex(attackTime);
                    // Damage fires once, at beam frame 5 (0.2 s into attackTime). It hits every
                    // accepted monster whose rect overlaps rectAi.
                    if (!isAttack2 && index >= 5) {
                        isAttack2 = true;
                        for (int i = 0; i < monsterArray.size; i++) {
                            MonsterActor monster = monsterArray.get(i);
                            if (GameUtils.isAttack(monster) && rectAi.overlaps(monster.getMonsterRect())) {
                                monster.hit(this, monster.monsterType);
                            }
                        }
                    }
                } else {
                    // Beam finished: control passes to attackFinish. A new pick needs
                    // isReadyAttack set and both isHeroAttack and isAttack cleared.
                    attackFinish();
                }
            }
        }
    }

    @Override
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);
        // Besides the base rotation, this places the hit box at the given corner and plays the
        // launch sound, so each target pick is heard once.
        rectAi.setPosition(x, y);
        SoundManager.getInstance().playSoundPoolPass("magic2");
    }

    /**
     * Left empty because the whole attack is driven from draw.
     */
    @Override
    public void heroAttack(Batch batch, float parentAlpha) {
    }
}
