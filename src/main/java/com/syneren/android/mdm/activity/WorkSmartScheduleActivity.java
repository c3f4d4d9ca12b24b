/*
 * Hosts WorkSmartScheduleFragment in the shared container layout of BaseProfileActivity, with the
 * fragment and title supplied through the two overrides. The back key is consumed: the screen
 * starts InformationActivity from createIntentWithState and finishes instead of unwinding the back
 * stack.
 */
package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syneren.android.mdm.R;

import app.devicemanagement.PolicyFragment;
import app.devicemanagement.WorkSmartScheduleFragment;

/**
 * WorkSmartスケジュールの設定の画面
 */
public class WorkSmartScheduleActivity extends BaseProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_container);
        // Enables the up arrow in the title bar; handling it is left to the base class.
        setHomeUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = InformationActivity.createIntentWithState();
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected PolicyFragment createContentFragment() {
        return new WorkSmartScheduleFragment();
    }

    @Override
    protected void updateTitle() {
        getTitleBar().setTitle(R.string.activity_worksmart_schedule_title);
    }
}
