/*
 * Connects a game to the SDK through one lazily made instance. initAndLogin fills the static
 * SdkConfig and MF fields, starts Firebase, calls ApiClient.initXtj and requests entry through
 * EntryManager. It also wraps the game's listener so that a login or switch stores the user's ids
 * first. OpenPayCenter asks the server for an order, keeps it in OrderStorage and opens the pay
 * view; getManageSkuPriceInfo asks Google Play Billing for prices. showFloatView adds one button
 * to the decor view, and onDestroy removes it and ends an existing BillingManager.
 */
package com.dropbox.mfsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.analytics.EventTracker;
import app.entry.EntryManager;
import app.callback.ResponseCallback;
import app.model.OrderCache;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.SdkConfig;
import app.util.AppInfo;
import app.util.MfResourceUtil;
import app.util.MfStorage;
import app.util.OrderStorage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.myinterface.OnReceiveMessageListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.view.MFActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's entry to the SDK: login, account switch, role info, prices, payment, rating and the float view.
 */
public class MFSdk {
    /**
     * Sent to createOrder as the channel and used as the prefix of the stored order's key, so
     * product gem_100 is kept under Googlegem_100.
     */
    private static final String CHANNEL = "Google";
    private static MFSdk instance;
    private OnReceiveMessageListener receiveMessageListener;
    /**
     * The single float button; non-null while it is attached.
     */
    private View floatView;

    public static MFSdk getInstance() {
        // Created on the first call and kept in the static field afterwards.
        if (instance == null) {
            instance = new MFSdk();
        }
        return instance;
    }

    public void initAndLogin(Activity activity, String appId, String appKey, IMFListener listener) {
        SdkConfig.appId = appId;
        SdkConfig.appKey = appKey;
        SdkConfig.appVersion = AppInfo.getVersionName(activity);
        SdkConfig.dvId = AndroidUtil.getAndroidId(activity);
        // The game's listener is wrapped, so SdkConfig holds the user's ids before the game hears
        // of a login.
        MF.imfListener = new SessionListener(listener);
        MF.mHandler = new MF.RelayHandler();
        // Firebase is initialized before FirebaseAnalytics.getInstance, which needs the default
        // app.
        FirebaseApp.initializeApp(activity);
        EventTracker.firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        ApiClient.initXtj(activity);
        // Called last, after all of the config, listener and handler above are set.
        EntryManager.requestEntry(activity, true);
    }

