/*
 * Shows a daily-reward board with a countdown, the reward icon and amount, an ad button marked "X
 * 2" and a plain claim button. init reads the day index from DataManager.getDailyRewardType. It
 * enables the buttons only while that index is below dailyRewardActor.dailyRewardTypes.length and
 * GameUtils.dailyRewardTypeTime minus playDailyTime has reached zero. When the day changes, init
 * also rebuilds rewardData. reward advances the day, restarts the countdown from the next entry of
 * dailyRewardTypes, and opens an InfiniteRewardAgainDialog with the claimed reward as JSON. draw
 * re-syncs both buttons to dailyRewardActor.isMark once per second.
 */
package com.zalnerex.dh.game.defence.dialog;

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
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.manager.DailyRewardActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import com.zalnerex.dh.game.defence.utils.RewardAdsListener;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DailyRewardDialog extends WindowDialog {


    Image rewardImg = null;
    Label rewardLabel = null;
    ImageButton btn1, btn2;
    ObjectMap<String, WindowDialog> mapDialog;
    /**
     * Holds the reward code in slot 0 and the amount as a string in slot 1. init writes it
     * whenever the day changes and reward reads it.
     */
    String[] rewardData = new String[2];
    /**
     * Holds the day string that init last built content for. It starts empty, so the first init
     * always builds.
     */
    String beforeRewardType = "";
    DailyRewardActor dailyRewardActor;
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    RewardAdsListener rewardAdsListener;
    /**
     * Holds the time of the last button sync in draw, in milliseconds. It starts at 0, so the
     * first draw always syncs.
     */
    long checkTime = 0;
    public Label timeLabel;

    public DailyRewardDialog(String title, Window.WindowStyle windowStyle, DailyRewardActor dailyRewardActor, RewardAdsListener rewardAdsListener, ObjectMap<String, WindowDialog> mapDialog) {
        super(title, windowStyle);

        this.dailyRewardActor = dailyRewardActor;
        this.mapDialog = mapDialog;

        this.rewardAdsListener = rewardAdsListener;
        setModal(true);

        // 드래그 설정
        setMovable(false);
        setResizable(false);

        //나가기
        Image exitImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        exitImg.setBounds(400, 330, 50, 50);
        exitImg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();

                hide(null);
            }
        });

        Image background = new Image(GameUtils.getAtlas("gui").findRegion("UI_board_wood"));
        // Content actors are placed with addActor and absolute bounds, not table cells, so these
        // coordinates are relative to the content table.
        background.setBounds(0, 30, 450,340);
        getContentTable().addActor(background);

        Table innerTable = new Table();
        innerTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board"))));
        innerTable.setBounds(20, 90, 410,240);
        getContentTable().addActor(innerTable);

        // Added after the boards because scene2d draws children in insertion order, which keeps
        // the close icon on top.
        getContentTable().addActor(exitImg);

        Image timeBg = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        timeBg.setBounds(25, 43, 400,50);
        getContentTable().addActor(timeBg);

        // Copies the actor's current countdown text. The fallback "00:00" is used when the actor's
        // label is missing or empty.
        String rewardTypeTime = "00:00";
        if(dailyRewardActor.timeLabel != null && dailyRewardActor.timeLabel.getText().length > 0) {
            rewardTypeTime = dailyRewardActor.timeLabel.getText().toString();
        }
        timeLabel = new Label(GameUtils.getLocaleStr("other.time.remaining") +" "+ rewardTypeTime, GameUtils.getLabelStyleDefaultTextKo2());
        timeLabel.setBounds(25, 43, 400,50);
        timeLabel.setAlignment(Align.center);
        getContentTable().addActor(timeLabel);


        Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("TTL_ribbon_black"));
        titleBg.setBounds(100, 335, 250, 60);
        Label titleLabel = new Label(GameUtils.getLocale().get("other.dailyReward"), GameUtils.getLabelStyleDefaultTextKo());
        titleLabel.setBounds(100, 335, 250, 55);
        titleLabel.setAlignment(Align.center);
        getContentTable().addActor(titleBg);
        getContentTable().addActor(titleLabel);

        Image rewardBg = new Image(GameUtils.getAtlas("gui").findRegion("Item_explanation"));
        rewardBg.setBounds(140, 200, 170,100);
        getContentTable().addActor(rewardBg);

        // Starts without a drawable; init supplies one for the current day.
        rewardImg = new Image();

        rewardImg.setBounds(210, 265, 30,30);
        getContentTable().addActor(rewardImg);

        rewardLabel = new Label("", GameUtils.getLabelStyleNum1());
        rewardLabel.setBounds(150, 220, 150,30);
        rewardLabel.setAlignment(Align.center);
        getContentTable().addActor(rewardLabel);


        // 버튼 스타일을 만들기
        ImageButton.ImageButtonStyle imgBtnStyle1 = new ImageButton.ImageButtonStyle();
        imgBtnStyle1.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));// 기본 이미지
        imgBtnStyle1.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        imgBtnStyle1.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        // 버튼을 만들기
        btn1 = new ImageButton(imgBtnStyle1);
        // Both buttons stay disabled until init finds the reward available.
        btn1.setDisabled(true);
        btn1.setBounds(80, 110, 140, 70);
        Image videoImg1 = new Image( GameUtils.getAtlas("icon").findRegion("icon_unity"));
        videoImg1.setBounds(10, 16, 45, 40);
        btn1.addActor(videoImg1);
        // The "X 2" matches reward('D'), which doubles the amount.
        Label XLabel = new Label("X 2", GameUtils.getLabelStyleNum3());
        XLabel.setBounds(55, 0, 60,70);
        XLabel.setAlignment(Align.center);
        btn1.addActor(XLabel);
        getContentTable().addActor(btn1);

        btn2 = new ImageButton(imgBtnStyle1);
        btn2.setDisabled(true);
        btn2.setBounds(230, 110, 140, 70);
        Label okLabel = new Label(GameUtils.getLocaleStr("other.reward"), GameUtils.getLabelStyleDefaultTextKo());
        okLabel.setBounds(0, 0, 140, 70);
        okLabel.setAlignment(Align.center);
        btn2.addActor(okLabel);
        getContentTable().addActor(btn2);


        // Seeds a reward so rewardData is filled even before init has run.
        rewardData[0] = "G";
        rewardData[1] = "10000";

        btn2.addListener(new ChangeListener() { // 버튼의 이벤트 등록
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The plain claim passes 'B', which any type other than 'D' treats as the
                // undoubled amount.
                reward('B');
            }
        });




        // 버튼의 이벤트 등록
        btn1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Players for whom isBuyRewardAds is true get the doubled reward at once, without
                // an ad.
                if(DataManager.getInstance().isBuyRewardAds()) {
                    reward('D');
                }
                else {
                    // Otherwise the same availability check as reward runs first. Only then is
                    // this dialog handed to the ads listener with type 'D' and an ad requested; no
                    // reward is granted here.
                    int day = Integer.parseInt(DataManager.getInstance().getDailyRewardType());
                    if (day < DailyRewardDialog.this.dailyRewardActor.dailyRewardTypes.length
                            && (int) (GameUtils.dailyRewardTypeTime - GameUtils.playDailyTime) <= 0) {
                        if (DailyRewardDialog.this.rewardAdsListener != null) {

                            DailyRewardDialog.this.rewardAdsListener.setDailyRewardActor(DailyRewardDialog.this);
                            DailyRewardDialog.this.rewardAdsListener.setAdsType('D');
                            GameUtils.commonHelper.showRewardAds();
                        }
                    }
                }
            }
        });
    }



    /**
     * Does nothing unless a day remains and the countdown has reached zero. Type 'D' doubles the
     * amount; any other type uses it as stored.
     */
    public void reward(char type) {
        int day = Integer.parseInt(DataManager.getInstance().getDailyRewardType());
        if(day < dailyRewardActor.dailyRewardTypes.length
                && (int) (GameUtils.dailyRewardTypeTime-GameUtils.playDailyTime) <= 0) {
            String name = GameUtils.getLocale().get("other.reward");
            String t = rewardData[0];
            String cost = rewardData[1];
            // the ad reward doubles the amount
            if(type == 'D') {
                // Example: "10000" becomes "20000".
                cost = Integer.toString(Integer.parseInt(cost)*2);
            }

            try {
                // The next day is stored and init runs before the JSON is used. init then sees a
                // new day string and rewrites rewardData for the next reward, but t and cost were
                // already copied, so the popup still shows the reward just claimed.
                day++;

                // Builds a single-entry reward array with a fixed per of 10, which is parsed below
                // and passed to InfiniteRewardAgainDialog.init.
                String json = " { \"name\" : \"" + name + "\", \"reward\" : [ {\"type\" : "
                        + "\"" + t + "\",\"reward\" : \"" + cost + "\", \"per\" : 10 } ] }";
                btn1.setDisabled(true);
                btn2.setDisabled(true);

                DataManager.getInstance().setDailyRewardType(Integer.toString(day));
                init();
                // After the last day, the countdown is zeroed and the actor's label cleared.
                // Otherwise the next wait is read from dailyRewardTypes at the new index.
                if(day >= dailyRewardActor.dailyRewardTypes.length) {
                    GameUtils.dailyRewardTypeTime = 0;
                    dailyRewardActor.timeLabel.setText("");
                    dailyRewardActor.isCheck = false;
                }
                else {
                    dailyRewardActor.isCheck = true;
                    GameUtils.dailyRewardTypeTime = dailyRewardActor.dailyRewardTypes[day];
                }
                // Clearing isMark makes draw disable both buttons on its next one-second check.
                dailyRewardActor.isMark = false;
                // Restarts the elapsed time, so the new wait counts from zero.
                GameUtils.playDailyTime = 0;

                JsonReader jsonReader = new JsonReader();
                JsonValue jsonValue = jsonReader.parse(json);

                // The popup is created on first use and reused afterwards.
                if (infiniteRewardAgainDialog == null) {
                    WindowStyle windowStyle = new WindowStyle();
                    BitmapFont font = Assets.manager.get(Assets.font_06, BitmapFont.class);
                    windowStyle.titleFont = font;
                    infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, mapDialog);
                }
                // A reward code of "T" opens the popup in mode 'O'; every other code uses 'A'.
                char c = 'A';
                if (t.equals("T")) {
                    c = 'O';
                }
                infiniteRewardAgainDialog.init(c, jsonValue, 0, 0, 0);
                infiniteRewardAgainDialog.show(getStage(), null);
                // Centres the 500 by 340 popup on the screen after it is shown.
                infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500, 340);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Button states are refreshed on every call, but the reward content is rebuilt only when the
     * stored day string differs from the one last built.
     */
    @Override
    public void init() {
        String alldayStr = DataManager.getInstance().getDailyRewardType();
        int day = Integer.parseInt(alldayStr);

        if(day < dailyRewardActor.dailyRewardTypes.length) {
            if((int) (GameUtils.dailyRewardTypeTime-GameUtils.playDailyTime) <= 0) {
                btn1.setDisabled(false);
                btn2.setDisabled(false);
            }
            else {
                btn1.setDisabled(true);
                btn2.setDisabled(true);
            }
        }
        else {
            btn1.setDisabled(true);
            btn2.setDisabled(true);
        }


        if(alldayStr.equals(beforeRewardType)) {
            return;
        }

        beforeRewardType = alldayStr;
        int cost = 20;
        boolean isFinish = false;
        // On day 0 the gold amount depends on the last cleared wave, with integer division.
        // Example: wave 30 gives 30*20/50 = 12, and 12*1600 = 19200, so the total is 100000 +
        // 19200 = 119200. Wave 120 gives 48*1600 = 76800, so the total is 200000 + 76800 = 276800.
        if(alldayStr.equals("0")) {
            rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_gold"))));
            int stage = DataManager.getInstance().getDefenceLastClearWave();
            if (stage <= 50) {
                cost = 100000;
                cost += stage * 20 / 50 * 1600;
            }
            else if (stage <= 100) {
                cost = 200000;
                cost += stage * 20 / 50 * 1600;
            }
            else if (stage <= 150) {
                cost = 200000;
                cost += stage * 20 / 50 * 1600;
            }
            else if (stage <= 300) {
                cost = 300000;
                cost += stage * 20 / 50 * 1650;
            }
            else if (stage <= 500) {
                cost = 400000;
                cost += stage * 20 / 50 * 1700;
            }
            else if (stage <= 700) {
                cost = 500000;
                cost += stage * 20 / 50 * 1750;
            }
            else if (stage <= 1000) {
                cost = 1000000;
                cost += stage * 20 / 50 * 1800;
            }
            else if (stage <= 1500) {
                cost = 1500000;
                cost += stage * 20 / 50 * 1850;
            }
            else if (stage <= 2000) {
                cost = 2000000;
                cost += stage * 20 / 50 * 1900;
            }
            else if (stage <= 2500) {
                cost = 2500000;
                cost += stage * 20 / 50 * 1950;
            }
            else {
                cost = 3000000;
                cost += stage * 20 / 50 * 2000;
            }
            rewardData[0] = "G";

        }
        else if(alldayStr.equals("1")) {
            cost = 50;
            rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("stone"))));
            int stage = DataManager.getInstance().getDefenceLastClearWave();
            if (stage <= 50) {
                cost = 50;
            }
            else if (stage <= 100) {
                cost = 60;
            }
            else if (stage <= 150) {
                cost = 70;
            }
            else if (stage <= 200) {
                cost = 80;
            }
            else if (stage <= 250) {
                cost = 90;
            }
            else{
                cost = 100;
            }
            rewardData[0] = "S";

        }
        else if(alldayStr.equals("2")) {
            cost = 50;
            rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_jewel"))));
            rewardData[0] = "J";

        }
        else if(alldayStr.equals("3")) {
            rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_treasure"))));
            rewardData[0] = "T";
        }
        else if(alldayStr.equals("4")) {
            rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone"))));
            rewardData[0] = "F";
        }
        else if(alldayStr.equals("5")) {
            rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("occupyStone"))));
            rewardData[0] = "P";
        }
        else {
            rewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("crown"))));
            cost = 10;
            rewardData[0] = "G";
            btn1.setDisabled(true);
            btn2.setDisabled(true);
            isFinish = true;
        }

        // The treasure icon is drawn larger. Its x of 202.5 plus half its width of 45 gives 225,
        // the same centre as 210 + 15 for the normal 30-wide icon.
        if(alldayStr.equals("3")) {
            rewardImg.setBounds(202.5f, 260, 45,40);
        }
        else {
            // The icon is shrunk back only when an earlier day enlarged it.
            if(rewardImg.getWidth() >= 31) {
                rewardImg.setBounds(210, 265, 30, 30);
            }
        }
        if(isFinish) {
            rewardData[1] = Integer.toString(cost);
            rewardLabel.setText("Finish");
        }
        else {
            rewardData[1] = Integer.toString(cost);
            // The format adds grouping separators, for example 119200 becomes "119,200".
            rewardLabel.setText(String.format(Locale.KOREA, "%,d", cost));
        }
    }

    /**
     * Besides normal drawing, this keeps the buttons in line with dailyRewardActor.isMark. The
     * check runs at most once per second and only toggles when the state differs.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        long currentTime = System.currentTimeMillis();
        if(currentTime - checkTime > TimeUnit.SECONDS.toMillis(1)) {
            checkTime = System.currentTimeMillis();

            if(dailyRewardActor.isMark) {
                if(btn1 != null && btn2 != null && btn1.isDisabled()) {
                    btn1.setDisabled(false);
                    btn2.setDisabled(false);
                }
            }
            else {
                if(btn1 != null && btn2 != null && !btn1.isDisabled()) {
                    btn1.setDisabled(true);
                    btn2.setDisabled(true);
                }
            }
        }
    }



}
