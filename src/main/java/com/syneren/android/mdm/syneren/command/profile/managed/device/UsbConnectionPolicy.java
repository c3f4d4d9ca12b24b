/*
 * Controls the no_usb_file_transfer user restriction as a managed policy. executeEnabled records
 * the policy as enabled with its control type. For restrict, it adds the restriction to the parent
 * user on an organization-owned profile owner and to the own user otherwise. executeDisabled calls
 * reset, which clears the record and the restriction on the same target. No URI is kept.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.UsbConnectionPolicy2;
import policy.RestrictOption;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class UsbConnectionPolicy extends AbstractManagedPolicy {

    public UsbConnectionPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only the name of RestrictOption.restrict is accepted; any other string returns false.
        if (controlType.equals(RestrictOption.restrict.name())) {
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
        UsbConnectionPolicy2.setUsbConnectionEnabled(context, true);
        UsbConnectionPolicy2.setUsbConnectionControlType(context, controlType);

        // For any other control type the record is still stored as enabled but no restriction is
        // added, and the method still returns true.
        if (controlType.equals(RestrictOption.restrict.name())) {
            if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context))
            {
                DevicePolicyUtil.addParentUserRestriction(context, "no_usb_file_transfer");
            }
            else
            {
                DeviceOwnerUtil.addUserRestriction(context, "no_usb_file_transfer");
            }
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
        // reset changes nothing on a personal-profile-only device, and executeEnabled makes no
        // such check.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }

        UsbConnectionPolicy2.setUsbConnectionEnabled(context, false);
        UsbConnectionPolicy2.setUsbConnectionControlType(context, "");

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.clearParentUserRestriction(context, "no_usb_file_transfer");
        }
        else
        {
            DeviceOwnerUtil.clearUserRestriction(context, "no_usb_file_transfer");
        }
    }
}
