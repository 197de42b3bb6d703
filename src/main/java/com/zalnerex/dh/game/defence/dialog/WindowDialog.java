/*
 * Base class for the game's dialogs. Subclasses override init and refresh to build and update
 * their content. exitBtn adds a close icon that plays a click sound and hides the dialog, and show
 * catches exceptions thrown by the scene2d Dialog.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WindowDialog extends Dialog {
    public WindowDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
    }

    /**
     * Empty by default; subclasses build their content here.
     */
    public void init(){

    }

    public void refresh(){

    }

    /**
     * Makes the dialog non-modal and fixed in place, with its title centered and pushed down by 89
     * pixels.
     */
    public void mainMenuSet(){
        getTitleTable().padTop(89);
        getTitleLabel().setAlignment(Align.center);

        setModal(false);
        setMovable(false);
        setResizable(false);
    }

    public void exitBtn(float widthPos, float heightPos){
        Image exitBtn = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        exitBtn.setBounds(widthPos, heightPos, 50, 50);
        exitBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                hide(null);
            }
        });
        // Added to the title table as a free actor, so the given position is relative to that
        // table and not placed by its layout.
        getTitleTable().addActor(exitBtn);
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // On any exception the stack trace is printed and null is returned, so a caller that uses
        // the result must handle null.
        try{ return super.show(stage, action); }catch (Exception e){ e.printStackTrace(); return null; }
    }
}
