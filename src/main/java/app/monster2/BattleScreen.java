/*
 * Runs one expedition round of a tower battle. The constructor loads the level for the saved
 * difficulty through a MonsterSpawner. show then builds a countdown timer, an arrow tower and a
 * castle health bar from that wave's row of the level table. While not paused, render checks two
 * outcomes: the castle's hp reaching zero wins the round, and every fighting unit dying or the
 * time limit passing loses it. A win clears effects, shows a clear banner for 1.5 seconds, saves
 * the next round or difficulty and opens a reward dialog; a loss opens a game-over dialog and
 * pauses.
 */
package app.monster2;

import util2.DataNode;
import util2.Pools;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.dialog.GameOverDialog;
import app.dialog.RewardDialog3;
import app.monster.ArrowTowerMonster;
import app.monster.CastleHealthBar;
import app.monster.Enemy2;

import game.audio.MonsterSpawner;
import game.audio.SaveData;
import game.hero.skill.Hero;

import timing.Time;

import ui.AppContext;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;

public class BattleScreen extends BattleScreen2 {
    GameOverDialog gameOverDialog;
    private Label roundLabel;
    private CastleHealthBar castleHealthBar;
    private ArrowTowerMonster arrowTower;
    private Label timerLabel;
    private DataNode castleData;
    /**
     * Set once the win delay ends; it keeps both the win branch and the countdown branch from
     * running again.
     */
    private boolean roundOver=false;
    /**
     * Seconds since the castle's hp first reached zero; compared against 1.5 to time the clear
     * banner.
     */
    private float roundTimer=0f;
    private final int timeLimit = 60;
    private boolean timeUp = false;
    /**
     * Seconds counted from Time.DeltaTimer rather than the render delta; subtracted from timeLimit
     * to get the remaining time.
     */
    private float elapsed = 0.0f;
    /**
     * Default difficulty, kept when reading the save data throws.
     */
    private String difficulty = "N";

    private TextureRegion background;

