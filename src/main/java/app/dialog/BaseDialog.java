/*
 * Base scene2d dialog that the other dialogs extend: onBuild and onRefresh are empty hooks for
 * subclasses to override, setupWindow gives a centered, fixed, non-modal title layout, and
 * addCloseButton puts a close icon on the title bar.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.core.UiHelper;
import game.audio.SoundManager;

public class BaseDialog extends Dialog {
    public BaseDialog(String title, WindowStyle windowStyle) {
        super(title, windowStyle);
    }

    public void onBuild() {
    }

    public void setupWindow() {
        this.getTitleTable().padTop(89);
        this.getTitleLabel().setAlignment(Align.center);
        this.setModal(false);
        this.setMovable(false);
        this.setResizable(false);
    }

    public void onRefresh() {
    }

    /**
     * Any exception from the base show is printed and swallowed, so callers get null instead of
     * the dialog and must check for it before chaining calls.
     */
    @Override
    public Dialog show(Stage stage, Action action) {
        try {
            return super.show(stage, action);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void addCloseButton(float x, float y) {
        Actor closeButton = new Image (UiHelper.getAtlas("icon").I("icon_close1"));
        // The 50 by 50 icon is added to the title table, so x and y are relative to that table;
        // the negative y values that subclasses pass place it below the table's origin.
        closeButton.setBounds(x, y, 50, 50);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playUiClick();
                // A click plays the UI click sound and hides this dialog with no hide action.
                hide(null);
            }
        });
        getTitleTable().addActor(closeButton);
    }
}
