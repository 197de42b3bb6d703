/*
 * Shows a scrollable grid of relics read from the relic JSON with each relic's level, a detail
 * panel for the selected relic, and three draw buttons: one draw for jewels, ten draws for jewels,
 * and one free draw limited by a server-time cycle and a reward ad. Clicking a grid cell calls
 * selectRelic, which fills the detail panel through selectRelicRefresh, while relicLevelRefresh
 * and relicLevelAllRefresh update the grid and panel after levels change. Every draw path ends in
 * relicEffectDialogShow, which reuses one RelicEffectDialog and passes it a count and price. The
 * free draw shares three times in milliseconds: serverTime (an estimate, ticked in draw),
 * relicTime (the last free draw, stored in DataManager) and rewardServerTime (fetched before an
 * ad). init builds every widget the other methods write to, so it must run before them.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.bar.CommonBar;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import com.zalnerex.dh.game.defence.utils.RewardAdsListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class RelicDialog extends WindowDialog {
    /**
     * Detail-panel labels created in init and rewritten by selectRelic and selectRelicRefresh;
     * sLevelLabel sits on top of sCommonBar with the same bounds.
     */
    Label sNameLabel, sDesLabel, sLevelLabel, sGradeLabel, beforeDataLabel, afterDataLabel;
    CommonBar sCommonBar;
    Image sRelicImg;
    /**
     * Relic data keyed by relic id; each child is read here for its grade, maxlevel and dataAdd
     * values.
     */
    JsonValue relicJson = null;
    public RelicEffectDialog relicEffectDialog;
    private ImageButton buy3Btn, selectPanelBtn;
    /**
     * All in milliseconds; comparisons divide the difference by 1000 before testing it against
     * relicCycle. checkTime is the local wall-clock time of the last one-second tick in draw.
     */
    private long rewardServerTime = 0, checkTime = 0, serverTime = 0 , relicTime = 0;
    /**
     * Free-draw cycle in seconds: 3600 * 4 = 14400, four hours.
     */
    private final int relicCycle = 3600 * 4;
    RewardAdsListener rewardAdsListener;
    /**
     * Countdown text inside buy3Btn, rewritten each frame by draw.
     */
    Label buy3Label2;
    /**
     * rewardAdsListener may be null, in which case the free draw only shows an error toast; the
     * relic JSON is read once here, so init and later refreshes use that same data.
     */
    public RelicDialog(String title, WindowStyle style, ImageButton selectPanelBtn, RewardAdsListener rewardAdsListener) {
        super(title, style);
        exitBtn(930f, -70f);
        this.selectPanelBtn = selectPanelBtn;
        this.rewardAdsListener = rewardAdsListener;
        relicJson = QuestManager.getInstance().getRelicJson();
    }

    @Override
    public void init() {
        super.init();
        Image boardH = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_board_short"));
        boardH.setBounds(350, 520, 300, 75);

        Label titleLabel = new Label(GameUtils.getLocale().get("label.t037"), GameUtils.getLabelStyleDefaultTextKo3());
        titleLabel.setBounds(350, 520, 300, 75);
        titleLabel.setAlignment(Align.center);

        getContentTable().addActor(boardH);
        getContentTable().addActor(titleLabel);

        Table littleTable = new Table();
        TextureRegionDrawable backDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2")));
        littleTable.setBackground(backDrawable);
        littleTable.setBounds(20, 20, 550,500);

        Table tableA = new Table();
        ScrollPane scrollPane = new ScrollPane(tableA, new ScrollPane.ScrollPaneStyle());
        scrollPane.setBounds(10, 20, 530,450);

        // Every key in relicJson needs an entry in this map, because the Integer is unboxed
        // straight into an int below.
        HashMap<String, Integer> relicLevel = QuestManager.getInstance().getRelicLevel();

        JsonValue temp;
        Iterator<JsonValue> it = relicJson.iterator();
        int columnCount = 0;
        while (it.hasNext()) {
            temp = it.next();
            final String key = temp.name;
            final String grade = temp.getString("grade");

            final int level = relicLevel.get(key);

            Table relicTable = new Table();
            Drawable bg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Attendance_Counting_bg")));
            relicTable.setBackground(bg);

            ImageButton relicBtn;
            TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(key)));
            // A level-0 relic is locked: the third drawable is the checked image, so setting the
            // button checked shows the black-tinted silhouette until relicLevelRefresh unchecks it
            // at level 1.
            if(level == 0) {
                relicBtn = new ImageButton(drawable, null, drawable.tint(Color.BLACK));
                relicBtn.setChecked(true);
            } else {
                relicBtn = new ImageButton(drawable);
            }
            // Disabling stops the button's own click handling from toggling the checked state, so
            // locked relics stay dark; the ClickListener added below still fires and selects the
            // relic.
            relicBtn.setDisabled(true);


            relicBtn.setBounds(20, 20, 80, 80);
            relicTable.addActor(relicBtn);
            // relicLevelRefresh finds this button through findActor by this exact name.
            relicBtn.setName("relicBtn_" + key);

            Label grdLabel = new Label(grade, GameUtils.getLabelStyleNum3());
            grdLabel.setBounds(20, 5, 80, 20);
            grdLabel.setAlignment(Align.center);
            grdLabel.setColor(QuestManager.getInstance().getGradeColor(grade));
            relicTable.addActor(grdLabel);

            Label levelLabel = new Label("", GameUtils.getLabelStyleNum2());

            // relicLevelRefresh and relicLevelAllRefresh find this label by name; it stays empty
            // while the relic is at level 0.
            levelLabel.setName("level_" + key);
            levelLabel.setBounds(10, 90, 60, 15);
            levelLabel.setAlignment(Align.left);
            relicTable.addActor(levelLabel);
            if (level > 0)
                levelLabel.setText("Lv " + level);

            // Four cells per row: counts 1 to 3 just add a cell, and the fourth also ends the row
            // and resets the count. For example, 9 relics give rows of 4, 4 and 1.
            columnCount++;
            if(columnCount < 4)
                tableA.add(relicTable).width(120f).height(120f).padBottom(10f).padRight(5);
            else {
                tableA.add(relicTable).width(120f).height(120f).padBottom(10f).padRight(5).row();
                columnCount = 0;
            }

            // The final locals key and grade are captured here, so each cell's listener selects
            // its own relic.
            relicBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    selectRelic(key);
                }
            });
        }
        // The scroll pane is placed inside the left wooden board; the board itself is added to the
        // content table near the end of init.
        littleTable.addActor(scrollPane);

        // Right-hand detail panel; its children are the fields filled by selectRelicRefresh.
        Table titleD = new Table();
        Drawable backDrawable3 = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2")));
        titleD.setBackground(backDrawable3);
        titleD.setBounds(580, 220, 400,300);

        Image titleImage = new Image(GameUtils.getAtlas("gui").findRegion("Title_bg"));
        titleImage.setBounds(80,240,240,60);
        Label titleLabel2 = new Label(GameUtils.getLocaleStr("other.relic.treasure.info"), GameUtils.getLabelStyleDefaultTextKo3());
        titleLabel2.setBounds(80,240,240,45);
        titleLabel2.setAlignment(Align.center);
        titleD.addActor(titleImage);
        titleD.addActor(titleLabel2);

        Image board = new Image(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board"));
        board.setBounds(10,15,380,220);
        titleD.addActor(board);

        Image heroPanelImg = new Image(GameUtils.getAtlas("gui").findRegion("heroPanel_A"));
        heroPanelImg.setBounds(30,85,120,120);
        titleD.addActor(heroPanelImg);

        sRelicImg = new Image();
        sRelicImg.setName("");
        sRelicImg.setBounds(50,105,80,80);
        titleD.addActor(sRelicImg);

        sGradeLabel = new Label("", GameUtils.getLabelStyleNum3());
        sGradeLabel.setBounds(30,90,120,20);
        sGradeLabel.setAlignment(Align.center);
        titleD.addActor(sGradeLabel);

        Color newColor9 = new Color(0.2f, 0.45f, 0.85f, 0.5f);
        ProgressBar.ProgressBarStyle pbs2 = new ProgressBar.ProgressBarStyle();
        pbs2.knobBefore = GameUtils.getColoredDrawable(160, 24, newColor9);
        pbs2.knobBefore.setMinHeight(24f);
        pbs2.knobBefore.setMinWidth(0);
        // Range and value are placeholders here; selectRelicRefresh sets the range to 0..maxlevel
        // and the value to the current level.
        sCommonBar = new CommonBar(0f, 0f, 1f,false, pbs2);
        sCommonBar.setBounds(35f,45f,110f,26f);
        titleD.addActor(sCommonBar);

        sLevelLabel = new Label("", GameUtils.getLabelStyleNum2());
        sLevelLabel.setBounds(35, 45, 110, 26);
        sLevelLabel.setAlignment(Align.center);
        sLevelLabel.setName("");
        titleD.addActor(sLevelLabel);

        Image titleBar = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
        titleBar.setBounds(160,165,200,40);
        titleD.addActor(titleBar);

        sNameLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo());
        sNameLabel.setBounds(160,165,200,40);
        sNameLabel.setAlignment(Align.center);
        sNameLabel.setColor(Color.TAN);
        titleD.addActor(sNameLabel);

        sDesLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
        sDesLabel.setBounds(165,100,205,45);
        sDesLabel.setWrap(true);
        sDesLabel.setAlignment(Align.left);
        titleD.addActor(sDesLabel);

        beforeDataLabel = new Label("", GameUtils.getLabelStyleNum1());
        beforeDataLabel.setBounds(180, 40, 40, 30);
        beforeDataLabel.setAlignment(Align.center);
        titleD.addActor(beforeDataLabel);

        Image arrowImg = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
        arrowImg.setPosition(250,40);
        titleD.addActor(arrowImg);

        afterDataLabel = new Label("", GameUtils.getLabelStyleNum1());
        afterDataLabel.setBounds(300, 40, 40, 30);
        afterDataLabel.setAlignment(Align.center);
        titleD.addActor(afterDataLabel);

        // The glow and treasure box are decorative and are added before the buttons, so they draw
        // behind them.
        Image boxImg = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
        boxImg.setBounds(525,-120,500,500);
        getContentTable().addActor(boxImg);

        Image boxImg2 = new Image(GameUtils.getAtlas("icon").findRegion("treasureBox"));
        boxImg2.setBounds(690,50,170,170);
        getContentTable().addActor(boxImg2);

        ImageButton.ImageButtonStyle is1 = new ImageButton.ImageButtonStyle();
        is1.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        is1.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        is1.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        ImageButton buy1Btn = new ImageButton(is1);
        buy1Btn.setBounds(635f, 115f, 140f, 70f);

        Image jewelImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
        jewelImg.setPosition(15,7);
        buy1Btn.addActor(jewelImg);

        Label textLabel1 = new Label("X 1", GameUtils.getLabelStyleNum1());
        textLabel1.setBounds(0,37,140,20);
        textLabel1.setAlignment(Align.center);
        buy1Btn.addActor(textLabel1);

        // The displayed price must match the 110 used in the buy1Btn listener.
        Label textLabel2 = new Label("110", GameUtils.getLabelStyleNum1());
        textLabel2.setBounds(45,7,80,30);
        textLabel2.setAlignment(Align.center);
        buy1Btn.addActor(textLabel2);
        getContentTable().addActor(buy1Btn);

        ImageButton buy10Btn = new ImageButton(is1);
        buy10Btn.setBounds(785, 115,140,70);

        Image jewelImg10 = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
        jewelImg10.setPosition(15,7);
        buy10Btn.addActor(jewelImg10);

        Label textLabel10 = new Label("X 10", GameUtils.getLabelStyleNum1());
        textLabel10.setBounds(0,37,140,20);
        textLabel10.setAlignment(Align.center);
        buy10Btn.addActor(textLabel10);

        // The displayed price must match count*100 and the price of 1000 used in the buy10Btn
        // listener.
        Label textLabel20 = new Label("1,000", GameUtils.getLabelStyleNum1());
        textLabel20.setBounds(45,7,80,30);
        textLabel20.setAlignment(Align.center);
        buy10Btn.addActor(textLabel20);
        getContentTable().addActor(buy10Btn);

        // free draw, available once per relic cycle after watching an ad
        buy3Btn = new ImageButton(is1);
        // Starts disabled; serverTimeRefresh or draw enables it once the cycle has passed.
        buy3Btn.setDisabled(true);
        buy3Btn.setBounds(712.5f, 40, 140, 70);

        Image diamondImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_unity"));
        diamondImg.setBounds(10,7,35,35);
        buy3Btn.addActor(diamondImg);

        Label textLabel3 = new Label("X 1", GameUtils.getLabelStyleNum1());
        textLabel3.setBounds(0,37,140,20);
        textLabel3.setAlignment(Align.center);
        buy3Btn.addActor(textLabel3);

        // Placeholder until draw writes the remaining time.
        buy3Label2 = new Label("00:00:00", GameUtils.getLabelStyleNum2());
        buy3Label2.setBounds(45,7,80,30);
        buy3Label2.setAlignment(Align.center);
        buy3Btn.addActor(buy3Label2);
        getContentTable().addActor(buy3Btn);

        // Single draw: the jewel balance arrives as a String and is parsed before comparing it
        // with 110, and a draw opens only when getRelicSize is positive; each failure shows a
        // pooled toast instead.
        buy1Btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)actor;
                long price = 110;
                if(price > Long.parseLong(DataManager.getInstance().getJewel(false))) {
                    ToastMessage toast = Pools.obtain(ToastMessage.class);
                    toast.init(GameUtils.getLocale().get("error.jewel"));
                    getStage().addActor(toast);
                    GameUtils.poolArray.add(toast);
                } else {
                    if(QuestManager.getInstance().getRelicSize() > 0) {
                        relicEffectDialogShow(1, 110);
                    } else {
                        ToastMessage toast = Pools.obtain(ToastMessage.class);
                        toast.init(GameUtils.getLocale().get("error.nobuy"));
                        getStage().addActor(toast);
                        GameUtils.poolArray.add(toast);
                    }
                }
            }
        });
        // Ten draws: the check uses count*100 = 1000, the same as the 1000 passed to
        // relicEffectDialogShow, and requires getRelicAllSize(3) of at least 10.
        buy10Btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)actor;
                long count = 10;
                if(count*100 > Long.parseLong(DataManager.getInstance().getJewel(false))) {
                    ToastMessage toast = Pools.obtain(ToastMessage.class);
                    toast.init(GameUtils.getLocale().get("error.jewel"));
                    getStage().addActor(toast);
                    GameUtils.poolArray.add(toast);
                } else {
                    if(QuestManager.getInstance().getRelicAllSize(3) >= 10) {
                        relicEffectDialogShow(10, 1000);
                    } else {
                        ToastMessage toast = Pools.obtain(ToastMessage.class);
                        toast.init(GameUtils.getLocale().get("error.nobuy"));
                        getStage().addActor(toast);
                        GameUtils.poolArray.add(toast);
                    }
                }
            }
        });
        // Free draw: first a quick check against the local serverTime estimate, then a fresh
        // server time fetched off the render thread and checked again before the ad or the reward
        // is given.
        buy3Btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)actor;
                if(QuestManager.getInstance().getRelicSize() > 0) {
                    // Without an ad listener the free draw cannot finish, so only a retry toast is
                    // shown.
                    if(rewardAdsListener == null) {
                        ToastMessage toast = Pools.obtain(ToastMessage.class);
                        toast.init(GameUtils.getLocale().get("error.again"));
                        getStage().addActor(toast);
                        if (GameUtils.poolArray != null)
                            GameUtils.poolArray.add(toast);
                        return;
                    }

                    // If the local estimate says the cycle is not over, no server call is made and
                    // the button is just disabled.
                    long time = DataManager.getInstance().getRelicTime();
                    if (((serverTime - time)/1000) >= relicCycle) {
                        ProgressBarDialog progress = GameUtils.getProgressBarDialog();
                        progress.beginMsg(GameUtils.getLocaleStr("other.wait"));
                        getStage().addActor(progress);

                        // getCurrentTime runs on a new thread so the render thread does not wait
                        // on it; every UI change is posted back with postRunnable because scene2d
                        // actors are touched only on the render thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();
                                    GameUtils.setServerTime(_serverTimeStr);

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (GameUtils.progressBarDialog != null)
                                                GameUtils.progressBarDialog.endMsg();

                                            // A null time string only closes the progress dialog
                                            // and leaves all stored times unchanged.
                                            if (_serverTimeStr != null) {
                                                // rewardServerTime must be set before relicAdsFinish
                                                // runs, because that method saves it as the new
                                                // relicTime.
                                                rewardServerTime = Long.parseLong(_serverTimeStr);
                                                long time = DataManager.getInstance().getRelicTime();

                                                // Second check against real server time. When
                                                // isBuyRewardAds is true the reward is granted at
                                                // once; otherwise this dialog is registered on the
                                                // listener with ad type 'C' before the ad is shown.
                                                if (((rewardServerTime - time)/1000) >= relicCycle) {
                                                    if (DataManager.getInstance().isBuyRewardAds()) {
                                                        relicAdsFinish();
                                                    } else {
                                                        if (rewardAdsListener != null) {
                                                            rewardAdsListener.setRelicDialog(RelicDialog.this);
                                                            rewardAdsListener.setAdsType('C');
                                                            GameUtils.commonHelper.showRewardAds();
                                                        }
                                                    }
                                                }
                                                // The local estimate is resynced to the fetched time
                                                // whether or not the cycle had passed.
                                                serverTime = rewardServerTime;
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // On any failure the progress dialog is closed and a retry
                                    // toast is shown; getStage is checked because the dialog may
                                    // have left the stage while the thread ran.
                                    e.printStackTrace();
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (GameUtils.progressBarDialog != null)
                                                GameUtils.progressBarDialog.endMsg();
                                            if (getStage() != null) {
                                                ToastMessage toast = Pools.obtain(ToastMessage.class);
                                                toast.init(GameUtils.getLocale().get("error.again"));
                                                getStage().addActor(toast);
                                                if (GameUtils.poolArray != null)
                                                    GameUtils.poolArray.add(toast);
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        buy3Btn.setDisabled(true);
                    }
                } else {
                    ToastMessage toast = Pools.obtain(ToastMessage.class);
                    toast.init(GameUtils.getLocale().get("error.nobuy"));
                    getStage().addActor(toast);
                    GameUtils.poolArray.add(toast);
                }
            }
        });
        getContentTable().addActor(littleTable);
        getContentTable().addActor(titleD);

        // Default selection; the key must exist in both relicJson and the level map.
        selectRelic("RS01");
    }

    /**
     * sRelicImg's name stores the selected key (empty at first), so selecting the same relic again
     * skips the image and text rebuild.
     */
    public void selectRelic(String key) {
        if(!key.equals(sRelicImg.getName())) {
            // A locked relic is shown black-tinted in the panel, as in the grid.
            int level = QuestManager.getInstance().getRelicLevel().get(key);

            TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(key)));
            if(level == 0)
                sRelicImg.setDrawable(drawable.tint(Color.BLACK));
            else
                sRelicImg.setDrawable(drawable);
            sNameLabel.setText(GameUtils.getLocaleStr("relic." + key));
            sDesLabel.setText(GameUtils.getLocaleStr("relic." + key + ".des"));
            selectRelicRefresh(key);
        }

        // Set after the comparison so the check above still sees the previous key.
        sRelicImg.setName(key);
    }

    /**
     * Redraws grade, progress bar and the now/next effect values for key from relicJson and the
     * current level; relicLevelRefresh also calls it after a level-up.
     */
    public void selectRelicRefresh(String key) {
        JsonValue temp = relicJson.get(key);
        int level = QuestManager.getInstance().getRelicLevel().get(key);
        int setLimit = temp.getInt("maxlevel");
        // Next level capped at maxlevel. With maxlevel 10: level 4 gives 5, and level 9 or 10
        // gives 10, so at max both values are equal.
        int setLimit2 = (level + 1) >= setLimit ? setLimit : level + 1;
        int setDataAdd = temp.getInt("dataAdd");
        String setGrade = temp.getString("grade");

        // Grade C relics and RA05 and RA06 show plain numbers; all others get a percent sign.
        String rareType = setGrade.equals("C") || key.equals("RA05") || key.equals("RA06") ? "" : "%";

        sGradeLabel.setText(setGrade);
        sGradeLabel.setColor(QuestManager.getInstance().getGradeColor(setGrade));
        sCommonBar.setRange(0f, setLimit);
        sCommonBar.setValue(level);
        sLevelLabel.setText(level + " / " + setLimit);

        // Effect grows linearly with level. With dataAdd 5, level 3 and maxlevel 10: "15%" before
        // and "20%" after.
        int beforeData = level * setDataAdd;
        int afterData = setDataAdd * setLimit2;
        beforeDataLabel.setText(beforeData + rareType);
        afterDataLabel.setText(afterData + rareType);
    }

    /**
     * Only relics with level above 0 get their "Lv" text updated; level-0 labels keep their old
     * text and button checked states are left alone.
     */
    public void relicLevelAllRefresh() {
        HashMap<String, Integer> relicLevel = QuestManager.getInstance().getRelicLevel();
        Iterator it = relicLevel.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            Label findLabel = this.findActor("level_" + key);
            if(findLabel != null) {
                int level = relicLevel.get(key);
                if (level > 0)
                    findLabel.setText("Lv " + level);
            }
        }
    }

    /**
     * Sets the grid label to the new level; level 1 means the relic has just been unlocked, so its
     * grid button and, if selected, its panel image lose the black tint.
     */
    public void relicLevelRefresh(String key, int level) {
        Label findLabel = this.findActor("level_" + key);
        if(findLabel != null)
            findLabel.setText("Lv " + level);

        if(level == 1) {
            ImageButton imgBtn = this.findActor("relicBtn_" + key);
            if (imgBtn != null) {
                if(imgBtn.isChecked())
                    imgBtn.setChecked(false);
            }
        }

        // Refreshes the detail panel only when this relic is the one being shown.
        if(sRelicImg.getName().equals(key)) {
            if(level == 1) {
                Drawable drawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(key)));
                sRelicImg.setDrawable(drawable);
            }
            selectRelicRefresh(key);
        }
    }

    /**
     * Grants the free draw: the server time fetched before the ad becomes the new relicTime and is
     * saved, the button is disabled, and one draw opens at price 0. Any exception is printed and
     * the draw is skipped.
     */
    public void relicAdsFinish() {
        try {
            relicTime = rewardServerTime;
            DataManager.getInstance().setRelicTime(relicTime);
            buy3Btn.setDisabled(true);

            relicEffectDialogShow(1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The effect dialog is created once and reused; each call shows it, centres a 700x500 box on
     * the screen and runs init with the draw count and price.
     */
    public void relicEffectDialogShow(int count, int price) {
        if(relicEffectDialog == null) {
            WindowStyle style = new Window.WindowStyle();
            style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
            style.stageBackground = GameUtils.stageBackGround();
            relicEffectDialog = new RelicEffectDialog("", style, this, relicJson);
        }

        relicEffectDialog.show(getStage(), null);
        // Set after show so these bounds replace any placement made by show.
        relicEffectDialog.setBounds(Assets.WIDTH / 2 - 350, Assets.HEIGHT / 2 - 250, 700,500);
        relicEffectDialog.init(count, price);
    }

    /**
     * Estimates current server time from the decrypted server time and the decrypted local start
     * time, plus the local millis elapsed since. For example, a server time of 1,000,000 with a
     * start of 500 and a local clock of 3,500 gives 1,003,000. Decrypt or parse errors reach the
     * caller.
     */
    public void serverTimeRefresh() throws Exception {
        if(GameUtils.serverTime != null) {
            long beginTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
            long pastTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
            serverTime = pastTime + (TimeUtils.millis() - beginTime);

            // Also loads relicTime, which draw needs as a positive value before it shows a
            // countdown.
            relicTime = DataManager.getInstance().getRelicTime();
            if (((serverTime - relicTime)/1000) >= relicCycle) {
                buy3Btn.setDisabled(false);
            } else {
                buy3Btn.setDisabled(true);
            }
        } else {
            // Without a known server time the free draw stays off.
            buy3Btn.setDisabled(true);
        }
    }

    /**
     * Besides drawing, this advances the serverTime estimate and updates the countdown and
     * free-draw button each frame.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // No countdown without a server time, or before any free draw has set relicTime, so the
        // label keeps its last text.
        if(GameUtils.serverTime == null || serverTime <= 0 || relicTime <= 0) {
            return;
        }

        // Adds at most one second per frame, at most once per second of wall-clock time.
        if ((System.currentTimeMillis() - checkTime) > TimeUnit.SECONDS.toMillis(1)) {
            checkTime = System.currentTimeMillis();
            serverTime += 1000;
        }
        long pastTime = ((serverTime - relicTime)/1000);

        // Once the cycle has passed the label shows zeros and the button is enabled.
        if(pastTime > relicCycle) {
            if (buy3Label2 != null)
                buy3Label2.setText("00:00:00");
            if (buy3Btn != null)
                buy3Btn.setDisabled(false);
            return;
        }

        long remainSecond = relicCycle - pastTime; // seconds left until the free draw is available
        // Splits the seconds into hours, minutes and seconds. For example, 3725 seconds gives 1, 2
        // and 5, shown as "01:02:05".
        long hour = remainSecond / 3600;
        long minute = (remainSecond % 3600) / 60;
        long second = (remainSecond % 3600) % 60;

        String shour = Long.toString(hour);
        String sminute = Long.toString(minute);
        String ssecond = Long.toString(second);

        // Values below 10 get a leading zero so each part is two digits.
        String sCal = (hour < 10 ? "0" + hour : shour) + ":" + (minute < 10 ? "0" + minute : sminute) + ":" + (second < 10 ? "0" + second : ssecond);

        buy3Label2.setText(sCal);
    }

    @Override
    public void hide(Action action) {
        super.hide(action);
        // Unchecks the button passed to the constructor when the dialog hides.
        selectPanelBtn.setChecked(false);
    }
}
