/*
 * Builds a modal, fixed-size prompt with a board image, a message label, and Play and Quit
 * buttons, plus a third text button only when the type is 'D'. Play hides the dialog and clears
 * UiHelper.isPause. Quit stamps UiHelper.startTime and switches the AppContext to a MainScreen
 * built with the same type character. The 'D' button creates one Skull5Monster dialog on its first
 * press, using whatever MonsterSpawner setListener stored by then, then resets it, adds it to the
 * saved stage and hides this dialog.
 */
package app.dialog;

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

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster2.MainScreen;
import game.audio.MonsterSpawner;
import ui.AppContext;
import util2.Clock;

public class ConfirmDialog extends BaseDialog {
    /**
     * Null until the first press of the 'D' button; after that the same instance is reset and
     * reused. It keeps the listener it was built with even if setListener is called later.
     */
    public Skull5Monster detailDialog = null;
    /**
     * Read only when detailDialog is first created, so setListener must run before that first
     * press for the Skull5Monster to receive it.
     */
    MonsterSpawner   listener     = null;
    AppContext controller;
    Stage stage;

    /**
     * 확인 다이얼로그 생성자.
     *
     * @param title        다이얼로그 제목
     * @param windowStyle  윈도우 스타일
     * @param controller   화면 전환 컨트롤러
     * @param stage        부모 스테이지
     * @param type         타입 ('I'이면 다른 메시지, 'D'이면 추가 버튼 표시)
     */
    public ConfirmDialog(String title, Window.WindowStyle windowStyle, final AppContext controller, final Stage stage, final char type) {
        super(title, windowStyle);

        // Both are kept in fields because the button listeners use them after the constructor has
        // returned.
        this.controller = controller;
        this.stage = stage;
        // Modal so actors behind the dialog get no input while it is open; not movable or
        // resizable so the absolute child bounds set below stay where they are placed.
        setModal(true);
        setMovable(false);
        setResizable(false);

        UiHelper.createGrayColor();

        // 메인 배경 테이블
        Table bgTable = new Table();
        // Children of bgTable are placed with setBounds or setPosition and addActor rather than
        // table cells, so every coordinate below is relative to this 460x300 board, which sits 50
        // pixels up in the content table.
        bgTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_BOARD"))));
        bgTable.setBounds(0, 50, 460, 300);

        Image iconImage = new Image(UiHelper.getAtlas("gui").findRegion("continue"));
        iconImage.setPosition(150, 205);
        bgTable.addActor(iconImage);

        String msg = UiHelper.getBundle().get("confirm.msg12");
        // Any type other than 'I' keeps the default message key.
        if (type == 'I') msg = UiHelper.getBundle().get("confirm.msg13");
        // 메시지 라벨
        Label msgLabel = new Label(msg, UiHelper.getBoldLabelStyle());
        // The label spans the board's full 460-pixel width, and center alignment keeps the text
        // centred whatever its length.
        msgLabel.setBounds(0, 145, 460, 30);
        msgLabel.setAlignment(Align.center);
        bgTable.addActor(msgLabel);

        // 버튼 위 구분선
        getContentTable().addActor(bgTable);
        Image dotLine = new Image(UiHelper.getAtlas("gui").findRegion("dotted_line"));
        dotLine.setBounds(70, 110, 320, 10);
        bgTable.addActor(dotLine);

        // 이어하기 버튼
        ImageButton.ImageButtonStyle playBtnStyle = new ImageButton.ImageButtonStyle();
        playBtnStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Play")));
        playBtnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Play_Pressed")));

        ImageButton playButton = new ImageButton(playBtnStyle);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Continue just closes the prompt and clears the isPause flag.
                hide(null);
                UiHelper.isPause = false;
            }
        });

        // 종료 버튼
        ImageButton.ImageButtonStyle quitBtnStyle = new ImageButton.ImageButtonStyle();
        quitBtnStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit")));
        quitBtnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));

        ImageButton quitButton = new ImageButton(quitBtnStyle);
        quitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog is not hidden first. The new MainScreen gets the same type character
                // that was passed to this constructor.
                UiHelper.startTime = Clock.millis();
                AppContext appContext = ConfirmDialog.this.controller;
                appContext.setScreen(new MainScreen(appContext, type));
            }
        });

        // 버튼 테이블
        Table buttonTable = new Table();
        // Unlike its parent, buttonTable lays out its two buttons in cells: each is 140x60 with 15
        // pixels between them, so the pair is 295 pixels wide and is centred inside the 460-pixel
        // row.
        buttonTable.setBounds(0, 35, 460, 60);
        buttonTable.add(playButton).width(140).height(60).padRight(15);
        buttonTable.add(quitButton).width(140).height(60);
        bgTable.addActor(buttonTable);
        // This style is built for every type but is used only by the 'D' button.
        ImageTextButton.ImageTextButtonStyle imgTxtBtnStyle = new ImageTextButton.ImageTextButtonStyle();
        imgTxtBtnStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        imgTxtBtnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        imgTxtBtnStyle.font = AssetLoader.defaultFont;

        if (type == 'D') { // 'D' 타입일 때만 추가 버튼 표시
            ImageTextButton xxxBtn = new ImageTextButton(UiHelper.localize("label.t024"), imgTxtBtnStyle);
            // Added to the content table rather than bgTable, at y 0, which is below the board
            // that starts at y 50.
            xxxBtn.setBounds(165, 0, 130, 50);
            getContentTable().addActor(xxxBtn);
            xxxBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The pause flag is cleared before the detail dialog appears, the same as the
                    // Play button does.
                    UiHelper.isPause = false;

                    if (detailDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.defaultFont;
                        detailDialog = new Skull5Monster("", windowStyle, listener);
                        // Sized to the full design resolution with an opaque black background, so
                        // it covers everything beneath it once added to the stage.
                        detailDialog.setBounds(0, 0, AssetLoader.designWidth, AssetLoader.designHeight);
                        detailDialog.setBackground(UiHelper.createSolidDrawable(AssetLoader.designWidth, AssetLoader.designHeight, new Color(0, 0, 0, 1)));
                    }

                    // reset runs on every press, so a reused dialog starts over instead of showing
                    // its earlier state.
                    detailDialog.reset();
                    // Added to the saved stage rather than to this dialog, so it stays on screen
                    // after hide(null) removes this dialog in the next step.
                    ConfirmDialog.this.stage.addActor(detailDialog);
                    hide(null);
                }
            });
        }
    }

    /**
     * 스컬5 몬스터 스포너 리스너를 설정합니다.
     *
     * @param listener 몬스터 스포너
     */
    public void setListener(MonsterSpawner listener) {
        // Takes effect only if detailDialog has not been created yet.
        this.listener = listener;
    }
}
