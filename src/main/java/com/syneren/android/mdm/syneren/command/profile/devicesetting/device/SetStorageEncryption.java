/*
 * Applies a storage encryption profile item. exec reads an integer "encryption" flag and first
 * hands an encryption request to DevicePolicyUtil.disableStorageEncryptionIfNeeded; if that
 * returns true, the item succeeds at once. Otherwise the flag is saved as the
 * "device_policy_storage_encryption" preference. An encryption request is refused unless the
 * device reports its encryption status as inactive, and DevicePolicyUtil then applies the saved
 * setting.
 */
package com.syneren.android.mdm.syneren.command.profile.devicesetting.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.DevicePolicyUtil;
import app.util.PrefsHelper;
import app.util.Logger;

import org.json.JSONObject;

/**
 * ストレージの暗号化を設定します。
 *
 */
public class SetStorageEncryption extends AbstractProfileCommand {

    private DevicePolicyManager devicePolicyManager;

    public SetStorageEncryption(Context context) {
        super(context);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public void exec(ProfileContentItem item) {

        String param = item.getParam();
        // A null or empty parameter fails the item before anything is stored.
        if (TextUtils.isEmpty(param)) {
            ProfileStatusUpdater.failWithMessage(item, "param is empty.");
            return;
        }

        try {
            Logger.debug(param);
            JSONObject jsonObject = new JSONObject(param);
            // Any value above 0 requests encryption: {"encryption":1} gives true, while 0, a
            // negative number or a missing key gives false.
            boolean isEncryptionEnable = (jsonObject.optInt("encryption") > 0);
            // && short-circuits, so disableStorageEncryptionIfNeeded is called only when
            // encryption is requested; on that early success no preference is written.
            boolean isSucceeded = ((isEncryptionEnable) && (DevicePolicyUtil.disableStorageEncryptionIfNeeded(context)));

            if (isSucceeded) {
                ProfileStatusUpdater.markSucceeded(item);
                return;
            }

            PrefsHelper.putBoolean(context, "device_policy_storage_encryption", isEncryptionEnable);
            if ((isEncryptionEnable) && (!checkStorageEncryptionStatus())) {
                ProfileStatusUpdater.failWithMessage(item, "Encryption status is not inactive.");
                // The preference saved just above is put back to false, so a refused request is
                // not left stored as enabled.
                PrefsHelper.putBoolean(context, "device_policy_storage_encryption", false);
                return;
            }

            DevicePolicyUtil.removeAdminIfNeeded(context);
            try {
                // Errors from applying are logged and the item is still marked succeeded.
                DevicePolicyUtil.applyStorageEncryption(context);
            } catch (Exception e) {
                Logger.warnWithCause(e.getLocalizedMessage(), e);
            }
            ProfileStatusUpdater.markSucceeded(item);

        } catch (Exception e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "device_policy_storage_encryption", false);

        DevicePolicyUtil.applyStorageEncryption(context);
    }

    /**
     * True only for ENCRYPTION_STATUS_INACTIVE; any other status reported by DevicePolicyManager
     * makes an encryption request fail.
     */
    private boolean checkStorageEncryptionStatus() {
        int status = devicePolicyManager.getStorageEncryptionStatus();
        return (status == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
    }
}
