/*
 * Timer task that reconnects Tapjoy with the activity and key stored in the listener that failed.
 */
package app.ads;

import java.util.TimerTask;

class ReconnectTask extends TimerTask {
    final TapjoyConnectListener listener;

    ReconnectTask(TapjoyConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AdsManager.connectTapjoy(this.listener.activity, this.listener.key);
    }
}
