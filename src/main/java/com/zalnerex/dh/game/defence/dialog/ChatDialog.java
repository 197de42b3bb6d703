/*
 * A chat window that shows two message feeds, one for the "ko" channel and one for the "en"
 * (World) channel, in two scroll panes stacked on the same spot. worldBtn's checked state picks
 * which pane is visible. show() first resets the daily send allowance when it is due, then starts
 * the first load. draw() polls again every 30 seconds. listChat() asks GameUtils.commonHelper for
 * messages and passes the parsed JSON array to init(), which appends rows it has not seen and
 * records the newest id for each channel. Sending goes through the platform text prompt, filters
 * and trims the text, and sends from a runnable posted to the render thread; the reply is then fed
 * to init() as well.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.concurrent.TimeUnit;

public class ChatDialog extends WindowDialog
{
    //region Variable
    TextureRegionDrawable chatBg = null;
    Table mainTbl1 = null;  //한국서버
    Table mainTbl2 = null;  //WORLD 서버
    /**
     * Holds the id of the newest row that init() appended to the ko table (lastMsgId1) or the en
     * table (lastMsgId2). The id for the selected channel goes with every list and send request.
     * Each is empty until that channel gets its first row.
     */
    String lastMsgId1 = "";
    String lastMsgId2 = "";
    /**
     * Counts the message rows in each table, which lets init() cap the table size. If a table
     * already holds 51 rows, the check "> 50" removes the oldest, leaving 50, and the new row
     * brings it back to 51.
     */
    int		chatCnt1 = 0;
    int		chatCnt2 = 0;

    /**
     * When checked, the World (en) feed is shown; when unchecked, the Korea (ko) feed is shown.
     * Only "ko" language users can toggle it, because show() disables it for every other language.
     */
    ImageButton worldBtn = null;
    /**
     * These flags record whether each feed has been loaded at least once, so switching tabs calls
     * listChat() only on the first visit to a feed. init() also sets the flag for whichever feed
     * is visible.
     */
    boolean isWorldShow = false;
    boolean isKoreaShow = false;

    /**
     * Outgoing text has each of these substrings removed before it is sent. The removal uses
     * String.replaceAll, so each entry is treated as a regular expression rather than as plain
     * text.
     */
    String[] restrictionArr = { "\ubbf8\uce5c", "\uc528\ubc1c", "\uc528 \ubc1c", "\u3146\u3142", "\uc139\uc2a4",
            "\uc886", "\uc528\ub315", "\uc345", "\ucc3d\ub140", "\ubcd1\uc2e0", "\uc0c8\ub07c", "\uac1c\uc0c8\ub07c",
            "fuck you", "fuckyou", "fuckking", "garbage" };
    /**
     * A refresh icon on worldBtn that is visible only when the language is "ko".
     */
    Image w1 = null;
    Label chatType = null;
    /**
     * Shows how many sends are left, as stored in DataManager.getChatCnt().
     */
    Label chatMstCnt = null;

    /**
     * One parser is shared by the send path and the list path. Both paths call parse on the render
     * thread.
     */
    JsonReader json = null;

    /**
     * The button that opened this dialog; hide() unchecks it.
     */
    ImageButton rootBtn = null;

    ScrollPane scrollPane1 = null;
    ScrollPane scrollPane2 = null;

    /**
     * show() sets this when it resets the daily allowance to 30. The next init() call appends a
     * single help row and then clears the flag.
     */
    boolean isHelpShow = false;
    /**
     * Read once in the constructor. Rows whose userNm equals it get a chartreuse name.
     */
    String myUserName = "";

    /**
     * isFirst chooses the background-thread path for the first load and each poll. check_time is 0 until
     * the first load, then holds the time of the last poll.
     */
    boolean isFirst = true;
    long   check_time = 0;
	//endregion

	//region Constructor
    public ChatDialog(String title, Window.WindowStyle windowStyle, ImageButton rootBtn)
    {
        super(title, windowStyle);

        this.rootBtn = rootBtn;

        // The board image covers x 50 to 600. The close icon at x 590 sits over its right edge.
        Image winBaseImg = new Image(GameUtils.getAtlas("gui").findRegion("Item_List_Board"));
        winBaseImg.setBounds(50, 0, 550, 600);
        addActor(winBaseImg);

        Image closeImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        closeImg.setBounds(590, 545, 50, 50);
        closeImg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                // The dialog is closed through its own hide(), so rootBtn is unchecked as well.
                ChatDialog.this.hide(null);
            }
        });
        addActor(closeImg);

        // The checked drawable is the same as the pressed one, so the World state looks like a
        // held-down button.
        ImageButton.ImageButtonStyle imageButtonStyle1 = new ImageButton.ImageButtonStyle();
        imageButtonStyle1.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        imageButtonStyle1.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        imageButtonStyle1.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        worldBtn = new ImageButton(imageButtonStyle1);
        worldBtn.setBounds(80, 515, 145, 60);
        addActor(worldBtn);

        w1 = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Refresh_Yellow"));
        w1.setBounds(8, 21, 25, 25);
        worldBtn.addActor(w1);

        chatType = new Label("", GameUtils.getLabelStyleNum2());
        chatType.setBounds(37, 22, 60, 20);
        chatType.setAlignment(Align.center);
        worldBtn.addActor(chatType);

        Image ticket = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Text-Balloon_Gray"));
        ticket.setBounds(105, 22, 28, 26);
        worldBtn.addActor(ticket);

        chatMstCnt = new Label("", GameUtils.getLabelStyleNum2());
        chatMstCnt.setBounds(105, 12, 30, 20);
        chatMstCnt.setAlignment(Align.center);
        worldBtn.addActor(chatMstCnt);

        // Sets the starting feed from the language: "ko" starts on Korea, every other language
        // starts on World. This runs before the ChangeListener below is added, so it fires no
        // change and chatType stays empty until show() sets it.
        if(DataManager.getInstance().getLanguage().equals("ko"))
        {
            worldBtn.setChecked(false);
            w1.setVisible(true);
        }
        else {
            worldBtn.setChecked(true);
            w1.setVisible(false);
        }

        worldBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Swaps the visible pane and loads that feed the first time it is shown.
                if(((ImageButton)actor).isChecked())
                {
                    chatType.setText("World");

                    scrollPane1.setVisible(false);
                    scrollPane2.setVisible(true);

                    if(!isWorldShow)
                    {
                        isWorldShow = true;
                        listChat();
                    }
                }
                else {
                    chatType.setText("Korea");

                    scrollPane1.setVisible(true);
                    scrollPane2.setVisible(false);

                    if(!isKoreaShow)
                    {
                        isKoreaShow = true;
                        listChat();
                    }
                }
            }
        });

        json = new JsonReader();
        ImageButton msgInput = new ImageButton(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Coupon_window"))));
        msgInput.setBounds(230, 515, 340, 60);
        Label label = new Label(GameUtils.getLocaleStr("other.input.message"), GameUtils.getLabelStyleDefaultTextKo2());
        label.setBounds(10, 0, 310, 60);
        msgInput.addActor(label);

        // libgdx calls input() with the text typed into the prompt opened by msgInput's click
        // listener.
        Input.TextInputListener listener = new Input.TextInputListener() {

            @Override
            public void input(String text)
            {
                if( !GameUtils.commonHelper.isNetwork() )
                {
                    ToastMessage msg = Pools.obtain(ToastMessage.class);
                    msg.init(GameUtils.getLocale().get("error.connection"));
                    getStage().addActor(msg);

                    if(GameUtils.poolArray != null)
                    {
                        GameUtils.poolArray.add(msg);
                    }
                }

                // Without a user id, the send stops after a pooled toast is shown.
                if(!DataManager.getInstance().isUserId())
                {
                    ToastMessage userErrMsg = Pools.obtain(ToastMessage.class);
                    userErrMsg.init(GameUtils.getLocale().get("error.userError"), 6);
                    getStage().addActor(userErrMsg);

                    if(GameUtils.poolArray != null)
                    {
                        GameUtils.poolArray.add(userErrMsg);
                    }
                    return;
                }

                // Text that is only whitespace is dropped without sending.
                if(text != null && text.trim().length() == 0)
                {
                    return;
                }

                String msgStr = text;

                for(int ii=0; ii<restrictionArr.length; ii++)
                {
                    String val = restrictionArr[ii];
                    if(msgStr.indexOf(val) > -1)
                    {
                        msgStr = msgStr.replaceAll(val, "");
                    }
                }

                try
                {
                    // Caps the length at 105 characters for World and 65 for Korea. For example, a
                    // 120-character World message keeps its first 105 characters.
                    if(chatType.getText().toString().equals("World"))
                    {
                        if(msgStr.length() >= 105)
                        {
                            msgStr = msgStr.substring(0, 105);
                        }
                    }
                    else
                    {
                        if(msgStr.length() >= 65)
                        {
                            msgStr = msgStr.substring(0, 65);
                        }
                    }

                    // The regex "\\\\n" matches a literal backslash followed by n and turns it
                    // into a space. The next line doubles every single quote, so "it's" becomes
                    // "it''s".
                    msgStr = msgStr.replaceAll("\\\\n" ," ");
                    msgStr = msgStr.replaceAll("\\'" ,"''");
                    msgStr = msgStr.replaceAll("\\\\n" ," ");
                    final String sendMsg = msgStr;

                    // The progress dialog is shown here. sendChatMsg then runs inside the posted
                    // runnable on the render thread, and the dialog is closed once it returns.
                    ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                    progressBarDialog.beginMsg(GameUtils.getLocale().get("other.send"));
                    progressBarDialog.show(getStage(), null);

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                String type = chatType.getText().toString();
                                // The World tab sends language "en" with lastMsgId2; otherwise it
                                // sends "ko" with lastMsgId1. The tab is read again inside the
                                // runnable, when it runs.
                                String result = GameUtils.commonHelper.sendChatMsg(sendMsg, type.equals("World") ? "en" : "ko", type.equals("World") ? lastMsgId2 : lastMsgId1);

                                if(GameUtils.progressBarDialog != null)
                                {
                                    GameUtils.progressBarDialog.endMsg();
                                }

                                GameUtils.Log("result=" + result);

                                // The replies "restriction", "version" and "check" call endMsg
                                // with a localized error. A null or empty reply does nothing
                                // beyond the endMsg() call above.
                                if(result != null && !result.equals(""))
                                {
                                    if(result.equals("restriction"))
                                    {
                                        GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.chat.restriction"));
                                    }
                                    else if(result.equals("version"))
                                    {
                                        GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.version"));
                                    }
                                    else if(result.equals("check"))
                                    {
                                        GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.serverCheck"));
                                    }
                                    else
                                    {
                                        // Any other reply counts as a successful send. The
                                        // allowance drops by one and is clamped at zero (1 goes to
                                        // 0, and 0 also stays 0). The reply is then parsed as a
                                        // message array and its rows are added through init().
                                        int chatCnt = DataManager.getInstance().getChatCnt();
                                        chatCnt--;

                                        if(chatCnt  <= 0)
                                        {
                                            chatCnt = 0;
                                        }

                                        DataManager.getInstance().setChatCnt(chatCnt);
                                        chatMstCnt.setText(chatCnt);

                                        JsonValue v = json.parse(result);

                                        if(v != null)
                                        {
                                            init(v);
                                        }
                                    }
                                }
                            }catch(Exception err) {err.printStackTrace();}
                        }
                    });

                }catch(Exception err) {err.printStackTrace();}
            }

            @Override
            public void canceled() {
            }
        };

        // Before the prompt opens, three checks run in turn: network, user id, and a remaining
        // allowance above zero. Each failure shows a pooled toast, registers it in
        // GameUtils.poolArray when that array exists, and returns without opening the prompt.
        msgInput.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if(!GameUtils.commonHelper.isNetwork())
                {
                    ToastMessage msg = Pools.obtain(ToastMessage.class);
                    msg.init(GameUtils.getLocale().get("error.connection"));
                    getStage().addActor(msg);

                    if(GameUtils.poolArray != null)
                    {
                        GameUtils.poolArray.add(msg);
                    }
                    return;
                }

                if(!DataManager.getInstance().isUserId())
                {
                    ToastMessage userErrMsg = Pools.obtain(ToastMessage.class);
                    userErrMsg.init(GameUtils.getLocale().get("error.userError"), 6);
                    getStage().addActor(userErrMsg);

                    if(GameUtils.poolArray != null)
                    {
                        GameUtils.poolArray.add(userErrMsg);
                    }
                    return;
                }

                if(DataManager.getInstance().getChatCnt() <= 0)
                {
                    ToastMessage erroMsg = Pools.obtain(ToastMessage.class);
                    erroMsg.init(GameUtils.getLocale().get("error.useErro"), 5);
                    getStage().addActor(erroMsg);

                    if(GameUtils.poolArray != null)
                    {
                        GameUtils.poolArray.add(erroMsg);
                    }
                    return;
                }

                // Opens the platform text prompt with an empty title, text and hint. The entered
                // text arrives in listener.input().
                Gdx.input.getTextInput(listener, "", "", "");
            }
        });
        addActor(msgInput);

        // Every message row and the help row share this one background drawable.
        chatBg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));

        // Both panes use the same bounds and the same empty style, so they overlap exactly. Only
        // one is visible at a time, set by the worldBtn listener or by show(). Each table is
        // aligned to the top, so short feeds start at the top.
        mainTbl1 = new Table().top();
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPane1 = new ScrollPane(mainTbl1, scrollPaneStyle);
        scrollPane1.setBounds(60, 25, 530, 485);
        addActor(scrollPane1);

        mainTbl2 = new Table().top();
        scrollPane2 = new ScrollPane(mainTbl2, scrollPaneStyle);
        scrollPane2.setBounds(60, 25, 530, 485);
        addActor(scrollPane2);

        myUserName = DataManager.getInstance().getUserNm();
    }

	//endregion

	//region Method
    public void listChat()
    {
        // The progress dialog is opened in both branches. Each branch closes it through
        // GameUtils.progressBarDialog.
        ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
        progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
        progressBarDialog.show(getStage(), null);

        // The first load and the 30-second poll from draw run the request on a background thread
        // and post the UI work back to the render thread. Other later loads run the request
        // directly on the calling thread.
        if(isFirst)
        {
            isFirst = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The channel is "ko" only when the language is "ko" and worldBtn is
                    // unchecked; otherwise it is "en", which selects lastMsgId2. For example, a
                    // "ko" user with World checked polls "en".
                    String lang =DataManager.getInstance().getLanguage().equals("ko") && !worldBtn.isChecked() ? "ko" : "en";
                    String result = GameUtils.commonHelper.listChatMsg(lang, lang.equals("en") ? lastMsgId2 : lastMsgId1);

                    if(result != null && !result.equals(""))
                    {
                        // The request runs on the new thread, so the result handling, which
                        // changes the UI and calls init(), is posted back to the render thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // The same three keyword replies as on the send path close the
                                // progress dialog with a localized error instead of adding rows.
                                if(result.equals("restriction"))
                                {
                                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.chat.restriction"));
                                }
                                else if(result.equals("version"))
                                {
                                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.version"));
                                }
                                else if(result.equals("check"))
                                {
                                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.serverCheck"));
                                }
                                else
                                {
                                    if(GameUtils.progressBarDialog != null)
                                    {
                                        GameUtils.progressBarDialog.endMsg();
                                    }

                                    try
                                    {
                                        JsonValue v = json.parse(result);
                                        if(v != null)
                                        {
                                            init(v);
                                        }
                                    }catch (Exception err) {err.printStackTrace();}
                                }
                            }
                        });
                    }
                    else
                    {
                        // A null or empty result only closes the progress dialog.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(GameUtils.progressBarDialog != null)
                                {
                                    GameUtils.progressBarDialog.endMsg();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
        else
        {
            // This branch requests and handles the result on the calling thread, so the caller
            // waits until listChatMsg returns.
            String lang =DataManager.getInstance().getLanguage().equals("ko") && !worldBtn.isChecked() ? "ko" : "en";
            String result = GameUtils.commonHelper.listChatMsg(lang, lang.equals("en") ? lastMsgId2 : lastMsgId1);

            if(result != null && !result.equals(""))
            {
                if(result.equals("restriction"))
                {
                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.chat.restriction"));
                }
                else if(result.equals("version"))
                {
                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.version"));
                }
                else if(result.equals("check"))
                {
                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.serverCheck"));
                }
                else
                {
                    if(GameUtils.progressBarDialog != null)
                    {
                        GameUtils.progressBarDialog.endMsg();
                    }

                    try
                    {
                        JsonValue v = json.parse(result);
                        if(v != null)
                        {
                            init(v);
                        }
                    }catch (Exception err) {err.printStackTrace();}
                }
            }
            else if(GameUtils.progressBarDialog != null)
            {
                GameUtils.progressBarDialog.endMsg();
            }
        }
    }

    public void init(JsonValue json)
    {
        // Expects an array of objects, each with msgId, chatType, userNm and chatMsg. Rows are
        // appended in array order, so the last element becomes the newest row and the recorded
        // last id.
        JsonValue.JsonIterator list = json.iterator();

        while(list.hasNext())
        {
            JsonValue item = list.next();
            String msgId = item.getString("msgId");
            String msgType = item.getString("chatType");
            String userNm = item.getString("userNm");


            // findActor searches this dialog's descendants for the name "tbl_"+msgId. Messages
            // already shown are skipped, so overlapping replies from a send and a poll don't add
            // duplicate rows.
            if(findActor("tbl_"+msgId) != null)
            {
                continue;
            }
            else
            {
                // Before each new row, the ko table is checked first, and at most one table is
                // trimmed. removeIndex(0) drops the oldest cell, and clearActor detaches its row
                // from the table.
                if(chatCnt1 > 50)
                {
                    Cell cell = mainTbl1.getCells().removeIndex(0);
                    cell.clearActor();
                    chatCnt1--;
                }
                else if(chatCnt2 > 50)
                {
                    Cell cell = mainTbl2.getCells().removeIndex(0);
                    cell.clearActor();
                    chatCnt2--;
                }

                Table fullTbl = new Table();
                // The name set here is what the duplicate check above looks for.
                fullTbl.setName("tbl_"+msgId);
                fullTbl.setBackground(chatBg);

                Label userNmLabel = null;

                userNmLabel = new Label(userNm, GameUtils.getLabelStyleDefaultTextKo2());
                // Name colors: the player's own name is chartreuse, "Final Castle" is yellow (its
                // message is yellow too), and everyone else is gray.
                if(userNm.equals(myUserName))
                    userNmLabel.setColor(Color.CHARTREUSE);
                else if(userNm.equals("Final Castle"))
                    userNmLabel.setColor(Color.YELLOW);
                else
                    userNmLabel.setColor(Color.GRAY);
                userNmLabel.setBounds(15, 60, 200, 20);
                userNmLabel.setAlignment(Align.left);
                fullTbl.addActor(userNmLabel);

                String chatMsg = item.getString("chatMsg");

                Label msgLabel = null;
                // A message containing any Hangul jamo or syllable uses the Korean-capable label
                // style. All other messages use the world text style.
                if (chatMsg.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*")) {
                    msgLabel = new Label(chatMsg, GameUtils.getLabelStyleDefaultTextKo2());
                }
                else
                {
                    msgLabel = new Label(chatMsg, GameUtils.getLabelStyleWorldText());
                }

                msgLabel.setBounds(15, 8, 470, 45);
                msgLabel.setAlignment(Align.left);
                msgLabel.setWrap(true);

                if(userNm.equals("Final Castle"))
                    msgLabel.setColor(Color.YELLOW);
                fullTbl.addActor(msgLabel);

                // A chatType of "ko" goes to table 1 and updates lastMsgId1. Any other value goes
                // to table 2 and updates lastMsgId2.
                if(msgType.equals("ko"))
                {
                    lastMsgId1 = msgId;
                    chatCnt1++;
                    mainTbl1.add(fullTbl).width(500).height(90).padBottom(5).row();
                }
                else
                {
                    lastMsgId2 = msgId;
                    chatCnt2++;
                    mainTbl2.add(fullTbl).width(500).height(90).padBottom(5).row();
                }
            }
        }

        // The help row has no name and is not counted in chatCnt1 or chatCnt2. It is therefore
        // never matched by the duplicate check and never removed by the size cap. It goes into the
        // table of the feed now shown.
        if(isHelpShow)
        {
            isHelpShow = false;

            Table fullTbl = new Table();
            fullTbl.setBackground(chatBg);

            Label msgLabel = null;
            msgLabel = new Label(GameUtils.getLocaleStr("error.chat.help"), GameUtils.getLabelStyleDefaultTextKo2());

            msgLabel.setBounds(15, 10, 470, 65);
            msgLabel.setAlignment(Align.left);
            msgLabel.setColor(Color.YELLOW);
            fullTbl.addActor(msgLabel);

            if(!chatType.getText().toString().equals("World"))
                mainTbl1.add(fullTbl).width(500).height(90).padBottom(5).row();
            else
                mainTbl2.add(fullTbl).width(500).height(90).padBottom(5).row();
        }

        // layout() first brings the pane's content size up to date. scrollTo(0, 0, 0, 0) then
        // targets the bottom of the content (scene2d's y grows upward), which brings the newest
        // rows into view.
        if(chatType.getText().toString().equals("World"))
        {
            scrollPane2.layout();
            scrollPane2.scrollTo(0, 0, 0, 0);
            isWorldShow = true;
        }
        else
        {
            scrollPane1.layout();
            scrollPane1.scrollTo(0, 0, 0, 0);
            isKoreaShow = true;
        }
    }

    @Override
    public Dialog show(Stage stage, Action action)
    {
        // super.show runs first so that getStage() has a stage when listChat() opens the progress
        // dialog.
        Dialog d = super.show(stage, action);

        // "ko" users keep the toggle and their chosen feed. Every other language is locked to
        // World with the button disabled.
        if(DataManager.getInstance().getLanguage().equals("ko"))
        {
            if(!w1.isVisible())
                w1.setVisible(true);

            worldBtn.setDisabled(false);

            if(worldBtn.isChecked())
            {
                chatType.setText("World");

                scrollPane1.setVisible(false);
                scrollPane2.setVisible(true);
            }
            else
            {
                chatType.setText("Korea");

                scrollPane1.setVisible(true);
                scrollPane2.setVisible(false);

                // check_time > 0 means the first load has already happened, so only a feed not yet
                // loaded is fetched here. On the very first show, the load is done further down
                // instead.
                if(!isKoreaShow && check_time > 0)
                {
                    isKoreaShow = true;
                    listChat();
                }
            }
        }
        else
        {
            if(w1.isVisible())
                w1.setVisible(false);

            worldBtn.setDisabled(true);
            chatType.setText("World");

            scrollPane1.setVisible(false);
            scrollPane2.setVisible(true);

            if(!isWorldShow && check_time > 0)
            {
                isWorldShow = true;
                listChat();
            }
        }

        // The allowance is refreshed only when it is below 30. The current server time is the
        // decrypted server time plus the local milliseconds elapsed since the decrypted start
        // time. For example, a server time of 1,000,000 with a start of 5,000 and a current local
        // time of 8,000 gives 1,003,000. Any decrypt or parse failure is printed, and the count is
        // left as it is.
        int chatCnt = DataManager.getInstance().getChatCnt();
        try
        {
            if(GameUtils.serverTime != null)
            {
                if(chatCnt < 30)
                {
                    long server_time = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
                    if(server_time <= 0)
                    {
                    }
                    else {
                        long beginServerTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
                        server_time = server_time + (TimeUtils.millis()-beginServerTime);

                        long time = DataManager.getInstance().getChatTime();

                        // A stored time of 0 means no reset has happened yet. The day value from
                        // getServerTimeConvert is saved, the allowance is set to 30, and the help
                        // row is queued.
                        if(time == 0)
                        {
                            time = GameUtils.getServerTimeConvert(server_time, "yyyy-MM-dd");
                            DataManager.getInstance().setChatTime(time);
                            DataManager.getInstance().setChatCnt(30);
                            isHelpShow = true;
                            chatCnt = 30;
                        }
                        else
                        {
                            // The difference is in milliseconds, divided by 1000 to get seconds. A
                            // gap of 90,000,000 ms gives 90,000 s, which is at least 86,400, so
                            // the allowance resets to 30. A smaller gap leaves it unchanged.
                            long chk_time =  (server_time - time)/1000;

                            if(chk_time >= 86400)
                            {
                                time = GameUtils.getServerTimeConvert(server_time, "yyyy-MM-dd");
                                DataManager.getInstance().setChatTime(time);
                                DataManager.getInstance().setChatCnt(30);
                                isHelpShow = true;
                                chatCnt = 30;
                            }
                        }
                    }
                }
            }
        }catch(Exception err) {err.printStackTrace();}


        // Shows the count, including a reset just made above.
        chatMstCnt.setText(chatCnt);

        // Only the first show starts a load here. isFirst is still true at that point, so the
        // request runs on a background thread, and check_time then starts the 30-second poll
        // timer.
        if(check_time == 0)
        {
            listChat();
            check_time = System.currentTimeMillis();
        }

        return  d;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Once 30 seconds have passed since the last load or poll, the timer restarts and isFirst
        // is forced to true. This routes the poll through the background-thread path and refreshes
        // whichever channel worldBtn currently selects.
        if(( System.currentTimeMillis() - check_time) > TimeUnit.SECONDS.toMillis(30))
        {
            check_time = System.currentTimeMillis();
            isFirst = true;
            listChat();
        }

    }

    @Override
	public void hide(Action action)
    {
        // Unchecks the button that opened the dialog, so it shows the closed state before the
        // dialog hides.
        if(rootBtn != null)
            rootBtn.setChecked(false);

        super.hide(action);
	}

	//endregion

}
