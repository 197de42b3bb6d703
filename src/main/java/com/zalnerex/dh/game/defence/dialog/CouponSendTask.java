/*
 * Sends a coupon code with the stored coupon user id through GameUtils.commonHelper.mobiSend and
 * reacts to the JSON reply on the thread that runs this task. A reply with result "1" closes the
 * toast, shows a reward dialog built from a fixed JSON reward description and hides the input
 * dialog. Any other reply shows a message in the same toast. The reward dialog is created once and
 * cached on the InputDialog, so later successful coupons reuse it.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

class CouponSendTask implements Runnable {
    final InputDialog inputDialog;
    final String couponCode;
    final ToastMessage toastMessage;

    CouponSendTask(InputDialog inputDialog, String couponCode, ToastMessage toastMessage) {
        this.inputDialog = inputDialog;
        this.couponCode = couponCode;
        this.toastMessage = toastMessage;
    }

    @Override
    public void run() {
        // The reply is treated as a JSON string; if it fails to parse, or a key read below is
        // absent, the exception lands in the catch and the coupon01 message is shown.
        String jsonResult = GameUtils.commonHelper.mobiSend(this.couponCode, DataManager.getInstance().getCouponUserId());
        try {
            JsonValue result = (new JsonReader()).parse(jsonResult);
            if (result != null) {
                // Only the exact string "1" counts as success; libGDX getString(name) throws when
                // the key is missing, which also goes to the catch.
                if (result.getString("result").equals("1")) {
                    // The pending toast is marked complete and taken off the stage before the
                    // reward dialog appears.
                    this.toastMessage.complete = true;
                    this.toastMessage.remove();
                    // Created lazily and stored on the input dialog, so the window style and the
                    // mapDialog link are set up only once.
                    if (this.inputDialog.infiniteRewardAgainDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                        windowStyle.stageBackground = GameUtils.stageBackGround();
                        this.inputDialog.infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, this.inputDialog.mapDialog);
                    }

                    // coupon reward: 50000 gold and 100 jewels
                    StringBuffer sb = new StringBuffer();
                    // The hand-built text has the shape {name, reward: [ {type, reward, per},
                    // {type, reward, per} ]}, with the localized label as the name.
                    sb.append("{ \"name\" : \"").append(GameUtils.getLocaleStr("label.t003")).append("\", \"reward\" : [ ").append("{\"type\" : \"").append("G").append("\", \"reward\" : \"").append("50000").append("\" ,\"per\" : 0 } ").append(",{\"type\" : \"").append("J").append("\", \"reward\" : \"").append("100").append("\" ,\"per\" : 0 } ").append(" ] }");
                    JsonValue rootNode = (new JsonReader()).parse(sb.toString());

                    // init gets the parsed reward node before show, so the content exists when the
                    // dialog is added to the stage.
                    this.inputDialog.infiniteRewardAgainDialog.init('D', rootNode, 0, 0, 0);
                    this.inputDialog.infiniteRewardAgainDialog.show(this.inputDialog.getStage(), null);
                    // The offsets are half of 500 and 340, which centres the window; for example,
                    // on a 1280×720 stage it sits at (390, 190).
                    this.inputDialog.infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500.0F, 340.0F);
                    // The input dialog's stage is read in the line above, so the reward dialog is
                    // shown before this dialog is hidden.
                    this.inputDialog.hide(null);
                } else if (!result.getString("error_msg").equals("")) {
                    this.toastMessage.init(result.getString("error_msg"), 3.0F);
                } else {
                    this.toastMessage.init(GameUtils.getLocaleStr("error.again"), 3.0F);
                }
            } else {
                this.toastMessage.init(result.getString("error_msg"), 3.0F);
            }
        } catch (Exception e) {
            this.toastMessage.init(GameUtils.getLocaleStr("error.coupon01"), 3.0F);
        }
    }
}
