/*
 * Hosts the MMS settings fragment in the base container, with home-up enabled and the MMS setting
 * title in the title bar.
 */
package com.syneren.android.mdm.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.syneren.android.mdm.R;

import app.devicemanagement.PolicyFragment;
import app.devicemanagement.MmsSettingsFragment;

public class MmsSettingActivity extends BaseProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_container);
        setHomeUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never returns to the previous screen: it starts the intent from
        // InformationActivity.createIntentWithState, closes this one and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(InformationActivity.createIntentWithState());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected PolicyFragment createContentFragment() {
        return new MmsSettingsFragment();
    }

    @Override
    protected void updateTitle() {
        getTitleBar().setTitle(R.string.activity_mms_setting_title);
    }
}
