/*
 * Tests the update notice shown by MF.ForceUpdate, which reads its text, link and force flag from
 * GlobalConfig. update sets those three fields, checks the notice text, taps the confirm button,
 * checks that the started intent opens the link, and returns the dialog. With force "on" the
 * dialog stays open and no callback arrives; with "off" the dialog closes and the JSON passed in
 * is delivered as an "ok 1" result.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dropbox.mfsdk.base.MF;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.model.GlobalConfig;

public class ForeceUpdateDialogTest extends ScreenTestBase {

    private Dialog update(Activity activity, String force) {
        GlobalConfig.content = "Version 2 is out";
        GlobalConfig.href = server.host() + "/page/update";
        GlobalConfig.force = force;
        MF.ForceUpdate(activity, "{\"uuid\":\"7\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("Version 2 is out", text(root, "modle_notice"));
        find(root, "notice_suer").performClick();
        assertEquals(GlobalConfig.href, shadowOf(activity).getNextStartedActivity().getDataString());
        return dialog;
    }

    @Test
    public void updateNoticeLetsTheUserGoOnOnlyWhenNotForced() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(update(activity, "on").isShowing());
        assertTrue(heard.isEmpty());

        // Only the non-forced notice closes and passes the given JSON on as "ok 1" with it, so
        // heard has one entry.
        assertFalse(update(activity, "off").isShowing());
        assertEquals("ok 1 {\"uuid\":\"7\"}", heard.get(0));
    }
}
