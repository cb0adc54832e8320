package com.welsaro.flashlight.provider;

/**
 * One entry of the background list: a built-in theme, a user image, or the tile that adds one.
 */
public class ThemeItem {
    public final String name;
    public final boolean isResName;
    public final boolean isUserImage;

    public ThemeItem(String name, boolean isResName, boolean isUserImage) {
        this.name = name;
        this.isResName = isResName;
        this.isUserImage = isUserImage;
    }
}
