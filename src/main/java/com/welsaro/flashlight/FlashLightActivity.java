/*
 * Runs a full-screen flashlight screen that switches the camera flash on and off and dims or
 * brightens a themed background to match. On Android M and above it drives the torch through
 * CameraManager, and torchOn changes only when the torch callback registered in onResume reports a
 * new state. Below M it drives the legacy Camera with torch flash mode and a preview, and sets
 * torchOn directly in turnOnFlash and turnOffFlash. The background is loaded through Glide from a
 * file or a theme resource, and a loading animation is started 50 ms later unless a background was
 * already recorded as loaded. onPause may post a notification whose tap intent carries
 * close_flashlight, which onResume reads to switch the flash off and finish; screen on/off
 * broadcasts finish the activity when the auto-off preference is set.
 */
package com.welsaro.flashlight;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welsaro.base.widget.BaseActivity;
import com.welsaro.flashlight.provider.ThemeStore;
import com.welsaro.flashlight.util.AdManager;
import com.welsaro.flashlight.util.AppInfo;
import com.welsaro.flashlight.util.AppLog;
import com.welsaro.flashlight.util.AppPreferences;
import com.welsaro.flashlight.util.ConfigListener;
import com.welsaro.flashlight.util.JobMgr;
import com.welsaro.flashlight.util.PrefHelper;

import common.support.app.NotificationHelper;

import badge.lib.core.util.Badges;

import java.io.File;

public class FlashLightActivity extends BaseActivity {

    /**
     * Registered with cameraManager in registerTorchListener and unregistered and nulled in
     * releaseCamera; it is only created on M and above.
     */
    @SuppressLint("NewApi")
    private CameraManager.TorchCallback torchCallback;
    /**
     * Backed by the "Settings" store; here only the key "SettingBrightness" is read, a percentage
     * that defaults to 100.
     */
    protected PrefHelper prefs;
    /**
     * Nulled in onDestroy so that a delayed animationStarter run or a late Glide callback calling
     * stopLoadingAnimation does nothing.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Legacy camera, opened in registerTorchListener below M; it stays null when opening fails,
     * and then openCameraFlash and closeCameraFlash return false.
     */
    private Camera camera;
    private CameraManager cameraManager;
    private View closeButton;
    private View settingButton;
    private View settingBadge;
    private View mainGroupView;
    /**
     * Overlay over the background whose alpha darkens the screen: 0 leaves the background fully
     * visible, and higher values cover more of it.
     */
    private View brightnessCover;
    private ImageView backgroundView;
    private ImageView loadingView;
    /**
     * Either a theme resource name or a custom theme name; customTheme is recomputed from it
     * through ThemeStore.isResName whenever it changes.
     */
    private String themeName = "theme/flash_light";
    private boolean customTheme = false;
    /**
     * Guards turnOnFlash and turnOffFlash against repeated calls, and the tap listener uses it to
     * choose which one to call.
     */
    private boolean torchOn;
    /**
     * Set by the settings button so that the onResume after the chooser returns does not switch
     * the flash on through the on-by-default preference; it is cleared in turnOnFlash and at the
     * end of onResume.
     */
    private boolean skipResumeCheck;
    private static final String TAG = FlashLightActivity.class.getSimpleName();

