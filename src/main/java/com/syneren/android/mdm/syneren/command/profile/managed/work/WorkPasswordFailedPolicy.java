/*
 * Configures what happens after repeated failed work-profile password attempts, for the control
 * types work_wipe, work_lock and device_wipe. For the two wipe types the failure count goes
 * straight to DevicePolicyManager.setMaximumFailedPasswordsForWipe. For work_lock the platform
 * wipe limit is set to 0, and the count is only stored with WorkPasswordFailed, with its challenge
 * counter reset to 0. saveUri and resetUri keep or clear the profile URI for this policy.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.ComponentName;
import android.content.Context;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.HomeModeManager;
import app.util.PrefsHelper;

import org.json.JSONObject;

import policy.FailuresParser;
import policy.WipeType;
import policy.WorkPasswordFailed;

public class WorkPasswordFailedPolicy extends AbstractManagedPolicy {
    public WorkPasswordFailedPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(WipeType.work_wipe.name()) ||
                controlType.equals(WipeType.work_lock.name()) ||
                controlType.equals(WipeType.device_wipe.name());
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObj) {
        WorkPasswordFailed.setFailedEnabled(context, true);
        WorkPasswordFailed.setFailedControlType(context, controlType);
        int failuresNum = FailuresParser.getFailuresNum(jsonObj);
        // Example: work_wipe with 10 failures stores 10 and sets the platform wipe limit to 10.
        if (controlType.equals(WipeType.work_wipe.name()) || controlType.equals(WipeType.device_wipe.name())) {
            setMaximumFailedPasswordsForWipe(failuresNum);
        } else if (controlType.equals(WipeType.work_lock.name())) {
            // The 0 call clears any earlier wipe limit and stores 0 as the count. The next line
            // then overwrites the stored count with the real number.
            setMaximumFailedPasswordsForWipe(0);
            WorkPasswordFailed.setFailedFailuresNum(context, failuresNum);
            WorkPasswordFailed.setChallengeFailedCount(context, 0);
        }

        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObj) {
        reset();
    }

    @Override
    public void reset() {
        // Reset acts only in personal-profile-only or organization-owned profile-owner mode.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        WorkPasswordFailed.setFailedEnabled(context, false);
        WorkPasswordFailed.setChallengeFailedCount(context, 0);
        setMaximumFailedPasswordsForWipe(0);
        WorkPasswordFailed.setFailedUri(context, "");
        WorkPasswordFailed.setFailedControlType(context, "");

        // The work-area lock preference is cleared before buildAppStateResult runs, so the rebuilt
        // state sees it as false.
        PrefsHelper.putBoolean(context, "workprofile_work_area_lock", false);
        HomeModeManager.buildAppStateResult(context);
    }

    /**
     * Stores the count and applies it for the DeviceAdminEventReceiver admin component. A value of
     * 0 turns off the platform's wipe-on-failure limit; reset and work_lock both pass 0.
     */
    private void setMaximumFailedPasswordsForWipe(int failuresNum) {
        WorkPasswordFailed.setFailedFailuresNum(context, failuresNum);
        ComponentName component = new ComponentName(context, DeviceAdminEventReceiver.class);
        SynerenApplication.AppStatus.getDevicePolicyManager(context)
                .setMaximumFailedPasswordsForWipe(component, failuresNum);
    }

    @Override
    public void saveUri(String profileUri) {
        WorkPasswordFailed.setFailedUri(context, profileUri);
    }

    @Override
    public void resetUri() {
        WorkPasswordFailed.setFailedUri(context, "");
    }
}
