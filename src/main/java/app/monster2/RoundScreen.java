/*
 * Runs one round-mode battle that goes wave by wave. The constructor starts stage 'I', takes the
 * score from saveTime into UiHelper.lastSyncTime and loads the given wave into a MonsterSpawner.
 * Each call to render draws the backdrop and stops at pause. It then ends the run with a
 * GameOverDialog when UiHelper.audioController's value reaches 0 or below. Otherwise it updates
 * the battle while monsters remain. Once a wave is cleared and effects.state is 0, it shows "NEXT
 * ROUND" for 1.5 s, saves the score, then starts the next wave or ends the run. UiHelper.debugMode
 * marks that a clear has already been handled.
 */
package app.monster2;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.dialog.GameOverDialog;
import engine.AppContext;
import game.audio.MonsterSpawner;
import game.audio.QuestState;
import game.audio.SaveData;
import util2.Clock;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/**
 * 라운드 모드 게임 스크린.
 */
public class RoundScreen extends BattleScreen2 {

    /**
     * Both regions come from the "bg" atlas and are drawn every frame at fixed offsets, even while
     * paused.
     */
    private com.badlogic.gdx.graphics.g2d.TextureRegion background;
    private com.badlogic.gdx.graphics.g2d.TextureRegion castleImage;

    // 결과 창
    GameOverDialog resultWindow;

    /**
     * Seconds since the current wave was cleared; reset once it reaches 1.5.
     */
    private float roundTimer = 0;
    private Label nextRoundLabel;

    /**
     * waveId and saveTime must be numeric text; parseInt or parseLong otherwise throws out of the
     * constructor.
     */
    public RoundScreen(AppContext game, String waveId, String saveTime) {
        super(game);
        stopSounds();
        this.startStage('I');
        // This value is the score that saveScore stores and that both GameOverDialog calls
        // receive.
        UiHelper.lastSyncTime = Long.parseLong(saveTime);

        battle = new MonsterSpawner(stage, monsters, monsterGroup, cannons,
                effects, expBar, null, 'I');

        battle.loadWave(Integer.parseInt(waveId));

        background = UiHelper.getAtlas("bg").I("bg2");
        castleImage = UiHelper.getAtlas("bg").I("castle");
    }

    @Override
    public void show() {
        super.show();

        // Created here but added to the stage only when a wave is cleared.
        nextRoundLabel = new Label("", UiHelper.getInfoLabelStyle());
        nextRoundLabel.setPosition(0, AssetLoader.designHeight / 2 + 10);
        nextRoundLabel.setWidth(AssetLoader.designWidth);
        nextRoundLabel.setAlignment(1);
        this.layoutActors();

        playBattleMusic();

        // Adds 1 to quest counter 'I' each time the screen is shown.
        QuestState.getInstance().addQuestValue('I', 1);

        this.addSpeedButton();
    }