    /**
     * Despite its name this tries to switch the flash on, and it returns true only when the device
     * reports a camera flash and the open call succeeded; in every other case a toast is shown.
     * Example: with no flash feature, flashSuccess stays false and the warning appears.
     */
    private boolean checkFlashSupport() {
        boolean flashSuccess = false;
        boolean hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // The braceless if covers the whole if/else below it, so neither open call runs on a
        // device without a flash.
        if (hasFlash) //device supports flashlight
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flashSuccess = openTorchMode();
            } else {
                flashSuccess = openCameraFlash();
            }
        if (!flashSuccess) {
            Toast.makeText(getApplicationContext(), R.string.warning_not_support, Toast.LENGTH_SHORT).show();
        }
        return flashSuccess;
    }

    @Override
    public String getPageName() {
        return "Flashlight";
    }

    /**
     * On M and above torchOn stays true here until the torch callback reports the torch off, and
     * that callback applies the dimmed look; below M both happen right away. The buttons are faded
     * to half alpha while the light is off.
     */
    private void turnOffFlash() {
        if (!torchOn)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            torchOn = false;
            applyDimmedBrightness();
        }
        // Runs on every API level, after the pre-M state change, and its result is ignored.
        closeFlash();
        closeButton.setAlpha(0.5f);
        settingButton.setAlpha(0.5f);
    }

    /**
     * Mirrors turnOffFlash. On M and above, torchOn becomes true only when the torch callback
     * fires. Below M, it is set here as soon as the flash request succeeds.
     */
    private void turnOnFlash() {
        if (torchOn)
            return;

        // Clearing it here means that a tap, as well as onResume, resets the chooser flag.
        skipResumeCheck = false;
        if (checkFlashSupport()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                torchOn = true;
                applyFullBrightness();
            }
        }

        // Buttons go back to full alpha whatever the outcome of checkFlashSupport.
        closeButton.setAlpha(1.0f);
        settingButton.setAlpha(1.0f);
    }

    /**
     * Drops both camera handles. onDestroy calls it after turnOffFlash, so the light is switched
     * off while the handles still exist.
     */
    private void releaseCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.cameraManager != null) {
            this.cameraManager.unregisterTorchCallback(this.torchCallback);
            this.cameraManager = null;
            this.torchCallback = null;
        }
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Cover alpha is 0.7 plus the darkening share of the brightness setting. Example: a setting of
     * 80 gives 0.7 + (100 - 80) / 100 = 0.9; the background is also turned gray.
     */
    private void applyDimmedBrightness() {
        int brightness = prefs.getInt("SettingBrightness", 100);
        float alpha = (100-brightness)/100f;
        brightnessCover.setAlpha(0.7f + alpha);
        setGrayscale(true);
    }

    /**
     * A saturation of 0 removes all colour, and a null filter clears any earlier filter from the
     * background.
     */
    private void setGrayscale(boolean isGray) {
        ColorMatrixColorFilter filter = null;
        ImageView view = this.backgroundView;
        if (isGray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            filter = new ColorMatrixColorFilter(matrix);
        }
        view.setColorFilter(filter);
    }

    /**
     * Cover alpha is just the darkening share, so a setting of 100 gives 0 (no cover) and 70 gives
     * 0.3; the colour filter is removed.
     */
    private void applyFullBrightness() {
        int brightness = prefs.getInt("SettingBrightness", 100);
        float alpha = (100-brightness)/100f;
        brightnessCover.setAlpha(alpha);
        setGrayscale(false);
    }

    /**
     * Builds a notification on "channel_id_normal" whose tap opens FlashLightVariantActivity with
     * the close_flashlight extra that onResume here checks. The notification id and the
     * PendingIntent request code both use R.string.click_to_close_flashlight, the same id that
     * cancelFlashNotification cancels.
     */
    public static void showFlashNotification(Context context) {
        if (context == null)
            return;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
                "channel_id_normal");
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(context.getString(R.string.click_to_close_flashlight));
        mBuilder.setSmallIcon(R.drawable.title_flashlight);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setShowWhen(false);
        }
        mBuilder.setAutoCancel(true);

        Intent resultIntent = new Intent(context, FlashLightVariantActivity.class);

        resultIntent.putExtra("close_flashlight", true);
        // CLEAR_TOP with NEW_TASK lets the tap come from outside any activity and clears
        // activities above the target in its task.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code before
        // creating this one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                R.string.click_to_close_flashlight, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null)
            return;

        // Channels exist only from O on; deleting and recreating the channel each time resets it
        // to this name and default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.notification_channel_normal);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("channel_id_normal", name, importance);
            mNotificationManager.deleteNotificationChannel("channel_id_normal");
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = mBuilder.build();
        NotificationHelper.prepare(context, notification);
        mNotificationManager.notify(R.string.click_to_close_flashlight, notification);
    }

    /**
     * Removing the pending runnable first means repeated calls start the animation only once, 50
     * ms after the last call.
     */
    private void postAnimationUpdate() {
        handler.removeCallbacks(animationStarter);
        handler.postDelayed(animationStarter, 50L);
    }

    /**
     * Clears the old image, then starts an asynchronous Glide load whose callbacks show the
     * drawable and stop the loading animation. A successful load records the background as loaded
     * in AppPreferences. When that flag is already set at the check just after the load starts,
     * the method returns without scheduling the loading animation.
     */
    private void loadBackground() {
        backgroundView.setImageDrawable(null);
        // Resets the cover to transparent; onActivityResult reapplies the brightness right after
        // calling this method.
        brightnessCover.setAlpha(0);
        if (customTheme) {
            // Custom themes come from an image file at a path built by AppInfo, and resource
            // themes come from ThemeStore.
            String dirPath = AppInfo.getBackgroundImagePath(themeName);
            com.bumptech.glide.Glide
                    .with(AppInfo.getContext())
                    .load(new File(dirPath))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            backgroundView.setImageDrawable(drawable);
                            stopLoadingAnimation();
                            AppPreferences.getInstance().setBackgroundLoaded(true);
                        }

                        // Glide calls this when the target is cleared; the animation is stopped
                        // here as well, so it does not keep running.
                        @Override
                        public void onLoadCleared(Drawable drawable) {
                            backgroundView.setImageDrawable(drawable);
                            stopLoadingAnimation();
                        }
                    });
            if (AppPreferences.getInstance().isBackgroundLoaded()) {
                return;
            }
        } else {
            com.bumptech.glide.Glide
                    .with(AppInfo.getContext())
                    .load(ThemeStore.getThemeResource(themeName))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            backgroundView.setImageDrawable(drawable);
                            stopLoadingAnimation();
                            AppPreferences.getInstance().setBackgroundLoaded(true);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                            backgroundView.setImageDrawable(drawable);
                            stopLoadingAnimation();
                        }
                    });
            if (AppPreferences.getInstance().isBackgroundLoaded()) {
                return;
            }
        }

        postAnimationUpdate();
    }

    /**
     * Turns flash mode off and stops the preview but keeps the camera open; it returns false when
     * there is no camera or when the call throws, which is logged.
     */
    private boolean closeCameraFlash() {
        if (this.camera == null)
            return false;

        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            this.camera.setParameters(parameters);
            this.camera.stopPreview();
            return true;
        } catch (Exception e) {
            AppLog.log(TAG, "closeFlashLight Exception " + e.getMessage());
            return false;
        }
    }

    /**
     * Uses the first id in the camera list, the same one openTorchMode and the torch callback use.
     * An empty list throws inside the try, so the method returns false.
     */
    private boolean closeTorchMode() {
        if (this.cameraManager == null) {
            return false;
        } else {
            try {
                String cameraId = this.cameraManager.getCameraIdList()[0];
                this.cameraManager.setTorchMode(cameraId, false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Same feature and API-level branching as checkFlashSupport, with the results ignored.
     */
    private void closeFlash() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                closeTorchMode();
            } else {
                closeCameraFlash();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1000 matches the request code passed to ChooserBaseActivity.startForResult from the settings
            // button.
            case 1000: // theme chooser
                String selectedItem = AppPreferences.getInstance().getSelectedBackground();
                if (!selectedItem.equalsIgnoreCase(this.themeName)) {
                    this.themeName = selectedItem;
                    this.customTheme = !ThemeStore.isResName(selectedItem);
                    loadBackground();
                    if (torchOn) {
                        applyFullBrightness();
                    } else {
                        applyDimmedBrightness();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light);

        this.prefs = new PrefHelper(this, "Settings");

        this.themeName = AppPreferences.getInstance().getSelectedBackground();
        this.customTheme = !ThemeStore.isResName(this.themeName);

        this.mainGroupView = findViewById(R.id.main_group);
        this.brightnessCover = findViewById(R.id.brightness_cover);
        this.closeButton = findViewById(R.id.close);
        this.settingButton = findViewById(R.id.setting);
        this.settingBadge = findViewById(R.id.setting_badge);
        this.backgroundView = findViewById(R.id.background);
        this.loadingView = findViewById(R.id.loading);

        // The cast requires R.drawable.loading to be an animation-list drawable; any other
        // drawable type throws ClassCastException.
        this.loadingAnimation = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.loading);
        this.loadingView.setImageDrawable(this.loadingAnimation);

        // Tapping the screen toggles the light only when the touch on/off preference is enabled.
        this.mainGroupView.setOnClickListener((v) -> {
            if(!AppPreferences.getInstance().isTouchScreenOnOff()) {
                return;
            }
            if (torchOn) {
                turnOffFlash();
            } else {
                turnOnFlash();
            }
        });

        boolean badgeVisibility = Badges.isNew(this, "BADGE_SETTING_BUTTON");
        this.settingBadge.setVisibility(badgeVisibility ? View.VISIBLE : View.GONE);
        // Turns the light off, opens the chooser with code 1000 for onActivityResult, and sets
        // skipResumeCheck so the return does not switch the light back on automatically.
        this.settingButton.setOnClickListener((v) -> {
            turnOffFlash();
            ChooserBaseActivity.startForResult(this, 1000);
            this.skipResumeCheck = true;
        });
        // Finishing leads to onDestroy, which turns the flash off.
        this.closeButton.setOnClickListener((v) -> finish());

        // Only a successful fetch is recorded; a failed one leaves the flag unchanged.
        ConfigListener.getInstance().fetchConfig((result)-> {
            if (result)
                AppPreferences.getInstance().setConfigFetched(true);
        });

        JobMgr.startJobs(false);
        if (AppPreferences.getInstance().isAppUpdated()) {
            AppInfo.showWhatsNewDialog(this);
        }
        loadBackground();

        if(!AppPreferences.getInstance().isFirstRun()){
            AdManager.getInstance().loadAds();
        }

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(this.screenReceiver, screenStateFilter);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is swallowed and teardown continues.
        super.onDestroy();
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (Exception e) {
        }

        turnOffFlash();
        releaseCamera();
        this.loadingAnimation = null;
    }

    /**
     * Runs on every onResume before any flash call. On M and above it builds a fresh callback and
     * registers it with a null handler, so events arrive on the calling thread's looper. Below M
     * it opens the default camera, and a failure to open is only logged.
     */
    private void registerTorchListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The callback of an earlier resume is replaced, not left registered.
            if (this.cameraManager != null && this.torchCallback != null)
                this.cameraManager.unregisterTorchCallback(this.torchCallback);
            this.torchCallback = new CameraManager.TorchCallback() {

                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    // releaseCamera nulls cameraManager, so events arriving after that are
                    // ignored.
                    if(cameraManager == null)
                        return;

                    try {
                        String defaultCameraId = cameraManager.getCameraIdList()[0];
                        if (!TextUtils.isEmpty(defaultCameraId) && defaultCameraId.equalsIgnoreCase(cameraId)) {
                            if (enabled) {
                                torchOn = true;
                                applyFullBrightness();
                            } else {
                                torchOn = false;
                                applyDimmedBrightness();
                            }
                        }
                    } catch (Exception e) {
                        AppLog.log(TAG, e.getMessage());
                    }
                }
            };
            this.cameraManager = (CameraManager) getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            if (this.cameraManager == null)
                return;

            this.cameraManager.registerTorchCallback(this.torchCallback, null);
        } else {
            try {
                this.camera = Camera.open();
            } catch (Exception e) {
                AppLog.log(TAG, e.getMessage());
            }

            if (this.camera == null)
                return;
        }
    }

    /**
     * Below M, light is produced by setting torch flash mode and starting the preview; it returns
     * false when there is no camera or when the calls throw.
     */
    private boolean openCameraFlash() {
        if (this.camera == null)
            return false;

        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            this.camera.setParameters(parameters);
            this.camera.startPreview();
            return true;
        } catch (Exception e) {
            AppLog.log(TAG, "openFlashLight Exception " + e.getMessage());
            return false;
        }
    }

    /**
     * Applies full brightness at once, while torchOn is only set when the callback confirms the
     * torch change.
     */
    private boolean openTorchMode() {
        if (this.cameraManager == null) {
            return false;
        }
        try {
            String cameraId = this.cameraManager.getCameraIdList()[0];
            this.cameraManager.setTorchMode(cameraId, true);
            applyFullBrightness();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * setVisible(true, true) restarts the loading animation from its first frame.
     */
    private Runnable animationStarter = new Runnable() {
        @Override
        public void run() {
            if (loadingAnimation == null)
                return;
            loadingAnimation.setVisible(true, true);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (torchOn) {
            if (!isFinishing()) {
                if (!AppPreferences.getInstance().isAutoOffWhenScreenOff()){
                    showFlashNotification(this);
                }
            }
        }
        setScreenKeepOn(false);
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window; it does nothing when there is no window.
     */
    protected void setScreenKeepOn(boolean isOn) {
        Window window = getWindow();
        if (window == null)
            return;
        WindowManager.LayoutParams lp = window.getAttributes();
        if (isOn) {
            // Keep the screen on.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        window.setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancelFlashNotification(this);
        registerTorchListener();
        if (getIntent().getBooleanExtra("close_flashlight", false)) {
            turnOffFlash();
            finish();
        } else {
            if (!AppPreferences.getInstance().isTouchScreenOnOff() || (!this.skipResumeCheck && AppPreferences.getInstance().isFlashlightOnByDefault())) {
                turnOnFlash();
            }
            this.skipResumeCheck = false;
            setScreenKeepOn(true);
        }
    }

    /**
     * Returns null for a null context; otherwise it targets FlashLightVariantActivity with a
     * TOGGLE extra and the same task flags as the notification intent.
     */
    public static Intent createToggleIntent(Context context) {
        if (context == null)
            return null;
        Intent intent = new Intent(context, FlashLightVariantActivity.class);
        intent.putExtra("TOGGLE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Cancels the notification posted by showFlashNotification by using the same id.
     */
    public static void cancelFlashNotification(Context context) {
        if (context == null)
            return;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null)
            return;
        mNotificationManager.cancel(R.string.click_to_close_flashlight);
    }

    /**
     * setVisible(false, false) stops the loading animation; it does nothing after onDestroy has
     * nulled the drawable.
     */
    private void stopLoadingAnimation() {
        if (this.loadingAnimation == null)
            return;
        this.loadingAnimation.setVisible(false, false);
    }

    /**
     * Tracks the screen state starting from on, so a duplicate broadcast for the same state is
     * ignored. When auto-off is enabled, either transition finishes the activity, and onDestroy
     * then turns the flash off.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        private boolean screenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (screenOn) return; // ignore repeated screen-on events
                screenOn = true;
                if (AppPreferences.getInstance().isAutoOffWhenScreenOff()){
                    finish();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (!screenOn) return; // ignore repeated screen-off events
                screenOn = false;
                if (AppPreferences.getInstance().isAutoOffWhenScreenOff()){
                    finish();
                }
            }
        }
    };

    /**
     * Created when the activity is constructed, so it is bound to that thread's looper; it only
     * schedules animationStarter.
     */
    private final Handler handler = new Handler();

}
