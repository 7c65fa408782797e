// Stand-in for Google Play Billing's BillingClient (not served here): a store that answers unpaid. It lists
// no product and no purchase, and a purchase flow ends as cancelled by the user, until a test's own call adds a
// product (addProduct) or pays for the next flow of one (completePurchase). Callbacks come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Products on sale, by id. */
    private static final Map<String, ProductDetails> products = new HashMap<>();
    /** Bought and not yet consumed purchases, by token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** Products whose next purchase flow the user pays for. */
    private static final Set<String> paidFlows = new HashSet<>();
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Puts a product on sale, priced in micros of the currency (e.g. 990000, "USD"). For tests. */
    public static synchronized void addProduct(String productId, String productType, long priceAmountMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, productType, priceAmountMicros, currencyCode));
    }

    /** Makes the user pay in the next purchase flow launched for the product. For tests. */
    public static synchronized void completePurchase(String productId) {
        paidFlows.add(productId);
    }

    /**
     * The connection always succeeds with OK after one main-looper turn, and no store service is
     * contacted, unlike the real client, which binds to the Play Store app and can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        final BillingResult billingResult;
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    ProductDetails details = products.get(product.getProductId());
                    if (details != null && details.getProductType().equals(product.getProductType())) {
                        found.add(details);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(billingResult, found);
            }
        });
    }

    /**
     * Starts the flow for the first product of the params. The flow ends on the main looper: with the
     * purchase if completePurchase was called for the product, ITEM_ALREADY_OWNED while an unconsumed
     * purchase of it exists, and USER_CANCELED otherwise.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        if (params.getProductDetailsParamsList().isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product");
        }
        final ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = null;
                boolean alreadyOwned;
                synchronized (BillingClient.class) {
                    alreadyOwned = isOwned(product.getProductId());
                    if (!alreadyOwned && paidFlows.remove(product.getProductId())) {
                        purchase = newPurchase(product);
                        owned.put(purchase.getPurchaseToken(), purchase);
                    }
                }
                if (alreadyOwned) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
                } else if (purchase != null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult billingResult;
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            synchronized (BillingClient.class) {
                billingResult = owned.remove(params.getPurchaseToken()) != null ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(billingResult, params.getPurchaseToken());
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> found = new ArrayList<>();
        final BillingResult billingResult;
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            synchronized (BillingClient.class) {
                for (Purchase purchase : owned.values()) {
                    ProductDetails details = products.get(purchase.getProducts().get(0));
                    if (details != null && details.getProductType().equals(params.getProductType())) {
                        found.add(purchase);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(billingResult, found);
            }
        });
    }

    private static boolean isOwned(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(ProductDetails product) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + String.format("%04d-%04d", System.currentTimeMillis() % 10000, ++orderCount));
            json.put("packageName", context.getPackageName());
            json.put("productId", product.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("autoRenewing", ProductType.SUBS.equals(product.getProductType()));
            json.put("acknowledged", false);
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            // The signature is the Base64 SHA-256 digest of the purchase JSON, not an RSA
            // signature by Google Play as real purchases carry, so a check against the app's
            // public key would reject it.
            return new Purchase(originalJson, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This call has no effect here, while in the real library it enables support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
