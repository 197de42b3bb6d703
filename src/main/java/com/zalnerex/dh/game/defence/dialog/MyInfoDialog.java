/*
 * Shows the player's profile as a scrolling list of twelve rows, each pairing a caption with a
 * value over a dotted divider built by getBg. The constructor lays out every row and reads the
 * last clear wave, the first date, the infinite score and the M, G and D quest values only once.
 * The user name and the R, E, J, T and A quest values sit in fields that init rewrites on each
 * call and that are empty before it. A close icon hides the window. When a user name exists at
 * construction, a change button opens a lazily built InputDialog.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class MyInfoDialog extends WindowDialog {

    /**
     * Shared dialog map, passed on unchanged when the InputDialog is created.
     */
    ObjectMap<String, WindowDialog> mapDialog;
    /**
     * label0_2 shows the user name; the other fields are the value labels that init refreshes.
     */
    public Label label0_2;
    Label label05_2, label08_2, label09_2, label10_2, label11_2;
    public MyInfoDialog(String title, Window.WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog) {
        super(title, windowStyle);
        this.mapDialog = mapDialog;

        Table contentTable = new Table().top();

        Label.LabelStyle lblStyle;
        // Korean uses one label style and every other language another; the same split picks the
        // button font below.
        if (DataManager.getInstance().getLanguage().equals("ko")) {
            lblStyle = GameUtils.getLabelStyleDefaultTextKo();
        } else {
            lblStyle = GameUtils.getLabelStyleDefaultTextKo4();
        }

        Label label0 = new Label(GameUtils.getLocaleStr("other.createUser"), lblStyle);
        Label label01 = new Label("WAVE", lblStyle);
        Label label04 = new Label(GameUtils.getLocaleStr("quest.M"), lblStyle);
        Label label03 = new Label(GameUtils.getLocaleStr("label.t026"), lblStyle);
        Label label04_2 = new Label(GameUtils.getLocaleStr("quest.R"), lblStyle);

        label0_2 = new Label("", lblStyle);

        // Other languages get fixed English text instead of a localized string.
        String time = "Exploration complete";
        if (DataManager.getInstance().getLanguage().equals("ko")) {
            time = GameUtils.getLocaleStr("label.t027");
        }

        Label label05 = new Label(time, lblStyle);

        Label label06 = new Label(GameUtils.getLocaleStr("quest.D"), lblStyle);
        Label label07 = new Label(GameUtils.getLocaleStr("quest.E"), lblStyle);
        Label label08 = new Label(GameUtils.getLocaleStr("quest.J"), lblStyle);
        Label label09 = new Label(GameUtils.getLocaleStr("quest.T"), lblStyle);
        Label label10 = new Label(GameUtils.getLocaleStr("other.attendance"), lblStyle);

        Label label11 = new Label(GameUtils.getLocaleStr("label.t028"), lblStyle);


        // An empty date stays empty. Any other value must be a decimal number, or Long.parseLong
        // throws, and it is shown as yyyy-MM-dd.
        String firstDate =  DataManager.getInstance().getFirstDate();
        if (!firstDate.equals("")) {
            firstDate = GameUtils.convertDate(Long.parseLong(firstDate), "yyyy-MM-dd");
        }
        // This local shadows the field label11_2: the local holds the first date in the last row,
        // while this.label11_2 holds the quest A value.
        Label label11_2 = new Label(firstDate, GameUtils.getLabelStyleNum2());

        Label label02 = new Label(String.format(Locale.KOREA, "%,d", DataManager.getInstance().getDefenceLastClearWave()), GameUtils.getLabelStyleNum2());
        // The locals label05_2, label08_2 and label09_2 also shadow fields. They hold the M, G and
        // D quest values fixed at construction, while the this. versions start empty and init
        // fills them with R, E and J.
        Label label05_2 = new Label(String.format(Locale.KOREA, "%,d", QuestManager.getInstance().getQuestMap("M")), GameUtils.getLabelStyleNum2());
        Label label06_2 = new Label(String.format(Locale.KOREA, "%,d", DataManager.getInstance().getInfiniteScore()), GameUtils.getLabelStyleNum2());
        this.label05_2 = new Label("", GameUtils.getLabelStyleNum2());
        Label label08_2 = new Label(String.format(Locale.KOREA, "%,d", QuestManager.getInstance().getQuestMap("G")), GameUtils.getLabelStyleNum2());
        Label label09_2 = new Label(String.format(Locale.KOREA, "%,d", QuestManager.getInstance().getQuestMap("D")), GameUtils.getLabelStyleNum2());
        this.label08_2 = new Label("", GameUtils.getLabelStyleNum2());
        this.label09_2 = new Label("", GameUtils.getLabelStyleNum2());
        this.label10_2 = new Label("", GameUtils.getLabelStyleNum2());
        this.label11_2 = new Label("", GameUtils.getLabelStyleNum2());

        // the user name row also holds the change button
        Table userTbl = getBg();
        // Caption 190 plus padding 10 plus value 190 gives 390, which fits the 420-wide row.
        userTbl.add(label0).width(190).padRight(10);
        userTbl.add(label0_2).width(190);
        contentTable.add(userTbl).width(420).height(50).padBottom(5).row();

        Table itemTbl = getBg();
        itemTbl.add(label01).width(190).padRight(10);
        itemTbl.add(label02).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label04).width(190).padRight(10);
        itemTbl.add(label05_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label03).width(190).padRight(10);
        itemTbl.add(label06_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label04_2).width(190).padRight(10);
        // This is the field this.label05_2 (quest R, set by init), not the local of the same name
        // shown in the M row.
        itemTbl.add(this.label05_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label05).width(190).padRight(10);
        // The local label08_2 here shows the G quest value beside the exploration caption.
        itemTbl.add(label08_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label06).width(190).padRight(10);
        itemTbl.add(label09_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label07).width(190).padRight(10);
        // The field this.label08_2 holds the E quest value written by init.
        itemTbl.add(this.label08_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label08).width(190).padRight(10);
        itemTbl.add(this.label09_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label09).width(190).padRight(10);
        itemTbl.add(this.label10_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label10).width(190).padRight(10);
        // The attendance row shows the quest A value that init writes.
        itemTbl.add(this.label11_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        itemTbl = getBg();
        itemTbl.add(label11).width(190).padRight(10);
        itemTbl.add(label11_2).width(190);
        contentTable.add(itemTbl).width(420).height(50).padBottom(5).row();

        // Each row takes 50 plus 5 padding, so twelve rows need 660 px against a 400 px pane; the
        // list scrolls, and the bars stay visible.
        ScrollPane contentPane = new ScrollPane(contentTable, new ScrollPane.ScrollPaneStyle());
        contentPane.setFadeScrollBars(false);
        contentPane.setBounds(0, 15, 450, 400);
        this.getContentTable().addActor(contentPane);

        // The close button is added to the window itself, outside the scroll pane, so it stays
        // fixed in the top-right corner.
        Image closeBtn = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        closeBtn.setBounds(400, 450, 50, 50);
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                hide(null);
            }
        });
        this.addActor(closeBtn);

        Image account = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Book-Brown"));
        account.setPosition(160, 437);
        this.addActor(account);

        Label titleLbl = new Label("MY INFO", GameUtils.getLabelStyleNum1());
        titleLbl.setBounds(200,435,90,30);
        this.addActor(titleLbl);

        ImageTextButton.ImageTextButtonStyle textButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));

        if (DataManager.getInstance().getLanguage().equals("ko")) {
            textButtonStyle.font = Assets.manager.get(Assets.font_05, BitmapFont.class);
        } else {
            textButtonStyle.font = Assets.manager.get(Assets.font_10, BitmapFont.class);
        }

        // The button exists only if a user name was set when the dialog was built; a name filled
        // in later by init does not add it.
        if (DataManager.getInstance().getUserNm().length() > 0) {
            ImageTextButton changeBtn = new ImageTextButton(GameUtils.getLocaleStr("other.change"), textButtonStyle);
            changeBtn.setBounds(340, 5, 70, 40);
            // Added as a free actor at x 340 on the user row, so it sits right of the name without
            // changing the row's cell layout.
            userTbl.addActor(changeBtn);
            changeBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // The InputDialog is built and given init('G') only on the first press; later
                    // presses show the same instance again.
                    if (inputDialog == null) {
                        Window.WindowStyle inputDialogStyle = new Window.WindowStyle();
                        inputDialogStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        inputDialogStyle.stageBackground = GameUtils.stageBackGround();

                        inputDialog = new InputDialog("", inputDialogStyle, mapDialog);
                        inputDialog.init('G');
                    }
                    inputDialog.show(getStage(), null);
                    // x = WIDTH/2 - 250 centers the 500-wide box horizontally; 130 is half of the
                    // height 260, so the box centers vertically too.
                    inputDialog.setBounds(Assets.WIDTH /2-250, Assets.HEIGHT /2-130, 500, 260);
                }
            });
        }
    }

    /**
     * Stays null until the change button is first pressed.
     */
    public InputDialog inputDialog;

    @Override
    public void init() {
        // Rereads the user name and five quest counters on each call, formatting the counters with
        // Korean-locale digit grouping, e.g. 12345 as 12,345.
        label0_2.setText(DataManager.getInstance().getUserNm());
        label05_2.setText(String.format(Locale.KOREA, "%,d", QuestManager.getInstance().getQuestMap("R")));
        label08_2.setText(String.format(Locale.KOREA, "%,d", QuestManager.getInstance().getQuestMap("E")));
        label09_2.setText(String.format(Locale.KOREA, "%,d", QuestManager.getInstance().getQuestMap("J")));
        label10_2.setText(String.format(Locale.KOREA, "%,d", QuestManager.getInstance().getQuestMap("T")));
        label11_2.setText(String.format(Locale.KOREA, "%,d", QuestManager.getInstance().getQuestMap("A")));
    }

    public Table getBg() {
        // Builds a row background: a 400x4 dotted line added as a free actor at the row's bottom,
        // so the caption and value added later as cells are laid out over it.
        Table table = new Table();
        Image bg = new Image(GameUtils.getAtlas("gui").findRegion("dotted_line"));
        bg.setBounds(10,0,400,4);
        table.addActor(bg);

        return table;
    }

}
