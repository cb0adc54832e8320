/*
 * Static helpers built around one stored application Context: they build the private path for
 * background images, open store pages, compose a feedback email with device details, and show the
 * what's-new and install-a-photo-picker dialogs. setContext must run before the other helpers,
 * because most of them dereference the stored context without a null check; gotoDeveloperApps
 * alone returns early when it is null. Dialogs are built from ConfirmDialog or ContentDialog and
 * shown through the Activity's fragment manager, and their button callbacks lead back into
 * openMarketPage, rateApp or sendFeedbackEmail. AppPreferences supplies the rated flag and the
 * settings reported in feedback.
 */
package com.welsaro.flashlight.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import library.common.utils.ScreenUtils;

import com.welsaro.flashlight.R;
import com.welsaro.flashlight.widget.ConfirmDialog;
import com.welsaro.flashlight.widget.ContentDialog;

import java.io.File;
import java.util.Locale;

public class AppInfo {

    private static final String TAG = AppInfo.class.getSimpleName();

    /**
     * Shared by every helper here and set only through setContext; it stays null until that call.
     */
    private static Context appContext;

    /**
     * Fetches one string resource and appends it as a new line of the what's-new block; an empty
     * string adds nothing.
     */
    private static void appendWhatsNew(SpannableStringBuilder builder, int resId) {
        try {
            String message = getContext().getString(resId);

            if (TextUtils.isEmpty(message)) {
                return;
            }

            // Each entry starts on its own line with a bullet character before the text, so three
            // non-empty entries give three lines under the header.
            builder.append("\n").append(String.format("\u25c9 %1$s", message));
        } catch (Exception e) {
            // Any failure, such as a missing string resource, is logged and swallowed so the
            // dialog still shows the remaining entries.
            AppLog.e(TAG, "appendWhatNewString " + e.getMessage());
        }
    }

    /**
     * Checks whether an app that can pick images is installed
     *
     * @param activity the current activity
     * @return true if such an app is installed; otherwise false, after showing a dialog that offers to install Google Photos
     */
    public static boolean isPhotoPickerAvailable(final Activity activity) {
        if (activity == null) {
            return false;
        }

        boolean hasPhotoPicker = false;
        final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final PackageManager packageManager = activity.getPackageManager();

        // resolveActivity with no flags returns null when no installed activity handles
        // ACTION_PICK on the external images URI.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null) {
            // no app can pick images
            showInstallPhotoPickerDialog(activity);
        } else {
            hasPhotoPicker = true;
        }

        return hasPhotoPicker;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Builds filesDir/flashlight/<fileName>_background.png, so fileName "main" gives
     * .../flashlight/main_background.png. Only the directory is created here, never the file, so
     * the returned path may not exist yet.
     */
    public static String getBackgroundImagePath(final String fileName) {
        final Context context = getContext();

        final String path = context.getFilesDir() + "/flashlight/" + fileName + "_background.png";

        File file = new File(context.getFilesDir() + "/flashlight");

        // mkdirs creates the directory together with any missing parents before the path is handed
        // out.
        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    /**
     * Wraps the same path in a file Uri; calling it also creates the directory as a side effect of
     * getBackgroundImagePath.
     */
    public static Uri getBackgroundImageUri(final String fileName) {
        return Uri.fromFile(new File(getBackgroundImagePath(fileName)));
    }

    /**
     * Opens this app's own store listing by passing its fixed package id to openMarketPage.
     */
    public static void rateApp() {
        openMarketPage("com.welsaro.flashlight");
    }

    /**
     * Tries the listing first with the intent pinned to the store app; if that app is absent the
     * pinned intent throws ActivityNotFoundException, and the retry drops the pin so any other
     * handler of market: URIs can open it. When neither works the failure is only logged. A null
     * or empty package name returns at once.
     */
    private static void openMarketPage(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        Context context = getContext();
        try {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            in.setPackage("com.android.vending");
            // Android requires NEW_TASK when startActivity is called from a non-Activity context,
            // which the stored context may be.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(in);
        } catch (ActivityNotFoundException e) {
            AppLog.e(TAG, e.getMessage());
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                AppLog.e(TAG, anfe.getMessage());
            }
        }
    }

