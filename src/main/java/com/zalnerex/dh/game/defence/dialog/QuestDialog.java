/*
 * Builds a modal quest window with three tabbed panels and pays out quest rewards through
 * QuestManager and DataManager. The panels are a main quest chain of three steps per group,
 * repeatable sub-quests in one scroll pane, and wave-based achievement rewards in another. The
 * constructor builds all three panels once, and a tab listener toggles which one is visible.
 * Sub-quest rewards are claimed by press-and-hold: a touch listener stores the quest key, act()
 * calls rewardQuest every 0.15 s while held, and show() clears that state. refresh() uses the
 * "btn_"/"commonBar_"/"barTxt_" naming scheme to find and update rows. hide() frees pooled effect
 * actors and advances tutorial steps.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.QuickQuestActor;
import com.zalnerex.dh.game.defence.effect.other.RewardActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.manager.bar.CommonBar;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

/**
 * Fields are shared between the table builders and the listeners they attach, so listeners read
 * the current values, not copies taken when the rows were built.
 */
public class QuestDialog extends WindowDialog {
    /**
     * Scroll pane for the general (sub-quest) tab; rewardQuest and refresh look up its rows with
     * findActor by name.
     */
    ScrollPane subPane = null;
    /**
     * Scroll pane for the achievement tab; the jewel branch of the achievement listener finds its
     * rows here to place the reward effect.
     */
    ScrollPane subPane2 = null;
    /**
     * Container for the main quest tab; it also serves as the search root for the "roundCheck_",
     * "commonBar_Q" and "barTxt_Q" actors.
     */
    public Table mainQuestTbl = null;
    /**
     * True while a sub-quest reward button is held; act() polls it to repeat rewardQuest.
     */
    boolean isTouchDown = false;
    /**
     * Seconds since the last repeated claim; touchDown seeds it with 0.15 so the first act() after
     * pressing claims at once.
     */
    float touchTime = 0;
    /**
     * Key of the sub-quest whose button was last pressed; an empty value makes rewardQuest stop
     * the hold loop.
     */
    String rewardQuestId = "";
    /**
     * Re-initialised after each main quest claim.
     */
    private QuickQuestActor quickQuestActor = null;
    /**
     * Shared registry of other dialogs by name; read here for "heroBookDialog" and
     * "heroDetailDialog" and passed on to GameUtils for summon and tutorial dialogs.
     */
    private ObjectMap<String, WindowDialog> mapDialog;
    /**
     * Menu buttons; hide() passes buttons 0 and 3 to the tutorial dialog at steps 6 and 9.
     */
    ButtonGroup<ImageButton> menuButtonGroup=null;
    /**
     * Every reward button whose enabled state refresh() recalculates; names are "btn_" plus the
     * quest key, with "btn_Q" for the main quest.
     */
    private Array<ImageButton> buyBtnArray = null;
    /**
     * Group completion reward picture; created on the first initFinishImg call and only re-skinned
     * afterwards, so it keeps its place in the sub table.
     */
    Image finishRewardImg = null;
    /**
     * Amount of the current group reward; assigned in mainQuestTbl, so the main claim listener
     * relies on that method having run.
     */
    Label finishRewardLabel = null;
    /**
     * One progress bar style shared by every bar in the dialog.
     */
    ProgressBar.ProgressBarStyle pbs = null;
    /**
     * Shared up/down/disabled skin for all reward buttons, sub-quest, main and achievement alike.
     */
    ImageButton.ImageButtonStyle rewardBtnSytle = null;

