package com.syneren.android.mdm.syneren.command.profile.devicesetting.externalstorage;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.BluetoothAndAdminPolicies;
import app.util.Logger;
import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy device-setting item that restricts external storage (SD card): {status}. The flag goes
 * to the plain pref external_storage_state that PolicyDispatcher, RestrictsSettingsCondition and
 * the device limit screen read, and mounting is blocked through the Xperia Enterprise API where
 * the device has it.
 */
public class RestrictExternalStorage extends AbstractProfileCommand {

    public RestrictExternalStorage(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            // A missing or non-boolean "status" gives false, so the restriction is lifted.
            boolean restrict = jsonParam.optBoolean("status");
            if (restrict) {
                Logger.debug("Start Restrict ExternalStorage.");
            } else {
                Logger.debug("Stop Restrict ExternalStorage.");
            }
            PrefsHelper.putBoolean(context, "external_storage_state", restrict);
            BluetoothAndAdminPolicies.setMountingExternalStorageDisabled(context, restrict);

            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        PrefsHelper.putBoolean(context, "external_storage_state", false);
        BluetoothAndAdminPolicies.setMountingExternalStorageDisabled(context, false);
    }
}
