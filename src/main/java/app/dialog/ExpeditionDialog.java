/*
 * Shows the expedition map as a modal, fixed-size dialog. The constructor queues the map atlas for
 * loading, and draw polls the asset manager each frame until the atlas is ready, then builds the
 * content once through onBuild. onBuild reads the saved expedition type, current round and last
 * cleared defence wave. It highlights the matching difficulty box and places one flag button per
 * round node of the chosen difficulty. Flags share one listener that creates a single
 * ExpeditionRewardPopup on first use and reuses it, passing the flag's name as the round.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.SaveData;
import game.audio.SoundManager;
import ui.AppContext;
import util2.DataNode;
import util2.DialogRegistry;

public class ExpeditionDialog extends BaseDialog {

    AppContext game;
	/**
	 * Node "expeditionTbl" of the saved stage table; its children are keyed by difficulty letter,
	 * and each holds round nodes whose value is the round number and whose x and y place the flag.
	 */
	DataNode expeditionTable = null;

	/**
	 * Set by draw before onBuild runs, so the content is built only once even though draw keeps
	 * being called.
	 */
	boolean loaded = false;
    /**
     * Null until the first flag click creates it; reused for every later click.
     */
    public ExpeditionRewardPopup rewardPopup;
    DialogRegistry<String, BaseDialog> dialogs;

	public ExpeditionDialog(String title, Window.WindowStyle windowStyle, AppContext game, DialogRegistry<String, BaseDialog> dialogs) {
		super(title, windowStyle);

		this.game = game;
		this.dialogs = dialogs;

		this.setModal(true);
		this.setMovable(false);
		this.setResizable(false);

		expeditionTable = SaveData.getInstance().getStageTable().child("expeditionTbl");

		// The load is asynchronous; onBuild fetches the atlas only after draw has seen isLoaded
		// return true, since getting an asset that is not loaded yet throws.
		AssetLoader.assets.load("image/bg/expedition.atlas", TextureAtlas.class);
	}

	@Override
	public void onBuild() {
		// Stays "D" when the saved type is "G", so that type shows the Nightmare map; otherwise it
		// is replaced by the saved type.
		String difficulty = "D";
		String expedType = "D";

		TextureAtlas expeditionAtlas = AssetLoader.assets.get("image/bg/expedition.atlas", TextureAtlas.class);

		int userRound = 0;
		int lastClearWave = SaveData.getInstance().getDefenceLastClearWave();

		Table container = new Table();
		container.setBounds(0, 0, 1240, 700);

		TextureRegion rewardPopupBg = new TextureRegion(expeditionAtlas.findRegion("LvlMap1"));
		TextureRegion rewardPopupBg2 = new TextureRegion(expeditionAtlas.findRegion("LvlMap2"));

		Image backgroundImage = new Image(rewardPopupBg);
		Image backgroundImage2= new Image(rewardPopupBg2);

		// Both map halves go in the same table row, so the content is 2480 wide against a 1240
		// viewport, and the scroll pane added below lets the map scroll horizontally between them.
		container.add(backgroundImage).width(1240).height(700);
		container.add(backgroundImage2).width(1240).height(700);

		ImageButton currentFlag = null;

		Image helpImg = new Image(UiHelper.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
		helpImg.setPosition(10, 10);
		container.addActor(helpImg);

		Label helpText = new Label(UiHelper.localize("other.expedition.help"), UiHelper.getCaptionLabelStyle());
		helpText.setBounds(50, 10, 200, 30);
		helpText.setAlignment(Align.left);
		helpText.setColor(Color.WHITE);
		container.addActor(helpText);

        // Shared by every flag that gets it; the flag's name holds its round string, which is all
        // the popup needs to look the round up.
        ChangeListener rewardListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(actor != null && actor.getName() != null) {

                    if(rewardPopup == null) {
                        WindowStyle windowStyle = new WindowStyle();
                        windowStyle.titleFont = AssetLoader.defaultFont;
                        windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_Medium_board")));
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();
                        rewardPopup = new ExpeditionRewardPopup("", windowStyle, game, expeditionTable);
                    }

                    rewardPopup.showRound(actor.getName());
                    // Bounds are set after show to center a 350 by 300 popup in the design
                    // resolution, for example x = designWidth/2 - 175.
                    rewardPopup.show(getStage(), null);
                    rewardPopup.setBounds(AssetLoader.designWidth/2-175, AssetLoader.designHeight/2-150, 350, 300);
                }
            }
        };

		// Any exception while reading the save or the table, such as a round value that is not an
		// integer, is printed and ends flag placement; the scroll pane, banner and close button
		// below are still added.
		try {
            userRound = SaveData.getInstance().getExpeditionRound();
			expedType = SaveData.getInstance().getExpeditionType();

			Image diffImg = null;
			Label diffText = null;

			// Each of the five boxes uses the selected frame only when the saved type matches its
			// letter: N, H, E, M, and D or G for Nightmare.
			diffImg = new Image(UiHelper.getAtlas("gui").findRegion(expedType.equals("N") ? "BrownBoxSelect" : "BlackBG_Box"));
			diffImg.setPosition(10, 640);
			container.addActor(diffImg);

			diffText = new Label("Normal", UiHelper.getSubLabelStyle());
			diffText.setBounds(10, 640, 200, 50);
			diffText.setAlignment(Align.center);
			container.addActor(diffImg);
			container.addActor(diffText);

			diffImg = new Image(UiHelper.getAtlas("gui").findRegion(expedType.equals("H") ? "BrownBoxSelect" : "BlackBG_Box"));
			diffImg.setPosition(10, 592);
			diffText = new Label("Hard", UiHelper.getSubLabelStyle());
			diffText.setBounds(10, 592, 200, 50);
			diffText.setAlignment(Align.center);
			container.addActor(diffImg);
			container.addActor(diffText);

			diffImg = new Image(UiHelper.getAtlas("gui").findRegion(expedType.equals("E") ? "BrownBoxSelect" : "BlackBG_Box"));
			diffImg.setPosition(10, 544);
			diffText = new Label("Hell", UiHelper.getSubLabelStyle());
			diffText.setBounds(10, 544, 200, 50);
			diffText.setAlignment(Align.center);
			container.addActor(diffImg);
			container.addActor(diffText);

			diffImg = new Image(UiHelper.getAtlas("gui").findRegion(expedType.equals("M") ? "BrownBoxSelect" : "BlackBG_Box"));
			diffImg.setPosition(10, 496);
			diffText = new Label("Master", UiHelper.getSubLabelStyle());
			diffText.setBounds(10, 496, 200, 50);
			diffText.setAlignment(Align.center);
			container.addActor(diffImg);
			container.addActor(diffText);

			diffImg = new Image(UiHelper.getAtlas("gui").findRegion((expedType.equals("D") || expedType.equals("G")) ? "BrownBoxSelect" : "BlackBG_Box"));
			diffImg.setPosition(10, 452);
			diffText = new Label("Nightmare", UiHelper.getSubLabelStyle());
			diffText.setBounds(10, 452, 200, 50);
			diffText.setAlignment(Align.center);
			container.addActor(diffImg);
			container.addActor(diffText);

			// One label for the whole loop; it is attached only to the current round's flag to
			// show that round's number.
			Label level_label = new Label("", UiHelper.getValueLabelStyle());
			level_label.setSize(53, 15);
			level_label.setAlignment(Align.center);

            int round_number;

			// type G keeps the Nightmare ("D") map and marks round 46 as current
			if(expedType.equals("G")) {
				round_number = 46;

			} else {
				difficulty = expedType;
				round_number = userRound;
			}

			// With type G the current round is 46, so flags 1 to 45 show as cleared bosses, 46 as
			// available and every higher one as locked.
			DataNode.JsonIterator expedition = expeditionTable.child(difficulty).iterator();

			while (expedition.hasNext()) {
				DataNode st = expedition.next();

				String levelStr = st.value;
				String text;
				int levelInt = Integer.parseInt(levelStr);
				float xPos = st.getFloat("x");
				float yPos = st.getFloat("y");

				if (levelInt == round_number) {
					text = "Flag_Available";
				} else if (levelInt < round_number) {
					text = "FlagBoss";
				} else { // 스테이지가 레벨부터 높다면
					text = "Flag_Locked";
				}

				currentFlag = new ImageButton(new TextureRegionDrawable(new TextureRegion(expeditionAtlas.findRegion(text))));
				currentFlag.setName(levelStr);

				currentFlag.setPosition(xPos, yPos);

				container.addActor(currentFlag);

				// The current round and locked rounds can open the reward popup, but only after
				// more than 300 waves are cleared; cleared rounds are disabled and get no
				// listener.
				if (levelInt == round_number) {
					// 다이얼로그를 띄워야한다. 스테이지 선택 다이얼로그.
                    if(lastClearWave > 300) {
						currentFlag.addListener(rewardListener);
					}

					level_label.setPosition(0, 40);
					level_label.setText(levelStr);
					currentFlag.addActor(level_label);

				} else if (levelInt < round_number) {
					currentFlag.setDisabled(true);
				} else { // 스테이지가 레벨부터 높다면
					if(lastClearWave > 300) {
						currentFlag.addListener(rewardListener);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

        ScrollPane scrollPane = new ScrollPane(container, new ScrollPane.ScrollPaneStyle());
        scrollPane.setBounds(0,0,1240,700);

        getContentTable().addActor(scrollPane);

        // Same threshold as the flag listeners: at exactly 300 cleared waves the banner shows and
        // no flag responds.
        if(lastClearWave <= 300) {
        	Image overlay = new Image(UiHelper.getBlackDrawable());
        	// A black band 100 high at y 300 with the caption centered on it; both are added after
        	// the scroll pane, so they draw over the map.
        	overlay.setBounds(0, 300, 1240, 100);
			getContentTable().addActor(overlay);

			Label info = new Label("WAVE 300 CLEAR", UiHelper.getDefaultLabelStyle());
			info.setBounds(0, 300, 1240, 100);
			info.setAlignment(Align.center);
			getContentTable().addActor(info);
		}

		Image btnCancel = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
		btnCancel.setBounds(1185, 635, 50, 50);
		btnCancel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playUiClick();
				hide(null);
			}
		});

		getContentTable().addActor(btnCancel);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// update() advances the asset queue and is polled only while loaded is false; once it
		// reports loading finished and the atlas is present, the content is built in this same
		// draw call.
		if(!this.loaded
				&& AssetLoader.assets.update()
				&& AssetLoader.assets.isLoaded("image/bg/expedition.atlas")) {
			this.loaded = true;

			onBuild();
		}
	}
}
