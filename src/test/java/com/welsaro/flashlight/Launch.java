/*
 * Drives the app from its launcher entry to the screen it comes to rest on, then prints a report
 * of that screen. The device setup at the top (flash feature and camera "0") is done before the
 * first activity is built, so it is in place when that activity runs its lifecycle. The loop in
 * start() answers a pending camera request and moves to each newly started activity in turn. print
 * walks the final window's view tree depth-first.
 */
package com.welsaro.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.welsaro.flashlight.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): launches the manifest's launcher activity on a phone with a flash,
 * answers the camera prompt as a user would, follows the started activities and prints what is
 * on screen. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        // Resolves the manifest's launcher activity to an explicit intent, which start(Intent)
        // needs because it loads the class by component name.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launcher);
        Intent next;
        while (true) {
            // An activity that never asked has no last request, so the null check avoids reading
            // fields of a missing request.
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            // Answers only when CAMERA is the first entry and is not yet granted, so a later
            // activity repeating the request is not answered twice.
            if (asked != null && asked.length > 0 && asked[0].equals(Manifest.permission.CAMERA)
                    && app.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("Asked for: " + String.join(", ", asked) + " -> granted");
                shadowOf(app).grantPermissions(asked);
                // Hands the grant back with the activity's own request code, as the system would
                // after the user accepts.
                activity.onRequestPermissionsResult(
                        shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                        new int[] {PackageManager.PERMISSION_GRANTED});
            }
            // Runs work posted by the result handler, such as starting the next activity, before
            // the started-activity queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            do {
                // The permission prompt is the system's own screen, answered above.
                next = shadowOf(activity).getNextStartedActivity();
            } while (next != null && next.getComponent() == null);
            // When nothing with a component was started, the current activity is the resting
            // screen and the loop ends.
            if (next == null) {
                break;
            }
            activity = start(next);
        }
        // Five rounds of a 100 ms pause plus idle, about half a second, let work on other threads
        // post back to the main looper before the report.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        System.out.println("Torch on: " + shadowOf(cameraManager).getTorchMode("0"));
        System.out.println("Background theme: " + AppPreferences.getInstance().getSelectedBackground());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Needs an intent with an explicit component; setup() takes the activity through create,
     * start, postCreate, resume and visible.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // Skips views that are not VISIBLE together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an assigned id print no name instead of failing the resource lookup.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Alpha is printed only when the view is faded, for example "alpha=0.5".
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
                + (view.getAlpha() < 1f ? " alpha=" + view.getAlpha() : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
