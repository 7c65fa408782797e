/*
 * Opens the pay center through MFActivity with a page URL on the test server and a product id. It
 * checks that the web view loaded exactly that URL and never allows mixed content. Pressing back
 * must then finish the activity and report one failure to the game listener.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PayCenterViewTest extends ScreenTestBase {

    @Test
    public void payPageLoadsAndBackReportsAFailedPayment() {
        String url = server.host() + "/page/pay";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFActivity.class)
                .putExtra("view", MFActivity.VIEW_PAY_CENTER).putExtra("url", url).putExtra("sku", "gem1");
        MFActivity activity = Robolectric.buildActivity(MFActivity.class, intent).setup().get();
        // The pay center is reached as the grandparent of its back button, and its first child is
        // cast to the web view, so a change to that layout nesting breaks these casts.
        PayCenterView pay = (PayCenterView) find(activity, "back").getParent().getParent();
        assertEquals(url, shadowOf((MFWebView) pay.getChildAt(0)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((MFWebView) pay.getChildAt(0)).getSettings().getMixedContentMode());
        click(activity, "back");
        assertTrue(activity.isFinishing());
        assertEquals("fail 3 3008 fail", heard.get(0));
    }
}
