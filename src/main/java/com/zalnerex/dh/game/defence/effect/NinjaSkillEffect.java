/*
 * Fires a ninja dagger from the hero toward a target point and, in its master form, turns the
 * first monster it strikes into a poison burst. init places the actor beside the hero, aims the
 * sprite and hit polygon, and scales power and poison damage from the skill values. draw runs each
 * frame: it first holds back by cnt steps, then moves the dagger and tests the polygon against
 * monsters, and once poison is set it splashes the area once and plays the poison animation.
 * setPoisionHit computes direct and poison damage for each poison hit, and the monsters array
 * keeps the first victim out of the splash.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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

public class NinjaSkillEffect extends EffectActor {
    private float posionTime = 0; // 포이즌 (독) 실질적 시간
    private boolean isPosion = false;
    private boolean isposionAttack = false;

    private boolean isMasterSkill = false;

    private int cnt = 0;
    private int skill2Data2 = 50;
    private int skill3Data = 50;
    private float skill3Data2 = 3f;
    private long posionPower = 0;

    /**
     * Monsters already struck by the master form; the splash skips them so the first victim is not
     * poisoned twice.
     */
    Array<MonsterActor> monsters = new Array<>();
    private Sprite dagger;
    public Animation<TextureRegion> effect0; // 나이프 후광 모션
    public Animation<TextureRegion> effect1; // 무기 발사 후 연기 이펙트

    public NinjaSkillEffect() {
        dagger = new Sprite(GameUtils.getAtlas("weapon").findRegion("ninjaWeapon"));

        // 닌자 무기 이펙트
        TextureRegion[] frames = new TextureRegion[3];
        TextureAtlas atlas = Assets.manager.get("image/weapon/weapon.atlas", TextureAtlas.class);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = atlas.findRegion("ninja" + i);
        }
        effect0 = new Animation<>(0.08f, frames);

        duration = 0.3f; // 무기날라가는시간
        moveDuration = duration + 0.2f; // 무기 시전시간

        // Bounds come from the dagger region, and the left-middle origin makes the sprite pivot
        // around its left edge when rotated.
        setBounds(0, 0, dagger.getRegionWidth(), dagger.getRegionHeight());
        setOrigin(Align.left);
        // The hit polygon is the sprite's rectangle cut 40 px short on the right. It shares the
        // actor's origin so its rotation matches the sprite.
        polygon = new Polygon(new float[]{0, 0, getWidth() - 40, 0, getWidth() - 40, getHeight(), 0, getHeight()});
        polygon.setOrigin(getOriginX(), getOriginY());
        // 90 x 90 is the poison splash area, used once the master form hits.
        rectEffect.setSize(90, 90);

        TextureRegion[] result = new TextureRegion[16];
        int index = 0;
        Texture poision = Assets.manager.get("image/effect/poision.png", Texture.class);
        // Splits the poison sheet into a 4 x 4 grid and flattens it row by row into 16 frames,
        // which last 0.64 s at 0.04 s each.
        TextureRegion[][] textureRegions = TextureRegion.split(poision, poision.getWidth() / 4, poision.getHeight() / 4);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                result[index++] = textureRegions[x][y];
            }
        }

        effect = new Animation<>(0.04f, result);

        result = new TextureRegion[15];
        atlas = Assets.manager.get("image/effect/ninjaSkill1.atlas", TextureAtlas.class);
        for (int i = 0; i < result.length; i++) {
            result[i] = atlas.findRegion("smoke_3", i);
        }
        // 15 smoke frames at 0.1 s give a 1.5 s trail, drawn without looping behind the master
        // dagger.
        effect1 = new Animation<>(0.1f, result);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> monsterArray, Vector2 result, int cnt, boolean isMasterSkill, boolean isSkillPowerPercentage, int skill2Data2, int skill3Data, float skill3Data2) {
        super.init(heroActor, monsterArray, result);

        this.cnt = cnt;

        this.skill2Data2 = skill2Data2;
        this.skill3Data = skill3Data;
        this.skill3Data2 = skill3Data2; // 지속시간

        // Percentage mode scales power by skill1Data for the normal throw or by skill2Data for the
        // master throw; power 1000 with 150 gives 1500.
        if (isSkillPowerPercentage) {
            if (!isMasterSkill)
                power = power * heroActor.skill1Data / 100;
            else {
                power = power * heroActor.skill2Data / 100;
                monsters.clear();
            }
        }
        // Poison damage is a skill3Data percent of orgPower, not of the scaled power; orgPower 800
        // with 50 gives 400.
        posionPower = orgPower * this.skill3Data / 100; // 독 데미지
        this.isMasterSkill = isMasterSkill;
        // Clears the poison state so a reused actor starts again as a flying dagger.
        isPosion = false;
        isposionAttack = false;
        posionTime = 0;

        setPosition(heroActor.getX() + heroActor.getWidth() / 2 + 10, heroActor.getY() + heroActor.getHeight() / 2 - 20);
        float rectX = getX() + getOriginX();
        float rectY = getY() + getOriginY();
        // pos is the vector from the pivot point to the target. Vector2.angle() gives 0 to 360
        // degrees, so subtracting 360 gives the same heading as a negative rotation.
        pos.set(result.x - rectX, result.y - rectY);
        float resultRot = pos.angle() - 360;

        setRotation(resultRot);
        polygon.setRotation(resultRot);
        // Movement uses this radian angle, measured from the actor's corner rather than the pivot,
        // while the rotation above uses degrees.
        angle = MathUtils.atan2(result.y - getY(), result.x - getX()); // 몬스터 타겟팅 각도

        // Speed is copied from the hero, and the polygon and splash rectangle are synced to the
        // start position before the first draw.
        speed = heroActor.speed;
        setPosition(getX(), getY());
        polygon.setPosition(getX(), getY());
        rectEffect.setPosition(getX(), getY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The poison state follows the flight; once it is set, the dagger is no longer drawn or
        // moved.
        if (!complete) {
            if (isPosion) { // 폴리곤과 몬스터 원과 충돌
                // The splash runs on the first frame after the hit. The 90 x 90 area moves 30 px
                // right and 40 px down from the dagger, and each attackable overlapping monster
                // not already struck takes poison with no direct damage.
                if (!isposionAttack) {
                    isposionAttack = true;
                    rectEffect.setPosition(getX() + 30, getY() - 40);
                    if (monsterArray != null) {
                        MonsterActor monsterActor;
                        for (int i = 0; i < monsterArray.size; i++) {
                            monsterActor = monsterArray.get(i);
                            if (GameUtils.isAttack(monsterActor)) {
                                if (monsterActor.getMonsterRect().overlaps(rectEffect)) {
                                    if (!monsters.contains(monsterActor, true)) {
                                        setPoisionHit(monsterActor, false);
                                    }
                                }
                            }
                        }
                    }
                }
                // posionTime advances by the frame delta, and the poison animation stops drawing
                // after 0.64 s.
                if (isposionAttack) { // 터짐
                    posionTime += Gdx.graphics.getDeltaTime();
                    if (!effect.isAnimationFinished(posionTime)) {
                        if (!GameUtils.isIdle)
                            batch.draw(effect.getKeyFrame(posionTime), rectEffect.x - 45, rectEffect.y - 50);
                    }
                }
            } else { // 아직 폭발전
                // cnt staggers multiple daggers by 0.2 s each; cnt 3 keeps this one hidden and
                // still until effectTime passes 0.6 s.
                if (cnt == 1 && effectTime <= 0.2) { // 2 폭 0.2초전 폭발 이펙트
                    return;
                } else if (cnt == 2 && effectTime <= 0.4) { // 3
                    return;
                } else if (cnt == 3 && effectTime <= 0.6) { // 4
                    return;
                } else if (cnt == 4 && effectTime <= 0.8) { // 5
                    return;
                }

                // The master form draws smoke and a looping glow under the dagger, each offset
                // from its origin and sharing its rotation.
                if (isMasterSkill) {
                    if (!GameUtils.isIdle)
                        batch.draw(effect1.getKeyFrame(effectTime), getX() - 65, getY() - 3, getOriginX() + 65, getOriginY() + 3, 100, 30, getScaleX(), getScaleY(), getRotation());
                    if (!GameUtils.isIdle)
                        batch.draw(effect0.getKeyFrame(effectTime, true), getX() - 40, getY() - 5, getOriginX() + 35, getOriginY() + 5, 110, 38, getScaleX(), getScaleY(), getRotation());
                }

                if (!GameUtils.isIdle)
                    batch.draw(dagger, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

                // While paused, the dagger is still drawn but neither moves nor hits.
                if (GameUtils.isPause)
                    return;

                float postX = getX();
                float postY = getY();
                // Steps along the fixed heading by GameUtils.getSkillMove(speed), syncs the
                // polygon and passes the new position to checkExtinct.
                postX = postX + MathUtils.cos(angle) * GameUtils.getSkillMove(speed); // 공격 엑션이동
                postY = postY + MathUtils.sin(angle) * GameUtils.getSkillMove(speed);

                setPosition(postX, postY);
                polygon.setPosition(postX, postY);
                checkExtinct(postX, postY);

                if (monsterArray != null) {
                    MonsterActor monster;
                    for (int i = 0; i < monsterArray.size; i++) {
                        monster = monsterArray.get(i);
                        if (GameUtils.isAttack(monster)) {
                            // The break means only the first colliding monster in the array is
                            // handled per frame. A master hit starts the poison with a
                            // direct-damage roll, and a normal hit calls monsterHit and ends the
                            // dagger.
                            if (monster.isPolygonMonster(polygon)) { // 몬스터 원과 폴리곤과 충돌했을때
                                if (isMasterSkill) {
                                    isPosion = true;
                                    monsters.add(monster);
                                    setPoisionHit(monster, true);
                                } else {
                                    monsterHit(monster);
                                    extinct();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the direct and poison damage passed to poisonHit. isCritical marks the directly
     * struck monster, which alone deals direct damage and rolls GameUtils.getPercentageFloat with
     * critical / 10. For bosses, both parts gain skill2Data2 plus any positive bossPowerPer
     * percent: power 1000, poison 400 and 50 + 20 give 1700 and 680, and a critical with
     * criticalPower 100 doubles 1700 to 3400. Other monsters take power and posionPower with no
     * bonus.
     */
    public void setPoisionHit(MonsterActor monsterActor, boolean isCritical) { // 데미지 폭 적용해야함
        boolean isDelivery = false;
        if (monsterActor.monsterType == 'B') {
            long monsterHitPower, monsterPosionHitPower; // 최종 보스 데미지
            int boss = skill2Data2;
            if (bossPowerPer > 0) {
                boss += bossPowerPer;
            }
            monsterHitPower = this.power + (this.power * boss / 100);
            monsterPosionHitPower = this.posionPower + (this.posionPower * (long) boss / 100);
            if (isCritical) {
                boolean isBossCritical = GameUtils.getPercentageFloat(critical / 10.0f);
                if (isBossCritical) {
                    isDelivery = true;
                    monsterHitPower = monsterHitPower + (criticalPower * monsterHitPower / 100);
                }
            } else {
                // A splash hit carries no direct damage, only the poison.
                monsterHitPower = 0;
            }
            monsterActor.poisonHit(heroActor.getName(), monsterHitPower, monsterPosionHitPower, isDelivery, skill3Data2);
        } else {
            long damage = power;
            if (isCritical) {
                isDelivery = GameUtils.getPercentageFloat(critical / 10.0f);
                if (isDelivery) {
                    damage = damage + (criticalPower * damage / 100);
                }
            } else {
                damage = 0;
            }
            monsterActor.poisonHit(heroActor.getName(), damage, posionPower, isDelivery, skill3Data2);
        }
    }

    /**
     * Only complete is cleared here; the poison flags and the position are reset in init.
     */
    @Override
    public void reset() {
        complete = false;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
