/*
 * Shows the geo-fence settings through the GeoFenceFragment supplied as the content fragment,
 * inside the base container layout with an up button. The Back key leaves for the information
 * screen instead of the previous screen.
 */
package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syneren.android.mdm.R;

import app.devicemanagement.GeoFenceFragment;
import app.devicemanagement.PolicyFragment;

/**
 * Geo-fence settings screen; its content is the GeoFenceFragment returned by createContentFragment.
 */
public class GeoFenceSettingActivity extends BaseProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_container);
        setHomeUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed. Finishing after the start keeps this screen off the back
        // stack; every other key goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 戻るボタンでは情報画面に戻す
            Intent intent = InformationActivity.createIntentWithState();
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected PolicyFragment createContentFragment() {
        return new GeoFenceFragment();
    }

    @Override
    protected void updateTitle() {
        getSupportActionBar().setTitle(R.string.activity_geo_fence_settings_title);
    }
}
