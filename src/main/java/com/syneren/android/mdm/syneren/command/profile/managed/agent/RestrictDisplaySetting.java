/*
 * Stores the restrict display flag and broadcasts an UPDATE_INFO intent with UpdateDeviceSettings
 * set to true. Both steps are skipped in the personal-profile-only and org-owned profile owner
 * modes. reset sets the flag back to true and sends no broadcast. The URI hooks do nothing.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.agent;

import android.content.Context;
import android.content.Intent;

import policy.RestrictDisplayPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class RestrictDisplaySetting extends AbstractManagedSetting {

    public RestrictDisplaySetting(Context context) {
        super(context);
    }

    @Override
    public boolean execute(ProfileContentItem item, JSONObject payload, boolean isEnabled) {

        // Control will not be performed in the personal profile.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            RestrictDisplayPolicy.setRestrictDisplayEnabled(context, isEnabled);

            // The broadcast goes out only when the flag was written, and after the write.
            Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
            intent.putExtra("UpdateDeviceSettings", true);
            context.sendBroadcast(intent);
        }

        return true;
    }

    @Override
    public void reset() {

        // Control will not be performed in the personal profile.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // reset leaves the flag in the same state as an execute with isEnabled true.
            RestrictDisplayPolicy.setRestrictDisplayEnabled(context, true);
        }
    }

    @Override
    public void saveUri(String uri) {
        // Do nothing.
    }

    @Override
    public void resetUri() {
        // Do nothing.
    }
}
