/*
 * Sends the claim payload to the server with the elapsed server time, then posts ResultHandler
 * with the reply so all UI changes happen on the render thread.
 */
package app.dialog;

import app.core.UiHelper;
import core2.Platform;
import util2.Pools;
import app.effect2.MessageBanner;

class SubmitTask implements Runnable {
    final OccupyDialog dialog;
    final String payload;
    final String rewardDate;

    SubmitTask(OccupyDialog dialog, String str, String str2) {
        this.dialog = dialog;
        payload = str;
        rewardDate = str2;
    }

    @Override
    public void run() {
        long elapsed = UiHelper.getElapsedServerTime();
        // A non-positive elapsed time skips the request and takes the connection error path below.
        if (elapsed > 0) {
            String result = UiHelper.user.send('P', payload, elapsed);
            Platform.app.postRunnable(new ResultHandler(this, result));
            return;
        }
        // This error path touches the stage, so it also runs on the render thread, and re-enables
        // the rank button that the caller disabled.
        Platform.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The banner comes from a pool and is also registered in sceneActors when that
                // list exists.
                MessageBanner banner = Pools.obtain(MessageBanner.class);
                banner.setMessage(UiHelper.getMessages().get("error.connection"));
                dialog.getStage().addActor(banner);
                if (UiHelper.sceneActors != null) {
                    UiHelper.sceneActors.add(banner);
                }
                dialog.rankButton.setDisabled(false);
            }
        });
    }
}
