/*
 * Sets the always-on VPN package and its lockdown mode from a command. The values are stored in
 * AlwaysOnVpnWorkPolicy before DevicePolicyUtil.setAlwaysOnVpn is called. Disable goes through
 * reset, which clears the stored values and passes a null package to switch the always-on VPN off.
 * On a device owner app, reset does nothing.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import policy.LockdownParser;
import policy.AlwaysOnVpnWorkPolicy;
import policy.BluetoothRestriction2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.Logger;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class WorkAlwaysOnVpnPolicy extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        // Both values are parsed from the result and stored as they come, with no check before
        // they are saved or applied.
        String alwaysOnPackage = LockdownParser.getPackageName(result);
        boolean isLockdownEnabled = LockdownParser.isLockdownEnabled(result);

        AlwaysOnVpnWorkPolicy.setEnabled(context, true);
        AlwaysOnVpnWorkPolicy.setControlType(context, controlType);
        AlwaysOnVpnWorkPolicy.setPackageName(context, alwaysOnPackage);
        AlwaysOnVpnWorkPolicy.setLockdownEnabled(context, isLockdownEnabled);

        // Any exception from the platform call is logged and swallowed. Enable then still returns
        // true, with the stored state already updated even though the VPN may not be set.
        try {
            DevicePolicyUtil.setAlwaysOnVpn(context, alwaysOnPackage, isLockdownEnabled);
        } catch (Exception e) {
            Logger.errorWithCause("WorkAlwaysOnVpnPolicy", e);
        }

        return true;
    }

    @Override
    public void reset() {
        // On a device owner app, disable and reset both leave the stored values and the active
        // always-on VPN in place.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            return;
        }

        AlwaysOnVpnWorkPolicy.setEnabled(context, false);
        AlwaysOnVpnWorkPolicy.setControlType(context, "");
        AlwaysOnVpnWorkPolicy.setPackageName(context, "");
        AlwaysOnVpnWorkPolicy.setLockdownEnabled(context, false);

        try {
            DevicePolicyUtil.setAlwaysOnVpn(context, null, false);
        } catch (Exception e) {
            Logger.errorWithCause("WorkAlwaysOnVpnPolicy", e);
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only BluetoothRestriction2.restrict by name.
        if (controlType.equals(BluetoothRestriction2.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public WorkAlwaysOnVpnPolicy(Context context) {
        super(context);
    }

    @Override
    public void saveUri(String value) {
    }

    @Override
    public void resetUri() {
        // 特に必要はなし.. 必要なら仕様に応じて良しなに実装
    }
}
