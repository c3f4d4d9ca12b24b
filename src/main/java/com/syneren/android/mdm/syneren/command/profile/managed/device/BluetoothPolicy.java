/*
 * Applies a Bluetooth profile item. executeEnabled first checks that Bluetooth exists. It then
 * handles one of four control types, each starting by clearing earlier Bluetooth restrictions and
 * then adding a restriction, switching the radio off or reporting a violation. After that it may
 * block sharing and records flag, exceptions and control type in BluetoothPolicy2. Own-user and
 * parent-profile restrictions are kept apart by clearBluetoothSettings and
 * clearParentProfileBluetoothSettings, chosen by management mode.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;
import android.os.UserManager;

import policy.RestrictionAction;
import policy.HeadsetMode;
import policy.SharingParser;
import policy.BluetoothPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.BluetoothAdapterHelper;
import app.util.DeviceCapabilities;
import app.util.PolicyReporter;
import app.util.DeviceOwnerUtil;
import app.util.BluetoothAndAdminPolicies;
import app.util.Logger;
import app.util.DevicePolicyUtil;

import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothPolicy extends AbstractManagedPolicy {

    public BluetoothPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(RestrictionAction.restrict.name())
               || controlType.equals(RestrictionAction.turn_off.name())
               || controlType.equals(RestrictionAction.do_nothing.name())
               || controlType.equals(RestrictionAction.update_restrict.name());
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson) {

        // Fails the item with FAILURE status and a message before anything is changed or stored.
        if (!BluetoothAdapterHelper.isBluetoothAvailable()) {
            Logger.debug("UnSupport Bluetooth.");
            item.setStatus(ProfileContentItem.AppliedStatus.FAILURE);
            item.setErrorMsg("This device doesn't support Bluetooth. ");
            return false;
        }

        // Exceptions are joined with a trailing comma, e.g. ["headset","x"] becomes "headset,x,";
        // for other control types the string stays empty and is stored as "".
        StringBuilder newExceptionsBuilder = new StringBuilder();
        if (controlType.equals(RestrictionAction.restrict.name())) {

            JSONArray exceptionsArray = SharingParser.getExceptions(parameterJson);

            if (exceptionsArray != null) {
                for (int i = 0; i < exceptionsArray.length(); i++) {
                    newExceptionsBuilder.append(exceptionsArray.optString(i)).append(",");
                }
            }

            // A substring test on the joined string, so an entry such as "headset2" also selects
            // the headset branch.
            if (newExceptionsBuilder.toString().contains(HeadsetMode.headset.name())) {

                // The headset exception path needs hasDisableWifiPermission; without it the item
                // fails and no state is stored.
                if (!BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
                    ProfileStatusUpdater.failWithMessage(item, "exceptions is headset but not xperia device");
                    return false;
                }

                clearBluetoothSettings();
                BluetoothAndAdminPolicies.restrictBluetoothToHandsfree(context);

            } else if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                clearBluetoothSettings();
                if (DeviceCapabilities.isBluetoothRestrictionSupported()) {
                    DeviceOwnerUtil.addUserRestriction(
                            context, UserManager.DISALLOW_BLUETOOTH);
                } else {
                    turnOffSettings();
                    DeviceOwnerUtil.addUserRestriction(
                            context, UserManager.DISALLOW_CONFIG_BLUETOOTH);
                }
            } else if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                clearParentProfileBluetoothSettings();
                DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_BLUETOOTH);
            } else {
                // Any other mode falls back to the permission-based block, failing the item
                // without hasDisableWifiPermission.
                if (!BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
                    ProfileStatusUpdater.failWithMessage(item, "control_type is restrict but not device owner and xperia device");
                    return false;
                }

                clearBluetoothSettings();
                BluetoothAndAdminPolicies.disallowBluetoothPermission(context);
            }

        } else if (controlType.equals(RestrictionAction.turn_off.name())) {
            Logger.debug("Start Restrict Bluetooth");
            // Restrictions are cleared before switching off, so the user can turn Bluetooth back
            // on afterwards.
            clearBluetoothSettings();
            turnOffSettings();

        } else if (controlType.equals(RestrictionAction.do_nothing.name())) {
            // do_nothing removes restrictions and only reports a violation when Bluetooth is
            // currently on.
            clearBluetoothSettings();
            if (BluetoothAdapterHelper.isBluetoothEnabled()) {
                PolicyReporter.sendPolicyViolationStatus(
                        context, PolicyReporter.PolicyType.BLUETOOTH_POLICY, true);
            }

        } else if (controlType.equals(RestrictionAction.update_restrict.name())) {
            // update_restrict blocks configuration only; in a mode that is neither device owner
            // nor organization-owned profile owner nothing is applied, but the state is still
            // recorded as enabled.
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                clearBluetoothSettings();
                DeviceOwnerUtil.addUserRestriction(
                        context, UserManager.DISALLOW_CONFIG_BLUETOOTH);
            } else if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                clearParentProfileBluetoothSettings();
                DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_CONFIG_BLUETOOTH);
            }
        }

        // Runs after the control-type branch, so the clearing calls inside the branch cannot
        // remove the sharing restriction just added.
        if (SharingParser.isDisallowSharing(parameterJson)) {
            restrictBluetoothSharing();
        }

        // Reached only on success; early false returns leave whatever state was stored before.
        BluetoothPolicy2.setBluetoothEnabled(context, true);
        BluetoothPolicy2.setBluetoothExceptions(context, newExceptionsBuilder.toString());
        BluetoothPolicy2.setBluetoothControlType(context, controlType);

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
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            clearParentProfileBluetoothSettings();
        } else {
            clearBluetoothSettings();
        }
        BluetoothPolicy2.setBluetoothEnabled(context, false);
        BluetoothPolicy2.setBluetoothExceptions(context, "");
        BluetoothPolicy2.setBluetoothControlType(context, "");
        BluetoothPolicy2.setBluetoothUri(context, "");
    }

    private void turnOffSettings() {
        if (BluetoothAdapterHelper.isBluetoothEnabled()) {
            BluetoothAdapterHelper.setBluetoothEnabled(false);
        }
    }

    private void restrictBluetoothSharing() {
        // Sharing is blocked only for a device owner with restriction support or an
        // organization-owned profile owner; other modes add nothing.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context) && DeviceCapabilities.isBluetoothRestrictionSupported()) {
            DeviceOwnerUtil.addUserRestriction(
                    context, UserManager.DISALLOW_BLUETOOTH_SHARING);
        } else if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_BLUETOOTH_SHARING);
        }
    }

    private void clearBluetoothSettings() {
        // DISALLOW_BLUETOOTH and sharing are cleared only where the restriction is supported;
        // configuration and the permission-based block are reset in every case.
        if (DeviceCapabilities.isBluetoothRestrictionSupported()) {
            DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_BLUETOOTH);
            DeviceOwnerUtil.clearUserRestriction(
                    context, UserManager.DISALLOW_BLUETOOTH_SHARING);
        }
        DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_CONFIG_BLUETOOTH);
        BluetoothAndAdminPolicies.resetBluetoothPermission(context);
    }

    private void clearParentProfileBluetoothSettings() {
        // All three parent-profile restrictions are cleared regardless of which one was set.
        DevicePolicyUtil.clearParentUserRestriction(context, UserManager.DISALLOW_BLUETOOTH);
        DevicePolicyUtil.clearParentUserRestriction(context, UserManager.DISALLOW_BLUETOOTH_SHARING);
        DevicePolicyUtil.clearParentUserRestriction(context, UserManager.DISALLOW_CONFIG_BLUETOOTH);
    }

    @Override
    public void saveUri(String uri) {

        BluetoothPolicy2.setBluetoothUri(context, uri);
    }

    @Override
    public void resetUri() {

        BluetoothPolicy2.setBluetoothUri(context, "");
    }
}
