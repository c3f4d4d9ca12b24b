/*
 * Blocks screen capture as a managed policy. executeEnabled records the policy as enabled with its
 * control type and disables screen capture, for the parent user on an organization-owned profile
 * owner and for the own user otherwise. executeDisabled calls reset. On any device that is not
 * personal-profile-only, reset clears the record and enables screen capture again on the same
 * target. No URI is kept.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.ScreenCaptureControl;
import policy.LocationRestriction;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class ScreenCapturePolicy extends AbstractManagedPolicy {

    public ScreenCapturePolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only the name of LocationRestriction.restrict is accepted; any other string returns
        // false.
        if (controlType.equals(LocationRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject value) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject value) {
        Context context = this.context;
        // No profile-mode check is made here, so this runs even on a personal-profile-only device,
        // where reset would return early.
        ScreenCaptureControl.setEnabled(context, true);
        ScreenCaptureControl.setControlType(context, controlType);

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context))
        {
            DeviceOwnerUtil.setParentScreenCaptureDisabled(context, true);
        }
        else
        {
            DeviceOwnerUtil.setScreenCaptureDisabled2(context, true);
        }
        return true;
    }

    @Override
    public void resetUri() {
        // no implement
    }

    @Override
    public void saveUri(String uri) {
    }

    @Override
    public void reset() {
        Context context = this.context;
        if (DeviceOwnerUtil.isPersonalProfileOnly(context))
        {
            return;
        }

        ScreenCaptureControl.setEnabled(context, false);
        ScreenCaptureControl.setControlType(context, "");

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context))
        {
            DeviceOwnerUtil.setParentScreenCaptureDisabled(context, false);
        }
        else
        {
            DeviceOwnerUtil.setScreenCaptureDisabled2(context, false);
        }        
    }
}
