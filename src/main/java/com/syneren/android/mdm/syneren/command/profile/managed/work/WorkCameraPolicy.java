/*
 * Disables the work-profile camera through DevicePolicyUtil.setCameraDisabledForWork and records
 * the state in WorkCameraPolicy2. Disable delegates to reset.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import policy.RestrictFlagSet;
import policy.WorkCameraPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class WorkCameraPolicy extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        // Runs in every mode, with no mode check.
        WorkCameraPolicy2.setCameraEnabled(context, true);
        WorkCameraPolicy2.setControlType(context, controlType);
        DevicePolicyUtil.setCameraDisabledForWork(context, true);

        return true;
    }

    @Override
    public void reset() {
        // Only personal-profile-only and organization-owned profile owner modes reach the clearing
        // steps. In any other mode, disable and reset leave the camera setting and the stored
        // state unchanged.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }
        WorkCameraPolicy2.setCameraEnabled(context, false);
        WorkCameraPolicy2.setControlType(context, "");
        DevicePolicyUtil.setCameraDisabledForWork(context, false);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only RestrictFlagSet.restrict by name.
        if (controlType.equals(RestrictFlagSet.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public WorkCameraPolicy(Context context) {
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
