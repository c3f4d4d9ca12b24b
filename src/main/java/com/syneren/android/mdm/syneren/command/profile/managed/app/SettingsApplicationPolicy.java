/*
 * Restricts the settings application. Enabling stores the flag and type and sets the
 * settings-disabled value in BluetoothAndAdminPolicies, and reset undoes all three outside the two
 * excluded modes. checkSettingsApplication is a static hook. While the policy is enabled, it
 * brings the settings-disabled value in line with a success result supplied by its caller. The URI
 * hooks do nothing.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.app;

import android.content.Context;

import policy.SettingsApplication;
import policy.VoiceRestriction;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.BluetoothAndAdminPolicies;

import org.json.JSONObject;

public class SettingsApplicationPolicy extends AbstractManagedPolicy {

    public SettingsApplicationPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // restrict is the only accepted type, and a null type would throw.
        if (controlType.equals(VoiceRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject payload) {
        SettingsApplication.setEnabled(context, true);
        SettingsApplication.setControlType(context, controlType);
        // executeEnabled has no mode check, so the settings-disabled value is set true in every
        // mode.
        BluetoothAndAdminPolicies.setSettingsDisabled2(context, true);
        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject payload) {
        reset();
    }

    @Override
    public void reset() {

        // Control will not be performed in the personal profile.
        // Control will not be performed in the Org-owned profile owner.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            SettingsApplication.setEnabled(context, false);
            SettingsApplication.setControlType(context, "");
            BluetoothAndAdminPolicies.setSettingsDisabled2(context, false);
        }
    }

    /**
     * Check settings application.
     *
     * @param context   the context
     * @param isSuccess the success
     */
    public static void checkSettingsApplication(Context context, boolean isSuccess) {

        // Reads with a default of false, so nothing changes if the policy was never enabled.
        if (SettingsApplication.getEnabled(context, false)) {
            // A write happens only when the stored value differs from isSuccess. For example, if
            // isSuccess is false and the value is true, the next branch writes false. If both are
            // already true, nothing is written.
            if (isSuccess && !BluetoothAndAdminPolicies.isSettingsDisabled2(context)) {
                BluetoothAndAdminPolicies.setSettingsDisabled2(context, isSuccess);
            } else if (!isSuccess && BluetoothAndAdminPolicies.isSettingsDisabled2(context)) {
                BluetoothAndAdminPolicies.setSettingsDisabled2(context, isSuccess);
            }
        }
    }

    @Override
    public void saveUri(String uri) {
        // Do nothing.
    }

    @Override
    public void resetUri() {
        // Do nothing.
    }
}
