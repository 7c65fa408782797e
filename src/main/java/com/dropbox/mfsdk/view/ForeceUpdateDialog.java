/*
 * Fills the given dialog with an update notice built from GlobalConfig. The constructor configures
 * the dialog's window and inflates the notice into this layout. A tap on the notice button opens
 * the configured link. For an update that is not forced, the tap also closes the dialog and
 * reports login success with the stored user JSON. The dialog must already have a window when this
 * view is built.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;

import app.model.GlobalConfig;

public class ForeceUpdateDialog extends RelativeLayout implements View.OnClickListener {
    private String userJson;
    private Context context;
    private Resources resources;
    private String packageName;
    private View noticeView;
    private TextView noticeText;
    private int noticeId;
    private MfDialog dialog;

    public ForeceUpdateDialog(Context context, MfDialog dialog, String userJson) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        this.userJson = userJson;
        setupView();
    }

    private void setupView() {
        resources = context.getResources();
        packageName = context.getPackageName();
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        attrs.format = PixelFormat.RGBA_8888;
        // The assignment replaces every flag the window already had with FLAG_NOT_TOUCH_MODAL
        // alone, so touches outside the window go to whatever lies behind it.
        attrs.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        attrs.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attrs);
        noticeId = resources.getIdentifier("notice_suer", "id", packageName);
        noticeView = LayoutInflater.from(context).inflate(resources.getIdentifier("floawind_notice", "layout", packageName), this);
        noticeText = noticeView.findViewById(resources.getIdentifier("modle_notice", "id", packageName));

        // The layout's own text remains unless the config supplies content.
        if (!GlobalConfig.content.equals("")) {
            noticeText.setText(GlobalConfig.content);
        }

        noticeView.findViewById(noticeId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The link opens whether or not the update is forced. When force holds any value other
        // than off, the dialog stays up after the tap and the user cannot get past it here.
        if (!GlobalConfig.href.isEmpty()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(GlobalConfig.href));
            context.startActivity(intent);
        }

        // only a non-forced update lets the user continue
        if (GlobalConfig.force.equals("off")) {
            dialog.dismiss();
            // Reports the login with the user JSON passed to the constructor.
            MF.mfContext.listener.onSuccess(MF.ACTION_LOGIN, userJson);
        }
    }
}
