/*
 * Shows a themed AlertDialog whose buttons, title and body come from fields set before show.
 * onCreateDialog adds a button only for a non-null listener, labels it with the upper-cased string
 * resource, and dismisses after calling that listener. The body is the custom view if set, else
 * the list adapter, else the message inflated into alert_dialog_content. Views are detached from
 * any earlier parent first, because the same view objects are reused each time the dialog is
 * rebuilt.
 */
package com.welsaro.flashlight.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.welsaro.flashlight.R;
import com.welsaro.flashlight.util.AppInfo;

public class ConfirmDialog extends BaseDialogFragment {
    /**
     * Created once and kept, so a rebuilt dialog reuses this builder along with everything already
     * applied to it.
     */
    private AlertDialog.Builder builder;
    private @StringRes
    int titleRes = 0;
    /**
     * A non-zero resource id here takes precedence over the message string.
     */
    private @StringRes
    int messageRes;
    private String message = "";
    private int negativeTextRes = 0;
    private @StringRes
    int positiveTextRes = 0;
    private int neutralTextRes = 0;
    private PositiveListener positiveListener;
    private NegativeListener negativeListener;
    private NeutralListener neutralListener;
    private ListAdapter adapter;
    private View customView;
    private View messageView;

    /**
     * The listener must be non-null for the button to appear; the label id is read only later, in
     * onCreateDialog.
     */
    public void setNegativeButton(final int stringId, final NegativeListener listener) {
        this.negativeListener = listener;
        this.negativeTextRes = stringId;
    }

    public void setPositiveButton(final int stringId, final PositiveListener listener) {
        this.positiveListener = listener;
        this.positiveTextRes = stringId;
    }

    public void setView(final View view) {
        this.customView = view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (builder == null) {
            builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
        }

        if (negativeListener != null) {
            builder.setNegativeButton(AppInfo.getUpperCaseString(getActivity(), negativeTextRes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            negativeListener.onClick();
                            // dismiss runs after the callback and also clears BaseDialogFragment's
                            // shown flag, so this instance can be shown again.
                            dismiss();
                        }
                    });
        }

        if (positiveListener != null) {
            builder.setPositiveButton(AppInfo.getUpperCaseString(getActivity(), positiveTextRes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            positiveListener.onClick();
                            dismiss();
                        }
                    });
        }

        if (neutralListener != null) {
            builder.setNeutralButton(AppInfo.getUpperCaseString(getActivity(), neutralTextRes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            neutralListener.onClick();
                            dismiss();
                        }
                    });
        }

        // Zero means no title is set.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }

        String messageStr = "";
        // The message string is used only when no resource id is set and the string is non-empty.
        if (messageRes != 0) {
            messageStr = getString(messageRes);
        } else if (!TextUtils.isEmpty(message)) {
            messageStr = message;
        }

        // A View can have only one parent, so the message view still attached to the previously
        // built dialog is detached before the dialog is built again; otherwise adding it to the
        // new dialog throws IllegalStateException.
        if (messageView != null) {
            ViewParent parent = messageView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(messageView);
            }
        }

        // Only one body is used: a custom view wins over an adapter, and either one hides the
        // message.
        if (customView != null) {
            ViewParent parent = customView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(customView);
            }

            builder.setView(customView);
        } else if (adapter != null) {
            builder.setAdapter(adapter, null);
        } else if (!TextUtils.isEmpty(messageStr)) {
            // The message view is inflated once and reused by later builds, which is why it is
            // detached above.
            if (messageView == null) {
                messageView = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_content, null);
            }
            builder.setView(messageView);

            TextView tv = messageView.findViewById(R.id.message);
            tv.setText(messageStr);
        }

        return builder.create();
    }

    public interface PositiveListener {
        void onClick();
    }

    public interface NeutralListener {
        void onClick();
    }

    public interface NegativeListener {
        void onClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
