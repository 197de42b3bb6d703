/*
 * Shows a daily attendance board and grants its rewards. The constructor builds the title ribbon
 * and loads the reward table; init lays out one tile per table entry and the claim button; show
 * resets the clock; and draw, once a server time exists, ticks a local copy of it each second to
 * enable the button or show a countdown. reward checks the time again on a background thread, then
 * applies the reward on the render thread. The saved attendance string "day:time" is split into
 * the shared attendance array, which init, draw and reward all read; reward replaces it after
 * saving.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * The attendance dialog
 */
public class AttendanceDialog extends WindowDialog {

    /**
     * Milliseconds: draw seeds it from the decrypted server time, adds the time elapsed since that
     * time was fetched, then adds 1000 per tick; show resets it to 0 so the next tick reads the
     * server time again.
     */
    private long serverTime                 = 0L;   // 서버시간
    /**
     * Also in milliseconds; draw subtracts it from serverTime and divides by 1000 to get the
     * seconds since the last claim.
     */
    private long attendanceTime             = 0L;   // 출석 보상을 받은 시간

    /**
     * Seconds gathered from frame deltas; draw runs its update only when this reaches 1.0, then
     * sets it back to 0.
     */
    private float attendanceCheckTime       = 0.0f;
    /**
     * Holds the two parts of the saved attendance string: index 0 is the last rewarded day and
     * index 1 is the claim time, where "0" means nothing has been claimed yet.
     */
    private String attendance[];
    private JsonValue attendanceJson        = null;

    /**
     * Seconds in one day (86400); a claim is allowed only when more than this many seconds have
     * passed since the last one.
     */
    private final int attendanceCycle       = 24*60*60;

    private ImageTextButton attendanceBtn   = null;
    /**
     * Set while reward is waiting for the server; while it is true, draw never re-enables the
     * button, even after a day has passed.
     */
    private boolean isRewarding             = false;