    /**
     * Opens the developer's store page by trying up to four intents in order: the dev?id form, the
     * developer?id form and a pub: search, each pinned to the store app, then the dev?id form
     * unpinned. Each step runs only when the one before it threw ActivityNotFoundException, and
     * the last failure is just logged.
     */
    public static void gotoDeveloperApps() {
        final Context context = getContext();

        if (context == null) {
            return;
        }

        // Spaces in this name are replaced by '+' in every URI below, so a two-word name becomes
        // Word+Word.
        final String developer = "Example Studio";

        // The referrer carries utm_source=<this package>, with '=' written as %3D so it stays
        // inside the referrer value instead of becoming a separate query parameter.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" +
                developer.replace(" ", "+") +
                "&referrer=utm_source%3D" + context.getPackageName()));
        in.setPackage("com.android.vending");
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            context.startActivity(in);
        } catch (ActivityNotFoundException e) {
            AppLog.e(TAG, "gotoOtherApps " + e.getMessage());
            in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" +
                    developer.replace(" ", "+") +
                    "&referrer=utm_source%3D" + context.getPackageName()));
            in.setPackage("com.android.vending");
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                context.startActivity(in);
            } catch (ActivityNotFoundException ex) {
                AppLog.e(TAG, "gotoOtherApps " + ex.getMessage());
                in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" +
                        developer.replace(" ", "+") +
                        "&referrer=utm_source%3D" + context.getPackageName()));
                in.setPackage("com.android.vending");
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    context.startActivity(in);
                } catch (ActivityNotFoundException anfe) {
                    AppLog.e(TAG, "gotoOtherApps " + anfe.getMessage());

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" +
                                developer.replace(" ", "+") +
                                "&referrer=utm_source%3D" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException absent) {
                        AppLog.e(TAG, "gotoOtherApps " + absent.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must press a button: Cancel only closes it and
     * Install opens the photos app's store page.
     */
    public static void showInstallPhotoPickerDialog(final Activity activity) {
        if (activity == null) {
            return;
        }

        final ContentDialog dialog = new ContentDialog();
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(R.string.install_photo_picker));
        // The empty callback is still needed, because ContentDialog shows a button only when its
        // listener is non-null.
        dialog.setNegativeButton(android.R.string.cancel, () -> {
        });
        dialog.setPositiveButton(R.string.dlg_nv_btn_install, () -> AppInfo.openMarketPage("com.google.android.apps.photos"));
        dialog.show(activity.getFragmentManager(), "install photo picker dialog");
    }

    /**
     * Opens an email app with a prefilled subject, recipient and a body listing device, memory,
     * settings and version details under a few blank lines left for the user's text.
     */
    public static void sendFeedbackEmail() {
        final Context context = getContext();
        String appName = context.getString(R.string.app_name);

        Point point = ScreenUtils.getScreenSize(context, true);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Shifting right by 20 divides bytes by 1,048,576 and drops the remainder, so
        // 3,221,225,472 bytes becomes 3072; stored as a float it prints as 3072.0.
        float ram = mi.availMem >> 20;
        float totalRam = mi.totalMem >> 20;

        String content = "\n\n\n" + context.getString(R.string.feedback_announce) + "\n";
        content += "Device name:" + Build.MODEL + "\n";
        // Uses three-letter ISO codes, so an English-US default locale prints as eng_USA.
        content += "System language: " + Locale.getDefault().getISO3Language() + "_" + Locale.getDefault().getISO3Country() + "\n";
        content += "Android API: " + Build.VERSION.SDK_INT + "\n";
        // Height (y) is printed before width (x).
        content += "Resolution: " + point.y + "*" + point.x + "\n";
        content += "RAM: " + ram + "/" + totalRam + "MB\n";
        // Three settings flags joined by '/', for example true/false/true.
        content += "Settings: " + AppPreferences.getInstance().isFlashlightOnByDefault() + "/" + AppPreferences.getInstance().isAutoOffWhenScreenOff() + "/"
                + AppPreferences.getInstance().isTouchScreenOnOff() + "\n";
        content += "Channel: Google Play\n";
        // getInstallerPackageName returns null when no installer is recorded, which prints as the
        // text null.
        content += "Store: " + context.getPackageManager().getInstallerPackageName(context.getPackageName()) + "\n";
        content += "Version: " + 21;

        try {
            // ACTION_SENDTO with a mailto: Uri limits the handlers to apps that send email.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            // The subject reads "[<app name> v.2.1.0] " followed by the feedback string.
            String title = String.format("[%s v.%s] ", appName, "2.1.0");
            title += context.getString(R.string.feedback);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);//主题
            intent.putExtra(Intent.EXTRA_TEXT, content);//正文
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent);

        } catch (android.content.ActivityNotFoundException ex) {
            // Without an email app startActivity throws, and a short toast is shown instead of a
            // crash.
            Toast.makeText(context, "There is no email applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the context every other helper reads; it must run before them.
     */
    public static void setContext(final Context appContext) {
        AppInfo.appContext = appContext;
    }

    /**
     * Builds one styled text block (a bracketed version header, the non-empty what's-new lines in
     * the highlight colour, then the rate prompt in white) and shows it in a ConfirmDialog whose
     * buttons depend on whether the user has already rated.
     */
    public static void showWhatsNewDialog(final Activity activity) {
        if (activity == null) {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog();
        final String versionName = String.format(Locale.getDefault(),
                "v.%s (%s)",
                "2.1.0",
                String.valueOf(21));

        SpannableStringBuilder content = new SpannableStringBuilder();
        content.append("\u3010").append(versionName).append("\u3011");

        content.append("\n");
        // Start of the highlighted range, just after the header's newline: the version text
        // v.2.1.0 (21) is 12 characters, plus two brackets and the newline, so 15.
        int whatsNew = content.length();

        appendWhatsNew(content, R.string.what_is_new1_loc);
        appendWhatsNew(content, R.string.what_is_new2_loc);
        appendWhatsNew(content, R.string.release_note_0);

        // If all three entries were empty the range starts and ends at the same index and the
        // colour span covers nothing.
        int whatsNewEndPos = content.length();
        content.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.what_is_new_highlight)), whatsNew, whatsNewEndPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        content.append("\n\n");
        int rate = content.length();

        content.append(activity.getString(R.string.rate_5_star_0));

        int rateEndPos = content.length();
        content.setSpan(new ForegroundColorSpan(activity.getResources().getColor(android.R.color.white))
                , rate
                , rateEndPos
                , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The styled text goes into an inflated alert_dialog_content view passed as the custom
        // view, which ConfirmDialog shows in preference to any message.
        View customView = activity.getLayoutInflater().inflate(R.layout.alert_dialog_content, null, false);
        TextView textView = customView.findViewById(R.id.message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(content);

        dialog.setView(customView);

        // The negative callbacks are empty but must be non-null, because ConfirmDialog adds a
        // button only for a non-null listener.
        if (AppPreferences.getInstance().isRated()) {
            // Already rated: offer to send feedback
            dialog.setNegativeButton(R.string.dlg_nv_btn_leave, () -> {
            });

            dialog.setPositiveButton(R.string.send_feedback, AppInfo::sendFeedbackEmail);
        } else {
            // Not rated yet: ask for a rating
            dialog.setNegativeButton(R.string.dlg_nv_btn_no_thanks, () -> {
            });

            dialog.setPositiveButton(R.string.rate_app, () -> {
                // The rated flag is set before the store is opened, so the user counts as rated
                // even if no store app can be launched.
                AppPreferences.getInstance().setRated(true);
                rateApp();
            });
        }
        dialog.show(activity.getFragmentManager(), "rating dlg");

        AppPreferences.getInstance().setRatingDialogShown(false);
    }

    /**
     * Returns the string upper-cased in the default locale, or an empty string when the context is
     * null or the id is not found; both dialog classes take their button labels from here.
     */
    public static String getUpperCaseString(final Context context, final int stringId) {
        if (context == null) {
            return "";
        }

        String text = "";

        try {
            text = context.getString(stringId);
        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, e.getMessage());
        }

        return text.toUpperCase();
    }
}
