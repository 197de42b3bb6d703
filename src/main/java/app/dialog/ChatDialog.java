/*
 * A scene2d dialog that shows two chat channels, Korea and World, each as rows in its own scroll
 * pane, and lets the user send messages to the channel on screen. Fetches and sends both go
 * through UiHelper.user. Their JSON replies are parsed and passed to addMessages on the render
 * thread, which appends rows and keeps the newest message id per channel; that id goes back as the
 * cursor on the next fetch or send. show lines the channel toggle up with the saved language, may
 * reset the daily send allowance and starts the first fetch, and draw then fetches again about
 * once a minute. The channel label's text, "World" or "Korea", is the channel state that input,
 * addMessages and refresh read.
 */
package app.dialog;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import app.platform.Gdx;
import app.platform.Input;
import app.util.Clock;
import app.util.DataNode;
import app.util.JsonReader;
import app.util.Pools;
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
import game.audio.SaveData;
import game.audio.SoundManager;

import java.util.concurrent.TimeUnit;

/**
 * The dialog is built in the constructor with absolute bounds. Its two scroll panes sit at the
 * same bounds, so visibility alone decides which channel is on screen.
 */
public class ChatDialog extends BaseDialog {
    /**
     * One drawable shared by every message row and help row.
     */
    TextureRegionDrawable chatBackground = null;
    /**
     * Row tables for each channel; rows are added at the bottom with row().
     */
    Table koTable = null;
    Table worldTable = null;

    /**
     * Newest msgId seen per channel, set by addMessages from each message's chatType. It starts
     * empty and is sent as the cursor argument to fetchChat and sendChat.
     */
    String lastKoMsgId = "";
    String lastWorldMsgId = "";
    /**
     * Rows added per channel, used by the trimming in addMessages; help rows are not counted.
     */
    int koMsgCount = 0;
    int worldMsgCount = 0;

    /**
     * Set once a fetch has been started or has succeeded for that channel, so switching to it
     * again does not fetch again.
     */
    boolean worldLoaded = false;
    boolean koLoaded = false;

    /**
     * Substrings removed from outgoing text in input. Each entry is passed to replaceAll as a
     * pattern and matched case-sensitively.
     */
    String[] blockedWords = { "미친", "씨발", "씨 발", "ㅆㅂ", "섹스", "좆", "씨댕", "썅", "창녀", "병신", "새끼", "개새끼", "fuck you", "fuckyou", "fuckking",
            "garbage" };

    /**
     * Set by show when the daily allowance is reset, and cleared by the next addMessages, which
     * appends one help row.
     */
    boolean helpPending = false;
    /**
     * Read once in the constructor; rows from this user name are drawn in chartreuse.
     */
    String myNickname = "";
    /**
     * Only decides where the first refresh reads the channel and cursor; see refresh.
     */
    boolean firstRefresh = true;
    /**
     * Zero until show starts its first fetch; draw compares it against a 60-second interval.
     */
    long lastRefreshTime = 0;
    ImageButton chatButton;
    /**
     * Checked means the World channel and unchecked means Korea.
     */
    ImageButton langToggle;
    Image refreshIcon;
    Label channelLabel;
    Label countLabel;
    /**
     * Shared by the send and fetch callbacks, which both run it on the render thread through
     * postRunnable.
     */
    JsonReader parser;
    ScrollPane koScroll;
    ScrollPane worldScroll;

