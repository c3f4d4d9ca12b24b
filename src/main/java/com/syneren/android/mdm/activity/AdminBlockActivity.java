package com.syneren.android.mdm.activity;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.SynerenApplication;

import app.util.ActivityLauncher;

/**
 * Block screen shown while this app's device admin is not active (or must be activated again to
 * take a policy update). Its button opens the system screen that activates the admin, and the
 * screen closes once the admin is active.
 */
public class AdminBlockActivity extends BaseDescriptionActivity {

    /** Top task id seen when the screen last came to the front. */
    public static int lockMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        DeviceAdminEventReceiver.getComponentName(AdminBlockActivity.this));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        lockMode = ActivityLauncher.getTopTaskId(this);
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(this);
        if (dpm.isAdminActive(DeviceAdminEventReceiver.getComponentName(this))) {
            finish();
        }
    }

    @Override
    protected int getLockMode() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_block;
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.admin_block_title);
    }

    @Override
    protected String getMessageText() {
        if (getIntent().getBooleanExtra("admin_invalid_info", false)) {
            return getString(R.string.admin_block_invalid_message);
        }
        return getString(R.string.admin_block_message);
    }

    @Override
    protected String getConfirmLabel() {
        return getString(R.string.admin_block_activate_button);
    }
}
