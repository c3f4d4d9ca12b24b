/*
 * Turns a runtime-permission grant mode from a profile into a device permission policy value:
 * auto_grant becomes 1, auto_deny 2 and prompt 0. It also stores an enabled flag and the control
 * type. Disabling and reset do the same thing, but only outside personal-profile-only and
 * organisation-owned profile-owner modes: they restore prompt and policy 0. No profile URI is
 * kept.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.content.Context;

import policy.PermissionGrantMode;
import policy.RuntimePermissionPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class RuntimePermissionPolicy extends AbstractManagedPolicy {

    public RuntimePermissionPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // A null controlType throws NullPointerException because equals is called on it.
        return controlType.equals(PermissionGrantMode.auto_grant.name())
                || controlType.equals(PermissionGrantMode.auto_deny.name())
                || controlType.equals(PermissionGrantMode.prompt.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObject) {
        // In personal-profile-only or organisation-owned profile-owner mode nothing changes, so
        // the stored flag, type and policy stay as they were.
        if (!(DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
            RuntimePermissionPolicy2.setRuntimePermissionEnabled(context, false);
            RuntimePermissionPolicy2.setRuntimePermissionControlType(context, PermissionGrantMode.prompt.name());
            DeviceOwnerUtil.setPermissionPolicy2(context, 0);
        }
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObject) {
        RuntimePermissionPolicy2.setRuntimePermissionEnabled(context, true);
        RuntimePermissionPolicy2.setRuntimePermissionControlType(context, controlType);
        // Starts at 0, so prompt maps to 0. Example: auto_deny gives 2.
        int mode = 0;
        if (controlType.equals(PermissionGrantMode.auto_grant.name())) {
            mode = 1;
        } else if (controlType.equals(PermissionGrantMode.auto_deny.name())) {
            mode = 2;
        }
        // Applied in every ownership mode, unlike the disable and reset paths, and always reported
        // as success.
        DeviceOwnerUtil.setPermissionPolicy2(context, mode);
        return true;
    }

    @Override
    public void reset() {
        if (!(DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
            RuntimePermissionPolicy2.setRuntimePermissionEnabled(context, false);
            RuntimePermissionPolicy2.setRuntimePermissionControlType(context, PermissionGrantMode.prompt.name());
            DeviceOwnerUtil.setPermissionPolicy2(context, 0);
        }
    }

    @Override
    public void saveUri(String profileUri) {
    }

    @Override
    public void resetUri() {
    }
}
