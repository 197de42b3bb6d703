/*
 * Builds a banner that offers a reward for watching an ad, taking the reward type from DataManager
 * and scaling the amount by the last cleared defence wave. The constructor writes the reward into
 * rewardData before any click can arrive, so the button listener always reads finished values. The
 * same array goes to an optional RewardAdsListener. The main button either grants the reward
 * through a dialog when ads were bought or asks the platform helper to show an ad. The close icon
 * slides the banner away instead. Both paths record the ad time, refresh MainScreen and remove the
 * banner.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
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
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.dialog.InfiniteRewardAgainDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import com.zalnerex.dh.game.defence.utils.RewardAdsListener;

import java.util.Locale;

public class AdsRewardActor extends Table {
    /**
     * Index 0 holds the reward type code and index 1 holds the amount as a decimal string.
     */
    String[] rewardData = new String[2];
    private Stage stage;
    public AdsRewardActor(float x, final MainScreen mainScreen, final ObjectMap<String, WindowDialog> mapDialog, Stage stage, final RewardAdsListener rewardAdsListener) {
        this.mapDialog = mapDialog;
        this.stage = stage;
        this.mainScreen = mainScreen;
        setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));
        // With y = -95, the 95-high banner lies entirely below y = 0 of its parent.
        setBounds(x, -95, 350, 95);
        Image infoBox = new Image(GameUtils.getAtlas("gui").findRegion("textBox"));
        infoBox.setBounds(140, 15, 165, 65);

        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_gray")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_green")));
        final ImageButton ib = new ImageButton(imageButtonStyle);
        ib.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton ib = (ImageButton) actor;
                // The button is disabled first, so a second press cannot start another grant. If
                // anything below throws, the exception is discarded and the button stays disabled.
                ib.setDisabled(true);
                try {
                    boolean isFree = DataManager.getInstance().isBuyRewardAds();
                    if(isFree) {
                        // ads already bought: grant the reward directly
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        // The JSON holds one reward entry with the computed type, the computed
                        // amount and a per value of 10, named with the localized ads text.
                        String rData = " { \"name\" : \""+GameUtils.getLocale().get("other.ads")
                                +"\", \"reward\" : [ {"
                                +"\"type\" : \""+rewardData[0]+"\","
                                +"\"reward\" : \""+rewardData[1]+"\", \"per\" : 10 }"
                                +" ] }";
                        JsonValue jsonValue = new JsonReader().parse(rData);
                        InfiniteRewardAgainDialog dialog = new InfiniteRewardAgainDialog("", windowStyle, mapDialog);
                        dialog.init('A', jsonValue, 0, 0, 0);
                        dialog.show(AdsRewardActor.this.stage, null);
                        // The bounds are set after show, centring a 500×340 dialog on the Assets
                        // width and height.
                        dialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500, 340);

                        // Stores the current time in milliseconds as the ad time before MainScreen
                        // refreshes.
                        DataManager.getInstance().setAdsTime(TimeUtils.millis(), "");
                        mainScreen.refreshAdsReward();
                        remove();
                    } else {
                        // Without bought ads, this path only requests the ad. No reward is granted
                        // by the code shown here.
                        GameUtils.commonHelper.showRewardAds();
                        mainScreen.refreshAdsReward();
                        remove();
                    }
                } catch (Exception e) {
                }
            }
        });
        left();
        Image aImage = new Image(GameUtils.getAtlas("icon").findRegion("icon_unity"));
        aImage.setBounds(15, 8, 40, 40);
        // setPosition overrides the x and y from setBounds, leaving the 40×40 icon at (15,15)
        // inside the button.
        aImage.setPosition(15, 15);
        ib.addActor(aImage);
        Label label = new Label(GameUtils.getLocale().get("other.adsView"), GameUtils.getLabelStyleDefaultTextKo2());
        label.setBounds(55, 0, 80, 70);
        label.setAlignment(Align.center);
        ib.addActor(label);
        this.add(ib).width(150).height(70).padLeft(10).padRight(15);

        Image stone;
        // 300 is the fallback kept when no branch below assigns a value, which happens for type S
        // above wave 1000.
        int reward = 300;
        String rewardType = DataManager.getInstance().getAdsRewardType();
        int stageWave = DataManager.getInstance().getDefenceLastClearWave();
        if(rewardType.equals("G")) {
            stone = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));

            if(stageWave <= 50) {
                // Each gold tier adds a base to a step count times a rate, and integer division
                // truncates the step count before the multiply. Wave 30 gives 30*20/50 = 12 steps,
                // 12*1500 = 18000, so the reward is 118000. Wave 120 gives 2280/50 = 45 steps,
                // 45*1600 = 72000, so the reward is 272000.
                reward = 100000 + (stageWave * 20 / 50) * 1500;
            } else if(stageWave <= 100) {
                reward = 150000 + (stageWave * 19 / 50) * 1550;
            } else if(stageWave <= 150) {
                reward = 200000 + (stageWave * 19 / 50) * 1600;
            } else if(stageWave <= 200) {
                reward = 250000 + (stageWave * 19 / 50) * 1650;
            } else if(stageWave <= 250) {
                reward = 300000 + (stageWave * 19 / 50) * 1700;
            } else if(stageWave <= 300) {
                reward = 350000 + (stageWave * 19 / 50) * 1750;
            } else if(stageWave <= 350) {
                reward = 400000 + (stageWave * 19 / 50) * 1800;
            } else if(stageWave <= 400) {
                reward = 450000 + (stageWave * 19 / 50) * 1850;
            } else if(stageWave <= 500) {
                reward = 500000 + (stageWave * 19 / 50) * 1900;
            } else if(stageWave <= 700) {
                reward = 550000 + (stageWave * 18 / 50) * 1950;
            } else if(stageWave <= 1000) {
                reward = 600000 + (stageWave * 18 / 50) * 2000;
            } else if(stageWave <= 1300) {
                reward = 650000 + (stageWave * 18 / 50) * 2000;
            } else if(stageWave <= 1500) {
                reward = 700000 + (stageWave * 17 / 50) * 2000;
            } else if(stageWave <= 2000) {
                reward = 750000 + (stageWave * 17 / 50) * 2000;
            } else if(stageWave <= 2500) {
                reward = 800000 + (stageWave * 17 / 50) * 2000;
            } else if(stageWave <= 3000) {
                reward = 850000 + (stageWave * 16 / 50) * 2000;
            } else {
                // Above wave 3000 the base is 900000 with a 15/50 step factor. Wave 4000 gives
                // 1200 steps, and 900000 + 1200*2000 = 3300000.
                reward = 900000 + (stageWave * 15 / 50) * 2000;
            }
        } else if(rewardType.equals("J")) {
            stone = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
            reward = 30;
        } else if(rewardType.equals("S")) {
            stone = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
            // Stone rewards rise by 10 per 50-wave band, from 100 up to wave 50 to 290 up to wave
            // 1000.
            if(stageWave <= 50) {
                reward = 100;
            } else if(stageWave <= 100) {
                reward = 110;
            } else if(stageWave <= 150) {
                reward = 120;
            } else if(stageWave <= 200) {
                reward = 130;
            } else if(stageWave <= 250) {
                reward = 140;
            } else if(stageWave <= 300) {
                reward = 150;
            } else if(stageWave <= 350) {
                reward = 160;
            } else if(stageWave <= 400) {
                reward = 170;
            } else if(stageWave <= 450) {
                reward = 180;
            } else if(stageWave <= 500) {
                reward = 190;
            } else if(stageWave <= 550) {
                reward = 200;
            } else if(stageWave <= 600) {
                reward = 210;
            } else if(stageWave <= 650) {
                reward = 220;
            } else if(stageWave <= 700) {
                reward = 230;
            } else if(stageWave <= 750) {
                reward = 240;
            } else if(stageWave <= 800) {
                reward = 250;
            } else if(stageWave <= 850) {
                reward = 260;
            } else if(stageWave <= 900) {
                reward = 270;
            } else if(stageWave <= 950) {
                reward = 280;
            } else if(stageWave <= 1000) {
                reward = 290;
            }
        } else if(rewardType.equals("H")) {
            stone = new Image(GameUtils.getAtlas("icon").findRegion("hero_chest"));
            if(stageWave <= 100) {
                reward = 10;
            } else if(stageWave <= 200) {
                reward = 12;
            } else {
                reward = 15;
            }
        } else if(rewardType.equals("T")) {
            stone = new Image(GameUtils.getAtlas("icon").findRegion("icon_treasure"));
            reward = 10;
        } else {
            // An unknown type code yields no icon and a zero reward, and both are still written
            // into rewardData.
            stone = null;
            reward = 0;
        }
        rewardData[0] = rewardType;
        rewardData[1] = Integer.toString(reward);

        if(rewardAdsListener != null) {
            // The listener is given the rewardData array itself.
            rewardAdsListener.setAdsReward(rewardData);
        }

        this.add(stone).padRight(10);
        // Locale.KOREA formats with comma grouping, so 118000 shows as 118,000.
        Label label3 = new Label(String.format(Locale.KOREA, "%,d", reward), GameUtils.getLabelStyleNum1());
        label3.setAlignment(Align.left);
        this.add(label3).width(100);

        Image button = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        // At (310,50) with size 50, the icon reaches past the banner's 350 width and 95 height at
        // the top-right corner.
        button.setBounds(310, 50, 50, 50);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                MoveToAction moveAction = Actions.action(MoveToAction.class);
                // Slides the banner to y=-110, 15 units below its starting -95, over half a
                // second. The callback runs only after the move, so the slide stays visible.
                moveAction.setPosition(getX(),-110);
                moveAction.setDuration(0.5f);
                moveAction.setInterpolation(Interpolation.linear);
                AdsRewardActor.this.addAction(Actions.sequence(moveAction, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Closing records the ad time and refreshes MainScreen exactly as the
                        // button path does.
                        DataManager.getInstance().setAdsTime(TimeUtils.millis(), "");
                        mainScreen.refreshAdsReward();
                        remove();
                    }
                })));
            }
        });

        addActor(button);
    }

    private ObjectMap<String, WindowDialog> mapDialog;
    MainScreen mainScreen;
}
