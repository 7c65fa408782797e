/*
 * Hosts a web payment page in a custom web view inside an inflated layout and lets that page close
 * the hosting activity. The constructor stores the activity, page address and product id, then
 * setupView builds the view tree, wires the back button and script bridge, and loads the page.
 * Back, page error, close, browser hand-off and purchase hand-off each finish the activity. Only
 * back and page error also report a pay failure to the listener held in MF.mfContext.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.GPBridgeActivity;

public class PayCenterView extends FrameLayout {
	private MFWebView webView;
	private String url;
	private String packageName;
	private Resources resources;
	private FrameLayout container;
	private Context context;
	
	private MFActivity activity;
	private String sku;

	public PayCenterView(Context context,MFActivity activity, String url ,String sku) {
		super(context);
		this.context = context;
		this.activity = activity;
		this.url = url;
		this.sku = sku;
		setupView();
	}
	
	/**
	 * Runs once from the constructor. It looks up the layout and the back button by resource name
	 * at run time, so the host app must ship "mf_view_web" and "back", or inflation or the
	 * listener setup fails.
	 */
	public void setupView(){
		resources = getContext().getResources();
		packageName = getContext().getPackageName();
		container = (FrameLayout)LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
		webView = new MFWebView(getContext());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		// Index 0 places the web view beneath the inflated children, so the back button stays
		// drawn above the page.
		container.addView(webView, 0);
		
		View backButton = container.findViewById(resources.getIdentifier("back", "id", packageName));
		backButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				PayCenterView.this.activity.finish();
				// Code 3008 marks the user backing out, which keeps it apart from 3006, the code
				// sent when the page reports an error.
				MF.mfContext.listener.onFailed(MF.ACTION_PAY,3008,"fail");
			}
		});
		
		// The bridge is registered before loadUrl so that the page's script can reach it on this
		// first load.
		webView.addJavascriptInterface(new JsBridge(), "Morefun");
		
		webView.loadUrl(url);
	}

	// Methods exposed to the pay page's JavaScript as "Morefun"
	private class JsBridge {
		
		@JavascriptInterface
		public void onPayError(String msg) {
			// The page's msg is ignored, so the listener always receives 3006 with "failed".
			MF.mfContext.listener.onFailed(MF.ACTION_PAY,3006,"failed");
			PayCenterView.this.activity.finish();
			
		}
		
		@JavascriptInterface
		public void onActivateBrowser(String url) {
			if (url == null) {
				return;
			}
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// Only http and https addresses leave the app. A null or other-scheme address, such as
			// "intent:...", returns here and leaves the activity open.
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(uri);
			PayCenterView.this.context.startActivity(intent);
			PayCenterView.this.activity.finish();

		}
		
		@JavascriptInterface
		public void onClose(String msg) {
			PayCenterView.this.activity.finish();
		}
		
		@JavascriptInterface
		public void onCallGooglePay(String extraData) {
			Intent intent = new Intent(PayCenterView.this.context,GPBridgeActivity.class);
			// SINGLE_TOP reuses a GPBridgeActivity already at the top instead of stacking another
			// one. The sku comes from the constructor, and extraData is passed through from the
			// page unchanged.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("sku", PayCenterView.this.sku);
			intent.putExtra("extraData", extraData);
			PayCenterView.this.context.startActivity(intent);
			PayCenterView.this.activity.finish();
		}
		
	}
	
}
