/*
 * Hosts a runtime permission request in an empty full-screen activity. onCreate reads the
 * permission list and request code from the launching intent and asks for them immediately. The
 * result is forwarded to MF.onRequestPermissionsResult, and then the activity finishes.
 */
package com.dropbox.mfsdk.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dropbox.mfsdk.base.MF;

public class RequestPermissionActivity extends FragmentActivity {

    /**
     * Calls the API 23 requestPermissions method directly; the annotation only marks the target
     * level for lint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsCompat(String[] permissions, int requestCode) {
        this.requestPermissions(permissions, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackground(null);
        setContentView(frameLayout);

        // The request code defaults to 0 when the intent carries no such extra.
        requestPermissionsCompat(getIntent().getStringArrayExtra("permissions"), getIntent().getIntExtra("requestCode", 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MF receives the result before the activity closes, and finish() then ends it, so each
        // launch handles a single request.
        MF.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
