/*
 * Entry screen that registers badges, makes sure camera permission was asked for, then opens
 * FlashLightVariantActivity and finishes itself. When remote config has not been fetched yet, it
 * shows a loading dialog, fetches the config, and opens the flashlight screen once the fetch
 * reports back, whatever the result.
 */
package com.welsaro.flashlight;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import badge.lib.core.util.Badges;

import com.welsaro.base.widget.BaseActivity;
import com.welsaro.flashlight.util.AppPreferences;
import com.welsaro.flashlight.util.ConfigListener;
import com.welsaro.flashlight.util.PermissionHelper;

public class MainActivity extends BaseActivity {

    // For dynamic permissions
    private PermissionHelper permissionHelper;

    /**
     * Sets three badge keys; the settings button call also lists the other two keys.
     */
    private void setupBadges() {
        //Badges
        Badges.setBadge(this, "BADGE_SETTING_BUTTON", 1, 0, "", "BADGE_TOUCH_SCREEN_ON_OFF",
                "BADGE_AUTO_OFF_WHEN_SCREEN_OFF");
        Badges.setBadge(this, "BADGE_TOUCH_SCREEN_ON_OFF", 0, 2, "");
        Badges.setBadge(this, "BADGE_AUTO_OFF_WHEN_SCREEN_OFF", 0, 2, "");
    }

    private void launchFlashlight(){
        if(AppPreferences.getInstance().isConfigFetched()){
            Intent i = new Intent(this, FlashLightVariantActivity.class);
            // NEW_TASK with CLEAR_TOP closes activities above an existing instance of the target
            // before bringing it up.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            showLoading(true);
            ConfigListener.getInstance().fetchConfig(result -> {
                // Only a successful fetch is saved, so a failed one is tried again on the next
                // launch.
                if(result)
                    AppPreferences.getInstance().setConfigFetched(true);
                showLoading(false);
                Intent i = new Intent(this, FlashLightVariantActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            });
        }
    }

    @Override
    public String getPageName(){
        return "Main";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupBadges();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            launchFlashlight();
        } else {
            permissionHelper = new PermissionHelper(this);
            permissionHelper.requestPermissions(new String[] {Manifest.permission.CAMERA}, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Launches whether the permission was granted or denied; the null check only limits
            // this to requests started from onCreate.
            launchFlashlight();
        }
    }

}
