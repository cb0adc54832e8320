/*
 * Reads and writes each app setting as one key of the "Settings" SharedPreferences file, so the
 * singleton keeps no value of its own. Getters return a fixed default when a key was never
 * written, for example a brightness of 100 and the background "theme/flash_light". User images are
 * kept as a single JSON array string under "UserImages" and converted to and from an ArrayList on
 * every call. Every access opens the file through AppInfo.getContext(), so that context must exist
 * before the first read or write.
 */
package com.welsaro.flashlight.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's settings, kept in the "Settings" file that FlashLightActivity also reads directly.
 */
public class AppPreferences {

    private static final String TAG = AppPreferences.class.getSimpleName();
    private static AppPreferences instance;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * A new helper is made per call, and writes use apply, so a later read in the same process
     * already sees the new value.
     */
    private PrefHelper prefs() {
        return new PrefHelper(AppInfo.getContext(), "Settings");
    }

    public String getSelectedBackground() {
        return prefs().getString("SelectedBackground", "theme/flash_light");
    }

    public void setSelectedBackground(String name) {
        prefs().putString("SelectedBackground", name);
    }

    /**
     * 0 to 100.
     */
    public int getBrightness() {
        // There is no range check here: whatever setBrightness stored comes back, or 100 if
        // nothing was stored.
        return prefs().getInt("SettingBrightness", 100);
    }

    public void setBrightness(int brightness) {
        prefs().putInt("SettingBrightness", brightness);
    }

    public boolean isFlashlightOnByDefault() {
        return prefs().getBoolean("FlashlightOnByDefault", true);
    }

    public void setFlashlightOnByDefault(boolean on) {
        prefs().putBoolean("FlashlightOnByDefault", on);
    }

    public boolean isAutoOffWhenScreenOff() {
        return prefs().getBoolean("AutoOffWhenScreenOff", false);
    }

    public void setAutoOffWhenScreenOff(boolean on) {
        prefs().putBoolean("AutoOffWhenScreenOff", on);
    }

    public boolean isTouchScreenOnOff() {
        return prefs().getBoolean("TouchScreenOnOff", true);
    }

    public void setTouchScreenOnOff(boolean on) {
        prefs().putBoolean("TouchScreenOnOff", on);
    }

    public boolean isFirstRun() {
        return prefs().getBoolean("FirstRun", true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs().putBoolean("FirstRun", firstRun);
    }

    public boolean isConfigFetched() {
        return prefs().getBoolean("ConfigFetched", false);
    }

    public void setConfigFetched(boolean fetched) {
        prefs().putBoolean("ConfigFetched", fetched);
    }

    public boolean isRated() {
        return prefs().getBoolean("Rated", false);
    }

    public void setRated(boolean rated) {
        prefs().putBoolean("Rated", rated);
    }

    public boolean isBackgroundLoaded() {
        return prefs().getBoolean("BackgroundLoaded", false);
    }

    public void setBackgroundLoaded(boolean loaded) {
        prefs().putBoolean("BackgroundLoaded", loaded);
    }

    /**
     * Newest first; the list is a new copy each call.
     */
    public ArrayList<String> getUserImages() {
        // If the stored text is not a JSON array, or an element fails to read, the error is logged
        // and the images read before it are returned. A bad value therefore yields an empty or
        // shortened list, never an exception.
        ArrayList<String> images = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString("UserImages", "[]"));
            for (int i = 0; i < array.length(); i++) {
                images.add(array.getString(i));
            }
        } catch (JSONException e) {
            AppLog.e(TAG, e.getMessage());
        }
        return images;
    }

    public void setUserImages(ArrayList<String> images) {
        // The list is stored in the order given as a JSON array string; keeping it newest first is
        // up to the caller.
        prefs().putString("UserImages", new JSONArray(images).toString());
    }

    /**
     * A name for a new user image; AppInfo.getBackgroundImagePath turns it into a file path.
     */
    public String newUserImageName() {
        // A random UUID makes repeated names practically impossible; the result is "user_"
        // followed by the 36-character UUID text.
        return "user_" + UUID.randomUUID();
    }

    /**
     * Raised by AppUpdateReceiver after an update; the what's-new dialog lowers it through
     * setRatingDialogShown(false), so it shows once per update.
     */
    public boolean isAppUpdated() {
        return prefs().getBoolean("AppUpdated", false);
    }

    public void setAppUpdated(boolean updated) {
        prefs().putBoolean("AppUpdated", updated);
    }

    public void setRatingDialogShown(boolean shown) {
        // This writes the same AppUpdated key, so passing true raises the flag just as an update
        // does.
        setAppUpdated(shown);
    }
}
