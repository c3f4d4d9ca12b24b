/*
 * Final screen of setup. On creation it starts the Syneren service, shows an optional extra
 * message, prepares password reset credentials, removes the Android Enterprise account and turns
 * diagnostics off. When destroyed in personal-profile-only or organization-owned profile owner
 * mode, it applies the stored system-apps choice and then clears it. The header button closes the
 * screen, and the back key finishes it too.
 */
package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.service.ServiceLauncher;

import diagnostics.DiagnosticsReporter;

import app.policy.PasswordResetManager;
import app.util.DeviceOwnerUtil;
import app.util.PrefsHelper;

public class SetupCompleteActivity extends BaseDescriptionActivity {

    /**
     * Two separate PasswordResetManager instances are created. The reset token is obtained or
     * created before confirmCredentialIfActive runs.
     */
    private void prepareResetCredentials() {
        PasswordResetManager.create(this).getOrCreateResetToken();
        PasswordResetManager.create(this).confirmCredentialIfActive();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ServiceLauncher.startSynerenService(this, false);

        Intent intent = getIntent();
        String other = intent.getStringExtra("other_message");
        // The extra is optional; without it the label keeps its text from the layout.
        if (other != null && !TextUtils.isEmpty(other)) {
            TextView label = findViewById(R.id.setup_complete_other_message);
            label.setText(other);
        }

        prepareResetCredentials();
        DeviceOwnerUtil.removeAndroidEnterpriseAccount(this);

        DiagnosticsReporter rep = new DiagnosticsReporter(this);
        rep.setDiagnosticsEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DeviceOwnerUtil.isPersonalProfileOnly(this)
            || DeviceOwnerUtil.isOrgOwnedProfileOwner(this)
        ) {
            // If the key was never written, false is passed. Removing the key afterwards means the
            // stored choice is applied only once.
            boolean enabled = PrefsHelper.getBoolean(this, "workprofile_enable_systemapps_value", false);
            DeviceOwnerUtil.enableSystemApps(this, enabled);
            PrefsHelper.removeKey(this, "workprofile_enable_systemapps_value");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.setup_complete_message);
    }
    
    @Override
    protected int getLockMode() {
        return 1;
    }
    
    @Override
    protected String getConfirmLabel() {
        return getString(R.string.complete_button);
    }
    
    @Override
    protected String getTitleLabel() {
        return getString(R.string.setup_complete_title);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup_complete;
    }

}
