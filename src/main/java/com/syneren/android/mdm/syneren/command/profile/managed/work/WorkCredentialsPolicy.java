/*
 * Blocks credential configuration by storing WorkCredentialsPolicy2 state and calling
 * CredentialRestrictionManager.setCredentialConfigDisabled, which can throw BindServiceException.
 * Disable delegates to reset.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import policy.DeviceRestriction;
import policy.WorkCredentialsPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.control.BindServiceException;

import app.policy.CredentialRestrictionManager;

import app.util.Logger;

import org.json.JSONObject;

public class WorkCredentialsPolicy extends AbstractManagedPolicy {

    /**
     * Created once in the constructor and reused by executeEnabled and reset.
     */
    private CredentialRestrictionManager credentialStorage;

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        WorkCredentialsPolicy2.setCredentialsEnabled(context, true);
        WorkCredentialsPolicy2.setControlType(context, controlType);

        // The stored flag is already set when this runs, so on a bind failure enable returns false
        // while the stored state still reads enabled.
        try {
            credentialStorage.setCredentialConfigDisabled(true);
        } catch (BindServiceException e) {
            Logger.error(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void reset() {
        WorkCredentialsPolicy2.setCredentialsEnabled(context, false);
        WorkCredentialsPolicy2.setControlType(context, "");

        // Reset only logs a bind failure, so the stored state reads disabled even if the manager
        // was not updated.
        try {
            credentialStorage.setCredentialConfigDisabled(false);
        } catch (BindServiceException e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only DeviceRestriction.restrict by name.
        if (controlType.equals(DeviceRestriction.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public WorkCredentialsPolicy(Context context) {
        super(context);
        // Assigned here because executeEnabled and reset both dereference it.
        credentialStorage = new CredentialRestrictionManager(context);
    }

    @Override
    public void saveUri(String value) {
    }

    @Override
    public void resetUri() {
        // 特に必要はなし.. 必要なら仕様に応じて良しなに実装
    }
}