    /**
     * chatButton may be null; when present it is unchecked whenever the dialog hides.
     */
    public ChatDialog(String title, Window.WindowStyle windowStyle, ImageButton chatButton) {
        super(title, windowStyle);
        this.chatButton = chatButton;

        // board
        Image board = new Image(UiHelper.getAtlas("gui").findRegion("Item_List_Board"));
        board.setBounds(50, 0, 550, 600);
        addActor(board);

        // close button
        Image closeButton = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
        closeButton.setBounds(590, 545, 50, 50);
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playUiClick();
                hide(null);
            }
        });
        addActor(closeButton);

        // world button
        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        btnStyle.up = new TextureRegionDrawable(new TextureRegion((UiHelper.getAtlas("gui").findRegion("textBtn"))));
        btnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        btnStyle.checked = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        // The checked state reuses the pressed image, so World looks held down.
        langToggle = new ImageButton(btnStyle);
        langToggle.setBounds(80, 515, 145, 60);
        addActor(langToggle);

        // The refresh icon, channel label, balloon icon and count label are children of
        // langToggle, so their bounds are relative to the button.
        refreshIcon = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Refresh_Yellow"));
        refreshIcon.setBounds(8, 21, 25, 25);
        langToggle.addActor(refreshIcon);

        // channel label
        channelLabel = new Label("", UiHelper.getValueLabelStyle());
        channelLabel.setBounds(37, 22, 60, 20);
        channelLabel.setAlignment(Align.center);
        langToggle.addActor(channelLabel);

        // msg icon
        Image msgIcon = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Text-Balloon_Gray"));
        msgIcon.setBounds(105, 22, 28, 26);
        langToggle.addActor(msgIcon);

        // msg count
        countLabel = new Label("", UiHelper.getValueLabelStyle());
        countLabel.setBounds(105, 12, 30, 20);
        countLabel.setAlignment(Align.center);
        langToggle.addActor(countLabel);

        // This runs before the ChangeListener below is attached and before the scroll panes exist,
        // so the initial state neither fetches nor touches koScroll or worldScroll.
        if (SaveData.getInstance().getLanguage().equals("ko")) {
            langToggle.setChecked(false);
            refreshIcon.setVisible(true);
        } else {
            langToggle.setChecked(true);
            refreshIcon.setVisible(false);
        }

        // Each toggle swaps the visible pane and fetches only the first time a channel is chosen.
        langToggle.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (((ImageButton) actor).isChecked()) {
                    channelLabel.setText("World");
                    koScroll.setVisible(false);
                    worldScroll.setVisible(true);
                    if (!worldLoaded) {
                        worldLoaded = true;
                        refresh();
                    }
                } else {
                    channelLabel.setText("Korea");
                    koScroll.setVisible(true);
                    worldScroll.setVisible(false);
                    if (!koLoaded) {
                        koLoaded = true;
                        refresh();
                    }
                }
            }
        });

        // Parses the reply strings from fetchChat and sendChat into DataNode trees.
        parser = new JsonReader();

        // chat button
        ImageButton chatInputButton = new ImageButton(new TextureRegionDrawable(new TextureRegion((UiHelper.getAtlas("gui").findRegion("Coupon_window")))));
        chatInputButton.setBounds(230, 515, 340, 60);
        Label chatLabel = new Label(UiHelper.localize("other.input.message"), UiHelper.getCaptionLabelStyle());
        chatLabel.setBounds(10, 0, 310, 60);
        chatInputButton.addActor(chatLabel);

        // Receives the text from the platform prompt opened by the click listener below.
        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void canceled() {
            }

            @Override
            public void input(String msg) {
                // check connection
                if (!UiHelper.user.isConnected()) {
                    MessageBanner errGreeting = Pools.obtain(MessageBanner.class);
                    errGreeting.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(errGreeting);

                    if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(errGreeting);
                    }
                }

                // check userId
                if (!SaveData.getInstance().hasUserId()) {
                    MessageBanner errGreeting = Pools.obtain(MessageBanner.class);
                    errGreeting.showMessage(UiHelper.getBundle().get("error.userError"), 6);
                    getStage().addActor(errGreeting);

                    if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(errGreeting);
                    }

                    return;
                }

                // check empty message
                if (msg != null && msg.trim().length() == 0) {
                    return;
                }

                // block message
                for (int i = 0; i < blockedWords.length; i++) {
                    String feel = blockedWords[i];
                    if (msg.indexOf(feel) > -1) {
                        msg = msg.replaceAll(blockedWords[i], "");
                    }
                }

                String message = msg;

                // The length limit depends on the channel shown now: World keeps at most 105
                // characters and Korea 65, so a 120-character World message is cut to its first
                // 105.
                try {
                    if (channelLabel.getText().toString().equals("World")) {
                        if (msg.length() >= 105)
                            message = msg.substring(0, 105);
                    } else {
                        if (msg.length() >= 65)
                            message = msg.substring(0, 65);
                    }
                    // The pattern "\\\\n" matches a typed backslash followed by n and turns it
                    // into a space, and each single quote is doubled, so it's becomes it''s.
                    final String messages = message.replaceAll("\\\\n", " ").replaceAll("\\'", "''").replaceAll("\\\\n", " ");

                    // A wait dialog stays up until the send runnable closes
                    // UiHelper.messageDialog.
                    MessageDialog messageDlg = UiHelper.getMessageDialog();
                    messageDlg.showMessage(UiHelper.getBundle().get("other.send"));
                    messageDlg.show(getStage(), null);

                    // The send runs later on the render thread. It reads the channel label again,
                    // so it uses the channel shown at that moment.
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            try {
                                String channelType = channelLabel.getText().toString();
                                // World is sent as country "en"; any other label means "ko".
                                String country = (channelType.equals("World")) ? "en" : "ko";
                                String messageId = (channelType.equals("World")) ? lastWorldMsgId : lastKoMsgId;
                                // The reply is one of the status words "restriction", "version" or
                                // "check", or else the JSON of messages to show.
                                String result = UiHelper.user.sendChat(messages, country, messageId);
                                if (UiHelper.messageDialog != null) UiHelper.messageDialog.close();

                                UiHelper.log("result=" + result);
                                if (result != null && !result.equals("")) {
                                    if (result.equals("restriction")) {
                                        UiHelper.messageDialog.showNotice(UiHelper.localize("error.chat.restriction"));
                                    } else if (result.equals("version")) {
                                        UiHelper.messageDialog.showNotice(UiHelper.localize("error.version"));
                                    } else if (result.equals("check")) {
                                        UiHelper.messageDialog.showNotice(UiHelper.localize("error.serverCheck"));
                                    } else {
                                        // Any other non-empty reply counts as a sent message: the
                                        // saved allowance drops by one and never goes below zero,
                                        // so 1 becomes 0 and 0 stays 0.
                                        int chatCnt = SaveData.getInstance().getChatCnt() - 1;
                                        if (chatCnt <= 0) {
                                            chatCnt = 0;
                                        }
                                        SaveData.getInstance().setChatCnt(chatCnt);
                                        countLabel.setText(chatCnt);

                                        // The reply is handled the same way as a fetch result, so
                                        // the user's new message shows up through addMessages.
                                        DataNode jsonData = parser.parse(result);
                                        if (jsonData != null) {
                                            addMessages(jsonData);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The text prompt opens only after three checks pass, in this order: a connection, a
        // stored user id, and an allowance above zero.
        chatInputButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // check connection
                if (!UiHelper.user.isConnected()) {
                    MessageBanner errGreeting = Pools.obtain(MessageBanner.class);
                    errGreeting.showQuick(UiHelper.getBundle().get("error.connection"));
                    getStage().addActor(errGreeting);

                    if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(errGreeting);
                    }

                    return;
                }

                // check userId
                if (!SaveData.getInstance().hasUserId()) {
                    MessageBanner errGreeting = Pools.obtain(MessageBanner.class);
                    errGreeting.showMessage(UiHelper.getBundle().get("error.userError"), 6);
                    getStage().addActor(errGreeting);

                    if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(errGreeting);
                    }

                    return;
                }

                // check chatCnt
                if (SaveData.getInstance().getChatCnt() <= 0) {
                    MessageBanner errGreeting = Pools.obtain(MessageBanner.class);
                    errGreeting.showMessage(UiHelper.getBundle().get("error.useErro"), 5);
                    getStage().addActor(errGreeting);

                    if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(errGreeting);
                    }

                    return;
                }

                // The prompt calls listener.input with the entered text or canceled when closed.
                Gdx.input.getTextInput(listener, "", "", "");
            }
        });

        addActor(chatInputButton);

        // chat background
        chatBackground = new TextureRegionDrawable(new TextureRegion((UiHelper.getAtlas("gui").findRegion("dropbox_C-board"))));

        // korea table
        koTable = new Table().top();
        // Both panes use one empty style.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
        koScroll = new ScrollPane(koTable, scrollStyle);
        koScroll.setBounds(60, 25, 530, 485);
        addActor(koScroll);

        worldTable = new Table().top();
        worldScroll = new ScrollPane(worldTable, scrollStyle);
        worldScroll.setBounds(60, 25, 530, 485);
        addActor(worldScroll);

        // Fixed for the dialog's lifetime; a later change of name in SaveData is not seen here.
        myNickname = SaveData.getInstance().getUserNm();

        // A click hides the dialog only when the dialog itself is the target, not a child, and the
        // point lies outside the content table. For example, an x below the content table's x
        // hides it.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // click on any area outside dialog close it
                if (event.getTarget() instanceof ChatDialog) {
                    if (x > getContentTable().getX() && x <= (getContentTable().getX() + getContentTable().getWidth()) && y > getContentTable().getY() && y <= (getContentTable().getY() + getContentTable().getHeight())) {

                    } else {
                        hide(null);
                    }
                }
            }
        });
    }

    /**
     * Takes a JSON array whose elements each have msgId, chatType, userNm and chatMsg, and adds
     * one named row per new message to that message's channel. It then scrolls the current channel
     * to its newest row. It must run on the render thread because it changes actors.
     */
    public void addMessages(DataNode jsonData) {
        DataNode.NodeIterator nodeIterator = jsonData.iterator();
        while (nodeIterator.hasNext()) {
            DataNode jsonVal = nodeIterator.next();
            String msgId = jsonVal.getString("msgId");
            String chatType = jsonVal.getString("chatType");
            String userNm = jsonVal.getString("userNm");

            // Each row is named "tbl_" plus its msgId, and findActor searches the dialog's
            // descendants, so a message already shown in either channel is skipped.
            Actor actor = findActor("tbl_" + msgId);
            if (actor != null)
                continue;

            // Each channel keeps about 50 rows by blanking its oldest cell before adding a new
            // one; only one channel is trimmed per message, Korea first. The cell is emptied and
            // removed from the table.
            if (koMsgCount > 50) {
                Cell<Table> cell = (Cell<Table>) koTable.getCells().get(0);
                cell.clearActor();
                koTable.getCells().removeIndex(0);
                koTable.invalidate();
                koMsgCount--;
            } else if (worldMsgCount > 50) {
                Cell<Table> cell = (Cell<Table>) worldTable.getCells().get(0);
                cell.clearActor();
                worldTable.getCells().removeIndex(0);
                worldTable.invalidate();
                worldMsgCount--;
            }

            Table msgTable = new Table();
            msgTable.setName("tbl_" + msgId);
            msgTable.setBackground(chatBackground);
            // Rows from the user's own name are chartreuse, the one fixed name below is yellow,
            // and every other name is gray.
            Label userLabel = new Label(userNm, UiHelper.getCaptionLabelStyle());
            if (userNm.equals(myNickname))
                userLabel.setColor(Color.CHARTREUSE);
            else if (userNm.equals("Final Castle"))
                userLabel.setColor(Color.YELLOW);
            else
                userLabel.setColor(Color.GRAY);
            userLabel.setBounds(15, 60, 200, 20);
            userLabel.setAlignment(Align.left);
            msgTable.addActor(userLabel);
            String msg = jsonVal.getString("chatMsg");
            Label msgLabel = null;
            // Text that has any Hangul jamo or syllable uses the caption style, and all other text
            // uses the number style.
            if (msg.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))
                msgLabel = new Label(msg, UiHelper.getCaptionLabelStyle());
            else
                msgLabel = new Label(msg, UiHelper.getNumberLabelStyle());
            msgLabel.setBounds(15, 8, 470, 45);
            msgLabel.setAlignment(Align.left);
            msgLabel.setWrap(true);
            if (userNm.equals("Final Castle"))
                msgLabel.setColor(Color.YELLOW);
            msgTable.addActor(msgLabel);

            // Only chatType "ko" goes to the Korea table, and any other value goes to World. The
            // cursor for that channel moves to this msgId, so the last element in the reply
            // becomes the cursor.
            if (chatType.equals("ko")) {
                lastKoMsgId = msgId;
                koMsgCount++;
                koTable.add(msgTable).width(500).height(90).padBottom(5).row();
            } else {
                lastWorldMsgId = msgId;
                worldMsgCount++;
                worldTable.add(msgTable).width(500).height(90).padBottom(5).row();
            }
        }

        // The help row has no name and no count, so it is never skipped as a duplicate and not
        // counted for trimming. It goes to the channel shown now.
        if (helpPending) {
            helpPending = false;

            Table helpTable = new Table();
            helpTable.setBackground(chatBackground);
            Label helpLabel = new Label(UiHelper.localize("error.chat.help"), UiHelper.getCaptionLabelStyle());
            helpLabel.setBounds(15, 10, 470, 65);
            helpLabel.setAlignment(Align.left);
            helpLabel.setColor(Color.YELLOW);
            helpTable.addActor(helpLabel);
            if (!channelLabel.getText().toString().equals("World")) {
                koTable.add(helpTable).width(500).height(90).padBottom(5).row();
            } else {
                worldTable.add(helpTable).width(500).height(90).padBottom(5).row();
            }
        }

        // layout first gives the new rows their size. scrollTo at y 0 then shows the bottom of the
        // pane, since scene2d's y axis points up, which brings the newest row into view. The
        // channel shown is then marked loaded.
        if (channelLabel.getText().toString().equals("World")) {
            worldScroll.layout();
            worldScroll.scrollTo(0, 0, 0, 0);
            worldLoaded = true;
        } else {
            koScroll.layout();
            koScroll.scrollTo(0, 0, 0, 0);
            koLoaded = true;
        }
    }

    /**
     * Shows a wait dialog, fetches the current channel after its cursor, and hands a JSON reply to
     * addMessages.
     */
    public void refresh() {
        String channelType;
        String messageId;

        final MessageDialog messageDlg = UiHelper.getMessageDialog();
        messageDlg.showMessage(UiHelper.localize("other.wait"));
        messageDlg.show(getStage(), null);

        // Every refresh fetches on a background thread and posts the result back to the
        // render thread.
        if (firstRefresh) {
            firstRefresh = false;

            // On the first refresh the channel and cursor are read inside the background thread.
            // Later calls read them before starting the thread and capture them as finals.
            Thread gettingChat = new Thread(new Runnable() {
                public void run() {
                    // Korea is chosen only when the saved language is "ko" and the toggle is
                    // unchecked; every other case fetches "en".
                    String channelType = (SaveData.getInstance().getLanguage().equals("ko") && !langToggle.isChecked()) ? "ko" : "en";
                    String messageId = (channelType.equals("en")) ? lastWorldMsgId : lastKoMsgId;
                    final String response = UiHelper.user.fetchChat(channelType, messageId);
                    // A null or empty reply posts nothing. Each status word shows a localized
                    // notice, and anything else is parsed as messages.
                    if (response != null && !response.equals("")) {
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                if (response.equals("restriction")) {
                                    UiHelper.messageDialog.showNotice(UiHelper.localize("error.chat.restriction"));
                                } else if (response.equals("version")) {
                                    UiHelper.messageDialog.showNotice(UiHelper.localize("error.version"));
                                } else if (response.equals("check")) {
                                    UiHelper.messageDialog.showNotice(UiHelper.localize("error.serverCheck"));
                                } else {
                                    if (UiHelper.messageDialog != null)
                                        UiHelper.messageDialog.close();

                                    try {
                                        // A parse failure only prints its stack trace, and no rows
                                        // are added.
                                        DataNode obj = parser.parse(response);
                                        if (obj != null) {
                                            addMessages(obj);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            });
            gettingChat.start();
        } else {
            channelType = (SaveData.getInstance().getLanguage().equals("ko") && !langToggle.isChecked()) ? "ko" : "en";
            messageId = (channelType.equals("en")) ? lastWorldMsgId : lastKoMsgId;
            // Final copies so the anonymous Runnable can capture the values read on this thread.
            final String sMsgId = messageId;
            final String sChannelType = channelType;

            new Thread(new Runnable() {
                public void run() {
                    final String response = UiHelper.user.fetchChat(sChannelType, sMsgId);
                    if (response != null && !response.equals("")) {
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                if (response.equals("restriction")) {
                                    UiHelper.messageDialog.showNotice(UiHelper.localize("error.chat.restriction"));
                                } else if (response.equals("version")) {
                                    UiHelper.messageDialog.showNotice(UiHelper.localize("error.version"));
                                } else if (response.equals("check")) {
                                    UiHelper.messageDialog.showNotice(UiHelper.localize("error.serverCheck"));
                                } else {
                                    if (UiHelper.messageDialog != null)
                                        UiHelper.messageDialog.close();

                                    try {
                                        DataNode obj = parser.parse(response);
                                        if (obj != null) {
                                            addMessages(obj);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (System.currentTimeMillis() - lastRefreshTime > TimeUnit.SECONDS.toMillis(60)) {
            lastRefreshTime = System.currentTimeMillis();
            refresh();
        }
    }

    @Override
    public void hide(Action action) {
        if (chatButton != null) {
            chatButton.setChecked(false);
        }

        super.hide(action);
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        Dialog dialogShow = super.show(stage, action);

        if (SaveData.getInstance().getLanguage().equals("ko")) {
            if (!refreshIcon.isVisible()) {
                refreshIcon.setVisible(true);
            }

            // Only Korean-language users can switch channels; every other language is held on
            // World with the toggle disabled.
            langToggle.setDisabled(false);

            if (langToggle.isChecked()) {
                channelLabel.setText("World");
                koScroll.setVisible(false);
                worldScroll.setVisible(true);
            } else {
                channelLabel.setText("Korea");
                koScroll.setVisible(true);
                worldScroll.setVisible(false);
                if (!koLoaded) {
                    // On the first show lastRefreshTime is still zero and the refresh at the end
                    // of this method does the fetch, so this skips a second fetch then.
                    if (lastRefreshTime > 0) {
                        koLoaded = true;
                        refresh();
                    }
                }
            }
        } else {
            if (refreshIcon.isVisible()) {
                refreshIcon.setVisible(false);
            }

            langToggle.setDisabled(true);
            channelLabel.setText("World");
            koScroll.setVisible(false);
            worldScroll.setVisible(true);
            if (!worldLoaded) {
                if (lastRefreshTime > 0) {
                    worldLoaded = true;
                    refresh();
                }
            }
        }

        // The allowance is only refilled when it is below 30 and a server time token exists. A
        // decrypt or parse failure prints its stack trace and leaves the count unchanged.
        int chatCnt = SaveData.getInstance().getChatCnt();
        if (UiHelper.serverTimeToken != null) {
            if (chatCnt < 30) {
                try {
                    long serverTime = 0, localTime = 0;

                    serverTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
                    if (serverTime > 0) {
                        // Current server time is estimated as the decrypted server time plus the
                        // local time passed since the paired local stamp. For example, server
                        // 1,000,000 with local 400,000 and Clock.millis 460,000 gives 1,060,000.
                        localTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
                        long elapsedTime = Clock.millis() - localTime;
                        long tempTime = serverTime + elapsedTime;

                        long chatTime = SaveData.getInstance().getChatTime();
                        // A stored chatTime of zero means no reset has happened yet. It saves the
                        // day value from normalizeTimestamp with the "yyyy-MM-dd" pattern, refills
                        // to 30 and queues the help row.
                        if (chatTime == 0) {
                            chatTime = UiHelper.normalizeTimestamp(tempTime, "yyyy-MM-dd");
                            SaveData.getInstance().setChatTime(chatTime);
                            SaveData.getInstance().setChatCnt(30);
                            helpPending = true;
                            chatCnt = 30;
                        } else {
                            // daily check
                            long diffTime = tempTime - chatTime;
                            diffTime = diffTime / 1000;
                            if (diffTime >= 86400.0f) {
                                chatTime = UiHelper.normalizeTimestamp(tempTime, "yyyy-MM-dd");
                                SaveData.getInstance().setChatTime(chatTime);
                                SaveData.getInstance().setChatCnt(30);
                                helpPending = true;
                                chatCnt = 30;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Shows the allowance after any refill; the send path lowers it again.
        countLabel.setText(chatCnt);
        // The first show fetches at once and stamps the time, so draw waits a full 60 seconds
        // before fetching again.
        if (lastRefreshTime == 0) {
            refresh();
            lastRefreshTime = System.currentTimeMillis();
        }

        return dialogShow;
    }
}
