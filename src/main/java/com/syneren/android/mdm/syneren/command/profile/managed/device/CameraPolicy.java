/*
 * Disables the camera: only restrict is accepted. Enabling records the flag and control type,
 * calls removeAdminIfNeeded, then disables the camera, through the profile helper for an
 * organization-owned profile owner or through DevicePolicyManager otherwise. reset reverses it
 * with the same mode split.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import policy.CameraRestriction;
import policy.CameraPolicy2;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class CameraPolicy extends AbstractManagedPolicy {

    public CameraPolicy(Context context) {
        super(context);
    }

    /**
     * Fetched fresh from the application status on each use rather than cached.
     */
    private DevicePolicyManager getDevicePolicyManager() {
        return SynerenApplication.AppStatus.getDevicePolicyManager(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(CameraRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson) {

        CameraPolicy2.setCameraEnabled(context, true);
        CameraPolicy2.setCameraControlType(context, controlType);

        DevicePolicyUtil.removeAdminIfNeeded(context);

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.setCameraDisabledForProfile(context, true);
        } else {
            DevicePolicyUtil.setCameraDisabled2(context, getDevicePolicyManager(), true);
        }
        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject parameterJson) {

        reset();
    }

    @Override
    public void reset() {
        // In personal-profile-only mode neither the stored state nor the camera setting is
        // changed.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }

        CameraPolicy2.setCameraEnabled(context, false);
        CameraPolicy2.setCameraControlType(context, "");

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.setCameraDisabledForProfile(context, false);
        } else {
            DevicePolicyUtil.setCameraDisabled2(context, getDevicePolicyManager(), false);
        }

    }

    @Override
    public void saveUri(String uri) {}

    @Override
    public void resetUri() {}
}
