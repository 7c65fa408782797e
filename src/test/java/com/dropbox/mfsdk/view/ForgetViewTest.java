/*
 * Walks the forgot-password view from the login screen. An unregistered email shows the server's
 * error in mf_error and the view stays open. A registered email sends the reset request, shows a
 * success toast and goes back to the login view.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetViewTest extends ScreenTestBase {

    @Test
    public void resetMailFailsForUnknownEmailThenReturnsToLogin() throws Exception {
        server.addAccount("MBean", "player03", "secret1", "p3@example.com");
        MFActivity activity = open(MFActivity.VIEW_LOGIN);
        click(activity, "forgot_psw");
        // root_login disappears while the forgot-password view is showing, and its return is the
        // sign that the flow has ended.
        assertNull(find(activity, "root_login"));

        type(activity, "email", "nobody@example.com");
        click(activity, "mf_next");
        // The error text comes from the fake server's reply, so the test polls until it appears.
        waitFor(() -> "email not registered".equals(text(activity, "mf_error")));

        type(activity, "email", "p3@example.com");
        click(activity, "mf_next");
        waitFor(() -> find(activity, "root_login") != null);
        assertEquals(string("mf_send_email_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("p3@example.com", server.lastParams("ForgotPassword").get("email"));
    }
}
