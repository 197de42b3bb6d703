/*
 * Runs an expedition round. The constructor reads the saved difficulty type, keeping "N" if that
 * throws, and builds a wave manager in mode 'E'. show() adds a countdown box, plus an arrow tower
 * and a castle whose HP, attack and gold come from the round's JSON entry. Each unpaused render()
 * spawns monsters. When the castle's HP reaches 0 it removes every other monster, and after 1.5
 * seconds it saves progress and shows a result dialog. Until then it counts down 60 seconds and
 * shows game over if time runs out or every fighting hero is dead.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.ArrowTowerMonster;
import com.zalnerex.dh.game.defence.bean.monster.CastleMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ExpeditionScreen extends ScreenAdapter {
    /**
     * Set when the result dialog is due; it stops both the clear and the countdown branches for
     * the rest of the round.
     */
    private boolean isClear = false; // 클리어 확인 플래그
    private float nextWaveCooldownTime = 0; // 다음 웨이브를 체크할 쿨다운 시간
    private Label labelClearWave; // 웨이브 클리어 라벨
    private JsonValue waveInfo;
    private ArrowTowerMonster arrowTowerMonster; //화살 타워
    private CastleMonster castleMonster; //타겟 지정용 성
    /**
     * Round length in seconds.
     */
    private final int limitTime = 60;
    private boolean isTimeOver = false;
    /**
     * Seconds elapsed, advanced by Gdx.graphics.getDeltaTime() rather than render's delta.
     */
    private float playTime = 0;
    private TextureRegion backgroundRegion; // 배경 이미지
    /**
     * Difficulty key into the expedition JSON; it stays "N" if reading the saved type throws.
     */
    private String currentType = "N";
    private Label timeLabel;
    GameOverDialog gameOverDialog;

    /**
     * 생성자
     */
    public ExpeditionScreen(GdxGame gdxGame, int defenceLastClearWave) {
        super(gdxGame);
        commonScreenRefresh();
        super.playInit('E');
        try {
            currentType = DataManager.getInstance().getExpeditionType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        defenceWaveManager = new DefenceWaveManager(stage, playerArray, stageGroup, monsterPool, monsterActorPoolArr, castleWaveBar, null, 'E');
        // Starts the wave manager at the given round for the chosen difficulty type.
        defenceWaveManager.expInit(currentType, defenceLastClearWave);
        backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg2"); // 배경 이미지
    }

    @Override
    public void show() {
        super.show();
        // 고정용 타이머 이미지
        Image bg = new Image(GameUtils.getAtlas("gui").findRegion("Price_entry_bg"));
        // The box is 180 by 45, centred horizontally and 110 below the top; the label shares these
        // bounds so its text centres in the box.
        bg.setBounds(Assets.WIDTH / 2 - 90, Assets.HEIGHT - 110, 180, 45);
        Image timer = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        timer.setPosition(Assets.WIDTH / 2 - 80, Assets.HEIGHT - 102.5f);
        timeLabel = new Label("", GameUtils.getLabelStyleNum1());
        timeLabel.setAlignment(Align.center);
        timeLabel.setBounds(Assets.WIDTH / 2 - 90, Assets.HEIGHT - 110, 180, 45);
        stage.addActor(bg);
        stage.addActor(timer);
        stage.addActor(timeLabel);

        // 기본 소환 몬스터(타워와 성)
        waveInfo = defenceWaveManager.getDefenceJson().get(currentType).get(Integer.toString(defenceWaveManager.getWave()));
        long hp = waveInfo.getLong("castleHp");
        int attack = Integer.parseInt(waveInfo.getString("powerArr").split(",")[1]);
        int gold = waveInfo.getInt("gold");
        arrowTowerMonster = new ArrowTowerMonster();
        arrowTowerMonster.init(880, 380, hp, attack, gold, defenceWaveManager.getWave(), 'E', monsterActorPoolArr, playerArray);
        stage.addActor(arrowTowerMonster);
        castleMonster = new CastleMonster(this);
        castleMonster.init(820, 20, hp, attack, gold, defenceWaveManager.getWave(), 'E', monsterActorPoolArr, playerArray);
        // Only the castle joins monsterActorPoolArr, which makes it a target and keeps it when
        // other monsters are cleared.
        monsterActorPoolArr.add(castleMonster);
        stage.addActor(castleMonster);

        labelClearWave = new Label("", GameUtils.getLabelStyleBigText());
        labelClearWave.setPosition(0, Assets.HEIGHT / 2 + 10);
        labelClearWave.setWidth(Assets.WIDTH);
        labelClearWave.setAlignment(Align.center);

        playSound(); // 사운드 입력
        playStageOrder(); // 스테이지 순서 입력
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        gdxGame.batch.begin();
        // Stretched to 1290 by 730 from (-5, -5), 10 units wider and taller than that box.
        gdxGame.batch.draw(backgroundRegion, -5, -5, 1290, 730);
        gdxGame.batch.end();

        if (!GameUtils.isPause) {
            towerRander();

            if (playerArray != null && castleMonster != null) {
                if (defenceWaveManager.isMonsters()) {
                    defenceWaveManager.expCallMonster(delta);
                }

                // The win path runs every frame after the castle dies until isClear is set; the
                // isNextWave guard makes the cleanup run once.
                if (castleMonster.hp <= 0 && !isClear) {
                    nextWaveCooldownTime += delta;
                    if (!GameUtils.isNextWave) {
                        GameUtils.isNextWave = true;
                        playerSkillManager.isTouchSkill = false;
                        playerSkillManager.setTouchable(Touchable.disabled);
                        // 성 외 다 지움
                        for (int i = monsterActorPoolArr.size; --i >= 0; ) {
                            Object obj = monsterActorPoolArr.get(i);
                            if (obj instanceof CastleMonster) {
                            } else {
                                monsterActorPoolArr.removeIndex(i);
                                Pools.free(obj);
                                ((MonsterActor) obj).remove();
                            }
                        }
                        defenceWaveManager.clearMonster();
                        arrowTowerMonster.stateActor = 'D';

                        // 웨이브 클리어
                        if (labelClearWave.getStage() == null) {
                            labelClearWave.setText(defenceWaveManager.getWave() + " ROUND CLEAR");
                            stage.addActor(labelClearWave);
                            GameUtils.effectStage.clear();
                        }
                    }

                    // After 1.5 seconds the label goes, isClear stops further checks, and
                    // isNextWave is reset.
                    if (nextWaveCooldownTime >= 1.5f) { // 1.5초가 지나면
                        nextWaveCooldownTime = 0;
                        labelClearWave.remove();
                        isClear = true;
                        GameUtils.isNextWave = false;
                        try {
                            // Saves the next round. Past round 45 the type moves N, H, E, M, D and
                            // the round resets to 1: clearing round 45 of "N" saves "H" round 1,
                            // while "D" keeps its type and restarts at round 1.
                            int startRound = defenceWaveManager.getWave() + 1;

                            if (startRound > 45) {
                                if (currentType.equals("N")) {
                                    DataManager.getInstance().setExpeditionType("H");
                                } else if (currentType.equals("H")) {
                                    DataManager.getInstance().setExpeditionType("E");
                                } else if (currentType.equals("E")) {
                                    DataManager.getInstance().setExpeditionType("M");
                                } else if (currentType.equals("M")) {
                                    DataManager.getInstance().setExpeditionType("D");
                                }
                                DataManager.getInstance().setExpeditionRound(1);
                            } else {
                                DataManager.getInstance().setExpeditionRound(startRound);
                            }
                            GameClearDialog expeditionResultDialog = new GameClearDialog("", GameUtils.dialogClearStyle(), gdxGame, 'E', null);
                            // The result dialog receives this round's JSON entry instead of a
                            // start time.
                            expeditionResultDialog.init(false, defenceWaveManager.getWave(), waveInfo);
                            stage.addActor(expeditionResultDialog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!isClear) {
                    // Remaining whole seconds, truncated. At the start i is 60 and shows "01:00";
                    // playTime 47.3 gives 12, shown as "00:12".
                    int i = (int) (limitTime - playTime);
                    String str;
                    if (i <= 0) {
                        timeLabel.setText("00:00");
                        isTimeOver = true;
                    } else {
                        if (i > 59) {
                            int val1 = i / 60;
                            int val2 = i % 60;
                            str = "0" + val1 + ":" + ((val2 < 10) ? ("0" + val2) : val2);
                        } else {
                            str = (i < 10) ? "00:0" + i : "00:" + i;
                            // From 10 seconds down the label turns red and stays red.
                            if (i <= 10) {
                                timeLabel.setColor(Color.RED);
                            }
                        }
                        timeLabel.setText(str);
                    }

                    playTime += Gdx.graphics.getDeltaTime();

                    // Heroes of type 'S' or 'M' do not count; if no other hero is alive, or the
                    // party is empty, the round is lost.
                    boolean isAllDie = true;
                    for (int j = 0; j < playerArray.size; j++) {
                        HeroActor hero = playerArray.get(j);
                        if (!hero.die && hero.heroType != 'S' && hero.heroType != 'M') {
                            isAllDie = false;
                            break;
                        }
                    }

                    // gameOverDialog stays set, so it is built only once; returning skips this
                    // frame's pool management and drawing.
                    if ((isAllDie || isTimeOver) && gameOverDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = Assets.defaultFont;
                        windowStyle.stageBackground = GameUtils.stageBackGround();
                        gameOverDialog = new GameOverDialog("", windowStyle, gdxGame, 1, playStartTime, 'E', null, 0, 0, null);
                        stage.addActor(gameOverDialog);
                        GameUtils.isPause = true;
                        return;
                    }

                }
            }
        }

        commonPoolManager();

        // Drag time grows only while dragging and stops growing once it reaches 2, even while
        // paused.
        if (touchDownTime < 2 && isTouchDragged) {
            touchDownTime += delta;
        }

        stage.act(delta);
        stage.draw();
        fps();
    }

    /**
     * 화면 터치가 끝나면
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Only touchUp calls the parent handler; none of these touch handlers checks idle mode.
        super.touchUp(x, y, pointer, button);
        return touchUp();
    }

    /**
     * 화면이 터치 되었을때
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return touchDown();
    }

    /**
     * 화면이 드래그 되었을 때
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return touchDragged();
    }

    @Override
    public boolean keyDown(int keycode) {
        // isBackPressed is read but not set here, so each Back or Delete press toggles the pause
        // dialog while that flag is false.
        if ((keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) && !isBackPressed) {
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
