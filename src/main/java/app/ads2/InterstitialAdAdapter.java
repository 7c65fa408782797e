/*
 * Loads and shows a full-screen interstitial. The constructor installs an InterstitialAdListener
 * as handler, and doLoad passes that handler's load callback to InterstitialAd.load, so load
 * results travel through the handler where the base load registered the caller's callback. show
 * displays the stored ad, or reports adNotLoaded while none has been set.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.AdapterErrors;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.InterstitialAdEventListener;

import app.adapter.AdLoadCallback;
import ads.AdShowable;
import app.adapter.AdUnitConfig;

public class InterstitialAdAdapter extends AdAdapter<InterstitialAd> implements AdShowable {


    public InterstitialAdAdapter(Context context, QueryInfo queryInfo, AdUnitConfig config, ErrorHandler errorHandler, InterstitialAdEventListener listener) {
        super(context, config, queryInfo, errorHandler);
        this.handler = new InterstitialAdListener(listener, this);
    }

    @Override
    protected void doLoad(AdRequest adRequest, AdLoadCallback callback) {
        InterstitialAd.load(
                this.context,
                config.getAdUnitId(),
                adRequest,
                ((InterstitialAdListener) this.handler).getLoadCallback());
    }

    @Override
    public void show(Activity activity) {
        // ad stays null until setAd is called, so showing before that reports an error instead of
        // throwing.
        if (ad != null) {
            ad.show(activity);
        } else {
            errorHandler.handleError(AdapterErrors.adNotLoaded(config));
        }
    }
}
