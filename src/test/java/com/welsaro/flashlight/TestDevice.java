/*
 * Shared device setup and looper helpers for the Robolectric tests. addCamera sets the flash
 * feature and registers camera "0" in the shadow CameraManager. torchOn reads that camera's torch
 * mode, and settle drains the main looper in timed rounds. Camera "0" is the id the helpers and
 * tests read, so addCamera runs before any torch call on it.
 */
package com.welsaro.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * The phone the tests run on: a back camera "0", with a flash unless told otherwise.
 */
final class TestDevice {

    static CameraManager cameraManager() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    static void addCamera(boolean flash) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        shadowOf(cameraManager()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    static boolean torchOn() {
        return shadowOf(cameraManager()).getTorchMode("0");
    }

    /** How many torch callbacks the camera service holds. */
    static int torchCallbacks() {
        try {
            // Reads the shadow's private static field by reflection, hence get(null); a missing
            // field fails the test as an AssertionError.
            Field callbacks = ShadowCameraManager.class.getDeclaredField("torchCallbacks");
            callbacks.setAccessible(true);
            return ((Set<?>) callbacks.get(null)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until Glide and posted work have delivered. */
    static void settle() {
        // Five rounds of idle plus a 30 ms sleep, about 150 ms, let other threads post back to the
        // main looper.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interrupt is not lost.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
