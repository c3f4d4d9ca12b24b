/*
 * Controls whether the agent may be removed as device admin. Enabling stores the policy as on,
 * along with the control type, a password that may be empty, and a success flag of false. It can
 * also block admin deactivation. Disabling goes through reset, which clears these values and
 * stores block_screen as the type. The URI is kept in the same AgentDeletePolicy store and is
 * emptied by both reset and resetUri.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.agent;

import android.content.Context;

import policy.AgentDeletePolicy;
import policy.ComplianceAction;
import policy.PasswordReader;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.BluetoothAndAdminPolicies;
import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class DeviceAdminRemovePolicy extends AbstractManagedPolicy {

    public DeviceAdminRemovePolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Four control types are accepted and any other string returns false. controlType must be
        // non-null because equals is called on it.
        if (controlType.equals(ComplianceAction.restrict.name()) ||
                controlType.equals(ComplianceAction.block_screen.name()) ||
                controlType.equals(ComplianceAction.password.name()) ||
                controlType.equals(ComplianceAction.do_nothing.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject payload) {
        // The enabled flag is stored before any check, and executeEnabled has no personal-profile
        // or org-owned check of its own.
        AgentDeletePolicy.setAgentDeleteEnabled(context, true);

        // It will not execute if you do not have the Disable wifi permission.
        // It will not execute if Device Owner 2.
        if (BluetoothAndAdminPolicies.hasDisableWifiPermission(context) && !DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // Only restrict blocks deactivation. block_screen, password and do_nothing pass false,
            // which lifts a block left by an earlier restrict.
            boolean isDisable = controlType.equals(ComplianceAction.restrict.name());
            BluetoothAndAdminPolicies.setDeactivationDisabled2(context, isDisable);
        }

        // The password is read from the payload only for the password type. Any other type stores
        // an empty string, so an older password is overwritten.
        String password = controlType.equals(ComplianceAction.password.name()) ?
                PasswordReader.getPassword(payload) : "";

        AgentDeletePolicy.setAgentDeletePolicy(context, controlType);
        AgentDeletePolicy.setAgentDeletePassword(context, password);
        // Every enable starts with the success flag set to false.
        AgentDeletePolicy.setAgentDeleteSuccess(context, false);

        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject payload) {
        // Disabling reuses reset, so the same mode and permission checks apply.
        reset();
    }

    @Override
    public void reset() {
        // Control will not be performed in the personal profile.
        // Control will not be performed in the Org-owned profile owner.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) &&
                !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {

            // It will not execute if you do not have the Disable wifi permission.
            // It will not execute if Device Owner 2.
            if (BluetoothAndAdminPolicies.hasDisableWifiPermission(context) &&
                    !DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                BluetoothAndAdminPolicies.setDeactivationDisabled2(context, false);
            }

            AgentDeletePolicy.setAgentDeleteEnabled(context, false);
            // reset stores block_screen as the type rather than an empty string.
            AgentDeletePolicy.setAgentDeletePolicy(context, ComplianceAction.block_screen.name());
            AgentDeletePolicy.setAgentDeletePassword(context, "");
            AgentDeletePolicy.setAgentDeleteSuccess(context, false);
            AgentDeletePolicy.setAgentDeleteUri(context, "");
        }
    }

    @Override
    public void saveUri(String uri) {
        AgentDeletePolicy.setAgentDeleteUri(context, uri);
    }

    @Override
    public void resetUri() {
        AgentDeletePolicy.setAgentDeleteUri(context, "");
    }
}
