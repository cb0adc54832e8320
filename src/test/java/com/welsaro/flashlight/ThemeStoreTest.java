/*
 * Checks ThemeStore's list order and name rules. The list starts with the "-9999" entry, then the
 * user images in the order stored in AppPreferences, then the three built-in theme names. reload
 * refills the same list object, so a reference taken before reload sees the new entries. Only
 * built-in names resolve to their own drawable, and anything else falls back to theme_flash_light.
 */
package com.welsaro.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welsaro.flashlight.provider.ThemeItem;
import com.welsaro.flashlight.provider.ThemeStore;
import com.welsaro.flashlight.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    private static List<String> names(List<ThemeItem> items) {
        List<String> names = new ArrayList<>();
        for (ThemeItem item : items) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void reloadRefillsTheSameListAddTileThenUserImagesThenThemes() {
        List<ThemeItem> themes = ThemeStore.getInstance().getThemes(RuntimeEnvironment.getApplication());
        // With no user images stored, the list holds only the leading entry and the built-in
        // themes.
        assertEquals(Arrays.asList("-9999", "theme/flash_light", "theme/sunset", "theme/ocean"), names(themes));

        AppPreferences.getInstance().setUserImages(new ArrayList<>(Arrays.asList("newer", "older")));
        ThemeStore.getInstance().reload();
        // assertSame proves reload reuses the instance, which is why the earlier reference shows
        // the new names.
        assertSame(themes, ThemeStore.getInstance().getThemes(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("-9999", "newer", "older", "theme/flash_light", "theme/sunset", "theme/ocean"),
                names(themes));
        // Index 1 is "newer", a user image that is not a resource; index 3 is "theme/flash_light",
        // a resource.
        assertTrue(themes.get(1).isUserImage);
        assertFalse(themes.get(1).isResName);
        assertTrue(themes.get(3).isResName);
    }

    @Test
    public void onlyBuiltInNamesAreResourcesAndOthersFallBackToTheDefault() {
        assertTrue(ThemeStore.isResName("theme/ocean"));
        assertFalse(ThemeStore.isResName("newer"));
        assertEquals(R.drawable.theme_ocean, ThemeStore.getThemeResource("theme/ocean"));
        // "newer" is not a built-in name, so it maps to the theme_flash_light drawable.
        assertEquals(R.drawable.theme_flash_light, ThemeStore.getThemeResource("newer"));
    }
}
