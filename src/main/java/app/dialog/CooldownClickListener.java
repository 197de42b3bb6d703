/*
 * Handles a press on either of two raid play buttons in a PlayDialog. It first disables both
 * buttons. For a "golem" entry that has hit the item cap, or when there is no connection and no
 * stored server time, it refuses the press with a banner. If the dialog has never fetched a server
 * time, it shows a loading dialog and passes the work to a TokenFetchTask thread.
 * TokenResultHandler then repeats the cooldown logic below. Otherwise it estimates the current
 * server time locally and checks the cooldown stored in the dialog's raidCycles and
 * raidClearTimes. It then either records an immediate clear with a reward or opens
 * BossLevelScreen.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.monster2.BossLevelScreen;
import game.audio.SaveData;
import app.effect2.MessageBanner;
import ui.AppContext;
import util2.Clock;
import util2.DataNode;
import util2.Pools;
import widget.LevelSlider;

class CooldownClickListener extends ChangeListener {
    /**
     * All fields are final and are read later by TokenFetchTask and TokenResultHandler to finish
     * the press once the server time arrives.
     */
    final PlayDialog dialog;
    final ImageButton firstButton;
    final ImageButton secondButton;
    final DataNode heroData;
    final String cooldownKey;
    final LevelSlider slider;
    /**
     * A chosen level above this value sets the flag passed to UiHelper.saveRaidClear. It is also
     * handed to BossLevelScreen.
     */
    final int clearedLevel;

    CooldownClickListener(PlayDialog dialog, ImageButton firstButton, ImageButton secondButton, DataNode heroData, String cooldownKey, LevelSlider slider, int clearedLevel) {
        this.dialog = dialog;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.heroData = heroData;
        this.cooldownKey = cooldownKey;
        this.slider = slider;
        this.clearedLevel = clearedLevel;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        ImageButton imageButton = (ImageButton) actor;
        // Both buttons are disabled up front. The item-cap and connection refusals enable them
        // again. The cooldown refusal, the thread path and the success paths leave them disabled.
        this.firstButton.setDisabled(true);
        this.secondButton.setDisabled(true);

        if (this.heroData.name.equals("golem") && SaveData.getInstance().countItems() >= SaveData.getInstance().getItemMaxCnt()) {
            this.firstButton.setDisabled(false);
            this.secondButton.setDisabled(false);
            MessageBanner bannerPool = Pools.obtain(MessageBanner.class);
            bannerPool.showMessage(UiHelper.getBundle().get("error.itemMax"), 3.0f);
            this.dialog.getStage().addActor(bannerPool);
            // The return sits inside this null check, but nothing follows the outer if/else, so
            // the method ends here either way.
            if (UiHelper.sceneActors != null) {
                UiHelper.sceneActors.add(bannerPool);
                return;
            }
        } else {
            // Proceeds when the user is connected, or when an earlier fetch already stored a
            // server time base.
            if (UiHelper.user.isConnected() || this.dialog.serverTimeBase > 0) {
                // On the first press the server time is fetched on a new thread.
                // TokenResultHandler later sets wasShown, so later presses take the local path
                // below.
                if (!this.dialog.wasShown) {
                    LoadingDialog loadingDialog = UiHelper.getMessageDialog();
                    loadingDialog.setMessage(UiHelper.localize("other.wait"));
                    this.dialog.getStage().addActor(loadingDialog);
                    new Thread(new TokenFetchTask(this, imageButton)).start();
                    return;
                }
                try {
                    // Estimated server time is the stored base plus the local time passed since
                    // the decrypted token. For example, with a base of 1,000,000 ms, a token of
                    // 400,000 and Clock.millis() at 460,000, the result is 1,060,000.
                    long parseLong = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
                    long currentTimeMillis = this.dialog.serverTimeBase + (Clock.millis() - parseLong);
                    boolean startsWith = imageButton.getName().startsWith("nowPlayBtn");
                    // raidCycles is keyed by the first button and raidClearTimes by cooldownKey.
                    // If either entry is absent, the unboxing throws and the catch below only
                    // prints it.
                    int intValue = this.dialog.raidCycles.get(this.firstButton).intValue();
                    long longValue = this.dialog.raidClearTimes.get(this.cooldownKey).longValue();
                    // Checks the cooldown in whole seconds. With a cycle of 3600, an elapsed
                    // 3,599,999 ms divides to 3599 and the press is refused. Exactly 3600 is still
                    // refused because of <=, and 3,601,000 ms gives 3601 and proceeds.
                    if ((currentTimeMillis - longValue) / 1000L <= intValue) {
                        this.firstButton.setDisabled(true);
                        this.secondButton.setDisabled(true);
                        MessageBanner bannerPool2 = Pools.obtain(MessageBanner.class);
                        bannerPool2.showQuick(UiHelper.getBundle().get("error.time"));
                        this.dialog.getStage().addActor(bannerPool2);
                        if (UiHelper.sceneActors != null) {
                            UiHelper.sceneActors.add(bannerPool2);
                        }
                        return;
                    }
                    // The slider value is truncated to an int level and saved as the raid count
                    // before the branch, so both outcomes record it.
                    int value = (int) this.slider.getValue();
                    SaveData.getInstance().setRaidCount(this.heroData.name, value);
                    // Buttons named with the "nowPlayBtn" prefix settle the run at once. They save
                    // the clear, store the new clear time and show the 'R' reward result without
                    // leaving the dialog.
                    if (startsWith) {
                        boolean z = value > this.clearedLevel;
                        DataNode z2 = this.heroData.get("levelTbl").get(Integer.toString(value));
                        UiHelper.saveRaidClear(this.cooldownKey, this.dialog.currentTime, value, z, z2);
                        // Storing the new time locally means the next press on this key hits the
                        // cooldown without another fetch.
                        this.dialog.raidClearTimes.put(this.cooldownKey, currentTimeMillis);
                        this.firstButton.setDisabled(true);
                        this.secondButton.setDisabled(true);
                        this.dialog.showRewardResult('R', z2, 0, 0, value);
                        return;
                    }
                    // Any other button leaves the dialog and starts the boss level with the chosen
                    // level and the estimated time.
                    AppContext appContext = this.dialog.navigator;
                    appContext.setScreen(new BossLevelScreen(appContext, this.heroData, value, this.clearedLevel, currentTimeMillis));
                } catch (Exception e) {
                    // On any failure here both buttons stay disabled, and only the stack trace is
                    // printed.
                    e.printStackTrace();
                }
            } else {
                this.firstButton.setDisabled(false);
                this.secondButton.setDisabled(false);
                MessageBanner bannerPool3 = Pools.obtain(MessageBanner.class);
                bannerPool3.showQuick(UiHelper.getBundle().get("error.connection"));
                // Unlike the other banners, this one is added to the stage only when the dialog is
                // still on a stage.
                if (this.dialog.getStage() != null) {
                    this.dialog.getStage().addActor(bannerPool3);
                }
                if (UiHelper.sceneActors != null) {
                    UiHelper.sceneActors.add(bannerPool3);
                }
            }
        }
    }
}
