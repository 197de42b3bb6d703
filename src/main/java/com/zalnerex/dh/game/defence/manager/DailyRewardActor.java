/*
 * Draws a clock with a countdown label under it, plus an exclamation mark once the countdown
 * reaches zero. The target time comes from the stored reward type index into dailyRewardTypes.
 * Today's date is worked out from the decrypted server time plus the local time elapsed since
 * beginServerTime, in the constructor or later in draw. When the day has changed, the stored date,
 * the reward type and playDailyTime are all reset. A click closes an open menu dialog and shows a
 * reused DailyRewardDialog that is given this actor.
 */
package com.zalnerex.dh.game.defence.manager;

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
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.dialog.DailyRewardDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import com.zalnerex.dh.game.defence.utils.RewardAdsListener;

import java.util.concurrent.TimeUnit;

/**
 * Clock icon that shows a countdown of dailyRewardTypeTime minus playDailyTime. A click opens the
 * daily reward dialog.
 */
public class DailyRewardActor extends Actor {
	
	TextureRegion icon = null;
	TextureRegion alarmIcon = null;
	
	public Label timeLabel = null;
	
	String remainingText = "";
	/**
	 * Taken from the constructor position. Draw paints at these values rather than at getX/getY,
	 * so moving the actor later does not move the icon or label.
	 */
	float originX = 0;
	float originY = 0;
	/**
	 * Once true, the countdown block in draw no longer runs, so the label keeps its last text.
	 */
	public boolean isMark = false;
	/**
	 * Set only after a day check completes without an exception. Until then no countdown text is
	 * shown.
	 */
	public boolean isCheck = false;
	public DailyRewardDialog dailyRewardDialog = null;
	boolean needsStart = false;
	
	/**
	 * Targets in seconds, indexed by the stored reward type; type "2" gives 300, shown as 05:00
	 * while playDailyTime is 0.
	 */
	public final int[] dailyRewardTypes = new int[] {
		60, 180, 300, 600, 900, 1200
	};
	
	/**
	 * Starts at 0, so the first eligible frame updates the label at once.
	 */
	private long lastTick = 0L;
	
	ObjectMap<String, WindowDialog> mapDialog;
	RewardAdsListener rewardAdsListener;
	ButtonGroup<ImageButton> menuButtonGroup;
	
