package com.welsaro.flashlight.provider;

import android.content.Context;

import com.welsaro.flashlight.R;
import com.welsaro.flashlight.util.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The background list: the add tile "-9999", the user images newest first, then the built-in
 * themes. The list object stays the same; reload refills it.
 */
public class ThemeStore {

    private static final Map<String, Integer> BUILT_IN_THEMES = new LinkedHashMap<>();

    static {
        BUILT_IN_THEMES.put("theme/flash_light", R.drawable.theme_flash_light);
        BUILT_IN_THEMES.put("theme/sunset", R.drawable.theme_sunset);
        BUILT_IN_THEMES.put("theme/ocean", R.drawable.theme_ocean);
    }

    private static ThemeStore instance;
    private final ArrayList<ThemeItem> themes = new ArrayList<>();

    public static synchronized ThemeStore getInstance() {
        if (instance == null) {
            instance = new ThemeStore();
        }
        return instance;
    }

    public ArrayList<ThemeItem> getThemes(Context context) {
        reload();
        return themes;
    }

    public void reload() {
        themes.clear();
        // -9999 is the entry that adds a user image
        themes.add(new ThemeItem(String.valueOf(-9999), false, true));
        for (String image : AppPreferences.getInstance().getUserImages()) {
            themes.add(new ThemeItem(image, false, true));
        }
        for (String name : BUILT_IN_THEMES.keySet()) {
            themes.add(new ThemeItem(name, true, false));
        }
    }

    /**
     * The placeholder image of a built-in theme; any other name gets the default theme's.
     */
    public static int getThemeResource(String name) {
        Integer resId = BUILT_IN_THEMES.get(name);
        return resId != null ? resId : BUILT_IN_THEMES.get("theme/flash_light");
    }

    public static boolean isResName(String name) {
        return BUILT_IN_THEMES.containsKey(name);
    }
}
