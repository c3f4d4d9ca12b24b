/*
 * Maps the control types auto_grant, auto_deny and prompt to DevicePolicyManager runtime
 * permission policy constants. The result is stored with DeviceOwnerUtil.setPermissionPolicy2,
 * while WorkRuntimePermission keeps the enabled flag and control type. Disabling goes through
 * reset, which restores prompt in personal-profile-only or organization-owned profile-owner mode.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

import policy.RuntimePermissionMode;
import policy.WorkRuntimePermission;

/**
 * Work Profile Runtime Permission Policy
 */
public class WorkRuntimePermissionPolicy extends AbstractManagedPolicy {

    public WorkRuntimePermissionPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(RuntimePermissionMode.auto_grant.name()) ||
                controlType.equals(RuntimePermissionMode.auto_deny.name()) ||
                controlType.equals(RuntimePermissionMode.prompt.name());
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObj) {
        // executeEnabled has no mode check and returns true in every mode.
        WorkRuntimePermission.setEnabled(context, true);

        WorkRuntimePermission.setControlType(context, controlType);

        // for Work Profile mode
        // store permission_policy_2
        int permissionPolicy2;
        // checkControlType admits only these three names; any other string reaching this point
        // falls through to PERMISSION_POLICY_PROMPT.
        if (controlType.equals(RuntimePermissionMode.auto_grant.name())) {
            permissionPolicy2 = DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT;
        } else if (controlType.equals(RuntimePermissionMode.auto_deny.name())) {
            permissionPolicy2 = DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY;
        } else {
            permissionPolicy2 = DevicePolicyManager.PERMISSION_POLICY_PROMPT;
        }
        DeviceOwnerUtil.setPermissionPolicy2(context, permissionPolicy2);

        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObj) {
        reset();
    }

    @Override
    public void reset() {
        // for Work Profile mode
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        WorkRuntimePermission.setEnabled(context, false);

        // The control type is reset to prompt rather than empty, matching the
        // PERMISSION_POLICY_PROMPT stored below.
        WorkRuntimePermission.setControlType(context, RuntimePermissionMode.prompt.name());

        // store permission_policy_2
        DeviceOwnerUtil.setPermissionPolicy2(context, DevicePolicyManager.PERMISSION_POLICY_PROMPT);
    }

    @Override
    public void saveUri(String profileUri) {

    }

    @Override
    public void resetUri() {

    }
}
