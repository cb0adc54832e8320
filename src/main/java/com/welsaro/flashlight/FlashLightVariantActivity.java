/*
 * Adds nothing to FlashLightActivity; all behavior is inherited.
 */
package com.welsaro.flashlight;

public class FlashLightVariantActivity extends FlashLightActivity {
}
