/*
 * Checks MainActivity's first run and a repeat run. On a fresh launch it marks the settings badge
 * new, asks for the camera and stays open. After the grant it shows a dialog until
 * TestDevice.settle lets the config fetch finish. Then it records the config as fetched, finishes
 * and starts FlashLightVariantActivity. A second launch in the same test finds the granted
 * permission and stored preferences, so it must not ask again.
 */
package com.welsaro.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welsaro.flashlight.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import badge.lib.core.util.Badges;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void asksForCameraThenFetchesConfigOnceAndOpensFlashlight() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(Badges.isNew(activity, "BADGE_SETTING_BUTTON"));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The dialog shown right after the grant is the one expected to close once the fetch
        // completes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Runs the main looper in timed rounds so the asynchronous fetch can deliver its result.
        TestDevice.settle();
        assertFalse(loading.isShowing());
        assertTrue(AppPreferences.getInstance().isConfigFetched());
        assertTrue(activity.isFinishing());
        assertEquals(FlashLightVariantActivity.class.getName(), startedFlashlight(shadow).getComponent().getClassName());

        // A second launch, with the permission and the config, goes straight there.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second activity finishes during setup itself, with no permission step in between.
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertEquals(FlashLightVariantActivity.class.getName(),
                startedFlashlight(shadowOf(second)).getComponent().getClassName());
    }

    /**
     * Reads the started-activity queue past intents without a component and returns null if none
     * with a component was started.
     */
    private static Intent startedFlashlight(ShadowActivity shadow) {
        Intent next;
        do {
            // Skips the system's permission prompt.
            next = shadow.getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }
}
