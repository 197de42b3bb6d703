/*
 * A ranged variant of the timed summon, of type 'S'. It appears through reversed die frames,
 * fights through heroAction2, and its skill launch fires a pooled BomSkill effect at targetPos.
 * While alive it shows a countdown bar, and after summonCooldown seconds it plays its die
 * animation and calls summonEnd. It always loads the skeleton2 art, doubles both attack cooldowns,
 * and fixes attackType to 'A' and attackRange to 550. The call order is construction (registers
 * the pool), then init, then initHeroInfo (creates the bar that draw needs), then summon.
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
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.DarkKnightHero;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.BomSkill;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class Skeleton2Actor extends HeroActor {

    public Animation<TextureRegion> dieAnim;
    public Animation<TextureRegion> summonAnim;
    ProgressBar cooldownBar = null;

    /**
     * Lifetime in seconds from the hero info; it is also the maximum of the countdown bar.
     */
    private float summonCooldown = 0.0f;

    /**
     * Seconds spent in the die animation; it advances only after the lifetime is used up.
     */
    private float dieTime = 0.0f;
    /**
     * Seconds since summon, advanced by draw while the game is not paused; it drives both the
     * appearance and the lifetime check.
     */
    private float summonTime = 0.0f;

    /**
     * Becomes true once the appearance animation has finished; base drawing and heroAction2 wait
     * for it.
     */
    private boolean isSummon = false;


    public Skeleton2Actor() {
        // Every construction registers a BomSkill pool with initial capacity 1 that keeps at most
        // 5 freed effects, replacing any pool set earlier for that class.
        Pools.set(BomSkill.class, new Pool<BomSkill>(1, 5) {

            @Override
            protected BomSkill newObject() {
                return new BomSkill();
            }
        });

    }

    @Override
    public void init(float x, float y, String name, Array monsterArray) {
        this.setName(name);
        this.monsterArray = monsterArray;


        TextureRegion[] regions = new TextureRegion[12];
        // Art is always loaded from the skeleton2 folder, whatever name is passed.
        TextureAtlas atlas = Assets.manager.get("image/hero/darkKnight/skeleton2/idle.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Idle", i);
            if(i==0){
                // The actor's size is taken from the first idle frame and reused when the die
                // frames are drawn.
                this.setBounds(x , y,regions[i].getRegionWidth(),regions[i].getRegionHeight());
            }
        }
        idleAnim = new Animation<>(duration, regions);



        regions = new TextureRegion[10];
        atlas = Assets.manager.get("image/hero/darkKnight/skeleton2/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Walk", i);
        }
        walkAnim = new Animation<>(moveDuration, regions);

        regions = new TextureRegion[6];
        atlas = Assets.manager.get("image/hero/darkKnight/skeleton2/attack.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Attack", i);
        }
        attackAnim = new Animation<>(attackDuration, regions);

        regions = new TextureRegion[12];
        atlas = Assets.manager.get("image/hero/darkKnight/skeleton2/die.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Die", i);
        }
        dieAnim = new Animation<>(duration, regions);

        // the summon animation is the die animation played backwards
        regions = new TextureRegion[12];
        atlas = Assets.manager.get("image/hero/darkKnight/skeleton2/die.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Die", regions.length -1 - i);
        }
        // Reversed die frames at 0.06 s each make the appearance last 0.72 s.
        summonAnim = new Animation<>(0.06f, regions);


    }

    public void initHeroInfo(String name, DarkKnightHero info, boolean isEudemon){

        try {

            // A eudemon summon copies the info's stats unchanged. Otherwise skill2Data acts as a
            // percentage: orgPower 2000 with skill2Data 40 gives 800.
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
                // The float divisor keeps fractions: orgCritical 15 with skill2Data 50 gives 7.5.
                this.critical = info.orgCritical * info.skill2Data / 100f;
                this.orgCritical = critical;
                this.criticalPower = info.orgCriticalPower * info.skill2Data / 100;
                this.orgCriticalPower = criticalPower;
            }

            this.speed = info.orgSpeed;
            this.orgSpeed = speed;

            if(this.attackAnim!=null) this.attackAnim.setFrameDuration(this.attackDuration);


            // Both cooldowns are twice the info values: an orgAttackCooldownTime of 1.5 becomes
            // 3.0.
            this.attackCooldownTime =  info.orgAttackCooldownTime * 2f;
            this.orgAttackCooldownTime = this.attackCooldownTime;

            this.attackAutoCooldownTime =  info.orgAttackAutoCooldownTime * 2f;
            this.orgAttackAutoCooldownTime = this.attackAutoCooldownTime;

            this.attackType = 'A';
            this.heroType = 'S';
            this.playMode = info.playMode;

            this.summonCooldown = info.summonCooldown;

            // A fixed range of 550 is set regardless of the info.
            this.attackRange = 550;


            // The bar has a black background with a light grey fill, and its range of 0 to
            // summonCooldown lets it show the remaining lifetime.
            Color color = new Color();
            color.set(0.9f, 0.9f, 0.9f, 1);

            ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.background = GameUtils.getColoredDrawable(0, 7,Color.BLACK);
            progressBarStyle.knobBefore = GameUtils.getColoredDrawable(50, 7,color);
            progressBarStyle.knob = GameUtils.getColoredDrawable(0, 7,Color.BLACK);


            this.cooldownBar = new ProgressBar(0, this.summonCooldown, 0.1f, false, progressBarStyle);
            this.cooldownBar.setValue(0);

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

        // The spread is uneven: from 50 pixels left to 10 pixels right of the point, and 30 pixels
        // either way vertically.
        this.setPosition(MathUtils.random(x-50,x+10) , MathUtils.random(y-30,y+30) );
        this.setRectActor();

        // The touch target and attack flags are cleared so the actor starts idle ('I') with no
        // leftover move or attack.
        this.touchPos.set(0,0);

        this.isTouchMove = false;
        // Resetting summonTime restarts the lifetime; the next draw replaces the bar value of 10
        // with the remaining time.
        this.summonTime = 0;

        this.cooldownBar.setValue(10);
        this.power = this.orgPower;
        this.stateActor = 'I';
        this.isAttack = false;
        this.isReadyAttack = false;
        this.dieTime = 0;
    }


    public void summonEnd() {


        // getStage is dereferenced, so this must run while the actor is still on a stage.
        Table testTargetPanel = ((Table)this.getStage().getRoot().findActor("targetPanel"));

        if(testTargetPanel!=null){

            Array<Actor> targetArr = testTargetPanel.getChildren();

            for (int i = 0; i < targetArr.size; i++) {

                Actor actor = targetArr.get(i);

                if(actor instanceof Image){
                    // Here the marker is matched against the fixed name "skeleton2", not against
                    // this actor's own name; a match clears the marker's name and hides the panel.
                    if(actor.getName()!=null && actor.getName().replace("targetImg_","").equals("skeleton2")){
                        actor.setName("");
                        testTargetPanel.setVisible(false);
                    }
                }

            }

        }


        // isAuto is set to true and the actor leaves its stage, which ends its draw calls.
        this.isAuto = true;
        this.remove();

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {


        // Pausing freezes summonTime, but dieTime below advances on raw frame time.
        if(!GameUtils.isPause) this.summonTime += Gdx.graphics.getDeltaTime();

        if(!this.isSummon){
            // During the appearance only the reversed die frames are drawn, at natural region
            // size.
            if (!this.summonAnim.isAnimationFinished(this.summonTime)){
                if (!GameUtils.isIdle){
                    batch.draw(this.summonAnim.getKeyFrame(this.summonTime), getX(), getY());
                }            } else {

                this.isSummon = true;

            }
        }

        if(this.isSummon) super.draw(batch, parentAlpha);

        // Once summonCooldown seconds of unpaused time have passed, this branch runs every frame:
        // it hides the bar, sets state 'D' and plays the die frames until summonEnd removes the
        // actor.
        if(this.summonTime >= this.summonCooldown){

            this.cooldownBar.setVisible(false);
            this.stateActor = 'D';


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
            if(this.isWay){
                // isWay picks a 20 or 15 pixel horizontal offset for the bar above the actor's top
                // edge.
                this.cooldownBar.setPosition( getX() + 20, getY() + getHeight());
            }else{
                this.cooldownBar.setPosition( getX() + 15, getY() + getHeight());
            }
            if (!GameUtils.isIdle) this.cooldownBar.draw(batch, parentAlpha);

            // The bar shows the seconds left: summonCooldown 8 and summonTime 2 give 6, a 75%
            // fill.
            this.cooldownBar.setValue(this.summonCooldown - this.summonTime);

            // Movement and attack logic run only once the appearance has finished.
            if(this.isSummon) this.heroAction2(batch);

        }

    }

    @Override
    public void showBowAttackUp(Batch batch, float parentAlpha) {

        // The bow effect loops on bowSkillTime, 6 pixels below the actor at a 12 or 22 pixel
        // offset depending on isWay.
        if(this.isWay){
            if (!GameUtils.isIdle){
                batch.draw(this.bowSkillAnim.getKeyFrame(this.bowSkillTime, true), getX()+12, getY()-6);
            }
        }
        else{
            if (!GameUtils.isIdle){
                batch.draw(this.bowSkillAnim.getKeyFrame(this.bowSkillTime, true), getX()+22, getY()-6);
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


        // A user move cancels any attack and target, and switches the state to walking ('W').
        this.isTouchMove = true;
        this.isAttack = false;
        this.targetMonster = null;
        this.stateActor = 'W';

        // isWay is true when the touch point lies to the right of the actor's horizontal centre.
        if(this.getX() + this.getWidth()/2 < this.touchPos.x) this.isWay = true;
        else this.isWay = false;

    }


    /**
     *  유저가 스킬시전 쓸때...
     * **/
    @Override
    public void skillLaunch() {
        super.skillLaunch();


        BomSkill skill = Pools.obtain(BomSkill.class); // 액터 하나를 가져온다.
        if(skill!=null){

            // The effect is aimed at targetPos, which is then reset to (0,0), so a later launch
            // starts from that point unless targetPos is set again.
            skill.init( this, monsterArray, targetPos);
            if(GameUtils.effectStage!=null){
                // The effect is added to the shared effect stage and pool list only when each of
                // them exists.
                GameUtils.effectStage.addActor(skill);
            }
            if(GameUtils.poolArray!=null){
                GameUtils.poolArray.add(skill);
            }

            SoundManager.getInstance().playSoundPoolPass("launch1");

            this.targetPos.set(0,0);

        }

    }

    @Override
    public void attackFinish() {
        super.attackFinish();
    }
}
