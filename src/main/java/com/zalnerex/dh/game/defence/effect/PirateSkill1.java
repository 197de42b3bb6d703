/*
 * Swings a blade hanging from a fixed arm above the hero, once each way, hitting monsters its
 * rotated polygon touches. init scales power by the skill2Data percent, adds bossAdd to
 * bossPowerPer, places the arm and rope, and picks the first swing from isUp. draw eases the angle
 * between 310 and 410 degrees and keeps the rope, actor and polygon at one rotation. isFirstWay
 * fixes the order for the cast while isWay tracks the current swing, and the monsters list is
 * cleared between swings, so a monster is hit at most once per swing and twice per cast.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class PirateSkill1 extends EffectActor {
    Array<MonsterActor> monsters = new Array<>();
    Image arm = null; // 줄 고정하는 부분
    Image rope = null; // 감기는 줄 몸통

    float lastX = 0;
    float firstX = 0;
    boolean isFirstWay = true; // 처음에 원래 가는 way

    public PirateSkill1() {
        arm = new Image(GameUtils.getAtlas("weapon").findRegion("nut_over_top_over_wood"));
        rope = new Image(GameUtils.getAtlas("weapon").findRegion("pirateBlade"));

        rope.setOrigin(Align.top);
        setOrigin(Align.top);

        rectEffect.setSize(80, 130);
        // A 140 x 80 hit area laid over the rope image; it copies the rope's position, origin and
        // rotation so collision follows the swing.
        polygon = new Polygon(new float[]{0, 0, 140, 0, 140, 80, 0, 80});
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, int bossAdd, boolean isUp) {
        super.init(heroActor, monsterArray, null);

        power = power * heroActor.skill2Data / 100;
        bossPowerPer = bossPowerPer + bossAdd;

        isAttack = false;

        Rectangle rect = heroActor.rectActor;

        float x = rect.getX() + rect.getWidth() / 2 - 10;
        float y = rect.getY() + 160;

        arm.setPosition(x, y);
        // The rope hangs 175 px below and 60 px left of the arm and pivots at its top.
        rope.setPosition(x - 60, y - 175);

        this.isFirstWay = isUp;
        this.isWay = isUp;

        // 310 degrees is the start of the up-first swing; the other order jumps to 410 on its
        // first frame because its ease starts there.
        rope.setRotation(310);
        polygon.setPosition(rope.getX(), rope.getY());
        polygon.setOrigin(rope.getOriginX(), rope.getOriginY());
        polygon.setRotation(310);

        monsters.clear();

        SoundManager.getInstance().playSoundPoolPass("launch2"); // 밧줄 사운드

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Up-first order is a 0.6 s pow2Out swing from 310 to 410, then a 0.8 s pow2In swing back,
        // then extinct.
        if (isFirstWay) { // 대검 치는 방향 먼저
            if (isWay) { // 대검이왼쪽으로펴졌을떄
                // Hits are tested before the angle update, so each frame checks the polygon where
                // the previous frame left it.
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monsterActor = monsterArray.get(i);
                    if (GameUtils.isAttack(monsterActor)) {
                        if (monsterActor.isPolygonMonster(polygon) && !monsters.contains(monsterActor, true)) {
                            monsters.add(monsterActor);
                            monsterHit(monsterActor, 'B');
                        }
                    }
                }

                // With effectTime 0.3, p is 0.5; pow2Out maps that to 0.75, so the angle is 385.
                // Math.min clamps p to exactly 1, which the p == 1 check needs.
                float p = Math.min(1, effectTime / 0.6f);

                float angle = Interpolation.pow2Out.apply(310, 410, p);
                rope.setRotation(angle);
                setRotation(angle);
                polygon.setRotation(angle);

                // At the end of the first swing, the hit list and effectTime reset so the return
                // swing counts from zero and can hit the same monsters again.
                if (p == 1) {
                    monsters.clear();
                    isWay = false;
                    effectTime = 0;

                    SoundManager.getInstance().playSoundPoolPass("launch2");
                }
            } else {
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monsterActor = monsterArray.get(i);
                    if (GameUtils.isAttack(monsterActor)) {
                        if (monsterActor.isPolygonMonster(polygon) && !monsters.contains(monsterActor, true)) {
                            monsters.add(monsterActor);
                            monsterHit(monsterActor, 'B');
                        }
                    }
                }

                float p = Math.min(1, effectTime / 0.8f);
                // pow2In starts slow: at p 0.5 (0.4 s) it has covered a quarter of the arc, going
                // from 410 to 385.
                float angle = Interpolation.pow2In.apply(410, 310, p);
                rope.setRotation(angle);
                setRotation(angle);
                polygon.setRotation(angle);

                if (p == 1) {
                    extinct();
                }
            }

        } else {
            // Down-first order mirrors the above: a 0.6 s pow2Out swing from 410 to 310, then a
            // 0.8 s pow2In swing up to 410, then extinct.
            if (isWay) {
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monsterActor = monsterArray.get(i);
                    if (GameUtils.isAttack(monsterActor)) {
                        if (monsterActor.isPolygonMonster(polygon) && !monsters.contains(monsterActor, true)) {
                            monsters.add(monsterActor);
                            monsterHit(monsterActor, 'B');
                        }
                    }
                }

                float p = Math.min(1, effectTime / 0.8f);

                float angle = Interpolation.pow2In.apply(310, 410, p);
                rope.setRotation(angle);
                setRotation(angle);
                polygon.setRotation(angle);

                if (p == 1) {
                    extinct();
                }
            } else {
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monsterActor = monsterArray.get(i);
                    if (GameUtils.isAttack(monsterActor)) {
                        if (monsterActor.isPolygonMonster(polygon) && !monsters.contains(monsterActor, true)) {
                            monsters.add(monsterActor);
                            monsterHit(monsterActor, 'B');
                        }
                    }
                }

                float p = Math.min(1, effectTime / 0.6f);
                float angle = Interpolation.pow2Out.apply(410, 310, p);
                rope.setRotation(angle);
                setRotation(angle);
                polygon.setRotation(angle);

                if (p == 1) {
                    monsters.clear();
                    isWay = true;
                    effectTime = 0;

                    SoundManager.getInstance().playSoundPoolPass("launch2"); // 밧줄 사운드
                }
            }
        }

        // The arm is drawn after the rope so it covers the pivot.
        if (!GameUtils.isIdle)
            rope.draw(batch, parentAlpha);

        if (!GameUtils.isIdle)
            arm.draw(batch, parentAlpha);
    }
}
