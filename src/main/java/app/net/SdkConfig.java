/*
 * Holds the SDK's settings and session values as mutable static fields, which ApiClient reads when
 * it builds requests. It also holds a per-instance IMFListener that relays result callbacks. Each
 * relay wraps the event in an Android Message, with what set to the code (6 for purchase updates)
 * and arg2 marking the kind: 0 success, -1 failure, 1 quit, 2 purchase update. When MF.mHandler is
 * set the message goes through that handler; otherwise the same call goes straight to
 * MF.imfListener.
 */
package app.net;

import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;

public class SdkConfig {
    public static String appId;
    public static String channel;
    public static String appVersion;
    public static String dvType = "0";
    public static String extraInfo = "";
    public static String gameChannel = "0";
    public static boolean debugMode = false;
    public static boolean xtjEnabled = true;
    public static boolean autoLogin = true;
    public static boolean toastEnabled = true;
    public static boolean logEnabled = true;
    public static String username = "";
    public static String gameName = "PlayGame";
    public static String serverId = "S1";
    public static String uuid = "";
    public static String deviceId;
    public static boolean loggedIn = false;
    public static String sdkVersion = "4.7.6";
    public static String serverName = "unknown";
    public static String deviceModel = "unknown";
    public static String accessToken = "";
    public static String dvId = "";
    public static String appKey;
    /**
     * The relay is not static, so each SdkConfig instance has its own. MF.mHandler is read on
     * every call, so setting or clearing it changes the route of the next event.
     */
    public IMFListener listener = new IMFListener() {
        @Override
        public void onSuccess(int code, String message) {
            Message msg = new Message();
            msg.what = code;
            msg.arg2 = 0;
            msg.obj = message;
            Handler msgHandler = MF.mHandler;
            if (msgHandler != null) {
                // The handler delivers msg on its looper's thread. Its receiver has to read arg2
                // to tell the event kinds apart, since success, failure and quit all put the
                // caller's code in what.
                msgHandler.sendMessage(msg);
            } else {
                MF.imfListener.onSuccess(code, message);
            }
        }

        @Override
        public void onFailed(int code, int subCode, String message) {
            Message msg = new Message();
            msg.what = code;
            // Only failures fill arg1, which carries the sub code.
            msg.arg1 = subCode;
            msg.arg2 = -1;
            msg.obj = message;
            Handler msgHandler = MF.mHandler;
            if (msgHandler != null) {
                msgHandler.sendMessage(msg);
            } else {
                MF.imfListener.onFailed(code, subCode, message);
            }
        }

        @Override
        public void onQuit(int code, String message) {
            Message msg = new Message();
            msg.what = code;
            msg.arg2 = 1;
            msg.obj = message;
            Handler msgHandler = MF.mHandler;
            if (msgHandler != null) {
                msgHandler.sendMessage(msg);
            } else {
                MF.imfListener.onQuit(code, message);
            }
        }

        @Override
        public void onPurchasesUpdate(Purchase message) {
            Message msg = new Message();
            msg.what = 6;
            msg.arg2 = 2;
            msg.obj = message;
            Handler msgHandler = MF.mHandler;
            if (msgHandler != null) {
                msgHandler.sendMessage(msg);
            } else {
                MF.imfListener.onPurchasesUpdate(message);
            }
        }
    };
}
