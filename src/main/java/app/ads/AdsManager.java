/*
 * Sets up ironSource and, when a user id is given, Tapjoy, then routes every ironSource impression
 * to AdRevenueReporter. After Tapjoy connects, an offerwall placement is requested. Its callbacks
 * are forwarded to placementListener when one is set; failed requests are retried after 30
 * seconds, and dismissed content is requested again. The static timer and timerTask are shared
 * with the Tapjoy connect listener for its reconnects. The remaining public methods pass activity
 * lifecycle and rewarded-video calls straight to the SDKs.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class AdsManager {
    private static IronSourceBannerLayout bannerLayout;
    private static TJPlacement offerwallPlacement;
    private static TJPlacementListener placementListener;
    /**
     * Created in setupSdks. Both the offerwall retry and the Tapjoy reconnect schedule on it, so
     * it must exist before either callback runs.
     */
    static Timer timer;
    /**
     * Holds only the most recently scheduled retry; each new one replaces the reference.
     */
    static TimerTask timerTask;

    /**
     * Called from TapjoyConnectListener once Tapjoy connects, so the offerwall is requested only
     * after a successful connect.
     */
    static void initOfferwall() {
        loadOfferwall();
    }

    public static void initAds(final Activity activity, String apiKey, String userId, IronSource.AD_UNIT... adUnits) {
        setupSdks(activity, apiKey, userId, adUnits);
    }

    public static void initAdsWithoutUserId(final Activity activity, String apiKey, IronSource.AD_UNIT... adUnits) {
        // An empty user id makes setupSdks skip the Tapjoy connection.
        initAds(activity, apiKey, "", adUnits);
    }

    private static void setupSdks(final Activity activity, String apiKey, String userId, IronSource.AD_UNIT... adUnits) {
        IronSource.init(activity, apiKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.i("IronSourceInit", "Complete");
            }
        }, adUnits);
        // Tapjoy is connected with the user id as its key, so a null or empty id leaves Tapjoy and
        // the offerwall unstarted.
        if (userId != null && !userId.isEmpty()) {
            connectTapjoy(activity, userId);
        }
        IntegrationHelper.validateIntegration(activity);
        timer = new Timer();
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                // The activity goes in as a Context, and the reporter casts it back to Activity to
                // read manifest meta-data.
                AdRevenueReporter.reportAdRevenue(activity, impressionData);
            }
        });
    }

    static void connectTapjoy(Activity activity, String key) {
        Tapjoy.setDebugEnabled(true);
        // The listener keeps the activity and key so that a failed connect can be retried with the
        // same values.
        Tapjoy.connect(activity, key, new Hashtable(), new TapjoyConnectListener(activity, key));
    }

    private static void loadOfferwall() {
        offerwallPlacement = Tapjoy.getPlacement("offerwall", new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) {
                if (AdsManager.placementListener != null) {
                    AdsManager.placementListener.onRequestSuccess(placement);
                }
            }

            @Override
            public void onRequestFailure(final TJPlacement placement, final TJError error) {
                if (AdsManager.placementListener != null) {
                    AdsManager.placementListener.onRequestFailure(placement, error);
                }
                // 请求失败后 30 秒重试
                AdsManager.timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        placement.requestContent();
                    }
                };
                AdsManager.timer.schedule(AdsManager.timerTask, 30000L);
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                if (AdsManager.placementListener != null) {
                    AdsManager.placementListener.onContentReady(placement);
                }
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                if (AdsManager.placementListener != null) {
                    AdsManager.placementListener.onContentShow(placement);
                }
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                if (AdsManager.placementListener != null) {
                    AdsManager.placementListener.onContentDismiss(placement);
                }
                // Requesting again right after dismissal keeps offerwall content loaded for the
                // next show.
                placement.requestContent();
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                if (AdsManager.placementListener != null) {
                    AdsManager.placementListener.onPurchaseRequest(placement, request, productId);
                }
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                if (AdsManager.placementListener != null) {
                    AdsManager.placementListener.onRewardRequest(placement, request, itemId, quantity);
                }
            }

            @Override
            public void onClick(TJPlacement placement) {
                if (AdsManager.placementListener != null) {
                    AdsManager.placementListener.onClick(placement);
                }
            }
        });
        // Starts the first request; later ones come only from the retry and dismiss callbacks
        // above.
        offerwallPlacement.requestContent();
    }

    public static void destroyBanner(Activity activity) {
        IronSource.destroyBanner(bannerLayout);
    }

    public static void pauseIronSource(Activity activity) {
        IronSource.onPause(activity);
    }

    public static void resumeIronSource(Activity activity) {
        IronSource.onResume(activity);
    }

    public static void startTapjoy(Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public static void stopTapjoy(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    public static void setRewardedVideoListener(LevelPlayRewardedVideoListener rewardedVideoListener) {
        IronSource.setLevelPlayRewardedVideoListener(rewardedVideoListener);
    }

    public static void showRewardedVideo() {
        IronSource.showRewardedVideo();
    }
}
