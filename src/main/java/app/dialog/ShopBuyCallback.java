/*
 * The message dialog callback for a purchase started in ShopItemListener. onConfirm does nothing.
 * onCancel re-enables the pressed button for package1 and disables it for any other package, then
 * stores the current Clock time under the package id in the shop's purchasedItems. It also closes
 * one related dialog if open: attendance for package4, treasure for packages 17 to 19, and hero
 * book for 20 and 24.
 */
package app.dialog;

import app.core.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import utils.Clock;

class ShopBuyCallback implements MessageDialog.Callback {

    final ShopItemListener listener;
    final ImageButton button;

    ShopBuyCallback(ShopItemListener spl, ImageButton b) {
        listener = spl;
        button = b;
    }

    @Override
    public void onConfirm(String label) {
    }

    @Override
    public void onCancel(String label) {
        if (listener.packageId.equals("package1")) {
            button.setDisabled(false);
        } else
            button.setDisabled(true);

        listener.shop.purchasedItems.put(listener.packageId, "" + Clock.now());
        if (listener.packageId.equals("package4")) {
            if (listener.shop.dialogs != null && listener.shop.dialogs.find("attendanceDialog") != null) {
                listener.shop.dialogs.close("attendanceDialog");
            }
        } else if (listener.packageId.equals("package17")
                || listener.packageId.equals("package18")
                || listener.packageId.equals("package19")) {
            if (listener.shop.dialogs != null && listener.shop.dialogs.find("treasureDialog") != null) {
                listener.shop.dialogs.close("treasureDialog");
            }
        } else if (listener.packageId.equals("package20")||listener.packageId.equals("package24")) {
            if (listener.shop.dialogs != null && listener.shop.dialogs.find("heroBookDialog") != null) {
                listener.shop.dialogs.close("heroBookDialog");
                // Auto-save is enabled only when the hero book dialog was found open.
                UiHelper.autoSaveEnabled = true;
            }
        }
    }
}
