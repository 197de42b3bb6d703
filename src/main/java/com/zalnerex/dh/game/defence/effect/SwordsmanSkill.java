/*
 * Thrown sword that flies in a straight line and damages monsters whose polygons it touches. init
 * scales power, aims the sprite and collision polygon at a target, and picks a plain or a skill
 * throw. A plain throw hits one monster and extinguishes. A skill throw keeps flying after its
 * first hit, retargets through targetRefresh after each hit, and deals damage through setHit until
 * its bounce count runs out. draw moves the sword and checks collisions on each unpaused frame.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class SwordsmanSkill extends EffectActor {
    /**
     * Whether this throw bounces between monsters.
     */
    private boolean isSkill = false;
    /**
     * Set on a skill throw's first contact; from then on each new contact counts as a bounce.
     */
    private boolean isControlBaade = false;
    private int controlBaadeCnt = 0;
    /**
     * Holds the most recently hit monster while bouncing; collisions and retargeting skip it, so
     * the sword never strikes the same monster twice in a row. init clears it only for skill
     * throws.
     */
    Array<MonsterActor> monsters = new Array<>();
    /**
     * init replaces these defaults: skill3Data is the percent of power a bounce deals, skill3Data2
     * the extra percent against bosses.
     */
    private int skill3Data = 60, skill3Data2 = 30;
    /**
     * Bounce limit: once controlBaadeCnt exceeds this, the next hit is followed by extinction.
     */
    private final int controlBaade = 2;
    /**
     * Power after init's skill scaling, the base for setHit.
     */
    long baadePower=0;
    private Sprite arrow;

    public SwordsmanSkill() {
        arrow = new Sprite(GameUtils.getAtlas("weapon").findRegion("swordsman"));

        // 8 is libGDX Align.left, so the origin sits on the left edge halfway up and rotation
        // pivots at the sword's left end.
        this.setOrigin(8);
        this.setBounds(0, 0, arrow.getRegionWidth(), arrow.getRegionHeight());
        // Collision polygon is the sprite rectangle trimmed 45 px on the right; it moves and
        // rotates with the actor.
        this.polygon = new Polygon(new float[]{0, 0, getWidth() - 45, 0, getWidth() - 45, getHeight(), 0, getHeight()});
        // Search window for targetRefresh: twice the screen width wide and one screen height tall.
        rectEffect.setSize(Assets.WIDTH*2, Assets.HEIGHT);

        TextureRegion[] effect1Textures = new TextureRegion[15];
        TextureAtlas atlas = Assets.manager.get("image/effect/swordsmanEffect.atlas", TextureAtlas.class);
        for (int i = 0; i < effect1Textures.length; i++)
            effect1Textures[i] = atlas.findRegion("smoke_3",i);
        effect = new Animation<>(0.09f, effect1Textures);
    }

    public void init(HeroActor heroActor, Array<MonsterActor> mons, Vector2 target, boolean isSkill1, boolean isSkill2, int skill3Data, int skill3Data2) {
        super.init(heroActor,mons,target);

        this.skill3Data = skill3Data;
        this.skill3Data2 = skill3Data2;
        // skill2Data wins when both flags are set; with neither, power stays unscaled.
        if(isSkill2)
            power = power * heroActor.skill2Data / 100L;
        else if(isSkill1)
            power = power * heroActor.skill1Data / 100L;
        baadePower = power;

        this.setPosition(heroActor.getX() + heroActor.getWidth() / 2, heroActor.getY() + heroActor.getHeight() / 2 -35);
        polygon.setPosition(this.getX(), this.getY());
        float x3 = this.getX() + this.getOriginX();
        float y3 = this.getY() + this.getOriginY();
        pos.set(target.x - x3, target.y - y3);
        // angle() gives degrees in 0..360, and subtracting 360 yields the same direction as a
        // negative rotation.
        float rot = pos.angle() - 360;
        this.setRotation(rot);
        polygon.setRotation(rot);
        // Motion direction in radians, measured from the left edge's vertical middle, while the
        // sprite rotation is measured from the origin.
        this.angle = MathUtils.atan2(target.y - (this.getY() + this.getHeight() / 2), target.x - this.getX());
        this.speed = heroActor.speed;
        controlBaadeCnt = 0;
        isControlBaade = false;
        if(isSkill1||isSkill2) {
            isSkill = true;
            monsters.clear();
        }else
            isSkill = false;
    }

    public void targetRefresh(){
        if(monsterArray !=null) {
            // Shuffles in place so a random candidate is chosen when several qualify; this changes
            // the order of monsterArray for everything sharing it.
            monsterArray.shuffle();

            for (int m = 0; m < monsterArray.size; m++) {
                MonsterActor monster = monsterArray.get(m);
                if (GameUtils.isAttack(monster)) {
                    // The window starts 600 px left of the sword at y 0, so it spans both sides of
                    // the sword.
                    rectEffect.setPosition(this.getX() - 600, 0);
                    Rectangle rect = monster.getMonsterRect();
                    if (rect.overlaps(rectEffect)
                            && !monsters.contains(monster, true)) {
                        // Aims at the center of the chosen monster's rectangle; if no monster
                        // qualifies, the heading stays unchanged.
                        this.pos.set(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2);
                        angle = MathUtils.atan2(pos.y - (this.getY() + this.getHeight() / 2), pos.x - this.getX());
                        float x3 = this.getX() + this.getOriginX();
                        float y3 = this.getY() + this.getOriginY();
                        pos.set(pos.x - x3, pos.y - y3);
                        float rot = pos.angle() - 360;
                        this.setRotation(rot);
                        this.polygon.setRotation(rot);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (this.complete) return;

        if(!GameUtils.isIdle)
            batch.draw(arrow, this.getX(), this.getY(), this.getOriginX(),
                this.getOriginY(), this.getWidth(), this.getHeight(),
                this.getScaleX(), this.getScaleY(), this.getRotation());

        // Smoke trail only for skill throws; resetting effectTime to 0 on each hit restarts it
        // from its first frame.
        if (isSkill&&!GameUtils.isIdle)
            batch.draw(effect.getKeyFrame(effectTime), this.getX() - 80, this.getY() - 6, this.getOriginX() + 80, this.getOriginY() + 6, 100, 30,
                    this.getScaleX(), this.getScaleY(), this.getRotation());

        // While paused, the sword is still drawn but neither moves nor collides.
        if(GameUtils.isPause)return;

        float x2 = this.getX();
        float y2 = this.getY();
        // Step length comes from GameUtils.getSkillMove(speed), applied along angle.
        x2 += MathUtils.cos(angle) * GameUtils.getSkillMove(this.speed);
        y2 += MathUtils.sin(angle) * GameUtils.getSkillMove(this.speed);

        this.setPosition(x2, y2);
        polygon.setPosition(x2, y2);

        checkExtinct(x2, y2);

        if (monsterArray==null)
            return;

        // At most one monster is handled per frame, because every hit branch breaks out of the
        // loop.
        for (int m = 0; m < monsterArray.size; m++) {
            MonsterActor monster = monsterArray.get(m);
            if (!GameUtils.isAttack(monster))
                continue;

            if (isControlBaade) {
                if (monster.isPolygonMonster(polygon)
                        && !monsters.contains(monster, true)) {
                    setHit(monster,true);
                    // First contact is not counted; bounces at counts 0, 1 and 2 each add one, and
                    // the hit at count 3 extinguishes, so a skill throw lands at most five hits:
                    // first contact plus four bounces.
                    if (controlBaadeCnt > controlBaade) {
                        this.extinct();
                        break;
                    }
                    // Drops the previous target so only the latest stays excluded; earlier
                    // monsters can be hit again later.
                    if (monsters.size > 0)
                        monsters.removeValue(monsters.first(), true);
                    effectTime = 0;
                    monsters.add(monster);
                    targetRefresh();
                    controlBaadeCnt += 1;
                    break;
                }
            } else {
                if (monster.isPolygonMonster(polygon)) {
                    if (isSkill) {
                        isControlBaade = true;
                        effectTime = 0;
                        monsters.add(monster);
                        targetRefresh();
                        // First contact slows the sword by 2 for the rest of its flight.
                        this.speed -= 2;
                        // First contact passes false, so it deals baadePower without skill3Data
                        // scaling.
                        setHit(monster,false);
                    } else {
                        monsterHit(monster);
                        this.extinct();
                    }
                    break;
                }
            }
        }
    }

    public void setHit(MonsterActor monster,boolean isSkill){
            long p = baadePower;
            // 'B' marks bosses. Example with integer math: 1000 on a bounce at skill3Data 60 gives
            // 600, then a 30% boss bonus gives 780, and a crit at criticalPower 50 adds 390 for
            // 1170.
            if(monster.monsterType == 'B'){
                if(isSkill)
                    p = p*skill3Data/100;

                // bossPowerPer adds to the bonus only when positive.
                int bossHit = bossPowerPer > 0 ? skill3Data2 + bossPowerPer : skill3Data2;
                p = p + p * bossHit / 100;

                // The chance is critical / 10, interpreted by GameUtils.getPercentageFloat; a crit
                // adds criticalPower percent.
                boolean isCritical = GameUtils.getPercentageFloat(critical / 10f);
                if (isCritical)
                    p += (p * criticalPower) / 100;

                monster.hit(heroActor.getName(), p, isCritical);
            }else {
                // Non-boss: bounce hits pass the scaled value, while first contact uses
                // monsterHit's own damage.
                if(isSkill){
                    p = p*skill3Data/100;
                    monsterHit(monster,p);
                }else
                    monsterHit(monster);
            }
    }
}
