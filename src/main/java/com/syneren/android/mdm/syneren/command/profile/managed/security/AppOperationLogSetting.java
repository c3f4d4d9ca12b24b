/*
 * Turns the app operation log control on and off. executeEnabled reads the previous enabled flag
 * before overwriting it, so the send timestamp is set only on the change from disabled to enabled,
 * and repeated enables keep the original start time. reset, also used by executeDisabled, clears
 * the flag and control type and sets the timestamp to -1. It does nothing on a
 * personal-profile-only or organization-owned profile owner device. checkControlType accepts only
 * the ActionScope 'all' name.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.content.Context;

import policy.ActionScope;
import policy.AppOperationPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

/**
 * Controls for app operation log.
 */

public class AppOperationLogSetting extends AbstractManagedPolicy {

    public AppOperationLogSetting(Context context) {
        super(context);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject jsonObject)  {
        // Read before the write below; if the order were swapped, the first-run check would always
        // see true and never store a timestamp.
        boolean operationEnabled = AppOperationPolicy.getAppOperationEnabled(context, false);
        AppOperationPolicy.setAppOperationEnabled(context, true);
        AppOperationPolicy.setControlType(context, controlType);

        //Store current time, if the operation log control first executes.
        if (!operationEnabled) {
            AppOperationPolicy.setSendTimeStamp(context, System.currentTimeMillis());
        }
        return true;
    }

    @Override
    public void reset() {
        // On these two ownership modes the stored state is left untouched, including when reset is
        // reached through executeDisabled.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        AppOperationPolicy.setAppOperationEnabled(context, false);
        AppOperationPolicy.setControlType(context, "");
        AppOperationPolicy.setSendTimeStamp(context, -1L);
    }

    @Override
    public void resetUri() {
        
    }

    @Override
    public void saveUri(String uri) {
        
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject jsonObject) {
        reset();
    }

    @Override
    public boolean checkControlType(String controlType) {
        boolean ret = true;
        // Any value other than the exact, case-sensitive 'all' name is rejected; a null
        // controlType throws NullPointerException here.
        if (controlType.equals(ActionScope.all.name())) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }
}
