/*
 * Runs a single skull wave in the 'P' mode, where the clear time is measured and reported. The
 * constructor registers the monster and skill pools, guarded by marker keys in
 * UiHelper.textValues, builds the spawner, loads the wave given by type and updates a saved
 * count/time pair. render() shows the running clear time and opens a game-over dialog when the
 * watched value drops to zero. Once the field and its effects are empty, it shows "Lv N CLEAR" for
 * 1.5 s and then stores the capped clear level and the elapsed time. It reports them through
 * recordClear and opens a reward dialog. No further wave is loaded after that.
 */
package app.monster2;

import util2.ObjectPool;
import util2.Pools;
import util2.Clock;
import util2.DataNode;

import app.monster.RiderSkull;
import app.monster.SkullWarrior;
import app.monster.SkullYetiMonster;
import app.monster.BatBombMonster;
import app.monster.OnagerSkull;
import app.monster.StoneSkull;
import app.monster.SkullBoss;
import app.monster.SpearmanSkull;

import app.effect.SkullSkillActor;

import app.core.AssetLoader;
import app.core.UiHelper;

import game.audio.MonsterSpawner;
import game.audio.SaveData;

import game.hero.skill.Hero;

import ui.AppContext;
import app.dialog.GameOverDialog;
import app.dialog.RewardDialog3;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

public class SkullStageScreen extends BattleScreen2 {

    /**
     * Built on the first defeat frame and reused; keyDown ignores BACK while it is shown.
     */
    GameOverDialog resultWindow;
    private Label clearLabel;
    /**
     * Seconds since the field became empty; the reward step runs at 1.5.
     */
    private float clearDelay = 0f;
    /**
     * Holds the start timestamp in milliseconds until the clear frame, where it becomes the clear
     * duration; both recordClear and saveRaidClearTime receive the duration.
     */
    private long startTime2 = 0;
    /**
     * Set by the reward step, which stops the timer text and any repeat of the clear sequence.
     */
    private boolean finished;
    /**
     * Upper bound on the saved clear level; higher waves are stored as 38.
     */
    private final int maxLevel = 38;
    private int level;
    private DataNode saveData;
    private n_2 bgTexture1;
    private n_2 bgTexture2;
    private Label timerLabel;

