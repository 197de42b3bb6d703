/*
 * Shows a modal dialog with one text field and a submit button, and the text is handled according
 * to a one-character mode. In mode 'R' or 'G' the text goes through UiHelper.user to set the
 * player's id and nickname or to rename the player. In any other mode, which starts as 'C', the
 * lowercased text is matched against a set of typed commands and coupon prefixes. The constructor
 * builds the layout and wires every handler, and setMode sets the title and a space-prefixed
 * placeholder that the handlers later recognise and ignore. Most slow UiHelper.user calls are
 * deferred with Time.app.postRunnable or run on a new Thread that posts its result back. A
 * redeemed coupon ends in showReward, and its encrypted code is stored in a local coupon table so
 * it cannot be used a second time.
 */
package app.dialog;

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
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import core2.Input.TextInputListener;
import core2.Time;
import game.audio.HudLabels;
import game.audio.SaveData;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;
import util2.Pools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type Coupon dialog.
 */
public class CouponDialog extends BaseDialog {

    /**
     * The Coupon data.
     */
    DataNode couponData;
    /**
     * The Reward window.
     */
    public RewardDialog rewardWindow;
    /**
     * The Mode.
     */
    char mode = 'C';
    /**
     * 확인 버튼 리스너
     */
    ChangeListener confirmListener = null;
    /**
     * The Dialogs.
     */
    DialogRegistry<String, BaseDialog> dialogs;

    /**
     * Holds the text the player typed, and between uses it also holds the placeholder set by
     * setMode. Every handler reads its input from this label's current text, so anything that
     * changes the label also changes what gets submitted.
     */
    public Label inputLabel;
    /**
     * Disabled while a submission is handled and enabled again at the end of the click handler.
     * Branches that return early enable it themselves before returning.
     */
    ImageTextButton submitButton;
    /**
     * Its text is swapped by setMode between the coupon title and the create-user title.
     */
    Label titleLabel;

