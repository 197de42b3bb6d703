package game.audio;

import J0.Clock;
import J0.ObjectMap;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.RewardAdController;
import app.core.UiHelper;

import T0.BaseDialog;
import T0.RewardBoxDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.concurrent.TimeUnit;

/**
 * Clock icon that shows a countdown of killCount minus elapsedSeconds. A click opens the reward
 * box dialog.
 */
public class TimerActor extends Actor {
	
	TextureRegion icon = null;
	TextureRegion alarmIcon = null;
	
	public Label timerLabel = null;
	
	String remainingText = "";
	float originX = 0;
	float originY = 0;
	public boolean expired = false;
	public boolean running = false;
	public RewardBoxDialog dialog = null;
	boolean needsStart = false;
	
	/**
	 * Countdown lengths in seconds, indexed by the saved daily reward type. For example, type 2
	 * gives 300 seconds, shown as 05:00.
	 */
	public final int[] presets = new int[] {
		60, 180, 300, 600, 900, 1200
	};
	
	private long lastTick = 0L;
	
	ObjectMap<String, BaseDialog> table;
	RewardAdController store;
	ButtonGroup<ImageButton> buttonGroup;
	
	public TimerActor(ObjectMap<String, BaseDialog> table, RewardAdController store, ButtonGroup<ImageButton> buttonGroup, float x, float y) {
		setBounds(x, y, 50, 50);
		
		this.originX = x;
		this.originY = y;
		this.table = table;
		this.store = store;
		this.buttonGroup = buttonGroup;
		
		icon = new TextureRegion(UiHelper.getAtlas("icon").I("clock"));
		
		timerLabel = new Label("", UiHelper.getValueLabelStyle());
		timerLabel.setBounds(originX, originY - 16f, 55f, 15f);
		timerLabel.setAlignment(Align.center);
		timerLabel.setColor(Color.DARK_GRAY);
		remainingText = UiHelper.localize("other.time.remaining");
		
		// A type past the last preset sets killCount to 0, which stops the countdown in draw.
		int type = Integer.parseInt(SaveData.getInstance().getDailyRewardType());
		if (type >= presets.length) {
			UiHelper.killCount = 0;
		} else {
			UiHelper.killCount = presets[type];
		}
		
		// Without a server time token, the daily check is deferred to draw. Draw retries it each
		// frame until the token appears.
		if (UiHelper.serverTimeToken!=null) {
			needsStart = false;
			try {
				String lastRefreshed = SaveData.getInstance().getDailyRewardDate();
				long storedTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
				long now = Clock.now();
				String currentServerTime = CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken);
				// Adds the local time passed since the stored local time to the server time. For
				// example, server 1000, stored 400 and now 700 give 1300.
				long adjustedTime = Long.parseLong(currentServerTime) + (now - storedTime);
				String today = UiHelper.formatDate(adjustedTime, "yyyyMMdd");
			
				// Resets the reward type to 0 when the date changes. Here a changed date only
				// counts if it starts with "20"; the check in draw has no such condition.
				if(lastRefreshed.equals("0") || ((!today.equals(lastRefreshed)) && today.startsWith("20"))) {
					SaveData.getInstance().setDailyRewardDate(today);
					SaveData.getInstance().setDailyRewardType("0");
					
					UiHelper.elapsedSeconds = 0;
					UiHelper.killCount = presets[0];
				}
				running=true;
			}catch(Exception e) {
				e.printStackTrace();
			}

		} else {
			needsStart = true;
			running = false;
		}
		
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playUiClick();
		        // Hides the first dialog from the table that is on stage and unchecks the selected
		        // button. This happens before the reward dialog is shown.
		        if (TimerActor.this.table != null && TimerActor.this.buttonGroup != null) {
		        	for (String key : TimerActor.this.table.keys()) {
		        		BaseDialog dialog = TimerActor.this.table.get(key);
		        		if (dialog != null && dialog.getStage() != null) {
		        			ImageButton checked = TimerActor.this.buttonGroup.getChecked();
		        			if (checked != null && checked.isChecked()) {
		        				checked.setChecked(false);
		        			}

		        			dialog.hide(null);
		        			break;
		        		}
		        	}
		        }
		        
		        // The dialog is created once and reused. onBuild refreshes its content on every
		        // click.
		        if (dialog == null) {
		        	Window.WindowStyle surveyWindowStyle = new Window.WindowStyle();
					surveyWindowStyle.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path, BitmapFont.class);
					surveyWindowStyle.stageBackground = UiHelper.getBlackDrawable();
					dialog = new RewardBoxDialog("", surveyWindowStyle, TimerActor.this, TimerActor.this.store, TimerActor.this.table);
				}

		        dialog.onBuild();

				dialog.show(getStage(), null);
				// Bounds are set after show, centring a 450x400 window in design coordinates.
				dialog.setBounds(AssetLoader.designWidth / 2 - 225, AssetLoader.designHeight /2 - 200, 450, 400);
			}
		});
		
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		batch.draw(icon, originX, originY);
		timerLabel.draw(batch, parentAlpha);
		
		if (expired && alarmIcon!=null) {
			batch.draw(alarmIcon, originX + 32f, originY + 10f);
		}
		
		// needsStart is cleared before the attempt, so a failure here is not retried.
		if(needsStart && UiHelper.serverTimeToken!=null) {
			needsStart = false;
			try {
				String lastRefreshed = SaveData.getInstance().getDailyRewardDate();
				long storedTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
				long now = Clock.now();
				String currentServerTime = CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken);
				long adjustedTime = Long.parseLong(currentServerTime) + (now - storedTime);
				String today = UiHelper.formatDate(adjustedTime, "yyyyMMdd");
			
				if(lastRefreshed.equals("0") || !today.equals(lastRefreshed)) {
					UiHelper.elapsedSeconds = 0;
					UiHelper.killCount = presets[0];
					SaveData.getInstance().setDailyRewardDate(today);
					SaveData.getInstance().setDailyRewardType("0");
				}
				running = true;
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Updates at most once per second. This method only reads elapsedSeconds and never
		// advances it.
		if (running && !expired && UiHelper.killCount > 0 && (System.currentTimeMillis() - lastTick)>TimeUnit.SECONDS.toMillis(1)){
			int remain;
			lastTick = System.currentTimeMillis();
			remain = (int)(UiHelper.killCount - UiHelper.elapsedSeconds);
			
			// Once expired, ticking stops, so the label keeps showing 00:00.
			if (remain <= 0) {
				remain = 0;
				expired = true;
				if (alarmIcon == null) {
					alarmIcon = new TextureRegion(UiHelper.getAtlas("icon").I("Exclamation_mark"));
				}
			}
			
			String time;
			// Formats the time as mm:ss. For example, 125 gives 02:05, and minutes above 99 print
			// three digits.
			if(remain < 60) {
				time = "00:"+(remain < 10 ? "0"+remain : remain);
			}
			else {
				int mm = remain / 60;
				int ss = remain % 60;
				time = (mm < 10 ? "0"+mm : mm)+":"+(ss < 10 ? "0"+ss : ss);
			}
			
			timerLabel.setText(time);
			
			// The dialog's label is updated only while the dialog is on stage.
			if (dialog != null && dialog.getStage() != null) {
				Label timeLabel2 = dialog.timeLabel;
				if (timeLabel2 != null) {
					timeLabel2.setText(remainingText + " " + time);
				}
			}
		}
	
	}
	
}
