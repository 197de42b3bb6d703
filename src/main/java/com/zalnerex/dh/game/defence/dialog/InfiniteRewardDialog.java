/*
 * Shows a modal, fixed-position window listing the infinite-mode rewards. The constructor only
 * sets up the close button and the window flags. init fills the content table with a title plate
 * and a scrollable list that has one row per entry of DataManager's infinite reward JSON. Each
 * entry must provide "score", "reward" and "rewardGold".
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class InfiniteRewardDialog extends WindowDialog {

    public InfiniteRewardDialog(String title, Window.WindowStyle style){
        super(title, style);

        exitBtn(500,-50);

        // Modal, so the actors behind it get no input while it is open.
        setModal(true);
        setMovable(false);
        setResizable(false);
    }

    @Override
    public void init(){
        Image image = new Image(GameUtils.getAtlas("gui").findRegion("character_name"));
        image.setBounds(170, 472, 210, 40);
        Label nameLabel = new Label(GameUtils.getLocale().get("other.rewardInfo"), GameUtils.getLabelStyleDefaultTextKo());
        // The label uses the same bounds as the plate image, so the centred text sits on the
        // plate.
        nameLabel.setBounds(170, 472, 210, 40);
        nameLabel.setAlignment(Align.center);
        getContentTable().addActor(image);
        getContentTable().addActor(nameLabel);

        Table mainTable = new Table();
        // The rows go into mainTable, which the scroll pane wraps; at 80 px per row, a 440 px pane
        // shows five and a half rows before scrolling.
        ScrollPane sp = new ScrollPane(mainTable);

        // one row per score threshold: score, stone reward and gold reward
        for(JsonValue data : DataManager.getInstance().getInfiniteRewardJson()){
            final Table table = new Table().left();
            table.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE3rd_grade"))));
            Label kStageLabel = new Label("SCORE", GameUtils.getLabelStyleNum2());
            kStageLabel.setAlignment(Align.left);
            kStageLabel.setColor(Color.LIGHT_GRAY);
            table.add(kStageLabel).width(60).padLeft(20).padRight(10);
            // The score is grouped and gets a "~" prefix; for example, 1500000 becomes
            // "~1,500,000".
            kStageLabel = new Label("~"+String.format(Locale.KOREA, "%,d", data.getLong("score")), GameUtils.getLabelStyleNum2());
            kStageLabel.setAlignment(Align.left);
            kStageLabel.setFontScale(0.95f);
            table.add(kStageLabel).width(170).padRight(10);

            Image ticketImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone"));
            table.add(ticketImg).padRight(10);
            // "reward" is shown as the raw string next to the stone icon, in a 35 px cell.
            kStageLabel = new Label(data.getString("reward"), GameUtils.getLabelStyleNum2());
            table.add(kStageLabel).width(35).padRight(10);
            Image goldImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
            table.add(goldImg).padRight(10);
            // "rewardGold" is read as an int and grouped the same way as the score, for example
            // 20000 becomes "20,000".
            kStageLabel = new Label(String.format(Locale.KOREA,"%,d", data.getInt("rewardGold")), GameUtils.getLabelStyleNum2());
            table.add(kStageLabel);

            mainTable.add(table).width(500).height(80);
            // row() ends the current row, so each entry stacks below the previous one.
            mainTable.row();
        }


        // The pane spans y 15 to 455, which keeps it under the title plate that starts at y 472.
        sp.setBounds(0, 15, 550, 440);
        getContentTable().addActor(sp);
    }
}
