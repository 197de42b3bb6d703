/*
 * Shakes an orthographic camera through one shared instance: init(intensity, duration, useChance)
 * arms a shake with the duration given in milliseconds, and update, called each frame with the
 * camera, moves it by a random offset that fades linearly to zero. The no-argument init cancels
 * any shake.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ShakeScreen {
    private static ShakeScreen shakeScreen = new ShakeScreen();

    float elapsed = 0f;
    float duration = 0f;
    float intensity = 0f;

    public static ShakeScreen getInstance() {
        return shakeScreen;
    }

    public void init() {
        elapsed = 0f;
        duration = 0f;
        intensity = 0f;
    }

    //boolean useChance, 30%확률로 쉐이크
    public void init(float intensity, float duration, boolean useChance) {
        // When the chance roll fails, nothing changes and any shake already running continues.
        if (useChance) {
            if (GameUtils.getPercentage(30)) {
                this.elapsed = 0f;
                this.duration = duration / 1000f;//밀리세컨 -> 초
                this.intensity = intensity;
            }
        } else {
            this.elapsed = 0f;
            this.duration = duration / 1000f;//밀리세컨 -> 초
            this.intensity = intensity;
        }
    }

    public void update(float delta, OrthographicCamera camera) {
        // A duration of 0 skips the body, which also avoids dividing by zero below.
        if (elapsed < duration) {
            // Example: duration 0.5 s and elapsed 0.125 s give (0.5 - 0.125) / 0.5 = 0.75.
            float tmpCount = (duration - elapsed) / duration;//정규화. 1 ~ 0.0f;

            // Scaled by zoom so the shake covers the same share of the view at any zoom; each axis
            // moves by up to half the scaled value either way.
            float tmp_intensity = intensity * camera.zoom;
            tmp_intensity *= tmpCount;//intensity 강도를 tmpCount 만큼 곱하여 점진적으로 줄어듬.

            camera.translate(
                    -((MathUtils.random.nextFloat() - 0.5f) * tmp_intensity),//랜덤.
                    -((MathUtils.random.nextFloat() - 0.5f) * tmp_intensity)
            );

            elapsed += delta;
        }
    }

}
