/*
 * Runs a Play billing purchase as a bare, title-less activity. The layout is a single spinner that
 * starts hidden, over a background that swallows every touch. onCreate reads the sku from the
 * launching intent, registers purchaseListener with the BillingManager singleton and calls
 * queryInAppProduct. When purchases are updated, each one is forwarded to the shared listener and
 * the spinner is shown. A verify success or error then reports an ACTION_PAY outcome, hides the
 * spinner and finishes. The finish override also calls MF.hideNav(this).
 */
package com.dropbox.mfsdk.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;

import app.util.Logger;

import java.util.List;

public class GPBridgeActivity extends Activity {
    private String sku;
    private ProgressBar progressBar;
    /**
     * Kept in a field so the same instance is handed to BillingManager in onCreate.
     * onVerifySuccess and onError each end the activity, so either outcome closes it.
     */
    private final BillingManager.BillingListener purchaseListener = new BillingManager.BillingListener() {
        @Override
        public void onVerifySuccess(String state) {
            MF.mfContext.listener.onSuccess(MF.ACTION_PAY, state);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            finish();
        }

        @Override
        public void onError(int code, String message) {
            MF.mfContext.listener.onFailed(MF.ACTION_PAY, code, message);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            finish();
        }

        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onConsumeFinished(String token, int result, String msg) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // An empty list forwards nothing but still shows the spinner. The spinner then stays
            // visible until onVerifySuccess or onError hides it.
            for (Purchase purchase : purchases) {
                MF.mfContext.listener.onPurchasesUpdate(purchase);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    public void finish() {
        // hideNav runs after super.finish, so the finish calls from both listener outcomes also
        // reach it.
        super.finish();
        MF.hideNav(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.info("GPBridgeActivity", "onBackPressed");
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundDrawable(null);
        progressBar = new ProgressBar(this);
        layout.addView(progressBar);
        // Hidden until onPurchasesUpdated shows it.
        progressBar.setVisibility(View.GONE);

        // Returning true consumes every touch on the layout, so taps behind the spinner do
        // nothing.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        setContentView(layout);

        // getStringExtra returns null when the launching intent lacks the extra.
        sku = getIntent().getStringExtra("sku");
        String extInfo = getIntent().getStringExtra("extInfo");
        String price = getIntent().getStringExtra("price");
        String orderId = getIntent().getStringExtra("orderId");

        // The listener is set before the query, so it is in place when results come back.
        BillingManager.getInstance(this).setBillingListener(purchaseListener).queryInAppProduct(sku);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("GPBridgeActivity", "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.info("GPBridgeActivity", "onKey" + keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("GPBridgeActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("GPBridgeActivity", "onResume");
    }
}
