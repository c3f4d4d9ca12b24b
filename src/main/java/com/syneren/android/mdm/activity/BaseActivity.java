package com.syneren.android.mdm.activity;

import android.app.Activity;

import com.syneren.android.mdm.SynerenApplication;

/**
 * Base of the app's plain activities: reports to the application while the activity is in the
 * foreground, which SynerenApplication.AppStatus.isActivityShowing answers from.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        ((SynerenApplication) getApplication()).setForegroundActivity(true, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SynerenApplication) getApplication()).setForegroundActivity(false, this);
    }
}
