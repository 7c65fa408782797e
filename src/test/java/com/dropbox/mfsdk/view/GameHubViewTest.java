/*
 * Starts MFActivity in game-hub mode from a plain activity, builds the activity from the intent
 * that was started, checks that its web view loaded the hub URL, then presses back and expects the
 * activity to finish.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameHubViewTest extends ScreenTestBase {

    @Test
    public void hubPageLoadsAndBackFinishes() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.host() + "/page/hub";
        MFActivity.start(game, MFActivity.VIEW_GAME_HUB, url, null);
        MFActivity activity = Robolectric.buildActivity(MFActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The hub view is found as the grandparent of the back button, and its first child is the
        // web view that loads the page.
        GameHubView hub = (GameHubView) find(activity, "back").getParent().getParent();
        assertEquals(url, shadowOf((MFWebView) hub.getChildAt(0)).getLastLoadedUrl());
        click(activity, "back");
        assertTrue(activity.isFinishing());
    }
}
