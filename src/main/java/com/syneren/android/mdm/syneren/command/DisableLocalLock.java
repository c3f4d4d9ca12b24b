/*
 * Turns off the local lock by resetting its policy flag and failed-attempt count and refreshing
 * the device lock. In work-profile setups it also clears the work-area and personal-profile locks
 * before reporting success.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;

import policy.PolicyDispatcher;
import policy.WorkPasswordFailed;

import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.prefs.SharedPreferences2;

import app.util.DeviceOwnerUtil;
import app.util.HomeModeManager;
import app.util.PrefsHelper;

public class DisableLocalLock extends BaseCommand {
    public DisableLocalLock(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        // The flag and the counter are reset before updateDeviceLock, and they stay reset even
        // when that call throws and the command fails.
        PolicyDispatcher.setPolicyBoolean(context, "is_local_lock_enabled", false);
        PolicyDispatcher.setPolicyInt(context, "local_lock_failed_count", 0);
        try {
            DeviceLockActivity.updateDeviceLock(context);
        } catch (Exception e) {
            listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
            return;
        }

        // Only personal-profile-only and organisation-owned profile owner modes reset the work
        // challenge failure count, the work area lock and the personal lock preference, then
        // rebuild the app state and reapply the personal app restrictions.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            WorkPasswordFailed.setChallengeFailedCount(context, 0);
            PrefsHelper.putBoolean(context, "workprofile_work_area_lock", false);
            SharedPreferences2.putPreference(context, "cope_safetynet_personal_lock", Boolean.FALSE);
            HomeModeManager.buildAppStateResult(context);
            HomeModeManager.restrictPersonalProfileApps(context);
        }
        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
    }
}
