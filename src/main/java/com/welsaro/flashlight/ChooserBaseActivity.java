/*
 * Settings screen for the flashlight: the user picks a background tile, sets brightness and
 * toggles three options. All of these live in working fields and reach AppPreferences only through
 * saveSettingsAndFinish; Cancel leaves the stored settings as they were. Adding a user image
 * follows a set order: the storage permission, the gallery picker, a UCrop crop into a newly named
 * file, and then registration of that name in preferences and ThemeStore. The steps share
 * pendingPickAfterPermission and pendingImagePath between callbacks. Deleting a user image writes
 * preferences at once and falls back to "theme/flash_light" when the deleted image was selected.
 */
package com.welsaro.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsaro.base.widget.BaseActivity;
import com.welsaro.base.widget.SLCheckBox;
import com.welsaro.flashlight.provider.ThemeStore;
import com.welsaro.flashlight.util.AppInfo;
import com.welsaro.flashlight.util.AppLog;
import com.welsaro.flashlight.util.AppPreferences;
import com.welsaro.flashlight.util.PermissionHelper;
import com.welsaro.flashlight.widget.ConfirmDialog;
import com.welsaro.flashlight.widget.ContentDialog;
import com.welsaro.flashlight.widget.DividerItemDecoration;
import com.yalantis.ucrop.UCrop;

import badge.lib.core.util.Badges;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import shared.common.util.DeviceInfo;

@SuppressLint("Registered")
public class ChooserBaseActivity extends BaseActivity {
    //region Constants
    private static final String TAG =
            ChooserBaseActivity.class.getSimpleName();
    /**
     * Request code of the gallery pick; UCrop's own code is reused below so the crop result
     * reaches the same switch in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1000;
    private static final int REQUEST_CROP = UCrop.REQUEST_CROP;
    //endregion

    //region Fields
    private View indicatorView;
    private SLCheckBox flashlightOnCheckBox;
    private SLCheckBox autoOffCheckBox;
    private SLCheckBox touchScreenCheckBox;

    /**
     * Set by any horizontal scroll, so the scroll hint is hidden once that scroll comes to rest.
     */
    private boolean userHasScrolled;
    private RecyclerView recyclerView;
    private BackgroundAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Working copies of the three options; toggles change only these, and saveSettingsAndFinish
     * stores them.
     */
    private boolean flashlightOnByDefault;
    private boolean autoOffWhenScreenOff;
    private boolean touchScreenOnOff;
    /**
     * Name of the chosen entry, as used by the adapter and stored as the selected background.
     */
    private String selectedImagePath;
    private int brightness = 100;
    /**
     * True while a permission request is out that should open the picker once storage access is
     * granted.
     */
    private boolean pendingPickAfterPermission = false;
    /**
     * Name generated for the image being cropped; it is registered only when the crop returns
     * RESULT_OK.
     */
    private String pendingImagePath = "";

    /**
     * Kept so a second tap dismisses the first rating dialog rather than stacking two.
     */
    private ConfirmDialog ratingDialog;
    private PermissionHelper permissionHelper;
    //endregion

