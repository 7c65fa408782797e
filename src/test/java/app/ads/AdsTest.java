/*
 * Exercises ad revenue reporting, the rewarded-video path and ad-count config under Robolectric.
 * The revenue test puts a threshold into the app's manifest metadata and feeds impressions to the
 * reporter. It then reads the "ad_impression" preferences and AppsFlyer's log lines to see what
 * was cached, counted and sent. The rewarded-video test drives a listener through AdsManager, then
 * swaps AdsManager's static timer for one that only records tasks, so Tapjoy reconnects can be run
 * by hand. Firebase is initialised first in the tests that report or show ads.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ads4.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Built through setup() so it has a package manager and preferences; this one activity is the
     * context for every call in the class.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("ad_impression", 0);

    private void startFirebase() {
        // Initialises the default Firebase app only when none exists, because a second
        // initializeApp under the default name throws.
        if (FirebaseApp.getApps(activity).isEmpty()) FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("project").build());
    }

    private static void idle() {
        // Runs every task posted to the main looper, so SDK callbacks posted there have happened
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report(double revenue) {
        AdRevenueReporter.reportAdRevenue(activity, new ImpressionData("rewarded_video", "net", revenue, 1.0, "EXACT"));
    }

    /** AppsFlyer, with debug logs and no dev key, warns once per event, on its own thread: waits up to 2 s for them. */
    private static long appsFlyerEvents(long expected) throws InterruptedException {
        long count = 0;
        // Polls every 20 ms, at most 100 times, and stops as soon as the count reaches the
        // expected number. Otherwise it returns whatever count it saw, so the caller's
        // assertEquals shows the shortfall.
        for (int i = 0; i < 100 && (count = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("DevKey")).count()) < expected; i++) {
            Thread.sleep(20);
        }
        return count;
    }

    @Test
    public void revenueCachesBelowThresholdAndThe30thImpressionIsAMilestone() throws Exception {
        startFirebase();
        AppsFlyerLib.getInstance().setDebugLog(true);
        Bundle metaData = new Bundle();
        metaData.putString("high_revenue_threshold", "0.01");
        // Writes the threshold into this package's application metadata, where the reporter is
        // expected to find it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;

        report(0.004);
        // 0.004 is below the 0.01 threshold, so it is only kept as a cached running sum.
        assertEquals("0.004", prefs.getString("TaichiTroasCache", null));

        report(0.007);
        // 0.004 + 0.007 = 0.011 crosses 0.01, so the sum goes out as one AppsFlyer event and the
        // cache resets to 0.0.
        assertEquals("0.0", prefs.getString("TaichiTroasCache", null));
        assertEquals(1, appsFlyerEvents(1));

        // Seeding the counter at 28 makes the next two reports number 29 and 30. Their revenue,
        // 0.001 + 0.001 = 0.002, stays below the threshold, so the second AppsFlyer event can only
        // come from the 30th-impression milestone.
        prefs.edit().putInt("adRevenueCount", 28).apply();
        report(0.001);
        report(0.001);
        assertEquals(30, prefs.getInt("adRevenueCount", 0));
        assertEquals(2, appsFlyerEvents(2));
    }

    @Test
    public void rewardedVideoRunsThroughIronSourceAndTapjoyRetriesFailedConnects() {
        startFirebase();
        final List<String> events = new ArrayList<>();
        AdsManager.setRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            public void onAdOpened(AdInfo adInfo) { events.add("opened"); }
            public void onAdClosed(AdInfo adInfo) { events.add("closed"); }
            public void onAdAvailable(AdInfo adInfo) { }
            public void onAdUnavailable() { }
            public void onAdClicked(Placement placement, AdInfo adInfo) { }
            public void onAdRewarded(Placement placement, AdInfo adInfo) { events.add("rewarded"); }
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { events.add("failed"); }
        });
        AdsManager.initAdsWithoutUserId(activity, "app-key", IronSource.AD_UNIT.REWARDED_VIDEO);
        AdsManager.showRewardedVideo();
        idle();
        // Once the looper runs, showing the video must open, reward and close in that order, with
        // no show failure.
        assertEquals(List.of("opened", "rewarded", "closed"), events);
        // The impression reached the reporter, which counts it even without a threshold.
        assertEquals(1, prefs.getInt("adRevenueCount", 0));

        // The default timer is cancelled and replaced by one that records tasks instead of running
        // them. It also asserts that every retry delay is 10000 ms.
        AdsManager.timer.cancel();
        final List<TimerTask> tasks = new ArrayList<>();
        AdsManager.timer = new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay) {
                assertEquals(10000L, delay);
                tasks.add(task);
            }
        };
        // Connecting with an empty key is expected to fail and schedule a ReconnectTask.
        AdsManager.connectTapjoy(activity, "");
        idle();
        assertTrue(tasks.get(0) instanceof ReconnectTask);
        // Running the task by hand must fail again and schedule a second task, which shows the
        // retry repeats rather than stopping after one attempt.
        tasks.get(0).run();
        idle();
        assertEquals(2, tasks.size());
    }

    @Test
    public void adCountsFallBackTo10AndNotifyReachesTheListener() throws Exception {
        // Only splash has a usable value; the negative reward, the non-numeric brand and the
        // missing "other" key all fall back to 10.
        AdConfig.loadConfig(new JSONObject("{\"splash\":3,\"reward\":-1,\"brand\":\"x\"}"));
        assertEquals(List.of(3, 10, 10, 10), List.of(AdConfig.getSplash(), AdConfig.getReward(), AdConfig.getBrand(), AdConfig.getOther()));
        final int[] notified = {0};
        // The counter in a one-element array lets the lambda change it; notifyListener must call
        // the listener exactly once.
        AdConfig.setListener(() -> notified[0]++);
        AdConfig.notifyListener();
        assertEquals(1, notified[0]);
    }
}
