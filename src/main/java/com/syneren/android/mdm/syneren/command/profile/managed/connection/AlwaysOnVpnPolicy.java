/*
 * Applies the always-on VPN policy. When enabled with the restrict control type, it records the
 * VPN package, lockdown flag and control type through AlwaysOnVpnPolicy2, then asks
 * DevicePolicyUtil to set that package as the always-on VPN with the same lockdown flag. Disabling
 * goes through reset(), which blanks the records and calls DevicePolicyUtil with a null package.
 * No URI is kept for this policy, so saveUri and resetUri do nothing.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.connection;

import android.content.Context;

import policy.AlwaysOnVpnPolicy2;
import policy.ManagedRestrictType;
import policy.VpnConfigParser;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class AlwaysOnVpnPolicy extends AbstractManagedPolicy {

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(ManagedRestrictType.restrict.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject policyData) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject policyData) {
        String vpnPackageName = VpnConfigParser.getPackageName(policyData);
        boolean isLockdownEnabled = VpnConfigParser.isLockdownEnabled(policyData);

        AlwaysOnVpnPolicy2.setAlwaysOnVpnEnabled(this.context, true);
        AlwaysOnVpnPolicy2.setControlType(this.context, controlType);
        AlwaysOnVpnPolicy2.setPackageName(this.context, vpnPackageName);
        AlwaysOnVpnPolicy2.setLockdownEnabled(this.context, isLockdownEnabled);
        // A failure to apply the VPN is only printed. The stored settings stay and executeEnabled
        // still returns true, so the item is marked succeeded.
        try {
            DevicePolicyUtil.setAlwaysOnVpn(this.context, vpnPackageName, isLockdownEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void saveUri(String uri) {
    }

    @Override
    public void resetUri() {
    }

    @Override
    public void reset() {
        // On a personal-profile-only device or an organisation-owned profile owner, reset() leaves
        // both the stored values and the VPN setting as they are.
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            return;
        }
        AlwaysOnVpnPolicy2.setAlwaysOnVpnEnabled(this.context, false);
        AlwaysOnVpnPolicy2.setControlType(this.context, "");
        AlwaysOnVpnPolicy2.setPackageName(this.context, "");
        AlwaysOnVpnPolicy2.setLockdownEnabled(this.context, false);
        try {
            DevicePolicyUtil.setAlwaysOnVpn(this.context, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AlwaysOnVpnPolicy(Context context){
        super(context);
    }
}
