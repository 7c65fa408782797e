/*
 * Covers the login screen: the account-length check, the agreement checkbox gate, a Facebook
 * profile without a name, and logging in through the saved-accounts dialog. ScreenTestBase
 * supplies the helpers: logIn fills in the credentials and submits, server records the parameters
 * of the last request of each name, and heard collects callbacks prefixed "ok 2" or "fail 2".
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.UserAccounts;
import app.util.MfStorage;
import app.util.SavedCredentials;

public class LoginViewNewTest extends ScreenTestBase {

    @Test
    public void accountLoginChecksLengthThenSwitchesAndRemembersTheAccount() throws Exception {
        String uuid = server.addAccount("MBean", "player01", "secret1", "");
        MFActivity activity = logIn("short", "secret1");
        // "short" is rejected on the device: the error text is shown and no mfSwitch request
        // reaches the server.
        assertEquals(string("account_invalid"), text(activity, "mf_error"));
        assertNull(server.lastParams("mfSwitch"));

        type(activity, "account", "player01");
        click(activity, "login_more_fun");
        waitFor(activity::isFinishing);
        // The success JSON carries the registered uuid, and the next assert checks that its token
        // is the one stored on the device.
        assertTrue(heard.get(0), heard.get(0).startsWith("ok 2 ") && heard.get(0).contains("\"uuid\":\"" + uuid + "\""));
        MfStorage storage = MfStorage.getInstance(activity);
        assertTrue(heard.get(0).contains("\"token\":\"" + storage.getString("token") + "\""));
        // The stored account list records "MBean" as the platform of the account.
        assertEquals("MBean", ((UserAccounts) storage.get("mf_account")).getAccounts().get(0).getFrom());
        assertArrayEquals(new String[]{"player01", "secret1"}, SavedCredentials.load(activity));
    }

    @Test
    public void facebookProfileWithoutANameFailsTheSwitch() {
        // The test LoginManager returns a profile whose name is null, so the switch fails with
        // code 2010 and the message "No value for name".
        LoginManager.setAccount("fb-1", null, null);
        MFActivity activity = open(MFActivity.VIEW_LOGIN);
        ((CheckBox) find(activity, "cb_agreement")).setChecked(true);
        click(activity, "login_facebook");
        idle();
        // The account is cleared again so that the null-name profile does not carry into other
        // tests.
        LoginManager.setAccount(null, null, null);
        assertEquals("fail 2 2010 No value for name", heard.get(0));
    }

    @Test
    public void agreementGateBlocksLoginUntilChecked() throws Exception {
        server.addAccount("MBean", "player01", "secret1", "");
        MFActivity activity = open(MFActivity.VIEW_LOGIN);
        type(activity, "account", "player01");
        type(activity, "password", "secret1");
        click(activity, "login_more_fun");
        // With the box unchecked, the agreement toast is shown and no mfSwitch request is sent.
        assertEquals(string("toast_agreement_lucy"), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("mfSwitch"));

        ((CheckBox) find(activity, "cb_agreement")).setChecked(true);
        click(activity, "login_more_fun");
        waitFor(activity::isFinishing);
        assertTrue(heard.get(0).startsWith("ok 2 "));
    }

    @Test
    public void savedAccountLogsInFromTheAccountsDialog() throws Exception {
        server.addAccount("MBean", "player01", "secret1", "");
        MFActivity first = open(MFActivity.VIEW_LOGIN);
        // The saved-account button stays hidden until a login has stored an account.
        assertEquals(View.GONE, find(first, "mf_local_account").getVisibility());
        waitFor(logIn("player01", "secret1")::isFinishing);

        MFActivity activity = open(MFActivity.VIEW_LOGIN);
        assertEquals(View.VISIBLE, find(activity, "mf_local_account").getVisibility());
        click(activity, "mf_local_account");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the first row of the dialog's list logs in with that saved account through a
        // localAccount request.
        list.getAdapter().getView(0, null, list).performClick();
        waitFor(activity::isFinishing);
        assertEquals("player01", server.lastParams("localAccount").get("account"));
        assertEquals("MBean", server.lastParams("localAccount").get("platform"));
        // The first logIn produced heard[0], so the dialog login's result is at index 1.
        assertTrue(heard.get(1).startsWith("ok 2 "));
    }
}
