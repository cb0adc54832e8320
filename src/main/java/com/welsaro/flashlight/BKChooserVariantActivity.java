/*
 * Adds nothing to ChooserBaseActivity; all behavior is inherited.
 */
package com.welsaro.flashlight;

public class BKChooserVariantActivity extends ChooserBaseActivity {
}
