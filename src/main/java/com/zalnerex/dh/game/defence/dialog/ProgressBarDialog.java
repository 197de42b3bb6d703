/*
 * Provides a modal message overlay that draws a panel image and a label on top of the window each
 * frame and hides itself on a timer. beginMsg starts a running phase that hides after six seconds
 * of drawn frames. The endMsg variants switch to a completion phase that hides after
 * completeTimeLimit, 1.5 seconds unless given. Only the three-argument endMsg invokes the
 * Callback, once, before clearing it. Timers advance only inside draw, by frame delta.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ProgressBarDialog extends WindowDialog {
    /**
     * Drawn by hand in draw instead of being added as a child. Its bounds center an 800 by 100
     * panel on the Assets screen size.
     */
    Image msgLabel = null;
    public Callback callback;
    private Label label;

    private boolean complete = false;
    private float completeTime = 0;
    private float effectTime = 0;
    public boolean isHide = false;
    float completeTimeLimit = 1.5f;
    public boolean isBegin = false;

    public ProgressBarDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);

        setModal(true);
        setMovable(false);
        setResizable(false);

        msgLabel = new Image(GameUtils.getAtlas("gui").findRegion("panelMsg"));
        msgLabel.setBounds(Assets.WIDTH / 2 - 400, Assets.HEIGHT / 2 - 50, 800, 100);

        label = new Label("", GameUtils.getLabelStyleDefaultTextKo3());
        label.setBounds(Assets.WIDTH / 2 - 400, Assets.HEIGHT / 2 - 50, 800, 100);
        label.setAlignment(Align.center);
    }

    public void beginMsg(String msg) {
        isBegin = true;
        complete = false;
        isHide = false;
        completeTime = 0;
        // Both timers reset so a reused dialog starts its timeout afresh.
        effectTime = 0;
        label.setText(msg);
    }

    public void endMsg() {
        isBegin = false;
        complete = true;
        isHide = false;
        completeTime = 0;
        completeTimeLimit = 1.5f;
        // Hides immediately. The callback is neither invoked nor cleared here.
        hide(null);
    }

    public void endMsg(String msg) {
        isBegin = false;
        complete = true;
        isHide = false;
        completeTime = 0;
        label.setText(msg);
        completeTimeLimit = 1.5f;
        // Drops the callback without invoking it, so a later success or failure end will not fire
        // it.
        if (callback != null) callback = null;
    }

    public void endMsg(String msg, float completeTimeLimit) {
        isBegin = false;
        complete = true;
        isHide = false;
        completeTime = 0;
        label.setText(msg);
        this.completeTimeLimit = completeTimeLimit;
        if (callback != null) callback = null;
    }

    public void endMsg(String msg, float completeTimeLimit, boolean isSuccess) {
        isBegin = false;
        complete = true;
        isHide = false;
        completeTime = 0;
        label.setText(msg);
        this.completeTimeLimit = completeTimeLimit;

        // The callback fires at most once, as finish on success or faild otherwise, and is cleared
        // afterwards.
        if (callback != null) {
            if (isSuccess) callback.finish("");
            else callback.faild("");

            callback = null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!isHide) {
            msgLabel.draw(batch, parentAlpha);

            label.draw(batch, parentAlpha);

            if (complete) {
                // Accumulates frame delta per draw call. At 60 frames per second, about 90 frames
                // reach the default 1.5-second limit.
                completeTime += Gdx.graphics.getDeltaTime();

                if (completeTime >= completeTimeLimit) {
                    isBegin = false;
                    hide(null);
                }
            } else {
                effectTime += Gdx.graphics.getDeltaTime();

                // Timeout for a running message that never receives an endMsg call.
                if (effectTime >= 6.0f) {
                    isBegin = false;
                    hide(null);
                }
            }
        }


    }

    public interface Callback {
        void finish(String msg);

        void faild(String msg);
    }
}
