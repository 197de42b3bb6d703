/*
 * Draws a bordered progress bar that, once full and with pulsing set, pulses a white glow around
 * itself. Each draw renders the border and bar. While both conditions hold, it steps the pulse
 * alpha and draws the glow image that ensurePulseImage creates on first need.
 */
package game.ui.bars;

import app.core.UiHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

import core2.Time;

public class LevelSlider extends ProgressBar {
    public boolean pulsing = false;
    private boolean fadingIn = true;
    private float pulseTime = 0f;
    private Image pulseImage = null;
    Color pulseColor = null;
    private n_2 pulseTexture = UiHelper.getStatusBarBackground();

    public LevelSlider(float min, float max, float stepSize, boolean vertical, ProgressBarStyle style) {
        super(min, max, stepSize, vertical, style);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(pulseTexture,getX() - 2.2f, getY() - 2.2f, getWidth() + 4.4f, getHeight() + 4.4f);
        super.draw(batch, parentAlpha);

        if(pulsing && getValue() >= getMaxValue()) {
            ensurePulseImage();
            if(fadingIn) {
                // Delta is divided by 5, so alpha climbs from 0 to 0.35 over 1.75 of accumulated
                // delta, falls back over the same span, then repeats while the bar stays full.
                pulseTime += Time.DeltaTimer.delta() / 5;
                if(pulseTime >= 0.35f) {
                    fadingIn = false;
                    pulseTime = 0.35f;
                }
            } else {
                pulseTime -= Time.DeltaTimer.delta() / 5;
                if(pulseTime <= 0f) {
                    fadingIn = true;
                    pulseTime = 0f;
                }
            }
            pulseColor.a = pulseTime;
            pulseImage.setPosition(getX() - 3f, getY() - 3f);
            pulseImage.draw(batch,parentAlpha);
        }
    }

    public void ensurePulseImage() {
        if(pulseImage == null) {
            // Sized from the bar's width and height at the first call, 3 units larger on each
            // side; later size changes do not resize it.
            pulseImage = new Image(UiHelper.createSolidDrawable((int)getWidth() + 6, (int)getHeight() + 6, Color.WHITE));
            pulseImage.setPosition(getX() - 3f, getY() - 3f);
            pulseColor = pulseImage.getColor();
            pulseColor.a = 0f;
        }
    }
}
