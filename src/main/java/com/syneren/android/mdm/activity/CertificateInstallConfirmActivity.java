package com.syneren.android.mdm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;
import android.text.TextUtils;
import android.view.View;

import com.syneren.android.mdm.R;

import java.util.List;

import app.config.CredentialData;
import app.prefs.CertificateDao;
import app.util.Logger;
import app.util.PrefsHelper;

/**
 * Installs, through the system certificate installer, the certificates of the profile named by
 * notify_cert_uuid that are not installed yet (devices without the enterprise certificate API).
 * When none is left, notify_cert_uuid is cleared, which ends the INSTALL_CERTIFICATE step.
 */
public class CertificateInstallConfirmActivity extends BaseDescriptionActivity {

    private static final int REQUEST_INSTALL = 1;

    private CredentialData pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installNext();
            }
        });
    }

    private String getProfileUuid() {
        return PrefsHelper.getString(this, "notify_cert_uuid", "");
    }

    /**
     * The first certificate of the profile that is not installed (status 0), or null.
     */
    private CredentialData findPending() {
        String uuid = getProfileUuid();
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        List<CredentialData> list = CertificateDao.getByProfile(this, uuid);
        for (CredentialData data : list) {
            if (data.getStatus() == 0) {
                return data;
            }
        }
        return null;
    }

    private void installNext() {
        pending = findPending();
        if (pending == null) {
            PrefsHelper.putString(this, "notify_cert_uuid", "");
            finish();
            return;
        }
        Intent intent = KeyChain.createInstallIntent();
        // Mode 0 is a certificate, mode 1 a PKCS#12 file.
        if (pending.getMode() == 0) {
            intent.putExtra(KeyChain.EXTRA_CERTIFICATE, pending.getDecodedData());
        } else {
            intent.putExtra(KeyChain.EXTRA_PKCS12, pending.getDecodedData());
        }
        if (!TextUtils.isEmpty(pending.getSalt())) {
            intent.putExtra(KeyChain.EXTRA_NAME, pending.getSalt());
        }
        try {
            startActivityForResult(intent, REQUEST_INSTALL);
        } catch (ActivityNotFoundException e) {
            Logger.errorWithCause("certificate installer not found", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_INSTALL || pending == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            CertificateDao.updateStatus(this, getProfileUuid(), pending.getMode(), 1);
            pending = null;
            installNext();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificate_install_confirm;
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.certinstall_title);
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.certinstall_confirm_msg);
    }

    @Override
    protected String getConfirmLabel() {
        return getString(R.string.start_install_button);
    }
}
