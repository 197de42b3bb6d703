/*
 * A Runnable that ShopItemListener hands to TaskRunner.executor. It encrypts the last sync time
 * and the current Clock time into UiHelper tokens, then records the listener's package purchase;
 * any exception, even one before recording, is only printed.
 */
package app.dialog;

import app.core.CryptoHelper;
import app.core.UiHelper;
import utils.Clock;

class PurchaseSyncTask implements Runnable {

    final ShopItemListener listener;

    PurchaseSyncTask(ShopItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            long serverTime = UiHelper.user.getLastSyncTime();
            UiHelper.serverTimeToken = CryptoHelper.getInstance().encrypt("" + serverTime);
            UiHelper.localTimeToken = CryptoHelper.getInstance().encrypt("" + Clock.now());
            UiHelper.user.recordPurchase(listener.packageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
