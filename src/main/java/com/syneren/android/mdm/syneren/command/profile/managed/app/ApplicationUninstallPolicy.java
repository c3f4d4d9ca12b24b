/*
 * Blocks app uninstall through the DISALLOW_UNINSTALL_APPS user restriction and records the
 * enabled flag and control type in AppUninstallPolicy. Only restrict passes checkControlType.
 * Disabling goes through reset, which clears the flag, the type and the restriction outside the
 * two excluded modes. The URI hooks do nothing.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.app;

import android.content.Context;
import android.os.UserManager;

import policy.UninstallAppsRestriction;
import policy.AppUninstallPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class ApplicationUninstallPolicy extends AbstractManagedPolicy {

    public ApplicationUninstallPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Any other control type returns false, and a null type would throw.
        if (controlType.equals(UninstallAppsRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject payload) {
        // executeEnabled has no mode check, so the restriction is added even in the modes that
        // reset skips.
        AppUninstallPolicy.setUninstallEnabled(context, true);
        AppUninstallPolicy.setControlType(context, controlType);

        DevicePolicyUtil.addUserRestriction(context, UserManager.DISALLOW_UNINSTALL_APPS);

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
            AppUninstallPolicy.setUninstallEnabled(context, false);
            AppUninstallPolicy.setControlType(context, "");

            // The restriction is cleared through DevicePolicyUtil, the same helper that added it.
            DevicePolicyUtil.clearUserRestriction(context, UserManager.DISALLOW_UNINSTALL_APPS);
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
