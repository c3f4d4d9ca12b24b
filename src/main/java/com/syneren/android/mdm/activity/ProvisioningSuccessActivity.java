/*
 * Passes the launching intent to ProvisioningHandler for device owner or managed profile mode.
 * Only when that handling reports success does it start the intent the handler builds from the
 * same intent. The activity finishes in every case.
 */
package com.syneren.android.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.DeviceOwnerUtil;

import provisioning.ProvisioningHandler;

public class ProvisioningSuccessActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isSuccess = false;

        ProvisioningHandler handler = new ProvisioningHandler(this);
        
        // If the app is neither device owner nor a managed profile, isSuccess stays false and
        // nothing is launched.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(this)) {
            isSuccess = handler.handleDeviceOwner(getIntent());
        } else if(DeviceOwnerUtil.isManagedProfile(this)) {
            isSuccess = handler.handleManagedProfile(getIntent());
        }
        
        if (isSuccess) {
            Intent intent = handler.createSuccessIntent(getIntent());
            startActivity(intent);
        }
        finish();
    }
}
