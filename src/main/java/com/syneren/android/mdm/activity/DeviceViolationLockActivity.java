package com.syneren.android.mdm.activity;

import android.os.Bundle;
import android.view.View;

import com.syneren.android.mdm.R;

/**
 * Notice shown when the device violates a policy of the device-setting or managed profile. Back
 * does not leave it; its button does.
 */
public class DeviceViolationLockActivity extends BaseDescriptionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLockMode() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_violation_lock;
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.device_violation_lock_title);
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.device_violation_lock_message);
    }

    @Override
    protected String getConfirmLabel() {
        return getString(R.string.ok_button);
    }
}