    /**
     * Instantiates a new Coupon dialog.
     *
     * @param pTitle   the p title
     * @param pStyle   the p style
     * @param dialogs the dialogs
     */
    public CouponDialog(String pTitle, WindowStyle pStyle, DialogRegistry<String, BaseDialog> dialogs) {
        // The superclass constructor has to run first, because getContentTable and addActor below
        // act on the window it sets up.
        super(pTitle, pStyle);
        this.dialogs = dialogs;


        // Only submitButton uses this style, so its up and down drawables are created once here
        // and come from the "gui" atlas.
        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.font = AssetLoader.defaultFont;
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));


        // The wood board is placed with absolute bounds and added as a child actor, not as a cell.
        // That keeps it at (50,25) with size 400x210 no matter how the content table lays out its
        // cells.
        Table cupon = new Table();
        cupon.setBounds(50, 25, 400, 210);
        cupon.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood"))));

        getContentTable().addActor(cupon);


        // The input field is an ImageButton with a centred label laid over it. Tapping it opens
        // the platform text input, and the typed text is copied back into inputLabel.
        ImageButton imageButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Coupon_window"))));
        inputLabel = new Label("", UiHelper.getCaptionLabelStyle());
        inputLabel.setAlignment(Align.center);
        imageButton.addActor(inputLabel);

        // The field is 260 wide for Korean and 300 wide for other languages. The label bounds copy
        // that width so the centred text spans the whole button.
        if (SaveData.getInstance().getLanguage().equals("ko")) {
            cupon.add(imageButton).width(260).height(50).padRight(10).padBottom(12).padTop(10);
            inputLabel.setBounds(0, 0, 260, 50);
        } else {
            cupon.add(imageButton).width(300).height(50).padRight(10).padBottom(12).padTop(10);
            inputLabel.setBounds(0, 0, 300, 50);
        }

        // Starts a new table row, so the submit button sits below the input field.
        cupon.row();

        // input copies the confirmed string straight into the label. canceled does nothing, so
        // cancelling keeps whatever text or placeholder was there before.
        TextInputListener textInputListener=new TextInputListener() {

            @Override
            public void input(String str) {
                inputLabel.setText(str);
            }

            @Override
            public void canceled() {
            }
        };

        imageButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // If the label still shows either placeholder (a space followed by the localized
                // hint), the text input opens empty instead of filled with the hint.
                String str=inputLabel.getText().toString();
                if(str.equals(" "+UiHelper.localize("other.inputHelp1")) || str.equals(" "+UiHelper.localize("other.inputHelp2"))){
                    str="";
                }
                // The listener is the one built above, and the current label text is passed as the
                // starting value for the native input.
                Time.input.getTextInput(textInputListener, "", str, "");
            }
        });

        submitButton = new ImageTextButton(UiHelper.localize("other.input"), buttonStyle);
        cupon.add(submitButton).width(150).height(55);

        submitButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

                // The whole handler is inside one try block. Any exception is printed at 685 and
                // control falls through to 688, which enables the button again.
                try {

                    String str = inputLabel.getText().toString();

                    // Validation runs only for non-empty text. Empty text skips it, and each mode
                    // branch below checks the length again, so an empty submit ends by just
                    // re-enabling the button.
                    if (str.length() > 0) {
                        // A placeholder counts as no input, so the handler returns before the
                        // button is disabled and nothing needs re-enabling.
                        if(str.equals(" "+UiHelper.localize("other.inputHelp1")) || str.equals(" "+UiHelper.localize("other.inputHelp2"))){
                            return;
                        }
                        if (mode == 'R' || mode == 'G'){
                            // For 'R' and 'G' the whole string has to consist of digits, ASCII
                            // letters or Hangul syllables (U+AC00 to U+D7A3). For example "Hero12"
                            // passes, while "a b" fails on the space and shows the inputHelp2
                            // hint.
                            Pattern p = Pattern.compile("^[0-9a-zA-Z\uAC00-\uD7A3]*$");
                            Matcher m = p.matcher(str);
                            // With ^ and $ anchoring both ends, find succeeds only when the entire
                            // string matches. An empty string also matches because of the *.
                            if (!m.find()){
                                MessageBanner banner= Pools.obtain(MessageBanner.class);
                                banner.showQuick(UiHelper.getBundle().get("other.inputHelp2"));
                                getStage().addActor(banner);
                                UiHelper.sceneActors.add(banner);
                                return;
                            }

                        }else{
                            // Coupon and command mode accept only ASCII letters, digits,
                            // underscore and hyphen. For example "abc_12-x" passes and "abc!"
                            // fails, showing the inputHelp1 hint. Upper case passes here and is
                            // lowercased at 313.
                            Pattern p = Pattern.compile("^[a-zA-Z0-9_-]*$");
                            Matcher m = p.matcher(str);

                            if (!m.find()){
                                MessageBanner banner= Pools.obtain(MessageBanner.class);
                                banner.showQuick(UiHelper.getBundle().get("other.inputHelp1"));
                                getStage().addActor(banner);
                                UiHelper.sceneActors.add(banner);
                                return;
                            }
                        }
                    }

                    // Turned off so a second tap cannot start another submission while this one is
                    // handled.
                    submitButton.setTouchable(Touchable.disabled);

                    if (mode == 'R') {
                        // This is the same text that was validated above.
                        String buff = inputLabel.getText().toString();
                        if (buff.length() > 0) {
                            MessageBanner banner= Pools.obtain(MessageBanner.class);
                            // The wait banner is shown for 10 seconds, and the deferred runnable
                            // later reuses the same banner object to show the outcome for 3
                            // seconds.
                            banner.showMessage(UiHelper.getBundle().get("other.timeCheck"),10);
                            getStage().addActor(banner);
                            UiHelper.sceneActors.add(banner);


                            // The network call is deferred through Time.app.postRunnable rather
                            // than made inside the click handler, so the wait banner is already on
                            // stage when the call happens.
                            Time.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                         long timeTemp= UiHelper.getElapsedServerTime();
                                         // The typed text and the current server time are sent. A
                                         // reply such as "true,u1,Bob" splits into three parts,
                                         // giving userId "u1" and nickName "Bob". Any reply
                                         // starting with "false" shows useError, the exact replies
                                         // "version" and "check" have their own messages, and
                                         // every other reply, including an empty one, shows
                                         // error.again.
                                         String str = UiHelper.user.readWithDefault(buff,timeTemp);
                                        if(str.length()>0){
                                            if(str.startsWith("true")){
                                                String[] strN=str.split(",");
                                                String userId=strN[1];
                                                String nickName=strN[2];

                                                // Stores both the id and the nickname taken from the
                                                // reply before the success message is shown.
                                                SaveData.getInstance().setUser(userId, nickName);

                                                if(banner!=null) {
                                                    banner.showMessage(UiHelper.localize("other.saveData.success"),3);
                                                }

                                                // Goes through this class's hide override, so the
                                                // label is cleared as well.
                                                hide(null);
                                            }else if(str.startsWith("false")){
                                                banner.showMessage(UiHelper.localize("error.useError"),3);
                                            }else if(str.equals("version")){
                                                banner.showMessage(UiHelper.localize("error.version"),3);
                                            }else if(str.equals("check")){
                                                banner.showMessage(UiHelper.localize("error.serverCheck"),3);
                                            }else {
                                                banner.showMessage(UiHelper.localize("error.again"),3);
                                            }
                                        }else {
                                            banner.showMessage(UiHelper.localize("error.again"),3);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        banner.showMessage(UiHelper.localize("error.again")+"\n"+e.getMessage(),3);
                                    }
                                }
                            });

                        }
                    } else if (mode == 'G') {
                        // The confirm listener is created on the first 'G' submit and reused
                        // afterwards. It reads inputLabel only when the player confirms, so it
                        // always uses the text that is current at that moment.
                        if (confirmListener == null) {
                            confirmListener = new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {

                                    try {
                                        String buff = inputLabel.getText().toString();
                                        if (buff.length() > 0) {
                                            MessageBanner banner= Pools.obtain(MessageBanner.class);
                                            banner.showMessage(UiHelper.getBundle().get("other.timeCheck"),10);
                                            getStage().addActor(banner);
                                            UiHelper.sceneActors.add(banner);

                                            Time.app.postRunnable(new Runnable() {

                                                @Override
                                                public void run() {
                                                    try {
                                                        long timeTemp= UiHelper.getElapsedServerTime();

                                                        // Sends the stored user id, the typed name and the
                                                        // server time. A reply "true,Bob" gives strN[1] =
                                                        // "Bob" as the new nickname. Non-true replies are
                                                        // sorted the same way as in mode 'R'.
                                                        String str = UiHelper.user.formatKeyWithSuffix(SaveData.getInstance().getUserId(), buff,timeTemp);
                                                        if(str.length()>0){
                                                            if(str.startsWith("true")){
                                                                String[] strN=str.split(",");
                                                                String nickName=strN[1];

                                                                SaveData.getInstance().setUserNm(nickName);

                                                                // If the new nickname contains '?', ':' or '%', no
                                                                // jewels are given. Otherwise 100 jewels are added
                                                                // and the HUD counter is refreshed. The same
                                                                // three-character test at 302 decides whether the
                                                                // confirm dialog offers "0" or "100", so the two
                                                                // tests must stay the same.
                                                                if ((SaveData.getInstance().getUserNm().indexOf("?") > -1)
                                                                        || (SaveData.getInstance().getUserNm().indexOf(":") > -1)
                                                                        || (SaveData.getInstance().getUserNm().indexOf("%") > -1)) {
                                                                    // 닉네임 저주
                                                                } else {
                                                                    // 닉네임 정상
                                                                    SaveData.getInstance().addJewel(false, 100);
                                                                    HudLabels.getInstance().refreshJewel();
                                                                }
                                                                // If the settings dialog is registered and its info
                                                                // window has a name label, that label is updated in
                                                                // place. Each link in the chain is checked for null.
                                                                // The cast assumes the "settingDialog" entry is a
                                                                // SettingsDialog.
                                                                if(dialogs!=null){
                                                                    if(dialogs.get("settingDialog")!=null){
                                                                        MyInfoWindow infoWindow=((SettingsDialog)dialogs.get("settingDialog")).infoDialog;
                                                                        if(infoWindow!=null){
                                                                            if(infoWindow.nameLabel!=null){
                                                                                infoWindow.nameLabel.setText(nickName);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // The confirmation dialog opened at 302 is closed
                                                                // first, then the success banner is shown for 2
                                                                // seconds, then this dialog is hidden.
                                                                UiHelper.resultDialog.hide(null);
                                                                banner.showMessage(UiHelper.localize("other.saveData.success"),2);

                                                                hide(null);
                                                            }else if(str.startsWith("false")){
                                                                banner.showMessage(UiHelper.localize("error.useError"),3);
                                                            }else if(str.equals("version")){
                                                                banner.showMessage(UiHelper.localize("error.version"),3);
                                                            }else if(str.equals("check")){
                                                                banner.showMessage(UiHelper.localize("error.serverCheck"),3);
                                                            }else {
                                                                banner.showMessage(UiHelper.localize("error.again"),3);
                                                            }
                                                        }else {
                                                            banner.showMessage(UiHelper.localize("error.again"),3);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        banner.showMessage(UiHelper.localize("error.again")+"\n"+e.getMessage(),3);
                                                    }

                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            };
                        }
                        // The confirm dialog opens only when there is text. The offered amount
                        // depends on the nickname that is stored now, before the rename.
                        if (inputLabel.getText().toString().length() > 0) {
                            String s = UiHelper.localize("confirm.msg16");
                            if ((SaveData.getInstance().getUserNm().indexOf("?") > -1)
                                    || (SaveData.getInstance().getUserNm().indexOf(":") > -1)
                                    || (SaveData.getInstance().getUserNm().indexOf("%") > -1)) {
                                // 닉네임 저주
                                UiHelper.showResultDialog(getStage(), 'T', confirmListener, "J", "0", s);
                            } else {
                                // 닉네임 정상
                                UiHelper.showResultDialog(getStage(), 'T', confirmListener, "J", "100", s);
                            }
                        }
                    }else {
                        // Lowercasing makes every command and coupon case-insensitive, so
                        // "RaidInit" matches "raidinit". Some branches test with equals and others
                        // with startsWith, so "loaddata" followed by extra characters still
                        // matches, but "savedata" must be typed exactly.
                        String temp=inputLabel.getText().toString().toLowerCase();

                        if(temp.length()>0) {
                            // Any text that begins with "userinit" is accepted and does nothing
                            // except reach the re-enable at 688.
                            if(temp.startsWith("userinit")){
                                // this command is ignored
                            }else if(temp.equals("bossinit")){
                                // resetRewardDate with 'D' is treated as successful only when it
                                // returns a value greater than zero. Zero or a negative value
                                // shows "not init".
                                long result=SaveData.getInstance().resetRewardDate('D');
                                if(result>0){
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("init success",3);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                }else {
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("not init",3);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                }
                            } else if(temp.equals("raidinit")){
                                // This is the same check as bossinit, but with the 'O' argument.
                                long result=SaveData.getInstance().resetRewardDate('O');
                                if(result>0){
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("init success",3);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                }else {
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("not init",3);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                }
                            } else if(temp.equals("raidsubmit")){
                                // The score and the reward date are read before the guards.
                                // Submitting needs a non-empty user id, a non-empty reward date
                                // and a non-zero server time. Each failed guard shows its own
                                // banner, enables the button and returns.
                                int score = SaveData.getInstance().getOccupyScore();
                                String date =SaveData.getInstance().getOccupyRewardDate();

                                if (SaveData.getInstance().getUserId().equals("")) {
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("no Id",3);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                    submitButton.setTouchable(Touchable.enabled);
                                    return;
                                } else if (date.equals("")) {

                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("no Date",3);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);


                                    submitButton.setTouchable(Touchable.enabled);
                                    return;
                                } else {
                                    long presentMilliTime = UiHelper.getElapsedServerTime();
                                    // A server time of zero is treated as meaning the time could
                                    // not be obtained.
                                    if(presentMilliTime==0){
                                        MessageBanner banner= Pools.obtain(MessageBanner.class);
                                        banner.showMessage("no Time",3);
                                        getStage().addActor(banner);
                                        UiHelper.sceneActors.add(banner);

                                        submitButton.setTouchable(Touchable.enabled);
                                        return;
                                    }else {
                                        // The stored score is sent with the server time, and a
                                        // success banner follows without looking at any reply.
                                        UiHelper.user.submitScore(presentMilliTime, score);
                                        MessageBanner banner= Pools.obtain(MessageBanner.class);
                                        banner.showMessage("Success.",3);
                                        getStage().addActor(banner);
                                        UiHelper.sceneActors.add(banner);
                                    }
                                }
                            } else if(temp.equals("raidscore")){
                                // Has the same three guards as raidsubmit, but fetches the score
                                // from the server instead of sending it.
                                String date =SaveData.getInstance().getOccupyRewardDate();

                                if (SaveData.getInstance().getUserId().equals("")) {
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("no Id",3);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                    submitButton.setTouchable(Touchable.enabled);
                                    return;
                                } else if (date.equals("")) {

                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("no Date",3);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);


                                    submitButton.setTouchable(Touchable.enabled);
                                    return;
                                } else {
                                    long presentMilliTime = UiHelper.getElapsedServerTime();
                                    if(presentMilliTime==0){
                                        MessageBanner banner= Pools.obtain(MessageBanner.class);
                                        banner.showMessage("no Time",3);
                                        getStage().addActor(banner);
                                        UiHelper.sceneActors.add(banner);

                                        submitButton.setTouchable(Touchable.enabled);
                                        return;
                                    }else {
                                        // The reply is a string. "false", "0" and "version" mean
                                        // there is no result. Anything else is parsed as an int:
                                        // "1200" stores a score of 1200, while a non-numeric reply
                                        // throws and shows "Error." without storing anything.
                                        String result = UiHelper.user.formatTime( presentMilliTime);

                                        if (result.equals("false")||result.equals("0")||result.equals("version")) {
                                            MessageBanner banner= Pools.obtain(MessageBanner.class);
                                            banner.showMessage("no result",3);
                                            getStage().addActor(banner);
                                            UiHelper.sceneActors.add(banner);

                                            submitButton.setTouchable(Touchable.enabled);
                                            return;
                                        }else {
                                            try{
                                                int score=Integer.parseInt(result);
                                                SaveData.getInstance().setOccupyScore(score);
                                                MessageBanner banner= Pools.obtain(MessageBanner.class);
                                                banner.showMessage("Success.",3);
                                                getStage().addActor(banner);
                                                UiHelper.sceneActors.add(banner);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                MessageBanner banner= Pools.obtain(MessageBanner.class);
                                                banner.showMessage("Error.",3);
                                                getStage().addActor(banner);
                                                UiHelper.sceneActors.add(banner);
                                            }
                                        }
                                    }
                                }
                            }else if(temp.equals("userid")){
                                // Shows the stored user id for 5 seconds. An empty id gives an
                                // empty banner.
                                MessageBanner banner= Pools.obtain(MessageBanner.class);
                                banner.showMessage(SaveData.getInstance().getUserId(),5);
                                getStage().addActor(banner);
                                UiHelper.sceneActors.add(banner);
                            }else if(temp.equals("savedata")){

                                // A save needs a user id. saveData enables the submit button
                                // itself, and the return at 460 then skips the enable at 688.
                                if(SaveData.getInstance().getUserId().length()>0) {

                                    saveData(temp);
                                } else {
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage("No nick name",3);
                                    getStage().addActor(banner);
                                    // This is the one place where sceneActors is checked for null
                                    // before the banner is added.
                                    if(UiHelper.sceneActors!=null){
                                        UiHelper.sceneActors.add(banner);
                                    }
                                }
                                return;
                            }else if(temp.startsWith("loaddata")){
                                // The full lowercased text is passed on, so anything typed after
                                // "loaddata" reaches readString as well.
                                loadData(temp);
                            }else if(temp.startsWith("myreward")){

                                // Without a user id an error.userError banner is shown for 3.5
                                // seconds and no request is made.
                                if(SaveData.getInstance().getUserId().length()>0) {
                                    MessageDialog messageDialog = UiHelper.getMessageDialog();
                                    messageDialog.showMessage(UiHelper.localize("other.wait"));
                                    getStage().addActor(messageDialog);

                                    // makeId runs on a new Thread, and its result is handed back
                                    // through Time.app.postRunnable. The dialog and SaveData are
                                    // updated from the posted runnable, not from the worker
                                    // thread.
                                    Thread t = new Thread(new Runnable() {

                                        @Override
                                        public void run() {

                                            try {
                                                long timeTemp= UiHelper.getElapsedServerTime();
                                                // The call kind "myReward", the server time and the
                                                // whole typed text are sent. The reply is "false",
                                                // empty or null, or JSON with the keys rewardType,
                                                // rewardData and rewardSql.
                                                String src = UiHelper.user.makeId(timeTemp,"myReward", temp);

                                                Time.app.postRunnable(new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        if(src != null && src.length() > 0){

                                                            try{

                                                                if(src.equals("false")){
                                                                    if(UiHelper.messageDialog!=null) {
                                                                        UiHelper.messageDialog.showNotice(UiHelper.localize("error.useError"));
                                                                    }
                                                                }else{

                                                                    JsonReader reader = new JsonReader();
                                                                    DataNode node = reader.parse(src);

                                                                    if(node!=null){
                                                                        String rewardType = node.getString("rewardType");
                                                                        String rewardId = node.getString("rewardData");
                                                                        String rewardCode = node.getString("rewardSql");

                                                                        // A "CC" reward runs the rewardSql value against the
                                                                        // local database and asks for a restart. A "logout"
                                                                        // reward logs the user out. Any other type closes
                                                                        // the wait dialog and opens the reward window.
                                                                        if(rewardType.equals("CC")){
                                                                            SaveData.getInstance().execSql(rewardCode);
                                                                            if(UiHelper.messageDialog!=null) {
                                                                                UiHelper.messageDialog.showNotice("Restart is required.");
                                                                            }
                                                                        }else if(rewardType.equals("logout")){
                                                                            if(UiHelper.user!=null) {
                                                                                UiHelper.user.logout();
                                                                                if(UiHelper.messageDialog!=null) {
                                                                                    UiHelper.messageDialog.showNotice("Google logout.");
                                                                                }
                                                                            }
                                                                        }else {
                                                                            if(UiHelper.messageDialog!=null) {
                                                                                UiHelper.messageDialog.close();
                                                                            }
                                                                            // The rewardData value becomes showReward's
                                                                            // rewardData and the rewardSql value becomes its
                                                                            // rewardId. For type "H" that second value is
                                                                            // written out as selectHeroId.
                                                                            showReward(rewardType, rewardId, rewardCode);
                                                                        }
                                                                    }else{
                                                                        if(UiHelper.messageDialog!=null) {
                                                                            UiHelper.messageDialog.showNotice(UiHelper.localize("error.useError"));
                                                                        }
                                                                    }
                                                                }
                                                            }catch (Exception e){
                                                                // Parse or SQL errors are only printed, so the wait
                                                                // message stays on screen in that case.
                                                                e.printStackTrace();
                                                            }

                                                        }else {
                                                            if(UiHelper.messageDialog!=null) {
                                                                UiHelper.messageDialog.showNotice(UiHelper.localize("error.useError"));
                                                            }
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    t.start();
                                }else{
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showMessage(UiHelper.getBundle().get("error.userError"), 3.5f);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                }


                            } else if(temp.startsWith("reward")){
                                // RewardCode DB 확인
                                String rewardCode = CryptoHelper.getInstance().encrypt(temp);
                                // The coupon table holds the encrypted form of each code, so the
                                // lookup here and the insert at 592 must both use the same encrypt
                                // call.
                                String where = "rewardCode = '" + rewardCode + "'";
                                // If the query result has a first row, this code was already
                                // redeemed on this device, and error.coupon02 is shown without
                                // contacting the server.
                                if(SaveData.getInstance().queryHero("coupon", "rewardCode", where).next()){
                                    // 이미 사용한 쿠폰
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showQuick(UiHelper.getBundle().get("error.coupon02"));
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                } else {
                                    // 서버에 보내어 코드 확인
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    // Like mode 'R', this banner reads "wait" for 10 seconds and
                                    // is reused for the outcome.
                                    banner.showMessage(UiHelper.getBundle().get("other.timeCheck"),10);
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);

                                    Time.app.postRunnable(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                long timeTemp= UiHelper.getElapsedServerTime();
                                                // The "reward" call kind is sent with the server
                                                // time and the typed code. A reply of "false" or an
                                                // empty reply shows useError.
                                                String src = UiHelper.user.makeId(timeTemp,"reward", temp);

                                                if(src.length() > 0){

                                                    if(src.equals("false")){

                                                        banner.showMessage(UiHelper.localize("error.useError"),3);
                                                    }else{

                                                        JsonReader reader = new JsonReader();
                                                        DataNode node = reader.parse(src);

                                                        if(node!=null){
                                                            // On a valid reply the wait banner is marked done
                                                            // and taken off the stage, so it does not sit over
                                                            // the reward window.
                                                            banner.done =true;
                                                            banner.remove();

                                                            // 입력
                                                            String query = "insert into coupon (rewardCode) values ('" + rewardCode + "');";
                                                            // The code is recorded as used before the reward is
                                                            // shown, so the check at 556 refuses it from then
                                                            // on.
                                                            SaveData.getInstance().execSql(query);

                                                            String rewardType = node.getString("rewardType");
                                                            String rewardData = node.getString("rewardData");

                                                            // Server coupons pass an empty rewardId, so the
                                                            // reward JSON gets an empty id field.
                                                            showReward(rewardType, rewardData, "");
                                                        }else{
                                                            banner.showMessage(UiHelper.localize("error.useError"),3);
                                                        }
                                                    }
                                                }else {
                                                    banner.showMessage(UiHelper.localize("error.useError"),3);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // The banner shows the exception's message only,
                                                // without the useError prefix used elsewhere.
                                                banner.showMessage(e.getMessage(),3);
                                            }
                                        }
                                    });

                                }
                            }else if (temp.startsWith("defence")){
                                // The coupon table is read from the misc table on first use and
                                // kept in couponData for later submits.
                                if(couponData == null){
                                    // 쿠폰 데이터 읽기
                                    couponData = SaveData.getInstance().getMiscTable().get("coupon");
                                }

                                // The lookup key is the whole lowercased text. A code with no
                                // entry shows error.coupon01.
                                DataNode dataNode = couponData.get(temp);

                                if(dataNode != null){
                                    // Codes starting with "defence-vip" or "defence-sp" are
                                    // accepted only when UiHelper.user.getName2() equals the fixed
                                    // string tested in each branch. On a mismatch the
                                    // invalid-coupon banner is shown and the handler returns with
                                    // the button enabled. Other "defence" codes skip this check.
                                    if(temp.startsWith("defence-vip")){
                                        if(!UiHelper.user.getName2().equals("sdefence")){
                                            MessageBanner banner= Pools.obtain(MessageBanner.class);
                                            banner.showQuick(UiHelper.getBundle().get("error.coupon01"));
                                            getStage().addActor(banner);
                                            UiHelper.sceneActors.add(banner);

                                            submitButton.setTouchable(Touchable.enabled);
                                            return;
                                        }
                                    }else if (temp.startsWith("defence-sp")){

                                        if(!UiHelper.user.getName2().equals("pdefence")){
                                            MessageBanner banner= Pools.obtain(MessageBanner.class);
                                            banner.showQuick(UiHelper.getBundle().get("error.coupon01"));
                                            getStage().addActor(banner);
                                            UiHelper.sceneActors.add(banner);

                                            submitButton.setTouchable(Touchable.enabled);
                                            return;
                                        }
                                    }

                                    // RewardCode DB 확인
                                    String rewardCode = CryptoHelper.getInstance().encrypt(temp);
                                    // These local coupons share the same used-code table and
                                    // encrypted lookup as the server coupons.
                                    String where = "rewardCode = '" + rewardCode + "'";
                                    if(SaveData.getInstance().queryHero("coupon", "rewardCode", where).next()) {
                                        // 이미 사용한 쿠폰
                                        MessageBanner banner= Pools.obtain(MessageBanner.class);
                                        banner.showQuick(UiHelper.getBundle().get("error.coupon02"));
                                        getStage().addActor(banner);
                                        UiHelper.sceneActors.add(banner);
                                    } else {
                                        // The reward is read from the local coupon entry, so no
                                        // server call is made for these codes.
                                        String rewardType = dataNode.getString("rewardType");
                                        String rewardData = dataNode.getString("rewardData");

                                        String query = "insert into coupon (rewardCode) values ('" + rewardCode + "');";
                                        SaveData.getInstance().execSql(query);

                                        // The field is cleared before the reward window opens, so
                                        // the same code does not stay entered.
                                        inputLabel.setText("");
                                        showReward(rewardType, rewardData, "");

                                    }
                                }else {
                                    MessageBanner banner= Pools.obtain(MessageBanner.class);
                                    banner.showQuick(UiHelper.getBundle().get("error.coupon01"));
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.add(banner);
                                }
                            } else {
                                // Text that matches none of the commands or prefixes above is
                                // reported as an invalid coupon for 3 seconds.
                                MessageBanner banner= Pools.obtain(MessageBanner.class);
                                banner.showMessage(UiHelper.getBundle().get("error.coupon01"),3);
                                getStage().addActor(banner);
                                UiHelper.sceneActors.add(banner);

                                submitButton.setTouchable(Touchable.enabled);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from any branch end up here, and control then reaches the enable
                    // below.
                    e.printStackTrace();
                }

                submitButton.setTouchable(Touchable.enabled);

            }
        });


        // The tab image and the title label share the same bounds, so the title is drawn centred
        // on the tab above the board.
        Image tabwindow = new Image(UiHelper.getAtlas("gui").findRegion("BUTTON_tab"));
        tabwindow.setBounds(150, 210, 200, 50);
        addActor(tabwindow);

        titleLabel = new Label(UiHelper.localize("other.coupon"), UiHelper.getBoldLabelStyle());
        titleLabel.setBounds(150, 210, 200, 50);
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);

        // The close icon is positioned with absolute bounds near the top-right edge of the board
        // and hides the dialog, which clears the input.
        Image useBtn = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
        useBtn.setBounds(448, 188, 50, 50);
        useBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide(null);
            }
        });
        addActor(useBtn);



    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setMode(char mode){
        // The mode is stored first because the submit handler reads it on every tap. 'R' and 'G'
        // share the create-user title and the inputHelp2 placeholder, and any other character gets
        // the coupon title and inputHelp1. The leading space in the placeholder must match the
        // strings compared at 124 and 142.
        this.mode = mode;
        if(mode == 'R' || mode == 'G'){
            titleLabel.setText(UiHelper.localize("other.createUser"));
            inputLabel.setText(" "+UiHelper.localize("other.inputHelp2"));
        }else{
            titleLabel.setText(UiHelper.localize("other.coupon"));
            inputLabel.setText(" "+UiHelper.localize("other.inputHelp1"));
        }
    }

    /**
     * Load data.
     *
     * @param command the command
     */
    public void loadData( final String command){
        // Shows the shared wait dialog, enables the submit button right away, and then calls
        // readString on a new thread. A reply of "true" shows "success", any other non-empty reply
        // shows useError, and an empty reply leaves the wait message as it is.
        MessageDialog messageDialog = UiHelper.getMessageDialog();
        messageDialog.showMessage(UiHelper.localize("other.wait"));
        getStage().addActor(messageDialog);

        // Enabled here because the caller returns without reaching the enable at the end of the
        // click handler.
        submitButton.setTouchable(Touchable.enabled);

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                   final String result = UiHelper.user.readString(command);
                    // Only the UI update is posted back, and the network call itself stays on the
                    // worker thread.
                    Time.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {

                            try{
                                if(result.length()>0){
                                    if(result.equals("true")) {
                                        // 로드 성공
                                        UiHelper.getMessageDialog().showNotice("success");
                                    } else {
                                        // 오류
                                        UiHelper.getMessageDialog().showNotice(UiHelper.localize("error.useError"));

                                    }

                                }
                            }catch(Exception e){
                                // An error while showing the result becomes a plain "error"
                                // notice, but only if the message dialog is still on a stage.
                                if (UiHelper.getMessageDialog() != null && UiHelper.getMessageDialog().getStage() != null) {
                                    UiHelper.getMessageDialog().showNotice("error");
                                }
                                e.printStackTrace();
                            }
                        }

                    });
                } catch (Exception e) {
                    // If readString throws, the wait dialog is closed if it is still on a stage,
                    // and no notice is shown.
                    if (UiHelper.getMessageDialog() != null && UiHelper.getMessageDialog().getStage() != null) {
                        UiHelper.getMessageDialog().close();
                    }
                    e.printStackTrace();
                }
            }
        });

        t.start();
    }



    /**
     * Show reward.
     *
     * @param rewardType the reward type
     * @param rewardData the reward data
     * @param rewardId   the reward id
     */
    public void showReward(String rewardType, String rewardData, String rewardId){
        // The reward window is created on first use and reused afterwards. Its style uses the
        // 22-point Korean font and a black drawable behind the stage.
        if(rewardWindow == null){
            Window.WindowStyle windowStyle = new Window.WindowStyle();
            windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
            windowStyle.stageBackground = UiHelper.getBlackDrawable();
            rewardWindow = new RewardDialog("", windowStyle, dialogs);
        }

        // Builds a one-entry reward list as JSON text. For rewardType "G", data "500" and an empty
        // id, the result is
        // {"name":"<label.t003>","reward":[{"type":"G","rewardId":"","reward":"500","per":0}]}.
        // Every value is placed between quotes as it is, so it must already be valid inside a JSON
        // string.
        StringBuffer buff = new StringBuffer();

        // Type "H" names the id field selectHeroId, and every other type names it rewardId.
        if(rewardType.equals("H")){
            buff.append("{ \"name\" : \"");
            buff.append(UiHelper.localize("label.t003"));
            buff.append("\", \"reward\" : [ ");

            buff.append("{\"type\" : \"");
            buff.append(rewardType);
            buff.append("\", \"selectHeroId\" : \"");
            buff.append(rewardId);
            buff.append("\", \"reward\" : \"");
            buff.append(rewardData);

            buff.append("\" ,\"per\" : 0 } ");

            buff.append(" ] }");
        }else{
            buff.append("{ \"name\" : \"");
            buff.append(UiHelper.localize("label.t003"));
            buff.append("\", \"reward\" : [ ");

            buff.append("{\"type\" : \"");
            buff.append(rewardType);
            buff.append("\", \"rewardId\" : \"");
            buff.append(rewardId);
            buff.append("\", \"reward\" : \"");
            buff.append(rewardData);

            buff.append("\" ,\"per\" : 0 } ");

            buff.append(" ] }");
        }

        JsonReader reader = new JsonReader();
        DataNode tempNode = reader.parse(buff.toString());

        // The reward is loaded with mode 'C' and zeros before show. setBounds runs after show, so
        // the 500x340 size and centred position take effect once the window is on the stage. If
        // designWidth were 800, x would be 400 - 250 = 150.
        rewardWindow.showReward('C', tempNode, 0, 0, 0);
        rewardWindow.show(getStage(), null);
        rewardWindow.setBounds(AssetLoader.designWidth /2 - 250 , AssetLoader.designHeight / 2 -170, 500, 340);

    }

    /**
     * Save data.
     *
     * @param command the command
     */
    public void saveData(String command){
        // Works like loadData but calls readText. A "true" reply shows "success" for 1.5 seconds.
        // A failure on the worker thread shows an "error" notice instead of closing the dialog.
        MessageDialog messageDialog = UiHelper.getMessageDialog();
        messageDialog.showMessage(UiHelper.localize("other.wait"));
        getStage().addActor(messageDialog);

        // Enabled early, as in loadData, because the savedata branch returns before the enable at
        // the end of the handler.
        submitButton.setTouchable(Touchable.enabled);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    final String result = UiHelper.user.readText(command);

                    Time.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {

                            try{
                                // An empty reply changes nothing, so the wait message stays until
                                // some other action closes it.
                                if(result.length()>0){
                                    if(result.equals("true")) {
                                        // 세이브 성공
                                        UiHelper.getMessageDialog().showTimed("success", 1.5f);
                                    } else {
                                        // 오류
                                        UiHelper.getMessageDialog().showNotice(UiHelper.localize("error.useError"));

                                    }

                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                    });
                } catch (Exception e) {
                    if (UiHelper.getMessageDialog() != null && UiHelper.getMessageDialog().getStage() != null) {
                        UiHelper.getMessageDialog().showNotice("error");
                    }
                    e.printStackTrace();
                }
            }
        });

        t.start();
    }


    /**
     * Clears the label on every hide, whether it comes from the close icon or after a successful
     * submit. Until setMode runs again, the field is empty instead of showing a placeholder.
     */
    @Override
    public void hide(Action action) {
        inputLabel.setText("");
        super.hide(action);
    }
}
