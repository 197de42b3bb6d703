/*
 * Shows the reward for one expedition round in a small dialog whose widgets are built once in the
 * constructor and refilled by each showRound call. showRound records the requested round and
 * enables play only for the saved current round. It then reads the first reward entry of that
 * round under the saved expedition type to choose the icon, its size and the amount text. The play
 * button starts a MonsterLoadingScreen with mode 'E' and the recorded round number.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.core.UiHelper;
import app.monster2.MonsterLoadingScreen;
import game.audio.SaveData;
import ui.AppContext;
import util2.DataNode;

public class ExpeditionRewardPopup extends BaseDialog {

    AppContext game;
    Label roundLabel;

    /**
     * The expedition table node passed in by the map dialog, keyed by type letter, then round
     * string, then a reward list.
     */
    DataNode expeditionData;


    ImageButton playButton;
    Image rewardIcon = null;
    Label rewardAmount = null;

    /**
     * Round passed to the loading screen; "1" only until the first showRound call replaces it.
     */
    String selectedRound = "1";

    public ExpeditionRewardPopup(String title, final WindowStyle windowStyle, final AppContext game, DataNode expeditionData) {
        super(title, windowStyle);
        this.game = game;
        this.expeditionData = expeditionData;

        addCloseButton(300,-40);

        Image flagImg = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_C-board"));
        flagImg.setBounds(105,215,140,45);

        roundLabel = new Label("", UiHelper.getValueLabelStyle());
        roundLabel.setBounds(105,215,140,45);
        roundLabel.setAlignment(Align.center);
        getContentTable().addActor(flagImg);
        getContentTable().addActor(roundLabel);

        Image explImg = new Image(UiHelper.getAtlas("gui").findRegion("Item_explanation"));
        explImg.setBounds(90,100,170,100);

        getContentTable().addActor(explImg);

        rewardIcon = new Image();
        // Default 30 by 30 icon slot; showRound enlarges it for treasure and restores this size on
        // later calls.
        rewardIcon.setBounds(160,165,30,30);

        getContentTable().addActor(rewardIcon);

        rewardAmount = new Label("", UiHelper.getCaptionLabelStyle());
        rewardAmount.setBounds(100,120,150,30);
        rewardAmount.setAlignment(Align.center);

        getContentTable().addActor(rewardAmount);

        // 플레이 버튼을 구성해야 함.
        ImageButton.ImageButtonStyle playBtnStyle = new ImageButton.ImageButtonStyle();
        playBtnStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        playBtnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        playBtnStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        playButton = new ImageButton(playBtnStyle);
        playButton.setBounds(125,25,100,60);
        Label playBtnText = new Label(UiHelper.getBundle().get("other.play"), UiHelper.getCaptionLabelStyle());

        playBtnText.setBounds(0,0,100,60);
        playBtnText.setAlignment(Align.center);
        playButton.addActor(playBtnText);

        // A disabled ImageButton does not fire change events, so this runs only for the current
        // round that showRound enabled.
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton)actor;

                // selectedRound must parse as an integer here; it is whatever showRound last
                // received.
                game.showScreen(new MonsterLoadingScreen(game, 'E', null, Integer.parseInt(selectedRound)));
            }
        });

        getContentTable().addActor(playButton);
    }

    public void showRound(String round) {
        try {
            // load level data
            int userRound = SaveData.getInstance().getExpeditionRound();
            String expeditionType = SaveData.getInstance().getExpeditionType();
            // Stored before any parsing or lookup, so it is updated even if the code below throws.
            selectedRound = round;

            // Rounds other than the saved current one can be previewed but not played.
            if(userRound == Integer.parseInt(round)) {
                playButton.setDisabled(false);
            } else {
                playButton.setDisabled(true);
            }

            String roundNum = round;

            roundLabel.setText(roundNum + " Round");

            // Only the first entry of the round's reward list is shown; a missing node or field
            // throws, leaving the widgets partly updated and the error printed below.
            DataNode dt = expeditionData.child(expeditionType).child(roundNum).child("reward").childAt(0);
            String type = dt.getString("type");
            int amount = dt.getInt("reward");

            // A type not listed here leaves the drawable from the previous call in place.
            if(type.equals("G")) {
                rewardIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("icon_gold"))));
            } else if(type.equals("J")) {
                rewardIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("icon_jewel"))));
            } else if(type.equals("S")) {
                rewardIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("stone"))));
            } else if(type.equals("T")) {
                rewardIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("icon_treasure"))));
            } else if(type.equals("I")) {
                rewardIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("item_chest"))));
            } else if(type.equals("A")) {
                rewardIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("item_chestA"))));
            } else if(type.equals("H")) {
                rewardIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("boxHero2"))));
            }

            // Treasure gets a 45 by 40 box centered on the same point as the default one: 152.5 +
            // 45/2 = 175 = 160 + 30/2, and 160 + 40/2 = 180 = 165 + 30/2. The width test restores
            // 30 by 30 only after an earlier call enlarged it.
            if(type.equals("T")) {
                rewardIcon.setBounds(152.5f, 160, 45, 40);
            } else if(rewardIcon.getWidth() >= 31) {
                rewardIcon.setBounds(160,165,30,30);
            }

            // Item chests show a grade name and count colored by grade; a grade other than M, R, U
            // or L gives empty text and keeps the previous color.
            if(type.equals("I") || type.equals("A")) {
                char grade = dt.getChar("type2");
                String msg = "";

                if(grade == 'M') {
                    msg = UiHelper.localize("item.gradeM") + " X " + amount;
                    rewardAmount.setColor(0.2f, 0.35f, 1f, 1);
                } else if(grade == 'R') {
                    msg = UiHelper.localize("item.gradeR") + " X " + amount;
                    rewardAmount.setColor(com.badlogic.gdx.graphics.Color.PURPLE);
                } else if (grade == 'U') {
                    msg = UiHelper.localize("item.gradeU") + " X " + amount;
                    rewardAmount.setColor(com.badlogic.gdx.graphics.Color.GOLDENROD);
                } else if (grade == 'L') {
                    msg = UiHelper.localize("item.gradeL") + " X " + amount;
                    rewardAmount.setColor(com.badlogic.gdx.graphics.Color.CORAL);
                }

                rewardAmount.setText(msg);
            } else {
                rewardAmount.setColor(com.badlogic.gdx.graphics.Color.WHITE);
                // Other rewards show the amount with grouping separators, for example 12345
                // becomes "12,345".
                rewardAmount.setText(String.format(Locale.KOREA, "%,d", amount));
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
