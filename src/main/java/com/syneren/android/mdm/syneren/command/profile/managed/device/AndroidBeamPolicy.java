/*
 * Restricts outgoing Android Beam: only the restrict option is accepted, and enabling on a device
 * that supports Beam records the flag and control type and adds DISALLOW_OUTGOING_BEAM. reset
 * removes them, and no URI is stored.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;
import android.os.UserManager;

import policy.AndroidBeamPolicy2;
import policy.ManagedRestrictOption;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class AndroidBeamPolicy extends AbstractManagedPolicy {

    public AndroidBeamPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(ManagedRestrictOption.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson) {
        // On a device without Beam nothing is recorded or restricted, yet the method still returns
        // true, so the item is not failed.
        if (DeviceCapabilities.isAndroidBeamSupported()) {
            AndroidBeamPolicy2.setAndroidBeamEnabled(context, true);
            AndroidBeamPolicy2.setControlType(context, controlType);
            DeviceOwnerUtil.addUserRestriction(
                    context, UserManager.DISALLOW_OUTGOING_BEAM);
        }
        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject parameterJson) {

        reset();
    }

    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }
        // reset leaves the stored state and restriction untouched for organization-owned profile
        // owners and on devices without Beam.
        if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(context)
                && DeviceCapabilities.isAndroidBeamSupported()) {
            AndroidBeamPolicy2.setAndroidBeamEnabled(context, false);
            AndroidBeamPolicy2.setControlType(context, "");
            DeviceOwnerUtil.clearUserRestriction(
                    context, UserManager.DISALLOW_OUTGOING_BEAM);
        }
    }

    @Override
    public void saveUri(String uri) {}

    @Override
    public void resetUri() {}
}