    public SkullStageScreen(AppContext gameInterface, DataNode saveData, int type, long mt) {
        super(gameInterface);

        level = type;
        this.saveData = saveData;
        finished = false;

        registerSkullMonsters();
        // Runs after the pools exist and before the spawner that loads the first wave is built.
        super.startStage('P');

        battle = new MonsterSpawner(stage, monsters, monsterGroup, cannons, effects, expBar, saveData, 'P');
        battle.loadWave(level);

        bgTexture1 = UiHelper.getAtlas("bg").I("bg1");
        bgTexture2 = UiHelper.getAtlas("bg").I("castle");

        // The count drops by one, clamped at zero. Only the count is saved when a time is already
        // stored and the new count is not 4; otherwise the count is saved together with mt. So a
        // stored time of 0 always records mt, and a count going from 5 to 4 does too.
        long oct = SaveData.getInstance().getOccupyCntTime();
        int oc = SaveData.getInstance().getOccupyCnt();
        oc--;
        try {
            if (oc < 0)
                oc = 0;
            if (oct > 0 && oc != 4) {
                SaveData.getInstance().setOccupyCnt(oc);
            } else {
                SaveData.getInstance().setOccupyCntAndTime(mt, oc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The marker key limits the skill pool to one registration per textValues lifetime, across
        // all instances of this screen.
        if (UiHelper.textValues.get("SkullMonsterSkill") == null) {
            Pools.register(SkullSkillActor.class,
                    new ObjectPool<SkullSkillActor>(1, 100) {
                        @Override
                        protected SkullSkillActor newObject() {
                            UiHelper.log("SkullMonsterSkill SkullMonsterSkill()!!");
                            return new SkullSkillActor();
                        }
                    });
            UiHelper.textValues.put("SkullMonsterSkill", "SkullMonsterSkill");
        }

        // Copies the base startTime as this run's start; render later turns it into a duration.
        startTime2 = startTime;
    }

    @Override
    public void show() {
        super.show();
        Image timer_frame = new Image(UiHelper.getAtlas("gui").I("Price_entry_bg"));
        Image timer = new Image(UiHelper.getAtlas("icon").I("timer"));
        timer_frame.setBounds(AssetLoader.designWidth / 2 - 90, AssetLoader.designHeight - 110, 180, 45);
        timer.setPosition(AssetLoader.designWidth / 2 - 80, AssetLoader.designHeight - 102.5f);

        timerLabel = new Label("", UiHelper.getSubLabelStyle());
        timerLabel.setAlignment(Align.center);
        timerLabel.setBounds(AssetLoader.designWidth / 2 - 90, AssetLoader.designHeight - 110, 180, 45);

        stage.addActor(timer_frame);
        stage.addActor(timer);
        stage.addActor(timerLabel);

        clearLabel = new Label("", UiHelper.getInfoLabelStyle());
        clearLabel.setPosition(0, AssetLoader.designHeight / 2 + 10);
        clearLabel.setWidth(AssetLoader.designWidth);
        clearLabel.setAlignment(Align.center);

        layoutActors();
        playBattleMusic();

    }

    /**
     * Adds the reward's "score" to the saved total, then sends it with the capped level, the clear
     * duration, the summed power and three parallel comma lists. Entries in monsters with unitType
     * 'S' are skipped. Any exception is printed and swallowed, so the reward flow goes on.
     */
    public void recordClear(DataNode items2, int rd) {
        try {
            UiHelper.getElapsedServerTime();
            int mt = items2.getInt("score");
            int sc = SaveData.getInstance().getOccupyScore();
            sc += mt;
            SaveData.getInstance().setOccupyScore(sc);
            UiHelper.bannerCode = null;
            int ls = 0;
            Hero selected = null;
            long sumX = 0;
            String sList = "";
            String lvs = "";
            String gradet = "";
            // ls counts the included entries so that only the first one is written without a
            // leading comma; two entries A and B give "A,B".
            for (int i = 0; i < monsters.size; i++) {
                selected = monsters.get(i);
                if (selected.unitType != 'S') {
                    if (ls == 0) {
                        sList = selected.getName();
                        lvs = selected.grade2;
                        gradet = selected.reinforce;
                    } else {
                        sList += "," + selected.getName();
                        lvs += "," + selected.grade2;
                        gradet += "," + selected.reinforce;
                    }
                    sumX += selected.power;
                    ls++;
                }
            }
            UiHelper.user.sendOccupyResult(UiHelper.getElapsedServerTime(), SaveData.getInstance().getOccupyRewardDate(), rd, sc, startTime2, sumX, sList, lvs, gradet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "SkullBaseMonster" marker makes every later call a no-op, so each skull type is
     * registered with Pools only once.
     */
    public void registerSkullMonsters() {
        if (UiHelper.textValues.get("SkullBaseMonster") == null) {

            Pools.register(RiderSkull.class,
                    new ObjectPool<RiderSkull>(1, 10) {
                        @Override
                        protected RiderSkull newObject() {
                            UiHelper.log("Skull3Monster newObject()!!");
                            return new RiderSkull();
                        }
                    });

            Pools.register(SkullWarrior.class,
                    new ObjectPool<SkullWarrior>(1, 10) {
                        @Override
                        protected SkullWarrior newObject() {
                            UiHelper.log("Skull5Monster newObject()!!");
                            return new SkullWarrior();
                        }
                    });

            Pools.register(SkullYetiMonster.class,
                    new ObjectPool<SkullYetiMonster>(1, 10) {
                        @Override
                        protected SkullYetiMonster newObject() {
                            UiHelper.log("Skull6Monster newObject()!!");
                            return new SkullYetiMonster();
                        }
                    });
            Pools.register(BatBombMonster.class,
                    new ObjectPool<BatBombMonster>(1, 10) {
                        @Override
                        protected BatBombMonster newObject() {
                            UiHelper.log("Skull7Monster newObject()!!");
                            return new BatBombMonster();
                        }
                    });
            Pools.register(OnagerSkull.class,
                    new ObjectPool<OnagerSkull>(1, 10) {
                        @Override
                        protected OnagerSkull newObject() {
                            UiHelper.log("Skull8Monster newObject()!!");
                            return new OnagerSkull();
                        }
                    });
            Pools.register(StoneSkull.class,
                    new ObjectPool<StoneSkull>(1, 10) {
                        @Override
                        protected StoneSkull newObject() {
                            UiHelper.log("Skull9Monster newObject()!!");
                            return new StoneSkull();
                        }
                    });
            Pools.register(SkullBoss.class,
                    new ObjectPool<SkullBoss>(1, 10) {
                        @Override
                        protected SkullBoss newObject() {
                            UiHelper.log("Skull10Monster newObject()!!");
                            return new SkullBoss();
                        }
                    });
            Pools.register(SpearmanSkull.class,
                    new ObjectPool<SpearmanSkull>(1, 10) {
                        @Override
                        protected SpearmanSkull newObject() {
                            UiHelper.log("Skull11Monster newObject()!!");
                            return new SpearmanSkull();
                        }
                    });
            UiHelper.textValues.put("SkullBaseMonster", "SkullBaseMonster");
        }

    }

    @Override
    public boolean keyDown(int keyCode) {
        super.keyDown(keyCode);
        // touchHeld gates repeated BACK events until it is cleared elsewhere. BACK does nothing
        // while the result window is on stage. Otherwise it toggles the pause window, and
        // isPause is the paused/ended flag.
        if (keyCode == Keys.BACK || keyCode == Keys.BACKSPACE) {
            if (!touchHeld) {
                touchHeld = true;
                if (resultWindow != null && resultWindow.getStage() != null) {
                    return false;
                }
                if (pauseWindow.getStage() != null) {
                    pauseWindow.hide(null);
                    UiHelper.isPause = false;
                } else {
                    UiHelper.isPause = true;
                    UiHelper.showCentered(stage, pauseWindow);
                }
            }
        }
        return false;
    }

    @Override
    public void render(float arg0) {
        super.render(arg0);

        game.batch.C();
        game.batch.F(bgTexture1, -5, -5);
        game.batch.F(bgTexture2, -35, -50);
        game.batch.h();

        // isPause set to true freezes gameplay updates, as it does for both pause and defeat.
        // The background and the stage still draw.
        if (!UiHelper.isPause) {
            // Check for defeat
            if (UiHelper.audioController.getValue() <= 0) {
                UiHelper.isPause = true;

                if (resultWindow == null) {
                    Window.WindowStyle style = new Window.WindowStyle();
                    style.titleFont = AssetLoader.defaultFont;
                    style.stageBackground = UiHelper.getBlackDrawable();
                    resultWindow = new GameOverDialog("", style, game, battle.getWave(), startTime, 'P', null, battle.getWave(), 0L, null);

                    stage.addActor(resultWindow);
                }
            }

            // Updates only until the reward step and only while effects exist. The value is in
            // seconds with one decimal, so 12,345 ms shows "12.3s".
            if (!finished && effects.size > 0) {
                long ct = Clock.millis();
                float xx = ct - startTime2;
                timerLabel.setText(String.format(Locale.KOREA, "%.1f", xx / 1000.0f) + "s");

            }

            drawRange();
            if (battle.hasMonsters()) {// Fight!
                battle.update(arg0);
            } else {
                // The finished check prevents the clear sequence from running again once the
                // reward dialog is up.
                if (effects.size == 0 && !finished) {

                    clearDelay += arg0;
                    // debugMode latches the first clear frame. It stops tower dragging, shows the
                    // clear label, empties mainGroup and turns startTime2 into a duration; for
                    // example, a start of 1,000,000 and a clear at 1,045,500 give 45,500 ms.
                    if (!UiHelper.debugMode) {
                        UiHelper.debugMode = true;
                        towerBar.dragging = false;
                        towerBar.setTouchable(Touchable.disabled);
                        if (clearLabel.getStage() == null) {
                            clearLabel.setText("Lv " + battle.getWave() + " CLEAR");
                            stage.addActor(clearLabel);
                            UiHelper.mainGroup.clear();
                        }
                        long mt = Clock.millis();
                        startTime2 = mt - startTime2;
                        UiHelper.startTime = mt;
                    }
                    // The reward node is looked up in occupyTbl.reward by the wave number as a
                    // string. The saved clear level only rises and is capped, so wave 40 stores
                    // 38. recordClear gets the capped level, while the dialog gets the uncapped
                    // wave.
                    if (clearDelay >= 1.5f) {
                        finished = true;
                        clearDelay = 0;
                        clearLabel.remove();
                        UiHelper.debugMode = false;
                        DataNode xData = SaveData.getInstance().getStageTable();
                        xData = xData.get("occupyTbl");
                        DataNode items2 = xData.get("reward");
                        items2 = items2.get(Integer.toString(battle.getWave()));
                        try {
                            int rd = SaveData.getInstance().getOccupyClearLevel();
                            int xr = battle.getWave();
                            if (xr > maxLevel)
                                xr = maxLevel;
                            if (xr > rd) {
                                SaveData.getInstance().setOccupyClearLevel(xr);
                            }
                            this.recordClear(items2, xr);
                            SaveData.getInstance().saveRaidClearTime(xr, startTime2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RewardDialog3 resultWindow2 = new RewardDialog3("", UiHelper.createWindowStyle(), game, 'P', null);
                        resultWindow2.setup(false, battle.getWave(), items2);
                        stage.addActor(resultWindow2);
                    }
                }
            }

        }

        // accumulate hold time while a tap is armed
        if (holdTime < 2.0f && tapArmed) {
            holdTime += arg0;
        }

        // Runs every frame so finished effects leave the list; the clear check above depends on
        // effects.size reaching zero.
        removeFinishedEffects();

        stage.act(arg0);
        stage.draw();

    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // The coordinates are ignored; the base handlers track the gesture.
        return handleTouchDown();
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return handleTouchHold();
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int keyCode) {
        // Base touch-up first, then the hold/tap release handling.
        super.touchUp(x, y, pointer, keyCode);
        return handleTouchUp();
    }

}
