/*
 * Keeps one connect attempt's activity and key. On success it loads the offerwall; on failure it
 * reconnects with the same values after ten seconds.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJConnectListener;

class TapjoyConnectListener extends TJConnectListener {
    final Activity activity;
    final String key;

    TapjoyConnectListener(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onConnectSuccess() {
        AdsManager.initOfferwall();
    }

    @Override
    public void onConnectFailure(int code, String message) {
        Log.w("MFAds", "Tapjoy connect failure, reconnect..." + message);
        // 连接失败后 10 秒重连
        AdsManager.timerTask = new ReconnectTask(this);
        AdsManager.timer.schedule(AdsManager.timerTask, 10000L);
    }
}
