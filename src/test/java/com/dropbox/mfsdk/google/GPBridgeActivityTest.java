/*
 * Tests GPBridgeActivity's Google Play purchase flow against the test BillingClient and the fake
 * SDK server from ScreenTestBase. Before each test any existing BillingManager is destroyed, a new
 * account is registered and logged in with its uuid in SdkConfig.uuid, and heard is cleared. order
 * opens the pay center so that an order is cached under "Google" plus the sku, then lists the
 * product with the billing client; buy launches the bridge for a sku. The tests then wait for the
 * cached order to be removed and check the server's paid state and the callback text.
 */
package com.dropbox.mfsdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.view.ScreenTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.model.OrderCache;
import app.net.SdkConfig;
import app.util.OrderStorage;

public class GPBridgeActivityTest extends ScreenTestBase {
    private Activity game;

    @Before
    public void signIn() throws Exception {
        // A BillingManager left over from an earlier test is destroyed, so no billing state
        // carries across tests.
        BillingManager old = BillingManager.getExistingInstance();
        if (old != null) {
            old.destroy();
        }
        SdkConfig.uuid = server.addAccount("MBean", "player01", "secret1", "");
        game = logIn("player01", "secret1");
        // Waiting for the login screen to finish, then clearing heard, leaves the purchase result
        // at index 0.
        waitFor(game::isFinishing);
        heard.clear();
    }

    /** Opens the pay center as the game does, puts the product on sale, returns the cached order's id. */
    private String order(String sku) throws InterruptedException {
        MFSdk.getInstance().OpenPayCenter(game, sku, "0.99", "ext");
        // The pay center stores the order asynchronously, so the test polls until the cache entry
        // exists before reading its id.
        waitFor(() -> OrderStorage.load(game, "Google" + sku) != null);
        BillingClient.addProduct(sku, BillingClient.ProductType.INAPP, 990000, "USD");
        return OrderStorage.load(game, "Google" + sku).getOrderId();
    }

    private GPBridgeActivity buy(String sku) {
        return Robolectric.buildActivity(GPBridgeActivity.class, new Intent(game, GPBridgeActivity.class).putExtra("sku", sku)).setup().get();
    }

    @Test
    public void paidPurchaseIsNotifiedThenConsumed() throws Exception {
        String orderId = order("bridge_gem1");
        // The purchase is completed in the store before the bridge starts, so the bridge finds it
        // already paid.
        BillingClient.completePurchase("bridge_gem1");
        GPBridgeActivity bridge = buy("bridge_gem1");
        // Removal of the cached order is the signal that notify and consume have both finished.
        waitFor(() -> OrderStorage.load(game, "Googlebridge_gem1") == null);
        assertTrue(server.isPaid(orderId));
        assertTrue(heard.get(0), heard.get(0).startsWith("ok 3 ") && heard.get(0).contains(orderId));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void ownedPurchaseIsReplayedForItsBuyer() throws Exception {
        String orderId = order("bridge_gem2");
        BillingClient.completePurchase("bridge_gem2");
        String buyer = SdkConfig.uuid;
        // With a different uuid the owned purchase is not replayed: no callback arrives and the
        // order stays unpaid.
        SdkConfig.uuid = "another-player";
        buy("bridge_gem2");
        idle();
        assertTrue(heard.isEmpty());
        assertFalse(server.isPaid(orderId));

        // the buyer again: the store answers ITEM_ALREADY_OWNED, the owned purchase is replayed
        SdkConfig.uuid = buyer;
        GPBridgeActivity bridge = buy("bridge_gem2");
        waitFor(() -> OrderStorage.load(game, "Googlebridge_gem2") == null);
        assertTrue(server.isPaid(orderId));
        assertTrue(heard.get(0).startsWith("ok 3 "));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void unknownProductAndRefusedNotifyReportTheirCodes() throws Exception {
        GPBridgeActivity bridge = buy("bridge_none");
        waitFor(bridge::isFinishing);
        // A sku the billing client does not list fails with code 0 and this message, and the
        // bridge finishes.
        assertEquals("fail 3 0 Unavailable item or device dose not support google billing.", heard.get(0));

        // an order the server never issued: refused, logged with its code, then consumed
        BillingClient.addProduct("bridge_gem3", BillingClient.ProductType.INAPP, 990000, "USD");
        // The cached order carries the id "lost", which the server never issued, so notifying it
        // is refused.
        OrderStorage.save(game, "Googlebridge_gem3", new OrderCache.OrderCacheBuilder().withProductId("bridge_gem3")
                .withPrice("0.99").withUuid(SdkConfig.uuid).build().setOrderId("lost"));
        BillingClient.completePurchase("bridge_gem3");
        bridge = buy("bridge_gem3");
        waitFor(() -> OrderStorage.load(game, "Googlebridge_gem3") == null);
        // The refusal code 21001 shows up in the callback and as errno in the last Log request,
        // and the cached order is still removed.
        assertEquals("fail 3 21001 Notify order failure", heard.get(1));
        assertEquals("21001", server.lastParams("Log").get("errno"));
        assertTrue(bridge.isFinishing());
    }
}
