/*
 * Builds a fixed, non-modal dialog with a decorated title board and an exit button, and stores a
 * panel button passed in by the caller. Opening is gated on server time: until
 * GameUtils.serverTime is set, show requests it, displays a pooled connection-error toast and
 * opens nothing.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ExplorationDialog extends WindowDialog {

    private ImageButton selectPanelBtn;

    public ExplorationDialog(String title, Window.WindowStyle windowStyle, ImageButton _selectPanelBtn) {
        super(title, windowStyle);

        Image titleBg;
        Label titleLabel;
        // The 220x60 board sits at (240, -37). The label uses the same x and width with centered
        // text, so the text lands centered on the board. The negative y places both below the
        // title table's origin.
        titleBg = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_board_short"));
        titleBg.setWidth(220);
        titleBg.setHeight(60);
        titleBg.setPosition(240, -37);
        titleLabel = new Label(GameUtils.getLocale().get("other.bar"), GameUtils.getLabelStyleDefaultTextKo3());
        titleLabel.setWidth(220);
        titleLabel.setAlignment(Align.center);
        titleLabel.setPosition(240, -20);
        getTitleTable().addActor(titleBg);
        getTitleTable().addActor(titleLabel);
        exitBtn(650, -50);

        // Non-modal, so input outside the dialog still reaches other actors. Fixed position and
        // size keep the hand-placed title and exit-button coordinates in place.
        setModal(false);
        setMovable(false);
        setResizable(false);

        selectPanelBtn = _selectPanelBtn;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // While server time is unknown, a fetch is requested and a toast explains the failure
        // instead of opening the dialog. Callers must handle the null return, which means nothing
        // was shown.
        if(GameUtils.serverTime == null) {
            GameUtils.getServieTime();
            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
            toastMessage.init(GameUtils.getLocale().get("error.connection"));
            GameUtils.effectStage.addActor(toastMessage);
            // The toast is also tracked in GameUtils.poolArray, besides being added to the effect
            // stage.
            GameUtils.poolArray.add(toastMessage);
            return null;
        } else {
            return super.show(stage, action);
        }
    }
}
