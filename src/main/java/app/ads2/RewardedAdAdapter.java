/*
 * Loads and shows a rewarded ad. The constructor installs a RewardedAdListener as handler, and
 * doLoad passes its load callback to RewardedAd.load, so load results travel through the handler
 * where the base load registered the caller's callback. show displays the stored ad, or reports
 * adNotLoaded while none has been set.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.AdapterErrors;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.RewardedAdEventListener;

import app.adapter.AdLoadCallback;
import ads.AdShowable;
import app.adapter.AdUnitConfig;

public class RewardedAdAdapter extends AdAdapter<RewardedAd> implements AdShowable {

    public RewardedAdAdapter(Context context, QueryInfo queryInfo, AdUnitConfig config,
                             ErrorHandler errorHandler, RewardedAdEventListener listener) {
        super(context, config, queryInfo, errorHandler);
        this.handler = new RewardedAdListener(listener, this);
    }

    @Override
    protected void doLoad(AdRequest adRequest, AdLoadCallback callback) {
        RewardedAd.load(
                this.context,
                config.getAdUnitId(),
                adRequest,
                ((RewardedAdListener) this.handler).getLoadCallback());
    }

    @Override
    public void show(Activity activity) {
        if (ad != null) {
            // The handler's reward listener is passed along with show, so reward events also reach
            // the same handler.
            ad.show(activity, ((RewardedAdListener) this.handler).getRewardListener());
        } else {
            this.errorHandler.handleError(AdapterErrors.adNotLoaded(config));
        }
    }
}
