/*
 * Jelly toggle switch with fixed off and on colors that ignores clicks and focus, so its state
 * changes only through code, with or without animation via setCheckedNoAnimation.
 */
package com.welsaro.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.welsaro.flashlight.R;

public class SLCheckBox extends JellyToggleButton {

    public SLCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultColors();
    }

    public void setCheckedNoAnimation(boolean isChecked) {
        setCheckedImmediately(isChecked);
    }

    protected void applyDefaultColors() {
        setLeftThumbColorRes(R.color.switch_button_foreground_off);
        setLeftBackgroundColorRes(R.color.switch_button_background_off);
        setRightThumbColorRes(R.color.switch_button_foreground_on);
        setRightBackgroundColorRes(R.color.switch_button_background_on);
        // Not clickable, so touching the view does not toggle it.
        setClickable(false);
        setFocusable(false);
    }
}
