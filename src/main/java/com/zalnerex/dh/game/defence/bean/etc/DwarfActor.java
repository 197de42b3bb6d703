/*
 * Runs a mining dwarf that accrues stone over time: one unit per second, 60 units per stone, up to
 * maxStone stones. init restores the level, the stored total and the last timestamp from a
 * database row, adds the seconds elapsed since then, and builds the progress bar, count label and
 * stone icon. Each second of draw adds a unit while working, writes the encrypted total and the
 * current time back, and switches between idle and mining as the cap is reached or freed. addStone
 * turns whole stones into collected stones and flies the icon to a fixed point. After mainInit the
 * actor is a display-only panel that skips counting and the UI.
 */
package com.zalnerex.dh.game.defence.bean.etc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DwarfActor extends Actor {

    /**
     * The state character picks the animation in draw: 'I' is idle, 'W' is walking, 'A' is mining.
     */
    private char stateActor = 'I';

    /**
     * When true, every animation is drawn mirrored horizontally.
     */
    public boolean isWay = true; //방향

    private boolean isPanel = false;

    private float animationTime = 0;

    private float speed = 1;

    private float workTime = 0;

    /**
     * isUpdate is true while addStone runs, and draw checks it to skip its own per-second database
     * write.
     */
    boolean isWork = false, isUpdate = false; //광질중

    private Animation<TextureRegion> idleAnim, walkAnim, attackAnim;

    private MoveToAction action1;
    private ProgressBar.ProgressBarStyle progressBarStyle;
    private ProgressBar progressBar;
    float width = 110;
    float height = 110;

    /**
     * stoneTot counts seconds of mining, while stone is the position within the current 60-second
     * cycle, from 1 to 60.
     */
    private int stone = 0, stoneTot = 0;
    private int maxStone = 5;

    private String dwarfId = "";

    /**
     * Seconds needed per stone; it is also the progress bar's maximum.
     */
    private final int second = 60;

    private Label stoneLabel;
    private Image stoneImg;

    public DwarfActor() {

        TextureRegion[] idleFrames = new TextureRegion[12];
        Texture idleSheet = Assets.manager.get("image/hero/dwarf/Dwarf_Idle_Pickaxe_Spritesheet.png", Texture.class);
        // The idle sheet has 4 columns and 3 rows, read row by row into 12 frames; the walk sheet
        // below uses the same layout.
        TextureRegion[][] tmp = TextureRegion.split(idleSheet, idleSheet.getWidth() / 4, idleSheet.getHeight() / 3);
        int index = 0;
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                idleFrames[index++] = tmp[i][j];
            }

        idleAnim = new Animation(0.07f, idleFrames);


        TextureRegion[] walkFrames = new TextureRegion[12];
        Texture walkSheet = Assets.manager.get("image/hero/dwarf/Dwarf_Walk_Spritesheet.png", Texture.class);
        TextureRegion[][] tmp2 = TextureRegion.split(walkSheet, walkSheet.getWidth() / 4, walkSheet.getHeight() / 3);
        int index2 = 0;
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                walkFrames[index2++] = tmp2[i][j];
            }

        walkAnim = new Animation(0.065f, walkFrames);

        // Each dwarf gets a random mining frame duration, so dwarves created together do not swing
        // in step.
        float frameDuration = MathUtils.random(0.075f, 0.085f); //애니메이션 속도

        TextureRegion[] attackFrames = new TextureRegion[8];
        Texture attackSheet = Assets.manager.get("image/hero/dwarf/Dwarf_Mining_Light_Spritesheet.png", Texture.class);
        // The mining sheet has 4 columns and 2 rows, giving 8 frames.
        TextureRegion[][] tmp3 = TextureRegion.split(attackSheet, attackSheet.getWidth() / 4, attackSheet.getHeight() / 2);
        int index3 = 0;
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 4; j++) {
                attackFrames[index3++] = tmp3[i][j];
            }

        attackAnim = new Animation(frameDuration, attackFrames);

        setBounds(0, 0, width, height);
        setTouchable(Touchable.enabled);
    }

    /**
     * The id is not used here. isPanel set to true makes draw skip counting and all UI and render
     * only the idle animation.
     */
    public void mainInit(float posX, float posY, String id){
        setPosition(posX,posY);

        isWork = false;
        stateActor = 'I';
        isPanel = true;
    }

    public void init(float posX, float posY, String id, DatabaseCursor dwarfCursor, JsonValue dwarfValue){ //시작위치
        setName(id);
        setBounds(posX, posY, width, height);

        try {
            // The encrypted id is the key in the update statements. If encryption throws, dwarfId
            // stays empty.
            dwarfId = EncryptUtils.getInstance().encryptAES(id);
        } catch (Exception e) {

        }

        isPanel = false;

        Color color = new Color();
        color.set(0.3f, 0.3f, 0.8f, 1.0f);
        progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.background = GameUtils.getColoredDrawable(0, 18, Color.BLACK);
        progressBarStyle.background.setRightWidth(1);
        progressBarStyle.knobBefore = GameUtils.getColoredDrawable(70, 16, color);
        progressBarStyle.knob = GameUtils.getColoredDrawable(0, 18, Color.BLACK);

        progressBar = new ProgressBar(0, second, 1, false, progressBarStyle);
        // This position is provisional; draw moves the bar to 70 above the actor every frame.
        progressBar.setBounds(getX() + 20, getY() + 50, 70, 16);

        try{

            long lastTimeLong = TimeUtils.millis();;

            int level = 1;
            long stoneTotLong = 0;

            if(dwarfCursor != null) {
                // level and stoneTot are stored as encrypted strings. A decrypt or parse failure
                // jumps to the catch, leaving any values not yet assigned at their defaults, such
                // as maxStone 5 and stoneTot 0.
                level = Integer.parseInt(EncryptUtils.getInstance().decryptAES(dwarfCursor.getString("level")));
                stoneTotLong = Integer.parseInt(EncryptUtils.getInstance().decryptAES(dwarfCursor.getString("stoneTot")));

                String lastTime = dwarfCursor.getString("lastTime");
                // A row without lastTime adds no offline time.
                if(lastTime == null)
                    lastTimeLong = TimeUtils.millis();
                else
                    lastTimeLong = Long.parseLong(lastTime);
            }

            // The per-level settings are keyed by the level number as a string.
            maxStone = dwarfValue.get(Integer.toString(level)).getInt("maxStone"); //레벨별 스톤최대치

            if(TimeUtils.millis() > lastTimeLong){
                // Offline accrual adds whole elapsed seconds, so 90,500 ms since the last save
                // adds 90 units.
                stoneTotLong += (TimeUtils.millis() - lastTimeLong) / 1000; //스톤 쌓인 시간
            }

            // The total is clamped to maxStone * 60, for example 300 for maxStone 5. A total
            // exactly at the cap still takes the working branch, and the next draw tick then stops
            // it.
            if(stoneTotLong > (maxStone * second)){ //레벨별 스톤 최대치보다 크면 멈춤
                stoneTotLong = maxStone * second;
                stateActor = 'I';
                isWork = false;
                animationTime = 0;
            }else{
                stateActor = 'A';
                isWork = true;
                // The mining animation starts at a random offset within its first second.
                animationTime = MathUtils.random(0, 1.0f);
            }

            stoneTot = (int) stoneTotLong;

            // An exact multiple of 60, including 0, shows as 60, a full bar, rather than 0. For
            // example, 125 gives 5 and 120 gives 60.
            stone = stoneTot % 60;
            if(stone == 0)
                stone = 60;
            progressBar.setValue(stone);
        }catch (Exception e){
            e.printStackTrace();
        }

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = Assets.manager.get(Assets.font_08, BitmapFont.class);

        stoneLabel = new Label("", style);
        stoneLabel.setAlignment(Align.center);
        stoneLabel.setWidth(70);

        stoneImg = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
        stoneImg.setPosition(getX() - 5, getY() + 66);
        stoneImg.setWidth(25);
        stoneImg.setHeight(25);

        action1 = new MoveToAction();
        // The icon flies to a fixed spot 102 right of the screen centre and 48 below the top.
        action1.setPosition(Assets.WIDTH / 2 + 102, Assets.HEIGHT - 48);
        action1.setDuration(0.5f);
    }

    /**
     * Only the cap changes here; draw's idle branch resumes mining if the new cap exceeds the
     * stones held.
     */
    public void levelUp(int maxStone){
        this.maxStone = maxStone;
    }

    public void addStone(){

        // Whole stones ready to collect: a total of 150 gives 2 stones and leaves 30 seconds.
        int stoneNumber = stoneTot / 60;

        if(stoneNumber > 0){

            // More than 20 ready stones resets the total to 0 and grants nothing.
            if(stoneNumber > 20){ //20개가 넘으면 새로 시작
                stoneTot = 0;
                return;
            }

            try {

                isUpdate = true;

                DataManager.getInstance().setStone(true, stoneNumber);
                QuestManager.getInstance().setQuestData('D', stoneNumber); //퀘스트 스톤 획득

                // Only the partial cycle is kept, and the bar is set to that remainder.
                stoneTot -= (stoneNumber * 60);

                progressBar.setValue(stoneTot);

                String stoneTemp = EncryptUtils.getInstance().encryptAES(Integer.toString(stoneTot));
                // Saving the current time with the remainder makes the next init count offline
                // time from this moment.
                DataManager.getInstance().updateDataInfo("update dwarf set stoneTot = '" + stoneTemp + "' , lastTime=" + TimeUtils.millis() + " where id = '" + dwarfId + "'");


                // The icon is added to the stage to animate. When the move finishes, the runnable
                // refreshes the stone label, puts the icon back beside the dwarf and plays a
                // sound.
                getStage().addActor(stoneImg);
                stoneImg.addAction(Actions.sequence(action1, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        TextManager.getInstance().refreshLabelStone();
                        stoneImg.setPosition(getX() - 5, getY() + 66);
                        SoundManager.getInstance().playSoundPoolPass("glassbell");
                    }
                })));

            } catch (Exception e) {
                e.printStackTrace();
            }

            isUpdate = false;

        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {

        return super.hit(x, y, touchable);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        animationTime += Gdx.graphics.getDeltaTime();

        if(!isPanel){

            if(isWork){
                // Delta time builds up to one second per unit. Any excess over 1 is dropped when
                // workTime is reset to 0.
                workTime += Gdx.graphics.getDeltaTime();

                if(workTime >= 1){
                    workTime = 0;

                    // The cap is checked before adding a unit. At the cap the dwarf goes idle and
                    // its animation restarts from frame 0.
                    if((stoneTot / 60) >= maxStone){
                        isWork = false;
                        stateActor = 'I';
                        animationTime = 0;
                    }else {
                        // The in-cycle counter wraps from 60 back to 1.
                        if (stone >= 60)
                            stone = 1;
                        else
                            stone = stone + 1;

                        stoneTot += 1;
                        progressBar.setValue(stone);

                        // While working, the encrypted total and timestamp are written every
                        // second.
                        if (!isUpdate) {
                            try {

                                String stoneTemp = EncryptUtils.getInstance().encryptAES(Integer.toString(stoneTot));
                                DataManager.getInstance().updateDataInfo("update dwarf set stoneTot = '" + stoneTemp + "' , lastTime=" + TimeUtils.millis() + " where id = '" + dwarfId + "'");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }else {
                // Mining resumes once stones drop below the cap, as after addStone or levelUp.
                if((stoneTot / 60) < maxStone) {
                    isWork = true;
                    stateActor = 'A';
                }
            }

            // The bar, label and icon follow the actor's position each frame.
            progressBar.setPosition(getX() + 20, getY() + 70);
            progressBar.draw(batch, parentAlpha);

            stoneLabel.setText((stoneTot / 60) + " / " + maxStone);
            stoneLabel.setPosition(getX() + 20, getY() + 78);
            stoneLabel.draw(batch, parentAlpha);

            stoneImg.draw(batch, parentAlpha);
        }


        switch (stateActor) {
            case 'I':
                batch.draw(idleAnim.getKeyFrame(animationTime, true), !isWay ? getX() : getX() + getWidth(), getY(), !isWay ? getWidth() : -getWidth(), getHeight());
                break;
            case 'W':
                batch.draw(walkAnim.getKeyFrame(animationTime, true), !isWay ? getX() : getX() + getWidth(), getY(), !isWay ? getWidth() : -getWidth(), getHeight());
                break;
            case 'A':
                // The mining frame uses the full draw call, so the actor's origin, scale and
                // rotation apply. The default case below draws the idle frame at its natural size
                // with no mirroring.
                batch.draw(attackAnim.getKeyFrame(animationTime, true), !isWay ? getX() : getX() + getWidth(), getY(), getOriginX(), getOriginY(), !isWay ? getWidth() : -getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                break;
            default:
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
        }


    }
}
