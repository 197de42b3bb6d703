/*
 * Grants the reward after an ad finishes: showReward picks an action from adsType and rewardData,
 * which callers set beforehand along with the dialog map, stage and the optional daily-reward and
 * relic dialogs. Type 'D' forwards to the daily reward dialog, 'C' to the relic dialog, and any
 * other value treats rewardData as a reward, recording ad timing in DataManager and showing a
 * reward dialog. 'D' and 'C' reset adsType to 'B', so each such request covers one ad.
 */
package com.zalnerex.dh.game.defence.utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.dialog.AdsDialog;
import com.zalnerex.dh.game.defence.dialog.DailyRewardDialog;
import com.zalnerex.dh.game.defence.dialog.InfiniteRewardAgainDialog;
import com.zalnerex.dh.game.defence.dialog.RelicDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;

public class RewardAdsListener {
    private ObjectMap<String, WindowDialog> mapDialog;
    private Stage stage;
    /**
     * Element 0 is the reward type; the generic branch of showReward also reads element 1 as the
     * amount, so it needs at least two entries there.
     */
    String[] rewardData = null;
    /**
     * The default 'B' selects the generic reward path in showReward.
     */
    private char adsType = 'B';
    public int adsGubun = 0;
    
    public void setMapdialog(ObjectMap<String, WindowDialog> wd, Stage stage) {
    	mapDialog = wd;
    	this.stage = stage;
    }
    
    public void setAdsReward(String[] rd) {
    	rewardData = rd;
    }

    public String getRewardType() {
        if(rewardData != null) {
            return rewardData[0];
        }
        
        return "";
    }

    public void setAdsType(char c) {
        adsType = c;
    }
    
    DailyRewardDialog dailyRewardDialog;
    public void setDailyRewardActor(DailyRewardDialog dailyRewardDialog) {
        this.dailyRewardDialog = dailyRewardDialog;
    }

    RelicDialog relicDialog;
    public void setRelicDialog(RelicDialog relic) {
        relicDialog = relic;
    }

    /**
     * Both are created on first use and reused, with the dialog reinitialised before each show.
     */
    Window.WindowStyle windowStyle;
    InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    public void showReward() {
        if(adsType == 'D') {
            adsType = 'B';

            if (dailyRewardDialog != null) {
                dailyRewardDialog.reward('D');
            }
        } else if(adsType == 'C') {
            adsType = 'B';
            if (relicDialog != null) {
                relicDialog.relicAdsFinish();
            }
        } else {
        	if(rewardData != null && mapDialog != null) { //광고 보상 dialog
        		// These four types are timed buffs: their start time is recorded and the ads
        		// dialog refreshed, but only when the map holds that dialog.
        		if(rewardData[0].equals("treasureAds") || rewardData[0].equals("goldAds") || rewardData[0].equals("speedAds") || rewardData[0].equals("jewelAds")) {
        			AdsDialog dialog = (AdsDialog)mapDialog.get("adsDialog");
                	
	                if(dialog != null) {
	                    DataManager.getInstance().setAdsBuffTime(rewardData[0], TimeUtils.millis());
	                    dialog.init();
	                }


					// jewelAds also grants a fixed reward of type J, amount 100, through the same
					// dialog used for direct rewards.
					if(rewardData[0].equals("jewelAds")) {
						String reward = " { \"name\" : \""+ GameUtils.getLocale().get("other.ads") +"\", \"reward\" : [ {\"type\" : \"J\",\"reward\" : \"100\", \"per\" : 10 } ] }";
						JsonReader jr = new JsonReader();
						JsonValue rewardJson = jr.parse(reward);

						if (windowStyle == null) {
							windowStyle = new Window.WindowStyle();
							windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
						}

						if(infiniteRewardAgainDialog == null) {
							infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, mapDialog);
						}
						infiniteRewardAgainDialog.init('A', rewardJson, 0, 0, 0);
						infiniteRewardAgainDialog.show(stage, null);
						// Bounds are set after show and centre a 500 by 340 dialog by subtracting
						// half its size from the screen centre.
						infiniteRewardAgainDialog.setBounds(Assets.WIDTH/2 - 250, Assets.HEIGHT/2 - 170, 500, 340);
					}
            	} else {
                	// Any other type is a direct reward: rewardData[0] becomes the JSON reward
                	// type and rewardData[1] its amount, so {"X", "500"} builds type X with reward
                	// 500.
                	DataManager.getInstance().setAdsTime(TimeUtils.millis(), "");

					if (windowStyle == null) {
						windowStyle = new Window.WindowStyle();
						windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
					}

					String reward = " { \"name\" : \""+ GameUtils.getLocale().get("other.ads") +"\", \"reward\" : [ {\"type\" : \""+rewardData[0]+"\",\"reward\" : \""+rewardData[1]+"\", \"per\" : 10 } ] }";
                	JsonReader jr = new JsonReader();
                	JsonValue rewardJson = jr.parse(reward);

					if(infiniteRewardAgainDialog == null) {
						infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, mapDialog);
					}
					infiniteRewardAgainDialog.init('A', rewardJson, 0, 0, 0);
					infiniteRewardAgainDialog.show(stage, null);
					infiniteRewardAgainDialog.setBounds(Assets.WIDTH/2 - 250, Assets.HEIGHT/2 - 170, 500, 340);
            	}
        	}
        }
    }
}
