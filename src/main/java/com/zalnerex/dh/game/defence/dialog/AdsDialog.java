/*
 * Builds a scrollable list of reward-ad buff rows, one per key in GameUtils.ADS_ARR, each with an
 * icon, a localized title, a countdown label and a play button. Buttons and labels are named by
 * key so draw can find them again with findActor. Pressing play either grants the buff directly
 * when isBuyRewardAds is set, or passes the key to rewardAdsListener and asks the helper to show a
 * reward ad. Start times live in DataManager. About once a second, draw turns them into a mm:ss
 * countdown that keeps the button disabled until the cycle ends, then clears the time and
 * re-enables it.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import com.zalnerex.dh.game.defence.utils.RewardAdsListener;

import java.util.concurrent.TimeUnit;

public class AdsDialog extends WindowDialog{

    /**
     * Indexed by the same position as GameUtils.ADS_ARR, so the order must match and ADS_ARR must
     * not be longer than this array.
     */
    String[] adsIconArr = {"infinite01", "speedAds", "icon_treasure", "shopJewel1"};

    /**
     * Only init sets this, and only to true. While it is true, draw keeps the speedAds button
     * disabled regardless of its timer.
     */
    boolean isPackageBuff = false;

    /**
     * Millisecond timestamp of the last countdown refresh; 0 makes the next draw refresh at once.
     */
    long checkTime = 0;
    /**
     * Counted in seconds, because draw compares it with elapsed milliseconds divided by 1000.
     */
    final int buffCycle = 1800; // 30분

    RewardAdsListener rewardAdsListener = null;

    public AdsDialog(String title, Window.WindowStyle windowStyle , RewardAdsListener rewardAdsListener) {
        super(title, windowStyle);

        this.rewardAdsListener = rewardAdsListener;

        exitBtn(550, -50);
        Image titleImage = new Image(GameUtils.getAtlas("gui").findRegion("Title_bg"));
        titleImage.setBounds( 190,-63, 220, 60);

        Label titleLabel = new Label(GameUtils.getLocale().get("other.adsViewBuff"), GameUtils.getLabelStyleDefaultTextKo3());
        titleLabel.setBounds(190,-63, 220, 45);
        titleLabel.setAlignment(Align.center);

        getTitleTable().addActor(titleImage);
        getTitleTable().addActor(titleLabel);


        TextureRegionDrawable textureRegionDrawableBg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));

        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_gray")));
        imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_green")));
        imageButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_green")));

        Table table = new Table();
        table.setBounds(0, 0 ,600,500);

        String lang = DataManager.getInstance().getLanguage();
        // Korean uses one label style and every other language uses another; the title position
        // below also shifts by 2 pixels per language.
        Label.LabelStyle labelStyle = lang.equals("ko")?GameUtils.getLabelStyleDefaultTextKo2():GameUtils.getLabelStyleDefaultTextKo4();
        for(int i=0; i<GameUtils.ADS_ARR.length; i++){
            final String key = GameUtils.ADS_ARR[i];
            Table subTable = new Table();
            subTable.setBackground(textureRegionDrawableBg);

            Image iconBg = new Image(GameUtils.getAtlas("gui").findRegion("ICON_colored_bg"));
            iconBg.setBounds(20,15,80,80);
            subTable.addActor(iconBg);

            Image icon = new Image(GameUtils.getAtlas("icon").findRegion(adsIconArr[i]));
            // Icon offsets are tuned per key; unmatched keys fall back to position 35,30 at the
            // region's own size.
            if(key.equals("goldAds")){
                icon.setBounds(35,30,45,45);
            }else if(key.equals("jewelAds")){
                icon.setBounds(35,25,45,45);
            }else if(key.equals("speedAds")){
                icon.setPosition(42,24);
            }else{
                icon.setPosition(35,30);
            }

            subTable.addActor(icon);

            Label titleLabel1 = new Label(GameUtils.getLocaleStr("label."+key), labelStyle);

            if(lang.equals("ko")){
                titleLabel1.setBounds(110, 40 ,350,60);
            }else{
                titleLabel1.setBounds(110, 38 ,350,60);
            }
            subTable.addActor(titleLabel1);

            Image timerIcon = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
            timerIcon.setPosition(110, 20);
            subTable.addActor(timerIcon);

            Label timeLabel = new Label("00:00:00", GameUtils.getLabelStyleNum2());
            // The name must stay "timeLabel_" + key because draw looks the label up by exactly
            // that string; the same holds for "playBtn_" + key.
            timeLabel.setName("timeLabel_"+key);
            timeLabel.setBounds(145, 20 ,150,30);
            subTable.addActor(timeLabel);

            ImageButton playBtn = new ImageButton(imageButtonStyle);
            playBtn.setName("playBtn_"+key);
            playBtn.setBounds(410, 20 ,150,70);
            playBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    ImageButton imageButton = (ImageButton)actor;

                    // With rewarded ads bought, the buff starts without watching an ad. jewelAds
                    // also adds 100 jewels and refreshes the jewel display.
                    if(DataManager.getInstance().isBuyRewardAds()){

                        // The stored millisecond start time is what draw counts down from.
                        DataManager.getInstance().setAdsBuffTime(key, TimeUtils.millis());

                        // 보물상자 광고
                        if(key.equals("jewelAds")){
                            try {
                                DataManager.getInstance().setJewel(true, 100);

                                // 보석 표시 새로고침
                                TextManager.getInstance().refreshLabelJewel();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Resetting checkTime here makes the next draw refresh immediately, so the
                        // button becomes disabled and the countdown appears without waiting up to
                        // a second.
                        init();
                    }else{
                        // The key is handed to the listener as a one-element array before
                        // showRewardAds is called.
                        String[] keyArr = {key};
                        AdsDialog.this.rewardAdsListener.setAdsReward(keyArr);
                        GameUtils.commonHelper.showRewardAds();

                    }
                }
            });

            Image iconUnity = new Image(GameUtils.getAtlas("icon").findRegion("icon_unity"));
            iconUnity.setBounds(15,8,40,40);
            // setPosition replaces the x and y from setBounds, leaving the icon 40x40 at 15,15.
            iconUnity.setPosition(15,15);
            playBtn.addActor(iconUnity);

            Label adsInfoLabel = new Label(GameUtils.getLocale().get("other.adsView"), GameUtils.getLabelStyleDefaultTextKo2());
            adsInfoLabel.setBounds(55, 0 ,80,70);
            adsInfoLabel.setAlignment(Align.center);
            playBtn.addActor(adsInfoLabel);

            subTable.addActor(playBtn);

            table.add(subTable).width(580).height(110).padBottom(10).row();
        }

        ScrollPane scrollPane = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());
        scrollPane.setBounds(0, 20 ,600,440);
        getContentTable().addActor(scrollPane);




    }

    @Override
    public void init() {
        checkTime = 0;
        // Any non-empty buff package string counts as an active package buff.
        if(!DataManager.getInstance().getBuffPackage().equals("")){
            isPackageBuff = true;
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // draw runs every frame; this check limits countdown work to about once per second.
        if(System.currentTimeMillis() - checkTime > TimeUnit.SECONDS.toMillis(1)){
            checkTime = System.currentTimeMillis();

            for(int i=0; i<GameUtils.ADS_ARR.length; i++) {
                String adsKey = GameUtils.ADS_ARR[i];

                ImageButton imageButton = findActor("playBtn_"+adsKey);

                // 속도 광고보기 , 패키지 버프 발동 시
                if(adsKey.equals("speedAds") && isPackageBuff){
                    if(imageButton != null && !imageButton.isDisabled()){
                        imageButton.setDisabled(true);
                    }
                }else{

                    long startTime = DataManager.getInstance().getAdsBuffTime(adsKey);

                    if(startTime > 0){
                        Label timeLabel = (Label) findActor("timeLabel_" + adsKey);
                        if(timeLabel!= null){

                            // Example: with a start 100 seconds ago, diffSeconds is 100 and
                            // limitTime is 1700, giving min 28, sec 20 and the text "28:20".
                            long duration  = TimeUtils.millis() - startTime;
                            long diffSeconds = duration / 1000;

                            // The comparison is strict, so at exactly 1800 seconds the label shows
                            // "00:00" and the reset happens on the next refresh.
                            if(diffSeconds > buffCycle){
                                if(imageButton != null){
                                    imageButton.setDisabled(false);
                                }
                                timeLabel.setText("00:00:00");
                                // Clearing the time to 0 sends later refreshes to the branch that
                                // re-enables the button.
                                DataManager.getInstance().setAdsBuffTime(adsKey, 0);
                            }else{
                                if(imageButton != null && !imageButton.isDisabled()){
                                    imageButton.setDisabled(true);
                                }

                                // 남은시간
                                int limitTime = (int)(buffCycle - diffSeconds);

                                String timeStr = "";
                                if(limitTime < 60){
                                    // Under a minute the minutes part is fixed; for example, 7
                                    // seconds left gives "00:07".
                                    timeStr = "00:" + ((limitTime<10)?"0"+limitTime:limitTime);
                                }else{
                                    int min = limitTime / 60;
                                    int sec = limitTime % 60;

                                    timeStr = ((min<10)?"0"+min:min) + ":" + ((sec<10)?"0"+sec:sec);
                                }

                                timeLabel.setText(timeStr);

                            }
                        }
                    }else{
                        // With no stored start time the button is re-enabled, for example after
                        // the timer above was cleared.
                        if(imageButton != null && imageButton.isDisabled()){
                            imageButton.setDisabled(false);
                        }
                    }
                }
            }
        }

    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // The click sound plays before the dialog is shown.
        SoundManager.getInstance().playSoundUiClick();
        return super.show(stage, action);
    }
}
