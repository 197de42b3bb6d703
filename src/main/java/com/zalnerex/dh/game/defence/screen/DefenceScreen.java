/*
 * Runs the defence dungeon. The constructor builds a wave manager in mode 'D' from the inherited
 * stage, heroes, pools and castle bar, starting from the given cleared wave, and may add an
 * event-item counter. show() prepares the clear label and the background and castle art, and may
 * open the first tutorial. Each render() draws the backdrop. While neither paused nor finished, it
 * checks castle HP for defeat and spawns monsters; once a wave is empty it waits one second, then
 * saves a new best, shows a clear dialog or calls nextWave. GameUtils.isPause and
 * GameUtils.isNextWave gate this sequence, and nextWave clears both for the next wave.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.dialog.TutorialDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 스테이지 > 방어 던전
 */
public class DefenceScreen extends ScreenAdapter {
    /**
     * Seconds summed since the field emptied; render compares it with 1 and resets it to 0 when
     * the wave transition fires.
     */
    private float nextWaveCooldownTime = 0; // 다음 웨이브를 체크할 쿨다운 시간
    /**
     * Set once a clear dialog is shown; it stops render's game logic and keyDown until nextWave
     * clears it.
     */
    private boolean isLastClear = false; // 클리어 확인 플래그
    private Label labelClearWave; // 웨이브 클리어 라벨
    private TextureRegion backgroundRegion; // 배경 이미지
    private TextureRegion castleRegion; //성 이미지
    /**
     * Created on the first clear that needs it and reused through init() afterwards.
     */
    private GameClearDialog gameClearDialog;
    /**
     * Built on the first defeat and re-initialised on later ones; keyDown ignores Back while it is
     * on a stage.
     */
    GameOverDialog gameOverDialog;
    TutorialDialog tutorialDialog;
    Image eventItemIcon;
    /**
     * Named "eventItemCnt" so it can be looked up by name; it stays null unless an event item was
     * received.
     */
    public Label eventItemCnt;

