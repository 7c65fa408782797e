/*
 * Drives BindMobileDialog after an account is logged in. Send-code and confirm each first show an
 * empty-field error in mf_error; after a phone number is entered, the code the fake server sent is
 * typed in and confirmed, the listener reports success and the dialog closes.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dropbox.mfsdk.myinterface.OnBindMobileListener;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BindMobileDialogTest extends ScreenTestBase {

    @Test
    public void sendCodeThenConfirmEachAfterAnEmptyField() throws Exception {
        server.addAccount("MBean", "player04", "secret1", "");
        // The login callback becomes heard[0], so the bind result is read at index 1 once heard
        // holds two entries.
        waitFor(logIn("player04", "secret1")::isFinishing);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BindMobileDialog dialog = new BindMobileDialog(activity, 0, new OnBindMobileListener() {
            public void onSuccess(String msg) { heard.add("bound " + msg); }
            public void onFailed(String error) { heard.add("unbound " + error); }
        });
        dialog.show();
        View root = dialog.getWindow().getDecorView();

        find(root, "mf_send_code").performClick();
        assertEquals(string("mf_phone_empty_toast"), text(root, "mf_error"));
        ((EditText) find(root, "mf_et_phone")).setText("912345678");
        find(root, "mf_send_code").performClick();
        waitFor(() -> server.lastCode("912345678") != null);
        // The sendCode request carries a dialcode parameter along with the number.
        assertEquals("886", server.lastParams("sendCode").get("dialcode"));

        find(root, "tv_confirm").performClick();
        assertEquals(string("mf_code_empty_toast"), text(root, "mf_error"));
        ((EditText) find(root, "mf_et_verification")).setText(server.lastCode("912345678"));
        find(root, "tv_confirm").performClick();
        waitFor(() -> heard.size() == 2);
        assertEquals("bound phone bound", heard.get(1));
        // A successful bind closes the dialog after the listener has been called.
        assertFalse(dialog.isShowing());
    }
}
