/*
 * Shows one round of a limited expedition. The constructor lays out a fixed panel with a title, a
 * reward icon, reward text and a play button, all placed with absolute bounds on the content
 * table. init fills that panel for a given wave. It reads the current round and expedition type
 * from DataManager, enables play only for the current round, and looks up the first reward entry
 * for that type and wave in the JSON passed to the constructor. The play button starts a
 * GameLodingScreen for the wave stored by the last init call.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.screen.GameLodingScreen;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

/** 한정 모험
 *
 */
public class ExpeditionInfoDialog extends WindowDialog {
    GdxGame gdxGame;
    /**
     * Expedition data keyed first by expedition type and then by wave string; each wave entry
     * holds a "reward" array, and init reads only its first element.
     */
    JsonValue expeditionJson;
    Label titleLabel;
	ImageButton playBtn;

    Image rewardImg = null;
    Label rewardLabel = null;
    /**
     * Wave string used by the play button; it stays "1" until init is called, and it is parsed as
     * an int on each press.
     */
    String wave  = "1";

    public ExpeditionInfoDialog(String title, Window.WindowStyle windowStyle, GdxGame gdxGame, final JsonValue expeditionJson) {
        super(title, windowStyle);
        this.gdxGame = gdxGame;
        this.expeditionJson = expeditionJson;

        exitBtn(300, -40);

        // The board image and the title label share the same bounds, so the centered round text
        // sits on top of the board; actors draw in the order they are added.
        Image img = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        img.setBounds(105, 215, 140, 45);
        titleLabel = new Label("", GameUtils.getLabelStyleNum2());
		titleLabel.setBounds(105, 215, 140, 45);
        titleLabel.setAlignment(Align.center);
        getContentTable().addActor(img);
        getContentTable().addActor(titleLabel);

        img = new Image(GameUtils.getAtlas("gui").findRegion("Item_explanation"));
        img.setBounds(90, 100, 170, 100);
		getContentTable().addActor(img);

        // Starts with no drawable; init sets its icon and may resize it for the reward type.
        rewardImg = new Image();
        rewardImg.setBounds(160, 165, 30, 30);
        getContentTable().addActor(rewardImg);

        rewardLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
        rewardLabel.setBounds(100, 120, 150, 30);
        rewardLabel.setAlignment(Align.center);
        getContentTable().addActor(rewardLabel);

        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        btnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        btnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        btnStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        playBtn = new ImageButton(btnStyle);
        playBtn.setBounds(125, 25, 100, 60);
		Label label = new Label(GameUtils.getLocale().get("other.play"), GameUtils.getLabelStyleDefaultTextKo2());
		label.setBounds(0, 0, 100, 60);
		label.setAlignment(Align.center);
		playBtn.addActor(label);
        playBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ImageButton btn = (ImageButton) actor;

				// Passes mode char 'E', null and the wave parsed from the string saved by the last
				// init call.
				gdxGame.setScreen(new GameLodingScreen(gdxGame, 'E', null, Integer.parseInt(wave)));
			}
		});

        getContentTable().addActor(playBtn);
    }

    public void init(String wave) {
        try {
            int expeditionRound = DataManager.getInstance().getExpeditionRound();
            String expeditionType = DataManager.getInstance().getExpeditionType();
            // Stored before any parsing, so a non-numeric wave is kept even though the parse below
            // throws and the rest of init is skipped.
            this.wave = wave;

            // Example: with the saved round at 3, init("3") enables play, while init("2") or
            // init("4") disables it.
            if(expeditionRound == Integer.parseInt(wave))  // 현재 진행 라운드일 때만 플레이 버튼 활성
                playBtn.setDisabled(false);
            else
                playBtn.setDisabled(true);

            titleLabel.setText(wave + " Round");

            // A missing key anywhere on this path makes the chained lookups throw, and the catch
            // below absorbs it, leaving the icon and text from the previous call.
            JsonValue rewardJson = expeditionJson.get(expeditionType).get(wave).get("reward").get(0);
            String type = rewardJson.getString("type");
            int reward = rewardJson.getInt("reward");

            // Each reward type letter maps to one icon region; an unlisted letter leaves the
            // previous drawable in place.
            if(type.equals("G")) {
                rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_gold"))));
            } else if(type.equals("J")) {
                rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_jewel"))));
            } else if(type.equals("S")) {
                rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("stone"))));
            } else if(type.equals("T")) {
                rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_treasure"))));
            } else if(type.equals("I")) {
                rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_chest"))));
            } else if(type.equals("A")) {
                rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_chestA"))));
            } else if(type.equals("H")) {
                rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("boxHero2"))));
            }

            // The wider 45x40 box is shifted left by 7.5, so it keeps the same horizontal center
            // of 175 as the default 30x30 box (160 + 15).
            if(type.equals("T")) {  // 보물 아이콘 크기
                rewardImg.setBounds(152.5f, 160, 45, 40);
            } else if(rewardImg.getWidth() >= 31) {
                rewardImg.setBounds(160, 165, 30, 30);
            }

            // Item chests show the grade name times the count, with a color per grade taken from
            // type2. An unlisted grade leaves the text empty and keeps the color from the previous
            // call.
            if(type.equals("I") || type.equals("A")) {
                char type2 = rewardJson.getChar("type2");
                String rewardTxt = "";
                if(type2 == 'M') {
                    rewardTxt = GameUtils.getLocaleStr("item.gradeM") + " X " + reward;
                    rewardLabel.setColor(0.2f, 0.35f, 1.0f, 1.0f);
                } else if(type2 == 'R') {
                    rewardTxt = GameUtils.getLocaleStr("item.gradeR") + " X " + reward;
                    rewardLabel.setColor(Color.PURPLE);
                } else if(type2 == 'U') {
                    rewardTxt = GameUtils.getLocaleStr("item.gradeU") + " X " + reward;
                    rewardLabel.setColor(Color.GOLDENROD);
                } else if(type2 == 'L') {
                    rewardTxt = GameUtils.getLocaleStr("item.gradeL") + " X " + reward;
                    rewardLabel.setColor(Color.CORAL);
                }
                rewardLabel.setText(rewardTxt);
            } else {
                // Other rewards show the amount in white, which undoes any grade color. The amount
                // is comma-grouped, so 12500 becomes "12,500".
                rewardLabel.setColor(Color.WHITE);
                rewardLabel.setText(String.format(Locale.KOREA, "%,d", reward));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
