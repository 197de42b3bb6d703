/*
 * Builds a modal dialog with one text box and a Send button that serves three modes chosen by
 * init: coupon or command entry, first-time user creation, and nickname change. Tapping the box
 * opens the platform text prompt, and its answer is written into a Label; Send reads that Label,
 * validates it by mode, and then calls the shared server helper, the local DataManager store, or
 * both. Server calls for creation, renaming and reward coupons are posted to the render thread,
 * while savedata, loaddata and myreward run on new threads and post their UI updates back. Results
 * appear through pooled ToastMessage actors or the shared progress dialog, and granted items are
 * shown by building a small JSON document in reward. init must be called before each show because
 * it sets the mode and the placeholder text that both click handlers recognise, and hide clears
 * the text.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The whole UI is built once in the constructor and reused across shows; only the mode, the title
 * text and the Label text change between uses.
 */
public class InputDialog extends WindowDialog {

    /**
     * Only 'R' and 'G' get name validation and the user server calls; any other value, including
     * this default 'C', takes the coupon branch of the Send handler.
     */
    char showType = 'C'; //C:쿠폰, R:사용자 닉네임 입력, G:닉네임 변경

    /**
     * Registry of other dialogs supplied by the caller; it is passed on to the reward dialog and
     * searched for "settingDialog" after a rename to refresh the shown nickname. It may be null,
     * which the rename path checks before use.
     */
    ObjectMap<String, WindowDialog> mapDialog;

    /**
     * Holds the entered text. It is a Label, not an editable field, so text arrives only through
     * the prompt opened by clicking the box, or through init, hide and the defence branch. A value
     * equal to a space plus the inputHelp1 or inputHelp2 string is treated as the empty
     * placeholder.
     */
    public Label couponTextField;

    /**
     * Disabled while a Send click is being handled and enabled again at the end of that handler,
     * or before each early return that follows the disable.
     */
    ImageTextButton couponSendBtn;

    Label titleLabel;

