/*
 * Checks FlashlightQuickSettingsService against camera "0" with a flash. The tile state follows
 * torch changes made directly through CameraManager. A click opens FlashLightVariantActivity with
 * TOGGLE true, or turns a lit torch off. settle runs after each torch change or click, because
 * updates pass through other loopers before they reach the tile.
 */
package com.welsaro.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTileTest {

    /** Runs the service's camera thread, then the main looper that updates the tile. */
    private static void settle() {
        // Idles every looper, including background ones such as the service's camera thread, then
        // the main looper again to pick up what they posted.
        for (Looper looper : shadowOf(Looper.getMainLooper()).getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes one started intent from the application's queue on each call.
     */
    private static void assertOpensFlashlightToToggle(FlashlightQuickSettingsService service) {
        service.onClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlashLightVariantActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("TOGGLE", false));
    }

    @Test
    public void tileFollowsTorchAndClickTurnsItOffOrOpensFlashlight() throws Exception {
        TestDevice.addCamera(true);
        FlashlightQuickSettingsService service =
                Robolectric.buildService(FlashlightQuickSettingsService.class).create().get();
        service.onStartListening();
        settle();

        // Without the camera permission a click opens the flashlight screen.
        assertOpensFlashlightToToggle(service);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted but the torch off, a click still opens the screen.
        assertOpensFlashlightToToggle(service);

        // Lights the torch through the manager, outside the service, so the tile has to follow an
        // external change.
        TestDevice.cameraManager().setTorchMode("0", true);
        settle();
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());

        // With the torch lit, the click turns it off instead of opening the screen.
        service.onClick();
        settle();
        assertFalse(TestDevice.torchOn());
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        service.onStopListening();
    }
}
