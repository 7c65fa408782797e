/*
 * Checks what EventTracker passes to the Facebook app-events logger, read back from log lines
 * tagged AppEventsLogger, and how purchases change the stored lifetime value. Before each test a
 * default Firebase app is made to exist, its analytics instance is put into EventTracker's static
 * field, and SdkConfig.appVersion is set to 1.0. The sandbox purchase case compares that version
 * with the one in the stored config.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import app.model.AppConfig;
import app.model.GlobalConfig;
import app.net.SdkConfig;
import app.util.MfStorage;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("project").build());
        }
        EventTracker.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        SdkConfig.appVersion = "1.0";
    }

    /** What the Facebook app-events stand-in was told, in order. */
    private static List<String> facebookEvents() {
        // Drops the first word of each log message and keeps the event name plus any amount and
        // currency after it.
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg.substring(l.msg.indexOf(' ') + 1))
                .collect(Collectors.toList());
    }

    private String ltv() {
        // Reads the lifetime value kept in the "mf_iap_ltv_chase" preferences; null is returned
        // when nothing was stored.
        return context.getSharedPreferences("mf_iap_ltv_chase", Context.MODE_PRIVATE).getString("mf_iap_ltv_value", null);
    }

    @Test
    public void loginRegistrationAndTutorialReachFacebook() {
        EventTracker.getInstance().logLogin(context);
        EventTracker.getInstance().logRegistration(context);
        EventTracker.getInstance().logTutorialCompletion(context);
        EventTracker.getInstance().logEvent(context, "level_up");
        // A null event name must be skipped, so only four events reach the logger.
        EventTracker.getInstance().logEvent(context, null);
        assertEquals(List.of("Login", "fb_mobile_complete_registration", "fb_mobile_tutorial_completion", "level_up"), facebookEvents());
    }

    @Test
    public void purchaseSharesDeDuplicationLtvAndSandbox() {
        // Static settings that logPurchase reads: the Facebook share as a percent, and a price
        // list.
        GlobalConfig.facebookPercent = 70;
        GlobalConfig.prices = new Double[]{5.0, 10.0};
        EventTracker.getInstance().logPurchase(context, "order-1", 9.99);
        EventTracker.getInstance().logPurchase(context, "order-1", 9.99);
        // A zero amount must add no event and leave the lifetime value unchanged.
        EventTracker.getInstance().logPurchase(context, "order-2", 0);
        // 9.99 at a 70 % share is 6.993, reported as 6.99; the repeated order is dropped.
        assertEquals(List.of("purchase 6.99 USD"), facebookEvents());
        // The lifetime value gets the full 9.99 once, not the 70 % share and not the repeated
        // order.
        assertEquals("9.99", ltv());

        AppConfig config = new AppConfig();
        config.setSandbox_version("1.0");
        // The stored config's sandbox version equals SdkConfig.appVersion (1.0). So the next
        // purchase is sent as SandboxPay at 1.0 × 70 % = 0.7 and adds nothing to the lifetime
        // value.
        MfStorage.getInstance(context).putObject("mf_config", config);
        EventTracker.getInstance().logPurchase(context, "order-3", 1.0);
        assertEquals("SandboxPay 0.7", facebookEvents().get(1));
        assertEquals("9.99", ltv());
    }
}
