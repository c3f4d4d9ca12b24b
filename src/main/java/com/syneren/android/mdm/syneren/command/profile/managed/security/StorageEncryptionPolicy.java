/*
 * Records whether storage encryption is required and asks the device to apply it. executeEnabled
 * stores the enabled flag and control type and may return early through
 * disableStorageEncryptionIfNeeded. It then records whether encryption is needed. When encryption
 * is requested, it checks the current status and fails the item unless the status is inactive;
 * otherwise it applies the setting. Disable and reset clear the stored flags only outside
 * personal-profile-only and organisation-owned profile-owner modes, and reset also applies the
 * cleared state to the device.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import policy.EncryptionAction;
import policy.StorageEncryptionPolicy2;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.Logger;

import org.json.JSONObject;

public class StorageEncryptionPolicy extends AbstractManagedPolicy {

    public StorageEncryptionPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Any other string returns false, and a null controlType throws NullPointerException.
        return controlType.equals(EncryptionAction.encryption.name())
                || controlType.equals(EncryptionAction.do_nothing.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObject) {
        // In personal-profile-only or organisation-owned profile-owner mode the stored flags are
        // left unchanged and nothing is applied.
        if (!(DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
            StorageEncryptionPolicy2.setStorageEncryptionEnabled(context, false);
            StorageEncryptionPolicy2.setStorageEncryptionNecessary(context, false);
            StorageEncryptionPolicy2.setStorageEncryptionControlType(context, "");
        }
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObject) {
        StorageEncryptionPolicy2.setStorageEncryptionEnabled(context, true);
        StorageEncryptionPolicy2.setStorageEncryptionControlType(context, controlType);

        // In case the control type is set to not encrypted, skip checking encryption status.
        final boolean isEncrypted = controlType.equals(EncryptionAction.encryption.name());

        // When this helper returns true, the method reports success before the necessity flag is
        // written, so that flag keeps its earlier value.
        if (isEncrypted && DevicePolicyUtil.disableStorageEncryptionIfNeeded(context)) {
            return true;
        }

        // For do_nothing this stores false, and the status check below is skipped.
        StorageEncryptionPolicy2.setStorageEncryptionNecessary(context, isEncrypted);

        // Only ENCRYPTION_STATUS_INACTIVE passes; any other status fails the item. The necessity
        // flag is set back to false, but the enabled flag and control type stay set.
        if (isEncrypted && !checkStorageEncryptionStatus()) {
            ProfileStatusUpdater.failWithMessage(item, "Encryption status is not inactive.");
            StorageEncryptionPolicy2.setStorageEncryptionNecessary(context, false);
            return false;
        }

        // Runs for both encryption and do_nothing before the encryption setting is applied.
        DevicePolicyUtil.removeAdminIfNeeded(context);
        // Any exception from applying is logged and swallowed, and the method still returns true.
        try {
            DevicePolicyUtil.applyStorageEncryption(context);
        } catch (Exception e) {
            String message = e.getLocalizedMessage();
            Logger.warnWithCause(message, e);
        }
        return true;
    }

    @Override
    public void reset() {
        // Unlike executeDisabled, reset also applies the cleared state, and that call is not
        // wrapped in a try block.
        if (!(DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
            StorageEncryptionPolicy2.setStorageEncryptionEnabled(context, false);
            StorageEncryptionPolicy2.setStorageEncryptionNecessary(context, false);
            StorageEncryptionPolicy2.setStorageEncryptionControlType(context, "");
            // Apply result on disabled.
            DevicePolicyUtil.applyStorageEncryption(context);
        }
    }

    @Override
    public void saveUri(String profileUri) {
    }

    @Override
    public void resetUri() {
    }

    /**
     * Uses the DevicePolicyManager from SynerenApplication.AppStatus, not a field of this class.
     */
    private boolean checkStorageEncryptionStatus() {
        return SynerenApplication.AppStatus.getDevicePolicyManager(context).getStorageEncryptionStatus()
                == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE;
    }
}
