/*
 * Exercises the flashlight screen on a simulated camera from TestDevice. The torch follows
 * opening, taps and closing, and a cover over the background tracks the saved brightness. Leaving
 * the screen with the torch on posts a notification whose tap closes the light, and screen-off and
 * package-update broadcasts act according to saved settings. Each test builds screens through
 * Robolectric and reads settings back through AppPreferences.
 */
package com.welsaro.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.welsaro.flashlight.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    private static ActivityController<FlashLightVariantActivity> open() {
        // Runs create through resume, so each test starts with the screen in its visible state.
        return Robolectric.buildActivity(FlashLightVariantActivity.class).setup();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void torchOnAtOpenTapTogglesCoverFollowsCloseTurnsOff() {
        TestDevice.addCamera(true);
        AppPreferences.getInstance().setBrightness(60);
        ActivityController<FlashLightVariantActivity> controller = open();
        Activity activity = controller.get();
        ImageView background = activity.findViewById(R.id.background);

        assertTrue(TestDevice.torchOn());
        // A saved brightness of 60 shows as a cover alpha of 0.4, with no color filter while the
        // torch is on.
        assertEquals(0.4f, activity.findViewById(R.id.brightness_cover).getAlpha(), 0.001f);
        assertNull(background.getColorFilter());

        activity.findViewById(R.id.main_group).performClick();
        assertFalse(TestDevice.torchOn());
        // A tap turns the torch off, raises the cover alpha to 1.1 and puts a color filter on the
        // background; the next tap undoes both.
        assertEquals(1.1f, activity.findViewById(R.id.brightness_cover).getAlpha(), 0.001f);
        assertNotNull(background.getColorFilter());

        activity.findViewById(R.id.main_group).performClick();
        assertTrue(TestDevice.torchOn());
        assertNull(background.getColorFilter());

        // Without "touch screen on/off" a tap does nothing.
        AppPreferences.getInstance().setTouchScreenOnOff(false);
        activity.findViewById(R.id.main_group).performClick();
        assertTrue(TestDevice.torchOn());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        // The torch goes off and no notification stays only once the closed screen is destroyed.
        controller.pause().stop().destroy();
        assertFalse(TestDevice.torchOn());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void deviceWithoutFlashGetsTheWarning() {
        TestDevice.addCamera(false);
        open();
        // A camera without a flash gets the not-supported toast when the screen opens.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warning_not_support),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWithTorchOnPostsNotificationThatClosesIt() {
        TestDevice.addCamera(true);
        ActivityController<FlashLightVariantActivity> controller = open();
        controller.pause();
        // The notification is looked up by the string resource id of its text, which serves as its
        // notification id.
        Notification notification = shadowOf(notifications()).getNotification(R.string.click_to_close_flashlight);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.click_to_close_flashlight),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Resuming removes the notification.
        controller.resume();
        assertEquals(0, shadowOf(notifications()).size());
        // The resume replaces the torch callback; the first one is not left registered.
        assertEquals(1, TestDevice.torchCallbacks());

        // The tap: CLEAR_TOP ends the open screen, and the new one closes itself.
        controller.pause();
        // The tap intent carries close_flashlight. A new screen opened with it finishes itself and
        // leaves the torch off.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("close_flashlight", false));
        controller.stop().destroy();
        assertFalse(TestDevice.torchOn());
        Activity reopened = Robolectric.buildActivity(FlashLightVariantActivity.class, tap).setup().get();
        assertTrue(reopened.isFinishing());
        assertFalse(TestDevice.torchOn());

        // With "auto off when screen off" nothing is posted.
        AppPreferences.getInstance().setAutoOffWhenScreenOff(true);
        open().pause();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void screenOffFinishesOnlyWithAutoOff() {
        TestDevice.addCamera(true);
        Activity stays = open().get();
        // By default, screen off leaves the screen open; once auto-off is saved, screen off
        // finishes it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestDevice.settle();
        assertFalse(stays.isFinishing());

        AppPreferences.getInstance().setAutoOffWhenScreenOff(true);
        Activity ends = open().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestDevice.settle();
        assertTrue(ends.isFinishing());
    }

    @Test
    public void updateShowsWhatsNewOncePerVersion() {
        TestDevice.addCamera(true);
        Context app = RuntimeEnvironment.getApplication();
        // The package-replaced broadcast, addressed to this app, raises the update flag.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        TestDevice.settle();
        assertTrue(AppPreferences.getInstance().isAppUpdated());

        Activity first = open().get();
        // The first screen after the update shows the what's-new dialog under the "rating dlg" tag
        // and lowers the flag, so the second screen shows none.
        assertNotNull(first.getFragmentManager().findFragmentByTag("rating dlg"));
        assertFalse(AppPreferences.getInstance().isAppUpdated());
        Activity second = open().get();
        assertNull(second.getFragmentManager().findFragmentByTag("rating dlg"));

        // The same version again raises nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        TestDevice.settle();
        assertFalse(AppPreferences.getInstance().isAppUpdated());
    }
}
