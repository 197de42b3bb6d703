/*
 * Finishes a raid play press after TokenFetchTask returns. It closes the loading dialog, then
 * stores the fetched time as the PlayDialog's serverTimeBase and sets wasShown so later presses
 * skip the fetch. It repeats CooldownClickListener's cooldown check, but uses the fetched time
 * directly as the current time. Past the cooldown it records the slider level, then either settles
 * a "nowPlayBtn" clear with a reward result or starts BossLevelScreen. Inside the cooldown it
 * keeps both buttons disabled and shows a time banner.
 */
package app.dialog;

import app.core.UiHelper;
import app.monster2.BossLevelScreen;
import game.audio.SaveData;
import app.effect2.MessageBanner;
import util2.DataNode;
import util2.Pools;

class TokenResultHandler implements Runnable {
    final TokenFetchTask fetchTask;
    final String token;

    TokenResultHandler(TokenFetchTask fetchTask, String token) {
        this.fetchTask = fetchTask;
        this.token = token;
    }

    @Override
    public void run() {
        LoadingDialog loadingDialog = UiHelper.messageDialog;
        if (loadingDialog != null) {
            // Closed first so it goes away on every outcome, including a null token.
            loadingDialog.close();
        }

        // With a null token nothing else runs: the buttons disabled by the listener stay disabled
        // and no message is shown.
        if (this.token != null) {
            // A non-numeric token throws NumberFormatException here, after the loading dialog is
            // already closed and before any state is stored.
            long parseLong = Long.parseLong(this.token);
            this.fetchTask.cooldownListener.dialog.wasShown = true;
            this.fetchTask.cooldownListener.dialog.serverTimeBase = parseLong;
            boolean startsWith = this.fetchTask.button.getName().startsWith("nowPlayBtn");
            int intValue = this.fetchTask.cooldownListener.dialog.raidCycles.get(this.fetchTask.cooldownListener.firstButton).intValue();
            long longValue2 = this.fetchTask.cooldownListener.dialog.raidClearTimes.get(this.fetchTask.cooldownListener.cooldownKey).longValue();
            // The test is inverted here: the run proceeds only when more whole seconds than the
            // cycle have passed. An elapsed time of exactly the cycle length still counts as
            // cooling down, the same as in the listener.
            if ((parseLong - longValue2) / 1000L > intValue) {
                int value = (int) this.fetchTask.cooldownListener.slider.getValue();
                SaveData.getInstance().setRaidCount(this.fetchTask.cooldownListener.heroData.name, value);
                if (startsWith) {
                    boolean z = value > this.fetchTask.cooldownListener.clearedLevel;
                    DataNode z2 = this.fetchTask.cooldownListener.heroData.get("levelTbl").get(Integer.toString(value));
                    UiHelper.saveRaidClear(this.fetchTask.cooldownListener.cooldownKey, this.fetchTask.cooldownListener.dialog.currentTime, value, z, z2);
                    // Storing the fetched time as the new clear time starts the cooldown for this
                    // key, so a later press is checked locally against it.
                    this.fetchTask.cooldownListener.dialog.raidClearTimes.put(this.fetchTask.cooldownListener.cooldownKey, parseLong);
                    this.fetchTask.cooldownListener.firstButton.setDisabled(true);
                    this.fetchTask.cooldownListener.secondButton.setDisabled(true);
                    this.fetchTask.cooldownListener.dialog.showRewardResult('R', z2, 0, 0, value);
                    return;
                }
                this.fetchTask.cooldownListener.dialog.navigator.setScreen(new BossLevelScreen(this.fetchTask.cooldownListener.dialog.navigator, this.fetchTask.cooldownListener.heroData, value, this.fetchTask.cooldownListener.clearedLevel, parseLong));
                return;
            }

            this.fetchTask.cooldownListener.firstButton.setDisabled(true);
            this.fetchTask.cooldownListener.secondButton.setDisabled(true);
            MessageBanner bannerPool = Pools.obtain(MessageBanner.class);
            bannerPool.showQuick(UiHelper.getBundle().get("error.time"));
            this.fetchTask.cooldownListener.dialog.getStage().addActor(bannerPool);
            // This banner is added to UiHelper.sceneActors without the null check the listener
            // uses.
            UiHelper.sceneActors.add(bannerPool);
        }
    }
}