    /**
     * 생성자
     */
    public DefenceScreen(GdxGame gdxGame, int defenceLastClearWave) {
        super(gdxGame);
        // The wave manager is built from the inherited stage, player array, pools and castle bar,
        // so it is created only after the inherited refresh and the 'D' play setup.
        commonScreenRefresh();
        super.playInit('D');
        defenceWaveManager = new DefenceWaveManager(stage, playerArray, stageGroup, monsterPool, monsterActorPoolArr, castleWaveBar, null, 'D');
        defenceWaveManager.init(defenceLastClearWave); //웨이브 관리
        // pauseDialog may be null here; when present it gets the same wave manager so it can act
        // on the current wave.
        if (pauseDialog != null) {
            pauseDialog.setDefenceWaveManager(defenceWaveManager);
        }

        // Holds the starting wave for results until nextWave overwrites it with the current wave.
        GameUtils.playResultWave = defenceLastClearWave;

        // Only during an event does GameUtils.isEventItemReal decide the shared GameUtils.isEvent
        // flag; the icon and counter are created only when it returns true.
        if (isEvent) { // 이벤트 시간
            if (GameUtils.isEventItemReal()) { // 이벤트 아이템을 받으면
                GameUtils.isEvent = true;
                eventItemIcon = new Image(GameUtils.getAtlas("icon").findRegion("eventItem"));
                // The icon covers x 115 to 155, so the counter placed at x 156 sits just to its
                // right.
                eventItemIcon.setBounds(115, 10, 40, 40);
                stage.addActor(eventItemIcon);

                eventItemCnt = new Label("X " + GameUtils.playEventItem, GameUtils.getLabelStyleNum1());
                eventItemCnt.setName("eventItemCnt");
                eventItemCnt.setPosition(156, 15);
                stage.addActor(eventItemCnt);
            } else {
                GameUtils.isEvent = false;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Spans the full width, centred, 10 units above mid-height; it is added to the stage only
        // when a wave is cleared.
        labelClearWave = new Label("", GameUtils.getLabelStyleBigText());
        labelClearWave.setPosition(0, Assets.HEIGHT / 2 + 10);
        labelClearWave.setWidth(Assets.WIDTH);
        labelClearWave.setAlignment(Align.center);

        playStageOrder(); // 스테이지 순서 입력

        backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg2"); // 배경 이미지
        castleRegion = GameUtils.getAtlas("bg").findRegion("castle"); // 성 이미지

        playSound(); // 사운드 입력

        //튜토리얼 확인 0
        if (DataManager.getInstance().getTutorial() <= 5 && !DataManager.getInstance().getOption("tutorial0")) {
            // Counts heroes named knight or wizard; two knights also reach the required 2.
            int ii = 0;
            for (int i = 0; i < playerArray.size; i++) {
                HeroActor hero = playerArray.get(i);
                if (hero.getName().equals("knight") || hero.getName().equals("wizard")) {
                    ii++;
                }
            }
            // The option is stored before the dialog opens so the tutorial does not reopen, and
            // pausing stops render's game logic while it is up.
            if (ii >= 2) {
                DataManager.getInstance().setOption("tutorial0", true);
                tutorialDialog = GameUtils.showTutorialDialog(0, 0, stage, null, playerSkillManager);
                GameUtils.isPause = true;
            }
        }

        commonMoveSpeedBuff(); // 이동속도 버프 적용
    }

    @Override
    public void render(float delta) {
        // 클리어 확인 플래그가 false일 때만 게임 로직 실행
        super.render(delta);
        // In idle mode the backdrop is skipped; the castle is drawn at a negative offset so it
        // overhangs the lower-left corner.
        gdxGame.batch.begin();

        if (!GameUtils.isIdle) {
            gdxGame.batch.draw(backgroundRegion, -5, -5);
            gdxGame.batch.draw(castleRegion, -35, -50);
        }

        gdxGame.batch.end();

        // Game logic runs only while unpaused and before a final clear; pool management, stage
        // acting and drawing below still run every frame.
        if (!GameUtils.isPause && !isLastClear) {
            // Defeat fires when castle HP reaches 0 with no transition under way. Setting
            // isNextWave and isPause makes it fire once per loss.
            if (GameUtils.castleHpBar != null && GameUtils.castleHpBar.getValue() <= 0 && !GameUtils.isNextWave) {
                GameUtils.isNextWave = true;
                GameUtils.isPause = true;
                GameUtils.playResultFail++;
                if (gameOverDialog == null) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = Assets.defaultFont;
                    windowStyle.stageBackground = GameUtils.stageBackGround();
                    gameOverDialog = new GameOverDialog("", windowStyle, gdxGame, defenceWaveManager.getWave(), playStartTime, 'D', null, 0, 0, this);
                } else {
                    gameOverDialog.init(defenceWaveManager.getWave(), playStartTime);
                }
                // In idle mode the dialog attaches to stageDialog when one exists, otherwise to
                // the main stage.
                if (GameUtils.isIdle && stageDialog != null) {
                    stageDialog.addActor(gameOverDialog);
                } else {
                    stage.addActor(gameOverDialog);
                }
            }
            if (!GameUtils.isIdle) {
                towerRander();
            }
            // Spawning continues while the wave manager reports monsters left; the clear sequence
            // starts only after that and once no live monster remains in the pool array.
            if (defenceWaveManager.isMonsters()) {
                defenceWaveManager.callMonster(delta);
            } else {
                if (monsterActorPoolArr.size == 0) {
                    nextWaveCooldownTime += delta; // 다음 웨이브 쿨다운 시간 누적
                    // 웨이브 클리어
                    if (!GameUtils.isNextWave) {
                        GameUtils.isNextWave = true;
                        playerSkillManager.isTouchSkill = false;
                        playerSkillManager.setTouchable(Touchable.disabled);
                        GameUtils.playResultClear++;
                        // The label is added only if it is not already on a stage, and never in
                        // idle mode; effects are cleared with it.
                        if (labelClearWave.getStage() == null) {
                            labelClearWave.setText(defenceWaveManager.getWave() + " WAVE CLEAR");
                            if (!GameUtils.isIdle) {
                                stage.addActor(labelClearWave);
                            }
                            if (GameUtils.effectStage != null) {
                                GameUtils.effectStage.clear();
                            }
                        }
                        QuestManager.getInstance().setQuestData('W', defenceWaveManager.getWave());
                    }

                    // At 60 fps roughly 60 deltas pass 1 second. Then a wave above the saved best
                    // stores the new best and shows the dialog with true, reaching
                    // DEVENCE_WAVE_MAX shows it with false, and any other wave advances with 'N'.
                    if (nextWaveCooldownTime >= 1) { // 1초가 지나면
                        //초기화 작업
                        nextWaveCooldownTime = 0;
                        labelClearWave.remove();

                        // The new-best check comes first, so reaching the maximum wave for the
                        // first time takes this branch.
                        if (defenceWaveManager.getWave() > DataManager.getInstance().getDefenceLastClearWave()) {
                            isLastClear = true;
                            //디펜스 최대 클리어 웨이브 정보를 저장한다.
                            DataManager.getInstance().setDefenceLastClearWave();

                            //클리어창 나옴
                            if (gameClearDialog == null) {
                                gameClearDialog = new GameClearDialog("", GameUtils.dialogClearStyle(), gdxGame, 'D', this);
                            }
                            gameClearDialog.init(true, defenceWaveManager.getWave(), playStartTime);

                            if (GameUtils.isIdle && stageDialog != null) {
                                stageDialog.addActor(gameClearDialog);
                            } else {
                                stage.addActor(gameClearDialog);
                            }
                        } else if (defenceWaveManager.getWave() >= GameUtils.DEVENCE_WAVE_MAX) {
                            isLastClear = true;

                            if (gameClearDialog == null) {
                                gameClearDialog = new GameClearDialog("", GameUtils.dialogClearStyle(), gdxGame, 'D', this);
                            }
                            gameClearDialog.init(false, defenceWaveManager.getWave(), playStartTime);

                            if (GameUtils.isIdle && stageDialog != null) {
                                stageDialog.addActor(gameClearDialog);
                            } else {
                                stage.addActor(gameClearDialog);
                            }
                        } else {
                            nextWave('N', defenceWaveManager.getWave());
                        }
                    }
                }
            }
            // Drag time grows only while dragging and stops growing once it reaches 2.
            if (touchDownTime < 2 && isTouchDragged) {
                touchDownTime += delta;
            }
        }

        commonPoolManager();

        stage.act(delta);
        stage.draw();
        fps();
    }

    /**
     * 다음 레벨
     */
    public void nextWave(char stateType, int stageLevel) {
        // Re-enables the skill touch that was disabled at wave clear, and restarts the timer that
        // the result dialogs receive.
        playerSkillManager.setTouchable(Touchable.enabled);
        playStartTime = TimeUtils.millis();
        // 다음 웨이브 시작 처리

        if (stateType == 'A' || stateType == 'B') {
            // For retry 'A' and back 'B', live monsters are removed from the stage, walking from
            // the end, and the wave manager's monsters are reset; render calls with 'N' only once
            // the pool array is empty.
            if (GameUtils.monsterActorPoolArr != null) {
                int len = GameUtils.monsterActorPoolArr.size;
                if (len > 0) {
                    while (--len >= 0) {
                        Object obj = GameUtils.monsterActorPoolArr.get(len);
                        if (obj instanceof MonsterActor) {
                            ((MonsterActor) obj).remove();
                        }
                    }
                }
            }
            defenceWaveManager.initMonster();

        }

        poolInit();

        // Each hero gets its own per-wave reset before the wave starts.
        for (int i = 0; i < playerArray.size; i++) {
            HeroActor hero = playerArray.get(i);
            hero.nextWave();
        }

        if (treasureCnt != null) {
            treasureCnt.setText("X " + GameUtils.getMonsterTreasureCnt());
        }
        // Unpauses before the wave manager moves, so render's logic resumes next frame.
        GameUtils.isPause = false;

        // Any state other than 'N' or 'B' repeats the current wave, the same as 'A'.
        if (stateType == 'A') {
            defenceWaveManager.againWave();
        } else if (stateType == 'N') {
            defenceWaveManager.nextWave();
        } else if (stateType == 'B') {
            defenceWaveManager.backWave(stageLevel);
        } else {
            defenceWaveManager.againWave();
        }

        // Cleared after the wave manager moves so render's defeat and clear checks resume;
        // playResultWave then holds the new wave number.
        GameUtils.isNextWave = false;
        isLastClear = false; // 넘어갈때 초기화
        GameUtils.playResultWave = defenceWaveManager.getWave();

        playSound();
        // The event flag is re-evaluated every wave, but the icon and counter are created only in
        // the constructor.
        if (isEvent) {
            if (GameUtils.isEventItemReal()) { // 이벤트 아이템을 받으면
                GameUtils.isEvent = true;
            } else {
                GameUtils.isEvent = false;
            }
        }

    }

    /**
     * 화면 터치가 끝나면
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The parent handler always runs first; in idle mode the event is then reported unhandled.
        super.touchUp(screenX, screenY, pointer, button);
        //아이들 체크
        if (GameUtils.isIdle) return false;
        return touchUp();
    }

    /**
     * 화면이 터치 되었을때
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        //아이들 체크
        if (GameUtils.isIdle) return false;
        // Idle mode ignores touches; otherwise the inherited no-argument handler decides the
        // result.
        return touchDown();
    }

    /**
     * 화면이 드래그 되었을 때
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        //아이들 체크
        if (GameUtils.isIdle) return false;
        return touchDragged();
    }

    @Override
    public boolean keyDown(int keycode) {

        super.keyDown(keycode);

        if (isLastClear) return false;
        // isBackPressed is set before the guards and is not cleared in this class, so a press
        // swallowed by a dialog or idle check still blocks later ones.
        if ((keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) && !isBackPressed) {
            isBackPressed = true;
            if (gameOverDialog != null && gameOverDialog.getStage() != null) {
                return false;
            }

            if (tutorialDialog != null && tutorialDialog.getStage() != null) {
                return false;
            }

            //아이들 체크
            if (GameUtils.isIdle) {
                return false;
            }
            // Back toggles the pause dialog: hiding it also unpauses, showing it pauses.
            if (pauseDialog.getStage() != null) {
                pauseDialog.hide(null);
                GameUtils.isPause = false;
            } else {
                GameUtils.isPause = true;
                GameUtils.showPauseDialog(stage, pauseDialog);
            }

        }

        return false;
    }

}
