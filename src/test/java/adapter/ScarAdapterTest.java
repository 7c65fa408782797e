/*
 * Robolectric tests for ScarAdapter. Each test collects signals for a placement, loads an ad with
 * the resulting AdUnitConfig, and drains the main looper so posted callbacks run. It then checks
 * the event strings and AdapterErrors recorded. Events are appended in callback order to a shared
 * list, and errors reach a list through the ErrorHandler given as errors::add.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.AdapterError;
import com.unity3d.scar.adapter.common.AdapterErrors;
import com.unity3d.scar.adapter.common.BannerAdEventListener;
import com.unity3d.scar.adapter.common.InterstitialAdEventListener;
import com.unity3d.scar.adapter.common.RewardedAdEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.AdLoadListener;
import app.adapter.AdUnitConfig;

@RunWith(RobolectricTestRunner.class)
public class ScarAdapterTest {
    private final List<String> events = new ArrayList<>();
    private final List<AdapterError> errors = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ScarAdapter scar = new ScarAdapter(errors::add, "1.0");

    /**
     * One listener type serves every callback so all events land in the same list; the two String
     * overloads record signal collection, giving "signals true" when a non-empty query came back.
     */
    private class Events implements BannerAdEventListener, InterstitialAdEventListener, RewardedAdEventListener, AdLoadListener {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad(int code, String message) { events.add("failed " + code); }
        public void onUserEarnedReward() { events.add("reward"); }
        public void onAdLoaded(String query) { events.add("signals " + !query.isEmpty()); }
        public void onAdFailedToLoad(String error) { events.add("signals " + error); }
    }

    /**
     * Signals are collected and the looper drained before the config is built; the last test
     * expects loading without them to report a missing-query-info error.
     */
    private AdUnitConfig collect(String placementId) {
        scar.collectSignals(activity, placementId, new Events(), null);
        idle();
        return new AdUnitConfig(placementId, "unit-" + placementId, "bid-" + placementId);
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as the ad.show that MainThread.post
        // queues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedLoadsAndShowsByPlacementAndUnknownPlacementFails() {
        scar.loadRewardedAd(activity, collect("rv"), new Events());
        idle();
        scar.show(activity, "auction-1", "rv");
        idle();
        // Showing the loaded rewarded ad is expected to reach onUserEarnedReward, after the signal
        // and load events.
        assertEquals(List.of("signals true", "loaded", "reward"), events);

        scar.show(activity, "auction-2", "nowhere");
        idle();
        // An unknown placement adds one error carrying the placement and auction ids passed to
        // show.
        assertEquals(1, errors.size());
        assertEquals("nowhere", errors.get(0).getPlacementId());
        assertEquals("auction-2", errors.get(0).getAuctionId());
    }

    @Test
    public void interstitialAndBannerLoadAndAdWithoutQueryInfoFails() {
        scar.loadInterstitialAd(activity, collect("in"), new Events());
        RelativeLayout layout = new RelativeLayout(activity);
        scar.loadBannerAd(activity, layout, collect("bn"), 320, 50, new Events());
        idle();
        assertEquals(List.of("signals true", "signals true", "loaded", "loaded"), events);
        // The banner is expected to add exactly one view to the given layout.
        assertEquals(1, layout.getChildCount());
        scar.show(activity, "auction", "in");
        idle();
        assertEquals(0, errors.size());

        AdUnitConfig unsignalled = new AdUnitConfig("none", "unit-none", "bid");
        scar.loadRewardedAd(activity, unsignalled, new Events());
        idle();
        // "none" was never collected, so the first error recorded must be the missing-query-info
        // one; the earlier show of "in" added no error.
        assertEquals(AdapterErrors.missingQueryInfo(unsignalled).getMessage(), errors.get(0).getMessage());
    }
}
