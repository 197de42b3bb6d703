/*
 * Builds and runs a modal result dialog shown at the end of a round. The constructor lays out a
 * fixed frame once: a rotating glow, an elapsed-time label, an optional gold panel and Next/Quit
 * buttons. setup, reached directly or through open, fills that frame for one result. It resets the
 * countdown and star-effect state, applies save-data changes such as jewels, hero experience,
 * treasure items and stones, and appends reward slots to the shared rewardTable. draw runs every
 * frame: it ticks a 2.5 second countdown while spawning star effects and rotating the glow, then
 * either restarts the wave through the WaveStage listener or switches to a MainScreen. The mode
 * character fixed at construction decides which buttons, panels and reward branches are used.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.StarEffect;
import app.monster2.MainScreen;
import app.monster2.WaveStage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import core2.Time;
import db.QueryResult;
import game.audio.QuestState;
import game.audio.HudLabels;
import game.audio.SaveData;
import game.audio.SoundManager;
import ui.AppContext;
import util.MathUtil;
import util2.Clock;
import util2.DataNode;
import util2.Pools;

import java.util.Locale;

/**
 * Result dialog driven by a mode character. Layout is built once in the constructor, and result
 * data and rewards come in through setup.
 */
public class RewardDialog3 extends BaseDialog {
    /**
     * Glow angle in degrees, lowered by 0.5 on every drawn frame. The glow therefore turns
     * clockwise at a speed tied to frame rate rather than elapsed time.
     */
    float rotation = 0;
    /**
     * Stage number from the latest setup call. The Next button and the countdown restart both pass
     * it back to listener.restartWave.
     */
    public int stage = 1;
    /**
     * Set only in mode 'D', from the saved "defence1" option. In every other mode it stays false,
     * so mode 'O' always takes the MainScreen branch when the countdown ends.
     */
    private boolean hasDefence1 = false;
    Table timerPanel = null;
    Table rewardTable = null;
    Table clearRewardTable = null;
    Label timerLabel = null;
    Label goldLabel = null;
    /**
     * Gold total recorded at the previous setup. The gold label shows UiHelper.goldCount minus
     * this value. For example, with goldCount 5000 and lastGold 0 it shows 5,000; if goldCount
     * later reaches 7200 it shows 2,200.
     */
    long lastGold = 0;
    /**
     * Timestamp in milliseconds that elapsed time is measured from. Only open sets it from a
     * caller, and setup replaces it with UiHelper.lastSaveTime unless mode is 'D'.
     */
    long startTime = 0;
    /**
     * Seconds left before the dialog acts on its own. setup resets it to 2.5 and draw decreases it
     * by the frame delta.
     */
    float countdown=2.5f;
    /**
     * Seconds since the last star slot was taken. A new slot is taken once this reaches 0.11.
     */
    float spawnTimer = 0;
    /**
     * Number of star slots taken so far, from 0 to 6. The effectCount <= 5 guard in draw stops
     * after the sixth.
     */
    int effectCount=0;

    /**
     * Chosen at random on each setup. It decides whether the odd slots (1, 3, 5) or the even slots
     * (2, 4, 6) actually show a star, so each result shows three of the six positions.
     */
    boolean mirrored = false;

    /**
     * Set once the countdown has restarted the wave. If draw runs again with the countdown still
     * at or below zero, it then switches to MainScreen instead of restarting a second time.
     */
    boolean finished = false;
    AppContext game = null;
    /**
     * Compared in this class against 'D', 'O', 'P', 'R', 'B' and 'E'. It is fixed for the dialog's
     * lifetime.
     */
    private char mode;
    /**
     * Receives restartWave('N', stage) from both the Next button and the countdown.
     */
    WaveStage listener;
    Color timerColor;
    /**
     * Created only in mode 'D' and null in every other mode.
     */
    public ImageButton okButton = null;

    /**
     * The same actor as decoImg in the constructor, kept so draw can rotate it each frame.
     */
    Image glowImage = null;