	public DailyRewardActor(ObjectMap<String, WindowDialog> mapDialog, RewardAdsListener rewardAdsListener, ButtonGroup<ImageButton> menuButtonGroup, float x, float y) {
		setBounds(x, y, 50, 50);
		
		this.originX = x;
		this.originY = y;
		this.mapDialog = mapDialog;
		this.rewardAdsListener = rewardAdsListener;
		this.menuButtonGroup = menuButtonGroup;
		
		icon = new TextureRegion(GameUtils.getAtlas("icon").findRegion("clock"));
		
		timeLabel = new Label("", GameUtils.getLabelStyleNum2());
		// The label sits 16 units below the icon and is 55 wide, a little wider than the 50-wide
		// actor.
		timeLabel.setBounds(originX, originY - 16f, 55f, 15f);
		timeLabel.setAlignment(Align.center);
		timeLabel.setColor(Color.DARK_GRAY);
		remainingText = GameUtils.getLocaleStr("other.time.remaining");
		
		// A type past the last preset sets dailyRewardTypeTime to 0, which stops the countdown in draw.
		int type = Integer.parseInt(DataManager.getInstance().getDailyRewardType());
		// The parseInt above is outside any try, so a non-numeric stored type throws out of the
		// constructor. With six presets, type 6 or higher gives 0.
		if (type >= dailyRewardTypes.length) {
			GameUtils.dailyRewardTypeTime = 0;
		} else {
			GameUtils.dailyRewardTypeTime = dailyRewardTypes[type];
		}
		
		// Without a server time, the daily check is deferred to draw. Draw retries it each
		// frame until the server time appears.
		if (GameUtils.serverTime!=null) {
			needsStart = false;
			try {
				String lastRefreshed = DataManager.getInstance().getDailyRewardDate();
				long storedTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
				long now = TimeUtils.millis();
				String currentServerTime = EncryptUtils.getInstance().decryptAES(GameUtils.serverTime);
				// Example: server time 1,000,000, beginServerTime 500 and now 2,500 give
				// 1,002,000.
				long adjustedTime = Long.parseLong(currentServerTime) + (now - storedTime);
				String today = GameUtils.convertDate(adjustedTime, "yyyyMMdd");
			
				// The "20" prefix check means only dates in the 2000s trigger a reset here.
				if(lastRefreshed.equals("0") || ((!today.equals(lastRefreshed)) && today.startsWith("20"))) {
					DataManager.getInstance().setDailyRewardDate(today);
					DataManager.getInstance().setDailyRewardType("0");
					
					GameUtils.playDailyTime = 0;
					GameUtils.dailyRewardTypeTime = dailyRewardTypes[0];
				}
				// If any step above throws, isCheck stays false; needsStart is already false, so
				// this check is not retried.
				isCheck=true;
			}catch(Exception e) {
				e.printStackTrace();
			}

		} else {
			needsStart = true;
			isCheck = false;
		}
		
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSoundUiClick();
		        // Hides the first dialog from mapDialog that is on stage and unchecks the selected
		        // button. This happens before the reward dialog is shown.
		        if (DailyRewardActor.this.mapDialog != null && DailyRewardActor.this.menuButtonGroup != null) {
		        	for (String key : DailyRewardActor.this.mapDialog.keys()) {
		        		WindowDialog dialog = DailyRewardActor.this.mapDialog.get(key);
		        		if (dialog != null && dialog.getStage() != null) {
		        			ImageButton checked = DailyRewardActor.this.menuButtonGroup.getChecked();
		        			if (checked != null && checked.isChecked()) {
		        				checked.setChecked(false);
		        			}

		        			dialog.hide(null);
		        			// Only one dialog is hidden, the first found in ObjectMap iteration
		        			// order.
		        			break;
		        		}
		        	}
		        }
		        
		        // The dialog is created once and reused. init refreshes its content on every
		        // click.
		        if (dailyRewardDialog == null) {
		        	Window.WindowStyle surveyWindowStyle = new Window.WindowStyle();
					surveyWindowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
					surveyWindowStyle.stageBackground = GameUtils.stageBackGround();
					dailyRewardDialog = new DailyRewardDialog("", surveyWindowStyle, DailyRewardActor.this, DailyRewardActor.this.rewardAdsListener, DailyRewardActor.this.mapDialog);
				}

		        dailyRewardDialog.init();

				dailyRewardDialog.show(getStage(), null);
				// Dialog.show positions the window itself, so the 450x400 bounds, centred on the
				// screen, are applied afterwards.
				dailyRewardDialog.setBounds(Assets.WIDTH / 2 - 225, Assets.HEIGHT /2 - 200, 450, 400);
			}
		});
		
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		batch.draw(icon, originX, originY);
		timeLabel.draw(batch, parentAlpha);
		
		if (isMark && alarmIcon!=null) {
			batch.draw(alarmIcon, originX + 32f, originY + 10f);
		}
		
		if(needsStart && GameUtils.serverTime!=null) {
			// Cleared before the try, so the deferred check runs at most once, even when it fails.
			needsStart = false;
			try {
				String lastRefreshed = DataManager.getInstance().getDailyRewardDate();
				long storedTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
				long now = TimeUtils.millis();
				String currentServerTime = EncryptUtils.getInstance().decryptAES(GameUtils.serverTime);
				long adjustedTime = Long.parseLong(currentServerTime) + (now - storedTime);
				String today = GameUtils.convertDate(adjustedTime, "yyyyMMdd");
			
				// Unlike the constructor, this check does not require the date to start with "20".
				if(lastRefreshed.equals("0") || !today.equals(lastRefreshed)) {
					GameUtils.playDailyTime = 0;
					GameUtils.dailyRewardTypeTime = dailyRewardTypes[0];
					DataManager.getInstance().setDailyRewardDate(today);
					DataManager.getInstance().setDailyRewardType("0");
				}
				isCheck = true;
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Updates at most once per second. This method only reads playDailyTime and never
		// advances it.
		if (isCheck && !isMark && GameUtils.dailyRewardTypeTime > 0 && (System.currentTimeMillis() - lastTick)>TimeUnit.SECONDS.toMillis(1)){
			int remain;
			lastTick = System.currentTimeMillis();
			// Example: a target of 300 and playDailyTime 225 leave 75.
			remain = (int)(GameUtils.dailyRewardTypeTime - GameUtils.playDailyTime);
			
			// Zero or below is clamped to 0, sets the mark and loads the alarm icon only the first
			// time.
			if (remain <= 0) {
				remain = 0;
				isMark = true;
				if (alarmIcon == null) {
					alarmIcon = new TextureRegion(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
				}
			}
			
			String time;
			// 75 becomes 01:15 and 7 becomes 00:07. From 6000 seconds on, the minutes show three
			// digits.
			if(remain < 60) {
				time = "00:"+(remain < 10 ? "0"+remain : remain);
			}
			else {
				int mm = remain / 60;
				int ss = remain % 60;
				time = (mm < 10 ? "0"+mm : mm)+":"+(ss < 10 ? "0"+ss : ss);
			}
			
			timeLabel.setText(time);
			
			// The dialog label is mirrored only while the dialog is on a stage, prefixed with the
			// localized remaining text.
			if (dailyRewardDialog != null && dailyRewardDialog.getStage() != null) {
				Label timeLabel2 = dailyRewardDialog.timeLabel;
				if (timeLabel2 != null) {
					timeLabel2.setText(remainingText + " " + time);
				}
			}
		}
	
	}
	
}
