/*
 * Runs one battle screen: startStage resets the shared UiHelper counters, loads saved units into
 * the monster list and groups, and builds the top bar and HUD. layoutActors then stacks the
 * remaining groups, the buff bar, the skill bar and the touch boxes onto the stage. render
 * advances timers and resets and shakes the camera each frame, and drawRange re-sorts the unit
 * group. The handleTouchDown, handleTouchHold and handleTouchUp trio turns pointer input into
 * tower range previews, touch-skill launches and the selection and dragging of one target unit.
 * State is shared through UiHelper static fields and the SaveData and QuestState singletons, and
 * battle must be set before the buff and speed controls are built.
 */
package app.monster2;

import shapes.ShapeDrawer;

import app.dialog.ConfirmDialog;
import app.effect2.MessageBanner;
import app.effect2.QuestBar;
import app.monster.Enemy;
import app.monster.Enemy2;
import app.skill.SkillEffect;
import app.skill.TouchSkillEffect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import core2.GameScreen;
import core2.InputHandler;
import core2.InputMultiplexer;
import core2.Time;

import db.QueryResult;

import game.audio.Completable;
import game.audio.DescendingYComparator;
import game.audio.HudLabels;
import game.audio.MonsterSpawner;
import game.audio.ScreenShake;
import game.audio.SaveData;
import game.audio.SkillBar;
import game.audio.SoundManager;
import game.audio.QuestState;
import game.audio.TouchTooltip;

import game.hero.skill.Hero;

import gauge.AudioSlider;
import gauge.ExpBar;
import gauge.MusicSlider;

import gfx.Pixmap;
import gfx.Renderer;
import gfx.Texture;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;

import ui.AppContext;

import util.HitBox;
import util.MathUtil;
import util.Vec2;

import util2.Clock;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;
import util2.ActorArray;
import util2.Updater;

import viewport.FitViewport;

import java.util.HashMap;

/**
 * Serves as both the screen and an input processor; show puts it ahead of the stage in a
 * multiplexer, and each touch callback here returns false so the stage still receives every event.
 */
public class BattleScreen2 implements GameScreen, InputHandler {
    public AppContext game;
    /**
     * Camera sized to the design resolution; render pushes its combined matrix to the shared
     * batch, and drawRange gives it to the range renderer.
     */
    Renderer cam;
    Table touchBoxTable = null;
    SkillBar towerBar;
    Stage stage;

    /**
     * Camera centre captured in the constructor; render writes it back every frame before applying
     * shake, so shake offsets never build up across frames.
     */
    public float cameraStartX;
    public float cameraStartY;
    /**
     * Units created in startStage; the touch handlers hit-test them in list order, so when two
     * overlap the earlier one wins.
     */
    ObjectList<Hero> monsters;
    MonsterSpawner battle;
    /**
     * After startStage this is the same list object as UiHelper.objectCache, so clearStage freeing
     * the cache also empties it.
     */
    ObjectList<Enemy2> effects;
    ObjectPool<Enemy> enemyPool;
    Group monsterGroup, bulletGroup;
    DescendingYComparator renderBuffer;
    /**
     * Single-character mode set by startStage; it decides which units are skipped and which
     * controls and music appear, and it is the key under which the chosen target is saved.
     */
    char gameMode = 'L';

    /**
     * Units whose kind is 'T'; handleTouchDown checks them before ordinary units, so a touch on
     * one shows its range instead of selecting anything.
     */
    ObjectList<Hero> towerList = new ObjectList();
    /**
     * Set on touch down over a tower and cleared on the next touch up; drawRange draws a circle
     * only while this is non-null.
     */
    Hero hoveredTower;

    // Tower targeting
    Vec2 touchPoint;
    /**
     * Panel at (323, 653) showing the icon of the current target; touching it while it is visible
     * drops the target.
     */
    Table targetPanel;
    Image targetImage;
    /**
     * The chosen unit; while its visible flag is false it is the active target, shown in the panel
     * and moved by dragTarget. With the flag true the panel is hidden and dragTarget ignores the
     * unit, though this field still refers to it.
     */
    Hero selectedTarget ;

    /**
     * Set only when a touch down gets past every UI and tower check; handleTouchHold needs it to
     * drag, handleTouchUp needs it to count a tap, and touch up clears it.
     */
    boolean tapArmed = false;
    /**
     * Unit under the latest touch down; a tap counts only when touch up lands on this same unit.
     */
    Hero lastTouched;
    /**
     * Press duration in seconds as read by the touch handlers: above 0.5 a hold drags the target,
     * and at most 1.5 a release still counts as a tap; touch up resets it to zero.
     */
    float holdTime = 0;
    public boolean touchHeld = false;
    ShapeDrawer rangeRenderer;
    boolean showFps = false;

    public long startTime = 0;
    /**
     * Seconds of counted play time since the last save; render writes the play time each time this
     * reaches 3.
     */
    private float saveTimer = 0;
    /**
     * Advanced by render only while not paused, and consumed by removeFinishedEffects.
     */
    public float spawnTimer = 0;
    ExpBar expBar;
    ImageButton pauseButton;
    ConfirmDialog pauseWindow;
    public Label treasureLabel;
    Image treasureIcon;
    Table buffTable, buffTooltip;
    QuestBar questPanel;
    ImageButton questButton;
    boolean active = true ;
    /**
     * Horizontal distance of the quest panel from the right design edge, 280 for any language
     * other than "ko" and 260 for "ko". The open panel sits at designWidth - questOffset, and the
     * closed one at designWidth + questOffset, wholly past the right edge.
     */
    int questOffset = 260;
    public boolean hintShown = false;
    /**
     * Set by buildTouchBoxes when any touch box has a positive count; addSpeedButton reads it, so
     * the speed button is only raised if buildTouchBoxes ran first.
     */
    boolean hasTouchBoxes = false;
    Image hintImage;
    Group extraGroup;

    /**
     * Centres the camera on the design area and gives the stage a viewport of the same design
     * size. The debug flag and the shared screen shake are reset so a new battle starts without
     * leftover state.
     */
    public BattleScreen2(AppContext game) {
        this.game = game;
        cam = new Renderer();
        cam.setToOrtho(false, AssetLoader.designWidth, AssetLoader.designHeight);
        cam.position.set(AssetLoader.designWidth / 2, AssetLoader.designHeight / 2, 0);
        stage = new Stage(new FitViewport(AssetLoader.designWidth, AssetLoader.designHeight));
        cameraStartX = cam.position.x;
        cameraStartY = cam.position.y;
        UiHelper.debugMode = false;
        ScreenShake.getInstance().reset();
    }

