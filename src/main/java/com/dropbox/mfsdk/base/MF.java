package com.dropbox.mfsdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.net.SdkConfig;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.view.ForeceUpdateDialog;
import com.dropbox.mfsdk.view.MfDialog;

import java.util.Map;

/**
 * The SDK's shared state: the game's listener, the main-looper handler that relays to it, and the settings.
 */
public class MF {
    /** Action codes the game's listener receives. */
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_SWITCH = 2;
    public static final int ACTION_PAY = 3;
    public static final int ACTION_BIND = 4;

    public static IMFListener imfListener;
    public static Handler mHandler;
    public static SdkConfig mfContext = new SdkConfig();
    public static NativeShareListener shareSheetListener;
    /** Told of the result of a permission request made through RequestPermissionActivity. */
    public static ActivityCompat.OnRequestPermissionsResultCallback permissionsCallback;

    public interface OnSkuPriceInfoCallback {
        void onField(Throwable throwable);

        void onSuccess(Map<String, String> map);
    }

    /**
     * Turns the relay's messages back into calls on the game's listener, by arg2: 0 success,
     * -1 failure (arg1 the sub code), 1 quit, 2 purchase update.
     */
    public static class RelayHandler extends Handler {
        public RelayHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (imfListener == null) {
                return;
            }
            switch (msg.arg2) {
                case 0:
                    imfListener.onSuccess(msg.what, (String) msg.obj);
                    break;
                case -1:
                    imfListener.onFailed(msg.what, msg.arg1, (String) msg.obj);
                    break;
                case 1:
                    imfListener.onQuit(msg.what, (String) msg.obj);
                    break;
                case 2:
                    imfListener.onPurchasesUpdate((Purchase) msg.obj);
                    break;
            }
        }
    }

    public static void ForceUpdate(Context context, String userJson) {
        MfDialog dialog = new MfDialog(context);
        dialog.setContentView(new ForeceUpdateDialog(context, dialog, userJson));
        dialog.show();
    }

    public static void hideNav(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void switchFailed(int code, String msg) {
        mfContext.listener.onFailed(ACTION_SWITCH, code, msg);
    }

    public static void bindFailed(int code, String msg) {
        mfContext.listener.onFailed(ACTION_BIND, code, msg);
    }

    public static void feedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteRequestUrl.Customer));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] results) {
        if (permissionsCallback != null) {
            permissionsCallback.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }
}
