/*
 * Builds a modal window that shows every relic from the quest state in a four-column scrolling
 * grid and a detail panel for the selected relic. It also offers three ways to get upgrades: two
 * jewel-priced buttons and a free button gated by a server-timed cooldown. onBuild lays out all
 * actors and wires listeners, and selectRelic and refreshInfo fill the detail panel.
 * updateRelicLevel and refreshLevels later find grid actors through the names "level_<id>" and
 * "relicBtn_<id>". The cooldown shares the fields currentTime, startTime and serverTime:
 * restoreCooldown seeds them from encrypted time tokens, draw advances the clock and renders the
 * countdown, and the wait button fetches server time on a worker thread before acting on the
 * render thread. Every upgrade path ends in showUpgrade, which creates one TreasureDialog lazily
 * and then reuses it.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.RewardAdController;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import widget.LevelSlider;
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
import core2.Time;
import game.audio.QuestState;
import game.audio.SaveData;
import util2.Clock;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class RelicTreasureWindow extends BaseDialog {
    /**
     * Created on the first showUpgrade call and kept for later calls, so its state survives
     * between purchases.
     */
    public TreasureDialog dialog;
    Image relicIcon;
    Label gradeLabel, levelLabel, descLabel, titleLabel;
    Label bonusLabel, nextBonusLabel;
    /**
     * Relic definitions keyed by relic id; each child supplies grade, maxlevel and dataAdd, and
     * its name doubles as the atlas region and localisation key.
     */
    DataNode relicData = null;
    /**
     * Epoch milliseconds: serverTime is the last fetched server clock, currentTime is the running
     * estimate of server time, and startTime is when the free cooldown last began; lastTick is the
     * wall-clock time of draw's last one-second step.
     */
    private long serverTime = 0L, lastTick = 0L,
            currentTime = 0L, startTime = 0L;
    LevelSlider levelBar;
    /**
     * 14400 seconds is four hours between free upgrades; all comparisons divide millisecond
     * differences by 1000 before comparing with it.
     */
    private final int cooldownSeconds = 14400;
    Label timerLabel;
    private ImageButton waitButton, openButton;
    /**
     * May be null; the wait button then only shows an "error.again" banner instead of checking the
     * cooldown.
     */
    RewardAdController callback;

    /**
     * openButton is the toggle that opened this window and is unchecked again in hide.
     */
    public RelicTreasureWindow(String title, Window.WindowStyle windowStyle, ImageButton openButton, RewardAdController callback) {
        super(title, windowStyle);
        addCloseButton(930f, -70f);
        this.openButton = openButton;
        this.callback = callback;
        this.relicData = QuestState.getInstance().getRelicNode();
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the window itself count, so clicks on child actors
                // such as buttons never close it.
                if (event.getTarget() instanceof RelicTreasureWindow) {
                    // Closes the window when the click falls outside the content table's
                    // rectangle, which acts as tap-outside-to-dismiss.
                    if (!(x > getContentTable().getX() && x <= getContentTable().getX() + getContentTable().getWidth()
                            && y > getContentTable().getY() && y <= getContentTable().getY() + getContentTable().getHeight())) {
                        hide(null);
                    }
                }
            }
        });
    }

    @Override
    public void onBuild() {
        super.onBuild();
        Actor title = new Image(UiHelper.getAtlas("gui").I("TITLE_board_short"));
        title.setBounds(350, 520, 300, 75);
        Label headerLabel = new Label(UiHelper.getBundle().f("label.t037"), UiHelper.getHintLabelStyle());
        headerLabel.setBounds(350, 520, 300, 75);
        headerLabel.setAlignment(Align.center);

        getContentTable().addActor(title);
        getContentTable().addActor(headerLabel);
        Table boardTable = new Table();
        boardTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board_wood2"))));
        boardTable.setBounds(20, 20, 550, 500);

        // Create inner scrollable table
        Table relicTable = new Table();
        Actor scrollPane = new ScrollPane(relicTable, new ScrollPane.ScrollPaneStyle());
        scrollPane.setBounds(10, 20, 530, 450);

        // Each relic id in relicData must have a level entry here; unboxing a missing entry at the
        // get below throws a NullPointerException.
        HashMap<String, Integer> levelData = QuestState.getInstance().getLevels();
        int column = 0;
        for (DataNode childNode : relicData) {
            final String currentTreasureId = childNode.name;

            String gradeCode = childNode.getString("grade");
            int relicLevel = levelData.get(currentTreasureId);
            Table cell = new Table();
            cell.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("Attendance_Counting_bg"))));
            TextureRegionDrawable relicDrawable = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("treasure").I(currentTreasureId)));
            ImageButton relicButton;
            // An unowned relic gets a black-tinted copy as its checked image, and checking it
            // shows that silhouette; updateRelicLevel unchecks it when level 1 is reached.
            if (relicLevel == 0) {
                Drawable silhouette = relicDrawable.tint(Color.BLACK);
                relicButton = new ImageButton(relicDrawable, null, silhouette);
                relicButton.setChecked(true);
            } else {
                relicButton = new ImageButton(relicDrawable);
            }
            // Disabling stops the button from toggling its own checked state when clicked, so the
            // silhouette stays put, while the separate ClickListener below still selects the
            // relic.
            relicButton.setDisabled(true);

            relicButton.setBounds(20, 20, 80, 80);
            cell.addActor(relicButton);
            // These names are the lookup keys for findActor in updateRelicLevel and refreshLevels.
            relicButton.setName("relicBtn_" + currentTreasureId);
            // This local label belongs to the grid cell and is separate from the gradeLabel field
            // used by the detail panel.
            Label gradeLabel = new Label(gradeCode, UiHelper.getHeaderLabelStyle());
            gradeLabel.setBounds(20, 5, 80, 20);
            gradeLabel.setAlignment(Align.center);
            gradeLabel.setColor(QuestState.getInstance().getGradeColor(gradeCode));
            cell.addActor(gradeLabel);

            // Left empty at level 0, so unowned relics show no level text.
            Label levelLabel = new Label("", UiHelper.getValueLabelStyle());
            levelLabel.setName("level_" + currentTreasureId);
            levelLabel.setBounds(10, 90, 60, 15);
            levelLabel.setAlignment(Align.left);
            cell.addActor(levelLabel);

            if (relicLevel > 0) {
                levelLabel.setText("Lv " + relicLevel);
            }

            // Counts cells in the current row: the first three are added normally, and the fourth
            // also calls row() and resets the count, giving four cells per row.
            column++;
            if (column < 4) {
                relicTable.add(cell).width(120).height(120).padBottom(10).padRight(5);
            } else {
                relicTable.add(cell).width(120).height(120).padBottom(10).padRight(5).row();
                column = 0;
            }

            relicButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    // The captured final id is what this listener passes, so each cell selects its
                    // own relic.
                    RelicTreasureWindow.this.selectRelic(currentTreasureId);
                }
            });
        }
        boardTable.addActor(scrollPane);
        Table infoTable = new Table();
        infoTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board_wood2"))));
        infoTable.setBounds(580, 220, 400, 300);

        Actor infoTitleImage = new Image(UiHelper.getAtlas("gui").I("Title_bg"));
        infoTitleImage.setBounds(80, 240, 240, 60);
        Label infoTitleLabel = new Label(UiHelper.localize("other.relic.treasure.info"), UiHelper.getHintLabelStyle());
        infoTitleLabel.setBounds(80, 240, 240, 45);
        infoTitleLabel.setAlignment(Align.center);
        infoTable.addActor(infoTitleImage);
        infoTable.addActor(infoTitleLabel);

        Actor boardImage = new Image(UiHelper.getAtlas("gui").I("UI_board_Medium_board"));
        boardImage.setBounds(10, 15, 380, 220);
        infoTable.addActor(boardImage);

        Actor heroPanelImage = new Image(UiHelper.getAtlas("gui").I("heroPanel_A"));
        heroPanelImage.setBounds(30, 85, 120, 120);
        infoTable.addActor(heroPanelImage);

        // The empty name means no relic is selected yet; selectRelic stores the shown id here and
        // compares against it.
        relicIcon = new Image();
        relicIcon.setName("");
        relicIcon.setBounds(50, 105, 80, 80);
        infoTable.addActor(relicIcon);

        gradeLabel = new Label("", UiHelper.getHeaderLabelStyle());
        gradeLabel.setBounds(30, 90, 120, 20);
        gradeLabel.setAlignment(Align.center);
        infoTable.addActor(gradeLabel);

        Color indicatorColor = new Color(0.2f, 0.45f, 0.85f, 0.5f);
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = UiHelper.createSolidDrawable(160, 24, indicatorColor);
        progressBarStyle.knobBefore.setMinHeight(24.0f);
        progressBarStyle.knobBefore.setMinWidth(0.0f);
        // Starts with a 0 to 1 range as a placeholder; refreshInfo resets it to 0..maxlevel before
        // setting the value.
        levelBar = new LevelSlider(0.0f, 0.0f, 1.0f, false, progressBarStyle);
        levelBar.setBounds(35, 45, 110, 26);
        infoTable.addActor(levelBar);

        levelLabel = new Label("", UiHelper.getValueLabelStyle());
        levelLabel.setBounds(35, 45, 110, 26);
        levelLabel.setAlignment(Align.center);
        levelLabel.setName("");
        infoTable.addActor(levelLabel);

        Actor couponImage = new Image(UiHelper.getAtlas("gui").I("Coupon_window"));
        couponImage.setBounds(160, 165, 200, 40);
        infoTable.addActor(couponImage);

        titleLabel = new Label("", UiHelper.getBoldLabelStyle());
        titleLabel.setBounds(160, 165, 200, 40);
        titleLabel.setAlignment(Align.center);
        titleLabel.setColor(Color.TAN);
        infoTable.addActor(titleLabel);

        descLabel = new Label("", UiHelper.getCaptionLabelStyle());
        descLabel.setBounds(165, 100, 205, 45);
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.left);
        infoTable.addActor(descLabel);

        bonusLabel = new Label("", UiHelper.getSubLabelStyle());
        bonusLabel.setBounds(180, 40, 40, 30);
        bonusLabel.setAlignment(Align.center);
        infoTable.addActor(bonusLabel);

        Actor arrowImage = new Image(UiHelper.getAtlas("gui").I("dropbox_A_arrow_right"));
        arrowImage.setPosition(250, 40);
        infoTable.addActor(arrowImage);

        nextBonusLabel = new Label("", UiHelper.getSubLabelStyle());
        nextBonusLabel.setBounds(300, 40, 40, 30);
        nextBonusLabel.setAlignment(Align.center);
        infoTable.addActor(nextBonusLabel);

        Actor glowImage = new Image(UiHelper.getAtlas("gui").I("glow_light_effect"));
        glowImage.setBounds(525, -120, 500, 500);
        getContentTable().addActor(glowImage);

        Actor treasureBoxImage = new Image(UiHelper.getAtlas("icon").I("treasureBox"));
        treasureBoxImage.setBounds(690, 50, 170, 170);
        getContentTable().addActor(treasureBoxImage);

        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_down")));
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_disabled")));

        ImageButton button25x1 = new ImageButton(buttonStyle);
        button25x1.setBounds(635, 115, 140, 70);
        Actor jewelIcon = new Image(UiHelper.getAtlas("icon").I("icon_jewel"));
        jewelIcon.setPosition(15, 7);
        button25x1.addActor(jewelIcon);
        Label countLabel = new Label("X 1", UiHelper.getSubLabelStyle());
        countLabel.setBounds(0, 37, 140, 20);
        countLabel.setAlignment(Align.center);
        button25x1.addActor(countLabel);
        // The displayed price matches the 110-jewel check in this button's listener.
        Label priceLabel = new Label("110", UiHelper.getSubLabelStyle());
        priceLabel.setBounds(45, 7, 80, 30);
        priceLabel.setAlignment(Align.center);
        button25x1.addActor(priceLabel);
        getContentTable().addActor(button25x1);


        ImageButton button125x10 = new ImageButton(buttonStyle);
        button125x10.setBounds(785, 115, 140, 70);

        Actor jewelIcon10 = new Image(UiHelper.getAtlas("icon").I("icon_jewel"));
        jewelIcon10.setPosition(15, 7);
        button125x10.addActor(jewelIcon10);
        Label countLabel10 = new Label("X 10", UiHelper.getSubLabelStyle());
        countLabel10.setBounds(0, 37, 140, 20);
        countLabel10.setAlignment(Align.center);
        button125x10.addActor(countLabel10);
        // The displayed price matches the 1000-jewel check in this button's listener.
        Label priceLabel10 = new Label("1,000", UiHelper.getSubLabelStyle());
        priceLabel10.setBounds(45, 7, 80, 30);
        priceLabel10.setAlignment(Align.center);
        button125x10.addActor(priceLabel10);
        getContentTable().addActor(button125x10);

        waitButton = new ImageButton(buttonStyle);
        // Starts disabled; restoreCooldown or draw enables it once the cooldown has elapsed.
        waitButton.setDisabled(true);
        waitButton.setBounds(712.5f, 40, 140, 70);
        Actor unityIcon = new Image(UiHelper.getAtlas("icon").I("icon_unity"));
        unityIcon.setBounds(10, 7, 35, 35);
        waitButton.addActor(unityIcon);
        Label waitLabel = new Label("X 1", UiHelper.getSubLabelStyle());
        waitLabel.setBounds(0, 37, 140, 20);
        waitLabel.setAlignment(Align.center);
        waitButton.addActor(waitLabel);
        // Rewritten by draw each frame while the cooldown runs.
        this.timerLabel = new Label("00:00:00", UiHelper.getValueLabelStyle());
        this.timerLabel.setBounds(45, 7, 80, 30);
        this.timerLabel.setAlignment(Align.center);
        waitButton.addActor(timerLabel);

        getContentTable().addActor(waitButton);

        button25x1.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, final Actor actor) {
                ImageButton button = (ImageButton) actor;
                // The jewel balance text is parsed as a long, and the balance check comes before
                // the castle check, so a short balance always reports "error.jewel".
                if (110 > Long.parseLong(SaveData.getInstance().getJewelText(false))) {
                    // Banners come from a pool and are added both to the stage and to the shared
                    // scene list.
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().f("error.jewel"));
                    getStage().addActor(banner);
                    UiHelper.sceneActors.add(banner);
                } else if (QuestState.getInstance().countCastles() > 0) {
                    showUpgrade(1, 110);
                } else {
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().f("error.nobuy"));
                    getStage().addActor(banner);
                    UiHelper.sceneActors.add(banner);
                }
            }
        });

        button125x10.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, final Actor actor) {
                ImageButton button = (ImageButton) actor;
                if (1000 > Long.parseLong(SaveData.getInstance().getJewelText(false))) {
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().f("error.jewel"));
                    getStage().addActor(banner);
                    UiHelper.sceneActors.add(banner);
                } else if (QuestState.getInstance().countRemainingLevels(3) >= 10) {
                    showUpgrade(10, 1000);
                } else {
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().f("error.nobuy"));
                    getStage().addActor(banner);
                    UiHelper.sceneActors.add(banner);
                }
            }
        });

        waitButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, final Actor actor) {
                final ImageButton button = (ImageButton) actor;
                // The free upgrade requires at least one castle, like the single jewel purchase.
                if (QuestState.getInstance().countCastles() > 0) {
                    if (callback == null) {
                        MessageBanner banner = Pools.obtain(MessageBanner.class);
                        banner.showQuick(UiHelper.getBundle().f("error.again"));
                        RelicTreasureWindow.this.getStage().addActor(banner);
                        ObjectList sceneList = UiHelper.sceneActors;
                        if (sceneList != null) {
                            sceneList.add(banner);
                        }
                    } else {
                        long lastTime = SaveData.getInstance().getRelicTime();

                        // A first check against the locally estimated clock avoids a network call
                        // while the cooldown is still running.
                        if ((currentTime - lastTime) / 1000 >= cooldownSeconds) {
                            MessageDialog loading = UiHelper.getMessageDialog();
                            loading.showMessage(UiHelper.localize("other.wait"));
                            RelicTreasureWindow.this.getStage().addActor(loading);

                            // Fetching server time is done off the render thread, and all UI work
                            // is posted back through postRunnable because scene2d actors must only
                            // be touched on the render thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        String time = UiHelper.user.fetchServerTime();
                                        UiHelper.loadServerTime(time);
                                        Time.app.postRunnable(new Runnable() {
                                            public void run() {
                                                MessageDialog messageDialog = UiHelper.messageDialog;
                                                if (messageDialog != null) {
                                                    messageDialog.dismiss();
                                                }
                                                // A null time only dismisses the loading dialog and
                                                // leaves the cooldown state unchanged.
                                                if (time != null) {
                                                    serverTime = Long.parseLong(time);
                                                    long lastTime = SaveData.getInstance()
                                                            .getRelicTime();

                                                    // The cooldown is checked again against the
                                                    // authoritative server time, so a wrong local clock
                                                    // cannot unlock the free upgrade.
                                                    if ((serverTime - lastTime) / 1000 >= cooldownSeconds) {
                                                        boolean pkg22 = SaveData.getInstance()
                                                                .isPackage22Bought();
                                                        // With the package bought, the upgrade is granted
                                                        // directly; otherwise a rewarded ad is shown with
                                                        // this window as its reward target.
                                                        if (pkg22) {
                                                            finishCooldown();
                                                        } else {
                                                            if (RelicTreasureWindow.this.callback != null) {
                                                                RelicTreasureWindow.this.callback
                                                                        .setRewardTarget(RelicTreasureWindow.this);
                                                                RelicTreasureWindow.this.callback
                                                                        .showAd('C');
                                                                UiHelper.user.markAdShown();
                                                            }
                                                        }
                                                    }
                                                    // Syncs the local clock to the server even when the
                                                    // cooldown has not yet elapsed, so the countdown in
                                                    // draw uses server time.
                                                    currentTime = serverTime;
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On any failure the loading dialog is still dismissed, so
                                        // the screen is not blocked.
                                        Time.app.postRunnable(new Runnable() {
                                            public void run() {
                                                MessageDialog messageDialog = UiHelper.messageDialog;
                                                if (messageDialog != null) {
                                                    messageDialog.dismiss();
                                                }
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            // The cooldown has not elapsed locally, so the button is disabled
                            // again until draw or restoreCooldown enables it.
                            waitButton.setDisabled(true);
                        }
                    }
                } else {
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().f("error.nobuy"));
                    RelicTreasureWindow.this.getStage().addActor(banner);
                    UiHelper.sceneActors.add(banner);
                }
            }
        });
        getContentTable().addActor(boardTable);
        getContentTable().addActor(infoTable);
        // Preselects relic RS01 so the detail panel is filled on open; that id must exist in both
        // relicData and the level map.
        this.selectRelic("RS01");
    }

    /**
     * Restarts the cooldown at the last fetched server time, saves it, and grants one upgrade at a
     * jewel cost of 0. Any exception is printed and swallowed, so a failed save does not propagate
     * to the caller.
     */
    public void finishCooldown() {
        try {
            startTime = serverTime;
            SaveData.getInstance().setRelicTime(startTime);
            this.waitButton.setDisabled(true);
            showUpgrade(1, 0);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * The bounds are set after show, so the 700 by 500 box centered on the design resolution is
     * the final placement, for example x = designWidth / 2 - 350.
     */
    public void showUpgrade(int count, int jewelCost) {
        if (this.dialog == null) {
            WindowStyle windowStyle = new WindowStyle();
            windowStyle.titleFont = (AssetLoader.assets.R(AssetLoader.koreanFont22Path, BitmapFont.class));
            windowStyle.stageBackground = (UiHelper.getBlackDrawable());

            // Create the inner dialog
            this.dialog = new TreasureDialog("", windowStyle, this, relicData);
        }

        // Position and show it
        this.dialog.show(getStage(), null);
        this
                .dialog.setBounds((AssetLoader.designWidth / 2 - 350),
                        (AssetLoader.designHeight / 2 - 250), 700, 500);
        this.dialog.showUpgrade(count, jewelCost);
    }

    /**
     * Updates every grid level label from the current level map; ids without a grid cell are
     * skipped by the null check, and level 0 leaves the label untouched.
     */
    public void refreshLevels() {
        HashMap<String, Integer> lvDatas = QuestState.getInstance().getLevels();
        Set<String> treasures = lvDatas.keySet();
        for (String key : treasures) {
            Label lLabel = (Label) this.findActor("level_" + key);
            if (lLabel != null) {
                int lv = lvDatas.get(key);
                if (lv > 0) {
                    lLabel.setText("Lv " + lv);
                }
            }
        }
    }

    /**
     * Called after a relic reaches a new level. It always rewrites the grid label, and level 1
     * also unchecks the grid button to remove its silhouette.
     */
    public void updateRelicLevel(String id, int lv) {
        Label label = (Label) this.findActor("level_" + id);
        if (label != null) {
            label.setText("Lv " + lv);
        }
        if (lv == 1) {
            ImageButton lv1Btn = (ImageButton) this.findActor("relicBtn_" + id);
            if (lv1Btn != null && lv1Btn.isChecked()) {
                lv1Btn.setChecked(false);
            }
        }
        // The detail panel is refreshed only when the changed relic is the selected one; at level
        // 1 its icon also switches from silhouette to full colour.
        if (relicIcon.getName().equals(id)) {
            if (lv == 1) {
                this.relicIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("treasure").I(id))));
            }
            this.refreshInfo(id);
        }

    }

    /**
     * Reselecting the shown relic does nothing, because the icon's name still equals the id.
     */
    public void selectRelic(String id) {
        if (!id.equals(relicIcon.getName())) {
            HashMap<String, Integer> lvDatas = QuestState.getInstance().getLevels();
            // A level of 0 shows the black-tinted silhouette, matching the grid.
            int lv = (Integer) lvDatas.get(id);
            TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("treasure").I(id)));
            if (lv == 0) {
                Drawable silhouette = drawable.tint(Color.BLACK);
                this.relicIcon.setDrawable(silhouette);
            } else {
                this.relicIcon.setDrawable(drawable);
            }
            this.titleLabel.setText(UiHelper.localize("relic." + id));
            this.descLabel.setText(UiHelper.localize("relic." + id + ".des"));
            this.refreshInfo(id);
        }
        // The name is stored last so the comparison above still sees the previous selection.
        relicIcon.setName(id);
    }

    /**
     * Fills the grade, level bar, level text and current-versus-next bonus labels from the relic's
     * definition and its current level.
     */
    public void refreshInfo(String id) {
        DataNode itemInfo = relicData.get(id);
        HashMap<String, Integer> lvDatas = QuestState.getInstance().getLevels();
        int lv = lvDatas.get(id);
        int maxLv = itemInfo.getInt("maxlevel");
        int nextLv = lv + 1;
        // The next level is clamped to the maximum: at level 4 of 5 it shows 5, and at level 5 of
        // 5 it also shows 5, so both bonus labels match at the cap.
        if (nextLv >= maxLv) {//max
            nextLv = maxLv;
        }
        int step = itemInfo.getInt("dataAdd");
        String gradeCode = itemInfo.getString("grade");
        this.gradeLabel.setText(gradeCode);
        this
                .gradeLabel.setColor(QuestState.getInstance().getGradeColor(gradeCode));
        this.levelBar.setRange(0.0f, (float) maxLv);
        this.levelBar.setValue((float) lv);
        this.levelLabel.setText(lv + " / " + maxLv);

        // Bonuses grow linearly with level; with dataAdd 2 at level 3 the labels read 6 and 8.
        int curEff = lv * step;
        int nextEff = nextLv * step;
        String unit;
        // Grade C relics and the ids RA05 and RA06 show a bare number, and all others show a
        // percent sign.
        if (gradeCode.equals("C") || id.equals("RA05") || id.equals("RA06")) {
            unit = "";
        } else {
            unit = "%";
        }
        this.bonusLabel.setText(curEff + unit);
        this.nextBonusLabel.setText(nextEff + unit);
    }

    /**
     * Rebuilds the estimated server time from two encrypted tokens and enables the wait button if
     * the cooldown has elapsed. Decryption failures propagate to the caller as the declared
     * exceptions.
     */
    public void restoreCooldown() throws BadPaddingException,
            IllegalBlockSizeException {
        if (UiHelper.serverTimeToken != null) {
            long initialTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
            long serverTimeNow = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
            // The local time elapsed since the token pair was saved is added to the saved server
            // time; for a server time of 1,000,000 ms and 5,000 ms elapsed locally, currentTime
            // becomes 1,005,000.
            long deltaTime = Clock.now() - initialTime;
            currentTime = serverTimeNow + deltaTime;
            startTime = SaveData.getInstance().getRelicTime();
            if ((currentTime - startTime) / 1000 >= cooldownSeconds) {
                this.waitButton.setDisabled(false);
            } else {
                currentTime = serverTimeNow + deltaTime;
                this.waitButton.setDisabled(true);
            }
        } else {
            // Without a server time token the cooldown cannot be judged, so the free button stays
            // disabled.
            this.waitButton.setDisabled(true);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (UiHelper.serverTimeToken != null) {
            // Nothing is drawn for the timer until both the clock and a cooldown start are known.
            if (currentTime > 0 && startTime > 0) {
                // Advances the estimated clock by one second when more than a second of wall time
                // has passed; lastTick starts at 0, so the first draw steps at once.
                if (System.currentTimeMillis() - lastTick > TimeUnit.SECONDS.toMillis(1L)) {
                    lastTick = System.currentTimeMillis();
                    currentTime += 1000L;
                }
                // This value starts as elapsed seconds since startTime and is converted to
                // remaining seconds below.
                long remainingSeconds = (currentTime - startTime) / 1000;

                // Once more than the full cooldown has elapsed, the timer shows zeros and the
                // button is enabled; at exactly 14400 elapsed seconds this branch is skipped and
                // the label shows 00:00:00.
                if (remainingSeconds > cooldownSeconds) {
                    if (timerLabel != null) {
                        timerLabel.setText("00:00:00");
                    }
                    if (waitButton != null) {
                        waitButton.setDisabled(false);
                    }
                    return;
                } else {
                    remainingSeconds = cooldownSeconds - remainingSeconds;
                }
                // For example, 3,661 elapsed seconds leave 10,739 remaining, which splits into 2
                // hours, 58 minutes and 59 seconds and is shown as "02:58:59".
                long hours = remainingSeconds / 3600L;
                long minutes = (remainingSeconds - hours * 3600L) / 60L;
                long secs = remainingSeconds % 60L;
                String hoursStr = Long.toString(hours);
                String minsStr = Long.toString(minutes);
                String secsStr = Long.toString(secs);
                // Single digits get a leading zero so each field is always two characters wide.
                if (hours < 10) {
                    hoursStr = "0" + hoursStr;
                }
                if (minutes < 10) {
                    minsStr = "0" + minsStr;
                }
                if (secs < 10) {
                    secsStr = "0" + secsStr;
                }
                String formattedTime = hoursStr + ":" + minsStr + ":" + secsStr;
                this.timerLabel.setText(formattedTime);
            }
        }
    }

    @Override
    public void hide(Action action) {
        super.hide(action);
        // Unchecks the toggle that opened the window, so it reflects the closed state on every
        // close path, including tapping outside.
        this.openButton.setChecked(false);
    }
}
