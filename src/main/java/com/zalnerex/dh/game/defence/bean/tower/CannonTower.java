/*
 * A tower that deals damage to monsters inside a circular range and shows a pooled CannonSkill
 * effect on them. initHeroSkillPool creates circleRange and adds skill4 data to attackRange. init
 * then centres the circle on the tower with that radius, so init needs the pool setup done first,
 * or circleRange is still null. On each draw while ready, it shuffles the monsters and targets the
 * first attackable one that overlaps the circle. skillLaunch places the effect at that monster and
 * calls its hit directly.
 */
package com.zalnerex.dh.game.defence.bean.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.tower.CannonSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class CannonTower extends HeroActor {
    public Circle circleRange;

    public CannonTower() {
        heroType = 'T';
        isTower = true;
    }


    @Override
    public void initHeroInfo(String heroName, DatabaseCursor c){
        super.initHeroInfo(heroName, c);



    }

    @Override
    public void initHeroSkillPool(){
        super.initHeroSkillPool();

        circleRange = new Circle();

        if (GameUtils.skillPoolInfo.get("CannonSkill") == null) {
            Pools.set(CannonSkill.class, new Pool<CannonSkill>(2, 10) {
                @Override
                protected CannonSkill newObject() {
                    GameUtils.Log("CannonSkill newObject");
                    return new CannonSkill();
                }
            });
            GameUtils.skillPoolInfo.put("CannonSkill", "CannonSkill");
        }

        if (!skill4.equals("0")) {
            JsonValue jvs4 = heroSkillJson.get("skill4").get("level").get(skill4);
            // Adds to the range, so the bonus stacks on whatever attackRange holds at this point.
            attackRange += jvs4.getInt("data");
        }
    }


    public void init(float px, float py, String heroName, Array<MonsterActor> monsters) {
        super.setName(heroName);
        this.monsterArray = monsters;
        isTower = true;
        mainInit(px, py, heroName);
        setOrigin(1);
        stateActor = 'I';
        // The circle is fixed at the tower's position and range when init runs. Later moves or
        // range changes do not update it.
        circleRange.set(getX() + getWidth() / 2, getY() + getHeight() / 2, attackRange);


    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (stateActor == 'I'){
            if (idleTime >= 1.5f){
                this.setRotation(0);
            }
        }

        if (!isReadyAttack || isAttack || monsterArray == null || monsterArray.size <= 0 || GameUtils.isPause) {
            return;
        }

        // The scan takes the first match in whatever order monsterShuffle leaves the array.
        monsterShuffle();
        Rectangle monsterRect = null;
        for (int i = 0; i < monsterArray.size; i++) {
            MonsterActor monster = monsterArray.get(i);
            if (GameUtils.isAttack(monster)) {
                // Any overlap counts, so a monster only partly inside the circle can be targeted.
                if (Intersector.overlaps(circleRange, monster.getMonsterRect())) {
                    targetMonster = monster;
                    isReadyAttack = false;
                    stateActor = 'A';
                    animationTime = 0;
                    monsterRect = monster.getMonsterRect();

                    targetRotation(monsterRect.x + monsterRect.width / 2, monsterRect.y + monsterRect.height / 2);
                    break;
                }
            }
        }

    }
    public void targetRotation(float monsterX, float monsterY) {
        super.targetRotation(monsterX,monsterY);

        // Unlike BallistaTower, the aim vector is measured from the actor's corner, getX() and
        // getY(), not from its origin.
        float cx = getX();
        float cy = getY();
        targetPos.set(touchPos.x - cx, touchPos.y - cy);
        setRotation(targetPos.angle() - 360);
    }

    @Override
    public void skillLaunch() {


        CannonSkill cs = Pools.obtain(CannonSkill.class);
        // The target is aimed at again at launch time, because the monster may have moved since it
        // was chosen in draw.
        if (targetMonster != null) {
            Rectangle monsterRect = targetMonster.getMonsterRect();
            targetRotation(monsterRect.x + monsterRect.width / 2, monsterRect.y + monsterRect.height / 2);
            cs.init(monsterRect.x + monsterRect.width / 2, monsterRect.y + monsterRect.height / 2, targetMonster);
            if (GameUtils.effectStage != null) { GameUtils.effectStage.addActor(cs); }
            if (GameUtils.poolArray != null) { GameUtils.poolArray.add(cs); }

            // 发射炮弹
            SoundManager.getInstance().playSoundPoolPass("launch1");
            // Damage is applied here at launch, separately from the visual effect. Clearing
            // targetMonster makes the next shot wait for a fresh pick in draw.
            targetMonster.hit(this, targetMonster.monsterType);
            targetMonster = null;
        }
    }
}
