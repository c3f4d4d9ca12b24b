/*
 * Controls access to physical external media through three control types: restrict, block_screen
 * and do_nothing. executeEnabled first records the policy as enabled with its control type. For
 * restrict it then disables external storage mounting and adds the no_physical_media restriction,
 * on the parent user when the device is an organization-owned profile owner. The other two types
 * re-enable mounting, clear the restriction, and report an SD card violation status when a card is
 * present. executeDisabled just calls reset, which clears the stored state and URI and undoes the
 * mounting block and the restriction.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.ExternalStorageAction;
import policy.ExternalMediaPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.BluetoothAndAdminPolicies;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.PolicyReporter;
import app.util.SdCardCleaner;

import org.json.JSONObject;

public class PhysicalExternalMediaPolicy extends AbstractManagedPolicy {

    public PhysicalExternalMediaPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(ExternalStorageAction.restrict.name())
                || controlType.equals(ExternalStorageAction.block_screen.name())
                || controlType.equals(ExternalStorageAction.do_nothing.name())) {
            return true;
        }
        return false;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject value) {
        // Disabling and resetting share one path, so both stop early on a personal-profile-only
        // device.
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject value) {
        Context context = this.context;
        ExternalMediaPolicy.setExternalMediaEnabled(context, true);
        ExternalMediaPolicy.setExternalMediaControlType(context, controlType);

        // The restrict branch returns here, so no SD card status is sent for it.
        if (controlType.equals(ExternalStorageAction.restrict.name())) {
            // Prohibit physical media access
            BluetoothAndAdminPolicies.setMountingExternalStorageDisabled(context, true);
            if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                DevicePolicyUtil.addParentUserRestriction(context, "no_physical_media");
            } else {
                DeviceOwnerUtil.addUserRestriction(context, "no_physical_media");
            }
            return true;
        }

        if (controlType.equals(ExternalStorageAction.block_screen.name())) {
            BluetoothAndAdminPolicies.setMountingExternalStorageDisabled(context, false);
            DeviceOwnerUtil.clearUserRestriction(context, "no_physical_media");
        } else if (controlType.equals(ExternalStorageAction.do_nothing.name())) {
            BluetoothAndAdminPolicies.setMountingExternalStorageDisabled(context, false);
            DeviceOwnerUtil.clearUserRestriction(context, "no_physical_media");
        }

        // This reads back the control type stored at the start of the method; with block_screen
        // stored, is_violation is true, and with do_nothing it is false.
        String current_control_type = ExternalMediaPolicy.getExternalMediaControlType(context, "");
        boolean is_violation = !current_control_type.equals(ExternalStorageAction.do_nothing.name());

        if (SdCardCleaner.hasSdCard(context)) {
            PolicyReporter.sendViolationStatus(context, PolicyReporter.PolicyType.SD_CARD_POLICY, true, is_violation);
        }
        return true;
    }

    @Override
    public void resetUri() {
        Context context = this.context;
        ExternalMediaPolicy.setExternalMediaUri(context, "");
    }

    @Override
    public void saveUri(String uri) {
        Context context = this.context;
        ExternalMediaPolicy.setExternalMediaUri(context, uri);
    }

    @Override
    public void reset() {
        Context context = this.context;
        if (DeviceOwnerUtil.isPersonalProfileOnly(context))
        {
            return;
        }

        ExternalMediaPolicy.setExternalMediaEnabled(context, false);
        ExternalMediaPolicy.setExternalMediaControlType(context, "");
        ExternalMediaPolicy.setExternalMediaUri(context, "");

        BluetoothAndAdminPolicies.setMountingExternalStorageDisabled(context, false);

        // The clear goes to the same user the restrict branch adds to: the parent on an
        // organization-owned profile owner, the own user otherwise.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.clearParentUserRestriction(context, "no_physical_media");
        }
        else
        {
            DeviceOwnerUtil.clearUserRestriction(context, "no_physical_media");
        }
    }
}
