/*
 * Checks that the three clickable spans in the login screen's policy text each open a dialog whose
 * web view loads the matching agreement page with app id and version parameters, and that the
 * confirm button closes that dialog. Spans are taken in text order and paired with "terms",
 * "policy" and "rules".
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.net.SdkConfig;

public class AgreementDialogTest extends ScreenTestBase {

    @Test
    public void eachPolicyLinkOpensItsAgreementPageAndConfirmCloses() {
        MFActivity activity = open(MFActivity.VIEW_LOGIN);
        TextView policy = find(activity, "tv_policy");
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        String[] types = {"terms", "policy", "rules"};
        for (int i = 0; i < types.length; i++) {
            // The span is clicked with the policy view as its widget; the newest dialog is then
            // the one that click opened.
            links[i].onClick(policy);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog.getWindow().getDecorView();
            // The expected URL is the server host, the agreement path for the type, then app_id,
            // v_sdk and v_app query parameters.
            assertEquals(server.host() + "/rest/v3/agreement/" + types[i] + "?app_id=app1&v_sdk=" + SdkConfig.sdkVersion
                    + "&v_app=" + SdkConfig.appVersion, shadowOf((WebView) find(root, "web_content")).getLastLoadedUrl());
            find(root, "btn_confirm").performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
