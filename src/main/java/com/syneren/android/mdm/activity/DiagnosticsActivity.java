package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syneren.android.mdm.R;

import app.devicemanagement.DiagnosticsFragment;
import app.devicemanagement.PolicyFragment;

/**
 * Diagnostics opt-in screen, showing DiagnosticsFragment. Opened from the settings tab of the information screen; Back returns there.
 */
public class DiagnosticsActivity extends BaseProfileActivity {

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
        return new DiagnosticsFragment();
    }

    @Override
    protected void updateTitle() {
        getTitleBar().setTitle(R.string.diagnostics_setting);
    }
}
