/*
 * Shows an agreement web page in a dialog sized against the owner activity's screen. The
 * constructors keep the owning activity and the agreement type. On the first show(), onCreate
 * inflates the layout found by name, sizes the window and wires the confirm button to dismiss. It
 * then loads a URL built from the remote agreement base, the type and the SDK config values. Both
 * fields must be set before onCreate runs, and the constructors guarantee this.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.net.SdkConfig;

import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import util.DisplayUtil;

public class AgreementDialog extends Dialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getContext().getResources();
        String packageName = getContext().getPackageName();

        // The layout is resolved by name in the host package, so it must exist there under this
        // name; getIdentifier yields 0 when it does not.
        int layoutId = resources.getIdentifier("mf_dialog_agreement", "layout", packageName);
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);

        setContentView(view);
        // The screen size comes from the owner activity's display, which is why the constructor
        // needs an Activity context.
        Display display = ownerActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Window window = getWindow();
        if (window != null) {
            // Width is fixed at 360 dp and height is 90% of the screen height; on a 2000 px tall
            // display the dialog is 1800 px high.
            int dialogWidth = (int) DisplayUtil.dpToPx(getContext(), 360.0F);
            window.setLayout(dialogWidth, (int) (size.y * 0.9));
        }

        webView = view.findViewById(resources.getIdentifier("web_content", "id", packageName));
        Button btnConfirm = view.findViewById(resources.getIdentifier("btn_confirm", "id", packageName));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The agreement type appears in its string form as the last path segment, followed by the
        // app id and the SDK and app versions as query parameters.
        String url = RemoteRequestUrl.agreement() + "/" + agreementType + "?app_id=" + SdkConfig.appId + "&v_sdk=" + SdkConfig.sdkVersion + "&v_app=" + SdkConfig.appVersion;
        webView.loadUrl(url);
    }

    private Activity ownerActivity;
    private AgreementType agreementType;
    private WebView webView;

    public interface AgreementCallback {
    }

    public AgreementDialog(@NonNull Context context, AgreementType agreementType) {
        // The theme is the style named AgreementDialog, looked up by name in the host package.
        this(context, context.getResources().getIdentifier("AgreementDialog", "style", context.getPackageName()), agreementType, null);
    }

    public AgreementDialog(@NonNull Context context, int themeResId, AgreementType agreementType, AgreementCallback callback) {
        super(context, themeResId);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        ownerActivity = (Activity) context;
        this.agreementType = agreementType;
    }
}
