/*
 * Adds a shown flag to DialogFragment so that a second show call on the same instance is ignored
 * until the dialog is dismissed or cancelled. Both show overloads set the flag, and dismiss,
 * dismissAllowingStateLoss and onCancel clear it.
 */
package com.welsaro.flashlight.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import com.welsaro.flashlight.util.AppLog;

public class BaseDialogFragment extends DialogFragment {

    private static final String TAG = BaseDialogFragment.class.getSimpleName();

    /**
     * True from a successful show call until dismiss or cancel; it belongs to this instance only,
     * so separate fragments are not blocked by each other.
     */
    private boolean shown = false;

    public void dismiss() {
        shown = false;
        super.dismiss();
    }

    public void dismissAllowingStateLoss() {
        shown = false;
        super.dismissAllowingStateLoss();
    }

    public void onCancel(DialogInterface dialog) {
        shown = false;
        super.onCancel(dialog);
    }

    public int show(FragmentTransaction transaction, String tag) {
        if (shown) {
            // -1 tells the caller that nothing was committed because the dialog is already
            // showing.
            return -1;
        } else {
            shown = true;

            return super.show(transaction, tag);
        }
    }

    public void show(FragmentManager manager, String tag) {
        if (shown) {
            return;
        } else {
            // The flag is set before super.show. If show throws IllegalStateException (for
            // example after state is saved), no dialog exists, so the flag is cleared again.
            shown = true;
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                shown = false;
                AppLog.e(TAG, "show() IllegalStateException " + e.getMessage());
            }
        }
    }
}
