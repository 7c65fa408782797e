/*
 * Drives the bind screen through each validation rule in order, each time on a freshly opened
 * MFActivity. It checks that no mfBind request reaches the server while a field is invalid. A
 * valid form must then bind and report success, and binding the same account again must report and
 * show the server's refusal.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;

public class RegistViewTest extends ScreenTestBase {

    /**
     * Every call opens a new activity with the agreement ticked and presses sign_up once. The
     * returned activity is used to read the error text or to wait for it to finish.
     */
    private MFActivity fill(String account, String email, String password, String retype) {
        MFActivity activity = open(MFActivity.VIEW_BIND);
        ((CheckBox) find(activity, "cb_agreement")).setChecked(true);
        type(activity, "account", account);
        type(activity, "email", email);
        type(activity, "password", password);
        type(activity, "re_password", retype);
        click(activity, "sign_up");
        return activity;
    }

    @Test
    public void bindChecksEachFieldInTurnThenBinds() throws Exception {
        // Account lengths bound the rule: 5 letters and 19 letters are rejected, while the
        // 18-letter account below passes.
        assertEquals(string("account_invalid"), text(fill("abcde", "", "secret1", "secret1"), "mf_error"));
        assertEquals(string("account_invalid"), text(fill("abcdefghijklmnopqrs", "", "secret1", "secret1"), "mf_error"));
        assertEquals(string("email_invalid"), text(fill("player02", "not-mail", "secret1", "secret1"), "mf_error"));
        // A 5-character password fails while the 7-character secret1 passes, and matching fields
        // are needed only after length is checked.
        assertEquals(string("password_invalid"), text(fill("player02", "", "12345", "12345"), "mf_error"));
        assertEquals(string("password_inconsistency"), text(fill("player02", "", "secret1", "secret2"), "mf_error"));
        assertNull(server.lastParams("mfBind"));

        MFActivity activity = fill("abcdefghijklmnopqr", "p2@example.com", "secret1", "secret1");
        waitFor(activity::isFinishing);
        assertEquals("p2@example.com", server.lastParams("mfBind").get("email"));
        assertTrue(heard.get(0), heard.get(0).startsWith("ok 4 ") && heard.get(0).contains("abcdefghijklmnopqr"));

        // Binding the same account again fails on the server, and the message shows both in heard
        // as code 4, sub-code 1006 and on the screen's error view.
        MFActivity again = fill("abcdefghijklmnopqr", "", "secret1", "secret1");
        waitFor(() -> heard.size() == 2);
        assertEquals("fail 4 1006 account already bound", heard.get(1));
        assertEquals("account already bound", text(again, "mf_error"));
    }
}