    /**
     * Styles and buyBtnArray are set up before any row is built, because questInfoTbl and
     * mainQuestTbl read pbs and rewardBtnSytle and add to buyBtnArray.
     */
    public QuestDialog(String title, Window.WindowStyle windowStyle, QuickQuestActor quickQuestActor, ObjectMap<String, WindowDialog> mapDialog,ButtonGroup<ImageButton> menuButtonGroup) {
        super(title, windowStyle);
        this.quickQuestActor = quickQuestActor;
        this.mapDialog = mapDialog;
        this.menuButtonGroup=menuButtonGroup;

        // Modal, fixed window: input outside the dialog is blocked while it is open.
        setModal(true);
        setMovable(false);
        setResizable(false);

        // Must exist before questInfoTbl and mainQuestTbl run, since both add their reward buttons
        // to it.
        buyBtnArray=new Array<ImageButton>();

        ImageTextButton.ImageTextButtonStyle tbs = new ImageTextButton.ImageTextButtonStyle();
        tbs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
        tbs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
        // Using the pressed image as the checked image keeps the selected tab looking pressed
        // after release.
        tbs.checked = tbs.down;
        tbs.font = Assets.defaultFont;

        // Semi-transparent blue fill for every progress bar.
        final Color color = new Color(0.2f, 0.45f, 0.85f, 0.5f);
        pbs = new ProgressBar.ProgressBarStyle();
        pbs.knobBefore = GameUtils.getColoredDrawable(160, 22, color);
        pbs.knobBefore.setMinHeight(22);
        // Minimum width 0 lets the fill shrink to nothing when progress is zero, instead of
        // drawing a stub.
        pbs.knobBefore.setMinWidth(0);

        rewardBtnSytle = new ImageButton.ImageButtonStyle();
        rewardBtnSytle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        rewardBtnSytle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        rewardBtnSytle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));


        Table mainTbl = new Table();
        mainTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board1"))));
        // Centred 540×580 board: x = WIDTH/2 − 270 and y = HEIGHT/2 − 290 put its middle at the
        // screen centre.
        mainTbl.setBounds(Assets.WIDTH / 2 - 270, Assets.HEIGHT / 2 - 290, 540, 580);

        Label topLabel = new Label(GameUtils.getLocale().get("other.quest"), GameUtils.getLabelStyleDefaultTextKo3());
        topLabel.setAlignment(Align.center);
        topLabel.setBounds(170, 523, 200, 20);
        mainTbl.addActor(topLabel);

        Image closeImg = new Image(GameUtils.getAtlas("icon").findRegion(("icon_close1")));
        closeImg.setBounds(490, 520, 50, 50);
        // The close icon hides through this class's hide(), so pooled actors are freed and
        // tutorial checks run.
        closeImg.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                hide(null);
            }
        });
        mainTbl.addActor(closeImg);

        // The three tabs share one style and sit 122 px apart along the top of the board.
        final ImageTextButton btnTab1 = new ImageTextButton(GameUtils.getLocaleStr("other.questMain"), tbs);
        final ImageTextButton btnTab2 = new ImageTextButton(GameUtils.getLocaleStr("other.questGeneral"), tbs);
        final ImageTextButton btnTab3 = new ImageTextButton(GameUtils.getLocaleStr("other.quest.achievement"), tbs);
        btnTab1.setPosition(28, 460);
        btnTab2.setPosition(150, 460);
        btnTab3.setPosition(272, 460);
        mainTbl.addActor(btnTab1);
        mainTbl.addActor(btnTab2);
        mainTbl.addActor(btnTab3);

        // Exactly one tab stays checked. When a button is added while the group has fewer than the
        // minimum checked, libGDX checks it, so the main tab starts selected; that matches the
        // default where only mainQuestTbl is visible.
        ButtonGroup<ImageTextButton> btnGrpHeroEquipment = new ButtonGroup<ImageTextButton>();
        btnGrpHeroEquipment.setMinCheckCount(1);
        btnGrpHeroEquipment.setMaxCheckCount(1);
        btnGrpHeroEquipment.add(btnTab1);
        btnGrpHeroEquipment.add(btnTab2);
        btnGrpHeroEquipment.add(btnTab3);

        // A ChangeEvent fires both for the tab being unchecked and for the one being checked; the
        // early return handles only the newly checked tab, so the click sound plays once per
        // switch.
        ChangeListener typeListener = new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                final ImageTextButton btn = (ImageTextButton) actor;
                if (!btn.isChecked()) return;
                SoundManager.getInstance().playSoundUiClick2();

                // Each branch shows exactly one of the three panels and hides the other two.
                if (btnTab1.isChecked()) {
                    mainQuestTbl.setVisible(true);
                    subPane.setVisible(false);
                    subPane2.setVisible(false);
                } else if (btnTab2.isChecked()) {
                    mainQuestTbl.setVisible(false);
                    subPane.setVisible(true);
                    subPane2.setVisible(false);
                } else if (btnTab3.isChecked()) {
                    mainQuestTbl.setVisible(false);
                    subPane.setVisible(false);
                    subPane2.setVisible(true);
                }
            }
        };
        btnTab1.addListener(typeListener);
        btnTab2.addListener(typeListener);
        btnTab3.addListener(typeListener);

        // Added before the panels are filled; the panels are attached to mainTbl, so they appear
        // inside it.
        addActor(mainTbl);

        // ---------------------------------
        //일반 탭용
        // ---------------------------------
        Table tableInfo = new Table();
        // An empty ScrollPaneStyle gives a scroll pane with no background or scroll bars drawn.
        subPane = new ScrollPane(tableInfo, new ScrollPane.ScrollPaneStyle());
        subPane.setVisible(false);
        // Same bounds as subPane2, below the tab row, so the two tabs occupy the same area.
        subPane.setBounds(0, 25, 540, 430);
        mainTbl.addActor(subPane);
        // One row per entry in the current sub-quest JSON; each entry's name becomes the key used
        // in actor names and QuestManager lookups.
        JsonValue subQuest = QuestManager.getInstance().getCurrentSubQeust();
        for (JsonValue.JsonIterator values = subQuest.iterator(); values.hasNext(); ) {
            JsonValue value = values.next();
            String key = value.name;
            // Each row is 510×120 with 8 px below it, one per table row.
            tableInfo.add(questInfoTbl(key, value)).width(510).height(120).padBottom(8).row();
        }
        // ---------------------------------
        //일반 탭용
        // ---------------------------------


        // ---------------------------------
        //메인 탭용
        // ---------------------------------
        final int defenceLastClearWave = DataManager.getInstance().getDefenceLastClearWave();
        mainQuestTbl = new Table();
        mainQuestTbl.setBounds(10, 20, 520, 435);
        mainTbl.addActor(mainQuestTbl);
        // Builds the main tab into mainQuestTbl; this also creates finishRewardImg and
        // finishRewardLabel.
        mainQuestTbl(defenceLastClearWave);
        // ---------------------------------
        //메인 탭용
        // ---------------------------------

        // ---------------------------------
        //업적 탭용
        // ---------------------------------
        int growQuestCnt = 0;
        // top() keeps a short achievement list pinned to the top of the pane instead of centred.
        Table tableInfo2 = new Table().top();
        subPane2 = new ScrollPane(tableInfo2, new ScrollPane.ScrollPaneStyle());
        subPane2.setVisible(false);
        subPane2.setBounds(0, 25, 540, 430);
        mainTbl.addActor(subPane2);
        // Keys of "growSub" are parsed as wave numbers, so each must be an integer string or
        // parseInt throws and construction fails.
        JsonValue growQuest = DataManager.getInstance().getQuest().get("growSub");
        for (JsonValue.JsonIterator values = growQuest.iterator(); values.hasNext(); ) {
            JsonValue value = values.next();
            String key = value.name;
            //웨이브 성장 달성 여부
            int needWave = Integer.parseInt(key);
            if (defenceLastClearWave >= needWave) {
                if (QuestManager.getInstance().isGrowQuestCheck(key)) continue;
            }
            tableInfo2.add(growQuestInfoTbl(key, value, defenceLastClearWave)).width(510).height(120).padBottom(8).row();
            growQuestCnt++;
        }
        // With no rows left, a centred placeholder label is placed directly in the table at y 230.
        if (growQuestCnt <= 0) {
            Label emptyLabel = new Label(GameUtils.getLocaleStr("label.t032"), GameUtils.getLabelStyleDefaultTextKo());
            emptyLabel.setAlignment(Align.center);
            emptyLabel.setBounds(0, 230, 540, 30);
            tableInfo2.addActor(emptyLabel);
        }
        // ---------------------------------
        //업적 탭용
        // ---------------------------------
    }

    /**
     * 서브퀘스트 테이블
     */
    public Table questInfoTbl(final String key, JsonValue value) {
        // "data" is the progress target and "reward" the amount shown on the button; both come
        // from the sub-quest JSON entry.
        int type = value.getInt("data");
        int reward = value.getInt("reward");

        Table tbl = new Table();
        // The "tbl_", "commonBar_", "barTxt_" and "btn_" names plus the key are how rewardQuest
        // and refresh find this row's actors later.
        tbl.setName("tbl_" + key);
        tbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board1"))));

        Image board = new Image(GameUtils.getAtlas("gui").findRegion("panel4"));
        board.setBounds(20, 10, 90, 92);
        tbl.addActor(board);

        // The medal picture is looked up per quest key.
        Image medal = new Image(GameUtils.getAtlas("icon").findRegion("medal_" + key));
        medal.setPosition(33, 25);
        tbl.addActor(medal);

        Label labelInfo = new Label(GameUtils.getLocaleStr("quest." + key), GameUtils.getLabelStyleDefaultTextKo2());
        labelInfo.setBounds(135, 70, 180, 20);
        labelInfo.setAlignment(Align.center);
        tbl.addActor(labelInfo);

        // Progress is the raw count aa minus the finish count bb, clamped at 0. Example: aa 57, bb
        // 50, target 10 → bar and text show 7 / 10.
        long aa = QuestManager.getInstance().getQuestMap(key);
        long bb = QuestManager.getInstance().getQuestFinishMap(key);
        long cc = aa - bb;
        if (cc < 0) cc = 0;

        // The bar is built with the target count type and the shared style pbs, then filled with
        // the clamped progress.
        CommonBar commonBar = new CommonBar(0, type, 1, false, pbs);
        commonBar.setName("commonBar_" + key);
        commonBar.setBounds(145, 25, 160, 24);
        commonBar.setValue(cc);
        tbl.addActor(commonBar);

        // Text overlaid on the bar at the same bounds, in the form "progress / target".
        String value2 = cc + " / " + type;
        Label barTxt = new Label(value2, GameUtils.getLabelStyleNum1());
        barTxt.setBounds(145, 25, 160, 24);
        barTxt.setName("barTxt_" + key);
        barTxt.setAlignment(Align.center);
        tbl.addActor(barTxt);

        final ImageButton btnReward = new ImageButton(rewardBtnSytle);
        btnReward.setName("btn_" + key);
        btnReward.setBounds(340, 10, 150, 100);
        // Starts disabled; refresh() enables it once progress reaches the target.
        btnReward.setDisabled(true);
        buyBtnArray.add(btnReward);
        tbl.addActor(btnReward);
        // An InputListener instead of a ChangeListener allows press-and-hold repeats. A disabled
        // button still delivers these touch events, which is why rewardQuest checks isDisabled
        // itself.
        btnReward.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                rewardQuestId = key;
                if (!rewardQuestId.equals("")) {
                    // Seeding touchTime with 0.15 makes the next act() frame reach its 0.15
                    // threshold and claim immediately, without waiting a full interval.
                    touchTime = 0.15f;
                    isTouchDown = true;
                }
                // Returning true claims the touch so that touchUp is delivered to this listener.
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Releasing ends the repeat; the next act() stops calling rewardQuest.
                isTouchDown = false;
            }
        });

        Label commonLabel = new Label(GameUtils.getLocale().get("other.reward"), GameUtils.getLabelStyleDefaultTextKo());
        commonLabel.setPosition(0, 60);
        commonLabel.setWidth(150);
        commonLabel.setAlignment(Align.center);
        btnReward.addActor(commonLabel);

        // Locale.KOREA grouping adds thousands separators, e.g. 12345 → "12,345".
        Label rewardLabel = new Label(String.format(Locale.KOREA, "%,d", reward), GameUtils.getLabelStyleNum1());
        rewardLabel.setBounds(20, 23, 130, 30);
        rewardLabel.setAlignment(Align.center);
        btnReward.addActor(rewardLabel);

        Image jewel = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
        jewel.setPosition(7, 23);
        btnReward.addActor(jewel);

        return tbl;
    }

    /**
     * 서브퀘스트 보상받기
     */
    public void rewardQuest() {
        // Runs from act() on each repeat while a button is held. An empty id, or a button that is
        // now disabled, clears isTouchDown so the hold loop stops.
        if (rewardQuestId != null && rewardQuestId.length() > 0) {
            ImageButton imageButton=(ImageButton) subPane.findActor("btn_" + rewardQuestId);
            if(imageButton!=null && imageButton.isDisabled()){
                isTouchDown=false;
                return;
            }
        } else {
            isTouchDown = false;
            return;
        }
        // Copied into a local because touchDown may overwrite rewardQuestId while this call runs.
        final String key = rewardQuestId;
        try {
            // The sub-quest JSON is re-read on every call, because nextSubQuest may change
            // QuestManager's data between repeats.
            final JsonValue jsonValue = QuestManager.getInstance().getCurrentSubQeust();
            final JsonValue value = jsonValue.get(key);
            if (value == null) return;

            // Payout type: 'G', 'S' and 'J' choose gold, stone or jewels below; any other char
            // credits nothing.
            final char rewardType = value.getChar("rewardType");
            final ImageButton btnReward = (ImageButton) subPane.findActor("btn_" + key);
            int reward = value.getInt("reward");
            int type = value.getInt("data");

            //유물(RS06) 확률로 보상 2배
            int percentData = QuestManager.getInstance().getRelickData("RS06");
            boolean addReward = false;
            if (percentData > 0) {
                addReward = GameUtils.getPercentageFloat(percentData / 10f);
                if (addReward) {
                    reward = reward * 2;
                }
            }
            // The claim proceeds only if unclaimed progress aa − bb has reached the target;
            // otherwise the else branch disables the button.
            long aa = QuestManager.getInstance().getQuestMap(key);
            long bb = QuestManager.getInstance().getQuestFinishMap(key);
            long cc = aa - bb;
            if (cc >= type) {
                // bb is read again after nextSubQuest, so the bar shows what remains by
                // QuestManager's new count. If that is still at or above type, the button stays
                // enabled and holding keeps claiming.
                QuestManager.getInstance().nextSubQuest(key, type);
                CommonBar commonBar = (CommonBar) subPane.findActor("commonBar_" + key);
                Label barTxt = (Label) subPane.findActor("barTxt_" + key);

                bb = QuestManager.getInstance().getQuestFinishMap(key);
                cc = aa - bb;
                if (cc < 0) cc = 0;

                if (commonBar != null) commonBar.setValue(cc);
                if (barTxt != null) barTxt.setText(cc + " / " + type);

                // Not enough left for another claim: disable the button and end the hold loop.
                if (cc < type) {
                    btnReward.setDisabled(true);
                    isTouchDown = false;
                } else
                    btnReward.setDisabled(false);

                // The currency is credited after the bar and button update; reward already
                // includes any relic doubling.
                if (rewardType == 'G')
                    DataManager.getInstance().setGold(true, reward);
                else if (rewardType == 'S')
                    DataManager.getInstance().setStone(true, reward);
                else if (rewardType == 'J')
                    DataManager.getInstance().setJewel(true, reward);

                // The reward effect starts at x 730 and at the row's y − 340 + scrollY, so it
                // follows the row's on-screen position. Example: row y 500 at scroll 0 → 160.
                Actor aa2 = subPane.findActor("tbl_" + key);
                RewardActor rewardActor = Pools.obtain(RewardActor.class);
                rewardActor.init(730, aa2.getY() - 340 + subPane.getScrollY(), rewardType, "");
                // Pooled actors are listed in GameUtils.poolArray so hide() can free them.
                if (GameUtils.poolArray != null) GameUtils.poolArray.add(rewardActor);
                this.addActor(rewardActor);

                // The toast announces the doubled reward and stays for 3 s.
                if (addReward) {
                    ToastMessage toastActor = Pools.obtain(ToastMessage.class);
                    toastActor.init(GameUtils.getLocale().get("label.t038"), 3f);
                    getStage().addActor(toastActor);
                    if (GameUtils.poolArray != null) GameUtils.poolArray.add(toastActor);
                }

                SoundManager.getInstance().playSound("glassbell");
            } else {
                // Progress is below the target: keep the button disabled and stop repeating.
                btnReward.setDisabled(true);
                isTouchDown = false;
            }
        } catch (Exception e) {
            // Errors are only printed; isTouchDown is left as it is.
            e.printStackTrace();
        }
    }

    /**
     * 업적 테이블
     */
    public Table growQuestInfoTbl(final String key, JsonValue value, final int defenceLastClearWave) {
        // Builds one achievement row for a wave key. The listener attached below writes the claim
        // to the "questGrow" table and to QuestManager, then grants a hero, item or jewel reward.
        Table tbl = new Table();
        tbl.setName("tbl_" + key);
        tbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board1"))));

        // heroType picks the hero box art and, when the reward is a hero, the random pool;
        // rewardData is the amount shown and granted.
        final String heroType = value.getString("heroType");
        final int reward = value.getInt("rewardData");
        final char rewardType = value.getChar("rewardType");
        final int wave = value.getInt("wave");

        Image board = null;
        // 'I' shows an item box and 'J' a jewel pack; any other reward type falls to the hero box
        // chosen by heroType "A" or "B".
        if (rewardType == 'I') {
            board = new Image(GameUtils.getAtlas("icon").findRegion("boxitem1"));
            board.setBounds(57.5f, 22.5f, 70, 59);
        } else if (rewardType == 'J') {
            board = new Image(GameUtils.getAtlas("icon").findRegion("shopJewel2"));
            board.setBounds(50, 17.5f, 85, 80);
        } else {
            if (heroType.equals("A"))
                board = new Image(GameUtils.getAtlas("icon").findRegion("boxHero1"));
            else if (heroType.equals("B"))
                board = new Image(GameUtils.getAtlas("icon").findRegion("boxHero2"));
            board.setBounds(50, 17.5f, 85, 80);
        }
        tbl.addActor(board);

        Image close = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Close_Gray"));
        close.setPosition(170, 40);
        tbl.addActor(close);

        // The raw reward number, placed next to a gray close icon. For item rewards a grade label
        // sits above it and the number moves down 5 px.
        Label rewardLabel = new Label(Integer.toString(reward), GameUtils.getLabelStyleNum3());
        if (rewardType == 'I') {
            Label labelGrade = new Label(GameUtils.getLocaleStr("item.gradeU") + " " + GameUtils.getLocaleStr("label.t010"), GameUtils.getLabelStyleDefaultTextKo4());
            labelGrade.setColor(Color.GOLDENROD);
            labelGrade.setBounds(230, 55, 100, 30);
            tbl.addActor(labelGrade);

            rewardLabel.setBounds(230, 35, 100, 30);
        } else
            rewardLabel.setBounds(230, 40, 100, 30);
        tbl.addActor(rewardLabel);

        // The button face reads "WAVE n CLEAR" on two lines; once claimed, a crown replaces that
        // text.
        final ImageButton btnReward = new ImageButton(rewardBtnSytle);
        btnReward.setDisabled(true);
        btnReward.setBounds(340, 10, 150, 100);
        final Label rewardWaveLabel = new Label("WAVE " + wave + "\nCLEAR", GameUtils.getLabelStyleNum2());
        final Image crown = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
        crown.setPosition(62.5f, 35);
        crown.setVisible(false);
        rewardWaveLabel.setBounds(0, 0, 150, 100);
        rewardWaveLabel.setAlignment(Align.center);
        btnReward.addActor(rewardWaveLabel);
        btnReward.addActor(crown);

        // Three states: wave cleared and unclaimed → enabled; cleared and claimed → disabled with
        // the crown; not yet cleared → disabled.
        if (defenceLastClearWave >= wave) {
            if (QuestManager.getInstance().isGrowQuestCheck(key)) {
                btnReward.setDisabled(true);
                rewardWaveLabel.setVisible(false);
                crown.setVisible(true);
            } else {
                btnReward.setDisabled(false);
            }
        } else {
            btnReward.setDisabled(true);
        }
        tbl.addActor(btnReward);

        // ChangeListener fires on click only while the button is enabled. Disabling it first
        // blocks a second claim before the database write lands.
        btnReward.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton btn = (ImageButton) actor;
                btn.setDisabled(true);
                try {
                    //업적 보상 수령 여부
                    DatabaseCursor dataQuest = DataManager.getInstance().getDataInfo("questGrow", "isReward", "id='" + EncryptUtils.getInstance().encryptAES(key) + "'");
                    if (dataQuest.next()) {
                        ToastMessage toastActor = Pools.obtain(ToastMessage.class);
                        toastActor.init(GameUtils.getLocale().get("error.reward"));
                        getStage().addActor(toastActor);
                        GameUtils.poolArray.add(toastActor);
                        return;
                    }

                    String encryptValue;
                    JsonValue tempValue = null;
                    //퀘스트 달성 업데이트
                    String questSql = "insert into questGrow (id,isReward) values ('" + EncryptUtils.getInstance().encryptAES(key) + "','Y')";
                    // Hero reward: the hero is drawn at random with heroType as the second
                    // argument, then the claim is stored before the experience is applied.
                    if (rewardType == 'H') {
                        String heroName = "";
                        if (heroType.equals("A")) {
                            tempValue = DataManager.getInstance().getRandomHero('A', 'A');
                            heroName = tempValue.name;
                        } else if (heroType.equals("B")) {
                            tempValue = DataManager.getInstance().getRandomHero('A', 'B');
                            heroName = tempValue.name;
                        }

                        DataManager.getInstance().updateDataInfo(questSql);
                        QuestManager.getInstance().setGrowQuestCheck(key, wave);

                        rewardWaveLabel.setVisible(false);
                        crown.setVisible(true);

                        //영웅이 있을 때 경험치 업데이트
                        DatabaseCursor cursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp,reinforce", "id='" + GameUtils.encryptHeroId.get(heroName) + "'");
                        if (cursor.next()) {
                            String grade = cursor.getString("grade");
                            grade = EncryptUtils.getInstance().decryptAES(grade);
                            String nowExpStr = cursor.getString("gradeExp");
                            String expDecrypt = EncryptUtils.getInstance().decryptAES(nowExpStr);
                            int nowExp = Integer.parseInt(expDecrypt);
                            nowExp = nowExp + reward;

                            encryptValue = EncryptUtils.getInstance().encryptAES(Integer.toString(nowExp));
                            DataManager.getInstance().updateHeroUpdate("gradeExp", encryptValue, GameUtils.encryptHeroId.get(heroName));

                            // The summon dialog shows the hero and the amount; bounds are set
                            // after show() to a 600×700 box centred horizontally.
                            ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
                            itemSummonDialog.init(tempValue, reward, "boxHero1");
                            itemSummonDialog.show(getStage(), null);
                            itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0, 600, 700);
                            // Flags the hero book for refresh and updates the entry at once if
                            // that dialog exists.
                            GameUtils.isHeroBookRefresh = true;
                            HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
                            //영웅 업데이트
                            if (heroBookDialog != null)
                                heroBookDialog.heroRefresh(heroName);
                        }
                    } else if (rewardType == 'I') {
                        //아이템 추가
                        if (DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()) {
                            ToastMessage toastActor = Pools.obtain(ToastMessage.class);
                            toastActor.init(GameUtils.getLocale().get("error.itemMax"), 3f);
                            getStage().addActor(toastActor);
                            GameUtils.poolArray.add(toastActor);
                            btn.setDisabled(false);
                            return;
                        }
                        // A random item is drawn and passed by name to GameUtils.itemSummon; the
                        // claim is stored only after that call returns.
                        JsonValue value = DataManager.getInstance().getRandomItem(null, 'I', 'U');
                        GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', value.name, "");
                        DataManager.getInstance().updateDataInfo(questSql);
                        QuestManager.getInstance().setGrowQuestCheck(key, wave);
                        rewardWaveLabel.setVisible(false);
                        crown.setVisible(true);

                        // Refreshes the hero detail item list only if that dialog exists and has
                        // built itemMainTbl. Errors from that refresh are ignored because the
                        // claim is already stored.
                        if (mapDialog.get("heroDetailDialog") == null) return;
                        HeroDetailDialog dialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                        if (dialog.itemMainTbl == null) return;
                        try {
                            dialog.itemAllRefresh('A');
                        } catch (Exception e) {
                        }
                    } else if (rewardType == 'J') {
                        // Jewel reward: credited directly, the claim stored, then a reward effect
                        // placed from the row's position in subPane2, as in rewardQuest.
                        DataManager.getInstance().setJewel(true, reward);
                        DataManager.getInstance().updateDataInfo(questSql);
                        QuestManager.getInstance().setGrowQuestCheck(key, wave);
                        rewardWaveLabel.setVisible(false);
                        crown.setVisible(true);
                        Actor aa2 = subPane2.findActor("tbl_" + key);
                        RewardActor rewardActor = Pools.obtain(RewardActor.class);
                        rewardActor.init(730, aa2.getY() - 340 + subPane2.getScrollY(), 'J', "");
                        GameUtils.poolArray.add(rewardActor);
                        QuestDialog.this.addActor(rewardActor);

                        SoundManager.getInstance().playSound("glassbell");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return tbl;
    }

    /**
     * 메인 퀘스트 테이블
     */
    public void mainQuestTbl(final int defenceLastClearWave) {
        // Refresh icon in the top-right corner; it asks for confirmation before skipping the
        // current main quest.
        Image reRoll = new Image(GameUtils.getAtlas("icon").findRegion("ROUND_BTN_Refresh"));
        reRoll.setPosition(450, 400);
        mainQuestTbl.addActor(reRoll);

        // On confirm: finish the current main quest, call setQuestData('T', 1), call setJewel with
        // false and 100 (the cost shown in the prompt), refresh the jewel label, close the prompt,
        // then refresh this dialog.
        ChangeListener btnOkListener = new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    SoundManager.getInstance().playSound("click4");
                    QuestManager.getInstance().finishMainQuest();
                    QuestManager.getInstance().setQuestData('T', 1);
                    DataManager.getInstance().setJewel(false, 100);
                    TextManager.getInstance().refreshLabelJewel();
                    GameUtils.commonOkDialog.hide(null);
                    QuestDialog.this.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        reRoll.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                // The prompt gets "J" and "100" to display the cost, plus btnOkListener to run on
                // OK.
                GameUtils.showCommonOkDialog(getStage(), 'Q', btnOkListener, "J", "100", GameUtils.getLocale().get("confirm.msg01"));
            }
        });

        // Snapshot used only to build the first card; the claim listener re-reads the quest
        // itself.
        final JsonValue mainJson = QuestManager.getInstance().getCurrentMainQeust();
        Image board3 = new Image(GameUtils.getAtlas("gui").findRegion("quest_control_Bar"));
        board3.setBounds(40, 130, 20, 280);
        mainQuestTbl.addActor(board3);

        // Number of steps finished in the current three-step group; steps below it get a green
        // check. Example: 2 → steps 0 and 1 green, step 2 gray.
        int finishCount = DataManager.getInstance().getMainQuest();

        int y = 360;
        for (int i = 0; i < 3; i++) {
            Image board2 = new Image(GameUtils.getAtlas("icon").findRegion("BackBTN_Round_Small_Pressed"));
            // Steps sit 75 px apart: y 360, 285 and 210, beside the vertical track image.
            y = 360 - i * 75;
            board2.setPosition(25, y);
            String check = "Check-Gray";
            if (i < finishCount) check = "Check-Green";
            Image image = new Image(GameUtils.getAtlas("icon").findRegion(check));
            image.setName("roundCheck_" + i);
            image.setPosition(35, y + 6);

            mainQuestTbl.addActor(board2);
            mainQuestTbl.addActor(image);
        }
        // Treasure box at the foot of the track, marking the group reward.
        Image finIm = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_TreasureBox-Gold"));
        finIm.setName("finishImg");
        finIm.setPosition(25, 130);
        mainQuestTbl.addActor(finIm);

        Table mainTbl = new Table();
        mainTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board1"))));
        mainTbl.setBounds(90, 270, 400, 120);
        mainQuestTbl.addActor(mainTbl);

        // The main quest card: description, progress bar and reward button.
        char questType = mainJson.getChar("questType");
        char rewardType = mainJson.getChar("rewardType");
        int data = QuestManager.getInstance().getMainQuestData();
        final int reward = QuestManager.getInstance().getMainQuestReward();

        String infoText = GameUtils.getLocaleStr("quest." + questType);
        // For 'W' quests the target count is put in front of the text, e.g. data 30 → "30 " +
        // description.
        if (questType == 'W') {
            String t = Integer.toString(data);
            infoText = t + " " + infoText;
        }

        final Label labelInfo = new Label(infoText, GameUtils.getLabelStyleDefaultTextKo2());
        labelInfo.setBounds(30, 70, 180, 20);
        labelInfo.setAlignment(Align.center);
        mainTbl.addActor(labelInfo);

        // Main quest progress is read from the "Q" key with no finish offset and no clamp.
        long aa = QuestManager.getInstance().getQuestMap("Q");
        final CommonBar commonBar = new CommonBar(0, data, 1, false, pbs);
        commonBar.setName("commonBar_Q");
        commonBar.setBounds(40, 25, 160, 24);
        commonBar.setValue(aa);
        mainTbl.addActor(commonBar);

        String value = aa + " / " + data;
        final Label barTxt = new Label(value, GameUtils.getLabelStyleNum1());
        barTxt.setBounds(40, 25, 160, 24);
        barTxt.setName("barTxt_Q");
        barTxt.setAlignment(Align.center);
        mainTbl.addActor(barTxt);

        // "btn_Q" in buyBtnArray lets refresh() enable it once progress reaches data.
        final ImageButton imageButton = new ImageButton(rewardBtnSytle);
        imageButton.setName("btn_Q");
        imageButton.setBounds(235, 10, 150, 100);
        imageButton.setDisabled(true);
        mainTbl.addActor(imageButton);
        buyBtnArray.add(imageButton);

        Label commonLabel = new Label(GameUtils.getLocale().get("other.reward"), GameUtils.getLabelStyleDefaultTextKo());
        commonLabel.setPosition(0, 60);
        commonLabel.setWidth(150);
        commonLabel.setAlignment(Align.center);
        imageButton.addActor(commonLabel);

        final Label rewardLabel = new Label(String.format(Locale.KOREA, "%,d", reward), GameUtils.getLabelStyleNum1());
        rewardLabel.setBounds(20, 23, 130, 30);
        rewardLabel.setAlignment(Align.center);
        imageButton.addActor(rewardLabel);

        // Gold icon by default; 'J' and 'S' switch to jewel or stone.
        String img = "icon_gold";
        if (rewardType == 'J') img = "icon_jewel";
        else if (rewardType == 'S') img = "stone";
        final Image icon = new Image(GameUtils.getAtlas("icon").findRegion(img));
        icon.setPosition(7, 23);
        imageButton.addActor(icon);

        mainTbl.addActor(imageButton);

        // Claims the current main step. The quest, step index and reward are snapshotted before
        // QuestManager advances, and the card is rebuilt from the new quest at the end.
        imageButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton btn = (ImageButton) actor;
                btn.setDisabled(true);
                JsonValue mainJson = QuestManager.getInstance().getCurrentMainQeust();
                int mainQuestValue = DataManager.getInstance().getMainQuest();
                char questType = mainJson.getChar("questType");
                int data = QuestManager.getInstance().getMainQuestData();
                int reward = QuestManager.getInstance().getMainQuestReward();
                char rewardType = mainJson.getChar("rewardType");

                try {
                    //유물(RS05) 확률로 보상 2배
                    int percentData = QuestManager.getInstance().getRelickData("RS05");
                    boolean addReward = false;
                    if (percentData > 0) {
                        addReward = GameUtils.getPercentageFloat(percentData / 10f);
                        if (addReward) {
                            reward = reward * 2;
                        }
                    }

                    JsonValue aa = null;
                    boolean isNewGroup = false;
                    // The third step completes the group: mainQuestValue 2 → 2 + 1 ≥ 3. The group
                    // is fetched before advancing, so aa holds the finished group's reward; a null
                    // group returns with the button left disabled.
                    if (mainQuestValue + 1 >= 3) {
                        //그룹 보상받는다

                        aa = QuestManager.getInstance().getCurrentMainQuestGroup();
                        if (aa == null) return;
                        isNewGroup = true;

                    }

                    // Advance the quest, then call setQuestData('T', 1) and reinit
                    // quickQuestActor.
                    QuestManager.getInstance().nextMainQuest(isNewGroup);
                    QuestManager.getInstance().setQuestData('T', 1);
                    quickQuestActor.init();

                    // Turns the check of the step just finished green, using the index from before
                    // the advance.
                    Image board = (Image) mainQuestTbl.findActor("roundCheck_" + mainQuestValue);
                    if (board != null)
                        board.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check-Green"))));


                    if (rewardType == 'G')
                        DataManager.getInstance().setGold(true, reward);
                    else if (rewardType == 'S')
                        DataManager.getInstance().setStone(true, reward);
                    else if (rewardType == 'J')
                        DataManager.getInstance().setJewel(true, reward);

                    // Reward effect at a fixed point near the card.
                    RewardActor rewardActor = Pools.obtain(RewardActor.class);
                    rewardActor.init(715, 385, rewardType, "");
                    GameUtils.poolArray.add(rewardActor);
                    QuestDialog.this.addActor(rewardActor);

                    //모든 그룹이 끝나면
                    if (isNewGroup) {
                        JsonValue nextGroup = QuestManager.getInstance().getCurrentMainQuestGroup();
                        finishRewardLabel.setText(String.format(Locale.KOREA, "%,d", nextGroup.getInt("reward")));

                        char finRewardType = aa.getChar("rewardType");
                        int finRewardValue = aa.getInt("reward");
                        // A successful relic roll also doubles the group reward amount.
                        if (addReward) finRewardValue = finRewardValue * 2;

                        for (int i = 0; i < 3; i++) {
                            Image checkImg = (Image) mainQuestTbl.findActor("roundCheck_" + i);
                            if (checkImg != null)
                                checkImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check-Gray"))));
                        }
                        initFinishImg(nextGroup);

                        finishRewardLabel.setText(String.format(Locale.KOREA, "%,d", nextGroup.getInt("reward")));

                        if (finRewardType == 'H') {
                            String heroId = aa.getString("heroId");
                            String heroName = "";
                            JsonValue tempValue = null;
                            DatabaseCursor dataInfo;
                            String encryptValue;
                            // "randomA" normally draws a random hero. Only when the amount is 10
                            // and the next group is named "8" does a coin flip pick "ballista" or
                            // "mortar"; if that lookup fails, it falls back to a random hero.
                            if (heroId.equals("randomA")) {
                                //a타입 랜덤 히어로
                                if (finRewardValue == 10 && nextGroup.name.equals("8")) {
                                    //대포 지급
                                    boolean isCannon = MathUtils.randomBoolean();
                                    if (isCannon) heroName = "ballista";
                                    else heroName = "mortar";
                                    tempValue = DataManager.getInstance().getHeroJson().get(heroName);
                                }
                                if (tempValue == null)
                                    tempValue = DataManager.getInstance().getRandomHero('A', 'A');
                                heroName = tempValue.name;
                            } else if (heroId.equals("randomB")) {
                                tempValue = DataManager.getInstance().getRandomHero('A', 'B');
                                heroName = tempValue.name;
                            } else {
                                // Any other heroId names the hero directly and is looked up in the
                                // hero JSON.
                                heroName = heroId;
                                tempValue = DataManager.getInstance().getHeroJson().get(heroName);
                            }
                            //영웅이 있을 때 경험치 업데이트
                            dataInfo = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp,reinforce", "id='" + GameUtils.encryptHeroId.get(heroName) + "'");
                            if (dataInfo.next()) {
                                String grade = dataInfo.getString("grade");
                                grade = EncryptUtils.getInstance().decryptAES(grade);
                                String nowExpStr = dataInfo.getString("gradeExp");
                                String expDecrypt = EncryptUtils.getInstance().decryptAES(nowExpStr);
                                int nowExp = Integer.parseInt(expDecrypt);
                                nowExp = nowExp + finRewardValue;

                                encryptValue = EncryptUtils.getInstance().encryptAES(Integer.toString(nowExp));
                                DataManager.getInstance().updateHeroUpdate("gradeExp", encryptValue, GameUtils.encryptHeroId.get(heroName));

                                ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
                                itemSummonDialog.init(tempValue, finRewardValue, "boxHero1");
                                itemSummonDialog.show(getStage(), null);
                                itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0, 600, 700);
                                GameUtils.isHeroBookRefresh = true;
                                final HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
                                //영웅 업데이트
                                if (heroBookDialog != null)
                                    heroBookDialog.heroRefresh(heroName);
                            }
                        } else if (finRewardType == 'I') {
                            // "random" picks an item through getRaidRandomItem. A doubled reward
                            // is passed as the "itemDouble" tag, not as a count.
                            String itemId = aa.getString("itemId");
                            if (itemId.equals("random")) {
                                JsonValue itemValue = DataManager.getInstance().getRaidRandomItem(2, 18f);
                                itemId = itemValue.name;
                            }

                            String objectTag = "";
                            if (addReward)
                                objectTag = "itemDouble";

                            GameUtils.itemSummon(mapDialog, getStage(), 'I', 'N', itemId, objectTag);
                            if (mapDialog.get("heroDetailDialog") != null) {
                                final HeroDetailDialog dialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
                                if (dialog.itemMainTbl != null)
                                    dialog.itemAllRefresh('A');
                            }
                        } else {
                            // Currency group rewards are credited, and a second effect starts near
                            // the group box at 525, 215.
                            if (finRewardType == 'G')
                                DataManager.getInstance().setGold(true, finRewardValue);
                            else if (finRewardType == 'S')
                                DataManager.getInstance().setStone(true, finRewardValue);
                            else if (finRewardType == 'J')
                                DataManager.getInstance().setJewel(true, finRewardValue);
                            RewardActor rewardActor1 = Pools.obtain(RewardActor.class);
                            rewardActor1.init(525, 215, finRewardType, "");
                            GameUtils.poolArray.add(rewardActor1);
                            QuestDialog.this.addActor(rewardActor1);
                        }
                    } else {
                        // The bell plays only when no group was finished in this claim.
                        SoundManager.getInstance().playSound("glassbell");
                    }

                    if (addReward) {
                        ToastMessage toastActor = Pools.obtain(ToastMessage.class);
                        toastActor.init(GameUtils.getLocale().get("label.t038"), 3.5f);
                        getStage().addActor(toastActor);
                        if (GameUtils.poolArray != null) GameUtils.poolArray.add(toastActor);
                    }

                    //달라진 퀘스트 값 반영
                    mainJson = QuestManager.getInstance().getCurrentMainQeust();
                    questType = mainJson.getChar("questType");
                    data = QuestManager.getInstance().getMainQuestData();
                    reward = QuestManager.getInstance().getMainQuestReward();
                    rewardType = mainJson.getChar("rewardType");

                    String img = "icon_gold";
                    if (rewardType == 'J') img = "icon_jewel";
                    else if (rewardType == 'S') img = "stone";
                    icon.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion(img))));
                    rewardLabel.setText(String.format(Locale.KOREA, "%,d", reward));

                    String infoText = GameUtils.getLocaleStr("quest." + questType);
                    if (questType == 'W') {
                        String t = Integer.toString(data);
                        infoText = t + " " + infoText;
                    }
                    labelInfo.setText(infoText);
                    commonBar.setRange(0, data);
                    commonBar.setValue(0);
                    // The ternary binds after the concatenation: 'W' quests show just data, e.g.
                    // "30", while others show "0 / " + data, e.g. "0 / 5".
                    String value = mainJson.getChar("questType") == 'W' ? Integer.toString(data) : 0 + " / " + data;
                    barTxt.setText(value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Lower box showing the group reward: a title, the reward picture, a close icon and the
        // amount.
        Table subTbl = new Table();
        subTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_explanation"))));
        subTbl.setBounds(90, 90, 400, 140);
        mainQuestTbl.addActor(subTbl);

        Label subTitle = new Label(GameUtils.getLocaleStr("label.t022"), GameUtils.getLabelStyleDefaultTextKo2());
        subTitle.setBounds(20, 100, 200, 20);
        subTbl.addActor(subTitle);

        // initFinishImg must run before addActor, because it creates finishRewardImg on the first
        // call.
        JsonValue groupJson = QuestManager.getInstance().getCurrentMainQuestGroup();
        int finRewardValue = groupJson.getInt("reward");

        initFinishImg(groupJson);
        subTbl.addActor(finishRewardImg);

        Image closeImg = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Close_Gray"));
        closeImg.setPosition(110, 30);
        subTbl.addActor(closeImg);

        // Created here and updated by the claim listener whenever a group finishes.
        finishRewardLabel = new Label(String.format(Locale.KOREA, "%,d", finRewardValue), GameUtils.getLabelStyleNum3());
        finishRewardLabel.setBounds(160, 30, 100, 30);
        subTbl.addActor(finishRewardLabel);
    }

    public void initFinishImg(JsonValue aa) {
        // The first call creates finishRewardImg; later calls only swap its drawable and bounds,
        // so the actor stays in its parent. Hero rewards use boxHero1 or boxHero2 for
        // "randomA"/"randomB" at 65×60, and "panel_" + heroId at 90×90 otherwise, set 10 px lower
        // for "cannon1". Item rewards use boxItem1; currency shows a 30×30 icon.
        char finRewardType = aa.getChar("rewardType");
        if (finishRewardImg == null) {
            if (finRewardType == 'H') {
                String heroType = aa.getString("heroId");
                String imgKey = "";
                if (heroType.equals("randomA")) imgKey = "boxHero1";
                else if (heroType.equals("randomB")) imgKey = "boxHero2";
                else imgKey = "panel_" + heroType;
                finishRewardImg = new Image(GameUtils.getAtlas("icon").findRegion(imgKey));
                if (heroType.equals("randomA") || heroType.equals("randomB"))
                    finishRewardImg.setBounds(22, 18, 65, 60);
                else if (heroType.equals("cannon1"))
                    finishRewardImg.setBounds(20, 5, 90, 90);
                else
                    finishRewardImg.setBounds(20, 15, 90, 90);
            } else if (finRewardType == 'I') {
                finishRewardImg = new Image(GameUtils.getAtlas("icon").findRegion("boxItem1"));
                finishRewardImg.setBounds(22, 18, 65, 60);
            } else {
                String name = "icon_gold";
                if (finRewardType == 'J') name = "icon_jewel";
                else if (finRewardType == 'S') name = "stone";
                finishRewardImg = new Image(GameUtils.getAtlas("icon").findRegion(name));
                finishRewardImg.setBounds(60, 30, 30, 30);
            }
        } else {
            if (finRewardType == 'H') {
                String heroType = aa.getString("heroId");
                String imgKey = "";
                if (heroType.equals("randomA")) imgKey = "boxHero1";
                else if (heroType.equals("randomB")) imgKey = "boxHero2";
                else imgKey = "panel_" + heroType;
                finishRewardImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(imgKey)));
                if (heroType.equals("randomA") || heroType.equals("randomB"))
                    finishRewardImg.setBounds(22, 18, 65, 60);
                else if (heroType.equals("cannon1"))
                    finishRewardImg.setBounds(20, 5, 90, 90);
                else
                    finishRewardImg.setBounds(20, 15, 90, 90);
            } else if (finRewardType == 'I') {
                finishRewardImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxItem1")));
                finishRewardImg.setBounds(20, 18, 65, 60);
            } else {
                String name = "icon_gold";
                if (finRewardType == 'J') name = "icon_jewel";
                else if (finRewardType == 'S') name = "stone";
                finishRewardImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(name)));
                finishRewardImg.setBounds(60, 30, 30, 30);
            }
        }
    }

    public void refresh() {
        // Recomputes every reward button in buyBtnArray. The key is the button name with "btn_"
        // removed.
        super.refresh();
        JsonValue mainJson = QuestManager.getInstance().getCurrentMainQeust();
        JsonValue subQuest = QuestManager.getInstance().getCurrentSubQeust();
        try {
            for (int i = 0; i < buyBtnArray.size; i++) {
                ImageButton imageButton = buyBtnArray.get(i);
                //네이밍 규칙은 btn_sql key 값
                String key = imageButton.getName().replace("btn_", "");
                //퀘스트
                if (key.equals("Q")) {
                    // Main quest: bar value is aa, and the text is just data for 'W' and 'I'
                    // quests, else "aa / data". The button is enabled when aa ≥ data; with no
                    // current quest it stays disabled.
                    if (mainJson != null) {
                        int data = QuestManager.getInstance().getMainQuestData();
                        long aa = QuestManager.getInstance().getQuestMap("Q");

                        char questType = mainJson.getChar("questType");
                        //퀘스트 페이지 갱신
                        CommonBar commonBar = (CommonBar) mainQuestTbl.findActor("commonBar_" + key);
                        commonBar.setValue(aa);
                        Label barTxt = (Label) mainQuestTbl.findActor("barTxt_" + key);
                        String value = questType == 'W' || questType == 'I' ? Integer.toString(data) : aa + " / " + data;
                        barTxt.setText(value);

                        if (aa < data)
                            imageButton.setDisabled(true);
                        else
                            imageButton.setDisabled(false);

                    } else {
                        imageButton.setDisabled(true);
                    }
                } else {
                    // Sub-quest: same clamped aa − bb progress as questInfoTbl. Example: aa 57, bb
                    // 50, target 10 → "7 / 10", button disabled.
                    int type = subQuest.get(key).getInt("data");

                    long aa = QuestManager.getInstance().getQuestMap(key);
                    long bb = QuestManager.getInstance().getQuestFinishMap(key);
                    long cc = aa - bb;
                    if (cc < 0) cc = 0;
                    CommonBar commonBar = (CommonBar) subPane.findActor("commonBar_" + key);
                    if (commonBar != null) commonBar.setValue(cc);
                    Label barTxt = (Label) subPane.findActor("barTxt_" + key);
                    if (barTxt != null) barTxt.setText(cc + " / " + type);

                    if (cc < type)
                        imageButton.setDisabled(true);
                    else
                        imageButton.setDisabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        super.init();
    }


    /**
     * Clears hold state so a hold left over from the last opening cannot fire a claim when the
     * dialog reopens.
     */
    public Dialog show(Stage stage, final Action action) {
        SoundManager.getInstance().playSoundUiClick();
        isTouchDown = false;
        touchTime = 0;
        rewardQuestId = "";
        return super.show(stage, action);
    }

    public void act(float f) {
        super.act(f);
        // Hold repeat: touchDown sets touchTime to 0.15, so the first frame claims at once. After
        // that touchTime restarts at 0 and claims every 0.15 s, about every 9–10 frames at 60 fps,
        // until touchUp or rewardQuest clears isTouchDown.
        if (isTouchDown) {
            touchTime += f;
            if (touchTime >= 0.15f) {
                touchTime = 0;
                rewardQuest();
            }
        }
    }

    public void hide(Action action) {
        // Walks the shared poolArray from the end, because removeIndex shifts later entries. Every
        // entry is freed, whichever dialog added it; RewardActors are also removed from the stage,
        // and each one triggers TextManager.refreshAll.
        if (GameUtils.poolArray != null) {
            for (int i = GameUtils.poolArray.size; --i >= 0; ) {
                final ActorPool ap = (ActorPool) GameUtils.poolArray.get(i);
                Pools.free(ap);
                if (ap instanceof RewardActor) {
                    ((Actor) ap).remove();
                    TextManager.getInstance().refreshAll();
                }
                GameUtils.poolArray.removeIndex(i);
            }
        }

        // Only tutorial steps 3 and 5–12 are checked. When the current main quest's "tutorial"
        // value equals the step, the step advances by one and the tutorial dialog opens with the
        // step number from before the advance.
        int isTutorial = DataManager.getInstance().getTutorial();
        if (isTutorial == 3 || (isTutorial >= 5 && isTutorial <= 12)) {
            JsonValue mainJson = QuestManager.getInstance().getCurrentMainQeust();
            if (mainJson.has("tutorial")) {
                int tutorialValue = mainJson.getInt("tutorial");
                int questValue = Integer.parseInt(QuestManager.getInstance().getCurrentMainQuestGroup().name);
                if (tutorialValue == 3 && isTutorial == 3) {
                    DataManager.getInstance().nextTutorial(4);
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,null);
                } else if (tutorialValue == 5 && isTutorial == 5) {
                    DataManager.getInstance().nextTutorial(6);
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,null);
                } else if (tutorialValue == 6 && isTutorial == 6) {
                    DataManager.getInstance().nextTutorial(7);
                    // Step 6 points the tutorial at menu button 0; step 9 points it at button 3.
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,menuButtonGroup.getButtons().get(0));
                } else if (tutorialValue == 7 && isTutorial == 7) {
                    DataManager.getInstance().nextTutorial(8);
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,null);
                } else if (tutorialValue == 8 && isTutorial == 8) {
                    DataManager.getInstance().nextTutorial(9);
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,null);
                }else if (tutorialValue == 9 && isTutorial == 9) {
                    DataManager.getInstance().nextTutorial(10);
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,menuButtonGroup.getButtons().get(3));
                } else if (tutorialValue == 10 && isTutorial == 10) {
                    DataManager.getInstance().nextTutorial(11);
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,null);
                }else if (tutorialValue == 11 && isTutorial == 11) {
                    DataManager.getInstance().nextTutorial(12);
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,null);
                }else if (tutorialValue == 12 && isTutorial == 12) {
                    DataManager.getInstance().nextTutorial(13);
                    GameUtils.showTutorialDialog(0, isTutorial, getStage(),mapDialog,null);
                }
            }
        }
        // Called last, so the tutorial dialogs above are opened on this dialog's stage while it is
        // still attached.
        super.hide(action);
    }
}
