/*
 * Hosts a web page. The three-argument constructor stores the URL and activity, then loads: it
 * inflates a layout into this view, adds a new MFWebView behind the layout's other children, wires
 * the back control to finish the activity, and loads the URL. The single-argument constructor
 * loads nothing and leaves activity null.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class GameHubView extends FrameLayout {
    private MFActivity activity;
    private String url = "";

    public GameHubView(@NonNull Context context) {
        super(context);
    }

    public GameHubView(@NonNull Context context, MFActivity activity, String url) {
        this(context);
        this.url = url;
        this.activity = activity;
        loadWebPage();
    }

    public void loadWebPage() {
        Resources resources = getContext().getResources();
        String packageName = getContext().getPackageName();
        // inflate with this as root attaches the layout and returns this view itself, so
        // frameLayout is the GameHubView.
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
        WebView web = new MFWebView(getContext());
        // Index 0 places the web view first, so the layout's other children, including the back
        // control, draw over it.
        frameLayout.addView(web, 0);
         frameLayout.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Setting a client keeps link navigation inside the web view instead of handing it to a
        // browser. Each override here defers to the default behaviour.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // Loading starts from the constructor, before the view is attached to a window.
        web.loadUrl(url);
    }
}