    /**
     * Saves nothing when the score is 0 or less. The best-score row in master is updated only when
     * the score beats the stored infinite score. A clear also updates or inserts the round row
     * keyed by the encrypted wave. All statements go through one execBatchSql call, and exceptions
     * are only printed. Example: score 1200 against a stored 900, with isClear true and no
     * existing row, gives one update plus one insert.
     */
    public void saveScore(boolean isClear) {
        long score = UiHelper.lastSyncTime;
        StringBuffer buffer = new StringBuffer();
        if (score > 0) {
            try {
                String id = CryptoHelper.getInstance().encrypt(Integer.toString(battle.getWave()));
                String _score = CryptoHelper.getInstance().encrypt(Long.toString(score));

                // The stored value is set to the encrypted text, while user.putLong gets the plain
                // number.
                if (score > SaveData.getInstance().getInfiniteScore()) {
                    buffer.append("update master set ");
                    buffer.append("infiniteScore = ");
                    buffer.append("'");
                    buffer.append(_score);
                    buffer.append("'");
                    buffer.append(" ;");
                    SaveData.getInstance().setInfiniteScore(_score);
                    UiHelper.user.putLong("1", score);
                }

                if (isClear) {
                    // 스테이지 결과 저장
                    if (SaveData.getInstance().queryById("round", "id", id).next()) {
                        // update
                        buffer.append("update round set score=");
                        buffer.append("'");
                        buffer.append(_score);
                        buffer.append("' ");
                        buffer.append(",clearTime=");
                        buffer.append("'");
                        // Both the update and insert branches stamp clearTime with Clock.now() as
                        // text.
                        buffer.append(Clock.now());
                        buffer.append("' ");
                        buffer.append("where id=");
                        buffer.append("'");
                        buffer.append(id);
                        buffer.append("'");
                        buffer.append(" ;");
                    } else {
                        // insert
                        buffer.append("insert into round (");
                        buffer.append("id,score,clearTime");
                        buffer.append(") values(");
                        buffer.append("'");
                        buffer.append(id);
                        buffer.append("'");
                        buffer.append(",");
                        buffer.append("'");
                        buffer.append(_score);
                        buffer.append("'");
                        buffer.append(",");
                        buffer.append("'");
                        buffer.append(Clock.now());
                        buffer.append("'");
                        buffer.append(") ;");
                    }
                }

                SaveData.getInstance().execBatchSql(buffer.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        super.keyDown(keycode);
        
        // 4: 뒤로 가기, 67: 백스페이스
        if ((keycode == 4 || keycode == 67) && !touchHeld) {
            touchHeld = true;
            // While the result dialog is on the stage, back does nothing.
            if (resultWindow != null && resultWindow.getStage() != null) return false;
            if (pauseWindow.getStage() != null) {
                pauseWindow.hide(null);
                // isPause is the pause flag: render skips the game logic while it is
                // true.
                UiHelper.isPause = false;
            } else {
                UiHelper.isPause = true;
                UiHelper.showCentered(stage, pauseWindow);
            }
        }
        return false;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        game.batch.begin();
        game.batch.draw(background, -5, -5);
        game.batch.draw(castleImage, -35, -50);
        game.batch.end();

        if (UiHelper.isPause) {
            removeFinishedEffects();
            stage.act(delta);
            stage.draw();
            return;
        }

        // Checked before any battle logic; the resultWindow null test makes this happen only once.
        // saveScore(false) records only a possible new best score, and pausing leaves later frames
        // on the pause path.
        if (UiHelper.audioController.getValue() <= 0 && resultWindow == null) {
            this.saveScore(false);
            
            Window.WindowStyle style = new Window.WindowStyle();
            style.titleFont = AssetLoader.defaultFont;
            style.stageBackground = UiHelper.getBlackDrawable();
    
            resultWindow = new GameOverDialog("", style, game,
                    battle.getWave(), stageId, 'I', null, 0, UiHelper.lastSyncTime, null);
            stage.addActor(resultWindow);

            UiHelper.isPause = true;
            return;
        }

        // Runs only when not paused and the game has not ended.
        this.drawRange();

        if (battle.hasMonsters()) {
            battle.update(delta);
        } else if (effects.state == 0) {
            // 라운드 클리어
            roundTimer += delta;
            battle.infiniteBar.setValue(0);
            
            // debugMode stays true from the first frame of a clear until the next wave starts, so
            // the label, score save and treasure text happen once per wave.
            if (!UiHelper.debugMode) {
                UiHelper.debugMode = true;
                // The tower bar cannot be touched during the 1.5 s pause between waves; it is
                // enabled again when the timer ends.
                this.towerBar.dragging = false; // 타워 바 강제 이동 초기화
                this.towerBar.setTouchable(Touchable.disabled);
                if (nextRoundLabel.getStage()==null) {
                    nextRoundLabel.setText("NEXT ROUND");
                    stage.addActor(nextRoundLabel);
                    if(UiHelper.mainGroup !=null)
                        UiHelper.mainGroup.clear();
                }
                this.saveScore(true);
                if (treasureLabel != null) treasureLabel.setText("X " + UiHelper.totalCount());
            }
            if (roundTimer >= 1.5f) {
				roundTimer = 0;
				nextRoundLabel.remove();
				this.towerBar.setTouchable(Touchable.enabled);
				// Example: clearing wave 25 gives 25 + 1 >= 26 and ends the run with the result
				// dialog; clearing wave 24 starts wave 25.
				if (battle.getWave() + 1 >= 26) {
					if (resultWindow == null) {
						Window.WindowStyle style = new Window.WindowStyle();
						style.titleFont = AssetLoader.defaultFont;
						style.stageBackground = UiHelper.getBlackDrawable();
						resultWindow = new GameOverDialog("", style, game, battle.getWave(), stageId, 'I', null, 0,
								UiHelper.lastSyncTime, null);
						stage.addActor(resultWindow);
						UiHelper.isPause = true;
					}
					// Returns before drawing the stage this frame; from the next frame the pause
					// path draws it.
					return;
				} else {
					battle.nextWave();
					UiHelper.debugMode = false;
				}
            }
        }
        // holdTime grows by delta while tapArmed and below 2, so it stops just past 2 s.
        if (holdTime < 2 && tapArmed) {
            holdTime += delta;
        }

        removeFinishedEffects();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Touch input goes to BattleScreen2's handle methods; only touchUp also calls the base
        // touchUp first.
        return handleTouchDown();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return handleTouchHold();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        super.touchUp(screenX, screenY, pointer, button);
        return handleTouchUp();
    }
}