    //region Overridden Methods
    @Override
    public String getPageName() {
        return "MainSettings";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each failure only records a message in err, logged once at the end; the user sees
        // nothing.
        String err = "";
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (data == null) {
                    err = "REQUEST_PICK_IMAGE intent == null";
                    break;
                }

                Uri imageUri = data.getData();
                if (imageUri == null) {
                    err = "imageUri == null";
                    break;
                }

                // The name is made before cropping because UCrop needs the destination file URI up
                // front.
                pendingImagePath = AppPreferences.getInstance().newUserImageName();
                final Uri saveImgUri = AppInfo.getBackgroundImageUri(pendingImagePath);
                if (saveImgUri == null) {
                    err = "saveImgUri == null";
                    break;
                }

                startCrop(imageUri, saveImgUri);
                break;
            case REQUEST_CROP:
                if (data == null) {
                    err = "REQUEST_CROP intent == null";
                    break;
                }

                // A successful crop puts the new image first in the user list, reloads the store
                // and selects it both in the adapter and in selectedImagePath; nothing is saved
                // until finish.
                if (resultCode == Activity.RESULT_OK) {
                    if (!TextUtils.isEmpty(pendingImagePath)) {
                        ArrayList<String> imageList = AppPreferences.getInstance().getUserImages();
                        imageList.add(0, pendingImagePath);
                        AppPreferences.getInstance().setUserImages(imageList);
                        ThemeStore.getInstance().reload();

                        adapter.setSelectedName(pendingImagePath);
                        adapter.notifyDataSetChanged();

                        selectedImagePath = pendingImagePath;
                    }

                }
                break;
        }
        if (!TextUtils.isEmpty(err)) {
            AppLog.log(TAG, err);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // getLayoutId is public, so a subclass can supply a different layout with the same view
        // ids.
        setContentView(getLayoutId());
        permissionHelper = new PermissionHelper(this);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_rate_app) {
            showRatingDialog();
        } else if (id == R.id.action_feedback) {
            sendFeedback();
        } else if (id == R.id.action_other_app) {
            openOtherApps();
        } else if (id == R.id.action_version) {
            showVersionInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage access is checked again directly rather than read from grantResults; the pending
        // pick runs only when access is now held, and the flag is cleared either way.
        if (!PermissionHelper.needsPermission(PermissionHelper.PermissionType.STORAGE)) {
            if (pendingPickAfterPermission) {
                pickImageFromGallery();
                pendingPickAfterPermission = false;
            }
        } else {
            pendingPickAfterPermission = false;
        }
    }
    //endregion

