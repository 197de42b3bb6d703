/*
 * Draws the top-of-screen panel for the infinite mode: the total score, this round's damage
 * against a damage limit, and a countdown timer. It also runs the skill effects that fire when the
 * round ends. init must run before each wave because draw reads waveInfo and limitDamage from it.
 * Each unpaused frame, draw measures round damage from the score snapshot taken in init. When
 * round damage reaches the limit, it swaps to a single enlarged damage label and launches the
 * wave's skill1Type; when the countdown runs out, it launches skill2Type once. skillInitLaunch
 * sets up a skill, and skillLaunch animates it each frame until isSkillLaunch is cleared. A 'F'
 * skill flies a projectile to a fixed point, explodes and calls GameUtils.castleHit; an 'A' skill
 * gives every hero an attack buff and slides its icon into buffTbl.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class InfiniteManager extends Actor {

    private Table buffTbl; // 메인 버프 표시 테이블
    private Table buffMsgTbl; // 메인 버프 설명창
    private JsonValue waveInfo;

    // 무한 시간
    private float infiniteTime;
    /** 경고 타이머 **/
    private boolean isWarning = false;
    /**
     * Built in the constructor; applied to timeLabel once the remaining countdown is 5 seconds or
     * less.
     */
    private Color warningColor = null;
    /**
     * Countdown length in seconds; init overwrites the default of 30 with the wave's
     * warningTimeLimit.
     */
    private float warningTimeLimit = 30;
    /**
     * Elapsed countdown seconds, increased by the frame delta on each unpaused frame until the
     * limit is hit or time runs out.
     */
    private float warningTime = 0;
    /**
     * Set once the countdown reaches zero; draw then launches skill2Type, guarded by isSkillInit.
     */
    private boolean isTimeOver = false;

    /** 스킬 사용 **/
    private char skillType = 'F'; // 스킬 종류
    /**
     * Attack percent read from waveInfo on each 'A' launch; it is added to totPowerPer and passed
     * to every hero's infiniteBuff.
     */
    private int skill1Data = 10; // 스킬 1 % ( 공격력 )
    /**
     * Loaded by init and passed to GameUtils.castleHit when the 'F' projectile explodes.
     */
    private int skill2Data = 10; // 스킬 2 성 피해량
    /**
     * Seconds since launch. For 'F' it picks the flight frame and scales the step length; for 'A'
     * it delays the icon's move by 1.5 s.
     */
    private float skillTime = 0; // 스킬 연출 시간
    private float skillExplosionTime = 0; // 스킬 결과 연출 시간
    /**
     * While true, draw calls skillLaunch every frame; it is cleared when the explosion ends or the
     * buff icon reaches its target.
     */
    private boolean isSkillLaunch = false;
    /**
     * Keeps the timeout skill from launching more than once per wave; init resets it.
     */
    private boolean isSkillInit = false; // 스킬 실행 초기화
    /**
     * Only init resets this, so the sound, shake and castle hit of a 'F' explosion run at most
     * once between init calls.
     */
    private boolean isAttack = false; // 스킬 실행여부 체크
    /**
     * For 'F' it is multiplied by skillTime, so the projectile speeds up; for 'A' it is a fixed
     * step in pixels per frame.
     */
    private float speed = 10.0f;
    /**
     * Direction in radians from skillPos to targetPos, computed once at launch with atan2.
     */
    private float angle = 0;
    private Vector2 skillPos = new Vector2();
    private Vector2 targetPos = new Vector2();

    /** 한도 **/
    private boolean isLimit = false;
    /**
     * While true, draw uses limitEffectTime directly as afterDamageLabel's font scale: it grows
     * from 1.0 past 1.25 and then shrinks back.
     */
    private boolean isLimitEffect = false; // 한도 초과 확대 연출
    private float limitEffectTime = 0;

    /**
     * Round-damage threshold from waveInfo; reaching it ends the countdown and launches
     * skill1Type.
     */
    private long limitDamage = 0;
    /**
     * Score gained since init: e.g. a snapshot of 10,000 and a current score of 13,500 give 3,500.
     */
    private long roundDamage = 0;
    private long roundDamageTot = 0;
    /**
     * init sets this to true, so each limit effect grows first and shrinks after it passes 1.25.
     */
    private boolean isScaleUp = false; // 한도 초과 연출 확대 여부

    /** 메인화면 스킬 공격력 표시 테이블 **/
    Table buffShowTbl;// 버프 설명 테이블
    /**
     * The banner, icon and message are built on the first 'A' launch and reused after that.
     */
    Image buffImg; // 스킬 연출 메인
    Label buffMsg; // 버프 설명
    Image buffPowerImg; // 버프 아이콘
    /**
     * Sum of skill1Data over all 'A' launches, shown when the buff icon is pressed; two launches
     * of 10 give 20%. init does not reset it.
     */
    int totPowerPer = 0;

    /**
     * Raw Array whose elements are cast to HeroActor when the buff is applied.
     */
    private Array playerArray;
    private Array<MonsterActor> monsterArray;

    private Label title, totalDamageLabel;
    private Table bg;
    private Label currentDamageLabel, centerLabel, limitDamageLabel, afterDamageLabel;

    TextureRegion timeBg, timeImg;
    private Label timeLabel;

    private Animation<TextureRegion> skill01;
    private Animation<TextureRegion> skill01_explosion;

    /**
     * Everything is placed relative to this actor's position, so setPosition must come first. The
     * two effect atlases must already be loaded in Assets.manager, or get fails.
     */
    public InfiniteManager(Array playerArray, Array<MonsterActor> monsterArray) {
        // Centres the 400-wide panel horizontally, 122 px below the top of the screen.
        this.setPosition(Assets.WIDTH/2 - 200, Assets.HEIGHT - 122);
        this.playerArray = playerArray;
        this.monsterArray = monsterArray;

        // 총 점수 레이블
        title = new Label("Total Score : ", GameUtils.getLabelStyleNum2());
        title.setColor(Color.WHITE);
        title.setAlignment(Align.center);
        title.setWidth(120);

        totalDamageLabel = new Label("0", GameUtils.getLabelStyleNum2());
        totalDamageLabel.setColor(Color.CYAN);
        totalDamageLabel.setAlignment(Align.left);
        totalDamageLabel.setWidth(280);

        // 데미지/한도
        bg =  new Table();
        bg.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("progressBar4")));
        bg.setPosition(this.getX(), this.getY());
        // 400×45 bar holding the "current / limit" labels, two 195-wide cells around a narrow
        // separator.
        bg.setBounds(this.getX(), this.getY(),400,45);

        currentDamageLabel = new Label("", GameUtils.getLabelStyleNum1());
        currentDamageLabel.setAlignment(Align.right);
        currentDamageLabel.setWidth(195);
        currentDamageLabel.setHeight(45);
        bg.add(currentDamageLabel).width(195);

        centerLabel = new Label(" / ", GameUtils.getLabelStyleNum1());
        centerLabel.setAlignment(Align.center);
        centerLabel.setColor(GameUtils.getLabelColor1());
        centerLabel.setWidth(10);
        centerLabel.setHeight(45);
        bg.add(centerLabel);

        limitDamageLabel = new Label("", GameUtils.getLabelStyleNum1());
        limitDamageLabel.setColor(Color.RED);
        limitDamageLabel.setAlignment(Align.left);
        limitDamageLabel.setWidth(195);
        limitDamageLabel.setHeight(45);
        bg.add(limitDamageLabel).width(195);

        afterDamageLabel = new Label("", GameUtils.getLabelStyleNum1());
        afterDamageLabel.setWidth(400);
        afterDamageLabel.setAlignment(Align.center);
        afterDamageLabel.setHeight(45);
        afterDamageLabel.setVisible(false);
        afterDamageLabel.setColor(Color.CHARTREUSE);
        // Added with addActor rather than add, so it sits over the whole bar outside the table
        // layout; it stays hidden until the limit is hit or time runs out.
        bg.addActor(afterDamageLabel);

        // 타이머 배경
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0.35f, 0.1f, 0.1f, 0.45f);
        pixmap.drawPixel(0, 0);
        timeBg = new TextureRegion(new Texture(pixmap));
        pixmap.dispose();
        timeBg.setRegionWidth(90);
        timeBg.setRegionHeight(32);

        timeImg = GameUtils.getAtlas("icon").findRegion("timer");
        timeLabel = new Label("", GameUtils.getLabelStyleNum2());
        timeLabel.setAlignment(Align.center);
        timeLabel.setWidth(80);

        warningColor = new Color(0.82f, 0.00f, 0.00f, 1.00f);

        title.setPosition(this.getX(), this.getY() + 40);
        totalDamageLabel.setPosition(this.getX() + 120, this.getY() + 40);
        timeLabel.setPosition( Assets.WIDTH/2 - 27, this.getY() - 15);
        timeLabel.setColor(Color.WHITE);
        currentDamageLabel.setPosition(this.getX(), this.getY());

        // 8 frames of "ef_20" (indices 0–7) at 0.045 s each make a 0.36 s cycle, looped during
        // flight.
        TextureRegion[] keyFrames = new TextureRegion[8];
        TextureAtlas effectAtlas = Assets.manager.get("image/effect/infinite_skill.atlas", TextureAtlas.class);
        for (int i = 0; i < keyFrames.length; i++) {
            keyFrames[i] = effectAtlas.findRegion("ef_20", i);
        }
        skill01 = new Animation<TextureRegion>(0.045f, keyFrames);

        // 16 frames of "ef_22" play once: about 0.72 s before isAnimationFinished ends the 'F'
        // skill.
        TextureRegion[] keyFrames2 = new TextureRegion[16];
        TextureAtlas explosionAtlas = Assets.manager.get("image/effect/infinite_skill_explosion.atlas", TextureAtlas.class);
        for (int i = 0; i < keyFrames2.length; i++) {
            keyFrames2[i] = explosionAtlas.findRegion("ef_22", i);
        }
        skill01_explosion = new Animation<TextureRegion>(0.045f, keyFrames2);
    }

    /**
     * Either table may be null, and every use checks for that. buffMsgTbl must contain a Label
     * named "label_buffMsg" for the press popup.
     */
    public void setBuffTbl(Table buffTbl, Table buffMsgTbl){
        this.buffTbl = buffTbl;
        this.buffMsgTbl = buffMsgTbl;
    }

    /**
     * Call at the start of each wave, before draw. It resets the limit, timer and skill flags and
     * snapshots GameUtils.playScore, so round damage counts from zero. waveInfo must supply
     * warningTimeLimit, limitDamage and skill2Data here, and later skill1Data, skill1Type and
     * skill2Type.
     */
    public void init(JsonValue waveInfo){
        this.waveInfo = waveInfo;
        this.isWarning = false;
        this.warningTime = 0;

        isSkillInit = false;
        isAttack = false;

        isLimit = false;
        isLimitEffect = false;
        isScaleUp = true;
        roundDamageTot = GameUtils.playScore;

        timeLabel.setColor(Color.WHITE);
        warningTimeLimit = waveInfo.getFloat("warningTimeLimit");
        limitDamage = waveInfo.getLong("limitDamage");

        currentDamageLabel.setColor(Color.WHITE);

        Integer.parseInt(waveInfo.name);

        // Korean locale grouping: e.g. 1234567 becomes "1,234,567".
        limitDamageLabel.setText(String.format(Locale.KOREA, "%,d", limitDamage));

        currentDamageLabel.setVisible(true);
        centerLabel.setVisible(true);
        limitDamageLabel.setVisible(true);
        afterDamageLabel.setVisible(false);
        afterDamageLabel.setText("");

        skill2Data = waveInfo.getInt("skill2Data");
        isTimeOver = false;
    }

    /**
     * Records the skill type and resets skillTime. Only 'F' and 'A' set up positions and set
     * isSkillLaunch; any other character changes nothing else.
     */
    public void skillInitLaunch(char skillType){
        this.skillType = skillType;
        skillTime = 0;

        if(skillType == 'F') {
            // The projectile starts at the top-right corner and heads for (187, HEIGHT/2 − 100) at
            // base speed 25.
            skillPos.set(Assets.WIDTH, Assets.HEIGHT);
            targetPos.set(187, Assets.HEIGHT/2 - 100);
            speed = 25;

            angle = MathUtils.atan2(targetPos.y - skillPos.y, targetPos.x - skillPos.x);

            skillExplosionTime = 0f;
            isSkillLaunch = true;

            // A toast is taken from the pool, shown on the effect stage and recorded in
            // GameUtils.poolArray.
            ToastMessage toast2 = Pools.obtain(ToastMessage.class);
            toast2.init(GameUtils.getLocale().get("label.t011"), "", 2, Color.RED);
            GameUtils.effectStage.addActor(toast2);
            GameUtils.poolArray.add(toast2);

            // 사운드 재생
            SoundManager.getInstance().playSoundPoolPass("launch6");
        }else if(skillType == 'A') {
            skill1Data = waveInfo.getInt("skill1Data");

            totPowerPer += skill1Data;
            String msg = GameUtils.getLocale().get("label.attack")+ " +"+skill1Data+"%";

            // The first 'A' launch creates the banner, its label, the clickable icon for buffTbl
            // and the flying icon.
            if(buffShowTbl == null){
                buffShowTbl = new Table();
                buffShowTbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("progress-bar2")));
                buffShowTbl.center();
                buffShowTbl.setBounds(Assets.WIDTH/2 - 125, Assets.HEIGHT - 170, 250, 45);

                buffMsg = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
                buffMsg.setAlignment(Align.center);
                buffMsg.setBounds(Assets.WIDTH/2 - 80, Assets.HEIGHT - 170, 170, 45);

                buffPowerImg = new Image(GameUtils.getAtlas("icon").findRegion("buff_power"));
                buffPowerImg.setName("img_skillA");
                // touchDown returns true so that scene2d delivers the matching touchUp. The popup
                // shows the cumulative totPowerPer while pressed and hides on release.
                buffPowerImg.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        if(buffMsgTbl != null ) {
                            Label msg = buffMsgTbl.findActor("label_buffMsg");
                            msg.setText(GameUtils.getLocale().get("label.attack")+ "+"+totPowerPer+"%");
                            buffMsgTbl.setVisible(true);
                        }
                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        if(buffMsgTbl != null ) {
                            buffMsgTbl.setVisible(false);
                        }
                    }
                });

                buffImg = new Image(GameUtils.getAtlas("icon").findRegion("buff_power"));
                buffImg.setName("img_"+skillType);
            }else{
                // The flying icon is redrawn with the power region only when its name shows it was
                // last used for another type.
                if(!buffImg.getName().equals("img_"+skillType)){
                    buffImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("buff_power")));
                }
            }

            buffImg.setTouchable(Touchable.disabled);

            buffImg.setVisible(true);
            buffImg.setName("img_"+skillType);
            buffMsg.setText(msg);

            // Restores full opacity, because skillLaunch fades the banner's alpha on every frame.
            Color color = buffShowTbl.getColor();
            color.a = 1.0f;
            buffShowTbl.setColor(color.r, color.g, color.b, color.a);

            // Every hero gets the same type and percent through infiniteBuff.
            if(playerArray != null){
                for(int i=0; i< playerArray.size; i++) {
                    HeroActor h = (HeroActor) playerArray.get(i);
                    h.infiniteBuff(true, skillType, skill1Data);
                }
            }

            // The flying icon starts beside the banner and travels 4.5 px per frame toward (270,
            // HEIGHT − 110).
            skillPos.set(Assets.WIDTH/2 - 105, Assets.HEIGHT - 165);
            targetPos.set(270, Assets.HEIGHT - 110);
            speed = 4.5f;
            buffImg.setPosition(skillPos.x, skillPos.y);

            angle = MathUtils.atan2(targetPos.y - skillPos.y, targetPos.x - skillPos.x);
            isSkillLaunch = true;
        }
    }

    /**
     * Called from draw every frame while isSkillLaunch is true. It draws the current skill frame
     * and, unless the game is paused, advances its time and position.
     */
    public void skillLaunch(Batch batch, float parentAlpha){
        if(isSkillLaunch){
            if(skillType == 'F'){
                // The explosion starts once x has dropped to 137 or less, which is past the target
                // x of 187 on the leftward path.
                if(skillPos.x <= 137){ // 하단 석상 도달
                    skillExplosionTime += Gdx.graphics.getDeltaTime();

                        if(!isAttack) { // 사운드 및 진동은 1번만 실행
                            isAttack = true;
                            // 사운드 재생
                            SoundManager.getInstance().playSoundPoolPass("explosion3");

                            // 진동 연출
                            ShakeScreen.getInstance().init(7, 270, false);
                            GameUtils.castleHit(skill2Data);
                        }

                    // The explosion time advances even while paused. Once the one-shot animation
                    // finishes, the skill ends.
                    if(!skill01_explosion.isAnimationFinished(skillExplosionTime)) {
                        batch.draw(skill01_explosion.getKeyFrame(skillExplosionTime), skillPos.x-20, skillPos.y-10);
                    }else{
                        isSkillLaunch = false;
                    }
                }else{
                    // The projectile is drawn before the pause check, so it stays visible but
                    // frozen while paused.
                    batch.draw(skill01.getKeyFrame(skillTime,true), skillPos.x, skillPos.y);
                    if(GameUtils.isPause){ return;}

                    skillTime += Gdx.graphics.getDeltaTime();

                    float x = skillPos.x;
                    float y = skillPos.y;
                    // The step equals speed × skillTime, which grows each frame: at speed 25, 0.1
                    // s gives 2.5 px and 1.0 s gives 25 px.
                    x = x + MathUtils.cos(angle) * (speed * skillTime);
                    y = y + MathUtils.sin(angle) * (speed * skillTime);
                    skillPos.set(x, y);
                }

            }else if(skillType == 'A'){
                // drawing
                buffShowTbl.draw(batch, parentAlpha);
                buffImg.draw(batch, parentAlpha);
                buffMsg.draw(batch, parentAlpha);
                if(GameUtils.isPause){ return;}

                skillTime += Gdx.graphics.getDeltaTime();

                Color color = buffShowTbl.getColor();
                // Alpha drops by 0.005 per unpaused frame, about 200 frames from 1.0 to 0.
                color.a -= 0.005;
                buffShowTbl.setColor(color.r, color.g, color.b, color.a);

                // Each axis moves at most 4.5 px per frame, less than the 10-wide window of the ±5
                // check, so the icon cannot step past the target.
                if(skillTime >= 1.5f){
                    if(!targetPos.epsilonEquals(skillPos, 5)) {
                        // The icon is placed before skillPos advances, so the drawn position
                        // trails the computed one by one step.
                        buffImg.setPosition(skillPos.x, skillPos.y);

                        float x = skillPos.x;
                        float y = skillPos.y;
                        x = x + MathUtils.cos(angle) * speed;
                        y = y + MathUtils.sin(angle) * speed;
                        skillPos.set(x, y);
                    }else{
                        // On arrival the flying icon is hidden. The clickable buffPowerImg is
                        // added to buffTbl only if no actor named "img_skillA" is already there,
                        // so repeated buffs do not duplicate it.
                        isSkillLaunch = false;
                        if(buffTbl != null) {
                            buffImg.setVisible(false);
                            Actor findActor = buffTbl.findActor("img_skillA");
                            if(findActor == null){
                                buffTbl.add(buffPowerImg).width(40).height(40).padLeft(3);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // drawing
        bg.draw(batch, parentAlpha);
        title.draw(batch, parentAlpha);
        totalDamageLabel.draw(batch, parentAlpha);

        if(!GameUtils.isPause && !GameUtils.isNextWave) {
            roundDamage = GameUtils.playScore - roundDamageTot;
            // The first frame at or above the limit hides the current/limit labels, shows the
            // gold-and-green enlarged label, stops the countdown through isLimit and launches
            // skill1Type.
            if(roundDamage >= limitDamage) {
                if(!isLimit) {
                    currentDamageLabel.setColor(Color.GOLDENROD);
                    isLimit = true;

                    currentDamageLabel.setVisible(false);
                    centerLabel.setVisible(false);
                    limitDamageLabel.setVisible(false);
                    afterDamageLabel.setVisible(true);
                    afterDamageLabel.setColor(Color.CHARTREUSE);
                    isLimitEffect = true;
                    limitEffectTime = 1.0f;

                    skillInitLaunch(waveInfo.getChar("skill1Type"));
                }
            }

            if(isLimitEffect){
                if(isScaleUp){
                    limitEffectTime += Gdx.graphics.getDeltaTime();
                    if(limitEffectTime >= 1.25f)
                        isScaleUp = false;
                }else{
                    // The check runs before the subtraction, so the last scale applied can fall
                    // slightly below 1.0, e.g. 0.99, and the label keeps it.
                    if(limitEffectTime <= 1.0f)
                        isLimitEffect = false;
                    limitEffectTime -= Gdx.graphics.getDeltaTime();
                }
                afterDamageLabel.setFontScale(limitEffectTime);
            }

            // The countdown runs and is drawn only while neither the limit nor time-over has been
            // reached.
            if(!isTimeOver) {
                if(!isLimit) {
                    float time = (warningTimeLimit - warningTime);
                    // When time reaches zero, isLimit is also set so the countdown stops. The
                    // final round damage is then shown in white instead of the limit's green.
                    if (time <= 0) {
                        timeLabel.setText("0.0");
                        isTimeOver = true;
                        isLimit = true;

                        // 한도 데미지 표시
                        currentDamageLabel.setVisible(false);
                        centerLabel.setVisible(false);
                        limitDamageLabel.setVisible(false);
                        afterDamageLabel.setVisible(true);
                        afterDamageLabel.setColor(Color.WHITE);
                    } else {
                        // Rounds to one decimal: a limit of 30 and 12.34 s elapsed give 17.66,
                        // then round(176.6) = 177, shown as "17.7".
                        timeLabel.setText(MathUtils.round(time * 10) / 10.0 + "");
                    }

                    if (time <= 5 & !isWarning) {
                        isWarning = true;
                        timeLabel.setColor(warningColor);
                    }

                    warningTime += Gdx.graphics.getDeltaTime();

                    // drawing
                    batch.draw(timeImg, Assets.WIDTH/2 - 35, this.getY() - 30);
                    timeLabel.draw(batch, parentAlpha);
                }
            }
            infiniteTime += Gdx.graphics.getDeltaTime();
            // Time-over launches the wave's skill2Type once, guarded by isSkillInit.
            if(isTimeOver){
                if(!isSkillInit) {
                    isSkillInit = true;
                    skillInitLaunch(waveInfo.getChar("skill2Type"));
                }
            }

            //라벨 갱신
            totalDamageLabel.setText(String.format(Locale.KOREA, "%,d", GameUtils.playScore));

            // After the limit or time-over, the running damage goes into the enlarged label;
            // before that it fills the left cell of the bar.
            if(isLimit){
                afterDamageLabel.setText(String.format(Locale.KOREA, "%,d", roundDamage));
            }else{
                currentDamageLabel.setText(String.format(Locale.KOREA, "%,d", roundDamage));
            }
        }

        // Called outside the pause check so a running effect stays on screen; skillLaunch itself
        // stops advancing while paused.
        if (isSkillLaunch) {
            skillLaunch(batch, parentAlpha);
        }

    }

    /**
     * Overrides the elapsed countdown: e.g. 0 restarts the full warningTimeLimit, and 25 against a
     * limit of 30 leaves 5 s and triggers the red warning.
     */
    public void setWarningTime(float warningTime) {
        this.warningTime = warningTime;
    }
}
