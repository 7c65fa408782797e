// Stand-in for Google Mobile Ads' AdRequest (not served here): a request, with the won bid it may carry.
package com.google.android.gms.ads;

import android.text.TextUtils;

import com.google.android.gms.ads.query.AdInfo;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final AdInfo adInfo;
    private final String requestAgent;

    private AdRequest(Builder builder) {
        this.adInfo = builder.adInfo;
        this.requestAgent = builder.requestAgent;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    /** No ad server stands behind this stand-in: only a request carrying a won bid (query info and ad string) is filled. */
    public boolean isFillable() {
        return adInfo != null && adInfo.getQueryInfo() != null && !TextUtils.isEmpty(adInfo.getAdString());
    }

    public static class Builder {
        private AdInfo adInfo;
        private String requestAgent;

        public Builder setAdInfo(AdInfo adInfo) {
            this.adInfo = adInfo;
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
