// Stand-in for Google Mobile Ads' QueryInfo (not served here): the signals a bid is asked with, generated on the main looper.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.ads.AdRequest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdRequest request, final QueryInfoGenerationCallback callback) {
        String signals = context.getPackageName() + ":" + request.getRequestAgent() + ":" + UUID.randomUUID();
        final QueryInfo info = new QueryInfo(Base64.encodeToString(signals.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(info);
            }
        });
    }
}
