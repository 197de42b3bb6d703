/*
 * Handles a shop button press for one package by passing guards in order. A package already
 * bought, unless its grade is 'A', stops the purchase; so does no connection; and not being signed
 * in stops it and prompts a login. package23 opens a reward dialog instead. Every other package
 * shows the shared message dialog with a ShopBuyCallback and records the purchase, either directly
 * or through a background PurchaseSyncTask.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import tasks.TaskRunner;
import utils.Pools;

class ShopItemListener extends ChangeListener {

    final ShopDialog shop; 
    final char grade;
    final String packageId;

    ShopItemListener(ShopDialog shop, char grade, String packageId) {
        this.shop = shop;
        this.grade = grade;
        this.packageId = packageId;
    }


    @Override
    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        ImageButton pressed = (ImageButton) actor;

        //=================== 중복 구매 제외상품 ====================
        if(grade!='A') {
            // If the purchasedItems lookup throws, the trace is printed and the purchase
            // continues.
            try {
                //구매한 기록이 있는 경우.
                if (shop.purchasedItems.get(packageId) != null) {
                    MessageBanner canceled = Pools.obtain(MessageBanner.class);
                    canceled.showQuick(UiHelper.getBundle().get("error.nobuy"));
                    shop.getStage().addActor(canceled);
                    UiHelper.sceneActors.add(canceled);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!UiHelper.user.isConnected()) {
            MessageBanner canceled = Pools.obtain(MessageBanner.class);
            canceled.showQuick(UiHelper.getBundle().get("error.connection"));
            shop.getStage().addActor(canceled);
            UiHelper.sceneActors.add(canceled);
            return;
        }

        if (!UiHelper.user.isSignedIn()) {
            UiHelper.user.promptLogin();
            return;
        }

        // The reward dialog is created once and cached on the shop, then placed as a 750 by 500
        // box centered on the design size.
        if (packageId.equals("package23")) {
            if (shop.dialog == null) {
                Window.WindowStyle style = new Window.WindowStyle();
                style.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                style.stageBackground = UiHelper.getBlackDrawable();
                shop.dialog = new ItemRewardDialog("", style, shop.dialogs);
            }
            shop.dialog.attachShop(shop);
            shop.dialog.show(shop.getStage(), null);
            shop.dialog.setBounds(AssetLoader.designWidth / 2 - 375,
                    AssetLoader.designHeight / 2 - 250, 750, 500);
            return;
        }

        MessageDialog dialog = UiHelper.getMessageDialog();
        dialog.paused = true;
        dialog.callback = new ShopBuyCallback(this, pressed);
        dialog.show(shop.getStage(), null);

        // Packages 9 and 17 show a wait message and record the purchase on TaskRunner.executor
        // after the time tokens are set; every other package records on this thread.
        if (packageId.equals("package9")||packageId.equals("package17")) {
            dialog.showMessage("Check..");
            TaskRunner.executor.execute(new PurchaseSyncTask(this));
        } else {
            UiHelper.user.recordPurchase(packageId);
        }
    }


}
