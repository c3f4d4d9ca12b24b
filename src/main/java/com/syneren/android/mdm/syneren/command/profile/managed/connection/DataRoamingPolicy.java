/*
 * Applies the data roaming restriction. Enabling records the enabled flag and control type in
 * DataRoaming, turns data roaming off and adds the DISALLOW_DATA_ROAMING user restriction.
 * Disabling runs reset(), which blanks the records and lifts the restriction but does not turn
 * roaming back on. changeDataRoamingSetting is the one place where both paths touch the device.
 * executeEnabled always returns true, so exec never calls reset() after a successful enable.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.connection;

import android.content.Context;
import android.os.UserManager;

import policy.DataRoaming;
import policy.ProcessRestriction;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class DataRoamingPolicy extends AbstractManagedPolicy {

    // when false, only the data roaming setting is changed and no user restriction is applied
    final boolean enabled = true;

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(ProcessRestriction.restrict.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject policyData) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject policyData) {
        DataRoaming.setEnabled(this.context, true);
        DataRoaming.setControlType(this.context, controlType);
        changeDataRoamingSetting(true);
        return true;
    }

    @Override
    public void saveUri(String uri) {
    }

    @Override
    public void resetUri() {
    }

    @Override
    public void reset() {
        // On a personal-profile-only device, reset() does nothing, so the stored flag and the
        // restriction stay as they were.
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context)) {
            return;
        }
        DataRoaming.setEnabled(this.context, false);
        DataRoaming.setControlType(this.context, "");
        changeDataRoamingSetting(false);
    }

    public DataRoamingPolicy(Context context) {
        super(context);
    }

    /**
     * true applies the restriction and false lifts it. An organisation-owned profile owner records
     * it through addParentUserRestriction/clearParentUserRestriction instead of DeviceOwnerUtil.
     */
    private void changeDataRoamingSetting(boolean isResctict){
        if(isResctict){
            // Roaming is switched off whenever the restriction is applied, whatever the enabled
            // field holds, since that field only guards the user restriction calls.
            DeviceOwnerUtil.setDataRoamingEnabled(this.context, false);

            if(enabled){
                if(DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)){
                    DevicePolicyUtil.addParentUserRestriction(this.context, UserManager.DISALLOW_DATA_ROAMING);
                } else {
                    DeviceOwnerUtil.addUserRestriction(this.context, UserManager.DISALLOW_DATA_ROAMING);
                }
            }
        } else {
            // Lifting only clears the restriction. The roaming setting itself is left off until
            // something else turns it on.
            if(enabled){
                if(DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)){
                    DevicePolicyUtil.clearParentUserRestriction(this.context, UserManager.DISALLOW_DATA_ROAMING);
                } else {
                    DeviceOwnerUtil.clearUserRestriction(this.context, UserManager.DISALLOW_DATA_ROAMING);

                }
            }
        }
    }
}
