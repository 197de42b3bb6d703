/*
 * Shows a modal pause window during play that offers to resume or quit to the main screen. The
 * text reads differently when playType is 'I', and playType 'D' adds a button that opens an
 * IdleDialog. Resume hides the window and clears GameUtils.isPause. Quit records the end time and
 * switches to a new MainScreen with the same playType. The 'D' button builds its IdleDialog once,
 * from whatever DefenceWaveManager setDefenceWaveManager has stored by then, and reuses it
 * afterward.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class PauseDialog extends WindowDialog {

    /**
     * Created on the first tap of the 'D' button and reused after that, with init run again on
     * each tap.
     */
    public IdleDialog idleDialog = null;
    public boolean isLeaveMode = false;
    /**
     * Stays null until setDefenceWaveManager is called; it is read only when the IdleDialog is
     * first built, so later calls do not reach an IdleDialog that already exists.
     */
    DefenceWaveManager defenceWaveManager = null;
    GdxGame gdxGame;
    /**
     * The stage that receives the IdleDialog.
     */
    Stage stage;

    public PauseDialog(String title, Window.WindowStyle windowStyle, GdxGame gdxGame, Stage stage, char playType) {
        super(title, windowStyle);
        this.gdxGame = gdxGame;
        this.stage = stage;

        // Being modal blocks input to the game actors behind the window while it is open.
        setModal(true);
        setMovable(false);
        setResizable(false);

        GameUtils.getLabelColor1();

        Table continueTable = new Table();
        continueTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_BOARD"))));
        continueTable.setBounds(0, 50, 460, 300);

        Image labelContinue = new Image(GameUtils.getAtlas("gui").findRegion("continue"));
        labelContinue.setPosition(150, 205);
        continueTable.addActor(labelContinue);

        String msg8 = GameUtils.getLocale().get("confirm.msg12");
        // 'I' play swaps in a different confirmation message, and all other types use msg12.
        if (playType == 'I') {
            msg8 = GameUtils.getLocale().get("confirm.msg13");
        }
        Label labelConfirm = new Label(msg8, GameUtils.getLabelStyleDefaultTextKo());
        labelConfirm.setBounds(0, 145, 460, 30);
        labelConfirm.setAlignment(Align.center);
        continueTable.addActor(labelConfirm);
        getContentTable().addActor(continueTable);

        Image dottedLine = new Image(GameUtils.getAtlas("gui").findRegion("dotted_line"));
        dottedLine.setBounds(70, 110, 320, 10);
        continueTable.addActor(dottedLine);

        ImageButton.ImageButtonStyle playBtnStyle = new ImageButton.ImageButtonStyle();
        playBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Play")));
        playBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Play_Pressed")));

        ImageButton playButton = new ImageButton(playBtnStyle);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Hides the window and then unpauses, and no screen change happens.
                hide(null);
                GameUtils.isPause = false;
            }
        });

        ImageButton.ImageButtonStyle mainBtnStyle = new ImageButton.ImageButtonStyle();
        mainBtnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit")));
        mainBtnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));

        ImageButton mainButton = new ImageButton(mainBtnStyle);
        mainButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stamps the end of play in milliseconds before the game screen is replaced.
                GameUtils.playEndTime = TimeUtils.millis();
                // A fresh MainScreen is built on each quit, and playType is passed along
                // unchanged.
                PauseDialog.this.gdxGame.setScreen(new MainScreen(PauseDialog.this.gdxGame, playType));
            }
        });

        Table buttonTable = new Table();
        buttonTable.setBounds(0, 35, 460, 60);
        // Play sits on the left with 15 pixels of gap, and Quit on the right, both 140x60.
        buttonTable.add(playButton).width(140).height(60).padRight(15);
        buttonTable.add(mainButton).width(140).height(60);
        continueTable.addActor(buttonTable);

        ImageTextButton.ImageTextButtonStyle textButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        textButtonStyle.font = Assets.defaultFont;

        // Only 'D' play gets the extra button, which is centered under the board at x 165.
        if (playType == 'D') {
            ImageTextButton trueBossBtn = new ImageTextButton(GameUtils.getLocaleStr("label.t024"), textButtonStyle);
            trueBossBtn.setBounds(165, 0, 130, 50);
            getContentTable().addActor(trueBossBtn);

            trueBossBtn.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Clears the pause flag before switching to the idle view.
                    GameUtils.isPause = false;
                    if (idleDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = Assets.defaultFont;
                        idleDialog = new IdleDialog("", windowStyle, defenceWaveManager);
                        // Fills the whole screen with an opaque black background, so the game view
                        // is covered.
                        idleDialog.setBounds(0, 0, Assets.WIDTH, Assets.HEIGHT);
                        idleDialog.setBackground(GameUtils.getColoredDrawable(Assets.WIDTH, Assets.HEIGHT, new Color(0, 0, 0, 1)));
                    }

                    idleDialog.init();
                    PauseDialog.this.stage.addActor(idleDialog);
                    // The pause window hides after the idle dialog is on the stage, which leaves
                    // only the idle view showing.
                    hide(null);
                }
            });
        }
    }

    /**
     * Must be called before the first 'D' button tap; otherwise the IdleDialog is built with a
     * null manager.
     */
    public void setDefenceWaveManager(DefenceWaveManager defenceWaveManager) {
        this.defenceWaveManager = defenceWaveManager;
    }
}
