/*
 * Builds a scrollable "MY INFO" dialog that lists player statistics as label/value rows, each
 * drawn over a dotted line from createDottedRow. The constructor reads wave, the M, G and D quest
 * values, the infinite score and the first date from SaveData and QuestState only once. onBuild
 * rewrites the name and the R, E, J, T and A values, so those labels stay blank until it runs. A
 * close icon hides the dialog. When a user name already exists, a change button opens a
 * CouponDialog in mode 'G', which is created on the first press and reused afterwards.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Locale;

import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.DialogRegistry;

public class MyInfoWindow extends BaseDialog {
    public Label nameLabel;
    /**
     * These value labels are created empty in the constructor and get their text only in onBuild.
     */
    Label rValueLabel;
    Label eValueLabel;
    Label jValueLabel;
    Label tValueLabel;
    Label aValueLabel;
    /**
     * Stays null until the change button is first pressed; later presses reuse the same dialog
     * instance.
     */
    public CouponDialog changeWindow;
    /**
     * Kept only so it can be passed on to the CouponDialog when that dialog is created.
     */
    DialogRegistry<String, BaseDialog> windowRegistry;

    public MyInfoWindow(String title, Window.WindowStyle style, DialogRegistry<String, BaseDialog> registry) {
        super(title, style);
        windowRegistry = registry;

        Table infoTable = new Table().top();
        Label.LabelStyle infoLabelStyle;
        // Korean uses the bold style and any other language uses the tip style; every caption
        // label shares the chosen style.
        if(SaveData.getInstance().getLanguage().equals("ko")) {
            infoLabelStyle = UiHelper.getBoldLabelStyle();
        }else{
            infoLabelStyle = UiHelper.getTipLabelStyle();
        }
        // main info
        Label userLabel = new Label(UiHelper.localize("other.createUser"), infoLabelStyle);
        nameLabel = new Label("", infoLabelStyle);
        Label waveLabel = new Label("WAVE", infoLabelStyle);
        // Locale.KOREA with "%,d" groups thousands with commas, so 1234567 is shown as
        // "1,234,567". These values are captured here and are not refreshed by onBuild.
        Label waveValue = new Label(String.format(Locale.KOREA, "%,d", SaveData.getInstance().getWave()), UiHelper.getValueLabelStyle());
        Label mLabel = new Label(UiHelper.localize("quest.M"), infoLabelStyle);
        Label mValue = new Label(String.format(Locale.KOREA, "%,d", QuestState.getInstance().getQuestValue("M")), UiHelper.getValueLabelStyle());
        Label infiniteLabel = new Label(UiHelper.localize("label.t026"), infoLabelStyle);
        Label infiniteValue = new Label(String.format(Locale.KOREA, "%,d", SaveData.getInstance().getInfiniteScore()), UiHelper.getValueLabelStyle());
        Label rLabel = new Label(UiHelper.localize("quest.R"), infoLabelStyle);
        rValueLabel = new Label("", UiHelper.getValueLabelStyle());
        String rValueText;
        // Only Korean gets a localized caption for this row; every other language gets a fixed
        // English string.
        if(SaveData.getInstance().getLanguage().equals("ko")) {
            rValueText = UiHelper.localize("label.t027");
        }else{
            rValueText = "Exploration complete";
        }
        Label gLabel = new Label(rValueText, infoLabelStyle);
        Label gValue = new Label(String.format(Locale.KOREA, "%,d", QuestState.getInstance().getQuestValue("G")), UiHelper.getValueLabelStyle());
        Label dLabel = new Label(UiHelper.localize("quest.D"), infoLabelStyle);
        Label dValue = new Label(String.format(Locale.KOREA, "%,d", QuestState.getInstance().getQuestValue("D")), UiHelper.getValueLabelStyle());
        Label eLabel = new Label(UiHelper.localize("quest.E"), infoLabelStyle);
        eValueLabel = new Label("", UiHelper.getValueLabelStyle());
        Label jLabel = new Label(UiHelper.localize("quest.J"), infoLabelStyle);
        jValueLabel = new Label("", UiHelper.getValueLabelStyle());
        Label tLabel = new Label(UiHelper.localize("quest.T"), infoLabelStyle);
        tValueLabel = new Label("", UiHelper.getValueLabelStyle());
        Label aLabel = new Label(UiHelper.localize("other.attendance"), infoLabelStyle);
        aValueLabel = new Label("", UiHelper.getValueLabelStyle());
        Label dateLabel = new Label(UiHelper.localize("label.t028"), infoLabelStyle);
        String dateString = SaveData.getInstance().getFirstDate();
        // An empty stored date is shown as a blank value and is never parsed. A non-empty date is
        // parsed as a long and formatted as yyyy-MM-dd; a non-numeric string would throw
        // NumberFormatException out of the constructor.
        if (!dateString.equals("")) {
            Long time = Long.parseLong(dateString);
            dateString = UiHelper.formatDate(time, "yyyy-MM-dd");
        }
        Label dateValue = new Label(dateString, UiHelper.getValueLabelStyle());

        // Every row has the same layout: a 190-wide caption, 10 of padding and a 190-wide value
        // inside a 420×50 cell with 5 below it. The 12 rows need 12 × 55 = 660 pixels, which is
        // more than the 400-high scroll pane, so the list scrolls.
        Table userGroup = createDottedRow();
        userGroup.add(userLabel).width(190).padRight(10);
        userGroup.add(nameLabel).width(190);
        infoTable.add(userGroup).width(420).height(50).padBottom(5).row();
        Table waveGroup = createDottedRow();
        waveGroup.add(waveLabel).width(190).padRight(10);
        waveGroup.add(waveValue).width(190);
        infoTable.add(waveGroup).width(420).height(50).padBottom(5).row();
        Table mGroup = createDottedRow();
        mGroup.add(mLabel).width(190).padRight(10);
        mGroup.add(mValue).width(190);
        infoTable.add(mGroup).width(420).height(50).padBottom(5).row();
        Table infiniteGroup = createDottedRow();
        infiniteGroup.add(infiniteLabel).width(190).padRight(10);
        infiniteGroup.add(infiniteValue).width(190);
        infoTable.add(infiniteGroup).width(420).height(50).padBottom(5).row();
        Table rGroup = createDottedRow();
        rGroup.add(rLabel).width(190).padRight(10);
        rGroup.add(rValueLabel).width(190);
        infoTable.add(rGroup).width(420).height(50).padBottom(5).row();
        Table gGroup = createDottedRow();
        gGroup.add(gLabel).width(190).padRight(10);
        gGroup.add(gValue).width(190);
        infoTable.add(gGroup).width(420).height(50).padBottom(5).row();
        Table dGroup = createDottedRow();
        dGroup.add(dLabel).width(190).padRight(10);
        dGroup.add(dValue).width(190);
        infoTable.add(dGroup).width(420).height(50).padBottom(5).row();
        Table eGroup = createDottedRow();
        eGroup.add(eLabel).width(190).padRight(10);
        eGroup.add(eValueLabel).width(190);
        infoTable.add(eGroup).width(420).height(50).padBottom(5).row();
        Table jGroup = createDottedRow();
        jGroup.add(jLabel).width(190).padRight(10);
        jGroup.add(jValueLabel).width(190);
        infoTable.add(jGroup).width(420).height(50).padBottom(5).row();
        Table tGroup = createDottedRow();
        tGroup.add(tLabel).width(190).padRight(10);
        tGroup.add(tValueLabel).width(190);
        infoTable.add(tGroup).width(420).height(50).padBottom(5).row();
        Table aGroup = createDottedRow();
        aGroup.add(aLabel).width(190).padRight(10);
        aGroup.add(aValueLabel).width(190);
        infoTable.add(aGroup).width(420).height(50).padBottom(5).row();
        Table dateGroup = createDottedRow();
        dateGroup.add(dateLabel).width(190).padRight(10);
        dateGroup.add(dateValue).width(190);
        infoTable.add(dateGroup).width(420).height(50).padBottom(5).row();

        ScrollPane infoScroll = new ScrollPane(infoTable, new ScrollPane.ScrollPaneStyle());
        // 스크롤이 내부에 계속 존재하도록 설정
        infoScroll.setFadeScrollBars(false);
        // The pane is placed with absolute bounds and added through addActor rather than as a
        // cell, so the content table's layout does not resize or move it.
        infoScroll.setBounds(0.0f, 15.0f, 450, 400);
        this.getContentTable().addActor(infoScroll);

        Image closeImage = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
        // This puts the close icon in the top-right corner of the dialog, above the scroll area
        // that ends at y = 415.
        closeImage.setBounds(400.0f, 450.0f, 50.0f, 50.0f);
        closeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playUiClick();
                // Passing null to hide closes the dialog without a hide action.
                hide(null);
            }
        });
        addActor(closeImage);

        // A book icon placed just left of the title label, as a free actor like the title and the
        // close icon.
        Image ii = new Image(UiHelper.getAtlas("icon").findRegion("Color_ICON_Book-Brown"));
        ii.setPosition(160.0f, 437.0f);
        addActor(ii);

        Label titleLabel = new Label("MY INFO", UiHelper.getSubLabelStyle());
        titleLabel.setBounds(200.0f, 435.0f, 90.0f, 30.0f);
        addActor(titleLabel);

        ImageTextButton.ImageTextButtonStyle textButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        // Both choices load from the asset manager, so the font asset must already be loaded
        // before this dialog is built. Korean uses the 18 font and other languages use the 16
        // font.
        if(SaveData.getInstance().getLanguage().equals("ko")) {
            textButtonStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont18Path, BitmapFont.class);
        }else{
            textButtonStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont16Path, BitmapFont.class);
        }

        // The name is checked only once, at construction. If a name is set later, the change
        // button appears only in a newly built window.
        if(SaveData.getInstance().getUserNm().length() > 0){
            ImageTextButton red_button = new ImageTextButton(UiHelper.localize("other.change"), textButtonStyle);
            red_button.setBounds(340.0f, 5.0f, 70.0f, 40.0f);
            // The button is added as a free actor at x = 340 inside the user row, not as a table
            // cell, so the row's cell layout does not position it.
            userGroup.addActor(red_button);
            red_button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The first press builds the dialog with a title font from the asset manager
                    // and a black stage background, then switches it to mode 'G'.
                    if (changeWindow == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.FONT_02_PATH, BitmapFont.class);
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();
                        changeWindow = new CouponDialog("", windowStyle, windowRegistry);
                        changeWindow.setMode('G');
                    }
                    Stage stage = getStage();
                    changeWindow.show(stage, null);
                    // Bounds are set after show so they replace the size and position show gives
                    // the dialog. (AssetLoader.designWidth / 2 − 250) with a width of 500 centres
                    // it horizontally, and (designHeight / 2 − 130) with a height of 260 centres
                    // it vertically.
                    changeWindow.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 130, 500, 260);
                }
            });
        }
    }

    @Override
    public void onBuild() {
        // Refreshes the six labels the constructor left blank, reading the current values each
        // time it runs.
        nameLabel.setText(SaveData.getInstance().getUserNm());
        rValueLabel.setText(String.format(Locale.KOREA, "%,d", QuestState.getInstance().getQuestValue("R")));
        eValueLabel.setText(String.format(Locale.KOREA, "%,d", QuestState.getInstance().getQuestValue("E")));
        jValueLabel.setText(String.format(Locale.KOREA, "%,d", QuestState.getInstance().getQuestValue("J")));
        tValueLabel.setText(String.format(Locale.KOREA, "%,d", QuestState.getInstance().getQuestValue("T")));
        aValueLabel.setText(String.format(Locale.KOREA, "%,d", QuestState.getInstance().getQuestValue("A")));
    }

    /**
     * Returns an empty Table with a 400×4 dotted line at x = 10, y = 0 as a free actor. Because
     * the line is not a cell, callers can still add their two cells, and the line stays at the
     * bottom of the row.
     */
    public Table createDottedRow() {
        Table dottedRow = new Table();
        Image dottedLine = new Image(UiHelper.getAtlas("gui").findRegion("dotted_line"));
        dottedLine.setBounds(10.0f, 0.0f, 400.0f, 4.0f);
        dottedRow.addActor(dottedLine);
        return dottedRow;
    }
}
