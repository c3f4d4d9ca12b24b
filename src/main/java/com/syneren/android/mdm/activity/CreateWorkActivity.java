package com.syneren.android.mdm.activity;

import android.os.Bundle;
import android.view.View;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.service.ServiceLauncher;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

/**
 * Opened from the "work profile removed" notification. Its button starts the work profile setup
 * again.
 */
public class CreateWorkActivity extends BaseDescriptionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.cancelRemovedWorkProfile(CreateWorkActivity.this);
                ServiceLauncher.startWorkSetupService(CreateWorkActivity.this);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_work;
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.notify_removed_work_profile_notification_title);
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.notify_removed_work_profile_notification_text);
    }

    @Override
    protected String getConfirmLabel() {
        return getString(R.string.create_work_button);
    }
}
