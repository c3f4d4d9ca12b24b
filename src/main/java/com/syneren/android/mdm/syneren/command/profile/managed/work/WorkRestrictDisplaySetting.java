/*
 * Stores the restrict-display flag with RestrictDisplayPolicy. execute stores the disabled
 * argument as given and then broadcasts an update so the current display refreshes; reset stores
 * true without broadcasting. Both act only in personal-profile-only or organization-owned
 * profile-owner mode.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

import policy.RestrictDisplayPolicy;

public class WorkRestrictDisplaySetting extends AbstractManagedSetting {

    public WorkRestrictDisplaySetting(Context context) {
        super(context);
    }

    /**
     * Default execute.
     *
     * @param jsonObj JSonObject for restriction
     * @return result
     */
    @Override
    public boolean execute(ProfileContentItem item, JSONObject jsonObj, boolean disabled) {
        // for Work Profile mode
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                RestrictDisplayPolicy.setRestrictDisplayEnabled(context, disabled);
                // Notify current display.
                updateDisplay();
        }

        // Returns true in every mode, even when nothing was stored.
        return true;
    }

    @Override
    public void reset() {
        // for Work Profile mode
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                RestrictDisplayPolicy.setRestrictDisplayEnabled(context, true);
        }
    }

    private void updateDisplay() {
        // Sends this action with UpdateDeviceSettings set to true. Only execute sends it, so a
        // reset is not announced.
        Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        intent.putExtra("UpdateDeviceSettings", true);
        context.sendBroadcast(intent);
    }


    @Override
    public void saveUri(String modeUri) {

    }

    @Override
    public void resetUri() {

    }
}
