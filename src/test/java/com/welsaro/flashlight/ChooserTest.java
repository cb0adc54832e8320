/*
 * Drives the background chooser through Robolectric: choosing a theme and settings and returning
 * them to the flashlight screen, cancelling, first-run badges, adding and deleting a user image,
 * row reuse during image loads, and the menu. No real activity stack runs, so results are handed
 * back by hand with receiveResult on the same request intent. Saved choices are read back through
 * AppPreferences. Package-manager entries are registered per test with addHandler, so intent
 * resolution finds a gallery or browser only where a test needs one.
 */
package com.welsaro.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.welsaro.flashlight.util.AppInfo;
import com.welsaro.flashlight.util.AppPreferences;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import library.common.utils.ScreenUtils;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    private static BKChooserVariantActivity openChooser() {
        // The chooser is built with no launch intent and settled, so that later lookups of rows by
        // tag find a laid-out list.
        BKChooserVariantActivity chooser = Robolectric.buildActivity(BKChooserVariantActivity.class).setup().get();
        TestDevice.settle();
        return chooser;
    }

    private static View item(Activity chooser, String name) {
        // Each row carries its theme name as its view tag. A row not currently in the list gives
        // null, and clicking it would throw.
        return chooser.findViewById(R.id.recycler_view).findViewWithTag(name);
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        // Pending fragment transactions run first; otherwise a dialog shown just before could not
        // yet be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static Intent nextStarted() {
        // This removes the next intent from the application's record of started activities, so
        // consecutive calls see successive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Native graphics mode gives the bitmap on the flashlight screen real pixels, which the end of
     * the test reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finishSavesChoicesAndFlashlightReloadsBackground() {
        TestDevice.addCamera(true);
        FlashLightVariantActivity flashlight =
                Robolectric.buildActivity(FlashLightVariantActivity.class).setup().get();
        flashlight.findViewById(R.id.setting).performClick();
        assertFalse(TestDevice.torchOn());
        // The settings button starts the chooser for a result. The same request intent is used
        // both to build the chooser and to deliver its result.
        ShadowActivity.IntentForResult request = shadowOf(flashlight).getNextStartedActivityForResult();
        assertEquals(BKChooserVariantActivity.class.getName(), request.intent.getComponent().getClassName());

        BKChooserVariantActivity chooser =
                Robolectric.buildActivity(BKChooserVariantActivity.class, request.intent).setup().get();
        TestDevice.settle();
        item(chooser, "theme/sunset").performClick();
        ((SeekBar) chooser.findViewById(R.id.brightness_value)).setProgress(40);
        chooser.findViewById(R.id.auto_off_when_screen_off_checktextview).performClick();
        // On-by-default starts as true, so this click turns it off. The touch-screen click below
        // then turns touch off and forces on-by-default back on, giving the true and false
        // asserted after Finish.
        chooser.findViewById(R.id.flashlight_on_checktextview).performClick();
        // Both "on by default" and "touch screen" off: the other one comes back on.
        chooser.findViewById(R.id.touch_screen_on_off_group).performClick();
        chooser.findViewById(R.id.finish).performClick();

        // Finish returns RESULT_OK, saves every choice and clears the first-run flag.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("theme/sunset", prefs.getSelectedBackground());
        assertEquals(40, prefs.getBrightness());
        assertTrue(prefs.isAutoOffWhenScreenOff());
        assertTrue(prefs.isFlashlightOnByDefault());
        assertFalse(prefs.isTouchScreenOnOff());
        assertFalse(prefs.isFirstRun());

        // The chooser's own result intent goes back to the flashlight screen, which reloads its
        // background. The color of one pixel checks that the chosen theme is shown.
        shadowOf(flashlight).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        TestDevice.settle();
        ImageView background = flashlight.findViewById(R.id.background);
        assertEquals(Color.rgb(230, 81, 0),
                ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void cancelSavesNothingAndTheTorchStaysOffOnReturn() {
        TestDevice.addCamera(true);
        ActivityController<FlashLightVariantActivity> flashlight =
                Robolectric.buildActivity(FlashLightVariantActivity.class).setup();
        flashlight.get().findViewById(R.id.setting).performClick();
        // Stopping the flashlight screen mirrors it being covered by the chooser.
        flashlight.pause().stop();
        ShadowActivity.IntentForResult request = shadowOf(flashlight.get()).getNextStartedActivityForResult();
        BKChooserVariantActivity chooser =
                Robolectric.buildActivity(BKChooserVariantActivity.class, request.intent).setup().get();
        TestDevice.settle();
        item(chooser, "theme/sunset").performClick();
        chooser.findViewById(R.id.touch_screen_on_off_group).performClick();
        chooser.findViewById(R.id.cancel).performClick();

        // Cancel returns RESULT_CANCELED and saves nothing, dropping both the theme click and the
        // touch-screen toggle.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertEquals("theme/flash_light", AppPreferences.getInstance().getSelectedBackground());
        assertTrue(AppPreferences.getInstance().isTouchScreenOnOff());

        // The settings button turned the torch off; the return doesn't turn it on, a later resume does.
        shadowOf(flashlight.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        flashlight.restart().resume();
        assertFalse(TestDevice.torchOn());
        flashlight.pause().resume();
        assertTrue(TestDevice.torchOn());
    }

    @Test
    public void badgesShowUntilSettingsOpenedOnce() {
        TestDevice.addCamera(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity flashlight = Robolectric.buildActivity(FlashLightVariantActivity.class).setup().get();
        // Before settings have ever been opened, the flashlight screen's settings button carries a
        // badge, and so do both newer rows in the chooser.
        assertEquals(View.VISIBLE, flashlight.findViewById(R.id.setting_badge).getVisibility());

        Activity chooser = openChooser();
        for (int row : new int[] {R.id.auto_off_when_screen_off_checktextview, R.id.touch_screen_on_off_group}) {
            assertEquals(View.VISIBLE, chooser.findViewById(row).findViewById(R.id.badge).getVisibility());
        }

        // Opening the chooser once is enough: a new flashlight screen and a new chooser both hide
        // their badges.
        flashlight = Robolectric.buildActivity(FlashLightVariantActivity.class).setup().get();
        assertEquals(View.GONE, flashlight.findViewById(R.id.setting_badge).getVisibility());
        chooser = openChooser();
        assertEquals(View.GONE, chooser.findViewById(R.id.touch_screen_on_off_group)
                .findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void addImageAsksForStorageThenPicksAndCrops() {
        BKChooserVariantActivity chooser = openChooser();
        item(chooser, "-9999").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // No photo picker on the device: the install dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is made in the shadow before the result arrives, so the chooser's own
        // permission check passes.
        chooser.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(dialog(chooser, "install photo picker dialog"));

        addGallery("com.example.gallery");
        item(chooser, "-9999").performClick();
        // Once a gallery is registered for picking, the tap starts a pick aimed at that gallery's
        // package.
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("com.example.gallery", pick.intent.getPackage());

        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A returned image leads straight to the crop screen, whose output file becomes the new
        // background.
        ShadowActivity.IntentForResult crop = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Stripping the "_background.png" suffix recovers the image name. The comparison then pins
        // the crop output to exactly AppInfo.getBackgroundImagePath of that name.
        String name = new File(output.getPath()).getName().replace("_background.png", "");
        assertEquals(AppInfo.getBackgroundImagePath(name), output.getPath());

        // A cancelled crop adds no user image. A successful crop adds the name, and Finish then
        // selects the new image.
        shadowOf(chooser).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(AppPreferences.getInstance().getUserImages().isEmpty());

        shadowOf(chooser).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(name), AppPreferences.getInstance().getUserImages());
        chooser.findViewById(R.id.finish).performClick();
        assertEquals(name, AppPreferences.getInstance().getSelectedBackground());
    }

    @Test
    public void miuiPicksWithTheSystemGalleryOrAnyPicker() {
        // With this system property set, the pick intent names no package, even though a gallery
        // is registered. The permission is granted up front so that the tap goes straight to
        // picking.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addGallery("com.example.gallery");
        BKChooserVariantActivity chooser = openChooser();
        item(chooser, "-9999").performClick();
        assertNull(shadowOf(chooser).getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void deleteAsksThenRemovesFileAndFallsBack() throws IOException {
        File file = new File(AppInfo.getBackgroundImagePath("mine"));
        new FileOutputStream(file).close();
        AppPreferences.getInstance().setUserImages(new ArrayList<>(Arrays.asList("mine")));
        AppPreferences.getInstance().setSelectedBackground("mine");

        BKChooserVariantActivity chooser = openChooser();
        item(chooser, "mine").findViewById(R.id.delete).performClick();
        // The file survives until the dialog's positive button is pressed.
        DialogFragment ask = dialog(chooser, "remove user image dialog");
        assertTrue(file.exists());
        ask.getDialog().findViewById(R.id.positive_btn).performClick();

        // Deleting the selected image removes its file and its list entry and switches to the
        // default theme at once; Finish then keeps that default.
        assertFalse(file.exists());
        assertTrue(AppPreferences.getInstance().getUserImages().isEmpty());
        assertEquals("theme/flash_light", AppPreferences.getInstance().getSelectedBackground());
        chooser.findViewById(R.id.finish).performClick();
        assertEquals("theme/flash_light", AppPreferences.getInstance().getSelectedBackground());
    }

    @Test
    public void aRowReboundWhileItsImageLoadsGetsNoImageOfTheEarlierItem() throws IOException {
        BKChooserVariantActivity chooser = openChooser();
        try (InputStream png = chooser.getResources().openRawResource(R.drawable.theme_sunset)) {
            Files.copy(png, new File(AppInfo.getBackgroundImagePath("mine")).toPath());
        }
        AppPreferences.getInstance().setUserImages(new ArrayList<>(Arrays.asList("mine")));
        // A separate adapter with two holders, so that one holder can be rebound while its first
        // image load is still pending.
        BackgroundAdapter adapter = new BackgroundAdapter(chooser, "mine", 100);
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        BackgroundViewHolder reused = adapter.onCreateViewHolder(list, 0);
        BackgroundViewHolder other = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(reused, adapter.indexOfName("mine"));
        // The reused holder switches to the add tile before the load for "mine" can finish, while
        // the other holder is bound to "mine" and should receive it.
        adapter.onBindViewHolder(reused, adapter.indexOfName("-9999"));
        adapter.onBindViewHolder(other, adapter.indexOfName("mine"));
        // Settles up to 20 times, stopping as soon as the other holder has its image.
        for (int i = 0; i < 20 && other.backgroundImage.getDrawable() == null; i++) {
            TestDevice.settle();
        }
        assertNotNull(other.backgroundImage.getDrawable());
        // The late result for "mine" must not land on the holder that now shows the add tile.
        assertNull(reused.backgroundImage.getDrawable());
    }

    @Test
    public void menuRatesSendsFeedbackOpensOtherAppsAndShowsVersion() {
        BKChooserVariantActivity chooser = openChooser();
        // Rate opens the rating dialog, and its positive button opens the store page for this
        // package.
        shadowOf(chooser).clickMenuItem(R.id.action_rate_app);
        ((AlertDialog) dialog(chooser, "rating dlg").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        Intent store = nextStarted();
        assertEquals("market://details?id=com.welsaro.flashlight", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        shadowOf(chooser).clickMenuItem(R.id.action_feedback);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback text holds the screen size as height*width, plus the three switch settings,
        // which read true/false/true on fresh preferences.
        Point screen = ScreenUtils.getScreenSize(chooser, true);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Resolution: " + screen.y + "*" + screen.x + "\n"));
        assertTrue(text.contains("Settings: true/false/true\n"));

        // No store app: the developer page falls back to any app that opens it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent anyApp = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://dev?id=Example+Studio&referrer=utm_source%3Dcom.welsaro.flashlight"));
        addHandler(anyApp, "com.example.browser");
        shadowOf(chooser).clickMenuItem(R.id.action_other_app);
        Intent developer = nextStarted();
        assertEquals(anyApp.getData(), developer.getData());
        assertNull(developer.getPackage());

        // The version item uses the same "rating dlg" tag. Its button reads RATE APP until a
        // rating is recorded, and SEND FEEDBACK after that.
        shadowOf(chooser).clickMenuItem(R.id.action_version);
        AlertDialog version = (AlertDialog) dialog(chooser, "rating dlg").getDialog();
        assertEquals("RATE APP", version.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        version.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        assertTrue(AppPreferences.getInstance().isRated());
        shadowOf(chooser).clickMenuItem(R.id.action_version);
        version = (AlertDialog) dialog(chooser, "rating dlg").getDialog();
        assertEquals("SEND FEEDBACK", version.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    private static void addGallery(String packageName) {
        // Registers the package as a handler for ACTION_PICK on the external images URI.
        addHandler(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), packageName);
    }

    private static void addHandler(Intent intent, String packageName) {
        // A resolve entry with just a package and an activity name is enough for the
        // package-manager shadow to answer queries for this intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
