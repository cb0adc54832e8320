/*
 * Builds permission requests for one activity and sends them with request code 100, leaving out
 * any permission already granted unless the caller forces it. The system later delivers the
 * outcome, and onRequestPermissionsResult only logs each grant while debug logging is on; it does
 * not look at the request code.
 */
package com.welsaro.flashlight.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions; the answer comes back to the activity's
 * onRequestPermissionsResult, which hands it on here.
 */
public class PermissionHelper {

    private static final String TAG = PermissionHelper.class.getSimpleName();
    private static final int REQUEST_PERMISSIONS = 100;

    public enum PermissionType {
        STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE);

        final String permission;

        PermissionType(String permission) {
            this.permission = permission;
        }
    }

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean needsPermission(PermissionType type) {
        // The check runs against the application context, so this static method needs no helper
        // instance.
        return ContextCompat.checkSelfPermission(AppInfo.getContext(), type.permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not granted yet, or with force for all of them.
     */
    public void requestPermissions(String[] permissions, boolean force) {
        ArrayList<String> asked = new ArrayList<>();
        for (String permission : permissions) {
            if (force || ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                asked.add(permission);
            }
        }
        // When every permission is already granted, nothing is sent and no result callback
        // follows. For example, STORAGE already granted with force false asks for nothing.
        if (!asked.isEmpty()) {
            ActivityCompat.requestPermissions(activity, asked.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    public void requestPermission(PermissionType type, boolean force) {
        requestPermissions(new String[] {type.permission}, force);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop is bounded by both array lengths, so arrays of different sizes can't index past
        // either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            AppLog.log(TAG, permissions[i] + " granted: "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }
}
