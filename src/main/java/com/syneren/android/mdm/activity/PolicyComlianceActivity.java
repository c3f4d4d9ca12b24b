/*
 * Handles a provisioning intent without showing any UI. It hands the launching intent to
 * ProvisioningHandler, always reports RESULT_OK and finishes.
 */
package com.syneren.android.mdm.activity;

import android.app.Activity;
import android.os.Bundle;

import app.util.DeviceOwnerUtil;

import provisioning.ProvisioningHandler;

public class PolicyComlianceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null saved state means the activity was recreated, so the handler is not run a
        // second time. Device owner mode is checked before managed profile mode.
        if(savedInstanceState == null) {
            ProvisioningHandler handler = new ProvisioningHandler(this);
            if (DeviceOwnerUtil.isDeviceOwnerApp2(this)) {
                handler.handleDeviceOwner(getIntent());
            } else if(DeviceOwnerUtil.isManagedProfile(this)) {
                handler.handleManagedProfile(getIntent());
            }
        }
        setResult(Activity.RESULT_OK);
        finish();
    }
    
}