    /**
     * Builds everything that does not depend on a particular result. The glow, timer panel and
     * gold panel use absolute positions inside a 700 x 650 dialog, and the button bar is added as
     * a plain actor rather than a layout cell.
     */
    public RewardDialog3(String title, Window.WindowStyle windowStyle, AppContext game, char mode, WaveStage listener) {
        super(title, windowStyle);
        this.game = game;
        this.mode = mode;
        this.listener = listener;

        // Centers the 700-wide dialog horizontally (x = designWidth/2 - 350). The y offset of 200
        // is less than half of the 650 height, so the dialog sits 125 units above true vertical
        // center.
        this.setBounds(AssetLoader.designWidth /2 - 350,AssetLoader.designHeight /2 - 200,700,650);

        // Being modal keeps touches from reaching actors behind the dialog while the result is
        // shown.
        this.setModal(true);
        this.setMovable(false);
        this.setResizable(false);

        Table buttonBar = new Table();

        timerColor = UiHelper.createGrayColor();

        ImageButton.ImageButtonStyle nextButtonStyle = new ImageButton.ImageButtonStyle();
        nextButtonStyle.up =new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Next")));
        nextButtonStyle.down =new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Next_Pressed")));

        // Only mode 'D' gets a Next button. In every other mode the bar holds only Quit.
        if( mode == 'D' ) {
            okButton = new ImageButton(nextButtonStyle);
            okButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {

                    // Music has to be started again here because setup stops all music when the
                    // result opens.
                    if( mode == 'D')
                        SoundManager.getInstance().playMusicWithVolume("defence",true, 0.8f);
                    else
                        SoundManager.getInstance().playMusic("main", true);
                    // Restarts the wave with 'N' and the stage stored by the latest setup.
                    // hide(null) then removes the dialog with no hide animation.
                    listener.restartWave('N', stage);
                    hide(null);
                }
            });
            buttonBar.add(okButton).width(120).height(60).padRight(10);
        }

        ImageButton.ImageButtonStyle nextButtonStyle2 = new ImageButton.ImageButtonStyle();

        nextButtonStyle2.up =new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit")));
        nextButtonStyle2.down =new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));

        ImageButton quiButton = new ImageButton(nextButtonStyle2);
        quiButton.addListener(new ClickListener()
        {
            public void clicked(InputEvent event, float x, float y)
            {

                // Quit switches straight to a new MainScreen for the same mode, without restarting
                // music or calling the listener.
                game.changeScreen(new MainScreen(game, mode));

            }
        });
        buttonBar.add(quiButton).width(120).height(60);

        // Placed by coordinates because it is added as a plain actor; x = 350 is half of the 700
        // dialog width.
        buttonBar.setPosition(350,40);
        this.getButtonTable().addActor(buttonBar);

        // A 700 x 700 glow with its origin at its center, so the rotation in draw spins it in
        // place rather than around a corner.
        Image decoImg = new Image(UiHelper.getAtlas("gui").findRegion("glow_light_effect"));
        decoImg.setWidth(700);
        decoImg.setHeight(700);
        decoImg.setOrigin(Align.center);
        decoImg.setAlign(Align.center);
        decoImg.setPosition(0,-50);

        this.getContentTable().addActor(decoImg);

        glowImage = decoImg;

        // Timer table add
        timerPanel = new Table();
        timerPanel.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("wave_clear"))));

        // A single row of decoration, timer text and decoration, laid across the 550-wide panel at
        // y = 205.
        Table timerArrowPanel = new Table().center();
        timerArrowPanel.setBounds(0,205,550,60);
        Image arrowImg1 = new Image(UiHelper.getAtlas("gui").findRegion("decoration_img"));
        timerArrowPanel.add(arrowImg1).padRight(30);

        // The timer icon is added to timerPanel by absolute position, outside the arrow row's
        // layout.
        Image timerImg = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
        timerImg.setPosition(262,238);
        timerPanel.addActor(timerImg);

        Label.LabelStyle subFontStyle = UiHelper.getSubLabelStyle();

        timerLabel = new Label("", subFontStyle );
        timerLabel.setColor(timerColor);
        // padTop 32 drops the text below the line of the two decoration images in the same row.
        timerArrowPanel.add(timerLabel).padTop(32).padRight(30);

        Image arrowImg2 = new Image(UiHelper.getAtlas("gui").findRegion("decoration_img"));
        timerArrowPanel.add(arrowImg2);

        timerPanel.addActor(timerArrowPanel);

        // The option is read only here, so changing it later does not affect a dialog that already
        // exists.
        if( mode == 'D') {
            if (SaveData.getInstance().isOptionOn("defence1")){
                hasDefence1 =true;
            }
            else{
                hasDefence1 = false;
            }
        }

        Image line = new Image(UiHelper.getAtlas("gui").findRegion("dotted_line"));
        line.setPosition(25,180);
        timerPanel.addActor(line);

        // The single row that holds every reward slot. The gold panel, the clear-reward slot and
        // each slot from setup are added as cells with add() and no row(), so they sit side by
        // side.
        rewardTable = new Table();
        rewardTable.setBounds(0,50,550,100);

        // Mode 'P' shows a score slot instead of gold, so goldLabel stays null in that mode.
        if( mode != 'P' ) {

            Table goldPanel = new Table();
            goldPanel.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Menu_3_empty"))));

            Label stayTimeLabel = new Label(UiHelper.getBundle().get("other.reward.gold1"), UiHelper.getBoldLabelStyle());
            stayTimeLabel.setWidth(150);
            stayTimeLabel.setAlignment(Align.center);
            stayTimeLabel.setPosition(0, 50);
            goldPanel.addActor(stayTimeLabel);

            Image goldImg = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
            goldImg.setPosition(8,6);
            goldPanel.addActor(goldImg);

            // Left empty here; setup fills it with the gold gained since the previous result.
            goldLabel = new Label("", UiHelper.getSubLabelStyle() );
            goldLabel.setBounds(10,6,140,30);
            goldLabel.setAlignment(Align.center);
            goldPanel.addActor(goldLabel);

            rewardTable.add(goldPanel).width(150).height(90);
        }

        timerPanel.addActor(rewardTable);

        getContentTable().add(timerPanel).width(550).height(500);
    }

    /**
     * Stores the caller's start time and runs setup with no reward data. setup reads that data
     * only in modes 'R', 'B', 'E' and 'P'.
     */
    public void open(boolean success, int stage , long startTime ){
        this.startTime = startTime;

        this.setup(success, stage, null);
    }

    /**
     * Prepares the dialog for one result. It resets timers and effect state, applies rewards to
     * save data, fills the timer and gold labels, and appends reward slots. Rewards are granted
     * when this runs, so each call grants them again.
     */
    public void setup( boolean success, int stage, DataNode pinBallData ){
        // The base dialog's build step runs before any state here is reset.
        super.onBuild();

        this.stage = stage;

        // Stops every track and plays a one-shot sound. Music starts again only when the Next
        // button or the countdown restarts the wave.
        SoundManager.getInstance().stopAllMusic();
        SoundManager.getInstance().playSoundNowAt("orchestra",0.7f);

        // Resetting these lets a reused dialog replay its full 2.5 second countdown and all six
        // star slots.
        countdown = 2.5f;
        effectCount = 0;

        mirrored = MathUtil.randomBoolean();

        spawnTimer = 0;
        finished = false;

        // Marks the result moment in the shared UiHelper.startTime, which the elapsed time below
        // is measured up to. Mode 'P' skips this and uses whatever value is already stored.
        if( mode != 'P' ) UiHelper.startTime = Clock.now();

        // A successful mode 'D' result raises the shared level by one, adds one jewel, refreshes
        // the HUD jewel count and records the stage. If any step throws, the exception is printed,
        // the later steps in the block are skipped, and earlier ones such as level++ stay applied.
        if( success && mode == 'D' ) {
            try {
                UiHelper.level++;
                SaveData.getInstance().addJewel(true,1);
                HudLabels.getInstance().refreshJewel();

                UiHelper.user.record("3", stage );
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Outside mode 'D', the start time from open is replaced by UiHelper.lastSaveTime, so only
        // mode 'D' uses the caller's value.
        if( mode != 'D' ) startTime = UiHelper.lastSaveTime;

        StringBuffer sb = new StringBuffer();
        // elapsed time as hh:mm:ss
        if( startTime > 0 ) {

            // This is reached only for a positive start time; 0 or less shows 00:00:00 instead.
            long elapsedTime = UiHelper.startTime - startTime;

            // Converts milliseconds to whole seconds, dropping any fraction. For example,
            // 3,725,000 ms becomes 3725 s.
            elapsedTime = elapsedTime / 1000;

            // The hour count is not wrapped at 24, so 26 hours stays 26. In the example, 3725 /
            // 3600 gives 1 hour.
            int hour = (int) ((elapsedTime / 3600) == 0 ? 0 : (elapsedTime / 3600));
            // The remainder carries on to minutes and seconds. In the example, 125 s gives 2
            // minutes and 5 seconds.
            elapsedTime %= 3600;


            int minutes = (int) ((elapsedTime / 60) == 0 ? 0 : (elapsedTime / 60));
            int secons = (int) (elapsedTime % 60);

            // Each part goes through UiHelper.padLeft with width 2 before the colons are added.
            sb.append(UiHelper.padLeft(Integer.toString(hour),2));
            sb.append(":");
            sb.append(UiHelper.padLeft(Integer.toString(minutes),2));
            sb.append(":");
            sb.append(UiHelper.padLeft(Integer.toString(secons),2));

        }else
            sb.append("00:00:00");

        timerLabel.setText(sb.toString());

        // Shows the gold gained since the last result. Locale.KOREA groups digits with commas, so
        // 1234567 becomes 1,234,567. lastGold is then moved forward for the next call.
        if( goldLabel != null && mode != 'P' ) {
            goldLabel.setText(String.format(Locale.KOREA, "%,d", (UiHelper.goldCount - lastGold)));
            lastGold = UiHelper.goldCount;
        }

        // The clear-reward slot is built the first time success is true, in any mode, and then
        // kept. Later successful calls reuse it instead of adding another. Its count is the fixed
        // text "1".
        if( success && clearRewardTable == null ) {
            clearRewardTable = new Table();
            AtlasRegion emptySlot1 = UiHelper.getAtlas("gui").findRegion("Menu_3_empty");
            TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
            clearRewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));

            // This local label shadows the goldLabel field; the field still points at the gold
            // panel's label.
            Label goldLabel = new Label(UiHelper.getBundle().get("other.clearReward"), UiHelper.getBoldLabelStyle());
            goldLabel.setWidth(150);
            goldLabel.setAlignment(Align.center);
            goldLabel.setPosition(0, 50);
            clearRewardTable.addActor(goldLabel);

            AtlasRegion goldAtlas = UiHelper.getAtlas("icon").findRegion("icon_jewel");
            Image goldImage = new Image(goldAtlas);
            goldImage.setPosition(8, 6);
            clearRewardTable.addActor(goldImage);

            Label subLabel = new Label("1", UiHelper.getSubLabelStyle());
            subLabel.setBounds(10, 6, 130, 30);
            subLabel.setAlignment(Align.center);
            clearRewardTable.addActor(subLabel);

            rewardTable.add(clearRewardTable).width(150).height(90).padLeft(20);
        }

        // In these three modes pinBallData must hold a "reward" collection. Each entry's "type"
        // character picks one branch, and an entry that matches no branch adds nothing.
        if( mode == 'R' || mode == 'B' || mode == 'E' ) {
            DataNode resultNode = pinBallData.get("reward");
            DataNode.JsonIterator itemIter = resultNode.iterator();

            while (itemIter.hasNext()) {
                DataNode rewardNode = itemIter.next();

                // Here applyReward grants the entry and returns the amount, which is used as an
                // Integer for display.
                if( rewardNode.getChar("type") == 'G'){
                    Table rewardTable = new Table();
                    AtlasRegion emptySlot1 = UiHelper.getAtlas("gui").findRegion("Menu_3_empty");
                    TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
                    rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));
                    rewardTable.setWidth(150);
                    rewardTable.setHeight(90);
                    Label rewardLbl = new Label(UiHelper.getBundle().get("other.reward"), UiHelper.getBoldLabelStyle());
                    rewardLbl.setWidth(150);
                    rewardLbl.setAlignment(Align.center);
                    rewardLbl.setPosition(0, 50);
                    rewardTable.addActor(rewardLbl);

                    AtlasRegion imgAtlas = UiHelper.getAtlas("icon").findRegion("icon_gold");
                    Image goldImage = new Image(imgAtlas);
                    goldImage.setPosition(8, 6);
                    rewardTable.addActor(goldImage);

                    Label rewardCntLbl = null;

                    Integer goldCnt = (Integer)UiHelper.applyReward(rewardNode, mode, stage);

                    // large amounts use the smaller value font
                    if( goldCnt >= 1000000 ) {
                        rewardCntLbl = new Label(String.format(Locale.KOREA, "%,d", goldCnt), UiHelper.getValueLabelStyle());
                        // Amounts of a million or more use the value font and shift right as
                        // digits grow. 100,000,000 or more sits at x = 21, 10,000,000 or more at
                        // 17, and anything lower at 15. Smaller amounts keep the sub font at x =
                        // 10.
                        if (goldCnt >= 100000000) rewardCntLbl.setPosition(21, 9);
                        else if (goldCnt >= 10000000) rewardCntLbl.setPosition(17, 9);
                        else rewardCntLbl.setPosition(15, 9);
                    }else{
                        rewardCntLbl = new Label(String.format(Locale.KOREA, "%,d", goldCnt), UiHelper.getSubLabelStyle());
                        rewardCntLbl.setPosition(10, 9);
                    }
                    rewardCntLbl.setSize(140,27);
                    rewardCntLbl.setAlignment(Align.center);

                    rewardTable.addActor(rewardCntLbl);
                    // this.rewardTable is the dialog's row; the local rewardTable is the new slot
                    // being appended to it.
                    this.rewardTable.add(rewardTable).width(150).height(90).padLeft(20);
                }else if( rewardNode.getChar("type") == 'J'){
                    Table rewardTable = new Table();
                    AtlasRegion emptySlot1 = UiHelper.getAtlas("gui").findRegion("Menu_3_empty");
                    TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
                    rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));
                    rewardTable.setWidth(150);
                    rewardTable.setHeight(90);
                    Label rewardLbl = new Label( UiHelper.getBundle().get("other.reward"), UiHelper.getBoldLabelStyle());
                    rewardLbl.setWidth(150);
                    rewardLbl.setAlignment(Align.center);
                    rewardLbl.setPosition(0, 50);
                    rewardTable.addActor(rewardLbl);

                    AtlasRegion imgAtlas = UiHelper.getAtlas("icon").findRegion("icon_jewel");
                    Image goldImage = new Image(imgAtlas);
                    goldImage.setPosition(8, 6);
                    rewardTable.addActor(goldImage);

                    // Same grant-and-display pattern as gold, with the jewel icon and no font
                    // switch for large numbers.
                    Integer jewelCnt = (Integer)UiHelper.applyReward(rewardNode, mode, stage);

                    Label rewardCntLbl = new Label(String.format(Locale.KOREA, "%,d", jewelCnt), UiHelper.getSubLabelStyle());
                    rewardCntLbl.setWidth(140);
                    rewardCntLbl.setAlignment(Align.center);
                    rewardCntLbl.setPosition(10, 9);
                    rewardTable.addActor(rewardCntLbl);
                    this.rewardTable.add(rewardTable).width(150).height(90).padLeft(20);
                }else if( rewardNode.getChar("type") == 'H'){

                    // In mode 'E' the hero comes from SaveData.pickHeroByGrade('A', 'B') and
                    // applyReward is not called. The experience update below runs in every mode.
                    DataNode heroNode;
                    if( mode == 'E' ) {
                        heroNode = SaveData.getInstance().pickHeroByGrade('A', 'B');
                    }else
                        heroNode = (DataNode)UiHelper.applyReward(rewardNode, mode, stage);

                    String heroName = heroNode.name;
                    char gradeType = heroNode.getChar("gradeType");
                    char heroType = heroNode.getChar("heroType");

                    Table rewardTable = new Table();
                    // Region names are built from the hero node: the frame from gradeType and the
                    // icon from the hero name.
                    AtlasRegion emptySlot1 = UiHelper.getAtlas("gui").findRegion("heroPanel_"+gradeType);
                    TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
                    rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));
                    rewardTable.setWidth(150);
                    rewardTable.setHeight(90);

                    AtlasRegion goldAtlas = UiHelper.getAtlas("icon").findRegion("panel_"+heroName);

                    Image goldImage = new Image(goldAtlas);

                    // Icons of heroType 'H' sit 6 units higher in the slot (y = 8 rather than 2).
                    if( heroType == 'H' )
                        goldImage.setBounds(27, 8, 85, 85);
                    else
                        goldImage.setBounds(27, 2, 85, 85);

                    rewardTable.addActor(goldImage);

                    // The "reward" value is either one number or a "low-high" range. For example,
                    // "10-30" splits into 10 and 30, and MathUtil.randomInt picks a value between
                    // them.
                    String targetStr = rewardNode.getString("reward");
                    int rewardCnt=0;
                    if( targetStr.indexOf("-")>-1){
                        String[] data = rewardNode.getString("reward").split("-");

                        rewardCnt = MathUtil.randomInt(Integer.parseInt(data[0]), Integer.parseInt(data[1]));
                    }else{
                        rewardCnt = rewardNode.getInt("reward");
                    }

                    String expStr = "+"+rewardCnt;

                    Label rewardCntLbl = new Label(expStr, UiHelper.getSubLabelStyle());
                    rewardCntLbl.setPosition(100,50);
                    rewardTable.addActor(rewardCntLbl);

                    // The slot is appended before the save update, so it still shows if that
                    // update fails.
                    this.rewardTable.add(rewardTable).width(150).height(90).padLeft(20);

                    try {
                        // The hero id comes from UiHelper.pendingValues, keyed by the hero's name.
                        // The stored gradeExp is encrypted, so it is decrypted, increased and
                        // encrypted again. For example, a stored 40 plus a reward of 15 is written
                        // back as the encryption of 55.
                        String targetHero = UiHelper.pendingValues.get(heroName);

                        QueryResult rs = SaveData.getInstance().queryHero("hero",
                                "gradeExp", "id='"+targetHero+"'");

                        // A hero that already has a row gets its experience increased.
                        if( rs.next() ){

                            String expValue = rs.getString("gradeExp");

                            int expInt = Integer.parseInt(CryptoHelper.getInstance().decrypt(expValue));

                            expInt += rewardCnt;

                            expValue = CryptoHelper.getInstance().encrypt(Integer.toString(expInt));


                            SaveData.getInstance().updateHeroField("gradeExp",expValue,targetHero);

                        } else {

                            // With no row, the insert built by appendHeroInsert runs first, and
                            // gradeExp is then set to only this reward.
                            StringBuilder heroQuery = new StringBuilder();
                            SaveData.getInstance().appendHeroInsert(heroNode, heroQuery);

                            String expValue;

                            SaveData.getInstance().execSql(heroQuery.toString());

                            expValue = Integer.toString(rewardCnt);

                            expValue = CryptoHelper.getInstance().encrypt(expValue);

                            SaveData.getInstance().updateHeroField("gradeExp",expValue,targetHero);

                        }
                    } catch (Exception e) {
                        // Any failure in the update is printed and swallowed; the slot stays on
                        // screen either way.
                        e.printStackTrace();
                    }
                }else if( rewardNode.getChar("type") == 'S'){
                    // Same grant-and-display pattern as jewels, with the "stone" icon.
                    Table rewardTable = new Table();
                    AtlasRegion emptySlot1 = UiHelper.getAtlas("gui").findRegion("Menu_3_empty");
                    TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
                    rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));
                    rewardTable.setWidth(150);
                    rewardTable.setHeight(90);

                    Label rewardLbl = new Label( UiHelper.getBundle().get("other.reward"), UiHelper.getBoldLabelStyle());
                    rewardLbl.setWidth(150);
                    rewardLbl.setAlignment(Align.center);
                    rewardLbl.setPosition(0, 50);
                    rewardTable.addActor(rewardLbl);

                    AtlasRegion imgAtlas = UiHelper.getAtlas("icon").findRegion("stone");
                    Image goldImage = new Image(imgAtlas);
                    goldImage.setPosition(8, 6);
                    rewardTable.addActor(goldImage);

                    Integer jewelCnt = (Integer)UiHelper.applyReward(rewardNode, mode, stage);

                    Label rewardCntLbl = new Label(String.format(Locale.KOREA, "%,d", jewelCnt), UiHelper.getSubLabelStyle());
                    rewardCntLbl.setWidth(140);
                    rewardCntLbl.setAlignment(Align.center);
                    rewardCntLbl.setPosition(10, 9);
                    rewardTable.addActor(rewardCntLbl);
                    this.rewardTable.add(rewardTable).width(150).height(90).padLeft(20);
                }else if( mode != 'E' && rewardNode.getChar("type") == 'I'){

                    // Mode 'E' skips this branch for 'I' entries; they fall through to the next
                    // branch. Here applyReward returns the granted item's node, whose itemGrade
                    // picks the frame and whose name picks the icon. Item slots are 100 wide
                    // instead of 150.
                    DataNode gotItem = (DataNode)UiHelper.applyReward(rewardNode, mode, stage);

                    Table rewardTable = new Table();
                    AtlasRegion emptySlot1 = UiHelper.getAtlas("item").findRegion("item"+gotItem.getChar("itemGrade"));
                    TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
                    rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));

                    AtlasRegion iconAtlas = UiHelper.getAtlas("item").findRegion(gotItem.name);
                    Image itemImage = new Image(iconAtlas);
                    itemImage.setPosition(10,5);
                    rewardTable.addActor(itemImage);

                    this.rewardTable.add(rewardTable).width(100).height(90).padLeft(20);
                }else if( (mode == 'E' && rewardNode.getChar("type") == 'I') || rewardNode.getChar("type") == 'A'){

                    // type2 holds a grade letter. Any value other than 'L', 'U' or 'R' is treated
                    // as 'M'.
                    char itemGrade = rewardNode.getChar("type2");

                    String pickItemId=null;

                    // An 'I' entry draws a random item of that grade from the item table. An 'A'
                    // entry picks one of two fixed ids for the grade with a coin flip.
                    if( rewardNode.getChar("type") == 'I') {
                        if (itemGrade == 'L') {
                            pickItemId = SaveData.getInstance().pickItemFromTable(null, 'I', 'L').name;
                        } else if (itemGrade == 'U') {
                            pickItemId = SaveData.getInstance().pickItemFromTable(null, 'I', 'U').name;
                        } else if (itemGrade == 'R') {
                            pickItemId = SaveData.getInstance().pickItemFromTable(null, 'I', 'R').name;
                        } else {
                            pickItemId = SaveData.getInstance().pickItemFromTable(null, 'I', 'M').name;
                        }
                    }else{
                        if( itemGrade == 'L' ){
                            if( !MathUtil.randomBoolean() )
                                pickItemId = "itemA_LA";
                            else
                                pickItemId = "itemA_LR";
                        }else if( itemGrade == 'U' ){
                            if( !MathUtil.randomBoolean() )
                                pickItemId = "itemA_UA";
                            else
                                pickItemId = "itemA_UR";
                        }else if( itemGrade == 'R' ){
                            if( !MathUtil.randomBoolean() )
                                pickItemId = "itemA_RA";
                            else
                                pickItemId = "itemA_RR";
                        }else{
                            if( !MathUtil.randomBoolean() )
                                pickItemId = "itemA_MA";
                            else
                                pickItemId = "itemA_MR";
                        }
                    }

                    // The picked id is passed to showSummonResult before the slot is built.
                    UiHelper.showSummonResult(null, null,'I','U',pickItemId,"");

                    // Looks up the picked item's node to read its itemGrade for the slot frame.
                    DataNode gotItem = SaveData.getInstance().getItemTable().get(pickItemId);

                    Table rewardTable = new Table();
                    AtlasRegion emptySlot1 = UiHelper.getAtlas("item").findRegion("item"+gotItem.getChar("itemGrade"));

                    TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
                    rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));

                    AtlasRegion iconAtlas = UiHelper.getAtlas("item").findRegion(pickItemId);
                    Image itemImage = new Image(iconAtlas);
                    itemImage.setPosition(10,5);
                    rewardTable.addActor(itemImage);

                    this.rewardTable.add(rewardTable).width(100).height(90).padLeft(20);

                }else if( rewardNode.getChar("type") == 'T'){

                    // Uses the same single-number-or-range parsing as the hero branch, then caps
                    // the result at 500. For example, "300-800" might roll 650, which is lowered
                    // to 500.
                    int rewardCnt=0;

                    String hasSign = rewardNode.getString("reward");
                    if( hasSign.indexOf("-")>-1){
                        String[] data = rewardNode.getString("reward").split("-");

                        rewardCnt = MathUtil.randomInt(Integer.parseInt(data[0]), Integer.parseInt(data[1]));
                    }else{
                        rewardCnt = Integer.parseInt(hasSign);
                    }

                    if( rewardCnt >= 500 ) rewardCnt = 500;

                    // The code is "I0" plus a random number from randomInt(1, 8). The same code
                    // also names the treasure atlas region used for the icon below.
                    String itemCode = "I0"+MathUtil.randomInt(1,8);

                    try {
                        // If adding the item fails, the error is printed and the slot still shows
                        // the rolled count.
                        QuestState.getInstance().addTreasureItem(itemCode, rewardCnt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Table rewardTable = new Table();
                    AtlasRegion emptySlot1 = UiHelper.getAtlas("gui").findRegion("Menu_3_empty");
                    TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
                    rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));
                    rewardTable.setWidth(150);
                    rewardTable.setHeight(90);
                    Label rewardLbl = new Label(UiHelper.getBundle().get("other.reward"), UiHelper.getBoldLabelStyle());
                    rewardLbl.setWidth(150);
                    rewardLbl.setAlignment(Align.center);
                    rewardLbl.setPosition(0, 50);
                    rewardTable.addActor(rewardLbl);

                    AtlasRegion imgAtlas = UiHelper.getAtlas("treasure").findRegion(itemCode);
                    Image goldImage = new Image(imgAtlas);
                    // The icon is forced to 30 x 30, unlike the other slots.
                    goldImage.setBounds(8, 6,30,30);
                    rewardTable.addActor(goldImage);

                    String jewelStr = Integer.toString(rewardCnt);

                    Label rewardCntLbl = new Label(jewelStr, UiHelper.getSubLabelStyle());
                    rewardCntLbl.setWidth(140);
                    rewardCntLbl.setAlignment(Align.center);
                    rewardCntLbl.setPosition(10, 9);
                    rewardTable.addActor(rewardCntLbl);
                    this.rewardTable.add(rewardTable).width(150).height(90).padLeft(20);
                }
            }
        }else if( mode == 'P'){
            // Mode 'P' does not read "reward" as a list. It shows the integer "score" and grants
            // the integer "reward" as stones, using two slots.
            Table rewardTable = new Table();
            AtlasRegion emptySlot1 = UiHelper.getAtlas("gui").findRegion("Menu_3_empty");
            TextureRegion emptySlotB1 = new TextureRegion(emptySlot1);
            rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));
            rewardTable.setWidth(150);
            rewardTable.setHeight(90);
            Label labelLbl = new Label( "Score", UiHelper.getBoldLabelStyle());
            labelLbl.setWidth(150);
            labelLbl.setAlignment(Align.center);
            labelLbl.setPosition(0, 50);
            rewardTable.addActor(labelLbl);

            int rewardOccupy = pinBallData.getInt("score");
            Label rewardCntLbl = new Label( String.format(Locale.KOREA, "%,d", rewardOccupy), UiHelper.getSubLabelStyle());
            rewardCntLbl.setWidth(150);
            rewardCntLbl.setAlignment(Align.center);
            rewardCntLbl.setPosition(0, 9);
            rewardTable.addActor(rewardCntLbl);
            // The score slot is the row's first cell, so it gets no left padding.
            this.rewardTable.add(rewardTable).width(150).height(90);

            // The same local variables are reused for the second, stone slot.
            rewardTable = new Table();
            emptySlot1 = UiHelper.getAtlas("gui").findRegion("Menu_3_empty");
            emptySlotB1 = new TextureRegion(emptySlot1);
            rewardTable.setBackground(new TextureRegionDrawable(emptySlotB1));
            rewardTable.setWidth(150);
            rewardTable.setHeight(90);
            Label rewardLbl = new Label(UiHelper.getBundle().get("other.reward"), UiHelper.getBoldLabelStyle());
            rewardLbl.setWidth(150);
            rewardLbl.setAlignment(Align.center);
            rewardLbl.setPosition(0, 50);
            rewardTable.addActor(rewardLbl);

            AtlasRegion iconAtlas = UiHelper.getAtlas("icon").findRegion("occupyStone");
            Image itemImage = new Image(iconAtlas);
            itemImage.setPosition(8,6);
            rewardTable.addActor(itemImage);

            int stoneCount = pinBallData.getInt("reward");

            try{
                // Any exception here is ignored, and the stone count is displayed regardless.
                SaveData.getInstance().addOccupyStone(true, stoneCount);
            }catch(Exception e ){

            }

            rewardCntLbl = new Label( String.format(Locale.KOREA, "%,d", stoneCount), UiHelper.getSubLabelStyle());
            rewardCntLbl.setWidth(140);
            rewardCntLbl.setAlignment(Align.center);
            rewardCntLbl.setPosition(10, 9);
            rewardTable.addActor(rewardCntLbl);
            this.rewardTable.add(rewardTable).width(150).height(90).padLeft(20);
        }
    }

    /**
     * Runs the per-frame timing after normal drawing. Everything here depends on draw being
     * called, so nothing advances while the dialog is not drawn.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch,parentAlpha);

        // Counting down from 2.5, this reaches zero after about 2.5 seconds of drawn frames.
        countdown-= Time.DeltaTimer.getDelta();

        // once the countdown ends, either continue the defence wave or go back to the main screen
        if( countdown <=0 ){
            // Modes 'D' and 'O' restart the wave only when hasDefence1 is set and the wave has not
            // been restarted yet. In every other case, and in all other modes, the game switches
            // to a new MainScreen.
            if( mode == 'D' || mode == 'O') {
                if( hasDefence1 == false || finished == true ) {
                    game.changeScreen(new MainScreen(game, mode));

                }else{
                    // Set before restarting, so a second expiry goes to MainScreen instead.
                    finished = true;
                    if( mode == 'D')
                        SoundManager.getInstance().playMusicWithVolume("defence",true, 0.8f);
                    else
                        SoundManager.getInstance().playMusic("main", true);
                    // Performs the same restart as the Next button.
                    listener.restartWave('N', stage);
                    hide(null);
                }
            }else {
                game.changeScreen(new MainScreen(game, mode));
            }
        }else{


            // While the countdown runs, a star slot is taken every 0.11 s or more. Because the
            // timer resets to 0, all six slots are used by about 0.66 s, well before 2.5 s.
            spawnTimer += Time.DeltaTimer.getDelta();

            if( spawnTimer >= 0.11f ){

                // A StarEffect is taken from the pool on each slot. It is started and added to
                // both the content table and UiHelper.sceneActors only when the slot matches
                // mirrored. If sceneActors is null, the slots are still used up but no star is
                // shown.
                if( effectCount <= 5 ){
                    effectCount++;
                    spawnTimer = 0;
                    StarEffect starEffect = Pools.obtain(StarEffect.class);

                    if( UiHelper.sceneActors != null ) {

                        // Slots 1 to 3 sit at x = 170, 203 and 238 and slots 4 to 6 at 397, 431
                        // and 466, all at y = 275. With mirrored true, stars appear at 170, 238
                        // and 431; otherwise at 203, 397 and 466.
                        if (effectCount == 1) {
                            if( mirrored ) {
                                starEffect.start(170, 275);
                                this.getContentTable().addActor(starEffect);

                                UiHelper.sceneActors.add(starEffect);
                            }
                        }else if (effectCount == 2){
                            if( !mirrored ) {
                                starEffect.start(203, 275);
                                this.getContentTable().addActor(starEffect);

                                UiHelper.sceneActors.add(starEffect);
                            }
                        }else if (effectCount == 3){
                            if( mirrored ){
                                starEffect.start(238, 275);
                                this.getContentTable().addActor(starEffect);

                                UiHelper.sceneActors.add(starEffect);
                            }
                        }else if (effectCount == 4){
                            if( !mirrored ) {
                                starEffect.start(397, 275);
                                this.getContentTable().addActor(starEffect);

                                UiHelper.sceneActors.add(starEffect);
                            }
                        }else if (effectCount == 5){
                            if( mirrored ){
                                starEffect.start(431, 275);
                                this.getContentTable().addActor(starEffect);

                                UiHelper.sceneActors.add(starEffect);
                            }
                        }else if (effectCount == 6){
                            if( !mirrored ){
                                starEffect.start(466, 275);
                                this.getContentTable().addActor(starEffect);

                                UiHelper.sceneActors.add(starEffect);
                            }
                        }
                    }
                }
            }
        }

        // The glow keeps turning on every frame, including after the countdown has ended.
        rotation -= 0.5f;
        glowImage.setRotation(rotation);
    }
}
