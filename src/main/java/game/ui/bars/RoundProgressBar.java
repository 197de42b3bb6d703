/*
 * Shows a round or wave countdown as a bordered bar with a centred caption. setWave resets the
 * caption, range and value at the start of each round. Later changes, such as those from
 * loseAmount, animate over 3 seconds while act runs, and the animation freezes while paused.
 */
package game.ui.bars;

import app.core.AssetLoader;
import app.core.UiHelper;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;

import gfx.Texture;

public class RoundProgressBar extends ProgressBar {
    n_2 frameTexture;
    Label valueLabel;
    public RoundProgressBar(float min, float max, float stepSize, boolean vertical, ProgressBarStyle style) {
        super(min, max, stepSize, vertical, style);
        frameTexture = new n_2(AssetLoader.assets.R(AssetLoader.progressBarPath, Texture.class));
        valueLabel = new Label(Integer.toString((int)max), UiHelper.getSubLabelStyle());
        valueLabel.setBounds(898,AssetLoader.designHeight - 50,302,35);
        valueLabel.setAlignment(Align.center);
    }
    public void loseAmount(int amount) {
        // Truncates the current value before subtracting and floors the result at 0.
        int value = (int)getValue() - amount;
        if(value <= 0) value = 0;
        setValue(value);
    }

    @Override
    public void act(float delta) {
        // While UiHelper.isPause is true, act is skipped, so value animation freezes.
        if(!UiHelper.isPause)
            super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(frameTexture,getX() - 3, getY() - 3.8f, getWidth() + 6, getHeight() + 7.6f);
        super.draw(batch, parentAlpha);
        valueLabel.draw(batch,parentAlpha);
    }

    public void setWave(int wave, int duration, char zoneChar) {
        // A zero duration comes first, so the bar shows full at once instead of animating from its
        // old value.
        setAnimateDuration(0.0f);
        if(zoneChar == 'R')
            valueLabel.setText("BOSS " + Integer.toString(wave));
        else if(zoneChar == 'I')
            valueLabel.setText("ROUND " + Integer.toString(wave));
        else if(zoneChar == 'B')
            valueLabel.setText("");
        else if(zoneChar == 'O')
            valueLabel.setText("ROUND " + Integer.toString(wave));
        else if(zoneChar == 'P')
            valueLabel.setText("Lv " + Integer.toString(wave));
        else
            valueLabel.setText("WAVE " + Integer.toString(wave));

        setRange(0f,duration);
        setValue(duration);
        setAnimateDuration(3.0f);
    }
}
