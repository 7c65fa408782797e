/*
 * Runs in-app purchases through the Play Billing client from product lookup to consumption.
 * Purchases arriving in onPurchasesUpdated, or replayed by queryPurchases, have their token
 * written into a locally stored order cache. Each PURCHASED item then goes to notifyOrder, which
 * checks that cache, asks the server to verify the receipt and then consumes the purchase or
 * reports a failure. One static instance and activity are shared, and every client call goes
 * through runWhenReady so it runs only after a successful setup. Outcomes reach the app through
 * the registered BillingListener.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dropbox.mfsdk.response.BaseResponse;

import app.util.Logger;
import app.util.OrderStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.analytics.EventTracker;

import app.net.ApiClient;
import app.net.SdkConfig;

import app.callback.ResponseCallback;

import app.model.OrderCache;

/**
 * Registers itself as the client's purchase-update listener, so both launched flows and queried
 * purchases end up in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Static and shared by all instances; getInstance treats a null value, left by destroy, as a
     * signal to build a fresh manager.
     */
    private static Activity activity;
    private static BillingManager instance;

    /**
     * Set true by a successful setup and false on disconnect; runWhenReady reconnects whenever it
     * is false.
     */
    private boolean ready;
    private BillingClient billingClient;
    /**
     * Holds the response code of the most recent setup attempt, or -1 until the first attempt
     * finishes.
     */
    private int setupResponseCode = -1;

    /**
     * Purchases seen since the last query; handleQueriedPurchases clears it before replaying query
     * results.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Created on the first consumeAsync call; a token is added only after the client reports a
     * successful consume, and later calls for that token are skipped.
     */
    private Set<String> consumedTokens;
    private BillingListener listener;

    /**
     * Builds the client but does not connect; the connection starts on the first call routed
     * through runWhenReady. Also replaces the shared static activity.
     */
    public BillingManager(Activity activity) {
        Logger.debug("BillingManager","Creating Billing client.");
        BillingManager.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        Logger.debug("BillingManager","Starting setup.");
    }

    /**
     * Checks run in order: a missing cache or an already-notified order is consumed at once, a
     * cache owned by another uuid is left untouched, and only the remaining case is sent to the
     * server with the cached order id.
     */
    private void notifyOrder(Purchase purchase) {
        // The key is "Google" plus the first product id, e.g. product "gem_100" gives
        // "Googlegem_100"; onPurchasesUpdated and consumeAsync use the same key, so there is one
        // cached order per product.
        final String orderKey = "Google" + purchase.getProducts().get(0);
        final OrderCache orderCache = OrderStorage.load(activity, orderKey);
        if (orderCache == null) {
            Logger.error("BillingManager", "Cache missing");
            consumePurchase(purchase);
            return;
        }
        if (orderCache.isNotified()) {
            Logger.info("BillingManager", "Order info has notified...");
            consumePurchase(purchase);
            return;
        }

        // Returns without consuming or reporting, so the purchase stays unconsumed and comes back
        // on a later update or query.
        if (!orderCache.getUuid().equals(SdkConfig.uuid)) {
            Logger.error("BillingManager", "Different user");
            return;
        }

        final String billingData = purchase.getOriginalJson();
        final String signature = purchase.getSignature();
        final String orderId = orderCache.getOrderId();
        ApiClient.notifyGooglePurchase(billingData, signature, orderId, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onSuccess(String str) {
                // Only the exact body "ok" counts as verified; any other body raises error 21001
                // and sends a failure report.
                if (str.equals("ok")) {
                    // 刷新本地订单
                    orderCache.setNotified(true);
                    // 判断是否为订阅订单，非消耗品类型的订阅无需消耗，因此跳过处理
                    if(purchase.isAutoRenewing()){
                        listener.onConsumeFinished("",0,purchase.getOrderId());
                    }else {
                        consumePurchase(purchase);
                    }
                    double cost = Double.parseDouble(orderCache.getPrice());
                    // Orders priced at zero are not sent to the analytics tracker.
                    if (cost != 0) {
                        EventTracker.getInstance().logPurchase(activity, orderId, cost);
                    }
                    Logger.info("BillingManager", "DealPaySuccess");
                    if (listener != null) {
                        listener.onVerifySuccess(JSON.toJSONString(orderCache));
                    }
                } else {
                    if (listener != null) {
                        listener.onError(21001,"Notify order failure");
                    }
                    reportOrderFailure(purchase, orderId, 21001, "Notify order failed");
                }
                // update data in file cache
                OrderStorage.save(activity, orderKey, orderCache); // mark notified
                Logger.info("WriteOrderNotified", orderCache.toString());
            }

            @Override
            public void onFailed(int code, String str) {
                // A transport or server failure is reported with the callback's own code instead
                // of 21001.
                super.onFailed(code, str);
                Logger.info("BillingManager", "DealPayFailed code: " + code + " message: " + str);
                // report order fail message to server
                reportOrderFailure(purchase, orderId, code, "Deal pay failed");
            }
        });
    }

    /**
     * When not ready, the runnable is passed to startConnection and runs only if setup succeeds; a
     * failed setup drops it and reports through onError.
     */
    private void runWhenReady(Runnable runnable) {
        if (ready) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    /**
     * Builds a new manager when none exists or after destroy cleared the activity; otherwise
     * returns the existing one and ignores the activity argument.
     */
    public static BillingManager getInstance(Activity activity) {
        if (instance == null || BillingManager.activity == null) {
            instance = new BillingManager(activity);
        }
        return instance;
    }

    public static BillingManager getExistingInstance() {
        return instance;
    }

    /**
     * Clears the local list, then reuses onPurchasesUpdated so queried purchases take the same
     * token-saving, notify and listener path as new ones.
     */
    private void handleQueriedPurchases(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        this.purchases.clear();
        onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * Sends the raw receipt, the platform order id, the game channel, the server order id, the
     * purchase time and the error code and message to the server.
     */
    private void reportOrderFailure(final Purchase purchase, String orderId, int code, String msg) {
        String chargeData = purchase.getOriginalJson();
        long purchaseTime = purchase.getPurchaseTime();
        ApiClient.reportPurchaseWithTime(chargeData, purchase.getOrderId(), SdkConfig.gameChannel, orderId, purchaseTime, code, msg, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onSuccess(String str) {
                try{
                  BaseResponse<String> respData =  JSON.parseObject(str,new TypeReference<BaseResponse<String>>(){});
                  // A messageCode of 10000 means the report was accepted; the purchase is then
                  // consumed unless it is already acknowledged.
                  if(respData.messageCode == 10000){
                      Logger.info("BillingManager","Upload onSuccess : " + str);
                      if(!purchase.isAcknowledged()){
                          consumePurchase(purchase);
                      }
                  }
                }catch (Exception e){
                    Logger.error("BillingManager",e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String str) {
                Logger.error("BillingManager", str);
            }
        });
    }

    /**
     * Only PURCHASED purchases are notified; pending and other states are just tracked in the list
     * and handled when they are delivered again.
     */
    private void processPurchaseState(Purchase purchase) {
        int state = purchase.getPurchaseState();
        if (state == Purchase.PurchaseState.PURCHASED) {
            Logger.info("BillingManager",
                    "chaseTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(purchase.getPurchaseTime())));
            Logger.info("BillingManager", "Start deal pay success");
            notifyOrder(purchase);
        }
    }

    /**
     * The token check applies only once the set exists, so the first call is never skipped.
     */
    public void consumeAsync(final ConsumeParams consumeParams, final String productId) {
        if (consumedTokens == null) {
            consumedTokens = new HashSet<>();
        } else if (consumedTokens.contains(consumeParams.getPurchaseToken())) {
            Logger.info("BillingManager", "ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, @NonNull String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Records the token and deletes the cached order for the product key, so a
                    // later notifyOrder for this product finds no cache.
                    consumedTokens.add(consumeParams.getPurchaseToken());
                    // remove the cached order
                    OrderStorage.remove(activity, "Google" + productId);
                    Logger.info("BillingManager", "Removed purchase :" + productId);
                    if (BillingManager.this.listener != null)
                        BillingManager.this.listener.onConsumeFinished(s, billingResult.getResponseCode(), productId);
                } else {
                    BillingManager.this.listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };
        // Deferred until the client is connected; the listener above is built first so the
        // runnable can capture it.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Logger.info("BillingManager", "ConsumeAsync start");
                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    /**
     * Uses the first product id, matching the cache key built in notifyOrder and
     * onPurchasesUpdated.
     */
    public void consumePurchase(Purchase purchase) {
        consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), purchase.getProducts().get(0));
    }

    /**
     * Ends the connection and clears the client and activity only when the client reports ready;
     * otherwise all fields are kept.
     */
    public void destroy() {
        Logger.debug("BillingManager","Destroying the manager.");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            activity = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Saves each purchase's token into its cached order before handling it, so the stored
        // order holds the token even if notification fails.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Logger.info("BillingManager", "onPurchasesUpdated() - chasesSize:" + purchases.size());
            for (Purchase purchase : purchases) {
                final String orderKey = "Google" + purchase.getProducts().get(0);
                final OrderCache orderCache = OrderStorage.load(activity, orderKey);
                if (orderCache != null) {
                    orderCache.setToken(purchase.getPurchaseToken());
                    OrderStorage.save(activity, orderKey, orderCache);
                    Logger.info("BillingManager", "WriteOrderToken :" + orderCache.toString());
                }

                handlePurchase(purchase);
            }
            if (listener != null) {
                listener.onPurchasesUpdated(purchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (listener != null) {
                listener.onError(billingResult.getResponseCode(),"user cancelled");
            }
            Logger.info("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases();
        } else {
            Logger.info("BillingManager", "onPurchasesUpdated() got unknown responseCode: " + billingResult.getResponseCode());
            if (listener != null)
                listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }


    /**
     * Looks up a single in-app product and, if the client returns any details, starts the purchase
     * flow for all of them.
     */
    public void queryInAppProduct(String productID) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productID);
        queryProductDetailsList(BillingClient.ProductType.INAPP, skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    launchBillingFlow(list);
                } else {
                    listener.onError(billingResult.getResponseCode(), "Unavailable item or device dose not support google billing.");
                }
            }
        });
    }


    public void handlePurchase(Purchase purchase) {
        Logger.debug("BillingManager","HandlePurchase : Got a purchase: " + purchase);
        // Duplicate detection relies on Purchase.equals, so a replayed purchase is not stored
        // twice.
        if (!purchases.contains(purchase)) {
            purchases.add(purchase);
        }

        processPurchaseState(purchase);
    }

    /**
     * Builds one ProductDetailsParams entry per product, in list order, and launches the flow on
     * the shared static activity.
     */
    public void launchBillingFlow(final List<ProductDetails> productDetailsList) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
                for (ProductDetails product : productDetailsList) {
                    list.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(product)
                                    .build());
                }

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(list)
                        .build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * Wraps the caller's listener to log the result count, then forwards the result and list
     * unchanged.
     */
    public void queryProductDetailsList(final String productType, final List<String> productIds, final ProductDetailsResponseListener responseListener) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Logger.info("BillingManager","StartQueryProductDetail:" + productIds.toString());
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String productId : productIds) {
                    products.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(productType)
                                    .build());
                }
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(products).build();
                billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                                Logger.info("BillingManager","QueryProductDetailResponse:" + productDetailsList.size());
                                responseListener.onProductDetailsResponse(billingResult, productDetailsList);
                            }
                        });
            }
        });
    }

    /**
     * Only in-app products are queried, so subscription purchases are not replayed by this path.
     */
    public void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The query result always goes to handleQueriedPurchases, which clears the local
                // list first.
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> res) {
                        Logger.info("BillingManager", "Querying purchasesResult code: " + billingResult.getResponseCode() + " res: " + res.size());
                        handleQueriedPurchases(billingResult, res);
                    }
                });
            }
        });
    }

    /**
     * Stores the listener on this object but returns the shared static instance for chaining.
     */
    public BillingManager setBillingListener(BillingListener listener) {
        this.listener = listener;
        return instance;
    }

    /**
     * On success, sets ready, notifies the listener and then runs the pending runnable; the
     * response code is stored after either branch.
     */
    public void startConnection(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Logger.debug("BillingManager", "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.info("BillingManager","Setup OK");
                    ready = true;
                    Logger.info("BillingManager", listener == null ? "Listener is null true" : "Listener is null false");
                    listener.onBillingClientSetupFinished();
                    if (runnable != null) {
                        Logger.info("BillingManager", "Start execute runnable");
                        runnable.run();
                    }
                } else {
                    Logger.info("BillingManager", "Setup failed");
                    if (listener != null)
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                setupResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
               // Clearing the flag makes the next runWhenReady call reconnect before touching the
               // client.
               ready = false;
            }
        });
    }

    /**
     * Callbacks the app supplies; onConsumeFinished also signals completion for auto-renewing
     * purchases that were not consumed.
     */
    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String token, int result, String productId);

        void onVerifySuccess(String orderJson);

        void onError(final int code, final String debugMessage);
    }
}
