/*
 * Stores a maximum work-profile time-off period in hours and applies it in milliseconds through
 * DeviceOwnerUtil.setMaximumTimeOff. executeEnabled reads the hours from the profile JSON with
 * TimeOffParser. Disabling goes through reset, which clears the stored flag and control type and
 * passes 0 ms. Only the restrict name of ScreenCaptureRestriction is accepted as a control type.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

import policy.MaximumTimeoffPolicy;
import policy.ScreenCaptureRestriction;
import policy.TimeOffParser;

/**
 * Work Profile Maximum Timeoff Setting
 */
public class WorkMaximumTimeOffSetting extends AbstractManagedPolicy {

    public WorkMaximumTimeOffSetting(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(ScreenCaptureRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObj) {
        // for Work Profile mode
        MaximumTimeoffPolicy.setMaximumTimeoffSettingEnabled(context, true);
        MaximumTimeoffPolicy.setMaximumTimeoffSettingControlType(context, controlType);

        // Stored in hours, before conversion, so the saved setting keeps the unit the profile
        // used.
        int hours = TimeOffParser.getMaximumTimeOffHours(jsonObj);
        MaximumTimeoffPolicy.setMaximumTimeoffSettingHours(context, hours);

        // Convert milliseconds.
        long timeout = (long) hours * 60 * 60 * 1000; // hour * min * sec * 1000
        DeviceOwnerUtil.setMaximumTimeOff(context, timeout);
        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObj) {
        reset();
    }

    @Override
    public void reset() {
        // Reset acts only for an organization-owned profile owner; in other modes the stored
        // values and the applied limit are left unchanged.
        if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        MaximumTimeoffPolicy.setMaximumTimeoffSettingEnabled(context, false);
        MaximumTimeoffPolicy.setMaximumTimeoffSettingControlType(context, "");

        // Convert milliseconds
        DeviceOwnerUtil.setMaximumTimeOff(context, 0L);
    }

    @Override
    public void saveUri(String profileUri) {

    }

    @Override
    public void resetUri() {

    }
}