    /**
     * mapD may be null; every widget and listener is created here and kept for the dialog's life.
     */
    public InputDialog(String title, WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapD) {
        super(title, windowStyle);

        mapDialog = mapD;

        // Send button style: the default font drawn over the gui atlas textBtn region, switching
        // to textBtn_down while pressed.
        ImageTextButton.ImageTextButtonStyle textButtonStyle1 = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle1.font = Assets.defaultFont;
        textButtonStyle1.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        textButtonStyle1.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));

        // Wood-backed table at (50,25), 400 by 210, placed inside the content table; it holds the
        // input box on its first row and the Send button on its second.
        Table coupontable = new Table();
        coupontable.setBounds(50, 25, 400, 210);
        coupontable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood"))));

        this.getContentTable().addActor(coupontable);

        // The input box is an ImageButton with the Label added as a child actor, so the Label is
        // positioned with setBounds relative to the button rather than by the table layout.
        ImageButton imgBtn = new ImageButton(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Coupon_window"))));
        couponTextField = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
        couponTextField.setAlignment(Align.center);
        imgBtn.addActor(couponTextField);


        //입력영역
        if(DataManager.getInstance().getLanguage().equals("ko")) {
            // Korean gets a 260-wide box and every other language 300; the Label bounds use the
            // same width so the centred text stays inside the box.
            coupontable.add(imgBtn).width(260).height(50).padRight(10).padBottom(12).padTop(10);
            couponTextField.setBounds(0,0, 260, 50);
        } else {
            coupontable.add(imgBtn).width(300).height(50).padRight(10).padBottom(12).padTop(10);
            couponTextField.setBounds(0,0, 300, 50);
        }

        // Starts a new table row so Send sits below the box.
        coupontable.row();

        // Copies the prompt result verbatim into the Label; cancelling leaves the previous text,
        // placeholder included, unchanged.
        Input.TextInputListener inputListener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                couponTextField.setText(text);
            }
            @Override
            public void canceled() {
            }
        };

        // Clicking the box opens the platform text prompt prefilled with the current text, except
        // that the placeholder is swapped for an empty string so the user does not have to delete
        // it.
        imgBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                String text =  couponTextField.getText().toString();

                // Both placeholders carry the leading space that init writes, so the comparison
                // must add it too.
                if(text.equals(" " + GameUtils.getLocaleStr("other.inputHelp1")) || text.equals(" " + GameUtils.getLocaleStr("other.inputHelp2"))  ) {
                    text = "";
                }

                // getTextInput returns at once; the entered text arrives later through
                // inputListener.input.
                Gdx.input.getTextInput(inputListener, "", text, "");
            }
        });
        // Send button; its caption comes from the other.input locale key.
        couponSendBtn = new ImageTextButton(GameUtils.getLocaleStr("other.input"), textButtonStyle1);

        coupontable.add(couponSendBtn).width(150).height(55);

        // Send handler: validates the Label text, disables the button, then dispatches on showType
        // and, in coupon mode, on the lowercased text.
        couponSendBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // Empty text skips validation; each later branch checks the length again and
                    // then does nothing, so an empty Send only disables and re-enables the button.
                    String couponStr = couponTextField.getText().toString();

                    if( couponStr.length() > 0 ) {

                        //help 문구 체크
                        if(couponStr.equals(" " + GameUtils.getLocaleStr("other.inputHelp1")) || couponStr.equals(" " + GameUtils.getLocaleStr("other.inputHelp2"))  ) {
                            // Placeholder text returns silently before the button is disabled;
                            // without this check, the leading space would fail either pattern and
                            // show an error toast.
                            return;
                        }

                        // Names ('R' and 'G') allow digits, ASCII letters and Hangul syllables;
                        // every other mode allows ASCII letters, digits, underscore and hyphen.
                        // Both patterns are anchored at start and end, so one bad character
                        // rejects the whole text; for example, "ab c" fails because of the space.
                        if(showType == 'R' || showType == 'G') {
                            //한글 체크
                            Matcher name = Pattern.compile("^[0-9a-zA-Z가-힣]*$").matcher(couponStr);
                            // Failure shows the inputHelp2 hint as a toast and returns before the
                            // button is disabled; like the other toasts here, it is also added to
                            // GameUtils.poolArray.
                            if(!name.find()) {
                                ToastMessage tm = Pools.obtain(ToastMessage.class);
                                tm.init(GameUtils.getLocale().get("other.inputHelp2") );
                                getStage().addActor(tm);
                                GameUtils.poolArray.add(tm);
                                return;
                            }

                        }  else {

                            //영문 체크
                            Matcher name = Pattern.compile("^[a-zA-Z0-9_-]*$").matcher(couponStr);
                            // Both letter cases pass this check, and coupon text is lowercased
                            // only later, so "Reward-AB" passes here and is then handled as
                            // "reward-ab".
                            if(!name.find()) {
                                ToastMessage tm = Pools.obtain(ToastMessage.class);
                                tm.init(GameUtils.getLocale().get("other.inputHelp1"));
                                getStage().addActor(tm);
                                GameUtils.poolArray.add(tm);
                                return;
                            }

                        }
                    }

                    // Stays disabled until the enable at the end of the handler; every return
                    // after this point enables it first, since a return skips that final line.
                    couponSendBtn.setTouchable(Touchable.disabled);

                    // User creation runs only with non-empty text; the name sent to the server is
                    // read from the Label again.
                    if(showType == 'R') {

                        final String inputMsg = couponTextField.getText().toString();
                        if(inputMsg.length() > 0) {

                            // A 10-second waiting toast is shown first and then reused: each
                            // outcome re-inits the same instance with the result message and a
                            // 3-second duration.
                            final ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                            tm1.init(GameUtils.getLocale().get("other.timeCheck"), 10);
                            getStage().addActor(tm1);
                            GameUtils.poolArray.add(tm1);

                            // postRunnable runs this on the render thread at a later frame, so the
                            // click handler returns and re-enables Send before the server call is
                            // made.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long time = GameUtils.getRealServerTime();
                                        String result = GameUtils.commonHelper.createUser(inputMsg, time);

                                        // Reply shapes handled: text starting with "true" is split
                                        // on commas and its fields 1 and 2 are used; text starting
                                        // with "false", or exactly "version" or "check", maps to
                                        // its own error message; anything else, and an empty
                                        // reply, shows error.again.
                                        if(result.length() > 0) {

                                            if(result.startsWith("true")) {
                                                // For a reply such as "true,u1,k9", r[1] is "u1" and
                                                // r[2] is "k9"; a "true" reply with fewer than three
                                                // fields throws ArrayIndexOutOfBoundsException,
                                                // which the catch below shows as error.again plus
                                                // the exception message.
                                                String[] r = result.split(",");

                                                String userId = r[1];
                                                String keyData = r[2];

                                                // Stores the new id and key through DataManager
                                                // before closing; in creation mode the dialog closes
                                                // by itself only on this success path.
                                                DataManager.getInstance().setUserInfo(userId, keyData);

                                                if(tm1 != null) {
                                                    tm1.init(GameUtils.getLocaleStr("other.saveData.success"), 3);
                                                }

                                                // hide also clears the Label, so the next show
                                                // starts from whatever init writes.
                                                hide(null);

                                            } else {
                                                if(result.startsWith("false")) {
                                                    tm1.init(GameUtils.getLocaleStr("error.useError"), 3);
                                                } else {
                                                    if(result.equals("version")) {
                                                        tm1.init(GameUtils.getLocaleStr("error.version"), 3);
                                                    } else {
                                                        if(result.equals("check")) {
                                                            tm1.init(GameUtils.getLocaleStr("error.serverCheck"), 3);
                                                        } else {
                                                            tm1.init(GameUtils.getLocaleStr("error.again"), 3);
                                                        }
                                                    }
                                                }
                                            }

                                        } else {
                                            tm1.init(GameUtils.getLocaleStr("error.again"), 3);
                                        }

                                    }catch (Exception ex) {
                                        ex.printStackTrace();
                                        // Exceptions from the server time lookup or the create
                                        // call are shown in the waiting toast, with the exception
                                        // message on a second line.
                                        tm1.init(GameUtils.getLocaleStr("error.again") +"\n" + ex.getMessage(), 3);
                                    }
                                }
                            });

                        }
                    } else {

                        //닉네임 변경
                        if(showType == 'G') {

                            // Nickname change: the rename listener is built on the first Send in
                            // this mode and then reused; it reads the Label when the confirmation
                            // is accepted, not when Send was pressed.
                            if(btnOkListener == null) {
                                btnOkListener = new ChangeListener() {
                                    @Override
                                    public void changed(ChangeEvent event, Actor actor) {

                                        try {

                                            // Reads the text at confirm time; an empty Label makes
                                            // the confirmation do nothing.
                                            String inputMsg = couponTextField.getText().toString();

                                            if(inputMsg.length() > 0) {

                                                final ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                tm1.init(GameUtils.getLocale().get("other.timeCheck"), 10);
                                                getStage().addActor(tm1);
                                                GameUtils.poolArray.add(tm1);

                                                // As in creation, the rename call runs on the render
                                                // thread in a posted runnable, after the confirm
                                                // handler has returned.
                                                Gdx.app.postRunnable(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {

                                                            long time = GameUtils.getRealServerTime();
                                                            // Sends the stored user id, the new name and the
                                                            // server time; the reply follows the same
                                                            // true/false/version/check convention as user
                                                            // creation.
                                                            String result = GameUtils.commonHelper.changeUserNm(DataManager.getInstance().getUserId(), inputMsg, time);

                                                            if (result.length() > 0) {

                                                                if(result.startsWith("true")) {

                                                                    String[] r = result.split(",");

                                                                    // The stored name comes from field 1 of the reply,
                                                                    // not from the Label, so the server's form of the
                                                                    // name is what gets saved.
                                                                    String userNm = r[1];

                                                                    // The old name is read before it is overwritten,
                                                                    // because the jewel decision below depends on it.
                                                                    String oldUserNm = DataManager.getInstance().getUserNm();
                                                                    DataManager.getInstance().setUserInfoNm(userNm);

                                                                    //보석 지급
                                                                    if (oldUserNm.indexOf("?") > -1 || oldUserNm.indexOf(":") > -1 || oldUserNm.indexOf("%") > -1)  {

                                                                    } else {
                                                                        // Jewels are granted only when the previous name
                                                                        // contains none of '?', ':' or '%'; the same test
                                                                        // chooses "0" or "100" for the confirmation dialog,
                                                                        // so the amount granted matches the amount shown
                                                                        // there.
                                                                        DataManager.getInstance().setJewel(false, 100);
                                                                        TextManager.getInstance().refreshLabelJewel();
                                                                    }

                                                                    // Refreshes the nickname label inside the setting
                                                                    // dialog's info panel, guarding each link in the
                                                                    // chain because any of them may not exist yet.
                                                                    if(mapDialog != null && mapDialog.get("settingDialog") != null) {
                                                                        SettingDialog sd = (SettingDialog)( mapDialog.get("settingDialog"));
                                                                        if(sd.myInfoDialog != null) {
                                                                            if(sd.myInfoDialog.label0_2 != null) {
                                                                                sd.myInfoDialog.label0_2.setText(userNm);
                                                                            }
                                                                        }
                                                                    }

                                                                    // Closes the shared confirmation dialog that carried
                                                                    // btnOkListener before showing success and closing
                                                                    // this dialog.
                                                                    GameUtils.commonOkDialog.hide(null);

                                                                    // The success toast lasts 2 seconds here, against 3
                                                                    // for the error messages.
                                                                    tm1.init(GameUtils.getLocaleStr("other.saveData.success"), 2);

                                                                    hide(null);

                                                                } else {
                                                                    if(result.startsWith("false")) {
                                                                        tm1.init(GameUtils.getLocaleStr("error.useError"), 3);
                                                                    } else {
                                                                        if(result.equals("version")) {
                                                                            tm1.init(GameUtils.getLocaleStr("error.version"), 3);
                                                                        } else {
                                                                            if(result.equals("check")) {
                                                                                tm1.init(GameUtils.getLocaleStr("error.serverCheck"), 3);
                                                                            } else {
                                                                                tm1.init(GameUtils.getLocaleStr("error.again"), 3);
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                            } else {
                                                                // An empty reply falls back to error.again.
                                                                tm1.init(GameUtils.getLocaleStr("error.again"), 3);
                                                            }

                                                        }catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            tm1.init(GameUtils.getLocaleStr("error.again") + "\n" + ex.getMessage(), 3);
                                                        }
                                                    }
                                                });

                                            }

                                        }catch (Exception ex) {
                                            // Exceptions raised while creating the toast or
                                            // posting the runnable are only printed.
                                            ex.printStackTrace();
                                        }
                                    }
                                };
                            }


                            // In rename mode, Send only opens the confirmation; the rename itself
                            // runs from btnOkListener once it is accepted.
                            if(couponTextField.getText().toString().length() > 0) {
                                String strWarning = GameUtils.getLocaleStr("confirm.msg16");

                                // Passes "0" when the current name contains '?', ':' or '%' and
                                // "100" otherwise, together with 'T', "J" and the confirm.msg16
                                // warning text.
                                if (DataManager.getInstance().getUserNm().indexOf("?") > -1 || DataManager.getInstance().getUserNm().indexOf(":") > -1 || DataManager.getInstance().getUserNm().indexOf("%") > -1)  {
                                    GameUtils.showCommonOkDialog(getStage(), 'T', btnOkListener, "J","0", strWarning);
                                } else {
                                    GameUtils.showCommonOkDialog(getStage(), 'T', btnOkListener, "J","100", strWarning);
                                }
                            }

                        } else { // 쿠폰 입력

                            // Coupon mode: the text is lowercased so commands and codes match
                            // regardless of case; the chain below tests exact commands and
                            // prefixes in order, and the first match wins.
                            String cpStr =  couponTextField.getText().toString().toLowerCase();

                            //쿠폰 입력
                            if(cpStr.length() > 0) {

                                // Text starting with userinit is accepted and ignored; the button
                                // is re-enabled at the end of the handler.
                                if(cpStr.startsWith("userinit")) { //패스

                                } else {
                                    // bossinit and raidinit call setBossInit with 'D' and 'O'
                                    // respectively; a positive return shows "init success", and
                                    // any other return shows "not init".
                                    if( cpStr.equals("bossinit")) {
                                        if(DataManager.getInstance().setBossInit('D') > 0) {
                                            ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                            tm1.init("init success", 3);
                                            getStage().addActor(tm1);
                                            GameUtils.poolArray.add(tm1);
                                        } else {
                                            ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                            tm1.init("not init", 3);
                                            getStage().addActor(tm1);
                                            GameUtils.poolArray.add(tm1);
                                        }
                                    } else {

                                        if( cpStr.equals("raidinit")) {
                                            if(DataManager.getInstance().setBossInit('O') > 0) {
                                                ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                tm1.init("init success", 3);
                                                getStage().addActor(tm1);
                                                GameUtils.poolArray.add(tm1);
                                            } else {
                                                ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                tm1.init("not init", 3);
                                                getStage().addActor(tm1);
                                                GameUtils.poolArray.add(tm1);
                                            }
                                        } else {
                                            // raidsubmit resends the locally stored occupy score
                                            // after three checks: a non-empty user id, a non-empty
                                            // reward date and a non-zero server time. Each failed
                                            // check shows its own toast and re-enables Send
                                            // itself, because the return skips the handler's final
                                            // enable.
                                            if( cpStr.equals("raidsubmit")) {

                                                try {
                                                    int selectScore = DataManager.getInstance().getOccupyScore();
                                                    // The reward date is read only to test it for
                                                    // emptiness; the score is read here, before any
                                                    // check runs.
                                                    String selectRewardDate = DataManager.getInstance().getOccupyRewardDate();

                                                    if(DataManager.getInstance().getUserId().equals("")) {
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("no Id", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                        return;
                                                    }

                                                    if(selectRewardDate.equals("")) {
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("no Date", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                        return;
                                                    }

                                                    long time = GameUtils.getRealServerTime();

                                                    if(time == 0) {
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("no Time", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                        return;
                                                    }

                                                    // The return value of reSubmitOccupy is not
                                                    // examined, so "Success." appears whenever the call
                                                    // does not throw; an exception is only printed.
                                                    GameUtils.commonHelper.reSubmitOccupy(time, selectScore);

                                                    ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                    tm.init("Success.", 3);
                                                    getStage().addActor(tm);
                                                    GameUtils.poolArray.add(tm);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            } else {

                                                // raidscore fetches the score from the server and
                                                // stores it locally, after the same id, date and
                                                // time checks as raidsubmit.
                                                if( cpStr.equals("raidscore")) {
                                                    String selectRewardDate = DataManager.getInstance().getOccupyRewardDate();

                                                    if(DataManager.getInstance().getUserId().equals("")) {
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("no Id", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                        return;
                                                    }

                                                    if(selectRewardDate.equals("")) {
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("no Date", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                        return;
                                                    }

                                                    long time = GameUtils.getRealServerTime();

                                                    if(time == 0) {
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("no Time", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                        return;
                                                    }

                                                    String reward = GameUtils.commonHelper.getOccupyScore(time);

                                                    // The replies "false", "0" and "version" count as no
                                                    // result; any other text must parse as a decimal
                                                    // integer.
                                                    if(reward.equals("false") || reward.equals("0") || reward.equals("version")) {
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("no result", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                        return;
                                                    }

                                                    try {
                                                        // For a reply of "1500", the stored occupy score
                                                        // becomes 1500; a non-numeric reply throws
                                                        // NumberFormatException and shows "Error." instead.
                                                        int score = Integer.parseInt(reward);
                                                        DataManager.getInstance().setOccupyScore(score);

                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("Success.", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init("Error.", 3);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                    }

                                                } else {
                                                    // userid shows the stored user id in a 5-second
                                                    // toast.
                                                    if(cpStr.equals("userid")) {
                                                        ToastMessage tm = Pools.obtain(ToastMessage.class);
                                                        tm.init(DataManager.getInstance().getUserId(), 5);
                                                        getStage().addActor(tm);
                                                        GameUtils.poolArray.add(tm);
                                                    } else {

                                                        //SAVE
                                                        if (cpStr.equals("savedata")) {

                                                            // savedata is an exact match and needs a stored user
                                                            // id; the lowercased command text itself is what
                                                            // gets passed to saveData.
                                                            if (DataManager.getInstance().getUserId().length() > 0) {
                                                                saveData(cpStr);
                                                            } else {
                                                                ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                tm1.init("No nick name", 3);
                                                                getStage().addActor(tm1);
                                                                if (GameUtils.poolArray != null) {
                                                                    GameUtils.poolArray.add(tm1);
                                                                }
                                                            }

                                                        } else {
                                                            //LOAD
                                                            if (cpStr.startsWith("loaddata")) {
                                                                // loaddata is a prefix match, so any text beginning
                                                                // with it is passed whole, suffix included, to
                                                                // loadData.
                                                                loadData(cpStr);
                                                            }  else {

                                                                // myreward requires a user id; the lookup runs on a
                                                                // new thread, and its UI handling is posted back to
                                                                // the render thread.
                                                                if (cpStr.startsWith("myreward")) {

                                                                    if (DataManager.getInstance().getUserId().length() > 0) {

                                                                        // The shared progress dialog is added to this
                                                                        // dialog's stage; it is later ended through
                                                                        // GameUtils.progressBarDialog, which is checked for
                                                                        // null on each use.
                                                                        final ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                                                                        progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
                                                                        getStage().addActor(progressBarDialog);

                                                                        new Thread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                try {
                                                                                    long time = GameUtils.getRealServerTime();
                                                                                    // Sent with the kind "myReward" and the full
                                                                                    // lowercased text.
                                                                                    final String result = GameUtils.commonHelper.userReward(time, "myReward", cpStr);

                                                                                    Gdx.app.postRunnable(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            // A null or empty reply, the reply "false", and a
                                                                                            // null parse result each end the progress dialog
                                                                                            // with error.useError; any other reply is parsed as
                                                                                            // JSON.
                                                                                            if (result != null && result.length() > 0) {
                                                                                                try {
                                                                                                    if (result.equals("false")) {
                                                                                                        if (GameUtils.progressBarDialog != null) {
                                                                                                            GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.useError"));
                                                                                                        }
                                                                                                    } else {
                                                                                                        JsonReader jsonReader = new JsonReader();
                                                                                                        JsonValue json = jsonReader.parse(result);


                                                                                                        if (json != null) {
                                                                                                            // getString throws when a key is missing, so a reply
                                                                                                            // without rewardType, rewardData or rewardSql lands
                                                                                                            // in the catch below, which only prints and makes no
                                                                                                            // endMsg call.
                                                                                                            String rewardType = json.getString("rewardType");
                                                                                                            String rewardData = json.getString("rewardData");
                                                                                                            String rewardSql = json.getString("rewardSql");

                                                                                                            // Type "CC" hands rewardSql to
                                                                                                            // DataManager.updateDataInfo and asks for a restart;
                                                                                                            // "logout" calls loginOut on the helper; any other
                                                                                                            // type closes the progress dialog and shows the
                                                                                                            // reward, with rewardSql as its id.
                                                                                                            if (rewardType.equals("CC")) {
                                                                                                                DataManager.getInstance().updateDataInfo(rewardSql);

                                                                                                                if (GameUtils.progressBarDialog != null) {
                                                                                                                    GameUtils.progressBarDialog.endMsg("Restart is required.");
                                                                                                                }

                                                                                                            } else {
                                                                                                                if (rewardType.equals("logout")) {
                                                                                                                    if (GameUtils.commonHelper != null) {
                                                                                                                        GameUtils.commonHelper.loginOut();

                                                                                                                        if (GameUtils.progressBarDialog != null) {
                                                                                                                            GameUtils.progressBarDialog.endMsg("Google logout.");
                                                                                                                        }
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    if (GameUtils.progressBarDialog != null) {
                                                                                                                        GameUtils.progressBarDialog.endMsg();
                                                                                                                    }
                                                                                                                    reward(rewardType, rewardData, rewardSql);
                                                                                                                }
                                                                                                            }

                                                                                                        } else {

                                                                                                            if (GameUtils.progressBarDialog != null) {
                                                                                                                GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.useError"));
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                } catch (Exception ex) {
                                                                                                    ex.printStackTrace();
                                                                                                }
                                                                                            } else {
                                                                                                if (GameUtils.progressBarDialog != null) {
                                                                                                    GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.useError"));
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                } catch (Exception ex) {
                                                                                    ex.printStackTrace();
                                                                                }
                                                                            }
                                                                        }).start();
                                                                    } else {
                                                                        // Without a user id, myreward shows error.userError
                                                                        // for 3.5 seconds.
                                                                        ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                        tm1.init(GameUtils.getLocale().get("error.userError"), 3.5f);
                                                                        getStage().addActor(tm1);
                                                                        GameUtils.poolArray.add(tm1);
                                                                    }

                                                                } else {
                                                                    //reward

                                                                    if (cpStr.startsWith("reward")) {

                                                                        // Reward codes are stored locally only in encrypted
                                                                        // form: the lowercased text is encrypted with
                                                                        // EncryptUtils and looked up in the coupon table, to
                                                                        // detect a code already used on this device.
                                                                        String rewardCode = EncryptUtils.getInstance().encryptAES(cpStr);

                                                                        String where = "rewardCode = '" + rewardCode + "'";
                                                                        // A matching row means the code was redeemed before;
                                                                        // error.coupon02 is shown and nothing is sent to the
                                                                        // server.
                                                                        if (DataManager.getInstance().getDataInfo("coupon", "rewardCode", where).next()) {
                                                                            ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                            tm1.init(GameUtils.getLocale().get("error.coupon02"));
                                                                            getStage().addActor(tm1);
                                                                            GameUtils.poolArray.add(tm1);
                                                                        } else {

                                                                            final ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                            tm1.init(GameUtils.getLocale().get("other.timeCheck"), 10);
                                                                            getStage().addActor(tm1);
                                                                            GameUtils.poolArray.add(tm1);

                                                                            Gdx.app.postRunnable(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    try {
                                                                                        long time = GameUtils.getRealServerTime();
                                                                                        // Server validation with the kind "reward"; a JSON
                                                                                        // reply means the code was accepted.
                                                                                        String result = GameUtils.commonHelper.userReward(time, "reward", cpStr);

                                                                                        if (result.length() > 0) {

                                                                                            if (result.equals("false")) {
                                                                                                tm1.init(GameUtils.getLocaleStr("error.useError"), 3);
                                                                                            } else {

                                                                                                JsonReader jsonReader = new JsonReader();
                                                                                                JsonValue json = jsonReader.parse(result);


                                                                                                // On acceptance, the waiting toast is marked
                                                                                                // complete and removed, the encrypted code is
                                                                                                // inserted into the coupon table, and then the
                                                                                                // reward is shown with an empty id; the insert comes
                                                                                                // first so the code is recorded before the reward
                                                                                                // dialog opens.
                                                                                                if (json != null) {
                                                                                                    tm1.complete = true;
                                                                                                    tm1.remove();

                                                                                                    String sql = "insert into coupon (rewardCode) values ('" + rewardCode + "');";

                                                                                                    DataManager.getInstance().updateDataInfo(sql);

                                                                                                    String rewardType = json.getString("rewardType");
                                                                                                    String rewardData = json.getString("rewardData");

                                                                                                    reward(rewardType, rewardData, "");
                                                                                                } else {
                                                                                                    tm1.init(GameUtils.getLocaleStr("error.useError"), 3);
                                                                                                }
                                                                                            }

                                                                                        } else {
                                                                                            tm1.init(GameUtils.getLocaleStr("error.useError"), 3);
                                                                                        }
                                                                                    } catch (Exception ex1) {
                                                                                        ex1.printStackTrace();
                                                                                        // Any exception is shown by its message alone, for 3
                                                                                        // seconds.
                                                                                        tm1.init(ex1.getMessage(), 3);
                                                                                    }

                                                                                }
                                                                            });
                                                                        }

                                                                    } else if (cpStr.startsWith("defence")) {

                                                                        // Defence codes are checked offline against the
                                                                        // "coupon" entry of the other-level table, which is
                                                                        // loaded once and kept in couponJson.
                                                                        if (couponJson == null) {
                                                                            couponJson = DataManager.getInstance().getOtherLevelTbl().get("coupon");
                                                                        }

                                                                        // The full lowercased code is the key; a missing key
                                                                        // shows error.coupon01.
                                                                        JsonValue jo = couponJson.get(cpStr);

                                                                        if (jo != null) {

                                                                            // defence-vip codes are valid only when
                                                                            // getGamePackageName returns "sdefence", and
                                                                            // defence-sp codes only when it returns "pdefence";
                                                                            // other defence codes skip this check.
                                                                            if (cpStr.startsWith("defence-vip")) {
                                                                                if (!GameUtils.commonHelper.getGamePackageName().equals("sdefence")) {
                                                                                    ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                                    tm1.init(GameUtils.getLocale().get("error.coupon01"));
                                                                                    getStage().addActor(tm1);
                                                                                    GameUtils.poolArray.add(tm1);
                                                                                    couponSendBtn.setTouchable(Touchable.enabled);
                                                                                    return;
                                                                                }
                                                                            } else {
                                                                                if (cpStr.startsWith("defence-sp")) {
                                                                                    if (!GameUtils.commonHelper.getGamePackageName().equals("pdefence")) {
                                                                                        ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                                        tm1.init(GameUtils.getLocale().get("error.coupon01"));
                                                                                        getStage().addActor(tm1);
                                                                                        GameUtils.poolArray.add(tm1);
                                                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                                                        return;
                                                                                    }
                                                                                }
                                                                            }

                                                                            // Same duplicate check as for reward codes: the
                                                                            // encrypted code must not be in the coupon table
                                                                            // yet.
                                                                            String rewardCode = EncryptUtils.getInstance().encryptAES(cpStr);
                                                                            String where = "rewardCode = '" + rewardCode + "'";
                                                                            if (DataManager.getInstance().getDataInfo("coupon", "rewardCode", where).next()) {
                                                                                ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                                tm1.init(GameUtils.getLocale().get("error.coupon02"));
                                                                                getStage().addActor(tm1);
                                                                                GameUtils.poolArray.add(tm1);
                                                                            } else {

                                                                                String rewardType = jo.getString("rewardType");
                                                                                String rewardData = jo.getString("rewardData");

                                                                                // The code is recorded and the Label cleared before
                                                                                // the reward is shown; this branch never contacts
                                                                                // the server.
                                                                                String sql = "insert into coupon (rewardCode) values ('" + rewardCode + "');";

                                                                                DataManager.getInstance().updateDataInfo(sql);

                                                                                couponTextField.setText("");

                                                                                reward(rewardType, rewardData, "");
                                                                            }
                                                                        } else {
                                                                            ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                            tm1.init(GameUtils.getLocale().get("error.coupon01"));
                                                                            getStage().addActor(tm1);
                                                                            GameUtils.poolArray.add(tm1);
                                                                        }
                                                                    } else {

                                                                        // Text matching no command or prefix shows
                                                                        // error.coupon01 for 3 seconds.
                                                                        ToastMessage tm1 = Pools.obtain(ToastMessage.class);
                                                                        tm1.init(GameUtils.getLocale().get("error.coupon01"), 3);
                                                                        getStage().addActor(tm1);
                                                                        GameUtils.poolArray.add(tm1);
                                                                        couponSendBtn.setTouchable(Touchable.enabled);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }catch (Exception ex1) {
                   // Exceptions from any synchronous step, such as a missing stage or a
                   // DataManager error, are printed and fall through to the enable below.
                   ex1.printStackTrace();
                }
                // Runs after every path that does not return; posted or threaded work started
                // above may still be pending at this point.
                couponSendBtn.setTouchable(Touchable.enabled);
            }
        });

        // The title tab and its label share the bounds (150,210), 200 by 50, and are added to the
        // window itself rather than the content table; init changes the label text per mode.
        Image tab = new Image(GameUtils.getAtlas("gui").findRegion("BUTTON_tab"));
        tab.setBounds(150, 210, 200, 50);
        this.addActor(tab);

        titleLabel = new Label(GameUtils.getLocaleStr("other.coupon"), GameUtils.getLabelStyleDefaultTextKo());
        titleLabel.setBounds(150, 210, 200, 50);
        titleLabel.setAlignment(Align.center);
        this.addActor(titleLabel);

        // Close icon at (448,188); clicking it calls hide, which also clears the Label.
        Image closeBtn = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        closeBtn.setBounds(448, 188, 50, 50);
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide(null);
            }
        });

        this.addActor(closeBtn);
    }

    /**
     * Coupon table from DataManager's other-level data, loaded on first use by the defence branch
     * and kept for the dialog's life.
     */
    JsonValue couponJson;

    /**
     * Created on the first reward call and reused for later ones.
     */
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    /**
     * Wraps one reward in the JSON shape the reward dialog takes and shows it centred. For
     * example, rewardType "A", rewardData "10" and rewardSql "" give {"name": label.t003 text,
     * "reward": [{"type": "A", "rewardId": "", "reward": "10", "per": 0}]}.
     */
    public void reward(String rewardType, String rewardData, String rewardSql) {
        // The reward dialog gets a window style with font_06 and the shared stage background, plus
        // the same dialog registry as this one.
        if(infiniteRewardAgainDialog == null) {
            WindowStyle ws = new WindowStyle();
            ws.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
            ws.stageBackground = GameUtils.stageBackGround();
            infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", ws, mapDialog);
        }

        StringBuffer sb = new StringBuffer();

        // Type "H" puts rewardSql under selectHeroId, and every other type puts it under rewardId;
        // coupon paths pass an empty rewardSql, while myreward passes the server's rewardSql.
        if(rewardType.equals("H")) {
            sb.append("{ \"name\" : \"");
            sb.append(GameUtils.getLocaleStr("label.t003"));
            sb.append("\", \"reward\" : [ ");
            sb.append("{\"type\" : \"");
            sb.append(rewardType);
            sb.append("\", \"selectHeroId\" : \"");
            sb.append(rewardSql);
            sb.append("\", \"reward\" : \"");
            sb.append(rewardData);
            sb.append("\" ,\"per\" : 0 } ");
            sb.append( " ] }");
        } else {

            sb.append("{ \"name\" : \"");
            sb.append(GameUtils.getLocaleStr("label.t003"));
            sb.append("\", \"reward\" : [ ");
            sb.append("{\"type\" : \"");
            sb.append(rewardType);
            sb.append("\", \"rewardId\" : \"");
            sb.append(rewardSql);
            sb.append("\", \"reward\" : \"");
            sb.append(rewardData);
            sb.append("\" ,\"per\" : 0 } ");
            sb.append( " ] }");

        }

        // Parsing the assembled text gives the JsonValue that the reward dialog's init receives.
        JsonReader jsonReader = new JsonReader();
        JsonValue json = jsonReader.parse(sb.toString());

        // init runs before show, and setBounds after show, centring the 500 by 340 window at x =
        // WIDTH/2 - 250 and y = HEIGHT/2 - 170; for example, x is 150 when WIDTH is 800.
        infiniteRewardAgainDialog.init('C', json, 0, 0, 0);
        infiniteRewardAgainDialog.show(getStage(), null);
        infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500, 340);
    }

    /**
     * Confirmation handler for the nickname change, built lazily by the Send handler and then
     * reused for the dialog's life.
     */
    ChangeListener btnOkListener = null;

    /**
     * Must be called before showing: it sets the mode and writes the placeholder, a space followed
     * by inputHelp2 for 'R' and 'G' or inputHelp1 otherwise, which both click handlers recognise
     * and ignore.
     */
    public void init(char type) {
        showType = type;

        if(type == 'R' || type =='G') {
            titleLabel.setText(GameUtils.getLocaleStr("other.createUser"));
            couponTextField.setText(" " + GameUtils.getLocaleStr("other.inputHelp2"));
        } else {
            titleLabel.setText(GameUtils.getLocaleStr("other.coupon"));
            couponTextField.setText(" " + GameUtils.getLocaleStr("other.inputHelp1"));
        }
    }

    /**
     * Shows the progress dialog, re-enables Send at once, and calls userDataSave with the given
     * text on a new thread; the outcome is posted back to the render thread.
     */
    public void saveData(final String encoData) {
        final ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
        progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
        // Uses this dialog's stage, so the call needs the dialog to be on a stage.
        getStage().addActor(progressBarDialog);

        // Re-enabled before the background call starts, so Send is usable while the save is still
        // running.
        couponSendBtn.setTouchable(Touchable.enabled);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    final String data = GameUtils.commonHelper.userDataSave(encoData);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Reply "true" ends the progress with "success" for 1.5 seconds;
                                // any other non-empty reply ends it with error.useError; an empty
                                // reply makes no endMsg call.
                                if (data.length() > 0) {
                                    if (data.equals("true")) {
                                        GameUtils.getProgressBarDialog().endMsg("success", 1.5f);
                                    } else {
                                        GameUtils.getProgressBarDialog().endMsg(GameUtils.getLocaleStr("error.useError"));
                                    }
                                }
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // A failure of the save call itself ends the progress with "error", but only
                    // if the dialog is still on a stage; this runs on the worker thread, not
                    // through postRunnable.
                    if(GameUtils.getProgressBarDialog() != null && GameUtils.getProgressBarDialog().getStage() != null ) {
                        GameUtils.getProgressBarDialog().endMsg("error");
                    }
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Mirrors saveData but calls userDataLoad; success ends with "success" using endMsg's default
     * duration.
     */
    public void loadData(final String encoData) {
        final ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
        progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
        getStage().addActor(progressBarDialog);

        couponSendBtn.setTouchable(Touchable.enabled);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    final String data = GameUtils.commonHelper.userDataLoad(encoData);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (data.length() > 0) {
                                    if (data.equals("true")) {
                                        GameUtils.getProgressBarDialog().endMsg("success");
                                    } else {
                                        GameUtils.getProgressBarDialog().endMsg(GameUtils.getLocaleStr("error.useError"));
                                    }
                                }
                            }catch (Exception ex) {
                                // Unlike saveData, an exception in the posted handler also ends
                                // the progress with "error" when the dialog is on a stage.
                                if(GameUtils.getProgressBarDialog() != null && GameUtils.getProgressBarDialog().getStage() != null ) {
                                    GameUtils.getProgressBarDialog().endMsg("error");
                                }
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // A failed load call ends the progress with no message, on the worker thread.
                    if(GameUtils.getProgressBarDialog() != null && GameUtils.getProgressBarDialog().getStage() != null ) {
                        GameUtils.getProgressBarDialog().endMsg();
                    }
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clearing the Label on every close, including the close icon and a successful creation or
     * rename, means the next show starts empty unless init writes the placeholder again.
     */
    @Override
    public void hide(Action action) {
        couponTextField.setText("");
        super.hide(action);
    }
}