    //region Private Methods
    private void initViews() {
        // The stored selection and brightness seed both the adapter and the working fields.
        selectedImagePath = AppPreferences.getInstance().getSelectedBackground();

        brightness = AppPreferences.getInstance().getBrightness();
        adapter = new BackgroundAdapter(this, selectedImagePath, brightness);

        layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getResources().getDimensionPixelSize(R.dimen.margin_medium)));
        // The hint is hidden only after the list is idle and the user has actually scrolled
        // sideways, so a settle with no drag leaves it showing.
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            return;
                        }

                        if (userHasScrolled) {
                            indicatorView.setVisibility(View.GONE);
                            indicatorView.setAnimation(null);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (dx != 0) {
                            userHasScrolled = true;
                        }
                    }
                });
        // Waits for the first layout, because only then can it be known whether the last tile fits
        // on screen.
        recyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);

        adapter.setOnImageActionListener(
                new BackgroundAdapter.OnImageActionListener() {
                    @Override
                    public void onItemSelected(View view, int position, String imagePath) {
                        // -9999 is the entry that adds a user image
                        if (imagePath.equalsIgnoreCase(String.valueOf(-9999))) {
                            // The add tile asks for storage access first; the picker opens now or
                            // from onRequestPermissionsResult.
                            requestStoragePermissionThenPick();
                        } else {
                            // Only the working selection changes; the adapter has already moved
                            // its frame.
                            selectedImagePath = imagePath;
                        }
                    }

                    @Override
                    public void onDeleteRequested(final String imagePath) {
                        // The dialog cannot be dismissed by tapping outside it, so only the two
                        // buttons close it; only yes deletes.
                        ContentDialog dialog = new ContentDialog();
                        dialog.setCancelable(false);
                        dialog.setNegativeButton(android.R.string.no, () -> { });
                        dialog.setPositiveButton(android.R.string.yes, () -> deleteUserImage(imagePath));

                        View view = getLayoutInflater().inflate(R.layout.alert_dialog_content, null, false);
                        TextView tv = view.findViewById(R.id.message);
                        tv.setText(R.string.msg_remove_image);
                        dialog.setCustomView(view);

                        dialog.show(getFragmentManager(), "remove user image dialog");
                    }
                });

        adapter.notifyDataSetChanged();
        adapter.indexOfName(selectedImagePath);

        TextView cancelButton = findViewById(R.id.cancel);
        // Returns without writing anything, so every change made on this screen is dropped.
        cancelButton.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        TextView finishButton = findViewById(R.id.finish);
        finishButton.setOnClickListener(v -> {
            saveSettingsAndFinish();
        });

        indicatorView = findViewById(R.id.indicator);

        // Thumb and track are tinted the same colour; each progress change rebinds all tiles with
        // the new cover alpha.
        SeekBar seekBar = findViewById(R.id.brightness_value);
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.list_item_pressed), PorterDuff.Mode.SRC_IN);
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.list_item_pressed), PorterDuff.Mode.SRC_IN);
        seekBar.setProgress(brightness);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightness = progress;
                adapter.setBrightness(brightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        flashlightOnByDefault = AppPreferences.getInstance().isFlashlightOnByDefault();
        autoOffWhenScreenOff = AppPreferences.getInstance().isAutoOffWhenScreenOff();
        touchScreenOnOff = AppPreferences.getInstance().isTouchScreenOnOff();

        // Each option row uses a layout with text1, text2, a checkbox and a badge; the second line
        // is hidden, and a tap anywhere on the row toggles it.
        View flashlightOnGroup = findViewById(R.id.flashlight_on_checktextview);
        TextView tv1 = flashlightOnGroup.findViewById(R.id.text1);
        tv1.setText(R.string.flashlight_on_by_default);
        View tv2 = flashlightOnGroup.findViewById(R.id.text2);
        tv2.setVisibility(View.GONE);
        flashlightOnGroup.setOnClickListener(view -> toggleFlashlightOnByDefault());
        flashlightOnCheckBox = flashlightOnGroup.findViewById(R.id.checkbox);
        flashlightOnCheckBox.setCheckedNoAnimation(flashlightOnByDefault);

        View autoOffWhenScreenOffGroup = findViewById(R.id.auto_off_when_screen_off_checktextview);
        tv1 = autoOffWhenScreenOffGroup.findViewById(R.id.text1);
        tv1.setText(R.string.auto_off_when_screen_off);
        tv2 = autoOffWhenScreenOffGroup.findViewById(R.id.text2);
        tv2.setVisibility(View.GONE);
        autoOffWhenScreenOffGroup.setOnClickListener(view -> toggleAutoOffWhenScreenOff());
        autoOffCheckBox = autoOffWhenScreenOffGroup.findViewById(R.id.checkbox);
        autoOffCheckBox.setCheckedNoAnimation(autoOffWhenScreenOff);

        // Both badge states are read before they are marked seen below, so this visit still shows
        // them.
        boolean isBadge = Badges.isNew(this, "BADGE_AUTO_OFF_WHEN_SCREEN_OFF");
        View badgeItem = autoOffWhenScreenOffGroup.findViewById(R.id.badge);
        badgeItem.setVisibility(isBadge ? View.VISIBLE : View.GONE);

        View touchScreenOnOffGroup = findViewById(R.id.touch_screen_on_off_group);
        tv1 = touchScreenOnOffGroup.findViewById(R.id.text1);
        tv1.setText(R.string.touch_screen_on_off);
        tv2 = touchScreenOnOffGroup.findViewById(R.id.text2);
        tv2.setVisibility(View.GONE);
        touchScreenOnOffGroup.setOnClickListener(view -> toggleTouchScreenOnOff());
        touchScreenCheckBox = touchScreenOnOffGroup.findViewById(R.id.checkbox);
        touchScreenCheckBox.setCheckedNoAnimation(touchScreenOnOff);

        isBadge = Badges.isNew(this, "BADGE_TOUCH_SCREEN_ON_OFF");
        badgeItem = touchScreenOnOffGroup.findViewById(R.id.badge);
        badgeItem.setVisibility(isBadge ? View.VISIBLE : View.GONE);

        Badges.markSeen(this, "BADGE_AUTO_OFF_WHEN_SCREEN_OFF");
        Badges.markSeen(this, "BADGE_TOUCH_SCREEN_ON_OFF");
    }

    private void showRatingDialog() {
        if (ratingDialog != null) {
            // dismissAllowingStateLoss lets the old dialog close even after the activity state has
            // been saved.
            ratingDialog.dismissAllowingStateLoss();
        }

        ratingDialog = new ConfirmDialog();

        View view = getLayoutInflater().inflate(R.layout.alert_dialog_content, null, false);
        TextView tv = view.findViewById(R.id.message);
        tv.setText(R.string.rate_5_star_0);
        ratingDialog.setView(view);

        ratingDialog.setNegativeButton(R.string.dlg_nv_btn_no_thanks, () -> {}); //Cancel
        // The negative button does nothing beyond closing; the positive one hands off to
        // AppInfo.rateApp.
        ratingDialog.setPositiveButton(R.string.rate_app, AppInfo::rateApp);

        ratingDialog.show(getFragmentManager(), "rating dlg");
    }

    private void showVersionInfo() {
        AppInfo.showWhatsNewDialog(this);
    }

    private void openOtherApps() {
        AppInfo.gotoDeveloperApps();
    }

    private void sendFeedback() {
        AppInfo.sendFeedbackEmail();
    }

    /**
     * Returns false when AppInfo reports no photo picker or when no activity takes the intent, in
     * which case an install prompt is shown; true once the pick is launched.
     */
    private boolean pickImageFromGallery() {
        if (!AppInfo.isPhotoPickerAvailable(this)) {
            return false;
        }

        Intent intent;
        // On devices flagged by DeviceInfo.isMiui the vendor gallery package is tried first, with
        // a plain pick intent if it does not resolve.
        if (DeviceInfo.isMiui(this)) {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setPackage("com.miui.gallery");
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() <= 0) {
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setPackage("com.google.android.apps.photos");
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
            // When the preferred photos package does not resolve, the first activity that handles
            // a plain pick is pinned, so no chooser appears.
            if (resolveInfo == null) {
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                if (list != null && list.size() > 0) {
                    intent.setPackage(list.get(0).activityInfo.packageName);
                }
            }
        }
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
            return true;
        } catch (ActivityNotFoundException e) {
            AppInfo.showInstallPhotoPickerDialog(this);
            return false;
        }
    }

    private void requestStoragePermissionThenPick() {
        // The pick is deferred by setting the pending flag; onRequestPermissionsResult resumes it.
        if (PermissionHelper.needsPermission(PermissionHelper.PermissionType.STORAGE)) {
            permissionHelper.requestPermission(
                    PermissionHelper.PermissionType.STORAGE, false);
            pendingPickAfterPermission = true;
            return;
        }
        pickImageFromGallery();
    }

    private void startCrop(@NonNull Uri uriSrc,
                           @Nullable Uri uriDst) {
        // A null destination means no file could be named, so the crop is skipped without notice.
        if (uriDst == null) {
            return;
        }

        int maxWidth = getResources().getDimensionPixelSize(R.dimen.image_max_width);
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.image_max_height);

        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.window_background_color));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.window_background_color));
        options.setToolbarWidgetColor(ContextCompat.getColor(this, android.R.color.white));
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setShowCropFrame(true);

        // Aspect ratio and maximum output both come from the image_max dimensions, so if they were
        // 1080 by 1920 px the crop frame would be 9:16 and the saved PNG at most that size.
        UCrop.of(uriSrc, uriDst)
                .withOptions(options)
                .withAspectRatio(maxWidth, maxHeight)
                .withMaxResultSize(maxWidth, maxHeight)
                .start(this);
    }

    protected void toggleFlashlightOnByDefault() {
        // At least one of flashlight-on-by-default and touch-screen on/off stays on: with touch
        // off, turning this off forces touch back on.
        flashlightOnByDefault = !flashlightOnByDefault;
        flashlightOnCheckBox.setChecked(flashlightOnByDefault);
        if (!flashlightOnByDefault && !touchScreenOnOff) {
            touchScreenOnOff = true;
            touchScreenCheckBox.setChecked(touchScreenOnOff);
        }
    }

    protected void toggleAutoOffWhenScreenOff() {
        autoOffWhenScreenOff = !autoOffWhenScreenOff;
        autoOffCheckBox.setChecked(autoOffWhenScreenOff);
    }

    protected void toggleTouchScreenOnOff() {
        // Mirror of toggleFlashlightOnByDefault: turning this off while the flashlight option is
        // off forces that option on.
        touchScreenOnOff = !touchScreenOnOff;
        touchScreenCheckBox.setChecked(touchScreenOnOff);
        if (!touchScreenOnOff && !flashlightOnByDefault) {
            flashlightOnByDefault = true;
            flashlightOnCheckBox.setChecked(flashlightOnByDefault);
        }
    }

    protected void saveSettingsAndFinish() {
        // Clears the first-run flag and stores every working value before returning RESULT_OK with
        // an empty intent.
        AppPreferences.getInstance().setFirstRun(false);
        AppPreferences.getInstance().setSelectedBackground(selectedImagePath);
        AppPreferences.getInstance().setBrightness(brightness);
        AppPreferences.getInstance().setFlashlightOnByDefault(flashlightOnByDefault);
        AppPreferences.getInstance().setAutoOffWhenScreenOff(autoOffWhenScreenOff);
        AppPreferences.getInstance().setTouchScreenOnOff(touchScreenOnOff);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private void deleteUserImage(String imagePath) {
        // An empty name is ignored, so the add tile or a blank entry can never delete anything.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        File file = new File(AppInfo.getBackgroundImagePath(imagePath));
        try {
            // The boolean result of delete is ignored.
            file.delete();
        } catch (SecurityException e) {
            // the entry is removed even if the file stays
        }

        // The stored selection is reset at once, so it holds even if the user then cancels this
        // screen.
        if (imagePath.equalsIgnoreCase(AppPreferences.getInstance().getSelectedBackground())) {
            AppPreferences.getInstance().setSelectedBackground("theme/flash_light");
        }

        ArrayList<String> imageList = AppPreferences.getInstance().getUserImages();
        // ArrayList.remove matches case-sensitively with equals, unlike the equalsIgnoreCase
        // checks around it.
        imageList.remove(imagePath);
        AppPreferences.getInstance().setUserImages(imageList);
        ThemeStore.getInstance().reload();

        // The working selection and the adapter fall back as well, and the list then scrolls to
        // whichever entry is selected.
        if (selectedImagePath.equalsIgnoreCase(imagePath)) {
            selectedImagePath = "theme/flash_light";
            adapter.setSelectedName("theme/flash_light");
        }
        adapter.notifyDataSetChanged();

        int centerIndex = adapter.indexOfName(selectedImagePath);
        if (centerIndex != -1) {
            recyclerView.scrollToPosition(centerIndex);
        }
    }
    //endregion

    //region Public Methods
    public static void startForResult(Activity activity,
                                      int requestCode) {
        // A null activity is ignored; the screen launched is BKChooserVariantActivity, which must
        // be declared.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, BKChooserVariantActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public int getLayoutId() {
        return R.layout.activity_settings;
    }
    //endregion

    //region Classes
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Removes itself first so it runs only once. If the last tile is not fully visible it
        // shows a pulsing indicator. CycleInterpolator(1) traces one sine wave every 800 ms, so
        // the scale goes 0.9, then 1.0 at a quarter period, back to 0.9 at half, down to 0.8 at
        // three quarters, and back to 0.9, pivoting on the centre.
        @Override
        public void onGlobalLayout() {
            recyclerView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(globalLayoutListener);
            // With 5 tiles and index 2 the last fully visible, 2 < 4 shows the indicator, and a
            // tap scrolls to tile 3; an empty list gives -1 < -1, which is false, so the indicator
            // stays hidden.
            if (layoutManager.findLastCompletelyVisibleItemPosition() < layoutManager.getItemCount() - 1) {
                ScaleAnimation scaleAnimation =
                        new ScaleAnimation(0.9f,
                                1.0f,
                                0.9f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(800);
                scaleAnimation.setInterpolator(new CycleInterpolator(1.0f));
                scaleAnimation.setRepeatCount(Animation.INFINITE);

                indicatorView.setAnimation(scaleAnimation);
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.setOnClickListener(view -> {
                    indicatorView.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(layoutManager.findLastCompletelyVisibleItemPosition() + 1);
                });
            } else {
                indicatorView.setVisibility(View.GONE);
            }
        }
    };
    //endregion
}
