package app.effect2;

import util2.Clock;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;

import app.dialog.RewardDialog;
import app.dialog.BaseDialog;

import app.monster2.MainScreen;

import app.core.AssetLoader;
import app.core.RewardAdController;
import app.core.UiHelper;

import game.audio.SaveData;
import game.audio.SoundManager;

import util.Easing;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

public class RewardPanel extends Table {

	private DialogRegistry<String, BaseDialog> resources;
	private Stage stage;
	MainScreen screen;
	/**
	 * Holds the reward type code and its amount as a decimal string. It is filled at the end of
	 * the constructor, read by the submit listener when building the reward, and the same array is
	 * handed to the ad controller.
	 */
	String[] rewardData = new String[2];

	/**
	 * The first parameter is used as the panel's x position, not its y.
	 */
	public RewardPanel(float y, final MainScreen screen, DialogRegistry<String, BaseDialog> resources, Stage stage, final RewardAdController ads) {
		this.resources = resources;
		this.stage = stage;
		this.screen = screen;

		setBackground(new TextureRegionDrawable(new n_2(
				UiHelper.getAtlas("gui").I("STATUS_UI_BOARD"))));
		// y = -110 + 15 = -95 with height 95, so the top edge sits at 0 and the whole panel starts
		// below the stage origin; the close action later moves it to -110.
		this.setBounds(y, -110 + 15, 350, 95);

		Image b = new Image(UiHelper.getAtlas("gui").I("textBox"));
		b.setBounds(140, 15, 165, 65);

		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.up = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui")
				.I("btn_gray")));
		style.down = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui")
				.I("btn_green")));

		ImageButton submitBtn = new ImageButton(style);
		submitBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				final ImageButton btn = (ImageButton) actor;
				// The button is disabled before any work so repeated taps cannot open a second
				// dialog or ad; every path that gets through its work removes the panel.
				btn.setDisabled(true);
				try {
					// Buyers of that package get the reward at once through a RewardDialog;
					// everyone else is sent to a rewarded ad.
					if (SaveData.getInstance().isPackage22Bought()) {
						Window.WindowStyle style = new Window.WindowStyle();
						style.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path, BitmapFont.class);
						String ad = UiHelper.getBundle().f("other.ads");
						// Builds the reward JSON by concatenation from rewardData. For type G and
						// amount 118000 the reward entry reads {"type" : "G","reward" : "118000",
						// "per" : 10}.
						String d = " { \"name\" : \"" + ad + "\", \"reward\" : [ {\"type\" : \"" + rewardData[0] + "\",\"reward\" : \"" + rewardData[1] + "\", \"per\" : 10 } ] }";
						DataNode reward = new JsonReader().parse(d);
						RewardDialog dialog = new RewardDialog("", style,
								RewardPanel.this.resources);
						dialog.showReward('A', reward, 0, 0, 0);
						dialog.show(stage, null);
						dialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 170, 500, 340);
						// Stamping the ads time and resetting the screen's timer before removal
						// restarts the countdown for the next offer; the ad branch resets the
						// timer but does not set the time here.
						SaveData.getInstance().setAdsTime(Clock.now(), "");
						screen.resetRewardTimer();
						RewardPanel.this.remove();
					} else {
						UiHelper.user.showRewardedAd();
						screen.resetRewardTimer();
						RewardPanel.this.remove();
					}
				} catch (Exception e) {
				}
			}
		});
		left();
		Image logo = new Image(UiHelper.getAtlas("icon").I("icon_unity"));
		logo.setBounds(15, 8, 40, 40);
		// setPosition overrides the position from setBounds, so the logo ends at (15, 15) with
		// size 40x40.
		logo.setPosition(15, 15);
		submitBtn.addActor(logo);

		Label label = new Label(UiHelper.getBundle().f("other.adsView"), UiHelper.getCaptionLabelStyle());
		label.setBounds(55, 0, 80, 70);
		label.setAlignment(Align.center);
		submitBtn.addActor(label);
		
		add(submitBtn).width(150).height(70).padLeft(10).padRight(15);
		
		
		// The saved reward type picks the icon and amount, and the current wave scales the amounts
		// for G, S and H.
		String rewardType = SaveData.getInstance().getRewardType();
		int wave = SaveData.getInstance().getWave();

		final int reward_val;

		Image reward;
		if (rewardType.equals("G")) {
			reward = new Image(UiHelper.getAtlas("icon").I("icon_gold"));

			if (wave <= 50) {
				// Integer math runs left to right, so the division truncates before the multiply.
				// For wave 30: 30*20=600, /50=12, *1500=18000, +100000 = 118000. For wave 51 the
				// next band gives 51*19=969, /50=19, *1550=29450, +150000 = 179450.
				reward_val = wave * 20 / 50 * 1500 + 100000;
			} else if (wave <= 100) {
				reward_val = wave * 19 / 50 * 1550 + 150000;
			} else if (wave <= 150) {
				reward_val = wave * 19 / 50 * 1600 + 200000;
			} else if (wave <= 200) {
				reward_val = wave * 19 / 50 * 1650 + 250000;
			} else if (wave <= 250) {
				reward_val = wave * 19 / 50 * 1700 + 300000;
			} else if (wave <= 300) {
				reward_val = wave * 19 / 50 * 1750 + 350000;
			} else if (wave <= 350) {
				reward_val = wave * 19 / 50 * 1800 + 400000;
			} else if (wave <= 400) {
				reward_val = wave * 19 / 50 * 1850 + 450000;
			} else if (wave <= 500) {
				reward_val = wave * 19 / 50 * 1900 + 500000;
			} else if (wave <= 700) {
				// From here the wave factor drops to 18, then 17, 16 and 15 in later bands, while
				// the base keeps rising by 50000 per band.
				reward_val = wave * 18 / 50 * 1950 + 550000;
			} else if (wave <= 1000) {
				reward_val = wave * 18 / 50 * 2000 + 600000;
			} else if (wave <= 1300) {
				reward_val = wave * 18 / 50 * 2000 + 650000;
			} else if (wave <= 1500) {
				reward_val = wave * 17 / 50 * 2000 + 700000;
			} else if (wave <= 2000) {
				reward_val = wave * 17 / 50 * 2000 + 750000;
			} else if (wave <= 2500) {
				reward_val = wave * 17 / 50 * 2000 + 800000;
			} else if (wave <= 3000) {
				reward_val = wave * 16 / 50 * 2000 + 850000;
			} else {
				reward_val = wave * 15 / 50 * 2000 + 900000;
			}
		} else if (rewardType.equals("J")) {
			reward = new Image(UiHelper.getAtlas("icon").I("icon_jewel"));
			// Jewels are a flat 30 at every wave.
			reward_val = 30;
		} else if (rewardType.equals("S")) {
			reward = new Image(UiHelper.getAtlas("icon").I("stone"));
			// Stones start at 100 and rise by 10 for each 50-wave band. Wave 120 falls in the <=
			// 150 band and gives 120; anything above 1000 gets 300.
			if (wave <= 50) {
				reward_val = 100;
			} else if (wave <= 100) {
				reward_val = 110;
			} else if (wave <= 150) {
				reward_val = 120;
			} else if (wave <= 200) {
				reward_val = 130;
			} else if (wave <= 250) {
				reward_val = 140;
			} else if (wave <= 300) {
				reward_val = 150;
			} else if (wave <= 350) {
				reward_val = 160;
			} else if (wave <= 400) {
				reward_val = 170;
			} else if (wave <= 450) {
				reward_val = 180;
			} else if (wave <= 500) {
				reward_val = 190;
			} else if (wave <= 550) {
				reward_val = 200;
			} else if (wave <= 600) {
				reward_val = 210;
			} else if (wave <= 650) {
				reward_val = 220;
			} else if (wave <= 700) {
				reward_val = 230;
			} else if (wave <= 750) {
				reward_val = 240;
			} else if (wave <= 800) {
				reward_val = 250;
			} else if (wave <= 850) {
				reward_val = 260;
			} else if (wave <= 900) {
				reward_val = 270;
			} else if (wave <= 950) {
				reward_val = 280;
			} else if (wave <= 1000) {
				reward_val = 290;
			} else {
				reward_val = 300;
			}
		} else if (rewardType.equals("H")) {
			reward = new Image(UiHelper.getAtlas("icon").I("hero_chest"));
			// Hero chests give 10 up to wave 100, 12 for waves 101–200, and 15 above 200.
			if (wave > 100) {
				if (wave > 200) {
					reward_val = 15;
				} else {
					reward_val = 12;
				}
			} else {
				reward_val = 10;
			}
		} else if (rewardType.equals("T")) {
			reward = new Image(UiHelper.getAtlas("icon").I("icon_treasure"));
			reward_val = 10;
		} else {
			// An unrecognised type leaves no icon and an amount of 0, so rewardData becomes the
			// type with "0".
			reward = null;
			reward_val = 0;
		}
		rewardData[0] = rewardType;
		rewardData[1] = Integer.toString(reward_val);
		// The ad controller may be absent. When present it receives the same array, so it sees the
		// same type and amount that this panel shows.
		if (ads != null) {
			ads.setRewardData(rewardData);
		}
		this.add(reward).padRight(10);

		// The amount is formatted with the Korean locale, which groups thousands with commas:
		// 118000 is shown as "118,000".
		Label lbl = new Label(String.format(Locale.KOREA, "%,d", reward_val), UiHelper.getSubLabelStyle());
		lbl.setAlignment(Align.left);
		this.add(lbl).width(100);

		Image close = new Image(UiHelper.getAtlas("icon").I("icon_close1"));
		// Added later with addActor rather than as a table cell, so layout does not move it. Its
		// bounds put it over the top-right corner of the 350x95 panel.
		close.setBounds(310, 50, 50, 50);
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent evt, float x, float y) {
				SoundManager.getInstance().playUiClick();
				MoveToAction action = Actions
						.action(MoveToAction.class);
				// Slides the panel back down to y = -110 over half a second, keeping its current
				// x.
				action.setPosition(RewardPanel.this.getX(), -110f);
				action.setDuration(0.5f);
				action.setInterpolation(Easing.slide);
				// The run action is sequenced after the move, so the timer reset and removal
				// happen only once the slide has finished.
				RewardPanel.this.addAction(Actions.sequence(action, Actions.run(new Runnable() {

					@Override
					public void run() {

						// Dismissing stamps the ads time and resets the timer just as the package
						// branch of claiming does, so closing also restarts the countdown.
						SaveData.getInstance().setAdsTime(Clock.now(), "");
						screen.resetRewardTimer();
						RewardPanel.this.remove();
					}
				})));
			}
		});
		this.addActor(close);
	}
}