    public AttendanceDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);

        // The ribbon and the label share the same bounds; the label is added after the image, so
        // it is drawn on top.
        final Image titleImg = new Image( GameUtils.getAtlas("gui").findRegion("TITLE_RIBBON_yellow") );
        titleImg.setBounds(275, -37, 250, 57);

        final Label titleLabel = new Label( GameUtils.getLocale().get("other.attendanceReward"), GameUtils.getLabelStyleDefaultTextKo3() );
        titleLabel.setBounds(275, -37, 250, 57);
        titleLabel.setAlignment(Align.center);

        getTitleTable().addActor(titleImg);
        getTitleTable().addActor(titleLabel);

        // exit button
        this.exitBtn(740, -40);

        this.setModal(true);
        this.setMovable(false);
        this.setResizable(false);

        // Each child of this table is keyed by its day number as a string; init builds one tile
        // per child, and reward looks up a child by that same key.
        attendanceJson = DataManager.getInstance().getOtherLevelTbl().get("attendanceTbl");
    }

    @Override
    public void init() {
        super.init();

        final Table contentTbl = new Table();
        contentTbl.row().padBottom( 5 );

        // If the saved string cannot be parsed, this stays at 1, so only the tile for day 1 gets a
        // check mark.
        int rewardDay = 1;
        try {
            attendance = DataManager.getInstance().getAttendance().split(":");
            rewardDay = Integer.parseInt( attendance[0] );

            attendanceTime = GameUtils.getServerTimeConvert( Long.parseLong( attendance[1] ), null );

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tiles are named "dayTbl_" plus the day key, so reward can find a tile later with
        // findActor.
        for(JsonValue child : attendanceJson ) {

            final String day = child.name();
            final int dayCnt = Integer.parseInt( day );

            Table dayTable = new Table();
            dayTable.setName("dayTbl_"+day);
            dayTable.setBackground( new TextureRegionDrawable( new TextureRegion( GameUtils.getAtlas("gui").findRegion("Item_explanation")) ));

            Label daySubject = new Label(day+GameUtils.getLocale().get("other.day"), GameUtils.getLabelStyleDefaultTextKo2());
            daySubject.setWidth(140);
            daySubject.setPosition(0, 72);
            daySubject.setAlignment(Align.center);

            dayTable.addActor( daySubject );

            Image jewelImg = new Image( GameUtils.getAtlas("icon").findRegion("icon_jewel") );
            jewelImg.setPosition(50, 27);

            Image stoneImg = new Image( GameUtils.getAtlas("icon").findRegion("stone") );
            stoneImg.setPosition(20, 28);

            dayTable.addActor( stoneImg );
            dayTable.addActor( jewelImg );

            Image img = new Image( GameUtils.getAtlas("icon").findRegion("Color_ICON_ParchmentA-TextS") );
            img.setBounds(90, 27, 30, 30);
            dayTable.addActor( img );

            int stone   = child.getInt("jewel");
            int jewel   = child.getInt("occupy");

            Label stoneLabel = new Label( "", GameUtils.getLabelStyleNum2() );
            stoneLabel.setBounds( 20, 7, 50, 20 );
            stoneLabel.setAlignment( Align.center );
            dayTable.addActor( stoneLabel );

            Label jewelLabel = new Label( "", GameUtils.getLabelStyleNum2() );
            jewelLabel.setBounds( 70, 7, 70, 20 );
            jewelLabel.setAlignment( Align.center );
            dayTable.addActor( jewelLabel );

            // With the double-attendance event on, both labels show twice the table value in gold;
            // otherwise they show the plain value in white.
            if( DataManager.getInstance().isDoubleAttendance() ) {
                stoneLabel.setText( " X "+(stone * 2) );
                stoneLabel.setColor( Color.GOLD );

                jewelLabel.setText( "X "+(jewel * 2) );
                jewelLabel.setColor( Color.GOLD );

            } else {
                stoneLabel.setText( " X "+stone );
                stoneLabel.setColor( Color.WHITE );

                jewelLabel.setText( "X "+jewel );
                jewelLabel.setColor( Color.WHITE );
            }

            // Every day up to and including the last rewarded day gets a check mark; for example,
            // rewardDay 3 marks days 1, 2 and 3. Each mark is named "rewardImg_" plus the day so a
            // cycle reset can remove it.
            if( dayCnt <= rewardDay ) {
                Image rewardImg = new Image( GameUtils.getAtlas("icon").findRegion("Check_icon_orange") );
                rewardImg.setName("rewardImg_"+day);
                rewardImg.setPosition(57, 25);
                dayTable.addActor( rewardImg );

            }

            contentTbl.add( dayTable ).width( 140 ).height( 105 ).padRight( 5 );
            // Starts a new row after every fifth day, so days 1 to 15 form three rows of five.
            if( Integer.parseInt( day ) % 5 == 0 ) contentTbl.row().padBottom( 5 );
        }

        final ImageTextButton.ImageTextButtonStyle btnStyle = new ImageTextButton.ImageTextButtonStyle();
        btnStyle.font = Assets.manager.get( Assets.font_05, BitmapFont.class );
        btnStyle.up = new TextureRegionDrawable( new TextureRegion( GameUtils.getAtlas("gui").findRegion("textBtn") ) );
        btnStyle.down = new TextureRegionDrawable( new TextureRegion( GameUtils.getAtlas("gui").findRegion("textBtn_down") ) );
        btnStyle.disabled = new TextureRegionDrawable( new TextureRegion( GameUtils.getAtlas("gui").findRegion("textBtn_disabled") ) );

        // The button starts disabled with no text; draw later enables it or writes the countdown
        // into it.
        attendanceBtn = new ImageTextButton("", btnStyle);
        attendanceBtn.setDisabled(true);
        attendanceBtn.setBounds( 300, -58, 140, 50);
        contentTbl.addActor(attendanceBtn);

        attendanceBtn.addListener( new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // A disabled ImageTextButton can still receive clicks, so this check stops a
                // second claim while one is pending.
                if( attendanceBtn.isDisabled() )
                    return;

                // network check
                if( GameUtils.commonHelper.isNetwork() ) {
                    // Disabled before reward runs, so repeated clicks during the network call do
                    // nothing.
                    attendanceBtn.setDisabled( true );

                    // 프로그래스바를 출력해준다
                    reward();

                } else {
                    // The toast comes from a pool and is also added to GameUtils.poolArray, which
                    // keeps it listed alongside the other pooled objects.
                    ToastMessage toastMsg = Pools.obtain( ToastMessage.class );

                    if( toastMsg != null ) {
                        toastMsg.init( GameUtils.getLocale().get("error.connection") );

                        if( getStage() != null )
                            getStage().addActor( toastMsg );

                        if( GameUtils.poolArray != null )
                            GameUtils.poolArray.add( toastMsg );
                    }
                }
            }
        } );

        // The button is placed with absolute bounds inside contentTbl, outside the table's cell
        // layout, at a negative y below the last row.
        getContentTable().add( contentTbl ).width( 740 ).padBottom( 25 ).center();
    }

    @Override
    public Dialog show(Stage stage, Action action) {

        // Requests the server time if none has been fetched; draw does nothing until
        // GameUtils.serverTime is set.
        if( GameUtils.serverTime == null )
            GameUtils.getServieTime();

        // Starting at 1.0 makes the first draw with a server time run the update at once, instead
        // of waiting a second.
        attendanceCheckTime = 1.0f; // 자료 보여주기를 위해
        serverTime = 0L;

        return super.show(stage, action);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // server time이 셋팅되었을 경우
        if( GameUtils.serverTime != null ) {
            // Delta time is only gathered once the server time exists, so the one-second timer
            // starts from that point.
            attendanceCheckTime += Gdx.graphics.getDeltaTime();

            if( attendanceCheckTime >= 1.0f ) {

                attendanceCheckTime = 0.0f;

                // 초당 갱신되는 서버시간의 표시
                // 처음에는 서버 시간이 0이다
                if( serverTime <= 0L ) {
                    try {
                        // The stored server time is AES-encrypted text holding a long, and so is
                        // beginServerTime. Adding the milliseconds passed since beginServerTime
                        // moves the value to the current moment.
                        serverTime = Long.parseLong( EncryptUtils.getInstance().decryptAES(GameUtils.serverTime) );

                        // When GameUtils.isServerTimeCheck rejects the time, the dialog hides
                        // itself; the next show resets serverTime so the check runs again.
                        if( GameUtils.isServerTimeCheck(serverTime) ) {
                            long beginServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
                            serverTime += (TimeUtils.millis() - beginServerTime);

                            // A player who has never claimed is offered the reward as soon as the
                            // server time is known, without waiting for the 24-hour check below.
                            if( attendance != null ) {
                                // 전에 선물을 받은적이 없다면 오늘 받아 갈수 있게 셋팅을 해준다
                                if( attendance[1].equals("0") ) {
                                    attendanceBtn.setDisabled( false );
                                    attendanceBtn.setText( GameUtils.getLocale().get("other.attendanceReward") );
                                }
                            }

                        } else {
                            // 정확도를 높이기 위해서 server time을 다시 check 해야 한다
                            hide(null);
                            return;
                        }
                    } catch (Exception e) {

                    }

                } else {
                    // 서버 시간에 1초를 추가해 준다
                    serverTime += 1000;
                }

                // Cycle is 0 when no server time has been parsed yet, which keeps the button on
                // "00:00:00" rather than enabling it.
                long cycle = 0L;
                if( serverTime > 0L ) {
                    // 오늘 선물을 받는 시간이 셋팅이 안되었을 경우에는 [현재 서버 시간] 한다
                    if( attendanceTime <= 0L )
                        attendanceTime = GameUtils.getServerTimeConvert(serverTime, null);

                    cycle = ( serverTime - attendanceTime ) / 1000;
                }

                //서버 시간과 선물을 받은 시간의 비교 [24시간이 넘을경우]
                if( cycle > attendanceCycle && !isRewarding ) {
                    attendanceBtn.setDisabled(false);
                    attendanceBtn.setText(GameUtils.getLocale().get("other.attendanceReward"));

                } else {
                    // The countdown is written only into a disabled button, so it never replaces
                    // the claim label of an enabled one.
                    if( attendanceBtn.isDisabled() ) {
                        String timeStr = "00:00:00";

                        if( serverTime > 0L && cycle > 0 && attendanceTime > 0L ) {
                            // Remaining seconds until the next claim. For example, cycle 3661
                            // gives time 82739, which is 22 h (79200), 58 min (3480) and 59 s, so
                            // the text is "22:58:59".
                            long time = 24*60*60 - cycle;

                            long hours      = time / 3600;
                            long minutes    = (time % 3600) / 60;
                            long seconds    = time % 60;

                            String _hours   = Long.toString(hours);
                            String _minutes = Long.toString(minutes);
                            String _seconds = Long.toString(seconds);

                            if( hours < 10 ) {
                                _hours = "0"+hours;
                            } else if( hours > 24 ) {
                                _hours = "24";
                            }

                            if( minutes < 10 )
                                _minutes = "0"+minutes;

                            if( seconds < 10 )
                                _seconds = "0"+seconds;

                            timeStr = _hours+":"+_minutes+":"+_seconds;
                        }

                        // If cycle is above a day while isRewarding is true, time is negative and
                        // the text contains "-", so the old text is kept.
                        if( timeStr.indexOf("-") <= -1 )
                            attendanceBtn.setText( timeStr );
                    }
                }
            }
        }
    }

    /**
     * 출석보상을 받기 위한 메소드
     */
    public void reward() {

        // The shared progress dialog is put on this dialog's stage before the thread starts, so it
        // shows while the server call is in progress.
        ProgressBarDialog fixProgressBarDialog = GameUtils.getProgressBarDialog();

        // 메시지 띄우시 시작
        fixProgressBarDialog.beginMsg( GameUtils.getLocaleStr("other.wait") );
        this.getStage().addActor( fixProgressBarDialog );

        // The server call runs off the render thread. Every change to actors and game data is
        // posted back with Gdx.app.postRunnable, because scene2d must be changed on the render
        // thread.
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // 서버와 연동해서 다시한번더 확인해야 한다
                    isRewarding = true;

                    // Fetches the current time from the server and stores it in GameUtils, which
                    // also updates what draw reads.
                    final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();
                    GameUtils.setServerTime( _serverTimeStr );

                    Gdx.app.postRunnable( new Runnable() {
                        @Override
                        public void run() {

                            // progress bar dialog 종료
                            if( GameUtils.progressBarDialog != null )
                                GameUtils.progressBarDialog.endMsg();

                            try {
                                // The server's string is used as the current time in milliseconds,
                                // compared against the saved claim time passed through
                                // getServerTimeConvert.
                                final long _t = Long.parseLong(_serverTimeStr);

                                if( _serverTimeStr != null ) {
                                    // 마지막 보상을 받은 시간
                                    long _beginTime = Long.parseLong( attendance[1] );
                                    boolean isReward = false;

                                    // 초기 값이거나 24(86400sec)시간이 지났으면 새로 받을수 있다
                                    if( _beginTime <= 0 || (_t - GameUtils.getServerTimeConvert(_beginTime, null)) / 1000 > attendanceCycle)
                                        isReward = true;

                                    // 이시간은 완료를 받지 못하더라도 출석부의 시간을 셋팅을 해준다
                                    attendanceTime = GameUtils.getServerTimeConvert(_t, null);

                                    if( isReward ) {
                                        // 서버시간을 셋팅을 해준다
                                        serverTime = _t;

                                        SoundManager.getInstance().playSound("click1");

                                        // The day before saving is kept so the code can tell
                                        // whether the cycle went from day 15 back to day 1.
                                        String beforeDay = attendance[0];

                                        // 출석 정보 저장
                                        DataManager.getInstance().setAttendance(_t);

                                        // Counts one attendance toward quest type 'A'.
                                        QuestManager.getInstance().setQuestData('A', 1L);

                                        // 정보를 다시 가져온다
                                        attendance = DataManager.getInstance().getAttendance().split(":");
                                        final String afterDay = attendance[0];

                                        // 현재 선물을 받는 레벨의 file 검색
                                        final JsonValue levelJson = attendanceJson.get(afterDay);

                                        final int stoneCnt = levelJson.getInt("stone");
                                        final int jewelCnt = levelJson.getInt("jewel");
                                        final int occupyPassCnt = levelJson.getInt("occupy");

                                        int stone = stoneCnt;
                                        int jewel = jewelCnt;
                                        int occupyPass = occupyPassCnt;

                                        // 2배 출석 이벤트가 발생했다면
                                        if( DataManager.getInstance().isDoubleAttendance() ) {
                                            stone = stone * 2;
                                            jewel = jewel * 2;
                                            occupyPass = occupyPass * 2;
                                        }

                                        if( stone > 0 ) {
                                            DataManager.getInstance().setStone(true, stone);
                                            TextManager.getInstance().refreshLabelStone();
                                        }

                                        if( jewel > 0 ) {
                                            DataManager.getInstance().setJewel(true, jewel);
                                            TextManager.getInstance().refreshLabelJewel();
                                        }

                                        if( occupyPass > 0 ) {
                                            // Occupy passes are added to the saved count by hand,
                                            // because the setter takes the new total.
                                            occupyPass = DataManager.getInstance().getOccupyPassCnt() + occupyPass;
                                            DataManager.getInstance().setOccupyPassCnt( occupyPass );
                                        }

                                        // 전이 15일까지 출석부가 되어있고 나중의 일이 첫번째 일일 경우에는 리셋을 해준다
                                        if( beforeDay.equals("15") && afterDay.equals("1") ) {

                                            for( int i=0; i<15; i++ ) {
                                                final String imgDay = Integer.toString( i+1 );
                                                final Actor rewardImg = getContentTable().findActor("rewardImg_"+imgDay);

                                                if( rewardImg != null )
                                                    rewardImg.remove();
                                            }
                                        }

                                        // The new mark starts at 45x45 and shrinks by 0.2 of its
                                        // scale over 1.2 s, which animates the stamp.
                                        ScaleByAction scaleAction = new ScaleByAction();
                                        scaleAction.setAmount(-0.2f, -0.2f);
                                        scaleAction.setDuration(1.2f);

                                        Image rewardImg = new Image( GameUtils.getAtlas("icon").findRegion("Check_icon_orange") );
                                        rewardImg.setWidth(45);
                                        rewardImg.setHeight(45);
                                        rewardImg.addAction(scaleAction);

                                        rewardImg.setPosition(57, 25);
                                        // The tile is found by the "dayTbl_" name set in init;
                                        // afterDay must match a key in the table for this lookup
                                        // to succeed.
                                        Table dayTable = ((Table) getContentTable().findActor("dayTbl_"+afterDay));
                                        dayTable.addActor( rewardImg );

                                    } else {
                                        // A refused claim turns the button back on; draw then
                                        // shows the claim label or, while the button is disabled,
                                        // the countdown.
                                        attendanceBtn.setDisabled(false);
                                    }

                                    isRewarding = false;

                                } else {
                                    isRewarding = false;

                                    ToastMessage toastMsg = Pools.obtain( ToastMessage.class );
                                    toastMsg.init( GameUtils.getLocale().get("error.again") );
                                    getStage().addActor( toastMsg );

                                    if( GameUtils.poolArray != null )
                                        GameUtils.poolArray.add( toastMsg );
                                }

                            } catch (Exception e) {
                                isRewarding = false;

                                e.printStackTrace();

                                ToastMessage toastMsg = Pools.obtain( ToastMessage.class );
                                toastMsg.init( GameUtils.getLocale().get("error.again") );
                                getStage().addActor( toastMsg );

                                GameUtils.poolArray.add( toastMsg );
                            }
                        }
                    });

                } catch (Exception e) {
                    // If fetching the server time fails, isRewarding is cleared on this thread,
                    // and the rest of the recovery is posted to the render thread.
                    isRewarding = false;

                    Gdx.app.postRunnable( new Runnable() {
                        @Override
                        public void run() {
                            // progress bar dialog 종료
                            if( GameUtils.progressBarDialog != null )
                                GameUtils.progressBarDialog.endMsg();

                            // The button was disabled on click and is turned back on here so the
                            // player can try again.
                            attendanceBtn.setDisabled(false);

                            ToastMessage toastMsg = Pools.obtain( ToastMessage.class );
                            toastMsg.init( GameUtils.getLocale().get("error.again") );
                            getStage().addActor( toastMsg );

                            GameUtils.poolArray.add( toastMsg );
                        }
                    });
                }
            }
        }).start();
    }
}
