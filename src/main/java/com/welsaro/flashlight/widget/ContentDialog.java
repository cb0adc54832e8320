/*
 * Shows an AlertDialog whose whole body comes from the dialog_main layout, with that layout's own
 * footer buttons in place of the builder's. Each onCreateDialog inflates a fresh layout, makes
 * visible only the button groups that have listeners or hides the footer when none do, and fills
 * the content area with the custom view or with the message rendered as HTML. Callers set the
 * message, custom view and buttons before show; each button calls its listener and then dismisses.
 */
package com.welsaro.flashlight.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.welsaro.flashlight.R;
import com.welsaro.flashlight.util.AppInfo;

public class ContentDialog extends BaseDialogFragment {

    /**
     * Created once and kept, so a rebuilt dialog reuses this builder along with any title applied
     * to it earlier.
     */
    private AlertDialog.Builder builder;

    private @StringRes
    int titleRes = 0;
    private String message = "";
    private @StringRes
    int messageRes;

    private @StringRes
    int negativeTextRes = 0;
    private @StringRes
    int positiveTextRes = 0;
    private @StringRes
    int neutralTextRes = 0;

    private NegativeListener negativeListener;
    private PositiveListener positiveListener;
    private NeutralListener neutralListener;

    private View previousView;
    private View customView;

    private View contentView;

    public void setCustomView(final View view) {
        this.customView = view;
    }

    /**
     * The message is rendered as HTML when the dialog is built, so markup and links in it take
     * effect.
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * The button appears only when the listener is non-null, so callers pass an empty lambda for a
     * button that just closes.
     */
    public void setNegativeButton(@StringRes final int stringId, final NegativeListener negativeListener) {
        this.negativeListener = negativeListener;
        this.negativeTextRes = stringId;
    }

    public void setPositiveButton(@StringRes final int stringId, final PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
        this.positiveTextRes = stringId;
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

        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }

        String messageStr = "";
        // A non-zero resource id wins; the plain message is used only when no id is set and it is
        // non-empty.
        if (messageRes != 0) {
            messageStr = getString(messageRes);
        } else if (!TextUtils.isEmpty(message)) {
            messageStr = message;
        }

        if (previousView != null) {
            ViewParent parent = previousView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(previousView);
            }
        }

        // A new layout is inflated on every build, so buttons and text are set up from scratch
        // whenever the dialog is recreated.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main, null, false);
        final View view = contentView;

        // With no listener at all the whole footer is hidden; otherwise only the groups for
        // non-null listeners are made visible, and the rest keep the visibility the layout gives
        // them.
        if (positiveListener == null && neutralListener == null && negativeListener == null) {
            view.findViewById(R.id.footer).setVisibility(View.GONE);
        } else {
            if (negativeListener != null) {
                TextView negativeButton = view.findViewById(R.id.neggtive_btn);
                View negativeButtonGroup = view.findViewById(R.id.negative_btn_group);
                negativeButtonGroup.setVisibility(View.VISIBLE);
                negativeButton.setText(AppInfo.getUpperCaseString(getActivity(), negativeTextRes));
                // After the callback, dismiss closes the dialog and clears the shown flag.
                negativeButton.setOnClickListener(v -> {
                    negativeListener.onClick();
                    dismiss();
                });
            }

            if (neutralListener != null) {
                TextView neutralButton = view.findViewById(R.id.neutral_btn);
                View neutralButtonGroup = view.findViewById(R.id.neutral_btn_group);
                neutralButtonGroup.setVisibility(View.VISIBLE);
                neutralButton.setText(AppInfo.getUpperCaseString(getActivity(), neutralTextRes));
                neutralButton.setOnClickListener(v -> {
                    neutralListener.onClick();
                    dismiss();
                });
            }

            if (positiveListener != null) {
                TextView positiveButton = view.findViewById(R.id.positive_btn);
                View positiveButtonGroup = view.findViewById(R.id.positive_btn_group);
                positiveButtonGroup.setVisibility(View.VISIBLE);
                positiveButton.setText(AppInfo.getUpperCaseString(getActivity(), positiveTextRes));
                positiveButton.setOnClickListener(v -> {
                    positiveListener.onClick();
                    dismiss();
                });
            }
        }

        // A custom view replaces the message entirely and is added at full width with wrapped
        // height inside the content RelativeLayout.
        if (customView != null) {
            RelativeLayout content = view.findViewById(R.id.content);
            RelativeLayout.LayoutParams layoutParams
                    = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The custom view may still sit in the layout from an earlier build; it is removed
            // there first, since adding a view that already has a parent throws
            // IllegalStateException.
            ViewParent parent = customView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(customView);
            }

            content.addView(customView, layoutParams);
        } else {
            TextView textView = view.findViewById(R.id.message);
            // Html.fromHtml turns tags into spans and LinkMovementMethod makes link spans
            // clickable; an empty message gives an empty but visible text view.
            textView.setText(Html.fromHtml(messageStr));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setVisibility(View.VISIBLE);
        }

        builder.setView(view);

        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface NegativeListener {
        void onClick();
    }

    public interface PositiveListener {
        void onClick();
    }

    public interface NeutralListener {
        void onClick();
    }
}
