package com.syneren.android.mdm.activity.help;

import android.os.Bundle;
import android.view.View;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.BaseDescriptionActivity;

/**
 * Help for the certificate installation step, opened from the link on ForceCommandActivity.
 */
public class ForceHelpCertificateInstallActivity extends BaseDescriptionActivity {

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
    protected int getLayoutId() {
        return R.layout.activity_help_certificate_install;
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.caption_install);
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.help_certificate_install_message);
    }

    @Override
    protected String getConfirmLabel() {
        return getString(R.string.ok_button);
    }
}
