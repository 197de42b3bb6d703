/*
 * Shows a modal shop window for one bundle: five reward rows, a 48-hour countdown and a buy
 * button. The constructor stores the dialog registry. onBuild builds the widgets. onRefresh reads
 * from SaveData whether the bundle is already bought and when the event started, then sets active
 * and the button state. draw runs every frame: it consumes any value left in
 * UiHelper.pendingTitle, which can open a hero detail dialog, and while active it rewrites the
 * timer label about once a second. onBuild must run before onRefresh or draw, because both use
 * timerLabel and buyButton.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.concurrent.TimeUnit;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import game.audio.SaveData;
import util2.Clock;
import util2.DataNode;
import util2.DialogRegistry;
import util2.Pools;

public class PackageShopDialog extends BaseDialog {
    Label timerLabel;
    ImageButton buyButton;

    /**
     * onBuild reads these two arrays in parallel by index, so they must keep the same length and
     * order. Each pair becomes one icon-and-amount row.
     */
    final String[] rewardIcons = { "icon_gold", "icon_jewel", "stone", "occupyStone", "boxHero2" };
    final String[] rewardAmounts = { "50,000,000", "20,000", "20,000", "2000", "100" };
    /**
     * Wall-clock millis of the last timer label update. Starting at 0 makes the first draw after
     * activation update the label at once.
     */
    private long lastTick = 0;

    /**
     * Event start from SaveData, in the same millisecond units as Clock.now(), since elapsed
     * seconds are (now - start) / 1000. A value of 0 or less means the countdown never starts.
     */
    private long startTime = 0;
    private final int durationSeconds = 172800; // 48시간
    /**
     * Set only by onRefresh, and cleared by draw when the window runs out. The countdown text is
     * updated only while this is true.
     */
    private boolean active = false;

    private DialogRegistry<String, BaseDialog> dialogs;

    public PackageShopDialog(String title, WindowStyle style, DialogRegistry<String, BaseDialog> dialogs) {
        super(title, style);

        this.dialogs = dialogs;

        setModal(true);
        setMovable(false);
        setResizable(false);

        addCloseButton(418, -110);
    }

    @Override
    public void onBuild() {
        super.onBuild();

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        style.disabled = new TextureRegionDrawable(
                new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        // Rows are laid out as table cells from the top, below a 55 pixel pad. The board, timer
        // and button are placed by absolute position through addActor instead.
        Table container = new Table().top().padTop(55);

        container.setBackground(new TextureRegionDrawable(
                new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood"))));
        container.setBounds(80, 0, 340, 400);

        getContentTable().addActor(container);

        Image image = new Image(UiHelper.getAtlas("gui").findRegion("UI_board_Medium_board"));
        // Centred on the 340-wide container: 340 / 2 - 120 = 50, so the 240-wide board spans x 50
        // to 290 behind the reward rows.
        image.setBounds((container.getWidth() / 2) - 120, 140, 240, 225);

        container.addActor(image);

        for (int i = 0; i < rewardIcons.length; i++) {
            String key = rewardIcons[i];
            String amount = rewardAmounts[i];

            image = new Image(UiHelper.getAtlas("icon").findRegion(key));

            Label label = new Label(" X " + amount, UiHelper.getSubLabelStyle());

            // Each pass adds an icon cell and a label cell and then ends the table row, so the
            // five pairs stack as five rows.
            container.add(image).width(30).height(30).padLeft(50).padRight(10).padBottom(10);
            container.add(label).width(200).height(30).padBottom(10).row();
        }

        image = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
        image.setPosition(103, 105);

        timerLabel = new Label("00:00:00", UiHelper.getSubLabelStyle());
        timerLabel.setBounds(143, 105, 100, 28);

        container.addActor(image);
        container.addActor(timerLabel);

        buyButton = new ImageButton(style);
        // Centred the same way: 340 / 2 - 70 = 100, so the 140-wide button spans x 100 to 240.
        buyButton.setBounds((container.getWidth() / 2) - 70, 28, 140, 70);

        image = new Image(UiHelper.getAtlas("icon").findRegion("icon_money"));
        image.setPosition(8, 22.5f);
        buyButton.addActor(image);

        // The bold style is used only when the saved language is "ko". Every other language gets
        // the sub style.
        Label.LabelStyle labelStyle = SaveData.getInstance().getLanguage().equals("ko")
                ? UiHelper.getBoldLabelStyle() : UiHelper.getSubLabelStyle();

        Label label = new Label(UiHelper.getText("other.shop.buy3"), labelStyle);
        label.setBounds(30, 23, 110, 25);
        label.setAlignment(1);

        buyButton.addActor(label);
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton) actor;

                // A bundle that is already bought only shows the "error.nobuy" banner and never
                // reaches the purchase call.
                if (SaveData.getInstance().isPackage27Bought()) {
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().get("error.nobuy"));
                    getStage().addActor(banner);
                    UiHelper.sceneActors.free(banner);
                    return;
                }

                if (UiHelper.user.isConnected()) {
                    // Purchasing needs both a connection and canPurchase(). When connected but
                    // unable to purchase, the handler only asks for a reconnect, so the user must
                    // press again.
                    if (UiHelper.user.canPurchase()) {
                        LoadingDialog dialog = UiHelper.getMessageDialog();
                        // The loading dialog is paused and given a callback before it is shown.
                        // Only its cancel path touches this button, disabling it.
                        dialog.paused = true;
                        dialog.callback = new LoadingDialog.Callback() {
                            @Override
                            public void onConfirm(String id) {
                            }

                            @Override
                            public void onCancel(String id) {

                                button.setDisabled(true);
                            }
                        };

                        dialog.show(getStage(), null);

                        // The purchase starts after the loading dialog is on the stage, so the
                        // dialog already covers the screen while the request runs.
                        UiHelper.user.purchase("package27");
                    } else {
                        UiHelper.user.reconnect();
                    }
                } else {
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(banner);
                    UiHelper.sceneActors.free(banner);
                }
            }
        });

        container.addActor(buyButton);

        image = new Image(UiHelper.getAtlas("gui").findRegion("TITLE_RIBBON_yellow"));
        image.setBounds(105, 375, 290, 70);

        label = new Label(UiHelper.getText("other.event.package"), UiHelper.getCaptionLabelStyle());
        label.setBounds(105, 375, 290, 65);
        label.setAlignment(1);

        getContentTable().addActor(image);
        getContentTable().addActor(label);
    }


    @Override
    public void onRefresh() {
        // Clearing the handoff value here keeps draw from acting on a title left over from before
        // this refresh.
        UiHelper.pendingTitle = null;

        if (SaveData.getInstance().isPackage27Bought()) {
            timerLabel.setText("00:00:00");
            buyButton.setDisabled(true);
            active = false;
        } else {
            startTime = SaveData.getInstance().getEventShopTime();
            active = false;

            // Example: a start time ten hours ago gives elapsed 36000, which is below 172800, so
            // the bundle is active. A stored 0 skips the check and leaves it inactive.
            if (startTime > 0) {
                long elapsed = (Clock.now() - startTime) / 1000L;

                if (elapsed < durationSeconds) {
                    active = true;
                }
            }

            if (!active) {
                timerLabel.setText("00:00:00");
                buyButton.setDisabled(true);
            } else {
                buyButton.setDisabled(false);
            }
        }
    }
    

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // pendingTitle is a one-shot handoff. Any non-null value disables the buy button. An empty
        // string does nothing more, and a hero id also opens that hero's detail dialog.
        if (UiHelper.pendingTitle != null)
        {
            buyButton.setDisabled(true);

            final String key = UiHelper.pendingTitle;

            // The value is cleared before it is handled, so the block runs once per value and not
            // on every frame.
            UiHelper.pendingTitle = null;

            if (!key.equals("")) {
                UiHelper.autoSaveEnabled = true;

                if (dialogs != null) {
                    DataNode data = SaveData.getInstance().getHeroById(key);
                    DetailDialog dialog = UiHelper.getItemSummonDialog(dialogs);
                    dialog.showHero(data, 50, "");
                    dialog.show(getStage(), null);
                    // setBounds comes after show, so the dialog ends up 600 wide, centred on the
                    // design width, at y 0.
                    dialog.setBounds((AssetLoader.designWidth / 2) - 300, 0, 600, 700);
                }

                // The hero book is fetched from the registry by name and told to select the same
                // hero, if it is registered.
                HeroBookDialog dialog = dialogs != null ? (HeroBookDialog) dialogs.get("heroBookDialog") : null;
    
                if (dialog != null) {
                    dialog.selectHero(key);
                }
            }
        }

        if (startTime > 0 && active) {
            // This throttles the label update to roughly once a second of wall-clock time,
            // although draw runs every frame.
            if (System.currentTimeMillis() - lastTick > TimeUnit.SECONDS.toMillis(1)) {
                lastTick = System.currentTimeMillis();

                long currentTime = Clock.now();
                long elapsed = (currentTime - startTime) / 1000L;

                // Once elapsed passes 172800, the button is disabled and ticking stops. The label
                // is left as it was.
                if (elapsed > durationSeconds) {
                    buyButton.setDisabled(true);
                    active = false;
                    return;
                }

                // Example: elapsed 3725 gives remaining 169075, which is 46 hours, remainder 3475,
                // 57 minutes and 55 seconds, shown as "46:57:55".
                long remaining = durationSeconds - elapsed;
                long hours = remaining / 3600;
                long remainder = remaining % 3600;
                long minutes = (remainder) / 60;
                long seconds = remainder % 60;
                
                String h = Long.toString(hours);
                String m = Long.toString(minutes);
                String s = Long.toString(seconds);

                // Each field below 10 gets one leading zero, so 5 seconds shows as "05". Hours
                // never exceed 48, so two digits suffice.
                if (hours < 10) h = "0" + hours;
                if (minutes < 10) m = "0" + minutes;
                if (seconds < 10) s = "0" + seconds;

                String text = h + ":" + m + ":" + s;
                timerLabel.setText(text);
            }
        }
    }
}
