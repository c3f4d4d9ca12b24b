/*
 * Shows a settings-lock notice that closes itself as soon as it leaves the foreground. On the way
 * out it opens the MMS app's main activity, but only when the app is installed and that activity
 * resolves. Each resume records the top task ID in a static field and closes the notice at once
 * when no vendor key is stored in preferences. The header button just finishes it.
 */
package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.MmsManager;

import app.util.ActivityLauncher;
import app.util.PrefsHelper;

public class MmsSettingLockActivity extends BaseDescriptionActivity {

    /**
     * Static, so the value written by onResume is shared across instances and readable from other
     * classes.
     */
    public static int mmsLockMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen in any way triggers this. The app is launched only when it is
        // installed and its main activity resolves, so startActivity never targets a missing
        // component.
        if (MmsManager.isMmsInstalled(MmsSettingLockActivity.this)) {
            Intent intent = new Intent();
            intent.setClassName("com.mcafee.mdm", "com.mcafee.main.MfeMain");
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            } else {
                // Starts the other app in a new task, separate from this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // The notice always finishes on pause, whether or not the app was launched.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mmsLockMode = ActivityLauncher.getTopTaskId(this);
        String vendorKey = PrefsHelper.getString(
                this,
                "vendor_key",
                ""
        );
        // With no stored vendor key the notice closes right away.
        if (TextUtils.isEmpty(vendorKey)) {
            finish();
        }
    }

    @Override
    protected int getLockMode() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mms_setting_lock;
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.Titlebar_Label_MmsSettingsLock);
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.mms_settings_lock_message);
    }

    @Override
    protected String getConfirmLabel() {
        return getString(R.string.ok_button);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home, Search and Back return false without reaching the superclass, so its default
        // handling for these keys is skipped.
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_BACK:
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
