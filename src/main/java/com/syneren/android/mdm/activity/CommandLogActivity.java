package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syneren.android.mdm.R;

import app.devicemanagement.CommandLogFragment;
import app.devicemanagement.PolicyFragment;

/**
 * Command log screen, showing CommandLogFragment. Opened from the settings tab of the information screen; Back returns there.
 */
public class CommandLogActivity extends BaseProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_container);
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
        return new CommandLogFragment();
    }

    @Override
    protected void updateTitle() {
        getTitleBar().setTitle(R.string.information_setting_list_command_log);
    }
}
