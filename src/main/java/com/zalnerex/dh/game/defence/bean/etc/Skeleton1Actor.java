/*
 * A temporary summoned hero of type 'S' with a timed life. summon places it near a point and
 * resets its timers. draw first plays the die frames in reverse as an appearance, then hands over
 * to the base hero drawing and heroAction1 while a bar counts down the remaining time. Once
 * summonCooldown seconds of unpaused time have passed, it plays the die animation and calls
 * summonEnd to clear its target marker and leave the stage. The call order is init (animations and
 * size), then initHeroInfo (stats and the bar), then summon; draw uses the bar, so initHeroInfo
 * has to run before the first draw.
 */
package com.zalnerex.dh.game.defence.bean.etc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.DarkKnightHero;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skeleton1Actor extends HeroActor {

    public Animation<TextureRegion> dieAnim;
    public Animation<TextureRegion> summonAnim;
    ProgressBar cooldownBar = null;

    /**
     * Lifetime in seconds, copied from the hero info; it is also the maximum of the countdown bar.
     */
    private float summonCooldown = 0.0f;

    /**
     * Seconds spent in the die animation; it starts advancing only once summonTime reaches
     * summonCooldown.
     */
    private float dieTime = 0.0f;
    /**
     * Seconds since summon, advanced by draw while the game is not paused; it drives both the
     * appearance animation and the lifetime check.
     */
    private float summonTime = 0.0f;

    /**
     * Becomes true when the appearance animation finishes; from then on base drawing and
     * heroAction1 run.
     */
    private boolean isSummon = false;



    @Override
    public void init(float x, float y, String name, Array monsterArray) {
        this.setName(name);
        this.monsterArray = monsterArray;


        TextureRegion[] regions = new TextureRegion[12];
        // Atlases are loaded from a folder named after the actor, so the name passed here selects
        // the art set.
        TextureAtlas atlas = Assets.manager.get("image/hero/darkKnight/"+name+"/idle.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Idle", i);
            if(i==0){
                // The actor's size comes from the first idle frame, and the die animation is later
                // drawn at that size.
                this.setBounds(x , y,regions[i].getRegionWidth(),regions[i].getRegionHeight());
            }
        }
        idleAnim = new Animation<>(duration, regions);



        regions = new TextureRegion[10];
        atlas = Assets.manager.get("image/hero/darkKnight/"+name+"/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Walk", i);
        }
        walkAnim = new Animation<>(moveDuration, regions);

        regions = new TextureRegion[6];
        atlas = Assets.manager.get("image/hero/darkKnight/"+name+"/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Attack", i);
        }
        attackAnim = new Animation<>(attackDuration, regions);

        regions = new TextureRegion[12];
        atlas = Assets.manager.get("image/hero/darkKnight/"+name+"/die.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Die", i);
        }
        dieAnim = new Animation<>(duration, regions);

        // the summon animation is the die animation played backwards
        regions = new TextureRegion[12];
        atlas = Assets.manager.get("image/hero/darkKnight/"+name+"/die.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Die", regions.length -1 - i);
        }
        // 12 frames at 0.06 s each, so the appearance lasts 0.72 s before isSummon flips.
        summonAnim = new Animation<>(0.06f, regions);


    }

    public void initHeroInfo(String name, DarkKnightHero info, boolean isEudemon){

        try {

            // A eudemon summon takes the info's stats unchanged (scaled by 100/100). The other
            // case treats skill2Data as a percentage: orgPower 2000 with skill2Data 40 gives 2000
            // * 40 / 100 = 800.
            if(isEudemon==true){
                this.orgPower = info.orgPower * 100 / 100L;
                this.power = orgPower;
                this.bossPowerPer = info.bossPowerPer * 100 / 100;
                this.critical = info.orgCritical * 100 / 100f;
                this.orgCritical = critical;
                this.criticalPower = info.orgCriticalPower * 100 / 100;
                this.orgCriticalPower = criticalPower;
            }else{
                this.orgPower = info.orgPower * info.skill2Data / 100L;
                this.power = orgPower;
                this.bossPowerPer = info.bossPowerPer * info.skill2Data / 100;
                // Critical is divided by a float, so the fraction is kept: orgCritical 15 with
                // skill2Data 50 gives 7.5.
                this.critical = info.orgCritical * info.skill2Data / 100f;
                this.orgCritical = critical;
                this.criticalPower = info.orgCriticalPower * info.skill2Data / 100;
                this.orgCriticalPower = criticalPower;
            } 



            this.speed = info.orgSpeed;
            this.orgSpeed = speed;

            // Keeps the attack animation's frame time in step with attackDuration; the null check
            // covers a call made before init.
            if(this.attackAnim!=null) this.attackAnim.setFrameDuration(this.attackDuration);


            this.attackCooldownTime =  info.orgAttackCooldownTime;
            this.orgAttackCooldownTime = this.attackCooldownTime;

            this.attackAutoCooldownTime =  info.orgAttackAutoCooldownTime;
            this.orgAttackAutoCooldownTime = this.attackAutoCooldownTime;

            this.attackType = info.attackType;
            this.heroType = 'S';
            this.playMode = info.playMode;

            this.summonCooldown = info.summonCooldown;


            // The bar has a black background and a light grey fill, 7 pixels high. Its range of 0
            // to summonCooldown lets the fill show the remaining lifetime.
            Color color = new Color();
            color.set(0.9f, 0.9f, 0.9f, 1);

            ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.background = GameUtils.getColoredDrawable(0, 7,Color.BLACK);
            progressBarStyle.knobBefore = GameUtils.getColoredDrawable(50, 7,color);
            progressBarStyle.knob = GameUtils.getColoredDrawable(0, 7,Color.BLACK);


            this.cooldownBar = new ProgressBar(0, this.summonCooldown, 0.1f, false, progressBarStyle);
            this.cooldownBar.setValue(0);

            // This is only the first placement; draw moves the bar above the actor every frame.
            this.cooldownBar.setBounds( this.getX()+5, this.getY()+50, 50, 7);


        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void initHeroSkillPool() {

        super.initHeroSkillPool();

    }




    public void summon(float x, float y){

        // The actor lands within 50 pixels of the given point on each axis, so several summons at
        // one spot spread out.
        this.setPosition(MathUtils.random(x-50,x+50) , MathUtils.random(y-50,y+50) );
        this.setRectActor();

        // Clearing the touch target, move flag and attack flags makes a reused actor start idle
        // ('I') with no leftover move or attack.
        this.touchPos.set(0,0);

        this.isTouchMove = false;
        this.summonTime = 0;
        // Resetting summonTime and isSummon makes the appearance animation and the lifetime start
        // over on reuse.
        this.isSummon = false;

        // This value is overwritten on the next draw by the remaining time.
        this.cooldownBar.setValue(10);
        this.power = this.orgPower;
        this.stateActor = 'I';
        this.isAttack = false;
        this.isReadyAttack = false;
        this.dieTime = 0;
    }


    public void summonEnd() {


        // The actor has to still be on a stage, because getStage is dereferenced; the panel is
        // found by the name "targetPanel" anywhere under the root.
        Table testTargetPanel = ((Table)this.getStage().getRoot().findActor("targetPanel"));

        if(testTargetPanel!=null){

            Array<Actor> targetArr = testTargetPanel.getChildren();

            for (int i = 0; i < targetArr.size; i++) {

                Actor actor = targetArr.get(i);

                if(actor instanceof Image){
                    // A marker matches when its name, with "targetImg_" removed, equals this
                    // actor's name. When it matches, its name is cleared and the whole panel is
                    // hidden.
                    if(actor.getName()!=null && actor.getName().replace("targetImg_","").equals(this.getName())){
                        actor.setName("");
                        testTargetPanel.setVisible(false);
                    }
                }

            }

        }


        // isAuto is set to true and the actor is removed from its stage, which ends its draw
        // calls.
        this.isAuto = true;
        this.remove();

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {


        // Pausing freezes the appearance and the lifetime, but dieTime below keeps advancing.
        if(!GameUtils.isPause) this.summonTime += Gdx.graphics.getDeltaTime();

        if(!this.isSummon){
            // In the appearance phase only the reversed die frames are drawn, at natural region
            // size; the base hero drawing waits until they finish.
            if (!this.summonAnim.isAnimationFinished(this.summonTime)){
                if (!GameUtils.isIdle){
                    batch.draw(this.summonAnim.getKeyFrame(this.summonTime), getX(), getY());
                }            } else {

                this.isSummon = true;

            }
        }

        if(this.isSummon) super.draw(batch, parentAlpha);

        // Expiry example: with summonCooldown 10, after 10 s of unpaused time the bar is hidden
        // and the state becomes 'D'. This branch then runs every frame until the die animation
        // ends and summonEnd removes the actor.
        if(this.summonTime >= this.summonCooldown){

            this.cooldownBar.setVisible(false);
            this.stateActor = 'D';


            // dieTime uses the raw frame time, so the die animation progresses even while paused.
            this.dieTime += Gdx.graphics.getDeltaTime();

            if (!this.dieAnim.isAnimationFinished(this.dieTime)){
                if (!GameUtils.isIdle){
                    batch.draw(this.dieAnim.getKeyFrame(this.dieTime), getX(), getY() , getWidth(), getHeight());
                }
            } else {

                this.summonEnd();

            }
        }

        else{
            // isWay chooses a 30 or 25 pixel horizontal offset, placing the bar just above the
            // actor's top edge.
            if(this.isWay){
                this.cooldownBar.setPosition( getX() + 30, getY() + getHeight());
            }else{
                this.cooldownBar.setPosition( getX() + 25, getY() + getHeight());
            }
            if (!GameUtils.isIdle) this.cooldownBar.draw(batch, parentAlpha);

            // The bar shows the seconds left: summonCooldown 10 and summonTime 3.5 give 6.5, which
            // is a 65% fill.
            this.cooldownBar.setValue(this.summonCooldown - this.summonTime);

            // Movement and attack logic run only once the appearance has finished.
            if(this.isSummon) this.heroAction1(batch);

        }

    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {

        // The bow effect loops on bowSkillTime, drawn 6 pixels below the actor at a 16 or 25 pixel
        // horizontal offset depending on isWay.
        if(this.isWay){
            if (!GameUtils.isIdle){
                batch.draw(this.bowSkillAnim.getKeyFrame(this.bowSkillTime, true), getX()+16, getY()-6);
            }
        }
        else{
            if (!GameUtils.isIdle){
                batch.draw(this.bowSkillAnim.getKeyFrame(this.bowSkillTime, true), getX()+25, getY()-6);
            }
        }

    }


    /**
     *
     * 유저가 기본조작 할때...
     *
     * */
    @Override
    public void targetRotation(float x, float y) {
        super.targetRotation(x, y);


        // A user move cancels any attack and the current target, and switches the state to walking
        // ('W').
        this.isTouchMove = true;
        this.isAttack = false;
        this.targetMonster = null;
        this.stateActor = 'W';

        // isWay is true when the touch point lies to the right of the actor's horizontal centre;
        // draw uses it to pick offsets.
        if(this.getX() + this.getWidth()/2 < this.touchPos.x) this.isWay = true;
        else this.isWay = false;

    }


    /**
     *  유저가 스킬시전 쓸때...
     * **/
    @Override
    public void skillLaunch() {
        super.skillLaunch();


        // Damage applies only to a target that is set, alive and not hidden; otherwise nothing
        // happens beyond the base call.
        if(this.targetMonster!=null && this.targetMonster.die!=true && this.targetMonster.isHide!=true)
        {
            // Damage example: power 1000 against a boss ('B') with bossPowerPer 20 gives 1000 + 20
            // * 1000 / 100 = 1200. A critical with criticalPower 50 adds 1200 * 50 / 100, for a
            // total of 1800.
            long basePowerDamage = this.power;

            if(this.targetMonster.monsterType == 'B' && this.bossPowerPer > 0){
                basePowerDamage += this.bossPowerPer * basePowerDamage / 100;
            }

            // The critical value is divided by 10 before it is passed to the chance check.
            boolean criticalCheck = GameUtils.getPercentageFloat(this.critical/10);

            if(criticalCheck){
                basePowerDamage += basePowerDamage * this.criticalPower/100;
            }

            this.targetMonster.hit("darkKnight",basePowerDamage, criticalCheck);



            SoundManager.getInstance().playSoundPoolPass("launch1");

        }

    }


}
