/*
 * Runs on its own thread to fetch the server time, passes it to UiHelper.loadServerTime, then
 * posts a TokenResultHandler through Time.scheduler to finish the raid press. If any step throws,
 * it posts a localized error message instead.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import app.core.UiHelper;
import core2.Time;

class TokenFetchTask implements Runnable {
    final CooldownClickListener cooldownListener;
    final ImageButton button;

    TokenFetchTask(CooldownClickListener cooldownListener, ImageButton button) {
        this.cooldownListener = cooldownListener;
        this.button = button;
    }

    @Override
    public void run() {
        try {
            String currentServerTime = UiHelper.user.fetchServerTime();
            UiHelper.loadServerTime(currentServerTime);
            Time.scheduler.post(new TokenResultHandler(this, currentServerTime));
        } catch (Exception e) {
            Time.scheduler.post(new Runnable() {
                @Override
                public void run() {
                    UiHelper.messageDialog.showError(UiHelper.localize("error.again"));
                }
            });
            e.printStackTrace();
        }
    }
}
