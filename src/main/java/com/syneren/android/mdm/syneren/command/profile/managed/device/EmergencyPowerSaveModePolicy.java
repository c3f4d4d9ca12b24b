/*
 * Restricts the emergency power-save app. With restrict, a device owner hides the package and
 * other modes add it to a block list through BluetoothAndAdminPolicies, failing without
 * hasDisableWifiPermission. reset undoes whichever was done and clears the stored flag and control
 * type. isRestrictedEmergencyApp lets other code ask whether a package is the restricted one.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;
import android.text.TextUtils;

import policy.PowerSaveModePolicy;
import policy.RestrictOnly;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.service.AppRestrictionManager;

import app.util.DeviceOwnerUtil;
import app.util.BluetoothAndAdminPolicies;

import org.json.JSONObject;

public class EmergencyPowerSaveModePolicy extends AbstractManagedPolicy {

    /**
     * The package hidden or listed here and the only name isRestrictedEmergencyApp matches.
     */
    public static final String EMERGENCY_POWERSAVE_PACKAGE = "com.sonymobile.emergencymode";

    public EmergencyPowerSaveModePolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(RestrictOnly.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson) {

        // The flag and control type are stored before the mode check below.
        PowerSaveModePolicy.setEmergencyPowerSaveModeEnabled(context, true);
        PowerSaveModePolicy.setEmergencyPowerSaveModeControlType(context, controlType);
        if (controlType.equals(RestrictOnly.restrict.name())) {
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                DeviceOwnerUtil.setApplicationHiddenState(
                        context, EMERGENCY_POWERSAVE_PACKAGE, true);
            } else {
                if (!BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
                    ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
                    return false;
                }
                BluetoothAndAdminPolicies.addToBlackWhiteList(
                        context,
                        new String[] {EMERGENCY_POWERSAVE_PACKAGE});
            }
        }

        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject parameterJson) {

        reset();
    }

    @Override
    public void reset() {
        // reset changes nothing in personal-profile-only mode or for an organization-owned profile
        // owner.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)
                || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // The package is unhidden only if AppRestrictionManager does not also block it, so
            // reset never undoes a separate app block.
            if (!AppRestrictionManager.getInstance(context).getBlockedPackages()
                    .contains(EMERGENCY_POWERSAVE_PACKAGE)) {
                DeviceOwnerUtil.setApplicationHiddenState(
                        context, EMERGENCY_POWERSAVE_PACKAGE, false);
            }
        } else if (BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {

            BluetoothAndAdminPolicies.removeFromBlackWhiteList(context, new String[] {EMERGENCY_POWERSAVE_PACKAGE});
        }

        PowerSaveModePolicy.setEmergencyPowerSaveModeEnabled(context, false);
        PowerSaveModePolicy.setEmergencyPowerSaveModeControlType(context, "");
    }

    /**
     * True only while the flag is set and the name equals the package exactly; null or empty names
     * give false.
     */
    public static boolean isRestrictedEmergencyApp(Context context, String packageName) {
        boolean isRestricted = PowerSaveModePolicy.isEmergencyPowerSaveModeEnabled(
                context, false);
        return isRestricted
               && !TextUtils.isEmpty(packageName)
               && packageName.equals(EMERGENCY_POWERSAVE_PACKAGE);
    }

    @Override
    public void saveUri(String uri) {}

    @Override
    public void resetUri() {}
}
