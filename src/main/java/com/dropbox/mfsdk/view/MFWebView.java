package com.dropbox.mfsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The WebView the SDK's web pages (game hub, pay center) run in: it fills its parent and has
 * JavaScript on, since those pages call back into the app.
 */
public class MFWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public MFWebView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSettings().setJavaScriptEnabled(true);
    }
}
