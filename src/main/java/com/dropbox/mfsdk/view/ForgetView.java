/*
 * A password-reset screen shown inside MFActivity. It inflates its layout into itself, wires the
 * back, next and clear-email controls to onClick, and swaps the header image for three themes.
 * Next sends the typed email to forgotPassword while the activity's loading indicator is shown. On
 * success it shows a confirmation toast and replaces this screen with LoginViewNew; on failure it
 * writes the returned message to the error text. The context passed in must be an MFActivity,
 * because the constructor casts it.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.PushChannel;
import app.callback.ResponseCallback;
import app.model.GlobalConfig;
import app.net.ApiClient;

public class ForgetView extends LinearLayout implements View.OnClickListener {
    /**
     * Resource ids resolved by name in initView and compared against the clicked view's id in
     * onClick.
     */
    private int backId, nextId, clearEmailId;
    private Context context;
    private EditText emailEdit;
    private TextView errorView;
    private Resources resources;
    private String packageName;
    private MFActivity activity;

    private View layoutView;

    public ForgetView(Context context) {
        super(context);
        this.context = context;
        this.activity = (MFActivity) context;
        initView();
    }

    /**
     * Posts the text through runOnUiThread, so the error view is updated on the UI thread whatever
     * thread calls this. A null message, or a missing error view, is ignored.
     */
    private void showError(final String error) {
        if (errorView != null && error != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorView.setText(error);
                }
            });
        }
    }

    public void initView() {
        resources = context.getResources();
        packageName = context.getPackageName();
        nextId = resources.getIdentifier("mf_next", "id", packageName);
        backId = resources.getIdentifier("mf_back", "id", packageName);
        clearEmailId = resources.getIdentifier("clear_email", "id", packageName);
        // topId is used only by the theme branches below.
        int topId = resources.getIdentifier("mf_top", "id", packageName);

        layoutView = LayoutInflater.from(context).inflate(resources.getIdentifier("mf_forgot_password_layout", "layout", packageName), this);
        emailEdit = layoutView.findViewById(resources.getIdentifier("email", "id", packageName));
        errorView = layoutView.findViewById(resources.getIdentifier("mf_error", "id", packageName));

        layoutView.findViewById(backId).setOnClickListener(this);
        layoutView.findViewById(nextId).setOnClickListener(this);
        layoutView.findViewById(clearEmailId).setOnClickListener(this);

        // Each of the three theme checks picks a landscape or portrait header drawable based on
        // the current orientation. With any other theme, the layout's default header image stays.
        if (GlobalConfig.theme.equals(PushChannel.lky.string())) {
            int bg;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bg = resources.getIdentifier("login_top_billion", "drawable", packageName);
            } else {
                bg = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            }
            ImageView topImage = layoutView.findViewById(topId);
            topImage.setImageDrawable(resources.getDrawable(bg));
        }

        if (GlobalConfig.theme.equals(PushChannel.hms.string())) {
            int bg;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bg = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            } else {
                bg = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            }
            ImageView topImage = layoutView.findViewById(topId);
            topImage.setImageDrawable(resources.getDrawable(bg));
        }

        if (GlobalConfig.theme.equals(PushChannel.emt.string())) {
            int bg;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bg = resources.getIdentifier("login_top_emt", "drawable", packageName);
            } else {
                bg = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            }
            ImageView topImage = layoutView.findViewById(topId);
            topImage.setImageDrawable(resources.getDrawable(bg));
        }
    }

    @Override
    public void onClick(View view) {
        // Any click clears the previous error before it is handled.
        if (null != errorView) {
            errorView.setText("");
        }

        if (view.getId() == backId) {
            activity.onBackPressed();
        } else if (view.getId() == nextId) {
            // The email is sent as typed; it is not trimmed or checked for emptiness here.
            final String email = emailEdit.getText().toString();
            activity.showLoading();
            ApiClient.forgotPassword(email, new ResponseCallback<String>() {
                @Override
                public void onFailed(int errorCode, String errMsg) {
                    showError(errMsg);
                    activity.hideLoading();
                }

                @Override
                public void onSuccess(String data) {
                    // The int overload of makeText takes the string resource id resolved by name.
                    Toast.makeText(getContext(), resources.getIdentifier("mf_send_email_success", "string", packageName), Toast.LENGTH_LONG).show();
                    // The login view replaces this one before the loading indicator is hidden.
                    activity.showView(new LoginViewNew(activity));
                    activity.hideLoading();
                }
            });
        } else if (view.getId() == clearEmailId) {
            emailEdit.setText("");
        }
    }
}
