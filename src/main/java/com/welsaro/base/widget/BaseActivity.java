/*
 * Base activity that reports each screen to AdManager, starting a page on resume and ending it on
 * pause under the name from getPageName. It also reports a "LeaveApp" page: the page starts when
 * an activity stops while the app is in the background, and ends on destroy under the same check.
 * It keeps one progress dialog and a destroyed flag that stops dialog work after onDestroy.
 */
package com.welsaro.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.welsaro.flashlight.MyApplication;
import com.welsaro.flashlight.R;
import com.welsaro.flashlight.util.AdManager;

@SuppressLint("Registered")
public class BaseActivity extends Activity {

    /**
     * Set only at the end of onDestroy; once true, showProgressDialog does nothing.
     */
    private boolean isDestroyed = false;
    private ProgressDialog mProgressDialog;

    /**
     * Page name passed to AdManager on resume and pause; subclasses override it, and the default
     * is empty.
     */
    public String getPageName() {
        return "";
    }

    protected boolean isActivityDestroyed(){
        return isDestroyed;
    }

    protected void showLoading(boolean show) {
        showProgressDialog(show, null);
    }

    /**
     * Keeps at most one dialog open: any current one is dismissed before a new one is shown. Shows
     * nothing once the activity is finishing, and does nothing once it is destroyed.
     */
    protected void showProgressDialog(boolean show, String msg) {
        if((!show || !isFinishing()) && !isActivityDestroyed()) {
            try {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                if (show) {
                    String realMsg;
                    // A null or empty message falls back to the loading string.
                    if (!TextUtils.isEmpty(msg))
                        realMsg = msg;
                    else
                        realMsg = getString(R.string.loading);
                    AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.loading);
                    mProgressDialog = new ProgressDialog(this, R.style.AppTheme_ProgressDialog);
                    mProgressDialog.setIndeterminateDrawable(drawable);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(realMsg);
                    mProgressDialog.show();
                    // The animation starts only after the dialog is shown, and only if the
                    // drawable resolved.
                    if (drawable != null)
                        drawable.start();
                }
            } catch (IllegalArgumentException e) {
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog before the flag is set, because afterwards showProgressDialog
        // ignores every call.
        showLoading(false);
        isDestroyed = true;
        if(MyApplication.isInBackground())
            AdManager.getInstance().onPageEnd("LeaveApp");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance().onPageEnd(this.getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().onPageStart(this.getPageName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(MyApplication.isInBackground())
            AdManager.getInstance().onPageStart("LeaveApp");
    }
}