    /**
     * Adds the fast-forward toggle at the lower right. It goes to y 75 only in mode 'I' with touch
     * boxes, which clears the touch box table ending at y 70 (10 + 60); otherwise it sits at y 15.
     * UiHelper.fastForward mirrors the checked state, and the button can stay checked only while
     * battle reports a boost or a speed ad, so battle must be set first.
     */
    public void addSpeedButton() {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Fast-forward_Pressed")));
        style.checked = style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Fast-forward_Yellow")));

        ImageButton btn = new ImageButton(style);
        btn.setName("monsterMoveSpeedBtn");
        if(hasTouchBoxes && gameMode =='I')
            btn.setPosition(AssetLoader.designWidth - 70, 75);
        else
            btn.setPosition(AssetLoader.designWidth - 70, 15);
        // The initial state uses the same boost or speed-ad check as the listener, so a screen
        // built during a boost starts out fast-forwarding.
        if (battle.isBoostActive() || battle.isSpeedAdActive()) {
            UiHelper.fastForward = true;
            btn.setChecked(true);
        } else {
            UiHelper.fastForward = false;
            btn.setChecked(false);
        }

        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton b = (ImageButton) actor;
                // During a boost the flag just follows the toggle; without one the button is
                // forced back to unchecked and a three-second banner is shown.
                if (battle.isBoostActive() || battle.isSpeedAdActive()) {
                    if (b.isChecked()) {
                        UiHelper.fastForward = true;
                    } else {
                        UiHelper.fastForward = false;

                    }
                } else {
                    UiHelper.fastForward = false;
                    b.setChecked(false);
                    // The banner comes from a pool and is also put in sceneActors so
                    // removeFinishedEffects can free it once it reports complete.
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    String message = UiHelper.getBundle().get("label.t039");
                    banner.showMessage(message, 3);
                    stage.addActor(banner);
                    if(UiHelper.sceneActors!=null) UiHelper.sceneActors.add(banner);
                }
            }
        });
        stage.addActor(btn);
    }

    /**
     * Sweeps finished items out of the two shared lists. Each list is walked from the end, so
     * removeIndex never shifts an entry that has not been visited yet. Every sceneActors entry
     * must implement Completable or the cast throws; a finished one goes back to its pool, is
     * detached from mainGroup and is dropped from the list.
     */
    public void removeFinishedEffects() {
        if (UiHelper.sceneActors != null) {
            int i = UiHelper.sceneActors.size;
            while (--i >= 0) {
                Completable e = (Completable) UiHelper.sceneActors.get(i);
                if (e.isComplete()) {
                    Pools.free(e);
                    if (e instanceof Actor) {
                        UiHelper.mainGroup.removeActor((Actor) e);
                    }

                    UiHelper.sceneActors.removeIndex(i);
                }
            }
        }

        if (effects != null) {
            // Once spawnTimer reaches one second the list is shuffled, which changes the order in
            // which its entries are visited, and the timer restarts from zero.
            if (spawnTimer >= 1) {
                spawnTimer = 0;
                effects.shuffle();
            }
            int j = effects.size;
            while (--j >= 0) {
                Enemy2 e = effects.get(j);
                if (e.isComplete()) {
                    effects.removeIndex(j);
                    if (e instanceof Enemy) {
                        Pools.free(e);
                    }else{
                        Pools.free(e);
                    }
                }
            }
        }
    }

    /**
     * Only asks the HudLabels singleton to refresh; nothing else happens here.
     */
    public void stopSounds() {
        HudLabels.getInstance().refresh();
    }

    /**
     * Lays out three board, icon and label groups across the top, each offset from the horizontal
     * centre: the boards span centre-242 to centre-36, centre-29 to centre+101 and centre+108 to
     * centre+238, with the icon 5 px and the label 40 px in from each board's left edge. The
     * labels are the shared HudLabels instances, so adding them here moves them into this stage.
     * The quest panel and toggle follow only when the panel reports active.
     */
    public void buildHud() {
        Actor board = new Image(UiHelper.getAtlas("gui").findRegion("Chain_Button_Empty"));
        board.setBounds((AssetLoader.designWidth / 2) - 242, AssetLoader.designHeight - 62, 206, 75);
        stage.addActor(board);
        Actor gold = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
        gold.setPosition((AssetLoader.designWidth / 2) - 237, AssetLoader.designHeight - 48);
        stage.addActor(gold);
        Actor goldLabel = HudLabels.getInstance().getGoldLabel();
        goldLabel.setBounds((AssetLoader.designWidth / 2) - 202, AssetLoader.designHeight - 48, 165, 28);
        stage.addActor(goldLabel);
        Actor board2 = new Image(UiHelper.getAtlas("gui").findRegion("Chain_Button_Empty"));
        board2.setBounds((AssetLoader.designWidth / 2) - 29, AssetLoader.designHeight - 62, 130, 75);
        stage.addActor(board2);
        Actor jewel = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
        jewel.setPosition((AssetLoader.designWidth / 2) - 24, AssetLoader.designHeight - 48);
        stage.addActor(jewel);
        Actor jewelLabel = HudLabels.getInstance().getJewelLabel();
        jewelLabel.setBounds((AssetLoader.designWidth / 2) + 11, AssetLoader.designHeight - 48, 90, 28);
        stage.addActor(jewelLabel);
        Actor board3 = new Image(UiHelper.getAtlas("gui").findRegion("Chain_Button_Empty"));
        board3.setBounds((AssetLoader.designWidth / 2) + 108, AssetLoader.designHeight - 62, 130, 75);
        stage.addActor(board3);
        Actor rune = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
        rune.setPosition((AssetLoader.designWidth / 2) + 113, AssetLoader.designHeight - 48);
        stage.addActor(rune);
        Actor rankLabel = HudLabels.getInstance().getRankLabel();
        rankLabel.setBounds((AssetLoader.designWidth / 2) + 148, AssetLoader.designHeight - 48, 85, 28);
        stage.addActor(rankLabel);

        questPanel = new QuestBar();
        questPanel.refresh();
        if(questPanel.active) {
            ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
            style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("questR")));
            style.checked = style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("questL")));
            questButton = new ImageButton(style);
            questPanel.setButton(questButton);
            if (!SaveData.getInstance().getLanguage().equals("ko")) {
                questOffset = 280;
            }else{
                questOffset = 260;
            }
            // The saved "quest" option decides the starting side: true parks the panel off-screen
            // with the button checked, false starts it open. Example with offset 280: closed x is
            // designWidth + 280, open x is designWidth - 280.
            if (SaveData.getInstance().isOptionOn("quest")) {
                questPanel.setPosition(AssetLoader.designWidth + questOffset, AssetLoader.designHeight - 122);
                questButton.setChecked(true);
            } else {
                questPanel.setPosition(AssetLoader.designWidth - questOffset, AssetLoader.designHeight - 122);
                questButton.setChecked(false);
            }

            stage.addActor(questPanel);
            questButton.setBounds(AssetLoader.designWidth - 28, AssetLoader.designHeight - 122, 25, 50);
            questButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Button b = (ImageButton) actor;
                    // The move action comes from the Actions pool and may be null, in which case
                    // the click changes nothing. Otherwise the panel slides for 0.4 s to the
                    // closed or open x, and the checked state is saved so the next buildHud
                    // restores it.
                    MoveToAction move = Actions.action(MoveToAction.class);
                    if (move != null) {

                        move.setY(AssetLoader.designHeight - 122);
                        if (b.isChecked()) {
                            move.setDuration(0.4f);
                            move.setX(AssetLoader.designWidth + questOffset);
                        } else {
                            move.setDuration(0.4f);
                            move.setX(AssetLoader.designWidth - questOffset);
                        }
                        questPanel.addAction(move);
                        SaveData.getInstance().setOption("quest", b.isChecked());
                    }
                }
            });
            stage.addActor(questButton);
        }
    }

    /**
     * Draws the frame rate near the top centre only when showFps is true, opening and closing the
     * shared batch itself.
     */
    public void drawFps() {
        if (showFps) {
            game.batch.begin();
            AssetLoader.defaultFont.draw(game.batch, "fps=" + Time.DeltaTimer.getFps(), AssetLoader.designWidth / 2 + 225, AssetLoader.designHeight - 40);
            game.batch.end();
        }
    }

    /**
     * Builds the buff icon row and its shared tooltip. The dwarf bonus falls back to 0 without
     * battle, but battle is used unguarded further down, so it must be set. treasureAds holds when
     * a treasure ad or a boost is active, the treasure bonus is positive, or the "RS01" item count
     * is positive. Icons are added in the order speed, treasure, gold, dwarf.
     */
    public void buildBuffBar() {
        float m = battle!=null?battle.getDwarfBonus():0;

        boolean treasureAds = false;
        if(battle!=null) {
            int attackBonus = QuestState.getInstance().getItemCount("RS01");
            treasureAds = battle.isTreasureAdActive() || battle.isBoostActive() || QuestState.getInstance().getTreasureBonus()>0 || attackBonus>0;
        }
        // --- Tooltip Table Setup ---
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0f, 0f, 0f, 0.7f); // Black with 70% opacity
        pixmap.drawPixel(0, 0);
        // The one-pixel texture is stretched over the whole tooltip, and the pixmap is disposed
        // right after the texture is built from it.
        TextureRegionDrawable buffDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        // The dwarf message is built once here, so its tooltip keeps showing the bonus as it was
        // when the bar was built.
        String msg = UiHelper.getBundle().get("label.t006") + " +" + (m) + "%";
        buffTooltip = new Table();
        buffTooltip.setBackground(buffDrawable);
        // Both widths end at x 313 (73 + 240 and 3 + 310), the right edge of the buff table (163 +
        // 150), so the tooltip lines up with the icons in either language.
        if (SaveData.getInstance().getLanguage().equals("ko")) {
            buffTooltip.setBounds(73, AssetLoader.designHeight - 65, 240, 32);
        } else {
            buffTooltip.setBounds(3, AssetLoader.designHeight - 65, 310, 32);
        }
        buffTooltip.setVisible(false);

        final Label label = new Label("", UiHelper.getCaptionLabelStyle());
        label.setName("label_buffMsg");
        label.setAlignment(1);
        buffTooltip.add(label).width(240).height(35);
        stage.addActor(buffTooltip);

        // A touch on an icon usually lands on the unnamed image inside a button, so the parent's
        // name picks the text; named value labels and the dwarf image are matched by their own
        // names. Returning true keeps this listener receiving the touch, so touchUp can hide the
        // tooltip.
        InputListener infoListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Actor obj = event.getTarget();
                if (obj != null) {

                    if (obj.getName() == null) {
                        if (obj.getParent() != null && obj.getParent().getName().equals("goldPer")) {
                            label.setText(UiHelper.getBundle().get("other.reward.gold1") + " +" + battle.getGoldBonus() + "%");
                        } else if (obj.getParent() != null && obj.getParent().getName().equals("treasurePer")) {
                            label.setText(UiHelper.getBundle().get("label.t021") + " +" + QuestState.getInstance().getTreasureBonus() + "%");
                        } else if (obj.getParent() != null && obj.getParent().getName().equals("speedBuff")) {
                            label.setText(UiHelper.localize("other.reward.speed"));
                        }
                    } else if (obj.getName() != null && obj.getName().equals("dwarfPer")) {
                        label.setText(msg);
                    } else if (obj.getName() != null && obj.getName().equals("b_goldAds")) {
                        label.setText(UiHelper.getBundle().get("other.reward.gold1") + " +" + battle.getGoldBonus() + "%");
                    } else if (obj.getName() != null && obj.getName().equals("b_treasureAds")) {
                        label.setText(UiHelper.getBundle().get("label.t021") + " +" + QuestState.getInstance().getTreasureBonus() + "%");
                    }else if (obj.getName() != null && obj.getName().equals("b_speedAds")) {
                        label.setText(UiHelper.localize("other.reward.speed"));
                    }
                    if (label.toString().length() > 0) {
                        buffTooltip.setVisible(true);
                    }
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buffTooltip.setVisible(false);
            }
        };

        // --- Buff Buttons ---
        buffTable = new Table();
        buffTable.setName("buffTbl");
        buffTable.right();
        buffTable.setBounds(163, AssetLoader.designHeight - 108, 150, 40);
        // The speed icon needs a speed ad or a boost. Its value label is attached only for the
        // speed ad, and because that label is named "b_speedAds", a touch on it picks the speed
        // text directly.
        if(battle.isSpeedAdActive() || battle.isBoostActive()) {
            ImageButton speedBuff = new ImageButton(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("buff_speed"))));
            speedBuff.setName("speedBuff");
            speedBuff.addListener(infoListener);
            buffTable.add(speedBuff).width(40).height(40).padRight(3);
            if(battle.isSpeedAdActive()){
                final Label lblSpeed = new Label("", UiHelper.getValueLabelStyle());
                lblSpeed.setName("b_speedAds");
                lblSpeed.setColor(Color.WHITE);
                lblSpeed.setBounds(0, -5, 40, 15);
                lblSpeed.setAlignment(1);
                speedBuff.addActor(lblSpeed);
            }

        }
        // Added when treasureAds holds; its value label appears only while a treasure ad is
        // active.
        if(treasureAds) {
            ImageButton treasureBuff = new ImageButton(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("buff_treasure"))));
            treasureBuff.setName("treasurePer");
            treasureBuff.setVisible(treasureAds);
            treasureBuff.addListener(infoListener);
            buffTable.add(treasureBuff).width(40).height(40).padRight(3);
            if(battle.isTreasureAdActive()){
                final Label lblTreasure = new Label("", UiHelper.getValueLabelStyle());
                lblTreasure.setName("b_treasureAds");
                lblTreasure.setColor(Color.WHITE);
                lblTreasure.setBounds(0, -5, 40, 15);
                lblTreasure.setAlignment(1);
                treasureBuff.addActor(lblTreasure);
            }
        }
            // The gold icon is added without any condition, unlike the others; its value label
            // appears only while a gold ad is active.
            ImageButton goldBuff = new ImageButton(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("buff_gold"))));
            goldBuff.setName("goldPer");
            buffTable.add(goldBuff).width(40).height(40);
            goldBuff.addListener(infoListener);
            if(battle.isGoldAdActive()){
                final Label lblGold = new Label("", UiHelper.getValueLabelStyle());
                lblGold.setName("b_goldAds");
                lblGold.setColor(Color.WHITE);
                lblGold.setBounds(0, -5, 40, 15);
                lblGold.setAlignment(1);
                goldBuff.addActor(lblGold);
            }

        // The dwarf icon is a plain Image rather than a button, and it appears only in modes 'D'
        // and 'K'.
        if(gameMode=='D' || gameMode == 'K') {
            Actor dwarfBuff = new Image(UiHelper.getAtlas("icon").findRegion("buff_dwarf"));
            dwarfBuff.setName("dwarfPer");
            buffTable.add(dwarfBuff).width(40).height(40).padLeft(3);
            dwarfBuff.addListener(infoListener);
        }

        stage.addActor(buffTable);
        // battle receives the table and the tooltip, and refreshBuffs runs last, after every icon
        // exists.
        battle.setInfoTable(buffTable, buffTooltip);
        battle.refreshBuffs();
    }

    /**
     * Starts a stage in the given mode. All shared UiHelper run counters and flags are zeroed, the
     * two totals maps are reused or created, and clearStage frees leftovers before effects is
     * pointed at the shared cache. Units are then read from SaveData, placed and grouped, a saved
     * target is restored, and the top bar and HUD are built. layoutActors relies on the groups
     * made here, so it has to run afterwards.
     */
    public void startStage(char mode) {
        UiHelper.startTime = startTime = Clock.now();
        UiHelper.accumulatedDamage = 0;
        UiHelper.lastSyncTime = 0;
        UiHelper.goldCount = 0;
        UiHelper.gemCount = 0;
        UiHelper.level = 0;
        UiHelper.wave = 0;
        UiHelper.lastSaveTime = 0;
        UiHelper.score = 0;
        UiHelper.combo = 0;
        UiHelper.currentStage = 0;
        UiHelper.fastForward = false;
        UiHelper.isIdle = false;
        if(UiHelper.longTotals==null)
            UiHelper.longTotals = new HashMap<>();
        else
            UiHelper.longTotals.clear();
        if(UiHelper.counts==null)
            UiHelper.counts = new HashMap<>();
        else
            UiHelper.counts.clear();
        UiHelper.attackLevel =0;
        UiHelper.defenseLevel =0;
        UiHelper.speedLevel =0;
        touchPoint = new Vec2();
        gameMode = mode;

        clearStage();
        if (UiHelper.objectCache == null) UiHelper.objectCache = new ObjectList();
        effects = UiHelper.objectCache;

        monsters = new ObjectList();
        monsterGroup = new Group();
        bulletGroup = new Group();
        renderBuffer = new DescendingYComparator();

        CryptoHelper enc = CryptoHelper.getInstance();
        try {
            String order = SaveData.getInstance().getBatch();
            String sort = "";
            HashMap<String, String> whereArgs = new HashMap();
            // Only rows whose isCall column equals the encrypted "Y" are read. When a batch column
            // name is saved, rows must also have a non-empty value there, and they come back
            // sorted by it in ascending order.
            whereArgs.put("isCall", "= '" + enc.encrypt("Y") + "'");
            if (order != null) {
                whereArgs.put(order, "!= '' ");
                sort = " order by " + order + " asc";
            }
            int defenceStage = SaveData.getInstance().getDefenceLastClearWave();
            QueryResult c = SaveData.getInstance().queryTable(null, whereArgs, sort);
            // Any exception, such as a non-numeric slot value in Integer.parseInt, ends the whole
            // loop; units added before it stay loaded and the rest of startStage still runs.
            while (c.next()) {
                String key = c.getString("id");
                // The row id is mapped through UiHelper.savedValues to the unit id used for
                // creation, stats and the target name.
                String id = UiHelper.savedValues.get(key);
                String o = c.getString(order);
                Hero unit = UiHelper.createUnit(id, monsters, monsterGroup, bulletGroup);
                // In mode 'E', units of kind 'T' or 'B' are still created but are skipped before
                // being placed or added to monsters.
                if (mode == 'E') {
                    if (unit.kind == 'T' || unit.kind == 'B') {
                        continue;
                    }
                }
                if (unit.kind == 'T') {
                    towerList.add(unit);
                }
                // The slot index is the value of the sort column, so a unit's position follows its
                // saved order value.
                float[] pos = UiHelper.getSlotPosition(Integer.parseInt(o), false, mode);
                unit.setElement(mode);
                unit.loadStatsFromRecord(id, c);
                unit.loadEffects();
                // These two unit ids get the fixed positions (180, -55) and (190, -55) instead of
                // their slot position.
                if (id.equals("tesla0"))
                    unit.initHero(180, -55, id, effects);
                else if (id.equals("tesla3"))
                    unit.initHero(190, -55, id, effects);
                else
                    unit.initHero(pos[0], pos[1], id, effects);
                // While the last cleared defence wave is at most 800, a unit with grade2 of 6 or
                // more, or reinforce of 15 or more, resets the hero stats and switches to
                // MainScreen. The loop stops, that unit is not added, and the method still
                // finishes building this screen. Example: grade2 "5" with reinforce "15" triggers
                // it.
                if (defenceStage <= 800) {
                    int grade = Integer.parseInt(unit.grade2);
                    int rc = Integer.parseInt(unit.reinforce);
                    if (grade >= 6 || rc >= 15) {
                        SaveData.getInstance().resetHeroStats();
                        game.setScreen(new MainScreen(game, gameMode));
                        break;
                    }
                }

                monsters.add(unit);
                String kill = c.getString("monsterKill");
                QuestState.getInstance().setMonsterKill(id, kill);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rangeRenderer = new ShapeDrawer();
        targetImage = new Image();
        targetPanel = new Table();
        targetPanel.setName("targetPanel");
        targetPanel.setBackground(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("BackBTN_Square_Small_Pressed")));
        targetPanel.setBounds(323, 653, 65, 65);
        targetPanel.addActor(this.targetImage);
        this.targetImage.setBounds(0, 0, 65, 65);
        this.targetPanel.setVisible(false);
        // Touching the panel while it shows a target hides the panel, gives the unit its visible
        // flag back and clears the saved target for this mode. Returning false keeps the listener
        // out of the rest of that touch.
        this.targetPanel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (targetPanel.isVisible()) {
                    targetPanel.setVisible(false);
                    if(selectedTarget != null){
                        selectedTarget.visible = true;
                        selectedTarget.atBoundary = false;
                        SaveData.getInstance().setTargetValue(String.valueOf(gameMode),"");
                    }
                }
                return false;
            }
        });
        this.stage.addActor(this.targetPanel);
        String targetName = SaveData.getInstance().getTargetValue(String.valueOf(gameMode));

        if (monsters != null) {
            // Units are added to monsterGroup from last to first, and drawRange re-sorts the group
            // each time it runs. Each unit's longTotals entry starts at 0 under its name.
            for (int i = monsters.size - 1; i >= 0; i--) {
                Hero unit = monsters.get(i);
                monsterGroup.addActor(unit);
                if (UiHelper.longTotals != null)
                    UiHelper.longTotals.put(unit.getName(), 0L);
                // A matching unit is left in the same state a confirming tap produces, including
                // as lastTouched, and the panel shows its icon.
                if (targetName != null && targetName.equals(unit.getName())) {
                    if (this.targetImage != null) {
                        this.targetImage.setDrawable(unit.getIconDrawable());
                        this.targetImage.setName("targetImg_" + unit.getName());
                    }
                    targetPanel.setVisible(true);
                    selectedTarget = unit;
                    selectedTarget.visible = false;
                    selectedTarget.atBoundary = false;
                    lastTouched = selectedTarget;
                }

            }
        }
        // With no matching unit the saved name is cleared, so a name that matches nothing is not
        // carried into the next start.
        if(selectedTarget == null){
            SaveData.getInstance().setTargetValue(String.valueOf(gameMode),"");
        }
        // buildTopBar creates the pause button and window that handleTouchDown and pause use, so
        // it must run before touches are handled.
        buildTopBar();
        buildHud();
    }

    /**
     * Replaces any playing music. Mode 'R' loops "boss"; every other mode loops one of two tracks
     * at 0.65 volume, chosen by whether MathUtil.randomInt(0, 1) returns 0.
     */
    public void playBattleMusic() {
        SoundManager.getInstance().stopAllMusic();
        if (gameMode == 'R') {
            SoundManager.getInstance().playMusic("boss", true);
        } else {
            int a = MathUtil.randomInt(0, 1);
            if (a == 0)
                SoundManager.getInstance().playMusicWithVolume("defence1", true, 0.65f);
            else
                SoundManager.getInstance().playMusicWithVolume("defence2", true, 0.65f);
        }
    }

    /**
     * Stacks the rest of the screen onto the stage after startStage. Later additions draw above
     * earlier ones, so bullets lie under units, mainGroup lies above the overlay group, and in
     * mode 'D' extraGroup is on top. The buff bar is skipped in mode 'B', and buildTouchBoxes
     * creates the skill bar that handleTouchDown hit-tests.
     */
    public void layoutActors() {
        stage.addActor(bulletGroup);
        stage.addActor(monsterGroup);
        if(gameMode != 'B')
            buildBuffBar();
        // Tooltip table (initially hidden)
        final Table tooltip = new TouchTooltip(65, 0.5f);
        tooltip.setVisible(false);

        treasureIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_treasure"));
        treasureIcon.setPosition(15, 10);

        stage.addActor(treasureIcon);

        // The tooltip shows only while the treasure icon is held: touchDown returns true so the
        // same listener receives touchUp and hides it.
        treasureIcon.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tooltip.setVisible(true);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tooltip.setVisible(false);
            }
        });

        treasureLabel = new Label("X " + UiHelper.totalCount(), UiHelper.getSubLabelStyle());
        treasureLabel.setName("treasureCnt");
        treasureLabel.setPosition(65, 15);
        stage.addActor(treasureLabel);
        stage.addActor(tooltip);
        buildTouchBoxes();

        if (UiHelper.overlayGroup != null)
            stage.addActor(UiHelper.overlayGroup);
        // setupExtra runs after the overlay group is added and before mainGroup, so anything it
        // adds to the stage draws between the two.
        setupExtra();
        if (UiHelper.mainGroup != null) {
            stage.addActor(UiHelper.mainGroup);
        }
        if (gameMode == 'D') {
            if(extraGroup == null){
                extraGroup = new Group();
            }
            stage.addActor(extraGroup);
        }
    }

    public void setupExtra(){
    }

    /**
     * Frees everything left from a previous run without checking completion. Every sceneActors
     * entry goes back to its pool and leaves its parent, mainGroup and overlayGroup lose all their
     * children, and every objectCache entry is freed and removed. Entries must implement
     * Completable or the cast throws, and both lists are emptied from the end.
     */
    public void clearStage() {
        if (UiHelper.sceneActors != null) {
            int i = UiHelper.sceneActors.size;
            while (--i >= 0) {
                Completable e = (Completable) UiHelper.sceneActors.get(i);
                Pools.free(e);
                if (e instanceof Actor) {
                    ((Actor) e).remove();
                }
                UiHelper.sceneActors.removeIndex(i);
            }
        }

        if (UiHelper.mainGroup != null) {
            UiHelper.mainGroup.clear();
        }
        if (UiHelper.overlayGroup != null) {
            UiHelper.overlayGroup.clear();
        }
        if (UiHelper.objectCache != null) {
            int i = UiHelper.objectCache.size;
            while (--i >= 0) {
                Pools.free((Completable) UiHelper.objectCache.get(i));
                UiHelper.objectCache.removeIndex(i);
            }
        }
    }

    /**
     * Selection logic shared by touch down and touch up. A non-tap call only records lastTouched.
     * A tap on the lastTouched unit makes it the target when there is none, or switches to it,
     * releasing the old target if its name differs, and then flips its visible flag. Afterwards
     * the panel and the saved name for this mode are brought in line with selectedTarget.
     */
    public void selectTarget(Hero selected, boolean tap) {
        if (!tap) {
            lastTouched = selected;
        }

        // Example: touch down on unit U calls this with tap false, which sets lastTouched to U and
        // leaves no target. Touch up on U calls it with tap true, so U becomes the target with
        // visible false and the panel shows U. A second tap on U flips visible back to true, which
        // hides the panel while selectedTarget still refers to U.
        if (selectedTarget == null) {
            if (tap && lastTouched == selected) {
                selectedTarget = selected;
                selectedTarget.visible = false;
                selectedTarget.atBoundary = false;
            } else {
                selectedTarget = null;
            }

        } else if (tap && lastTouched == selected) {
            if (selectedTarget != null) {
                if (!selectedTarget.getName().equals(selected.getName())) {
                    selectedTarget.visible = true;
                    selectedTarget.atBoundary = false;
                }
            }
            selectedTarget = selected;
            if (!selectedTarget.visible) {
                selectedTarget.visible = true;
                selectedTarget.atBoundary = false;
            } else {
                selectedTarget.visible = false;
            }
        }
        // Saved values are compared before writing, so an unchanged target causes no write.
        if (selectedTarget != null) {
            if (selectedTarget.visible) {

                this.targetPanel.setVisible(false);
                this.targetImage.setName("");
                if (!SaveData.getInstance().getTargetValue(String.valueOf(gameMode)).equals(""))
                    SaveData.getInstance().setTargetValue(String.valueOf(gameMode), "");
            } else {
                this.targetImage.setDrawable(selectedTarget.getIconDrawable());
                this.targetImage.setName("targetImg_" + selectedTarget.getName());
                this.targetPanel.setVisible(true);
                if (!SaveData.getInstance().getTargetValue(String.valueOf(gameMode)).equals(selectedTarget.getName()))
                    SaveData.getInstance().setTargetValue(String.valueOf(gameMode), selectedTarget.getName());
            }
        } else {
            this.targetPanel.setVisible(false);
            if (!SaveData.getInstance().getTargetValue(String.valueOf(gameMode)).equals(""))
                SaveData.getInstance().setTargetValue(String.valueOf(gameMode), "");
        }
    }

    /**
     * Builds the skill bar at centre-275, y 3. In modes 'I' and 'B' it also builds a right-aligned
     * table of touch boxes at centre+290, y 10, 340 by 60. A box gets a button only when its saved
     * count is positive, and the table is added to the stage only if at least one button was made.
     */
    public void buildTouchBoxes() {
        // shortcut bar
        towerBar = new SkillBar();
        towerBar.populate((AssetLoader.designWidth / 2) - 275, 3, monsters, effects);
        stage.addActor(towerBar);
        if (gameMode == 'I' || gameMode == 'B') {
            String[] boxIds = new String[]{"touchBoxA", "touchBoxB", "touchBoxC", "touchBoxD", "touchBoxE"};

            touchBoxTable = new Table().right();
            touchBoxTable.setBounds((AssetLoader.designWidth / 2) + 290, 10, 340, 60);

            for (int i = 0; i < boxIds.length; i++) {
                String id = boxIds[i];
                int count = SaveData.getInstance().getIntValue(id);
                if (count > 0) {
                    hasTouchBoxes = true;
                    ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
                    TextureRegionDrawable up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion(id)));
                    style.up = up;
                    // The disabled look is a grey-tinted copy of the same icon, shown after the
                    // box has been used.
                    style.disabled = up.tint(Color.GRAY);

                    Actor btn = new ImageButton(style);
                    btn.setName("touch_" + id);
                    touchBoxTable.add(btn).padRight(5);
                    btn.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            ImageButton buff = (ImageButton) actor;
                            if (buff != null) {
                                // Each button works once: it is disabled first, then its saved
                                // count is set to 0 and a letter A to D is taken from the id, with
                                // E for anything else. If an exception is thrown, the button stays
                                // disabled and no effect appears.
                                buff.setDisabled(true);
                                String itemName = buff.getName().replace("touch_", "");
                                try {
                                    SaveData.getInstance().setMasterInt(itemName, 0);
                                    char fx;
                                    if (itemName.equals("touchBoxA")) {
                                        fx = 'A';
                                    } else if (itemName.equals("touchBoxB")) {
                                        fx = 'B';
                                    } else if (itemName.equals("touchBoxC")) {
                                        fx = 'C';
                                    } else if (itemName.equals("touchBoxD")) {
                                        fx = 'D';
                                    } else {
                                        fx = 'E';
                                    }

                                    // Create and show the effect
                                    SkillEffect flash = new SkillEffect(battle.getCastleHealth(), battle.getCastleAttack(), battle.getCastleDefense(), battle.getCastleRange(), battle.getCastleCooldown());
                                    // The effect is built from battle's castle stats and shown at
                                    // touchPoint, the stage position of the last touch the
                                    // handlers processed, then added to mainGroup when that group
                                    // exists.
                                    flash.show(monsters, effects, touchPoint, fx);
                                    if (UiHelper.mainGroup != null) {
                                        UiHelper.mainGroup.addActor(flash);
                                    }
                                    UiHelper.showSkillHint(fx, battle.getCastleHealth(), battle.getCastleAttack(), battle.getCastleDefense(), battle.getCastleRange(), battle.getCastleCooldown());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
            if(hasTouchBoxes)
                stage.addActor(touchBoxTable);
        }
    }

    @Override
    public void pause() {
        // The damage accumulator is zeroed on every system pause, even when no window is shown.
        UiHelper.accumulatedDamage = 0;
        // Pausing from the system only opens the pause window when one exists and the game is
        // not idle; isPause is the flag render checks to stop the spawn timer.
        if (pauseWindow != null && !UiHelper.isIdle) {
            UiHelper.isPause = true;
            UiHelper.showCentered(stage, pauseWindow);
        }
    }

    /**
     * Moves the active target toward the pointer in stage coordinates. Nothing happens when there
     * is no target, when its visible flag is true, or when the pointer is inside the target's own
     * half-open bounds, so the unit is never sent to a point it already covers.
     */
    public void dragTarget() {
        stage.screenToStageCoordinates(touchPoint.set(Time.input.getX(), Time.input.getY()));
        if (selectedTarget != null && !selectedTarget.visible) {
            if (touchPoint.x >= selectedTarget.getX() && touchPoint.x < selectedTarget.getX() + selectedTarget.getWidth()
                    && touchPoint.y >= selectedTarget.getY() && touchPoint.y < selectedTarget.getY() + selectedTarget.getHeight())
                return;
            selectedTarget.setDestination(touchPoint.x, touchPoint.y);
        }
    }

    @Override
    public void resume() {

    }

    /**
     * First handler for a new touch; it always returns false so the stage still gets the event.
     * The stage point is tested in order against the skill bar, touch boxes, buff table, quest
     * button, pause button, treasure icon, towers and battle's touch-skill slots, and the first
     * match ends the method. Only a touch that reaches none of them arms a tap. towerBar,
     * pauseButton and treasureIcon are used unguarded, so buildTopBar and layoutActors must have
     * run.
     */
    public boolean handleTouchDown() {
        if (UiHelper.debugMode) {
            return false;
        }
        stage.screenToStageCoordinates(touchPoint.set(Time.input.getX(), Time.input.getY()));
        if (touchPoint.x < towerBar.getX() || touchPoint.x >= towerBar.getX() + towerBar.getWidth() ||
                touchPoint.y < towerBar.getY() || touchPoint.y >= towerBar.getY() + towerBar.getHeight()) {
        } else {
            // The hit actor must be a named ImageButton for the hint to appear. Its name without
            // "btn_" is the key towerBar uses for readiness and for the hint icon, which is placed
            // just left of and above the button.
            Actor textActor = stage.hit(touchPoint.x, touchPoint.y, false);
            String buffName = textActor.getName();
            if (buffName != null && !((ImageButton) textActor).isDisabled()) {

                buffName = buffName.replace("btn_", "");

                if (towerBar.isReady(buffName)) {
                    hintShown = true;
                    hintImage = towerBar.getIcon(buffName);
                    hintImage.setPosition(textActor.getX() - 2.505f, textActor.getY() + 2);
                    hintImage.setVisible(true);
                }
            }
            return false;
        }
        // These UI areas only swallow the touch: their own stage listeners handle it, and no unit
        // is picked through them.
        if (touchBoxTable != null && !(touchPoint.x < touchBoxTable.getX()) && !(touchPoint.x >= touchBoxTable.getX() + touchBoxTable.getWidth()) &&
                !(touchPoint.y < touchBoxTable.getY()) && !(touchPoint.y >= touchBoxTable.getY() + touchBoxTable.getHeight())) {
            return false;
        }
        if (buffTable != null && !(touchPoint.x < buffTable.getX()) && !(touchPoint.x >= buffTable.getX() + buffTable.getWidth()) &&
                !(touchPoint.y < buffTable.getY()) && !(touchPoint.y >= buffTable.getY() + buffTable.getHeight())) {
            return false;
        }
        if (questButton != null && !(touchPoint.x < questButton.getX()) && !(touchPoint.x >= questButton.getX() + questButton.getWidth()) &&
                !(touchPoint.y < questButton.getY()) && !(touchPoint.y >= questButton.getY() + questButton.getHeight())) {
            return false;
        }
        if (touchPoint.x < pauseButton.getX() || touchPoint.x >= pauseButton.getX() + pauseButton.getWidth() ||
                touchPoint.y < pauseButton.getY() || touchPoint.y >= pauseButton.getY() + pauseButton.getHeight()) {
        } else return false;

        if (touchPoint.x < treasureIcon.getX() || touchPoint.x >= treasureIcon.getX() + treasureIcon.getWidth() ||
                touchPoint.y < treasureIcon.getY() || touchPoint.y >= treasureIcon.getY() + treasureIcon.getHeight()) {
        } else return false;
        // The first tower whose bounds contain the point becomes hoveredTower, so drawRange shows
        // its range until touch up.
        for (int i = 0; i < towerList.size; i++) {
            Hero tower = towerList.get(i);
            if (touchPoint.x < tower.getX() || touchPoint.x >= tower.getX() + tower.getWidth() ||
                    touchPoint.y < tower.getY() || touchPoint.y >= tower.getY() + tower.getHeight()) {
            } else {
                hoveredTower = tower;
                return false;
            }
        }
        // An enabled, unexpired slot whose hit box contains the point shows its hint and launches
        // at that point; only the first match fires.
        if (battle != null && battle.hasTouchBoxes) {
            ObjectList slots = battle.towerSlots;
            for (int i = 0; i < slots.size; i++) {
                TouchSkillEffect slot = (TouchSkillEffect) slots.get(i);
                if (!slot.expired && slot.enabled) {
                    HitBox box = slot.hitBox;
                    if (touchPoint.x >= box.getX() && touchPoint.x < box.getX() + box.getWidth() &&
                        touchPoint.y >= box.getY() && touchPoint.y < box.getY() + box.getHeight()) {
                        // Show skill hint for the touched box
                        UiHelper.showSkillHint(slot.boxType, slot.damage, slot.power, slot.range, slot.count, slot.interval);
                        slot.launch(touchPoint);
                        return false;
                    }
                }
            }
        }
        // Units of kind 'T' or 'M', and units not attached to a stage, are skipped; the first
        // remaining hit is recorded through selectTarget as a non-tap.
        tapArmed = true;
        lastTouched = null;
        for (int i = 0; i < monsters.size; i++) {
            Hero monster = monsters.get(i);
            if (monster.kind == 'T' || monster.kind == 'M') continue;
            if (monster.hit(touchPoint.x, touchPoint.y, true) != null) {
                if (monster.getStage() == null) continue;
                selectTarget(monster, false);
                break;
            }
        }
        // The active target starts dragging at once when no unit was touched, the same unit was
        // touched, or the touched unit has category 'A'. Its stunned flag is set here and cleared
        // by handleTouchUp.
        if (selectedTarget != null) {
            if (lastTouched == null || selectedTarget == lastTouched ||  (lastTouched != null && (lastTouched.category == 'A' )) ) {
                if (!selectedTarget.visible) {
                    selectedTarget.stunned = true;
                    dragTarget();
                }
            }
        }
        return false;
    }

    /**
     * Called while a touch is held. In debug mode it clears the target's stunned flag and hides
     * the skill hint. Otherwise it acts only on an armed tap, and it drags the active target once
     * holdTime exceeds 0.5 s; at exactly 0.5 it does nothing.
     */
    public boolean handleTouchHold() {

        if(UiHelper.debugMode){
            if (selectedTarget != null) {
                selectedTarget.stunned = false;
            }
            if(hintImage!=null && hintImage.isVisible()) {
                hintImage.setVisible(false);
            }
            return false;
        }
        if (!tapArmed) return false;
        if (selectedTarget != null) {
            if (!selectedTarget.visible && holdTime > 0.5f) {
                selectedTarget.stunned = true;
                dragTarget();
            }
        }

        return false;
    }

    @Override
    public void show() {
        // The pause flag is cleared whenever the screen is shown, and this object goes into the
        // multiplexer before the stage so it sees each event first.
        UiHelper.isPause = false;
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(stage);
        Time.input.setInputProcessor(multiplexer);
        // 4 is the back key code
        Time.input.setCatchKey(4, true);
    }

    /**
     * Ends a touch and hides the skill hint. If the touch began on a tower, clearing hoveredTower
     * is all that happens, so the range circle goes away and the tap state is left as it was.
     * Otherwise the first unit under the point confirms a tap when it is lastTouched, the tap was
     * armed and holdTime is at most 1.5 s, so a 1.6 s press never toggles the target.
     */
    public boolean handleTouchUp() {
        if(hintShown && hintImage!=null)
            hintImage.setVisible(false);
        hintShown = false;
        if (hoveredTower != null) {
            hoveredTower = null;
            return false;
        }
        stage.screenToStageCoordinates(touchPoint.set(Time.input.getX(), Time.input.getY()));
        for (int i = 0; i < monsters.size; i++) {
            Hero monster = monsters.get(i);
            if (monster.hit(touchPoint.x, touchPoint.y, true) != null) {

                if (lastTouched == monster && tapArmed && holdTime <= 1.5f) {
                    selectTarget(monster, true);
                }
                break;

            }
        }
        tapArmed = false;
        holdTime = 0f;
        if (selectedTarget != null)
            selectedTarget.stunned = false;

        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Draws the hovered tower's range around its centre. A tower named "mortar" gets a faint cyan
     * disc of three times its range and a faint red disc of its range. Any other tower gets a
     * filled disc plus a 2.5 px outline, and a range of zero or less is overwritten with
     * designWidth - 200, which the tower then keeps.
     */
    public void drawRange() {
        if (hoveredTower != null) {
            rangeRenderer.setProjectionMatrix(cam.combined);
            game.batch.begin();
            Time.gl.enable(3042); // GL_BLEND
            if (hoveredTower.getName().equals("mortar")) {
                rangeRenderer.setType(ShapeDrawer.ShapeType.Filled);
                rangeRenderer.setColor(0f, 1f, 1f, 0.20f);
                rangeRenderer.circle(hoveredTower.getX() + hoveredTower.getWidth() / 2f,
                        hoveredTower.getY() + hoveredTower.getHeight() / 2f,
                        hoveredTower.range*3f);
                rangeRenderer.setColor(0.9f, 0f, 0f, 0.1f);
                rangeRenderer.circle(hoveredTower.getX() + hoveredTower.getWidth() / 2f,
                        hoveredTower.getY() + hoveredTower.getHeight() / 2f,
                        hoveredTower.range);
                rangeRenderer.end();
            } else {
                if (hoveredTower.range <= 0) {
                    hoveredTower.range = AssetLoader.designWidth - 200;
                }

                rangeRenderer.setType(ShapeDrawer.ShapeType.Filled);
                rangeRenderer.setColor(0f, 1f, 1f, 0.20f);
                rangeRenderer.circle(hoveredTower.getX() + hoveredTower.getWidth() / 2f,
                        hoveredTower.getY() + hoveredTower.getHeight() / 2f,
                        hoveredTower.range);
                rangeRenderer.end();
                rangeRenderer.setType(ShapeDrawer.ShapeType.Line);
                rangeRenderer.setColor(0f, 1f, 1f, 0.5f);
                rangeRenderer.circle(hoveredTower.getX() + hoveredTower.getWidth() / 2f,
                        hoveredTower.getY() + hoveredTower.getHeight() / 2f,
                        hoveredTower.range);
                Time.gl.lineWidth(2.5f);
                rangeRenderer.end();
            }

            Time.gl.disable(3042); // GL_BLEND
            Time.gl.lineWidth(1);
            game.batch.end();
        }
        // Runs on every call, whether or not a tower is hovered: the unit group's children are
        // re-sorted with renderBuffer, which sets their draw order.
        ActorArray array = monsterGroup.getChildren();
        Updater.getInstance().sort(array, renderBuffer);
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        touchHeld = false;
        return false;
    }

    /**
     * Clears the screen, then advances timers. spawnTimer and accumulatedDamage grow only while
     * not paused, and accumulatedDamage only while below 5, so it stops just past 5: at 4.99 with
     * delta 0.016 it reaches 5.006 and stays there. elapsedSeconds grows while below killCount and
     * is saved as whole seconds every 3 s; any excess over 3 is dropped when saveTimer resets.
     */
    @Override
    public void render(float delta) {
        Time.gl.clearColor(0, 0, 0, 1);
        Time.gl.clear(16384); // GL_COLOR_BUFFER_BIT
        if (!UiHelper.isPause) {
            spawnTimer += delta;
            if (UiHelper.accumulatedDamage < 5)
                UiHelper.accumulatedDamage += delta;
        }
        if (UiHelper.elapsedSeconds < UiHelper.killCount) {
            UiHelper.elapsedSeconds += delta;
            saveTimer += delta;
            if (saveTimer >= 3) {
                saveTimer = 0;
                SaveData.getInstance().setDailyRewardPlayTime((int) UiHelper.elapsedSeconds);
            }
        }
        // The camera is returned to its start before shake, so shake only ever offsets from the
        // fixed centre; shake is skipped while idle.
        cam.position.x = cameraStartX;
        cam.position.y = cameraStartY;
        if (!UiHelper.isIdle) {
            ScreenShake.getInstance().update(delta, cam);
        }
        game.batch.setProjectionMatrix((cam.combined));
        cam.update();
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Returns false without acting, which leaves the event to the stage next in the multiplexer.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * Clears touchHeld and still returns false, so the stage sees the release.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        touchHeld = false;
        return false;
    }

    /**
     * Builds the top-left gauges, the exp bar, the pause window and the pause button. Both top
     * gauges run from 0 to 100 in steps of 1, measure 306 by 26 at y designHeight-31 and
     * designHeight-62, and are stored in UiHelper static fields rather than on this screen. Each
     * knob drawable is zero wide, so only the coloured fill before the knob shows.
     */
    public void buildTopBar() {

        com.badlogic.gdx.graphics.Color gaugeColor = new com.badlogic.gdx.graphics.Color();

        // Red gauge
        gaugeColor.set(0.75f, 0f, 0f, 1f);
        ProgressBar.ProgressBarStyle hpStyle = new ProgressBar.ProgressBarStyle();
        hpStyle.knobBefore = UiHelper.createSolidDrawable(306, 26, gaugeColor);
        hpStyle.knob = UiHelper.createSolidDrawable(0, 26, gaugeColor);
        UiHelper.audioController =  new AudioSlider(
                0, 100, 1, false, hpStyle);
        UiHelper.audioController.setBounds(5, AssetLoader.designHeight - 31, 306, 26);
        stage.addActor(UiHelper.audioController);

        // Blue gauge
        gaugeColor.set(0f, 0.5f, 0.8f, 1f);
        ProgressBar.ProgressBarStyle mpStyle = new ProgressBar.ProgressBarStyle();
        mpStyle.knobBefore = UiHelper.createSolidDrawable(306, 26, gaugeColor);
        mpStyle.knob = UiHelper.createSolidDrawable(0, 26, gaugeColor);
        UiHelper.musicController = new MusicSlider(
                0, 100, 1, false, mpStyle);
        UiHelper.musicController.setBounds(5, AssetLoader.designHeight - 62, 306, 26);
        stage.addActor(UiHelper.musicController);

        // EXP Bar
        gaugeColor.set(0.3f, 0.3f, 0.8f, 1f);
        ProgressBar.ProgressBarStyle expStyle = new ProgressBar.ProgressBarStyle();
        expStyle.knobBefore = UiHelper.createSolidDrawable(305, 35, gaugeColor);
        expStyle.knob = UiHelper.createSolidDrawable(0, 35, gaugeColor);
        expBar = new ExpBar(
                0, 0, 1, false, expStyle);
        expBar.setBounds(898, AssetLoader.designHeight - 50, 302, 35);
        stage.addActor(expBar);

        // === Pause Window ===
        com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle windowStyle = new com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle();
        windowStyle.titleFont = AssetLoader.defaultFont;
        windowStyle.stageBackground = UiHelper.getBlackDrawable();
        pauseWindow = new ConfirmDialog("", windowStyle, game, stage, gameMode);

        // === Pause Button ===
        ImageButton.ImageButtonStyle pauseStyle = new ImageButton.ImageButtonStyle();
        pauseStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Simple_ICON_BTN_Pause_Gray")));
        pauseStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Simple_ICON_BTN_Pause_Pressed")));

        pauseButton = new ImageButton(pauseStyle);
        // Each press flips isPause, and showCentered is called in both directions.
        pauseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (UiHelper.isPause) {
                    UiHelper.isPause = false;
                } else {
                    UiHelper.isPause = true;
                }

                UiHelper.showCentered(stage, pauseWindow);
            }
        });
        pauseButton.setPosition(AssetLoader.designWidth - 63, AssetLoader.designHeight - 60);
        stage.addActor(pauseButton);

    }
}