    public BattleScreen(AppContext game,int equippedTower) {
        super(game);
        stopSounds();
        super.startStage('E');
        // If the saved expedition type cannot be read, the error is printed and the round runs at
        // "N".
        try {
            difficulty = SaveData.getInstance().getExpeditionType();
        }catch (Exception e){
            e.printStackTrace();
        }
        battle = new MonsterSpawner(
            this.stage,
            this.monsters,
            this.monsterGroup,
            this.cannons,
            this.effects,
            this.expBar,
            null,
            'E'
        );
        // Must run before show, which reads the level table and the current wave from this
        // spawner.
        battle.loadLevel(difficulty,equippedTower);
        background=UiHelper.getAtlas("bg").findRegion("bg2");

    }
    @Override public void show() {
        super.show();
        Image ui1= new Image(UiHelper.getAtlas("gui").findRegion("Price_entry_bg"));
        ui1.setBounds(AssetLoader.designWidth/2-90,AssetLoader.designHeight-110,180,45);
        Image ui2= new Image(UiHelper.getAtlas("icon").findRegion("timer"));
        ui2.setPosition(AssetLoader.designWidth/2-80,AssetLoader.designHeight-102.5f);
        timerLabel=new Label("", UiHelper.getSubLabelStyle());
        timerLabel.setAlignment(Align.center);
        timerLabel.setBounds(AssetLoader.designWidth/2-90,AssetLoader.designHeight-110,180,45);
        stage.addActor(ui1);
        stage.addActor(ui2);
        stage.addActor(timerLabel);
        // Looks up the level row by difficulty, then by the wave number as text, so wave 3 reads
        // key "3"; render reuses this row for the reward dialog.
        castleData = battle.getLevelTable().get(difficulty).get(Integer.toString(battle.getWave()));
        long castleHp = castleData.getLong("castleHp");
        // Takes the second comma-separated entry, so "10,25,40" gives 25; a value with fewer than
        // two entries throws here.
        int powerArr = Integer.parseInt(castleData.getString("powerArr").split(",")[1]);
        int gold = castleData.getInt("gold");
        arrowTower = new ArrowTowerMonster();
        // The tower and the health bar get the same hp, power, gold and wave, so both start from
        // the same castle state.
        arrowTower.init(880,
            380,
            castleHp,
            powerArr,
            gold,
            battle.getWave(),
            'E',
            effects,
            monsters);
        stage.addActor(arrowTower);
        castleHealthBar = new CastleHealthBar(this);
        castleHealthBar.init(820,
            20,
            castleHp,
            powerArr,
            gold,
            battle.getWave(),
            'E',
            effects,
            monsters);
        // Being in effects lets the win cleanup in render find it and skip it while freeing every
        // other effect.
        effects.add(castleHealthBar);
        stage.addActor(castleHealthBar);
        // Built now but added to the stage only when the round is won.
        roundLabel = new Label("", UiHelper.getInfoLabelStyle());
        roundLabel.setPosition(0,AssetLoader.designHeight/2+10);
        roundLabel.setWidth(AssetLoader.designWidth);
        roundLabel.setAlignment(Align.center);
        buildHud();
        layoutActors();
    }
    @Override public boolean keyDown(int keycode) {
        // BACK and DEL toggle the pause window, but not while a touch is held. isPause is
        // the pause flag, which freezes the battle logic in render.
        if ((keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) && !touchHeld) {
            if (pauseWindow.getStage()!=null){
                pauseWindow.hide(null);
                UiHelper.isPause=false;
            }else {
                UiHelper.isPause=true;
                UiHelper.showCentered(stage,pauseWindow);
            }
        }
        // Returns false, so the key is not reported as handled.
        return false;
    }
    @Override
    public void render(float delta) {
        super.render(delta);
        game.batch.begin();
        // Drawn after super.render and before the stage, so stage actors appear on top of it.
        game.batch.draw(background,-5,-5,1290,730);
        game.batch.end();

        if(!UiHelper.isPause) {
            drawRange();

            if(monsters!=null&&castleHealthBar!=null){
                if(battle.hasMonsters()){
                    battle.updateExtraSpawn(delta);
                }
                // A castle with no hp left means the round is won; the timer runs until the clear
                // delay ends.
                if(castleHealthBar.hp<=0&&!roundOver) {
                    roundTimer += delta;
                    // debugMode serves as a once-only flag for the cleanup below and is cleared
                    // again when the delay ends.
                    if (!UiHelper.debugMode) {
                        UiHelper.debugMode = true;
                        towerBar.dragging = false;
                        towerBar.setTouchable(Touchable.disabled);
                        int cnt = this.effects.size;
                        Enemy2 sa;
                        // Walks backwards so removeIndex never shifts an entry that has not been
                        // visited yet.
                        while(--cnt >= 0) {
                            sa = this.effects.get(cnt);
                            if (sa instanceof CastleHealthBar) continue;
                            this.effects.removeIndex(cnt);
                            // Each removed effect goes back to its pool and is taken off the
                            // stage.
                            Pools.free(sa);
                            sa.remove();
                        }
                        battle.clearQueue();
                        arrowTower.state='D';
                        // Guards against adding the banner twice.
                        if (roundLabel.getStage() == null) {
                            roundLabel.setText(battle.getWave() + " ROUND CLEAR");
                            stage.addActor(roundLabel);
                            UiHelper.mainGroup.clear();
                        }
                    }
                    if (roundTimer >= 1.5f) {
                        roundTimer = 0f;
                        roundLabel.remove();
                        roundOver = true;
                        UiHelper.debugMode=false;
                        try{
                            // The next round to save. Wave 12 saves round 13; wave 45 gives 46,
                            // which moves the difficulty N to H to E to M to D to G and resets the
                            // round to 1. "G" has no next step, so it stays G with round 1.
                            int expeditionRound=battle.getWave()+1;
                            if(expeditionRound>45){
                                if(difficulty.equals("N")){
                                    SaveData.getInstance().setExpeditionType("H");
                                }else if(difficulty.equals("H")){
                                    SaveData.getInstance().setExpeditionType("E");
                                }else if(difficulty.equals("E")){
                                    SaveData.getInstance().setExpeditionType("M");
                                }else if(difficulty.equals("M")){
                                    SaveData.getInstance().setExpeditionType("D");
                                }else if(difficulty.equals("D")){
                                    SaveData.getInstance().setExpeditionType("G");
                                }
                                SaveData.getInstance().setExpeditionRound(1);
                            }else{
                                SaveData.getInstance().setExpeditionRound(expeditionRound);
                            }
                            // roundOver is already true, so a failure in saving or building the
                            // dialog is printed and not retried.
                            RewardDialog3 dialog=new RewardDialog3("", UiHelper.createWindowStyle(),game,'E',null);
                            dialog.setup(false,battle.getWave(),castleData);
                            stage.addActor(dialog);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else if(!roundOver){
                    // Truncates to whole seconds. With elapsed 52.3, 60 - 52.3 = 7.7 becomes 7,
                    // shown as "00:07" in red.
                    int remainingTime = (int) (timeLimit - elapsed);
                    if (remainingTime <= 0) {
                        timerLabel.setText("00:00");
                        timeUp = true;
                    } else {
                        String timeString;
                        // Only true while elapsed is below one second, since the limit is 60; 60
                        // shows as "01:00".
                        if (remainingTime > 59) {
                            int minutes = remainingTime / 60;
                            int seconds = remainingTime % 60;
                            timeString = "0" + minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);
                        } else {
                            timeString = remainingTime < 10 ? "00:0" + remainingTime : "00:" + remainingTime;
                            if (remainingTime <= 10) {
                                // The label stays red from here on, because nothing in the shown
                                // code sets it back.
                                timerLabel.setColor(Color.RED);
                            }
                        }
                        timerLabel.setText(timeString);
                    }
                    // Advanced after the text is set, so the first frame shows the full limit.
                    elapsed += Time.DeltaTimer.getDelta();
                    boolean allDead = true;
                    // Units of kind 'S' or 'M' do not count as fighters. The cast assumes every
                    // entry in monsters is a Hero.
                    for (int i = 0; i < monsters.size; i++) {
                        Hero monster = (Hero) monsters.get(i);
                        if (!monster.dead && monster.kind != 'S' && monster.kind != 'M') {
                            allDead = false;
                            break;
                        }
                    }

                    // the battle is lost once no fighting unit is left or the time has run out
                    if ((allDead||timeUp)&&gameOverDialog==null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.defaultFont;
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();
                        gameOverDialog=new GameOverDialog("", windowStyle, game,1,startTime,'E',null,0,0L,null);
                        stage.addActor(gameOverDialog);
                        UiHelper.isPause=true;
                        // Returning skips stage act and draw for this frame only. Later frames
                        // draw again because isPause now bypasses the battle logic.
                        return;
                    }
                }
            }
        }
        // Runs every frame, paused or not, so finished effects keep being cleared.
        this.removeFinishedEffects();
        // Grows holdTime by the frame delta while a tap is armed, stopping once it reaches 2
        // seconds.
        if(holdTime<2.0f&&tapArmed){
            holdTime=holdTime+delta;
        }
        this.stage.act(delta);
        this.stage.draw();
        afterDraw();
    }
    /**
     * Screen coordinates and pointer are ignored; the shared handler decides the result.
     */
    @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return handleTouchDown();
    }
    @Override public boolean touchDragged(int screenX, int screenY, int pointer) {
        return handleTouchHold();
    }
    @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The parent's touchUp runs first, then the hold-and-tap handler gives the return value.
        super.touchUp(screenX,screenY,pointer,button);
        return handleTouchUp();
    }
}