    public void showFloatView(final Activity activity) {
        // One button per SDK instance: after one is shown, calls for any activity do nothing until
        // onDestroy clears floatView.
        if (floatView != null) {
            return;
        }
        Button button = new Button(activity);
        button.setText(MfResourceUtil.getString(activity, "mf_game_hub"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MFActivity.start(activity, MFActivity.VIEW_GAME_HUB, RemoteRequestUrl.gameHubUrl, null);
            }
        });
        // Sized to its content and placed at the start edge, vertically centred, over the
        // activity's content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(button, params);
        floatView = button;
    }

    public void switchAccount(Activity activity) {
        MFActivity.start(activity, MFActivity.VIEW_LOGIN, null, null);
    }

    public void updateUserInfo(Activity activity, String serverId, String serverName, String roleName, boolean isNewRole) {
        SdkConfig.serverId = serverId;
        SdkConfig.serverName = serverName;
        // isNewRole is sent as "1" or "0".
        ApiClient.reportEnterEvent(activity, isNewRole ? "1" : "0");
    }

    public void getManageSkuPriceInfo(Activity activity, List<String> productIds, final MF.OnSkuPriceInfoCallback callback) {
        // setBillingListener returns the manager, which allows the chained query. Its
        // PriceQueryListener reports setup errors, and the response listener below reports query
        // results.
        BillingManager.getInstance(activity).setBillingListener(new PriceQueryListener(callback))
                .queryProductDetailsList(BillingClient.ProductType.INAPP, productIds, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                        // Any code other than OK goes to onField with the debug message, and no
                        // prices are reported.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            callback.onField(new IllegalStateException(billingResult.getDebugMessage()));
                            return;
                        }
                        // Maps each product id to its price text as formatted by Google Play. Ids
                        // that were not returned are absent, and an empty list gives an empty map.
                        Map<String, String> prices = new HashMap<>();
                        for (ProductDetails details : productDetailsList) {
                            prices.put(details.getProductId(), details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        }
                        callback.onSuccess(prices);
                    }
                });
    }

    public void OpenPayCenter(final Activity activity, final String productId, final String payCents, final String extStr) {
        // Read from the SDK store; null when no token has been saved.
        String token = MfStorage.getInstance(activity).getString("token");
        // Uses SdkConfig.uuid, which SessionListener sets on login or switch.
        ApiClient.createOrder(SdkConfig.uuid, productId, token, extStr, CHANNEL, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // BillingManager finds the order by the product id once Google Play reports the purchase.
                OrderCache order = new OrderCache.OrderCacheBuilder().withProductId(productId).withPrice(payCents)
                        .withUuid(SdkConfig.uuid).withExtInfo(extStr).withChannel(CHANNEL)
                        .withCreateTime(System.currentTimeMillis()).build();
                // The server's order id is added after build, from the order_id field of the
                // response.
                order.setOrderId(data.getString("order_id"));
                // Saved before the pay view opens, so the order is on disk when Google Play
                // reports the purchase. A later order for the same product replaces it under the
                // same key.
                OrderStorage.save(activity, CHANNEL + productId, order);
                MFActivity.start(activity, MFActivity.VIEW_PAY_CENTER, data.getString("pay_url"), productId);
            }

            @Override
            public void onFailed(int code, String message) {
                // Order-creation failures reach the listener of MF.mfContext as ACTION_PAY, with
                // the server's code and message.
                MF.mfContext.listener.onFailed(MF.ACTION_PAY, code, message);
            }
        });
    }

    public void showEvaluationDialog(final Activity activity, final String packageName, String title, String message,
                                     String buttonText, final OnEvaluationDialogClickListener listener) {
        // A finishing activity gets no dialog; the caller hears onUnopened instead.
        if (activity.isFinishing()) {
            listener.onUnopened();
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        final RatingBar ratingBar = new RatingBar(activity);
        // Five stars in whole steps, so ratings are whole numbers from 0 to 5.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        layout.addView(messageView);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout).create();
        Button button = new Button(activity);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not call the cancel listener, so this path does not also report
                // onCancel.
                dialog.dismiss();
                listener.onEvaluat(ratingBar.getRating());
                try {
                    // Tries the store app's page first and falls back to the web page when no app
                    // handles market: links.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        layout.addView(button);
        // A cancel, such as the back key, reports onCancel.
        dialog.setOnCancelListener(d -> listener.onCancel());
        dialog.show();
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        this.receiveMessageListener = listener;
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        BillingManager billingManager = BillingManager.getExistingInstance();
        // Ends the billing manager only when getExistingInstance returns one.
        if (billingManager != null) {
            billingManager.destroy();
        }
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            // Cleared so that a later showFloatView can add the button again.
            floatView = null;
        }
    }

    /** Keeps the signed-in user's ids in SdkConfig before the game hears of a login or switch. */
    private static class SessionListener implements IMFListener {
        private final IMFListener game;

        SessionListener(IMFListener game) {
            this.game = game;
        }

        @Override
        public void onSuccess(int code, String msg) {
            // Only login and switch carry a user: msg is parsed as UserProfile JSON, and its uuid,
            // username and token go into SdkConfig.
            if (code == MF.ACTION_LOGIN || code == MF.ACTION_SWITCH) {
                UserProfile user = JSON.parseObject(msg, UserProfile.class);
                SdkConfig.uuid = user.getUuid();
                SdkConfig.username = user.getUsername();
                SdkConfig.accessToken = user.getToken();
                SdkConfig.loggedIn = true;
            }
            // Forwarded after the config update, so the game's handler already sees the new user.
            game.onSuccess(code, msg);
        }

        @Override
        public void onFailed(int code, int subCode, String msg) {
            game.onFailed(code, subCode, msg);
        }

        @Override
        public void onQuit(int code, String msg) {
            game.onQuit(code, msg);
        }

        @Override
        public void onPurchasesUpdate(Purchase purchase) {
            game.onPurchasesUpdate(purchase);
        }
    }

    /** Reports a failed billing setup of the price query to its caller. */
    private static class PriceQueryListener implements BillingManager.BillingListener {
        private final MF.OnSkuPriceInfoCallback callback;

        PriceQueryListener(MF.OnSkuPriceInfoCallback callback) {
            this.callback = callback;
        }

        /**
         * Only errors matter to a price query; the other events are ignored.
         */
        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
        }

        @Override
        public void onConsumeFinished(String token, int result, String productId) {
        }

        @Override
        public void onVerifySuccess(String orderJson) {
        }

        @Override
        public void onError(int code, String debugMessage) {
            // Errors reach the price caller through onField, with the code and the debug message
            // joined by a colon: code 3 with Billing unavailable gives 3:Billing unavailable.
            callback.onField(new IllegalStateException(code + ":" + debugMessage));
        }
    }
}
