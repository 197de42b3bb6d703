/*
 * Shows one row per entry in UiHelper.adTypes, each with an icon, a localized caption, a countdown
 * label and a play button, all inside a scroll pane. Pressing a button either starts the buff at
 * once by stamping the current Clock time into SaveData (when package 22 is bought) or passes the
 * ad id to the RewardAdController and asks for a reward ad. draw() polls SaveData about once a
 * second, keeps each button disabled while its 1800-second cooldown runs, writes the remaining
 * time and clears the stamp to zero once it expires. Buttons and labels are found again by the
 * names given in the constructor, so those names and draw's lookups must match.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.concurrent.TimeUnit;

import app.core.RewardAdController;
import app.core.UiHelper;
import game.audio.HudLabels;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.Clock;

public class AdBuffDialog extends BaseDialog {
    /**
     * Holds every ad row; its bounds also decide which clicks count as inside the list.
     */
    Table adTable;
    RewardAdController listener;
    /**
     * Only onBuild sets this to true and nothing in this class resets it, so once set the speed ad
     * row stays disabled for the life of the dialog.
     */
    boolean speedAdBlocked = false;
    /**
     * Wall-clock time of the last countdown refresh; zero makes the next draw refresh at once.
     */
    long lastRefreshMillis = 0;
    final int cooldownSeconds = 1800;
    /**
     * Indexed in step with UiHelper.adTypes by the same loop counter, so adTypes must have no more
     * than four entries or the icon lookup goes out of bounds.
     */
    String[] iconNames = {"infinite01", "speedAds", "icon_treasure", "shopJewel1"};
    public AdBuffDialog(String title, Window.WindowStyle windowStyle, RewardAdController input) {
        super(title, windowStyle);
        listener = input;
        addCloseButton(550, -50);

        Image titleBg = new Image(UiHelper.getAtlas("gui").findRegion("Title_bg"));
        titleBg.setBounds(190, -63, 220, 60);
        Label title2 = new Label(UiHelper.getBundle().get("other.adsViewBuff"), UiHelper.getHintLabelStyle());
        title2.setBounds(190, -63, 220, 45);
        title2.setAlignment(Align.center);

        getTitleTable().addActor(titleBg);
        getTitleTable().addActor(title2);

        // One drawable is shared as the background of every row.
        TextureRegionDrawable textureRegion2 = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Contents_board2")));

        // One style serves all play buttons; the disabled look reuses the pressed green texture.
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("btn_gray")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("btn_green")));
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("btn_green")));

        adTable = new Table();
        adTable.setBounds(0, 0, 600, 500);
        String lang = SaveData.getInstance().getLanguage();

        // Korean text uses the caption style; every other language uses the smaller tip style.
        Label.LabelStyle labelStyle = lang.equals("ko") ? UiHelper.getCaptionLabelStyle() : UiHelper.getTipLabelStyle();
        for(int i = 0; i < UiHelper.adTypes.length; i ++) {
            String ads = UiHelper.adTypes[i];

            Table contentTable = new Table();
            contentTable.setBackground(textureRegion2);

            Image bg = new Image(UiHelper.getAtlas("gui").findRegion("ICON_colored_bg"));
            bg.setBounds(20, 15, 80, 80);
            contentTable.addActor(bg);

            Image icon = new Image(UiHelper.getAtlas("icon").findRegion(iconNames[i]));
            // Gold and jewel icons are forced to 45x45; the other types keep their region size and
            // are only moved.
            if(ads.equals("goldAds")) {
                icon.setBounds(35, 30, 45, 45);
            } else if(ads.equals("jewelAds")) {
                icon.setBounds(35, 25, 45, 45);
            } else if(ads.equals("speedAds")) {
                icon.setPosition(42, 24);
            } else {
                icon.setPosition(35, 30);
            }
            contentTable.addActor(icon);

            Actor label = new Label(UiHelper.localize("label."+ ads), labelStyle);
            if(lang.equals("ko")) {
                label.setBounds(110, 40, 350, 60);
            } else {
                label.setBounds(110, 38, 350, 60);
            }

            contentTable.addActor(label);

            Image timerImage = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
            timerImage.setPosition(110, 20);
            contentTable.addActor(timerImage);

            // The name suffix is the ad type, which draw() uses with findActor to reach this
            // label.
            Label timeLabel = new Label("00:00:00", UiHelper.getValueLabelStyle());
            timeLabel.setName("timeLabel_"+ ads);
            timeLabel.setBounds(145, 20, 150, 30);
            contentTable.addActor(timeLabel);

            ImageButton imageButton = new ImageButton(buttonStyle);
            imageButton.setName("playBtn_"+ ads);
            imageButton.setBounds(410, 20, 150, 70);
            // The ad id is captured per row, so each button acts only on its own type.
            imageButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageButton btn = (ImageButton) actor;
                    // With package 22 bought no ad is shown: the start time is stamped now, the
                    // jewel type also grants 100 jewels, and onBuild zeroes lastRefreshMillis so
                    // the next draw disables this button right away.
                    if(SaveData.getInstance().isPackage22Bought()) {
                        SaveData.getInstance().setAdsBuffTime(ads, Clock.millis());
                        if(ads.equals("jewelAds")) {
                            try {
                                SaveData.getInstance().addJewel(true, 100);
                                HudLabels.getInstance().refreshJewel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        onBuild();
                    } else {
                        // Without the package this method does not stamp a time; it hands the ad
                        // id to the controller and requests the ad.
                        String[] data = {ads};
                        listener.setRewardData(data);
                        UiHelper.user.showRewardAd();
                    }
                }
            });

            Image unity = new Image(UiHelper.getAtlas("icon").findRegion("icon_unity"));
            // setPosition overrides the position given by setBounds, leaving a 40x40 image at (15,
            // 15).
            unity.setBounds(15, 8, 40, 40);
            unity.setPosition(15, 15);
            imageButton.addActor(unity);

            Label minusLabel = new Label(UiHelper.getBundle().get("other.adsView"), UiHelper.getCaptionLabelStyle());
            minusLabel.setBounds(55, 0, 80, 70);
            minusLabel.setAlignment(Align.center);
            imageButton.addActor(minusLabel);

            contentTable.addActor(imageButton);

            // Each row is 580x110 with 10 pixels below; the 440-high scroll pane scrolls once the
            // rows are taller than that.
            adTable.add(contentTable).width(580).height(110).padBottom(10).row();
        }

        ScrollPane scrollPane = new ScrollPane(adTable, new ScrollPane.ScrollPaneStyle());
        scrollPane.setBounds(0, 20, 600, 440);
        getContentTable().addActor(scrollPane);

        // closes the dialog when the click lands outside the ad list
        addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the dialog itself count, so clicks on child actors
                // never close it.
                if((event.getTarget() instanceof AdBuffDialog)) {
                    if ((x > adTable.getX() && x <= adTable.getX() + adTable.getWidth()) && (y > adTable.getY() && y <= adTable.getY() + adTable.getHeight())) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    @Override
    public void onBuild() {
        // Zeroing the throttle makes the next draw refresh every row instead of waiting up to a
        // second.
        lastRefreshMillis = 0;
        // Any non-empty shop package 9 value blocks the speed ad.
        if(!SaveData.getInstance().getShopPackage9().equals("")) {
            speedAdBlocked = true;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Throttled on System.currentTimeMillis, while buff stamps are compared against
        // Clock.millis.
        if(System.currentTimeMillis() - lastRefreshMillis > TimeUnit.SECONDS.toMillis(1)) {
            lastRefreshMillis = System.currentTimeMillis();
            for(String ads : UiHelper.adTypes) {
                ImageButton btn = findActor("playBtn_"+ ads);
                if(ads.equals("speedAds")) {
                    // A blocked speed ad is disabled and skipped, so its timer never updates.
                    if(speedAdBlocked) {
                        if(btn != null && !btn.isDisabled()) {
                            btn.setDisabled(true);
                        }
                        continue;
                    }
                }
                long started = SaveData.getInstance().getAdsBuffTime(ads);
                // A positive stamp means a buff is running; zero means the row is free.
                if(started > 0) {
                    Label timeLabel = findActor("timeLabel_" + ads);
                    if (timeLabel == null) {
                        continue;
                    }
                    // Example: a stamp 100 s old gives secondsDiff 100 and 1700 s left, which
                    // shows as 28:20.
                    long secondsDiff = (Clock.millis() - started) / 1000;
                    // Only more than 1800 s counts as expired; at exactly 1800 the label reads
                    // 00:00 for that tick.
                    if (secondsDiff > cooldownSeconds) {
                        if(btn != null) {
                            btn.setDisabled(false);
                        }
                        timeLabel.setText("00:00:00");
                        // Zeroing the stamp sends later ticks to the re-enable branch below.
                        SaveData.getInstance().setAdsBuffTime(ads, 0);
                        continue;
                    } else {
                        if (btn != null && !btn.isDisabled()) {
                            btn.setDisabled(true);
                        }
                    }
                    int seconds = (int) (cooldownSeconds - secondsDiff);
                    // Under a minute the label reads "00:" plus two-digit seconds, e.g. 7 becomes
                    // 00:07; otherwise mm:ss, so the running label never shows hours.
                    if (seconds < 60) {
                        timeLabel.setText("00:" + (seconds < 10 ? "0" + seconds : seconds));
                    } else {
                        int mins = (int) seconds / 60;
                        int secs = (int) seconds % 60;
                        timeLabel.setText((mins < 10 ? "0" + mins : mins) + ":" + (secs < 10 ? "0" + secs : secs));
                    }
                } else {
                    // No running buff, so a button left disabled is enabled again.
                    if(btn != null && btn.isDisabled()) {
                        btn.setDisabled(false);
                    }
                }
            }
        }
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // The click sound plays before the dialog is shown.
        SoundManager.getInstance().playUiClick();
        return super.show(stage, action);
    }
}
