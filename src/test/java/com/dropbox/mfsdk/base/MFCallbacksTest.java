/*
 * Checks that platform callbacks reach the static hooks held on MF. One test starts
 * RequestPermissionActivity with the permissions and request code in its intent, inspects the
 * permission request the activity makes, feeds a result back and reads what MF.permissionsCallback
 * wrote. The other drives ShareChooserReceiver with and without a chosen component and reads what
 * MF.shareSheetListener wrote. Both tests write into the shared heard list.
 */
package com.dropbox.mfsdk.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dropbox.mfsdk.view.RequestPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.share.ShareChooserReceiver;

@RunWith(RobolectricTestRunner.class)
public class MFCallbacksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void permissionResultReachesTheCallbackAndTheActivityFinishes() {
        // Records the code, the permission array and only the first result; PERMISSION_GRANTED is
        // 0, so the expected entry ends in "0".
        MF.permissionsCallback = (code, permissions, results) -> heard.add(code + " " + Arrays.toString(permissions) + " " + results[0]);
        String[] camera = {Manifest.permission.CAMERA};
        Intent intent = new Intent(context, RequestPermissionActivity.class).putExtra("permissions", camera).putExtra("requestCode", 5);
        // setup() takes the activity through create, start and resume, and the permission request
        // read next is made during that.
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(camera, request.requestedPermissions);

        activity.onRequestPermissionsResult(5, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("5 [" + Manifest.permission.CAMERA + "] 0"), heard);
        // After handing the result to the callback, the activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenShareTargetReachesTheShareListener() {
        MF.shareSheetListener = component -> heard.add(component.flattenToString());
        ShareChooserReceiver receiver = new ShareChooserReceiver();
        // An intent without EXTRA_CHOSEN_COMPONENT adds nothing to heard, so only the second
        // broadcast appears in it.
        receiver.onReceive(context, new Intent());
        receiver.onReceive(context, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.chat", "com.chat.Share")));
        // flattenToString joins the package and the class with "/".
        assertEquals(Arrays.asList("com.chat/com.chat.Share"), heard);
    }
}
