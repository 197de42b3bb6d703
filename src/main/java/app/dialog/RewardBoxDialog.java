/*
 * Shows a modal daily-reward box whose current reward is picked by a saved index string, and pays
 * it out once a shared countdown has run out. The constructor places every actor at fixed
 * coordinates. onBuild reads the index, enables both buttons when the index is below
 * eventState.presets.length and UiHelper.killCount minus UiHelper.elapsedSeconds is zero or less,
 * and fills the icon, amount label and rewardInfo. claimReward advances the index, rebuilds,
 * restarts the countdown from the next preset and opens a BattleResultDialog with the reward. draw
 * re-syncs the button state from eventState.expired at most once per second.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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
import java.util.concurrent.TimeUnit;

import app.core.AssetLoader;
import app.core.RewardAdController;
import app.core.UiHelper;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.audio.TimerActor;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;

public class RewardBoxDialog extends BaseDialog {

	/**
	 * Shared countdown state: its presets give each reward's wait, and this dialog writes its
	 * running, expired and timerLabel fields.
	 */
	TimerActor eventState;
	public Label timeLabel;
	ImageButton doubleButton, claimButton;
	Image itemIcon = null;
	Label amountLabel = null;
	RewardAdController listener;
	/**
	 * Index 0 holds the reward type code (G, S, J, T, F or P) and index 1 the amount as a decimal
	 * string; onBuild writes both and claimReward reads them.
	 */
	String[] rewardInfo = new String[2];
	DialogRegistry<String, BaseDialog> dialogRegistry;
	public BattleResultDialog resultDialog;
	/**
	 * Reward type last rendered by onBuild, so the icon and amount are rebuilt only when the saved
	 * index changes.
	 */
	String lastCount = "";
	/**
	 * Time in milliseconds of draw's last button re-sync.
	 */
	long lastRefreshTime = 0;

	public RewardBoxDialog(String title, Window.WindowStyle windowStyle, TimerActor eventState, RewardAdController rewardAdCtrl, DialogRegistry<String, BaseDialog> dialogRegistry) {
		super(title, windowStyle);
		this.eventState = eventState;
		this.dialogRegistry = dialogRegistry;
		this.listener = rewardAdCtrl;

		setModal(true);
		setMovable(false);
		setResizable(false);

		// The close control is added to the content table after the boards so it draws above them;
		// it plays the click sound and hides with no action.
		Image closeBtn = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
		closeBtn.setBounds(400, 330, 50, 50);
		closeBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playUiClick();
				hide(null);
			}
		});

		Image nag = new Image(UiHelper.getAtlas("gui").findRegion("UI_board_wood"));
		nag.setBounds(0, 30, 450, 340);
		getContentTable().addActor(nag);

		Table dailyInfo = new Table();
		dailyInfo.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_Medium_board"))));
		dailyInfo.setBounds(20, 90, 410, 240);
		getContentTable().addActor(dailyInfo);

		getContentTable().addActor(closeBtn);

		Image layout = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_C-board"));
		layout.setBounds(25, 43, 400, 50);
		getContentTable().addActor(layout);

		// Falls back to 00:00 when the timer label is missing or empty; the text is copied once,
		// at construction.
		String time = "00:00";

		if (eventState.timerLabel != null && eventState.timerLabel.getText().length > 0) {
			time = eventState.timerLabel.getText().toString();
		}

		timeLabel = new Label(UiHelper.localize("other.time.remaining") + " " + time, UiHelper.getCaptionLabelStyle());
		timeLabel.setBounds(25, 43, 400, 50);
		timeLabel.setAlignment(Align.center);
		getContentTable().addActor(timeLabel);

		Image imgTitle = new Image(UiHelper.getAtlas("gui").findRegion("TTL_ribbon_black"));
		imgTitle.setBounds(100, 335, 250, 60);

		Label labelTitle = new Label(UiHelper.getBundle().get("other.dailyReward"), UiHelper.getBoldLabelStyle());
		labelTitle.setBounds(100, 335, 250, 55);
		labelTitle.setAlignment(Align.center);
		getContentTable().addActor(imgTitle);
		getContentTable().addActor(labelTitle);

		Image amountWindow = new Image(UiHelper.getAtlas("gui").findRegion("Item_explanation"));
		amountWindow.setBounds(140, 200, 170, 100);
		getContentTable().addActor(amountWindow);

		itemIcon = new Image();
		itemIcon.setBounds(210, 265, 30, 30);
		getContentTable().addActor(itemIcon);

		amountLabel = new Label("", UiHelper.getSubLabelStyle());
		amountLabel.setBounds(150, 220, 150, 30);
		amountLabel.setAlignment(Align.center);
		getContentTable().addActor(amountLabel);

		// Both buttons share this style and start disabled, so each shows the disabled texture
		// until onBuild or draw enables it.
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
		style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
		style.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

		doubleButton = new ImageButton(style);
		doubleButton.setDisabled(true);
		doubleButton.setBounds(80, 110, 140, 70);
		Image unityIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_unity"));
		unityIcon.setBounds(10, 16, 45, 40);
		doubleButton.addActor(unityIcon);
		Label doubleLabel = new Label("X 2", UiHelper.getHeaderLabelStyle());
		doubleLabel.setBounds(55, 0, 60, 70);
		doubleLabel.setAlignment(Align.center);
		doubleButton.addActor(doubleLabel);
		getContentTable().addActor(doubleButton);

		claimButton = new ImageButton(style);
		claimButton.setDisabled(true);
		claimButton.setBounds(230, 110, 140, 70);
		Label claimLabel = new Label(UiHelper.localize("other.reward"), UiHelper.getBoldLabelStyle());
		claimLabel.setBounds(0, 0, 140, 70);
		claimLabel.setAlignment(Align.center);
		claimButton.addActor(claimLabel);
		getContentTable().addActor(claimButton);

		// Default reward held before onBuild has run.
		rewardInfo[0] = "G";
		rewardInfo[1] = "10000";

		claimButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				claimReward('B');
			}
		});
		// With the package owned, the doubled reward is granted at once. Otherwise, under the same
		// index and countdown check that claimReward uses, this dialog and action 'D' are handed
		// to the controller before the rewarded ad is shown. With no controller, nothing happens.
		doubleButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (SaveData.getInstance().isPackage22Bought()) {
					claimReward('D');
				} else {
					int rewardCount = Integer.parseInt(SaveData.getInstance().getDailyRewardType());
					if (rewardCount < eventState.presets.length && (int) (UiHelper.killCount - UiHelper.elapsedSeconds) <= 0) {
						if (listener != null) {
							listener.setRewardListener(RewardBoxDialog.this);
							listener.setPendingAction('D');
							UiHelper.user.showRewardedAd();
						}
					}
				}
			}
		});

		// Hides the dialog when a click lands on the dialog itself rather than on a child and
		// falls outside the content table's rectangle, whose left and bottom edges count as
		// outside.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getTarget() instanceof RewardBoxDialog) {
					 if (!(x > getContentTable().getX() && x <= getContentTable().getX() + getContentTable().getWidth()
							&& y > getContentTable().getY() && y <= getContentTable().getY() + getContentTable().getHeight())) {

						hide(null);
					}
				}
			}
		});
	}
	/**
	 * Sets the button state on every call, but rebuilds the icon and amount only when the type has
	 * changed. For example, two calls with "2" set amount 50 once, and the second call returns at
	 * the lastCount check. Types "0" to "5" map to fixed rewards; any other value ends the series
	 * with a crown, "Finish" and disabled buttons.
	 */
	@Override
	public void onBuild() {
		String rewardType = SaveData.getInstance().getDailyRewardType();
		int rewardCount = Integer.parseInt(rewardType);
		int amount = 0;
		boolean finish = false;
		if (rewardCount < eventState.presets.length) {
			// the buttons are only usable once the countdown has run out
			if ((int) (UiHelper.killCount - UiHelper.elapsedSeconds) <= 0) {
				doubleButton.setDisabled(false);
				claimButton.setDisabled(false);
			} else {
				doubleButton.setDisabled(true);
				claimButton.setDisabled(true);
			}
		} else {
			doubleButton.setDisabled(true);
			claimButton.setDisabled(true);
		}

		if (rewardType.equals(lastCount))
			return;

		lastCount = rewardType;

		if (rewardType.equals("0")) {
			itemIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("icon_gold"))));

			int clearWave = SaveData.getInstance().getDefenceLastClearWave();

			// Gold scales with the last cleared wave in integer steps. clearWave * 20 / 50
			// multiplies before dividing, so wave 49 gives 980 / 50 = 19, times 1600 is 30400,
			// plus 100000 makes 130400. Higher tiers raise both the multiplier and the base.
			if (clearWave <= 50)
				amount = (clearWave * 20 / 50 * 1600) + 100000;
			else if (clearWave <= 150)
				amount = (clearWave * 20 / 50 * 1600) + 200000;
			else if (clearWave <= 300)
				amount = (clearWave * 20 / 50 * 1650) + 300000;
			else if (clearWave <= 500)
				amount = (clearWave * 20 / 50 * 1700) + 400000;
			else if (clearWave <= 700)
				amount = (clearWave * 20 / 50 * 1750) + 500000;
			else if (clearWave <= 1000)
				amount = (clearWave * 20 / 50 * 1800) + 1000000;
			else if (clearWave <= 1500)
				amount = (clearWave * 20 / 50 * 1850) + 1500000;
			else if (clearWave <= 2000)
				amount = (clearWave * 20 / 50 * 1900) + 2000000;
			else if (clearWave <= 2500)
				amount = (clearWave * 20 / 50 * 1950) + 2500000;
			else
				amount = (clearWave * 20 / 50 * 2000) + 3000000;

			rewardInfo[0] = "G";
		} else if (rewardType.equals("1")) {
			itemIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("stone"))));
			int clearWave = SaveData.getInstance().getDefenceLastClearWave();
			// Stones rise by 10 for each 50 waves, from 50 up to a cap of 100 above wave 250.
			if (clearWave <= 50)
				amount = 50;
			else if (clearWave <= 100)
				amount = 60;
			else if (clearWave <= 150)
				amount = 70;
			else if (clearWave <= 200)
				amount = 80;
			else if (clearWave <= 250)
				amount = 90;
			else
				amount = 100;
			rewardInfo[0] = "S";
		} else if (rewardType.equals("2")) {
			itemIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("icon_jewel"))));
			amount = 50;
			rewardInfo[0] = "J";
		} else if (rewardType.equals("3")) {
			itemIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("icon_treasure"))));
			amount = 20;
			rewardInfo[0] = "T";
		} else if (rewardType.equals("4")) {
			itemIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone"))));
			amount = 20;
			rewardInfo[0] = "F";
		} else if (rewardType.equals("5")) {
			itemIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("occupyStone"))));
			amount = 20;
			rewardInfo[0] = "P";
		} else {
			itemIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("crown"))));
			rewardInfo[0] = "G";
			finish = true;
			doubleButton.setDisabled(true);
			claimButton.setDisabled(true);
			amount = 10;
		}

		// The treasure icon gets a larger box; other types shrink back to 30x30 only if an earlier
		// treasure build left it wider.
		if (rewardType.equals("3")) {
			itemIcon.setBounds(202.5f, 260, 45, 40);
		} else {
			if (itemIcon.getWidth() >= 31)
				itemIcon.setBounds(210, 265, 30, 30);
		}

		if (finish) {
			rewardInfo[1] = Integer.toString(amount);
			amountLabel.setText("Finish");
		} else {
			rewardInfo[1] = Integer.toString(amount);
			// Groups the digits, so 130400 shows as 130,400.
			amountLabel.setText(String.format(Locale.KOREA, "%,d", amount));
		}
	}
	/**
	 * Grants the current reward once the countdown has run out, doubling it for 'D', so an amount
	 * of "10000" becomes "20000". Any other opt, such as 'B' from the claim button, grants the
	 * base amount.
	 */
	public void claimReward(char opt) {
		int rewardCount = Integer.parseInt(SaveData.getInstance().getDailyRewardType());
		if (rewardCount < eventState.presets.length && (int) (UiHelper.killCount - UiHelper.elapsedSeconds) <= 0) {
			String title = UiHelper.getBundle().get("other.reward");
			// Type and amount are read before onBuild, because the rebuild below overwrites
			// rewardInfo with the next index's reward.
			String rewardType = rewardInfo[0];
			String rewardVal = rewardInfo[1];

			if (opt == 'D') {
				rewardVal = Integer.toString(Integer.parseInt(rewardVal) * 2);
			}

			try {
				rewardCount++;
				doubleButton.setDisabled(true);
				claimButton.setDisabled(true);
				SaveData.getInstance().setDailyRewardType(Integer.toString(rewardCount));
				onBuild();

				// After the last preset the countdown is cleared and stopped. Otherwise the next
				// wait is loaded from presets[rewardCount], so index 2 loads presets[2], and the
				// elapsed time restarts at zero.
				if (rewardCount >= eventState.presets.length) {
					UiHelper.killCount = 0;
					eventState.timerLabel.setText("");
					eventState.running = false;
				} else {
					UiHelper.killCount = eventState.presets[rewardCount];
					eventState.running = true;
				}
				eventState.expired = false;
				UiHelper.elapsedSeconds = 0;

				// Wraps the reward in a one-entry JSON object so BattleResultDialog can read it as
				// a parsed DataNode.
				String dummy = " { \"name\" : \"" + title + "\", \"reward\" : [ {\"type\" : \"" + rewardType + "\",\"reward\" : \"" + rewardVal + "\", \"per\" : 10 } ] }";

				DataNode cfg;
				JsonReader reader = new JsonReader();
				cfg = reader.parse(dummy);

				// The result dialog is created once and reused for later claims.
				if (resultDialog == null) {
					Window.WindowStyle dialogStyle = new Window.WindowStyle();
					dialogStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
					resultDialog = new BattleResultDialog("", dialogStyle, dialogRegistry);
				}
				// Treasure rewards are shown with mode 'O' and every other type with 'A'. The
				// dialog is then centred at 500x340 on the design resolution.
				resultDialog.showReward(rewardType.equals("T") ? 'O' : 'A', cfg, 0, 0, 0);
				resultDialog.show(getStage(), null);
				resultDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 170, 500, 340);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * After normal drawing, and at most once per second, enables both buttons when
	 * eventState.expired is set and disables them when it is not. It changes them only when
	 * doubleButton's state disagrees. lastRefreshTime starts at zero, so the first draw always
	 * re-syncs.
	 */
	@Override
	public void draw (Batch batch, float std) {
		super.draw(batch, std);
		long min_3 = TimeUnit.SECONDS.toMillis(1);
		long durTime = System.currentTimeMillis() - lastRefreshTime;

		if (durTime > min_3) {
			lastRefreshTime = System.currentTimeMillis();
			if (eventState.expired) {
				if (doubleButton != null && claimButton != null && doubleButton.isDisabled()) {
					doubleButton.setDisabled(false);
					claimButton.setDisabled(false);
				}
			} else {
				if (doubleButton != null && claimButton != null && !doubleButton.isDisabled()) {
					doubleButton.setDisabled(true);
					claimButton.setDisabled(true);
				}
			}
		}
	}
}
