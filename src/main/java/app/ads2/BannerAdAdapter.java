/*
 * Loads a banner into a caller-supplied RelativeLayout. The constructor creates the AdView and a
 * BannerAdListener wrapping the event listener. doLoad, reached through the base load, attaches
 * the view, sets size, unit ID and the handler's AdListener, then requests the ad. destroy
 * detaches the view again. A null container makes both doLoad and destroy do nothing.
 */
package app.ads2;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.BannerAdEventListener;

import app.adapter.AdLoadCallback;
import app.adapter.AdUnitConfig;

public class BannerAdAdapter extends AdAdapter<AdView> {
    private RelativeLayout container;
    private int width;
    private int height;

    private AdView adView;

    public BannerAdAdapter(
            Context context,
            QueryInfo queryInfo,
            RelativeLayout container,
            AdUnitConfig config,
            int width,
            int height,
            ErrorHandler errorHandler,
            BannerAdEventListener listener) {
        super(context, config, queryInfo, errorHandler);
        this.container = container;
        this.width = width;
        this.height = height;

        adView = new AdView(this.context);
        this.handler = new BannerAdListener(listener, this);
    }

    public void destroy() {
        ViewGroup container = this.container;
        if (container != null && adView != null) {
            container.removeView(adView);
        }
    }

    @Override
    protected void doLoad(AdRequest adRequest, AdLoadCallback callback) {
        ViewGroup container = this.container;
        if (container != null && adView != null) {

            container.addView(adView);

            // Width and height go straight into AdSize, which takes them in density-independent
            // pixels.
            adView.setAdSize(new AdSize(width, height));

            adView.setAdUnitId(config.getAdUnitId());

            // The cast holds because the constructor always installs a BannerAdListener as the
            // handler.
            adView.setAdListener(((BannerAdListener) handler).getAdListener());

            adView.loadAd(adRequest);
        }
    }
}
