// Stand-in for the ironSource mediation SDK (not served here): init and rewarded video on the main looper, with impression data.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {
    private static final String TAG = "IronSource";
    public static final int ERROR_CODE_NOT_INITIALIZED = 508;

    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final List<ImpressionDataListener> impressionDataListeners = new CopyOnWriteArrayList<>();
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static double lifetimeRevenue;

    /** Initializes the given ad units; an empty app key initializes nothing. */
    public static void init(Activity activity, final String appKey, final InitializationListener listener, final AD_UNIT... adUnits) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    Log.e(TAG, "init failed: empty app key");
                    return;
                }
                initializedUnits.addAll(Arrays.asList(adUnits));
                if (listener != null) {
                    listener.onInitializationComplete();
                }
            }
        });
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Plays a house video, which earns no revenue: opened, impression, rewarded, closed; a show failure before init. */
    public static void showRewardedVideo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoListener listener = rewardedVideoListener;
                AdInfo adInfo = new AdInfo("rewarded_video");
                // Only init is checked here; the ironSource SDK also reports a show failure when
                // no video is loaded and available.
                if (!initializedUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
                    if (listener != null) {
                        listener.onAdShowFailed(new IronSourceError(ERROR_CODE_NOT_INITIALIZED, "Rewarded video is not initialized"), adInfo);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdOpened(adInfo);
                }
                double revenue = 0.0;
                lifetimeRevenue += revenue;
                ImpressionData data = new ImpressionData("rewarded_video", "ironSource", revenue, lifetimeRevenue, "UNDISCLOSED");
                for (ImpressionDataListener impressionDataListener : impressionDataListeners) {
                    impressionDataListener.onImpressionSuccess(data);
                }
                // The reward always comes before the close here, while in the ironSource SDK
                // onAdRewarded and onAdClosed may arrive in either order.
                if (listener != null) {
                    listener.onAdRewarded(new Placement("DefaultRewardedVideo"), adInfo);
                    listener.onAdClosed(adInfo);
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner == null) {
            return;
        }
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner.removeAllViews();
    }

    /**
     * Only logs here; the ironSource SDK uses onPause and onResume to track the activity's
     * lifecycle.
     */
    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }
}
