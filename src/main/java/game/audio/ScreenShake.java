/*
 * Keeps one shared shake state and, each frame, moves the renderer by a random offset whose size
 * fades linearly to zero over the shake's duration.
 */
package game.audio;

import app.core.UiHelper;
import render.Renderer;
import util.MathUtil;

public class ScreenShake {
    private static ScreenShake instance = new ScreenShake();
    float shakeElapsed = 0f;
    float shakeDuration = 0f;
    float shakeIntensity = 0f;

    public static ScreenShake getInstance() { return instance; }

    public void reset() {
        shakeElapsed = 0f;
        shakeDuration = 0f;
        shakeIntensity = 0f;
    }

    /**
     * When chance is set, a new shake starts only if rollPercent(30) succeeds; when it is not set,
     * the shake always restarts.
     */
    public void startShake(float intensity, float duration, boolean chance) {
        if (chance) {
            if (UiHelper.rollPercent(30)) {
                shakeElapsed = 0f;
                shakeDuration = duration / 1000f;
                shakeIntensity = intensity;
            }
        } else {
            shakeElapsed = 0f;
            shakeDuration = duration / 1000f;
            shakeIntensity = intensity;
        }
    }

    public void updateShake(float delta, Renderer palette) {
        if (shakeElapsed < shakeDuration) {
            // Fraction of the shake left: 0.5 at 0.25 into a 0.5 duration. Each offset falls
            // within ±amount/2.
            float remaining = (shakeDuration - shakeElapsed) / shakeDuration;
            float amount = shakeIntensity * palette.shakeScale * remaining;
            float offsetX = -((MathUtil.random.nextFloat() - 0.5f) * amount);
            float offsetY = -((MathUtil.random.nextFloat() - 0.5f) * amount);
            palette.translate(offsetX, offsetY);
            shakeElapsed += delta;
        }
    }

}
