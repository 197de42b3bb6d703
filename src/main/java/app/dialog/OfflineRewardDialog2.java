/*
 * Shows a modal offline-reward dialog whose buttons either start the offline timer or schedule
 * local alarms. onBuild reads per-hero level tables into maxStone, stoneRate and stoneUnit, then
 * wires a download button (confirm, then save server time on the executor), a cancel button, a
 * quit button that schedules alarms directly, and a start button. The start button fetches a time
 * string on a new thread, posts it back to the executor to set the idle time, and then schedules
 * alarms. scheduleAlarms uses the three fields to time a stone-full alarm and a dungeon-cooldown
 * alarm. The busy flag blocks repeated presses; show and the failure paths reset it.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import core2.Time;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.db.QueryResult;
import util2.Clock;
import util2.DataNode;
import util2.Pools;

public class OfflineRewardDialog2  extends BaseDialog {

    /**
     * onBuild sets these mining values and scheduleAlarms reads them. When no matching table row
     * applies they keep 0, 0 and 1.
     */
    int maxStone=0;
    float stoneRate=0;
    int stoneUnit=1;

    //중복 처리 방지
    public boolean busy =false;

    /**
     * Modal and fixed in size and position; all content is built in onBuild.
     */
    public OfflineRewardDialog2(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
        setModal(true);
        setMovable(false);
        setResizable(false);
    }

    @Override
    public void onBuild() {

        Color fontOutLine = UiHelper.getOutlineColor();

        // The panel is 460 by 320, placed 60 up in the content table.
        int CONTENT_WIDTH = 460;
        int CONTENT_HEIGHT = 320;

        Table table = new Table();
        table.setBounds(0,60,CONTENT_WIDTH,CONTENT_HEIGHT);

        // Run only when the confirmation dialog is accepted: it hides that dialog, shows a wait
        // message and posts the server-time save to the executor.
        final ChangeListener downloadEvent = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                UiHelper.resultDialog.hide(null);

                final MessageDialog wait = UiHelper.getMessageDialog();
                wait.showMessage(UiHelper.getBundle().get("other.wait"));
                wait.show(getStage(), null);

                //다운로드 처리
                Time.executor.post(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // Sends the user's last recorded time together with the current clock
                            // to saveServerTime.
                            long since = UiHelper.user.getLastTime();
                            UiHelper.user.saveServerTime(since , Clock.now());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        ImageButton.ImageButtonStyle downloadStyle = new ImageButton.ImageButtonStyle();
        downloadStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Download_Yellow")));
        downloadStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Download_Pressed")));

        // Positioned absolutely within the panel rather than in a table cell.
        Button downloadBtn=new ImageButton(downloadStyle);
        downloadBtn.setPosition(200,210);
        table.addActor(downloadBtn);

        downloadBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playUiClick();
                // A confirmation is offered only when the user is connected; otherwise a
                // connection-error banner is shown instead.
                if(UiHelper.user.isConnected()) {
                    // downloadEvent is handed to the result dialog, so accepting the confirmation
                    // runs it.
                    UiHelper.showResultDialog(getStage(), 'R', downloadEvent, "", "", UiHelper.getBundle().get("confirm.msg10"));
                } else {
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(banner);
                    UiHelper.sceneActors.add(banner);
                }

            }
        });

        Label caption = new Label(UiHelper.getBundle().get("confirm.msg11"), UiHelper.getBodyLabelStyle());
        caption.setBounds(0,160,460,30);
        caption.setAlignment(Align.center);
        table.addActor(caption);

        Image line = new Image(UiHelper.getAtlas("gui").findRegion("dotted_line"));
        line.setBounds(70,125,320,10);
        table.addActor(line);

        ImageButton.ImageButtonStyle cancelStyle = new ImageButton.ImageButtonStyle();
        cancelStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Cancel")));
        cancelStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Cancel_Pressed")));

        Button cancelButton = new ImageButton(cancelStyle);
        cancelButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Removes the dialog from its parent directly instead of hiding it.
                OfflineRewardDialog2.this.remove();
            }

        });

        //광석량의 최대 측정
        //단위시간당 광석량
        //Miscellaneous
        try {
            // Each child of dwarfTbl is looked up in the castle table by its encrypted name; a
            // found row means that hero is owned, and its decrypted level is used.
            DataNode miscTbl = SaveData.getInstance().getMiscTable();
            DataNode dwarfData = miscTbl.child("dwarfTbl");
            DataNode.ChildIterator it = dwarfData.iterator();
            while (it.hasNext()) {
                DataNode data = it.next();
                String heroName = data.name;
                boolean needUpdate=false;
                String dwarfLevel = "1";

                //현재 드워프가 되었는지 아닌지확인
                QueryResult set = SaveData.getInstance().queryHero("castle", "level", "id='"+ CryptoHelper.getInstance().encrypt(heroName)+"'");

                if (set.next()) {
                    needUpdate = true;
                    dwarfLevel = CryptoHelper.getInstance().decrypt(set.getString("level"));
                }
                // Owned heroes take their value from levelTbl at their level: dwarf01 sets the
                // stone cap, dwarf03 the seconds per gain and dwarf02 the amount per gain.
                if(needUpdate) {
                    DataNode levelTable = data.child("levelTbl");
                    if (heroName.equals("dwarf01")) {
                        maxStone = levelTable.child(dwarfLevel).getInt("data");
                    } else if (heroName.equals("dwarf03")) {
                        stoneRate = levelTable.child(dwarfLevel).getFloat("data");
                    }else if (heroName.equals("dwarf02")) {
                        stoneUnit = levelTable.child(dwarfLevel).getInt("data");
                    }
                }else {
                    if(heroName.equals("dwarf01")) {
                        maxStone = data.getInt("defaultData");
                    }else if(heroName.equalsIgnoreCase("dwarf03")) {
                        stoneRate = data.getFloat("defaultData");
                    }
                }

            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        ImageButton.ImageButtonStyle cancelStyle2 = new ImageButton.ImageButtonStyle();
        cancelStyle2.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit")));
        cancelStyle2.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));
        // The checked state reuses the pressed image.
        cancelStyle2.checked = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));

        Button okButton = new ImageButton(cancelStyle2);
        okButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                ImageButton c = (ImageButton)event.getTarget();

                // Once busy is set, further presses do nothing until show, or a failure path,
                // clears it.
                if(busy) {
                    return;
                }
                busy=true;
                // This button skips the server time fetch and schedules alarms straight away.
                scheduleAlarms();

            }

        });

        Table pTable = new Table();
        // The first row holds cancel and quit side by side; the start button added below fills a
        // second row spanning both columns.
        pTable.setBounds(0,-45,460,160);
        pTable.add(cancelButton).width(140).height(60).padRight(15).padBottom(10);
        pTable.add(okButton).width(140).height(60).padBottom(10);
        pTable.row();

        table.addActor(pTable);

        //Yellow BTN Use Gradation
        ImageButton.ImageButtonStyle getStyle = new ImageButton.ImageButtonStyle();
        getStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("dropbox_C-board")));
        getStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("dropbox_B-menu")));

        ImageButton getBtn = new ImageButton(getStyle);

        Label getLabel = new Label(UiHelper.localize("other.offlineRewardStart") , UiHelper.getHintLabelStyle());
        getLabel.setBounds(0, 0, 295, 55);
        getLabel.setAlignment(Align.center);
        // The label is tinted with the shared outline colour.
        getLabel.setColor(fontOutLine);

        getBtn.addActor(getLabel);
        pTable.add(getBtn).width(295).height(55).colspan(2);

        getBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                ImageButton b = (ImageButton)event.getTarget();

                if(busy) {
                    return;
                }
                busy=true;

                // Offline, busy is cleared at once and a banner is shown, so the button can be
                // pressed again.
                if(UiHelper.user.isConnected()) {
                    final MessageDialog wait = UiHelper.getMessageDialog();
                    wait.showMessage(UiHelper.localize("other.wait"));
                    getStage().addActor(wait);


                    //다운로드푸시
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The network read happens on a separate thread; its result is
                                // posted to the executor, where the dialogs and SaveData are
                                // updated.
                                final String value = UiHelper.user.getTimeString();
                                Time.executor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // Closes the shared message dialog, if one exists,
                                            // before the time is applied.
                                            if (UiHelper.messageDialog != null) {
                                                UiHelper.messageDialog.close();
                                            }

                                            //data parsing
                                            if (value != null) {
                                                // The fetched string is a millisecond-style long
                                                // stored as the idle time, and alarms are then
                                                // scheduled from the updated state.
                                                long since = Long.parseLong(value);
                                                SaveData.getInstance().setIdleTime(since);

                                                //알람스케쥴
                                                scheduleAlarms();
                                            }

                                        } catch (Exception e) {
                                            // A parse or scheduling failure clears busy so the
                                            // player can retry.
                                            busy=false;
                                            e.printStackTrace();
                                        }

                                    }
                                });

                            } catch (Exception e) {
                                // A failure on the worker thread is also posted to the executor,
                                // which closes the message and clears busy there.
                                Time.executor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (UiHelper.messageDialog != null) {
                                            UiHelper.messageDialog.close();
                                        }
                                        busy=false;
                                    }
                                });
                                e.printStackTrace();


                            }
                        }
                    }).start();
                }else {
                    busy=false;
                    //메세지
                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().get("error.connection"));
                    if(getStage()!=null) {
                        getStage().addActor(banner);
                    }
                    if(UiHelper.sceneActors!=null) {
                        UiHelper.sceneActors.add(banner);
                    }
                }

            }
        });

        //AddDialog
        getContentTable().addActor(table);
    }

    /**
     * Schedules up to two local alarms, each only when its option is on; every step runs inside a
     * try, and the executor is flushed afterwards in every case.
     */
    public void scheduleAlarms() {
        try {

            if(SaveData.getInstance().isOptionOn("alarm1")) {
                //Stone 충전 타이머 Local
                long stoneGainTime = SaveData.getInstance().getStoneAddTime();
                // With no recorded gain time the current time is used, so the elapsed time is
                // zero.
                if (stoneGainTime <= 0) {
                    stoneGainTime = Clock.now();
                }
                int currentStoneCnt = SaveData.getInstance().getCurrentStone();
                UiHelper.log("currentStone=>" + currentStoneCnt);
                UiHelper.log("maxStone=>" + this.maxStone);

                //채광곱냄
                int nowStone = (int) ((Clock.now() - stoneGainTime) / 1000) / (int) this.stoneRate * this.stoneUnit;
                UiHelper.log("calcStone=>" + nowStone);
                int addStone = currentStoneCnt + nowStone;

                // An alarm is only needed while the projected stone count is below the cap.
                if (addStone < this.maxStone) {

                    //시간을 뺀값이 음수가 될수도 있는데.
                    int needSec = (this.maxStone - addStone) * (int) this.stoneRate / this.stoneUnit;

                    //슬립이후 보석채굴 시작하게해서 넣어버림.
                    long time = Clock.now() + (long) (needSec * 1000);
                    // Example continued: the alarm fires at now + 600000 ms.
                    UiHelper.user.scheduleAlarm(time, 1128);
                }
            }

            //Dungeon scheduleAlarms
            if(SaveData.getInstance().isOptionOn("alarm2")) {

                // Both values come from the saved dungeon run; an empty or "0" time means no run
                // to time.
                String time = SaveData.getInstance().getDungeonPlayField("time");
                String runType = SaveData.getInstance().getDungeonPlayField("type");

                if (!time.equals("") && !time.equals("0")) {

                    //스테이지 퀘스트 플레이 타임
                    long startTime = SaveData.getInstance().getRealDungeonPlayTime();
                    long goingTime = Long.parseLong(time);

                    // The run type indexes the cooldown table, so it must parse to a valid index.
                    int coolTime = UiHelper.cooldownSeconds[Integer.parseInt(runType)];

                    //현재와의 간격
                    long tickTime = (Clock.now() - startTime) / 1000;

                    // Only a cooldown that has not yet elapsed gets an alarm.
                    if (tickTime < coolTime) {
                        //남은 타이머 이후시간을셋함
                        //계산해서 종료시간을 넣음
                        long time2 = Clock.now() + (long) ((coolTime - tickTime) * 1000);
                        UiHelper.user.scheduleAlarm(time2, 1017);
                    }
                }
            }
        }catch(Exception e) {
        }

        // Flushes the executor after scheduling, including when an exception was swallowed above.
        Time.executor.flush();
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // Every new showing starts with busy cleared, so a flag left set from an earlier showing
        // cannot block the buttons.
        busy =false;
        return super.show(stage, action);
    }
}
